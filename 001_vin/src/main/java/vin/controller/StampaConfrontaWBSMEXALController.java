/*
 * JavaFX controller for a screen that fetches, from a remote server, paired stock records (two
 * codes, two quantities and their differences) and lets the user browse, filter, sort and export
 * them. refresh validates the date and runs doWork on a WorkIndicatorDialog task; doWork sends a
 * "#@"-separated request built from the filter fields and the shared FXMLDocumentController
 * globals, parses the JSON reply and fills lista_table on the FX thread. lista_table feeds a
 * FilteredList driven by the search box, which feeds a SortedList bound to the table. Lookup
 * buttons fill the filter fields from modal dialogs, btnDownloadExcell writes lista_table to an
 * .xls file, and btnImportInvMexal uploads a CSV and then shows the date the server stored for
 * that import.
 */
package vin.controller;

import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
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
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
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

/**
 * Depends on initialize having run before any button handler, since it wires lista_table to the
 * table and sets the date picker's default.
 */
public class StampaConfrontaWBSMEXALController implements Initializable {
        
    @FXML
    private StackPane stack_;
    @FXML
    private JFXDatePicker dtp_alladata;
    @FXML
    private JFXTextField editText_categoria;
    @FXML
    private JFXTextField editText_statofisico;
    @FXML
    private JFXTextField editText_classificazione;
    @FXML
    private JFXTextField editText_coddopigp;
    @FXML
    private TextField editText_search;

    @FXML
    private TableView<ColumnTableSian> table;
    @FXML
    private TableColumn<ColumnTableSian, String> column_giacenzaWBS;
    @FXML
    private TableColumn<ColumnTableSian, String> column_giacenzaMexal;
    @FXML
    private TableColumn<ColumnTableSian, String> column_differenze;
    @FXML
    private TableColumn<ColumnTableSian, String> column_button;
    @FXML
    private TableColumn<ColumnTableSian, String> column_punti;

    @FXML
    private TableColumn<ColumnTableSian, String> column_codwbs;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codmexal;
    
    @FXML
    private Label txt_labeldate;

    
    /**
     * Date sent with the request, as LocalDate.toString gives it (for example "2024-03-15");
     * refresh resets it and leaves it empty when the picker has no value, and the background task
     * reads it.
     */
    String alladata = "";
    ComboBox<String> edit;
    ComboBox<String> edit2;
    /**
     * Progress dialog for the task now running; refresh and btnDownloadExcell each create one,
     * doWork writes "#ERR:" messages into its labelWord, and the end callback reads that and sets
     * the field back to null.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Backing list for the table and the only list SaveFile exports; doWork changes it only
     * through Platform.runLater, so every change happens on the FX thread.
     */
    ObservableList<ColumnTableSian> lista_table = FXCollections.observableArrayList();
    /**
     * View of lista_table whose predicate the search box listener replaces; it starts out
     * accepting every row.
     */
    FilteredList<ColumnTableSian> filteredData = null;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {        
        // PropertyValueFactory looks up each property by name through reflection, so these strings
        // must match ColumnTableSian's accessors; column_codmexal shows column_codsian,
        // column_giacenzaMexal shows column_giacenzaSian and column_punti shows column_esactly.
        column_codwbs.setCellValueFactory(new PropertyValueFactory("column_codwbs"));
        column_codmexal.setCellValueFactory(new PropertyValueFactory("column_codsian")); 
        column_giacenzaMexal.setCellValueFactory(new PropertyValueFactory("column_giacenzaSian"));
        column_differenze.setCellValueFactory(new PropertyValueFactory("column_differenze"));
        column_punti.setCellValueFactory(new PropertyValueFactory("column_esactly"));
        // Defaults to today so refresh passes its required-date check without user input.
        dtp_alladata.setValue(LocalDate.now());
        
        column_giacenzaWBS.setCellValueFactory(new PropertyValueFactory("column_giacenzaWBS"));
        
        // Each cell built here keeps one Button for its whole life and reuses it as the table
        // recycles the cell for other rows.
        Callback<TableColumn<ColumnTableSian, String>, TableCell<ColumnTableSian, String>> cellFactory = (TableColumn<ColumnTableSian, String> param) -> {
            final TableCell<ColumnTableSian, String> cell = new TableCell<ColumnTableSian, String>() {
                private final Button btn = new Button("");
                @Override
                public void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    // Recycled cells that become empty must drop the button, or blank rows past
                    // the data would still show it.
                    if (empty) {
                        setGraphic(null);
                        setText(null);
                    } else {
                        btn.setStyle("-fx-min-height: 24px;"
                                + "-fx-min-width: 24px;"
                                + "-fx-background-size: 24px 24px;"
                                + "-fx-background-repeat: no-repeat;"
                                + "-fx-background-position: center;"
                                + "-fx-background-image: url('vin/images/fix.png')");
                        // The handler is set again on every update and reads the row with getIndex
                        // when clicked, so it always acts on the row the cell shows at that
                        // moment.
                        btn.setOnAction((event) -> {
                            ColumnTableSian person = getTableView().getItems().get(getIndex());
                            if (!person.getColumn_codwbs().equals("") && person.getColumn_codsian().equals("")) {
                            } else if (!person.getColumn_codwbs().equals("") || !person.getColumn_codsian().equals("")) {
                            }
                        });
                        setGraphic(btn);
                        setText(null);
                    }
                }
            };

            return cell;
        };
        column_button.setCellFactory(cellFactory);
        
