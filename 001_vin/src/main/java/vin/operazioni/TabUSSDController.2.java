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
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the USSD tab. It collects the header fields and three product lists, validates
 * them, optionally creates a Mexal document, and then saves the row through insert_update.
 */
public class TabUSSDController implements Initializable {

    @FXML
    public ComboBox cmbx_sigla_ve;
    @FXML
    public TextField editText_serie_ve;
    @FXML
    public TextField editText_numero_ve;
    @FXML
    public DatePicker dtp_data_ve;
    @FXML
    public ComboBox cmbx_esoneroderoga_ve;
    @FXML
    public TextField editText_numerodocgiust_ussd;
    @FXML
    public DatePicker dtp_docgiustificativo_ussd;
    @FXML
    public TextArea note_ussd;

    List<String> docsMX = null;
    /**
     * -1 means no row is selected. The value is passed unchanged to the Mexal numbering and
     * document calls and to insert_update.
     */
    public int idRowSelected = -1;

    public ObservableList<ColumnTablePoolCompleta> lista_vasca_ve = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_ve = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_ve = FXCollections.observableArrayList();

    WorkIndicatorDialog wd = null;

    @FXML
    private TextField editText_codcli_ussd;

    /**
     * Validates the form and reports every problem through wd.labelWord, with "#ERR:" marking a
     * failure. If sigla is SL or IS, it also creates a Mexal document before saving. The row is
     * saved only when validation passes and no Mexal step returns an error.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        List<String> mx_doc_clifor_cd = new ArrayList<>();
        List<String> mx_doc_cliforTipo_cd = new ArrayList<>();
        List<String> mx_doc_rag_soc_cd = new ArrayList<>();
        List<String> mx_doc_indirizzo_cd = new ArrayList<>();
        // Each toString() on a lookup throws if that parameter key is absent, so all four keys
        // must be configured.
        HashMap lis = FXMLDocumentController.util.getParameters();
        String collegamento_mexal = lis.get("MEXAL_COLLEGAMENTO").toString();
        String collegamento_mexal_prodotto_conf = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String collegamento_mexal_produzione = lis.get("MEXAL_PRODUZIONE").toString();
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        String mx_doc_rag_soc = "";
        String mx_doc_indirizzo = "";
        String mx_doc_localita = "";
        String mx_doc_cap = "";
        String mx_doc_provincia = "";
        String mx_doc_piva = "";
        String mx_doc_codfiscale = "";
        String mx_doc_persgiu = "";
        // Holds at most 20 messages. They are written in order from index 0, using count as the
        // next free slot.
        String[] campi_vuoti = new String[20];

        int count = 0;
        int[] mx_doc_num_dbp = null;
        String data_oper = "";
        // LocalDate.toString() gives ISO yyyy-MM-dd, so data_oper is either that form or "" when
        // no date is picked.
        LocalDate enddtp = dtp_data_ve.getValue();
        if (enddtp != null) {
            data_oper = enddtp.toString();
        }
        String codicli = "";

        String mx_doc_clifor = "";
        String mx_doc_iso = "";
        String mx_cod_istat_prov_comune = "";
        String mx_cod_pag = "";
        String mx_web = "";
        String mx_email = "";
        String mx_fax = "";
        String mx_telefono = "";
        String mx_doc_cliforTipo = "";

        codicli = editText_codcli_ussd.getText().trim();
        if (!codicli.equals("")) {

            mx_doc_clifor = codicli;

            if (!mx_doc_clifor.equals("")) {
                List p = new ArrayList<>();
                String ar = FXMLDocumentController.util.searchCliForDB(mx_doc_clifor, "");
                if (!ar.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(ar);
                    // Every record overwrites the same fields, so when the search returns several
                    // matches the last one wins.
                    for (int k = 0; k < arrayJson.length(); k++) {
                        p.clear();
                        JSONObject rec = arrayJson.getJSONObject(k);
                        String persona_giuridica = "";
                        // The flag is inverted: pers_fisica "S" stores "N" as persona giuridica,
                        // and any other value stores "S".
                        if (rec.getString("pers_fisica").equals("S")) {
                            persona_giuridica = "N";
                        } else {
                            persona_giuridica = "S";
                        }
                        mx_doc_cliforTipo = rec.getString("tipo").trim();

                        mx_doc_rag_soc = rec.getString("rag_soc").trim();
                        mx_doc_clifor = rec.getString("codice").trim();
                        mx_doc_indirizzo = rec.getString("indirizzo").trim();
                        mx_doc_localita = rec.getString("localita").trim();
                        mx_doc_cap = rec.getString("cap").trim();
                        mx_doc_provincia = rec.getString("provincia").trim();
                        mx_doc_piva = rec.getString("p_iva").trim();
                        mx_doc_codfiscale = rec.getString("cod_fisc").trim();
                        mx_doc_persgiu = persona_giuridica.trim();
                        mx_doc_iso = rec.getString("paese_iso").trim();
                        mx_cod_istat_prov_comune = rec.getString("cod_istat_prov_comume").trim();
                        // cod_pag is read as a number and turned into text. A non-numeric value
                        // throws JSONException out of salva.
                        mx_cod_pag = rec.getInt("cod_pag") + "";
                        mx_web = rec.getString("web").trim();
                        mx_email = rec.getString("email").trim();
                        mx_fax = rec.getString("fax").trim();
                        mx_telefono = rec.getString("telefono").trim();
                    }
                }
            }
        }
        String nota = note_ussd.getText().trim();
        String data_docgiust = "";
        if (dtp_docgiustificativo_ussd != null) {
            LocalDate enddtwp = dtp_docgiustificativo_ussd.getValue();
            if (enddtwp != null) {
                data_docgiust = enddtwp.toString();
            }
        }

        String num_docgiust = editText_numerodocgiust_ussd.getText().trim();

        CodiceDescrizione cd = (CodiceDescrizione) cmbx_sigla_ve.getSelectionModel().getSelectedItem();
        String sigla = "";
        if (cd != null) {
            sigla = cd.getCodice();
        }

        CodiceDescrizione cde = (CodiceDescrizione) cmbx_esoneroderoga_ve.getSelectionModel().getSelectedItem();
        String codice_esoneroderoga = "";
        if (cde != null) {
            codice_esoneroderoga = cde.getCodice().trim();
        }

        String serie = editText_serie_ve.getText().trim();
        String numero = editText_numero_ve.getText().trim();

        if (data_oper.equals("")) {
            campi_vuoti[count] = "(DataOperazione) Campo obbligatorio";
            count++;
        }
        if (sigla.equals("")) {
            campi_vuoti[count] = "(Sigla) Campo obbligatorio";
            count++;
        }
        // Only MVV requires the justifying document's date and number.
        if (sigla.equals("MVV")) {
            if (data_docgiust.equals("")) {
                campi_vuoti[count] = "(Data Doc.Giustificativo) Campo obbligatorio";
                count++;
            }
            if (num_docgiust.equals("")) {
                campi_vuoti[count] = "(Num. Doc.Giustificativo) Campo obbligatorio";
                count++;
            }
        } else if ((sigla.equals("SL"))
                || (sigla.equals("BD"))
                || (sigla.equals("IS"))
                || (sigla.equals("DL"))) {
            // For SL, BD, IS and DL, serie is optional and an empty numero becomes "0".
            String h = "";
            if (numero.equals("")) {
                numero = "0";
            }
        } else {
            if (numero.equals("")) {
                campi_vuoti[count] = "(Numero) Campo obbligatorio";
                count++;
            }
            if (serie.equals("")) {
                campi_vuoti[count] = "(Serie) Campo obbligatorio";
                count++;
            }
        }
        // At least one of the three product lists must contain a row.
        if ((lista_lotto_ve.size() == 0)
                && (lista_vasca_ve.size() == 0)
                && (lista_kg_ve.size() == 0)) {
            campi_vuoti[count] = "(Prodotti) Inserire almeno una riga nel documento";
            count++;
        }

        if (lista_kg_ve.size() > 0) {
            double qta = 0.0;
            for (int i = 0; i < lista_kg_ve.size(); i++) {
                qta = lista_kg_ve.get(i).getColumn_qtaKg();
            }
            if (qta == 0.0) {
                campi_vuoti[count] = "(Prodotti Kg) Inserire almeno una qta per prodotto";
                count++;
            }
        }
        if (lista_vasca_ve.size() > 0) {
            double litri = 0.0;
            double qta = 0.0;
            for (int i = 0; i < lista_vasca_ve.size(); i++) {
                litri = litri + lista_vasca_ve.get(i).getColumn_qtaL();
                qta = qta + lista_vasca_ve.get(i).getColumn_qtaKg();
            }
            if (qta == 0.0) {
                campi_vuoti[count] = "(Prodotti Sfusi) Inserire almeno una qta per prodotto";
                count++;
            }
        }
        if (lista_lotto_ve.size() > 0) {
            double qta = 0.0;
            for (int i = 0; i < lista_lotto_ve.size(); i++) {
                qta = lista_lotto_ve.get(i).getColumn_nconfez();
            }
            if (qta == 0.0) {
                campi_vuoti[count] = "(Prodotti Imbottigliati) Inserire almeno una qta per prodotto";
                count++;
            }
        }

        String magazzino = FXMLDocumentController.GLOBAL_MAGAZZINO;
        // A global warehouse value that carries "#ERR" is shown as one of the validation messages.
        if (magazzino.contains("#ERR")) {
            campi_vuoti[count] = magazzino;
            count++;
        }

        // Checking slot 0 is enough, because messages are always filled from index 0 upward.
        if (campi_vuoti[0] != null) {
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            // Collects every message, one per CRLF-separated line, behind a single "#ERR:" prefix.
            wd.labelWord = "#ERR:" + builder.toString();
        } else {
            String ret = "";
            String resulT = "";
            docsMX = new ArrayList<>();

            // Only SL and IS produce a Mexal document. For all other siglas docsMX stays empty,
            // and the typed serie and numero are saved.
            if ((sigla.equals("SL")) || (sigla.equals("IS"))) {
                List<String> prodotto = new ArrayList<>();
                List<Double> qta = new ArrayList<>();
                List<String> lotto = new ArrayList<>();
                List<String> iva_prodotto = new ArrayList<>();
                List<Double> lotto_qta = new ArrayList<>();
                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();
                if (lista_kg_ve.size() > 0) {
                    for (int i = 0; i < lista_kg_ve.size(); i++) {
                        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(lista_kg_ve.get(i).getColumn_prodotto());
                        if (resulT.contains("#ERR:")) {
                            wd.labelWord = resulT.trim();
                            return;
                        }
                        // checkArtMexal returns either an "#ERR:" text or an integer. A value
                        // above 0 means the article is linked to Mexal, and unlinked rows are
                        // skipped. Any other text throws NumberFormatException.
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_kg_ve.get(i).getColumn_prodotto()));
                            qta.add(Double.valueOf(lista_kg_ve.get(i).getColumn_qtaKg()));
                            // The product lists are parallel: each accepted row adds exactly one
                            // entry to prodotto, qta, iva_prodotto, lotto and lotto_qta, so the
                            // indexes stay aligned.
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_kg_ve.get(i).getColumn_prodotto())));
                            // Loose and kg rows carry no lot: an empty lot code and a lot quantity
                            // of 0.
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }
                    }

                }
                if (lista_vasca_ve.size() > 0) {
                    for (int i = 0; i < lista_vasca_ve.size(); i++) {
                        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(lista_vasca_ve.get(i).getColumn_prodotto());
                        if (resulT.contains("#ERR:")) {
                            wd.labelWord = resulT.trim();
                            return;
                        }
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_vasca_ve.get(i).getColumn_prodotto()));
                            qta.add(Double.valueOf(lista_vasca_ve.get(i).getColumn_qtaKg()));
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_vasca_ve.get(i).getColumn_prodotto())));
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }
                    }
                }
                if (lista_lotto_ve.size() > 0) {
                    for (int i = 0; i < lista_lotto_ve.size(); i++) {
                        // Bottled rows without a Mexal product code are left out of the document.
                        // For rows that are kept, the package count is used as both the quantity
                        // and the lot quantity.
                        if (!lista_lotto_ve.get(i).getColumn_prodottoMexal().equals("")) {
                            prodotto.add(lista_lotto_ve.get(i).getColumn_prodottoMexal());
                            qta.add(Double.valueOf(lista_lotto_ve.get(i).getColumn_nconfez()));
                            lotto.add(lista_lotto_ve.get(i).getColumn_lotto());
                            lotto_qta.add(Double.valueOf(lista_lotto_ve.get(i).getColumn_nconfez()));
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(lista_lotto_ve.get(i).getColumn_prodottoMexal()));
                        }
                    }
                }

                // If no row is linked to Mexal, no document is created, and the save still goes
                // ahead with the form values.
                if (prodotto.size() > 0) {
                    String siglas = "SL";
                    String tipo_mov = "SCA";
                    if (sigla.equals("SL")) {
                        siglas = "SL";
                    }
                    if (sigla.equals("IS")) {
                        siglas = "IS";
                    }
                    // The number is requested with the original sigla and the movement type "SCA".
                    String numeros = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_oper, qta, prodotto, siglas, tipo_mov,
                            "USSD", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false,
                            "", FXMLDocumentController.GLOBAL_MAGAZZINO, numeros);
                    // On success, the returned document descriptor is kept and labelWord is
                    // cleared. A value that is still non-empty after this step means failure.
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                    // On failure, the documents recorded in docsMX are deleted and the save is
                    // abandoned. A delete error replaces the creation error in labelWord.
                    if (!wd.labelWord.equals("")) {
                        String tr = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (tr.contains("#ERR")) {
                            wd.labelWord = tr;
                        }
                        return;
                    }
                }

            }

            // Each created document is "sigla|serie|numero|data|...|causale|magazzino"
            for (int i = 0; i < docsMX.size(); i++) {
                // Descriptor fields by index: 0 is sigla, 1 serie, 2 numero, 3 date, 4 unused
                // here, 5 causale, 6 magazzino. At least seven fields are required.
                String[] campi_doc = docsMX.get(i).trim().split("\\|");
                String siglae = campi_doc[0].trim();
                // The numeric fields may arrive as decimals. For example, "12.0" is parsed and
                // floored to 12.
                int seriee = (int) Math.floor(Double.parseDouble(campi_doc[1].trim()));
                int numeroe = (int) Math.floor(Double.parseDouble(campi_doc[2].trim()));
                int causale = (int) Math.floor(Double.parseDouble(campi_doc[5].trim()));
                int magazzinoe = (int) Math.floor(Double.parseDouble(campi_doc[6].trim()));
                // The date must begin with yyyy-MM-dd. Characters 0–4, 5–7 and 8–10 are the year,
                // month and day, and anything after them is ignored.
                String anno = campi_doc[3].trim().substring(0, 4);
                String mese = campi_doc[3].trim().substring(5, 7);
                String gg = campi_doc[3].trim().substring(8, 10);
                String datae = anno + "-" + mese + "-" + gg;
                String campo_quattro = campi_doc[4].trim();
                // Each descriptor overwrites sigla, serie and numero, so the last created
                // document's values are the ones saved.
                numero = numeroe + "";
                sigla = siglae;
                serie = seriee + "";
            }
            // An empty serie or numero is saved as "0".
            if (serie.equals("")) {
                serie = "0";
            }
            if (numero.equals("")) {
                numero = "0";
            }
            // data_oper is always the date from the form, not the date carried in the Mexal
            // descriptor.
            insert_update(data_oper, sigla, serie, numero, idRowSelected, codice_esoneroderoga, data_docgiust,
                    num_docgiust, nota, mx_doc_rag_soc, mx_doc_indirizzo, mx_doc_localita, mx_doc_cap, mx_doc_provincia,
                    mx_doc_codfiscale, mx_doc_piva, mx_doc_persgiu, mx_doc_clifor, mx_cod_istat_prov_comune, mx_doc_iso,
                    mx_doc_cliforTipo);
        }

    }

    /**
     * Reloads the sugar-content choices from sian_t_tenore_zuccheri. On any error it shows an
     * alert and leaves the list with whatever entries were added before the failure.
     */
    private void riempiListaTenore() {
        try {

            CodiceDescrizione e = null;
            lista_tenorezucchero.clear();
            // A null first entry gives the list an empty choice ahead of the database rows.
            lista_tenorezucchero.add(e);

            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<String> arrFiltri = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            lastID.add(false);
            tipoSQL.add("select");
            strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");
            String str = FXMLDocumentController.util.makeStringJsonDB("OFF",
                    tipoSQL,
                    strSQL,
                    null,
                    null,
                    lastID, null);

            // The server request is the operation name "dbInteraction" joined to the JSON query by
            // "#@".
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                    FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT,
                    "dbInteraction" + "#@" + str);
            // The server marks failure with "#ERR:" in the reply. Anything else is parsed as a
            // JSON array of records.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        lista_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        return;
                    }
                }
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }

        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

}
