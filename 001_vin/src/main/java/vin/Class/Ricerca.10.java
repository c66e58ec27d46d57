package vin.Class;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javafx.scene.control.Alert;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

public class Ricerca {
    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    public JsonUtils jsonUtil = new JsonUtils();
    Utility util = null;
    
    /**
     * Single quotes are doubled and backslashes doubled so a value stays inside its quoted SQL
     * literal, e.g. O'Neil becomes O''Neil and a\b becomes a\\b. A null argument becomes the text
     * "null".
     */
    private static String esc(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
    
    // GESTIONE JSON
    public String getPercPiuFromConf(int id) throws JSONException{
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";        
        lastID.add(false);
        String str = "SELECT percpiu FROM f_movimenti WHERE id=" + id;
        strSQL.add(str);        
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        // The four lists are parallel: entry 0 of each describes the single statement sent, so
        // they must stay the same length.
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        // Errors from the server are detected only by the "#ERR:" marker anywhere in the reply, so
        // a normal result containing that text is also treated as an error.
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            // When several rows match, each overwrites ret, so the last row wins. With no rows,
            // the initial empty string is returned.
            for (int i = 0; i < arrayJson.length(); i++) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret = rec.get("percpiu").toString();
                }catch(Exception ex){                
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
                }
            }
        }else {
            // On a server error the caller still receives the empty string, so it cannot tell "not
            // found" from "failed" except through the dialog.
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", data_select);
        }
        
        return ret;
    }
    
    
    /**
     * Looks up the mx code linked to an excise article for the current azienda, sotto_az and
     * cod_accisa taken from the controller globals.
     */
    public String getProdottoMXFromBelbezo(String codice) throws JSONException{
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";        
        lastID.add(false);
        // The LEFT JOIN with IFNULL yields an empty code, not a missing row, when the article
        // exists but has no mx link.
        String str = "SELECT IFNULL(b.codice,'') AS codice FROM gen_ana_belbezo_articoli AS a LEFT JOIN gen_ana_belbezo_articoli_mx AS b ON a.id=b.id_tipo_vino_ana "
                     + "WHERE a.codice='"+esc(codice)+"' AND a.azienda='"+esc(FXMLDocumentController.GLOBAL_AZIENDA)+"' AND a.sotto_az='"+esc(FXMLDocumentController.GLOBAL_SOTTOAZZ)+"' AND a.cod_accisa='"+esc(FXMLDocumentController.GLOBAL_ICQRF)+"' ";
        strSQL.add(str);        
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret = rec.get("codice").toString();
                }catch(Exception ex){                
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
                }
            }
        }else {
            // Unlike the alert-based lookups, the server error text itself is returned as the
            // code, so callers must check for "#ERR:" before using it.
            ret = data_select;
        }
        
        return ret;
    }
    
    
    /**
     * Same contract as getProdottoMXFromBelbezo, but it reads gen_tipo_vino_ana and also filters on
     * cod_committente.
     */
    public String getProdottoMXFromWBS(String codice) throws JSONException{
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";        
        lastID.add(false);
        String str = "SELECT IFNULL(b.codice,'') AS codice FROM gen_tipo_vino_ana AS a LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana "
                     + "WHERE a.codice='"+esc(codice)+"' AND a.azienda='"+esc(FXMLDocumentController.GLOBAL_AZIENDA)+"' AND a.sotto_az='"+esc(FXMLDocumentController.GLOBAL_SOTTOAZZ)+"' AND a.icqrf='"+esc(FXMLDocumentController.GLOBAL_ICQRF)+"' AND a.cod_committente='"+esc(FXMLDocumentController.GLOBAL_CODCOMM)+"' ";
        strSQL.add(str);        
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret = rec.get("codice").toString();
                }catch(Exception ex){                
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
                }
            }
        }else {
            // The error text is returned in place of a code, so callers must check for "#ERR:".
            ret = data_select;
        }
        
        return ret;
    }
    
    /**
     * Returns the mx document number for the given ie815 header and sigla. It starts at "0", so
     * "0" means either no match or a NULL number.
     */
    public String getNumeroDocumentoMXBelbezo(String sigla, String tipo_mov, int id) throws JSONException{
        String ret = "0";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";        
        lastID.add(false);
        // id is an int, so it is concatenated without quoting or escaping.
        String str = "SELECT IFNULL(b.numero,0) AS numero FROM a_testata_ie815 AS a LEFT JOIN a_testataie815_mx AS b ON a.id=b.id_testata WHERE a.id="+id +" AND b.sigla='"+esc(sigla)+"' ";
        strSQL.add(str);        
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret = rec.get("numero").toString();                    
                }catch(Exception ex){                
                    // A row that cannot be read makes the exception text the return value, so
                    // callers must not assume the result is numeric.
                    ret = ex.toString();
                }
            }
        }else {            
            // On a server error the error text is returned.
            ret = data_select;
        }
        
        return ret;
    }
    
    /**
     * Same contract as getNumeroDocumentoMXBelbezo, but it reads c_movimenti_mx and also filters on
     * tipo_mov.
     */
    public String getNumeroDocumentoMX(String sigla, String tipo_mov, int id) throws JSONException{
        String ret = "0";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";        
        lastID.add(false);
        String str = "SELECT IFNULL(b.mx_doc_num,0) AS numero FROM c_operazioni AS a LEFT JOIN c_movimenti_mx AS b ON a.id=b.id_oper WHERE a.id="+id +" AND b.mx_doc_sigla='"+esc(sigla)+"' AND b.tipo_mov='"+esc(tipo_mov)+"' ";
        strSQL.add(str);        
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret = rec.get("numero").toString();                    
                }catch(Exception ex){                
                    // As in the belbezo variant, exception text replaces the number on a read
                    // failure.
                    ret = ex.toString();
                }
            }
        }else {            
            ret = data_select;
        }
        
        return ret;
    }
    
    /**
     * Returns the current counter for a document series and year, or 0 when there is no matching
     * row or the call fails.
     */
    public int getNumeroSerie(String azienda, String sotto_az, String serie, String sigla, String anno) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";        
        lastID.add(false);
        String str = "SELECT IFNULL(numero,0) AS numero FROM f_numeratori_doc WHERE azienda='"+esc(azienda)+"' AND sotto_az='"+esc(sotto_az)+"' AND serie='"+esc(serie)+"' ANd sigla='"+esc(sigla)+"' AND anno='"+esc(anno)+"' ";
        strSQL.add(str);        
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // A value that Integer.parseInt rejects, such as "12.0", raises the dialog and
                    // leaves ret at its previous value.
                    ret = Integer.parseInt(rec.get("numero").toString());                    
                }catch(Exception ex){                
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
                }
            }
        }else {            
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", data_select);
        }
        
        return ret;
    }
    
    
    /**
     * Reads the default invoice series from gen_ini. The flag selects the self-invoice key instead
     * of the normal invoice key.
     */
    public String getSerieDefault(boolean autofattura, String azienda, String sotto_az) throws JSONException{
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";        
        lastID.add(false);
        String cerca = "";
        if(autofattura){
            cerca = "WBS_SERIE_AUTOFATTUREPN_DEFAULT";
        }else{
            cerca = "WBS_SERIE_FATTUREPN_DEFAULT";
        }
        // cerca is always one of the two fixed keys above; it passes through esc like every other
        // value.
        String str = "SELECT valore FROM gen_ini WHERE azienda='" + esc(azienda) + "' AND sotto_az='"+esc(sotto_az)+"' AND codice='"+esc(cerca)+"'";
        strSQL.add(str);        
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret = rec.get("valore").toString();
                }catch(Exception ex){                
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
                }
            }
        }else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", data_select);
        }
        
        return ret;
    }
    
    
    /**
     * Same lookup as getSerieDefault, with keys for the default VAT rate.
     */
    public String getIVADefault(boolean autofattura, String azienda, String sotto_az) throws JSONException{
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";        
        lastID.add(false);
        String cerca = "";
        if(autofattura){
            cerca = "WBS_ALIQ_IVA_AUTOFATTURA";
        }else{
            cerca = "WBS_ALIQ_IVA_FATTURA";
        }
        String str = "SELECT valore FROM gen_ini WHERE azienda='" + esc(azienda) + "' AND sotto_az='"+esc(sotto_az)+"' AND codice='"+esc(cerca)+"'";
        strSQL.add(str);        
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret = rec.get("valore").toString();
                }catch(Exception ex){                
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
                }
            }
        }else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", data_select);
        }
        
        return ret;
    }
    
    
    /**
     * Returns the customer's VAT code only when it is all digits, otherwise an empty string.
     */
    public String getIVADefaultCliente(String azienda, String sotto_az, String codice) throws JSONException{
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";        
        lastID.add(false);
        String str = "SELECT iva FROM gen_ana_clifor WHERE azienda='" + esc(azienda) + "' AND sotto_az='"+esc(sotto_az)+"' AND codice='"+esc(codice)+"'";
        strSQL.add(str);        
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // The value is trimmed first, so surrounding spaces do not make a numeric code
                    // fail.
                    ret = rec.get("iva").toString().trim();
                    // StringUtils.isNumeric accepts only digits: "22" passes, while "22.5", "-4"
                    // and "" are rejected and become "".
                    boolean oo = StringUtils.isNumeric(ret);
                    if(oo==false){
                        ret="";                        
                    }
                }catch(Exception ex){                
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
                }
            }
        }else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", data_select);
        }
        
        return ret;
    }
    
    
    /**
     * Reports whether the supplier is flagged for self-invoicing. The result is false when there
     * is no row or on error.
     */
    public boolean getAutofatturaCliente(String codice, String azienda, String sotto_az) throws JSONException{
        // The boxed Boolean is unboxed on return; it is never null because it starts false and
        // only receives parseBoolean results.
        Boolean res = false;
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";        
        lastID.add(false);
        String str = "SELECT autofattura FROM f_ana_fornitore WHERE cod_forn='"+esc(codice)+"' AND azienda='" + esc(azienda) + "' AND sotto_az='"+esc(sotto_az)+"' ";
        strSQL.add(str);        
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Boolean.parseBoolean is true only for "true" in any letter case, so a stored
                    // "1" or "S" reads as false.
                    res = Boolean.parseBoolean(rec.get("autofattura").toString());
                }catch(Exception ex){                
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
                }
            }
        }else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", data_select);
        }
        
        return res;
    }
    
    
    /**
     * Returns the customer's personal and address fields keyed by column name. The map is empty
     * when nothing matches or the request fails.
     */
    public Map<String,String> getCommittenteCampi(String codice, String azienda, String sotto_az) throws JSONException{
        Map<String,String> ret = new HashMap<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";        
        lastID.add(false);
        String str = "SELECT rag_soc,p_iva,nome,cognome,cod_fisc,indirizzo,pers_fisica,cap,localita,provincia,paese_iso,cod_istat_prov_comume,stato FROM gen_ana_clifor WHERE codice='"+esc(codice)+"' AND azienda='" + esc(azienda) + "' AND sotto_az='"+esc(sotto_az)+"' ";
        strSQL.add(str);        
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try{
                    // Any missing column throws inside the try. The keys put before it stay in the
                    // map, so a caller may receive a partial map.
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret.put("rag_soc",rec.get("rag_soc").toString());
                    ret.put("nome",rec.get("nome").toString());
                    ret.put("cognome",rec.get("cognome").toString());
                    ret.put("p_iva",rec.get("p_iva").toString());
                    ret.put("cod_fisc",rec.get("cod_fisc").toString());
                    ret.put("pers_fisica",rec.get("pers_fisica").toString());
                    ret.put("indirizzo",rec.get("indirizzo").toString());
                    ret.put("cap",rec.get("cap").toString());
                    ret.put("localita",rec.get("localita").toString());
                    ret.put("provincia",rec.get("provincia").toString());
                    ret.put("paese_iso",rec.get("paese_iso").toString());
                    // The map key is spelled cod_istat_prov_comune while the column read is
                    // cod_istat_prov_comume; callers must use the map key.
                    ret.put("cod_istat_prov_comune",rec.get("cod_istat_prov_comume").toString());
                    // With several matching rows, later rows overwrite the earlier values key by
                    // key.
                    ret.put("stato",rec.get("stato").toString());
                }catch(Exception ex){                
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
                }
            }
        }else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", data_select);
        }
        
        return ret;
    }
}
