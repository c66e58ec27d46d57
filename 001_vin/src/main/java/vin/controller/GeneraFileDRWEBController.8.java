package vin.controller;

import com.jfoenix.controls.JFXDatePicker;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;
import org.json.JSONException;
import vin.Class.ColumnTableGeneraFileDRWEB;
import vin.Class.EditingCellBoolean;
import vin.Class.SpinnerTableCell;
import vin.Class.WorkIndicatorDialog;

/**
 * Controller for the table of operations to flag for file generation. Rows are shown from lista,
 * the flag column toggles per row, and progressivo is edited with a spinner.
 */
public class GeneraFileDRWEBController implements Initializable { 

    @FXML
    private JFXDatePicker dtp_dadata;

    @FXML
    private JFXDatePicker dtp_adata;

    @FXML
    private StackPane stack_file;

    @FXML
    private TableView<ColumnTableGeneraFileDRWEB> table;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, Integer> column_id;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, Boolean> column_inviosian;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_dataoper;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_codoper;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, Integer> column_progressivo;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_sigladoc;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_numerodoc;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_numerodocgiust;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_datadocgiust;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_codclifordoc;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_codcomm;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_tipooper;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, Integer> column_numeroprodriga;

    ObservableList<ColumnTableGeneraFileDRWEB> lista = FXCollections.observableArrayList();

    @FXML
    private Label lbl_countoperazioni;

    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_descrcomm;

    @FXML
    private Label lbl_numerodata;

    /**
     * Flags every loaded row. The counter then equals the list size because all rows are now
     * flagged.
     */
    @FXML
    void btnActionSelezionaTutto(ActionEvent event) {
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_inviosian(true);
        }

