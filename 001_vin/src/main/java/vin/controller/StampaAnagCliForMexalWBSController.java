/*
 * Prints a register of customers and suppliers that lists their ISTAT and ISO country codes from
 * two sources side by side. btnActionStampa runs gostampa as a background task behind a progress
 * dialog. gostampa first sends an "AnagCliForMexal" request for the current company, sub-company
 * and ICQRF, and only when that answers with an empty string builds the query with
 * selectReportInventario, packs it with its parameters through JasperReport.JSONjr, sends the
 * result as a "JasperReport" request and downloads the file named by the reply.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

public class StampaAnagCliForMexalWBSController implements Initializable {

    JasperReport jasperReport = new JasperReport();

    WorkIndicatorDialog wd = null;

    @FXML
    private JFXButton btn;

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {

        wd = new WorkIndicatorDialog<Integer>(
                btn.getScene().getWindow(),
                "Caricamento in corso...");

        // Clears wd when the task ends; the printed result is the task's fixed 1.
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });

        // Errors from gostampa are only logged; the task still returns 1.
        wd.exec("123", inputParam -> {
            try {
                gostampa();
            } catch (JSONException | IOException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    private void gostampa() throws IOException, JSONException {

        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        final int tipoStampa = 0;
        final int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";
        String alladata = "";

        // The report is produced only when the server answers with an empty string
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "AnagCliForMexal#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        if (data_select.equals("")) {
            String strWHERE = selectReportInventario();
            // Keys and values are parallel lists, the i-th key naming the i-th value, so the order
            // of the adds must match.
            key.add("QUERY");
            key.add("AZIENDA");
            key.add("SOTTO_AZ");
            key.add("ICQRF");

            value.add(strWHERE);
            value.add(FXMLDocumentController.GLOBAL_AZIENDA);
            value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
            value.add(FXMLDocumentController.GLOBAL_ICQRF);

            nomeFileJRXML = "anagcliformexal.jrxml";
            // JSONjr gets tipoStampa 0 and an empty last argument; its reply is forwarded to the
            // server, whose answer is passed to downloadFileTemp as the file name.
            String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
            String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
            FXMLDocumentController.util.downloadFileTemp(nomeFile);
        }
    }

    /**
     * Selects every customer ('C') and supplier ('F') of the current company, filtering by company
     * only, joined on codice = CKY_CNT to gen_ana_clifor_memory, with missing codes returned as
     * empty strings; the WBS columns are filled only for the row's own type, so a supplier gets
     * empty istatiso_cliwbs and paeseiso_cliwbs.
     */
    private String selectReportInventario() {

        String ret = "SELECT a.codice,"
                + "IFNULL(a.rag_soc,'') AS rag_soc,"
                + "a.tipo, IFNULL(b.istatiso_cli,'') AS istatiso_climexal,IFNULL(b.paeseiso_cli,'') AS paeseiso_climexal,"
                + "IF(a.tipo='C',a.cod_istat_prov_comume,'') AS istatiso_cliwbs,IF(a.tipo='C',a.paese_iso,'') AS paeseiso_cliwbs, "
                + "IFNULL(b.istatiso_for,'') AS istatiso_formexal,IFNULL(b.paeseiso_for,'') AS paeseiso_formexal,"
                + "IF(a.tipo='F',a.cod_istat_prov_comume,'') AS istatiso_forwbs,IF(a.tipo='F',a.paese_iso,'') AS paeseiso_forwbs "
                + "FROM gen_ana_clifor AS a "
                + "LEFT JOIN gen_ana_clifor_memory AS b ON a.codice=b.CKY_CNT "
                + "WHERE (a.tipo='C' OR a.tipo='F') AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' ORDER BY a.codice";

        return ret;
    }

    /**
     * Nothing to set up; all work starts from the print button.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

}
