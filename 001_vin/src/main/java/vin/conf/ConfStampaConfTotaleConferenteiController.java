/*
 * Exports to Excel the net quantities from f_movimenti, totalled per conferente, objective,
 * DOP/IGP code and vineyard. The rows are limited to the current azienda, sotto_az and icqrf, and
 * can also be filtered by one conferente and a date range. The print button runs gostampa inside a
 * WorkIndicatorDialog. gostampa reads the fields, builds the SQL with selectReport, packs it with
 * the company globals through JasperReport.JSONjr, sends the request to the app server and
 * downloads the file it names. Typing a first character in the conferente field opens a modal
 * search window that can fill in the chosen code.
 */
package vin.conf;

import com.jfoenix.controls.JFXDatePicker;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaConferentiController;

public class ConfStampaConfTotaleConferenteiController implements Initializable {

      @FXML
    private JFXDatePicker dtp_dadata;

    @FXML
    private JFXDatePicker dtp_adata;
    
    /**
     * Shared by every print; gostampa calls JSONjr on it to wrap the report file name, the
     * parameters and the output type into the request text sent to the server.
     */
    JasperReport jasperReport = new JasperReport();
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;
    /**
     * Set in btnActionStampa and set back to null by the end-of-task notification, so it refers to
     * a dialog only while a print is under way.
     */
    WorkIndicatorDialog wd=null;
       
    @FXML
    private TextField editText_conf;
   
    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        
        // The dialog is owned by the window that holds the conferente field, so that field must
        // already be on a shown scene when the button fires.
        wd=new  WorkIndicatorDialog<>(editText_conf.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    System.out.println(result);
                wd=null;
                });
                // gostampa runs as the dialog's task. Its JSON and I/O errors are caught and only
                // logged, so the user gets no alert, and the task still returns 1, which the end
                // notification prints.
                wd.exec("123", inputParam -> {
                
                try {
                    gostampa();
                } catch (JSONException | IOException ex) {
                    Logger.getLogger(ConfStampaConfTotaleConferenteiController.class.getName()).log(Level.SEVERE, null, ex);
                }                           
                return 1;
                });
        
               
    }
    
    private void gostampa() throws JSONException, IOException{
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        int tipoStampa = 0;
        String nomeFileJRXML = "";
      
        // This screen offers no format choice: type 2 means Excel, matching the E-suffixed report
        // file chosen below.
        tipoStampa = 2; //EXCEL
        
         String conf = editText_conf.getText().trim();

        LocalDate dtpdadata = dtp_dadata.getValue();
        LocalDate dtpadata = dtp_adata.getValue();
        // An empty string means no bound. A set date becomes ISO yyyy-MM-dd text, which
        // selectReport compares directly against data_oper.
        String dadata = "";
        String adata = "";
        if (dtpdadata != null) {
            dadata = dtpdadata.toString(); 
        }
        if (dtpadata != null) {
            adata = dtpadata.toString();
        }

        
        String strWHERE = selectReport(conf, dadata, adata);
        // Keys and values are parallel lists matched by position: QUERY pairs with the SQL text,
        // and the three company globals follow in the same order. A new parameter needs an entry
        // in both lists at the same index.
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
        
        nomeFileJRXML = "conf_conferimenti_totaleE.jrxml";
        
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa,"");
       
        //Invio la richiesta di stampa all'APPSERVER
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
        // nomeFile is the server's reply to the JasperReport#@-prefixed request, and
        // downloadFileTemp is given that name to fetch the generated report.
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }
    
     /**
      * Joins movements to the wine type, to the DOP/IGP description (only its row with an empty
      * progressivo) and to the client registry, and keeps only the current azienda, sotto_az and
      * icqrf. Each non-empty filter is then appended. Grouping by conferente, objective, DOP/IGP
      * code and vineyard makes qta_netto a sum per group.
      */
     private String selectReport(String conf, String dadata, String adata) {

        String ret = "";
        ret = "SELECT a.data_oper,a.conferente AS cod_sogg,d.rag_soc AS descr_sogg,d.nome,d.cognome,d.cod_fisc,d.p_iva,b.sian_codice_dop_igp AS codice_tipologia,IFNULL(c.descrizione,'') AS descr_tipologia,IFNULL(b.sian_cod_vigna,'') AS vigna  ,SUM(a.qta_netto) AS qta_netto,obbiettivo \n" +
                "FROM f_movimenti AS a \n" +
                "LEFT JOIN gen_tipo_vino_ana AS b ON a.prodotto=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf\n" +
                "LEFT JOIN sian_t_dopigp AS c ON b.sian_codice_dop_igp=c.codice AND c.progressivo='' \n" +
                "LEFT JOIN gen_ana_clifor AS d ON a.conferente=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az\n" +
                "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
         if (!dadata.equals("")) {
            
            ret=ret+" AND a.data_oper>='"+dadata+"' ";
         }
         
         if (!conf.equals("")) {
            
            // Backslashes are doubled first, then single quotes, so a code typed as AB'C is
            // written as AB''C inside the quoted literal.
            ret=ret+" AND a.conferente='"+conf.replace("\\", "\\\\").replace("'", "''")+"' ";
         }
         
         if (!adata.equals("")) {
            
            ret=ret+" AND a.data_oper<='"+adata+"' ";
         }
         
         ret=ret+"  GROUP BY a.conferente,obbiettivo , b.sian_codice_dop_igp,sian_cod_vigna  ";

        return ret;
    }

     @Override
    public void initialize(URL url, ResourceBundle rb) {
              
        try {
            
            
           
            // Fires on every text change but opens the search only when the field holds exactly
            // one character, normally after the first keystroke.
            editText_conf.textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    //carico tutti i conferenti
                    if (!newValue.equals("") && newValue.length() == 1) {

                        String rsc = editText_conf.getText().trim();
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaConferenti.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);

                        stage.setTitle("CONFERENTI");
                        stage.setScene(new Scene((Pane) loader.load()));
                        RicercaConferentiController controller
                                = (RicercaConferentiController) loader.getController();

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.initStyle(StageStyle.DECORATED);
                        stage.setResizable(false);
                        // showAndWait blocks until the modal search window closes, so getCodice is
                        // read after the user picks or dismisses. An empty code leaves the typed
                        // character in the field.
                        stage.showAndWait();
                        String codice = controller.getCodice();
                        if (!codice.equals("")) {
                            editText_conf.setText(codice);
                        }
                        stage.close();
                    }
                } catch (IOException ex) {
                    // A failure loading the search FXML is shown to the user as an error alert
                    // instead of leaving the listener.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });

        } catch (Exception ex) {
            Logger.getLogger(ConfStampaConfTotaleConferenteiController.class.getName()).log(Level.SEVERE, null, ex);
        }
      
    }
}
