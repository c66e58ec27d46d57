package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTablePoolImboCarico;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the IMBO operation: one product is unloaded in bulk (lista_1) and one or more
 * packaged lots are loaded (lista_2). All outcomes, success or error, are reported through
 * wd.labelWord rather than by exceptions, so callers must read that field after salva().
 */
public class TabIMBOController implements Initializable {
    

   
     
    public ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolImboCarico> lista_2 = FXCollections.observableArrayList();
    List<String> docsMX = null;
    int idRowSelected = 0;
 
    
 
    @FXML
    public DatePicker dtp_dataoper;
    @FXML
    public TextArea note;

    
    private boolean flag_modifica = false;
    
    
    @FXML
    public TextField editText_prodotto1;
    
    @FXML
    public Label editText_qtalitricali_imb;

  
    @FXML
    public ComboBox cmb_idoneita1;
    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    public TextField editText_titoloalcoltot2;
    
    @FXML
    public TextField editText_titoloalcolpot1;
     @FXML
    public TextField editText_titoloalcolpot2;
     @FXML
    public TextField editText_titoloalcoleff1;
      @FXML
    public TextField editText_titoloalcoleff2;
      @FXML
    public TextField editText_percigp1;
          
    
 WorkIndicatorDialog wd = null;
 boolean flg_richiestamodificamexaldoc = false;
 



    
    
 
  


