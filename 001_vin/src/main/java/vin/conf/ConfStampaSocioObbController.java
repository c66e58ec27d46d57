/*
 * Produces a report from movement rows joined to subject, product, cadastral and target tables.
 * The query is limited by the global company, sub-company and ICQRF values, by an optional subject
 * code and by an optional date range. btnActionStampa runs gostampa through a WorkIndicatorDialog.
 * gostampa builds the SQL text with selectReport and packs it with the globals into a JSON request
 * for a fixed template. It sends that request to the server and downloads the file name the server
 * returns. btnCerca opens a modal search window and copies the chosen code into the text field
 * read by gostampa.
 */
package vin.conf;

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
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaConferentiController;

public class ConfStampaSocioObbController implements Initializable {

    @FXML
    JFXRadioButton chk_pdf;
    @FXML
    JFXRadioButton chk_xls;
    @FXML
    private TextField editText_conf;

    /**
     * One JasperReport instance per controller; gostampa uses it only to build the JSON request
     * text.
     */
    JasperReport jasperReport = new JasperReport();
    /**
     * Holds the dialog of the running print and is set back to null by the end notification.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    private DatePicker dtp_dadata;

    @FXML
    private DatePicker dtp_adata;

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        // The dialog's owner is the text field's window, so the field must already be shown in a
        // scene.
        wd = new WorkIndicatorDialog(editText_conf.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });
        // The lambda ignores inputParam; any JSON or IO failure in gostampa is logged rather than
        // rethrown, so the task always returns 1 and the end notification prints that result.
        wd.exec("123", inputParam -> {
            try {
                gostampa();
            } catch (JSONException | IOException ex) {
                Logger.getLogger(ConfStampaSocioObbController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    private void gostampa() throws JSONException, IOException {
        List<String> key = new ArrayList();
        List<Object> value = new ArrayList();

        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";

        // An empty from date means no date filter at all, because selectReport adds the range only
        // when dadata is non-empty.
        LocalDate dt = dtp_dadata.getValue();
        String dadata = "";
        if (dt != null) {
            dadata = dt.toString();
        }
        String adata = "";
        dt = dtp_adata.getValue();
        if (dt != null) {
            adata = dt.toString();
        }
        // A missing to date becomes today's ISO date. With only a from date picked, the range runs
        // from that date through today.
        if (adata.equals("")) {
            adata = LocalDate.now().toString();
        }
        String codice = editText_conf.getText().trim();
        String classificazione = "";
        String strWHERE = selectReport(codice, dadata, adata);
        // key and value are parallel lists, so the nth key names the nth value and the two must be
        // added in the same order.
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
        nomeFileJRXML = "conf_stampasocioobb.jrxml";
        // The template is always conf_stampasocioobb.jrxml with type 1; the radio buttons are not
        // read here.
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, 1, "");
        // The server command is the JSON prefixed by "JasperReport#@", and the reply is taken as
        // the name of the file to download.
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
        FXMLDocumentController.util.downloadFileTemp(nomeFile);

    }

    private String selectReport(String conf, String dadata, String adata) {
        String ret = "";
        ret = "SELECT a.percpiu,a.percmeno,IFNULL(a.note,'') AS note,IFNULL(a.numeratore,0) \n"
                + "AS numero_conf,DATE_FORMAT(a.data_oper, '%d/%m/%Y') AS data_oper,a.ora_oper,IFNULL(b.codice,'')  AS cod_sogg, \n"
                + "IF(IFNULL(b.pers_fisica,'S')='N',IFNULL(b.rag_soc,''),CONCAT(IFNULL(b.nome,''),' ',IFNULL(b.cognome,''))) AS descr_sogg,\n"
                + "a.prodotto,a.grado_babo,a.massa_volumica,a.at,a.ph,a.qta_lordo,a.tara,a.qta_netto,k.descrizione AS descr_prod,\n"
                + "IFNULL(a.attaa,'') AS attaa,IFNULL(a.riobbiettivo,'') AS obb_ricla,IFNULL(a.obbiettivo,'') AS obb_socio,IFNULL(a.obbiettivoliqui,'') AS obb_liqui, \n"
                + "cc.toponimo,cc.comune,cc.anno_impianto,ff.descrizione AS descrizione_vigna,jj.kg_ceppo,dd.nr_ceppi,dd.superficie,qq.descrizione AS classificazione_descr,(jj.kg_ceppo*dd.nr_ceppi) AS val_ceppi,cc.data_mod\n"
                + "FROM f_movimenti AS a \n"
                + "LEFT JOIN gen_ana_clifor AS b ON a.conferente=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az \n"
                + "LEFT JOIN gen_tipo_vino_ana AS k ON a.prodotto=k.codice AND a.azienda=k.azienda AND a.sotto_az=k.sotto_az AND a.icqrf=k.icqrf\n"
                + "LEFT JOIN f_ana_fornitore AS kk ON b.codice=kk.cod_forn AND b.azienda=kk.azienda AND b.sotto_az=kk.sotto_az \n "
                + "LEFT JOIN f_ana_catastale AS cc ON kk.id=cc.id_forn  \n "
                + "LEFT JOIN f_obb_catastale AS dd ON cc.id=dd.id_ana_cata AND a.obbiettivo=dd.cod_obb\n "
                + "LEFT JOIN gen_vigneti_ana AS ff ON cc.cod_vigna=ff.codice AND cc.azienda=ff.azienda AND cc.sotto_az=ff.sotto_az \n "
                + "LEFT JOIN f_ana_obbiettivi AS jj ON dd.cod_obb=jj.obbiettivo AND dd.azienda=jj.azienda AND dd.sotto_az=jj.sotto_az \n "
                + "LEFT JOIN sian_t_classificazione AS qq ON dd.classificazione=qq.codice\n"
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND ISNULL(cc.data_mod) ";

        // An empty code leaves out the subject filter, so every subject of the company is
        // included.
        if (!conf.equals("")) {
            // escape the typed code so it stays inside the SQL literal
            ret += " AND b.codice='" + conf.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        if (!dadata.equals("")) {
            // Both bounds are inclusive and compare data_oper against yyyy-MM-dd strings taken
            // from LocalDate.toString.
            ret += " AND a.data_oper>='" + dadata + "' AND a.data_oper<='" + adata + "' ";
        }
        // The joins can repeat a movement once per cadastral or target row; grouping by a.id keeps
        // one row per movement, sorted by subject code and then date.
        ret += "  GROUP BY a.id\n ORDER BY b.codice,a.data_oper \n ";
        return ret;
    }

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {
    }

    @FXML
    void btnCerca(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaConferenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CONFERENTI");
        stage.setScene(new Scene((Pane) loader.load()));
        RicercaConferentiController controller = loader.<RicercaConferentiController>getController();
        stage.initModality(javafx.stage.Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);
        // showAndWait blocks until the search window is hidden, so getCodice is read only after
        // the user has chosen or closed it.
        stage.showAndWait();
        String codice = controller.getCodice();

        // An empty code from the search leaves whatever is already typed in the field.
        if (!codice.equals("")) {
            editText_conf.setText(codice);
        }
        stage.close();
    }

}
