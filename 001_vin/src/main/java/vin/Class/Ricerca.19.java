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

/*
 * Methods that build SQL search queries for cellar vessels, lots, movements and
 * product categories, send them to the server and return the result.
 */
public class Ricerca {
    public Sk1SrvCommunicator sk1Comm=new Sk1SrvCommunicator();
    public JsonUtils jsonUtil=new JsonUtils();
    Utility util=null;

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
