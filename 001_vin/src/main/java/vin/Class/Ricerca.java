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
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.io.IOException;
import java.text.ParseException;
import javafx.collections.FXCollections;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;

/**
 * Runs read-only lookups on the server's database. Every method builds one SELECT, wraps it with
 * makeStringJsonDB and sends it as dbInteraction#@ plus that JSON. A reply containing #ERR: is
 * treated as failure.
 */
public class Ricerca {

    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    public JsonUtils jsonUtil = new JsonUtils();
    public ToastFXMessages toast = new ToastFXMessages();
    /**
     * This stays null here and nothing in this class assigns it, so every method that calls
     * util.makeStringJsonDB needs it set from outside first; checkVinoCert uses the controller's
     * static util instead.
     */
    Utility util= null;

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
    

    public String getDescrizioneCommittenteFromcodSian(String codice_sian) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String sql = "SELECT codice,rag_soc FROM("
                + "SELECT IF(cod_sian='',codice,cod_sian) AS codice,IF(IFNULL(rag_soc,'')='',CONCAT(cognome,' ',nome),rag_soc) AS rag_soc FROM gen_ana_clifor "
                + "WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  "
                + ") AS a "
                + "\nWHERE codice='" + codice_sian + "' ";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("rag_soc").toString();                
            }            
        }
        return ret;
    }

    public String getTipoDestinazioneIE815(String id) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String sql = "SELECT tipo_destinazione FROM a_testata_ie815 " +
                     " WHERE id=" + id;
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("tipo_destinazione").toString();
            }            
        }
        return ret;
    }

    public String getVolumeNominale(String prodotto) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String sql = "SELECT sian_volume_nominale FROM gen_tipo_vino_ana "
                   + " WHERE codice='" + prodotto  + "'"
                   + " AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                   + " AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                   + " AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                   + " ANd cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'";
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("sian_volume_nominale").toString();
            }            
        }
        return ret;
    }

    public String getStatofisico(String prodotto) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String sql = "SELECT sian_cod_stato_fisico FROM gen_tipo_vino_ana "
                   + " WHERE codice='" + prodotto  + "'"
                   + " AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                   + " AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                   + " AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                   + " ANd cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'";
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("sian_cod_stato_fisico").toString();
            }            
        }
        return ret;
    }

    public String getDataPerStampaDallaPrima(String anno) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String sql = "SELECT IF(prima_chiusura=1,'2017-01-01',IFNULL(dadata,'')) AS dadata \n" +
                     "FROM gen_t_chiusurewbs AS a WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA  + "' "
                     + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                     + "AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                     + "AND YEAR(dadata)=" + anno;
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("dadata").toString();
            }            
        }
        return ret;
    }

    public String getDataPerStampaDalla(String anno) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String sql = "SELECT IF(prima_chiusura=1,'2017-01-01',IFNULL(dadata,'')) AS dadata \n" +
                     "FROM gen_t_chiusurewbs AS a WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA  + "' "
                     + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                     + "AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                     + "AND YEAR(adata)=" + anno;
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("dadata").toString();
            }            
        }
        return ret;
    }

    public String getDataPerStampaDallaNoPrima(String anno) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String sql = "SELECT IFNULL(dadata,'') AS dadata \n" +
                     "FROM gen_t_chiusurewbs AS a WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA  + "' "
                     + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                     + "AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                     + "AND YEAR(adata)=" + anno;
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("dadata").toString();
            }            
        }
        return ret;
    }

    public String getMinRangeDateOperInvio(String id_trasmissione) throws JSONException{
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String sql = "SELECT MIN(b.data_oper) AS miner \n" +
                     "FROM gen_t_invii_opers AS a \n" +
                     "LEFT JOIN c_operazioni AS b ON a.id_oper=b.id\n " +
                     "WHERE id_trasmissione='" + id_trasmissione + "' ";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("miner").toString();
            }            
        }
        return ret;
    }

    public String getMaxRangeDateOperInvio(String id_trasmissione) throws JSONException{
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String sql = "SELECT MAX(b.data_oper) AS maxer \n" +
                     "FROM gen_t_invii_opers AS a \n" +
                     "LEFT JOIN c_operazioni AS b ON a.id_oper=b.id\n " +
                     "WHERE id_trasmissione='" + id_trasmissione + "' ";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("maxer").toString();
            }            
        }
        return ret;
    }

    public String getNrVolumeLibroSoci(String codice_socio) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String sql = "SELECT IFNULL(n_volume,'') AS n_volume \n" +
                     "FROM f_socio_libro AS a WHERE codice_socio='" + codice_socio + "' "
                     + "AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA  + "' "
                     + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                     + "AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("n_volume").toString();
            }            
        }
        return ret;
    }

    public String getNrPaginaLibroSoci(String codice_socio) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String sql = "SELECT IFNULL(n_pagina,'') AS n_pagina \n" +
                     "FROM f_socio_libro AS a WHERE codice_socio='" + codice_socio + "' "
                     + "AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA  + "' "
                     + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                     + "AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("n_pagina").toString();
            }            
        }
        return ret;
    }

    public String getCodiceVinificazioneAutomatica(String padre) throws JSONException {
        String ret = "";
        switch (padre) {
            case "01":
                padre = "UVA";
                break;
            case "16":
                padre = "VIN";
                break;
            case "15":
                padre = "FEC";
                break;
            case "18":
                padre = "RAS";
                break;
            case "21":
                padre = "VSF";
                break;
            case "23":
                padre = "VNF";
                break;
            case "08":
                padre = "MPF";
                break;
            case "41":
                padre = "MOS";
                break;
            case "07":
                padre = "MSK";
                break;
        }

        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        String sql = "";

        tipoSQL = new ArrayList();
        strSQL = new ArrayList();
        lenghtBidimensionalArray = new ArrayList();
        lastID = new ArrayList();
        boolean exist = false;
        lastID.add(false);

        sql = "SELECT IFNULL(padre,'') AS padre FROM table_codgenerator WHERE  padre='" + escapeSql(padre) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ;";
        strSQL.add(sql);
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                exist = true;
            }
        }

        if (!exist) {
            tipoSQL = new ArrayList();
            strSQL = new ArrayList();
            lenghtBidimensionalArray = new ArrayList();
            lastID = new ArrayList();
            lastID.add(false);
            sql = "INSERT INTO table_codgenerator (azienda,sotto_az,icqrf,cod_committente,padre,anno,lettera,number) VALUES ('" + FXMLDocumentController.GLOBAL_AZIENDA + "','" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "','" + FXMLDocumentController.GLOBAL_ICQRF + "','" + FXMLDocumentController.GLOBAL_CODCOMM + "','" + escapeSql(padre) + "',DATE_FORMAT(NOW(), \"%y\"),0,0); ";
            strSQL.add(sql);
            tipoSQL.add("selectRS");
            lenghtBidimensionalArray.add(0);
            strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        }

        tipoSQL = new ArrayList();
        strSQL = new ArrayList();
        lenghtBidimensionalArray = new ArrayList();
        lastID = new ArrayList();
        lastID.add(false);
        sql = "SELECT padre,DATE_FORMAT(NOW(), \"%y\") AS anno,IF(lettera=26,1,IF(number=99,lettera+1,lettera)) AS lettera,LPAD(CAST(IF(number=99,1,NUMBER+1) AS CHAR),2,'0') AS number\n"
                + "FROM table_codgenerator \n"
                + "WHERE padre='" + escapeSql(padre) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'  ";

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String padres = rec.get("padre").toString();
                String anno = rec.get("anno").toString();
                String letteras = rec.get("lettera").toString();
                if (letteras.equals("0")) {
                    letteras = "1";
                }
                String number = rec.get("number").toString();

                String lettera = util.getCharForNumber(Integer.parseInt(letteras));
                ret = padres + anno + lettera + number;
                tipoSQL = new ArrayList();
                strSQL = new ArrayList();
                lenghtBidimensionalArray = new ArrayList();
                lastID = new ArrayList();
                lastID.add(false);
                sql = "UPDATE table_codgenerator SET anno=" + anno + ",lettera=" + letteras + ",number=" + number + " \n"
                        + "WHERE  padre='" + escapeSql(padre) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ;";
                strSQL.add(sql);
                tipoSQL.add("selectRS");
                lenghtBidimensionalArray.add(0);
                strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            }
        }
        return ret;
    }

    public String checkIfExistProdottoSianAnagraficaWBS(String sian_cat_prodotto, String sian_cod_stato_fisico, String sian_classificazione
            , String sian_atto_certificato, String sian_codice_dop_igp, String sian_colore, String sian_biologico, String sian_cod_ebac
            , String sian_origine_uve, String sian_paese, String sian_paese_provenienza, String sian_cod_zona_viticola, String sian_varieta, String sian_perc_varieta, String sian_altre_varieta
            , String sian_cod_sottozona, String sian_cod_vigna, String sian_menzioni, String sian_pratiche_eno, String sian_massa_volumica
            , String sian_annata, String sian_annata_percentuale, String sian_cod_partita_gg_inv) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);

        String sql = "SELECT IFNULL(c.codice,'') AS codice \n"
                + "FROM gen_tipo_vino_ana AS c \n"
                + "WHERE c.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND c.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND c.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND c.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND c.sian_cat_prodotto='" + escapeSql(sian_cat_prodotto) + "' \n"//1
                + "AND c.sian_cod_stato_fisico='" + escapeSql(sian_cod_stato_fisico) + "' AND c.sian_annata='" + escapeSql(sian_annata) + "' AND c.sian_classificazione='" + escapeSql(sian_classificazione) + "' AND c.sian_atto_certificato='" + escapeSql(sian_atto_certificato) + "' AND c.sian_codice_dop_igp='" + escapeSql(sian_codice_dop_igp) + "' \n"//6
                + "AND c.sian_colore='" + escapeSql(sian_colore) + "' AND c.sian_biologico='" + escapeSql(sian_biologico) + "' AND c.sian_cod_ebac='" + escapeSql(sian_cod_ebac) + "' AND c.sian_origine_uve='" + escapeSql(sian_origine_uve) + "' AND c.sian_paese='" + escapeSql(sian_paese) + "' AND c.sian_paese_provenienza='" + escapeSql(sian_paese_provenienza) + "' AND sian_cod_zona_viticola='" + escapeSql(sian_cod_zona_viticola) + "' \n"//13
                + "AND c.sian_varieta='" + escapeSql(sian_varieta) + "' AND c.sian_perc_varieta='" + escapeSql(sian_perc_varieta) + "' AND sian_altre_varieta='" + escapeSql(sian_altre_varieta) + "' AND c.sian_cod_sottozona='" + escapeSql(sian_cod_sottozona) + "' \n"//17
                + "AND c.sian_cod_vigna='" + escapeSql(sian_cod_vigna) + "' AND c.sian_menzioni='" + escapeSql(sian_menzioni) + "' AND  c.sian_pratiche_eno='" + escapeSql(sian_pratiche_eno) + "' AND c.sian_massa_volumica='" + escapeSql(sian_massa_volumica) + "' \n"//21
                + "AND c.sian_annata_percentuale='" + escapeSql(sian_annata_percentuale) + "' AND c.sian_cod_partita_gg_inv='" + escapeSql(sian_cod_partita_gg_inv) + "'  ";

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("codice").toString();
            }
        }
        return ret;
    }

    public String getCodCommittenteFromInviiiEff(String id_trasmissione, String numero_progressivo, String data_oper) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);

        String sql = "SELECT IF(IFNULL(cod_committente,'')='','',CONCAT(cod_committente,' - ',b.rag_soc)) AS cod_committente \n"
                + "FROM(\n"
                + "SELECT c.cod_committente,c.azienda,c.sotto_az\n"
                + "FROM gen_t_invii AS a \n"
                + "LEFT JOIN gen_t_invii_opers AS b ON a.id_trasmissione=b.id_trasmissione\n"
                + "LEFT JOIN c_operazioni AS c ON b.id_oper=c.id\n"
                + "WHERE a.id_trasmissione='" + escapeSql(id_trasmissione) + "' "//1
                + " AND c.invio_sian_id='" + escapeSql(numero_progressivo) + "' AND c.data_oper='" + escapeSql(data_oper) + "' \n"//3
                + ") AS a LEFT JOIN gen_ana_clifor AS b ON a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.cod_committente=b.codice  ";

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("cod_committente").toString();
            }
        }
        return ret;
    }

    public String getCodiceIdentificativo7a(String codice, String azienda, String sotto_az) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);

        String sql = " SELECT IFNULL(codice_identificativo7a,'') AS codice_identificativo7a "
                + " FROM v01.gen_ana_clifor  \n"
                + " WHERE azienda='" + escapeSql(azienda) + "' AND sotto_az='" + escapeSql(sotto_az) + "' AND codice='" + escapeSql(codice) + "'  ";

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("codice_identificativo7a").toString();
            }
        }
        return ret;
    }

    public String getTipoGarantiDefault(String azienda, String sotto_az, String cod_accisa) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);

        String sql = "SELECT a.id,a.azienda,a.sotto_az,a.cod_accisa,a.mx_nmag AS magazzino,a.descrizione,piva_u_autorizzato,codice_ufficio,codice_contogaranzia,postazione_abilitata,numero_registro,anno_registro,codice_u_autorizzato,password,path_certfirma,IFNULL(tipo_reg,'') AS tipo_reg,utente_on,password_on,causale_mov,tipo_destinazione,responsabile_trasp,unita_trasp,durata_trasp,codice_modalitatrap,garac_tipologiagara,IFNULL(codice_tipgaranti,0) AS codice_tipgaranti FROM gen_t_belbezo_mxmag AS a WHERE azienda='" + escapeSql(azienda) + "' AND sotto_az='" + escapeSql(sotto_az) + "' AND cod_accisa='" + escapeSql(cod_accisa) + "'";

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("codice_tipgaranti").toString();
            }
        }
        return ret;
    }

    public String getPesoLordoBelbezo(String azienda, String sotto_az, String cod_accisa, String codice) throws JSONException {
        String ret = "0";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);

        String sql = "SELECT peso_lordo FROM gen_ana_belbezo_articoli AS a WHERE azienda='" + escapeSql(azienda) + "' AND sotto_az='" + escapeSql(sotto_az) + "' AND cod_accisa='" + escapeSql(cod_accisa) + "' AND codice='" + escapeSql(codice) + "' ";

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("peso_lordo").toString();
            }
        }
        return ret;
    }

    public String getPesoNettoBelbezo(String azienda, String sotto_az, String cod_accisa, String codice) throws JSONException {
        String ret = "0";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);

        String sql = "SELECT peso_netto FROM gen_ana_belbezo_articoli AS a WHERE azienda='" + escapeSql(azienda) + "' AND sotto_az='" + escapeSql(sotto_az) + "' AND cod_accisa='" + escapeSql(cod_accisa) + "' AND codice='" + escapeSql(codice) + "' ";

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("peso_netto").toString();
            }
        }
        return ret;
    }

    public boolean controlloCodiceCommittenteExist(String azienda, String sotto_az, String icqrf, String codice) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);

        String sql = "SELECT IFNULL(COUNT(id),0) AS countr FROM gen_tipo_vino_ana WHERE codice='" + escapeSql(codice) + "'  ";

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                int countr = rec.getInt("countr");
                if (countr > 1) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

      public boolean controlloCodiceCommittenteExistMagazzino(String azienda,String sotto_az,String icqrf,String cod_committente,String codice) throws JSONException{
      boolean ret = false;             
      List<String> tipoSQL = new ArrayList<String>();                       
      List<String> strSQL = new ArrayList<String>();  
      List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();    
      List<Boolean> lastID = new ArrayList<Boolean>();     
      String data_select = "";  
      
             //controlla se il codice esiste                    
                lastID.add(false);
                String str = "SELECT IFNULL(COUNT(id),0) AS countr FROM gen_tipo_vino_ana WHERE codice='"+codice+"' AND azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND icqrf='"+icqrf+"' AND cod_committente='"+cod_committente+"' ";                
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);                    
                                            
                String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray); 
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                
                if(data_select.contains("#ERR:")){
                }else{
                   JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                   for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);      
                        int countr = rec.getInt("countr");
                        if(countr>0){
                            ret = true;                            
                        }                             
                   }
                }
                return ret; 
      }

     public List<String> getMagazziniFromIcqrf(String azienda,String sotto_az,String icqrf,String cod_committente) throws JSONException {
        List<String> ret = new ArrayList<String>();
        List<String> tipoSQL = new ArrayList<String>();                       
        List<String> strSQL = new ArrayList<String>();  
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();    
        List<Boolean> lastID = new ArrayList<Boolean>();     
        String data_select = "";       
        
             //legge i codici committente dei magazzini dell'icqrf                    
                lastID.add(false);
                String str = "SELECT cod_committente FROM gen_t_icqrf_mxmag WHERE  azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND icqrf='"+icqrf+"'";                
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);                    
                                            
                String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray); 
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                
                if(data_select.contains("#ERR:")){
                }else{
                   JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                   for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);      
                        String c = rec.get("cod_committente").toString();
                        ret.add(c);
                   }
                }return ret;             
                
    }

     public boolean aggiornaProdottoSuTuttoDB(String azienda,String sotto_az,String icqrf,String codice,String descrizione,String sian_cat_prodotto,String sian_cod_stato_fisico,String sian_annata,String sian_classificazione,String sian_atto_certificato,
            String sian_codice_dop_igp,String sian_colore,String sian_biologico,String sian_cod_ebac,String sian_origine_uve,String sian_paese,String sian_paese_provenienza,String sian_cod_zona_viticola,String sian_varieta,String sian_perc_varieta,String sian_altre_varieta,
            String sian_cod_sottozona,String sian_cod_vigna,String sian_menzioni,String sian_pratiche_eno,String sian_massa_volumica,String sian_annata_percentuale,String sian_volume_nominale,String sian_cod_partita_gg_inv,String altre_raspi, String altre_vinacce,
            String altre_cali_uva, String altre_cali_mosto, String sian_metodo_pratica_eno,ObservableList<ColumnTableSearchComponenteMexal> lista_table_search_art_mexal) throws JSONException{
            boolean ret = false;             
            List<String> tipoSQL = new ArrayList<String>();                       
            List<String> strSQL = new ArrayList<String>();  
            List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();    
            List<Boolean> lastID = new ArrayList<Boolean>();     
            String data_select = "";       
        
             //legge i record del codice per tutti i committenti                    
                lastID.add(false);
                String str = "SELECT  cod_committente,IFNULL(a.altre_raspi,0) AS altre_raspi,IFNULL(a.altre_vinacce,0) AS altre_vinacce,a.id,a.sian_perc_varieta,a.codice,a.descrizione,a.sian_cat_prodotto,a.sian_cod_stato_fisico,a.sian_annata,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_colore,a.sian_biologico,a.sian_cod_ebac,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_altre_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni,a.sian_cod_tenore_zuccherino,a.sian_pratiche_eno,a.sian_metodo_pratica_eno,a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_volume_nominale,a.sian_cod_partita_gg_inv FROM gen_tipo_vino_ana AS a WHERE codice='"+codice+"' AND cod_committente<>'' ";                
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);                    
                                            
                String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray); 
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                
                if(data_select.contains("#ERR:")){
                }else{
                  //ottengo l'array record di committenti                    
                   JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                   List<String> tipoSQLs = new ArrayList<String>();                       
                    List<String> strSQLs = new ArrayList<String>();  
                    List<Integer> lenghtBidimensionalArrays = new ArrayList<Integer>();    
                    List<Boolean> lastIDs = new ArrayList<Boolean>();     
                    int iterator = 0; 
                    String[][] tipo_ins = null;
                    String[][] valore = null; 
                     HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();    
                     HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();
                String res[] = new String[1];
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);      
                        String id = rec.get("id").toString();
                        String cod_committente = rec.get("cod_committente").toString();
                        FXMLDocumentController.sqlUtil.update_gen_tipo_vino_ana(id,azienda,sotto_az,icqrf,cod_committente,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_annata,sian_classificazione,sian_atto_certificato,
                                                 sian_codice_dop_igp,sian_colore,sian_biologico,sian_cod_ebac,sian_origine_uve,sian_paese,sian_paese_provenienza,sian_cod_zona_viticola,sian_varieta,sian_perc_varieta,sian_altre_varieta,
                                                sian_cod_sottozona,sian_cod_vigna,sian_menzioni,sian_pratiche_eno,sian_massa_volumica,sian_annata_percentuale,sian_volume_nominale,sian_cod_partita_gg_inv,altre_raspi,altre_vinacce,
                                                altre_cali_uva,altre_cali_mosto,sian_metodo_pratica_eno);
                                 strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                 tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                 lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                                 lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                                 ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                                 alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                                 iterator++;    
                                 
                            //reinserisce i codici articoli del committente
                             FXMLDocumentController.sqlUtil.delete_gen_tipo_vino_ana_mxFromidTesta(id);
                             strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                             tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                             lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                             lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                             ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                             alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                             iterator++;
      
                            for(int ui = 0;ui<lista_table_search_art_mexal.size();ui++) {                     
                                    String codicex = lista_table_search_art_mexal.get(ui).getColumn_codice();
                                    String descrx = lista_table_search_art_mexal.get(ui).getColumn_descrizione();
                                    String ivax = lista_table_search_art_mexal.get(ui).getColumn_iva();
                                    String umx = lista_table_search_art_mexal.get(ui).getColumn_um();
                                    String codaltx = lista_table_search_art_mexal.get(ui).getColumn_codalt();                     
                                    FXMLDocumentController.sqlUtil.insert_gen_tipo_vino_ana_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,id,codicex,descrx,ivax,umx,codaltx,FXMLDocumentController.GLOBAL_ICQRF,cod_committente);    
                                    strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                    tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                    lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                                    lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                                    iterator++;  
                                }//for   
                                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                                 iterator++;                    
                     
                            if(ipos.size()>0){
                                tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
                                valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
                                strJson = util.makeStringJsonDB("OFF",tipoSQLs,strSQLs,tipo_ins,valore,lastIDs,lenghtBidimensionalArrays); 
                                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                                if(data_select.contains("#ERR:")){
                                }else{
                                   ipos.clear();
                                    alores.clear();
                                    strSQLs.clear();
                                    tipoSQLs.clear();
                                    lastIDs.clear();
                                    lenghtBidimensionalArrays.clear();  
                                    iterator = 0;                    
                                }
                            }                                                                           
                    }
                                  
                    //-------scrivo il log -----------------------------------                   
                    FXMLDocumentController.sqlUtil.insert_logger(azienda,sotto_az, "INSERIMENTO ARTICOLO SU TUTTI COMMITTENTI DA MODIFICA PRODOTTO", 
                                   LocalDate.now().toString(), LocalTime.now().toString(),FXMLDocumentController.GLOBAL_UTENTE.toUpperCase(),"FUNZ_MODCREA_ART_SU_COMM"); 
                                   strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                  tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                  lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                                  lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                                  ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                                  alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                                 iterator++;              
                    //fine logger---------------------------------- 
                    if(ipos.size()>0){
                                    tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
                                    valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
                                    strJson = util.makeStringJsonDB("OFF",tipoSQLs,strSQLs,tipo_ins,valore,lastIDs,lenghtBidimensionalArrays); 
                                    data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                                    if(data_select.contains("#ERR:")){                                       
                                    }else{
                                    }
                     }      
                }      
               return ret; 
      }

     public boolean inserisciProdottoSuTuttoDB(String azienda,String sotto_az,String icqrf,String cod_committente,String codice,String descrizione,String sian_cat_prodotto,String sian_cod_stato_fisico,String sian_annata,String sian_classificazione,String sian_atto_certificato,
            String sian_codice_dop_igp,String sian_colore,String sian_biologico,String sian_cod_ebac,String sian_origine_uve,String sian_paese,String sian_paese_provenienza,String sian_cod_zona_viticola,String sian_varieta,String sian_perc_varieta,String sian_altre_varieta,
            String sian_cod_sottozona,String sian_cod_vigna,String sian_menzioni,String sian_pratiche_eno,String sian_massa_volumica,String sian_annata_percentuale,String sian_volume_nominale,String sian_cod_partita_gg_inv,String altre_raspi, String altre_vinacce,
            String altre_cali_uva, String altre_cali_mosto, String sian_metodo_pratica_eno,ObservableList<ColumnTableSearchComponenteMexal> lista_table_search_art_mexal) throws JSONException{
            boolean ret = false;             
            List<String> tipoSQLs = new ArrayList<String>();                       
            List<String> strSQLs = new ArrayList<String>();  
            List<Integer> lenghtBidimensionalArrays = new ArrayList<Integer>();    
            List<Boolean> lastIDs = new ArrayList<Boolean>();     
            String data_select = "";
            int iterator = 0; 
            String[][] tipo_ins = null;
            String[][] valore = null; 
             HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();    
             HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();
            String res[] = new String[1]; 
            res[0] = "";
      
            getCodiciCommittente(FXMLDocumentController.GLOBAL_ICQRF);
            FXMLDocumentController.sqlUtil.insert_gen_tipo_vino_ana("",azienda,sotto_az,icqrf,cod_committente,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_annata,sian_classificazione,sian_atto_certificato,
                    sian_codice_dop_igp,sian_colore,sian_biologico,sian_cod_ebac,sian_origine_uve,sian_paese,sian_paese_provenienza,sian_cod_zona_viticola,sian_varieta,sian_perc_varieta,sian_altre_varieta,
                    sian_cod_sottozona,sian_cod_vigna,sian_menzioni,sian_pratiche_eno,sian_massa_volumica,sian_annata_percentuale,sian_volume_nominale,sian_cod_partita_gg_inv,altre_raspi,altre_vinacce,altre_cali_uva,altre_cali_mosto,sian_metodo_pratica_eno,altre_raspi, altre_vinacce);
                
                    strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                    lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;             
                      
            // the id of the inserted record is kept in @id_oper for the article rows
            lastIDs.add(false);
            tipoSQLs.add("insert");
            strSQLs.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArrays.add(0);                     
            ipos.put(iterator, res);
            alores.put(iterator, res);
            iterator++;
            
            for(int ui = 0;ui<lista_table_search_art_mexal.size();ui++) {                     
                    String codicex = lista_table_search_art_mexal.get(ui).getColumn_codice();
                    String descrx = lista_table_search_art_mexal.get(ui).getColumn_descrizione();
                    String ivax = lista_table_search_art_mexal.get(ui).getColumn_iva();
                    String umx = lista_table_search_art_mexal.get(ui).getColumn_um();
                    String codaltx = lista_table_search_art_mexal.get(ui).getColumn_codalt();                                      
                    FXMLDocumentController.sqlUtil.insert_gen_tipo_vino_ana_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper",codicex,descrx,ivax,umx,codaltx,FXMLDocumentController.GLOBAL_ICQRF,cod_committente);    
                    strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                    lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;  
                }//for
              //-------scrivo il log -----------------------------------    
                FXMLDocumentController.sqlUtil.insert_logger(azienda,sotto_az, "INSERIMENTO ARTICOLO SU TUTTI COMMITTENTI DA CREA PRODOTTO "+codice+" COMM."+cod_committente, 
                               LocalDate.now().toString(), LocalTime.now().toString(),FXMLDocumentController.GLOBAL_UTENTE.toUpperCase(),"FUNZ_CREA_ART_SU_COMM"); 
                               strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                              tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                              lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                              lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                              ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                              alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                             iterator++;          
                //fine logger---------------------------------- 
                
                if(ipos.size()>0){
                    tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
                    valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
                    String strJson = util.makeStringJsonDB("ON",tipoSQLs,strSQLs,tipo_ins,valore,lastIDs,lenghtBidimensionalArrays); 
                    data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);

                    if(data_select.contains("#ERR:")){                         
                    }else{
                        ret = true;                         
                    }
                }
            return ret;
    }

    private static String sqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public boolean getIfChiusuraNeverWBS(String azienda, String sotto_az, String icqrf) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str = "";

        lastID.add(false);

        str = "SELECT IFNULL(COUNT(id),0) AS id FROM gen_t_chiusurewbs "
                + "WHERE azienda='" + sqlText(azienda) + "' AND sotto_az='" + sqlText(sotto_az)
                + "' AND icqrf='" + sqlText(icqrf) + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String id = rec.get("id").toString();
                if (Double.parseDouble(id) == 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public boolean getIfChiusuraPrima(String azienda, String sotto_az, String icqrf) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str = "";

        lastID.add(false);

        str = "SELECT IFNULL(COUNT(id),0) AS id FROM gen_t_chiusuragiacenze "
                + "WHERE azienda='" + sqlText(azienda) + "' AND sotto_az='" + sqlText(sotto_az)
                + "' AND icqrf='" + sqlText(icqrf) + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String id = rec.get("id").toString();
                if (Double.parseDouble(id) > 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public boolean getIfChiusuraExist(String azienda, String sotto_az, String icqrf, String dadata, String adata) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str = "";

        lastID.add(false);

        str = "SELECT IFNULL(COUNT(id),0) AS id FROM gen_t_chiusuragiacenze "
                + "WHERE azienda='" + sqlText(azienda) + "' AND sotto_az='" + sqlText(sotto_az) + "' AND icqrf='" + sqlText(icqrf) + "' AND adata='" + sqlText(adata) + "' AND dadata='" + sqlText(dadata) + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String id = rec.get("id").toString();
                if (Double.parseDouble(id) > 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public boolean getIfChiusuraExistWBS(String azienda, String sotto_az, String icqrf, String dadata, String adata) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str = "";

        lastID.add(false);

        str = "SELECT IFNULL(COUNT(id),0) AS id FROM gen_t_chiusurewbs "
                + "WHERE azienda='" + sqlText(azienda) + "' AND sotto_az='" + sqlText(sotto_az)
                + "' AND icqrf='" + sqlText(icqrf) + "' AND adata='" + sqlText(adata) + "' AND dadata='" + sqlText(dadata) + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String id = rec.get("id").toString();
                if (Double.parseDouble(id) > 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public boolean getIfChiusuraExistSIAN(String azienda, String sotto_az, String icqrf, String dadata, String adata) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str = "";

        lastID.add(false);

        str = "SELECT IFNULL(codice,'') AS codice FROM gen_t_chiusuragiacenze "
                + "WHERE azienda='" + sqlText(azienda) + "' AND sotto_az='" + sqlText(sotto_az) + "' AND icqrf='" + sqlText(icqrf) + "' AND adata='" + sqlText(adata) + "' AND dadata='" + sqlText(dadata) + "' AND id=(SELECT IFNULL(MAX(id),0) "
                + "FROM gen_t_chiusuragiacenze "
                + "WHERE azienda='" + sqlText(azienda) + "' AND sotto_az='" + sqlText(sotto_az) + "' AND icqrf='" + sqlText(icqrf) + "' AND adata='" + sqlText(adata) + "' AND dadata='" + sqlText(dadata) + "' ) ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.get("codice").toString();
                if (codice.equals("H68") || codice.equals("H65")) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public int getCountChiusureGiacenzaWBS(String azienda, String sotto_az, String icqrf) throws JSONException {
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str = "";

        lastID.add(false);

        str = "SELECT IFNULL(COUNT(id),0) AS id FROM gen_t_chiusurewbs "
                + "WHERE azienda='" + sqlText(azienda) + "' AND sotto_az='" + sqlText(sotto_az)
                + "' AND icqrf='" + sqlText(icqrf) + "'  ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.getInt("id");
            }
        }
        return ret;
    }

    public List<Integer> ritornaFascetteSerie(String codice_prodotto, String num_protocollo, String ente_cert,String data_ido) throws JSONException {
        List<Integer> numbers = new ArrayList<>();
        int number = 4;
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = null;
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        lastID.add(false);
        tipoSQL.add("select");
        String strSQLs="  SELECT serie,numero,counter\n"
                + " FROM(\n"
                + " SELECT serie,numero,COUNT(numero) AS counter\n"
                + " FROM(\n"
                + " SELECT a.codice,a.numero \n"
                + " FROM movimenti_fascette_numeri_c AS a\n"
                + " WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_prodotto='"+sqlText(codice_prodotto)+"' AND num_protocollo='"+sqlText(num_protocollo)+"' AND ente_cert='"+sqlText(ente_cert)+"' AND data_ido='"+sqlText(data_ido)+"'  GROUP BY  serie,numero,\n"
                + " UNION ALL\n"
                + " SELECT  serie,numero,\n"
                + " FROM movimenti_fascette_numeri_s AS a \n"
                + " WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_prodotto='"+sqlText(codice_prodotto)+"' AND num_protocollo='"+sqlText(num_protocollo)+"' AND ente_cert='"+sqlText(ente_cert)+"' AND data_ido='"+sqlText(data_ido)+"'  GROUP BY  serie,numero,\n"
                + ") AS a\n"
                + "GROUP BY  serie,numero,"
                + ") AS a ";
        strSQL.add(strSQLs);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray array = jsonUtil.strJsonToJSONArray(data_select);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String seri = obj.get("serie").toString();
                    String numero = obj.get("numero").toString();
                    String counter = obj.get("counter").toString();
                }
            }
        }else{
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
        return numbers;
    }

    public boolean controllaFascettaSeEsiste(String serie, int number) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = null;
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        lastID.add(false);
        tipoSQL.add("select");
        String strSQLs="SELECT * \n" +
      "FROM v01.fascette\n" +
      "WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND serie='"+sqlText(serie)+"'  ";
        strSQL.add(strSQLs);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray array = jsonUtil.strJsonToJSONArray(data_select);
            // numbers loaded ("C") minus numbers unloaded
            List<Integer> numbers = new ArrayList<>();
            List<Integer> numbers_scarico = new ArrayList<>();
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String tipo = obj.get("tipo").toString();
                    if( tipo.equals("C") ){
                        int da_numero = obj.getInt("da_numero");  
                        int a_numero = obj.getInt("a_numero");
                        for(int j=da_numero; j<=a_numero; j++){
                            numbers.add(j);
                        }
                    }else{
                        int da_numero = obj.getInt("da_numero");  
                        int a_numero = obj.getInt("a_numero");
                        for(int j=da_numero; j<=a_numero; j++){
                            numbers_scarico.add(j);
                        }
                    }
                }
            }
            for(int i=0; i<numbers_scarico.size(); i++){
                numbers.remove(numbers_scarico.get(i));
            }
            if(numbers.contains(number)){
                return true;
            }else{
                return false;
            }
        }else{
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return false;
        }    
    }

    public boolean checkIFExistsIE815(String arc) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str = "";

        lastID.add(false);

        str = "SELECT IFNULL(id,0) AS id FROM a_testata_ie815 "
                + "WHERE arc='" + sqlText(arc) + "'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String id = rec.get("id").toString();
                if (Double.parseDouble(id) > 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public boolean checkIFExistsIE818(String arc) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str = "";

        lastID.add(false);

        str = "SELECT IFNULL(id,0) AS id FROM a_testata_ie818 "
                + "WHERE arc='" + sqlText(arc) + "'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String id = rec.get("id").toString();
                if (Double.parseDouble(id) > 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public String getDescrizioneTa03(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str = "";

        lastID.add(false);

        str = "SELECT descrizione FROM belbezo_t_a03 WHERE codice='"+sqlText(codice)+"'"
                + "ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                
                ret = rec.getString("descrizione");
                
            }
        }
        return ret;
    }

    public String getIdFromEnteCert(String codice,String azienda) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str = "";

        lastID.add(false);

        str = "SELECT IFNULL(id,0) AS id FROM ente_certificatore WHERE descrizione='"+sqlText(codice)+"' AND azienda='"+sqlText(azienda)+"'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                
                ret = String.valueOf(rec.get("id"));
                
            }
        }
        return ret;
    }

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

    public String getDescrizioneT016(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        String str = "SELECT codice,descrizione FROM belbezo_t_016 where codice='" + String.valueOf(codice).replace("'", "''") + "'";
        tipoSQL.add("selectRS");
        strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    }

    public String getDescrizioneT017(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        String str = "SELECT codice,descrizione FROM belbezo_t_017 where codice='" + String.valueOf(codice).replace("'", "''") + "'";
        tipoSQL.add("selectRS");
        strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    }

    public String getDescrizioneT005(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        String str = "SELECT codice,descrizione FROM belbezo_t_005 where codice='" + String.valueOf(codice).replace("'", "''") + "'";
        tipoSQL.add("selectRS");
        strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    }

    public String getDescrizioneTa05(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        String str = "SELECT codice,descrizione FROM belbezo_t_a05 where codice='" + String.valueOf(codice).replace("'", "''") + "'";
        tipoSQL.add("selectRS");
        strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    }

    public String getDescrizioneT015(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        String str = "SELECT codice,descrizione FROM belbezo_t_015 where codice='" + String.valueOf(codice).replace("'", "''") + "'";
        tipoSQL.add("selectRS");
        strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    }

    public String getDescrizioneT014(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        String str = "SELECT codice,descrizione FROM belbezo_t_014 where codice='" + String.valueOf(codice).replace("'", "''") + "'";
        tipoSQL.add("selectRS");
        strSQL.add(str);
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    }

 public String getDescrizioneCategoriaVino(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        strSQL.add("SELECT descrizione FROM belbezo_t_018 WHERE codice='" + String.valueOf(codice).replace("'", "''") + "'");
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    } 

  public String getDescrizionePaeseTerzo(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        strSQL.add("SELECT descrizione FROM belbezo_t_005 WHERE codice='" + String.valueOf(codice).replace("'", "''") + "'");
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    } 

  public String getDescrizioneT001(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        strSQL.add("SELECT descrizione FROM belbezo_t_001 WHERE codice='" + String.valueOf(codice).replace("'", "''") + "'");
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    } 

 public String getDescrizionePraticheEnologiche(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        strSQL.add("SELECT DESCRIZIONE As descrizione FROM sian_t_pratiche_enologiche WHERE CODICE='" + String.valueOf(codice).replace("'", "''") + "'");
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    } 

 public String getDescrizionePaeseProv(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        strSQL.add("SELECT DESCRIZIONE AS descrizione FROM sian_t_provenienza WHERE CODICE='" + String.valueOf(codice).replace("'", "''") + "'");
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    } 

