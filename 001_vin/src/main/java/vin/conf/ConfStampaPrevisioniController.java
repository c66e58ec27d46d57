/*
 * Builds a report of vineyard target data for the members of the current company, sub-company and
 * ICQRF, filtered by place name, member code and vineyard code, and fetches the resulting file
 * from the server. The print action runs gostampa inside a WorkIndicatorDialog task. gostampa
 * reads the output format from the toggle group built in initialize, gets the SQL text from
 * selectReportObbiettivo, and sends it with the global identifiers through JasperReport.JSONjr and
 * sk1Comm. It then downloads the file name that comes back. Typing a first character in the member
 * field opens a modal member search whose chosen code replaces the field text.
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

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONException;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.RicercaConferentiController;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.util;

/**
 * JavaFX controller whose FXML fields are injected before initialize runs; initialize must
 * complete before the print button can work.
 */
public class ConfStampaPrevisioniController implements Initializable {

    @FXML
    private JFXRadioButton chk_pdf;
    @FXML
    private JFXRadioButton chk_xls;

    @FXML
    private JFXTextField editText_toponimo;
    @FXML
    private JFXTextField editText_socio;
    @FXML
    private JFXTextField editText_codvigna;

    @FXML
    private CheckBox chk_raggruppavigneto;

    JasperReport jasperReport = new JasperReport();
    ToggleGroup groupTipoVino = null;
    /**
     * Created in initialize and read by gostampa; it stays null until initialize has run.
     */
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;

    /**
     * Holds the progress dialog while a print task runs; the end notification sets it back to
     * null.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        // The dialog is owned by the window that shows the vineyard code field, so it appears over
        // this form.
        wd = new WorkIndicatorDialog(editText_codvigna.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });
        // The task body always returns 1; JSON or IO failures inside gostampa are only logged, so
        // the dialog still ends and the user sees no error.
        wd.exec("123",
                inputParam -> {
                    try {
                        gostampa();
                    } catch (JSONException ex) {
                        Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    return 1;
                });

    }

    private void gostampa() throws JSONException, IOException {
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        int tipoStampa = 0;
        String nomeFileJRXML = "";

        // initialize preselects the XLS button, so a toggle is selected here from the start.
        JFXRadioButton chk_TipoStampa = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        // The format is decided by the selected button's label: exactly "PDF" gives 1, any other
        // label gives 2.
        if (chk_TipoStampa.getText().equals("PDF")) {
            tipoStampa = 1;
        } else {
            tipoStampa = 2;
        }

        String toponimo = editText_toponimo.getText().trim();
        String socio = editText_socio.getText().trim();
        String codvigna = editText_codvigna.getText().trim();
        boolean check_raggruppaVigneto = chk_raggruppavigneto.selectedProperty().get();
        // Empty fields, after trimming, add no filter, so leaving all three blank selects every
        // matching row for the current company, sub-company and ICQRF.
        String strWHERE = selectReportObbiettivo(toponimo, socio, codvigna, check_raggruppaVigneto);

        // Keys and values are matched by position, so each key must be added in the same order as
        // its value below.
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");

        value.add(strWHERE);
        value.add(GLOBAL_AZIENDA);
        value.add(GLOBAL_SOTTOAZZ);
        value.add(GLOBAL_ICQRF);

        // The template name follows the format: the P template for PDF (1), the E template
        // otherwise.
        if (tipoStampa == 1) {
            nomeFileJRXML = "conf_obbprevisioniP.jrxml";

        } else {
            nomeFileJRXML = "conf_obbprevisioniE.jrxml";
        }

        //inviamo la richiesta al server
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
        // The server gets the request prefixed with "JasperReport#@" and replies with the name of
        // the generated file, which is then downloaded.
        String nomeFile = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "JasperReport#@" + resp);
        util.downloadFileTemp(nomeFile);
    }

    /**
     * The query has a fixed base with the global filters, and then adds an equality filter for
     * each non-empty argument. For example, toponimo "Colle" and cod_vigna "V1" append AND
     * b.toponimo='Colle' and AND b.cod_vigna='V1' before the GROUP BY. obb_qtamaxprod is kg_ceppo
     * times nr_ceppi, so 2.5 kg per vine on 1000 vines gives 2500. The scelta_ columns are
     * returned as empty strings.
     */
    private String selectReportObbiettivo(String toponimo, String socio, String cod_vigna, Boolean raggruppaVigna) {
        String ret = "";
        ret = "SELECT a.cod_forn AS codice_socio,f.id,f.codice,f.nome,f.cognome,f.rag_soc,b.toponimo,b.cod_vigna AS vigna,k.DESCRIZIONE AS obb_classificazione,o.DESCRIZIONE AS obb_varieta,c.nr_ceppi AS obb_nrceppi,c.superficie AS obb_superficie,d.kg_ceppo AS obb_kgceppo,(d.kg_ceppo*c.nr_ceppi) AS obb_qtamaxprod,'' AS  scelta_kgpianta, '' AS scelta_nrpiante,'' AS scelta_superficie, '' AS scelta_qtamaxprod, c.cod_obb AS obb_cod,'' AS scelta_varieta "
                + "FROM f_ana_fornitore AS a "
                + "LEFT JOIN  f_ana_catastale AS b ON a.id=b.id_forn "
                + "LEFT JOIN f_obb_catastale AS c ON b.id=c.id_ana_cata "
                + "LEFT JOIN f_ana_obbiettivi AS d ON c.cod_obb=d.obbiettivo "
                + "LEFT JOIN gen_ana_clifor AS f ON a.cod_forn=f.codice AND a.azienda=f.azienda AND a.sotto_az=f.sotto_az "
                + "LEFT JOIN sian_t_classificazione AS k ON d.classificazione=k.CODICE "
                + "LEFT JOIN sian_t_varieta AS o ON d.varieta=o.CODICE "
                + "WHERE b.data_mod IS NULL AND a.azienda='" + GLOBAL_AZIENDA + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + GLOBAL_ICQRF + "' ";
        String h = "", hj = "";

        // apici e backslash vengono protetti per non spezzare la stringa SQL
        if (!toponimo.equals("")) {
            ret = ret + " AND b.toponimo='" + escapeSql(toponimo) + "' ";
        }
        if (!socio.equals("")) {
            ret = ret + " AND a.cod_forn='" + escapeSql(socio) + "' ";
        }
        if (!cod_vigna.equals("")) {
            ret = ret + " AND b.cod_vigna='" + escapeSql(cod_vigna) + "' ";
        }
        // Grouping by member, parcel and target-link ids gives one row per link found by the LEFT
        // JOINs.
        ret = ret + " GROUP BY a.id,b.id,c.id  ";

        return ret;
    }

