/*
 * Shows a table of sending records read from gen_t_invii for the current GLOBAL_AZIENDA,
 * GLOBAL_SOTTOAZZ and GLOBAL_ICQRF within a date range, and starts new sends of clients, carriers
 * or vessels. refreshList queries the server and replaces lista; the table sees lista only through
 * filteredData, narrowed by four search fields, and a SortedList tied to the table's sort order.
 * The add and delete buttons open alertDialogTESTREALE, which picks TEST or REALE and an
 * operation, opens a modal picker, then hands the picked rows to senderTraspSogg or senderVaso;
 * these call a FXMLDocumentController.util send method, follow with verificaTrasmissione and
 * reload through onCreateForm. Each long step runs inside a WorkIndicatorDialog held in the shared
 * field wd, which its end notification sets back to null. The detail dialog fills listas through
 * setFillTableSoggetti and can export it with writeFileExcell.
 */
package vin.controller;

import admin.Admin_utentiController;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.text.ParseException;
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
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnDettaglioInvio;
import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableGeneraSoggettiT;
import vin.Class.ColumnTableGridVasiVinariInvio;
import vin.Class.WorkIndicatorDialog;

public class AnagGeneraSoggettiT implements Initializable {

    /**
     * Master list of send records, created in initialize and replaced in one step by refreshList
     * through setAll; the table never holds it directly.
     */
    ObservableList<ColumnTableGeneraSoggettiT> lista = null;
    /**
     * Wraps lista; each search field listener installs a new predicate on it, and the first one, p
     * -> true, shows every row.
     */
    FilteredList<ColumnTableGeneraSoggettiT> filteredData = null;

    /**
     * Hosts every JFXDialog of this screen, and its window owns the WorkIndicatorDialog opened by
     * onCreateForm and btnVerifica.
     */
    @FXML
    private StackPane stack_filev;
    @FXML
    private TextField editText_searchTipo;
    /**
     * Start of the range read by refreshList; no listener is attached, so a new date takes effect
     * only on the next reload.
     */
    @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private TextField editText_searchEsito;
    @FXML
    private TextField editText_searchServizio;
    /**
     * Filters on the "dd-mm-yyyy time" text that refreshList builds for column_data.
     */
    @FXML
    private TextField editTexy_searchData;
    /**
     * End of the range read by refreshList; when empty, today is used.
     */
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private TableView<ColumnTableGeneraSoggettiT> table;
    @FXML
    private TableColumn<ColumnTableGeneraSoggettiT, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableGeneraSoggettiT, String> column_data;
    @FXML
    private TableColumn<ColumnTableGeneraSoggettiT, String> column_magazzino;
    @FXML
    private TableColumn<ColumnTableGeneraSoggettiT, String> column_servizio;
    @FXML
    private TableColumn<ColumnTableGeneraSoggettiT, String> column_codicemessaggio;
    @FXML
    private TableColumn<ColumnTableGeneraSoggettiT, String> column_messaggio;
    @FXML
    private TableColumn<ColumnTableGeneraSoggettiT, String> column_ninviitot;
    @FXML
    private TableColumn<ColumnTableGeneraSoggettiT, String> column_ninviiok;
    @FXML
    private TableColumn<ColumnTableGeneraSoggettiT, String> column_ninviierrore;
    @FXML
    private TableColumn<ColumnTableGeneraSoggettiT, String> column_tipo;

    /**
     * Combo box of the most recent TEST/REALE dialog; replaced each time alertDialogTESTREALE
     * opens and read by that dialog's OK handler.
     */
    ComboBox<String> edit;

    /**
     * The WorkIndicatorDialog of the operation in progress; every operation builds a new one here
     * and its end notification sets the field back to null.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Both fields are cleared when the TEST/REALE dialog opens and are set from the chosen combo
     * item when OK is pressed.
     */
    String tipoInvio = "";
    String tipooperazione = "";
    @FXML
    private TableColumn<ColumnTableGeneraSoggettiT, String> column_dadata;
    @FXML
    private TableColumn<ColumnTableGeneraSoggettiT, String> column_adata;

    /**
     * Detail rows for the dialog built by alertDettaglio; the same list is reused by every opening
     * and is cleared and refilled by setFillTableSoggetti.
     */
    ObservableList<ColumnDettaglioInvio> listas = FXCollections.observableArrayList();

