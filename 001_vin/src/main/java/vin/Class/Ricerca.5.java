package vin.Class;
import java.util.ArrayList;
import java.util.List;
import javafx.scene.control.Alert;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

public class Ricerca {

    Utility util = null;
    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    public JsonUtils jsonUtil = new JsonUtils();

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
}
