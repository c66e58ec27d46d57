package vin.operazioni;
import java.net.URL;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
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
 * Controller for a screen with three pool tables (table_1 edited with discharge cells, table_2 and
 * table_3 with load cells) and a list of cellar operations; initialize wires all columns, then
 * binds the three lists.
 */
public class TabDISTController  implements Initializable {
    
    @FXML private Label label_Sian;
    @FXML private DatePicker dtp_dataoper;
    @FXML private TextArea note;
    
    @FXML public TextField editText_prodotto2;
    @FXML private TableView<ColumnTablePoolCompleta> table_1;
    @FXML private TableColumn<ColumnTablePoolCompleta, Integer> column_id1;
    @FXML private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_codice1;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_descrizione1;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_residuo1;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_percigp1;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_altrevarieta1;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    
    @FXML public TextField editText_prodotto3;
    @FXML private TableView<ColumnTablePoolCompleta>  table_2;
    @FXML private TableColumn<ColumnTablePoolCompleta, Integer> column_id2;
    @FXML private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_codice2;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_descrizione2;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza2;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;
    
    
    
    
    @FXML private TableView<ColumnTablePoolCompleta>  table_3;
    @FXML private TableColumn<ColumnTablePoolCompleta, Integer> column_id3;
    @FXML private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_codice3;
    @FXML private TableColumn<ColumnTablePoolCompleta, String> column_descrizione3;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_residuo3;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3;
    @FXML private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3;
    
    
    
    
    @FXML TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
    @FXML TableColumn<ColumnTableOperazioniCantina, Integer> column_id;
    @FXML TableColumn<ColumnTableOperazioniCantina, Integer> column_progressivo;
    @FXML TableColumn<ColumnTableOperazioniCantina, String> column_data; 
    @FXML TableColumn<ColumnTableOperazioniCantina, String> column_operazione; 
    @FXML TableColumn<ColumnTableOperazioniCantina, String> column_codicetipovino; 
    @FXML TableColumn<ColumnTableOperazioniCantina, Double> column_qta;
    
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP=false;    
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // These casts throw if a parameter is missing or of another type: unboxing a null
            // Boolean gives a NullPointerException, which the outer catch turns into an error
            // alert and leaves the rest of the setup undone.
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
            // The PropertyValueFactory names must match the getters or properties of
            // ColumnTableOperazioniCantina; a mismatch gives no compile error, only empty cells.
            checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data")); 
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione")); 
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino")); 
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
            @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(final TableColumn<ColumnTableOperazioniCantina, Boolean> column)  {
                    return new CheckBoxTableCell<>();
                }
            });
            
            
            // The three pool tables read the same ColumnTablePoolCompleta properties, so a rename
            // in the row class has to be made in all three blocks.
            column_id1.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codice1.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca")); 
            column_descrizione1.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca")); 
            column_giacenza1.setCellValueFactory(new PropertyValueFactory<>("column_giacenza")); 
            column_residuo1.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio1.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_percigp1.setCellValueFactory(new PropertyValueFactory<>("column_percigp"));
            column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoltot"));
            column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcolpot"));
            column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoleff"));
            column_altrevarieta1.setCellValueFactory(new PropertyValueFactory<>("column_altrevarieta"));
            column_prodotto1.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
            column_prodottodescr1.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescr"));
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
            
            
            column_invio3.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_codice3.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca")); 
            column_descrizione3.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca")); 
            column_id3.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_giacenza3.setCellValueFactory(new PropertyValueFactory<>("column_giacenza")); 
            column_residuo3.setCellValueFactory(new PropertyValueFactory<>("column_residuo")); 
            column_qtaL3.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg3.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg")); 
            column_capacita3.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
           
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            
            
            // clearCampi and resetta run before the lists are bound to the tables at the end of
            // initialize; anything they do to the tables' items is replaced when setItems runs.
            clearCampi();
            resetta();  
            
            refreshLista();
          
            // One callback instance is shared by all three invio columns; it returns a new
            // EditingCellBoolean on every call, so cells are never shared between columns.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag
                =
                new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            
            // Discharge cells are used only for the quantity columns of table_1; table_2 and
            // table_3 use the load cells below, so the table a column sits in decides which
            // control runs.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleScarico3("");
                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>           cellDouble
                 = new Callback<TableColumn<ColumnTablePoolCompleta, String>, 
                 TableCell<ColumnTablePoolCompleta, String>>() {
                 @Override
                 public TableCell call(TableColumn p) {
                     return new EditingCellDoubleString();
                 }
             };
        // Without tank management, stock and residual columns are hidden in all three tables;
        // capacity and quantities stay visible.
        if (!GESTIONE_VASCHE){
            column_giacenza1.setVisible(false);
            column_giacenza2.setVisible(false);
            column_giacenza3.setVisible(false);
            column_residuo2.setVisible(false);
            column_residuo1.setVisible(false);
            column_residuo3.setVisible(false);
        }
            // Every edit handler writes into the row at the edited position of the table's own
            // items, so the value lands on the model only after a commit, not while typing.
            column_invio1.setCellFactory(invioflag);
            column_invio1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                ).setColumn_invio((Boolean) t.getNewValue());
                    }
                }
        );
            
            
            // Any exception from the quantity check is swallowed: the edit then changes nothing
            // visible and no message is shown, so errors meant for the user must be reported
            // inside scaricoControlloKg itself.
            column_qtaKg1.setCellFactory(scarico);
            column_qtaKg1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        try {
                            scaricoControlloKg(t);
                        } catch (Exception e) {
                        }
                    }
                }
        );
             
            // Same silent-catch rule as the Kg column; litres and kilograms have separate checks,
            // and any link kept between the two values depends on those methods, not on this
            // handler.
            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        try {
                            scaricoControlloL(t);
                        } catch (Exception e) {
                        }
                    }
                }
        );
            
            // These text columns reuse one EditingCellDoubleString factory and store the new value
            // unchanged as a String; no numeric parsing happens here.
            column_altrevarieta1.setCellFactory(cellDouble);
            column_altrevarieta1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                ).setColumn_altrevarieta((String) t.getNewValue());
                    }
                }
        );
            
            column_titoloalcoleff1.setCellFactory(cellDouble);
            column_titoloalcoleff1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                ).setColumn_titoloalcoleff((String) t.getNewValue());
                    }
                }
        );
            
            column_titoloalcoltot1.setCellFactory(cellDouble);
            column_titoloalcoltot1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                ).setColumn_titoloalcoltot((String) t.getNewValue());
                    }
                }
        );
            
            column_titoloalcolpot1.setCellFactory(cellDouble);
            column_titoloalcolpot1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                ).setColumn_titoloalcolpot((String) t.getNewValue());
                    }
                }
        );
            
            column_percigp1.setCellFactory(cellDouble);
            column_percigp1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                ).setColumn_percigp((String) t.getNewValue());
                    }
                }
        );
            
            
            
            
            
            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                ).setColumn_invio((Boolean) t.getNewValue());
                    }
                }
        );
            
            
            // Load checks for table_2; the same caricoControlloKg and caricoControlloL are used
            // for table_3, so they get the edited row from the event, not from a fixed table.
            column_qtaKg2.setCellFactory(carico);
            column_qtaKg2.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        try {
                            caricoControlloKg(t);
                        } catch (Exception e) {
                        }
                    }
                }
        );
            
            column_qtaL2.setCellFactory(carico);
            column_qtaL2.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        try {
                            caricoControlloL(t);
                        } catch (Exception e) {
                        }

                    }
                }
        );
            
            
            
            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                ).setColumn_invio((Boolean) t.getNewValue());
                    }
                }
        );
            
            
            column_qtaKg3.setCellFactory(carico);
            column_qtaKg3.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        try {
                            caricoControlloKg(t);
                        } catch (Exception e) {
                        }
                    }
                }
        );
            
            column_qtaL3.setCellFactory(carico);
            column_qtaL3.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        try {
                            caricoControlloL(t);
                        } catch (Exception e) {
                        }

                    }
                }
        );
            
            
            
            
            
            // The operation date starts as today each time the controller is initialised.
            dtp_dataoper.setValue(LocalDate.now());
            Utility util1 = FXMLDocumentController.util;
            // Notes are limited to 250 characters.
            Utility.addTextLimiter(note, 250);

                       // Typing in the product field of each table triggers its own handler, on
                       // every text change, including changes made by code.
                       editText_prodotto2.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
                           _lambda$initialize$6(observable, oldValue, newValue));
            editText_prodotto3.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
                _lambda$initialize$7(observable, oldValue, newValue));
                       
            // The lists are fields, created when the controller is built and so before initialize
            // runs; binding them here means later changes to lista_1..3 show up in the tables
            // directly.
            table_1.setItems(lista_1);
            table_2.setItems(lista_2);
            table_3.setItems(lista_3);
    } catch(
    Exception ex)
    {
        // Any failure in setup shows only the exception text; setup steps after the failing one
        // are skipped.
        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
    }
}
    
    /**
     * Hides the SIAN controls and resets the id check box to text "0", unselected.
     */
    public void clearCampi(){
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    
    }
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
   
}
