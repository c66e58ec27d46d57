/*
 * A JavaFX controller for a screen that lists DPMC communications in a table and lets the user
 * create, delete, load for editing, search and transmit them. Saving and deleting run in a
 * WorkIndicatorDialog task. The task builds parallel lists of statement text, statement type,
 * value types, values and last-id flags, turns them into JSON with makeStringJsonDB and sends them
 * to the server as one "dbInteraction#@" request. The wd field is shared by these operations: each
 * creates a new dialog, the task writes error text into wd.labelWord, and the end notification
 * sets wd back to null. initialize has to run first, because it binds the columns and fills the
 * table that every later action reads its selection from.
 */
package comunicazioni;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableComunicazioni;
import vin.Class.WorkIndicatorDialog;
import vin.controller.AnagGeneraSoggettiT;
import vin.controller.FXMLDocumentController;

public class DPMCController implements Initializable {
    
 
    //Operazioni comunicazioni
    @FXML private TextField editText_identificativo;
    /**
     * Its scene window is the owner of every work dialog, so save, delete and send only work once
     * the table is in a shown scene.
     */
    @FXML public  TableView<ColumnTableComunicazioni> table_operazioni;
    @FXML TableColumn<ColumnTableComunicazioni, Boolean> checked;
    @FXML TableColumn<ColumnTableComunicazioni, Integer> column_id;
    @FXML TableColumn<ColumnTableComunicazioni, Integer> column_codice;
    @FXML TableColumn<ColumnTableComunicazioni, String> column_data;
    @FXML TableColumn<ColumnTableComunicazioni, String> column_operazione;
    @FXML StackPane stackmaster;
    
    /**
     * Set to true by modificaMovimentazione and to false by btnNuovaOperazione. While it is true,
     * the save task returns 1 without touching the database.
     */
    public boolean flag_modifica = false;
    /**
     * refreshLista swaps in a new list instance each time, so code that holds an old reference
     * will not see later rows.
     */
    public ObservableList<ColumnTableComunicazioni> lista_operazioni = FXCollections.observableArrayList();
    /**
     * Holds the dialog of the most recent save, delete or send. Task code writes its error text
     * into labelWord, and each end notification resets the field to null.
     */
    WorkIndicatorDialog wd = null;


    @FXML
    void btnInvia(ActionEvent event) {
        // The literal "DPMC" is always passed, so the contains check in the OK handler always
        // leads to a send.
        alertDialogTESTREALE("DPMC");
    }
    
