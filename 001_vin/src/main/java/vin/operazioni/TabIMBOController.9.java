package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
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
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.ColumnTableMovimentiFascette;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTablePoolImboCarico;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the bottling operation tab. It loads an existing operation into the form and into
 * two tables: lista_1 holds the bulk wine that was drawn off and lista_2 holds the bottled goods
 * that were loaded.
 */
public class TabIMBOController implements Initializable {

    /**
     * Rows of bulk wine drawn off, one per vessel, or a single stock row when the movement has no
     * vessels. modifica only appends to this list and never clears it.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * Rows of bottled product loaded, one per row that the lots and labels query returns. modifica
     * only appends to this list and never clears it.
     */
    public ObservableList<ColumnTablePoolImboCarico> lista_2 = FXCollections.observableArrayList();
    int idRowSelected = 0;
    @FXML
    public DatePicker dtp_dataoper;

    @FXML
    public TextArea note;
    private boolean flag_modifica = false;
   
    @FXML
    public TextField editText_prodotto1;

    @FXML
    public Label editText_qtalitritotsfusi_imb;
    @FXML
    public Label editText_qtalitritotimbottigliati_imb;
    @FXML
    public Label editText_qtalitricali_imb;
    @FXML
    public ComboBox cmb_idoneita1;

    @FXML
    public TextField editText_prodottodescr1;
 

    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    public TextField editText_titoloalcoltot2;

    @FXML
    public TextField editText_titoloalcolpot1;
    @FXML
    public TextField editText_titoloalcolpot2;

    @FXML
    public TextField editText_titoloalcoleff1;
    @FXML
    public TextField editText_titoloalcoleff2;
    @FXML
    public TextField editText_percigp1;


    WorkIndicatorDialog wd = null;
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
  

