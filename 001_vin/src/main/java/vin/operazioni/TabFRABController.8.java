package vin.operazioni;

import java.util.ArrayList;
import java.util.List;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

/**
 * Controller for one operations tab: deleting an operation with its linked documents, and choosing
 * a product through a search dialog.
 */
public class TabFRABController implements Initializable {

    @FXML
    public TextField editText_prodotto3, editText_prodottodescr3;
    WorkIndicatorDialog wd = null;

    /**
     * Deletes operation id_delere in three phases. First its documents recorded in c_movimenti_mx
     * are deleted through deleteDocMexal. Then its SIAN id, code and date are read. Then the
     * c_operazioni row is deleted, and re-inserted as a blank row when a SIAN id exists. Any error
     * text is stored in wd.labelWord with an "#ERR:" prefix.
     */
    public boolean elimina(int id_delere) {
        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String str = "", data_select = "";
        String[][] tipo_ins = null, valore = null;
        String strJson = "", data_oper = "";

        try {
            List<Integer> id_lotto = new ArrayList();
            List<Integer> prog_mov = new ArrayList();
            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            // Each statement in a batch needs one matching entry in lastID, tipoSQL and strSQL.
            // The lists are index-aligned.
            lastID.add(false);
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delere);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // The server signals failure by putting "#ERR:" in the reply. An empty JSON array "[]"
            // means there are no linked documents, so the document phase is skipped and the local
            // phase runs directly.
            if (data_select.contains("#ERR:") == false) {
                if (data_select.equals("[]") == false) {
                    JSONArray arryJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arryJson.length(); i++) {
                        try {
                            JSONObject rec = arryJson.getJSONObject(i);
                            // deleteDocMexal takes arrays, so each document is wrapped in
                            // one-element arrays and deleted with its own call.
                            String[] mx_sigla = new String[1];
                            String[] mx_data = new String[1];
                            String[] mx_cod_cli = new String[1];
                            int[] mx_mag = new int[1];
                            int[] mx_ser = new int[1];
                            int[] mx_num = new int[1];
                            mx_sigla[0] = rec.getString("mx_doc_sigla");
                            // The date is sent without separators, so "YYYY-MM-DD" becomes
                            // "YYYYMMDD".
                            mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] = rec.getInt("mx_doc_magazzino");
                            mx_num[0] = rec.getInt("mx_doc_num");
                            mx_ser[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                            str = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                            // A "document not found" reply counts as already deleted, so it does
                            // not stop the loop. Any other reply without "#OK:" records the
                            // message and leaves the loop.
                            if (str.contains("#OK:") == false && str.toUpperCase().contains("DOCUMENTO NON TROVATO") == false) {
                                wd.labelWord = "#ERR:" + str;
                                break;
                            }
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }
                }
                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID = new ArrayList();
                lastID.add(false);
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delere);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:") == false) {
                    JSONArray arryJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    // If several rows come back, the last one's values are kept. If none come
                    // back, id_sian_deri stays 0 and cod_oper_de stays "", and no replacement row
                    // is inserted.
                    for (int i = 0; i < arryJson.length(); i++) {
                        try {
                            JSONObject rec = arryJson.getJSONObject(i);
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }
                    int id_mov_ = 0;
                    strSQL = new ArrayList();
                    tipoSQL = new ArrayList();
                    lastID = new ArrayList();
                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delere);
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                            FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:") == false) {
                        JSONArray arryJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        // Only the id of the last returned movement is kept in id_mov_.
                        for (int i = 0; i < arryJson1.length(); i++) {
                            try {
                                JSONObject rec = arryJson1.getJSONObject(i);
                                id_mov_ = rec.getInt("id");
                            } catch (JSONException ex) {
                                wd.labelWord = "#ERR:" + ex.toString();
                                return false;
                            }
                        }
                        strSQL = new ArrayList();
                        tipoSQL = new ArrayList();
                        lastID = new ArrayList();
                        lenghtBidimensionalArray = new ArrayList();
                        int iterator = 0;
                        // The parameter matrices have one row per statement in the batch. Row 0 is
                        // the DELETE, and row 1 is the INSERT, present only when a SIAN id exists.
                        // Each row has 14 columns to fit the INSERT.
                        if (id_sian_deri > 0) {
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];
                        } else {
                            tipo_ins = new String[1][14];
                            valore = new String[1][14];
                        }
                        lastID.add(false);
                        strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delere);
                        tipoSQL.add("delete");
                        // The DELETE takes no parameters, so its length is 0 and its row holds
                        // only empty placeholders.
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0] = "";
                        valore[iterator][0] = "";
                        // iterator now points at the next statement's row, which is 1.
                        iterator++;
                        lastID.add(false);
                        // re-insert an empty operation row that keeps the SIAN submission id
                        if (id_sian_deri > 0) {
                            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            tipoSQL.add("insert");
                            // 14 must equal the number of "?" placeholders and the entries filled
                            // in tipo_ins and valore below.
                            lenghtBidimensionalArray.add(14);
                            lastID.add(false);
                            // Types are positional and follow the column order of the INSERT. For
                            // example, index 3 ("date") is data_oper and index 13 ("int") is
                            // invio_sian_id.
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
                            // The document fields are blanked ("" or "0") so the row keeps only
                            // the company, code, date, ICQRF and committente values, the type "C"
                            // and the SIAN id.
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
                        // The DELETE and the INSERT go in one request, in that order. The
                        // replacement row is therefore added after the old row is removed, and it
                        // carries the same invio_sian_id.
                        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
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
            } else {
                wd.labelWord = "#ERR:" + data_select;
                return false;
            }
        } catch (Exception ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            return false;
        }
    }

    private void searchProdotto3Changed(ObservableValue observable, String oldValue, String newValue) {
        try {
            // The search dialog opens only when the field goes from empty to one character. Later
            // keystrokes do not reopen it. After a selection the field is made read-only, so no
            // more changes arrive.
            if (newValue.equals("") == false && newValue.length() == 1) {
                String qry = editText_prodotto3.getText().trim();
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage st = new Stage();
                st.setMaximized(false);
                st.setTitle("Prodotto");
                st.setScene(new Scene(loader.load()));
                SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                // The search is limited to products with sian_cod_stato_fisico 1 and
                // sian_cat_prodotto 28. Both are compared as unsigned numbers.
                controller.setSearch(newValue, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=28) )", "");
                // APPLICATION_MODAL together with showAndWait blocks here until the dialog closes.
                // That is why the getters below read the final selection.
                st.initModality(Modality.APPLICATION_MODAL);
                st.setResizable(false);
                st.showAndWait();
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                String atto = controller.getAttoCert();
                String stato = controller.getStatoFisico();
                String anno = controller.getAnno();
                String capacita = controller.getCapacita();
                String id_prodotto = controller.getID();
                // An empty code means nothing was chosen. The field is then cleared and made
                // editable again so a new search can start.
                if (codice.equals("") == false) {
                    editText_prodotto3.setText(codice);
                    editText_prodotto3.setEditable(false);
                    editText_prodottodescr3.setText(descr);
                } else {
                    editText_prodotto3.setText("");
                    editText_prodotto3.setEditable(true);
                    editText_prodottodescr3.setText("");
                }
                st.close();
            }
        } catch (Exception ex) {
            // Any failure while loading or showing the dialog is reported in an error alert
            // instead of being thrown into the change listener.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

}
