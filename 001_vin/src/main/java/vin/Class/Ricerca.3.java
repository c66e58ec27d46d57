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
}
