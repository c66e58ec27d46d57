/*
 * A JavaFX dialog controller for picking a vessel along with its stock figures. The caller loads
 * rows through setSearch or setSearchCaricoScarico, both of which fetch a JSON array from Ricerca
 * and replace the contents of lista. Typing filters those rows locally through a FilteredList
 * wrapped in a SortedList that follows the table's column sorting, with no new query. A double
 * primary click copies the row into fields and closes the window, after which the getters return
 * the choice.
 */
package vin.controller;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.Ricerca;

public class SearchVasca implements Initializable{
    
    String data_select="";
    /**
     * codice and descrizione hold the double-clicked row; strCodice is set only by setCodice and
     * is not what getCodice returns.
     */
    String strCodice="",codice="",descrizione="";
    /**
     * These stay 0.0 until a row is chosen.
     */
    Double capacita=0.0,residuo=0.0,giacenza=0.0;
    int id=0;
    String codvaso="";
    /**
     * Source list for the views built in initialize; adding to or clearing it updates the table
     * without calling setItems again.
     */
    ObservableList<ColumnTableSearchVascheGiacenza> lista=null;
    FilteredList<ColumnTableSearchVascheGiacenza> filteredData = null;
    
    
    @FXML
    public TextField editText_search;
    @FXML
    TableView<ColumnTableSearchVascheGiacenza> table;
    @FXML
    TableColumn<ColumnTableSearchVascheGiacenza, String> column_codice_vaso;
    @FXML
    TableColumn<ColumnTableSearchVascheGiacenza, String> column_descr_vaso;
    @FXML
    TableColumn<ColumnTableSearchVascheGiacenza, Double> column_capacita;
    @FXML
    TableColumn<ColumnTableSearchVascheGiacenza, Double> column_esi;
    @FXML
    TableColumn<ColumnTableSearchVascheGiacenza, Integer> column_id;
   
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Any setup failure is shown through the shared static FXMLDocumentController.util.
        try {            
            lista = FXCollections.observableArrayList();
            column_codice_vaso.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchVascheGiacenza,String>("column_codice_vaso"));
            column_descr_vaso.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchVascheGiacenza,String>("column_descr_vaso"));
            column_capacita.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchVascheGiacenza,Double>("column_capacita"));
            column_esi.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchVascheGiacenza,Double>("column_esi"));
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchVascheGiacenza,Integer>("column_id"));

            table.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Reacts only to the second press of a primary-button double click.
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                        ColumnTableSearchVascheGiacenza f = table.getSelectionModel().getSelectedItem();
                        codice= f.getColumn_codice_vaso();
                        descrizione= f.getColumn_descr_vaso();
                        capacita= f.getColumn_capacita();   
                        residuo= f.getColumn_residuo();
                        giacenza= f.getColumn_esi();
                        id= f.getColumn_id();

                        Stage stage = (Stage) table.getScene().getWindow();
                        stage.close();
                    }
                }
            });

        
            // The predicate p -> true shows every row until the user types.
            filteredData = new FilteredList<>(lista, p -> true);
            // filter rows by vessel code or description
            editText_search.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                // A new predicate is set on each text change, and FilteredList checks every row
                // against it again.
                filteredData.setPredicate(person -> {
                        if (newValue == null || newValue.isEmpty()) {
                            return true;
                        }

                        // Case-insensitive substring match on code or description, so "v1" matches
                        // code "V12".
                        String lowerCaseFilter = newValue.toLowerCase();
                        
                        if (person.getColumn_codice_vaso().toLowerCase().contains(lowerCaseFilter)) {
                            return true;
                        } else if (person.getColumn_descr_vaso().toLowerCase().contains(lowerCaseFilter)) {
                            return true;
                        }
                        return false;
                });
            });
            SortedList<ColumnTableSearchVascheGiacenza> sortedData = new SortedList<>(filteredData);
            // Binding to the table's comparator lets header clicks sort this view without
            // reordering lista.
            sortedData.comparatorProperty().bind(table.comparatorProperty());
            table.setItems(sortedData);    
        }catch (Exception ex) {
        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }    
     
    /**
     * The range starts the day after dallaDataInizioAnno, e.g. "2023-12-31" gives "2024-01-01",
     * except that exactly "2017-01-01" is kept as is; the range always ends today.
     */
    public void setSearchCaricoScarico(String where) throws JSONException { 
        String dalladata = "",alladata="";
        // Expects ISO yyyy-MM-dd text; any other format throws a DateTimeParseException out of
        // this method.
        LocalDate endtime2 = LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());
        if(endtime2!=null){
            if(endtime2.toString().equals("2017-01-01")){
                dalladata=endtime2.toString();
            }else{
                dalladata=endtime2.plusDays(1).toString();
            }
        }
        alladata=LocalDate.now().toString();
        JSONArray ret= new Ricerca().giacenzaVasiOperazione(where,dalladata,alladata);
        // A null result shows a generic alert and leaves the current rows in place.
        if(ret!=null){
            lista.clear();
            for(int i=0;i<ret.length();i++){
                try {
                    JSONObject rec = ret.getJSONObject(i); 
                    // The first bad record stops loading via break, so the rows before it stay in
                    // the list.
                    lista.add(new ColumnTableSearchVascheGiacenza(false,"",rec.getInt("id"),rec.getString("codice_vaso"),rec.getString("descr_vaso"),rec.getDouble("residuo"),rec.getDouble("giacenza"),0.0,rec.getDouble("capacita")));
                } catch (JSONException ex) { FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString()); break;}
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "ERRORE");
        }   
    }
    
    
    public void setSearch(String where, String where_key) throws JSONException {  
        // Same row loading as setSearchCaricoScarico, but stock comes from giacenzaVasi with
        // where, where_key and true.
        JSONArray ret= new Ricerca().giacenzaVasi(where,where_key,true);
        if(ret!=null){
            lista.clear();
            JSONArray arrayJson = ret;
            for(int i=0;i<arrayJson.length();i++){
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);  
                    lista.add(new ColumnTableSearchVascheGiacenza(false,"",rec.getInt("id"),rec.getString("codice_vaso"),rec.getString("descr_vaso"),rec.getDouble("residuo"),rec.getDouble("giacenza"),0.0,rec.getDouble("capacita")));
                } catch (JSONException ex) { FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString()); break;}
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "ERRORE");
        }     
    }
        
    /**
     * Stores only strCodice; the value returned by getCodice still comes from the double-clicked
     * row.
     */
    public void setCodice(String codice) { 
       
       strCodice=codice; 
    } 
    
    /**
     * These return the last double-clicked row, or "", 0.0 and 0 if none was chosen.
     */
    public String getCodice(){return codice;}
    public String getDescrizione(){return descrizione;}    
    public Double getGiacenza(){return giacenza;}
    public Double getCapacita(){return capacita;}
    public Double getResiduo(){return residuo;}
    public int getID(){return id;}
     
    public void setCodVaso(String codVaso) { 
       codvaso=codVaso; 
    } 

}
