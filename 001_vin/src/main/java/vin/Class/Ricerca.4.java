package vin.Class;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.ObservableList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

/*
 * Database queries and inserts that check, read and write wine product records
 * across the committee codes of a company.
 */
public class Ricerca {
    
    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();   
    public JsonUtils jsonUtil = new JsonUtils(); 
    Utility util = null;
    
      public boolean controlloCodiceCommittenteExistMagazzino(String azienda,String sotto_az,String icqrf,String cod_committente,String codice) throws JSONException{
      boolean ret = false;             
      List<String> tipoSQL = new ArrayList<String>();                       
      List<String> strSQL = new ArrayList<String>();  
      List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();    
      List<Boolean> lastID = new ArrayList<Boolean>();     
      String data_select = "";  
      
             //controlla se il codice esiste                    
                lastID.add(false);
                String str = "SELECT IFNULL(COUNT(id),0) AS countr FROM gen_tipo_vino_ana WHERE codice='"+codice+"' AND azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND icqrf='"+icqrf+"' AND cod_committente='"+cod_committente+"' ";                
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);                    
                                            
                String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray); 
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                
                if(data_select.contains("#ERR:")){
                }else{
                   JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                   for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);      
                        int countr = rec.getInt("countr");
                        if(countr>0){
                            ret = true;                            
                        }                             
                   }
                }
                return ret; 
      }
     public List<String> getMagazziniFromIcqrf(String azienda,String sotto_az,String icqrf,String cod_committente) throws JSONException {
        List<String> ret = new ArrayList<String>();
        List<String> tipoSQL = new ArrayList<String>();                       
        List<String> strSQL = new ArrayList<String>();  
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();    
        List<Boolean> lastID = new ArrayList<Boolean>();     
        String data_select = "";       
        
             //legge i codici committente dei magazzini dell'icqrf                    
                lastID.add(false);
                String str = "SELECT cod_committente FROM gen_t_icqrf_mxmag WHERE  azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND icqrf='"+icqrf+"'";                
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);                    
                                            
                String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray); 
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                
                if(data_select.contains("#ERR:")){
                }else{
                   JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                   for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);      
                        String c = rec.get("cod_committente").toString();
                        ret.add(c);
                   }
                }return ret;             
                
    }
     public boolean aggiornaProdottoSuTuttoDB(String azienda,String sotto_az,String icqrf,String codice,String descrizione,String sian_cat_prodotto,String sian_cod_stato_fisico,String sian_annata,String sian_classificazione,String sian_atto_certificato,
            String sian_codice_dop_igp,String sian_colore,String sian_biologico,String sian_cod_ebac,String sian_origine_uve,String sian_paese,String sian_paese_provenienza,String sian_cod_zona_viticola,String sian_varieta,String sian_perc_varieta,String sian_altre_varieta,
            String sian_cod_sottozona,String sian_cod_vigna,String sian_menzioni,String sian_pratiche_eno,String sian_massa_volumica,String sian_annata_percentuale,String sian_volume_nominale,String sian_cod_partita_gg_inv,String altre_raspi, String altre_vinacce,
            String altre_cali_uva, String altre_cali_mosto, String sian_metodo_pratica_eno,ObservableList<ColumnTableSearchComponenteMexal> lista_table_search_art_mexal) throws JSONException{
            boolean ret = false;             
            List<String> tipoSQL = new ArrayList<String>();                       
            List<String> strSQL = new ArrayList<String>();  
            List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();    
            List<Boolean> lastID = new ArrayList<Boolean>();     
            String data_select = "";       
        
             //legge i record del codice per tutti i committenti                    
                lastID.add(false);
                String str = "SELECT  cod_committente,IFNULL(a.altre_raspi,0) AS altre_raspi,IFNULL(a.altre_vinacce,0) AS altre_vinacce,a.id,a.sian_perc_varieta,a.codice,a.descrizione,a.sian_cat_prodotto,a.sian_cod_stato_fisico,a.sian_annata,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_colore,a.sian_biologico,a.sian_cod_ebac,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_altre_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni,a.sian_cod_tenore_zuccherino,a.sian_pratiche_eno,a.sian_metodo_pratica_eno,a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_volume_nominale,a.sian_cod_partita_gg_inv FROM gen_tipo_vino_ana AS a WHERE codice='"+codice+"' AND cod_committente<>'' ";                
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);                    
                                            
                String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray); 
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                
                if(data_select.contains("#ERR:")){
                }else{
                  //ottengo l'array record di committenti                    
                   JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                   List<String> tipoSQLs = new ArrayList<String>();                       
                    List<String> strSQLs = new ArrayList<String>();  
                    List<Integer> lenghtBidimensionalArrays = new ArrayList<Integer>();    
                    List<Boolean> lastIDs = new ArrayList<Boolean>();     
                    int iterator = 0; 
                    String[][] tipo_ins = null;
                    String[][] valore = null; 
                     HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();    
                     HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();
                String res[] = new String[1];
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);      
                        String id = rec.get("id").toString();
                        String cod_committente = rec.get("cod_committente").toString();
                        FXMLDocumentController.sqlUtil.update_gen_tipo_vino_ana(id,azienda,sotto_az,icqrf,cod_committente,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_annata,sian_classificazione,sian_atto_certificato,
                                                 sian_codice_dop_igp,sian_colore,sian_biologico,sian_cod_ebac,sian_origine_uve,sian_paese,sian_paese_provenienza,sian_cod_zona_viticola,sian_varieta,sian_perc_varieta,sian_altre_varieta,
                                                sian_cod_sottozona,sian_cod_vigna,sian_menzioni,sian_pratiche_eno,sian_massa_volumica,sian_annata_percentuale,sian_volume_nominale,sian_cod_partita_gg_inv,altre_raspi,altre_vinacce,
                                                altre_cali_uva,altre_cali_mosto,sian_metodo_pratica_eno);
                                 strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                 tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                 lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                                 lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                                 ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                                 alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                                 iterator++;    
                                 
                            //reinserisce i codici articoli del committente
                             FXMLDocumentController.sqlUtil.delete_gen_tipo_vino_ana_mxFromidTesta(id);
                             strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                             tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                             lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                             lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                             ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                             alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                             iterator++;
      
                            for(int ui = 0;ui<lista_table_search_art_mexal.size();ui++) {                     
                                    String codicex = lista_table_search_art_mexal.get(ui).getColumn_codice();
                                    String descrx = lista_table_search_art_mexal.get(ui).getColumn_descrizione();
                                    String ivax = lista_table_search_art_mexal.get(ui).getColumn_iva();
                                    String umx = lista_table_search_art_mexal.get(ui).getColumn_um();
                                    String codaltx = lista_table_search_art_mexal.get(ui).getColumn_codalt();                     
                                    FXMLDocumentController.sqlUtil.insert_gen_tipo_vino_ana_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,id,codicex,descrx,ivax,umx,codaltx,FXMLDocumentController.GLOBAL_ICQRF,cod_committente);    
                                    strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                    tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                    lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                                    lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                                    iterator++;  
                                }//for   
                                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                                 iterator++;                    
                     
                            if(ipos.size()>0){
                                tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
                                valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
                                strJson = util.makeStringJsonDB("OFF",tipoSQLs,strSQLs,tipo_ins,valore,lastIDs,lenghtBidimensionalArrays); 
                                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                                if(data_select.contains("#ERR:")){
                                }else{
                                   ipos.clear();
                                    alores.clear();
                                    strSQLs.clear();
                                    tipoSQLs.clear();
                                    lastIDs.clear();
                                    lenghtBidimensionalArrays.clear();  
                                    iterator = 0;                    
                                }
                            }                                                                           
                    }
                                  
                    //-------scrivo il log -----------------------------------                   
                    FXMLDocumentController.sqlUtil.insert_logger(azienda,sotto_az, "INSERIMENTO ARTICOLO SU TUTTI COMMITTENTI DA MODIFICA PRODOTTO", 
                                   LocalDate.now().toString(), LocalTime.now().toString(),FXMLDocumentController.GLOBAL_UTENTE.toUpperCase(),"FUNZ_MODCREA_ART_SU_COMM"); 
                                   strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                  tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                  lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                                  lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                                  ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                                  alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                                 iterator++;              
                    //fine logger---------------------------------- 
                    if(ipos.size()>0){
                                    tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
                                    valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
                                    strJson = util.makeStringJsonDB("OFF",tipoSQLs,strSQLs,tipo_ins,valore,lastIDs,lenghtBidimensionalArrays); 
                                    data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                                    if(data_select.contains("#ERR:")){                                       
                                    }else{
                                    }
                     }      
                }      
               return ret; 
      }
     public boolean inserisciProdottoSuTuttoDB(String azienda,String sotto_az,String icqrf,String cod_committente,String codice,String descrizione,String sian_cat_prodotto,String sian_cod_stato_fisico,String sian_annata,String sian_classificazione,String sian_atto_certificato,
            String sian_codice_dop_igp,String sian_colore,String sian_biologico,String sian_cod_ebac,String sian_origine_uve,String sian_paese,String sian_paese_provenienza,String sian_cod_zona_viticola,String sian_varieta,String sian_perc_varieta,String sian_altre_varieta,
            String sian_cod_sottozona,String sian_cod_vigna,String sian_menzioni,String sian_pratiche_eno,String sian_massa_volumica,String sian_annata_percentuale,String sian_volume_nominale,String sian_cod_partita_gg_inv,String altre_raspi, String altre_vinacce,
            String altre_cali_uva, String altre_cali_mosto, String sian_metodo_pratica_eno,ObservableList<ColumnTableSearchComponenteMexal> lista_table_search_art_mexal) throws JSONException{
            boolean ret = false;             
            List<String> tipoSQLs = new ArrayList<String>();                       
            List<String> strSQLs = new ArrayList<String>();  
            List<Integer> lenghtBidimensionalArrays = new ArrayList<Integer>();    
            List<Boolean> lastIDs = new ArrayList<Boolean>();     
            String data_select = "";
            int iterator = 0; 
            String[][] tipo_ins = null;
            String[][] valore = null; 
             HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();    
             HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();
            String res[] = new String[1]; 
            res[0] = "";
      
            getCodiciCommittente(FXMLDocumentController.GLOBAL_ICQRF);
            FXMLDocumentController.sqlUtil.insert_gen_tipo_vino_ana("",azienda,sotto_az,icqrf,cod_committente,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_annata,sian_classificazione,sian_atto_certificato,
                    sian_codice_dop_igp,sian_colore,sian_biologico,sian_cod_ebac,sian_origine_uve,sian_paese,sian_paese_provenienza,sian_cod_zona_viticola,sian_varieta,sian_perc_varieta,sian_altre_varieta,
                    sian_cod_sottozona,sian_cod_vigna,sian_menzioni,sian_pratiche_eno,sian_massa_volumica,sian_annata_percentuale,sian_volume_nominale,sian_cod_partita_gg_inv,altre_raspi,altre_vinacce,altre_cali_uva,altre_cali_mosto,sian_metodo_pratica_eno,altre_raspi, altre_vinacce);
                
                    strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                    lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;             
                      
            // the id of the inserted record is kept in @id_oper for the article rows
            lastIDs.add(false);
            tipoSQLs.add("insert");
            strSQLs.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArrays.add(0);                     
            ipos.put(iterator, res);
            alores.put(iterator, res);
            iterator++;
            
            for(int ui = 0;ui<lista_table_search_art_mexal.size();ui++) {                     
                    String codicex = lista_table_search_art_mexal.get(ui).getColumn_codice();
                    String descrx = lista_table_search_art_mexal.get(ui).getColumn_descrizione();
                    String ivax = lista_table_search_art_mexal.get(ui).getColumn_iva();
                    String umx = lista_table_search_art_mexal.get(ui).getColumn_um();
                    String codaltx = lista_table_search_art_mexal.get(ui).getColumn_codalt();                                      
                    FXMLDocumentController.sqlUtil.insert_gen_tipo_vino_ana_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper",codicex,descrx,ivax,umx,codaltx,FXMLDocumentController.GLOBAL_ICQRF,cod_committente);    
                    strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                    lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;  
                }//for
              //-------scrivo il log -----------------------------------    
                FXMLDocumentController.sqlUtil.insert_logger(azienda,sotto_az, "INSERIMENTO ARTICOLO SU TUTTI COMMITTENTI DA CREA PRODOTTO "+codice+" COMM."+cod_committente, 
                               LocalDate.now().toString(), LocalTime.now().toString(),FXMLDocumentController.GLOBAL_UTENTE.toUpperCase(),"FUNZ_CREA_ART_SU_COMM"); 
                               strSQLs.addAll(FXMLDocumentController.sqlUtil.strSQL);
                              tipoSQLs.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                              lenghtBidimensionalArrays.addAll(FXMLDocumentController.sqlUtil.lengthSQL);               
                              lastIDs.addAll(FXMLDocumentController.sqlUtil.lastID);        
                              ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));    
                              alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                             iterator++;          
                //fine logger---------------------------------- 
                
                if(ipos.size()>0){
                    tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
                    valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
                    String strJson = util.makeStringJsonDB("ON",tipoSQLs,strSQLs,tipo_ins,valore,lastIDs,lenghtBidimensionalArrays); 
                    data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);

                    if(data_select.contains("#ERR:")){                         
                    }else{
                        ret = true;                         
                    }
                }
            return ret;
    }
    
}
