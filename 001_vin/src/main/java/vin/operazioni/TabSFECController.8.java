package vin.operazioni;
import java.util.ArrayList;
import java.util.List;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

public class TabSFECController implements Initializable {
        
            ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList (); 
            
        @FXML ComboBox<CertificazioneComboBox> cmbx_certificazione1;
        
        @FXML public TextField editText_prodotto1;
        @FXML public TextField editText_prodottodescr1;
        
        @FXML public TextField editText_prodotto2;
        @FXML public TextField editText_prodottodescr2;
        
        
   boolean GESTIONE_VASCHE=false;
   WorkIndicatorDialog wd=null;
    public boolean elimina(int id_delete)
    {
     
          int id_sian_deri=0;
        String cod_oper_de="";
          List<String> tipoSQL = new ArrayList<>();
          List<String> strSQL = new ArrayList<>();
          List<Integer> lenghtBidimensionalArray = new ArrayList<>();
          List<Boolean> lastID = new ArrayList<>();
          String str="";
          String data_select="";
          String[][] tipo_ins=null;
          String data_oper="";
          String[][] valore=null;
          String strJson="";
            try
            {
            List<String> cod_articolo = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
          
            lastID.add(false );
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");
                
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL,null, null, lastID,null);
            data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
         
            if(data_select.contains("#ERR:"))
            {
                 wd.labelWord="#ERR:"+  data_select;
                 return false;
            }
            // Only a response other than the literal "[]" is parsed; an empty result set skips the
            // external document deletion and goes straight to the local records.
            if(!data_select.equals("[]"))
            {
            JSONArray arrayJson;
           
            arrayJson =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           
            for(int i=0;i<arrayJson.length();i++)
               {
                 try
                 {
                      // The one-element arrays are the form deleteDocMexal takes for each document
                      // field; a fresh set is built for every row.
                      int[] mx_num=new int[1];
                      String[] mx_data=new String[1]; 
                      String[] mx_cod_cli=new String[1]; 
                      String[] mx_sigla=new String[1]; 
                      int[] mx_ser=new int[1]; 
                      int[] mx_mag=new int[1]; 
                      JSONObject rec;
                     rec = arrayJson.getJSONObject(i);
                     mx_sigla[0]=rec.getString("mx_doc_sigla"); 
                     mx_data[0]=rec.getString("mx_doc_data").replace("-",""); 
                     mx_mag[0]=rec.getInt("mx_doc_magazzino"); 
                     mx_num[0]=rec.getInt("mx_doc_num"); 
                     mx_ser[0]=rec.getInt("mx_doc_ser");
                     mx_cod_cli[0]=rec.getString("mx_doc_clifor"); 
                     
                     // Each row of c_movimenti_mx is one external document; its fields are passed
                     // as one-element arrays, and the date has its dashes removed first, so
                     // "2023-05-10" is sent as "20230510".
                     String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                    
                    // un documento gia' assente in Mexal non e' considerato un errore
                    if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO"))
                    {
                       wd.labelWord="#ERR:"+err;
                       // A failed deletion stops the loop over the remaining documents but does
                       // not end the method: the database delete below still runs, and only
                       // wd.labelWord keeps the error.
                       break;
                    }
                 }
               
                 catch (JSONException e) {
                         
                     wd.labelWord="#ERR:"+e.toString();
                    return false;
                     }
              }
            
            }
            
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            
            lastID.add(false );
            // At most one row is expected for this id; if several come back, the last one's
            // invio_sian_id, cod_oper and data_oper win, and with none they keep 0 and "".
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
            tipoSQL.add("select");
             strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL,null, null, lastID,null);
            data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            if(data_select.contains("#ERR:"))
            {
                 wd.labelWord="#ERR:"+  data_select;
                 return false;
            }
            JSONArray arrayJson;
          
            arrayJson =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // A row missing any of the three fields ends the whole method with the JSON error in
            // wd.labelWord, before anything has been deleted locally.
            for(int i=0;i<arrayJson.length();i++)
            { 
                         try
                         {

                             JSONObject rec;
                            rec = arrayJson.getJSONObject(i);
                            id_sian_deri=rec.getInt("invio_sian_id");
                            cod_oper_de=rec.getString("cod_oper");
                            data_oper=rec.getString("data_oper");

                         }

                        catch (JSONException e) {
                                    // oggetto non trovato o errore.
                                 wd.labelWord="#ERR:"+e.toString();
                             return false;
                             }
            }
                      int id_mov_=0;
                      strSQL = new ArrayList<>();
                      tipoSQL = new ArrayList<>();
                      lastID = new ArrayList<>();

