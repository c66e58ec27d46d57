/*
 * Backs a pick-one vessel window. setSearch fills a table with records from Ricerca.giacenzaVasi.
 * A primary-button double click on a row stores its code, description, residuo, capacita,
 * column_esi value (as giacenza) and id, then closes the window. Callers load the FXML so
 * initialize runs, call setSearch, show the window and read the getters after it closes. Without a
 * double click the getters keep their initial empty string, 0.0 and 0 values.
 */
package vin.controller;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.Ricerca;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

public class SearchVascaVenditaController implements Initializable {
    Sk1SrvCommunicator sk1Comm=new Sk1SrvCommunicator();
    JsonUtils jsonUtil=new JsonUtils();
    ToastFXMessages toast=new ToastFXMessages();   
    Utility util; 
    String data_select="";
    String strCodice="";
    String codice="";
    String descrizione="";
    Double capacita=0.00;
    Double residuo=0.00;
    Double giacenza=0.00;
    int id=0;
    String codvaso="";
    
    /**
     * Created in initialize; setSearch uses it, so it must run after the FXML loader has called
     * initialize.
     */
    ObservableList<ColumnTableSearchVascheGiacenza> lista=null;
    
    @FXML TableView<ColumnTableSearchVascheGiacenza> table;
    @FXML TableColumn<ColumnTableSearchVascheGiacenza, String> column_codice_vaso;
    @FXML TableColumn<ColumnTableSearchVascheGiacenza, String> column_descr_vaso;
    @FXML TableColumn<ColumnTableSearchVascheGiacenza, Double> column_capacita;
    @FXML TableColumn<ColumnTableSearchVascheGiacenza, Double> column_esi;
    @FXML TableColumn<ColumnTableSearchVascheGiacenza, Integer> column_id;  
    
    public void initialize(URL url, ResourceBundle rb) {
         try {
            // If new Utility() throws IOException, the error goes to the root logger (the
            // empty-string name) and the list and column setup below it do not run.
            util = new Utility();
            lista = FXCollections.observableArrayList();
            // PropertyValueFactory looks each name up as a property method or getter on
            // ColumnTableSearchVascheGiacenza, so column_codice_vaso maps to
            // getColumn_codice_vaso.
            column_codice_vaso.setCellValueFactory(new PropertyValueFactory<>("column_codice_vaso"));
            column_descr_vaso.setCellValueFactory(new PropertyValueFactory<>("column_descr_vaso"));
            column_capacita.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_esi.setCellValueFactory(new PropertyValueFactory<>("column_esi"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            
            table.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {     
                   ColumnTableSearchVascheGiacenza f = table.getSelectionModel().getSelectedItem();
                   // A single click, or a click on empty space below the rows, does nothing; only
                   // the second primary-button press on a selected row picks it.
                   if( e.isPrimaryButtonDown() && (e.getClickCount() == 2) && f != null) {
                    codice=f.getColumn_codice_vaso();
                    descrizione=f.getColumn_descr_vaso();
                    residuo=f.getColumn_residuo();
                    capacita=f.getColumn_capacita();
                    // giacenza is filled from the column_esi value, the same one the column_esi
                    // table column displays.
                    giacenza=f.getColumn_esi();
                    id=f.getColumn_id();
                    Stage stage = (Stage) table.getScene().getWindow();
                    stage.close();
                   }
                }
            });
          
        } catch (IOException ex) {
            Logger.getLogger("").log(Level.SEVERE, null, ex);
        }

    }
    
    
    
    public void setSearch(String where,String where_key) throws JSONException {
        JSONArray ret;
                Ricerca s=new Ricerca();
                 ret=s.giacenzaVasi(where,where_key,true);
                // The list is cleared before the null check, so a failed search leaves an empty
                // table rather than the previous results.
                lista.clear();
                if (ret == null) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Ricerca giacenza vasi non riuscita");
                    // Binding the now-empty list ensures the table is cleared even when this is
                    // the first call.
                    table.setItems(lista);
                    return;
                }
           try {
               JSONArray arrayJson = ret;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Records need id, codice_vaso, descr_vaso, residuo, giacenza and
                        // capacita; the first argument starts every row unchecked and the eighth
                        // is fixed at 0.
                        lista.add(new ColumnTableSearchVascheGiacenza(false,"",rec.getInt("id"),rec.getString("codice_vaso"),
                        rec.getString("descr_vaso"),rec.getDouble("residuo"),rec.getDouble("giacenza"),0D,rec.getDouble("capacita")));
                    }
                    } catch (JSONException ex) {
                        // A bad record stops the loop and setItems is skipped; rows added so far
                        // remain in lista and show if the table was already bound to it.
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        return;
                    }
            table.setItems(lista);
    }
    
    public void setCodice(String codice){
        this.strCodice=codice;
    }
    
    public String getCodice(){
        return this.codice;
    }
    
    public String getDescrizione(){
        return this.descrizione;
    }
    
    public Double getGiacenza(){
        return this.giacenza;
    }
    public Double getCapacita(){
        return this.capacita;
    }
    public Double getResiduo(){
        return this.residuo;
    }
    
    public int getID(){
        return this.id;
    }
    
     public void setCodVaso(String codVaso){
        this.codvaso=codVaso;
    }
}
