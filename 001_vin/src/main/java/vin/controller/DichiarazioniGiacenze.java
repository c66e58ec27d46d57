/*
 * Shows a company's stock declarations in two tables and drives the server calls behind them. One
 * table lists past submissions read from the gen_t_invii table; the other holds a single row of
 * stock quantities fetched for a chosen year. Every request goes through
 * FXMLDocumentController.sk1Comm to the global IP and port, either as a dbInteraction SQL envelope
 * or as a named command with #@-separated arguments, and a reply containing #ERR: counts as
 * failure. Long actions run through a WorkIndicatorDialog kept in the shared field wd: the task
 * body stores an error text in wd.labelWord, and the end callback reads it to pick an error or
 * success message before clearing wd. initialize must run first, because it binds the columns and
 * lists and loads the submission history.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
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
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.SystemUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableDichiarazioneGiacenze;
import vin.Class.ColumnTableDichiarazioneInvii;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;

/**
 * Controller for the stock-declaration screen. FXML injects the annotated fields before initialize
 * runs, so none of them can be used in field initialisers.
 */
public class DichiarazioniGiacenze implements Initializable {

    /**
     * Year typed by the user. A stock refresh treats empty text as the current year and parses any
     * other text as an int.
     */
    @FXML
    private JFXTextField dtp_anno;
    /**
     * Submission history table, filled from lista_table once initialize has attached it.
     */
    @FXML
    private TableView<ColumnTableDichiarazioneInvii> table;
    /**
     * The seven history columns from here on are bound in initialize by property name to
     * ColumnTableDichiarazioneInvii, so each name must match a property of that row class.
     */
    @FXML
    private TableColumn<ColumnTableDichiarazioneInvii, Integer> column_id;

    @FXML
    private TableColumn<ColumnTableDichiarazioneInvii, Boolean> column_invio;

    @FXML
    private TableColumn<ColumnTableDichiarazioneInvii, String> column_data;

    @FXML
    private TableColumn<ColumnTableDichiarazioneInvii, String> column_identificativo;

    @FXML
    private TableColumn<ColumnTableDichiarazioneInvii, String> column_stato;

    @FXML
    private TableColumn<ColumnTableDichiarazioneInvii, String> column_codice;

    @FXML
    private TableColumn<ColumnTableDichiarazioneInvii, String> column_messaggio;

    /**
     * Backing list of table. refreshList clears and refills it only when the server reply has no
     * #ERR:, so the previous rows stay visible after a failure.
     */
    private ObservableList<vin.Class.ColumnTableDichiarazioneInvii> lista_table
            = FXCollections.observableArrayList();

    
    /**
     * Backing list of table_giacenze. Each successful refreshListGiacenze replaces its content
     * with exactly one row.
     */
    private ObservableList<vin.Class.ColumnTableDichiarazioneGiacenze> lista_giacenze
            = FXCollections.observableArrayList();
    
    @FXML
    private TableView<vin.Class.ColumnTableDichiarazioneGiacenze> table_giacenze;

    /**
     * The twelve quantity columns below are bound in initialize by property name to
     * ColumnTableDichiarazioneGiacenze, so each name must match a property of that class.
     */
    @FXML
    private TableColumn<ColumnTableDichiarazioneGiacenze, String> column_tavolarosso;

    @FXML
    private TableColumn<ColumnTableDichiarazioneGiacenze, String> column_tavolabianco;

    @FXML
    private TableColumn<ColumnTableDichiarazioneGiacenze, String> column_varietalerosso;

    @FXML
    private TableColumn<ColumnTableDichiarazioneGiacenze, String> column_varietalebianco;

    @FXML
    private TableColumn<ColumnTableDichiarazioneGiacenze, String> column_igprosso;

    @FXML
    private TableColumn<ColumnTableDichiarazioneGiacenze, String> column_igpbianco;

    @FXML
    private TableColumn<ColumnTableDichiarazioneGiacenze, String> column_doprosso;

    @FXML
    private TableColumn<ColumnTableDichiarazioneGiacenze, String> column_dopbianco;

    @FXML
    private TableColumn<ColumnTableDichiarazioneGiacenze, String> column_mostoconc;

    @FXML
    private TableColumn<ColumnTableDichiarazioneGiacenze, String> column_mostoconcrett;

