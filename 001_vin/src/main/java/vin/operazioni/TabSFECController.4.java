package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import org.json.JSONException;

import vin.Class.CertificazioneComboBox;
import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Class.EditingCellStringDocumenti;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

/**
 * FXML Controller class
 */
public class TabSFECController implements Initializable{

     
    /**
     * Backing list for table_1.
     */
    ObservableList<ColumnTablePoolCompleta>lista_1=FXCollections.observableArrayList();
    /**
     * Backing list for table_3.
     */
    ObservableList<ColumnTablePoolCompleta>lista_3=FXCollections.observableArrayList();
    /**
     * Choices for cmbx_certificazione1. The list is refilled in place for each product, so the
     * same list object is reused.
     */
    ObservableList<CertificazioneComboBox>items=FXCollections.observableArrayList();
    /**
     * Certifying bodies offered by the combo cells of column_entecert3.
     */
    ObservableList<CodiceDescrizione>lista_ente=FXCollections.observableArrayList();
  
    @FXML  public Label label_Sian;
    @FXML  public CheckBox check_idSian;
    @FXML  public DatePicker dtp_dataoper;
    @FXML  ComboBox<CertificazioneComboBox> cmbx_certificazione1;
    @FXML  public TextArea note;
    @FXML  public  TextField editText_prodotto1;
    @FXML  private TableView<ColumnTablePoolCompleta> table_1;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Integer> column_id1;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Boolean> column_invio1;
    @FXML  private TableColumn<ColumnTablePoolCompleta,String>  column_codice1;
    @FXML  private TableColumn<ColumnTablePoolCompleta,String>  column_descrizione1;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Double>  column_giacenza1;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Double>  column_capacita1;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Double>  column_residuo1;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Double>  column_qtaL1;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Double>  column_qtaKg1;
    @FXML  public  TextField editText_prodotto2;
    @FXML  private TableView<ColumnTablePoolCompleta> table_3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Integer> column_id3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Boolean> column_invio3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,String> column_prodotto3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Double> column_capacita3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,String> column_prodottodescr3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,String> column_vasca3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Double> column_giacenza3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Double> column_residuo3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,String> column_percigp3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,String> column_numprot3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,CodiceDescrizione> column_entecert3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Date> column_dataido3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Double> column_qtaL3;
    @FXML  private TableColumn<ColumnTablePoolCompleta,Double> column_qtaKg3;
    @FXML  TableColumn<ColumnTableOperazioniCantina,Boolean>   checked;
    @FXML  TableColumn<ColumnTableOperazioniCantina,Integer>  column_id;
    @FXML  TableColumn<ColumnTableOperazioniCantina,Integer>  column_progressivo;
    @FXML  TableColumn<ColumnTableOperazioniCantina,String>  column_data;
    @FXML  TableColumn<ColumnTableOperazioniCantina,String>  column_operazione;
    @FXML  TableColumn<ColumnTableOperazioniCantina,String>  column_codicetipovino;
    @FXML  TableColumn<ColumnTableOperazioniCantina,Double>  column_qta;
  
    
    
    
   /**
    * Stays false after initialisation; true marks that an existing operation is being modified.
    */
   public boolean flag_modifica=false;
   boolean GESTIONE_VASCHE=false;
   boolean KG_ROUNDUP = false;
   Integer WBS_SHOW_LISTE_OPERAZIONI=0;
 


