/*
 * Prints the conferimenti report from f_movimenti as PDF or Excel, for the current azienda,
 * sotto_az and icqrf, with an optional conferente and date range. It lists either one row per
 * movement or totals per conferente and product. The print button runs gostampa inside a
 * WorkIndicatorDialog. gostampa reads the format toggle, the totals check, the code and the dates,
 * gets the SQL from selectReport, packs it with the company globals through JasperReport.JSONjr,
 * sends it to the app server and downloads the named file. initialize must run first, because it
 * creates the format ToggleGroup that gostampa reads. It also wires the conferente field to a
 * modal search window.
 */
package vin.conf;

import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXRadioButton;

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

public class ConfStampaConferimentiController implements Initializable {

    @FXML
    private JFXRadioButton chk_pdf;
  
    @FXML
    private JFXRadioButton chk_conferente;

    @FXML
    private JFXRadioButton chk_xls;

    @FXML
    private JFXDatePicker dtp_dadata;

    @FXML
    private JFXDatePicker dtp_adata;
    
    JasperReport jasperReport = new JasperReport();
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;
    /**
     * Holds the running dialog, and is set back to null by the end-of-task notification.
     */
    WorkIndicatorDialog wd=null;
       
    @FXML
    private TextField editText_conf;
   
    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        
        // The dialog is owned by the window of the PDF radio button, so that button must be on a
        // shown scene.
        wd=new  WorkIndicatorDialog<>(chk_pdf.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    System.out.println(result);
                wd=null;
                });
                // gostampa runs as the dialog's task. JSON and I/O errors are logged rather than
                // shown, and the task returns 1 either way.
                wd.exec("123", inputParam -> {
                
                try {
                    gostampa();
                } catch (JSONException | IOException ex) {
                    Logger.getLogger(ConfStampaConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }                           
                return 1;
                });
        
               
    }
    
    private void gostampa() throws JSONException, IOException{
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        int tipoStampa = 0;
        String nomeFileJRXML = "";
        // groupTipoStampa is null until initialize runs. initialize adds both format buttons to
        // the group and selects XLS, so a toggle is selected here.
        JFXRadioButton chk_TipoStampa = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        // When selected, selectReport returns totals per conferente and product; otherwise it
        // lists each movement.
        boolean rt=chk_conferente.isSelected();
        
       // The format is chosen by the button label: only the exact text PDF gives type 1, and any
       // other label gives type 2, Excel.
       if (chk_TipoStampa.getText().equals("PDF")) {
            tipoStampa = 1;
        } else {
            tipoStampa = 2; //EXCEL
        }
        
         String conf = editText_conf.getText().trim();

        LocalDate dtpdadata = dtp_dadata.getValue();
        LocalDate dtpadata = dtp_adata.getValue();
        String dadata = "";
        String adata = "";
        if (dtpdadata != null) {
            dadata = dtpdadata.toString(); 
        }
        if (dtpadata != null) {
            adata = dtpadata.toString();
        }

        
        // Keys and values are parallel lists matched by position, so each of the four keys pairs
        // with the value added at the same index.
        String strWHERE = selectReport(rt, conf, dadata, adata);
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
        
        // Only the format picks the report file, so both query shapes from selectReport feed the
        // same layout. That is why the totals query returns the same column names.
        if (tipoStampa == 1) {
            nomeFileJRXML = "conf_conferimentiP.jrxml";
        } else {
            nomeFileJRXML = "conf_conferimentiE.jrxml";
        }
        
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa,"");

        //Invio la richiesta di stampa all'APPSERVER
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }
    
     /**
      * Builds one of two queries over the same joins and the same company filter, chosen by
      * conferente, and appends only the filters whose strings are non-empty.
      */
     private String selectReport(boolean conferente, String conf, String dadata, String adata) {

        String ret = "";
        //dettaglio dei singoli conferimenti oppure totali per conferente e prodotto
        if(!conferente){
             // Detail rows: the date is formatted as dd/mm/yyyy, nulls become '' or 0, and a comma
             // in grado_babo becomes a dot. descr_sogg is rag_soc when pers_fisica is N; otherwise
             // it is cognome and nome, with a missing pers_fisica counted as S.
             ret = "SELECT a.percpiu,a.percmeno,IFNULL(a.note,'') AS note,IFNULL(a.numeratore,0) AS numero_conf,DATE_FORMAT(a.data_oper, '%d/%m/%Y') AS data_oper,a.ora_oper,IFNULL(b.codice,'')  AS cod_sogg, IF(IFNULL(b.pers_fisica,'S')='N',IFNULL(b.rag_soc,''),CONCAT(IFNULL(b.cognome,''),' ',IFNULL(b.nome,''))) AS descr_sogg,a.prodotto,IFNULL(REPLACE(a.grado_babo,',','.'),0) AS grado_babo,a.massa_volumica,a.at,a.ph,IFNULL(a.qta_lordo,0) AS qta_lordo,IFNULL(a.tara,0) AS tara,IFNULL(a.qta_netto,0) AS qta_netto,k.descrizione AS descr_prod,IFNULL(a.attaa,'') AS attaa,IFNULL(a.riobbiettivo,'') AS obb_ricla,IFNULL(a.obbiettivo,'') AS obb_socio,IFNULL(a.obbiettivoliqui,'') AS obb_liqui FROM f_movimenti AS a LEFT JOIN gen_ana_clifor AS b ON a.conferente=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az LEFT JOIN gen_tipo_vino_ana AS k ON a.prodotto=k.codice AND a.azienda=k.azienda AND a.sotto_az=k.sotto_az AND a.icqrf=k.icqrf WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'";
           
             if (!conf.equals("")) {
                // Here the code is matched on the joined b.codice, so movements without a matching
                // client row drop out when a code is given. Backslashes are doubled, then quotes,
                // so AB'C becomes AB''C.
                ret=ret+" AND b.codice='"+conf.replace("\\", "\\\\").replace("'", "''")+"' ";
             }

             if (!dadata.equals("")) {            
                ret=ret+" AND a.data_oper>='"+dadata+"' ";
             }
             if (!adata.equals("")) {            
                ret=ret+" AND a.data_oper<='"+adata+"' ";
             }
             
             // Rows come out by date, then time, then conferente.
             ret=ret+" ORDER BY a.data_oper,a.ora_oper,a.conferente ";
        }else{
            
            // Totals rows keep the detail column names but fill the per-movement fields with
            // constant '' or 0. Only qta_netto is summed.
            ret = "SELECT a.percpiu,a.percmeno,IFNULL(a.note,'') AS note,0 AS numero_conf,'' AS data_oper, '' AS ora_oper,IFNULL(b.codice,'')  AS cod_sogg, IF(IFNULL(b.pers_fisica,'S')='N',IFNULL(b.rag_soc,''),CONCAT(IFNULL(b.cognome,''),' ',IFNULL(b.nome,''))) AS descr_sogg,a.prodotto,'' AS grado_babo,'' AS massa_volumica,'' AS at,'' AS ph,0 AS qta_lordo,0 AS tara,SUM(a.qta_netto) AS qta_netto,k.descrizione AS descr_prod,'' AS attaa,'' AS obb_ricla,'' AS obb_socio,'' AS obb_liqui FROM f_movimenti AS a LEFT JOIN gen_ana_clifor AS b ON a.conferente=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az LEFT JOIN gen_tipo_vino_ana AS k ON a.prodotto=k.codice AND a.azienda=k.azienda AND a.sotto_az=k.sotto_az AND a.icqrf=k.icqrf WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
            
            if (!dadata.equals("")) {            
                ret=ret+" AND a.data_oper>='"+dadata+"' ";
             }

            if (!conf.equals("")) {
                ret=ret+" AND a.conferente='"+conf.replace("\\", "\\\\").replace("'", "''")+"' ";
             }
            
            if (!adata.equals("")) {            
                ret=ret+" AND a.data_oper<='"+adata+"' ";
             }
             // One row per conferente and product: three movements of 100, 200 and 50 for the same
             // pair give one row with qta_netto 350.
             ret=ret+" GROUP BY a.conferente,a.prodotto ";
            
        }
        
       

        return ret;
    }

     @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        
        try {
            // The group makes PDF and XLS mutually exclusive, with XLS as the default.
            groupTipoStampa = new ToggleGroup();
            chk_pdf.setToggleGroup(groupTipoStampa);
            chk_xls.setToggleGroup(groupTipoStampa);
            groupTipoStampa.selectToggle(chk_xls);
            
           
            // Opens the search only when the field holds exactly one character, normally after the
            // first keystroke.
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
                        // Blocks until the modal window closes. Then a non-empty code replaces the
                        // typed text, and an empty one leaves it.
                        stage.showAndWait();
                        String codice = controller.getCodice();
                        if (!codice.equals("")) {
                            editText_conf.setText(codice);
                        }
                        stage.close();
                    }
                } catch (Exception ex) {
                    // Any exception while opening or reading the search window is shown to the
                    // user as an error alert.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });

        } catch (Exception ex) {
            // A setup failure is only logged, and the screen stays open with whatever was wired
            // before the error.
            Logger.getLogger(ConfStampaConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
        }
      
    }
}
