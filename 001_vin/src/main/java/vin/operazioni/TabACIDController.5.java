package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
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
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableAcidProd2;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;

/**
 * JavaFX controller for the ACID operation form: product 1 is the unloaded product, product 3 the
 * loaded one, and lista_2 holds the extra products that are unloaded alongside product 1.
 */
public class TabACIDController implements Initializable {

    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;

    @FXML
    public DatePicker dtp_data;

    @FXML
    public TextArea txtArea_note;

    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    public TextField editText_percigp1;
    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_metodope3;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescr3;
    @FXML
    public TextField editText_percigp3;
    @FXML
    public TextField editText_titoloalcoltot3;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca3;
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    public boolean flag_modifica = false;
    private ObservableList<ColumnTableAcidProd2> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();

    List<String> docsMX = null;
    int idRowSelected = 0;
    WorkIndicatorDialog wd = null;

    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Runs the delete on a background worker behind a progress dialog; the end callback reads
     * wd.labelWord, so any text starting with "#ERR" there turns into an error alert instead of
     * the form reset.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            // wd.labelWord is the only channel between the worker and this callback; it is read
            // here before wd is cleared below.
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);

            } else {
                try {
                    editText_prodotto3.setEditable(true);
                    editText_prodotto1.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    flag_modifica = false;
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
            wd = null;
        });
        // Exceptions thrown inside the worker are only logged and the worker always returns 1, so
        // the success branch above runs unless elimina or a callee has put "#ERR" into
        // wd.labelWord.
        wd.exec("123", inputParam -> {

            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class
                        .getName()).log(Level.SEVERE, null, ex);
            }

            return 1;
        });

    }

    /**
     * Validates the form, writes the Mexal unload and load documents when required, then saves the
     * row through insert_update. It runs inside the progress dialog: wd must be non-null, and
     * failures are reported by putting "#ERR" text into wd.labelWord and returning early.
     */
    public void salva() throws ParseException {

        try {
            String prodotto1 = "";
            String prodotto3 = "";
            String titoloalcoltot1 = "";
            String titoloalcolpot1 = "";
            String titoloalcoltot2 = "";
            String titoloalcoltot3 = "";
            String titoloalcolpot2 = "";
            String titoloalcolpot3 = "";
            String perc_igp1 = "";
            String perc_igp2 = "";
            String perc_igp3 = "";
            String note = "";
            String data_operazione = "";
            String temp_double = "";
            double qtaL1 = 0, qtaKg1 = 0, qtaL2 = 0, qtaKg2 = 0, qtaL3 = 0, qtaKg3 = 0;

            String tenore_zucchero1 = "";
            String tenore_zucchero3 = "";

            String metodope = "";

            CodiceDescrizione tr = cmbx_tenorezucchero1.getSelectionModel().getSelectedItem();
            if (tr != null) {
                tenore_zucchero1 = tr.getCodice();
            }

            tr = cmbx_tenorezucchero3.getSelectionModel().getSelectedItem();
            if (tr != null) {
                tenore_zucchero3 = tr.getCodice();
            }

            tr = cmbx_metodope3.getSelectionModel().getSelectedItem();
            if (tr != null) {
                metodope = tr.getCodice();
            }

            prodotto1 = editText_prodotto1.getText().trim();
            prodotto3 = editText_prodotto3.getText().trim();
            note = txtArea_note.getText().trim();
            titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();

            titoloalcoltot3 = editText_titoloalcoltot3.getText().trim();
            perc_igp1 = editText_percigp1.getText().trim();
            perc_igp3 = editText_percigp3.getText().trim();

            // Quantities are totals over every row of each list; for example two vessels holding
            // 100 kg and 50 kg give qtaKg1 = 150.
            for (int i = 0; i < lista_2.size(); i++) {
                qtaKg2 += lista_2.get(i).getColumn_qtaKg();
                qtaL2 += lista_2.get(i).getColumn_qtaL();
            }

            for (int i = 0; i < lista_1.size(); i++) {
                qtaKg1 += lista_1.get(i).getColumn_qtaKg();
                qtaL1 += lista_1.get(i).getColumn_qtaL();
            }

            for (int i = 0; i < lista_3.size(); i++) {
                qtaKg3 += lista_3.get(i).getColumn_qtaKg();
                qtaL3 += lista_3.get(i).getColumn_qtaL();
            }

            // If no date is picked, data_operazione stays empty and is passed on in that form.
            LocalDate dat = dtp_data.getValue();
            if (dat != null) {
                data_operazione = dat.toString();
            }

            // Fixed room for 20 messages; the checks below can add at most 8, one product message
            // plus three SIAN messages for each side.
            String[] campi_vuoti = new String[20];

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

                // If the lookup returns several records only the last one counts; if it returns
                // none, all three values stay empty and all three blocking messages are added.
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

            }

            // These getParameters keys must exist; a missing key makes toString throw a
            // NullPointerException, which the catch clauses at the end of this method do not
            // handle.
            HashMap lis = FXMLDocumentController.util.getParameters();
            String pathMexal_parameter = lis.get("MEXAL_COLLEGAMENTO").toString();
            String nome_articolo = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String mexal_produzione = lis.get("MEXAL_PRODUZIONE").toString();
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

            // Messages are filled from index 0 upward, so an empty first slot means no blocking
            // message was added.
            if (campi_vuoti[0] != null) {
                StringBuilder builder = new StringBuilder();
                for (String s : campi_vuoti) {
                    if (s != null) {
                        builder.append(s + "\r\n");
                    }
                }

                // The "#ERR:" prefix makes the dialog's end callback show these lines as an error.
                wd.labelWord = "#ERR:" + builder.toString();
                return;
            }

            String ret = "";
            String resulT = "";

            // docsMX collects the numbers of the documents created in this save, so that a later
            // failure can delete them again; when an edit keeps the existing documents, it is
            // loaded from the row instead.
            docsMX = new ArrayList<>();

            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();

            boolean scriviMexal = false;

            // When editing an existing row, Mexal documents are rewritten only if a change was requested
            if (RICHIESTA_DOCMEXAL_MODIFICA) {
                if (flg_richiestamodificamexaldoc) {
                    scriviMexal = true;
                } else {
                    if (flag_modifica) {
                        docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                    } else {
                        scriviMexal = true;
                    }
                }
            } else {
                scriviMexal = true;
            }

            if (scriviMexal) {

                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();
                iva_prodotto.clear();

                // The lists are shared between the SCA and CAR documents; each list grows by one
                // entry per added product, so the lists stay aligned index by index.
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();

                    return;
                }
                // checkArtMexal is expected to return an integer when there is no "#ERR:"; any
                // other text makes parseInt throw NumberFormatException, which is not caught here.
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));

                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                    // The Mexal article code is sent with the quantity in kg; the lot is empty and
                    // the lot quantity is 0.
                    qta.add(qtaKg1);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }

                for (int i = 0; i < lista_2.size(); i++) {
                    String codice = lista_2.get(i).getColumn_codice();
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(codice);
                    if (resulT.contains("#ERR:")) {
                        // Unlike the other checks, this error opens an alert directly and leaves
                        // wd.labelWord unchanged, so the dialog reports no error and no document
                        // has been created yet.
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "", resulT.toString());
                        return;
                    }
                    int collegato1 = Integer.parseInt(resulT);
                    if (collegato1 > 0) {
                        String h = "";
                        // The raw codice is added here without conversion through
                        // getProdottoMXFromWBS, while the IVA lookup still uses the converted
                        // code.
                        prodotto.add(codice);
                        qta.add(lista_2.get(i).getColumn_qtaKg());
                        lotto.add("");
                        lotto_qta.add(0.0);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(codice)));
                    }
                }

                if (prodotto.size() > 0) {

                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    // On success createDocMX returns the document reference, which is recorded and
                    // then cleared from labelWord; on failure the "#ERR" text stays in labelWord
                    // and triggers the rollback below.
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "ACID", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                // A non-empty labelWord means the document just attempted failed, so every
                // document already created in this save is deleted. If the delete also fails, its
                // error replaces the original message.
                if (!wd.labelWord.equals("")) {

                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }

                // iva_prodotto is not cleared here, unlike the other lists, so the IVA entries
                // from the unload side stay at the front of that list when the load document is
                // built.
                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();

                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                }
                int collegato1 = Integer.parseInt(resulT);
                if (collegato1 > 0) {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));

                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
                if (prodotto.size() > 0) {

                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "ACID", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                // A failure on the load document also deletes the unload document created above,
                // so neither document stays on its own.
                if (!wd.labelWord.equals("")) {

                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
            }

            // The row is written only after every required Mexal document has been created.
            insert_update(data_operazione, prodotto1, prodotto3, qtaKg1, qtaL1, perc_igp1, titoloalcoltot1, tenore_zucchero1, qtaKg3, qtaL3, perc_igp3, titoloalcoltot3, tenore_zucchero3, note, metodope);
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        } catch (IOException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * Brings the form back to new-entry state: id 0, today's date, the first item of each combo
     * box and empty vessel tables. The SIAN check box is not touched here.
     */
    public void resetta() {
        txtArea_note.setText("");
        editText_prodotto1.setText("");
        lista_2.clear();
        editText_prodotto3.setText("");
        editText_prodottodescr1.setText("");
        editText_prodottodescr3.setText("");
        editText_percigp1.setText("");
        editText_percigp3.setText("");
        editText_titoloalcoltot1.setText("");
        editText_titoloalcoltot3.setText("");
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());
        idRowSelected = 0;

        cmbx_tenorezucchero1.getSelectionModel().selectFirst();

        cmbx_tenorezucchero3.getSelectionModel().selectFirst();
        cmbx_metodope3.getSelectionModel().selectFirst();
        table_vasca1.getItems().clear();
        table_vasca3.getItems().clear();
    }

    /**
     * Shows the SIAN send id of the row and ticks the check box only when a real send date exists.
     * The query turns the all-zero date into null.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();

        List<String> postData = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        String ente_cert_vecchio = "";
        String ente_cert = "";
        lastID.add(false);

        String data_ido_vecchio = "";

        int id_sian = 0;
        String data_sian = "";

        lastID.add(false);

        tipoSQL.add("select");
        // The id is an int, so concatenating it into the SQL text can only add digits and a
        // possible sign.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");

        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, null);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (data_select.contains("#ERR:")) {
            // On a server error the SIAN widgets keep their previous state and the error is left
            // in wd.labelWord for the dialog.
            wd.labelWord = "#ERR:" + data_select;
        } else {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // A row where invio_sian_id is null makes getInt throw JSONException, which this
                // method passes on to its caller.
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }

            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");
                // Empty, all-zero and the text "null" all count as not sent; any other value ticks
                // the box.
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
                // An id of 0, or an empty result, hides the SIAN widgets and sets the text to "0".
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }

        }
    }
}