    /**
     * Backslashes are doubled and single quotes are doubled, so d'Oro becomes d''Oro and a\b
     * becomes a\\b.
     */
    private static String escapeSql(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Wraps a UNION of target rows and chosen-variety rows in a subquery aliased a, then filters
     * and sums over it. Target rows leave the scelta_ columns empty and variety rows leave the
     * obb_ columns empty, so after summing both kinds of figures for a member appear in the same
     * result row.
     */
    private String selectReport(String toponimo, String socio, String cod_vigna, Boolean raggruppaVigna) {
        String ret = "";
        ret = "SELECT a.scelta_varieta,a.id,a.codice,a.nome,a.cognome,a.rag_soc,a.toponimo,a.vigna,IFNULL(a.obb_classificazione,'') AS obb_classificazione,IFNULL(a.obb_varieta,'') AS obb_varieta,SUM(a.obb_nrceppi) AS obb_nrceppi,SUM(a.obb_superficie) AS obb_superficie,SUM(a.obb_kgceppo) AS obb_kgceppo,SUM(a.obb_qtamaxprod) AS obb_qtamaxprod,SUM(a.scelta_kgpianta) AS scelta_kgpianta, SUM(a.scelta_nrpiante) AS scelta_nrpiante, SUM(a.scelta_superficie) AS scelta_superficie, SUM(a.scelta_qtamaxprod) AS scelta_qtamaxprod,IFNULL(a.obb_cod,'') AS obb_cod "
                + "FROM( "
                + "SELECT f.id,f.codice,f.nome,f.cognome,f.rag_soc,b.toponimo,b.cod_vigna AS vigna,k.DESCRIZIONE AS obb_classificazione,o.DESCRIZIONE AS obb_varieta,c.nr_ceppi AS obb_nrceppi,c.superficie AS obb_superficie,d.kg_ceppo AS obb_kgceppo,(d.kg_ceppo*c.nr_ceppi) AS obb_qtamaxprod,'' AS  scelta_kgpianta, '' AS scelta_nrpiante,'' AS scelta_superficie, '' AS scelta_qtamaxprod, c.cod_obb AS obb_cod,'' AS scelta_varieta "
                + "FROM f_ana_fornitore AS a "
                + "LEFT JOIN  f_ana_catastale AS b ON a.id=b.id_forn "
                + "LEFT JOIN f_obb_catastale AS c ON b.id=c.id_ana_cata "
                + "LEFT JOIN f_ana_obbiettivi AS d ON c.cod_obb=d.obbiettivo "
                + "LEFT JOIN gen_ana_clifor AS f ON a.cod_forn=f.codice AND a.azienda=f.azienda AND a.sotto_az=f.sotto_az "
                + "LEFT JOIN sian_t_classificazione AS k ON c.classificazione=k.CODICE "
                + "LEFT JOIN sian_t_varieta AS o ON d.varieta=o.CODICE "
                + "WHERE b.data_mod IS NULL AND a.azienda='" + GLOBAL_AZIENDA + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + GLOBAL_ICQRF + "' GROUP BY a.id,b.id,c.id  "
                + "UNION "
                + "SELECT f.id,f.codice,f.nome,f.cognome,f.rag_soc,b.toponimo,b.cod_vigna AS vigna,'' obb_classificazione,'' AS obb_varieta,'' AS obb_nrceppi,'' AS obb_superficie,'' AS obb_kgceppo,'' AS obb_qtamaxprod, c.kgpianta AS scelta_kgpianta,c.nrpiante AS scelta_nrpiante,c.superficie AS scelta_superficie,(c.nrpiante*c.kgpianta) AS scelta_qtamaxprod,'' AS obb_cod,c.varieta AS scelta_varieta "
                + "FROM f_ana_fornitore AS a  "
                + "LEFT JOIN  f_ana_catastale AS b ON a.id=b.id_forn "
                + "LEFT JOIN f_ana_varieta AS c ON b.id=c.id_catastale "
                + "LEFT JOIN gen_ana_clifor AS f ON a.cod_forn=f.codice AND a.azienda=f.azienda AND a.sotto_az=f.sotto_az "
                + "LEFT JOIN sian_t_varieta AS o ON c.cod_varieta=o.CODICE "
                + "WHERE b.data_mod IS NULL  AND a.azienda='" + GLOBAL_AZIENDA + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + GLOBAL_ICQRF + "' GROUP BY a.id,b.id,c.id  "
                + ") AS a ";
        String h = "", hj = "";

        // The first non-empty filter becomes the WHERE clause in h, and later ones are appended to
        // hj as AND terms. For example, toponimo "Colle" and socio "12" give h = WHERE
        // a.toponimo='Colle' and hj = AND a.codice='12'.
        if (!toponimo.equals("")) {
            if (h.equals("")) {
                h = "WHERE a.toponimo='" + escapeSql(toponimo) + "' ";
            } else {
                hj = hj + " AND a.toponimo='" + escapeSql(toponimo) + "' ";
            }
        }

        if (!socio.equals("")) {
            if (h.equals("")) {
                h = "WHERE a.codice='" + escapeSql(socio) + "' ";
            } else {
                hj = hj + " AND a.codice='" + escapeSql(socio) + "' ";
            }
        }
        if (!cod_vigna.equals("")) {
            if (h.equals("")) {
                h = "WHERE a.vigna='" + escapeSql(cod_vigna) + "' ";

            } else {
                hj = hj + " AND a.vigna='" + escapeSql(cod_vigna) + "' ";
            }
            // A vineyard-code filter always forces grouping by vineyard, whatever the caller
            // passed.
            raggruppaVigna = true;
        }
        if (!h.equals("")) {
            ret = ret + h + hj;
        }
        // Without the vineyard grouping, all of a member's vineyards are summed into one row per
        // member id.
        ret = ret + "GROUP BY a.id";
        if (raggruppaVigna) {
            ret = ret + ",a.vigna";
        }

        return ret;
    }

    private ObservableList<CodiceDescrizioneComboBox> lista_colore = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_classificazione = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {
            // Both format buttons share one group, so at most one format can be selected at a
            // time.
            groupTipoStampa = new ToggleGroup();
            chk_pdf.setToggleGroup(groupTipoStampa);
            chk_xls.setToggleGroup(groupTipoStampa);
            groupTipoStampa.selectToggle(chk_xls);

            // al primo carattere digitato apre la ricerca dei conferenti
            editText_socio.textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    // The dialog only opens when the text becomes exactly one character long,
                    // which normally means the first character typed into an empty field. Setting
                    // a longer code afterwards fires this listener again, but the length check
                    // stops the dialog from reopening.
                    if (!newValue.equals("") && newValue.length() == 1) {

                        editText_socio.getText().trim();
                        // The search view is loaded fresh on each opening, and its controller is
                        // kept so the chosen code can be read once the dialog closes.
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaConferenti.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("CONFERENTI");
                        stage.setScene(new Scene((Pane) loader.load()));
                        RicercaConferentiController controller = (RicercaConferentiController) loader.getController();

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.initStyle(StageStyle.DECORATED);
                        stage.setResizable(false);
                        // Application-modal and blocking, so the code below runs only after the
                        // search window has closed.
                        stage.showAndWait();

                        String codice = controller.getCodice();

                        // An empty code means no member was chosen, so the field keeps the single
                        // character that was typed.
                        if (!codice.equals("")) {

                            editText_socio.setText(codice);
                        }
                        stage.close();
                    }
                } catch (Exception ex) {
                    // Any failure while loading or showing the search is shown to the user as an
                    // error alert instead of being thrown.
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });

        } catch (Exception ex) {
            // Errors while building the toggle group or attaching the listener are only logged,
            // and the form stays open.
            Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
