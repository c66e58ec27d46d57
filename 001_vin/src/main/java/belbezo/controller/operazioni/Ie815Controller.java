package belbezo.controller.operazioni;
import belbezo.classi.ColumnTableCertificati;
import belbezo.classi.ColumnTableDettDAA;
import belbezo.classi.ColumnTableDettTrasp;
import belbezo.classi.ColumnTableImportDocMexal;
import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.classi.ColumnTableSoggettiEAD;
import belbezo.classi.Regole;
import belbezo.classi.RicercaClassiOperazioni;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTimePicker;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.cell.PropertyValueFactory;
import org.json.JSONException;
import vin.controller.FXMLDocumentController;
import belbezo.controller.SearchSoggettoEAD;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Optional;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import org.json.JSONArray;
import org.json.JSONObject;
import belbezo.controller.FinestraGarantiController;
import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.StageStyle;
import belbezo.classi.ColumnTableArticoliImportMX;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.text.Text;
import java.time.LocalDate;
import java.time.LocalTime;
import belbezo.classi.Condizioni;
import belbezo.controller.FinestraCertificatiController;
import belbezo.controller.FinestraDettTraspController;
import belbezo.controller.FinestraDettDAAController;
import belbezo.controller.SearchButtonEAD;
import belbezo.controller.FinestraDauImportazioneController;
import belbezo.controller.FinestraImportDocMexalController;
import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.GLOBAL_UTENTE;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;
import belbezo.classi.ColumnTableImballaggi;
import belbezo.classi.ColumnTableImbo;
import belbezo.classi.ColumnTableVino;
import belbezo.controller.NavigatorBelbezoController;
import belbezo.classi.ColumnTableDocEadCheckImport;
import belbezo.classi.IE815Import;
import belbezo.classi.ReadXMLFileEAD;
import belbezo.controller.DocEadCheckImportController;
import java.io.File;
import javafx.scene.Parent;
import vin.Uility.ImportFileCSV;
import belbezo.classi.BodyEad;
import belbezo.classi.TransportDetails;
import belbezo.classi.WineOperation;
import belbezo.classi.WineProduct;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Controller for the IE815 form. It holds six subject blocks: sender, place of dispatch,
 * consignee, place of delivery, transport company and first carrier. Each block has a "Svuota"
 * button that asks for a confirmation word before blanking that block. Each block's code field
 * triggers a lookup once a 3-character code is entered.
 */
public class Ie815Controller implements Initializable {
    
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipodestinazione;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_unitatrasporto;
    @FXML
    private TextField editText_duratatrasp;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_responsabiletrasp;
    @FXML
    private CheckBox chk_differita;
    @FXML
    private TextField editText_codicesped;
    @FXML
    private TextField editText_denominazionesped;
    @FXML
    private TextField editText_codiceidentifsped;
    @FXML
    private TextField editText_indirizzosped;
    @FXML
    private TextField editText_numerocivicosped;
    @FXML
    private TextField editText_capsped;
    @FXML
    private TextField editText_cittasped;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrsped;
    @FXML
    private TextField editText_codicelsped;
    @FXML
    private TextField editText_denominazionelsped;
    @FXML
    private TextField editText_codidentificativolsped;
    @FXML
    private TextField editText_indirizzolsped;
    @FXML
    private TextField editText_numerocivicolsped;
    @FXML
    private TextField editText_caplsped;
    @FXML
    private TextField editText_cittalsped;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrlsped;
    @FXML
    private TextField editText_codicedest;
    @FXML
    private TextField editText_denominazionedest;
    @FXML
    private TextField editText_codiceeoridest;
    @FXML
    private TextField editText_indirizzodest;
    @FXML
    private TextField editText_numerocivicodest;
    @FXML
    private TextField editText_capdest;
    @FXML
    private TextField editText_cittadest;
    @FXML
    private TextField editText_codicestatomembro;
    @FXML
    private TextField editText_numeroseriecert;
    @FXML
    private TextField editText_codiceldest;
    @FXML
    private TextField editText_denominazioneldest;
    @FXML
    private TextField editText_identificativoldest;
    @FXML
    private TextField editText_indirizzoldest;
    @FXML
    private TextField editText_numerocivicoldest;
    @FXML
    private TextField editText_capldest;
    @FXML
    private TextField editText_cittaldest;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrldest;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_codicemodtrasp;
    @FXML
    private TextField editText_infaggtrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguainfaggtrasp;
    @FXML
    private TextField editText_codiceaziendatrasp;
    @FXML
    private TextField editText_denominazioneaztrasp;
    @FXML
    private TextField editText_identificativoaztrasp;
    @FXML
    private TextField editText_indirizzoaztrasp;
    @FXML
    private TextField editText_numeroaztrasp;
    @FXML
    private TextField editText_capaztrasp;    
    @FXML
    private TextField editText_cittaaztrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguatrasp;    
    @FXML
    private TextField editText_codiceprimotrasp;
    @FXML
    private TextField editText_denominazioneprimotrasp;
    @FXML
    private TextField editText_identificativoprimotrasp;
    @FXML
    private TextField editText_indirizzoprimotrasp;
    @FXML
    private TextField editText_numerocivicoprimotrasp;
    @FXML
    private TextField editText_capprimotrasp;    
    @FXML
    private TextField editText_cittaprimotrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrprimotrasp;
    @FXML
    private TextField editText_numerodocdaae;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipologiaspeddaae;
    @FXML
    private DatePicker dtp_datadocsped;
    @FXML
    private JFXTimePicker dtp_oradocsped;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipologiagaranti;
    @FXML
    private TextField editText_codicecontogarsped;
    @FXML
    private TextField editText_tipologiagarsped;
    @FXML
    private TextField editText_importogarsped;
    @FXML
    private TextField editText_codicecontogardest;
    @FXML
    private TextField editText_tipologiagardest;
    @FXML
    private TextField editText_importogardest;
    @FXML
    private TextField editText_codicecontogartrasp;
    @FXML
    private TextField editText_tipologiagartrasp;
    @FXML
    private TextField editText_importogartrasp;
    @FXML
    private TextField editText_codicecontogarprop;
    @FXML
    private TextField editText_tipologiagarprop;
    @FXML
    private TextField editText_importogarprop;
    @FXML
    private TextField editText_numerodaa;

    /**
     * Each column's first type argument must match the row type of the TableView it belongs to. A
     * column typed for one row class cannot be attached to a table of another.
     */
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_codaccisagaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_pivagaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_denominazionegaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_indirizzogaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_numerocivicogaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_capgaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_cittagaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_linguadescrgaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_idgaranti;
    /**
     * This table's rows are plain CodiceDescrizione items, not a dedicated column class, so both
     * of its columns read from that type.
     */
    @FXML
    private TableColumn<CodiceDescrizione, String> column_codiceidentificativodau;
    @FXML
    private TableColumn<CodiceDescrizione, String> column_iddau;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_unitatraspdettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_iddettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_identunitatraspdettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_identifcommsigdettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_infsigdettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_linguainfsigdettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_infaggdettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_linguainfaggdettt;
    
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_brevedescrdoccert;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_idcert;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_linguabrevedeccert;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_rifdoccert;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_linguarifdoccert;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_tipodoccert;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_identificativodoccert;
   
    @FXML
    private TableColumn<ColumnTableDettDAA, String> column_cpadettda;
    @FXML
    private TableColumn<ColumnTableDettDAA, String> column_iddettda;
    @FXML
    private TableColumn<ColumnTableDettDAA, String> column_taricdettda;
    @FXML
    private TableColumn<ColumnTableDettDAA, String> column_cadddettda;
    @FXML
    private TableColumn<ColumnTableDettDAA, String> column_aamsdettda;
    @FXML
    private TableColumn<ColumnTableDettDAA, String> column_codicencdettda;
    @FXML
    private TableColumn<ColumnTableDettDAA, String> column_pesolordodettda;
    @FXML
    private TableColumn<ColumnTableDettDAA, String> column_pesonettodettda;
    @FXML
    private TableColumn<ColumnTableDettDAA, String> column_quantitadettda;
    
    
    /**
     * The row type of each table fixes which column group and which observable list can back it.
     */
    @FXML
    private TableView<ColumnTableSoggettiEAD> table_garanti;
    @FXML
    private TableView<CodiceDescrizione> table_dau;
    @FXML
    private TableView<ColumnTableDettTrasp> table_dettt;
    
    @FXML
    private TableView<ColumnTableCertificati> table_cert;
    
    @FXML
    private TableView<ColumnTableDettDAA> table_dettda;
    
    /**
     * These lists start empty, not null, so items can be added or bound without a null check. A
     * ComboBox or table bound to one of them updates when the list changes.
     */
    ObservableList<CodiceDescrizione> lista_ta03 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_t014 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_linguadescr = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tipodest = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_resptrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_unitamisuratrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_modalitatrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tipsped = FXCollections.observableArrayList();    
    ObservableList<CodiceDescrizioneComboBox> lista_tipologiagarante = FXCollections.observableArrayList();
    /**
     * Row sources for the detail tables. Since the lists are observable, editing them is enough to
     * refresh any table bound to them.
     */
    ObservableList<ColumnTableSoggettiEAD> lista_garanti = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_dau = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_nazioneaccisa = FXCollections.observableArrayList();
    ObservableList<ColumnTableDettTrasp> lista_detttrasp = FXCollections.observableArrayList();
    ObservableList<ColumnTableCertificati> lista_certificati = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tipodoc = FXCollections.observableArrayList();    
    /**
     * Rows are only appended here and never cleared, so each import adds to what earlier imports
     * loaded.
     */
    ObservableList<ColumnTableDettDAA> lista_dettdaa = FXCollections.observableArrayList();
    
    /**
     * Rows for the main operations table, which uses the ColumnTableOperazioniBelbezo columns
     * declared below.
     */
    ObservableList<ColumnTableOperazioniBelbezo> lista = FXCollections.observableArrayList();   
    
    /**
     * Shared by all background loaders and by the save. Each call replaces it, and the end
     * handlers read the current value, so two tasks must not overlap.
     */
    WorkIndicatorDialog wd = null;
    
    RicercaClassiOperazioni ricerca_classi = new RicercaClassiOperazioni();
    
    /**
     * True while the form shows an existing record loaded for editing, and false for a new or
     * duplicated one.
     */
    boolean flg_modifica = false;
    /**
     * True while the code fields are filled from code, so their listeners do not open the search.
     */
    private boolean caricamento = false;
    
    /**
     * Both offsets start at 0.0 and are only plain fields. Nothing shown here updates them.
     */
    double xOffset = 0;
    double yOffset = 0;
    @FXML
    private DatePicker dtp_datadocdaae;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipomessaggio;
    /**
     * Empty strings rather than null, so string methods such as equals or isEmpty can be called on
     * them without a null check.
     */
    String id = "";
    /**
     * Value read from the record's arc column, kept only when editing. It is empty for a new or
     * duplicated entry.
     */
    String arc = "";
    @FXML
    private TableView<ColumnTableOperazioniBelbezo> table;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_id;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_tipooper;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_numero;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_data;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_arc;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_progressivo;
    @FXML
    private StackPane stack;
   /**
    * Consignee identifier field, cleared by btnSvuotaDest together with the other consignee
    * fields.
    */
   @FXML
    private TextField editText_codiceeidentificativodest;
    /**
     * Consignee language combo, reset to its first entry by btnSvuotaDest.
     */
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrdest1;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_nazioneimpaccisa;
    @FXML
    private HBox group_accisanazione;
    
    
    /**
     * These flags all start false. Any behaviour they switch on stays off until they are assigned.
     */
    boolean RICERCA_BELBEZO_MEXAL = false;
    boolean CALCOLO_R_ACCISA_4 = false; // SE TRUE USA PRECISIONE 4 SU ARITMETICHE
    boolean PRENDI_CIVICO_INDIRIZZO = false;
    /**
     * Set to true whenever an import task ends, including when it ended with an error.
     */
    boolean flg_docmexaloc = false;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_codiceuffsped;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_codiceuffafiscale;
    @FXML
    private TextField editText_codiceufficioesp;
    @FXML
    private TableColumn<ColumnTableDettDAA, String> column_codicedettdaa;
    @FXML
    private TableColumn<ColumnTableDettDAA, String> column_descrdettdaa;
    @FXML
    private TableColumn<ColumnTableDettDAA, String> column_gradalcdettdaa;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_datadoc;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_numerodoc;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_descrizione;
    
    
    /**
     * Starts at 0. Nothing shown here changes it.
     */
    int ORA_AVANTI_ORASPED = 0;
    /**
     * This holds the nation code used by the guarantor-type listener. It is set only when a
     * non-null nation is selected, and starts empty.
     */
    String nazione_accisa = "";
    @FXML
    private JFXButton btn_salva;
    
    /**
     * Stays null until assigned.
     */
    ComboBox<String> edit = null;
    /**
     * This field has no initializer, so it holds null until assigned.
     */
    TextField edit_serie;
    String sigla_doc_import = "";
    
        
    List<String> errori = new ArrayList<>();
    String progressivo_data = "";
    
    /**
     * Stays null until assigned, so readers must tell "not loaded" (null) apart from "loaded but
     * empty".
     */
    List<String> docsMX = null;
    
    Regole regole = new Regole();
    
    /**
     * Also null until assigned. The same null-versus-empty distinction applies here.
     */
    List<ColumnTableImportDocMexal> operazioniOCMexal = null;
    
    List<String> righe_prese=new ArrayList<String>();
    
    
    List<String> lista_noncollegati = new ArrayList<>();
    List<String> doc_caricati = new ArrayList<String>();
    
    /**
     * Created together with the controller and shared by every use within this instance.
     */
    JasperReport jasperReport = new JasperReport();
    
    /**
     * Resets the seven text fields of the "ldest" group, plus its language combo, to a blank
     * state. It needs all eight controls to be injected already; calling it before FXML loading
     * finishes throws a NullPointerException.
     */
    private void svuotaCampi7() {
        // Fields are set to the empty string, not null, so later reads of getText in this group
        // see "" after a reset.
        editText_capldest.setText("");
        editText_numerocivicoldest.setText("");
        editText_cittaldest.setText("");
        editText_indirizzoldest.setText("");
        editText_codiceldest.setText("");
        editText_identificativoldest.setText("");
        editText_denominazioneldest.setText("");
        // Instead of clearing the language combo, this selects its first item so a language stays
        // chosen. If the combo has no items, selectFirst leaves it with no selection, and code
        // that reads the selected item then gets null.
        cmbx_linguadescrldest.getSelectionModel().selectFirst();
    }
    

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Any of the checked exceptions caught at the bottom of this block stops setup where it
        // was thrown. The listeners, cell factories, table bindings and text limits after that
        // point are then never installed, and nothing is logged.
        try {
            group_accisanazione.setVisible(false);
            group_accisanazione.setManaged(false);
            HashMap lis = FXMLDocumentController.util.getParametersBelbezo();
            // The cast unboxes the map value. A missing key or a non-Boolean value throws an
            // unchecked exception that none of the catch clauses below handle, so it leaves
            // initialize().
            RICERCA_BELBEZO_MEXAL = (boolean) lis.get("RICERCA_BELBEZO_MEXAL");
            PRENDI_CIVICO_INDIRIZZO = (boolean) lis.get("PRENDI_CIVICO_INDIRIZZO");
            CALCOLO_R_ACCISA_4 = (boolean) lis.get("CALCOLO_R_ACCISA_4");
            // The value can be any object whose toString() holds an integer. Text that does not
            // parse throws NumberFormatException, which is not caught here.
            ORA_AVANTI_ORASPED = Integer.parseInt(lis.get("ORA_AVANTI_ORASPED").toString());
            dtp_oradocsped.set24HourView(true); // was setIs24HourView: JFoenix 9 name
            // This block runs only after initialize() returns. By then every listener registered
            // further down is attached. So the selectFirst() calls and the form filling in run()
            // fire those listeners, for example the destination-type and nation listeners.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Only JSONException is caught and logged here. If one step throws, the steps
                    // after it in this block are skipped.
                    try {
                        resetta();
                        dtp_oradocsped.set24HourView(true); // was setIs24HourView: JFoenix 9 name
                        fillComboBoxLinguadescr();
                        refreshList("");
                        cmbx_tipologiaspeddaae.getSelectionModel().selectFirst();
                        cmbx_tipomessaggio.getSelectionModel().selectFirst();
                        selectAziendaSpeditore();
                        // The global company, sub-company and ICQRF values are read when this
                        // deferred block runs, not when initialize() starts.
                        fillCampiLoadParametri(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF);
                    } catch (JSONException ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            });

            // Each code field gets its own change listener. Any text change triggers it; codes filled
            // in from a search, a saved record or an import set caricamento, so they start no search.
            editText_codicesped.textProperty().addListener((observable, oldValue, newValue) -> onCodiceSpedChanged(observable, oldValue, newValue)); // was _lambda$initialize$0 (exists nowhere)

            editText_codicedest.textProperty().addListener((observable, oldValue, newValue) -> onCodiceDestChanged(observable, oldValue, newValue)); // was _lambda$initialize$1 (exists nowhere)

            editText_codicelsped.textProperty().addListener((observable, oldValue, newValue) -> onCodiceLSpedChanged(observable, oldValue, newValue)); // was _lambda$initialize$2 (exists nowhere)

            editText_codiceldest.textProperty().addListener((observable, oldValue, newValue) -> onCodiceLDestChanged(observable, oldValue, newValue)); // was _lambda$initialize$3 (exists nowhere)

            editText_codiceaziendatrasp.textProperty().addListener((observable, oldValue, newValue) -> onCodiceAzTraspChanged(observable, oldValue, newValue)); // was _lambda$initialize$4 (exists nowhere)

            editText_codiceprimotrasp.textProperty().addListener((observable, oldValue, newValue) -> onCodicePrimoTraspChanged(observable, oldValue, newValue)); // was _lambda$initialize$5 (exists nowhere)

            // This listener keeps the excise-nation group in step with the destination type. Only
            // code "6" shows the group. Any other code, or no selection, hides it and resets the
            // nation combo to its first entry. That reset fires the nation listener and recomputes
            // the excise.
            cmbx_tipodestinazione.valueProperty().addListener(new ChangeListener<CodiceDescrizione>() {
                @Override
                public void changed(ObservableValue<? extends CodiceDescrizione> observable, CodiceDescrizione oldValue, CodiceDescrizione newValue) {
                    if (newValue != null) {
                        // getCodice() is called on a non-null item here. An item whose code is
                        // null would throw at this point.
                        if (newValue.getCodice().equals("6")) {
                            group_accisanazione.setVisible(true);
                            // setManaged is switched together with setVisible. While hidden, the
                            // group takes no room in the layout, and showing it reserves the space
                            // again.
                            group_accisanazione.setManaged(true);
                        } else {
                            group_accisanazione.setVisible(false);
                            cmbx_nazioneimpaccisa.getSelectionModel().selectFirst();
                            group_accisanazione.setManaged(false);
                        }
                        // This check is separate from the one for "6", so code "2" both hides the
                        // nation group and clears fields through svuotaCampi7().
                        if (newValue.getCodice().equals("2")) {
                            svuotaCampi7();
                        }
                    } else {
                        group_accisanazione.setVisible(false);
                        cmbx_nazioneimpaccisa.getSelectionModel().selectFirst();
                        group_accisanazione.setManaged(false);
                    }
                }
            });

            // A null selection does nothing. Any other value recomputes the excise with the nation
            // code stored most recently by the nation listener. Errors are only printed to
            // standard output.
            cmbx_tipologiagaranti.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
                @Override
                public void changed(ObservableValue<? extends CodiceDescrizioneComboBox> observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                    if (newValue != null) {
                        try {
                            calcolaAccisa(newValue, nazione_accisa);
                        } catch (Exception ex) {
                            System.out.println(ex.toString());
                        }
                    }
                }
            });

            // A non-null nation stores its code in nazione_accisa and recomputes with no guarantor
            // type. A null nation recomputes with an empty code but leaves nazione_accisa
            // unchanged, so later guarantor changes still use the earlier code. Any exception from
            // either path is discarded.
            cmbx_nazioneimpaccisa.valueProperty().addListener(new ChangeListener<CodiceDescrizione>() {
                @Override
                public void changed(ObservableValue<? extends CodiceDescrizione> observable, CodiceDescrizione oldValue, CodiceDescrizione newValue) {
                    try {
                        if (newValue != null) {
                            try {
                                String nazione_accisas = newValue.getCodice();
                                nazione_accisa = nazione_accisas;
                                calcolaAccisa(null, nazione_accisas);
                            } catch (Exception ex) {
                                System.out.println(ex.toString());
                            }
                        } else {
                            calcolaAccisa(null, "");
                        }
                    } catch (Exception ex) {

                    }
                }
            });

            // Each string passed to PropertyValueFactory must match a property or getter on the
            // row class of that table. A name that does not match leaves the column's cells empty
            // without raising an error.
            column_codicedettdaa.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
            column_descrdettdaa.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            column_gradalcdettdaa.setCellValueFactory(new PropertyValueFactory<>("column_gradoalcolico"));
            column_codaccisagaranti.setCellValueFactory(new PropertyValueFactory<>("column_codiceidentificativo"));
            column_denominazionegaranti.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            column_idgaranti.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_indirizzogaranti.setCellValueFactory(new PropertyValueFactory<>("column_indirizzo"));
            column_pivagaranti.setCellValueFactory(new PropertyValueFactory<>("column_piva"));
            column_cittagaranti.setCellValueFactory(new PropertyValueFactory<>("column_citta"));
            column_numerocivicogaranti.setCellValueFactory(new PropertyValueFactory<>("column_numerocivico"));
            column_linguadescrgaranti.setCellValueFactory(new PropertyValueFactory<>("column_linguadescr"));
            column_capgaranti.setCellValueFactory(new PropertyValueFactory<>("column_cap"));
            // Tables are bound to their lists once, here. Later changes to a list show up in its
            // table only if the same list instance is changed rather than replaced.
            table_garanti.setItems(lista_garanti);

            // The DAU table rows are CodiceDescrizione items, so this column reads the "codice"
            // property instead of a column_-prefixed name.
            column_codiceidentificativodau.setCellValueFactory(new PropertyValueFactory<>("codice"));
            table_dau.setItems(lista_dau);

            column_iddettt.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_unitatraspdettt.setCellValueFactory(new PropertyValueFactory<>("column_unitatrasp"));
            column_linguainfsigdettt.setCellValueFactory(new PropertyValueFactory<>("column_linguainfsig"));
            column_linguainfaggdettt.setCellValueFactory(new PropertyValueFactory<>("column_linguainfagg"));
            column_infsigdettt.setCellValueFactory(new PropertyValueFactory<>("column_infsig"));
            column_infaggdettt.setCellValueFactory(new PropertyValueFactory<>("column_infagg"));
            column_identifcommsigdettt.setCellValueFactory(new PropertyValueFactory<>("column_identificativocommsig"));
            column_identunitatraspdettt.setCellValueFactory(new PropertyValueFactory<>("column_identificativoutrasp"));
            table_dettt.setItems(lista_detttrasp);

            column_brevedescrdoccert.setCellValueFactory(new PropertyValueFactory<>("column_brevedescrdoc"));
            column_idcert.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_identificativodoccert.setCellValueFactory(new PropertyValueFactory<>("column_identificativodoc"));
            column_linguabrevedeccert.setCellValueFactory(new PropertyValueFactory<>("column_linguabrevedescrdoc"));
            column_linguarifdoccert.setCellValueFactory(new PropertyValueFactory<>("column_linguarifdoc"));
            column_rifdoccert.setCellValueFactory(new PropertyValueFactory<>("column_rifdoc"));
            column_tipodoccert.setCellValueFactory(new PropertyValueFactory<>("column_tipodoc"));
            table_cert.setItems(lista_certificati);

            column_aamsdettda.setCellValueFactory(new PropertyValueFactory<>("column_aams"));
            column_cadddettda.setCellValueFactory(new PropertyValueFactory<>("column_cadd"));
            column_codicencdettda.setCellValueFactory(new PropertyValueFactory<>("column_nc"));
            column_cpadettda.setCellValueFactory(new PropertyValueFactory<>("column_cpa"));
            column_iddettda.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_pesolordodettda.setCellValueFactory(new PropertyValueFactory<>("column_pesolordo"));
            column_pesonettodettda.setCellValueFactory(new PropertyValueFactory<>("column_pesonetto"));
            column_quantitadettda.setCellValueFactory(new PropertyValueFactory<>("column_quantita"));
            column_taricdettda.setCellValueFactory(new PropertyValueFactory<>("column_tarica"));
            table_dettda.setItems(lista_dettdaa);

            column_datadoc.setCellValueFactory(new PropertyValueFactory<>("column_datadoc"));
            column_numerodoc.setCellValueFactory(new PropertyValueFactory<>("column_numdoc"));
            column_arc.setCellValueFactory(new PropertyValueFactory<>("column_arc"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_numero.setCellValueFactory(new PropertyValueFactory<>("column_numero"));
            column_tipooper.setCellValueFactory(new PropertyValueFactory<>("column_tipooperazione"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrcli"));
            table.setItems(lista);

            // Both office combos share one list instance, so fillLista03() fills both at once. Any
            // change to that list affects the two together.
            cmbx_codiceuffafiscale.setItems(lista_ta03);
            cmbx_codiceuffsped.setItems(lista_ta03);

            // This runs after both combos are bound to the list, so the items it loads appear in
            // them.
            fillLista03();

            // These are the maximum text lengths for each kind of field: address 65, name 182,
            // street number 11, city 50, postal code 10. Every sender, place-of-dispatch,
            // consignee, place-of-delivery and carrier field of the same kind gets the same limit.
            int indi = 65;
            int denom = 182;
            int numciv = 11;
            int cit = 50;
            int cap = 10;

            // Limits are added only after the deferred block has been queued. Text filled in
            // before a limiter is attached is not cut by this call.
            FXMLDocumentController.util.addTextLimiterAll(editText_indirizzodest, indi);
            FXMLDocumentController.util.addTextLimiterAll(editText_indirizzoaztrasp, indi);
            FXMLDocumentController.util.addTextLimiterAll(editText_indirizzoldest, indi);
            FXMLDocumentController.util.addTextLimiterAll(editText_indirizzolsped, indi);
            FXMLDocumentController.util.addTextLimiterAll(editText_indirizzoprimotrasp, indi);
            FXMLDocumentController.util.addTextLimiterAll(editText_indirizzosped, indi);
            FXMLDocumentController.util.addTextLimiterAll(editText_denominazioneaztrasp, denom);
            FXMLDocumentController.util.addTextLimiterAll(editText_denominazionedest, denom);
            FXMLDocumentController.util.addTextLimiterAll(editText_denominazioneldest, denom);
            FXMLDocumentController.util.addTextLimiterAll(editText_denominazionelsped, denom);
            FXMLDocumentController.util.addTextLimiterAll(editText_denominazioneprimotrasp, denom);
            FXMLDocumentController.util.addTextLimiterAll(editText_denominazionesped, denom);
            FXMLDocumentController.util.addTextLimiterAll(editText_numerocivicodest, numciv);
            FXMLDocumentController.util.addTextLimiterAll(editText_numerocivicoldest, numciv);
            FXMLDocumentController.util.addTextLimiterAll(editText_numerocivicolsped, numciv);
            FXMLDocumentController.util.addTextLimiterAll(editText_numerocivicoprimotrasp, numciv);
            FXMLDocumentController.util.addTextLimiterAll(editText_numerocivicosped, numciv);
            FXMLDocumentController.util.addTextLimiterAll(editText_numeroaztrasp, numciv);
            FXMLDocumentController.util.addTextLimiterAll(editText_cittaaztrasp, cit);
            FXMLDocumentController.util.addTextLimiterAll(editText_cittadest, cit);
            FXMLDocumentController.util.addTextLimiterAll(editText_cittaldest, cit);
            FXMLDocumentController.util.addTextLimiterAll(editText_cittalsped, cit);
            FXMLDocumentController.util.addTextLimiterAll(editText_cittaprimotrasp, cit);
            FXMLDocumentController.util.addTextLimiterAll(editText_cittasped, cit);
            FXMLDocumentController.util.addTextLimiterAll(editText_capaztrasp, cap);
            FXMLDocumentController.util.addTextLimiterAll(editText_capdest, cap);
            FXMLDocumentController.util.addTextLimiterAll(editText_capldest, cap);
            FXMLDocumentController.util.addTextLimiterAll(editText_caplsped, cap);
            FXMLDocumentController.util.addTextLimiterAll(editText_capprimotrasp, cap);
            FXMLDocumentController.util.addTextLimiterAll(editText_capsped, cap);
        } catch (JSONException ex) {

        } catch (IOException ex) {
        } catch (URISyntaxException ex) {
        }
    }

    /**
     * Recomputes the total excise of the detail rows and writes it into the guarantee block picked
     * by the guarantor type; the other three amount fields are cleared. A null type falls back to
     * the combo's current selection, and a type with no code matches no case, so no field changes.
     * Any failure, for example a quantity that is not a number, is swallowed, and the fields may
     * stay partly updated.
     */
    private void calcolaAccisa(CodiceDescrizioneComboBox newValuew,String nazione_accisa) {
        try {
            CodiceDescrizioneComboBox newValue = newValuew;
            String codice = "";
            if (newValue == null) {
                newValue = cmbx_tipologiagaranti.getSelectionModel().getSelectedItem();
            }
            if (newValue != null) {
                codice = newValue.getCodice();
            }
            BigDecimal importo_accisa = new BigDecimal(0);
            // An empty nation means no recalculation: the excise already stored on each row is
            // summed, and a blank value counts as zero.
            if (nazione_accisa.equals("")) {  // NESSUNA NAZIONE SELEZIONATA: SOMMO L'ACCISA GIA' PRESENTE NELLE RIGHE
                for (int i = 0; i < lista_dettdaa.size(); i++) {
                    String accisa = lista_dettdaa.get(i).getColumn_accisa();
                    if (accisa.equals("")) {
                        accisa = "0";
                    }
                    BigDecimal imp = new BigDecimal(accisa);
                    importo_accisa = imp.add(importo_accisa).setScale(2, RoundingMode.HALF_UP);
                }
            } else {
                for (int i = 0; i < lista_dettdaa.size(); i++) {
                    String cpa = lista_dettdaa.get(i).getColumn_cpa();
                    String grado_alcolico = lista_dettdaa.get(i).getColumn_gradoalcolico();
                    String grado_plato = lista_dettdaa.get(i).getColumn_gradoplato();
                    String qta = lista_dettdaa.get(i).getColumn_quantita();

                    // PER LA BIRRA (B000) SI USA IL GRADO PLATO
                    BigDecimal accisa = new BigDecimal(0);
                    // Beer rows (B000) are taxed on the Plato grade, all other products on the
                    // alcoholic strength.
                    if (cpa.equals("B000")) {
                        accisa = calcolaAccisaNazione(nazione_accisa, cpa, grado_plato, new BigDecimal(qta));
                    } else {
                        accisa = calcolaAccisaNazione(nazione_accisa, cpa, grado_alcolico, new BigDecimal(qta));
                    }

                    // The computed excise is written back into each row, so the rows hold the new
                    // per-row values even when the dialog later keeps the old total.
                    lista_dettdaa.get(i).setColumn_accisa(accisa.toString());

                    // Only positive row amounts enter the total; zero or negative results are
                    // stored on the row but not added.
                    if (accisa.doubleValue() > 0) {
                        importo_accisa = accisa.add(importo_accisa);
                    }

                }
            }
            // The total is rounded to two decimals half-up, e.g. 12.345 + 3.1 = 15.445 becomes
            // 15.45, so the field text and the comparison with the existing amount use cents.
            importo_accisa = importo_accisa.setScale(2, RoundingMode.HALF_UP);
            String importosped = editText_importogarsped.getText().trim();
            String importodest = editText_importogardest.getText().trim();
            String importoprimo = editText_importogarprop.getText().trim();
            String importotrasp = editText_importogartrasp.getText().trim();

            // Blank amount fields are read as zero so that new BigDecimal does not throw when they
            // are compared with the new total.
            if (importodest.equals("")) {
                importodest = "0";
            }
            if (importoprimo.equals("")) {
                importoprimo = "0";
            }
            if (importotrasp.equals("")) {
                importotrasp = "0";
            }
            if (importosped.equals("")) {
                importosped = "0";
            }
            String importo = "";
            switch (codice) {
                // Code 1 is the consignor (SPEDIZIONE) block; cases 2, 3 and 4 repeat the same
                // pattern for transport, first buyer and consignee.
                case "1":
                    //SPEDIZIONE
                    if (flg_modifica == true) {
                        // Amounts are compared as doubles, so 10.5 and 10.50 count as equal and
                        // raise no prompt; only a real difference in value triggers the
                        // confirmation.
                        if (importo_accisa.doubleValue() != new BigDecimal(importosped).doubleValue()) {
                            TextInputDialog dialogim = new TextInputDialog("");
                            dialogim.setTitle("SICUREZZA");
                            dialogim.setHeaderText("Aggiornare l'importo del conto " + newValue.getDescrizione() + " ? \nPrecedente:"
                                    + importosped + "\nNuovo:" + importo_accisa.toString());
                            dialogim.setContentText("Password (PROCEDI):");
                            Optional<String> resultim = dialogim.showAndWait();
                            if (resultim.isPresent()) {
                                // Only the exact word PROCEDI, surrounding spaces ignored,
                                // replaces the stored amount; any other text, or closing the
                                // dialog, keeps the previous figure.
                                if (resultim.get().trim().trim().equals("PROCEDI")) {
                                    importo = importo_accisa.toString();
                                } else {
                                    importo = importosped;
                                }
                            } else {
                                importo = importosped;
                            }
                        } else {
                            importo = importosped;
                        }
                        editText_importogarsped.setText(importo);
                        editText_importogardest.setText("");
                        editText_importogarprop.setText("");
                        editText_importogartrasp.setText("");
                    } else {
                        // For a new document the account code and account type come from the
                        // lookup for the current ICQRF code and go into this block only; the other
                        // blocks are emptied.
                        String conto = FXMLDocumentController.ricerca.getCodiceContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        String tipo_conto = FXMLDocumentController.ricerca.getCodiceTipoContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        editText_codicecontogartrasp.setText("");
                        editText_codicecontogarsped.setText(conto);
                        editText_codicecontogarprop.setText("");
                        editText_codicecontogardest.setText("");
                        editText_tipologiagarsped.setText(tipo_conto);
                        editText_tipologiagardest.setText("");
                        editText_tipologiagarprop.setText("");
                        editText_tipologiagartrasp.setText("");
                        editText_importogarsped.setText(importo_accisa.toString());
                        editText_importogardest.setText("");
                        editText_importogarprop.setText("");
                        editText_importogartrasp.setText("");
                    }
                    // With a zero total no guarantee account is needed, so the account code is
                    // cleared; the type and the amount text stay.
                    if (importo_accisa.doubleValue() == 0) {
                        editText_codicecontogarsped.setText("");
                    }
                    break;

                case "2":
                    //TRASPORTO
                    if (flg_modifica == true) {
                        if (importo_accisa.doubleValue() != new BigDecimal(importotrasp).doubleValue()) {
                            TextInputDialog dialogim = new TextInputDialog("");
                            dialogim.setTitle("SICUREZZA");
                            dialogim.setHeaderText("Aggiornare l'importo del conto " + newValue.getDescrizione() + " ? \nPrecedente:"
                                    + importotrasp + "\nNuovo:" + importo_accisa.toString());
                            dialogim.setContentText("Password (PROCEDI):");
                            Optional<String> resultim = dialogim.showAndWait();
                            if (resultim.isPresent()) {
                                if (resultim.get().trim().trim().equals("PROCEDI")) {
                                    importo = importo_accisa.toString();
                                } else {
                                    importo = importotrasp;
                                }
                            } else {
                                importo = importotrasp;
                            }
                        } else {
                            importo = importotrasp;
                        }
                        editText_importogarsped.setText("");
                        editText_importogardest.setText("");
                        editText_importogarprop.setText("");
                        editText_importogartrasp.setText(importo);
                    } else {
                        String conto = FXMLDocumentController.ricerca.getCodiceContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        String tipo_conto = FXMLDocumentController.ricerca.getCodiceTipoContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        editText_tipologiagarsped.setText("");
                        editText_tipologiagardest.setText("");
                        editText_tipologiagarprop.setText("");
                        editText_tipologiagartrasp.setText(tipo_conto);
                        editText_codicecontogartrasp.setText(conto);
                        editText_codicecontogarsped.setText("");
                        editText_codicecontogarprop.setText("");
                        editText_codicecontogardest.setText("");
                        editText_importogarsped.setText("");
                        editText_importogardest.setText("");
                        editText_importogarprop.setText("");
                        editText_importogartrasp.setText(importo_accisa.toString());
                    }
                    if (importo_accisa.doubleValue() == 0) {
                        editText_codicecontogartrasp.setText("");
                    }
                    break;

                case "3":
                    //PRIMO ACQUIRENTE
                    if (flg_modifica == true) {

                        if (importo_accisa.doubleValue() != new BigDecimal(importoprimo).doubleValue()) {
                            TextInputDialog dialogim = new TextInputDialog("");
                            dialogim.setTitle("SICUREZZA");
                            dialogim.setHeaderText("Aggiornare l'importo del conto " + newValue.getDescrizione() + " ? \nPrecedente:"
                                    + importoprimo + "\nNuovo:" + importo_accisa.toString());
                            dialogim.setContentText("Password (PROCEDI):");
                            Optional<String> resultim = dialogim.showAndWait();
                            if (resultim.isPresent()) {
                                if (resultim.get().trim().trim().equals("PROCEDI")) {
                                    importo = importo_accisa.toString();
                                } else {
                                    importo = importoprimo;
                                }
                            } else {
                                importo = importoprimo;
                            }
                        } else {
                            importo = importoprimo;
                        }

                        editText_importogarsped.setText("");
                        editText_importogardest.setText("");
                        editText_importogarprop.setText(importo);
                        editText_importogartrasp.setText("");

                    } else {

                        String conto = FXMLDocumentController.ricerca.getCodiceContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        String tipo_conto = FXMLDocumentController.ricerca.getCodiceTipoContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        editText_tipologiagarsped.setText("");
                        editText_tipologiagardest.setText("");
                        editText_tipologiagarprop.setText(tipo_conto);
                        editText_tipologiagartrasp.setText("");
                        editText_codicecontogartrasp.setText("");
                        editText_codicecontogarsped.setText("");
                        editText_codicecontogarprop.setText(conto);
                        editText_codicecontogardest.setText("");
                        editText_importogarsped.setText("");
                        editText_importogardest.setText("");
                        editText_importogarprop.setText(importo_accisa.toString());
                        editText_importogartrasp.setText("");
                    }
                    if (importo_accisa.doubleValue() == 0) {
                        editText_codicecontogarprop.setText("");
                    }
                    break;
                case "4":
                    //DESTINATARIO
                    if (flg_modifica == true) {
                        if (importo_accisa.doubleValue() != new BigDecimal(importodest).doubleValue()) {
                            TextInputDialog dialogim = new TextInputDialog("");
                            dialogim.setTitle("SICUREZZA");
                            dialogim.setHeaderText("Aggiornare l'importo del conto " + newValue.getDescrizione() + " ? \nPrecedente:"
                                    + importodest + "\nNuovo:" + importo_accisa.toString());
                            dialogim.setContentText("Password (PROCEDI):");
                            Optional<String> resultim = dialogim.showAndWait();
                            if (resultim.isPresent()) {
                                if (resultim.get().trim().trim().equals("PROCEDI")) {
                                    importo = importo_accisa.toString();
                                } else {
                                    importo = importodest;
                                }
                            } else {
                                importo = importodest;
                            }
                        } else {
                            importo = importodest;
                        }
                        editText_importogarsped.setText("");
                        editText_importogardest.setText(importo);
                        editText_importogarprop.setText("");
                        editText_importogartrasp.setText("");
                    } else {
                        String conto = FXMLDocumentController.ricerca.getCodiceContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        String tipo_conto = FXMLDocumentController.ricerca.getCodiceTipoContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        editText_codicecontogartrasp.setText("");
                        editText_codicecontogarsped.setText("");
                        editText_codicecontogarprop.setText("");
                        editText_codicecontogardest.setText(conto);
                        editText_tipologiagarsped.setText("");
                        editText_tipologiagardest.setText(tipo_conto);
                        editText_tipologiagarprop.setText("");
                        editText_tipologiagartrasp.setText("");
                        editText_importogarsped.setText("");
                        editText_importogardest.setText(importo_accisa.toString());
                        editText_importogarprop.setText("");
                        editText_importogartrasp.setText("");
                    }
                    if (importo_accisa.doubleValue() == 0) {
                        editText_codicecontogardest.setText("");
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Despite its name and return type, this method always returns an empty map; its only effect
     * is appending the belbezo_t_a03 rows to lista_ta03, without clearing the list first, so
     * repeated calls add duplicates.
     */
    private HashMap<String, String> getUltimoDisponibileFlusso() throws JSONException {

        HashMap<String, String> ret = new HashMap<>();

        /// Configuro connessione principale
        List<String> tipoSQL = new ArrayList<>();  // TIPO DI OPERAZIONE (select, insert, ...)
        List<String> strSQL = new ArrayList<>();  // VERA QUERY DA ESEGURE SUL DB
        List<Integer> lenghtBidimensionalArray = new ArrayList<>(); //DIMENSIONE PARTE DINAMICA QUERY
        List<Boolean> lastID = new ArrayList<>(); // SE SERVE TORNARE ID ULTIMO INSERITO
        String data_select = "";
        lastID.add(false);

        String query = "SELECT codice,descrizione FROM belbezo_t_a03 ORDER BY descrizione ASC";

        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        // The request holds a single select statement: one entry in each parallel list, no
        // last-insert id and no dynamic part.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                                                        FXMLDocumentController.GLOBAL_PORT,
                                                                            "dbInteraction#@" + strJson);
        // A reply containing "#ERR:" is ignored and the list keeps what it already had; a
        // malformed reply throws JSONException to the caller.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta03.add(new CodiceDescrizione(codice, descrizione));
            }
        }
        return ret;
    }

    /**
     * Reloads lista_ta03 from belbezo_t_a03 ordered by description. The list always starts with one
     * empty code/description entry, even when the server returns an error.
     */
    private void fillLista03() throws JSONException {
        /// Configuro connessione principale
        List<String> tipoSQL = new ArrayList<>();  // TIPO DI OPERAZIONE (select, insert, ...)
        List<String> strSQL = new ArrayList<>();  // VERA QUERY DA ESEGURE SUL DB
        List<Integer> lenghtBidimensionalArray = new ArrayList<>(); //DIMENSIONE PARTE DINAMICA QUERY
        List<Boolean> lastID = new ArrayList<>(); // SE SERVE TORNARE ID ULTIMO INSERITO
        String data_select = "";
        lastID.add(false);
        lista_ta03.clear();
        // This empty first entry gives the selection a blank choice.
        lista_ta03.add(new CodiceDescrizione("", ""));
        String query = "SELECT codice,descrizione FROM belbezo_t_a03 ORDER BY descrizione ASC";

        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                                                            FXMLDocumentController.GLOBAL_PORT,
                                                                            "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta03.add(new CodiceDescrizione(codice, descrizione));
            }
        }  
    }

    // speditore
  
    private void ricercaSoggettoSped(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(Ie815Controller.this.getClass().getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchSoggettoEAD controller = (SearchSoggettoEAD) loader.getController();
        controller.setNAME_OF_TABLE("speditore");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        if (!cerca.equals("")) {
            controller.setRicerca(cerca, RICERCA_BELBEZO_MEXAL);
        }

        stage.initModality(Modality.APPLICATION_MODAL);
        // The owner is taken from the consignor code field's window, so the form must already be
        // shown when this method is called.
        stage.initOwner(editText_codicesped.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descrd = controller.getLingua_descr();
        // A language code that has no description in table T001 is replaced with "it".
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrd);
        if (finder.equals("")) {
            lingua_descrd = "it";
        }
        String lingua_descr = lingua_descrd;
        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        controller.getEori();
        // When the option is enabled, an address such as "Via Roma, 12" is split at the comma into
        // street and house number; the parsed number is used only if the search returned none.
        if (PRENDI_CIVICO_INDIRIZZO == true) {
            if (indirizzo.contains(",")) {
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    String chiave = entry.getKey().toString();
                    String valore = entry.getValue().toString();
                    switch (chiave) {
                        case "indirizzo":
                            indirizzo = valore;
                            break;
                        case "numero_civico":
                            if (numero_civico.equals("")) {
                                numero_civico = valore;
                            }
                            break;
                    }
                }
            }
        }
        editText_indirizzosped.setText(indirizzo);
        editText_numerocivicosped.setText(numero_civico);
        // An empty code means no subject was chosen, so the remaining consignor fields keep their
        // old values.
        if (!codice.equals("")) {
            String descr_lingua = "";
            if (!codice.equals("")) {
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            }
            CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr, descr_lingua);

            // The combo and text fields are updated on a later FX pulse, after the modal window
            // has closed. The language item is a new object, so select only marks it if
            // CodiceDescrizioneComboBox equality matches an entry in the list.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cmbx_linguadescrsped.getSelectionModel().clearSelection();
                    cmbx_linguadescrsped.getSelectionModel().select(lingua);

                    caricamento = true;
                    editText_codicesped.setText(codice);
                    caricamento = false;
                    editText_capsped.setText(cap);
                    editText_denominazionesped.setText(descrizione);
                    editText_cittasped.setText(citta);
                    editText_codiceidentifsped.setText(codice_identificativo);
                }
            });

        }
    }

    private void ricercaSoggettoGarante(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        String tipologia_garanti = "";
        CodiceDescrizioneComboBox drt = cmbx_tipologiagaranti.getSelectionModel().getSelectedItem();
        if (drt != null) {
            tipologia_garanti = drt.getCodice();
        }
        FXMLLoader loader = new FXMLLoader(getClass()
                .getResource("/belbezo/view/FinestraGaranti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        FinestraGarantiController controller = loader.getController();
        controller.setTipologia_garanti(tipologia_garanti);

        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        //move around here
        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                stage.setOpacity(.8f);
            }
        });
        controller.getParent().setOnDragDone((DragEvent event) -> {
            stage.setOpacity(1.0f);
        });
        controller.getParent().setOnMouseReleased((MouseEvent event) -> {
            stage.setOpacity(1.0f);
        });

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(editText_codicesped.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        
        // **************** RECUPERA DATI ***************
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descrd = controller.getLingua_descr();
        
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrd);
        if (finder.equals("")) {
            lingua_descrd = "it";
        }
        final String lingua_descr = lingua_descrd;

        String codice_identificativo = controller.getCodice_identificativo();
        
        String numero_civico = controller.getNumero_civico();
        String eori = controller.getEori();
        String piva = controller.getPiva();
        
        if(PRENDI_CIVICO_INDIRIZZO==true){
            if(indirizzo.contains(",")){
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    String chiave = entry.getKey().toString();
                    String valore = entry.getValue().toString();

                    switch (chiave) {
                        case "indirizzo": {
                            indirizzo=valore;
                            break;
                        }
                        case "numero_civico": { // se non è gia compilato
                            if(numero_civico.equals("")){
                                numero_civico=valore;
                            }
                            break;
                        }
                    }

                }
            }
        }
        
        
        if (!codice.equals("")) {
            
            lista_garanti.add(new ColumnTableSoggettiEAD(false, 0, codice, descrizione, "", "", "", piva, "", "", indirizzo, cap, citta, "", eori, lingua_descr,numero_civico,codice_identificativo));
            table_garanti.refresh();

        }
    }

     private void ricercaSoggettoAzTrasp(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass()
                .getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchSoggettoEAD controller = loader.getController();
        if (!cerca.equals("")) {
            controller.setRicerca(cerca,RICERCA_BELBEZO_MEXAL);
        }
        controller.setNAME_OF_TABLE("trasportatore");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codiceaziendatrasp.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        // **************** RECUPERA DATI ***************
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descrd = controller.getLingua_descr();
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrd);
        if (finder.equals("")) {
            lingua_descrd = "it";
        }
        final String lingua_descr = lingua_descrd;
        
        controller.getCodice_identificativo();
        String piva = controller.getpIva();
        controller.getCodFisc();
        String numero_civico = controller.getNumero_civico();
        controller.getEori();

        if (PRENDI_CIVICO_INDIRIZZO == true) {
            if (indirizzo.contains(",")) {
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    String chiave = entry.getKey().toString();
                    String valore = entry.getValue().toString();

                    switch (chiave) {
                        case "indirizzo": {
                            indirizzo = valore;
                            break;
                        }
                        case "numero_civico": { // se non è gia compilato
                            if (numero_civico.equals("")) {
                                numero_civico = valore;
                            }
                            break;
                        }
                    }

                }
            }
        }

        if (!codice.equals("")) {
            
            String descr_lingua="";
            if(!codice.equals(""))
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            
            editText_numeroaztrasp.setText(numero_civico);
            editText_indirizzoaztrasp.setText(indirizzo);
            final CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr,descr_lingua);
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cmbx_linguatrasp.getSelectionModel().clearSelection();
                    cmbx_linguatrasp.getSelectionModel().select(lingua);
                    caricamento = true;
                    editText_codiceaziendatrasp.setText(codice);
                    caricamento = false;
                    editText_capaztrasp.setText(cap);
                    editText_denominazioneaztrasp.setText(descrizione);
                    editText_cittaaztrasp.setText(citta);
                    editText_identificativoaztrasp.setText(piva);
                }
            });
            
       

        }

    }

     private void ricercaSoggettoPrimoTrasp(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass()
                .getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchSoggettoEAD controller = loader.getController();
        if (!cerca.equals("")) {
            controller.setRicerca(cerca,RICERCA_BELBEZO_MEXAL);
        }
        controller.setNAME_OF_TABLE("trasportatore");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codiceprimotrasp.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        // **************** RECUPERA DATI ***************
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descrd = controller.getLingua_descr();
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrd);
        if (finder.equals("")) {
            lingua_descrd = "it";
        }
        final String lingua_descr = lingua_descrd;
        
        controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        controller.getEori();
        String piva = controller.getpIva();
        controller.getCodFisc();

        if (PRENDI_CIVICO_INDIRIZZO == true) {
            if (indirizzo.contains(",")) {
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    String chiave = entry.getKey().toString();
                    String valore = entry.getValue().toString();

                    switch (chiave) {
                        case "indirizzo": {
                            indirizzo = valore;
                            break;
                        }
                        case "numero_civico": { // se non è gia compilato
                            if (numero_civico.equals("")) {
                                numero_civico = valore;
                            }
                            break;
                        }
                    }

                }
            }
        }

        editText_numerocivicoprimotrasp.setText(numero_civico);
        editText_indirizzoprimotrasp.setText(indirizzo);
        
        
        
        if (!codice.equals("")) {
            String descr_lingua="";
            if(!codice.equals(""))
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            
            final CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr,descr_lingua);
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cmbx_linguadescrprimotrasp.getSelectionModel().clearSelection();
                    cmbx_linguadescrprimotrasp.getSelectionModel().select(lingua);
                    caricamento = true;
                    editText_codiceprimotrasp.setText(codice);
                    caricamento = false;
                    editText_capprimotrasp.setText(cap);
                    editText_denominazioneprimotrasp.setText(descrizione);
                    editText_cittaprimotrasp.setText(citta);
                    editText_identificativoprimotrasp.setText(piva);
                }
            });

        }

    }

     private List<String> getIdsFromCorpo(String id) throws JSONException{
         
         List<String> ret = new ArrayList<>();
        
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID  = new ArrayList<>();
        String data_select = "";
        
        lastID.add(false);
        
        // the id is quoted and escaped so it cannot alter the query
        String idEscaped = String.valueOf(id).replace("\\", "\\\\").replace("'", "''");
        String str = "SELECT id FROM a_corpo_ie815 WHERE id_testata='" + idEscaped + "'";

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String idd = rec.get("id").toString();
                ret.add(idd);
                
            }
            
        }
        
        return ret;
     }

     private  void ricercaSoggettoLConsegna(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass()
                .getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchSoggettoEAD controller = loader.getController();
        if (!cerca.equals("")) {
            controller.setRicerca(cerca,RICERCA_BELBEZO_MEXAL);
        }
        controller.setNAME_OF_TABLE("lconsegna");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codiceldest.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        // **************** RECUPERA DATI ***************
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descrd = controller.getLingua_descr();
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrd);
        if (finder.equals("")) {
            lingua_descrd = "it";
        }
        final String lingua_descr = lingua_descrd;
        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        controller.getEori();

        if (PRENDI_CIVICO_INDIRIZZO == true) {
            if (indirizzo.contains(",")) {
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    String chiave = entry.getKey().toString();
                    String valore = entry.getValue().toString();

                    switch (chiave) {
                        case "indirizzo": {
                            indirizzo = valore;
                            break;
                        }
                        case "numero_civico": { // se non è gia compilato
                            if (numero_civico.equals("")) {
                                numero_civico = valore;
                            }
                            break;
                        }
                    }

                }
            }
        }

        editText_numerocivicoldest.setText(numero_civico);
        editText_indirizzoldest.setText(indirizzo);
        
        
        
        if (!codice.equals("")) {
            String descr_lingua="";
            if(!codice.equals(""))
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            
            final CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr,descr_lingua);
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cmbx_linguadescrldest.getSelectionModel().clearSelection();
                    cmbx_linguadescrldest.getSelectionModel().select(lingua);
                    caricamento = true;
                    editText_codiceldest.setText(codice);
                    caricamento = false;
                    editText_capldest.setText(cap);
                    editText_denominazioneldest.setText(descrizione);
                    editText_cittaldest.setText(citta);
                    editText_identificativoldest.setText(codice_identificativo);
                }
            });

        }

    }

    private void ricercaSoggettoLSpedizione(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass()
                .getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchSoggettoEAD controller = loader.getController();
        if (!cerca.equals("")) {
            controller.setRicerca(cerca,RICERCA_BELBEZO_MEXAL);
        }
        controller.setNAME_OF_TABLE("lspedizione");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codicelsped.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        // **************** RECUPERA DATI ***************
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descrd = controller.getLingua_descr();
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrd);
        if (finder.equals("")) {
            lingua_descrd = "it";
        }
        final String lingua_descr = lingua_descrd;
        
        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        controller.getEori();

        if (PRENDI_CIVICO_INDIRIZZO == true) {
            if (indirizzo.contains(",")) {
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    String chiave = entry.getKey().toString();
                    String valore = entry.getValue().toString();

                    switch (chiave) {
                        case "indirizzo": {
                            indirizzo = valore;
                            break;
                        }
                        case "numero_civico": { // se non è gia compilato
                            if (numero_civico.equals("")) {
                                numero_civico = valore;
                            }
                            break;
                        }
                    }

                }
            }
        }

        editText_numerocivicolsped.setText(numero_civico);
        editText_indirizzolsped.setText(indirizzo);
        
        
        
        
        if (!codice.equals("")) {
            String descr_lingua="";
            if(!codice.equals(""))
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            
            final CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr,descr_lingua);
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cmbx_linguadescrlsped.getSelectionModel().clearSelection();
                    cmbx_linguadescrlsped.getSelectionModel().select(lingua);
                    caricamento = true;
                    editText_codicelsped.setText(codice);
                    caricamento = false;
                    editText_caplsped.setText(cap);
                    editText_denominazionelsped.setText(descrizione);
                    editText_cittalsped.setText(citta);
                    editText_codidentificativolsped.setText(codice_identificativo);
                }
            });
        }

    }

    /**
     * Query di ricerca per destinatario
     *
     * @param cerca - codice destinatario
     * @throws FileNotFoundException
     * @throws IOException
     * @throws URISyntaxException
     * @throws JSONException
     */
    private void ricercaSoggettoDest(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException,
            FileNotFoundException, URISyntaxException, JSONException {

        // The search window is built fresh on every call from SearchCliente.fxml, so the values
        // read back afterwards always come from this dialog instance and never from an earlier
        // search.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));

        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchSoggettoEAD controller = (SearchSoggettoEAD) loader.getController();

        // An empty search code opens the dialog with no preset filter. Any other code is passed on
        // together with the flag that picks the lookup source.
        if (!cerca.equals("")) {
            controller.setRicerca(cerca, RICERCA_BELBEZO_MEXAL);
        }
        controller.setNAME_OF_TABLE("destinatario");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        // The dialog is application modal and owned by this window, and showAndWait blocks here
        // until it closes. Everything below therefore runs after the user has picked a subject or
        // closed the dialog.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codicedest.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        //RECUPERO I PARAMETRI
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descr = controller.getLingua_descr();
        //lingua sconosciuta: si usa l'italiano
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
        if (finder.equals("")) {
            lingua_descr = "it";
        }

        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        String eori = controller.getEori();

//PROVA DI PRENDERE IL CIVICO DALL'INDIRIZZO            
        if (PRENDI_CIVICO_INDIRIZZO) {
            String chiave, valore;
            if (indirizzo.contains(",")) {
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    chiave = entry.getKey().toString();
                    valore = entry.getValue().toString();

                    // Only the keys "indirizzo" and "numero_civico" are used. Any other key in the
                    // returned map is ignored.
                    switch (chiave) {
                        case "indirizzo":
                            indirizzo = valore;
                            break;
                        case "numero_civico":
                            if (numero_civico.equals("")) {
                                numero_civico = valore;
                            }
                            break;
                        default:

                    }
                }
            }
        }

        // House number and address go into the recipient fields even when the user closed the
        // dialog with an empty code. The other recipient fields are filled only when a code is
        // present.
        editText_numerocivicodest.setText(numero_civico);
        editText_indirizzodest.setText(indirizzo);

        // An empty code means nothing was selected. In that case the remaining recipient and
        // delivery place fields keep their previous contents, and the excise nation is not
        // recomputed.
        if (!codice.equals("")) {

            // The 7a identifier is looked up for the current company and sub-company. When it is
            // non-empty, the delivery place fields are filled with the same data as the recipient.
            String identificativo7a = FXMLDocumentController.ricerca.getCodiceIdentificativo7a(codice, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ);

            String descr_lingua = "";
            // This check repeats the enclosing one, so inside this block descr_lingua is always
            // looked up.
            if (!codice.equals("")) {
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            }
            if (!identificativo7a.equals("")) {
                editText_numerocivicoldest.setText(numero_civico);
                editText_indirizzoldest.setText(indirizzo);
            }

            // One language item is built here and selected in both the recipient combo and the
            // delivery place combo. Selection is cleared first so the combo shows the newly
            // selected item.
            CodiceDescrizioneComboBox l = new CodiceDescrizioneComboBox(lingua_descr, descr_lingua);
            // These field updates are queued with Platform.runLater. They may therefore be applied
            // after calcolaAccisa below has been called. The address and house number fields above
            // are set directly instead.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    editText_codiceeidentificativodest.setText(codice_identificativo);
                    cmbx_linguadescrdest1.getSelectionModel().clearSelection();
                    cmbx_linguadescrdest1.getSelectionModel().select(l);

                    caricamento = true;
                    editText_codicedest.setText(codice);
                    caricamento = false;
                    editText_capdest.setText(cap);
                    editText_denominazionedest.setText(descrizione);
                    editText_cittadest.setText(citta);
                    editText_codiceeoridest.setText(eori);

                    if (!identificativo7a.equals("")) {
                        editText_identificativoldest.setText(identificativo7a);
                        cmbx_linguadescrldest.getSelectionModel().clearSelection();
                        cmbx_linguadescrldest.getSelectionModel().select(l);

                        caricamento = true;
                        editText_codiceldest.setText(codice);
                        caricamento = false;
                        editText_capldest.setText(cap);
                        editText_denominazioneldest.setText(descrizione);
                        editText_cittaldest.setText(citta);
                    }

                }
            });

            // The first two characters of the identification code are passed as the nation code,
            // for example "IT12345" gives "IT". This assumes the code is at least two characters
            // long, otherwise substring throws. The local variable hides the field nazione_accisa,
            // so the field is not changed here.
            if (!codice_identificativo.equals("")) {
                String nazione_accisa = codice_identificativo.substring(0, 2);
                calcolaAccisa(null, nazione_accisa);
            }

        }

    }

    /**
     * Metodo che carica le varie linguadescr nelle relative comboBox nel main
     * Task dell'operazione
     */
    private void fillComboBoxLinguadescr() {

        //richiama la classe che esegue i task lazy passando il riferimento alla tabella per il focus
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

        //a fine task mostra l'eventuale errore e popola le comboBox
        //noinspection UnusedParameters
        wd.addTaskEndNotification(result -> {
            // The end notification reads wd when it runs, not when it was registered. labelWord
            // holds the message of the exception caught in the background task, and an empty or
            // null value means no error.
            if (wd != null && wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            // All seven language combos share the same observable list, so a later reload of
            // lista_linguadescr updates every one of them.
            cmbx_linguatrasp.setItems(lista_linguadescr);
            cmbx_linguadescrdest1.setItems(lista_linguadescr);
            cmbx_linguainfaggtrasp.setItems(lista_linguadescr);
            cmbx_linguadescrldest.setItems(lista_linguadescr);
            cmbx_linguadescrlsped.setItems(lista_linguadescr);
            cmbx_linguadescrprimotrasp.setItems(lista_linguadescr);
            cmbx_linguadescrsped.setItems(lista_linguadescr);

            fillComboBoxTipoDest();
            fillComboBoxT014();

            fillComboBoxNazioneAccisa();

        });

        //dopo aver creato il task, lo lancia in background
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String strJson;
                String data_select = "";

                lastID.add(false);
                lista_linguadescr.clear();
                // The leading null item lets the user pick no language. When the result contains
                // "#ERR:" or an exception occurs, this null item may be the only entry left.
                lista_linguadescr.add(null);

//QUERY PER PRENDERE TUTTE LE LINGUE
                String query = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";
                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                // Builds a single select request. Every parallel list (type, SQL, array length,
                // last ID flag) holds exactly one element at the same index. Changing one list
                // without the others would misalign the request.
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                // A reply containing "#ERR:" is treated as a failure. The list then stays as
                // cleared above, and no message is shown, because labelWord is set only by
                // exceptions.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.getString("codice");
                        String descrizione = rec.getString("descrizione");
                        lista_linguadescr.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Metodo che carica i tipi messaggio (belbezo_t_014) nella relativa comboBox
     */
    private void fillComboBoxT014() {

        //richiama la classe che esegue i task lazy passando il riferimento alla tabella per il focus
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

        //a fine task mostra l'eventuale errore e popola la comboBox
        //noinspection UnusedParameters
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_tipomessaggio.setItems(lista_t014);
            cmbx_tipomessaggio.getSelectionModel().selectFirst();

        });

        //dopo aver creato il task, lo lancia in background
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String strJson;
                String data_select = "";
                lastID.add(false);
                lista_t014.clear();
                String query = "SELECT codice,descrizione FROM belbezo_t_014 ORDER BY descrizione DESC";

                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        // The code is read as an Object and converted with toString, so numeric
                        // codes in the JSON are accepted as well as strings.
                        Object objCodice = rec.get("codice");
                        String codice = objCodice.toString();

                        String descrizione = rec.getString("descrizione");
                        lista_t014.add(new CodiceDescrizione(codice, descrizione));

                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Metodo che carica le nazioni (belbezo_t_a06) nella relativa comboBox
     */
    private void fillComboBoxNazioneAccisa() {

        //richiama la classe che esegue i task lazy passando il riferimento alla tabella per il focus
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

        //a fine task mostra l'eventuale errore e popola la comboBox
        //noinspection UnusedParameters
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_nazioneimpaccisa.setItems(lista_nazioneaccisa);

        });

        //dopo aver creato il task, lo lancia in background
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String strJson;
                String data_select = "";

                lastID.add(false);
                lista_nazioneaccisa.clear();
                // The leading null item allows the nation to be left unset.
                lista_nazioneaccisa.add(null);

//QUERY PER PRENDERE TUTTE LE NAZIONI
                String query = "SELECT codice,descrizione FROM belbezo_t_a06 ORDER BY descrizione ASC";
                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.get("codice").toString().toUpperCase();
                        String descrizione = rec.getString("descrizione");
                        lista_nazioneaccisa.add(new CodiceDescrizione(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Metodo che carica i tipi destinazione (belbezo_t_015) nella relativa comboBox
     */
    private void fillComboBoxTipoDest() {

        //richiama la classe che esegue i task lazy passando il riferimento alla tabella per il focus
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

        //a fine task mostra l'eventuale errore e popola la comboBox
        //noinspection UnusedParameters
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_tipodestinazione.setItems(lista_tipodest);

            fillComboBoxUnitaMisuraTrasp();

        });

        //dopo aver creato il task, lo lancia in background
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String strJson;
                String data_select = "";

                lastID.add(false);
                lista_tipodest.clear();
                // The leading null item allows the destination type to be left empty.
                lista_tipodest.add(null);

                String query = "SELECT codice,descrizione FROM belbezo_t_015 ORDER BY descrizione ASC";
                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        Object objCodice = rec.get("codice");
                        String codice = objCodice.toString();

                        String descrizione = rec.getString("descrizione");
                        lista_tipodest.add(new CodiceDescrizione(codice, descrizione));

                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Metodo che carica le tipologie speditore (belbezo_t_017) nella relativa comboBox
     */
    private void fillComboBoxTipologiaSpeditore() {

        //richiama la classe che esegue i task lazy passando il riferimento alla tabella per il focus
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

        //a fine task mostra l'eventuale errore e popola la comboBox
        //noinspection UnusedParameters
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_tipologiaspeddaae.setItems(lista_tipsped);
            cmbx_tipologiaspeddaae.getSelectionModel().selectFirst();

            fillComboBoxTipologiaGarante();
        });

        //dopo aver creato il task, lo lancia in background
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String strJson;
                String data_select = "";

                lastID.add(false);
                // No null item is added, so when rows exist a speditore type is always
                // preselected.
                lista_tipsped.clear();
                String query = "SELECT codice,descrizione FROM belbezo_t_017 ORDER BY descrizione ASC";
                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        Object objCodice = rec.get("codice");
                        String codice = objCodice.toString();

                        String descrizione = rec.getString("descrizione");
                        lista_tipsped.add(new CodiceDescrizione(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Metodo che carica i responsabili del trasporto (belbezo_t_016) nella relativa comboBox
     */
    private void fillComboBoxResponsabilitaTrasp() {

        //richiama la classe che esegue i task lazy passando il riferimento alla tabella per il focus
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

        //a fine task mostra l'eventuale errore e popola la comboBox
        //noinspection UnusedParameters
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_responsabiletrasp.setItems(lista_resptrasp);

            fillComboBoxCodiceModalitaTrasp();
        });

        //dopo aver creato il task, lo lancia in background
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String strJson;
                String data_select = "";

                lastID.add(false);
                lista_resptrasp.clear();
                // The leading null item allows the transport responsible to be left empty.
                lista_resptrasp.add(null);

                String query = "SELECT codice,descrizione FROM belbezo_t_016 ORDER BY descrizione ASC";
                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        Object objCodice = rec.get("codice");
                        String codice = objCodice.toString();

                        String descrizione = rec.getString("descrizione");
                        lista_resptrasp.add(new CodiceDescrizione(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Loads the transport mode codes in the background. When it ends it binds the list to the
     * combo and then starts loading the shipper types, so the loaders run one after another, each
     * replacing wd.
     */
    private void fillComboBoxCodiceModalitaTrasp() {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {
                    if (!wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }
                }
            }
            cmbx_codicemodtrasp.setItems(lista_modalitatrasp);
            fillComboBoxTipologiaSpeditore();
        });
        wd.exec("123", inputParams -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();

                String strJson = "";
                String data_select = "";

                lastID.add(false);

                // The list is cleared and given a leading null so the combo offers an empty
                // choice. Its rows are added from the worker thread before the list is bound to
                // the combo.
                lista_modalitatrasp.clear();
                lista_modalitatrasp.add(null);

                //Stringa select
                String sqlQuery = "SELECT codice,descrizione FROM belbezo_t_008 ORDER BY descrizione ASC";

                strSQL.add(sqlQuery);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                //Costruisco la stringa JSON da inviare al server
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                // A reply containing #ERR: leaves the list with only the null entry, and no
                // message is shown. Only exceptions reach labelWord and the toast.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); ++i) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // codice is read with get().toString() so that numeric codes are also
                        // accepted. descrizione must be a string, or getString throws and the rest
                        // of the rows are lost.
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");
                        lista_modalitatrasp.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });

    }

    /**
     * Same pattern for the transport units (belbezo_t_002). Its end handler starts the loading of
     * the transport responsibility list.
     */
    private void fillComboBoxUnitaMisuraTrasp() {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {
                    if (!wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }
                }
            }

            cmbx_unitatrasporto.setItems(lista_unitamisuratrasp);
            fillComboBoxResponsabilitaTrasp();
        });
        wd.exec("123", inputParams -> {
            try {

                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();

                String strJson = "";
                String data_select = "";

                lastID.add(false);

                lista_unitamisuratrasp.clear();
                lista_unitamisuratrasp.add(null);

                //Stringa select
                String sqlQuery = "SELECT codice,descrizione FROM belbezo_t_002 ORDER BY descrizione ASC";

                strSQL.add(sqlQuery);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                //Costruisco la stringa JSON da inviare al server
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); ++i) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");
                        lista_unitamisuratrasp.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Same pattern for the guarantor types (belbezo_t_007), sorted by code rather than by
     * description. It is the last in its chain and starts no further loader.
     */
    private void fillComboBoxTipologiaGarante() {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {
                    if (!wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }
                }
            }
            cmbx_tipologiagaranti.setItems(lista_tipologiagarante);
        });
        wd.exec("123", inputParams -> {
            try {

                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();

                String strJson = "";
                String data_select = "";

                lastID.add(false);

                lista_tipologiagarante.clear();
                lista_tipologiagarante.add(null);

                //Stringa select
                String sqlQuery = "SELECT codice,descrizione FROM belbezo_t_007 ORDER BY codice ASC";

                strSQL.add(sqlQuery);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                //Costruisco la stringa JSON da inviare al server
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); ++i) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");
                        lista_tipologiagarante.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Runs when the save task ends. If errors were collected, it shows them all in one alert,
     * skipping null entries. Otherwise it updates the temporary import table once for each article
     * row of each imported document, then resets and reloads the form on the FX thread and shows
     * the success toast.
     */
    private void mostraErrori() {
        if (errori.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < errori.size(); i++) {
                String s = errori.get(i);
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "ERRORE", builder.toString());
        } else {
            if (operazioniOCMexal != null) {
                for (int i = 0; i < operazioniOCMexal.size(); i++) {
                    String sigla = operazioniOCMexal.get(i).getColumn_sigla();
                    String serie = operazioniOCMexal.get(i).getColumn_serie();
                    String numero = operazioniOCMexal.get(i).getColumn_numero();
                    String data = operazioniOCMexal.get(i).getColumn_data();
                    String cod_clifor = operazioniOCMexal.get(i).getColumn_codclifor();

                    for (int j = 0; j < operazioniOCMexal.get(i).getColumn_articoli().size(); j++) {
                        String num_crea_riga = String.valueOf(operazioniOCMexal.get(i).getColumn_articoli().get(j).getNum_creariga());
                        // The value "1" is passed for every row of every imported document, with
                        // the row number taken from the article's num_creariga.
                        aggiornaTabellaTMPImportDoc(vin.controller.FXMLDocumentController.GLOBAL_AZIENDA, vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ, vin.controller.FXMLDocumentController.GLOBAL_UTENTE, sigla, serie, numero, data, cod_clifor, "1", num_crea_riga);
                    }
                }
            }

            // The reset and reload are queued on the FX application thread. The success toast
            // below is shown before they run.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        resetta();
                        refreshList("");
                        selectAziendaSpeditore();
                        fillCampiLoadParametri(vin.controller.FXMLDocumentController.GLOBAL_AZIENDA, vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ, vin.controller.FXMLDocumentController.GLOBAL_ICQRF);
                    } catch (JSONException ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            FXMLDocumentController.toast.startToast("Operazione copletata con successo", "SUCCESSO", "SUCCESSO");
        }
    }

    /**
     * Returns the total excise of the detail rows rounded to 2 decimals. Without a selected
     * country it sums the excise already on each row. With a country it recomputes each row from
     * that country's tables and writes the result back into the row. Any exception is swallowed
     * and the partial total reached so far is returned unrounded.
     */
    private BigDecimal controlloSalvaAccisa() {
        BigDecimal importo_accisa = new BigDecimal(0);
        try {

            if (nazione_accisa.equals("")) {

                for (int i = 0; i < lista_dettdaa.size(); i++) {
                    String accisa = lista_dettdaa.get(i).getColumn_accisa();
                    // An empty excise field counts as zero, so rows without excise do not break
                    // the BigDecimal parse.
                    if (accisa.equals("")) {
                        accisa = "0";
                    }
                    // Each row is first rounded to 4 decimals, then to 2 unless CALCOLO_R_ACCISA_4
                    // is set. With 2 decimals, 1.23456 becomes 1.2346 and then 1.23, so the total
                    // is the sum of rows already rounded.
                    BigDecimal imp = new BigDecimal(accisa).setScale(4, RoundingMode.HALF_UP);
                    if (!CALCOLO_R_ACCISA_4) {
                        imp = imp.setScale(2, RoundingMode.HALF_UP);
                    }
                    importo_accisa = imp.add(importo_accisa);
                }
            } else {
                //QUANDO VIENE SELEZIONATO UNO STATO ALLORA CALCOLO ACCISA CON TABELLE VALORI DI QUELLO STATO
                //===============================================================================================
                for (int i = 0; i < lista_dettdaa.size(); i++) {
                    String cpa = lista_dettdaa.get(i).getColumn_cpa();
                    String grado_alcolico = lista_dettdaa.get(i).getColumn_gradoalcolico();
                    String grado_plato = lista_dettdaa.get(i).getColumn_gradoplato();
                    String qta = lista_dettdaa.get(i).getColumn_quantita();

                    BigDecimal accisa = new BigDecimal(0);

                    // For B000 the rate is applied to the Plato degrees, for every other product
                    // code to the alcoholic strength.
                    if (cpa.equals("B000")) {
                        //PASSO I GRADI PLATO CALCOLANDO L'ACCISA IN BASE AI GRADI PLATO
                        accisa = calcolaAccisaNazione(nazione_accisa, cpa, grado_plato, new BigDecimal(qta));
                    } else {
                        accisa = calcolaAccisaNazione(nazione_accisa, cpa, grado_alcolico, new BigDecimal(qta));
                    }
                    lista_dettdaa.get(i).setColumn_accisa(accisa.toString());
                    // Zero or negative results are written on the row but left out of the total.
                    if (accisa.doubleValue() > 0) {
                        importo_accisa = accisa.add(importo_accisa);
                    }
                }

            }

            // The total is always returned with scale 2, even when the rows were kept at 4
            // decimals.
            importo_accisa = importo_accisa.setScale(2, RoundingMode.HALF_UP);

        } catch (Exception e) {
        }

        return importo_accisa;
    }

    @FXML
    private void btnSalva(ActionEvent event) {
        // The excise is recalculated before the amounts are read, so on the country branch the
        // rows already show the new values when the comparison below runs.
        BigDecimal importoricalcolato = controlloSalvaAccisa();

        // Commas become dots so that an amount typed as 12,50 parses as 12.50. Empty fields become
        // zero below; any other text that is not a number throws NumberFormatException out of this
        // handler.
        String spedgarac_importocau = editText_importogarsped.getText().trim().replace(",", ".");
        String destgarac_importocau = editText_importogardest.getText().trim().replace(",", ".");
        String traspgarac_importocau = editText_importogartrasp.getText().trim().replace(",", ".");
        String propgarac_importocau = editText_importogarprop.getText().trim().replace(",", ".");

        if (spedgarac_importocau.equals("")) {
            spedgarac_importocau = "0";
        }
        if (destgarac_importocau.equals("")) {
            destgarac_importocau = "0";
        }
        if (traspgarac_importocau.equals("")) {
            traspgarac_importocau = "0";
        }
        if (propgarac_importocau.equals("")) {
            propgarac_importocau = "0";
        }

        BigDecimal imprttotcal = new BigDecimal(0);
        // Only positive amounts enter the total, so a negative guarantee amount is ignored rather
        // than subtracted.
        if (new BigDecimal(spedgarac_importocau).doubleValue() > 0) {
            imprttotcal = imprttotcal.add(new BigDecimal(spedgarac_importocau));
        }
        if (new BigDecimal(destgarac_importocau).doubleValue() > 0) {
            imprttotcal = imprttotcal.add(new BigDecimal(destgarac_importocau));
        }
        if (new BigDecimal(traspgarac_importocau).doubleValue() > 0) {
            imprttotcal = imprttotcal.add(new BigDecimal(traspgarac_importocau));
        }
        if (new BigDecimal(propgarac_importocau).doubleValue() > 0) {
            imprttotcal = imprttotcal.add(new BigDecimal(propgarac_importocau));
        }

        boolean importook = true;
        // Any difference, up or down, between the recalculated excise and the sum of the positive
        // guarantee amounts counts as a mismatch. Equality is tested on double values, so 10.50
        // and 10.5 are equal and no confirmation is asked.
        if (importoricalcolato.doubleValue() > imprttotcal.doubleValue() || importoricalcolato.doubleValue() < imprttotcal.doubleValue()) {
            importook = false;
        }

        if (!importook) {
            //Importo diverso da quello calcolato: serve la conferma con password
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Importo calcolato da programma " + importoricalcolato.doubleValue() + " \nImporto presente sull'EAD " + imprttotcal.doubleValue() + " \nConfermare il salvataggio dati?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            // Only the exact word PROCEDI, after trimming, lets the save go on, and then the save
            // is marked as forced. Cancelling or typing anything else leaves the method without
            // saving and without a message.
            if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
                launchgo(true);
            }
        } else {
            launchgo(false);
        }
    }

    /**
     * Chooses how the document is written. Imported BC or FT documents, edits, and setups without
     * the MEXAL_COLLEGAMENTO link write directly with an empty type and series 1.0. A new document
     * with the link enabled first asks for the document type and series.
     */
    private void launchgo(boolean forzata_accisa) {
        try {
            if ((flg_docmexaloc && sigla_doc_import.equals("BC")) || (flg_docmexaloc && sigla_doc_import.equals("FT"))) {
                scriviDocumento("", "1.0", forzata_accisa);
            } else {
                if (!flg_modifica) {
                    HashMap lis = FXMLDocumentController.util.getParameters();
                    // The parameter must be present; a missing key throws NullPointerException
                    // here, and that exception is not one of the types caught below.
                    boolean scriviMexal = Boolean.parseBoolean(lis.get("MEXAL_COLLEGAMENTO").toString());
                    if (scriviMexal) {
                        JFXDialogLayout dialogLayout = new JFXDialogLayout();
                        dialogLayout.setHeading(new Text("Quale tipo di Documento si vuole creare su Mexal ?"));

                        // The combo is stored in a field so that the OK handler reads the current
                        // dialog's selection. With no selection, the type passed on is null.
                        edit = new ComboBox<>();
                        edit.getItems().addAll("BC", "FT");
                        edit.setCursor(Cursor.HAND);

                        edit_serie = new TextField();
                        edit_serie.setText("1");

                        Label lbl = new Label("Serie:");

                        HBox lolo2 = new HBox();
                        lolo2.getChildren().addAll(edit, lbl, edit_serie);
                        lolo2.setSpacing(5);
                        lolo2.setAlignment(Pos.CENTER);

                        dialogLayout.setBody(lolo2);
                        // The dialog is hosted on the stack pane and closes only through OK or
                        // ANNULLA. OK writes the document first and then closes.
                        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
                        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

                        JFXButton btn = new JFXButton("OK");
                        btn.setCursor(Cursor.HAND);
                        btn.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                String tipo = edit.getSelectionModel().getSelectedItem();
                                String serie = edit_serie.getText().trim();
                                scriviDocumento(tipo, serie, forzata_accisa);

                                dialog.close();
                            }
                        });

                        JFXButton btn2 = new JFXButton("ANNULLA");
                        btn2.setCursor(Cursor.HAND);
                        btn2.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                dialog.close();
                            }
                        });

                        btn.setPadding(new Insets(5, 5, 5, 5));
                        btn2.setPadding(new Insets(5, 5, 5, 5));

                        btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
                        btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

                        HBox lolo = new HBox();
                        lolo.getChildren().add(btn);
                        lolo.getChildren().add(btn2);
                        lolo.setSpacing(5);
                        dialogLayout.setActions(lolo);

                        dialog.setDialogContainer(stack);
                        dialog.show();
                    } else {
                        scriviDocumento("", "1.0", forzata_accisa);
                    }
                } else {
                    scriviDocumento("", "1.0", forzata_accisa);
                }
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Runs the save in the background with a work indicator. Errors are reported through
     * wd.labelWord, which the end handler routes: text containing OK, or an empty message, goes to
     * mostraErrori; text containing #INFORMATION becomes a toast; anything else becomes an error
     * alert.
     */
    private void scriviDocumento(String tipo_documento, String serie_documento, boolean forzata_accisa) {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // If labelWord is null the end handler does nothing, so neither the errors nor the
            // success message are shown.
            if (wd != null) {
                if (wd.labelWord != null) {
                    if (!wd.labelWord.equals("")) {
                        if (wd.labelWord.contains("OK")) {
                            mostraErrori();
                        } else {
                            if (wd.labelWord.contains("#INFORMATION")) {
                                FXMLDocumentController.toast.startToast(wd.labelWord, "INFORMAZIONE", "INFORMAZIONE");
                            } else {
                                FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                            }
                        }
                    } else {
                        mostraErrori();
                    }
                }
            }
        }
        );
        wd.exec("123", inputParams -> {
            try {
                // The save runs only while arc is empty; otherwise the task ends without saving.
                if (arc.equals("")) {
                    salva(tipo_documento, serie_documento, forzata_accisa);
                }

            } catch (Exception ex) {
                // The #ERR: prefix keeps exception messages out of the OK and #INFORMATION
                // branches, unless the message itself contains one of those words.
                wd.labelWord = "#ERR:" + ex.getMessage();
            }

            return 1;
        }
        );
    }

    /**
     * Loads record id from a_testata_ie815 and fills the form. With duplica true, the data is
     * copied into a new, unsaved entry with identifiers, detail rows and guarantee amounts
     * cleared.
     */
    private void modifica(String id, boolean duplica) throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        long idTestata;
        try {
            // The id arrives as text, so it is parsed to a long before being concatenated into the
            // query. Only a value that parses as a number reaches the SQL, and a non-numeric or
            // blank id is logged and ends the method with no request sent and no field changed.
            idTestata = Long.parseLong(id.trim());
        } catch (NumberFormatException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }

        // The column list must match the keys read below. primotrasp_codiceidentificato is aliased
        // so it can be read as primotrasp_codiceidentificativo.
        String sql = "SELECT    a.azienda, \n"
                + "  a.sotto_az, \n"
                + "  a.cod_accisa, \n"
                + "  a.utente,\n"
                + "  a.tipo_messaggio,\n"
                + "  a.codice_messaggio,\n"
                + "  a.numero_localedraftdaa,\n"
                + "  a.tipo_destinazione,\n"
                + "  a.responsabile_trasp,\n"
                + "  a.unita_trasp,\n"
                + "  a.durata_trasp,\n"
                + "  a.flg_differita,\n"
                + "  a.sped_codice,\n"
                + "  a.sped_denominazione,\n"
                + "  a.sped_codiceidentificativo,\n"
                + "  a.sped_indirizzo,\n"
                + "  a.sped_numerocivico,\n"
                + "  a.sped_cap,\n"
                + "  a.sped_citta,\n"
                + "  a.sped_linguadescr,\n"
                + "  a.lsped_codice,\n"
                + "  a.lsped_denominazione,\n"
                + "  a.lsped_codiceidentificativo,\n"
                + "  a.lsped_indirizzo,\n"
                + "  a.lsped_numerocivico,\n"
                + "  a.lsped_cap,\n"
                + "  a.lsped_citta,\n"
                + "  a.lsped_linguadescr,\n"
                + "  a.sped_codiceufficio,\n"
                + "  a.sped_autoritafisc,\n"
                + "  a.dest_codice,\n"
                + "  a.dest_denominazione,\n"
                + "  a.dest_codiceidentificativo,\n"
                + "  a.dest_eori,\n"
                + "  a.dest_indirizzo,\n"
                + "  a.dest_numerocivico,\n"
                + "  a.dest_cap,\n"
                + "  a.dest_citta,\n"
                + "  a.dest_linguadescr,\n"
                + "  a.codice_statomembro,\n"
                + "  a.numeroserie_esenzione,\n"
                + "  a.ldest_codice,\n"
                + "  a.ldest_denominazione,\n"
                + "  a.ldest_codiceidentificativo,\n"
                + "  a.ldest_indirizzo,\n"
                + "  a.ldest_numerocivico,\n"
                + "  a.ldest_cap,\n"
                + "  a.ldest_citta,\n"
                + "  a.ldest_linguadescr,\n"
                + "  a.ufficio_esportazione,\n"
                + "  a.codice_modalitatrap,\n"
                + "  a.trasp_infagg,\n"
                + "  a.trasp_linguaingagg,\n"
                + "  a.aztrasp_codice,\n"
                + "  a.aztrasp_denominazione,\n"
                + "  a.aztrasp_codiceidentificativo,\n"
                + "  a.aztrasp_indirizzo,\n"
                + "  a.aztrasp_numerocivico,\n"
                + "  a.aztrasp_cap,\n"
                + "  a.aztrasp_citta,\n"
                + "  a.aztrasp_linguadescr,\n"
                + "  a.primotrasp_codice,\n"
                + "  a.primotrasp_denominazione,\n"
                + "   a.primotrasp_codiceidentificato AS primotrasp_codiceidentificativo,\n"
                + "  a.primotrasp_indirizzo,\n"
                + "  a.primotrasp_numerocivico,\n"
                + "  a.primotrasp_cap,\n"
                + "  a.primotrasp_citta,\n"
                + "  a.primotrasp_linguadescr,\n"
                + "  a.numero_doc,\n"
                + "  a.data_doc,\n"
                + "  a.tipo_speditore,\n"
                + "  a.data_sped,\n"
                + "  a.ora_sped,\n"
                + "  a.codice_tipgaranti,\n"
                + "  a.spedgarac_conto,\n"
                + "  a.spedgarac_tipologiagara,\n"
                + "  a.spedgarac_importocau,\n"
                + "  a.destgarac_conto,\n"
                + "  a.destgarac_tipologiagara,\n"
                + "  a.destgarac_importocau,\n"
                + "  a.traspgarac_conto,\n"
                + "  a.traspgarac_tipologiagara,\n"
                + "  a.traspgarac_importocau,\n"
                + "  a.propgarac_conto,\n"
                + "  a.propgarac_tipologiagara,\n"
                + "  a.propgarac_importocau,"
                + "  a.arc,"
                + "  a.nazione_accisa,"
                + "   a.tipo_doc FROM a_testata_ie815 AS a WHERE a.id=" + idTestata;

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        // The three parallel lists describe one statement each and must stay the same length and
        // order. Here there is one "select" with the text above, a zero array length, and lastID
        // holding false.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // The request is sent synchronously to the server at the global address and port, prefixed
        // with "dbInteraction#@". The reply is a JSON array string, or text containing "#ERR:" on
        // failure.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // On an error reply nothing is read and the form keeps its current values. flg_modifica is
        // also left unchanged.
        if (!data_select.contains("#ERR:")) {

            // Converts the reply into an array of row objects, one JSONObject per row.
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select); // trasformo la stringa in un array

            // The query filters on a single id, so normally at most one row comes back. If no row
            // is found, the loop body never runs, but the duplica/flg_modifica handling below
            // still applies.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject daa = arrayJson.getJSONObject(i);
                // get throws JSONException if a key is missing from the row. Every selected column
                // must therefore be present in the reply.
                String tipo_doc = daa.get("tipo_doc").toString();
                String nazione_accisa = daa.get("nazione_accisa").toString();
                String codice_messaggio = daa.get("codice_messaggio").toString();
                String tipo_messaggio = daa.get("tipo_messaggio").toString();
                String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
                String tipo_destinazione = daa.get("tipo_destinazione").toString();
                String responsabile_trasp = daa.get("responsabile_trasp").toString();
                String unitam_trasp = daa.get("unita_trasp").toString();
                String durata_trasp = daa.get("durata_trasp").toString();
                String flg_differita = daa.get("flg_differita").toString();
                String sped_codice = daa.get("sped_codice").toString();

                String sped_denominazione = daa.get("sped_denominazione").toString();
                String sped_codiceidentificativo = daa.get("sped_codiceidentificativo").toString();
                String sped_indirizzo = daa.get("sped_indirizzo").toString();
                String sped_numerocivico = daa.get("sped_numerocivico").toString();
                String sped_cap = daa.get("sped_cap").toString();
                String sped_citta = daa.get("sped_citta").toString();
                String sped_linguadescr = daa.get("sped_linguadescr").toString();
                String lsped_codice = daa.get("lsped_codice").toString();
                String lsped_denominazione = daa.get("lsped_denominazione").toString();
                String lsped_codiceidentificativo = daa.get("lsped_codiceidentificativo").toString();

                String lsped_indirizzo = daa.get("lsped_indirizzo").toString();
                String lsped_numerocivico = daa.get("lsped_numerocivico").toString();
                String lsped_cap = daa.get("lsped_cap").toString();
                String lsped_citta = daa.get("lsped_citta").toString();
                String lsped_linguadescr = daa.get("lsped_linguadescr").toString();
                String sped_codiceufficio = daa.get("sped_codiceufficio").toString();
                String sped_autoritafisc = daa.get("sped_autoritafisc").toString();
                String dest_codice = daa.get("dest_codice").toString();
                String dest_denominazione = daa.get("dest_denominazione").toString();
                String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString();

                String dest_eori = daa.get("dest_eori").toString();
                String dest_indirizzo = daa.get("dest_indirizzo").toString();
                String dest_numerocivico = daa.get("dest_numerocivico").toString();
                String dest_cap = daa.get("dest_cap").toString();
                String dest_citta = daa.get("dest_citta").toString();
                String dest_linguadescr = daa.get("dest_linguadescr").toString();
                String codice_statomembro = daa.get("codice_statomembro").toString();
                String numeroserie_esenzione = daa.get("numeroserie_esenzione").toString();
                String ldest_codice = daa.get("ldest_codice").toString();
                String ldest_denominazione = daa.get("ldest_denominazione").toString();

                String ldest_codiceidentificativo = daa.get("ldest_codiceidentificativo").toString();
                String ldest_indirizzo = daa.get("ldest_indirizzo").toString();
                String ldest_numerocivico = daa.get("ldest_numerocivico").toString();
                String ldest_cap = daa.get("ldest_cap").toString();
                String ldest_citta = daa.get("ldest_citta").toString();
                String ldest_linguadescr = daa.get("ldest_linguadescr").toString();
                String ufficio_esportazione = daa.get("ufficio_esportazione").toString();
                String codice_modalitatrap = daa.get("codice_modalitatrap").toString();
                String trasp_infagg = daa.get("trasp_infagg").toString();
                String trasp_linguaingagg = daa.get("trasp_linguaingagg").toString();

                String aztrasp_codice = daa.get("aztrasp_codice").toString();
                String aztrasp_denominazione = daa.get("aztrasp_denominazione").toString();
                String aztrasp_codiceidentificativo = daa.get("aztrasp_codiceidentificativo").toString();
                String aztrasp_indirizzo = daa.get("aztrasp_indirizzo").toString();
                String aztrasp_numerocivico = daa.get("aztrasp_numerocivico").toString();
                String aztrasp_cap = daa.get("aztrasp_cap").toString();
                String aztrasp_citta = daa.get("aztrasp_citta").toString();
                String aztrasp_linguadescr = daa.get("aztrasp_linguadescr").toString();

                String primotrasp_codice = daa.get("primotrasp_codice").toString();
                String primotrasp_denominazione = daa.get("primotrasp_denominazione").toString();

                String primotrasp_codiceidentificativo = daa.get("primotrasp_codiceidentificativo").toString();
                String primotrasp_indirizzo = daa.get("primotrasp_indirizzo").toString();
                String primotrasp_numerocivico = daa.get("primotrasp_numerocivico").toString();
                String primotrasp_cap = daa.get("primotrasp_cap").toString();
                String primotrasp_citta = daa.get("primotrasp_citta").toString();
                String primotrasp_linguadescr = daa.get("primotrasp_linguadescr").toString();
                String numero_doc = daa.get("numero_doc").toString();
                String data_doc = daa.get("data_doc").toString();
                String tipo_speditore = daa.get("tipo_speditore").toString();
                String data_sped = daa.get("data_sped").toString();

                String ora_sped = daa.get("ora_sped").toString();
                String codice_tipgaranti = daa.get("codice_tipgaranti").toString();
                String spedgarac_conto = daa.get("spedgarac_conto").toString();
                String spedgarac_tipologiagara = daa.get("spedgarac_tipologiagara").toString();
                String spedgarac_importocau = daa.get("spedgarac_importocau").toString();
                String destgarac_conto = daa.get("destgarac_conto").toString();
                String destgarac_tipologiagara = daa.get("destgarac_tipologiagara").toString();
                String destgarac_importocau = daa.get("destgarac_importocau").toString();
                String traspgarac_conto = daa.get("traspgarac_conto").toString();
                String traspgarac_tipologiagara = daa.get("traspgarac_tipologiagara").toString();

                String traspgarac_importocau = daa.get("traspgarac_importocau").toString();
                String propgarac_conto = daa.get("propgarac_conto").toString();
                String propgarac_tipologiagara = daa.get("propgarac_tipologiagara").toString();
                String propgarac_importocau = daa.get("propgarac_importocau").toString();
                // This local shadows the field of the same name. The assignments below use
                // this.arc to tell them apart.
                String arc = daa.get("arc").toString();
                
                // When editing, the record's arc and id are kept so a later save targets this
                // record. When duplicating, both are cleared so the copy is treated as new.
                if(!duplica){
                    this.arc = arc;
                    this.id = id;
                }else{
                    this.arc = "";
                    this.id = "";
                }

                // The lookup helper is created per row and used only for the five related lists.
                RicercaClassiOperazioni ricer = new RicercaClassiOperazioni();
               
                // The related lists are read using the source record's id even when duplicating. A
                // copy therefore starts with the original's guarantors, certificates, transport
                // details and DAU entries.
                ObservableList<ColumnTableSoggettiEAD> garanti = ricer.getFromDBGaranti(id);
                ObservableList<ColumnTableCertificati> certificati = ricer.getFromDBCertificati(id);
                ObservableList<ColumnTableDettTrasp> trasp_dettagli = ricer.getFromDBTraspDett(id);
                ObservableList<CodiceDescrizione> dau = ricer.getFromDBDau(id);
                ObservableList<ColumnTableDettDAA> daadett = ricer.getFromDBDettDAA(id);
                
                // All description lookups run here, before Platform.runLater, so the UI thread
                // receives ready strings. Each lookup goes to the lookup service and may throw
                // JSONException, which leaves the method.
                String descr_primotrasp = FXMLDocumentController.ricerca.getDescrizioneT001(primotrasp_linguadescr);
                String descr_aztrasp = FXMLDocumentController.ricerca.getDescrizioneT001(aztrasp_linguadescr);
                String descr_lsped = FXMLDocumentController.ricerca.getDescrizioneT001(lsped_linguadescr);
                String descr_dest = FXMLDocumentController.ricerca.getDescrizioneT001(dest_linguadescr);
                String descr_ldest = FXMLDocumentController.ricerca.getDescrizioneT001(ldest_linguadescr);
                String descr_sped = FXMLDocumentController.ricerca.getDescrizioneT001(sped_linguadescr);
                String descr_trasp = FXMLDocumentController.ricerca.getDescrizioneT001(trasp_linguaingagg);
                
                String descr_modtrasp = FXMLDocumentController.ricerca.getDescrizioneT008(codice_modalitatrap);
                String descr_tipomess = FXMLDocumentController.ricerca.getDescrizioneT014(tipo_messaggio);
                String descr_resptrasp = FXMLDocumentController.ricerca.getDescrizioneT016(responsabile_trasp);
                String descr_tipogar = FXMLDocumentController.ricerca.getDescrizioneT007(codice_tipgaranti);
                String descr_tiposped = FXMLDocumentController.ricerca.getDescrizioneT017(tipo_speditore);
                String descr_unitatrasp = FXMLDocumentController.ricerca.getDescrizioneT002(unitam_trasp);
                String descr_tipodest = FXMLDocumentController.ricerca.getDescrizioneT015(tipo_destinazione);
                 String descr_nazaccisa = FXMLDocumentController.ricerca.getDescrizioneT005(nazione_accisa);
                 
                 

                // Control updates are posted to the JavaFX application thread. Every value used
                // inside is a final or effectively final local captured from this iteration.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Each list is cleared before refilling, so loading again replaces the
                        // rows rather than appending to them.
                        lista_certificati.clear();
                        lista_certificati.addAll(certificati);
                        
                        lista_garanti.clear();
                        lista_garanti.addAll(garanti);
                        
                        lista_detttrasp.clear();
                        lista_detttrasp.addAll(trasp_dettagli);
                        
                        lista_dau.clear();
                        lista_dau.addAll(dau);
                        
                        editText_codiceeidentificativodest.setText(dest_codiceidentificativo);
                        editText_codiceeoridest.setText(dest_eori);
                        
                        // A duplicate keeps party, place and transport data but clears the DAA
                        // number, the detail rows, and each guarantee's account and amount. The
                        // guarantee types are still copied further down.
                        if(duplica){
                            editText_numerodaa.setText("");
                            lista_dettdaa.clear();
                            editText_codicecontogardest.setText("");
                            editText_codicecontogarprop.setText("");
                            editText_codicecontogarsped.setText("");
                            editText_codicecontogartrasp.setText("");
                            editText_importogardest.setText("");
                            editText_importogarprop.setText("");
                            editText_importogarsped.setText("");
                            editText_importogartrasp.setText("");
                        }else{
                            editText_numerodaa.setText(numero_localedraftdaa);
                            lista_dettdaa.clear();
                            lista_dettdaa.addAll(daadett);
                            // The carrier company's postal code is set only in this branch. When
                            // duplicating, that field is not filled from the record.
                            editText_capaztrasp.setText(aztrasp_cap);
                            editText_codicecontogardest.setText(destgarac_conto);
                            editText_codicecontogarprop.setText(propgarac_conto);
                            editText_codicecontogarsped.setText(spedgarac_conto);
                            editText_codicecontogartrasp.setText(traspgarac_conto);
                            editText_importogardest.setText(destgarac_importocau);
                            editText_importogarprop.setText(propgarac_importocau);
                            editText_importogarsped.setText(spedgarac_importocau);
                            editText_importogartrasp.setText(traspgarac_importocau);
                        }
                        
                        editText_capdest.setText(dest_cap);
                        editText_capldest.setText(ldest_cap);
                        editText_caplsped.setText(lsped_cap);
                        editText_capprimotrasp.setText(primotrasp_cap);
                        editText_capsped.setText(sped_cap);
                        editText_cittaaztrasp.setText(aztrasp_citta);
                        editText_cittadest.setText(dest_citta);
                        editText_cittaldest.setText(ldest_citta);
                        editText_cittalsped.setText(lsped_citta);
                        editText_cittaprimotrasp.setText(primotrasp_citta);
                        editText_cittasped.setText(sped_citta);
                        caricamento = true;
                        editText_codiceaziendatrasp.setText(aztrasp_codice);
                        editText_codicedest.setText(dest_codice);
                        editText_codiceldest.setText(ldest_codice);
                        editText_codicelsped.setText(lsped_codice);
                        editText_codiceprimotrasp.setText(primotrasp_codice);
                        editText_codicesped.setText(sped_codice);
                        caricamento = false;
                        editText_codicestatomembro.setText(codice_statomembro);
                        // An empty office code selects the first combo entry instead of matching a
                        // code. If the description lookup throws, de stays null and select(null)
                        // is called.
                        if(!sped_autoritafisc.equals("")){
                            CodiceDescrizione de = null;
                            try{
                            de = new CodiceDescrizione(sped_autoritafisc,FXMLDocumentController.ricerca.getDescrizioneTa03(sped_autoritafisc));
                            }catch(JSONException ex){
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            // Selection is made with a newly built object. It matches an existing
                            // combo item only through that class's equality rules.
                            cmbx_codiceuffafiscale.getSelectionModel().select(de);
                        }else{
                            cmbx_codiceuffafiscale.getSelectionModel().selectFirst();
                        }
                        
                        editText_codiceufficioesp.setText(ufficio_esportazione);

                        if(!sped_codiceufficio.equals("")){
                            CodiceDescrizione de = null;
                            try{
                            de = new CodiceDescrizione(sped_codiceufficio,FXMLDocumentController.ricerca.getDescrizioneTa03(sped_codiceufficio));
                            }catch(JSONException ex){
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            cmbx_codiceuffsped.getSelectionModel().select(de);
                        }else{
                            cmbx_codiceuffsped.getSelectionModel().selectFirst();
                        }
                        
                        editText_codidentificativolsped.setText(lsped_codiceidentificativo);
                        editText_codiceidentifsped.setText(sped_codiceidentificativo);
                        editText_identificativoaztrasp.setText(aztrasp_codiceidentificativo);
                        editText_identificativoldest.setText(ldest_codiceidentificativo);
                        editText_identificativoprimotrasp.setText(primotrasp_codiceidentificativo);
                        editText_denominazioneaztrasp.setText(aztrasp_denominazione);
                        editText_denominazionedest.setText(dest_denominazione);
                        editText_denominazioneldest.setText(ldest_denominazione);
                        editText_denominazionelsped.setText(lsped_denominazione);
                        editText_denominazioneprimotrasp.setText(primotrasp_denominazione);
                        editText_denominazionesped.setText(sped_denominazione);
                        editText_duratatrasp.setText(durata_trasp);
                        editText_indirizzoaztrasp.setText(aztrasp_indirizzo);
                        editText_indirizzodest.setText(dest_indirizzo);
                        editText_indirizzoldest.setText(ldest_indirizzo);
                        editText_indirizzolsped.setText(lsped_indirizzo);
                        editText_indirizzoprimotrasp.setText(primotrasp_indirizzo);
                        editText_indirizzosped.setText(sped_indirizzo);
                        editText_infaggtrasp.setText(trasp_infagg);
                        editText_numeroaztrasp.setText(aztrasp_numerocivico);
                        editText_numerocivicodest.setText(dest_numerocivico);
                        editText_numerocivicoldest.setText(ldest_numerocivico);
                        editText_numerocivicolsped.setText(lsped_numerocivico);
                        editText_numerocivicoprimotrasp.setText(primotrasp_numerocivico);
                        editText_numerocivicosped.setText(sped_numerocivico);
                        editText_numerodocdaae.setText(numero_doc);
                        editText_numeroseriecert.setText(numeroserie_esenzione);
                        editText_tipologiagardest.setText(destgarac_tipologiagara);
                        editText_tipologiagarprop.setText(propgarac_tipologiagara);
                        editText_tipologiagarsped.setText(spedgarac_tipologiagara);
                        editText_tipologiagartrasp.setText(traspgarac_tipologiagara);
                        // Dates and the time are parsed only when non-empty. A non-empty value
                        // must be in ISO form, for example 2020-01-31 or 14:30, or parse throws
                        // inside the Runnable.
                        if(!data_doc.equals("")){
                            dtp_datadocdaae.setValue(LocalDate.parse(data_doc));
                        }
                        if(!data_sped.equals("")){
                            dtp_datadocsped.setValue(LocalDate.parse(data_sped));
                        }
                        if(!ora_sped.equals("")){
                            dtp_oradocsped.setValue(LocalTime.parse(ora_sped));
                        }
                        // The checkbox is only ever set to true here. A record whose flag is not
                        // "1" leaves the checkbox in whatever state it already had.
                        if(flg_differita.equals("1")){
                            chk_differita.selectedProperty().setValue(true);
                        }
                        // Each combo below is selected only when its stored code is non-empty.
                        // Otherwise the combo keeps its previous selection.
                        if(!nazione_accisa.equals("")){
                           
                            try {
                                CodiceDescrizione cod = new CodiceDescrizione(nazione_accisa,descr_nazaccisa);
                                cmbx_nazioneimpaccisa.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // The language combos use CodiceDescrizioneComboBox items, built from the
                        // stored code and the description looked up earlier.
                        if(!primotrasp_linguadescr.equals("")){
                           
                            try {
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(primotrasp_linguadescr,descr_primotrasp);
                                cmbx_linguadescrprimotrasp.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        
                        if(!aztrasp_linguadescr.equals("")){
                           
                            try {
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(aztrasp_linguadescr,descr_aztrasp);
                                cmbx_linguatrasp.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(!dest_linguadescr.equals("")){
                            try {
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(dest_linguadescr,descr_dest);
                                cmbx_linguadescrdest1.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(!sped_linguadescr.equals("")){
                            try {
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(sped_linguadescr,descr_sped);
                                cmbx_linguadescrsped.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(!ldest_linguadescr.equals("")){
                            try {
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(ldest_linguadescr,descr_ldest);
                                cmbx_linguadescrldest.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(!lsped_linguadescr.equals("")){
                            try {
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(lsped_linguadescr,descr_lsped);
                                cmbx_linguadescrlsped.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(!trasp_linguaingagg.equals("")){
                            try {
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(trasp_linguaingagg,descr_trasp);
                                cmbx_linguainfaggtrasp.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // These codes are compared numerically, so the stored value must be an
                        // integer string. A zero or negative code leaves the combo untouched. The
                        // try block covers only building and selecting the item, not the parse.
                        if(Integer.parseInt(codice_modalitatrap)>0){
                            try {
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(codice_modalitatrap,descr_modtrasp);
                                cmbx_codicemodtrasp.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(Integer.parseInt(codice_tipgaranti)>0){
                            try {
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(codice_tipgaranti,descr_tipogar);
                                cmbx_tipologiagaranti.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(Integer.parseInt(responsabile_trasp)>0){
                            try {
                                CodiceDescrizione cod = new CodiceDescrizione(responsabile_trasp,descr_resptrasp);
                                cmbx_responsabiletrasp.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(Integer.parseInt(tipo_speditore)>0){
                            try {
                                CodiceDescrizione cod = new CodiceDescrizione(tipo_speditore,descr_tiposped);
                                cmbx_tipologiaspeddaae.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(Integer.parseInt(tipo_destinazione)>0){
                            try {
                                CodiceDescrizione cod = new CodiceDescrizione(tipo_destinazione,descr_tipodest);
                                cmbx_tipodestinazione.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(Integer.parseInt(tipo_messaggio)>0){
                            try {
                                CodiceDescrizione cod = new CodiceDescrizione(tipo_messaggio,descr_tipomess);
                                cmbx_tipomessaggio.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // The transport unit is tested for emptiness rather than as a number,
                        // unlike the numeric codes above.
                        if(!unitam_trasp.equals("")){
                            try {
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(unitam_trasp,descr_unitatrasp);
                                cmbx_unitatrasporto.getSelectionModel().select(cod);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                     
                    }
                });
            }
            // This runs on the calling thread right after the Runnable is queued, so it can happen
            // before the fields above are filled. Editing sets flg_modifica. Duplicating clears it
            // and blanks the DAA number, so the next save takes the insert path.
            if(!duplica){
                flg_modifica = true;
            }else{
                editText_numerodaa.setText("");
                flg_modifica = false;
            }
        }
    }

  /**
   * Validates the IE815 form and saves it. When Mexal linking is on, it may first create the Mexal
   * document. On any validation error it returns early and leaves the messages in errori. On any
   * Mexal error it returns with the message in wd.labelWord, and nothing is saved.
   */
  private void salva(String sigla_documento, String serie_documento, boolean forzata_accisa) throws JSONException {

    try {
      //azzero la lista errori
      errori.clear();
      //inizializzo la classe comobobox per la ricerca del codice
      CodiceDescrizioneComboBox obj = null;
      CodiceDescrizione objd = null;

      //definisco tutte le variabili data dall'interfaccia grafica
      String numero_localedraftdaa = editText_numerodaa.getText().trim();
      String tipo_destinazione = "";
      String tipo_messaggio = "";
      String responsabile_trasp = "";
      String unita_trasp = "";
      String durata_trasp = editText_duratatrasp.getText().trim();
      String flg_differita = "";
      String nazione_accisa = "";
      // The document type is always "EAD" for this form.
      String tipo_doc = "EAD";

      if (numero_localedraftdaa.equals("")) {
        LocalDate dates = LocalDate.now();
        LocalTime times = LocalTime.now();
        // When no draft number is entered, one is built from the current date and time with
        // separators removed. yyyy-MM-dd gives 8 digits. LocalTime.toString omits zero seconds and
        // prints a variable number of fraction digits, so 09:05:00 yields "0905" and 09:05:07.25
        // yields "09050725". The length therefore varies.
        numero_localedraftdaa = dates.toString().replace("-", "") + times.toString().replace(":", "").replace(".", "");
      }
      //ricerco il check se inviare il messaggio in differita
      if (chk_differita.isSelected()) {
        flg_differita = "1";
      } else {
        flg_differita = "0";
      }
      //recupero i valori inseriti in combobox e le posiziono in variabili
      obj = cmbx_unitatrasporto.getSelectionModel().getSelectedItem();
      if (obj != null) {
        unita_trasp = obj.getCodice();
      }
      objd = cmbx_tipodestinazione.getSelectionModel().getSelectedItem();
      if (objd != null) {
        tipo_destinazione = objd.getCodice();
      }
      objd = cmbx_responsabiletrasp.getSelectionModel().getSelectedItem();
      if (objd != null) {
        responsabile_trasp = objd.getCodice();
      }
      objd = cmbx_tipomessaggio.getSelectionModel().getSelectedItem();
      if (objd != null) {
        tipo_messaggio = objd.getCodice();
      }
      objd = cmbx_nazioneimpaccisa.getSelectionModel().getSelectedItem();
      if (objd != null) {
        nazione_accisa = objd.getCodice();
      }

      //mittente
      String sped_codice = editText_codicesped.getText().trim();
      String sped_denominazione = editText_denominazionesped.getText().trim();
      String sped_codiceidentificativo = editText_codiceidentifsped.getText().trim();
      String sped_indirizzo = editText_indirizzosped.getText().trim();
      String sped_numerocivico = editText_numerocivicosped.getText().trim();
      String sped_cap = editText_capsped.getText().trim();
      String sped_citta = editText_cittasped.getText().trim();
      String sped_linguadescr = "";
      obj = cmbx_linguadescrsped.getSelectionModel().getSelectedItem();
      if (obj != null) {
        // Language codes are lowercased before validation and saving.
        sped_linguadescr = obj.getCodice().toLowerCase();
      }
      //luogo di spedizione
      String lsped_codice = editText_codicelsped.getText().trim();
      String lsped_denominazione = editText_denominazionelsped.getText().trim();
      String lsped_codiceidentificativo = editText_codidentificativolsped.getText().trim();
      String lsped_indirizzo = editText_indirizzolsped.getText().trim();
      String lsped_numerocivico = editText_numerocivicolsped.getText().trim();
      String lsped_cap = editText_caplsped.getText().trim();
      String lsped_citta = editText_cittalsped.getText().trim();
      String lsped_linguadescr = "";
      obj = cmbx_linguadescrlsped.getSelectionModel().getSelectedItem();
      if (obj != null) {
        lsped_linguadescr = obj.getCodice().toLowerCase();
      }
      //ufficio di spedizione
      String sped_codiceufficio = "";
      CodiceDescrizione opw = cmbx_codiceuffsped.getSelectionModel().getSelectedItem();
      if (opw != null) {
        sped_codiceufficio = opw.getCodice();
      }
      String sped_autoritafisc = "";
      CodiceDescrizione op = cmbx_codiceuffafiscale.getSelectionModel().getSelectedItem();
      if (op != null) {
        sped_autoritafisc = op.getCodice();
      }
      //destinatario
      String dest_codice = editText_codicedest.getText().trim();
      String dest_denominazione = editText_denominazionedest.getText().trim();
      String dest_codiceidentificativo = editText_codiceeidentificativodest.getText().trim();
      String dest_eori = editText_codiceeoridest.getText().trim();
      String dest_indirizzo = editText_indirizzodest.getText().trim();
      String dest_numerocivico = editText_numerocivicodest.getText().trim();
      String dest_cap = editText_capdest.getText().trim();
      String dest_citta = editText_cittadest.getText().trim();
      String dest_linguadescr = "";

      obj = cmbx_linguadescrdest1.getSelectionModel().getSelectedItem();
      if (obj != null) {
        dest_linguadescr = obj.getCodice().toLowerCase();
      }
      //informazioni aggiuntive destinatario
      String codice_statomembro = editText_codicestatomembro.getText().trim();
      String numeroserie_esenzione = editText_numeroseriecert.getText().trim();
      //luogo di consegna
      String ldest_codice = editText_codiceldest.getText().trim();
      String ldest_denominazione = editText_denominazioneldest.getText().trim();
      String ldest_codiceidentificativo = editText_identificativoldest.getText().trim();
      String ldest_indirizzo = editText_indirizzoldest.getText().trim();
      String ldest_numerocivico = editText_numerocivicoldest.getText().trim();
      String ldest_cap = editText_capldest.getText().trim();
      String ldest_citta = editText_cittaldest.getText().trim();
      String ldest_linguadescr = "";
      obj = cmbx_linguadescrldest.getSelectionModel().getSelectedItem();
      if (obj != null) {
        ldest_linguadescr = obj.getCodice().toLowerCase();
      }
      //ufficio presentazione/esportazione
      String ufficio_esportazione = editText_codiceufficioesp.getText();
      //infomazioni trasporto
      String codice_modalitatrap = "";
      String trasp_infagg = editText_infaggtrasp.getText().trim();
      String trasp_linguaingagg = "";
      obj = cmbx_codicemodtrasp.getSelectionModel().getSelectedItem();
      if (obj != null) {
        codice_modalitatrap = obj.getCodice();
      }
      obj = cmbx_linguainfaggtrasp.getSelectionModel().getSelectedItem();
      if (obj != null) {
        trasp_linguaingagg = obj.getCodice().toLowerCase();
      }
      //azienda di trasorto
      String aztrasp_codice = editText_codiceaziendatrasp.getText().trim();
      String aztrasp_denominazione = editText_denominazioneaztrasp.getText().trim();
      String aztrasp_codiceidentificativo = editText_identificativoaztrasp.getText().trim();
      String aztrasp_indirizzo = editText_indirizzoaztrasp.getText().trim();
      String aztrasp_numerocivico = editText_numeroaztrasp.getText().trim();
      String aztrasp_cap = editText_capaztrasp.getText().trim();
      String aztrasp_citta = editText_cittaaztrasp.getText().trim();
      String aztrasp_linguadescr = "";

      obj = cmbx_linguatrasp.getSelectionModel().getSelectedItem();
      if (obj != null) {
        aztrasp_linguadescr = obj.getCodice();
      }
      //primo trasportatore
      String primotrasp_codice = editText_codiceprimotrasp.getText().trim();
      String primotrasp_denominazione = editText_denominazioneprimotrasp.getText().trim();
      String primotrasp_codiceidentificativo = editText_identificativoprimotrasp.getText().trim();
      String primotrasp_indirizzo = editText_indirizzoprimotrasp.getText().trim();
      String primotrasp_numerocivico = editText_numerocivicoprimotrasp.getText().trim();
      String primotrasp_cap = editText_capprimotrasp.getText().trim();
      String primotrasp_citta = editText_cittaprimotrasp.getText().trim();
      String primotrasp_linguadescr = "";
      obj = cmbx_linguadescrprimotrasp.getSelectionModel().getSelectedItem();
      if (obj != null) {
        primotrasp_linguadescr = obj.getCodice().toLowerCase();
      }
      //dati documento delle belbezo
      String numero_doc = editText_numerodocdaae.getText().trim();
      LocalDate dtpdatadoc = dtp_datadocdaae.getValue();
      String data_doc = "";
      if (dtpdatadoc != null) {
        // LocalDate.toString gives ISO yyyy-MM-dd. An empty date stays "", which later blocks
        // Mexal document creation.
        data_doc = dtpdatadoc.toString();
      }
      //tipo speditore
      String tipo_speditore = "";
      objd = cmbx_tipologiaspeddaae.getSelectionModel().getSelectedItem();
      if (objd != null) {
        tipo_speditore = objd.getCodice();
      }
      //data ora spedizione
      String data_sped = "", ora_sped = "";
      LocalDate dtp_sped = dtp_datadocsped.getValue();
      if (dtp_sped != null) {
        data_sped = dtp_sped.toString();
      }
      LocalTime dtptime = dtp_oradocsped.getValue();
      if (dtptime != null) {
        // The time is padded to HH:mm:ss. For example, 9:05 becomes "09:05:00", and seconds are
        // always included, unlike LocalTime.toString.
        ora_sped = String.format("%02d", dtptime.getHour()) + ":" + String.format("%02d", dtptime.getMinute()) + ":" + String.format("%02d", dtptime.getSecond());
      }
      //tipologia di garnti
      String codice_tipgaranti = "";
      obj = cmbx_tipologiagaranti.getSelectionModel().getSelectedItem();
      if (obj != null) {
        codice_tipgaranti = obj.getCodice();
      }
      //dati garanzia di circolazione speditore
      String spedgarac_conto = editText_codicecontogarsped.getText().trim();
      String spedgarac_tipologiagara = editText_tipologiagarsped.getText().trim();
      String spedgarac_importocau = editText_importogarsped.getText().trim();
      //dati garanzia di circolazione destinatario
      String destgarac_conto = editText_codicecontogardest.getText().trim();
      String destgarac_tipologiagara = editText_tipologiagardest.getText().trim();
      String destgarac_importocau = editText_importogardest.getText().trim();
      //dati garanzia di circolazione trasportatore
      String traspgarac_conto = editText_codicecontogartrasp.getText().trim();
      String traspgarac_tipologiagara = editText_tipologiagartrasp.getText().trim();
      String traspgarac_importocau = editText_importogartrasp.getText().trim();
      //dati garanzia di circolazione proprietario
      String propgarac_conto = editText_codicecontogarprop.getText().trim();
      String propgarac_tipologiagara = editText_tipologiagarprop.getText().trim();
      String propgarac_importocau = editText_importogarprop.getText().trim();
      //inizializzo le variabili se non sono inserite
      if (codice_modalitatrap.equals("")) {
        codice_modalitatrap = "0";
      }
      if (tipo_destinazione.equals("")) {
        tipo_destinazione = "0";
      }
      if (responsabile_trasp.equals("")) {
        responsabile_trasp = "0";
      }
      if (tipo_speditore.equals("")) {
        tipo_speditore = "0";
      }
      if (codice_tipgaranti.equals("")) {
        codice_tipgaranti = "0";
      }
      if (tipo_messaggio.equals("")) {
        tipo_messaggio = "0";
      }

      // Condizioni is instantiated once and reused for every check below.
      Condizioni cond = new Condizioni();
      new Regole();
      String ret = "";
      /*****  TESTATA ********/
      /** luogo spedizione **/
      //codice identificativo
      ret = cond.C001(tipo_speditore, lsped_codiceidentificativo);
      if (ret.contains("#ERR:")) {
        // substring(4) drops the first four characters only. With a result such as "#ERR: campo
        // obbligatorio", the text appended is ": campo obbligatorio", so the colon stays after the
        // label. This relies on "#ERR:" being at the start of ret, although contains() would also
        // match it further in.
        ret = "LuogoSpedizione (Codice identificativo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //Denominazione
      ret = cond.C002(tipo_speditore, lsped_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //Indirizzo
      ret = cond.C002(tipo_speditore, lsped_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //numero civico
      ret = cond.C002(tipo_speditore, lsped_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (NumeroCivico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //cap
      ret = cond.C002(tipo_speditore, lsped_cap);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //citta
      ret = cond.C002(tipo_speditore, lsped_citta);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (Citta) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //lingua descrizione
      ret = cond.C002(tipo_speditore, lsped_linguadescr);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (Lingua descrizione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      // This counts the non-empty shipping place fields, leaving out the language, from 0 to 6.
      // C012 receives the count to relate the language to whether any descriptive field is filled.
      int sizerLsped = 0;
      if (!lsped_codiceidentificativo.equals("")) {
        sizerLsped++;
      }
      if (!lsped_denominazione.equals("")) {
        sizerLsped++;
      }
      if (!lsped_indirizzo.equals("")) {
        sizerLsped++;
      }
      if (!lsped_numerocivico.equals("")) {
        sizerLsped++;
      }
      if (!lsped_cap.equals("")) {
        sizerLsped++;
      }
      if (!lsped_citta.equals("")) {
        sizerLsped++;
      }

      //lingua descrizione
      ret = cond.C012(lsped_linguadescr, sizerLsped);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (NumeroCivico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      /**  ufficio di spedizione **/
      //codice ufficio
      ret = cond.C003(tipo_speditore, sped_codiceufficio);
      if (ret.contains("#ERR:")) {
        ret = "Ufficio spedizione (Codice ufficio) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      /*****  DESTINATARIO ********/
      //codice identificativo
      ret = cond.C004(tipo_messaggio, tipo_destinazione, dest_codiceidentificativo);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Codice Identificativo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //denominazione
      ret = cond.C005(tipo_messaggio, tipo_destinazione, dest_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      // C034 runs against the consignee identifier for each consignee field, in addition to the
      // C005/C006 check on the same field.
      ret = cond.C034(dest_codiceidentificativo, dest_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //indirizzo
      ret = cond.C005(tipo_messaggio, tipo_destinazione, dest_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, dest_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //numero civico
      ret = cond.C006(tipo_messaggio, tipo_destinazione, dest_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, dest_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //cap
      ret = cond.C005(tipo_messaggio, tipo_destinazione, dest_cap);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, dest_cap);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //citta
      ret = cond.C005(tipo_messaggio, tipo_destinazione, dest_citta);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Citta) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, dest_citta);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Citta) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //lingua descrizione
      ret = cond.C005(tipo_messaggio, tipo_destinazione, dest_linguadescr);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Lingua descrizione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, dest_linguadescr);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Lingua descrizione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //Eori
      ret = cond.C075(tipo_destinazione, dest_eori);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Codice EORI) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /** informazioni aggiuntive destinatario **/
      //codice stato membro
      ret = cond.C007(tipo_destinazione, codice_statomembro);
      if (ret.contains("#ERR:")) {
        ret = "Inf.Agg.Dest (Codice Stato Membro) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, codice_statomembro);
      if (ret.contains("#ERR:")) {
        ret = "Inf.Agg.Dest (Codice Stato Membro) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //numero seirie certificato esenzione
      ret = cond.C008(tipo_destinazione, numeroserie_esenzione);
      if (ret.contains("#ERR:")) {
        ret = "Inf.Agg.Dest (Numero seire certificato esenzione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, numeroserie_esenzione);
      if (ret.contains("#ERR:")) {
        ret = "Inf.Agg.Dest (Codice Stato Membro) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      // This stops after the shipping place, office, consignee and consignee extra-info checks.
      // The delivery place, transport and guarantee checks below run only once these pass, so the
      // user sees errors one group at a time.
      if (errori.size() > 0) {
        return;
      }
      /**  luogo di consegna/carico **/
      //codice identificativo
      ret = cond.C009(tipo_destinazione, ldest_codiceidentificativo);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Codice Identificativo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      // From here on, each delivery place field is also checked with C034 against the consignee
      // identifier.
      ret = cond.C034(dest_codiceidentificativo, ldest_codiceidentificativo);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //denominazione
      int sizerLdest = 0;
      if (!ldest_codiceidentificativo.equals("")) {
        sizerLdest++;
      }
      if (!ldest_denominazione.equals("")) {
        sizerLdest++;
      }
      if (!ldest_indirizzo.equals("")) {
        sizerLdest++;
      }
      if (!ldest_numerocivico.equals("")) {
        sizerLdest++;
      }
      if (!ldest_cap.equals("")) {
        sizerLdest++;
      }
      if (!ldest_citta.equals("")) {
        sizerLdest++;
      }

      ret = cond.C010(tipo_destinazione, sizerLdest, ldest_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C015(tipo_destinazione, sizerLdest, ldest_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ldest_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //indirizzo
      ret = cond.C011(tipo_destinazione, sizerLdest, ldest_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ldest_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //numero civico
      ret = cond.C013(tipo_destinazione, ldest_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C015(tipo_destinazione, sizerLdest, ldest_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ldest_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //cap
      ret = cond.C011(tipo_destinazione, sizerLdest, ldest_cap);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C015(tipo_destinazione, sizerLdest, ldest_cap);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ldest_cap);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //citta
      ret = cond.C011(tipo_destinazione, sizerLdest, ldest_citta);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Citt\u00e0) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C015(tipo_destinazione, sizerLdest, ldest_citta);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Citt\u00e0) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ldest_citta);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (citt\u00e0) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //lingua
      ret = cond.C012(ldest_linguadescr, sizerLdest);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Lingua descrizioni) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ldest_linguadescr);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Lingua descrizioni) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      /** Ufficio di destinazione/esportazione  **/
      //codice ufficio
      ret = cond.C016(tipo_destinazione, ufficio_esportazione);
      if (ret.contains("#ERR:")) {
        ret = "Ufficio destinazione/esportazione (Codice Ufficio) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ufficio_esportazione);
      if (ret.contains("#ERR:")) {
        ret = "Ufficio destinazione/esportazione (Codice Ufficio) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /**  informazioni trasporto  **/
      //informazioni aggiuntive
      ret = cond.C067(codice_modalitatrap, trasp_infagg);
      if (ret.contains("#ERR:")) {
        ret = "Trasporto (Informazioni aggiuntive) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      // Only one field is counted, so size_trasp is 0 or 1.
      int size_trasp = 0;
      if (!trasp_infagg.equals("")) {
        size_trasp++;
      }
      //lingua aggiuntiva
      ret = cond.C012(trasp_linguaingagg, size_trasp);
      if (ret.contains("#ERR:")) {
        ret = "Trasporto (Lingua Inf. aggiuntive) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /**  azienda di Trasporto **/
      //piva
      ret = cond.C023(responsabile_trasp, aztrasp_codiceidentificativo);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (P.Iva) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //denominazione
      ret = cond.C024(responsabile_trasp, aztrasp_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      //indirizzo
      ret = cond.C024(responsabile_trasp, aztrasp_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //numero civico
      ret = cond.C023(responsabile_trasp, aztrasp_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C021(aztrasp_indirizzo, aztrasp_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //cap
      ret = cond.C024(responsabile_trasp, aztrasp_cap);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //citta
      ret = cond.C024(responsabile_trasp, aztrasp_citta);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Citta) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //lingua
      ret = cond.C024(responsabile_trasp, aztrasp_linguadescr);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Lingua descrizioni) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      // The count of filled transport company fields, from 0 to 6, is used for its language check.
      int sizeraztrasp = 0;
      if (!aztrasp_codiceidentificativo.equals("")) {
        sizeraztrasp++;
      }
      if (!aztrasp_denominazione.equals("")) {
        sizeraztrasp++;
      }
      if (!aztrasp_indirizzo.equals("")) {
        sizeraztrasp++;
      }
      if (!aztrasp_numerocivico.equals("")) {
        sizeraztrasp++;
      }
      if (!aztrasp_cap.equals("")) {
        sizeraztrasp++;
      }
      if (!aztrasp_citta.equals("")) {
        sizeraztrasp++;
      }
      ret = cond.C012(aztrasp_linguadescr, sizeraztrasp);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Lingua descrizioni) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /** Primo Trasportatore **/
      //conteggio dei campi compilati
      int numero_pieni = 5, numero_stessacond = 0;
      if (!primotrasp_denominazione.equals("")) {
        numero_pieni++;
      }
      if (!primotrasp_indirizzo.equals("")) {
        numero_pieni++;
      }
      if (!primotrasp_cap.equals("")) {
        numero_pieni++;
      }
      if (!primotrasp_citta.equals("")) {
        numero_pieni++;
      }
      if (!primotrasp_linguadescr.equals("")) {
        numero_pieni++;
      }

      //denominazione
      ret = cond.C025(numero_stessacond, numero_pieni, primotrasp_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      //indirizzo
      ret = cond.C025(numero_stessacond, numero_pieni, primotrasp_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //numero civico
      ret = cond.C021(primotrasp_indirizzo, primotrasp_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Numero Civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //cap
      ret = cond.C025(numero_stessacond, numero_pieni, primotrasp_cap);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //citta
      ret = cond.C025(numero_stessacond, numero_pieni, primotrasp_citta);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Citta) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      // This count differs from numero_pieni. It starts at 0, includes the identifier and house
      // number, and leaves out the language.
      int sizerprimotrasp = 0;
      if (!primotrasp_codiceidentificativo.equals("")) {
        sizerprimotrasp++;
      }
      if (!primotrasp_denominazione.equals("")) {
        sizerprimotrasp++;
      }
      if (!primotrasp_indirizzo.equals("")) {
        sizerprimotrasp++;
      }
      if (!primotrasp_numerocivico.equals("")) {
        sizerprimotrasp++;
      }
      if (!primotrasp_cap.equals("")) {
        sizerprimotrasp++;
      }
      if (!primotrasp_citta.equals("")) {
        sizerprimotrasp++;
      }
      ret = cond.C012(primotrasp_linguadescr, sizerprimotrasp);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Lingua descrizioni) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C025(numero_stessacond, numero_pieni, primotrasp_linguadescr);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Lingua descrizioni) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      /**  GARANZIA DI CIRCOLAZIONE SPEDITORE **/
      //conto garanzia
      ret = cond.C070(codice_tipgaranti, spedgarac_conto);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Speditore (Codice conto garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //importo
      ret = cond.C070(codice_tipgaranti, spedgarac_importocau);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Speditore (Importo cauzione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //tipogaranzia
      ret = cond.C070(codice_tipgaranti, spedgarac_tipologiagara);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Speditore (Tipologia Garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /** GARANZIA DI CIRCOLAZIONE DESTINATARIO **/
      //contogaranzia
      ret = cond.C071(codice_tipgaranti, destgarac_conto);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Destinatario (Codice conto garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //importo garanzia
      ret = cond.C071(codice_tipgaranti, destgarac_importocau);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Destinatario (Importo cauzione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //tipo garanzia
      ret = cond.C071(codice_tipgaranti, destgarac_tipologiagara);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Destinatario (Tipologia Garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /** GARANZIA DI CIRCOLAZIONE TRASPORTATORE **/
      //contogaranzia
      ret = cond.C072(codice_tipgaranti, traspgarac_conto);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Trasportatore (Codice conto garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //importo garanzia
      ret = cond.C072(codice_tipgaranti, traspgarac_importocau);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Trasportatore (Importo cauzione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //tipo garanzia
      ret = cond.C072(codice_tipgaranti, traspgarac_tipologiagara);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Trasportatore (Tipologia Garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /** GARANZIA DI CIRCOLAZIONE PROPRIETARIO **/
      //contogaranzia
      ret = cond.C073(codice_tipgaranti, propgarac_conto);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Proprietario (Codice conto garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //importo garanzia
      ret = cond.C073(codice_tipgaranti, propgarac_importocau);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Proprietario (Importo cauzione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //tipo garanzia
      ret = cond.C073(codice_tipgaranti, propgarac_tipologiagara);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Proprietario (Tipologia Garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

/*****  FINE PARTE CONDIZIONI    ******/
      if (errori.size() > 0) {
        return;
      }

      /******************************************************************************************************************************/
 /*****  INIZIO PARTE REGOLE    ******/
      if (spedgarac_importocau.equals("")) {
        spedgarac_importocau = "0";
      }
      if (destgarac_importocau.equals("")) {
        destgarac_importocau = "0";
      }
      if (propgarac_importocau.equals("")) {
        propgarac_importocau = "0";
      }
      if (traspgarac_importocau.equals("")) {
        traspgarac_importocau = "0";
      }
      // The four deposit amounts are summed and rounded to two decimals with HALF_UP. For example,
      // "10.005" + "0" + "0" + "0" gives 10.01. A non-numeric amount makes the BigDecimal
      // constructor throw NumberFormatException, and the catch at the end of the method does not
      // cover that exception.
      BigDecimal importo = new BigDecimal(spedgarac_importocau).add(new BigDecimal(traspgarac_importocau)).add(new BigDecimal(destgarac_importocau)).add(new BigDecimal(propgarac_importocau)).setScale(2, RoundingMode.HALF_UP);
      // The movement type is fixed to "S" for this form.
      String tipo_mov = "S";

      tipo_mov = "S";
      // The total is stored as negative for movement type "S". For example, 10.01 becomes -10.01.
      importo = importo.multiply(new BigDecimal("-1"));
      // docsMX is rebuilt on every save and collects the Mexal document references created during
      // this call.
      docsMX = new ArrayList<String>();
      // The parameters map comes from the shared util and is read without being cast to a typed
      // map.
      HashMap lis = FXMLDocumentController.util.getParameters();
      // MEXAL_COLLEGAMENTO must be present in the parameters, because toString() is called on the
      // value directly. Any text other than "true" (ignoring case) means no Mexal link.
      boolean scriviMexal = Boolean.parseBoolean(lis.get("MEXAL_COLLEGAMENTO").toString());
      if (!flg_modifica) {
        //verifico se collegmenato a mexal
        //verifico se devo creare ft/bc
        if (scriviMexal) {
          //mi verifico se sono un documento in locale con nome FT
          if (!flg_docmexaloc) {
            if (!flg_modifica) {
              List<String> prodotto = new ArrayList<String>();
              List<Double> qta = new ArrayList<Double>();
              List<String> iva_prodotto = new ArrayList<String>();
              List<String> lotto = new ArrayList<String>();
              List<Double> lotto_qta = new ArrayList<Double>();

              for (int i = 0; i < lista_dettdaa.size(); i++) {
                String prodotto_ = lista_dettdaa.get(i).getColumn_codice();
                String quantita = lista_dettdaa.get(i).getColumn_quantita();
                //check se l'articolo e collegato a MEXAL
                String resulT = FXMLDocumentController.sk1Comm.checkArtMexalBelbezo(prodotto_);
                // If any article check fails, the whole save stops before the JSON is built.
                if (resulT.contains("#ERR:")) {
                  // The error text is trimmed and left in wd.labelWord for display.
                  wd.labelWord = resulT.trim();
                  return;
                }
                // When there is no "#ERR:" prefix, the reply is expected to be an integer. A value
                // above 0 marks the article as linked to Mexal, and only linked articles go into
                // the Mexal document.
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                  //estraggo il codice mexal
                  String codice_mexal = FXMLDocumentController.ricerca.getProdottoMXFromBelbezo(prodotto_);
                  String codice_lotto = "";
                  iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexalBelbezo(codice_mexal));
                  prodotto.add(codice_mexal);
                  // The quantity text is parsed through BigDecimal and then passed on as a double.
                  qta.add(new BigDecimal(quantita).doubleValue());
                  // No lot is tracked for these rows. Each product gets an empty lot and a lot
                  // quantity of 0, so all five lists stay the same length and are aligned by
                  // index.
                  lotto.add("");
                  lotto_qta.add(0d);;

                }
              }
              // A Mexal document is created only if at least one row was linked. Otherwise the
              // save continues without one.
              if (prodotto.size() > 0) {
                try {
                  // A Mexal document needs the header document date. Without it the method returns
                  // before anything is saved.
                  if (data_doc.equals("")) {
                    wd.labelWord = "#ERR: Data documento non presente inserire in testata !!";
                    return;
                  }
                  String sigla = sigla_documento;
                  // Any series code containing "FT" is collapsed to plain "FT" before being passed
                  // to Mexal.
                  if (sigla.contains("FT")) {
                    sigla = "FT";
                  }
                  String tipo_movs = "SCA";

                  // An empty id becomes "0" so that Integer.parseInt below does not fail on a new
                  // record.
                  if (id.equals("")) {
                    id = "0";
                  }
                  String numero = "0";
                  if (serie_documento.equals("")) {
                    // An empty series defaults to "1.0", which is then parsed as a double. A
                    // non-numeric series throws NumberFormatException.
                    serie_documento = "1.0";
                  }
                  double serie = Double.parseDouble(serie_documento);
                  // wd.labelWord carries the result back. It holds either an error containing
                  // "#ERR" or the created document's reference, which is then kept in docsMX and
                  // cleared from the label.
                  wd.labelWord = FXMLDocumentController.util.createDocMXBelbezo(data_doc, qta, prodotto, sigla, tipo_movs, "EAD-IE815", lotto, iva_prodotto, lotto_qta, Integer.parseInt(id), false, false, dest_codice, FXMLDocumentController.GLOBAL_MAGAZZINO, numero, serie);
                  if (wd.labelWord.contains("#ERR")) {
                    return;
                  }
                  docsMX.add(wd.labelWord);
                  wd.labelWord = "";
                } catch (IOException ex) {
                  // IO failures while creating the document are reported through the label as
                  // "#ERR:" plus the exception text.
                  wd.labelWord = "#ERR:" + ex.toString();
                  return;
                }
              }
            }
          } else if (flg_modifica) {
            List<String> prodotto = new ArrayList<String>();
            List<Double> qta = new ArrayList<Double>();
            List<String> iva_prodotto = new ArrayList<String>();
            List<String> lotto = new ArrayList<String>();
            List<Double> lotto_qta = new ArrayList<Double>();

            for (int i = 0; i < lista_dettdaa.size(); i++) {
              String prodotto_ = lista_dettdaa.get(i).getColumn_codice();
              String quantita = lista_dettdaa.get(i).getColumn_quantita();
              //check se l'articolo e collegato a MEXAL
              String resulT = FXMLDocumentController.sk1Comm.checkArtMexalBelbezo(prodotto_);
              if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
              }
              int collegato = Integer.parseInt(resulT);
              if (collegato > 0) {
                //estraggo il codice mexal
                String codice_mexal = FXMLDocumentController.ricerca.getProdottoMXFromBelbezo(prodotto_);
                String codice_lotto = "";
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexalBelbezo(codice_mexal));
                prodotto.add(codice_mexal);
                qta.add(new BigDecimal(quantita).doubleValue());
                lotto.add("");
                lotto_qta.add(0d);;

              }
            }
            if (prodotto.size() > 0) {
              try {
                String sigla = sigla_documento;
                if (sigla.contains("FT")) {
                  sigla = "FT";
                }
                String tipo_movs = "SCA";
                // Here the document number is looked up from the existing record instead of using
                // "0" as in the create branch.
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, Integer.parseInt(id));
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_doc, qta, prodotto, sigla, tipo_movs, "EAD-IE815", lotto, iva_prodotto, lotto_qta, Integer.parseInt(id), false, true, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                // An error here does not stop the save. The label keeps the message, and the
                // method goes on to build and store the JSON.
                if (!wd.labelWord.contains("#ERR")) {
                  docsMX.add(wd.labelWord);
                  wd.labelWord = "";
                }

              } catch (IOException ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                return;
              }
            }
          } else {
            String sigla = sigla_documento;
            if (!sigla.equals("")) {
              if (sigla.contains("FT")) {
                sigla = "FT";
              }
              //trasformo il documento di accisa in FT per effettuare lo scarico
              wd.labelWord = trasformaDocumento(sigla);
              if (wd.labelWord.contains("#ERR:")) {
                return;
              } else {
                //inserisco il codice della ft in memoria
                docsMX.add(wd.labelWord);
              }
            }
          }
        }
      } else {
        // se sono in aggiornamento comunico che andare su mexal per modificare la FT/BC
        if (scriviMexal) {
          // In edit mode no Mexal document is created or changed. The user is only told to edit it
          // in Mexal, and the excise record is still updated.
          wd.labelWord = "#IFNORMATION: Andare su Mexal per modificare il documento FT/BC";
        }
      }

      // tipo_mov is always "S" here, and importo is already negative. Most trailing arguments are
      // fixed empty strings, nulls or "0".
      JSONObject daa = ricerca_classi.makeJSONDAA(id, tipo_messaggio, "IE815", numero_localedraftdaa, tipo_destinazione, responsabile_trasp, unita_trasp, durata_trasp, flg_differita, sped_codice, sped_denominazione, sped_codiceidentificativo, sped_indirizzo, sped_numerocivico, sped_cap, sped_citta, sped_linguadescr, lsped_codice, lsped_denominazione, lsped_codiceidentificativo, lsped_indirizzo, lsped_numerocivico, lsped_cap, lsped_citta, lsped_linguadescr, sped_codiceufficio, sped_autoritafisc, dest_codice, dest_denominazione, dest_codiceidentificativo, dest_eori, dest_indirizzo, dest_numerocivico, dest_cap, dest_citta, dest_linguadescr, codice_statomembro, numeroserie_esenzione, ldest_codice, ldest_denominazione, ldest_codiceidentificativo, ldest_indirizzo, ldest_numerocivico, ldest_cap, ldest_citta, ldest_linguadescr, ufficio_esportazione, codice_modalitatrap, trasp_infagg, trasp_linguaingagg, aztrasp_codice, aztrasp_denominazione, aztrasp_codiceidentificativo, aztrasp_indirizzo, aztrasp_numerocivico, aztrasp_cap, aztrasp_citta, aztrasp_linguadescr, primotrasp_codice, primotrasp_denominazione, primotrasp_codiceidentificativo, primotrasp_indirizzo, primotrasp_numerocivico, primotrasp_cap, primotrasp_citta, primotrasp_linguadescr, numero_doc, data_doc, tipo_speditore, data_sped, ora_sped, codice_tipgaranti, spedgarac_conto, spedgarac_tipologiagara, spedgarac_importocau, destgarac_conto, destgarac_tipologiagara, destgarac_importocau, traspgarac_conto, traspgarac_tipologiagara, traspgarac_importocau, propgarac_conto, propgarac_tipologiagara, propgarac_importocau, arc, lista_certificati, lista_dettdaa, lista_detttrasp, lista_garanti, lista_dau, nazione_accisa, tipo_doc, importo.toString(), tipo_mov, null, "", "", "", "", progressivo_data, "", "", null, "0", "", "");
      // flg_modifica decides whether this call updates the existing record or inserts a new one.
      if (flg_modifica) {
        update(daa, forzata_accisa);
      } else {
        insert(daa, forzata_accisa);
      }
    } catch (IOException | URISyntaxException ex) {
      // IO and URI errors are only logged. errori stays unchanged, so the caller sees no
      // validation message for them.
      Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

     /**
      * Returns "" when the pair is acceptable, otherwise a "#ERR:"-prefixed message.
      */
     private String checkAutorizedWhereHouseKeeper(String dest_identificativo,String ldest_identificativo) {
        String ret="";
       
        String AuthorizationRole_dest="";
        String AuthorizationRole_ldest="";
         
        // Any reply containing "#ERR:" leaves the role empty instead of failing the check.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "SeedVerification#@"+dest_identificativo);
        if (!data_select.contains("#ERR:")) {
                try {
                    JSONArray arty = new JSONArray(data_select);

                    for (int i = 0; i < arty.length(); i++) {
                        JSONObject objde = arty.getJSONObject(i);                                                                                           
                        // When the reply holds several objects, the last one's AuthorizationRole
                        // wins.
                        AuthorizationRole_dest = objde.get("AuthorizationRole").toString();
                    }
                } catch (JSONException e) {

                }
        }
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "SeedVerification#@"+ldest_identificativo);
        if (!data_select.contains("#ERR:")) {
                try {
                    JSONArray arty = new JSONArray(data_select);

                    for (int i = 0; i < arty.length(); i++) {
                        JSONObject objde = arty.getJSONObject(i);                                                                                           
                        AuthorizationRole_ldest = objde.get("AuthorizationRole").toString();
                    }
                } catch (JSONException e) {

                }
        }
        // Only the dest-authorized-keeper / ldest-not-TaxWarehouse pair yields an error; an empty
        // role (failed request, bad JSON or empty array) never triggers it.
        if (AuthorizationRole_dest.equals("Authorized warehouse keeper") && !AuthorizationRole_ldest.equals("TaxWarehouse")) {
            ret = "#ERR: Se il Campo 5a è uguale a 'Authorized warehouse keeper', il campo 7a deve essere TaxWarehouse ";
        }
        return ret;
    }

     /**
      * Merges every checked OC row into one EAD-IE815 transfer document; IO and JSON failures come
      * back as a "#ERR:" string.
      */
     private String trasformaDocumento(String sigla_documento) throws JSONException {
        String ret = "";
        try {

            String sigla ="OC";
            String tipo_movs = "SCA";
            String numero = "";
            String serie = "";
            String data = ""; 
            String cod_cli = "";
            int counter = 0;
            // Throws if operazioniOCMexal is still null; with no checked rows the request goes out
            // with empty strings.
            for(int i=0;i<operazioniOCMexal.size();i++){
                ColumnTableImportDocMexal oper = operazioniOCMexal.get(i);
                
                 if(oper.getColumn_check()){
                     // Overwritten on each checked row, so the last checked row's customer code is
                     // sent.
                     cod_cli = oper.getColumn_codclifor();
                    //***prendo i dati della OC
                     if(counter == 0){
                         numero=oper.getColumn_numero();
                         serie=oper. getColumn_serie();
                         data=oper.getColumn_data();
                      
                     }else{
                        numero=numero+","+oper.getColumn_numero();
                        serie=serie+","+oper. getColumn_serie();
                        data=data+","+oper.getColumn_data();
                       
                     }
                    counter++;
                }
            }
                //*** creo il documento nel server
                ret=FXMLDocumentController.util.createDocMXTrasf(data,sigla_documento,sigla,tipo_movs,"EAD-IE815",cod_cli,FXMLDocumentController.GLOBAL_MAGAZZINO,numero,serie);
                
           } catch (IOException | JSONException ex) {
                ret = "#ERR:"+ex.toString();
            }            
        return ret;            
    }

    private void insert(JSONObject daa, boolean forzata_accisa) throws JSONException {
            // Key into ipos and alores. It advances exactly once per queued statement group, so
            // the maps hold keys 0..iterator-1 in the order the statements run.
            int iterator = 0;
	    //stringa primo segmento (letti ma non salvati)
            daa.get("data_validazione").toString();
            daa.get("ora_validazione").toString();
	    //stringa secondo segmento
            String tipo_mov= daa.get("tipo_mov").toString();
            String importo_accisa= daa.get("importo_accisa").toString();
	    //stringa terzo segmento
	    String codice_messaggio= daa.get("codice_messaggio").toString();
	    String tipo_messaggio= daa.get("tipo_messaggio").toString();
	    String numero_localedraftdaa= daa.get("numero_localedraftdaa").toString();
	    String tipo_destinazione= daa.get("tipo_destinazione").toString();
	    //stringa per 84ln segmento
	    String responsabile_trasp= daa.get("responsabile_trasp").toString();
	    String unitam_trasp= daa.get("unita_trasp").toString();
	    String durata_trasp= daa.get("durata_trasp").toString();
	    String flg_differita= daa.get("flg_differita").toString();
	    //stringa per 2v06Sped segmento
	    String sped_codice= daa.get("sped_codice").toString();
	    String sped_denominazione= daa.get("sped_denominazione").toString();
	    String sped_codiceidentificativo= daa.get("sped_codiceidentificativo").toString();
	    String sped_indirizzo= daa.get("sped_indirizzo").toString();
	    String sped_numerocivico= daa.get("sped_numerocivico").toString();
	    String sped_cap= daa.get("sped_cap").toString();
	    String sped_citta= daa.get("sped_citta").toString();
	    String sped_linguadescr= daa.get("sped_linguadescr").toString();
	    //stringa per 2v06LSPEd segmento
	    String lsped_codice= daa.get("lsped_codice").toString();
	    String lsped_denominazione= daa.get("lsped_denominazione").toString();
	    String lsped_codiceidentificativo= daa.get("lsped_codiceidentificativo").toString();
            String lsped_indirizzo= daa.get("lsped_indirizzo").toString();
	    String lsped_numerocivico= daa.get("lsped_numerocivico").toString();
	    String lsped_cap= daa.get("lsped_cap").toString();
	    String lsped_citta= daa.get("lsped_citta").toString();
	    String lsped_linguadescr= daa.get("lsped_linguadescr").toString();
	    //stringa per nodo 99IV13
	    String sped_codiceufficio= daa.get("sped_codiceufficio").toString();
			String sped_autoritafisc= daa.get("sped_autoritafisc").toString();
	    //stringa per 2v16Dest segmento
	    String dest_codice= daa.get("dest_codice").toString();
            String dest_denominazione= daa.get("dest_denominazione").toString();
            String dest_codiceidentificativo= daa.get("dest_codiceidentificativo").toString();
	    String dest_eori= daa.get("dest_eori").toString();
            String dest_indirizzo= daa.get("dest_indirizzo").toString();
	    String dest_numerocivico= daa.get("dest_numerocivico").toString();
	    String dest_cap= daa.get("dest_cap").toString();
	    String dest_citta= daa.get("dest_citta").toString();
            String dest_linguadescr= daa.get("dest_linguadescr").toString();
	    //stringa per 2v17Dest segmento
	    String codice_statomembro= daa.get("codice_statomembro").toString();
	    String numeroserie_esenzione= daa.get("numeroserie_esenzione").toString();
	    //stringa per 2v18Dest segmento
	    String ldest_codice= daa.get("ldest_codice").toString();
            String ldest_denominazione= daa.get("ldest_denominazione").toString();
            String ldest_codiceidentificativo= daa.get("ldest_codiceidentificativo").toString();
            String ldest_indirizzo= daa.get("ldest_indirizzo").toString();
	    String ldest_numerocivico= daa.get("ldest_numerocivico").toString();
	    String ldest_cap= daa.get("ldest_cap").toString();
	    String ldest_citta= daa.get("ldest_citta").toString();
            String ldest_linguadescr= daa.get("ldest_linguadescr").toString();  
	     //stringa per 2v09DAU segmento        
	    String ufficio_esportazione= daa.get("ufficio_esportazione").toString();
            String codice_modalitatrap= daa.get("codice_modalitatrap").toString();
            String trasp_infagg= daa.get("trasp_infagg").toString();
            String trasp_linguaingagg= daa.get("trasp_linguaingagg").toString();
	     //stringa per 2v07Trasportatore segmento  
	    String aztrasp_codice= daa.get("aztrasp_codice").toString();
            String aztrasp_denominazione= daa.get("aztrasp_denominazione").toString();
            String aztrasp_codiceidentificativo= daa.get("aztrasp_codiceidentificativo").toString();
            String aztrasp_indirizzo= daa.get("aztrasp_indirizzo").toString();
	    String aztrasp_numerocivico= daa.get("aztrasp_numerocivico").toString();
	    String aztrasp_cap= daa.get("aztrasp_cap").toString();
	    String aztrasp_citta= daa.get("aztrasp_citta").toString();
            String aztrasp_linguadescr= daa.get("aztrasp_linguadescr").toString();
	     //stringa per 2v07sTrasportatore segmento  
	    String primotrasp_codice= daa.get("primotrasp_codice").toString();
            String primotrasp_denominazione= daa.get("primotrasp_denominazione").toString();
            String primotrasp_codiceidentificativo= daa.get("primotrasp_codiceidentificativo").toString();
            String primotrasp_indirizzo= daa.get("primotrasp_indirizzo").toString();
	    String primotrasp_numerocivico= daa.get("primotrasp_numerocivico").toString();
	    String primotrasp_cap= daa.get("primotrasp_cap").toString();
	    String primotrasp_citta= daa.get("primotrasp_citta").toString();
            String primotrasp_linguadescr= daa.get("primotrasp_linguadescr").toString();
             //stringa per nodo 2v27SAD segmentio
	    String numero_doc= daa.get("numero_doc").toString();
	   String data_doc= daa.get("data_doc").toString();
            //stringa per nodo 2v12Spedizione segmentio
	    String tipo_speditore= daa.get("tipo_speditore").toString();
	    String data_sped= daa.get("data_sped").toString();
	   String ora_sped= daa.get("ora_sped").toString();
	    //stringa per nodo 2v08Garanzia segmentio
	    String codice_tipgaranti= daa.get("codice_tipgaranti").toString();
	    
	    String spedgarac_conto= daa.get("spedgarac_conto").toString();
	    String spedgarac_tipologiagara= daa.get("spedgarac_tipologiagara").toString();
	    String spedgarac_importocau= daa.get("spedgarac_importocau").toString();
	    
	    String destgarac_conto= daa.get("destgarac_conto").toString();
	    String destgarac_tipologiagara= daa.get("destgarac_tipologiagara").toString();
	    String destgarac_importocau= daa.get("destgarac_importocau").toString();
	    
	    
	    String traspgarac_conto= daa.get("traspgarac_conto").toString();
	    String traspgarac_tipologiagara= daa.get("traspgarac_tipologiagara").toString();
	    String traspgarac_importocau= daa.get("traspgarac_importocau").toString();
	    
	    String propgarac_conto= daa.get("propgarac_conto").toString();
	    String propgarac_tipologiagara= daa.get("propgarac_tipologiagara").toString();
	    String propgarac_importocau= daa.get("propgarac_importocau").toString();
	    //fine nodo 2V08
	    String arc= daa.get("arc").toString();
            String nazione_accisa= daa.get("nazione_accisa").toString();
	    String tipo_doc= daa.get("tipo_doc").toString();
            String res_codice_operazione[]=new String[1];
	    	    
	    List<String> tipoSQL = new ArrayList<String>();
	    List<String> strSQL = new ArrayList<String>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
  	    List<Boolean> lastID = new ArrayList<Boolean>();
	    String str="";
	    String data_select="";
	    String[][] tipo_ins=null;
            String[][] valore =null;
	    HashMap<Integer,String[]> ipos = new HashMap<Integer,String[]>();
            HashMap<Integer,String[]> alores= new HashMap<Integer,String[]>();
	    
	    
            //data oper(scarico)
                LocalDate data_oper =  LocalDate.now();
                LocalTime ora_oper = LocalTime.now();
                
                // Zero-pads each part of the time. For example, 9:05:03 becomes "09:05:03".
                String ora_operazione = String.format("%02d", ora_oper.getHour())+":"+String.format("%02d", ora_oper.getMinute())+":"+String.format("%02d", ora_oper.getSecond());
		
	    // The header is always stored with progressivo "1".
	    String progressivo_data="1";
	    String tipologia_documento="";
	    // Stays "" when the sender identifier is empty. It is "SPEDITORE" when that identifier
	    // equals GLOBAL_ICQRF, otherwise "DESTINATARIO".
	    if(!sped_codiceidentificativo.equals(""))
	     {
		if(FXMLDocumentController.GLOBAL_ICQRF.equals(sped_codiceidentificativo))
		{
		    tipologia_documento="SPEDITORE";
		}
		else
		{
		    tipologia_documento="DESTINATARIO";
		}
	     }
            // Stored as "1" or "0" text.
            String forz_accisa = "0";
	    if(forzata_accisa)
	    {
		forz_accisa="1";
	    }
            //##################################################
            //#########    SEZIONE PER OGNI NODO    ############
            //##################################################
            
            //##################################################
            //#########  TESTATA IE815
            //##################################################
	    FXMLDocumentController.sqlUtil.insert_a_testata_ie815(
	    //campi per riga skidl_testata_ie815
		FXMLDocumentController.GLOBAL_AZIENDA,
		FXMLDocumentController.GLOBAL_SOTTOAZZ,
		FXMLDocumentController.GLOBAL_ICQRF,
		FXMLDocumentController.GLOBAL_UTENTE,
	    //stringa terzo segmento
		tipo_messaggio,
		codice_messaggio,
		numero_localedraftdaa,
		tipo_destinazione,
	    //stringa per 84ln segmento
		responsabile_trasp,
		unitam_trasp,
		durata_trasp,
		flg_differita,
	    //stringa per 2v06Sped segmento
		sped_codice,
		sped_denominazione,
		sped_codiceidentificativo,    
		sped_indirizzo,
		sped_numerocivico,
		sped_cap,
		sped_citta,
		sped_linguadescr,
	    //stringa per 2v06LSPEd segmento    
		lsped_codice,
		lsped_denominazione,
		lsped_codiceidentificativo,
		lsped_indirizzo,
		lsped_numerocivico,
		lsped_cap,
		lsped_citta,
		lsped_linguadescr,
	    //stringa per 2v13Ufficio di controllo segmento 99IV13
		sped_codiceufficio,
		sped_autoritafisc,
	    //stringa per 2v16Dest segmento
		dest_codice,
		dest_denominazione,
		dest_codiceidentificativo,
		dest_eori,
		dest_indirizzo,
		dest_numerocivico,
		dest_cap,
		dest_citta,
		dest_linguadescr,
	    //stringa per 2v17Dest segmento
		codice_statomembro,
		numeroserie_esenzione,
	    //stringa per 2v18LDest segmento
		ldest_codice,
		ldest_denominazione,
		ldest_codiceidentificativo,    
		ldest_indirizzo,
		ldest_numerocivico,
		ldest_cap,
		ldest_citta,
		ldest_linguadescr,
		ufficio_esportazione,
		codice_modalitatrap,
		trasp_infagg,
		trasp_linguaingagg,
	    //stringa per 2v07Trasportatore segmento
		aztrasp_codice,
		aztrasp_denominazione,
		aztrasp_codiceidentificativo,
		aztrasp_indirizzo,
		aztrasp_numerocivico,
		aztrasp_cap,
		aztrasp_citta,
		aztrasp_linguadescr,
		primotrasp_codice,
		primotrasp_denominazione,
		primotrasp_codiceidentificativo,
		primotrasp_indirizzo,
		primotrasp_numerocivico,
		primotrasp_cap,
		primotrasp_citta,
		primotrasp_linguadescr,
	//stringa per 2v27SAD segmento
		numero_doc,
		data_doc,
        //stringa per 2v12Spedizione segmento
		tipo_speditore,
		data_sped,
		ora_sped,
		//stringa per nodo 2v08Garanzia
		codice_tipgaranti,
		spedgarac_conto,
		spedgarac_tipologiagara,
		spedgarac_importocau,
		destgarac_conto,
		destgarac_tipologiagara,
		destgarac_importocau,
		traspgarac_conto ,
		traspgarac_tipologiagara,
		traspgarac_importocau,
		propgarac_conto ,
		propgarac_tipologiagara,
		propgarac_importocau,
        //fine per nodo 2v08Garanzia
		arc,
		data_oper.toString(),
	    	ora_operazione, 
		nazione_accisa,
		tipo_doc,
		importo_accisa,
		tipo_mov,
        progressivo_data,
        tipologia_documento,
	forz_accisa);

	    // After each sqlUtil call, this code copies the lists that call left in sqlUtil, then
	    // advances iterator. The copy must happen before the next sqlUtil call.
	    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
	    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
 	    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
	    alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
	    iterator++;
	    // Hand-written statements must push one entry into each parallel list (lastID, tipoSQL,
	    // strSQL, lenghtBidimensionalArray) and one key into ipos and alores. This keeps every
	    // list the same length and in the same order as strSQL.
	    lastID.add(false); //salva l'ultimo id (serve a capire se viene generato dopo una insert nel database.
	    tipoSQL.add("insert");
	    // Stores the header's generated key in a session variable. It must be queued right after
	    // the header insert and before any other insert, because LAST_INSERT_ID() returns the key
	    // of the most recent insert. Every child row below passes the literal "@id_testata" as its
	    // parent reference.
	    strSQL.add("SET @id_testata:=(LAST_INSERT_ID());"); //salva l'ultimo id inserito
	    lenghtBidimensionalArray.add(0);
	    // The SET statement has no bound parameters. It gets a length of 0 and a one-element array
	    // holding "" as its type and value entry. The same array object is reused for every such
	    // statement.
	    res_codice_operazione[0] = "";
	    ipos.put(iterator,res_codice_operazione);
	    alores.put(iterator,res_codice_operazione);  
            iterator++;
            
        //##################################################
        //#########  2V08 GARANZIA IE815
	//##################################################
            JSONArray arrGaranti = daa.getJSONArray("garanti");
	    for (int i = 0; i < arrGaranti.length(); i++) {
                JSONObject obj = arrGaranti.getJSONObject(i);
			
                String codice_identificativo= obj.get("codice_identificativo").toString();
                String piva= obj.get("piva").toString();
                String descrizione= obj.get("descrizione").toString();
                String indirizzo= obj.get("indirizzo").toString();
                String numero_civico= obj.get("numero_civico").toString();
                String cap= obj.get("cap").toString();
                String citta= obj.get("citta").toString();
                String lingua_descrizione= obj.get("lingua_descrizione").toString();
                String codice= obj.get("codice").toString();
                // Position numbers are 1-based, so index 0 is stored as progressivo "1".
                int opi = i + 1;
                String progressivo= String.valueOf(opi);
                    
                
                FXMLDocumentController.sqlUtil.insert_a_garanti_ie815(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    codice_identificativo,
		    piva,
		    descrizione,
		    indirizzo,
		    numero_civico,
		    cap,
		    citta,
		    lingua_descrizione,
		    "@id_testata",
		    codice,
		    progressivo
                );	
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
		lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
		ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
		    
	    }  
	 //###################################################
         //#########  2V09 DAU IE815
         //###################################################
            JSONArray arrDau = daa.getJSONArray("dau");
	    for (int i = 0; i < arrDau.length(); i++) {
                JSONObject obj = arrDau.getJSONObject(i);
			
                String codice= obj.get("codice").toString();
                
                int opi = i + 1;
                String progressivo= String.valueOf(opi);
                    
		
		FXMLDocumentController.sqlUtil.insert_a_dau_ie815(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
		    codice,
		    "@id_testata",
		    progressivo
		);

		tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);            
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
		lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
		lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
		ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
		iterator++;
	    }  
	 //#####################################################
         //#########  2V10 DETTAGLI TRASPORTO IE815
         //#####################################################
            JSONArray arrDettTrasp = daa.getJSONArray("dettagli_trasporto");
	    for (int i = 0; i < arrDettTrasp.length(); i++) {
                JSONObject obj = arrDettTrasp.getJSONObject(i);
		
                String unita_trasp = obj.get("unita_trasp").toString();
                String identificativo_unitatrasp = obj.get("identificativo_unitatrasp").toString();
                String identificazione_commsig = obj.get("identificazione_commsig").toString();
                String infsig = obj.get("infsig").toString();
                String infagg = obj.get("infagg").toString();
                String lingua_infsig = obj.get("lingua_infsig").toString();
                String lingua_infagg = obj.get("lingua_infagg").toString();
                int opi = i + 1;
                String progressivo = String.valueOf(opi);
		    
		
		FXMLDocumentController.sqlUtil.insert_a_traspdettagli_ie815(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
		    unita_trasp,
                    identificativo_unitatrasp,
                    identificazione_commsig,
                    infsig,
                    lingua_infsig,
                    infagg,
                    lingua_infagg,
		    "@id_testata",
		    progressivo
		    
		);
		tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL); 
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
		lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
		lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
		ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
		iterator++;
	    }	
	 //#####################################################
         //#########  2V21 CERTIFICATI IE815
         //#####################################################
            JSONArray arrCertificati = daa.getJSONArray("certificati");
	    for (int i = 0; i < arrCertificati.length(); i++) {
                JSONObject obj = arrCertificati.getJSONObject(i);
		
                String breve_docdescr = obj.get("breve_docdescr").toString();
                String lingua_brevedocdescr = obj.get("lingua_brevedocdescr").toString();
                String rid_doc = obj.get("rid_doc").toString();
                String lingua_rifdoc = obj.get("lingua_rifdoc").toString();
                String tipo_docc = obj.get("tipo_doc").toString();
                String identificativo_doc = obj.get("identificativo_doc").toString();
                int opi = i + 1;
                String progressivo = String.valueOf(opi);
		
		FXMLDocumentController.sqlUtil.insert_a_certificati_ie815(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
		    breve_docdescr,
                    lingua_brevedocdescr,
                    rid_doc,
                    lingua_rifdoc,
                    tipo_docc,
		    identificativo_doc,
		    "@id_testata",
		    progressivo
		);
		strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
		tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
		lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
		lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
		ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
		iterator++;
		    
	    }
            //##################################################
	    //#########  2VX0 DETTAGLI DEL DAA IE815
	    //#####################################################
    
            JSONArray arrDettagliDaa = daa.getJSONArray("dettagli_daa");
	    for (int i = 0; i < arrDettagliDaa.length(); i++) {
                JSONObject obj = arrDettagliDaa.getJSONObject(i);
                
                String flg_sfuso = obj.get("flg_sfuso").toString();
                String cpa = obj.get("cpa").toString();
                String codice_nc = obj.get("codice_nc").toString();
                String quantita = obj.get("quantita").toString();
                String peso_lordo = obj.get("peso_lordo").toString();
                String peso_netto = obj.get("peso_netto").toString();
                String densita = obj.get("densita").toString();
                String grado_alcolico = obj.get("grado_alcolico").toString();
                String grado_plato = obj.get("grado_plato").toString();
                String contrassegno_fiscale = obj.get("contrassegno_fiscale").toString();
                String lingua_contrfisc = obj.get("lingua_contrfisc").toString();
                String uso_contrfisc = obj.get("uso_contrfisc").toString();
                String denominazione_origine = obj.get("denominazione_origine").toString();
                String lingua_denominazione = obj.get("lingua_denominazione").toString();
                String dim_prod = obj.get("dim_prod").toString();
                String taric = obj.get("taric").toString();
                String cadd = obj.get("cadd").toString();
                String aams = obj.get("aams").toString();
                String codice_prodotto = obj.get("codice_prodotto").toString();
                String tipo_stoccaggio = obj.get("tipo_stoccaggio").toString();
                String descr_comm = obj.get("descr_comm").toString();
                String lingua_descrcomm = obj.get("lingua_descrcomm").toString();
                String marchio_prod = obj.get("marchio_prod").toString();
                String lingua_marchioprod = obj.get("lingua_marchioprod").toString();
                String codice = obj.get("codice").toString();
                String descrizione = obj.get("descrizione").toString();
                String categoria_vino = obj.get("categoria_vino").toString();
                String zona_coltivazione = obj.get("zona_coltivazione").toString();
                String paese_terzo = obj.get("paese_terzo").toString();
                String altre_inf = obj.get("altre_inf").toString();
                String lingua_altreinf = obj.get("lingua_altreinf").toString();
                String capacita = obj.get("capacita").toString();
                String nr_bottiglie = obj.get("nr_bottiglie").toString();
                String accisa = obj.get("accisa").toString();
                int opi = i + 1;
                String progressivo = String.valueOf(opi);
                String flg_ = "0";
                // Boolean.parseBoolean gives true only for "true" in any letter case. Any other
                // value, including "1", is stored as "0".
                if(Boolean.parseBoolean(flg_sfuso))
                {
                    flg_="1";
                }
            //###################################################
            //#########  corpo skidl_corpo_ie815
	    //###################################################
		FXMLDocumentController.sqlUtil.insert_a_corpo_ie815(
		    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
		    //campi in entrata per riga skidl_corpo_ie815
		    "@id_testata",
		    cpa,
		    codice_nc,
		    quantita,
		    peso_lordo,
                    peso_netto,
                    densita,
                    grado_alcolico,
                    grado_plato,
                    contrassegno_fiscale,
                    lingua_contrfisc,
                    uso_contrfisc,
                    denominazione_origine,
                    lingua_denominazione,
                    dim_prod,
                    taric,
                    cadd,
                    aams,
                    descr_comm,
		    lingua_descrcomm,
		    marchio_prod,
                    lingua_marchioprod,
                    codice,
                    descrizione,
                    categoria_vino,
                    zona_coltivazione,
		    paese_terzo,
		    altre_inf,
                    lingua_altreinf,
                    capacita,
                    accisa,
                    codice_prodotto,
                    progressivo,
                    tipo_stoccaggio,
                    nr_bottiglie,
                    flg_
		);

		strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
		tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);  
		lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
		ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
		iterator++;
		lastID.add(false); //salva l'ultimo id (serve a capire se viene generato dopo una insert nel database.
		tipoSQL.add("insert");
		// Queued right after each detail row, so @id_corpo always holds the key of the detail row
		// being processed. The packaging and wine-treatment rows that follow reference that row.
		// Moving this line after those loops would link them to the previous detail row instead.
		strSQL.add("SET @id_corpo:=(LAST_INSERT_ID());"); //salva l'ultimo id inserito
		lenghtBidimensionalArray.add(0);
		res_codice_operazione[0] = "";
		ipos.put(iterator,res_codice_operazione);
		alores.put(iterator,res_codice_operazione);  
                iterator++;

	    //#############################################################
	    //#########  IMBALLAGGI NODO DETTAGLI_DAA
	    //#############################################################
		 
		JSONArray objImb = obj.getJSONArray("imballaggi");
		for (int j = 0; j < objImb.length(); j++) {
		    JSONObject objj = objImb.getJSONObject(j); 
		    
		    int opid = j + 1;
		    String progressivoc= String.valueOf(opid);
		    String tipo_imb = objj.get("tipo_imb").toString();
		    String numero_imb = objj.get("numero_imb").toString();
		    String identificativo_commsig = objj.get("identificativo_commsig").toString();
		    String infsig = objj.get("infsig").toString();
		    String lingua_infsig = objj.get("lingua_infsig").toString();
		    String identificativo_imb = objj.get("identificativo_imb").toString();
			
		    FXMLDocumentController.sqlUtil.insert_a_imballaggi_ie815(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        FXMLDocumentController.GLOBAL_ICQRF,
			"@id_corpo",
			tipo_imb,
			numero_imb,
			identificativo_commsig,
			infsig,
			lingua_infsig,
			identificativo_imb,
			progressivoc
			);

		    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
		    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
		    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
		    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
		    ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		    alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
		    iterator++;
		}	
	    //#######################################################
	    //#########   TRATTAMENTO VINO NODO DETTAGLI_DAA
	    //#######################################################
		JSONArray objtvino = obj.getJSONArray("trattamento_vino");
		for (int j = 0; j < objtvino.length(); j++) {
		    JSONObject objj = objtvino.getJSONObject(j); 
		    
		    int opid = j + 1;	    
		    String progressivoc= String.valueOf(opid);
		    String codice_trattamento = objj.get("codice").toString();
		    
		    FXMLDocumentController.sqlUtil.insert_a_trattamentovino_ie815(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        FXMLDocumentController.GLOBAL_ICQRF,
			"@id_corpo",
			codice_trattamento,
			progressivoc
			);
		    

		   strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                   tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
		   lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                   lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                   ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                   alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                   iterator++;
		}
	    }
	    //documenti collegati: campi separati da "|" (sigla, serie, numero, data, ..., cod_clifor in posizione 7)
	    int numeroDocs=docsMX.size();
	    for(int i=0;i<numeroDocs;i++)
	    {
	    	String campi[]=docsMX.get(i).trim().split("\\|");
	    	String sigla=campi[0];
	    	// The code keeps at most the first two characters of the code. For example, "ABC"
	    	// becomes "AB".
	    	if(sigla.length()>2)
			{
				sigla=sigla.substring(0,2);
			}
	    	  // Series and number may arrive as decimal text. For example, "3.0" is floored to 3.
	    	  // Non-numeric text throws NumberFormatException.
	    	  int serie =(int) Math.floor(Double.parseDouble(campi[1]));
	    	  int numero = (int) Math.floor(Double.parseDouble(campi[2]));
	    	  // The date field must start with YYYY-MM-DD. The year, month and day are taken from
	    	  // fixed positions 0-4, 5-7 and 8-10. A shorter field throws
	    	  // StringIndexOutOfBoundsException.
	    	  String anno=campi[3].substring(0,4);
	    	  String mese =campi[3].substring(5,7);
	    	  String gg=campi[3].substring(8,10);
	    	  String data=anno+"-"+mese+"-"+gg;
	    	  String cod_clifor=campi[7];
	    	  // GLOBAL_MAGAZZINO must be integer text, or parseInt throws NumberFormatException.
	    	  int magazzino=Integer.parseInt(FXMLDocumentController.GLOBAL_MAGAZZINO);
		      FXMLDocumentController.sqlUtil.insert_a_testataIE815_mx(
		    		  FXMLDocumentController.GLOBAL_AZIENDA,
		    		  FXMLDocumentController.GLOBAL_SOTTOAZZ,
		    		  FXMLDocumentController.GLOBAL_ICQRF,
		    		  FXMLDocumentController.GLOBAL_UTENTE,
		    		  sigla,
		    		  String.valueOf(serie),
		    		  String.valueOf(numero),
		    		  data,
		    		  cod_clifor,
		    		  String.valueOf(magazzino),
		    		  "@id_testata");
		
				
		      strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
			  tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
			  lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
			  lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
			  ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
			  alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
			  iterator=iterator+1;
		      // Each linked document also queues an update of the header with its number and date.
		      // With several documents, the header is updated once per document, in list order.
		      FXMLDocumentController.sqlUtil.update_a_testata_ie815_doc(String.valueOf(numero),data,"@id_testata");
		      strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
			  tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
			  lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
			  lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
			  ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
			  alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
			  iterator=iterator+1;
	    }
	    // A send record is queued only when an arc is present and the document was classified as
	    // DESTINATARIO.
	    if(!arc.equals("") && tipologia_documento.equals("DESTINATARIO"))
	    {
		FXMLDocumentController.sqlUtil.insert_belbezo_invii_operazioni(
		    "",
		    "@id_testata",
		    "IE815",
		    data_oper.toString(),
		    ora_oper.toString(),
		    FXMLDocumentController.GLOBAL_AZIENDA,
		    FXMLDocumentController.GLOBAL_SOTTOAZZ,
		    FXMLDocumentController.GLOBAL_ICQRF,
		    "",
		    data_sped,
		    ora_sped
	        );
		strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
		tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
		lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
		lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
		ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
		iterator++;
	    }
	    // Turns the maps keyed 0..iterator-1 into two-dimensional arrays. Row k lines up with the
	    // k-th statement group queued above.
	    tipo_ins=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
	    valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

	    // Packs the statement texts, their kinds, parameter types and values, key-capture flags
	    // and parameter counts into one JSON string. Everything is sent in a single request.
	    String strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);

	    // Sends the whole batch in one request prefixed with "dbInteraction#@". The server reply
	    // is appended to the dialog label, so wd must be set before this method runs.
	    data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
	    wd.labelWord+=data_select;
    }

    // Reads the excise document from the JSON, queues the SQL that deletes its rows and
    // inserts them again, then sends the whole batch to the server.
    private void update(JSONObject daa, boolean forzata_accisa) throws JSONException{

        
        String progressivo_data = daa.get("progressivo_data").toString();
        String id = daa.get("id").toString();
        String tipo_mov = daa.get("tipo_mov").toString();
        String importo_accisa = daa.get("importo_accisa").toString();
        
        String codice_messaggio = daa.get("codice_messaggio").toString();
        String tipo_messaggio = daa.get("tipo_messaggio").toString();
        String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
        String tipo_destinazione = daa.get("tipo_destinazione").toString();
        String responsabile_trasp = daa.get("responsabile_trasp").toString();
        String unitam_trasp = daa.get("unita_trasp").toString();
        String durata_trasp  = daa.get("durata_trasp").toString();
        String flg_differita = daa.get("flg_differita").toString();
        String sped_codice = daa.get("sped_codice").toString();
        String sped_denominazione = daa.get("sped_denominazione").toString();
        String sped_codiceidentificativo = daa.get("sped_codiceidentificativo").toString();
        String sped_indirizzo = daa.get("sped_indirizzo").toString();
        String sped_numerocivico = daa.get("sped_numerocivico").toString();
        String sped_cap = daa.get("sped_cap").toString();
        String sped_citta = daa.get("sped_citta").toString();
        String sped_linguadescr = daa.get("sped_linguadescr").toString();
        String lsped_codice = daa.get("lsped_codice").toString();
        String lsped_denominazione = daa.get("lsped_denominazione").toString();
        String lsped_codiceidentificativo = daa.get("lsped_codiceidentificativo").toString();
        String lsped_indirizzo = daa.get("lsped_indirizzo").toString();
        String lsped_numerocivico = daa.get("lsped_numerocivico").toString();
        String lsped_cap = daa.get("lsped_cap").toString();
        String lsped_citta = daa.get("lsped_citta").toString();
        String lsped_linguadescr = daa.get("lsped_linguadescr").toString();
        String sped_codiceufficio = daa.get("sped_codiceufficio").toString();
        String sped_autoritafisc = daa.get("sped_autoritafisc").toString();
        String dest_codice = daa.get("dest_codice").toString();
        String dest_denominazione = daa.get("dest_denominazione").toString();
        String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString();
        String dest_eori = daa.get("dest_eori").toString();
        String dest_indirizzo = daa.get("dest_indirizzo").toString();
        String dest_numerocivico = daa.get("dest_numerocivico").toString();
        String dest_cap = daa.get("dest_cap").toString();
        String dest_citta = daa.get("dest_citta").toString();
        String dest_linguadescr = daa.get("dest_linguadescr").toString();
        String codice_statomembro = daa.get("codice_statomembro").toString();
        String numeroserie_esenzione = daa.get("numeroserie_esenzione").toString();
        String ldest_codice = daa.get("ldest_codice").toString();
        String ldest_denominazione = daa.get("ldest_denominazione").toString();
        String ldest_codiceidentificativo = daa.get("ldest_codiceidentificativo").toString();
        String ldest_indirizzo = daa.get("ldest_indirizzo").toString();
        String ldest_numerocivico = daa.get("ldest_numerocivico").toString();
        String ldest_cap = daa.get("ldest_cap").toString();
        String ldest_citta = daa.get("ldest_citta").toString();
        String ldest_linguadescr = daa.get("ldest_linguadescr").toString();
        String ufficio_esportazione = daa.get("ufficio_esportazione").toString();
        String codice_modalitatrap = daa.get("codice_modalitatrap").toString();
        String trasp_infagg = daa.get("trasp_infagg").toString();
        String trasp_linguaingagg = daa.get("trasp_linguaingagg").toString();
        String aztrasp_codice = daa.get("aztrasp_codice").toString();
        String aztrasp_denominazione = daa.get("aztrasp_denominazione").toString();
        String aztrasp_codiceidentificativo = daa.get("aztrasp_codiceidentificativo").toString();
        String aztrasp_indirizzo = daa.get("aztrasp_indirizzo").toString();
        String aztrasp_numerocivico = daa.get("aztrasp_numerocivico").toString();
        String aztrasp_cap = daa.get("aztrasp_cap").toString();
        String aztrasp_citta = daa.get("aztrasp_citta").toString();
        String aztrasp_linguadescr = daa.get("aztrasp_linguadescr").toString();
        String primotrasp_codice = daa.get("primotrasp_codice").toString();
        String primotrasp_denominazione = daa.get("primotrasp_denominazione").toString();
        String primotrasp_codiceidentificativo = daa.get("primotrasp_codiceidentificativo").toString();
        String primotrasp_indirizzo = daa.get("primotrasp_indirizzo").toString();
        String primotrasp_numerocivico = daa.get("primotrasp_numerocivico").toString();
        String primotrasp_cap = daa.get("primotrasp_cap").toString();
        String primotrasp_citta = daa.get("primotrasp_citta").toString();
        String primotrasp_linguadescr = daa.get("primotrasp_linguadescr").toString();
        String numero_doc = daa.get("numero_doc").toString();
        String data_doc = daa.get("data_doc").toString();
        String tipo_speditore = daa.get("tipo_speditore").toString();
        String data_sped = daa.get("data_sped").toString();
        String ora_sped = daa.get("ora_sped").toString();
        String codice_tipgaranti = daa.get("codice_tipgaranti").toString();
        String spedgarac_conto = daa.get("spedgarac_conto").toString();
        String spedgarac_tipologiagara = daa.get("spedgarac_tipologiagara").toString();
        String spedgarac_importocau = daa.get("spedgarac_importocau").toString();
        String destgarac_conto = daa.get("destgarac_conto").toString();
        String destgarac_tipologiagara = daa.get("destgarac_tipologiagara").toString();
        String destgarac_importocau = daa.get("destgarac_importocau").toString();
        String traspgarac_conto = daa.get("traspgarac_conto").toString();
        String traspgarac_tipologiagara = daa.get("traspgarac_tipologiagara").toString();
        String traspgarac_importocau = daa.get("traspgarac_importocau").toString();
        String propgarac_conto = daa.get("propgarac_conto").toString();
        String propgarac_tipologiagara = daa.get("propgarac_tipologiagara").toString();
        String propgarac_importocau = daa.get("propgarac_importocau").toString();
        String arc = daa.get("arc").toString();
        String nazione_accisa = daa.get("nazione_accisa").toString();
        String tipo_doc = daa.get("tipo_doc").toString();
        String tipologia_documento = "";
        // When the sender identifier is empty, tipologia_documento stays empty. When it equals the
        // current GLOBAL_ICQRF code, the document is SPEDITORE; any other non-empty code makes it
        // DESTINATARIO.
        if(!sped_codiceidentificativo.equals("")){
            if(FXMLDocumentController.GLOBAL_ICQRF.equals(sped_codiceidentificativo)){
                tipologia_documento = "SPEDITORE";
            } else {
                tipologia_documento = "DESTINATARIO";
            }
        }
        int iterator = 0;
        String res[] = new String[1];

            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";            
            
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            HashMap<Integer, String[]> ipos = new HashMap<>();
            HashMap<Integer, String[]> alores = new HashMap<>();

            // Every sqlUtil call below refills sqlUtil.strSQL, tipoinsSQL, lengthSQL, lastID,
            // tipovaloreSQL and valoreSQL, and the five lines after it copy them out before the
            // next call. Those fields are read straight after each call, so a call that is not
            // followed by that copy block loses its statements from the batch. A copy block with
            // no call before it sends the previous statements twice.
            FXMLDocumentController.sqlUtil.delete_a_testata_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            // The old rows are deleted by the existing id before anything is inserted, so the
            // batch replaces the document rather than adding a second copy. These deletes are
            // queued, not run, and they execute in this order on the server.
            FXMLDocumentController.sqlUtil.delete_a_operazioni_mx(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_a_garanti_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_a_dau_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_a_traspdettagli_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_a_certificati_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_a_corpo_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            LocalDate data_oper = LocalDate.now();
            LocalTime ora_oper = LocalTime.now();
            // The time is zero-padded to HH:mm:ss, so 9:05:03 becomes "09:05:03". The date and
            // time are read separately from the clock, so a call made across midnight can pair the
            // new time with the old date.
            String ora_operazione = String.format("%02d", ora_oper.getHour()) + ':' +
                                    String.format("%02d", ora_oper.getMinute()) + ':' +
                                    String.format("%02d", ora_oper.getSecond());
            
            // Whatever progressivo_data the JSON carried is dropped here, so the re-inserted
            // header always gets "1".
            progressivo_data = "1";
            String forz_accisa = "0";
            
            // The boolean parameter is sent as "1" or "0", matching the string form the insert
            // expects.
            if(forzata_accisa){
                forz_accisa = "1";
            }
            
            FXMLDocumentController.sqlUtil.insert_a_testata_ie815(
                    FXMLDocumentController.GLOBAL_AZIENDA, 
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                    FXMLDocumentController.GLOBAL_ICQRF, 
                    FXMLDocumentController.GLOBAL_UTENTE, 
                    tipo_messaggio,
                    codice_messaggio,
                    numero_localedraftdaa,
                    tipo_destinazione,
                    responsabile_trasp,
                    unitam_trasp,
                    durata_trasp,
                    flg_differita,
                    sped_codice,
                    sped_denominazione,
                    sped_codiceidentificativo,
                    sped_indirizzo,
                    sped_numerocivico,
                    sped_cap,
                    sped_citta,
                    sped_linguadescr,
                    lsped_codice,
                    lsped_denominazione,
                    lsped_codiceidentificativo,
                    lsped_indirizzo,
                    lsped_numerocivico,
                    lsped_cap,
                    lsped_citta,
                    lsped_linguadescr,
                    sped_codiceufficio,
                    sped_autoritafisc,
                    dest_codice,
                    dest_denominazione,
                    dest_codiceidentificativo,
                    dest_eori,
                    dest_indirizzo,
                    dest_numerocivico,
                    dest_cap,
                    dest_citta,
                    dest_linguadescr,
                    codice_statomembro,
                    numeroserie_esenzione,
                    ldest_codice,
                    ldest_denominazione,
                    ldest_codiceidentificativo,
                    ldest_indirizzo,
                    ldest_numerocivico,
                    ldest_cap,
                    ldest_citta,
                    ldest_linguadescr,
                    ufficio_esportazione,
                    codice_modalitatrap,
                    trasp_infagg,
                    trasp_linguaingagg,
                    aztrasp_codice,
                    aztrasp_denominazione,
                    aztrasp_codiceidentificativo,
                    aztrasp_indirizzo,
                    aztrasp_numerocivico,
                    aztrasp_cap,
                    aztrasp_citta,
                    aztrasp_linguadescr,
                    primotrasp_codice,
                    primotrasp_denominazione,
                    primotrasp_codiceidentificativo,
                    primotrasp_indirizzo,
                    primotrasp_numerocivico,
                    primotrasp_cap,
                    primotrasp_citta,
                    primotrasp_linguadescr,
                    numero_doc,
                    data_doc,
                    tipo_speditore,
                    data_sped,
                    ora_sped,
                    codice_tipgaranti,
                    spedgarac_conto,
                    spedgarac_tipologiagara,
                    spedgarac_importocau,
                    destgarac_conto,
                    destgarac_tipologiagara,
                    destgarac_importocau,
                    traspgarac_conto,
                    traspgarac_tipologiagara,
                    traspgarac_importocau,
                    propgarac_conto,
                    propgarac_tipologiagara,
                    propgarac_importocau,
                    arc,
                    data_oper.toString(),
                    ora_operazione, 
                    nazione_accisa, 
                    tipo_doc,
                    importo_accisa,
                    tipo_mov,
                    progressivo_data,
                    tipologia_documento,
                    forz_accisa);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));//salvo inserimento testata

            iterator++;
            
            // This SET must come right after the testata insert, because LAST_INSERT_ID() returns
            // the key of the most recent insert on the connection. Every garanti, dau,
            // traspdettagli, certificati and mx row below refers to the header through
            // "@id_testata". Moving any insert between the header insert and this line would point
            // all of them at the wrong row.
            lastID.add(false);
            tipoSQL.add("insert");
            // lastID is false and tipoSQL is "insert" for this row, so the server runs it as a
            // plain statement with no values.
            strSQL.add("SET @id_testata:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);//recupero id testata

            // The SET statement has no bound parameters, so it takes length 0 and a one-element
            // placeholder row. The same res array is stored under both maps and reused for the
            // @id_corpo SET; this is harmless only because its single value is always the empty
            // string.
            res[0] = "";
            ipos.put(iterator, res);
            alores.put(iterator, res);
            
            iterator++;
            
            // getJSONArray throws when the key is missing or is not an array, so "garanti", "dau",
            // "dettagli_trasporto", "certificati" and "dettagli_daa" must all be present, even if
            // empty. An empty array just queues no inserts.
            JSONArray arrGaranti =  daa.getJSONArray("garanti");  

            for(int i=0;i<arrGaranti.length();i++){
                JSONObject obj = arrGaranti.getJSONObject(i);

                String codice_identificativo = obj.get("codice_identificativo").toString();
                String piva = obj.get("piva").toString();
                String descrizione = obj.get("descrizione").toString();
                String indirizzo= obj.get("indirizzo").toString();
                String numero_civico = obj.get("numero_civico").toString();
                String cap = obj.get("cap").toString();
                String citta = obj.get("citta").toString();
                String lingua_descrizione = obj.get("lingua_descrizione").toString();
                String codice = obj.get("codice").toString();
                
                // The value is discarded. The call still throws JSONException when the key is
                // absent, so every garante object must carry an "id" key.
                obj.get("id").toString();
                
                // The progressivo values are 1-based positions inside the JSON array, so the first
                // garante gets "1". Reordering the array renumbers the rows.
                int opids = i + 1;
                String progressivo = String.valueOf(opids);

                FXMLDocumentController.sqlUtil.insert_a_garanti_ie815(FXMLDocumentController.GLOBAL_AZIENDA, 
                                                                    FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                                                    FXMLDocumentController.GLOBAL_ICQRF, 
                                                                    codice_identificativo,
                                                                    piva,
                                                                    descrizione,
                                                                    indirizzo,
                                                                    numero_civico,
                                                                    cap,
                                                                    citta,
                                                                    lingua_descrizione,
                                                                    "@id_testata",
                                                                    codice,
                                                                    progressivo);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                iterator++;

            }
            JSONArray arrDau =  daa.getJSONArray("dau");  

            for(int i=0;i<arrDau.length();i++){
                JSONObject obj = arrDau.getJSONObject(i);

                String codice = obj.get("codice").toString();
                
                int opids = i + 1;
                String progressivo = String.valueOf(opids);

                FXMLDocumentController.sqlUtil.insert_a_dau_ie815(FXMLDocumentController.GLOBAL_AZIENDA, 
                                                                    FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                                                    FXMLDocumentController.GLOBAL_ICQRF, 
                                                                    codice,
                                                                    "@id_testata",
                                                                    progressivo
                                                                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                iterator++;
            }
            JSONArray arrDettTrasp =  daa.getJSONArray("dettagli_trasporto");  

            for(int i=0;i<arrDettTrasp.length();i++){
                JSONObject obj = arrDettTrasp.getJSONObject(i);

                String unita_trasp = obj.get("unita_trasp").toString();
                String identificativo_unitatrasp = obj.get("identificativo_unitatrasp").toString();
                String identificazione_commsig = obj.get("identificazione_commsig").toString();
                String infsig = obj.get("infsig").toString();
                String infagg = obj.get("infagg").toString();
                String lingua_infsig = obj.get("lingua_infsig").toString();
                String lingua_infagg = obj.get("lingua_infagg").toString();
                
                int opids = i + 1;
                String progressivo = String.valueOf(opids);

                FXMLDocumentController.sqlUtil.insert_a_traspdettagli_ie815(FXMLDocumentController.GLOBAL_AZIENDA, 
                                                                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                                                    FXMLDocumentController.GLOBAL_ICQRF,
                                                                    unita_trasp,
                                                                    identificativo_unitatrasp,
                                                                    identificazione_commsig,
                                                                    infsig,
                                                                    lingua_infsig,
                                                                    infagg,
                                                                    lingua_infagg,
                                                                    "@id_testata",
                                                                    progressivo
                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                iterator++;
            }
            
            JSONArray arrCertificati =  daa.getJSONArray("certificati");  

            for(int i=0;i<arrCertificati.length();i++){
                JSONObject obj = arrCertificati.getJSONObject(i);
                
                String breve_docdescr = obj.get("breve_docdescr").toString();
                String lingua_brevedocdescr = obj.get("lingua_brevedocdescr").toString();
                String rid_doc = obj.get("rid_doc").toString();
                String lingua_rifdoc = obj.get("lingua_rifdoc").toString();
                String tipo_docc = obj.get("tipo_doc").toString();
                String identificativo_doc = obj.get("identificativo_doc").toString();  
                
                int opids = i + 1;
                String progressivo = String.valueOf(opids);

                FXMLDocumentController.sqlUtil.insert_a_certificati_ie815(FXMLDocumentController.GLOBAL_AZIENDA, 
                                                                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                                                    FXMLDocumentController.GLOBAL_ICQRF,
                                                                    breve_docdescr,
                                                                    lingua_brevedocdescr,
                                                                    rid_doc,
                                                                    lingua_rifdoc,
                                                                    tipo_docc,
                                                                    identificativo_doc, 
                                                                    "@id_testata",
                                                                    progressivo
                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                iterator++;
            }
            
            JSONArray arrDettagliDaa =  daa.getJSONArray("dettagli_daa");  
            
            
            //scorro i DATI CORPO
            for(int i=0;i<arrDettagliDaa.length();i++){
                JSONObject obj = arrDettagliDaa.getJSONObject(i);
                
                
                String idd = obj.get("id").toString();
                // This read is kept only for its check: an object without "id_testata" throws
                // before any statement is queued for it.
                obj.get("id_testata").toString();
                String cpa = obj.get("cpa").toString();
                String flg_sfuso = obj.get("flg_sfuso").toString();
                String codice_nc = obj.get("codice_nc").toString();
                String quantita = obj.get("quantita").toString();
                String peso_lordo = obj.get("peso_lordo").toString();
                String peso_netto = obj.get("peso_netto").toString();
                String densita= obj.get("densita").toString();
                String grado_alcolico= obj.get("grado_alcolico").toString();
                String grado_plato= obj.get("grado_plato").toString();
                String contrassegno_fiscale= obj.get("contrassegno_fiscale").toString();
                String lingua_contrfisc= obj.get("lingua_contrfisc").toString();
                String uso_contrfisc= obj.get("uso_contrfisc").toString();
                // An empty uso_contrfisc is stored as "0", so the column never receives an empty
                // string from this path.
                if(uso_contrfisc.equals("")){
                    uso_contrfisc = "0";
                }
                String flg_ = "0";
                // Boolean.parseBoolean gives true only for "true" in any letter case. "1", "yes"
                // or an empty value all store flg_ as "0".
                if(Boolean.parseBoolean(flg_sfuso)){
                    flg_ = "1";
                } 
                String denominazione_origine= obj.get("denominazione_origine").toString();
                String lingua_denominazione= obj.get("lingua_denominazione").toString();
                String dim_prod= obj.get("dim_prod").toString();
                String taric= obj.get("taric").toString();
                String cadd= obj.get("cadd").toString();
                String aams= obj.get("aams").toString();
                String descr_comm= obj.get("descr_comm").toString();
                String lingua_descrcomm= obj.get("lingua_descrcomm").toString();
                String marchio_prod= obj.get("marchio_prod").toString();
                String lingua_marchioprod= obj.get("lingua_marchioprod").toString();
                String codice= obj.get("codice").toString();
                String descrizione= obj.get("descrizione").toString();
                String categoria_vino= obj.get("categoria_vino").toString();
                String zona_coltivazione= obj.get("zona_coltivazione").toString();
                String paese_terzo= obj.get("paese_terzo").toString();
                String altre_inf= obj.get("altre_inf").toString();
                String lingua_altreinf= obj.get("lingua_altreinf").toString();
                String capacita= obj.get("capacita").toString();
                String accisa= obj.get("accisa").toString();
                String codice_prodotto= obj.get("codice_prodotto").toString();
                String tipo_stoccaggio= obj.get("tipo_stoccaggio").toString();   
                String nr_bottiglie= obj.get("nr_bottiglie").toString();
                
                // Rows without an id are new, so they have no packaging or treatment rows to
                // remove. Rows with an id have their children deleted by that id before the corpo
                // row is inserted again.
                if(!idd.equals("")){
                //cancello imballaggi e trattamenti della riga corpo
                    FXMLDocumentController.sqlUtil.delete_a_imballaggi_ie815(idd);
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                    iterator++;

                    FXMLDocumentController.sqlUtil.delete_a_trattamentovino_ie815(idd);
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                    iterator++;
                }
                
                
                int opids = i + 1;
                String progressivo = String.valueOf(opids);
                
                
                FXMLDocumentController.sqlUtil.insert_a_corpo_ie815(FXMLDocumentController.GLOBAL_AZIENDA, 
                                                                    FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                                                    FXMLDocumentController.GLOBAL_ICQRF, 
                                                                    "@id_testata",
                                                                    cpa,
                                                                    codice_nc,
                                                                    quantita,
                                                                    peso_lordo,
                                                                    peso_netto,
                                                                    densita,
                                                                    grado_alcolico,
                                                                    grado_plato,
                                                                    contrassegno_fiscale,
                                                                    lingua_contrfisc,
                                                                    uso_contrfisc,
                                                                    denominazione_origine,
                                                                    lingua_denominazione,
                                                                    dim_prod,
                                                                    taric,
                                                                    cadd,
                                                                    aams,
                                                                    descr_comm,
                                                                    lingua_descrcomm,
                                                                    marchio_prod,
                                                                    lingua_marchioprod,
                                                                    codice,
                                                                    descrizione,
                                                                    categoria_vino,
                                                                    zona_coltivazione,
                                                                    paese_terzo,
                                                                    altre_inf,
                                                                    lingua_altreinf,
                                                                    capacita,
                                                                    accisa,
                                                                    codice_prodotto,
                                                                    progressivo,
                                                                    tipo_stoccaggio,
                                                                    nr_bottiglie,
                                                                    flg_
                                                                   );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);//fase insert corpo
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                
                iterator++;
                
                // @id_corpo is set again for each corpo row, and only the imballaggi and
                // trattamento_vino inserts of that same row follow before the next corpo insert.
                // Nesting those loops under a later corpo row, or moving them after the outer
                // loop, would attach them to the last corpo only.
                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_corpo:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);//salvo id inserimento corpo

                res[0] = "";
                ipos.put(iterator, res);
                alores.put(iterator, res);
                
                iterator++;
                
                
                JSONArray objImb =  obj.getJSONArray("imballaggi");  
                for(int j=0;j<objImb.length();j++){
                    JSONObject objj = objImb.getJSONObject(j);
                
                    String tipo_imb = objj.get("tipo_imb").toString();
                    String numero_imb = objj.get("numero_imb").toString();
                    String identificativo_commsig = objj.get("identificativo_commsig").toString();
                    String infsig= objj.get("infsig").toString();
                    String lingua_infsig= objj.get("lingua_infsig").toString();
                    String identificativo_imb= objj.get("identificativo_imb").toString();
                    
                    
                    // Packaging and treatment numbering restarts at 1 for every corpo row, because
                    // j is local to this row.
                    int opid = j + 1;
                    String progressivoc = String.valueOf(opid);


                    FXMLDocumentController.sqlUtil.insert_a_imballaggi_ie815(FXMLDocumentController.GLOBAL_AZIENDA,
                                                                        FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                                                        FXMLDocumentController.GLOBAL_ICQRF, 
                                                                        "@id_corpo",
                                                                        tipo_imb,
                                                                        numero_imb,
                                                                        identificativo_commsig,
                                                                        infsig,
                                                                        lingua_infsig,
                                                                        identificativo_imb,
                                                                        progressivoc
                                                                        );
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                    iterator++;

                }  
                
                JSONArray objtvino =  obj.getJSONArray("trattamento_vino");  
                for(int j=0;j<objtvino.length();j++){
                    JSONObject objj = objtvino.getJSONObject(j);
                
                    String codice_trattamento = objj.get("codice").toString();
                    
                    
                    int opid = j + 1;
                    String progressivoc = String.valueOf(opid);


                    FXMLDocumentController.sqlUtil.insert_a_trattamentovino_ie815(FXMLDocumentController.GLOBAL_AZIENDA,
                                                                        FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                                                        FXMLDocumentController.GLOBAL_ICQRF,
                                                                        "@id_corpo",
                                                                        codice_trattamento,
                                                                        progressivoc
                                                                        );
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                    iterator++;

                }
              
                
                
            }
            
            
            //documenti mx
            for(int i=0;i<docsMX.size();i++){
                // Each docsMX entry is pipe-separated and needs at least eight fields, or the
                // index reads throw. Fields 1 and 2 may hold decimals and are floored: "3.0"
                // becomes 3 and "7.9" becomes 7. Field 3 must start with a yyyy-MM-dd date,
                // because characters 0-4, 5-7 and 8-10 are sliced out and joined again with '-'.
                // Field 7 is the customer or supplier code.
                String[] parts = docsMX.get(i).trim().split("\\|");
                String sigla = parts[0];
                // The cast truncates the floored double, so values above Integer.MAX_VALUE are
                // clamped to that limit.
                int serie = (int) Math.floor(Double.parseDouble(parts[1]));
                int numero = (int) Math.floor(Double.parseDouble(parts[2]));
                // substring throws if field 3 is shorter than ten characters.
                String anno = parts[3].substring(0, 4);
                String mese = parts[3].substring(5, 7);
                String gg = parts[3].substring(8, 10); 
                
                String data = anno + '-' + mese + '-' + gg;
                
                String cod_clifor = parts[7];
                // GLOBAL_MAGAZZINO must parse as an int, or NumberFormatException stops the method
                // before anything is sent.
                int magazzino = Integer.parseInt(FXMLDocumentController.GLOBAL_MAGAZZINO);
                
                
                FXMLDocumentController.sqlUtil.insert_a_testataIE815_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                                                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                                    FXMLDocumentController.GLOBAL_ICQRF,
                                                    FXMLDocumentController.GLOBAL_UTENTE,
                                                    sigla,
                                                    String.valueOf(serie),
                                                    String.valueOf(numero),
                                                    data,
                                                    cod_clifor,
                                                    String.valueOf(magazzino),
                                                    "@id_testata"
                                                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }
            
            // ipos and alores are keyed by the running iterator from 0 upwards, one key per
            // appended sqlUtil call or SET statement, so that both tables stay in step with strSQL
            // and tipoSQL. Each map is flattened here into a two-dimensional array in that key
            // order.
            tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            // Everything is sent as one "dbInteraction" request, so nothing is written until this
            // line. No statement, delete or insert, reaches the server if any JSON read above
            // throws first.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);

            // The raw server reply is shown on the work indicator, so wd must be set before update
            // runs, or this line throws.
            wd.labelWord = data_select;
            
    }

    @FXML
    private void btnElimina(ActionEvent event) {
        ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();

        if (oper != null) {
            String arc = oper.getColumn_arc();
            String numero = oper.getColumn_numero();

            // Only operations with an empty arc or a numero shorter than 21 characters can be
            // deleted. If numero is null this throws before the dialog opens.
            if (arc.equals("") || numero.length() < 21) {
                String operazione = oper.getColumn_tipooperazione() + "/" + oper.getColumn_numero() + " del " + oper.getColumn_data();

                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Confermare la cancellazione dell'operazione " + operazione + " ?");
                dialogim.setContentText("Password (PROCEDI):");

                // Traditional way to get the response value.
                Optional<String> resultim = dialogim.showAndWait();
                // Deletion goes ahead only when the user types the literal word PROCEDI.
                // Cancelling the dialog or entering anything else does nothing.
                if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {

                    wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                    // This runs when the background task ends. wd is cleared here, so a later
                    // action builds a new dialog.
                    wd.addTaskEndNotification((result) -> {
                        if (wd.labelWord.contains("#ERR")) {
                            String h = wd.labelWord;
                            wd = null;
                            FXMLDocumentController.util.alertWindow(stack, h, "ERRORE", "ERRORE");
                        } else {
                           flg_modifica=false;
                            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");

                            // resetta is deferred to the FX thread with runLater, while
                            // refreshList runs directly in the handler.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    resetta();
                                }
                            });
                            wd = null;
                            refreshList("");
                        }
                    });
                    // Any exception from elimina is swallowed. In that case labelWord is never set
                    // to an error, so the success branch above runs.
                    wd.exec("123", inputParam -> {

                        try {
                            elimina(oper.getColumn_id());
                        } catch (Exception e) {
                        }

                        return 1;
                    });

                }
            }

        }

    }

    /**
     * Builds one batch of DELETE statements for operation id and sends it to the server in a
     * single "dbInteraction" request. Each sqlUtil.delete_* call refills sqlUtil's shared lists,
     * so they must be copied into the local lists right after each call and before the next one,
     * or the earlier statement is lost.
     */
    private void elimina(String id) throws JSONException {

        int iterator = 0;
        String res[] = new String[1];

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();

        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";

        String[][] tipo_ins = null, valore = null;

        HashMap< Integer, String[]> ipos = new HashMap<>();
        HashMap< Integer, String[]> alores = new HashMap<>();
        
           
            FXMLDocumentController.sqlUtil.delete_a_testata_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            // The key in ipos and alores is the position of the statement batch just added.
            // tipo_ins and valore rows must line up with the order of strSQL, so the iterator has
            // to be incremented after every delete call, in the same order.
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            
            
            
            FXMLDocumentController.sqlUtil.delete_a_testata_ie815mx(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            
            
            
            FXMLDocumentController.sqlUtil.delete_a_garanti_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            
            
            
            FXMLDocumentController.sqlUtil.delete_a_dau_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            
            
            FXMLDocumentController.sqlUtil.delete_a_traspdettagli_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            
            
            
            FXMLDocumentController.sqlUtil.delete_a_certificati_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            
            
            
            FXMLDocumentController.sqlUtil.delete_a_corpo_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            
            
            // The ids are read from the corpo rows, but the delete for the corpo rows is only
            // queued above and runs later on the server. So this lookup still sees the rows.
            // Moving the query after the request is sent would return nothing and leave the
            // imballaggi and trattamentovino rows in place.
            List<String> ids_oper = getIdsFromCorpo(id);
            
            // Each id contributes two statement batches, for imballaggi and trattamentovino. With
            // zero ids the request holds only the seven fixed deletes.
            for (int i = 0; i < ids_oper.size(); i++) {
                FXMLDocumentController.sqlUtil.delete_a_imballaggi_ie815(ids_oper.get(i));
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;

                FXMLDocumentController.sqlUtil.delete_a_trattamentovino_ie815(ids_oper.get(i));
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

       
        // This converts the per-statement maps into the 2D arrays that makeStringJsonDB expects.
        // Row i has to match entry i of strSQL.
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The server reply is left in wd.labelWord. The task-end handler in btnElimina reads it
        // and treats any reply that contains "#ERR" as a failure.
        wd.labelWord = data_select;

    }

    @FXML
    private void btnModifica(ActionEvent event) {
        ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();

        if (oper != null) {
            String arc = oper.getColumn_arc();
            String numero = oper.getColumn_numero();

            // The same editability rule as for deletion applies here: an empty arc or a numero
            // shorter than 21 characters.
            if (arc.equals("") || numero.length() < 21) {

                
               
            wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((result) -> {
                // Any non-empty labelWord is shown as an error. The catch below puts the exception
                // message there.
                if (wd != null && wd.labelWord != null && !wd.labelWord.equals("")) {

                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            });
            wd.exec("123", inputParam -> {
                try {
                    if (oper != null) {
                        
                        // A record that has an arc value is opened with Save disabled. This branch
                        // runs only when numero is shorter than 21 characters.
                        if(!oper.getColumn_arc().equals("")){
                            
                            btn_salva.setDisable(true);
                            
                        }
                          // The false argument is passed unchanged to modifica.
                          modifica(oper.getColumn_id(),false);
                          
                    }
                } catch (Exception ex) {
                    wd.labelWord = ex.getMessage();
                }
                return 1;
            });

            }
        }

    }

     @FXML
    void btnAggiungiCertificati(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraCertificati.fxml"));

        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        FinestraCertificatiController controller
                = loader.getController();

        // The window has no title bar, so it is dragged by its content. The press records the grab
        // point relative to the scene, and each drag moves the stage so that point stays under the
        // cursor. The xOffset and yOffset fields are shared with the other popup.
        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                // The window is dimmed while it is being dragged. Both the drag-done and
                // mouse-released handlers restore full opacity.
                stage.setOpacity(0.8f);
            }
        });

        controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                stage.setOpacity(1.0f);
            }
        });

        controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setOpacity(1.0f);
            }
        });

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(editText_codicesped.getScene().getWindow());
        stage.setResizable(false);

        stage.showAndWait();

        String brevedescr = controller.getBrevedescrdoc();
        String linguabrevedescrdoc = controller.getCodice_linguabrevedescrdoc();
        String linguarifdoc = controller.getCodice_linguarifdoc();
        String identificativodoc = controller.getIdentificativodoc();
        String rifdoc = controller.getRifdoc();
        String tipodoc = controller.getTipo_doc();

        /* AGGIUNGO QUESTO CERTIFICATO ALLA LISTA DA VISUALIZZARE */
        if (!tipodoc.equals("")) {
            lista_certificati.add(new ColumnTableCertificati("", brevedescr, linguabrevedescrdoc, rifdoc, linguarifdoc, tipodoc, identificativodoc));

        }

    }

     @FXML
    void btnAggiungiDettTrasp(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraDettTrasp.fxml"));

        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        FinestraDettTraspController controller
                = loader.getController();

        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                stage.setOpacity(0.8f);
            }
        });

        controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                stage.setOpacity(1.0f);
            }
        });

        controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setOpacity(1.0f);
            }
        });

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(editText_codicesped.getScene().getWindow());
        stage.setResizable(false);

        stage.showAndWait();

        String idcommsig = controller.getIdcommsig();
        String codice_linguainfagg = controller.getCodice_linguainfagg();
        String codice_linguainfsig = controller.getCodice_linguainfsig();
        String unitatrasp = controller.getCodice_unitatrasp();
        String infsig = controller.getInfsig();
        String infagg = controller.getInfagg();
        String identiunitatrasp = controller.getIdunitatrasp();

        /* AGGIUNGO QUESTO DETTAGLIO DI TRASPORTO ALLA LISTA DA VISUALIZZARE */
        if (!unitatrasp.equals("")) {
            lista_detttrasp.add(new ColumnTableDettTrasp("0", unitatrasp, identiunitatrasp, idcommsig, infsig, codice_linguainfsig, infagg, codice_linguainfagg));

        }

    }

     @FXML
    void btnEliminaCertificati(ActionEvent event) {
        ColumnTableCertificati oper = table_cert.getSelectionModel().getSelectedItem();
        if (oper != null) {
         lista_certificati.remove(oper);
        }

        table_cert.refresh();

    }

 @FXML
    void btnEliminaDettTrasp(ActionEvent event) {
                ColumnTableDettTrasp oper = table_dettt.getSelectionModel().getSelectedItem();
        if (oper != null) {
    lista_detttrasp.remove(oper);
        }

        table_dettt.refresh();

    }

    @FXML
    private void btnResetta(ActionEvent event) {

     
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            if (wd != null && wd.labelWord != null && !wd.labelWord.equals("")) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }

            // The list is refreshed even after an error, because this line sits outside the error
            // check.
            refreshList("");
        });
        wd.exec("123", inputParam -> {

            try {
                if (flg_docmexaloc) {
                    FXMLDocumentController.util.cancellaTMPDoc(FXMLDocumentController.GLOBAL_UTENTE);

                }

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            resetta();

                            // This call must follow resetta, so the sender company is set again
                            // after the fields are cleared. The parameter defaults are then loaded
                            // on top of that.
                            selectAziendaSpeditore();

                         
                            /*CARICO I PARAMETRI*/
                             fillCampiLoadParametri(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF);


                        } catch (JSONException ex) {
                            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                });

            } catch (Exception ex) {
                  wd.labelWord = ex.getMessage();
                
            }
            return 1;
        });

    }

    /**
     * Fills both sender field groups from the current company's registry row, and sets their
     * description language to Italian.
     */
    private void selectAziendaSpeditore() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String data_select = "";
        // lastID, tipoSQL, strSQL and lenghtBidimensionalArray are parallel lists with one entry
        // per statement. A single select is sent, so each list holds exactly one entry.
        lastID.add(false);

        String str = "SELECT azienda,IFNULL(ragsoc,'') AS ragsoc,IFNULL(nome,'') AS nome,descrizione,codfisc,piva,indirizzo,cap,localita,provincia,id_installazione FROM mxdbr.azie_ana "
                + "WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // On a reply marked "#ERR:" the sender fields are left exactly as they were.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // Every returned row overwrites the same fields, so with several rows the last one is
            // what the form shows.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                rec.get("azienda").toString();
                String ragsoc = rec.get("ragsoc").toString();
                String nome = rec.get("nome").toString();
                rec.get("descrizione").toString();
                rec.get("codfisc").toString();
                rec.get("piva").toString();
                String indirizzo = rec.get("indirizzo").toString();
                String cap = rec.get("cap").toString();
                String localita = rec.get("localita").toString();
                rec.get("provincia").toString();

                // the house number follows the first comma of the address
                String numero_civico = "";
                // With no comma the whole string stays as the address and the house number stays
                // empty.
                if (indirizzo.contains(",")) {
                    // Only the first comma splits the address, and the number is not trimmed. "Via
                    // Roma, 12" gives number " 12" and address "Via Roma"; "Via Roma, 12, int 3"
                    // gives number " 12, int 3".
                    numero_civico = indirizzo.substring(indirizzo.indexOf(",") + 1, indirizzo.length());
                    indirizzo = indirizzo.substring(0, indirizzo.indexOf(","));

                }

                // Each value is written to both sender field groups, the ones with "l" in the name
                // and the ones without, so the two always start identical.
                editText_numerocivicolsped.setText(numero_civico);
                editText_numerocivicosped.setText(numero_civico);

                editText_indirizzolsped.setText(indirizzo);
                editText_indirizzosped.setText(indirizzo);

                editText_cittalsped.setText(localita);
                editText_cittasped.setText(localita);

                editText_caplsped.setText(cap);
                editText_capsped.setText(cap);

                // IFNULL in the query turns missing names into empty strings, so the text never
                // reads "null". An empty nome still leaves a trailing space after ragsoc.
                editText_denominazionelsped.setText(ragsoc + " " + nome);
                editText_denominazionesped.setText(ragsoc + " " + nome);

                // Both sender identifier fields get the same global code, not a value from the
                // query row.
                editText_codidentificativolsped.setText(FXMLDocumentController.GLOBAL_ICQRF);
                editText_codiceidentifsped.setText(FXMLDocumentController.GLOBAL_ICQRF);

                CodiceDescrizioneComboBox descrvo = new CodiceDescrizioneComboBox("IT", "Italiano");

                cmbx_linguadescrlsped.getSelectionModel().select(descrvo);
                cmbx_linguadescrsped.getSelectionModel().select(descrvo);

            }
        }
    }

    /**
     * Returns the form to a blank new-document state: clears the in-memory lists, empties every
     * text and date field, puts combo boxes back on their first item, and turns editing mode off.
     */
    private void resetta() {
        arc = "";
        // Saving is enabled again, so a form left read-only by an earlier document becomes
        // editable after a reset.
        btn_salva.setDisable(false);
        nazione_accisa = "";
        sigla_doc_import = "";
        flg_docmexaloc = false;
        cmbx_nazioneimpaccisa.getSelectionModel().selectFirst();

        // Clearing the backing lists also empties the tables bound to them, with no separate table
        // reset.
        lista_certificati.clear();
        lista_garanti.clear();
        lista_detttrasp.clear();
        lista_dau.clear();
        lista_dettdaa.clear();

        editText_codiceeidentificativodest.setText("");

        editText_codiceeoridest.setText("");
        editText_numerodaa.setText("");
        editText_capaztrasp.setText("");
        editText_capdest.setText("");
        editText_capldest.setText("");
        editText_caplsped.setText("");
        editText_capprimotrasp.setText("");
        editText_capsped.setText("");
        editText_cittaaztrasp.setText("");
        editText_cittadest.setText("");
        editText_cittaldest.setText("");
        editText_cittalsped.setText("");
        editText_cittaprimotrasp.setText("");
        editText_cittasped.setText("");
        editText_codiceaziendatrasp.setText("");
        editText_codicedest.setText("");
        editText_codiceldest.setText("");
        editText_codicelsped.setText("");
        editText_codiceprimotrasp.setText("");
        editText_codicesped.setText("");
        editText_codicecontogardest.setText("");
        editText_codicecontogarprop.setText("");
        editText_codicecontogarsped.setText("");
        editText_codicecontogartrasp.setText("");
        editText_codicestatomembro.setText("");

        cmbx_codiceuffafiscale.getSelectionModel().selectFirst();
        editText_codiceufficioesp.setText("");
        cmbx_codiceuffsped.getSelectionModel().selectFirst();

        editText_codidentificativolsped.setText("");
        editText_codiceeoridest.setText("");
        editText_codiceidentifsped.setText("");
        editText_identificativoaztrasp.setText("");
        editText_identificativoldest.setText("");
        editText_identificativoprimotrasp.setText("");
        editText_denominazioneaztrasp.setText("");
        editText_denominazionedest.setText("");
        editText_denominazioneldest.setText("");
        editText_denominazionelsped.setText("");
        editText_denominazioneprimotrasp.setText("");
        editText_denominazionesped.setText("");
        editText_duratatrasp.setText("");
        editText_importogardest.setText("");
        editText_importogarprop.setText("");
        editText_importogarsped.setText("");
        editText_importogartrasp.setText("");
        editText_indirizzoaztrasp.setText("");
        editText_indirizzodest.setText("");
        editText_indirizzoldest.setText("");
        editText_indirizzolsped.setText("");
        editText_indirizzoprimotrasp.setText("");
        editText_indirizzosped.setText("");
        editText_infaggtrasp.setText("");
        editText_numeroaztrasp.setText("");
        editText_numerocivicodest.setText("");
        editText_numerocivicoldest.setText("");
        editText_numerocivicolsped.setText("");
        editText_numerocivicoprimotrasp.setText("");
        editText_numerocivicosped.setText("");
        editText_numerodocdaae.setText("");
        editText_numeroseriecert.setText("");
        editText_tipologiagardest.setText("");
        editText_tipologiagarprop.setText("");
        editText_tipologiagarsped.setText("");
        editText_tipologiagartrasp.setText("");
        dtp_datadocdaae.setValue(null);
        dtp_datadocsped.setValue(null);
        dtp_oradocsped.setValue(null);
        chk_differita.selectedProperty().setValue(false);
        // flg_modifica goes back to false, so the next save is treated as a new document rather
        // than an edit.
        flg_modifica = false;

        cmbx_linguadescrprimotrasp.getSelectionModel().selectFirst();
        cmbx_linguatrasp.getSelectionModel().selectFirst();
        cmbx_linguadescrdest1.getSelectionModel().selectFirst();
        cmbx_linguadescrsped.getSelectionModel().selectFirst();
        cmbx_linguadescrldest.getSelectionModel().selectFirst();
        cmbx_linguadescrlsped.getSelectionModel().selectFirst();
        cmbx_linguainfaggtrasp.getSelectionModel().selectFirst();
        // Clearing before selectFirst makes the selection actually change even when the first item
        // was already selected. Listeners on these combo boxes therefore fire on every reset.
        cmbx_codicemodtrasp.getSelectionModel().clearSelection();
        cmbx_codicemodtrasp.getSelectionModel().selectFirst();
        cmbx_tipologiagaranti.getSelectionModel().selectFirst();
        cmbx_responsabiletrasp.getSelectionModel().clearSelection();
        cmbx_responsabiletrasp.getSelectionModel().selectFirst();
        cmbx_tipodestinazione.getSelectionModel().clearSelection();
        cmbx_tipodestinazione.getSelectionModel().selectFirst();
        cmbx_tipologiaspeddaae.getSelectionModel().selectFirst();
        cmbx_tipomessaggio.getSelectionModel().selectFirst();
        cmbx_unitatrasporto.getSelectionModel().clearSelection();
        cmbx_unitatrasporto.getSelectionModel().selectFirst();
    }

    /**
     * Opens the modal document search. After it closes, the list is reloaded filtered by
     * reference, local draft number and date range, each combined with AND.
     */
    @FXML
    private void btnRicerca(ActionEvent event) {
        try {
            FXMLLoader loader;
            loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchButtonEAD.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca Documenti");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchButtonEAD controller = (SearchButtonEAD) loader.getController();
            controller.parent.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // The press point is stored in scene coordinates so a later drag can keep that
                    // same point under the cursor.
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
            controller.parent.setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // Window position equals the screen cursor minus the grab offset. Pressing at
                    // scene (30,10) and dragging to screen (500,300) places the stage at
                    // (470,290).
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    // The window is dimmed while moving; both release and drag-done restore full
                    // opacity, so whichever event arrives first undims it.
                    stage.setOpacity(0.8f);
                }
            });
            controller.parent.setOnDragDone(new EventHandler<DragEvent>() {
                @Override
                public void handle(DragEvent event) {
                    stage.setOpacity(1.0f);
                }
            });
            controller.parent.setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setOpacity(1.0f);
                }
            });
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            // The owner is the window holding the clicked button, so the modal search stays above
            // it and blocks input to it.
            stage.initOwner(((Node) event.getSource()).getScene().getWindow());
            stage.setResizable(false);
            stage.showAndWait();
            // showAndWait blocks until the search window closes, so the getters below read the
            // values the user left in it.
            String ander = "";
            // search values are escaped before being embedded in the SQL filter
            String arc = controller.getArc().replace("\\", "\\\\").replace("'", "''");
            String numero_localdraft = controller.getNumero_localedraft().replace("\\", "\\\\").replace("'", "''");
            String dadata = controller.getDadata().replace("\\", "\\\\").replace("'", "''");
            String adata = controller.getAdata().replace("\\", "\\\\").replace("'", "''");
            if (!arc.equals("")) {
                ander = ander + " AND arc LIKE '%" + arc + "%' ";
            }

            if (!numero_localdraft.equals("")) {
                ander = ander + " AND numero_localedraftdaa LIKE '%" + numero_localdraft + "%' ";
            }

            if (!dadata.equals("")) {
                // Both date bounds are inclusive, so a single day is found by giving the same
                // value for start and end.
                ander = ander + " AND data_operazione>='" + dadata + "' ";
            }
            if (!adata.equals("")) {
                ander = ander + " AND  data_operazione<='" + adata + "' ";
            }
            // When every search field is empty, no filter is built and the list keeps its current
            // contents instead of being reloaded unfiltered.
            if (!ander.equals("")) {
                refreshList(ander);
            }
        } catch (Exception e) {
            // Any failure while loading or filtering is only printed to standard output, and the
            // list is left unchanged.
            System.out.println(e.toString());
        }
    }

    @FXML
    void btnEliminaGarante(ActionEvent event) {
        // With nothing selected there is nothing to remove; the table is refreshed anyway.
        ColumnTableSoggettiEAD oper = table_garanti.getSelectionModel().getSelectedItem();
        if (oper != null) {
            lista_garanti.remove(oper);
        }
        table_garanti.refresh();
    }

    @FXML
    void btnAggiungiGarante(ActionEvent event) {
        try {
            // Searches for a guarantor starting from an empty filter. Load, address and JSON
            // failures are logged, and the guarantor list is left as it was.
            ricercaSoggettoGarante("", RICERCA_BELBEZO_MEXAL);
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnCercaSped(ActionEvent event) {
        try {
            // Searches for a sender starting from an empty filter; failures are logged the same
            // way as for guarantors.
            ricercaSoggettoSped("", RICERCA_BELBEZO_MEXAL);
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the modal detail editor and passes it the state used for the excise calculation. On
     * return, the rows it produced are added and the excise is recalculated.
     */
    @FXML
    void btnAggiungiDettDAA(ActionEvent event) throws IOException {
        // New detail rows can be added by hand only while flg_docmexaloc is false. Otherwise the
        // user gets a notice and no window opens.
        if (!flg_docmexaloc) {
            FXMLLoader loader;
            loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraDettDAA.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("DETTAGLI DAA");
            stage.setScene(new Scene((Pane) loader.load()));
            FinestraDettDAAController controller = (FinestraDettDAAController) loader.getController();
            String tipo_destinazione = "";
            String stato_calcolaaccise = "";
            CodiceDescrizione tdes = cmbx_tipodestinazione.getSelectionModel().getSelectedItem();
            if (tdes != null) {

                tipo_destinazione = tdes.getCodice();

            }

            // Destination type "6" takes the excise state from the selected country. Every other
            // type takes the first two characters of the trimmed destination identifier, so
            // "IT00012345" gives "IT". That path needs at least two characters once trimmed.
            if (tipo_destinazione.equals("6")) {
                CodiceDescrizione desf = cmbx_nazioneimpaccisa.getSelectionModel().getSelectedItem();
                if (desf != null) {
                    stato_calcolaaccise = desf.getCodice();

                    // The chosen country is also kept in nazione_accisa, which resetta clears back
                    // to empty.
                    nazione_accisa = desf.getCodice();
                }
            } else {
                String codiceidentif_dest = editText_codiceeidentificativodest.getText().trim();
                if (!codiceidentif_dest.equals("")) {

                    stato_calcolaaccise = codiceidentif_dest.substring(0, 2);
                }

            }

            // The state must be set before the window opens, because the dialog computes with it
            // while it is shown.
            controller.setStato_calcoloaccisa(stato_calcolaaccise);

            controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
            controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    stage.setOpacity(0.8f);
                }
            });
            controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                @Override
                public void handle(DragEvent event) {
                    stage.setOpacity(1.0f);
                }
            });
            controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setOpacity(1.0f);
                }
            });
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            // The detail window is owned by the window showing the sender code field, tying it to
            // this form for modality.
            stage.initOwner(editText_codicesped.getScene().getWindow());
            stage.setResizable(false);
            stage.showAndWait();

            // Rows are appended to the existing detail list, not replacing it. The excise is
            // recalculated only when the detail window returned a list.
            if (controller.getLista_dettdaa() != null) {
                ObservableList<ColumnTableDettDAA> listes = controller.getLista_dettdaa();
                lista_dettdaa.addAll(listes);
                calcolaAccisa(null,stato_calcolaaccise);
            }

        } else {
            FXMLDocumentController.util.alertWindow(stack, "Funzione non attiva ! Funzione Import Mexal attiva !", "ATTENZIONE", "information");
        }

    }

    // Excise amount for the given nation: B000 products are computed on pure alcohol litres
    private BigDecimal calcolaAccisaNazione(String stato_calcolaaccise,String cpa,String grado_alcolico,BigDecimal litri) throws JSONException
    {
        BigDecimal accisa = new BigDecimal(0);
        if(cpa.equals("B000"))
        {
            String importo_accisa = FXMLDocumentController.ricerca.getImportoAccisa(stato_calcolaaccise,cpa,grado_alcolico);
            BigDecimal tot_litriacc = ((litri).multiply(new BigDecimal(grado_alcolico))).divide(new BigDecimal(100),4,RoundingMode.HALF_UP);
            accisa = tot_litriacc.multiply(new BigDecimal(importo_accisa))
            .setScale(4, RoundingMode.HALF_UP);
            if(!CALCOLO_R_ACCISA_4)
                        accisa = accisa.setScale(2, RoundingMode.HALF_UP); 
                
            accisa = accisa.multiply(new BigDecimal(10)).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
            
                      
        }
        else
        {
            String importo_accisa = FXMLDocumentController.ricerca.getImportoAccisa(stato_calcolaaccise,cpa,grado_alcolico);
            BigDecimal tot_litriacc = ((litri).divide(new BigDecimal(100),4,RoundingMode.HALF_UP)).multiply(new BigDecimal(importo_accisa));
                        
            accisa = ((tot_litriacc)
            .divide(new BigDecimal(100),4, RoundingMode.HALF_UP)).multiply(new BigDecimal(10)
            ).setScale(4, RoundingMode.HALF_UP);
            if(!CALCOLO_R_ACCISA_4)
                        accisa = accisa.setScale(2, RoundingMode.HALF_UP);
        }
        return accisa;
    }

  @FXML
    void btnEliminaDettDAA(ActionEvent event) {
      if(!flg_docmexaloc)
      {
          ColumnTableDettDAA obj  = table_dettda.getSelectionModel().getSelectedItem();
        
          if(obj!=null)
          {
              lista_dettdaa.remove(obj);
              
              calcolaAccisa(null,nazione_accisa);
          }
      }
      else
        FXMLDocumentController.util.alertWindow(stack, "Funzione non attiva ! Funzione Import Mexal attiva !", "ATTENZIONE", "information");        
    }

    @FXML
    void btnEliminaDAU(ActionEvent event) {

        CodiceDescrizione oper = table_dau.getSelectionModel().getSelectedItem();
        
          if(oper!=null)
          {
              lista_dau.remove(oper);
              
          }
          table_dau.refresh();
    }

    @FXML
    void btnAggiungiDAU(ActionEvent event) throws IOException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraDauImportazione.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane)loader.load()));
        FinestraDauImportazioneController controller = loader.getController();
       
        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
        @Override
            public void handle(MouseEvent event)
            {
              xOffset = event.getSceneX();
              yOffset = event.getSceneY();
            }
        });
         controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
                public void handle(MouseEvent event) {
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    stage.setOpacity(.8f);
                }
          });
         controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
            @Override
                public void handle(DragEvent event) {
                    stage.setOpacity(1.0f);
                }
          });
         controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
                public void handle(MouseEvent event) {
                    stage.setOpacity(1.0f);
                }
          });
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(editText_codicesped.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        
        String codice = controller.getCodice();
       
        if(!codice.equals(""))
        {
            lista_dau.add(new CodiceDescrizione(codice, codice));
        }
       
        
    }

    @FXML
    private void btnModificaDettDAA(ActionEvent event) throws IOException, JSONException 
    {
        ColumnTableDettDAA det = table_dettda.getSelectionModel().getSelectedItem();
        int selectedindex = table_dettda.getSelectionModel().getSelectedIndex();
        if(det!=null)
        {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraDettDAA.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("DETTAGLI DAA");
            stage.setScene(new Scene((Pane)loader.load()));
            FinestraDettDAAController controller = loader.getController();
            String tipo_destinazione="";
            String stato_calcolaaccise="";
            CodiceDescrizione tdes = cmbx_tipodestinazione.getSelectionModel().getSelectedItem();
                      
                            
            if(tdes != null)
                tipo_destinazione = tdes.getCodice();
                                       
            if(tipo_destinazione.equals("6"))
            {
                            
                            
                CodiceDescrizione desf = cmbx_nazioneimpaccisa.getSelectionModel().getSelectedItem();
                if(desf!=null)
                    stato_calcolaaccise = desf.getCodice();
            }
            else
            {
                // the nation is taken from the first two characters of the recipient's identification code
                String codiceidentif_dest = editText_codiceeidentificativodest.getText().trim();
                if(!codiceidentif_dest.equals(""))
                    stato_calcolaaccise = codiceidentif_dest.substring(0,2);
            }
            controller.setStato_calcoloaccisa(stato_calcolaaccise);
           
            controller.setModifica(det);
            controller.setFlgImportDoc(flg_docmexaloc);
            controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
                public void handle(MouseEvent event)
                {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
            controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                    public void handle(MouseEvent event) {
                        stage.setX(event.getScreenX() - xOffset);
                        stage.setY(event.getScreenY() - yOffset);
                        stage.setOpacity(.8f);
                    }
            });
            controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                @Override
                    public void handle(DragEvent event) {
                        stage.setOpacity(1.0f);
                    }
            });
            controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                     public void handle(MouseEvent event) {
                         stage.setOpacity(1.0f);
                     }
            });
            
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initOwner(editText_codicesped.getScene().getWindow());
            
            stage.setResizable(false);
            stage.showAndWait();
            

            table_dettda.getSelectionModel().clearSelection();
            if(controller.getLista_dettdaa()!=null)
            {
                int size = controller.getLista_dettdaa().size();

                if(size>0)
                {
                    ObservableList<ColumnTableDettDAA> newr = controller.getLista_dettdaa();

                    lista_dettdaa.remove(selectedindex);
                    lista_dettdaa.add(selectedindex,newr.get(0));
                 
                }
                else
                {
                    lista_dettdaa.remove(selectedindex);
                    lista_dettdaa.add(selectedindex,det);
                }
            }
            else
            {
                lista_dettdaa.remove(selectedindex);
                lista_dettdaa.add(selectedindex,det);
            }

            calcolaAccisa(null,stato_calcolaaccise);
           
        }
        table_dettda.refresh();
    }

    private void refreshList(String ander)
    {
         wd = new WorkIndicatorDialog
         (
             table.getScene().getWindow(), 
            "Caricamento in corso..."
         ); 
         wd.addTaskEndNotification((result)->
         {
               if(wd.labelWord!=null && !wd.labelWord.equals(""))
                   FXMLDocumentController.toast.startToast(wd.labelWord,"ERRORE","ERRORE");
               
               wd = null;
               table.refresh();
         });
         wd.exec("123", inputParam -> 
         {
              
                try {
                       
                       wd.labelWord = "";
              
                       List<String> tipoSQL = new ArrayList<>();
                       List<String> strSQL = new ArrayList<>();
                       List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                       List<Boolean> lastID = new ArrayList<>();
                       String strJson = "";
                       
                       String data_select = "";
                       
                       lastID.add(false);
                    
                       lista.clear();
                       table.refresh();
                       
                        String str="SELECT id,numero_localedraftdaa,CAST(IFNULL(data_operazione,'') AS CHAR) AS data_sped,CAST(IFNULL(ora_operazione,'') AS CHAR) "
                                + "AS ora_sped,arc,progressivo_data AS progressivo,numero_doc,data_doc,dest_denominazione AS descrizione "
                                + " FROM a_testata_ie815 WHERE azienda='"+
                                FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+
                                FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND cod_accisa='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_messaggio='IE815' ";
                   
                        // without an extra filter only today's operations are loaded
                        if(!ander.equals(""))
                        {
                            str+=ander;
                        }
                        else
                        {
                            str+=" AND data_operazione>='"+LocalDate.now().toString()+"' ";
                            str+=" AND  data_operazione<='"+LocalDate.now().toString()+"' ";
                        }
                          
                        strSQL.add(str);
                      
                        tipoSQL.add("select");
                        lenghtBidimensionalArray.add(0);
                     
                        strJson =  FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null,lastID,lenghtBidimensionalArray);
                          
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,
                                              "dbInteraction#@"+strJson);
                           
                        if(!data_select.contains("#ERR:"))
                        {

                             JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            
                            for(int i=0;i<arrayJson.length();i++)
                            {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                
                                String id = rec.get("id").toString();
                                String numero_localedraftdaa = rec.get("numero_localedraftdaa").toString();
                                String arc = rec.get("arc").toString();
                                String data_sped = rec.get("data_sped").toString();
                                String ora_sped = rec.get("ora_sped").toString();
                                String data_doc = rec.get("data_doc").toString();
                                String numero_doc = rec.get("numero_doc").toString();
                                String progressivo = rec.get("progressivo").toString();
                                String descrizione = rec.get("descrizione").toString();
                                String codice_messaggio="IE815";
                                lista.add(new ColumnTableOperazioniBelbezo(id,codice_messaggio,data_sped+" "+ora_sped,numero_localedraftdaa,arc,false,progressivo,numero_doc,data_doc,descrizione));     
                    
                            }
                            
                        }
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:"+ex.getMessage();
                    }
              return 1;

         });    
    }

    @FXML
    private void btnCercaLSped(ActionEvent event) 
    {
        try 
        {
            ricercaSoggettoLSpedizione("",RICERCA_BELBEZO_MEXAL);    
          
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

     @FXML
    private void btnCercaDestinatario(ActionEvent event) 
    {
        try 
        {
            HashMap lis = FXMLDocumentController.util.getParametersBelbezo();
            RICERCA_BELBEZO_MEXAL = (Boolean)lis.get("RICERCA_BELBEZO_MEXAL");
            ricercaSoggettoDest("",RICERCA_BELBEZO_MEXAL);
           
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

     @FXML
    private void btnCercaLDest(ActionEvent event) {
        try 
        {
            ricercaSoggettoLConsegna("",RICERCA_BELBEZO_MEXAL);
           
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnCercaPrimoTrasp(ActionEvent event) {
        try 
        {
            ricercaSoggettoPrimoTrasp("",RICERCA_BELBEZO_MEXAL);
           
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnR004(ActionEvent event) {
      
        FXMLDocumentController.util.alertWindow(stack, regole.R004(), "R004", "information");
    }

    @FXML
    private void btnR009(ActionEvent event) {

       FXMLDocumentController.util.alertWindow(stack, regole.R009(), "R009", "information");
       
    }

    @FXML
    private void btnR001(ActionEvent event) {
       
        FXMLDocumentController.util.alertWindow(stack, regole.R001(), "R001", "information");
    }

    @FXML
    private void btnR010(ActionEvent event) {
        
        FXMLDocumentController.util.alertWindow(stack, regole.R010(), "R010", "information");
    }

    @FXML
    private void btnR011(ActionEvent event) {
       
         FXMLDocumentController.util.alertWindow(stack, regole.R011(), "R011", "information");
    }

    @FXML
    private void btnR012(ActionEvent event) {
       
         FXMLDocumentController.util.alertWindow(stack, regole.R012(), "R012", "information");
    }

    @FXML
    private void btnR005(ActionEvent event) {
      
          FXMLDocumentController.util.alertWindow(stack, regole.R005(), "R005", "information");
    }

    @FXML
    private void btnR007(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R007(), "R007", "information");
    }

    @FXML
    private void btnRMistoDest(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R006()+"\n"+regole.R039()+"\n"+regole.R054()+"\n"+regole.R079()+"\n"+regole.R100(), "R006+R039+R054+R079+R100", "information");
       
    }

    @FXML
    private void btnR084(ActionEvent event) {
      
         FXMLDocumentController.util.alertWindow(stack, regole.R084(), "R084", "information");
    }

    @FXML
    private void btnR101(ActionEvent event) {
    
        FXMLDocumentController.util.alertWindow(stack, regole.R101(), "R101", "information");
    }

    @FXML
    private void btnR008(ActionEvent event) {
       
        FXMLDocumentController.util.alertWindow(stack, regole.R008(), "R008", "information");
    }

    @FXML
    private void btnRMistoUfficioEsp(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R007()+regole.R074(), "R007-R074", "information");
    }

    @FXML
    private void btnRMistoTrasporto(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R071()+"\n"+regole.R073(), "R071-R073", "information");
       
    }

    @FXML
    private void btnRMisto8185(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R081()+regole.R085(), "R081-R085", "information");
    }

    @FXML
    private void btnRMisto8285(ActionEvent event) {

        FXMLDocumentController.util.alertWindow(stack, regole.R082()+regole.R085(), "R082-R085", "information");
    }

    @FXML
    private void btnRMistoImportoSed(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R083()+regole.R085()+regole.R093()+regole.R094(), "R083-R085-R093-R094", "information");
    }

     @FXML
    private void btnRMisto8186(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R081()+regole.R086(), "R081-R086", "information");
    }

    @FXML
    private void btnRMisto8286(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R082()+regole.R086(), "R082-R086", "information");
    }

    @FXML
    private void btnRMistoImportoDest(ActionEvent event) {
       FXMLDocumentController.util.alertWindow(stack, regole.R083()+regole.R086()+regole.R093()+regole.R094(), "R083-R086-R093-R094", "information");
    }

     @FXML
    private void btnRMisto8187(ActionEvent event) {
         FXMLDocumentController.util.alertWindow(stack, regole.R081()+regole.R087(), "R081-R087", "information");
    }

    @FXML
    private void btnRMisto8287(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R082()+regole.R087(), "R082-R087", "information");
    }

    @FXML
    private void btnRMistoImportoTrasp(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R083()+regole.R087()+regole.R093()+regole.R094(), "R083-R087-R093-R094", "information");
    }

     @FXML
    private void btnRMisto8188(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R081()+regole.R088(), "R081-R088", "information");
    }

    @FXML
    private void btnRMisto8288(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R082()+regole.R088(), "R082-R088", "information");
    }

    @FXML
    private void btnRMistoImportoProp(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R083()+regole.R088()+regole.R093()+regole.R094(), "R083-R088-R093-R094", "information");
    }

    @FXML
    private void btnAzTrasp(ActionEvent event) {
        try 
        {
            ricercaSoggettoAzTrasp("",RICERCA_BELBEZO_MEXAL);
           
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnDuplica(ActionEvent event) {
        if(!flg_docmexaloc){
            wd=new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((Object result) -> {
                    if(wd!=null && wd.labelWord!=null)
                        if(!wd.labelWord.equals(""))
                            toast.startToast(wd.labelWord,"ERRORE","ERRORE");
            });
            wd.exec("123", (inputParam) -> {
                try {
                    ColumnTableOperazioniBelbezo oper=table.getSelectionModel().getSelectedItem();
                    if(oper!=null)
                        modifica(oper.getColumn_id(),true); 
                } catch (JSONException ex) {
                    wd.labelWord=ex.getMessage();
                }
                return 1;
            });
        }else
            util.alertWindow(stack,"Funzione non attiva ! Funzione Import Mexal attiva !", "ATTENZIONE","information");
    }

    @FXML
    private void btnImportaOC(ActionEvent event) {
        try {
            if(flg_modifica) return;                
            try {
                flg_docmexaloc=false;
                lista_dettdaa.clear();
                util.cancellaTMPDoc(GLOBAL_UTENTE);
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraImportDocMexal.fxml"));
                Stage stage=new Stage();
                stage.setMaximized(false);
                stage.setTitle("CLIENTI/FORNITORI");
                stage.setScene(new Scene((Pane)loader.load()));
                FinestraImportDocMexalController controller = (FinestraImportDocMexalController)loader.getController();
                controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        xOffset = event.getSceneX();
                        yOffset = event.getSceneY();
                    }
                });
                //move around here
                controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        stage.setX(event.getScreenX() - xOffset);
                        stage.setY(event.getScreenY() - yOffset);
                        stage.setOpacity(.8f);
                    }
                });
                controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                    @Override
                    public void handle(DragEvent event) {
                        stage.setOpacity(1.0f);
                    }
                });
                controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        stage.setOpacity(1.0f);
                    }
                });
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.UNDECORATED);
                stage.initOwner(editText_codicesped.getScene().getWindow()); 
                stage.setResizable(false);
                
                stage.showAndWait();
                sigla_doc_import=controller.getSigla();
                if(sigla_doc_import.equals("")) return;
                if(sigla_doc_import.equals("BC") || sigla_doc_import.equals("FT")){
                    String numero=controller.getNumero();
                    String data_doc=controller.getData_doc();
                    if(!data_doc.equals("")){
                        dtp_datadocdaae.setValue(LocalDate.parse(data_doc));
                        dtp_datadocsped.setValue(LocalDate.parse(data_doc));
                        if(ORA_AVANTI_ORASPED>0)
                            dtp_oradocsped.setValue(LocalTime.now().plusHours(ORA_AVANTI_ORASPED));
                    }
                    editText_numerodocdaae.setText(numero);
                }
                HashMap<String,String> mapDest=controller.getMapDest();
                HashMap<String,String> mapLDest=controller.getMapLDest();
                HashMap<String,String> mapPrimoTrasp=controller.getMapPrimoTrasp();
                List<ColumnTableImportDocMexal> opers=controller.getLista();
                operazioniOCMexal=controller.getLista();
                String key,val;
                if(mapDest!=null){
                    for (Map.Entry<String, String> entry : mapDest.entrySet()) {
                        key=entry.getKey();
                        val=entry.getValue();
                        switch(key){
                            case "codice":
                                caricamento = true;
                                editText_codicedest.setText(val);
                                caricamento = false;
                                break;
                            case "cap":
                                editText_capdest.setText(val);
                                break;
                            case "numero_civico":
                                editText_numerocivicodest.setText(val);
                                break;
                            case "indirizzo":
                                editText_indirizzodest.setText(val);
                                break;
                            case "codice_identificativo":
                                editText_codiceeidentificativodest.setText(val);
                                break;
                            case "descrizione":
                                editText_denominazionedest.setText(val);
                                break;
                            case "localita":
                                editText_cittadest.setText(val);
                                break;
                            case "lingua":
                                if(!val.equals("")){
                                    CodiceDescrizioneComboBox combo=new CodiceDescrizioneComboBox(val,ricerca.getDescrizioneT001(val));
                                    cmbx_linguadescrdest1.getSelectionModel().select(combo);
                                }else
                                    cmbx_linguadescrdest1.getSelectionModel().selectFirst();
                                break;
                        }
                    }
                }
                if(mapPrimoTrasp!=null){
                    for (Map.Entry<String, String> entry : mapPrimoTrasp.entrySet()) {
                        key=entry.getKey();
                        val=entry.getValue();
                        switch(key){
                            case "codice":
                                caricamento = true;
                                editText_codiceprimotrasp.setText(val);
                                caricamento = false;
                                break;
                            case "cap":
                                editText_capprimotrasp.setText(val);
                                break;
                            case "numero_civico":
                                editText_numerocivicoprimotrasp.setText(val);
                                break;
                            case "indirizzo":
                                editText_indirizzoprimotrasp.setText(val);
                                break;
                            case "codice_identificativo":
                                editText_identificativoprimotrasp.setText(val);
                                break;
                            case "descrizione":
                                editText_denominazioneprimotrasp.setText(val);
                                break;
                            case "localita":
                                editText_cittaprimotrasp.setText(val);
                                break;
                            case "lingua":
                                if(!val.equals("")){
                                    CodiceDescrizioneComboBox combo=new CodiceDescrizioneComboBox(val,ricerca.getDescrizioneT001(val));
                                    cmbx_linguadescrprimotrasp.getSelectionModel().select(combo);
                                }else
                                    cmbx_linguadescrprimotrasp.getSelectionModel().selectFirst();
                                break;
                        }
                    }
                }
                if(mapLDest!=null){
                    for (Map.Entry<String, String> entry : mapLDest.entrySet()) {
                        key=entry.getKey();
                        val=entry.getValue();
                        switch(key){
                            case "codice":
                                caricamento = true;
                                editText_codiceldest.setText(val);
                                caricamento = false;
                                break;
                            case "cap":
                                editText_capldest.setText(val);
                                break;
                            case "numero_civico":
                                editText_numerocivicoldest.setText(val);
                                break;
                            case "indirizzo":
                                editText_indirizzoldest.setText(val);
                                break;
                            case "codice_identificativo":
                                editText_identificativoldest.setText(val);
                                break;
                            case "descrizione":
                                editText_denominazioneldest.setText(val);
                                break;
                            case "localita":
                                editText_cittaldest.setText(val);
                                break;
                            case "lingua":
                                if(!val.equals("")){
                                    CodiceDescrizioneComboBox combo=new CodiceDescrizioneComboBox(val,ricerca.getDescrizioneT001(val));
                                    cmbx_linguadescrldest.getSelectionModel().select(combo);
                                }else
                                    cmbx_linguadescrldest.getSelectionModel().selectFirst();
                                break;
                        }
                    }
                }
                fillCampiLoadParametri(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF);
                if(controller.tipo_accisa.equals("")) controller.tipo_accisa="0";
                if(Integer.parseInt(controller.tipo_accisa)>0)
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String descr_tipoaccisa=ricerca.getDescrizioneT015(controller.tipo_accisa);
                                CodiceDescrizione descr=new CodiceDescrizione(controller.tipo_accisa,descr_tipoaccisa);
                                cmbx_tipodestinazione.getSelectionModel().select(descr);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });
                if(opers!=null)
                    fillDocumento(opers);
                else
                    util.alertWindow(stack, "ERRROE  OPERS NULL","ERROR","ERRORE");
            } catch (IOException ex) {
                System.out.println(ex.toString());
            } catch (JSONException ex) {
                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * @return the righe_prese
     */
    public List<String> getRighe_prese() {
        return righe_prese;
    }

    private void fillCampiLoadParametri(String azienda,String sotto_az,String cod_accisa) throws JSONException {
        List<String> tipoSQL=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        String data_select="";
        lastID.add(false);
        final String str="SELECT a.id,a.azienda,a.sotto_az,a.cod_accisa,a.mx_nmag AS magazzino,a.descrizione,piva_u_autorizzato,codice_ufficio,"+
                "codice_contogaranzia,postazione_abilitata,numero_registro,anno_registro,codice_u_autorizzato,"+
                "password,path_certfirma,IFNULL(tipo_reg,'') AS tipo_reg,utente_on,password_on,causale_mov,tipo_destinazione,"+
                "responsabile_trasp,unita_trasp,durata_trasp,codice_modalitatrap,garac_tipologiagara,IFNULL(codice_tipgaranti,0) AS codice_tipgaranti "+
                "FROM gen_t_belbezo_mxmag AS a "+
                "WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND cod_accisa='"+cod_accisa+"'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT,"dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){// se non c'è un errore
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++){
                final JSONObject rec=arrayJson.getJSONObject(i);
                rec.getString("causale_mov");
                String codice_tipgaranti=rec.get("codice_tipgaranti").toString();
                String codice_ufficio=rec.getString("codice_ufficio");
                rec.getString("garac_tipologiagara");
                rec.getString("codice_contogaranzia");
                
                rec.getString("numero_registro");
                rec.get("postazione_abilitata").toString();
                rec.getString("piva_u_autorizzato");
                rec.get("anno_registro").toString();
                rec.getString("codice_u_autorizzato");
                rec.getString("descrizione");
                rec.getString("password");
                
                rec.getString("path_certfirma");
                rec.get("tipo_reg").toString();
                String tipo_destinazione=rec.get("tipo_destinazione").toString();
                String responsabile_trasp=rec.get("responsabile_trasp").toString();
                String unita_trasp=rec.get("unita_trasp").toString();
                String durata_trasp=rec.get("durata_trasp").toString();
                String codice_modalitatrap=rec.get("codice_modalitatrap").toString();
                rec.getString("utente_on");
                rec.getString("password_on");
                String descr_modtrasp=ricerca.getDescrizioneT008(codice_modalitatrap);
                String linguadescrd=ricerca.getDescrizioneTa03(codice_ufficio);
                String descr_resptrasp=ricerca.getDescrizioneT016(responsabile_trasp);
                String descr_unitatrasp=ricerca.getDescrizioneT002(unita_trasp);
                final String descr_tipodest=ricerca.getDescrizioneT015(tipo_destinazione);
                final String descr_tipogar=ricerca.getDescrizioneT007(codice_tipgaranti);
                ricerca.getDescrizioneT005(tipo_destinazione);
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if(!codice_tipgaranti.equals("")){
                            CodiceDescrizioneComboBox obj=new CodiceDescrizioneComboBox(codice_tipgaranti,descr_tipogar);
                            cmbx_tipologiagaranti.getSelectionModel().select(obj);
                        }else
                            cmbx_tipologiagaranti.getSelectionModel().selectFirst();
                        if(!tipo_destinazione.equals("")){
                            CodiceDescrizione obj=new CodiceDescrizione(tipo_destinazione,descr_tipodest);
                            cmbx_tipodestinazione.getSelectionModel().select(obj);
                        }else
                            cmbx_tipodestinazione.getSelectionModel().selectFirst();
                        if(!responsabile_trasp.equals("")){
                            CodiceDescrizione obj=new CodiceDescrizione(responsabile_trasp,descr_resptrasp);
                            cmbx_responsabiletrasp.getSelectionModel().select(obj);
                        }else
                            cmbx_responsabiletrasp.getSelectionModel().selectFirst();
                        if(!unita_trasp.equals("")){
                            CodiceDescrizioneComboBox obj=new CodiceDescrizioneComboBox(unita_trasp,descr_unitatrasp);
                            cmbx_unitatrasporto.getSelectionModel().select(obj);
                        }else
                            cmbx_unitatrasporto.getSelectionModel().selectFirst();
                        if(!codice_modalitatrap.equals("")){
                            CodiceDescrizioneComboBox obj=new CodiceDescrizioneComboBox(codice_modalitatrap,descr_modtrasp);
                            cmbx_codicemodtrasp.getSelectionModel().select(obj);
                        }else
                            cmbx_codicemodtrasp.getSelectionModel().selectFirst();
                        if(!codice_ufficio.equals("")){
                            CodiceDescrizione cod=new CodiceDescrizione(codice_ufficio,linguadescrd);
                            cmbx_codiceuffafiscale.getSelectionModel().select(cod);
                        }else
                            cmbx_codiceuffafiscale.getSelectionModel().selectFirst();
                        
                        editText_duratatrasp.setText(durata_trasp);
                    }
                });
                
            }
        }
    }

        // Imports the selected documents in the background: writes their articles to the
        // temporary import table, then loads the resulting detail rows.
        private void fillDocumento(List<ColumnTableImportDocMexal> opers){
        
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        // Runs after the background task. The duty is recalculated and the table refreshed before
        // any message is shown, whatever the outcome.
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                
                    
                    calcolaAccisa(null, nazione_accisa);
                    table_dettda.refresh();
                    flg_docmexaloc = true;
                    // "#ERR:" is checked first, so any error text in labelWord wins over an
                    // information message, and the toast appears only when neither marker is
                    // present.
                    if (wd.labelWord.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                    } else if (wd.labelWord.contains("#@Information#@")) {
                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord.replace("#@Information#@", ""), "information", "information");
                    } else {
                        FXMLDocumentController.toast.startToast("Documento/i importato con successo.", "SUCCESSO", "SUCCESSO");
                    }
                

            }

        });
        
        
        // The task always returns 1. Its outcome is reported only through the markers it writes
        // into wd.labelWord.
        wd.exec("123", inputParam -> {

            try {
                boolean selezionato=false;
                // Whether opers is empty or only unchecked, the user gets the same "no document
                // selected" information message.
                if (opers.size() > 0) {
       
                   for (int i = 0; i < opers.size(); i++) {
                       if(opers.get(i).getColumn_check()){
                           selezionato=true;
                            List<ColumnTableArticoliImportMX> articoli = opers.get(i).getColumn_articoli();
                            String cod_clifor = opers.get(i).getColumn_codclifor();
                            String data = opers.get(i).getColumn_data();
                            String sigla = opers.get(i).getColumn_sigla();
                            String serie = opers.get(i).getColumn_serie();
                            String numero = opers.get(i).getColumn_numero();
                            
                            
                                               
                            // A checked document without an article list stops the whole task.
                            // Documents handled before it stay imported, and later ones are not
                            // processed.
                            if(articoli==null){
                                wd.labelWord+="#ERR: Articoli object ==null "+cod_clifor+" "+data+" "+sigla+" "+serie+numero;
                                
                                return 1;
                            }
                         
                            
                            
                            String[] res = new String[1];
                            List<String> tipoSQL = new ArrayList<>();
                            List<String> strSQL = new ArrayList<>();
                            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                            List<Boolean> lastID = new ArrayList<>();
                            String str = "";

                            String data_select = "";
                            String[][] tipo_ins = null;
                            String[][] valore = null;
                            HashMap<Integer, String[]> ipos = new HashMap<>();
                            HashMap<Integer, String[]> alores = new HashMap<>();
                            int iterator = 0;
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lenghtBidimensionalArray = new ArrayList<>();
                            lastID = new ArrayList<>();
                              
                            
                            
                            // Each insert call refills the shared buffers on sqlUtil. They must be
                            // copied right after the call, before the next article overwrites
                            // them.
                            for (int j = 0; j < articoli.size(); j++) {
                                String num_crea_riga=String.valueOf(articoli.get(j).getNum_creariga());
                                String qta=String.valueOf(articoli.get(j).getQta());
                                String conf=String.valueOf(articoli.get(j).getConfez());
                                String cod_articolo=String.valueOf(articoli.get(j).getCodice());
                                String ordinamento=articoli.get(j).getColumn_ordinamento();
                                String key=articoli.get(j).getColumn_key();
                                // GLOBAL_ICQRF fills the argument that scriviTabellaTMPImportDoc
                                // names cod_accisa.
                                FXMLDocumentController.sqlUtil.insert_belbezo_t_tmp_importdoc(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_UTENTE,sigla, serie, numero, data, cod_clifor, num_crea_riga, qta, conf,FXMLDocumentController.GLOBAL_ICQRF,cod_articolo,ordinamento,key);

                                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                                // One row per article, keyed 0..n-1 in insert order. For example,
                                // three articles give keys 0, 1 and 2, which become rows 0-2 of
                                // tipo_ins and valore.
                                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                                iterator++;
                            }
                            tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

                            // All articles of one document go to the server in a single request.
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            
                            // A server error stops the loop. Documents after this one are skipped,
                            // while earlier ones keep their rows.
                            if (data_select.contains("#ERR:")) {
                                wd.labelWord +=data_select;
                                break;
                            }
                            
                            HashMap lis=FXMLDocumentController.util.getParameters();
                            // The parameter must be present. A missing key throws from toString()
                            // and ends up in the catch below as an "#ERR:" message. Any value
                            // other than "true" (ignoring case) counts as false.
                            boolean raggruppa_articoli=Boolean.parseBoolean(lis.get("RAGGRUPPA_ARTICOLI_OC").toString());
                            
                       // Runs once per document after its insert, so it reads the temporary table
                       // as filled so far.
                       List<ColumnTableDettDAA> articolo=fillArticoloFromMX(raggruppa_articoli);
                     
                       
                      if(articolo!=null){
                        lista_dettdaa.addAll(articolo);
                      }
                     
                     
                     // This assignment replaces any earlier text in labelWord rather than
                     // appending to it. The list of articles that were not imported is written one
                     // per line.
                     if(lista_noncollegati.size()>0){
                         wd.labelWord = "#@Information#@Questi articoli non sono stati importati :\n";
                         for(int j=0;j<lista_noncollegati.size();j++){
                          wd.labelWord +=lista_noncollegati.get(j)+"\n";   
                         }
                         
                     }
                       }
                   }
                   
                   // selezionato is true only if at least one document was checked.
                   if(!selezionato){
                       wd.labelWord="#@Information#@Non è stato selezionato alcun documento";
                   }
                }else{
                    wd.labelWord="#@Information#@Non è stato selezionato alcun documento";
                }
            } catch (Exception ex) {
                // Appending the message keeps the "#ERR:" marker, so the end notification shows it
                // as an error.
                wd.labelWord += "#ERR: " + ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Sends a single update of the temporary import table for one document row, using the
     * trasformato value. Returns the server reply as it stands, which may itself contain "#ERR:".
     * A JSONException is turned into "#ERR:" text instead of being thrown.
     */
    private String aggiornaTabellaTMPImportDoc(String azienda, String sotto_az, String utente,String sigla,String serie,String numero,String data,String cod_clifor,String trasformato,String num_crea_riga) {
        
        String ret = "";
        try {
   
            String[] res = new String[1];
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";

            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            HashMap<Integer, String[]> ipos = new HashMap<>();
            HashMap<Integer, String[]> alores = new HashMap<>();
            int iterator = 0;
            
             // The buffers on sqlUtil are read right after this call, while they still hold this
             // statement.
             FXMLDocumentController.sqlUtil.update_belbezo_t_tmp_importdoc(azienda, sotto_az,  utente, sigla, serie, numero, data, cod_clifor, trasformato,num_crea_riga);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                iterator++;
                
             tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            ret = data_select;
            
        } catch (JSONException ex) {
            ret = "#ERR:" + ex.toString();
        }
        
        return ret;
        
    }

    /**
     * Sends one insert of one article into the temporary import table. This is the same request
     * fillDocumento builds inline, with cod_accisa passed where the code there passes
     * GLOBAL_ICQRF. Returns the server reply, or "#ERR:" text on a JSONException.
     */
    private String scriviTabellaTMPImportDoc(String azienda, String sotto_az,String cod_accisa, String utente,String sigla,String serie,String numero,String data,String cod_clifor,String num_crea_riga,String cod_articolo,String qta,String conf,String ordinamento,String key) {
        
        String ret = "";
        
        
        try {
  
            String[] res = new String[1];
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";

            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            HashMap<Integer, String[]> ipos = new HashMap<>();
            HashMap<Integer, String[]> alores = new HashMap<>();
            int iterator = 0;
            
             // sqlUtil keeps the generated statement in shared fields. They are copied straight
             // away, before any other call can replace them.
             FXMLDocumentController.sqlUtil.insert_belbezo_t_tmp_importdoc(azienda, sotto_az,  utente, sigla, serie, numero, data, cod_clifor, num_crea_riga, qta, conf,cod_accisa,cod_articolo,ordinamento,key);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                iterator++;
                
             tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            ret = data_select;
            
        } catch (JSONException ex) {
            ret = "#ERR:" + ex.toString();
        }
        return ret;
    
}

    private List<ColumnTableDettDAA> fillArticoloFromMX(boolean raggruppa_articoli) throws JSONException 
    {
        List<ColumnTableDettDAA> ret = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        String strJson = "";
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lista_noncollegati.clear();
    

        lastID.add(false);
                    
        String str = "SELECT b.descrizione_commerciale,b.lingua_descrcomm,b.marchio_prod,b.lingua_marchioprod,b.id,b.codice,b.descrizione,b.cpa,b.codice_nomenclatura,b.taric,b.cadd,b.aams,b.grado_alcolico,grado_plato,densita,\n" +
                    "b.peso_lordo,b.peso_netto,b.categoria_vino,b.zona_coltivazione,b.dimensioni_produttore,b.capacita,b.codice_prodotto,b.tipo_stoccaggio,flg_sfuso,IF(a.conf>0,true,false) AS flg_confezioni,\n";
                               
        if(raggruppa_articoli)
        {
            str+="IF(flg_sfuso=0,SUM(a.qta*IF(a.conf=0,1,a.conf)),0) AS bottiglie,SUM(a.conf) AS confezioni,IF(flg_sfuso=0,CAST(SUM(a.qta*IF(a.conf=0,1,a.conf)) AS DECIMAL(22,5) )*SUM(b.peso_netto),SUM(a.qta)) AS pn,IF(flg_sfuso=0,CAST(SUM(a.qta*IF(a.conf=0,1,a.conf)) AS DECIMAL(22,5) )* SUM(b.peso_lordo),SUM(a.qta)) AS pl \n";
        }
        else
        {
            str+="IF(flg_sfuso=0,a.qta*IF(a.conf=0,1,a.conf),0) AS bottiglie,a.conf AS confezioni,a.qta*IF(a.conf=0,1,a.conf) AS bottiglie,IF(flg_sfuso=0,a.qta*IF(a.conf=0,1,a.conf)*b.peso_netto,a.qta) AS pn,IF(flg_sfuso=0,a.qta*IF(a.conf=0,1,a.conf)*b.peso_lordo,a.qta) AS pl  \n";
        }
        str+=" ,IF(IFNULL(b.id,0)=0,0,1) AS collegato,a.codice_articolo ";
            
           str+="FROM v01.belbezo_t_tmp_importdoc_"+FXMLDocumentController.GLOBAL_UTENTE+" AS a \n" +
                "LEFT JOIN v01.gen_ana_belbezo_articoli AS b ON a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.cod_accisa=b.cod_accisa AND a.codice_articolo=b.codice_mexal\n" +
                "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.cod_accisa='"+FXMLDocumentController.GLOBAL_ICQRF+"'  ";
                   
           if(raggruppa_articoli) 
                   str+="GROUP BY a.codice_articolo \n";
           else             
                   str+=" GROUP BY a.ordinamento ORDER BY a.ordinamento \n";
                   
           strSQL.add(str);
           tipoSQL.add("select");
           lenghtBidimensionalArray.add(0);
        
           strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,lenghtBidimensionalArray);
           data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
         
           if(!data_select.contains("#ERR:"))
           {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) 
                {
                    JSONObject rec = arrayJson.getJSONObject(i);
                
                   String collegato = rec.get("collegato").toString();
                   String codice_articolo = rec.get("codice_articolo").toString();
                  
                   if(Integer.parseInt(collegato)>0)
                   {
                    try 
                    {
                        String id_articolo = rec.get("id").toString();
                        String codice = rec.get("codice").toString();
                        String flg_confezioni = rec.get("flg_confezioni").toString();
                        String descrizione = rec.get("descrizione").toString();
                        String descrizione_commerciale = rec.get("descrizione_commerciale").toString();
                        String lingua_descrcomm = rec.get("lingua_descrcomm").toString();
                        String marchio_prod = rec.get("marchio_prod").toString();
                        String lingua_marchioprod = rec.get("lingua_marchioprod").toString();
                        String cpa = rec.get("cpa").toString();
                        String codice_nomenclatura= rec.get("codice_nomenclatura").toString();
                        String flg_sfuso = (rec.get("flg_sfuso").toString());
                        String taric = rec.get("taric").toString();
                        String cadd = rec.get("cadd").toString();
                        String aams = rec.get("aams").toString();
                        String grado_alcolico= rec.get("grado_alcolico").toString();
                        String grado_plato = rec.get("grado_plato").toString();
                        String densita = rec.get("densita").toString();
                        String peso_lordo= rec.get("pl").toString();
                        String peso_netto = rec.get("pn").toString();
                        String categoria_vino = rec.get("categoria_vino").toString();
                        String zona_coltivazione = rec.get("zona_coltivazione").toString();
                        rec.get("dimensioni_produttore").toString();
                        String capacita = rec.get("capacita").toString();
                        String codice_prodotto = rec.get("codice_prodotto").toString();
                        String tipo_stoccaggio= rec.get("tipo_stoccaggio").toString();
                        String bottiglie = rec.get("bottiglie").toString();
                        String confezioni = rec.get("confezioni").toString();
                        String quantita= rec.get("pn").toString();
                        String tipo_destinazione="";
                        String stato_calcolaaccise ="";
                        
                        if(capacita.equals(""))
                        capacita="0";
                         
                        ColumnTableVino vinos = new ColumnTableVino(categoria_vino, zona_coltivazione, "", "", "", null);
                        
                        CodiceDescrizione tdes = cmbx_tipodestinazione.getSelectionModel().getSelectedItem();         
                        if(tdes!=null)
                            tipo_destinazione = tdes.getCodice();
                        
                        if(tipo_destinazione.equals("6"))//estero
                        {
                            CodiceDescrizione desf = cmbx_nazioneimpaccisa.getSelectionModel().getSelectedItem();         
                            if(desf!=null)
                                 stato_calcolaaccise = desf.getCodice();
                        }
                        else
                        {
                           String codiceidentif_dest =  editText_codiceeidentificativodest.getText().trim();
                            if(!codiceidentif_dest.equals(""))
                            {
                              stato_calcolaaccise=codiceidentif_dest.substring(0,2);   
                            }
                        
                        }                
                        
                        List<ColumnTableImbo> imboart =  getListaImballaggi(id_articolo);
                        List<ColumnTableImballaggi> imballaggi1 = new ArrayList();

                        for(int ii=0;ii<imboart.size();ii++)
                        {
                            String codice_imb = imboart.get(ii).getColumn_codice();
                            imboart.get(ii).getColumn_descrizione();
                            String nr_imb = imboart.get(ii).getColumn_nrimb();

                            if(flg_sfuso.equals("0"))
                            {
                                if(isAlpha(nr_imb))
                                {
                                    if(nr_imb.equals(NavigatorBelbezoController.LABEL_CONFEZ) && Integer.parseInt( flg_confezioni)==1 )
                                    {nr_imb=confezioni;
                                        imballaggi1.add(new ColumnTableImballaggi("", codice_imb, nr_imb, "", "","",""));
                                    }   
                                    else if(nr_imb.equals(NavigatorBelbezoController.LABEL_BOTT) && Integer.parseInt( flg_confezioni)==0 )
                                    {nr_imb=bottiglie;
                                     imballaggi1.add(new ColumnTableImballaggi("", codice_imb, nr_imb, "", "","",""));
                                    }
                                }
                                else
                                {nr_imb=quantita;
                                 imballaggi1.add(new ColumnTableImballaggi("", codice_imb, nr_imb, "", "","",""));
                                }
                            }
                            else
                            imballaggi1.add(new ColumnTableImballaggi("", codice_imb, nr_imb, "", "","","")); 
                        }
                        
                        //accisa//
                        String importo_accisa= FXMLDocumentController.ricerca.getImportoAccisa(stato_calcolaaccise, cpa, grado_alcolico);
                        BigDecimal capacita_ = new BigDecimal(capacita);
                        BigDecimal qta_ = new BigDecimal(quantita);
                        
                        if(bottiglie.equals(""))
                            bottiglie="0";
                        
                        BigDecimal nrbot = new BigDecimal(bottiglie); 
                        BigDecimal litri = new BigDecimal(0);
                        
                        if(capacita_.doubleValue()>0)
                            litri = nrbot.multiply(capacita_);
                        else
                            litri = qta_;
                        
                        BigDecimal tot_litriacc = litri.divide(new BigDecimal(100),4, RoundingMode.HALF_UP).multiply(new BigDecimal(importo_accisa));
                        BigDecimal accisa = (tot_litriacc.divide(new BigDecimal(100),4,RoundingMode.HALF_UP).multiply(new BigDecimal(10))).setScale(4,RoundingMode.HALF_UP);
               

                        if(accisa.doubleValue()>0)
                        {
                            //seleziono la tipologia garanti di default//
                            String codice_tipgarantid= FXMLDocumentController.ricerca.getTipoGarantiDefault(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF);
                            if(!codice_tipgarantid.equals(""))
                            {
                                String descr_tipogar= FXMLDocumentController.ricerca.getDescrizioneT007(codice_tipgarantid);
                                CodiceDescrizioneComboBox obj = new CodiceDescrizioneComboBox(codice_tipgarantid, descr_tipogar);
                                cmbx_tipologiagaranti.getSelectionModel().select(obj);
                            }
                        }

                        boolean flg_sf=false;
                        if(flg_sfuso.equals("1"))
                                    flg_sf=true;

                        HashMap lis = FXMLDocumentController.util.getParameters(); 
                        boolean DESCR_AUTOMATICA_ARTICOLI_17P= Boolean.parseBoolean(lis.get("DESCR_AUTOMATICA_ARTICOLI_17P").toString());

                        if(DESCR_AUTOMATICA_ARTICOLI_17P)
                        {
                            descrizione_commerciale = descrizione;
                            lingua_descrcomm ="it";       
                        }

                     ret.add(new ColumnTableDettDAA("",codice, cpa, codice_nomenclatura,
                        qta_.toString(), peso_lordo, peso_netto, densita,
                        grado_alcolico, grado_plato, "", "", "", "", "", "", taric, cadd, aams, descrizione_commerciale, lingua_descrcomm, marchio_prod, lingua_marchioprod, imballaggi1, vinos, capacita, descrizione, accisa.toString(), codice_prodotto, tipo_stoccaggio, bottiglie, flg_sf,""));
                    } 
                    catch (IOException ex) 
                    {
                         Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    } 
                    catch (URISyntaxException ex) 
                    {
                         Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                  }
                   else
                   {
                      lista_noncollegati.add(codice_articolo);                         
                   }  
                                        
            }
                
        }
        return ret;
    }

      public static boolean isAlpha(String s) 
      {
        if (s == null)
        return false;
        for (int i = 0; i < s.length(); i++) 
        {
            char c = s.charAt(i);
            if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) 
            {
                return false;
            }
        }
        return true;
  
    }

    @FXML
    private void btnVerificaDest(ActionEvent event) 
    {
        
        String codice_identificativo = editText_codiceeidentificativodest.getText().trim();
            
       wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
       wd.addTaskEndNotification(result -> 
       {
                if(wd!=null &&  wd.labelWord!=null)
                {
                    if(wd.labelWord.contains("#ERR:"))
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord,"ERRORE","ERRORE");                    
                    else
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord,"information","information");                          
                }                              
        });
      
      wd.exec("123", inputParam -> 
      {
           try 
           {
               String data_select =  "";
 
                data_select =  FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                       "SeedVerification#@"+codice_identificativo); 
                if(!data_select.contains("#ERR:"))
                {    

                    final JSONArray arty = new JSONArray(data_select);
                    for (int i1 = 0; i1 < arty.length(); i1++) 
                    {
                        JSONObject obj = arty.getJSONObject(i1);
                        obj.get("amount").toString();
                        obj.get("sotto_categoria").toString();
                        String AuthorizationRole = obj.get("AuthorizationRole").toString();
                        String CategoryCode = obj.get("CategoryCode").toString(); 
                        String Description = obj.get("Description").toString();
                        obj.get("ErrorReason").toString(); 
                        obj.get("DirectDeliveryStatus").toString(); 
                        obj.get("Excise").toString();
                        obj.get("MeasurementUnit").toString();
                        obj.get("OperationTypeCode").toString();
                        obj.get("ReUse").toString();
                        
                        wd.labelWord=(wd.labelWord+" Autorizzazione: "+
                                   AuthorizationRole+" CPA: "+CategoryCode+" Descrizione: "+Description+"\n\r");                    
                       
                    } 
                    
                   
                }
                
           } catch (JSONException ex) 
           {
               wd.labelWord="#ERR:"+ex.toString();
           }

           return 1;
      });  
        
    }

    @FXML
    private void btnVerificaLDest(ActionEvent event) 
    {
        String ldest_codiceidentificativo = editText_identificativoldest.getText().trim();
            
       wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
       wd.addTaskEndNotification(result -> 
       {
                if(wd!=null &&  wd.labelWord!=null)
                {
                    if(wd.labelWord.contains("#ERR:"))
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord,"ERRORE","ERRORE");                    
                    else
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord,"information","information");                          
                }                              
        });
      
      wd.exec("123", inputParam -> 
      {
           try 
           {
                String data_select =  "";
 
                data_select =  FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                       "SeedVerification#@"+ldest_codiceidentificativo); 
                
                if(!data_select.contains("#ERR:"))
                {    
                    final JSONArray arty = new JSONArray(data_select);
                    for (int i = 0; i < arty.length(); i++) 
                    {
                        JSONObject obj = arty.getJSONObject(i);
                        obj.get("amount").toString();
                        obj.get("sotto_categoria").toString();
                        String AuthorizationRole = obj.get("AuthorizationRole").toString();
                        String CategoryCode = obj.get("CategoryCode").toString(); 
                        String Description = obj.get("Description").toString();
                        obj.get("ErrorReason").toString(); 
                        obj.get("DirectDeliveryStatus").toString(); 
                        obj.get("Excise").toString();
                        obj.get("MeasurementUnit").toString();
                        obj.get("OperationTypeCode").toString();
                        obj.get("ReUse").toString();
                        
                        wd.labelWord=(wd.labelWord+" Autorizzazione: "+
                                   AuthorizationRole+" | CPA: "+CategoryCode+" | Descrizione: "+Description+"\n\r");                    
                       
                    }
                    
                }
             
                
           } catch (JSONException ex) 
           {
               wd.labelWord="#ERR:"+ex.toString();
           }

           return 1;
      });  
    }

       private ObservableList<ColumnTableImbo> getListaImballaggi(String id) throws JSONException
    {
        ObservableList<ColumnTableImbo> ret = FXCollections.observableArrayList();            
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL= new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        String strJson ="";
        
        List<Boolean> lastID = new ArrayList();
        String data_select="";
            
        lastID.add(false);

        String str=  "SELECT id,codice,descrizione,nr_imballaggi  FROM gen_ana_belbezo_articoli_imballaggi WHERE id_articolo="+id;

        strSQL.add(str);
                    tipoSQL.add("select");
                    lenghtBidimensionalArray.add(0);
                    
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            
        if(!data_select.contains("#ERR:"))
        {
            
            //Manipolazione del Json//
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                
                
                for (int i = 0; i < arrayJson.length(); i++) 
                {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    
                    String id_ = rec.get("id").toString();
                    String codice= rec.getString("codice");
                    String descrizione = rec.getString("descrizione");

                  
                    String nr_imballaggi = rec.getString("nr_imballaggi");
                    ColumnTableImbo col =new ColumnTableImbo(id_,codice,descrizione,nr_imballaggi,id);

                    
                                ret.add(col);
                 }
             }
              
                return ret; 
       }

    @FXML
    private void btnImportaIE815(ActionEvent event) {
        try {
            doc_caricati.clear();
            ImportFileCSV csv = new ImportFileCSV();
            csv.getDircetoryFile();
            File files = csv.openDirectory();
            if (files != null) {
                wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {//azione di fine del procedimento
                    if (wd.labelWord.contains("#ERR")) {
                        String h = wd.labelWord;
                        wd = null;
                        FXMLDocumentController.util.alertWindow(stack, h, "ERRORE", "ERRORE");
                    } else {//busta importata correttamente
                        flg_modifica = false;
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                resetta();
                            }
                        });
                        wd = null;
                        refreshList("");
                        if (doc_caricati.size() > 0) {
                            try {
                                controllaDocCaricati(doc_caricati);
                            } catch (IOException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                        }
                    }
                });
                wd.exec("123", inputParam -> {
                    try {
                        ReadXMLFileEAD file = new ReadXMLFileEAD();
                        if (files.isDirectory()) {
                            File[] directoryListing = files.listFiles();
                            for (int i = 0; i < directoryListing.length; i++) {
                                File oi = directoryListing[i];
                                IE815Import ret = file.ReadXMLFileIE815(oi.getPath());
                                String arc = loadXMLIE815(ret);
                                if (!arc.equals("")) {
                                    doc_caricati.add(arc);
                                }
                            }
                        } else {
                            IE815Import ret = file.ReadXMLFileIE815(files.getPath());
                            String arc = loadXMLIE815(ret);
                            if (!arc.equals("")) {
                                doc_caricati.add(arc);
                            }
                        }
                    } catch (Exception ex) {
                        wd.labelWord += "#ERR:" + ex.toString();
                    }
                    return 1;
                });
            }
        } catch (IOException ex) {
            System.out.println(ex.toString());
        }
    }

    private ObservableList<ColumnTableDocEadCheckImport> getArticoliEADFromARC(String arc) throws JSONException {
        ObservableList<ColumnTableDocEadCheckImport> list = javafx.collections.FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT b.id,a.sped_denominazione,a.dest_denominazione,numero_localedraftdaa,b.quantita,peso_netto,peso_lordo,cpa,codice_nc,grado_alcolico \n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata\n"
                + "WHERE arc='" + arc.replace("'", "''") + "' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String sped_denominazione = rec.get("sped_denominazione").toString();
                String dest_denominazione = rec.get("dest_denominazione").toString();
                String numero_localedraftdaa = rec.get("numero_localedraftdaa").toString();
                String quantita = rec.get("quantita").toString();
                String peso_netto = rec.get("peso_netto").toString();
                String peso_lordo = rec.get("peso_lordo").toString();
                String cpa = rec.get("cpa").toString();
                String codice_nc = rec.get("codice_nc").toString();
                String id = rec.get("id").toString();
                list.add(new ColumnTableDocEadCheckImport(id, "", "", cpa, codice_nc, quantita, peso_netto, peso_lordo, "0", "", sped_denominazione, dest_denominazione, numero_localedraftdaa, "0"));
            }
        }
        return list;
    }

    private void controllaDocCaricati(List<String> doc_caricati) throws IOException, JSONException {
        for (int i = 0; i < doc_caricati.size(); i++) {
            String arc = doc_caricati.get(i);
            final FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/belbezo/view/DocEADCheckImport.fxml"));
            Parent rootLayout = loader.load();
            Scene scene = new Scene(rootLayout);
            final Stage stage = new Stage();
            stage.setScene(scene);
            stage.setTitle("Import EAD");

            DocEadCheckImportController controller = (DocEadCheckImportController) loader.getController();
            controller.setLista(arc, getArticoliEADFromARC(arc));

            // finestra senza decorazioni: trascinamento manuale
            controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
            controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    stage.setOpacity(0.8f);
                }
            });
            controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                @Override
                public void handle(DragEvent event) {
                    stage.setOpacity(1.0f);
                }
            });
            controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setOpacity(1.0f);
                }
            });
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initOwner(table.getScene().getWindow());
            stage.setResizable(false);

            stage.showAndWait();
        }
        FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
    }

     /**
      * Maps a parsed IE815 import onto the flat DAA field list and inserts it, but only if no
      * document with the same administrative reference code exists yet. It returns that code when
      * an insert was attempted, and an empty string when the input is null, the code already
      * exists or a JSONException is raised. Problems are added to the progress dialog text rather
      * than thrown.
      */
     private String loadXMLIE815(IE815Import ret)
     {
         String ret_arc="";
          // Every document loaded here is stored with the sent flag already set to "1".
          String inviato="1";
           if(ret!=null)
           {
                try {
                      String arc=ret.getExciseMovementEad().getAdministrativeReferenceCode();
                      String numero_localedraftdaa=ret.getEad().getLocalReferenceNumber();
                      String tipo_speditore=ret.getEad().getOriginTypeCode();
                      String data_spedizione=ret.getEad().getDateOfDispatch();
                      String ora_spedizione=ret.getEad().getTimeOfDispatch();
                      String data_documento=ret.getEad().getInvoiceDate();
                      String numero_documento=ret.getEad().getInvoiceNumber();

                      String tipo_destinazione=ret.getHeaderEad().getDestinationTypeCode();
                      String sequence_number=ret.getHeaderEad().getSequenceNumber();
                       // The validation timestamp arrives with a "T" between date and time.
                       // Replacing it with a space makes it match the "yyyy-MM-dd HH:mm:ss"
                       // pattern below.
                       String data_validazione=ret.getHeaderEad().getDateAndTimeOfUpdateValidation().replace("T", " ");
                       
                       SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                       String data_v="";
                       String ora_v="";
                    // An empty timestamp skips parsing, so the validation date and time are stored
                    // as empty strings.
                    if(!data_validazione.equals(""))
                    {
                                // If parsing fails, the error is only logged and data_v and ora_v
                                // stay empty, so the import continues without a validation date.
                                try {
                                    Date date1 = sdf.parse(data_validazione);
                                    Calendar startDate = Calendar.getInstance();
                                    startDate.setTime(date1);
                                     int yyyy = startDate.get(Calendar.YEAR);
                                    // Calendar months start at 0, hence the +1. The fields are
                                    // rebuilt zero-padded, so March 5 at 9:07:03 gives date part
                                    // "-03-05" and time "09:07:03".
                                    int mm = startDate.get(Calendar.MONTH) + 1;
                                    int gg = startDate.get(Calendar.DAY_OF_MONTH);
                                    int hh = startDate.get(Calendar.HOUR_OF_DAY);
                                    int mi = startDate.get(Calendar.MINUTE);
                                    int ss = startDate.get(Calendar.SECOND);
                                     
                                     data_v=yyyy+"-"+String.format("%02d",mm)+"-"+String.format("%02d",gg);
                                     ora_v=String.format("%02d",hh)+":"+String.format("%02d",mi)+":"+String.format("%02d",ss);
                                } catch (ParseException ex) {
                                    Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);
                                }
                    }
                     
                      String responsabile_trasporto=ret.getHeaderEad().getTransportArrangement();
                      String journey_time=ret.getHeaderEad().getJourneyTime();
                     // The journey time holds a one-character unit followed by the duration, so
                     // "D12" splits into unit "D" and duration "12". It must be at least one
                     // character long; only JSONException is caught here, so any other exception
                     // leaves this method.
                     String unita_trasp=journey_time.substring(0,1);
                     String durata_trasp=journey_time.substring(1,journey_time.length());
                      String tipo_doc="EAD";
                      String sped_codice="";
                      String sped_denominazione=ret.getConsignorTrader().getTraderName();
                      String sped_codiceidentificativo=ret.getConsignorTrader().getTraderExciseNumber();
                      String sped_indirizzo=ret.getConsignorTrader().getStreetName();
                      String sped_numerocivico=ret.getConsignorTrader().getStreetNumber();
                      String sped_cap=ret.getConsignorTrader().getPostcode();
                      String sped_citta=ret.getConsignorTrader().getCity();
                      String sped_linguadescr=ret.getConsignorTrader().getLanguage();

                      String lsped_codice="";
                      String lsped_denominazione=ret.getPlaceOfDispatchTrader().getTraderName();
                      String lsped_codiceidentificativo=ret.getPlaceOfDispatchTrader().getReferenceOfTaxWarehouse();
                      String lsped_indirizzo=ret.getPlaceOfDispatchTrader().getStreetName();
                      String lsped_numerocivico=ret.getPlaceOfDispatchTrader().getStreetNumber();
                      String lsped_cap=ret.getPlaceOfDispatchTrader().getPostcode();
                      String lsped_citta=ret.getPlaceOfDispatchTrader().getCity();
                      String lsped_linguadescr=ret.getPlaceOfDispatchTrader().getLanguage();

                      String sped_codiceufficio="";
                      // Optional sections of the import may be null. Each dependent field then
                      // keeps its empty-string default instead of failing.
                      if(ret.getDispatchImportOfficeType()!=null)
                         sped_codiceufficio=ret.getDispatchImportOfficeType().getReferenceNumber();
                      String sped_autoritafisc="";
                      if( ret.getCompetentAuthorityDispatchOffice()!=null)
                          sped_autoritafisc= ret.getCompetentAuthorityDispatchOffice().getReferenceNumber(); 

                      String dest_codice="";
                      String dest_denominazione=ret.getConsigneeTrader().getTraderName();
                      String dest_codiceidentificativo=ret.getConsigneeTrader().getTraderid();
                      String dest_eori=ret.getConsigneeTrader().getEoriNumber();
                      String dest_indirizzo=ret.getConsigneeTrader().getStreetName();
                      String dest_numerocivico=ret.getConsigneeTrader().getStreetNumber();
                      String dest_cap=ret.getConsigneeTrader().getPostcode();
                      String dest_citta=ret.getConsigneeTrader().getCity();
                      String dest_linguadescr=ret.getConsigneeTrader().getLanguage();

                      String codice_statomembro="";
                      String numeroserie_esenzione="";
                      if(ret.getComplementConsigneeTraderType()!=null)
                      {
                          codice_statomembro=ret.getComplementConsigneeTraderType().getMemberStateCode();
                          numeroserie_esenzione=ret.getComplementConsigneeTraderType().getSerialNumberOfCertificateOfExemption();

                      }


                      String ldest_codice="";
                      String ldest_denominazione="";
                      String ldest_codiceidentificativo="";
                      String ldest_indirizzo="";
                      String ldest_numerocivico="";
                      String ldest_cap="";
                      String ldest_citta="";
                      String ldest_linguadescr="";
                      if(ret.getDeliveryPlaceTraderType()!=null)
                      {
                           ldest_denominazione=ret.getDeliveryPlaceTraderType().getTraderName();
                                   ldest_cap=ret.getDeliveryPlaceTraderType().getPostcode();
                                   ldest_citta=ret.getDeliveryPlaceTraderType().getCity();
                                   ldest_codiceidentificativo=ret.getDeliveryPlaceTraderType().getTraderid();
                                   ldest_indirizzo=ret.getDeliveryPlaceTraderType().getStreetName();
                                   ldest_linguadescr=ret.getDeliveryPlaceTraderType().getLanguage();
                                   ldest_numerocivico=ret.getDeliveryPlaceTraderType().getStreetNumber();
                      }    
                      String ufficio_esportazione="";
                      if(ret.getDeliveryPlaceCustomsOfficeType()!=null)
                         ufficio_esportazione=ret.getDeliveryPlaceCustomsOfficeType().getReferenceNumber();
                      String codice_modalitatrap="";
                      String trasp_infagg="";
                      String trasp_linguaingagg="";
                      if(ret.getTransportMode()!=null)
                      {
                          codice_modalitatrap=ret.getTransportMode().getTransportModeCode();
                          trasp_infagg=ret.getTransportMode().getComplementaryInformation();
                          trasp_linguaingagg=ret.getTransportMode().getLanguage();
                      }
                      String aztrasp_codice="";
                      String aztrasp_denominazione="";
                      String aztrasp_codiceidentificativo="";
                      String aztrasp_indirizzo="";
                      String aztrasp_numerocivico="";
                      String aztrasp_cap="";
                      String aztrasp_citta="";
                      String aztrasp_linguadescr="";
                      if(ret.getTransportArrangerTraderType()!=null)
                      {
                          aztrasp_denominazione=ret.getTransportArrangerTraderType().getTraderName();
                          aztrasp_codiceidentificativo=ret.getTransportArrangerTraderType().getVatNumber();
                          aztrasp_indirizzo=ret.getTransportArrangerTraderType().getStreetName();
                          aztrasp_numerocivico=ret.getTransportArrangerTraderType().getStreetNumber();
                          aztrasp_cap=ret.getTransportArrangerTraderType().getPostcode();
                          aztrasp_citta=ret.getTransportArrangerTraderType().getCity();
                          aztrasp_linguadescr=ret.getTransportArrangerTraderType().getLanguage();
                      }
                      String primotrasp_codice="";
                      String primotrasp_denominazione="";
                      String primotrasp_codiceidentificativo="";
                      String primotrasp_indirizzo="";
                      String primotrasp_numerocivico="";
                      String primotrasp_cap="";
                      String primotrasp_citta="";
                      String primotrasp_linguadescr="";
                      if(ret.getFirstTransporterTraderType()!=null)
                      {
                            primotrasp_denominazione=ret.getFirstTransporterTraderType().getTraderName();
                            primotrasp_codiceidentificativo=ret.getFirstTransporterTraderType().getVatNumber();
                            primotrasp_indirizzo=ret.getFirstTransporterTraderType().getStreetName();
                            primotrasp_numerocivico=ret.getFirstTransporterTraderType().getStreetNumber();
                            primotrasp_cap=ret.getFirstTransporterTraderType().getPostcode();
                            primotrasp_citta=ret.getFirstTransporterTraderType().getCity();
                            primotrasp_linguadescr=ret.getFirstTransporterTraderType().getLanguage();
                      }
                      String codice_tipgaranti="";
                      String spedgarac_conto="";
                      String spedgarac_tipologiagara="";
                      String spedgarac_importocau="";
                      String destgarac_conto="";
                      String destgarac_tipologiagara="";
                      String destgarac_importocau="";
                      String traspgarac_conto="";
                      String traspgarac_tipologiagara="";
                      String traspgarac_importocau="";
                      String propgarac_conto="";
                      String propgarac_tipologiagara="";
                      String propgarac_importocau="";
                      if(ret.getMovementGuarantee()!=null)
                      {
                           codice_tipgaranti=ret.getMovementGuarantee().getGuarantorTypeCode();
                                       spedgarac_conto=ret.getMovementGuarantee().getConsignorGuaranteeAccountCode();
                                       spedgarac_tipologiagara=ret.getMovementGuarantee().getConsignorTypeGuarantee();
                                       spedgarac_importocau=ret.getMovementGuarantee().getConsignorImportGuarantee();
                                       destgarac_conto=ret.getMovementGuarantee().getConsigneeGuaranteeAccountCode();
                                       destgarac_tipologiagara=ret.getMovementGuarantee().getConsigneeTypeGuarantee();
                                       destgarac_importocau=ret.getMovementGuarantee().getConsigneeImportGuarantee();
                                       traspgarac_conto=ret.getMovementGuarantee().getTransportGuaranteeAccountCode();
                                       traspgarac_tipologiagara=ret.getMovementGuarantee().getTransportTypeGuarantee();
                                       traspgarac_importocau=ret.getMovementGuarantee().getTransportImportGuarantee();
                                       propgarac_conto=ret.getMovementGuarantee().getOwnerGuaranteeAccountCode();
                                       propgarac_tipologiagara=ret.getMovementGuarantee().getOwnerTypeGuarantee();
                                       propgarac_importocau=ret.getMovementGuarantee().getOwnerImportGuarantee();

                      }
                                   // Empty codes and guarantee amounts default to "0". Without
                                   // this, new BigDecimal("") below would throw
                                   // NumberFormatException for a missing guarantee amount.
                                   if(codice_modalitatrap.equals(""))
                                       codice_modalitatrap="0";
                                   if(tipo_destinazione.equals(""))
                                       tipo_destinazione="0";
                                   if(tipo_speditore.equals(""))
                                       tipo_speditore="0";
                                   if(codice_tipgaranti.equals(""))
                                       codice_tipgaranti="0";
                                       if(spedgarac_importocau.equals(""))
                                       spedgarac_importocau="0";
                                       if(destgarac_importocau.equals(""))
                                       destgarac_importocau="0";
                                       if(propgarac_importocau.equals(""))
                                       propgarac_importocau="0";
                                       if(traspgarac_importocau.equals(""))
                                       traspgarac_importocau="0";

                              // The message type is taken from the origin type code, after the "0"
                              // default has been applied.
                              String tipo_messaggio= tipo_speditore;
                      
                      
                      // The starting total is the sum of the four guarantee amounts at two
                      // decimals. The excise of every body row is then added to it.
                      BigDecimal importo=new BigDecimal(spedgarac_importocau).add(new BigDecimal(traspgarac_importocau)).add(new BigDecimal(destgarac_importocau)).add(new BigDecimal(propgarac_importocau));
                       importo=importo.setScale(2,RoundingMode.HALF_UP);    
                      String tipo_mov="S";
                      String flg_differita="0";
                      TransportDetails dettagli_trasp=ret.getTransportDetails();
                      String transport_codice="";
                      if(dettagli_trasp!=null)
                         transport_codice=dettagli_trasp.getTransportUnitCode();
                      ObservableList<ColumnTableDettDAA> dettDAA=javafx.collections.FXCollections.observableArrayList();

                      // Each body record becomes one detail row. Rows are added in the import's
                      // order.
                      for(int i=0;i<ret.getBodyEad().size();i++)
                      {

                          BodyEad bd=ret.getBodyEad().get(i);
                          String grado_alcolico=bd.getAlcoholicStrengthByVolumeInPercentage();
                          String ExciseProductCode=bd.getExciseProductCode();
                          String bud=bd.getBodyRecordUniqueReference();
                          String brand=bd.getBrandNameOfProducts();
                          String cadd=bd.getCaddCode();
                          String cn=bd.getCnCode();
                          String descrizione_commerciale=bd.getCommercialDescription();
                          String codice_prodottocomm=bd.getExciseProductCode();
                          String peso_lordo=bd.getGrossWeight();
                          String peso_netto=bd.getNetWeight();
                          String qta=bd.getQuantity();
                          String qta_addizionale=bd.getCPAProductCategory();
                          String taric=bd.getTARICCode();
                          String aams=bd.getAAMSCode();
                          WineProduct column_vino=bd.getWineProduct();
                          ColumnTableVino vino=null;
                          if(column_vino!=null)
                          {    
                              String altre_inf=column_vino.getOtherInformation();
                              String categoria_vino=column_vino.getWineProductCategory();
                              String lingua_altreinf="";
                              String paese_terzo=column_vino.getThirdCountryOfOrigin();
                              String zona_colt=column_vino.getWineGrowingZoneCode();
                              List<WineOperation> wop=column_vino.getWineOperation();
                              List<CodiceDescrizione> trt_vino=new ArrayList<>();
                              // A null wine-operation list gives an empty treatment list, never a
                              // null one.
                              if(wop!=null)
                              {    for(int j=0;j<wop.size();j++)
                                   {
                                       trt_vino.add(new CodiceDescrizione(wop.get(j).getIterationNumber(),wop.get(j).getWineOperationCode()));
                                   }
                              }


                               vino=new ColumnTableVino(categoria_vino,zona_colt,paese_terzo,altre_inf,lingua_altreinf,trt_vino);

                          }  
                          String capacita="";
                          String bottiglie=bd.getSizeOfProducer();
                          List<belbezo.classi.Package> column_imballaggi= bd.getPackage();
                          List<ColumnTableImballaggi> imb=new ArrayList<>();
                          if(column_imballaggi!=null)
                          {
                              for(int j=0;j<column_imballaggi.size();j++)
                              {   
                                   belbezo.classi.Package pack=column_imballaggi.get(j);
                                   String tipo_imb=pack.getKindOfPackages();
                                   String num_imb=pack.getNumberOfPackages();
                                   String inf_comm=pack.getCommercialSealIdentification();
                                   String inf_sig=pack.getSealInformation();
                                   String ling_infsig=pack.getLinguaSealInformation();
                                   String identificativo=pack.getShippingMarks();
                                   // The first column of each packaging row is always left empty.
                                   imb.add(new ColumnTableImballaggi("",tipo_imb,num_imb,inf_comm,inf_sig,ling_infsig,identificativo));
                              }



                          }
                          // the member state for the excise rate comes from the first two characters of the consignee id
                          String stato_calcolaaccise="";
                            // Destination type "6" never sets a member state, so the excise rate
                            // is looked up with an empty state. Otherwise the consignee id must
                            // have at least two characters when it is not empty.
                            if(!tipo_destinazione.equals("6"))
                            {
                                String codiceidentif_dest=dest_codiceidentificativo;
                                if(!codiceidentif_dest.equals(""))
                                   stato_calcolaaccise=codiceidentif_dest.substring(0,2);
                            }
                           
                             String importo_accisa= FXMLDocumentController.ricerca.getImportoAccisa(stato_calcolaaccise,ExciseProductCode,grado_alcolico);
                             // Quantity divided by 100 to four decimals, times the rate, then
                             // divided by 100 and multiplied by 10. For example, quantity 750 and
                             // rate 200 give 7.5000 × 200 = 1500.0000, then 15.0000 × 10 =
                             // 150.0000. That is stored as an excise of 150.00. Quantity and rate
                             // must both be numeric strings, or BigDecimal throws.
                             BigDecimal tot_litriacc=( (new BigDecimal(qta)).divide(new BigDecimal(100),4, RoundingMode.HALF_UP)).multiply(new BigDecimal(importo_accisa));
                             BigDecimal accisa= ((tot_litriacc).divide(new BigDecimal(100),4, RoundingMode.HALF_UP)).multiply(new BigDecimal(10)).setScale(4, RoundingMode.HALF_UP);    
                             accisa=accisa.setScale(2, RoundingMode.HALF_UP);       
                             // The total is cumulative, so after row n it holds the guarantees
                             // plus the excise of rows 1 to n.
                             importo=importo.add(accisa);
                             importo=importo.setScale(2,RoundingMode.HALF_UP);

                                // The guarantor type decides which party's guarantee amount is
                                // overwritten with the running total. That party also gets type
                                // "C" and an account built from the global code plus "0001".
                                // Because this runs on every row, only the value written after the
                                // last row is kept. Types other than "1" to "4" keep the amounts
                                // read from the import.
                                switch (codice_tipgaranti) {
                                    case "1":
                                        
                                        spedgarac_importocau=importo.setScale(2,RoundingMode.HALF_UP).toString();
                                        spedgarac_tipologiagara="C";
                                        spedgarac_conto=FXMLDocumentController.GLOBAL_ICQRF+"0001";
                                        break;
                                    case "2":
                                    {
                                        traspgarac_importocau=importo.setScale(2,RoundingMode.HALF_UP).toString();
                                        traspgarac_tipologiagara="C";
                                        traspgarac_conto=FXMLDocumentController.GLOBAL_ICQRF+"0001";
                                        
                                       break;
                                    }
                                        
                                    case "3":
                                       propgarac_importocau=importo.setScale(2,RoundingMode.HALF_UP).toString();
                                       propgarac_tipologiagara="C";
                                       propgarac_conto=FXMLDocumentController.GLOBAL_ICQRF+"0001";
                                       break;
                                    case "4":
                                       destgarac_importocau=importo.setScale(2,RoundingMode.HALF_UP).toString();
                                       destgarac_tipologiagara="C"; 
                                       destgarac_conto=FXMLDocumentController.GLOBAL_ICQRF+"0001";
                                        break;
                                    default:
                                        
                                        break;
                                }

                               // The excise is stored with two decimals, and the AAMS code is
                               // passed in two positions of the row.
                               ColumnTableDettDAA rt=new ColumnTableDettDAA("","",codice_prodottocomm,cn,qta,peso_lordo,peso_netto,"",grado_alcolico,"","","","","","","",taric,cadd,aams,"","","","",imb,vino,capacita,descrizione_commerciale,accisa.toString(),aams,"",bottiglie,false,""); 
                               dettDAA.add(rt);

                      }
                       importo=importo.setScale(2,RoundingMode.HALF_UP);
                       // The document total is stored as a negative amount, so a total of 150.00
                       // is saved as -150.00.
                       importo=importo.multiply(new BigDecimal(-1));
                      
                      // The duplicate check uses the administrative reference code read from the
                      // import in this method.
                      boolean checkifExist=FXMLDocumentController.ricerca.checkIFExistsIE815(arc);
                      if(!checkifExist)
                      {   
                            ret_arc=arc;
                            // The argument order has to match makeJSONDAA exactly. The document
                            // type is fixed to "IE815", the movement type to "S" and the deferred
                            // flag to "0".
                            JSONObject daa=ricerca_classi.makeJSONDAA("0",tipo_messaggio,"IE815",numero_localedraftdaa,tipo_destinazione,responsabile_trasporto,unita_trasp,
                              durata_trasp,flg_differita,
                              sped_codice,sped_denominazione,sped_codiceidentificativo,sped_indirizzo,sped_numerocivico,sped_cap,sped_citta,sped_linguadescr,
                              lsped_codice,lsped_denominazione,lsped_codiceidentificativo,lsped_indirizzo,lsped_numerocivico,lsped_cap,lsped_citta,lsped_linguadescr,
                              sped_codiceufficio,sped_autoritafisc,
                              dest_codice,dest_denominazione,dest_codiceidentificativo,dest_eori,dest_indirizzo,dest_numerocivico,dest_cap,dest_citta,dest_linguadescr,
                              "","",
                              ldest_codice,ldest_denominazione,ldest_codiceidentificativo,ldest_indirizzo,ldest_numerocivico,ldest_cap,ldest_citta,ldest_linguadescr,
                              ufficio_esportazione, codice_modalitatrap,trasp_infagg,
                              trasp_linguaingagg,
                              aztrasp_codice,aztrasp_denominazione,aztrasp_codiceidentificativo,aztrasp_indirizzo,aztrasp_numerocivico,aztrasp_cap,aztrasp_citta,aztrasp_linguadescr,
                              primotrasp_codice,primotrasp_denominazione,primotrasp_codiceidentificativo,primotrasp_indirizzo,primotrasp_numerocivico,primotrasp_cap
                              ,primotrasp_citta,primotrasp_linguadescr,
                              numero_documento,data_documento,tipo_speditore,data_spedizione,ora_spedizione ,codice_tipgaranti, 
                              spedgarac_conto, 
                              spedgarac_tipologiagara,
                               spedgarac_importocau, 
                               destgarac_conto, 
                              destgarac_tipologiagara,
                               destgarac_importocau, 
                               traspgarac_conto, 
                              traspgarac_tipologiagara, 
                              traspgarac_importocau,
                               propgarac_conto, 
                              propgarac_tipologiagara, 
                              propgarac_importocau,arc,null,dettDAA,null,null,null,"",tipo_doc,importo.toString(),tipo_mov,null,"","","","",sequence_number,"","",null,inviato,data_v,ora_v);
                              // The list is replaced with a new one before each insert, so entries
                              // from an earlier import are not carried over.
                              docsMX=new ArrayList<>();
                              insert(daa,false);
                      }else
                          this.wd.labelWord+="#ERR: Documento già presente "+arc+"!\n";
                } catch (JSONException ex) {
                    this.wd.labelWord+="#ERR:"+ex.toString()+"\n";
                }
           }else
               this.wd.labelWord+="#ERR: XML non valido !\n";
           return ret_arc;
     }

     /**
      * Builds the first-page report query on a_testata_ie815 for one row id. Columns are renamed
      * with "descrizione", "codicepostale" and "lingua" names for the report fields. The id is
      * concatenated into the SQL text as given, so it must be a valid numeric id.
      */
     private String selectReportRiservaEADPag1(String id)
     {
         String ret="";
         ret="SELECT sped_codiceidentificativo,sped_denominazione AS sped_descrizione,sped_indirizzo,\n" +
"sped_cap AS sped_codicepostale,sped_linguadescr AS sped_lingua,sped_numerocivico,sped_citta,tipo_destinazione,durata_trasp,\n" +
"lsped_codiceidentificativo,lsped_denominazione AS lsped_descrizione,lsped_indirizzo,\n" +
"lsped_cap AS lsped_codicepostale,lsped_linguadescr AS lsped_lingua,lsped_numerocivico,lsped_citta, sped_codiceufficio,\n" +
"dest_codiceidentificativo,dest_denominazione AS dest_descrizione,dest_indirizzo,\n" +
"dest_cap AS dest_codicepostale,dest_linguadescr AS dest_lingua,dest_numerocivico,dest_citta\n" +
"FROM a_testata_ie815 WHERE id="+id;
     return ret;
     }

    private String selectReportRiservaEADPag2(String id){
        return "SELECT dest_linguadescr AS dest_lingua,dest_numerocivico,dest_citta,codice_statomembro,numeroserie_esenzione,"
                + "ldest_codiceidentificativo,ldest_denominazione,ldest_indirizzo,ldest_cap,ldest_linguadescr,ldest_numerocivico,"
                + "ldest_citta,codice_statomembro,numeroserie_esenzione,ufficio_esportazione,numero_doc,data_doc,data_sped,"
                + "ora_sped,numero_localedraftdaa,tipo_speditore,sped_autoritafisc,codice_tipgaranti\n"
                + "FROM a_testata_ie815 WHERE id=" + id;
    }

    private String selectReportRiservaEADPag3(String id){
        return "SELECT spedgarac_conto AS sped_codicecontogaranzia,spedgarac_tipologiagara AS sped_tipogaranzia,"
                + "spedgarac_importocau AS sped_importogaranzia,"
                + "destgarac_conto AS dest_codicecontogaranzia,destgarac_tipologiagara AS dest_tipogaranzia,"
                + "destgarac_importocau AS dest_importogaranzia,"
                + "traspgarac_conto AS trasp_codicecontogaranzia,traspgarac_tipologiagara AS trasp_tipogaranzia,"
                + "traspgarac_importocau AS trasp_importogaranzia,"
                + "propgarac_conto AS prop_codicecontogaranzia,propgarac_tipologiagara AS prop_tipogaranzia,"
                + "propgarac_importocau AS prop_importogaranzia\n"
                + "FROM a_testata_ie815 WHERE id=" + id;
    }

    private String selectReportRiservaEADPag4(String id){
        return "SELECT a.codice_modalitatrap AS codice_trasporto,a.trasp_infagg AS infagg_trasporto,a.trasp_linguaingagg AS linguainfagg_trasporto,"
                + "aztrasp_codiceidentificativo AS aztrasp_piva,aztrasp_denominazione AS aztrasp_denominazione,aztrasp_indirizzo,\n"
                + "aztrasp_cap AS aztrasp_cap,aztrasp_linguadescr AS aztrasp_linguadescr,aztrasp_numerocivico,aztrasp_citta,\n"
                + "primotrasp_codiceidentificato AS primotrasp_piva,primotrasp_denominazione AS primotrasp_denominazione,primotrasp_indirizzo,\n"
                + "primotrasp_cap AS primotrasp_cap,primotrasp_linguadescr AS primotrasp_linguadescr,primotrasp_numerocivico,primotrasp_citta,"
                + "IFNULL(b.unita_trasp,'') AS codice_unitatrasp,IFNULL(b.identificativo_unitatrasp,'') AS identificativo_unitatrasp "
                + ",IFNULL(b.identificazione_commsig,'') AS identificazione_sigillicomm,IFNULL(b.infsig,'') AS inf_sigilli,"
                + "IFNULL(b.lingua_infsig,'') AS lingua_infsigilli \n"
                + "   FROM a_testata_ie815 AS a\n"
                + "LEFT JOIN a_traspdettagli_ie815 AS b ON a.id=b.id_testata  WHERE a.id=" + id ;
    }

    private int countImballaggi(String id) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(c.id),0) AS counter_imb\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " GROUP BY b.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String counter_imb = rec.get("counter_imb").toString();
                ret = Integer.parseInt(counter_imb);
            }
            
        }
        return ret;
    }

    private int countTrattVino(String id) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(d.id),0) AS counter\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " GROUP BY b.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String counter = rec.get("counter").toString();
                ret = Integer.parseInt(counter);
            }
            
        }
        return ret;
    }

    private int countTraspDettagli(String id) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(d.id),0) AS counter\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_traspdettagli_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " GROUP BY b.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String counter = rec.get("counter").toString();
                ret = Integer.parseInt(counter);
            }
            
        }
        return ret;
    }

    private int countDAU(String id) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(d.id),0) AS counter\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_dau_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " GROUP BY b.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String counter = rec.get("counter").toString();
                ret = Integer.parseInt(counter);
            }
            
        }
        return ret;
    }

    private int countCertificato(String id) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(d.id),0) AS counter\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_certificati_ie815 AS d ON a.id=d.id_testata\n"
                + "WHERE a.id=" + id + " GROUP BY a.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String counter = rec.get("counter").toString();
                ret = Integer.parseInt(counter);
            }
            
        }
        return ret;
    }

    private int countGaranti(String id) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(d.id),0) AS counter\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_garanti_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " GROUP BY b.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String counter = rec.get("counter").toString();
                ret = Integer.parseInt(counter);
            }
            
        }
        return ret;
    }

    private String selectReportRiservaEADPag56(String id){
        return "SELECT b.progressivo AS iteratore_corpo,cpa,codice_nc,quantita,peso_lordo,peso_netto,densita,grado_alcolico,grado_plato,"
                + "contrassegno_fiscale,lingua_contrfisc,IFNULL(uso_contrfisc,'') AS indicatore_contrfisc,\n"
                + "denominazione_origine,lingua_denominazione AS lingua_denominazioneorigine,IFNULL(dim_prod,'') AS dimensioni_produttore,densita,"
                + "IFNULL(taric,'') AS codice_taric,cadd AS codice_cadd,aams AS codice_aams,\n"
                + "descr_comm AS descrizione_commerciale,lingua_descrcomm,marchio_prod AS marchio_prodotti,lingua_marchioprod AS lingua_marchioprodotti,"
                + "tipo_imb AS codice_imballaggio,numero_imb AS numero_colli,\n"
                + "identificativo_commsig AS identificatore_sigcomm,infsig AS inf_sig,lingua_infsig AS lingua_infsig,"
                + "b.progressivo AS iteratore_imballaggi, categoria_vino AS categoria_prodottoviti,\n"
                + "zona_coltivazione AS codice_zonaviti, paese_terzo AS paese_terzo,altre_inf,lingua_altreinf,"
                + "IFNULL(d.codice,'') AS codoper_zonavit\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " \n"
                + "GROUP BY b.id";
    }

    private String selectReportRiservaEADPag6(String id) throws JSONException{
        String ret="";
        if(countImballaggi(id)>1){
            ret = "SELECT tipo_imb AS codice_imballaggio,numero_imb AS numero_colli,\n"
                    + "identificativo_commsig AS identificatore_sigcomm,infsig AS inf_sig,lingua_infsig AS lingua_infsig\n"
                    + "FROM a_testata_ie815 AS a \n"
                    + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                    + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                    + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                    + "WHERE a.id=" + id + " \n"
                    + "GROUP BY c.id";
        }
        return ret;
    }

    private String selectReportRiservaEADPag10(String id) throws JSONException{
        String ret="";
        if(countTrattVino(id)>1){
            ret = "SELECT  IFNULL(d.codice,'') AS codoper_zonavit\n"
                    + "FROM a_testata_ie815 AS a \n"
                    + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                    + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                    + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                    + "WHERE a.id=" + id + " \n"
                    + "GROUP BY d.id";
        }
        return ret;
    }

    private String selectReportRiservaEADPag9(String id) throws JSONException{
        String ret="";
        if(countTraspDettagli(id)>1){
            ret = "SELECT  IFNULL(d.unita_trasp,'') AS unita_trasp,identificativo_unitatrasp,identificazione_commsig,infsig,"
                    + "lingua_infsig,infagg,lingua_infagg \n"
                    + "FROM a_testata_ie815 AS a \n"
                    + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                    + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                    + "LEFT JOIN a_traspdettagli_ie815 AS d ON b.id=d.id_corpo\n"
                    + "WHERE a.id=" + id + " \n"
                    + "GROUP BY d.id";
        }
        return ret;
    }

    private String selectReportRiservaEADPag7(String id) throws JSONException{
        String ret="";
        if(countDAU(id)>1){
            ret = "SELECT  IFNULL(d.codice,'') AS dau\n"
                    + "FROM a_testata_ie815 AS a \n"
                    + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                    + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                    + "LEFT JOIN a_dau_ie815 AS d ON b.id=d.id_corpo\n"
                    + "WHERE a.id=" + id + " \n"
                    + "GROUP BY d.id";
        }
        return ret;
    }

    private String selectReportRiservaEADPag8(String id) throws JSONException{
        String ret="";
        if(countCertificato(id)>1){
            ret = "SELECT  IFNULL(d.breve_descrdoc,'') AS breve_descrdoc,lingua_brevedescrdoc,rid_doc,lingua_rifdoc,"
                    + "identificativo_doc,tipo_doc\n"
                    + "FROM a_testata_ie815 AS a \n"
                    + "LEFT JOIN a_certificati_ie815 AS d ON a.id=d.id_testata\n"
                    + "WHERE a.id=" + id + " GROUP BY a.id";
        }
        return ret;
    }

    @FXML
    private void btnPrintriserva(ActionEvent event) throws JSONException, IOException {
        ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();
        int tipoStampa = 0;
        tipoStampa=1;
        if(oper!=null){
            JSONArray nomeFileJRXML = new JSONArray();
            int pagine=9;
            for(int i=1;i<=pagine;i++){
                JSONObject obj= new JSONObject();
                String strWHERE="";
                switch(i){
                    case 1:
                        strWHERE = selectReportRiservaEADPag1(oper.getColumn_id());
                        break;
                    case 2:
                        strWHERE = selectReportRiservaEADPag2(oper.getColumn_id());
                        break;   
                    case 3:
                        strWHERE = selectReportRiservaEADPag3(oper.getColumn_id());
                        break;
                    case 4:
                        strWHERE = selectReportRiservaEADPag4(oper.getColumn_id());
                        break;
                    case 5:
                        strWHERE = selectReportRiservaEADPag56(oper.getColumn_id());
                        break;
                    case 6:
                        strWHERE = selectReportRiservaEADPag6(oper.getColumn_id());
                        break;
                    case 7:
                        strWHERE = selectReportRiservaEADPag7(oper.getColumn_id());
                        break;
                    case 8:
                        strWHERE = selectReportRiservaEADPag8(oper.getColumn_id());
                        break;
                    case 9:
                        strWHERE = selectReportRiservaEADPag9(oper.getColumn_id());
                        break;
                    case 10:
                        strWHERE = selectReportRiservaEADPag10(oper.getColumn_id());
                        break;
                }
                // a page with no query is left out of the report
                if(!strWHERE.equals("")){
                    JSONArray array2=new JSONArray();
                    for (int j=0; j<2; j++){
                        JSONObject obj2= new JSONObject();
                        if(j==0){
                            obj2.put("key", "AZIENDA");
                            obj2.put("value", FXMLDocumentController.GLOBAL_AZIENDA); 
                        }else if(j==1){
                            obj2.put("key", "QUERY");
                            obj2.put("value", strWHERE);
                        }
                        array2.put(obj2);
                    }
                    obj.put("nomeFileJrxml", "paginar" + i + ".jrxml");
                    obj.put("parametri", array2);
                    nomeFileJRXML.put(obj);
                }
            }
            
            
            String resp = jasperReport.JSONjrMulti(nomeFileJRXML, tipoStampa, "belbezo_report");
            String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperConfMultiReport#@" + resp);
            FXMLDocumentController.util.downloadFileTemp(nomeFile);
        }
        
        
    }

    @FXML
    private void btnPrint(ActionEvent event) throws JSONException, IOException {
        ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();
        if(oper!=null && !oper.getColumn_arc().equals("")){
            FXMLDocumentController.util.printPDFEAD(jasperReport, oper.getColumn_id());
        }
        
    }

    @FXML
    private void btnSvuotaSped(ActionEvent event) {

        // The dialog starts empty, so the user must type the confirmation word each time.
        // showAndWait blocks until the dialog is closed.
        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Svuotare tutti i campi Speditore ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // The field is cleared only when the trimmed input is exactly PROCEDI. The match is
        // case-sensitive, so "procedi" is rejected. Cancelling, closing the dialog or leaving it
        // empty changes nothing.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
            
            editText_codicesped.setText("");
            editText_denominazionesped.setText("");
            editText_capsped.setText("");
            editText_codiceidentifsped.setText("");
            editText_indirizzosped.setText("");
            editText_cittasped.setText("");
            editText_numerocivicosped.setText("");
            // Resets the language choice to the first list entry rather than clearing it. If the
            // combo has no items, the selection simply stays empty.
            cmbx_linguadescrsped.getSelectionModel().selectFirst();
            

        }

    }

        @FXML
    private void btnSvuotaLSped(ActionEvent event) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Svuotare tutti i campi Luogo di Spedizione ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // Same confirmation rule as the sender block: only the exact trimmed word PROCEDI clears
        // the fields.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
           
            editText_codicelsped.setText("");
            editText_denominazionelsped.setText("");
            editText_caplsped.setText("");
            editText_codidentificativolsped.setText("");
            editText_indirizzolsped.setText("");
            editText_cittalsped.setText("");
            editText_numerocivicolsped.setText("");
            cmbx_linguadescrlsped.getSelectionModel().selectFirst();
            

        }

    }

    @FXML
    private void btnSvuotaDest(ActionEvent event) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Svuotare tutti i campi Destinatario ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // Same confirmation rule. This block uses editText_codiceeidentificativodest and
        // cmbx_linguadescrdest1, which are declared at the end of the class.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {

            editText_codicedest.setText("");
            editText_codiceeoridest.setText("");
            editText_denominazionedest.setText("");
            editText_capdest.setText("");
            editText_codiceeidentificativodest.setText("");
            editText_indirizzodest.setText("");
            editText_cittadest.setText("");
            editText_numerocivicodest.setText("");
            cmbx_linguadescrdest1.getSelectionModel().selectFirst();

        }

    }

        @FXML
    private void btnSvuotaLDest(ActionEvent event) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Svuotare tutti i campi Luogo di Destinazione ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // Same confirmation rule. Only the place-of-delivery fields and their language combo are
        // touched.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
           
           editText_codiceldest.setText("");
            editText_denominazioneldest.setText("");
            editText_identificativoldest.setText("");
            editText_capldest.setText("");
            editText_indirizzoldest.setText("");
            editText_cittaldest.setText("");
            editText_numerocivicoldest.setText("");
            cmbx_linguadescrldest.getSelectionModel().selectFirst();
            

        }

    }

    @FXML
    private void btnSvuotaAzTrasp(ActionEvent event) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Svuotare tutti i campi Azienda di Trasporto ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // Same confirmation rule. The street-number field for this block is
        // editText_numeroaztrasp.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
            
            editText_codiceaziendatrasp.setText("");
            editText_denominazioneaztrasp.setText("");
            editText_identificativoaztrasp.setText("");
            editText_capaztrasp.setText("");
            editText_indirizzoaztrasp.setText("");
            editText_cittaaztrasp.setText("");
            editText_numeroaztrasp.setText("");
            cmbx_linguatrasp.getSelectionModel().selectFirst();

        }

    }

      @FXML
    private void btnSvuotaPrimoTrasp(ActionEvent event) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Svuotare tutti i campi Primo Trasportatore ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // Same confirmation rule. Only the first-carrier fields and their language combo are
        // touched.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
            
            editText_codiceprimotrasp.setText("");
            editText_identificativoprimotrasp.setText("");
            editText_denominazioneprimotrasp.setText("");
            editText_capprimotrasp.setText("");
            editText_indirizzoprimotrasp.setText("");
            editText_cittaprimotrasp.setText("");
            editText_numerocivicoprimotrasp.setText("");
            cmbx_linguadescrprimotrasp.getSelectionModel().selectFirst();

        }

    }

      // Code field listeners: once a 3-character code is typed, the matching subject is looked up
      private void onCodicePrimoTraspChanged(ObservableValue observable, String oldValue, String newValue) {

        try {

            // The lookup runs only when the new text is exactly 3 characters long, so shorter or
            // longer input never triggers a search. Typing a fourth character does not search
            // again.
            if (!newValue.equals("") && newValue.length() == 3 && !caricamento) {
                // This reads the field's current text and trims it. A 3-character value with
                // surrounding spaces, such as " A1", is therefore searched as "A1".
                String codice = editText_codiceprimotrasp.getText().trim();
                ricercaSoggettoPrimoTrasp(codice,RICERCA_BELBEZO_MEXAL);

            }
        } catch (Exception ex) {
            // Any failure in the lookup is shown in an error dialog instead of propagating out of
            // the listener. The typed text stays in the field.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }

             private void onCodiceAzTraspChanged(ObservableValue observable, String oldValue, String newValue) {

        try {

            // Triggers only on exactly 3 characters. The trimmed text of the transport company
            // code field is the value searched.
            if (!newValue.equals("") && newValue.length() == 3 && !caricamento) {
                String codice = editText_codiceaziendatrasp.getText().trim();
                ricercaSoggettoAzTrasp(codice,RICERCA_BELBEZO_MEXAL);

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }  

     private void onCodiceLDestChanged(ObservableValue observable, String oldValue, String newValue) {

        try {

            // Triggers only on exactly 3 characters. The place-of-delivery code feeds
            // ricercaSoggettoLConsegna.
            if (!newValue.equals("") && newValue.length() == 3 && !caricamento) {
                String codice = editText_codiceldest.getText().trim();
                ricercaSoggettoLConsegna(codice,RICERCA_BELBEZO_MEXAL);

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }      

     private void onCodiceLSpedChanged(ObservableValue observable, String oldValue, String newValue) {

        try {

            // Triggers only on exactly 3 characters. The place-of-dispatch code feeds
            // ricercaSoggettoLSpedizione.
            if (!newValue.equals("") && newValue.length() == 3 && !caricamento) {
                String codice = editText_codicelsped.getText().trim();
                ricercaSoggettoLSpedizione(codice,RICERCA_BELBEZO_MEXAL);

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }    

    private void onCodiceDestChanged(ObservableValue observable, String oldValue, String newValue) {

        try {

            // Triggers only on exactly 3 characters. The consignee code feeds ricercaSoggettoDest.
            if (!newValue.equals("") && newValue.length() == 3 && !caricamento) {
                String codice = editText_codicedest.getText().trim();
                ricercaSoggettoDest(codice,RICERCA_BELBEZO_MEXAL);

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }

    private void onCodiceSpedChanged(ObservableValue observable, String oldValue, String newValue) {

        try {

            // Triggers only on exactly 3 characters. The sender code feeds ricercaSoggettoSped.
            if (!newValue.equals("") && newValue.length() == 3 && !caricamento) {
                String codice = editText_codicesped.getText().trim();
                ricercaSoggettoSped(codice,RICERCA_BELBEZO_MEXAL);

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }
}
