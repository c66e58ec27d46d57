package vin.operazioni;
import java.net.URL;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the three-table operation view: tables 1 and 2 are sources that are unloaded
 * (scarico cells), table 3 is the destination that is loaded (carico cells). Each table is backed
 * by its own list field, bound in initialize.
 */
public class TabEVALController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
//FXML
    @FXML public Label label_Sian;
    @FXML public CheckBox check_idSian;
    @FXML public DatePicker dtp_dataoper;
    @FXML public TextArea note_aprt;
    // tabella sorgente 1
    @FXML public TextField editText_prodotto1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codice1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizione1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    // tabella sorgente 2
    @FXML public TextField editText_prodotto2;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codice2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizione2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;
    // tabella destinazione
    @FXML public TextField editText_prodotto3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codice3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizione3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3;

    @FXML
    TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_id;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_progressivo;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_data;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_operazione;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_codicetipovino;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Double> column_qta;

//VARIABILI GLOBALI
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;


    @Override
    public void initialize(URL arg0, ResourceBundle arg1) {
        try {
            
        // The parameter map is read without checks; a missing key unboxes null into the boolean
        // fields and throws, which the outer catch turns into an error alert and leaves the rest
        // of the setup undone.
        HashMap param = FXMLDocumentController.util.getParameters();
        // The cast is unchecked because the map is raw; a value of another type throws
        // ClassCastException here rather than at use.
        GESTIONE_VASCHE = (Boolean) param.get("GESTIONE_VASCHE");
        KG_ROUNDUP = (Boolean) param.get("KG_ROUNDUP");
        // Kept as Integer, so a missing key leaves this field null instead of failing, unlike the
        // two boolean flags above.
        WBS_SHOW_LISTE_OPERAZIONI = (Integer) param.get("WBS_SHOW_LISTE_OPERAZIONI");

        checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
        column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
        column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
        column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
        column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
        column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
        // Column "checked" belongs to the operations list and gets a checkbox cell; the property
        // names passed to PropertyValueFactory must match getters on ColumnTableOperazioniCantina
        // or the cells stay empty without any error.
        Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>
				checkSelected = new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
			@Override
			public TableCell<ColumnTableOperazioniCantina, Boolean> call(
					TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
				return new CheckBoxTableCell<>();
			}
		};
        checked.setCellFactory(checkSelected);
//COLUMN

        column_id1.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_codice1.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
        column_descrizione1.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
        column_giacenza1.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
        column_residuo1.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
        column_qtaL1.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
        column_qtaKg1.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
        column_invio1.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
        column_capacita1.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));

        column_id2.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_codice2.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
        column_descrizione2.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
        column_giacenza2.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
        column_residuo2.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
        column_qtaL2.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
        column_qtaKg2.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
        column_invio2.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
        column_capacita2.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));

        column_capacita3.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
        column_invio3.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
        column_codice3.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
        column_descrizione3.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
        column_id3.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_giacenza3.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
        column_residuo3.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
        column_qtaL3.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
        column_qtaKg3.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
        
        /*Call back delle celle*/
        final Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>
            invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellBoolean();
            }
        };
        // Sources 1 and 2 share this factory for both kilogram and litre columns; table 3 uses the
        // carico factory instead, and swapping them would apply the unloading rules to the
        // destination.
        final Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>
            scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellDoubleScarico3("");
            }
        };
        final Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>
            carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellDoubleCarico3("");
            }
        };
        final Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>
            text = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellDoubleString();
            }
        };

            // Stock and remaining columns only make sense when tank management is on; capacity
            // stays visible either way.
            if (!GESTIONE_VASCHE) {
                column_giacenza1.setVisible(false);
                column_giacenza2.setVisible(false);
                column_giacenza3.setVisible(false);
                column_residuo2.setVisible(false);
                column_residuo1.setVisible(false);
                column_residuo3.setVisible(false);
            }

            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);

            // These calls run before the edit handlers and the list bindings below are set up, so
            // anything they touch must not depend on those; any exception they throw skips all
            // remaining setup.
            clearCampi();
            resetta();
            refreshLista();
        
        column_invio1.setCellFactory(invioflag);
        // The commit handler is what writes the new flag into the row object; without it the
        // checkbox edit would only change the cell display.
        column_invio1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow()))
                            .setColumn_invio(t.getNewValue());
                
                
            };

        });
        column_qtaKg1.setCellFactory(scarico);
        column_qtaKg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                
                    // Any exception from the check is swallowed, so a rejected or failing quantity
                    // edit gives the user no message here; feedback, if any, has to come from
                    // inside the check method.
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                
                
            }

        });
        // Litres and kilograms are edited in separate columns and each goes through its own check
        // method, so a rule added for one unit has to be added for the other as well.
        column_qtaL1.setCellFactory(scarico);
        column_qtaL1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                
                    try {
                        scaricoControlloL(t);
                    } catch (Exception ex) {
                        
                    }
                
            }

        });

        column_invio2.setCellFactory(invioflag);
        column_invio2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow()))
                            .setColumn_invio(t.getNewValue());
                
                
            };

        });
        column_qtaKg2.setCellFactory(scarico);
        column_qtaKg2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                
                
            }

        });
        column_qtaL2.setCellFactory(scarico);
        column_qtaL2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                
                    try {
                        scaricoControlloL(t);
                    } catch (Exception ex) {
                        
                    }
                
            }

        });
        
        column_invio3.setCellFactory(invioflag);
        column_invio3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow()))
                            .setColumn_invio(t.getNewValue());
                
                
            };

        });
        
        // The destination columns go through the carico checks, the loading counterpart of the
        // source checks above.
        column_qtaKg3.setCellFactory(carico);
        column_qtaKg3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                
                    try {
                        caricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                
                
            }

        });
        column_qtaL3.setCellFactory(carico);
        column_qtaL3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                
                    try {
                        caricoControlloL(t);
                    } catch (Exception ex) {
                        
                    }
                
            }

        });
        
        // Defaults the operation date to the current local date each time the view is initialised.
        dtp_dataoper.setValue(LocalDate.now());
        // Limits the notes to 250 characters.
        Utility.addTextLimiter(note_aprt, 250);

        // Each product field has its own text listener, so typing in one field affects only its
        // own table.
        editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$6(observable, oldValue, newValue));
        editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$7(observable, oldValue, newValue));
            editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$8(observable, oldValue, newValue));
        
          // The tables are bound to their lists last; items added to the lists earlier are still
          // shown, since the table displays the live observable list.
          table_1.setItems(lista_1);
          table_3.setItems(lista_3);
          table_2.setItems(lista_2);
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    
    /**
     * Hides the checkbox and its label and clears its selection; the checkbox text is set to "0"
     * while it is hidden, so code that reads that text finds "0" until something sets it again.
     */
    public void clearCampi() {
    check_idSian.setVisible(false);
    label_Sian.setVisible(false);
    check_idSian.setText("0");
    check_idSian.setSelected(false);
    }
}
