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

public class Ricerca {
    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();    
    public JsonUtils jsonUtil = new JsonUtils();    
    Utility util = null;
    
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
}