    @FXML
    private TableColumn<ColumnTableDichiarazioneGiacenze, String> column_altrimostirosso;

    @FXML
    private TableColumn<ColumnTableDichiarazioneGiacenze, String> column_altrimostibianco;

    
    
    /**
     * Fetches the PDF of the selected submission, writes it to a temp folder under the working
     * directory and opens it with the desktop's default application. When no row is selected,
     * nothing happens.
     */
    @FXML
        //Download PDF
    void btnDownloadPDF(ActionEvent event) {
        ColumnTableDichiarazioneInvii col
                = table.getSelectionModel().getSelectedItem();

        if (col != null) {
            // A fresh dialog replaces wd for this run. The end callback and getFilePDF both reach
            // it through the field, so it must stay in place until the callback clears it.
            wd = new WorkIndicatorDialog<>(table.getScene().getWindow(),
                    "Caricamento in corso...");
            // Runs when the task ends. A non-empty labelWord, set by the task body or by
            // getFilePDF, is shown as an error alert; otherwise the file at pathToSave is opened.
            wd.addTaskEndNotification((result) -> {
                System.out.println(result);
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", wd.labelWord);
                } else {

                    boolean salvato = true;
                    // Where the desktop API is not supported, the open step is skipped and the
                    // success toast still shows.
                    if (Desktop.isDesktopSupported()) {
                        try {
                            // If the task found no PDF, pathToSave is still empty, so the open
                            // call fails on a file that does not exist and the catch shows that
                            // error instead of the toast.
                            File myFile = new File(pathToSave);
                            Desktop.getDesktop().open(myFile);
                        } catch (IOException | IllegalArgumentException ex) {
                            salvato = false;
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    if (salvato) {
                        FXMLDocumentController.toast.startToast("File salvato su Temp", "SUCCESSO", "SUCCESSO");
                    }
                }
                // Cleared only at the end, because the lines above still read wd.labelWord.
                wd = null;
            });

            wd.exec("123", inputParam -> {
                try {

                    // Reset first so that a run yielding no data never opens the path left by an
                    // earlier download.
                    pathToSave = "";
                    String numric = col.getColumn_numricevutaaccettazione();
                    String numid = col.getColumn_identificativo();
                    // Joins the acceptance receipt number and the transmission identifier: receipt
                    // 45 and identifier T9 give 45_T9.pdf.
                    String nomefile = numric + "_" + numid + ".pdf";

                    byte[] pdf = getFilePDF(col.getColumn_id());
                    if (pdf != null && pdf.length > 0) {
                        // The pdf column holds Base64 text; its UTF-8 bytes are decoded here into
                        // the binary PDF content.
                        byte[] valueDecoded = Base64.decodeBase64(pdf);

                        // The separator follows the host OS. A working directory C:\app gives
                        // C:\app\temp\45_T9.pdf on Windows, and /app gives /app/temp/45_T9.pdf
                        // elsewhere.
                        boolean isWindows = SystemUtils.IS_OS_WINDOWS;
                        String br = "";
                        if (isWindows) {
                            br = "\\";
                        } else {
                            br = "/";
                        }
                        String workingDir = System.getProperty("user.dir");
                        pathToSave = workingDir + br + "temp" + br + nomefile;
                        // FileOutputStream does not create missing folders, so temp must already
                        // exist under the working directory. Otherwise the resulting
                        // FileNotFoundException falls into the catch and becomes labelWord.
                        OutputStream out = new FileOutputStream(pathToSave);
                        out.write(valueDecoded);
                        out.close();
                    }
                } catch (JSONException | IOException ex) {
                    Wbs.log.error("Class:DichiarazioniGiacenze - " + FXMLDocumentController.GLOBAL_UTENTE + " - contabilizza()" + ex.getMessage());
                    wd.labelWord = ex.toString();
                }
                // The returned value is only printed by the end callback.
                return 1;
            });

        }
    }

    /**
     * Loads the pdf column for one submission id and returns it as UTF-8 bytes, or null when no
     * row or no readable value comes back. On a server error it writes the reply into
     * wd.labelWord, so it may only be called while wd holds the current dialog.
     */
    private byte[] getFilePDF(int id) throws JSONException {
        byte[] ret = null;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        lastID.add(false);
        // The id is an int, so the query carries a plain number, e.g. SELECT pdf FROM gen_t_invii
        // WHERE id=7.
        String str = "" + "SELECT pdf FROM gen_t_invii WHERE id=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        // The four lists are parallel: index 0 of each describes this single select statement, so
        // they must always grow together.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The server signals failure by putting #ERR: in its reply, not by throwing.
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // If several rows come back, the last row's value is kept.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);

                try {

                    // A missing pdf key makes get throw. The exception is printed and ret keeps
                    // its previous value.
                    ret = rec.get("pdf").toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } else {
            wd.labelWord = data_select;
        }

        return ret;
    }
    
    
    /**
     * Runs the same query as getFilePDF but returns the pdf column as text. It yields an empty
     * string when nothing is read and has the same wd.labelWord side effect on error.
     */
    private String getFilePDFd(int id) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        lastID.add(false);
        String str = "" + "SELECT pdf FROM gen_t_invii WHERE id=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);

                try {

                    ret = rec.get("pdf").toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } else {
            wd.labelWord = data_select;
        }

        return ret;
    }

