package vin.operazioni;
import java.net.URL;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.beans.value.ChangeListener;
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
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import vin.Class.CertificazioneComboBox;
import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoublePool;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Class.EditingCellStringPool;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the S/C/D/S operations tab: it binds the pool tables of pages II and III and
 * their edit handlers, and fills the combo boxes from the shared parameters.
 */
public class TabSCDSController implements Initializable {
    
    /**
     * Backs both table_1S and table_1I (set at the end of initialize), so the two tables show the
     * same row objects.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * Backs table_2 only.
     */
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    /**
     * One list feeds both sugar-content combo boxes, so refilling it changes the choices in both.
     */
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items_cert1 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items_cert3 = FXCollections.observableArrayList();
    
    @FXML
    public DatePicker dtp_data;
    
    //dati ERMES471
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    @FXML
    private TextArea note;
    
    //II PAGINA - operazioni S/C/D/S
    
    //dati ERMES161_CUSTOM
    @FXML
    public TextField editText_prodotto1;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_certificazione1;
    
    //UscitaPool
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1S;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Integer> column_id1S;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Boolean> column_invio1S;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_codiceVasca1S;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_descrVasca1S;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_giacenza1S;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_capacita1S;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_residuo1S;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtaL1S;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtaKg1S;
    
    //UscitaMexal
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1I;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Integer> column_id1I;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_codiceMexa1I;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_descrMexa1I;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_lotto1I;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qta1I;

    //EntrataPool
    @FXML
    private TableView<ColumnTablePoolCompleta> table_2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Integer> column_id2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Boolean> column_invio2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_prodotto2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_prodottodescr2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_codiceVasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_capacita2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_giacenza2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_residuo2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_percigp2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_titoloalcoltot2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_titoloalcolpot2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_titoloalcoleff2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_numprot2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,CodiceDescrizione> column_entecert2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Date> column_dataido2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtaL2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtaKg2;
    
    //III PAGINA - operazioni S/C/D/S
        
    //dati ERMES161_CUSTOM
    @FXML
    public TextField editText_prodotto3;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_certificazione3;
    
    //UscitaPool
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3S;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Integer> column_id3S;
    
    /**
     * Public so other code can tell whether the tab holds unsaved changes. Initialize sets it back
     * to false after loading.
     */
    public boolean flag_modifica = false;
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Any exception during setup jumps to the catch below. Every step after the failing one is
        // skipped, which can leave tables without items or combo boxes empty.
        try {
            
            // The casts below unbox the map values. A missing key gives a null that throws on
            // unboxing, and a value of another type throws ClassCastException. Either one aborts
            // initialize through the outer catch.
            HashMap lis = FXMLDocumentController.util.getParameters();
            // Must be read before the column visibility check further down, which depends on it.
            GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (boolean)lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer)lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
            //dati ERMES471
            checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            
            // Gives the checked column a check-box cell. Values are bound through the "checked"
            // property set just above.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<>();}});

            //Pagine II e III
            column_id1S.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codiceVasca1S.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrVasca1S.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenza1S.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo1S.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL1S.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg1S.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio1S.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_capacita1S.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_id1I.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            // The Mexal code and description columns read column_prodottoMexal and
            // column_descrMexal, not column_prodotto.
            column_codiceMexa1I.setCellValueFactory(new PropertyValueFactory<>("column_prodottoMexal"));
            column_descrMexa1I.setCellValueFactory(new PropertyValueFactory<>("column_descrMexal"));
            column_lotto1I.setCellValueFactory(new PropertyValueFactory<>("column_lotto"));
            // The quantity column of the Mexal table shows and edits column_nconfez.
            column_qta1I.setCellValueFactory(new PropertyValueFactory<>("column_nconfez"));
            column_id2.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_prodotto2.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
            column_prodottodescr2.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescr"));
            column_codiceVasca2.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_giacenza2.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo2.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio2.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_titoloalcolpot2.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcolpot"));
            column_titoloalcoleff2.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoleff"));
            column_titoloalcoltot2.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoltot"));
            column_numprot2.setCellValueFactory(new PropertyValueFactory<>("column_numprot"));
            column_entecert2.setCellValueFactory(new PropertyValueFactory<>("column_entecert"));
            column_dataido2.setCellValueFactory(new PropertyValueFactory<>("column_dataido"));
            column_percigp2.setCellValueFactory(new PropertyValueFactory<>("column_percigp"));
            column_capacita2.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_id3S.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_descrVasca3S.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_codiceVasca3S.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_giacenza3S.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo3S.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL3S.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg3S.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio3S.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_capacita3S.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_id3I.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codiceMexa3I.setCellValueFactory(new PropertyValueFactory<>("column_prodottoMexal"));
            column_descrMexa3I.setCellValueFactory(new PropertyValueFactory<>("column_descrMexal"));
            column_lotto3I.setCellValueFactory(new PropertyValueFactory<>("column_lotto"));
            column_qta3I.setCellValueFactory(new PropertyValueFactory<>("column_nconfez"));
            