    @Override
   public void initialize(URL url, ResourceBundle rb) {
        try
        {
            Utility util = FXMLDocumentController.util;
            // Notes are limited to 250 characters.
            util.addTextLimiter(note, 250);
            
            HashMap lis=util.getParameters();
            // The parameter map must hold a Boolean under each of these two keys and an Integer
            // under the third. A value of another type fails the cast with ClassCastException. A
            // missing Boolean key fails when null is unboxed into the primitive field. Neither
            // exception is one of those caught at the end of this method.
            GESTIONE_VASCHE=(Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP=(Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI=(Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // The certifying-body list is filled here, before the cell factories below are built,
            // because the combo cells of column_entecert3 draw their choices from lista_ente.
            riempiComboBoxEnteCertificatore();
            
            checked.setCellValueFactory(     new  PropertyValueFactory<ColumnTableOperazioniCantina,Boolean>("checked"));
            column_id.setCellValueFactory(     new  PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_id"));
            column_data.setCellValueFactory(  new  PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Double>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_progressivo"));
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>()
            { public TableCell<ColumnTableOperazioniCantina,Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p){return new CheckBoxTableCell<>();}});
            
            column_id1.setCellValueFactory(   new  PropertyValueFactory<ColumnTablePoolCompleta,Integer>("column_id"));
            column_descrizione1.setCellValueFactory( new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_descrVasca"));
            column_codice1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_codiceVasca"));
            column_giacenza1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_giacenza"));
            column_residuo1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_residuo"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaL"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaKg"));
            column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Boolean>("column_invio"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_capacita"));
            column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_capacita"));
            column_prodotto3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_prodotto"));
            column_prodottodescr3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_prodottodescr"));
            column_vasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_codiceVasca"));
            column_percigp3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_percigp"));
            column_id3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Integer>("column_id"));
            column_percigp3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_percigp"));
            column_giacenza3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_giacenza"));
            column_residuo3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_residuo"));
            column_qtaL3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaL"));
            column_qtaKg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaKg"));
            column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Boolean>("column_invio"));
            
            column_dataido3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Date>("column_dataido"));
            column_numprot3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_numprot"));
            column_entecert3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,CodiceDescrizione>("column_entecert"));
            
            // Without tank management, the stock and residual columns are hidden in both tables.
            // The values are still bound; they are just not displayed.
            if(!GESTIONE_VASCHE)
            {
                column_giacenza1.setVisible(false);column_giacenza3.setVisible(false);
                column_residuo1.setVisible(false); column_residuo3.setVisible(false);
            }

            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            // Order matters here. The SIAN controls are reset first, then the list is reloaded,
            // and only after that is the edit flag forced back to false. This way, anything
            // refreshLista does leaves the screen in "new entry" mode rather than "modify" mode.
            clearCampi();
            refreshLista();
            flag_modifica=false;
            resetta();
            // Each factory returns a new cell on every call, because the table asks for one cell
            // per visible row. Handing out a shared instance would make rows overwrite each
            // other's display.
            Callback<TableColumn<ColumnTablePoolCompleta,CodiceDescrizione>, TableCell<ColumnTablePoolCompleta,CodiceDescrizione>> cellEnti= new Callback<TableColumn<ColumnTablePoolCompleta,CodiceDescrizione>, TableCell<ColumnTablePoolCompleta,CodiceDescrizione>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    // Every combo cell is given the same lista_ente
                                                    // list, so changes to that list show up in all of
                                                    // these cells.
                                                    return new ComboBoxCell(lista_ente);
                                                }

                                            };
            Callback<TableColumn<ColumnTablePoolCompleta,String>, TableCell<ColumnTablePoolCompleta,String>> cellString= new Callback<TableColumn<ColumnTablePoolCompleta,String>, TableCell<ColumnTablePoolCompleta,String>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    return new EditingCellStringDocumenti();
                                                }

                                            };
            Callback<TableColumn<ColumnTablePoolCompleta,Date>, TableCell<ColumnTablePoolCompleta,Date>> cellDate= new Callback<TableColumn<ColumnTablePoolCompleta,Date>, TableCell<ColumnTablePoolCompleta,Date>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    return new DatePickerCell<>();
                                                }

                                            };

            Callback<TableColumn<ColumnTablePoolCompleta,Boolean>, TableCell<ColumnTablePoolCompleta,Boolean>> invioflag= new Callback<TableColumn<ColumnTablePoolCompleta,Boolean>, TableCell<ColumnTablePoolCompleta,Boolean>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    return new EditingCellBoolean();
                                                }

                                            };
            Callback<TableColumn<ColumnTablePoolCompleta,Double>, TableCell<ColumnTablePoolCompleta,Double>> scarico= new Callback<TableColumn<ColumnTablePoolCompleta,Double>, TableCell<ColumnTablePoolCompleta,Double>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    // The scarico cells are used for the quantity
                                                    // columns of table_1, and the carico cells for those
                                                    // of table_3. The empty string argument is passed
                                                    // the same way to both.
                                                    return new EditingCellDoubleScarico3("");
                                                }

                                            };
            Callback<TableColumn<ColumnTablePoolCompleta,Double>, TableCell<ColumnTablePoolCompleta,Double>> carico= new Callback<TableColumn<ColumnTablePoolCompleta,Double>, TableCell<ColumnTablePoolCompleta,Double>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    return new EditingCellDoubleCarico3("");
                                                }

                                            };
            Callback<TableColumn<ColumnTablePoolCompleta,String>, TableCell<ColumnTablePoolCompleta,String>> cellDouble= new Callback<TableColumn<ColumnTablePoolCompleta,String>, TableCell<ColumnTablePoolCompleta,String>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    return new EditingCellDoubleString();
                                                }

                                            };
            
            column_numprot3.setCellFactory(cellString);
            // Each commit handler writes the new value back into the row object at the edited row
            // index of the table's own item list. The value is not stored anywhere else.
            column_numprot3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,String> t)
                    {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_numprot((String)t.getNewValue());
                    }
                } 
            );
                       
            
         column_entecert3.setCellFactory(cellEnti);
            column_entecert3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,CodiceDescrizione>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,CodiceDescrizione> t)
                    {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_entecert((CodiceDescrizione)t.getNewValue());
                    }
                } 
            );
         
            column_dataido3.setCellFactory(cellDate);
            column_dataido3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Date>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Date> t)
                    {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_dataido((Date)t.getNewValue());
                    }
                } 
            );
            // Both tables bind their send flag to the same column_invio property, each through its
            // own EditingCellBoolean cells.
            column_invio1.setCellFactory(invioflag);
            column_invio1.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Boolean>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Boolean> t)
                    {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean)t.getNewValue());
                    }
                } 
            );
            
            // Committing a kilogram or litre quantity in table_1 runs the unload checks, which
            // receive the whole edit event. Any exception they throw is swallowed here, so a
            // rejected edit produces no error at this level.
            column_qtaKg1.setCellFactory(scarico);
            column_qtaKg1.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t)
                    {
                        try
                        {
                            
                            scaricoControlloKg(t);
                        } catch (Exception e) {}
                      
                    }
                } 
            );
            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t)
                    {
                        try
                        {
                            scaricoControlloL(t);
                        } catch (Exception e) {}
                    }
                } 
            );
            
            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Boolean>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Boolean> t)
                    {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean)t.getNewValue());
                    }
                } 
            );
            
            // The table_3 quantity columns go through the load checks instead, with exceptions
            // swallowed in the same way.
            column_qtaKg3.setCellFactory(carico);
            column_qtaKg3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t)
                    {
                        try{caricoControlloKg(t);}catch(Exception e){}
                    }
                } 
            );
            column_qtaL3.setCellFactory(carico);
            column_qtaL3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t)
                    {
                        try{caricoControlloL(t);}catch(Exception e){}
                    }
                } 
            );
            column_percigp3.setCellFactory(cellDouble);
            column_percigp3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,String> t)
                    {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcolpot((String)t.getNewValue());
                    }
                } 
            );
            // The operation date defaults to today each time the controller is initialised.
            dtp_dataoper.setValue(LocalDate.now());
            util.addTextLimiter(note, 250);
            // Every keystroke in the two product fields triggers its own handler, with the
            // previous and the new text.
            editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> 
                 _lambda$initialize$6(observable,oldValue , newValue));
            editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> 
                 _lambda$initialize$7(observable,oldValue , newValue));
            // The tables are bound to the list objects themselves. Later clear or add calls on
            // lista_1 and lista_3 refresh the tables without any further setItems call.
            table_1.setItems(lista_1);
            table_3.setItems(lista_3);
           
        }catch(IOException | URISyntaxException | JSONException ex)
        {FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());}
    }  
   
    /**
     * Rebuilds the certification choices for one product. Each accepted row becomes a
     * CertificazioneComboBox built from its three trimmed fields, in the order they arrive.
     */
    public void riempiComboBoxCertificazione(String prodotto) throws JSONException
    { 
        // The product code is passed straight to the lookup. The result is a single string that is
        // parsed by hand below, not read as structured JSON.
        String res=FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
        items.clear();
        // A response carrying the "#ERR:" marker is shown to the user as an error alert instead of
        // being parsed. The items list has already been cleared, so stale choices from a previous
        // product never survive an error.
        if(!res.contains("#ERR:"))
        {
            // When the service returns an empty list or a null-only list, nothing is parsed and
            // the combo box ends up with no choices.
            if(!res.contains("[|null|]")&& !res.contains("[]"))
            {
                // "null" tokens and the square brackets are stripped before splitting on commas.
                // Because commas are the row separator, a field that itself contains a comma
                // breaks that row into pieces, and those pieces then fail the three-part check
                // below.
                res=res.replace("null","").replace("[","").replace("]","");
                String[] row= res.split(",");
                for(int i=0;i<row.length;i++)
                {
                    // The -1 limit keeps trailing empty fields, so a row whose last field is blank
                    // still splits into exactly three parts and is kept; rows with any other part
                    // count are silently dropped.
                    String[] rowinrow = row[i].split("\\#@",-1);
                    if(rowinrow.length==3)
                    {
                    items.add(new CertificazioneComboBox(rowinrow[0].trim(),rowinrow[1].trim(),rowinrow[2].trim())); 
                    }
                }
            }
        }else{FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);}
        // This is reached on every path, including the error path, so the combo box always
        // reflects the list just rebuilt, even when that list is empty.
        cmbx_certificazione1.setItems(items);
   }

    /**
     * Hides the SIAN checkbox and its label, and resets the checkbox to unselected with the text
     * "0". Its text is set to "0" rather than cleared.
     */
    public void clearCampi() {
         check_idSian.setVisible(false);
         label_Sian.setVisible(false);
         check_idSian.setText("0");
         check_idSian.setSelected(false);
         
    }

  }
