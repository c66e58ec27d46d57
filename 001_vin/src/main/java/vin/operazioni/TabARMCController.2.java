package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.time.LocalDate;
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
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

/**
 * Controller for the operations tab: edit checks on the pool table's quantity cells, plus search,
 * save, edit and delete of operations.
 */
public class TabARMCController implements Initializable {

    /**
     * Id of the operation loaded for editing. Save compares the picked date against this row's
     * date.
     */
    int idRowSelected = 0;
    @FXML
    private CheckBox check_idSian;
    @FXML
    private DatePicker dtp_dataoper;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodotto3;    
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;     
    /**
     * While true, the cell edit handlers skip the stock and residue checks and accept any
     * quantity.
     */
    public boolean flag_modifica = false;
    /**
     * Turns on the stock and residue checks in the cell edit handlers. Nothing in this class sets
     * it to true.
     */
    boolean GESTIONE_VASCHE = false;  
    /**
     * When true, a kilogram value worked out from litres is rounded up with RoundUpCeiling before
     * it is stored.
     */
    boolean KG_ROUNDUP = false;    
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList(); 
    /**
     * Set only by btnSalvaMovimento, just before lancio() runs. It is true only when the user
     * confirmed the date change by typing PROCEDI.
     */
    boolean controlIfChangeDate = false;   
    WorkIndicatorDialog wd = null;    

