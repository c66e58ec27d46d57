/*
 * A JavaFX controller for a form that prints a report of duplicated documents. These are
 * operations that share the same document sigla, series and number. The print button runs gostampa
 * under a WorkIndicatorDialog. gostampa reads the form's filters and has stampaDocDup build a
 * grouped SQL string. That string and the company keys from FXMLDocumentController's globals are
 * packed by JasperReport.JSONjr into a request sent to the server, and the reply is downloaded as
 * a file or shown as an error. initialize must run first, because it creates the toggle groups
 * that gostampa reads.
 */
package vin.controller;

import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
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
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Alert;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

public class StampaDocDuplicatiController implements Initializable {

    //------------------------------------- System var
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
    private JFXTextField editText_sigla;
    @FXML
    private JFXTextField editText_serie;
    @FXML
    private JFXTextField editText_numero;
    @FXML
    private JFXTextField editText_progressivo;

    @FXML
    private HBox box_dopigp;
    @FXML
    private JFXTextField editText_coddopigp;

    @FXML
    private PieChart torta;

    /**
     * One instance per controller, used only to build the report request payload in gostampa.
     */
    JasperReport jasperReport = new JasperReport();

    /**
     * These stay null until initialize creates them, so gostampa depends on initialize having run.
     */
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;

    //------------------------------------ System Function
    @FXML
    void btnClearCodDop(ActionEvent event) {
        // An empty code makes stampaDocDup leave out the DOP/IGP condition entirely.
        editText_coddopigp.setText("");
    }

    @FXML
    void btnSearchCodDop(ActionEvent event) throws JSONException, IOException {
        // Opens a modal lookup over the sian_t_dopigp table; showAndWait blocks here until the
        // user closes the dialog, so the code read afterwards reflects the choice.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = (Parent) loader.load();
        Scene scene = new Scene(rootLayout);
        Stage stage = new Stage();
        stage.setTitle("Codici Dop/IGP");
        stage.setScene(scene);
        SearchTableCodiceDescrizioneController controller = (SearchTableCodiceDescrizioneController) loader.getController();
        controller.setTable("sian_t_dopigp");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        stage.showAndWait();

        String codice = controller.getCodice();
        String sede = controller.getDescrizione();

        // An empty code means nothing was picked, so the field keeps its previous value instead of
        // being cleared.
        if (!codice.equals("")) {
            editText_coddopigp.setText(codice);
        }

    }

