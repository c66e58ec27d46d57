/*
 * Collects report filters from a print dialog, turns them into a MySQL query string and sends a
 * report request to the server at GLOBAL_IP and GLOBAL_PORT, then downloads the file name it
 * returns. setStampa stores a report mode, shows or hides the matching widgets and preselects
 * defaults. btnStampa later reads that same stored mode, checks the required dates, builds the
 * query with a selectReport method and sends it together with the header values. Two lookup
 * handlers open modal search windows that fill the product and DOP/IGP text fields. Company,
 * sub-company, ICQRF and committente values come from static fields of FXMLDocumentController and
 * are spliced into the queries.
 */
package vin.controller;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONException;

import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JasperReport;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

public class StampeController implements Initializable {

    @FXML
    DatePicker dtp_alladata;
    @FXML
    Button btnstampa;
    @FXML
    DatePicker dtp_dalladata;

    @FXML
    RadioButton chk_sfuso;
    @FXML
    RadioButton chk_standard;
    @FXML
    RadioButton chk_estesa;
    @FXML
    RadioButton chk_imbo;
    @FXML
    RadioButton chk_tutto;
    @FXML
    RadioButton chk_pdf;
    @FXML
    RadioButton chk_xls;
    /**
     * Made read-only in initialize. Its text changes only through btnSearchCodDop, which fills it
     * from the lookup, and btnClearCodDop, which empties it.
     */
    @FXML
    TextField editText_coddopigp;
    @FXML
    Label label_title;
    @FXML
    Label label_dalladata;
    @FXML
    Label label_alladata;
    @FXML
    Label label_prodotto;
    @FXML
    Label label_codoper;
    @FXML
    Label label_annata;
    /**
     * Shown, together with label_coddopigp, only by the Inventario mode in setStampa; every other
     * mode listed there hides both.
     */
    @FXML
    HBox box_dopigp;
    @FXML
    Label label_coddopigp;
    @FXML
    TextField editText_prodotto;
    @FXML
    TextField editText_codoper;
    @FXML
    TextField editText_annata;

    /**
     * Three independent radio groups: wine state (bottled, bulk, all), output format (PDF or XLS)
     * and layout (standard or extended). They are built in initialize and stay null until then.
     * btnStampa reads the selected toggle of each group, so each group needs a selection before
     * printing.
     */
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;

    /**
     * jasperReport.JSONjr turns the template name, the key/value parameters and the format into
     * the text that follows the JasperReport#@ prefix; sk1Comm carries that text to the server in
     * btnStampa.
     */
    JasperReport jasperReport = new JasperReport();
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();

    /**
     * Static, so every instance of this controller shows its validation messages through the same
     * toast object.
     */
    static ToastFXMessages toast = new ToastFXMessages();
    /**
     * Assigned in initialize. btnStampa uses it to download the generated file and to show errors,
     * so it stays null if initialize fails before assigning it.
     */
    public Utility util;

    /**
     * Per-instance state. setStampa holds the mode stored by the method of the same name and
     * drives the switch in btnStampa. nomeFile keeps the last file name returned by the server.
     * strWHERE keeps the last full query string and is reset to empty at the start of each print.
     */
    String setStampa = "", nomeFile = "", strWHERE = "";

    /**
     * Runs once after FXML injection. Utility is built first, and it is the only call in this
     * block that can throw the caught IOException. If it throws, the toggle groups and the product
     * listener that follow are never created, and groupTipoVino and the other groups stay null.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            util = new Utility();
            // The code is picked from a lookup rather than typed, so the field only reflects what
            // btnSearchCodDop returns.
            editText_coddopigp.setEditable(false);

            // Putting the three wine-state buttons in one ToggleGroup makes them mutually
            // exclusive. setStampa later selects chk_tutto, which deselects the other two.
            groupTipoVino = new ToggleGroup();
            chk_imbo.setToggleGroup(groupTipoVino);
            chk_sfuso.setToggleGroup(groupTipoVino);
            chk_tutto.setToggleGroup(groupTipoVino);

            // PDF versus XLS. btnStampa maps the button labelled PDF to format 1 and anything else
            // to format 2.
            groupTipoStampa = new ToggleGroup();
            chk_pdf.setToggleGroup(groupTipoStampa);
            chk_xls.setToggleGroup(groupTipoStampa);

            // Standard versus extended layout. btnStampa turns this choice into tipoStampa2: 0 for
            // the button labelled Standard and 1 otherwise.
            groupTipoStampa2 = new ToggleGroup();
            chk_estesa.setToggleGroup(groupTipoStampa2);
            chk_standard.setToggleGroup(groupTipoStampa2);

            // typing the first character opens the product search dialog
            editText_prodotto.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                try {
                    // The lookup opens only when the text becomes exactly one character. Pasting a
                    // longer code into the empty field does not open it, and clearing the field
                    // produces an empty string, which is skipped.
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {
                            editText_prodotto.getText().trim();
                            // The resource path is absolute on the classpath. loader.load() must
                            // run before getController, which returns null until the FXML has been
                            // loaded.
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoPool.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene((Pane) loader.load()));
                            SearchProdottoPool controller = loader.getController();
                            controller.setSearch(newValue, " ", "");
                            // initModality must be called before the stage is shown. With
                            // APPLICATION_MODAL and showAndWait, this handler blocks until the
                            // user closes the lookup, so getCodice below reads the final choice.
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();
                            String codice = controller.getCodice();
                            controller.getDesString();
                            controller.getAttoCert();
                            controller.getAnno();
                            controller.getCapacita();
                            controller.getID();

                            // Writing the field re-enters this listener. An empty string is
                            // skipped by the first check and a code longer than one character by
                            // the length check, but a one-character code would open the lookup
                            // again.
                            if (!codice.equals("")) {
                                editText_prodotto.setText(codice);
                            } else {
                                editText_prodotto.setText("");
                            }
                            stage.close();
                        }
                    }
                } catch (Exception ex) {
                    // Any exception from loading or running the lookup is shown as an error alert
                    // through FXMLDocumentController.util, the static helper of the main
                    // controller, not through this class's util field.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });

        } catch (IOException ex) {
            // The failure is only logged. The dialog still opens, but without toggle groups or the
            // product listener.
            Logger.getLogger(StampeController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Empties the DOP/IGP code field. Together with btnSearchCodDop, it is the only code in this
     * class that writes that field.
     */
    @FXML
    void btnClearCodDop(ActionEvent event) {
        editText_coddopigp.setText("");
    }

    /**
     * Opens the generic code/description lookup on table sian_t_dopigp in a modal, resizable
     * window. When the window closes, the chosen code is copied into editText_coddopigp.
     * JSONException and IOException from loading are not caught here and propagate to the caller.
     */
    @FXML
    void btnSearchCodDop(ActionEvent event) throws JSONException, IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = (Parent) loader.load();
        Scene scene = new Scene(rootLayout);
        Stage stage = new Stage();
        stage.setTitle("Codici Dop/IGP");
        stage.setScene(scene);

