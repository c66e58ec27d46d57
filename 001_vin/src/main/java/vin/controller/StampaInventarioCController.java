/*
 * JavaFX controller for an inventory screen over certified wine movements. It gathers filters from
 * the form (end date, product, vintage, DOP/IGP code, physical state and the global checkbox). It
 * turns them into one SQL SELECT text through selectReportInventarioC. btnActionGrafico sends that
 * query to the server and draws the returned totals as a bar chart and a pie chart.
 * btnActionStampa sends it as a Jasper report parameter and downloads the file the server
 * produces. initialize must run first, because it creates and preselects the toggle groups both
 * handlers read; company, sub-company, ICQRF, customer code and server address all come from
 * static fields of FXMLDocumentController.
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

import vin.Uility.JasperReport;

public class StampaInventarioCController implements Initializable {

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
    private HBox box_dopigp;
    @FXML
    private JFXTextField editText_coddopigp;
    @FXML
    private PieChart torta;

    @FXML
    private BarChart bar_chart;
    /**
     * Used only by btnActionStampa, to turn the report template name and parameters into the
     * request payload sent to the server.
     */
    JasperReport                    jasperReport               = new JasperReport();
    /**
     * All three groups stay null until initialize creates them and selects a default in each; the
     * handlers cast getSelectedToggle() straight away and rely on that selection.
     */
    ToggleGroup groupTipoVino=null;
    ToggleGroup groupTipoStampa=null;
    ToggleGroup groupTipoStampa2=null;

    /**
     * When checked, selectReportInventarioC adds no cod_committente condition, so movements of
     * every customer are summed.
     */
    @FXML
    private CheckBox chk_globale;
    @FXML
    void btnClearCodDop(ActionEvent event) {
      // With the field empty, selectReportInventarioC adds no DOP/IGP condition to the query.
      editText_coddopigp.setText("");

    }

    @FXML
    void btnSearchCodDop(ActionEvent event) throws JSONException, IOException {

        // Opens a modal lookup; showAndWait blocks this handler until the window closes, and only
        // then are the chosen code and description read back.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = loader.load();
        Scene scene = new Scene(rootLayout);
        Stage stage = new Stage();
        stage.setTitle("Codici Dop/IGP");
        stage.setScene(scene);
        SearchTableCodiceDescrizioneController controller = loader.getController();

        // The lookup must be told its source table before it is shown, here the DOP/IGP code
        // table.
        controller.setTable("sian_t_dopigp");

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        stage.showAndWait();
        String codice = controller.getCodice();
        String desc = controller.getDescrizione();

        // An empty code means the lookup closed without a pick, so any code already in the field
        // is kept.
        if (!codice.equals("")) {
          editText_coddopigp.setText(codice);
        }
    }

    @FXML
    void btnActionGrafico(ActionEvent event) throws JSONException {

        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico = "", nomeFileJRXML = "";

        String alladata = "";
        LocalDate endtime = dtp_alladata.getValue();
        if (endtime != null) {
            alladata = endtime.toString();
        }
        String dalladata = "";
        // The start date comes from the search helper rather than the form. The exact value
        // 2017-01-01 is used unchanged; any other date moves forward one day, e.g. "2023-07-31"
        // becomes "2023-08-01".
        LocalDate endtime2 = LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());
        if (endtime2 != null) {
           if(endtime2.toString().equals("2017-01-01") )
               dalladata = endtime2.toString();
           else
               dalladata =endtime2.plusDays(1).toString();
        }

        JFXRadioButton chk_TipoVino = (JFXRadioButton) groupTipoVino.getSelectedToggle();
        JFXRadioButton chk_TipoStampa = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2 = (JFXRadioButton) groupTipoStampa2.getSelectedToggle();

        if (!chk_TipoStampa2.getText().equals("Standard")) tipoStampa2 = 1;
        if (chk_TipoStampa.getText().equals("PDF"))
            tipoStampa = 1;
        else
            tipoStampa = 2;

        // The fragment is glued directly after the column name: "Imbottigliato" gives "<>'1'",
        // "Sfuso" gives "='1'", and "Tutto" leaves it empty so no state filter is added.
        if (chk_TipoVino.getText().equals("Imbottigliato")) {
            stato_fisico = "<>'1'";
        } else if (chk_TipoVino.getText().equals("Sfuso")) {
            stato_fisico = "='1'";
        }

        String annata = editText_annata.getText().trim();
        String prodotto = editText_prodotto.getText().trim();
        String idoDoPIGp = editText_coddopigp.getText().trim();

        // The end date is required; with it empty, the handler shows a toast and stops before any
        // query is built or sent.
        if (alladata.equals("")) {
          FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }

        XYChart.Series series1 = new XYChart.Series();

        boolean globale = chk_globale.selectedProperty().getValue();
        String strWHERE = selectReportInventarioC(dalladata, alladata, annata, prodotto, stato_fisico,idoDoPIGp,globale);

        List<String> tipoSQL = new ArrayList<String>(), strSQL = new ArrayList<String>();
        List<Object[]> queryListValue = new ArrayList<>();
        String str = "", data_select = "";
        List<Boolean> lastID = new ArrayList<>();
        // One statement only, so every parallel list holds exactly one entry: the statement type,
        // its SQL and its lastID flag.
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add(strWHERE);

        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        // The JSON payload is prefixed with "dbInteraction#@"; a reply containing "#ERR:" is shown
        // as an error alert instead of being parsed.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,
            "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            bar_chart.getData().clear();
            ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList();

            double tot = 0D;
            // Each row yields one bar and one pie slice keyed by its code, and its quantity is
            // added to tot.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String prod = rec.get("codice").toString();
                Double pr = rec.getDouble("qta");
                series1.getData().add(new XYChart.Data(prod, pr));
                pieChartData.add(new PieChart.Data(prod, pr));
                tot = pr + tot;
            }

            // The series name shows the grand total, e.g. rows of 100.0 and 50.5 give the legend
            // "150.5".
            series1.setName(tot + "");

            // setAll replaces the previous series and slices, so pressing the button again does
            // not stack old results.
            bar_chart.getData().setAll(series1);

            torta.getData().setAll(pieChartData);
        } else{
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,  "ERRORE", "", data_select);
        }
    }

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();

        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico = "", nomeFileJRXML = "";


        String alladata = "";
        LocalDate endtime = dtp_alladata.getValue();
        if (endtime != null) {
            alladata = endtime.toString();
        }
        String dalladata = "";
        // Checked before getMonthValue so the null end date never reaches the start-date
        // calculation below.
        if (endtime == null) {
          FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }


      int mese = endtime.getMonthValue();
      // The start date follows a season that begins on 1 August. If getIfChiusuraNeverWBS returns
      // true, the start is fixed at 2017-01-01. Otherwise, with end 2024-03-15 (month 3, before
      // August), the start is getDataPerStampaDalla("2024"), or "2023-08-01" if that returns
      // empty. With end 2024-10-10, it is getDataPerStampaDallaPrima("2024"), or "2024-08-01". An
      // end year later than the current year uses 1 August of the current year.
      if (FXMLDocumentController.ricerca.getIfChiusuraNeverWBS(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF)) {
        dalladata="2017-01-01";
      }
      else {
        String anno=String.valueOf(endtime.getYear());
        if (LocalDate.now().getYear()>=endtime.getYear()) {
          if (mese<8) {
            dalladata = FXMLDocumentController.ricerca.getDataPerStampaDalla(String.valueOf(Integer.parseInt(anno)));
            if (dalladata.equals("")){
              dalladata = (Integer.parseInt(anno)-1)+"-08-01";
            }
          }
          else{
            String datas = FXMLDocumentController.ricerca.getDataPerStampaDallaPrima(anno);
            if (!datas.equals("")) {
              dalladata=datas;
            }
            else {
              dalladata = anno+"-08-01";
            }
          }
        }
        else {
          dalladata = String.valueOf(LocalDate.now().getYear())+"-08-01";
        }
      }

        JFXRadioButton chk_TipoVino = (JFXRadioButton) groupTipoVino.getSelectedToggle();
        JFXRadioButton chk_TipoStampa = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2 = (JFXRadioButton) groupTipoStampa2.getSelectedToggle();

        if (!chk_TipoStampa2.getText().equals("Standard")) tipoStampa2 = 1;
        if (chk_TipoStampa.getText().equals("PDF"))
            tipoStampa = 1;
        else
            tipoStampa = 2;

        if (chk_TipoVino.getText().equals("Imbottigliato")) {
            stato_fisico = "<>'1'";
        } else if (chk_TipoVino.getText().equals("Sfuso")) {
            stato_fisico = "='1'";
        }

        String annata = editText_annata.getText().trim();
        String prodotto = editText_prodotto.getText().trim();
        String idoDoPIGp = editText_coddopigp.getText().trim();

        if (alladata.equals("")) {
          FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }

        boolean globale = chk_globale.selectedProperty().getValue();
        String strWHERE = selectReportInventarioC(dalladata, alladata, annata, prodotto, stato_fisico,idoDoPIGp,globale);

        // key and value are parallel lists, so the order of the adds pairs each name with its
        // value, e.g. A_DATA with alladata and QUERY with the full SQL.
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

        // PDF output uses the inventario_idoP template and every other choice uses
        // inventario_idoE; tipoStampa is also passed on so the payload carries the output type.
        if (tipoStampa == 1) {
            nomeFileJRXML = "inventario_idoP.jrxml";
        } else {
            nomeFileJRXML = "inventario_idoE.jrxml";
        }

        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
        // The server replies with the name of the generated file, which downloadFileTemp then
        // fetches.
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,
            "JasperReport#@" + resp);

        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }

    // Escapes user-typed text for use inside a quoted SQL literal
    private static String escapeSql(String text) {
        // Each backslash is doubled and each single quote becomes two, e.g. D'Alba becomes
        // D''Alba, so the text stays inside its quoted literal.
        return text.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns a derived table aliased a. The inner query groups one row per company, sub-company,
     * ICQRF, customer, wine type, protocol number, certifying body and IDO date.
     */
    private String selectReportInventarioC(String da_data, String a_data, String annata, String prodotto,
            String stato_fisico,String cod_dop,boolean globale) {
        String ret = "";

        // PEZZI follows the sign of qta, e.g. qta -3 with confez 2 counts -2. A zero date
        // '0000-00-00' is reported as NULL. The customer name is rag_soc, or else "cognome nome"
        // when rag_soc is empty.
        ret = "SELECT * FROM ( "
                + "SELECT a.cod_tipo_vino AS CODICE, b.descrizione AS DESCRIZIONE, b.sian_annata AS ANNATA, SUM(a.qta) AS QTA,"
                + " SUM(a.litri) AS LITRI, SUM(IF(a.qta >= 0, a.confez,(-1)*a.confez)) AS PEZZI, a.num_prot_ido AS PROTOCOLLO,"
                + " a.ente_cert AS ENTE, IF(a.data_ido = '0000-00-00',NULL,a.data_ido) AS DATA,  a.cod_committente AS cod_committente,\n"
                + " IF(IFNULL(clifor.rag_soc,'')='',CONCAT(IFNULL(clifor.cognome,''),' ',IFNULL(clifor.nome,'')),IFNULL(clifor.rag_soc,'')) AS ragsoc_codcommittente \n"
                + "FROM c_movimenti AS a "
                + "LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice "
                + "AND a.azienda = b.azienda "
                + "AND a.sotto_az = b.sotto_az "
                + "AND a.icqrf = b.icqrf "
                + "AND a.cod_committente = b.cod_committente "
                + "LEFT JOIN c_operazioni AS c ON a.id_oper = c.id " 
                + " LEFT JOIN gen_ana_clifor AS clifor ON a.cod_committente=clifor.codice AND a.azienda=clifor.azienda AND a.sotto_az=clifor.sotto_az"
                + " WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                + " AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   ";

        // Without the global flag, rows are limited to the current customer code, or to rows with
        // an empty customer code when none is set.
        if(!globale){
          if (! FXMLDocumentController.GLOBAL_CODCOMM.equals("") )
              ret = ret + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
          else
              ret = ret + " AND a.cod_committente='' ";
        }

        // An empty end date falls back to today.
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }

        // Product, vintage and DOP/IGP code are typed text and go through escapeSql. stato_fisico
        // is appended raw, since it only ever holds one of the two fixed fragments set by the
        // handlers.
        if (!prodotto.equals("")) {
            ret = ret + "AND a.cod_tipo_vino = '" + escapeSql(prodotto) + "' ";
        }

        if (!stato_fisico.equals("")) {
            ret = ret + "AND b.sian_cod_stato_fisico" + stato_fisico + " ";
        }

        if (!annata.equals("")) {
            ret = ret + "AND b.sian_annata = '" + escapeSql(annata) + "' ";
        }

        if (!cod_dop.equals("")) {
            ret = ret + "AND b.sian_codice_dop_igp = '" + escapeSql(cod_dop) + "' ";
        }

        // Both date bounds are inclusive on the operation date. Only rows with
        // sian_atto_certificato '2' are kept, and rows whose physical state is '2' are dropped.
        ret = ret + "AND c.data_oper <= '" + a_data + "' AND c.data_oper >= '" + da_data + "'"
                + " AND b.sian_atto_certificato = '2' AND b.sian_cod_stato_fisico <> '2' "
                + "GROUP BY a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.cod_tipo_vino, a.num_prot_ido, a.ente_cert, IF(a.data_ido = '0000-00-00',NULL,a.data_ido) "
                + ") AS a ";
        return ret;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        groupTipoVino = new ToggleGroup();
        chk_imbo.setToggleGroup(groupTipoVino);
        chk_sfuso.setToggleGroup(groupTipoVino);
        chk_tutto.setToggleGroup(groupTipoVino);
        // Defaults are "Tutto" for state, Standard for layout and XLS for output, so each group
        // has a selection before any handler runs.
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
        // The handlers never read dtp_dalladata; they derive the start date themselves.
        dtp_dalladata.setValue(LocalDate.of(2017, Month.JANUARY, 1));

        // The product lookup opens only when the field's text becomes exactly one character, i.e.
        // on the first keystroke. The setText calls below re-enter this listener; the empty-text
        // check stops the clear case from reopening the window.
        editText_prodotto.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (!newValue.equals("")) {
                    if (newValue.length() == 1) {
                        String search = editText_prodotto.getText().trim();

                        FXMLLoader loader = new FXMLLoader(
                                getClass().getResource("/vin/view/SearchProdottoPool.fxml"));

                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchProdottoPool controller = loader.getController();
                        // The single typed character seeds the lookup's search.
                        controller.setSearch(newValue," ","");

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        String codice = controller.getCodice();
                        String desc = controller.getDesString();
                        String attocert = controller.getAttoCert();
                        String annid = controller.getAnno();
                        String lotto = controller.getCapacita();
                        String id = controller.getID();
                        if (!codice.equals(""))
                            editText_prodotto.setText(codice);
                        else
                            editText_prodotto.setText("");
                        stage.close();
                    }
                }
            } catch (Exception ex) {
              // Any failure loading or running the lookup is shown as an error alert, not thrown
              // out of the listener.
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
            }
        });
    }

}
