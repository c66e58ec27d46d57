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

public class TabLIELController implements Initializable {

    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescrizione3;

    
    WorkIndicatorDialog wd = null;

    public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        int id_sian_deri = 0;
        String cod_oper_de = "";

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";

        String[][] tipo_ins = null;
        String[][] valore = null;

        String data_oper = "";
        String strJson = "";
        List<String> list = new ArrayList<>();
        List<String> tipo = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();

        lastID.add(false);
        // The first query lists the documents linked to this operation so they are removed from
        // Mexal before any local row is touched.
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
        tipoSQL.add("select");
        // This request is built with the "ON" flag, while the later reads use "OFF"; keep each
        // flag as it is when reordering these steps.
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The server signals failure by including "#ERR:" in its reply. Every request below is
        // checked the same way before its reply is parsed.
        if (data_select.contains("#ERR:") == false) {
            // A reply of "[]" means no linked documents, so the Mexal step is skipped and the
            // local delete still runs.
            if (!data_select.equals("[]")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                JSONObject rec;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        // deleteDocMexal takes arrays, so each record is wrapped in one-element
                        // arrays and deleted with its own call.
                        int[] mx_num = new int[1];
                        String[] mx_data = new String[1];
                        String[] mx_cod_cli = new String[1];
                        String[] mx_sigla = new String[1];
                        int[] mx_ser = new int[1];
                        int[] mx_mag = new int[1];
                        rec = arrayJson.getJSONObject(i);
                        mx_sigla[0] = rec.getString("mx_doc_sigla");
                        // The stored date is sent without dashes, so a yyyy-MM-dd value becomes
                        // yyyyMMdd.
                        mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                        mx_mag[0] = rec.getInt("mx_doc_magazzino");
                        mx_num[0] = rec.getInt("mx_doc_num");
                        mx_ser[0] = rec.getInt("mx_doc_ser");
                        mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                        // A "document not found" reply, in any letter case, counts as success
                        // because the document is already gone. Any other reply without "#OK:"
                        // records the error and stops the loop over the remaining documents.
                        if (!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                            wd.labelWord = "#ERR:" + err;
                            break;
                        }

                    } catch (JSONException ex) {
                        // A record missing one of the read fields aborts the whole deletion before
                        // any local row is deleted.
                        wd.labelWord = "#ERR:" + ex.toString();
                        return false;
                    }
                }
            }
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();

            lastID.add(false);
            // This reads the SIAN submission id, code and date of the operation. The code and date
            // are kept so the replacement row can reuse them.
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (data_select.contains("#ERR:") == false) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                JSONObject rec;
                // If several rows come back, the values of the last row are kept. If no row comes
                // back, id_sian_deri stays 0 and no replacement row is inserted.
                for (int i = 0; i < arrayJson.length(); i++) {
                    rec = arrayJson.getJSONObject(i);
                    id_sian_deri = rec.getInt("invio_sian_id");
                    cod_oper_de = rec.getString("cod_oper");
                    data_oper = rec.getString("data_oper");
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
                if (data_select.contains("#ERR:") == false) {
                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson1.length(); i++) {
                        JSONObject rec1 = arrayJson1.getJSONObject(i);
                        id_mov_ = rec1.getInt("id");
                    }
                } else {
                    wd.labelWord = "#ERR:" + data_select;
                    return false;
                }

                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lenghtBidimensionalArray = new ArrayList<>();
                int iterator = 0;

                // There is one row of types and values per statement sent, and 14 columns to match
                // the insert's 14 placeholders. A second row is needed only when the replacement
                // insert is added.
                if (id_sian_deri > 0) {
                    tipo_ins = new String[2][14];
                    valore = new String[2][14];
                } else {
                    tipo_ins = new String[1][14];
                    valore = new String[1][14];
                }
              
                // The delete has no parameters. Its length of 0 and its empty type and value cells
                // keep it aligned with the parallel lists.
                lastID.add(false);
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                tipoSQL.add("delete");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                // re-inserts an empty operation that keeps the SIAN submission id
                if (id_sian_deri > 0) {
                    strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    tipoSQL.add("insert");
                    // This 14 must match the placeholder count, the column list and the entries
                    // filled below. Change all four together.
                    lenghtBidimensionalArray.add(14);
                    lastID.add(false);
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
                    // The replacement row carries the company, code, date, ICQRF and client
                    // settings. Its document fields are blank or zero, and it keeps the original
                    // submission id.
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
                    valore[iterator][13] = "" + id_sian_deri;
                    iterator++;
                }

                // Both statements go out in one request, the delete first and then the insert.
                // Swapping them would remove the row just inserted for this id.
                strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:")) {
                    wd.labelWord = "#ERR:" + data_select;
                    return false;
                }

                return false;
            } else {
                wd.labelWord = "#ERR:" + data_select;

                return false;
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;
            return false;
        }
    }

    /**
     * The product search opens only when the field goes from empty to one character. Further
     * typing and clearing the field do not reopen it.
     */
    private void apriRicercaProdotto(ObservableValue observable, String oldValue, String newValue) {
        try {
            if (!newValue.equals("")) {
                if (newValue.length() == 1) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchProdottoController_2 controller = loader.getController();
                    String rt = "";
                    // The search is limited to products whose sian_cat_prodotto, read as an
                    // unsigned number, equals 22.
                    controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=22)) ", rt);
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    // The dialog is application-modal, and showAndWait blocks here until it is
                    // closed, so the getters below read the final choice.
                    stage.showAndWait();
                    String codice = controller.getCodice();
                    String descr = controller.getDesString();
                    controller.getAttoCert();
                    controller.getStatoFisico();
                    controller.getAnno();
                    controller.getCapacita();
                    controller.getID();

                    // When a product is chosen, its code is locked in the field. When none is
                    // chosen, both fields are cleared and the code field becomes editable again.
                    if (!codice.equals("")) {
                        editText_prodotto3.setText(codice);
                        editText_prodotto3.setEditable(false);
                        editText_prodottodescrizione3.setText(descr);
                    } else {
                        editText_prodotto3.setText("");
                        editText_prodotto3.setEditable(true);
                        editText_prodottodescrizione3.setText("");
                    }
                    stage.close();
                }
            }
        } catch (Exception ex) {
            // Failures in loading the view or in the search are shown as an error alert instead of
            // escaping the listener.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Any exception from the load check is dropped, so a failed check shows no message to the
     * user.
     */
    private void caricoControlloLEdit(TableColumn.CellEditEvent t) {
        try {
            caricoControlloL(t);
        } catch (Exception ex) {
        }
    }

    /**
     * This copies the new checkbox value into the item at the edited row. It assumes the table
     * holds ColumnTablePoolCompleta items and that the column edits a Boolean.
     */
    private static void impostaInvioA(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    /**
     * This is the same wrapper for the unload check in litres. Exceptions are dropped here too.
     */
    private void scaricoControlloLEdit(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloL(t);
        } catch (Exception ex) {
        }
    }

    /**
     * This is the same wrapper for the unload check in kilograms. Exceptions are dropped here too.
     */
    private void scaricoControlloKgEdit(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloKg(t);
        } catch (Exception ex) {
        }
    }

    private static void impostaInvioB(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    private void scaricoControlloLEditBis(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloL(t);
        } catch (Exception ex) {
        }
    }

    private void scaricoControlloKgEditBis(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloKg(t);
        } catch (Exception ex) {
        }
    }

    private static void impostaInvioC(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    
}
