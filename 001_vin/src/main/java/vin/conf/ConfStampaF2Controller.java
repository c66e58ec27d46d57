/*
 * Handles the print button for the report built from f2.jrxml. It checks that both date pickers
 * have a value, then builds a MySQL SELECT over the movement, supplier and cadastral tables for
 * that inclusive date range, filtered by the company, sub-company and ICQRF globals in
 * FXMLDocumentController. btnActionStampa hands gostampa to a WorkIndicatorDialog; gostampa
 * validates the dates, gets the query text from selectReport, sends it through JasperReport.JSONjr
 * and sk1Comm.ServerEsecuteRequest, and passes the returned file name to util.downloadFileTemp.
 * The shared state is the dialog field wd plus the static globals, which are read at the moment of
 * each print.
 */
package vin.conf;

import com.jfoenix.controls.JFXButton;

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
import javafx.fxml.Initializable;
import javafx.scene.control.DatePicker;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;

/**
 * JavaFX controller whose annotated fields are filled by FXMLLoader from the matching FXML; the
 * rest of its state is created with the instance.
 */
public class ConfStampaF2Controller implements Initializable {

    /**
     * Print button from the FXML; its scene's window becomes the owner of the progress dialog, so
     * it must be in a shown scene when btnActionStampa runs.
     */
    @FXML
    JFXButton btn;
    /**
     * A single JasperReport helper per controller, reused by every print.
     */
    JasperReport jasperReport = new JasperReport();
    /**
     * Current progress dialog: replaced on each click and set back to null by the task-end
     * notification; a second click before the first ends simply overwrites the reference.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Start of the period; its value becomes the lower bound on a.data_oper in every movement
     * subquery of selectReport.
     */
    @FXML
    private DatePicker dtp_dadata;
    /**
     * End of the period and the inclusive upper bound on a.data_oper; it is validated before the
     * start date.
     */
    @FXML
    private DatePicker dtp_adata;

    /**
     * Handler for the print button. It only builds the dialog and gives it gostampa; errors from
     * gostampa are caught inside the lambda, so the declared JSONException and IOException never
     * leave this body.
     */
    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        // The dialog is owned by the button's window and shows the fixed loading text.
        wd = new WorkIndicatorDialog<>(btn.getScene().getWindow(), "Caricamento in corso...");

        // The listener receives the value returned by the exec lambda; clearing wd here leaves no
        // stale dialog reference for the next click.
        wd.addTaskEndNotification(result -> {
            // The printed result is the constant 1 from the lambda below, even when gostampa
            // failed and only logged the error.
            System.out.println(result);
            wd = null;

        });
        // "123" is the input argument for exec; the lambda ignores inputParam, so this value has
        // no effect on the report.
        wd.exec("123", inputParam -> {
            try {
                // Validation failures inside gostampa return early after a toast rather than
                // throwing, so they also end with result 1.
                gostampa();
            } catch (JSONException | IOException ex) {
                // Logged at SEVERE with a null message; the user gets no toast for these
                // exceptions.
                Logger.getLogger(ConfStampaF2Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Constant result handed to the task-end notification whatever gostampa did.
            return 1;
        });

    }

    /**
     * Builds and submits one print request. The steps run in a fixed order: read both pickers,
     * reject a missing date, build the SQL from the validated strings, pair parameter names with
     * values, request the report, then download the file the server names.
     */
    private void gostampa() throws JSONException, IOException {
        // key and value are parallel lists: JSONjr gets key i together with value i, so any new
        // parameter must be added to both lists at the same position.
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        // Passed as the fourth argument of JSONjr.
        int tipoStampa = 1;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";
        // An empty string means no date was chosen; the checks below rely on it.
        String dalladata = "";
        String alladata = "";

        // LocalDate.toString yields ISO yyyy-MM-dd, the form the SQL compares a.data_oper against
        // as a quoted literal.
        LocalDate alladataValue = dtp_adata.getValue();
        if (alladataValue != null) {
            alladata = alladataValue.toString();
        }

        LocalDate dalladataValue = dtp_dadata.getValue();
        if (dalladataValue != null) {
            dalladata = dalladataValue.toString();
        }

        // The end date is checked first, so with both pickers empty only the "Alla Data" toast
        // appears and nothing is sent. The two dates are never compared, so a start later than the
        // end gives a query that matches no movements.
        if (alladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            // Returning here skips the server call entirely; the dialog still ends normally.
            return;
        } else if (dalladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }

        // strWHERE holds a complete SELECT statement, not just a WHERE clause; it travels as the
        // QUERY parameter.
        String strWHERE = selectReport(dalladata, alladata);

        // Parameter names, in the same order as the values appended below.
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");

        value.add(strWHERE);
        // The same globals are written into the SQL text by selectReport, so the parameters and
        // the query always refer to the same company, sub-company and ICQRF.
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);

        // Template name passed as the first argument of JSONjr.
        nomeFileJRXML = "f2.jrxml";

        // resp is the request text that follows the "JasperReport#@" prefix in the server call
        // below.
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
        // Synchronous call through sk1Comm to GLOBAL_IP and GLOBAL_PORT; the reply string is used
        // as a file name.
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
        // The reply is passed unchanged to downloadFileTemp.
        FXMLDocumentController.util.downloadFileTemp(nomeFile);

    }

