/*
 * Fills a reason-code combo and a language combo from two server lookup tables once the FX thread
 * runs the deferred task, then returns the user's choice through three string fields. The combos
 * are bound to their lists before loading, so rows appear as soon as the deferred load adds them.
 * btnSalva copies the selected codes and the trimmed text into the fields and closes; btnClose
 * only closes and leaves the fields unchanged. FinestraDettNotaIE818Controller adds a row only
 * when getCodice is non-empty, so closing without a chosen code produces no row.
 */
package belbezo.controller;

import belbezo.classi.Condizioni;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.controller.FXMLDocumentController;

/**
 * Dialog for one reason row: a reason code from belbezo_t_025, free-text additional information,
 * and its language from belbezo_t_001. The caller reads the choices through the getters after the
 * dialog closes.
 */
public class FinestraDettNotaIE818MotController implements Initializable {

    @FXML
    private AnchorPane parent;
    @FXML
    private StackPane stack;

    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_codice;
    @FXML
    private TextField editText_infagg;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_linguainfagg;
    @FXML
    private JFXButton btn_salva;
    
    /**
     * After loading, each list starts with a null entry so its combo can be left empty; both lists
     * are bound to the combos in initialize.
     */
    ObservableList<CodiceDescrizione> lista_t025 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_t001 = FXCollections.observableArrayList();

    public AnchorPane getParent() {
        return parent;
    }
    
    
    /**
     * Loads languages before reason codes, so a JSONException in the first skips the second; the
     * exception is only logged at SEVERE, and the combos keep whatever was added up to that point.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    fillComboBoxDescr();
                    fillComboBoxT025();
                } catch (JSONException ex) {
                    Logger.getLogger(FinestraDettNotaIE818MotController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        });
        
        cmbx_codice.setItems(lista_t025);
        cmbx_linguainfagg.setItems(lista_t001);

    }

    /**
     * Same request pattern as fillComboBoxDescr, but for belbezo_t_025. The code is read with
     * get(...).toString(), so a code stored as a JSON number such as 12 becomes "12", and a
     * missing key throws JSONException.
     */
    private void fillComboBoxT025() throws JSONException {
        String strJson;
        java.util.List<String> tipoSQL = new ArrayList();
        java.util.List<String> strSQL = new ArrayList();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList();
        java.util.List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);

        lista_t025.clear();
        lista_t025.add(null);
        String query = "SELECT codice,descrizione FROM belbezo_t_025  ";
        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // A reply containing "#ERR:" leaves only the null entry; otherwise the list gets one item
        // per record, in reply order.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson;
            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.get("codice").toString();
                String descrizione = rec.getString("descrizione");
                lista_t025.add(new CodiceDescrizione(codice, descrizione));
            }

        }
        
    }
    
    /**
     * Loads the language choices from belbezo_t_001, again with a leading null entry. On a reply
     * containing "#ERR:", null is the only option.
     */
    private void fillComboBoxDescr() throws JSONException {
        String strJson;
        java.util.List<String> tipoSQL = new ArrayList();
        java.util.List<String> strSQL = new ArrayList();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList();
        java.util.List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);

        lista_t001.clear();
        lista_t001.add(null);
        String query = "SELECT codice,descrizione FROM belbezo_t_001  ";
        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson;
            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_t001.add(new CodiceDescrizione(codice, descrizione));

            }

        }
        
    }

    /**
     * Closes without touching codice, linguainf or infagg, so the caller sees their previous
     * values; before any save these are the initial "", which produces no row in the caller.
     */
    @FXML
    private void btnClose(MouseEvent event) {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }
    
    /**
     * Results the caller reads after showAndWait returns; the initial empty strings mean nothing
     * was chosen.
     */
    String codice="";
    String linguainf="";
    String infagg="";

    public String getCodice() {
        return codice;
    }

    public String getLinguainf() {
        return linguainf;
    }

    public String getInfagg() {
        return infagg;
    }
    
    java.util.List<String> errori = new ArrayList();
    
    /**
     * Resets both codes to "" first so that a choice from an earlier save does not linger, then
     * takes the code of each selected item; the leading null entry or no selection keeps "". The
     * additional information is trimmed and may be empty, and the window closes whatever was
     * chosen.
     */
    @FXML
    private void btnSalva(ActionEvent event) {
        errori.clear();
        new Condizioni();
        codice="";
        linguainf="";
        infagg=editText_infagg.getText().trim();
        CodiceDescrizione cod = cmbx_codice.getSelectionModel().getSelectedItem();
        if(cod!=null){
            codice=cod.getCodice();
        }
        cod = cmbx_linguainfagg.getSelectionModel().getSelectedItem();
        if(cod!=null){
            linguainf=cod.getCodice();
        }
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
        
    }
}