 /**
  * Validates the form, then, when enabled, writes up to three Mexal documents in order (SCA
  * unload, CAR load, DBP component unload) and finally persists the operation. Any error stops the
  * chain and deletes the documents already created in this call.
  */
 public void salva() throws FileNotFoundException{
    
    try{
  
    String prodotto1 = "";
    String prodotto2 = "";
    String prodotto3 = "";
    String prodotto4 = "";
    String prodotto5 = "";
  
 
    
    String titoloalcoltot1 = "";
    String titoloalcolpot1 = "";
    String titoloalcoltot2 = "";
    String titoloalcoltot3 = "";
    String titoloalcoltot4 = "";
    String titoloalcoltot5 = "";
    String titoloalcolpot2 = "";
    String titoloalcolpot3 = "";
    String titoloalcoleff2 = "";
    String titoloalcoleff1 = "";
   
 
    
    
    String perc_igp1 = "";
    String perc_igp2 = "";
    String perc_igp5 = "";
    String perc_igp3 = "";
    String ente_cert1 = "";
    
   
    
    
    
    String num_prot1 = "";
    
    String data_ido1 = "";
    String ente_cert3 = "";
    String num_prot3 = "";
   
    String data_ido3 = "";
    
    String note_ = "";
    String data_operazione = "";
    String temp_double = "";
    double qtaL1 = 0, qtaKg1 = 0;
    double qtaL2 = 0, qtaKg2 = 0;
    double qtaL3 = 0, qtaKg3 = 0;
    double qtaL4 = 0, qtaKg4 = 0;
    double qtaL5 = 0, qtaKg5 = 0;
    
    
     String tenore_zucchero1 = "";
    String tenore_zucchero3 = "";
    String tenore_zucchero5 = "";
    String esonero_deroga = "";
    String num_doc_giust = "";
    String data_doc_giust = "";
     
 

  
     titoloalcolpot1 = editText_titoloalcolpot1.getText();
     titoloalcoleff1 = editText_titoloalcoleff1.getText();
    titoloalcoltot1 = editText_titoloalcoltot1.getText();
    
    titoloalcolpot2 = editText_titoloalcolpot2.getText();
     titoloalcoltot2 = editText_titoloalcoltot2.getText();
    titoloalcoleff2 = editText_titoloalcoleff2.getText();
   
   
   

       //Controllo campi immessi correttamente
           prodotto1 = editText_prodotto1.getText().trim();
     
            note_ = note.getText().trim();
         String cali = editText_qtalitricali_imb.getText();
          // An empty calibrated-litres label is normalised to "0.0" so the value handed to
          // insert_update is never blank.
          if(cali.equals("") || cali.equals("0.0")) cali = "0.0";
          
          
    LocalDate  fty = dtp_dataoper.getValue();
    if(fty != null){
     
       data_operazione = fty.toString();
      
       
    }
    
      perc_igp1 = editText_percigp1.getText().trim();
     
            
    
   // Totals are plain sums of the table rows; with an empty lista_1 both stay 0, which then fails
   // the quantity check below if any load rows carry litres.
   for(int i = 0;i<lista_1.size();i++){
    qtaKg1 = qtaKg1 + lista_1.get(i).getColumn_qtaKg();
    qtaL1  = qtaL1  + lista_1.get(i).getColumn_qtaL(); 
    }
   
   
   for(int i = 0;i<lista_2.size();i++){
   qtaKg3 = qtaKg3 + lista_2.get(i).getColumn_qtaKg();
    qtaL3  = qtaL3  + lista_2.get(i).getColumn_qtaL(); 
    }
   
   
       // Holds at most 30 blocking messages; count only ever increases, so more than 30 failed
       // checks would overflow the array.
       String[] campi_vuoti = new String[30];
       int count = 0;
       
       
     ////////////////////  MATERIE PRIME ////////////////
       //SE IL PRODOTTO E' VUOTO
       String num_prot = "";
       String ente_cert = "";
       String data_ido = "";
       String stato_fisico = "";
       if(prodotto1.equals("")){
           campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante";
           count++;
       } 
       else{
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);  
         JSONArray arr=  FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
         String atto_cert = "";
         String classificazione = "";
         String codice_zona_viticola = "";
         String pratica_enologica  = "";
         // Only the last element of the SIAN array is kept; with an empty array every field stays
         // "", which triggers the classification and physical-state errors.
         for(int j = 0;j<arr.length();j++){
        JSONObject obj= arr.getJSONObject(j);
         atto_cert = obj.getString("sian_atto_certificato");
          classificazione = obj.getString("sian_classificazione");
           codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
           pratica_enologica = obj.getString("sian_pratiche_eno");
           stato_fisico = obj.getString("sian_cod_stato_fisico");
         }
         // The certification selection is required only when the product's certificate act code is
         // "2"; otherwise the idoneità fields remain empty.
         if(atto_cert.equals("2")){
         
          Object o = cmb_idoneita1.getSelectionModel().getSelectedItem();
          CertificazioneComboBox val = (CertificazioneComboBox)o;
          if(val != null){
                 num_prot = val.getCodice();
                 ente_cert = val.getEntecert();
                 data_ido = val.getDescrizione();
             }
           if( num_prot.equals("")){
              campi_vuoti[count] = "(Idoneità) Campo bloccante";
              count++;
          } 
         }
         
         if(classificazione.equals("")){
           campi_vuoti[count] = "(Prodotto sfuso) Classificazione Campo bloccante";
           count++;
         }
        
           if(stato_fisico.equals("")){
           campi_vuoti[count] = "(Prodotto sfuso) Stato Fisico Campo bloccante";
           count++;
         }
         
         
       
       }
     
 
     
      ////////////////////////////PRODOTTI DI CARICO
       
       for(int i = 0;i<lista_2.size();i++){
    
           if(lista_2.get(i).getColumn_lotto().equals("")){
                 campi_vuoti[count] = "(Prodotto/Lotto) Campo bloccante";
                 count++;
           }
           String stato_fisi = "";
           String prodotto = lista_2.get(i).getColumn_codice();
           String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           // A lookup error aborts at once, before the collected validation messages are shown,
           // and only the lookup error reaches the label.
           if(sian.contains("#ERR")){
             wd.labelWord = sian;
             return;  
           }
           
             JSONArray array=  FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
             for(int j = 0;j<array.length();j++){
             JSONObject obj= array.getJSONObject(j);
            
                if(obj.getString("sian_classificazione").equals("")){
                 campi_vuoti[count] = "(Prodotto carico) Classificazione Campo bloccante";
                 count++;
                  }
                 
                 stato_fisi =  obj.getString("sian_cod_stato_fisico");
                 if(stato_fisi.equals("")){
                     campi_vuoti[count] = "(Prodotto carico) Stato Fisico Campo bloccante";
                    count++;
                  }
                 
                  // A nominal volume of exactly 0 blocks saving, because each loaded lot must have
                  // a container size.
                  if(obj.getDouble("sian_volume_nominale") == 0){
                 campi_vuoti[count] = "(Prodotto carico) Volume Nominale Campo bloccante";
                 count++;
                  }
                 
                    
                 
               
             }
                
        }
       
       
       
      
      
        HashMap lis = FXMLDocumentController.util.getParameters();
        String collegamento_mexal_produzione = lis.get("MEXAL_PRODUZIONE").toString();
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        
        String resulT = "";
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
         String note = this.note.getText().trim();
        note =  note.replace("\n", "");
         note =  note.replace(";", ",");
      
       
      
       
      
      
       // Unload must cover the load: e.g. 1000 L unloaded against 1005 L loaded is rejected, while
       // equal volumes pass.
       if(qtaL1 < qtaL3) {
           campi_vuoti[count] = "(Qta totale) La qta di scarico deve essere maggiore o uguale alla qta di carico ";
           count++;
       }
      
          
     
      // Messages fill from index 0, so a non-null first slot means at least one check failed; all
      // messages are joined one per line after the "#ERR:" prefix.
      if(campi_vuoti[0] != null ){
              String s = "#ERR:";
              StringBuilder builder1 = new StringBuilder();
              for(String s1 : campi_vuoti) {
                  if(s1 != null)
                  builder1.append(s1 + "\r\n");
               }
             wd.labelWord = s+builder1.toString();
              return;
              
      }
     
     
      
      
        /////////////////CREARE DOCUMENTO MEXAL/////////////////////////
           String ret = "";
           resulT = "";
           // Always reset, so a rollback never deletes documents from an earlier save.
           docsMX = new ArrayList<>();
            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();
            
             boolean scriviMexal = false;
          
          
            // When re-confirmation of Mexal documents is required and the record is being edited
            // without an explicit request, the existing documents are loaded instead of rewritten;
            // a new record or an explicit request always writes.
            if(RICHIESTA_DOCMEXAL_MODIFICA){
              if(flg_richiestamodificamexaldoc){
                 scriviMexal = true;
              }
               else if(flag_modifica){
                  docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
               }
              else scriviMexal = true;
             }
              else scriviMexal = true;
           
           
           
           
      
        // Documents are written only when the production link flag is false; when it is true,
        // validation still applies but only the local record is saved.
        if(scriviMexal && Boolean.parseBoolean(collegamento_mexal_produzione) == false){
            
            String s = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            //Per lo scarico converto i litri in chili tramite la massa volumica
            double massa_volumica = 0;
            if(!s.contains("#ERR")){
              JSONArray ar  = FXMLDocumentController.jsonUtil.strJsonToJSONArray(s);
                for(int o = 0;o<ar.length();o++){
               JSONObject  obj =ar.getJSONObject(o);
               massa_volumica = obj.getDouble("sian_massa_volumica");
   
              }
            }
            
          //SCARICO  
          prodotto.clear();
          qta.clear();
          iva_prodotto.clear();
          lotto.clear();
          lotto_qta.clear();
         
        // The article check returns either an error text or an integer count; a value of 0 means
        // the product is not linked in Mexal, so no SCA document is produced.
        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
         if(resulT.contains("#ERR:")){
              wd.labelWord = resulT.trim();
              return;
          }
       
      int collegato = Integer.parseInt(resulT);
  
      if(collegato > 0){
          prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)  );
          // Unit "l" sends litres as they are; any other unit converts by density, e.g. 1000 L at
          // 0.99 gives 990 kg, falling back to litres when no density is known.
          if(um.toLowerCase().equals("l")) qta.add(qtaL1);
         else{ //Quantitá in chili
          String h ="";
          if(massa_volumica > 0){
            qta.add(qtaL1*massa_volumica);
          }
          else qta.add(qtaL1);
         }
          // The unloaded bulk product carries no lot, so an empty lot with quantity 0 keeps the
          // five lists aligned by index.
          lotto.add("");
          lotto_qta.add(0.0);
          iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
      }
           
           
         
           
           
            
            
