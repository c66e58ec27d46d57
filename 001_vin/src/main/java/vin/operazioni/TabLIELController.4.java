package vin.operazioni;
import java.net.URL;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ComboBoxCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoublePoolCompleta;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

public class TabLIELController implements Initializable {
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_altrevarieta1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_altrevarieta2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_giacenzavasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_residuovasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg3;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_id;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_progressivo;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_data;

    /**
     * Reads the configuration flags, binds every column to its row property, installs the editing
     * cells and commit handlers, then loads the data and defaults. All of it runs inside one try
     * block, so any exception stops setup at that point and shows only an error alert. The columns
     * and tables after the failing step are left unconfigured.
     */
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // The parameter map is untyped, so each value is cast to the type expected for its
            // key. A missing GESTIONE_VASCHE becomes null here and then throws when it is unboxed
            // in the check further down.
            HashMap lis = FXMLDocumentController.util.getParameters();
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // Each PropertyValueFactory name must match a property or getter on
            // ColumnTableOperazioniCantina. A mismatch does not fail here; the cell simply shows
            // empty.
            checked.setCellValueFactory(new PropertyValueFactory("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory("column_progressivo"));

            // Gives the selection column a checkbox cell. A fresh cell is returned on every call
            // because the table creates one per visible row.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
                }
            });


            // The three tank tables share the ColumnTablePoolCompleta row type, so the same
            // property names are reused for each. Renaming a property means changing it in all
            // three blocks.
            column_invio1.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca1.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            // This column shows column_residuo, not column_giacenza, even though its name suggests
            // capacity. The matching columns in tables 2 and 3 are bound the same way.
            column_capacitavasca1.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_prodotto1.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescr1.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_altrevarieta1.setCellValueFactory(new PropertyValueFactory("column_altrevarieta"));
            column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_percigp1.setCellValueFactory(new PropertyValueFactory("column_percigp"));
            // column_capacita is bound for all three tables in one place. Their other bindings
            // follow in the per-table blocks below.
            column_capacita1.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            column_capacita2.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            column_capacita3.setCellValueFactory(new PropertyValueFactory("column_capacita"));

            column_invio2.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca2.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca2.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrvasca2.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            column_capacitavasca2.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_prodotto2.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescr2.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_titoloalcolpot2.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoleff2.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_altrevarieta2.setCellValueFactory(new PropertyValueFactory("column_altrevarieta"));
            column_titoloalcoltot2.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));

            column_invio3.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca3.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca3.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrizionevasca3.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            column_residuovasca3.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_qtavascaKg3.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtavascaL3.setCellValueFactory(new PropertyValueFactory("column_qtaL"));


            // Each callback returns a new cell per call, so one callback instance can be shared by
            // several columns without them sharing cell state.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            // Discharge cells (Scarico3) serve the quantity columns of tables 1 and 2. The load
            // cells (Carico3) below serve only table 3.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleScarico3("");
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }
            };
            // This factory is used for the alcohol-content, variety and percentage columns. Their
            // values stay strings in the row model.
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDoubleString = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleString();
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellDoubleQuantita = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoublePoolCompleta();
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> comboBoxTenoreZucchero = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new ComboBoxCell(lista_cmbx_tenorezucchero);
                }
            };
            // When tank management is off, the stock and residual columns are hidden in all three
            // tables. They are still bound, so turning the flag on only needs visibility.
            if (!GESTIONE_VASCHE) {
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca2.setVisible(false);
                column_giacenzavasca3.setVisible(false);
                column_capacitavasca1.setVisible(false);
                column_capacitavasca2.setVisible(false);
                column_residuovasca3.setVisible(false);
            }

            // Fields are cleared and the list refreshed before flag_modifica is reset and resetta
            // runs. This way the form starts in non-edit mode over freshly loaded data.
            editText_prodotto3.setEditable(true);
            clearCampi();
            refreshLista();
            flag_modifica = false;
            resetta();

            /* initial table column 1*/
            column_invio1.setCellFactory(invioflag);
            // Commits on the send flag and quantity columns go to dedicated handlers. The text
            // columns below write their new value straight into the row.
            column_invio1.setOnEditCommit(t -> _lambda$initialize$6(t));
            column_qtaKg1.setCellFactory(scarico);
            column_qtaKg1.setOnEditCommit(t -> _lambda$initialize$7(t));

            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(t -> _lambda$initialize$8(t));

            column_titoloalcolpot1.setCellFactory(cellDoubleString);
            // Writes the committed string into the row at the edited index. This changes only the
            // model object; nothing is persisted here.
            column_titoloalcolpot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().
                                    get(t.getTablePosition().getRow())).setColumn_titoloalcolpot(t.getNewValue());
                        }
                    }
            );
            column_titoloalcoleff1.setCellFactory(cellDoubleString);
            column_titoloalcoleff1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().
                                    get(t.getTablePosition().getRow())).setColumn_titoloalcoleff(t.getNewValue());
                        }
                    }
            );

            column_altrevarieta1.setCellFactory(cellDoubleString);
            column_altrevarieta1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().
                                    get(t.getTablePosition().getRow())).setColumn_altrevarieta(t.getNewValue());
                        }
                    }
            );
            column_titoloalcoltot1.setCellFactory(cellDoubleString);
            column_titoloalcoltot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().
                                    get(t.getTablePosition().getRow())).setColumn_titoloalcoltot(t.getNewValue());
                        }
                    }
            );

            column_percigp1.setCellFactory(cellDoubleString);
            column_percigp1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().
                                    get(t.getTablePosition().getRow())).setColumn_percigp(t.getNewValue());
                        }
                    }
            );

            /* initial table column 2*/
            column_invio2.setCellFactory(invioflag);
            // Table 2 mirrors table 1's editing setup, except that it has no percentage column.
            column_invio2.setOnEditCommit(t -> _lambda$initialize$9(t));
            column_qtaKg2.setCellFactory(scarico);
            column_qtaKg2.setOnEditCommit(t -> _lambda$initialize$10(t));

            column_qtaL2.setCellFactory(scarico);
            column_qtaL2.setOnEditCommit(t -> _lambda$initialize$11(t));

            column_titoloalcolpot2.setCellFactory(cellDoubleString);
            column_titoloalcolpot2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().
                                    get(t.getTablePosition().getRow())).setColumn_titoloalcolpot(t.getNewValue());
                        }
                    }
            );
            column_titoloalcoleff2.setCellFactory(cellDoubleString);
            column_titoloalcoleff2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().
                                    get(t.getTablePosition().getRow())).setColumn_titoloalcoleff(t.getNewValue());
                        }
                    }
            );

            column_altrevarieta2.setCellFactory(cellDoubleString);
            column_altrevarieta2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().
                                    get(t.getTablePosition().getRow())).setColumn_altrevarieta(t.getNewValue());
                        }
                    }
            );

            column_titoloalcoltot2.setCellFactory(cellDoubleString);
            column_titoloalcoltot2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().
                                    get(t.getTablePosition().getRow())).setColumn_titoloalcoltot(t.getNewValue());
                        }
                    }
            );
            /* initial table column 3*/
            column_invio3.setCellFactory(invioflag);
            // Table 3 uses load cells for its quantities. Only the send flag and the two quantity
            // columns are editable.
            column_invio3.setOnEditCommit(t -> _lambda$initialize$12(t));

            column_qtavascaKg3.setCellFactory(carico);
            // Any exception thrown by caricoControlloKg is discarded here. A failing check ends
            // the edit silently instead of reaching the outer error alert.
            column_qtavascaKg3.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>) (t -> {
                try {
                    caricoControlloKg(t);
                } catch (Exception ex) {
                }
            }));

            column_qtavascaL3.setCellFactory(carico);
            // The litre column has its own commit handler, separate from the kilogram check above.
            column_qtavascaL3.setOnEditCommit(t -> _lambda$initialize$13(t));
            /** default impostazioni **/
            dtp_data.setValue(LocalDate.now());

            /**
             * limite caratteri
             */
            Utility.addTextLimiter(note, 250);
            // Every change to the product text, including programmatic ones, goes through this
            // handler.
            editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$initialize$14(observable, oldValue, newValue);
            });
            // The item lists are attached only after all factories and handlers are set. Rows
            // therefore render with the editing cells from the start.
            table_vasca1.setItems(lista_1);
            table_vasca2.setItems(lista_2);
            table_vasca3.setItems(lista_3);
            // The exemption list is filled before it is attached to the combo box. The combo box
            // then shows the entries as soon as it is bound.
            riempiEsoneroDeroga();
            cmbx_esoneroderoga.setItems(lista_esoneroderoga);
        } catch (Exception ex) {
            // Shows the exception text in an error dialog instead of letting it escape to the FXML
            // loader. The view still opens, but only partly configured.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }


}
