/*
 * Turns the per-user temporary table temporarytableliquidazione<user> into one posted document per
 * conferente, using the numbering, dates, payment code and trattenuta entered in this dialog.
 * btnSalva runs salva inside a WorkIndicatorDialog. For each conferente, salva picks the first
 * acconto column not yet flagged (or else the saldo), assigns a number from the series counter,
 * and may send document rows through putDocDBMXS. Statements are queued in shared instance lists
 * keyed by the running index iterators and sent as one request per conferente. Errors travel back
 * as text in wd.labelWord, which the end-of-task callback shows and getState exposes.
 */
package vin.conf;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TextFormatter;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class ConfFinestraAccontoSaldoController implements Initializable {

    JasperReport jasperReport = new JasperReport();
    /**
     * Cleared at the start of every conferente in salva and read only by getLenSize; nothing shown
     * here adds to it, so getLenSize sees whatever it holds at call time.
     */
    List<String> docsMX = new ArrayList<>();
    /**
     * One-element array holding an empty string, stored in ipos and alores for statements that
     * bind no values. The same array instance is put under many keys, so writing res[0] changes
     * every entry that points to it.
     */
    String[] res = new String[1];
    /**
     * Parameter types for the per-conferente batch, keyed by the statement index held in
     * iterators. It is turned into tipo_insmx just before the batch is sent, so keys must be added
     * in the same order the statements are queued.
     */
    HashMap<Integer, String[]> ipos = new HashMap<>();
    /**
     * Parameter values matching ipos entry by entry under the same iterators key, converted into
     * valoremx before sending; an entry put here without its partner in ipos would misalign the
     * two arrays.
     */
    HashMap<Integer, String[]> alores = new HashMap<>();

    @FXML
    private JFXDatePicker dtp_dataregist;

    @FXML
    private JFXDatePicker dtp_datadoc;

    @FXML
    private JFXTextField editText_serie;

    @FXML
    private JFXTextField editText_numero;

    @FXML
    private JFXCheckBox chk_numeroautofattura;

    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_pagamento;
    /**
     * Last message taken from wd.labelWord when the save task ends, whether it failed or
     * succeeded; it stays empty until btnSalva's callback has run.
     */
    String labelString = "";
    private ObservableList<CodiceDescrizioneComboBox> lista_pag = FXCollections.observableArrayList();
    private ObservableList<String> lista_tipo = FXCollections.observableArrayList();

    @FXML
    private JFXComboBox<String> cmbx_trattenuta;

    @FXML
    private JFXTextField editText_trattenuta;

    /**
     * Lets the window's owner read the outcome text after the dialog closes; it returns whatever
     * the end-of-task callback last copied, or an empty string if no save has finished.
     */
    public String getState() {
        return labelString;
    }

    /**
     * Wires input filters, default values and the two combo boxes, then loads the payment list
     * from the server. A JSONException from that load is only printed, so the dialog still opens
     * with an empty payment combo.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        try {

            // Accepts empty text, digits only, or digits followed by a dot and optional digits:
            // "12", "12." and "12.5" pass, ".5" and "1a" fail. The empty case matters because
            // clearing the field must stay possible.
            Pattern pattern6 = Pattern.compile("\\d*|\\d+\\.\\d*");
            // Each formatter returns null for a change whose resulting text fails the pattern,
            // which rejects the whole keystroke or paste instead of trimming it. Two instances are
            // needed because a TextFormatter can be attached to only one control.
            TextFormatter formatter18w
                    = new TextFormatter((UnaryOperator<TextFormatter.Change>) change -> {
                        return pattern6.matcher(change.getControlNewText()).matches() ? change : null;
                    });
            TextFormatter formatter18w3
                    = new TextFormatter((UnaryOperator<TextFormatter.Change>) change -> {
                        return pattern6.matcher(change.getControlNewText()).matches() ? change : null;
                    });

            // Serie gets the same numeric filter as numero because the Mexal writers later call
            // Double.parseDouble(serie); a non-numeric serie would throw there. The filter does
            // not stop a blank serie, which salva replaces with a default.
            this.editText_numero.setTextFormatter(formatter18w);
            this.editText_serie.setTextFormatter(formatter18w3);
            cmbx_pagamento.setItems(lista_pag);
            // Both dates default to today; salva returns 0 without saving anything if either
            // picker is cleared.
            dtp_datadoc.setValue(LocalDate.now());
            dtp_dataregist.setValue(LocalDate.now());

            // The two symbols drive the trattenuta maths: "%" makes it a percentage of an amount,
            // "$" uses it as a fixed amount. Selecting the first entry makes "%" the default so
            // tipo_trattenuta is never null unless the user clears the selection.
            lista_tipo.add("%");
            lista_tipo.add("$");
            cmbx_trattenuta.setItems(lista_tipo);
            cmbx_trattenuta.getSelectionModel().selectFirst();
            setListaPag();
        } catch (org.json.JSONException ex) {
            System.out.println(ex.toString());
        }
    }
    /**
     * Progress dialog for the running save; salva and the Mexal writers put error or info text in
     * its labelWord. It is created in btnSalva and set back to null in the end callback, so any
     * use of wd outside a save would hit null.
     */
    WorkIndicatorDialog wd = null;
    /**
     * The next four lists are parallel: position k in strSQLmx is the k-th statement, and
     * tipoSQLmx, lenghtBidimensionalArraymx and lastIDmx hold its kind, its length value and its
     * last-id flag. Every helper that queues work appends to all four so the positions stay
     * aligned.
     */
    List<String> tipoSQLmx = new ArrayList<>();
    List<String> strSQLmx = new ArrayList<>();
    List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
    List<Boolean> lastIDmx = new ArrayList<>();
    /**
     * Built from ipos and alores right before sending; set to null when a conferente starts so a
     * failed run does not carry stale parameter arrays into the next batch.
     */
    String[][] tipo_insmx = null;
    String[][] valoremx = null;
    Map<Integer, List<String>> map = new HashMap<>();
    Map<Integer, List<String>> map2 = new HashMap<>();
    /**
     * Next free key for ipos and alores. Each queued helper call uses the current value and then
     * increments it, so keys run 0, 1, 2 … in queue order; it is reset to 0 for every conferente.
     */
    int iterators = 0;

    /**
     * Rebuilds the payment combo's items from gen_pagamenti for the current azienda and sotto_az.
     * Clearing first keeps repeated calls from duplicating entries.
     */
    private void setListaPag() throws JSONException {
        lista_pag.clear();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // The four local lists describe a single statement: kind "select", length 0 and lastID
        // false. The null type and value arrays passed to makeStringJsonDB mean this select has no
        // bound parameters.
        String str = "SELECT codice,descrizione FROM gen_pagamenti WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // Requests go to the global server address as "dbInteraction#@" followed by the JSON
        // batch; the reply is either JSON rows or text containing "#ERR:". The same request shape
        // is used by every query in this class.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // Only the marker is checked, so any reply holding "#ERR:" anywhere is treated as failure
        // and shown as is in an error alert. Otherwise each row becomes a code/description item in
        // the combo.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                lista_pag.add(new CodiceDescrizioneComboBox(rec.getString("codice"), rec.getString("descrizione")));
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

        }
    }

    /**
     * Returns 1 when every conferente's batch was sent without "#ERR:", and 0 on the first failed
     * date check, failed batch or failed initial query, leaving the reason in wd.labelWord.
     * Conferenti processed before a failure have already been sent, since each gets its own
     * request. Exceptions from the helpers propagate to btnSalva.
     */
    private Integer salva() throws JSONException, IOException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // One row per conferente: the acconto and saldo amounts are summed across that
        // conferente's rows, while c1…c10 and s are taken ungrouped from the group. The booleans
        // therefore tell which phases are already posted for that conferente.
        String str = "SELECT c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s,conferente,SUM(acc1) AS acc1,SUM(acc2) AS acc2,SUM(acc3) AS acc3,SUM(acc4) AS acc4,SUM(acc5) AS acc5,SUM(acc6) AS acc6,SUM(acc7) AS acc7,SUM(acc8) AS acc8,SUM(acc9) AS acc9,SUM(acc10) AS acc10,SUM(saldo) AS saldo FROM temporarytableliquidazione" + FXMLDocumentController.GLOBAL_UTENTE.toLowerCase() + " GROUP BY conferente ORDER BY conferente ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            // An empty result skips the loop and returns 1, so saving with an empty temporary
            // table counts as success.
            for (int i = 0; i < arrayJson.length(); i++) {
                List<String> lista_doc = new ArrayList<>();
                docsMX.clear();
                // Form values are re-read for each conferente, so a blank serie is looked up again
                // per conferente and may differ by autof. Replacing the literal "null" turns that
                // text into an empty string.
                String serie = editText_serie.getText().trim().replace("null", "");
                String data_doc = "";
                String sigla = "FR";
                Double numero = 0.0;
                String data_registrazione = "";
                double qtaAcconto = 0;
                double qtaSaldo = 0;
                double qtaConferente = -0;

                String contoIva = "";
                String contoSaldo = "";
                String contoAcconto = "";
                String iva = "";
                String contoConferente = "";
                String descrizione = "WBS-LIQUIDAZIONE";
                String cod_pagamento = "";
                // A blank numero becomes "0", meaning "take the next number from the counter".
                // Only a positive typed value is kept in numero; "0" or "0.0" leaves it at 0.0.
                String nume = editText_numero.getText().trim();
                String trattenuta = editText_trattenuta.getText().trim();
                String tipo_trattenuta = cmbx_trattenuta.getSelectionModel().getSelectedItem();
                // A blank trattenuta is treated as zero, so the trattenuta description rows and
                // the libro soci amount come out as zero or are skipped.
                if (trattenuta.equals("")) {
                    trattenuta = "0";
                }
                if (nume.equals("")) {
                    nume = "0";
                }
                if (Double.parseDouble(nume) > 0) {
                    numero = Double.parseDouble(nume);
                }
                LocalDate dtp = dtp_dataregist.getValue();
                if (dtp != null) {
                    data_registrazione = dtp.toString();

                }
                dtp = dtp_datadoc.getValue();
                if (dtp != null) {
                    data_doc = dtp.toString();
                }
                CodiceDescrizioneComboBox pagamento = cmbx_pagamento.getSelectionModel().getSelectedItem();
                if (pagamento != null) {
                    cod_pagamento = pagamento.getCodice();
                }
                // Without a chosen payment, code "1" is used; the Mexal writers parse this string
                // with Double.parseDouble, so it must stay numeric.
                if (cod_pagamento.equals("")) {
                    cod_pagamento = "1";
                }
                // The dates are checked inside the loop, so with rows present a cleared picker
                // makes salva return 0 before anything for the first conferente is queued.
                // wd.labelWord is not set on this path.
                if (data_doc.equals("")) {
                    return 0;
                } else if (data_registrazione.equals("")) {
                    return 0;
                } else {
                    boolean saldo_bool = false;
                    // The three account codes come from the company settings; the branch chosen
                    // below clears contoAcconto for a saldo, and the remaining codes become the
                    // controp values of the document rows.
                    contoAcconto = FXMLDocumentController.ricerca.getContoAcconto(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ);
                    contoSaldo = FXMLDocumentController.ricerca.getContoSaldo(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ);
                    contoIva = FXMLDocumentController.ricerca.getContoIva(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ);
                    JSONObject rec = arrayJson.getJSONObject(i);
                    contoConferente = rec.getString("conferente");
                    double acc1 = rec.getDouble("acc1");
                    double acc2 = rec.getDouble("acc2");
                    double acc3 = rec.getDouble("acc3");
                    double acc4 = rec.getDouble("acc4");
                    double acc5 = rec.getDouble("acc5");
                    double acc6 = rec.getDouble("acc6");
                    double acc7 = rec.getDouble("acc7");
                    double acc8 = rec.getDouble("acc8");
                    double acc9 = rec.getDouble("acc9");
                    double acc10 = rec.getDouble("acc10");
                    double saldo = rec.getDouble("saldo");
                    boolean c1 = rec.getBoolean("c1");
                    boolean c2 = rec.getBoolean("c2");
                    boolean c3 = rec.getBoolean("c3");
                    boolean c4 = rec.getBoolean("c4");
                    boolean c5 = rec.getBoolean("c5");
                    boolean c6 = rec.getBoolean("c6");
                    boolean c7 = rec.getBoolean("c7");
                    boolean c8 = rec.getBoolean("c8");
                    boolean c9 = rec.getBoolean("c9");
                    boolean c10 = rec.getBoolean("c10");
                    boolean s = rec.getBoolean("s");
                    // autof decides the later path: only when it is true and the company has
                    // getMexalLiquidazione on are rows sent through putDocDBMXS. Otherwise the
                    // document is only recorded in f_movimenti_mx.
                    boolean autof = FXMLDocumentController.ricerca.isConfAutoFattura(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, contoConferente);
                    boolean mexalliqui = FXMLDocumentController.ricerca.getMexalLiquidazione(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ);
                    // A blank serie takes the company default for the autof case, so different
                    // conferenti in one run can end up in different series.
                    if (serie.equals("")) {
                        serie = FXMLDocumentController.ricerca.getSerieDefault(autof, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ);
                    }
                    // The VAT rate falls back in three steps: the conferente's own default, then
                    // the company default for the autof case, then "22". The result is a plain
                    // string parsed later as a BigDecimal.
                    iva = FXMLDocumentController.ricerca.getIVADefaultCliente(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, contoConferente);
                    if (iva.equals("")) {
                        iva = FXMLDocumentController.ricerca.getIVADefault(autof, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ);
                        if (iva.equals("")) {
                            iva = "22";
                        }
                    }
                    String type = "";

                    // Picks one phase per save: the lowest-numbered acconto with a positive total
                    // whose flag is still false, else the saldo under the same rule. qtaConferente
                    // is the chosen amount negated, and type names the flag column (for example
                    // "c3"). With acc1 = 0, acc2 = 500 and c2 false, type becomes "c2" and
                    // qtaConferente −500.
                    if (acc1 > 0 && c1 == false) {
                        qtaConferente = -acc1;
                        qtaAcconto = acc1;
                        qtaSaldo = 0;
                        type = "c1";
                        contoSaldo = "";
                    } else if (acc2 > 0 && c2 == false) {
                        qtaConferente = -acc2;
                        qtaAcconto = acc2;
                        qtaSaldo = 0;
                        type = "c2";
                        contoSaldo = "";
                    } else if (acc3 > 0 && c3 == false) {
                        qtaConferente = -acc3;
                        qtaAcconto = acc3;
                        qtaSaldo = 0;
                        type = "c3";
                    } else if (acc4 > 0 && c4 == false) {
                        qtaConferente = -acc4;
                        qtaAcconto = acc4;
                        qtaSaldo = 0;
                        type = "c4";
                        contoSaldo = "";
                    } else if (acc5 > 0 && c5 == false) {
                        qtaConferente = -acc5;
                        qtaAcconto = acc5;
                        type = "c5";
                        contoSaldo = "";
                    } else if (acc6 > 0 && c6 == false) {
                        qtaConferente = -acc6;
                        qtaAcconto = acc6;
                        qtaSaldo = 0;
                        type = "c6";
                        contoSaldo = "";
                    } else if (acc7 > 0 && c7 == false) {
                        qtaConferente = -acc7;
                        qtaAcconto = acc7;
                        qtaSaldo = 0;
                        type = "c7";
                    } else if (acc8 > 0 && c8 == false) {
                        qtaConferente = -acc8;
                        qtaAcconto = acc8;
                        qtaSaldo = 0;
                        type = "c8";
                        contoSaldo = "";
                    } else if (acc9 > 0 && c9 == false) {
                        qtaConferente = -acc9;
                        qtaAcconto = acc9;
                        qtaSaldo = 0;
                        type = "c9";
                    } else if (acc10 > 0 && c10 == false) {
                        qtaConferente = -acc10;
                        qtaAcconto = acc10;
                        qtaSaldo = 0;
                        type = "c10";
                        contoSaldo = "";
                    } else if (saldo > 0 && s == false) {
                        qtaConferente = -saldo;
                        qtaSaldo = saldo;
                        qtaAcconto = 0;
                        type = "s";
                        contoAcconto = "";
                        saldo_bool = true;
                    } else {
                        qtaConferente = 0;
                        qtaSaldo = 0;
                        qtaAcconto = 0;
                    }

                    // The batch state is per conferente. Everything queued for the previous one
                    // was already sent, so it is cleared and iterators restarts at 0, keeping the
                    // ipos and alores keys aligned with the new statement list.
                    ipos.clear();
                    alores.clear();
                    strSQLmx.clear();
                    lastIDmx.clear();
                    lenghtBidimensionalArraymx.clear();
                    tipoSQLmx.clear();
                    tipo_insmx = null;
                    valoremx = null;
                    iterators = 0;
                    // The counter is kept per series, sigla and year of the document date, so the
                    // year string is taken from data_doc, not from the registration date.
                    String annod = String.valueOf(LocalDate.parse(data_doc).getYear());
                    boolean check_autofatturafisso = this.chk_numeroautofattura.isSelected();

                    // With no typed number and the fixed-number box off, the number is the
                    // counter's last value plus one. A counter of 0 (none yet) gives 1 and queues
                    // an insert of the counter row; a counter of 41 gives 42.0 and queues an
                    // update to "42". The counter statements are sent with this conferente's
                    // batch, before the next conferente's lookup.
                    if (numero == 0 && !check_autofatturafisso) {
                        int ultimonumero = FXMLDocumentController.ricerca.getNumeroSerie(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, serie, sigla, annod);

                        if (ultimonumero == 0) {
                            numero = 1.0;
                            nuovoNumeroSeriesigla(String.valueOf(numero.intValue()), serie, sigla, annod);

                        } else {
                            numero = Double.parseDouble(String.valueOf(ultimonumero + 1));
                            aggiornaNumeroSeriesigla(String.valueOf(numero.intValue()), serie, sigla, annod);
                        }
                    } else if (numero > 0 && check_autofatturafisso && autof == false) {
                        int ultimonumero = FXMLDocumentController.ricerca.getNumeroSerie(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, serie, sigla, annod);

                        if (ultimonumero == 0) {
                            numero = 1.0;
                            nuovoNumeroSeriesigla(String.valueOf(numero.intValue()), serie, sigla, annod);

                        } else {
                            numero = Double.parseDouble(String.valueOf(ultimonumero + 1));
                            aggiornaNumeroSeriesigla(String.valueOf(numero.intValue()), serie, sigla, annod);
                        }
                    }
                    // The document entry is a pipe-joined string: sigla|serie|numero|registration
                    // date|document
                    // date|conferente|0|qtaConferente|type|iva|descrizione|cod_pagamento. For
                    // example "FR|1|42.0|…|…|C01|0|-500.0|c2|22|WBS-LIQUIDAZIONE|1". Note that
                    // numero prints as a double.
                    if (autof == true) {
                        if (mexalliqui == true) {
                            // On the Mexal path an entry is produced only when something is
                            // pending (qtaConferente below zero). The writer fills lista_doc
                            // itself, putting the number returned by the remote call in the third
                            // field instead of numero.
                            if (qtaConferente < 0) {
                                if (saldo_bool == true) {

                                    scriviMexalSaldo(cod_pagamento, type, iva, descrizione, serie, numero, data_doc, tipo_trattenuta, trattenuta, sigla, data_registrazione, contoConferente, String.valueOf(qtaConferente), lista_doc, contoSaldo, contoIva);
                                } else {

                                    scriviMexalAcconto(cod_pagamento, type, iva, descrizione, serie, numero, data_doc, tipo_trattenuta, trattenuta, sigla, data_registrazione, contoConferente, String.valueOf(qtaConferente), lista_doc, contoAcconto, contoIva);
                                }

                            }
                        } else {
                            lista_doc.add(sigla + "|" + serie + "|" + numero + "|" + data_registrazione + "|" + data_doc + "|" + contoConferente + "|0|" + qtaConferente + "|" + type + "|" + iva + "|" + descrizione + "|" + cod_pagamento);

                        }

                    } else {
                        lista_doc.add(sigla + "|" + serie + "|" + numero + "|" + data_registrazione + "|" + data_doc + "|" + contoConferente + "|0|" + qtaConferente + "|" + type + "|" + iva + "|" + descrizione + "|" + cod_pagamento);
                    }
                    // Queues the f_movimenti_mx insert and the flag updates for every entry in
                    // lista_doc, so it must run after the writer or the add above and before the
                    // batch is turned into arrays.
                    insert_f_movimenti_mx(lista_doc);
                    // The libro soci entry is queued only for a saldo and uses the positive saldo
                    // total, so the percentage trattenuta applies to the whole saldo and not to
                    // the part net of acconti.
                    if (saldo_bool == true) {
                        operazioniLibrosoci(contoConferente, trattenuta, tipo_trattenuta, String.valueOf(qtaSaldo));
                    }
                    // ipos and alores are converted only now because every helper above adds
                    // entries to them. The resulting arrays line up by index with strSQLmx, and
                    // all of this conferente's statements go out in this one request.
                    tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                    valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    // On failure the server text replaces wd.labelWord and salva stops. Conferenti
                    // already processed keep their posted batches, and a document already created
                    // remotely for this one stays created.
                    if (data_select.contains("#ERR:")) {

                        wd.labelWord = data_select;
                        return 0;
                    }

                }

            }
            return 1;

        } else {

            // The initial grouped query failed, so nothing was queued or sent; its error text is
            // shown by btnSalva's callback.
            wd.labelWord = data_select;
            return 0;
        }

    }

    /**
     * Queues the libro soci movement for a socio's saldo. The amount is the trattenuta itself for
     * "$", or qta × trattenuta / 100 at 3 decimals, rounded half up, for "%". For "1500.0" and "2"
     * that gives 30.000.
     */
    private void operazioniLibrosoci(String codice_socio, String trattenuta, String tipo_trattenuta, String qta_conferente) {
        try {
            BigDecimal importo = new BigDecimal(0);
            // Any selection other than "%" takes the fixed-amount branch, including a null
            // selection only if equals is not reached; here tipo_trattenuta.equals needs a
            // non-null value, so a cleared combo throws NullPointerException.
            if (tipo_trattenuta.equals("%")) {
                BigDecimal qta = new BigDecimal(qta_conferente);
                BigDecimal tr = new BigDecimal(trattenuta);
                // BigDecimal keeps the cents exact where double arithmetic would not. A
                // non-numeric trattenuta throws NumberFormatException, which is not caught here
                // and ends the whole save.
                importo = qta.multiply(tr).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP);
            } else {
                importo = new BigDecimal(trattenuta);
            }
            // The page and volume are looked up per socio, and the operation date is always today,
            // whatever dates were chosen in the form.
            String nr_pagina = FXMLDocumentController.ricerca.getNrPaginaLibroSoci(codice_socio);
            String nr_volume = FXMLDocumentController.ricerca.getNrVolumeLibroSoci(codice_socio);
            LocalDate data_oper = LocalDate.now();
            // sqlUtil builds the insert into its own public lists. They are copied into the batch
            // right away, before any other sqlUtil call rebuilds them, and one ipos/alores key is
            // used for the whole call.
            FXMLDocumentController.sqlUtil.insert_f_movimenti_libro(codice_socio, nr_pagina, nr_volume, "AUTOMATICO", data_oper.toString(), importo.toString(), FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF);
            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterators++;
        } catch (JSONException ex) {
            Logger.getLogger(ConfFinestraAccontoSaldoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sends a saldo document and appends its entry to lista_doc, which is the caller's own list,
     * so salva sees the addition even though it ignores the return value. A reply with "#ERR" but
     * no "#@" throws IOException, so nothing is queued for this conferente.
     */
    private List<String> scriviMexalSaldo(String cod_pagamento, String type, String iva, String descrizione, String serie, double numero, String data_doc, String tipo_trattamento, String trattamento, String sigla, String data_registrazione, String contoConferente, String qtaConferente, List<String> lista_doc, String controp_articolo, String controp_iva) throws JSONException, IOException {
        List<String> lista_d = lista_doc;
        int cod_causale = 0;
        // The source warehouse is the company's, converted through intValue, so any fraction is
        // dropped before it is passed as a double.
        double mag_da = FXMLDocumentController.ricerca.getMagazzino(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF).intValue();
        double mag_a = 0;
        String cod_cli = contoConferente;
        String siglas = "FFE";
        int tipo_put = 1;
        String tipo_mov = "SCA";
        String sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
        int stampa = 1;
        // Row order on the document: first one row per product at the average saldo price, then a
        // minus-one row for each acconto already invoiced, then the trattenuta description rows.
        // The acconto rows are deducted from the saldo total.
        List<HashMap<String, String>> map = getPrepareDocumentSaldo(iva, controp_articolo, controp_iva, contoConferente);
        List<HashMap<String, String>> mapacc = getAllAcconti(iva, contoConferente);
        List<HashMap<String, String>> maptrat = getTrattamentoDescrittivoSaldo(iva, trattamento, tipo_trattamento, contoConferente);
        map.addAll(mapacc);
        map.addAll(maptrat);
        // serie and cod_pagamento are parsed as doubles here, so a non-numeric value throws
        // NumberFormatException and ends the save. numero is sent as the chosen number, but the
        // entry below uses what the call returns.
        String ret = FXMLDocumentController.sk1Comm.putDocDBMXS(tipo_mov, tipo_put, siglas, Double.parseDouble(serie), numero, data_doc, cod_causale, cod_cli, "WBS-LIQUIDAZIONE", mag_da, mag_a, Double.parseDouble(cod_pagamento), sotto_az, map, stampa);

        // On success the reply is taken as the document number and written into the entry's third
        // field, so f_movimenti_mx records the number the remote side assigned.
        if (!ret.contains("#ERR")) {

            lista_d.add(sigla + "|" + serie + "|" + ret + "|" + data_registrazione + "|" + data_doc + "|" + contoConferente + "|0|" + qtaConferente + "|" + type + "|" + iva + "|" + descrizione + "|" + cod_pagamento);
        } else {
            // A reply carrying "#@" means the document was created but a message came with it. The
            // first five characters are dropped, the part before "#@" is parsed as the document
            // number, and the rest becomes wd.labelWord. For "#ERR:57#@text" this gives 57 and
            // "text", and the entry is still recorded.
            boolean chekiferrorwithdone = ret.contains("#@");
            if (chekiferrorwithdone) {
                ret = ret.substring(5, ret.length());
                int rend = 0;
                int rend2 = ret.indexOf("#@");
                Integer ri = Integer.parseInt(ret.substring(rend, rend2));
                lista_d.add(sigla + "|" + serie + "|" + ri + "|" + data_registrazione + "|" + data_doc + "|" + contoConferente + "|0|" + qtaConferente + "|" + type + "|" + iva + "|" + descrizione + "|" + cod_pagamento);
                wd.labelWord = ret.substring(ret.indexOf("#@") + 2, ret.length());
            } else {

                wd.labelWord = ret;
                throw new IOException(ret);
            }

        }
        return lista_d;
    }

    /**
     * Builds the two description rows for an acconto document: the trattenuta and the net amount
     * to pay. They are based on the sum of the given acconto column per group, and a trattenuta of
     * 0 or less produces no rows at all.
     */
    private List<HashMap<String, String>> getTrattamentoDescrittivoAcconto(String iva, String trattenuta, String tipo_trattenuta, String numero_acconto, String conferente) throws JSONException {
        List<HashMap<String, String>> map = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // numero_acconto picks the column, so "3" sums acc3. Grouping also by the flags gives one
        // row per distinct flag combination of the conferente, and each such row yields its own
        // pair of description lines.
        String str = "SELECT c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s,conferente,SUM(acc" + numero_acconto + ") AS imponibile \n"
                + "FROM temporarytableliquidazione" + FXMLDocumentController.GLOBAL_UTENTE.toLowerCase() + " AS a \n"
                + "WHERE a.conferente='" + conferente + "' GROUP BY conferente,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                HashMap<String, String> mapper;
                BigDecimal imponibile = new BigDecimal(obj.get("imponibile").toString());
                BigDecimal res = new BigDecimal(trattenuta);
                BigDecimal ivas = new BigDecimal(iva);
                BigDecimal netto_apagare = new BigDecimal(0);
                BigDecimal tot_doc = new BigDecimal(0);
                // The trattenuta and the rate are parsed on every row, so a non-numeric value
                // throws NumberFormatException at the first row.
                if (res.doubleValue() > 0) {
                    if (tipo_trattenuta.equals("$")) {
                        res = res.setScale(2, RoundingMode.HALF_UP);
                    } else {
                        // A percentage is taken of the untaxed amount at 2 decimals, rounded half
                        // up: an imponibile of 1000 with 5 gives 50.00. For "$", the entered
                        // figure is only rounded to 2 decimals.
                        res = imponibile.multiply(res).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                    }
                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", "Trattenuta : " + res.toString());
                    mapper.put("um", "");
                    mapper.put("iva", "0");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", "");
                    mapper.put("controp_iva", "");
                    map.add(mapper);

                    // Net to pay is the imponibile plus VAT minus the trattenuta: 1000 at 22%
                    // gives 1000 + 220.00 = 1220.00, minus 50.00 leaves 1170.00. A negative rate
                    // skips this, so the line reads 0.
                    if (ivas.doubleValue() >= 0) {
                        tot_doc = imponibile.add(imponibile.multiply(ivas).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
                        netto_apagare = tot_doc.subtract(res);
                    }
                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    // doubleValue drops the BigDecimal scale, so this line shows "1170.0", while
                    // the saldo version below prints "1170.00".
                    mapper.put("riga_desc", "Netto a Pagare : " + netto_apagare.doubleValue());
                    mapper.put("um", "");
                    mapper.put("iva", "0");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", "");
                    mapper.put("controp_iva", "");
                    map.add(mapper);

                }
            }

        }

        return map;
    }

    /**
     * Same two description rows as the acconto version, but the imponibile is the saldo left after
     * all acconti. Here the net amount keeps its two-decimal BigDecimal text.
     */
    private List<HashMap<String, String>> getTrattamentoDescrittivoSaldo(String iva, String trattenuta, String tipo_trattenuta, String conferente) throws JSONException {
        List<HashMap<String, String>> map = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // The inner query sums per conferente and flag combination, and the outer one subtracts
        // every acconto from the saldo: saldo 3000 with acc1 1000 and acc2 500 gives an imponibile
        // of 1500. Acconti are subtracted whether or not their flags are set.
        String str = "SELECT (saldo-acc1-acc2-acc3-acc4-acc5-acc6-acc7-acc8-acc9-acc10) AS imponibile FROM (SELECT c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s,conferente,SUM(acc1) AS acc1,SUM(acc2) AS acc2,SUM(acc3) AS acc3,SUM(acc4) AS acc4,SUM(acc5) AS acc5,SUM(acc6) AS acc6,SUM(acc7) AS acc7,SUM(acc8) AS acc8,SUM(acc9) AS acc9,SUM(acc10) AS acc10,SUM(saldo) AS saldo,qta_netto \n"
                + "FROM temporarytableliquidazione" + FXMLDocumentController.GLOBAL_UTENTE.toLowerCase() + " AS a \n"
                + "WHERE a.conferente='" + conferente + "' GROUP BY conferente,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s\n"
                + "ORDER BY conferente,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s) AS a";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                HashMap<String, String> mapper;
                BigDecimal imponibile = new BigDecimal(obj.get("imponibile").toString());
                BigDecimal res = new BigDecimal(trattenuta);
                BigDecimal ivas = new BigDecimal(iva);
                BigDecimal netto_apagare = new BigDecimal(0);
                BigDecimal tot_doc = new BigDecimal(0);
                if (res.doubleValue() > 0) {
                    if (tipo_trattenuta.equals("$")) {
                        res = res.setScale(2, RoundingMode.HALF_UP);
                    } else {
                        res = imponibile.multiply(res).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                    }
                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", "Trattenuta : " + res.toString());
                    mapper.put("um", "");
                    mapper.put("iva", "0");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", "");
                    mapper.put("controp_iva", "");
                    map.add(mapper);

                    if (ivas.doubleValue() >= 0) {
                        tot_doc = imponibile.add(imponibile.multiply(ivas).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
                        netto_apagare = tot_doc.subtract(res);
                    }
                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", "Netto a Pagare : " + netto_apagare.toString());
                    mapper.put("um", "");
                    mapper.put("iva", "0");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", "");
                    mapper.put("controp_iva", "");
                    map.add(mapper);

                }
            }

        }

        return map;
    }

    /**
     * For a saldo document, adds a deduction pair for each acconto whose flag is true, i.e.
     * already invoiced. The pair is an article row ACCONTO with quantity −1 at the acconto amount,
     * plus a description row naming the earlier document's number and date.
     */
    private List<HashMap<String, String>> getAllAcconti(String iva, String conferente) throws JSONException {
        List<HashMap<String, String>> map = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // Each idN column in the temporary table is joined to f_movimenti_mx to fetch that
        // acconto's document number and date as dd-mm-yyyy. IFNULL turns a missing link into an
        // empty date and number 0, so the reference text still builds.
        String str = "SELECT c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s,conferente,SUM(acc1) AS acc1,SUM(acc2) AS acc2,SUM(acc3) AS acc3,SUM(acc4) AS acc4,SUM(acc5) AS acc5,SUM(acc6) AS acc6,SUM(acc7) AS acc7,SUM(acc8) AS acc8,SUM(acc9) AS acc9,SUM(acc10) AS acc10,SUM(saldo) AS saldo,qta_netto,\n"
                + "IFNULL(DATE_FORMAT(b.data_doc,\"%d-%m-%Y\"),'') AS data1,IFNULL(b.numerodoc,0) AS numerodoc1,\n"
                + "IFNULL(DATE_FORMAT(c.data_doc,\"%d-%m-%Y\"),'') AS data2,IFNULL(c.numerodoc,0) AS numerodoc2,\n"
                + "IFNULL(DATE_FORMAT(d.data_doc,\"%d-%m-%Y\"),'') AS data3,IFNULL(d.numerodoc,0) AS numerodoc3,\n"
                + "IFNULL(DATE_FORMAT(e.data_doc,\"%d-%m-%Y\"),'') AS data4,IFNULL(e.numerodoc,0) AS numerodoc4,\n"
                + "IFNULL(DATE_FORMAT(f.data_doc,\"%d-%m-%Y\"),'') AS data5,IFNULL(f.numerodoc,0) AS numerodoc5,\n"
                + "IFNULL(DATE_FORMAT(g.data_doc,\"%d-%m-%Y\"),'') AS data6,IFNULL(g.numerodoc,0) AS numerodoc6,\n"
                + "IFNULL(DATE_FORMAT(h.data_doc,\"%d-%m-%Y\"),'') AS data7,IFNULL(h.numerodoc,0) AS numerodoc7,\n"
                + "IFNULL(DATE_FORMAT(i.data_doc,\"%d-%m-%Y\"),'') AS data8,IFNULL(i.numerodoc,0) AS numerodoc8,\n"
                + "IFNULL(DATE_FORMAT(l.data_doc,\"%d-%m-%Y\"),'') AS data9,IFNULL(l.numerodoc,0) AS numerodoc9,\n"
                + "IFNULL(DATE_FORMAT(m.data_doc,\"%d-%m-%Y\"),'') AS data10,IFNULL(m.numerodoc,0) AS numerodoc10\n"
                + "FROM temporarytableliquidazione" + FXMLDocumentController.GLOBAL_UTENTE.toLowerCase() + " AS a \n"
                + "LEFT JOIN f_movimenti_mx AS b ON a.id_doc1=b.id\n"
                + "LEFT JOIN f_movimenti_mx AS c ON a.id_doc2=c.id\n"
                + "LEFT JOIN f_movimenti_mx AS d ON a.id_doc3=d.id\n"
                + "LEFT JOIN f_movimenti_mx AS e ON a.id_doc4=e.id\n"
                + "LEFT JOIN f_movimenti_mx AS f ON a.id_doc5=f.id\n"
                + "LEFT JOIN f_movimenti_mx AS g ON a.id_doc6=g.id\n"
                + "LEFT JOIN f_movimenti_mx AS h ON a.id_doc7=h.id\n"
                + "LEFT JOIN f_movimenti_mx AS i ON a.id_doc8=i.id\n"
                + "LEFT JOIN f_movimenti_mx AS l ON a.id_doc9=l.id\n"
                + "LEFT JOIN f_movimenti_mx AS m ON a.id_doc10=m.id\n"
                + "WHERE a.conferente='" + conferente + "' GROUP BY conferente,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s\n"
                + "ORDER BY conferente,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                HashMap<String, String> mapper = new HashMap<>();

                String acc1 = obj.get("acc1").toString();
                String acc2 = obj.get("acc2").toString();
                String acc3 = obj.get("acc3").toString();
                String acc4 = obj.get("acc4").toString();
                String acc5 = obj.get("acc5").toString();
                String acc6 = obj.get("acc6").toString();
                String acc7 = obj.get("acc7").toString();
                String acc8 = obj.get("acc8").toString();
                String acc9 = obj.get("acc9").toString();
                String acc10 = obj.get("acc10").toString();
                boolean c1 = obj.getBoolean("c1");
                boolean c2 = obj.getBoolean("c2");
                boolean c3 = obj.getBoolean("c3");
                boolean c4 = obj.getBoolean("c4");
                boolean c5 = obj.getBoolean("c5");
                boolean c6 = obj.getBoolean("c6");
                boolean c7 = obj.getBoolean("c7");
                boolean c8 = obj.getBoolean("c8");
                boolean c9 = obj.getBoolean("c9");
                boolean c10 = obj.getBoolean("c10");
                String data1 = obj.get("data1").toString();
                String data2 = obj.get("data2").toString();
                String data3 = obj.get("data3").toString();
                String data4 = obj.get("data4").toString();
                String data5 = obj.get("data5").toString();
                String data6 = obj.get("data6").toString();
                String data7 = obj.get("data7").toString();
                String data8 = obj.get("data8").toString();
                String data9 = obj.get("data9").toString();
                String data10 = obj.get("data10").toString();
                // The number comes back as a decimal string and is cut to an int, so "42.0" prints
                // as "42" in the reference line.
                String numerodoc1 = String.valueOf((int) Double.parseDouble(obj.get("numerodoc1").toString()));
                String numerodoc2 = String.valueOf((int) Double.parseDouble(obj.get("numerodoc2").toString()));
                String numerodoc3 = String.valueOf((int) Double.parseDouble(obj.get("numerodoc3").toString()));
                String numerodoc4 = String.valueOf((int) Double.parseDouble(obj.get("numerodoc4").toString()));
                String numerodoc5 = String.valueOf((int) Double.parseDouble(obj.get("numerodoc5").toString()));
                String numerodoc6 = String.valueOf((int) Double.parseDouble(obj.get("numerodoc6").toString()));
                String numerodoc7 = String.valueOf((int) Double.parseDouble(obj.get("numerodoc7").toString()));
                String numerodoc8 = String.valueOf((int) Double.parseDouble(obj.get("numerodoc8").toString()));
                String numerodoc9 = String.valueOf((int) Double.parseDouble(obj.get("numerodoc9").toString()));
                String numerodoc10 = String.valueOf((int) Double.parseDouble(obj.get("numerodoc10").toString()));
                String rif = "";
                String controp_articolo = "";
                String controp_iva = "";

                // Flags are tested in order c1 to c10, so the deduction rows follow the acconto
                // numbering. Amounts stay as the JSON text of the sums, passed unchanged as the
                // price.
                if (c1 == true) {
                    mapper = new HashMap<>();
                    rif = "Rif Acconto n." + numerodoc1 + " del " + data1;

                    mapper.put("tipo_riga", "R");
                    mapper.put("cod_art", "ACCONTO");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", "");
                    mapper.put("um", "NR");
                    mapper.put("iva", iva);
                    mapper.put("prz", acc1);
                    // A quantity of −1 at the acconto amount makes the row subtract that amount
                    // from the document total. Both rows of the pair get empty contra accounts.
                    mapper.put("qta", "-1");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);

                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "");
                    mapper.put("iva", "");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);
                }
                if (c2 == true) {
                    mapper = new HashMap<>();
                    rif = "Rif Acconto n." + numerodoc2 + " del " + data2;

                    mapper.put("tipo_riga", "R");
                    mapper.put("cod_art", "ACCONTO");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", "");
                    mapper.put("um", "NR");
                    mapper.put("iva", iva);
                    mapper.put("prz", acc2);
                    mapper.put("qta", "-1");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);

                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "");
                    mapper.put("iva", "");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);
                }
                if (c3 == true) {
                    mapper = new HashMap<>();
                    rif = "Rif Acconto n." + numerodoc3 + " del " + data3;

                    mapper.put("tipo_riga", "R");
                    mapper.put("cod_art", "ACCONTO");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", "");
                    mapper.put("um", "NR");
                    mapper.put("iva", iva);
                    mapper.put("prz", acc3);
                    mapper.put("qta", "-1");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);

                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "");
                    mapper.put("iva", "");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);
                }
                if (c4 == true) {
                    mapper = new HashMap<>();
                    rif = "Rif Acconto n." + numerodoc4 + " del " + data4;

                    mapper.put("tipo_riga", "R");
                    mapper.put("cod_art", "ACCONTO");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "NR");
                    mapper.put("iva", iva);
                    mapper.put("prz", acc4);
                    mapper.put("qta", "-1");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);

                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "");
                    mapper.put("iva", "");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);
                }
                if (c5 == true) {
                    mapper = new HashMap<>();
                    rif = "Rif Acconto n." + numerodoc5 + " del " + data5;

                    mapper.put("tipo_riga", "R");
                    mapper.put("cod_art", "ACCONTO");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "NR");
                    mapper.put("iva", iva);
                    mapper.put("prz", acc5);
                    mapper.put("qta", "-1");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);

                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "");
                    mapper.put("iva", "");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);
                }
                if (c6 == true) {
                    mapper = new HashMap<>();
                    rif = "Rif Acconto n." + numerodoc6 + " del " + data6;

                    mapper.put("tipo_riga", "R");
                    mapper.put("cod_art", "ACCONTO");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "NR");
                    mapper.put("iva", iva);
                    mapper.put("prz", acc6);
                    mapper.put("qta", "-1");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);

                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "");
                    mapper.put("iva", "");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);
                }
                if (c7 == true) {
                    mapper = new HashMap<>();
                    rif = "Rif Acconto n." + numerodoc7 + " del " + data7;

                    mapper.put("tipo_riga", "R");
                    mapper.put("cod_art", "ACCONTO");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "NR");
                    mapper.put("iva", iva);
                    mapper.put("prz", acc7);
                    mapper.put("qta", "-1");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);

                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "");
                    mapper.put("iva", "");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);
                }
                if (c8 == true) {
                    mapper = new HashMap<>();
                    rif = "Rif Acconto n." + numerodoc8 + " del " + data8;

                    mapper.put("tipo_riga", "R");
                    mapper.put("cod_art", "ACCONTO");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "NR");
                    mapper.put("iva", iva);
                    mapper.put("prz", acc8);
                    mapper.put("qta", "-1");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);

                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "");
                    mapper.put("iva", "");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);
                }
                if (c9 == true) {
                    mapper = new HashMap<>();
                    rif = "Rif Acconto n." + numerodoc9 + " del " + data9;

                    mapper.put("tipo_riga", "R");
                    mapper.put("cod_art", "ACCONTO");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "NR");
                    mapper.put("iva", iva);
                    mapper.put("prz", acc9);
                    mapper.put("qta", "-1");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);

                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "");
                    mapper.put("iva", "");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);
                }
                if (c10 == true) {
                    mapper = new HashMap<>();
                    rif = "Rif Acconto n." + numerodoc10 + " del " + data10;

                    mapper.put("tipo_riga", "R");
                    mapper.put("cod_art", "ACCONTO");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "NR");
                    mapper.put("iva", iva);
                    mapper.put("prz", acc10);
                    mapper.put("qta", "-1");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);

                    mapper = new HashMap<>();
                    mapper.put("tipo_riga", "D");
                    mapper.put("cod_art", "");
                    mapper.put("descrizione", "");
                    mapper.put("sconto", "0");
                    mapper.put("riga_desc", rif);
                    mapper.put("um", "");
                    mapper.put("iva", "");
                    mapper.put("prz", "0");
                    mapper.put("qta", "0");
                    mapper.put("magr_da", "0");
                    mapper.put("magr_a", "0");
                    mapper.put("lotto", "");
                    mapper.put("lotto_qta", "0");
                    mapper.put("controp_articolo", controp_articolo);
                    mapper.put("controp_iva", controp_iva);
                    map.add(mapper);
                }

            }

        }

        return map;
    }

    /**
     * Builds one article row per temporary-table row of the conferente for the saldo document. The
     * article code, VAT and unit come from the product's catalogue rows joined through
     * gen_tipo_vino_ana, restricted to entries with an empty cod_committente.
     */
    private List<HashMap<String, String>> getPrepareDocumentSaldo(String iva, String controp_articolo, String controp_iva, String conferente) throws JSONException {

        List<HashMap<String, String>> map = new ArrayList<>();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // The price is the saldo divided by the net quantity, so price × qta_netto gives back the
        // saldo: 3000 over 1500 gives 2 per unit. A zero qta_netto makes the division yield SQL
        // NULL, and that comes back in the price text.
        String str = "SELECT saldo,prodotto,qta_lordo,qta_netto,tara,(saldo/qta_netto) AS saldo_medio,c.codice,c.iva,c.um FROM temporarytableliquidazione" + FXMLDocumentController.GLOBAL_UTENTE.toLowerCase() + " AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.prodotto=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND b.cod_committente='' LEFT JOIN gen_tipo_vino_ana_mx AS c ON b.id=c.id_tipo_vino_ana WHERE a.conferente='" + conferente + "' ORDER BY conferente,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                HashMap<String, String> mapper = new HashMap<>();
                mapper.put("tipo_riga", "R");
                mapper.put("cod_art", obj.get("codice").toString());
                mapper.put("descrizione", "");
                mapper.put("sconto", "0");
                mapper.put("riga_desc", "");
                mapper.put("um", obj.get("um").toString());
                mapper.put("iva", obj.get("iva").toString());
                mapper.put("prz", obj.get("saldo_medio").toString());
                mapper.put("qta", obj.get("qta_netto").toString());
                mapper.put("magr_da", "0");
                mapper.put("magr_a", "0");
                mapper.put("lotto", "");
                mapper.put("lotto_qta", "0");
                mapper.put("controp_articolo", controp_articolo);
                mapper.put("controp_iva", controp_iva);
                map.add(mapper);

            }

        }
        return map;
    }

    /* INIZIO ACCONTO*/
    private List<String> scriviMexalAcconto(String cod_pagamento, String type, String iva, String descrizione, String serie, double numero, String data_doc, String tipo_trattamento, String trattamento, String sigla, String data_registrazione, String contoConferente, String qtaConferente, List<String> lista_doc, String controp_articolo, String controp_iva) throws JSONException, IOException {
        // Acconto counterpart of scriviMexalSaldo with the same reply handling: success records
        // the returned number, "#@" records the parsed number and keeps the message, and any other
        // "#ERR" reply throws IOException. It appends to the caller's lista_doc list.
        List<String> lista_d = lista_doc;
        int cod_causale = 0;
        double mag_da = FXMLDocumentController.ricerca.getMagazzino(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF).intValue();
        double mag_a = 0;
        String cod_cli = contoConferente;
        String siglas = "FFE";
        int tipo_put = 1;
        String tipo_mov = "SCA";
        String sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
        int stampa = 1;
        String numeroAcconto = "";
        // Only reached for an acconto, so type is one of "c1" to "c10". Any other value would
        // leave numeroAcconto empty and produce column names such as "acc" in the queries below.
        switch (type) {
            case "c1":
                numeroAcconto = "1";
                break;
            case "c2":
                numeroAcconto = "2";
                break;
            case "c3":
                numeroAcconto = "3";
                break;
            case "c4":
                numeroAcconto = "4";
                break;
            case "c5":
                numeroAcconto = "5";

                break;
            case "c6":
                numeroAcconto = "6";
                break;
            case "c7":
                numeroAcconto = "7";
                break;
            case "c8":
                numeroAcconto = "8";
                break;
            case "c9":
                numeroAcconto = "9";
                break;
            case "c10":
                numeroAcconto = "10";
                break;
        }
        // The document carries the product rows priced on that acconto column, followed by the
        // trattenuta and net-to-pay description rows. Unlike the saldo document, it has no rows
        // for earlier acconti.
        List<HashMap<String, String>> map = getPrepareDocumentAcconto(iva, numeroAcconto, controp_articolo, controp_iva, contoConferente);
        List<HashMap<String, String>> mapper = getTrattamentoDescrittivoAcconto(iva, trattamento, tipo_trattamento, numeroAcconto, contoConferente);
        map.addAll(mapper);
        String ret = FXMLDocumentController.sk1Comm.putDocDBMXS(tipo_mov, tipo_put, siglas, Double.parseDouble(serie), numero, data_doc, cod_causale, cod_cli, "WBS-LIQUIDAZIONE", mag_da, mag_a, Double.parseDouble(cod_pagamento), sotto_az, map, stampa);

        if (!ret.contains("#ERR")) {
            lista_d.add(sigla + "|" + serie + "|" + ret + "|" + data_registrazione + "|" + data_doc + "|" + contoConferente + "|0|" + qtaConferente + "|" + type + "|" + iva + "|" + descrizione + "|" + cod_pagamento);
        } else {
            boolean chekiferrorwithdone = ret.contains("#@");
            if (chekiferrorwithdone) {
                ret = ret.substring(5, ret.length());
                int rend = 0;
                int rend2 = ret.indexOf("#@");
                Integer ri = Integer.parseInt(ret.substring(rend, rend2));
                lista_d.add(sigla + "|" + serie + "|" + ri + "|" + data_registrazione + "|" + data_doc + "|" + contoConferente + "|0|" + qtaConferente + "|" + type + "|" + iva + "|" + descrizione + "|" + cod_pagamento);
                wd.labelWord = ret.substring(ret.indexOf("#@") + 2, ret.length());
            } else {
                wd.labelWord = ret;
                throw new IOException(ret);
            }

        }
        return lista_d;
    }

    /**
     * Same row layout as getPrepareDocumentSaldo, but the amount and unit price come from the
     * chosen acc column: acc2 = 500 over qta_netto 250 gives a price of 2. The unit is trimmed
     * here, but not in the saldo version.
     */
    private List<HashMap<String, String>> getPrepareDocumentAcconto(String iva, String numeroAcconto, String controp_articolo, String controp_iva, String conferente) throws JSONException {

        List<HashMap<String, String>> map = new ArrayList<>();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT acc" + numeroAcconto + " AS acc,prodotto,qta_lordo,qta_netto,tara,(acc" + numeroAcconto + "/qta_netto) AS acc_medio,c.codice,c.iva,c.um FROM temporarytableliquidazione" + FXMLDocumentController.GLOBAL_UTENTE.toLowerCase() + " AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.prodotto=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND b.cod_committente='' LEFT JOIN gen_tipo_vino_ana_mx AS c ON b.id=c.id_tipo_vino_ana WHERE a.conferente='" + conferente + "' ORDER BY conferente,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                HashMap<String, String> mapper = new HashMap<>();
                mapper.put("tipo_riga", "R");
                mapper.put("cod_art", obj.get("codice").toString());
                mapper.put("descrizione", "");
                mapper.put("sconto", "0");
                mapper.put("riga_desc", "");
                mapper.put("um", obj.get("um").toString().trim());
                mapper.put("iva", obj.get("iva").toString());
                mapper.put("prz", obj.get("acc_medio").toString());
                mapper.put("qta", obj.get("qta_netto").toString());
                mapper.put("magr_da", "0");
                mapper.put("magr_a", "0");
                mapper.put("lotto", "");
                mapper.put("lotto_qta", "0");
                mapper.put("controp_articolo", controp_articolo);
                mapper.put("controp_iva", controp_iva);
                map.add(mapper);

            }

        }
        return map;
    }

    /* FINE ACCONTO*/
    private void insert_f_movimenti_mx(List<String> lista_doc) throws JSONException {
        // For each document entry, queues the f_movimenti_mx insert, captures its new id in
        // @id_oper, and queues updates marking the covered rows as posted with that id. An entry
        // with an empty type is skipped, so no number is recorded for a conferente with nothing
        // pending.
        for (int i = 0; i < lista_doc.size(); i++) {
            // Splits the twelve pipe fields back out in the order they were joined; a field
            // containing "|" would shift the others. The minus sign is removed from the amount, so
            // −500.0 is stored as 500.0.
            String[] h = lista_doc.get(i).split("\\|");
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String data_select = "";
            String numeropn = h[6];
            String num_doc = h[2];
            String sigla = h[0];
            String serie = h[1];
            String data_registrazione = h[3];
            String data_doc = h[4];
            String cod_pagamento = h[11];
            String importo = h[7].replace("-", "");
            String descrizione = h[10];
            String type = h[8];
            String iva = h[9];
            String conferente = h[5];
            if (type.equals("")) {
                continue;
            }
            // The trattenuta is read again from the form, with the same blank-to-zero rule as
            // salva, and saved on the movement together with its type.
            String trattenuta = editText_trattenuta.getText().trim();
            String tipo_trattenuta = cmbx_trattenuta.getSelectionModel().getSelectedItem();
            if (trattenuta.equals("")) {
                trattenuta = "0";
            }

            // The sqlUtil lists are copied right after the call, because the next sqlUtil call
            // rebuilds them; one ipos/alores key covers the whole insert.
            FXMLDocumentController.sqlUtil.insert_f_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, sigla, serie, numeropn, num_doc, data_registrazione, data_doc, importo, descrizione, cod_pagamento, iva, type, tipo_trattenuta, trattenuta);
            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterators++;
            // This statement must come right after the insert and in the same batch, so
            // LAST_INSERT_ID() returns the id of the f_movimenti_mx row just added. The updates
            // queued below refer to it through @id_oper.
            lastIDmx.add(false);
            tipoSQLmx.add("insert");
            strSQLmx.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArraymx.add(0);
            // Statements with no bound values still need an ipos/alores entry, so the keys keep
            // matching the statement positions.
            res[0] = "";
            ipos.put(iterators, res);
            alores.put(iterators, res);
            iterators++;

            lastID.add(false);
            // This select runs right away as its own request, not in the batch, to find the rows
            // this document covers: those whose flag column for the type is still 'false' and
            // whose amount is positive. For "c3" the test is acc3 > 0; for "s", substring(1) is
            // empty, so it tests saldo > 0.
            String str = "SELECT id FROM temporarytableliquidazione" + FXMLDocumentController.GLOBAL_UTENTE.toLowerCase() + " WHERE " + type + "='false' ";
            if (type.equals("s")) {
                str = str + "AND saldo" + type.substring(1, type.length()) + ">0 ";
            } else {
                str = str + "AND acc" + type.substring(1, type.length()) + ">0 ";
            }
            str = str + " AND conferente='" + conferente + "' ";
            strSQL.add(str);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                // Each found id gets an update that sets its flag to 'true' and its link column to
                // @id_oper: for "c3", c3 and id_doc3; for the saldo, s and id_docS. The ids from
                // the temporary table are applied to f_movimenti, so the two tables must share
                // ids. A failed select is ignored, and those rows stay unflagged.
                for (int ii = 0; ii < arrayJson.length(); ii++) {
                    JSONObject rec = arrayJson.getJSONObject(ii);
                    String std = "UPDATE f_movimenti SET ";
                    if (type.equals("s")) {
                        std = std + " s='true',id_docS=@id_oper ";
                    } else {
                        std = std + " " + type + "='true',id_doc" + type.substring(1, type.length()) + "=@id_oper ";
                    }
                    std = std + " WHERE id=" + rec.get("id").toString();
                    strSQLmx.add(std);
                    tipoSQLmx.add("update");
                    lenghtBidimensionalArraymx.add(0);
                    lastIDmx.add(false);
                    res[0] = "";
                    ipos.put(iterators, res);
                    alores.put(iterators, res);
                    iterators++;
                }

            }

        }
    }

    /**
     * Queues the insert of a new counter row for series, sigla and year, starting at the given
     * number. It is used when getNumeroSerie reports 0, and is copied into the batch like every
     * other sqlUtil statement.
     */
    private void nuovoNumeroSeriesigla(String numero, String serie, String sigla, String anno) throws JSONException {
        FXMLDocumentController.sqlUtil.insert_f_numeratori_doc(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, sigla, serie, numero, anno);
        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterators++;
    }

    /**
     * Queues the update that moves an existing counter to the given number. It is used when
     * getNumeroSerie returned a value, so the number taken here and the stored counter advance in
     * the same batch.
     */
    private void aggiornaNumeroSeriesigla(String numero, String serie, String sigla, String anno) {
        FXMLDocumentController.sqlUtil.update_f_numeratori_doc(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, sigla, serie, numero, anno);
        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterators++;
    }

    /**
     * Counts two statements per entry in docsMX plus one for each temporary-table row the entry
     * would flag, running the same select as insert_f_movimenti_mx. An entry with one matching row
     * counts 3.
     */
    private Integer getLenSize() throws JSONException {
        int size = 0;
        for (int i = 0; i < docsMX.size(); i++) {
            String[] h = docsMX.get(i).split("\\|");

            String numeropn = h[6];
            String num_doc = h[2];
            String sigla = h[0];
            String serie = h[1];
            String data_registrazione = h[3];
            String data_doc = h[4];
            String cod_pagamento = h[11];
            String importo = h[7].replace("-", "");
            String descrizione = h[10];
            String type = h[8];
            String iva = h[9];
            String conferente = h[5];
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String data_select = "";
            size = size + 2;
            lastID.add(false);
            String str = "SELECT id FROM temporarytableliquidazione" + FXMLDocumentController.GLOBAL_UTENTE.toLowerCase() + " WHERE " + type + "='false' ";
            if (type.equals("s")) {
                str = str + "AND saldo" + type.substring(1, type.length()) + ">0 ";
            } else {
                str = str + "AND acc" + type.substring(1, type.length()) + ">0 ";
            }
            str = str + " AND conferente='" + conferente + "' ";
            strSQL.add(str);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int ii = 0; ii < arrayJson.length(); ii++) {
                    JSONObject rec = arrayJson.getJSONObject(ii);
                    size++;
                }

            }

        }
        return size;
    }

    /**
     * Save button handler. The task's end callback reacts to the integer salva returns, and the
     * dialog is created before either is registered so both can use wd.
     */
    @FXML
    void btnSalva(ActionEvent event) {
        wd = new WorkIndicatorDialog<>(editText_serie.getScene().getWindow(), "Salvataggio in corso...");

        wd.addTaskEndNotification(result -> {

            // 0 means failure: the message in wd.labelWord is shown and kept, and the window stays
            // open for another try. Any other result keeps the message and closes the window. wd
            // is cleared in both cases.
            if ((int) result == 0) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", wd.labelWord);
                System.out.println(result);
                labelString = wd.labelWord;

                wd = null;
            } else {
                System.out.println(result);
                labelString = wd.labelWord;
                wd = null;
                Stage stage = (Stage) editText_numero.getScene().getWindow();
                stage.close();
            }

        });

        // The "123" argument is not used by the task body. Any exception from salva, including the
        // IOException from the Mexal writers and NumberFormatException from parsing, is logged and
        // turned into result 0, so the error alert shows whatever wd.labelWord holds.
        wd.exec("123", inputParam -> {

            int o = 0;
            try {
                o = salva();
            } catch (Exception ex) {
                Wbs.log.error("Class:ConfAccontoSaldoController - " + FXMLDocumentController.GLOBAL_UTENTE + " - contabilizza()" + ex.getMessage());

            }
            return o;
        });
    }

}