    /**
     * Kept as a field so the end-notification lambda can reset it to null once the task reports
     * its result.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    void btnActionGrafico(ActionEvent event) throws JSONException {
    }

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {

        // The dialog is owned by the window that holds the annata field, which is the form's own
        // window.
        wd = new WorkIndicatorDialog(editText_annata.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });
        // The lambda runs gostampa; checked exceptions are only logged, and it returns 1 whether
        // the print succeeded or not.
        wd.exec("123", inputParam -> {

            try {
                gostampa();
            } catch (JSONException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);

            } catch (IOException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);

            } catch (ParseException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }

            return 1;
        });

    }

    /**
     * Collects the form values, fills defaults, builds the query and sends it to the server, then
     * either downloads the produced file or shows the server's error text.
     */
    private void gostampa() throws JSONException, IOException, ParseException {
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";

        String alladata = "";
        // An empty date picker leaves the string empty; the defaults are applied further down.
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

        // The choice is made by comparing the button label, so changing the text "Standard" in the
        // view changes which branch is taken.
        if (chk_TipoStampa2.getText().equals("Standard")) {
            tipoStampa2 = 0;
        } else {
            tipoStampa2 = 1;
        }

        //EXPORT TYPE: 1=PDF  ,  2=XLS
        if (chk_TipoStampa.getText().equals("PDF")) {
            tipoStampa = 1;
            nomeFileJRXML = "";
        } else {
            tipoStampa = 2;
        }

        // stato_fisico holds both the operator and the quoted literal, for example "<>'1'" for
        // bottled and "='1'" for bulk. "Tutto" leaves it empty, so no physical-state filter is
        // added.
        if (chk_TipoVino.getText().equals("Imbottigliato")) {
            stato_fisico = "<>'1'";
        } else if (chk_TipoVino.getText().equals("Sfuso")) {
            stato_fisico = "='1'";
        }

        String annata = "";
        annata = editText_annata.getText().trim();

        //string prodotto
        String prodotto = "";
        prodotto = editText_prodotto.getText().trim();

        String cod_dopigp = "";
        cod_dopigp = editText_coddopigp.getText().trim();

        //string codice operazione
        String cod_oper = "";
        cod_oper = editText_codoper.getText().trim();

        //string sigla
        String sigla = "";
        sigla = editText_sigla.getText().trim();

        //string serie
        String serie = "";
        serie = editText_serie.getText().trim();

        //string numero
        String numero = "";
        numero = editText_numero.getText().trim();

        //string progressivo
        String progressivo = "";
        progressivo = editText_progressivo.getText().trim();

        // Defaults: an empty end date becomes today, and an empty start date becomes 2017-01-01.
        // With both cleared, the range is 2017-01-01 to today; because initialize sets both
        // pickers to today, an untouched form covers only today.
        if (alladata.equals("")) {
            alladata = LocalDate.now().toString();
        }
        if (dalladata.equals("")) {
            dalladata = "2017-01-01";
        }
        String stringa = "";
        stringa = stampaDocDup(alladata, dalladata, prodotto, annata, cod_oper, sigla, serie, numero, progressivo, cod_dopigp, stato_fisico);
        key = new ArrayList<>();
        value = new ArrayList<>();

        // key and value are parallel lists: the entry at index i of key names the entry at index i
        // of value, so the two add sequences must stay in the same order.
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
        //FILE TYPE 1=PDF 2=XLS
        int tipoFile = tipoStampa;
        nomeFileJRXML = "movimenti_docdup.jrxml";
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoFile, "");

