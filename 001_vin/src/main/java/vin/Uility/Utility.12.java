package vin.Uility;

import classi.sianwbs.CodiceVarieta;
import classi.sianwbs.DettaglioProdotto;
import classi.sianwbs.Lotti;
import classi.sianwbs.Menzioni;
import classi.sianwbs.OperElimina;
import classi.sianwbs.Operazione;
import classi.sianwbs.PaesiProvenienza;
import classi.sianwbs.PraticheEnologiche;
import classi.sianwbs.Prodotto;
import classi.sianwbs.Vasi;
import classi.sianwbs.VasoVinario;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTableGridVasiVinariInvio;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.controller.FXMLDocumentController;

/**
 * Builds JSON payloads and database request strings for clients, vessels,
 * products and operations, and sends them to the server.
 */
public class Utility {
    Sk1SrvCommunicator sk1Comm=new Sk1SrvCommunicator();
    public List<String> checkLayout() throws JSONException{
        List<String>layout=new ArrayList<String>();
        try {
            Properties props = new Properties();
            File f=null;
    
            f=checkIfExistOrCreateConfigProperties("config.properties");
            InputStream is=null;
            
                is = new FileInputStream(f);
             
            
            if(is==null) is = this.getClass().getResourceAsStream("config.properties");
            props.load(is);

            String path=props.getProperty("path_teleaccise");
            String default_layout=props.getProperty("default_layout");
            
            layout.add(path);
            layout.add(default_layout);
            is.close();
        } catch (IOException ex) {
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        }
        return layout;
    }  
       public String searchCliFor(String clifor, String CF) throws JSONException, IOException{
        JSONObject objTestata = new JSONObject();
        objTestata.put("text",clifor);
        JSONArray arrayTestata = new JSONArray();
        arrayTestata.put(objTestata);

        JSONObject objCorpo = new JSONObject();
        objCorpo.put("tipo",CF);
        JSONArray arrayCorpo = new JSONArray();
        arrayCorpo.put(objCorpo);

        JSONObject mainObj = new JSONObject(); 
        mainObj.put("testata",arrayTestata);
        mainObj.put("corpo",arrayCorpo);
        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "mxSelectCli#@"+mainObj.toString()+"#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ);
        return data_select;
    }
     public String searchCliForIndirizziDB(String clifor, String CF) throws JSONException, IOException{
        List<String> tipoSQL=new ArrayList();
        List<String> strSQL=new ArrayList();
        List<String> valore =new ArrayList();
        List<Boolean> lastID=new ArrayList();
        String strJson=null;
        String data_select="";
       
        lastID.add(false);
        tipoSQL.add("select");
        String res="SELECT CONCAT(a.istat_province ,istat_paese ) AS cod_istat_prov_comume,b.cod_fisc,b.pers_fisica,b.p_iva,b.provincia,b.telefono,b.fax,IFNULL(b.cod_pag,0) AS cod_pag,b.web,b.email,a.id,a.codice,a.indirizzo,a.localita,a.cap,a.stato,a.istat_paese,a.paese_iso,a.telefono,a.codice_cliente,a.istat_province,a.azienda,a.sotto_az,b.nome,b.cognome,b.rag_soc \n" +
"FROM gen_ana_indirizzi AS a \n" +
"LEFT JOIN gen_ana_clifor AS b ON a.codice_cliente =b.codice  AND a.azienda =b.azienda AND a.sotto_az=b.sotto_az   "+
               "WHERE a.azienda='"+sqlText(FXMLDocumentController.GLOBAL_AZIENDA)+"' AND a.sotto_az='"+sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ)+"' ";
        // quotes and backslashes in the code are escaped before going into the SQL text
        if(!clifor.equals(""))res+= "AND a.codice='"+clifor.replace("\\", "\\\\").replace("'", "''")+"'";
        strSQL.add(res);
        strJson=makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        
        return data_select;
    }
       public String searchCliForDB(String clifor, String CF) throws JSONException, IOException{
        List<String> tipoSQL=new ArrayList();
        List<String> strSQL=new ArrayList();
        List<String> valore =new ArrayList();
        List<Boolean> lastID=new ArrayList();
        String strJson=null;
        String data_select="";
       
        lastID.add(false);
        tipoSQL.add("select");
        String res="SELECT * FROM(SELECT azienda,sotto_az,IFNULL(tipo,'') AS tipo,IFNULL(codice,'') AS codice,IFNULL(rag_soc,'') AS rag_soc,IFNULL(nome,'') AS nome,IFNULL(cognome,'') AS cognome,IFNULL(p_iva,'') AS p_iva,IFNULL(cod_fisc,'') AS cod_fisc,IFNULL(indirizzo,'') AS indirizzo,IFNULL(cap,'') AS cap,IFNULL(localita,'') AS localita,IFNULL(provincia,'') AS provincia,IFNULL(telefono,'') AS telefono,IFNULL(fax,'') AS fax,IFNULL(email,'') AS email,IFNULL(web,'') AS web,IFNULL(cod_pag,0) AS cod_pag,IFNULL(pers_fisica,'') AS pers_fisica,IFNULL(paese_iso,'') AS paese_iso,IFNULL(cod_istat_prov_comume,'') AS cod_istat_prov_comume FROM gen_ana_clifor WHERE azienda='"+sqlText(FXMLDocumentController.GLOBAL_AZIENDA)+"' AND sotto_az='"+sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ)+"' ";
        // quotes and backslashes in the filters are escaped before going into the SQL text
        if(!CF.equals(""))res+= "AND tipo='"+CF.replace("\\", "\\\\").replace("'", "''")+"' ";
        if(!clifor.equals(""))res+= "AND codice='"+clifor.replace("\\", "\\\\").replace("'", "''")+"'";
        res+=
                "UNION\n" +
