/*
 * Runs a modal search-or-print dialog over a remote database: setOperazione picks a mode, and that
 * mode decides which filter fields are shown and which SQL builder the buttons use. Both buttons
 * run their work through a WorkIndicatorDialog and close the window when it ends. reportAnag
 * queries the product register, and reportTabMovimenti queries movements through stampaMovimenti,
 * stampaMovimentiDocx or stampaDocDup. Each query goes to the server as a "dbInteraction#@" JSON
 * request, and the caller reads the reply with getResult once the window closes. Print requests
 * instead pass the query and company identifiers to a Jasper template and download the generated
 * file; setOperazione has to run before either button, because operazione starts empty.
 */
package vin.controller;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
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
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONException;

import vin.Class.Validazioni;
import vin.Class.WorkIndicatorDialog;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JasperReport;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

/**
 * Controller state is per dialog: operazione chooses the query family, data_select keeps the last
 * raw database reply, and retJSON is what getResult hands back to the opener.
 */
public class RicercaStampaOperazioneController implements Initializable {

    /**
     * Starts empty, so getResult returns "" when no search ran or only a successful print ran; on
     * a failed select it holds the reply prefixed with "#ERR:", so a caller can test for that
     * marker.
     */
    String retJSON = "";
    JasperReport jasperReport = new JasperReport();
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    static ToastFXMessages toast = new ToastFXMessages();
    Validazioni validaCampi = new Validazioni();
    Utility util;

    /**
     * Raw reply of the most recent dbInteraction request, written by both reportTabMovimenti and
     * reportAnag before they copy it into retJSON.
     */
    String data_select = "";
    List<String> strSQL;
    List<String> tipoSQL;
    List<Boolean> lastID;
    String strJson = "";
    /**
     * Mode key written only by setOperazione; "AnagTipoVino" routes to reportAnag, and any other
     * value goes to the movement builders, chosen by its length and by the "DocDup" check.
     */
    String operazione = "";

    //textfields,dtp and buttons
    @FXML
    TextField editText_codice;
    /**
     * Article code fragment, trimmed and matched with LIKE '%…%' against the linked table's
     * codice, used only in AnagTipoVino mode.
     */
    @FXML
    TextField editText_artmx;
    /**
     * Start of the date range; left empty, the builders fall back to a fixed start date written in
     * the queries.
     */
    @FXML
    DatePicker dtp_da;
    /**
     * End of the date range; left empty, the builders use today's date in ISO form.
     */
    @FXML
    DatePicker dtp_a;
    /**
     * The category, classification and certificate fields are exact-match product filters that
     * only reportAnag reads.
     */
    @FXML
    TextField editText_cod_categoria;
    @FXML
    TextField editText_classificazione;
    @FXML
    TextField editText_atto_certificato;
    /**
     * Vintage filter, held to at most four characters by the listener set up in initialize.
     */
    @FXML
    TextField editText_annata;
    @FXML
    TextField editText_sigla;
    /**
     * Series, number and progressive filters feed stampaMovimentiDocx, and the progressive also
     * feeds stampaMovimenti; an empty value adds no condition.
     */
    @FXML
    TextField editText_serie;
    @FXML
    TextField editText_numero;
    @FXML
    TextField editText_progressivo;
    @FXML
    Button btnStampa;
    /**
     * Hidden only in DocDup mode, where the duplicate-document query exists for printing alone.
     */
    @FXML
    Button btnOk;

    //labels
    @FXML
    Label label_artmx;
    @FXML
    Label label_a_data;
    @FXML
    Label label_da_data;
    @FXML
    Label label_cod_categoria;
    @FXML
    Label label_classificazione;
    @FXML
    Label label_atto_certificato;
    @FXML
    Label label_annata;
    @FXML
    private Label label_sigla;
    @FXML
    private Label label_serie;
    @FXML
    private Label label_numero;
    @FXML
    private Label label_progressivo;

    //chk_imbo, chk_sfuso, chk_tutto
    @FXML
    RadioButton chk_imbo;
    /**
     * The three radio buttons set the physical-state filter in reportAnag: imbo gives "<> '1'",
     * sfuso gives "= '1'", and tutto or no selection adds no condition.
     */
    @FXML
    RadioButton chk_sfuso;
    @FXML
    RadioButton chk_tutto;
    /**
     * Replaced by a fresh group in initialize, so whatever FXML injected here is not the group in
     * use afterwards.
     */
    @FXML
    ToggleGroup groupStatoFisico;