            if(prodotto.size()> 0){
            
                  String sigla = SIGLA_WBS_MEXAL_SC;
                  String tipo_mov = "SCA";
                  String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                  wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "IMBO", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                  // The returned text is the created document's identifier unless it contains
                  // "#ERR"; identifiers are collected in docsMX so a later failure can delete
                  // them.
                  if(!wd.labelWord.contains("#ERR")){
                   docsMX.add(wd.labelWord);
                   wd.labelWord = "";
                    }
                  else{
                   String tr = FXMLDocumentController.util.deleteDocMX(docsMX);
                   // The label keeps the creation error unless the rollback itself fails, in which
                   // case the rollback error replaces it.
                   if(tr.contains("#ERR")) wd.labelWord = tr;
                   return;
                  }
                  
                
            }
            
            
            
          //CARICO
            prodotto.clear();
            qta.clear();
            lotto.clear();
            iva_prodotto.clear();
            lotto_qta.clear();
          // Rows without a Mexal code are skipped; the quantity is the number of packages, used
          // both as the line quantity and as the lot quantity.
          for(int i = 0;i<lista_2.size();i++){
            
              if(!lista_2.get(i).getColumn_codice_mx().equals("")){
              prodotto.add(lista_2.get(i).getColumn_codice_mx());
              String f = lista_2.get(i).getColumn_nconfezioni()+"";
              qta.add(Double.parseDouble(f));
              iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(lista_2.get(i).getColumn_codice_mx()));
              lotto.add(lista_2.get(i).getColumn_lotto());
              lotto_qta.add(Double.parseDouble(f));
             }
          }
            
              
    
            
            
            
            
            if(prodotto.size()> 0){
              
                  String sigla = SIGLA_WBS_MEXAL_CR;
                  String tipo_mov = "CAR";
                  String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                  wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "IMBO", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                   if(!wd.labelWord.contains("#ERR")){
                   docsMX.add(wd.labelWord);
                   wd.labelWord = "";
                    }
             }
            
            // The label is non-empty only when CAR creation failed, since success clears it; the
            // SCA document is then rolled back as well.
            if(!wd.labelWord.equals("")){
              String tr = FXMLDocumentController.util.deleteDocMX(docsMX);
               if(tr.contains("#ERR")) wd.labelWord = tr;
                    return;
            }
      
           
           //DBP: scarico dei componenti degli articoli caricati
             prodotto.clear();
            qta.clear();
            iva_prodotto.clear();
            lotto.clear();
            lotto_qta.clear();
             
            
           for(int i = 0;i<lista_2.size();i++){
            
            // Only loaded articles flagged as components in Mexal produce DBP lines, again by
            // package count and without lots.
            if(!lista_2.get(i).getColumn_codice_mx().equals("") && FXMLDocumentController.util.getIfComponenteMX(lista_2.get(i).getColumn_codice_mx())){
               
                   prodotto.add(lista_2.get(i).getColumn_codice_mx());
                   qta.add(Double.parseDouble(String.valueOf(lista_2.get(i).getColumn_nconfezioni())));
                   lotto.add("");
                   lotto_qta.add(0.0);
                   iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(lista_2.get(i).getColumn_codice_mx()));
            
                }
           }
           if(prodotto.size()> 0){
              String sigla = SIGLA_WBS_MEXAL_SC;
              String tipo_mov = "DBP";
              String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
              // Unlike SCA and CAR, this call passes true in the tenth flag position and uses the
              // "IMBO-DBP" source tag.
              wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "IMBO-DBP", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti,true,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
               if(!wd.labelWord.contains("#ERR")){
                   docsMX.add(wd.labelWord);
                   wd.labelWord = "";
                    }
            }
           // On failure, all three document types created so far are deleted together.
           if(!wd.labelWord.equals("")){
             String tr = FXMLDocumentController.util.deleteDocMX(docsMX);
               if(tr.contains("#ERR")) wd.labelWord = tr;
                   return;
            }
       
      
        
        }

        
      
           
        // Reached only when no document step failed. Unload litres are passed twice, and qtaKg2 is
        // never assigned, so it is always 0 here; the note is the copy with line breaks removed
        // and semicolons replaced by commas.
        insert_update(data_operazione, prodotto1, "0",stato_fisico,num_prot, ente_cert, data_ido, note, qtaL1, qtaKg1, qtaL1, qtaKg2, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, titoloalcoltot2, titoloalcolpot2, titoloalcoleff2,perc_igp1,cali);

         
    } catch (JSONException | IOException | URISyntaxException | ParseException ex) {
         // Parsing, I/O and date errors are turned into a "#ERR:" label text rather than being
         // rethrown.
         wd.labelWord = "#ERR:" + ex.getMessage();
        
    } 
     
  
 }
 
 
 
 
 
}