    /**
     * Builds an overlay dialog on stack_filev holding a table of the detail rows of one send,
     * starts loading them inside a WorkIndicatorDialog, and offers close and Excel export buttons.
     */
    private void alertDettaglio(String id) {
        JFXDialogLayout dialogLayout = new JFXDialogLayout();

        // Placeholders only; the body is replaced with the scroll pane once the table is built.
        dialogLayout.setHeading(new Node[]{new Text("")});
        dialogLayout.setBody(new Node[]{new Text("")});
        TableView<ColumnDettaglioInvio> table_soggetti = new TableView<>();
        JFXDialog dialog = new JFXDialog(stack_filev, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("CHIUDI");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                try {
                    dialog.close();
                } catch (Exception ex) {
                    Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        });

        // Exports whatever the detail table holds at the moment of the click, then closes the
        // dialog even if the user cancelled the file choice.
        JFXButton btncsv = new JFXButton("EXCEL");
        btncsv.setCursor(Cursor.HAND);
        btncsv.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                try {

                    List<ColumnDettaglioInvio> op = table_soggetti.getItems();
                    writeFileExcell(op);

                    dialog.close();
                } catch (Exception ex) {
                    Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        });
        btn.setPadding(new Insets(5.0));
        btn.setStyle("-fx-background-color: #DD4B39;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

        btncsv.setPadding(new Insets(5.0));
        btncsv.setStyle("-fx-background-color: #DD4B39;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

        HBox lolo = new HBox();
        lolo.getChildren().addAll(new Node[]{btn, btncsv});
        lolo.setSpacing(5.0);

        dialogLayout.setActions(new Node[]{lolo});
        ScrollPane panes = new ScrollPane();
        AnchorPane.setBottomAnchor(panes, 0.0);
        AnchorPane.setLeftAnchor(panes, 0.0);
        AnchorPane.setRightAnchor(panes, 0.0);
        AnchorPane.setTopAnchor(panes, 0.0);

        VBox setter = new VBox();
        setter.setSpacing(5.0);

        AnchorPane.setBottomAnchor(setter, 0.0);
        AnchorPane.setLeftAnchor(setter, 0.0);
        AnchorPane.setRightAnchor(setter, 0.0);
        AnchorPane.setTopAnchor(setter, 0.0);
        final Label lbl_soggetti = new Label();
        lbl_soggetti.setText("DETTAGLIO");

        lbl_soggetti.setFont(Font.font(16));

        setter.getChildren().add(lbl_soggetti);

        // All columns read their values through PropertyValueFactory, which looks up a property or
        // getter of that name on ColumnDettaglioInvio, e.g. "codice" via getCodice().
        TableColumn column_idS = new TableColumn("ID");
        TableColumn<ColumnDettaglioInvio, String> column_codiceS = new TableColumn("CODICE");
        TableColumn<ColumnDettaglioInvio, String> column_descrizioneS = new TableColumn("DESCRIZIONE");
        TableColumn<ColumnDettaglioInvio, String> column_dataoperS = new TableColumn("DATA OPERAZIONE");
        TableColumn<ColumnDettaglioInvio, String> column_numoperS = new TableColumn("NUMERO OPERAZIONE");
        TableColumn<ColumnDettaglioInvio, String> column_numoperSs = new TableColumn("COD. COMMITTENTE");
        TableColumn<ColumnDettaglioInvio, String> column_codoperS = new TableColumn("CODICE OPERAZIONE");
        TableColumn<ColumnDettaglioInvio, String> column_codoperaS = new TableColumn("CODICE VARIO");

        column_codiceS.setId("column_codiceS");
        column_codiceS.setMinWidth(150);
        column_codiceS.setCellValueFactory(new PropertyValueFactory<>("codice"));

        column_descrizioneS.setId("column_descrizioneS");
        column_descrizioneS.setMinWidth(150);
        column_descrizioneS.setCellValueFactory(new PropertyValueFactory<>("messaggio"));

        column_dataoperS.setId("column_dataoperS");
        column_dataoperS.setMinWidth(150);
        column_dataoperS.setCellValueFactory(new PropertyValueFactory<>("data_oper"));

        column_numoperS.setId("column_numoperS");
        column_numoperS.setMinWidth(150);
        column_numoperS.setCellValueFactory(new PropertyValueFactory<>("num_oper"));

        column_numoperSs.setId("column_numoperSs");
        column_numoperSs.setMinWidth(150);
        column_numoperSs.setCellValueFactory(new PropertyValueFactory<>("cod_committente"));

        column_codoperS.setId("column_codoperS");
        column_codoperS.setMinWidth(150);
        column_codoperS.setCellValueFactory(new PropertyValueFactory<>("cod_oper"));

        column_codoperaS.setId("column_codoperaS");
        column_codoperaS.setMinWidth(150);
        column_codoperaS.setCellValueFactory(new PropertyValueFactory<>("codice_v"));

        // Fixes the left-to-right order of the seven detail columns.
        table_soggetti.getColumns().addAll(new TableColumn[]{column_codiceS, column_descrizioneS, column_dataoperS,
            column_numoperS, column_numoperSs, column_codoperS, column_codoperaS});

        // Columns share the table width instead of adding spare space; each still keeps its
        // 150-pixel minimum.
        table_soggetti.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // Needs the main table to be in a shown window, since that window owns the progress
        // dialog.
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            //COMUNICAZIONE FINICA
            try {

                wd = null;
                // Redraws the detail table once loading has ended.
                table_soggetti.refresh();
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        wd.exec("123", inputParam -> {
            try {
                // Loads the detail rows for this send id into listas.
                setFillTableSoggetti(id);
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });

        // Bound after the load has started; because listas is observable, rows added by
        // setFillTableSoggetti still show up in the table.
        table_soggetti.setItems(listas);

        AnchorPane.setBottomAnchor(table_soggetti, 0.0);
        AnchorPane.setLeftAnchor(table_soggetti, 0.0);
        AnchorPane.setRightAnchor(table_soggetti, 0.0);
        AnchorPane.setTopAnchor(table_soggetti, 0.0);
        setter.getChildren().add(table_soggetti);

        panes.setContent(setter);

        // Replaces the placeholder body set at the start.
        dialogLayout.setBody(new Node[]{panes});

        dialog.setDialogContainer(stack_filev);
        dialog.show();
    }

    /**
     * Asks for a target .xls file, then inside a WorkIndicatorDialog writes one HSSF sheet named
     * "Operazioni" with one row per detail item and no header row.
     */
    private void writeFileExcell(List<ColumnDettaglioInvio> op) throws FileNotFoundException, IOException {

        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter
                = new FileChooser.ExtensionFilter("excel files (*.xls)", "*.xls");
        fileChooser.getExtensionFilters().add(extFilter);
        // With ".xls" as the initial name, the user types the name in front of the extension.
        fileChooser.setInitialFileName(".xls");
        // showSaveDialog returns null when the user cancels; the workbook is then still built but
        // never written.
        File file = fileChooser.showSaveDialog(table.getContextMenu());

        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            //COMUNICAZIONE FINICA
            try {

                wd = null;
                // The success toast depends only on a file having been chosen; an IOException in
                // the task is logged and does not change this.
                if (file != null) {
                    RicercaStampaOperazioneController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                }
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        wd.exec("123", inputParam -> {
            try {
                HSSFWorkbook workbook = new HSSFWorkbook();
                HSSFSheet sheet = workbook.createSheet("Operazioni");
                Row row;
                Cell cell;

                // rowCount advances with i, so item i lands on sheet row i, starting at row 0.
                int rowCount = 0;
                for (int i = 0; i < op.size(); i++) {

                    row = sheet.createRow(rowCount);

                    // Cells per row, from column 0: cod_oper, data_oper, num_oper,
                    // cod_committente, codice, messaggio; e.g. the first item fills A1 to F1.
                    int columnCount = 0;

                    String cod_oper = op.get(i).getCod_oper();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(cod_oper);
                    columnCount++;

                    String data_oper = op.get(i).getData_oper();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(data_oper);
                    columnCount++;

                    String num_oper = op.get(i).getNum_oper();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(num_oper);
                    columnCount++;

                    String cod_committente = op.get(i).getCod_committente();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(cod_committente);
                    columnCount++;

                    String codice = op.get(i).getCodice();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(codice);
                    columnCount++;

                    String messaggio = op.get(i).getMessaggio();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(messaggio);
                    columnCount++;

                    rowCount++;

                }

                if (file != null) {
                    // try-with-resources closes the stream even if workbook.write throws.
                    try ( FileOutputStream outputStream = new FileOutputStream(file)) {
                        workbook.write(outputStream);
                        outputStream.flush();
                        outputStream.close();
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });

    }

    /**
     * Reads the tipo, operazione and id_trasmissione of one gen_t_invii record by id, then asks
     * verificaTrasmissione for that transmission's detail rows and puts them in listas.
     */
    public void setFillTableSoggetti(String id) {

        try {

            List<String> tipo = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> last_ID = new ArrayList<>();
            // tipo, strSQL and last_ID are parallel lists, one entry per statement; here there is
            // a single select.
            tipo.add("select");

            String id_trasmissione = "";
            String operazione = "";
            String tipos = "";

            // The id is placed into the SQL text as it is; the inner query formats datainvio as
            // dd-mm-yyyy and builds dater, which orders the result.
            strSQL.add("SELECT tipo,operazione,id,datainvio,orainvio,operazione,codice_errore,messaggio_errore,id_trasmissione,ninviitot,ninviiok,ninviierrore FROM"
                    + "(SELECT CONCAT(DATE_FORMAT(datainvio, '%d-%m-%Y'),' ',orainvio) AS dater,"
                    + "id,DATE_FORMAT(datainvio, '%d-%m-%Y') AS datainvio,orainvio,operazione,"
                    + "codice_errore,tipo,operazione messaggio_errore,id_trasmissione,ninviitot,ninviiok,ninviierrore FROM "
                    + "gen_t_invii AS a WHERE id=" + id + ") AS a "
                    + " ORDER BY dater DESC ");
            last_ID.add(false);
            // The lists are packed into one string by makeStringJsonDB and sent as a
            // "dbInteraction" request, "#@" separating the command from its payload.
            String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

            // Cleared before the reply is checked, so stale rows from an earlier opening never
            // remain.
            listas.clear();
            // The server signals a failure with "#ERR:" in its reply; the parsing loop is then
            // skipped.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    // A JSON error on one record raises an alert and the loop goes on; with
                    // several records the values of the last one win.
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        id_trasmissione = rec.get("id_trasmissione").toString();
                        tipos = rec.get("tipo").toString();
                        operazione = rec.get("operazione").toString();
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }

                }
            }

            // Runs even when the query failed or returned nothing, in which case the three values
            // passed are still empty strings.
            listas.addAll(FXMLDocumentController.util.verificaTrasmissione(tipos, id_trasmissione, operazione));

        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Opens a dialog to choose TEST or REALE plus the operation, then on OK opens the matching
     * picker window and sends what was picked.
     */
    private void alertDialogTESTREALE(String tipoOper) {
        tipoInvio = "";
        tipooperazione = "";
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Node[]{new Text("TEST - REALE")});

        edit = new ComboBox<>();

        // Add codes get insert and update choices; every other code (CANCSOGG, CANCTRASP,
        // CANCVASO) gets only the two delete choices.
        if (tipoOper.equals("TRASP") || tipoOper.equals("SOGG") || tipoOper.equals("VASO")) {
            // The OK handler relies on this layout: characters 0-4 hold TEST or REALE, the rest
            // the operation.
            edit.getItems().add("TEST -INSERISCI");
            edit.getItems().add("REALE-INSERISCI");
            edit.getItems().add("TEST -AGGIORNA");
            edit.getItems().add("REALE-AGGIORNA");
        } else {
            edit.getItems().add("TEST -CANCELLA");
            edit.getItems().add("REALE -CANCELLA");
        }
        edit.setCursor(Cursor.HAND);

        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);

        dialogLayout.setBody(new Node[]{lolo2});

        JFXDialog dialog = new JFXDialog(stack_filev, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                try {

                    // "TEST -INSERISCI" gives tipoInvio "TEST" and rest "-INSERISCI", reduced to
                    // "I"; "REALE-AGGIORNA" gives "REALE" and "A"; "REALE -CANCELLA" keeps "
                    // -CANCELLA", matching neither test. With nothing selected a
                    // NullPointerException is logged by the catch and the dialog stays open.
                    tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
                    tipooperazione = edit.getSelectionModel().getSelectedItem().substring(5, edit.getSelectionModel().getSelectedItem().length());
                    if (tipooperazione.contains("IN")) {
                        tipooperazione = "I";
                    } else if (tipooperazione.contains("AG")) {
                        tipooperazione = "A";
                    }

                    List<ColumnTableGridVasiVinariInvio> lis2 = new ArrayList<>();
                    List<ColumnTableClienti> lis = null;

                    // A contains test, so CANCSOGG and CANCTRASP also reach the client picker,
                    // while CANCVASO reaches the vessel branch.
                    if (tipoOper.contains("TRASP") || tipoOper.contains("SOGG")) {

                        // The picker is a separate modal stage; showAndWait blocks here until the
                        // user closes it, after which its controller's list is read.
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchClienteLista.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Ricerca");
                        Pane root = (Pane) loader.load();
                        Scene scene = new Scene(root);
                        stage.setScene(scene);
                        stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));

                        final SearchClientiListaController controller = loader.getController();

                        // The client list is filled before showing, for the current company and
                        // sub-company and an empty first argument.
                        controller.fillTable("", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ);
                        // APPLICATION_MODAL blocks input to every other window of the application
                        // while the picker is open.
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        lis = controller.getLista();
                        // A null or empty selection sends nothing; the dialog still closes below.
                        if (lis != null) {
                            if (lis.size() > 0) {
                                senderTraspSogg(tipoOper, lis, tipooperazione, tipoInvio);
                            }
                        }

                    } else if (tipoOper.contains("VASO")) {

                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVaso.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Ricerca");
                        Pane root = (Pane) loader.load();
                        Scene scene = new Scene(root);
                        stage.setScene(scene);
                        stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));

                        final SearchVasoController controller = loader.getController();

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        // Same flow as the client branch, using the vessel picker's list.
                        lis2 = controller.getLista();
                        if (lis2 != null) {
                            if (lis2.size() > 0) {

                                senderVaso(tipoOper, lis2, tipooperazione, tipoInvio);
                            }
                        }

                    }

                    // Reached only after the picker has closed and any send has been started.
                    dialog.close();
                } catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        });