public String getDescrizioneVarieta(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        strSQL.add("SELECT DESCRIZIONE AS descrizione FROM sian_t_varieta WHERE CODICE='" + String.valueOf(codice).replace("'", "''") + "'");
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    } 

public String getDescrizioneT023(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        strSQL.add("SELECT descrizione FROM belbezo_t_023 WHERE codice='" + String.valueOf(codice).replace("'", "''") + "'");
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    }

// recupera la descrizione di una zona di coltivazione a partire dal codice
public String getDescrizioneZonaColtivazione(String codice) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        //Variabili per i risultati della richiesta
        String data_select = "";
        lastID.add(Boolean.FALSE);
        strSQL.add("SELECT descrizione FROM belbezo_t_019 WHERE codice='" + String.valueOf(codice).replace("'", "''") + "'");
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                try {
                     JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.get("descrizione").toString().trim();
                    ret = descrizione;
                } catch (JSONException ex) {
                   return null;
                }
        } else {
            return null;
        }
        return ret;
    }

    public String getDescrizioneTipoStoccaggio(String codice) throws JSONException{
        
        String ret="";
        List<String> tipoSQL = new ArrayList<>();
	List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();		
        String data_select="";
               
        lastID.add(false);//non necessito del last_id
        
        strSQL.add("SELECT descrizione FROM belbezo_t_a16 WHERE codice='"+escapeSql(codice)+"'");
        tipoSQL.add("selectRS"); //select by result set
        lenghtBidimensionalArray.add(0);
        
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
               
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        //data_select è un json
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        String descrizione=rec.get("descrizione").toString().trim();
                        ret=descrizione;
                }catch(JSONException ex){
                        return null;
                }
            }
        }else{
            return null;
        }
        
        
        return ret;
    }

    public List<CodiceDescrizioneComboBox> fillCodiceInstMexal() throws JSONException {
        
        List<CodiceDescrizioneComboBox> ret = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select="";
               
        lastID.add(false);//non necessito del last_id
        
        strSQL.add("USE mxdbr;SELECT IFNULL(a.id_installazione,0) AS id_installazione,IF(IFNULL(a.ragsoc,'')='',a.nome,a.ragsoc) AS rag_soc,IFNULL(a.indirizzo,'') AS indirizzo FROM azie_ana AS a GROUP BY a.id_installazione ");               
        tipoSQL.add("selectRS"); //select by result set
        lenghtBidimensionalArray.add(0);
        
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
               
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        //data_select è un json
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        String id_installazione=rec.get("id_installazione").toString();
                        String rag_soc=rec.getString("rag_soc");
                        String indirizzo=rec.getString("indirizzo");
                        ret.add(new CodiceDescrizioneComboBox(id_installazione,id_installazione+" - "+rag_soc));
                }catch(JSONException ex){
                        return null;
                }
            }
        }else{
            return null;
        }
        
        
        return ret;
    }

    public Integer getMaxProgressivoData(String icqrf, String data) throws JSONException{
        Integer ret=0;
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();		

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();		

        lastID.add(false);//non necessito del last_id

        strSQL.add("SELECT IFNULL(max(id),0) AS id FROM sian_send_counter WHERE icqrf='"+escapeSql(icqrf)+"' AND data='"+escapeSql(data)+"' ");		
        tipoSQL.add("select");			
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        if(!data_select.contains("#ERR:")){

            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0; i < arrayJson.length(); i++) {
                JSONObject obj =arrayJson.getJSONObject(i);
                ret=obj.getInt("id");
                
            }
        }
        
        return ret;
    }

    public String getSiglaFromOperazione(String id) throws JSONException{
        String ret="";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();		

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();		

        lastID.add(false);//non necessito del last_id

        strSQL.add("SELECT mx_doc_sigla FROM c_operazioni WHERE id='"+escapeSql(id)+"'");		
        tipoSQL.add("select");			
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        if(!data_select.contains("#ERR:")){

            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0; i < arrayJson.length(); i++) {
                JSONObject obj =arrayJson.getJSONObject(i);
                ret=obj.getString("mx_doc_sigla");
                
            }
        }
        return ret;
    }

    public String getIdentificativoComunicazione(String anno, String operazione, String numeratore) throws JSONException{
        String ret="0";
               
        List<String> tipoSQL = new ArrayList<>();
	List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
               
        String data_select="";
        lastID.add(false);//non necessito del last_id
        
        String sql="SELECT IFNULL(numeratore,0) AS numeratore FROM t_numeratori_comunicazioni WHERE anno='"+escapeSql(anno)+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND operazione='"+escapeSql(operazione)+"' ";
       
        strSQL.add(sql);		
        tipoSQL.add("select");			
        lenghtBidimensionalArray.add(0);
        
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
               
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        //data_select è un json
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            
            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        
                        ret=rec.get("numeratore").toString();

                }catch(Exception ex){
                    util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        }else{
            util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
        
        return ret;
    }

    public boolean getIfIdentificativoComunicazioneExist(String anno, String operazione, String numeratore) throws JSONException{
        boolean ret=false;
               
        List<String> tipoSQL = new ArrayList<>();
	List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
               
        String data_select="";
        lastID.add(false);//non necessito del last_id
        
        String sql="SELECT IFNULL(numeratore,0) AS numeratore FROM t_numeratori_comunicazioni WHERE anno='"+escapeSql(anno)+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND operazione='"+escapeSql(operazione)+"' AND numeratore='"+escapeSql(numeratore)+"' ";
       
        strSQL.add(sql);		
        tipoSQL.add("select");			
        lenghtBidimensionalArray.add(0);
        
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
               
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        //data_select è un json
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            
            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        
                        ret=true;//se mi torna una riga significa che il numeratore esiste

                }catch(Exception ex){
                    util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        }else{
            util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
        
        return ret;
    }

    // true when a communication of this register already has codice as its identificativo
    public boolean getIfCodiceComunicazioneExist(String operazione, String codice) throws JSONException{
        String[][] tipo_ins = {{"string", "string", "string", "string", "string"}};
        String[][] valore = {{operazione, codice, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF}};
        String strJson = util.makeStringJsonDB("OFF", new ArrayList<>(List.of("select")), new ArrayList<>(List.of("SELECT id FROM t_testata_comunicazioni WHERE operazione=? AND codice=? AND azienda=? AND sotto_az=? AND icqrf=?")),
                tipo_ins, valore, new ArrayList<>(List.of(false)), new ArrayList<>(List.of(5)));
        return sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson).startsWith("[{");
    }

    //verifica se lo stato della comunicazione è vuoto
    public boolean getOperazioneComunicazioniStatoVuoto(String azienda,String sotto_az, String icqrf, String id_oper) throws JSONException{
        boolean ret=false;       
        List<String> tipoSQL = new ArrayList<>();
	List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();                    
        String data_select="";
        lastID.add(false);//non necessito del last_id
        String sql="SELECT IFNULL(stato,'') AS stato FROM t_testata_comunicazioni WHERE azienda='"+escapeSql(azienda)+"' AND sotto_az='"+escapeSql(sotto_az)+"' AND icqrf='"+escapeSql(icqrf)+"' AND id='"+escapeSql(id_oper)+"'";       
        strSQL.add(sql);		
        tipoSQL.add("select");			
        lenghtBidimensionalArray.add(0);
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
                      
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        //data_select è un json
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        String stato=rec.get("stato").toString().trim();
                        if(stato.equals("")){
                            ret=true;
                        }                        
                }catch(Exception e){
                    
                }         
            }
        }  
        return ret;
    }

    public ObservableList<ColumnTableComunicazioni> refreshListaOperazioniComunicazione(String oper,int WBS_SHOW_LISTE_OPERAZIONI)throws JSONException{ 
        
        ObservableList<ColumnTableComunicazioni> lista_operazioni = FXCollections.observableArrayList();            
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select="";
               
        lastID.add(false);//non necessito del last_id
        LocalDate data_back=util.getDateBeforeDate(WBS_SHOW_LISTE_OPERAZIONI);
        LocalDate todey=LocalDate.now();
        
        String sql="SELECT id,codice,data_oper,operazione FROM t_testata_comunicazioni AS a WHERE operazione='"+escapeSql(oper)+"' "
                + "AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "                   
                + "AND a.data_oper>='" +data_back.toString()+"' ORDER BY a.data_oper DESC,a.id DESC";
        strSQL.add(sql);		
        tipoSQL.add("select");			
        lenghtBidimensionalArray.add(0);
        
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
       
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        if(!data_select.contains("#ERR:")){
            lista_operazioni.clear();
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            
            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        String currentDate=util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                        lista_operazioni.add(new ColumnTableComunicazioni(rec.getInt("id"),rec.getString("codice"),rec.getString("operazione"),currentDate));                                                
                        
                }catch(JSONException | ParseException ex){
                        util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        }else{                                 
            util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
        
            
        return lista_operazioni;
        
    }

    public Ricerca(){        
        try {
            util = new Utility();
        } catch (IOException ex) {
            Logger.getLogger(Ricerca.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }

    public String getSianVolumeNominaleProdotto(String codice) throws JSONException{
        String ret="0.0";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();		

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();		

        lastID.add(false);//non necessito del last_id

        strSQL.add("SELECT a.sian_volume_nominale FROM gen_tipo_vino_ana AS a "
                + " LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana "
                + " WHERE a.codice='"+escapeSql(codice)+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");		
        tipoSQL.add("select");			
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        if(!data_select.contains("#ERR:")){

            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            
            for(int i=0; i < arrayJson.length(); i++) {
                JSONObject obj =arrayJson.getJSONObject(i);
                ret=obj.get("sian_volume_nominale").toString();
            }
        }
        return ret;
    }

    //recuperiamo il codice sian del cliente
    public String getCodiceSianAnagraficaCliente(String codice) throws JSONException{
        
        String ret="";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();		

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();		

        lastID.add(false);//non necessito del last_id

        strSQL.add("SELECT IFNULL(a.cod_sian,'') AS cod_sian FROM gen_ana_clifor AS a "                
                + " WHERE a.codice='"+escapeSql(codice)+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'");		
        tipoSQL.add("select");			
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        if(!data_select.contains("#ERR:")){

            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0; i < arrayJson.length(); i++) {
                JSONObject obj =arrayJson.getJSONObject(i);
                ret=obj.get("cod_sian").toString();
                
            }
        }
        return ret;
    }

      //stiamo verificando esattamente tutte le caratteristiche sennza certificazione
    public String getProdottoFromCaratteristicheSenzaCert(String sian_codstatofisico,String sian_attocert,String sian_classificazione, String sian_altrevarieta, String sian_biologico,String sian_codcategoria,String sian_codcolore,String sian_coddopigp,String sian_codebacchus,String sian_codpartita,String sian_codsottozona,String sian_codvigna,String codzonaviticola,String sian_massavol,String origine_uve,String sian_annata,String sian_percannata,String sian_varieta,String sian_percvarieta,String volume_nominale,String provenienza,String sian_menzioni,String sian_paeseprovenienza,String praticheenologiche)throws JSONException{
        
        String ret="";
        List<String> tipoSQL = new ArrayList<>();
	List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
               
        String data_select="";
        lastID.add(false);//non necessito del last_id
        
        String sql="SELECT codice FROM gen_tipo_vino_ana WHERE sian_cod_stato_fisico='"+escapeSql(sian_codstatofisico)+"' AND sian_codice_dop_igp='"+escapeSql(sian_coddopigp)+"' AND sian_altre_varieta='"+escapeSql(sian_altrevarieta)+"' AND sian_annata='"+escapeSql(sian_annata)+"' AND sian_annata_percentuale='"+escapeSql(sian_percannata)+"'  AND sian_atto_certificato='"+escapeSql(sian_attocert)+"' AND sian_biologico='"+escapeSql(sian_biologico)+"' AND sian_cat_prodotto='"+escapeSql(sian_codcategoria)+"' AND sian_classificazione='"+escapeSql(sian_classificazione)+"' AND sian_cod_ebac='"+escapeSql(sian_codebacchus)+"' AND sian_cod_partita_gg_inv='"+escapeSql(sian_codpartita)+"' AND sian_cod_sottozona='"+escapeSql(sian_codsottozona)+"'  AND sian_cod_vigna='"+escapeSql(sian_codvigna)+"' AND sian_cod_zona_viticola='"+escapeSql(codzonaviticola)+"' AND sian_colore='"+escapeSql(sian_codcolore)+"' AND sian_massa_volumica='"+escapeSql(sian_massavol)+"' AND sian_menzioni='"+escapeSql(sian_menzioni)+"' AND sian_origine_uve='"+escapeSql(origine_uve)+"' AND sian_paese='"+escapeSql(provenienza)+"' AND sian_paese_provenienza='"+escapeSql(sian_paeseprovenienza)+"' ANd sian_pratiche_eno='"+escapeSql(praticheenologiche)+"' AND sian_perc_varieta='"+escapeSql(sian_percvarieta)+"' AND sian_varieta='"+escapeSql(sian_varieta)+"' AND sian_volume_nominale='"+escapeSql(volume_nominale)+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND cod_committente='' ";               
       
        strSQL.add(sql);		
        tipoSQL.add("select");			
        lenghtBidimensionalArray.add(0);
        
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
               
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        //data_select è un json
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            
            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        
                        ret=rec.get("codice").toString();

                }catch(Exception ex){
                    util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        }else{
            util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
        
        return ret;
    } 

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
                    ret = rec.get("percpiu").toString().replace("null", "");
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

    /**
    * Funzione per recuperare il prezzo di un obbiettivo
    * @param  obbiettivo           obbiettivo
    */
    public String getPrezzoFromObb(String obbiettivo) throws JSONException
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT IFNULL(prezzo,0) AS prezzo FROM f_ana_obbiettivi WHERE obbiettivo='"+ obbiettivo +"'";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret = String.valueOf(rec.getDouble("prezzo"));   
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 
        
        return ret;                  
    }

    /**
    * Funzione per controllare se esiste un soggetto nel catalogo di un certo SIAN
    * @param  codiceSoggetto       codice del soggetto
    * @param  azienda              azienda
    * @param  sotto_az             sotto_azienda
    * @param  icqrf                icq
    */
    public Boolean checkIfSoggettoExistMIPAAF(String codiceSoggetto,String azienda, String sotto_az, String icqrf)
    {
        Boolean ret = false;
        
        try 
        {
                String response = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@"+azienda + "#@" + sotto_az + "#@" + icqrf);
                if (response.contains("#ERR:")==false)
                {
                        JSONObject res = new JSONObject(response);
                        String codice = res.getString("codice");
                        String messaggio = res.getString("messaggio");
                        if (codice.equals("")) 
                        {
                                JSONArray ar = res.getJSONArray("lista");                                
                                for (int i = 0; i<ar.length(); i++) 
                                {
                                        JSONObject item = ar.getJSONObject(i);
                                                                                                
                                        if(item.getString("codice").equals(codiceSoggetto))
                                            ret = true;
                                }
                        }
                }  
        }
        catch (Exception e) { }
        
        return ret;
    }

    /**
    * Funzione per controllare se esiste un trasportatore nel catalogo di un certo SIAN
    * @param  codiceSoggetto       codice del trasportatore
    * @param  azienda              azienda
    * @param  sotto_az             sotto_azienda
    * @param  icqrf                icq
    */
    public Boolean checkIfTrasportatoreExistMIPAAF(String codiceSoggetto,String azienda, String sotto_az, String icqrf)
    {
        Boolean ret = false;
        
        try 
        {
                String response = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@"+azienda + "#@" + sotto_az + "#@" + icqrf + "#@" + codiceSoggetto);
                if (response.contains("#ERR:")==false)
                {
                        JSONObject res = new JSONObject(response);
                        String codicemx = res.getString("codice");
                        String messaggio = res.getString("messaggio");
                        if (codicemx.equals(""))
                        {
                                JSONArray ar = res.getJSONArray("lista");
                                if(ar.length() > 0) ret = true;                                                               
                        }
                }                 
        }
        catch (Exception e) { }
        
        return ret;
    }

    /**
    * Funzione per recuperare il catalogo da un SIAN
    * @param  azienda              azienda
    * @param  sotto_az             sotto_azienda
    * @param  icqrf             icq
    */
    public String getCatalogoSoggettiMIPAAF(String azienda, String sotto_az, String icqrf)
    {
        String ret = "";
        try 
        {                  
            String response = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + azienda + "#@" + sotto_az + "#@" + icqrf);
            
            if(response.contains("#ERR:"))
                return ret;
            
            JSONObject res = new JSONObject(response);
            String codice = res.getString("codice");
            String messaggio = res.getString("messaggio");

            if(codice.equals("")) 
            {
                JSONArray ar = res.getJSONArray("lista");                                                     
                ret = ar.toString();
            }   
            else
                ret = "#ERR: " + codice + " - " + messaggio;
   
        } 
        catch (Exception e) 
        {
            ret = "#ERR:" + e.getMessage();   
        }            
        
        return ret;        
    }

    /**
    * Funzione per recuperare il catalogo trasportatori da SIAN
    * @param  azienda              azienda
    * @param  sotto_az             sotto_azienda
    * @param  icqrf             icq
    */
    public String getCatalogoTrasportatoriMIPAAF(String azienda, String sotto_az, String icqrf)
    {
        String ret = "";
        try 
        {         
            String response = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + azienda + "#@" + sotto_az + "#@" + icqrf + "#@");

            if(response.contains("#ERR:"))
                return ret;
            
            JSONObject res = new JSONObject(response);
            String codice = res.getString("codice");
            String messaggio  = res.getString("messaggio");

            if(codice.equals("")) 
            {
                JSONArray ar = res.getJSONArray("lista");
                ret = ar.toString();
            } 
            else
                ret = "#ERR: " + codice + " - " + messaggio;
            
        } 
        catch (Exception e) 
        {
            ret = "#ERR:" + e.getMessage();   
        }  
        
        return ret;        
    }

    /**
    * Funzione per recuperare dal db l'id del vaso WBS
    * @param  azienda              azienda
    * @param  sotto_az             sotto_azienda
    * @param  icqrf             icq              
    */
    public String getIDVasoWBS(String azienda, String sotto_az, String icqrf) throws JSONException
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT id FROM gen_vasi_vinari_ana "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND icqrf='"+icqrf+"' AND codice_vaso='@VASOWBS@'";
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        //caso di select restituisco id della tabella
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  rec.get("id").toString().replace("null", "");                       
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 
   
        return ret;            
    }

    /**
    * Funzione per recuperare se il conferente è in autofattura
     * @param  azienda              azienda
     * @param  sotto_az             sotto_azienda
     * @param  icqrf             icq
     * @param  conferente             conferente
     */
    public boolean isConfAutoFattura(String azienda, String sotto_az, String icqrf, String conferente) throws JSONException
    {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT autofattura FROM f_ana_fornitore "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND icqrf='"+icqrf+"' AND cod_forn='"+conferente+"'";
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  Boolean.parseBoolean(rec.get("autofattura").toString());                       
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 
   
        return ret;            
    }

    /**
    * Funzione per controllare se una certa operazione ha un invio SIAN registrato
     * @param  azienda              azienda
     * @param  sotto_az             sotto_azienda
     * @param  icqrf             icq
     * @param  id_oper             id operazione
     */
    public boolean getOperazioneConfSIAN(String azienda, String sotto_az, String icqrf, String id_oper) throws JSONException
    {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT IFNULL(invio_sian_id,0) AS invio_sian_id FROM c_operazioni "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND icqrf='"+icqrf+"' AND id_conferimento=" + id_oper;
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i); 
                        String sianId = rec.get("invio_sian_id").toString();
                        if(sianId.equals("0"))
                            ret = false;
                        else
                            ret = true;
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 
   
        return ret;            
    }

     /**
    * Funzione per recuperare l'aliquota per l'autofattura
    */
    public String getAliqAutofattura(String azienda, String sotto_az)throws JSONException 
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT valore FROM gen_ini "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND codice='WBS_ALIQ_IVA_AUTOFATTURA'";
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  rec.get("valore").toString();                       
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 

       return ret;                
    }

    /**
    * Funzione per recuperare il conto di controparta IVA
    */
    public String getContoIva(String azienda, String sotto_az)throws JSONException 
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT valore FROM gen_ini "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND codice='WBS_COD_CONTROPARTITA_IVA'";
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  rec.get("valore").toString();                       
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 

       return ret;                
    }

    /**
    * Funzione per controllare nelle GEN_INI se MEXAL_LIQUIDAZIONE è attivo (valore maggiore di 0)
    */
    public boolean getMexalLiquidazione(String azienda, String sotto_az)throws JSONException 
    {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT valore FROM gen_ini "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND codice='MEXAL_LIQUIDAZIONE'";
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        if(Integer.parseInt(rec.get("valore").toString()) > 0)
                            ret = true;                    
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 

       return ret;                
    }

    /**
    * Funzione per recuperare il codice cliente/fornitore partendo dalla partita iva
    */
     public String getCodiceClienteFornFromPIVA(String azienda, String sotto_az, String piva, String tipo)throws JSONException 
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT codice FROM gen_ana_clifor "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND p_iva='"+piva+"'";
     
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  rec.get("codice").toString();                 
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 
        
        return ret;                
    }

     /**
    * Funzione per recuperare il codice cliente/fornitore partendo dal codice fiscale
    */
     public String getCodiceClienteFornFromCFisc(String azienda, String sotto_az, String cod_fisc, String tipo)throws JSONException 
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT codice FROM gen_ana_clifor "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND cod_fisc='"+cod_fisc+"' AND tipo='"+tipo+"'";
     
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  rec.get("codice").toString();                 
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 
        
        return ret;                
    }

    /**
    * Funzione per recuperare il codice del conto di controparte per l'acconto
    */
    public String getContoAcconto(String azienda, String sotto_az)throws JSONException 
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT valore FROM gen_ini "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND codice='WBS_COD_CONTROPARTITA_ACCONTO'";
             
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  rec.get("valore").toString();                       
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 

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

    public String getContoSaldo(String azienda, String sotto_az) throws JSONException {
        String ret = "";
        
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        
        String data_select = "";
        
        lastID.add(false);

        String str = "SELECT valore FROM gen_ini WHERE azienda='" + sqlString(azienda) + "' AND sotto_az='" + sqlString(sotto_az) + "' AND codice='WBS_COD_CONTROPARTITA_SALDO'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = this.util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    ret =  rec.get("valore").toString();
                    
                } catch (Exception ex) {
                    this.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }

            }
        } else {
             this.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

        return ret;

    }

    public String getAliqFattura(String azienda, String sotto_az) throws JSONException {
        String ret = "";
        
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        
        String data_select = "";
        
        lastID.add(false);

        String str = "SELECT valore FROM gen_ini WHERE azienda='" + sqlString(azienda) + "' AND sotto_az='" + sqlString(sotto_az) + "' AND codice='WBS_ALIQ_IVA_FATTURA'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = this.util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    ret =  rec.get("valore").toString();
                    
                } catch (Exception ex) {
                    this.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }

            }
        } else {
             this.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

        return ret;

    }

    public String getPercMenoFromConf(int id) throws JSONException {
        String ret = "";
        
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        
        String data_select = "";
        
        lastID.add(false);

        String str = "SELECT percmeno FROM f_movimenti WHERE id=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = this.util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    ret = rec.get("percmeno").toString().replace("null", "");
                    
                } catch (Exception ex) {
                    this.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }

            }
        } else {
             this.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

        return ret;

    }

    public ObservableList<ColumnTableOperazioniCantina> refreshListaOperazioni(String oper, int WBS_SHOW_LISTE_OPERAZIONI) throws JSONException {
        ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String data_select = "";

        lastID.add(false);

        LocalDate data_back = this.util.getDateBeforeDate(WBS_SHOW_LISTE_OPERAZIONI);
        LocalDate data_current = LocalDate.now();

        String str = "SELECT k.sian_cod_oper AS cod_oper,IFNULL(a.invio_sian_id,0) AS invio_sian_id,a.id,a.data_oper,b.cod_tipo_vino,a.icqrf,a.azienda,a.sotto_az,IFNULL(b.qta,0) AS qta,IFNULL(b.litri,0) AS litri,b.volume,num_prot_ido FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON a.id=b.id_oper LEFT JOIN gen_t_oper_sian AS k ON k.tipo_oper=a.cod_oper "
                + "WHERE a.cod_oper='" + sqlString(oper) + "' AND (a.tipo_oper='' OR a.tipo_oper IS NULL) AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.data_oper>='" + data_back.toString() + "' ORDER BY a.data_oper DESC,a.id DESC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {
            lista_operazioni.clear();

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));

                    lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("invio_sian_id")));
                } catch (JSONException | ParseException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }

            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

        return lista_operazioni;

    }

    public Integer getMagazzino (String azienda, String sotto_az, String icqrf) throws JSONException {
        Integer mag = 0;

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String data_select = "";

        lastID.add(false);

        String str = "SELECT mx_nmag FROM gen_t_icqrf_mxmag WHERE azienda='" + sqlString(azienda) + "' AND sotto_az='" + sqlString(sotto_az) + "' AND icqrf='" + sqlString(icqrf) + "' GROUP BY azienda,sotto_az,icqrf,mx_nmag";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    mag =  rec.getInt("mx_nmag");
                    
                } catch (Exception ex) {
                    this.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }

            }
        } else {
            this.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

        return mag;
    }

    public boolean checkIfProdottoExist(String prodotto) throws JSONException {
        boolean ret = false;
                
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();

        lastID.add(false);

        String queryID = "SELECT id FROM gen_tipo_vino_ana WHERE codice='" + sqlString(prodotto) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'";
        strSQL.add(queryID);
        tipoSQL.add("select");

        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {

            if (data_select.equals("[]")) {
                ret = false;
            } else {
                ret = true;
            }

        } else {
            ret = false;
        }

        return ret;
    }

    public String getIdoneitaLotto(String cod_lotto) throws JSONException {
        String ret = null;
                
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();

        lastID.add(false);

        String queryID = "SELECT a.num_prot_ido,a.data_ido,a.ente_cert FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente WHERE b.cod_lotto='" + sqlString(cod_lotto) + "' GROUP BY b.cod_lotto";
        strSQL.add(queryID);
        tipoSQL.add("select");

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            ret = arrayJson.toString();

        } else {
            ret = data_select;
        }

        return ret;
    }

    public String getMassaFromProdotto(String prodotto) throws JSONException {
        String ret = null;

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();

        lastID.add(false);

        String queryID = "SELECT sian_massa_volumica FROM gen_tipo_vino_ana WHERE codice='" + sqlString(prodotto) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'";
        strSQL.add(queryID);
        tipoSQL.add("select");

        String strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            ret = arrayJson.toString();
        } else {
            ret = data_select;
        }

        return ret;
    }

    public Double getMassaFromProdottoReturn(String prodotto) throws JSONException {
        Double ret = 0.00;

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();

        lastID.add(false);

        String queryID = "SELECT sian_massa_volumica FROM gen_tipo_vino_ana WHERE codice='" + sqlString(prodotto) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'";
        strSQL.add(queryID);
        tipoSQL.add("select");

        String strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                ret = arrayJson.getJSONObject(i).getDouble("sian_massa_volumica");
            }
        }

        return ret;
    }

    public String getDescrizioneFromUmImballi(String codice) throws JSONException {
        String ret = "";

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();

        lastID.add(false);

        String queryID = "SELECT descrizione FROM mvv_um WHERE sigla='"+sqlString(codice)+"' ";
        strSQL.add(queryID);
        tipoSQL.add("select");

        String strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                ret = arrayJson.getJSONObject(i).get("descrizione").toString();
            }
            
        }

        return ret;
    }

    public String getIdEnteCertificatore(String ente) throws JSONException {
        String ret = "";

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();

        lastID.add(false);

        String queryID = "SELECT id FROM ente_certificatore WHERE descrizione='"+sqlString(ente)+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ";
        strSQL.add(queryID);
        tipoSQL.add("select");

        String strJson = this.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                ret = arrayJson.getJSONObject(i).get("id").toString().replace("null", "");
            }
            
        }

        return ret;
    }

    public String selectProdotto(String id) throws JSONException {
        String ret = null;

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();

        lastID.add(false);

        String queryID = "SELECT s.num_prot_ido AS num_prot,s.data_ido,s.ente_cert,SUM(s.litri) AS litri FROM gen_tipo_vino_ana AS a LEFT JOIN gen_tipo_vino_ana_mx AS b"
                + "ON a.id=b.id_tipo_vino_ana AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente "
                + "LEFT JOIN gen_tipo_vino_ana_mx_comp AS c ON a.id=c.id_tipo_vino_ana AND a.azienda=c.azienda AND a.sotto_az=c.sotto_az AND a.icqrf=c.icqrf AND a.cod_committente=c.cod_committente WHERE id='" + sqlString(id) + "' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
        strSQL.add(queryID);
        tipoSQL.add("select");

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            ret = arrayJson.toString();

        } else {
            ret = data_select;
        }

        return ret;
    }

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

    public String getDescrizioneFromProdotto(String codice, String azienda, String sotto_az, String icqrf) throws JSONException
    {
        String ret = "";
        List<String> strSQL = new ArrayList();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        strSQL = new ArrayList();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        strSQL.add("SELECT descrizione FROM gen_tipo_vino_ana "
                + " WHERE codice='"+codice+"' AND azienda='"+azienda+"' AND icqrf='"+icqrf+"' AND sotto_az='"+sotto_az+"'");
        tipoSQL.add("select");
        String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID,null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i=0; i<arrayJson.length(); i++)
            {
                JSONObject obj = arrayJson.getJSONObject(i);
                ret = obj.get("descrizione").toString().replace("null", "");
            }
        }
        return ret;
    }

    public String getDescrizioneFromComuneIstat(String codiceProvincia,String codiceComune) throws JSONException
    {
        String ret = "";
        List<String> strSQL = new ArrayList();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        strSQL = new ArrayList();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        strSQL.add("SELECT Descrizione AS descrizione FROM sian_t_istat_comuni "
                + " WHERE CodiceProvincia='"+codiceProvincia+"' AND CodiceComune='"+codiceComune+"'");
        tipoSQL.add("select");
        String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID,null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i=0; i<arrayJson.length(); i++)
            {
                JSONObject obj = arrayJson.getJSONObject(i);
                ret = obj.get("descrizione").toString().replace("null", "");
            }
        }
        return ret;
    }

    public String getDescrizioneFromCausaleTrasporto(String codice) throws JSONException
    {
        String ret = "";
        List<String> strSQL = new ArrayList();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        strSQL = new ArrayList();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        strSQL.add("SELECT descrizione FROM mvv_causalemt "
                + " WHERE codice='"+codice+"' ");
        tipoSQL.add("select");
        String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID,null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i=0; i<arrayJson.length(); i++)
            {
                JSONObject obj = arrayJson.getJSONObject(i);
                ret = obj.get("descrizione").toString().replace("null", "");
            }
        }
        return ret;
    }

    public String getSianAnaProdottoFromMX(String prodottoMX) throws JSONException
    {
        String ret = "";
        List<String> strSQL = new ArrayList();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        strSQL = new ArrayList();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        strSQL.add("SELECT a.altre_raspi,a.altre_vinacce,a.sian_pratiche_eno,a.sian_cod_zona_viticola,a.descrizione,a.sian_classificazione,a.sian_atto_certificato,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_massa_volumica,a.sian_volume_nominale,b.codice AS mx_art FROM gen_tipo_vino_ana AS a "
                + " LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana "
                + " WHERE b.codice='"+prodottoMX.replace("'","\\'")+"' "
                + "AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
        tipoSQL.add("select");
        String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID,null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            ret = arrayJson.toString();
        }
        else
        {
            ret = data_select;
        }
        return ret;
    }

    public String getMXProdottoFromProdotto(String prodotto) throws JSONException
    {
        String ret = "";
        List<String> strSQL = new ArrayList();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        strSQL = new ArrayList();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        strSQL.add("SELECT b.codice FROM gen_tipo_vino_ana AS a "
                + "LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana "
                + " WHERE a.codice='"+prodotto.replace("'","\\'")+"' "
                + "AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
        tipoSQL.add("select");
        String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID,null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i=0; i<arrayJson.length(); i++)
            {
                JSONObject obj = arrayJson.getJSONObject(i);
                ret = obj.getString("codice");
            }
        }
        else
        {
            ret = data_select;
        }
        return ret;
    }

    public String getProdottoFromProdottoMX(String prodotto,String azienda,String sotto_az,String icqrf,String cod_committente) throws JSONException
    {
        String ret = "";
        List<String> strSQL = new ArrayList();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        strSQL = new ArrayList();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        strSQL.add("SELECT a.codice FROM gen_tipo_vino_ana AS a "
                + "LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana "
                + " WHERE b.codice='"+prodotto.replace("'","\\'")+"' "
                + "AND a.azienda='"+azienda+"' AND a.sotto_az='"+sotto_az+"' AND a.icqrf='"+icqrf+"' AND a.cod_committente='"+cod_committente+"' LIMIT 1");
        tipoSQL.add("select");
        String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID,null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i=0; i<arrayJson.length(); i++)
            {
                JSONObject obj = arrayJson.getJSONObject(i);
                ret = obj.getString("codice");
            }
        }
        else
        {
            ret = data_select;
        }
        return ret;
    }

    public JSONArray giacenzaVasiOperazione(String where,String dadata,String adata) throws JSONException
    {
        JSONArray ret = null;
        List<String> strSQL = new ArrayList();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        strSQL = new ArrayList();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);

        String sql = "DROP TEMPORARY TABLE IF EXISTS tb1;"+
                "\nCREATE TEMPORARY TABLE IF NOT EXISTS tb1("+
                "\nid_vaso BIGINT(20),"+
                "\ngiacenza DECIMAL(22,4),"+
                "\ncod_tipo_vino VARCHAR(255),"+
                "\ncapacita DECIMAL(18,4),"+
                "\nnum_prot_ido VARCHAR(255),"+
                "\nente_cert VARCHAR(255),"+
                "\ndata_ido DATE,"+
                "\nazienda VARCHAR(10),"+
                "\nsotto_az VARCHAR(15),"+
                "\nicqrf VARCHAR(10),"+
                "\ncod_committente VARCHAR(15)"+
                "\n);"+
                "\nINSERT INTO tb1( SELECT b.id_vaso,SUM(b.qta_mov) AS giacenza,b.cod_tipo_vino,c.capacita,a.num_prot_ido,a.ente_cert,a.data_ido,a.azienda,a.sotto_az,a.icqrf,a.cod_committente "+
                "\nFROM c_movimenti AS a"+
                "\nLEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov"+
                "\nLEFT JOIN gen_vasi_vinari_ana AS c ON b.id_vaso=c.id"+
                "\nLEFT JOIN c_operazioni AS aa ON a.id_oper=aa.id "+
                "\nWHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'  AND aa.data_oper>='"+dadata+"' AND aa.data_oper<='"+adata+"'"+
                "\nGROUP BY a.cod_committente,b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.ente_cert,a.data_ido);"+
                "\nCREATE INDEX index_name_4"+
                "\nON tb1 (id_vaso);"+
                "\n"+
                "\nDROP TEMPORARY TABLE IF EXISTS tb2;"+
                "\nCREATE TEMPORARY TABLE IF NOT EXISTS tb2("+
                "\nid_vaso BIGINT(20),"+
                "\ncod_tipo_vino VARCHAR(255),"+
                "\nnum_prot_ido VARCHAR(255),"+
                "\nente_cert VARCHAR(255),"+
                "\ndata_ido DATE,"+
                "\nazienda VARCHAR(10),"+
                "\nsotto_az VARCHAR(15),"+
                "\nicqrf VARCHAR(10),"+
                "\ncod_committente VARCHAR(15)"+
                "\n);"+
                "\nINSERT INTO tb2(SELECT   b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.ente_cert,a.data_ido,a.azienda,a.sotto_az,a.icqrf,a.cod_committente"+
                "\nFROM c_movimenti AS a "+
                "\nLEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov"+
                "\nLEFT JOIN gen_vasi_vinari_ana AS c ON b.id_vaso=c.id"+
                "\nLEFT JOIN c_operazioni AS aa ON a.id_oper=aa.id "+
                "\nWHERE b.id_vaso IS NOT NULL AND b.id_vaso<>''  AND  a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' "+
                "\nAND aa.data_oper>='"+dadata+"' AND aa.data_oper<='"+adata+"'"+
                "\nGROUP BY a.cod_committente,b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.ente_cert,a.data_ido);"+
                "\nCREATE INDEX index_name_3"+
                "\nON tb2 (id_vaso);"+
                "\n"+
                "\nDROP TEMPORARY TABLE IF EXISTS tb3;"+
                "\nCREATE TEMPORARY TABLE IF NOT EXISTS tb3("+
                "\nid_vaso BIGINT(20),"+
                "\ncod_tipo_vino VARCHAR(255),"+
                "\ngiacenza DECIMAL(22,4),"+
                "\nnum_prot_ido VARCHAR(255),"+
                "\nente_cert VARCHAR(255),"+
                "\ndata_ido DATE,"+
                "\nazienda VARCHAR(10),"+
                "\nsotto_az VARCHAR(15),"+
                "\nicqrf VARCHAR(10),"+
                "\ncod_committente VARCHAR(15)"+
                "\n);"+
                "\n"+
                "\n"+
                "\nINSERT INTO tb3(SELECT a.id_vaso,a.cod_tipo_vino,a.giacenza,a.num_prot_ido,a.ente_cert,a.data_ido,a.azienda,a.sotto_az,a.icqrf,a.cod_committente "+
                "\nFROM tb1 AS a "+
                "\nLEFT JOIN tb2 AS b ON a.id_vaso=b.id_vaso AND a.cod_tipo_vino=b.cod_tipo_vino "+
                "\nAND a.num_prot_ido=b.num_prot_ido AND a.ente_cert=b.ente_cert AND a.data_ido=b.data_ido "+
                "\nAND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente"+
                "\n);"+
                "\n"+
                "\n"+
                "\nDROP TEMPORARY TABLE IF EXISTS tb4;"+
                "\nCREATE TEMPORARY TABLE IF NOT EXISTS tb4("+
                "\nid_vaso BIGINT(20),"+
                "\ncod_tipo_vino VARCHAR(255),"+
                "\ngiacenza DECIMAL(22,4),"+
                "\nnum_prot_ido VARCHAR(255),"+
                "\nente_cert VARCHAR(255),"+
                "\ndata_ido DATE,"+
                "\nazienda VARCHAR(10),"+
                "\nsotto_az VARCHAR(15),"+
                "\nicqrf VARCHAR(10),"+
                "\ncod_committente VARCHAR(15)"+
                "\n);"+
                "\nINSERT INTO tb4(SELECT "+
                "\na.id_vaso,"+
                "\na.cod_tipo_vino,"+
                "\na.giacenza,"+
                "\na.num_prot_ido,"+
                "\na.ente_cert,"+
                "\na.data_ido,"+
                "\na.azienda,"+
                "\na.sotto_az,"+
                "\na.icqrf,"+
                "\na.cod_committente "+
                "\nFROM tb3 AS a"+
                "\nWHERE a.id_vaso IS NOT NULL AND a.id_vaso<>'');"+
                "\nCREATE INDEX index_name_1"+
                "\nON tb4 (id_vaso);"+
                "\n"+
                "\nDROP TEMPORARY TABLE IF EXISTS tb5;"+
                "\nCREATE TEMPORARY TABLE IF NOT EXISTS tb5("+
                "\ngiacenza DECIMAL(22,4),"+
                "\ncapacita DECIMAL(18,4),"+
                "\nid_vaso BIGINT(20)"+
                "\n);"+
                "\nINSERT INTO tb5(SELECT SUM(b.qta_mov) AS giacenza,(c.capacita * 100) AS capacita,b.id_vaso  "+
                "\nFROM c_movimenti AS a "+
                "\nLEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov"+
                "\nLEFT JOIN gen_vasi_vinari_ana AS c ON b.id_vaso=c.id"+
                "\nLEFT JOIN c_operazioni AS aa ON a.id_oper=aa.id "+
                "\nWHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'"+
                "AND aa.data_oper>='"+dadata+"' AND aa.data_oper<='"+adata+"'"+
                "\nGROUP BY a.azienda,a.sotto_az,a.icqrf,a.cod_committente,b.id_vaso"+
                "\n);"+
                "\n"+
                "\n"+
                "\nDROP TEMPORARY TABLE IF EXISTS tb6;"+
                "\nCREATE TEMPORARY TABLE IF NOT EXISTS tb6("+
                "\nresiduo DECIMAL(22,4),"+
                "\nid_vaso BIGINT(20)"+
                "\n);"+
                "\nINSERT INTO tb6(SELECT (a.capacita-a.giacenza)/100 AS residuo,a.id_vaso "+
                "\nFROM tb5 AS a);"+
                "\nCREATE INDEX index_name_2"+
                "\nON tb6 (id_vaso);"+
                "\n"+
                "\nDROP TEMPORARY TABLE IF EXISTS tb7;"+
                "\nCREATE TEMPORARY TABLE IF NOT EXISTS tb7("+
                "\nid BIGINT(20),"+
                "\ncodice_vaso VARCHAR(255),"+
                "\ndescr_vaso VARCHAR(255),"+
                "\ntipo_vaso VARCHAR(50),"+
                "\ncapacita DECIMAL(18,4),"+
                "\ngiacenza DECIMAL(22,4),"+
                "\nresiduo DECIMAL(22,4),"+
                "\nflg_gruppo INT(1),"+
                "\ncod_tipo_vino VARCHAR(255),"+
                "\nazienda VARCHAR(10),"+
                "\nsotto_az VARCHAR(15),"+
                "\nicqrf VARCHAR(10),"+
                "\ncod_committente VARCHAR(15),"+
                "\nnum_prot_ido VARCHAR(255),"+
                "\nente_cert VARCHAR(255),"+
                "\ndata_ido VARCHAR(20)"+
                "\n);"+
                "\nINSERT INTO tb7(SELECT a.id,a.codice_vaso,a.descr_vaso,a.tipo_vaso,a.capacita,IFNULL(b.giacenza,0) AS giacenza,"+
                "\nIFNULL(c.residuo,a.capacita) AS residuo,a.flg_gruppo,IFNULL(b.cod_tipo_vino,'') AS cod_tipo_vino,a.azienda,a.sotto_az,"+
                "\na.icqrf,IFNULL(b.cod_committente,'') AS cod_committente,IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.ente_cert,'') AS ente_cert,"+
                "\nIF(IFNULL(b.data_ido,'')='0000-00-00','',IFNULL(b.data_ido,'')) AS data_ido "+
                "\n FROM gen_vasi_vinari_ana AS a "+
                "\n LEFT JOIN tb4 AS b ON a.id=b.id_vaso "+
                "\nLEFT JOIN tb6 AS c ON a.id=c.id_vaso);"+
                "\n"+
                "\n"+
                "\nSELECT a.id,a.codice_vaso,a.descr_vaso,a.tipo_vaso,a.capacita,a.giacenza,a.residuo,a.flg_gruppo,a.cod_tipo_vino,"+
                "\na.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.num_prot_ido,a.ente_cert,a.data_ido "+
                "\nFROM tb7 AS a "+
                "\n";


        if(!where.equals(""))
        {
            sql += where;
        }

        strSQL.add(sql);
        tipoSQL.add("selectRS");
        String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID,null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:"))
        {
            ret = jsonUtil.strJsonToJSONArray(data_select);
        }
        return ret;
    }

    public JSONArray giacenzaVasi(String where,String where_key,boolean having) throws JSONException
    {
        JSONArray ret = null;
        List<String> strSQL = new ArrayList();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        strSQL = new ArrayList();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        String sql = "";
        if(!where.equals("") && where_key.equals(""))
        {
            sql = selectBuilder(where,false,"a");
        }

        if(where.equals("") && !where_key.equals(""))
        {
            sql = selectBuilder2(where_key,having);
        }

        if(!where.equals("") && !where_key.equals(""))
        {
            sql = selectBuilder(where,false,"a");
            sql += " UNION ALL ";
            sql += selectBuilder(where_key,true,"b");
        }

        strSQL.add(sql);
        tipoSQL.add("selectRS");
        String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID,null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:"))
        {
            ret = jsonUtil.strJsonToJSONArray(data_select);
        }
        return ret;
    }

    private String selectBuilder2(String where, boolean having) {
    String ret = " DROP TEMPORARY TABLE IF EXISTS table_base;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sopraint;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sopramezzo;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomez;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_asopra;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_bsopra;\n" +
" \n" +
" DROP TEMPORARY TABLE IF EXISTS table_intb;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_intbsopra;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_intbjoin;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_intbjoins;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_bsotto;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_bsottojoin;\n" +
" \n" +
" DROP TEMPORARY TABLE IF EXISTS table_final;\n" +
" \n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_base(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sopraint(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sopramezzo(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255),\n" +
"giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomez(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoin(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_asopra(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsopra(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"codice_vaso VARCHAR(60),\n" +
"totale_giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_final(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"residuo DECIMAL(18,5),\n" +
"totale_giacenza DECIMAL(18,5),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1; \n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoinss(\n" +
"codice_vaso VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE INDEX index_name\n" +
"ON table_sottomezjoinss (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"CREATE INDEX index_names\n" +
"ON table_sottomezjoinss (codice_vaso);\n" +
"CREATE INDEX index_names\n" +
"ON table_asopra (codice_vaso);\n" +
"CREATE INDEX index_name\n" +
"ON table_asopra (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"\n" +
"INSERT INTO table_base(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,c.num_prot_ido,c.data_ido,c.ente_cert\n" +
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"LEFT JOIN c_movimenti AS c ON  b.id_mov=c.id\n" +
"WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo<>1 \n" +
"GROUP BY a.codice_vaso,c.cod_tipo_vino,c.num_prot_ido,c.data_ido,c.ente_cert\n" +
"ORDER BY c.cod_tipo_vino);\n" +
"INSERT INTO table_sopraint(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n" +
"a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza,num_prot_ido,data_ido,ente_cert \n" +
"FROM table_base AS a\n" +
"GROUP BY codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert";
    if (having) {
        ret += " HAVING a.giacenza>0 ";
        }
        ret+= ");\n" +
"INSERT INTO table_sopramezzo (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,num_prot_ido,data_ido,ente_cert,a.giacenza \n" +
"FROM table_sopraint AS a );\n" +
"INSERT INTO table_sottomez(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n" +
"FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n" +
"WHERE a.num_prot_ido<>'' AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' \n" +
"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
"INSERT INTO table_sottomezjoin(\n" +
"SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n" +
"FROM c_movimenti AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n" +
"WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
"INSERT INTO table_sottomezjoinss(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n" +
"FROM table_sottomezjoin AS a \n" +
"LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id);\n" +
"INSERT INTO table_asopra(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert \n" +
"FROM table_sopramezzo AS a \n" +
"LEFT JOIN table_sottomezjoinss AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n" +
"INSERT INTO table_bsopra( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n" +
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo<>1 \n" +
"GROUP BY a.codice_vaso);\n" +
"INSERT INTO table_final(\n" +
"SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-b.totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_asopra AS a \n" +
"LEFT JOIN table_bsopra AS b ON a.codice_vaso=b.codice_vaso);\n" +
"\n" +
"\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intb(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"icqrf VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbsopra(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"icqrf VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoin(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoins(\n" +
"codice_vaso VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsotto(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsottojoin(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"codice_vaso VARCHAR(60),\n" +
"totale_giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE INDEX index_name\n" +
"ON table_intbjoins (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"CREATE INDEX index_names\n" +
"ON table_intbjoins (codice_vaso);\n" +
"CREATE INDEX index_names\n" +
"ON table_bsotto (codice_vaso);\n" +
"CREATE INDEX index_name\n" +
"ON table_bsotto (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"\n" +
"INSERT INTO table_intb(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
" FROM gen_vasi_vinari_ana AS a \n" +
" LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
" LEFT JOIN c_movimenti AS c ON b.id_mov=c.id \n" +
"WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo=1 \n" +
" GROUP BY a.codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n" +
"INSERT INTO table_intbsopra(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
" FROM  table_intb AS a ";
        if (having) {
        ret+= "HAVING a.giacenza>0";
        }
        ret+=");\n" +
        " INSERT INTO table_intbjoin(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'  \n" +
"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert );\n" +
"INSERT INTO table_intbjoins(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n" +
" FROM table_intbjoin AS a \n" +
" LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id WHERE b.flg_gruppo=1);\n" +
"INSERT INTO table_bsotto(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert  \n" +
" FROM table_intbsopra AS a \n" +
" LEFT JOIN table_intbjoins AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n" +
" INSERT INTO table_bsottojoin(SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n" +
" FROM gen_vasi_vinari_ana AS a \n" +
" LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo=1 \n" +
"GROUP BY a.codice_vaso);\n" +
"INSERT INTO table_final(\n" +
"SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_bsotto AS a\n" +
"LEFT JOIN table_bsottojoin AS b ON a.codice_vaso=b.codice_vaso);\n" +
"\n" +
"SELECT  a.cancellato_reale,a.flg_gruppo,a.residuo,a.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n" +
"a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_final AS a \n";
        if (!where.equals("")) {
            ret += where;
        }
        ret+=" HAVING codice_vaso<>'@VASOWBS@' AND (cancellato_reale='' OR cancellato_reale='false' OR ISNULL(cancellato_reale)) ";
        return ret;
        
    }

    // Stock per vessel: ungrouped vessels and grouped vessels (flg_gruppo=1) joined by UNION
    private String selectBuilder2FUNZIONANTE(String where,boolean having){
               String ret="SELECT  a.cancellato_reale,a.flg_gruppo,a.residuo,a.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM (\n" +
"\n" +
"SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-b.totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM (\n" +
"SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert \n" +
"FROM (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,num_prot_ido,data_ido,ente_cert,a.giacenza \n" +
"FROM (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza,num_prot_ido,data_ido,ente_cert \n" +
"FROM (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,c.num_prot_ido,c.data_ido,c.ente_cert\n"+
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"LEFT JOIN c_movimenti AS c ON  b.id_mov=c.id\n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo<>1 \n" +
"GROUP BY a.codice_vaso,c.cod_tipo_vino,c.num_prot_ido,c.data_ido,c.ente_cert\n" +
"ORDER BY c.cod_tipo_vino) AS a\n" +
"GROUP BY codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert\n";
           if(having){
               ret+="HAVING a.giacenza>0";
           }
           ret+=") AS a \n" +
           ") AS a \n"+
           "LEFT JOIN (SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso FROM (SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' \n"+
           "GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert ) AS a LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id) AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert\n" +
           ") AS a \n" +
           "LEFT JOIN ( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza FROM gen_vasi_vinari_ana AS a \n" +
           "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo<>1 \n" +
           "GROUP BY a.codice_vaso ) AS b ON a.codice_vaso=b.codice_vaso    \n" +
           "\n" +
           "UNION         \n" +
           "\n"+
           " SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
           " FROM( \n"+
           " \n" +
           " SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert  \n" +
           " FROM (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
           " FROM  (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
           " FROM gen_vasi_vinari_ana AS a \n" +
           " LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
           " LEFT JOIN c_movimenti AS c ON b.id_mov=c.id \n"+
           "WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo=1 \n" +
           " GROUP BY a.codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert\n"+
           " ) AS a\n";
           if(having){
               ret+="HAVING a.giacenza>0";
           }
           ret+=" \n ) AS a \n" +
           " LEFT JOIN (SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n" +
           " FROM (SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  \n" +
           "GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert ) AS a \n" +
           " LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id WHERE b.flg_gruppo=1) AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert\n" +
           " ) AS a\n" +
           " \n" +
           "  LEFT JOIN ( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo=1 \n" +
           "GROUP BY a.codice_vaso ) AS b ON a.codice_vaso=b.codice_vaso ) AS a  \n" +
           "\n";
           
           if(!where.equals("")){
           ret+=where;
           }
           ret+=" HAVING codice_vaso<>'@VASOWBS@' AND (cancellato_reale='' OR cancellato_reale='false' OR ISNULL(cancellato_reale)) ";
         return ret;   
    }

    /**
     * Costruisce la query dei vasi vinari con giacenza e residuo, includendo
     * anche i vasi aventi il flag gruppo.
     *
     * @param where : filtro dei vasi
     * @param key_committente : filtra anche per committente
     * @param key_alias : alias della tabella su cui applicare i filtri
     * @return la sottoquery tra parentesi
     */
    private String selectBuilder(String where,boolean key_committente,String key_alias){
        String sql="(SELECT  a.cancellato_reale,a.flg_gruppo,a.residuo,a.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert FROM (SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-b.totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert FROM (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert FROM (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,a.giacenza FROM (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza FROM (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  ";
        
        if(key_alias.equals("a")){
            sql+="WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
        }else{
            sql+="WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
        }
            
        if(key_committente){
            if(key_alias.equals("a"))
                sql+="AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            else
                sql+="AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
        }
        sql+="GROUP BY a.codice_vaso) AS a) AS a LEFT JOIN (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.codice_vaso,a.cod_tipo_vino FROM (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,MAX(a.giacenza) AS giacenza FROM (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza FROM (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  ";
        
        if(key_alias.equals("a"))
            sql+="WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
        else
            sql+="WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";

        if(key_committente){
            if(key_alias.equals("a")){
                sql+="AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }else{
                sql+="AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }
        }
        
        sql+="GROUP BY a.codice_vaso,cod_tipo_vino HAVING giacenza>0 ) AS a) AS a GROUP BY a.codice_vaso) AS a ) AS b ON a.codice_vaso=b.codice_vaso WHERE a.flg_gruppo<>1 ) AS a LEFT JOIN (SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso FROM (SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' "; 
        
        if(key_alias.equals("a"))
            sql+="AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
        else
            sql+="AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
        
        if(key_committente){
            if(key_alias.equals("a")){
                sql+="AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }else{
                sql+="AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }
        }
        
        sql+="GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert ) AS a LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id) AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino) AS a LEFT JOIN ( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  WHERE a.flg_gruppo<>'1' ";
        
        if(key_alias.equals("a"))
            sql+="AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
        else
            sql+="AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";

        if(key_committente){
            if(key_alias.equals("a")){
                sql+="AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }else{
                sql+="AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }
        }
        
        sql+="GROUP BY a.codice_vaso ) AS b ON a.codice_vaso=b.codice_vaso "
           
           //PARTE AGGIUNTA PER L'ESECUZIONE DELLA RICERCA ANCHE SU VASI IN GRUPPO
           +"   "
           +"UNION "
           +"         SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert "
           +" FROM( SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert "
           +" FROM (SELECT a.cancellato_reale,a.flg_gruppo, a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza "
           +" FROM  (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.codice_vaso,a.cod_tipo_vino,a.giacenza,a.capacita,a.id,a.tipo_vaso,a.descr_vaso "
           +" FROM  (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,MAX(a.giacenza) AS giacenza"
           +" FROM  (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza"
           +" FROM  (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  ";

        if(key_alias.equals("a"))
            sql+="WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
        else
            sql+="WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";

        if(key_committente){
            if(key_alias.equals("a")){
                sql+="AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }else{
                sql+="AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }
        }
        sql+="GROUP BY a.codice_vaso,cod_tipo_vino) AS a) AS a GROUP BY a.codice_vaso,a.cod_tipo_vino) AS a ) AS a  WHERE a.flg_gruppo=1) AS a "
           +"LEFT JOIN (SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso FROM (SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' "; 
        
        if(key_alias.equals("a"))
            sql+="AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
        else
            sql+="AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";

        if(key_committente){
            if(key_alias.equals("a")){
                sql+="AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }else{
                sql+="AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }
        }
        
        sql+="GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert ) AS a LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id WHERE b.flg_gruppo=1) AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino) AS a LEFT JOIN ( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  WHERE a.flg_gruppo='1' "; 
        
        if(key_alias.equals("a"))
            sql+="AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
        else
            sql+="AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";

        if(key_committente){
            if(key_alias.equals("a")){
                sql+="AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }else{
                sql+="AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }
        }
        sql+="GROUP BY a.codice_vaso ) AS b ON a.codice_vaso=b.codice_vaso ) AS a ";
        
        if(!where.equals(""))sql+=where;
        
        sql+=" HAVING codice_vaso<>'@VASOWBS@' AND (cancellato_reale='' OR cancellato_reale='false' OR ISNULL(cancellato_reale)) ) ";
        
        return sql;
    }

    /**
     * Ricerca dei vini con summary CodiceProd, data del movimento e i litri
     *
     * @param codiceRicerca
     * @param where
     * @param wherelitri
     * @return i vini trovati, null in caso di errore del server
     */
    
    public JSONArray giacenzaVinoMX(String codiceRicerca,String where,String wherelitri) throws JSONException {
        JSONArray ret=null;
        List<String> strSQL = new ArrayList<String>();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        strSQL=new ArrayList<String>();
        tipoSQL=new ArrayList<String>();
        lastID=new ArrayList<Boolean>();

        lastID.add(false);
        
        String sql = "SELECT IFNULL(a.cod_prod_mx,'') AS cod_prod_mx,a.sian_classificazione,a.cod_committente,a.id,a.codice,a.sian_cat_prodotto,a.sian_cod_stato_fisico,a.azienda, a.sotto_az,a.icqrf,a.sian_volume_nominale, a.sian_annata,a.data_oper,a.descrizione,a.pezzi,a.sian_atto_certificato,a.litri FROM (SELECT a.cod_prod_mx,a.sian_classificazione,a.cod_committente,a.codice,a.sian_cat_prodotto,a.id,a.sian_cod_stato_fisico,a.azienda,a.sotto_az,a.icqrf,a.sian_volume_nominale, a.sian_annata,a.data_oper,a.descrizione,a.pezzi,a.sian_atto_certificato,COALESCE(a.litri,0) AS litri FROM (SELECT a.cod_prod_mx,a.sian_classificazione,x.cod_committente,x.codice,x.sian_cat_prodotto,a.id,x.sian_cod_stato_fisico,x.azienda,x.sotto_az,x.icqrf,x.sian_volume_nominale, x.sian_annata,a.data_oper,x.descrizione,a.pezzi,x.sian_atto_certificato,a.litri FROM gen_tipo_vino_ana AS x LEFT JOIN (SELECT IFNULL(a.cod_prod_mx,'') AS cod_prod_mx,a.sian_classificazione,a.cod_committente,a.sian_cat_prodotto,a.id,a.sian_cod_stato_fisico,a.azienda,a.sotto_az,a.icqrf,a.sian_volume_nominale, a.sian_annata,a.data_oper,a.codice,a.descrizione,a.pezzi,a.sian_atto_certificato,a.litri FROM (SELECT b.cod_prod_mx,c.sian_classificazione,a.cod_committente,c.sian_cat_prodotto,b.id,c.sian_cod_stato_fisico,a.azienda,a.sotto_az,a.icqrf, c.sian_volume_nominale,c.sian_annata,a.data_oper,c.codice,c.descrizione,SUM(b.litri) AS litri,SUM(b.confez) AS pezzi, c.sian_atto_certificato FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON a.id=b.id_oper LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino=c.codice  AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' GROUP BY b.cod_tipo_vino,b.azienda,b.sotto_az,b.icqrf,b.cod_committente,b.cod_prod_mx) AS a ORDER BY a.codice) AS a ON x.codice=a.codice AND x.azienda=a.azienda AND  x.sotto_az=a.sotto_az AND x.icqrf=a.icqrf AND x.cod_committente=a.cod_committente) AS a ";
        if(!wherelitri.equals(""))sql+="HAVING COALESCE(litri,0)"+wherelitri+" ";
        sql+=") AS a WHERE (a.descrizione LIKE '%" + codiceRicerca.replace("\\","\\\\").replace("'","\\'") + "%' OR a.codice LIKE '%" + codiceRicerca.replace("\\","\\\\").replace("'","\\'") + "%') AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
        
        if(!where.equals(""))sql+=where;
        
        strSQL.add(sql);
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID,null);
        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            ret=jsonUtil.strJsonToJSONArray(data_select);
        }
        return ret;
    }

    public JSONArray giacenzaVino(String codiceRicerca, String where, String wherelitri, boolean art_mexal) throws JSONException {
        JSONArray ret = null;
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);

        String dadata = "";
        LocalDate dtpo = LocalDate.parse(getDallaDataInizioAnno());
        if (dtpo.toString().equals("2017-01-01")) {
            dadata = dtpo.toString();
        } else {
            dadata = dtpo.plusDays(1).toString();
        }

        String str = "DROP TEMPORARY TABLE IF EXISTS tb1;\n"
                + "CREATE TEMPORARY TABLE IF NOT EXISTS tb1(\n"
                + "cod_prod_mx VARCHAR(60),\n"
                + "sian_massa_volumica DOUBLE,\n"
                + "sian_classificazione VARCHAR(100),\n"
                + "cod_committente VARCHAR(15),\n"
                + "sian_cat_prodotto VARCHAR(100),\n"
                + "id BIGINT(20),\n"
                + "sian_cod_stato_fisico VARCHAR(5),\n"
                + "azienda VARCHAR(10),\n"
                + "sotto_az VARCHAR(15),\n"
                + "icqrf VARCHAR(10),\n"
                + "sian_volume_nominale DOUBLE,\n"
                + "sian_annata VARCHAR(10),\n"
                + "data_oper DATE,\n"
                + "codice VARCHAR(255),\n"
                + "descrizione VARCHAR(255),\n"
                + "litri DECIMAL(22,4),\n"
                + "pezzi DECIMAL(18,2),\n"
                + "sian_atto_certificato VARCHAR(50)\n"
                + ");\n"
                + "INSERT INTO tb1(SELECT IFNULL(b.cod_prod_mx,'') AS cod_prod_mx,c.sian_massa_volumica,c.sian_classificazione,a.cod_committente,\n"
                + "c.sian_cat_prodotto,b.id,c.sian_cod_stato_fisico,a.azienda,a.sotto_az,a.icqrf, c.sian_volume_nominale,\n"
                + "c.sian_annata,a.data_oper,c.codice,c.descrizione,SUM(b.litri) AS litri,\n"
                + "SUM(b.confez) AS pezzi, c.sian_atto_certificato \n"
                + "FROM c_operazioni AS a \n"
                + "LEFT JOIN c_movimenti AS b ON a.id=b.id_oper \n"
                + "LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino=c.codice  AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az \n"
                + "AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente \n"
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'  AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND data_oper>='" + dadata + "' "
                + " \n"
                + "GROUP BY b.cod_tipo_vino,b.azienda,b.sotto_az,b.icqrf,b.cod_committente \n"
                + "ORDER BY c.codice);\n"
                + "CREATE INDEX index_table_2 ON tb1(codice,azienda,sotto_az,icqrf,cod_committente);\n\n"
                + "DROP TEMPORARY TABLE IF EXISTS tb2;\n"
                + "CREATE TEMPORARY TABLE IF NOT EXISTS tb2(\n"
                + "sian_massa_volumica DOUBLE,\n"
                + "sian_classificazione VARCHAR(100),\n"
                + "cod_committente VARCHAR(15),\n"
                + "codice VARCHAR(255),\n"
                + "sian_cat_prodotto VARCHAR(100),\n"
                + "id BIGINT(20),\n"
                + "sian_cod_stato_fisico VARCHAR(5),\n"
                + "azienda VARCHAR(10),\n"
                + "sotto_az VARCHAR(15),\n"
                + "icqrf VARCHAR(10),\n"
                + "sian_volume_nominale DOUBLE,\n"
                + "sian_annata VARCHAR(10),\n"
                + "data_oper DATE,\n"
                + "descrizione VARCHAR(255),\n"
                + "pezzi DECIMAL(18,2),\n"
                + "sian_atto_certificato VARCHAR(50),\n"
                + "litri DECIMAL(22,4)\n"
                + ");\n"
                + "INSERT INTO tb2(\n"
                + "SELECT xx.sian_massa_volumica,a.sian_classificazione,xx.cod_committente,xx.codice,xx.sian_cat_prodotto,a.id,\n"
                + "xx.sian_cod_stato_fisico,xx.azienda,xx.sotto_az,xx.icqrf,xx.sian_volume_nominale, xx.sian_annata,a.data_oper,\n"
                + "xx.descrizione,a.pezzi,xx.sian_atto_certificato,a.litri \n"
                + "FROM gen_tipo_vino_ana AS xx \n"
                + "LEFT JOIN tb1 AS a ON xx.codice=a.codice AND xx.azienda=a.azienda AND  xx.sotto_az=a.sotto_az \n"
                + "AND xx.icqrf=a.icqrf AND xx.cod_committente=a.cod_committente);\n"
                + "CREATE INDEX index_table_1 ON tb2(codice,azienda,sotto_az,icqrf,cod_committente);\n\n\n"
                + "DROP TEMPORARY TABLE IF EXISTS tb3;\n"
                + "CREATE TEMPORARY TABLE IF NOT EXISTS tb3(\n"
                + "sian_um VARCHAR(100),\n"
                + "sian_massa_volumica DOUBLE,\n"
                + "sian_classificazione VARCHAR(100),\n"
                + "cod_committente VARCHAR(15),\n"
                + "codice VARCHAR(255),\n"
                + "sian_cat_prodotto VARCHAR(100),\n"
                + "id BIGINT(20),\n"
                + "sian_cod_stato_fisico VARCHAR(5),\n"
                + "azienda VARCHAR(10),\n"
                + "sotto_az VARCHAR(15),\n"
                + "icqrf VARCHAR(10),\n"
                + "sian_volume_nominale DOUBLE,\n"
                + "sian_annata VARCHAR(10),\n"
                + "data_oper DATE,\n"
                + "descrizione VARCHAR(255),\n"
                + "pezzi DECIMAL(18,2),\n"
                + "sian_atto_certificato VARCHAR(50),\n"
                + "litri DECIMAL(22,4)\n"
                + ");\n"
                + "INSERT INTO tb3(SELECT b.UNITA_DI_MISURA AS sian_um,IFNULL(a.sian_massa_volumica,0) AS sian_massa_volumica,\n"
                + "a.sian_classificazione,a.cod_committente,a.codice,a.sian_cat_prodotto,a.id,a.sian_cod_stato_fisico,\n"
                + "a.azienda,a.sotto_az,a.icqrf,a.sian_volume_nominale, a.sian_annata,a.data_oper,a.descrizione,a.pezzi,\n"
                + "a.sian_atto_certificato,COALESCE(a.litri,0) AS litri \n"
                + "FROM tb2 AS a \n"
                + "LEFT JOIN sian_t_categoria AS b ON a.sian_cat_prodotto=b.CODICE \n"
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'  AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' );\n\n\n"
                + "DROP TEMPORARY TABLE IF EXISTS tb4;\n"
                + "CREATE TEMPORARY TABLE IF NOT EXISTS tb4(\n"
                + "sian_varieta VARCHAR(100),\n"
                + "cancellato VARCHAR(10),\n"
                + "cod_prod_mx VARCHAR(255),\n"
                + "sian_um VARCHAR(100),\n"
                + "sian_massa_volumica DOUBLE,\n"
                + "sian_classificazione VARCHAR(100),\n"
                + "cod_committente VARCHAR(15),\n"
                + "id BIGINT(20),\n"
                + "codice VARCHAR(255),\n"
                + "sian_cat_prodotto VARCHAR(100),\n"
                + "sian_cod_stato_fisico VARCHAR(5),\n"
                + "azienda VARCHAR(10),\n"
                + "sotto_az VARCHAR(15),\n"
                + "icqrf VARCHAR(10),\n"
                + "sian_volume_nominale DOUBLE,\n"
                + "sian_annata VARCHAR(10),\n"
                + "data_oper DATE,\n"
                + "descrizione VARCHAR(255),\n"
                + "pezzi DECIMAL(18,2),\n"
                + "sian_atto_certificato VARCHAR(50),\n"
                + "litri DECIMAL(22,4)\n"
                + ");\n"
                + "INSERT INTO tb4(SELECT b.sian_varieta,b.cancellato,c.codice AS cod_prod_mx,a.sian_um,b.sian_massa_volumica,b.sian_classificazione,\n"
                + "a.cod_committente,a.id,a.codice,a.sian_cat_prodotto,a.sian_cod_stato_fisico,a.azienda, a.sotto_az,\n"
                + "a.icqrf,a.sian_volume_nominale, a.sian_annata,a.data_oper,a.descrizione,a.pezzi,a.sian_atto_certificato,a.litri  \n"
                + "FROM tb3 AS a \n"
                + "INNER JOIN gen_tipo_vino_ana AS b ON a.codice=b.codice AND a.azienda=b.azienda AND a.icqrf=b.icqrf \n"
                + "AND a.cod_committente=b.cod_committente \n"
                + "LEFT JOIN gen_tipo_vino_ana_mx AS c ON b.id=c.id_tipo_vino_ana \n"
                + "\n";

        if (!wherelitri.equals("")) {
            str += "HAVING COALESCE(litri,0)" + wherelitri + " ";
        }

        str += "\n);\n\n"
                + "SELECT a.sian_varieta,a.cancellato,a.cod_prod_mx,a.sian_um,a.sian_massa_volumica,a.sian_classificazione,a.cod_committente,a.id,a.codice,a.sian_cat_prodotto,\n"
                + "a.sian_cod_stato_fisico,a.azienda, a.sotto_az,a.icqrf,a.sian_volume_nominale, a.sian_annata,a.data_oper,a.descrizione,a.pezzi,a.sian_atto_certificato,a.litri  \n"
                + "FROM tb4 AS a \n"
                + "WHERE ";
        
        if(art_mexal){
            if (!codiceRicerca.equals("")) {
                str += "(a.descrizione LIKE '%" + codiceRicerca.replace("\\", "\\\\").replace("'", "\\'") + "%' OR a.cod_prod_mx LIKE '%" + codiceRicerca.replace("\\", "\\\\").replace("'", "\\'") + "%') AND";
            }
        }else{
            if (!codiceRicerca.equals("")) {
                str += "(a.descrizione LIKE '%" + codiceRicerca.replace("\\", "\\\\").replace("'", "\\'") + "%' OR a.codice LIKE '%" + codiceRicerca.replace("\\", "\\\\").replace("'", "\\'") + "%') AND";
            }
        }
        
        
        str +=  " a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + "AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'"
                + " AND a.cancellato=0 ";

        if (!where.equals("")) {
            str += where;
        }

        if (!codiceRicerca.equals("")) {
            str += " LIMIT 0,50";
        }

        strSQL.add(str);
        tipoSQL.add("selectRS");

        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            ret = jsonUtil.strJsonToJSONArray(data_select);
        }
        return ret;

    }

    public JSONArray giacenzaVinoPerMexal(String codiceRicerca,String where,boolean chk_mexal) throws JSONException {
        JSONArray ret = null;
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);

        String sql = "SELECT a.cancellato,IFNULL(b.codice,'') AS cod_prod_mx,a.descrizione,a.codice,a.id,a.sian_cod_stato_fisico,a.sian_atto_certificato,a.sian_annata,a.sian_volume_nominale,a.sian_cat_prodotto "
                + "FROM gen_tipo_vino_ana AS a "
                + "LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana ";
        
        if(!chk_mexal){
            sql += "WHERE (a.descrizione LIKE '%" + codiceRicerca.replace("\\", "\\\\").replace("'", "\\'") + "%' OR a.codice LIKE '%" + codiceRicerca.replace("\\", "\\\\").replace("'", "\\'") + "%') ";
        }else{
            sql += "WHERE (b.descrizione LIKE '%" + codiceRicerca.replace("\\", "\\\\").replace("'", "\\'") + "%' OR b.codice LIKE '%" + codiceRicerca.replace("\\", "\\\\").replace("'", "\\'") + "%') ";
        }
        
        sql += "AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + "AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' "+ where;
        
        strSQL.add(sql);
        tipoSQL.add("select");

        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            ret = jsonUtil.strJsonToJSONArray(data_select);
        }
        
        return ret;
    }

