package vin.operazioni;

import java.io.IOException;
import java.net.URISyntaxException;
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import org.json.JSONException;
import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

/**
 * Controller for a form with three tables of ColumnTablePoolCompleta rows, each edited through its
 * own columns, plus a table of ColumnTableOperazioniCantina rows. All wiring happens in
 * initialize; the class keeps no other setup path.
 */
public class TabFRABController implements Initializable {
                
    //tenore zucchero
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    
    //colonne dati tab 1
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id1;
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
    public DatePicker dtp_data;
    @FXML
    public TextArea note;
    
    //colonne dati Tab 2
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza2;    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;    
    
    //colonne dati Tab 3
    @FXML
    public TextField editText_prodotto3;    
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id3;    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrVasca3;   
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3;
    
    //colonne tab operazioni cantina
    @FXML TableColumn<ColumnTableOperazioniCantina,Boolean> checked;
    @FXML TableColumn<ColumnTableOperazioniCantina,Integer> column_id;
    @FXML TableColumn<ColumnTableOperazioniCantina,Integer> column_progressivo;    
    @FXML TableColumn<ColumnTableOperazioniCantina,String> column_data;
    @FXML TableColumn<ColumnTableOperazioniCantina,String> column_operazione;
    @FXML TableColumn<ColumnTableOperazioniCantina,String> column_codicetipovino;
    @FXML TableColumn<ColumnTableOperazioniCantina,Double> column_qta;
    
    /**
     * Starts false and is set false again during initialize, after resetta and before clearCampi.
     */
    public boolean flag_modifica = false;
    
    /**
     * These defaults hold only until initialize overwrites them from the shared parameter map.
     */
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;   
    
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The parameter map is read with unchecked casts. A missing key gives null, and
            // unboxing null to boolean throws NullPointerException. The multi-catch below does not
            // catch it, so initialize stops at this point.
            GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (boolean)lis.get("KG_ROUNDUP");
            // Integer is cast without unboxing, so a missing key leaves this field null instead of
            // throwing.
            WBS_SHOW_LISTE_OPERAZIONI = (Integer)lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
            // Cell value factories of the operations table. The same property name is reused
            // across the three pool tables, which share ColumnTablePoolCompleta.
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Boolean>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Double>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_progressivo"));     
 
