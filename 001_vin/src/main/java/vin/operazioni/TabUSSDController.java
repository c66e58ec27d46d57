/*
 * JavaFX controller for a form that records an outgoing operation: document header fields, an
 * optional customer, and three editable tables for bulk rows drawn from vessels, bottled rows
 * drawn from lots and plain kilogram rows. Saving goes through lancio(), whose task runs salva().
 * salva() checks the form and, for sigla SL or IS, may first create MX documents; insert_update()
 * then builds one batch of SQL statements and sends it to the server in a single dbInteraction
 * request. modifica() reloads a stored operation into the same form and sets flag_modifica, so the
 * next save deletes the old c_operazioni row and inserts a new one. The methods share
 * idRowSelected, flag_modifica, docsMX and mx_id, and pass results to the end handlers only
 * through wd.labelWord, where any text containing "#ERR" means failure.
 */
package vin.operazioni;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;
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
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import org.json.JSONException;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.IdoneitaImbSfuso;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.SQLutil;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.Optional;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import vin.Class.ProgressBAr;
import vin.Class.ProgressImportDBEsterno;
import vin.controller.RicercaStampaOperazioneController;
import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.util;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import javafx.application.Platform;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleKg;
import vin.Class.EditingCellDoubleLottoVE;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleVascaVE;
import vin.Class.EditingCellIntDocumenti;
import vin.Class.EditingCellStringDocumenti;
import vin.Class.EditingCellStringDouble;
import vin.controller.SearchProdottoController_2;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchVasca_2;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBar;
import javafx.scene.input.MouseEvent;
import vin.controller.SearchClientiController;
import vin.fascette.controller.RichiestaFascetteController;

/**
 * Rows edited in the three product tables live in the public ObservableLists below.
 * EditingCellDoubleLottoVE and EditingCellDoubleVascaVE receive this controller, so those fields
 * form part of its contract with the cell classes.
 */
public class TabUSSDController implements Initializable {

    /**
     * Descriptors of the MX documents created during the current salva(), in the pipe-separated
     * form returned by createDocMX. salva() recreates the list on each save that passes
     * validation, and insert_update() links every entry to the new operation, so only documents
     * from this run get linked.
     */
    List<String> docsMX = null;
    int iteratoreMX = 0;//contattore elenco documenti di magazzino
    String num_prot_vecchio = "";
    /**
     * Filled by elimina() from invio_sian_id of the operation being deleted. A value above zero
     * makes the delete batch also insert a replacement c_operazioni row.
     */
    int id_sian_deri = 0;
    /**
     * Filled by elimina() with cod_oper of the operation being deleted.
     */
    String cod_oper_de = "";
    /**
     * Statement builder. Each insert_* call leaves its statement, type, length, lastID and value
     * lists in public fields, and callers copy those fields into their own batch right after the
     * call, before the next insert_* call.
     */
    SQLutil sqlUtil = new SQLutil();
    /**
     * Integer.MAX_VALUE is the value used when the operation has no mx_id: resetta() sets it and
     * modifica() maps a null column to it. insert_update() writes it back as text, so a reloaded
     * operation keeps its mx_id when it is saved again.
     */
    int mx_id = Integer.MAX_VALUE;
    /**
     * Id of the c_operazioni row being edited; -1 means a new operation. resetta() sets it back to
     * -1. btnModificaOperazione() and modifica() set it, and salva() passes it to
     * getNumeroDocumentoMX, createDocMX and insert_update().
     */
    public int idRowSelected = -1;

    @FXML
    public ComboBox cmbx_sigla_ve;

    @FXML
    public TextField editText_serie_ve;

    @FXML
    public TextField editText_numero_ve;

    @FXML
    public DatePicker dtp_data_ve;

    @FXML
    public Label label_Sian_ve;

    @FXML
    public CheckBox check_idSian_ve;




    @FXML
    public ComboBox cmbx_esoneroderoga_ve;

    @FXML
    public TextField editText_numerodocgiust_ussd;

    @FXML
    public DatePicker dtp_docgiustificativo_ussd;

    @FXML
    public TextArea note_ussd;

    /**
     * Items of cmbx_esoneroderoga_ve. setListaComboboxEsoneroDerogaVE() puts a null entry first,
     * so selectFirst() means "no causale".
     */
    public ObservableList<CodiceDescrizione> lista_cmbx_esoneroderoga_ve = FXCollections.observableArrayList();


    /**
     * Bulk rows, one per vessel. Quantities are positive here and are negated when insert_update()
     * writes the movements.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_ve = FXCollections.observableArrayList();
    /**
     * Bottled rows. getColumn_nconfez() holds the number of packages and getColumn_lotto() the lot
     * code.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_ve = FXCollections.observableArrayList();
    /**
     * Items of cmbx_sigla_ve, rebuilt by setListaComboboxSiglaVE() on each resetta().
     */
    public ObservableList<CodiceDescrizione> lista_cmbx_sigla_ve = FXCollections.observableArrayList();
    /**
     * Scratch list holding the idoneità choices for one product while a vessel or lot row is being
     * added. It is cleared before each use.
     */
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_ve = FXCollections.observableArrayList();
    /**
     * Sugar-content choices. The ComboBoxCell instances in the three tables hold this same list,
     * so when riempiListaTenore() fills it after the cells are set up, the cells pick up the
     * entries. Its first entry is null.
     */
    public ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Certifying bodies with their id as code and the name as description. Both ente columns share
     * the list, and its first entry is null.
     */
    public ObservableList<CodiceDescrizione> lista_entecertificatore = FXCollections.observableArrayList();
    /**
     * Rows of products handled only by weight, with no vessel or lot.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_kg_ve = FXCollections.observableArrayList();


    /**
     * Not read or written by any method in this class.
     */
    public HashMap<String,List> mapMexalCliFor=new HashMap<>();

    /**
     * True once modifica() has loaded a stored operation. It makes insert_update() start the batch
     * with a DELETE of the old row and turns off the stock check in scaricoControlloL/Kg.
     * resetta() and the end handlers set it back to false.
     */
    public boolean flag_modifica = false;
        /**
         * Loaded from the GESTIONE_VASCHE parameter in initialize(). When false, the stock and
         * residue columns are hidden and the edit handlers skip the stock check.
         */
        boolean GESTIONE_VASCHE=false;
    /**
     * Loaded in initialize(). When true, the add buttons refuse a new row once the three tables
     * together hold exactly 15 rows.
     */
    boolean BLOCCO_15_ART_OPER = false;
    /**
     * Read by scaricoControlloL/Kg to round the computed kilograms up with RoundUpCeiling.
     * initialize() does not assign it; modifica() reads KG_ROUNDUP from the parameters into a
     * local variable instead.
     */
    boolean KG_ROUNDUP = false;




    /**
     * Items of table_operazioni, filled by refreshLista() and btnRicercaOperazione().
     */
    public ObservableList<ColumnTableOperazioniDocumenti> lista_operazioni = FXCollections.observableArrayList();

    /**
     * Set by btnSalvaOperazione() just before lancio(). It is true only when the user confirmed
     * with PROCEDI that the operation should lose its progressive number. insert_update() then
     * stores invio_sian_id as 0 and the date as '0000-00-00' instead of keeping them.
     */
    boolean controlIfChangeDate = false;
    /*Tablevew lista elenco operazioni immesse*/
    @FXML
    public TableView<ColumnTableOperazioniDocumenti> table_operazioni;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Boolean> checked;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_id;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, String> column_data;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, String> column_operazione;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, String> column_sigla;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_serie;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_numero;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_progressivo;




    /*Table vasca ve*/
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_codicevasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottovasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_gginv_vasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaL_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottodescrvasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_nprotocollovasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecertvasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Date> column_datacertvasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_percigp_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezucchero_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_descrvasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio_ve;

    /*Table KG*/
    @FXML
    public TableView<ColumnTablePoolCompleta> table_kg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Integer> column_id_kg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodotto_kg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr_kg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_gginv_kg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qta_kg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_percigpkg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltotkg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpotkg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleffkg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezuccherokg_ve;


    /*Table lotto*/
    @FXML
    public TableView<ColumnTablePoolCompleta> table_lotto_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottolotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottodescrlotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottomxlotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_gginv_lotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_percigplotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltotlotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpotlotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolefflotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezuccherolotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_nprotocollolotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Date> column_datacertlotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecertlotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_codicelotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtalotto_ve;

    /**
     * Progress dialog of the running task. salva(), elimina(), modifica(), setIdSIAN() and
     * insert_update() report results by writing wd.labelWord. The end handlers read it and then
     * set wd back to null, so it is only valid while a task is running.
     */
    WorkIndicatorDialog wd=null;

