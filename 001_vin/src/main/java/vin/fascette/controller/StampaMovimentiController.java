/*
 * Prints a report of movement records between two dates chosen by the user. On startup both date
 * pickers are set to today. The print action checks that both dates are filled, then opens a work
 * indicator dialog. In the dialog's task it builds a SQL select for the range, pairs it with
 * company parameters, turns these into a report request, sends that to the server and downloads
 * the file it returns. The company-level filters come from static globals on the main document
 * controller.
 */
package vin.fascette.controller;

import com.jfoenix.controls.JFXDatePicker;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;

public class StampaMovimentiController implements Initializable {

    /**
     * Holds the running dialog and is reset to null when its task ends.
     */
    WorkIndicatorDialog wd = null;
    @FXML
    private Label label_dalladata;
    
    @FXML
    private Label label_alladata;
    @FXML
    private JFXDatePicker dtp_dalladata;
    
    @FXML
    private JFXDatePicker dtp_alladata;

   
    @Override
    public void initialize(URL url, ResourceBundle rb) {
       dtp_dalladata.setValue(LocalDate.now());
       dtp_alladata.setValue(LocalDate.now());
    }

    JasperReport jasperReport = new JasperReport();
    
     @FXML
    private void btnActionStampa(ActionEvent event) throws IOException, JSONException {
        /*  STAMPA */

        String dalla_data=dtp_dalladata.getValue() == null ? "" : dtp_dalladata.getValue().toString();
        String alla_data=dtp_alladata.getValue() == null ? "" : dtp_alladata.getValue().toString();
       
        // The end date is checked first, so if both dates are empty only the end-date toast is
        // shown.
        if (alla_data.equals("")) {
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        
       if (dalla_data.equals("")) {
            FXMLDocumentController.toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        } 
      

             // The dialog is bound to the window of the date picker's scene, so the view must
             // already be shown when printing.
             wd=new WorkIndicatorDialog(dtp_alladata.getScene().getWindow(), "Caricamento in corso...");
 
 
 wd.addTaskEndNotification(result -> {
    System.out.println(result);
    wd=null;
 });
 
 
 wd.exec("123", inputParam -> {
       try {
            // The key and value lists are parallel: the i-th key names the i-th value, so every
            // add must keep the same order in both lists.
            List<String> key = new ArrayList<String>();
            List<Object> value = new ArrayList<Object>();            
            
            key.add("QUERY");          
            key.add("AZIENDA");
            key.add("SOTTO_AZ");
            key.add("ICQRF");
            key.add("COD_COMMITTENTE");
            value.add(getSelect(dalla_data, alla_data));
            value.add(FXMLDocumentController.GLOBAL_AZIENDA);
            value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
            value.add(FXMLDocumentController.GLOBAL_ICQRF);
            value.add(FXMLDocumentController.GLOBAL_CODCOMM);
            int tipoStampa = 2;
            String nomeFileJRXML = "";

            nomeFileJRXML = "movimenti_faE.jrxml";

            // The template name, parameters and print type go into one request string. The
            // server's reply is used as a file name and downloaded.
            String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
            String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
            FXMLDocumentController.util.downloadFileTemp(nomeFile);
        } catch (Exception ex) {
            // Failures are only printed, and the task still returns 1 afterwards.
            System.out.println(ex.toString());
        }
 
        return 1;
      });

    }
    
    
    /**
     * The query joins movements with product descriptions on product code and all company fields.
     * It keeps rows of the global company whose data_operazione lies between the two dates, with
     * both ends included.
     */
    private String getSelect(String dalla_data, String alla_data){
        String ret="";
        
       
        ret="SELECT a.data_operazione,a.sigla,a.codice_prodotto,a.num_protocollo,a.data_ido,a.ente_cert,a.lotto,a.serie,a.da_numero,a.a_numero,b.descrizione AS descr_prod \n" +
"FROM movimenti_fascette AS a\n" +
"LEFT JOIN gen_tipo_vino_ana AS b ON a.codice_prodotto=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente\n" +
"WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente=''\n" +
"AND a.data_operazione<='"+alla_data+"' AND a.data_operazione>='"+dalla_data+"'";
        
     return ret;   
    }
    
}
