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
    ObservableList<ColumnTableDettDAA> lista_dettdaa = FXCollections.observableArrayList();    
    
    /**
     * Rows for the main operations table, which uses the ColumnTableOperazioniBelbezo columns
     * declared below.
     */
    ObservableList<ColumnTableOperazioniBelbezo> lista = FXCollections.observableArrayList();   
    
    /**
     * Stays null until something assigns it, so any use must first check for null or follow that
     * assignment.
     */
    WorkIndicatorDialog wd = null;
    
    RicercaClassiOperazioni ricerca_classi = new RicercaClassiOperazioni();
    
    /**
     * Starts false. Code that reads it sees false until some path sets it.
     */
    boolean flg_modifica = false;
    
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
    @FXML
    private TextField editText_codiceeidentificativodest;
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
    boolean CALCOLO_R_ACCISA_4 = false;    
    boolean PRENDI_CIVICO_INDIRIZZO = false;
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
    
        
    /**
     * These lists start empty. Adding to them needs no null check.
     */
    List<String> errori = new ArrayList();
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
    
    /**
     * Starts empty. Nothing shown here adds to it.
     */
    List<String> righe_prese = new ArrayList();
    
    
    /**
     * Both lists start empty. Nothing shown here adds to either of them.
     */
    List<String> lista_noncollegati = new ArrayList();
    List<String> doc_caricati = new ArrayList();
    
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
    
}