            // When GESTIONE_VASCHE is false, stock and residual columns are hidden on all three
            // tables. They stay bound, so their values are still loaded.
            if(!GESTIONE_VASCHE){
                column_giacenza1S.setVisible(false);
                column_giacenza2.setVisible(false);
                column_giacenza3S.setVisible(false);
                column_residuo2.setVisible(false);
                column_residuo1S.setVisible(false);
                column_residuo3S.setVisible(false);
            }
            
            editText_prodotto3.setEditable(true);
            editText_prodotto1.setEditable(true);

            // Clears the fields and reloads before the text listeners are added further down, so
            // this first fill does not trigger them.
            clearCampi();
            refreshLista();
            // Reset after the load, so the tab starts in the unmodified state even if loading
            // touched the flag.
            flag_modifica = false;
            
            resetta();
            
            // Each factory returns a new cell on every call. That is why one factory instance can
            // serve several columns: JavaFX asks for a separate cell per visible row.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = 
                new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {  
                      @Override  
                      public TableCell call(TableColumn p) {  
                          return new EditingCellBoolean();  
                      }  
                  };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = 
                new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {  
                      @Override  
                      public TableCell call(TableColumn p) {  
                          return new EditingCellDoubleScarico3("");  
                      }  
                  };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = 
                new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {  
                      @Override  
                      public TableCell call(TableColumn p) {  
                          return new EditingCellDoubleCarico3("");  
                      }  
                  };
            // Date cells for column_dataido2, which holds a java.util.Date and not a LocalDate.
            Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>> strfing = 
                new Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>>() {  
                      @Override  
                      public TableCell call(TableColumn p) {  
                          return new DatePickerCell<>();  
                      }  
                  };
            // Edits numeric-looking values that the model stores as String, such as the alcohol
            // strengths and percentages.
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDouble = 
                new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {  
                      @Override 
                      public TableCell call(TableColumn p) {  
                          return new EditingCellDoubleString();  
                      }  
                  };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> doubl = 
                new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {  
                      @Override 
                      public TableCell call(TableColumn p) {  
                          return new EditingCellDoublePool();  
                      }  
                  };
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> string = 
                new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {  
                      @Override 
                      public TableCell call(TableColumn p) {  
                          return new EditingCellStringPool();  
                      }  
                  };
            // The cell keeps a reference to lista_entecertificatore, not a copy of its contents.
            // It is filled later by riempiComboBoxEnteCertificatore, and cells are built lazily,
            // so they see the filled list.
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellCombobox2 = 
                new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {  
                      @Override 
                      public TableCell call(TableColumn p) {  
                          return new ComboBoxCell(lista_entecertificatore);  
                      }  
                  };
            
//            I pagina (g)
            column_invio1S.setCellFactory(invioflag);
            // Edit handlers write the committed value back into the row object at the edited
            // index. Both tables share lista_1, so the change also shows in the other table.
            column_invio1S.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_invio((Boolean) t.getNewValue());
                }
            });
            // Kg and litres use the same cell type. Their commits go to different checks, one per
            // unit.
            column_qtaKg1S.setCellFactory(scarico);
            // Any exception from the check is caught and discarded, so a failed check shows no
            // alert here.
            column_qtaKg1S.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            // Litres commit goes through scaricoControlloL.
            column_qtaL1S.setCellFactory(scarico);
            column_qtaL1S.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloL(t);
                    } catch (Exception e) {
                    }
                }
            });
            // Commits the Mexal quantity into column_nconfez, the same property the column reads.
            column_qta1I.setCellFactory(doubl);
            column_qta1I.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_nconfez((Double) t.getNewValue());
                }
            });
            // Batch edits are stored as typed, with no check.
            column_lotto1I.setCellFactory(string);
            column_lotto1I.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_lotto((String) t.getNewValue());
                }
            });