    /**
     * Runs salva() in a WorkIndicatorDialog. On success it refreshes the list and clears the form;
     * on failure it shows the "#ERR" text from wd.labelWord.
     */
    private void lancio() {

        // The dialog is owned by the window holding table_operazioni, so the table must already be
        // in a scene when a save starts.
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {

            // The label is copied into h before wd is set to null, because the alert needs its
            // text after the field is cleared.
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {

                try {
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    // refreshLista() reloads the operations list and resetta() then clears the
                    // form, so the next save starts as a new operation with idRowSelected -1.
                    refreshLista();
                    resetta();
                    flag_modifica=false;
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        // The task always returns 1, even when salva() throws. An exception is logged and written
        // to wd.labelWord, so success or failure reaches the end handler only through wd.labelWord.
        wd.exec("123", inputParam -> {
            try {
                // salva() writes "#ERR:..." into wd.labelWord on a validation or server failure;
                // on success insert_update() leaves the server reply there.
                salva();

            } catch (Exception ex) {
                // The exception text is also prefixed with "#ERR:", so the end handler shows it as
                // an error alert.
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                wd.labelWord = "#ERR:" + ex.toString();
            }
            return 1;
        });
    }

    /**
     * Same pattern as lancio(), but the task runs elimina() for the id of the given table row, and
     * success also refreshes the list and resets the form.
     */
    private void lancioElimina(ColumnTableOperazioniDocumenti oper) {

        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {

            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {

                try {
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    refreshLista();
                    resetta();
                    flag_modifica=false;
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        // As in lancio(), the task returns 1 whatever elimina() does. A delete failure, an
        // exception included, shows up only as "#ERR" in the dialog label.
        wd.exec("123", inputParam -> {
            try {
                // Only the row id is passed, so elimina() rereads everything it needs from
                // c_operazioni.
                elimina(oper.getColumn_id());

            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                wd.labelWord = "#ERR:" + ex.toString();
            }
            return 1;
        });
    }

    @FXML
    private AnchorPane anchormaster;
    @FXML
    private StackPane stack;
    @FXML
    private StackPane stackmaster;
    @FXML
    private VBox box_vasca_ve;
    @FXML
    private VBox box_lotto_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_faserie;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_fadanumero;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_faanumero;
    @FXML
    private TextField editText_codcli_ussd;
    @FXML
    private Label txt_descrcli;

    /**
     * Loaded by modifica() and written back unchanged by insert_update(). resetta() clears it, so
     * new operations store an empty value.
     */
    String mx_doc_clifor_key="";
    //controllo una sola data di trasporto
    String data_doc = "";
    /**
     * Like data_doc, loaded by modifica(), cleared by resetta() and passed through unchanged by
     * insert_update().
     */
    String data_inizio_trasp = "";

    /**
     * Number of days of operations shown by refreshLista(). initialize() loads it from the
     * parameters before refreshLista() first runs.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI =0;



    /**
     * Reads and checks the form, optionally creates MX documents for sigla SL or IS, then calls
     * insert_update(). Every failure is reported through wd.labelWord, never by a return value.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        List<String> mx_doc_clifor_cd = new ArrayList<>();
        List<String> mx_doc_cliforTipo_cd = new ArrayList<>();
        List<String> mx_doc_rag_soc_cd = new ArrayList<>();
        List<String> mx_doc_indirizzo_cd = new ArrayList<>();
        // Application parameters map. WBS_MEXAL_LOTTI is parsed with Boolean.parseBoolean, so any
        // text other than "true" (in any case) counts as false.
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
        // Collects up to 20 validation messages. count is the next free slot, and messages are
        // stored from index 0 upward with no gaps.
        String[] campi_vuoti = new String[20];

        int count = 0;
        int[] mx_doc_num_dbp = null;
        String data_oper = "";
        // The operation date in ISO form "YYYY-MM-DD"; an empty picker leaves it "" and causes a
        // validation message below.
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

        // The customer code is optional. When it is blank, all the mx_doc_* customer fields stay
        // "" and the operation is saved without customer data.
        codicli = editText_codcli_ussd.getText().trim();
        if (!codicli.equals("")) {

            mx_doc_clifor = codicli;

            if (!mx_doc_clifor.equals("")) {
                List p = new ArrayList<>();
                // searchCliForDB returns either a JSON array or text containing "#ERR:". On error
                // the customer fields stay empty and the save goes on.
                String ar = FXMLDocumentController.util.searchCliForDB(mx_doc_clifor, "");
                if (!ar.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(ar);
                    // Each record overwrites the same variables, so when the lookup returns
                    // several records the last one is the one saved.
                    for (int k = 0; k < arrayJson.length(); k++) {
                        p.clear();
                        JSONObject rec = arrayJson.getJSONObject(k);
                        String persona_giuridica = "";
                        // pers_fisica "S" gives mx_doc_persgiu "N", and any other value gives "S",
                        // so the stored flag is the opposite of pers_fisica.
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
                        // cod_pag is read as an int and turned into text.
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
        // The justifying-document date is "" when the picker is empty; only MVV requires it.
        if (dtp_docgiustificativo_ussd != null) {
            LocalDate enddtwp = dtp_docgiustificativo_ussd.getValue();
            if (enddtwp != null) {
                data_docgiust = enddtwp.toString();
            }
        }

        String num_docgiust = editText_numerodocgiust_ussd.getText().trim();

        // The combo items are CodiceDescrizione objects; with no selection, sigla stays "" and
        // causes a validation message.
        CodiceDescrizione cd = (CodiceDescrizione) cmbx_sigla_ve.getSelectionModel().getSelectedItem();
        String sigla = "";
        if (cd != null) {
            sigla = cd.getCodice();
        }

        // A null selection, which is also the first entry, leaves codice_esoneroderoga "".
        CodiceDescrizione cde = (CodiceDescrizione) cmbx_esoneroderoga_ve.getSelectionModel().getSelectedItem();
        String codice_esoneroderoga = "";
        if (cde != null) {
            codice_esoneroderoga = cde.getCodice().trim();
        }

        String serie = editText_serie_ve.getText().trim();
        String numero = editText_numero_ve.getText().trim();

        // Validation messages are only collected here; nothing is sent to the server until every
        // check has run.
        if (data_oper.equals("")) {
            campi_vuoti[count] = "(DataOperazione) Campo obbligatorio";
            count++;
        }
        if (sigla.equals("")) {
            campi_vuoti[count] = "(Sigla) Campo obbligatorio";
            count++;
        }
        // MVV requires both the date and the number of the justifying document, and needs no serie
        // or numero.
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
            String h = "";
            // For SL, BD, IS and DL a blank numero becomes "0" instead of an error, and serie may
            // stay blank.
            if (numero.equals("")) {
                numero = "0";
            }
        } else {
            // Every other sigla needs both numero and serie.
            if (numero.equals("")) {
                campi_vuoti[count] = "(Numero) Campo obbligatorio";
                count++;
            }
            if (serie.equals("")) {
                campi_vuoti[count] = "(Serie) Campo obbligatorio";
                count++;
            }
        }
        // At least one row is needed in one of the three tables.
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
        // For vessel rows the kilograms are summed over all rows, and only a zero total is an
        // error. For example, rows of 0 and 50 kg pass.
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

        // GLOBAL_MAGAZZINO may carry an error text instead of a warehouse code; in that case the
        // text is shown as a validation message.
        String magazzino = FXMLDocumentController.GLOBAL_MAGAZZINO;
        if (magazzino.contains("#ERR")) {
            campi_vuoti[count] = magazzino;
            count++;
        }

        // Messages are filled from slot 0, so a non-null first slot means at least one check
        // failed.
        if (campi_vuoti[0] != null) {
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            // Messages are joined with CRLF after one "#ERR:" prefix, so the end handler shows
            // them all in one alert.
            wd.labelWord = "#ERR:" + builder.toString();
        } else {
            String ret = "";
            String resulT = "";
            // A fresh list on each valid save keeps documents from an earlier attempt out of this
            // operation.
            docsMX = new ArrayList<>();

            // Only SL and IS create MX documents here; for other sigla the operation keeps the
            // numbering typed in the form.
            if ((sigla.equals("SL")) || (sigla.equals("IS"))) {
                // Parallel lists: entry i of each list describes the same document line, so every
                // add below must touch all five lists.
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
                        // checkArtMexal returns a link count or text containing "#ERR:". An error
                        // stops the save before any MX document has been created.
                        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(lista_kg_ve.get(i).getColumn_prodotto());
                        if (resulT.contains("#ERR:")) {
                            wd.labelWord = resulT.trim();
                            return;
                        }
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            // The row's product code is mapped to its MX code, and that code is
                            // used for both the line and its VAT lookup.
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_kg_ve.get(i).getColumn_prodotto()));
                            qta.add(Double.valueOf(lista_kg_ve.get(i).getColumn_qtaKg()));
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_kg_ve.get(i).getColumn_prodotto())));
                            // Weight and vessel rows carry no lot, so they get an empty lot code
                            // and a lot quantity of 0.0.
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
                        // Lot rows enter the document only when they carry an MX product code;
                        // their quantity is the number of packages, used both as line and lot
                        // quantity.
                        if (!lista_lotto_ve.get(i).getColumn_prodottoMexal().equals("")) {
                            prodotto.add(lista_lotto_ve.get(i).getColumn_prodottoMexal());
                            qta.add(Double.valueOf(lista_lotto_ve.get(i).getColumn_nconfez()));
                            lotto.add(lista_lotto_ve.get(i).getColumn_lotto());
                            lotto_qta.add(Double.valueOf(lista_lotto_ve.get(i).getColumn_nconfez()));
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(lista_lotto_ve.get(i).getColumn_prodottoMexal()));
                        }
                    }
                }

                // If no row is linked, no MX document is created, docsMX stays empty and the
                // operation keeps the numbering from the form.
                if (prodotto.size() > 0) {
                    // The branch only runs for SL and IS, so siglas always ends up equal to sigla;
                    // the tipo_mov "SCA" is fixed.
                    String siglas = "SL";
                    String tipo_mov = "SCA";
                    if (sigla.equals("SL")) {
                        siglas = "SL";
                    }
                    if (sigla.equals("IS")) {
                        siglas = "IS";
                    }
                    // The document number comes from getNumeroDocumentoMX, which receives
                    // idRowSelected so that an edited operation can be given its existing number.
                    String numeros = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    // createDocMX returns either a pipe-separated descriptor of the created
                    // document or text containing "#ERR".
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_oper, qta, prodotto, siglas, tipo_mov,
                            "USSD", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false,
                            "", FXMLDocumentController.GLOBAL_MAGAZZINO, numeros);
                    // On success the descriptor is kept and the label cleared. A non-empty label
                    // after this step therefore always means the creation failed.
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                    if (!wd.labelWord.equals("")) {
                        // After a failure the documents in docsMX are deleted and the method
                        // returns without saving the operation. The creation error stays in the
                        // label unless the delete reply itself contains "#ERR".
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
                // Field 3 is a date whose first ten characters have the form "YYYY-MM-DD", so the
                // substrings at 0-4, 5-7 and 8-10 give year, month and day.
                String[] campi_doc = docsMX.get(i).trim().split("\\|");
                String siglae = campi_doc[0].trim();
                int seriee = (int) Math.floor(Double.parseDouble(campi_doc[1].trim()));
                int numeroe = (int) Math.floor(Double.parseDouble(campi_doc[2].trim()));
                int causale = (int) Math.floor(Double.parseDouble(campi_doc[5].trim()));
                int magazzinoe = (int) Math.floor(Double.parseDouble(campi_doc[6].trim()));
                String anno = campi_doc[3].trim().substring(0, 4);
                String mese = campi_doc[3].trim().substring(5, 7);
                String gg = campi_doc[3].trim().substring(8, 10);
                String datae = anno + "-" + mese + "-" + gg;
                String campo_quattro = campi_doc[4].trim();
                // sigla, serie and numero are overwritten with the created document's values, so
                // the operation is saved under the MX numbering; with several documents, the last
                // one wins.
                numero = numeroe + "";
                sigla = siglae;
                serie = seriee + "";
            }
            // serie and numero must hold parseable digits for the insert, so blanks become "0".
            if (serie.equals("")) {
                serie = "0";
            }
            if (numero.equals("")) {
                numero = "0";
            }
            // This is the only path that writes the operation; it runs only when validation passed
            // and no MX step failed.
            insert_update(data_oper, sigla, serie, numero, idRowSelected, codice_esoneroderoga, data_docgiust,
                    num_docgiust, nota, mx_doc_rag_soc, mx_doc_indirizzo, mx_doc_localita, mx_doc_cap, mx_doc_provincia,
                    mx_doc_codfiscale, mx_doc_piva, mx_doc_persgiu, mx_doc_clifor, mx_cod_istat_prov_comune, mx_doc_iso,
                    mx_doc_cliforTipo);
        }

    }

    /**
     * Fills lista_tenorezucchero with a leading null entry and the rows of sian_t_tenore_zuccheri.
     * Errors are shown in an alert, and the list keeps whatever was added before the error.
     */
    private void riempiListaTenore() {
        try {

            CodiceDescrizione e = null;
            lista_tenorezucchero.clear();
            // The null first entry is what selectFirst() picks in modifica() when a movement has
            // no sugar-content code.
            lista_tenorezucchero.add(e);

            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<String> arrFiltri = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            lastID.add(false);
            tipoSQL.add("select");
            strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");
            // Builds the request body from the statement lists. The same makeStringJsonDB call
            // shape appears in every query in this class.
            String str = FXMLDocumentController.util.makeStringJsonDB("OFF",
                    tipoSQL,
                    strSQL,
                    null,
                    null,
                    lastID, null);

            // The request string is "dbInteraction#@" followed by the JSON; the reply is a JSON
            // array or text containing "#ERR:".
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                    FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT,
                    "dbInteraction" + "#@" + str);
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

    /**
     * Opens the operation search dialog for operations of type "USSD" and replaces the operations
     * list with its result; an empty result clears the form instead.
     */
    @FXML
    private void btnRicercaOperazione(ActionEvent event) throws IOException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Ricerca");
        // Set the Scene to the Stage
        stage.setScene(new Scene((Pane) loader.load()));
        stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));

        RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
        String oper = "USSD";
        controller.setOperazione(oper);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        // showAndWait blocks until the dialog closes, so getResult() reads the final choice.
        stage.showAndWait();

        String resultJSON = controller.getResult();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> arr_text_JOIN = new ArrayList<>();

        // An empty result, such as a dialog closed without a choice, resets the form but leaves
        // the list as it is.
        if (resultJSON.equals("")) {
            resetta();
        } else {
            String r = "";
            // A reply containing "#ERR:" counts as an error here, otherwise it is parsed as a JSON
            // array.
            if (!resultJSON.contains("#ERR:")) {

                // The list is cleared before parsing, so a JSON error partway through leaves only
                // the rows read so far.
                lista_operazioni.clear();

                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                        // The search result uses the keys sigla, serie, numero and progressivo,
                        // unlike the mx_doc_* keys read by refreshLista().
                        lista_operazioni.add(new ColumnTableOperazioniDocumenti(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getString("sigla"), rec.getInt("serie"), rec.getInt("numero"), rec.getInt("progressivo")));

                    } catch (JSONException | ParseException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        return;
                    }
                }
                table_operazioni.setItems(lista_operazioni);
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
            }
        }

    }

    /**
     * Decides controlIfChangeDate and then always starts lancio(). A new operation, or an edit
     * that keeps its date or has the progressive-number box ticked, saves without asking.
     */
    @FXML
    private void btnSalvaOperazione() {
        try {
            controlIfChangeDate = false;
            if (flag_modifica == true) {
                String data_oper = "";
                LocalDate enddtp = dtp_data_ve.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian_ve.isSelected();
                // checkIFSameDate compares the stored date of idRowSelected with the picker value.
                // The password prompt appears only when the box is unticked and the date differs.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(this.idRowSelected, data_oper);
                //PERDITA DI TRACCIABILITA'
                if (trap == false && dater == false) {
                    //VERIFICARE SE CAMBIA DATA 

                    final TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();       // STOPPO LE OPERAZIONI
                    if (resultim.isPresent()) {
                        // Only the exact answer "PROCEDI", after trimming, sets the flag; the
                        // operation is saved either way.
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
                            controlIfChangeDate = true;
                            lancio();
                        } else {
                            // A wrong answer or a cancelled dialog still saves, but keeps
                            // invio_sian_id and its date.
                            controlIfChangeDate = false;
                            lancio();
                        }
                    } else {
                        controlIfChangeDate = false;
                        lancio();
                    }
                } else {
                    //MANTENGO TRACCIABILITA'
                    controlIfChangeDate = false;
                    lancio();
                }
            } else {
                //MANTENGO TRACCIABILITA'
                controlIfChangeDate = false;
                lancio();
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    private void btnResettaOperazione() {
        try {
            // resetta() runs before refreshLista(), so the form is cleared even if the reload
            // fails.
            resetta();
            refreshLista();
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Deletes the selected operation after a "PROCEDI" confirmation. For SL or IS with the MX link
     * turned on, it can first delete the linked MX document.
     */
    @FXML
    private void btnEliminaOperazione() {
        try {
            ColumnTableOperazioniDocumenti idriga = table_operazioni.getSelectionModel().getSelectedItem();
            if (idriga != null) {

                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
                dialogim.setContentText("Password (PROCEDI):");
                Optional<String> resultim = dialogim.showAndWait();
                // Nothing happens unless the trimmed answer is exactly "PROCEDI".
                if ((resultim.isPresent()) && (resultim.get().trim().equals("PROCEDI"))) {

                    // The sigla is read from the server by the row id, not taken from the table
                    // cell.
                    String sigla = FXMLDocumentController.ricerca.getSiglaFromOperazione(idriga.getColumn_id() + "");

                    //CANCELLAZIONE PER ELIMINMAZIONE SL E IS (LOTTO NUOVO IN LAVORAZIONE)
                    if (sigla.equals("SL") || sigla.equals("IS")) {

                        HashMap lis = FXMLDocumentController.util.getParameters();
                        String collegamento_mexal = lis.get("MEXAL_COLLEGAMENTO").toString();
                        String prodotto_conf_mexal = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();

                        // MEXAL_COLLEGAMENTO is parsed with Boolean.parseBoolean, so only "true"
                        // in any case turns on the second confirmation.
                        if (Boolean.parseBoolean(collegamento_mexal) == true) {

                            //CANCELLO IL DOCUMENTO SU MEXAL (SE PRESENTE)
                            dialogim = new TextInputDialog("");
                            dialogim.setTitle("SICUREZZA");
                            dialogim.setHeaderText("Cancellare anche il documento di Mexal collegato ?");
                            dialogim.setContentText("Password (PROCEDI):");
                            resultim = dialogim.showAndWait();
                            if ((resultim.isPresent()) && (resultim.get().toString().trim().equals("PROCEDI"))) {
                                List<String> tipoSQL = new ArrayList<>();
                                List<String> strSQL = new ArrayList<>();
                                List<String> arr_text_JOIN = new ArrayList<>();
                                List<Boolean> lastID = new ArrayList<>();
                                String str = "";
                                String data_select = "";
                                String[][] tipo_ins = null;
                                String[][] valore = null;
                                String strJson = "";

                                strSQL = new ArrayList<>();
                                tipoSQL = new ArrayList<>();
                                lastID = new ArrayList<>();
                                lastID.add(false);
                                // Reads the MX document keys stored on the operation; the WHERE on
                                // id gives at most one row.
                                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,data_oper,mx_doc_clifor FROM c_operazioni WHERE id=" + idriga.getColumn_id());
                                tipoSQL.add("select");
                                strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                if (data_select.contains("#ERR:")) {
                                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                                    return;
                                } else {
                                    // "[]" means the operation row was not found, and the MX
                                    // delete is skipped.
                                    if (!data_select.equals("[]")) {

                                        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                        // Parallel arrays, one slot per returned row, in the shape
                                        // deleteDocMexal takes.
                                        int mx_num[] = new int[arrayJson.length()];
                                        String mx_data[] = new String[arrayJson.length()];
                                        String mx_cod_cli[] = new String[arrayJson.length()];
                                        String mx_sigla[] = new String[arrayJson.length()];
                                        int mx_ser[] = new int[arrayJson.length()];
                                        int mx_mag[] = new int[arrayJson.length()];

                                        for (int i = 0; i < arrayJson.length(); i++) {
                                            try {
                                                JSONObject rec = arrayJson.getJSONObject(i);

                                                mx_sigla[i] = rec.getString("mx_doc_sigla");
                                                // Dashes are removed from the operation date, so
                                                // "YYYY-MM-DD" becomes "YYYYMMDD" for
                                                // deleteDocMexal.
                                                mx_data[i] = rec.getString("data_oper").replace("-", "");
                                                mx_mag[i] = rec.getInt("mx_doc_magazzino");
                                                mx_num[i] = rec.getInt("mx_doc_num");
                                                mx_ser[i] = rec.getInt("mx_doc_ser");
                                                
                                                mx_cod_cli[i] = rec.getString("mx_doc_clifor");

                                            } catch (JSONException ex) {
                                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                                return;
                                            }
                                        }

                                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                                        // A reply with "#OK:", or one saying "DOCUMENTO NON
                                        // TROVATO" in any case, counts as done; any other reply
                                        // only raises a warning.
                                        if ((err.contains("#OK:")) || (err.toUpperCase().contains("DOCUMENTO NON TROVATO"))) {
                                            //DO NOTHING
                                        } else {
                                            // The local delete goes on even after this warning, so
                                            // the MX document may remain.
                                            FXMLDocumentController.util.alertWindow(Alert.AlertType.WARNING, "ATTENZIONE", "", err);

                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs after the first confirmation whatever the sigla or the MX outcome,
                    // unless a query error returned earlier.
                    lancioElimina(idriga);
                }
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }
    }

    /**
     * Loads the selected operation into the form for editing: it clears the form, marks the row as
     * selected, shows its progressive-number box, then runs modifica() in a WorkIndicatorDialog.
     */
    @FXML
    private void btnModificaOperazione() {
        try {
            ColumnTableOperazioniDocumenti idriga = table_operazioni.getSelectionModel().getSelectedItem();
            if (idriga != null) {

                resetta();
                // idRowSelected is set before the background task starts because modifica() reads
                // it there and resetta() just set it back to -1.
                idRowSelected = idriga.getColumn_id();
                // setIdSIAN runs here on the FX thread before the task, so check_idSian_ve already
                // holds the stored invio_sian_id when the rows load.
                this.setIdSIAN(idRowSelected);

                wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                // No refresh or reset follows a successful load; the form stays filled with the
                // loaded operation.
                wd.addTaskEndNotification(result -> {
                    if (wd.labelWord.contains("#ERR")) {
                        String h = wd.labelWord;
                        wd = null;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }
                    wd = null;
                });

                wd.exec("123", inputParam -> {
                    try {
                        // modifica() fills controls and tables, so it is wrapped in a FutureTask
                        // and handed to Platform.runLater. get() makes the exec task wait until
                        // loading has finished, and an exception from modifica comes back through
                        // get() and is turned into "#ERR:".
                        FutureTask<Void> caricamento = new FutureTask<>(() -> {
                        this.modifica(idRowSelected);
                        return null;
                        });
                        Platform.runLater(caricamento);
                        caricamento.get();
                    } catch (Exception ex1) {
                        wd.labelWord = "#ERR:" + ex1.toString();
                    }
                    return 1;
                });
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }
    }

    /*FUNCTION IMPORT*/
    @FXML
    private void btnImport() throws IOException, JSONException {

        // Opens the ProgressBAr import on a new stage; this controller gets nothing back from it.
        Stage st = new Stage();
        ProgressBAr pb = new ProgressBAr();

        pb.start(st);

    }

    @FXML
    private void btnImportDBEsterno() throws IOException, JSONException {

        Stage st = new Stage();
        // Same as btnImport, using ProgressImportDBEsterno.
        ProgressImportDBEsterno pb = new ProgressImportDBEsterno();

        pb.start(st);

    }

    /*lISTA COMBO*/
    public void setListaComboboxEsoneroDerogaVE() throws JSONException {
        // Rebuilt on every resetta(), so each form reset sends this query to the server.
        lista_cmbx_esoneroderoga_ve.clear();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> arr_text_JOIN = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        lastID.add(false);

        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // empty first entry: no causale selected
        lista_cmbx_esoneroderoga_ve.add(null);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_cmbx_esoneroderoga_ve.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));

                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
            // The items are assigned only after every record parsed; on a server error the list
            // keeps only its null entry and an alert is shown.
            cmbx_esoneroderoga_ve.setItems(lista_cmbx_esoneroderoga_ve);
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

        }
    }

    /**
     * Fixed list of sigla codes. salva() and the listener in initialize() branch on these codes,
     * so SL, IS, BD, DL and MVV must keep their exact text.
     */
    public void setListaComboboxSiglaVE() throws JSONException {
        lista_cmbx_sigla_ve.clear();
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("IS", "- Scarico lavorazione"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("SL", "- Scarico lavorazione"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("FT", "- Fattura"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("BC", "- Documento di trasporto(DDT)"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("CO", "- Corrispettivo"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("RI", "- Ricevuta Fiscale"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("BD", "- Bolla deposito"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("DL", "- Deposito lavorazione"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("RF", "- Reso Fornitore"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("BS", "- Bolla scarico"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("MVV", "- Documento Acc.Vitivinicolo"));
        cmbx_sigla_ve.setItems(lista_cmbx_sigla_ve);
    }

    /*FUNZIONI AUSILIARIE*/
    public void resetta() throws JSONException {
        // Puts the form back to a new, empty operation. It clears the carried-over document keys,
        // rebuilds both combos, empties the three tables and sets idRowSelected to -1 and
        // flag_modifica to false.
        this.mx_doc_clifor_key = "";
        this.data_doc = "";
        this.data_inizio_trasp = "";
        this.cmbx_esoneroderoga_ve.getSelectionModel().clearSelection();
        this.cmbx_sigla_ve.getSelectionModel().clearSelection();
        // Rebuilding the lists also drops any earlier selection, because the items are replaced.
        setListaComboboxSiglaVE();
        setListaComboboxEsoneroDerogaVE();
        dtp_docgiustificativo_ussd.setValue(null);
        
        this.editText_codcli_ussd.setText("");
        this.txt_descrcli.setText("");
        this.note_ussd.setText("");

        this.editText_serie_ve.setText("");

        this.editText_numero_ve.setText("");
        check_idSian_ve.setVisible(false);
        this.label_Sian_ve.setVisible(false);
        // insert_update() parses this text with Integer.parseInt, so it must always hold an
        // integer; "0" means no progressive number.
        check_idSian_ve.setText("0");
        check_idSian_ve.setSelected(false);
        // A new operation defaults to today's date.
        this.dtp_data_ve.setValue(LocalDate.now());

        lista_vasca_ve.clear();
        lista_lotto_ve.clear();
        lista_kg_ve.clear();
        // Marks the new operation as having no mx_id, so an id loaded earlier is not written on
        // the next save.
        mx_id = Integer.MAX_VALUE;

        idRowSelected = -1;
        table_operazioni.getSelectionModel().clearSelection();

        flag_modifica = false;
        table_kg_ve.refresh();
        table_lotto_ve.refresh();
        table_vasca_ve.refresh();

    }

    /**
     * Escapes a value for a single-quoted SQL literal by doubling backslashes and single quotes,
     * so d'uva becomes d''uva. A null value comes back as null.
     */
    private static String sqlStringLiteral(String value){
        if(value==null) return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Counts the MX links of a wine type for the current company, sub-company and icqrf. It
     * returns the count as text, or text starting with "#ERR:".
     */
    private String checkArtMexal(String codiceTipoVino) throws JSONException{
        String ret="";
        List<String> tipoSQL= new ArrayList<>();                  
        List<String> strSQL= new ArrayList<>();
        List<Integer> lenghtBidimensionalArray= new ArrayList<>();
        List<Boolean> lastID= new ArrayList<>();
        String data_select="";
        tipoSQL.add("select");
        // The code is escaped with sqlStringLiteral; the company keys come from global fields and
        // go into the query as they are.
        strSQL.add(     "SELECT COUNT(id) AS count FROM gen_tipo_vino_ana_mx WHERE id_tipo_vino_ana=(SELECT id FROM gen_tipo_vino_ana WHERE codice='"+sqlStringLiteral(codiceTipoVino)+"' AND azienda='"+GLOBAL_AZIENDA+"' AND sotto_az='"+GLOBAL_SOTTOAZZ+"' AND icqrf='"+GLOBAL_ICQRF+"')");
        lastID.add(Boolean.FALSE);
        String strJson = util.makeStringJsonDB("ON",tipoSQL, strSQL,null,null,lastID,lenghtBidimensionalArray);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
           JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
           JSONObject rec;
           for (int i = 0; i < arrayJson.length(); i++) {
               try {                
                   rec=arrayJson.getJSONObject(i);
                   // COUNT gives one row; if there were several, the last would win, and a parse
                   // error turns ret into "#ERR:" for that row.
                   ret=rec.getInt("count")+"";                 
               } catch (JSONException ex) {
                   ret="#ERR:"+ex.toString();                   
               }
           }
        }else{
            ret="#ERR:"+data_select;
        }
        return ret;
    }

    /**
     * Deletes an operation by id in one batch. When the operation had invio_sian_id above zero,
     * the same batch also inserts a replacement c_operazioni row with code "SR" that keeps the
     * document and customer data and that invio_sian_id.
     */
    public void elimina(int id_delete) throws JSONException, IOException, FileNotFoundException, URISyntaxException{
        // Cleared first so that values from an earlier delete never decide this one.
        id_sian_deri=0;
        cod_oper_de="";
        List<String> tipoSQL= new ArrayList<>();                   
        List<String> strSQL= new ArrayList<>();
        List<Integer> lenghtBidimensionalArray= new ArrayList<>();                
        List<Boolean> lastID= new ArrayList<>();
        String str="";
        String data_select="";
        String[][] tipo_ins=null;
        String[][] valore=null;
        String strJson="";
        List<String> strSQL1= new ArrayList<>();
        List<String> tipoSQL1= new ArrayList<>();                   
        List<Boolean> lastID1= new ArrayList<>();
        
        strSQL1=new ArrayList<>();        
        tipoSQL1=new ArrayList<>();        
        lastID1=new ArrayList<>();         
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(Boolean.FALSE);
        String sigla="";
        
        // Each query that follows stops the method with "#ERR:" in wd.labelWord on failure, before
        // any DELETE is sent.
        strSQL.add("SELECT mx_doc_sigla FROM c_operazioni WHERE id="+id_delete);
        tipoSQL.add("select");
        strJson = util.makeStringJsonDB("OFF",tipoSQL, strSQL,null,null,lastID,null);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    rec=arrayJson.getJSONObject(i);
                    sigla=rec.getString("mx_doc_sigla");                    
                } catch (JSONException ex) {
                    wd.labelWord="#ERR:"+ex.toString();
                    return;
                }
            }
        }else{
            wd.labelWord="#ERR:"+data_select;
            return;
        }        
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(Boolean.FALSE);
        // id_sian_deri read here decides, further down, between the plain delete and the delete
        // plus re-insert.
        strSQL.add("SELECT invio_sian_id,cod_oper FROM c_operazioni WHERE id="+id_delete);
        tipoSQL.add("select");
        strJson = util.makeStringJsonDB("OFF",tipoSQL, strSQL,null,null,lastID,null);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+strJson);        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    rec=arrayJson.getJSONObject(i);
                    id_sian_deri=rec.getInt("invio_sian_id");
                    cod_oper_de=rec.getString("cod_oper");
                } catch (JSONException ex) {
                    wd.labelWord="#ERR:"+ex.toString();
                    return;
                }
            }
        }else{
            wd.labelWord="#ERR:"+data_select;
            return;
        }
        int id_mov_=0;        
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(Boolean.FALSE);
        strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
        tipoSQL.add("select");
        strJson = util.makeStringJsonDB("OFF",tipoSQL, strSQL,null,null,lastID,null);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    rec=arrayJson.getJSONObject(i);
                    id_mov_=rec.getInt("id");
                } catch (JSONException ex) {
                    wd.labelWord="#ERR:"+ex.toString();
                    return;
                }
            }
        }else{
            wd.labelWord="#ERR:"+data_select;
            return;
        }
        String mx_doc_sigla="";
        String mx_doc_ser="";
        String mx_doc_num="";
        String mx_doc_causale="";
        String mx_doc_magazzino="";
        String mx_doc_clifor="";
        String mx_doc_cli_cognome="";
        String mx_doc_cli_cod_iso="";
        String mx_doc_cli_nome="";
        String mx_doc_cli_ragsoc="";
        String mx_doc_cli_indirizzo="";
        String mx_doc_cli_cap="";
        String mx_doc_cli_cod_istat="";
        String mx_doc_cli_cod_fiscale="";
        String mx_doc_cli_piva="";
        String mx_doc_cli_pers_giuridica="";
        String mx_doc_cli_tipo="";
        String mx_doc_cli_note="";
        String mx_doc_data="";
        String invio_sian_data="";
        String invio_sian_id="";
        double mx_doc_cali=0.0;
        // This local mx_id shadows the field, so a delete never changes the value used by the
        // form.
        int mx_id=Integer.MAX_VALUE;
        String data_oper="";
        lastID.add(Boolean.FALSE);
        tipoSQL.add("select");
        // MySQL zero dates are turned into NULL and a null cali into 0, so that the JSON reading
        // below gets usable values.
        strSQL.add("SELECT IFNULL(mx_id,"+Integer.MAX_VALUE+") AS mx_id,IF(mx_doc_data='0000-00-00',null,mx_doc_data) AS mx_doc_data,data_oper,IF(ISNULL(cali),0,cali) AS cali,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_magazzino,mx_doc_clifor,mx_doc_cli_nome,mx_doc_cli_ragsoc,mx_doc_cli_indirizzo,mx_doc_cli_cap,mx_doc_cli_cod_istat,mx_doc_cli_cognome,mx_doc_cli_cod_iso,mx_doc_cli_cod_fiscale,mx_doc_cli_piva,mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data,invio_sian_id FROM c_operazioni WHERE id="+id_delete);   
        str = util.makeStringJsonDB("OFF",tipoSQL, strSQL,null,null,lastID,null);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+str);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) { 
                rec=arrayJson.getJSONObject(i);
                // A "null" mx_id becomes Integer.MAX_VALUE, the same default used by resetta() and
                // modifica().
                mx_id=Integer.parseInt(rec.get("mx_id").toString().replace("null", String.valueOf(Integer.MAX_VALUE)));
                mx_doc_sigla=rec.getString("mx_doc_sigla");
                mx_doc_ser=rec.getInt("mx_doc_ser")+"";
                mx_doc_num=rec.getInt("mx_doc_num")+"";
                mx_doc_causale=rec.getInt("mx_doc_causale")+"";
                mx_doc_magazzino=rec.getInt("mx_doc_magazzino")+"";
                // Text columns returned as "null" become "" before being copied into the
                // replacement row.
                mx_doc_clifor=rec.getString("mx_doc_clifor").replace("null", "")+"";
                mx_doc_cli_cognome=rec.getString("mx_doc_cli_cognome").replace("null", "")+"";
                mx_doc_cli_nome=rec.getString("mx_doc_cli_nome").replace("null", "")+"";
                mx_doc_cli_ragsoc=rec.getString("mx_doc_cli_ragsoc").replace("null", "")+"";
                mx_doc_cli_indirizzo=rec.getString("mx_doc_cli_indirizzo").replace("null", "")+"";
                mx_doc_cli_cap=rec.getString("mx_doc_cli_cap").replace("null", "")+"";
                mx_doc_cli_cod_istat=rec.getString("mx_doc_cli_cod_istat").replace("null", "")+"";
                mx_doc_cli_cod_iso=rec.getString("mx_doc_cli_cod_iso").replace("null", "")+"";
                mx_doc_cli_cod_fiscale=rec.getString("mx_doc_cli_cod_fiscale").replace("null", "")+"";
                mx_doc_cli_piva=rec.getString("mx_doc_cli_piva").replace("null", "")+"";
                mx_doc_cli_pers_giuridica=rec.getString("mx_doc_cli_pers_giuridica").replace("null", "")+"";
                mx_doc_cli_note=rec.getString("mx_doc_cli_note").replace("null", "")+"";
                mx_doc_cli_tipo=rec.getString("mx_doc_cli_tipo").replace("null", "")+"";
                mx_doc_data=rec.getString("mx_doc_data").replace("null", "")+"";
                invio_sian_data=rec.getString("invio_sian_data").replace("null", "")+"";
                mx_doc_cali=rec.getDouble("cali");
                data_oper=rec.getString("data_oper");
                // An empty send date is stored back as '0000-00-00'.
                if(invio_sian_data.equals("")) invio_sian_data="0000-00-00";
                invio_sian_id=rec.getInt("invio_sian_id")+"";
            }
        }else{
            wd.labelWord="#ERR:"+data_select;
            return;
        }             
////<editor-fold defaultstate="collapsed" desc="DELETE">
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            int iterator=0;
            // The value arrays have one row per statement: row 0 belongs to the DELETE, and row 1,
            // present only when id_sian_deri is above zero, belongs to the re-insert.
            if(id_sian_deri>0){                                    
                tipo_ins=new String[2][28];
                valore=new String[2][28];
            }else{
                tipo_ins=new String[1][14];
                valore=new String[1][14];
            }
            lastID.add(Boolean.FALSE);                     
            // The DELETE comes first in the batch, so the replacement row is inserted only after
            // the old row is gone.
            strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);                        
            tipoSQL.add("delete");
            lenghtBidimensionalArray.add(0);
            // The DELETE takes no bound values; its row gets an empty entry to keep the arrays
            // lined up with the statements.
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
////</editor-fold>

         
          if(id_sian_deri>0){
            String val1="";            
            // "SR" is the cod_oper given to the replacement row; refreshLista() lists both VE and
            // SR operations.
            val1="SR";
            //c_operazioni
            sqlUtil.insert_c_operazioni(GLOBAL_AZIENDA,GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, val1, data_oper,"0", mx_doc_sigla,  mx_doc_ser, mx_doc_num, mx_doc_causale,  mx_doc_magazzino,  mx_doc_clifor, "", "", mx_doc_cli_ragsoc, mx_doc_cli_indirizzo,  mx_doc_cli_cap, mx_doc_cli_cod_istat,  mx_doc_cli_cod_iso, mx_doc_cli_cod_fiscale, mx_doc_cli_piva, mx_doc_cli_pers_giuridica, "", mx_doc_cli_tipo, "C", "", invio_sian_id, GLOBAL_CODCOMM, "", "", "1", "", "", "", String.valueOf(mx_id),"", "", "", "");
            // sqlUtil's lists are appended right after insert_c_operazioni, before any other
            // sqlUtil call could change them.
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            tipo_ins[iterator]=sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
      }   
          // The DELETE and the optional insert go to the server in one request; a reply with
          // "#ERR:" is passed on through wd.labelWord.
          strJson = util.makeStringJsonDB("ON",tipoSQL, strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
          data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+strJson);          
          if(data_select.contains("#ERR:")){
                wd.labelWord="#ERR:"+data_select;
                return;
          }
    }

    /**
     * Shows check_idSian_ve with the stored invio_sian_id as its text when the id is above zero.
     * The box is ticked only when a real send date is stored.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException{
        List<String> tipoSQL;                   
        List<String> strSQL;
        List<String> strSQL1;
        List<Boolean> lastID;
        tipoSQL=new ArrayList<>();
        strSQL=new ArrayList<>();
        strSQL1=new ArrayList<>();
        lastID=new ArrayList<>();        
        String str="";
        String data_select="";
        String[][] tipo_ins=null;
        String[][] valore=null;
         String ente_cert_vecchio="";
        String ente_cert = "";       
        lastID.add(Boolean.FALSE);       
        String data_ido_vecchio="";
        int id_sian=0;
        String data_sian="";
        lastID.add(Boolean.FALSE);
        tipoSQL.add("select");
        // Zero dates come back as null, and the JSON reader then yields the text "null" that is
        // tested below.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");
        str = util.makeStringJsonDB("OFF",tipoSQL, strSQL,null,null,lastID,null);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+str);        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {                
                rec=arrayJson.getJSONObject(i);
                id_sian=rec.getInt("invio_sian_id");
                data_sian=rec.getString("invio_sian_data");
            }
            // For an id of 0 or below, the box and label are hidden and the text is set to "0",
            // which insert_update() reads as "no progressive number".
            if (id_sian>0){
                label_Sian_ve.setVisible(true);
                check_idSian_ve.setVisible(true);
                check_idSian_ve.setText(id_sian+"");
                // The box is ticked only when the date is not "", not "0000-00-00" and not "null".
                if(!data_sian.equals("")){
                    if(!data_sian.equals("0000-00-00")){
                        if(data_sian.equals("null")){
                            check_idSian_ve.setSelected(false);
                        }else{
                            check_idSian_ve.setSelected(true);
                        }
                    }else{
                        check_idSian_ve.setSelected(false);
                    }
                }else{
                    check_idSian_ve.setSelected(false);
                }
            }else{
                check_idSian_ve.setSelected(false);
                check_idSian_ve.setText("0");
                label_Sian_ve.setVisible(false);
                check_idSian_ve.setVisible(false);
            }
        }else{
            // An error is reported through wd.labelWord; the box keeps its earlier state.
            wd.labelWord="#ERR:"+data_select;
            return;
        }        
    }

    /**
     * Loads the operation selected by idRowSelected from the server and fills the
     * form fields and the vessel, lot and kilogram tables.
     */
    public void modifica( int id_row) throws JSONException, ParseException, IOException, FileNotFoundException, URISyntaxException {
        
        num_prot_vecchio = "";
        idRowSelected = id_row; // the query below reads idRowSelected, which the MD launch (FXMLDocumentController) does not set
        
         // Parameters are read once here; KG_ROUNDUP is taken from this map for the vessel rows
         // below.
         HashMap lis = FXMLDocumentController.util.getParameters();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List< Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        lastID.add(false);
        int id_sian = 0;
        String data_sian = "";
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID.add(false);
        String mx_doc_clifor = "";
        String mx_doc_cli_tipo = "";
        // One row per movement of the operation (GROUP BY b.id). Operation-level columns such as
        // sigla, date and customer repeat on every row, and customer name and code come from the
        // address table or, if missing, from the customer register.
        strSQL.add("SELECT IFNULL(a.mx_id,2147483647) AS mx_id,IFNULL(a.data_inizio_trasp,'') AS data_inizio_trasp,IFNULL(a.data_doc,'') AS data_doc,IFNULL(a.mx_doc_clifor_key,'') AS mx_doc_clifor_key,a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num,a.mx_doc_causale,a.mx_doc_clifor AS mx_doc_vech,IF(IFNULL(t.codice,'')='',tt.codice,t.codice) AS mx_doc_clifor,IF(IFNULL(tt.id,'')='',IF(IFNULL(t.rag_soc,'')='',CONCAT(IFNULL(t.cognome,''),IFNULL(t.nome,'')),t.rag_soc),\n"
                + "IF(IFNULL(tt.descrizione,'')='',IF(IFNULL(t.rag_soc,'')='',CONCAT(IFNULL(t.cognome,''),IFNULL(t.nome,'')),t.rag_soc),tt.descrizione)) AS rag_soc,a.mx_doc_magazzino,a.mx_doc_cli_cognome,a.mx_doc_cli_tipo,a.numero_doc_giustificativo,a.mx_doc_cli_nome,a.mx_doc_cli_ragsoc,a.mx_doc_cli_indirizzo,a.mx_doc_cli_cap,a.mx_doc_cli_cod_istat,a.data_doc_giustificativo,z.sian_volume_nominale,b.cod_prod_mx,b.gg_invecchiamento,a.cod_esonero_deroga,z.sian_massa_volumica,b.tenore_zucchero,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id AS id_movimento,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,IFNULL(dd.serie,'') AS fa_serie,IFNULL(dd.n_etic_mov_da,0) AS fa_da,IFNULL(dd.n_etic_mov_a,0) AS fa_a,IFNULL(dd.qta_mov,0) AS fa_qta FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN c_movimenti_etic AS dd ON b.id=dd.id_mov LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf AND z.cod_committente=b.cod_committente LEFT JOIN gen_ana_clifor  AS t ON a.azienda=t.azienda AND a.sotto_az=t.sotto_az AND a.mx_doc_clifor=t.codice LEFT JOIN gen_ana_indirizzi  AS tt ON a.azienda=tt.azienda AND a.sotto_az=tt.sotto_az AND a.mx_doc_clifor=tt.codice WHERE a.id=" + idRowSelected + " GROUP BY b.id ");
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray array; 
            array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            // Each movement becomes one row in the vessel, lot or weight table, chosen below from
            // its stato fisico and unit of measure.
            for (int j = 0; j < array.length(); j++) {
                
                JSONObject obj = array.getJSONObject(j);

                String sigla = obj.getString("mx_doc_sigla");
                int serie = obj.getInt("mx_doc_ser");
                // A null mx_id becomes Integer.MAX_VALUE; the field keeps the value of the last
                // row, and every row carries the same operation value.
                mx_id = Integer.parseInt(obj.get("mx_id").toString().replace("null", "2147483647"));

              
                int numero = obj.getInt("mx_doc_num");
                String data_oper = obj.getString("data_oper");
             
                int id_movimento = obj.getInt("id_movimento");
                // Stored in the fields so that the next insert_update() writes them back
                // unchanged.
                data_inizio_trasp = obj.get("data_inizio_trasp").toString();
                data_doc = obj.get("data_doc").toString();

                mx_doc_clifor = obj.getString("mx_doc_clifor");
                mx_doc_clifor_key = obj.getString("mx_doc_clifor_key");
                mx_doc_cli_tipo = obj.getString("mx_doc_cli_tipo").replace("null", "") + "";

                String prodotto = obj.getString("codice");

                String fa_serie = obj.getString("fa_serie");

                String fa_da = obj.get("fa_da").toString();
                String fa_a = obj.get("fa_a").toString();
                obj.get("fa_qta").toString();

                String rag_soc = obj.getString("rag_soc");

                 String prodottodescr = obj.getString("descrizione");

                String cod_prod_mx = obj.getString("cod_prod_mx");

                String stato_fisico = obj.getString("cod_stato_fisico");

                obj.getDouble("sian_volume_nominale");

                

                double massaVolumica = obj.getDouble("sian_massa_volumica");

                String titoloalcoltot = obj.getString("titolo_alcol_tot");

                String titoloalcolpot = obj.getString("titolo_alcol_pot");

                String titoloalcoleff = obj.getString("titolo_alcol_eff");

                String percigp = obj.getString("perc_igp");

                String tenorezucchero = obj.getString("tenore_zucchero");

                

                String codiceVasca = "";
                int id_vasca = 0;

                double giacenzaVasca = 0;
                 double capacitaVasca = 0;

               

                // Movements are stored as negative outgoing quantities; the sign is flipped for
                // display, so -100 litres shows as 100.
                double litri = obj.getDouble("litri") * -1;

                double qta = obj.getDouble("qta") * -1;

                double qta_mov = 0;

                String n_protocollo = obj.getString("num_prot_ido");
                String ente_cert = obj.getString("ente_cert");
                String data_ido = obj.getString("data_ido").replace("null", "");
                String cod_esonero_deroga = obj.getString("cod_esonero_deroga");

                String data_docgiust = obj.getString("data_doc_giustificativo").replace("null", "");
                String num_docgiust = obj.getString("numero_doc_giustificativo").replace("null", "");
                String note = obj.getString("note");
                String gg_invecchiamento = obj.getString("gg_invecchiamento");
                
                 // A note stored as NULL arrives as "null" and is shown as empty.
                 if (note.equals("null")) {
                    note = note.replace("null", "");
                }

                CodiceDescrizione ente = null;

                // The ente is stored by description; getIdEnteCertificatore supplies its id, and
                // without an id the row gets no ente.
                if (!ente_cert.equals("")) {
                    String id_ente = FXMLDocumentController.ricerca.getIdEnteCertificatore(ente_cert);

                    if (!id_ente.equals("")) {
                        ente = new CodiceDescrizione(id_ente, ente_cert);

                    }
                }

                // The unit of measure comes from the product's category and decides between the
                // vessel and weight tables.
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

                // A stato fisico other than "1" and other than empty makes this a lot row,
                // whatever its unit.
                if (!stato_fisico.equals("1") && !stato_fisico.equals("")) {
                    tipoSQL = new ArrayList<>();
                    strSQL = new ArrayList<>();

                    lastID = new ArrayList<>();
                    lastID.add(false);
                    tipoSQL.add("select");
                    // Reads the lot of this movement; confez gives the number of packages shown in
                    // the lot row.
                    strSQL.add("SELECT * FROM (SELECT b.qta AS kg,b.cod_prod_mx AS cod_prod_mx,IFNULL(c.serie,'') AS serie,IFNULL(c.qta_mov,0) AS qta_mov ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da,a.cod_lotto,b.cod_tipo_vino,b.num_prot_ido,b.confez,b.volume,b.qta,b.litri,b.azienda,b.sotto_az,b.icqrf,b.cod_committente  FROM c_movimenti_lotti As a LEFT JOIN c_movimenti AS b ON b.id=a.id_mov LEFT JOIN c_movimenti_etic AS c ON b.id=c.id_mov WHERE b.id=" + id_movimento + ") AS x LEFT JOIN gen_tipo_vino_ana AS y ON x.cod_tipo_vino=y.codice AND x.azienda=y.azienda AND x.sotto_az=y.sotto_az AND x.icqrf=y.icqrf AND x.cod_committente=y.cod_committente ");
                    str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                    String  codiceLotto  = "";
                   

                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                        // If the movement has several lot rows, the last one's code and confez are
                        // kept.
                        for (int k = 0; k < arrayJson.length(); k++) {

                            try {
                                JSONObject recd = arrayJson.getJSONObject(k);

                                codiceLotto = recd.getString("cod_lotto");
                               qta_mov = recd.getDouble("confez");

                             

                            } catch (Exception ex) {
                                wd.labelWord="#ERR:"+ex.toString();
                            }
                        }

                        // A throwaway ComboBox over lista_tenorezucchero picks the matching entry.
                        // An empty code selects the first entry, which is the null placeholder.
                        ComboBox g = new ComboBox();
                        g.setItems(lista_tenorezucchero);
                        if (tenorezucchero.equals("")) {
                            g.getSelectionModel().selectFirst();
                        } else {
                            g.getSelectionModel().select(tenorezucchero);
                        }
                        CodiceDescrizione s = (CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                        Date date = null;

                        // data_ido is parsed as "yyyy-MM-dd"; an empty value leaves the date null.
                        if (!data_ido.equals("")) {
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            date = format.parse(data_ido);

                        }
                       
                        // The lot row is built with the package count from the lot query and the
                        // label series and range from the main query.
                        lista_lotto_ve.add(new ColumnTablePoolCompleta(0,prodotto, prodottodescr, "", "",  0.0, 0.0, percigp, titoloalcoltot, titoloalcolpot, titoloalcoleff, s, 0.0, 0.0, false, gg_invecchiamento, n_protocollo, ente, date, cod_prod_mx, "", codiceLotto,qta_mov, fa_serie, fa_da, fa_a, "", "", "", "","", "", 0.0));
                    } else {
                        wd.labelWord="#ERR:"+data_select;
                    }

                } else if ((um.toLowerCase().equals("kg") && massaVolumica > 0) || um.toLowerCase().equals("l")) {

                    // Vessel rows: products in litres, or in kg with a density above zero.
                    tipoSQL = new ArrayList<>();
                    strSQL = new ArrayList<>();

                    lastID = new ArrayList<>();
                    lastID.add(false);
                    tipoSQL.add("select");
                    // For each vessel of this movement, returns the movement quantity as a
                    // positive value and the sum of all that vessel's movements as giacenza.
                    strSQL.add("SELECT x.flg_invio_sian,x.capacita,x.codice_vaso,x.descr_vaso,ABS(x.qta_mov) AS qta_mov,x.id,x.id_mov_gen,SUM(y.qta_mov) AS giacenza FROM (SELECT a.flg_invio_sian,a.qta_mov,b.codice_vaso,b.descr_vaso,b.capacita,b.id,a.id AS id_mov_gen FROM (SELECT flg_invio_sian,qta_mov,id_vaso,id_mov,id,cod_tipo_vino FROM gen_vasi_vinari_mov WHERE id_mov=" + id_movimento + ") AS a LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id GROUP BY a.id_vaso) AS x LEFT JOIN gen_vasi_vinari_mov AS y ON x.id=y.id_vaso GROUP BY y.id_vaso");
                    str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

                    if (!data_select.contains("#ERR:")) {
                      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                        for (int k = 0; k < arrayJson.length(); k++) {

                            try {
                                JSONObject recd = arrayJson.getJSONObject(k);

                                // Each returned vessel becomes its own row in the vessel table.
                                id_vasca = recd.getInt("id");
                                codiceVasca = recd.getString("codice_vaso");
                                String descrVasca = recd.getString("descr_vaso");

                                capacitaVasca = 0;
                                giacenzaVasca = recd.getDouble("giacenza");

                                qta_mov = recd.getDouble("qta_mov");

                                double residuo = 0;

                                // Current stock, capacity and residue of the vessel for this
                                // product replace the values from the query above; the product
                                // code is escaped with sqlLiteral.
                                JSONArray arrayd = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id_vasca + " AND cod_tipo_vino='" + sqlLiteral(prodotto) + "' GROUP BY id ", false);

                                for (int p = 0; p < arrayd.length(); p++) {
                                    JSONObject recde = arrayd.getJSONObject(p);
                                    recde.getInt("id");
                                    giacenzaVasca = recde.getDouble("giacenza");
                                    capacitaVasca = recde.getDouble("capacita");
                                    residuo = recde.getDouble("residuo");

                                }
                                Date date = null;

                                if (!data_ido.equals("")) {
                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    date = format.parse(data_ido);

                                }
                                double kg = 0;

                                // For kg products the kilograms are litres times density: 100 L at
                                // a density of 1.2 gives 120 kg, rounded up when KG_ROUNDUP is
                                // set.
                                if ((um.toLowerCase().equals("kg") && massaVolumica > 0)) {

                                   

                                    if (massaVolumica > 0) {
                                        kg = qta_mov * massaVolumica;

                                    } else {
                                        kg = qta_mov;
                                    }

                                    // The parameter is cast straight to Boolean, so it must be
                                    // present as a Boolean in the map.
                                    boolean KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");

                                    if (KG_ROUNDUP) {
                                        kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                    }

                                } else {

                                    kg = qta_mov;

                                }

                                boolean relbool = false;

                                // flg_invio_sian 1 ticks the send box of the row; any other value
                                // leaves it unticked.
                                if (recd.getInt("flg_invio_sian") == 1) {
                                    relbool = true;
                                }

                                ComboBox g = new ComboBox();
                                g.setItems(lista_tenorezucchero);
                                if (tenorezucchero.equals("")) {
                                    g.getSelectionModel().selectFirst();
                                } else {
                                    g.getSelectionModel().select(tenorezucchero);
                                }
                                CodiceDescrizione s = (CodiceDescrizione) g.getSelectionModel().getSelectedItem();

                                // Stock, residue, litres and kilograms are rounded to three
                                // decimals with MyMathRound before being shown.
                                lista_vasca_ve.add(new ColumnTablePoolCompleta(id_vasca, prodotto, prodottodescr, codiceVasca, descrVasca,FXMLDocumentController.util.MyMathRound(giacenzaVasca,3),FXMLDocumentController.util.MyMathRound(residuo,3), percigp, titoloalcoltot, titoloalcolpot, titoloalcoleff, s, FXMLDocumentController.util.MyMathRound(qta_mov,3),FXMLDocumentController.util.MyMathRound(kg,3), relbool, gg_invecchiamento, n_protocollo, ente, date, cod_prod_mx, "", "", 0.0, fa_serie, fa_da, fa_a, "", "", "", "", "", "", capacitaVasca));
                            } catch (Exception ex) {
                                wd.labelWord="#ERR:"+ex.toString();
                            }

                        }

                    } else {
                        wd.labelWord="#ERR:"+data_select;
                    }

                } else {

               // Weight rows: the sign of the stored quantity is flipped, and the same value is
               // used for both quantity columns.
               qta_mov =obj.getDouble("qta")*-1;
                
                

                
                    ComboBox g = new ComboBox();
                    g.setItems(lista_tenorezucchero);
                    if (tenorezucchero.equals("")) {
                        g.getSelectionModel().selectFirst();
                    } else {
                        g.getSelectionModel().select(tenorezucchero);
                    }
                    CodiceDescrizione s = (CodiceDescrizione) g.getSelectionModel().getSelectedItem();

                   
                    // The row id is the movement id, unlike vessel rows, where it is the vessel
                    // id.
                    lista_kg_ve.add(new ColumnTablePoolCompleta(id_movimento, prodotto, prodottodescr, "", "", 0.0, 0.0, "", "", "", "", s, qta_mov, qta_mov, false, gg_invecchiamento, "", null, null, cod_prod_mx, "", "", 0.0, fa_serie, fa_da, fa_a, "", "", "", "", "", "", 0.0));
                }
                
                String codf=mx_doc_clifor;
              
                // Form controls are set through Platform.runLater. Each row queues its own update,
                // so the last row's values win; they repeat on every row anyway.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        editText_codcli_ussd.setText(codf);
                        txt_descrcli.setText(rag_soc);
                        // data_oper must be an ISO date, or LocalDate.parse throws inside the
                        // queued runnable.
                        LocalDate lt= LocalDate.parse(data_oper);
                        
                         if(!data_docgiust.equals("")){
                        LocalDate lwt= LocalDate.parse(data_docgiust);
                        if(lwt!=null){
                            dtp_docgiustificativo_ussd.setValue(lwt);
                        
                      }
                        
                        }else{
                         dtp_docgiustificativo_ussd.setValue(null);
                        }
                        
                        dtp_data_ve.setValue(lt);
                        
                        
                        
                         
                         // An empty code or "0" selects the first entry, which is the null "no
                         // causale" placeholder.
                         if(cod_esonero_deroga.equals("")){
                    cmbx_esoneroderoga_ve.getSelectionModel().selectFirst();
                    }else if(cod_esonero_deroga.equals("0")){
                     cmbx_esoneroderoga_ve.getSelectionModel().selectFirst();   
                    }else{
                         cmbx_esoneroderoga_ve.getSelectionModel().select(cod_esonero_deroga);
                        
                    }
                        editText_numerodocgiust_ussd.setText(num_docgiust);
                        // The combo is selected with the sigla text, and the listener from
                        // initialize() then enables or disables serie and numero.
                        cmbx_sigla_ve.getSelectionModel().select(sigla);
                        editText_numero_ve.setText(numero+"");
                        editText_serie_ve.setText(serie+"");
                    }
                });
               
                // Unlike the other fields, the note is set on the thread running modifica.
                note_ussd.setText(note);
            }
 
            // The lists were filled in place, so setItems simply rebinds the tables to them.
            table_vasca_ve.setItems(lista_vasca_ve);
            table_lotto_ve.setItems(lista_lotto_ve);
            table_kg_ve.setItems(lista_kg_ve);

            // From here the next save replaces the loaded operation instead of creating a new one.
            flag_modifica = true;
            
           
            
        } else {
            wd.labelWord="#ERR:"+data_select;
        }
    }

    /**
     * Same escaping as sqlStringLiteral, without the null check.
     */
    private static String sqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    //Crea o modifica l'operazione con i movimenti di vasca, imbottigliamento e kg e la invia al server
    private void insert_update(String data_oper, String sigla, String serie, String numero, int id_oper, String codice_esonero_deroga, String data_docgiust, String num_docgiust, String note, String mx_doc_rag_soc, String mx_doc_indirizzo, String mx_doc_localita, String mx_doc_cap, String mx_doc_provincia, String mx_doc_codfiscale, String mx_doc_piva, String mx_doc_pergiu, String mx_doc_clifor, String cod_istat, String cod_iso, String mx_doc_tipo) throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        // Builds the whole save as one batch of parallel lists: statement, type, length, lastID,
        // plus value arrays keyed by position in ipos/alores. Every step must add one entry to
        // each list and increment iterator, or the arrays stop lining up with the statements.
        int iteratorProdotto = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String testo = "";
        String data_select = "";
        String[] resw = new String[1];
        resw[0] = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        // Keyed by iterator, the position of the statement in the batch;
        // HashMapBidimensionalTOArrayBidimensional turns them into the value arrays at the end.
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        int iterator = 0;
        String mx_art = "";
        String mx_doc_sigla = sigla;
        String mx_doc_causale = "0";
        // The warehouse is always GLOBAL_MAGAZZINO, not the one stored on a loaded operation.
        String mx_doc_magazzino = FXMLDocumentController.GLOBAL_MAGAZZINO;

        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();

        int controllocheckid = 0;

        if (Integer.parseInt(check_idSian_ve.getText()) > 0) {
            controllocheckid = 1;
        }

        // When editing, the old operation row is deleted first; the new row is inserted below, so
        // the operation gets a new id.
        if (flag_modifica) {

            tipoSQL.add("delete");
            strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_oper);
            lenghtBidimensionalArray.add(0);
            lastID.add(false);
            resw[0] = "";
            // Statements with no bound values still take a slot in ipos/alores, holding an empty
            // array.
            ipos.put(iterator, resw);
            alores.put(iterator, resw);
            iterator++;

        }