/**
     * Modulo per la ricerca VASCHE VINARIE 0 E VASCHE NON PIENE
     * @return
     */    
    public String getVaschea0eVascheNonPiene(String where) throws JSONException {
        
        String ret="";
        List<String> strSQL=new ArrayList<String>();
        List<String> tipoSQL=new ArrayList<String>();
        List<Boolean> lastID=new ArrayList<Boolean>();
        
        strSQL=new ArrayList<String>();
        tipoSQL=new ArrayList<String>();
        lastID=new ArrayList<Boolean>();
        lastID.add(false);
        String str="SELECT ente_cert,data_ido,num_prot,cod_committente,azienda,sotto_az,id,codice_vaso,tipo_vaso,descr_vaso,capacita,cod_tipo_vino,giacenza "+
                "FROM( SELECT ente_cert,data_ido,num_prot,cod_committente,azienda,sotto_az,id,codice_vaso,tipo_vaso,descr_vaso,capacita,cod_tipo_vino,giacenza FROM (SELECT a.ente_cert,a.data_ido,a.num_prot,a.cod_committente,a.azienda,a.sotto_az,"+
                "a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza "+ 
                "FROM (SELECT b.ente_cert,b.data_ido,b.num_prot,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,a.giacenza "+
                "FROM (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza FROM " +
                "(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza "+
                "FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "+
                "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'  GROUP BY a.codice_vaso) AS a) AS a "+          
                
                  /******** LEFT JOIN ACQUISIZIONE SIAN COMMITTENTE  *********/
                "LEFT JOIN (SELECT ente_cert,data_ido,num_prot,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.codice_vaso,a.cod_tipo_vino FROM (SELECT ente_cert,data_ido,num_prot,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,"+
                "a.descr_vaso,a.capacita,IF(MAX(a.giacenza)=0,'',a.cod_tipo_vino) AS cod_tipo_vino,MAX(a.giacenza) AS giacenza FROM(SELECT ente_cert,data_ido,num_prot,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,"+
                "a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza FROM(SELECT '' AS ente_cert,'' AS data_ido,'' AS num_prot,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,"+
                "a.capacita,b.cod_tipo_vino,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza "+ 
                "FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "+ 
                "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'  GROUP BY a.codice_vaso,cod_tipo_vino) AS a) AS a GROUP BY a.codice_vaso) AS a ) AS b "+
                "ON a.codice_vaso=b.codice_vaso) AS a "+         
                "WHERE a.giacenza=0) AS a "+
                "UNION " +
                " SELECT a.ente_cert,a.data_ido,a.num_prot_ido,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza " +
                " FROM ( SELECT b.ente_cert,b.data_ido,b.num_prot_ido,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,a.giacenza "+
                "FROM ( SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza FROM " +
                "( SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza "+
                "FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "+
                "WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  GROUP BY a.codice_vaso,b.cod_tipo_vino HAVING if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov))>0) AS a ) AS a "+         

                  /******** LEFT JOIN ACQUISIZIONE SIAN PRODUTTORE  *********/
                "LEFT JOIN  ( "  +
                "SELECT a.ente_cert,a.data_ido,a.num_prot_ido,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.codice_vaso,a.cod_tipo_vino FROM ( "  +
                "SELECT a.ente_cert,a.data_ido,a.num_prot_ido,a.cod_committente,a.azienda,"+ 
                "a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,IF(MAX(a.giacenza)=0,'',a.cod_tipo_vino) AS cod_tipo_vino,"+
                "MAX(a.giacenza) AS giacenza FROM( SELECT a.ente_cert,a.data_ido,a.num_prot_ido,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,"+
                "a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza FROM( "  +   
                "SELECT y.ente_cert,y.data_ido,y.num_prot_ido,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,"+  
                "a.capacita,b.cod_tipo_vino,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "+ 
                "LEFT JOIN c_movimenti AS y ON b.id_mov=y.id  WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "+
                "AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' "+
                " GROUP BY a.codice_vaso,b.cod_tipo_vino,y.num_prot_ido,y.data_ido,y.ente_cert HAVING if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov))>0 ) AS a ) AS a "+
                "GROUP BY a.codice_vaso) AS a ) AS b ON a.codice_vaso=b.codice_vaso) AS a ";
        
        str=str+where;
        str=str+ "HAVING if((a.capacita*100)>a.giacenza,a.giacenza,0)>0 ) AS c";

        strSQL.add(str);
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        ret=data_select;
        
        return ret;
    }

