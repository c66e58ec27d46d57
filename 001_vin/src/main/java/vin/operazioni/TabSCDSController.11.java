package vin.operazioni;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.util;

import java.util.ArrayList;
import java.util.List;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.SearchProdottoController_2;

public class TabSCDSController implements Initializable {

    /**
     * Backing lists for the two certification combo boxes, one for each product field.
     */
    ObservableList<CertificazioneComboBox> items_cert1 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items_cert3 = FXCollections.observableArrayList();
    @FXML
    public TextField editText_prodotto1;
    @FXML
    private TextField editText_prodottodescr1;
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_certificazione1;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    private TextField editText_prodottodescr3;
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_certificazione3;
    @FXML
    private VBox vBox_table1S;
    @FXML
    private VBox vBox_table1I;
    @FXML
    private VBox vBox_table3S;
    @FXML
    private VBox vBox_table3I;

    
    /**
     * When true, the first product search adds a ">0" filter.
     */
    boolean GESTIONE_VASCHE = false;
    WorkIndicatorDialog wd = null;

    /**
     * Removes operation id_delete. It first deletes the linked documents on the remote system,
     * then reads the operation's SIAN id, code and date and the ids of its movements. Finally it
     * deletes the operation row and, if the SIAN id is above zero, inserts a blank operation that
     * keeps the code, date and SIAN id.
     */
    public boolean elimina(int id_delete) {
        int id_sian_deri = 0;
        String mx_data[];
        int mx_num[];
        String mx_cod_cli[];

        int mx_ser[];
        int mx_mag[];
        String mx_sigla[];
        String cod_oper_de = "";
        String err = "";

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";
        String tipo_ins[][] = null;
        String valore[][] = null;
        String strJson = "";
        String data_oper = "";
        try {
            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();

            lastID = new ArrayList<>();
            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            // Recupera i documenti mexal collegati all'operazione
            lastID.add(false);
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx " + " WHERE id_oper=" + id_delete);
            tipoSQL.add("select");
            strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            // Each step runs only when the previous server reply has no "#ERR:" marker. Every
            // error branch copies the reply into wd.labelWord and returns false.
            if (!data_select.contains("#ERR:")) {
                // An empty result means the operation has no linked documents, and the method goes
                // straight to reading the operation.
                if (!data_select.equals("[]")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            // deleteDocMexal takes parallel arrays, so each document is wrapped in
                            // one-element arrays and sent on its own.
                            mx_num = new int[1];
                            mx_data = new String[1];
                            mx_cod_cli = new String[1];
                            mx_sigla = new String[1];
                            mx_ser = new int[1];
                            mx_mag = new int[1];
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[0] = rec.getString("mx_doc_sigla");
                            // The date is sent to deleteDocMexal without dashes, so "2023-05-10"
                            // becomes "20230510".
                            mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] = rec.getInt("mx_doc_magazzino");
                            mx_num[0] = rec.getInt("mx_doc_num");
                            mx_ser[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                            err = sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                            // A document the server reports as not found counts as already
                            // removed, so deletion can go on. Any other reply stores the error and
                            // stops the loop over the remaining documents.
                            if (err.contains("#OK:") || err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                            } else {
                                // Errors are reported through the shared WorkIndicatorDialog
                                // label, so wd must be set before this method is called.
                                wd.labelWord = "#ERR:" + err;
                                break;
                            }
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }
                }
                // Recupera l'ID derivato dell'operazione da cancellare (se esiste)
                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();

                lastID = new ArrayList<>();
                lastID.add(false);
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni" + " WHERE id=" + id_delete);
                tipoSQL.add("select");
                strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    int i = 0;
                    // id_sian_deri stays 0 when no row matches, and then no replacement operation
                    // is inserted. With several rows, the last row read wins.
                    id_sian_deri = 0;
                    for (i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }

                    // Recupera gli Id dei movimenti dell'operazione da cancellare
                    int id_mov_ = 0;
                    strSQL = new ArrayList<String>();
                    tipoSQL = new ArrayList<String>();

                    lastID = new ArrayList<>();
                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                    tipoSQL.add("select");
                    strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJsonMov = jsonUtil.strJsonToJSONArray(data_select);
                        int iMov = 0;
                        // Only the id of the last movement returned is kept in id_mov_.
                        id_mov_ = 0;
                        for (iMov = 0; iMov < arrayJsonMov.length(); iMov++) {
                            try {
                                JSONObject rec = arrayJsonMov.getJSONObject(iMov);
                                id_mov_ = rec.getInt("id");
                            } catch (JSONException ex) {
                                wd.labelWord = "#ERR:" + ex.toString();
                                return false;
                            }
                        }
                        
                        // Deletes the operation; if it has a SIAN id, inserts a blank operation
                        // keeping its code, date and SIAN id
                        strSQL = new ArrayList<String>();
                        tipoSQL = new ArrayList<String>();

                        lastID = new ArrayList<>();
                        lenghtBidimensionalArray = new ArrayList<>();
                        int iterator = 0;
                        // With a SIAN id the batch holds two statements, the delete and the
                        // replacement insert, so each parameter matrix gets two rows; otherwise
                        // only the delete row is needed.
                        if (id_sian_deri > 0) {
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];
                        } else {
                            tipo_ins = new String[1][14];
                            valore = new String[1][14];
                        }

                        lastID.add(false);
                        // The delete and the optional insert are sent in one request, and the
                        // matching entries of tipoSQL, strSQL, lastID and lenghtBidimensionalArray
                        // must stay in the same order, one per statement.
                        strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                        tipoSQL.add("delete");
                        // The delete takes no bound parameters, so its parameter count is zero and
                        // its matrix row holds a single empty placeholder.
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0] = "";
                        valore[iterator][0] = "";
                        iterator++;

