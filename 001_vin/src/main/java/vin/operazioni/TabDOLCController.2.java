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
public class TabDOLCController implements Initializable {

    
    @FXML
    public Label label_Sian;
    
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    
    @FXML
    public TextField editText_prodotto1;
    
    @FXML
    public TextField editText_prodotto3;
    
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    
    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP=false;
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
   
   
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        // Handles an edit of a quantity cell on a pool row and keeps its Kg and L values in step.
        // The edited column counts as Kg when its header text contains "kg", in any case; any
        // other header is treated as litres.
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        // An empty product name skips the lookups, so um stays empty and massa stays 0.0; the
        // conversion below then copies the value unchanged between Kg and L.
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        if (!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++)
                {
                    JSONObject obj = ar.getJSONObject(i);
                    // When the lookup returns several records, each one overwrites the last, so
                    // the last record's sian_massa_volumica is the one used.
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        // conversione Kg <-> L tramite la massa volumica
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)
            {
                // Conversion only happens when the category's unit is kg and the density is above
                // 0 and below 99. At 99 or more, the value is copied unchanged. For example, 100
                // kg with massa 1.25 gives 80.000 L, rounded to 3 decimals.
                if (massa < 99.0)
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                else
                    qtaL = qtaKg;
            }
            else
                qtaL = qtaKg;
        }
        else
        {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)
            {
                if (massa < 99.0)
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                else
                    qtaKg = qtaL;
            }
            else
                qtaKg = qtaL;
        }
        if (!flag_modifica)
        {
            if (GESTIONE_VASCHE)
            {
                // The residue check applies only for new entries (flag_modifica false) with
                // GESTIONE_VASCHE set, and only for units the check can measure in litres: kg with
                // a known density, or l.
                if (um.toLowerCase().equals("kg") && massa > 0.0 || um.toLowerCase().equals("l"))
                {
                    // The residue is compared as residuo * 100. With residuo 0.5, the limit is
                    // 50.0, so 50 L passes and 50.001 L is rejected.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100.0, 3);
                    // Written as !(qtaL <= fr) rather than qtaL > fr, so a NaN quantity is also
                    // rejected.
                    if (!(qtaL <= fr))
                    {
                        error = "La Qta inserita non pu\u00f2 essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        // On rejection, neither the row nor the paired quantity is updated. The
                        // cell then keeps whatever the table shows without a write to the row.
                        return;
                    }
                    // The raw edited value is stored in qtaL even when the edited column is Kg.
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                }
                else
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
            else
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }
        else
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

        // Only the opposite quantity is recomputed. The Kg value is rounded up only when it is
        // derived from litres and KG_ROUNDUP is set; a Kg value typed in is kept as entered.
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            d.setColumn_qtaL(qtaL);
        }
        else
        {
            if (KG_ROUNDUP)
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Same flow as caricoControlloL. The only difference is that the raw edited value is stored in
     * qtaKg instead of qtaL.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        if (!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++)
                {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        // conversione Kg <-> L tramite la massa volumica
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)
            {
                if (massa < 99.0)
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                else
                    qtaL = qtaKg;
            }
            else
                qtaL = qtaKg;
        }
        else
        {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)
            {
                if (massa < 99.0)
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                else
                    qtaKg = qtaL;
            }
            else
                qtaKg = qtaL;
        }
        if (!flag_modifica)
        {
            if (GESTIONE_VASCHE)
            {
                if (um.toLowerCase().equals("kg") && massa > 0.0 || um.toLowerCase().equals("l"))
                {
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100.0, 3);
                    if (!(qtaL <= fr))
                    {
                        error = "La Qta inserita non pu\u00f2 essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                    // The raw edited value goes to qtaKg even when the edited column is L. When an
                    // L column was edited, the block below then overwrites it with the converted
                    // Kg value.
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                }
                else
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
            }
            else
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }
        else
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

        if (nomeColonna.toLowerCase().contains("kg"))
        {
            d.setColumn_qtaL(qtaL);
        }
        else
        {
            if (KG_ROUNDUP)
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }

    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        
       // With no row selected, the button does nothing.
       ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        
       if (oper != null)
       {
            TextInputDialog dialogim;
            dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento."+"\n"+
                    "Confermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> result = dialogim.showAndWait();
            if (result.isPresent())
            {
                // Deletion runs only when the typed text, trimmed, matches "PROCEDI" exactly, with
                // case counted. Cancelling the dialog or typing anything else does nothing.
                if (result.get().trim().trim().equals("PROCEDI"))
                   lancioElimina(oper);
            }
      }
    }    
    
   
    
    private void btnInfoAction(ActionEvent event) 
    {
   
        try{
           // apertura PDF
            if (Desktop.isDesktopSupported()) 
             {
                String br =FXMLDocumentController.util.getPathSO();
                String workingDir=System.getProperty("user.dir"); 
                // Expects the manual under a doc folder inside the process working directory. A
                // missing file surfaces through the error alert below.
                String pathToSave = workingDir + br +"doc"+ br +"manuale_cert.pdf";

                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
             }
        }catch (Exception ex) {
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString());
        }
                    
          
    }
    
    
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
         // Any failure while resetting the form is ignored silently.
         try{
             editText_prodotto1.setEditable(true);
         editText_prodotto3.setEditable(true);
         clearCampi();
         resetta();
         refreshLista();
         
             
             }catch (Exception e){}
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
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.getController();
            controller.setOperazione("DO");
            
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            // An empty result means the search window was closed without a search, so the default
            // list is reloaded. A result of exactly "#ERR:" is shown as an error, with the prefix
            // removed.
            String resultJSON = controller.getResult();
            // ora devo controllare se ho fatto una ricerca.
            
            
            if (resultJSON.equals(""))
            { 
                refreshLista();
            }
            else 
            {  //faccio tabella.
                String r = "";
                
                if (!resultJSON.equals("#ERR:"))
                {
                    // The list is cleared before parsing. If one record fails, the method returns
                    // with only the rows parsed so far, and clearCampi/resetta are skipped.
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) { //faccio lista
                      
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            
                            // The record date arrives as year-month-day and is shown as
                            // day-month-year.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            
                            lista_operazioni.add(new ColumnTableOperazioniCantina(
                                false,
                                rec.getInt("id"),
                                currentDate,
                                rec.getString("cod_oper"),
                                rec.getDouble("qta"),
                                rec.getString("cod_tipo_vino"),
                                rec.getInt("progressivo")));
                            
                        } catch (JSONException ex)
                        {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString());
                            return;
                        } catch (ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString());
                            return;
                        }
                    }
                    
                    table_operazioni.setItems(lista_operazioni);
                        
                }
                else 
                {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", resultJSON.replace("#ERR:", ""));
                    
                }
                
            } 
          clearCampi();
          resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    
    boolean flg_richiestamodificamexaldoc =false;
    int idRowSelected = 0;
    boolean controlIfChangeDate = false;
    WorkIndicatorDialog wd = null;    
    