                      lastID.add(false );
                      strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                      tipoSQL.add("select");
                       strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL,null, null, lastID,null);
                      data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                      if(data_select.contains("#ERR:"))
                      {
                           wd.labelWord="#ERR:"+  data_select;
                           return false;
                      }
                      JSONArray arrayJson1;

                      arrayJson1 =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                      // Only the last id from c_movimenti survives the loop, and id_mov_ is not
                      // used later in this method.
                      for(int i=0;i<arrayJson1.length();i++)
                      {              
                         try
                          {

                              JSONObject rec;
                              rec = arrayJson1.getJSONObject(i);
                             id_mov_=rec.getInt("id");
                             

                          }

                        catch (JSONException e) {
                               // oggetto non trovato o errore.
                             wd.labelWord="#ERR:"+e.toString();
                          return false;
                          }
                       }
               
   
                
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            lenghtBidimensionalArray= new ArrayList<>();

            int iterator=0;
            // The arrays hold one row per statement that takes parameters: the DELETE always, plus
            // the re-insert when the operation was already linked to a SIAN send.
            if(id_sian_deri>0)
            {
                tipo_ins=new String[2][14];
                valore=new String[2][14];
                
            }
            else    
            {
                tipo_ins=new String[1][14];
                valore=new String[1][14];
            }
            
            lastID.add(false );
            strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
            tipoSQL.add("delete");
            lenghtBidimensionalArray.add(0);
            
           // The DELETE takes no parameters, so its row in tipo_ins and valore is a single empty
           // cell, and its entry in lenghtBidimensionalArray is 0.
           tipo_ins[iterator][0]="";
            
            valore[iterator][0]="";
            iterator++;
            
            
            lastID.add(false );
            // When invio_sian_id is positive the deleted operation is written back as a new row
            // with tipo_oper "C" and the same cod_oper, data_oper and invio_sian_id, while the
            // document fields are zeroed or emptied.
            if(id_sian_deri>0)
            {
                strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            
                tipoSQL.add("insert");
                
               
                // lenghtBidimensionalArray has 14 here, one for each placeholder and each column
                // in tipo_ins and valore; all three must stay the same length.
                lenghtBidimensionalArray.add(14);
                // lastID is appended twice on this path, so it ends up one entry longer than
                // strSQL and tipoSQL, while on the path without a SIAN id both lists have two
                // entries and lastID has two as well.
                lastID.add(false);
                
                tipo_ins[iterator][0]="string";
                tipo_ins[iterator][1]="string";
                tipo_ins[iterator][2]="string";
                // data_oper is passed exactly as it was read back from c_operazioni, typed "date".
                tipo_ins[iterator][3]="date";
                tipo_ins[iterator][4]="string";
                tipo_ins[iterator][5]="int";
                tipo_ins[iterator][6]="int"; 
                tipo_ins[iterator][7]="int";
                tipo_ins[iterator][8]="string";
                tipo_ins[iterator][9]="int";  
                tipo_ins[iterator][10]="string";
                tipo_ins[iterator][11]="string";
                tipo_ins[iterator][12]="string";
                tipo_ins[iterator][13]="int";
                

                valore[iterator][0]=FXMLDocumentController.GLOBAL_AZIENDA;
                valore[iterator][1]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
                valore[iterator][2]=cod_oper_de;
                valore[iterator][3]=data_oper;
                valore[iterator][4]=""; 
                valore[iterator][5]="0";
                valore[iterator][6]="0";
                valore[iterator][7]="0";
                valore[iterator][8]="";
                valore[iterator][9]="0";
                valore[iterator][10]=FXMLDocumentController.GLOBAL_ICQRF;
                valore[iterator][11]=FXMLDocumentController.GLOBAL_CODCOMM;
                valore[iterator][12]="C";
                valore[iterator][13]=""+id_sian_deri;
                 iterator++;
            }
                // Both statements go in one request with "ON", unlike the two lookups above, which
                // use "OFF".
                strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL ,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                        
                data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                if(data_select.contains("#ERR:"))
                {
                     wd.labelWord="#ERR:"+  data_select;
                     return false;
                }

                 // The method returns false on success as well as on failure, so callers can only
                 // tell what happened by checking wd.labelWord for "#ERR:".
                 return false;
            }
            
          
              catch(Exception ex)
              {
                    
                    // Any other exception, including a null wd, ends up here; a null wd in this
                    // branch then throws again out of the method.
                    wd.labelWord="#ERR:"+ex.toString();
                  
                    return false;
              }
       
           
    
    }
   
     private void onProdotto2Changed(ObservableValue observableValue, String oldValue, String newValue) {
         
        try
        {  
            // The search dialog opens only when the text goes from empty to one character, which
            // is the first keystroke; later keystrokes, and pasting several characters at once, do
            // not open it.
            if(newValue.equals("")==false)
            {
               if(newValue.length()==1)
               {
                     String value_search=editText_prodotto2.getText().trim();
                    
                     FXMLLoader loader =new FXMLLoader((getClass().getResource("/vin/view/SearchProdotto_2.fxml")));
                                        
                     Stage stage = new Stage();    
                     stage.setMaximized(false);
                     stage.setTitle("Prodotto");
                     stage.setScene(new Scene((Pane) loader.load()));

                     SearchProdottoController_2 controller =loader.<SearchProdottoController_2>getController();
                     
                     
                     // The search for the second product is limited to articles whose
                     // sian_cat_prodotto is 15 once cast to a number.
                     controller.setSearch(newValue,"AND (CAST(a.sian_cat_prodotto AS UNSIGNED)=15)",""); 
                     stage.initModality(Modality.APPLICATION_MODAL);
                     stage.setResizable(false);
                     // showAndWait blocks here until the modal dialog closes, so the controller's
                     // getters read the user's choice.
                     stage.showAndWait();
                     
                     String codice= controller.getCodice();
                     String descr= controller.getDesString();
                     String atto_cert=controller.getAttoCert();
                     String sian_cod_stato_fisico=controller.getStatoFisico();
                     String sian_cod_annata=controller.getAnno();
                     int capacita=controller.getCapacita();
                     int id_prodotto_later=controller.getID();
                     if(codice.equals("")==false)
                     {
                        
                         editText_prodotto2.setText(codice);
                         // Once a product has been picked the code field is locked; an empty
                         // choice clears both fields and makes the code editable again.
                         editText_prodotto2.setEditable(false);
                         editText_prodottodescr2.setText(descr);
                        
                         
                     }        
                     else
                     {
                        
                         // Clearing the text fires this listener again with an empty value, which
                         // the check above ignores.
                         editText_prodotto2.setText("");
                         editText_prodotto2.setEditable(true);
                         editText_prodottodescr2.setText("");
                        
                     }
                     stage.close(); 
                     
               }
                    
            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }
      // PER I VINI SE PREVISTO ATTO CERTIFICATIVO NELLA TABELLA PRODOTTI, VIENE ABILITATO LA CERTIFICAZIONE
    
     private void onProdotto1Changed(ObservableValue observableValue, String oldValue, String newValue) {
         
        try
        {    
            if(newValue.equals("")==false)
            {
                if(newValue.length()==1)
                {
                    String value_search=editText_prodotto1.getText().trim();
                    FXMLLoader loader =new FXMLLoader((getClass().getResource("/vin/view/SearchProdotto_2.fxml")));

                    Stage stage = new Stage();    
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));

                    SearchProdottoController_2 controller =loader.<SearchProdottoController_2>getController();

                   
                    // Both branches use the same filter; only the third argument differs, ">0"
                    // when GESTIONE_VASCHE is on and empty otherwise.
                    if(GESTIONE_VASCHE==true)
                        controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 || a.sian_cod_stato_fisico='') AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=14) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))",">0");
                    else
                        controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 || a.sian_cod_stato_fisico='') AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=14) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))","");

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();

                    String codice= controller.getCodice();
                    String descr= controller.getDesString();
                    String atto_cert=controller.getAttoCert();
                    String sian_cod_stato_fisico=controller.getStatoFisico();
                    String sian_cod_annata=controller.getAnno();
                    int capacita=controller.getCapacita();
                    int id_prodotto_later=controller.getID();
                    if(codice.equals("")==false)
                    {
                        
                        editText_prodottodescr1.setText(descr);
                        editText_prodotto1.setText(codice);
                        editText_prodotto1.setEditable(false);
                        
                        // Only an atto_cert of "2" fills the certification combo box for the
                        // chosen code; any other value empties it, and it is also emptied by
                        // sharing the same items list.
                        if(atto_cert.equals("2"))
                            riempiComboBoxCertificazione( codice); 
                        else
                        {
                            items.clear();
                            cmbx_certificazione1.setItems(items);
                        }
                        
                    }        
                    else
                    {
                        // Unlike the second product, no choice here leaves the certification combo
                        // box as it was.
                        editText_prodottodescr1.setText("");
                        editText_prodotto1.setText("");
                        editText_prodotto1.setEditable(true);
                        
                    }
                    stage.close(); 
               }
                    
            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }
     
    
   }