        // Closes without sending anything.
        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(new EventHandler<ActionEvent>() {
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

        dialogLayout.setActions(new Node[]{lolo});
        dialog.setDialogContainer(stack_filev);
        dialog.show();
    }

    /**
     * Picks the send by an exact upper-case match of tipoOper: TRASP and SOGG build JSON with
     * makeJSONSoggTrasp and pass the operation letter; CANCSOGG and CANCTRASP build it with
     * makeJSONCancSoggTrasp and need no operation.
     */
    private void senderTraspSogg(String tipoOper, List<ColumnTableClienti> lis, String tipooperazione, String tipoInvio) {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            //COMUNICAZIONE FINICA
            try {

                // Cleared before onCreateForm, which assigns a new progress dialog to the same
                // field.
                wd = null;
                // Reloads the grid so the new send record appears.
                onCreateForm();
            } catch (JSONException ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        wd.exec("123", inputParam -> {
            try {
                if (tipoOper.toUpperCase().equals("TRASP")) {

                    invioTrasp(tipooperazione, FXMLDocumentController.util.makeJSONSoggTrasp(lis), tipoInvio);

                } else if (tipoOper.toUpperCase().equals("SOGG")) {

                    invioSogg(tipooperazione, FXMLDocumentController.util.makeJSONSoggTrasp(lis), tipoInvio);

                }else if (tipoOper.toUpperCase().equals("CANCSOGG")) {

                    cancellaSogg(FXMLDocumentController.util.makeJSONCancSoggTrasp(lis), tipoInvio);

                } else if (tipoOper.toUpperCase().equals("CANCTRASP")) {

                    cancellaTrasp(FXMLDocumentController.util.makeJSONCancSoggTrasp(lis), tipoInvio);

                }
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Same pattern as senderTraspSogg for vessels; only an exact "VASO" code starts a send, using
     * makeJSONSendVasoT.
     */
    private void senderVaso(String tipoOper, List<ColumnTableGridVasiVinariInvio> lis, String tipooperazione, String tipoInvio) {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            //COMUNICAZIONE FINICA
            try {

                wd = null;
                onCreateForm();
            } catch (JSONException ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        wd.exec("123", inputParam -> {
            try {
                if (tipoOper.toUpperCase().equals("VASO")) {
                    invioVaso(tipooperazione, FXMLDocumentController.util.makeJSONSendVasoT(lis), tipoInvio);
                }
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Every send helper reads the "lista" array only to pass its length as a string count, e.g.
     * three entries give "3"; a JSON without "lista" throws JSONException, which the caller's
     * catch logs.
     */
    private void cancellaTrasp(JSONObject json, String tipoInvio) throws JSONException {
        JSONArray js = json.getJSONArray("lista");

        // The send returns a transmission id, which is then checked with the same service name;
        // the result of verificaTrasmissione is not used here.
        String id_trasmissione = FXMLDocumentController.util.sendCancTrasp(tipoInvio, json, "CancTrasSiRPV", String.valueOf(js.length()));
        FXMLDocumentController.util.verificaTrasmissione(tipoInvio, id_trasmissione, "CancTrasSiRPV");

    }

    private void cancellaSogg(JSONObject json, String tipoInvio) throws JSONException {
        JSONArray js = json.getJSONArray("lista");

        // Same pattern for the client delete service.
        String id_trasmissione = FXMLDocumentController.util.sendCancSoggetto(tipoInvio, json, "CancSoggSiRPV", String.valueOf(js.length()));
        FXMLDocumentController.util.verificaTrasmissione(tipoInvio, id_trasmissione, "CancSoggSiRPV");

    }

    private void invioVaso(String tipooperazione, JSONObject json, String tipoInvio) throws JSONException {
        JSONArray js = json.getJSONArray("lista");

        // Vessel send; unlike the deletes it also passes the operation letter ("I", "A" or the raw
        // text).
        String id_trasmissione = FXMLDocumentController.util.sendVaso(tipoInvio, tipooperazione, "VasiSiRPV", json, String.valueOf(js.length()));
        FXMLDocumentController.util.verificaTrasmissione(tipoInvio, id_trasmissione, "VasiSiRPV");

    }

    private void invioSogg(String tipooperazione, JSONObject json, String tipoInvio) throws JSONException {
        JSONArray js = json.getJSONArray("lista");

        // Client send with operation letter, then check of the returned transmission.
        String id_trasmissione = FXMLDocumentController.util.sendSoggetto(tipoInvio, tipooperazione, "SoggSiRPV", json, String.valueOf(js.length()));
        FXMLDocumentController.util.verificaTrasmissione(tipoInvio, id_trasmissione, "SoggSiRPV");

    }

    private void invioTrasp(String tipooperazione, JSONObject json, String tipoInvio) throws JSONException {
        JSONArray js = json.getJSONArray("lista");

        // Carrier send with operation letter, then check of the returned transmission.
        String id_trasmissione = FXMLDocumentController.util.sendTrasportatore(tipoInvio, tipooperazione, "TrasSiRPV", json, String.valueOf(js.length()));
        FXMLDocumentController.util.verificaTrasmissione(tipoInvio, id_trasmissione, "TrasSiRPV");

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {

            //TABLE VIEW AND DATA
            lista = FXCollections.observableArrayList();

            // Property names must exist on ColumnTableGeneraSoggettiT; note column_codicemessaggio
            // reads column_codiceesito, column_dadata reads column_datamin and column_adata reads
            // column_datamax.
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));

            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_magazzino.setCellValueFactory(new PropertyValueFactory<>("column_magazzino"));

            column_ninviierrore.setCellValueFactory(new PropertyValueFactory<>("column_ninviierrore"));
            column_ninviiok.setCellValueFactory(new PropertyValueFactory<>("column_ninviiok"));
            column_ninviitot.setCellValueFactory(new PropertyValueFactory<>("column_ninviitot"));
            column_servizio.setCellValueFactory(new PropertyValueFactory<>("column_servizio"));

            column_tipo.setCellValueFactory(new PropertyValueFactory<>("column_tipo"));
            column_codicemessaggio.setCellValueFactory(new PropertyValueFactory<>("column_codiceesito"));
            column_messaggio.setCellValueFactory(new PropertyValueFactory<>("column_messaggio"));

            column_dadata.setCellValueFactory(new PropertyValueFactory<>("column_datamin"));
            column_adata.setCellValueFactory(new PropertyValueFactory<>("column_datamax"));

            filteredData = new FilteredList<>(lista, p -> true);
            // 2. Set the filter Predicate whenever the filter changes.

            editText_searchEsito.textProperty().addListener((observable, oldValue, newValue) -> {
                // Each listener replaces the whole predicate, but a passing row is still checked
                // by matchesAll against the current text of all four fields, so the filters
                // combine: with Esito "err" and Servizio "sogg", a row must contain both.
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all persons.
                    if (newValue == null || newValue.isEmpty()) {
                        return matchesAll(person);
                    }
                    String lowerCaseFilter = newValue.toLowerCase();
                    if (person.getColumn_codiceesito().toLowerCase().contains(lowerCaseFilter)) {
                        return matchesAll(person);
                    }
                    table.refresh();
                    return false; // Does not match.
                });
            });
            // Same pattern, keyed on the service column.
            editText_searchServizio.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all persons.
                    if (newValue == null || newValue.isEmpty()) {
                        return matchesAll(person);
                    }
                    String lowerCaseFilter = newValue.toLowerCase();
                    if (person.getColumn_servizio().toLowerCase().contains(lowerCaseFilter)) {
                        return matchesAll(person);
                    }
                    table.refresh();
                    return false; // Does not match.
                });
            });
            // Same pattern, keyed on the tipo column.
            editText_searchTipo.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all persons.
                    if (newValue == null || newValue.isEmpty()) {
                        return matchesAll(person);
                    }
                    String lowerCaseFilter = newValue.toLowerCase();
                    if (person.getColumn_tipo().toLowerCase().contains(lowerCaseFilter)) {
                        return matchesAll(person);
                    }
                    table.refresh();
                    return false; // Does not match.
                });
            });
            // Same pattern on the date text; typing "-03-" keeps rows whose dd-mm-yyyy part has
            // month 03.
            editTexy_searchData.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all persons.
                    if (newValue == null || newValue.isEmpty()) {
                        return matchesAll(person);
                    }
                    String lowerCaseFilter = newValue.toLowerCase();
                    if (person.getColumn_data().toLowerCase().contains(lowerCaseFilter)) {
                        return matchesAll(person);
                    }
                    table.refresh();
                    return false; // Does not match.
                });
            });
            // 3. Wrap the FilteredList in a SortedList. 
            SortedList<ColumnTableGeneraSoggettiT> sortedData = new SortedList<>(filteredData);

            // 4. Bind the SortedList comparator to the TableView comparator.
            sortedData.comparatorProperty().bind(table.comparatorProperty());

            // 5. Add sorted and filtered data to the table.
            table.setItems(sortedData);

            // Deferred because onCreateForm needs stack_filev's window, which does not exist yet
            // while initialize runs.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        onCreateForm();
                    } catch (JSONException ex) {
                        Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // Colours the whole row according to the sent / ok / error counters
            column_ninviiok.setCellFactory(column -> {
                // The cell reaches its TableRow so it can style the whole row from the three
                // counters of that row's record.
                return new TableCell<ColumnTableGeneraSoggettiT, String>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        setText(empty ? "" : getItem().toString());
                        setGraphic(null);

                        TableRow currentRow = getTableRow();

                        if (!isEmpty()) {

                            String rower = item.toString().replace("null", "");
                            if (rower.equals("")) {
                                rower = "0";
                            }

                            // Rows are reused while scrolling and may have no record attached;
                            // they are skipped.
                            if (currentRow.getItem() != null) {
                                // contatoreOZero turns null, blank or "null" into "0" so
                                // BigInteger can parse it; any other non-integer text makes new
                                // BigInteger throw NumberFormatException.
                                String nok = contatoreOZero(((ColumnTableGeneraSoggettiT) currentRow.getItem()).getColumn_ninviiok());
                                String ntot = contatoreOZero(((ColumnTableGeneraSoggettiT) currentRow.getItem()).getColumn_ninviitot());
                                String nerr = contatoreOZero(((ColumnTableGeneraSoggettiT) currentRow.getItem()).getColumn_ninviierrore());

                                // Rules are tried in order: tot equal to ok gives green, so 0/0/0
                                // is green too; errors with some ok give blue; no errors and no
                                // ok, or no errors with ok below tot, get the style in the next
                                // two branches; the rest is red, e.g. tot 5, ok 0, errors 5.
                                if (new BigInteger(ntot).intValue() == new BigInteger(nok).intValue()) {
                                    currentRow.setStyle("-fx-background-color:lightgreen");
                                } else if (new BigInteger(nerr).intValue() > 0 && new BigInteger(nok).intValue() > 0) {
                                    currentRow.setStyle("-fx-background-color:lightblue;");
                                } else if (new BigInteger(nerr).intValue() == 0 && new BigInteger(nok).intValue() == 0) {
                                    currentRow.setStyle("-fx-background-color:#whitesmoke;");
                                } else if (new BigInteger(nerr).intValue() == 0 && new BigInteger(nok).intValue() > 0 && new BigInteger(ntot).intValue() > new BigInteger(nok).intValue()) {
                                    currentRow.setStyle("-fx-background-color:#whitesmoke;");
                                } else {
                                    currentRow.setStyle("-fx-background-color:#DD4B39;");
                                }
                            }

                        }
                    }

                };
            });
        } catch (Exception ex) {
            // Any setup failure is shown in an error alert instead of stopping the FXML load.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * True only if every search field is empty or is a case-insensitive substring of its column in
     * this row.
     */
    private boolean matchesAll(ColumnTableGeneraSoggettiT person) {
        return matchesField(editText_searchEsito.getText(), person.getColumn_codiceesito())
                && matchesField(editText_searchServizio.getText(), person.getColumn_servizio())
                && matchesField(editText_searchTipo.getText(), person.getColumn_tipo())
                && matchesField(editTexy_searchData.getText(), person.getColumn_data());
    }

    /**
     * A null or empty filter accepts the value; otherwise the test is a lower-case contains.
     */
    private boolean matchesField(String filter, String value) {
        return filter == null || filter.isEmpty() || value.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * Normalises a counter for parsing: " 7 " gives "7", while null, blank or "null" give "0".
     */
    private String contatoreOZero(String valore) {
        if (valore == null || valore.trim().isEmpty() || valore.trim().equals("null")) {
            return "0";
        }
        return valore.trim();
    }

    @FXML
    void btnCSV(ActionEvent event) {

    }

    /**
     * Does nothing when no row is selected; otherwise opens the detail dialog for the selected
     * record's id.
     */
    @FXML
    void btnDettaglio(ActionEvent event) {
        ColumnTableGeneraSoggettiT t = table.getSelectionModel().getSelectedItem();

        if (t != null) {
            alertDettaglio(t.getColumn_id());
        }
    }

    @FXML
    void btnVerifica(ActionEvent event) throws JSONException {

        wd = new WorkIndicatorDialog<>(stack_filev.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {

            // Read before wd is cleared, as the message travels through the shared field.
            if (wd.labelWord != null && !wd.labelWord.equals("")) {
                RicercaStampaOperazioneController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;

            table.refresh();

        });
        wd.exec("123", inputParam -> {
            try {

                // The selection is read when the task runs, not when the button is pressed.
                ColumnTableGeneraSoggettiT dt = table.getSelectionModel().getSelectedItem();
                if (dt != null) {

                    FXMLDocumentController.util.verificaTrasmissione(dt.getColumn_tipo().toLowerCase(), dt.getColumn_idtrasmissione(), dt.getColumn_servizio());

                }
                refreshList();
            } catch (Exception ex) {
                // getMessage may be null, in which case no toast is shown.
                wd.labelWord = ex.getMessage();
            }

            return 1;
        });

    }

    @FXML
    void btnRefresh(ActionEvent event) {
        try {
            refreshList();
        } catch (JSONException ex) {
            Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParseException ex) {
            Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each add or delete button only passes its code, which decides the combo choices, the picker
     * window and the send used.
     */
    @FXML
    void btnAggiungiSogg(ActionEvent event) {
        alertDialogTESTREALE("SOGG");
    }

    @FXML
    void btnAggiungiTrasp(ActionEvent event) {
        alertDialogTESTREALE("TRASP");
    }

    @FXML
    void btnEliminaSogg(ActionEvent event) {
        alertDialogTESTREALE("CANCSOGG");
    }

    @FXML
    void btnEliminaTrasp(ActionEvent event) {
        alertDialogTESTREALE("CANCTRASP");
    }

    @FXML
    void btnEliminaVaso(ActionEvent event) {
        alertDialogTESTREALE("CANCVASO");
    }

    @FXML
    void btnAggiungiVaso(ActionEvent event) {
        alertDialogTESTREALE("VASO");
    }

    /**
     * Main reload path, used at start-up, after every send and after a check; any error from
     * refreshList ends up as an error toast.
     */
    public void onCreateForm() throws JSONException {
        wd = new WorkIndicatorDialog<>(stack_filev.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {

            if (wd.labelWord != null && !wd.labelWord.equals("")) {
                RicercaStampaOperazioneController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;
            table.refresh();
        });
        wd.exec("123", inputParam -> {
            try {

                refreshList();
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }

            return 1;
        });

    }

    /**
     * Fetches the client codes from the server: a tipo containing "test" in any case uses the TEST
     * request, anything else the plain one; returns the "codice" of each element of "lista".
     */
    private List<String> getCodiciSoggSIAN(String tipo) throws JSONException {
        List<String> listas = new ArrayList<>();
        String data_select = "";
        if (tipo.toLowerCase().contains("test")) {
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        } else {
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }

        // On an "#ERR:" reply the list is returned empty.
        if (!data_select.contains("#ERR:")) {
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();

            // org.json's getJSONArray throws JSONException when "lista" is missing rather than
            // returning null.
            JSONArray lista = rec.getJSONArray("lista");

            if (lista != null) {
                int ch = 0;
                for (int j = 0; j < lista.length(); j++) {
                    JSONObject obj = lista.getJSONObject(j);
                    String codiceSogg = obj.getString("codice");
                    listas.add(codiceSogg);
                }

            }
        }
        return listas;
    }

    /**
     * Like getCodiciSoggSIAN for carriers, but the choice is inverted: only a tipo containing
     * "REALE" uses the real request, so "" or "TEST" both use the TEST one.
     */
    private List<String> getCodiciTraspSIAN(String tipo) throws JSONException {
        List<String> listas = new ArrayList<>();
        String data_select = "";
        if (tipo.toUpperCase().contains("REALE")) {
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@");
        } else {
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@");
        }

        if (!data_select.contains("#ERR:")) {

            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();

            JSONArray lista = rec.getJSONArray("lista");

            if (lista != null) {
                int ch = 0;
                for (int j = 0; j < lista.length(); j++) {
                    JSONObject obj = lista.getJSONObject(j);
                    String codiceSogg = obj.getString("codice");
                    listas.add(codiceSogg);
                }

            }
        }
        return listas;
    }

    /**
     * Aggiorna i valori della tabella facendo la comunicazione con il server
     */
    private void refreshList() throws JSONException, UnsupportedEncodingException, ParseException {

        // Each empty picker falls back to today; bounds become "yyyy-MM-dd 00:00:00" for the start
        // and "yyyy-MM-dd 23:00:00" for the end.
        LocalDate dtp1 = dtp_dadata.getValue();
        LocalDate dtp2 = dtp_adata.getValue();

        String dadata = "";
        String adata = "";

        if (dtp1 != null) {
            dadata = dtp1.toString() + " 00:00:00";
        } else {
            dadata = LocalDate.now().toString() + " 00:00:00";
        }

        if (dtp2 != null) {
            adata = dtp2.toString() + " 23:00:00";
        } else {
            adata = LocalDate.now().toString() + " 23:00:00";
        }

        // Rows are gathered here first so the shown list changes in one setAll.
        List<ColumnTableGeneraSoggettiT> nuovi = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[][]> utils = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);

        tipoSQL.add("select");
        // Restricts to the current company, sub-company and GLOBAL_ICQRF and to the date range,
        // newest first by the formatted dater text.
        strSQL.add("SELECT id,datainvio,orainvio,tipo,operazione,codice_errore,messaggio_errore,id_trasmissione,ninviitot,ninviiok,ninviierrore FROM"
                + "(SELECT CONCAT(DATE_FORMAT(datainvio, '%d-%m-%Y'),' ',orainvio) AS dater,"
                + "id,DATE_FORMAT(datainvio, '%d-%m-%Y') AS datainvio,orainvio,tipo,operazione,"
                + "codice_errore,messaggio_errore,id_trasmissione,ninviitot,ninviiok,ninviierrore FROM "
                + "gen_t_invii AS a WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'  AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND datainvio>='" + dadata + "' AND datainvio<='" + adata + "') AS a "
                + " ORDER BY dater DESC ");

        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        // On an error reply an alert shows the raw text and nuovi stays empty, so the grid is
        // cleared.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String id = rec.get("id").toString();
                String datainvio = rec.get("datainvio").toString();
                String orainvio = rec.get("orainvio").toString();
                String tipo = rec.get("tipo").toString();
                String operazione = rec.get("operazione").toString();
                String codice_errore = rec.get("codice_errore").toString();
                String messaggio_errore = rec.get("messaggio_errore").toString();
                String id_trasmissione = rec.get("id_trasmissione").toString();
                // Shown and filtered date text: the dd-mm-yyyy date from the query, a space, then
                // orainvio.
                String data = datainvio + " " + orainvio;
                String ninviitot = rec.get("ninviitot").toString();
                String ninviiok = rec.get("ninviiok").toString();
                String ninviierrore = rec.get("ninviierrore").toString();

                String datamax = "";
                String datamin = "";
                // Only records whose operazione is exactly "OperSiRPV" get a date range, looked up
                // by transmission id and converted by AnnoMeseGiornoTOGiornoMeseAnno; others keep
                // empty strings.
                if (operazione.equals("OperSiRPV")) {
                    datamax = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(FXMLDocumentController.ricerca.getMaxRangeDateOperInvio(id_trasmissione));
                    datamin = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(FXMLDocumentController.ricerca.getMinRangeDateOperInvio(id_trasmissione));
                }

                // The third argument is always empty, and datamax is passed before datamin.
                nuovi.add(new ColumnTableGeneraSoggettiT(id, data, "", operazione, ninviitot, ninviiok, ninviierrore, codice_errore, messaggio_errore, tipo, id_trasmissione, datamax, datamin));
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
        // lista backs the table, so it is changed on the JavaFX application thread through
        // Platform.runLater.
        Platform.runLater(() -> lista.setAll(nuovi));
    }

}
