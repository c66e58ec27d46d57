package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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

public class TabARMCController implements Initializable{
    
    ObservableList <ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList <ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList <ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList <CodiceDescrizione> lista_metodope = FXCollections.observableArrayList();
    
    @FXML private DatePicker dtp_dataoper;
    @FXML private TextArea note;
    
                   
    @FXML public TextField editText_prodotto1;
    @FXML private ComboBox <CodiceDescrizione> cmbx_metodope1;
    @FXML public TextField editText_prodotto2;
    @FXML private TableView <ColumnTablePoolCompleta> table_1; 
    @FXML private TableColumn <ColumnTablePoolCompleta, Integer> column_id1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML private TableColumn <ColumnTablePoolCompleta, String> column_codice1;
    @FXML private TableColumn <ColumnTablePoolCompleta, String> column_descrizione1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_giacenza1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_residuo1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_qtaKg1;

    
                   
    @FXML public TextField editText_prodotto3;
    @FXML private ComboBox <CodiceDescrizione> cmbx_metodope3;
    @FXML private TableView <ColumnTablePoolCompleta> table_2; 
    @FXML private TableColumn <ColumnTablePoolCompleta, Integer> column_id2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML private TableColumn <ColumnTablePoolCompleta, String> column_codice2;
    @FXML private TableColumn <ColumnTablePoolCompleta, String> column_descrizione2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_giacenza2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_residuo2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_qtaKg2;

    @FXML private TableView <ColumnTablePoolCompleta> table_3;     
    @FXML private TableColumn <ColumnTablePoolCompleta, Integer> column_id3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML private TableColumn <ColumnTablePoolCompleta, String> column_codice3;
    @FXML private TableColumn <ColumnTablePoolCompleta, String> column_descrizione3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_giacenza3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_residuo3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_qtaL3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_qtaKg3;
                   
    
    @FXML TableColumn <ColumnTableOperazioniCantina, Boolean> checked;
    @FXML TableColumn <ColumnTableOperazioniCantina , Integer> column_id;
    @FXML TableColumn <ColumnTableOperazioniCantina , Integer> column_progressivo;
    @FXML TableColumn <ColumnTableOperazioniCantina, String> column_data;
    @FXML TableColumn <ColumnTableOperazioniCantina, String> column_operazione;
    @FXML TableColumn <ColumnTableOperazioniCantina, String> column_codicetipovino;
    @FXML TableColumn <ColumnTableOperazioniCantina, Double> column_qta;
    
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

  
  
