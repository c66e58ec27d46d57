/*
 * Shows a table of warehouses read from the server and records the one the user double-clicks.
 * initialize sets up the two columns and the mouse handler, then requests the list right away. The
 * request is "mxSelectMag#@" followed by the company and sub-company codes, and the table is
 * filled from the JSON reply. A double-click stores the row's code and description and closes the
 * window. getCodice and getDescrizione then return them, or empty strings if nothing was chosen.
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

import vin.Class.ColumnTableCodiceDescrizione;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

public class SearchMagazzinoMexalController implements Initializable {
    
    String codice="";
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    ToastFXMessages toast = new ToastFXMessages();
    Utility util;
    String data_select = "";
    ObservableList<ColumnTableCodiceDescrizione> lista=null;
    String descrizione="";
    
    @FXML TableView<ColumnTableCodiceDescrizione> table;
    @FXML TableColumn <ColumnTableCodiceDescrizione, String> column_descrizione;
    @FXML TableColumn <ColumnTableCodiceDescrizione, String> column_codice;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
      try {
        util=new Utility();
        lista =  FXCollections .observableArrayList();
        // PropertyValueFactory finds each value by name. It looks for a column_descrizioneProperty
        // method, or else a getColumn_descrizione getter, on ColumnTableCodiceDescrizione.
        column_descrizione .setCellValueFactory(new PropertyValueFactory("column_descrizione"));
        column_codice .setCellValueFactory(new PropertyValueFactory("column_codice"));
          table.setOnMousePressed(new EventHandler<MouseEvent>(){
           @Override
         public void handle(MouseEvent e){ 
             if (e.isPrimaryButtonDown()) {
          if(e.getClickCount()==2 ){ 
           ColumnTableCodiceDescrizione f = table.getSelectionModel().getSelectedItem();
           // A double-click on an empty part of the table leaves no selection. Returning here
           // keeps the window open and the results unchanged.
           if (f == null) {
               return;
           }
           codice=f.getColumn_codice();
           descrizione=f.getColumn_descrizione();
           Stage stage = (Stage)table.getScene().getWindow();
           stage.close();
             }
    }
                }
        });
          data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "mxSelectMag#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ);
            if (!data_select.contains("#ERR:"))
                    {
                       JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                       // The list is cleared first so the table holds exactly the records of this
                       // reply.
                       lista.clear();
                       for (int i = 0; i < arrayJson.length(); i++) 
                      {
                        // Each record is parsed on its own, so a bad one is reported in an alert
                        // and skipped while the rest still load. The numeric codice is turned into
                        // text, so 12 becomes "12". The first constructor argument is always 0.
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            lista.add(new ColumnTableCodiceDescrizione(0,String.valueOf(rec.getInt("codice")),rec.getString("descrizione")));
                        } catch (JSONException ex) {
                             util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "",ex.getMessage());
                        }
                      }
                      table.setItems(lista);
                    }
             else
            {
          util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "",data_select);
            }
        } catch (IOException ex) {
            // Unlike the reply errors above, an IOException is only logged and no alert appears.
            Logger.getLogger(SearchMagazzinoMexalController.class.getName()).log(Level.SEVERE, null, ex);
        }
      
    }
    
    public String getCodice()
    {
        return codice;
    }
     public String getDescrizione()
    {
        return descrizione;
    }
    
}
