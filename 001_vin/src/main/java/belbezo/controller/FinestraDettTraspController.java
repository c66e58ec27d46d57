/*
 * Backs a modal form for transport details: after the window is shown it fills three selection
 * boxes from two lookup tables read from a remote database service, each load running in its own
 * WorkIndicatorDialog task. On save it reads the text fields and selected codes into plain string
 * fields, checks them with the Condizioni rules C066 and C012, and either shows every collected
 * error in one alert or closes the window. The caller reads the entered values through the getters
 * once the window has closed, and the rule buttons only display rule text in the stack pane.
 */
package belbezo.controller;

import belbezo.classi.Condizioni;
import belbezo.classi.Regole;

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
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class FinestraDettTraspController implements Initializable {

    @FXML
    private AnchorPane parent;
    public AnchorPane getParent() { return parent; }
    
    @FXML
    private FontAwesomeIconView btn_close;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_unitatrasp;

    @FXML
    private TextField editText_idunitatrasp;

    @FXML
    private TextField editText_idcommsig;

    @FXML
    private TextField editText_infsig;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguainfsig;

    @FXML
    private TextField editText_infagg;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguainfagg;

    @FXML
    private JFXButton btn_salva;
    
    /**
     * Items for both language boxes, rebuilt by fillComboBoxLinguadescr; the first entry is null,
     * so the boxes offer an empty choice.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_t_001 = FXCollections.observableArrayList();
    /**
     * Items for the transport-unit box, rebuilt the same way by fillComboBoxT009.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_t_009 = FXCollections.observableArrayList();
    
    /**
     * Shared by both fill methods; each call replaces it, so the end-notification and error
     * callbacks of a task read whichever dialog was assigned last.
     */
    WorkIndicatorDialog wd = null;
    
    /**
     * Results of the form, written by btnSalva before validation, so they hold the entered values
     * even when saving fails; they stay empty strings until save runs.
     */
    String idcommsig= "";
    String idunitatrasp= "";
    String infagg = "";
    String infsig= "";
    String codice_linguainfagg= "";
    String codice_linguainfsig= "";
    String codice_unitatrasp= "";
 
    private void fillComboBoxLinguadescr() {
        // Needs btn_salva to be attached to a scene, which is why initialize defers the call with
        // Platform.runLater.
        wd = new WorkIndicatorDialog<>(btn_salva.getScene().getWindow(), "Caricamento in corso...");

        // Runs when the task ends: any exception message stored in labelWord is shown as a toast,
        // and the list is bound to both language boxes, even when the load failed.
        wd.addTaskEndNotification(result -> {
            if(wd!=null)
            if(wd.labelWord!=null)
            if(!wd.labelWord.equals(""))
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            cmbx_linguainfagg.setItems(lista_t_001);
            cmbx_linguainfsig.setItems(lista_t_001);
        });

        // The task body fills lista_t_001 in the background and returns 1 as a constant result;
        // errors are passed back only through wd.labelWord.
        wd.exec("123", inputParam -> {
            try{
                List<String>  tipoSQL = new ArrayList();
                List<String>  strSQL = new ArrayList();
                List<Integer>  lenghtBidimensionalArray = new ArrayList();
                List<Boolean>   lastID = new ArrayList();
                String data_select="";
                JSONArray arrayJson=null;
                
                // The request builder takes parallel lists, with one entry per statement at the
                // same index: here a single select, no last-id retrieval and a zero length value.
                lastID.add(false);
                lista_t_001.clear();
                // Placed before the rows, so the null item always sits at index 0, ahead of the
                // descriptions sorted by the query.
                lista_t_001.add(null);
                String str = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";
                
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0); 
                                
                String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",
                        tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);

                // The reply is either a JSON array of rows or a string containing "#ERR:"; in the
                // error case the list keeps only the null item and no message is set.
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);    
                
                if(!data_select.contains("#ERR:")){
                    arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++){
                        JSONObject rec=arrayJson.getJSONObject(i);
                        // The code column is read with get().toString(), so it works whether the
                        // service returns it as a number or a string.
                        String codice=rec.get("codice").toString();
                        String descrizione=rec.getString("descrizione");
                        lista_t_001.add(new CodiceDescrizioneComboBox(codice,descrizione));
                    }
                }
                
            }catch(Exception ex){wd.labelWord=ex.getMessage();}
            
            return 1;
        });
    }
    
    /**
     * Same flow as fillComboBoxLinguadescr, but it reads the second table into lista_t_009 and
     * binds it only to cmbx_unitatrasp.
     */
    private void fillComboBoxT009() {
        wd = new WorkIndicatorDialog<>(btn_salva.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification(result -> {
            if(wd!=null)
            if(wd.labelWord!=null)
            if(!wd.labelWord.equals(""))
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            cmbx_unitatrasp.setItems(lista_t_009);
        });

        wd.exec("123", inputParam -> {
            try{
                List<String>  tipoSQL = new ArrayList();
                List<String>  strSQL = new ArrayList();
                List<Integer>  lenghtBidimensionalArray = new ArrayList();
                List<Boolean>   lastID = new ArrayList();
                String data_select="";
                JSONArray arrayJson=null;
                
                lastID.add(false);
                lista_t_009.clear();
                lista_t_009.add(null);
                String str = "SELECT codice,descrizione FROM belbezo_t_009 ORDER BY descrizione ASC";
                
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0); 
                                
                String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",
                        tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);    
                
                if(!data_select.contains("#ERR:")){
                    arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++){
                        JSONObject rec=arrayJson.getJSONObject(i);
                        String codice=rec.get("codice").toString();
                        String descrizione=rec.getString("descrizione");
                        lista_t_009.add(new CodiceDescrizioneComboBox(codice,descrizione));
                    }
                }
                
            }catch(Exception ex){wd.labelWord=ex.getMessage();}
            
            return 1;
        });
    }    
    
    
 
 
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Deferred so the scene and window exist when the fill methods open their work dialogs;
        // the two loads then run one after the other.
        Platform.runLater(new Runnable() {
             @Override
             public void run() { 
                 fillComboBoxLinguadescr();
                 fillComboBoxT009();
             }
        });
    }       
    
    @FXML
    private void btnClose(MouseEvent event) {
        // Closes without changing the result fields, so the caller sees the values from the last
        // save, or empty strings.
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();          
    } 

    public String getIdcommsig() {
        return idcommsig;
    }

    public String getIdunitatrasp() {
        return idunitatrasp;
    }

    public String getInfagg() {
        return infagg;
    }

    public String getInfsig() {
        return infsig;
    }

    public String getCodice_linguainfagg() {
        return codice_linguainfagg;
    }

    public String getCodice_linguainfsig() {
        return codice_linguainfsig;
    }

    public String getCodice_unitatrasp() {
        return codice_unitatrasp;
    }

    java.util.List<String>  errori = new ArrayList();
    
    /**
     * Stores a code for getCodice_unitatrasp, but it does not select anything in cmbx_unitatrasp,
     * and btnSalva overwrites it with the code of the current selection.
     */
    public void setUnita_trasporto(String codice_unitatrasp){ this.codice_unitatrasp=codice_unitatrasp;}
    
    @FXML
    private void btnSalva(ActionEvent event) {
        // Cleared first so errors from an earlier failed save are not shown again.
        errori.clear();
        String ret = "";
        Condizioni cond = new Condizioni();
        idcommsig = editText_idcommsig.getText().trim();
        idunitatrasp = editText_idunitatrasp.getText().trim();
        infagg = editText_infagg.getText().trim();
        infsig = editText_infsig.getText().trim();
        
        CodiceDescrizioneComboBox linguainfagg = cmbx_linguainfagg.getSelectionModel().getSelectedItem();
        CodiceDescrizioneComboBox linguainfsig = cmbx_linguainfsig.getSelectionModel().getSelectedItem();
        CodiceDescrizioneComboBox unitatrasp = cmbx_unitatrasp.getSelectionModel().getSelectedItem();
        
        // Reset so that a box with no selection, or with the leading null item, yields an empty
        // code rather than a value from an earlier save.
        codice_linguainfagg = "";
        codice_linguainfsig = "";
        codice_unitatrasp= "";
        if(linguainfagg!=null)
           codice_linguainfagg = linguainfagg.getCodice();
        if(linguainfsig!=null)
           codice_linguainfsig = linguainfsig.getCodice();
        if(unitatrasp!=null)
           codice_unitatrasp = unitatrasp.getCodice();
        
        //VERIFICO C066
        ret = cond.C066(codice_unitatrasp, idunitatrasp);
        // Condizioni returns a string containing "#ERR:" on failure; if it begins with that
        // marker, substring(4) keeps the text from the colon onward, e.g. "#ERR:abc" becomes
        // ":abc", which follows the field label.
        if(ret.contains("#ERR:"))
        {
            ret = "Dettagli Trasporto (Identificativo delle unità di trasporto) " + ret.substring(4,ret.length());
            errori.add(ret);
        }    
        
        
        //verifico il C012
      
        int sizer=0;      
        // C012 receives a count of 0 or 1, telling it whether the text that the language code
        // describes is present: an empty infsig gives 0, any text gives 1.
        if(!infsig.equals(""))
            sizer++;       
        ret = cond.C012(codice_linguainfsig,sizer);
        if(ret.contains("#ERR:"))
        {
            ret = "Dettagli Trasporto (Lingua informazioni sui sigilli) " + ret.substring(4,ret.length());
            errori.add(ret);
        }
        
        // Reset so the second check counts only infagg.
        sizer=0;      
        if(!infagg.equals(""))
            sizer++;       
        ret = cond.C012(codice_linguainfagg,sizer);
        if(ret.contains("#ERR:"))
        {
            ret = "Dettagli Trasporto (Lingua informazioni aggiuntive) " + ret.substring(4,ret.length());
            errori.add(ret);
        }
        // All three checks always run, and the alert lists every failure, one per line, instead of
        // stopping at the first.
        if(errori.size()>0){
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < errori.size();i++)
            {
                String s = errori.get(i);
                if(s!=null)
                      builder.append(s + "\r\n");
            }              
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "ERRORE", builder.toString()); 
            // Returning keeps the window open so the user can correct the fields.
            return;
        }  
        
        // Closes only when all checks pass; the caller then reads the getters.
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();            
    }

    /**
     * Provides the rule texts shown by the three rule buttons below.
     */
    Regole regole = new Regole();
    
    @FXML
    private void btnR089(ActionEvent event) {
        // Shows the R089 text in the stack pane with an information style; nothing on the form
        // changes.
        FXMLDocumentController.util.alertWindow(stack, regole.R089(), "R089","information");
    }
    
    @FXML
    private void btnR016(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R016(), "R016","information");
    }   
 
    @FXML
    private void btnR017(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R017(), "R017","information");
    } 
    
    /**
     * Injected container that the rule buttons pass to alertWindow as the place to display the
     * message.
     */
    @FXML
    private StackPane stack;    
}
