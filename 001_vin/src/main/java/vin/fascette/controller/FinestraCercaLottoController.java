/*
 * Shows the lot codes linked to one wine type code and lets the user pick one of them.
 * `refreshList` builds a grouped SELECT over movements joined to their lots, limited to the global
 * company context. It sends the query to the server and appends each returned `cod_lotto` to the
 * observable list bound to the list view. A double click or the select button stores the chosen
 * item in `lotto` and closes the stage, so the caller reads `getLotto` after the window has
 * closed.
 */
package vin.fascette.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXListView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.controller.FXMLDocumentController;

public class FinestraCercaLottoController implements Initializable {

    @FXML
    private JFXListView<String> lista;
    @FXML
    private JFXButton btnSeleziona;
    /**
     * Result of the dialog; it stays empty if the window is closed without a selection.
     */
    String lotto="";
    /**
     * Backing list for the list view; `initialize` binds it, so items added later by `refreshList`
     * show up directly.
     */
    ObservableList<String>lista_lista = FXCollections.observableArrayList(); 
    
    public String getLotto() {
        return lotto;
    }

    public void setLotto(String lotto) {
        this.lotto = lotto;
    }
    
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lista.setItems(lista_lista);
        
        lista.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent e){
                // Only a primary-button double press selects and closes; single presses just move
                // the selection.
                if(e.isPrimaryButtonDown()){
                    if(e.getClickCount()==2){
                        // `getSelectedItem` returns null when no row is selected, and that null is
                        // then what `getLotto` returns.
                        lotto=lista.getSelectionModel().getSelectedItem();
                        Stage stage = (Stage)lista.getScene().getWindow(); stage.close();
                    }
                }
            }
        });
    }    

    /**
     * New codes are appended to whatever the list already holds. A server error leaves the list as
     * it was.
     */
    public void refreshList(String codice) throws JSONException{
        // `tipoSQL`, `strSQL`, `lenghtBidimensionalArray` and `lastID` are parallel lists with one
        // entry per statement; here there is a single select.
        List<String> tipoSQL= new ArrayList<>(); List<String> strSQL= new ArrayList<>(); 
        List<Integer> lenghtBidimensionalArray= new ArrayList<>(); List<Boolean> lastID= new ArrayList<>();
        String data_select="";  lastID.add(false);
        String str =" SELECT b.cod_lotto \n" +
                    "FROM c_movimenti AS a \n" +
                    "LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov\n" +
                    "WHERE a.cod_tipo_vino='"+codice.replace("'", "''")+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"
                +" AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' \n" +
                    "GROUP BY b.cod_lotto ";
        strSQL.add(str); tipoSQL.add("select"); lenghtBidimensionalArray.add(0);
        // mi trovo il lotto 
        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // The request is the JSON string prefixed with the `dbInteraction#@` command.
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson );
        // Any reply containing `#ERR:` is treated as a failure and is not parsed.
        if(!data_select.contains("#ERR:")){
            // in json!
            JSONArray arrayJson =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++){
                JSONObject obj = arrayJson.getJSONObject(i);
                // estraggo il codice lotto
                String cod_lotto=obj.get("cod_lotto").toString();
                lista_lista.add(cod_lotto);
            }
        }
        lista.refresh();
    }
    @FXML
    private void btnSelezionaClick(ActionEvent event) {
        lotto=lista.getSelectionModel().getSelectedItem();
        Stage stage = (Stage)lista.getScene().getWindow(); stage.close();
    }
    
}
