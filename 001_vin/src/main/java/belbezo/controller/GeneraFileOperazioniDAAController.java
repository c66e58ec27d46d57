/*
 * Shows the excise documents that are waiting to be sent, lets the user tick some of them, and
 * then either submits them or writes them out as local files. The search fields build an OR filter
 * in refresh, and refreshList uses it in a UNION query over the IE815, IE813, IE810, IE818 and
 * IE819 header tables. The rows are loaded into lista, which backs the table. btnInvia asks for
 * TEST or REALE and calls inviaOperazioni; btnGeneraFile asks for a typed confirmation and calls
 * generaFileOperazioni. Both walk lista in a WorkIndicatorDialog task, send each ticked row by its
 * message code, and re-run the search when the task ends. The wd field holds whichever dialog task
 * is current.
 */
package belbezo.controller;

import belbezo.classi.ClassInvio_IE815;
import belbezo.classi.ColumnTableInvioOperazioni;
import belbezo.classi.RicercaClassiOperazioni;
import belbezo.classi.invio.BodyMessage_A;
import belbezo.classi.invio.BodyMessage_A_body;
import belbezo.classi.invio.BodyMessage_A_body_aziendaTrasporto;
import belbezo.classi.invio.BodyMessage_A_body_certificati;
import belbezo.classi.invio.BodyMessage_A_body_codiceUfficioconsegna;
import belbezo.classi.invio.BodyMessage_A_body_codiceUfficioesp;
import belbezo.classi.invio.BodyMessage_A_body_competentAuthorityoffice;
import belbezo.classi.invio.BodyMessage_A_body_dau;
import belbezo.classi.invio.BodyMessage_A_body_destinatario;
import belbezo.classi.invio.BodyMessage_A_body_dettaglioTrasporto;
import belbezo.classi.invio.BodyMessage_A_body_eaad_elettronico;
import belbezo.classi.invio.BodyMessage_A_body_eaadtype;
import belbezo.classi.invio.BodyMessage_A_body_garanti;
import belbezo.classi.invio.BodyMessage_A_body_infaggDestinatario;
import belbezo.classi.invio.BodyMessage_A_body_luogoConsegna;
import belbezo.classi.invio.BodyMessage_A_body_luogoSpedizione;
import belbezo.classi.invio.BodyMessage_A_body_movimentoGaranzia;
import belbezo.classi.invio.BodyMessage_A_body_primoTrasportatore;
import belbezo.classi.invio.BodyMessage_A_body_speditore;
import belbezo.classi.invio.BodyMessage_A_body_trasporto;
import belbezo.classi.invio.BodyMessage_A_head;
import belbezo.classi.invio.BodyMessage_C;
import belbezo.classi.invio.BodyMessage_general_body_record;

import com.google.gson.Gson;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.io.IOException;
import java.net.URL;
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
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
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.AnagGeneraSoggettiT;
import vin.controller.FXMLDocumentController;

public class GeneraFileOperazioniDAAController implements Initializable {

    /**
     * Its items are set to lista in initialize, so adding or clearing rows in lista changes what
     * the table shows.
     */
    @FXML
    private TableView<ColumnTableInvioOperazioni> table;
    @FXML
    private DatePicker dtp_dataoper;
    @FXML
    private DatePicker dtp_datasped;
    /**
     * Free-text filter on the local draft number; refresh trims and escapes it before it goes into
     * the filter clause.
     */
    @FXML
    private TextField editText_numerodaa;
    /**
     * Free-text filter on the ARC; refresh handles it the same way as the draft number.
     */
    @FXML
    private TextField editText_arc;    
    @FXML
    private TableColumn<ColumnTableInvioOperazioni, String> column_id;
    /**
     * The send flag of each row; it can be changed through EditingCellBoolean cells, by
     * double-clicking the row, or by btnCheck and btnUncheck.
     */
    @FXML
    private TableColumn<ColumnTableInvioOperazioni, Boolean> column_invio;
    @FXML
    private TableColumn<ColumnTableInvioOperazioni, String> column_dataoper;    
    @FXML
    private TableColumn<ColumnTableInvioOperazioni, String> column_datasped;
    @FXML
    private TableColumn<ColumnTableInvioOperazioni, String> column_numerodaa;
    @FXML
    private TableColumn<ColumnTableInvioOperazioni, String> column_arc;

    /**
     * Rows shown in the table; refreshList clears and refills it, and the send and file tasks read
     * the ticked flag of every entry.
     */
    ObservableList<ColumnTableInvioOperazioni> lista = FXCollections.observableArrayList();
    /**
     * Dialog of the background task that is running now; refreshList, inviaOperazioni and
     * generaFileOperazioni each assign a new one, and each task's end handler sets it back to
     * null.
     */
    WorkIndicatorDialog wd = null;
    RicercaClassiOperazioni ricerca_classi = new RicercaClassiOperazioni();
    
    @FXML
    private StackPane stack;
    @FXML
    private TableColumn<ColumnTableInvioOperazioni, String> column_codicemessaggio;
    @FXML
    private TableColumn<ColumnTableInvioOperazioni, String> column_numerodoc;
    @FXML
    private TableColumn<ColumnTableInvioOperazioni, String> column_datadoc;
    @FXML
    private TableColumn<ColumnTableInvioOperazioni, String> column_descrizione;

    /**
     * Combo box for the TEST/REALE choice; btnInvia creates a new one each time, and the OK
     * handler reads its selection.
     */
    ComboBox<String> edit;
    ComboBox<String> edit2;
    
    /**
     * Send mode the user last confirmed, stored trimmed; inviaOperazioni receives it in upper
     * case.
     */
    String tipoInvio="";
    /**
     * Passed to printPDFEAD for each IE815 id that was sent without error.
     */
    JasperReport jasperReport = new JasperReport();
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
                
