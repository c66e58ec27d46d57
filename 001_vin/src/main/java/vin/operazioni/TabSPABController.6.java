package vin.operazioni;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the SPAB tab: fills the exemption/derogation and sugar-content combos from server
 * lookup tables and resets the SIAN id checkbox.
 */
public class TabSPABController implements Initializable {
    
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero5;
    
    /**
     * Clears and reloads the list on every call, so calling it again does not duplicate entries.
     */
    private void riempiEsoneroDeroga() throws JSONException{
        
        this.lista_esoneroderoga.clear();
        // A null first entry gives the combo an empty choice, so "no value" can be selected; code
        // reading the selection must allow null.
        lista_esoneroderoga.add(null);
        
        // EFFETTUO IL SEGUENTE SELECT
        //SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga
        
        //preparo la query
        String dbRequest;
        List <String> tipoSQL               = new ArrayList<>();
        List <String> strSQL                = new ArrayList<>();
        List<String[]> parameters           = new ArrayList<>();
        List <Boolean> lastID               = new ArrayList<>();
        // One entry per statement: lastID, tipoSQL and strSQL are parallel lists of length one
        // here.
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");    
        dbRequest = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
       
        //effettuo la richiesta al server
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction"+"#@"+dbRequest);

        // The server reports failure inside the reply text, so any reply containing "#ERR:" is
        // shown as an error and the combo keeps its previous items.
        if(!data_select.contains("#ERR:")){
            JSONArray           arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            JSONObject          rec;
            
            // Rows are read with lowercase keys "codice" and "descrizione", although the query
            // names the columns in uppercase.
            for(int i=0;i<arrayJson.length();i++){
                try {                   
                    //estraggo il record
                    rec=arrayJson.getJSONObject(i);
                    //riempio la linea         
                    this.lista_esoneroderoga.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
                    
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                    // One bad row stops the load after the alert, so setItems is never reached and
                    // the rows already added stay only in the list.
                    return;
                }
            }

            //riempio le voci della combo
            this.cmbx_esoneroderoga.setItems(this.lista_esoneroderoga);

        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
    }
    
    /**
     * Same steps as riempiEsoneroDeroga, reading sian_t_tenore_zuccheri into cmbx_tenorezucchero5.
     */
    private void riempiTenoreZucchero() throws JSONException{
        
        this.lista_tenorezucchero.clear();
        lista_tenorezucchero.add(null);
        
        // EFFETTUO IL SEGUENTE SELECT
        //SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri
        
        //preparo la query
        String dbRequest;
        List <String> tipoSQL               = new ArrayList<>();
        List <String> strSQL                = new ArrayList<>();
        List<String[]> parameters           = new ArrayList<>();
        List <Boolean> lastID               = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");    
        dbRequest = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
       
        //effettuo la richiesta al server
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction"+"#@"+dbRequest);

        // Same "#ERR:" check as above; an error reply is shown in the alert as it was received.
        if(!data_select.contains("#ERR:")){
            JSONArray           arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            JSONObject          rec;
            
            for(int i=0;i<arrayJson.length();i++){
                try {                   
                    //estraggo il record
                    rec=arrayJson.getJSONObject(i);
                    //riempio la linea         
                    this.lista_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
                    
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                    // Stops at the first bad row, as in riempiEsoneroDeroga.
                    return;
                }
            }

            //riempio le voci della combo
            this.cmbx_tenorezucchero5.setItems(this.lista_tenorezucchero);

        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
    
    }
    
    /**Nascondo il check e la label
     * tolgo il valore e la selezione del check
     */
    public void clearCampi(){
        
        //azzero il check
        this.check_idSian.setVisible(false);
        this.label_Sian.setVisible(false);
        // The checkbox text holds the id value, so "0" stands for no id, alongside the unselected
        // state.
        this.check_idSian.setText("0");
        this.check_idSian.setSelected(false);
        
    
    }
    
    
    
}
