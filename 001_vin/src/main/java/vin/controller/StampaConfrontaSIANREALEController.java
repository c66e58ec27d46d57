/*
 * Drives a JavaFX screen that asks a remote server to compare SIAN and WBS quantities per product
 * code and shows the reply in a filterable, sortable table that can be exported to an .xls sheet.
 * refresh checks the required end date and opens a TEST/REALE choice dialog. Its OK button starts
 * a WorkIndicatorDialog task that calls doWork, which builds a '#@'-separated request from the
 * filter fields and FXMLDocumentController globals, sends it, and turns the JSON array reply into
 * ColumnTableSian rows in lista_table. initialize wraps lista_table in a FilteredList and a
 * SortedList for the table, so rows added later show up through the search filter. The wd field
 * carries the running task's dialog: doWork writes errors into its labelWord, and the end
 * notification shows them and clears the field.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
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
import vin.Class.SendFileToSk1;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.ImportFileCSV;

public class StampaConfrontaSIANREALEController implements Initializable
{
   /**
    * Source list for the table. doWork fills it through Platform.runLater and SaveFile exports it
    * in load order, while the table sees it only through filteredData and the sorted wrapper built
    * in initialize.
    */
   ObservableList<ColumnTableSian> lista_table = FXCollections.observableArrayList();
   /**
    * Stays null until initialize builds it over lista_table; after that the search field listener
    * only swaps its predicate.
    */
   FilteredList<ColumnTableSian> filteredData = null;
   @FXML
   private TextField editText_search;
   @FXML
   private TableView<ColumnTableSian> table;
   @FXML
   private TableColumn<ColumnTableSian,String> column_codsian;
   @FXML
   private TableColumn<ColumnTableSian,String> column_codwbs;   
   @FXML
   private TableColumn<ColumnTableSian,String> column_codcategoria;
   @FXML
   private TableColumn<ColumnTableSian,String> column_codstatofisico;   
   @FXML
   private TableColumn<ColumnTableSian,String> column_codattocert;    
   @FXML
   private TableColumn<ColumnTableSian,String> column_differenze;
   @FXML
   private TableColumn<ColumnTableSian,String> column_annata;  
   @FXML
   private TableColumn<ColumnTableSian,String> column_percannata; 
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codbiologico;  
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codclassificazione; 
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codcolore; 
   @FXML 
   private TableColumn<ColumnTableSian,String> column_coddopigp;  
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codebacchus;
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codpartita;  
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codsottozona;  
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codvigna;  
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codzonaviticola;  
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codnumcertdop;  
   @FXML 
   private TableColumn<ColumnTableSian,String> column_coddatacertdop; 
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codmassavolumica;  
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codmenzioni;   
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codorigineuve;  
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codpaesiprovenienza;  
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codpraticheenologiche;  
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codprovenienza;  
   @FXML 
   private TableColumn<ColumnTableSian,String> column_codvarieta; 
   @FXML 
   private TableColumn<ColumnTableSian,String> column_percvarieta; 
   @FXML 
   private TableColumn<ColumnTableSian,Double> column_giacenzaSIAN;  
   /**
    * Holds no data of its own: initialize gives it a cell factory that draws one image button in
    * each non-empty row.
    */
   @FXML 
   private TableColumn<ColumnTableSian,String> column_button;  
   /**
    * Bound in initialize to the property named column_esactly.
    */
   @FXML 
   private TableColumn<ColumnTableSian,String> column_punti;   
    @FXML 
   private TableColumn<ColumnTableSian,Double> column_giacenzaWBS; 
    @FXML
    JFXDatePicker dtp_alladata;
    @FXML
    private TableColumn<ColumnTableSian,String> column_committente;
   @FXML
   private JFXCheckBox chk_globale;
   /**
    * Progress dialog of the task in progress. It is created by the refresh OK button or by
    * btnImportInvMexal, written by doWork through labelWord, and set back to null by its own end
    * notification, so doWork must only run while a dialog exists.
    */
   WorkIndicatorDialog wd=null;
   @FXML
   private JFXTextField editText_categoria;

   
  
   @FXML
   private JFXTextField editText_statofisico;

   @FXML
   private JFXTextField editText_classificazione;

   @FXML
   private JFXTextField editText_coddopigp;
    /**
     * End date chosen in refresh, as ISO text such as 2024-03-31. It is kept in a field because
     * the OK handler passes it to doWork after refresh has returned.
     */
    String alladata="";
    /**
     * TEST/REALE combo box built anew by each refresh; the OK handler reads its selection at the
     * moment it runs.
     */
    ComboBox<String>edit;
        ComboBox<String>edit2;
  
    /**
     * Container inside which the confirmation dialog of refresh is overlaid.
     */
    @FXML
