package vin.controller;

import admin.Admin_utentiController;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import java.io.IOException;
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
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableGeneraFileDRWEB;
import vin.Class.WorkIndicatorDialog;

public class GeneraFileDRWEBController implements Initializable
{
    @FXML
    private JFXDatePicker dtp_dadata;

    @FXML
    private JFXDatePicker dtp_adata;
    
    @FXML
    private StackPane stack_file;
     
    @FXML
    private TableView<ColumnTableGeneraFileDRWEB> table;
    ObservableList<ColumnTableGeneraFileDRWEB> lista = FXCollections.observableArrayList();
    @FXML
    private Label lbl_countoperazioni;
    String tipo_generazione = "";
    JFXDialogLayout dialogLayout = new JFXDialogLayout();
    JFXDialog dialog =  new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);                
    ComboBox<String> edit;
    String tipoInvio = "";
    String tipooperazione = "";
    WorkIndicatorDialog wd = null;
    String dadata = "";
    String adata = "";
    
    /**
     * Returns the send date of the most recent successful row (error code '000') for the current
     * company, sub-company and ICQRF, or "" when there is none or the request fails.
     */
    private String getDataUltimoInvio() throws JSONException
    {
        String ret = "";
                
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        lastID.add(false);
        // ORDER BY datainvio DESC with LIMIT 1 yields at most one row, so the loop below assigns
        // ret at most once.
        strSQL.add("SELECT * FROM gen_t_invii AS a \nWHERE codice_errore='000' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'\nORDER BY datainvio DESC\nLIMIT 1");
        tipoSQL.add("select");

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        
        // The server signals failure inside the response text rather than by exception, so every
        // reply is checked for "#ERR:" before it is parsed as JSON.
        if (!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i = 0;i<arrayJson.length();i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                // A literal "null" in the field is turned into "", so a missing date reads as "no
                // previous send" to the caller.
                ret = rec.getString("datainvio").replace("null","");
            }
        }
        else
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);        
        
        return ret;
    }
    
    /**
     * Shows the TEST/REALE and insert/update chooser; on OK it runs the send in the background
     * through WorkIndicatorDialog and resets the screen when the task ends.
     */
    private void functionSend()
    {
         JFXDialogLayout dialogLayout = new JFXDialogLayout();
         dialogLayout.setHeading(new Text("TEST - REALE"));
         edit = new ComboBox<>();
         edit.getItems().add("TEST -INSERISCI");
         edit.getItems().add("REALE-INSERISCI");
         edit.getItems().add("TEST -AGGIORNA");
         edit.getItems().add("REALE-AGGIORNA");
         edit.setCursor(Cursor.HAND);
         
     
         HBox lolo2 = new HBox();
         lolo2.getChildren().add(edit);
         lolo2.setSpacing(5);
         lolo2.setAlignment(Pos.CENTER);
         dialogLayout.setBody(lolo2); 
         
        // This local dialog shadows the field of the same name, so closing it here never touches
        // the field dialog.
        JFXDialog dialog =  new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);                
              
                
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
                    
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>(){

            @Override
            public void handle(ActionEvent event) 
            {                    
                try 
                {    
                    // The item texts depend on fixed positions: the first five characters carry
                    // the mode, padded as "TEST " or "REALE", and trim leaves "TEST" or "REALE".
                    // The rest, e.g. "-INSERISCI", is reduced below to "I" or "A". Renaming an
                    // item without keeping this layout breaks the parsing.
                    tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0,5).trim();
                    tipooperazione = edit.getSelectionModel().getSelectedItem().substring(5,edit.getSelectionModel().getSelectedItem().length());    
                    if (tipooperazione.contains("IN"))
                        tipooperazione = "I";
                    else if (tipooperazione.contains("AG"))
                        tipooperazione = "A";    
                    wd = new WorkIndicatorDialog<String>(table.getScene().getWindow(), "Caricamento in corso...");
                    // The end notification reads wd.labelWord, which the task sets to "#ERR..." on
                    // failure, so an empty labelWord means the send succeeded.
                    wd.addTaskEndNotification((result) ->
                    {
                        try {
                            if (!wd.labelWord.equals(""))
                            {
                                System.out.println(wd.labelWord);
                                // "503" is tested before "404", and any other non-empty text goes
                                // to a generic error window.
                                if (wd.labelWord.contains("503"))
                                    FXMLDocumentController.toast.startToast("Service Unavailable (MIPAAF-SIAN)","ERRORE","ERRORE");
                                            
                                else
                                if (wd.labelWord.contains("404"))
                                    FXMLDocumentController.toast.startToast("HTTP NOT FOUND (MIPAAF-SIAN)","ERRORE","ERRORE");
                                            
                                else
                                    FXMLDocumentController.util.alertWindow(stack_file, wd.labelWord, "ERRORE",  "ERRORE");
                            }
                            else
                            {
                                lbl_countoperazioni.setText("N.Operazioni : "+0);
                                tipo_generazione="";
                                // Recupero ultima data generata
                                ultimadatagenerata();
                                FXMLDocumentController.toast.startToast("Operazioni inviate con successo","SUCCESSO","SUCCESSO");
                            }
                            // The table list is cleared on both success and failure, so after any
                            // send attempt the user has to search again.
                            lista.clear();
                            wd = null;
                        } catch (Exception ex) {
                                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                            }                                
                    });
                    
                    // The send runs off the UI thread, and the lambda always returns 1; failure is
                    // reported only through labelWord, never through the result.
                    wd.exec("123", inputParam -> {
                        try {
                            inviaOperazioniProva(tipoInvio,tipooperazione,false,false);                            
                        } catch (Exception ex) {
                            wd.labelWord ="#ERR"+ex.toString();
                            Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                            return 1;
                    }); 
                    
                    // The dialog closes as soon as the task starts, without waiting for it to
                    // finish.
                    dialog.close();
                }
                catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });    
                
        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(new EventHandler<ActionEvent>(){

            @Override
            public void handle(ActionEvent event) {
                
                dialog.close();
            }
        });
        btn.setPadding(new Insets(5));
        btn2.setPadding(new Insets(5));
        btn.setStyle(
                "-fx-background-color: #00A65A;"
                + "-fx-text-fill: #FFFFFF;"
                + "-fx-font-weight: bold;"
                + "-fx-font-size: 14px;");
        btn2.setStyle(
                "-fx-background-color: #ACACAC;"
            + "-fx-text-fill: #FFFFFF;"
            + "-fx-font-weight: bold;"
            + "-fx-font-size: 14px;");    
        
        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);    
                    
        lolo.setSpacing(5);
        dialogLayout.setActions(lolo);
            
        dialog.setDialogContainer(stack_file);
        dialog.show(); 
    }
    
    @FXML
    void btnActionMipaafSian(ActionEvent event)  throws JSONException, ParseException     
    {
        functionSend();
    }
   
    /**
     * Only for a row already sent (inviosian true), of type "I", and with progressivo above 0. It
     * asks for confirmation, then clears the row's send data and adds a new row carrying the old
     * progressivo.
     */
    @FXML
    void btnActionAzzeraProgressivo(ActionEvent event)  throws JSONException, ParseException     
    {
        ColumnTableGeneraFileDRWEB item = table.getSelectionModel().getSelectedItem();;   
       
        if (item != null)
        {
            if (item.getColumn_inviosian())
            {
                int id = item.getColumn_id();
                int progressivo = item.getColumn_progressivo();
                String tipo_oper = item.getColumn_tipooper();
                // The operation code is converted from the SIAN code to the internal one before
                // being written in the new row.
                String oper = FXMLDocumentController.ricerca.getCodOperFromSIANCOD(item.getColumn_codoper().trim());
                
                if (tipo_oper.toUpperCase().equals("I"))
                {
                    if (progressivo>0)
                    {
                        String data_oper = item.getColumn_dataoper().trim();
                        String cod_oper = item.getColumn_codoper().trim();    
                        
                        JFXDialogLayout dialogLayout = new JFXDialogLayout();
                        dialogLayout.setHeading(new Text("Azzera Progressivo"));
                        Text body = new Text("Sicuro di azzerare il progressivo("+progressivo+") dell'operazione "+ cod_oper +", datata "+FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(item.getColumn_dataoper())+" selezionata ?");
                        dialogLayout.setBody(body); 

                        JFXDialog dialog =  new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);                

                        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

                        JFXButton btn = new JFXButton("SI");
                            btn.setOnAction(new EventHandler<ActionEvent>(){

                            @Override
                            public void handle(ActionEvent event) {
                                try
                                {    
                                    List<String> strSQL = new ArrayList<>();
                                    List<String> tipoSQL = new ArrayList<>();
                                    List<Boolean> lastID = new ArrayList<>();

                                    // Row 0 of both arrays belongs to the UPDATE, which has no
                                    // parameters. Row 1 holds the 14 types and values for the
                                    // INSERT placeholders, in the same order as the column list.
                                    String[][] tipo_ins = new String[2][14];               
                                    String[][] valore = new String[2][14];  

                                    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                                    int iterator = 1;                                                

                                    valore[0][0] = "";  
                                    tipo_ins[0][0] = "";

                                    // Azzero Progressivo
                                    lenghtBidimensionalArray.add(14);
                                    lastID.add(false); 
                                    // Resetting invio_sian_data to '0000-00-00' and invio_sian_id
                                    // to 0 marks the original row as not sent.
                                    strSQL.add("UPDATE c_operazioni SET invio_sian_data='0000-00-00',invio_sian_id=0  WHERE  id="+id);
                                    tipoSQL.add("update");

                                    strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                    tipoSQL.add("insert");

                                    lenghtBidimensionalArray.add(14);
                                    lastID.add(false);

                                    tipo_ins[iterator][0] = "string";  tipo_ins[iterator][1] = "string"; tipo_ins[iterator][2] = "string"; tipo_ins[iterator][3] = "date"; tipo_ins[iterator][4] = "string"; tipo_ins[iterator][5] = "int"; tipo_ins[iterator][6] = "int"; tipo_ins[iterator][7] = "int";
                                    tipo_ins[iterator][8] = "string"; tipo_ins[iterator][9] = "int"; tipo_ins[iterator][10] = "string"; tipo_ins[iterator][11] = "string"; tipo_ins[iterator][12] = "string"; tipo_ins[iterator][13] = "int"; 

                                    // The new row is type "C", gets zeroed document fields, and
                                    // keeps the previous progressivo in invio_sian_id.
                                    valore[iterator][0] = FXMLDocumentController.GLOBAL_AZIENDA; valore[iterator][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;valore[iterator][2] = oper; valore[iterator][3] = data_oper; valore[iterator][4] =""; valore[iterator][5] = "0"; valore[iterator][6] = "0"; valore[iterator][7] = "0"; valore[iterator][8] = ""; valore[iterator][9] = "0"; valore[iterator][10] = FXMLDocumentController.GLOBAL_ICQRF; valore[iterator][11] = FXMLDocumentController.GLOBAL_CODCOMM; valore[iterator][12] = "C"; 
                                    valore[iterator][13] = progressivo+"";

                                    String data = "";

                                    // Nuova operazione
                                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL,tipo_ins, valore, lastID,lenghtBidimensionalArray);
                                    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                                    if (!data_select.contains("#ERR:"))
                                    {
                                        // LEGGO DATA 
                                        LocalDate dt = dtp_dadata.getValue();
                                        // These locals shadow the dadata/adata fields, so the
                                        // refresh below leaves the values used by ricercaOp
                                        // unchanged.
                                        String dadata= "";
                                        if (dt != null)
                                             dadata= dt.toString();

                                        dt = dtp_adata.getValue();
                                        String adata= "";
                                        if (dt != null)
                                            adata= dt.toString();    

                                        // A missing end date defaults to today, while a missing
                                        // start date skips the refresh entirely.
                                        if (adata.equals(""))
                                            adata = LocalDate.now().toString(); 

                                        if (!dadata.equals(""))
                                        {                                                 
                                            // The refresh repeats whichever search filled the
                                            // table last; any value other than "OPERAZIONI",
                                            // including "", takes the GIIN path.
                                            if (tipo_generazione.equals("OPERAZIONI"))
                                                fillTable(dadata,adata);
                                            else
                                                fillTableGIIN(dadata,adata); 

                                            lbl_countoperazioni.setText("N.Operazioni : "+lista.size());
                                        }    
                                    }
                                    else
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                                    // The dialog closes even when the server returned an error; an
                                    // exception skips this close and leaves the dialog open.
                                    dialog.close();
                                }
                                catch (Exception ex)
                                {
                                    Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        });                        
                        JFXButton btn2 = new JFXButton("NO");
                        btn2.setOnAction(new EventHandler<ActionEvent>(){

                            @Override
                            public void handle(ActionEvent event) {
                                dialog.close();
                            }
                        });
                        btn.setPadding(new Insets(5));
                        btn2.setPadding(new Insets(5));
                        btn.setStyle(
                                "-fx-background-color: #DD4B39;"
                                + "-fx-text-fill: #FFFFFF;"
                                + "-fx-font-weight: bold;"
                                + "-fx-font-size: 14px;");
                        btn2.setStyle(
                                "-fx-background-color: #00BFFF;"
                            + "-fx-text-fill: #FFFFFF;"
                            + "-fx-font-weight: bold;"
                            + "-fx-font-size: 14px;");    

                        HBox lolo = new HBox();
                        lolo.getChildren().add(btn);
                        lolo.getChildren().add(btn2);    
                        lolo.setSpacing(5);
                        dialogLayout.setActions(lolo);

                        dialog.setDialogContainer(stack_file);
                        dialog.show();  
                    }
                }    
            } 
        }
    }
     
    /**
     * Reads the date range into the fields and loads operations in the background; nothing happens
     * when no start date is set.
     */
    private void ricercaOp() {
        LocalDate dt = dtp_dadata.getValue();
        dadata= "";
        if (dt != null)
             dadata= dt.toString();

        dt = dtp_adata.getValue();
        adata= "";
        if (dt != null)
            adata= dt.toString();    

        if (adata.equals(""))
            adata = LocalDate.now().toString(); 

        if (!dadata.equals("")) {
            wd = new WorkIndicatorDialog<String>(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((result) -> {
                System.out.println(result);
                wd = null;
            });

            wd.exec("123",  inputParam -> {
                try {
                    // tipo_generazione is set before filling, so a later progressive reset
                    // refreshes with fillTable.
                    tipo_generazione = "OPERAZIONI";
                    fillTable(dadata,adata);
                    // The label is updated through Platform.runLater because this code runs on the
                    // worker thread.
                    Platform.runLater(new Runnable(){@Override public void run(){
                     try {   
                         lbl_countoperazioni.setText("N.Operazioni : "+lista.size());
                     } catch (Exception ex) {
                         Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                     }}});

                } catch (Exception ex) {
                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return new Integer(1);
            });
        }    
    }

    @FXML
    void btnActionRicercaOperazioni(ActionEvent event) throws IOException, JSONException     
    {        
        // When a previous send date exists, the user must type PROCEDI (surrounding spaces are
        // ignored) before a new search. Cancelling or giving any other text does nothing.
        String data_ultimoinvio = getDataUltimoInvio();
        if (!data_ultimoinvio.equals(""))
        {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("ATTENZIONE");
            dialogim.setHeaderText("Flusso ancora da verificare in data "+data_ultimoinvio+" , procedere comunque con la ricerca del nuovo flusso ? "); 
            dialogim.setContentText("Password (PROCEDI):");

            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent() && (resultim.get().trim().equals("PROCEDI"))) 
            {  
                try {
                    ricercaOp();
                } catch (Exception ex) {
                    Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }    
        else
            ricercaOp();
    }
}
