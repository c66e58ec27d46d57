package vin.Class;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

/**
 * Query helpers that build a database request, send it to the server and
 * read back a single text value from the returned JSON records.
 */
public class Ricerca {

    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    public JsonUtils jsonUtil = new JsonUtils();
    /**
     * util is never assigned in the shown code, so every query method dereferences null at
     * makeStringJsonDB unless a caller sets this field first.
     */
    Utility util = null;

    // Maps the flow type of the current excise code to a document type
    public String getTipoDocFromFlusso() {

        String ret = "";
        try {
            List<String> tipoSQL = new ArrayList();
            List<String> strSQL = new ArrayList();
            List<Integer> lenghtBidimensionalArray = new ArrayList();
            List<Boolean> lastID = new ArrayList();
            String strJson = "";
            String data_select = "";

            lastID.add(false);
            // IFNULL turns a missing flow into an empty string, so the switch never receives null
            // from this column.
            String query = "SELECT IFNULL(a.tipo_flusso,'') AS tipo_flusso FROM gen_t_belbezo_mxmag AS a  WHERE a.azienda='" + sqlText(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='" + sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND a.cod_accisa='" + sqlText(FXMLDocumentController.GLOBAL_ICQRF) + "'";
            tipoSQL.add("selectRS");
            strSQL.add(query);
            lenghtBidimensionalArray.add(0);
            // The four lists are parallel, one entry per statement; here there is exactly one
            // SELECT, so each holds a single element.
            strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            // The request is prefixed with the "dbInteraction#@" command tag ahead of the JSON
            // payload.
            data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            // The server signals failure inside the response text rather than by exception, so any
            // reply containing "#ERR:" is treated as an error and the JSON is not parsed.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                // Every matching row is visited, but only an "ALCOAV" flow sets the result; a
                // later row with another flow does not reset it, so one ALCOAV row anywhere yields
                // "EAD".
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String tipo_flusso = rec.get("tipo_flusso").toString().trim();
                        switch (tipo_flusso) {
                            case "ALCOAV":
                                ret = "EAD";
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException ex) {
                        // A malformed record aborts the whole lookup with null, even if an earlier
                        // row already set the result.
                        return null;
                    }
                }
                // No rows, or no ALCOAV row, returns the empty string, which is distinct from the
                // null returned on a server or record error.
                return ret;
            } else {
                return null;
            }
        } catch (JSONException ex) {
            Logger.getLogger(Ricerca.class.getName()).log(Level.SEVERE, null, ex);
            return ret;
        }
    }

    // Excise rate for the given country, product code and degree; "0" when not found or on error
    public String getImportoAccisa(String stato_accisa, String cpa, String grado) throws JSONException {

        String ret = "0";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        // The degree is compared as a quoted string, so the range test relies on the database's
        // conversion; IFNULL makes a null rate come back as 0.
        String query = "SELECT IFNULL(aliquota,0) AS aliquota FROM belbezo_t_accisanazione WHERE cpa='" + sqlText(cpa) + "' AND nazione='" + sqlText(stato_accisa) + "' AND (grado_min<='" + sqlText(grado) + "' AND grado_max>='" + sqlText(grado) + "') ";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            // When several rows match the degree range, the last one returned wins.
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("aliquota").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    // Unlike the other lookups, errors here yield "0" instead of null, so callers
                    // can parse the result as a number without a null check.
                    return "0";
                }
            }
            // No matching row also gives "0", so a missing rate is indistinguishable from a zero
            // rate.
            return ret;
        } else {
            return "0";
        }
    }

    /**
     * Returns the office code for the company, sub-company and excise code; the last matching row
     * wins, the empty string means no row, and null means a server or record error.
     */
    public String getCodiceUfficio(String azienda, String sotto_az, String codice_accisa) throws JSONException {

        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        // There is no IFNULL here, so a null column may come back as a JSON null whose string form
        // then becomes the result.
        String query = "SELECT codice_ufficio FROM gen_t_belbezo_mxmag where azienda='" + sqlText(azienda) + "' AND sotto_az='" + sqlText(sotto_az) + "' AND cod_accisa='" + sqlText(codice_accisa) + "' ";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("codice_ufficio").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    return null;
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Same contract as getCodiceUfficio, reading codice_u_autorizzato from the same table.
     */
    public String getNumeroAutorizzato(String azienda, String sotto_az, String codice_accisa) throws JSONException {

        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        String query = "SELECT codice_u_autorizzato FROM gen_t_belbezo_mxmag where azienda='" + sqlText(azienda) + "' AND sotto_az='" + sqlText(sotto_az) + "' AND cod_accisa='" + sqlText(codice_accisa) + "' ";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("codice_u_autorizzato").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    return null;
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Same contract as getCodiceUfficio, reading piva_u_autorizzato from the same table.
     */
    public String getPivaAutorizzato(String azienda, String sotto_az, String codice_accisa) throws JSONException {

        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        String query = "SELECT piva_u_autorizzato FROM gen_t_belbezo_mxmag where azienda='" + sqlText(azienda) + "' AND sotto_az='" + sqlText(sotto_az) + "' AND cod_accisa='" + sqlText(codice_accisa) + "' ";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("piva_u_autorizzato").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    return null;
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    // SELECT PER DETERMINARE A0 ST09
    public String getT012A(String cpa) throws JSONException {

        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        String query = "SELECT a FROM belbezo_t_012 where cpa='" + sqlText(cpa) + "'";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("a").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    return null;
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Returns column d of belbezo_t_012 for the product code; empty when no row, null on error.
     */
    public String getT012D(String cpa) throws JSONException {

        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        String query = "SELECT d FROM belbezo_t_012 where cpa='" + sqlText(cpa) + "'";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("d").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    return null;
                }
            }
            return ret;
        } else {
            return null;
        }
    }
    // TERMINA SELECT PER DETERMINARE A0 ST09

    // SELECT PER TROVARE LA DESCRIZIONE DEL CODICE PASSATO
    public String getDescrizioneT008(String codice) throws JSONException {

        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        // The code column is selected but never read; only descrizione is used.
        String query = "SELECT codice,descrizione FROM belbezo_t_008 where codice='" + sqlText(codice) + "'";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        
         if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    return null;
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    public String getDescrizioneT025(String codice) throws JSONException {

        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        String query = "SELECT codice,descrizione FROM belbezo_t_025 where codice='" + sqlText(codice) + "'";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        
         if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    return null;
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Keyed on cpa rather than codice, unlike the other description tables.
     */
    public String getDescrizioneT012(String codice) throws JSONException {

        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        String query = "SELECT cpa,descrizione FROM belbezo_t_012 where cpa='" + sqlText(codice) + "'";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        
         if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    return null;
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    public String getDescrizioneT011(String codice) throws JSONException {

        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        String query = "SELECT codice,descrizione FROM belbezo_t_011 where codice='" + sqlText(codice) + "'";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
 
         if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    return null;
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    public String getDescrizioneT010(String codice) throws JSONException {

        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        // The Italian description is aliased to descrizione so the shared read of that key still
        // works.
        String query = "SELECT codice,descrizione_italiana AS descrizione FROM belbezo_t_010 where codice='" + sqlText(codice) + "'";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        
         if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    return null;
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Same contract as the other description lookups, against belbezo_t_002.
     */
    public String getDescrizioneT002(String codice) throws JSONException {

        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        String query = "SELECT codice,descrizione FROM belbezo_t_002 where codice='" + sqlText(codice) + "'";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

         if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    return null;
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Same contract as the other description lookups, against belbezo_t_007.
     */
    public String getDescrizioneT007(String codice) throws JSONException {

        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String strJson = "";
        String data_select = "";

        lastID.add(false);
        String query = "SELECT codice,descrizione FROM belbezo_t_007 where codice='" + sqlText(codice) + "'";
        tipoSQL.add("selectRS");
        strSQL.add(query);
        lenghtBidimensionalArray.add(0);
        strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = this.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                    return null;
                }
            }
            return ret;
        } else {
            return null;
        }
    }
    // TERMINA SELECT PER TROVARE LA DESCRIZIONE DEL CODICE PASSATO

    // Escapes a value for use inside a quoted SQL string literal
    private static String sqlText(Object value) {
        // Doubles backslashes first, then doubles single quotes, so a value like O'Brien\ becomes
        // O''Brien\\ and cannot close the literal early. Swapping the two replaces would not add
        // extra backslashes here, since neither replacement creates the other's target. A null
        // value becomes the text "null" via String.valueOf, so a null argument silently matches
        // rows whose column equals the word null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }



}
