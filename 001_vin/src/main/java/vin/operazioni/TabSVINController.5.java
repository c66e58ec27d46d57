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
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabSVINController implements Initializable {

    @FXML
    public Label label_Sian;

    @FXML
    public CheckBox check_idSian;

    //Campi video principale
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
    public TextField editText_titoloalcolpot1;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    /**
     * True while an existing row is being edited, so that save takes the edit branch.
     */
    public boolean flag_modifica = false;

    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    public TextField editText_titoloalcoleff2;

    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescr3;
    @FXML
    public TextField editText_qta3;

    @FXML
    public TextField editText_qta2;

    @FXML
    public TextField editText_prodotto4;
    @FXML
    public TextField editText_prodottodescr4;
    @FXML
    public TextField editText_percigp4;

    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca4;

    WorkIndicatorDialog wd = null;
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    List<String> docsMX = null;
    /**
     * 0 means no row is selected, and it is also passed as the id when new documents are written.
     */
    int idRowSelected = 0;

    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Runs elimina in the background dialog. On success, the form returns to a fresh insert state
     * with the list reloaded and the SIAN controls hidden.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {

            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                // wd is cleared before the alert is shown. The callback's final assignment clears
                // it again on the success path.
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    // "0" in the checkbox text means the operation has no SIAN submission,
                    // matching what setIdSIAN sets.
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    refreshLista();
                    clearCampi();
                    resetta();
                    editText_prodotto1.setEditable(true);
                    editText_prodotto2.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    editText_prodotto4.setEditable(true);

                    flag_modifica = false;
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try {
                //scritture e aggiornamenti DB
                int id_delete = oper.getColumn_id();
                // Exceptions are only logged. The task still returns 1, so the end callback
                // decides success only from the "#ERR" marker in wd.labelWord.
                elimina(id_delete);
            } catch (Exception ex) {
                Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Validates the form, optionally writes the unload and load documents, then saves the row.
     * Errors are reported through wd.labelWord or an alert window.
     */
    public void salva() throws ParseException {
        try {
            String prodotto1 = "";
            String prodotto2 = "";
            String prodotto3 = "";
            String prodotto4 = "";

            String titoloalcoltot1 = "";
            String titoloalcolpot1 = "";
            String titoloalcoleff2 = "";

            String titoloalcoltot2 = "";
            String titoloalcoltot3 = "";

            String titoloalcolpot2 = "";
            String titoloalcolpot3 = "";

            String perc_igp1 = "";
            String perc_igp4 = "";
            String perc_igp2 = "";
            String perc_igp3 = "";

            String note = "";
            String data_operazione = "";
            String temp_double = "";
            // The tank quantities for products 1 and 4 are summed from their tables. The
            // quantities for 2 and 3 come from the text fields.
            double qtaL1 = 0;
            double qtaKg1 = 0;

            double qtaL2 = 0;
            double qtaKg2 = 0;

            double qtaL3 = 0;
            double qtaKg3 = 0;

            double qtaL4 = 0;
            double qtaKg4 = 0;

            String tenore_zucchero1 = "";
            String tenore_zucchero3 = "";

            prodotto1 = editText_prodotto1.getText().trim();
            prodotto2 = editText_prodotto2.getText().trim();
            prodotto3 = editText_prodotto3.getText().trim();
            prodotto4 = editText_prodotto4.getText().trim();

            note = txtArea_note.getText().trim();

            titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();
            titoloalcolpot1 = editText_titoloalcolpot1.getText().trim();
            titoloalcoleff2 = editText_titoloalcoleff2.getText().trim();

            perc_igp4 = editText_percigp4.getText().trim();
            perc_igp1 = editText_percigp1.getText().trim();

            temp_double = editText_qta2.getText().trim();
            if (!temp_double.equals("")) {
                // The same typed quantity is used as both kilograms and litres for this product.
                qtaKg2 = Double.parseDouble(temp_double);
                qtaL2 = Double.parseDouble(temp_double);
            }

            temp_double = editText_qta3.getText().trim();
            if (!temp_double.equals("")) {
                qtaKg3 = Double.parseDouble(temp_double);
                qtaL3 = Double.parseDouble(temp_double);
            }

            // The running total is rounded to 3 decimals before each row is added, but the last
            // addition is not rounded. For example, rows of 0.1, 0.2 and 0.5 give
            // 0.30000000000000004, which is rounded to 0.3 before 0.5 is added, for a result of
            // 0.8.
            for (int i = 0; i < lista_1.size(); i++) {
                qtaKg1 = FXMLDocumentController.util.MyMathRound(qtaKg1, 3) + lista_1.get(i).getColumn_qtaKg();
                qtaL1 = FXMLDocumentController.util.MyMathRound(qtaL1, 3) + lista_1.get(i).getColumn_qtaL();
            }

            for (int i = 0; i < lista_4.size(); i++) {
                qtaKg4 = FXMLDocumentController.util.MyMathRound(qtaKg4, 3) + lista_4.get(i).getColumn_qtaKg();
                qtaL4 = FXMLDocumentController.util.MyMathRound(qtaL4, 3) + lista_4.get(i).getColumn_qtaL();
            }

            // With no date picked, data_operazione stays "" and is passed on as-is.
            LocalDate dat = dtp_data.getValue();
            if (dat != null) {
                data_operazione = dat.toString();
            }

            String[] campi_vuoti = new String[20];
            int count = 0;

            //controllo prodotto da scaricare
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String pratica_enologica = "";
                String atto_certificato = "";
                String classificazione = "";

                // If several records come back, only the last record's values are kept. An empty
                // array leaves every field as "", so every blocking message below is added.
                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    classificazione = obj.getString("sian_classificazione");
                    atto_certificato = obj.getString("sian_atto_certificato");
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
                if (atto_certificato.equals("")) {
                    campi_vuoti[count] = "(Atto/Certificato Scarico) Campo bloccante";
                    count++;
                }
            }

            //controllo classificazione prodotto 2
            if (!prodotto2.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String pratica_enologica = "";
                String atto_certificato = "";
                String classificazione = "";

                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    classificazione = obj.getString("sian_classificazione");
                    atto_certificato = obj.getString("sian_atto_certificato");
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Scarico2) Campo bloccante";
                    count++;
                }

            }

            //controllo prodotto da caricare
            if (prodotto4.equals("")) {
                campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String pratica_enologica = "";
                String atto_certificato = "";
                String classificazione = "";

                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    classificazione = obj.getString("sian_classificazione");
                    atto_certificato = obj.getString("sian_atto_certificato");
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
            //*********************fine controlli*********************************
            HashMap lis = FXMLDocumentController.util.getParameters();
            // Each key must exist in the parameters map. Otherwise toString on the missing value
            // throws NullPointerException.
            String mexal_coll = lis.get("MEXAL_COLLEGAMENTO").toString();
            String mexal_prod_conf = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String mexal_produzione = lis.get("MEXAL_PRODUZIONE").toString();
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

            // Checking only index 0 is enough. Messages are stored from count 0 upward, so any
            // blocking message lands in slot 0 first. The array holds 20 entries, and this method
            // adds at most 9.
            if (campi_vuoti[0] != null) {
                StringBuilder builder = new StringBuilder();
                for (String s : campi_vuoti) {
                    if (s != null) {
                        builder.append(s + "\r\n");
                    }
                }
                // Validation failures are not thrown. They are reported through wd.labelWord with
                // the "#ERR" marker and the method returns. This means wd must already exist when
                // salva runs.
                wd.labelWord = "#ERR:" + builder.toString();
                return;
            }

            String resulT = "";
            String ret = "";

            docsMX = new ArrayList<>();

            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();

            List<String> lotto = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();

            //SCRITTURA MEXAL***************************************************************************
            boolean scriviMexal = false;
            // When edits must be explicitly requested, documents are rewritten on an explicit
            // request or on a new insert. A plain edit instead keeps the documents already linked
            // to the row.
            if (RICHIESTA_DOCMEXAL_MODIFICA) {//richiesta modifica documenti mexal
                if (flg_richiestamodificamexaldoc) {//riscrivo
                    scriviMexal = true;
                } else if (flag_modifica) {//modifica
                    //recupero i documenti
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                } else {
                    scriviMexal = true;
                    //inserimento riscrivo
                }

            } else {//riscrivere documenti sempre (inserimento e modifica)
                scriviMexal = true;
            }

            if (scriviMexal) {

                //*****SCARICO PRODOTTO 1*********************************
                prodotto.clear();
                qta.clear();
                lotto.clear();
                iva_prodotto.clear();
                lotto_qta.clear();

                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT;
                    return;
                }
                // A non-numeric reply makes parseInt throw NumberFormatException. This is not
                // caught here and propagates to the caller.
                int collegato = Integer.parseInt(resulT);//se > 0 collegato
                if (collegato > 0) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                    qta.add(qtaKg1);
                    lotto.add("");//nessun lotto
                    // Rows have no lot, so the lot quantity stays 0 and keeps the lot lists the
                    // same length as prodotto.
                    lotto_qta.add(0.00);
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                }

                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    // The document number is requested per sigla, movement type and current row
                    // id. When inserting, the id is 0.
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "SVIN", lotto,
                            iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);

                    // On success, createDocMX's result is collected in docsMX. The label is
                    // cleared so the failure check below only sees real errors.
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                // A non-empty label means a document write failed. Documents created so far are
                // deleted. If that delete also fails, its error replaces the original one.
                if (!wd.labelWord.equals("")) {
                    //cancello doc mex
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }

                //*****CARICO PRODOTTO 2******************************************
                prodotto.clear();
                qta.clear();
                lotto.clear();
                iva_prodotto.clear();
                lotto_qta.clear();

                if (!prodotto2.equals("")) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
                    if (resulT.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "", resulT.trim());
                        return;
                    }

                    final int collegato1 = Integer.parseInt(resulT);//se > 0 collegato
                    if (collegato1 > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        qta.add(qtaKg2);
                        lotto.add("");//nessun lotto
                        lotto_qta.add(0.00);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    }
                }

                //*****CARICO PRODOTTO 3************************************************************************
                if (!prodotto3.equals("")) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT;
                        return;
                    }

                    final int collegato1 = Integer.parseInt(resulT);//se > 0 collegato
                    if (collegato1 > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                        qta.add(qtaKg3);
                        lotto.add("");//nessun lotto
                        lotto_qta.add(0.00);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    }
                }

                //*****CARICO PRODOTTO 4************************************************************************
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto4);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT;
                    return;
                }

                final int collegato1 = Integer.parseInt(resulT);//se > 0 collegato
                if (collegato1 > 0) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto4));
                    qta.add(qtaKg4);
                    lotto.add("");//nessun lotto
                    lotto_qta.add(0.00);
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto4)));
                }

                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "SVIN", lotto,
                            iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                // Same rollback as after the unload document. Here it may also remove the unload
                // document created earlier in this save.
                if (!wd.labelWord.equals("")) {
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }

            }

            // This is reached only when validation passed and every required document was written,
            // or when writing was skipped.
            insert_update(data_operazione, prodotto1, prodotto2, prodotto3, prodotto4, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, qtaKg4, qtaL4, perc_igp1, perc_igp4, titoloalcoltot1, titoloalcolpot1, titoloalcoleff2, note);

        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        } catch (IOException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Clears the form for a new insert. Setting idRowSelected to 0 and flag_modifica to false
     * makes the next save an insert, and the date goes back to today.
     */
    public void resetta() {
        txtArea_note.setText("");

        editText_prodotto1.setText("");
        editText_prodotto2.setText("");
        editText_prodotto3.setText("");
        editText_prodotto4.setText("");

        editText_prodottodescr1.setText("");
        editText_prodottodescr2.setText("");
        editText_prodottodescr3.setText("");
        editText_prodottodescr4.setText("");

        editText_percigp1.setText("");
        editText_percigp4.setText("");

        editText_titoloalcoltot1.setText("");
        editText_titoloalcolpot1.setText("");

        editText_titoloalcoleff2.setText("");

        editText_qta2.setText("");
        editText_qta3.setText("");

        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());

        idRowSelected = 0;
        // The backing items are cleared through the tables.
        table_vasca1.getItems().clear();
        table_vasca4.getItems().clear();

        table_vasca1.refresh();
        table_vasca4.refresh();

    }

    /**
     * Reads the SIAN submission id and date of the given operation. When an id exists, it shows
     * the checkbox with that id as its text.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> operPositionTab = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String ente_cert_vecchio = "";
        String ente_cert = "";

        //estraggo dati interrogazione sql  
        lastID.add(false);
        String data_ido_vecchio = "";

        int id_sian = 0;
        String data_sian = "";

        lastID.add(false);
        tipoSQL.add("select");
        // IF turns the zero date into null, so an unsent row does not come back as '0000-00-00'.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (data_select.contains("#ERR:")) {
            // Query errors are reported through the wait dialog label, the same way salva reports
            // them.
            wd.labelWord = "#ERR:" + data_select;
            return;
        }

        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for (int i = 0; i < arrayJson.length(); i++) {
            JSONObject rec = arrayJson.getJSONObject(i);
            // If several rows are returned, the last one wins. With none, id_sian stays 0 and the
            // controls are hidden.
            id_sian = rec.getInt("invio_sian_id");
            data_sian = rec.getString("invio_sian_data");
        }

        if (id_sian > 0) {
            label_Sian.setVisible(true);
            check_idSian.setVisible(true);
            check_idSian.setText(id_sian + "");

            // The checkbox is ticked only for a real date. An empty value, a zero date or the text
            // "null" all mean not yet sent.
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
            // This resets to the same no-SIAN state used after a delete: text "0", unchecked and
            // hidden.
            check_idSian.setSelected(false);
            check_idSian.setText("0");
            label_Sian.setVisible(false);
            check_idSian.setVisible(false);
        }
    }

}
