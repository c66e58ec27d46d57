/*
 * Builds a report of wine loaded per product type over a date range, either as charts or as a
 * printed file. The form's radio groups, text fields, category combo and date pickers feed two
 * handlers. Both handlers turn the form into the same SQL text through selectReportCASDProdotti
 * and add the bottled or bulk filter just before its GROUP BY. One handler sends the query as a
 * "dbInteraction" request and draws the rows as bar and pie charts. The other runs in a
 * work-indicator task and sends JasperReport parameters, then downloads the file the server names.
 * initialize must run first, because it creates the toggle groups and fills the category combo
 * that both handlers read.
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
import javafx.scene.control.ComboBox;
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

import vin.Class.Combobox_SIAN_Categoria;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

/**
 * FXML Controller class
 */
public class StampaCaricoProdottiController implements Initializable {

    @FXML
    private Label label_dalladata;
    @FXML
    private Label label_alladata;
    @FXML
    private Label label_prodotto;
    @FXML
    private Label label_annata;
    @FXML
    private Label label_codoper;
    @FXML
    private Label label_coddopigp;

    /**
     * Backed by lista_sian_categoria, which caricaComboBoxCategoria fills during initialize; the
     * selected item's code becomes the category filter of the query.
     */
    @FXML
    private ComboBox<Combobox_SIAN_Categoria> cmbx_categoria;

    /**
     * These three buttons share groupTipoVino; the handlers compare the selected button's text
     * with "Imbottigliato" and "Sfuso", and any other selection adds no physical-state filter.
     */
    @FXML
    private JFXRadioButton chk_imbo;
    @FXML
    private JFXRadioButton chk_sfuso;
    @FXML
    private JFXRadioButton chk_tutto;

    /**
     * In groupTipoStampa2; any selected label other than "Standard" sets tipoStampa2 to 1.
     */
    @FXML
    JFXRadioButton chk_standard;
    @FXML
    JFXRadioButton chk_estesa;
    /**
     * In groupTipoStampa; "PDF" gives tipoStampa 1 and the P template, and any other label gives 2
     * and the E template.
     */
    @FXML
    JFXRadioButton chk_pdf;
    @FXML
    JFXRadioButton chk_xls;

    /**
     * Both pickers are required by the handlers; initialize presets them to 2017-01-01 and today.
     */
    @FXML
    private DatePicker dtp_dalladata;
    @FXML
    private DatePicker dtp_alladata;

    @FXML
    private JFXTextField editText_prodotto;
    @FXML
    private JFXTextField editText_annata;
    @FXML
    private JFXTextField editText_codoper;
    @FXML
    private HBox box_dopigp;
    @FXML
    private JFXTextField editText_coddopigp;

    /**
     * Both charts are replaced, not appended to, each time btnActionGrafico gets a successful
     * reply.
     */
    @FXML
    private PieChart torta;
    @FXML
    private BarChart bar_chart;

    JasperReport jasperReport = new JasperReport();
    /**
     * Created in initialize; the handlers call getSelectedToggle on them, so they are null until
     * initialize has run.
     */
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;
    /**
     * Holds the running progress dialog while a print runs; the task-end callback sets it back to
     * null.
     */
    WorkIndicatorDialog wd = null;

    /**
     * These fields are written by btnActionStampa and read later inside its background lambda;
     * btnActionGrafico declares locals with the same names, so it leaves the fields unchanged.
     */
    String annata = "";
    String prodotto = "";
    String cod_dop = "";
    String codoper = "";

    int tipoStampa = 0;
    int tipoStampa2 = 0;

    String categoria_cod = "";
    String stato_fisico = "";
    String nomeFileJRXML = "";
    String alladata = "";
    String dalladata = "";

    /**
     * Observable, so entries added after setItems still show in the combo.
     */
    ObservableList<Combobox_SIAN_Categoria> lista_sian_categoria = FXCollections.observableArrayList();

    @FXML
    void btnClearCodDop(ActionEvent event) {
        editText_coddopigp.setText("");
    }

