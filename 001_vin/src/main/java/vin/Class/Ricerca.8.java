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

// Lookup methods that query the server for a code and return the matching description text.
public class Ricerca {

    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    public JsonUtils jsonUtil = new JsonUtils();
    Utility util = null;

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


}
