package vin.Class;

import java.io.IOException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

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

public class Ricerca {
    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    public JsonUtils jsonUtil = new JsonUtils();
    Utility util=null;

    public String getDescrizioneTipoStoccaggio(String codice) throws JSONException{
        
        String ret="";
        List<String> tipoSQL = new ArrayList<>();
	List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();		
        String data_select="";
               
        lastID.add(false);//non necessito del last_id
        
        strSQL.add("SELECT descrizione FROM belbezo_t_a16 WHERE codice='"+escapeSql(codice)+"'");
        tipoSQL.add("selectRS"); //select by result set
        lenghtBidimensionalArray.add(0);
        
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
               
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        //data_select è un json
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        String descrizione=rec.get("descrizione").toString().trim();
                        ret=descrizione;
                }catch(JSONException ex){
                        return null;
                }
            }
        }else{
            return null;
        }
        
        
        return ret;
    }
       
    public List<CodiceDescrizioneComboBox> fillCodiceInstMexal() throws JSONException {
        
        List<CodiceDescrizioneComboBox> ret = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select="";
               
        lastID.add(false);//non necessito del last_id
        
        strSQL.add("USE mxdbr;SELECT IFNULL(a.id_installazione,0) AS id_installazione,IF(IFNULL(a.ragsoc,'')='',a.nome,a.ragsoc) AS rag_soc,IFNULL(a.indirizzo,'') AS indirizzo FROM azie_ana AS a GROUP BY a.id_installazione ");               
        tipoSQL.add("selectRS"); //select by result set
        lenghtBidimensionalArray.add(0);
        
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
               
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        //data_select è un json
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        String id_installazione=rec.get("id_installazione").toString();
                        String rag_soc=rec.getString("rag_soc");
                        String indirizzo=rec.getString("indirizzo");
                        ret.add(new CodiceDescrizioneComboBox(id_installazione,id_installazione+" - "+rag_soc));
                }catch(JSONException ex){
                        return null;
                }
            }
        }else{
            return null;
        }
        
        
        return ret;
    }
       
    public Integer getMaxProgressivoData(String icqrf, String data) throws JSONException{
        Integer ret=0;
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();		

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();		

        lastID.add(false);//non necessito del last_id

        strSQL.add("SELECT IFNULL(max(id),0) AS id FROM sian_send_counter WHERE icqrf='"+escapeSql(icqrf)+"' AND data='"+escapeSql(data)+"' ");		
        tipoSQL.add("select");			
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        if(!data_select.contains("#ERR:")){

            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0; i < arrayJson.length(); i++) {
                JSONObject obj =arrayJson.getJSONObject(i);
                ret=obj.getInt("id");
                
            }
        }
        
        return ret;
    }
    
    public String getSiglaFromOperazione(String id) throws JSONException{
        String ret="";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();		

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();		

        lastID.add(false);//non necessito del last_id

        strSQL.add("SELECT mx_doc_sigla FROM c_operazioni WHERE id='"+escapeSql(id)+"'");		
        tipoSQL.add("select");			
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        if(!data_select.contains("#ERR:")){

            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0; i < arrayJson.length(); i++) {
                JSONObject obj =arrayJson.getJSONObject(i);
                ret=obj.getString("mx_doc_sigla");
                
            }
        }
        return ret;
    }
    
    public String getIdentificativoComunicazione(String anno, String operazione, String numeratore) throws JSONException{
        String ret="0";
               
        List<String> tipoSQL = new ArrayList<>();
	List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
               
        String data_select="";
        lastID.add(false);//non necessito del last_id
        
        String sql="SELECT IFNULL(numeratore,0) AS numeratore FROM t_numeratori_comunicazioni WHERE anno='"+escapeSql(anno)+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND operazione='"+escapeSql(operazione)+"' ";
       
        strSQL.add(sql);		
        tipoSQL.add("select");			
        lenghtBidimensionalArray.add(0);
        
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
               
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        //data_select è un json
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            
            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        
                        ret=rec.get("numeratore").toString();

                }catch(Exception ex){
                    util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        }else{
            util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
        
        return ret;
    }
    
    public boolean getIfIdentificativoComunicazioneExist(String anno, String operazione, String numeratore) throws JSONException{
        boolean ret=false;
               
        List<String> tipoSQL = new ArrayList<>();
	List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
               
        String data_select="";
        lastID.add(false);//non necessito del last_id
        
        String sql="SELECT IFNULL(numeratore,0) AS numeratore FROM t_numeratori_comunicazioni WHERE anno='"+escapeSql(anno)+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND operazione='"+escapeSql(operazione)+"' AND numeratore='"+escapeSql(numeratore)+"' ";
       
        strSQL.add(sql);		
        tipoSQL.add("select");			
        lenghtBidimensionalArray.add(0);
        
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
               
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        //data_select è un json
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            
            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        
                        ret=true;//se mi torna una riga significa che il numeratore esiste

                }catch(Exception ex){
                    util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        }else{
            util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
        
        return ret;
    }
    
    //verifica se lo stato della comunicazione è vuoto
    public boolean getOperazioneComunicazioniStatoVuoto(String azienda,String sotto_az, String icqrf, String id_oper) throws JSONException{
        boolean ret=false;       
        List<String> tipoSQL = new ArrayList<>();
	List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();                    
        String data_select="";
        lastID.add(false);//non necessito del last_id
        String sql="SELECT IFNULL(stato,'') AS stato FROM t_testata_comunicazioni WHERE azienda='"+escapeSql(azienda)+"' AND sotto_az='"+escapeSql(sotto_az)+"' AND icqrf='"+escapeSql(icqrf)+"' AND id='"+escapeSql(id_oper)+"'";       
        strSQL.add(sql);		
        tipoSQL.add("select");			
        lenghtBidimensionalArray.add(0);
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
                      
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        //data_select è un json
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        String jhret=rec.get("stato").toString().trim();
                        if(jhret.equals("")){
                            ret=true;
                        }                        
                }catch(Exception e){
                    
                }         
            }
        }  
        return ret;
    }
    
    public ObservableList<ColumnTableComunicazioni> refreshListaOperazioniComunicazione(String oper,int WBS_SHOW_LISTE_OPERAZIONI)throws JSONException{ 
        
        ObservableList<ColumnTableComunicazioni> lista_operazioni = FXCollections.observableArrayList();            
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select="";
               
        lastID.add(false);//non necessito del last_id
        LocalDate data_back=util.getDateBeforeDate(WBS_SHOW_LISTE_OPERAZIONI);
        LocalDate todey=LocalDate.now();
        
        String sql="SELECT id,codice,data_oper,operazione FROM t_testata_comunicazioni AS a WHERE operazione='"+escapeSql(oper)+"' "
                + "AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "                   
                + "AND a.data_oper>='" +data_back.toString()+"' ORDER BY a.data_oper DESC,a.id DESC";
        strSQL.add(sql);		
        tipoSQL.add("select");			
        lenghtBidimensionalArray.add(0);
        
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
       
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        if(!data_select.contains("#ERR:")){
            lista_operazioni.clear();
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            
            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        String currentDate=util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                        lista_operazioni.add(new ColumnTableComunicazioni(rec.getInt("id"),rec.getString("codice"),rec.getString("operazione"),currentDate));                                                
                        
                }catch(JSONException | ParseException ex){
                        util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        }else{                                 
            util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
        
            
        return lista_operazioni;
        
    }
    
    public Ricerca(){        
        try {
            util = new Utility();
        } catch (IOException ex) {
            Logger.getLogger(Ricerca.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    private static String escapeSql(String value){
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
    
    public String getSianVolumeNominaleProdotto(String codice) throws JSONException{
        String ret="0.0";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();		

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();		

        lastID.add(false);//non necessito del last_id

        strSQL.add("SELECT a.sian_volume_nominale FROM gen_tipo_vino_ana AS a "
                + " LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana "
                + " WHERE a.codice='"+escapeSql(codice)+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");		
        tipoSQL.add("select");			
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        if(!data_select.contains("#ERR:")){

            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            
            for(int i=0; i < arrayJson.length(); i++) {
                JSONObject obj =arrayJson.getJSONObject(i);
                ret=obj.get("sian_volume_nominale").toString();
            }
        }
        return ret;
    }
    
    //recuperiamo il codice sian del cliente
    public String getCodiceSianAnagraficaCliente(String codice) throws JSONException{
        
        String ret="";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();		

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();		

        lastID.add(false);//non necessito del last_id

        strSQL.add("SELECT IFNULL(a.cod_sian,'') AS cod_sian FROM gen_ana_clifor AS a "                
                + " WHERE a.codice='"+escapeSql(codice)+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'");		
        tipoSQL.add("select");			
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, null);

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        if(!data_select.contains("#ERR:")){

            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0; i < arrayJson.length(); i++) {
                JSONObject obj =arrayJson.getJSONObject(i);
                ret=obj.get("cod_sian").toString();
                
            }
        }
        return ret;
    }
    
      //stiamo verificando esattamente tutte le caratteristiche sennza certificazione
    public String getProdottoFromCaratteristicheSenzaCert(String sian_codstatofisico,String sian_attocert,String sian_classificazione, String sian_altrevarieta, String sian_biologico,String sian_codcategoria,String sian_codcolore,String sian_coddopigp,String sian_codebacchus,String sian_codpartita,String sian_codsottozona,String sian_codvigna,String codzonaviticola,String sian_massavol,String origine_uve,String sian_annata,String sian_percannata,String sian_varieta,String sian_percvarieta,String volume_nominale,String provenienza,String sian_menzioni,String sian_paeseprovenienza,String praticheenologiche)throws JSONException{
        
        String ret="";
        List<String> tipoSQL = new ArrayList<>();
	List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
               
        String data_select="";
        lastID.add(false);//non necessito del last_id
        
        String sql="SELECT codice FROM gen_tipo_vino_ana WHERE sian_cod_stato_fisico='"+escapeSql(sian_codstatofisico)+"' AND sian_codice_dop_igp='"+escapeSql(sian_coddopigp)+"' AND sian_altre_varieta='"+escapeSql(sian_altrevarieta)+"' AND sian_annata='"+escapeSql(sian_annata)+"' AND sian_annata_percentuale='"+escapeSql(sian_percannata)+"'  AND sian_atto_certificato='"+escapeSql(sian_attocert)+"' AND sian_biologico='"+escapeSql(sian_biologico)+"' AND sian_cat_prodotto='"+escapeSql(sian_codcategoria)+"' AND sian_classificazione='"+escapeSql(sian_classificazione)+"' AND sian_cod_ebac='"+escapeSql(sian_codebacchus)+"' AND sian_cod_partita_gg_inv='"+escapeSql(sian_codpartita)+"' AND sian_cod_sottozona='"+escapeSql(sian_codsottozona)+"'  AND sian_cod_vigna='"+escapeSql(sian_codvigna)+"' AND sian_cod_zona_viticola='"+escapeSql(codzonaviticola)+"' AND sian_colore='"+escapeSql(sian_codcolore)+"' AND sian_massa_volumica='"+escapeSql(sian_massavol)+"' AND sian_menzioni='"+escapeSql(sian_menzioni)+"' AND sian_origine_uve='"+escapeSql(origine_uve)+"' AND sian_paese='"+escapeSql(provenienza)+"' AND sian_paese_provenienza='"+escapeSql(sian_paeseprovenienza)+"' ANd sian_pratiche_eno='"+escapeSql(praticheenologiche)+"' AND sian_perc_varieta='"+escapeSql(sian_percvarieta)+"' AND sian_varieta='"+escapeSql(sian_varieta)+"' AND sian_volume_nominale='"+escapeSql(volume_nominale)+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND cod_committente='' ";               
       
        strSQL.add(sql);		
        tipoSQL.add("select");			
        lenghtBidimensionalArray.add(0);
        
        //make json to send to Sk1Srv
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
               
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);       
        //data_select è un json
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            
            for(int i=0; i < arrayJson.length(); i++) {
                try{
                        JSONObject rec =arrayJson.getJSONObject(i);
                        
                        ret=rec.get("codice").toString();

                }catch(Exception ex){
                    util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        }else{
            util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
        
        return ret;
    } 
    
}
