/*
 * Drives a JavaFX screen that compares SIAN stock records with WBS stock for one campaign period,
 * asks the remote service for the SIAN campaign status, closes the SIAN campaign and then records
 * a WBS closure. initialize builds the single period entry of cmbx_campagna from the latest end
 * date stored in gen_t_chiusurewbs, so each WBS closure written by chiusuraCampagnaWBS moves the
 * next offered period forward. Remote calls go through FXMLDocumentController's static helpers
 * inside a WorkIndicatorDialog, and each task reports back only through wd.labelWord, where an
 * '#ERR:' marker means failure and the end notification picks the alert. Rows fetched by doWork
 * fill lista_table, which the table shows through a search filter and the header sort, and which
 * SaveFile writes to an .xls file.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableSian;
import vin.Class.Ricerca;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.Utility;

public class ChiusuraWBSController implements Initializable {

    /**
     * Unfiltered row store for the comparison table. doWork clears and refills it through
     * Platform.runLater, the table sees it only through filteredData and a SortedList, and
     * SaveFile reads it directly, so an export holds every fetched row in fetch order whatever the
     * search text or header sort.
     */
    ObservableList<ColumnTableSian> lista_table = FXCollections.observableArrayList();
    /**
     * Wraps lista_table with the search predicate; created in initialize with an accept-all
     * predicate and given a new predicate on each change of editText_search.
     */
    FilteredList<ColumnTableSian> filteredData = null;
    
    /**
     * Its text drives the filter predicate, and its scene window owns the progress dialog that
     * refresh opens.
     */
    @FXML
    private TextField editText_search ;
    /**
     * Shows the sorted, filtered view; its comparatorProperty is bound into the SortedList, so
     * clicking a header reorders the view without touching lista_table.
     */
    @FXML
    private TableView<ColumnTableSian> table;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codsian; 
    @FXML
    private TableColumn<ColumnTableSian, String> column_codwbs;  
    @FXML
    private TableColumn<ColumnTableSian, String> column_codcategoria;  
    @FXML
    private TableColumn<ColumnTableSian, String> column_codstatofisico;  
    @FXML
    private TableColumn<ColumnTableSian, String> column_codattocert;  
    @FXML
    private TableColumn<ColumnTableSian, String> column_differenze;  
    @FXML
    private TableColumn<ColumnTableSian, String> column_annata;  
    @FXML
    private TableColumn<ColumnTableSian, String> column_percannata;  
    @FXML
    private TableColumn<ColumnTableSian, String> column_codbiologico;  
    @FXML
    private TableColumn<ColumnTableSian, String> column_codclassificazione;  
    @FXML
    private TableColumn<ColumnTableSian, String> column_codcolore;  
    @FXML
    private TableColumn<ColumnTableSian, String> column_coddopigp;  
    @FXML
    private TableColumn<ColumnTableSian, String> column_codebacchus;  
    @FXML
    private TableColumn<ColumnTableSian, String> column_codpartita; 
    @FXML
    private TableColumn<ColumnTableSian, String> column_codsottozona; 
    @FXML
    private TableColumn<ColumnTableSian, String> column_codvigna; 
    @FXML
    private TableColumn<ColumnTableSian, String> column_codzonaviticola;   
    @FXML
    private TableColumn<ColumnTableSian, String> column_codnumcertdop;    
    @FXML
    private TableColumn<ColumnTableSian, String> column_coddatacertdop;    
    @FXML
    private TableColumn<ColumnTableSian, String> column_codmassavolumica;      
    @FXML
    private TableColumn<ColumnTableSian, String> column_codmenzioni;   
    @FXML
    private TableColumn<ColumnTableSian, String> column_codorigineuve;   
    @FXML
    private TableColumn<ColumnTableSian, String> column_codpaesiprovenienza;     
    @FXML
    private TableColumn<ColumnTableSian, String> column_codpraticheenologiche;      
    @FXML
    private TableColumn<ColumnTableSian, String> column_codprovenienza;      
    @FXML
    private TableColumn<ColumnTableSian, String> column_codvarieta;
    @FXML
    private TableColumn<ColumnTableSian, String> column_percvarieta;     
    /**
     * Typed Double because doWork parses the SIAN quantity with Double.parseDouble; SaveFile
     * writes it as a numeric cell.
     */
    @FXML
    private TableColumn<ColumnTableSian, Double> column_giacenzaSIAN;   
    /**
     * Carries no data of its own; initialize gives it a cell factory that puts an image button in
     * every non-empty row.
     */
    @FXML
    private TableColumn<ColumnTableSian, String> column_button;   
    @FXML
    private TableColumn<ColumnTableSian, String> column_punti;   
    @FXML
    private TableColumn<ColumnTableSian, Double> column_giacenzaWBS; 
    @FXML
    private TableColumn<ColumnTableSian, String> column_committente;
    /**
     * Holds one entry of the form start|end, each part as dd-MM-yyyy, added in initialize; the
     * fetch, status and closing methods split the selected entry on '|' and then on '-' and
     * reverse the parts into yyyy-MM-dd.
     */
    @FXML   
    private JFXComboBox<String> cmbx_campagna;
    /**
     * End date of the comparison fetch; initialize sets it to 31 July of the period's end year,
     * and doWork sends its value instead of the end date taken from cmbx_campagna.
     */
    @FXML   
    private JFXDatePicker dtp_alladata;
    /**
     * Progress dialog of the task in flight. Each action creates a new one, its task writes the
     * outcome text into labelWord, and the end notification reads that text before setting this
     * field back to null.
     */
    WorkIndicatorDialog wd = null;
    private JFXTextField editText_categoria;
    private JFXTextField editText_statofisico;
    private JFXTextField editText_classificazione;
    private JFXTextField editText_coddopigp;  
    /**
     * TEST/REALE combo of the most recently built mode dialog; every dialog build replaces it, and
     * the OK handlers read this field rather than a local, so they see whichever combo was built
     * last.
     */
    ComboBox<String> edit;
    ComboBox<String> edit2;
    /**
     * Container in which the JFX dialogs are overlaid; its scene window also owns the progress
     * dialogs, and the stack-based alerts are shown on it.
     */
    @FXML
    private StackPane stack_;
     
    /**
     * Asks for a target .xls path, writes the whole row store into it through SaveFile, then hands
     * the file to the desktop's default application. Cancelling the chooser gives a null file and
     * nothing is written or opened.
     */
    @FXML
    void btnDownloadExcell(ActionEvent event) {
        
        FileChooser fileChooser = new FileChooser();
        //Set extension filter
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("excel files (*.xls)", "*.xls");
        fileChooser.getExtensionFilters().add(extFilter);
        //Show save file dialog
        File file = fileChooser.showSaveDialog(table.getContextMenu());
        
        if(file != null)
        {
            SaveFile(file);
            
            // Desktop support depends on the platform, so the open step is skipped where it is
            // unavailable; an IOException from opening the file is only logged.
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().open(file);
                } catch (IOException ex) {
                    Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
                
        
        
    }

    @FXML
    void btnRefreshTable(ActionEvent event) throws Exception {
        // Only opens the TEST/REALE dialog; the fetch itself starts when that dialog's OK button
        // is pressed.
        refresh();
     
    }
    
    @FXML
    void btnRefreshTableAndAssocia(ActionEvent event) throws Exception {
        
    }

     /**
      * Asks the remote service for the closure status of the previous campaign for the selected
      * period. The sequence is a typed confirmation prompt, then a JFX dialog choosing TEST or
      * REALE, then a progress task that calls sendStatoCampagna and leaves its reply in
      * wd.labelWord for the end notification to show.
      */
     private void statoChiusuraCampagna(){
        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Controllare lo stato campagna ? ");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        int counter =0;
        // Only the exact confirmation word shown in the prompt, with surrounding spaces ignored,
        // lets the method go on; Cancel gives an empty Optional and the method ends with nothing
        // else shown.
        if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
            
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("TEST - REALE"));        
            edit = new ComboBox<>();
            edit.getItems().add("TEST ");edit.getItems().add("REALE");
            edit.setCursor(Cursor.HAND);
            HBox lolo2 = new HBox();
            lolo2.getChildren().add(edit);
            lolo2.setSpacing(5);
            lolo2.setAlignment(Pos.CENTER);
            dialogLayout.setBody(lolo2);

            // Overlaid on stack_; it stays open until OK has started the task or ANNULLA is
            // pressed.
            JFXDialog dialog = new JFXDialog(stack_, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

            JFXButton btn = new JFXButton("OK");
            btn.setCursor(Cursor.HAND);
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    
                    
                    try{
                        // Both items are five characters long because 'TEST ' keeps its trailing
                        // space, so substring(0, 5).trim() yields 'TEST' or 'REALE'. With nothing
                        // selected getSelectedItem returns null, the call throws, the outer catch
                        // logs it and the dialog stays open with no task started.
                        String tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
                        
                        wd = new WorkIndicatorDialog<String>(stack_.getScene().getWindow(), "Caricamento in corso...");
                        // Runs when the task ends: text containing '#ERR:' becomes an error alert,
                        // any other non-empty text is shown as the outcome, and an empty text
                        // shows nothing. wd is cleared last because the checks above still read
                        // it.
                        wd.addTaskEndNotification(result -> {
                            if(wd.labelWord.contains("#ERR:")){
                             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",wd.labelWord);
                            }else if (!wd.labelWord.equals("")){
                               FXMLDocumentController.util.alertWindow(stack_,wd.labelWord,"ESITO","INFORMATION");
                            }
                            wd = null;
                        });
                        
                        // The lambda performs the remote work; its return value is not used by the
                        // notification above, which reads wd.labelWord instead.
                        wd.exec("123", inputParam -> {
                          
                                
                     
                                
                                String data_select = "";
                                        try {

                                            String tipooperazione = "";
                                            
                                            // Example: the entry '01-08-N|31-07-(N+1)' splits into
                                            // '01-08-N' and '31-07-(N+1)', and reversing the three
                                            // parts of each gives dalladata 'N-08-01' and alladata
                                            // '(N+1)-07-31', the form that the check and
                                            // LocalDate.parse below need.
                                            String campagna = cmbx_campagna.getSelectionModel().getSelectedItem().trim();
                                            String[] rest =  campagna.split("\\|", -1);
                                            
                                            String[] datesda = rest[0].split("-", -1);
                                            String[] datesa = rest[1].split("-", -1);
                                            
                                            String alladata = datesa[2]+"-"+datesa[1]+"-"+datesa[0];
                                            String dalladata = datesda[2]+"-"+datesda[1]+"-"+datesda[0];

                                            
                                            //Prima campagna: si parte dal 1 agosto dell'anno precedente
                                            if(dalladata.equals("2017-01-01")){
                                                
                                                
                                                // Reached only when the period starts at the fixed
                                                // date that getUltimo31LuglioCampagnaFromDB returns
                                                // when no closure is stored. The start becomes 1
                                                // August of the year before the end year: an end of
                                                // (N+1)-07-31 gives a start of N-08-01, and alladata
                                                // is written back unchanged.
                                                LocalDate dtp_adata = LocalDate.parse(alladata);                                                 
                                                LocalDate dtp_dadata = dtp_adata.minusYears(1);
                                                dalladata = dtp_dadata.getYear()+"-08-01";
                                                alladata = dtp_adata.toString();
                                                
                                            }
                                              
                                            // tipooperazione stays empty; the remaining fixed
                                            // arguments select the status request, and the reply,
                                            // error or not, becomes the text the end notification
                                            // inspects.
                                            String id_trasmissione = FXMLDocumentController.util.sendStatoCampagna(tipoInvio,tipooperazione,"GetStatoChiusuraCampagnaPrec","1",dalladata,alladata);

                                            wd.labelWord = id_trasmissione;

                                        } catch (Exception ex) {
                                            Logger.getLogger(ChiusuraGiacenzaController.class.getName()).log(Level.SEVERE, null, ex);
                                        }

                                return 1;
                            

                        });
                        
                        // Closes the mode dialog once exec has returned, leaving the progress
                        // dialog as the only feedback for the request.
                        dialog.close();
                        
                        
                    }catch (Exception ex) {
                            Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    
                    
                }
            });
            
            JFXButton btn2 = new JFXButton("ANNULLA");
            btn2.setCursor(Cursor.HAND);
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            
            btn.setPadding(new Insets(5,5,5,5));
            btn2.setPadding(new Insets(5,5,5,5));
            
            btn.setStyle("-fx-background-color: #00A65A;"+
                         "-fx-text-fill: #FFFFFF;"+
                         "-fx-font-weight: bold;"+
                         "-fx-font-size: 14px;");
            
            btn2.setStyle("-fx-background-color: #ACACAC;"+
                         "-fx-text-fill: #FFFFFF;"+
                         "-fx-font-weight: bold;"+
                         "-fx-font-size: 14px;");
            
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);

            dialog.setDialogContainer(stack_);
            dialog.show();
        }
    }
     
     
    /**
     * Sends the close request for the previous campaign on the SIAN side for the selected period.
     * It follows the same prompt, mode dialog and task sequence as statoChiusuraCampagna, but
     * calls sendChiudiStatoCampagna and treats an empty reply as success, shown as a toast rather
     * than an alert.
     */
    private void chiusuraCampagna(){
        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Chiudere la campagna precedente ? ");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        int counter =0;
        if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
            
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("TEST - REALE Chiudere la campagna di quest'anno ?"));        
            edit = new ComboBox<>();
            edit.getItems().add("TEST ");edit.getItems().add("REALE");
            edit.setCursor(Cursor.HAND);
            HBox lolo2 = new HBox();
            lolo2.getChildren().add(edit);
            lolo2.setSpacing(5);
            lolo2.setAlignment(Pos.CENTER);
            dialogLayout.setBody(lolo2);

            JFXDialog dialog = new JFXDialog(stack_, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

            JFXButton btn = new JFXButton("OK");
            btn.setCursor(Cursor.HAND);
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    
                        
                    try{
                        String tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
                        
                        wd = new WorkIndicatorDialog<String>(stack_.getScene().getWindow(), "Caricamento in corso...");
                        wd.addTaskEndNotification(result -> {
                            if(wd.labelWord.contains("#ERR:")){
                             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",wd.labelWord);
                            }else if (!wd.labelWord.equals("")){
                               FXMLDocumentController.util.alertWindow(stack_,wd.labelWord,"ESITO","INFORMATION");
                            }else{
                                // An empty reply counts as success here, whereas the status
                                // request shows nothing in that case.
                                FXMLDocumentController.toast.startToast("Chiusura inviata con successo", "SUCCESSO", "SUCCESSO");
                            
                            }
                            wd = null;
                        });
                        
                        wd.exec("123", inputParam -> {
                          String data_select = "";
                          String tipooperazione = "";       
                                                            
                            try {

                                            
                                        String campagna = cmbx_campagna.getSelectionModel().getSelectedItem().trim();
                                        String[] rest =  campagna.split("\\|", -1);
                                        
                                        String[] datesda = rest[0].split("-", -1);
                                        String[] datesa = rest[1].split("-", -1);

                                        String alladata = datesa[2]+"-"+datesa[1]+"-"+datesa[0];
                                        String dalladata = datesda[2]+"-"+datesda[1]+"-"+datesda[0];

                                        //Prima campagna: si parte dal 1 agosto dell'anno precedente
                                        if(dalladata.equals("2017-01-01")){
                                                
                                                
                                                LocalDate dtp_adata = LocalDate.parse(alladata);                                                 
                                                LocalDate dtp_dadata = dtp_adata.minusYears(1);
                                                dalladata = dtp_dadata.getYear()+"-08-01";
                                                alladata = dtp_adata.toString();                                                
                                        }
                                        
                                    
                                   // Same date handling as the status request, then the close
                                   // call; its reply goes straight into labelWord, so any service
                                   // error text reaches the '#ERR:' check in the notification.
                                   wd.labelWord = FXMLDocumentController.util.sendChiudiStatoCampagna(tipoInvio,tipooperazione,"ChiudiCampagnaPrecSiRPV","1",dalladata,alladata);
                                    
                                        
                                            

                                        } catch (Exception ex) {
                                            Logger.getLogger(ChiusuraGiacenzaController.class.getName()).log(Level.SEVERE, null, ex);
                                          
                                        }
                                        
                                
                            

                    
                                return 1;
                            

                        });
                        
                        dialog.close();
                        
                        
                    }catch (Exception ex) {
                            Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    
                }
            });
            
            JFXButton btn2 = new JFXButton("ANNULLA");
            btn2.setCursor(Cursor.HAND);
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            
            btn.setPadding(new Insets(5,5,5,5));
            btn2.setPadding(new Insets(5,5,5,5));
            
            btn.setStyle("-fx-background-color: #00A65A;"+
                         "-fx-text-fill: #FFFFFF;"+
                         "-fx-font-weight: bold;"+
                         "-fx-font-size: 14px;");
            
            btn2.setStyle("-fx-background-color: #ACACAC;"+
                         "-fx-text-fill: #FFFFFF;"+
                         "-fx-font-weight: bold;"+
                         "-fx-font-size: 14px;");
            
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);

            dialog.setDialogContainer(stack_);
            dialog.show();
        }
    }
     
    
    /**
     * Start of the campaign that contains today, as dd-MM-yyyy, with campaigns running from 1
     * August to 31 July. In any month from January to July of year N it returns '01-08-' with N-1;
     * from August on it returns '01-08-' with N.
     */
    private String getData1AgostoCampagna(){
        String ret = "";
        LocalDate daternow = LocalDate.now();
        int mese = daternow.getMonthValue();
        int anno = daternow.getYear();
        
        if(mese <= 7)
            ret = "01-08-"+(anno-1);
        else if(mese > 7)
            ret = "01-08-"+anno;
        
        return ret;
    }
    /**
     * End of the campaign that contains today, pairing with getData1AgostoCampagna: January to
     * July of year N gives '31-07-' with N, August onwards gives '31-07-' with N+1.
     */
    private String getData31LuglioCampagna(){
        String ret = "";
        LocalDate daternow = LocalDate.now();
        int mese = daternow.getMonthValue();
        int anno = daternow.getYear();
        
        if(mese <= 7)
           ret = "31-07-"+anno;
        else if(mese > 7)
            ret = "31-07-"+(anno+1);
        
        return ret;
    }

    /**
     * Returns the latest closure end date stored in gen_t_chiusurewbs for the current company,
     * sub-company and ICQRF code, as yyyy-MM-dd. With no stored closure it returns the fixed
     * first-campaign start that initialize and the closing methods test for; when the server reply
     * contains '#ERR:' it returns an empty string.
     */
    private String getUltimo31LuglioCampagnaFromDB() throws JSONException{
        String ret = "";
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        
        tipo.add("select");
        // IFNULL turns the MAX over no rows into '', so the reply still carries one record, and
        // that empty value is what triggers the first-campaign start below. The filter values come
        // from the global session fields.
        strSQL.add("SELECT IFNULL( DATE_FORMAT(MAX(adata),'%Y-%m-%d'),'') AS adata FROM gen_t_chiusurewbs WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ");
        last_ID.add(false);

        // Packs the single statement with its type and last-ID flag into the JSON request text;
        // the value arrays are null because the statement has no parameters.
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipo,strSQL,null,null,last_ID, null);
        
        // The request is the operation name 'dbInteraction' and the JSON joined by the same '#@'
        // separator that doWork's request uses.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);        

    //convert string in array
        if(!data_select.contains("#ERR:")){
           
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            
            for (int i = 0; i < arrayJson.length(); i++) {

                try {

                    JSONObject rec = arrayJson.getJSONObject(i);

                    // The aggregate query yields one row, so the loop runs once; with several rows
                    // the last one would win.
                    ret = rec.get("adata").toString();
                    
                    //nessuna chiusura registrata
                    if(ret.equals(""))
                        ret = "2017-01-01";                
                    
                    

                } catch (JSONException ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
                }
            }
            
            
        }
                   
        return ret;
    }
    
    /**
     * Opens the shared code/description lookup window on the DOP/IGP table and copies the chosen
     * code into editText_coddopigp. showAndWait blocks until the modal window closes, so getCodice
     * is read only after the user's choice; an empty code leaves the field as it was.
     */
    void btnSearchCODDOPIGP(ActionEvent event) throws JSONException, IOException {

                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
                    Parent rootLayout = (Parent)loader.load();

                    Scene scene = new Scene(rootLayout);

                    Stage stage = new Stage();
                    stage.setTitle("Codici Dop/IGP");
                    stage.setScene(scene);

                    SearchTableCodiceDescrizioneController controller = loader.getController();
                    controller.setTable("sian_t_dopigp");
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(true);
                    stage.showAndWait();

                    String codice = controller.getCodice();
                    controller.getDescrizione();
                    if (!codice.equals("")) {
                         editText_coddopigp.setText(codice);
                    }
       
    }     
    
    /**
     * Same lookup flow as btnSearchCODDOPIGP, on the category table; a JSONException from the
     * lookup is logged instead of thrown.
     */
    void btnSearchCategoria(ActionEvent event) throws IOException{
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
            Parent rootLayout = (Parent)loader.load();

            Scene scene = new Scene(rootLayout);

            Stage stage = new Stage();
            stage.setTitle("Categoria");
            stage.setScene(scene);

            SearchTableCodiceDescrizioneController controller = loader.getController();
            controller.setTable("sian_t_categoria");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(true);
            stage.showAndWait();

            String codice = controller.getCodice();
            controller.getDescrizione();
            if(!codice.equals("")){
                editText_categoria.setText(codice);
            }
        } catch (JSONException ex) {
            Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Same lookup flow on the classification table, filling editText_classificazione when a code
     * is chosen.
     */
    void btnSearchClassificazione(ActionEvent event) throws IOException {
        
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
            Parent rootLayout = (Parent)loader.load();

            Scene scene = new Scene(rootLayout);

            Stage stage = new Stage();
            stage.setTitle("Classificazione");
            stage.setScene(scene);

            SearchTableCodiceDescrizioneController controller = loader.getController();
            controller.setTable("sian_t_classificazione");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(true);
            stage.showAndWait();

            String codice = controller.getCodice();
            controller.getDescrizione();
            if(!codice.equals("")){
                editText_classificazione.setText(codice);
            }
        } catch (JSONException ex) {
            Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Same lookup flow on the physical-state table, filling editText_statofisico when a code is
     * chosen.
     */
    void btnSearchStatoFisico(ActionEvent event) throws IOException {
        
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
            Parent rootLayout = (Parent)loader.load();

            Scene scene = new Scene(rootLayout);

            Stage stage = new Stage();
            stage.setTitle("StatoFisico");
            stage.setScene(scene);

            SearchTableCodiceDescrizioneController controller = loader.getController();
            controller.setTable("sian_t_stato_fisico");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(true);
            stage.showAndWait();

            String codice = controller.getCodice();
            controller.getDescrizione();
            if(!codice.equals("")){
                editText_statofisico.setText(codice);
            }
        } catch (JSONException ex) {
            Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Fetches the SIAN/WBS comparison for the selected period and the given mode ('TEST' or
     * 'REALE') and loads it into lista_table. It writes failures into wd.labelWord, so it has to
     * run inside the task that refresh starts, while wd is set. The physical-state, DOP/IGP,
     * classification and category filters are sent as empty strings.
     */
    private void doWork(String variabile) throws Exception{
       
        String categoria = "";
        String classificazione = "";
        String cod_dopigp = "" ;
        String stato_fisico = "";
        String cod_comm = "";
        Ricerca ric = new Ricerca();
                

        // Looks up the client's SIAN code for the global client code; when none is found, the
        // global code itself is sent in its place.
        cod_comm = ric.getCodiceSianAnagraficaCliente(FXMLDocumentController.GLOBAL_CODCOMM);
        
        if(cod_comm.equals(""))
                cod_comm = FXMLDocumentController.GLOBAL_CODCOMM;
            
            
            String campagna = cmbx_campagna.getSelectionModel().getSelectedItem().trim();
            String[] rest =  campagna.split("\\|", -1);
            
            String[] datesda = rest[0].split("-", -1);
            String[] datesa = rest[1].split("-", -1);
            
            String alladata = datesa[2]+"-"+datesa[1]+"-"+datesa[0];
            // The period start comes from cmbx_campagna, while the end taken from it is then
            // replaced by the date picker value, which LocalDate.toString already renders as
            // yyyy-MM-dd.
            String dalladata = datesda[2]+"-"+datesda[1]+"-"+datesda[0];
            
            //Data reale scelta
            alladata = dtp_alladata.getValue().toString();

            // Fields joined by '#@' in this order: operation name, company, sub-company, ICQRF
            // code, client code, mode, end date, physical state, DOP/IGP, classification,
            // category, SIAN client code, start date and a final 'true'.
            String stringadapassare = "WebServiceconfrontaSIANCatalogo"+
                    "#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF
                    +"#@"+FXMLDocumentController.GLOBAL_CODCOMM+"#@"+variabile+"#@"+alladata+"#@"+stato_fisico+"#@"+cod_dopigp+
                    "#@"+classificazione+"#@"+categoria+"#@"+cod_comm+"#@"+dalladata+"#@true";

            // Returns the server's reply as text; one containing '#ERR:' is an error, anything
            // else is read as a JSON array of comparison records.
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,stringadapassare);        

            String rT = data_select;

            if (!rT.contains("#ERR:")) {
 
                // List changes go through Platform.runLater because lista_table backs a TableView,
                // which may only be changed on the JavaFX thread; runLater keeps submission order,
                // so the clear runs before any of the adds queued below.
                Platform.runLater(lista_table::clear);
                Platform.runLater(table::refresh);
                
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(rT);
                
                for (int i = 0; i < arrayJson.length(); i++) {

                    try{

                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Maps one record to a row. Every listed key must be present, since
                        // getString throws on a missing key; qta_sian and qta_wbs are parsed to
                        // doubles, qta_diff is kept as text, and the empty string fills the button
                        // column.
                        ColumnTableSian riga = new ColumnTableSian(
                                                rec.getString("codice_sian"),
                                                rec.getString("codice_wbs"),
                                                rec.getString("sian_cat_prodotto"),
                                                rec.getString("sian_cod_stato_fisico"),
                                                rec.getString("sian_atto_certificato"),
                                                rec.getString("sian_annata"),
                                                rec.get("sian_annata_percentuale").toString() ,
                                                rec.getString("sian_biologico"),
                                                rec.getString("sian_classificazione"),
                                                rec.getString("sian_colore"),
                                                rec.getString("sian_codice_dop_igp"),
                                                rec.getString("sian_cod_ebac"),
                                                rec.getString("sian_cod_partita_gg_inv"),
                                                rec.getString("sian_cod_sottozona"),
                                                rec.getString("sian_cod_vigna"),
                                                rec.getString("sian_cod_zona_viticola"),
                                                rec.getString("num_ido"),
                                                rec.getString("data_ido"),
                                                rec.getString("sian_massa_volumica"),
                                                rec.getString("sian_menzioni"),
                                                rec.getString("sian_origine_uve"),
                                                rec.get("sian_paese_provenienza").toString(),
                                                rec.getString("sian_pratiche_eno"),
                                                rec.getString("sian_paese"),
                                                rec.getString("sian_varieta"),
                                                rec.getString("sian_perc_varieta"),
                                                "",//BOTTONE
                                                Double.parseDouble(rec.get("qta_sian").toString()),
                                                Double.parseDouble(rec.get("qta_wbs").toString()),
                                                rec.get("qta_diff").toString() ,
                                                rec.getString("sian_altre_varieta"),
                                                rec.getString("committente")
                                                
                                                );
                        // riga is a new local in each iteration, so each queued lambda adds its
                        // own row.
                        Platform.runLater(() -> lista_table.add(riga));

                    } catch (Exception ex) {
                        // The first record that fails to map stops the loop with an '#ERR:' text
                        // for the notification; rows queued before it still reach the table.
                        wd.labelWord = "#ERR:"+ex.toString();
                        return ;
                    }
                }
                                
            }else{
                // A read timeout is reported as a SIAN communication error; any other error reply
                // is passed on after the '#ERR:' marker.
                if (rT.contains("java.net.SocketTimeoutException: Read timed out"))
                    wd.labelWord = "#ERR:Errore di comunicazione con il SIAN";
                else
                    wd.labelWord =  "#ERR:"+rT;
            }
       
    }
    
    /**
     * Opens the TEST/REALE dialog for the comparison fetch. OK starts a progress task that runs
     * doWork with the chosen mode; the task's end notification shows any error, refreshes the
     * table and only then closes this dialog, so the dialog stays on screen for the whole fetch.
     */
    private void refresh() throws JSONException, Exception{
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));        
        edit = new ComboBox<>();
        edit.getItems().add("TEST ");edit.getItems().add("REALE");
        edit.setCursor(Cursor.HAND);
        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);
        dialogLayout.setBody(lolo2);

        JFXDialog dialog = new JFXDialog(stack_, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                
                
                
                
                // Owned by the search field's window; doWork writes into this same field, so it
                // has to be assigned before exec starts the task.
                wd = new WorkIndicatorDialog<String>(editText_search.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    System.out.println(result);
                    
                    // This check matches '#ERR' without the colon; on success no alert is shown
                    // and the refreshed table is the only result.
                    if(wd.labelWord.contains("#ERR"))
                         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "ERRORE",wd.labelWord);
                    
                    wd = null;
                    table.refresh();
                    dialog.close();
                });
                
                // Exceptions from the mode lookup or from doWork are caught and printed inside, so
                // the task always returns 1 and the notification still runs.
                wd.exec("123", inputParam -> {
                 
                    try {
                                // A missing selection throws on substring and is printed by the
                                // catch below, so no fetch happens.
                                String tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
                                if(!tipoInvio.equals(""))
                                    doWork(tipoInvio);
                                
                            } catch (Exception ex) {
                                System.out.println(ex.toString());
                            }

                    return 1;


                });
                
                
            }
        });
        
        // ANNULLA only closes the dialog; no task is created.
        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            }
        });
        
        btn.setPadding(new Insets(5,5,5,5));
        btn2.setPadding(new Insets(5,5,5,5));
        
        btn.setStyle("-fx-background-color: #00A65A;"+
                     "-fx-text-fill: #FFFFFF;"+
                     "-fx-font-weight: bold;"+
                     "-fx-font-size: 14px;");
        
        btn2.setStyle("-fx-background-color: #ACACAC;"+
                     "-fx-text-fill: #FFFFFF;"+
                     "-fx-font-weight: bold;"+
                     "-fx-font-size: 14px;");
        
        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);
        lolo.setSpacing(5);
        dialogLayout.setActions(lolo);

        dialog.setDialogContainer(stack_);
        dialog.show();
    }
    
    /**
     * Wires the columns, row colouring, search filter and sorting, then builds the single campaign
     * entry from the last recorded WBS closure and presets the end-date picker. A JSONException
     * from the database read is logged and leaves the combo without an entry.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // Each PropertyValueFactory name is resolved against a ColumnTableSian property or
            // getter of that name (column_codwbs reads getColumn_codwbs); a name with no match
            // leaves that column's cells empty. Some columns read a differently named property,
            // such as column_punti from column_esactly and column_percvarieta from
            // column_codpercvarieta.
            column_committente.setCellValueFactory(new PropertyValueFactory<>("column_committente"));
            
            column_codwbs.setCellValueFactory(new PropertyValueFactory<>("column_codwbs"));
            column_codcategoria.setCellValueFactory(new PropertyValueFactory<>("column_codcategoria"));
            column_codstatofisico.setCellValueFactory(new PropertyValueFactory<>("column_codstatofisico"));
            column_annata.setCellValueFactory(new PropertyValueFactory<>("column_annata"));
            column_codattocert.setCellValueFactory(new PropertyValueFactory<>("column_codattocert"));
            column_codbiologico.setCellValueFactory(new PropertyValueFactory<>("column_codbiologico"));
            column_codclassificazione.setCellValueFactory(new PropertyValueFactory<>("column_codclassificazione"));
            column_codcolore.setCellValueFactory(new PropertyValueFactory<>("column_codcolore"));
            column_coddatacertdop.setCellValueFactory(new PropertyValueFactory<>("column_coddatacertdop"));
            column_coddopigp.setCellValueFactory(new PropertyValueFactory<>("column_coddopigp"));
            column_codebacchus.setCellValueFactory(new PropertyValueFactory<>("column_codebacchus"));
            column_codmassavolumica.setCellValueFactory(new PropertyValueFactory<>("column_codmassavolumica"));
            column_codmenzioni.setCellValueFactory(new PropertyValueFactory<>("column_codmenzioni"));
            column_codnumcertdop.setCellValueFactory(new PropertyValueFactory<>("column_codnumcertdop"));
            column_codorigineuve.setCellValueFactory(new PropertyValueFactory<>("column_codorigineuve"));
            column_codpaesiprovenienza.setCellValueFactory(new PropertyValueFactory<>("column_codpaesiprovenienza"));
            column_codpartita.setCellValueFactory(new PropertyValueFactory<>("column_codpartita"));
            column_codpraticheenologiche.setCellValueFactory(new PropertyValueFactory<>("column_codpraticheenologiche"));
            column_codprovenienza.setCellValueFactory(new PropertyValueFactory<>("column_codprovenienza"));
            column_codsian.setCellValueFactory(new PropertyValueFactory<>("column_codsian"));
            column_codsottozona.setCellValueFactory(new PropertyValueFactory<>("column_codsottozona"));
            column_codvarieta.setCellValueFactory(new PropertyValueFactory<>("column_codvarieta"));
            column_percvarieta.setCellValueFactory(new PropertyValueFactory<>("column_codpercvarieta"));
            column_codvigna.setCellValueFactory(new PropertyValueFactory<>("column_codvigna"));
            column_codzonaviticola.setCellValueFactory(new PropertyValueFactory<>("column_codzonaviticola"));
            column_percannata.setCellValueFactory(new PropertyValueFactory<>("column_percannata"));
            column_differenze.setCellValueFactory(new PropertyValueFactory<>("column_differenze")); 
            column_punti.setCellValueFactory(new PropertyValueFactory<>("column_esactly")); 
            column_giacenzaSIAN.setCellValueFactory(new PropertyValueFactory<>("column_giacenzaSian"));  
            column_giacenzaWBS.setCellValueFactory(new PropertyValueFactory<>("column_giacenzaWBS")); 

            // Builds one cell per visible row slot; its button is created once per cell and reused
            // as the cell is recycled for other rows.
            Callback<TableColumn<ColumnTableSian, String>, TableCell<ColumnTableSian, String>> cellFactory
                    = //
                    new Callback<TableColumn<ColumnTableSian, String>, TableCell<ColumnTableSian, String>>() {
                        @Override
                        public TableCell call(final TableColumn<ColumnTableSian, String> param) {
                            final TableCell<ColumnTableSian, String> cell = new TableCell<ColumnTableSian, String>() {

                                final Button btn = new Button("");//

                                @Override
                                public void updateItem(String item, boolean empty) {
                                    super.updateItem(item, empty);
                                    if (empty) {
                                        setGraphic(null);
                                        setText(null);
                                    } else {
                                        
                                        btn.setStyle("-fx-min-height: 24px;-fx-min-width: 24px;-fx-background-size: 24px 24px;-fx-background-repeat: no-repeat;"
                                                + "-fx-background-position: center;-fx-background-image: url('vin/images/fix.png')");

                                        
                                        // The handler reads the row through getIndex() at click
                                        // time, so it acts on whichever row the recycled cell
                                        // shows then.
                                        btn.setOnAction(event -> {
                                            ColumnTableSian person = getTableView().getItems().get(getIndex());
                                            System.out.println(person.getColumn_codsian()+"   "+person.getColumn_codwbs());
                                            if((!person.getColumn_codwbs().equals("") && person.getColumn_codsian().equals("")) || (!person.getColumn_codwbs().equals("") || !person.getColumn_codsian().equals(""))) {
                                            }
                                        });

                                        setGraphic(btn);
                                        setText(null);
                                    }
                                }
                            };
                            return cell;
                        }
                    };

            column_button.setCellFactory(cellFactory);
                  
            // Besides showing the category text, this cell sets the style of its whole TableRow,
            // so the colouring of every row comes from this one column.
            column_codcategoria.setCellFactory(column -> new TableCell<ColumnTableSian, String>() {
                            @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    setText(empty ? "" : getItem().toString());

                    setGraphic(null);
                    
                    TableRow currentRow = getTableRow();
                    
                                 if (!isEmpty()) {

                                    
                                    String rower = item.toString().replace("null", "");

                                    if(rower.equals(""))
                                        rower = "0";
                                    
                                    //riga verde se presente sia in SIAN che in WBS, altrimenti rossa
                                    if(currentRow.getItem() != null){

                                        // A row present on one side only has an empty SIAN or WBS
                                        // code and is painted red; a row with both codes is
                                        // painted green.
                                        if(((ColumnTableSian)currentRow.getItem()).getColumn_codsian().equals("") || ((ColumnTableSian)currentRow.getItem()).getColumn_codwbs().equals("")){
                                            currentRow.setStyle("-fx-background-color:#DD4B39;");
                                        }else{
                                            currentRow.setStyle("-fx-background-color:lightgreen");
                                        }
                                    }
                                 }
                  
                }
            });

            
            // Starts with an accept-all predicate so every row is shown before anything is typed.
            filteredData = new FilteredList<>(lista_table, p -> true);
            //EDITTEXT SEARCH
            editText_search.textProperty().addListener((observable, oldValue, newValue) -> {
                // A new predicate on each text change makes the FilteredList re-evaluate every row
                // against the new text.
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all rows.
                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }

                    // Compare the main codes of every row with filter text.
                    String lowerCaseFilter = newValue.toLowerCase();

                     // Case-insensitive substring match on six fields: SIAN code, WBS code,
                     // DOP/IGP code, physical state, vintage and classification; typing 'ab' keeps
                     // a row whose WBS code is 'XAB1'. Each of these getters must return a
                     // non-null string, or toLowerCase throws.
                     if (person.getColumn_codsian().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } else if (person.getColumn_codwbs().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } else if (person.getColumn_coddopigp().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }else if (person.getColumn_codstatofisico().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }else if (person.getColumn_annata().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }else if (person.getColumn_codclassificazione().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    return false; // Does not match.
                });
            });
            
            // Sorting sits on top of filtering, so the comparator only orders rows that passed the
            // search.
            SortedList<ColumnTableSian> sortedData = new SortedList<>(filteredData);
            
            // Binding to the table's comparator is what lets header clicks reorder the view, since
            // a SortedList cannot be sorted in place.
            sortedData.comparatorProperty().bind(table.comparatorProperty());
            
            table.setItems(sortedData);
            
            LocalDate dtp_annoora = LocalDate.now();
            // Last closure end date as yyyy-MM-dd, or the fixed first-campaign start when no WBS
            // closure is recorded; this text must be parseable by LocalDate.parse in the else
            // branch.
            String adatadb = getUltimo31LuglioCampagnaFromDB();
            String dadata = getData1AgostoCampagna();
            String adata = getData31LuglioCampagna(); 
            
            // Any stored date containing this year text, the fixed first-campaign start included,
            // takes this branch: the entry starts at that fixed start and ends on 31 July of the
            // current year, and the closing methods later narrow the start to the preceding 1
            // August.
            if(adatadb.contains("2017")){
                
                dadata = "01-01-2017";
                adata = "31-07-"+dtp_annoora.getYear();
                
                String dataset = dtp_annoora.getYear()+"-07-31";
                dtp_alladata.setValue(LocalDate.parse(dataset));
                
            }else{
                // Otherwise the next campaign starts the day after the last closure and ends on 31
                // July of the following year; only the year of plusYears is used. Example: a last
                // closure of N-07-31 gives the entry '01-08-N|31-07-(N+1)' and sets the picker to
                // (N+1)-07-31.
                LocalDate dtp_annoultimo = LocalDate.parse(adatadb);
                LocalDate dtp_dadata = dtp_annoultimo.plusDays(1);
                LocalDate dtp_adata = dtp_annoultimo.plusYears(1);
                

                // padLeftZeros keeps two-digit day and month, so the start has the same dd-MM-yyyy
                // shape as the end; day 1 of month 8 becomes '01-08', not '1-8', which the
                // split-and-reverse conversion needs to produce yyyy-MM-dd.
                dadata = new StringBuilder().append(Utility.padLeftZeros(String.valueOf(dtp_dadata.getDayOfMonth()), 2)).append("-")
                        .append(Utility.padLeftZeros(String.valueOf(dtp_dadata.getMonthValue()), 2)).append("-").append(dtp_dadata.getYear()).toString();
                adata = "31-07-"+dtp_adata.getYear();
                
                String dataset = dtp_adata.getYear()+"-07-31";
                dtp_alladata.setValue(LocalDate.parse(dataset));
                
                
            }
            
            
            // The combo gets this one period per screen load, and selecting it gives the splitting
            // methods a non-null getSelectedItem.
            cmbx_campagna.getItems().add(dadata+"|"+adata);
            cmbx_campagna.getSelectionModel().selectFirst();
            
            
        } catch (JSONException ex) {
           Logger.getLogger(ChiusuraWBSController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }

    /**
     * Writes lista_table to a new HSSF (.xls) workbook: one styled header row at index 0, then one
     * data row per stored row, 29 columns each in the same order as the header. Returns true once
     * the workbook is written and the stream closed, or false after an error alert when the file
     * cannot be opened or written.
     */
    private boolean SaveFile(File file)
    {   try {
            
        
            FileOutputStream fileOut = new FileOutputStream(file);
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet worksheet = workbook.createSheet("POI Worksheet");
            // One style shared by every header cell: a light-blue fill with a bold white font; the
            // fill colour only shows because the fill pattern is set to solid foreground.
            CellStyle style = workbook.createCellStyle();
            style.setFillForegroundColor(HSSFColor.LIGHT_BLUE.index);
            style.setFillPattern(CellStyle.SOLID_FOREGROUND);
             
            Font font = workbook.createFont();
            font.setColor(HSSFColor.WHITE.index);
            font.setBold(true);
            style.setFont(font);
            //INTESTAZIONE
            Row row1 = worksheet.createRow((short) 0);
          
            // Header cells are placed by explicit index, and the data loop below must use the same
            // index for each field, so a new column needs a matching entry in both places.
            Cell cell = row1.createCell(0);
            cell.setCellValue("CODICE SIAN");
            cell.setCellStyle(style);
            
            cell = row1.createCell(1);
            cell.setCellValue("CODICE WBS");
            cell.setCellStyle(style);
            
            cell = row1.createCell(2);
            cell.setCellValue("CODICE CATEGORIA");
            cell.setCellStyle(style);
            
            cell = row1.createCell(3);
            cell.setCellValue("CODICE STATO FISICO");
            cell.setCellStyle(style);
            
            cell = row1.createCell(4);
            cell.setCellValue("ATTO CERTIFICATO");
            cell.setCellStyle(style);
            
            cell = row1.createCell(5);
            cell.setCellValue("ANNATA");
            cell.setCellStyle(style);
            
            cell = row1.createCell(6);
            cell.setCellValue("%ANNATA");
            cell.setCellStyle(style);
            
            cell = row1.createCell(7);
            cell.setCellValue("BIOLOGICO");
            cell.setCellStyle(style);
            
            cell = row1.createCell(8);
            cell.setCellValue("CODICE CLASSIFICAZIONE");
            cell.setCellStyle(style);
            
            cell = row1.createCell(9);
            cell.setCellValue("CODICE COLORE");
            cell.setCellStyle(style);
            
            cell = row1.createCell(10);
            cell.setCellValue("CODICE DOP/IGP");
            cell.setCellStyle(style);
            
            cell = row1.createCell(11);
            cell.setCellValue("CODICE EBACCHUS");
            cell.setCellStyle(style);
            
            cell = row1.createCell(12);
            cell.setCellValue("CODICE PARTITA");
            cell.setCellStyle(style);
            
            cell = row1.createCell(13);
            cell.setCellValue("CODICE SOTTOZONA");
            cell.setCellStyle(style);
            
            cell = row1.createCell(14);
            cell.setCellValue("CODICE VIGNA");
            cell.setCellStyle(style);
            
            cell = row1.createCell(15);
            cell.setCellValue("CODICE ZONA VITICOLA");
            cell.setCellStyle(style);
            
            cell = row1.createCell(16);
            cell.setCellValue("NUM.CERT.DOP");
            cell.setCellStyle(style);
            
            cell = row1.createCell(17);
            cell.setCellValue("DATA CERTIFICAZIONE");
            cell.setCellStyle(style);
            
            cell = row1.createCell(18);
            cell.setCellValue("MASSA VOLUMICA");
            cell.setCellStyle(style);
            
            cell = row1.createCell(19);
            cell.setCellValue("MENZIONI");
            cell.setCellStyle(style);
            
            cell = row1.createCell(20);
            cell.setCellValue("ORIGINE UVE");
            cell.setCellStyle(style);
            
            cell = row1.createCell(21);
            cell.setCellValue("PAESI PROVENIENZA");
            cell.setCellStyle(style);
            
            cell = row1.createCell(22);
            cell.setCellValue("PRATICHE ENOLOGICHE");
            cell.setCellStyle(style);
            
            cell = row1.createCell(23);
            cell.setCellValue("PROVENIENZA");
            cell.setCellStyle(style);
            
            cell = row1.createCell(24);
            cell.setCellValue("VARIETA");
            cell.setCellStyle(style);
            
            cell = row1.createCell(25);
            cell.setCellValue("PERC_VARIETA");
            cell.setCellStyle(style);
            
            cell = row1.createCell(26);
            cell.setCellValue("GIACENZA SIAN");
            cell.setCellStyle(style);
            
            cell = row1.createCell(27);
            cell.setCellValue("GIACENZA WBS");
            cell.setCellStyle(style);
            
            cell = row1.createCell(28);
            cell.setCellValue("COMMITTENTE");
            cell.setCellStyle(style);
            
            // y is the sheet row index and runs one ahead of i because row 0 holds the header; the
            // second stored row (i = 1) lands on sheet row 2.
            int y = 1;

            for (int i=0; i<lista_table.size(); i++)
            { 
                //DATI
                Row row = worksheet.createRow((short) y);
                
                cell = row.createCell(0);
                cell.setCellValue(lista_table.get(i).getColumn_codsian());

                cell = row.createCell(1);
                cell.setCellValue(lista_table.get(i).getColumn_codwbs());
                
                cell = row.createCell(2);
                cell.setCellValue(lista_table.get(i).getColumn_codcategoria());
                
                cell = row.createCell(3);
                cell.setCellValue(lista_table.get(i).getColumn_codstatofisico());
                
                cell = row.createCell(4);
                cell.setCellValue(lista_table.get(i).getColumn_codattocert());
                
                cell = row.createCell(5);
                cell.setCellValue(lista_table.get(i).getColumn_annata());
                
                cell = row.createCell(6);
                cell.setCellValue(lista_table.get(i).getColumn_percannata());
                
                cell = row.createCell(7);
                cell.setCellValue(lista_table.get(i).getColumn_codbiologico());
                
                cell = row.createCell(8);
                cell.setCellValue(lista_table.get(i).getColumn_codclassificazione());
                
                cell = row.createCell(9);
                cell.setCellValue(lista_table.get(i).getColumn_codcolore());
                
                cell = row.createCell(10);
                cell.setCellValue(lista_table.get(i).getColumn_coddopigp());
                
                cell = row.createCell(11);
                cell.setCellValue(lista_table.get(i).getColumn_codebacchus());
                
                cell = row.createCell(12);
                cell.setCellValue(lista_table.get(i).getColumn_codpartita());
                
                cell = row.createCell(13);
                cell.setCellValue(lista_table.get(i).getColumn_codsottozona());
                
                cell = row.createCell(14);
                cell.setCellValue(lista_table.get(i).getColumn_codvigna());

                cell = row.createCell(15);
                cell.setCellValue(lista_table.get(i).getColumn_codzonaviticola());
                

                cell = row.createCell(16);
                cell.setCellValue(lista_table.get(i).getColumn_codnumcertdop());
                

                cell = row.createCell(17);
                cell.setCellValue(lista_table.get(i).getColumn_coddatacertdop());
                
                cell = row.createCell(18);
                cell.setCellValue(lista_table.get(i).getColumn_codmassavolumica());
                
                cell = row.createCell(19);
                cell.setCellValue(lista_table.get(i).getColumn_codmenzioni());
                
                cell = row.createCell(20);
                cell.setCellValue(lista_table.get(i).getColumn_codorigineuve());
                
                cell = row.createCell(21);
                cell.setCellValue(lista_table.get(i).getColumn_codpaesiprovenienza());
                
                cell = row.createCell(22);
                cell.setCellValue(lista_table.get(i).getColumn_codpraticheenologiche());
                
                cell = row.createCell(23);
                cell.setCellValue(lista_table.get(i).getColumn_codprovenienza());
                
                cell = row.createCell(24);
                cell.setCellValue(lista_table.get(i).getColumn_codvarieta());
                
                cell = row.createCell(25);
                cell.setCellValue(lista_table.get(i).getColumn_codpercvarieta());
                
                cell = row.createCell(26);
                // The two stock quantities are written as numeric cells; every other field is
                // written as text.
                cell.setCellValue((double)lista_table.get(i).getColumn_giacenzaSian());
                
                cell = row.createCell(27);
                cell.setCellValue((double)lista_table.get(i).getColumn_giacenzaWBS());
                
                cell = row.createCell(28);
                cell.setCellValue(lista_table.get(i).getColumn_committente());
                
                
                y++;
            }
           
        // The whole workbook is serialised here; none of the sheet content reaches the file before
        // this call.
        workbook.write(fileOut);
        fileOut.flush();
        fileOut.close();
        return true;

    } catch (FileNotFoundException e) {
        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",e.toString());
    } catch (IOException e) {
        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",e.toString());
    }

    // Reached only through the catch blocks above.
    return false;
   }
    
    
    /**
     * Records the WBS closure of the selected period. It needs a SIAN closure for the period,
     * refuses when a WBS closure already exists, asks for the typed confirmation, and then in a
     * progress task checks again, calls sendChiudiStatoCampagnaWBS and, when that returns an empty
     * string, inserts the closure row into gen_t_chiusurewbs. That row's end date is what
     * initialize reads on the next load to offer the following period.
     */
    private void chiusuraCampagnaWBS() throws JSONException{
               
         
        // Throws a NullPointerException when the combo has no selection, which is the case when
        // initialize could not add the entry.
        String[] rety = cmbx_campagna.getSelectionModel().getSelectedItem().split("\\|", -1);   
        
       
        String dalladata_campagna = rety[0];
        String alladata_campagna = rety[1];
        String[] da = dalladata_campagna.split("-", -1);
        String[] a = alladata_campagna.split("-", -1);
        String alladata = a[2] + "-" + a[1] + "-" + a[0];
        String dalladata = da[2] + "-" + da[1] + "-" + da[0];
        
        // For the fixed first-campaign start the period is narrowed as in the other closing
        // methods: with an end of 31-07-(N+1), the SIAN check and the inserted row use N-08-01 to
        // (N+1)-07-31. The parti split repeats the conversion above and yields the same alladata.
        if(dalladata_campagna.equals("01-01-2017")){
            String[] parti = alladata_campagna.split("-",-1);
            alladata = parti[2] + "-" + parti[1] + "-" + parti[0];
            LocalDate dtp_adata = LocalDate.parse(alladata);                                                 
            LocalDate dtp_dadata = dtp_adata.minusYears(1);
            dalladata = dtp_dadata.getYear()+"-08-01";
            alladata = dtp_adata.toString();
        }
       
       final String dadata = dalladata;
       final String adata = alladata;
       boolean chiusuracampagnaSIAN = false;
       
       // The SIAN check uses the narrowed dates (dadata/adata), while the WBS checks and
       // sendChiudiStatoCampagnaWBS use dadatas/adatas, converted directly from the combo entry,
       // so for the first campaign they keep the fixed start.
       chiusuracampagnaSIAN = FXMLDocumentController.ricerca.getIfChiusuraExistSIAN(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,dadata,adata);
        if(chiusuracampagnaSIAN){
            
        
            String[] red = dalladata_campagna.split("-", -1);
            String[] reds = alladata_campagna.split("-", -1);

            String dadatas = red[2] + "-" + red[1] + "-" + red[0];
            String adatas = reds[2] + "-" + reds[1] + "-" + reds[0];

            // When a WBS closure already exists for the period, the method ends with a toast
            // instead of the prompt.
            boolean chiusuracampagna = FXMLDocumentController.ricerca.getIfChiusuraExistWBS(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,dadatas,adatas);

            if(!chiusuracampagna){

                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Chiudere la campagna in WBS dal "+dalladata_campagna+" al "+alladata_campagna+"  ? ");
                dialogim.setContentText("Password (PROCEDI):");
                Optional<String> resultim = dialogim.showAndWait();
                int counter =0;
                if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {

                    // Created only after the confirmation, so a cancelled prompt leaves wd as it
                    // was; the end notification shows both outcomes as stack alerts carrying the
                    // labelWord text.
                    wd = new WorkIndicatorDialog<String>(stack_.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {

                        if(wd.labelWord.contains("#ERR:")){
                            FXMLDocumentController.util.alertWindow(stack_,wd.labelWord,"ERRORE","ERRORE");
                        }else{
                            FXMLDocumentController.util.alertWindow(stack_,wd.labelWord,"SUCCESSO","SUCCESSO");
                        }

                         wd = null;
                    });


                    wd.exec("123", inputParam -> {

                            String data_select = "";
                            try {

                                    // Checked again inside the task because the first check ran
                                    // before the confirmation; if a closure exists by now the task
                                    // stops with an '#ERR:' text and nothing is sent.
                                    if(FXMLDocumentController.ricerca.getIfChiusuraExistWBS(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,dadatas,adatas)){    
                                        wd.labelWord = "#ERR:Chiusura già effettuata per le date: "+dalladata_campagna+"/"+alladata_campagna; 
                                        return 1;                
                                    }
                                 // An empty reply is treated as the go-ahead for writing the local
                                 // record; any other text is passed on unchanged as the outcome.
                                 String res = FXMLDocumentController.util.sendChiudiStatoCampagnaWBS(dadatas,adatas);
                                 // Flags the inserted row as the first closure when the period
                                 // starts at the fixed first-campaign start.
                                 String prima_chiusura = "0";
                                 if(dadatas.equals("2017-01-01"))
                                     prima_chiusura = "1";
                                 
                                 if(res.equals("")){
                                 
                                    List<String> tipoSQL = new ArrayList<>();
                                    List<String> strSQL = new ArrayList<>();
                                    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                                    List<Boolean> lastID = new ArrayList<>();

                                            String str = "";
                                            data_select = "";
                                            String[][] tipo_ins = null;
                                            String[][] valore = null;
                                            HashMap<Integer,String[]> ipos = new HashMap<Integer,String[]>();
                                            HashMap<Integer,String[]> alores = new HashMap<Integer,String[]>();
                                            int iterator = 0;

                                            // Stores company, sub-company, ICQRF code, user, the
                                            // narrowed period dates, today's date and time, and
                                            // the first-closure flag. The call leaves its
                                            // statement data in the shared sqlUtil fields, which
                                            // the next lines copy straight away, so nothing else
                                            // may use sqlUtil in between.
                                            FXMLDocumentController.sqlUtil.insert_gen_t_chiusurewbs(
                                                FXMLDocumentController.GLOBAL_AZIENDA,
                                                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                                FXMLDocumentController.GLOBAL_ICQRF,
                                                FXMLDocumentController.GLOBAL_UTENTE,
                                                dadata,
                                                adata,
                                                LocalDate.now().toString(),
                                                LocalTime.now().toString(),
                                                prima_chiusura
                                            );

                                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                                            // Per-statement value types and values are keyed by
                                            // statement position (only 0 here) and then turned
                                            // into two-dimensional arrays, the shape
                                            // makeStringJsonDB takes alongside the statement,
                                            // type, length and last-ID lists.
                                            ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                                            alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                                            iterator++;

                                            //LE HASHMAP VENGONO TRASFORMATE IN ARRAY BIDIMENSIONALI
                                            tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                                            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

                                            // Same 'dbInteraction#@' request as in
                                            // getUltimo31LuglioCampagnaFromDB, this time carrying
                                            // the insert with its typed values.
                                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);

                                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);

                                            // The outcome is the server's error reply or a success
                                            // message naming the period in dd-MM-yyyy form.
                                            res = data_select.contains("#ERR:") ? data_select : "Chiusura avvenuta con successo per le date: "+dalladata_campagna+"/"+alladata_campagna;
                                     }

                                // After the duplicate check, every path ends here: res is either
                                // the insert outcome or the unchanged reply of the remote closure
                                // call.
                                wd.labelWord = res;

                            } catch (JSONException ex) {
                                Logger.getLogger(ChiusuraGiacenzaController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                       return 1;            


                    });

                }



            }else{
                // Shown when a WBS closure already exists for the selected period.
                FXMLDocumentController.toast.startToast("Campagna già chiusa", "ERRORE","ERRORE");
            }
        }else{
            // A WBS closure is refused until the SIAN closure for the same period is found.
            FXMLDocumentController.toast.startToast("Chiudere prima la campagna SIAN", "ERRORE","ERRORE");
        }
        

    }
    
    /**
     * Delegates to chiusuraCampagna, which asks for its own confirmation and mode.
     */
    @FXML
    private void btnchiudiSIAN(ActionEvent event) {
        chiusuraCampagna();
    }
    
    /**
     * Delegates to chiusuraCampagnaWBS; a JSONException from its checks propagates out of this
     * handler.
     */
    @FXML
    private void btnchiudiWBS (ActionEvent event) throws JSONException {
        chiusuraCampagnaWBS();
    }
    
    /**
     * Delegates to statoChiusuraCampagna, which asks for its own confirmation and mode.
     */
    @FXML
    private void btnStatoSIAN (ActionEvent event) {
        statoChiusuraCampagna();
    }
    
    
}