            // The checked column gets a checkbox cell but no edit commit handler here. Any write
            // back to the row depends on CheckBoxTableCell itself.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                    return new CheckBoxTableCell<>();
                }
            });            
            
            
            // PropertyValueFactory finds values by name through reflection. It looks first for
            // column_idProperty(), then for getColumn_id(), or isColumn_id() for booleans. A
            // misspelled name gives no error, only empty cells.
            column_id1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Integer>("column_id"));
            column_prodotto1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_prodotto"));
            column_prodottodescr1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_prodottodescr"));
            column_codiceVasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_codiceVasca"));
            column_giacenza1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_giacenza"));
            column_residuo1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_residuo"));
            column_percigp1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_percigp"));
            column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcoltot"));
            column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcolpot"));
            column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcoleff"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

            // Capacity is bound in tables 2 and 3 as well, using the same property name as table
            // 1.
            column_capacita2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

            column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));            
            
            column_id2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Integer>("column_id"));
            column_prodotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_prodotto"));
            column_prodottodescr2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_prodottodescr"));
            column_codiceVasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_codiceVasca"));
            column_titoloalcoltot2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcoltot"));
            column_titoloalcolpot2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcolpot"));
            column_percigp2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_percigp"));            
            column_giacenza2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_giacenza"));            
            column_residuo2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_residuo"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaL"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaKg"));
            column_invio2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Boolean>("column_invio"));
            
            column_id3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Integer>("column_id"));            
            column_codiceVasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_codiceVasca"));
            column_descrVasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_descrVasca"));
            column_giacenza3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_giacenza"));
            column_residuo3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_residuo"));
            column_qtaL3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaL"));
            column_qtaKg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaKg"));
            column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Boolean>("column_invio"));                
            
            // One callback instance is shared by the three invio columns. It returns a new cell on
            // every call, so no cell is shared between columns or rows.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellBoolean();
                        }
                    };   

            // Tables 1 and 2 use the scarico cell for both litre and kilogram quantities. Table 3
            // uses the carico cell instead. Swapping them changes which controls run on edit.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellDoubleScarico3("");
                        }
                    };                        

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellDoubleCarico3("");
                        }
                    };       
                    
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDouble = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellDoubleString();
                        }
                    };       
            
            // With the flag off, stock and residual columns are hidden in all three tables.
            // Capacity stays visible. The cell value factories are still set, so the data is
            // bound, just not shown.
            if (!GESTIONE_VASCHE) {
                column_giacenza1.setVisible(false);
                column_giacenza2.setVisible(false);
                column_giacenza3.setVisible(false);
                column_residuo2.setVisible(false);
                column_residuo1.setVisible(false);
                column_residuo3.setVisible(false);
            }              
                 
            // These calls run before any cell factory or edit handler below is attached. Rows they
            // put in the tables are first drawn with default cells; JavaFX rebuilds the cells when
            // a factory is set.
            resetta();
            // Set after resetta, so the product field is editable when the form opens, whatever
            // resetta left.
            editText_prodotto3.setEditable(true);
            flag_modifica = false;
            clearCampi();
            refreshLista();
          
                
            // The boolean editing cell is paired with a handler that copies the committed value
            // into the row object.
            column_invio1.setCellFactory(invioflag); 
            column_invio1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
                        }
                    });
            column_qtaKg1.setCellFactory(scarico);       
            column_qtaKg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            // An exception thrown by the check ends the commit with no message.
                            // The row keeps whatever the check had set before the exception.
                            try {
                                scaricoControlloKg(t);
                            } catch (Exception e) {
                            }
                        }
                    });
            
            column_qtaL1.setCellFactory(scarico);   
            column_qtaL1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                // Litre edits go through a separate check from kilogram edits. The
                                // two columns of a row are not kept in step by this handler.
                                scaricoControlloL(t);
                            } catch (Exception e) {
                            }
                        }
                    });
            // These alcohol and percentage columns are typed String in the model but use a
            // numeric-editing cell. Whatever text the cell commits is stored as is.
            column_titoloalcoleff1.setCellFactory(cellDouble); 
            column_titoloalcoleff1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcoleff(t.getNewValue());
                        }
                    });

            column_titoloalcoltot1.setCellFactory(cellDouble); 
            column_titoloalcoltot1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcoltot(t.getNewValue());
                        }
                    });            
            
            column_titoloalcolpot1.setCellFactory(cellDouble); 
            column_titoloalcolpot1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcolpot(t.getNewValue());
                        }
                    });

            column_percigp1.setCellFactory(cellDouble); 
            column_percigp1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_percigp(t.getNewValue());
                        }
                    });            
            
            
            column_invio2.setCellFactory(invioflag); 
            column_invio2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
                        }
                    });
            
            // Table 2 kilogram edits reuse the table 1 check, with the same dropped exceptions.
            column_qtaKg2.setCellFactory(scarico);         
            column_qtaKg2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                scaricoControlloKg(t);
                            } catch (Exception e) {
                            }
                        }
                    });
            
          column_qtaL2.setCellFactory(scarico);       
          column_qtaL2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                scaricoControlloL(t);
                            } catch (Exception e) {
                            }
                        }
                    });
            // The alcohol and percentage columns of table 2 repeat the table 1 wiring and write to
            // the same model setters.
            column_titoloalcoltot2.setCellFactory(cellDouble); 
          
          
            column_titoloalcoltot2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcoltot(t.getNewValue());
                        }
                    });          
          
             column_titoloalcolpot2.setCellFactory(cellDouble); 
          
          
            column_titoloalcolpot2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcolpot(t.getNewValue());
                        }
                    });          

             column_percigp2.setCellFactory(cellDouble); 
          
          
            column_percigp2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_percigp(t.getNewValue());
                        }
                    });               
            
            
            // In table 3 the invio flag is handled as in the other two tables. Only the quantity
            // checks differ.
            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
                        }
                    });
            column_qtaKg3.setCellFactory(carico);           
            column_qtaKg3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                // Table 3 uses the carico checks, unlike tables 1 and 2.
                                caricoControlloKg(t);
                            } catch (Exception e) {
                            }
                        }
                    });

          column_qtaL3.setCellFactory(carico);         
          column_qtaL3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                caricoControlloL(t);
                            } catch (Exception e) {
                            } 
                        }
                    });
          
                        
            Utility util = FXMLDocumentController.util;
            // The note text is capped at 250 characters.
            Utility.addTextLimiter(note, 250);                    
            
            //data corrente
            dtp_data.setValue(LocalDate.now());   
                    
            // The combo is given the list before it is filled. Because it holds this same
            // observable list, the entries added by riempiTenoreZucchero appear without another
            // setItems.
            cmbx_tenorezucchero3.setItems(lista_tenorezucchero);
            riempiTenoreZucchero();
            
            // Registered last, so text changes made by resetta or clearCampi above do not trigger
            // it. After this point every change fires it, including changes made from code.
            editText_prodotto3.textProperty().addListener((observable,oldValue,newValue)-> _lambda$initialize$6(observable, oldValue, newValue));              
        } catch (IOException | URISyntaxException | JSONException ex) {
            // A checked exception ends setup where it occurs. Everything after the failing step is
            // skipped. For example, if riempiTenoreZucchero throws, the product text listener is
            // never registered. The user sees only this alert.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }            
  
    }    
           
    

    
}
