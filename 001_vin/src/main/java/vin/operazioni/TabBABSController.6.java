package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabBABSController implements Initializable {

    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescrizione3;
    @FXML
    public TextField editText_titolo_alcol_tot3;
    @FXML
    public TextField editText_titolo_alcol_eff3;
    @FXML
    public TextField editText_percigp3;
    @FXML
    public TextField editText_altrevarieta3;
    @FXML
    private DatePicker dtp_datadocgiust;
    @FXML
    private TextField editText_numdocgiust;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;

    public boolean flag_modifica = false;
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    List<String> docsMX = null;
    int idRowSelected = 0;
    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Validates the form and the three tank lists, optionally writes Mexal unload (SCA) and load
     * (CAR) documents, then calls insert_update. The outcome is reported only through
     * wd.labelWord, so wd must be set before the call. A value starting with "#ERR:" means
     * failure. An empty value after a Mexal step means that step succeeded.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        String prodotto1 = "";
        String prodotto3 = "";
        String prodotto4 = "";
        String titoloalcoltot1 = "";
        String titoloalcolpot1 = "";
        String titoloalcoleff1 = "";
        String num_prot1 = "";
        String ente_cert1 = "";
        String data_ido1 = "";
        String tenore_zucchero1 = "";
        String tenore_zucchero3 = "";
        String titoloalcoltot3 = "";
        String titoloalcoleff3 = "";
        String titoloalcolpot3 = "";
        String titoloalcolpot4 = "";
        String titoloalcoleff2 = "";
        String tenore_zucchero2 = "";
        String montegradi = "";
        String perc_igp1 = "";
        String perc_igp2 = "";
        String perc_igp3 = "";
        String note = "";
        String data_operazione = "";
        String temp_double = "";

        double qtaL1 = 0;
        double qtaKg2 = 0;
        double qtaL2 = 0;
        double qtaKg1 = 0;

        double qtaL3 = 0;
        double qtaKg3 = 0;
        String invio_sian_oper = "";
        String esonero_deroga = "";
        String altre_varieta3 = "";
        String num_doc_giust = "";
        String data_doc_giust = "";
        prodotto3 = editText_prodotto3.getText().trim();
        note = this.note.getText().trim();

        LocalDate dat;
        dat = dtp_data.getValue();
        if (dat != null) {
            data_operazione = dat.toString();
        }
        dat = dtp_datadocgiust.getValue();
        if (dat != null) {
            data_doc_giust = dat.toString();
        }
        CodiceDescrizione des = cmbx_esoneroderoga.getSelectionModel().getSelectedItem();
        if (des != null) {
            esonero_deroga = des.getCodice();
        }
        num_doc_giust = editText_numdocgiust.getText().trim();
        perc_igp3 = editText_percigp3.getText().trim();

        titoloalcoltot3 = editText_titolo_alcol_tot3.getText().trim();

        titoloalcoleff3 = editText_titolo_alcol_eff3.getText().trim();

        altre_varieta3 = editText_altrevarieta3.getText().trim();
        // The totals sum every row of each tank. For example, rows of 100 L and 50 L give qtaL1 =
        // 150.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 = qtaKg1 + lista_1.get(i).getColumn_qtaKg();
            qtaL1 = qtaL1 + lista_1.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_2.size(); i++) {
            qtaKg2 = qtaKg2 + lista_2.get(i).getColumn_qtaKg();
            qtaL2 = qtaL2 + lista_2.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_3.size(); i++) {
            qtaKg3 = qtaKg3 + lista_3.get(i).getColumn_qtaKg();
            qtaL3 = qtaL3 + lista_3.get(i).getColumn_qtaL();
        }
        // Holds at most 20 messages. Each empty product row in lista_1 and lista_2 adds one. More
        // than 20 messages in total would throw ArrayIndexOutOfBoundsException.
        String[] campi_vuoti = new String[20];
        int count = 0;
        for (int i = 0; i < lista_1.size(); i++) {
            prodotto1 = lista_1.get(i).getColumn_prodotto();
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String atto_certificato = "";
                String classificazione = "";
                String pratica_enologica = "";
                // When the lookup returns several records, the last one wins. With an empty array
                // the values stay "".
                for (int k = 0; k < ret.length(); k++) {
                    JSONObject obj = ret.getJSONObject(k);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    atto_certificato = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                }
                // This is overwritten on each non-empty row, so after the loop it holds the last
                // row's values.
                titoloalcolpot1 = lista_1.get(i).getColumn_titoloalcolpot();
                titoloalcoleff1 = lista_1.get(i).getColumn_titoloalcoleff();
            }
        }
        for (int i = 0; i < lista_2.size(); i++) {
            prodotto1 = lista_2.get(i).getColumn_prodotto();
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String atto_certificato = "";
                String classificazione = "";
                String pratica_enologica = "";
                for (int k = 0; k < ret.length(); k++) {
                    JSONObject obj = ret.getJSONObject(k);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    atto_certificato = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                }
                titoloalcolpot1 = lista_2.get(i).getColumn_titoloalcolpot();
                titoloalcoleff1 = lista_2.get(i).getColumn_titoloalcoleff();
            }
        }

        if (prodotto3.equals("")) {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
            count++;
        } else {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String stato_fisico = "";
            String pratica_enologica = "";
            String classificazione = "";
            for (int i = 0; i < ret.length(); i++) {
                JSONObject obj = ret.getJSONObject(i);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                classificazione = obj.getString("sian_classificazione");
            }
            // The loaded product must have a physical state in the last SIAN record. An empty
            // result array also makes this check fail.
            if (stato_fisico.equals("")) {
                campi_vuoti[count] = "(Prodotto carico) Stato Fisico Campo bloccante";
                count++;
            }
        }
        // Every key read below must be present. A missing key makes toString throw
        // NullPointerException before any document is written.
        HashMap lis = FXMLDocumentController.util.getParameters();

        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
        // A side is blocked only when both kilograms and litres are zero. Either unit alone is
        // enough. The lista_2 totals are not checked.
        if (qtaKg1 == 0 && qtaL1 == 0) {
            campi_vuoti[count] = "Prodotto Scarico Qta bloccante";
            count++;
        }

        if (qtaKg3 == 0 && qtaL3 == 0) {
            campi_vuoti[count] = "Prodotto Carico Qta bloccante";
            count++;
        }

        // Messages are stored from index 0 upward, so a non-null first slot means at least one
        // blocking error was found. In that case nothing is written to Mexal or saved.
        if (campi_vuoti[0] != null) {
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            wd.labelWord = "#ERR:" + builder.toString();
            return;
        }

        String ret = "";
        String resulT = "";
        docsMX = new ArrayList<>();
        List<String> prodotto = new ArrayList<>();
        List<Double> qta = new ArrayList<>();
        List<String> lotto = new ArrayList<>();
        List<String> iva_prodotto = new ArrayList<>();
        List<Double> lotto_qta = new ArrayList<>();
        boolean scriviMexal = false;

        // On an edit, when documents need not be re-requested, the existing Mexal documents are reused
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            // An explicit request to regenerate documents wins over the edit flag. Only an edit
            // without that request reuses the stored documents. In that case docsMX is loaded from
            // idRowSelected and no Mexal call is made.
            if (flg_richiestamodificamexaldoc) {
                scriviMexal = true;
            } else {
                if (flag_modifica) {
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(idRowSelected + "");
                } else {
                    scriviMexal = true;
                }
            }
        } else {
            scriviMexal = true;
        }

        if (scriviMexal) {
            // These lists are shared by the SCA and CAR documents. They are cleared before each
            // one so entries from the first document do not end up in the second.
            prodotto.clear();
            qta.clear();
            lotto.clear();
            iva_prodotto.clear();
            lotto_qta.clear();
            for (ColumnTablePoolCompleta liss : lista_1) {
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());

                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(liss.getColumn_prodotto());
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                }

                // checkArtMexal returns either an error string or a number. A reply that is
                // neither makes parseInt throw NumberFormatException. A value of 0 or less means
                // the article is not linked, so the row is left out of the document without
                // raising an error.
                int collegato = Integer.parseInt(resulT);
                if (collegato <= 0) {
                    continue;
                }
                String h = "";
                // Because && binds tighter than ||, litres are used whenever the unit is "l", and
                // also when the unit is "kg" with a positive mass. Every other case uses
                // kilograms.
                if (massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {

                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaL());
                    lotto.add("");
                    lotto_qta.add((double) 0);
                } else {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaKg());
                    lotto.add("");
                    lotto_qta.add((double) 0);
                }
            }
            for (ColumnTablePoolCompleta liss : lista_2) {
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());

                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(liss.getColumn_prodotto());
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                }

                int collegato = Integer.parseInt(resulT);
                if (collegato <= 0) {
                    continue;
                }
                String h = "";
                // Same unit rule as for lista_1. Litres are used when the unit is "l", or when it
                // is "kg" and the mass is positive. Otherwise kilograms are used.
                if (massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {

                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaL());
                    lotto.add("");
                    lotto_qta.add((double) 0);
                } else {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaKg());
                    lotto.add("");
                    lotto_qta.add((double) 0);
                }
            }
            // An SCA document is created only if at least one unloaded row has a linked article.
            // If none do, the step is skipped and labelWord keeps the value it had on entry.
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_SC;
                String tipo_mov = "SCA";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "BABS", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    // On success createDocMX returns the document reference. It is collected for a
                    // later rollback or for insert_update, and labelWord is cleared to signal
                    // success to the checks below.
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            // A non-empty labelWord here means the SCA document failed. The documents already
            // created (docsMX) are deleted so no partial set stays in Mexal. The method returns in
            // both branches, and a delete error replaces the original message.
            if (!wd.labelWord.equals("")) {
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                    return;
                }
                return;
            }
            // Cleared so the CAR document contains only the loaded product.
            prodotto.clear();
            qta.clear();
            lotto.clear();
            iva_prodotto.clear();
            lotto_qta.clear();

            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto3);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }

            // When the loaded product is not linked, no CAR document is created. The save still
            // goes on with only the SCA document, if any.
            int collegato = Integer.parseInt(resulT);
            if (collegato > 0) {
                String h = "";
                // Same unit rule, applied to the loaded product. The quantity is the total of
                // lista_3 rather than a single row.
                if (massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {

                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaL3);
                    lotto.add("");
                    lotto_qta.add((double) 0);
                } else {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add((double) 0);
                }
            }
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_CR;
                String tipo_mov = "CAR";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "BABS", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            // Same rollback as after the SCA step. If the CAR document fails, the SCA document
            // created just before is deleted too, because both are in docsMX.
            if (!wd.labelWord.equals("")) {
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                    return;
                }
                return;
            }
        }
        insert_update(data_operazione, prodotto3, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, titoloalcoltot3, titoloalcoleff3, altre_varieta3, note, data_doc_giust, num_doc_giust, esonero_deroga, perc_igp3);
    }

    /**
     * Reloads the sugar-content list from the server. The leading null entry lets the combo show
     * no selection.
     */
    private void riempiTenoreZucchero() throws JSONException {
        lista_cmbx_tenorezucchero.clear();
        lista_cmbx_tenorezucchero.add(null);
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> parametri = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
        // The query is sent as the "dbInteraction#@" command followed by the JSON built above. A
        // reply containing "#ERR:" is shown to the user as it is, and the list then holds only the
        // null entry.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            int i = 0;
            while (i < arrayJson.length()) {
                // A malformed record stops the load and shows an alert. Rows added before it stay
                // in the list.
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
                i++;
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return;
        }
    }

    /**
     * Returns the form to a new-entry state. Clearing flag_modifica and setting idRowSelected to 0
     * makes the next salva a creation rather than an edit. The date defaults to today and the
     * exemption combo to its first item.
     */
    public void resetta() {
        note.setText("");
        editText_prodotto3.setText("");
        editText_prodottodescrizione3.setText("");
        editText_titolo_alcol_tot3.setText("");
        editText_titolo_alcol_eff3.setText("");
        editText_altrevarieta3.setText("");
        editText_percigp3.setText("");
        flag_modifica = false;

        dtp_data.setValue(LocalDate.now());
        lista_1.clear();
        lista_2.clear();
        lista_3.clear();
        // The table items are cleared and refreshed alongside the backing lists. Only clearing the
        // lists would leave rows visible if a table does not share that list.
        table_vasca1.getItems().clear();
        table_vasca2.getItems().clear();
        table_vasca3.getItems().clear();
        table_vasca1.refresh();
        table_vasca2.refresh();
        table_vasca3.refresh();
        idRowSelected = 0;
        cmbx_esoneroderoga.getSelectionModel().selectFirst();
        note.setText("");

    }
}