    /**
     * Opens the code search window on the "sian_t_dopigp" table; setTable is called before the
     * window is shown, and showAndWait blocks until the user closes it.
     */
    @FXML
    void btnSearchCodDop(ActionEvent event) throws JSONException, IOException {
        FXMLLoader loader;
        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = (Parent) loader.load();
        Scene scene = new Scene(rootLayout);
        Stage currentStage = new Stage();
        currentStage.setTitle("Codici Dop/IGP");
        currentStage.setScene(scene);

        SearchTableCodiceDescrizioneController controller
                = (SearchTableCodiceDescrizioneController) loader.getController();

        controller.setTable("sian_t_dopigp");

        currentStage.initModality(Modality.APPLICATION_MODAL);
        currentStage.setResizable(true);
        currentStage.showAndWait();
        String codice = controller.getCodice();
        String des = controller.getDescrizione();

        // An empty code means nothing was chosen, so the field keeps its current text.
        if (!codice.equals("")) {
            editText_coddopigp.setText(codice);
        }
    }

    /**
     * Reads the form into locals, rejects missing dates, sends one select built by
     * selectReportCASDProdotti to the server, and turns each returned row into a bar and a pie
     * slice.
     */
    @FXML
    void btnActionGrafico(ActionEvent event) throws JSONException {
        XYChart.Series series1;
        series1 = new XYChart.Series();

        List<String> keyParams = new ArrayList<String>();
        List<Object> valueParams = new ArrayList<Object>();

        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";
        String alladata = "";

        // A picker with no value leaves its string empty, which the checks further down reject.
        LocalDate endtime = dtp_alladata.getValue();
        if (endtime != null) {
            alladata = endtime.toString();
        }

        String dalladata = "";
        LocalDate endtime2 = dtp_dalladata.getValue();
        if (endtime2 != null) {
            dalladata = endtime2.toString();
        }
        JFXRadioButton chk_TipoVino = (JFXRadioButton) groupTipoVino.getSelectedToggle();
        JFXRadioButton chk_TipoStampa
                = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2
                = (JFXRadioButton) groupTipoStampa2.getSelectedToggle();

        // Example: with "Estesa" selected the text is not "Standard", so tipoStampa2 becomes 1;
        // with "Standard" it stays 0.
        if (!chk_TipoStampa2.getText().equals("Standard")) {
            tipoStampa2 = 1;
        }

        if (chk_TipoStampa.getText().equals("PDF")) {
            tipoStampa = 1;
        } else {
            tipoStampa = 2;
        }

        // Bottled means a physical-state code other than '1' and bulk means exactly '1'; "Tutto"
        // leaves stato_fisico empty, so no filter is added.
        if (chk_TipoVino.getText().equals("Imbottigliato")) {
            stato_fisico = "<>'1'";
        } else if (chk_TipoVino.getText().equals("Sfuso")) {
            stato_fisico = "='1'";
        }

        String annata = editText_annata.getText().trim();
        String prodotto = editText_prodotto.getText().trim();
        String cod_dop = editText_coddopigp.getText().trim();
        String codoper = editText_codoper.getText().trim();

        Combobox_SIAN_Categoria categoria = cmbx_categoria.getSelectionModel().getSelectedItem();
        String categoria_cod = "";

        if (categoria != null) {
            categoria_cod = categoria.getCodice();
        }
        // The end date is checked before the start date, so if both are empty only the end-date
        // toast is shown.
        if (alladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }

        if (dalladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        String where = "";
        if (!stato_fisico.equals("")) {
            where = " AND sian_cod_stato_fisico" + stato_fisico + " ";
        }

        // The replace puts the filter just before GROUP BY, so it joins the WHERE clause. Example:
        // Sfuso gives " AND sian_cod_stato_fisico='1' GROUP BY a.cod_tipo_vino ". The target text
        // must match the builder's GROUP BY string exactly, trailing space included, or the filter
        // is dropped.
        String strWHERE = selectReportCASDProdotti(prodotto, tipoStampa2, dalladata, alladata, categoria_cod)
                .replace("GROUP BY a.cod_tipo_vino ", where + "GROUP BY a.cod_tipo_vino ");

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<String> key = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        String str = "";

        // The request lists run in parallel: one entry each in lastID, tipoSQL and strSQL
        // describes the single select statement.
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add(strWHERE);

        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        // The reply is either JSON rows or a text containing "#ERR:", which is shown whole in an
        // error alert.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            // The old bars are cleared before the new data is read, so a reply with no rows leaves
            // both charts empty.
            bar_chart.getData().clear();
            ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList();
            double tot = 0.0;
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String prod = rec.get("codice").toString();
                // Each row gives its CODICE as the label and its QTA as the value; "codice" and
                // "qta" are read by lower-case keys.
                Double pr = rec.getDouble("qta");
                series1.getData().add(new XYChart.Data(prod, pr));
                pieChartData.add(new PieChart.Data(prod, pr));
                // The running total becomes the series name. Example: rows with qta 10.5 and 4.5
                // give tot 15.0, so the legend shows "15.0".
                tot = pr + tot;
            }
            series1.setName(tot + "");
            bar_chart.getData().setAll(series1);
            torta.getData().setAll(pieChartData);

        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }

    /**
     * Same form reading as btnActionGrafico, but into fields so that the background lambda can
     * read them. It then runs a task that fills the report template, asks the server for the
     * report, and downloads the file the server names.
     */
    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        // Only a non-null picker value overwrites the alladata field, so an empty picker leaves
        // whatever value the field already holds.
        LocalDate endtime = dtp_alladata.getValue();
        if (endtime != null) {
            alladata = endtime.toString();
        }

        LocalDate endtime2 = dtp_dalladata.getValue();
        if (endtime2 != null) {
            dalladata = endtime2.toString();
        }
        JFXRadioButton chk_TipoVino = (JFXRadioButton) groupTipoVino.getSelectedToggle();
        JFXRadioButton chk_TipoStampa
                = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2
                = (JFXRadioButton) groupTipoStampa2.getSelectedToggle();

        if (!chk_TipoStampa2.getText().equals("Standard")) {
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

        annata = editText_annata.getText().trim();
        prodotto = editText_prodotto.getText().trim();
        cod_dop = editText_coddopigp.getText().trim();
        codoper = editText_codoper.getText().trim();

        Combobox_SIAN_Categoria categoria = cmbx_categoria.getSelectionModel().getSelectedItem();
        categoria_cod = "";

        if (categoria != null) {
            categoria_cod = categoria.getCodice();
        }
        if (alladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }

        if (dalladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        String where = "";
        if (!stato_fisico.equals("")) {
            where = " AND sian_cod_stato_fisico" + stato_fisico + " ";
        }

        // The lambda can only capture effectively final locals, and where is reassigned above, so
        // a final copy is taken.
        final String whereStato = where;
        wd = new WorkIndicatorDialog<>(editText_annata.getScene().getWindow(), "Caricamento in corso...");

        // Prints the task result and releases the dialog reference once the task ends.
        wd.addTaskEndNotification((result) -> {
            System.out.println(result);
            wd = null;
        });

        // The body runs as the dialog's task. JSON and IO failures are only printed to the
        // console, so the user sees no alert when a print fails.
        wd.exec("123", inputParam -> {
            try {
                List<String> key = new ArrayList<String>();
                List<Object> value = new ArrayList<Object>();

                String strWHERE
                        = selectReportCASDProdotti(prodotto, tipoStampa2, dalladata, alladata, categoria_cod)
                                .replace("GROUP BY a.cod_tipo_vino ", whereStato + "GROUP BY a.cod_tipo_vino ");

                // key and value are parallel lists: the parameter named at index i takes the value
                // at index i, so both lists must be added to in the same order.
                key.add("QUERY");
                key.add("DA_DATA");
                key.add("A_DATA");
                key.add("AZIENDA");
                key.add("SOTTO_AZ");
                key.add("ICQRF");
                key.add("COD_COMMITTENTE");
                value.add(strWHERE);
                value.add(dalladata);
                value.add(alladata);
                value.add(FXMLDocumentController.GLOBAL_AZIENDA);
                value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
                value.add(FXMLDocumentController.GLOBAL_ICQRF);
                value.add(FXMLDocumentController.GLOBAL_CODCOMM);

                // The template name follows tipoStampa: 1 (PDF) gives "casd_prodottiP.jrxml" and
                // any other value gives "casd_prodottiE.jrxml".
                if (tipoStampa == 1) {
                    nomeFileJRXML = "casd_prodottiP.jrxml";
                } else {
                    nomeFileJRXML = "casd_prodottiE.jrxml";
                }

                // JSONjr packs the template name and parameters into the request text, and the
                // server answers with the name of the produced file, which is then fetched to a
                // temporary location.
                String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
                String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
                FXMLDocumentController.util.downloadFileTemp(nomeFile);
            } catch (JSONException | IOException ex) {
                System.out.println(ex.toString());
            }

            return new Integer(1);
        });

    }

    /**
     * Returns SQL that groups movements by wine type for the current company globals. It joins
     * type names, operations and SIAN operation codes, applies the optional product and category
     * filters and the inclusive date range, and wraps the result as SELECT * FROM (...) AS a with
     * columns CODICE, DESCRIZIONE, QTA, LITRI and PEZZI.
     */
    private String selectReportCASDProdotti(String prodotto, int tipoStampa, String dalladata, String a_data, String categoria) {
        // In PEZZI, confez is counted negative when qta is negative. Example: qta -5 with confez 2
        // adds -2 pieces.
        String ret = "SELECT * FROM ( "
                + "SELECT a.cod_tipo_vino AS CODICE, b.descrizione AS DESCRIZIONE, SUM(a.qta) AS QTA, SUM(a.litri) AS LITRI, "
                + "SUM(IF(a.qta >= 0, a.confez,(-1)*a.confez)) AS PEZZI "
                + "FROM c_movimenti AS a "
                + "LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente "
                + "LEFT JOIN c_operazioni AS c ON a.id_oper = c.id "
                + "LEFT JOIN gen_t_oper_sian AS k ON c.cod_oper=k.tipo_oper "
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
        // An empty bound defaults to today; if both are empty, the range is today to today.
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }
        if (dalladata.equals("")) {
            dalladata = LocalDate.now().toString();
        }

        // single quotes are doubled so user input cannot break out of the SQL literal
        if (!prodotto.equals("")) {
            ret = ret + "AND a.cod_tipo_vino = '" + prodotto.replace("'", "''") + "' ";
        }
        if (!categoria.equals("")) {
            ret = ret + "AND b.sian_cat_prodotto = '" + categoria.replace("'", "''") + "' ";
        }
        // Both bounds are inclusive. LocalDate.toString gives yyyy-MM-dd, so a range of 2017-01-01
        // to 2017-12-31 keeps operations dated on either end.
        ret = ret + "AND c.data_oper <= '" + a_data + "' AND c.data_oper >= '" + dalladata + "' ";

        // A CASE with no match yields 'CASD', which is already accepted, so each branch only adds
        // codes. CASD always passes. Category 18 adds PIGI, categories 16 and 17 add PIGI and
        // SVIN, and category 15 adds PIGI, SVIN and SFEC.
        ret = ret
                + "AND (k.sian_cod_oper='CASD' OR k.sian_cod_oper LIKE  "
                + " CASE WHEN b.sian_cat_prodotto = '18'"
                + " THEN     "
                + " 'PIGI'   "
                + " ELSE    "
                + " 'CASD'  "
                + " END "
                + " OR k.sian_cod_oper LIKE  "
                + " CASE WHEN b.sian_cat_prodotto = '16' OR b.sian_cat_prodotto='17'"
                + " THEN     "
                + " 'PIGI'   "
                + " ELSE    "
                + " 'CASD'  "
                + " END"
                + " OR k.sian_cod_oper LIKE  "
                + " CASE WHEN b.sian_cat_prodotto = '16' OR b.sian_cat_prodotto='17'"
                + " THEN     "
                + " 'SVIN'   "
                + " ELSE    "
                + " 'CASD'  "
                + " END"
                + " OR k.sian_cod_oper LIKE  "
                + " CASE WHEN b.sian_cat_prodotto = '15' "
                + " THEN     "
                + " 'PIGI'   "
                + " ELSE    "
                + " 'CASD'  "
                + " END"
                + " OR k.sian_cod_oper LIKE  "
                + " CASE WHEN b.sian_cat_prodotto = '15'"
                + " THEN     "
                + " 'SVIN'   "
                + " ELSE    "
                + " 'CASD'  "
                + " END"
                + " OR k.sian_cod_oper LIKE  "
                + " CASE WHEN b.sian_cat_prodotto = '15'"
                + " THEN     "
                + " 'SFEC'   "
                + " ELSE    "
                + " 'CASD'  "
                + " END"
                + " )  ";
        // Both handlers splice their filter in front of this exact text, so changing it also
        // changes their replace target.
        ret = ret + "GROUP BY a.cod_tipo_vino ";

        ret = ret + ") AS a ";

        return ret;
    }

