/*
 * Builds and runs movement reports from a filter form, scoped to the GLOBAL_AZIENDA,
 * GLOBAL_SOTTOAZZ and GLOBAL_ICQRF values held by FXMLDocumentController. gostampa reads every
 * filter, turns it into one SQL SELECT through selectReportMovimenti, and pairs that SQL with
 * fixed parameters for a .jrxml template picked by two radio groups. It then sends the request to
 * the server and downloads the file the server names. gografico follows the same pattern with
 * fewer filters and a grouped count query, and fills a bar chart and a pie chart with one entry
 * per operation code. Both are started from button handlers through a WorkIndicatorDialog and
 * depend on the toggle groups and lookup lists that initialize sets up, while several buttons open
 * modal search windows whose chosen code is copied back into a text field.
 */
package vin.controller;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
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

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

public class StampaMovimentiController implements Initializable {

    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_classificazione;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_colore;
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
    @FXML
    JFXRadioButton chk_standard;
    @FXML
    JFXRadioButton chk_estesa;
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
    private JFXTextField editText_codoper;
    @FXML
    private JFXTextField editText_codlotto;
    @FXML
    private HBox box_dopigp;
    @FXML
    private JFXTextField editText_coddopigp;
    @FXML
    private PieChart torta;
    @FXML
    private BarChart bar_chart;
    
    /**
     * A single instance is reused by every print request; gostampa only calls its JSONjr method,
     * which turns the template name and the parameter lists into the request string sent to the
     * server.
     */
    JasperReport jasperReport = new JasperReport();

    /**
     * The three groups start null and are created in initialize; gografico and gostampa cast their
     * selected toggles to JFXRadioButton and read the button text, so neither may run before
     * initialize.
     */
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;
    @FXML
    private Label label_annata1;
    @FXML
    private Label label_annata11;
    @FXML
    private Label label_annata111;
    @FXML
    private Label label_annata12;
    @FXML
    private Label label_annata121;
    @FXML
    private HBox box_dopigp1;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_biologico;
    /**
     * Backing list for cmbx_biologico, refilled by fillComboBio with a blank entry first, so
     * choosing that entry leaves codice_bio empty and skips the sian_biologico condition.
     */
    public ObservableList<CodiceDescrizioneComboBox> lista_bio = FXCollections.observableArrayList();
    @FXML
    private CheckBox chk_globale;
    @FXML
    private Label label_annata1211;
    @FXML
    private HBox box_dopigp2;
    @FXML
    private JFXTextField editText_codcli;
    @FXML
    private CheckBox chk_escludiprimoagosto;
    
    
    @FXML
    void btnClearCodDop(ActionEvent event) {
         // An empty field removes the sian_codice_dop_igp condition from the next print query,
         // because selectReportMovimenti skips empty codes.
         editText_coddopigp.setText("");
    }
    
    @FXML
    void btnSearchCodLotto(ActionEvent event) throws JSONException, IOException{
        // Opens the shared code/description search view in lot mode. showAndWait blocks this
        // handler until the modal window closes, so the getCodice read afterwards sees the final
        // choice.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = loader.load();
        Scene scene = new Scene(rootLayout);
        Stage stage = new Stage();
        stage.setTitle("Lotto");
        stage.setScene(scene);

        // The controller instance is read again after showAndWait returns, so the reference taken
        // here is what carries the selection back.
        SearchTableCodiceDescrizioneController controller = (SearchTableCodiceDescrizioneController) loader.getController();
        controller.setTableLotto();                                                                 
       
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        stage.showAndWait();        
        String codice = controller.getCodice();
        String descrizione = controller.getDescrizione();
        
        
        // An empty code, meaning the window closed without a choice, leaves the current lot text
        // as it was; the lot is later matched as a substring of the concatenated lotti column.
        if(!codice.equals("")){
            this.editText_codlotto.setText(codice);   
        }
    }
    
    
    
    
    @FXML
     void btnSearchCodDop(ActionEvent event) throws JSONException, IOException{
        // The current text is captured before the window opens so it can be handed to setCodice as
        // a starting value; an empty field skips that call.
        String codiced  = editText_coddopigp.getText().trim();
        
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = loader.load();
        Scene scene = new Scene(rootLayout);
        Stage stage = new Stage();
        stage.setTitle("Codici Dop/IGP");
        stage.setScene(scene);

        SearchTableCodiceDescrizioneController controller = (SearchTableCodiceDescrizioneController) loader.getController();
        // Points the search table at sian_t_dopigp, the same table the extended report query joins
        // to describe the code.
        controller.setTable("sian_t_dopigp");
        if(!codiced.equals("")){
          controller.setCodice(codiced);
        }
       
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        stage.showAndWait();        
        String codice = controller.getCodice();
        String descrizione = controller.getDescrizione();
        
        
        if(!codice.equals("")){
            this.editText_coddopigp.setText(codice);   
        }
    }
    
    
    
    
 
