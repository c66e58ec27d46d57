/*
 * Lets the user choose a rejection reason and a language from two combo boxes filled from lookup
 * tables on a server, type free text, and on save keeps those choices in fields the caller reads
 * through the getters. initialize defers both loads with Platform.runLater, and each load hands a
 * task to WorkIndicatorDialog.exec. The task fills a backing list from the server reply. The end
 * notification shows any error as a toast and then binds the list to its combo box. btnSalva
 * checks the choices and closes the window only when there are no errors.
 */
package belbezo.controller;

import belbezo.classi.Condizioni;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class FinestraMotiviRigettoController implements Initializable{

    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_motivorigetto;
    @FXML
    private TextField editText_infagg;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguainfagg;
    @FXML
    private JFXButton btn_salva;
    
    /**
     * Closes without validating, so the getters keep whatever the last btnSalva call stored, which
     * is "" if save was never pressed.
     */
    @FXML
    private void btnClose(MouseEvent event) {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }
    
    /**
     * Backing lists for the two combo boxes: lista_t_001 for the language and lista_t_027 for the
     * reason; each starts with a null entry that gives a blank choice.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_t_001 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_t_027 = FXCollections.observableArrayList();
    @Override
    public void initialize(URL url, ResourceBundle rb) {
                   
        // Deferred because both loads call btn_salva.getScene().getWindow(), and during initialize
        // the root is normally not yet attached to a scene.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                fillComboBoxLinguadescr();
                fillComboBoxT027();
            }
        });
    }  
    
    WorkIndicatorDialog wd = null;
    List<String> errori = new ArrayList<>();
    
    /**
     * Loads code/description pairs from belbezo_t_027, ordered by description, into lista_t_027;
     * the reason combo box receives the list only in the end notification, after the task has
     * finished.
     */
    private void fillComboBoxT027() {
        wd = new WorkIndicatorDialog(btn_salva.getScene().getWindow(),  "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // labelWord is set only by the catch below, so null or "" means the task ran without
            // an exception; a reply carrying "#ERR:" sets nothing and shows no toast.
            if(wd!=null && wd.labelWord!=null && !wd.labelWord.equals("")){
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            
            // Set even after an error, so the combo box then offers at least the blank null entry.
            cmbx_motivorigetto.setItems(lista_t_027);
            
        });
        wd.exec("123", inputParam -> {
            try{
            
            List<String> tipoSQL = new ArrayList<String>();
            List<String> strSQL = new ArrayList<String>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
            List<Boolean> lastID = new ArrayList<Boolean>();
            String data_select = "";
            // Each of the four parallel lists gets exactly one entry, matching the single SQL
            // statement in strSQL.
            lastID.add(false);

            // Clearing first keeps a repeated load from duplicating rows; the null stays at index
            // 0 as the blank choice.
            lista_t_027.clear();
            lista_t_027.add(null);
            
            String sql = "SELECT codice,descrizione FROM belbezo_t_027 ORDER BY descrizione ASC";    
            strSQL.add(sql);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);
            
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID , lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            
            // On an error reply the loop is skipped and the list holds only the null entry.
            if(!data_select.contains("#ERR:")){
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i< arrayJson.length(); i++){
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // get().toString() accepts a code stored as a number or as text, while the
                    // description must be a JSON string.
                    String codice=rec.get("codice").toString();
                    String descrizione=rec.getString("descrizione");
                    lista_t_027.add(new CodiceDescrizioneComboBox(codice, descrizione));
                }
            }
            
            }catch(Exception ex){
                wd.labelWord=ex.getMessage();
            }
            // The notification never reads this value.
            return 1;
        });
    }
    
     /**
      * Same flow as fillComboBoxT027, but it reads belbezo_t_001 into lista_t_001 for the language
      * combo box.
      */
     private void fillComboBoxLinguadescr() {
        wd = new WorkIndicatorDialog(btn_salva.getScene().getWindow(),  "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if(wd!=null && wd.labelWord!=null && !wd.labelWord.equals("")){
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            cmbx_linguainfagg.setItems(lista_t_001);
            
        });
        wd.exec("123", inputParam -> {
            try{
            
            List<String> tipoSQL = new ArrayList<String>();
            List<String> strSQL = new ArrayList<String>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
            List<Boolean> lastID = new ArrayList<Boolean>();
            String data_select = "";
            lastID.add(false);

            lista_t_001.clear();
            lista_t_001.add(null);
            
            String sql = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";    
            strSQL.add(sql);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);
            
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID , lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            
            if(!data_select.contains("#ERR:")){
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i< arrayJson.length(); i++){
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String codice=rec.get("codice").toString();
                    String descrizione=rec.getString("descrizione");
                    lista_t_001.add(new CodiceDescrizioneComboBox(codice, descrizione));
                }
            }
            
            }catch(Exception ex){
                wd.labelWord=ex.getMessage();
            }
            
            return 1;
        });
    }
    
    /**
     * Results of btnSalva; all are "" until a save reads them from the controls.
     */
    String codice_motivo="";
    String descr_codicemotivo="";
    String infagg="";
    String lingua_infagg="";
    String descr_linguainfagg="";

    public String getCodice_motivo() {
        return codice_motivo;
    }

    public String getDescr_codicemotivo() {
        return descr_codicemotivo;
    }

    public String getInfagg() {
        return infagg;
    }

    public String getLingua_infagg() {
        return lingua_infagg;
    }

    public String getDescr_linguainfagg() {
        return descr_linguainfagg;
    }
    
     public AnchorPane getParent() {
        return parent;
    }

    public List<String> getErrori() {
        return errori;
    }
    
    @FXML
    private void btnSalva(ActionEvent event) {
        
        // Cleared so that getErrori and the alert list only this attempt's errors.
        errori.clear();
        String ret="";
        
        new Condizioni();
        
        // If nothing or the blank null entry is selected, cd is null and the previous code and
        // description stay unchanged.
        CodiceDescrizioneComboBox cd = cmbx_motivorigetto.getSelectionModel().getSelectedItem();
        if(cd!=null){
            codice_motivo = cd.getCodice();
            descr_codicemotivo = cd.getDescrizione();
        }
        
        cd = cmbx_linguainfagg.getSelectionModel().getSelectedItem();
        if(cd!=null){
            lingua_infagg = cd.getCodice();
            descr_linguainfagg = cd.getDescrizione();
        }
        
        infagg = editText_infagg.getText();
        
        // Example: reason "0" with empty text adds this error, while reason "0" with text "x"
        // passes; with no reason chosen, codice_motivo is "" and the check passes.
        if(codice_motivo.equals("0") && infagg.equals("")){
            errori.add("#ERR:Campo Inf.Agg. (Il campo è obbligatorio se il codice della Motivazione del rigetto è \"0\" - Altro, altrimenti il campo è opzionale)");
        }
        
        if(errori.size()>0){
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < errori.size(); i++) {
                String s = errori.get(i);
                if(s!=null){
                    builder.append(s+ "\r\n");
                }
            }
            
            // The window stays open, so the user can correct the input and save again.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "ERRORE", builder.toString());
        }else{
            Stage stage = (Stage) btn_close.getScene().getWindow();
            stage.close(); 
        } 
    }
    
}
