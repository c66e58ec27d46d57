/*
 * Builds a liquidation report of deliveries over a date range, optionally for one conferente, and
 * downloads the file the server produces. The search button opens a modal conferente picker and
 * copies the chosen code into the text field. The print button runs gostampa as a
 * WorkIndicatorDialog task. gostampa checks both dates, builds the SQL with selectReport, pairs it
 * with the company keys as report parameters, has JasperReport turn them into a request, sends
 * that through sk1Comm and downloads the returned file name. Company, sub-company and ICQRF come
 * from static fields of FXMLDocumentController, so every query is scoped to the current selection
 * there.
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
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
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

public class ConfStampaLiquidazioneController implements Initializable {

    @FXML
    private DatePicker dtp_dadata;

    @FXML
    private DatePicker dtp_adata;
 
    @FXML
    private TextField editText_conferente;

    @FXML
    void btnCercaConferente(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/RicercaConferenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CONFERENTI");
        stage.setScene(new Scene((Pane) loader.load()));

        RicercaConferentiController controller = loader.<RicercaConferentiController>getController();

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);
        stage.showAndWait();

        String codice = controller.getCodice();
        // An empty code leaves the field as it was, so closing the picker without a choice keeps
        // the previous conferente.
        if (!codice.equals("")) {
            editText_conferente.setText(codice);
        }
    }
    JasperReport jasperReport = new JasperReport();
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;
    /**
     * Holds the dialog of the print in progress; it is set on each click and set back to null by
     * the end notification.
     */
    WorkIndicatorDialog wd=null;
    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        // The dialog is owned by this screen's window, taken from the conferente field's scene.
        wd = new WorkIndicatorDialog(editText_conferente.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd=null;
            
        });
        // the report is generated in background while the progress dialog is shown
        wd.exec("123", inputParam -> {
            try {
                gostampa();
            } catch (JSONException ex) {
                Logger.getLogger(ConfStampaLiquidazioneController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(ConfStampaLiquidazioneController.class.getName()).log(Level.SEVERE, null, ex);
            }

            // Exceptions are only logged, so the task returns 1 whether or not a report was
            // produced.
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
        String conferente = editText_conferente.getText();

        // An empty DatePicker gives null, which leaves the string empty; a set date becomes ISO
        // year-month-day text, which the query compares against data_oper.
        LocalDate dataAl = dtp_adata.getValue();
        if (dataAl != null) {
            alladata = dataAl.toString();
        }
        LocalDate dataDal = dtp_dadata.getValue();
        if (dataDal != null) {
            dalladata = dataDal.toString();
        }

        // The end date is checked first, so with both dates empty only the "Alla Data" message
        // appears; returning here skips the server call.
        if (alladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        if (dalladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        String strWHERE = selectReport(dalladata, alladata, conferente);
        // Keys and values are parallel lists: the nth key names the nth value, so the two sets of
        // adds must stay in the same order.
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        value.add((Object) strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);

        nomeFileJRXML = "conf_liquidazioneacc.jrxml";
        // The JSONjr output is prefixed with "JasperReport#@" to form the server request, and the
        // reply is used as the name of the file to download.
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);

        FXMLDocumentController.util.downloadFileTemp(nomeFile);

    }

    private String selectReport(String dadata, String adata, String conferente) {

        String ret = "";

        // grado falls back to '0' when null, and descr_conf uses "nome cognome" when rag_soc is
        // empty or null. Each valmedioN divides an advance by qta_netto; for example, acc1 500 and
        // qta_netto 100 give valmedio1 5. Products are joined only on rows whose cod_committente
        // is empty.
        ret = "SELECT IFNULL(a.grado_babo,'0') AS grado,"
                + "IF(IFNULL(c.rag_soc,'')='',CONCAT(c.nome,' ',c.cognome),IFNULL(c.rag_soc,'')) AS descr_conf,"
                + "IFNULL(a.note,'') AS note,"
                + "conferente,"
                + "obbiettivoliqui,"
                + "data_oper,"
                + "qta_netto,"
                + "serie,"
                + "numeratore,"
                + "cod_varieta AS varieta,"
                + "val1,acc1,val2,acc2 ,val3,acc3,val4,acc4,val5,acc5,"
                + "val6,acc6,val7,acc7,val8,acc8,val9,acc9,val10,acc10,vals,saldo,"
                + "(acc1/qta_netto) AS valmedio1,(acc2/qta_netto) AS valmedio2,(acc3/qta_netto) AS valmedio3,(acc4/qta_netto) AS valmedio4,(acc5/qta_netto) AS valmedio5,"
                + "(acc6/qta_netto) AS valmedio6,(acc7/qta_netto) AS valmedio7,(acc8/qta_netto) AS valmedio8,(acc9/qta_netto) AS valmedio9,(acc10/qta_netto) AS valmedio10,(saldo/qta_netto) AS valmediosaldo,"
                + "prodotto,"
                + "b.descrizione AS descrprodotto,"
                + "'' as trattenuta   "
                + "FROM f_movimenti AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.prodotto=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND b.cod_committente='' "
                + "LEFT JOIN gen_ana_clifor AS c ON a.conferente=c.codice AND a.azienda=c.azienda AND a.sotto_az=c.sotto_az "
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";

        // Both ends of the range are inclusive. If the start date is after the end date, no row
        // can match.
        ret = ret + " AND (a.data_oper >= '" + dadata + "' AND a.data_oper <= '" + adata + "') ";
        if (!conferente.equals("")) {
            // Backslashes are doubled first, then single quotes, so a code like O'B is written
            // into the literal as O''B.
            ret = ret + " AND a.conferente='" + conferente.replace("\\", "\\\\").replace("'", "''") + "' ";
        }

        return ret;

    }

    private ObservableList<CodiceDescrizioneComboBox> lista_colore = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_classificazione = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }

}