        // The request is the prefix "JasperReport#@" followed by the JSON payload. A reply
        // containing "#ERR:" is shown as an error message; any other reply is treated as the name
        // of the generated file.
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
        if (!nomeFile.contains("#ERR:")) {
            FXMLDocumentController.util.downloadFileTemp(nomeFile);
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", nomeFile);
        }

    }

    /**
     * Counts operations per document for the current company, sub-company and ICQRF. It keeps
     * operations whose type is not 'C' or is null, whose SIAN code is CASD or USSD, and whose
     * sigla is neither CL nor SL.
     */
    private String stampaDocDup(String a_data, String da_data, String prodotto, String annata, String cod_oper, String sigla, String serie, String numero, String progressivo, String cod_dopigp, String stato_fisico) {
        String stringa = "SELECT COUNT(a.id) AS conto,a.id,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.data_oper AS data_oper,a.mx_doc_sigla AS sigla_documento,a.mx_doc_ser AS serie_documento,a.mx_doc_num AS numero_documento,a.mx_doc_clifor AS clifor_documento,v.sian_cod_oper AS cod_oper,a.tipo_oper "
                + "FROM c_operazioni AS a LEFT JOIN gen_t_oper_sian AS v ON a.cod_oper=v.tipo_oper "
                + "WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND (a.tipo_oper<>'C' OR ISNULL(a.tipo_oper)) AND (v.sian_cod_oper='CASD' OR v.sian_cod_oper='USSD' ) AND (a.mx_doc_sigla<>'CL' AND a.mx_doc_sigla<>'SL')";

        // The same defaults as in gostampa are repeated here, so the method still gives a bounded
        // date range when called with empty dates.
        if (da_data.equals("")) {
            da_data = "2017-01-01";
        }
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }
        // LocalDate.toString gives yyyy-MM-dd, so the quoted literals compare correctly as dates,
        // and both bounds are inclusive.
        stringa += " AND (a.data_oper >= '" + da_data + "' AND a.data_oper <= '" + a_data + "')   ";        

        // Without a sigla filter, an empty sigla is excluded, so operations that have no document
        // code are not grouped together as false duplicates.
        if (!sigla.equals("")) {
            // escape user input before embedding it in the SQL literal
            String siglaSql = sigla.replace("\\", "\\\\").replace("'", "''");
            stringa += "AND a.mx_doc_sigla='" + siglaSql + "' ";
        } else {
            stringa += "AND a.mx_doc_sigla<>'' ";
        }
        // Each optional filter doubles backslashes and single quotes before quoting the value. For
        // example, a series typed as O'A is embedded as 'O''A'.
        if (!cod_oper.equals("")) {
            stringa += "AND v.sian_cod_oper='" + cod_oper.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        if (!serie.equals("")) {
            stringa += "AND a.mx_doc_ser='" + serie.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        if (!numero.equals("")) {
            stringa += "AND a.mx_doc_num='" + numero.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        if (!progressivo.equals("")) {
            stringa += "AND a.invio_sian_id='" + progressivo.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        // product, vintage, DOP/IGP code and wine type: the operation must hold a movement of such a product
        String mov = "";
        // mov gathers conditions on the movement row b and its product data c. These conditions
        // are only applied through the EXISTS subquery below.
        if (!prodotto.equals("")) {
            mov += "AND b.cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        if (!annata.equals("")) {
            mov += "AND c.sian_annata='" + annata.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        if (!cod_dopigp.equals("")) {
            mov += "AND c.sian_codice_dop_igp='" + cod_dopigp.replace("\\", "\\\\").replace("'", "''") + "' ";
        }
        if (!stato_fisico.equals("")) {
            // The value is appended raw, directly after the column name, because it already holds
            // the operator and its quotes.
            mov += "AND c.sian_cod_stato_fisico" + stato_fisico + " ";
        }
        // The subquery is correlated by b.id_oper=a.id. An operation therefore qualifies only if
        // at least one of its own movements matches every product condition.
        if (!mov.equals("")) {
            stringa += "AND EXISTS (SELECT b.id FROM c_movimenti AS b LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino=c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente WHERE b.id_oper=a.id " + mov + ") ";
        }
        // Grouping by sigla, series and number with HAVING conto>1 keeps only documents used by
        // two or more operations. For example, three operations on sigla DDT, series A, number 5
        // give one row with conto 3.
        stringa += "GROUP BY a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num HAVING conto>1 ORDER BY a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num";
        return stringa;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        groupTipoVino = new ToggleGroup();
        chk_imbo.setToggleGroup(groupTipoVino);
        chk_sfuso.setToggleGroup(groupTipoVino);
        chk_tutto.setToggleGroup(groupTipoVino);
        // Initial choices are all wine types, the standard layout and XLS output.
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
        dtp_dalladata.setValue(LocalDate.now());

        // The lookup opens only when a change leaves exactly one character, typically the first
        // key typed into an empty field. That character is passed as the search text.
        editText_prodotto.textProperty().addListener((observable, oldValue, newValue) -> {
            try {

                if (!newValue.equals("") && newValue.length() == 1) {
                    String prodotto = editText_prodotto.getText().trim();

                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoPool.fxml"));

                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));

                    SearchProdottoPool controller = loader.<SearchProdottoPool>getController();
                    controller.setSearch(newValue, " ", "");
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();

                    String codice = controller.getCodice();
                    String sede = controller.getDesString();
                    String strcarico = controller.getAttoCert();
                    String yearcarico = controller.getAnno(); // was int/double/int: these getters return text
                    String kversamento = controller.getCapacita();
                    String id = controller.getID();

                    // The chosen code replaces the typed character. Setting an empty string does
                    // not reopen the dialog, because the listener ignores empty text.
                    if (!codice.equals("")) {
                        editText_prodotto.setText(codice);
                    } else {
                        editText_prodotto.setText("");
                    }

                    stage.close();
                }
            } catch (Exception ex) {
                // Any failure while loading or using the lookup is shown to the user in an error
                // alert rather than propagated.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
            }
        });
    }
}
