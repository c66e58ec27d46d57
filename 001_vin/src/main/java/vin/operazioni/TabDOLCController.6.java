package vin.operazioni;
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabDOLCController implements Initializable {

    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescrizione1;
    @FXML
    public TextField editText_percigp1;
    @FXML
    public TextField editText_titolo_alcol_tot1;
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_cert1;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_entecertificatore;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescrizione3;
    @FXML
    public TextField editText_percigp3;
    @FXML
    public TextField editText_titolo_alcol_tot3;
    @FXML
    public TextField editText_nprotidoneita3;
    @FXML
    public DatePicker dtp_dataidoneita3;

    public boolean flag_modifica = false;
    boolean flg_richiestamodificamexaldoc = false;

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();

    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    List<String> docsMX = null;

    int idRowSelected = 0;
    WorkIndicatorDialog wd = null;

    private void setIdSIAN(int id_sian, String data_sian) throws JSONException {
        // An id of zero or less hides the SIAN controls and resets the checkbox text to "0". For a
        // positive id the box is ticked only when the date is not "", "0000-00-00" or the literal
        // text "null".
        if (id_sian > 0) {
            label_Sian.setVisible(true);
            check_idSian.setVisible(true);
            check_idSian.setText(id_sian + "");
            if (!data_sian.equals("")) {
                if (!data_sian.equals("0000-00-00")) {
                    if (data_sian.equals("null")) {
                        check_idSian.setSelected(false);
                    } else {
                        check_idSian.setSelected(true);
                    }
                } else {
                    check_idSian.setSelected(false);
                }
            } else {
                check_idSian.setSelected(false);
            }
        } else {
            check_idSian.setSelected(false);
            check_idSian.setText("0");
            label_Sian.setVisible(false);
            check_idSian.setVisible(false);
        }
    }

    /**
     * Checks the unload product, every row of table_vasca2 and the load product. If something
     * blocks, it stops and sets the error message on wd.labelWord. Otherwise it writes Mexal
     * documents as configured and then saves through insert_update. Errors are reported through
     * wd.labelWord, so wd must be set before this is called.
     */
    public void salva() throws ParseException {

        try {

            // testa
            String prodotto1 = "";
            String prodotto2 = "";
            String prodotto3 = "";
            String titoloalcoltot1 = "",
                    titoloalcolpot1 = "",
                    titoloalcoltot2 = "",
                    titoloalcoltot3 = "",
                    titoloalcolpot2 = "",
                    titoloalcolpot3 = "",
                    perc_igp1 = "",
                    perc_igp2 = "",
                    perc_igp3 = "";

            String ente_cert1 = "";
            String num_prot1 = "";
            String data_ido1 = "";
            String ente_cert3 = "";
            String num_prot3 = "";
            String data_ido3 = "";
            String note_ = "";
            String data_operazione = "";
            String temp_double = "";
            double qtaL1 = 0, qtaKg1 = 0, qtaL2 = 0, qtaKg2 = 0, qtaL3 = 0, qtaKg3 = 0;
            String tenore_zucchero1 = "";
            String tenore_zucchero3 = "";

            CertificazioneComboBox tr = cmbx_cert1.getSelectionModel().getSelectedItem();
            if (tr != null) {
                num_prot1 = tr.getCodice();
                data_ido1 = tr.getDescrizione();
                ente_cert1 = tr.getEntecert();
            }

            CodiceDescrizioneComboBox we = cmbx_entecertificatore.getSelectionModel().getSelectedItem();
            if (we != null) {
                ente_cert3 = we.getDescrizione();
            }
            num_prot3 = editText_nprotidoneita3.getText().trim();

            LocalDate dr = dtp_dataidoneita3.getValue();
            if (dr != null) {
                data_ido3 = dr.toString();
            }

            prodotto1 = editText_prodotto1.getText().trim();
            prodotto3 = editText_prodotto3.getText().trim();
            note_ = note.getText().trim();
            titoloalcoltot1 = editText_titolo_alcol_tot1.getText().trim();
            titoloalcoltot3 = editText_titolo_alcol_tot3.getText().trim();
            perc_igp1 = editText_percigp1.getText().trim();
            perc_igp3 = editText_percigp3.getText().trim();

            // The quantities are summed from lista_1..3, not read from text fields. An empty list
            // gives 0, and that is reported as blocking below.
            for (int i = 0; i < lista_1.size(); i++) {
                qtaKg1 += lista_1.get(i).getColumn_qtaKg();
                qtaL1 += lista_1.get(i).getColumn_qtaL();
            }
            for (int i = 0; i < lista_2.size(); i++) {
                qtaKg2 += lista_2.get(i).getColumn_qtaKg();
                qtaL2 += lista_2.get(i).getColumn_qtaL();
            }

            for (int i = 0; i < lista_3.size(); i++) {
                qtaKg3 += lista_3.get(i).getColumn_qtaKg();
                qtaL3 += lista_3.get(i).getColumn_qtaL();
            }

            LocalDate dat = dtp_data.getValue();
            if (dat != null) {
                data_operazione = dat.toString();
            }

            String[] campi_vuoti = new String[30];
            int count = 0;
             if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                String stato_fisico = "";
                String pratica_enologica = "";
                String classificazione = "";
                // If the product has several SIAN rows, the last row wins. If there are none, the
                // fields stay "" and count as missing.
                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    classificazione = obj.getString("sian_classificazione");
                }

                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Stato fisico Scarico) Campo bloccante";
                    count++;
                }
                if (pratica_enologica.equals("")) {
                    campi_vuoti[count] = "(Pratica enologica Scarico) Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Scarico) Campo bloccante";
                    count++;
                }
                if (titoloalcoltot1.equals("")) {
                    campi_vuoti[count] = "(Titolo Alcol Tot Scarico) Campo bloccante";
                    count++;
                }
            }

            for (int k = 0; k < table_vasca2.getItems().size(); k++) {

                prodotto2 = table_vasca2.getItems().get(k).getColumn_prodotto();
                titoloalcolpot2 = table_vasca2.getItems().get(k).getColumn_titoloalcolpot();

                // prodotto2 and titoloalcolpot2 keep only the last row's values after the loop.
                // Each row is checked and reported on its own.
                if (prodotto2.equals("")) {
                    campi_vuoti[count] = "(Prodotto 2 Scarico) Campo bloccante ";
                    count++;
                } else {
                    String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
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

                    if (stato_fisico.equals("")) {
                        campi_vuoti[count] = "(Stato fisico Scarico 2) Campo bloccante";
                        count++;
                    }
                    if (titoloalcolpot2.equals("")) {
                        campi_vuoti[count] = "(Titolo Alcol Pot Scarico 2) Campo bloccante";
                        count++;
                    }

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

                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Stato fisico Carico) Campo bloccante";
                    count++;
                }
                if (pratica_enologica.equals("")) {
                    campi_vuoti[count] = "(Pratica enologica Carico) Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Carico) Campo bloccante";
                    count++;
                }
                if (titoloalcoltot3.equals("")) {
                    campi_vuoti[count] = "(Titolo Alcol Tot Carico) Campo bloccante";
                    count++;
                }

            }
           

            // docucumenti mexal
            HashMap lis = FXMLDocumentController.util.getParameters();
            // Each of these keys must be present in the parameters map, or toString() throws
            // NullPointerException, and the catch below does not handle it.
            String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
            String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());

            // An exact zero means nothing was selected. Values that are not zero, even negative
            // ones, pass.
            if (qtaL1 == 0) {
                campi_vuoti[count] = "(Qta Scarico) campo bloccante ";
                count++;
            }
            if (qtaL2 == 0) {
                campi_vuoti[count] = "(Qta Scarico 2) campo bloccante ";
                count++;
            }
            if (qtaL3 == 0) {
                campi_vuoti[count] = "(Qta Carico) campo bloccante ";
                count++;
            }

           
            // Validation runs to the end before anything is written, so one pass reports every
            // blocking field. Entries are filled in order from index 0, so a non-null first slot
            // means at least one blocking error. The array holds 30 messages; the checks for each
            // row of table_vasca2 add up to three more, so many incomplete rows can overflow it
            // and throw ArrayIndexOutOfBoundsException.
            if (campi_vuoti[0] != null) {
                StringBuilder builder = new StringBuilder();
                for (String s : campi_vuoti) {
                    if (s != null) {
                        builder.append(s + "\r\n");
                    }
                }
                // The "#ERR:" prefix on wd.labelWord tells the caller that saving failed, and the
                // messages follow one per line. Nothing has been sent to Mexal or saved to the
                // database at this point.
                wd.labelWord = "#ERR:"+builder.toString();
                return;
            }

            String ret = "", resulT = "";
            docsMX = new ArrayList<>();
            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();
            boolean scriviMexal = false;
            // Mexal documents are written on a new insert, or when the change flag asks for it.
            // When a record is edited with no such request, the documents already linked to
            // idRowSelected are reloaded into docsMX, and insert_update gets them as they are.
            if (RICHIESTA_DOCMEXAL_MODIFICA) {
                if (flg_richiestamodificamexaldoc) {
                    scriviMexal = true;
                } else if (flag_modifica) {
                    // in modifica si riprendono i documenti gia' collegati
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));

                } else {
                    scriviMexal = true;
                }
            } else {
                scriviMexal = true;
            }
            // All lists are cleared before each document so the unload and load documents never
            // share rows. The five lists are filled in step: index i in each one describes the
            // same line of the document.
            if (scriviMexal) { // devo scrivere su mexal
                prodotto.clear();
                iva_prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();

                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
                if (resulT.contains("#ERR:")) { // controllo se l'articolo è collegato a mexal
                    // errore a db
                    wd.labelWord = resulT.trim();

                    return;
                }

                // checkArtMexal returns either an error text holding "#ERR:" or a whole-number
                // count. A reply that is neither would throw NumberFormatException, and the
                // JSON/IO handler below does not catch it.
                int collegato = Integer.parseInt(resulT);

                // Only products linked to Mexal become document lines. An unlinked product is left
                // out without any message, and if no product is linked, no unload document is
                // made.
                if (collegato > 0) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                    // Mexal lines carry the quantity in kg, while the blocking checks above test
                    // the litre totals.
                    qta.add(qtaKg1);
                    lotto.add("");
                    lotto_qta.add(0.0);
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                }

                // ora carico il 2 scarico dalla tab table_vasca2
                for (int i = 0; i < table_vasca2.getItems().size(); i++) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_vasca2.getItems().get(i).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) { // controllo se l'articolo è collegato a mexal
                        // errore a db
                        wd.labelWord = resulT.trim();

                        return;
                    }
                    collegato = Integer.parseInt(resulT);

                    if (collegato > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_vasca2.getItems().get(i).getColumn_prodotto()));
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_vasca2.getItems().get(i).getColumn_prodotto())));
                        qta.add(table_vasca2.getItems().get(i).getColumn_qtaKg());
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }
                }

                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "DOLC", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);

                    // createDocMX returns the new document id, or a text holding "#ERR". Only a
                    // successful id goes into docsMX, so the deletion below removes only documents
                    // this save created.
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                    // A non-empty labelWord here means the document failed. Every document created
                    // in this save is deleted before returning, so Mexal is not left with half an
                    // operation. Whether or not the deletion succeeds, nothing is saved to the
                    // database. The deletion's error replaces the first one only when the deletion
                    // itself fails.
                    if (!wd.labelWord.equals("")) {
                        String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (trw.contains("#ERR")) {
                            // errre da reportare

                            wd.labelWord = trw;
                            return;
                        } else {
                            return;
                        }
                    }
                }

                // Clears a leftover message and the unload lines before building the separate load
                // (CAR) document.
                wd.labelWord = "";
                prodotto.clear();
                qta.clear();
                lotto.clear();
                iva_prodotto.clear();
                lotto_qta.clear();

                // ##################### PROCESSO IL CARICO #####################
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
                if (resulT.contains("#ERR:")) { // controllo se l'articolo è collegato a mexal
                    // errore a db
                    wd.labelWord = resulT.trim();

                    return;
                }
                collegato = Integer.parseInt(resulT);

                if (collegato > 0) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }

                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "DOLC", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                    // Same rollback as for the unload. Here docsMX may already hold the unload
                    // document from this save, so a failed load document removes both.
                    if (!wd.labelWord.equals("")) {
                        String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (trw.contains("#ERR")) {
                            wd.labelWord = trw;
                            return;
                        } else {
                            return;
                        }

                    }
                }

            }

            // Reached only after every blocking check has passed and every Mexal document, if one
            // was needed, was created. The database row is written last, so it never refers to
            // documents that were rolled back.
            insert_update(data_operazione, prodotto1, prodotto3, qtaKg1, qtaL1, perc_igp1, titoloalcoltot1, num_prot1, data_ido1, ente_cert1, num_prot3, data_ido3, ente_cert3, qtaKg3, qtaL3, perc_igp3, titoloalcoltot3, note_);

        } catch (JSONException | IOException | URISyntaxException ex) {

            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }

    }

    /**
     * Puts the form back in insert mode: idRowSelected is 0 and flag_modifica is false, so the
     * next salva creates new Mexal documents. The date defaults to today.
     */
    public void resetta() {
        note.setText("");
        editText_prodotto1.setText("");
        editText_prodotto3.setText("");
        editText_prodottodescrizione1.setText("");

        editText_prodottodescrizione3.setText("");

        editText_percigp1.setText("");
        editText_percigp3.setText("");
        editText_titolo_alcol_tot1.setText("");

        editText_titolo_alcol_tot3.setText("");

        cmbx_entecertificatore.getSelectionModel().selectFirst();
        editText_nprotidoneita3.setText("");
        dtp_dataidoneita3.setValue(null);
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());

        idRowSelected = 0;
        lista_1.clear();
        lista_2.clear();
        lista_3.clear();
        cmbx_cert1.getSelectionModel().clearSelection();
        cmbx_cert1.getSelectionModel().selectFirst();
        // The certificate list is left with a single null entry. A null selection in salva leaves
        // the certificate fields empty.
        items.clear();
        items.add(null);

    }

}
