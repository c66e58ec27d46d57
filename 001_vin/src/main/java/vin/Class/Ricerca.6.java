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

/*
 * Lookup methods that build SQL queries, send them to the server and read single values
 * or lists from the JSON reply.
 */
public class Ricerca {

    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    public JsonUtils jsonUtil = new JsonUtils();
    Utility util = null;

    // Escapes backslashes and single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public String getDescrizioneTa28(String codice) throws JSONException{
        
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT descrizione FROM belbezo_t_a28 WHERE codice='"+escapeSqlValue(codice)+"' ORDER BY descrizione ASC";
        strSQL.add(str);tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        JSONObject rec = arrayJson.getJSONObject(i);
                      ret = rec.getString("descrizione");
                    }
                }
        
        return ret;
    }
    
    public String getCodiceContoBelbezo(String accisa) throws JSONException{
        
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(codice_contogaranzia,'') AS codice_contogaranzia FROM gen_t_belbezo_mxmag WHERE cod_accisa='"+escapeSqlValue(accisa)+"'";
        strSQL.add(str);tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        JSONObject rec = arrayJson.getJSONObject(i);
                      ret = rec.getString("codice_contogaranzia");
                    }
                }
        
        return ret;
    }
    
    public String getCodiceTipoContoBelbezo(String accisa) throws JSONException{
        
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(garac_tipologiagara,'') AS garac_tipologiagara FROM gen_t_belbezo_mxmag WHERE cod_accisa='"+escapeSqlValue(accisa)+"'";
        strSQL.add(str);tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        JSONObject rec = arrayJson.getJSONObject(i);
                      ret = rec.get("garac_tipologiagara").toString();
                    }
                }
        
        return ret;
    }
    
    public String getDescrizioneFromErroriFormali(String codice) throws JSONException{
        
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(descrizione,'') AS descrizione FROM belbezo_t_erroriformali WHERE codice='"+escapeSqlValue(codice)+"'";
        tipoSQL.add("selectRS");strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            ret = rec.get("descrizione").toString().trim();
                        } catch (JSONException ex) {
                            ret = null;
                            break;
                        }
                    }
                }else{
                    ret =null;
                }
        
        return ret;
    }
    
    public List<String> getDocumentiFromID(String id) throws JSONException{
        
        List<String> ret = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT  mx_doc_sigla,mx_doc_ser,mx_doc_data,tipo_mov,mx_doc_causale,mx_doc_magazzino,mx_doc_num FROM c_movimenti_mx WHERE id_oper='"+escapeSqlValue(id)+"'";
        tipoSQL.add("selectRS");strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        
        
                
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String sigla = rec.get("mx_doc_sigla").toString().trim();
                            String serie = rec.get("mx_doc_ser").toString().trim();
                            String data_oper = rec.get("mx_doc_data").toString().trim();
                            String tipo_mov = rec.get("tipo_mov").toString().trim();
                            String cod_causale = rec.get("mx_doc_causale").toString().trim();
                            String mag_da = rec.get("mx_doc_magazzino").toString().trim();
                            String mx_doc_num = rec.get("mx_doc_num").toString().trim();
                            String sty = sigla + "|" + serie + "|" + mx_doc_num +"|" + data_oper +"|"+ tipo_mov+ "|" + cod_causale +"|" + mag_da ;
                            ret.add(sty);
                        } catch (JSONException ex) {
                            ret = null;
                            break;
                        }
                    }
                }else{
                    ret =null;
                }
        
        return ret;
    }
    
    public String getProgressivoFromARCData(String arc) throws JSONException{
        
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String safeArc = escapeSqlValue(arc);
        String str = "SELECT SUM(a.counter)+1 AS progressivo FROM(" 
                +"SELECT IFNULL(COUNT(id),0) AS counter FROM a_testata_ie815 WHERE arc='" + safeArc + "' "
                +"UNION " 
                +"SELECT IFNULL(COUNT(id),0) AS counter FROM a_testata_ie813 WHERE arc='" + safeArc + "' "
                +"UNION "
                +"SELECT IFNULL(COUNT(id),0) AS counter FROM a_testata_ie819 WHERE arc='" + safeArc + "' "
                +"UNION "
                +"SELECT IFNULL(COUNT(id),0) AS counter FROM a_testata_ie818 WHERE arc='" + safeArc + "' "
                +") AS a";
        
        tipoSQL.add("selectRS");strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        
        
                
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            ret = rec.get("progressivo").toString().trim();
                        } catch (JSONException ex) {
                            ret = null;
                            break;
                        }
                    }
                }else{
                    ret =null;
                }
        
        return ret;
    }
    
    public String getTipoDestFromIe815(String id) throws JSONException{
        
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT tipo_destinazione FROM a_testata_ie815 where id='"+escapeSqlValue(id)+"'";
        tipoSQL.add("selectRS");strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
 
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String descrizione = rec.get("tipo_destinazione").toString().trim();
                            ret = descrizione;
                        } catch (JSONException ex) {
                            ret = null;
                            break;
                        }
                    }
                }else{
                    ret =null;
                }
        
        return ret;
    }
    
    public String getNumeroLocaleFromIe815ARC(String arc) throws JSONException{
        
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT numero_localedraftdaa FROM a_testata_ie815 where arc='"+escapeSqlValue(arc)+"'";
        tipoSQL.add("selectRS");strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
 
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String descrizione = rec.get("numero_localedraftdaa").toString().trim();
                            ret = descrizione;
                        } catch (JSONException ex) {
                            ret = null;
                            break;
                        }
                    }
                }else{
                    ret =null;
                }
        
        return ret;
    }
    
    public String getTipoDestFromIe815ARC(String arc) throws JSONException{
        
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT tipo_destinazione FROM a_testata_ie815 where arc='"+escapeSqlValue(arc)+"'";
        tipoSQL.add("selectRS");strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
 
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String descrizione = rec.get("tipo_destinazione").toString().trim();
                            ret = descrizione;
                        } catch (JSONException ex) {
                            ret = null;
                            break;
                        }
                    }
                }else{
                    ret =null;
                }
        
        return ret;
    }
    
    public String getIdOperazione815ARC(String arc) throws JSONException{
        
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT id FROM a_testata_ie815 where arc='"+escapeSqlValue(arc)+"'";
        tipoSQL.add("selectRS");strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
 
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String descrizione = rec.get("id").toString().trim();
                            ret = descrizione;
                        } catch (JSONException ex) {
                            ret = null;
                            break;
                        }
                    }
                }else{
                    ret =null;
                }
        
        return ret;
    }
    
    public String getEnteCertDescrizione(String codice) throws JSONException{
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT id FROM ente_certificatore where descrizione='"+escapeSqlValue(codice)+"'";
        tipoSQL.add("selectRS");strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
 
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String descrizione = rec.get("id").toString().trim();
                            ret = descrizione;
                        } catch (JSONException ex) {
                            ret = null;
                            break;
                        }
                    }
                }else{
                    ret =null;
                }
        
        return ret;
    }
    
    public String getCategoriaCPA(String cpa) throws JSONException{
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT cat FROM belbezo_t_012 where cpa='"+escapeSqlValue(cpa)+"'";
        tipoSQL.add("selectRS");strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
 
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String descrizione = rec.get("cat").toString().trim();
                            ret = descrizione;
                        } catch (JSONException ex) {
                            ret = null;
                            break;
                        }
                    }
                }else{
                    ret =null;
                }
        
        return ret;
    }
    
    public String getIfEADOrdinario(String id_ie815) throws JSONException{
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT flg_differita FROM a_testata_ie815 where id='"+escapeSqlValue(id_ie815)+"'";
        tipoSQL.add("selectRS");strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL , null, null,lastID,lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
 
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =jsonUtil.strJsonToJSONArray(data_select);
                    
                    for(int i = 0;i < arrayJson.length();i++){
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String descrizione = rec.get("flg_differita").toString().trim();
                            ret = descrizione;
                        } catch (JSONException ex) {
                            ret = null;
                            break;
                        }
                    }
                }else{
                    ret =null;
                }
        
        return ret;
    }
    
}
