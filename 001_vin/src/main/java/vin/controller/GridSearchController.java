/*
 * Lists search results in a six-column table and returns the code of the row the user picks. The
 * loading code passes a JSON array string to setStringSearch, which turns each record into a
 * ColumnTableGridSearch row. A primary-button double press on a row stores its codice in
 * strJSONreturn and closes the window, after which getStringJSONSearch yields it. If the window
 * closes any other way, the code stays empty.
 */
package vin.controller;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableGridSearch;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;

public class GridSearchController implements Initializable {

    String strJsonsearch = "";
    /**
     * Code chosen by double press; empty until then.
     */
    String strJSONreturn = "";
    /**
     * Created in initialize, so setStringSearch must run after the FXML loader has called
     * initialize.
     */
    ObservableList<ColumnTableGridSearch> lista_gridsearch = null;
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();

    @FXML
    TableView<ColumnTableGridSearch> table_gridsearch;

    @FXML
    TableColumn<ColumnTableGridSearch, String> column_codice;

    @FXML
    TableColumn<ColumnTableGridSearch, String> column_ragsoc;
    
    @FXML
    TableColumn<ColumnTableGridSearch, String> column_indirizzo;
    
    @FXML
    TableColumn<ColumnTableGridSearch, String> column_localita;
    
    @FXML
    TableColumn<ColumnTableGridSearch, String> column_cap;
    
    @FXML
    TableColumn<ColumnTableGridSearch, String> column_provincia;

    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {        
        
        lista_gridsearch = FXCollections.observableArrayList();
        
        // PropertyValueFactory looks each name up on ColumnTableGridSearch; for example,
        // "column_codice" resolves to a column_codiceProperty() or getColumn_codice() method, and
        // a name with no match shows empty cells.
        column_codice.setCellValueFactory( new PropertyValueFactory<>("column_codice"));
        column_ragsoc.setCellValueFactory( new PropertyValueFactory<>("column_ragsoc"));
        column_indirizzo.setCellValueFactory( new PropertyValueFactory<>("column_indirizzo"));
        column_localita.setCellValueFactory( new PropertyValueFactory<>("column_localita"));
        column_cap.setCellValueFactory( new PropertyValueFactory<>("column_cap"));
        column_provincia.setCellValueFactory( new PropertyValueFactory<>("column_provincia"));
        
        //charge table
        table_gridsearch.setItems(lista_gridsearch);
        
        table_gridsearch.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent e) 
            {
                // Only a primary-button press with click count 2 acts; single clicks just change
                // the selection.
                if (e.isPrimaryButtonDown() && e.getClickCount() == 2) 
                {
                    ColumnTableGridSearch f = table_gridsearch.getSelectionModel().getSelectedItem();
                    // A double press with no row selected does nothing and keeps the window open.
                    if (f == null)
                        return;
                    // Only the code is handed back; the other columns are for display.
                    strJSONreturn = f.getColumn_codice();
                    Stage stage = (Stage) table_gridsearch.getScene().getWindow();
                    stage.close();
                }
            }
        });
        
    }
    
    //fill the table from the JSON search result
    public String setStringSearch(String search)
    {
        String descrizione = "";
        String codice = "";
        String localita = "";
        String cap = "";
        String provincia = "";
        String indirizzo = "";
        
        // Rows are appended to the existing list, so calling this twice shows both result sets
        // together.
        JSONArray arrayJson = jsonUtil.strJsonToJSONArray(search);
        
        for(int k=0; k < arrayJson.length(); k++)
        {
                try 
                {
                        JSONObject rec = arrayJson.getJSONObject(k);

                        // getString throws JSONException when a key is missing; the catch then
                        // skips only that record and the rest still load.
                        descrizione = rec.getString("descrizione");
                        codice = rec.getString("codice");
                        indirizzo = rec.getString("indirizzo");
                        localita = rec.getString("localita");
                        // Read through get and String.valueOf, so a numeric value works too; a
                        // number printed as 20100.0 becomes "20100".
                        cap = String.valueOf(rec.get("cap")).replace(".0", "");
                        provincia = rec.getString("provincia");
                        
                        //charge lista
                        lista_gridsearch.add(new ColumnTableGridSearch(codice, descrizione, indirizzo, localita, cap, provincia));
                } 
                catch (JSONException ex) 
                {
                        Logger.getLogger(GridSearchController.class.getName()).log(Level.SEVERE, null, ex);
                }
        }
        //charge table
        table_gridsearch.setItems(lista_gridsearch);
        // Always returns an empty string; the results live in the table itself.
        return "";
    }

    /**
     * Returns the chosen codice, or an empty string if the window was closed without a double
     * press.
     */
    public String getStringJSONSearch()
    {
        String ret = "";
        ret = strJSONreturn;
        return ret;
    }
}
