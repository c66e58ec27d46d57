package vin.mvv;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXTimePicker;
import java.util.Date;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTableOperazioneMVV;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.Class.IdoneitaImbSfuso;

public class MVV_OperazioneController implements Initializable {

    /**
     * Every list is created when the field is declared, so none is null before injection or
     * initialize. A control holding one of these lists sees later add, remove or setAll calls
     * without being rebound.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_causaletrasporto = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_tipomezzo = FXCollections.observableArrayList();
    /**
     * Each party section has its own comune, provincia and stato lists. Refilling one section's
     * comuni therefore leaves the other sections' combo boxes untouched. Sharing a single list
     * between two combo boxes would make them change together.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_acq = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_vend= FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_ldest= FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_dest= FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_trasp= FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_lsped= FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_acq = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_vend= FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_ldest= FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_dest= FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_trasp= FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_lsped= FXCollections.observableArrayList();
    /**
     * The stato lists are split the same way, per section, as the comune and provincia lists
     * above.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_lsped = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_dest = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_ldest = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_acq = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_trasp = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_vend = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_ultinfo = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_linguacert_ultinfo = FXCollections.observableArrayList();
    /**
     * These lists hold plain CodiceDescrizione, the same type the um and tipoprodotto table
     * columns carry, not the CodiceDescrizioneComboBox type used by the combo boxes.
     */
    private ObservableList<CodiceDescrizione> lista_um = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizione> lista_tipoprodotto = FXCollections.observableArrayList();
    /**
     * There is one row list per product section: kg, sfuso (vasca) and imbottigliamento (lotto).
     * All three use the same row type as table_kg_ve, table_vasca_ve and table_lotto_ve.
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_kg = FXCollections.observableArrayList();
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_sfusi = FXCollections.observableArrayList();
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_imbo = FXCollections.observableArrayList();
    private ObservableList<ColumnTableOperazioneMVV> lista_operazioni = FXCollections.observableArrayList();

    /**
     * This list is public and the next five are package-private, so code outside this class can
     * read or refill them directly. The lists above are private.
     */
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_ve = FXCollections.observableArrayList();    
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_codiceN = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_ummvv = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_ente = FXCollections.observableArrayList();
    ObservableList<ColumnTableCodiceDescrizione> lista_ebaccus = FXCollections.observableArrayList();
    

    //Tabella con l'elenco delle operazioni
    @FXML
    private TableView<ColumnTableOperazioneMVV> table_operazioni;
    /**
     * A Boolean column, so each operation row carries a true/false value of its own.
     */
    @FXML
    private TableColumn<ColumnTableOperazioneMVV,Boolean> column_checked;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, String> column_data;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, String> column_destinatario;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, String> column_acquirente;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, String> column_numeroreale;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, String> column_numerotest;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, String> column_id;

    /**
     * There is one ICQRF field per party. The ldest one is declared with the rest of its section
     * further down.
     */
    @FXML
    private com.jfoenix.controls.JFXTextField editText_icqrf_lsped;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_icqrf_dest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_icqrf_vend;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_icqrf_acq;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_icqrf_trasp;
    
    @FXML
    private StackPane stackmaster;

    
    ///////////////////////////////////
    //
    // Parametri di partenza luogo di partenza
    //
    //////////////////////////////////
    @FXML
    private com.jfoenix.controls.JFXTextField editText_codice_lsped;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_indirizzo_lsped;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cap_lsped;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_lsped;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_lsped;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_lsped;
    /**
     * Italia, UE and extra-UE are alternatives for the same party. The ToggleGroup fields below
     * come from FXML, and a ToggleGroup never lets more than one of its toggles be selected at
     * once.
     */
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_lsped_italia;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_lsped_ue;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_lsped_ex;
    /**
     * This box sits next to the codice fiscale / partita IVA field, which serves both cases; the
     * two are read together.
     */
    @FXML
    private com.jfoenix.controls.JFXCheckBox chk_societa_lsped;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_codfiscpiva_lsped;

    ///////////////////////////////////////
    //
    //Ultime informazioni
    //
    ///////////////////////////////////////
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_ultinfo_linguacert;
    /**
     * These two flags appear alongside the other ultime informazioni controls.
     */
    @FXML
    private JFXCheckBox chk_flag29;
    @FXML
    private JFXCheckBox chk_flag33;
    
