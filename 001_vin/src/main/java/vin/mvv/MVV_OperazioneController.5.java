package vin.mvv;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.controller.FXMLDocumentController;

/**
 * Form controller for one MVV operation. Besides the bound controls, it keeps three product tables
 * filled from saved body rows and split by their tipo_oper code.
 */
public class MVV_OperazioneController implements Initializable {

    /**
     * Receives body rows whose tipo_oper is "K". These are the only rows that carry the product
     * description looked up in modifica.
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_kg = FXCollections.observableArrayList();
    /**
     * Receives body rows whose tipo_oper is "S"; their description column is left empty.
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_sfusi = FXCollections.observableArrayList();
    /**
     * Receives body rows whose tipo_oper is "I"; their description column is left empty.
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_imbo = FXCollections.observableArrayList();



    @FXML
    private JFXTextField editText_icqrf_lsped;
    @FXML
    private JFXTextField editText_icqrf_dest;
    @FXML
    private JFXTextField editText_icqrf_vend;
    @FXML
    private JFXTextField editText_icqrf_acq;
    @FXML
    private JFXTextField editText_icqrf_trasp;
    @FXML
    private JFXTextField editText_codice_lsped;
    @FXML
    private JFXTextField editText_indirizzo_lsped;
    @FXML
    private JFXTextField editText_cap_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_lsped;
    @FXML
    private JFXCheckBox chk_societa_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_ultinfo_linguacert;
    @FXML
    private JFXCheckBox chk_flag29;
    @FXML
    private JFXCheckBox chk_flag33;
    @FXML
    private JFXTextField editText_codice_dest;
    @FXML
    private JFXTextField editText_nome_dest;
    @FXML
    private JFXTextField editText_cognome_dest;
    @FXML
    private JFXTextField editText_ragsoc_dest;
    @FXML
    private JFXRadioButton rd_dest_italia;
    @FXML
    private JFXRadioButton rd_dest_ue;
    @FXML
    private JFXRadioButton rd_dest_ex;
    @FXML
    private JFXCheckBox chk_societa_dest;
    @FXML
    private JFXTextField editText_codfiscpiva_dest;
    @FXML
    private JFXTextField editText_indirizzo_dest;
    @FXML
    private JFXTextField editText_cap_dest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_dest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_dest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_dest;
    @FXML
    private JFXTextField editText_codice_ldest;
    @FXML
    private JFXTextField editText_nome_ldest;
    @FXML
    private JFXTextField editText_cognome_ldest;
    @FXML
    private JFXTextField editText_ragsoc_ldest;
    @FXML
    private JFXRadioButton rd_ldest_italia;
    @FXML
    private JFXRadioButton rd_ldest_ue;
    @FXML
    private JFXRadioButton rd_ldest_ex;
    @FXML
    private JFXCheckBox chk_societa_ldest;
    @FXML
    private JFXTextField editText_codfiscpiva_ldest;
    @FXML
    private JFXTextField editText_indirizzo_ldest;
    @FXML
    private JFXTextField editText_cap_ldest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_ldest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_ldest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_ldest;
    @FXML
    private JFXTextField editText_icqrf_ldest;
    @FXML
    private JFXTextField editText_codice_acq;
    @FXML
    private JFXTextField editText_nome_acq;
    @FXML
    private JFXTextField editText_cognome_acq;
    @FXML
    private JFXTextField editText_ragsoc_acq;
    @FXML
    private JFXRadioButton rd_acq_italia;
    @FXML
    private JFXRadioButton rd_acq_ue;
    @FXML
    private JFXRadioButton rd_acq_ex;
    @FXML
    private JFXCheckBox chk_societa_acq;
    @FXML
    private JFXTextField editText_codfiscpiva_acq;
    @FXML
    private JFXTextField editText_indirizzo_acq;
    @FXML
    private JFXTextField editText_cap_acq;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_acq;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_acq;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_acq;
    @FXML
    private JFXTextField editText_codice_vend;
    @FXML
    private JFXTextField editText_nome_vend;
    @FXML
    private JFXTextField editText_cognome_vend;
    
    /**
     * Fills the whole form from one saved record: the header fields once, then one table row per
     * body line. When duplica is true the same record is read, but idRowSelected ends at 0 and
     * flag_modifica at false. A bad data_cert throws ParseException, and a selected column missing
     * from a returned row throws JSONException. NumberFormatException from qta and the date and
     * time parse exceptions are unchecked and also leave the method.
     */
    private void modifica(int id, boolean duplica) throws JSONException, ParseException {
        if (!duplica) {
            // This is set before the request is sent, so it keeps this value even when the server
            // answers with an error.
            idRowSelected = id;
        } else {
            // Zero leaves the loaded data unbound to any stored row. The query below still uses id
            // to read the source record.
            idRowSelected = 0;
        }
        int id_mov = 0;
        //--------------------------------------------------------------------------------
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        lastID.add(false);
        //--------------------------------------------------------------------------------
        //Riempio la tabella
        int id_sian = 0;
        //--------------------------------------------------------------------------------
        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();
        // There is one entry per statement, kept index-aligned with tipoSQL and strSQL; the single
        // SELECT below is statement 0.
        lastID.add(false);
        tipoSQL.add("select");
        // The LEFT JOIN returns one row per mvv_corpo line, with every mvv_testata column repeated
        // on each row. When the header has no body lines it returns a single row whose b.* columns
        // are all null. Besides the id, rows are limited to the current azienda, sotto_az and
        // icqrf globals.
        strSQL.add("SELECT IFNULL(a.seed_dest,'') AS seed_dest,IFNULL(a.seed,'') AS seed,a.lsped_indirizzo,a.lsped_codice,a.lsped_cap,a.lsped_stato,a.lsped_provincia,a.lsped_comune,a.lsped_icqrf,a.lsped_tipopers, a.flag_33,a.flag_29,a.dest_codice,a.dest_cuaa,a.dest_tipo,a.dest_nome,a.dest_cognome,a.dest_ragsoc,a.dest_indirizzo,a.dest_provincia,a.dest_comune,a.dest_cap,a.dest_stato,a.dest_icqrf,a.dest_tipopers,a.ldest_codice,a.ldest_nome,a.ldest_cognome,a.ldest_ragsoc,a.ldest_indirizzo,a.ldest_cuaa,a.ldest_provincia,a.ldest_comune,a.ldest_cap,a.ldest_stato,a.ldest_tipo,a.ldest_icqrf,a.ldest_tipopers,a.vend_codice,a.vend_cuaa,a.vend_nome,a.vend_cognome,a.vend_ragsoc,a.vend_indirizzo,a.vend_cap,a.vend_comune,a.vend_provincia,a.vend_stato,a.vend_tipo,a.vend_tipopers,a.vend_icqrf,a.acq_codice,a.acq_cuaa,a.acq_nome,a.acq_cognome,a.acq_ragsoc,a.acq_indirizzo,a.acq_cap,a.acq_comune,a.acq_provincia,a.acq_stato,a.acq_tipo,a.acq_tipopers,acq_icqrf,a.vend_icqrf,a.trasp_codice,a.trasp_nome,a.trasp_cognome,a.trasp_ragsoc,a.trasp_indirizzo,a.trasp_cap,a.trasp_provincia,a.trasp_comune,a.trasp_stato,a.trasp_tipo,a.trasp_cuaa,a.trasp_tipopers,a.trasp_icqrf,a.tipologia_mezzo,a.mezzo_targa,a.rimorchio_targa,a.cond_nome,a.cond_cognome,a.causale_trasporto,a.altre_info,a.note_altreinfo,a.data_trasporto,a.note_ulteriori,a.dest_email,a.cond_email,a.prefisso_cell_trasportatore,a.cell_trasportatore,a.tipo_cert,a.stato_cert,a.lingua_cert,a.flag_ue,b.prodotto,b.titolo_alcoltot,b.titolo_alcolpot,b.titolo_alcoleff,b.tenore_zucchero,b.num_colli,b.numero_imballi,b.codice_nomenclatura,b.qta,b.um_imballi,b.capacita_imballi,b.data_cert,b.num_prot,b.ente_cert,b.gg_invecchiamento,b.prodotto_mx,b.lotto,b.codice_vasca,b.invio_vaso,b.tipo_oper,b.percigp,b.um,b.tipo_prodotto,a.numero_mvvcartaceo,a.data_mvvcartaceo,a.flag_inviopec,numero_identificativolocaledraft FROM mvv_testata AS a LEFT JOIN mvv_corpo AS b ON a.id=b.id_testata WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.id=" + id);
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        // The statement travels as one string prefixed with "dbInteraction#@". The answer is
        // either JSON array text or text containing "#ERR:".
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // Any occurrence of "#ERR:" in the answer counts as failure. The whole answer is then
        // shown to the user unchanged.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            int ls = 0;
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // Header columns are identical on every joined row, so they are read and pushed
                // into the controls only on the last row, once per call. With an empty result
                // array the loop never runs, so no control or table row is touched, yet
                // flag_modifica is still set below.
                if (arrayJson.length() == i + 1) {
                    //CAMPI TESTATA
                    String numero_mvvcartaceo = rec.get("numero_mvvcartaceo").toString().replace("null", "");
                    String flag_inviopec = rec.get("flag_inviopec").toString().replace("null", "");
                    
                    String data_mvvcartaceo = rec.get("data_mvvcartaceo").toString().replace("null", "");
                    
                    String lsped_indirizzo = rec.get("lsped_indirizzo").toString().replace("null", "");
                    String lsped_codice = rec.get("lsped_codice").toString().replace("null", "");
                    String lsped_cap = rec.get("lsped_cap").toString().replace("null", "");
                    String lsped_stato = rec.get("lsped_stato").toString().replace("null", "");
                    String lsped_stato_descr = "";
                    if (!lsped_stato.equals("")) {
                        lsped_stato_descr = FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(lsped_stato);
                    }
                    String lsped_provincia = rec.get("lsped_provincia").toString().replace("null", "");
                    String lsped_provincia_descr = FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(lsped_provincia);
                    String lsped_comune = rec.get("lsped_comune").toString().replace("null", "");
                    String lsped_comune_descr = "";
                    if (!lsped_comune.equals("")) {
                        // The comune lookup needs the provincia code as well, so the provincia
                        // must already be read at this point.
                        lsped_comune_descr = FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(lsped_provincia, lsped_comune);
                    }
                    String flag_33 = rec.get("flag_33").toString().replace("null", "");
                    String flag_29 = rec.get("flag_29").toString().replace("null", "");
                    
                    String numero_identificativolocaledraft = rec.get("numero_identificativolocaledraft").toString().replace("null", "");
                    
                    String dest_codice = rec.get("dest_codice").toString().replace("null", "");
                    String dest_cuaa = rec.get("dest_cuaa").toString().replace("null", "");
                    String dest_tipo = rec.get("dest_tipo").toString().replace("null", "");
                    String dest_nome = rec.get("dest_nome").toString().replace("null", "");
                    String dest_cognome = rec.get("dest_cognome").toString().replace("null", "");
                    String dest_ragsoc = rec.get("dest_ragsoc").toString().replace("null", "");
                    String dest_indirizzo = rec.get("dest_indirizzo").toString().replace("null", "");
                    String dest_provincia = rec.get("dest_provincia").toString().replace("null", "");
                    String dest_provincia_descr = "";
                    if (!dest_provincia.equals("")) {
                        dest_provincia_descr = FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(dest_provincia);
                    }
                    String dest_comune = rec.get("dest_comune").toString().replace("null", "");
                    String dest_comune_descr = "";
                    if (!dest_comune.equals("")) {
                        dest_comune_descr = FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(dest_provincia, dest_comune);
                    }
                    String dest_cap = rec.get("dest_cap").toString().replace("null", "");
                    String dest_stato = rec.get("dest_stato").toString().replace("null", "");
                    String dest_stato_descr = "";
                    if (!dest_stato.equals("")) {
                        dest_stato_descr = FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(dest_stato);
                    }
                    String ldest_codice = rec.get("ldest_codice").toString().replace("null", "");
                    String ldest_nome = rec.get("ldest_nome").toString().replace("null", "");
                    String ldest_cognome = rec.get("ldest_cognome").toString().replace("null", "");
                    String ldest_ragsoc = rec.get("ldest_ragsoc").toString().replace("null", "");
                    String ldest_indirizzo = rec.get("ldest_indirizzo").toString().replace("null", "");
                    String ldest_cuaa = rec.get("ldest_cuaa").toString().replace("null", "");
                    String ldest_provincia = rec.get("ldest_provincia").toString().replace("null", "");
                    String ldest_provincia_descr = "";
                    if (!ldest_provincia.equals("")) {
                        ldest_provincia_descr = FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(ldest_provincia);
                    }
                    String ldest_comune = rec.get("ldest_comune").toString().replace("null", "");
                    String ldest_comune_descr = "";
                    if (!ldest_comune.equals("")) {
                        ldest_comune_descr = FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(ldest_provincia, ldest_comune);
                    }
                    String ldest_cap = rec.get("ldest_cap").toString().replace("null", "");
                    String ldest_stato = rec.get("ldest_stato").toString().replace("null", "");
                    String ldest_stato_descr = "";
                    if (!ldest_stato.equals("")) {
                        ldest_stato_descr = FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(ldest_stato);
                    }
                    String ldest_tipo = rec.get("ldest_tipo").toString().replace("null", "");
                    String ldest_icqrf = rec.get("ldest_icqrf").toString().replace("null", "");
                    String dest_icqrf = rec.get("dest_icqrf").toString().replace("null", "");
                    String lsped_icqrf = rec.get("lsped_icqrf").toString().replace("null", "");
                    String vend_icqrf = rec.get("vend_icqrf").toString().replace("null", "");
                    String acq_icqrf = rec.get("acq_icqrf").toString().replace("null", "");
                    String trasp_icqrf = rec.get("trasp_icqrf").toString().replace("null", "");
                    
                    String ldest_tipopers = rec.get("ldest_tipopers").toString().replace("null", "");
                    String dest_tipopers = rec.get("dest_tipopers").toString().replace("null", "");
                    String lsped_tipopers = rec.get("lsped_tipopers").toString().replace("null", "");
                    String vend_tipopers = rec.get("vend_tipopers").toString().replace("null", "");
                    String acq_tipopers = rec.get("acq_tipopers").toString().replace("null", "");
                    String trasp_tipopers = rec.get("trasp_tipopers").toString().replace("null", "");
                    
                    // Only "G" checks the società box, and any other value, including empty,
                    // clears it. All six società checkboxes are therefore reset on every load.
                    if (ldest_tipopers.equals("G")) {
                        chk_societa_ldest.selectedProperty().setValue(true);
                    } else {
                        chk_societa_ldest.selectedProperty().setValue(false);
                    }
                    
                    if (dest_tipopers.equals("G")) {
                        chk_societa_dest.selectedProperty().setValue(true);
                    } else {
                        chk_societa_dest.selectedProperty().setValue(false);
                    }
                    
                    if (lsped_tipopers.equals("G")) {
                        chk_societa_lsped.selectedProperty().setValue(true);
                    } else {
                        chk_societa_lsped.selectedProperty().setValue(false);
                    }
                    
                    if (vend_tipopers.equals("G")) {
                        chk_societa_vend.selectedProperty().setValue(true);
                    } else {
                        chk_societa_vend.selectedProperty().setValue(false);
                    }
                    
                    if (acq_tipopers.equals("G")) {
                        chk_societa_acq.selectedProperty().setValue(true);
                    } else {
                        chk_societa_acq.selectedProperty().setValue(false);
                    }
                    
                    if (trasp_tipopers.equals("G")) {
                        chk_societa_trasp.selectedProperty().setValue(true);
                    } else {
                        chk_societa_trasp.selectedProperty().setValue(false);
                    }

                    // No "null" replacement is needed here because the query wraps both columns in
                    // IFNULL, so they arrive as empty strings instead of SQL NULL.
                    String seed = rec.get("seed").toString();
                    String seed_dest = rec.get("seed_dest").toString();

                    String vend_codice = rec.get("vend_codice").toString().replace("null", "");
                    String vend_cuaa = rec.get("vend_cuaa").toString().replace("null", "");
                    String vend_nome = rec.get("vend_nome").toString().replace("null", "");
                    String vend_cognome = rec.get("vend_cognome").toString().replace("null", "");
                    String vend_ragsoc = rec.get("vend_ragsoc").toString().replace("null", "");
                    String vend_indirizzo = rec.get("vend_indirizzo").toString().replace("null", "");
                    String vend_cap = rec.get("vend_cap").toString().replace("null", "");
                    String vend_provincia = rec.get("vend_provincia").toString().replace("null", "");
                    String vend_provincia_descr = "";
                    if (!vend_provincia.equals("")) {
                        vend_provincia_descr = FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(vend_provincia);
                    }
                    String vend_comune = rec.get("vend_comune").toString().replace("null", "");
                    String vend_comune_descr = "";
                    if (!vend_comune.equals("")) {
                        vend_comune_descr = FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(vend_provincia, vend_comune);
                    }
                    String vend_stato = rec.get("vend_stato").toString().replace("null", "");
                    String vend_stato_descr = "";
                    if (!vend_stato.equals("")) {
                        vend_stato_descr = FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(vend_stato);
                    }
                    String vend_tipo = rec.get("vend_tipo").toString().replace("null", "");
                    String acq_codice = rec.get("acq_codice").toString().replace("null", "");
                    String acq_cuaa = rec.get("acq_cuaa").toString().replace("null", "");
                    String acq_nome = rec.get("acq_nome").toString().replace("null", "");
                    String acq_cognome = rec.get("acq_cognome").toString().replace("null", "");
                    String acq_ragsoc = rec.get("acq_ragsoc").toString().replace("null", "");
                    String acq_indirizzo = rec.get("acq_indirizzo").toString().replace("null", "");
                    String acq_cap = rec.get("acq_cap").toString().replace("null", "");
                    String acq_provincia = rec.get("acq_provincia").toString().replace("null", "");
                    String acq_provincia_descr = "";
                    if (!acq_provincia.equals("")) {
                        acq_provincia_descr = FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(acq_provincia);
                    }
                    String acq_comune = rec.get("acq_comune").toString().replace("null", "");
                    String acq_comune_descr = "";
                    if (!acq_comune.equals("")) {
                        acq_comune_descr = FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(acq_provincia, acq_comune);
                    }
                    String acq_stato = rec.get("acq_stato").toString().replace("null", "");
                    String acq_stato_descr = "";
                    if (!acq_stato.equals("")) {
                        acq_stato_descr = FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(acq_stato);
                    }
                    String acq_tipo = rec.get("acq_tipo").toString().replace("null", "");
                    String trasp_codice = rec.get("trasp_codice").toString().replace("null", "");
                    String trasp_nome = rec.get("trasp_nome").toString().replace("null", "");
                    String trasp_cognome = rec.get("trasp_cognome").toString().replace("null", "");
                    String trasp_ragsoc = rec.get("trasp_ragsoc").toString().replace("null", "");
                    String trasp_indirizzo = rec.get("trasp_indirizzo").toString().replace("null", "");
                    String trasp_cap = rec.get("trasp_cap").toString().replace("null", "");
                    String trasp_provincia = rec.get("trasp_provincia").toString().replace("null", "");
                    String trasp_provincia_descr = "";
                    if (!trasp_provincia.equals("")) {
                        trasp_provincia_descr = FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(trasp_provincia);
                    }
                    String trasp_comune = rec.get("trasp_comune").toString().replace("null", "");
                    String trasp_comune_descr = "";
                    if (!trasp_comune.equals("")) {
                        trasp_comune_descr = FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(trasp_provincia, trasp_comune);
                    }
                    String trasp_stato = rec.get("trasp_stato").toString().replace("null", "");
                    String trasp_stato_descr = "";
                    if (!trasp_stato.equals("")) {
                        trasp_stato_descr = FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(trasp_stato);
                    }
                    String trasp_tipo = rec.get("trasp_tipo").toString().replace("null", "");
                    String trasp_cuaa = rec.get("trasp_cuaa").toString().replace("null", "");

                    String tipologia_mezzo = rec.get("tipologia_mezzo").toString().replace("null", "");
                    String tipologia_mezzo_descr = "";
                    if (!tipologia_mezzo.equals("")) {
                        tipologia_mezzo_descr = FXMLDocumentController.ricerca.getDescrizioneFromTipologiaMezzo(tipologia_mezzo);
                    }
                    String mezzo_targa = rec.get("mezzo_targa").toString().replace("null", "");
                    String rimorchio_targa = rec.get("rimorchio_targa").toString().replace("null", "");
                    String cond_nome = rec.get("cond_nome").toString().replace("null", "");
                    String cond_cognome = rec.get("cond_cognome").toString().replace("null", "");
                    String causale_trasporto = rec.get("causale_trasporto").toString().replace("null", "");
                    String causale_trasporto_descr = "";
                    if (!causale_trasporto.equals("")) {
                        causale_trasporto_descr = FXMLDocumentController.ricerca.getDescrizioneFromCausaleTrasporto(causale_trasporto);
                    }
                    String altre_info = rec.get("altre_info").toString().replace("null", "");
                    String note_altreinfo = rec.get("note_altreinfo").toString().replace("null", "");
                    String data_trasporto = rec.get("data_trasporto").toString().replace("null", "");

                    String stato_cert = rec.get("stato_cert").toString().replace("null", "");
                    String stato_cert_descr = "";
                    if (!stato_cert.equals("")) {
                        stato_cert_descr = FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(stato_cert);
                    }
                    String note_ulteriori = rec.get("note_ulteriori").toString().replace("null", "");
                    String dest_email = rec.get("dest_email").toString().replace("null", "");
                    String cond_email = rec.get("cond_email").toString().replace("null", "");
                    String prefisso_cell_trasportatore = rec.get("prefisso_cell_trasportatore").toString().replace("null", "");
                    String cell_trasportatore = rec.get("cell_trasportatore").toString().replace("null", "");
                    String tipo_cert = rec.get("tipo_cert").toString().replace("null", "");
                    String lingua_cert = rec.get("lingua_cert").toString().replace("null", "");
                    String flag_ue = rec.get("flag_ue").toString().replace("null", "");
                    
                    //--------------------------------------------------------
                    //ATTIVA I CAMPI ULTERIORI INFORMAZIONI
                    editText_cellulare_conducente.setText(cell_trasportatore);
                    editText_prefisso_conducente.setText(prefisso_cell_trasportatore);
                    editText_email_conducente.setText(cond_email);
                    txt_ultinfo_cert.setText(note_altreinfo);
                    txt_ultinfo_descr.setText(altre_info);
                    editText_trasp_rimorchio.setText(rimorchio_targa);
                    editText_trasp_targa.setText(mezzo_targa);
                    editText_nome_conducente.setText(cond_nome);
                    editText_cognome_conducente.setText(cond_cognome);
                    // This only ever sets the box; a flag_ue other than "1" leaves the checkbox in
                    // whatever state it already had. flag_29 and flag_33 below behave the same
                    // way.
                    if (flag_ue.equals("1")) {
                        chk_ultinfo_ue.setSelected(true);
                    }
                    if (!stato_cert.equals("")) {
                        // The selection is a fresh code/description pair built from the stored
                        // values, not an item looked up in the combo's list; every combo below
                        // follows the same pattern. stato_cert is resolved with the same state
                        // lookup as the address state fields.
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(stato_cert, stato_cert_descr);
                        cmbx_ultinfo_statoue.getSelectionModel().select(ds);
                    }
                    if (!lingua_cert.equals("")) {
                        // This pair has an empty description, unlike the other combos, because no
                        // description lookup is done for the language code.
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(lingua_cert, "");
                        cmbx_ultinfo_linguacert.getSelectionModel().select(ds);
                    }
                    // Values other than "a", "b" or "c", including empty, select none of the three
                    // boxes and leave them as they were. No branch clears a box set by an earlier
                    // load.
                    switch (tipo_cert) {
                        case ("a"):
                            chk_ultinfo_a.selectedProperty().setValue(true);
                            break;
                        case ("b"):
                            chk_ultinfo_b.selectedProperty().setValue(true);
                            break;
                        case ("c"):
                            chk_ultinfo_c.selectedProperty().setValue(true);
                            break;
                        default:
                            break;
                    }
                    if (!tipologia_mezzo.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(tipologia_mezzo, tipologia_mezzo_descr);
                        cmbx_trasp_mezzo.getSelectionModel().select(ds);
                    }
                    if (!causale_trasporto.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(causale_trasporto, causale_trasporto_descr);
                        cmb_trasp_causale.getSelectionModel().select(ds);
                    }

                    // An empty data_trasporto leaves both the date and the time picker untouched.
                    if (!data_trasporto.equals("")) {
                        // data_trasporto is split by position. Characters 0 to 9 must be an ISO
                        // date, index 10 is the separator, and everything after it must be an ISO
                        // time. For example, "YYYY-MM-DD HH:MM:SS" takes the date from the first
                        // ten characters and the time from "HH:MM:SS". A value too short to leave
                        // a time after index 10 throws instead of loading.
                        dtp_iniziotrasp.setValue(LocalDate.parse(data_trasporto.substring(0, 10).trim()));
                        tm_oratrasp.setValue(LocalTime.parse(data_trasporto.substring(11, data_trasporto.length()).trim()));
                    }
                    //--------------------------------------------------------
                    //LUOGO SPEDIZIONE
                    editText_codice_lsped.setText(lsped_codice);
                    editText_indirizzo_lsped.setText(lsped_indirizzo);
                    editText_cap_lsped.setText(lsped_cap);
                    // An empty code leaves the combo's current selection unchanged. This holds for
                    // every provincia, comune and stato combo below.
                    if (!lsped_provincia.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(lsped_provincia, lsped_provincia_descr);
                        cmbx_provincia_lsped.getSelectionModel().select(ds);
                    }
                    if (!lsped_comune.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(lsped_comune, lsped_comune_descr);
                        cmbx_comuneistat_lsped.getSelectionModel().select(ds);
                    }
                    if (!lsped_stato.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(lsped_stato, lsped_stato_descr);
                        cmbx_stato_lsped.getSelectionModel().select(ds);
                    }
                    if (flag_29.equals("1")) {
                        chk_flag29.setSelected(true);
                    }
                    if (flag_33.equals("1")) {
                        chk_flag33.setSelected(true);
                    }
                    
                    editText_numeroidentificativodraft.setText(numero_identificativolocaledraft);
                    editText_numeromvvcartaceo.setText(numero_mvvcartaceo);
                    if (!data_mvvcartaceo.equals("")) {
                        // LocalDate.parse needs exactly yyyy-MM-dd here, with no time part. The
                        // else branch clears the picker, so a record without a paper date does not
                        // keep the date of a previously loaded one.
                        dtp_datamvvcartaceo.setValue(LocalDate.parse(data_mvvcartaceo));
                    }else{
                        dtp_datamvvcartaceo.setValue(null);
                    }
                    
                    // Both branches set the box, so unlike flag_29 and flag_33 it always reflects
                    // the loaded record.
                    if (flag_inviopec.equals("1")) {
                        check_peceemergenza.setSelected(Boolean.TRUE);
                    }else{
                        check_peceemergenza.setSelected(Boolean.FALSE);
                    }
                    
                    editText_codice_dest.setText(dest_codice);
                    editText_indirizzo_dest.setText(dest_indirizzo);
                    editText_cap_dest.setText(dest_cap);
                    editText_cognome_dest.setText(dest_cognome);
                    editText_nome_dest.setText(dest_nome);
                    editText_codfiscpiva_dest.setText(dest_cuaa);
                    editText_email_dest.setText(dest_email);
                    editText_seed.setText(seed);
                    editText_seeddest.setText(seed_dest);
                    editText_ragsoc_dest.setText(dest_ragsoc);
                    // Only "IT", "EU" and "EX" select a radio button; any other value, including
                    // empty, leaves the toggle group as it was. The same mapping is used for
                    // ldest, vend, acq and trasp.
                    switch (dest_tipo) {
                        case ("IT"):
                            group_destinatario.selectToggle(rd_dest_italia);
                            break;
                        case ("EU"):
                            group_destinatario.selectToggle(rd_dest_ue);
                            break;
                        case ("EX"):
                            group_destinatario.selectToggle(rd_dest_ex);
                            break;
                        default:
                            break;
                    }
                    if (!dest_provincia.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(dest_provincia, dest_provincia_descr);
                        cmbx_provincia_dest.getSelectionModel().select(ds);
                    }
                    if (!dest_comune.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(dest_comune, dest_comune_descr);
                        cmbx_comuneistat_dest.getSelectionModel().select(ds);
                    }
                    if (!dest_stato.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(dest_stato, dest_stato_descr);
                        cmbx_stato_dest.getSelectionModel().select(ds);
                    }
                    //--------------------------------------------------------
                    //LUOGO DESTINAZIONE
                    editText_codice_ldest.setText(ldest_codice);
                    editText_indirizzo_ldest.setText(ldest_indirizzo);
                    editText_cap_ldest.setText(ldest_cap);
                    editText_cognome_ldest.setText(ldest_cognome);
                    editText_nome_ldest.setText(ldest_nome);
                    editText_codfiscpiva_ldest.setText(ldest_cuaa);
                    editText_ragsoc_ldest.setText(ldest_ragsoc);
                    editText_icqrf_ldest.setText(ldest_icqrf);
                    
                    editText_icqrf_lsped.setText(lsped_icqrf);
                    editText_icqrf_dest.setText(dest_icqrf);
                    editText_icqrf_vend.setText(vend_icqrf);
                    editText_icqrf_acq.setText(acq_icqrf);
                    editText_icqrf_trasp.setText(trasp_icqrf);
                    
                    switch (ldest_tipo) {
                        case ("IT"):
                            group_ldest.selectToggle(rd_ldest_italia);
                            break;
                        case ("EU"):
                            group_ldest.selectToggle(rd_ldest_ue);
                            break;
                        case ("EX"):
                            group_ldest.selectToggle(rd_ldest_ex);
                            break;
                        default:
                            break;
                    }
                    if (!ldest_provincia.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(ldest_provincia, ldest_provincia_descr);
                        cmbx_provincia_ldest.getSelectionModel().select(ds);
                    }
                    if (!ldest_comune.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(ldest_comune, ldest_comune_descr);
                        cmbx_comuneistat_ldest.getSelectionModel().select(ds);
                    }
                    if (!ldest_stato.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(ldest_stato, ldest_stato_descr);
                        cmbx_stato_ldest.getSelectionModel().select(ds);
                    }
                    //--------------------------------------------------------
                    //VENDITORE
                    editText_codice_vend.setText(vend_codice);
                    editText_indirizzo_vend.setText(vend_indirizzo);
                    editText_cap_vend.setText(vend_cap);
                    editText_cognome_vend.setText(vend_cognome);
                    editText_nome_vend.setText(vend_nome);
                    editText_codfiscpiva_vend.setText(vend_cuaa);
                    editText_ragsoc_vend.setText(vend_ragsoc);
                    switch (vend_tipo) {
                        case ("IT"):
                            group_vend.selectToggle(rd_vend_italia);
                            break;
                        case ("EU"):
                            group_vend.selectToggle(rd_vend_ue);
                            break;
                        case ("EX"):
                            group_vend.selectToggle(rd_vend_ex);
                            break;
                        default:
                            break;
                    }
                    if (!vend_provincia.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(vend_provincia, vend_provincia_descr);
                        cmbx_provincia_vend.getSelectionModel().select(ds);
                    }
                    if (!vend_comune.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(vend_comune, vend_comune_descr);
                        cmbx_comuneistat_vend.getSelectionModel().select(ds);
                    }
                    if (!vend_stato.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(vend_stato, vend_stato_descr);
                        cmbx_stato_vend.getSelectionModel().select(ds);
                    }
                    //--------------------------------------------------------
                    //ACQUIRENTE
                    editText_codice_acq.setText(acq_codice);
                    editText_indirizzo_acq.setText(acq_indirizzo);
                    editText_cap_acq.setText(acq_cap);
                    editText_cognome_acq.setText(acq_cognome);
                    editText_nome_acq.setText(acq_nome);
                    editText_codfiscpiva_acq.setText(acq_cuaa);
                    editText_ragsoc_acq.setText(acq_ragsoc);
                    switch (acq_tipo) {
                        case ("IT"):
                            group_acq.selectToggle(rd_acq_italia);
                            break;
                        case ("EU"):
                            group_acq.selectToggle(rd_acq_ue);
                            break;
                        case ("EX"):
                            group_acq.selectToggle(rd_acq_ex);
                            break;
                        default:
                            break;
                    }
                    if (!acq_provincia.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(acq_provincia, acq_provincia_descr);
                        cmbx_provincia_acq.getSelectionModel().select(ds);
                    }
                    if (!acq_comune.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(acq_comune, acq_comune_descr);
                        cmbx_comuneistat_acq.getSelectionModel().select(ds);
                    }
                    if (!acq_stato.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(acq_stato, acq_stato_descr);
                        cmbx_stato_acq.getSelectionModel().select(ds);
                    }
                    //--------------------------------------------------------
                    //TRASPORTATORE
                    editText_codice_trasp.setText(trasp_codice);
                    editText_indirizzo_trasp.setText(trasp_indirizzo);
                    editText_cap_trasp.setText(trasp_cap);
                    editText_cognome_trasp.setText(trasp_cognome);
                    editText_nome_trasp.setText(trasp_nome);
                    editText_codfiscpiva_trasp.setText(trasp_cuaa);
                    editText_ragsoc_trasp.setText(trasp_ragsoc);
                    switch (trasp_tipo) {
                        case ("IT"):
                            group_trasp.selectToggle(rd_trasp_italia);
                            break;
                        case ("EU"):
                            group_trasp.selectToggle(rd_trasp_ue);
                            break;
                        case ("EX"):
                            group_trasp.selectToggle(rd_trasp_ex);
                            break;
                        default:
                            break;
                    }
                    if (!trasp_provincia.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(trasp_provincia, trasp_provincia_descr);
                        cmbx_provincia_trasp.getSelectionModel().select(ds);
                    }
                    if (!trasp_comune.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(trasp_comune, trasp_comune_descr);
                        cmbx_comuneistat_trasp.getSelectionModel().select(ds);
                    }
                    if (!trasp_stato.equals("")) {
                        CodiceDescrizioneComboBox ds = new CodiceDescrizioneComboBox(trasp_stato, trasp_stato_descr);
                        cmbx_stato_trasp.getSelectionModel().select(ds);
                    }
                }
                //--------------------------------------------------------

                String prodotto = rec.get("prodotto").toString().replace("null", "");
                String titolo_alcoltot = rec.get("titolo_alcoltot").toString().replace("null", "");
                String titolo_alcolpot = rec.get("titolo_alcolpot").toString().replace("null", "");
                String titolo_alcoleff = rec.get("titolo_alcoleff").toString().replace("null", "");
                String tenore_zucchero = rec.get("tenore_zucchero").toString().replace("null", "");
                String num_colli = rec.get("num_colli").toString().replace("null", "");
                String numero_imballi = rec.get("numero_imballi").toString().replace("null", "");
                String codice_nomenclatura = rec.get("codice_nomenclatura").toString().replace("null", "");
                String qta = rec.get("qta").toString().replace("null", "");
                String um_imballi = rec.get("um_imballi").toString().replace("null", "");
                String capacita_imballi = rec.get("capacita_imballi").toString().replace("null", "");
                String data_cert = rec.get("data_cert").toString().replace("null", "");
                String num_prot = rec.get("num_prot").toString().replace("null", "");
                String ente_cert = rec.get("ente_cert").toString().replace("null", "");
                String gg_invecchiamento = rec.get("gg_invecchiamento").toString().replace("null", "");
                String prodotto_mx = rec.get("prodotto_mx").toString().replace("null", "");
                String lotto = rec.get("lotto").toString().replace("null", "");
                String codice_vasca = rec.get("codice_vasca").toString().replace("null", "");
                String invio_vaso = rec.get("invio_vaso").toString().replace("null", "");
                String tipo_oper = rec.get("tipo_oper").toString().replace("null", "");
                String percigp = rec.get("percigp").toString().replace("null", "");
                String tipo_prodotto = rec.get("tipo_prodotto").toString().replace("null", "");
                String um = rec.get("um").toString().replace("null", "");
                // um_box and tipoprodotto_box stay null when their column is empty, and reach the
                // table row as null.
                CodiceDescrizione um_box = null;
                if (!um.equals("")) {
                    um_box = new CodiceDescrizione(um, FXMLDocumentController.ricerca.getDescrizioneFromUm(um));
                }
                CodiceDescrizione tipoprodotto_box = null;
                if (!tipo_prodotto.equals("")) {
                    tipoprodotto_box = new CodiceDescrizione(tipo_prodotto, FXMLDocumentController.ricerca.getDescrizioneFromTipoProdotto(tipo_prodotto));
                }
                // Only "1" marks the row for invio; empty or any other value gives false.
                boolean column_invio = false;
                if (invio_vaso.equals("1")) {
                    column_invio = true;
                }
                
                CodiceDescrizione dttenorezucchero = null;
                CodiceDescrizione dtum_imballi = null;
                CodiceDescrizione dtente = null;
                CodiceDescrizione dtcodiceen = null;
                Date dtdata = null;


                //--------------------------------------------------------------                
                //TENOREZUCCHEO
                if (!tenore_zucchero.equals("")) {
                    String descr = FXMLDocumentController.ricerca.getDescrizioneFromTenoreZucchero(tenore_zucchero);
                    dttenorezucchero = new CodiceDescrizione(tenore_zucchero, descr);
                }
                //--------------------------------------------------------------
                //CODICE ENOMENCLATURA
                if (!codice_nomenclatura.equals("")) {
                    // The code is cut at fixed positions into 4, 2 and 2 characters for the
                    // lookup; for example, "12345678" gives "1234", "56" and "78". A non-empty
                    // code shorter than 8 characters throws StringIndexOutOfBoundsException.
                    // Characters after the eighth are ignored by the lookup but kept in the stored
                    // code.
                    String cod1 = codice_nomenclatura.substring(0, 4);
                    String cod2 = codice_nomenclatura.substring(4, 6);
                    String cod3 = codice_nomenclatura.substring(6, 8);
                    String descr = FXMLDocumentController.ricerca.getDescrizioneFromCodiceNomenclatura(cod1, cod2, cod3);
                    dtcodiceen = new CodiceDescrizione(codice_nomenclatura, descr);
                }
                //--------------------------------------------------------------                
                //ENTE CERTIFICATO
                if (!ente_cert.equals("")) {
                    // The body row stores the certifying body by name. Its id is looked up from
                    // that name and becomes the code, while the stored name is kept as the
                    // description.
                    String idc = FXMLDocumentController.ricerca.getIdEnteCertificatore(ente_cert);
                    dtente = new CodiceDescrizione(idc, ente_cert);
                }
                //--------------------------------------------------------------                
                //DATA CERTIFICATO
                if (!data_cert.equals("")) {
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    // DateFormat.parse reads from the start of the text and ignores anything after
                    // the date, so a trailing time part does not fail. Text that does not begin
                    // with a yyyy-MM-dd date throws ParseException out of modifica.
                    dtdata = format.parse(data_cert);
                }
                //--------------------------------------------------------------
                //UM IMBALLI
                if (!um_imballi.equals("")) {
                    String descr = FXMLDocumentController.ricerca.getDescrizioneFromUmImballi(um_imballi);
                    dtum_imballi = new CodiceDescrizione(um_imballi, descr);
                }
                //--------------------------------------------------------------
                //DESCRIZIONE PRODOTTO
                String prodottodescr = FXMLDocumentController.ricerca.getDescrizioneFromProdotto(prodotto, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF);
                //--------------------------------------------------------------
                if (tipo_oper.equals("K")) {
                    // The stored quantity is negated for the table; for example, qta "12.5"
                    // becomes -12.5. Only K rows get the product description. The id passed in is
                    // the source record id, even when duplicating.
                    lista_prodotti_kg.add(new ColumnTablePoolCompletaMVV(id, prodotto, prodottodescr, codice_vasca, "", "", "", percigp, titolo_alcoltot, titolo_alcolpot, titolo_alcoleff, dttenorezucchero, 0.0, Double.parseDouble(qta) * -1.0, column_invio, gg_invecchiamento, num_prot, dtente, dtdata, prodotto_mx, "", lotto, "0", num_prot, "", "", "", "", "", "", "", "", "", num_colli, dtcodiceen, numero_imballi, dtum_imballi, capacita_imballi, um_box, tipoprodotto_box));
                } else if (tipo_oper.equals("S")) {
                    lista_prodotti_sfusi.add(new ColumnTablePoolCompletaMVV(id, prodotto, "", codice_vasca, "", "", "", percigp, titolo_alcoltot, titolo_alcolpot, titolo_alcoleff, dttenorezucchero, 0.0, Double.parseDouble(qta) * -1.0, column_invio, gg_invecchiamento, num_prot, dtente, dtdata, prodotto_mx, "", lotto, "0", num_prot, "", "", "", "", "", "", "", "", "", num_colli, dtcodiceen, numero_imballi, dtum_imballi, capacita_imballi, um_box, tipoprodotto_box));
                } else if (tipo_oper.equals("I")) {
                    lista_prodotti_imbo.add(new ColumnTablePoolCompletaMVV(id, prodotto, "", codice_vasca, "", "", "", percigp, titolo_alcoltot, titolo_alcolpot, titolo_alcoleff, dttenorezucchero, 0.0, Double.parseDouble(qta) * -1.0, column_invio, gg_invecchiamento, num_prot, dtente, dtdata, prodotto_mx, "", lotto, "0", num_prot, "", "", "", "", "", "", "", "", "", num_colli, dtcodiceen, numero_imballi, dtum_imballi, capacita_imballi, um_box, tipoprodotto_box));
                }
                // This is called once per returned row, always with the same id, so a record with
                // n body lines makes n identical calls.
                riempiEbacchus("" + id);
            }
            // Reached whenever the answer has no "#ERR:", even if no row came back.
            if (!duplica) {
                 flag_modifica = true;
            } else {
                flag_modifica = false;
            }
        } else {
            // On error no control and no table is changed; only idRowSelected has already been
            // updated above.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }


}