    /**
     * Loads operation rowID for editing. Only two kinds of movement are read: S with state B, the
     * bulk drawn off, and C with state F, the bottles loaded. Any other movement row is skipped.
     * Query failures and JSON failures are reported through wd.labelWord. When that happens the
     * totals and notes are never set, and flag_modifica stays false.
     */
    public void modifica(int rowID) throws JSONException {
        try {

            HashMap lis = FXMLDocumentController.util.getParameters();

            // These lines fail on purpose when a parameter key is missing. toString on a null
            // value throws. The outer catch-all then writes the error to wd.labelWord, and the
            // load stops before any query runs.
            lis.get("MEXAL_COLLEGAMENTO").toString();
            lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            lis.get("MEXAL_PRODUZIONE").toString();
            // This local copy is the one the loop reads. It hides the field of the same name, and
            // the field is not assigned here. The cast throws if the parameter is missing or is
            // not a Boolean.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            idRowSelected = rowID;
            int id_mov = 0;

            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();

            String str = "";
            String data_select = "";
            String tipo_ins[][] = null;
            String valore[][] = null;
            String ente_cert_vecchio = "";

            double qtalitrisfusi = 0.00;
            double qtalitriimb = 0.00;
            String ente_cert = "";
      
            // The tag movements are reloaded on every call, so any earlier operation's list is
            // replaced, not merged.
            lista_fascette.clear();
            lista_fascette.addAll(FXMLDocumentController.ricerca.getMovimentiFascette(String.valueOf(rowID)));

            tipoSQL = new ArrayList<>();
            strSQL = new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            lastID = new ArrayList<>();

            lastID.add(false);
            tipoSQL.add("select");
            strSQL.add("SELECT gg.unita_di_misura,h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_cat_prodotto,z.sian_atto_certificato,\n"
                    + "b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,\n"
                    + "z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,\n"
                    + "a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,\n"
                    + "b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume \n"
                    + "FROM c_operazioni AS a \n"
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id \n"
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf \n"
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE \n"
                    + "LEFT JOIN sian_t_categoria AS gg ON z.sian_cat_prodotto=gg.codice\n"
                    + "LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice WHERE a.id=" + idRowSelected + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");

            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

            // The server reports failure by putting the marker "#ERR:" inside the response text,
            // not by throwing. Every response is checked for this marker before it is parsed.
            if (!data_select.contains("#ERR:")) {

                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                String tipo_mov = "";
                String cod_stato_fisico = "";
                String num_prot = "";
                id_mov = 0;
                String prodotto = "";
                String tipovino_car = "";
                String prod_stato = "";
                String descrizione = "";
                String percigp = "";
                String titolo_alcol_tot = "";
                String titolo_alcol_pot = "";
                String titolo_alcol_eff = "";
                String data_ido = "";
                String notes = "";

                String prodottoMexal = "";
                double qta_mov = 0.00;
                double litri = 0.00;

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
                double massa = 0.00;

                int ls = 0;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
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
                        atto_cert = rec.getString("sian_atto_certificato");
                        num_prot = rec.getString("num_prot_ido");
                        ente_cert = rec.getString("ente_cert");
                        // The server sends SQL NULL as the text "null". Here it becomes an empty
                        // string. Note that replace also strips "null" wherever it appears inside
                        // a value.
                        data_ido = rec.getString("data_ido").replace("null", "");
                        data_oper = rec.getString("data_oper").replace("null", "");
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
                        notes = rec.getString("note").replace("null", "");

                        // An empty date leaves the picker as it was. LocalDate.parse needs ISO
                        // form, for example 2020-03-15. Any other form throws, the outer catch-all
                        // handles it, and the load stops.
                        if (!data_oper.trim().equals("")) {
                            dtp_dataoper.setValue(LocalDate.parse(data_oper));
                        }

                        rec.get("sian_cat_prodotto").toString();

                        String um = rec.get("unita_di_misura").toString();

                        // There is one row per movement, so both branches can run for the same
                        // operation. The totals add up across all rows.
                        if (tipo_mov.equals("S") && prod_stato.equals("B")) {// scarico dello sfuso

                            // The combo box is filled before the runLater below is queued. That
                            // way the selection made on the FX thread can find a matching item.
                            riempiComboBoxCertificazione(prodotto);
                            // Controls can only be changed on the FX thread. The record is read
                            // again inside the Runnable because rec is effectively final and can
                            // be captured, while the loop variables keep changing.
                            Platform.runLater(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        String num_prots = rec.getString("num_prot_ido");
                                        String ente_certs = rec.getString("ente_cert");
                                        String data_idos = rec.getString("data_ido").replace("null", "");
                                        String percigps = rec.getString("perc_igp");
                                        String prodottos = rec.getString("cod_tipo_vino");
                                        String descriziones = rec.getString("descrizione");
                                        String titolo_alcol_pots = rec.getString("titolo_alcol_pot");
                                        String titolo_alcol_tots = rec.getString("titolo_alcol_tot");
                                        String titolo_alcol_effs = rec.getString("titolo_alcol_eff");
                                        
                                        
                                        editText_percigp1.setText(percigps);
                                        editText_prodotto1.setText(prodottos);
                                        editText_prodottodescr1.setText(descriziones);
                                        editText_titoloalcoleff1.setText(titolo_alcol_effs);
                                        editText_titoloalcolpot1.setText(titolo_alcol_pots);
                                        editText_titoloalcoltot1.setText(titolo_alcol_tots);

                                        // An empty protocol number means there is no certification
                                        // to match, so the first item is selected instead.
                                        if (!num_prots.equals("")) {
                                            CertificazioneComboBox r = new CertificazioneComboBox(num_prots, data_idos, ente_certs);
                                            cmb_idoneita1.getSelectionModel().select(r);
                                        } else {
                                            cmb_idoneita1.getSelectionModel().selectFirst();
                                        }
                                    } catch (JSONException ex) {
                                        Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
                                    }

                                }
                            });

                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();

                            lastID.add(false);

                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");

                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.00;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                if (arrayo.length() > 0) {

                                    for (int k1 = 0; k1 < arrayo.length(); k1++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k1);
                                            // Drawn-off quantities come back negative and are
                                            // flipped to positive here. For example, qta_mov -150
                                            // gives 150, which is added to qtalitrisfusi.
                                            qta = recr.getDouble("qta_mov") * -1;

                                            qtalitrisfusi = qta + qtalitrisfusi;

                                            int id = recr.getInt("id");
                                            JSONArray array = null;
                                            if (GESTIONE_VASCHE) {
                                                // When vessel tracking is on, a grouped vessel
                                                // (flg_gruppo 1) counts only stock that matches this
                                                // wine, protocol, body and date. An ungrouped vessel
                                                // counts all of its stock.
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + sqlLiteral(prodotto) + "' AND num_prot_ido='" + sqlLiteral(num_prot) + "' AND ente_cert='" + sqlLiteral(ente_cert) + "' AND data_ido='" + sqlLiteral(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            } else {
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.00;
                                            double residuo = 0.00;

                                            // Only the last row's giacenza and residuo are kept.
                                            // With GROUP BY id, one row per vessel is expected. If
                                            // nothing comes back, both stay 0.
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);

                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);

                                            }

                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }

                                            double kg = 0.00;
                                            // A density between 0 and 99, with both ends excluded,
                                            // is used as a kg-per-litre factor. For example, 150 L
                                            // × 0.992 = 148.8 kg. Any other value, including 0,
                                            // copies the litres into kg unchanged.
                                            if (massa > 0.00 && massa < 99) {
                                                kg = qta * massa;
                                                kg = FXMLDocumentController.util.MyMathRound(kg, 3);
                                         
                                            } else {
                                                kg = qta;
                                            }

                                            double L = qta;
                                            // The KG_ROUNDUP parameter is read only for products
                                            // measured in kg. For those products, it must be
                                            // present and be a Boolean, or the cast throws.
                                            if (um.toLowerCase().equals("kg")) {
                                                boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                                if (KG_ROUNDUP) {
                                                    kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                                }
                                            }

                                            // Litres and kg are stored rounded to 3 decimals. The
                                            // last argument carries the vessel capacity.
                                            lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }

                                    }
                                    // con vasi presenti la riga della giacenza del vino non si aggiunge
                                    continue;
                                }

                                // This runs only when the movement has no vessel rows. The
                                // giacenzaVino result is reduced to its last row's litres, or 0
                                // when it is empty.
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0.00;

                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }

                                // The movement id is used here in place of a vessel id, and both
                                // vessel code and description are left empty.
                                lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.00, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "", "", "", "", "", "", "", 0.00));

                            }
                        } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {// carico dell'imbottigliato
         // The alcohol fields for the bottled side come from this movement row. They are set
         // directly, not through Platform.runLater.
         editText_titoloalcoleff2.setText(titolo_alcol_eff);
         editText_titoloalcolpot2.setText(titolo_alcol_pot);
         editText_titoloalcoltot2.setText(titolo_alcol_tot);
                            strSQL = new ArrayList<>();
                            tipoSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            Double capacita = 0.00;
                            Double nconf = 0.00;
                             
                            capacita = rec.getDouble("volume");
                            nconf = rec.getDouble("confez");

                            lastID.add(false);
                            strSQL.add("SELECT * FROM (SELECT b.qta AS kg,b.cod_prod_mx AS cod_prod_mx,IFNULL(c.serie,'') AS serie,IFNULL(c.qta_mov,0) AS qta_mov ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da,a.cod_lotto,b.cod_tipo_vino,b.num_prot_ido,b.confez,b.volume,b.qta,b.litri,b.azienda,b.sotto_az,b.icqrf,b.cod_committente  FROM c_movimenti_lotti As a LEFT JOIN c_movimenti AS b ON b.id=a.id_mov LEFT JOIN c_movimenti_etic AS c ON b.id=c.id_mov WHERE b.id=" + id_mov + ") AS x LEFT JOIN gen_tipo_vino_ana AS y ON x.cod_tipo_vino=y.codice AND x.azienda=y.azienda AND x.sotto_az=y.sotto_az AND x.icqrf=y.icqrf AND x.cod_committente=y.cod_committente ");
                            tipoSQL.add("select");

                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            // A failed query here ends the whole load. Movements not yet read are
                            // skipped, and the totals and notes are never shown.
                            if (data_select.contains("#ERR:")) {
                                wd.labelWord = "#ERR:" + data_select;
                                return;
                            }

                            JSONArray arrayJsonf = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                            for (int j = 0; j < arrayJsonf.length(); j++) {
                                JSONObject recd = arrayJsonf.getJSONObject(j);
                                // The bottled litres are added up over every lot and label row. If
                                // one movement has several label rows, its litres are counted once
                                // per row.
                                qtalitriimb = recd.getDouble("litri") + qtalitriimb;
                                lista_2.add(new ColumnTablePoolImboCarico(recd.getInt("id"), recd.getString("codice"), recd.getString("descrizione"), recd.getInt("confez"), recd.getDouble("volume"), FXMLDocumentController.util.MyMathRound(recd.getDouble("kg"), 3), FXMLDocumentController.util.MyMathRound(recd.getDouble("litri"), 3), recd.getString("cod_lotto"), recd.getString("serie"), recd.getInt("n_etic_mov_da") + "", recd.getInt("n_etic_mov_a") + "", recd.getInt("qta_mov") + "", recd.getString("cod_prod_mx")));
                            }

                        }
                    } catch (JSONException ex) {
                        // A missing or mistyped field in any movement ends the load at that point.
                        // Rows already added to lista_1 and lista_2 stay in the lists.
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }

                }

                // Copied into final locals so the Runnable below can capture them.
                final String ho = notes;
                final String op = FXMLDocumentController.util.MyMathRound(qtalitrisfusi, 3) + "";
                final String jk = FXMLDocumentController.util.MyMathRound(qtalitriimb, 3) + "";

                // The loss is the bulk drawn off minus the bottled volume. For example, 1000 −
                // 992.5 = 7.5 L. It goes negative if more is bottled than drawn.
                double qtalitricali = qtalitrisfusi - qtalitriimb;

                final String ty = FXMLDocumentController.util.MyMathRound(qtalitricali, 3) + "";

                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {

                        note.setText(ho);

                        editText_qtalitritotsfusi_imb.setText(op);
                        editText_qtalitritotimbottigliati_imb.setText(jk);
                         editText_qtalitricali_imb.setText(ty);

                        // Edit mode is set only after a full successful load, and on the FX
                        // thread, together with the totals.
                        flag_modifica = true;

                    }
                });

            } else {
                // A failed main query leaves the form untouched and flag_modifica unchanged.
                wd.labelWord = "#ERR:" + data_select;

            }

        } catch (JSONException | IOException | URISyntaxException ex) {
            Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            wd.labelWord = "#ERR:" + ex.toString();
        }
    }

    ObservableList<ColumnTableMovimentiFascette> lista_fascette = FXCollections.observableArrayList();

    /**
     * Escapes a value for use inside a single-quoted SQL literal. Backslashes are doubled first,
     * and then each quote is doubled. For example, O'Neil becomes O''Neil and a\b becomes a\\b. A
     * null value becomes an empty string.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

}
