/*
 * Builds a lot-level wine inventory up to a chosen "Alla Data" and either exports it as a Jasper
 * report (PDF or XLS, standard or extended with certification data) or plots pieces per product
 * code in a bar chart and a pie chart. Both paths read the same radio groups and text filters and
 * turn them into a SQL string with selectReportInventarioL or
 * selectReportInventarioLCertificazione. They send that string to a remote server through
 * FXMLDocumentController's shared socket, IP and port. initialize must run first, because it
 * creates the toggle groups that both handlers dereference. Printing runs in a background task
 * wrapped by a WorkIndicatorDialog, while charting runs directly on the event thread.
 */
package vin.controller;

import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.Month;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

public class StampaInventarioLController implements Initializable {

    /**
     * Quantity filter whose selected button is matched by its label text: "<0", ">0" or "=0" add a
     * WHERE on the aggregated PEZZI, and any other label adds no filter; initialize does not give
     * it a default.
     */
    @FXML
    private ToggleGroup gruppoqta;
    @FXML
    private Label label_dalladata;
    @FXML
    private Label label_alladata;
    @FXML
    private Label label_prodotto;
    @FXML
    private Label label_annata;
    @FXML
    private Label label_coddopigp;
    @FXML
    private JFXRadioButton chk_imbo;
    @FXML
    private JFXRadioButton chk_sfuso;
    @FXML
    private JFXRadioButton chk_tutto;
    /**
     * The Standard/Estesa and PDF/XLS buttons are grouped in initialize, not in FXML, and the
     * handlers read the choice through those groups by label text.
     */
    @FXML
    JFXRadioButton chk_standard;
    @FXML
    JFXRadioButton chk_estesa;
    @FXML
    JFXRadioButton chk_qtaminore;
    @FXML
    JFXRadioButton chk_qtamaggiore;
    @FXML
    JFXRadioButton chk_qtauguale;
    @FXML
    JFXRadioButton chk_qtatutto;
    @FXML
    JFXRadioButton chk_pdf;
    @FXML
    JFXRadioButton chk_xls;
    @FXML
    private DatePicker dtp_dalladata;
    @FXML
    private DatePicker dtp_alladata;
    @FXML
    private JFXTextField editText_prodotto;
    @FXML
    private JFXTextField editText_annata;
    @FXML
    private HBox box_dopigp;
    @FXML
    private JFXTextField editText_coddopigp;
    
    /**
     * Filled only by btnActionGrafico; both charts are replaced wholesale on each successful
     * query.
     */
    @FXML
    private PieChart torta;
    @FXML
    private BarChart bar_chart;
    
    /**
     * Builds the JSON request for the report server; stampa uses one instance for every print.
     */
    JasperReport jasperReport = new JasperReport();
    /**
     * Remain null until initialize assigns them, so a handler fired earlier would fail on
     * getSelectedToggle.
     */
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;

    /**
     * When ticked, the queries skip the committente filter and cover every committente of the
     * company.
     */
    @FXML
    private CheckBox chk_globale;

    @FXML
    void btnClearCodDop(ActionEvent event) {
        editText_coddopigp.setText("");
    }

    @FXML
    void btnSearchCodDop(ActionEvent event) throws JSONException, IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = loader.load();
        Scene scene = new Scene(rootLayout);

        Stage stage = new Stage();
        stage.setTitle("Codici Dop/IGP");
        stage.setScene(scene);

        SearchTableCodiceDescrizioneController controller = loader.getController();

        controller.setTable("sian_t_dopigp");

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        // showAndWait blocks until the modal closes, so getCodice below sees the final choice.
        stage.showAndWait();


        String codice = controller.getCodice();
        String descrizione = controller.getDescrizione();

