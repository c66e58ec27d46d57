package vin.operazioni;
import java.net.URL;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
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

public class TabSPABController  implements Initializable{

    @FXML 
    public DatePicker dtp_data;
    
    @FXML
    public TextField editText_prodotto2;
    
    @FXML
    public TextArea note;
    
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Integer> column_id1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
     
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;   
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    
    @FXML 
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca2;
    
    @FXML 
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    
    @FXML 
    private TableColumn<ColumnTablePoolCompleta, String> column_descrVasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id3;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto3;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr3;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca3;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo3;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot3;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3;
     
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id4;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio4;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto4;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr4;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita4;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca4;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo4;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp4;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot4;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL4;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg4;

    @FXML
    public TextField editText_prodotto5;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id5;
    
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String>column_data;
    
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try { 
            Utility util= FXMLDocumentController.util;   
            util.addTextLimiter( note,250);
            
            HashMap lis=FXMLDocumentController.util.getParameters();
            // These casts assume the parameter map holds a Boolean or an Integer under each key. A
            // missing key gives null, which fails when GESTIONE_VASCHE is unboxed in the if
            // further down. A wrong type throws ClassCastException. Either one lands in the outer
            // catch and skips the rest of the setup.
            GESTIONE_VASCHE=(Boolean)lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI=(Integer)lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
            // PropertyValueFactory finds its value by reflection on the property name. A name that
            // does not match a getter or property method on the row class gives an empty cell with
            // no error.
            checked.setCellValueFactory(new PropertyValueFactory("checked"));
            
            column_id.setCellValueFactory(
                    new PropertyValueFactory<>("column_id"));
            
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            
           // The checked column uses the project's own CheckBoxTableCell from vin.Class, not the
           // javafx.scene.control.cell class with the same simple name.
           checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
@Override
                    public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                        return new CheckBoxTableCell<>();
            }
        });
            
            //************************************************** PANNELLO 1
            column_id1.setCellValueFactory(
                    new PropertyValueFactory<>("column_id"));
            
            column_prodotto1.setCellValueFactory(
                    new PropertyValueFactory<>("column_prodotto"));
            
          column_prodottodescr1.setCellValueFactory(
                    new PropertyValueFactory<>("column_prodottodescr"));
            
           column_codiceVasca1.setCellValueFactory(
                    new PropertyValueFactory<>("column_codiceVasca"));
          
           column_giacenza1.setCellValueFactory(
           new PropertyValueFactory<>("column_giacenza"));
            
           column_residuo1.setCellValueFactory(
           new PropertyValueFactory<>("column_residuo"));
            
            column_percigp1.setCellValueFactory(
                    new PropertyValueFactory<>("column_percigp"));
            
            column_titoloalcoltot1.setCellValueFactory(
                    new PropertyValueFactory<>("column_titoloalcoltot"));
            
            column_titoloalcolpot1.setCellValueFactory(
                    new PropertyValueFactory<>("column_titoloalcolpot"));
            
            column_titoloalcoleff1.setCellValueFactory(
                    new PropertyValueFactory<>("column_titoloalcoleff"));
            
            column_qtaL1.setCellValueFactory(
                    new PropertyValueFactory<>("column_qtaL"));
            
           column_qtaKg1.setCellValueFactory(
                    new PropertyValueFactory<>("column_qtaKg"));
          
           column_invio1.setCellValueFactory(
                    new PropertyValueFactory<>("column_invio"));
           
           // The capacity column in all five panels binds to the same column_capacita property, so
           // renaming that property on the row class must be done in one place here.
           column_capacita1.setCellValueFactory(
                    new PropertyValueFactory<>("column_capacita"));
          column_capacita2.setCellValueFactory(
                   new PropertyValueFactory<>("column_capacita"));
          
          column_capacita3.setCellValueFactory(
                   new PropertyValueFactory<>("column_capacita"));
          
          column_capacita4.setCellValueFactory(
                   new PropertyValueFactory<>("column_capacita"));
          
          column_capacita5.setCellValueFactory(
                   new PropertyValueFactory<>("column_capacita"));
           //************************************************** PANNELLO 2
            column_id2.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_descrVasca2.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_codiceVasca2.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_giacenza2.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo2.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            
            column_qtaL2.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            
            column_invio2.setCellValueFactory(
                    new PropertyValueFactory<>("column_invio"));
            
            //************************************************** PANNELLO 3
            column_id3.setCellValueFactory(
                    new PropertyValueFactory<>("column_id"));
            
            column_prodotto3.setCellValueFactory(
                    new PropertyValueFactory<>("column_prodotto"));
            
          column_prodottodescr3.setCellValueFactory(
                    new PropertyValueFactory<>("column_prodottodescr"));
            
           column_codiceVasca3.setCellValueFactory(
                    new PropertyValueFactory<>("column_codiceVasca"));
          
           column_giacenza3.setCellValueFactory(
           new PropertyValueFactory<>("column_giacenza"));
            
           column_residuo3.setCellValueFactory(
           new PropertyValueFactory<>("column_residuo"));
            
            column_titoloalcolpot3.setCellValueFactory(
                    new PropertyValueFactory<>("column_titoloalcolpot"));
            
            column_qtaL3.setCellValueFactory(
                    new PropertyValueFactory<>("column_qtaL"));
            
           column_qtaKg3.setCellValueFactory(
                    new PropertyValueFactory<>("column_qtaKg"));
          
           column_invio3.setCellValueFactory(
                    new PropertyValueFactory<>("column_invio"));
            
            //************************************************** PANNELLO 4
            column_id4.setCellValueFactory(
                    new PropertyValueFactory<>("column_id"));
            
            column_prodotto4.setCellValueFactory(
                    new PropertyValueFactory<>("column_prodotto"));
            
          column_prodottodescr4.setCellValueFactory(
                    new PropertyValueFactory<>("column_prodottodescr"));
            
           column_codiceVasca4.setCellValueFactory(
                    new PropertyValueFactory<>("column_codiceVasca"));
          
           column_giacenza4.setCellValueFactory(
           new PropertyValueFactory<>("column_giacenza"));
            
           column_residuo4.setCellValueFactory(
           new PropertyValueFactory<>("column_residuo"));
            
            column_percigp4.setCellValueFactory(
                    new PropertyValueFactory<>("column_percigp"));
            
            column_titoloalcoltot4.setCellValueFactory(
                    new PropertyValueFactory<>("column_titoloalcoltot"));
            
            column_qtaL4.setCellValueFactory(
                    new PropertyValueFactory<>("column_qtaL"));
            
           column_qtaKg4.setCellValueFactory(
                    new PropertyValueFactory<>("column_qtaKg"));
          
           column_invio4.setCellValueFactory(
                    new PropertyValueFactory<>("column_invio"));
            
             //************************************************** PANNELLO 5
            column_id5.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_descrVasca5.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_codiceVasca5.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_giacenza5.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo5.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            
            column_qtaL5.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg5.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            
            column_invio5.setCellValueFactory(
                    new PropertyValueFactory<>("column_invio"));
            
           // One factory instance serves every panel. The callback returns a new cell on each
           // call, so columns sharing it never share a cell object.
           Callback<TableColumn<ColumnTablePoolCompleta, Boolean>,
                    TableCell<ColumnTablePoolCompleta, Boolean>> invioflag =
                    new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>,
                            TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
    
        // The empty string passed to EditingCellDoubleScarico3 and EditingCellDoubleCarico3 is
        // forwarded as is, and any meaning it has lies in those classes.
        Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                TableCell<ColumnTablePoolCompleta, Double>> scarico =
                new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                        TableCell<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public TableCell call(TableColumn p) {
                        return new EditingCellDoubleScarico3("");
                    }
                };
         
         Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                TableCell<ColumnTablePoolCompleta, Double>> carico =
                new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                        TableCell<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public TableCell call(TableColumn p) {
                        return new EditingCellDoubleCarico3("");
                    }
                };
         Callback<TableColumn<ColumnTablePoolCompleta, String>,
                TableCell<ColumnTablePoolCompleta, String>> cellDouble =
                new Callback<TableColumn<ColumnTablePoolCompleta, String>,
                        TableCell<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public TableCell call(TableColumn p) {
                        return new EditingCellDoubleString();
                    }
                };
         
         
         // Hides stock and residual columns in all five panels when tank management is off. The
         // columns are hidden, not removed, so their value factories stay bound and the row data
         // is still read.
         if(!GESTIONE_VASCHE){
             column_giacenza1.setVisible(false);
             column_giacenza2.setVisible(false);
             column_giacenza3.setVisible(false);
             column_giacenza4.setVisible(false);
             column_giacenza5.setVisible(false);
             column_residuo1.setVisible(false);
             column_residuo2.setVisible(false);
             column_residuo3.setVisible(false);
             column_residuo4.setVisible(false);
             column_residuo5.setVisible(false);
         }
         
         editText_prodotto5.setEditable(true);
         editText_prodotto2.setEditable(true);
         // Runs after every value factory and the GESTIONE_VASCHE visibility are set, so any rows
         // loaded here render with the final column setup. The cell factories and edit handlers
         // are attached only further down, after refreshLista and resetta have run.
         clearCampi();
         refreshLista();
         // Cleared after the reset and reload calls, so the form opens in non-edit mode even if
         // one of those calls changed the flag.
         flag_modifica = false;           
         
         resetta();
         
         column_invio1.setCellFactory(invioflag);
         
           // Writes the new flag into the row found by its index in the table's item list. This
           // assumes the view's items are the same list the edit position refers to, which holds
           // while the table has no separate sorted or filtered wrapper.
           column_invio1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            ).setColumn_invio(t.getNewValue());
                }
                    }
        );
          
        column_qtaKg1.setCellFactory(scarico);
         
          column_qtaKg1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    // Any exception from the kilogram check is swallowed and shows no message. If
                    // the check throws before writing the row, the typed value is dropped with no
                    // feedback to the user.
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );
          
          column_qtaL1.setCellFactory(scarico);
          
           column_qtaL1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        // Same pattern as the kilogram column. A failing litre check is silent,
                        // and the cell keeps whatever state the check left behind.
                        scaricoControlloL(t);
                        
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );      
          
           // Alcohol and percentage values are kept as strings. EditingCellDoubleString handles
           // the numeric input, and the commit handler stores the text unchanged.
           column_titoloalcoleff1.setCellFactory(cellDouble);
          
           column_titoloalcoleff1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            ).setColumn_titoloalcoleff(t.getNewValue());
                }
                    }
        );       
          
           column_titoloalcoltot1.setCellFactory(cellDouble);
          
           column_titoloalcoltot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            ).setColumn_titoloalcoltot(t.getNewValue());
                }
                    }
        );        
          
           column_titoloalcolpot1.setCellFactory(cellDouble);
          
           column_titoloalcolpot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            ).setColumn_titoloalcolpot(t.getNewValue());
                }
                    }
        );      
          
              column_percigp1.setCellFactory(cellDouble);
          
           column_percigp1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            ).setColumn_percigp(t.getNewValue());
                }
                    }
        );       
          
           column_invio2.setCellFactory(invioflag);
           column_invio2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                    t.getTablePosition().getRow())
                                    ).setColumn_invio(t.getNewValue());
                        }
                    }
                );  
          
        column_qtaKg2.setCellFactory(scarico);
         
          column_qtaKg2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                }
                    }                         
                );
          
          column_qtaL2.setCellFactory(scarico);
          
           column_qtaL2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloL(t);
                        
                    } catch (Exception ex) {
                        
                    }                
                }
                    }       
                );      
          
          column_invio3.setCellFactory(invioflag);
          
           column_invio3.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            ).setColumn_invio(t.getNewValue());
                }
                    }
        );       
          
            column_qtaKg3.setCellFactory(scarico);
         
          column_qtaKg3.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );      
          
          column_qtaL3.setCellFactory(scarico);
          
           column_qtaL3.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloL(t);
                        
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );     
          
           column_titoloalcolpot3.setCellFactory(cellDouble);
          
           column_titoloalcolpot3.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            ).setColumn_titoloalcolpot(t.getNewValue());
                }
                    }
        );   
          
          column_invio4.setCellFactory(invioflag);
          
           column_invio4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            ).setColumn_invio(t.getNewValue());
                }
                    }
        );       
          
            column_qtaKg4.setCellFactory(scarico);
         
          column_qtaKg4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );      
          
          column_qtaL4.setCellFactory(scarico);
          
           column_qtaL4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloL(t);
                        
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );     
           
          column_titoloalcoltot4.setCellFactory(cellDouble);
          
           column_titoloalcoltot4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            ).setColumn_titoloalcoltot(t.getNewValue());
                }
                    }
        ); 
          
             column_percigp4.setCellFactory(cellDouble);
          
           column_percigp4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            ).setColumn_percigp(t.getNewValue());
                }
                    }
        );   
          
                 column_invio5.setCellFactory(invioflag);
          
           column_invio5.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            ).setColumn_invio(t.getNewValue());
                }
                    }
        );       
          
            // Panel 5 is the only one whose quantity columns use the loading cell and the
            // caricoControllo checks. Swapping this for the unloading factory would run the
            // unloading validation on this panel's rows.
            column_qtaKg5.setCellFactory(carico);
         
          column_qtaKg5.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        caricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );      
          
          column_qtaL5.setCellFactory(carico);
          
           column_qtaL5.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        caricoControlloL(t);
                        
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );      
        
         // Defaults the operation date to the local date on the machine, set after the table setup
         // so resetta and clearCampi cannot overwrite it.
         dtp_data.setValue(LocalDate.now());
        
        // Both product text fields get a listener that runs on every keystroke, not only on
        // commit. Work done in these handlers runs once per changed character.
        editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$initialize$6(observable, oldValue, newValue));
         
        editText_prodotto5.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$initialize$7(observable, oldValue, newValue));

   // Applies the 250-character limit on the note area a second time with the same Utility
   // instance. Whether two limiters on one field behave differently from one depends on
   // addTextLimiter.
   Utility utilCopy= FXMLDocumentController.util;           
   utilCopy.addTextLimiter( note,250);
   
   // Fills the exemption and sugar-content lists last. An exception earlier in this method skips
   // both, and they stay empty.
   riempiEsoneroDeroga();
   riempiTenoreZucchero();

        } catch (Exception ex) {
            
            // Every setup failure ends up here as a single error dialog showing the exception
            // message. A failure partway through leaves later columns without cell factories or
            // handlers. An exception with no message shows an empty detail text.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
            
        }
    }    
    
}
