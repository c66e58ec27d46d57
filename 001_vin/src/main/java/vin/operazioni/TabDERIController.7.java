package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompletaImbottigliato;
import vin.Class.ColumnTablePoolSimple;
import vin.Class.IdoneitaImbSfuso;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabDERIController implements Initializable {

    @FXML
    public DatePicker dtp_data_deri, dtp_dataido_deri, dtp_datadocgiust_deri;
    @FXML
    public TextField editText_prodottoS_deri, editText_prodottodescrS_deri, editText_titoloalcoltotS_deri, editText_titoloalcoleffS_deri, editText_percigpS_deri, editText_prodottoC_deri, editText_prodottodescrC_deri, editText_titoloalcoltotC_deri, editText_titoloalcoleffC_deri, editText_percigpC_deri;
    @FXML
    public TextField editText_numprot_deri, editText_numdocgiust_deri;
    @FXML
    public Label label_Sian_deri;
    @FXML
    public CheckBox check_idSian_deri;
    @FXML
    public TextArea txtArea_note_deri;

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    @FXML
    public ComboBox<CodiceDescrizioneComboBox> cmbx_entecert_deri;
    @FXML
    public ComboBox cmbx_idoneita_deri, cmbx_esoneroderoga_deri, cmbx_tenorezuccheroC_deri, cmbx_tenorezuccheroS_deri;
    /**
     * Holds the protocol number loaded for editing, so a save can compare it with the current one.
     */
    String num_prot_vecchio = "";//salvo in memoria numero documento caso modifica
    int id_sian_deri = 0;
    String cod_oper_de = "";

    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoC_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaC_deri = FXCollections.observableArrayList();

    public ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    public ObservableList<IdoneitaImbSfuso> lista_cmbx_idoneita_deri = FXCollections.observableArrayList();

    /**
     * True while an existing operation is being edited; resetta sets it back to false.
     */
    public boolean flag_modifica = false;
    WorkIndicatorDialog wd = null;

    int idRowSelected = 0;

    /**
     * Brings the form back to new-entry state: fields cleared, date set to today, edit mode off,
     * no table row selected.
     */
    public void resetta() throws JSONException {
        editText_prodottoS_deri.setText("");
        editText_prodottodescrS_deri.setText("");
        editText_prodottoC_deri.setText("");
        editText_prodottodescrC_deri.setText("");

        editText_titoloalcoltotS_deri.setText("");
        editText_titoloalcoleffS_deri.setText("");
        editText_percigpS_deri.setText("");
        editText_titoloalcoltotC_deri.setText("");
        editText_titoloalcoleffC_deri.setText("");
        editText_percigpC_deri.setText("");
        dtp_data_deri.setValue(LocalDate.now());

        lista_cmbx_idoneita_deri.clear();

        lista_table_lottoS_deri.clear();
        lista_table_vascaS_deri.clear();
        lista_table_lottoC_deri.clear();
        lista_table_vascaC_deri.clear();
        // The empty selection is made before the items are replaced, and the backing list was just
        // cleared, so the combo starts blank.
        cmbx_idoneita_deri.getSelectionModel().select("");
        cmbx_idoneita_deri.setItems(lista_cmbx_idoneita_deri);
        table_operazioni.getSelectionModel().clearSelection();//deseziona tabella
        flag_modifica = false;
        editText_numprot_deri.setText("");
        // The first certifying body becomes the default, not an empty choice.
        cmbx_entecert_deri.getSelectionModel().selectFirst();
        dtp_dataido_deri.setValue(null);
        txtArea_note_deri.setText("");
        editText_numdocgiust_deri.setText("");
        dtp_datadocgiust_deri.setValue(null);

        // Fills lista_tenorezucchero, which both sugar-content combos below share.
        tenorezuccheroDERI();
        //tenorezucchero
        cmbx_tenorezuccheroC_deri.setItems(lista_tenorezucchero);
        cmbx_tenorezuccheroS_deri.setItems(lista_tenorezucchero);

        //Esonero deroga
        lista_esoneroderoga.clear();
        // The list is cleared and then replaced by the object the utility returns, so the combo is
        // given that returned list.
        lista_esoneroderoga = FXMLDocumentController.util.EsoneroDerogaComboBox(lista_esoneroderoga);
        cmbx_esoneroderoga_deri.setItems(lista_esoneroderoga);

        // The stored protocol number is cleared so a later save is not treated as a change of an
        // existing document.
        num_prot_vecchio = "";
        // -1 means no row selected, so code that queries by idRowSelected finds no match after a
        // reset.
        idRowSelected = -1;
    }

    /**
     * Deletes the operation with the given id, its external documents first and then the
     * c_operazioni row. Errors are reported through wd.labelWord, so wd must be assigned before
     * this runs.
     */
    public void elimina(int id_delete) throws JSONException, IOException, FileNotFoundException, URISyntaxException {
        // Reset first, so values left by an earlier call cannot trigger the SIAN re-insert below
        // when this operation has no row.
        id_sian_deri = 0;
        cod_oper_de = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String strJson = "";
        String data_oper = "";

        ArrayList<String[]> valori = new ArrayList<String[]>();
        ArrayList<String[]> tipi = new ArrayList<String[]>();

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        // Reads the external document references linked to this operation so each can be deleted
        // before the operation's own rows; a "#ERR:" reply here skips the whole deletion and only
        // shows an alert.
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
        tipoSQL.add("select");
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            if (!data_select.equals("[]")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {//legge in json
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        int[] mx_num = new int[1];
                        String[] mx_data = new String[1];
                        String[] mx_cod_cli = new String[1];
                        String[] mx_sigla = new String[1];
                        int[] mx_ser = new int[1];
                        int[] mx_mag = new int[1];
                        mx_sigla[0] = rec.getString("mx_doc_sigla");
                        mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                        mx_mag[0] = rec.getInt("mx_doc_magazzino");
                        mx_num[0] = rec.getInt("mx_doc_num");
                        mx_ser[0] = rec.getInt("mx_doc_ser");
                        mx_cod_cli[0] = rec.getString("mx_doc_clifor");

                        // Single-element arrays are the shape deleteDocMexal takes, so one
                        // document is deleted per call, once per row returned.
                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                        // A "DOCUMENTO NON TROVATO" reply counts as success, so a document already
                        // removed on the other side does not block deleting the operation.
                        if (!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                            wd.labelWord = "#ERR:" + err;
                            // The first real failure stops any further document deletions and
                            // leaves the error text in wd.labelWord.
                            break;
                        }
                    } catch (JSONException ex) {
                        // A malformed row aborts the whole deletion before anything in
                        // c_operazioni is touched.
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }
                }
            }
            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            lastID = new ArrayList<Boolean>();
            lastID.add(false);
            // These three values are needed to rebuild a placeholder row if the operation was
            // already sent to SIAN.
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                // With several rows only the last one's values survive; one row per id is
                // expected.
                for (int i = 0; i < arrayJson.length(); i++) {//legge in json
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        id_sian_deri = rec.getInt("invio_sian_id");
                        cod_oper_de = rec.getString("cod_oper");
                        data_oper = rec.getString("data_oper");
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }
                }

                //recupro id mov
                int id_mov_ = 0;

                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();
                lastID = new ArrayList<Boolean>();
                lastID.add(false);
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson1.length(); i++) {//legge in json
                        try {
                            JSONObject rec = arrayJson1.getJSONObject(i);
                            id_mov_ = rec.getInt("id");
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return;
                        }
                    }

                    strSQL = new ArrayList<String>();
                    tipoSQL = new ArrayList<String>();
                    lastID = new ArrayList<Boolean>();
                    lenghtBidimensionalArray = new ArrayList<Integer>();

                    int iterator = 0;
                    // The row count of the parameter arrays is chosen from the SIAN id: one row
                    // for the delete, plus the re-insert when the operation was sent.
                    if (id_sian_deri > 0) {
                        tipo_ins = new String[3][14];
                        valore = new String[3][14];
                    } else {
                        tipo_ins = new String[2][14];
                        valore = new String[2][14];
                    }

                    lastID.add(false);
                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                    tipoSQL.add("delete");
                    // A length of 0 marks a statement with no bound parameters; the empty strings
                    // only fill its row.
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator = iterator + 1;

                    // An operation already sent to SIAN is not dropped outright. A stub row is
                    // written back with the same cod_oper, data_oper and invio_sian_id, tipo_oper
                    // "C", and the document fields emptied or zeroed.
                    if (id_sian_deri > 0) {
                        strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        tipoSQL.add("insert");
                        // Must equal the 14 placeholders and the 14 type and value entries filled
                        // below.
                        lenghtBidimensionalArray.add(14);
                        lastID.add(false);
                        tipo_ins[iterator][0] = "string";
                        tipo_ins[iterator][1] = "string";
                        tipo_ins[iterator][2] = "string";
                        // Types are matched to columns by position, so this list and valore must
                        // stay in the same order as the column list in the INSERT.
                        tipo_ins[iterator][3] = "date";
                        tipo_ins[iterator][4] = "string";
                        tipo_ins[iterator][5] = "int";
                        tipo_ins[iterator][6] = "int";
                        tipo_ins[iterator][7] = "int";
                        tipo_ins[iterator][8] = "string";
                        tipo_ins[iterator][9] = "int";
                        tipo_ins[iterator][10] = "string";
                        tipo_ins[iterator][11] = "string";
                        tipo_ins[iterator][12] = "string";
                        tipo_ins[iterator][13] = "int";
                        valore[iterator][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                        valore[iterator][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                        valore[iterator][2] = cod_oper_de;
                        valore[iterator][3] = data_oper;
                        valore[iterator][4] = "";
                        valore[iterator][5] = "0";
                        valore[iterator][6] = "0";
                        valore[iterator][7] = "0";
                        valore[iterator][8] = "";
                        valore[iterator][9] = "0";
                        valore[iterator][10] = FXMLDocumentController.GLOBAL_ICQRF;
                        valore[iterator][11] = FXMLDocumentController.GLOBAL_CODCOMM;
                        valore[iterator][12] = "C";
                        valore[iterator][13] = id_sian_deri + "";
                        iterator = iterator + 1;
                    }

                    // The delete and the optional insert go out in one request, so on a server
                    // error neither result is read back here.
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:")) {
                        wd.labelWord = "#ERR:" + data_select;
                        return;
                    }
                } else {
                    wd.labelWord = "#ERR:" + data_select;
                    return;
                }
            } else {
                wd.labelWord = "#ERR:" + data_select;
                return;
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Loads the SIAN send id and date of the selected row (idRowSelected) and shows the SIAN label
     * and checkbox only when the id is greater than 0.
     */
    private void setIdOld() throws JSONException {

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        String ente_cert_vecchio = "";
        String ente_cert = "";
        String data_ido_vecchio = "";

        int id_sian = 0;
        String data_sian = "";

        lastID.add(false);
        tipoSQL.add("select");
        // A zero date is turned into SQL null on the server side, so a date never filled in
        // arrives like a missing one.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {//legge in json
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            if (id_sian > 0) {
                label_Sian_deri.setVisible(true);
                check_idSian_deri.setVisible(true);
                check_idSian_deri.setText(id_sian + "");
                // The checkbox is ticked only for a real send date. Empty, "0000-00-00" and "null"
                // all leave it unticked.
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        if (data_sian.equals("null")) {
                            check_idSian_deri.setSelected(false);
                        } else {
                            check_idSian_deri.setSelected(true);
                        }
                    } else {
                        check_idSian_deri.setSelected(false);
                    }
                } else {
                    check_idSian_deri.setSelected(false);
                }
            } else {
                // Hidden state also resets the text to "0", so a later row without SIAN data does
                // not show the previous row's id.
                check_idSian_deri.setSelected(false);
                check_idSian_deri.setText("0");
                label_Sian_deri.setVisible(false);
                check_idSian_deri.setVisible(false);
            }
        } else {
            // Only the message is set here; the label and checkbox keep whatever state they had
            // before.
            wd.labelWord = "#ERR:" + data_select;
        }

    }
}