//--------------------------------------------------------------------
    /**
     * Funzione per la ricerca di tutti i lotti di tutti i codici articoli interessati al prodotto richeisto
     * @param codiceDescrArticolo type String
     * @param where type String
     * @return 
     */
    public String giacenzaLottiArticoloMexal(String codiceDescrArticolo,String where, boolean cod_art_mx) throws JSONException {
        
        String ret="";
        List<String> strSQL=new ArrayList<String>();
        List<String> tipoSQL=new ArrayList<String>();
        List<Boolean> lastID=new ArrayList<Boolean>();
        
        strSQL=new ArrayList<String>();
        tipoSQL=new ArrayList<String>();
        lastID=new ArrayList<Boolean>();
        lastID.add(false);
        
        String str="SELECT a.data_ido,a.ente_cert,a.num_prot_ido,a.cod_tipo_vino,IFNULL(a.mx_art,'') AS cod_prod_mx,a.qta_lotto,a.cod_lotto,IFNULL(b.descrizione,'') AS descrizione FROM "+
                    "(SELECT a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.data_ido,a.ente_cert,a.num_prot_ido,a.cod_tipo_vino,b.mx_art,SUM(b.qta) AS qta_lotto,b.cod_lotto FROM c_movimenti AS a "+
                    "LEFT JOIN c_movimenti_lotti AS b  ON b.id_mov=a.id "+
                    "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' "+
                    "GROUP BY a.cod_tipo_vino,b.cod_lotto,b.mx_art) AS a LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.mx_art=b.codice "+
                     "WHERE (descrizione LIKE '%"+escapeSqlString(codiceDescrArticolo)+"%' OR a.cod_tipo_vino LIKE '%"+escapeSqlString(codiceDescrArticolo)+"%' ";
        if(cod_art_mx){
            str+="OR a.mx_art LIKE '%"+escapeSqlString(codiceDescrArticolo)+"%'";
        }
        str+=  ")AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";

        if(!where.equals("")){
            str+=  where;
        }

        strSQL.add(str);
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        ret=data_select;
        
        return ret;
    }

