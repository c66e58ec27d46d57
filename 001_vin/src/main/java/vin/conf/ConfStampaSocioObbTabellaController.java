/*
 * Produces a per-supplier report of cadastral parcels and their targets, in PDF or spreadsheet
 * form. initialize puts the two radio buttons in one ToggleGroup with XLS selected. It also makes
 * the code field open a modal search window as soon as its text becomes a single character.
 * btnActionStampa runs gostampa inside a WorkIndicatorDialog. gostampa reads the selected format
 * and picks the matching template and type. It builds the SQL with selectReport, sends the JSON
 * request to the server and downloads the returned file name.
 */
package vin.conf;

import com.jfoenix.controls.JFXRadioButton;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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

public class ConfStampaSocioObbTabellaController implements Initializable {

    @FXML
    private JFXRadioButton chk_pdf;

    @FXML
    private JFXRadioButton chk_xls;

    /**
     * Used only by gostampa to build the JSON request sent to the server.
     */
    JasperReport jasperReport = new JasperReport();

    ToggleGroup groupTipoVino = null;
    /**
     * Created in initialize; gostampa reads its selected toggle, so it depends on initialize
     * having run first.
     */
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;
    /**
     * Holds the dialog of the running print; the end notification sets it back to null.
     */
    WorkIndicatorDialog wd = null;
    @FXML
    private TextField editText_conf;

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        // The dialog is owned by the PDF radio button's window, so that control must be in a shown
        // scene.
        wd = new WorkIndicatorDialog(chk_pdf.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });
        // Failures inside gostampa are logged and swallowed, and the task always returns 1, which
        // the end notification prints.
        wd.exec("123", inputParam -> {
            try {
                gostampa();
            } catch (JSONException | IOException ex) {
                Logger.getLogger(ConfStampaSocioObbTabellaController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    private void gostampa() throws JSONException, IOException {
        List<String> key = new ArrayList();
        List<Object> value = new ArrayList();

        int tipoStampa = 0;
        String nomeFileJRXML = "";
        JFXRadioButton chk_TipoStampa = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        // The choice is made by comparing the button's label, so the PDF button must read exactly
        // "PDF". Any other selection, including the default XLS, gives type 2.
        if (chk_TipoStampa.getText().equals("PDF")) {
            tipoStampa = 1;
        } else {
            tipoStampa = 2;
        }
        String conf = editText_conf.getText().trim();
        String strWHERE = selectReport(conf);
        // Keys and values are parallel lists and must be added in the same order.
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
        // Type 1 uses the P template and type 2 the E template, and the same number is passed to
        // JSONjr as the output type.
        if (tipoStampa == 1) {
            nomeFileJRXML = "conf_socioobbP.jrxml";
        } else {
            nomeFileJRXML = "conf_socioobbE.jrxml";
        }

        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
        FXMLDocumentController.util.downloadFileTemp(nomeFile);

    }

    private String selectReport(String conf) {
        String ret = "";
        // Keeps only parcels with no data_mod and with a vineyard code, filtered by company and
        // sub-company only.
        ret = "SELECT IFNULL(f.codice,'')  AS cod_sogg, IF(IFNULL(f.pers_fisica,'S')='N',IFNULL(f.rag_soc,''),CONCAT(IFNULL(f.cognome,''),' ',IFNULL(f.nome,''))) AS descr_sogg,\n"
                + "b.cod_vigna,b.comune,b.toponimo,b.sesto_su_fila,b.sesto_tra_fila,b.anno_impianto,b.areasigc,b.nrpiante,c.cod_obb,v.codice AS cod_varieta,v.descrizione AS descrizione_varieta,\n"
                + "cc.codice AS codice_classificazione,cc.descrizione AS descrizione_classificazione,c.superficie,c.nr_ceppi\n"
                + "FROM f_ana_fornitore AS a \n"
                + "LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn\n"
                + "LEFT JOIN f_obb_catastale AS c ON b.id=c.id_ana_cata \n"
                + "LEFT JOIN f_ana_obbiettivi AS o ON c.cod_obb=o.obbiettivo\n"
                + "LEFT JOIN sian_t_varieta AS v ON o.varieta=v.codice\n"
                + "LEFT JOIN sian_t_classificazione AS cc ON o.classificazione = cc.codice\n"
                + "LEFT JOIN gen_ana_clifor AS f ON a.cod_forn=f.codice AND a.azienda=f.azienda AND a.sotto_az=f.sotto_az\n"
                + "WHERE ISNULL(b.data_mod) AND !ISNULL(b.cod_vigna) AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' \n";
        // With an empty code, every supplier of the company is listed.
        if (!conf.equals("")) {
            // escape the typed code so it stays inside the SQL literal
            ret += " AND a.cod_forn='" + conf.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        // Grouping by supplier and target id gives one row per supplier per target, even when the
        // joins return several matching rows.
        ret += "GROUP BY a.cod_forn,o.id\nORDER BY f.codice";

        return ret;
    }

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {
        try {
            groupTipoStampa = new ToggleGroup();
            chk_pdf.setToggleGroup(groupTipoStampa);
            chk_xls.setToggleGroup(groupTipoStampa);
            groupTipoStampa.selectToggle(chk_xls);
            // The listener fires on every text change but opens the search only when the new text
            // is exactly one character. For example, typing R into an empty field opens it, and
            // setting a returned five-character code re-fires the listener with length 5, so no
            // second window opens.
            editText_conf.textProperty().addListener((ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> {
                try {
                    if (!((String) newValue).equals("") && ((String) newValue).length() == 1) {
                        String ricDett = editText_conf.getText().trim();
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaConferenti.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("CONFERENTI");
                        stage.setScene(new Scene((Pane) loader.load()));
                        RicercaConferentiController controller = loader.<RicercaConferentiController>getController();
                        stage.initModality(javafx.stage.Modality.APPLICATION_MODAL);
                        stage.initStyle(StageStyle.DECORATED);
                        stage.setResizable(false);
                        // This blocks inside the change listener until the search window is
                        // hidden.
                        stage.showAndWait();
                        String codice = controller.getCodice();

                        // An empty result leaves the single typed character in the field.
                        if (!codice.equals("")) {
                            editText_conf.setText(codice);
                        }
                        stage.close();
                    }
                } catch (Exception ex) {
                    // Errors while opening the search are shown to the user in an alert instead of
                    // being thrown out of the listener.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });
        } catch (Exception ex) {
            Logger.getLogger(ConfStampaSocioObbTabellaController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
