package vin.operazioni;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;

public class TabIMBOController implements Initializable {
    boolean controlIfChangeDate=false;
    int idRowSelected = 0;
    @FXML public CheckBox check_idSian;
    @FXML public DatePicker dtp_dataoper;
    
    
    @FXML public TableView<ColumnTableOperazioniCantina> table_operazioni;

    private boolean flag_modifica= false;
    
    @FXML public TextField editText_prodotto1;
    
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    
    Integer WBS_SHOW_LISTE_OPERAZIONI=0;
    
    
    /***********************************************************
     * LANCIO ELIMINA
     *************************************************************/
    private void lancioElimina(ColumnTableOperazioniCantina oper){
       
        /* dialog di attesa: esegue l'eliminazione in un thread a parte rispetto
           l'interfaccia utente e al completamento notifica l'esito.
        */
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
     
            // The background task reports failure through labelWord containing "#ERR". The text is
            // copied before wd is cleared so the alert can still show it.
            if(wd.labelWord.contains("#ERR")){
                String h = wd.labelWord;
                wd=null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            }else{
                 // On success the form is reset and the product field becomes editable again,
                 // leaving edit mode before the list is reloaded.
                 try {
                     FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                     resetta();
                     clearCampi();
                     editText_prodotto1.setEditable(true);
                     flag_modifica=false;
                     refreshLista();
                 } catch (JSONException ex) {
                     Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                 }
               
            }
            wd = null;
        });
        // The deletion runs on the dialog's worker thread. Exceptions are only logged and the task
        // still returns 1, so success or failure is decided by the "#ERR" check in the end
        // notification.
        wd.exec("123", inputParam -> { 
           try {
               
               int id_delete = oper.getColumn_id();
               elimina(id_delete);
               
               
           } catch (Exception ex) {
               Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
           }
            return 1;
        });
    }
    
    /*****************************************************
     * LANCIO OPERAZIONE
     ****************************************************/
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
      try{  
            // The flag is reset before every branch, so a value left by an earlier save never
            // reaches lancio(). Only typing exactly "PROCEDI" sets it to true.
            controlIfChangeDate=false;
            if(flag_modifica){
                String data_oper = "";
                LocalDate enddtp =  dtp_dataoper.getValue();                    
                // A cleared date picker gives null, so data_oper stays "" and that value is passed
                // to checkIFSameDate.
                if(enddtp !=null){data_oper = enddtp.toString();}
                //si controlla integrita' date
                boolean trap = check_idSian.isSelected();
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                // The confirmation dialog opens only when editing an operation, the ID SIAN box is
                // unchecked and checkIFSameDate returns false for the selected row and the chosen
                // date. In every other case lancio() runs with the flag false.
                if(!trap && !dater ){
                   TextInputDialog dialogim = new TextInputDialog("");
                   dialogim.setTitle("SICUREZZA");
                   dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                   dialogim.setContentText("Password (PROCEDI):");
                   Optional<String> resultim = dialogim.showAndWait(); 
                   if(resultim.isPresent()){
                      // The input is trimmed, so " PROCEDI " is accepted, but the match is
                      // case-sensitive. Any other text, or closing the dialog, still saves, only
                      // without the flag.
                      if(resultim.get().trim().trim().equals("PROCEDI")){
                          controlIfChangeDate=true;
                          lancio();
                       }else{
                          controlIfChangeDate=false;
                          lancio();
                       }
                   }
                   else{
                       controlIfChangeDate=false;
                       lancio();
                   }
                }
                else{
                    controlIfChangeDate=false;
                    lancio();
                }
            }
            else{
               controlIfChangeDate=false;
               lancio();
            }      
      }catch(Exception ex){
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
      } 
    }
    
    /***************************************************************************
     * MODIFICA MOVIMENTAZIONE 
     **************************************************************************/
    @FXML void modificaMovimentazione(ActionEvent event) {
        
       // With no row selected nothing happens and no dialog is shown.
       ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina)table_operazioni.getSelectionModel().getSelectedItem();
       if(oper!=null){
            /* dialog di attesa: carica l'operazione selezionata in un thread a parte
               rispetto l'interfaccia utente e al completamento imposta l'ID SIAN.
            */       
            resetta();
            clearCampi();
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {

                
                // Unlike the delete path, an error here does not stop the flow: setIdSIAN is still
                // scheduled after the alert.
                if(wd.labelWord.contains("#ERR")){
                    String h = wd.labelWord;
                    wd=null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }

                // setto campi per il contesto...
                Platform.runLater(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            setIdSIAN(idRowSelected);

                        } catch (JSONException ex) {
                            Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                wd = null;
            });
            wd.exec("123", inputParam -> { 
                try {
                    idRowSelected= oper.getColumn_id();
                    // The product field is locked while an existing operation is being edited. A
                    // successful delete unlocks it again.
                    editText_prodotto1.setEditable(false);
                    modifica(idRowSelected);

                } catch (Exception ex) {
                    Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            }); 
       }
    }
    
    public void refreshLista() throws JSONException{
        lista_operazioni.clear();
        // The list is cleared, then the field is replaced with the list returned by
        // refreshListaOperazioni and set on the table again, so the table always shows the
        // returned list. The second argument is the negated WBS_SHOW_LISTE_OPERAZIONI, which
        // starts at 0 here.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("IM", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }
        
    /*******************************************************************
     * BTN CHECK MEXALD DOC. 
     *******************************************************************/
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina)table_operazioni.getSelectionModel().getSelectedItem();
            if (oper !=null ){

                //ottengo documenti collegati su Mexal
                List<String> strSQL = new ArrayList();
                List<String> tipoSQL = new ArrayList();
                List<Boolean> lastID= new ArrayList();

                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID= new ArrayList();

                lastID.add(Boolean.valueOf(false));
                // The id comes from the selected row's integer column and is concatenated into the
                // query text. A single select is sent, with lastID set to false.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
                tipoSQL.add("select");
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null,lastID,null);

                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                // The server signals failure with "#ERR:" inside the response, and that raw text
                // is shown as the error.
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =  FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                   List<String> stringa = new ArrayList();
                   for (int i = 0; i < arrayJson.length(); i++) {   
                       JSONObject rec = (JSONObject) arrayJson.getJSONObject(i);
                       // Each linked document becomes one line in the form "sigla ser/num
                       // dd-mm-yyyy"; for example the values A, 1, 25 give "A 1/25 " followed by
                       // the converted date.
                       stringa.add(rec.getString("mx_doc_sigla") +" "+rec.getInt("mx_doc_ser") +"/"+rec.getInt("mx_doc_num")+" "+FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n");
                   }
                   // The list's toString brackets and separators are stripped so only the
                   // newline-separated lines remain. Commas inside the values are removed as well.
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION,"INFORMAZIONE","Documenti collegati su Mexal",stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());

                }else{
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                }  

            }


            
            
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    
    
}