        // PropertyValueFactory finds the value through the row class's getter for the given
        // property name, so these strings must match the getters of ColumnTableInvioOperazioni.
        column_arc.setCellValueFactory(new PropertyValueFactory("column_arc"));
        column_dataoper.setCellValueFactory(new PropertyValueFactory("column_dataoper"));        
        column_datasped.setCellValueFactory(new PropertyValueFactory("column_datasped"));
        column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
        column_invio.setCellValueFactory(new PropertyValueFactory("column_invio"));
        column_numerodaa.setCellValueFactory(new PropertyValueFactory("column_numerodaa"));        
        // The column is named codicemessaggio but reads the column_codiceoper property, the same
        // value the send loops get through getColumn_codiceoper.
        column_codicemessaggio.setCellValueFactory(new PropertyValueFactory("column_codiceoper"));        
        column_descrizione.setCellValueFactory(new PropertyValueFactory("column_descrizione"));
        column_numerodoc.setCellValueFactory(new PropertyValueFactory("column_numerodoc"));        
        column_datadoc.setCellValueFactory(new PropertyValueFactory("column_datadoc"));
        
        // The list is bound once here; later clear and add calls on lista are enough to update the
        // rows without binding again.
        table.setItems(lista);        

        // Every cell in the send column is an EditingCellBoolean, so the Boolean flag is shown and
        // edited by that class instead of as plain text.
        Callback<TableColumn<ColumnTableInvioOperazioni, Boolean>, TableCell<ColumnTableInvioOperazioni, Boolean>> invioflag
                = new Callback<TableColumn<ColumnTableInvioOperazioni, Boolean>, TableCell<ColumnTableInvioOperazioni, Boolean>>() {
                    @Override
                    public TableCell call(TableColumn p) {
                        return new EditingCellBoolean();
                    }
                };
        column_invio.setCellFactory(invioflag);
        // A committed edit is written back into the item at the edited row index; without this,
        // the value typed into the cell would never reach the flag that the send loops read.
        column_invio.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableInvioOperazioni, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableInvioOperazioni, Boolean> t) {
                t.getTableView().getItems().get(
                        t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
            }
        });
        
        // Each row gets a click handler that flips its send flag on a double-click.
        table.setRowFactory(tv -> {
            TableRow<ColumnTableInvioOperazioni> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Empty filler rows have no item, so the isEmpty check stops the handler from
                // reading a flag on a null row.
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    ColumnTableInvioOperazioni rowData = row.getItem();
                    if (rowData.getColumn_invio() == false) {
                        rowData.setColumn_invio(true);
                    } else {
                        rowData.setColumn_invio(false);
                    }
                    // The flag is changed on the item itself, so refresh forces the cells to draw
                    // it again.
                    table.refresh();
                }
            });
            return row;
        });
        
    }

    @FXML
    private void btnRicerca(ActionEvent event) {
        refresh();
    }

    /**
     * Turns the two date pickers and two text fields into one SQL condition and loads the list
     * with it. Only the filters that are filled in take part, and they are joined with OR. For
     * example, arc "A1" with draft number "7" gives "  arc='A1'  OR numero_localedraftdaa='7' ".
     */
    private void refresh() {
        
        String datasped="";
        String dataoper="";
        // quotes and backslashes are escaped because the values end up inside SQL literals
        String numerodaa = editText_numerodaa.getText().trim().replace("\\", "\\\\").replace("'", "''");
        // Same escaping as the draft number: an input of a'b becomes a''b inside the literal.
        String arc = editText_arc.getText().trim().replace("\\", "\\\\").replace("'", "''");
        // This local shares its name with the date-picker field, which is why the field is reached
        // through this.
        LocalDate dtp_datasped = this.dtp_datasped.getValue();
        LocalDate dtpdataoper = dtp_dataoper.getValue();
        
        // LocalDate.toString gives yyyy-MM-dd, and that text is compared with >= against the date
        // columns.
        if (dtp_datasped != null) {
          datasped = dtp_datasped.toString();
        }
        if (dtpdataoper != null) {
          dataoper = dtpdataoper.toString();
        }
        // When all four filters are empty, nothing is queried and the table keeps the rows it
        // already had.
        if (!dataoper.equals("") || !datasped.equals("") || !arc.equals("") || !numerodaa.equals("")) {
          // Empty until the first condition is added; each block checks it to decide whether its
          // condition needs a leading OR.
          String ander = "";
          if (ander.equals("")) {
            if (!dataoper.equals("")) {
              ander = ander + "  data_operazione>='" + dataoper + "' ";
            }
          }
          else if (!dataoper.equals("")) {
            ander = ander + " OR data_operazione>='" + dataoper + "' ";
          }

          if (ander.equals("")) {
            if (!datasped.equals("")) {
              ander = ander + "  data_sped>='" + datasped + "' ";
            }
          }
          else if (!datasped.equals("")) {
            ander = ander + " OR data_sped>='" + datasped + "' ";
          }
          
          if (ander.equals("")) {
            if (!arc.equals("")) {
              ander = ander + "  arc='" + arc + "' ";
            }
          }
          else if (!arc.equals("")) {
            ander = ander + " OR arc='" + arc + "' ";
          }
                    
          if (ander.equals("")) {
            if (!numerodaa.equals("")) {
              ander = ander + "  numero_localedraftdaa='" + numerodaa + "' ";
            }
          }
          else if (!numerodaa.equals("")) {
            ander = ander + " OR numero_localedraftdaa='" + numerodaa + "' ";
          }
          
          // The finished clause is handed to refreshList, which places it inside parentheses in
          // every part of the UNION.
          refreshList(ander);

        }
    }
       
    @FXML
    private void btnInvia(ActionEvent event) {        
        
        if (lista.size() > 0) {
            int selezionati = 0;
            for (int i = 0; i < lista.size(); i++) {
                if (lista.get(i).getColumn_invio()) {
                    selezionati++;
                }
            }
            // With no rows, or no ticked rows, the button does nothing and no dialog appears.
            if (selezionati > 0) {
                JFXDialogLayout dialogLayout = new JFXDialogLayout();
                dialogLayout.setHeading(new Text("TEST - REALE"));
                edit = new ComboBox<String>();
                edit.getItems().add("TEST");
                edit.getItems().add("REALE");
                edit.setCursor(Cursor.HAND);
                HBox lolo2 = new HBox();
                lolo2.getChildren().add(edit);
                lolo2.setSpacing(5);
                lolo2.setAlignment(Pos.CENTER);
                dialogLayout.setBody(lolo2);
                // The dialog is placed over the stack pane, so it covers this screen and not a
                // separate window.
                JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
                dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
                JFXButton btn = new JFXButton("OK");
                btn.setCursor(Cursor.HAND);
                // OK takes the chosen mode and starts the send. If no item is chosen,
                // getSelectedItem returns null, so trim throws; the catch logs it, and the dialog
                // stays open because close is never reached.
                btn.setOnAction((ActionEvent event2) -> {
                    try {                        
                        tipoInvio = edit.getSelectionModel().getSelectedItem().trim();
                        // The combo only offers TEST and REALE, so after upper-casing the value is
                        // still one of those two strings.
                        inviaOperazioni(tipoInvio.toUpperCase());
                        dialog.close();
                    } catch (Exception ex) {
                        Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });
                JFXButton btn2 = new JFXButton("ANNULLA");
                btn2.setCursor(Cursor.HAND);
                // ANNULLA closes the dialog without sending anything.
                btn2.setOnAction((ActionEvent event2) -> {
                    dialog.close();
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
                // The dialog is attached to the same stack pane it was built with, just before it
                // is shown.
                dialog.setDialogContainer(stack);
                dialog.show();    
            }
        }        
    }

    /**
     * Sends every ticked row with the util method for its message code, all inside a
     * WorkIndicatorDialog task. Error texts are joined in wd.labelWord. The id of each IE815 that
     * goes through is kept so its PDF can be printed afterwards. The end handler shows either the
     * errors or the printed PDFs with a success toast, and then runs the search again.
     */
    private void inviaOperazioni(String tipo_invio) {
        
        // The worker adds to this list and the end handler reads it, so one list carries the
        // successful IE815 ids from one to the other.
        List<String> id_pdf = new ArrayList<>();
        
        // The dialog is owned by the window that contains the table.
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        // The end handler is registered before exec, so it is already in place when the task
        // finishes.
        wd.addTaskEndNotification((result) -> {
            
            // A non-empty labelWord means at least one row failed or the loop threw; in that case
            // no PDF is printed, not even for the rows that did succeed.
            if (wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    // Any error text containing "Unauthorized" is replaced by a single message
                    // asking the user to check the online password.
                    if (wd.labelWord.contains("Unauthorized")){
                        wd.labelWord = "Utente non abilitato, controllare la password per l'accesso online e riprovare";
                    }
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE"); 
                }else{
                    try {                        
                        // One PDF is printed for each IE815 id, in the order the rows appeared in
                        // lista.
                        for (int i = 0; i < id_pdf.size(); i++) {
                            FXMLDocumentController.util.printPDFEAD(jasperReport, id_pdf.get(i));
                        }                        
                        // On this path labelWord is empty, so the toast shows only its title and
                        // kind.
                        FXMLDocumentController.toast.startToast(wd.labelWord, "SUCCESSO", "SUCCESSO");
                    } catch (JSONException | IOException ex) {
                        Logger.getLogger(GeneraFileOperazioniDAAController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }                
            } else {
                FXMLDocumentController.toast.startToast(wd.labelWord, "SUCCESSO", "SUCCESSO");
            }            
            // wd is cleared before refresh, because refresh may call refreshList, which puts a new
            // dialog in wd.
            wd = null;
            // Re-runs the search with the current filter fields, so the table is read from the
            // database again after sending; if every filter is empty, refresh does nothing and
            // lista keeps the old rows.
            refresh();
            
        });
        wd.exec("123", inputParam -> {
            
            try {
                
                // Starts empty; if it is still empty after the loop, every ticked row was sent
                // without an error.
                wd.labelWord = "";
                for (int i = 0; i < lista.size(); i++) {
                    
                    String id = lista.get(i).getColumn_id();
                    boolean invio = lista.get(i).getColumn_invio();
                    String codice_messaggio = lista.get(i).getColumn_codiceoper();
                    String datadoc = lista.get(i).getColumn_datadoc();
                    String descrizione = lista.get(i).getColumn_descrizione();
                    String numerodaa = lista.get(i).getColumn_numerodaa(); 
                    String numerodoc = lista.get(i).getColumn_numerodoc();
                    
                    // Rows that are not ticked are passed over; unknown codes reach the default
                    // case and are skipped without any message.
                    if (invio) {
                        // A null message code makes the string switch throw a
                        // NullPointerException; the catch below then stops the loop.
                        switch (codice_messaggio) {
                            case "IE815":
                                // The util method returns an empty string on success and error
                                // text otherwise.
                                String res = FXMLDocumentController.util.sendOperazioniDAA_IE815_file(tipo_invio, String.valueOf(id));
                                if (!res.equals("")) {                                    
                                    // Adds text such as "#ERR Documento <data_doc> n.<numero_doc>
                                    // (daa:<numero_daa>) :" followed by the server's text; the
                                    // messages are joined one after another, with no separator
                                    // between them.
                                    wd.labelWord = wd.labelWord + "#ERR Documento " + datadoc + " n." + numerodoc + " (daa:" + numerodaa + ") :\n" + res;
                                }else{
                                    // Only IE815 rows are recorded for PDF printing.
                                    id_pdf.add(id);
                                }
                                break;

                            case "IE813": 
                                res = FXMLDocumentController.util.sendOperazioniDAA_IE813_file(tipo_invio, String.valueOf(id));
                                if (!res.equals("")) {                                    
                                    // For IE813, IE810, IE818 and IE819 the error text has only
                                    // the draft number, because these rows come from the query
                                    // with an empty document number and date.
                                    wd.labelWord = wd.labelWord + "#ERR Documento " + " (daa:" + numerodaa + ") :\n" + res;
                                }
                                break;

                            case "IE810":
                                res = FXMLDocumentController.util.sendOperazioniDAA_IE810_file(tipo_invio, String.valueOf(id));
                                if (!res.equals("")) {                                    
                                    wd.labelWord = wd.labelWord + "#ERR Documento " + " (daa:" + numerodaa + ") :\n" + res;
                                }
                                break;

                            case "IE818":
                                res = FXMLDocumentController.util.sendOperazioniDAA_IE818_file(tipo_invio, String.valueOf(id));
                                if (!res.equals("")) {                                    
                                    wd.labelWord = wd.labelWord + "#ERR Documento " + " (daa:" + numerodaa + ") :\n" + res;
                                }
                                break;

                            case "IE819":
                                res = FXMLDocumentController.util.sendOperazioniDAA_IE819_file(tipo_invio, String.valueOf(id));
                                if (!res.equals("")) {                                    
                                    wd.labelWord = wd.labelWord + "#ERR Documento " + " (daa:" + numerodaa + ") :\n" + res;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
                
            } catch (Exception ex) {
                // Any exception replaces all the error text gathered so far and ends the loop, so
                // the rows after it are not sent in this run.
                wd.labelWord = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }
            
            return 1;
        });

    }

    /**
     * Has the same task structure as inviaOperazioni, but calls the generaOperazioniDAA file
     * methods, which write files instead of sending them. Only the IE815 and IE818 rows produce
     * anything. On success, an alert shows the folder the files were written to.
     */
    private void generaFileOperazioni(String tipo_invio){
        
        List<String> id_pdf = new ArrayList<>();
        
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            
            if (wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    if (wd.labelWord.contains("Unauthorized")){
                        wd.labelWord = "Utente non abilitato, controllare la password per l'accesso online e riprovare";
                    }
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE"); 
                }else{
                    FXMLDocumentController.util.alertWindow(stack, "File scritto su C:\\wbsclient\\client\\temp\\", "SUCCESSO", "SUCCESSO");
                }                
            } else {
                FXMLDocumentController.toast.startToast(wd.labelWord, "SUCCESSO", "SUCCESSO");
            }            
            wd = null;
            refresh();
        });
        wd.exec("123", inputParam -> {
            
            try {
                
                wd.labelWord = "";
                for (int i = 0; i < lista.size(); i++) {
                    
                    String id = lista.get(i).getColumn_id();
                    boolean invio = lista.get(i).getColumn_invio();
                    String codice_messaggio = lista.get(i).getColumn_codiceoper();
                    String datadoc = lista.get(i).getColumn_datadoc();
                    String descrizione = lista.get(i).getColumn_descrizione();
                    String numerodaa = lista.get(i).getColumn_numerodaa(); 
                    String numerodoc = lista.get(i).getColumn_numerodoc();
                    
                    if (invio) {
                        // Reset for every row so that a code which does nothing cannot bring in
                        // the text from the previous row.
                        String res="";
                        switch (codice_messaggio) {
                            case "IE815":
                                res = FXMLDocumentController.util.generaOperazioniDAA_IE815_file(tipo_invio, String.valueOf(id));
                                if (!res.equals("")) {                            
                                    // Error texts are appended with no document prefix, so they
                                    // are joined exactly as the util methods return them.
                                    wd.labelWord = wd.labelWord + res;
                                }                                
                                break;

                            // A ticked IE813 row produces no file and no error; the IE810 and
                            // IE819 cases below behave the same way.
                            case "IE813": 
                                break;

                            case "IE810":
                                break;

                            case "IE818":
                                res = FXMLDocumentController.util.generaOperazioniDAA_IE818_file(tipo_invio, String.valueOf(id));
                                if (!res.equals("")) {                            
                                    wd.labelWord = wd.labelWord + res;
                                }
                                break;

                            case "IE819":
                                break;

                            default:
                                break;
                        }
                    }
                }
                
            } catch (Exception ex) {
                // As in the send loop, an exception replaces the joined errors and ends processing
                // of the remaining rows.
                wd.labelWord = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }
            
            return 1;
        });

    }
    
    /**
     * Reads the IE815 header with the given id, builds a ClassInvio_IE815 from it and its related
     * records, and returns that object converted to JSON through Gson. It returns null when the
     * server reply contains "#ERR:".
     */
    private JSONObject invioOperazione(String id) throws JSONException {

        JSONObject ret = null;
        String strJson;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        // A single false entry in lastID goes with the single statement in strSQL.
        lastID.add(false);

        // The query returns a constant 1 as numero_file and renames primotrasp_codiceidentificato
        // to the name the read loop below expects.
        String str = "SELECT    1 AS numero_file,   a.azienda, \n"
                + "  a.sotto_az, \n"
                + "  a.cod_accisa, \n"
                + "  a.utente,\n"
                + "  a.tipo_messaggio,\n"
                + "  a.codice_messaggio,\n"
                + "  a.numero_localedraftdaa,\n"
                + "  a.tipo_destinazione,\n"
                + "  a.responsabile_trasp,\n"
                + "  a.unita_trasp,\n"
                + "  a.durata_trasp,\n"
                + "  a.flg_differita,\n"
                + "  a.sped_codice,\n"
                + "  a.sped_denominazione,\n"
                + "  a.sped_codiceidentificativo,\n"
                + "  a.sped_indirizzo,\n"
                + "  a.sped_numerocivico,\n"
                + "  a.sped_cap,\n"
                + "  a.sped_citta,\n"
                + "  a.sped_linguadescr,\n"
                + "  a.lsped_codice,\n"
                + "  a.lsped_denominazione,\n"
                + "  a.lsped_codiceidentificativo,\n"
                + "  a.lsped_indirizzo,\n"
                + "  a.lsped_numerocivico,\n"
                + "  a.lsped_cap,\n"
                + "  a.lsped_citta,\n"
                + "  a.lsped_linguadescr,\n"
                + "  a.sped_codiceufficio,\n"
                + "  a.sped_autoritafisc,\n"
                + "  a.dest_codice,\n"
                + "  a.dest_denominazione,\n"
                + "  a.dest_codiceidentificativo,\n"
                + "  a.dest_eori,\n"
                + "  a.dest_indirizzo,\n"
                + "  a.dest_numerocivico,\n"
                + "  a.dest_cap,\n"
                + "  a.dest_citta,\n"
                + "  a.dest_linguadescr,\n"
                + "  a.codice_statomembro,\n"
                + "  a.numeroserie_esenzione,\n"
                + "  a.ldest_codice,\n"
                + "  a.ldest_denominazione,\n"
                + "  a.ldest_codiceidentificativo,\n"
                + "  a.ldest_indirizzo,\n"
                + "  a.ldest_numerocivico,\n"
                + "  a.ldest_cap,\n"
                + "  a.ldest_citta,\n"
                + "  a.ldest_linguadescr,\n"
                + "  a.ufficio_esportazione,\n"
                + "  a.codice_modalitatrap,\n"
                + "  a.trasp_infagg,\n"
                + "  a.trasp_linguaingagg,\n"
                + "  a.aztrasp_codice,\n"
                + "  a.aztrasp_denominazione,\n"
                + "  a.aztrasp_codiceidentificativo,\n"
                + "  a.aztrasp_indirizzo,\n"
                + "  a.aztrasp_numerocivico,\n"
                + "  a.aztrasp_cap,\n"
                + "  a.aztrasp_citta,\n"
                + "  a.aztrasp_linguadescr,\n"
                + "  a.primotrasp_codice,\n"
                + "  a.primotrasp_denominazione,\n"
                + "   a.primotrasp_codiceidentificato AS primotrasp_codiceidentificativo,\n"
                + "  a.primotrasp_indirizzo,\n"
                + "  a.primotrasp_numerocivico,\n"
                + "  a.primotrasp_cap,\n"
                + "  a.primotrasp_citta,\n"
                + "  a.primotrasp_linguadescr,\n"
                + "  a.numero_doc,\n"
                + "  a.data_doc,\n"
                + "  a.tipo_speditore,\n"
                + "  a.data_sped,\n"
                + "  a.ora_sped,\n"
                + "  a.codice_tipgaranti,\n"
                + "  a.spedgarac_conto,\n"
                + "  a.spedgarac_tipologiagara,\n"
                + "  a.spedgarac_importocau,\n"
                + "  a.destgarac_conto,\n"
                + "  a.destgarac_tipologiagara,\n"
                + "  a.destgarac_importocau,\n"
                + "  a.traspgarac_conto,\n"
                + "  a.traspgarac_tipologiagara,\n"
                + "  a.traspgarac_importocau,\n"
                + "  a.propgarac_conto,\n"
                + "  a.propgarac_tipologiagara,\n"
                + "  a.propgarac_importocau,  a.arc";

        // The id is placed into the WHERE clause as written, so it must be a numeric id.
        str += " FROM a_testata_ie815 AS a WHERE a.id=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        // No bound parameters, which is why null is passed for both parameter arrays below.
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        // The request string is the prefix "dbInteraction#@" followed by the JSON statement
        // description.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            ClassInvio_IE815 ie815 = new ClassInvio_IE815();

            // With no rows, ie815 stays as it was first created and is serialized in that state;
            // with several rows, each one overwrites the header and body, and the last row wins.
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject daa = arrayJson.getJSONObject(i);
                // JSONObject.get throws JSONException for a missing key, and a JSON null becomes
                // the text "null" through toString.
                String numero_file = daa.get("numero_file").toString();
                String codice_messaggio = daa.get("codice_messaggio").toString();
                String tipo_messaggio = daa.get("tipo_messaggio").toString();
                String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
                String tipo_destinazione = daa.get("tipo_destinazione").toString();
                String responsabile_trasp = daa.get("responsabile_trasp").toString();
                String unitam_trasp = daa.get("unita_trasp").toString();
                String durata_trasp = daa.get("durata_trasp").toString();
                String flg_differita = daa.get("flg_differita").toString();
                String sped_codice = daa.get("sped_codice").toString();
                String sped_denominazione = daa.get("sped_denominazione").toString();
                String sped_codiceidentificativo = daa.get("sped_codiceidentificativo").toString();
                String sped_indirizzo = daa.get("sped_indirizzo").toString();
                String sped_numerocivico = daa.get("sped_numerocivico").toString();
                String sped_cap = daa.get("sped_cap").toString();
                String sped_citta = daa.get("sped_citta").toString();
                String sped_linguadescr = daa.get("sped_linguadescr").toString();
                String lsped_codice = daa.get("lsped_codice").toString();
                String lsped_denominazione = daa.get("lsped_denominazione").toString();
                String lsped_codiceidentificativo = daa.get("lsped_codiceidentificativo").toString();
                String lsped_indirizzo = daa.get("lsped_indirizzo").toString();
                String lsped_numerocivico = daa.get("lsped_numerocivico").toString();
                String lsped_cap = daa.get("lsped_cap").toString();
                String lsped_citta = daa.get("lsped_citta").toString();
                String lsped_linguadescr = daa.get("lsped_linguadescr").toString();
                String sped_codiceufficio = daa.get("sped_codiceufficio").toString();
                String sped_autoritafisc = daa.get("sped_autoritafisc").toString();
                String dest_codice = daa.get("dest_codice").toString();
                String dest_denominazione = daa.get("dest_denominazione").toString();
                String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString();
                String dest_eori = daa.get("dest_eori").toString();
                String dest_indirizzo = daa.get("dest_indirizzo").toString();
                String dest_numerocivico = daa.get("dest_numerocivico").toString();
                String dest_cap = daa.get("dest_cap").toString();
                String dest_citta = daa.get("dest_citta").toString();
                String dest_linguadescr = daa.get("dest_linguadescr").toString();
                String codice_statomembro = daa.get("codice_statomembro").toString();
                String numeroserie_esenzione = daa.get("numeroserie_esenzione").toString();
                String ldest_codice = daa.get("ldest_codice").toString();
                String ldest_denominazione = daa.get("ldest_denominazione").toString();
                String ldest_codiceidentificativo = daa.get("ldest_codiceidentificativo").toString();
                String ldest_indirizzo = daa.get("ldest_indirizzo").toString();
                String ldest_numerocivico = daa.get("ldest_numerocivico").toString();
                String ldest_cap = daa.get("ldest_cap").toString();
                String ldest_citta = daa.get("ldest_citta").toString();
                String ldest_linguadescr = daa.get("ldest_linguadescr").toString();
                String ufficio_esportazione = daa.get("ufficio_esportazione").toString();
                String codice_modalitatrap = daa.get("codice_modalitatrap").toString();
                String trasp_infagg = daa.get("trasp_infagg").toString();
                String trasp_linguaingagg = daa.get("trasp_linguaingagg").toString();
                String aztrasp_codice = daa.get("aztrasp_codice").toString();
                String aztrasp_denominazione = daa.get("aztrasp_denominazione").toString();
                String aztrasp_codiceidentificativo = daa.get("aztrasp_codiceidentificativo").toString();
                String aztrasp_indirizzo = daa.get("aztrasp_indirizzo").toString();
                String aztrasp_numerocivico = daa.get("aztrasp_numerocivico").toString();
                String aztrasp_cap = daa.get("aztrasp_cap").toString();
                String aztrasp_citta = daa.get("aztrasp_citta").toString();
                String aztrasp_linguadescr = daa.get("aztrasp_linguadescr").toString();
                String primotrasp_codice = daa.get("primotrasp_codice").toString();
                String primotrasp_denominazione = daa.get("primotrasp_denominazione").toString();
                String primotrasp_codiceidentificativo = daa.get("primotrasp_codiceidentificativo").toString();
                String primotrasp_indirizzo = daa.get("primotrasp_indirizzo").toString();
                String primotrasp_numerocivico = daa.get("primotrasp_numerocivico").toString();
                String primotrasp_cap = daa.get("primotrasp_cap").toString();
                String primotrasp_citta = daa.get("primotrasp_citta").toString();
                String primotrasp_linguadescr = daa.get("primotrasp_linguadescr").toString();
                String numero_doc = daa.get("numero_doc").toString();
                String data_doc = daa.get("data_doc").toString();
                String tipo_speditore = daa.get("tipo_speditore").toString();
                String data_sped = daa.get("data_sped").toString();
                String ora_sped = daa.get("ora_sped").toString();
                String codice_tipgaranti = daa.get("codice_tipgaranti").toString();
                String spedgarac_conto = daa.get("spedgarac_conto").toString();
                String spedgarac_tipologiagara = daa.get("spedgarac_tipologiagara").toString();
                String spedgarac_importocau = daa.get("spedgarac_importocau").toString();
                String destgarac_conto = daa.get("destgarac_conto").toString();
                String destgarac_tipologiagara = daa.get("destgarac_tipologiagara").toString();
                String destgarac_importocau = daa.get("destgarac_importocau").toString();
                String traspgarac_conto = daa.get("traspgarac_conto").toString();
                String traspgarac_tipologiagara = daa.get("traspgarac_tipologiagara").toString();
                String traspgarac_importocau = daa.get("traspgarac_importocau").toString();
                String propgarac_conto = daa.get("propgarac_conto").toString();
                String propgarac_tipologiagara = daa.get("propgarac_tipologiagara").toString();
                String propgarac_importocau = daa.get("propgarac_importocau").toString();
                String arc = daa.get("arc").toString();

                RicercaClassiOperazioni ricer = new RicercaClassiOperazioni();
                List<BodyMessage_A> bodya = new ArrayList<>();
                List<ClassInvio_IE815.BodyMessage_B> bodyb = new ArrayList<>();
                List<BodyMessage_C> bodyc = new ArrayList<>();

                BodyMessage_A_body_eaadtype eadtype = new BodyMessage_A_body_eaadtype(tipo_destinazione, durata_trasp, unitam_trasp, flg_differita, responsabile_trasp);
                BodyMessage_A_body_eaad_elettronico eaad_elettronico = new BodyMessage_A_body_eaad_elettronico(numero_doc, data_doc, tipo_speditore, data_sped, ora_sped);
                BodyMessage_A_body_luogoConsegna luogo_consegna = new BodyMessage_A_body_luogoConsegna(ldest_codiceidentificativo, ldest_denominazione, ldest_indirizzo, ldest_numerocivico, ldest_cap, ldest_citta, ldest_linguadescr);
                BodyMessage_A_body_destinatario destinatario = new BodyMessage_A_body_destinatario(dest_codiceidentificativo, dest_denominazione, dest_indirizzo, dest_numerocivico, dest_cap, dest_citta, dest_linguadescr, dest_eori);
                BodyMessage_A_body_codiceUfficioconsegna codice_ufficioconsegna = new BodyMessage_A_body_codiceUfficioconsegna(sped_codiceufficio);
                BodyMessage_A_body_speditore speditore = new BodyMessage_A_body_speditore(sped_codiceidentificativo, sped_denominazione, sped_indirizzo, sped_numerocivico, sped_cap, sped_citta, sped_linguadescr);
                BodyMessage_A_body_competentAuthorityoffice competent_authorityoffice = new BodyMessage_A_body_competentAuthorityoffice(sped_autoritafisc);
                BodyMessage_A_body_primoTrasportatore primo_trasportatore = new BodyMessage_A_body_primoTrasportatore(primotrasp_codiceidentificativo, primotrasp_denominazione, primotrasp_indirizzo, primotrasp_numerocivico, primotrasp_cap, primotrasp_citta, primotrasp_linguadescr);
                BodyMessage_A_body_infaggDestinatario infagg_destinatario = new BodyMessage_A_body_infaggDestinatario(codice_statomembro, numeroserie_esenzione);
                BodyMessage_A_body_codiceUfficioesp codice_ufficioesp = new BodyMessage_A_body_codiceUfficioesp(ufficio_esportazione);
                // Certificates, guarantors, the DAU and transport details are each fetched
                // separately by the same header id.
                BodyMessage_A_body_certificati certificati = ricer.getCertificatiInvio(id);
                BodyMessage_A_body_garanti garanti = ricer.getGarantiInvio(id);
                BodyMessage_A_body_dau dau = ricer.getDauInvio(id);
                BodyMessage_A_body_movimentoGaranzia movimento_garanzia = new BodyMessage_A_body_movimentoGaranzia(codice_tipgaranti, spedgarac_conto, spedgarac_tipologiagara, spedgarac_importocau, destgarac_conto, destgarac_tipologiagara, destgarac_importocau, traspgarac_conto, traspgarac_tipologiagara, traspgarac_importocau, propgarac_conto, propgarac_tipologiagara, propgarac_importocau);
                BodyMessage_A_body_luogoSpedizione luogo_spedizione = new BodyMessage_A_body_luogoSpedizione(lsped_codiceidentificativo, lsped_denominazione, lsped_indirizzo, lsped_numerocivico, lsped_cap, lsped_citta, lsped_linguadescr);
                BodyMessage_A_body_aziendaTrasporto azienda_trasporto = new BodyMessage_A_body_aziendaTrasporto(aztrasp_codiceidentificativo, aztrasp_denominazione, aztrasp_indirizzo, aztrasp_numerocivico, aztrasp_cap, aztrasp_citta, aztrasp_linguadescr);
                BodyMessage_A_body_trasporto trasporto = new BodyMessage_A_body_trasporto(codice_modalitatrap, trasp_linguaingagg, trasp_infagg);
                BodyMessage_A_body_dettaglioTrasporto dettaglio_trasporto = ricer.getTraspDettInvio(id);

                // The first detail record goes into the A body, and each further record becomes
                // its own C message. For example, three records give one A with records[0], two C
                // messages and a totalec of "2". With no records, dettaglio_daa stays null and
                // totalec is "0".
                List<BodyMessage_general_body_record> records = ricer.getDettaglioDaaInvio(id);
                BodyMessage_general_body_record dettaglio_daa = null;
                List<BodyMessage_general_body_record> recrds_c = new ArrayList<>();
                int recordc=0;
                // It is never incremented and no B message is built, so totaleb is always "0" and
                // bodyb stays empty.
                int recordb=0;
                
                if (records.size() > 0) {
                    dettaglio_daa = records.get(0);

                    if (records.size() > 1) {
                        recordc = records.size() - 1;

                        for (int j = 1; j < records.size(); j++) {
                            recrds_c.add(records.get(j));
                        }
                    }                    
                }
                String codice_submission = "0";
                String codice_identificativodichiarante ="";                
                String invio_infile ="1";                
                String totaleb =String.valueOf(recordb);
                String totalec =String.valueOf(recordc);
                String totalef ="0";
                String totalek ="0";
                // Today's date in yyyyMMdd form, taken from the ISO date with the dashes removed.
                String data_trasmissione =LocalDate.now().toString().replace("-", "");
                
                // The A message and every C message share this same head object.
                BodyMessage_A_head bodya_head = new BodyMessage_A_head(numero_localedraftdaa, codice_identificativodichiarante, arc, codice_messaggio, numero_file, tipo_messaggio, codice_submission, totaleb, totalec, totalef, totalek, data_trasmissione, invio_infile);                                
                BodyMessage_A_body bodya_body = new BodyMessage_A_body(eadtype, eaad_elettronico, luogo_consegna, codice_ufficioconsegna, speditore, competent_authorityoffice, infagg_destinatario, codice_ufficioesp, certificati, primo_trasportatore, garanti, dau, movimento_garanzia, luogo_spedizione, azienda_trasporto, trasporto, dettaglio_trasporto, destinatario, dettaglio_daa);

                BodyMessage_A boda = new BodyMessage_A(bodya_head, bodya_body);
                
                for (int j = 0; j < recrds_c.size(); j++) {
                    BodyMessage_C bodc = new BodyMessage_C(bodya_head, recrds_c.get(j));
                    bodyc.add(bodc);
                }
                
                bodya.add(boda);
                
                String codice_accisa = FXMLDocumentController.GLOBAL_ICQRF;
                String codice_ufficio = FXMLDocumentController.ricerca.getCodiceUfficio(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF);
                String numero_autorizzato = FXMLDocumentController.ricerca.getNumeroAutorizzato(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF);
                // Fetched with the same lookup and arguments as codice_ufficio, so the two values
                // come out the same.
                String ufficio_riservato = FXMLDocumentController.ricerca.getCodiceUfficio(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF);
                String flusso_numero = "1";
                // The flow name is the authorised number followed by today's yyyyMMdd date and
                // ".C01".
                String nome_flusso = numero_autorizzato+ LocalDate.now().toString().replace("-", "") + ".C01";
                String piva_autorizzato = FXMLDocumentController.ricerca.getPivaAutorizzato(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF);
                
                ClassInvio_IE815.HeaderMessage messageHeader = new ClassInvio_IE815.HeaderMessage(nome_flusso, codice_accisa, codice_ufficio, numero_autorizzato, ufficio_riservato, flusso_numero, piva_autorizzato);            
                ClassInvio_IE815.BodyMessage messageBody = new ClassInvio_IE815.BodyMessage(bodya, bodyb, bodyc);                
                
                ie815.setHeader_message(messageHeader);
                ie815.setBody_message(messageBody);
                
            }

            // Gson writes the object's fields to a JSON string, which is then parsed into a
            // JSONObject for the caller.
            Gson gson = new Gson();
            ret = new JSONObject(gson.toJson(ie815));
        }

        return ret;
    }
    
    /**
     * Reloads lista in a background task with one UNION query. The IE815 part shows only headers
     * with an empty ARC. The IE813, IE810, IE818 and IE819 parts show only rows with an ARC and
     * inviato=0. The filter clause is added to every part, and each row starts unticked. The table
     * is refreshed when the task ends.
     */
    private void refreshList(String ander) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            if (wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }            
            wd = null;
            table.refresh();
        });
        wd.exec("123", inputParam -> {
            try {
                wd.labelWord = "";
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String data_select = "";
                lastID.add(false);
                // The list is cleared before the query runs, so a failed query leaves the table
                // empty and does not keep the old rows.
                lista.clear();
                
                String str = "SELECT id,codice_messaggio,CAST(IFNULL(DATE_FORMAT(data_sped, '%d-%m-%Y'),'') AS CHAR) AS data_sped,"
                        + "CAST(IFNULL(DATE_FORMAT(data_operazione, '%d-%m-%Y'),'') AS CHAR)AS data_operazione,"
                        + "IFNULL(arc,'') AS arc,IFNULL(numero_localedraftdaa,'') AS numero_daa,"
                        + "numero_doc,CAST(IFNULL(DATE_FORMAT(data_doc, '%d-%m-%Y'),'') AS CHAR) AS  data_doc,"
                        + "dest_denominazione AS descrizione  "
                        + "FROM a_testata_ie815 WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                        + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                        + "AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                        + "AND arc='' ";
                // The filter is wrapped in parentheses so that its ORs cannot escape the AND
                // conditions on company, sub-company and excise code.
                if (!ander.equals("")) {
                    str = str + " AND (" + ander + ")";
                }

                // SQL UNION also removes duplicate rows across the five parts.
                str = str + " UNION ";
                
                // The inner select gives every column the alias used in the output, and the outer
                // WHERE filters on those aliases; document fields this table lacks are returned as
                // empty strings.
                str = str + "  SELECT  id,codice_messaggio,data_sped,data_operazione,arc,numero_daa"
                        + "  , numero_doc,data_doc,descrizione  "
                        + "FROM(SELECT id,codice_messaggio,'' AS data_sped,CAST(IFNULL(data_operazione,'') AS CHAR) AS data_operazione,IFNULL(arc,'') AS arc,IFNULL(numero_localedraftdaa,'') AS numero_daa  ,'' AS numero_doc,'' AS data_doc,'' AS descrizione  FROM a_testata_ie813 WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                        + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                        + "AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                        + "AND arc<>'' "
                        + "AND inviato=0) AS a  ";

                // In the subqueries the draft number is exposed as numero_daa, so that column name
                // is rewritten in the filter; the other filtered names already match the aliases.
                String anderDaa = ander.replace("numero_localedraftdaa='", "numero_daa='");
                if (!ander.equals("")) {
                    str = str + " WHERE (" + anderDaa + ")";
                }

                str = str + " UNION ";
                str = str + "  SELECT  id,codice_messaggio,data_sped,data_operazione,arc,numero_daa"
                        + "  , numero_doc,data_doc,descrizione  "
                        + "FROM(SELECT id,codice_messaggio,'' AS data_sped,CAST(IFNULL(data_operazione,'') AS CHAR) AS data_operazione,IFNULL(arc,'') AS arc,IFNULL(numero_localedraftdaa,'') AS numero_daa ,'' AS numero_doc,'' AS data_doc,'' AS descrizione   FROM a_testata_ie810 WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                        + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                        + "AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                        + "AND arc<>'' "
                        + "AND inviato=0) AS a ";

                if (!ander.equals("")) {
                    str = str + " WHERE (" + anderDaa + ")";
                }
                
                str = str + " UNION ";
                str = str + "  SELECT  id,codice_messaggio,data_sped,data_operazione,arc,numero_daa  , numero_doc,data_doc,descrizione  \n"
                        + "FROM(SELECT id,codice_messaggio,'' AS data_sped,CAST(IFNULL(data_operazione,'') AS CHAR) AS data_operazione,IFNULL(arc,'') AS arc,IFNULL(numero_localedraftdaa,'') AS numero_daa ,'' AS numero_doc,'' AS data_doc,'' AS descrizione FROM a_testata_ie818 WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND "
                        + "sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                        + "AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                        + "AND arc<>'' "
                        + "AND inviato=0) AS a ";

                if (!ander.equals("")) {
                    str = str + " WHERE (" + anderDaa + ")";
                }
                
                // Only this part uses ? placeholders, bound in order to the company, sub-company
                // and excise code.
                str = str + " UNION SELECT * FROM(SELECT id,codice_messaggio,'' AS data_sped,CAST(IFNULL(data_operazione,'') AS CHAR) AS data_operazione,arc,numero_localedraftdaa AS numero_daa,'' AS numero_doc,'' AS data_doc,'' AS descrizione"
                        + " FROM a_testata_ie819 WHERE azienda=? AND sotto_az=? AND cod_accisa=? AND arc<>'' AND inviato=0) AS a";
                if (!ander.equals("")) {
                    str = str + " WHERE (" + anderDaa + ")";
                }
                
                strSQL.add(str);
                tipoSQL.add("select");
                // 3 is the number of bound parameters, matching the three types and three values
                // passed on the next line.
                lenghtBidimensionalArray.add(3);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, new String[][] {{"string", "string", "string"}},
                        new String[][] {{FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF}}, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                
                // A reply containing "#ERR:" is ignored without a message, so the table simply
                // stays empty.
                if (!data_select.contains("#ERR:")) {                

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String id = rec.get("id").toString();
                        String numero_localedraftdaa = rec.get("numero_daa").toString();
                        String arc = rec.get("arc").toString();
                        String codice_messaggio = rec.get("codice_messaggio").toString();
                        String data_sped = rec.get("data_sped").toString();
                        String data_oper = rec.get("data_operazione").toString();
                        String data_doc = rec.get("data_doc").toString();
                        String numero_doc = rec.get("numero_doc").toString();
                        String descrizione = rec.get("descrizione").toString();
                        
                        // Every loaded row starts with its send flag false, so nothing is ticked
                        // after a search.
                        lista.add(new ColumnTableInvioOperazioni(id, codice_messaggio, data_oper, data_sped, numero_localedraftdaa, arc, false,numero_doc,data_doc,descrizione));

                    }

                    
                }

            } catch (Exception ex) {
                // If the exception has no message, labelWord becomes null and the end handler
                // shows no toast.
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }
    
    @FXML
    private void btnUncheck(ActionEvent event) {
        
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).getColumn_invio()) {
                lista.get(i).setColumn_invio(false);
            }
        }

        table.refresh();
    }

    @FXML
    private void btnCheck(ActionEvent event) {
        
        for (int i = 0; i < lista.size(); i++) {
            if (!lista.get(i).getColumn_invio()) {
                lista.get(i).setColumn_invio(true);
            }
        }

        table.refresh();
    }

    @FXML
    private void btnGeneraFile(ActionEvent event) {
        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Confermare la generazione del file sulla cartella temp in wbsclient?\nNon verrà inviato alcun file alle Dogane.");
        dialogim.setContentText("Password (PROCEDI):");

        // showAndWait blocks until the dialog closes; cancelling gives an empty Optional, and then
        // nothing is generated.
        Optional<String> resultim = dialogim.showAndWait();

        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
            try {
                generaFileOperazioni("REALE");
            } catch (Exception ex) {
                Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
}
