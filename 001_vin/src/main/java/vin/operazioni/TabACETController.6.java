package vin.operazioni;

import java.io.FileNotFoundException;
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
import javafx.scene.control.Alert;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller of the ACET operation tab. It loads an existing operation into three vessel tables
 * and the product fields so the operation can be edited. Tables 1 and 3 hold unloads, table 4
 * holds the load.
 */
public class TabACETController implements Initializable {

    public boolean flag_modifica = false;

    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescrizione2;

    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescrizione3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;
    @FXML
    public TextField editText_prodotto4;
    @FXML
    public TextField editText_prodottodescrizione4;
    @FXML
    public TextField editText_titolo_alcol_pot4;
    @FXML
    public TextField editText_titolo_alcol_eff4;
    @FXML
    public TextField editText_montegradi4;
    @FXML
    public TextField editText_gradoacidita4;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca4;

    boolean KG_ROUNDUP = false;
    WorkIndicatorDialog wd = null;

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();

    int idRowSelected = 0;

    /**
     * Loads operation rowID into the form. resetta() runs first, so the tables and fields show
     * only this operation. Every movement row of the operation is then routed by tipo_mov and
     * prod_stato to one of the sections. On a server error or a JSON error the method stops before
     * the tables are bound, and flag_modifica stays false.
     */
    public void modifica(int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        // Global parameters. The GESTIONE_VASCHE and KG_ROUNDUP entries are cast straight to
        // boolean, so they must be present and boolean, or the cast throws.
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
        
        // Reset before storing the id, so nothing left from a previous operation mixes with this
        // one.
        this.resetta();
        // The runnable below reads this field when it runs, not when it is posted, so the field
        // must be set before runLater.
        idRowSelected = rowID;              //prendiamo la riga corretta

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
        String data_ido_vecchio = "";

        // setIdSIAN is deferred to the JavaFX thread. It may run after the queries below, not
        // before them.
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
        // The WHERE filters on z (the wine type master data) for the current company, sub-company,
        // ICQRF and client. Movements whose wine type has no match for these keys are therefore
        // dropped, even though the join is written as LEFT JOIN.
        strSQL.add("SELECT IFNULL(b.montegradi,0) AS montegradi,IFNULL(b.grado_acidita,0) AS grado_acidita,u.descrizione AS descr_cod_esonero_deroga,a.invio_sian_operazione,k.DESCRIZIONE AS descr_tenore_zucchero,"
                + "z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,"
                + "a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,"
                + "a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume "
                + "FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                + "LEFT JOIN sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero LEFT JOIN sian_t_causale_obbligo_deroga AS u ON a.cod_esonero_deroga=u.codice WHERE a.id=" + idRowSelected + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                + " AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        // Every DB call goes to the server as "dbInteraction#@" followed by the JSON request. A
        // reply containing "#ERR:" is treated as a failure, and anything else is parsed as a JSON
        // array.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            double qta_mov = 0.00;
            double litri = 0.00;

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
            String cod_prod_mx = "";
            String titolo_alcol_pot = "";
            String titolo_alcol_eff = "";
            String data_ido = "";

            String note = "";
            String prodottoMexal = "";
            int invio_sian_operazione = 0;
            String prodottoS = "";
            String esonero_deroga = "";
            String descr_esonero_deroga = "";
            String tenore_zucchero = "";
            String descr_tenore_zucchero = "";
            String prodottodescr = "";
            String data_documento_giust = "";
            String num_doc_giust = "";
            boolean relbool = false;
            String atto_cert = "";
            String data_oper = "";
            double massa = 0.00;
            int ls = 0;
            double grado_acidita = 0.00;
            double montegradi = 0.00;
            // One record per movement of the operation. The scalar fields are overwritten on each
            // pass. So note and data_oper shown at the end come from the last record, which is the
            // same operation for all records.
            for (ls = 0; ls < arrayJson.length(); ls++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(ls);

                    // tipo_mov is S for unload and C for load. Together with prod_stato it picks
                    // the section below.
                    tipo_mov = rec.getString("tipo_mov"); //tipo movimento (C,S)
                    prod_stato = rec.getString("prod_stato");
                    descrizione = rec.getString("descrizione");
                    cod_prod_mx = rec.getString("cod_prod_mx");
                    descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");

                    percigp = rec.getString("perc_igp");
                    qta_mov = rec.getDouble("qta");
                    litri = rec.getDouble("litri");
                    invio_sian_operazione = rec.getInt("invio_sian_operazione");
                    montegradi = rec.getDouble("montegradi");
                    grado_acidita = rec.getDouble("grado_acidita");
                    titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                    titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                    titolo_alcol_eff = rec.getString("titolo_alcol_eff");

                    id_mov = rec.getInt("id");
                    atto_cert = rec.getString("sian_atto_certificato");
                    num_prot = rec.getString("num_prot_ido");
                    ente_cert = rec.getString("ente_cert");
                    // The literal text "null" that the server returns for a missing value is
                    // turned into an empty string. Later SQL filters and fields then compare
                    // against '' instead of the word null.
                    data_ido = rec.getString("data_ido").replace("null", "");
                    data_oper = rec.getString("data_oper");
                    percigp = rec.getString("perc_igp");
                    prodotto = rec.getString("cod_tipo_vino");

                    prodottodescr = rec.getString("descrizione");
                    massa = rec.getDouble("sian_massa_volumica");
                    tenore_zucchero = rec.getString("tenore_zucchero");
                    esonero_deroga = rec.getString("cod_esonero_deroga");
                    descr_esonero_deroga = rec.getString("descr_cod_esonero_deroga");
                    data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                    num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                    note = rec.getString("note").replace("null", "");

                    // Unload of the starting product (B) goes to table 1.
                    if (tipo_mov.equals("S") && prod_stato.equals("B")) {        //scarico=S
                        qta_mov *= -1;
                        tipoSQL = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lastID.add(false);
                        // Vessels touched by this movement, one row per vessel code.
                        // flg_invio_sian defaults to 0 when the link has no value.
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,"
                                + "a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            double qta = 0.00;
                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            if (arrayo.length() > 0) {
                                int k = 0;
                                for (k = 0; k < arrayo.length(); k++) {
                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);
                                        qta = recr.getDouble("qta_mov");
                                        // Unload quantities are read back negated, so the table
                                        // shows a positive amount. For example, a stored -150 is
                                        // shown as 150.
                                        qta = qta * -1.00;
                                        int id = recr.getInt("id");

                                        JSONArray array = null;
                                        if (GESTIONE_VASCHE) {
                                            // With vessel management on, a vessel flagged as a
                                            // group (flg_gruppo='1') only matches if it holds the
                                            // same wine type and the same IDO protocol, body and
                                            // date. A non-group vessel matches by id alone.
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + escapeSqlLiteral(prodotto) + "' AND num_prot_ido='"
                                                    + escapeSqlLiteral(num_prot) + "' AND ente_cert='" + escapeSqlLiteral(ente_cert) + "' AND data_ido='" + escapeSqlLiteral(data_ido) + "' AND id=" + id + " AND flg_gruppo='1')"
                                                    + " OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                        } else {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0.00;
                                        double residuo_back = 0.00;
                                        // A GROUP BY id query is expected to return one row. If it
                                        // returns more, the last row's stock and residual are
                                        // kept. If it returns none, both stay 0.
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);

                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);
                                        }
                                        // The row is marked as already sent to SIAN when the
                                        // vessel movement has flg_invio_sian equal to 1.
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }

                                        double kg = 0.00;
                                        // A density strictly between 0 and 99 converts litres to
                                        // kg, rounded to 3 decimals. For example, 100 L × 0.985 =
                                        // 98.5 kg. Any other value, including 0, leaves kg equal
                                        // to the litres.
                                        if (massa > 0 && massa < 99) {
                                            kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        double L = qta;
                                        // Read again for every vessel. This local value hides the
                                        // field of the same name.
                                        boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                        if (KG_ROUNDUP) {
                                            // Rounding up is applied after the density conversion.
                                            // For example, 98.5 kg becomes the next whole value,
                                            // and that value is then rounded to 3 decimals for the
                                            // row.
                                            kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                        }
                                        // The row id is the vessel id here. In the no-vessel
                                        // branch it is the movement id instead.
                                        lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"),
                                                giacenza_back, residuo_back, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "",
                                                "", String.valueOf(grado_acidita), montegradi + "", "", "", "", capacita));

                                    } catch (JSONException ex) {
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                        // A bad vessel record stops the whole load. Rows already
                                        // added stay in the list, but no table is bound.
                                        return;
                                    }
                                }
                            } else {
                                //non avendo vasche siamo costretti a prendere una giacenza di vini per capire la giacenza del pool
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0.00;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);

                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                // In this branch qta is still 0.00, because the vessel loop never
                                // ran. The litres column takes the movement litres and the kg
                                // column receives 0.
                                lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.00, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "",
                                        "", String.valueOf(grado_acidita), String.valueOf(montegradi), "", "", "", 0.00));
                            }
                        }

                    } else if (tipo_mov.equals("S") && prod_stato.equals("I1")) {
                        // The I1 unload fills only the product fields. It has no vessel table.
                        editText_prodotto2.setText(prodotto);
                        editText_prodottodescrizione2.setText(descrizione);

                    } else if (tipo_mov.equals("S") && prod_stato.equals("I2")) {
                        // The I2 unload goes to table 3, using the same vessel logic as table 1.
                        editText_prodotto3.setText(prodotto);
                        editText_prodottodescrizione3.setText(descrizione);

                        tipoSQL = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();

                        lastID.add(false);      //preparo il vettore

                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,"
                                + "a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");

                        tipoSQL.add("select");
                        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            double qta = 0.00;
                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            // Cleared before filling, so a second I2 record replaces the rows of
                            // the first instead of appending to them.
                            lista_3.clear();
                            if (arrayo.length() > 0) {
                                int k = 0;
                                for (k = 0; k < arrayo.length(); k++) {
                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);
                                        qta = recr.getDouble("qta_mov");
                                        qta = qta * -1.00;
                                        int id = recr.getInt("id");

                                        JSONArray array = null;
                                        if (GESTIONE_VASCHE) {
                                            // Unlike table 1, group vessels here are matched on
                                            // wine type only, without the IDO protocol, body or
                                            // date.
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + escapeSqlLiteral(prodotto) + "' AND id=" + id + " AND flg_gruppo='1' )"
                                                    + " OR (id=" + id + " AND flg_gruppo='0' ) "
                                                    + "  GROUP BY id ", false);
                                        } else {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0.00;
                                        double residuo_back = 0.00;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);

                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        double kg = 0.00;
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
                                        // Acidity and degree mass are written as "0.0" for this
                                        // section, whatever the movement holds.
                                        lista_3.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"),
                                                giacenza_back, residuo_back, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "", "", "0.0", "0.0", "", "", "", capacita));

                                    } catch (JSONException ex) {
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                        return;
                                    }
                                }
                            } else {
                                //non avendo vasche siamo costretti a prendere una giacenza di vini per capire la giacenza del pool
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0.00;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);

                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                lista_3.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.00, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "",
                                        "", "0.0", "0.0", "", "", "", 0.00));
                            }
                        }

                    } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {   //carico
                        editText_prodotto4.setText(prodotto);
                        editText_prodottodescrizione4.setText(descrizione);
                        editText_titolo_alcol_pot4.setText(titolo_alcol_pot);
                        editText_titolo_alcol_eff4.setText(titolo_alcol_eff);
                        // Numbers are shown with Java's double formatting. For example, 5 is shown
                        // as 5.0.
                        editText_gradoacidita4.setText(grado_acidita + "");
                        editText_montegradi4.setText(montegradi + "");

                        tipoSQL = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lastID.add(false);

                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,"
                                + "a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");

                        tipoSQL.add("select");
                        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            double qta = 0.00;
                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            // Cleared for the same reason as lista_3: only the vessels of the last
                            // F record stay.
                            lista_4.clear();
                            if (arrayo.length() > 0) {
                                int k = 0;
                                for (k = 0; k < arrayo.length(); k++) {
                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);
                                        // Load quantities are stored positive, so they are not
                                        // negated here, unlike the two unload sections.
                                        qta = recr.getDouble("qta_mov");
                                        int id = recr.getInt("id");

                                        JSONArray array = null;
                                        if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + escapeSqlLiteral(prodotto) + "' AND id=" + id + " AND flg_gruppo='1' )"
                                                    + " OR (id=" + id + " AND flg_gruppo='0' ) "
                                                    + "  GROUP BY id ", false);
                                        } else {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0.00;
                                        double residuo_back = 0.00;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);

                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        double kg = 0.00;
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
                                        lista_4.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"),
                                                giacenza_back, residuo_back, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "", "", String.valueOf(grado_acidita), String.valueOf(montegradi), "", "", "", capacita));

                                    } catch (JSONException ex) {
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                        return;
                                    }
                                }
                            } else {
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0.00;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);

                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                lista_4.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.00, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "",
                                        "", String.valueOf(grado_acidita), String.valueOf(montegradi), "", "", "", 0.00));
                            }
                        }
                    }
                } catch (JSONException ex) {
                    // Any missing or mistyped key in an operation record ends the load here, with
                    // the message passed to the work dialog.
                    wd.labelWord = "#ERR" + ex.toString();
                    return;
                }
            }
            // The lists are bound only after all records are processed, so the tables show nothing
            // from a load that stopped part way.
            table_vasca1.setItems(lista_1);
            table_vasca4.setItems(lista_4);
            table_vasca3.setItems(lista_3);

            this.note.setText(note);
            // data_oper must be in ISO form, yyyy-MM-dd, for LocalDate.parse. Any other text
            // throws an unchecked DateTimeParseException, and an empty value from a result with no
            // rows does too.
            dtp_data.setValue(LocalDate.parse(data_oper));

            // Set only after a complete load, so callers can tell an edit apart from a new entry.
            flag_modifica = true;

        } else {
            // The server reply that holds "#ERR:" is passed to the work dialog as is.
            wd.labelWord = "#ERR" + data_select;
        }
    }

    /**
     * Escapes a value for use inside a single-quoted SQL literal. Backslashes are doubled, and
     * each single quote becomes two, so l'uva becomes l''uva. Null is returned as null, and string
     * concatenation then inserts the text null into the query.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
