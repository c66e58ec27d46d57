package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;

public class TabTAGLController implements Initializable {
    
    public boolean flag_modifica = false;
    
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    
    @FXML
    public CheckBox check_idSian;
    @FXML
    public Label label_Sian;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    public TextField editText_prodotto2;

    @FXML
    public DatePicker dtp_data;

    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    
    WorkIndicatorDialog wd = null;
    
    boolean flg_richiestamodificamexaldoc = false;
    
    int idRowSelected = 0;
    
     Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
     boolean controlIfChangeDate = false;
    
    /**
     * Cell-edit handler for the quantity columns of a tank table. The edited column is chosen by
     * its header text: a header containing "kg" means the value is in kilograms, any other header
     * means litres. The method derives the other unit from the product's "sian_massa_volumica" and
     * writes both values back to the row.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta ,Double> t) throws JSONException{
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText( );
        // The residue is read before any edit is applied. It is the limit checked below when
        // GESTIONE_VASCHE is on.
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
            
            String sian ="";
            String categoria ="";
            String um ="";
                
                String error = "";
                double massa = 0d;
                // With an empty product name there is no lookup, so massa stays 0 and um stays "".
                // The conversion then falls through to a one-to-one copy between kg and litres.
                if(!prodotto.equals("")){
                    sian= FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);  
                    categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                 massa=0d;
                if (!sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian); 
                        // If the array has several records, each one overwrites massa, so the last
                        // record's density is the one used.
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);         
                            massa= obj.getDouble("sian_massa_volumica");
                        }
                    } 
                }
                
                // correggo Kg con Litri
                double qtaKg =0d;
                double qtaL =0d;
                if(nomeColonna.toLowerCase().contains("kg")){
                    qtaKg = (double) t.getNewValue(); 
                    
                    // Kilograms are divided by the density only when the category's unit is kg and
                    // the density is positive. Below 99 the value is taken as a density, e.g. 1000
                    // kg at 0.98 gives 1020.408 L. At 99 or above, or for a non-kg unit, litres
                    // equal kilograms.
                    if(um.toLowerCase().equals("kg") && massa > 0d){
                        if(massa < 99){
                            qtaL =  FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                        }else{
                            qtaL =  qtaKg;
                        }
                    }else{
                            qtaL =  qtaKg;
                    }
                }else{
                    qtaL = (double) t.getNewValue(); 
                    // This is the litres-to-kg branch, the mirror of the one above. For example,
                    // 1000 L at 0.98 gives 980.000 kg, rounded to 3 decimals.
                    if(um.toLowerCase().equals("kg") && massa > 0d){
                        if(massa < 99){
                            qtaKg =  FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                        }else{
                            qtaKg =  qtaL;
                        }
                    }else{
                            qtaKg =  qtaL;
                    }
                }
                
                // The residue limit applies only to new operations with tank management enabled.
                // In edit mode the value is always accepted.
                if(!flag_modifica){
                    if(GESTIONE_VASCHE){
                        // The check needs a real litre figure. That exists when the unit is kg
                        // with a known density, or when the unit is already litres. Other units
                        // skip the check.
                        if(um.toLowerCase().equals("kg") && massa > 0d || um.toLowerCase().equals("l")){
                            // The residue is multiplied by 100 before the comparison. For example,
                            // a residue of 12.5 allows up to 1250 L.
                            double a = FXMLDocumentController.util.MyMathRound(residuo*100,3);
                            if(qtaL<=a){
                                d.setColumn_qtaKg((double) t.getNewValue());
                            }else{
                                error="La Qta inserita non può essere superiore al Residuo.";
                                FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                                // Returning here leaves both quantity fields of the row as they
                                // were before the edit.
                                return;
                            }
                        }else{
                            d.setColumn_qtaKg((double) t.getNewValue());
                        }
                    }else{
                            d.setColumn_qtaKg((double) t.getNewValue());
                    }
                }else{
                     d.setColumn_qtaKg((double) t.getNewValue());
                }
                // When kg was edited, only the derived litres still need writing. When litres were
                // edited, the kg value set above is replaced by the converted kg, rounded up first
                // if KG_ROUNDUP is on.
                if(nomeColonna.toLowerCase().contains("kg")){
                    d.setColumn_qtaL(qtaL);                    
                }else{
                    if(KG_ROUNDUP){
                        qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                    }
                     d.setColumn_qtaKg(qtaKg); 
                }
                
    }
    
   
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
         
        // Deletion runs only on a selected row, and only after the user types the word PROCEDI.
        // Any other text, or cancelling the dialog, does nothing.
        ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento."
                    + "\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
           
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()){
                // Surrounding spaces are ignored, but the match is case-sensitive.
                if(resultim.get().trim().trim().equals("PROCEDI")){
                    // parte in thred
                    lancioElimina(oper);
                }
                                               
            }
               
                  
        }
        
    }  
    
    
    
    
    @FXML
    private void btnInfoAction(ActionEvent event) {
       
         try {
            if (Desktop.isDesktopSupported()) {
                String br = FXMLDocumentController.util.getPathSO();

                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
             

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
      
    }
    
    
      
    
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        
        try{
            
             editText_prodotto2.setEditable(true);        
            clearCampi();
            
            resetta();
            refreshLista();
        }catch(Exception e){
            
        }
    }
    
    /**
     * Opens the search dialog fixed to operation type "TA" and waits for it to close. An empty
     * result reloads the standard list. A result other than "#ERR:" replaces the table with the
     * returned records.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
       
        try {
            
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            
            
            Stage stage = new Stage();
            
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
          stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            
            RicercaStampaOperazioneController controller
                = (RicercaStampaOperazioneController) loader.getController();
           
            controller.setOperazione("TA");
            
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            
         
            String resultJSON = controller.getResult();
            if(resultJSON.equals("")){
                refreshLista();
               
            }else{

                String r ="";
                
                // Only a result exactly equal to "#ERR:" is shown as an error. A longer error
                // string goes on to be parsed as JSON.
                if (!resultJSON.equals("#ERR:")) {

                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                     for(int i=0;i<arrayJson.length();i++){
                        try {

                            JSONObject rec = arrayJson.getJSONObject(i);      
                             String currentDate =FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno( rec.getString("data_oper"));
                             lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), (double) rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));

                        } catch (JSONException | ParseException ex) {                                 
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                         return;
                        }  
                      }
                    table_operazioni.setItems(lista_operazioni);
                }else{
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }

            }
            
           clearCampi(); 
          resetta();

        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Runs salva() in the background behind a progress dialog. Before that, in edit mode with
     * RICHIESTA_DOCMEXAL_MODIFICA set, it asks whether to overwrite the Mexal documents; the
     * answer is stored in flg_richiestamodificamexaldoc.
     */
    private void lancio(){
         try {
             HashMap lis = FXMLDocumentController.util.getParameters();
             // This throws if the parameter map has no RICHIESTA_DOCMEXAL_MODIFICA key.
             boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
               Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");           
                    String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait(); 
                // Cancelling leaves flg_richiestamodificamexaldoc with its previous value. Only
                // the branch for a new operation resets it to false.
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    flg_richiestamodificamexaldoc = true;
                }
            }else{
                flg_richiestamodificamexaldoc = false ;
            }
             
            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result1 -> {
                // The background task reports failure by putting "#ERR" in labelWord. On failure
                // the form and edit mode are kept, so the user can retry.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        resetta();
                        editText_prodotto2.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                       refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
             
            // Any exception from salva() is only logged. Unless salva() itself sets labelWord,
            // completion then looks like success.
            wd.exec("123", inputParam -> {
                 try {
                       
                     salva();

                 } catch (Exception ex) {
                     Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                 }
                return 1;
            });
            
            
         } catch (IOException | URISyntaxException | JSONException ex) {
             Logger.getLogger(TabTAGLController.class.getName()).log(Level.SEVERE, null, ex);
         }
    }
    
    private void lancioElimina(ColumnTableOperazioniCantina oper){
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    resetta();
                    editText_prodotto2.setEditable(true);
                    flag_modifica = false;
                    clearCampi();
                    refreshLista();
                    
                    
                    // After a delete, the SIAN checkbox and label are hidden and reset, so the
                    // next operation starts unflagged.
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
             
            wd.exec("123", inputParam -> {
                 try {
                      
                     int id_delete = oper.getColumn_id();
                     elimina(id_delete);
                    
                 } catch (Exception e) {
                 
                 }
                return 1;
            });
    }
    
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
              
              
         try {
             
             // controlIfChangeDate is always reset here, so every save sets it again. It becomes
             // true only when an edit moves the operation to a different date, the SIAN box is not
             // ticked, and the user confirms with PROCEDI.
             controlIfChangeDate=false;
             if(this.flag_modifica){
                  String data_oper = "";
                  
                    //DATA
                    LocalDate enddtp = dtp_data.getValue();
                    // With no date chosen, data_oper stays "" when it is compared with the stored
                    // date.
                    if ( enddtp != null) {
                        data_oper = enddtp.toString();
                    }
                    boolean trap =check_idSian.isSelected();
                  
                    boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                      // The save still goes ahead when the user refuses or cancels. Only
                      // controlIfChangeDate differs, so declining does not block saving.
                      if( !trap  && !dater ){
                           TextInputDialog dialogim = new TextInputDialog("");
                           dialogim.setTitle("SICUREZZA");
                           dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                           dialogim.setContentText("Password (PROCEDI):");

                           Optional<String> resultim = dialogim.showAndWait();
                           if (resultim.isPresent()){
                               if(resultim.get().trim().trim().equals("PROCEDI")){    
                                       controlIfChangeDate=true;
                                       lancio();    
                               }else{
                                    controlIfChangeDate=false;
                                    lancio();
                               }
                           }else{
                                 controlIfChangeDate=false; 
                                 lancio();  
                           }
                  }else{
                      controlIfChangeDate=false;
                      lancio();   
                  }
             }else{
                  controlIfChangeDate=false;
                  lancio();   
             }
           
             
         } catch (ParseException  | JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",  ex.toString() );
            }
        
    }
    
    @FXML
    void modificaMovimentazione(ActionEvent event) {
         // Loads the selected operation into the form for editing. The product field is locked,
         // and idRowSelected records the row id that later saves compare against.
         ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
         if (oper != null) {
             editText_prodotto2.setEditable(false);   
             clearCampi();
            resetta();
            
            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                // The tank tables are refreshed even after an error, so they show whatever
                // modifica loaded before it failed.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);

                }
                table_vasca1.refresh();
                table_vasca2.refresh();
                wd = null;
            });

            wd.exec("123", inputParam -> {
                try {
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);

                } catch (JSONException ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                }

                return 1;
            });
         }
    }  
    
  
    
     public void refreshLista() throws JSONException {

            lista_operazioni.clear();
            // WBS_SHOW_LISTE_OPERAZIONI is passed negated, so the value 0 passes 0. The list
            // object is replaced rather than refilled, so the table must be rebound to the new
            // list.
            lista_operazioni= FXMLDocumentController.ricerca.refreshListaOperazioni("TA",-WBS_SHOW_LISTE_OPERAZIONI); 
            table_operazioni.setItems(lista_operazioni);

     }
     
     
    
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
         try {
             ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
         
             if (oper != null) {
                 List<String> strSQL = new ArrayList<>();
                 List<String> tipoSQL = new ArrayList<>();
                 List<Boolean> lastID = new ArrayList<>();
                 strSQL = new ArrayList<>();
                 tipoSQL = new ArrayList<>();
                 lastID = new ArrayList<>();

                     lastID.add(false);
                     // Lists the Mexal documents linked to the selected operation. The id is an
                     // int from the row, concatenated into the query.
                     strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
                     tipoSQL.add("select");

                     String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null,lastID, null);
                     String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);    
                     if (!data_select.contains("#ERR:")) {                     
                         JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
                         List<String> stringa = new ArrayList<>();
                         for (int i = 0; i < arrayJson.length(); i++) {
                             JSONObject rec = arrayJson.getJSONObject(i);
                             
                            stringa.add(rec.getString("mx_doc_sigla")+" "+rec.getInt("mx_doc_ser")+"/"+rec.getInt("mx_doc_num")+" "+ FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n");
                            
                         }
                         // The list's brackets and separating commas are stripped, leaving one
                         // document per line. Commas inside a document string are removed as well.
                         FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",","").trim()); 
                         
                     }else{
                         FXMLDocumentController.util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "",data_select);
                     }
                 
               
               
           }
         } catch (JSONException  | ParseException e) {
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",  e.toString());
         }
        
    }
     
}
