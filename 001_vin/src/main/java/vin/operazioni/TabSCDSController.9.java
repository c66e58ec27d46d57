package vin.operazioni;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabSCDSController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items_cert1 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items_cert3 = FXCollections.observableArrayList();
    int idRowSelected = 0;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    @FXML
    public DatePicker dtp_datadocgiust;
    @FXML
    public TextField editText_numdocgiust;
    @FXML
    private TextArea note;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    private TextField editText_prodottodescr1;
    @FXML
    private TextField editText_percigp1;    
    @FXML
    private TextField editText_altrevarieta1;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
    @FXML
    private TextField editText_titoloalcoleff1;
    @FXML
    private TextField editText_titoloalcoltot1;
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_certificazione1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1S;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1I;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    private TextField editText_prodottodescr3;
    @FXML
    private TextField editText_percigp3;   
    @FXML
    private TextField editText_altrevarieta3;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;
    @FXML   
    private TextField editText_titoloalcoleff3;
    @FXML
    private TextField editText_titoloalcoltot3;
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_certificazione3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3S;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3I;
    @FXML
    private VBox vBox_table1S;
    @FXML
    private VBox vBox_table1I;
    @FXML
    private VBox vBox_table3S;
    @FXML
    private VBox vBox_table3I;
    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    WorkIndicatorDialog wd = null;

    public void modifica(int rowID) throws JSONException {
        try {
            // Loads one operation by idRowSelected and fills the form and the pool tables.
            // Outgoing bulk rows (S/B) go to lista_1, S/I1 rows to lista_2, and incoming finished
            // rows (C/F) to lista_3. Each outcome is one of three kinds: physical state 1 gives
            // vessel rows, other states give lot and label rows, and an empty vessel result gives
            // a single summary row. Errors are reported through wd.labelWord rather than thrown,
            // except JSONException from the first block. Note that wd is null unless it is set
            // elsewhere.
            HashMap lis = FXMLDocumentController.util.getParameters();
            // These lookups discard their results. They throw NullPointerException if any of the
            // keys is missing from the parameters.
            lis.get("MEXAL_COLLEGAMENTO").toString();
            lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            lis.get("MEXAL_PRODUZIONE").toString();
            // This local shadows the GESTIONE_VASCHE field, so the field is never updated by this
            // method. The cast throws if the parameter is missing.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            int id_mov = 0;
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            String ente_cert_vecchio = "";
            String ente_cert = "";
            // Queued on the FX thread, so it runs after the current UI work. It uses idRowSelected
            // as read at that moment, not rowID.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        setIdSIAN(idRowSelected);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            tipoSQL = new ArrayList<>();
            strSQL = new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            tipoSQL.add("select");
            // The conditions on z in the WHERE clause turn the LEFT JOIN to gen_tipo_vino_ana into
            // an inner match. Movements without a matching wine type for the global company keys
            // are dropped.
            strSQL.add("SELECT IFNULL(p.id,0) AS id_ente,"
                    + "h.descrizione AS descr_cod_esonero_deroga,"
                    + "f.DESCRIZIONE AS descr_tenore_zucchero,"
                    + "z.sian_atto_certificato,"
                    + "b.cod_prod_mx,"
                    + "a.note,"
                    + "a.data_doc_giustificativo,"
                    + "a.numero_doc_giustificativo,"
                    + "a.cod_esonero_deroga,"
                    + "b.tenore_zucchero,"
                    + "z.sian_massa_volumica,"
                    + "b.perc_igp,"
                    + "b.titolo_alcol_tot,"
                    + "b.titolo_alcol_pot,"
                    + "b.titolo_alcol_eff,"
                    + "a.invio_sian_operazione,"
                    + "a.note,"
                    + "z.descrizione,"
                    + "z.sian_cod_stato_fisico,"
                    + "z.codice,"
                    + "b.id,"
                    + "b.tipo_mov,"
                    + "b.cod_tipo_vino,"
                    + "b.data_ido,"
                    + "b.ente_cert,"
                    + "b.num_prot_ido,"
                    + "b.litri,"
                    + "b.qta,"
                    + "b.prod_stato,"
                    + "a.cod_oper,"
                    + "a.data_oper,"
                    + "b.confez,"
                    + "b.volume,"
                    + "IFNULL(b.altre_varieta,'') AS altre_varieta "
                    + "FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                    + "LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice "
                    + "LEFT JOIN ente_certificatore AS p ON b.ente_cert=p.descrizione AND a.azienda=p.azienda "
                    + "WHERE a.id=" + idRowSelected + " "
                    + "AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                    + "AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                    + "AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                    + "AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");

            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            // The server signals failure with an #ERR: marker inside the response text, not with
            // an exception.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                String tipo_mov = "";
                String cod_stato_fisico = "";
                String num_prot = "";
                id_mov = 0;
                int id_ente = 0;
                String prodotto = "";
                String tipovino_car = "";
                String prod_stato = "";
                String descrizione = "";
                String percigp = "";
                String titolo_alcol_tot = "";
                String titolo_alcol_pot = "";
                String titolo_alcol_eff = "";
                String data_ido = "";
                String note = "";
                String prodottoMexal = "";
                double qta_mov = 0;
                double litri = 0;
                String prodottoS = "";
                String esonero_deroga = "";
                String tenore_zucchero = "";
                String descr_tenore_zucchero = "";
                String prodottodescr = "";
                String data_documento_giust = "";
                String num_doc_giust = "";
                String cod_prod_mx = "";
                String atto_cert = "";
                String data_oper = "";
                String descr_esonero = "";
                double massa = 0;
                int ls = 0;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String altre_varieta = rec.getString("altre_varieta");
                        tipo_mov = rec.getString("tipo_mov");
                        prod_stato = rec.getString("prod_stato");
                        descrizione = rec.getString("descrizione");
                        cod_prod_mx = rec.getString("cod_prod_mx");
                        percigp = rec.getString("perc_igp");
                        qta_mov = rec.getDouble("qta");
                        litri = rec.getDouble("litri");
                        titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                        titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                        titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                        id_mov = rec.getInt("id");
                        // A JSON null id_ente arrives as the text "null" and is mapped to 0 before
                        // parsing.
                        id_ente = Integer.parseInt(rec.get("id_ente").toString().replace("null", "0"));
                        atto_cert = rec.getString("sian_atto_certificato");
                        num_prot = rec.getString("num_prot_ido");
                        ente_cert = rec.getString("ente_cert");
                        // The "null" replacements turn a JSON null into an empty string. They also
                        // strip that substring from any real text that contains it.
                        data_ido = rec.getString("data_ido").replace("null", "");
                        cod_stato_fisico = rec.getString("sian_cod_stato_fisico");
                        data_oper = rec.getString("data_oper");
                        percigp = rec.getString("perc_igp");
                        prodotto = rec.getString("cod_tipo_vino");
                        prodottodescr = rec.getString("descrizione");
                        massa = rec.getDouble("sian_massa_volumica");
                        tenore_zucchero = rec.getString("tenore_zucchero");
                        descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");

                        esonero_deroga = rec.getString("cod_esonero_deroga");
                        descr_esonero = rec.getString("descr_cod_esonero_deroga");

                        data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                        num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                        note = rec.getString("note").replace("null", "");

                        // Header fields are rewritten on every record. The last movement in the
                        // result set decides their final values.
                        this.note.setText(note);
                        if (!data_oper.equals("")) {
                            // Dates are expected in ISO yyyy-MM-dd form. Any other format throws
                            // DateTimeParseException, which is not caught here.
                            dtp_data.setValue(LocalDate.parse(data_oper));
                        }

                        if (!data_documento_giust.equals("")) {
                            dtp_datadocgiust.setValue(LocalDate.parse(data_documento_giust));
                        }

                        editText_numdocgiust.setText(num_doc_giust);

                        if (!esonero_deroga.equals("")) {
                            CodiceDescrizione ert = new CodiceDescrizione(esonero_deroga, descr_esonero);
                            // Selection by a new instance works only if CodiceDescrizione matches
                            // by equality against the combo's items.
                            cmbx_esoneroderoga.getSelectionModel().select(ert);
                        } else {
                            cmbx_esoneroderoga.getSelectionModel().selectFirst();
                        }

                        // stato fisico predefinito
                        if (cod_stato_fisico.equals("")) {
                            cod_stato_fisico = "1";
                        }

                        if (tipo_mov.equals("S") && prod_stato.equals("B")) {
                            editText_prodotto1.setText(prodotto);
                            editText_prodottodescr1.setText(descrizione);
                            editText_altrevarieta1.setText(altre_varieta);
                            editText_percigp1.setText(percigp);
                            editText_titoloalcoltot1.setText(titolo_alcol_tot);
                            editText_titoloalcoleff1.setText(titolo_alcol_eff);
                            CodiceDescrizione ert = new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero.replace("null", ""));
                            // A freshly constructed object is never null, so the else branch here
                            // cannot run.
                            if (ert != null) {
                                cmbx_tenorezucchero1.getSelectionModel().select(ert);
                            } else {
                                cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                            }

                            // Certification choices are loaded only when the wine type's
                            // certificate flag is "2".
                            if (atto_cert.equals("2")) {
                                riempiComboBoxCertificazione(prodotto, items_cert1);

                                CertificazioneComboBox ertf = new CertificazioneComboBox(num_prot, data_ido, ente_cert);
                                if (ertf != null) {
                                    cmbx_certificazione1.getSelectionModel().select(ertf);
                                } else {
                                    cmbx_certificazione1.getSelectionModel().selectFirst();
                                }

                            }
                            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                            // The returned unit of measure is discarded.
                            FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                            if (cod_stato_fisico.equals("1")) {
                                // State 1 shows the vessel table and hides the lot and label
                                // table, with setManaged(false) so the hidden box takes no space.
                                vBox_table1I.setManaged(false);
                                vBox_table1I.setVisible(false);
                                vBox_table1S.setManaged(true);
                                vBox_table1S.setVisible(true);
                                tipoSQL = new ArrayList<>();
                                strSQL = new ArrayList<>();
                                lastID = new ArrayList<>();
                                lastID.add(false);
                                // The inner GROUP BY gives one row per vessel code within the
                                // company keys. The outer select only re-aliases the columns.
                                strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                                tipoSQL.add("select");
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                if (!data_select.contains("#ERR:")) {
                                    double qta = 0;
                                    JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                    if (arrayo.length() > 0) {

                                        for (int k = 0; k < arrayo.length(); k++) {
                                            try {
                                                JSONObject recr = arrayo.getJSONObject(k);
                                                // Outgoing (S) vessel quantities are stored
                                                // negative, so they are negated for display.
                                                // Example: qta_mov -250.5 becomes 250.5 L.
                                                qta = recr.getDouble("qta_mov") * -1;
                                                int id = recr.getInt("id");
                                                JSONArray array = null;
                                                // With tank management on, a grouped vessel
                                                // (flg_gruppo 1) counts only stock matching this
                                                // product and certification (protocol, body, date).
                                                // An ungrouped vessel (flg_gruppo 0) counts all of
                                                // its stock.
                                                if (GESTIONE_VASCHE) {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + sqlLiteral(prodotto) + "' AND num_prot_ido='" + sqlLiteral(num_prot) + "' AND ente_cert='" + sqlLiteral(ente_cert) + "' AND data_ido='" + sqlLiteral(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                                } else {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                                }
                                                double capacita = recr.getDouble("capacita");
                                                double giacenza = 0;
                                                double residuo = 0;
                                                // If the stock lookup returns several rows, only the
                                                // last row's values are kept. With none, giacenza
                                                // and residuo stay 0.
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject recd = array.getJSONObject(j);
                                                    giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                    residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                                                }
                                                boolean relbool = false;
                                                if (recr.getInt("flg_invio_sian") == 1) {
                                                    relbool = true;
                                                }
                                                double kg = 0;
                                                // Converts litres to kilograms only when the
                                                // volumetric mass looks like a real density, above 0
                                                // and below 99. Example: 250.5 L × 1.05 = 263.025
                                                // kg. A mass of 0, or 99 and above, leaves kg equal
                                                // to litres.
                                                if (massa > 0 && massa < 99) {
                                                    kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                                } else {
                                                    kg = qta;
                                                }
                                                double L = qta;
                                                // Reads the round-up setting from the parameter map
                                                // on every vessel row. The cast throws if the key is
                                                // missing or holds a non-Boolean, and that is not
                                                // caught here.
                                                boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                                // Rounding up is applied after the 3-decimal density
                                                // rounding. The displayed value is rounded to 3
                                                // decimals again.
                                                if (KG_ROUNDUP) {
                                                    kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                                }
                                                lista_1.add(new ColumnTablePoolCompleta(id,
                                                        prodotto,
                                                        prodottodescr,
                                                        recr.getString("codice_vaso"),
                                                        recr.getString("descr_vaso"),
                                                        giacenza,
                                                        residuo,
                                                        percigp,
                                                        titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                                        null,
                                                        FXMLDocumentController.util.MyMathRound(L, 3),
                                                        FXMLDocumentController.util.MyMathRound(kg, 3),
                                                        relbool,
                                                        "",
                                                        "",
                                                        null,
                                                        null,
                                                        cod_prod_mx,
                                                        "", "", 0, "", "", "", "", "", "", "", "", "",
                                                        capacita)
                                                );

                                            } catch (JSONException ex) {
                                                // A malformed vessel row aborts the whole load.
                                                // Later records are not read and flag_modifica stays
                                                // false.
                                                wd.labelWord = "#ERR:" + ex.toString();
                                                return;
                                            }
                                        }
                                        // righe dei vasi presenti: si passa al movimento successivo
                                        continue;
                                    }
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0;
                                    // Keeps the litres from the last stock row for the product. An
                                    // empty result leaves the available stock at 0.
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                    }
                                    lista_1.add(new ColumnTablePoolCompleta(id_mov,
                                            prodotto,
                                            prodottodescr,
                                            "",
                                            "",
                                            giacenza_back,
                                            0,
                                            percigp,
                                            titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                            null,
                                            FXMLDocumentController.util.MyMathRound(litri, 3),
                                            FXMLDocumentController.util.MyMathRound(qta, 3),
                                            false,
                                            "",
                                            "",
                                            null,
                                            null,
                                            cod_prod_mx, "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                                }
                            } else {
                                vBox_table1I.setManaged(true);
                                vBox_table1I.setVisible(true);
                                vBox_table1S.setManaged(false);
                                vBox_table1S.setVisible(false);
                                tipoSQL = new ArrayList<>();
                                strSQL = new ArrayList<>();
                                lastID = new ArrayList<>();
                                lastID.add(false);

                                //controllo l'associazione del prodotto ad una etichetta
                                tipoSQL.add("select");
                                // The LEFT JOINs on lots and labels can produce one row per lot
                                // and label pair for the movement.
                                strSQL.add("SELECT b.cod_lotto,a.id,IFNULL(d.codice,'') AS codice,IFNULL(d.descrizione,'') AS descrizione,IFNULL(c.serie,'') AS serie,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.qta_mov,0) AS n_etic_mov_tot,b.qta FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov LEFT JOIN c_movimenti_etic AS c ON a.id=c.id_mov LEFT JOIN gen_tipo_vino_ana_mx AS d ON a.cod_prod_mx=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND a.cod_committente=d.cod_committente WHERE a.id=" + id_mov);
                                str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                                if (!data_select.contains("#ERR:")) {
                                    JSONArray arrayJsofn = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                    for (int k = 0; k < arrayJsofn.length(); k++) {
                                        try {
                                            JSONObject recd = arrayJsofn.getJSONObject(k);
                                            lista_1.add(new ColumnTablePoolCompleta(recd.getInt("id"),
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    0,
                                                    0,
                                                    "",
                                                    "", "", "",
                                                    null,
                                                    0,
                                                    0,
                                                    false,
                                                    "",
                                                    "",
                                                    null,
                                                    null,
                                                    recd.getString("codice"),
                                                    recd.getString("descrizione"),
                                                    recd.getString("cod_lotto"),
                                                    recd.getDouble("qta") * -1,
                                                    recd.getString("serie"),
                                                    String.valueOf(recd.getInt("n_etic_mov_da")),
                                                    String.valueOf(recd.getInt("n_etic_mov_a")),
                                                    String.valueOf(recd.getInt("n_etic_mov_tot")),
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "", 0));
                                        } catch (Exception ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                        }
                                    }
                                } else {
                                    wd.labelWord = "#ERR:" + data_select;
                                }
                            }
                        } else if (tipo_mov.equals("S") && prod_stato.equals("I1")) {
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                // lista_2 is cleared on each S/I1 record, while lista_1 and
                                // lista_3 only accumulate. Calling this method twice duplicates
                                // their rows.
                                lista_2.clear();
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);
                                            qta = recr.getDouble("qta_mov") * -1;
                                            int id = recr.getInt("id");
                                            JSONArray array = null;

                                            if (GESTIONE_VASCHE) {
                                                // The I1 variant filters grouped vessels by product
                                                // only, without the certification fields.
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + sqlLiteral(prodotto) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            } else {
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0;
                                            double residuo = 0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                                            }
                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            double kg = 0;
                                            if (massa > 0 && massa < 99) {
                                                kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                            if (KG_ROUNDUP) {
                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                            }
                                            // Only the S/I1 rows carry certification data: the
                                            // protocol, the certifying body as an id and
                                            // description pair, and the date.
                                            Date dt = null;
                                            if (!data_ido.equals("")) {
                                                dt = FXMLDocumentController.util.parseStringToDate(data_ido);
                                            }
                                            CodiceDescrizione enter = null;
                                            if (!ente_cert.equals("")) {
                                                enter = new CodiceDescrizione(String.valueOf(id_ente), ente_cert);
                                            }

                                            lista_2.add(new ColumnTablePoolCompleta(id,
                                                    prodotto,
                                                    prodottodescr,
                                                    recr.getString("codice_vaso"),
                                                    recr.getString("descr_vaso"),
                                                    giacenza,
                                                    residuo,
                                                    percigp,
                                                    titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                                    null,
                                                    FXMLDocumentController.util.MyMathRound(L, 3),
                                                    FXMLDocumentController.util.MyMathRound(kg, 3),
                                                    relbool,
                                                    "",
                                                    num_prot,
                                                    enter,
                                                    dt,
                                                    cod_prod_mx,
                                                    "",
                                                    "",
                                                    0,
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    altre_varieta,
                                                    capacita)
                                            );

                                        } catch (ParseException | JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }
                                    // righe dei vasi presenti: si passa al movimento successivo
                                    continue;
                                }
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                // The fallback row for S/I1 negates both values, so an outgoing
                                // movement shows up positive. Example: qta_mov -120 gives 120.
                                // litri is flipped in place, which changes the value used later in
                                // this iteration.
                                qta = qta_mov * -1;
                                litri = litri * -1;
                                lista_2.add(new ColumnTablePoolCompleta(id_mov,
                                        prodotto,
                                        prodottodescr,
                                        "",
                                        "",
                                        giacenza_back,
                                        0,
                                        percigp,
                                        titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                        null,
                                        FXMLDocumentController.util.MyMathRound(litri, 3),
                                        FXMLDocumentController.util.MyMathRound(qta, 3),
                                        false,
                                        "",
                                        "",
                                        null,
                                        null,
                                        cod_prod_mx,
                                        "", "", 0, "", "", "", "", "", "", "", "", "", 0)
                                );
                            }
                        } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                            editText_prodotto3.setText(prodotto);
                            editText_prodottodescr3.setText(descrizione);
                            editText_altrevarieta3.setText(altre_varieta);
                            editText_percigp3.setText(percigp);
                            editText_titoloalcoltot3.setText(titolo_alcol_tot);
                            editText_titoloalcoleff3.setText(titolo_alcol_eff);
                            CodiceDescrizione ert = new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero.replace("null", ""));
                            if (ert != null) {
                                cmbx_tenorezucchero3.getSelectionModel().select(ert);
                            } else {
                                cmbx_tenorezucchero3.getSelectionModel().selectFirst();
                            }

                            if (atto_cert.equals("2")) {
                                riempiComboBoxCertificazione(prodotto, items_cert3);

                                CertificazioneComboBox ertf = new CertificazioneComboBox(num_prot, data_ido, ente_cert);
                                if (ertf != null) {
                                    cmbx_certificazione3.getSelectionModel().select(ertf);
                                } else {
                                    cmbx_certificazione3.getSelectionModel().selectFirst();
                                }

                            }
                            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                            FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                            if (cod_stato_fisico.equals("1")) {
                                vBox_table3I.setManaged(false);
                                vBox_table3I.setVisible(false);
                                vBox_table3S.setManaged(true);
                                vBox_table3S.setVisible(true);
                                tipoSQL = new ArrayList<>();
                                strSQL = new ArrayList<>();
                                lastID = new ArrayList<>();
                                lastID.add(false);
                                strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                                tipoSQL.add("select");
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                if (!data_select.contains("#ERR:")) {
                                    double qta = 0;
                                    JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                    if (arrayo.length() > 0) {

                                        for (int k = 0; k < arrayo.length(); k++) {
                                            try {
                                                JSONObject recr = arrayo.getJSONObject(k);
                                                // Incoming C/F quantities are used as stored, with
                                                // no sign change.
                                                qta = recr.getDouble("qta_mov");
                                                int id = recr.getInt("id");
                                                JSONArray array = null;
                                                if (GESTIONE_VASCHE) {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + sqlLiteral(prodotto) + "' AND num_prot_ido='" + sqlLiteral(num_prot) + "' AND ente_cert='" + sqlLiteral(ente_cert) + "' AND data_ido='" + sqlLiteral(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                                } else {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                                }
                                                double capacita = recr.getDouble("capacita");
                                                double giacenza = 0;
                                                double residuo = 0;
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject recd = array.getJSONObject(j);
                                                    // The result is discarded, but it throws
                                                    // JSONException if the stock row has no integer id.
                                                    recd.getInt("id");
                                                    giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                    residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                                                }
                                                boolean relbool = false;
                                                if (recr.getInt("flg_invio_sian") == 1) {
                                                    relbool = true;
                                                }
                                                double kg = 0;
                                                if (massa > 0 && massa < 99) {
                                                    kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                                } else {
                                                    kg = qta;
                                                }
                                                double L = qta;
                                                boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                                if (KG_ROUNDUP) {
                                                    kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                                }
                                                lista_3.add(new ColumnTablePoolCompleta(id,
                                                        prodotto,
                                                        prodottodescr,
                                                        recr.getString("codice_vaso"),
                                                        recr.getString("descr_vaso"),
                                                        giacenza,
                                                        residuo,
                                                        percigp,
                                                        titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                                        null,
                                                        FXMLDocumentController.util.MyMathRound(L, 3),
                                                        FXMLDocumentController.util.MyMathRound(kg, 3),
                                                        relbool,
                                                        "",
                                                        "",
                                                        null,
                                                        null,
                                                        cod_prod_mx,
                                                        "", "", 0, "", "", "", "", "", "", "", "", "",
                                                        capacita)
                                                );

                                            } catch (JSONException ex) {
                                                wd.labelWord = "#ERR:" + ex.toString();
                                                return;
                                            }
                                        }
                                        // righe dei vasi presenti: si passa al movimento successivo
                                        continue;
                                    }
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                    }
                                    lista_3.add(new ColumnTablePoolCompleta(id_mov,
                                            prodotto,
                                            prodottodescr,
                                            "",
                                            "",
                                            giacenza_back,
                                            0,
                                            percigp,
                                            titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                            null,
                                            FXMLDocumentController.util.MyMathRound(litri, 3),
                                            FXMLDocumentController.util.MyMathRound(qta, 3),
                                            false,
                                            "",
                                            "",
                                            null,
                                            null,
                                            cod_prod_mx, "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                                }
                            } else {
                                vBox_table3I.setManaged(true);
                                vBox_table3I.setVisible(true);
                                vBox_table3S.setManaged(false);
                                vBox_table3S.setVisible(false);
                                tipoSQL = new ArrayList<>();
                                strSQL = new ArrayList<>();
                                lastID = new ArrayList<>();
                                lastID.add(false);

                                //controllo l'associazione del prodotto ad una etichetta
                                tipoSQL.add("select");
                                strSQL.add("SELECT b.cod_lotto,a.id,IFNULL(d.codice,'') AS codice,IFNULL(d.descrizione,'') AS descrizione,IFNULL(c.serie,'') AS serie,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.qta_mov,0) AS n_etic_mov_tot,b.qta FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov LEFT JOIN c_movimenti_etic AS c ON a.id=c.id_mov LEFT JOIN gen_tipo_vino_ana_mx AS d ON a.cod_prod_mx=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND a.cod_committente=d.cod_committente WHERE a.id=" + id_mov);
                                str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                                if (!data_select.contains("#ERR:")) {
                                    JSONArray arrayJsofn = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                    for (int k = 0; k < arrayJsofn.length(); k++) {
                                        try {
                                            JSONObject recd = arrayJsofn.getJSONObject(k);
                                            lista_3.add(new ColumnTablePoolCompleta(recd.getInt("id"),
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    0,
                                                    0,
                                                    "",
                                                    "", "", "",
                                                    null,
                                                    0,
                                                    0,
                                                    false,
                                                    "",
                                                    "",
                                                    null,
                                                    null,
                                                    recd.getString("codice"),
                                                    recd.getString("descrizione"),
                                                    recd.getString("cod_lotto"),
                                                    recd.getDouble("qta"),
                                                    recd.getString("serie"),
                                                    String.valueOf(recd.getInt("n_etic_mov_da")),
                                                    String.valueOf(recd.getInt("n_etic_mov_a")),
                                                    String.valueOf(recd.getInt("n_etic_mov_tot")),
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "", 0));
                                        } catch (Exception ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                        }
                                    }
                                } else {
                                    wd.labelWord = "#ERR:" + data_select;
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }
                }
                // The tables are refreshed after all records are read. This assumes the observable
                // lists are already bound to these views.
                table_1S.refresh();
                table_1I.refresh();
                table_3S.refresh();
                table_3I.refresh();
                table_2.refresh();

                // Marks the form as editing an existing operation. It is set only when the whole
                // load finished without an early return.
                flag_modifica = true;

            } else {
                wd.labelWord = "#ERR:" + data_select;
                return;
            }

        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            return;
        }
    }

    /**
     * Escapes text for the hand-built WHERE fragments passed to giacenzaVasi. Only the values
     * built from the record fields go through it; the numeric ids are concatenated directly.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "";
        }
        // Doubles backslashes first, then doubles single quotes, so the result fits between single
        // quotes as one SQL string literal. Example: O'Brien\x becomes O''Brien\\x. Reversing the
        // order would double the backslashes added for quotes if quotes were escaped that way. A
        // null input yields an empty literal, so the filter compares against ''.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

}