    @FXML
    void btnDelete2(ActionEvent event) {
        // getSelectedIndex returns -1 when no row is selected, so the guard keeps remove from
        // throwing on an empty selection.
        int idriga = table_2.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_2.remove(idriga);
            // lista_2 is already the table's item list, so setItems and refresh only force a
            // redraw after the removal.
            table_2.setItems(lista_2);
            table_2.refresh();
        }
    }

 
   
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // These casts unbox the map values, so a missing key throws NullPointerException and a
            // value of another type throws ClassCastException; neither is caught by the handlers
            // below, so initialization stops partway.
            GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE"); 
            KG_ROUNDUP = (boolean)lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer)lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));

            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
                }
            });

      
            ///////////////////// TABLE 1 ///////////////////////////////
            column_id1.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            // Tables 1 and 2 bind the same property names, so the row class must expose
            // column_codiceVasca, column_descrVasca and the others as getters or properties, or
            // the cells stay empty without any error.
            column_codice1.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrizione1.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenza1.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo1.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio1.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
           
            ///////////////////// TABLE 2 ///////////////////////////////
            column_id2.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codice2.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrizione2.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenza2.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo2.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio2.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_capacita2.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));

            ///////////////////// TABLE 3 ///////////////////////////////
            column_invio3.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_codice3.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrizione3.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_id3.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_giacenza3.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo3.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL3.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg3.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_capacita3.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));




            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);

         
            // clearCampi, resetta and refreshLista run before the cell factories and edit handlers
            // below are installed, so any rows they load are first drawn with default cells.
            clearCampi();
            resetta();
            refreshLista();
            
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };

            // Tables 1 and 2 use the scarico editing cells and the scaricoControllo handlers,
            // while table 3 uses the carico cells and the caricoControllo handlers, so table 3 is
            // the only table whose quantities go through the carico checks.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleScarico3("");
                }
            };

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }
            };

            // This string cell factory is built but never assigned to a column in this method.
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringa = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleString();
                }
            };
            
            // With GESTIONE_VASCHE off, the stock and remaining-capacity columns are hidden in all
            // three tables; capacity and quantity columns stay visible.
            if (GESTIONE_VASCHE == false) {
                column_giacenza1.setVisible(false);
                column_giacenza2.setVisible(false);
                column_giacenza3.setVisible(false);
                column_residuo2.setVisible(false);
                column_residuo1.setVisible(false);
                column_residuo3.setVisible(false);
            }

            
            column_invio1.setCellFactory(invioflag);
            // The commit writes the new flag straight into the row object at the edited row index,
            // so the value lives in the backing list and not only in the cell.
            column_invio1.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
                }
            });
            
            column_qtaKg1.setCellFactory(scarico);
            column_qtaKg1.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    // A JSONException raised while checking an edited quantity is only logged; the
                    // user gets no alert and the edit handler returns normally.
                    try {
                        scaricoControlloKg(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            });

            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloL(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            });

            
            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
                }
            });

            column_qtaKg2.setCellFactory(scarico);
            column_qtaKg2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            column_qtaL2.setCellFactory(scarico);
            column_qtaL2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloL(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
                }
            });

            column_qtaKg3.setCellFactory(carico);
            column_qtaKg3.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloKg(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            column_qtaL3.setCellFactory(carico);
            column_qtaL3.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloL(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });


            // The operation date defaults to today's date each time the controller is initialized.
            dtp_dataoper.setValue(LocalDate.now());
            
            // The note text is limited to 250 characters.
            Utility.addTextLimiter(note, 250);
             
            /**
             * ********************************************************** FIELDS
             * *************************************************************
             */
            editText_prodotto1.textProperty().addListener((given0, given1, given2) -> {
                _lambda$initialize$2(given0, given1, given2);
            });

            
            editText_prodotto2.textProperty().addListener((given0, given1, given2) -> {
                _lambda$initialize$3(given0, given1, given2);
            });
            

            editText_prodotto3.textProperty().addListener((given0, given1, given2) -> {
                _lambda$initialize$4(given0, given1, given2);
            });
            
                        
            // Each table is bound to its own list, and btnDelete2 removes rows from lista_2
            // through this binding.
            table_1.setItems(lista_1);
            table_2.setItems(lista_2);
            table_3.setItems(lista_3);
            // The method list must be loaded before both combo boxes share it; because they share
            // one ObservableList, reloading it changes the choices in both at once.
            riempiMetodoPraticheEno();
            cmbx_metodope1.setItems(lista_metodope);
            cmbx_metodope3.setItems(lista_metodope);  
            
        } catch (JSONException ex) {
           // A JSONException, including one from loading the method list, is shown in an error
           // alert, while IO and URI errors are only logged; in both cases the remaining setup
           // steps after the failure are skipped.
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "" , ex.toString());
        } catch (IOException | URISyntaxException ex) {
            Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    
  
    /**
     * Rebuilds lista_metodope from a server query of method codes and descriptions, keeping a null
     * entry at index 0. If the server replies with an error, the list holds only that null entry
     * and the reply text is shown in an alert.
     */
    private void riempiMetodoPraticheEno() throws JSONException {
        // Clearing first means a second call replaces the entries instead of adding duplicates.
        lista_metodope.clear();
        // empty first entry, so that no method can be chosen
        lista_metodope.add(null);
        String str, data_select;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Map<String, String>> jsonList = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        // One flag per statement, matched by position with tipoSQL and strSQL; all three lists
        // must have the same length and order.
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_metodo_pratiche_enologiche ");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
        // The request is the fixed prefix "dbInteraction#@" followed by the JSON payload; the
        // reply is either JSON text or a string containing "#ERR:".
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // Error detection relies on the "#ERR:" marker anywhere in the reply, so a valid reply
        // whose text happens to contain that marker would also be treated as an error.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                // The keys are read in lowercase although the query selects uppercase column
                // names, so the server reply is expected to use lowercase keys; a missing key
                // makes getString throw JSONException, which is passed up to initialize.
                lista_metodope.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "" , data_select);
        }
    }
   
  

}
