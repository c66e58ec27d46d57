/*
 * Backs a multi-select vessel window. Rows live in lista, which is wrapped in a FilteredList
 * driven by the search field and then in a SortedList tied to the table's sort order, so the
 * loaders only touch lista and the table follows on its own. Users tick rows through the editable
 * check column, a double click, or the select-all and deselect-all buttons. btnOk copies every
 * ticked row into listas and closes the window, and the caller then reads getListas. Rows come
 * from setSearchCaricoScarico, which queries a date range, or from setSearch.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.EditingCellBoolean;
import vin.Class.Ricerca;
import vin.Class.WorkIndicatorDialog;

public class SearchVasca_2 implements Initializable {
   
    String data_select="";
    String strCodice="";
    String codvaso="";
     /**
      * Source list for the whole view; filtering and sorting read from it without changing it, and
      * the bulk actions and btnOk loop over it directly.
      */
     ObservableList<ColumnTableSearchVascheGiacenza> lista=null;
     FilteredList<ColumnTableSearchVascheGiacenza> filteredData = null;
     /**
      * Result of the selection; btnOk replaces it with a new list each time it runs, so it stays
      * empty until then unless setListas supplies one.
      */
     List<ColumnTableSearchVascheGiacenza> listas=new ArrayList<>();
    
    @FXML private JFXButton btn_deselezionatutto;
    @FXML private JFXButton btn_selezionatutto;
    @FXML private JFXButton btn_ok;
    @FXML private JFXButton btn_search;
    @FXML public TextField editText_search;
    
    @FXML TableView<ColumnTableSearchVascheGiacenza> table;
    @FXML TableColumn<ColumnTableSearchVascheGiacenza, Boolean> column_check;
    @FXML TableColumn<ColumnTableSearchVascheGiacenza, String> column_codice_vaso;
    @FXML TableColumn<ColumnTableSearchVascheGiacenza, String> column_descr_vaso;
    @FXML TableColumn<ColumnTableSearchVascheGiacenza, Double> column_capacita;
    @FXML TableColumn<ColumnTableSearchVascheGiacenza, Double> column_esi;
    @FXML TableColumn<ColumnTableSearchVascheGiacenza, Integer> column_id;  
    WorkIndicatorDialog wd=null;
     @FXML
    private StackPane stack;

    public List<ColumnTableSearchVascheGiacenza> getListas() {
        return listas;
    }

    public void setListas(List<ColumnTableSearchVascheGiacenza> listas) {
        this.listas = listas;
    }
    
    @FXML
    void btnSearch(ActionEvent event) {

    }
    
    public void initialize(URL url, ResourceBundle rb) {
         try {

            lista = FXCollections.observableArrayList();            
            column_check.setCellValueFactory(new PropertyValueFactory<>("column_checked"));
            column_codice_vaso.setCellValueFactory(new PropertyValueFactory<>("column_codice_vaso"));
            column_descr_vaso.setCellValueFactory(new PropertyValueFactory<>("column_descr_vaso"));
            column_capacita.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_esi.setCellValueFactory(new PropertyValueFactory<>("column_esi"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
             
               Callback<TableColumn<ColumnTableSearchVascheGiacenza, Boolean >, TableCell<ColumnTableSearchVascheGiacenza, Boolean>> invioflag=
            new Callback<TableColumn<ColumnTableSearchVascheGiacenza, Boolean >, TableCell<ColumnTableSearchVascheGiacenza, Boolean>>(){      
                @Override
                public TableCell call( final TableColumn p){
                    return new EditingCellBoolean();
                }
            };  

        column_check.setCellFactory(invioflag); 
        column_check.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableSearchVascheGiacenza, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableSearchVascheGiacenza, Boolean> t) {
                     // Writes the new flag back to the edited row; getItems here is the sorted,
                     // filtered view, so the row index refers to what is displayed, not to a
                     // position in lista.
                     t.getTableView().getItems().get(
                     t.getTablePosition().getRow()).setColumn_checked(t.getNewValue());
                          
                }
             }
         ); 
        // Starts with a predicate that accepts every row, so all loaded rows show until text is
        // typed.
        filteredData = new FilteredList<ColumnTableSearchVascheGiacenza>(lista, p -> true);
        // 2. Set the filter Predicate whenever the filter changes.
        editText_search.textProperty().addListener((observable, oldValue, newValue) -> {
            // Each text change installs a new predicate and the FilteredList re-tests every row;
            // rows added to lista later are tested against the current predicate.
            filteredData.setPredicate(person ->{
                String newText=newValue;
                if (newText== null || newText.isEmpty()) {
                    return true;
                }
                // Matching is a case-insensitive substring test on code or description: typing
                // "ab" keeps a row whose code is "VAB1" and also one whose description is "Tabla".
                String lowerCaseFilter = newText.toLowerCase();
                if (person.getColumn_codice_vaso().toLowerCase().contains(lowerCaseFilter)) {
                    return true; // Filter matches vessel code.
                } else if (person.getColumn_descr_vaso().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                }
                return false; // Does not match.
            });
        });
        // 3. Wrap the FilteredList in a SortedList. 
        SortedList<ColumnTableSearchVascheGiacenza> sortedData = new SortedList<ColumnTableSearchVascheGiacenza>(filteredData);
        // 4. Bind the SortedList comparator to the TableView comparator.
        sortedData.comparatorProperty().bind(table.comparatorProperty());
        // 5. Add sorted (and filtered) data to the table.
        table.setItems(sortedData);
        // Double click on a row toggles its check.
        table.setRowFactory( tv -> {
				TableRow<ColumnTableSearchVascheGiacenza> row = new TableRow<ColumnTableSearchVascheGiacenza>();
				row.setOnMouseClicked(event -> {
					// row.isEmpty() excludes the filler rows below the data, which have no item,
					// so a double click there does nothing.
					if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
						ColumnTableSearchVascheGiacenza rowData = row.getItem();
                            if (!rowData.getChecked()){
                                rowData.setChecked(true);
                            }else{
                                rowData.setChecked(false);
                            }
                        // refresh makes every visible cell re-read its value, so the check column
                        // shows the flag just changed.
                        table.refresh();
					}
				});
				return row ;
			});
        } catch (Exception ex) {
             // Any failure during setup is reported through the shared FXMLDocumentController.util
             // alert helper rather than thrown back to the FXML loader.
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
      }

    }

    @FXML
    void btnDeselezionatutto(ActionEvent event) {
        // Loops over lista, not the filtered view, so rows hidden by the current search text are
        // unticked as well.
        for(int i=0; i<lista.size();i++){
            lista.get(i).setChecked(false);
        }
        table.refresh();
    }

    @FXML
    void btnOk(ActionEvent event) {
        listas=new ArrayList<>();
        // Collects ticked rows from lista in load order, including rows hidden by the filter and
        // regardless of the table's sort; with nothing ticked, listas ends up empty and the window
        // still closes.
        for(int i=0; i<lista.size();i++){
            if(lista.get(i).getChecked()){
                ColumnTableSearchVascheGiacenza f=lista.get(i);
                listas.add(f);
            }
        }
        Stage stage = (Stage) table.getScene().getWindow();
        stage.close();
    }

    @FXML
    void btnSelezionaTutto(ActionEvent event) {
        for(int i=0; i<lista.size();i++){
            lista.get(i).setChecked(true);
        }
        table.refresh();
    }

   
    
    
    
    
    
    
    /**
     * Loads rows for the date range that searcher builds; the where value is passed through
     * unchanged.
     */
    public void setSearchCaricoScarico(String where) throws JSONException {
            searcher(where);
            
    }
    
    private void searcher(String where) throws JSONException {

        
       JSONArray ret;
        String dalladata="",
                alladata=""; 
        
        // The start date comes from the shared FXMLDocumentController.ricerca and must be ISO
        // yyyy-MM-dd text; otherwise LocalDate.parse throws DateTimeParseException, which is
        // unchecked and reaches the caller.
        LocalDate endtime2 = LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());            
               if (endtime2!=null){
                    // A start equal to the fixed literal date is used as is; any other start moves
                    // forward one day, so a stored start on the last day of a month becomes the
                    // first day of the next.
                    if (endtime2.toString().equals("2017-01-01")){
                         dalladata=endtime2.toString();
                     }else{
                         dalladata=endtime2.plusDays(1).toString();
                    }
                 }
        // The end of the range is the current date on the local clock.
        alladata=LocalDate.now().toString();
        Ricerca r=new Ricerca();
         ret=r.giacenzaVasiOperazione(where,dalladata,alladata);  
          if (ret!=null){
                        // Old rows are cleared only once a result is in hand; because lista backs
                        // the table through the filtered and sorted lists, no setItems call is
                        // needed.
                        lista.clear();
                   try {
                       JSONArray arrayJson = ret;
                            for (int i = 0; i < arrayJson.length(); i++) {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                lista.add(new ColumnTableSearchVascheGiacenza(false,"",rec.getInt("id"),rec.getString("codice_vaso"),
                                rec.getString("descr_vaso"),rec.getDouble("residuo"),rec.getDouble("giacenza"),0D,rec.getDouble("capacita")));
                            }
                            } catch (JSONException ex) {
                                // A bad record stops the loop and leaves the rows added so far in
                                // lista and on screen.
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                return;
                            }
            }else{
                            // On a null result only a generic error alert is shown and the
                            // previous rows remain.
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "ERRORE");
                        }
        
    }
    
    /**
     * Loads rows the same way as searcher but through Ricerca.giacenzaVasi, using the where key,
     * true as the third argument and no date range.
     */
    public void setSearch(String where,String where_key) throws JSONException {
        JSONArray ret;
                Ricerca s=new Ricerca();
                 ret=s.giacenzaVasi(where,where_key,true);
                if(ret!=null){
                lista.clear();
           try {
               JSONArray arrayJson = ret;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Every row starts unchecked (first argument false), so a new search
                        // resets all ticks.
                        lista.add(new ColumnTableSearchVascheGiacenza(false,"",rec.getInt("id"),rec.getString("codice_vaso"),
                        rec.getString("descr_vaso"),rec.getDouble("residuo"),rec.getDouble("giacenza"),0D,rec.getDouble("capacita")));
                    }
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        return;
                    }
                }else{
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "ERRORE");
                }
    }
    
    public void setCodice(String codice){
        this.strCodice=codice;
    }
    
     public void setCodVaso(String codVaso){
        this.codvaso=codVaso;
    }
}