            String val2 = "";

            // "SR" is the cod_oper stored for operations saved from this form.
            val2 = "SR";
      
                // The row gets the passed date as both operation and document date, the form's
                // notes and document fields, the current mx_id, and the fields carried over from
                // modifica().
                sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, val2, data_oper, "0", sigla, serie, numero, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, "", "", mx_doc_rag_soc, mx_doc_indirizzo, mx_doc_cap, cod_istat, cod_iso, mx_doc_codfiscale, mx_doc_piva, mx_doc_pergiu, "", mx_doc_tipo, "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, codice_esonero_deroga, note, "1", data_oper, data_docgiust, num_docgiust, String.valueOf(mx_id), "", mx_doc_clifor_key, data_doc, data_inizio_trasp);
                // sqlUtil's lists are copied right away, before the next sqlUtil call.
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                strSQL.addAll(sqlUtil.strSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;

                tipoSQL.add("insert");
                // LAST_INSERT_ID() is saved in @id_oper right after the operation insert, so every
                // movement and the final UPDATE refer to the new row.
                strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                lastID.add(false);
                resw[0] = "";
                ipos.put(iterator, resw);
                alores.put(iterator, resw);
                iterator++;
               
           
        

        // Weight rows: each becomes a c_movimenti row with negated kilograms in both the quantity
        // and litre fields.
        if (lista_kg_ve.size() > 0) {
            for (int i = 0; i < lista_kg_ve.size(); i++) {
                String prodotto = lista_kg_ve.get(i).getColumn_prodotto();
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                String cod_prod_mx = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);

                // getSianAnaProdotto returns a JSON array or "#ERR"; an error shows an alert and
                // ends the method with no batch sent.
                String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_kg_ve.get(i).getColumn_prodotto());
                if (res.contains("#ERR")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                    return;
                }
                JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                String stato_fisico = "";
                String volumeNominale = "";
                String massaVolumica = "";
                // With several records the last one's values are used; with none, the variables
                // stay "".
                for (int j = 0; j < array.length(); j++) {
                    JSONObject obj = array.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    volumeNominale = String.valueOf(obj.getDouble(("sian_volume_nominale")));
                    massaVolumica = String.valueOf(obj.getDouble(("sian_massa_volumica")));
                    mx_art = obj.getString("mx_art");
                }

                // With no record, the volume is still "" and becomes "0.0". String.valueOf of a
                // double never returns "null", so that test only matches the text itself.
                if (volumeNominale.equals("") || volumeNominale.equals("null")) {
                    volumeNominale = "0.0";
                }
                if (massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")) {
                    massaVolumica = "0.0";
                }

                String tenore = "";
                if (lista_kg_ve.get(i).getColumn_tenorezucchero() != null) {
                    tenore = lista_kg_ve.get(i).getColumn_tenorezucchero().getCodice();
                }
                // Only kg and g products produce a movement; a weight row with another unit is
                // skipped without a message.
                if (um.toLowerCase().equals("kg") || um.toLowerCase().equals("g")) {

                    // Outgoing quantities are stored negated, so 50 kg is written as -50.0.
                    sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto, "", "", "", "0.0", "" + (-1.0 * lista_kg_ve.get(i).getColumn_qtaKg()), "" + (-1.0 * lista_kg_ve.get(i).getColumn_qtaKg()), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, lista_kg_ve.get(i).getColumn_gginvecchiamento(), lista_kg_ve.get(i).getColumn_percigp(), lista_kg_ve.get(i).getColumn_titoloalcoltot(), lista_kg_ve.get(i).getColumn_titoloalcolpot(), lista_kg_ve.get(i).getColumn_titoloalcoleff(), tenore, "", "", "", "", "");
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    strSQL.addAll(sqlUtil.strSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;
                }
            }

        }

        // Vessel rows: one c_movimenti row per vessel, followed by its vessel movement when the
        // product qualifies.
        if (lista_vasca_ve.size() > 0) {
            for (int i = 0; i < lista_vasca_ve.size(); i++) {
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(lista_vasca_ve.get(i).getColumn_prodotto());
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_vasca_ve.get(i).getColumn_prodotto());
                if (res.contains("#ERR")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res.toString());
                    return;
                }
                JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                String stato_fisico = "";
                String volumeNominale = "";
                String massaVolumica = "";
                for (int j = 0; j < array.length(); j++) {
                    JSONObject obj = array.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    volumeNominale = String.valueOf(obj.getDouble(("sian_volume_nominale")));
                    massaVolumica = String.valueOf(obj.getDouble(("sian_massa_volumica")));
                    mx_art = obj.getString("mx_art");
                }

                if (volumeNominale.equals("") || volumeNominale.equals("null")) {
                    volumeNominale = "0.0";
                }
                if (massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")) {
                    massaVolumica = "0.0";
                }

                

              String tenore = "";
                if (lista_vasca_ve.get(i).getColumn_tenorezucchero() != null) {
                    tenore = lista_vasca_ve.get(i).getColumn_tenorezucchero().getCodice();
                }

                // The certification date is formatted as yyyy-MM-dd and the ente as its
                // description, matching how modifica() reads them back.
                String data_ido = "";
                Date ddo = lista_vasca_ve.get(i).getColumn_dataido();
                if (ddo != null) {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    data_ido = dateFormat.format(ddo);
                }

                CodiceDescrizione rtw = lista_vasca_ve.get(i).getColumn_entecert();
                String ente = "";
                if (rtw != null) {
                    ente = rtw.getDescrizione();
                }

                // Quantity is the row's negated kilograms and litres, and the MX article comes
                // from the product's record.
                sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", lista_vasca_ve.get(i).getColumn_prodotto(), lista_vasca_ve.get(i).getColumn_numprot(), ente, data_ido, "0.0", "" + (-1.0 * lista_vasca_ve.get(i).getColumn_qtaKg()), "" + (-1.0 * lista_vasca_ve.get(i).getColumn_qtaL()), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, mx_art, lista_vasca_ve.get(i).getColumn_gginvecchiamento(), lista_vasca_ve.get(i).getColumn_percigp(), lista_vasca_ve.get(i).getColumn_titoloalcoltot(), lista_vasca_ve.get(i).getColumn_titoloalcolpot(), lista_vasca_ve.get(i).getColumn_titoloalcoleff(), tenore, "", "", "", "", "");
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                strSQL.addAll(sqlUtil.strSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;

                tipoSQL.add("insert");
                // @id_mov must be set right after its c_movimenti insert, because the next insert
                // changes LAST_INSERT_ID().
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                resw[0] = "";
                ipos.put(iterator, resw);
                lastID.add(false);
                alores.put(iterator, resw);
                iterator++;

                // Same test as in modifica(): litre products, or kg products with a density above
                // zero, also move the vessel's stock.
                if (((Double.parseDouble(massaVolumica) > 0.0) && (um.toLowerCase().equals("kg"))) || (um.toLowerCase().equals("l"))) {
                    int flg_invio = 0;
                    if (lista_vasca_ve.get(i).getColumn_invio()) {
                        flg_invio = 1;
                    }

                    // The vessel movement holds the row's vessel id, the negated litres and the
                    // row's send flag.
                    sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", lista_vasca_ve.get(i).getColumn_id() + "", "0", val2, lista_vasca_ve.get(i).getColumn_prodotto(), "" + (-1.0 * lista_vasca_ve.get(i).getColumn_qtaL()), FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    strSQL.addAll(sqlUtil.strSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;
                }

            }

        }

        // Lot rows: litres and kilograms come from the package count and the product's nominal
        // volume and density.
        if (lista_lotto_ve.size() > 0) {

            for (int i = 0; i < lista_lotto_ve.size(); i++) {

                
                String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_lotto_ve.get(i).getColumn_prodotto());
                // A lookup error here only shows an alert; the row is skipped and the rest of the
                // batch is still sent.
                if (!res.contains("#ERR")) {
                    JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                    String stato_fisico = "";
                    String volumeNominale = "";
                    String massaVolumica = "";

                    for (int j = 0; j < array.length(); j++) {
                        JSONObject obj = array.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        volumeNominale = String.valueOf(obj.getDouble(("sian_volume_nominale")));
                        massaVolumica = String.valueOf(obj.getDouble(("sian_massa_volumica")));
                    }
                    if (volumeNominale.equals("") || volumeNominale.equals("null")) {
                        volumeNominale = "0.0";
                    }
                    if (massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")) {
                        massaVolumica = "0.0";
                    }

                    // Litres are packages times nominal volume, and kilograms are litres times
                    // density when it is above zero: 12 packages of 0.75 give 9.0 L, and at 1.2
                    // that is 10.8 kg.
                    double qtaL = (double) lista_lotto_ve.get(i).getColumn_nconfez() * (Double.parseDouble(volumeNominale));
                    double qtaKg = 0.0;
                    if (Double.parseDouble(massaVolumica) > 0.0) {
                        qtaKg = qtaL * Double.parseDouble(massaVolumica);
                    } else {
                        qtaKg = qtaL;
                    }
                    String tenore = "";
                    if (lista_lotto_ve.get(i).getColumn_tenorezucchero() != null) {
                        tenore = lista_lotto_ve.get(i).getColumn_tenorezucchero().getCodice();
                    }

                    String data_ido = "";
                    Date ddo = lista_lotto_ve.get(i).getColumn_dataido();
                    if (ddo != null) {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        data_ido = dateFormat.format(ddo);
                    }
                    CodiceDescrizione rtw = lista_lotto_ve.get(i).getColumn_entecert();
                    String ente = "";
                    if (rtw != null) {
                        ente = rtw.getDescrizione();
                    }
                    // The movement stores the nominal volume, the negated kilograms and litres and
                    // the package count, with the row's MX product code as article.
                    sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", lista_lotto_ve.get(i).getColumn_prodotto(), lista_lotto_ve.get(i).getColumn_numprot(), ente, data_ido, volumeNominale, "" + (-1.0 * qtaKg), "" + (-1.0 * qtaL), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", lista_lotto_ve.get(i).getColumn_nconfez() + "", FXMLDocumentController.GLOBAL_CODCOMM, lista_lotto_ve.get(i).getColumn_prodottoMexal(), lista_lotto_ve.get(i).getColumn_gginvecchiamento(), lista_lotto_ve.get(i).getColumn_percigp(), lista_lotto_ve.get(i).getColumn_titoloalcoltot(), lista_lotto_ve.get(i).getColumn_titoloalcolpot(), lista_lotto_ve.get(i).getColumn_titoloalcoleff(), tenore, "", "", "", "", "");
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    strSQL.addAll(sqlUtil.strSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;

                    tipoSQL.add("insert");
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArray.add(0);
                    resw[0] = "";
                    lastID.add(false);
                    ipos.put(iterator, resw);
                    alores.put(iterator, resw);
                    iterator++;

                    // Single quotes in the lot code are escaped as \' before the code is passed to
                    // insert_c_movimenti_lotti; the package count goes in negated.
                    sqlUtil.insert_c_movimenti_lotti("@id_mov", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, lista_lotto_ve.get(i).getColumn_lotto().replace("'", "\\'") + "", -1.0 * lista_lotto_ve.get(i).getColumn_nconfez() + "", FXMLDocumentController.GLOBAL_ICQRF, lista_lotto_ve.get(i).getColumn_prodottoMexal(), FXMLDocumentController.GLOBAL_CODCOMM);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    strSQL.addAll(sqlUtil.strSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));

                    iterator++;
                    String fa_serie = lista_lotto_ve.get(i).getColumn_serie();
                    String fa_da = lista_lotto_ve.get(i).getColumn_da();
                    String fa_a = lista_lotto_ve.get(i).getColumn_a();

                    // Labels are written only when the operation's serie is not empty; the row's
                    // own series, start and end go into the record.
                    if (!serie.equals("")) {
                        String tot = "";

                        if (tot.equals("")) {
                            tot = "0";
                        }
                        if (fa_da.equals("")) {
                            fa_da = "0";
                        }
                        if (fa_a.equals("")) {
                            fa_a = "0";
                        }

                        // tot is fa_a minus fa_da plus one: da 101 and a 112 give "12". A row with no a gives "0".
                        tot = String.valueOf(fa_a.equals("0") ? 0 : Integer.parseInt(fa_a) - Integer.parseInt(fa_da) + 1);
                        sqlUtil.insert_c_movimenti_etic(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "0", "@id_mov", lista_lotto_ve.get(i).getColumn_prodotto(), lista_lotto_ve.get(i).getColumn_lotto(), data_oper, fa_serie, tot, fa_da, fa_a, FXMLDocumentController.GLOBAL_ICQRF, "0", FXMLDocumentController.GLOBAL_CODCOMM);
                        tipoSQL.addAll(sqlUtil.tipoinsSQL);
                        strSQL.addAll(sqlUtil.strSQL);
                        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                        lastID.addAll(sqlUtil.lastID);
                        ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                        iterator++;
                    }

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res.toString());
                }
            }
        }

        // Only an operation whose box text is above zero gets this UPDATE; new operations keep
        // what insert_c_operazioni wrote.
        if (Integer.parseInt(check_idSian_ve.getText().trim()) > 0) {
            boolean er = check_idSian_ve.isSelected();
            String hj = "UPDATE c_operazioni SET invio_sian_id=";

            // A ticked box, or an unticked one without the PROCEDI confirmation, keeps the id and
            // sets the send date to today.
            if (er) {
                hj += Integer.parseInt(check_idSian_ve.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";

            } else {
                // Only when the user confirmed the loss with PROCEDI are the id and the date
                // cleared.
                if (!er && !controlIfChangeDate) {
                    hj += Integer.parseInt(check_idSian_ve.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                } else if (!er && controlIfChangeDate) {
                    hj += "0,invio_sian_data='0000-00-00' ";
                }
            }

            // @id_oper points the UPDATE at the row inserted in this batch, not the deleted one.
            hj += "WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipoSQL.add("update");
            resw[0] = "";
            lastID.add(false);
            ipos.put(iterator, resw);
            alores.put(iterator, resw);
            iterator++;
        }

        //collega all'operazione i documenti Mexal (sigla|serie|numero|data|tipo|causale|magazzino)
        for (int i = 0; i < docsMX.size(); i++) {
            // Same descriptor layout as in salva(); field 4 is stored as the movement type of the
            // MX link.
            String[] campi = docsMX.get(i).trim().split("\\|");
            String siglae = campi[0];
            int seriee = (int) Math.floor(Double.parseDouble(campi[1]));
            int numeroe = (int) Math.floor(Double.parseDouble(campi[2]));
            int causale = (int) Math.floor(Double.parseDouble(campi[5]));
            int magazzinoe = (int) Math.floor(Double.parseDouble(campi[6]));
            String anno = campi[3].substring(0, 4);
            String mese = campi[3].substring(5, 7);
            String gg = campi[3].substring(8, 10);

            String datae = anno + "-" + mese + "-" + gg;
            String tipo_mov = campi[4];

            // Each created MX document is linked to the new operation through @id_oper.
            sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", siglae, seriee + "", numeroe + "", datae, causale + "", magazzinoe + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            strSQL.addAll(sqlUtil.strSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

        }

        // Converts the position-keyed maps into the two arrays makeStringJsonDB expects.
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        
        // The whole batch goes out in one request; none of it is sent before this point.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The raw reply goes into the label; the end handler in lancio() treats it as failure when
        // it contains "#ERR".
        wd.labelWord = data_select;

    }

    /**
     * Reloads table_operazioni with the VE and SR operations of the current company keys, newest
     * first, from the cut-off date onward.
     */
    public void refreshLista() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lista_operazioni.clear();

        lastID.add(false);

        // The cut-off is computed by getDateBeforeDate from the negated WBS_SHOW_LISTE_OPERAZIONI,
        // so that parameter must be set first.
        LocalDate data_back = FXMLDocumentController.util.getDateBeforeDate(-WBS_SHOW_LISTE_OPERAZIONI);
        LocalDate data_curr = LocalDate.now();

        // Only operations with an empty or NULL tipo_oper are listed; the cod_oper column shows
        // sian_cod_oper from gen_t_oper_sian.
        String sql = "SELECT a.invio_sian_id,j.sian_cod_oper AS cod_oper,a.id,a.data_oper,a.icqrf,a.azienda,a.sotto_az,b.qta,a.mx_doc_sigla," +
                     "mx_doc_ser,mx_doc_num,SUM(b.litri) AS litri FROM c_operazioni AS a" +
                     " LEFT JOIN c_movimenti AS b ON a.id=b.id_oper" +
                     " LEFT JOIN gen_t_oper_sian AS j ON a.cod_oper=j.tipo_oper" +
                     " WHERE (a.cod_oper='VE' OR a.cod_oper='SR') AND (a.tipo_oper='' OR a.tipo_oper IS NULL)" +
                     " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'" +
                     " AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'" +
                     " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'" +
                     " AND a.data_oper>='" + data_back.toString() + "'" +
                     "  GROUP BY a.id ORDER BY a.data_oper DESC,a.id DESC ";

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                      FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                      "dbInteraction#@" + strJson);

        if ( !data_select.contains("#ERR:") ) {
            JSONObject rec;
            String currentDate;
            int i;
            lista_operazioni.clear();
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            //Fase di popolamento della lista:
            for(i = 0; i < arrayJson.length() ; i++){
                try {
                    rec = arrayJson.getJSONObject(i);
                    currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                    // The progressive column is filled from invio_sian_id.
                    lista_operazioni.add(new ColumnTableOperazioniDocumenti(false,
                            rec.getInt("id"),
                            currentDate,
                            rec.getString("cod_oper"),
                            rec.getString("mx_doc_sigla"),
                            rec.getInt("mx_doc_ser"),
                            rec.getInt("mx_doc_num"),
                            rec.getInt("invio_sian_id")));
                } catch (JSONException | ParseException ex) {
                          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                          return;
                }
            }
             //Assegnazione contenuto vettore ad istanza cella tabella:
            table_operazioni.setItems(lista_operazioni);

        }
        else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }

    }

    /**
     * Wires the sigla listener and every table column, reads the parameters, then resets the form,
     * loads the list and fills the ente and sugar-content lists. Any JSON, I/O or URI error is
     * only logged.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        try {
            // The listener makes the numero and serie fields match the sigla rules used by
            // salva().
            cmbx_sigla_ve.valueProperty().addListener(new ChangeListener<CodiceDescrizione>() {

                @Override
                public void changed(ObservableValue<? extends CodiceDescrizione> observable, CodiceDescrizione oldValue, CodiceDescrizione newValue) {
                    if (newValue != null) {
                        String codice = newValue.getCodice();
                        // IS and SL get numero locked at "0", since their number comes from the MX
                        // document, and serie stays editable.
                        if (!codice.equals("") && codice.equals("IS")) {
                            editText_numero_ve.setDisable(true);
                            editText_numero_ve.setText("0");
                            editText_serie_ve.setDisable(false);
                        } else if (!codice.equals("") && codice.equals("SL")) {
                            editText_numero_ve.setDisable(true);
                            editText_numero_ve.setText("0");
                            editText_serie_ve.setDisable(false);
                        } else if (!codice.equals("") && codice.equals("MVV")) {
                            // MVV locks both fields at "0", because salva() requires the
                            // justifying document instead.
                            editText_numero_ve.setDisable(true);
                            editText_numero_ve.setText("0");
                            editText_serie_ve.setText("0");
                            editText_serie_ve.setDisable(true);
                        } else {
                            // Every other sigla unlocks both fields without clearing what is
                            // already typed.
                            editText_numero_ve.setDisable(false);
                            editText_serie_ve.setDisable(false);
                        }
                    }
                }
            });

            // The property names must match the getters of ColumnTableOperazioniDocumenti for
            // PropertyValueFactory to find them.
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Boolean>("checked"));// e' la checkbox
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, String>("column_operazione"));
            column_sigla.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, String>("column_sigla"));
            column_serie.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_serie"));
            column_numero.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_numero"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_progressivo"));

            // The checked column uses the project's CheckBoxTableCell for every row.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniDocumenti, Boolean>, TableCell<ColumnTableOperazioniDocumenti, Boolean>>() {

                @Override
                public TableCell<ColumnTableOperazioniDocumenti, Boolean> call(TableColumn<ColumnTableOperazioniDocumenti, Boolean> p) {
                    return new CheckBoxTableCell();
                }

            });

            // In the vessel table, column_id holds the vessel id, not the movement id.
            column_idvasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_prodottovasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
            column_prodottodescrvasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
            column_nprotocollovasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_numprot"));
            column_entecertvasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_entecert"));
            column_datacertvasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Date>("column_dataido"));
            column_codicevasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            // The capacity column shows column_residuo, the vessel's remaining space.
            column_capacitavasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtaL_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtaKg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_percigp_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_percigp"));
            column_titoloalcoltot_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoltot"));
            column_titoloalcolpot_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_titoloalcoleff_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));
            column_tenorezucchero_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));
            column_gginv_vasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gginvecchiamento"));
            column_invio_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            //eventi
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory_gg_inv = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellIntDocumenti();
            // ComboBoxCell gets the shared list itself, so entries added later by
            // riempiListaTenore() appear in the cells.
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> comboboxTenoreCellFactory = (TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> p) -> (TableCell) new ComboBoxCell(lista_tenorezucchero);
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellStringDocumenti();
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory_doppio = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellStringDouble();
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> comboboxEnteCellFactory = (TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> p) -> (TableCell) new ComboBoxCell(lista_entecertificatore);
            Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>> dataCellFactory = (TableColumn<ColumnTablePoolCompleta, Date> p) -> (TableCell) new DatePickerCell<>();
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory_gg_invlotto = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellIntDocumenti();
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory_doppiolotto = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellStringDouble();
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> comboboxTenoreLottoCellFactory = (TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> p) -> (TableCell) new ComboBoxCell(lista_tenorezucchero);
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory_Lotto = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellStringDocumenti();
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> booleanCellFactory = (TableColumn<ColumnTablePoolCompleta, Boolean> p) -> new EditingCellBoolean();
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory_gg_invkg = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellIntDocumenti();
            // EditingCellDoubleKg is given null, while the lot quantity cell gets this controller.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> doubleKgCellFactory = (TableColumn<ColumnTablePoolCompleta, Double> p) -> new EditingCellDoubleKg(null);
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> doubleLottoCellFactory = (TableColumn<ColumnTablePoolCompleta, Double> p) -> new EditingCellDoubleLottoVE(this);
            column_gginv_vasca_ve.setCellFactory(stringCellFactory_gg_inv);
            // Every commit handler writes the new value into the row object at the edited index,
            // so the lists always hold what the user typed.
            column_gginv_vasca_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_gginvecchiamento(t.getNewValue());
                    }
            );

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> doubleVascaCellFactory = (TableColumn<ColumnTablePoolCompleta, Double> p) -> new EditingCellDoubleVascaVE(this);
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> doubleScaricoCellFactory = (TableColumn<ColumnTablePoolCompleta, Double> p) -> new EditingCellDoubleScarico3("");

            // Litres and kilograms use the same cell type; the column header text later tells
            // scaricoControlloL/Kg which one was edited.
            column_qtaL_ve.setCellFactory(doubleScaricoCellFactory); // litri
            // The litre commit goes through scaricoControlloL, which may refuse the value and
            // recompute the kilograms.
            column_qtaL_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        try {
                            scaricoControlloL(t);
                        } catch (JSONException ex) {
                            Logger.getLogger(TabUSSDController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
            );

            column_qtaKg_ve.setCellFactory(doubleScaricoCellFactory);// kg
            // The kilogram commit goes through scaricoControlloKg, which may refuse the value and
            // recompute the litres.
            column_qtaKg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        try {
                            scaricoControlloKg(t);
                        } catch (JSONException ex) {
                            Logger.getLogger(TabUSSDController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
            );

            column_invio_ve.setCellFactory(booleanCellFactory);
            // The send flag decides flg_invio_sian of the vessel movement written by
            // insert_update().
            column_invio_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
                    }
            );

            column_tenorezucchero_ve.setCellFactory(comboboxTenoreCellFactory);
            column_tenorezucchero_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_tenorezucchero(t.getNewValue());
                    }
            );

            column_percigp_ve.setCellFactory(stringCellFactory_doppio);
            column_percigp_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_percigp(t.getNewValue());
                    }
            );

            column_titoloalcoltot_ve.setCellFactory(stringCellFactory_doppio);
            column_titoloalcoltot_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcoltot(t.getNewValue());
                    }
            );

            column_titoloalcolpot_ve.setCellFactory(stringCellFactory_doppio);
            column_titoloalcolpot_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcolpot(t.getNewValue());
                    }
            );

            column_titoloalcoleff_ve.setCellFactory(stringCellFactory_doppio);
            column_titoloalcoleff_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcoleff(t.getNewValue());
                    }
            );

            column_nprotocollovasca_ve.setCellFactory(stringCellFactory);
            column_nprotocollovasca_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_numprot(t.getNewValue());
                    }
            );
            // Both ente columns share lista_entecertificatore, filled at the end of initialize().
            column_entecertvasca_ve.setCellFactory(comboboxEnteCellFactory);
            column_entecertvasca_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_entecert(t.getNewValue());
                    }
            );
            column_datacertvasca_ve.setCellFactory(dataCellFactory);
            column_datacertvasca_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_dataido(t.getNewValue());
                    }
            );

            // Lot table columns use the same row class; column_prodottoMexal holds the MX code
            // that salva() needs to add the row to an MX document.
            column_prodottolotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
            column_prodottodescrlotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
            column_prodottomxlotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottoMexal"));
            column_nprotocollolotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_numprot"));
            column_entecertlotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_entecert"));
            column_datacertlotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Date>("column_dataido"));
            column_codicelotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_lotto"));
            column_percigplotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_percigp"));
            column_titoloalcoltotlotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoltot"));
            column_titoloalcolpotlotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_titoloalcolefflotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));
            column_tenorezuccherolotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));
            column_qtalotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_nconfez")); // nconfez -> quantità
            column_gginv_lotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gginvecchiamento"));
            // column_a, column_da and column_serie give the label range that insert_update()
            // writes when the operation has a serie.
            column_faanumero.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_a"));
            column_fadanumero.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_da"));
            column_faserie.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_serie"));
            column_faserie.setCellFactory(stringCellFactory_Lotto);
            column_faserie.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_serie(t.getNewValue());
                    }
            );

            column_faanumero.setCellFactory(stringCellFactory_doppiolotto);
            column_faanumero.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_a(t.getNewValue());
                    }
            );
            column_fadanumero.setCellFactory(stringCellFactory_doppiolotto);
            column_fadanumero.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_da(t.getNewValue());
                    }
            );

            column_gginv_lotto_ve.setCellFactory(stringCellFactory_gg_invlotto);
            column_gginv_lotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_gginvecchiamento(t.getNewValue());
                    }
            );

            // The package count uses EditingCellDoubleLottoVE, which receives this controller.
            column_qtalotto_ve.setCellFactory(doubleLottoCellFactory);
            column_qtalotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_nconfez(t.getNewValue());
                    }
            );

            column_percigplotto_ve.setCellFactory(stringCellFactory_doppiolotto);
            column_percigplotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_percigp(t.getNewValue());
                    }
            );

            column_titoloalcoltotlotto_ve.setCellFactory(stringCellFactory_doppiolotto);
            column_titoloalcoltotlotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcoltot(t.getNewValue());
                    }
            );

            column_titoloalcolpotlotto_ve.setCellFactory(stringCellFactory_doppiolotto);
            column_titoloalcolpotlotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcolpot(t.getNewValue());
                    }
            );

            column_titoloalcolefflotto_ve.setCellFactory(stringCellFactory_doppiolotto);
            column_titoloalcolefflotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcoleff(t.getNewValue());
                    }
            );
            column_tenorezuccherolotto_ve.setCellFactory(comboboxTenoreLottoCellFactory);
            column_tenorezuccherolotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_tenorezucchero(t.getNewValue());
                    }
            );
            column_nprotocollolotto_ve.setCellFactory(stringCellFactory_Lotto);
            column_nprotocollolotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_numprot(t.getNewValue());
                    }
            );
            column_entecertlotto_ve.setCellFactory(comboboxEnteCellFactory);
            column_entecertlotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_entecert(t.getNewValue());
                    }
            );
            column_datacertlotto_ve.setCellFactory(dataCellFactory);
            column_datacertlotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_dataido(t.getNewValue());
                    }
            );
            column_codicelotto_ve.setCellFactory(stringCellFactory);
            column_codicelotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_lotto(t.getNewValue());
                    }
            );
            // Weight table columns; column_qtaKg is the quantity that insert_update() negates.
            column_id_kg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_prodotto_kg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
            column_prodottodescr_kg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
            column_qta_kg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_percigpkg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_percigp"));
            column_titoloalcoltotkg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoltot"));
            column_titoloalcolpotkg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_titoloalcoleffkg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));
            column_tenorezuccherokg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));
            column_gginv_kg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gginvecchiamento"));

            //eventi
            column_gginv_kg_ve.setCellFactory(stringCellFactory_gg_invkg);
            column_gginv_kg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_gginvecchiamento(t.getNewValue());
                    }
            );
            // The weight quantity is committed directly, with no stock check.
            column_qta_kg_ve.setCellFactory(doubleKgCellFactory);
            column_qta_kg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                    }
            );
            column_tenorezuccherokg_ve.setCellFactory(comboboxTenoreCellFactory);
            column_tenorezuccherokg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_tenorezucchero(t.getNewValue());
                    }
            );

            column_percigpkg_ve.setCellFactory(stringCellFactory_doppio);
            column_percigpkg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_percigp(t.getNewValue());
                    }
            );

            column_titoloalcoltotkg_ve.setCellFactory(stringCellFactory_doppio);
            column_titoloalcoltotkg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcoltot(t.getNewValue());
                    }
            );
            column_titoloalcolpotkg_ve.setCellFactory(stringCellFactory_doppio);
            column_titoloalcolpotkg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcolpot(t.getNewValue());
                    }
            );
            column_titoloalcoleffkg_ve.setCellFactory(stringCellFactory_doppio);
            column_titoloalcoleffkg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcoleff(t.getNewValue());
                    }
            );
            // richiesta dei parametri per impostare filtri e comportamenti
            HashMap parameters = FXMLDocumentController.util.getParameters();

            // The values are cast directly, so the parameter map must hold an Integer and two
            // Booleans under these keys.
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) parameters.get("WBS_SHOW_LISTE_OPERAZIONI");
            GESTIONE_VASCHE = (Boolean) parameters.get("GESTIONE_VASCHE");
            BLOCCO_15_ART_OPER = (Boolean) parameters.get("BLOCCO_15_ART_OPER");
            // Without vessel management, the stock and residue columns are hidden.
            if (!GESTIONE_VASCHE) {
                column_giacenzavasca_ve.setVisible(false);
                column_capacitavasca_ve.setVisible(false);
            }

            // resetta() must run before refreshLista() and needs the combos declared in FXML.
            resetta();
            refreshLista();
            riempiComboBoxEnteCertificatore();
            // The sugar-content list is filled last; the cells already hold it, so they show the
            // entries once loaded.
            riempiListaTenore();

        } catch (JSONException | IOException | URISyntaxException ex) {
            Logger.getLogger(TabUSSDController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

/**
 * Commit handler for the litre column. It converts between litres and kilograms with the product
 * density, refuses a value above the vessel's stock when the checks apply, and stores both
 * quantities in the row.
 */
