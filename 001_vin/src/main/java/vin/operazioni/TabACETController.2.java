package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.HashMap;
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

/**
 * FXML Controller class
 */
public class TabACETController implements Initializable {

 
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodotto4;
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
 
    public boolean flag_modifica = false;    
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;
    int idRowSelected = 0;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    boolean controlIfChangeDate = false;
    
 /**
  * Handles an edit of the litres column of a pool row. It converts the typed value into the other
  * unit using the product's "sian_massa_volumica", checks it against the row's residue when vat
  * management is on, and writes both quantities back to the row.
  */
 public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        JSONObject obj;
        String categoria = "";
        String um = "";
        String error = "";
        Double massa = 0.0;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
                     
            // If the lookup result contains "#ERR", massa stays 0.0 and the litres and kilograms
            // values below become equal.
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // Only the last array entry's density survives the loop. An empty array leaves
                // massa at 0.0.
                for (int i = 0; i < ar.length(); i++) {
                    obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        
            // Which direction to convert depends on whether the edited column's header contains
            // "kg", not on which handler is running.
            if (nomeColonna.toLowerCase().contains("kg")) {
                qtaKg = (double) t.getNewValue();
                if (um.toLowerCase().equals("kg") && massa > 0) {
                    // A density of 99 or more is not used as a factor, and the two quantities are
                    // set equal. For example, 100 kg at 1.25 gives 80.000 L, but 100 kg at 120
                    // gives 100 L.
                    if(massa < 99) {
                      qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                    }else qtaL = qtaKg;
                }else qtaL = qtaKg;
            }else {
                qtaL = (double) t.getNewValue();
                if (um.toLowerCase().equals("kg") && massa > 0) {
                    if(massa < 99) {
                        // Rounded to three decimals. For example, 80 L at 1.25 gives 100.000 kg.
                        qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                    }else qtaKg = qtaL;
                }else  qtaKg = qtaL;
            }

            // The residue check runs only for a new operation with vat management enabled. An edit
            // of an existing operation always accepts the value.
            if (!flag_modifica) {
                if (GESTIONE_VASCHE) {
                    // The check needs a usable density for "kg" units. For "l" units no density is
                    // needed. Any other unit skips the check.
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        // The residue is scaled by 100 before the comparison. For example, a
                        // residue of 12.5 allows up to 1250.000 L.
                        double fr=FXMLDocumentController.util.MyMathRound(residuo*100,3);
                        if (qtaL <= fr) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                        }else{
                            error = "La Qta inserita non può essere superiore al Residuo.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            // Returning here stops before the paired quantity below is written, so
                            // that quantity keeps its previous value.
                            return;
                        }
                    } else {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                    }
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                }
            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
            }

            // Only the quantity not typed by the user is overwritten. Rounding up to whole
            // kilograms applies only when kilograms were derived from litres.
            if (nomeColonna.toLowerCase().contains("kg")) {
                d.setColumn_qtaL(qtaL);
            } else {
                if(KG_ROUNDUP) {
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                }
                d.setColumn_qtaKg(qtaKg);
            }
        
    }
   
    /**
     * Same flow as caricoControlloL, but the accepted value is stored in the kilograms column of
     * the edited row.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
      ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        JSONObject obj;
        String categoria = "";
        String um = "";
        String error = "";
        Double massa = 0.0;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
                     
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        
        double qtaKg = 0.0;
        double qtaL = 0.0;
        
            if (nomeColonna.toLowerCase().contains("kg")) {
                qtaKg = (double) t.getNewValue();
                if (um.toLowerCase().equals("kg") && massa > 0) {
                    if(massa < 99) {
                      qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                    }else qtaL = qtaKg;
                }else qtaL = qtaKg;
            }else {
                qtaL = (double) t.getNewValue();
                if (um.toLowerCase().equals("kg") && massa > 0) {
                    if(massa < 99) {
                        qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                    }else qtaKg = qtaL;
                }else  qtaKg = qtaL;
            }

            if (!flag_modifica) {
                if (GESTIONE_VASCHE) {
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        // The same ×100 residue scale applies here. Note that the comparison uses
                        // the litres value, even though the user typed in the kilograms column.
                        double fr=FXMLDocumentController.util.MyMathRound(residuo*100,3);
                        if (qtaL <= fr) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                        }else{
                            error = "La Qta inserita non può essere superiore al Residuo.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                    }
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                }
            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
            }

            if (nomeColonna.toLowerCase().contains("kg")) {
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
        ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\n" + "Confermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()) {

                // Deletion goes ahead only if the trimmed text is exactly "PROCEDI". A different
                // word or a cancelled dialog does nothing.
                if (resultim.get().trim().equals("PROCEDI")) {
                    lancioElimina(oper);
                } 

            }

        }
    }

    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            // On platforms without Desktop support the button does nothing. Errors such as a
            // missing file are shown in an alert.
            if (Desktop.isDesktopSupported()) {
                String br=FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                // The manual is looked up relative to the process working directory, not the
                // install location.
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
        try {
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            editText_prodotto4.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {
        }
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
            
            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            // "AC" selects this tab's operation type in the search window.
            controller.setOperazione("AC");
             
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            String resultJSON = controller.getResult();
            
            // An empty result means nothing was chosen, so the normal list is reloaded.
            if (resultJSON.equals("")) {
                refreshLista();
            } else {
                String r = "";
                // Only the exact string "#ERR:" is treated as an error. Any other text is parsed
                // as a JSON array of operations.
                if (!resultJSON.equals("#ERR:")) {
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for(int i = 0; i < arrayJson.length(); i++){
                       try {
                           JSONObject rec = arrayJson.getJSONObject(i);
                           String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                           
                           lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                       } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            // The first malformed record aborts the load. Rows already added stay
                            // in the list, and the fields are not cleared.
                            return;                
                        }
                    }
                    
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
          
           clearCampi();
           resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            // Every branch below ends in lancio(). This flag only decides whether the save may
            // change the operation's date. It becomes true only after the PROCEDI confirmation.
            controlIfChangeDate = false;
            if(flag_modifica){
                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }

                boolean trap = check_idSian.isSelected();
                // The dialog is skipped when the SIAN checkbox is selected or the date is
                // unchanged for the operation selected in modificaMovimentazione.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                if (trap || dater) {
                    //non mostro nessuna richiesta però faccio il lancio
                    controlIfChangeDate = false;
                    lancio();
                }else{
                    //mostro la richiesta di password per richiedere il cambio di data operazione
                    
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent()) {
                            if (resultim.get().trim().trim().equals("PROCEDI")) {
                            //autorizzo il cambio di data sull'operazione. 
                             controlIfChangeDate = true;
                             lancio();
                        }else{
                            //password errata: faccio il lancio senza cambio di data
                            controlIfChangeDate = false;
                            lancio();
                        }
                    }else{
                        //non approvo la richiesta però faccio il lancio
                        controlIfChangeDate = false;
                        lancio();
                    }
                }
            }else{
                //non mostro nessuna richiesta però faccio il lancio
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Saves in the background through the work indicator. On success the form is reset and the
     * list is reloaded on completion.
     */
    private void lancio() {
        try {
          String RICHIESTA_DOCMEXAL_MODIFICA = "";
          HashMap lis = FXMLDocumentController.util.getParameters();
          // This throws a NullPointerException, which is not caught here, if the parameter map
          // lacks this key. Any value other than "true" (ignoring case) counts as false.
          RICHIESTA_DOCMEXAL_MODIFICA = lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString();
          boolean reqdocm = Boolean.parseBoolean(RICHIESTA_DOCMEXAL_MODIFICA);

          if (flag_modifica && reqdocm) {

                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // The flag is set only on OK. Declining the dialog leaves any earlier value in
                // place.
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    flg_richiestamodificamexaldoc = true;
                } 
                
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result1 -> {
                // Errors from salva are reported through the indicator's labelWord text containing
                // "#ERR", not through exceptions.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }else{
                    try {
                        resetta();
                        editText_prodotto2.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        editText_prodotto4.setEditable(true);
                        clearCampi();
                        resetta();
                        refreshLista();
                        // Edit mode ends only after a successful save. After an error the form
                        // stays in edit mode.
                        flag_modifica = false;
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                        
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
            
            wd.exec("123", inputParam -> {
                    
                try {
                    salva();
                } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The task always returns 1. Failures inside salva are only logged here.
                return 1;
            });
            
        } catch (IOException ex) {
            Logger.getLogger(TabACETController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
        Logger.getLogger(TabACETController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
        Logger.getLogger(TabACETController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }

    /**
     * Deletes the given operation in the background. On success it also hides and resets the SIAN
     * checkbox and label.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            }else{ 
                try {
                    editText_prodotto2.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    editText_prodotto4.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText(("0"));
                    check_idSian.setSelected(false);
                    flag_modifica = false;
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
        
                } catch (JSONException ex) {
                    Logger.getLogger(TabACETController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });

        wd.exec("123", inputParam -> {
            try {
                // The id is read from the row captured at confirmation time, not from the current
                // selection.
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }
  
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {

            // Loads the selected operation into the form for editing. The product fields are
            // locked, so only other fields can change.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }         
                wd = null;
            });

            wd.exec("123", inputParam -> {
                try {
                    editText_prodotto2.setEditable(false);
                    editText_prodotto3.setEditable(false);
                    editText_prodotto4.setEditable(false);
                    clearCampi();
                    resetta();
                    refreshLista();
                    // This id is used later by btnSalvaMovimento for the same-date check. It must
                    // be set before modifica runs.
                    idRowSelected=oper.getColumn_id();
                    modifica(idRowSelected);
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }
    public void refreshLista() throws JSONException {
        // The old list is emptied before the reference is replaced, so anything still holding it
        // sees it empty.
        lista_operazioni.clear();
        // The setting's value is negated before being passed for "AC" operations.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("AC",-WBS_SHOW_LISTE_OPERAZIONI);
        // The table must be rebound because refreshLista returns a new list instance.
        table_operazioni.setItems(lista_operazioni);
    }
}