        SearchTableCodiceDescrizioneController controller = loader.getController();
        // setTable must run after load, when the controller exists, and before showAndWait, which
        // blocks until the window closes.
        controller.setTable("sian_t_dopigp");

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        stage.showAndWait();
        String cod = controller.getCodice();
        controller.getDescrizione();
        // An empty code leaves the current value in place, whereas the product lookup in
        // initialize clears its field in the same case.
        if (!cod.equals("")) {
            editText_coddopigp.setText(cod);
        }

    }

    /**
     * Builds and sends the report for the stored mode. The switch handles only ProgressivoGiacenza
     * and InventarioM; any other value of setStampa ends the method without sending anything.
     * Parameters travel as two parallel lists, key and value, matched by position, so each key.add
     * must be paired with a value.add in the same order. JSONException and IOException from the
     * request or the download are shown as an error alert.
     */
    @FXML
    public void btnStampa() {
        try {
            List<String> key = new ArrayList<>();
            List<Object> value = new ArrayList<>();
            int tipoStampa = 0, tipoStampa2 = 0;
            String stato_fisico = "", nomeFileJRXML = "";
            String alladata = "";
            // A cleared DatePicker gives null, which becomes an empty string; the mode checks
            // below treat that as a missing required date. LocalDate.toString yields yyyy-MM-dd,
            // the form written into the date comparisons of the queries.
            LocalDate alladataDate = dtp_alladata.getValue();
            if (alladataDate != null) {
                alladata = alladataDate.toString();
            }
            String dalladata = "";
            LocalDate dalladataDate = dtp_dalladata.getValue();
            if (dalladataDate != null) {
                dalladata = dalladataDate.toString();
            }
            // Each cast reads the selected button of a group, and getSelectedToggle returns null
            // when nothing is selected. These lines therefore depend on setStampa having selected
            // chk_tutto, a format button and chk_standard beforehand, which every mode in its
            // switch does.
            RadioButton chk_TipoVino = (RadioButton) groupTipoVino.getSelectedToggle();
            RadioButton chk_TipoStampa = (RadioButton) groupTipoStampa.getSelectedToggle();
            RadioButton chk_TipoStampa2 = (RadioButton) groupTipoStampa2.getSelectedToggle();

            // Buttons are matched on their visible text, so the FXML labels must stay exactly
            // Standard, PDF, Imbottigliato and Sfuso for these branches to pick the right values.
            if (!chk_TipoStampa2.getText().equals("Standard")) {
                tipoStampa2 = 1;
            }

            // Format 1 means PDF and 2 means anything else. The same number picks the P or E
            // template below and is passed on to JSONjr.
            if (chk_TipoStampa.getText().equals("PDF")) {
                tipoStampa = 1;
            } else {
                tipoStampa = 2;
            }

            // stato_fisico is a ready-made SQL comparison that gets appended right after a column
            // name. Bottled gives sian_cod_stato_fisico<>'1' and bulk gives
            // sian_cod_stato_fisico='1'. The all button leaves it empty, so no condition is added.
            if (chk_TipoVino.getText().equals("Imbottigliato")) {
                stato_fisico = "<>'1'";
            } else if (chk_TipoVino.getText().equals("Sfuso")) {
                stato_fisico = "='1'";
            }

            String codoper = editText_codoper.getText().trim();
            String annata = editText_annata.getText().trim();
            String prodotto = editText_prodotto.getText().trim();
            editText_coddopigp.getText().trim();
            String resp = "";
            // Reset before the switch, so a mode that builds no query does not leave an earlier
            // query in strWHERE.
            strWHERE = "";

            switch (setStampa) {
                case "ProgressivoGiacenza":
                    // Both dates are required here. The first missing one shows a toast and
                    // returns before any request is made, so with both dates empty only the Alla
                    // Data message appears.
                    if (alladata.equals("")) {
                        toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
                        return;
                    }
                    if (dalladata.equals("")) {
                        toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
                        return;
                    } else {
                        String where = "";
                        // The wine-state condition is appended to the end of the string returned
                        // by selectReportProgressivoGiacenza. That works only because that query
                        // ends inside its WHERE clause.
                        if (!stato_fisico.equals("")) {
                            where = " AND sian_cod_stato_fisico" + stato_fisico + " ";
                        }
                        // Arguments go in the order a_data, da_data, matching that method's
                        // signature. Swapping them would invert the range, and only a single-day
                        // range would return rows. Example: for product X and bulk wine, the query
                        // ends with the date range, AND a.cod_tipo_vino = 'X', and then AND
                        // sian_cod_stato_fisico='1'.
                        strWHERE = selectReportProgressivoGiacenza(alladata, dalladata, prodotto, tipoStampa2, codoper) + where;
                        // Seven keys and seven values, in the same order: both dates, the query,
                        // then company, sub-company, ICQRF and committente.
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

                        // The template name ends in P for format 1 and in E otherwise; the same
                        // rule applies in the InventarioM branch.
                        if (tipoStampa == 1) {
                            nomeFileJRXML = "inventarioprogressivo_stdP.jrxml";
                        } else {
                            nomeFileJRXML = "inventarioprogressivo_stdE.jrxml";
                        }
                        // JSONjr receives the template, the parallel parameter lists and the
                        // format. Its result is sent to the server after the JasperReport#@
                        // prefix, and the server's reply is used as the file name that
                        // downloadFileTemp fetches.
                        resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
                        nomeFile = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
                        util.downloadFileTemp(nomeFile);
                        break;
                    }
                // Both failed date checks above return, and the break sits inside the else, so
                // control never falls from ProgressivoGiacenza into this case.
                case "InventarioM":
                    if (alladata.equals("")) {
                        toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
                        return;
                    } else {
                        // stock at the date: movements since the last WBS closing, as the other inventory prints
                        LocalDate inizio = LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());
                        // The lower bound is the day after the date held by the main search
                        // object, so operations dated on that day are not summed. The one
                        // exception is when that date equals the fixed start date used as the
                        // default by the other queries; then it is kept unchanged. Example: a
                        // stored date D gives a range from D+1 through Alla Data. LocalDate.parse
                        // needs yyyy-MM-dd text, and its DateTimeParseException is unchecked, so
                        // the catch below does not handle it. The picker value read earlier is
                        // overwritten here, and setStampa hides that picker in this mode.
                        dalladata = inizio.toString().equals("2017-01-01") ? inizio.toString() : inizio.plusDays(1).toString();
                        // This method takes da_data before a_data, the reverse of the progressive
                        // query. stato_fisico goes in as the raw comparison fragment.
                        strWHERE = selectReportInventarioM(dalladata, alladata, annata, prodotto, stato_fisico);
                        key.add("A_DATA");
                        key.add("QUERY");
                        key.add("AZIENDA");
                        key.add("SOTTO_AZ");
                        key.add("ICQRF");
                        key.add("COD_COMMITTENTE");
                        value.add(alladata);
                        value.add(strWHERE);
                        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
                        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
                        value.add(FXMLDocumentController.GLOBAL_ICQRF);
                        value.add(FXMLDocumentController.GLOBAL_CODCOMM);
                        if (tipoStampa == 1) {
                            nomeFileJRXML = "inventariomP.jrxml";
                        } else {
                            nomeFileJRXML = "inventariomE.jrxml";
                        }
                        resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
                        nomeFile = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
                        util.downloadFileTemp(nomeFile);
                    }
                    break;
            }
        } catch (JSONException | IOException e) {
            // Only these checked exceptions are caught. An unchecked one, such as a
            // NullPointerException from a group with no selection, propagates out of the handler.
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    /**
     * Stores the mode and configures the dialog for it: which date pickers, filters and radio
     * buttons are visible, which buttons start selected, the title text, and today's date in the
     * pickers. It must be called after the FXML is loaded, since it touches injected widgets, and
     * before btnStampa, which reads the stored mode and the selections made here. An unrecognised
     * mode is stored but leaves every widget as it was.
     */
    public void setStampa(String tipo) {
        setStampa = tipo;
        switch (setStampa) {
            // Both pickers are shown and set to today. The layout and wine-state buttons are
            // hidden after being preset to standard and all, so the user can change only the
            // format, the product and the dates.
            case "CASD-Prodotti":
                box_dopigp.setVisible(false);
                label_coddopigp.setVisible(false);
                label_codoper.setVisible(false);
                editText_codoper.setVisible(false);
                chk_estesa.setVisible(false);
                chk_standard.setVisible(false);
                // Selecting a button in a group also deselects its siblings, so this works even if
                // an earlier mode left chk_estesa selected.
                chk_standard.setSelected(true);
                dtp_dalladata.setVisible(true);
                label_dalladata.setVisible(true);
                chk_xls.setSelected(true);
                chk_tutto.setSelected(true);
                chk_tutto.setVisible(false);
                chk_imbo.setVisible(false);
                chk_sfuso.setVisible(false);
                label_title.setText(setStampa);
                dtp_alladata.setValue(LocalDate.now());
                dtp_dalladata.setValue(LocalDate.now());
                label_annata.setVisible(false);
                label_prodotto.setVisible(true);
                editText_annata.setVisible(false);
                editText_prodotto.setVisible(true);
                label_alladata.setVisible(true);
                break;
            // Same settings as CASD-Prodotti, except that the wine-state buttons are not touched.
            // They keep whatever visibility the FXML or an earlier call gave them, and btnStampa
            // uses their selection in this mode.
            case "ProgressivoGiacenza":
                box_dopigp.setVisible(false);
                label_coddopigp.setVisible(false);
                label_codoper.setVisible(false);
                editText_codoper.setVisible(false);
                chk_estesa.setVisible(false);
                chk_standard.setVisible(false);
                chk_standard.setSelected(true);
                dtp_dalladata.setVisible(true);
                label_dalladata.setVisible(true);
                chk_xls.setSelected(true);
                chk_tutto.setSelected(true);
                label_title.setText(setStampa);
                dtp_alladata.setValue(LocalDate.now());
                dtp_dalladata.setValue(LocalDate.now());
                label_annata.setVisible(false);
                label_prodotto.setVisible(true);
                editText_annata.setVisible(false);
                editText_prodotto.setVisible(true);
                label_alladata.setVisible(true);
                break;
            // Single-date inventory. Dalla Data is hidden, though its value is still set to today,
            // and PDF is preselected. This is the only mode that shows the DOP/IGP lookup. The
            // layout buttons are hidden with standard selected.
            case "Inventario":
                box_dopigp.setVisible(true);
                label_coddopigp.setVisible(true);
                chk_standard.setSelected(true);
                dtp_dalladata.setVisible(false);
                label_dalladata.setVisible(false);
                chk_pdf.setSelected(true);
                chk_tutto.setSelected(true);
                chk_estesa.setVisible(false);
                chk_standard.setVisible(false);
                label_title.setText(setStampa);
                dtp_alladata.setValue(LocalDate.now());
                dtp_dalladata.setValue(LocalDate.now());
                label_annata.setVisible(true);
                label_prodotto.setVisible(true);
                editText_annata.setVisible(true);
                editText_prodotto.setVisible(true);
                label_alladata.setVisible(true);
                label_codoper.setVisible(false);
                editText_codoper.setVisible(false);
                break;
            // InventarioM, InventarioC and InventarioL set the same widgets as Inventario, except
            // that the DOP/IGP box and label are hidden; none of them touches the wine-state
            // buttons' visibility.
            case "InventarioM":
                box_dopigp.setVisible(false);
                label_coddopigp.setVisible(false);
                chk_standard.setSelected(true);
                dtp_dalladata.setVisible(false);
                label_dalladata.setVisible(false);
                chk_pdf.setSelected(true);
                chk_tutto.setSelected(true);
                chk_estesa.setVisible(false);
                chk_standard.setVisible(false);
                label_title.setText(setStampa);
                dtp_alladata.setValue(LocalDate.now());
                dtp_dalladata.setValue(LocalDate.now());
                label_annata.setVisible(true);
                label_prodotto.setVisible(true);
                editText_annata.setVisible(true);
                editText_prodotto.setVisible(true);
                label_alladata.setVisible(true);
                label_codoper.setVisible(false);
                editText_codoper.setVisible(false);
                break;
            case "InventarioC":
                box_dopigp.setVisible(false);
                label_coddopigp.setVisible(false);
                chk_standard.setSelected(true);
                dtp_dalladata.setVisible(false);
                label_dalladata.setVisible(false);
                chk_pdf.setSelected(true);
                chk_tutto.setSelected(true);
                chk_estesa.setVisible(false);
                chk_standard.setVisible(false);
                label_title.setText(setStampa);
                dtp_alladata.setValue(LocalDate.now());
                dtp_dalladata.setValue(LocalDate.now());
                label_annata.setVisible(true);
                label_prodotto.setVisible(true);
                editText_annata.setVisible(true);
                editText_prodotto.setVisible(true);
                label_alladata.setVisible(true);
                label_codoper.setVisible(false);
                editText_codoper.setVisible(false);
                break;
            case "InventarioL":
                box_dopigp.setVisible(false);
                label_coddopigp.setVisible(false);
                chk_standard.setSelected(true);
                dtp_dalladata.setVisible(false);
                label_dalladata.setVisible(false);
                chk_pdf.setSelected(true);
                chk_tutto.setSelected(true);
                chk_estesa.setVisible(false);
                chk_standard.setVisible(false);
                label_title.setText(setStampa);
                dtp_alladata.setValue(LocalDate.now());
                dtp_dalladata.setValue(LocalDate.now());
                label_annata.setVisible(true);
                label_prodotto.setVisible(true);
                editText_annata.setVisible(true);
                editText_prodotto.setVisible(true);
                label_alladata.setVisible(true);
                label_codoper.setVisible(false);
                editText_codoper.setVisible(false);
                break;
            // The only mode that shows the operation-code field. Like VasiVinari, it also shows
            // both layout buttons, so standard or extended can be chosen. Both dates and the
            // vintage and product filters are visible, and XLS is preselected.
            case "Movimenti":
                box_dopigp.setVisible(false);
                label_coddopigp.setVisible(false);
                label_codoper.setVisible(true);
                editText_codoper.setVisible(true);
                chk_estesa.setVisible(true);
                chk_standard.setVisible(true);
                chk_standard.setSelected(true);
                dtp_dalladata.setVisible(true);
                label_dalladata.setVisible(true);
                chk_xls.setSelected(true);
                chk_tutto.setSelected(true);
                label_title.setText(setStampa);
                dtp_alladata.setValue(LocalDate.now());
                dtp_dalladata.setValue(LocalDate.now());
                label_annata.setVisible(true);
                label_prodotto.setVisible(true);
                editText_annata.setVisible(true);
                editText_prodotto.setVisible(true);
                label_alladata.setVisible(true);
                break;
            // Dalla Data is hidden, and unlike the other modes its value is not reset. This is the
            // only mode that explicitly makes the Alla Data picker visible. The wine-state buttons
            // are hidden with all selected, and both layout buttons are shown.
            case "VasiVinari":
                box_dopigp.setVisible(false);
                label_coddopigp.setVisible(false);
                chk_standard.setSelected(true);
                label_codoper.setVisible(false);
                editText_codoper.setVisible(false);
                chk_estesa.setVisible(true);
                chk_standard.setVisible(true);
                dtp_alladata.setVisible(true);
                label_dalladata.setVisible(false);
                dtp_dalladata.setVisible(false);
                chk_imbo.setVisible(false);
                chk_sfuso.setVisible(false);
                chk_tutto.setVisible(false);
                chk_xls.setSelected(true);
                chk_tutto.setSelected(true);
                label_title.setText(setStampa);
                dtp_alladata.setValue(LocalDate.now());
                label_annata.setVisible(true);
                label_prodotto.setVisible(true);
                editText_annata.setVisible(true);
                editText_prodotto.setVisible(true);
                label_alladata.setVisible(true);
                break;
            // Hides every filter except Alla Data, including the format buttons, while still
            // preselecting XLS, standard and all in the hidden groups, so btnStampa finds a
            // selection in each group.
            case "SIAN-Giacenze-test":
                box_dopigp.setVisible(false);
                label_coddopigp.setVisible(false);
                chk_tutto.setVisible(false);
                chk_sfuso.setVisible(false);
                chk_imbo.setVisible(false);
                chk_pdf.setVisible(false);
                chk_xls.setVisible(false);
                label_codoper.setVisible(false);
                editText_codoper.setVisible(false);
                chk_estesa.setVisible(false);
                chk_standard.setVisible(false);
                chk_standard.setSelected(true);
                dtp_dalladata.setVisible(false);
                label_dalladata.setVisible(false);
                chk_xls.setSelected(true);
                chk_tutto.setSelected(true);
                label_title.setText(setStampa);
                dtp_alladata.setValue(LocalDate.now());
                label_annata.setVisible(false);
                label_prodotto.setVisible(false);
                editText_annata.setVisible(false);
                editText_prodotto.setVisible(false);
                label_alladata.setVisible(true);
                break;
            // Sets exactly the same widgets as SIAN-Giacenze-test; the two modes differ only in
            // the title, which is the mode string itself.
            case "SIAN-Giacenze":
                box_dopigp.setVisible(false);
                label_coddopigp.setVisible(false);
                chk_tutto.setVisible(false);
                chk_sfuso.setVisible(false);
                chk_imbo.setVisible(false);
                chk_pdf.setVisible(false);
                chk_xls.setVisible(false);
                label_codoper.setVisible(false);
                editText_codoper.setVisible(false);
                chk_estesa.setVisible(false);
                chk_standard.setVisible(false);
                chk_standard.setSelected(true);
                dtp_dalladata.setVisible(false);
                label_dalladata.setVisible(false);
                chk_xls.setSelected(true);
                chk_tutto.setSelected(true);
                label_title.setText(setStampa);
                dtp_alladata.setValue(LocalDate.now());
                label_annata.setVisible(false);
                label_prodotto.setVisible(false);
                editText_annata.setVisible(false);
                editText_prodotto.setVisible(false);
                label_alladata.setVisible(true);
                break;

        }
    }

    /**
     * Escapes text for single-quoted SQL literals by doubling each backslash and turning each
     * single quote into two. Example: a'b\c becomes a''b\\c. Callers pass trimmed getText()
     * results, which are never null.
     */
    private static String escapeSql(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Builds the vessel stock query. The innermost select sums qta_mov per vessel, wine code, IDO
     * protocol, certifying body, IDO date and committente up to a_data. The middle select blanks
     * the wine columns where that sum is zero or NULL. The outer select adds the committente name
     * from gen_t_icqrf_mxmag and sorts by committente, then vessel code.
     */
    private String selectReportVasiVinari(String prodotto, String annata, int tipoStampa, String a_data) {
        prodotto = escapeSql(prodotto);
        annata = escapeSql(annata);
        String res = "";
        // An empty date means today. The value is used twice: once in the main select and once in
        // the NOT IN subquery.
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }
        String r = "";
        // An IDO date stored as 0000-00-00 becomes NULL in both the output and the GROUP BY key,
        // so those rows group together with rows whose date is already NULL. The vessel coded
        // @VASOWBS@ is excluded here and in the subquery.
        res = "SELECT DISTINCT a.ID, a.CODICE, a.DESCRIZIONE, a.TIPO, a.COD_VINO, a.DESCR_VINO, a.PROTOCOLLO, a.ENTE, a.DATA, IFNULL(a.GIACENZA,0) AS GIACENZA, a.COMMI,CONCAT(IFNULL(b.commit_nome,''), ' ', IFNULL(b.commit_cognome,'')) AS NOME, IFNULL(b.commit_rag_soc,'') AS RAG_SOC FROM ( SELECT ID, CODICE, DESCRIZIONE, TIPO, IF(GIACENZA = 0 OR ISNULL(GIACENZA), '', COD_VINO) AS COD_VINO, IF(GIACENZA = 0 OR ISNULL(GIACENZA), '', DESCR_VINO) AS DESCR_VINO, IF(GIACENZA = 0 OR ISNULL(GIACENZA), '', PROTOCOLLO) AS PROTOCOLLO, IF(GIACENZA = 0 OR ISNULL(GIACENZA), '', ENTE) AS ENTE, IF(GIACENZA = 0 OR ISNULL(GIACENZA), NULL, DATA) AS DATA, GIACENZA, IF(GIACENZA = 0 OR ISNULL(GIACENZA), '', COMMI) AS COMMI, a.icqrf AS ICQRF FROM ( SELECT a.id AS ID, a.codice_vaso AS CODICE, a.descr_vaso AS DESCRIZIONE, d.DESCRIZIONE AS TIPO, c.codice AS COD_VINO,c.sian_annata AS ANNATA, c.descrizione AS DESCR_VINO, e.num_prot_ido AS PROTOCOLLO, e.ente_cert AS ENTE, IF (e.data_ido = '0000-00-00', NULL, e.data_ido) AS DATA, SUM(b.qta_mov) AS GIACENZA, IFNULL(b.cod_committente,'') AS COMMI, a.icqrf AS ICQRF FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id = b.id_vaso AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda = c.azienda AND b.sotto_az = c.sotto_az AND b.icqrf = c.icqrf AND b.cod_committente = c.cod_committente LEFT JOIN sian_t_tipo_vaso AS d ON a.tipo_vaso = d.CODICE LEFT JOIN c_movimenti AS e ON b.id_mov = e.id LEFT JOIN c_operazioni AS x ON e.id_oper=x.id WHERE a.codice_vaso<>'@VASOWBS@' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'  AND x.data_oper<='" + a_data + "' GROUP BY a.codice_vaso, c.codice, e.num_prot_ido, e.ente_cert, IF(e.data_ido = '0000-00-00', NULL, e.data_ido), b.cod_committente  ORDER BY a.codice_vaso, b.cod_committente ) AS a WHERE GIACENZA <> 0 ";
        // The committente filter is added only when a committente is set. The other queries in
        // this class always compare cod_committente, even against an empty string.
        if (!FXMLDocumentController.GLOBAL_CODCOMM.equals("")) {
            res += "AND COMMI = '" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
        }
        // These filters are ANDed with GIACENZA <> 0. Because SQL binds AND tighter than OR, they
        // restrict only the vessels with stock, not the ones brought in by the OR branch below.
        // Example: with product X, a vessel holding X and a vessel whose movements net to zero are
        // both listed, while a vessel holding only Y is not.
        if (!prodotto.equals("")) {
            res += " AND COD_VINO = '" + prodotto + "' ";
        }
        if (!annata.equals("")) {
            res += " AND ANNATA = '" + annata + "' ";
        }

        // Adds the rows of vessels whose every group nets to zero up to a_data, so vessels emptied
        // by their movements still appear, with the wine columns blanked. Vessel rows with no
        // dated operation are already dropped earlier, because the x.data_oper condition in the
        // inner WHERE is not true for NULL.
        res += "OR ID NOT IN ( SELECT a.ID FROM ( SELECT a.id, SUM(b.qta_mov) AS giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON b.id_vaso = a.id AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda = c.azienda AND b.sotto_az = c.sotto_az AND b.icqrf = c.icqrf AND b.cod_committente = c.cod_committente LEFT JOIN sian_t_tipo_vaso AS d ON a.tipo_vaso = d.CODICE LEFT JOIN c_movimenti AS e ON b.id_mov = e.id LEFT JOIN c_operazioni AS x ON e.id_oper=x.id WHERE a.codice_vaso<>'@VASOWBS@' AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND x.data_oper<='" + a_data + "' GROUP BY a.codice_vaso, c.codice, e.num_prot_ido, e.ente_cert, IF(e.data_ido = '0000-00-00', NULL, e.data_ido), b.cod_committente  HAVING giacenza <> 0 ) AS a ) ) AS a LEFT JOIN gen_t_icqrf_mxmag AS b ON a.ICQRF = b.icqrf AND COMMI = b.cod_committente ORDER BY COMMI, CODICE ";
        return res;
    }

    /**
     * Sums quantity, litres and signed pieces per product code for operations between dalladata
     * and a_data. The SIAN operation code must be CASD or, depending on the product category, PIGI
     * or SVIN. Both dates default to today when empty, so a call with neither date covers a single
     * day.
     */
    private String selectReportCASDProdotti(String prodotto, int tipoStampa, String dalladata, String a_data) {
        prodotto = escapeSql(prodotto);
        // PEZZI takes the sign of qta: a movement with qta -5 and confez 3 adds -3, and one with
        // qta 5 adds 3.
        String ret = "SELECT * FROM ( SELECT a.cod_tipo_vino AS CODICE, b.descrizione AS DESCRIZIONE, SUM(a.qta) AS QTA, SUM(a.litri) AS LITRI, SUM(IF(a.qta >= 0, a.confez,(-1)*a.confez)) AS PEZZI FROM c_movimenti AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente LEFT JOIN c_operazioni AS c ON a.id_oper = c.id LEFT JOIN gen_t_oper_sian AS k ON c.cod_oper=k.tipo_oper WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }
        if (dalladata.equals("")) {
            dalladata = LocalDate.now().toString();
        }

        if (!prodotto.equals("")) {
            ret += "AND a.cod_tipo_vino = '" + prodotto + "' ";
        }
        ret += "AND c.data_oper <= '" + a_data + "' AND c.data_oper >= '" + dalladata + "' ";
        // Each CASE yields CASD for the categories it does not name, so the extra ORs only widen
        // the match for the listed ones. Category 18 adds PIGI, and categories 15, 16 and 17 add
        // PIGI and SVIN. Example: an SVIN operation on a category 18 product matches none of the
        // branches and is left out.
        ret += "AND (k.sian_cod_oper='CASD' OR k.sian_cod_oper LIKE   CASE WHEN b.sian_cat_prodotto = '18' THEN      'PIGI'    ELSE     'CASD'   END  OR k.sian_cod_oper LIKE   CASE WHEN b.sian_cat_prodotto = '16' OR b.sian_cat_prodotto='17' THEN      'PIGI'    ELSE     'CASD'   END OR k.sian_cod_oper LIKE   CASE WHEN b.sian_cat_prodotto = '16' OR b.sian_cat_prodotto='17' THEN      'SVIN'    ELSE     'CASD'   END OR k.sian_cod_oper LIKE   CASE WHEN b.sian_cat_prodotto = '15'  THEN      'PIGI'    ELSE     'CASD'   END OR k.sian_cod_oper LIKE   CASE WHEN b.sian_cat_prodotto = '15' THEN      'SVIN'    ELSE     'CASD'   END )  ";
        // One row per product code; the outer SELECT * only wraps the grouped result.
        ret += "GROUP BY a.cod_tipo_vino ";

        ret += ") AS a ";
        return ret;
    }

    /**
     * Same columns as the Inventario query, plus cod_prod_mx under its own alias (empty string
     * when NULL), and without the DOP/IGP filter. Only a_data gets a default; da_data must arrive
     * filled in, as btnStampa provides it.
     */
    private String selectReportInventarioM(String da_data, String a_data, String annata, String prodotto, String stato_fisico) {
        annata = escapeSql(annata);
        prodotto = escapeSql(prodotto);
        String ret = "SELECT * FROM ( SELECT a.cod_tipo_vino AS CODICE,IFNULL(a.cod_prod_mx,'') AS CODICE_MEXAL, b.descrizione AS DESCRIZIONE, b.sian_annata AS ANNATA, SUM(a.qta) AS QTA, SUM(a.litri) AS LITRI, SUM(IF(a.qta >= 0, a.confez,(-1)*a.confez)) AS PEZZI, a.num_prot_ido AS PROTOCOLLO, a.ente_cert AS ENTE, IF(a.data_ido = '0000-00-00',NULL,a.data_ido) AS DATA,'' AS LOTTO FROM c_movimenti AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente LEFT JOIN c_operazioni AS c ON a.id_oper = c.id WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }

        if (!prodotto.equals("")) {
            ret += "AND a.cod_tipo_vino = '" + prodotto + "' ";
        }
        if (!stato_fisico.equals("")) {
            ret += "AND b.sian_cod_stato_fisico" + stato_fisico + " ";
        }
        if (!annata.equals("")) {
            ret += "AND b.sian_annata = '" + annata + "' ";
        }
        // Both bounds are inclusive, so an operation dated exactly a_data or da_data is counted.
        ret += "AND c.data_oper <= '" + a_data + "' AND c.data_oper >= '" + da_data + "' ";

        // Grouping on cod_prod_mx sums movements of different wine codes that share one such code
        // into a single row, and all movements with a NULL code share one row.
        ret += "GROUP BY a.cod_prod_mx ";

        ret += ") AS a ";
        return ret;

    }

    /**
     * Inventory totals per wine code between da_data and a_data, with optional product,
     * wine-state, vintage and DOP/IGP filters. cod_dop is compared with sian_codice_dop_igp on the
     * wine master. LOTTO is returned as an empty string.
     */
    private String selectReportInventario(String da_data, String a_data, String annata, String prodotto, String stato_fisico, String cod_dop) {
        annata = escapeSql(annata);
        prodotto = escapeSql(prodotto);
        cod_dop = escapeSql(cod_dop);
        String ret = "SELECT * FROM ( SELECT a.cod_tipo_vino AS CODICE, b.descrizione AS DESCRIZIONE, b.sian_annata AS ANNATA, SUM(a.qta) AS QTA, SUM(a.litri) AS LITRI, SUM(IF(a.qta >= 0, a.confez,(-1)*a.confez)) AS PEZZI, a.num_prot_ido AS PROTOCOLLO, a.ente_cert AS ENTE, IF(a.data_ido = '0000-00-00',NULL,a.data_ido) AS DATA,'' AS LOTTO FROM c_movimenti AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente LEFT JOIN c_operazioni AS c ON a.id_oper = c.id WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }
        // An empty start falls back to the same fixed start date used by selectReportMovimenti and
        // selectReportProgressivoGiacenza, and checked for in the InventarioM branch of btnStampa.
        if (da_data.equals("")) {
            da_data = "2017-01-01";
        }

        if (!prodotto.equals("")) {
            ret += "AND a.cod_tipo_vino = '" + prodotto + "' ";
        }
        if (!stato_fisico.equals("")) {
            ret += "AND b.sian_cod_stato_fisico" + stato_fisico + " ";
        }
        if (!annata.equals("")) {
            ret += "AND b.sian_annata = '" + annata + "' ";
        }
        if (!cod_dop.equals("")) {
            ret += "AND b.sian_codice_dop_igp='" + cod_dop + "' ";
        }

        ret += "AND c.data_oper>='" + da_data + "' AND c.data_oper <= '" + a_data + "' ";
        ret += "GROUP BY a.cod_tipo_vino ";
        ret += ") AS a ";
        return ret;
    }

    /**
     * Lot variant: each movement is joined to its rows in c_movimenti_lotti, giving totals per
     * wine code and lot. LITRI multiplies lot quantity by the movement volume; for example, a lot
     * row with qta 6 on a movement with volume 0.75 adds 4.5 litres. When no lot rows match, both
     * sums are NULL and become empty strings, and LOTTO is NULL.
     */
    private String selectReportInventarioL(String da_data, String a_data, String annata, String prodotto, String stato_fisico) {
        annata = escapeSql(annata);
        prodotto = escapeSql(prodotto);
        String ret = "SELECT * FROM ( SELECT a.cod_tipo_vino AS CODICE, b.descrizione AS DESCRIZIONE, b.sian_annata AS ANNATA,  IFNULL(SUM(d.qta * a.volume),'') AS LITRI, IFNULL(SUM(d.qta),'') AS PEZZI, d.cod_lotto AS LOTTO FROM c_movimenti AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente LEFT JOIN c_operazioni AS c ON a.id_oper = c.id LEFT JOIN c_movimenti_lotti AS d ON a.id = d.id_mov AND a.azienda = d.azienda AND a.sotto_az = d.sotto_az AND a.icqrf = d.icqrf AND a.cod_committente = d.cod_committente WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }

        if (!prodotto.equals("")) {
            ret += "AND a.cod_tipo_vino = '" + prodotto + "' ";
        }
        if (!stato_fisico.equals("")) {
            ret += "AND b.sian_cod_stato_fisico" + stato_fisico + " ";
        }
        if (!annata.equals("")) {
            ret += "AND b.sian_annata = '" + annata + "' ";
        }
        // Only a_data is defaulted here; da_data is used exactly as given.
        ret += "AND c.data_oper <= '" + a_data + "' AND c.data_oper >= '" + da_data + "' ";

        ret += "GROUP BY a.cod_tipo_vino, d.cod_lotto ";
        ret += ") AS a ";
        return ret;
    }

    /**
     * Keeps only products whose sian_atto_certificato is '2' and whose stato fisico is not '2'.
     * Each product is split by IDO protocol, certifying body and IDO date, so one wine code may
     * produce several rows.
     */
    private String selectReportInventarioC(String da_data, String a_data, String annata, String prodotto, String stato_fisico) {
        annata = escapeSql(annata);
        prodotto = escapeSql(prodotto);
        String ret = "SELECT * FROM ( SELECT a.cod_tipo_vino AS CODICE, b.descrizione AS DESCRIZIONE, b.sian_annata AS ANNATA, SUM(a.qta) AS QTA, SUM(a.litri) AS LITRI, SUM(IF(a.qta >= 0, a.confez,(-1)*a.confez)) AS PEZZI, a.num_prot_ido AS PROTOCOLLO, a.ente_cert AS ENTE, IF(a.data_ido = '0000-00-00',NULL,a.data_ido) AS DATA FROM c_movimenti AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente LEFT JOIN c_operazioni AS c ON a.id_oper = c.id WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }

        if (!prodotto.equals("")) {
            ret += "AND a.cod_tipo_vino = '" + prodotto + "' ";
        }
        if (!stato_fisico.equals("")) {
            ret += "AND b.sian_cod_stato_fisico" + stato_fisico + " ";
        }
        if (!annata.equals("")) {
            ret += "AND b.sian_annata = '" + annata + "' ";
        }
        // These fixed conditions are ANDed after any wine-state fragment from the caller, so a
        // bulk or bottled choice narrows the set further rather than replacing them.
        ret += "AND c.data_oper <= '" + a_data + "' AND c.data_oper >= '" + da_data + "' AND b.sian_atto_certificato = '2' AND b.sian_cod_stato_fisico <> '2' ";
        ret += "GROUP BY a.cod_tipo_vino, a.num_prot_ido, a.ente_cert, IF(a.data_ido = '0000-00-00',NULL,a.data_ido) ) AS a ";
        return ret;
    }

    /**
     * Lists movements one by one, with no grouping, between da_data and a_data and optionally for
     * one product. The string deliberately stops inside the WHERE clause, because btnStampa
     * appends a wine-state condition to it; a trailing GROUP BY or ORDER BY here would break that
     * append.
     */
    private String selectReportProgressivoGiacenza(String a_data, String da_data, String prodotto, int tipoStampa, String cod_oper) {
        prodotto = escapeSql(prodotto);
        String res = "";

        // TOT uses the session variable @a, adding each row's litri to the value left by the
        // previous row. Example: with @a starting at 0 and litri 100, -30, 50, the TOT column
        // reads 100, 70, 120. Neither the starting value of @a nor the row order is set in this
        // string.
        res = "SELECT IF (c.data_oper = '0000-00-00', NULL, c.data_oper) AS DATA_OPER,a.cod_tipo_vino AS CODICE, b.descrizione AS DESCRIZIONE, a.qta AS QTA, a.litri AS LITRI,@a:=@a+a.litri AS TOT FROM c_movimenti AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente LEFT JOIN c_operazioni AS c ON a.id_oper = c.id WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
        if (da_data.equals("")) {
            da_data = "2017-01-01";
        }
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();
        }
        // The parentheses keep the date range as one condition, and the optional product filter
        // follows it with AND.
        res += " AND (c.data_oper >= '" + da_data + "' AND c.data_oper <= '" + a_data + "') ";
        if (!prodotto.equals("")) {
            res += "AND a.cod_tipo_vino = '" + prodotto + "' ";
        }

        return res;
    }

    /**
     * Movement listing in two layouts chosen by tipoStampa. 0 gives the standard column set,
     * ordered by date. Any other value gives the extended set, with SIAN code descriptions, vessel
     * codes and a load/unload split, grouped per movement. Both layouts share the same date,
     * product, wine-state, vintage and operation-code filters. Both default an empty start to the
     * fixed start date and an empty end to today.
     */
    private String selectReportMovimenti(String a_data, String da_data, String prodotto, String annata, String stato_fisico, int tipoStampa, String cod_oper) {
        prodotto = escapeSql(prodotto);
        annata = escapeSql(annata);
        cod_oper = escapeSql(cod_oper);
        String ret = "";
        if (tipoStampa == 0) { //standard

            // The lot subquery reads @idmov, which an earlier column of the same select list sets
            // to b.id. It joins the lot codes of that movement with |, so lots 12 and 15 give
            // 12|15. num_doc is series/number, or an empty string when the number is 0.
            // !ISNULL(b.id) drops operations that have no movement row.
            ret = "SELECT data_oper, cod_oper, sigla, num_doc, cod_tipo_vino, descrizione, annata, num_prot_ido, ente_cert, data_ido, confez, lotti, qta,serie,fascette_da,fascette_a,fascette_tot,cod_mx FROM ( SELECT IFNULL(m.serie,'') AS serie,IFNULL(m.n_etic_mov_da,'') AS fascette_da,IFNULL(m.n_etic_mov_a,'') AS fascette_a,IFNULL(m.qta_mov,'') AS fascette_tot,@idmov := b.id AS id_movimento, a.data_oper AS data_oper, d.sian_cod_oper AS cod_oper, a.azienda AS azienda, a.sotto_az AS sotto_az, a.icqrf AS icqrf, a.cod_committente AS cod_committente, a.data_oper AS data_doc_mx, a.tipo_oper, a.mx_doc_sigla AS sigla, IF(a.mx_doc_num <> 0, CONCAT(CAST(a.mx_doc_ser AS CHAR(50)), '/', CAST(a.mx_doc_num AS CHAR(50))), '') AS num_doc, b.cod_tipo_vino AS cod_tipo_vino, c.descrizione AS descrizione, c.sian_annata AS annata, if(b.data_ido = '0000-00-00', NULL, b.data_ido) AS data_ido, b.num_prot_ido AS num_prot_ido, b.ente_cert AS ente_cert,b.confez AS confez, IFNULL((SELECT GROUP_CONCAT(CAST(y.cod_lotto AS CHAR) SEPARATOR '|') FROM c_movimenti_lotti AS y WHERE y.id_mov = @idmov GROUP BY y.id_mov),'') AS lotti, b.volume AS volume_nominale, b.qta AS qta,b.cod_prod_mx AS cod_mx FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON a.id = b.id_oper LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente LEFT JOIN gen_t_oper_sian AS d ON a.cod_oper = d.tipo_oper LEFT JOIN c_movimenti_etic AS m ON b.id=m.id_mov WHERE !ISNULL(b.id) AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
            if (da_data.equals("")) {
                da_data = "2017-01-01";
            }
            if (a_data.equals("")) {
                a_data = LocalDate.now().toString();
            }
            // The range is tested on the operation date a.data_oper, not on any date of the
            // movement itself.
            ret += " AND (a.data_oper >= '" + da_data + "' AND a.data_oper <= '" + a_data + "') ";
            if (!prodotto.equals("")) {
                ret += "AND b.cod_tipo_vino = '" + prodotto + "' ";
            }
            if (!stato_fisico.equals("")) {
                ret += "AND c.sian_cod_stato_fisico" + stato_fisico + " ";
            }
            if (!annata.equals("")) {
                ret += "AND c.sian_annata = '" + annata + "' ";
            }
            // cod_oper is matched against the SIAN operation code from gen_t_oper_sian, not
            // against the internal a.cod_oper.
            if (!cod_oper.equals("")) {
                ret += "AND d.sian_cod_oper = '" + cod_oper + "' ";
            }

            // The outer select narrows the inner columns to the printed set. With no grouping in
            // this layout, a movement with several records in c_movimenti_etic appears once per
            // record.
            ret += ") AS x ORDER BY data_oper  ";
        } else {
            // Descriptive columns pair each SIAN code with its lookup text as code - description,
            // or an empty string when the code is empty. qta_scarico and qta_carico come from the
            // vessel movement when its qta_mov is non-zero, and from b.qta otherwise; negative
            // values go to unloading and positive ones to loading. Example: qta_mov -200 gives
            // scarico -200 and carico 0. A NULL qta_mov makes the test NULL, so b.qta is used
            // instead.
            ret = "SELECT id_movimento, data_oper, azienda, sotto_az, icqrf, cod_stato_fisico, operazione, data_doc_mx, num_doc_mx, forn_dest, cod_tipo_vino, descrizione, classificazione, atto_certificato, stato_fisico, colore, biologico, tenore_zuccherino, codice_dop_igp, percentuale_igp, sottozona, menzioni, data_ido, num_prot_ido, ebacchus, annata, annata_percentuale, varieta, perc_varieta, altre_varieta, zona_viticola, origine_uve, paese_provenienza, pratiche_eno, massa_volumica, titolo_alcol_pot, titolo_alcol_eff, titolo_alcol_tot, codice_vaso, confez, volume_nominale, lotti, qta_scarico, qta_carico, cod_committente,serie,fascette_da,fascette_a,fascette_tot  FROM ( SELECT IFNULL(u.serie,'') AS serie,IFNULL(u.n_etic_mov_da,'') AS fascette_da,IFNULL(u.n_etic_mov_a,'') AS fascette_a,IFNULL(u.qta_mov,'') AS fascette_tot,@idmov := b.id AS id_movimento, a.data_oper AS data_oper, a.azienda AS azienda, a.sotto_az AS sotto_az, a.icqrf AS icqrf, a.cod_committente AS cod_committente, c.sian_cod_stato_fisico AS cod_stato_fisico, IF(d.sian_cod_oper <> '', CONCAT(d.sian_cod_oper, ' - ', d.descrizione), '') AS operazione, a.data_oper AS data_doc_mx, a.tipo_oper, IF(a.mx_doc_num <> 0, CONCAT(CAST(a.mx_doc_ser AS CHAR(50)), '/', CAST(a.mx_doc_num AS CHAR(50))), '') AS num_doc_mx, CONCAT(a.mx_doc_cli_ragsoc, a.mx_doc_cli_nome, '', a.mx_doc_cli_cognome) AS forn_dest, b.cod_tipo_vino AS cod_tipo_vino, c.descrizione AS descrizione, IF(c.sian_classificazione <> '', CONCAT(c.sian_classificazione, ' - ', e.DESCRIZIONE), '') AS classificazione, IF(c.sian_atto_certificato <> '', CONCAT(c.sian_atto_certificato, ' - ', f.DESCRIZIONE), '') AS atto_certificato, IF(c.sian_cod_stato_fisico <> '', CONCAT(c.sian_cod_stato_fisico, ' - ', g.DESCRIZIONE), '') AS stato_fisico, IF(c.sian_colore <> '', CONCAT(c.sian_colore, ' - ', h.DESCRIZIONE), '') AS colore, IF(c.sian_biologico <> '', CONCAT(c.sian_biologico, ' - ', i.DESCRIZIONE), '') AS biologico, IF(c.sian_cod_tenore_zuccherino<> '',CONCAT(c.sian_cod_tenore_zuccherino,' - ',l.DESCRIZIONE), '') AS tenore_zuccherino, IF(c.sian_codice_dop_igp <> '',CONCAT(c.sian_codice_dop_igp, ' - ', m.Codice), '') AS codice_dop_igp, c.sian_percentuale_igp AS percentuale_igp, IF(c.sian_cod_sottozona <> '', CONCAT(c.sian_cod_sottozona, ' - ', n.DESCRIZIONE), '') AS sottozona, c.sian_menzioni AS menzioni, IF(b.data_ido = '0000-00-00', NULL, b.data_ido) AS data_ido, b.num_prot_ido AS num_prot_ido, IF(c.sian_cod_ebac <> '', CONCAT(c.sian_cod_ebac, ' - ', o.PAESE), '') AS ebacchus, c.sian_annata AS annata, c.sian_annata_percentuale AS annata_percentuale, IF(c.sian_varieta <> '',CONCAT(c.sian_varieta,' - ', p.DESCRIZIONE), '') AS varieta,c.sian_perc_varieta AS perc_varieta, c.sian_altre_varieta AS altre_varieta, IF(c.sian_cod_zona_viticola> '',CONCAT(c.sian_cod_zona_viticola,' - ',q.DESCRIZIONE), '') AS zona_viticola,IF(c.sian_origine_uve <> '', CONCAT(c.sian_origine_uve, ' - ', r.name), '') AS origine_uve, IFNULL(k.DESCRIZIONE,'') AS paese_provenienza, c.sian_pratiche_eno AS pratiche_eno, c.sian_massa_volumica AS massa_volumica, c.sian_titolo_alcol_pot AS titolo_alcol_pot, c.sian_titolo_alcol_eff AS titolo_alcol_eff, c.sian_titolo_alcol_tot AS titolo_alcol_tot, t.codice_vaso AS codice_vaso, b.confez AS confez, IF(c.sian_volume_nominale <> 0, c.sian_volume_nominale, 0) AS volume_nominale, IFNULL((SELECT GROUP_CONCAT(CAST(y.cod_lotto AS CHAR) SEPARATOR '|') FROM c_movimenti_lotti AS y WHERE y.id_mov = @idmov GROUP BY y.id_mov),'') AS lotti, IF(s.qta_mov <> 0, IF(s.qta_mov < 0, s.qta_mov, 0), IF(b.qta < 0, b.qta, 0)) AS qta_scarico, IF (s.qta_mov <> 0, IF(s.qta_mov > 0, s.qta_mov, 0), IF(b.qta > 0, b.qta, 0)) AS qta_carico FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON a.id = b.id_oper LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda = c.azienda AND b.sotto_az = c.sotto_az AND b.icqrf = c.icqrf AND b.cod_committente = c.cod_committente LEFT JOIN gen_t_oper_sian AS d ON a.cod_oper = d.tipo_oper LEFT JOIN sian_t_classificazione AS e ON c.sian_classificazione = e.CODICE LEFT JOIN sian_t_atto_certificato AS f ON c.sian_atto_certificato = f.CODICE LEFT JOIN sian_t_stato_fisico AS g ON c.sian_cod_stato_fisico = g.CODICE LEFT JOIN sian_t_colore AS h ON c.sian_colore = h.CODICE LEFT JOIN sian_t_biologico AS i ON c.sian_biologico = i.CODICE LEFT JOIN sian_t_tenore_zuccheri AS l ON c.sian_cod_tenore_zuccherino = l.CODICE LEFT JOIN sian_t_dopigp AS m ON c.sian_codice_dop_igp = m.Codice LEFT JOIN sian_t_sottozone AS n ON c.sian_cod_sottozona = n.CODICE LEFT JOIN sian_t_ebacchus AS o ON c.sian_cod_ebac = o.CODICE LEFT JOIN sian_t_varieta AS p ON c.sian_varieta = p.CODICE LEFT JOIN sian_t_zona_viticola AS q ON c.sian_cod_zona_viticola = q.CODICE LEFT JOIN sian_t_paesiiso AS r ON c.sian_origine_uve = r.ISO3166_1_numeric LEFT JOIN sian_t_provenienza AS k ON c.sian_paese = k.CODICE LEFT JOIN gen_vasi_vinari_mov AS s ON b.id = s.id_mov LEFT JOIN gen_vasi_vinari_ana AS t ON s.id_vaso = t.id LEFT JOIN c_movimenti_etic AS u ON b.id=u.id_mov WHERE !ISNULL(b.id) AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";

            if (da_data.equals("")) {
                da_data = "2017-01-01";
            }
            if (a_data.equals("")) {
                a_data = LocalDate.now().toString();
            }
            ret += " AND (a.data_oper >= '" + da_data + "' AND a.data_oper <= '" + a_data + "') ";
            if (!prodotto.equals("")) {
                ret += "AND b.cod_tipo_vino = '" + prodotto + "' ";
            }
            if (!stato_fisico.equals("")) {
                ret += "AND c.sian_cod_stato_fisico" + stato_fisico + " ";
            }
            if (!annata.equals("")) {
                ret += "AND c.sian_annata = '" + annata + "' ";
            }
            if (!cod_oper.equals("")) {
                ret += "AND d.sian_cod_oper = '" + cod_oper + "' ";
            }

            // GROUP BY id_movimento folds the extra rows that the vessel and label joins can add
            // for one movement into a single row. Within a day, rows are ordered by movement id.
            ret += ") AS x GROUP BY id_movimento ORDER BY data_oper,id_movimento ";
        }
        return ret;

    }

}