    /**
     * Runs after FXML injection, creates the Utility, and wires the product-code lookup, the
     * vintage length cap and the radio group; if any step throws IOException, the error is shown
     * in an alert.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            util = new Utility();
            // When the code field goes to exactly one character, a modal product search opens,
            // seeded with that character, and the chosen code is written back.
            editText_codice.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (!newValue.equals("")) {
                        // Typing "B" into an empty field opens the lookup, while a second
                        // character (length 2) does not. Writing the chosen code back fires this
                        // listener again, and only a one-character result would reopen the lookup.
                        if (newValue.length() == 1) {

                            try {
                                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/SearchTipoVinoAnagrafica.fxml"));
                                Stage stage = new Stage();
                                stage.setMaximized(false);
                                stage.setTitle("Prodotto");
                                stage.setScene(new Scene((Pane) loader.load()));

                                SearchTipoVinoAnagraficaController controller
                                        = (SearchTipoVinoAnagraficaController) loader.getController();
                                controller.setSearch(newValue);
                                stage.initModality(Modality.APPLICATION_MODAL);
                                stage.setResizable(false);

                                // showAndWait blocks until the lookup window closes, so getCodice
                                // below reads the user's final choice.
                                stage.showAndWait();

                                String codice = controller.getCodice();
                                controller.getDesString();
                                // An empty code means nothing was picked, so the single typed
                                // character stays in the field.
                                if (!codice.equals("")) {
                                    editText_codice.setText(codice);
                                }
                            } catch (IOException ex) {
                                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }

                        }
                    }
                }
            });

            // Cuts any longer text to four characters; "20231" becomes "2023", and the setText
            // call fires this listener once more with length 4, which stops it.
            editText_annata.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (editText_annata.getText().length() > 4) {
                        editText_annata.setText(editText_annata.getText().substring(0, 4));
                    }
                }
            });

            // Joining the three buttons to one group makes them mutually exclusive; AnagTipoVino
            // mode then selects chk_tutto as its default.
            groupStatoFisico = new ToggleGroup();
            chk_imbo.setToggleGroup(groupStatoFisico);
            chk_sfuso.setToggleGroup(groupStatoFisico);
            chk_tutto.setToggleGroup(groupStatoFisico);

        } catch (IOException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * The running work dialog, or null; each button press replaces it, and its end callback clears
     * it again.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    private void btnRicerca(ActionEvent event) throws IOException, JSONException {

        wd = new WorkIndicatorDialog(editText_annata.getScene().getWindow(), "Caricamento in corso...");

        // Fires when the task finishes and closes the stage that owns the code field, which is
        // this dialog; the opener's showAndWait, if used, returns at this point.
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            Stage stage = (Stage) editText_codice.getScene().getWindow();
            stage.close();
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try {
                // Product-register mode searches with precancellato 0, so deleted products stay
                // hidden unless a code is given; every other mode goes to the movement query.
                if (operazione.equals("AnagTipoVino")) {
                    reportAnag("ricerca", 0);
                } else {
                    reportTabMovimenti("ricerca");
                }

            } catch (JSONException | IOException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The task reports 1 whether or not the report method threw, so the end callback
            // cannot tell success from failure.
            return 1;
        });

    }

    @FXML
    private void btnStampa(ActionEvent event) throws IOException, JSONException {

        wd = new WorkIndicatorDialog(editText_annata.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
            Stage stage = (Stage) editText_codice.getScene().getWindow();
            stage.close();
        });

        wd.exec("123", inputParam -> {
            try {
                if (operazione.equals("AnagTipoVino")) {
                    reportAnag("stampa", 1);
                } else {
                    reportTabMovimenti("stampa");
                }

            } catch (JSONException | IOException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });

    }

    /**
     * Reads every filter, turning null dates into "", and either runs a select (flag "ricerca")
     * and keeps the reply in retJSON, or builds the same kind of query and sends it to the
     * server's Jasper report generator ("stampa").
     */
    private void reportTabMovimenti(String flag) throws JSONException, IOException {
        //ricerca
        String codice = "";
        String data_da = "";
        String data_a = "";
        String annata = "";
        String sigla = "";
        String serie = "";
        String numero = "";
        String progressivo = "";
        codice = editText_codice.getText();

        annata = editText_annata.getText();

        LocalDate dadate = dtp_da.getValue();
        LocalDate adate = dtp_a.getValue();
        sigla = editText_sigla.getText();
        serie = editText_serie.getText();
        numero = editText_numero.getText();
        progressivo = editText_progressivo.getText();

        // An empty string, not null, is what the builders test for when they substitute the
        // default date bounds.
        if (dadate != null) {
            data_da = dadate.toString();
        }
        if (adate != null) {
            data_a = adate.toString();
        }
        List<String> strSQL = new ArrayList<String>();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String stringa = "", strJson = "";
        if (flag.equals("ricerca")) {
            // chiamata al server per l'esecuzione query
            lastID = new ArrayList<Boolean>();
            tipoSQL = new ArrayList<String>();
            strSQL = new ArrayList<String>();
            // One entry per statement, kept in step with strSQL and tipoSQL, which each hold the
            // single select built below.
            lastID.add(false);
            //costruzione stringa query
            if (operazione.length() == 2) {
                stringa = stampaMovimenti(data_a, data_da, codice, annata, operazione, progressivo);
            } else {
                stringa = stampaMovimentiDocx(data_a, data_da, codice, annata, operazione, sigla, serie, numero, progressivo);
            }

            strSQL.add(stringa);
            tipoSQL.add("select");
            strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

            // The request body is the "dbInteraction#@" tag followed by the JSON built above, sent
            // to the global server address and port.
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // Any reply that contains "#ERR:" anywhere counts as a failure, so retJSON gets an
            // extra "#ERR:" prefix in front of the whole reply.
            if (data_select.contains("#ERR:")) {
                retJSON = "#ERR:" + data_select;
                return;
            }
            retJSON = data_select;
        } else {//stampa
            // Generazione Report
            String nomeFile = "";
            List<String> key = null;
            List<Object> value = null;
            int tipoFile = 0;
            String nomeFileJRXML = "";
            String resp = "";
            // Print mode picks the builder as search does, except that "DocDup" gets the
            // duplicate-document query.
            if (operazione.length() == 2) {
                stringa = stampaMovimenti(data_a, data_da, codice, annata, operazione, progressivo);
            } else {
                if (operazione.equals("DocDup")) {

                    stringa = stampaDocDup(data_a, data_da, sigla);
                } else {
                    stringa = stampaMovimentiDocx(data_a, data_da, codice, annata, operazione, sigla, serie, numero, progressivo);
                }

            }

            key = new ArrayList<String>();
            value = new ArrayList<Object>();
            tipoFile = 0;
            nomeFileJRXML = "";

            // Keys and values are parallel lists, so the nth key names the nth value; adding or
            // reordering one list without the other would mismatch the report parameters.
            key.add("QUERY");
            key.add("AZIENDA");
            key.add("SOTTO_AZ");
            key.add("ICQRF");
            key.add("COD_COMMITTENTE");
            value.add(stringa);
            value.add(FXMLDocumentController.GLOBAL_AZIENDA);
            value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
            value.add(FXMLDocumentController.GLOBAL_ICQRF);
            value.add(FXMLDocumentController.GLOBAL_CODCOMM);

            tipoFile = 1;
            // The template name comes from the mode; "CASD" gives "movimenti_casd.jrxml" and "VE"
            // gives "movimenti_ve.jrxml", so each mode needs a matching template on the server
            // side.
            nomeFileJRXML = "movimenti_" + operazione.toLowerCase() + ".jrxml";

            resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoFile, "");

            // The reply is either the generated file's name, which is then fetched through
            // util.downloadFileTemp, or an "#ERR:" message shown in an alert; retJSON is not
            // touched in print mode.
            nomeFile = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
            if (!nomeFile.contains("#ERR:")) {
                util.downloadFileTemp(nomeFile);
            } else {
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", nomeFile);
            }

        }
    }

    /**
     * Builds a movement query keyed by SIAN operation code: an inner select joins operations,
     * movements, product descriptions and the SIAN code table, the optional filters are appended
     * inside it, and the outer select groups by operation id, giving one row per operation in date
     * order.
     */
    private String stampaMovimentiDocx(String a_data, String da_data, String prodotto, String annata, String cod_oper, String sigla, String serie, String numero, String progressivo) {
        // The operation code is compared with d.sian_cod_oper from gen_t_oper_sian, not with
        // a.cod_oper, so callers pass SIAN codes such as "CASD" here; !ISNULL(b.id) keeps only
        // operations that have movements.
        String stringa = "SELECT id,data_oper, cod_oper,numero,serie, sigla, cod_tipo_vino, descrizione,"
                + " progressivo FROM"
                + " ( SELECT @idmov := b.id AS id_movimento,"
                + " a.data_oper AS data_oper, d.sian_cod_oper AS cod_oper,"
                + " a.azienda AS azienda, a.sotto_az AS sotto_az, a.icqrf AS icqrf, a.cod_committente AS cod_committente,"
                + "a.id, a.data_oper AS data_doc_mx, a.tipo_oper,a.mx_doc_ser AS serie"
                + ",mx_doc_num AS numero, a.mx_doc_sigla AS sigla,"
                + " IF(a.mx_doc_num <> 0, CONCAT(CAST(a.mx_doc_ser AS CHAR(50)), '/', CAST(a.mx_doc_num"
                + " AS CHAR(50))), '') AS num_doc, b.cod_tipo_vino AS cod_tipo_vino, c.descrizione AS"
                + " descrizione, a.invio_sian_id AS progressivo FROM c_operazioni AS a LEFT JOIN c_movimenti"
                + " AS b ON a.id = b.id_oper LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino ="
                + " c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente LEFT JOIN gen_t_oper_sian AS d ON a.cod_oper = d.tipo_oper"
                + " WHERE (ISNULL(a.tipo_oper) OR a.tipo_oper='') AND !ISNULL(b.id) AND d.sian_cod_oper='" + sqlText(cod_oper) + "' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";

        // The same default range logic repeats in every builder: an empty start becomes the fixed
        // start date in the code, and an empty end becomes LocalDate.now() in yyyy-MM-dd form.
        if (da_data.equals("")) {
            da_data = "2017-01-01";
        }
        if (a_data.equals("")) {
            String date = LocalDate.now().toString();
            a_data = date;
        }
        // Both bounds are inclusive, so an operation dated exactly on the end day is still
        // returned.
        stringa = stringa + " AND (a.data_oper >= '" + da_data + "' AND a.data_oper <= '" + a_data + "') ";

        if (!prodotto.equals("")) {
            stringa = stringa + "AND b.cod_tipo_vino = '" + sqlText(prodotto) + "' ";
        }

        if (!annata.equals("")) {
            stringa = stringa + "AND c.sian_annata = '" + sqlText(annata) + "' ";
        }

        if (!cod_oper.equals("")) {
            stringa = stringa + "AND d.sian_cod_oper = '" + sqlText(cod_oper) + "' ";
        }

        if (!sigla.equals("")) {
            stringa = stringa + "AND a.mx_doc_sigla='" + sqlText(sigla) + "' ";
        }
        if (!serie.equals("")) {
            stringa = stringa + "AND a.mx_doc_ser='" + sqlText(serie) + "' ";
        }
        if (!numero.equals("")) {
            stringa = stringa + "AND a.mx_doc_num='" + sqlText(numero) + "' ";
        }
        if (!progressivo.equals("")) {
            stringa = stringa + "AND a.invio_sian_id='" + sqlText(progressivo) + "' ";
        }

        // The filters above must be appended before this string, because it closes the derived
        // table x; anything added afterwards would land outside the subquery.
        stringa = stringa + ") AS x GROUP BY id  ORDER BY data_oper ";

        return stringa;
    }

    /**
     * Lists document numbers registered more than once: operations with SIAN code CASD or USSD are
     * grouped by sigla, series and number, and only groups with a count above 1 are kept. For
     * example, two operations with sigla "X", series 1 and number 5 give one row with conto 2,
     * while a single one is dropped.
     */
    private String stampaDocDup(String a_data, String da_data, String sigla) {
        String stringa = "SELECT COUNT(a.id) AS conto,a.id,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,"
                + "a.data_oper AS data_oper,a.mx_doc_sigla AS sigla_documento,a.mx_doc_ser AS serie_documento"
                + ",a.mx_doc_num AS numero_documento,a.mx_doc_clifor AS clifor_documento,"
                + "v.sian_cod_oper AS cod_oper,a.tipo_oper "
                + "FROM c_operazioni AS a "
                + "LEFT JOIN gen_t_oper_sian AS v ON a.cod_oper=v.tipo_oper "
                + "WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' "
                + "AND (a.tipo_oper<>'C' OR ISNULL(a.tipo_oper)) AND (v.sian_cod_oper='CASD' OR v.sian_cod_oper='USSD' ) AND (a.mx_doc_sigla<>'CL' AND a.mx_doc_sigla<>'SL')";

        if (da_data.equals("")) {
            da_data = "2017-01-01";
        }
        if (a_data.equals("")) {
            String date = LocalDate.now().toString();
            a_data = date;
        }
        stringa = stringa + " AND (a.data_oper >= '" + da_data + "' AND a.data_oper <= '" + a_data + "')   ";

        // With no sigla given, blank sigle are excluded, so operations without a document sigla
        // are not grouped together as false duplicates.
        if (!sigla.equals("")) {
            stringa = stringa + "AND a.mx_doc_sigla='" + sqlText(sigla) + "' ";
        } else {
            stringa = stringa + "AND a.mx_doc_sigla<>'' ";
        }

        stringa = stringa + "GROUP BY a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num HAVING conto>1 ORDER BY a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num";
        return stringa;
    }

    /**
     * Builds one of two query shapes from an internal operation code that is compared with
     * a.cod_oper. The VE/SR/AQ/CA/AU shape gives one row per operation with summed litres, newest
     * first, and ignores vintage and progressive. Every other code gives one row per movement with
     * product, IDO and lot details, oldest first.
     */
    private String stampaMovimenti(String a_data, String da_data, String prodotto, String annata, String cod_oper, String invio_sian_id) {
        String stringa = "";
        if (cod_oper.equals("VE") || cod_oper.equals("SR") || cod_oper.equals("AQ") || cod_oper.equals("CA") || cod_oper.equals("AU")) {
            stringa = "SELECT a.invio_sian_id,j.sian_cod_oper AS cod_oper,a.id,a.data_oper,a.icqrf,a.azienda,a.sotto_az,b.qta,a.mx_doc_sigla,mx_doc_ser,mx_doc_num,SUM(b.litri) AS litri,a.mx_doc_ser"
                    + " FROM c_operazioni AS a"
                    + " LEFT JOIN c_movimenti AS b ON a.id=b.id_oper"
                    + " LEFT JOIN gen_t_oper_sian AS j ON a.cod_oper=j.tipo_oper"
                    + " WHERE (a.cod_oper='" + sqlText(cod_oper) + "' OR a.cod_oper='" + sqlText(cod_oper) + "') AND (a.tipo_oper='' OR a.tipo_oper IS NULL)"
                    + " AND a.azienda= '" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.sotto_az= '" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
            if (!prodotto.equals("")) {

                stringa = stringa + "AND b.cod_tipo_vino='" + sqlText(prodotto) + "' ";
            }

            //intervallo date
            if (da_data.equals("")) {
                da_data = "2017-01-01";
            }
            if (a_data.equals("")) {
                String date = LocalDate.now().toString();
                a_data = date;
            }
            stringa = stringa + " AND (a.data_oper >= '" + da_data + "' AND a.data_oper <= '" + a_data + "') ";

            // Grouping by operation id makes SUM(b.litri) add up the litres of all movements of
            // that operation.
            stringa = stringa + "GROUP BY a.id ORDER BY a.data_oper DESC,a.id DESC";

        } else {

            // The lotti subquery reads @idmov, which the same select list has just set to the
            // current movement id, so the assignment has to stay ahead of the lotti column. Lot
            // codes are joined with '|', and an all-zero IDO date becomes NULL.
            stringa = "SELECT id,data_oper, cod_oper, sigla, num_doc, cod_tipo_vino, descrizione, annata, num_prot_ido, ente_cert, data_ido, confez, lotti, qta,progressivo FROM"
                    + " ( SELECT @idmov := b.id AS id_movimento, a.data_oper AS data_oper, d.sian_cod_oper AS cod_oper,"
                    + " a.azienda AS azienda, a.sotto_az AS sotto_az, a.icqrf AS icqrf, a.cod_committente AS cod_committente,"
                    + "a.id, a.data_oper AS data_doc_mx, a.tipo_oper, a.mx_doc_sigla AS sigla,"
                    + " IF(a.mx_doc_num <> 0, CONCAT(CAST(a.mx_doc_ser AS CHAR(50)), '/', CAST(a.mx_doc_num AS CHAR(50))), '') AS num_doc,"
                    + " b.cod_tipo_vino AS cod_tipo_vino, c.descrizione AS descrizione, c.sian_annata AS annata,"
                    + " if(b.data_ido = '0000-00-00', NULL, b.data_ido) AS data_ido, b.num_prot_ido AS num_prot_ido, b.ente_cert AS ente_cert,"
                    + "b.confez AS confez,"
                    + " IFNULL((SELECT GROUP_CONCAT(CAST(y.cod_lotto AS CHAR) SEPARATOR '|') FROM c_movimenti_lotti AS y WHERE y.id_mov = @idmov GROUP BY y.id_mov),'') AS lotti,"
                    + " b.volume AS volume_nominale, b.qta AS qta, a.invio_sian_id AS progressivo"
                    + " FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON a.id = b.id_oper"
                    + " LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente"
                    + " LEFT JOIN gen_t_oper_sian AS d ON a.cod_oper = d.tipo_oper"
                    + " WHERE (ISNULL(a.tipo_oper) OR a.tipo_oper='') AND !ISNULL(b.id)"
                    + "AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                    + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";

            if (da_data.equals("")) {
                da_data = "2017-01-01";
            }
            if (a_data.equals("")) {
                String date = LocalDate.now().toString();
                a_data = date;
            }
            stringa = stringa + " AND (a.data_oper >= '" + da_data + "' AND a.data_oper <= '" + a_data + "') ";

            if (!prodotto.equals("")) {
                stringa = stringa + "AND b.cod_tipo_vino = '" + sqlText(prodotto) + "' ";
            }

            if (!annata.equals("")) {
                stringa = stringa + "AND c.sian_annata = '" + sqlText(annata) + "' ";
            }

            if (!cod_oper.equals("")) {
                stringa = stringa + "AND a.cod_oper = '" + sqlText(cod_oper) + "' ";
            }
            if (!invio_sian_id.equals("")) {
                stringa = stringa + "AND a.invio_sian_id = '" + sqlText(invio_sian_id) + "' ";
            }
            stringa = stringa + ") AS x ORDER BY data_oper ";
        }
        return stringa;
    }

    /**
     * Builds the product-register query from the anagraphic filters and runs it first in both
     * modes. Search keeps the reply in retJSON; print reuses the same SQL as the QUERY parameter
     * of "catalogo.jrxml", downloads the result into a temp folder under the working directory and
     * opens it with the desktop's default handler.
     */
    private void reportAnag(String flag, int precancellato) throws JSONException, IOException {
        String codice = editText_codice.getText();
        String cod_mx_art = editText_artmx.getText().trim();
        String cat_prodotto = editText_cod_categoria.getText();
        String classificazione = editText_classificazione.getText();
        String atto_certificato = editText_atto_certificato.getText();
        String annata = editText_annata.getText();
        editText_sigla.getText();
        editText_serie.getText();
        editText_numero.getText();
        editText_progressivo.getText();
        String cod_stato_fisico;
        //chk_imbo, chk_sfuso, chk_tutto
        if (chk_imbo.isSelected()) {
            cod_stato_fisico = "<> '1'";
        } else if (chk_sfuso.isSelected()) {
            cod_stato_fisico = "= '1'";
        } else {
            cod_stato_fisico = "";
        }
        LocalDate a_data = dtp_a.getValue();
        LocalDate da_data = dtp_da.getValue();

        List<String> strSQL = new ArrayList<String>();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);
        // DISTINCT collapses the repeated rows that the LEFT JOIN to movements produces, one per
        // movement of the same product.
        String stringa = "SELECT DISTINCT a.id AS ID, a.cancellato,a.codice AS codice, a.descrizione AS descrizione, IFNULL(c.codice,'') AS mexal,"
                + " sian_cat_prodotto AS categoria,d.DESCRIZIONE AS descr_categoria, sian_classificazione AS classificazione,g.DESCRIZIONE AS descr_classificazione,"
                + " sian_atto_certificato AS atto_certificato,o.DESCRIZIONE AS descr_attocert, sian_cod_stato_fisico AS stato_fisico,k.DESCRIZIONE AS descr_fisico,"
                + " sian_colore AS colore,j.DESCRIZIONE AS descr_colore, sian_biologico AS biologico,q.DESCRIZIONE AS descr_bio, sian_codice_dop_igp AS codice_dop_igp,f.Descrizione AS descr_dopigp,"
                + " sian_cod_sottozona AS sottozona,r.DESCRIZIONE AS descr_sottozona, sian_cod_vigna AS vigna, sian_menzioni AS menzione,";
        // Only the print query adds the protocol and IDO date columns, so searched and printed
        // rows have different column sets.
        if (flag.equals("stampa")) {

            stringa = stringa + "IFNULL(num_prot_ido,'') AS protocollo, IF(data_ido = '0000-00-00', NULL, data_ido) AS data_ido, ";
        }

        stringa = stringa + " sian_cod_ebac AS ebacchus, sian_annata AS annata, sian_annata_percentuale AS perc_annata, sian_varieta AS varieta, sian_perc_varieta AS perc_varieta,"
                + " sian_origine_uve AS origine_uve, sian_paese AS provenienza, sian_paese_provenienza AS paesi_provenienza,"
                + " sian_cod_zona_viticola AS zona_viticola, sian_pratiche_eno AS pratiche_enologiche, sian_cod_partita_gg_inv AS codice_partita, sian_massa_volumica AS massa_volumica, a.cod_committente AS cod_committente"
                + " FROM gen_tipo_vino_ana AS a LEFT JOIN c_movimenti AS b ON a.codice = b.cod_tipo_vino AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente"
                + " LEFT JOIN gen_tipo_vino_ana_mx AS c ON a.id = c.id_tipo_vino_ana AND a.azienda = c.azienda AND a.sotto_az = c.sotto_az AND a.icqrf = c.icqrf AND a.cod_committente = c.cod_committente"
                + " LEFT JOIN sian_t_dopigp AS f ON"
                + " a.sian_codice_dop_igp=f.Codice AND f.progressivo=''"
                + " LEFT JOIN sian_t_stato_fisico AS k ON a.sian_cod_stato_fisico=k.CODICE"
                + " LEFT JOIN sian_t_colore AS j ON a.sian_colore=j.CODICE"
                + " LEFT JOIN sian_t_classificazione AS g ON a.sian_classificazione=g.CODICE"
                + " LEFT JOIN sian_t_atto_certificato AS o ON a.sian_atto_certificato=o.CODICE"
                + " LEFT JOIN sian_t_categoria AS d ON a.sian_cat_prodotto=d.CODICE"
                + " LEFT JOIN sian_t_biologico AS q ON a.sian_biologico=q.CODICE"
                + " LEFT JOIN sian_t_sottozone AS r ON a.sian_cod_sottozona=r.CODICE"
                + " WHERE a.azienda = '" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az = '" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf = '" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente = '" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";

        if (!codice.equals("")) {
            stringa = stringa + "AND a.codice='" + sqlText(codice) + "' ";
        }
        if (!cod_mx_art.equals("")) {
            // A contains match: "12" finds article codes like "A123". sqlText escapes quotes and
            // backslashes but not % or _, so those still act as wildcards.
            stringa = stringa + " AND c.codice LIKE '%" + sqlText(cod_mx_art) + "%' ";
        }
        if (!cat_prodotto.equals("")) {
            stringa = stringa + "AND a.sian_cat_prodotto='" + sqlText(cat_prodotto) + "' ";
        }

        if (!classificazione.equals("")) {
            stringa = stringa + "AND a.sian_classificazione='" + sqlText(classificazione) + "' ";
        }

        if (!atto_certificato.equals("")) {
            stringa = stringa + "AND a.sian_atto_certificato='" + sqlText(atto_certificato) + "' ";
        }

        if (!cod_stato_fisico.equals("")) {
            // The operator and literal are fixed strings chosen above, never user text, so they
            // are appended without sqlText.
            stringa = stringa + "AND a.sian_cod_stato_fisico " + cod_stato_fisico + " ";
        }

        if (!annata.equals("")) {
            stringa = stringa + "AND a.sian_annata='" + sqlText(annata) + "' ";
        }
        // Deleted products (cancellato=1) are hidden only for a search without a code; searching
        // by a specific code, or printing (precancellato 1), includes them.
        if ((precancellato == 0) && codice.equals("")) {// non prendo i records cancellati (cancellato==1)

            stringa = stringa + "AND a.cancellato=0 ";
        }

        stringa = stringa + "ORDER BY codice";
        strSQL.add(stringa);
        tipoSQL.add("select");
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The select runs even in print mode, but there its rows are not used: it only gates the
        // report step, which is skipped when the select fails.
        if (!data_select.contains("#ERR:")) {
            if (flag.equals("ricerca")) {
                retJSON = data_select;
            } else { //stampa
                // Generazione Report
                String nomeFile = "";
                List<String> key = null;
                List<Object> value = null;
                int tipoFile = 0;
                String nomeFileJRXML = "";
                String resp = "";

                key = new ArrayList<String>();
                value = new ArrayList<Object>();
                tipoFile = 0;
                nomeFileJRXML = "";

                key.add("QUERY");
                key.add("AZIENDA");
                key.add("SOTTO_AZ");
                key.add("ICQRF");
                key.add("COD_COMMITTENTE");
                value.add(stringa);
                value.add(FXMLDocumentController.GLOBAL_AZIENDA);
                value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
                value.add(FXMLDocumentController.GLOBAL_ICQRF);
                value.add(FXMLDocumentController.GLOBAL_CODCOMM);
                tipoFile = 2;
                nomeFileJRXML = "catalogo.jrxml";
                resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoFile, "");
                nomeFile = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);

                String br, workingDir;
                Boolean ret;
                // A successful reply is a server path; only its last segment is kept, and the file
                // is saved as user.dir, then "temp", then that name, joined with the separator
                // from util.getPathSO. Unlike the movement print, an error reply here shows no
                // alert.
                if (!nomeFile.contains("#ERR:")) {

                    br = util.getPathSO();
                    workingDir = System.getProperty("user.dir");
                    Path p = Paths.get(nomeFile);
                    String fileName = p.getFileName().toString();
                    String pathToSave = workingDir + br + "temp" + br + fileName;
                    ret = sk1Comm.Sk1fileDownloadRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "file_download#@" + nomeFile, pathToSave);
                    if (ret) {

                        // Without desktop support the file stays downloaded but is not opened, and
                        // no message is shown.
                        if (Desktop.isDesktopSupported()) {
                            try {
                                File myFile = new File(pathToSave);
                                Desktop.getDesktop().open(myFile);
                            } catch (IOException ex) {
                                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                    }

                }

            } //--fine else
        } else {
            // A failed select in either mode leaves this marker for the opener, and in print mode
            // no report is requested.
            retJSON = "#ERR:" + data_select;
        }
    }

    /**
     * Makes text safe to place inside single-quoted SQL literals by doubling backslashes and
     * single quotes; "it's" becomes "it''s" and "a\b" becomes "a\\b". A null value throws.
     */
    private static String sqlText(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Read by the opener after the window closes: the raw select reply, an "#ERR:"-prefixed reply,
     * or "" if nothing set it.
     */
    public String getResult() {

        return retJSON;
    }

    /**
     * Stores the mode and shows or hides the matching inputs, so it must run after FXML injection
     * and before either button is used. setManaged(false) also removes a field from layout so it
     * leaves no gap, while setVisible alone keeps its space.
     */
    public void setOperazione(String val) {
        operazione = val;
        switch (val) {
            // Product-register mode shows the product filters and the article code and hides the
            // dates, which reportAnag does not use; selecting chk_tutto starts with no
            // physical-state filter.
            case "AnagTipoVino":
                btnStampa.setVisible(true);
                dtp_a.setVisible(false);
                dtp_da.setVisible(false);
                label_a_data.setVisible(false);
                label_da_data.setVisible(false);
                editText_codice.setVisible(true);
                editText_artmx.setVisible(true);
                label_artmx.setVisible(true);
                label_artmx.setManaged(true);
                editText_artmx.setManaged(true);

                editText_sigla.setManaged(false);
                editText_serie.setManaged(false);
                editText_numero.setManaged(false);
                editText_progressivo.setManaged(false);
                editText_sigla.setVisible(false);
                editText_serie.setVisible(false);
                editText_numero.setVisible(false);
                editText_progressivo.setVisible(false);
                label_sigla.setVisible(false);
                label_serie.setVisible(false);
                label_numero.setVisible(false);
                label_progressivo.setVisible(false);
                editText_cod_categoria.setVisible(true);
                editText_classificazione.setVisible(true);
                editText_atto_certificato.setVisible(true);
                editText_annata.setVisible(true);
                label_cod_categoria.setVisible(true);
                label_classificazione.setVisible(true);
                label_atto_certificato.setVisible(true);
                label_annata.setVisible(true);
                chk_imbo.setVisible(true);
                chk_sfuso.setVisible(true);
                chk_tutto.setVisible(true);
                chk_tutto.setSelected(true);
                break;
            // Shows only the date range and sigla, the inputs stampaDocDup reads, and hides OK so
            // only print is offered.
            case "DocDup":
                dtp_a.setVisible(true);
                dtp_da.setVisible(true);
                btnStampa.setVisible(true);
                btnOk.setVisible(false);
                label_a_data.setVisible(true);
                label_da_data.setVisible(true);
                label_artmx.setVisible(false);
                editText_artmx.setVisible(false);
                label_artmx.setManaged(false);
                editText_artmx.setManaged(false);
                label_sigla.setVisible(true);

                label_serie.setVisible(false);
                label_numero.setVisible(false);
                label_progressivo.setVisible(false);
                editText_cod_categoria.setVisible(false);
                editText_classificazione.setVisible(false);
                editText_atto_certificato.setVisible(false);
                editText_annata.setVisible(false);
                label_cod_categoria.setVisible(false);
                label_classificazione.setVisible(false);
                label_atto_certificato.setVisible(false);
                label_annata.setVisible(false);
                chk_imbo.setVisible(false);
                chk_sfuso.setVisible(false);
                chk_tutto.setVisible(false);
                chk_tutto.setSelected(false);

                editText_sigla.setManaged(true);
                editText_serie.setManaged(false);
                editText_numero.setManaged(false);
                editText_progressivo.setManaged(false);
                editText_sigla.setVisible(true);
                editText_serie.setVisible(false);
                editText_numero.setVisible(false);
                editText_progressivo.setVisible(false);
                break;
            // CASD, USSD and AUCO get the same layout as the default branch: the date range plus
            // sigla, series, number and progressive for stampaMovimentiDocx.
            case "CASD":
                dtp_a.setVisible(true);
                dtp_da.setVisible(true);
                btnStampa.setVisible(true);
                label_a_data.setVisible(true);
                label_da_data.setVisible(true);
                label_artmx.setVisible(false);
                editText_artmx.setVisible(false);
                label_artmx.setManaged(false);
                editText_artmx.setManaged(false);
                label_sigla.setVisible(true);
                label_serie.setVisible(true);
                label_numero.setVisible(true);
                label_progressivo.setVisible(true);
                editText_cod_categoria.setVisible(false);
                editText_classificazione.setVisible(false);
                editText_atto_certificato.setVisible(false);
                editText_annata.setVisible(false);
                label_cod_categoria.setVisible(false);
                label_classificazione.setVisible(false);
                label_atto_certificato.setVisible(false);
                label_annata.setVisible(false);
                chk_imbo.setVisible(false);
                chk_sfuso.setVisible(false);
                chk_tutto.setVisible(false);
                chk_tutto.setSelected(false);
                editText_sigla.setManaged(true);
                editText_serie.setManaged(true);
                editText_numero.setManaged(true);
                editText_progressivo.setManaged(true);
                editText_sigla.setVisible(true);
                editText_serie.setVisible(true);
                editText_numero.setVisible(true);
                editText_progressivo.setVisible(true);
                break;
            case "USSD":
                dtp_a.setVisible(true);
                dtp_da.setVisible(true);
                btnStampa.setVisible(true);
                label_a_data.setVisible(true);
                label_da_data.setVisible(true);
                label_artmx.setVisible(false);
                editText_artmx.setVisible(false);
                label_artmx.setManaged(false);
                editText_artmx.setManaged(false);

                editText_sigla.setManaged(true);
                editText_serie.setManaged(true);
                editText_numero.setManaged(true);
                editText_progressivo.setManaged(true);
                editText_sigla.setVisible(true);
                editText_serie.setVisible(true);
                editText_numero.setVisible(true);
                editText_progressivo.setVisible(true);
                editText_cod_categoria.setVisible(false);
                editText_classificazione.setVisible(false);
                editText_atto_certificato.setVisible(false);
                editText_annata.setVisible(false);
                label_cod_categoria.setVisible(false);
                label_classificazione.setVisible(false);
                label_atto_certificato.setVisible(false);
                label_annata.setVisible(false);
                chk_imbo.setVisible(false);
                chk_sfuso.setVisible(false);
                chk_tutto.setVisible(false);
                chk_tutto.setSelected(false);
                label_sigla.setVisible(true);
                label_serie.setVisible(true);
                label_numero.setVisible(true);
                label_progressivo.setVisible(true);
                break;
            case "AUCO":
                dtp_a.setVisible(true);
                dtp_da.setVisible(true);
                btnStampa.setVisible(true);
                label_a_data.setVisible(true);
                label_da_data.setVisible(true);
                label_artmx.setVisible(false);
                editText_artmx.setVisible(false);
                label_artmx.setManaged(false);
                editText_artmx.setManaged(false);

                editText_sigla.setManaged(true);
                editText_serie.setManaged(true);
                editText_numero.setManaged(true);
                editText_progressivo.setManaged(true);
                editText_sigla.setVisible(true);
                editText_serie.setVisible(true);
                editText_numero.setVisible(true);
                editText_progressivo.setVisible(true);
                editText_cod_categoria.setVisible(false);
                editText_classificazione.setVisible(false);
                editText_atto_certificato.setVisible(false);
                editText_annata.setVisible(false);
                label_cod_categoria.setVisible(false);
                label_classificazione.setVisible(false);
                label_atto_certificato.setVisible(false);
                label_annata.setVisible(false);
                chk_imbo.setVisible(false);
                chk_sfuso.setVisible(false);
                chk_tutto.setVisible(false);
                chk_tutto.setSelected(false);
                label_sigla.setVisible(true);
                label_serie.setVisible(true);
                label_numero.setVisible(true);
                label_progressivo.setVisible(true);
                break;
            // Hides the dates, so the pickers stay empty and the builders fall back to the default
            // range; the document fields are hidden as well.
            case "GI":
                dtp_a.setVisible(false);
                dtp_da.setVisible(false);
                btnStampa.setVisible(true);
                label_a_data.setVisible(false);
                label_da_data.setVisible(false);
                label_artmx.setVisible(false);
                editText_artmx.setVisible(false);
                label_artmx.setManaged(false);
                editText_artmx.setManaged(false);

                editText_sigla.setManaged(false);
                editText_serie.setManaged(false);
                editText_numero.setManaged(false);
                editText_progressivo.setManaged(false);
                editText_sigla.setVisible(false);
                editText_serie.setVisible(false);
                editText_numero.setVisible(false);
                editText_progressivo.setVisible(false);
                editText_cod_categoria.setVisible(false);
                editText_classificazione.setVisible(false);
                editText_atto_certificato.setVisible(false);
                editText_annata.setVisible(false);
                label_cod_categoria.setVisible(false);
                label_classificazione.setVisible(false);
                label_atto_certificato.setVisible(false);
                label_annata.setVisible(false);
                chk_imbo.setVisible(false);
                chk_sfuso.setVisible(false);
                chk_tutto.setVisible(false);
                chk_tutto.setSelected(false);
                label_sigla.setVisible(false);
                label_serie.setVisible(false);
                label_numero.setVisible(false);
                label_progressivo.setVisible(false);
                break;
            // Any other code, such as "VE", gets the dates and document fields; a two-letter code
            // still routes to stampaMovimenti, which reads only the progressive among them.
            default:
                dtp_a.setVisible(true);
                dtp_da.setVisible(true);
                btnStampa.setVisible(true);
                label_a_data.setVisible(true);
                label_da_data.setVisible(true);
                label_artmx.setVisible(false);
                editText_artmx.setVisible(false);
                label_artmx.setManaged(false);
                editText_artmx.setManaged(false);

                editText_sigla.setManaged(true);
                editText_serie.setManaged(true);
                editText_numero.setManaged(true);
                editText_progressivo.setManaged(true);
                editText_sigla.setVisible(true);
                editText_serie.setVisible(true);
                editText_numero.setVisible(true);
                editText_progressivo.setVisible(true);
                editText_cod_categoria.setVisible(false);
                editText_classificazione.setVisible(false);
                editText_atto_certificato.setVisible(false);
                editText_annata.setVisible(false);
                label_cod_categoria.setVisible(false);
                label_classificazione.setVisible(false);
                label_atto_certificato.setVisible(false);
                label_annata.setVisible(false);
                chk_imbo.setVisible(false);
                chk_sfuso.setVisible(false);
                chk_tutto.setVisible(false);
                chk_tutto.setSelected(false);
                label_sigla.setVisible(true);
                label_serie.setVisible(true);
                label_numero.setVisible(true);
                label_progressivo.setVisible(true);
        }
    }

}
