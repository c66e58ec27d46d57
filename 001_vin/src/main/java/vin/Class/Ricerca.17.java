package vin.Class;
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


}