    /**
     * Returns one SQL SELECT with a row per conferente that has movements in the range. Derived
     * table a takes member and representative data plus one cadastral parcel per GROUP BY
     * a.conferente group, filtered by company, sub-company, ICQRF, ISNULL(f.data_mod) and
     * data_oper between dadata and adata inclusive. Eight LEFT JOINed subqueries sum qta_netto per
     * conferente for each pair of d.sian_colore ('1' or '2') and dd.classificazione (B, C, I, L).
     * Four more sum g.superficie per supplier for the same letters, with no date filter. IFNULL
     * turns a missing sum into 0.
     */
    private String selectReport(String dadata, String adata) {
        String ret = "";

        ret = "   SELECT a.comune_ettari,a.areasigc,"
                + "IF(LENGTH(a.areasigc)<7,SUBSTRING(a.areasigc, 1, 1),SUBSTRING(a.areasigc, 1, 2)) AS ettari, "
                + "IF(LENGTH(a.areasigc)<7,SUBSTRING(a.areasigc, 3, 2),SUBSTRING(a.areasigc, 4, 2)) AS aree, "
                + "IF(LENGTH(a.areasigc)<7,SUBSTRING(a.areasigc, 5, 2),SUBSTRING(a.areasigc, 6, 2)) AS centiare, "
                + "IFNULL(b.dop_rosse,0) AS dop_rosse,"
                + "IFNULL(c.dop_bianche,0) AS dop_bianche,"
                + "IFNULL(d.igp_bianche,0) AS igp_bianche,"
                + "IFNULL(f.igp_rosse,0) AS igp_rosse,"
                + "IFNULL(g.vino_rosse,0) AS vino_rosse,"
                + "IFNULL(h.vino_bianche,0) AS vino_bianche,"
                + "IFNULL(j.vinocon_bianche,0) AS vinocon_bianche,"
                + "IFNULL(o.vinocon_rosse,0) AS vinocon_rosse,"
                + "a.codice_socio,a.autofattura,a.tipo_allegato,a.codfisc_azie,a.codfisc_raprl,"
                + "a.codfisc_socio,a.cod_fiscdest_f1,a.cognomeragsoc_dest_f1,"
                + "a.comune,a.dd_raprl,IFNULL(a.dd_socio,'') AS dd_socio,a.entrokm,a.istat_comunenascita,"
                + "a.lnascita_raprl,a.lnascita_socio,a.mm_raprl,IFNULL(a.mm_socio,'') AS mm_socio,"
                + "a.nomedest_f1,a.nome_raprl,a.nome_socio,a.pers_fisica,a.piva_azie,a.piva_dest_f1,a.piva_socio,"
                + "a.provlnascita_raprl,a.provlnascita_socio,a.ragsoc_azie,a.ragsoc_raprl,a.ragsoc_socio,"
                + "a.sesso_raprl,a.sesso_socio,"
                + "IFNULL(kk.superficie_dop,0) AS superficie_dop,IFNULL(ii.superficie_igp,0) AS superficie_igp,"
                + "IFNULL(ll.superficie_vino,0) AS superficie_vino,IFNULL(oo.superficie_vinocon,0) AS superficie_vinocon,"
                + "a.yyyy_raprl,IFNULL(a.yyyy_socio,'') AS yyyy_socio"
                + "   FROM( "
                + "SELECT f.comune AS comune_ettari,a.azienda,a.sotto_az,a.icqrf, "
                + " CAST((f.areasigc/10000) AS DECIMAL(15,4)) AS areasigc,"
                + " a.prodotto,d.sian_colore AS colore,a.classificazione,b.cod_forn AS codice_socio,"
                + "b.autofattura,b.tipo_allegato,c.cod_fisc AS codfisc_socio,b.codfiscrapr_f2 AS codfisc_raprl,b.cod_fiscdest_f1,"
                + "c.rag_soc AS ragsoc_socio,b.cognomeragsoc_dest_f1,b.cognomerapr_f2 AS ragsoc_raprl,"
                + "b.comunenascitarapr_f2 AS lnascita_raprl,DATE_FORMAT(b.datanascitarapr_f2,\"%d\") AS dd_raprl,"
                + "DATE_FORMAT(b.datanascitarapr_f2,\"%m\") AS mm_raprl,DATE_FORMAT(b.datanascitarapr_f2,\"%Y\") AS yyyy_raprl,"
                + "b.entrokm,b.istat_comunenascita,b.mf AS sesso_socio,b.mfrapr_f2 AS sesso_raprl,"
                + "b.nomedest_f1,b.nomedest_f2 AS nome_socio,b.nomerapr_f2 AS nome_raprl,"
                + "p_iva AS piva_socio,b.piva_dest_f1,b.provincianascitarapr_f2 AS provlnascita_raprl,"
                + "b.tipo_fornitore_f1,c.pers_fisica,f.toponimo,f.comune,DATE_FORMAT(c.data_nascita,\"%d\") AS dd_socio,"
                + "DATE_FORMAT(c.data_nascita,\"%m\") AS mm_socio,DATE_FORMAT(c.data_nascita,\"%Y\") AS yyyy_socio,"
                + "c.luogo_nascita AS lnascita_socio,"
                + "c.provincia_nascita AS provlnascita_socio,b.codfiscdest_f2 AS codfisc_azie,"
                + "b.cognomeragsocdest_f2 AS ragsoc_azie,b.pivadest_f2 AS piva_azie,"
                + "'' AS superficie_igp,'' AS superficie_dop,'' AS superficie_vinocon,'' AS superficie_vino"
                + " FROM f_movimenti AS a "
                + "  LEFT JOIN f_ana_fornitore AS b ON a.conferente=b.cod_forn  "
                + "AND a.azienda=b.azienda AND a.icqrf=b.icqrf AND a.sotto_az=b.sotto_az "
                + "LEFT JOIN gen_tipo_vino_ana AS d ON a.prodotto=d.codice AND a.azienda=d.azienda "
                + "AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND d.cod_committente='' "
                + "LEFT JOIN gen_ana_clifor AS c ON a.conferente=c.codice AND a.azienda=c.azienda "
                + "AND a.sotto_az=c.sotto_az "
                + "LEFT JOIN f_ana_catastale AS f ON b.id=f.id_forn "
                + " WHERE ISNULL(f.data_mod) AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.data_oper>='" + dadata + "' AND a.data_oper<='" + adata
                + "' GROUP BY a.conferente ) AS a"
                + "  LEFT JOIN "
                + " (  SELECT   SUM(a.qta_netto) AS dop_rosse,a.conferente AS codice_socio,a.azienda,a.sotto_az,a.icqrf FROM f_movimenti AS a "
                + " LEFT JOIN gen_tipo_vino_ana AS d ON a.prodotto=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND d.cod_committente='' "
                + "LEFT JOIN f_ana_obbiettivi AS dd ON a.obbiettivo=dd.obbiettivo AND a.azienda=dd.azienda AND a.sotto_az=dd.sotto_az AND a.icqrf=dd.icqrf "
                + "WHERE d.sian_colore='2' AND dd.classificazione='B' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.data_oper>='" + dadata + "' AND a.data_oper<='" + adata + "' "
                + " GROUP BY a.conferente,dd.classificazione,d.sian_colore ) AS b ON a.codice_socio=b.codice_socio AND a.azienda=b.azienda "
                + "AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf "
                + "  LEFT JOIN "
                + "( SELECT   SUM(a.qta_netto) AS dop_bianche,a.conferente AS codice_socio,a.azienda,a.sotto_az,a.icqrf FROM f_movimenti AS a "
                + " LEFT JOIN gen_tipo_vino_ana AS d ON a.prodotto=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND d.cod_committente=''  "
                + "LEFT JOIN f_ana_obbiettivi AS dd ON a.obbiettivo=dd.obbiettivo AND a.azienda=dd.azienda AND a.sotto_az=dd.sotto_az AND a.icqrf=dd.icqrf "
                + "WHERE  d.sian_colore='1' AND dd.classificazione='B' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.data_oper>='" + dadata + "' AND a.data_oper<='" + adata + "' "
                + " GROUP BY a.conferente,dd.classificazione,d.sian_colore) AS c ON a.codice_socio=c.codice_socio  AND a.azienda=c.azienda AND a.sotto_az=c.sotto_az AND a.icqrf=c.icqrf  "
                + "LEFT JOIN "
                + "(SELECT   SUM(a.qta_netto) AS igp_bianche,a.conferente AS codice_socio,a.azienda,a.sotto_az,a.icqrf FROM f_movimenti AS a  "
                + " LEFT JOIN gen_tipo_vino_ana AS d ON a.prodotto=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND d.cod_committente='' "
                + " LEFT JOIN f_ana_obbiettivi AS dd ON a.obbiettivo=dd.obbiettivo AND a.azienda=dd.azienda AND a.sotto_az=dd.sotto_az AND a.icqrf=dd.icqrf"
                + " WHERE  d.sian_colore='1' AND dd.classificazione='C' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.data_oper>='" + dadata + "' AND a.data_oper<='" + adata + "' "
                + " GROUP BY a.conferente,dd.classificazione,d.sian_colore) AS d ON a.codice_socio=d.codice_socio  AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf "
                + " LEFT JOIN "
                + "(SELECT   SUM(a.qta_netto) AS igp_rosse,a.conferente AS codice_socio,a.azienda,a.sotto_az,a.icqrf FROM f_movimenti AS a "
                + " LEFT JOIN gen_tipo_vino_ana AS d ON a.prodotto=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND d.cod_committente='' "
                + "LEFT JOIN f_ana_obbiettivi AS dd ON a.obbiettivo=dd.obbiettivo AND a.azienda=dd.azienda AND a.sotto_az=dd.sotto_az AND a.icqrf=dd.icqrf "
                + " WHERE  d.sian_colore='2' AND dd.classificazione='C' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.data_oper>='" + dadata + "' AND a.data_oper<='" + adata + "' "
                + " GROUP BY a.conferente,dd.classificazione,d.sian_colore) AS f ON a.codice_socio=f.codice_socio  AND a.azienda=f.azienda AND a.sotto_az=f.sotto_az AND a.icqrf=f.icqrf "
                + " LEFT JOIN "
                + "( SELECT   SUM(a.qta_netto) AS vino_rosse,a.conferente AS codice_socio,a.azienda,a.sotto_az,a.icqrf FROM f_movimenti AS a  "
                + "LEFT JOIN gen_tipo_vino_ana AS d ON a.prodotto=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND d.cod_committente='' "
                + "LEFT JOIN f_ana_obbiettivi AS dd ON a.obbiettivo=dd.obbiettivo AND a.azienda=dd.azienda AND a.sotto_az=dd.sotto_az AND a.icqrf=dd.icqrf "
                + " WHERE  d.sian_colore='2' AND dd.classificazione='I' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.data_oper>='" + dadata + "' AND a.data_oper<='" + adata + "' "
                + "  GROUP BY a.conferente,dd.classificazione,d.sian_colore) AS g ON a.codice_socio=g.codice_socio  AND a.azienda=g.azienda AND a.sotto_az=g.sotto_az AND a.icqrf=g.icqrf  "
                + "LEFT JOIN "
                + "(SELECT   SUM(a.qta_netto) AS vino_bianche,a.conferente AS codice_socio,a.azienda,a.sotto_az,a.icqrf FROM f_movimenti AS a  "
                + "LEFT JOIN gen_tipo_vino_ana AS d ON a.prodotto=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND d.cod_committente=''  "
                + "LEFT JOIN f_ana_obbiettivi AS dd ON a.obbiettivo=dd.obbiettivo AND a.azienda=dd.azienda AND a.sotto_az=dd.sotto_az AND a.icqrf=dd.icqrf"
                + " WHERE  d.sian_colore='1' AND dd.classificazione='I' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'  AND a.data_oper>='" + dadata + "' AND a.data_oper<='" + adata + "' "
                + " GROUP BY a.conferente,dd.classificazione,d.sian_colore) AS h ON a.codice_socio=h.codice_socio  AND a.azienda=h.azienda AND a.sotto_az=h.sotto_az AND a.icqrf=h.icqrf  "
                + "LEFT JOIN "
                + "(SELECT   SUM(a.qta_netto) AS vinocon_bianche,a.conferente AS codice_socio,a.azienda,a.sotto_az,a.icqrf FROM f_movimenti AS a  "
                + "LEFT JOIN gen_tipo_vino_ana AS d ON a.prodotto=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND d.cod_committente=''  "
                + "LEFT JOIN f_ana_obbiettivi AS dd ON a.obbiettivo=dd.obbiettivo AND a.azienda=dd.azienda AND a.sotto_az=dd.sotto_az AND a.icqrf=dd.icqrf"
                + " WHERE  d.sian_colore='1' AND dd.classificazione='L' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.data_oper>='" + dadata + "' AND a.data_oper<='" + adata + "' "
                + " GROUP BY a.conferente,dd.classificazione,d.sian_colore) AS j ON a.codice_socio=j.codice_socio  AND a.azienda=j.azienda AND a.sotto_az=j.sotto_az AND a.icqrf=j.icqrf  "
                + "LEFT JOIN "
                + "( SELECT   SUM(a.qta_netto) AS vinocon_rosse,a.conferente AS codice_socio,a.azienda,a.sotto_az,a.icqrf FROM f_movimenti AS a "
                + " LEFT JOIN gen_tipo_vino_ana AS d ON a.prodotto=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND d.cod_committente=''  "
                + "LEFT JOIN f_ana_obbiettivi AS dd ON a.obbiettivo=dd.obbiettivo AND a.azienda=dd.azienda AND a.sotto_az=dd.sotto_az AND a.icqrf=dd.icqrf"
                + " WHERE  d.sian_colore='2' AND dd.classificazione='L' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.data_oper>='" + dadata + "' AND a.data_oper<='" + adata + "' "
                + "GROUP BY a.conferente,dd.classificazione,d.sian_colore) AS o ON a.codice_socio=o.codice_socio  AND a.azienda=o.azienda AND a.sotto_az=o.sotto_az AND a.icqrf=o.icqrf  "
                + "LEFT JOIN"
                + "(  SELECT SUM(g.superficie) AS superficie_dop,b.cod_forn AS codice_socio,b.azienda,b.sotto_az,b.icqrf  FROM f_ana_fornitore AS b  "
                + "LEFT JOIN f_ana_catastale AS f ON b.id=f.id_forn    LEFT JOIN f_obb_catastale AS g ON f.id=g.id_ana_cata  WHERE ISNULL(f.data_mod) AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                + "AND g.classificazione='B'    GROUP BY b.cod_forn,g.classificazione   ) AS kk ON a.codice_socio=kk.codice_socio  AND a.azienda=kk.azienda AND a.sotto_az=kk.sotto_az AND a.icqrf=kk.icqrf  "
                + "LEFT JOIN(  SELECT SUM(g.superficie) AS superficie_igp,b.cod_forn AS codice_socio,b.azienda,b.sotto_az,b.icqrf  FROM f_ana_fornitore AS b  "
                + "LEFT JOIN f_ana_catastale AS f ON b.id=f.id_forn    LEFT JOIN f_obb_catastale AS g ON f.id=g.id_ana_cata  WHERE ISNULL(f.data_mod) AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                + "AND g.classificazione='C'    GROUP BY b.cod_forn,g.classificazione    ) AS ii ON a.codice_socio=ii.codice_socio  AND a.azienda=ii.azienda AND a.sotto_az=ii.sotto_az AND a.icqrf=ii.icqrf  "
                + "LEFT JOIN(  SELECT SUM(g.superficie) AS superficie_vino,b.cod_forn AS codice_socio,b.azienda,b.sotto_az,b.icqrf  FROM f_ana_fornitore AS b  "
                + "LEFT JOIN f_ana_catastale AS f ON b.id=f.id_forn    LEFT JOIN f_obb_catastale AS g ON f.id=g.id_ana_cata  WHERE ISNULL(f.data_mod) AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                + "AND g.classificazione='I'    GROUP BY b.cod_forn,g.classificazione  ) AS ll ON a.codice_socio=ll.codice_socio  AND a.azienda=ll.azienda AND a.sotto_az=ll.sotto_az AND a.icqrf=ll.icqrf  "
                + "LEFT JOIN(  SELECT SUM(g.superficie) AS superficie_vinocon,b.cod_forn AS codice_socio,b.azienda,b.sotto_az,b.icqrf  FROM f_ana_fornitore AS b  "
                + "LEFT JOIN f_ana_catastale AS f ON b.id=f.id_forn    LEFT JOIN f_obb_catastale AS g ON f.id=g.id_ana_cata  WHERE ISNULL(f.data_mod) AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                + "AND g.classificazione='L'    GROUP BY b.cod_forn,g.classificazione  ) AS oo ON a.codice_socio=oo.codice_socio  AND a.azienda=oo.azienda AND a.sotto_az=oo.sotto_az AND a.icqrf=oo.icqrf   ";

        // The text changes between calls only through the two dates and the globals read at this
        // moment.
        return ret;
    }

    /**
     * Nothing to set up: both pickers start empty, so a print is rejected by validation until both
     * dates are chosen.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

}
