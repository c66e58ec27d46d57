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
import vin.controller.ToastFXMessages;

public class Ricerca {

    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    public JsonUtils jsonUtil = new JsonUtils();
    public ToastFXMessages toast = new ToastFXMessages();
    Utility util = null;

    private static String sqlStr(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    public List<ColumnTableMovimentiFascette> getMovimentiFascette(String id) throws JSONException {
        List<ColumnTableMovimentiFascette> ret=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<String> tipoSQL=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT data_operazione,sigla,codice_prodotto,num_protocollo,data_ido,ente_cert,serie,da_numero,a_numero,lotto FROM movimenti_fascette AS s WHERE id_oper='"+sqlStr(id)+"' ");
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction"+"#@"+strJson);
        if(!data_select.contains("#ERR:")) {
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String data_operazione=rec.get("data_operazione").toString();
                String sigla=rec.get("sigla").toString();
                String codice_prodotto=rec.get("codice_prodotto").toString();
                String num_protocollo=rec.get("num_protocollo").toString();
                String data_ido=rec.get("data_ido").toString();
                String ente_cert=rec.get("ente_cert").toString();
                String serie=rec.get("serie").toString();
                String da_numero=rec.get("da_numero").toString();
                String a_numero=rec.get("a_numero").toString();
                String lotto=rec.get("lotto").toString();
                ret.add(new ColumnTableMovimentiFascette(data_operazione, sigla, codice_prodotto, num_protocollo, ente_cert, data_ido, serie, da_numero, a_numero, lotto,"0"));
            }
        }
        return ret;
    }
    
