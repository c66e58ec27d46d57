package vin.Class;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

public class Ricerca {

    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    public JsonUtils jsonUtil = new JsonUtils();
    Utility util = null;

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

        String rew = "SELECT a.cancellato,IFNULL(b.codice,'') AS cod_prod_mx,a.descrizione,a.codice,a.id,a.sian_cod_stato_fisico,a.sian_atto_certificato,a.sian_annata,a.sian_volume_nominale,a.sian_cat_prodotto "
                + "FROM gen_tipo_vino_ana AS a "
                + "LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana ";
        
        if(!chk_mexal){
            rew += "WHERE (a.descrizione LIKE '%" + codiceRicerca.replace("\\", "\\\\").replace("'", "\\'") + "%' OR a.codice LIKE '%" + codiceRicerca.replace("\\", "\\\\").replace("'", "\\'") + "%') ";
        }else{
            rew += "WHERE (b.descrizione LIKE '%" + codiceRicerca.replace("\\", "\\\\").replace("'", "\\'") + "%' OR b.codice LIKE '%" + codiceRicerca.replace("\\", "\\\\").replace("'", "\\'") + "%') ";
        }
        
        rew += "AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + "AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' "+ where;
        
        strSQL.add(rew);
        tipoSQL.add("select");

        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            ret = jsonUtil.strJsonToJSONArray(data_select);
        }
        
        return ret;
    }

}
