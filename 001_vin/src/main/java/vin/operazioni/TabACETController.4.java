package vin.operazioni;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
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
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

/**
 * FXML Controller class
 */
public class TabACETController implements Initializable {

    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;

    //dichiaro le tabelle TableColumn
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
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1, column_capacitavasca1, column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1,column_titoloalcoleff1,column_gradoacidita1,column_montegradi;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezucchero1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1, column_qtaKg1;
    @FXML
    public TextField editText_prodotto2,editText_prodotto3;
    @FXML
    private TableColumn <ColumnTablePoolCompleta, Integer> column_idvasca3;    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca3, column_residuovasca3, column_capacita3 ,column_qtavascaL3,column_qtavascaKg3;
    @FXML
    public TextField editText_prodotto4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_giacenzavasca4, column_residuovasca4;    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita4, column_qtavascaL4, column_qtavascaKg4;
        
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

   
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    /**
     * Reads the shared parameter map, binds every table column to its row property, installs the
     * editing cells and loads the sugar-content choices. Any exception inside is shown in an error
     * alert rather than thrown, so a failure partway leaves the tab with only the steps done
     * before it.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            
            // The casts unbox straight into primitive booleans, so a missing GESTIONE_VASCHE or
            // KG_ROUNDUP key throws a NullPointerException and stops the rest of initialize; both
            // keys must be present in the parameter map.
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
            // Unlike the two flags above, this stays an Integer, so a missing key just leaves it
            // null instead of failing here.
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");            
            
            //dichiaro le tabelle 
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));  
            // PropertyValueFactory looks up the getter by the string name, so each name must match
            // a property of ColumnTableOperazioniCantina exactly; a typo gives an empty column,
            // not a compile error.
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));
        
            // The selection column uses CheckBoxTableCell so the "checked" flag is shown and
            // edited as a check box instead of as text.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<>();
                }
            });

            // The first, third and fourth tables all draw on ColumnTablePoolCompleta, so the same
            // property names ("column_id", "column_qtaKg" and so on) are bound once per table.
            column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));        
            column_idvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));        
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));        
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));        
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            // The column named capacitavasca1 shows the "column_residuo" property, not
            // "column_capacita"; the capacity itself goes in column_capacita1 below.
            column_capacitavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_prodotto1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));   
            column_prodottodescr1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));   
            column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));        
            column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));        
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));        
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_montegradi.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_montegradi"));  
            column_gradoacidita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gradoacidita"));  
            column_tenorezucchero1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));  
            column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));  

            column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));        
            column_idvasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));        
            column_codicevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));        
            column_descrizionevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));        
            column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));        
            column_residuovasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));        
            column_qtavascaKg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));        
            column_qtavascaL3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));        
            column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));        

            column_invio4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));        
            column_idvasca4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));        
            column_codicevasca4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));        
            column_descrizionevasca4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));        
            // In the fourth table the stock and remainder columns are typed String while the same
            // properties are Double in the first and third tables; the value factory does not
            // check this, so a change of type in the row class affects the three tables
            // differently.
            column_giacenzavasca4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_giacenza"));        
            column_residuovasca4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_residuo"));                
            column_qtavascaKg4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));        
            column_qtavascaL4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));        
            column_capacita4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            
            // These three product fields each have a text listener registered at the end of
            // initialize, so they must stay editable for those listeners to fire on typing.
            editText_prodotto4.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            
            // clearCampi and resetta run before refreshLista so the SIAN controls and the form
            // start from a known state before the list is loaded.
            clearCampi();

            resetta();

            refreshLista();

            // Without tank management the stock, remainder and residual-capacity columns are only
            // hidden; they stay bound and editable cells can still be created for them.
            if (GESTIONE_VASCHE == false){
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca3.setVisible(false);                
                column_giacenzavasca4.setVisible(false);
                column_residuovasca3.setVisible(false);            
                column_residuovasca4.setVisible(false);
                column_capacitavasca1.setVisible(false);
                }
            
            // Each factory below returns a new cell on every call, so one factory can serve
            // several columns; the first, third and fourth tables all share invioflag.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };   
            
            // Both quantity columns of the first and third tables use the unloading cell, while
            // those of the fourth table use the loading cell.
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

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDoubleString = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleString();
                }
            }; 
            
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellDoublePool = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoublePoolCompleta();
                }
            };                             

            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellCombobox = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public TableCell call(TableColumn p) {
                    // Every combo cell shares lista_cmbx_tenorezucchero, so filling that list
                    // later in riempiTenoreZucchero also changes the choices of cells already
                    // created.
                    return new ComboBoxCell(lista_cmbx_tenorezucchero);
                    }
            };             
            
            column_invio1.setCellFactory(invioflag);
            // An edit-commit handler replaces the default one, which would have written the value
            // back through the property; each column therefore needs its own handler or edits are
            // lost.
            column_invio1.setOnEditCommit((t) -> _lambda$initialize$6(t)); 

            column_qtaKg1.setCellFactory(scarico);
            column_qtaKg1.setOnEditCommit((t) -> _lambda$initialize$7(t));             

            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit((t) -> _lambda$initialize$8(t));             
                        
            column_titoloalcolpot1.setCellFactory(cellDoubleString);
            // Writes the committed text into the edited row, found by its row index in the table's
            // items.
            column_titoloalcolpot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcolpot((String) t.getNewValue());
                }
            });                

            column_titoloalcoleff1.setCellFactory(cellDoubleString);
            column_titoloalcoleff1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcoleff((String) t.getNewValue());
                }
            });   
            
             column_gradoacidita1.setCellFactory(cellDoubleString);
            column_gradoacidita1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_gradoacidita((String) t.getNewValue());
                }
            });                   
            
             column_montegradi.setCellFactory(cellDoubleString);
            column_montegradi.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_montegradi((String) t.getNewValue());
                }
            });  

            column_tenorezucchero1.setCellFactory(cellCombobox);
            column_tenorezucchero1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_tenorezucchero((CodiceDescrizione) t.getNewValue());
                }
            }); 
            
            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit((t) -> _lambda$initialize$9(t));  

            // Kilogram edits in the third table go through scaricoControlloKg instead of a plain
            // setter; a JSONException there is only logged, so the edit fails with no message to
            // the user.
            column_qtavascaKg3.setCellFactory(scarico);
            column_qtavascaKg3.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t
                ) {
                    try {
                        scaricoControlloKg(t);
                    } catch (JSONException ex) {                      
                        // The logger is named after TabARMCController, so these messages show up
                        // under that class name rather than this one.
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                }
            });             

            column_qtavascaL3.setCellFactory(scarico);
            column_qtavascaL3.setOnEditCommit((t) -> _lambda$initialize$10(t));             
    
            column_invio4.setCellFactory(invioflag);
            column_invio4.setOnEditCommit((t) -> _lambda$initialize$11(t));             

            // Kilogram edits in the fourth table go through caricoControlloKg, with the same
            // log-only handling of JSONException.
            column_qtavascaKg4.setCellFactory(carico);
            column_qtavascaKg4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t
                ) {
                    try {
                        caricoControlloKg(t);
                    } catch (JSONException ex) {                      
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);    
                        }
                }
            });        

            column_qtavascaL4.setCellFactory(carico);
            column_qtavascaL4.setOnEditCommit((t) -> _lambda$initialize$12(t)); 
            
            // The sugar-content choices are loaded after the combo factory is set; because the
            // list is shared, cells already made still get the entries.
            riempiTenoreZucchero();
            
            // The operation date starts at today's date.
            dtp_data.setValue(LocalDate.now());
       
            Utility util;
            util = FXMLDocumentController.util;
            
            // Limits the notes field to 250 characters.
            util.addTextLimiter(note, 250);
          
            editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$13(observable, oldValue, newValue));
            
            editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$14(observable, oldValue, newValue));            

            editText_prodotto4.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$15(observable, oldValue, newValue));

        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
             }

    }
    
    /**
     * Hides the SIAN check box and label and resets it to text "0" and unselected, so an earlier
     * SIAN state does not carry over into a new entry.
     */
    public void clearCampi(){

        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
                
        check_idSian.setText("0");
        check_idSian.setSelected(false);
        
    }
   
    /**
     * Fills the shared sugar-content list from the sian_t_tenore_zuccheri table through the server
     * request. The list is cleared first, so a repeated call does not duplicate entries.
     */
    private void riempiTenoreZucchero() throws JSONException {
           
        lista_cmbx_tenorezucchero.clear();
        // The null entry comes first so the combo offers a blank choice, letting the user leave
        // the sugar content empty.
        lista_cmbx_tenorezucchero.add(null);
        
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<String[][]> jsonEsterno = new ArrayList<String[][]>();
        List<Boolean> lastID = new ArrayList<>();
        
        // Each statement needs its own entry in every one of these parallel lists, at the same
        // index: one select, with no last-ID request.
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");
        String sqlJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);            

        // The reply is one string: either JSON rows, or text holding "#ERR:" when the server
        // reports an error.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + sqlJson);  

        // An error reply is shown as it arrives and leaves the list with only the blank entry.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);                   
                    // The column names are selected in upper case but read in lower case;
                    // getString throws if the reply does not use these lower-case keys.
                    lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));                    
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    // On the first bad row the method returns, keeping the rows already added and
                    // dropping the rest.
                    return;
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }
}