    public List<String> getCommittentiFromDB(String azienda,String sotto_az,String icqrf) throws JSONException {
        List<String> ret=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<String> tipoSQL=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT cod_committente FROM gen_t_icqrf_mxmag  WHERE azienda='"+sqlStr(azienda)+"' AND sotto_az='"+sqlStr(sotto_az)+"' AND icqrf='"+sqlStr(icqrf)+"' ");
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction"+"#@"+strJson);
        if(!data_select.contains("#ERR:")) {
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String cod_committente=rec.get("cod_committente").toString();
                ret.add(cod_committente);
            }
        }
    return ret;
    }
    
    public String getTotaleSerieIniziale(String serie,String codice,String num_prot,String ente_cert,String data_ido,String da_data,String a_data) throws JSONException {
        String ret="0";
        List<String> strSQL=new ArrayList<>();
        List<String> tipoSQL=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT (a_numero-da_numero)+1 AS numero FROM movimenti_fascette AS s LEFT JOIN c_movimenti_lotti AS b ON s.id=b.id_mov WHERE s.codice_prodotto='"+sqlStr(codice)+"' AND s.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND s.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND s.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND s.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND s.num_protocollo='"+sqlStr(num_prot)+"' AND s.ente_cert='"+sqlStr(ente_cert)+"' AND s.data_ido='"+sqlStr(data_ido)+"' AND serie='"+sqlStr(serie)+"' AND sigla='FA' AND (data_operazione<='"+sqlStr(a_data)+"' AND data_operazione>='"+sqlStr(da_data)+"') ");
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction"+"#@"+strJson);
        if(!data_select.contains("#ERR:")) {
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret=rec.get("numero").toString();
            }
        }
    return ret;
    }   
    
    public String getSerieLotto(String serie,String codice,String num_prot,String ente_cert,String data_ido,String da_data,String a_data,String da_numero,String a_numero) throws JSONException {
        String ret="";
        List<String> strSQL=new ArrayList<>();
        List<String> tipoSQL=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT lotto AS  lotto FROM movimenti_fascette AS s LEFT JOIN c_movimenti_lotti AS b ON s.id=b.id_mov WHERE s.codice_prodotto='"+sqlStr(codice)+"' AND s.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND s.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND s.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND s.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND s.num_protocollo='"+sqlStr(num_prot)+"' AND s.ente_cert='"+sqlStr(ente_cert)+"' AND s.data_ido='"+sqlStr(data_ido)+"' AND serie='"+sqlStr(serie)+"' AND sigla='FA' AND da_numero='"+sqlStr(da_numero)+"' AND a_numero='"+sqlStr(a_numero)+"' AND (data_operazione<='"+sqlStr(a_data)+"' AND data_operazione>='"+sqlStr(da_data)+"') ");
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction"+"#@"+strJson);
        if(!data_select.contains("#ERR:")) {
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret=rec.get("lotto").toString();
            }
        }
    return ret;
    }

    public String getSerieFascette_DA(String serie,String codice,String num_prot,String ente_cert,String data_ido,String da_data,String a_data) throws JSONException {
        String ret="0";
        List<String> strSQL=new ArrayList<>();
        List<String> tipoSQL=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT da_numero AS  numero FROM movimenti_fascette AS s LEFT JOIN c_movimenti_lotti AS b ON s.id=b.id_mov WHERE s.codice_prodotto='"+sqlStr(codice)+"' AND s.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND s.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND s.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND s.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND s.num_protocollo='"+sqlStr(num_prot)+"' AND s.ente_cert='"+sqlStr(ente_cert)+"' AND s.data_ido='"+sqlStr(data_ido)+"' AND serie='"+sqlStr(serie)+"' AND sigla='FA' AND (data_operazione<='"+sqlStr(a_data)+"' AND data_operazione>='"+sqlStr(da_data)+"') ");
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction"+"#@"+strJson);
        if(!data_select.contains("#ERR:")) {
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret=rec.get("numero").toString();
            }
        }
    return ret;
    }

    public String getSerieFascette_A(String serie,String codice,String num_prot,String ente_cert,String data_ido,String da_data,String a_data) throws JSONException {
        String ret="0";
        List<String> strSQL=new ArrayList<>();
        List<String> tipoSQL=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT a_numero AS  numero FROM movimenti_fascette AS s LEFT JOIN c_movimenti_lotti AS b ON s.id=b.id_mov WHERE s.codice_prodotto='"+sqlStr(codice)+"' AND s.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND s.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND s.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND s.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND s.num_protocollo='"+sqlStr(num_prot)+"' AND s.ente_cert='"+sqlStr(ente_cert)+"' AND s.data_ido='"+sqlStr(data_ido)+"' AND serie='"+sqlStr(serie)+"' AND sigla='FA' AND (data_operazione<='"+sqlStr(a_data)+"' AND data_operazione>='"+sqlStr(da_data)+"') ");
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction"+"#@"+strJson);
        if(!data_select.contains("#ERR:")) {
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret=rec.get("numero").toString();
            }
        }
    return ret;
    }

    
    
    
    
    public String getCertificazioniFromLotto(String codice,String lotto) throws JSONException {
        String ret=null;
        List<String> json=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<String> tipoSQL=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT s.num_prot_ido AS num_prot,s.data_ido,s.ente_cert,SUM(s.litri) AS litri FROM c_movimenti AS s LEFT JOIN c_movimenti_lotti AS b ON s.id=b.id_mov "
                + "WHERE s.cod_tipo_vino='"+sqlStr(codice)+"' AND s.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND s.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND s.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND s.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND b.cod_lotto='"+sqlStr(lotto)+"' "
                + "GROUP BY s.num_prot_ido,s.data_ido,s.ente_cert ");
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction"+"#@"+strJson);
        if(!data_select.contains("#ERR:")) {
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                json.add(rec.getString("num_prot").trim()+"#@"+rec.getString("data_ido").trim()+"#@"+rec.getString("ente_cert").trim());
            }
            ret=json.toString();
        }else {
                ret=data_select;
        }
    return ret;
    }
    
    public String getDallaDataInizioAnno() throws JSONException {
        String ret = "";
        List<String> tipoSQL=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        String data_select="";
        lastID.add(false);
        String str = "SELECT IFNULL(MAX(adata),'2017-01-01') AS dadata \n" +
                        "FROM gen_t_chiusurewbs AS a WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL, null, null, lastID,lenghtBidimensionalArray);
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction" + "#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("dadata").toString();
            }
            if(ret.equals("")) {
                ret = "2017-01-01";
            }
        } 
        return ret;
    }
    
    public String getDataValidazioneROR(String arc) throws JSONException {
        String ret = "";
        List<String> tipoSQL=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        String data_select="";
        lastID.add(false);
        String str = "SELECT IFNULL(data_validazione,'') AS dadata \n" +
                        "FROM a_testata_ie818 AS a WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND cod_accisa='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND arc='"+sqlStr(arc)+"'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL, null, null, lastID,lenghtBidimensionalArray);
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction" + "#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("dadata").toString();
            }
        }
        return ret;
    }
    
    
    public String getImportoDispAccisaID_RECORDF(String id) throws JSONException {
        String ret = "";
        List<String> tipoSQL=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        String data_select="";
        lastID.add(false);
        String str = "SELECT IFNULL(importo_iniziale,0) AS importo_iniziale \n" +
                        "FROM a_alcoav_f AS a WHERE id='"+sqlStr(id)+"'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL, null, null, lastID,lenghtBidimensionalArray);
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction" + "#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("importo_iniziale").toString();
            }
            if(ret.equals(""))
                ret = "0";
        }
        return ret;
    }
    
    public List<String> getCodiciCommittente(String icqrf) throws JSONException {
        List<String> ret = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT cod_committente \n"
                + "FROM gen_t_icqrf_mx_mag AS a WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + sqlStr(icqrf) + "'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction" + "#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret.add(rec.get("cod_committente").toString());
            }
                
        }
        return ret;
    }
    
}