public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d=t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        // The header text decides the direction: a header containing "kg", in any case, is treated
        // as the kilogram column.
        String nomeColonna=t.getTableColumn().getText();
        int id_vaso=d.getColumn_id();
        // Vessels in a group skip the stock check below.
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto=d.getColumn_prodotto();
        String sian="", categoria="", um="", error="";
        double massa=0;
        // With no product, the unit stays "" and the density 0, so litres and kilograms end up
        // equal.
        if(!prodotto.equals("")){
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa=0L;
            if(!sian.contains("#ERR")){
                
                JSONArray ar =FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i=0;i<ar.length();i++){
                    JSONObject obj = ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                } 
                
            }
        }
        // Converts between Kg and L using the product's density when it is measured in Kg
        double qtaKg=0, qtaL=0;
        // Kilograms to litres: 120 kg at density 1.2 gives 100.0 L, rounded to three decimals. A
        // density of 99 or more, or a product not in kg, copies the value unchanged.
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg=t.getNewValue();
            if((um.toLowerCase().equals("kg"))&&(massa>0)){
                if(massa<99){
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                }
                else
                    qtaL=qtaKg;
            }
            else
                qtaL=qtaKg;

            
        }
        else{
            qtaL=t.getNewValue();
            // Litres to kilograms: 100 L at density 1.2 gives 120.0 kg; the same density and unit
            // rules decide whether the value is converted.
            if((um.toLowerCase().equals("kg"))&&(massa>0)){
                if(massa<99){
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                }
                else
                    qtaKg=qtaL;
            }
            else
                qtaKg=qtaL;

        }

        // The stock check only applies to new operations; an edited operation accepts any value.
        if(!flag_modifica){  

            if(GESTIONE_VASCHE){
                if(!flg_gruppoVaso){
                    if((um.toLowerCase().equals("kg")&&(massa>0))||(um.toLowerCase().equals("l"))){
                        

                        double fr=giacenza;
                        // The check always compares litres with the stock: with 80 in stock, 120
                        // kg at density 1.2 (100 L) is refused.
                        if(qtaL<=fr){
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                        }
                        else{
                           // A refused value shows a toast and returns before anything is stored
                           // in the row.
                           error="La Qta inserita non può essere superiore alla Giacenza.";
                           FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");   
                           return;
                        }
                    }
                    else{
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());   
                    }
                }
                else{
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());  
                }  

            }
            else{
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
            }
        }
        else{
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
        }

        // After storing the edited value, the other quantity is filled in: litres after a kilogram
        // edit, kilograms after a litre edit, rounded up with KG_ROUNDUP.
        if(nomeColonna.toLowerCase().contains("kg"))
            d.setColumn_qtaL(qtaL);
        else{
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            
                d.setColumn_qtaKg(qtaKg);
        }
           
        
    }

    /**
     * Same as scaricoControlloL, but wired to the kilogram column: the edited value goes into
     * qtaKg and the derived litres into qtaL.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d=t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        int id_vaso=d.getColumn_id();
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto=d.getColumn_prodotto();
        String sian="", categoria="", um="", error="";
        double massa=0;
        if(!prodotto.equals("")){
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa=0;
            if(!sian.contains("#ERR")){
                
                JSONArray ar =FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i=0;i<ar.length();i++){
                    JSONObject obj = ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                } 
                
            }
        }
        // Converts between Kg and L using the product's density when it is measured in Kg
        double qtaKg=0, qtaL=0;
        // The header test again picks the direction; the kilogram column's header contains "kg".
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg=(double) t.getNewValue();
            if((um.toLowerCase().equals("kg"))&&(massa>0)){
                if(massa<99){
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                }
                else
                    qtaL=qtaKg;
            }
            else
                qtaL=qtaKg;

            
        }
        else{
            qtaL=(double) t.getNewValue();
            if((um.toLowerCase().equals("kg"))&&(massa>0)){
                if(massa<99){
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                }
                else
                    qtaKg=qtaL;
            }
            else
                qtaKg=qtaL;

        }

        // The stock check compares the derived litres with the vessel stock, and only for new
        // operations with vessel management on.
        if(!flag_modifica){  

            if(GESTIONE_VASCHE){
                if(!flg_gruppoVaso){
                    if((um.toLowerCase().equals("kg")&&(massa>0))||(um.toLowerCase().equals("l"))){
                        

                        double fr=giacenza;
                        if(qtaL<=fr){
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                        }
                        else{
                           error="La Qta inserita non può essere superiore alla Giacenza.";
                           FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");   
                           return;
                        }
                    }
                    else{
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());   
                    }
                }
                else{
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());  
                }  

            }
            else{
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
            }
        }
        else{
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
        }

        // After a kilogram edit the derived litres are stored; the kg branch does not round.
        if(nomeColonna.toLowerCase().contains("kg"))
            d.setColumn_qtaL(qtaL);
        else{
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            
                d.setColumn_qtaKg(qtaKg);
        }

        
    }

    /**
     * Adds a weight row for a product picked in the search dialog, limited to weight products with
     * zero density.
     */
    @FXML
    private void btnAggiungiKgVE() throws IOException, JSONException {
        int sizeProdotti=getCountsizeListeProdotti();
        // The limit is checked with ==, so it applies once the three tables together hold exactly
        // 15 rows.
        if((sizeProdotti==15)&&(BLOCCO_15_ART_OPER)){
            FXMLDocumentController.util.alertWindow(stackmaster, "Raggiunto limite massimo articoli per operazione", "INFORMATION", "INFORMATION");  
            return;
        }
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchProdottoController_2 controller = loader.getController();
        // The filter limits the search to products in Kg with zero density, within the listed
        // category ranges.
        controller.setSearch("", "  AND (((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_um='Kg' ) AND (  ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_massa_volumica=0 )","");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codiceProdotto = controller.getCodice();
        String descrProdotto = controller.getDesString();
        String lotto="";
        // An empty code, for example a dialog closed without a choice, adds nothing.
        if (!codiceProdotto.equals("")) {
            
            // A new weight row starts with zero quantities, no sugar content and row id 0.
            lista_kg_ve.add(new ColumnTablePoolCompleta(0, codiceProdotto, descrProdotto, "", "", 0d, 0d, "", "", "", "", null, 0d, 0d, false, "", "", null, null, "", "", "", 0d, "", "", "", "", "", "", "", "" ,"", 0d));
        }
        table_kg_ve.setItems(lista_kg_ve);
    }

    @FXML
    private void btnEliminaKgVE() {
        int idriga = table_kg_ve.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_kg_ve.remove(idriga);
            table_kg_ve.setItems(lista_kg_ve);
        }
        
    }

    /**
     * Adds vessel rows for a product. It first asks for an idoneità when the product needs one,
     * then opens the vessel search filtered on that product and idoneità, and adds each picked
     * vessel not already in the table.
     */
    @FXML
    private void btnAggiungiVascaVE() {
        try {
                // CONTROLLO PRODOTTI DOCUMENTO   
                int sizeProdotti=getCountsizeListeProdotti();
                
                if(sizeProdotti==15 && BLOCCO_15_ART_OPER==true){
                    FXMLDocumentController.util.alertWindow(stackmaster,"Raggiunto limite massimo articoli per operazione","INFORMATION", "INFORMATION");
                    return;
                }

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchProdottoController_2 controller = loader.<SearchProdottoController_2>getController();
                
                 //LEGGO PARAMETERS
                HashMap lis;
                lis=FXMLDocumentController.util.getParameters();  
                // GESTIONE_VASCHE is read again from the parameters into a local variable that
                // shadows the field.
                boolean GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");
                if(GESTIONE_VASCHE==true){
                    // Both filters limit the product search to bulk products in litres, or in kg
                    // with a density above zero; only the last argument differs with vessel
                    // management.
                    controller.setSearch("", " AND ((CAST(sian_cod_stato_fisico AS UNSIGNED)=1 "  +
                                    " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) "  + 
                                    "AND sian_um='l' ) "  + 
                                "OR (CAST(sian_cod_stato_fisico AS UNSIGNED)=1 "  + 
                                    " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) )"  + 
                                    " AND sian_massa_volumica>0 ))", ">0");
                    
                }else{
                    
                    controller.setSearch("", " AND ((CAST(sian_cod_stato_fisico AS UNSIGNED)=1 "  +
                                    " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) "  + 
                                    "AND sian_um='l' ) "  + 
                                "OR (CAST(sian_cod_stato_fisico AS UNSIGNED)=1 "  + 
                                    " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) )"  + 
                                    " AND sian_massa_volumica>0 ))", "");
                    
                }

                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);

                stage.showAndWait();

                String codiceProdotto = controller.getCodice();
                String descrizioneProdotto = controller.getDesString();
                controller.getCategoriaProd();
                // atto_cert decides below whether an idoneità must be chosen.
                String atto_cert = controller.getAttoCert();

                if (!codiceProdotto.equals("")) {
                    
                    String ido = "";
                    String data_ido = "";
                    String num_prot = "";        
                    CodiceDescrizione ente_cert = null;
                    String ente = "";

                    // controllo se presente IDONEITA e controllo ENTE
                    if(atto_cert.equals("2")){ // si Idoneita

                        // For atto_cert "2", the product's idoneità records are loaded; the text
                        // "null" is removed from the reply before parsing.
                        String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto);
                        res=res.replace("null", "");

                        if (res.contains("#ERR:")) {
                            FXMLDocumentController.util.alertWindow((Alert.AlertType.ERROR), "ERRORE", "", res);
                            return;
                        }
                        // "[]" means the product has no idoneità, and the vessel search then runs
                        // with empty idoneità values.
                        if (!res.equals("[]")) {

                            lista_cmbxidoneita_ve.clear();
                            // The reply is cut into records at commas after the brackets are
                            // removed, and each record into code, description and ente at "#@".
                            String[] row = res.replace("[", "").replace("]", "").split(",");
                            String[] rowinrow;

                            for (int i = 0; i < row.length; i++) {

                                rowinrow = row[i].split("\\#@", -1);

                                if (rowinrow.length > 0) {
                                    lista_cmbxidoneita_ve.add(new IdoneitaImbSfuso(rowinrow[0],rowinrow[1],rowinrow[2]));
                                }
                            }
                            
                            // Each choice is shown as "code | description | ente", which is split
                            // again below.
                            int ui=0;
                            if(lista_cmbxidoneita_ve.size() > 0){

                                List l = new ArrayList<>();


                                for (int i=0;i<lista_cmbxidoneita_ve.size();i++) {
                                     l.add(lista_cmbxidoneita_ve.get(ui).getCodice() + " | " + 
                                     lista_cmbxidoneita_ve.get(ui).getDescrizione() + " | " + 
                                     lista_cmbxidoneita_ve.get(ui).getEntecert());
                                      ui=ui+1;
                                }

                             // choiceInputDialog returns the chosen text, or "" when the dialog is
                             // cancelled.
                             ido = choiceInputDialog("Idoneita", "Scegli l'idoneità", "Idoneita ",l);
                            }
                        }
                    }

                    // separo ido
                    
                    String[] val;
                    
                    // The choice is split at " | " into protocol number, date and ente; the ente's
                    // id then becomes a CodiceDescrizione when one is found.
                    if(!ido.equals("")){
                        val = ido.split(" \\| ", -1);
                        num_prot = val[0].trim();
                        data_ido = val[1].trim();
                        ente = val[2].trim();

                        String rest = FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());
                        if(!rest.equals("")){
                            ente_cert = new CodiceDescrizione( rest , val[2].trim());
                        }

                    }
                    
                    FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage2 = new Stage();
                    stage2.setMaximized(false);
                    stage2.setTitle("Vasca");
                    stage2.setScene(new Scene((Pane) loader2.load()));

                    SearchVasca_2 controller2 = loader2.<SearchVasca_2>getController();
                    
                    // LEGGO PARAMETERS
                    lis=FXMLDocumentController.util.getParameters();  
                    // The parameter is read a second time, after the product dialog, into the same
                    // local variable.
                    GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");

                    if(GESTIONE_VASCHE==true){
                        // With vessel management, only vessels with stock holding this product
                        // under the chosen idoneità are offered, within the current company keys.
                        controller2.setSearchCaricoScarico( 
                               "WHERE giacenza>0 " + 
                               "AND  cod_tipo_vino='" + codiceProdotto + "' " + 
                               " AND num_prot_ido='" + num_prot + "' " + 
                               "AND data_ido='" + data_ido + "' " + 
                               "AND ente_cert='" + ente + "' " +       
                               "AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' " +
                               "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");

                    }else{
                    // Without vessel management, every vessel is offered, grouped by code.
                    controller2.setSearch(" GROUP BY codice_vaso ","");
                    }
                    
                    stage2.initModality(Modality.APPLICATION_MODAL);
                    stage2.setResizable(false);

                    stage2.showAndWait();

                    // trovo la vasca ritornata e popolo la table
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();

                    // A null result, for example a closed dialog, adds nothing.
                    if (listas != null) {

                        for (int o = 0; o < listas.size(); o = o + 1) {

                            String codice = listas.get(o).getColumn_codice_vaso();
                            String descr = listas.get(o).getColumn_descr_vaso();
                            Double capacita = listas.get(o).getColumn_capacita();
                            Double residuo = listas.get(o).getColumn_residuo();
                            Double giacenza = listas.get(o).getColumn_esi();
                            int idv = listas.get(o).getColumn_id();

                            // Vessels with an empty code are skipped.
                            if (!codice.equals("")) {
                                    
                                    int s=0;
                                    
                                    // Counts the rows already using this vessel code; a vessel is
                                    // added only once per operation.
                                    for(int i=0;i<lista_vasca_ve.size();i++){
                                
                                        
                                            if (lista_vasca_ve.get(i).getColumn_codiceVasca().equals(codice)) {
                                              s=s+1;
                                            }
                                    }
                                    
                                    if(s==0){
                                        
                                        double giacenza_iniziale = giacenza;
                                            Date dt = null;
                                            
                                        if(!data_ido.equals("")){  
                                            
                                            // Dashes in the idoneità date become slashes before
                                            // parseStringToDate.
                                            data_ido=data_ido.replace("-", "/");
                                            dt=FXMLDocumentController.util.parseStringToDate(data_ido);
                                        }
                                        // The new row has zero quantities; its stock and residue
                                        // are rounded to three decimals and its idoneità comes
                                        // from the choice above.
                                        lista_vasca_ve.add(new ColumnTablePoolCompleta(idv, codiceProdotto, descrizioneProdotto, codice, descr, 
                                        FXMLDocumentController.util.MyMathRound(giacenza, 3), 
                                        FXMLDocumentController.util.MyMathRound(residuo, 3), "", "", "", "", null, 0.0, 
                                        0.0, false, "", 
                                        num_prot,
                                        ente_cert, 
                                        dt,
                                        "",
                                        "",
                                        "",
                                        0.0,
                                        "",""
                                        ,"","","","","","","",capacita));
                                        
                                        table_vasca_ve.setItems(lista_vasca_ve);
                                    }else{
                                    // A vessel already in the table only triggers a toast.
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                            }
                        }
                    }
                }
            
        } catch (IOException | JSONException | ParseException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow((Alert.AlertType.ERROR), "ERRORE", "", ex.toString());
        }

    }

    @FXML
    private void btnEliminaVascaVE() {
        // getSelectedIndex is -1 with no selection, and then nothing is removed.
        int idriga = table_vasca_ve.getSelectionModel().getSelectedIndex();

        if (idriga != -1) {

            lista_vasca_ve.remove(idriga);

            table_vasca_ve.setItems(lista_vasca_ve);
        }
        
    }

    /**
     * Shows a ChoiceDialog over the given items and returns the selected item. It returns "" when
     * the dialog gives no result, as with Cancel, closing, or OK with nothing selected.
     */
    public String choiceInputDialog(String title, String headerText, String contentText, List choices) {
    // create the dialog and bind input to result


    ChoiceDialog<String> choice = new ChoiceDialog<>(null, choices);

    // choiceResultFromButton decides whether a button gives a result; its prefixed text only
    // serves as the "present" signal.
    choice.setResultConverter(button -> choiceResultFromButton(choice, button));
    choice.setTitle(title);
    choice.setHeaderText(headerText);
    choice.setContentText(contentText);

    // returns the selected option, or an empty string when the dialog gives no result
    Optional<String> result = choice.showAndWait();
    if (result.isPresent()){
        // The raw selected item is returned, not the "OK@" text made by the converter.
        return choice.getSelectedItem();
    }
    return "";
  }

    /**
     * Total rows across the weight, vessel and lot tables, the count that the add buttons compare
     * with 15.
     */
    private int getCountsizeListeProdotti(){
        
        int count=0;
 
        int sizer_listaa=lista_kg_ve.size();
        int sizer_listab=lista_vasca_ve.size();
        int sizer_listac=lista_lotto_ve.size();

        count=sizer_listaa+sizer_listab+sizer_listac;
        
        return count;
        
    }

    /**
     * Adds a lot row for a packaged product. It asks for an idoneità when needed and then for a
     * lot code taken from earlier lot movements.
     */
    @FXML
    private void btnAggiungiLottoVE() throws IOException, JSONException, ParseException {

        int sizeProdotti = getCountsizeListeProdotti();
        // Here too the limit is checked with ==, so it applies at exactly 15 rows.
        if (sizeProdotti == 15 && BLOCCO_15_ART_OPER) {
            FXMLDocumentController.util.alertWindow(stackmaster, "Raggiunto limite massimo articoli per operazione",
                    "INFORMATION", "INFORMATION");
        } else {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.<SearchProdottoController_2>getController();
            // The filter limits the search to products whose stato fisico is above 1, within the
            // listed category ranges.
            controller.setSearch("",
                    " AND CAST(sian_cod_stato_fisico AS UNSIGNED)>1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR "
                    + "(CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR "
                    + "(CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR "
                    + "(CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR "
                    + "CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR "
                    + "CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR "
                    + "(CAST(sian_cat_prodotto AS UNSIGNED)>=131 AND CAST(sian_cat_prodotto AS UNSIGNED)<=134) OR "
                    + "(CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) "
                    + ")", "");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codiceProdotto = controller.getCodice();
            String descrProdotto = controller.getDesString();
            String codmx = controller.getCodiceMX();
            String atto_cert = controller.getAttoCert();
            String statfisico = controller.getStatoFisico();
            String lotto = "";
            if (!codiceProdotto.equals("")) {
                String ido = "";
                // An idoneità is asked for only when atto_cert is "2" and stato fisico is "3".
                if (atto_cert.equals("2") && statfisico.equals("3")) {
                    String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto).replace("null", "");
                    if (res.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                        return;
                    } else {
                        if (!res.equals("[]")) {
                            lista_cmbxidoneita_ve.clear();
                            // Same parsing as in btnAggiungiVascaVE: comma-separated records, each
                            // with three "#@" fields.
                            String[] row = res.replace("[", "").replace("]", "").split(",");
                            for (int i = 0; i < row.length; i++) {
                                String[] rowinrow = row[i].split("\\#@", -1);

                                if (rowinrow.length > 0) {
                                    lista_cmbxidoneita_ve.add(new IdoneitaImbSfuso(rowinrow[0], rowinrow[1], rowinrow[2]));
                                }
                            }
                            int ui = 0;
                            if (lista_cmbxidoneita_ve.size() > 0) {
                                List l = new ArrayList<>();
                                for (int i = 0; i < lista_cmbxidoneita_ve.size(); i++) {
                                    l.add(lista_cmbxidoneita_ve.get(ui).getCodice() + " | " + lista_cmbxidoneita_ve.get(ui).getDescrizione() + " | " + lista_cmbxidoneita_ve.get(ui).getEntecert());
                                    ui++;
                                }
                                // A cancelled dialog leaves ido "" and the row gets no idoneità.
                                ido = choiceInputDialog("Idoneita", "Scegli l'idoneit\u00e0", "Idoneita ", l);
                            }
                        }
                    }
                }

                String data_ido = "";
                String num_prot = "";
                String ente = "";
                CodiceDescrizione ente_cert = null;
                // Here the split has no -1 limit, so trailing empty fields are dropped.
                if (!ido.equals("")) {
                    String[] val = ido.split(" \\| ");
                    num_prot = val[0].trim();
                    data_ido = val[1].trim();
                    ente = val[2].trim();
                    String rest = FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());
                    if (!rest.equals("")) {
                        ente_cert = new CodiceDescrizione(rest, val[2].trim());
                    }
                }
                Date dt = null;
                if (!data_ido.equals("")) {
                    // The date goes through the same dash-to-slash step as for vessel rows.
                    data_ido = data_ido.replace("-", "/");
                    dt = FXMLDocumentController.util.parseStringToDate(data_ido);
                }
                // Lot codes already used for this product in c_movimenti_lotti.
                String lotti = FXMLDocumentController.ricerca.getLottiFromTableCMovimentiLotti(codiceProdotto);
                List<String> list = new ArrayList<>();
                if (!lotti.contains("#ERR")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(lotti);
                    // The leading "" lets the user choose no lot.
                    list.add("");
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        list.add(rec.getString("cod_lotto"));
                    }
                    // A cancelled dialog also gives "", so the row is added without a lot code.
                    lotto = choiceInputDialog("Lotto", "Scegli un Lotto", "Lotto", list);
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", lotti);
                }
                String lottos=lotto;
                FXMLDocumentController.GLOBAL_MODULOFASCETTE = "false";
                if (FXMLDocumentController.GLOBAL_MODULOFASCETTE.equals("true")) {

                    try {
                        final FXMLLoader loaders = new FXMLLoader(getClass().getResource("/vin/fascette/view/RichiestaFascette.fxml"));
                        Parent parent = loaders.load();
                        RichiestaFascetteController ctrl = loaders.<RichiestaFascetteController>getController();

                        JFXDialogLayout dialogLayout = new JFXDialogLayout();
                        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.BOTTOM);
                        dialogLayout.setBody(parent);
                        List<Node> actions = new ArrayList<>();

                        JFXButton btn = new JFXButton("OK");
                        btn.getStyleClass().add("button-raised-lori");
                        btn.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                try {
                                    String a = ctrl.editText_a.getText();
                                    String da = ctrl.editText_da.getText();
                                    String serie = ctrl.editText_serie.getText();
                                    if (da.equals("")) {
                                        da = "0";
                                    }
                                    if (a.equals("")) {
                                        a = "0";
                                    }
                                    if (Integer.parseInt(da) > Integer.parseInt(a) || Integer.parseInt(a) < Integer.parseInt(a)) {
                                        FXMLDocumentController.util.alertWindow(stack, "Controllare numeri da - a fascette", "INFORMATION", "INFORMATION");
                                    } else {
                                       
                                        String tipo = "S";
                                        String sigla = "FS";
                                       
                                        LocalDate dtp_oper = dtp_data_ve.getValue();
                                        String data_oper = "";
                                        if (dtp_oper != null) {
                                            data_oper = dtp_oper.toString();
                                        }
                                       
                                        lista_lotto_ve.add(new ColumnTablePoolCompleta(0, codiceProdotto, descrProdotto, "", "", 0.0, 0.0, "", "", "", "", null,
                                                0.0, 0.0, false, "", "", null, null, codmx, "", lottos, 0.0, "", "", "", "", "", "", "", "", "",0.0));
                                        table_lotto_ve.setItems(lista_lotto_ve);
                                        dialog.close();
                                    }
                                } catch (Exception ex) {
                                    Logger.getLogger(TabUSSDController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }

                        });
                        btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event) {
                                ((Node) event.getSource()).setCursor(Cursor.HAND);
                            }
                        });
                        btn.setOnMouseExited(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event) {
                                ((Node) event.getSource()).setCursor(Cursor.DEFAULT);
                            }
                        });
                        actions.add(btn);
                        dialogLayout.setActions(actions);

                        dialog.show();

                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                } else {
                    // The lot row carries the MX code from the product search, the chosen lot and
                    // the idoneità data, and starts with zero packages.
                    lista_lotto_ve.add(new ColumnTablePoolCompleta(0, codiceProdotto, descrProdotto, "", "", 0.0, 0.0, "", "", "", "", null,
                            0.0, 0.0, false, "", num_prot, ente_cert, dt, codmx, "", lotto, 0.0, "", "", "", "", "", "", "", "", "",0.0));
                    table_lotto_ve.setItems(lista_lotto_ve);
                }
            }
        }
    }

    @FXML
    private void btnEliminaLottoVE() {
        // Removes the selected lot row; with no selection nothing changes.
        int idriga = table_lotto_ve.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_lotto_ve.remove(idriga);
            table_lotto_ve.setItems(lista_lotto_ve);
        }
    }

    /**
     * Fills lista_entecertificatore with a leading null and the certifying bodies of the current
     * company and sub-company. Errors show an alert and keep the rows added so far.
     */
    private void riempiComboBoxEnteCertificatore() throws JSONException {
        lista_entecertificatore.clear();
        lista_entecertificatore.add(null);
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> paramSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);

        tipoSQL.add("select");
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");

        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
        final String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // The numeric id is stored as text in the code, and the description is what
                    // insert_update() writes as the ente.
                    lista_entecertificatore.add(new CodiceDescrizione(rec.getInt("id") + "", rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Opens the customer search dialog and copies the chosen code and name into the form.
     */
    @FXML
    private void btnCercaclienteForn(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller = loader.<SearchClientiController>getController();
        // The search is set for customers ("C") of the current company and sub-company, with
        // addresses included.
        controller.setFillIndirizzo(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "C");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String descrizione = controller.getDescrizione();
        // An empty code leaves the current customer unchanged.
        if (!codice.equals("")) {
            editText_codcli_ussd.setText(codice);
            txt_descrcli.setText(descrizione);
        }
    }

    /**
     * Result converter for the ChoiceDialog: HELP gives "DEBUG@" plus the item, OK gives "OK@"
     * plus the item, or null with nothing selected, and Cancel or any other button gives null.
     */
    private static String choiceResultFromButton(ChoiceDialog choice, ButtonType type) {
        // A null button type is handled as no button data and gives null.
        ButtonBar.ButtonData data = type == null ? null : type.getButtonData();
        if (data == ButtonBar.ButtonData.HELP) {
            return "DEBUG@" + (String) choice.getSelectedItem();
        } else if (data == ButtonBar.ButtonData.OK_DONE) {
            // With nothing selected, OK yields null, so showAndWait gives an empty Optional.
            return choice.getSelectedItem() == null ? null : "OK@" + choice.getSelectedItem();
        } else if (data == ButtonBar.ButtonData.CANCEL_CLOSE) {
            return null;
        } else {
            return null;
        }
    }
}