/**
 * Saves through the work indicator, so salva runs as the dialog's task and the form reset happens
 * in the end notification. The Mexal question comes first because the task reads
 * flg_richiestamodificamexaldoc.
 */
private void lancio()
    {
        
       
 try{  
        // LEGGO SE RICHIESTA CONFERMA
        HashMap lis = FXMLDocumentController.util.getParameters(); 
         // Throws if the parameter map has no RICHIESTA_DOCMEXAL_MODIFICA key. Any value other
         // than "true", ignoring case, counts as false.
         boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());  
       
        if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA)
         {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("MEXAL");
            
            String s ="Sovrascrivere i documenti su Mexal ?";
            alert.setContentText(s);

            Optional<ButtonType> result = alert.showAndWait();
            // Declining or closing the confirmation leaves the flag at its previous value; it is
            // not reset to false here.
            if (result.isPresent() && (result.get() == ButtonType.OK)) 
              {
                  // ho confermato quindi seg.
                 flg_richiestamodificamexaldoc = true;
              }
         }
         else
            flg_richiestamodificamexaldoc = false;
   
 
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
         wd.addTaskEndNotification(result1 -> {
            
          
            // An error is signalled by the indicator's labelWord containing "#ERR". wd is read
            // before being set to null, so the text is copied into h first.
            if (wd.labelWord.contains("#ERR"))
              {
                  String h = wd.labelWord;
                  wd = null;
                  FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", h);
               }
             else
              { // finito
                 try{
                 
                   // devo aggiornare tutto
                         
                        resetta();
                        editText_prodotto1.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                        refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                       
                 }catch (JSONException ex1)
                 {
                     Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                 }
                 
                }
            
             wd = null;
        });
         
         // The value passed to exec is not used by the task shown here.
         String ciccio ="123";   
         wd.exec(ciccio, inputParam -> {
            try {
                // A ParseException inside salva is only logged. The task still returns 1, so the
                // success branch above runs.
                salva();
            } catch (ParseException ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
         });        
       
        
    }  catch (IOException ex) {
                Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (URISyntaxException ex) {
                Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (JSONException ex) {
                Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
            } 
    
}


/**
 * Same pattern as lancio, without the Mexal question. After a delete, the SIAN checkbox and label
 * are also hidden and reset.
 */
private void lancioElimina(ColumnTableOperazioniCantina oper)
    {
        
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
         wd.addTaskEndNotification(result -> {
            
          
            if (wd.labelWord.contains("#ERR"))
              {
                  String h = wd.labelWord;
                  wd = null;
                  FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", h);
               }
             else
              { // finito
                 try{
                 
                   // devo aggiornare tutto
                        resetta();
                        editText_prodotto1.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                        refreshLista();
                        //tolgo dalla visione
                        check_idSian.setVisible(false);
                        label_Sian.setVisible(false);
                        
                        check_idSian.setText("0");
                        check_idSian.setSelected(false);
                        
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                       
                       
                 }catch (JSONException ex1)
                 {
                     Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                 }
                         
                
                }
            
             wd = null;
        });
         
         String ciccio ="123";   
         wd.exec(ciccio, inputParam -> {
            try {
                int id_delete =oper.getColumn_id();
                // Any exception from elimina is only logged. The success toast is then shown
                // unless labelWord carries "#ERR".
                elimina(id_delete);
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
         });        
       
            
    
}

    
    

    
    
    
    @FXML
    void btnSalvaMovimento(ActionEvent event) {

    try {
            // Changing the date of an existing operation loses its progressive number.
            // controlIfChangeDate records whether that loss was confirmed, and it is reset on
            // every save so a previous answer is not reused.
            controlIfChangeDate = false; //reset
            // controllo se ho modificato la data, che deve farmi perdere il progressivo.
            // se sono in modifica, ho modificato la data e non ho checkato, chiedo conferma.
            if (flag_modifica)
            {
                // devo vedere se è cambiata la data.
                 String data_oper = "";
                 LocalDate enddtp = dtp_data.getValue();
                 if (enddtp != null) 
                 {
                   // A cleared date picker leaves data_oper empty; checkIFSameDate then compares
                   // against an empty string.
                   data_oper = enddtp.toString();;
                 }
                
                boolean trap = check_idSian.isSelected();
                boolean dater =FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                // controllo se la data è la stessa del documento.
                if (!trap && ! dater)
                {
                  TextInputDialog dialogim;
                  dialogim = new TextInputDialog("");
                  dialogim.setTitle("SICUREZZA");
                  dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                  dialogim.setContentText("Password (PROCEDI):");
                  Optional<String> resultim = dialogim.showAndWait();
                   if (resultim.isPresent())
                    {
                      if (resultim.get().trim().trim().equals("PROCEDI"))
                         {
                              controlIfChangeDate = true;
                   
                               lancio();
                   
                         }
                      else
                      {
                         // non ha confermato
                         controlIfChangeDate = false;
                          lancio();
                      }    
                  }
                  else
                  {
                      // non ha confermato
                       controlIfChangeDate = false;
                       lancio();
                  }       
                }
                else
                {
                   controlIfChangeDate = false;
                   lancio();
                    
                }
                
               
            }  
            else
             {
             // non sono in modifica quindi
              // nuovo, scrivo qualsiasi cosa.
                controlIfChangeDate = false;
                lancio();
            }  
     }catch (ParseException | JSONException ex)
     {
      FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString());
     }
    }
    
}
