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
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

 /**
  * Form controller for the ARMC operation: two unload products and one load product, each with its
  * own list of quantity rows.
  */
 public class TabARMCController implements Initializable {

   
     /**
      * Rows for the first unload product; salva() sums their Kg and L columns into qtaKg1 and
      * qtaL1.
      */
     ObservableList<ColumnTablePoolCompleta> lista_1=FXCollections.observableArrayList();
    /**
     * Rows for the second unload product, summed into qtaKg2 and qtaL2.
     */
    ObservableList<ColumnTablePoolCompleta> lista_2=FXCollections.observableArrayList();
    /**
     * Rows for the load product, summed into qtaKg3 and qtaL3.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3=FXCollections.observableArrayList();

  /**
   * Identifiers of the Mexal documents written or found for this operation. salva() replaces the
   * list on each call, and it is the list passed to deleteDocMX when a later document fails.
   */
  List<String> docsMX = null;
    /**
     * Row id of the operation being edited. It is passed to the document-number lookup, to
     * createDocMX, and to getDocumentiFromID when a modification reuses existing documents.
     */
    int idRowSelected=0;
    
    @FXML
    private DatePicker dtp_dataoper;
   
    @FXML
    private DatePicker dtp_datadocgiust;
    @FXML
    private TextField editText_numdocgiust;
 
    @FXML
    private TextArea note;
   
     @FXML
    public TextField editText_prodotto1;
    @FXML
    private TextField editText_igp1;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_metodope1;
    @FXML
    private TextField editText_titoloalcoltot1;
    @FXML
    private TextField editText_altrevarieta1;
    
    @FXML
    public TextField editText_prodotto2;
    @FXML
    private TextField editText_titoloalcolpot2;
    
    @FXML
    public TextField editText_prodotto3;
 
    @FXML
    private TextField editText_igp3;
    @FXML
    private TextField editText_titoloalcoltot3;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_metodope3;
    @FXML
    private TextField editText_altrevarieta3;
    
    
   
    
     /**
      * True when editing an existing operation. With RICHIESTA_DOCMEXAL_MODIFICA on, this decides
      * whether Mexal documents are rewritten or only reloaded.
      */
     public boolean flag_modifica=false;
    /**
     * Progress dialog whose labelWord carries the outcome of salva(). A value starting with
     * "#ERR:" reports failure, and an empty string means every document step succeeded. Must be
     * set before salva() runs, since it is dereferenced without a null check.
     */
    WorkIndicatorDialog wd=null;
    /**
     * When set, forces a rewrite of the Mexal documents even in modification mode, where they
     * would otherwise be reused.
     */
    boolean flg_richiestamodificamexaldoc=false;
  
    
   

    // Validates the form, writes the Mexal unload/load documents and then saves the operation.
    public void salva() throws  JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException  {
        String prodotto1="";
        String prodotto2="";
        String prodotto3="";
        String prodotto4="";
        String prodotto5="";
        String titoloalcoltot1="";
        String titoloalcolpot1="";
        String titoloalcoltot2="";
        String titoloalcoltot3="";
        String titoloalcoltot4="";
        String titoloalcoltot5="";
        String titoloalcolpot2="";
        String titoloalcolpot3="";
        String titoloalcolpot4="";
        String titoloalcolpot5="";
        String titoloalcoleff3="";
        String titoloalcoleff1="";
        String perc_igp1="";
        String perc_igp2="";
        String perc_igp5="";
        String perc_igp3="";
        String ente_cert1="";
        String num_prot1="";
        String data_ido1="";
        String ente_cert3="";
        String num_prot3="";
        String data_ido3="";
        String note_="";
        String data_operazione="";
         String temp_double="" ;
         double qtaL1=0.0;
         double qtaKg1=0.0;
        double qtaL2=0.0;
         double qtaKg2=0.0;
         double qtaL3=0.0;
         double qtaKg3=0.0;
         double qtaL4=0.0;
         double qtaKg4=0.0;
         double qtaL5=0.0;
         double qtaKg5=0.0;
        String tenore_zucchero1 = "";
        String tenore_zucchero3="";
        String metodope1="";
        String metodope3="";
        String altre_varieta1="";
        String altre_varieta3="";
        String esonero_deroga="";
        String num_doc_giust="";
        String data_doc_giust="";
        
        prodotto2=editText_prodotto2.getText().trim();
        prodotto1=editText_prodotto1.getText().trim();
        prodotto3=editText_prodotto3.getText().trim();
        altre_varieta1=editText_altrevarieta1.getText().trim();
        altre_varieta3=editText_altrevarieta3.getText().trim();
        note_=note.getText().trim();
        LocalDate fty = (LocalDate) dtp_dataoper.getValue();
        if (fty!=null){
        data_operazione=fty.toString();
        }
       
        fty = (LocalDate) dtp_datadocgiust.getValue();
        if (fty!=null){
        data_doc_giust=fty.toString();
        }
        num_doc_giust=editText_numdocgiust.getText().trim();
         perc_igp1=editText_igp1.getText().trim();
       
        perc_igp3=editText_igp3.getText().trim();
        titoloalcoltot1=editText_titoloalcoltot1.getText().trim();
        titoloalcolpot2=editText_titoloalcolpot2.getText().trim();
        titoloalcoltot3=editText_titoloalcoltot3.getText().trim();
        CodiceDescrizione des = cmbx_metodope1.getSelectionModel().getSelectedItem();
            if (des!=null){
            metodope1=des.getCodice();
        }
             des=  cmbx_metodope3.getSelectionModel().getSelectedItem();
            if (des!=null){
            metodope3=des.getCodice();
        }
        
         for (int i = 0; i < lista_1.size(); i++) {
          qtaKg1+=lista_1.get(i).getColumn_qtaKg();
          qtaL1+=lista_1.get(i).getColumn_qtaL();
        }
         
          for (int i = 0; i < lista_2.size(); i++) {
          qtaKg2+=lista_2.get(i).getColumn_qtaKg();
          qtaL2+=lista_2.get(i).getColumn_qtaL();
        }
           for (int i = 0; i < lista_3.size(); i++) {
          qtaKg3+=lista_3.get(i).getColumn_qtaKg();
          qtaL3+=lista_3.get(i).getColumn_qtaL();
        }
          // Holds at most 30 messages. The checks below add at most 17, but adding new checks past
          // that size would throw ArrayIndexOutOfBoundsException.
          String []campi_vuoti=new String[30];
          int count=0;
          //CONTROLLO DEI BLOCANTI------------------------------------------------------------------------------------------------------------------
      if (num_doc_giust.equals(""))
        {
      campi_vuoti[count]="NumeroDocGiust Campo bloccante";
      count++;
        }
       if (data_doc_giust.equals(""))
        {
      campi_vuoti[count]="DataDocGiust Campo bloccante";
      count++;
         }
       
        if (prodotto1.equals(""))
        {
      campi_vuoti[count]="(Prodotto Scarico) Campo bloccante";
      count++;
     }  
        else{
           // Only the last element of the returned array is kept by the loop. With an empty array
           // every field stays "", so atto_cert, classificazione, pratica_enologica and
           // stato_fisico all fail their checks.
           String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
           
            for (int j = 0; j < arr.length(); j++) {
            JSONObject obj = arr.getJSONObject(j);
            atto_cert=obj.getString("sian_atto_certificato");
            classificazione=obj.getString("sian_classificazione");
            codice_zona_viticola=obj.getString("sian_cod_zona_viticola");
              pratica_enologica=obj.getString("sian_pratiche_eno");
              stato_fisico=obj.getString("sian_cod_stato_fisico");
          
            }
           if (atto_cert.equals(""))
            {
       campi_vuoti[count]="(Prodotto scarico) Atto/Certificato Campo bloccante";
         count++;
            }
           
            if (classificazione.equals("")){
            campi_vuoti[count]="(Prodotto scarico) Classificazione Campo bloccante";
         count++;
            }
             // The physical state must be exactly "1". An empty or missing value fails too, so
             // this is blocking even when the lookup returns nothing.
             if (!stato_fisico.equals("1"))
            {
                campi_vuoti[count]="(Prodotto scarico) Stato Fisico Campo bloccante";
         count++;
            }
              if (pratica_enologica.equals("")) {
             campi_vuoti[count]="(Prodotto scarico) Pratica Enologica Campo bloccante";
         count++;     
              }
        }
          if (prodotto2.equals(""))
        {
      campi_vuoti[count]="(Prodotto Scarico2) Campo bloccante";
      count++;
     } 
          else{
           // For the second unload product only the potential alcohol title is checked. The other
           // SIAN values read here take no part in validation.
           String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            double massa_vol=0.0;
            for (int j = 0; j < arr.length(); j++) {
            JSONObject obj = arr.getJSONObject(j);
            atto_cert=obj.getString("sian_atto_certificato");
            classificazione=obj.getString("sian_classificazione");
            codice_zona_viticola=obj.getString("sian_cod_zona_viticola");
              pratica_enologica=obj.getString("sian_pratiche_eno");
              stato_fisico=obj.getString("sian_cod_stato_fisico");
              // getDouble throws JSONException if sian_massa_volumica is absent or not numeric,
              // which aborts salva() before any document is written.
              massa_vol=obj.getDouble("sian_massa_volumica");
          
            }
          
            
             if (titoloalcolpot2.equals(""))
            {
                campi_vuoti[count]="(Prodotto scarico2) TitoloAlcolPot Campo bloccante";
         count++;
            }
          }
         
      if (prodotto3.equals(""))
        {
      campi_vuoti[count]="(Prodotto Carico) Campo bloccante";
      count++;
     } 
      else{
                  String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            for (int j = 0; j < arr.length(); j++) {
            JSONObject obj = arr.getJSONObject(j);
            atto_cert=obj.getString("sian_atto_certificato");
            classificazione=obj.getString("sian_classificazione");
            codice_zona_viticola=obj.getString("sian_cod_zona_viticola");
              pratica_enologica=obj.getString("sian_pratiche_eno");
              stato_fisico=obj.getString("sian_cod_stato_fisico");
            }
             // The load product needs the same SIAN data as the first unload product, checked in a
             // different order, so messages appear in that order.
             if (!stato_fisico.equals("1"))
            {
                campi_vuoti[count]="(Prodotto carico) Stato Fisico Campo bloccante";
         count++;
            }
             
      if (pratica_enologica.equals("")) {
             campi_vuoti[count]="(Prodotto carico) Pratica Enologica Campo bloccante";
         count++; 
      }
              if (classificazione.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Classificazione Campo bloccante";
         count++;
            }
               if (atto_cert.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Atto/Certificato Campo bloccante";
         count++;
            }
               
      }
          
    //GESTIONE MEXAL-----------------------------------------------------------------------------------------------------------------------------------------------------------
    
       HashMap lis = FXMLDocumentController.util.getParameters();
        // Each parameter lookup calls toString() on the map value, so a missing key throws
        // NullPointerException. This happens even when validation has failed, because the error
        // return comes after these reads.
        String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
        String resulT="";
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String SIGLA_WBS_MEXAL_SC=lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR=lis.get("SIGLA_WBS_MEXAL_CR").toString();
     
      
     
      // Messages fill the array from index 0 with no gaps, so a null first slot means no check
      // failed.
      if (campi_vuoti[0] != null) {
          StringBuilder builder = new StringBuilder();
          for (String s : campi_vuoti) {
             if (s!=null){
              builder.append( s  +"\r\n");
              }
              
          }
          // All blocking messages go out in one "#ERR:" string separated by CRLF, and nothing is
          // written to Mexal or saved.
          wd.labelWord="#ERR:"+builder.toString();
            return;
          
      }
       String ret="";
         resulT="";
         docsMX = new ArrayList<>();
         List<String> prodotto = new ArrayList<>();
         List<Double> qta = new ArrayList<>();
         List<String> iva_prodotto = new ArrayList<>();
         List<String> lotto = new ArrayList<>();
         List<Double> lotto_qta = new ArrayList<>();
         
          boolean scriviMexal=false;    
                // Decides whether to write Mexal documents. With RICHIESTA_DOCMEXAL_MODIFICA off,
                // they are always written. With it on, they are written for a new operation or on
                // explicit request. Otherwise the existing documents for idRowSelected are loaded
                // into docsMX and the operation is saved without rewriting them.
                if (RICHIESTA_DOCMEXAL_MODIFICA) {
                if (flg_richiestamodificamexaldoc) {               
                scriviMexal=true;                
                }else{
                      if (flag_modifica==true) {  
                    docsMX= FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                       }else{
                    scriviMexal=true;
                    }
                }
                } else {
              scriviMexal=true;   
                }
                    
                    
              if (scriviMexal) {
                   
                     //SCARICO 1
                       String stato_fisico="";
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);  
        String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
         String sian1 = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
          JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian1);
           double massa=0.0;
           double volume_nominale=0.0;
          for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa=obj.getDouble("sian_massa_volumica");
            volume_nominale=obj.getDouble("sian_volume_nominale");
          }
            String h="";
            // checkArtMexal returns either an "#ERR:" message or an integer string; any other text
            // makes parseInt throw NumberFormatException. A value of 0 or less means the article
            // has no Mexal link, so it is left out of the document.
            resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
          if (resulT.contains("#ERR:")){
          wd.labelWord=resulT.trim();
          return;
          }
               int collegato=Integer.parseInt(resulT);
             if (collegato > 0) {
                            h = "";
                            // The unit of the product category picks the quantity: litres when the
                            // unit is "l" in any case, kilograms otherwise. For example, rows of
                            // 100 L/98 Kg and 50 L/49 Kg on a litre product give a line of 150.
                            if (um.toLowerCase().equals("l")){
                            
                           iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                           qta.add(qtaL1);
                          // Lotto and lotto_qta are filled in step with prodotto, qta and
                          // iva_prodotto, so the five lists stay index-aligned for createDocMX.
                          lotto.add("");
                           lotto_qta.add(0.0);
                            }else{
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                           qta.add(qtaKg1);
                          lotto.add("");
                           lotto_qta.add(0.0);
                             }
            } 
             //SCARICO 2
              categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);  
       um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
         sian1 = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
           ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian1);
           massa=0.0;
           volume_nominale=0.0;
          for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa=obj.getDouble("sian_massa_volumica");
            volume_nominale=obj.getDouble("sian_volume_nominale");
          }
            h="";
          resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
          if (resulT.contains("#ERR:")){
          wd.labelWord=resulT.trim();
          return;
              }
           int collegato1=Integer.parseInt(resulT);
             if (collegato1 > 0) {
                            h = "";
                            if (um.toLowerCase().equals("l")){
                          iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                           qta.add(qtaL2);
                          lotto.add("");
                           lotto_qta.add(0.0);
                            }else{
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                           qta.add(qtaKg2);
                          lotto.add("");
                           lotto_qta.add(0.0);
                             }
            }  
             // CREA DOCUMENTI MEXAL
                        if (prodotto.size() > 0) {
                            String sigla=SIGLA_WBS_MEXAL_SC;
                            String tipo_mov="SCA";
                           // The number is looked up from the sigla, the movement type and the row
                           // id, presumably so an edited operation keeps its document number.
                           String numero= FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov,idRowSelected);
                            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov,
                                    "ARMC", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                            // A successful createDocMX returns the document identifier, which is
                            // recorded in docsMX for a later rollback. labelWord is then cleared
                            // to mark success.
                            if (!wd.labelWord.contains("#ERR")) {
                                docsMX.add(wd.labelWord);
                                wd.labelWord = "";
                            }
                        }
                    
                    // A non-empty labelWord here means the unload failed. Every document already
                    // recorded is deleted, and the delete error, if any, replaces the message
                    // shown.
                    if (wd.labelWord.equals("")) {
                    
                    } else {
                        String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (trw.contains("#ERR")) {
                            wd.labelWord = trw;
                        }
                        return;
                    }
                     
                     // The lists are cleared so the load document holds only the load product's
                     // line.
                     prodotto.clear(); qta.clear(); lotto.clear(); lotto_qta.clear(); iva_prodotto.clear();
                    //CARICO 1
                   
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);  
        um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
         sian1 = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
           ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian1);
           massa=0.0;
           volume_nominale=0.0;
          for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa=obj.getDouble("sian_massa_volumica");
            volume_nominale=obj.getDouble("sian_volume_nominale");
          }
          h="";
          resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
          if (resulT.contains("#ERR:")){
          wd.labelWord=resulT.trim();
          return;
          }
               int collegato2=Integer.parseInt(resulT);
             
             if (collegato2 > 0) {
                            h = "";
                            if (um.toLowerCase().equals("l")){
                          
                      iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                           qta.add(qtaL3);
                          lotto.add("");
                           lotto_qta.add(0.0);
                            }else{
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                           qta.add(qtaKg3);
                          lotto.add("");
                           lotto_qta.add(0.0);
                             }
            }  
                    
            // CREA DOCUMENTI MEXAL
                        if (prodotto.size() > 0) {
                            String sigla=SIGLA_WBS_MEXAL_CR;
                            String tipo_mov="CAR";
                            String numero= FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov,idRowSelected);
                            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov,
                                    "ARMC", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                            if (!wd.labelWord.contains("#ERR")) {
                                docsMX.add(wd.labelWord);
                                wd.labelWord = "";
                            }
                        }
                      // If the load document fails, the SCA document written above is deleted as
                      // well, so the unload and load documents are kept or removed together.
                      if  (wd.labelWord.equals("")) {
                          
                    } else {
                        String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (trw.contains("#ERR")) {
                            wd.labelWord = trw;
                        }
                        return;
                    }
              }
                        
               
               // The operation is saved only after the Mexal steps succeed, or are skipped in
               // modification mode. Quantities are saved in both Kg and L whichever unit was sent
               // to Mexal.
               insert_update(data_operazione, prodotto1, prodotto2, prodotto3, qtaKg1, qtaL1, qtaKg2, qtaL2,
                       qtaKg3, qtaL3,perc_igp1,titoloalcoltot1,titoloalcolpot2,perc_igp3,titoloalcoltot3,
                      note_, altre_varieta1, altre_varieta3,metodope1,metodope3,num_doc_giust,data_doc_giust);
                    
                    

    }
     
   

}
