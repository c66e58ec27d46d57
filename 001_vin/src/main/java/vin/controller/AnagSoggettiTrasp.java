/*
 * Shows the customers and suppliers (tipo C or F) of the current company in an editable table and
 * sends the ticked rows to the server as subjects or transporters, in test or real mode. Rows come
 * from SQL text that is wrapped in a JSON request and sent to the server. Optionally, four lists
 * of codes fetched from the server set four flag columns on each row. The rows live in lista,
 * which feeds a FilteredList driven by the search box, then a SortedList bound to the table's sort
 * order, then the table. Loading and sending run as tasks of a WorkIndicatorDialog held in wd;
 * every send ends by reloading the table with the flags cleared.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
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
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableClienti;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;

public class AnagSoggettiTrasp implements Initializable {

    /**
     * Backing list for all rows; the table sees it only through filteredData and a SortedList, so
     * rows must be added, cleared or replaced here for the view to change.
     */
    ObservableList<ColumnTableClienti> lista = FXCollections.observableArrayList();
    /**
     * Stays null until initialize wraps lista; each keystroke in the search box then replaces its
     * predicate.
     */
    FilteredList<ColumnTableClienti> filteredData = null;
    @FXML
    private TextField editText_searcharticolo;
    @FXML
    private TableView<ColumnTableClienti> table_art;
    @FXML
    private TableColumn<ColumnTableClienti, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_codice;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_descrizione;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_ragsoc;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_nome;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_cognome;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_piva;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_codfisc;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_comune;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_provincia;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_stato;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_tipo;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_indirizzo;
    @FXML
    private TableColumn<ColumnTableClienti, Boolean> column_soggtest;
    @FXML
    private TableColumn<ColumnTableClienti, Boolean> column_soggreale;
    @FXML
    private TableColumn<ColumnTableClienti, Boolean> column_trasptest;
    @FXML
    private TableColumn<ColumnTableClienti, Boolean> column_traspreale;
    @FXML
    private TableColumn<ColumnTableClienti, Boolean> column_invio;
    /**
     * Progress dialog of the task now running; each load or send assigns a new one, and its end
     * notification sets the field back to null.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Filled from the combo entry chosen in alertDialogTESTREALE (mode, operation, target) and
     * reset to "" each time that dialog opens.
     */
    String tipoInvio = "";
    String tipoOper = "";
    String tipooperazione = "";
    /**
     * Recreated with its full list of entries each time the send dialog is built.
     */
    ComboBox<String> edit;
    @FXML
    private StackPane stack;

    /**
     * Codes returned by the server for subjects and transporters in test and real mode; fillTable
     * replaces all four with empty lists and fills them only when its SIAN argument is true, so a
     * row's four flag columns are true only after a load with SIAN true.
     */
    List<String> soggtest = new ArrayList<>();
    List<String> soggreale = new ArrayList<>();
    List<String> trasptest = new ArrayList<>();
    List<String> traspreale = new ArrayList<>();
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Wiring order matters: cell values and editors first, then the filter and sort chain, and
        // only then the deferred first load, so the rows that arrive already pass through the
        // filter.
        try {
            //carica tutte le label della tabella
            column_invio.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
            column_codfisc.setCellValueFactory(new PropertyValueFactory<>("column_codfisc"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_cognome.setCellValueFactory(new PropertyValueFactory<>("column_cognome"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            // The stato column shows the column_descrIstat property of the row, not a property
            // named after the column.
            column_stato.setCellValueFactory(new PropertyValueFactory<>("column_descrIstat"));
            column_nome.setCellValueFactory(new PropertyValueFactory<>("column_nome"));
            column_comune.setCellValueFactory(new PropertyValueFactory<>("column_comune"));
            column_provincia.setCellValueFactory(new PropertyValueFactory<>("column_provincia"));
            column_indirizzo.setCellValueFactory(new PropertyValueFactory<>("column_indirizzo"));
            column_piva.setCellValueFactory(new PropertyValueFactory<>("column_piva"));
            column_ragsoc.setCellValueFactory(new PropertyValueFactory<>("column_ragsoc"));
            column_tipo.setCellValueFactory(new PropertyValueFactory<>("column_tipo"));
            column_soggreale.setCellValueFactory(new PropertyValueFactory<>("column_soggreale"));
            column_soggtest.setCellValueFactory(new PropertyValueFactory<>("column_soggtest"));
            column_traspreale.setCellValueFactory(new PropertyValueFactory<>("column_traspreale"));
            column_trasptest.setCellValueFactory(new PropertyValueFactory<>("column_trasptest"));

            //carica tutte le colonne di tipo boolean
            Callback<TableColumn<ColumnTableClienti, Boolean>, TableCell<ColumnTableClienti, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTableClienti, Boolean>, TableCell<ColumnTableClienti, Boolean>>() {
                // One factory serves all five boolean columns; each call returns a new
                // EditingCellBoolean, so no cell instance is shared between columns.
                @Override
                public TableCell call(TableColumn column) {
                    return new EditingCellBoolean();
                }
            };
            //setta le funzioni per le colonne di tipo boolean
            column_invio.setCellFactory(invioflag);
            // The row index refers to the table's items, which are the sorted and filtered view,
            // so the object fetched is the row currently shown at that position; it is the same
            // instance held in lista, so the new value is kept in the backing list.
            column_invio.setOnEditCommit(
                    new EventHandler<CellEditEvent<ColumnTableClienti, Boolean>>() {
                @Override
                public void handle(CellEditEvent<ColumnTableClienti, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
                }
            });
            // Same write-back as the invio column, for the real-subject flag.
            column_soggreale.setCellFactory(invioflag);
            column_soggreale.setOnEditCommit(
                    new EventHandler<CellEditEvent<ColumnTableClienti, Boolean>>() {
                @Override
                public void handle(CellEditEvent<ColumnTableClienti, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow()).setColumn_soggreale(t.getNewValue());
                }
            });
            // Same write-back, for the test-subject flag.
            column_soggtest.setCellFactory(invioflag);
            column_soggtest.setOnEditCommit(
                    new EventHandler<CellEditEvent<ColumnTableClienti, Boolean>>() {
                @Override
                public void handle(CellEditEvent<ColumnTableClienti, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow()).setColumn_soggtest(t.getNewValue());
                }
            });
            // Same write-back, for the real-transporter flag.
            column_traspreale.setCellFactory(invioflag);
            column_traspreale.setOnEditCommit(
                    new EventHandler<CellEditEvent<ColumnTableClienti, Boolean>>() {
                @Override
                public void handle(CellEditEvent<ColumnTableClienti, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow()).setColumn_traspreale(t.getNewValue());
                }
            });
            // Same write-back, for the test-transporter flag.
            column_trasptest.setCellFactory(invioflag);
            column_trasptest.setOnEditCommit(
                    new EventHandler<CellEditEvent<ColumnTableClienti, Boolean>>() {
                @Override
                public void handle(CellEditEvent<ColumnTableClienti, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow()).setColumn_trasptest(t.getNewValue());
                }
            });
            //crea una lista filtrata collegata alla lista standard
            filteredData = new FilteredList<>(lista, p -> true);
            // 2. Pone un listener sulla casella di ricerca per monitorare i cambiamenti.
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                // A new predicate is built on every text change and captures newValue, so the
                // filter always uses the current text; rows are only hidden, never removed from
                // lista.
                filteredData.setPredicate(person -> {
                    // Se il filtro di testo è vuoto, visualizza tutti le persone.
                    if (newValue == null || newValue.isEmpty()) {
                        // A null or empty box shows every row; the text is not trimmed here, so a
                        // single space hides the rows that do not contain a space in these fields.
                        return true;
                    }
                    // Confronta codice, nome e cognome di ogni persona con il filtro.
                    String lowerCaseFilter = newValue.toLowerCase();

                    // Matching is a case-insensitive substring test on codice, then nome, then
                    // cognome; the first hit keeps the row. Typing "ros" keeps codice "ROS01" and
                    // nome "Rossana". The ragione sociale is not compared here, although the
                    // server-side query does match it.
                    if (person.getColumn_codice().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filtra la corrispondenza del codice.
                    } else if (person.getColumn_nome().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filtra la corrispondenza del nome.
                    } else if (person.getColumn_cognome().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filtra la corrispondenza del cognome.
                    }
                    return false; // Non trovata corrispondenza
                });
            });
            // 3. Wrap the FilteredList in a SortedList. 
            SortedList<ColumnTableClienti> sortedData = new SortedList<>(filteredData);
            // 4. Bind the SortedList comparator to the TableView comparator.
            // 	  Otherwise, sorting the TableView would have no effect.
            sortedData.comparatorProperty().bind(table_art.comparatorProperty());
            // 5. Add sorted (and filtered) data to the table.
            table_art.setItems(sortedData);
            //carica la tabella
            Platform.runLater(new Runnable() {
                // Deferred to a later pulse of the FX thread: fillList builds its dialog from
                // table_art.getScene().getWindow(), and the table may not belong to a window yet
                // while initialize runs.
                @Override
                public void run() {
                    try {
                        // The first load passes false, so the four server code lists stay empty
                        // and every flag column starts false.
                        fillList(false);
                    } catch (Exception ex) {
                        Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        } catch (Exception ex) {
            // Any failure while wiring the table is shown to the user in an error alert rather
            // than only logged.
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    
    @FXML
    void btnInviaMipaaf(ActionEvent event) {
        // Only opens the choice dialog; the actual send starts from its OK button.
        try {
            //manda a schermo il dialog per la scelta test reale
            alertDialogTESTREALE();
        } catch (Exception ex) {
            Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Runs one send or delete for the given rows as a task of a new WorkIndicatorDialog. When the
     * task ends, the table is reloaded with SIAN false, so the flag columns return to false until
     * the user runs a load with the flags again.
     */
    private void senderTraspSogg(String tipoOper, List<ColumnTableClienti> lis, String tipooperazione, String tipoInvio) {
        //prepara l'indicatore
        wd = new WorkIndicatorDialog(table_art.getScene().getWindow(), "Caricamento in corso...");
        //al termine ricarica la tabella
        wd.addTaskEndNotification((result) -> {
            try {
                // Cleared before fillList runs, because fillList stores its own new dialog in the
                // same field.
                wd = null;
                //ripulisce la tabella e ricarica i dati
                fillList(false);
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        //lancia l'operazione in background
        wd.exec("123", inputParam -> {
            // tipoOper is compared case-insensitively. TRASP and SOGG send the rows as JSON from
            // makeJSONSoggTrasp together with the operation code. CANCSOGG and CANCTRASP use
            // makeJSONCancSoggTrasp and take no operation code. Any other value sends nothing, yet
            // the task still returns and the reload still runs.
            try {
                //verifica il tipo di operazione
                if (tipoOper.toUpperCase().equals("TRASP")) {
                    //invia al server i dati per l'invio dei soggetti trasportatori
                    FXMLDocumentController.util.invioTrasp(tipooperazione, FXMLDocumentController.util.makeJSONSoggTrasp(lis), tipoInvio);
                } else if (tipoOper.toUpperCase().equals("SOGG")) {
                    //invia al server i dati per l'invio dei soggetti
                    FXMLDocumentController.util.invioSogg(tipooperazione, FXMLDocumentController.util.makeJSONSoggTrasp(lis), tipoInvio);
                } else if (tipoOper.toUpperCase().equals("CANCSOGG")) {
                    //cancellazione del soggetto
                    FXMLDocumentController.util.cancellaSogg(FXMLDocumentController.util.makeJSONCancSoggTrasp(lis), tipoInvio);
                } else if (tipoOper.toUpperCase().equals("CANCTRASP")) {
                   //cancellazione del trasportatore
                    FXMLDocumentController.util.cancellaTrasp(FXMLDocumentController.util.makeJSONCancSoggTrasp(lis), tipoInvio);
                }
            } catch (Exception ex) {
                // Failures of the send are only logged; nothing is shown to the user, and the
                // table is reloaded as on success.
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }
    
    /**
     * Builds and shows the mode, operation and target dialog. The three choice fields are cleared
     * first, so values from an earlier send are never reused if this choice fails.
     */
    private void alertDialogTESTREALE() {
        tipoInvio = "";
        tipooperazione = "";
        tipoOper = "";
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));
        //create components

        edit = new ComboBox();
        // Each entry must hold exactly two hyphens: the OK handler splits on '-' and takes parts
        // 0, 1 and 2 as mode, operation and target, so an extra hyphen in a label would shift the
        // parts.
        edit.getItems().add("TEST -INSERISCI - SOGG");
        edit.getItems().add("REALE-INSERISCI - SOGG");
        edit.getItems().add("TEST -INSERISCI - TRASP");
        edit.getItems().add("REALE-INSERISCI - TRASP");

        edit.getItems().add("TEST -AGGIORNA - SOGG");
        edit.getItems().add("REALE-AGGIORNA - SOGG");
        edit.getItems().add("TEST -AGGIORNA - TRASP");
        edit.getItems().add("REALE-AGGIORNA - TRASP");
        
        edit.getItems().add("REALE-CANCELLA - CANCSOGG");
        edit.getItems().add("TEST -CANCELLA - CANCSOGG");
        edit.getItems().add("TEST -CANCELLA - CANCTRASP");
        edit.getItems().add("REALE-CANCELLA - CANCTRASP");
        
        edit.setCursor(Cursor.HAND);
        //addd components
        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);
        dialogLayout.setBody(lolo2);

        // The dialog is drawn as an overlay inside the stack pane injected from the view.
        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // With no entry chosen, getSelectedItem returns null and split throws; the
                    // exception is only logged and the dialog stays open. For "TEST -INSERISCI -
                    // SOGG", split gives "TEST ", "INSERISCI " and " SOGG", which are trimmed to
                    // TEST, INSERISCI and SOGG.
                    String tipos[] = edit.getSelectionModel().getSelectedItem().split("\\-", -1);
                    tipoInvio = tipos[0].trim();
                    tipooperazione = tipos[1].trim();
                    tipoOper = tipos[2].trim();
                    // Order of tests: INSERISCI contains "IN" and becomes "I"; AGGIORNA has no
                    // "IN" but contains "AG" and becomes "A"; CANCELLA matches neither and stays
                    // as is, and the delete branches do not use it.
                    if (tipooperazione.contains("IN")) {
                        tipooperazione = "I";
                    } else if (tipooperazione.contains("AG")) {
                        tipooperazione = "A";
                    }
                        List<ColumnTableClienti> arr = new ArrayList<>();
                        //prende tutti i soggetti che hanno il flag invio a true
                        List<ColumnTableClienti> lis = new ArrayList<>();
                        // Rows are taken from lista, not from the filtered view, so ticked rows
                        // hidden by the current search text are sent too.
                        for (int i = 0; i < lista.size(); i++) {
                            if (lista.get(i).getColumn_invio()) {
                                lis.add(lista.get(i));
                            }
                        }
                    //avvia l'operazione di invio al SIAN
                    senderTraspSogg(tipoOper, lis, tipooperazione, tipoInvio);
                    // Closed only after senderTraspSogg has returned, which starts the task and
                    // returns; if building the rows or starting the send throws, the dialog stays
                    // open.
                    dialog.close();
                } catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        // Cancelling closes the dialog without a send; the choice fields keep the "" set when the
        // dialog opened.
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
        btn.setStyle("-fx-background-color: #00A65A;"
                + "-fx-text-fill: #FFFFFF;"
                + "-fx-font-weight: bold;"
                + "-fx-font-size: 14px;");
        btn2.setStyle("-fx-background-color: #ACACAC;"
                + "-fx-text-fill: #FFFFFF;"
                + "-fx-font-weight: bold;"
                + "-fx-font-size: 14px;");
        //addmake buttons
        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);
        lolo.setSpacing(5);

        dialogLayout.setActions(lolo);
        // The container is set once more, to the same stack pane given to the constructor, just
        // before the dialog is shown.
        dialog.setDialogContainer(stack);
        dialog.show();
    }

    @FXML
    void btnSelezionaTutto(ActionEvent event) {
        // Ticks every row of lista, including rows hidden by the search box; refresh redraws the
        // cells so the check boxes show the new values.
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_invio(true);
        }
        table_art.refresh();
    }

    @FXML
    void btnDeSelezionaTutto(ActionEvent event) {
        // Unticks every row of lista, hidden ones included, then redraws the cells.
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_invio(false);
        }
        table_art.refresh();
    }

    /**
     * Funzione di ricerca nella tabella
     */
    @FXML
    void btnSearch(ActionEvent event) {
        // Calls fillTable directly in the handler, with SIAN false and the trimmed search text, so
        // the handler waits for the server reply and all flag columns are cleared. The new rows
        // still reach lista only through the Platform.runLater at the end of fillTable.
        try {
            String value = editText_searcharticolo.getText().trim();
            //fill the client
            fillTable("", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, false, value);
        } catch (Exception ex) {
            Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Carica la tabella con i soggetti dal sian
     */
    @FXML
    void btnFillTable(ActionEvent event) {
        // Loads with SIAN true, so the four code lists are fetched first and the flag columns show
        // which codes the server returned.
        try {
            //fill the client
            fillList(true);
        } catch (Exception ex) {
            Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs searcher as a task of a new progress dialog. The query runs only when the trimmed text
     * is longer than 3 characters: "abc" does nothing, while "abcd" queries. Error messages are
     * stored in wd.labelWord and shown as a toast when the task ends.
     */
    private void search() {
        wd = new WorkIndicatorDialog(table_art.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            // A toast is shown only when the task stored a non-empty message.
            if (wd.labelWord != null && !wd.labelWord.equals("")) {
                RicercaStampaOperazioneController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;
            table_art.refresh();
        });
        wd.exec("123", inputParam -> {
            try {
                String value = editText_searcharticolo.getText().trim();
                if (value.length() > 3) {
                    //cerca i soggetti nel database
                    searcher("", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, value);
                }
            } catch (Exception ex) {
                wd.labelWord = (ex.getMessage());
            }
            return 1;
        });
    }
    
    /**
     * Queries the server for up to 100 customers and suppliers of the given company whose code,
     * ragione sociale, surname or name contains value. It clears lista first and adds each row
     * straight to it. The flags are read from the four code lists left by the last fillTable,
     * which this method does not reset.
     */
    public void searcher(String tipo, String azienda, String sotto_az, String value) throws org.json.JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        // tipoSQL, strSQL, lastID and lenghtBidimensionalArray each receive one entry for the
        // single statement string sent to makeStringJsonDB.
        lastID.add(false);
        lista.clear();

        // The statements are joined with ';' and sent as one string. A temporary lookup of
        // municipalities is keyed by province code concatenated with municipality code, so
        // province "012" and municipality "345" give key "012345", matched against
        // cod_istat_prov_comume. The inner SELECT is grouped by codice, azienda and sotto_az, so
        // each code appears once before the outer filter is applied.
        String str = "DROP TEMPORARY TABLE IF EXISTS table_comuni; \n"
                + "CREATE TEMPORARY TABLE IF NOT EXISTS table_comuni(\n"
                + "codice VARCHAR(20),\n"
                + "CodiceProvincia VARCHAR(20),\n"
                + "CodiceComune VARCHAR(20),\n"
                + "descr_comune VARCHAR(255)\n"
                + ");\n"
                + "CREATE INDEX sian_t_istat_comuni_CodiceComune_IDXd USING BTREE ON table_comuni (codice);\n"
                + "CREATE INDEX sian_t_istat_comuni_CodiceComune_IDXds USING BTREE ON table_comuni (CodiceProvincia);\n"
                + "CREATE INDEX sian_t_istat_comuni_CodiceComune_IDXdsd USING BTREE ON table_comuni (CodiceComune);\n"
                + "INSERT INTO table_comuni  \n"
                + "(SELECT CONCAT(CodiceProvincia,'',CodiceComune) AS codice,CodiceProvincia,CodiceComune,Descrizione AS descr_comune \n"
                + "FROM sian_t_istat_comuni);\n\n"
                + "SELECT istat,descr_provincia,descr_comune,id,a.codice,rag_soc,cognome,nome,p_iva,paese_iso,provincia,comune,tipo,indirizzo,cap,stato,icqrfsogg,cod_fisc,cod_istat_prov_comume,pers_fisica \n"
                + "FROM(\n"
                + "SELECT IFNULL(d.name,'') AS istat,IFNULL(c.Descrizione,'') AS descr_provincia,\n"
                + "IFNULL(lk.descr_comune,'') AS descr_comune,id,a.codice,rag_soc,cognome,nome,p_iva,IFNULL(paese_iso,'') AS paese_iso,\n"
                + "IFNULL(lk.CodiceProvincia,'') AS provincia,IFNULL(lk.CodiceComune,'') AS comune,tipo,indirizzo,cap,\n"
                + "IFNULL(stato,'') AS stato,IFNULL(icqrfsogg,'') AS icqrfsogg,cod_fisc,\n"
                + "IFNULL(cod_istat_prov_comume,'') AS cod_istat_prov_comume,IF(a.pers_fisica='N','G','F') AS pers_fisica \n"
                + "FROM gen_ana_clifor AS a \n"
                + "LEFT JOIN table_comuni AS lk ON a.cod_istat_prov_comume=lk.codice\n"
                + "LEFT JOIN sian_t_istat_province AS c ON lk.CodiceProvincia=LPAD(c.CodiceProvincia,3,'0') \n"
                + "LEFT JOIN sian_t_paesiiso AS d ON a.paese_iso=d.ISO3166_1_numeric \n"
                + "WHERE a.azienda='" + azienda + "' AND a.sotto_az='" + sotto_az + "' AND (a.tipo='C' OR a.tipo='F') \n"
                + "GROUP BY a.codice,a.azienda,a.sotto_az ) AS a\n";

        // The filter is appended to the outer query over the grouped rows. Backslashes are
        // doubled, then single quotes are doubled, so O'Neil becomes O''Neil inside the quoted
        // LIKE pattern; % and _ are not touched and still act as LIKE wildcards.
        if (!value.equals("")) {
            //raddoppia apici e backslash per non alterare la query
            value = value.replace("\\", "\\\\").replace("'", "''");
            str = str + "WHERE a.codice LIKE '%" + value + "%' OR a.rag_soc LIKE '%" + value + "%' "
                    + "OR cognome LIKE '%" + value + "%' OR nome LIKE '%" + value + "%' ";
        }

        // Grouping by code again and LIMIT 0,100 caps the result at the first 100 codes returned.
        str = str + "GROUP BY a.codice LIMIT 0,100; ";
        strSQL.add(str);
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // The request is the JSON prefixed by "dbInteraction#@"; the reply is a string, and a
        // failure is recognised only by it containing "#ERR:".
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // Each record is handled in its own try block, so one bad or incomplete record raises an
        // alert and the loop goes on with the next one.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    boolean b_soggreale = false;
                    boolean b_soggtest = false;
                    boolean b_traspreale = false;
                    boolean b_trasptest = false;
                    //verifica che il soggetto dal database è presente nella lista soggetti reali del SIAN
                    for (int j1 = 0; j1 < soggreale.size(); j1++) {
                        if (soggreale.get(j1).equals(rec.getString("codice"))) {
                            b_soggreale = true;
                        }
                    }
                    //verifica che il soggetto dal database è presente nella lista soggetti test del SIAN
                    for (int j1 = 0; j1 < soggtest.size(); j1++) {
                        if (soggtest.get(j1).equals(rec.getString("codice"))) {
                            b_soggtest = true;
                        }
                    }
                    //verifica che il trasportatore dal database è presente nella lista trasportatori reali del SIAN
                    for (int j1 = 0; j1 < traspreale.size(); j1++) {
                        if (traspreale.get(j1).equals(rec.getString("codice"))) {
                            b_traspreale = true;
                        }
                    }
                    //verifica che il trasportatore dal database è presente nella lista trasportatori test del SIAN
                    for (int j1 = 0; j1 < trasptest.size(); j1++) {
                        if (trasptest.get(j1).equals(rec.getString("codice"))) {
                            b_trasptest = true;
                        }
                    }
                    int id = rec.getInt("id");
                    String codice = rec.getString("codice");
                    //recupera la ragione sociale
                    String rag_soc = rec.getString("rag_soc");
                    // The new row starts with its first argument false, and the four flags are
                    // passed in the order soggtest, soggreale, trasptest, traspreale, following
                    // the constructor's parameter order.
                    lista.add(new ColumnTableClienti(false, id, codice, "", rag_soc,
                            rec.getString("nome"), rec.getString("cognome"),
                            rec.getString("p_iva"), rec.getString("cod_fisc"),
                            rec.getString("paese_iso"), rec.getString("cod_istat_prov_comume"),
                            rec.getString("tipo"), rec.getString("indirizzo"),
                            rec.getString("cap"), rec.getString("stato"),
                            rec.getString("icqrfsogg"), b_soggtest, b_soggreale, b_trasptest, b_traspreale, rec.getString("descr_comune"),
                            rec.getString("descr_provincia"), rec.getString("istat"), rec.getString("pers_fisica"),
                            rec.getString("comune"), rec.getString("provincia")));
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            // On a server error the whole reply string is shown in the alert, and lista stays
            // empty since it was cleared above.
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
        }
    }
    /**
     * Riempe la tabella con i soggetti, con i flag del sian se SIAN è true
     */
    private void fillList(boolean SIAN) {
        // Runs fillTable as a task of a new progress dialog, using the current trimmed search text
        // so a reload keeps the server-side filter. Any exception message goes into wd.labelWord
        // and becomes a toast when the task ends.
        wd = new WorkIndicatorDialog(table_art.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            if (wd.labelWord != null && !wd.labelWord.equals("")) {
                RicercaStampaOperazioneController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;
            // Redraws the table once the task ends; the rows themselves are swapped by the
            // Platform.runLater queued inside fillTable.
            table_art.refresh();
        });
        wd.exec("123", inputParam -> {
            try {
                String value = editText_searcharticolo.getText().trim();
                //fill the client
                fillTable("", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, SIAN, value);
            } catch (Exception ex) {
                wd.labelWord = (ex.getMessage());
            }
            return 1;
        });
    }
    
    /**
     * Rebuilds the rows in the local list nuovi and swaps them into lista with one setAll queued
     * on the FX thread, so the table never shows a half-built list. Alerts are also queued with
     * Platform.runLater, since this method can run inside a fillList task rather than on the FX
     * thread.
     */
    public void fillTable(String tipo, String azienda, String sotto_az, boolean SIAN, String value) throws org.json.JSONException {
        soggtest = new ArrayList<>();
        soggreale = new ArrayList<>();
        trasptest = new ArrayList<>();
        traspreale = new ArrayList<>();
        // With SIAN true, four server requests run one after the other: subjects test, subjects
        // real, transporters test, transporters real. A list whose reply contains "#ERR:" stays
        // empty, so its flag column stays false for every row.
        if (SIAN) {
            soggtest = getCodiciSoggSIAN("TEST");
            soggreale = getCodiciSoggSIAN("REALE");
            trasptest = getCodiciTraspSIAN("TEST");
            traspreale = getCodiciTraspSIAN("REALE");
        }
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // Collects the new rows; the statements that follow rebuild three temporary lookups and a
        // temporary customer table on each call, dropping any earlier copy first.
        List<ColumnTableClienti> nuovi = new ArrayList<>();

        //Costruisce la query di select
        String str = "DROP TEMPORARY TABLE IF EXISTS table_comuni; \n"
                + "CREATE TEMPORARY TABLE IF NOT EXISTS table_comuni(\n"
                + "codice VARCHAR(20),\n"
                + "CodiceProvincia VARCHAR(20),\n"
                + "CodiceComune VARCHAR(20),\n"
                + "descr_comune VARCHAR(255)\n"
                + ");\n"
                + "CREATE UNIQUE INDEX sian_t_istat_comuni_CodiceComune_IDXd  ON table_comuni (codice);\n"
                + "-- CREATE INDEX sian_t_istat_comuni_CodiceComune_IDXds USING BTREE ON table_comuni (CodiceProvincia);\n"
                + "-- CREATE INDEX sian_t_istat_comuni_CodiceComune_IDXdsd USING BTREE ON table_comuni (CodiceComune);\n"
                + "INSERT INTO table_comuni  \n"
                + "(SELECT CONCAT(CodiceProvincia,'',CodiceComune) AS codice,CodiceProvincia,CodiceComune,Descrizione AS descr_comune \n"
                + "FROM sian_t_istat_comuni);\n\n"
                
                + "DROP TEMPORARY TABLE IF EXISTS table_comunidtm; \n"
                + "CREATE TEMPORARY TABLE IF NOT EXISTS table_comunidtm(\n"
                + "codice VARCHAR(20),\n"
                + "descr_provincia VARCHAR(255)\n"
                + ");\n"
                + "INSERT INTO table_comunidtm(\n"
                + "SELECT LPAD(CodiceProvincia,3,'0') AS CodiceProvincia,Descrizione AS descr_provincia\n"
                + "FROM sian_t_istat_province);\n"
                + "CREATE UNIQUE INDEX sian_t_istat_cxomuni_CodiceComune_IDXd  ON table_comunidtm (codice);\n\n"
                
                + "DROP TEMPORARY TABLE IF EXISTS table_viewr;\n"
                + "CREATE TEMPORARY TABLE IF NOT EXISTS table_viewr(\n"
                + "codice VARCHAR(20),\n"
                + "codice_provincia VARCHAR(20),\n"
                + "descr_provincia VARCHAR(255),\n"
                + "codice_comune VARCHAR(20),\n"
                + "descr_comune VARCHAR(255)\n"
                + ");\n"
                + "INSERT INTO table_viewr(\n"
                + "SELECT a.codice,a.CodiceProvincia,b.descr_provincia,a.CodiceComune,a.descr_comune\n"
                + "FROM table_comuni AS a \n"
                + "LEFT JOIN table_comunidtm AS b ON a.CodiceProvincia=b.codice);\n"
                + "CREATE UNIQUE INDEX sian_t_istat_scxomuni_CodiceComune_IDXd  ON table_viewr (codice);\n\n"
                
                + "DROP TEMPORARY TABLE IF EXISTS clitemp;\n"
                + "CREATE TEMPORARY TABLE IF NOT EXISTS clitemp(\n"
                + "istat VARCHAR(255),\n"
                + "id BIGINT(20),\n"
                + "codice VARCHAR(255),\n"
                + "rag_soc VARCHAR(255),\n"
                + "cognome VARCHAR(255),\n"
                + "nome VARCHAR(255),\n"
                + "p_iva VARCHAR(20),\n"
                + "paese_iso VARCHAR(20),\n"
                + "tipo VARCHAR(2),\n"
                + "indirizzo VARCHAR(255),\n"
                + "cap VARCHAR(20),\n"
                + "stato VARCHAR(20),\n"
                + "icqrfsogg VARCHAR(20),\n"
                + "cod_fisc VARCHAR(20),\n"
                + "cod_istat_prov_comume VARCHAR(6),\n"
                + "pers_fisica VARCHAR(2)\n"
                + ");\n"
                + "INSERT INTO clitemp(SELECT \n"
                + "IFNULL(d.name,'') AS istat,\n"
                + "id,a.codice,rag_soc,cognome,nome,p_iva,IFNULL(paese_iso,'') AS paese_iso,\n"
                + "tipo,indirizzo,cap,\n"
                + "IFNULL(stato,'') AS stato,IFNULL(icqrfsogg,'') AS icqrfsogg,cod_fisc,\n"
                + "IFNULL(cod_istat_prov_comume,'') AS cod_istat_prov_comume,IF(a.pers_fisica='N','G','F') AS pers_fisica \n"
                + "FROM gen_ana_clifor AS a \n"
                + "LEFT JOIN sian_t_paesiiso AS d ON a.paese_iso=d.ISO3166_1_numeric \n"
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND (a.tipo='C' OR a.tipo='F') \n"
                + "GROUP BY a.codice,a.azienda,a.sotto_az);\n\n\n"

                + "SELECT istat,IFNULL(lk.descr_provincia,'') AS descr_provincia,IFNULL(lk.descr_comune,'') AS descr_comune,id,\n"
                + "a.codice,rag_soc,cognome,nome,p_iva,paese_iso,IFNULL(lk.codice_provincia,'') AS provincia,IFNULL(lk.codice_comune,'') AS comune,tipo,\n"
                + "indirizzo,cap,stato,icqrfsogg,cod_fisc,cod_istat_prov_comume,pers_fisica \n"
                + "FROM clitemp AS a\n"
                + "LEFT JOIN table_viewr AS lk ON a.cod_istat_prov_comume=lk.codice\n";

        // The statements above work in stages. table_comuni maps province code plus municipality
        // code to the municipality name. table_comunidtm left-pads province codes to three digits
        // ("12" becomes "012") to match them. table_viewr joins the two. clitemp holds one row per
        // code of GLOBAL_AZIENDA/GLOBAL_SOTTOAZZ, with pers_fisica 'N' turned into 'G' and any
        // other value into 'F'. The final LEFT JOIN keeps clients whose ISTAT code is unknown, and
        // IFNULL gives them empty names. The search text is escaped as in searcher.
        if (!value.equals("")) {
            //raddoppia apici e backslash per non alterare la query
            value = value.replace("\\", "\\\\").replace("'", "''");
            str = str + "WHERE a.codice LIKE '%" + value + "%' OR a.rag_soc LIKE '%" + value + "%' "
                    + "OR cognome LIKE '%" + value + "%' OR nome LIKE '%" + value + "%' ";
        }

        // Returns at most the first 100 codes.
        str = str + "GROUP BY a.codice LIMIT 0,100; ";
        strSQL.add(str);
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // Rows are added only to nuovi; lista is untouched until the swap at the end.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    boolean b_soggreale = false;
                    boolean b_soggtest = false;
                    boolean b_traspreale = false;
                    boolean b_trasptest = false;
                    //verifica che il soggetto dal database è presente nella lista soggetti reali del SIAN
                    for (int j1 = 0; j1 < soggreale.size(); j1++) {
                        if (soggreale.get(j1).equals(rec.getString("codice"))) {
                            b_soggreale = true;
                        }
                    }
                    //verifica che il soggetto dal database è presente nella lista soggetti test del SIAN
                    for (int j1 = 0; j1 < soggtest.size(); j1++) {
                        if (soggtest.get(j1).equals(rec.getString("codice"))) {
                            b_soggtest = true;
                        }
                    }
                    //verifica che il trasportatore dal database è presente nella lista trasportatori reali del SIAN
                    for (int j1 = 0; j1 < traspreale.size(); j1++) {
                        if (traspreale.get(j1).equals(rec.getString("codice"))) {
                            b_traspreale = true;
                        }
                    }
                    //verifica che il trasportatore dal database è presente nella lista trasportatori test del SIAN
                    for (int j1 = 0; j1 < trasptest.size(); j1++) {
                        if (trasptest.get(j1).equals(rec.getString("codice"))) {
                            b_trasptest = true;
                        }
                    }
                    int id = rec.getInt("id");
                    String codice = rec.getString("codice");
                    //recupera la ragione sociale
                    String rag_soc = rec.getString("rag_soc");
                    nuovi.add(new ColumnTableClienti(false, id, codice, "", rag_soc,
                            rec.getString("nome"), rec.getString("cognome"),
                            rec.getString("p_iva"), rec.getString("cod_fisc"),
                            rec.getString("paese_iso"), rec.getString("cod_istat_prov_comume"),
                            rec.getString("tipo"), rec.getString("indirizzo"),
                            rec.getString("cap"), rec.getString("stato"),
                            rec.getString("icqrfsogg"), b_soggtest, b_soggreale, b_trasptest, b_traspreale, rec.getString("descr_comune"),
                            rec.getString("descr_provincia"), rec.getString("istat"), rec.getString("pers_fisica"),
                            rec.getString("comune"), rec.getString("provincia")));
                } catch (Exception ex) {
                    // Queued to the FX thread because the alert is a UI call and this loop can run
                    // inside a task.
                    Platform.runLater(() -> FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString()));
                }
            }
        } else {
            // Copied into a final local so the queued lambda can capture the error text.
            final String errore = data_select;
            Platform.runLater(() -> FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", errore));
        }
        // Runs even after a server error, when nuovi is empty, so a failed load clears the table
        // rather than keeping old rows.
        Platform.runLater(() -> lista.setAll(nuovi));
    }
    /**
     * Prende tutti i soggetti dal SIAN
     */
    private List<String> getCodiciSoggSIAN(String tipo) throws JSONException {
        List<String> listas = new ArrayList<>();
        String data_select = "";
        // Any tipo containing "test", in any case, asks for the test list; every other value asks
        // for the real list.
        if (tipo.toLowerCase().contains("test")) {

            // The request is the command name followed by company, sub-company and ICQRF code,
            // each joined with "#@".
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        } else {
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }

        // The reply must be a JSON object; get throws JSONException when "codice" or "messaggio"
        // is missing, and getJSONArray throws when "lista" is missing or not an array, so such a
        // reply aborts the whole load in the caller.
        if (!data_select.contains("#ERR:")) {
            JSONObject rec = new JSONObject(data_select);
            String messaggio0 = rec.get("codice").toString();

            String messaggio = rec.get("messaggio").toString();
            JSONArray lista = rec.getJSONArray("lista");
            if (lista != null) {
                int ch = 0;
                // Only the "codice" string of each element is kept, in reply order; duplicates are
                // kept as well.
                for (int j = 0; j < lista.length(); j++) {
                    JSONObject obj = lista.getJSONObject(j);
                    String codiceSogg = obj.getString("codice");
                    listas.add(codiceSogg);
                }
            }
        }
        // Returns an empty list when the reply contains "#ERR:".
        return listas;
    }
    /**
     * Prende tutti i trasportatori dal SIAN
     */
    private List<String> getCodiciTraspSIAN(String tipo) throws JSONException {
        List<String> listas = new ArrayList<>();
        String data_select = "";
        // Unlike getCodiciSoggSIAN, the test here is for "REALE" in upper case, so every tipo
        // without that word asks for the test list.
        if (tipo.toUpperCase().contains("REALE")) {
            // This request ends with an extra "#@" after the ICQRF code, which the subject
            // requests do not have.
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@");
        } else {
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@");
        }

        // Parsed the same way as the subject reply: a missing "codice", "messaggio" or "lista"
        // throws JSONException to the caller.
        if (!data_select.contains("#ERR:")) {
            JSONObject rec = new JSONObject(data_select);
            String messaggio0 = rec.get("codice").toString();

            String messaggio = rec.get("messaggio").toString();
            JSONArray lista = rec.getJSONArray("lista");
            if (lista != null) {
                int ch = 0;
                // Collects each transporter's "codice" string in reply order, keeping duplicates.
                for (int j = 0; j < lista.length(); j++) {
                    JSONObject obj = lista.getJSONObject(j);
                    String codiceSogg = obj.getString("codice");
                    listas.add(codiceSogg);
                }
            }
        }
        // Returns an empty list when the server reply contains "#ERR:".
        return listas;
    }
}
