/*
 * Runs a JavaFX screen that lists generated flows for the company, sub-company and code held as
 * globals in FXMLDocumentController, and lets the user add, search, view, annotate, delete,
 * generate, send and withdraw them. Every list load goes through refreshLista. It builds one
 * SELECT, wraps it with util.makeStringJsonDB, sends it to the server through sk1Comm and refills
 * the observable lista bound to the table. Long operations run in a WorkIndicatorDialog kept in
 * the shared field wd: the task lambda stores its outcome text in wd.labelWord, and the end
 * notification reads it to choose a toast or alert, then usually reloads the list. Deleting,
 * sending, withdrawing and generating first require the confirmation word typed into a
 * TextInputDialog.
 */
package belbezo.controller;

import belbezo.classi.ColumnTableFlussoBelbezo;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;
import vin.controller.AnagGeneraSoggettiT;
import vin.controller.FXMLDocumentController;

public class GenerazioneFlussiBelbezoController implements Initializable {

    @FXML
    private TableColumn<ColumnTableFlussoBelbezo, String> column_flusso;
    @FXML
    private TableColumn<ColumnTableFlussoBelbezo, String> column_datainvio;
    @FXML
    private TableColumn<ColumnTableFlussoBelbezo, String> column_periodo;
    @FXML
    private TableColumn<ColumnTableFlussoBelbezo, String> column_tipo;
    @FXML
    private TableColumn<ColumnTableFlussoBelbezo, String> column_id;
    @FXML
    private TableView<ColumnTableFlussoBelbezo> table;
    ObservableList<ColumnTableFlussoBelbezo> lista = FXCollections.observableArrayList();
    @FXML
    private StackPane stack;
    @FXML
    private TableColumn<ColumnTableFlussoBelbezo, Boolean> column_inviato;
    @FXML
    private TableColumn<ColumnTableFlussoBelbezo, Boolean> column_cancellato;
    @FXML
    private TableColumn<ColumnTableFlussoBelbezo, Boolean> column_errori;
    @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private JFXTextField editText_flusso;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // One factory is shared by the three boolean columns. Each call returns a new
        // EditingCellBoolean, because the table asks the factory for a cell for each visible row.
        Callback<TableColumn<ColumnTableFlussoBelbezo, Boolean>, TableCell<ColumnTableFlussoBelbezo, Boolean>> invioflag
                = new Callback<TableColumn<ColumnTableFlussoBelbezo, Boolean>, TableCell<ColumnTableFlussoBelbezo, Boolean>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellBoolean();
            }

        };

        column_inviato.setCellFactory(invioflag);
        // On commit the new checkbox value is written into the row object found by the edited row
        // index, so the model keeps the change and not only the cell. The cancellato and errori
        // columns below repeat this pattern.
        column_inviato.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableFlussoBelbezo, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableFlussoBelbezo, Boolean> cellEvent) {
                cellEvent.getTableView().getItems().get(
                        cellEvent.getTablePosition().getRow()).setColumn_inviato(cellEvent.getNewValue());
            }
        }
        );
        column_cancellato.setCellFactory(invioflag);
        column_cancellato.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableFlussoBelbezo, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableFlussoBelbezo, Boolean> cellEvent) {
                cellEvent.getTableView().getItems().get(
                        cellEvent.getTablePosition().getRow()).setColumn_cancellato(cellEvent.getNewValue());
            }
        }
        );
        column_errori.setCellFactory(invioflag);
        column_errori.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableFlussoBelbezo, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableFlussoBelbezo, Boolean> cellEvent) {
                cellEvent.getTableView().getItems().get(
                        cellEvent.getTablePosition().getRow()).setColumn_errori(cellEvent.getNewValue());
            }
        }
        );

        // PropertyValueFactory resolves each name by reflection on ColumnTableFlussoBelbezo,
        // looking first for a property method such as column_flussoProperty() and then for a
        // getter such as getColumn_flusso(). A misspelt name leaves the column blank instead of
        // failing.
        column_flusso.setCellValueFactory(new PropertyValueFactory("column_flusso"));
        column_datainvio.setCellValueFactory(new PropertyValueFactory("column_datainvio"));
        column_periodo.setCellValueFactory(new PropertyValueFactory("column_periodo"));
        column_tipo.setCellValueFactory(new PropertyValueFactory("column_tipo"));

        // The boolean columns need a value factory as well as the cell factory above: the cell
        // factory only draws the cell, while this supplies the value it shows.
        column_inviato.setCellValueFactory(new PropertyValueFactory("column_inviato"));
        column_cancellato.setCellValueFactory(new PropertyValueFactory("column_cancellato"));
        column_errori.setCellValueFactory(new PropertyValueFactory("column_errori"));

        // The observable list is bound once, so refreshLista only has to clear and refill lista
        // for the table to update.
        table.setItems(lista);

    }
    /**
     * Press point of the mouse inside the scene of the undecorated child window being dragged. All
     * three window openers share these two fields.
     */
    double xOffset = 0;
    double yOffset = 0;
    /**
     * Progress dialog of the current operation. Each operation replaces it, and every end
     * notification reads labelWord from the instance this field holds when the notification runs.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Opens the flow creation window modally and, once it closes, reloads the list with the
     * current filters. Unlike cercaFlusso, an empty from-date is replaced by today, so after
     * adding a flow the list starts from flows generated today. An empty to-date still means no
     * upper bound.
     */
    @FXML
    private void btnAggiungiFlusso(ActionEvent event) throws IOException {
        try {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraGeneraFlusso.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("");
            stage.setScene(new Scene((Pane) loader.load()));
            FinestraGeneraFlusso controller
                    = (FinestraGeneraFlusso) loader.getController();

            // Remembers where inside the window the drag started. Example: pressing at scene point
            // (40, 10) and then dragging to screen point (500, 300) moves the window to (460,
            // 290), so the grabbed point stays under the cursor.
            controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {

                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();

                }
            });
            // Moves the undecorated window with the mouse and dims it to 80% opacity while it
            // moves.
            controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {

                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    stage.setOpacity(0.8f);

                }
            });

            // Opacity is restored both on drag completion and on mouse release, so the window is
            // fully opaque again however the drag ends.
            controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                @Override
                public void handle(DragEvent event) {

                    stage.setOpacity(1.0f);

                }
            });

            controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {

                    stage.setOpacity(1.0f);

                }
            });

            // These stage settings must come before the stage is shown, or JavaFX throws
            // IllegalStateException. Application modality plus an owner window make showAndWait
            // below block this handler until the new window closes, so the reload runs only after
            // the user is done.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initOwner(table.getScene().getWindow());
            stage.setResizable(false);

            stage.showAndWait();
            String da_data = "";
            String a_data = "";
            LocalDate dtp = dtp_adata.getValue();
            if (dtp != null) {
                a_data = dtp.toString();
            }
            dtp = dtp_dadata.getValue();
            if (dtp != null) {
                da_data = dtp.toString();
            }

            String nome_flusso = editText_flusso.getText();

            // With no from-date chosen, today's date in yyyy-MM-dd form (from LocalDate.toString)
            // becomes the lower bound.
            if (da_data.equals("")) {
                da_data = LocalDate.now().toString();
            }
            if (!da_data.equals("")) {

                refreshLista(da_data, a_data, nome_flusso);

            }

        } catch (JSONException ex) {
            Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reloads lista from the server with optional filters: dadata and adata are ISO dates compared
     * with data_generazione, nome_flusso is a substring match on flusso, and an empty string for
     * any of them drops that condition. The query runs inside a WorkIndicatorDialog task, and an
     * exception there only reaches the user as an error toast through labelWord.
     */
    private void refreshLista(String dadata, String adata, String nome_flusso) throws JSONException {
        // The progress dialog is owned by the table's window, so the table must already be in a
        // scene when this runs.
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        // Shows an error toast only when the task left a non-empty message. The task writes
        // labelWord only in its catch block.
        wd.addTaskEndNotification(result -> {

            if (wd != null) {
                if (wd.labelWord != null) {

                    if (!(wd.labelWord.equals(""))) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }

                }

            }

        });
        wd.exec("123", inputParam -> {

            try {

                // Parallel lists describe a batch for makeStringJsonDB: the entry at each index
                // gives the kind, SQL text, array length and last-id flag of one statement. This
                // batch holds exactly one select, so each list gets one element.
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String data_select = "";

                // This single false entry matches the single statement in this batch.
                lastID.add(false);

                // The list is cleared before the request, so an error reply leaves the table empty
                // instead of showing the previous rows.
                lista.clear();

                // Dates come back as dd-mm-yyyy text and nulls as empty strings, so every column
                // read below is present as a string. The three WHERE conditions limit rows to the
                // company, sub-company and code stored in FXMLDocumentController's globals.
                String sql = "SELECT "
                        + "id,"
                        + "IFNULL(tipo,'') AS tipo,"
                        + "IFNULL(flusso,'') AS flusso,"
                        + "IFNULL(DATE_FORMAT(dadata, '%d-%m-%Y'),'') AS dadata,"
                        + "IFNULL(DATE_FORMAT(adata, '%d-%m-%Y'),'') AS adata,"
                        + "IFNULL(DATE_FORMAT(data_inviofile, '%d-%m-%Y'),'') AS data_inviofile,"
                        + "cancellato,"
                        + "inviato,"
                        + "errori,"
                        + "note "
                        + "FROM a_alcoav_testa "
                        + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                        + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                        + "AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";

                if (!(nome_flusso.equals(""))) {
                    // escape the user text before putting it into the query
                    sql += " AND flusso LIKE '%" + nome_flusso.replace("\\", "\\\\").replace("'", "''") + "%' ";
                }
                // Both bounds are inclusive and use the yyyy-MM-dd text from LocalDate.toString.
                if (!(dadata.equals(""))) {
                    sql += " AND data_generazione>='" + dadata + "' ";
                }
                if (!(adata.equals(""))) {
                    sql += " AND data_generazione<='" + adata + "' ";
                }

                strSQL.add(sql);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                // The first argument is OFF here and ON in eliminaFlusso, which also passes type
                // and value arrays. This plain select passes null for both.
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                // The request text is the command name dbInteraction, then the separator #@, then
                // the JSON batch.
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT,
                        "dbInteraction#@" + strJson);

                // A reply containing #ERR: is skipped without setting labelWord, so that case
                // shows no toast and leaves the table empty.
                if (!(data_select.contains("#ERR:"))) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    // Each JSON object is one row. rec.get throws JSONException for a missing key,
                    // and the catch below turns that into an error toast while keeping the rows
                    // already added.
                    for (int i = 0; i < arrayJson.length(); i++) {

                        JSONObject rec = arrayJson.getJSONObject(i);

                        String id = rec.get("id").toString();
                        String flusso = rec.get("flusso").toString();
                        String note = rec.get("note").toString();
                        String tipo = rec.get("tipo").toString();
                        String dadata_ = rec.get("dadata").toString();
                        String adata_ = rec.get("adata").toString();
                        String data_inviofile = rec.get("data_inviofile").toString();
                        String cancellato = rec.get("cancellato").toString();
                        String inviato = rec.get("inviato").toString();
                        String errori = rec.get("errori").toString();

                        // periodo joins both display dates with a spaced bar, giving text of the
                        // form dd-mm-yyyy | dd-mm-yyyy. btnNota splits it back on the bar, so that
                        // method must change with this separator. A null bound gives an empty
                        // side.
                        String periodo = dadata_ + " | " + adata_;

                        // Boolean.parseBoolean returns true only for the text true, ignoring case.
                        // Any other stored value, including 1 or an empty string, shows as false
                        // in the table.
                        lista.add(new ColumnTableFlussoBelbezo(id, flusso, data_inviofile, periodo, tipo,
                                Boolean.parseBoolean(inviato),
                                Boolean.parseBoolean(cancellato), Boolean.parseBoolean(errori), note));

                    }

                }

            } catch (Exception ex) {

                // getMessage can return null, and then the end notification shows no toast.
                wd.labelWord = ex.getMessage();

            }

            return 1;
        });

    }

    /**
     * Deletes the selected flow after confirmation. With no row selected the button does nothing.
     */
    @FXML
    private void btnEliminaFlusso(ActionEvent event) {

        ColumnTableFlussoBelbezo oper = table.getSelectionModel().getSelectedItem();

        if (oper != null) {

            lancioAlertEliminaFlusso(oper.getColumn_id(), oper.getColumn_flusso());

        }
    }

    private void lancioAlertInvioCancellazione(String id, String nome_flusso) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Confermare la cancellazione del flusso " + nome_flusso + " ?");
        dialogim.setContentText("Password (PROCEDI):");

        Optional<String> resultim = dialogim.showAndWait();
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {

            wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {

                if (wd != null) {
                    if (wd.labelWord != null) {

                        if (!"".equals(wd.labelWord)) {
                            FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                        } else {

                            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                        }
                    }
                }

            });
            wd.exec("123", inputParam -> {

                return 1;
            });

        }

    }

    /**
     * Asks for the confirmation word, then runs eliminaFlusso inside a progress task. Any other
     * input, an empty entry or closing the dialog cancels without contacting the server, because
     * the Optional is empty or the trimmed text differs.
     */
    private void lancioAlertEliminaFlusso(String id, String nome_flusso) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Confermare la cancellazione del flusso " + nome_flusso + " ?");
        dialogim.setContentText("Password (PROCEDI):");

        Optional<String> resultim = dialogim.showAndWait();
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {

            wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {

                if (wd != null) {
                    if (wd.labelWord != null) {

                        // eliminaFlusso stores the raw server reply in labelWord, so the #ERR:
                        // marker decides between error and success. A null labelWord shows nothing
                        // and skips the reload.
                        if (wd.labelWord.contains("#ERR:")) {
                            FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                        } else {
                            try {

                                FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                                // wd is cleared before refreshLista, which creates its own
                                // progress dialog in the same field.
                                wd = null;

                                String dadata = "";
                                String adata = "";

                                LocalDate dtp_dadata = this.dtp_dadata.getValue();
                                LocalDate dtp_adata = this.dtp_adata.getValue();

                                if (dtp_adata != null) {
                                    adata = dtp_adata.toString();
                                }
                                if (dtp_dadata != null) {
                                    dadata = dtp_dadata.toString();
                                }

                                // The reload filters on the deleted flow's own name, not on the
                                // search field, together with the current date pickers. With empty
                                // pickers no date bound is applied.
                                refreshLista(dadata, adata, nome_flusso);

                            } catch (JSONException ex) {
                                Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        }
                    }
                }

            });
            // A JSONException from eliminaFlusso is logged here and does not reach the end
            // notification.
            wd.exec("123", inputParam -> {

                try {
                    eliminaFlusso(id);
                } catch (JSONException ex) {
                    Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });

        }

    }

    /**
     * Collects the statements produced by sqlUtil.delete_a_alcoav_testa, delete_a_alcoav_c and
     * delete_a_alcoav_f for one id, in that order, and sends them in a single request. After each
     * helper call, its statement lists are appended to the local lists, so statement order matches
     * call order. The type and value arrays of each call are keyed 0, 1 and 2 in ipos and alores.
     */
    private void eliminaFlusso(String id) throws JSONException {

        // iterator numbers the helper calls and keys ipos and alores. It must advance after each
        // put, so the three entries land at 0, 1 and 2 and none overwrites another.
        int iterator = 0;
        String[] res = new String[1];
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String sql = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();

        // The helper's public lists are read straight after each call and before the next helper
        // runs, so each slice of the batch comes from its own call.
        FXMLDocumentController.sqlUtil.delete_a_alcoav_testa(id);

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator = iterator + 1;

        FXMLDocumentController.sqlUtil.delete_a_alcoav_c(id);

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

        iterator = iterator + 1;

        FXMLDocumentController.sqlUtil.delete_a_alcoav_f(id);

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

        iterator = iterator + 1;

        // Turns the two keyed maps into the two-dimensional arrays that makeStringJsonDB takes for
        // typed values.
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);

        // The whole reply goes into labelWord, where lancioAlertEliminaFlusso's end notification
        // looks for #ERR:. The caller must have set wd before this runs.
        wd.labelWord = data_select;

    }
    ComboBox<String> edit;
    ComboBox<String> edit2;

    /**
     * Trimmed text of the last option chosen in the send dialog.
     */
    String tipoInvio = "";

    /**
     * Offers twelve send and withdraw options for the selected row in a JFoenix dialog over the
     * stack pane. Each option text names an environment (TEST or REALE), an action (INVIO or
     * ELIMINA) and a scope (GLOBALE, MOVIMENTI or GARANZIE). Nothing opens without a selected row.
     */
    @FXML
    private void btnInviaFlusso(ActionEvent event) {

        ColumnTableFlussoBelbezo oper = table.getSelectionModel().getSelectedItem();

        if (oper != null) {

            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("TEST - REALE"));
            // A new combo box is built each time the dialog opens and replaces the one in the
            // field, so no selection carries over.
            edit = new ComboBox();

            edit.getItems().add("TEST-INVIO GLOBALE");
            edit.getItems().add("TEST-INVIO RECORD MOVIMENTI");
            edit.getItems().add("TEST-INVIO RECORD GARANZIE");

            edit.getItems().add("REALE-INVIO GLOBALE");
            edit.getItems().add("REALE-INVIO RECORD MOVIMENTI");
            edit.getItems().add("REALE-INVIO RECORD GARANZIE");

            edit.getItems().add("TEST-ELIMINA GLOBALE");
            edit.getItems().add("TEST-ELIMINA RECORD MOVIMENTI");
            edit.getItems().add("TEST-ELIMINA RECORD GARANZIE");

            edit.getItems().add("REALE-ELIMINA GLOBALE");
            edit.getItems().add("REALE-ELIMINA RECORD MOVIMENTI");
            edit.getItems().add("REALE-ELIMINA RECORD GARANZIE");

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

                        // With nothing chosen, getSelectedItem returns null and trim throws. The
                        // catch below logs it, and the dialog stays open because close is skipped.
                        tipoInvio = edit.getSelectionModel().getSelectedItem().trim();

                        // Each of the twelve option texts maps to one call: INVIO options go to
                        // inviaALCOAV and ELIMINA options to inviaEliminaALCOAV, with TEST or
                        // REALE and the scope word. For example, REALE-ELIMINA RECORD MOVIMENTI
                        // becomes inviaEliminaALCOAV with REALE and MOVIMENTI.
                        switch (tipoInvio) {
                            case "TEST-INVIO GLOBALE": {
                                inviaALCOAV("TEST", "GLOBALE");
                                break;
                            }
                            case "REALE-INVIO GLOBALE": {
                                inviaALCOAV("REALE", "GLOBALE");
                                break;
                            }
                            case "TEST-ELIMINA GLOBALE": {
                                inviaEliminaALCOAV("TEST", "GLOBALE");
                                break;
                            }
                            case "REALE-ELIMINA GLOBALE": {
                                inviaEliminaALCOAV("REALE", "GLOBALE");
                                break;
                            }
                            case "TEST-ELIMINA RECORD MOVIMENTI": {
                                inviaEliminaALCOAV("TEST", "MOVIMENTI");
                                break;
                            }
                            case "REALE-ELIMINA RECORD MOVIMENTI": {
                                inviaEliminaALCOAV("REALE", "MOVIMENTI");
                                break;
                            }
                            case "TEST-ELIMINA RECORD GARANZIE": {
                                inviaEliminaALCOAV("TEST", "GARANZIE");
                                break;
                            }
                            case "REALE-ELIMINA RECORD GARANZIE": {
                                inviaEliminaALCOAV("REALE", "GARANZIE");
                                break;
                            }
                            case "TEST-INVIO RECORD MOVIMENTI": {
                                inviaALCOAV("TEST", "MOVIMENTI");
                                break;
                            }
                            case "REALE-INVIO RECORD MOVIMENTI": {
                                inviaALCOAV("REALE", "MOVIMENTI");
                                break;
                            }
                            case "TEST-INVIO RECORD GARANZIE": {
                                inviaALCOAV("TEST", "GARANZIE");
                                break;
                            }
                            case "REALE-INVIO RECORD GARANZIE": {
                                inviaALCOAV("REALE", "GARANZIE");
                                break;
                            }

                        }

                        // The confirmation prompt inside the called method blocks in showAndWait,
                        // so by the time this runs the user has confirmed or cancelled.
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

            dialog.setDialogContainer(stack);
            dialog.show();

        }

    }

    /**
     * Sends the selected flow through util.sendOperazioniDAA_ALCOAV_file with action code I, after
     * the confirmation word. tipo_ambiente and tipo_Invio are passed through unchanged. The reply
     * text decides what is shown, and the list is then reloaded from the current search fields.
     */
    private void inviaALCOAV(String tipo_ambiente, String tipo_Invio) {

        ColumnTableFlussoBelbezo oper = table.getSelectionModel().getSelectedItem();

        if (oper != null) {

            String id = oper.getColumn_id();
            String tipo = oper.getColumn_tipo();
            String nome_flusso = oper.getColumn_flusso();
            String periodo = oper.getColumn_periodo();

            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare l'invio del flusso " + nome_flusso + " - " + periodo + "?");
            dialogim.setContentText("Password (PROCEDI):");

            Optional<String> resultim = dialogim.showAndWait();
            // The typed text is trimmed, so surrounding spaces are accepted. Closing the dialog
            // gives an empty Optional and cancels.
            if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {

                wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

                wd.addTaskEndNotification(result -> {

                    try {
                        if (wd != null) {
                            if (wd.labelWord != null) {

                                if (!(wd.labelWord.equals(""))) {

                                    // A reply containing either progressive-record marker is
                                    // treated as an error and shown in an alert. Any other
                                    // non-empty reply is shown in a success alert so its text can
                                    // be read, and an empty reply gives only a success toast.
                                    if (wd.labelWord.contains("E Progressivo record") || wd.labelWord.contains("S Progressivo record")) {

                                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");

                                    } else {

                                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "SUCCESS", "SUCCESS");

                                    }

                                } else {
                                    FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                                }

                            }
                        }

                        // wd is cleared before cercaFlusso, whose refreshLista installs a new
                        // progress dialog. A JSONException from that reload is only logged.
                        wd = null;
                        cercaFlusso();
                        table.refresh();

                    } catch (JSONException ex) {
                        Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                });
                wd.exec("123", inputParam -> {
                    try {

                        // Only rows whose type is ALCOAV are sent. For any other type this task
                        // does not write labelWord.
                        switch (tipo) {
                            case "ALCOAV": {
                                wd.labelWord = FXMLDocumentController.util.sendOperazioniDAA_ALCOAV_file(tipo_ambiente, String.valueOf(id), tipo_Invio, "I");
                                break;
                            }
                        }

                    } catch (Exception ex) {
                        Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    return 1;
                });

            }

        }
    }

    /**
     * Follows the same steps as inviaALCOAV but calls generaOperazioniDAA_ALCOAV_file. btnGenera
     * uses it, and the prompt asks to confirm generation instead of sending.
     */
    private void generaALCOAV(String tipo_ambiente, String tipo_Invio) {

        ColumnTableFlussoBelbezo oper = table.getSelectionModel().getSelectedItem();

        if (oper != null) {

            String id = oper.getColumn_id();
            String tipo = oper.getColumn_tipo();
            String nome_flusso = oper.getColumn_flusso();
            String periodo = oper.getColumn_periodo();

            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare la generazione del flusso " + nome_flusso + " - " + periodo + "?");
            dialogim.setContentText("Password (PROCEDI):");

            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {

                wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

                wd.addTaskEndNotification(result -> {

                    try {
                        if (wd != null) {
                            if (wd.labelWord != null) {

                                if (!(wd.labelWord.equals(""))) {

                                    if (wd.labelWord.contains("E Progressivo record") || wd.labelWord.contains("S Progressivo record")) {

                                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");

                                    } else {

                                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "SUCCESS", "SUCCESS");

                                    }

                                } else {
                                    FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                                }

                            }
                        }

                        wd = null;
                        cercaFlusso();
                        table.refresh();

                    } catch (JSONException ex) {
                        Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                });
                wd.exec("123", inputParam -> {
                    try {

                        switch (tipo) {
                            case "ALCOAV": {
                                wd.labelWord = FXMLDocumentController.util.generaOperazioniDAA_ALCOAV_file(tipo_ambiente, String.valueOf(id), tipo_Invio, "I");
                                break;
                            }
                        }

                    } catch (Exception ex) {
                        Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    return 1;
                });

            }

        }

    }

    /**
     * Withdraws a flow by calling the same sender as inviaALCOAV with action code C. It runs only
     * for rows whose inviato flag is true. Otherwise it shows an error toast and asks nothing.
     */
    private void inviaEliminaALCOAV(String tipo_ambiente, String tipo_invio) {

        ColumnTableFlussoBelbezo oper = table.getSelectionModel().getSelectedItem();

        if (oper != null) {

            String id = oper.getColumn_id();
            String tipo = oper.getColumn_tipo();
            String nome_flusso = oper.getColumn_flusso();
            String periodo = oper.getColumn_periodo();

            if (oper.getColumn_inviato()) {

                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Confermare l'eliminazione del flusso " + nome_flusso + " - " + periodo + "?");
                dialogim.setContentText("Password (PROCEDI):");

                Optional<String> resultim = dialogim.showAndWait();
                if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {

                    wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

                    wd.addTaskEndNotification(result -> {

                        try {
                            if (wd != null) {
                                if (wd.labelWord != null) {

                                    // Here any non-empty reply is shown as an error alert, unlike
                                    // inviaALCOAV, which separates the error markers from other
                                    // text.
                                    if (!(wd.labelWord.equals(""))) {

                                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");

                                    } else {
                                        FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                                    }

                                }
                            }

                            wd = null;
                            cercaFlusso();
                            table.refresh();

                        } catch (JSONException ex) {
                            Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    });
                    wd.exec("123", inputParam -> {
                        try {

                            switch (tipo) {
                                case "ALCOAV": {
                                    wd.labelWord = FXMLDocumentController.util.sendOperazioniDAA_ALCOAV_file(tipo_ambiente, String.valueOf(id), tipo_invio, "C");
                                    break;
                                }
                            }

                        } catch (Exception ex) {
                            Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                        return 1;
                    });

                }
            } else {

                FXMLDocumentController.toast.startToast("Flusso da inviare alle Dogane", "ERRORE", "ERRORE");

            }

        }
    }

    /**
     * Reloads with the search fields as they are: an empty date picker drops that bound and the
     * text field filters by name. With all fields empty, every flow for the current globals is
     * listed, with no today default.
     */
    private void cercaFlusso() throws JSONException {

        String da_data = "";
        String a_data = "";
        LocalDate dtp = dtp_adata.getValue();
        if (dtp != null) {
            a_data = dtp.toString();
        }
        dtp = dtp_dadata.getValue();
        if (dtp != null) {
            da_data = dtp.toString();
        }

        String flusso = editText_flusso.getText();

        refreshLista(da_data, a_data, flusso);
    }

    /**
     * A JSONException from building the request is logged, and nothing is shown to the user.
     */
    @FXML
    private void btnCercaFlusso(ActionEvent event) {
        try {
            cercaFlusso();
        } catch (JSONException ex) {
            Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens a maximised detail window for the selected flow. A progress task fills the detail
     * controller with the row's title and id. The end notification shows the window only when no
     * #ERR: text was recorded, and it blocks there until the window closes.
     */
    @FXML
    private void btnVisualizza(ActionEvent event) throws IOException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/GenerazioneFlussoInside.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("");
        stage.setScene(new Scene((Pane) loader.load()));
        GenerazioneFlussoInsideController controller
                = (GenerazioneFlussoInsideController) loader.getController();

        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                xOffset = event.getSceneX();
                yOffset = event.getSceneY();

            }
        });
        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                stage.setOpacity(0.8f);

            }
        });

        controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {

                stage.setOpacity(1.0f);

            }
        });

        controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                stage.setOpacity(1.0f);

            }
        });

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        // This follows the earlier setMaximized(false), so this window opens maximised, unlike the
        // other two child windows.
        stage.setMaximized(true);
        stage.initOwner(table.getScene().getWindow());

        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {

            if (wd != null) {
                if (wd.labelWord != null) {

                    if (wd.labelWord.contains("#ERR:")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    } else {

                        // Both inner tables are refreshed so they redraw after the task has filled
                        // the controller.
                        controller.table_c.refresh();
                        controller.table_f.refresh();

                        stage.showAndWait();

                    }

                }

            }

        });
        // With no row selected, the task leaves the detail controller untouched.
        wd.exec("123", inputParam -> {

            try {

                ColumnTableFlussoBelbezo oper = table.getSelectionModel().getSelectedItem();

                if (oper != null) {

                    controller.nome_flusso.setText("FLUSSO " + oper.getColumn_flusso());

                    controller.setListaC(oper.getColumn_id());
                    controller.setListaF(oper.getColumn_id());
                    controller.setIdTesta(oper.getColumn_id());

                }

            } catch (Exception ex) {

                // The end notification looks for the #ERR: prefix, so any exception here stops the
                // window from opening and shows the text in a toast.
                wd.labelWord = "#ERR:" + ex.toString();

            }

            return 1;
        });

    }

    /**
     * Opens the creation window in note-editing mode for the selected row, filled through
     * modificaNota with the row's id, period, name and note. The list is reloaded after the window
     * closes.
     */
    @FXML
    private void btnNota(ActionEvent event) throws IOException {

        ColumnTableFlussoBelbezo oper = table.getSelectionModel().getSelectedItem();

        if (oper != null) {

            String id = oper.getColumn_id();
            String periodo = oper.getColumn_periodo();
            String note = oper.getColumn_note();

            // periodo is "dd-MM-yyyy | dd-MM-yyyy": convert both ends to yyyy-MM-dd
            String[] peris = periodo.split("\\|", -1);

            // Fixed positions assume the dd-mm-yyyy form built by refreshLista: substring(0,2) is
            // the day, (3,5) the month and (6,10) the year, joined back as yyyy-mm-dd. An empty
            // date side makes substring throw, so both dates must be present.
            String gg = peris[0].trim().substring(0, 2);
            String dd = peris[0].trim().substring(3, 5);
            String yy = peris[0].trim().substring(6, 10);

            String da_data = yy + "-" + dd + "-" + gg;

            gg = peris[1].trim().substring(0, 2);
            dd = peris[1].trim().substring(3, 5);
            yy = peris[1].trim().substring(6, 10);

            String a_data = yy + "-" + dd + "-" + gg;
            String nome_flusso = oper.getColumn_flusso();

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraGeneraFlusso.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("");
            stage.setScene(new Scene((Pane) loader.load()));
            FinestraGeneraFlusso controller
                    = (FinestraGeneraFlusso) loader.getController();

            // Integer.parseInt throws NumberFormatException before the window opens if the id text
            // is not a plain integer.
            controller.modificaNota(Integer.parseInt(id), da_data, a_data, nome_flusso, note);

            controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {

                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();

                }
            });
            controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {

                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    stage.setOpacity(0.8f);

                }
            });

            controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                @Override
                public void handle(DragEvent event) {

                    stage.setOpacity(1.0f);

                }
            });

            controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {

                    stage.setOpacity(1.0f);

                }
            });

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initOwner(table.getScene().getWindow());
            stage.setResizable(false);

            stage.showAndWait();

            // After the window closes, a set date picker replaces the row's date, but an empty one
            // keeps the row's own converted date. With empty pickers the reload therefore covers
            // exactly the edited row's period, and the today default below never applies because
            // da_data is already filled.
            LocalDate dtp = dtp_adata.getValue();
            if (dtp != null) {
                a_data = dtp.toString();
            }
            dtp = dtp_dadata.getValue();
            if (dtp != null) {
                da_data = dtp.toString();
            }

            // The name filter comes from the search field, not from the edited row.
            nome_flusso = editText_flusso.getText();

            if (da_data.equals("")) {
                da_data = LocalDate.now().toString();
            }
            if (!da_data.equals("")) {

                try {
                    refreshLista(da_data, a_data, nome_flusso);
                } catch (JSONException ex) {
                    Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

        }

    }

    /**
     * Asks for the confirmation word, then generates the REALE, GLOBALE file for the selected row
     * through generaALCOAV, which asks for the word a second time. With no row selected,
     * generaALCOAV does nothing after the first prompt.
     */
    @FXML
    private void btnGenera(ActionEvent event) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Confermare la generazione del file sulla cartella temp in wbsclient?\n"
                + "Non verrà inviato alcun file alle Dogane.");
        dialogim.setContentText("Password (PROCEDI):");

        Optional<String> resultim = dialogim.showAndWait();
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {

            try {
                generaALCOAV("REALE", "GLOBALE");
            } catch (Exception ex) {
                Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

}
