package vin.Class;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

/**
 * Runs read-only lookups on the server's database. Every method builds one SELECT, wraps it with
 * makeStringJsonDB and sends it as dbInteraction#@ plus that JSON. A reply containing #ERR: is
 * treated as failure.
 */
public class Ricerca {
    
    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    public JsonUtils jsonUtil = new JsonUtils();
    /**
     * This stays null here and nothing in this class assigns it, so every method that calls
     * util.makeStringJsonDB needs it set from outside first; checkVinoCert uses the controller's
     * static util instead.
     */
    Utility util= null;
    
    
    public String idoneitaAnagGiacenza(String codice) throws JSONException {
        String ret = null;
        List<String> json = new ArrayList();
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        // The company, sub-company, office and client globals are inserted without sqlString, so
        // the query relies on those values holding no quote characters.
        strSQL.add("SELECT s.num_prot_ido AS num_prot,s.data_ido,s.ente_cert,SUM(s.litri) AS litri FROM c_movimenti AS s WHERE cod_tipo_vino='" + sqlString(codice) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY s.num_prot_ido,s.data_ido,s.ente_cert ");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson;
            arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // getString throws JSONException when a field is missing or null, so a group with
                // a null protocol, date or body aborts the whole call.
                json.add(rec.getString("num_prot").trim() + "#@" + rec.getString("data_ido").trim() + "#@" + rec.getString("ente_cert").trim());
            }
            ret = json.toString();
        } else {
            ret = data_select;
        }
        return ret;
    }
    
    /**
     * Only rows with an empty progressivo are matched. When several rows match, the last one read
     * wins. The result stays null when nothing matches, and an error reply is returned in place of
     * a description.
     */
    public String getDescrizioneFromCODOPIGP(String codice) throws JSONException {
        String ret = null;
        List<String> json = new ArrayList();
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT Descrizione AS descrizione FROM sian_t_dopigp WHERE codice='" + sqlString(codice) + "' AND progressivo='' ");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson;
            arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.getString("descrizione");
            }
        } else {
            ret = data_select;
        }
        return ret;
    }
    
    /**
     * Returns the last matching description, null when none match, or the raw error reply; the
     * caller has to tell these three cases apart.
     */
    public String getDescrizioneFromTipoProdotto(String codice) throws JSONException {
        String ret = null;
        List<String> json = new ArrayList();
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT descr_tipo_prod AS descrizione FROM mvv_tipoprodotto WHERE cod_tipo_prod='" + sqlString(codice) + "'");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson;
            arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.getString("descrizione");
            }
        } else {
            ret = data_select;
        }
        return ret;
    }
    
    /**
     * Looks up a unit by its abbreviation. This follows the same null-or-error return rules as
     * getDescrizioneFromTipoProdotto.
     */
    public String getDescrizioneFromUm(String codice) throws JSONException {
        String ret = null;
        List<String> json = new ArrayList();
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT descrizione FROM mvv_um WHERE sigla='" + sqlString(codice) + "'");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson;
            arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.getString("descrizione");
            }
        } else {
            ret = data_select;
        }
        return ret;
    }
    
    /**
     * LIMIT 1 makes the loop take at most one row. The result is null when the code is unknown.
     */
    public String getCodOperFromSIANCOD(String codice) throws JSONException {
        String ret = null;
        List<String> json = new ArrayList();
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECt tipo_oper FROM gen_t_oper_sian WHERE sian_cod_oper='" + sqlString(codice) + "' LIMIT 1");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson;
            arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.getString("tipo_oper");
            }
        } else {
            ret = data_select;
        }
        return ret;
    }
    
    /**
     * The response is returned unparsed, error text included. The LEFT JOIN means movements
     * without lots yield a row with null id and lot.
     */
    public String getLottiFromTableCMovimentiLotti(String codiceArticolo) throws JSONException {
        String ret = null;
        List<String> json = new ArrayList();
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        // b.id is neither grouped nor aggregated, so which lot id is reported per group is left to
        // the database.
        strSQL.add("SELECT b.id AS id,a.cod_tipo_vino,b.cod_lotto AS cod_lotto FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov WHERE a.cod_tipo_vino='" + sqlString(codiceArticolo) + "' GROUP BY a.cod_tipo_vino,b.cod_lotto");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        ret = data_select;
        return ret;
    }
    
    /**
     * This uses the controller's shared static helpers rather than this instance's fields. It
     * returns an empty string when no row matches, otherwise the last value or the error reply.
     */
    public String checkVinoCert(String codice) throws JSONException {
        String ret = "";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT sian_atto_certificato FROM gen_tipo_vino_ana WHERE codice='" + sqlString(codice) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
        tipoSQL.add("select");
        String data_select;
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.getString("sian_atto_certificato");
            }
        } else {
            ret = data_select;
        }
        return ret;
    }
    
    /**
     * Returns 0 both when the vessel is missing and when the server reports an error, so a zero
     * capacity cannot be told apart from a failure. The id is an int, so it is concatenated
     * without quoting.
     */
    public Double getCapacitaVasca(int id) throws JSONException {
        double ret = 0;
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT capacita FROM gen_vasi_vinari_ana  WHERE id=" + id + " ");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                ret = arrayJson.getJSONObject(i).getDouble("capacita");
            }
        }
        return ret;
    }
    
    /**
     * Returns all matching rows as a JSON array string. The LEFT JOIN yields one row per linked mx
     * code, or a single row with a null mx_art when there is none.
     */
    public String getSianAnaProdotto(String codice) throws JSONException {
        String ret = "";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT a.altre_raspi,a.altre_vinacce,a.sian_pratiche_eno,a.sian_cod_zona_viticola,a.descrizione,a.sian_classificazione,a.sian_atto_certificato,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_massa_volumica,a.sian_volume_nominale,b.codice AS mx_art "
                + "FROM gen_tipo_vino_ana AS a  LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana  WHERE a.codice='" + sqlString(codice) + "' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            ret = arrayJson.toString();
        } else {
            ret = data_select;
        }
        return ret;
    }
    
    /**
     * On an error reply or no match this returns an empty string, so failures look like an unknown
     * code.
     */
    public String getDescrizioneFromStatoIstat(String codice) throws JSONException {
        String ret = "";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT name AS descrizione FROM sian_t_paesiiso WHERE ISO3166_1_numeric='" + sqlString(codice) + "'");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                // replace removes every occurrence of the four letters null anywhere in the text,
                // not only a whole null value, so a description containing that word is altered
                // too.
                ret = obj.get("descrizione").toString().replace("null", "");
            }
        }
        return ret;
    }
    
    public String getDescrizioneFromProvinciaIstat(String codice) throws JSONException {
        String ret = "";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        // The stored province code is left-padded to three digits before comparison, so the caller
        // must pass the padded form; for example 1 must be given as 001 to match.
        strSQL.add("SELECT Descrizione AS descrizione FROM sian_t_istat_province  WHERE LPAD(CodiceProvincia,3,'0')='" + sqlString(codice) + "'");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                // Same as the other lookups: a JSON null prints as null and is blanked out, but
                // the word is also removed from inside real text.
                ret = obj.get("descrizione").toString().replace("null", "");
            }
        }
        return ret;
    }
    
    public String getDescrizioneFromCodiceStatoVal(String codice) throws JSONException {
        String ret = "";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        // IFNULL already turns a missing description into an empty string on the database side, so
        // the result below is used without the null stripping that sibling lookups apply.
        strSQL.add("SELECT IFNULL(descrizione,'') AS descrizione FROM mvv_statovalidazione  WHERE codice='" + sqlString(codice) + "'");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                ret = obj.get("descrizione").toString();
            }
        }
        return ret;
    }
    
    public String getDescrizioneFromTipologiaMezzo(String codice) throws JSONException {
        String ret = "";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT descrizione FROM mvv_mezzot  WHERE codice='" + sqlString(codice) + "'");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                ret = obj.get("descrizione").toString().replace("null", "");
            }
        }
        return ret;
    }
    
    public String getDescrizioneFromTenoreZucchero(String codice) throws JSONException {
        String ret = "";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT DESCRIZIONE AS descrizione FROM sian_t_tenore_zuccheri  WHERE CODICE='" + sqlString(codice) + "'");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                ret = obj.get("descrizione").toString().replace("null", "");
            }
        }
        return ret;
    }
    
    /**
     * All three nomenclature parts must match. As with the other description lookups, errors and
     * missing rows both give an empty string.
     */
    public String getDescrizioneFromCodiceNomenclatura(String codice1, String codice2, String codice3) throws JSONException {
        String ret = "";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT descrizione FROM mvv_codnomcomb  WHERE codice_nc_1='" + sqlString(codice1) + "' AND codice_nc_2='" + sqlString(codice2) + "' AND codice_nc_3='" + sqlString(codice3) + "' ");
        tipoSQL.add("select");
        String data_select;
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                ret = obj.get("descrizione").toString().replace("null", "");
            }
        }
        return ret;
    }
    
    /**
     * Escapes a value for use inside a single-quoted SQL literal: backslashes are doubled first,
     * then each quote gets a backslash. The order matters; escaping quotes first would let the
     * second replace double the backslash just added and leave the quote bare. Example: O'Neil\x
     * becomes O\'Neil\\x. A null input gives null back, and concatenating it into a query yields
     * the text null inside quotes.
     */
    private static String sqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
}