    /**
     * Sets up the radio groups with defaults (Tutto, Standard, XLS), presets the dates, adds the
     * product-search listener and loads the categories. A JSONException from loading is only
     * logged.
     */
    public void initialize(URL url, ResourceBundle rb) {
        try {

            groupTipoVino = new ToggleGroup();

            chk_imbo.setToggleGroup(groupTipoVino);
            chk_sfuso.setToggleGroup(groupTipoVino);
            chk_tutto.setToggleGroup(groupTipoVino);

            // Presetting each group means getSelectedToggle in the handlers returns a button
            // rather than null.
            groupTipoVino.selectToggle(chk_tutto);

            groupTipoStampa = new ToggleGroup();

            chk_pdf.setToggleGroup(groupTipoStampa);
            chk_xls.setToggleGroup(groupTipoStampa);

            groupTipoStampa2 = new ToggleGroup();
            chk_estesa.setToggleGroup(groupTipoStampa2);
            chk_standard.setToggleGroup(groupTipoStampa2);

            groupTipoStampa2.selectToggle(chk_standard);

            groupTipoStampa
                    .selectToggle(chk_xls);

            dtp_alladata
                    .setValue(LocalDate.now());
            dtp_dalladata
                    .setValue(LocalDate.of(2017, Month.JANUARY, 01));

            // typing the first character opens the product search dialog
            editText_prodotto.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                // The listener runs inside the text property's change event, so any failure here
                // becomes an error alert instead of escaping the event.
                try {
                    if (!newValue.equals("")) {
                        // The dialog opens only when the text changes to a single character. A
                        // longer code set from the dialog, such as "AB12" with length 4, or the
                        // empty text set on cancel, does not reopen it.
                        if (newValue.length() == 1) {
                            String codice = "";
                            String desString = "";
                            String attoCert = "";
                            String anno = "";
                            String capacita = "";
                            String id = "";
                            codice = editText_prodotto.getText().trim();
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoPool.fxml"));
                            Stage infoDialog = new Stage();
                            infoDialog.setMaximized(false);
                            infoDialog.setTitle("Prodotto");

                            infoDialog.setScene(new Scene((Pane) loader.load()));
                            SearchProdottoPool controller = (SearchProdottoPool) loader.getController();
                            // The typed character is passed as the starting search text.
                            controller.setSearch(newValue, " ", "");
                            infoDialog.initModality(Modality.APPLICATION_MODAL);
                            infoDialog.setResizable(false);
                            infoDialog.showAndWait();
                            codice = controller.getCodice();
                            desString = controller.getDesString();
                            attoCert = controller.getAttoCert();
                            anno = controller.getAnno();
                            capacita = controller.getCapacita();
                            id = controller.getID();
                            // With no code chosen the field is emptied, so the one typed character
                            // does not stay behind as a product filter.
                            if (!codice.equals("")) {
                                editText_prodotto.setText(codice);
                            } else {
                                editText_prodotto.setText("");
                            }

                            infoDialog.close();
                        }
                    }
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });

            // Loads the rows before setItems binds the list, though later additions would still
            // show because the list is observable.
            caricaComboBoxCategoria();

            cmbx_categoria.setItems(lista_sian_categoria);

        } catch (JSONException ex) {
            Logger.getLogger(StampaCaricoProdottiController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Reads every row of sian_t_categoria and adds a Combobox_SIAN_Categoria for each, after an
     * entry built from empty strings so the combo offers a blank choice first.
     */
    private void caricaComboBoxCategoria() throws JSONException {
        List<String> strSQL = new ArrayList<String>();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        lastID.add(false);

        String strJson;
        String data_select;

        strSQL.add("SELECT * FROM sian_t_categoria");
        tipoSQL.add("select");

        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,
                null, lastID, null);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // A server reply containing "#ERR:" leaves the list empty, blank entry included, and shows
        // the reply text in an alert.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            lista_sian_categoria.add(new Combobox_SIAN_Categoria("", "", ""));
            for (int i = 0; i < arrayJson.length(); i++) {

                // The try is inside the loop, so a row missing a field shows an alert and the loop
                // goes on to the next row.
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_sian_categoria.add(new Combobox_SIAN_Categoria(rec.getString("codice"), rec.getString("descrizione"), rec.getString("unita_di_misura")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }

        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

}
