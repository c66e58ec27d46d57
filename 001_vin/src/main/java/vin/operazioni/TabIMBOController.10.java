package vin.operazioni;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.fxml.Initializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Deletes an operation: first the documents it generated on Mexal, then its local rows, all
 * through text requests sent to the server over sk1Comm.
 */
public class TabIMBOController implements Initializable {

    WorkIndicatorDialog wd = null;

    /**
     * id_delete is concatenated into every SQL string as an int. Mexal documents are removed
     * before the local rows, so the c_movimenti_mx lookup still finds them.
     */
    public boolean elimina(int id_delete) {
        int id_sian_deri = 0;
        String cod_oper_de = "";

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
        String[] res = new String[1];
        HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();
        HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();
        int iterator = 0;
        try {

            List<String> sqlDelete = new ArrayList<String>();
            List<String> InputData = new ArrayList<String>();

            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            lastID = new ArrayList<Boolean>();
            /*
             CANCELLO I MOVIMENTI SU MEXAL
             */
            lastID.add(false);
            strSQL.add("SELECT "
                    + "tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor "
                    + " FROM c_movimenti_mx "
                    + " WHERE id_oper=" + id_delete);

            tipoSQL.add("select");

            // The first lookup and the final batch are built with "ON"; the two lookups in between
            // use "OFF".
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            // Any server reply containing "#ERR:" is treated as a failure. Every other reply is
            // parsed as a JSON array of rows.
            if (!data_select.contains("#ERR:")) {

                // "[]" means no Mexal documents are linked. The Mexal step is skipped, but the
                // local deletion below still runs.
                if (!data_select.equals("[]")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            // deleteDocMexal takes one-element arrays, so each field of the
                            // current row is wrapped in one.
                            int[] mx_num = new int[1];
                            String[] mx_data = new String[1];
                            String[] mx_cod_cli = new String[1];
                            String[] mx_sigla = new String[1];
                            int[] mx_ser = new int[1];
                            int[] mx_mag = new int[1];
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[0] = rec.getString("mx_doc_sigla");
                            // The stored date is sent without dashes, so YYYY-MM-DD becomes
                            // YYYYMMDD.
                            mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] = rec.getInt("mx_doc_magazzino");
                            mx_num[0] = rec.getInt("mx_doc_num");
                            mx_ser[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] = rec.getString("mx_doc_clifor");

                            String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);

                            // A document Mexal reports as not found counts as deleted, so one
                            // removed earlier does not stop the loop. The reply is upper-cased so
                            // the match ignores case.
                            if (err.contains("#OK:") || err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                                // DOCUMENTO CANCELLATO CORRETTAMENTE
                            } else {
                                wd.labelWord = "#ERR:" + err;
                                // This leaves only the Mexal loop. The local lookups and deletes
                                // below still run.
                                break;
                            }

                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }

                }

                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();
                lastID = new ArrayList<Boolean>();

                /*
                 SALVO COD OPERAZIONE COLLEGATA
                 */
                lastID.add(false);
                // These values are kept so a compensating row can be queued after the original row
                // is deleted.
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    // If several rows come back, the last one wins. If none come back,
                    // id_sian_deri stays 0 and no compensating row is queued.
                    for (int i = 0; i < arrayJson.length(); i++) {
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

                    /*
                     SALVO ID MOVIMENTO
                     */
                    strSQL = new ArrayList<String>();
                    tipoSQL = new ArrayList<String>();
                    lastID = new ArrayList<Boolean>();
                    int id_mov_ = 0;

                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                            FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson2 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                        for (int i = 0; i < arrayJson2.length(); i++) {
                            try {
                                JSONObject rec = arrayJson2.getJSONObject(i);
                                id_mov_ = rec.getInt("id");
                            } catch (JSONException ex) {
                                wd.labelWord = "#ERR:" + ex.toString();
                                return false;
                            }
                        }
                    } else {
                        wd.labelWord = "#ERR:" + data_select;
                        return false;
                    }

                    /*
                     CANCELLO LA RIGA DEL DOCUMENTO SUI DATI LOCALI
                     */
                    strSQL = new ArrayList<String>();
                    // strSQL, tipoSQL, lastID and lenghtBidimensionalArray are parallel lists:
                    // entry n of each describes statement n of the batch.
                    tipoSQL = new ArrayList<String>();
                    lastID = new ArrayList<Boolean>();
                    lenghtBidimensionalArray = new ArrayList<Integer>();

                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                    tipoSQL.add("delete");
                    lastID.add(false);
                    lenghtBidimensionalArray.add(0);
                    // The DELETE statements bind no parameters, so each gets a length of 0 and an
                    // empty placeholder. This keeps the ipos and alores keys in step with
                    // iterator. Both maps hold the same res array instance.
                    res[0] = "";
                    ipos.put(iterator, res);
                    alores.put(iterator, res);
                    iterator++;

                    // Fascette movements are keyed by id_oper, so they go with the operation in
                    // the same batch.
                    strSQL.add("DELETE FROM movimenti_fascette WHERE id_oper=" + id_delete);
                    tipoSQL.add("delete");
                    lastID.add(false);
                    lenghtBidimensionalArray.add(0);
                    res[0] = "";
                    ipos.put(iterator, res);
                    alores.put(iterator, res);
                    iterator++;

                    // Only when the operation had a positive invio_sian_id is a new c_operazioni
                    // row queued. It has type "C", reuses cod_oper and data_oper, and carries that
                    // id.
                    if (id_sian_deri > 0) {

                        FXMLDocumentController.sqlUtil.insert_c_operazioni(
                                FXMLDocumentController.GLOBAL_AZIENDA,
                                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                FXMLDocumentController.GLOBAL_ICQRF,
                                cod_oper_de,
                                data_oper,
                                "0",
                                "",
                                "0",
                                "0",
                                "0",
                                "0",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "C",
                                "",
                                String.valueOf(id_sian_deri),
                                FXMLDocumentController.GLOBAL_CODCOMM,
                                "",
                                "",
                                "1",
                                "",
                                "",
                                "",
                                "0",
                                "",
                                "",
                                "",
                                "");

                        // insert_c_operazioni leaves its statements in sqlUtil's lists rather than
                        // returning them. They are copied right after the call and appended last,
                        // so they follow the two DELETEs in order.
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                        iterator++;
                    }

                    // The maps, keyed 0..iterator-1, are turned into two-dimensional arrays whose
                    // rows line up with the statements above.
                    tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                    valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                    // The deletes and the optional insert go to the server in one request instead
                    // of one request per statement.
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                            FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (!data_select.contains("#ERR:")) {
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

}
