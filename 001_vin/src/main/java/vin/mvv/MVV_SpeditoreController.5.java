package vin.mvv;

import java.util.ArrayList;
import java.util.List;
import javafx.fxml.Initializable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class MVV_SpeditoreController implements Initializable {
    
    private Boolean aggiornaAnaVendSuMVV(String codice, String id_mvv,Boolean flag_dest,String tipoInvio) throws JSONException {
        boolean ret=false;
        List<String> tipos= new ArrayList<>(); 
        List<String> strSQL= new ArrayList<>();
        List<Boolean> last_ID= new ArrayList<>();
        
        tipos.add("update");
        String sql="UPDATE mvv_testata AS a INNER JOIN gen_ana_clifor AS b ON a.vend_codice = b.codice "+
"AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az "+
"SET a.vend_indirizzo = b.indirizzo,a.vend_cap=b.cap,a.vend_nome=b.nome,a.vend_cognome=b.cognome,a.vend_ragsoc=b.rag_soc,a.vend_stato= b.paese_iso,"+
"a.vend_tipo=IF(b.stato='','IT',b.stato),a.vend_cuaa=IF(b.pers_fisica='N',b.p_iva,b.cod_fisc),a.vend_provincia=SUBSTRING(b.cod_istat_prov_comume,1,3),"+
"a.vend_comune=SUBSTRING(b.cod_istat_prov_comume,4,6) "+
"WHERE a.vend_codice='"+codice+"' AND a.id='"+id_mvv+"'";
        strSQL.add(sql);
        last_ID.add(false);
        
        tipos.add("delete");
        sql="DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_mvv='"+id_mvv+"' AND codice='"+codice+"'";
        strSQL.add(sql);
        last_ID.add(false);

        tipos.add("select");
        sql="SELECT vend_indirizzo,vend_cap,vend_nome,vend_cognome,vend_ragsoc,vend_stato,vend_tipo,vend_tipopers,vend_cuaa,vend_provincia,vend_comune,vend_icqrf "+
                "FROM mvv_testata WHERE vend_codice='"+codice+"' AND id='"+id_mvv+"'";
        strSQL.add(sql);
        last_ID.add(false);
        
        String dbRequest=FXMLDocumentController.util.makeStringJsonDB("ON", tipos, strSQL, null, null, last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + dbRequest);
        if(!data_select.contains("#ERR:")){
            JSONArray art=new JSONArray(data_select);
            String stato_soggetto="";
            String cuaa="";
            String tipo_pers="";
            String tipo="";
            String nome="";
            String cognome="";
            String rag_soc="";
            String soggetto="";
            String indirizzo="";
            String cap="";
            String provincia="";
            String comune="";
            String stato="";
            String icqrfsogg="";
            List<JSONObject> soggettoJSON=new ArrayList<>();
            for(int i=0;i<art.length();i++){
                JSONObject obj=art.getJSONObject(i);        
                stato_soggetto="";
                cuaa=obj.get("vend_cuaa").toString().replace("null", "");
                tipo_pers=obj.get("vend_tipopers").toString().replace("null","");
                nome=obj.get("vend_nome").toString().replace("null","");
                cognome=obj.get("vend_cognome").toString().replace("null","");
                rag_soc=obj.get("vend_ragsoc").toString().replace("null","");
                soggetto=codice;
                indirizzo=obj.get("vend_indirizzo").toString().replace("null","");
                cap=obj.get("vend_cap").toString().replace("null","");
                provincia=obj.get("vend_provincia").toString().replace("null","");
                comune=obj.get("vend_comune").toString().replace("null","");
                stato=obj.get("vend_stato").toString().replace("null","");
                tipo=obj.get("vend_tipo").toString().replace("null","");
                icqrfsogg=obj.get("vend_icqrf").toString().replace("null","");
            }
            int destFlag=0;
            if(flag_dest){
                destFlag=1;
            }
            sendSoggetto(Integer.parseInt(id_mvv),stato_soggetto,cuaa,tipo_pers,nome,cognome,rag_soc,soggetto,indirizzo,cap,provincia,comune,stato,tipo,icqrfsogg,destFlag,tipoInvio); 
            ret=true;
    }
    return ret;
    }
    /********************************
     * Funzione per l'invio del trasportatore.
     */
    
    private void sendTrasportatore(int id_mvv, String stato_mvv, String cuaa,String tipo_pers,
            String nome,String cognome,String rag_soc,String codiceSoggetto,String indirizzo,
            String cap, String provincia, String comune,String stato,String tipo,String tipoInvio) throws JSONException {
        String request="";
        if(tipo_pers.equals("")){tipo_pers="IT";}
        if(tipoInvio.toUpperCase().equals("REALE")){
            request="TrasSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+
                    FXMLDocumentController.GLOBAL_ICQRF+"#@I#@"+cuaa+"#@"+tipo_pers+"#@"+nome+"#@"+cognome+"#@"+rag_soc+"#@"+codiceSoggetto+"#@"+indirizzo+"#@"+cap+
                    "#@"+provincia+"#@"+comune+"#@"+stato+"#@"+tipo;
        }else{
            request="TESTTrasSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+
                    FXMLDocumentController.GLOBAL_ICQRF+"#@I#@"+cuaa+"#@"+tipo_pers+"#@"+nome+"#@"+cognome+"#@"+rag_soc+"#@"+codiceSoggetto+"#@"+indirizzo+"#@"+cap+
                    "#@"+provincia+"#@"+comune+"#@"+stato+"#@"+tipo;
        }
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,request);
        if(!data_select.contains("#ERR:")){
         JSONObject rec=new JSONObject(data_select);
         String codice = rec.get("codice").toString();
         String id_trasmissione = rec.get("id_trasmissione").toString();
         insertInvioSogg(codiceSoggetto,String.valueOf(id_mvv),id_trasmissione,codice,"",tipoInvio);
        }
    }
    /********************************
     * Funzione per l'invio di un soggetto al mvv.
     */
    
    private void sendSoggetto(int id_mvv, String stato_mvv, String cuaa,String tipo_pers,
            String nome,String cognome,String rag_soc,String codiceSoggetto,String indirizzo,String cap,String provincia,
            String comune,String stato,String tipo,String icqrfsogg,int flag_dest,String tipoInvio) throws JSONException {
        String request="";
        if(tipoInvio.toUpperCase().equals("REALE")){
            request="SoggSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+
                    FXMLDocumentController.GLOBAL_ICQRF+"#@I#@"+cuaa+"#@"+tipo_pers+"#@"+nome+"#@"+cognome+"#@"+rag_soc+"#@"+codiceSoggetto+"#@"+indirizzo+"#@"+cap+
                    "#@"+provincia+"#@"+comune+"#@"+stato+"#@"+tipo+"#@"+icqrfsogg+"#@"+flag_dest;
        }else{
            request="TESTSoggSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+
                    FXMLDocumentController.GLOBAL_ICQRF+"#@I#@"+cuaa+"#@"+tipo_pers+"#@"+nome+"#@"+cognome+"#@"+rag_soc+"#@"+codiceSoggetto+"#@"+indirizzo+"#@"+cap+
                    "#@"+provincia+"#@"+comune+"#@"+stato+"#@"+tipo+"#@"+icqrfsogg+"#@"+flag_dest;
        }
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,request);
        if(!data_select.contains("#ERR:")){
            JSONObject rec=new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio=rec.get("messaggio").toString();
            String id_trasmissione = rec.get("id_trasmissione").toString();
            insertInvioSogg(codiceSoggetto,String.valueOf(id_mvv),id_trasmissione,codice,messaggio,tipoInvio);
        }else{
        
         Wbs.log.error("Class:MVV-Speditore - "+FXMLDocumentController.GLOBAL_UTENTE+" - "+data_select);
        }
    }
    private boolean controlloCaratteristicheSoggettoMVV_ANA_Trasp(String codiceSoggetto, int id_mvv) throws JSONException {
        boolean ret=false;
        List<String> tipo= new ArrayList<>(); 
        List<String> strSQL= new ArrayList<>();
        List<Boolean> last_ID= new ArrayList<>();
        
        tipo.add("select");
        String sql="SELECT b.codice FROM ( "+
"SELECT  codice,rag_soc,nome,cognome,IF(stato='','IT',stato) AS stato,IF(pers_fisica='N',p_iva,cod_fisc) AS cuaa,"+
"indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3) AS provincia,SUBSTRING(cod_istat_prov_comume,4,6) AS comune,paese_iso,"+
"GROUP_CONCAT(rag_soc,nome,cognome,IF(stato='','IT',stato),IF(pers_fisica='N',p_iva,cod_fisc),indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3),SUBSTRING(cod_istat_prov_comume,4,6),paese_iso) AS keycode "+
"FROM gen_ana_clifor WHERE codice='"+codiceSoggetto+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "+
") AS a LEFT JOIN ( "+
"SELECT trasp_codice AS codice,trasp_ragsoc AS rag_soc,trasp_nome AS nome,trasp_cognome AS cognome,trasp_tipo AS paese_iso,trasp_cuaa AS cuaa,trasp_indirizzo AS indirizzo,"+
"trasp_cap AS cap,trasp_provincia AS provincia,trasp_comune AS comune,trasp_stato AS stato,"+
"GROUP_CONCAT(trasp_ragsoc,trasp_nome,trasp_cognome,trasp_tipo,trasp_cuaa,trasp_indirizzo,trasp_cap,trasp_provincia,trasp_comune,trasp_stato) AS keycode "+
"FROM mvv_testata WHERE trasp_codice='"+codiceSoggetto+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' " +
"AND id='"+String.valueOf(id_mvv)+"' "+
") AS b ON a.keycode=b.keycode ";
        strSQL.add(sql);
        last_ID.add(false);
        
        String dbRequest=FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + dbRequest);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0){
               for(int i=0;i<arrayJson.length();i++){
                   JSONObject oj=arrayJson.getJSONObject(i);
                    String codice=oj.get("codice").toString().replace("null", "");
                    if(!codice.equals("")){
                        ret=true;
                    
            }
        }               
       }
    }
        return ret;
    }
    private boolean controlloCaratteristicheSoggettoMVV_ANA_Destinatario(String codiceSoggetto, int id_mvv) throws JSONException {
        boolean ret=false;
        List<String> tipo= new ArrayList<>(); 
        List<String> strSQL= new ArrayList<>();
        List<Boolean> last_ID= new ArrayList<>();
        
        tipo.add("select");
        String sql="SELECT b.codice FROM ( "+
"SELECT  codice,rag_soc,nome,cognome,IF(stato='','IT',stato) AS stato,IF(pers_fisica='N',p_iva,cod_fisc) AS cuaa,"+
"indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3) AS provincia,SUBSTRING(cod_istat_prov_comume,4,6) AS comune,paese_iso,"+
"GROUP_CONCAT(rag_soc,nome,cognome,IF(stato='','IT',stato),IF(pers_fisica='N',p_iva,cod_fisc),indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3),SUBSTRING(cod_istat_prov_comume,4,6),paese_iso) AS keycode "+
"FROM gen_ana_clifor WHERE codice='"+codiceSoggetto+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "+
") AS a LEFT JOIN ( "+
"SELECT dest_codice AS codice,dest_ragsoc AS rag_soc,dest_nome AS nome,dest_cognome AS cognome,dest_tipo AS paese_iso,dest_cuaa AS cuaa,dest_indirizzo AS indirizzo,"+
"dest_cap AS cap,dest_provincia AS provincia,dest_comune AS comune,dest_stato AS stato,"+
"GROUP_CONCAT(dest_ragsoc,dest_nome,dest_cognome,dest_tipo,dest_cuaa,dest_indirizzo,dest_cap,dest_provincia,dest_comune,dest_stato) AS keycode "+
"FROM mvv_testata WHERE dest_codice='"+codiceSoggetto+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' " +
"AND id='"+String.valueOf(id_mvv)+"' "+
") AS b ON a.keycode=b.keycode ";
        strSQL.add(sql);
        last_ID.add(false);
        
        String dbRequest=FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + dbRequest);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0){
               for(int i=0;i<arrayJson.length();i++){
                   JSONObject oj=arrayJson.getJSONObject(i);
                    String codice=oj.get("codice").toString().replace("null", "");
                    if(!codice.equals("")){
                        ret=true;
                    
            }
        }               
       }
    }
        return ret;
    }
    private boolean controlloCaratteristicheSoggettoMVV_ANA_Acquirente(String codiceSoggetto, int id_mvv) throws JSONException {
        boolean ret=false;
        List<String> tipo= new ArrayList<>(); 
        List<String> strSQL= new ArrayList<>();
        List<Boolean> last_ID= new ArrayList<>();
        
        tipo.add("select");
        String sql="SELECT b.codice FROM ( "+
"SELECT  codice,rag_soc,nome,cognome,IF(stato='','IT',stato) AS stato,IF(pers_fisica='N',p_iva,cod_fisc) AS cuaa,"+
"indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3) AS provincia,SUBSTRING(cod_istat_prov_comume,4,6) AS comune,paese_iso,"+
"GROUP_CONCAT(rag_soc,nome,cognome,IF(stato='','IT',stato),IF(pers_fisica='N',p_iva,cod_fisc),indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3),SUBSTRING(cod_istat_prov_comume,4,6),paese_iso) AS keycode "+
"FROM gen_ana_clifor WHERE codice='"+codiceSoggetto+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "+
") AS a LEFT JOIN ( "+
"SELECT acq_codice AS codice,acq_ragsoc AS rag_soc,acq_nome AS nome,acq_cognome AS cognome,acq_tipo AS paese_iso,acq_cuaa AS cuaa,acq_indirizzo AS indirizzo,"+
"acq_cap AS cap,acq_provincia AS provincia,acq_comune AS comune,acq_stato AS stato,"+
"GROUP_CONCAT(acq_ragsoc,acq_nome,acq_cognome,acq_tipo,acq_cuaa,acq_indirizzo,acq_cap,acq_provincia,acq_comune,acq_stato) AS keycode "+
"FROM mvv_testata WHERE acq_codice='"+codiceSoggetto+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' " +
"AND id='"+String.valueOf(id_mvv)+"' "+
") AS b ON a.keycode=b.keycode ";
        strSQL.add(sql);
        last_ID.add(false);
        
        String dbRequest=FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + dbRequest);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0){
               for(int i=0;i<arrayJson.length();i++){
                   JSONObject oj=arrayJson.getJSONObject(i);
                    String codice=oj.get("codice").toString().replace("null", "");
                    if(!codice.equals("")){
                        ret=true;
                    
            }
        }               
       }
    }
        return ret;
    }
    
}
