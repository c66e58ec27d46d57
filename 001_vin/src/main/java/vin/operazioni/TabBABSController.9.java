package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

public class TabBABSController implements Initializable {

    WorkIndicatorDialog wd = null;

    /**
     * Deletes operation id_delete in three steps: its Mexal documents, then its c_operazioni row,
     * then, if it was already sent to SIAN, a cancellation record that takes its place. Each
     * failure puts the server reply, prefixed "#ERR:", into wd.labelWord.
     */
    public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        // <editor-fold defaultstate="collapsed" desc="Variabili..."> 
        int id_sian_deri = 0;
        String cod_oper_de = "";

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str = "";
        String data_select = "";
        String tipo_ins[][] = null;
        String valore[][] = null;
        String strJson = "";
        List<String> PageTxsql = new ArrayList<String>();
        List<String> PageTStr = new ArrayList<String>();
        // </editor-fold> 

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();

        lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();

        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  "
                + "WHERE id_oper=" + id_delete);
        tipoSQL.add("select");
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);

        // Every server call is a "dbInteraction#@" request carrying the JSON, and any reply
        // containing "#ERR:" counts as a failure.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            if (data_select.equals("[]") == false) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        // deleteDocMexal takes arrays, so each document is passed as
                        // single-element arrays, one document per call.
                        int[] mx_num = new int[1];
                        String[] mx_data = new String[1];
                        String[] mx_cod_cli = new String[1];
                        String[] mx_sigla = new String[1];
                        int[] mx_ser = new int[1];
                        int[] mx_mag = new int[1];
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // <editor-fold defaultstate="collapsed" desc="DATI..."> 
                        mx_sigla[0] = rec.getString("mx_doc_sigla");
                        // Mexal takes the date without separators: YYYY-MM-DD becomes YYYYMMDD.
                        mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                        mx_mag[0] = rec.getInt("mx_doc_magazzino");
                        mx_num[0] = rec.getInt("mx_doc_num");
                        mx_ser[0] = rec.getInt("mx_doc_ser");
                        mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                        // </editor-fold> 

                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                        // A reply counts as success only if it contains "#OK:". Any other reply
                        // except a missing document leaves the loop, and the local delete below
                        // still runs.
                        if (!err.contains("#OK:")) {
                            // a document already missing on Mexal is not an error
                            if (err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {

                            } else {
                                wd.labelWord = "#ERR:" + err;
                                break;
                            }
                        }

                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return false;
                    }
                }

            }

            String data_oper = "";
            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            lastID = new ArrayList<Boolean>();
            lastID.add(false);
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
            tipoSQL.add("select");
            // Reads the operation's SIAN id, code and date, which the cancellation record below
            // needs.
            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                // If several rows come back, the last one wins. If none come back, id_sian_deri
                // stays 0 and no cancellation record is written.
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // <editor-fold defaultstate="collapsed" desc="DATI..."> 
                    id_sian_deri = rec.getInt("invio_sian_id");
                    cod_oper_de = rec.getString("cod_oper");
                    data_oper = rec.getString("data_oper");
                    // </editor-fold> 
                }

                int id_mov_ = 0;
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();

                lastID = new ArrayList<>();
                lastID.add(false);
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    // If several movement rows match, the last id wins.
                    for (int i = 0; i < arrayJson1.length(); i++) {
                        JSONObject rec = arrayJson1.getJSONObject(i);
                        // <editor-fold defaultstate="collapsed" desc="DATI..."> 
                        id_mov_ = rec.getInt("id");
                        // </editor-fold> 
                    }
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lenghtBidimensionalArray = new ArrayList<>();
                    int iterator = 0;
                    // one extra row when the operation was already sent to SIAN
                    if (id_sian_deri > 0) {
                        // There is one row per queued statement and 14 columns, matching the 14
                        // placeholders of the INSERT. Row 0 belongs to the DELETE and row 1 to the
                        // INSERT, so these arrays must stay in step with strSQL.
                        tipo_ins = new String[2][14];
                        valore = new String[2][14];
                    } else {
                        tipo_ins = new String[1][14];
                        valore = new String[1][14];
                    }

                    lastID.add(false);
                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete + "");
                    tipoSQL.add("delete");
                    // A length of 0 marks a statement with no bound parameters. Row 0 holds empty
                    // placeholders only to keep the row index aligned with the statement index.
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;

                    // <editor-fold defaultstate="collapsed" desc="DATI..."> 
                    // an operation already sent to SIAN is replaced by a cancellation record ("C")
                    if (id_sian_deri > 0) {
                        strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,"
                                + "mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        tipoSQL.add("insert");
                        lenghtBidimensionalArray.add(14);
                        lastID.add(false);
                        // The types follow the column order of the INSERT: azienda, sotto_az,
                        // cod_oper, data_oper (date), and so on up to invio_sian_id (int).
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

                        valore[iterator][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                        valore[iterator][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                        valore[iterator][2] = cod_oper_de;
                        valore[iterator][3] = data_oper;
                        // The Mexal document fields are blanked or zeroed, since the documents
                        // were deleted above.
                        valore[iterator][4] = "";
                        valore[iterator][5] = "0";
                        valore[iterator][6] = "0";
                        valore[iterator][7] = "0";
                        valore[iterator][8] = "";
                        valore[iterator][9] = "0";
                        valore[iterator][10] = FXMLDocumentController.GLOBAL_ICQRF;
                        valore[iterator][11] = FXMLDocumentController.GLOBAL_CODCOMM;
                        // Tipo "C" carries the original cod_oper, data_oper and invio_sian_id, so
                        // it refers to the operation already sent.
                        valore[iterator][12] = "C";
                        // Every value is sent as a string and converted according to tipo_ins; the
                        // SIAN id is an int column.
                        valore[iterator][13] = "" + id_sian_deri;
                        iterator++;

                    }
                    // The DELETE and the optional INSERT go to the server in one request, in queue
                    // order.
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:")) {
                        wd.labelWord = "#ERR:" + data_select;
                        return false;
                    }

                    // </editor-fold> 

                    return false;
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

    }

    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescrizione3;

    // Opens the product search dialog as soon as the first character is typed.
    private void onProdottoCodiceChanged(ObservableValue observable, String oldValue, String newValue) {

        Stage stage;

        try {

            // The dialog opens only when the text is exactly one character long. Setting a longer
            // code below, or clearing the field, fires this listener again without reopening the
            // dialog.
            if (!newValue.equals("") && newValue.length() == 1) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchProdottoController_2 controller
                        = (SearchProdottoController_2) loader.getController();
                // <editor-fold defaultstate="collapsed" desc="SQL..."> 
                String rt = "";
                // The search is limited to the listed sian_cat_prodotto values. CAST AS UNSIGNED
                // compares them as numbers, so a stored value with leading zeros still matches.
                controller.setSearch("",
                        " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=113) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=134)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=133)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=132)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=131)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=115)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=123)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=124)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=125)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=126)) ",
                        rt);

// </editor-fold>
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                // This blocks until the user closes the dialog, so the getters below read the
                // final selection.
                stage.showAndWait();
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                controller.getAttoCert();
                controller.getStatoFisico();
                controller.getAnno();
                controller.getCapacita();
                controller.getID();

                // An empty code means nothing was chosen. The typed character is cleared and the
                // field is unlocked for a new search.
                if (!codice.equals("")) {
                    editText_prodotto3.setText(codice);
                    // The field is locked once a product is chosen, so further typing cannot
                    // reopen the search.
                    editText_prodotto3.setEditable(false);
                    editText_prodottodescrizione3.setText(descr);

                } else {
                    editText_prodotto3.setText("");
                    editText_prodotto3.setEditable(true);
                    editText_prodottodescrizione3.setText("");

                }
                stage.close();
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Cell-edit handler for the load-litres column; the check itself is done by caricoControlloL.
     */
    private void onCaricoLEdit(TableColumn.CellEditEvent t) {
        try {
            caricoControlloL(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the edited checkbox value back into the row item, found by the row index of the
     * edited cell.
     */
    private static void onInvioEdit(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    /**
     * Cell-edit handler for the unload-litres column.
     */
    private void onScaricoLEdit(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloL(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Cell-edit handler for the unload-kilograms column.
     */
    private void onScaricoKgEdit(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloKg(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Same write-back as onInvioEdit, for a second table.
     */
    private static void onInvioEdit2(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    private void onScaricoLEdit2(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloL(t);
        } catch (Exception ex) {
        }
    }

    private void onScaricoKgEdit2(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloKg(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Same write-back as onInvioEdit, for a third table.
     */
    private static void onInvioEdit3(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

}
