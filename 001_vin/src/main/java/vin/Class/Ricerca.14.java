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

}