private StackPane stack_;

    /**
     * Asks for a target .xls path. Only if the user picked one does it write the loaded rows there
     * and try to open the result.
     */
    @FXML
    void btnDownloadExcell(ActionEvent event) { 
    
        FileChooser fileChooser = new FileChooser();

         //Set extension filter
         FileChooser.ExtensionFilter extFilter  = 
                 new FileChooser.ExtensionFilter("excel files (*.xls)", "*.xls");
         fileChooser.getExtensionFilters().add(extFilter);

         //Show save file dialog
         File file = fileChooser.showSaveDialog(table.getContextMenu());
          // A cancelled save dialog returns null, in which case nothing is written or opened.
          if (file != null) {
            SaveFile(file);
           
    // The file is opened after the save attempt, whatever SaveFile returned. If the desktop
    // integration is not supported, the file is only saved.
    // Opened off the FX thread: on Linux (GTK) Desktop.open never returns when called on it.
    if (Desktop.isDesktopSupported()) {
       new Thread(() -> { try {
                Desktop.getDesktop().open(file);
            } catch (IOException ex) {
                Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
            } }).start();
    }
           
              

            
                 
         }
    }

    /**
     * Only delegates to refresh, which validates the date and opens the TEST/REALE dialog; the
     * actual load happens later, from that dialog's OK button.
     */
    @FXML
    void btnRefreshTable(ActionEvent event) throws Exception {
     refresh();         
  
   
    }

    
    @FXML
    void btnRefreshTableAndAssocia(ActionEvent event) throws Exception {
       
    }

    /**
     * Lets the user pick a DOP/IGP code from the generic code/description lookup window for table
     * sian_t_dopigp. Unlike the three sibling handlers, it declares JSONException instead of
     * catching and logging it.
     */
    @FXML               
  void btnSearchCODDOPIGP(ActionEvent event) throws JSONException, IOException {

      FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
                Parent rootLayout = (Parent) loader.load();
                Scene scene = new Scene(rootLayout);
                Stage stage = new Stage();
                stage.setTitle("Codici Dop/IGP");
                stage.setScene(scene);
                // The controller instance only exists after loader.load(). setTable is called
                // before the window is shown, so the lookup is told its table in advance.
                SearchTableCodiceDescrizioneController controller = (SearchTableCodiceDescrizioneController) loader.getController();
                controller.setTable("sian_t_dopigp");
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(true);
                // showAndWait blocks this handler until the modal window closes, so the code read
                // below is the user's final choice.
                stage.showAndWait();
                String codice=controller.getCodice();
                String descrizione=controller.getDescrizione();         
                
                // An empty code leaves the filter field as it was; any other value replaces its
                // text.
                if(!codice.equals(""))
                {
                editText_coddopigp.setText(codice);
                }
  
   
    }

    /**
     * Same lookup flow as btnSearchCODDOPIGP, but listing sian_t_categoria and filling the
     * category filter. A JSONException is logged at SEVERE and the field is left unchanged.
     */
    @FXML
    void btnSearchCategoria(ActionEvent event) throws IOException {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
            Parent rootLayout = (Parent) loader.load();
            Scene scene = new Scene(rootLayout);
            Stage stage = new Stage();
            stage.setTitle("Categoria");
            stage.setScene(scene);
            SearchTableCodiceDescrizioneController controller = (SearchTableCodiceDescrizioneController) loader.getController();
            controller.setTable("sian_t_categoria");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(true);
            stage.showAndWait();
            String codice=controller.getCodice();
            String descrizione=controller.getDescrizione();         
            
            if(!codice.equals(""))
            {
            editText_categoria.setText(codice);
            }
        } catch (JSONException ex) {
            Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same lookup flow, listing sian_t_classificazione and filling the classification filter. A
     * JSONException is logged and leaves the field unchanged.
     */
    @FXML
    void btnSearchClassificazione(ActionEvent event) throws IOException 
    {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
             Parent rootLayout = (Parent) loader.load();
             Scene scene = new Scene(rootLayout);
             Stage stage = new Stage();
             stage.setTitle("Classificazione");
             stage.setScene(scene);
             SearchTableCodiceDescrizioneController controller = (SearchTableCodiceDescrizioneController) loader.getController();
             controller.setTable("sian_t_classificazione");
             stage.initModality(Modality.APPLICATION_MODAL);
             stage.setResizable(true);
             stage.showAndWait();
            String codice=controller.getCodice();
            String descrizione=controller.getDescrizione();         
            
            if(!codice.equals(""))
            {
            editText_classificazione.setText(codice);
            }
        } catch (JSONException ex) {
            Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same lookup flow, listing sian_t_stato_fisico and filling the physical-state filter. A
     * JSONException is logged and leaves the field unchanged.
     */
    @FXML
    void btnSearchStatoFisico(ActionEvent event) throws IOException {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
             Parent rootLayout = (Parent) loader.load();
             Scene scene = new Scene(rootLayout);
             Stage stage = new Stage();
             stage.setTitle("StatoFisico");
             stage.setScene(scene);
             SearchTableCodiceDescrizioneController controller = (SearchTableCodiceDescrizioneController) loader.getController();
             controller.setTable("sian_t_stato_fisico");
             stage.initModality(Modality.APPLICATION_MODAL);
             stage.setResizable(true);
             stage.showAndWait();
            String codice=controller.getCodice();
            String descrizione=controller.getDescrizione();         
            
            if(!codice.equals(""))
            {
            editText_statofisico.setText(codice);
            }
        } catch (JSONException ex) {
            Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
     /**
      * Runs one comparison request and loads the reply into lista_table. alladata is the end date
      * in ISO form and variabile is TEST or REALE from the dialog. On success the list is cleared
      * and refilled. On an error reply or a record that cannot be parsed, it leaves a '#ERR:'
      * message in wd.labelWord for the end notification to show, so wd must be non-null whenever
      * this runs.
      */
     private void doWork(String alladata,String variabile) throws Exception 
     {
  
      
    // The filters are trimmed, so a field holding only spaces is sent as an empty value.
    String categoria=this.editText_categoria.getText().trim(); 
    String classificazione=this.editText_classificazione.getText().trim();
    String cod_dopigp=this.editText_coddopigp.getText().trim();
    String stato_fisico=this.editText_statofisico.getText().trim();
    String cod_comm=""; 
    
    Ricerca ric=new Ricerca();
  
     // The committente code sent is the SIAN code looked up for GLOBAL_CODCOMM. When that lookup
     // gives an empty string, GLOBAL_CODCOMM itself is sent instead.
     cod_comm=ric.getCodiceSianAnagraficaCliente(FXMLDocumentController.GLOBAL_CODCOMM);
      if(cod_comm.equals(""))
     {
      cod_comm=FXMLDocumentController.GLOBAL_CODCOMM;
       
       
     }
    
    String dalladata="";
    boolean globale=false;
    
    // The check box state ends up at the end of the request as the literal text true or false.
    if(chk_globale.selectedProperty().getValue())
    {
        globale=true;
    }
    // start date is the day after the stored year start, except for 2017-01-01 which is used as is
    LocalDate endtime2 =LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());
    // Example: a stored start of 2023-12-31 gives 2024-01-01, while 2017-01-01 stays 2017-01-01.
    // LocalDate.parse throws rather than returning null on a bad or missing value, and that
    // exception leaves doWork before any request is sent.
    if (endtime2 != null) 
    {
       if(endtime2.toString().equals("2017-01-01"))
       {
            dalladata=endtime2.toString();
       }
        else
        {
            dalladata=endtime2.plusDays(1) .toString();
        }
    }
   // The request fields are positional and joined by '#@': command name, GLOBAL_AZIENDA,
   // GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, GLOBAL_CODCOMM, TEST/REALE, end date, stato fisico, DOP/IGP,
   // classificazione, categoria, resolved committente code, start date and the globale flag.
   // Adding or reordering a field shifts every later position for the receiver.
   String stringadapassare="WebServiceconfrontaSIANCatalogo#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_CODCOMM
           +"#@"+variabile+"#@"+alladata+"#@"+stato_fisico+"#@"+cod_dopigp+"#@"+classificazione+"#@"+categoria+"#@"+cod_comm+"#@"+dalladata+"#@"+globale; 


    // Blocking round trip to the configured server. Below, a reply containing '#ERR:' is treated
    // as an error and any other reply as JSON array text.
    String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, stringadapassare);

        String rT=data_select;
    if(!rT.contains("#ERR:"))
    {
        // Platform.runLater runs posted tasks in the order they were posted. So the clear and
        // refresh happen before every row added below, and all list changes land on the FX
        // application thread, whichever thread doWork runs on.
        Platform.runLater(lista_table::clear);
        Platform.runLater(table::refresh);
        JSONArray arrayJson=  FXMLDocumentController.jsonUtil.strJsonToJSONArray( rT);
        for (int i = 0; i < arrayJson.length(); i++) 
        {
             try 
             {
                 // Keys read with get(...).toString() accept a number as well as text; for
                 // example, 85 for sian_annata_percentuale becomes the text 85.
                 JSONObject rec = arrayJson.getJSONObject(i);
               
                 // qta_sian and qta_wbs go through Double.parseDouble on their text, so "12.5"
                 // gives 12.5. A JSON null, whose text is null, throws here and ends the load at
                 // this record.
                 ColumnTableSian riga = new ColumnTableSian(
                    rec.getString("codice_sian"),
                    rec.getString("codice_wbs"),
                    rec.getString("sian_cat_prodotto"),
                    rec.getString("sian_cod_stato_fisico"),
                    rec.getString("sian_atto_certificato"),
                    rec.getString("sian_annata"),
                    rec.get("sian_annata_percentuale").toString(),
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
                    rec.getString("sian_paese"),/*** paese_provenzienza (PROVENIENZA)   ****/
                    rec.getString("sian_varieta"),
                    rec.getString("sian_perc_varieta"),
                    "",
                   Double.parseDouble(rec.get("qta_sian").toString()),
                   Double.parseDouble(rec.get("qta_wbs").toString()),
                    rec.get("qta_diff").toString(),
                    rec.getString("sian_altre_varieta"),
                    rec.getString("committente")
                );
                 // Each row is posted on its own, so the table can show a partial list while the
                 // loop is still running.
                 Platform.runLater(() -> lista_table.add(riga));

                 
              


            } catch (Exception ex) 
            {
             // Rows already posted stay in the list. The first bad record stops the loop, and its
             // exception text becomes the error shown when the task ends.
             wd.labelWord="#ERR:"+ex.toString();
                return;
            }
        }
        
                
    }
    else
    {
        // A read timeout in the reply is shown as a fixed communication error. Any other error
        // reply is shown in full after the '#ERR:' prefix.
        if(rT.contains("java.net.SocketTimeoutException: Read timed out"))
        {
             wd.labelWord="#ERR:"+"Errore di comunicazione con il SIAN";
        }
        else
        {
            wd.labelWord="#ERR:"+rT;
        }
        
    }

    }
    /**
     * Validates the end date, then opens an in-window dialog to choose TEST or REALE; nothing is
     * loaded until its OK button is pressed. The date is captured into alladata now, so changing
     * the picker while the dialog is open does not change what OK sends.
     */
    private void refresh() throws JSONException,Exception
    {
       alladata="";
       LocalDate dt=this.dtp_alladata.getValue();
       if(dt!=null)
       {
           alladata=dt.toString();
       }
        // A cleared picker yields no date: a toast reports the required field and no dialog opens.
        if(alladata.equals(""))
        {
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
       
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));

     // A new combo box is created on each call and stored in edit, which this dialog's OK handler
     // reads. Both items are exactly five characters long, matching the substring taken in that
     // handler.
     edit = new ComboBox();
     edit.getItems().add("TEST ");
    
      edit.getItems().add("REALE");
      edit.setCursor(Cursor.HAND);
       
    HBox lolo2=new HBox();
    lolo2.getChildren().add(edit);
  
   lolo2.setSpacing(5);
   lolo2.setAlignment(Pos.CENTER); 
   
        dialogLayout.setBody(lolo2);
      

        // The dialog is overlaid inside stack_ rather than opened in a window of its own.
        JFXDialog dialog = new JFXDialog(stack_, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
      

        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                
                 
                // Each OK press creates a fresh progress dialog over the search field's window and
                // stores it in wd, where doWork reports its errors.
                wd=new WorkIndicatorDialog(editText_search.getScene().getWindow(),"Caricamento in corso...");
                // Runs after the task ends: it shows any '#ERR' message, drops wd, redraws the
                // table and closes the choice dialog.
                wd.addTaskEndNotification(result -> 
                {
                     
                     System.out.println(result);
                     if(wd.labelWord.contains("#ERR"))
                     {

                         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "ERRORE", wd.labelWord.toString());
                     }
                     
                     // Clearing wd here means any code reaching doWork must first create a new
                     // dialog, as the OK and import handlers do.
                     wd=null;  
                   
                    table.refresh();
                      
                     dialog.close();
                } );   

            // The task returns 1 whatever happens. Failures reach the user only through
            // wd.labelWord, and exceptions thrown out of doWork are only printed to standard
            // output.
            wd.exec("123", inputParam -> 
                      {
                         
                        try 
                        {
                            // "TEST " / "REALE": first five characters, trimmed
                            String tipoInvio=edit.getSelectionModel().getSelectedItem().substring( 0,5) .trim();
                            // With no item selected, getSelectedItem is null and the substring
                            // call throws. The exception is then printed and no request is sent.
                            if(!tipoInvio.equals(""))
                            {
                            doWork(alladata,tipoInvio);
                            }
                          
                                
                           
                        } catch (Exception ex) {
                           System.out.println(ex.toString());
                        }
                         
                         
                          

                        return 1;
                    });
            }
        });


        
        // ANNULLA closes the dialog without starting any task.
        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            }
        });
        
          btn.setPadding(new Insets(5, 5, 5, 5));
            btn2.setPadding(new Insets(5, 5, 5, 5));
        
        btn.setStyle(  "-fx-background-color: #00A65A;"+
                       "-fx-text-fill: #FFFFFF;"+
                       "-fx-font-weight: bold;" +
                       "-fx-font-size: 14px;");
         btn2.setStyle(  "-fx-background-color: #ACACAC;"+
                       "-fx-text-fill: #FFFFFF;"+
                       "-fx-font-weight: bold;" +
                       "-fx-font-size: 14px;");
        
        
     HBox lolo=new HBox();
    lolo.getChildren().add(btn);
    lolo.getChildren().add(btn2);
   
   lolo.setSpacing(5);

        dialogLayout.setActions(lolo);
        dialog.setDialogContainer(stack_);
        dialog.show();
       
   
    }
    
    
    /**
     * Binds each column to a ColumnTableSian property by name, installs the button and
     * row-colouring cell factories, defaults the end date to today and wires the search box to a
     * filtered, sorted view of lista_table. PropertyValueFactory finds values through a getter or
     * property method matching the given name, so each string must match ColumnTableSian exactly;
     * a mismatch leaves that column blank rather than failing.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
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
       // The percentage column reads the property named column_codpercvarieta, whose getter
       // SaveFile also uses for PERC_VARIETA.
       column_percvarieta.setCellValueFactory(new PropertyValueFactory<>("column_codpercvarieta"));
       column_codvigna.setCellValueFactory(new PropertyValueFactory<>("column_codvigna"));
       column_codzonaviticola.setCellValueFactory(new PropertyValueFactory<>("column_codzonaviticola"));
       column_percannata.setCellValueFactory(new PropertyValueFactory<>("column_percannata"));
       column_differenze.setCellValueFactory(new PropertyValueFactory<>("column_differenze"));
       // column_punti shows the property named column_esactly.
       column_punti.setCellValueFactory(new PropertyValueFactory<>("column_esactly"));
       // The property is spelled column_giacenzaSian, with a lower-case ian, matching the
       // getColumn_giacenzaSian getter used by SaveFile.
       column_giacenzaSIAN.setCellValueFactory(new PropertyValueFactory<>("column_giacenzaSian"));
       // Because of this default, refresh's required-date check only fails after the user clears
       // the picker.
       dtp_alladata.setValue(LocalDate.now());
       
        column_giacenzaWBS.setCellValueFactory(new PropertyValueFactory<>("column_giacenzaWBS"));
       
     
        // Cell factory for column_button. Each non-empty row gets an image button that reads its
        // row item by index when pressed, and empty cells show nothing because cells are reused as
        // the table scrolls.
        Callback<TableColumn<ColumnTableSian, String>, TableCell<ColumnTableSian, String>> cellFactory =
                new Callback<TableColumn<ColumnTableSian, String>, TableCell<ColumnTableSian, String>>()
                {
                    @Override
                    public TableCell call(final TableColumn<ColumnTableSian, String> param)
                    {
                        final TableCell<ColumnTableSian, String> cell = new TableCell<ColumnTableSian, String>()
                        {

                            final Button btn = new Button("");

                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                if (empty)
                                {
                                    setGraphic(null);
                                    setText(null);
                                } else
                                {
                                    btn.setStyle("-fx-min-height: 24px;-fx-min-width: 24px;-fx-background-size: 24px 24px;-fx-background-repeat: no-repeat;" +
                                            "-fx-background-position: center;-fx-background-image: url('vin/images/fix.png')");
                                    
                                  btn.setOnAction(event -> {
                                      // getIndex refers to the table's current items, which is the
                                      // sorted and filtered view, not lista_table.
                                      ColumnTableSian person = getTableView().getItems().get(getIndex());
                                  
                                     
                                     
                                         System.out.println(person.getColumn_codsian() + "   " + person.getColumn_codwbs());
                                     if((!person.getColumn_codwbs().equals("") && person.getColumn_codsian().equals("")
                                             )||(!person.getColumn_codwbs().equals("")|| !person.getColumn_codsian().equals("")
                                             ))
                                     {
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
        
        
         // Rows are coloured from this column's cells: whenever a categoria cell is updated, its
         // whole row is painted green or red. The colouring therefore relies on this column being
         // part of the table.
         column_codcategoria.setCellFactory(column -> {
        return new TableCell<ColumnTableSian, String>() 
             {
                @Override
                protected void updateItem(String item, boolean empty)
                {
                    super.updateItem(item, empty);

                    // Empty cells get an empty string rather than keeping the text of the item
                    // they showed before being reused.
                    setText(empty ? "" : getItem().toString());
                    setGraphic(null);

                    TableRow currentRow = getTableRow();
              
                
                if (!isEmpty()) 
                {
                     String rower=item.toString().replace("null","");
                      if(rower.equals(""))
                      {
                         rower ="0";
                          
                      }
                     
                                 // green when the row has both a SIAN and a WBS code, red otherwise
                                 if(currentRow.getItem()!=null)
                                 {
                                    // Both codes are compared with the empty string, so a row with
                                    // either code empty, such as a WBS item with no SIAN code, is
                                    // painted red.
                                    if( !((ColumnTableSian)currentRow.getItem()).getColumn_codsian().equals("")&&
                                        !((ColumnTableSian)currentRow.getItem()).getColumn_codwbs().equals("") 
                                      )
                                    {
                                            currentRow.setStyle("-fx-background-color:lightgreen");
                                    }
                                    else
                                    {
                                         currentRow.setStyle("-fx-background-color:#DD4B39;");    
                                    }
                                 }
                }
            }
          };
       });
        
        
      // Starts with a predicate that accepts every row.
      filteredData = new FilteredList<>(lista_table, p -> true);
      
      // Each change in the search box replaces the predicate. An empty query shows all rows;
      // otherwise a row stays when any of six fields contains the query, ignoring case, so igp
      // matches a DOP/IGP code IGP123.
      editText_search.textProperty().addListener((observable, oldValue, newValue) -> filteredData.setPredicate(person -> {
            if (newValue == null || newValue.isEmpty()) 
            {
                return true;
            }

            if (person.getColumn_codsian().toLowerCase().contains(newValue.toLowerCase())) 
            {
                return true;
            } 
            else if (person.getColumn_codwbs().toLowerCase().contains(newValue.toLowerCase())) 
            {
                return true;
            } 
            else if (person.getColumn_coddopigp().toLowerCase().contains(newValue.toLowerCase())) 
            {
                return true;
            }
            else if (person.getColumn_codstatofisico().toLowerCase().contains(newValue.toLowerCase())) 
            {
                return true;
            }  
            else if (person.getColumn_annata().toLowerCase().contains(newValue.toLowerCase())) 
            {
                return true;
            }     
            else if (person.getColumn_codclassificazione().toLowerCase().contains(newValue.toLowerCase())) 
            {
                return true;
            } 
            
            return false; // Does not match.
        }));

        // Sorting wraps the filtered list and follows the table's column-header comparator, so the
        // table shows lista_table filtered first and then sorted.
        SortedList<ColumnTableSian> sortedData = new SortedList<>(filteredData);
        sortedData.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedData); 
      
    }   
    


/**
 * Writes lista_table to an .xls workbook at file: every loaded row in load order, regardless of
 * search or sorting. Row 0 holds 30 styled header titles, then there is one row per item from row
 * 1. Returns true after writing and closing; a file or I/O error shows an alert, and a
 * JSONException from the committente lookup is logged, both returning false.
 */
