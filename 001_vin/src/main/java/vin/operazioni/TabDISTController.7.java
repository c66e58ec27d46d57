package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabDISTController implements Initializable {
    
    

    //CREO LE LISTE DELLE 3 TABELLE------------------------
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    //-------------------------------------------
    List<String> docsMX=null;
    int idRowSelected=0;

    @FXML private CheckBox  check_idSian;
    @FXML private TableView<ColumnTablePoolCompleta> table_1;
    @FXML private TableView<ColumnTablePoolCompleta> table_2;
    @FXML private TableView<ColumnTablePoolCompleta> table_3;
    
    public boolean flag_modifica=false;    
    WorkIndicatorDialog wd=null;
    boolean controlIfChangeDate = false;
    
    public void insert_update(String data_operazione,String prodotto2,String prodotto3,double qtaKg1,double qtaL1,double qtaKg2,double qtaL2,double qtaKg3,double qtaL3,String titoloalcoleff2,String titoloalcoleff3,String note,String altra_varieta2) {
        
        try{
 
        
            int iterator=0;
            Double vasca_vol_ric=0.0;
             

            //RECUPERO I PARAMETRI--------------------------------------------------
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean sian_invio_vasi=Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());     
            //-------------------------------------------------------------------------------



            Double vasca_qta_pul=0.0;
            int iteratorVasca=0;
            int iteratorProdotto=0;
            double qtaKg=0;
            //INZIALIZZO DATI

            String  num_protC="";
            String data_idoC="";
            String ente_certC="";


            List<String> tipoSQL=new ArrayList();
            List<String> strSQL =new ArrayList();
            List<Integer> lenghtBidimensionalArray=new ArrayList();
            List<Boolean> lastID=new ArrayList();
            String str="";
            String data_select="";
            String[][] tipo_ins=null;
            String[][] valore=null;

            //CONTO I CAMPI DA RISERVARE x SOTTOPRODOTTO
            int size1 = table_1.getItems().size();
            int size2 = table_2.getItems().size();
            int size3 = table_3.getItems().size();
            //--------------------------------------------------------------
            int mo=2;
            if(flag_modifica==true){mo++;}
            
            int idsi=0;
            if(Integer.parseInt(check_idSian.getText())>0){idsi=1;}
            
            int mas1=0;
            int mas2=0;
            int mas3=0;
            
            String stato_fisico="";         
            String categoria="";
            String um="";
            String sian="";
            JSONArray ar=null;
            double massa=0;
            double volume_nominale=0;
            //RISERVO CAMPI PER SIAN------------------------------
            for(int i=0;i<size1;i++)
            {                
                String pippo=lista_1.get(i).getColumn_prodotto(); 
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(pippo);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(pippo);  
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian); 
                massa=0;
                volume_nominale=0;
                // When the SIAN JSON array holds more than one object, only the last object's
                // values survive the loop.
                for(int j=0;j<ar.length();j++)
                {      
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa =obj.getDouble("sian_massa_volumica");
                    volume_nominale =obj.getDouble("sian_volume_nominale");           
                }  
                // Must match the condition used when the vessel rows are actually written below;
                // if the two tests disagree, the arrays sized with towt are too short or leave
                // unused rows.
                if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
                {
                    // Each table_1 row reserves its movement insert and @id_mov capture (2) plus
                    // one row per vessel of table_1 when vessel movements will be written, so mas1
                    // is size1*(2+size1) in that case.
                    mas1=mas1+2+size1;
                }else{
                    mas1=mas1+2;
                }

            }
            //RISERVO CAMPI PER SIAN------------------------------
              String prodotto=prodotto2;
              categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
              um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
              sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
              ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);   
              massa=0;
              volume_nominale=0;
              for(int j=0;j<ar.length();j++)
              {      
                  JSONObject obj=ar.getJSONObject(j);
                  stato_fisico=obj.getString("sian_cod_stato_fisico");
                  massa =obj.getDouble("sian_massa_volumica");
                  volume_nominale =obj.getDouble("sian_volume_nominale");           
              }
              if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
              {
                  // prodotto2 and prodotto3 produce a single movement each, so they reserve 2 rows
                  // plus one per vessel of their own table.
                  mas2=mas2+2+size2;
              }else{
                  mas2=mas2+2;
              }             



              prodotto=prodotto3;
              categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
              um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
              sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
              ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);   
              massa=0;
              volume_nominale=0;
              for(int j=0;j<ar.length();j++)
              {      
                  JSONObject obj=ar.getJSONObject(j);
                  stato_fisico=obj.getString("sian_cod_stato_fisico");
                  massa =obj.getDouble("sian_massa_volumica");
                  volume_nominale =obj.getDouble("sian_volume_nominale");           
              }
              if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
              {
                  mas3=mas3+2+size3;
              }else{
                  mas3=mas3+2;
              }    


            //RISERVO I CAMPI PER GLI ALTRI PRODOTTI----------------------------------
            int towt=mo+docsMX.size()+idsi+mas1+mas2+mas3;
            // Row budget: mo covers the operation insert and its @id_oper capture (2), plus the
            // DELETE when modifying; then one row per MX document, one for the SIAN update when
            // idsi is 1, and mas1..mas3 for the movements. Example: flag_modifica true, 2 MX docs,
            // idsi 1, size1=2 with litre product (mas1=2*(2+2)=8), size2=1 litre (mas2=3), size3=0
            // non-vessel (mas3=2): 3+2+1+8+3+2=19 rows.
            tipo_ins=new String[towt][35];
            valore=new String[towt][35];



                // When editing, the old operation row is deleted first in the same batch, so the
                // new insert below replaces it rather than duplicating it.
                if(flag_modifica==true)
                {
                    //selezionata riga da modificare
                    
                    strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
                    tipoSQL.add("delete");
                    lastID.add(false); 

                    //NON UTILIZZATO
                    tipo_ins[iterator][0]="";
                    valore[iterator][0]="";
                     //----------
                    lenghtBidimensionalArray.add(0);
                    iterator++;
                }
                
            
            //INSERISCO L'OPERAZIONE---------------------------------------------------------
                FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "DI", data_operazione,"0","","0","0","0","0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0",FXMLDocumentController.GLOBAL_CODCOMM,"",note ,"1","","","","0","","","","");  
                // sqlUtil exposes its last built statement through shared lists; they are copied
                // right after each insert_* call, before the next call rebuilds them.
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                iterator++;


                 //-----------------------------------------------------------------------------
                lastID.add(false);
                tipoSQL.add("insert");
                // Captures the new operation id in a session variable; every later statement
                // refers to @id_oper, so this must follow the operation insert directly and
                // precede all movements.
                strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                //NON UTILIZZATO
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                //----------
                lenghtBidimensionalArray.add(0);
                iterator++;
            //INSERISCO L'OPERAZIONE---------------------------------------------------------    
                
            //INSERISCO il movimento di magazzino-------------------------------------
                for(int i=0;i<size1;i++)
                {                
                    String pippo=lista_1.get(i).getColumn_prodotto(); 


                    String cod_prod_mx="";
                    String res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(pippo);
                    // A lookup error aborts the whole method before anything is sent, so no
                    // partial batch reaches the server.
                    if(res.equals("#ERR"))
                    {
                        return;
                    }else{
                        // A literal "null" in the lookup result becomes an empty product code.
                        cod_prod_mx=res.replace("null","");
                    };

                    //sian
                    stato_fisico="";
                    categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(pippo);
                    um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    sian=FXMLDocumentController.ricerca.getSianAnaProdotto(pippo);
                    ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);   
                    // massa is reset to 0 here and never reread from the JSON, so for "kg"
                    // products the vessel branch below is skipped and only "l" products write
                    // vessel rows.
                    massa=0;
                    for(int j=0;j<ar.length();j++)
                    {      
                        JSONObject obj=ar.getJSONObject(j);
                        stato_fisico=obj.getString("sian_cod_stato_fisico");       
                    }  

                    // Source movement ("S"): the table_1 quantities are stored negated because
                    // product leaves; qtaKg1/qtaL1 are passed for every row of table_1, not per
                    // row.
                    FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", pippo, "", "", "", "0", -1*qtaKg1+"" , -1*qtaL1+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",lista_1.get(i).getColumn_percigp(),lista_1.get(i).getColumn_titoloalcoltot(),lista_1.get(i).getColumn_titoloalcolpot(),lista_1.get(i).getColumn_titoloalcoleff(),"","","","","",lista_1.get(i).getColumn_altrevarieta());            
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                    iterator++;

                    //-----------------------------------------------------------------------------
                    lastID.add(false);
                    tipoSQL.add("insert");
                    // Re-captures @id_mov after each movement so the vessel rows right after it
                    // attach to that movement; order matters since each new insert overwrites it.
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    //NON UTILIZZATA
                    tipo_ins[iterator][0]="";
                    valore[iterator][0]="";
                    //----------
                    lenghtBidimensionalArray.add(0);
                    iterator++;
                    
                    
                    if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0))
                    {
                        // Inner loop walks all of table_1 for each outer row, so every vessel of
                        // table_1 is linked to each source movement.
                        for(int k=0;k<size1;k++)
                        {
                            int flg_invio=0;
                            if(lista_1.get(k).getColumn_invio()==true){flg_invio=1;}
                            // Vessel quantities for the source side are negated, like the movement
                            // itself.
                            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",table_1.getItems().get(k).getColumn_id()+"","0","DI",pippo,-1*table_1.getItems().get(k).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                            iterator++;                        
                        }
                    }

                }

            // Always true; just scopes the two destination products.
            if(1==1)
            {
                String pippo=prodotto2;

                String cod_prod_mx="";
                String res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(pippo);
                if(res.equals("#ERR"))
                {
                    return;
                }else{
                    cod_prod_mx=res.replace("null","");
                };
                //sian
                stato_fisico="";
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(pippo);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(pippo);
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);   
                massa=0;
                for(int j=0;j<ar.length();j++)
                {      
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");       
                }  
                
                // Destination movement ("C") for prodotto2 with positive quantities.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", pippo, "", "", "", "0", qtaKg2+"" , qtaL2+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"I1","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"","","","",titoloalcoleff2,"","","","","",altra_varieta2);        
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                iterator++;
                
                //-----------------------------------------------------------------------------
                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                //NON UTILIZZATO
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                //----------
                lenghtBidimensionalArray.add(0);
                iterator++;
                

                if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0))
                {
                    for(int i=0;i<size2;i++)
                    {
                        int flg_invio=0;
                        if(lista_2.get(i).getColumn_invio()==true){flg_invio=1;}
                        // Destination vessels get positive litres from table_2.
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",table_2.getItems().get(i).getColumn_id()+"","0","DI",prodotto2,table_2.getItems().get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                        iterator++;                          
                    }
                }

                String pippo2=prodotto3;
                cod_prod_mx="";
                res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(pippo2);
                if(res.equals("#ERR"))
                {
                    return;
                }else{
                    cod_prod_mx=res.replace("null","");
                };
                //sian
                stato_fisico="";
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(pippo2);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(pippo2);
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);   
                massa=0;
                for(int j=0;j<ar.length();j++)
                {      
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");       
                }  
                
                // Second destination movement ("C") for prodotto3, again positive quantities.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", pippo2, "", "", "", "0", qtaKg3+"", qtaL3+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"F","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"","","","",titoloalcoleff3,"","","","","","");        
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                iterator++;  
                
                //-----------------------------------------------------------------------------
                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                //NON UTILIZZATO
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                //----------
                lenghtBidimensionalArray.add(0);
                iterator++;
                

                if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0))
                {
                    for(int i=0;i<size3;i++)
                    {
                        int flg_invio=0;
                        if(lista_3.get(i).getColumn_invio()==true){flg_invio=1;}                    
                        // Vessel id here is read from lista_3 while the litres come from table_3,
                        // so the two must hold rows in the same order.
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",lista_3.get(i).getColumn_id()+"","0","DI",prodotto3,table_3.getItems().get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                        iterator++;                          
                    }
                }


            }
            
            

            //INSERISCO il movimento di magazzino-------------------------------------  

            //AGGIORNO I DATI DI INVIO SIAN----------------------------------------------       

            if(Integer.parseInt(check_idSian.getText().trim())>0)
            {
                // Runs only when the SIAN id text parses to a positive number; a non-numeric text
                // throws NumberFormatException, which the catch below does not handle.
                lastID.add(false);
                tipoSQL.add("update");
                boolean er=check_idSian.isSelected();
                String hj="UPDATE c_operazioni SET invio_sian_id=";  
                // A checked box, or an unchecked one with unchanged date, stores the id with
                // today's date; unchecked with a changed date resets it to 0 and a zero date.
                if(er==true){
                    hj=hj+Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }else if((er==false) && (controlIfChangeDate==false)){
                    hj=hj+Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";

                }else if((er==false) && (controlIfChangeDate==true)){
                    hj=hj+"0,invio_sian_data='0000-00-00' ";
                    
                }
                // Targets the operation just inserted through @id_oper, so this update must run
                // after the SET above in the same session.
                hj=hj+"WHERE id=@id_oper";       



                strSQL.add(hj);

                //NON UTILIZZATO
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                //----------
                lenghtBidimensionalArray.add(0);
                iterator++;
            }

            //INSERISCO I MOVIMENT MX----------------------------------------------       
            for(int i=0;i<docsMX.size();i++) {

                // Each MX document is a pipe-separated record:
                // sigla|serie|numero|date|tipo_mov|causale|magazzino.
                String str_doc=docsMX.get(i).trim();
                String[] a=str_doc.split("\\|");
                //c_movimenti_mx tabella
                String sigla=a[0];
                // Numeric fields may arrive as decimals, e.g. "12.0", and are floored to int.
                int serie=(int)Math.floor(Double.parseDouble(a[1]));
                int numero=(int)Math.floor(Double.parseDouble(a[2]));
                int causale=(int)Math.floor(Double.parseDouble(a[5]));
                int magazzino=(int)Math.floor(Double.parseDouble(a[6]));
                // The date is rebuilt from fixed positions, so a[3] must start with a yyyy-mm-dd
                // form, e.g. "2020-05-03..." gives 2020-05-03; shorter text throws.
                String anno=a[3].substring(0,4);
                String mese=a[3].substring(5,7);
                String gg=a[3].substring(8,10);
                String data=anno+"-"+mese+"-"+gg;
                String tipo_mov=a[4];
                
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie+"", numero+"", data, causale+"", magazzino+"", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                iterator++;   

                //-----------------------------------------------------------------------------
            }

            //INSERISCO I MOVIMENT MX----------------------------------------------         
            //ESEGUO LA PROCEDURA   
            //-----------------------------------------------------------
            String strJson =  FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            
            // The server reply is handed to the wait dialog as its label text; wd must be set
            // before this method runs.
            wd.labelWord=data_select;
            
        }catch(IOException | URISyntaxException | JSONException ex) {
            // Only I/O, URI and JSON errors reach the user as an alert; other runtime exceptions
            // propagate.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.getMessage());
        }
        

    }
        


}
