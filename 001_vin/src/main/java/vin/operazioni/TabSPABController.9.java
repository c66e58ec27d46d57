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

/**
 * Controller for the tab that edits one operation. Each of the five lists feeds one table: lista_1
 * to table_scarico1, lista_2 to table_scarico2, lista_3 to table_scarico3, lista_4 to
 * table_scarico4 and lista_5 to table_carico5.
 */
public class TabSPABController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    /**
     * Id of the operation being edited. modifica sets it, and the deferred setIdSIAN call reads it
     * when that call runs, not when it is queued.
     */
    int idRowSelected = 0;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_scarico1;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    @FXML
    public DatePicker dtp_datadocgiust;
    @FXML
    public TextField editText_numdocgiust;
    @FXML
    public TextArea note;

    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    public TextField editText_titoloalcoltot2;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico2;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico4;
    @FXML
    public TextField editText_prodotto5;
    @FXML
    public TextField editText_prodottodescr5;
    @FXML
    public TextField editText_percigp5;
    @FXML
    public TextField editText_titoloalcoltot5;
    @FXML
    public TextField editText_titoloalcolpot5;
    @FXML
    public TextField editText_titoloalcoleff5;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero5;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_carico5;

    /**
     * Becomes true only after modifica has loaded every row and bound the tables. Every error path
     * returns before this, so it stays false after a failed load.
     */
    public boolean flag_modifica = false;
    
    boolean GESTIONE_VASCHE=false;
    boolean KG_ROUNDUP=false;
    
    /**
     * Error paths write their message into wd.labelWord. wd must be assigned before modifica runs,
     * or the first error becomes a NullPointerException.
     */
    WorkIndicatorDialog wd = null;
    
    /**
     * Loads operation rowID with all its movements and their vessels. It fills the date pickers,
     * text fields and combos, then binds the five tables. Each movement goes to a table chosen by
     * tipo_mov and prod_stato: S/B to table 1, S/I1 to 2, S/I2 to 3, S/I3 to 4, C/F to 5. Any
     * other pair only updates the shared header fields. On a server "#ERR:" reply or a
     * JSONException it stores the message in wd.labelWord and returns without binding the tables.
     */
    public void modifica(int rowID) throws JSONException {
        try {
            // gestione parametri in db generale
       HashMap lis=FXMLDocumentController.util.getParameters();
        // These parameter keys must be present. A missing key makes toString throw a
        // NullPointerException, which none of the catch clauses handle.
        String unita_base_vasi=lis.get("MEXAL_COLLEGAMENTO").toString();
      String mexal_collegamento_prodotto_conf=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
      String gestione=lis.get("MEXAL_PRODUZIONE").toString();
      // GESTIONE_VASCHE must be stored as a Boolean. A missing key or another type makes the cast
      // or the unboxing throw before any query runs.
      boolean GESTIONE_VASCHE=(Boolean)lis.get("GESTIONE_VASCHE"); 
      idRowSelected = rowID;
            int id_mov = 0;
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "", data_select = "";
            String[][] tipo_ins = null, valore = null;
            String ente_cert_vecchio = "";
            String ente_cert = "";
            // imposto id sian sul thread JavaFX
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
            // The request is built from parallel lists: statement kind, SQL text and a lastID
            // flag, one entry per statement. A single select gets one false flag.
            tipoSQL = new ArrayList<>();
            strSQL = new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            tipoSQL.add("select");
           // One row per movement of the operation, with the operation header repeated on each
           // row. The four GLOBAL_ scoping values restrict the result to the current company
           // context, so an id from another context returns no rows. The LEFT JOINs keep the
           // movement even when the wine type, sugar or exemption lookup has no match.
           strSQL.add("SELECT h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON b.cod_tipo_vino=z.codice AND a.azienda=z.azienda AND a.sotto_az=z.sotto_az AND a.icqrf=z.icqrf AND a.cod_committente=z.cod_committente "
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                    + "LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice "
                    + "WHERE a.id=" + idRowSelected + " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            // Requests use the "dbInteraction#@" prefix followed by the JSON payload. Failure is
            // detected only by the substring "#ERR:" in the reply.
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            if (!data_select.contains("#ERR:")) {
                // parsing dei dati e riempimento tabelle + textfield + combobox
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                String tipo_mov = "", cod_stato_fisico = "", num_prot = "";
                id_mov = 0;
                String prodotto = "", tipovino_car = "", prod_stato = "", descrizione = "", percigp = "", titolo_alcol_tot = "", titolo_alcol_pot = "", titolo_alcol_eff = "", data_ido = "";
                String note = "", prodottoMexal = "";
                double qta_mov = 0.00, litri = 0.00;
                String prodottoS = "";
                String esonero_deroga = "", tenore_zucchero = "", descr_tenore_zucchero = "", prodottodescr = "", data_documento_giust = "", num_doc_giust = "", cod_prod_mx = "", atto_cert = "", data_oper = "",descr_esonero="";
                double massa = 0.0;
                int ls = 0;
                // Header fields (note, dates, document number, exemption) are reassigned for every
                // movement row. The values from the last row are the ones left on screen. With no
                // rows, the form is untouched, the tables are bound to their current lists, and
                // edit mode is still set.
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
                        // replace turns the text "null" into an empty string, so an absent date
                        // becomes "" and skips the parse below. It also removes "null" wherever it
                        // occurs inside a real value.
                        data_ido = rec.getString("data_ido").replace("null", "");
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
                        this.note.setText(note);
                        if (!data_oper.equals("")) {
                            // LocalDate.parse accepts only ISO yyyy-MM-dd, for example
                            // "2023-04-01". Any other format throws DateTimeParseException, which
                            // the JSONException and IO handlers do not catch.
                            dtp_data.setValue(LocalDate.parse(data_oper));
                        }
                        if (!data_documento_giust.equals("")) {
                            dtp_datadocgiust.setValue(LocalDate.parse(data_documento_giust));
                        }
                        editText_numdocgiust.setText(num_doc_giust);
                        // combo deroga
                        if (!esonero_deroga.equals("")) {
                                // A new CodiceDescrizione is selected, not an item taken from the
                                // combo list. It matches an existing entry only through
                                // CodiceDescrizione's own equality.
                                CodiceDescrizione ert = new CodiceDescrizione(esonero_deroga,descr_esonero);
                               
                        cmbx_esoneroderoga.getSelectionModel().select(ert);
                        }else{
                          // With no exemption code, the first entry of the combo is shown.
                          cmbx_esoneroderoga.getSelectionModel().selectFirst();  
                        }
                        // fine combo deroga
                        if (tipo_mov.equals("S") && prod_stato.equals("B")) {
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            // Vessels touched by this movement. The inner GROUP BY gives one row
                            // per vessel code within the company context, and IFNULL makes a
                            // missing SIAN flag read as 0.
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.0;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);

                                            // Unload quantities are stored negative and shown
                                            // positive here. For example, qta_mov -150.0 becomes
                                            // 150.0.
                                            qta = recr.getDouble("qta_mov") * -1;

                                            int id = recr.getInt("id");

                                            JSONArray array = null;
                                            // With vessel management on, a grouped vessel
                                            // (flg_gruppo 1) counts only stock of the same wine,
                                            // IDO number, certifying body and IDO date. An
                                            // ungrouped vessel (flg_gruppo 0) matches on id alone.
                                            // With it off, every vessel matches on id alone.
                                            if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND num_prot_ido='" + sqlText(num_prot) + "' AND ente_cert='" + sqlText(ente_cert) + "' AND data_ido='" + sqlText(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            }else{
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                        " WHERE id=" + id + " GROUP BY id ", false);    
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.0, residuo = 0.0;
                                            // If several stock rows come back, the values from the
                                            // last one win. With none, giacenza and residuo stay
                                            // 0.0.
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                int idt = recd.getInt("id");
                                                giacenza =FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                            }

                                            boolean relbool = true;
                                            // calcolo kg tramite massa volumica
                                            double kg = 0.00;
                                            // Kilograms come from litres times the volumic mass
                                            // only when the mass lies strictly between 0 and 99.
                                            // For example, 150 L at 0.998 gives 149.7 kg. A mass
                                            // of 0 or 99 and above leaves kg equal to the litres.
                                            if (massa > 0.00 && massa < 99.00) {
                                                kg =FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            // KG_ROUNDUP must be a Boolean parameter. When it is
                                            // true, kg is raised by RoundUpCeiling after the
                                            // 3-decimal rounding above.
                                            boolean KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
                 if(KG_ROUNDUP){
                 kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                 }
                                            
                                   lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "", "", null, null, 
                                                    cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            // One bad vessel row aborts the whole load. Tables are
                                            // not bound and edit mode is not set.
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }

                                } else {

                                    // No vessel rows for this movement. A single row keyed by the
                                    // movement id is shown instead, with the wine's litres from
                                    // the last giacenzaVino record as stock and zero residue.
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back =FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                    }

                                    lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri,3), FXMLDocumentController.util.MyMathRound(qta,3), false, "", "", null, null, 
                                            cod_prod_mx, "", "", 0.00, "", "", "", "", "", "", "", "", "",0.00));
                                }
                            }
                        } else if (tipo_mov.equals("S") && prod_stato.equals("I1")) {
                            // Intermediate product I1 fills its header fields directly from the
                            // movement.
                            editText_prodotto2.setText(prodotto);
                            editText_prodottodescr2.setText(descrizione);
                            editText_titoloalcoltot2.setText(titolo_alcol_tot);
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.0;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                // lista_2 is emptied for each I1 movement, so only the vessels of
                                // the last such movement remain in table 2.
                                lista_2.clear();
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);

                                            qta = recr.getDouble("qta_mov") * -1;

                                            int id = recr.getInt("id");

                                            JSONArray array = null;
                                            if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            }else{
                                             array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE id=" + id + " GROUP BY id ", false);   
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.0, residuo = 0.0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                giacenza =FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                            }

                                            boolean relbool = false;
                                            // Outside table 1, relbool reflects the vessel's SIAN
                                            // flag: it is true only when flg_invio_sian is exactly
                                            // 1.
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            // calcolo kg tramite massa volumica
                                            double kg = 0.00;
                                            if (massa > 0.00 && massa < 99.00) {
                                                kg =FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            boolean KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
                 if(KG_ROUNDUP){
                 kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                 }
                                           lista_2.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,FXMLDocumentController.util.MyMathRound( L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "", "", null, null, 
                                                    cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }

                                } else {

                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back =FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                    }

                                    lista_2.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound( qta,3), false, "", "", null, null, 
                                            cod_prod_mx, "", "", 0.00, "", "", "", "", "", "", "", "", "",0.0));
                                }
                            }
                        } else if (tipo_mov.equals("S") && prod_stato.equals("I2")) {
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.0;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);

                                            qta = recr.getDouble("qta_mov") * -1;

                                            int id = recr.getInt("id");

                                            JSONArray array = null;
                                            if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            }else{
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE id=" + id + " GROUP BY id ", false);    
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.0, residuo = 0.0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3); 
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                            }

                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            // calcolo kg tramite massa volumica
                                            double kg = 0.00;
                                            if (massa > 0.00 && massa < 99.00) {
                                                kg = FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            boolean KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
                 if(KG_ROUNDUP){
                 kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                 }
                                            lista_3.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "", "", null, null, 
                                                    cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }

                                } else {

                                    // In the fallback for I2 and I3, the movement's own quantity
                                    // and litres are negated for display. For example, -200.0
                                    // becomes 200.0. litri is reassigned from the next record, so
                                    // the change does not carry over.
                                    qta = qta_mov * -1.00;
                                    litri = litri * -1.00;
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back =FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                    }

                                    lista_3.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.00, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri,3), FXMLDocumentController.util.MyMathRound(qta,3), false, "", "", null, null, 
                                            cod_prod_mx, "", "", 0.00, "", "",  "", "", "", "", "", "","",0.0));
                                }
                            }
                        } else if (tipo_mov.equals("S") && prod_stato.equals("I3")) {
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.0;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);

                                            qta = recr.getDouble("qta_mov") * -1;

                                            int id = recr.getInt("id");

                                            JSONArray array = null;
                                            if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            }else{
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE id=" + id + " GROUP BY id ", false);    
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.0, residuo = 0.0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                            }

                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            // calcolo kg tramite massa volumica
                                            double kg = 0.00;
                                            if (massa > 0.00 && massa < 99.00) {
                                                kg =FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            boolean KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
                 if(KG_ROUNDUP){
                 kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                 }
                                            lista_4.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,FXMLDocumentController.util.MyMathRound(L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "", "", null, null, 
                                                    cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }

                                } else {

                                    // Same negation as the I2 fallback, here for table 4.
                                    qta = qta_mov * -1.00;
                                    litri = litri * -1.00;
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back =FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                    }

                                    lista_4.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.00, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri,3), FXMLDocumentController.util.MyMathRound(qta,3), false, "", "", null, null, 
                                            cod_prod_mx, "", "", 0.00, "", "", "", "", "", "", "", "", "", 0.0));
                                }
                            }
                        } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                            editText_prodotto5.setText(prodotto);
                            editText_prodottodescr5.setText(descrizione);
                            editText_titoloalcoltot5.setText(titolo_alcol_tot);
                            editText_titoloalcoleff5.setText(titolo_alcol_eff);
                            editText_titoloalcolpot5.setText(titolo_alcol_pot);
                            editText_percigp5.setText(percigp);
                            
                            // The "null" text is stripped from the sugar description. The combo is
                            // changed inside runLater so the update happens on the JavaFX thread.
                            final CodiceDescrizione ert = new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero.replace("null", ""));
                                      Platform.runLater(new Runnable() {
									@Override
									public void run() {
                                            if(ert!=null){
                                        cmbx_tenorezucchero5.getSelectionModel().select(ert);
                                            }else{
                                           cmbx_tenorezucchero5.getSelectionModel().selectFirst(); 
                                          }
									}
								});
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.0;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                // lista_5 is emptied for each C/F movement, so table 5 keeps only
                                // the vessels of the last one.
                                lista_5.clear();
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);

                                            // Load quantities are not negated, unlike the unload
                                            // branches.
                                            qta = recr.getDouble("qta_mov");

                                            int id = recr.getInt("id");

                                            JSONArray array = null;
                                            if (GESTIONE_VASCHE) {
                                            // Same lot-matching rule as the bulk unload: wine, IDO
                                            // number, certifying body and IDO date for grouped
                                            // vessels.
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND num_prot_ido='" + sqlText(num_prot) + "' AND ente_cert='" + sqlText(ente_cert) + "' AND data_ido='" + sqlText(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            }else{
                                             array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE id=" + id + " GROUP BY id ", false);
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.0, residuo = 0.0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                int idt1 = recd.getInt("id");
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                            }

                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            // calcolo kg tramite massa volumica
                                            double kg = 0.00;
                                            if (massa > 0.00 && massa < 99.00) {
                                                kg =FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            boolean KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
                 if(KG_ROUNDUP){
                 kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                 }
                                            lista_5.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "", "", null, null, 
                                                    cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }

                                } else {

                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back =FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                    }

                                    lista_5.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,FXMLDocumentController.util.MyMathRound( litri,3), FXMLDocumentController.util.MyMathRound(qta,3), false, "", "", null, null, 
                                            cod_prod_mx, "", "", 0.00, "", "", "", "", "", "", "", "", "", 0.00));
                                }
                            }
                        }

                    } catch (JSONException ex) {
                        // A malformed movement row stops the load at that point. Tables already
                        // filled stay unbound.
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }
                }
                // Tables are bound only after every row is processed. They receive the list
                // instances themselves, so later adds to these lists show up in the tables.
                table_scarico1.setItems(lista_1);
                table_carico5.setItems(lista_5);
                table_scarico4.setItems(lista_4);
                table_scarico3.setItems(lista_3);
                table_scarico2.setItems(lista_2);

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
     * Escapes text for the hand-built WHERE clauses. Backslashes are doubled and single quotes
     * doubled, so O'Neil becomes O''Neil and a\b becomes a\\b. null comes back as null, and string
     * concatenation then inserts the text "null" into the clause.
     */
    private static String sqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