    ///////////////////////////////////////
    //
    //Parametri del destinatario
    //
    ///////////////////////////////////////
    @FXML
    private Tab editText_dest_codice;

  
    @FXML
    private com.jfoenix.controls.JFXTextField editText_codice_dest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_nome_dest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cognome_dest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_ragsoc_dest;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_dest_italia;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_dest_ue;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_dest_ex;
    @FXML
    private com.jfoenix.controls.JFXCheckBox chk_societa_dest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_codfiscpiva_dest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_indirizzo_dest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cap_dest;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_dest;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_dest;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_dest;

    
    ///////////////////////////////////////
    //
    //Parametri del luogo di destinazione
    //
    ///////////////////////////////////////
    @FXML
    private com.jfoenix.controls.JFXTextField editText_codice_ldest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_nome_ldest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cognome_ldest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_ragsoc_ldest;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_ldest_italia;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_ldest_ue;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_ldest_ex;
    @FXML
    private com.jfoenix.controls.JFXCheckBox chk_societa_ldest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_codfiscpiva_ldest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_indirizzo_ldest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cap_ldest;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_ldest;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_ldest;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_ldest;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_icqrf_ldest;

    //////////////////////////////////////
    //
    // Parametri dell'acquirente
    //
    //////////////////////////////////////
    @FXML
    private com.jfoenix.controls.JFXTextField editText_codice_acq;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_nome_acq;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cognome_acq;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_ragsoc_acq;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_acq_italia;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_acq_ue;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_acq_ex;
    @FXML
    private com.jfoenix.controls.JFXCheckBox chk_societa_acq;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_codfiscpiva_acq;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_indirizzo_acq;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cap_acq;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_acq;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_acq;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_acq;

    /////////////////////////////////////////
    //
    // Parametri del venditore
    //
    ////////////////////////////////////////
    @FXML
    private com.jfoenix.controls.JFXTextField editText_codice_vend;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_nome_vend;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cognome_vend;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_ragsoc_vend;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_vend_italia;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_vend_ue;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_vend_ex;
    @FXML
    private com.jfoenix.controls.JFXCheckBox chk_societa_vend;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_codfiscpiva_vend;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_indirizzo_vend;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cap_vend;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_vend;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_vend;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_vend;

    ////////////////////////////////////////////////////////
    //
    // Parametri del trasporto
    //
    ///////////////////////////////////////////////////////
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmb_trasp_causale;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_codice_trasp;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_nome_trasp;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cognome_trasp;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_ragsoc_trasp;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_trasp_italia;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_trasp_ue;
    @FXML
    private com.jfoenix.controls.JFXRadioButton rd_trasp_ex;
    @FXML
    private com.jfoenix.controls.JFXCheckBox chk_societa_trasp;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_codfiscpiva_trasp;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_indirizzo_trasp;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cap_trasp;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_trasp;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_trasp;
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_trasp;

    //Parametri del conducente
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cognome_conducente;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_nome_conducente;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_email_conducente;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_cellulare_conducente;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_prefisso_conducente;

    //Tipo mezzo utilizzato
    @FXML
    private com.jfoenix.controls.JFXComboBox<CodiceDescrizioneComboBox> cmbx_trasp_mezzo;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_trasp_targa;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_trasp_rimorchio;
    @FXML
    private com.jfoenix.controls.JFXTextField editText_email_dest;
    
    //Data e ora dell'inizio del trasporto
    @FXML
    private com.jfoenix.controls.JFXDatePicker dtp_iniziotrasp;
    @FXML
    private com.jfoenix.controls.JFXTimePicker tm_oratrasp;

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Ultime informazioni
    //
    ///////////////////////////////////////////////////////////////////////////////
    @FXML
    private com.jfoenix.controls.JFXTextArea txt_ultinfo_descr;
    @FXML
    private com.jfoenix.controls.JFXTextArea txt_ultinfo_cert;

    @FXML
    private com.jfoenix.controls.JFXCheckBox chk_ultinfo_a;
    @FXML
    private com.jfoenix.controls.JFXCheckBox chk_ultinfo_b;
    @FXML
    private com.jfoenix.controls.JFXCheckBox chk_ultinfo_c;
    
