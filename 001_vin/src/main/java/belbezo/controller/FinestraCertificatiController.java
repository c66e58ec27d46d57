/*
 * Backs a form for one certificate document: a document type, an identifier, a short description
 * and a reference, each text with its own language. Once the form is shown, two background loads
 * run. One fills the type box from belbezo_t_030. The other fills both language boxes from a
 * single list read from belbezo_t_001. Each load sends a SELECT through the shared server
 * connection and hands the rows to the boxes in the dialog's end callback. Saving trims the
 * inputs, turns the selections into codes, records the Condizioni check failures in errori and
 * closes the window, leaving the values readable through the getters.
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

public class FinestraCertificatiController implements Initializable{
    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipodoc;
    @FXML
    private TextField editText_identificativodoc;
    @FXML
    private TextField editText_brevedescrdoc;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguabrevedescrdoc;
    @FXML
    private TextField editText_rifdoc;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguarifdoc;
    @FXML
    private JFXButton btn_salva;
   
    /**
     * Shared by both language boxes, so one load fills both; index 0 is the null entry added
     * before the rows.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_t_001 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_t_030 = FXCollections.observableArrayList();
    /**
     * Holds the most recently created loading dialog; each loader replaces it, and the end
     * callbacks and error handlers read this field rather than a local copy.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Results of the last save, empty until btnSalva runs.
     */
    String identificativodoc = "";
    String brevedescrdoc = "";
    String codice_linguabrevedescrdoc = "";
    String codice_linguarifdoc = "";
    String tipo_doc = "";
    String rifdoc = "";
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Deferred because the loaders read btn_salva's window, which exists only after the root
        // is placed in a shown scene; both loads start in the same pass, each with its own dialog.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                fillComboBoxLinguadescr();
                fillComboBoxT030();
            }
        });
    }

    /**
     * Builds the language list in the task passed to wd.exec and, in the end callback, attaches it
     * to both language boxes; any exception text goes into wd.labelWord and is shown as an error
     * toast.
     */
    private void fillComboBoxLinguadescr(){
        wd = new WorkIndicatorDialog<>(btn_salva.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if(wd!=null){
                if(wd.labelWord!=null){
                    // Only a non-empty message is shown, so a reply containing #ERR: shows no
                    // toast and leaves just the null entry.
                    if(!wd.labelWord.equals(""))
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE"); 
                }
            }    
           cmbx_linguabrevedescrdoc.setItems(lista_t_001);
           cmbx_linguarifdoc.setItems(lista_t_001);
        });     
        wd.exec("123", inputParam -> {  
          try{
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray =new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String data_select ="";
            lastID.add(false);
            
            // Cleared first so that a repeated load does not append duplicates.
            lista_t_001.clear();
            // empty first entry so that no language can be selected
            lista_t_001.add(null);
            String str = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";
            strSQL.add(str);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);
            // The three lists are parallel, with one entry per statement, so this single select
            // uses index 0 in each.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // A reply carrying #ERR: is dropped silently; otherwise it is parsed as an array of
            // rows with codice and descrizione.
            if(!data_select.contains("#ERR:")){
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // get(...).toString() accepts a code stored as a number or as text, while
                    // getString throws when descrizione is not text, which ends the loop and
                    // reports through labelWord.
                    String codice = rec.get("codice").toString();
                    String descrizione = rec.getString("descrizione");
                    lista_t_001.add(new CodiceDescrizioneComboBox(codice, descrizione));
                }
            }
          }
          catch(Exception ex){
             wd.labelWord=ex.getMessage();   
          }
          return 1;
        });
    }
    
    /**
     * Same pattern as the language loader, for the document type box fed from belbezo_t_030; the
     * leading null entry again allows no selection.
     */
    private void fillComboBoxT030(){
        wd = new WorkIndicatorDialog<>(btn_salva.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if(wd!=null){
                if(wd.labelWord!=null){
                    if(!wd.labelWord.equals(""))
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE"); 
                }
            }     
           cmbx_tipodoc.setItems(lista_t_030);
        });        
        wd.exec("123", inputParam -> {
            try{
              List<String> tipoSQL = new ArrayList<>();
              List<String> strSQL = new ArrayList<>();
              List<Integer> lenghtBidimensionalArray =new ArrayList<>();
              List<Boolean> lastID = new ArrayList<>();
              String data_select ="";
              lastID.add(false);
              lista_t_030.clear();
              lista_t_030.add(null);
              String str = "SELECT codice,descrizione FROM belbezo_t_030 ORDER BY descrizione ASC";
              strSQL.add(str);
              tipoSQL.add("select");
              lenghtBidimensionalArray.add(0);
              String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
              data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
              if(!data_select.contains("#ERR:")){
                  JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                  for (int i = 0; i < arrayJson.length(); i++) {
                      JSONObject rec = arrayJson.getJSONObject(i);
                      String codice = rec.get("codice").toString();
                      String descrizione = rec.getString("descrizione");
                      lista_t_030.add(new CodiceDescrizioneComboBox(codice, descrizione));
                  }
              }
            }
            catch(Exception ex){
              wd.labelWord=ex.getMessage();
            }
           return 1;
        });
    }
    
    @FXML
    private void btnClose(MouseEvent event) {
        // Closes without touching the result fields, so the getters return empty strings or the
        // values of an earlier save.
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }
    
    /**
     * Messages from the last save's checks, cleared at the start of each save.
     */
    List<String> errori = new ArrayList<>();
    @FXML
    private void btnSalva(ActionEvent event) {
        errori.clear();
        String ret = "";
        Condizioni cond = new Condizioni();
        
        rifdoc = editText_rifdoc.getText().trim();
        // Codes are reset before the boxes are read, so no selection or the leading null entry
        // yields an empty code.
        tipo_doc = "";
        codice_linguabrevedescrdoc = "";
        codice_linguarifdoc = "";
        brevedescrdoc = editText_brevedescrdoc.getText().trim();
        identificativodoc = editText_identificativodoc.getText().trim(); 
        CodiceDescrizioneComboBox oj_tipodoc = cmbx_tipodoc.getSelectionModel().getSelectedItem();
        CodiceDescrizioneComboBox oj_linguarifdoc = cmbx_linguarifdoc.getSelectionModel().getSelectedItem();
        CodiceDescrizioneComboBox oj_linguabreve = cmbx_linguabrevedescrdoc.getSelectionModel().getSelectedItem();
        
        if(oj_linguabreve!=null)
           codice_linguabrevedescrdoc = oj_linguabreve.getCodice(); 
        if(oj_linguarifdoc!=null)
            codice_linguarifdoc = oj_linguarifdoc.getCodice();  
        if(oj_tipodoc!=null)
            tipo_doc = oj_tipodoc.getCodice();
        
        // sizer is 1 when the described text is present and 0 when blank, e.g. text with no
        // language selected gives C012("", 1).
        int sizer = 0;
        if(!brevedescrdoc.equals("") )
            sizer++;
        ret = cond.C012(codice_linguabrevedescrdoc, sizer);
        if(ret.contains("#ERR:")){
            // substring(4) drops the first four characters, so a reply "#ERR:x" is appended as
            // ":x" after the label.
            ret = "Certificati (Lingua breve descrizione documento) " + ret.substring(4, ret.length());
            errori.add(ret);
        }
        sizer = 0;
        if(!rifdoc.equals(""))            
            sizer++;
        ret = cond.C012(codice_linguarifdoc, sizer);
        if(ret.contains("#ERR:")){
            ret = "Certificati (Lingua riferimento documento) " + ret.substring(4, ret.length());
            errori.add(ret);
        } 
        
        // Both the type code and the identifier may be empty here.
        ret = cond.C085(tipo_doc,identificativodoc);
        if(ret.contains("#ERR:")){
            ret = "Certificati (Identificativo documento) " + ret.substring(4, ret.length());
            errori.add(ret);
        } 
        
        // The window closes whether or not errori holds messages.
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();        
    }

    
    public AnchorPane getParent() {
        return parent;
    }

    public String getIdentificativodoc() {
        return identificativodoc;
    }

    public String getBrevedescrdoc() {
        return brevedescrdoc;
    }

    public String getCodice_linguabrevedescrdoc() {
        return codice_linguabrevedescrdoc;
    }

    public String getCodice_linguarifdoc() {
        return codice_linguarifdoc;
    }

    public String getTipo_doc() {
        return tipo_doc;
    }

    public String getRifdoc() {
        return rifdoc;
    }

   

    
}