private boolean SaveFile(File file)
 {
   
    try 
    {
            
             // The output stream is opened first, so the chosen file is created or truncated
             // before any cell is built.
             FileOutputStream fileOut = new FileOutputStream(file);
             HSSFWorkbook workbook = new HSSFWorkbook();
             HSSFSheet worksheet = workbook.createSheet("POI Worksheet");
             // One shared header style, with a light blue solid fill and a bold white font; data
             // cells stay unstyled.
             CellStyle style = workbook.createCellStyle();
                style.setFillForegroundColor(HSSFColor.LIGHT_BLUE.index);
                style.setFillPattern(CellStyle.SOLID_FOREGROUND);
                
                
		Font font = workbook.createFont();
		font.setColor(HSSFColor.WHITE.index);
                font.setBold(true);
              

		style.setFont(font);
              
             // Header titles sit in columns 0 to 29 and must stay in step with the per-row cells
             // below, which use the same indexes.
             Row row1 = worksheet.createRow((short) 0);
           
             Cell cell = row1.createCell((short) 0);
             
             cell.setCellValue("CODICE SIAN");
             cell.setCellStyle(style);

             cell = row1.createCell((short )1);
             cell.setCellValue("CODICE WBS");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 2);
             cell.setCellValue("CODICE CATEGORIA");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 3);
             cell.setCellValue("CODICE STATO FISICO");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 4);
             cell.setCellValue("ATTO CERTIFICATO");
             cell.setCellStyle(style);
             
              cell = row1.createCell((short) 5);
              cell.setCellValue("ANNATA");
              cell.setCellStyle(style);
           
             cell = row1.createCell((short) 6);
             cell.setCellValue("%ANNATA");
             cell.setCellStyle(style);
             
             
             cell = row1.createCell((short) 7);
             cell.setCellValue("BIOLOGICO");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 8);
             cell.setCellValue("CODICE CLASSIFICAZIONE");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 9);
             cell.setCellValue("CODICE COLORE");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 10);
             cell.setCellValue("CODICE DOP/IGP");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 11);
             cell.setCellValue("CODICE EBACCHUS");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 12);
             cell.setCellValue("CODICE PARTITA");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 13);
             cell.setCellValue("CODICE SOTTOZONA");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 14);
             cell.setCellValue("CODICE VIGNA");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 15);
             cell.setCellValue("CODICE ZONA VITICOLA");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 16);
             cell.setCellValue("NUM.CERT.DOP");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 17);
             cell.setCellValue("DATA CERTIFICAZIONE");
             cell.setCellStyle(style);
             
             
             cell = row1.createCell((short) 18);
             cell.setCellValue("MASSA VOLUMICA");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 19);
             cell.setCellValue("MENZIONI");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 20);
             cell.setCellValue("ORIGINE UVE");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 21);
             cell.setCellValue("PAESI PROVENIENZA");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 22);
             cell.setCellValue("PRATICHE ENOLOGICHE");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 23);
             cell.setCellValue("PROVENIENZA");
             cell.setCellStyle(style);
             
             
             cell = row1.createCell((short) 24);
             cell.setCellValue("VARIETA");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 25);
             cell.setCellValue("PERC_VARIETA");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 26);
             cell.setCellValue("GIACENZA SIAN");
             cell.setCellStyle(style);
             
             cell = row1.createCell((short) 27);
             cell.setCellValue("GIACENZA WBS");
             cell.setCellStyle(style);
             
              cell = row1.createCell((short) 28);
              cell.setCellValue("COMMITTENTE");
              cell.setCellStyle(style);
              
              cell = row1.createCell((short) 29);
              cell.setCellValue("DESCRIZIONE");
              cell.setCellStyle(style);
             
             // y runs one ahead of i because row 0 holds the headers: item 0 goes to sheet row 1
             // and item 1 to row 2.
             int y=1;
             for (int i = 0; i < lista_table.size(); i++, y++) 
             {
              
                Row row = worksheet.createRow(y);
               
               
               
                cell = row.createCell((short) 0);
                cell.setCellValue(lista_table.get(i).getColumn_codsian());
                
                cell = row.createCell((short) 1);
                cell.setCellValue(lista_table.get(i).getColumn_codwbs());
                
                cell = row.createCell((short) 2);
                cell.setCellValue(lista_table.get(i).getColumn_codcategoria());
                
                cell = row.createCell((short) 3);
                cell.setCellValue(lista_table.get(i).getColumn_codstatofisico());
                
                cell = row.createCell((short) 4);
                cell.setCellValue(lista_table.get(i).getColumn_codattocert());
                
                cell = row.createCell((short) 5);
                cell.setCellValue(lista_table.get(i).getColumn_annata());
                
                cell = row.createCell((short) 6);
                cell.setCellValue(lista_table.get(i).getColumn_percannata());
                
                cell = row.createCell((short) 7);
                cell.setCellValue(lista_table.get(i).getColumn_codbiologico());
                
                cell = row.createCell((short) 8);
                cell.setCellValue(lista_table.get(i).getColumn_codclassificazione());
                
                cell = row.createCell((short) 9);
                cell.setCellValue(lista_table.get(i).getColumn_codcolore());
                
                cell = row.createCell((short) 10);
                cell.setCellValue(lista_table.get(i).getColumn_coddopigp());
                
                cell = row.createCell((short) 11);
                cell.setCellValue(lista_table.get(i).getColumn_codebacchus());
                
                cell = row.createCell((short) 12);
                cell.setCellValue(lista_table.get(i).getColumn_codpartita());
                
                cell = row.createCell((short) 13);
                cell.setCellValue(lista_table.get(i).getColumn_codsottozona());
                
                cell = row.createCell((short) 14);
                cell.setCellValue(lista_table.get(i).getColumn_codvigna());
                
                cell = row.createCell((short) 15);
                cell.setCellValue(lista_table.get(i).getColumn_codzonaviticola());
                
                cell = row.createCell((short) 16);
                cell.setCellValue(lista_table.get(i).getColumn_codnumcertdop());
                
                cell = row.createCell((short) 17);
                cell.setCellValue(lista_table.get(i).getColumn_coddatacertdop());
                
                cell = row.createCell((short) 18);
                cell.setCellValue(lista_table.get(i).getColumn_codmassavolumica());
                
                cell = row.createCell((short) 19);
                cell.setCellValue(lista_table.get(i).getColumn_codmenzioni());
                
                cell = row.createCell((short) 20);
                cell.setCellValue(lista_table.get(i).getColumn_codorigineuve());
                
                cell = row.createCell((short) 21);
                cell.setCellValue(lista_table.get(i).getColumn_codpaesiprovenienza());
                
                cell = row.createCell((short) 22);
                cell.setCellValue(lista_table.get(i).getColumn_codpraticheenologiche());
                
                cell = row.createCell((short) 23);
                cell.setCellValue(lista_table.get(i).getColumn_codprovenienza());
                
                cell = row.createCell((short) 24);
                cell.setCellValue(lista_table.get(i).getColumn_codvarieta());
                
                cell = row.createCell((short) 25);
                cell.setCellValue(lista_table.get(i).getColumn_codpercvarieta());
                
                cell = row.createCell((short) 26);
                // The two stock columns are written as numbers so the sheet can add them up; every
                // other value goes in as text.
                cell.setCellValue(lista_table.get(i).getColumn_giacenzaSian().doubleValue());
                
                 cell = row.createCell((short) 27);
                cell.setCellValue(lista_table.get(i).getColumn_giacenzaWBS().doubleValue());
                
                // The DESCRIZIONE cell is looked up per row from the committente code. An empty
                // code skips the lookup and writes an empty cell.
                String codice =lista_table.get(i).getColumn_committente();
                cell = row.createCell((short) 28);
                cell.setCellValue(codice);
                String descrizione="";
                if(!codice.equals(""))
                {
                    descrizione=FXMLDocumentController.ricerca.getDescrizioneCommittenteFromcodSian(codice);
                }
                    cell = row.createCell((short) 29);
                    cell.setCellValue(descrizione);
             
             }
             
             // Nothing reaches the file until this write; the flush and close complete it before
             // true is returned.
             workbook.write(fileOut);
             fileOut.flush();
             fileOut.close();
             return true;
         }
         catch ( FileNotFoundException e ) 
         {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", e.toString());
         } 
         catch ( IOException e ) 
         {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", e.toString());
         } catch (JSONException ex) {
             Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
         }
        return  false;
        
 }

    /**
     * Lets the user pick a CSV file and, if one was chosen, sends it to the server under the
     * command name IMPORT_FILEMEXAL_INVART, with GLOBAL_PORT+1 as the port argument. A progress
     * dialog then starts whether or not a file was sent. Its task only returns 1, so the end
     * notification just shows any '#ERR' text in labelWord, clears wd and redraws the table.
     */
    @FXML
    private void btnImportInvMexal(ActionEvent event) 
    {
         try 
         {
             ImportFileCSV csv=new ImportFileCSV();
              csv.getFile();
              File file= csv.open();
               SendFileToSk1 sk1sendfile=new SendFileToSk1();
              // A null from open() skips the send but not the progress dialog below.
              if(file!=null)
              {
               
                sk1sendfile.sendFile("IMPORT_FILEMEXAL_INVART", file, 
                        FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT+1);
              }
              
              
                wd=new WorkIndicatorDialog(editText_search.getScene().getWindow(),"Caricamento in corso...");
                wd.addTaskEndNotification(result -> 
                {
                     
                     if(wd.labelWord.contains("#ERR"))
                     {

                         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "ERRORE", wd.labelWord.toString());
                     }
                     
                     wd=null;  
                   
                    table.refresh();
                } );
              
                wd.exec("123", inputParam -> 
                {
                   return 1;
                });
                
         } catch (IOException ex) {
             // An IOException raised while choosing or sending the file is logged at SEVERE, and
             // the progress dialog is then never started.
             Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
         }
       
    }
    
   
}
