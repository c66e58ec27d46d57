package vin.conf;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXTimePicker;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.controller.FXMLDocumentController;

public class ConfConferimentiController implements Initializable {

    boolean flg_modifica = false;
    int id_Row = 0;
    private ObservableList<CodiceDescrizioneComboBox> lista_varieta = FXCollections.observableArrayList();
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_classificazione;
    @FXML
    private JFXComboBox<String> cmbx_obbiettivoliquidazione;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_attaa;
    @FXML
    private JFXDatePicker dtp_dataoper;
    @FXML
    private JFXTimePicker dtp_oraoper;
    @FXML
    private JFXTextField editText_numeratore;
    @FXML
    private JFXTextField editText_numdocgiust;
    @FXML
    private JFXDatePicker dtp_datadocgiust;

    @FXML
    private JFXTextField editText_numeratoreback;
    @FXML
    private JFXTextArea editText_note;
    @FXML
    private JFXTextField editText_conferente;
    @FXML
    private JFXTextField editText_serie;
    @FXML
    private JFXComboBox<CodiceDescrizione> cmbx_vigneto;
    @FXML
    private JFXTextField editText_articolo;
    @FXML
    private JFXTextField editText_qtaLordo;
    @FXML
    private JFXTextField editText_qtaTara;
    @FXML
    private JFXTextField editText_qtaNetto;
    @FXML
    private JFXComboBox<String> cmbx_tiporaccolta;
    @FXML
    private JFXComboBox<String> cmbx_statouva;
    @FXML
    private JFXComboBox<String> cmbx_obbiettivo;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_varieta;
    @FXML
    private JFXComboBox<String> cmbx_riobbiettivo;
    @FXML
    private TextField editText_gradobabo;
    @FXML
    private TextField editText_ph;
    @FXML
    private TextField editText_at;
    @FXML
    private TextField editText_massavol;
    @FXML
    private JFXTextField editText_gradomin;
    @FXML
    private JFXTextField editText_prezzo;
    @FXML
    private JFXTextField editText_percpiu;
    @FXML
    private JFXTextField editText_percmeno;
    @FXML
    private JFXTextField editText_superoperc;
    @FXML
    private JFXTextField editText_qtamaxprod;
    @FXML
    private JFXTextField editText_qtagiaconf;
    @FXML
    private JFXTextField editText_superokg;
    @FXML
    private JFXTextField editText_qtatotale;
    List<String> tipoSQL = new ArrayList<>();
    List<String> strSQL = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    String[][] tipo_ins = new String[100][90];
    String[][] valore = new String[100][90];
    List<Boolean> last_ID = new ArrayList<>();
    List<String> docsMX = new ArrayList<>();
    String memory_numero_pesata = "";

    @FXML
    StackPane stack;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    /**
     * Brings the form back to its blank insert state. All fields are shown and cleared, and choice
     * boxes return to their first entry. The operation date and time are set to now. The vineyard
     * and variety lists are emptied. The remembered weighing number is dropped, so the next save
     * sends an empty numero_pesata.
     */
    private void resetta() {
        memory_numero_pesata = "";
        cmbx_attaa.setVisible(true);
        cmbx_classificazione.setVisible(true);
        cmbx_varieta.setVisible(true);
        cmbx_attaa.setManaged(true);
        cmbx_obbiettivo.setManaged(true);
        cmbx_riobbiettivo.setManaged(true);
        cmbx_obbiettivo.setVisible(true);
        cmbx_riobbiettivo.setVisible(true);
        cmbx_classificazione.setManaged(true);
        cmbx_varieta.setManaged(true);

        cmbx_attaa.getSelectionModel().selectFirst();
        cmbx_classificazione.getSelectionModel().selectFirst();
        editText_numeratoreback.setText("");
        editText_numeratoreback.setVisible(false);
        editText_numeratore.setText("");
        editText_articolo.setText("");
        editText_conferente.setText("");
        editText_gradobabo.setText("");
        editText_serie.setText("");

        editText_note.setText("");
        editText_qtaLordo.setText("");
        editText_qtaNetto.setText("");
        editText_qtaTara.setText("");

        editText_gradobabo.setText("");
        editText_ph.setText("");
        editText_numdocgiust.setText("");
        dtp_datadocgiust.setValue(null);

        editText_at.setText("");
        editText_massavol.setText("");

        editText_numeratore.setText("");
        editText_gradomin.setText("");
        editText_percpiu.setText("");
        editText_percmeno.setText("");
        editText_superoperc.setText("");
        editText_prezzo.setText("");
        editText_qtamaxprod.setText("");
        editText_qtagiaconf.setText("");
        editText_superokg.setText("");
        editText_qtatotale.setText("");

        // After clear(), selectFirst on the empty list selects nothing, so the vineyard selection
        // ends up empty.
        cmbx_vigneto.getItems().clear();
        cmbx_vigneto.getSelectionModel().selectFirst();
        dtp_dataoper.setValue(LocalDate.now());
        cmbx_statouva.getSelectionModel().selectFirst();
        cmbx_tiporaccolta.getSelectionModel().selectFirst();
        dtp_oraoper.setValue(LocalTime.now());
        cmbx_obbiettivo.getSelectionModel().selectFirst();
        cmbx_obbiettivoliquidazione.getSelectionModel().selectFirst();
        cmbx_riobbiettivo.getSelectionModel().selectFirst();
        cmbx_varieta.getSelectionModel().selectFirst();
        lista_varieta.clear();
        // Removes any styling placed on the net quantity field.
        editText_qtaNetto.getStylesheets().clear();
    }

    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        String ret = "";

