package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchProdottoEticController;
import vin.controller.SearchVasca_2;

public class TabSCDSController implements Initializable {
     

     ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
     ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
     ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
     ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
     @FXML
     private TableView<ColumnTablePoolCompleta> table_1S;
     @FXML
     private TableView<ColumnTablePoolCompleta> table_1I;
     @FXML
     private TableView<ColumnTablePoolCompleta> table_2;
     @FXML
     public TextField editText_prodotto3;
 
     @FXML
     private TableView<ColumnTablePoolCompleta> table_3S;
     @FXML
     private TableView<ColumnTablePoolCompleta> table_3I;
     boolean GESTIONE_VASCHE=false;

    @FXML
    void btnAggiungi2(ActionEvent event) {
        try {
       
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene(loader.load()));
                SearchProdottoController_2 controller = loader.getController();
                HashMap lis=FXMLDocumentController.util.getParameters();
                     // The parameters map must hold a Boolean under GESTIONE_VASCHE, because the
                     // cast fails on null. This local hides the field of the same name.
                     boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
                     if(GESTIONE_VASCHE){   
                             // Both filters list the same product categories and physical states.
                             // Only the third argument differs: ">0" when tanks are managed, ""
                             // otherwise.
                             controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 OR CAST(a.sian_cod_stato_fisico AS UNSIGNED)=0) "
                                     + "AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=33)"
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102)"
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114))",
                                     ">0" );
                     }   
                     else         
                          controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 OR CAST(a.sian_cod_stato_fisico AS UNSIGNED)=0) "
                                  + "AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=33)"
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102)"
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114))",
                                  "" );
                     
                 
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                String codiceProdotto=controller.getCodice();
                String descrizioneProdotto=controller.getDesString();
                String atto_cert=controller.getAttoCert();
                controller.getStatoFisico();
                controller.getCapacita();
                
                // An empty code means the product dialog closed without a choice, and nothing is
                // added.
                if(!codiceProdotto.equals("")){
                    
                               CertificazioneComboBox ido=null;
                               // Idoneity is asked for only when the product's atto_cert is "2".
                               // Otherwise ido stays null and the idoneity fields stay empty.
                               if(atto_cert.equals("2") ){
                                   riempiComboBoxCertificazione(codiceProdotto);
                                   ido = choiceInputDialog("Idoneita","Scegli l'idoneità","Idoneita ",items);
                                   
                               }
                               double perc=0.0;
                               CodiceDescrizione ente_cert=null;      
                               String data_ido="";
                               String num_prot="";
                               String ente="";
                               if(ido!=null){
                                    num_prot=ido.getCodice();
                                    data_ido=ido.getDescrizione();
                                    ente=ido.getEntecert();
                                    String id_ente=FXMLDocumentController.ricerca.getIdEnteCertificatore(ido.getEntecert());
                                    // ente_cert stays null when no id is found for the certifier
                                    // name. The name itself is still used in the tank filter.
                                    if(!id_ente.equals("")){
                                           ente_cert=new CodiceDescrizione(id_ente,ido.getEntecert());
                                    }
                               
                               
                                }    
                        
                             
                        
                        
                            String prodotto=codiceProdotto;
                            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                            double massa=0.0;
                            if(!sian.contains("#ERR")){
                                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                                  // With several records, the last one's massa wins.
                                  for(int i=0;i<ar.length();i++){
                                      JSONObject obj=ar.getJSONObject(i);
                                      massa=obj.getDouble("sian_massa_volumica");
                                  }
                            }
                            
                            //prodotto in litri (o in kg con massa volumica): scelta delle vasche, altrimenti giacenza complessiva del prodotto
                     
                            if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0)){
                                
                               
                        
                                    FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                                    stage = new Stage();
                                    stage.setMaximized(false);
                                    stage.setTitle("Vasca");
                                    stage.setScene(new Scene(loader2.load()));
                                    SearchVasca_2 controller2 = loader2.getController();
                                    // With tank management, the tank search is restricted to tanks
                                    // holding this product with stock and the chosen idoneity.
                                    if(GESTIONE_VASCHE)
                                           controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+sqlLiteral(codiceProdotto)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND ente_cert='"+sqlLiteral(ente)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' GROUP BY codice_vaso " );
                                    else
                                           controller2.setSearch(" GROUP BY codice_vaso ","" );
                               

                                    stage.initModality(Modality.APPLICATION_MODAL);
                                    stage.setResizable(false);
                                    stage.showAndWait();
                                    List<ColumnTableSearchVascheGiacenza> listas =controller2.getListas();
                                     // A null list means the tank dialog returned no selection.
                                     if(listas!=null){



                                         for(int o = 0;o<listas.size();o++){
                                                 String codicevasca=listas.get(o).getColumn_codice_vaso();
                                                 String descrVasca=listas.get(o).getColumn_descr_vaso();
                                                 Double capacitaV=listas.get(o).getColumn_capacita();
                                                 Double residuo=listas.get(o).getColumn_residuo();
                                                 Double giacenza=listas.get(o).getColumn_esi();
                                                 int id_vasca=listas.get(o).getColumn_id();

                                                 int s=0;
                                                 // Selected rows with a blank tank code are skipped.
                                                 if(!codicevasca.equals("")){
                                                         Date dt=null;
                                                         if(!data_ido.equals("")){
                                                              // data_ido is only non-empty when ido was set above,
                                                              // so ido is not null here. Dashes become slashes so
                                                              // a date such as 20-05-2005 parses like 20/05/2005.
                                                              data_ido=ido.getDescrizione().replace("-","/");
                                                              dt=FXMLDocumentController.util.parseStringToDate(data_ido);
                                                          }
                                                        // Per-tank rows carry the tank id, stock, residual
                                                        // and capacity, with quantities starting at 0. The
                                                        // true flag marks rows bound to a tank.
                                                        lista_2.add(new ColumnTablePoolCompleta(id_vasca,codiceProdotto,descrizioneProdotto,codicevasca,descrVasca,giacenza,residuo,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),true,"",num_prot,ente_cert,dt,"","","",0.0,"","","","","","","","","",capacitaV)); 
                                                        table_2.refresh();
                                                 }         
                                          
                                           }
                                     }
                             }
                           else{
                                 // The stock is the litri of the last record returned. A bad
                                 // record raises an alert and the loop continues with the previous
                                 // value.
                                 JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "","", false);
                                Double giacenza=0.0;
                                for (int i = 0; i < arrayJson.length(); i++) {
                                    try{
                                     JSONObject rec = arrayJson.getJSONObject(i);
                                     giacenza=rec.getDouble("litri");

                                    }catch(JSONException ex){
                                       FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());  
                                    }
                                }


                              // A row with no tank has id 0, empty tank fields, residual 0 and the
                              // false flag.
                              lista_2.add(new ColumnTablePoolCompleta(0,prodotto,"","","",giacenza,0.0,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),false,"","",null,null,"","","",0.0,"","","","","","","","","",0.0)); 
                              table_2.refresh();
                           }
                      }
             
             
            
             
     
                 
      } catch (JSONException ex) {
          // Any parse, IO, URI or JSON failure aborts the addition with an error alert. Rows
          // already added in the loop stay in the list.
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());       } catch (ParseException ex) {
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
      } catch (IOException ex) {
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
      } catch (URISyntaxException ex) {
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
      }
    }

    


      /**
       * Builds text to sit inside a single-quoted SQL literal. Null becomes "", backslashes are
       * doubled and single quotes are doubled. For example, O'K\1 becomes O''K\\1.
       */
      private static String sqlLiteral(String value) {
          return value == null ? "" : value.replace("\\", "\\\\").replace("'", "''");
      }

      private void riempiComboBoxCertificazione(String prodotto) throws JSONException {
          String res= FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
         
          items.clear();
          // A leading null entry is always present, so the dialog offers an empty choice. Picking
          // it leaves ido null, and no idoneity is applied.
          items.add(null);
          if(!res.contains("#ERR:")){
               //[ RIV2005067#@20/05/2005#@INV, |null|] 
                if(!res.contains("[|null|]") && !res.contains("[]")){
                    // The response is a bracketed, comma-separated list. Each entry holds
                    // number#@date#@body, as in the sample above. Brackets are stripped before
                    // splitting on commas.
                    String[] row=res.replace("[","").replace("]", "").split(",");
                  
                     
                    for(int i=0;i<row.length;i++){
                         // The limit -1 keeps trailing empty fields, so "A#@B#@" still splits into
                         // 3 parts with an empty third one. Rows that do not have exactly 3 parts
                         // are skipped silently.
                         String[] rowinrow=row[i].split("\\#@",-1);
                         if(rowinrow.length==3){
                             items.add(new CertificazioneComboBox(rowinrow[0].trim(),rowinrow[1].trim(),rowinrow[2].trim()));  
                         }
                    }
                }
             
          }else{
                // On an #ERR: response, items holds just the null entry and the raw response is
                // shown.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",res);
          }
     }

      /**
       * Shows a modal choice over the given list, with nothing preselected. It returns the
       * selected item when the dialog yields a result, otherwise null. The returned item can
       * itself be the null entry.
       */
      public CertificazioneComboBox choiceInputDialog(String title,String headerText,String contentText,ObservableList<CertificazioneComboBox> choices) {
        // Create a new dialog
        ChoiceDialog<CertificazioneComboBox> choice = new ChoiceDialog<>(null, choices);

        // Set the result converter to handle button clicks
        choice.setResultConverter(dialogButton -> _lambda$choiceInputDialog$6(choice, dialogButton));

        // Customize the dialog's title and content
        choice.setTitle(title);
        choice.setHeaderText(headerText);
        choice.setContentText(contentText);

        // Show the dialog and wait for a response
        Optional<CertificazioneComboBox> result = choice.showAndWait();
        if (result.isPresent()) {
            return choice.getSelectedItem();
        }
        return null;
    }


    @FXML
     void btnAggiungi3S(ActionEvent event) {
          try {
             String codice=editText_prodotto3.getText().trim();
    
             HashMap lis=FXMLDocumentController.util.getParameters();
             boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
             // An empty product field adds nothing.
             if(!codice.equals("")){
                    
                    double massa=0.0;
                    String prodotto=codice;
                    String stato_fisico="";
                    String ret=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                    
                    FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto).replace("null","");	
                    String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    
                    // When product data comes back with #ERR, nothing is added, whatever the unit.
                    if(!ret.contains("#ERR")){
                       JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(ret);
                         // As above, the last record's density and physical state win.
                         for(int j=0;j<ar.length();j++){
                             JSONObject obj=ar.getJSONObject(j);
                             massa=obj.getDouble("sian_massa_volumica");
                             stato_fisico=obj.getString("sian_cod_stato_fisico");
                          
                         }
                           String codiceC="";
                           String descrC="";
                           Double giacenzaC=0.0;

               if((massa>0 && um.toLowerCase().equals("kg")) ||(um.toLowerCase().equals("l"))){
                       List<Integer> id_vasca=new ArrayList<>();
                         for (int i = 0; i < lista_1.size(); i++) {
                          double val = lista_1.get(i).getColumn_giacenza();
                          double val2 = lista_1.get(i).getColumn_qtaL();
                           // Rows of lista_1 whose whole giacenza equals the quantity taken are
                           // gathered. Their tank ids are added as OR id=... terms, so those tanks
                           // are offered in the search as if empty.
                           if(val==val2){
                             id_vasca.add(lista_1.get(i).getColumn_id());

                           }
                         } 

                   FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                   Stage stage = new Stage();
                   stage.setMaximized(false);
                   stage.setTitle("Vasca");
                   stage.setScene(new Scene(loader2.load()));
                   SearchVasca_2 controller2 = loader2.getController();
                   if(GESTIONE_VASCHE){
                        String src=" WHERE giacenza=0 ";
                        for(int i=0;i<id_vasca.size();i++){
                             // Each id adds a term, e.g. ids 4 and 9 give " WHERE giacenza=0  OR
                             // id=4  OR id=9 ".
                             src+=" OR id="+id_vasca.get(i)+" ";
                        }
                        // Tank management allows tanks with residual room that are either
                        // ungrouped and holding this product, or grouped.
                        controller2.setSearch(src, " WHERE ((residuo>0 AND a.cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND  a.flg_gruppo=0) OR (residuo>0 AND a.flg_gruppo=1)) GROUP BY codice_vaso " );
                     }
                   else
                        controller2.setSearch(" GROUP BY codice_vaso ","" );
                   stage.initModality(Modality.APPLICATION_MODAL);
                   stage.setResizable(false);
                   stage.showAndWait();
                   List<ColumnTableSearchVascheGiacenza> listas =controller2.getListas();
                   if(listas!=null){
                       for(int o = 0;o<listas.size();o++){
                                  String codiceV=listas.get(o).getColumn_codice_vaso();
                                  String descrV=listas.get(o).getColumn_descr_vaso();
                                  double capacitaV=listas.get(o).getColumn_capacita();
                                  Double residuoV=listas.get(o).getColumn_residuo();
                                  Double giacenzaV=listas.get(o).getColumn_esi();
                                  int idV=listas.get(o).getColumn_id();
                                  if(!codiceV.equals("") && !codiceV.equals("")){ 
                                                 int s=0;
                                                 
                                                 // A tank is added to lista_3 only if no row there
                                                 // has the same tank code. Otherwise only an
                                                 // informational toast appears.
                                                 for(int i=0;i<lista_3.size();i++){
                                                       if(lista_3.get(i).getColumn_codiceVasca().equals(codiceV))
                                                               s++;
                                                 }
                                                 if(s==0){
                                                   //cerco se la tabella lista_1 tab_contiene tale vasca
                                                   for(int i=0;i<lista_1.size();i++){
                                                       if(lista_1.get(i).getColumn_codiceVasca().equals(codiceV)){
                                                           double capacitaw=FXMLDocumentController.ricerca.getCapacitaVasca(lista_1.get(i).getColumn_id());
                                                           // A tank also present in lista_1 uses the stock left
                                                           // after that row's quantity and recomputes the
                                                           // residual from the tank capacity. Capacity is
                                                           // scaled by 100, the stock is subtracted, and the
                                                           // result is divided back by 100 and rounded to 3
                                                           // decimals. For example, capacity 10 and stock 400
                                                           // give (1000-400)/100 = 6.0.
                                                           giacenzaV=(lista_1.get(i).getColumn_giacenza()-lista_1.get(i).getColumn_qtaL());
                                                           capacitaw=capacitaw*100;
                                                           residuoV=(capacitaw-giacenzaV);
                                                           residuoV=FXMLDocumentController.util.MyMathRound(residuoV/100,3);
                                                       }
                                                   }
                
                                                  
                                                     lista_3.add(new ColumnTablePoolCompleta(idV,prodotto,"",codiceV,descrV,giacenzaV,residuoV,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),false,"","",null,null,"","","",0.0,"","","","","","","","","",capacitaV));
                                                    table_3S.refresh();
                                                 }else{
                                                    FXMLDocumentController.toast.startToast("Vasca già inserita." ,"INFORMAZIONE","INFORMAZIONE");
                                                }
                                  }                
                         }
                   }
                  
               }else{
                   // Only kg products without density add an overall stock row here. Other units
                   // fall through and add nothing.
                   if(um.toLowerCase().equals("kg") && massa==0){
                       JSONArray ar1=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                       double giacenza_back=0.0;
                       for(int j=0;j<ar1.length();j++){
                          JSONObject obj=ar1.getJSONObject(j);
                          // Only the last record's litri, rounded to 3 decimals, is kept.
                          giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                          }
                       giacenzaC=giacenza_back;
                        lista_3.add(new ColumnTablePoolCompleta(0,prodotto,"","","",giacenza_back,0.0,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),false,"","",null,null,"","","",0.0,"","","","","","","","","",0.0));
                        table_3S.refresh();
                    }
           
               }
              }
             }
                   
            
      } catch (IOException | URISyntaxException | JSONException ex) {
         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.getMessage());
      }
    }
    @FXML
    void btnAggiungi3I(ActionEvent event) {      
        try {
  
            // The product code is taken as typed and is not checked for emptiness before opening
            // the search.
            String prodotto=editText_prodotto3.getText().trim();
          
            FXMLLoader loader3 = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoMexalEtic.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene(loader3.load()));

            SearchProdottoEticController controller = loader3.getController();
            controller.setSearch(prodotto); 
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();      
            String codice=controller.getCodice();
            String descr=controller.getDesString();

             // The row added to lista_3 carries only the product and the code and description
             // chosen in the label search. Those values may be empty if the dialog closed without
             // a choice.
             lista_3.add(new ColumnTablePoolCompleta(0,prodotto,"","","",0.0,0.0,"","","","",null,0.0,0.0,false,"","",null,null,codice,descr,"",0.0,"","","","","","","","","",0.0)); 
             table_3I.refresh(); 
                  
          
       
             
     
                 
      } catch (IOException ex) {          
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
      }catch(Exception ex){
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
      }
    }
    

    @FXML
    void btnElimina1I(ActionEvent event) {
        // -1 means no row is selected. The selected index is removed from the list behind the
        // tables.
        int idriga=table_1I.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_1.remove(idriga);
            table_1I.refresh();
        }
    }

    @FXML
    void btnElimina1S(ActionEvent event) {
        // Same rule as above, applied to lista_1 through the second table's selection.
        int idriga=table_1S.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_1.remove(idriga);
            table_1S.refresh();
        }
    }

    @FXML
    void btnElimina2(ActionEvent event) {
        // The index comes from table_2's selection and is removed from lista_2.
        int idriga=table_2.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_2.remove(idriga);
            table_2.refresh();
        }
    }

    @FXML
    void btnElimina3I(ActionEvent event) {
        // The index comes from table_3I and is removed from lista_3.
        int idriga=table_3I.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_3.remove(idriga);
            table_3I.refresh();
        }
    }

    @FXML
    void btnElimina3S(ActionEvent event) {
        // The index comes from table_3S and is removed from lista_3.
        int idriga=table_3S.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_3.remove(idriga);
            table_3S.refresh();
        }
    }

    
}
