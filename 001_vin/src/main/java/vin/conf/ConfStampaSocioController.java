/*
 * Builds an SQL query over members, their land-registry parcels, objectives and varieties,
 * narrowed by the form fields, and sends it with the company parameters to a report server, then
 * downloads the file that comes back. A print starts in btnActionStampa, which runs gostampa
 * inside a WorkIndicatorDialog task. gostampa reads the fields and the chosen print type, gets the
 * SQL from selectReport, packs it with three global values into a JasperReport request and sends
 * it through FXMLDocumentController's shared communication object. initialize must run first,
 * because it creates groupTipoStampa, which gostampa reads.
 */
package vin.conf;

import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONException;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaConferentiController;

public class ConfStampaSocioController implements Initializable {
    
    
    @FXML private Label label_dalladata;
    @FXML private Label label_prodotto;
    @FXML private Label label_prodotto1;
    @FXML private JFXTextField editText_socio;
    @FXML private JFXTextField editText_varieta;
    @FXML private JFXTextField editText_obbiettivo;
    @FXML private JFXRadioButton chk_pdf;
    @FXML private JFXRadioButton chk_xls;
    @FXML private JFXRadioButton chk_xls11;

    /**
     * One report-request builder, reused for every print from this form.
     */
    JasperReport jasperReport = new JasperReport();
    
    ToggleGroup groupTipoVino = null;
    /**
     * Of these toggle groups, only groupTipoStampa is created, in initialize.
     */
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;
    
