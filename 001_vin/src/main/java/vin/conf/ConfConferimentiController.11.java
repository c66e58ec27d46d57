package vin.conf;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.controller.FXMLDocumentController;

/**
 * Controller for configuring deliveries: keeps the lists of collection systems and grape
 * qualities, each led by an empty entry, for selection controls.
 */
public class ConfConferimentiController implements Initializable {
    private ObservableList<String> lista_traccolta = FXCollections.observableArrayList(); //Oggetto contenente i tipi di raccolta coinvolti nel conferimento
    private ObservableList<String> lista_tuva = FXCollections.observableArrayList(); //oggetto di tipi di uva

 List<String> tipoSQL = new ArrayList<>();
 List<String> strSQL = new ArrayList<>();
 List<Integer> lenghtBidimensionalArray = new ArrayList<>();
 List<Boolean> lastID = new ArrayList<>();
       
    
    //Metodo che riempie lista_traccolta con le descrizioni dei sistemi di raccolta
    private void setComboTipoRaccolta() throws JSONException {
        lista_traccolta.clear();
        lista_traccolta.add(""); //voce vuota come prima scelta
        // These locals shadow the fields of the same name, so each request builds its own lists
        // and the fields stay untouched.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        // The four request lists are parallel: index 0 of each describes the one SELECT sent here,
        // with lastID false and a 0 length.
        lastID.add(false);
        String str = "SELECT descrizione FROM f_sistema_raccolta ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        /*JSON: e' una struttura dati devo mandare quello che mi serve*/
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // The query travels as "dbInteraction#@" followed by the JSON; the reply is either JSON
        // rows or text containing "#ERR:".
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // A row that fails to read shows its own alert and is skipped, so the rows after it
            // are still added.
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Items follow the order the server returns them, after the empty first entry.
                    lista_traccolta.add(rec.getString("descrizione"));
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            // On a server error only the empty entry stays in the list.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }
    
    //Metodo che riempie lista_tuva con le descrizioni delle qualita di uva
    private void setComboTipoUva() throws JSONException {
        lista_tuva.clear();
        lista_tuva.add(""); //voce vuota come prima scelta
        // Same request shape as setComboTipoRaccolta, only the table differs; keep both in step
        // when the protocol changes.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT descrizione FROM f_qualita_uva ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        /*JSON: e' una struttura dati devo mandare quello che mi serve*/
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_tuva.add(rec.getString("descrizione"));
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }
    
}