                        lastID.add(false);
                        // The replacement row keeps the deleted operation's code, date and SIAN
                        // id, with empty document fields, zero numeric fields and operation type
                        // "C".
                        if (id_sian_deri > 0) {
                            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,"
                                    + "mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id)"
                                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            tipoSQL.add("insert");
                            // This count must equal the number of placeholders in the INSERT and
                            // the length of each tipo_ins and valore row: 14.
                            lenghtBidimensionalArray.add(14);
                            lastID.add(false);
                            // Each tipo_ins entry names the binding type of the placeholder at the
                            // same position. Column 3 (data_oper) is a date and columns 5, 6, 7, 9
                            // and 13 are ints.
                            tipo_ins[iterator][0] = "string";
                            tipo_ins[iterator][1] = "string";
                            tipo_ins[iterator][2] = "string";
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

                            valore[iterator][0] = GLOBAL_AZIENDA;
                            valore[iterator][1] = GLOBAL_SOTTOAZZ;
                            valore[iterator][2] = cod_oper_de;
                            valore[iterator][3] = data_oper;
                            valore[iterator][4] = "";
                            // Numeric columns are passed as strings, so zero is sent as "0".
                            valore[iterator][5] = "" + 0;
                            valore[iterator][6] = "" + 0;
                            valore[iterator][7] = "" + 0;
                            valore[iterator][8] = "";
                            valore[iterator][9] = "" + 0;
                            valore[iterator][10] = GLOBAL_ICQRF;
                            valore[iterator][11] = GLOBAL_CODCOMM;
                            valore[iterator][12] = "C";
                            valore[iterator][13] = id_sian_deri + "";
                            iterator++;
                        }
                        // The batch is sent with "ON", the same flag as the first query on
                        // c_movimenti_mx. The two lookups on c_operazioni and c_movimenti use
                        // "OFF".
                        strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {

                        } else {
                            wd.labelWord = "#ERR:" + data_select;
                            return false;
                        }

                    } else {
                        wd.labelWord = "#ERR:" + data_select;
                        return false;
                    }

                } else {
                    wd.labelWord = "#ERR:" + data_select;
                    return false;
                }
            } else {
                wd.labelWord = "#ERR:" + data_select;
                return false;
            }
        } catch (Exception ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            return false;
        }
        return false;
    }

    private void onProdotto3Changed(ObservableValue observable, String oldValue, String newValue) {
        try {
            if (!newValue.equals("")) {
                // The search dialog opens only on the first typed character. Later changes,
                // including the setText calls below, leave the field longer than one character or
                // empty, so they do not reopen it.
                if (newValue.length() == 1) {
                    String prodotto = editText_prodotto3.getText().trim();
                    FXMLLoader loader;
                    loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");

                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchProdottoController_2 controller = loader.getController();
                    // The product search is limited to SIAN product categories 24, 25, 26 and 28.
                    // The third argument is empty here, while onProdotto1Changed passes ">0" when
                    // GESTIONE_VASCHE is set.
                    controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=24)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=25) OR (CAST(sian_cat_prodotto AS UNSIGNED)=26) OR (CAST(sian_cat_prodotto AS UNSIGNED)=28) )  ", "");
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    // showAndWait blocks until the modal search window closes, so the getters
                    // below read the final choice.
                    stage.showAndWait();
                    String	codice = controller.getCodice();
                        String	descr = controller.getDesString();
                            String	atto_cert = controller.getAttoCert();
                            String	stato_fisico = controller.getStatoFisico();
                            controller.getAnno();
                            controller.getCategoriaProd();
                            controller.getCapacita();
                            controller.getID();
                            // An empty code means nothing was chosen. The field is then cleared
                            // and made editable again, and both tables are shown.
                            if (!codice.equals("")) {
                                editText_prodotto3.setText(codice);
                                editText_prodotto3.setEditable(false);
                                editText_prodottodescr3.setEditable(false);
                            editText_prodottodescr3.setText(descr);
                            // Certifications are loaded only when atto_cert is "2". In every other
                            // case the list is emptied.
                            if (atto_cert.equals("2")) {
                                riempiComboBoxCertificazione(codice, items_cert3);
                            } else {
                                items_cert3.clear();
                                cmbx_certificazione3.getSelectionModel().selectFirst();
                            }
                            if (stato_fisico.equals("1")) {
                                vBox_table3I.setManaged(false);
                                vBox_table3I.setVisible(false);
                                vBox_table3S.setManaged(true);
                                vBox_table3S.setVisible(true);                                
                            } else {
                                vBox_table3I.setManaged(true);
                                vBox_table3I.setVisible(true);
                                vBox_table3S.setManaged(false);
                                vBox_table3S.setVisible(false); 
                            }
                        } else {
                            editText_prodotto3.setText("");
                                editText_prodotto3.setEditable(true);
                                editText_prodottodescr3.setText("");
                            editText_prodottodescr3.setEditable(false);
                            vBox_table3I.setManaged(true);
                            vBox_table3I.setVisible(true);
                            vBox_table3S.setManaged(true);
                            vBox_table3S.setVisible(true);                            
                        }
                        stage.close();
                    }
                }

        } catch (Exception ex) {
            // Any failure, including a FXML load error, is shown in an error alert and the field
            // keeps its text.
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }

    /**
     * Same flow as onProdotto3Changed for the first product field. The only difference is that
     * GESTIONE_VASCHE adds a ">0" filter to the search.
     */
    private void onProdotto1Changed(ObservableValue observable, String oldValue, String newValue) {
        try {
            if (!newValue.equals("")) {
                if (newValue.length() == 1) {
                    FXMLLoader loader;
                    loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    String prodotto = editText_prodotto1.getText().trim();
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchProdottoController_2 controller = loader.getController();
                    // GESTIONE_VASCHE starts as false and is not changed in this class.
                    if (GESTIONE_VASCHE) {
                        controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=24)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=25) OR (CAST(sian_cat_prodotto AS UNSIGNED)=26) OR (CAST(sian_cat_prodotto AS UNSIGNED)=28) )  ", ">0");
                    } else {
                        controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=24)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=25) OR (CAST(sian_cat_prodotto AS UNSIGNED)=26) OR (CAST(sian_cat_prodotto AS UNSIGNED)=28) )  ", "");
                    }

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    String	codice = controller.getCodice();
                        String	descr = controller.getDesString();
                        String	atto_cert = controller.getAttoCert();
                        controller.getAnno();
                        String	stato_fisico = controller.getStatoFisico();
                        controller.getCategoriaProd();
                        controller.getCapacita();
                        controller.getCodiceMX();
                        controller.getID();
                        if (!codice.equals("")) {
                            editText_prodotto1.setText(codice);
                            editText_prodottodescr1.setText(descr);
                            editText_prodotto1.setEditable(false);
                            // The certification list is filled only when atto_cert is "2".
                            // Otherwise it is cleared and the first entry is selected.
                            if (atto_cert.equals("2")) {
                                riempiComboBoxCertificazione(codice, items_cert1);
                            } else {
                                items_cert1.clear();
                                cmbx_certificazione1.getSelectionModel().selectFirst();
                            }
                            if (stato_fisico.equals("1")) {
                                vBox_table1I.setManaged(false);
                                vBox_table1I.setVisible(false);
                                vBox_table1S.setManaged(true);
                                vBox_table1S.setVisible(true);                                
                            } else {
                                vBox_table1I.setManaged(true);
                                vBox_table1I.setVisible(true);
                                vBox_table1S.setManaged(false);
                                vBox_table1S.setVisible(false); 
                            }
                        } else {
                            // The description field is cleared here, but its editable state is
                            // left unchanged.
                            editText_prodotto1.setText("");
                            editText_prodottodescr1.setText("");
                            editText_prodotto1.setEditable(true);
                            vBox_table1I.setManaged(true);
                            vBox_table1I.setVisible(true);
                            vBox_table1S.setManaged(true);
                            vBox_table1S.setVisible(true);                            
                        }

                        stage.close();
                    }
                }

        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }
    // Converts the dialog result to the selected certification
    private static CertificazioneComboBox selectedCertificazione(ChoiceDialog choice, ButtonType type) {
        ButtonBar.ButtonData data = (type == null ? null : type.getButtonData());
        CertificazioneComboBox res = (CertificazioneComboBox) choice.getSelectedItem();
        String num_prot = "";
        String data_ido = "";
        String ente_cert = "";
        // The code, certifying body and description are read only when an item is selected. They
        // are kept in locals and not returned.
        if (res != null) {
            num_prot = res.getCodice();
            ente_cert = res.getEntecert();
            data_ido = res.getDescrizione();
        }
        return res;
    }

}