    /**
     * Holds the progress dialog while a print runs; the end notification sets it back to null.
     */
    WorkIndicatorDialog wd = null; 
   
    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException{   
        // The form's own window owns the progress dialog.
        wd = new WorkIndicatorDialog(editText_obbiettivo.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });
        // The lambda ignores its input parameter; gostampa runs as the task, and its exceptions
        // are logged rather than rethrown, so the task returns 1 either way.
        wd.exec("123", inputParam -> {
            try {
                gostampa();
            } catch (JSONException | IOException ex) {
                Logger.getLogger(ConfStampaSocioController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }
    
    private void gostampa() throws JSONException, IOException{   
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";
        String alladata = "";
        String varieta = editText_varieta.getText();
        String socio = editText_socio.getText();
        String obbiettivo = editText_obbiettivo.getText();
        // initialize selects chk_xls, so a toggle is selected here.
        JFXRadioButton chk_TipoStampa = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        // The button label picks the type: "PDF" gives 1, any other label gives 2; chk_pdf is
        // hidden in initialize, so the visible choice is chk_xls, giving 2.
        if (chk_TipoStampa.getText().equals("PDF")) {
            tipoStampa = 1;
        } else {
            tipoStampa = 2;
        }
        // The checkbox state goes to selectReport as the text "true" or "false".
        boolean autofattura = chk_xls11.selectedProperty().get();
        String strWHERE = selectReport(varieta,socio,obbiettivo,String.valueOf(autofattura));
        
        // key and value are parallel lists: the name at index i labels the value at index i, so
        // the two add sequences must stay in the same order.
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        
        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
        // Type 1 selects the P template and type 2 the E template; JSONjr gets the same number as
        // well.
        if (tipoStampa == 1){
                nomeFileJRXML = "conf_socioP.jrxml";
        } else {
               nomeFileJRXML = "conf_socioE.jrxml";
        }
        
        // The server answers the "JasperReport#@"-prefixed request with a file name, which is then
        // downloaded into a temporary file.
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa,"");
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp); 
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }
   
    /**
     * Returns the full SELECT text: a fixed base filtered by the global company, sub-company and
     * ICQRF values and by c.data_mod IS NULL, plus one AND clause for each non-empty field. Single
     * quotes in field text are doubled, so the member code D'A becomes 'D''A' in the query.
     */
    private String selectReport(String varieta, String socio, String obbiettivo,String autofattura){
        String ret = "";

        // IF(...='true','x','') turns the text flags into a mark for the report, and IFNULL
        // replaces missing objective or variety data with empty strings.
        ret = "SELECT a.email,a.web,a.codice,a.nome,a.cognome,a.rag_soc,a.indirizzo,a.cap,a.localita,a.cod_fisc,a.p_iva AS piva,IF(b.autofattura='true','x','') AS autofattura,"
              + "IF(b.entrokm='true','x','') AS entrokm,b.mf,b.tipo_allegato,a.telefono,IF(ISNULL(a.cod_istat_prov_comume),'',a.cod_istat_prov_comume) AS istat_zonaprod,"
              + "IF(ISNULL(b.istat_comunenascita),'',b.istat_comunenascita) AS istat_comunenascita,c.anno_impianto,c.areasigc,c.comune,"
              + "c.cod_vigna,c.resaperettaro,c.nrpiante,c.sesto_su_fila,c.sesto_tra_fila,c.toponimo,"
              + "IFNULL(k.classificazione,'') AS classificazione,IFNULL(k.cod_obb,'') AS cod_obb,IFNULL(k.nr_ceppi,'') AS nr_ceppi,"
              + "IFNULL(k.superficie,'') AS superficie,IFNULL(h.kgpianta,'') AS kg_pianta,IFNULL(h.nrpiante,'') AS nr_piante_v,"
              + "IFNULL(h.superficie,'') AS superficie_v,IFNULL(h.supero,'') AS supero_v,IFNULL(h.varieta,'') AS varieta_v "
              + " FROM gen_ana_clifor AS a LEFT JOIN f_ana_fornitore AS b ON a.codice=b.cod_forn "
              + " LEFT JOIN f_ana_catastale AS c ON b.id=c.id_forn LEFT JOIN f_obb_catastale AS k ON c.id=k.id_ana_cata "
              + "LEFT JOIN f_ana_varieta AS h ON c.id=h.id_catastale WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'"
              + " AND c.data_mod IS NULL ";
               
              if (!varieta.equals("")) {
                ret = ret + " AND h.varieta='" + varieta.replace("'", "''") + "' ";
            }
            
            if (!socio.equals("")) {
                ret = ret + " AND a.codice='" + socio.replace("'", "''") + "' ";
            }
            if (!obbiettivo.equals("")) {
                ret = ret + " AND k.cod_obb='" + obbiettivo.replace("'", "''") + "' ";
            }         
            // Only "true" adds a filter; "false" adds none, so every member is listed, not only
            // those without self-invoicing.
            if (autofattura.equals("true")) {
                ret = ret + " AND b.autofattura='" + autofattura + "' ";
            }
            
            // Grouping by the four row ids gives one row per member, parcel, objective and variety
            // combination, ordered by member code.
            ret = ret + " GROUP BY a.codice,c.id,k.id,h.id ORDER BY a.codice ";
        return ret;
    }

    private ObservableList<CodiceDescrizioneComboBox> lista_colore = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_classificazione= FXCollections.observableArrayList();
      
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Hides the PDF choice, so the user sees only chk_xls.
        chk_pdf.setVisible(false);
        
        try {
            groupTipoStampa = new ToggleGroup();
            chk_pdf.setToggleGroup(groupTipoStampa);
            chk_xls.setToggleGroup(groupTipoStampa);
            // A default selection means gostampa always finds a selected toggle.
            groupTipoStampa.selectToggle(chk_xls);
       
            // Typing the first character opens the member search dialog
            editText_socio.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                try {
                    // Opens the search only when the text changes to exactly one character, for
                    // example after typing "A" into the empty field.
                    if (!newValue.equals("") && newValue.length() == 1) {
                        String idForn = editText_socio.getText().trim();
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaConferenti.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("CONFERENTI");
                        stage.setScene(new Scene((Pane) loader.load()));
                        RicercaConferentiController controller = loader.<RicercaConferentiController>getController();

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.initStyle(StageStyle.DECORATED);
                        stage.setResizable(false);
                        // showAndWait blocks until the dialog closes; the controller's code is
                        // read after that.
                        stage.showAndWait();
                        String codice = controller.getCodice();
                        // An empty code leaves the typed character in place; otherwise the chosen
                        // member code replaces it.
                        if (!codice.equals("")) {
                            editText_socio.setText(codice);
                        }
                        stage.close();
                    }
                } catch (Exception ex) {
                    // Errors from loading or showing the dialog are reported in an alert, not
                    // rethrown.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });
            
            
        } catch (Exception ex) {
            // Failures while setting up the toggles or the listener are only logged.
            Logger.getLogger(ConfStampaSocioController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    
}