//-------------------------------------------------

    /**
     * Funzione utilizzata per ricavare via via il ricevimento determinandolo da un cod_lotto
     * @param cod_lotto
     * @return
     * @throws JSONException 
     */
    public String ricercaIdoFromCodLotto(String cod_lotto) throws JSONException {
        
        String ret="";
        List<String> strSQL=new ArrayList<String>();
        List<String> tipoSQL=new ArrayList<String>();
        List<Boolean> lastID=new ArrayList<Boolean>();
        
        strSQL=new ArrayList<String>();
        tipoSQL=new ArrayList<String>();
        lastID=new ArrayList<Boolean>();
        lastID.add(false);
        
        String str="SELECT b.num_prot_ido,b.ente_cert,b.data_ido FROM c_movimenti_lotti as a LEFT JOIN c_movimenti as b on a.id_mov=b.id "+
                    "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' "+
                    "AND a.cod_lotto='"+(cod_lotto==null ? null : escapeSqlString(cod_lotto))+"' AND b.num_prot_ido<>''"+ 
                    "GROUP BY b.num_prot_ido,b.ente_cert,b.data_ido ";
        
        strSQL.add(str);
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        ret=data_select;
        
        return ret;
    }

    /**
     * Funzione per settare l'UM di riferimento sulla base della categoria di prodotto associata al prodotto
     * @param codice
     * @return
     * @throws JSONException 
     */
    public String getUMfromCategoriaProdotto(String codice) throws JSONException {
        
        
        String ret="";
        List<String> strSQL=new ArrayList<String>();
        List<String> tipoSQL=new ArrayList<String>();
        List<Boolean> lastID=new ArrayList<Boolean>();
        
        strSQL=new ArrayList<String>();
        tipoSQL=new ArrayList<String>();
        lastID=new ArrayList<Boolean>();
        lastID.add(false);
        
        strSQL.add("SELECT unita_di_misura FROM sian_t_categoria WHERE codice='"+escapeSqlString(codice)+"'");
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);

        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select); 
            for(int i=0;i<arrayJson.length();i++){
                JSONObject rec=arrayJson.getJSONObject(i);
                ret=rec.getString("unita_di_misura");
            }
        }else{
            ret=data_select;
        }        
        return ret;
    }

    /**
     * Funzione che recupera la categoria di prodotto associata al prodotto dallo schedario dei prodotti dell'applicativo
     * @param prodotto
     * @return
     * @throws JSONException 
     */
    public String getCategoriaProdottofromProdotto(String prodotto) throws JSONException {
                
        String ret="";
        List<String> strSQL=new ArrayList<String>();
        List<String> tipoSQL=new ArrayList<String>();
        List<Boolean> lastID=new ArrayList<Boolean>();
        
        strSQL=new ArrayList<String>();
        tipoSQL=new ArrayList<String>();
        lastID=new ArrayList<Boolean>();
        lastID.add(false);
        
        strSQL.add("SELECT sian_cat_prodotto FROM gen_tipo_vino_ana WHERE codice='"+escapeSqlString(prodotto)+"' "+
                    "AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' "+
                    "AND cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
        tipoSQL.add("select");
        String strJson=util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);

        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select); 
            for(int i=0;i<arrayJson.length();i++){
                JSONObject rec=arrayJson.getJSONObject(i);
                ret=rec.getString("sian_cat_prodotto");
            }
        }else{
            ret=data_select;
        }
        return ret;
    }

    private static String escapeSqlString(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