    /**
     * These fields are read by the OK handler created in alertDialogTESTREALE, and they are reset
     * each time that dialog opens.
     */
    String tipoInvio ="";
    String tipooperazione ="";
    ComboBox<String> edit;
    /**
     * Builds a modal JFXDialog on stackmaster with a two-item combo. OK sends the selected table
     * row in the chosen mode, and ANNULLA only closes the dialog.
     */
    private void alertDialogTESTREALE(String tipoOper) {
        tipoInvio ="";tipooperazione ="";
        final JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));
        edit = new ComboBox();
        edit.getItems().add("TEST -TRASMETTI");
        edit.getItems().add("REALE -TRASMETTI");
        edit.setCursor(Cursor.HAND);
        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);
        dialogLayout.setBody(lolo2);
        final JFXDialog dialog = new JFXDialog(stackmaster, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // The first five characters, trimmed, give the mode. "TEST -TRASMETTI" gives
                    // "TEST " and then "TEST", while "REALE -TRASMETTI" gives "REALE". With
                    // nothing chosen, getSelectedItem is null, so the catch logs the error and
                    // close is skipped.
                    tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
                    List<ColumnTableClienti> lis = new ArrayList<>();
                    if (tipoOper.contains("DPMC")) {
                        senderComunicazione(tipoOper, tipooperazione, tipoInvio);
                    }

                    dialog.close();
                } catch (Exception ex) {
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
        btn.setPadding(new Insets(5));
        btn2.setPadding(new Insets(5));
        btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);
        lolo.setSpacing(5);
        dialogLayout.setActions(lolo);
        dialog.setDialogContainer(stackmaster);
        dialog.show();
    }

    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            salva();
        } catch (Exception e) {
        }
       
    }
    
    
    
    // ------------------------------------------------------------------------------------------------------------   
     private void invioComunicazione(String tipooperazione, JSONObject json, String tipoInvio)throws JSONException {
        // Throws JSONException when "lista" is missing. The array length is passed as text, so a
        // payload with one code sends "1".
        JSONArray js = json.getJSONArray("lista");
        // tipoInvio carries "TEST" or "REALE" from the dialog, and "TrasSiRPV" is passed through
        // unchanged.
        FXMLDocumentController.util.sendTrasportatore(tipoInvio, tipooperazione, "TrasSiRPV", json, String.valueOf(js.length())); 
    }
  
   /**
    * Wraps the send in a work dialog. The task returns 1 on success and 0 on any exception, and a
    * result of 0 makes the end notification show an error toast.
    */
   private void senderComunicazione(String tipoOper, String tipooperazione, String tipoInvio) {
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                // result is compared as text because the notification gets it as a generic value.
                if ("0".equals(String.valueOf(result))) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
                wd = null;
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // The selection is read here, before the task starts, and captured by the lambda. If no
        // row is selected, com is null, the task's catch returns 0 and the error toast appears.
        ColumnTableComunicazioni com = table_operazioni.getSelectionModel().getSelectedItem();
        wd.exec("123", inputParam -> {
            try {
                // the selected communication, by its identificativo
                invioComunicazione(tipooperazione, new JSONObject().put("lista", new JSONArray().put(new JSONObject().put("codice", com.getColumn_codice()))), tipoInvio);
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                // The message is stored for the end notification, which passes wd.labelWord to the
                // toast.
                wd.labelWord = "Trasmissione non riuscita: " + ex.getMessage();
                return 0;
            }
            return 1;
        });
    }
      
      
      

    // ------------------------------------------------------------------------------------------------------------    
    private void salva() throws JSONException {
        // Computes the identifier and the campaign and inserts the header in a task. Every path of
        // the task returns 1, so the end notification always refreshes the table, and problems
        // show up only through labelWord or the console.
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                System.out.println(result);
                refreshLista();
                wd = null;
            } catch (JSONException ex) {
                Logger.getLogger(DPMCController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
        });
        wd.exec("123", inputParam -> {
            
            try{
            
               // An empty field means a new identifier must be generated; any other text is used
               // as given.
               String identificativo = editText_identificativo.getText().trim();
               String numeratore = "";
               LocalDate dt = LocalDate.now();
               LocalTime time = LocalTime.now();
               DateTimeFormatter FOMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");
               // LocalDate.toString is ISO formatted, so its first four characters are the year.
               String anno = dt.toString().substring(0, 4);

               if (identificativo.equals("")) {
                  // parseInt(...) + 1 is computed before the concatenation with "", so a stored
                  // counter of "7" gives "8", not "71". Text that is not a number throws
                  // NumberFormatException, which the outer catch prints.
                  numeratore = Integer.parseInt(FXMLDocumentController.ricerca.getIdentificativoComunicazione(anno, "DPMC", "0")) + 1 + "";
                  // For example, year YYYY with counter 8 gives "YYYYDPMC8". When the user typed
                  // an identifier, numeratore stays "", and that tells insertDB to skip the
                  // counter steps.
                  identificativo = anno+"DPMC"+numeratore;
               }

               // In edit mode nothing is written; only the refresh in the end notification runs.
               if (flag_modifica) {
                   return 1;
               } else {
                   // Checking for an existing DPMC code first keeps the same identifier from being
                   // inserted twice. A duplicate only sets a message.
                   if (!FXMLDocumentController.ricerca.getIfCodiceComunicazioneExist("DPMC", identificativo)) {
                     
                       String campagna = "";

                       // la campagna va dal 1 agosto al 31 luglio dell'anno successivo
                       String dtr = anno + "-08-01";
                       // dtFineAnno is 31 July of the following year, so a date in the current
                       // year is always before it. Exactly one of the two branches below therefore
                       // applies, and campagna is always set.
                       LocalDate dtAnno = LocalDate.parse(dtr);
                       LocalDate dtFineAnno = LocalDate.parse((Integer.parseInt(anno) + 1) + "-07-31");
                       if (dt.isBefore(dtFineAnno) && !dt.isBefore(dtAnno)) {
                           campagna = dt.toString().substring(0, 4);
                       } else if (dt.isBefore(dtAnno)) {
                           // For example, a date in March of year N falls before 1 August and
                           // gives campaign N-1, while a date in September of N gives N.
                           campagna = (Integer.parseInt(dt.toString().substring(0, 4)) - 1) + "";
                       }
                       // The timestamp joins the ISO date and HH:mm:ss with a space. Any exception
                       // from insertDB reaches the outer catch and is printed.
                       insertDB("DPMC", identificativo, dt.toString()+" "+FOMATTER.format(time), numeratore, campagna);
                          return 1;
                   } else {
                       wd.labelWord = "Identificativo già esistente !";
                       return 1;
                   }
               }

          }catch(Exception ex){
             System.out.println(ex.getMessage());
             return 1;
          }

        });

   }
   
    
    
    // ------------------------------------------------------------------------------------------------------------    
    private void insertDB(String operazione, String codice, String data_oper, String numeratore, String campagna) throws JSONException {
        // Builds one batch and sends it in a single request: an optional delete of the year's
        // counter row, the header insert, and an optional counter insert. Index i of the four
        // statement lists describes statement i. ipos and alores map each step number to its value
        // types and values.
        List<String> tipoSQLmx = new ArrayList<>();
        List<String> strSQLmx = new ArrayList<>();
        List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
        List<Boolean> lastIDmx = new ArrayList<>();
        String[][] tipo_insmx = null;
        String[][] valoremx = null;
        int iterator = 0;
        HashMap<Integer, String[]> ipos = new HashMap();   
        HashMap<Integer, String[]> alores = new HashMap();    
        // A delete step has no bound values, so both maps get this same one-element array holding
        // an empty string.
        String [] res = new String[1];
        ipos.clear();alores.clear();
        strSQLmx.clear(); lastIDmx.clear(); lenghtBidimensionalArraymx.clear(); tipoSQLmx.clear(); tipo_insmx = null; valoremx = null;iterator=0;

        // data_oper starts with the ISO date, so its first four characters are the year.
        String anno = data_oper.substring(0, 4);


        // CANCELLO IL NUMERATORE DELL'ANNO
        if (!numeratore.equals("")) {
            // Runs only when a counter was generated. It removes the year's DPMC counter row for
            // the current company keys, so the insert further down can store the new value.
            String deleteNumeratoriSql = "DELETE FROM t_numeratori_comunicazioni WHERE anno='"+anno+"' AND operazione='DPMC' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
            lastIDmx.add(false); tipoSQLmx.add("delete"); strSQLmx.add(deleteNumeratoriSql); lenghtBidimensionalArraymx.add(0);  res[0] ="";
            ipos.put(iterator, res); alores.put(iterator, res);
            iterator++;
        }
        
         // INSERISCO LA TESTATA DEL NUOVO DOC
        FXMLDocumentController.sqlUtil.insert_t_testata_comunicazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, codice, operazione, data_oper, campagna);
        // insert_t_testata_comunicazioni fills sqlUtil's lists. They are copied into the batch
        // right after the call, so the batch gets what this call produced.
        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL); tipoSQLmx.addAll( FXMLDocumentController.sqlUtil.tipoinsSQL); lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL); lastIDmx.addAll( FXMLDocumentController.sqlUtil.lastID); 
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[]{})); alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[]{}));
        iterator++;
        
    
       
              
        // This step uses the same condition as the delete, so delete and insert always come as a
        // pair. A generated identifier gives three steps (0 delete, 1 header, 2 counter), and a
        // typed one gives just the header step.
        if (!numeratore.equals("")) {
            FXMLDocumentController.sqlUtil.insert_t_numeratori_comunicazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, codice, operazione,anno, numeratore);
            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL); tipoSQLmx.addAll( FXMLDocumentController.sqlUtil.tipoinsSQL); lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL); lastIDmx.addAll( FXMLDocumentController.sqlUtil.lastID); 
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[]{})); alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[]{}));
            iterator++;
        }
        
        // TRASFORMO LE MAPPE IN ARRAY BIDIMENSIONALI
        tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
        
        // ESEGUO LA STRINGA
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx); 
        // A response containing "#ERR:" is handed to the dialog through labelWord. insertDB itself
        // returns nothing, so callers learn about failures only from that label.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (data_select.contains("#ERR:")) {
            wd.labelWord=data_select;
        }
        
    }



    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_identificativo.setText("");
            flag_modifica=false;
        } catch (Exception e) {
        }
    }

    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        // Only a selected row can be deleted, and it is identified by its numeric id, not by its
        // code.
        ColumnTableComunicazioni oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {


           try {
                int id_delete = oper.getColumn_id();

                elimina(id_delete);
            } catch (Exception e) {}
        }
    
    }

    // ------------------------------------------------------------------------------------------------------------
     public boolean elimina(int id_delete) throws JSONException {
       int id_sian_deri = 0;
       String cod_oper_de = "";
       // A true result allows the delete; otherwise a warning says the operation was already
       // transmitted.
       boolean operconf = FXMLDocumentController.ricerca.getOperazioneComunicazioniStatoVuoto(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, id_delete+"");
       
       if (operconf) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            // The user must type PROCEDI, case-sensitive and trimmed. Cancel or any other text
            // leaves everything unchanged.
            if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
                try {
                    wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                    // After the task ends, the field is cleared and the table reloaded, whatever
                    // the result.
                    wd.addTaskEndNotification(result -> {
                        try {
                            System.out.println(result);
                            editText_identificativo.setText("");
                            
                            
                            refreshLista();
                            wd = null;
                        } catch (JSONException ex) {
                            Logger.getLogger(DPMCController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    });

                    wd.exec("123", inputParam -> {
                        try {
        
                            
                            
                            List<String> tipoSQL = new ArrayList<>();
                            List<String> strSQL = new ArrayList<>();
                            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                            List<Boolean> lastID = new ArrayList<>();
                            String sqlNote = "";
                            String data_select = "";
                            String[][] tipo_ins = null;
                            String[][] valore = null;
                            String data_oper = "";
                            String strJson = "";

                            strSQL = new ArrayList<>();
                            tipoSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            strSQL = new ArrayList<>(); tipoSQL = new ArrayList<>(); lastID = new ArrayList<>(); lenghtBidimensionalArray = new ArrayList<>();

                            int iterator = 0;
                            // There are two rows, one per delete statement, and each row sets only
                            // column 0, to an empty string.
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];
                            
                            
                            // CANCELLO TESTATA E CORPO DELLA COMUNICAZIONE

                            lastID.add(false); strSQL.add("DELETE FROM t_testata_comunicazioni WHERE id="+id_delete); tipoSQL.add("delete"); lenghtBidimensionalArray.add(0);  tipo_ins[iterator][0] =""; valore[iterator][0] = "";
                            iterator++;
                            // Header and body are deleted in the same request: the header by id,
                            // the body rows by id_testata.
                            lastID.add(false); strSQL.add("DELETE FROM t_corpo_comunicazioni WHERE id_testata="+id_delete); tipoSQL.add("delete"); lenghtBidimensionalArray.add(0);  tipo_ins[iterator][0] =""; valore[iterator][0] = "";
                            iterator++;
                        
                            
                            
                            // ESEGUO LA STRINGA
                            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            // A server "#ERR:" returns 0 with the message in labelWord. An
                            // exception in the task still returns 1.
                            if (data_select.contains("#ERR:")) {
                                wd.labelWord=data_select;
                                return 0;
                            }
                            
                            return 1;

                        } catch (Exception e) {
                            return 1;
                        }
                    });
                    
        
                } catch (Exception ex) {
                    wd.labelWord = ex.getMessage();
                }
            }
       }else{
           new Alert(Alert.AlertType.WARNING, "Impossibile cancellare un operazione già trasmessa al SIAN").showAndWait();
       }

     return false;
    }




    

    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            // Opens the search window as an application-modal stage. showAndWait blocks until it
            // closes, and any load failure is ignored.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
        } catch (Exception e) {
        }

    }

    @FXML
    void modificaMovimentazione(ActionEvent event) {
        // Loads the selected row's code into the field and enables edit mode, so the next save
        // leaves the database unchanged.
        ColumnTableComunicazioni oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {
                editText_identificativo.setText(oper.getColumn_codice());
                flag_modifica = true;
            } catch (Exception e) {}
        }

    }


    /**
     * Read from the parameters in initialize and negated when passed to the list query, so 30
     * becomes -30. It must be present as an Integer, because the unary minus unboxes it.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    
       public void refreshLista() throws JSONException {
           
        // The old instance is cleared first, which empties the table at once. setItems is then
        // needed because the field now points to a new list.
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioniComunicazione("DPMC",-WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
        table_operazioni.refresh();
      
    }
       
       
       

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {

            // The parameter is read before refreshLista, which depends on it.
            HashMap lis=FXMLDocumentController.util.getParameters();
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
            // PropertyValueFactory finds values by property name, so "column_codice" has to match
            // a getColumn_codice or column_codiceProperty method on ColumnTableComunicazioni.
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableComunicazioni, Integer>("column_id"));
            column_codice.setCellValueFactory(new PropertyValueFactory<ColumnTableComunicazioni, Integer>("column_codice"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableComunicazioni, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableComunicazioni, String>("column_operazione"));
            refreshLista();
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(DPMCController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
   
}