//            II pagina (h)
            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_invio((Boolean) t.getNewValue());
                }
            });
            // The page II entry table uses the discharge cells and checks, like page I.
            column_qtaKg2.setCellFactory(scarico);
            column_qtaKg2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            column_qtaL2.setCellFactory(scarico);
            column_qtaL2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloL(t);
                    } catch (Exception e) {
                    }
                }
            });
            // The three alcohol strength columns and the IGP percentage store the edited text as
            // is, through their own setters.
            column_titoloalcoleff2.setCellFactory(cellDouble);
            column_titoloalcoleff2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_titoloalcoleff(t.getNewValue());
                }
            });
            column_titoloalcoltot2.setCellFactory(cellDouble);
            column_titoloalcoltot2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_titoloalcoltot(t.getNewValue());
                }
            });
            column_titoloalcolpot2.setCellFactory(cellDouble);
            column_titoloalcolpot2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_titoloalcolpot(t.getNewValue());
                }
            });
            column_percigp2.setCellFactory(cellDouble);
            column_percigp2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_percigp(t.getNewValue());
                }
            });
            column_numprot2.setCellFactory(string);
            column_numprot2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_numprot((String) t.getNewValue());
                }
            });
            // The commit handler writes the chosen CodiceDescrizione through
            // setColumn_tenorezucchero.
            column_entecert2.setCellFactory(cellCombobox2);
            column_entecert2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta,CodiceDescrizione>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_tenorezucchero(t.getNewValue());
                }
            });
            // The committed Date is written into column_dataido, the property the column reads.
            column_dataido2.setCellFactory(strfing);
            column_dataido2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Date>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Date> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_dataido(t.getNewValue());
                }
            });
//            III pagina (i)
            column_invio3S.setCellFactory(invioflag);
            column_invio3S.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_invio((Boolean) t.getNewValue());
                }
            });
            column_qtaKg3S.setCellFactory(carico);
            column_qtaKg3S.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            column_qtaL3S.setCellFactory(carico);
            column_qtaL3S.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloL(t);
                    } catch (Exception e) {
                    }
                }
            });
            // Same quantity and batch handling as the page I Mexal table.
            column_qta3I.setCellFactory(doubl);
            column_qta3I.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_nconfez((Double) t.getNewValue());
                }
            });
            column_lotto3I.setCellFactory(string);
            column_lotto3I.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        ).setColumn_lotto((String) t.getNewValue());
                }
            });
            
            // Registered after clearCampi and refreshLista, so only later text changes in the
            // product fields reach these handlers.
            editText_prodotto1.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) ->
                    _lambda$initialize$7(observable, (String) oldValue, (String) newValue));
            
            editText_prodotto3.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) ->
                    _lambda$initialize$8(observable, (String) oldValue, (String) newValue));

            // The operation date defaults to today every time the tab is initialized.
            dtp_data.setValue(LocalDate.now());  
 
            // The note is capped at 250 characters.
            Utility.addTextLimiter(note,250);
            
            // The lists are filled before being set on the combo boxes. The enti certificatori
            // list is already referenced by the cell factory above.
            riempiEsoneroDeroga();
            riempiTenoreZucchero();
            riempiComboBoxEnteCertificatore();
            // Each certification combo has its own list, so pages II and III can offer different
            // certifications.
            cmbx_certificazione1.setItems(items_cert1);
            cmbx_certificazione3.setItems(items_cert3);
            cmbx_esoneroderoga.setItems(lista_esoneroderoga); 
            cmbx_tenorezucchero1.setItems(lista_tenorezucchero);
            cmbx_tenorezucchero3.setItems(lista_tenorezucchero);
            
            // Shared lists: table_1I/table_1S and table_3I/table_3S each display one list. Adding
            // or removing a row changes both tables.
            table_1I.setItems(lista_1);
            table_1S.setItems(lista_1);
            table_2.setItems(lista_2);
            table_3I.setItems(lista_3);
            table_3S.setItems(lista_3);
        } catch (Exception ex) {
            // Shows the exception message in an error dialog. A null message leaves the text
            // empty.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.getMessage());
        }
    }
}