    //Table Pool Completa
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException {      
        // Handles an edit of a quantity cell in an unload row. The checked limit is the row's
        // stock (giacenza). Group vessels skip the check.
        ColumnTablePoolCompleta d =  (ColumnTablePoolCompleta) t.getRowValue();
        double giacenza = d.getColumn_giacenza();        
        String nomeColonna = t.getTableColumn().getText(); 
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);         
        String prodotto = d.getColumn_prodotto();    
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";      
        double massa = 0.0;        
        // An empty product leaves um empty and massa at 0. Kg and litres then take the same value.
        if(!prodotto.equals("")) { 
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); 
            massa = 0.0;             
            // If the lookup result contains "#ERR", massa stays 0, so no conversion happens.
            if(!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // Only the last element's sian_massa_volumica is kept. With several records, the
                // earlier values are overwritten.
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }            
        }             
        double qtaKg= 0.0;
        double qtaL = 0.0;
        // The unit edited is chosen by the column header text. Any header containing "kg", in any
        // case, counts as kilograms.
        if(nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();       
            if(um.toLowerCase().equals("kg") && (massa > 0)) {         
                // Only a massa below 99 is used as a factor. For example, 100 kg with massa 0.99
                // gives 101.01 L, rounded to 3 decimals. A massa of 99 or more copies the value
                // unchanged.
                if(massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);     
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }       
        } else {
            qtaL = (double) t.getNewValue(); 
            if(um.toLowerCase().equals("kg") && (massa > 0)) {  
                if(massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);     
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }            
        }
        // In every branch the typed value goes to qtaL, even when the kg column was edited. The
        // lines after the check then set the other unit from the converted value.
        if(!flag_modifica) {  
            if(GESTIONE_VASCHE) {                        
                if(!flg_gruppoVaso) {  
                    // The limit applies only when a real conversion is possible (kg with massa >
                    // 0) or the unit is litres. Other units are stored unchecked.
                    if((um.toLowerCase().equals("kg") && (massa > 0)) || (um.toLowerCase().equals("l"))) { 
                        double fr = giacenza;
                        // The comparison always uses litres, so a kg entry is checked after it is
                        // converted.
                        if (qtaL <= fr) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((double) t.getNewValue()));   
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            // Returning here leaves the row unchanged. The final unit update is
                            // also skipped.
                            return;                                
                        }                    
                    } else {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((double) t.getNewValue()));  
                    } 
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((double) t.getNewValue()));  
                }
            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((double) t.getNewValue()));                   
            }
        } else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((double) t.getNewValue())); 
        }
        // If the kg column was edited, only litres are recomputed. If the litre column was edited,
        // only kilograms are recomputed, with rounding up when KG_ROUNDUP is set.
        if(nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);  
        } else {  
            if(KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);            
            } 
            d.setColumn_qtaKg(qtaKg);    
        }  
    } 

    /**
     * Load-side version of scaricoControlloL, for a row edited by litres. The limit is the
     * residue, and there is no group-vessel exception.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException {           
        ColumnTablePoolCompleta d =  (ColumnTablePoolCompleta) t.getRowValue();
        // The stock is read but not used. For load rows, only the residue matters.
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();   
        double residuo = d.getColumn_residuo();             
        String prodotto = d.getColumn_prodotto();   
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;         
        if(!prodotto.equals("")) {             
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); 
            massa = 0.0;            
            if(!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }   
        double qtaKg= 0.0;
        double qtaL = 0.0;
        if(nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();       
            if(um.toLowerCase().equals("kg") && (massa > 0)) {         
                if(massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);     
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }       
        } else {
            qtaL = (double) t.getNewValue(); 
            if(um.toLowerCase().equals("kg") && (massa > 0)) {  
                if(massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);     
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }      
        }
        if(!flag_modifica) {
            if(GESTIONE_VASCHE) {                                   
                if((um.toLowerCase().equals("kg") && (massa > 0)) || (um.toLowerCase().equals("l"))) {   
                    // The residue is scaled by 100 before the comparison. For example, residuo
                    // 0.25 allows up to 25.000.
                    double fr = FXMLDocumentController.util.MyMathRound((residuo*100),3);      
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((double) t.getNewValue()));  
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;                                
                    }           
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((double) t.getNewValue()));  
                } 
            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((double) t.getNewValue()));                   
            }
        } else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((double) t.getNewValue())); 
        }
        if(nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);  
        } else {  
            if(KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);            
            }   
            d.setColumn_qtaKg(qtaKg);     
        }                        
    } 
    
    /**
     * Same as caricoControlloL, except the typed value is written to qtaKg. The residue check
     * still compares the converted litre quantity.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException {   
        ColumnTablePoolCompleta d =  (ColumnTablePoolCompleta) t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();    
        double residuo = d.getColumn_residuo();           
        String prodotto = d.getColumn_prodotto();  
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";    
        double massa = 0.0;         
        if(!prodotto.equals("")) {             
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); 
            massa = 0.0;            
            if(!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }   
        double qtaKg= 0.0;
        double qtaL = 0.0;
        if(nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();       
            if(um.toLowerCase().equals("kg") && (massa > 0)) {         
                if(massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);     
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }       
        } else {
            qtaL = (double) t.getNewValue(); 
            if(um.toLowerCase().equals("kg") && (massa > 0)) {  
                if(massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);     
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }      
        }
        if(!flag_modifica) {
            if(GESTIONE_VASCHE) {                              
                if((um.toLowerCase().equals("kg") && (massa > 0)) || (um.toLowerCase().equals("l"))) {   
                    // The same ×100 residue scale as the litre handler, so both columns check
                    // against the same limit.
                    double fr = FXMLDocumentController.util.MyMathRound((residuo*100),3);          
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((double) t.getNewValue()));            
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;                                
                    }           
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((double) t.getNewValue()));  
                } 
            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((double) t.getNewValue()));                   
            }
        } else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((double) t.getNewValue())); 
        }
        // Updating qtaKg happens only when the header lacks "kg". On a kg-headed column, only
        // litres are recalculated.
        if(nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);  
        } else {  
            if(KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);            
            }   
            d.setColumn_qtaKg(qtaKg);    
        }       
    } 

    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        // Nothing happens without a selected row.
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if(oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            // Closing or cancelling the dialog aborts the delete.
            if (resultim.isPresent()) {} else {return;}
            // The delete runs only when the trimmed input is exactly PROCEDI, with case kept.
            if (!resultim.get().trim().trim().equals("PROCEDI")) { 
                return;
            } else {
                lancioElimina(oper);
            }            
        }
    }

    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            // Opens the PDF manual in the doc folder under the working directory. Any failure,
            // including a missing file, is shown in an error alert.
            if(Desktop.isDesktopSupported()) {                  
                String br = FXMLDocumentController.util.getPathSO();        
                String workingDir = System.getProperty("user.dir");
                // The separator comes from getPathSO, so the path follows the host system's
                // convention.
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";                
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);                 
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());     
        }  
    }    
    
    @FXML
    void btnNuovaOperazione(ActionEvent event) {       
        // Exceptions here are swallowed, so a failed reset leaves the form partly cleared with no
        // message.
        try {          
            editText_prodotto2.setEditable(true);
            editText_prodotto1.setEditable(true);
            editText_prodotto3.setEditable(true);  
            clearCampi();
            resetta();
            refreshLista(); 
        } catch(Exception e){}     
    }
    
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));              
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");    
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene); 
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));        
            RicercaStampaOperazioneController controller = loader.<RicercaStampaOperazioneController>getController();
            // Filters the search window to operations of type "AR".
            controller.setOperazione("AR");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);  
            // The window is modal, and showAndWait blocks until it closes, so getResult reads the
            // final choice.
            stage.showAndWait();
            String resultJSON = controller.getResult(); 
            // An empty result means nothing was chosen. The field is made editable again and the
            // normal list is reloaded.
            if(resultJSON.equals("")) {
                editText_prodotto1.setEditable(true);  
                refreshLista();                
            } else {
                String r = "";
                // Only the exact string "#ERR:" counts as an error here. Any other text is parsed
                // as a JSON array.
                if(!resultJSON.equals("#ERR:")){   
                    // The list is cleared before parsing. If a record fails, the method returns
                    // with only the earlier records loaded.
                    lista_operazioni.clear();                  
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON); 
                    int i = 0;                    
                    while(i < arrayJson.length()) {  
                        try { 
                            JSONObject rec = arrayJson.getJSONObject(i);     
                            // Stored dates are converted from year-month-day to day-month-year for
                            // display.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            //Boolean column_check_row, int column_id, String column_data, String column_c_oper, double column_qta, String column_tipo_operazione, int column_progressivo
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false,rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"),rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());     
                            return;
                        }
                        i = i + 1;
                    }                   
                    table_operazioni.setItems(lista_operazioni);  
                }
                else{
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",resultJSON.replace("#ERR:", ""));                    
                }  
            }
            // Runs on both the empty and the filled paths, so the entry fields are reset after
            // every search.
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try { 
            // Reset on every save, so a value left over from an earlier save is never reused.
            controlIfChangeDate = false;
            if(flag_modifica) {                
                String data_oper = "";
                LocalDate enddtp = (LocalDate) dtp_dataoper.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }                    
                // When editing, a date change on a row without the SIAN flag asks for
                // confirmation, because the row then loses its progressive number.
                boolean trap = check_idSian.isSelected();                
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected,data_oper);      
                if(!trap && !dater) {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    // A cancel or wrong text does not stop the save. lancio() still runs, with
                    // controlIfChangeDate false.
                    if (!resultim.isPresent() || !resultim.get().trim().trim().equals("PROCEDI")) {       
                        controlIfChangeDate = false;                        
                    } else {
                        controlIfChangeDate = true;
                    }     
                    lancio();    
                } else {
                    controlIfChangeDate = false;
                    lancio();
                }  
            } else {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            // Parse and JSON errors from lancio are shown to the user rather than logged.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());                    
        }   
    }
    
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if(oper != null) {
            // The reload and editing run through WorkIndicatorDialog, with a progress label over
            // the tab's window.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {            
                // labelWord is copied before wd is set to null, so the alert still has the
                // message. wd is cleared on every end, error or not.
                if(wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;   
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",h);                                       
                }
                wd = null;                   
            }); 
            wd.exec("123", inputParam -> {
                try {                     
                    // The product fields are locked while an existing operation is edited.
                    // btnNuovaOperazione unlocks them.
                    editText_prodotto2.setEditable(false);
                    editText_prodotto1.setEditable(false);
                    editText_prodotto3.setEditable(false);     
                    clearCampi();
                    resetta();
                    refreshLista();                    
                    // idRowSelected is set after the reset and reload, so those steps cannot
                    // overwrite it before modifica loads the row.
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);                    
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }                              
                // The return value is not read by the end notification shown here. Errors inside
                // are only logged, not reported to the user.
                return 1;
            });             
        }
    }    
    
}