        try {
            HashMap lis = FXMLDocumentController.util.getParameters();

            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

            String data_oper = "";
            LocalDate dtt = dtp_dataoper.getValue();
            if (dtt != null) {
                data_oper = dtt.toString();
            }

            // The time defaults to midnight when none is picked.
            String timedd = "00:00:00";
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
            LocalTime rt = dtp_oraoper.getValue();
            if (rt != null) {
                timedd=rt.format(formatter);
            }

            String numero_pesata = memory_numero_pesata;
            String conferente = editText_conferente.getText().trim();
            String prodotto = editText_articolo.getText().trim();
            String qta_lordo = editText_qtaLordo.getText().trim();
            String qta_netto = editText_qtaNetto.getText().trim();
            String serie = editText_serie.getText().trim();
            String tara = editText_qtaTara.getText().trim();
            String raccoltemacchina = "";
            String obbiettivo = "";
            String riobbiettivo = "";

            String grado_babo = editText_gradobabo.getText().trim();
            String ph = editText_ph.getText().trim();
            String at = editText_at.getText().trim();
            String massa_volumica = editText_massavol.getText().trim();

            String numeratore = editText_numeratore.getText().trim();
            String grado_min = editText_gradomin.getText().trim();
            String perc_piu = editText_percpiu.getText().trim();
            String per_min = editText_percmeno.getText().trim();
            String supero_perc = editText_superoperc.getText().trim();
            String qta_max_prod = editText_qtamaxprod.getText().trim();
            String qta_gia_conf = editText_qtagiaconf.getText().trim();
            String supero_kg = editText_superokg.getText().trim();
            String qta_totale = editText_qtatotale.getText().trim();

            String numdocgiust = editText_numdocgiust.getText().trim();
            String prezzo = "";
            String datadocgiust = "";
            LocalDate dt = dtp_datadocgiust.getValue();
            if (dt != null) {
                datadocgiust = dt.toString();
            }
            String note = editText_note.getText().trim();
            String vigneto = "";
            String tipo_raccolta = "";
            String cod_varieta = "";
            String attaa = "";
            String classificazione = "";

            if (cmbx_vigneto.getSelectionModel().getSelectedItem() != null) {
                // The literal text "null" is removed from the selected codes and values, so a
                // "null" from the data becomes an empty string.
                vigneto = cmbx_vigneto.getSelectionModel().getSelectedItem().getCodice().replace("null", "");
            }
            if (cmbx_tiporaccolta.getSelectionModel().getSelectedItem() != null) {
                tipo_raccolta = cmbx_tiporaccolta.getSelectionModel().getSelectedItem().replace("null", "");
            }
            if (cmbx_obbiettivo.getSelectionModel().getSelectedItem() != null) {
                obbiettivo = cmbx_obbiettivo.getSelectionModel().getSelectedItem().replace("null", "");
            }

            String obbliqui = "";
            if (cmbx_obbiettivoliquidazione.getSelectionModel().getSelectedItem() != null) {
                obbliqui = cmbx_obbiettivoliquidazione.getSelectionModel().getSelectedItem().trim();
            }
            // The price is looked up only when an obbiettivo is chosen. The liquidation objective,
            // when set, takes precedence over the obbiettivo. A missing price is saved as "0.0".
            if (!obbiettivo.equals("")) {
                if (!obbliqui.equals("")) {
                    prezzo = FXMLDocumentController.ricerca.getPrezzoFromObb(obbliqui);
                } else {
                    prezzo = FXMLDocumentController.ricerca.getPrezzoFromObb(obbiettivo);
                }
            }
            if (prezzo.equals("")) {
                prezzo = "0.0";
            }
            if (cmbx_riobbiettivo.getSelectionModel().getSelectedItem() != null) {
                riobbiettivo = cmbx_riobbiettivo.getSelectionModel().getSelectedItem().replace("null", "");
            }
            if (cmbx_varieta.getSelectionModel().getSelectedItem() != null) {
                cod_varieta = cmbx_varieta.getSelectionModel().getSelectedItem().getCodice().replace("null", "");
            }
            String stato_uva = "";
            if (cmbx_statouva.getSelectionModel().getSelectedItem() != null) {
                stato_uva = cmbx_statouva.getSelectionModel().getSelectedItem().replace("null", "");
            }
            if (cmbx_classificazione.getSelectionModel().getSelectedItem() != null) {
                classificazione = cmbx_classificazione.getSelectionModel().getSelectedItem().getCodice().replace("null", "");
            }
            if (cmbx_attaa.getSelectionModel().getSelectedItem() != null) {
                attaa = cmbx_attaa.getSelectionModel().getSelectedItem().getCodice().replace("null", "");
            }
            // Without an operation date, nothing is saved and no message is shown. This check
            // comes before the numbering because getLastNumero needs the year from this date.
            if (data_oper.equals("")) {

                return;
            }
            // Blank or "0" serie falls back to serie "1". The numbering and the duplicate check
            // both depend on serie, so this must run before either.
            if (serie.equals("") || serie.equals("0")) {
                serie = "1";
            }
            // Leaving the number blank takes the next one from the counter. This may create the
            // counter row, even if a blocking check below then stops the save.
            if (numeratore.equals("")) {
                numeratore = getLastNumero(data_oper, serie);
            }

            // A blank net quantity becomes "0" so the blocking check below catches it. The test
            // compares text, so only the exact string "0" is blocked.
            if (qta_netto.equals("")) {
                qta_netto = "0";
            }

            // At most three blocking messages are collected. The array is larger than needed, and
            // unused slots stay null and are skipped when building the message.
            String[] campi_vuoti = new String[30];
            int count = 0;
            if (qta_netto.equals("0")) {
                campi_vuoti[count] = "(Qta Netta) Campo bloccante";
                count++;
            }
            if (conferente.equals("")) {
                campi_vuoti[count] = "(Conferente) Campo bloccante";
                count++;
            }
            if (prodotto.equals("")) {
                campi_vuoti[count] = "(Prodotto) Campo bloccante";
                count++;
            }

            //controllo se ci sono campi bloccanti//
            if (count > 0) {
                StringBuilder builder = new StringBuilder();
                for (String s : campi_vuoti) {
                    if (s != null) {
                        builder.append(s + "\r\n");
                    }
                }
           FXMLDocumentController.util.alertWindow(stack, builder.toString(), "ERRORE","ERRORE");

                return;
            }

            //inserisco collegamento operazione-occhio di mexal //
             //SE IL MOVIMENTO è GIA STATO COLLEGATO NON FARE NIENTE ALTRIMENTI CREALO//
             //se non è collegato allora controllo se il prodotto è collegato ad un occhio mexal//
             //se il prodotto è collegato allora procedo con il collegamento//
             boolean operconf =  FXMLDocumentController.ricerca.getOperazioneConfSIAN(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, id_Row + "");
            // The Mexal document is created only once per conferimento: not when a SIAN operation
            // already exists for id_Row, and never for a zero quantity. For a new record, id_Row
            // is 0 at this point.
            if (!operconf && !qta_netto.equals("0")) {
                    List<String> prodottox = new ArrayList<>();
                    List<Double> qta = new ArrayList<>();
                    List<String> lotto = new ArrayList<>();
                    List<Double> lotto_qta = new ArrayList<>();
                    List<String> iva_prodotto = new ArrayList<>();

                    docsMX = new ArrayList<>();
                    prodottox.clear();
                    qta.clear();
                    lotto.clear();
                    lotto_qta.clear();

                    // A reply containing "#ERR:" aborts the whole save. An empty reply means the
                    // product is not linked and is read as 0. A non-numeric reply throws
                    // NumberFormatException, which is not caught here.
                    ret = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto);
                    if (ret.contains("#ERR:")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "",ret.trim());
                        return;
                    }
                    if (ret.equals("")) {
                        ret = "0";
                    }
                    int collegato = Integer.parseInt(ret);
                    // Only an article linked to Mexal gets a document line. Otherwise prodottox
                    // stays empty and no document is created, but the save still continues.
                    if (collegato > 0) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto)));
                        prodottox.add(prodotto);
                        qta.add(Double.parseDouble(qta_netto)); //qta
                        lotto.add(""); //lotto
                        lotto_qta.add(0.0); //qta lotto
                    }
                    if (prodottox.size() > 0) {
                        String sigla = SIGLA_WBS_MEXAL_CR;
                        String tipo_mov = "CAR";
                        String notes = "CONF";
                        String numeroxx = "0";
                        int id_oper = 0;
                        // When editing, the existing operation id is passed so the document refers
                        // to it. For a new conferimento, 0 is passed.
                        if (id_Row > 0) {
                            id_oper = getIdOperFromConf(id_Row);
                        }
                        String rets = FXMLDocumentController.util.createDocMX(data_oper, qta, prodottox, sigla, tipo_mov, notes, lotto, iva_prodotto, lotto_qta, id_oper, false, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numeroxx);
                        // A document whose result contains "#ERR" is dropped without a message.
                        // The save continues regardless.
                        if (!rets.contains("#ERR")) {
                            docsMX.add(rets);
                        }
                    }
                }
            boolean ok = false;
            if (flg_modifica) {
                ok = update(String.valueOf(id_Row), data_oper, conferente, prodotto, qta_lordo, qta_netto, tara, raccoltemacchina, note, tipo_raccolta, grado_babo, qta_max_prod, supero_kg, qta_gia_conf, supero_perc, vigneto, tipo_raccolta, stato_uva, timedd, numeratore, cod_varieta, perc_piu, per_min, massa_volumica, at, ph, grado_min, qta_totale, obbiettivo, numdocgiust, datadocgiust, serie, prezzo, classificazione, attaa, riobbiettivo, obbliqui, numero_pesata);
            } else {
                String h = "";
                
                // A new record is inserted only if no document with the same date, number and
                // serie exists. Otherwise ok stays false, so the form is kept and the user only
                // gets a toast.
                if (!getNumeroEsiste( data_oper,numeratore, serie)) {
                    ok = insert(data_oper, conferente, prodotto, qta_lordo, qta_netto, tara, raccoltemacchina, note, tipo_raccolta, grado_babo, qta_max_prod, supero_kg, qta_gia_conf, supero_perc, vigneto, tipo_raccolta, stato_uva, timedd, numeratore, cod_varieta, perc_piu, per_min, massa_volumica, at, ph, grado_min, qta_totale, obbiettivo, numdocgiust, datadocgiust, serie, prezzo, classificazione, attaa, riobbiettivo, obbliqui, numero_pesata);
                }else{
                    //crea popup con toast//
                    FXMLDocumentController.toast.startToast("Documento "+numeratore+" già presente", "SUCCESSO", "SUCCESSO");
                }
            }
            // After a successful save, the form returns to insert mode: fields are cleared,
            // flg_modifica is false and id_Row is 0, so the next save inserts a new record.
            if (ok) {
                resetta();
                flg_modifica = false;
                id_Row = 0;
                refreshLista(WBS_SHOW_LISTE_OPERAZIONI);
                FXMLDocumentController.toast.startToast("Salvataggio avvenuto con successo", "SUCCESSO", "SUCCESSO");
               
            }

        } catch (JSONException ex) {
            Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException | URISyntaxException ex) {
            Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Returns the id of the c_operazioni row linked to this conferimento for the current company
     * keys. It returns 0 if there is no such row or the request reports "#ERR:". With several
     * rows, the last one read wins.
     */
    private Integer getIdOperFromConf(int id_oper) throws JSONException {
        String data_select = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<String> docsMX = new ArrayList<>();
        int id = 0;
        lastID.add(false);
        String query = "SELECT IFNULL(id,0) AS id FROM c_operazioni WHERE  azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND id_conferimento=" + id_oper;

        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                id = obj.getInt("id");

            }
        }

        return id;
    }

    /**
     * Returns the next number for the year of data_oper and the given serie as text: the stored
     * numeratore plus 1. A null stored value counts as 0, so it yields "1". With several matching
     * rows, the last row read wins. With no row, it creates the counter at 1 and returns "1". If
     * that insert fails, the server's "#ERR:" text is returned instead of a number.
     */
    private String getLastNumero(String data_oper, String serie) throws JSONException {
        String ret = "";
        // data_oper must be an ISO date such as 2023-09-15, which gives anno "2023". Any other
        // format throws before any query is sent.
        LocalDate datexx = LocalDate.parse(data_oper);
        String anno = datexx.getYear() + "";

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<Boolean> last_ID = new ArrayList<>();
         String data_select = "";
        lastID.add(false);
        String query = "SELECT numeratore FROM numeratori WHERE  azienda=? AND icqrf=? AND sotto_az=? AND anno=? AND tipo='CONF' AND serie=? ";
        tipo_ins[0][0] = "string";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "string";
        tipo_ins[0][3] = "string";
        tipo_ins[0][4] = "string";
        valore[0][0] = FXMLDocumentController.GLOBAL_AZIENDA;
        valore[0][1] = FXMLDocumentController.GLOBAL_ICQRF;
        valore[0][2] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
        valore[0][3] = anno;
        valore[0][4] = serie;

        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(5);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject obj = arrayJson.getJSONObject(i);
                    String h = obj.get("numeratore").toString().trim().replace("null", "0");
                    // A stored value that is not an integer makes parseInt throw
                    // NumberFormatException, which the JSONException catch in the caller does not
                    // handle.
                    int nume = Integer.parseInt(h)+1;
                    ret = nume + "";
                }
            } else {
                // No counter exists yet for this year and serie. A batch first inserts it with
                // value 1 and then repeats the select.
                tipoSQL = new ArrayList<>();
                strSQL = new ArrayList<>();
                lenghtBidimensionalArray = new ArrayList<>();
                lastID = new ArrayList<>();
                tipo_ins = new String[2][7];
                valore = new String[2][7];
                last_ID = new ArrayList<>();
                lenghtBidimensionalArray.add(7);

                last_ID.add(false);
                tipo_ins[0][0] = "string";
                tipo_ins[0][1] = "string";
                tipo_ins[0][2] = "string";
                tipo_ins[0][3] = "int";
                tipo_ins[0][4] = "string";
                tipo_ins[0][5] = "string";
                tipo_ins[0][6] = "string";
                // Values follow the INSERT column order (azienda, sotto_az, icqrf). That is not
                // the select's order (azienda, icqrf, sotto_az), so the two rows of values are
                // laid out differently.
                valore[0][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                valore[0][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                valore[0][2] = FXMLDocumentController.GLOBAL_ICQRF;
                valore[0][3] = "1";
                valore[0][4] = anno;
                valore[0][5] = serie;
                valore[0][6] = "CONF";
                tipoSQL.add("insert");
                strSQL.add("INSERT INTO numeratori (azienda,sotto_az,icqrf,numeratore,anno,serie,tipo) VALUES(?,?,?,?,?,?,?)");
                // The second batch entry is the select, with its five bound values in row 1 of
                // tipo_ins and valore.
                lenghtBidimensionalArray.add(5);
                last_ID.add(false);
                tipo_ins[1][0] = "string";
                tipo_ins[1][1] = "string";
                tipo_ins[1][2] = "string";
                tipo_ins[1][3] = "string";
                tipo_ins[1][4] = "string";
                valore[1][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                valore[1][1] = FXMLDocumentController.GLOBAL_ICQRF;
                valore[1][2] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                valore[1][3] = anno;
                valore[1][4] = serie;
                tipoSQL.add("select");
                strSQL.add(query);
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, last_ID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:")) {
                    return data_select;
                }
                ret="1";
            }
        } else {
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

        return ret;
    }

}