"SELECT a.azienda,a.sotto_az,'' AS tipo,IFNULL(b.codice,'') AS codice,IF(IFNULL(b.descrizione,'')='',IFNULL(a.rag_soc,''),IFNULL(b.descrizione,'')) AS rag_soc,'' AS nome,'' AS cognome,IFNULL(a.p_iva,'') AS p_iva,\n" +
"IFNULL(a.cod_fisc,'') AS cod_fisc,IFNULL(b.indirizzo,'') AS indirizzo,IFNULL(b.cap,'') AS cap,IFNULL(b.localita,'') AS localita,'' AS provincia,IFNULL(a.telefono,'') AS telefono,\n" +
"IFNULL(a.fax,'') AS fax,IFNULL(a.email,'') AS email,IFNULL(a.web,'') AS web,IFNULL(a.cod_pag,0) AS cod_pag,'' AS pers_fisica,IFNULL(b.paese_iso,'') AS paese_iso,\n" +
"IFNULL(b.istat_province,'') AS cod_istat_prov_comume \n" +
"FROM gen_ana_indirizzi AS b \n" +
"LEFT JOIN gen_ana_clifor AS a ON b.codice_cliente=a.codice AND b.azienda=a.azienda AND b.sotto_az=a.sotto_az  \n"+
               "WHERE a.azienda='"+sqlText(FXMLDocumentController.GLOBAL_AZIENDA)+"' AND a.sotto_az='"+sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ)+"' ";
        if(!CF.equals(""))res+= "AND a.tipo='"+CF.replace("\\", "\\\\").replace("'", "''")+"' ";
         if(!clifor.equals(""))res+= "AND b.codice='"+clifor.replace("\\", "\\\\").replace("'", "''")+"'";
        res+=
                ") AS a GROUP BY a.azienda,a.sotto_az,a.codice";
        strSQL.add(res);
        strJson=makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        
        return data_select;
    }
       
        public JSONObject makeObjectJsonDB(String transaction, List<String>tipo,List<String>strSQL,String [][] tipo_ins, String[][]valore,List<Boolean> last_ID,List<Integer> lenghtBidimensionalArray) throws JSONException{
        JSONObject ret=null;
        JSONObject mainObj = new JSONObject(); 
        JSONArray arrayGeneral = new JSONArray();
        JSONObject objVal = new JSONObject();
        
        for(int i=0;i<tipo.size();i++){
            
            JSONObject objTestata = new JSONObject();
            objTestata.put("transaction",transaction);
            objTestata.put("tipo",tipo.get(i));
            objTestata.put("strSQL",strSQL.get(i));
            objTestata.put("last_ID",last_ID.get(i));
             List<String> list = new ArrayList<String>();
             List<String> list2 = new ArrayList<String>();
            if(tipo_ins!=null && valore!=null){
                objTestata.put("lenghtBidimensionalArray", lenghtBidimensionalArray.get(i));
              
                if(i<valore.length){
                    
                    if(!valore[i][0].equals("")){
                        for(int k=0;k<valore[i].length;k++){
                                
                            list.add(valore[i][k]);
                            list2.add(tipo_ins[i][k]);
                        }
                            objTestata.put("tipo_ins",list2);  
                            objTestata.put("valore",list); 
                    }
                    else{
                            objTestata.put("tipo_ins",list2);  
                            objTestata.put("valore",list);
                }
                    }  
                else{
                            objTestata.put("tipo_ins",list2);  
                            objTestata.put("valore",list);
                    }
                
            }
            else{
                    objTestata.put("tipo_ins",list);  
                    objTestata.put("valore",list2); 
                }
         
            objVal.put(i+"", objTestata);
            arrayGeneral.put(objVal);
            }
        mainObj.put("testata",arrayGeneral);
        ret=mainObj;
        return ret;
    }
    
        public JSONObject makeJSONCancSoggTrasp(List<ColumnTableClienti> lista) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray arrayGeneral = new JSONArray();
            JSONObject objVal = new JSONObject();
            for(int i=0;i<lista.size();i++){
                JSONObject objTestata = new JSONObject();
                objTestata.put("codice",(lista.get(i).getColumn_codice()));
                objVal.put(i+"", objTestata);
                arrayGeneral.put(objVal);
            }
            mainObj.put("lista",arrayGeneral);
            return mainObj;
        }
         public JSONObject makeJSONCancVasi(List<VasoVinario> lista) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray arrayGeneral = new JSONArray();
            for(int i=0;i<lista.size();i++){
                JSONObject objTestata = new JSONObject();
                objTestata.put("cod_vaso",(lista.get(i).getCodice_vaso()));
                arrayGeneral.put(objTestata);
            }
            mainObj.put("lista",arrayGeneral);
            return mainObj;
        }
    
         public JSONObject makeJSONSendVasoT(List<ColumnTableGridVasiVinariInvio> lista) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray arrayGeneral = new JSONArray();
            JSONObject objVal = new JSONObject();
            for(int i=0;i<lista.size();i++){
                JSONObject obj = new JSONObject();
                obj.put("descr_vaso",(lista.get(i).getColumn_descrizione()));
                obj.put("volume_vaso",(lista.get(i).getColumn_capacita()));
                obj.put("tipo_vaso",(lista.get(i).getColumn_tipovaso()));
                obj.put("cod_vaso",(lista.get(i).getColumn_codicevaso()));
                objVal.put(i+"", obj);
                arrayGeneral.put(objVal);
            }
            mainObj.put("lista",arrayGeneral);
            return mainObj;
        }
        
        
        
        private JSONArray getProdotto1JSON(List<Prodotto> prodotto) throws JSONException{
            JSONArray prod1 = new JSONArray();
            for(int j=0;j<prodotto.size();j++){
                JSONObject objProd = new JSONObject();
                objProd.put("trattamento",prodotto.get(j).getTrattamento());
                objProd.put("metodope",prodotto.get(j).getMetodope());
                objProd.put("tenorezucchero",prodotto.get(j).getTenorezucchero());
                objProd.put("titoloalcolpot",prodotto.get(j).getTitoloalcolpot());
                objProd.put("titoloalcoleff",prodotto.get(j).getTitoloalcoleff());
                objProd.put("titoloalcoltot",prodotto.get(j).getTitoloalcoltot());
                objProd.put("column_quantita",prodotto.get(j).getColumn_quantita());
                objProd.put("cali",prodotto.get(j).getCali());
                objProd.put("gg_inv",prodotto.get(j).getGg_inv());
                objProd.put("grado_acidita",prodotto.get(j).getGrado_acidita());
                objProd.put("percigp",prodotto.get(j).getPerc_igp());
                objProd.put("montegradi",prodotto.get(j).getMontegradi());
                
                List<Vasi> vas=prodotto.get(j).getVasi();
                JSONArray vasi = new JSONArray();
                for(int k=0;k<vas.size();k++){
                    JSONObject objvaso = new JSONObject();
                    objvaso.put("codice",vas.get(k).getCodice());
                    vasi.put(objvaso);
                }
                List<Lotti> lot=prodotto.get(j).getLotti();
                JSONArray lotti = new JSONArray();
                for(int k=0;k<lot.size();k++){
                    JSONObject objLot = new JSONObject();
                    objLot.put("lotto",lot.get(k).getLotto());
                    objLot.put("pezzi",lot.get(k).getPezzi());
                    objLot.put("num_inizio_fascette",lot.get(k).getNum_inizio_fascette());
                    objLot.put("num_fine_fascette",lot.get(k).getNum_fine_fascette());
                    objLot.put("serie_fascette",lot.get(k).getSerie_fascette());
                    objLot.put("vol_nom",lot.get(k).getVol_nom());
                    lotti.put(objLot);
                }
                DettaglioProdotto dettaglioProd=prodotto.get(j).getDettaglio();
                JSONArray dettaglio = new JSONArray();
                
                    JSONObject obJ = new JSONObject();
                    obJ.put("codice_sian",dettaglioProd.getCodice_sian());
                    obJ.put("categoria",dettaglioProd.getCategoria());
                    obJ.put("attoCert",dettaglioProd.getAttoCert());
                    obJ.put("cod_statofisico",dettaglioProd.getCod_statofisico());
                    obJ.put("classificazione",dettaglioProd.getClassificazione());
                    obJ.put("codDopIGP",dettaglioProd.getCodDopIGP());
                    obJ.put("origineUve",dettaglioProd.getOrigineUve());
                    obJ.put("codEbacchus",dettaglioProd.getCodEbacchus());
                    obJ.put("provenienza",dettaglioProd.getProvenienza());
                    obJ.put("codZonaViticola",dettaglioProd.getCodZonaViticola());
                    obJ.put("altre_varieta",dettaglioProd.getAltre_varieta());
                    obJ.put("cod_sottoZona",dettaglioProd.getCod_sottoZona());
                    obJ.put("cod_vigna",dettaglioProd.getCod_vigna());
                    obJ.put("cod_colore",dettaglioProd.getCod_colore());
                    obJ.put("biologico",dettaglioProd.getBiologico());
                    obJ.put("cod_partita",dettaglioProd.getCod_partita());
                    obJ.put("annata",dettaglioProd.getAnnata());
                    obJ.put("perc_annata",dettaglioProd.getPerc_annata());
                    obJ.put("massa_vol",dettaglioProd.getMassa_vol());
                    obJ.put("data_cert",dettaglioProd.getData_cert());
                    obJ.put("num_cert",dettaglioProd.getNum_cert());
                    obJ.put("gg_inv","");
                    obJ.put("um_capacitaimb",dettaglioProd.getUm_capacitaimb());
                    List<PaesiProvenienza> paesep=dettaglioProd.getPaesi_provenienza();
                    JSONArray paese = new JSONArray();
                    for(int l=0;l<paesep.size();l++){
                        JSONObject objLot = new JSONObject();
                        objLot.put("codice",paesep.get(l).getCodice());
                        paese.put(objLot);
                    }
                    List<CodiceVarieta> codva=dettaglioProd.getCod_varieta();
                    JSONArray codv = new JSONArray();
                    for(int l=0;l<codva.size();l++){
                        JSONObject objLot = new JSONObject();
                        objLot.put("codice",codva.get(l).getCodice());
                        objLot.put("percentuale",codva.get(l).getPercentuale());
                        codv.put(objLot);
                    }
                    List<Menzioni> menzio=dettaglioProd.getMenzioni();
                    JSONArray menz = new JSONArray();
                    for(int l=0;l<menzio.size();l++){
                        JSONObject objLot = new JSONObject();
                        objLot.put("codice",menzio.get(l).getCodice());
                        menz.put(objLot);
                    }
                    List<PraticheEnologiche> pratiche_enop=dettaglioProd.getPratiche_enologiche();
                    JSONArray pratiche_eno = new JSONArray();
                    for(int l=0;l<pratiche_enop.size();l++){
                        JSONObject objLot = new JSONObject();
                        objLot.put("codice",pratiche_enop.get(l).getCodice());
                        pratiche_eno.put(objLot);
                    
                    }
                    obJ.put("paesi_provenienza", paese);
                    obJ.put("cod_varieta", codv);
                    obJ.put("menzioni", menz);
                    obJ.put("pratiche_enologiche", pratiche_eno);
                    
                    dettaglio.put(obJ);
               
            
                objProd.put("vasi",vasi);
                objProd.put("lotti", lotti);
                objProd.put("dettaglio", dettaglio);
            
                prod1.put(objProd);
            }
            return prod1;
        }
        
        public JSONObject makeJSONSendOperazione(List<Operazione> operazione) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray oper = new JSONArray();
            JSONObject objVal = new JSONObject();
            for(int i=0;i<operazione.size();i++){
                JSONObject obj = new JSONObject();
                obj.put("num_doc_giust",operazione.get(i).getNum_doc_giust());
                obj.put("data_doc_giust",operazione.get(i).getData_doc_giust());
                obj.put("note",operazione.get(i).getNote());
                obj.put("cod_fornitore",operazione.get(i).getCod_fornitore());
                obj.put("numero_operazione",operazione.get(i).getNumero_operazione());
                obj.put("data_operazione",operazione.get(i).getData_operazione());
                obj.put("nome_operazione",operazione.get(i).getNome_operazione());
                obj.put("esonero_deroga",operazione.get(i).getEsonero_deroga());
               
                List<Prodotto> prodotti1=operazione.get(i).getProdotto1();
                List<Prodotto> prodotti2=operazione.get(i).getProdotto2();
                List<Prodotto> prodotti3=operazione.get(i).getProdotto3();
                List<Prodotto> prodotti4=operazione.get(i).getProdotto4();
                List<Prodotto> prodotti5=operazione.get(i).getProdotto5();
                obj.put("prodotto1",getProdotto1JSON(prodotti1));
                obj.put("prodotto2",getProdotto1JSON(prodotti2));
                obj.put("prodotto3",getProdotto1JSON(prodotti3));
                obj.put("prodotto4",getProdotto1JSON(prodotti4));
                obj.put("prodotto5",getProdotto1JSON(prodotti5));
                               
                objVal.put(i+"", obj);
                oper.put(objVal);
            }
            mainObj.put("operazioni",oper);
            return mainObj;
            
        }
        
        
        
        
        public JSONObject makeJSONSendVaso(List<VasoVinario> operazione) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray oper = new JSONArray();
            for(int i=0;i<operazione.size();i++){
                JSONObject obj = new JSONObject();
                obj.put("descr_vaso",operazione.get(i).getDescrizione());
                obj.put("volume_vaso",operazione.get(i).getVolume());
                obj.put("tipo_vaso",operazione.get(i).getTipo_vaso());
                obj.put("cod_vaso",operazione.get(i).getCodice_vaso());
               
                oper.put(obj);
            }
            mainObj.put("lista",oper);
            return mainObj;
            
        }
        
        public JSONObject makeJSONSendCancOperazione(List<OperElimina> operazione) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray oper = new JSONArray();
            for(int i=0;i<operazione.size();i++){
                JSONObject obj = new JSONObject();
                obj.put("data_oper",operazione.get(i).getData_oper());
                obj.put("cod_oper",operazione.get(i).getCod_oper());
                obj.put("num_oper",operazione.get(i).getNum_oper());
               
                oper.put(obj);
            }
            mainObj.put("lista",oper);
            return mainObj;
            
        }
        
        public JSONObject makeJSONVigne(List<ColumnTableCodiceDescrizione>lista) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray oper = new JSONArray();
            for(int i=0;i<lista.size();i++){
                JSONObject obj = new JSONObject();
                    obj.put("descrizione", lista.get(i).getColumn_descrizione());
                    obj.put("codice", lista.get(i).getColumn_codice());
                    oper.put(obj);
            }
            mainObj.put("lista",oper);
            return mainObj;
        }

        private static String sqlText(Object value){
            return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
        }
}