    /**
     * Asks for TEST or REALE in an overlay dialog on stack, then reloads the stock row for the
     * year in dtp_anno. Its body behaves the same as btnRefreshGiacenze.
     */
    @FXML
    void btnRefreshGiacenzePiemonte(ActionEvent event) {  
        
        
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        
        dialogLayout.setHeading(new Text("TEST - REALE"));
        
        // Each dialog stores a new combo in the shared field. The OK handler reads edit when it is
        // clicked, so it sees this combo.
        edit = new ComboBox();
        // The trailing space makes this label five characters long, so substring(0, 5) works for
        // both items: "TEST " trims to TEST and REALE stays REALE.
        edit.getItems().add("TEST ");
        edit.getItems().add("REALE");
        edit.setCursor(Cursor.HAND);

        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);

        dialogLayout.setBody(lolo2);
        // The dialog is laid over the injected StackPane stack.
        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {   
                try{
                // With no item chosen, getSelectedItem returns null and this line throws. The
                // catch below shows the exception as a toast and the dialog stays open.
                tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();

                wd = new WorkIndicatorDialog<>(table.getScene().getWindow(),
                        "Caricamento in corso...");
                // Only an #ERR: reply that refreshListGiacenze stores reaches labelWord. Its JSON
                // and parse exceptions are logged inside the task instead, and then this callback
                // shows the success toast.
                wd.addTaskEndNotification((result) -> {
                    System.out.println(result);
                    if (!wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    } else {
                        FXMLDocumentController.toast.startToast("Operazione completata con successo",
                                "SUCCESSO", "SUCCESSO");

                    }
                    wd = null;
                });
                wd.exec("123", inputParam -> {
                String data_select = "";
                // The year is read from the field when the task body runs, not when OK is clicked.
                // Empty text keeps the current year from LocalDate.now().
                String dt = dtp_anno.getText();
            int anno =0;
            int year = LocalDate.now().getYear();  
            if(!dt.equals("")){ year = Integer.parseInt(dt);}
			anno = year;
                 
                  try {                      
                        refreshListGiacenze(anno,tipoInvio);
                    } catch (JSONException ex1) {
                        Logger.getLogger(DichiarazioniGiacenze.class.getName()).log(Level.SEVERE, null, ex1);
                    } catch (ParseException ex1) {
                        Logger.getLogger(DichiarazioniGiacenze.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                 return 1;
                });
                
                // The choice dialog closes once the task has been handed to exec. From then on,
                // outcomes are reported by the end callback.
                dialog.close();
                
                
                }catch(Exception ex){
                    FXMLDocumentController.toast.startToast(ex.toString(), "ERRORE", "ERRORE");                
                }                
            }
        });
        
        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Cancel only closes the dialog and leaves tipoInvio and wd unchanged.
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
        dialog.setDialogContainer(stack);
        dialog.show();
        
        
        
        
        
    }

    /**
     * Same flow as btnRefreshGiacenzePiemonte: choose TEST or REALE, then fetch the stock row for
     * the chosen year.
     */
    @FXML
    void btnRefreshGiacenze(ActionEvent event) {
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        
        dialogLayout.setHeading(new Text("TEST - REALE"));
        
        edit = new ComboBox();
        edit.getItems().add("TEST ");
        edit.getItems().add("REALE");
        edit.setCursor(Cursor.HAND);

        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);

        dialogLayout.setBody(lolo2);
        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {   
                try{
                // Throws when nothing is selected; the outer catch turns the exception into an
                // error toast.
                tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();

                wd = new WorkIndicatorDialog<>(table.getScene().getWindow(),
                        "Caricamento in corso...");
                // The success or error message depends only on labelWord, which
                // refreshListGiacenze sets on an #ERR: reply.
                wd.addTaskEndNotification((result) -> {
                    System.out.println(result);
                    if (!wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    } else {
                        FXMLDocumentController.toast.startToast("Operazione completata con successo",
                                "SUCCESSO", "SUCCESSO");

                    }
                    wd = null;
                });
                wd.exec("123", inputParam -> {
                String data_select = "";
            // An empty field means the current year; any other text must parse as an int.
            String dt = dtp_anno.getText();
            int anno =0;
            int year = LocalDate.now().getYear();  
            if(!dt.equals("")){ year = Integer.parseInt(dt);}
			anno = year;
                 
                  try {                      
                        refreshListGiacenze(anno,tipoInvio);
                    } catch (JSONException ex1) {
                        Logger.getLogger(DichiarazioniGiacenze.class.getName()).log(Level.SEVERE, null, ex1);
                    } catch (ParseException ex1) {
                        Logger.getLogger(DichiarazioniGiacenze.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                 return 1;
                });
                
                // Closed right after the task has been handed to exec.
                dialog.close();
                
                
                }catch(Exception ex){
                    FXMLDocumentController.toast.startToast(ex.toString(), "ERRORE", "ERRORE");                
                }                
            }
        });
        
        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Cancel closes the dialog without starting any request.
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
        dialog.setDialogContainer(stack);
        dialog.show();
    }

    /**
     * Shared by every action. Each action stores its own dialog here and its end callback resets
     * the field to null; task bodies and the fetch helpers write labelWord through it.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Written by the download task and read by its end callback, which opens this path.
     */
    String pathToSave = "";
    /**
     * Rebuilt by each dialog-building handler; OK handlers read whatever combo it holds when they
     * are clicked.
     */
    ComboBox<String> edit;

    /**
     * Reloads the submission history for the current company, sub-company and ICQRF values,
     * limited to the three declaration operation names in the WHERE clause.
     */
    private void refreshList() throws JSONException, ParseException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        lastID.add(false);
        // The aliases give the row reader the keys stato and data. The pdf column is also selected
        // but is not read here.
        String str = "" + "SELECT id,codice_errore,tipo AS stato,messaggio_errore,id_trasmissione,datainvio AS data,"
                + "numero_ricevutaacc,pdf FROM gen_t_invii WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND "
                + "sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND "
                + "(operazione='DichiarazioneGiacenzaCAA' OR operazione='RilasciaDichiarazioneGiacenzaCAA' OR operazione='DichiarazioneGiacenzaAziende') ";
        strSQL.add(str);

        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // Cleared only after a successful reply, so the table keeps its old rows when the
            // server returns #ERR:.
            lista_table.clear();
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);

                // A JSON null prints as the text null, which replace turns into an empty string.
                // Any null inside a longer value is removed too.
                String currentDate = rec.get("data").toString().replace("null", "");
                String id = rec.get("id").toString().replace("null", "");
                String codice = rec.get("codice_errore").toString().replace("null", "");
                String messaggio = rec.get("messaggio_errore").toString().replace("null", "");
                String stato = rec.get("stato").toString().replace("null", "");
                String numricevutaaccettazione = rec.get("numero_ricevutaacc").toString().replace("null", "");
                String identificativo = rec.get("id_trasmissione").toString().replace("null", "");

                // The id must parse as an int, so a row whose id is null or empty throws
                // NumberFormatException. The selection flag starts as false, and the argument
                // order follows the row constructor.
                lista_table.add(new ColumnTableDichiarazioneInvii(Integer.parseInt(id), Boolean.FALSE, codice, messaggio, currentDate, stato, identificativo, numricevutaaccettazione));

            }
        } else {
            // Errors here open an alert directly instead of going through wd.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }
    
    
    /**
     * Fetches stock quantities for one year with a named server command and replaces the table
     * content with a single row. The value REALE sends the plain command; any other tipo, TEST in
     * practice, prefixes the command with TEST.
     */
    private void refreshListGiacenze(int anno,String tipo) throws JSONException, ParseException {

       
        String data_select = "";
         if(tipo.equals("REALE")){
             // Arguments follow the command name, each after #@. For company A, sub-company 1,
             // code X and year Y it sends GiacDichiarazioniSiRPV#@A#@1#@X#@Y.
             data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, 
                FXMLDocumentController.GLOBAL_PORT, "GiacDichiarazioniSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + 
                FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + anno);
         }else{
             data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "TEST"+"GiacDichiarazioniSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + 
                FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + anno);
         }
        
        
        
        
        if (!data_select.contains("#ERR:")) {

            
            lista_giacenze.clear();
             
            // The reply is one JSON object, not an array. Every key read below must be present, or
            // get throws JSONException after the list was already cleared, leaving it empty.
            JSONObject rec = new JSONObject(data_select);
                
                String vinotavolarosso =rec.get("vinotavolarosso").toString().replace("null", "");
                String vinotavolabianco =rec.get("vinotavolabianco").toString().replace("null", "");
                String vinotavolatotale = rec.get("vinotavolatotale").toString().replace("null", "");
                String vinovarietalerosso =rec.get("vinovarietalerosso").toString().replace("null", "");
                String vinovarietaletotale = rec.get("vinovarietaletotale").toString().replace("null", "");
                String vinovarietalebianco = rec.get("vinovarietalebianco").toString().replace("null", "");
                String vinoigprosso =rec.get("vinoigprosso").toString().replace("null", "");
                String vinoigpbianco = rec.get("vinoigpbianco").toString().replace("null", "");
                String vinoigptotale = rec.get("vinoigptotale").toString().replace("null", "");
                String vinodoprosso = rec.get("vinodoprosso").toString().replace("null", "");
                String vinodopbianco =rec.get("vinodopbianco").toString().replace("null", "");
                String vinodoptotale =rec.get("vinodoptotale").toString().replace("null", "");
                String altrimostirosso =rec.get("altrimostirosso").toString().replace("null", "");
                String altrimostibianco = rec.get("altrimostibianco").toString().replace("null", "");
                String altrimostitotale = rec.get("altrimostitotale").toString().replace("null", "");
                String mostoconrettotale =rec.get("mostoconrettotale").toString().replace("null", "");
                String mostoconctotale = rec.get("mostoconctotale").toString().replace("null", "");
       
                // The row takes the red and white values plus the two concentrated-must totals, in
                // the order its constructor expects.
                lista_giacenze.add(new ColumnTableDichiarazioneGiacenze(vinotavolarosso,vinotavolabianco,vinovarietalerosso,vinovarietalebianco
                ,vinodoprosso,vinodopbianco,vinoigprosso,vinoigpbianco,altrimostirosso,
                altrimostibianco,mostoconctotale,mostoconrettotale));
       

        } else {
            // Requires wd to hold the running dialog; its end callback shows this text as an error
            // toast.
            wd.labelWord = data_select;
        }

    }
    
    
    /**
     * Set from the combo by each OK handler and read by the task body it starts.
     */
    String tipoInvio = "";
    String tipooperazione = "";
    /**
     * Container over which every JFXDialog of this screen is laid.
     */
    @FXML
    StackPane stack;

    /**
     * Creates and sends a new stock declaration after two confirmations: first the typed word
     * PROCEDI, then the TEST or REALE choice.
     */
    @FXML
    void btnNuovaDichiarazione(ActionEvent event) throws JSONException, FileNotFoundException, IOException {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Creare una nuova Dichiarazione di Giacenza Preventiva? \n Una volta effettuato l'invio non sarà più possibile cancellarla. ");
        dialogim.setContentText("Password (PROCEDI):");

        // Traditional way to get the response value.
        Optional<String> resultim = dialogim.showAndWait();
        int counter = 0;
        // Only the exact word PROCEDI, ignoring surrounding spaces, goes on. Cancel or any other
        // text ends the method with nothing sent.
        if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            
            dialogLayout.setHeading(new Text("TEST - REALE Creare una nuova Dichiarazione di Giacenza Preventiva ?"));
            
            edit = new ComboBox();
            edit.getItems().add("TEST ");
            edit.getItems().add("REALE");
            edit.setCursor(Cursor.HAND);

            HBox lolo2 = new HBox();
            lolo2.getChildren().add(edit);
            lolo2.setSpacing(5);
            lolo2.setAlignment(Pos.CENTER);

            dialogLayout.setBody(lolo2);
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

            JFXButton btn = new JFXButton("OK");
            btn.setCursor(Cursor.HAND);
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {       
                 try {
                // With nothing selected this throws, and here the catch only logs the exception,
                // so the user gets no message and the dialog stays open.
                tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();

                wd = new WorkIndicatorDialog<>(table.getScene().getWindow(),
                        "Caricamento in corso...");
                // After the send, whether it succeeded or failed, the callback reloads the history
                // so that a new submission row appears.
                wd.addTaskEndNotification((result) -> {
                    System.out.println(result);
                    if (!wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    } else {
                        FXMLDocumentController.toast.startToast("Operazione completata con successo",
                                "SUCCESSO", "SUCCESSO");

                    }
                    wd = null;
                    try {
                        refreshList();
                    } catch (JSONException ex1) {
                        Logger.getLogger(DichiarazioniGiacenze.class.getName()).log(Level.SEVERE, null, ex1);
                    } catch (ParseException ex1) {
                        Logger.getLogger(DichiarazioniGiacenze.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                });
                wd.exec("123", inputParam -> {
                String data_select = "";
                 try {
                    // The send itself is done by the shared utility. Any exception it throws
                    // becomes labelWord and so ends in an error toast.
                    FXMLDocumentController.util.sendDichiarazioneGiacenzeAziende(tipoInvio,tipooperazione, "DichiarazioneGiacenzaAziende", "1"); 
                } catch (Exception ex1) {
                    Logger.getLogger(ChiusuraGiacenzaController.class.getName()).log(Level.SEVERE, null, ex1);
                    wd.labelWord = ex1.toString();
                }
                    
                 return 1;
                });
                
                // Closed once the send task has been handed to exec.
                dialog.close();

            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
                }
            });

            JFXButton btn2 = new JFXButton("ANNULLA");
    btn2.setCursor(Cursor.HAND);
    // Cancel closes the dialog without sending anything.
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
    // Sets the same container that was passed to the constructor, then shows the dialog.
    dialog.setDialogContainer(stack);
    dialog.show();

        }

        
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        try {
            
            column_invio.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_identificativo.setCellValueFactory(new PropertyValueFactory<>("column_identificativo"));
            column_messaggio.setCellValueFactory(new PropertyValueFactory<>("column_messaggio"));
            column_stato.setCellValueFactory(new PropertyValueFactory<>("column_stato"));

            column_altrimostibianco.setCellValueFactory(new PropertyValueFactory<>("column_altrimostibianco"));
            column_altrimostirosso.setCellValueFactory(new PropertyValueFactory<>("column_altrimostirosso"));
            column_dopbianco.setCellValueFactory(new PropertyValueFactory<>("column_dopbianco"));
            column_doprosso.setCellValueFactory(new PropertyValueFactory<>("column_doprosso"));
            column_igpbianco.setCellValueFactory(new PropertyValueFactory<>("column_igpbianco"));
            column_igprosso.setCellValueFactory(new PropertyValueFactory<>("column_igprosso"));
            column_mostoconc.setCellValueFactory(new PropertyValueFactory<>("column_mostoconc"));
            column_mostoconcrett.setCellValueFactory(new PropertyValueFactory<>("column_mostoconcrett"));
            column_tavolarosso.setCellValueFactory(new PropertyValueFactory<>("column_tavolarosso"));
            column_tavolabianco.setCellValueFactory(new PropertyValueFactory<>("column_tavolabianco"));
            column_varietalebianco.setCellValueFactory(new PropertyValueFactory<>("column_varietalebianco"));
            column_varietalerosso.setCellValueFactory(new PropertyValueFactory<>("column_varietalerosso"));
            // The lists are attached once, so later clear and add calls on them update the tables
            // without another setItems.
            table.setItems(lista_table);
            table_giacenze.setItems(lista_giacenze);

            refreshList();
        } catch (JSONException | ParseException ex) {
            Logger.getLogger(DichiarazioniGiacenze.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