        table.refresh();
        lbl_countoperazioni.setText("N.Operazioni : " + lista.size());

    }

    WorkIndicatorDialog wd = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {

            lbl_countoperazioni.setText("N.Operazioni : 0");
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codoper.setCellValueFactory(new PropertyValueFactory<>("column_codoper"));
            column_datadocgiust.setCellValueFactory(new PropertyValueFactory<>("column_datadocgiust"));
            column_dataoper.setCellValueFactory(new PropertyValueFactory<>("column_dataoper"));
            column_inviosian.setCellValueFactory(new PropertyValueFactory<>("column_inviosian"));
            column_numerodoc.setCellValueFactory(new PropertyValueFactory<>("column_numerodoc"));
            column_numerodocgiust.setCellValueFactory(new PropertyValueFactory<>("column_numerodocgiust"));
            column_numeroprodriga.setCellValueFactory(new PropertyValueFactory<>("column_numeroprodriga"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            column_sigladoc.setCellValueFactory(new PropertyValueFactory<>("column_sigladoc"));
            column_codclifordoc.setCellValueFactory(new PropertyValueFactory<>("column_codclifordoc"));
            column_codcomm.setCellValueFactory(new PropertyValueFactory<>("column_codcomm"));
            column_tipooper.setCellValueFactory(new PropertyValueFactory<>("column_tipooper"));
            // This column reads the column_ragsoccodcomm property, not one named after the column,
            // so renaming either side breaks the binding silently.
            column_descrcomm.setCellValueFactory(new PropertyValueFactory<>("column_ragsoccodcomm"));

            Callback<TableColumn<ColumnTableGeneraFileDRWEB, Boolean>, TableCell<ColumnTableGeneraFileDRWEB, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTableGeneraFileDRWEB, Boolean>, TableCell<ColumnTableGeneraFileDRWEB, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };

            // Flag cells are built by EditingCellBoolean. The commit handler below writes the
            // chosen value back to the row item.
            column_inviosian.setCellFactory(invioflag);

            column_inviosian.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableGeneraFileDRWEB, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableGeneraFileDRWEB, Boolean> t) {
                    // Looks up the item by the edited row index in the table's current items, so
                    // the value lands on the row being edited.
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_inviosian((t.getNewValue()));

                }
            });

            // Each non-empty cell gets its own context menu that opens the article detail for its
            // row.
            column_numeroprodriga.setCellFactory(column -> {
                return new TableCell<ColumnTableGeneraFileDRWEB, Integer>() {
                    @Override
                    protected void updateItem(Integer item, boolean empty) {
                        super.updateItem(item, empty);

                        // Cells are reused while scrolling, so an empty or null cell must clear
                        // text and style left by an earlier row.
                        if (item == null || empty) {
                            setText(null);
                            setStyle("");
                        } else {

                            setText(item.toString());
                            setAlignment(Pos.CENTER);

                            ContextMenu cm = new ContextMenu();
                            MenuItem cmti3 = new MenuItem("Dettaglio articoli");
                            cmti3.setOnAction(e -> {
                                try {
                                    // getIndex is read when the menu item is clicked, not when the
                                    // cell was built, so it resolves to the row the cell shows at
                                    // that moment.
                                    ColumnTableGeneraFileDRWEB doc = (ColumnTableGeneraFileDRWEB) getTableView().getItems().get(getIndex());
                                    // Rows without an id have no articles to show, so they are
                                    // skipped.
                                    if (doc.getColumn_id() != null) {
                                        getArticoliSdoppia(doc.getColumn_id());
                                    }
                                } catch (Exception ex) {
                                    // Failures are only logged; the menu action does not report
                                    // them on screen.
                                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            });
                            cm.getItems().add(cmti3);
                            setContextMenu(cm);

                        }
                    }
                };
            });

            table.setItems(lista);

            // Both date pickers start at today, and ultimadatagenerata runs after they are set and
            // the table is bound.
            dtp_adata.setValue(LocalDate.now());
            dtp_dadata.setValue(LocalDate.now());

            ultimadatagenerata();

            Callback<TableColumn<ColumnTableGeneraFileDRWEB, Integer>, TableCell<ColumnTableGeneraFileDRWEB, Integer>> spin
                    = new Callback<TableColumn<ColumnTableGeneraFileDRWEB, Integer>, TableCell<ColumnTableGeneraFileDRWEB, Integer>>() {
                @Override
                public TableCell call(TableColumn p) {
                    // The spinner limits progressivo to the range 1 to 10000.
                    return new SpinnerTableCell<>(1, 10000);
                }
            };

            column_progressivo.setCellFactory(spin);

            column_progressivo.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableGeneraFileDRWEB, Integer>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableGeneraFileDRWEB, Integer> t) {

                    try {

                        System.out.println(t.getNewValue());

                        ColumnTableGeneraFileDRWEB docs = (ColumnTableGeneraFileDRWEB) t.getTableView().getItems().get(t.getTablePosition().getRow());
                        // Passes the row item, its progressivo, codoper and dataoper as read from
                        // the item, plus the new spinner value.
                        actionSpinnerInteger(docs, docs.getColumn_progressivo(), docs.getColumn_codoper(), docs.getColumn_dataoper(), t.getNewValue());

                    } catch (ParseException ex) {
                        Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // Every row gets a context menu to invert the flag, flag from the selected row down,
            // clear all flags, or open the article detail.
            table.setRowFactory(tv -> {
                TableRow<ColumnTableGeneraFileDRWEB> row = new TableRow<>();

                final ContextMenu rowMenu = new ContextMenu();
                MenuItem cmti1 = new MenuItem("Inverti scelta");
                cmti1.setOnAction(e -> {
                    // Toggles the flag on the row's item. The refresh redraws the cells so the
                    // checkbox shows the new value, and focus goes back to the table for keyboard
                    // use.
                    row.getItem().setColumn_inviosian(!row.getItem().getColumn_inviosian());
                    tv.refresh();
                    tv.requestFocus();
                });

                MenuItem cmti3 = new MenuItem("Dettaglio articoli");
                cmti3.setOnAction(e -> {
                    try {

                        if (row.getItem().getColumn_id() != null) {
                            getArticoliSdoppia(row.getItem().getColumn_id());
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });

                MenuItem cmti2 = new MenuItem("Seleziona questo e tutti quelli sotto");
                cmti2.setOnAction(e -> {
                    // Starts at the selection model's selected index and flags every row from
                    // there to the end of the list.
                    for (int i = table.getSelectionModel().getSelectedIndex(); i < lista.size(); i++) {
                        lista.get(i).setColumn_inviosian(true);
                    }
                    tv.refresh();
                    tv.requestFocus();
                    lbl_countoperazioni.setText("N.Operazioni : " + lista.size());

                });

                MenuItem cmti4 = new MenuItem("DE-Seleziona tutto");
                cmti4.setOnAction(e -> {
                    // Clears the flag on every row. The operations counter is not updated here.
                    for (int i = 0; i < lista.size(); i++) {
                        lista.get(i).setColumn_inviosian(false);

                    }
                    tv.refresh();
                    tv.requestFocus();
                });

                // add menu items to menu
                rowMenu.getItems().addAll(cmti1, cmti2, cmti4, cmti3);

                // only display context menu for non-null items:
                row.contextMenuProperty().bind(
                        Bindings.when(Bindings.isNotNull(row.itemProperty()))
                                .then(rowMenu)
                                .otherwise((ContextMenu) null));

                // A primary click anywhere on a filled row toggles its flag. The isEmpty check is
                // needed because empty rows have no item.
                row.setOnMouseClicked(e -> {
                    if (!row.isEmpty() && e.getButton() == MouseButton.PRIMARY) {

                        row.getItem().setColumn_inviosian(!row.getItem().getColumn_inviosian());
                        tv.refresh();
                        tv.requestFocus();

                    }

                });

                return row;
            });

        } catch (JSONException  | ParseException ex) {
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Runs the split on the selected operation. Only codes USSD or CASD qualify, and only when the
     * row is flagged. With no selection nothing happens, and other codes get an error alert.
     */
    @FXML
    void btnSdoppiaOperazione(ActionEvent event) throws JSONException, IOException {

        ColumnTableGeneraFileDRWEB doc = (ColumnTableGeneraFileDRWEB) table.getSelectionModel().getSelectedItem();
        if (doc != null) {

            if (doc.getColumn_codoper().equals("USSD") || doc.getColumn_codoper().equals("CASD")) {

                // A flagged USSD or CASD row opens the work dialog. An unflagged one is silently
                // ignored.
                if (doc.getColumn_inviosian() == true) {

                    // The id is copied into a local so the background lambda can capture it.
                    int ids = doc.getColumn_id();

                    wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

                    // Runs when the dialog task ends and reads its labelWord to decide what to
                    // show.
                    wd.addTaskEndNotification((result) -> {

                        System.out.println(result);
                        // A labelWord starting with the marker "#@" carries a value for
                        // lbl_numerodata, and the first two characters are cut off. For example,
                        // "#@12" shows "12". Any other non-empty text is shown as an error toast.
                        if (!wd.labelWord.equals("") && wd.labelWord.contains("#@")) {

                            lbl_numerodata.setText(wd.labelWord.substring(2, wd.labelWord.length()));

                        } else {

                            if (!wd.labelWord.equals("")) {

                                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

                            }
                        }
                        // Clears the reference once the task has finished, so a later call builds
                        // a fresh dialog.
                        wd = null;

                    });

                    // The work passed to the dialog loads the articles for the captured id. It
                    // always returns 1, and errors are only logged.
                    wd.exec("123", param -> {

                        try {

                            getArticoliSdoppia(ids);

                        } catch (Exception ex) {
                            Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        return 1;
                    });

                }

            } else {

                // Shown for any operation code other than USSD or CASD.
                FXMLDocumentController.util.alertWindow(stack_file, "Operazione non eseguibile", "ERRORE", "ERRORE");

            }

        }

    }

}