        // An empty code, such as when the dialog closes with nothing picked, leaves the current
        // field text unchanged.
        if (codice.equals("") == false) {
            editText_coddopigp.setText(codice);
        }
    }

    @FXML
    void btnActionGrafico(ActionEvent event) throws JSONException {

        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();

        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";
        String alladata = "";
        LocalDate dataAlla = dtp_alladata.getValue();
        if (dataAlla != null) {
            alladata = dataAlla.toString();
        }
        String dalladata = "";
        // The start date comes from the shared search helper, not from dtp_dalladata. The fixed
        // constant it may return is used as is, and any other value is moved one day later, so a
        // returned end of July gives a query starting on August 1.
        LocalDate dataDalla = LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());
        if (dataDalla != null) {
            if (dataDalla.toString().equals("2017-01-01")) {
                dalladata = dataDalla.toString();
            } else {
                dalladata = dataDalla.plusDays(1).toString();
            }
        }

        // Three of the groups get a default in initialize, so these casts normally yield a
        // selected button.
        JFXRadioButton chk_TipoVino = (JFXRadioButton) groupTipoVino.getSelectedToggle();
        JFXRadioButton chk_TipoStampa = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2 = (JFXRadioButton) groupTipoStampa2.getSelectedToggle();

        // Computed as in stampa but unused here, because the chart always runs the standard query.
        if (chk_TipoStampa2.getText().equals("Standard")) {
            tipoStampa2 = 0;
        } else if (chk_TipoStampa2.getText().equals("Estesa")) {
            tipoStampa2 = 1;
        } else if (chk_TipoStampa2.getText().equals("Con Certificazione")) {
            tipoStampa2 = 1;
        }

        if (chk_TipoStampa.getText().equals("PDF")) {
            tipoStampa = 1;
        } else {
            tipoStampa = 2;
        }

        // The fragment is pasted directly after the column name, forming an operator plus literal;
        // with "Tutto" it stays empty and the physical-state filter is omitted.
        if (chk_TipoVino.getText().equals("Imbottigliato")) {
            stato_fisico = "<>'1'";
        } else if (chk_TipoVino.getText().equals("Sfuso")) {
            stato_fisico = "='1'";
        }

        JFXRadioButton chk_qta = (JFXRadioButton) gruppoqta.getSelectedToggle();

        String whereqta = "";

        // The filter targets the outer query, so it tests the summed PEZZI of each lot row, not
        // single movements.
        if (chk_qta.getText().equals("<0")) {
            whereqta = " WHERE a.PEZZI<0 ";
        } else if (chk_qta.getText().equals(">0")) {
            whereqta = " WHERE a.PEZZI>0 ";
        } else if (chk_qta.getText().equals("=0")) {
            whereqta = " WHERE a.PEZZI=0 ";
        }

        String annata = editText_annata.getText().trim();
        String prodotto = editText_prodotto.getText().trim();
        String dopigp = editText_coddopigp.getText().trim();

        // Validated after the filter strings are built but before any request is sent, so a
        // missing date costs no server round trip.
        if (alladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }

        XYChart.Series series1 = new XYChart.Series();

        boolean globale = chk_globale.selectedProperty().getValue();

        // Always the standard query; the Estesa choice has no effect on the chart.
        String strWHERE = selectReportInventarioL(dalladata, alladata, annata, prodotto, stato_fisico, whereqta, globale);

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[][]> fieldName = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String jsonDB = "";
        String data_select = "";

        // The three lists are parallel, one entry per statement. Here that means a single select,
        // with lastID false since no insert id is wanted.
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add(strWHERE);

        jsonDB = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        // The server replies with plain text, and an error is recognised only by the "#ERR:"
        // marker; anything else is parsed as a JSON array of rows.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + jsonDB);

        if (data_select.contains("#ERR:") == false) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            bar_chart.getData().clear();

            ObservableList<PieChart.Data> pieChartData
                    = FXCollections.observableArrayList();
            double tot = 0;
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);

                // Each row gives one category label (its product code); repeated codes from
                // different lots appear as separate bars and slices with the same label.
                String prod = rec.get("codice").toString();

                Double pr = rec.getDouble("pezzi");

                series1.getData().add(new XYChart.Data(prod, pr));
                pieChartData.add(new PieChart.Data(prod, pr));
                // Running total of pieces across all rows, used only for the series name.
                tot += pr;
            }

            // The legend shows the total rather than a title; rows with 10 and 5.5 pieces give the
            // name "15.5".
            series1.setName(tot + "");
            bar_chart.getData().setAll(series1);
            torta.getData().setAll(pieChartData);
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {

        // MESSAGGIO DURANTE L'ATTESA
        wd = new WorkIndicatorDialog(editText_annata.getScene().getWindow(), "Caricamento in corso...");
        // PROPRIETA DI ESECUZIONE DEL TASK
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            // A message set on the dialog takes precedence over the numeric result, so it is shown
            // even when the task returned 1.
            if (wd.labelWord.equals("") == false) {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            } else if (Integer.valueOf(0).equals(result)) {
                FXMLDocumentController.toast.startToast("Errore durante la stampa", "ERRORE", "ERRORE");
            } else {
                FXMLDocumentController.toast.startToast("SUCCESSO", "SUCCESSO", "SUCCESSO");
            }
            // Clears the shared field so the next click builds a fresh dialog.
            wd = null;
        });

        // TASK
        wd.exec("123", inputParam -> {

            // Any exception from stampa is logged and mapped to 0; normal completion, including
            // stampa's own early returns, maps to 1.
            try {

                stampa();
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                return 0;
            }

            return 1;
        });

    }
    /**
     * Shared between btnActionStampa and its end callback; holds the dialog of the print in
     * progress.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Derives its own start date, builds the standard or certification query, and sends it with
     * company parameters to the report server. It then downloads the file the server names.
     */
    private void stampa() throws IOException, JSONException {
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();

        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";
        String alladata = "";
        LocalDate dataAlla = dtp_alladata.getValue();
        if (dataAlla != null) {
            alladata = dataAlla.toString();
        }
        String dalladata = "";

        // Checked before getMonthValue so a missing date returns early instead of throwing.
        if (dataAlla == null) {
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }

        int mese = dataAlla.getMonthValue();

        // When the helper reports true for this company, the start is the fixed historical
        // constant. Otherwise the start follows an August-to-July year containing the Alla Data.
        if (!FXMLDocumentController.ricerca.getIfChiusuraNeverWBS(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF)) {

            String anno = String.valueOf(dataAlla.getYear());
            // Applies only when the Alla Data's year is not later than the current year.
            if (LocalDate.now().getYear() >= dataAlla.getYear()) {

                // January to July belong to the year that began the previous August. The stored
                // start for that year is asked for, and if empty it falls back to August 1 of the
                // previous year, so a March date of year Y with no stored value starts on Y-1,
                // August 1.
                if (mese < 8) {
                    dalladata = FXMLDocumentController.ricerca.getDataPerStampaDalla(String.valueOf(Integer.parseInt(anno)));

                    if (dalladata.equals("")) {
                        dalladata = (Integer.parseInt(anno) - 1) + "-08-01";

                    }
                } else {
                    // August to December use the "Prima" lookup for the same year, falling back to
                    // August 1 of that year.
                    String datas = FXMLDocumentController.ricerca.getDataPerStampaDallaPrima(anno);

                    if (!datas.equals("")) {
                        dalladata = datas;

                    } else {
                        dalladata = anno + "-08-01";

                    }

                }
            } else {
                // An Alla Data in a future year falls back to August 1 of the current year, not of
                // the chosen year.
                dalladata = String.valueOf(LocalDate.now().getYear()) + "-08-01";
            }
        } else {
            dalladata = "2017-01-01";
        }

        JFXRadioButton chk_TipoVino = (JFXRadioButton) groupTipoVino.getSelectedToggle();
        JFXRadioButton chk_TipoStampa = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2 = (JFXRadioButton) groupTipoStampa2.getSelectedToggle();

        // Only these two labels are recognised here; any other label leaves 0 and so selects the
        // standard query and template.
        if (chk_TipoStampa2.getText().equals("Standard")) {
            tipoStampa2 = 0;
        } else if (chk_TipoStampa2.getText().equals("Estesa")) {
            tipoStampa2 = 1;
        }

        if (chk_TipoStampa.getText().equals("PDF")) {
            tipoStampa = 1;
        } else {
            tipoStampa = 2;
        }

        if (chk_TipoVino.getText().equals("Imbottigliato")) {
            stato_fisico = "<>'1'";
        } else if (chk_TipoVino.getText().equals("Sfuso")) {
            stato_fisico = "='1'";
        }

        JFXRadioButton chk_qta = (JFXRadioButton) gruppoqta.getSelectedToggle();

        String whereqta = "";

        if (chk_qta.getText().equals("<0")) {
            whereqta = " WHERE a.PEZZI<0 ";
        } else if (chk_qta.getText().equals(">0")) {
            whereqta = " WHERE a.PEZZI>0 ";
        } else if (chk_qta.getText().equals("=0")) {
            whereqta = " WHERE a.PEZZI=0 ";
        }

        String annata = editText_annata.getText().trim();
        String prodotto = editText_prodotto.getText().trim();
        String dopigp = editText_coddopigp.getText().trim();

        if (alladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }

        String strWHERE = "";
        boolean globale = chk_globale.selectedProperty().getValue();
        // Estesa switches to the certification query, which adds protocol, date and
        // certifying-body columns.
        if (tipoStampa2 == 0) {
            strWHERE = selectReportInventarioL(dalladata, alladata, annata, prodotto, stato_fisico, whereqta, globale);
        } else if (tipoStampa2 == 1) {
            strWHERE = selectReportInventarioLCertificazione(dalladata, alladata, annata, prodotto, stato_fisico, whereqta, globale);
        }

        // Keys and values are matched by index; QUERY carries the whole SQL text for the template
        // to execute, alongside the date and company identifiers.
        key.add("A_DATA");
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        value.add(alladata);
        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);

        // Template name is picked from two choices: the P suffix for PDF and E for XLS, each with
        // an Estesa variant. XLS with Standard, for example, gives inventario_lottiE.jrxml.
        if (tipoStampa == 1) {
            if (tipoStampa2 == 0) {
                nomeFileJRXML = "inventario_lottiP.jrxml";
            } else {
                nomeFileJRXML = "inventario_lottiEstesaP.jrxml";
            }
        } else {
            if (tipoStampa2 == 0) {
                nomeFileJRXML = "inventario_lottiE.jrxml";
            } else {
                nomeFileJRXML = "inventario_lottiEstesaE.jrxml";
            }
        }

        // The server answers the Jasper request with a file name, which is then fetched into a
        // temporary local file.
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }

    // Escapes a user-typed value for use inside a quoted SQL literal
    private static String escapeSql(String testo) {
        // Backslashes are doubled and single quotes doubled, so O'Neil becomes O''Neil and a\b
        // becomes a\\b inside the quoted literal.
        return testo.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Same joins and filters as the standard query, but it selects the real NUM_PROT, DATA_IDO and
     * ENTE_CERT columns and groups by them too. A lot with two certification records therefore
     * yields two rows.
     */
    private String selectReportInventarioLCertificazione(String da_data, String a_data, String annata, String prodotto,
            String stato_fisico, String whereqta, boolean globale) {
        String ret = "SELECT * FROM ( "
                + "SELECT "
                + "a.cod_tipo_vino AS CODICE, "
                + "b.descrizione AS DESCRIZIONE, "
                + "b.sian_annata AS ANNATA, "
                + " IFNULL(SUM(d.qta * a.volume),'') AS LITRI, "
                + "IFNULL(SUM(d.qta),'') AS PEZZI, "
                + "d.cod_lotto AS LOTTO,"
                + "a.num_prot_ido AS NUM_PROT,"
                + "IFNULL(a.data_ido,'') AS DATA_IDO,"
                + "a.ente_cert AS ENTE_CERT, "
                + " a.cod_committente AS cod_committente,\n"
                + " IF(IFNULL(clifor.rag_soc,'')='',CONCAT(IFNULL(clifor.cognome,''),' ',IFNULL(clifor.nome,'')),IFNULL(clifor.rag_soc,'')) AS ragsoc_codcommittente \n"
                + "FROM c_movimenti AS a "
                + "LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente "
                + "LEFT JOIN c_operazioni AS c ON a.id_oper = c.id "
                + "LEFT JOIN c_movimenti_lotti AS d ON a.id = d.id_mov AND a.azienda = d.azienda AND a.sotto_az = d.sotto_az AND a.icqrf = d.icqrf AND a.cod_committente = d.cod_committente "
                + " LEFT JOIN gen_ana_clifor AS clifor ON a.cod_committente=clifor.codice AND a.azienda=clifor.azienda AND a.sotto_az=clifor.sotto_az "
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   ";

        // Without the global flag, rows are limited to the current committente, or to rows with an
        // empty committente code when none is set.
        if (globale == false) {
            if (FXMLDocumentController.GLOBAL_CODCOMM.equals("") == false) {
                ret = ret + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
            } else {
                ret += " AND a.cod_committente='' ";
            }
        }

        // Defaults to today if empty, though both callers return before reaching here with an
        // empty date.
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }

        if (prodotto.equals("") == false) {
            ret = ret + "AND a.cod_tipo_vino = '" + escapeSql(prodotto) + "' ";
        }

        // Appends the operator fragment chosen by the caller, giving a clause that compares the
        // physical-state code with '1'.
        if (stato_fisico.equals("") == false) {
            ret = ret + "AND b.sian_cod_stato_fisico" + stato_fisico + " ";
        }
        if (annata.equals("") == false) {
            ret = ret + "AND b.sian_annata = '" + escapeSql(annata) + "' ";
        }
        // Both bounds are inclusive and compared as text, which orders correctly for the
        // yyyy-mm-dd strings produced by LocalDate.toString.
        ret = ret + "AND c.data_oper <= '" + a_data + "' AND c.data_oper >= '" + da_data + "' "
                + "GROUP BY a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.cod_tipo_vino, d.cod_lotto,a.num_prot_ido, a.data_ido, a.ente_cert) AS a ";

        // The outer filter uses the derived table's alias a, so it tests the grouped PEZZI value.
        if (whereqta.equals("") == false) {
            ret = ret + whereqta;
        }

        return ret;

    }

    /**
     * Emits NUM_PROT and DATA_IDO as empty strings, so its columns match the certification query
     * except for ENTE_CERT. Both charts and standard prints use it.
     */
    private String selectReportInventarioL(String da_data, String a_data, String annata, String prodotto,
            String stato_fisico, String whereqta, boolean globale) {
        String ret = "SELECT * FROM ( "
                + "SELECT "
                + "a.cod_tipo_vino AS CODICE, "
                + "b.descrizione AS DESCRIZIONE, "
                + "b.sian_annata AS ANNATA, "
                + " IFNULL(SUM(d.qta * a.volume),'') AS LITRI, "
                + "IFNULL(SUM(d.qta),'') AS PEZZI, "
                + "d.cod_lotto AS LOTTO,"
                + "'' AS NUM_PROT,"
                + "'' AS DATA_IDO, "
                + " a.cod_committente AS cod_committente,\n"
                + " IF(IFNULL(clifor.rag_soc,'')='',CONCAT(IFNULL(clifor.cognome,''),' ',IFNULL(clifor.nome,'')),IFNULL(clifor.rag_soc,'')) AS ragsoc_codcommittente \n"
                + "FROM c_movimenti AS a "
                + "LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente "
                + "LEFT JOIN c_operazioni AS c ON a.id_oper = c.id "
                + "LEFT JOIN c_movimenti_lotti AS d ON a.id = d.id_mov AND a.azienda = d.azienda AND a.sotto_az = d.sotto_az AND a.icqrf = d.icqrf AND a.cod_committente = d.cod_committente "
                + " LEFT JOIN gen_ana_clifor AS clifor ON a.cod_committente=clifor.codice AND a.azienda=clifor.azienda AND a.sotto_az=clifor.sotto_az "
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   ";

        if (globale == false) {
            if (FXMLDocumentController.GLOBAL_CODCOMM.equals("") == false) {
                ret = ret + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
            } else {
                ret += " AND a.cod_committente='' ";
            }
        }

        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }

        if (prodotto.equals("") == false) {
            ret = ret + "AND a.cod_tipo_vino = '" + escapeSql(prodotto) + "' ";
        }

        if (stato_fisico.equals("") == false) {
            ret = ret + "AND b.sian_cod_stato_fisico" + stato_fisico + " ";
        }
        if (annata.equals("") == false) {
            ret = ret + "AND b.sian_annata = '" + escapeSql(annata) + "' ";
        }
        // Grouping by committente, product code and lot gives one row per lot; litres sum quantity
        // times unit volume, pieces sum quantity.
        ret = ret + "AND c.data_oper <= '" + a_data + "' AND c.data_oper >= '" + da_data + "' "
                + "GROUP BY a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.cod_tipo_vino, d.cod_lotto ) AS a ";

        if (whereqta.equals("") == false) {
            ret = ret + whereqta;
        }

        return ret;

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        groupTipoVino = new ToggleGroup();
        chk_imbo.setToggleGroup(groupTipoVino);
        chk_sfuso.setToggleGroup(groupTipoVino);
        chk_tutto.setToggleGroup(groupTipoVino);

        groupTipoVino.selectToggle(chk_tutto);

        groupTipoStampa = new ToggleGroup();
        chk_pdf.setToggleGroup(groupTipoStampa);
        chk_xls.setToggleGroup(groupTipoStampa);

        groupTipoStampa2 = new ToggleGroup();
        chk_estesa.setToggleGroup(groupTipoStampa2);
        chk_standard.setToggleGroup(groupTipoStampa2);
        groupTipoStampa2.selectToggle(chk_standard);

        groupTipoStampa.selectToggle(chk_xls);

        dtp_alladata.setValue(LocalDate.now());
        dtp_dalladata.setValue(LocalDate.of(2017, Month.JANUARY, 1));

        // Typing the first character opens the product search dialog
        editText_prodotto.textProperty().addListener(new ChangeListener<String>() {
            // Opens a modal product search seeded with the typed character and replaces the field
            // text with the chosen code.
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                try {

                    if (newValue.equals("") == false) {
                        // Only the first character triggers the search; later keystrokes and
                        // multi-character pasted text do not reopen it.
                        if (newValue.length() == 1) {
                            editText_prodotto.getText().trim();

                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoPool.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene((Pane) loader.load()));
                            SearchProdottoPool controller = loader.getController();
                            // The typed character becomes the search string; the other two
                            // arguments are fixed.
                            controller.setSearch(newValue, " ", "");

                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();
                            String codice = controller.getCodice();
                            String desString = controller.getDesString();
                            String atto = controller.getAttoCert();
                            String anno = controller.getAnno();
                            String canacita = controller.getCapacita();
                            String id = controller.getID(); // was int: getID returns the id as text

                            // An empty choice clears the field, which fires this listener again
                            // with "" and is ignored by the empty check above.
                            if (codice.equals("") == false) {
                                editText_prodotto.setText(codice);
                            } else {
                                editText_prodotto.setText("");
                            }

                            stage.close();
                        }

                    }

                } catch (Exception ex) {
                    // Loading or dialog failures are shown as an error alert instead of
                    // propagating from the listener.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        });
    }

}