    @FXML
    void btnActionGrafico(ActionEvent event) throws JSONException {
         // Calling setAll with no arguments empties both charts at once, so old results are not
         // shown while the new query runs.
         bar_chart.getData().setAll();
         torta.getData().setAll();
         // The dialog is owned by the chart's window. wd is a field shared with btnActionStampa,
         // and the end notification resets it to null once the task reports its result.
         wd = new WorkIndicatorDialog(bar_chart.getScene().getWindow(), "Caricamento in corso...");
        
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });
        // The task body runs gografico and only logs any exception, so a failing query or parse
        // surfaces solely through what gografico shows itself; the returned Integer is just
        // printed by the end notification.
        wd.exec("123", inputParam -> {
            try {
               gografico();
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return new Integer(1);
        });
       
    }
      /**
       * Builds the count-per-operation query, runs it on the server and publishes one bar and one
       * pie slice per returned cod_oper. Only the date range, product, vintage, physical-state
       * fragment and operation code reach the query; the committente is always GLOBAL_CODCOMM.
       */
      private void gografico() throws JSONException {
        List<String> key = new ArrayList();
        List<Object> value = new ArrayList();


        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";

        String alladata = "";
        // LocalDate.toString gives ISO yyyy-MM-dd text, which the query compares directly with
        // a.data_oper; an empty picker leaves the string empty for the mandatory check below.
        LocalDate endtime = dtp_alladata.getValue();

        if (endtime != null) {
            alladata = endtime.toString();
        }
        String dalladata = "";
        LocalDate endtime2 = dtp_dalladata.getValue();
        if (endtime2 != null) {
            dalladata = endtime2.toString();
        }

        // The selected toggles stay non-null as long as the defaults set in initialize stand.
        // Choices are identified by button text, so renaming a label in the FXML changes which
        // branch is taken below.
        JFXRadioButton chk_TipoVino = (JFXRadioButton) groupTipoVino.getSelectedToggle();
        JFXRadioButton chk_TipoStampa = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2 = (JFXRadioButton) groupTipoStampa2.getSelectedToggle();

        // tipoStampa2 is 0 for Standard and 1 for the other button in the group; the query builder
        // uses it to pick the standard or the extended SELECT.
        if (!chk_TipoStampa2.getText().equals("Standard")) {
            tipoStampa2 = 1;
        }

        // tipoStampa is 1 when PDF is chosen and 2 otherwise; gostampa passes it to JSONjr and
        // uses it to pick the P or the E template.
        if (chk_TipoStampa.getText().equals("PDF")) {
            tipoStampa = 1;
        } else {
            tipoStampa = 2;
        }

        // stato_fisico is an SQL comparison fragment appended straight after
        // c.sian_cod_stato_fisico. Imbottigliato gives c.sian_cod_stato_fisico<>'1', Sfuso gives
        // c.sian_cod_stato_fisico='1', and Tutto leaves it empty, so no state condition is added.
        if (chk_TipoVino.getText().equals("Imbottigliato")) {
            stato_fisico = "<>'1'";
        } else if (chk_TipoVino.getText().equals("Sfuso")) {
            stato_fisico = "='1'";
        }

        String annata = editText_annata.getText().trim();
        String prodotto = editText_prodotto.getText().trim();
        String cod_dop = editText_coddopigp.getText().trim();
        String codoper = editText_codoper.getText().trim();

        CodiceDescrizioneComboBox combos = cmbx_biologico.getSelectionModel().getSelectedItem();
        String codice_bio = "";
        if (combos != null) {
            codice_bio = combos.getCodice();
        }

        // obbligatori
        if (alladata.equals("")) {
            // Both dates are required. The method returns before any server call, so the charts
            // stay empty after the clear done in btnActionGrafico.
            SearchLottoIdoneitaController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        if (dalladata.equals("")) {
            SearchLottoIdoneitaController.toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        // Arguments go end date first and start date second, matching the a_data, da_data
        // parameter order of the query builder.
        String strWHERE = selectReportMovimentiGRAFICO(alladata, dalladata, prodotto, annata, stato_fisico, tipoStampa2, codoper);

        XYChart.Series series1 = new XYChart.Series();
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Object> lista_pms = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String str = "";
        String data_select = "";

        // The four parallel lists describe a batch of one statement: index 0 holds the type
        // select, the SQL text and a false lastID flag. makeStringJsonDB packs them into the JSON
        // body that is sent after the dbInteraction#@ prefix.
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add(strWHERE);
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // The server signals failure by including #ERR: in its reply; the raw reply is then shown
        // in an alert and the charts stay empty.
        if (!data_select.contains("#ERR:")) {

        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return;
        }

        // Each row carries cod_oper and noper. For example, rows (X, 3) and (Y, 5) give two bars
        // of height 3 and 5 and two pie slices covering 3/8 and 5/8 of the circle, with tot ending
        // at 8.0.
        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        String prod = "";
        Double qta;
        bar_chart.getData().clear();
          ObservableList<PieChart.Data> pieChartData
                = FXCollections.observableArrayList();
        double tot = 0.00;
        for (int i = 0; i < arrayJson.length(); i++) {

            JSONObject rec = arrayJson.getJSONObject(i);
            prod = rec.get("cod_oper").toString();
            qta = rec.getDouble("noper");
            series1.getData().add(new XYChart.Data(prod, qta));
            pieChartData.add(new PieChart.Data( prod,qta));
            tot=qta+tot;
        }
        

        
        // Chart data is swapped in through Platform.runLater so the scene-graph changes run on the
        // JavaFX application thread, whichever thread wd.exec ran this method on; setAll replaces
        // any earlier series and slices.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                try {
                    bar_chart.getData().setAll(series1);
                     bar_chart.setBarGap(3);
                    bar_chart.setCategoryGap(20);
                    torta.getData().setAll(pieChartData);
                } catch (Exception ex) {
                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

    }

    /**
     * Holds the progress dialog of the running chart or print task; each button press assigns a
     * new dialog, and its end notification sets the field back to null.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        // Same pattern as btnActionGrafico: the dialog wraps gostampa, JSON and I/O failures are
        // only logged, and the task reports 1 in both outcomes.
        wd = new WorkIndicatorDialog(bar_chart.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try {
                gostampa();
            } catch (JSONException | IOException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                return 1;
            }
            return 1;
        });

    }

    /**
     * Collects every filter from the form, builds the full report SQL, pairs it with fixed report
     * parameters and asks the server to render the chosen template, then downloads the file the
     * server names. Both dates are mandatory; any other empty field just drops its condition from
     * the query.
     */
    private void gostampa() throws JSONException, IOException {
        //parametri per il jasper
        List<String> key = new ArrayList();
        List<Object> value = new ArrayList();


        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";

        String alladata = "";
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
        JFXRadioButton chk_TipoStampa = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2 = (JFXRadioButton) groupTipoStampa2.getSelectedToggle();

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

        String annata = editText_annata.getText().trim();
        String prodotto = editText_prodotto.getText().trim();
        String cod_dop = editText_coddopigp.getText().trim();
        String codoper = editText_codoper.getText().trim();
        String lotto = this.editText_codlotto.getText().trim();
        // The two checkboxes change the query shape: globale removes the cod_committente
        // restriction, and escludiprimoagosto adds the GIACENZA31 exclusion.
        boolean globale = chk_globale.selectedProperty().getValue();
        boolean escludi_primoagosto = chk_escludiprimoagosto.selectedProperty().getValue();
        String colore = "";
        String classificazione = "";
        // A missing selection and the blank first entry both leave the code empty, so neither one
        // adds a classification or colour condition.
        CodiceDescrizioneComboBox cm = cmbx_classificazione.getSelectionModel().getSelectedItem();
        if (cm != null) {
            classificazione = cm.getCodice();
        }
        CodiceDescrizioneComboBox cmc = cmbx_colore.getSelectionModel().getSelectedItem();
        if (cmc != null) {
            colore = cmc.getCodice();
        }
        CodiceDescrizioneComboBox combos = cmbx_biologico.getSelectionModel().getSelectedItem();
        String codice_bio = "";
        if (combos != null) {
            codice_bio = combos.getCodice();
        }
        // obbligatori
        if (alladata.equals("")) {
            // Same mandatory-date rule as the chart path; nothing is sent to the server until both
            // pickers hold a value.
            SearchLottoIdoneitaController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        if (dalladata.equals("")) {
            SearchLottoIdoneitaController.toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }

        // The client code filters on a.mx_doc_clifor; it is read here, after the date checks, and
        // passed together with the other filters to the query builder.
        String codice_cli= this.editText_codcli.getText().trim();
        String strWHERE = selectReportMovimenti(alladata, dalladata, prodotto, annata, stato_fisico, tipoStampa2, codoper,classificazione,colore,cod_dop,lotto,codice_bio,globale,codice_cli,escludi_primoagosto);

        // key and value are parallel lists read by position. DA_DATA pairs with dalladata, A_DATA
        // with alladata, QUERY with the generated SQL, and the last four with the global company
        // codes, so a new entry needs a match at the same index in both lists.
        key.add("DA_DATA");
        key.add("A_DATA");
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        key.add("COD_COMMITTENTE");

        value.add(dalladata);
        value.add(alladata);
        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
        value.add(FXMLDocumentController.GLOBAL_CODCOMM);

        // Standard with PDF gives movimenti_stdP, Standard with XLS movimenti_stdE, the other
        // layout with PDF movimenti_extP and with XLS movimenti_extE. The standard/extended choice
        // here follows the same tipoStampa2 that picked the SELECT shape.
        if (tipoStampa2 == 0) {
            if (tipoStampa == 1) {
                nomeFileJRXML = "movimenti_stdP.jrxml";
            } else {
                nomeFileJRXML = "movimenti_stdE.jrxml";
            }

        } else {
            String sd = "";
            if (tipoStampa == 1) {
                nomeFileJRXML = "movimenti_extP.jrxml";
            } else {
                nomeFileJRXML = "movimenti_extE.jrxml";
            }
        }

        // JSONjr receives tipoStampa as well, so the output format travels with the request. Its
        // result is sent after the JasperReport#@ prefix, and the server's reply is used as the
        // name of the file to fetch.
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");

        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }

    /**
     * Returns the complete report SQL as one string. Free-text codes are escaped with
     * escapeSqlLiteral before being spliced in, the company codes come from FXMLDocumentController
     * globals, and each optional filter is appended only when its value is non-empty. The
     * tipoStampa parameter here is the standard/extended flag, not the PDF/XLS one.
     */
    private String selectReportMovimenti(String a_data, String da_data, String prodotto, String annata, String stato_fisico, int tipoStampa, String cod_oper,String classificazione, String colore, String cod_dop,String lotto,String codice_bio,boolean globale,String codcli,boolean escludi_primoagosto) {
        String ret = "";
        prodotto = escapeSqlLiteral(prodotto);
        annata = escapeSqlLiteral(annata);
        cod_oper = escapeSqlLiteral(cod_oper);
        classificazione = escapeSqlLiteral(classificazione);
        colore = escapeSqlLiteral(colore);
        cod_dop = escapeSqlLiteral(cod_dop);
        lotto = escapeSqlLiteral(lotto);
        codice_bio = escapeSqlLiteral(codice_bio);
        codcli = escapeSqlLiteral(codcli);
        // stampa standard
        if (tipoStampa == 0) {
            // The inner query joins operations to movements, product master, operation codes,
            // label rows, lot rows and two gen_ana_clifor lookups. It groups by operation and
            // movement, so each movement becomes one row with its lots joined by '|' in lotti, and
            // confez is negated when tipo_mov is S. WHERE !ISNULL(b.id) drops operations that have
            // no movement row, even though the join is a LEFT JOIN.
            ret = "SELECT "
                    + "numero_doc_giustificativo,data_doc_giustificativo,"
                    + "invio_sian_id,"
                    + "data_oper, cod_oper, sigla, num_doc, cod_tipo_vino, annata, num_prot_ido, ente_cert, data_ido, if(confez=0,0,confez) as confez, lotti, qta,serie,fascette_da,fascette_a,fascette_tot,cod_mx,cod_clifor,descr_prodotto,descr_clifor,cod_committente,ragsoc_codcomm "
                    + " FROM ( "
                    + "SELECT  a.numero_doc_giustificativo,a.data_doc_giustificativo,a.invio_sian_id,a.mx_doc_clifor AS cod_clifor,IF(k.pers_fisica='N',IFNULL(k.rag_soc,''),CONCAT(IFNULL(k.nome,''),' ',IFNULL(k.cognome,''))) AS descr_clifor,IFNULL(m.serie,'') AS serie,IFNULL(m.n_etic_mov_da,'') AS fascette_da,IFNULL(m.n_etic_mov_a,'') AS fascette_a,IFNULL(m.qta_mov,'') AS fascette_tot,@idmov := b.id AS id_movimento, a.data_oper AS data_oper, d.sian_cod_oper AS cod_oper, a.azienda AS azienda, a.sotto_az AS sotto_az, a.icqrf AS icqrf, a.cod_committente AS cod_committente, a.data_oper AS data_doc_mx, a.tipo_oper, a.mx_doc_sigla AS sigla, IF(a.mx_doc_num <> 0, CONCAT(CAST(a.mx_doc_ser AS CHAR(50)), '/', CAST(a.mx_doc_num AS CHAR(50))), '') AS num_doc, b.cod_tipo_vino AS cod_tipo_vino, c.descrizione AS descr_prodotto, c.sian_annata AS annata, if(b.data_ido = '0000-00-00', NULL, b.data_ido) AS data_ido, b.num_prot_ido AS num_prot_ido, b.ente_cert AS ente_cert,if(b.tipo_mov='S',b.confez*-1,b.confez) AS confez, IFNULL(GROUP_CONCAT(CAST(j.cod_lotto AS CHAR) SEPARATOR '|')  ,'') AS lotti, b.volume AS volume_nominale, b.qta AS qta,b.cod_prod_mx AS cod_mx, "
                    + "   IF(IFNULL(clifor.rag_soc,'')='',CONCAT(IFNULL(clifor.cognome,''),' ',IFNULL(clifor.nome,'')),IFNULL(clifor.rag_soc,'')) AS ragsoc_codcomm "
                    + " FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON a.id = b.id_oper "
                    + "LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente "
                    + "LEFT JOIN gen_t_oper_sian AS d ON a.cod_oper = d.tipo_oper "
                    + "LEFT JOIN c_movimenti_etic AS m ON b.id=m.id_mov "
                    + "LEFT JOIN gen_ana_clifor AS k ON a.mx_doc_clifor=k.codice  AND a.azienda=k.azienda AND a.sotto_az=k.sotto_az "
                    + "LEFT JOIN c_movimenti_lotti AS j ON b.id=j.id_mov  "
                    + "LEFT JOIN gen_ana_clifor AS clifor ON a.cod_committente=clifor.codice AND a.azienda=clifor.azienda AND a.sotto_az=clifor.sotto_az "
                    + "WHERE !ISNULL(b.id) "
                    + "AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                    + "AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                    + "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   ";
                   // With globale unchecked, the report is limited to one committente:
                   // GLOBAL_CODCOMM when it is set, otherwise rows whose cod_committente is empty.
                   // With globale checked, no committente condition is added.
                   if(globale==false){
                       if(!FXMLDocumentController.GLOBAL_CODCOMM.equals("")){
                           ret=ret+" AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
                       }
                       else{
                           ret=ret+" AND a.cod_committente='' ";
                       }
                   }
                   // Rows with cod_oper AZZERAMENTO are excluded in both report shapes and in the
                   // chart query.
                   ret=ret+" AND a.cod_oper<>'AZZERAMENTO' ";
            // These fallbacks give a range from a fixed start date to today. gostampa and
            // gografico reject empty dates before calling, so from those callers the fallbacks are
            // not reached.
            if (da_data.equals("")) {
                da_data = "2017-01-01";
            }
            if (a_data.equals("")) {
                a_data = LocalDate.now().toString();
            }
            // Both bounds are inclusive, so the same value in both pickers keeps operations whose
            // data_oper equals that value.
            ret = ret + " AND (a.data_oper >= '" + da_data + "' AND a.data_oper <= '" + a_data + "') ";
            if (!prodotto.equals("")) {
                ret = ret + "AND b.cod_tipo_vino = '" + prodotto + "' ";
            }
            // The fragment already holds its operator and quoted value, so no quote is added here.
            if (!stato_fisico.equals("")) {
                ret = ret + "AND c.sian_cod_stato_fisico" + stato_fisico + " ";
            }
            // AGGIUNTA CLASSIFICAZIONE
            if (!classificazione.equals("")) {
                ret = ret + "AND c.sian_classificazione='" + classificazione + "' ";
            }
            if (!annata.equals("")) {
                ret = ret + "AND c.sian_annata = '" + annata + "' ";
            }
            // When ticked, operations whose sian_cod_oper is GIACENZA31 are left out. Because NULL
            // <> 'GIACENZA31' is not true in SQL, operations with no gen_t_oper_sian match are
            // dropped as well.
            if(escludi_primoagosto==true){
                ret = ret + "AND d.sian_cod_oper <> 'GIACENZA31' ";
            }
            if (!cod_oper.equals("")) {
                ret = ret + "AND d.sian_cod_oper = '" + cod_oper + "' ";
            }
            if (!colore.equals("")) {
                ret = ret + "AND c.sian_colore = '" + colore + "' ";
            }
            if (!cod_dop.equals("")) {
                ret = ret + " AND c.sian_codice_dop_igp='" + cod_dop + "' ";
            }
            if (!codice_bio.equals("")) {
                ret = ret + " AND c.sian_biologico='" + codice_bio + "' ";
            }
            if (!codcli.equals("")) {
                ret = ret + " AND a.mx_doc_clifor='" + codcli + "' ";
            }
            // The grouped inner query is wrapped as x so the lot filter can test the aggregated
            // lotti string. LIKE '%lot%' is a substring match, so lot 12 also matches a row whose
            // lotti is A112|B7.
            ret = ret + " GROUP BY a.id,b.id) AS x ";
              if (!lotto.equals("")) {
                ret = ret + " WHERE lotti LIKE '%"+lotto+"%' ";
            }
            // Movements are ordered by data_oper alone; the extended shape adds id_movimento as a
            // second key.
            ret = ret + " ORDER BY data_oper  ";

        } // stampa estesa
        else {
            // Adds product attributes with their sian_t_* descriptions, the vessel code, lots and
            // cali defaulted to 0, and groups by operation, movement and vessel movement.
            // qta_scarico and qta_carico split a signed quantity, preferring s.qta_mov: with
            // s.qta_mov -50 the row gets scarico -50, and carico from b.qta only if b.qta is
            // positive. With no vessel row, s.qta_mov is NULL, both tests fail, and b.qta 120
            // gives carico 120 and scarico 0.
            ret = "SELECT IFNULL(cali,0) AS cali,"
                    + "numero_doc_giustificativo,data_doc_giustificativo,"
                    + "id_movimento, data_oper, azienda, sotto_az, icqrf, cod_stato_fisico, operazione, data_doc_mx, num_doc_mx, forn_dest, cod_tipo_vino, descrizione, classificazione, atto_certificato, stato_fisico, colore, biologico, tenore_zuccherino, codice_dop_igp, percentuale_igp, sottozona, menzioni, data_ido, num_prot_ido, ebacchus, annata, annata_percentuale, varieta, perc_varieta, altre_varieta, zona_viticola, origine_uve, paese_provenienza, pratiche_eno, massa_volumica, titolo_alcol_pot, titolo_alcol_eff, titolo_alcol_tot, codice_vaso, if(confez=0,0,confez) as confez, volume_nominale, lotti, qta_scarico, qta_carico, cod_committente,serie,fascette_da,fascette_a,fascette_tot,id_movvaso,ragsoc_codcomm "
                    + " FROM ( "
                    + "SELECT a.numero_doc_giustificativo,a.data_doc_giustificativo,s.id AS id_movvaso,IFNULL(u.serie,'') AS serie,IFNULL(u.n_etic_mov_da,'') AS fascette_da,IFNULL(u.n_etic_mov_a,'') AS fascette_a,IFNULL(u.qta_mov,'') AS fascette_tot,@idmov := b.id AS id_movimento, a.data_oper AS data_oper, a.azienda AS azienda, a.sotto_az AS sotto_az, a.icqrf AS icqrf, a.cod_committente AS cod_committente, c.sian_cod_stato_fisico AS cod_stato_fisico, IF(d.sian_cod_oper <> '', CONCAT(d.sian_cod_oper, ' - ', d.descrizione), '') AS operazione, a.data_oper AS data_doc_mx, a.tipo_oper, IF(a.mx_doc_num <> 0, CONCAT(CAST(a.mx_doc_ser AS CHAR(50)), '/', CAST(a.mx_doc_num AS CHAR(50))), '') AS num_doc_mx, a.mx_doc_clifor AS forn_dest, b.cod_tipo_vino AS cod_tipo_vino, c.descrizione AS descrizione, IF(c.sian_classificazione <> '', CONCAT(c.sian_classificazione, ' - ', e.DESCRIZIONE), '') AS classificazione, IF(c.sian_atto_certificato <> '', CONCAT(c.sian_atto_certificato, ' - ', f.DESCRIZIONE), '') AS atto_certificato, IF(c.sian_cod_stato_fisico <> '', CONCAT(c.sian_cod_stato_fisico, ' - ', g.DESCRIZIONE), '') AS stato_fisico, IF(c.sian_colore <> '', CONCAT(c.sian_colore, ' - ', h.DESCRIZIONE), '') AS colore, IF(c.sian_biologico <> '', CONCAT(c.sian_biologico, ' - ', i.DESCRIZIONE), '') AS biologico, IF(c.sian_cod_tenore_zuccherino<> '',CONCAT(c.sian_cod_tenore_zuccherino,' - ',l.DESCRIZIONE), '') AS tenore_zuccherino, IF(c.sian_codice_dop_igp <> '',CONCAT(c.sian_codice_dop_igp, ' - ', m.Codice), '') AS codice_dop_igp, IFNULL(c.sian_percentuale_igp,0) AS percentuale_igp, IF(c.sian_cod_sottozona <> '', CONCAT(c.sian_cod_sottozona, ' - ', n.DESCRIZIONE), '') AS sottozona, c.sian_menzioni AS menzioni, IF(b.data_ido = '0000-00-00', NULL, b.data_ido) AS data_ido, b.num_prot_ido AS num_prot_ido, IF(c.sian_cod_ebac <> '', CONCAT(c.sian_cod_ebac, ' - ', o.PAESE), '') AS ebacchus, c.sian_annata AS annata, c.sian_annata_percentuale AS annata_percentuale, IF(c.sian_varieta <> '',CONCAT(c.sian_varieta,' - ', p.DESCRIZIONE), '') AS varieta,c.sian_perc_varieta AS perc_varieta, c.sian_altre_varieta AS altre_varieta, IF(c.sian_cod_zona_viticola> '',CONCAT(c.sian_cod_zona_viticola,' - ',q.DESCRIZIONE), '') AS zona_viticola,IF(c.sian_origine_uve <> '', CONCAT(c.sian_origine_uve, ' - ', r.name), '') AS origine_uve, IFNULL(k.DESCRIZIONE,'') AS paese_provenienza, c.sian_pratiche_eno AS pratiche_eno, c.sian_massa_volumica AS massa_volumica, IFNULL(c.sian_titolo_alcol_pot,0) AS titolo_alcol_pot, IFNULL(c.sian_titolo_alcol_eff,0) AS titolo_alcol_eff, IFNULL(c.sian_titolo_alcol_tot,0) AS titolo_alcol_tot, t.codice_vaso AS codice_vaso, if(b.tipo_mov='S',b.confez*-1,b.confez) AS confez, IF(c.sian_volume_nominale <> 0, c.sian_volume_nominale, 0) AS volume_nominale, IFNULL(GROUP_CONCAT(CAST(j.cod_lotto AS CHAR) SEPARATOR '|')  ,'') AS lotti, IF(s.qta_mov < 0, IF(s.qta_mov < 0, s.qta_mov, 0), IF(b.qta < 0, b.qta, 0)) AS qta_scarico, IF (s.qta_mov > 0, IF(s.qta_mov > 0, s.qta_mov, 0), IF(b.qta > 0, b.qta, 0)) AS qta_carico,  "
                    + " IF(IFNULL(clifor.rag_soc,'')='',CONCAT(IFNULL(clifor.cognome,''),' ',IFNULL(clifor.nome,'')),IFNULL(clifor.rag_soc,'')) AS ragsoc_codcomm,a.cali "
                    + " FROM c_operazioni AS a \n"
                    + "LEFT JOIN c_movimenti AS b ON a.id = b.id_oper \n"
                    + "LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda = c.azienda AND b.sotto_az = c.sotto_az AND b.icqrf = c.icqrf AND b.cod_committente = c.cod_committente "
                    + "LEFT JOIN gen_t_oper_sian AS d ON a.cod_oper = d.tipo_oper \n"
                    + "LEFT JOIN sian_t_classificazione AS e ON c.sian_classificazione = e.CODICE \n"
                    + "LEFT JOIN sian_t_atto_certificato AS f ON c.sian_atto_certificato = f.CODICE \n"
                    + "LEFT JOIN sian_t_stato_fisico AS g ON c.sian_cod_stato_fisico = g.CODICE \n"
                    + "LEFT JOIN sian_t_colore AS h ON c.sian_colore = h.CODICE \n"
                    + "LEFT JOIN sian_t_biologico AS i ON c.sian_biologico = i.CODICE LEFT JOIN sian_t_tenore_zuccheri AS l ON c.sian_cod_tenore_zuccherino = l.CODICE \n"
                    + "LEFT JOIN sian_t_dopigp AS m ON c.sian_codice_dop_igp = m.Codice AND m.progressivo=''\n LEFT JOIN sian_t_sottozone AS n ON c.sian_cod_sottozona = n.CODICE \n"
                    + "LEFT JOIN sian_t_ebacchus AS o ON c.sian_cod_ebac = o.CODICE \n"
                    + "LEFT JOIN sian_t_varieta AS p ON c.sian_varieta = p.CODICE \n"
                    + "LEFT JOIN sian_t_zona_viticola AS q ON c.sian_cod_zona_viticola = q.CODICE\n"
                    + " LEFT JOIN sian_t_paesiiso AS r ON c.sian_origine_uve = r.ISO3166_1_numeric\n"
                    + " LEFT JOIN sian_t_provenienza AS k ON c.sian_paese = k.CODICE\n"
                    + " LEFT JOIN gen_vasi_vinari_mov AS s ON b.id = s.id_mov\n"
                    + " LEFT JOIN gen_vasi_vinari_ana AS t ON s.id_vaso = t.id\n"
                    + " LEFT JOIN c_movimenti_etic AS u ON b.id=u.id_mov\n"
                    + " LEFT JOIN c_movimenti_lotti AS j ON b.id=j.id_mov \n"
                     + "        LEFT JOIN gen_ana_clifor AS clifor ON a.cod_committente=clifor.codice AND a.azienda=clifor.azienda AND a.sotto_az=clifor.sotto_az\n"
                   
                    + " WHERE !ISNULL(b.id) \n"
                    + "AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                    + "AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                    + "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   ";
                     if(globale==false){
                       if(!FXMLDocumentController.GLOBAL_CODCOMM.equals("")){
                           ret=ret+" AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
                       }
                       else{
                           ret=ret+" AND a.cod_committente='' ";
                       }
                   }
            ret=ret+" AND a.cod_oper<>'AZZERAMENTO' ";
            if (da_data.equals("")) {
                da_data = "2017-01-01";
            }
            if (a_data.equals("")) {
                a_data = LocalDate.now().toString();
            }
            ret = ret + " AND (a.data_oper >= '" + da_data + "' AND a.data_oper <= '" + a_data + "') ";
            if (!prodotto.equals("")) {
                ret = ret + "AND b.cod_tipo_vino = '" + prodotto + "' ";
            }
            if (!stato_fisico.equals("")) {
                ret = ret + "AND c.sian_cod_stato_fisico" + stato_fisico + " ";
            }
            // AGGIUNTA CLASSIFICAZIONE
            if (!classificazione.equals("")) {
                ret = ret + "AND c.sian_classificazione='" + classificazione + "' ";
            }
            
            if (!annata.equals("")) {
                ret = ret + "AND c.sian_annata = '" + annata + "' ";
            }
            if(escludi_primoagosto==true){
                ret = ret + "AND d.sian_cod_oper <> 'GIACENZA31' ";
            }
            if (!cod_oper.equals("")) {
                ret = ret + "AND d.sian_cod_oper = '" + cod_oper + "' ";
            }
            if (!colore.equals("")) {
                ret = ret + "AND c.sian_colore = '" + colore + "' ";
            }
            if (!cod_dop.equals("")) {
                ret = ret + " AND c.sian_codice_dop_igp='" + cod_dop + "' ";
            }
            if (!codice_bio.equals("")) {
                ret = ret + " AND c.sian_biologico='" + codice_bio + "' ";
            }
           
         
            if (!codcli.equals("")) {
                ret = ret + " AND a.mx_doc_clifor='" + codcli + "' ";
            }
            // Grouping on s.id as well keeps one row per vessel movement, so a movement spread
            // over two vessel movements yields two rows; the outer lotti filter works as in the
            // standard shape.
            ret = ret + " GROUP BY a.id,b.id,s.id ) AS x ";
               if (!lotto.equals("")) {
                ret = ret + " WHERE lotti LIKE '%"+lotto+"%' ";
            }
            // The outer GROUP BY on id_movimento,id_movvaso collapses rows left with the same
            // pair, and id_movimento orders movements that share a date.
            ret = ret + "GROUP BY id_movimento,id_movvaso ORDER BY data_oper,id_movimento ";
        }

        return ret;
    }

    /**
     * Builds the chart query on the same join core as the standard report, but the inner SELECT
     * has no GROUP BY. COUNT(*) therefore counts joined rows: one per movement, or one per
     * matching c_movimenti_etic row when a movement has several. The committente is always
     * GLOBAL_CODCOMM, and there are no classification, colour, code, lot, client or GIACENZA31
     * options.
     */
    private String selectReportMovimentiGRAFICO(String a_data, String da_data, String prodotto, String annata, String stato_fisico, int tipoStampa, String cod_oper) {
        String ret = "";
        prodotto = escapeSqlLiteral(prodotto);
        annata = escapeSqlLiteral(annata);
        cod_oper = escapeSqlLiteral(cod_oper);
        // cod_oper here is d.sian_cod_oper, so operations with no gen_t_oper_sian match are
        // counted under a NULL key; lotti is filled by a subquery that reads the @idmov value
        // assigned in the same row.
        ret = "SELECT cod_oper, COUNT(*) AS noper"
                + " FROM ( "
                + "SELECT a.invio_sian_id,a.mx_doc_clifor AS cod_clifor,IF(k.pers_fisica='N',IFNULL(k.rag_soc,''),CONCAT(IFNULL(k.nome,''),' ',IFNULL(k.cognome,''))) AS descr_clifor,IFNULL(m.serie,'') AS serie,IFNULL(m.n_etic_mov_da,'') AS fascette_da,IFNULL(m.n_etic_mov_a,'') AS fascette_a,IFNULL(m.qta_mov,'') AS fascette_tot,@idmov := b.id AS id_movimento, a.data_oper AS data_oper, d.sian_cod_oper AS cod_oper, a.azienda AS azienda, a.sotto_az AS sotto_az, a.icqrf AS icqrf, a.cod_committente AS cod_committente, a.data_oper AS data_doc_mx, a.tipo_oper, a.mx_doc_sigla AS sigla, IF(a.mx_doc_num <> 0, CONCAT(CAST(a.mx_doc_ser AS CHAR(50)), '/', CAST(a.mx_doc_num AS CHAR(50))), '') AS num_doc, b.cod_tipo_vino AS cod_tipo_vino, c.descrizione AS descr_prodotto, c.sian_annata AS annata, if(b.data_ido = '0000-00-00', NULL, b.data_ido) AS data_ido, b.num_prot_ido AS num_prot_ido, b.ente_cert AS ente_cert,b.confez AS confez, IFNULL((SELECT GROUP_CONCAT(CAST(y.cod_lotto AS CHAR) SEPARATOR '|') FROM c_movimenti_lotti AS y WHERE y.id_mov = @idmov GROUP BY y.id_mov),'') AS lotti, b.volume AS volume_nominale, b.qta AS qta,b.cod_prod_mx AS cod_mx "
                + "FROM c_operazioni AS a "
                + "LEFT JOIN c_movimenti AS b ON a.id = b.id_oper "
                + "LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente "
                + "LEFT JOIN gen_t_oper_sian AS d ON a.cod_oper = d.tipo_oper "
                + "LEFT JOIN c_movimenti_etic AS m ON b.id=m.id_mov "
                + "LEFT JOIN gen_ana_clifor AS k ON a.mx_doc_clifor=k.codice  AND a.azienda=k.azienda "
                + "WHERE !ISNULL(b.id) "
                + "AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + "AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   "
                + "AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' "
                + "AND a.cod_oper<>'AZZERAMENTO' ";

        if (da_data.equals("")) {
            da_data = "2017-01-01";
        }
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }
        ret = ret + " AND (a.data_oper >= '" + da_data + "' AND a.data_oper <= '" + a_data + "') ";
        if (!prodotto.equals("")) {
            ret = ret + "AND b.cod_tipo_vino = '" + prodotto + "' ";
        }
        if (!stato_fisico.equals("")) {
            ret = ret + "AND c.sian_cod_stato_fisico" + stato_fisico + " ";
        }
        if (!annata.equals("")) {
            ret = ret + "AND c.sian_annata = '" + annata + "' ";
        }
        if (!cod_oper.equals("")) {
            ret = ret + "AND d.sian_cod_oper = '" + cod_oper + "' ";
        }

        // Closing the derived table and grouping by cod_oper gives one (cod_oper, noper) row per
        // code, sorted by code, which is the order in which bars and slices appear.
        ret = ret + ") AS x GROUP BY cod_oper ORDER BY cod_oper  ";
        return ret;
    }

    /**
     * Makes a value fit inside a single-quoted SQL literal: each backslash is doubled, then each
     * single quote is doubled, so D'ORO becomes D''ORO and a\b becomes a\\b. A null input comes
     * back as null.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * Items for cmbx_classificazione; setListaClassificazione refills this list and then sets it
     * on the combo box.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_classificazione = FXCollections.observableArrayList();
    
    /**
     * Loads every row of sian_t_classificazione through a dbInteraction request and rebuilds the
     * list with a blank entry first, so the combo box offers no filter as its first choice. A row
     * that raises JSONException shows an alert and is skipped while the rest still load; a server
     * error leaves the earlier items in place.
     */
    private void setListaClassificazione() throws JSONException {
        List<Object> lista_pms = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<String> tipoSQL = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String strJson = "";
        String data_select = "";

        lastID.add(false);
        strSQL.add("SELECT * FROM sian_t_classificazione");
        tipoSQL.add("select");

        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            lista_classificazione.clear();
            lista_classificazione.add(new CodiceDescrizioneComboBox("", ""));
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_classificazione.add(new CodiceDescrizioneComboBox(rec.getString("codice"), rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
            cmbx_classificazione.setItems(lista_classificazione);

        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }
    
    /**
     * Items for cmbx_colore, refilled by setListaColore in the same way as the classification
     * list.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_colore = FXCollections.observableArrayList();

    /**
     * Same flow as setListaClassificazione, run against sian_t_colore; the blank first entry
     * leaves colore empty, which drops the sian_colore condition from the report query.
     */
    private void setListaColore() throws JSONException {
        List<Object> lista_pms = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<String> tipoSQL = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String strJson = "";
        String data_select = "";

        lastID.add(false);
        strSQL.add("SELECT * FROM sian_t_colore");
        tipoSQL.add("select");

        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            lista_colore.clear();
            lista_colore.add(new CodiceDescrizioneComboBox("", ""));
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_colore.add(new CodiceDescrizioneComboBox(rec.getString("codice"), rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
            cmbx_colore.setItems(lista_colore);

        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    } 
    
    /**
     * Runs once after FXML injection: it builds the three toggle groups with their defaults, loads
     * the three lookup lists, presets both dates and attaches the product search listener.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // Radio VINO
            groupTipoVino = new ToggleGroup();
            chk_imbo.setToggleGroup(groupTipoVino);
            chk_sfuso.setToggleGroup(groupTipoVino);
            chk_tutto.setToggleGroup(groupTipoVino);
            // Tutto matches neither text branch in the handlers, so the default adds no
            // physical-state condition.
            groupTipoVino.selectToggle(chk_tutto);

            //Radio STAMPA
            groupTipoStampa = new ToggleGroup();
            chk_pdf.setToggleGroup(groupTipoStampa);
            chk_xls.setToggleGroup(groupTipoStampa);
            
            //Radio TIPO STAMPA
           
            groupTipoStampa2 = new ToggleGroup();
            chk_estesa.setToggleGroup(groupTipoStampa2);
            chk_standard.setToggleGroup(groupTipoStampa2);

            // With these defaults, a new form prints the standard layout as XLS, which is
            // tipoStampa 2.
            groupTipoStampa2.selectToggle(chk_standard);
            groupTipoStampa.selectToggle(chk_xls);

            // A JSONException from either lookup jumps to the catch at the end, skipping the
            // biologico list, the date defaults and the product listener, and is only logged.
            setListaClassificazione();
            setListaColore();
            
            // fillComboBio handles its own errors. lista_bio stays set on the combo box as the
            // same list instance, so a later refill shows up without calling setItems again.
            fillComboBio();
            cmbx_biologico.setItems(lista_bio);
            
            //elementi correlati 
            dtp_alladata.setValue(LocalDate.now());
            dtp_dalladata.setValue(LocalDate.now());
           

            
          
            // al primo carattere digitato apre la ricerca prodotto
            editText_prodotto.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                try {
                    // The window opens only when the text changes from empty to one character;
                    // typing further characters, or pasting several at once, does not reopen it.
                    // The setText calls below fire this listener again: an empty result stops at
                    // the empty check, and a chosen code longer than one character stops at the
                    // length check.
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {
                            String name = editText_prodotto.getText().trim();
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoPool.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene((Pane) loader.load()));
                            SearchProdottoPool controller = (SearchProdottoPool) loader.getController();
                            // Seeds the product search with the single character just typed.
                            controller.setSearch(newValue, " ", "");
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();
                            String codice = controller.getCodice();
                            String descrizione = controller.getDesString();
                            String attoCert = controller.getAttoCert();
                            String anno = controller.getAnno();
                            String capacita = controller.getCapacita();
                            String id_prod = controller.getID();

                            // The field ends up holding the chosen product code, which is matched
                            // exactly against b.cod_tipo_vino, or is emptied when the window
                            // closes without a choice.
                            if (!codice.equals("")) {
                                editText_prodotto.setText(codice);
                            } else {
                                editText_prodotto.setText("");
                            }
                            stage.close();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while loading or running the search window is shown as an alert
                    // instead of leaving the listener as an exception.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });

        } catch (JSONException ex) {
            Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    @FXML
   private void btnSearchCodCli(ActionEvent event) throws IOException {
        // Opens the client/supplier search modally with the current GLOBAL_AZIENDA and
        // GLOBAL_SOTTOAZZ. A chosen code replaces editText_codcli and later filters
        // a.mx_doc_clifor; closing without a choice keeps the old value.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Clienti/Fornitori");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller = (SearchClientiController) loader.getController();
        controller.setFillIndirizzo(true, FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

       
        String codice = controller.getCodice();
        String descrizione = controller.getDescrizione();

        if (!codice.equals("")) {
            editText_codcli.setText(codice);
        }

    }
    @FXML
      private void btnClearCodCli(ActionEvent event)  {
        // Clearing the code removes the a.mx_doc_clifor condition from the next print.
        editText_codcli.setText("");
    }
     /**
      * Rebuilds lista_bio from sian_t_biologico. The blank entry is added before the server call,
      * so after a server error or a bad row the list holds the blank entry plus any rows read so
      * far. Unlike the other two loaders, it stops at the first failing row.
      */
     private void fillComboBio() {
        try {
            lista_bio.clear();
            lista_bio.add(new CodiceDescrizioneComboBox("", ""));

            List<String> tipoSQL = new ArrayList();
            List<String> strSQL = new ArrayList();
            List<Object> lista_pms = new ArrayList();
            List<Boolean> lastID = new ArrayList();
            String str = "";
            String data_select = "";

            lastID.add(false);

            tipoSQL.add("select");
            strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_biologico ");
            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Values are read with get().toString(), so a numeric codice or
                        // descrizione is taken as its text form.
                        lista_bio.add(new CodiceDescrizioneComboBox(rec.get("codice").toString(), rec.get("descrizione").toString()));
                        
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        return;
                    }
                }
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }
        } catch (JSONException ex) {
            Logger.getLogger(StampaInventarioController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