     /**
      * The six groups match the six parties that have italia/ue/ex radio buttons: vend, acq,
      * destinatario, trasp, ldest and lsped. Their membership is declared in FXML, not here.
      */
     @FXML
    private ToggleGroup group_vend;
     @FXML
    private ToggleGroup group_acq;
     @FXML
    private ToggleGroup group_destinatario;
       @FXML
    private ToggleGroup group_trasp;
    @FXML
    private ToggleGroup group_ldest;
     @FXML
    private ToggleGroup group_lsped;

    /**
     * The UE state combo box and the UE check box form a pair within the ultime informazioni
     * section.
     */
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_ultinfo_statoue;
     @FXML
    private JFXCheckBox chk_ultinfo_ue;
    ///////////////////////////////////////////////////////////////////////////////
    //
    // Impostazione Tabella EBaccus
    //
    ///////////////////////////////////////////////////////////////////////////////
    @FXML
    private TableView<ColumnTableCodiceDescrizione> table_ultinfo_ebacchus;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione,String> column_ultinfo_codice;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione,String> column_ultinfo_paese;

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Prodotti del sezione Kg
    //
    ///////////////////////////////////////////////////////////////////////////////
    @FXML
    private TableView<ColumnTablePoolCompletaMVV> table_kg_ve;
    /**
     * The id column is typed Integer, so it sorts by number. Columns typed String, such as giorni
     * invecchiamento or titolo alcolometrico, sort as text, where "10" comes before "9".
     */
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,Integer> column_id_kg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_prodotto_kg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_prodottodescr_kg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_gginv_kg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_percigpkg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_titoloalcoltotkg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_titoloalcolpotkg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_titoloalcoleffkg_ve;
    /**
     * Columns typed CodiceDescrizione show the object's toString() unless a cell factory renders
     * them some other way.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_tenorezuccherokg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_um_kg;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_tipoprodotto_kg;
    /**
     * Quantity is a Double column, so sorting and editing work on numeric values rather than text.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,Double> column_qta_kg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_numcolli_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_numimballikg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_umcapacitakg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_capacitakg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_codicenkg_ve;

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Prodotti del sezione Sfuso
    //
    ///////////////////////////////////////////////////////////////////////////////
    @FXML
    private javafx.scene.layout.VBox box_vasca_ve;
    @FXML
    private TableView<ColumnTablePoolCompletaMVV> table_vasca_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,Integer> column_idvasca_ve;
    /**
     * A per-row Boolean in the sfuso table, separate from the operation-level check column.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,Boolean> column_invio_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_prodottovasca_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_prodottodescrvasca_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_codicevasca_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_descrvasca_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_gginv_vasca_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_percigp_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_titoloalcoltot_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_titoloalcolpot_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_titoloalcoleff_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_tenorezucchero_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_nprotocollovasca_sf;
    /**
     * A java.util.Date column. Without a cell factory, the default cell shows Date.toString() and
     * not a local date format.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,Date> column_datacertvasca_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_entecertvasca_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_giacenzavasca_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_capacitavasca_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_numcolli_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_numimballi_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_umcapacita_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_capacitaimballi_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_codicenc_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_um_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_tipoprodotto_sf;
    /**
     * Sfuso rows carry both a litre quantity and a kilogram quantity, in two separate Double
     * columns.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,Double> column_qtaL_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,Double> column_qtaKg_sf;

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Prodotti del sezione Imbottigliamenti
    //
    ///////////////////////////////////////////////////////////////////////////////
    @FXML
    private javafx.scene.layout.VBox box_lotto_ve;
    @FXML
    private TableView<ColumnTablePoolCompletaMVV> table_lotto_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,Integer> column_idlotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_prodottolotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_prodottodescrlotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_prodottomxlotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_gginv_lotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_percigplotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_titoloalcoltotlotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_titoloalcolpotlotto_im;	
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_titoloalcolefflotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_tenorezuccherolotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_nprotocollolotto_im;
    /**
     * As in the sfuso table, the certificate date is a java.util.Date, while the protocol number
     * is a String column.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,Date> column_datacertlotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_entecertlotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_codicelotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,String> column_numcolli_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV,CodiceDescrizione> column_um_im;

}
