/*
 * Produces a per-conferente summary of liquidation advances over a date range and downloads the
 * generated report. The print button runs gostampa as a WorkIndicatorDialog task. gostampa checks
 * both dates, builds an aggregate query with selectReport, passes it with the company keys to
 * JasperReport and the server connection, and then downloads the returned file. There is no
 * conferente filter. Missing dates are reported through the dialog's labelWord, not through a
 * toast.
 */
package vin.conf;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ToggleGroup;

import org.json.JSONException;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;

public class ConfStampaLiquidazioneRagrConfController implements Initializable {

    @FXML
    private DatePicker dtp_dadata;

    @FXML
    private DatePicker dtp_adata;

    JasperReport jasperReport = new JasperReport();
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;

    WorkIndicatorDialog wd = null;

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        // The dialog is owned by the window of the end-date picker.
        wd = new WorkIndicatorDialog(dtp_adata.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;

        });
        // the report is generated in background while the progress dialog is shown
        wd.exec("123", inputParam -> {
            try {
                gostampa();
            } catch (JSONException ex) {
                Logger.getLogger(ConfStampaLiquidazioneRagrConfController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(ConfStampaLiquidazioneRagrConfController.class.getName()).log(Level.SEVERE, null, ex);
            }

            return 1;
        });

    }

    private void gostampa() throws JSONException, IOException {

        List<String> key = new ArrayList<String>();
        List<Object> value = new ArrayList<Object>();
        int tipoStampa = 2;

        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";

        String dalladata = "";
        String alladata = "";

        LocalDate dataAl = dtp_adata.getValue();
        if (dataAl != null) {
            alladata = dataAl.toString();
        }
        LocalDate dataDal = dtp_dadata.getValue();
        if (dataDal != null) {
            dalladata = dataDal.toString();
        }

        if (alladata.equals("")) {
            // The message goes to the running dialog, which works only because wd is assigned
            // before exec starts this task and is cleared only by the end notification.
            wd.labelWord = "(Alla Data) Campo obbligatorio";
            return;
        }
        if (dalladata.equals("")) {
            wd.labelWord = "(Dalla Data) Campo obbligatorio";
            return;
        }
        // The order of the two dates is not compared; an inverted range simply matches no rows.
        String strWHERE = selectReport(dalladata, alladata);
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        value.add((Object) strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);

        nomeFileJRXML = "conf_liquidazioneaccragr.jrxml";
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);

        FXMLDocumentController.util.downloadFileTemp(nomeFile);

    }

    private String selectReport(String dadata, String adata) {

        String ret = "";

        // descr_conf is rag_soc when nome is empty, and "cognome nome" otherwise.
        ret = "SELECT conferente,IF(b.nome='',b.rag_soc,CONCAT(b.cognome,' ',b.nome)) AS descr_conf,data_oper,"
                + "acc1 ,acc2 ,acc3 ,acc4 , acc5 ,acc6 , acc7 ,acc8 ,acc9 , acc10 "
                + ",saldo,diffsaldo  "
                + "FROM (SELECT conferente,data_oper,SUM(acc1) AS acc1 ,SUM(acc2) AS acc2 ,SUM(acc3) AS acc3 ,SUM(acc4) AS acc4 ,SUM(acc5) AS acc5 ,"
                + "SUM(acc6) AS acc6 ,SUM(acc7) AS acc7 ,SUM(acc8) AS acc8 ,SUM(acc9) AS acc9 ,SUM(acc10) AS acc10 "
                + ",SUM(saldo) AS saldo,IF(SUM(saldo)>0,(SUM(saldo)-SUM(acc1)-SUM(acc2)-SUM(acc3)-SUM(acc4)-SUM(acc5)-SUM(acc6)-SUM(acc7)-SUM(acc8)-SUM(acc9)-SUM(acc10)),0) AS diffsaldo  \n"
                + "FROM f_movimenti AS a "
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";

        ret = ret + " AND (a.data_oper >= '" + dadata + "' AND a.data_oper <= '" + adata + "') ";

        // The inner query already has one row per conferente; the registry join is limited to the
        // current company and sub-company. The outer GROUP BY keeps a single row per conferente
        // even if several registry rows match.
        ret = ret + " GROUP BY a.conferente ) AS a "
                + "LEFT JOIN gen_ana_clifor AS b ON a.conferente=b.codice "
                + "AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' \n"
                + "GROUP BY a.conferente ";

        return ret;

    }

    private ObservableList<CodiceDescrizioneComboBox> lista_colore = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_classificazione = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

}
