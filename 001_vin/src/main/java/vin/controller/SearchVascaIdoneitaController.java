/*
 * Backs a pick-one vessel window. setSearch fills the table with records from
 * Ricerca.giacenzaVasi. A primary-button double click on a row copies that row's code,
 * description, residuo, capacita, giacenza and id into fields, then closes the window. The caller
 * loads the FXML, which runs initialize, then calls setSearch, shows the window and reads the
 * getters once it closes. Without a double click the getters return the initial empty strings, 0.0
 * and 0.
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

import vin.Class.ColumnTablePoolCompleta;
import vin.Class.Ricerca;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

public class SearchVascaIdoneitaController implements Initializable {
    Sk1SrvCommunicator sk1Comm=new Sk1SrvCommunicator();
    JsonUtils jsonUtil=new JsonUtils();
    ToastFXMessages toast=new ToastFXMessages();   
    Utility util; 
    String data_select="";
    String codice="";
    String descrizione="";
    /**
     * These hold the last double-clicked row and keep their initial values until a row is picked.
     */
    Double capacita=0.00;
    Double residuo=0.00;
    Double giacenza=0.00;
    int id=0;
    
    /**
     * Created in initialize, so setSearch and addinLista may only run after the FXML loader has
     * called initialize.
     */
    ObservableList<ColumnTablePoolCompleta> lista=null;
    
    @FXML TableView<ColumnTablePoolCompleta> table;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_codice_vaso;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_descr_vaso;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_capacita;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_esi;
    @FXML TableColumn<ColumnTablePoolCompleta, Integer> column_id;  

    public void initialize(URL url, ResourceBundle rb) {
         try {
            // new Utility() is the call here that can raise IOException; if it does, the error is
            // logged and the list creation and column wiring below it do not run.
            util = new Utility();
            lista = FXCollections.observableArrayList();
            // PropertyValueFactory resolves each name to a property method or getter on the row
            // class, for example column_codiceVasca to getColumn_codiceVasca; a name that matches
            // neither leaves that column's cells empty.
            column_codice_vaso.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descr_vaso.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_capacita.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_esi.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            
            table.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {     
                   ColumnTablePoolCompleta f = table.getSelectionModel().getSelectedItem();
                   // The handler fires on every press, so it acts only on a primary-button press
                   // with a click count of 2 and a selected row; single clicks and clicks on empty
                   // space do nothing.
                   if( e.isPrimaryButtonDown() && (e.getClickCount() == 2) && f != null) {
                    codice=f.getColumn_codiceVasca();
                    descrizione=f.getColumn_descrVasca();
                    residuo=f.getColumn_residuo();
                    capacita=f.getColumn_capacita();
                    giacenza=f.getColumn_giacenza();
                    id=f.getColumn_id();
                    Stage stage = (Stage) table.getScene().getWindow();
                    stage.close();
                   }
                }
            });
        } catch (IOException ex) {
            Logger.getLogger(SearchVascaIdoneitaController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    
    /**
     * Adds one row without querying anything. Only id, code, description, giacenza, residuo and
     * capacita carry data; every other constructor argument is an empty string, null, 0.0 or
     * false. The row shows only once the table displays lista, which setSearch sets up.
     */
    public void addinLista(int id,String codice_vaso,String descr_vaso,double residuo,double giacenza,double capacita){
        lista.add(new ColumnTablePoolCompleta(id, "", "", codice_vaso,
        descr_vaso, giacenza, residuo, "", "", 
        "", "", null, 0.0, 0.0, 
        false, "", "", null, 
        null, "", "", "", 0.0, 
        "", "", "", "", 
        "", "", "", "", "", 
        capacita));
    }
    
    public void setSearch(String where,String where_key) throws JSONException {
        JSONArray ret;
                Ricerca r=new Ricerca();
               // On a null result the else branch shows an error alert and leaves lista and the
               // table as they were.
               ret=r.giacenzaVasi(where,where_key,true);
                if (ret!=null){
            lista.clear();
           try {
               JSONArray arrayJson = ret;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Each record must carry id, codice_vaso, descr_vaso, giacenza, residuo
                        // and capacita; a missing key throws JSONException and stops the loop.
                        lista.add(new ColumnTablePoolCompleta(rec.getInt("id"),"","",rec.getString("codice_vaso"),
                        rec.getString("descr_vaso"),rec.getDouble("giacenza"),rec.getDouble("residuo"),"","","","",null,0.0, 0.0, false, "",
                        "", null,null, "", "", "", 0.0, "",  "", "",  "", "", "", "", "", "",rec.getDouble("capacita")));
                    }
                    } catch (JSONException ex) {
                        // Returning here skips setItems, but rows added before the bad record stay
                        // in lista; if the table already shows lista from an earlier call, those
                        // partial rows appear.
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        return;
                    }
            table.setItems(lista);
        }else{
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",data_select);
        }  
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
    public Double getResiduo(){
        return this.residuo;
    }
    
    public Double getCapacita(){
        return this.capacita;
    }
    
    
    public int getID(){
        return this.id;
    }
}
