package vin.Class;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

/**
 * Database lookup methods that build SQL queries, send them to the server and
 * read back the results.
 */
public class Ricerca {
    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    public JsonUtils jsonUtil = new JsonUtils();
    
    Utility util = null; 
    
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

                    ret = rec.get("percmeno").toString();
                    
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
  
}