        // Besides showing the text, this cell colours the whole row it belongs to, because the
        // style is set on the TableRow and not on the cell.
        column_codmexal.setCellFactory(column -> {
            return new TableCell<ColumnTableSian, String>() {
                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    setText(empty ? "" : getItem().toString());
                    setGraphic(null);
                    
                    TableRow currentRow = getTableRow();
                    if (currentRow!=null && !isEmpty()) {
                        String rower = item.toString().replace("null", "");
                        if (rower.equals("")) {
                            rower = "0";
                        }
                        if (currentRow.getItem()!=null) {
                            // Green when both codes are non-empty, otherwise #DD4B39; for example
                            // codwbs "A1" with codsian "" gives a red row.
                            if (!((ColumnTableSian)currentRow.getItem()).getColumn_codsian().equals("") && !((ColumnTableSian)currentRow.getItem()).getColumn_codwbs().equals("")) {
                                currentRow.setStyle("-fx-background-color:lightgreen");
                            } else {
                                currentRow.setStyle("-fx-background-color:#DD4B39;");
                            }
                        }                        
                    }
                }
            };
        });
        
        //Search & Sort        
        filteredData = new FilteredList<>(lista_table, p -> true);
        // Every keystroke installs a new predicate; matching is a case-insensitive substring test
        // over six fields, so "ab" matches a row whose codsian is "XAB1".
        editText_search.textProperty().addListener((observable, oldValue, newValue) -> {
            filteredData.setPredicate(person -> {
                // If filter text is empty, display all rows.
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }

                // Compare the codes, vintage and classification of every row with the filter text.
                String lowerCaseFilter = newValue.toLowerCase();

                if (person.getColumn_codsian().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (person.getColumn_codwbs().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (person.getColumn_coddopigp().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (person.getColumn_codstatofisico().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (person.getColumn_annata().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (person.getColumn_codclassificazione().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } 
                return false; // Does not match.
            });
        });
        // Sorting happens on the filtered view through the table's comparator, so header clicks
        // never reorder lista_table itself.
        SortedList<ColumnTableSian> sortedData = new SortedList<>(filteredData);
        sortedData.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedData);
    }
    
    /**
     * Writes a header row of four cells, styled bold white on a solid light blue fill, then one
     * row per entry of lista_table starting at row 1. It ignores the search filter and the table
     * sort, so every loaded row goes out in load order, and it runs on the download task's thread.
     */
    private void SaveFile(File file) {
        try {
            FileOutputStream fileOut = new FileOutputStream(file);
            
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet worksheet = workbook.createSheet("POI Worksheet");
            // One style object is shared by all header cells; creating one per cell would add a
            // separate style entry to the workbook each time.
            CellStyle style = workbook.createCellStyle();
            style.setFillForegroundColor(HSSFColor.LIGHT_BLUE.index);
            style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
            Font font = workbook.createFont();
            font.setColor(HSSFColor.WHITE.index);
            font.setBold(true);
            style.setFont(font);
            
            // index from 0,0... cell A1 is cell(0,0)
            Row row1 = worksheet.createRow(0);
            Cell cell = row1.createCell(0);
            
            cell.setCellValue("CODICE WBS");
            cell.setCellStyle(style);

            cell = row1.createCell(1);
            cell.setCellValue("CODICE MEXAL");
            cell.setCellStyle(style);

            cell = row1.createCell(2);
            cell.setCellValue("GIACENZA WBS");
            cell.setCellStyle(style);

            cell = row1.createCell(3);
            cell.setCellValue("GIACENZA MEXAL");
            cell.setCellStyle(style);

            cell = row1.createCell(4);

            //SCRITTURA NELLA TABELLA
            int y = 1;
            
            for (int i = 0; i < lista_table.size(); i++) {
                Row row = worksheet.createRow((short) y);
                cell = row.createCell(0);
                cell.setCellValue(lista_table.get(i).getColumn_codwbs());
                cell = row.createCell(1);
                cell.setCellValue(lista_table.get(i).getColumn_codsian());
                cell = row.createCell(2);
                // Quantities are written as numeric cells; a null quantity throws
                // NullPointerException, which neither catch here handles, so it reaches the
                // download task's catch.
                cell.setCellValue(lista_table.get(i).getColumn_giacenzaWBS().doubleValue());
                cell = row.createCell(3);
                cell.setCellValue(lista_table.get(i).getColumn_giacenzaSian().doubleValue());
                cell = row.createCell(4);
                y++;
            }

            // The whole workbook is built in memory first and only written to the stream at this
            // point.
            workbook.write(fileOut);
            
            fileOut.flush();
            fileOut.close();
        } catch (FileNotFoundException e) {
            // File errors are shown in an alert here and do not set the dialog's labelWord, so the
            // download's end callback does not report them a second time.
            FXMLDocumentController.util.alertWindow(javafx.scene.control.Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        } catch (IOException e) {
            FXMLDocumentController.util.alertWindow(javafx.scene.control.Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }
        
    /**
     * Opens the shared code lookup view on the sian_t_dopigp table and blocks on showAndWait until
     * it closes; an empty code, meaning nothing was picked, leaves the field unchanged.
     * JSONException propagates out of this handler, whereas the three similar lookups below catch
     * and log it.
     */
    @FXML
    void btnSearchCODDOPIGP(ActionEvent event) throws JSONException, IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = (Parent) loader.load();
        Scene scene = new Scene(rootLayout);
        Stage stage = new Stage();
        stage.setTitle("Codici Dop/IGP");
        stage.setScene(scene);
        SearchTableCodiceDescrizioneController controller = (SearchTableCodiceDescrizioneController) loader.getController();
        // The controller exists only after load, and the table must be set before showAndWait
        // displays the dialog.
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
            String codice = controller.getCodice();
            controller.getDescrizione();
            if (!codice.equals("")) {
                editText_categoria.setText(codice);
            }
        } catch (JSONException ex) {
            Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    void btnSearchClassificazione(ActionEvent event) throws IOException {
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
            String codice = controller.getCodice();
            controller.getDescrizione();
            if (!codice.equals("")) {
                editText_classificazione.setText(codice);
            }
        } catch (JSONException ex) {
            Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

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
            String codice = controller.getCodice();
            controller.getDescrizione();
            if (!codice.equals("")) {
                editText_statofisico.setText(codice);
            }
        } catch (JSONException ex) {
            Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    
    @FXML
    private void btnRefreshTable(ActionEvent event) {
        try {
            refresh();
        } catch (Exception ex) {
            Logger.getLogger(StampaConfrontaWBSMEXALController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Runs on the FX thread: it checks the date, then hands the network work to a background task
     * through WorkIndicatorDialog so the window stays responsive.
     */
    private void refresh() throws JSONException, Exception {
        alladata = "";
        LocalDate dt = dtp_alladata.getValue();
        if (dt != null) {
            alladata = dt.toString();
        }
        // Returns before any dialog is created, so a missing date starts no task and only shows a
        // toast.
        if (alladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        
        wd = new WorkIndicatorDialog(editText_search.getScene().getWindow(), "Caricamento in corso...");
        // The callback is registered before exec so it is already in place when the task ends; it
        // refreshes the table whether the load worked or not.
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            // doWork reports server failures by writing "#ERR:" into labelWord rather than by
            // throwing, and this is where that message reaches the user.
            if (wd.labelWord.contains("#ERR")) {
                FXMLDocumentController.util.alertWindow(javafx.scene.control.Alert.AlertType.ERROR, "ERRORE", "ERRORE", wd.labelWord);
            }
            wd = null;
            table.refresh();
        });
        // The task body swallows any exception from doWork after printing it and returns 1 in
        // either case.
        wd.exec("123", inputParam -> {
            try {
                doWork(alladata);
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return 1;
        });
    }
    
    /**
     * Runs on the worker thread, and only reads the filter fields there; every change to table
     * data goes through Platform.runLater.
     */
    private void doWork(String alladata) throws Exception {
        String categoria = editText_categoria.getText().trim();
        String classificazione = editText_classificazione.getText().trim();
        String cod_dopigp = editText_coddopigp.getText().trim();
        String stato_fisico = editText_statofisico.getText().trim();
        String cod_comm = "";
        
        Ricerca ric = new Ricerca();
        // The customer code falls back to GLOBAL_CODCOMM when the lookup returns an empty string.
        cod_comm = ric.getCodiceSianAnagraficaCliente(FXMLDocumentController.GLOBAL_CODCOMM);
        if (cod_comm.equals("")) {
            cod_comm = FXMLDocumentController.GLOBAL_CODCOMM;
        }
        
        String dadata = "";
        // Start date for the request: the day after the stored value, except exactly 2017-01-01,
        // which is sent unchanged. For example "2018-12-31" becomes "2019-01-01".
        LocalDate endtime2 = LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());
        if (endtime2 != null) {
            if (endtime2.toString().equals("2017-01-01")) {
                dadata = endtime2.toString();
            } else {
                dadata = endtime2.plusDays(1).toString();
            }
        }
        // Twelve fields in a fixed order after the command name; empty filters are still sent as
        // empty fields, so each value keeps its position.
        String stringadapassare = "WebServiceconfrontaWBSMEXAL#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + FXMLDocumentController.GLOBAL_CODCOMM + "#@" + alladata + "#@" + stato_fisico + "#@" + cod_dopigp + "#@" + classificazione + "#@" + categoria + "#@" + cod_comm + "#@" + dadata;
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, stringadapassare);
        
        String rT = data_select;

        if (!rT.contains("#ERR:")) {
            // Runnables passed to runLater run in the order they are posted, so the clear runs
            // before any of the adds queued below.
            Platform.runLater(lista_table::clear);
            Platform.runLater(table::refresh);
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(rT);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Only the two codes, the two quantities and the differences come from the
                    // record, and every other positional argument is an empty string. Quantities
                    // are parsed via toString, so numeric and string JSON values both work, while
                    // a non-numeric value throws into the catch below.
                    ColumnTableSian riga = new ColumnTableSian(
                            rec.getString("codice_grouper_mx"),
                            rec.getString("codice"),
                            "",
                            ""
                            , "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                            Double.valueOf(Double.parseDouble(rec.get("qta_mx").toString())),
                            Double.valueOf(Double.parseDouble(rec.get("litri").toString())),
                            rec.get("differenze").toString(),
                            "", ""
                    );
                    Platform.runLater(() -> lista_table.add(riga));
                } catch (Exception ex) {
                    Platform.runLater(() -> FXMLDocumentController.util.alertWindow(javafx.scene.control.Alert.AlertType.ERROR, "ERRORE", "", ex.toString()));
                    return;
                }

            }
        } else if (rT.contains("java.net.SocketTimeoutException: Read timed out")) {
            wd.labelWord = "#ERR:Errore di comunicazione con il SIAN";
        } else {
            wd.labelWord = "#ERR:" + rT;
        }
    }

    @FXML
    void btnDownloadExcell(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("excel files (*.xls)", "*.xls");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showSaveDialog(table.getContextMenu());
        
        wd = new WorkIndicatorDialog(editText_search.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // SaveFile never writes labelWord, so this branch only fires if labelWord already
            // holds "#ERR" text when the dialog is created.
            if (wd.labelWord.contains("#ERR")) {
                FXMLDocumentController.util.alertWindow(javafx.scene.control.Alert.AlertType.ERROR, "ERRORE", "ERRORE", wd.labelWord);
            } else if (file != null && Desktop.isDesktopSupported()) {
                // off the FX thread: on Linux (GTK) Desktop.open never returns when called on it
                new Thread(() -> { try {
                    Desktop.getDesktop().open(file);
                } catch (IOException ex) {
                    Logger.getLogger(StampaConfrontaWBSMEXALController.class.getName()).log(Level.SEVERE, null, ex);
                } }).start();
            }
            wd = null;
            table.refresh();
        });
        // Writing the workbook happens on the task's thread, so large exports do not freeze the
        // window.
        wd.exec("123", inputParam -> {
            try {
                if (file != null) {
                    SaveFile(file);
                }                
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return 1;
        });
    }

    @FXML
    private void btnImportInvMexal(ActionEvent event) {
        try {
            ImportFileCSV csv = new ImportFileCSV();
            csv.getFile();
            File file = csv.open();
            SendFileToSk1 sk1sendfile = new SendFileToSk1();
            String alladata = "";
            if (file != null) {
                boolean rel = sk1sendfile.sendFile("IMPORT_FILEMEXAL_INVART", file, FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT + 1);
                if (rel) {
                    // Blocks the FX thread for 500 ms before the date is queried, and the window
                    // does not respond during that time.
                    Thread.sleep(500);
                    alladata = getAllaData();
                    String sds = "Alla Data: " + alladata;
                    txt_labeldate.setText(sds);
                }
            }

        } catch (IOException ex) {
            Logger.getLogger(StampaConfrontaSIANREALEController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Logger.getLogger(StampaConfrontaWBSMEXALController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sends one select statement through the generic dbInteraction command and returns the
     * alladata value of the last record read; with LIMIT 1 there is at most one. It returns "" for
     * an error reply, an empty result or a JSON failure, and JSON failures also show an alert.
     */
    public String getAllaData() {
        String ret = "";
        try {
            List<String> tipo = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> last_ID = new ArrayList<>();
            tipo.add("select");
            String alladata = "";
            strSQL.add("SELECT alladata FROM tmp_importinvmx LIMIT 1 ");
            last_ID.add(false);
            // The three lists are parallel, one entry per statement: the statement type, the SQL
            // text and a last-ID flag, all at index 0 here.
            String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            // An error reply is dropped silently, so the caller just gets "" and the label reads
            // "Alla Data: ".
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        ret = rec.get("alladata").toString();
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(javafx.scene.control.Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
            }
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(javafx.scene.control.Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        return ret;
    }

}
