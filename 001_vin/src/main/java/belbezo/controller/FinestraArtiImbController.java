/*
 * Small form that captures a packaging type code and a packaging count or label, which a caller
 * can read through the getters once the window closes. On opening, it loads the packaging types
 * from belbezo_t_010 into lista_t010 inside a WorkIndicatorDialog task. The type code can also be
 * picked from a modal search window, which keeps the chosen description in descrizione. btnSalva
 * copies the two text fields into codice and nr_imballaggi and then closes the window.
 */
package belbezo.controller;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchTableCodiceDescrizioneController;

public class FinestraArtiImbController implements Initializable {
    
    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private TextField editText_numeroimb;
    
    @FXML
    private JFXButton btn_salva;
   //notifica 
    WorkIndicatorDialog wd = null;
    @FXML
    private StackPane stack;
    
    
    ObservableList<CodiceDescrizione> lista_t010 = FXCollections.observableArrayList();
    @FXML
    private TextField editText_tipoimb;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        // Deferred with runLater because, while initialize runs, the controls are not yet attached
        // to a Scene and window, and WorkIndicatorDialog needs that window as its owner.
        Platform.runLater(new Runnable() {@Override public void run() {
            
            wd = new WorkIndicatorDialog(btn_salva.getScene().getWindow(), "Caricamento in corso..."); 
            // Only the exception path of the task sets labelWord, so any non-empty text is shown
            // as an error; a #ERR: reply from the server sets no message at all.
            wd.addTaskEndNotification((result) -> {
                if (wd!=null){
                    if (wd.labelWord!=null)
                        if(!wd.labelWord.equals("")){
                            FXMLDocumentController.toast.startToast(wd.labelWord,"ERRORE","ERRORE");
                        }
                }
            });
            wd.exec("123", inputParam -> {
                
                try {
                    fillComboBoxT010();
                } catch (Exception ex) {
                    // getMessage can return null, and the end callback then shows nothing.
                    wd.labelWord=ex.getMessage();
                    
                }
                return 1;
            });
         }});
    }
    
    
  /**
   * Fills lista_t010 with a null first entry followed by code and Italian description pairs,
   * ordered by description in the query.
   */
  private void fillComboBoxT010() throws JSONException{
        
       
        List<String> tipoSQL= new ArrayList<>();        
        List<String> strSQL = new ArrayList<>(); 
        List<Integer> lenghtBidimensionalArray = new ArrayList<>(); 
        List<Boolean> lastID = new ArrayList<>(); 

        
        String data_select="";
        
         //primo elemento è null
        lastID.add(false);
        lista_t010.clear();
        lista_t010.add(null);
        
        String str="SELECT codice,descrizione_italiana AS descrizione FROM belbezo_t_010 ORDER BY descrizione_italiana ASC";
       
        strSQL.add(str);   
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        
        String strJson= FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, (String[][]) null, (String[][]) null,lastID,lenghtBidimensionalArray);
        
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson );
       
        
        if (!data_select.contains("#ERR:")){
            //caso senza errori

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0;i<arrayJson.length();i++){
                JSONObject rec = arrayJson.getJSONObject(i);
                // The code is read with get and toString, so a numeric code column works as well
                // as a text one.
                String codice = rec.get("codice").toString();
                String descrizione = rec.getString("descrizione");

                    lista_t010.add(new CodiceDescrizione(codice,descrizione));
                
            }
        }
       
       
      
   }
    

    @FXML
    private void btnClose(MouseEvent event) {
         // Closing here leaves codice and nr_imballaggi unchanged, so a caller reading the getters
         // sees their earlier values.
         Stage stage = (Stage) editText_numeroimb.getScene().getWindow();
            stage.close();
       
    }
    
    @FXML
    private void btnR92(ActionEvent event) {

    }

    @FXML
    private void btnR97(ActionEvent event) {

    }
    
    /**
     * Results of the form, empty until btnSalva or the search fills them.
     */
    String codice="";
    String descrizione="";
    String nr_imballaggi="";

    public AnchorPane getParent() {
        return parent;
    }

    public void setParent(AnchorPane parent) {
        this.parent = parent;
    }
    
    
    public ObservableList<CodiceDescrizione> getLista_t010() {
        return lista_t010;
    }

    public void setLista_t010(ObservableList<CodiceDescrizione> lista_t010) {
        this.lista_t010 = lista_t010;
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getNr_imballaggi() {
        return nr_imballaggi;
    }

    public void setNr_imballaggi(String nr_imballaggi) {
        this.nr_imballaggi = nr_imballaggi;
    }
    
    @FXML
    private void btnSalva(ActionEvent event) {
        
        // Both values are trimmed; an empty field gives an empty string, not null.
        nr_imballaggi = editText_numeroimb.getText().trim();
        codice = editText_tipoimb.getText().trim();
        
        Stage stage = (Stage) editText_numeroimb.getScene().getWindow();
        stage.close();
        
    }

    @FXML
    private void btnSearchTipoImb(ActionEvent event) throws JSONException, IOException {
        
         // The search window is application-modal and showAndWait blocks until it closes, so the
         // controller's code and description are final when they are read below.
         FXMLLoader loaderdoc=new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
       
        Parent rootLayout = (Parent)loaderdoc.load();
        Scene scene = new Scene(rootLayout);
        final Stage stage = new Stage();
        stage.setTitle("Tipo Imballaggio");
        stage.setScene(scene);
        SearchTableCodiceDescrizioneController controller = loaderdoc.getController();
        controller.setTable("belbezo_t_010");
                
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        stage.showAndWait();
       
         // These locals shadow the fields: only descrizione is stored here, while the codice field
         // is set from the text field when saving.
         String codice= controller.getCodice();
         String descr= controller.getDescrizione();
         
         // An empty code means nothing was chosen, so the text field and the description stay as
         // they were.
         if (!codice.equals("")){
             editText_tipoimb.setText(codice);
             descrizione=descr;
         }
        
    }

    @FXML
    private void btnSetConfez(ActionEvent event) {
        
        // Writes a fixed value into the count field, replacing whatever was typed there.
        editText_numeroimb.setText("CONFEZ");
    }

    @FXML
    private void btnSetImbo(ActionEvent event) {
        editText_numeroimb.setText("BOTT");
    }
    
    
}
