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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.ActionEvent;
import org.json.JSONException;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;
import vin.controller.StampaMovimentiController;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Optional;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import org.json.JSONArray;
import org.json.JSONObject;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchController;
import vin.controller.SearchProdottoController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchProdottoDocumentiController;
import vin.controller.SearchVasca_2;
import java.io.FileNotFoundException;
import javafx.scene.control.TextInputDialog;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import javafx.scene.image.Image;
import vin.controller.RicercaMVVController;
import java.math.BigDecimal;
import vin.controller.SearchClientiController;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.EditingCellBoolean;
import vin.controller.GeneraFileVascheController;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Class.EditingCellStringDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Controller for the MVV operation form. salva gathers the party sections (lsped, dest, ldest,
 * vend, acq, trasp), the transport data and the final information, validates the blocking fields
 * and the alcohol titles of the three product lists, then inserts or updates the record.
 */
public class MVV_OperazioneController implements Initializable {

    /**
     * Every list is created when the field is declared, so none is null before injection or
     * initialize. A control holding one of these lists sees later add, remove or setAll calls
     * without being rebound.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_causaletrasporto = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_tipomezzo
            = FXCollections.observableArrayList();
    /**
     * Each party section has its own comune, provincia and stato lists. Refilling one section's
     * comuni therefore leaves the other sections' combo boxes untouched. Sharing a single list
     * between two combo boxes would make them change together.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_acq = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_vend
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_ldest
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_dest
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_trasp
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_lsped
            = FXCollections.observableArrayList();
    /**
     * Buyer and seller keep separate province lists, so refilling one side does not change the
     * other side's combo box.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_acq = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_vend
            = FXCollections.observableArrayList();
    /**
     * Province lists for the ldest, destinatario and trasportatore sections. Each search handler
     * refills its own list before selecting a province. The lsped section has no list here.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_ldest = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_dest
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_trasp
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_lsped
            = FXCollections.observableArrayList();
    /**
     * The stato lists are split the same way, per section, as the comune and provincia lists
     * above.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_lsped = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_dest
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_ldest
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_acq
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_trasp
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_vend
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_ultinfo
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_linguacert_ultinfo
            = FXCollections.observableArrayList();
    /**
     * Each option list object is handed to every ComboBoxCell built for its columns, so one list
     * feeds several columns at once. lista_um backs column_um_kg, column_um_sf and column_um_im.
     */
    private ObservableList<CodiceDescrizione> lista_um = FXCollections.observableArrayList();
    /**
     * Backs the three tipoprodotto columns through cellComboboxTipo.
     */
    private ObservableList<CodiceDescrizione> lista_tipoprodotto = FXCollections.observableArrayList();
    /**
     * Product rows split by kind. The kg, imbo and sfusi lists back the kg, lotto and vasca tables
     * respectively.
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_kg
            = FXCollections.observableArrayList();
    /**
     * Receives body rows whose tipo_oper is "S"; their description column is left empty.
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_sfusi = FXCollections.observableArrayList();
    /**
     * Receives body rows whose tipo_oper is "I"; their description column is left empty.
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_imbo = FXCollections.observableArrayList();
    private ObservableList<ColumnTableOperazioneMVV> lista_operazioni
            = FXCollections.observableArrayList();

    /**
     * This list is public and the next five are package-private, so code outside this class can
     * read or refill them directly. The lists above are private.
     */
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_ve = FXCollections.observableArrayList();    
/**
 * Backs the three tenore zucchero columns through cellCombobox.
 */
ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
/**
 * Backs column_codicenkg_ve, column_codicenc_sf and column_codicen_im through cellComboboxCodiceN.
 */
ObservableList<CodiceDescrizione> lista_cmbx_codiceN = FXCollections.observableArrayList();
/**
 * Backs only the capacity-unit columns through cellComboboxUM, not the plain unit columns.
 */
ObservableList<CodiceDescrizione> lista_cmbx_ummvv = FXCollections.observableArrayList();
/**
 * Backs the two certifying-body columns, column_entecertvasca_sf and column_entecertlotto_im.
 */
ObservableList<CodiceDescrizione> lista_ente = FXCollections.observableArrayList();
    ObservableList<ColumnTableCodiceDescrizione> lista_ebaccus
            = FXCollections.observableArrayList();
    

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
    // column vasca mvv
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_gginv_vasca_sf;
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
    /**
     * Quantity column whose commit is handled by _lambda$setColumnTables$5.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, Double> column_qtaKg_sf;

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
    // column lotto mvv
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_gginv_lotto_im;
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


    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_tipoprodotto_im;

    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, Double> column_qta_kg_ve12;

    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_numimballi_im;

    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_umcapacita_im;

    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_capacitaimb_im;

    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_codicen_im;

    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, Double> column_qtalotto_im;

    @FXML
    private JFXTextField editText_autoritacomp;

    @FXML
    private JFXTextField editText_seed;

    @FXML
    private JFXTextField editText_seeddest;

    @FXML
    private JFXTextField editText_numeroidentificativodraft;

    @FXML
    private JFXTextField editText_numeromvvcartaceo;

    @FXML
    private JFXDatePicker dtp_datamvvcartaceo;

    @FXML
    private JFXCheckBox check_peceemergenza;

    JasperReport jasperReport = new JasperReport();

    /**
     * Id of the operation being edited; both DELETE statements in update target it.
     */
    int idRowSelected =0;

    boolean flag_modifica = false;

    /**
     * Only its size is read here, where it reserves extra array rows.
     */
    List<String> docsMX=new ArrayList<String>();

    boolean GESTIONE_VASCHE = false;

    boolean KG_ROUNDUP = false;

    /**
     * Must be set before update is called, because every outcome, whether error text or server
     * reply, is written to its labelWord.
     */
    WorkIndicatorDialog wd=null;

    boolean INVIO_SOGG_MVV = false;

    @FXML
    private Tab editText_fronte_autorita;

    @FXML
    private TableColumn<?, ?> column_qta_kg_ve1;

    @FXML
    void btnPulisciAcquirente(ActionEvent event) {
	editText_cap_acq.setText("");
	editText_codfiscpiva_acq.setText("");
	editText_codice_acq.setText("");
	editText_cognome_acq.setText("");
	editText_icqrf_acq.setText("");
	editText_indirizzo_acq.setText("");
	cmbx_comuneistat_acq.getSelectionModel().selectFirst();
	cmbx_provincia_acq.getSelectionModel().selectFirst();
    }

    private String selectStampa(String id) {

	String ret = "SELECT  0 AS densita, "
		+ "a.lsped_indirizzo,a.lsped_codice,a.lsped_cap,a.lsped_stato,a.lsped_provincia,a.lsped_cuaa,a.lsped_nome,a.lsped_cognome,a.lsped_ragsoc,a.lsped_tipo,a.lsped_tipopers,a.lsped_icqrf,a.lsped_statosoggetto,"
		+ "a.lsped_comune,a.flag_33,a.rimorchio_targa,a.flag_29,a.dest_codice,a.ldest_codice,a.vend_codice,a.acq_codice,a.trasp_codice,a.tipologia_mezzo,mezzo_targa,cond_nome,cond_cognome,causale_trasporto,altre_info,a.note_altreinfo,"
		+ "data_trasporto,note_ulteriori,dest_email,cond_email,tipo_cert,stato_cert,lingua_cert,flag_ue,flag_invio,b.prodotto,b.titolo_alcoltot,b.titolo_alcolpot,b.titolo_alcoleff,b.tenore_zucchero,b.num_colli,b.numero_imballi,b.codice_nomenclatura,b.qta,b.um_imballi,b.capacita_imballi,"
		+ "b.data_cert,b.num_prot,b.ente_cert,b.gg_invecchiamento,b.lotto,b.codice_vasca,b.percigp,b.um,b.tipo_prodotto"
		+ " FROM mvv_testata AS a"
		+ " LEFT JOIN mvv_corpo AS b ON a.id=b.id_testata"
		+ " WHERE a.id='" + id + "'";

	return ret;
    }

    private String selectStampaPEC(String id) {

    String ret = 
      "SELECT  "
      + "IFNULL(azie.indirizzo,'') AS sped_indirizzo,IFNULL(azie.ragsoc,'') AS sped_ragsoc,'' AS sped_citta,\n"
      + "IFNULL(IF(azie.piva='',azie.codfisc,azie.piva),'') AS sped_piva,'' AS sped_seed,\n"
      + "a.lsped_indirizzo,a.lsped_codice,\n"
      + "IFNULL(CONCAT(lsped_comune.Descrizione,' ',lsped_province.Siglaautomobilistica,' ',a.lsped_cap,' ',lsped_st.name),'') AS lsped_citta,\n"
      + "a.dest_ragsoc,a.dest_cuaa AS dest_piva,a.dest_indirizzo,\n"
      + "IFNULL(CONCAT(dest_comune.Descrizione,' ',dest_province.Siglaautomobilistica,' ',a.dest_cap,' ',dest_st.name),'') AS dest_citta,\n"
      + "a.dest_ragsoc,a.dest_cuaa AS dest_piva,a.dest_indirizzo,'' AS dest_seed,\n"
      + "IFNULL(CONCAT(ldest_comune.Descrizione,' ',ldest_province.Siglaautomobilistica,' ',a.ldest_cap,' ',ldest_st.name),'') AS ldest_citta,\n"
      + "a.ldest_ragsoc,a.ldest_cuaa AS ldest_piva,a.ldest_indirizzo,'' AS ldest_seed,\n"
      + "a.trasp_ragsoc,a.trasp_cuaa AS trasp_piva,a.trasp_indirizzo,\n"
      + "IFNULL(CONCAT(trasp_comune.Descrizione,' ',trasp_province.Siglaautomobilistica,' ',a.trasp_cap,' ',trasp_st.name),'') AS trasp_citta,\n"
      + "IFNULL(CONCAT(a.cond_cognome,' ',a.cond_nome),'') AS trasp_conducente,'' AS autorita_comp, IFNULL(caus.descrizione,'') AS causale_mov,\n"
      + "mezzo_targa AS targa,a.rimorchio_targa AS targa_rimorchio,\n"
      + "altre_info,data_trasporto AS data_iniziotrasp,'' AS ora_partenza,"
      + "b.codice_nomenclatura AS codice_cn,\n"
      + "b.prodotto,c.sian_cat_prodotto AS codice_categoria,tipoprod.descr_tipo_prod,b.titolo_alcoltot AS titolo_tot,b.titolo_alcoleff,b.titolo_alcolpot,\n"
      + "b.num_colli AS ncolli,b.numero_imballi AS nimb,\n"
      + "IF(b.qta<0,b.qta*-1,b.qta) AS quantita,b.capacita_imballi,IFNULL(b.data_cert,'') AS data_cert,b.num_prot AS num_protocollo,b.lotto,b.um"
      + " , sian_cod_zona_viticola AS codice_zonavit,"
      + "\nIF(c.sian_massa_volumica=0,'',c.sian_massa_volumica) AS densita,c.sian_pratiche_eno AS codice_opervit,\n"
      + "CONCAT(\n"
      + "IFNULL(IF(IFNULL(statofisico.DESCRIZIONE,'')='','',statofisico.DESCRIZIONE),''),\n"
      + "IFNULL(IF(IFNULL(categoria.DESCRIZIONE,'')='','',CONCAT(',',categoria.DESCRIZIONE)),''),\n"
      + "IFNULL(IF(IFNULL(c.sian_annata,'')='','',CONCAT(',',c.sian_annata)),''),\n"
      + "IFNULL(IF(IFNULL(attocert.DESCRIZIONE,'')='','',CONCAT(',',TRIM(attocert.DESCRIZIONE))),''),\n"
      + "IFNULL(IF(IFNULL(classificazione.DESCRIZIONE,'')='','',CONCAT(',',TRIM(classificazione.DESCRIZIONE))),''),\n"
      + "IFNULL(IF(IFNULL(dopigp.Descrizione,'')='','',CONCAT(',',dopigp.Descrizione)),''),\n"
      + "IFNULL(IF(IFNULL(colore.DESCRIZIONE,'')='','',CONCAT(',',colore.DESCRIZIONE)),''),\n"
      + "IFNULL(IF(IFNULL(prov.DESCRIZIONE,'')='','',CONCAT(',','Provenienza:',prov.DESCRIZIONE)),''),\n"
      + "IFNULL(IF(IFNULL(bio.DESCRIZIONE,'')='','',CONCAT(',','Biologico:',bio.DESCRIZIONE)),''),\n"
      + "IFNULL(IF(IFNULL(b.num_prot,'')='','',CONCAT(',',b.num_prot,' ',data_cert)),''),\n"
      + "IFNULL(IF(IFNULL(b.lotto,'')='','',CONCAT(',L.:',' ',b.lotto)),''),\n"
      + "IFNULL(IF(IFNULL(b.capacita_imballi,'')='','',CONCAT(',Cap.imballo:',' ',b.capacita_imballi)),'')\n"
      + ") AS designazione,\n"
      + "mezzot.descrizione AS mezzo,\n"
      + "IFNULL(numero_identificativolocaledraft,'') AS numero_mvv \n"
      + "FROM v01.mvv_testata AS a \n"
      + "LEFT JOIN v01.mvv_corpo AS b ON a.id=b.id_testata \n"
      + "LEFT JOIN v01.gen_tipo_vino_ana AS c ON b.prodotto=c.codice AND a.azienda=c.azienda \n"
      + "AND a.sotto_az=c.sotto_az AND a.icqrf=c.icqrf AND a.cod_committente=c.cod_committente \n"
      + "LEFT JOIN v01.sian_t_paesiiso AS lsped_st ON a.lsped_stato=lsped_st.ISO3166_1_numeric\n"
      + "LEFT JOIN v01.sian_t_istat_comuni AS lsped_comune ON a.lsped_provincia=lsped_comune.CodiceProvincia AND a.lsped_comune=lsped_comune.CodiceComune\n"
      + "LEFT JOIN v01.sian_t_istat_province AS lsped_province ON a.lsped_provincia=LPAD(lsped_province.CodiceProvincia,3,'0')\n"
      + "LEFT JOIN v01.sian_t_paesiiso AS dest_st ON a.dest_stato=dest_st.ISO3166_1_numeric\n"
      + "LEFT JOIN v01.sian_t_istat_comuni AS dest_comune ON a.dest_provincia=dest_comune.CodiceProvincia AND a.dest_comune=dest_comune.CodiceComune\n"
      + "LEFT JOIN v01.sian_t_istat_province AS dest_province ON a.dest_provincia=LPAD(dest_province.CodiceProvincia,3,'0')\n"
      + "LEFT JOIN v01.sian_t_paesiiso AS ldest_st ON a.ldest_stato=ldest_st.ISO3166_1_numeric\n"
      + "LEFT JOIN v01.sian_t_istat_comuni AS ldest_comune ON a.ldest_provincia=ldest_comune.CodiceProvincia AND a.ldest_comune=ldest_comune.CodiceComune\n"
      + "LEFT JOIN v01.sian_t_istat_province AS ldest_province ON a.ldest_provincia=LPAD(ldest_province.CodiceProvincia,3,'0')\n"
      + "LEFT JOIN v01.sian_t_paesiiso AS trasp_st ON a.trasp_stato=trasp_st.ISO3166_1_numeric\n"
      + "LEFT JOIN v01.sian_t_istat_comuni AS trasp_comune ON a.trasp_provincia=trasp_comune.CodiceProvincia AND a.trasp_comune=trasp_comune.CodiceComune\n"
      + "LEFT JOIN v01.sian_t_istat_province AS trasp_province ON a.trasp_provincia=LPAD(trasp_province.CodiceProvincia,3,'0')\n"
      + "LEFT JOIN v01.mvv_causalemt AS caus ON a.causale_trasporto=caus.codice\n"
      + "LEFT JOIN v01.mvv_tipoprodotto AS tipoprod ON b.tipo_prodotto=tipoprod.cod_tipo_prod\n"
      + "LEFT JOIN v01.sian_t_stato_fisico AS statofisico ON c.sian_cod_stato_fisico=statofisico.CODICE\n"
      + "LEFT JOIN v01.sian_t_categoria AS categoria ON c.sian_cat_prodotto=categoria.CODICE\n"
      + "LEFT JOIN v01.sian_t_classificazione AS classificazione ON c.sian_classificazione=classificazione.CODICE\n"
      + "LEFT JOIN v01.sian_t_atto_certificato AS attocert ON c.sian_atto_certificato=attocert.CODICE\n"
      + "LEFT JOIN v01.sian_t_provenienza AS prov ON c.sian_paese=prov.CODICE\n"
      + "LEFT JOIN v01.sian_t_dopigp AS dopigp ON c.sian_codice_dop_igp=dopigp.Codice AND dopigp.progressivo='' \n"
      + "LEFT JOIN v01.sian_t_colore AS colore ON c.sian_colore=colore.CODICE\n"
      + "LEFT JOIN v01.sian_t_biologico AS bio ON c.sian_biologico=bio.CODICE\n"
      + "LEFT JOIN mxdbr.azie_ana AS azie ON a.azienda=azie.azienda\n"
      + "LEFT JOIN v01.mvv_mezzot AS mezzot ON a.tipologia_mezzo=mezzot.codice\n"
      + "WHERE a.id=" + id + " \n"
      + "GROUP BY b.id ";

	return ret;
    }

    private void gostampa(String id) throws IOException, JSONException {

	List<String> key = new ArrayList<>();
	List<Object> value = new ArrayList<>();
	int tipoStampa = 1;

	int tipoStampa2 = 0;
	String stato_fisico = "";
	String nomeFileJRXML = "";
	String alladata = "";
	String strWHERE = "";

	strWHERE = selectStampaPEC(id);
	key.add("QUERY");
	value.add(strWHERE);

	if (tipoStampa2 == 0) {
	    nomeFileJRXML = "mvvpec.jrxml";
	} else if (tipoStampa2 == 1) {
	    nomeFileJRXML = "mvvpec.jrxml";
	}
	String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");

	// the server builds the report and returns the name of the file to download
	String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
	FXMLDocumentController.util.downloadFileTemp(nomeFile);

    }

    @FXML
    void btnStampaMVV(ActionEvent event) {
	
	wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
	wd.addTaskEndNotification(result -> {
	    System.out.println(result);
	    wd = null;
	});
	
	wd.exec("123", inputParam -> {
	    try {
		ColumnTableOperazioneMVV oper = table_operazioni.getSelectionModel().getSelectedItem();
		if (oper != null) {
		    gostampa(oper.getColumn_id()+"");
		}
	    } catch (Exception ex) {
		Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
	    }
	    return 1;
	});
	
    }

    @FXML
    void btnPulisciDest(ActionEvent event) {
	editText_cap_dest.setText("");
	editText_codfiscpiva_dest.setText("");
	editText_codice_dest.setText("");
	editText_cognome_dest.setText("");
	editText_icqrf_dest.setText("");
	editText_indirizzo_dest.setText("");
	editText_ragsoc_dest.setText("");
	cmbx_comuneistat_dest.getSelectionModel().selectFirst();
	cmbx_provincia_dest.getSelectionModel().selectFirst();
    }

    @FXML
    void btnPulisciLDest(ActionEvent event) {
	editText_cap_ldest.setText("");
	editText_codfiscpiva_ldest.setText("");
	editText_codice_ldest.setText("");
	editText_cognome_ldest.setText("");
	editText_icqrf_ldest.setText("");
	editText_indirizzo_ldest.setText("");
	cmbx_comuneistat_ldest.getSelectionModel().selectFirst();
	cmbx_provincia_ldest.getSelectionModel().selectFirst();
    }

    @FXML
    void btnPulisciLSped(ActionEvent event) {
	editText_cap_lsped.setText("");
	editText_codfiscpiva_lsped.setText("");
	editText_codice_lsped.setText("");
	editText_icqrf_lsped.setText("");
	editText_indirizzo_lsped.setText("");
	cmbx_comuneistat_lsped.getSelectionModel().selectFirst();
	cmbx_provincia_lsped.getSelectionModel().selectFirst();
    }

    @FXML
    void btnPulisciTrasp(ActionEvent event) {
	editText_cap_trasp.setText("");
	editText_codfiscpiva_trasp.setText("");
	editText_codice_trasp.setText("");
	editText_cognome_trasp.setText("");
	editText_icqrf_trasp.setText("");
	editText_indirizzo_trasp.setText("");
	cmbx_comuneistat_trasp.getSelectionModel().selectFirst();
	cmbx_provincia_trasp.getSelectionModel().selectFirst();
    }

    @FXML
    void btnPulisciVenditore(ActionEvent event) {
	editText_cap_vend.setText("");
	editText_codfiscpiva_vend.setText("");
	editText_codice_vend.setText("");
	editText_cognome_vend.setText("");
	editText_icqrf_vend.setText("");
	editText_indirizzo_vend.setText("");
	cmbx_comuneistat_vend.getSelectionModel().selectFirst();
	cmbx_provincia_vend.getSelectionModel().selectFirst();
    }

    @FXML
    void btnAggiungiKgVE(ActionEvent event) throws IOException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchProdottoController controller = loader.getController();
        
        String where = "  AND (((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_um='Kg' ) AND (  ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_massa_volumica=0 )"; 
        controller.setSearch("", where, "");
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codiceProdotto = controller.getCodice();
        String descrProdotto = controller.getDesString();
        String lotto = "";
        if (!codiceProdotto.equals("")) {
            lista_prodotti_kg.add(new ColumnTablePoolCompletaMVV(0,codiceProdotto, descrProdotto,"", "",
                    "0.0", "0.0", "", "", "", "",null,0.0,0.0,false,"","",null,null,"","","","0.0","","","","","","","","","","0.0","",null,"",null,"",null,null));
        }
    }

    @FXML
    void btnAggiungiLottoVE(ActionEvent event) throws JSONException, IOException {

        String codiceProdotto = "";
        String descrProdotto = "";
        String lotto = "";
        String codmx = "";
        
        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/SearchProdottoDocumenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchProdottoDocumentiController controller = loader.getController();
        String where = " AND CAST(sian_cod_stato_fisico AS UNSIGNED)>1 " + " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=131 AND CAST(sian_cat_prodotto AS UNSIGNED)<=134) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) )";
        controller.setSearch("",where);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        codiceProdotto = controller.getCodice();
        descrProdotto = controller.getDesString();
        codmx = controller.getCodiceMX();
        
        if (!codiceProdotto.equals("")) {
            
            lotto = "";
            String lotti = FXMLDocumentController.ricerca.getLottiFromTableCMovimentiLotti(codiceProdotto);
            List<String> list = new ArrayList<>();
            if (!lotti.contains("#ERR")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(lotti);
                list.add("");
                for (int i=0; i<arrayJson.length(); i++){
                    JSONObject rec = arrayJson.getJSONObject(i);
                    list.add(rec.getString("cod_lotto"));
                }
                lotto = choiceInputDialog("Lotto", "Scegli un Lotto", "Lotto", list);
            }else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", lotti);
            }
            
            
            lista_prodotti_imbo.add(new ColumnTablePoolCompletaMVV(0,codiceProdotto, descrProdotto,"", "",
                    "0.0", "0.0", "", "", "", "",null,0.0,0.0,false,"","",null,null,codmx,"",lotto,"0.0","","","","","","","","","","0.0","",null,"",null,"",null,null));
        }
    }

    public String choiceInputDialog (String title, String headerText, String contentText, List choices)
    {
        final ChoiceDialog<String> choice = new ChoiceDialog<String>(null, choices);
        choice.setResultConverter((ButtonType button) -> { // was _lambda$choiceInputDialog$2 (no such method): body as in MVV_DestinatarioController
            ButtonBar.ButtonData data = button == null ? null : button.getButtonData();
            if (data == ButtonBar.ButtonData.HELP) {
                return "DEBUG@" + choice.getSelectedItem();
            } else if (data == ButtonBar.ButtonData.OK_DONE) {
                return choice.getSelectedItem() == null ? null : "OK@" + choice.getSelectedItem();
            } else if (data == ButtonBar.ButtonData.CANCEL_CLOSE) {
                return null;
            }
            return null;
        });
        choice.setTitle(title);
        choice.setHeaderText(headerText);
        choice.setContentText(contentText);
        
        final Optional<String> result = (Optional)choice.showAndWait();
        if (result.isPresent()) {
            return choice.getSelectedItem();
        }
        return "";
    }   

    @FXML
    void btnEliminaEbaccus(ActionEvent event) {                
        ColumnTableCodiceDescrizione dt = table_ultinfo_ebacchus.getSelectionModel().getSelectedItem();
        if (dt!=null)
            lista_ebaccus.remove(dt);            
        table_ultinfo_ebacchus.refresh();
    }

    @FXML
    void btnAggiungiEbaccus(ActionEvent event) throws Exception {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/Search.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchController controller = loader.getController();
        
        String query = "SELECT CODICE AS codice,PAESE AS descrizione,0 AS id FROM sian_t_ebacchus ";
        controller.fillTable(query);
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codice = controller.getCodice();
        String descr = controller.getDescrizione();
        
        lista_ebaccus.add(new ColumnTableCodiceDescrizione(0,codice,descr));
    }

    @FXML
    void btnAggiungiVascaVE(ActionEvent event) {

        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));

            SearchProdottoController_2 controller = loader.getController();
            String where;
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            if (GESTIONE_VASCHE) {
                where = " AND (" +
                "(CAST(sian_cod_stato_fisico AS UNSIGNED)=1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_um='l' )"+
                " OR (CAST(sian_cod_stato_fisico AS UNSIGNED)=1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_massa_volumica>0 )" +
                ")";
                controller.setSearch("", where, ">0");
            } else {
                where = " AND (" +
                "(CAST(sian_cod_stato_fisico AS UNSIGNED)=1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_um='l' )"+
                " OR (CAST(sian_cod_stato_fisico AS UNSIGNED)=1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_massa_volumica>0 )" +
                ")";
                controller.setSearch("", where, "");
            }


            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            String codiceProdotto = controller.getCodice();
            String descrizioneProdotto = controller.getDesString();
            String categoriaProd = controller.getCategoriaProd();
            String atto_cert = controller.getAttoCert();
            if (!codiceProdotto.equals("")) {
                String ido = "";
                if (atto_cert.equals("2")) {
                    String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto).replace("null", "");

                    if (res.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                        return;
                    }

                    if (!res.equals("[]")) {
                        res = res.replace("[", "");
                        res = res.replace("]", "");
                        String[] row = res.split(",");
                        for (int i = 0; i < row.length; i++) {
                            String[] rowinrow = row[i].split("\\#@", -1);
                            if (rowinrow.length > 0) {
                                lista_cmbxidoneita_ve.add(new IdoneitaImbSfuso(rowinrow[0], rowinrow[1], rowinrow[2]));
                            }
                        }
                        int ui = 0;
                        if (lista_cmbxidoneita_ve.size() > 0) {
                            List l = new ArrayList();
                            for (int i = 0; i < lista_cmbxidoneita_ve.size(); i++) {
                                l.add(lista_cmbxidoneita_ve.get(ui).getCodice()+" | " 
                                    + lista_cmbxidoneita_ve.get(ui).getDescrizione()+" | "
                                    + lista_cmbxidoneita_ve.get(ui).getEntecert());
                                ui++;
                            }
                            ido = choiceInputDialog("Idoneita", "Scegli l'idoneità", "Idoneita ", l);
                        }                        
                    }
                }               
                String num_prot = "";
                CodiceDescrizione ente_cert = null;
                String data_ido = "";
                String ente = "";
                if (!ido.equals("")) {
                    String[] val = ido.split(" \\| "); // stringa in entrata: numero protocollo | data | ente certificatore
                    num_prot = val[0].trim();
                    data_ido = val[1].trim();
                    ente = val[2].trim();
                    String rest = FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());
                    if (!rest.equals("")) {
                        ente_cert = new CodiceDescrizione(rest, val[2].trim());
                    }
                }
                
                FXMLLoader loader2 = new FXMLLoader(this.getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage2 = new Stage();
                stage2.setMaximized(false);
                stage2.setTitle("Vasca");
                stage2.setScene(new Scene((Pane) loader2.load()));

                SearchVasca_2 controller2 = loader2.getController();
                if (GESTIONE_VASCHE) {
                    String where2 = "WHERE giacenza>0 AND " +
                    " cod_tipo_vino='" + codiceProdotto + "' " +
                    " AND num_prot_ido='" + num_prot + "'" +
                    " AND data_ido='" + data_ido + "'" +
                    " AND ente_cert='" + ente + "'" +
                    " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'" +
                    " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ +"'" +                    
                    " AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'" +                    
                    " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'";
                
                    controller2.setSearchCaricoScarico(where2);
                } else {
                    controller2.setSearch(" GROUP BY codice_vaso ","");
                }
            
                stage2.initModality(Modality.APPLICATION_MODAL);
                stage2.setResizable(false);
                stage2.showAndWait();

                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
              
                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        String codice = listas.get(o).getColumn_codice_vaso();
                        String descr = listas.get(o).getColumn_descr_vaso();
                        Double capacita = listas.get(o).getColumn_capacita();
                        Double residuo = listas.get(o).getColumn_residuo();
                        Double giacenza = listas.get(o).getColumn_esi();
                        int idv = listas.get(o).getColumn_id();
                        if (!codice.equals("")) {
                            int s = 0;
                            for (int i=0; i<lista_prodotti_sfusi.size(); i++) {
                                if (lista_prodotti_sfusi.get(i).getColumn_codiceVasca().equals(codice))
                                    s++;
                            }

                            if (s==0 ) {
                                giacenza.doubleValue();
                                Date dt = null;
                                if (!data_ido.equals("")) {
                                    data_ido = data_ido.replace("-", "/");
                                    dt = FXMLDocumentController.util.parseStringToDate(data_ido);
                                }
                            
                                lista_prodotti_sfusi.add(new ColumnTablePoolCompletaMVV(idv,codiceProdotto, descrizioneProdotto, codice, descr,
                                        String.valueOf(FXMLDocumentController.util.MyMathRound(giacenza.doubleValue(),3)), String.valueOf(FXMLDocumentController.util.MyMathRound(residuo.doubleValue(),3)), "", "", "", "",null,0.0,0.0,false,"",num_prot,ente_cert,dt,"","","","0.0","","","","","","","","","",String.valueOf(capacita),"",null,"",null,"",null,null));
                                table_vasca_ve.setItems(lista_prodotti_sfusi);
                            } else {
                                FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException | ParseException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void btnEliminaKgVE(ActionEvent event) {
        int idriga = table_kg_ve.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_prodotti_kg.remove(idriga);
            table_kg_ve.setItems(lista_prodotti_kg);
        }
    }

    @FXML
    void btnEliminaLottoVE(ActionEvent event) {
        int idriga = table_lotto_ve.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_prodotti_imbo.remove(idriga);
            table_lotto_ve.setItems(lista_prodotti_imbo);
        }
    }

	@FXML
    void btnEliminaOperazione(ActionEvent event) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
		ColumnTableOperazioneMVV oper = table_operazioni.getSelectionModel().getSelectedItem();	// Ottieni l'operazione selezionata
		if(oper != null) {
			// Elimina solo se l'operazione non è stata ancora inviata al server
			// e non ha un numero reale associato.
			boolean inviato = oper.getColumn_checked(); // Determina se l'operazione è stata già inviata al server
			String numero = oper.getColumn_numeroreale();	// Numero reale dell'operazione
			if(inviato == false && numero.equals("")) {	
				elimina(oper.getColumn_id());	// Elimina l'operazione
			}
		}
	}

	/* Cancellazione singola di un'operazione */
	public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
		int id_sian_deri = 0; String cod_oper_de = "";
		List<String> tipoSQL = new ArrayList<String>();		
		List<String> strSQL = new ArrayList<String>();
		List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
		List<Boolean> lastID = new ArrayList<Boolean>();
		String str = "", data_select = ""; String[][] tipo_ins = null, valore = null;
		String strJson = "", data_oper = "";

		// Popup per inserire la password di sicurezza
		TextInputDialog dialogim = new TextInputDialog("");
		dialogim.setTitle("SICUREZZA");
		dialogim.setHeaderText("Confermare cancellazione operazione.\nConfermi la cancellazione dell'operazione ?");
		dialogim.setContentText("Password (PROCEDI):");
	    Optional<String> resultim = dialogim.showAndWait();
	    if (resultim.isPresent()) {
	       str = resultim.get().trim();
	       if(str.equals("PROCEDI")) {			// Procedi solo se la password inserita è corretta
		       List<String> solo_computo_un = new ArrayList<String>();
		       List<String> quantita_prodotti_un = new ArrayList<String>();
		   
		       strSQL = new ArrayList<String>();
		       tipoSQL = new ArrayList<String>();
		       lastID = new ArrayList<Boolean>();
		       strSQL = new ArrayList<String>();
		       tipoSQL = new ArrayList<String>();
		       lastID = new ArrayList<Boolean>();
		       lenghtBidimensionalArray = new ArrayList<Integer>();
		       int iterator = 0;
		   
		       tipo_ins = new String[1][14];
		       valore = new String[1][14];
		       lastID.add(false);
		       strSQL.add("DELETE FROM mvv_testata WHERE id="+id_delete);
		       tipoSQL.add("delete");
		       lenghtBidimensionalArray.add(0);
		       tipo_ins[iterator][0]="";
		       valore[iterator][0]="";  iterator++;
		       strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
		       // Invia query al server e ottieni risposta
		       data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
		       if(data_select.contains("#ERR:")==true){
		    	   FXMLDocumentController.util.alertWindow( Alert.AlertType.ERROR,"ERRORE","",data_select); 
		    	   return false;
		       }	       
		       FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
		       // Reset Opzioni e refresh Tabella
		       clear();
		       refreshLista();
	       }
	    }
		return false;
	}

	@FXML
    void btnEliminaVascaVE(ActionEvent event) {
		int idriga = table_vasca_ve.getSelectionModel().getSelectedIndex();
		if(idriga!=-1) {
			lista_prodotti_sfusi.remove(idriga);
			table_vasca_ve.setItems(lista_prodotti_sfusi);
		}
	}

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

    @FXML
    void btnResettaOperazione(ActionEvent event) {
         clear();
    }

    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try{
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaMVV.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene;
            scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaMVVController controller = (RicercaMVVController) loader.getController();
            stage.initModality(Modality.APPLICATION_MODAL);

            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON=controller.getResult();
            if(resultJSON.equals("")){
                refreshLista();
            }else{
                 String r="";
                 if(resultJSON.equals("#ERR:") == false){
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    int i=0;
                    while(i<arrayJson.length()){
                        try{
                            JSONObject rec=arrayJson.getJSONObject(i);
                            String data_trasp= rec.get("data_trasporto").toString().replace("null","");
                            String destinatario = rec.get("dest_codice").toString().replace("null","");
                            String numero_mvvtest = rec.get("numeromvvtest").toString().replace("null","");
                            String numero_mvvreale = rec.get("numeromvvreale").toString().replace("null","");
                            String marca_temptest = rec.get("marcatemporaletest").toString().replace("null","");
                            String marca_tempreale = rec.get("marcatemporalereale").toString().replace("null","");
                            String acquirente = rec.get("acq_codice").toString().replace("null","");
                            String statoinviomvvtest = rec.get("stato_inviotest").toString().replace("null","");
                            String statoinviomvvreale = rec.get("stato_invioreale").toString().replace("null","");
                            String id = rec.get("id").toString().replace("null","");
                            boolean invio=false;
                            if(numero_mvvreale.equals("")==false) {
                                invio=true;
                            }
                            lista_operazioni.add(new ColumnTableOperazioneMVV(Integer.parseInt(id),data_trasp, destinatario, numero_mvvtest, numero_mvvreale,acquirente,invio
                                  ));
                            i=i+1;
                        }catch(Exception ex){
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    table_operazioni.setItems(lista_operazioni);
                  }else{
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",resultJSON.replace("#ERR:",""));
                    return;
                  }
            }
        }catch (IOException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
            return;
        }
    }

    @FXML
    void btnSalvaOperazione(ActionEvent event) {
        // 1 - Init the Asyc-object
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        // 2 - Add the finish method-handler ( with implementation of the result )
        wd.addTaskEndNotification(result -> {
            try{
                if (wd.labelWord.contains("#ERR")) {
                    if (wd.labelWord.contains("#ERR: Validazione ")){
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "VALIDAZIONE", wd.labelWord);
                    }else{
                     FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                 }
            } else {
                    //ricarica la pagina
                    clear();
                    refreshLista();
                 FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
            }
                wd = null;
            }catch(Exception e){}

        });

        // 1 - Start the Async-task to execute the method and send his implementation (Worker Process)
        wd.exec("123", inputParam -> {
            try {
               salva();
            } catch (Exception ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
            }
            return 1;
        });
    }

    private void riempiEbacchus(String id_testata) throws JSONException{
        lista_ebaccus.clear();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select="";
        lastID.add(false);
        String str ="SELECT a.codice,b.PAESE AS descrizione FROM mvv_ebacchus AS a LEFT JOIN sian_t_ebacchus AS b ON a.codice=b.CODICE "+
                "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' "+
                "AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "+
                "AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' "+"AND id_testatamvv="+id_testata;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);
        data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        //controllo e reimposto dati in tabella
        if(data_select.contains("#ERR:")==false) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++) {
                JSONObject rec=arrayJson.getJSONObject(i);
                String codice= rec.get("codice").toString().replace("null","");
                String descrizione = rec.get("descrizione").toString().replace("null","");
                lista_ebaccus.add(new ColumnTableCodiceDescrizione(i,codice,descrizione));
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",  data_select);
        }
    }

    @FXML
    void btnModificaOperazione(ActionEvent event)  {
        ColumnTableOperazioneMVV oper=table_operazioni.getSelectionModel().getSelectedItem();
        if(oper!=null) {
            try {
                if (oper.getColumn_checked() == false) {
                    clear();
                    modifica(oper.getColumn_id(), false);
                }
            } catch (JSONException | ParseException ex) {
                Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    // =========== REFRESH LISTA =====================================================================
    private void refreshLista() throws JSONException {
        lista_operazioni.clear();
        table_operazioni.getItems().clear();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select="";
        lastID.add(false);
        String str ="SELECT id,data_trasporto,dest_codice,acq_codice,"
                 + "stato_inviotest,marcatemporaletest,"
                + "stato_invioreale,marcatemporalereale,numeromvvtest,numeromvvreale FROM mvv_testata WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' "+
                 "AND sotto_az='"+ FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "+
                 "AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);
        data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        //controllo e reimposto dati in tabella
        if(data_select.contains("#ERR:")==false) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++) {
               JSONObject rec = arrayJson.getJSONObject(i);
               String data_trasp= rec.get("data_trasporto").toString().replace("null","");
                String destinatario = rec.get("dest_codice").toString().replace("null","");
                String numero_mvv = rec.get("numeromvvtest").toString().replace("null","");
                String numero_mvvreale = rec.get("numeromvvreale").toString().replace("null","");
                String marca_temptest = rec.get("marcatemporaletest").toString().replace("null","");
                String marca_tempreale = rec.get("marcatemporalereale").toString().replace("null","");
                String acquirente = rec.get("acq_codice").toString().replace("null","");
                String statoinviomvvtest = rec.get("stato_inviotest").toString().replace("null","");
                String statoinviomvvreale = rec.get("stato_invioreale").toString().replace("null","");
                String id = rec.get("id").toString().replace("null","");
                   boolean invio=true;
               if( statoinviomvvreale.equals("") || statoinviomvvreale.equals("PRONTO") || statoinviomvvreale.equals("NON PRONTO")  ) {
                   invio=false;
               }
               lista_operazioni.add(new ColumnTableOperazioneMVV(Integer.parseInt(id),data_trasp, destinatario, numero_mvv, numero_mvvreale,acquirente,invio));
            }
            table_operazioni.refresh();
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",  data_select);
        }
    }

    /**
     * Reads every form value as a string, using "" for an empty selection or picker. Blocking
     * problems go into wd.labelWord and stop the save. Otherwise the flags are normalised to
     * "0"/"1" and insert or update is called depending on flag_modifica.
     */
    private void salva() throws IOException, URISyntaxException, JSONException {

        HashMap lis = FXMLDocumentController.util.getParameters();
        // Each flag must be in the parameter map as a Boolean. Casting the null of a missing key
        // to boolean throws NullPointerException before any field is read.
        boolean OBBL_TITOLO_ALCOL_TOT_MVV = (boolean) lis.get("OBBL_TITOLO_ALCOL_TOT_MVV");
        boolean OBBL_TITOLO_ALCOL_EFF_MVV = (boolean) lis.get("OBBL_TITOLO_ALCOL_EFF_MVV");
        boolean OBBL_TITOLO_ALCOL_POT_MVV = (boolean) lis.get("OBBL_TITOLO_ALCOL_POT_MVV");
 
        String tipo_dest = "";
        // With no selection the type stays empty. When a toggle is selected, its user data
        // supplies the value, so every toggle in the group needs user data set.
        if (group_destinatario.getSelectedToggle() != null) {
            tipo_dest = group_destinatario.getSelectedToggle().getUserData().toString();
        }
        String tipo_trasp = "";
        if (group_trasp.getSelectedToggle() != null) {
            tipo_trasp = group_trasp.getSelectedToggle().getUserData().toString();
        }
        String tipo_ldest = "";
        if (group_ldest.getSelectedToggle() != null) {
            tipo_ldest = group_ldest.getSelectedToggle().getUserData().toString();
        }
        String tipo_lsped = "";
        String numero_identificativolocale = editText_numeroidentificativodraft.getText().trim();
        String tipo_vend = "";
        if (group_vend.getSelectedToggle() != null) {
            tipo_vend = group_vend.getSelectedToggle().getUserData().toString();
        }
        String tipo_acq = "";
        if (group_acq.getSelectedToggle() != null) {
            tipo_acq = group_acq.getSelectedToggle().getUserData().toString();
        }
        String ultinfo_linguacert = "";
        if (cmbx_ultinfo_linguacert.getSelectionModel().getSelectedItem() != null) {
            ultinfo_linguacert = cmbx_ultinfo_linguacert.getSelectionModel().getSelectedItem().getCodice();
        }
 
        String cap_vend = editText_cap_vend.getText().trim();
        String cap_acq = editText_cap_acq.getText().trim();
        String cap_dest = editText_cap_dest.getText();
        String cap_ldest = editText_cap_ldest.getText();
        String cap_lsped = editText_cap_lsped.getText();
        String cap_trasp = editText_cap_trasp.getText();
        String conducente_cell = editText_cellulare_conducente.getText();
        String cuaa_acq = editText_codfiscpiva_acq.getText();
        String cuaa_dest = editText_codfiscpiva_dest.getText();
        String cuaa_ldest = editText_codfiscpiva_ldest.getText();
        String cuaa_lsped = editText_codfiscpiva_lsped.getText();
        String cuaa_trasp = editText_codfiscpiva_trasp.getText();
        String cuaa_vend = editText_codfiscpiva_vend.getText();
        String codice_acq = editText_codice_acq.getText();
        String codice_ldest = editText_codice_ldest.getText();
        String codice_dest = editText_codice_dest.getText();
        String codice_lsped = editText_codice_lsped.getText();
        String codice_trasp = editText_codice_trasp.getText();
        String codice_vend = editText_codice_vend.getText();
        String cognome_acq = editText_cognome_acq.getText();
        String conducente_cognome = editText_cognome_conducente.getText();
        String cognome_dest = editText_cognome_dest.getText();
        String cognome_ldest = editText_cognome_ldest.getText();
        String cognome_lsped = "";
        String cognome_trasp = editText_cognome_trasp.getText();
        String cognome_vend = editText_cognome_vend.getText();
        String conducente_email = editText_email_conducente.getText();
        String icqrf_ldest = editText_icqrf_ldest.getText();
        String icqrf_lsped = editText_icqrf_lsped.getText();
        String icqrf_dest = editText_icqrf_dest.getText();
        String icqrf_vend = editText_icqrf_vend.getText();
        String icqrf_acq = editText_icqrf_acq.getText();
        String icqrf_trasp = editText_icqrf_trasp.getText();
        String indirizzo_acq = editText_indirizzo_acq.getText();
        String indirizzo_dest = editText_indirizzo_dest.getText();
        String indirizzo_ldest = editText_indirizzo_ldest.getText();
        String indirizzo_lsped = editText_indirizzo_lsped.getText();
        String indirizzo_trasp = editText_indirizzo_trasp.getText();
        String indirizzo_vend = editText_indirizzo_vend.getText();
        String nome_acq = editText_nome_acq.getText();
        String conducente_nome = editText_nome_conducente.getText();
        String nome_dest = editText_nome_dest.getText();
        String nome_ldest = editText_nome_ldest.getText();
        String nome_lsped = "";
        String nome_trasp = editText_nome_trasp.getText();
        String nome_vend = editText_nome_vend.getText();
        String email_dest = editText_email_dest.getText();
        String seed = editText_seed.getText().trim();
        String seed_dest = editText_seeddest.getText().trim();
        String conducecente_prefisso = editText_prefisso_conducente.getText();
        // Combos contribute their code, not their description; an empty string stands for no
        // selection.
        String provincia_acq = "";
        if (cmbx_provincia_acq.getSelectionModel().getSelectedItem() != null) {
            provincia_acq = cmbx_provincia_acq.getSelectionModel().getSelectedItem().getCodice();
        }
        String provincia_dest = "";
        if (cmbx_provincia_dest.getSelectionModel().getSelectedItem() != null) {
            provincia_dest = cmbx_provincia_dest.getSelectionModel().getSelectedItem().getCodice();
        }
        String provincia_ldest = "";
        if (cmbx_provincia_ldest.getSelectionModel().getSelectedItem() != null) {
            provincia_ldest = cmbx_provincia_ldest.getSelectionModel().getSelectedItem().getCodice();
        }
        String provincia_lsped = "";
        if (cmbx_provincia_lsped.getSelectionModel().getSelectedItem() != null) {
            provincia_lsped = cmbx_provincia_lsped.getSelectionModel().getSelectedItem().getCodice();
        }
        String provincia_trasp = "";
        if (cmbx_provincia_trasp.getSelectionModel().getSelectedItem() != null) {
            provincia_trasp = cmbx_provincia_trasp.getSelectionModel().getSelectedItem().getCodice();
        }
        String provincia_vend = "";
        if (cmbx_provincia_vend.getSelectionModel().getSelectedItem() != null) {
            provincia_vend = cmbx_provincia_vend.getSelectionModel().getSelectedItem().getCodice();
        }
        String ragsoc_acq = editText_ragsoc_acq.getText();
        String ragsoc_dest = editText_ragsoc_dest.getText();
        String ragsoc_ldest = editText_ragsoc_ldest.getText();
        String ragsoc_lsped = "";
        String ragsoc_trasp = editText_ragsoc_trasp.getText();
        String ragsoc_vend = editText_ragsoc_vend.getText();
        String trasp_rimorchio = editText_trasp_rimorchio.getText();
        String trasp_targa = editText_trasp_targa.getText();
        String trasp_causale = "";
        if (cmb_trasp_causale.getSelectionModel().getSelectedItem() != null) {
            trasp_causale = cmb_trasp_causale.getSelectionModel().getSelectedItem().getCodice();
        }
        String comuneistat_acq = "";
        if (cmbx_comuneistat_acq.getSelectionModel().getSelectedItem() != null) {
            comuneistat_acq = cmbx_comuneistat_acq.getSelectionModel().getSelectedItem().getCodice();
        }
        String comuneistat_dest = "";
        if (cmbx_comuneistat_dest.getSelectionModel().getSelectedItem() != null) {
            comuneistat_dest = cmbx_comuneistat_dest.getSelectionModel().getSelectedItem().getCodice();
        }
        String comuneistat_ldest = "";
        if (cmbx_comuneistat_ldest.getSelectionModel().getSelectedItem() != null) {
            comuneistat_ldest = cmbx_comuneistat_ldest.getSelectionModel().getSelectedItem().getCodice();
        }
        String comuneistat_lsped = "";
        if (cmbx_comuneistat_lsped.getSelectionModel().getSelectedItem() != null) {
            comuneistat_lsped = cmbx_comuneistat_lsped.getSelectionModel().getSelectedItem().getCodice();
        }
        String comuneistat_trasp = "";
        if (cmbx_comuneistat_trasp.getSelectionModel().getSelectedItem() != null) {
            comuneistat_trasp = cmbx_comuneistat_trasp.getSelectionModel().getSelectedItem().getCodice();
        }
        String comuneistat_vend = "";
        if (cmbx_comuneistat_vend.getSelectionModel().getSelectedItem() != null) {
            comuneistat_vend = cmbx_comuneistat_vend.getSelectionModel().getSelectedItem().getCodice();
        }
        String stato_acq = "";
        if (cmbx_stato_acq.getSelectionModel().getSelectedItem() != null) {
            stato_acq = cmbx_stato_acq.getSelectionModel().getSelectedItem().getCodice();

        }
        String stato_dest = "";
        if (cmbx_stato_dest.getSelectionModel().getSelectedItem() != null) {
            stato_dest = cmbx_stato_dest.getSelectionModel().getSelectedItem().getCodice();
        }
        String stato_ldest = "";
        if (cmbx_stato_ldest.getSelectionModel().getSelectedItem() != null) {
            stato_ldest = cmbx_stato_ldest.getSelectionModel().getSelectedItem().getCodice();
        }
        String stato_lsped = "";
        if (cmbx_stato_lsped.getSelectionModel().getSelectedItem() != null) {
            stato_lsped = cmbx_stato_lsped.getSelectionModel().getSelectedItem().getCodice();
        }
        String stato_trasp = "";
        if (cmbx_stato_trasp.getSelectionModel().getSelectedItem() != null) {
            stato_trasp = cmbx_stato_trasp.getSelectionModel().getSelectedItem().getCodice();
        }
        String stato_vend = "";
        if (cmbx_stato_vend.getSelectionModel().getSelectedItem() != null) {
            stato_vend = cmbx_stato_vend.getSelectionModel().getSelectedItem().getCodice();
        }
        String trasp_mezzo = "";
        if (cmbx_trasp_mezzo.getSelectionModel().getSelectedItem() != null) {
            trasp_mezzo = cmbx_trasp_mezzo.getSelectionModel().getSelectedItem().getCodice();
        }
        String ultinfo_statoue = "";
        if (cmbx_ultinfo_statoue.getSelectionModel().getSelectedItem() != null) {
            ultinfo_statoue = cmbx_ultinfo_statoue.getSelectionModel().getSelectedItem().getCodice();
        }

        // A checkbox's selectedProperty yields a non-null Boolean, so flag29 ends up as "true" or
        // "false". The empty default only survives if no value is read; the string is converted to
        // "0"/"1" after validation.
        String flag29 = "";
        if (chk_flag29.selectedProperty().getValue() != null) {
            flag29 = chk_flag29.selectedProperty().getValue().toString();

        }
        String flag33 = "";
        if (chk_flag33.selectedProperty().getValue() != null) {
            flag33 = chk_flag33.selectedProperty().getValue().toString();
        }
        // The person type defaults to "F"; a checked societa box turns it into "G".
        String tipopers_acq = "F";
        if (chk_societa_acq.selectedProperty().getValue() != null) {
            if (chk_societa_acq.selectedProperty().getValue() == true) {
                tipopers_acq = "G";
            }
        }
        String tipopers_dest = "F";
        if (chk_societa_dest.selectedProperty().getValue() != null) {
            if (chk_societa_dest.selectedProperty().getValue() == true) {
                tipopers_dest = "G";
            }
        }
        String tipopers_lsped = "F";
        if (chk_societa_lsped.selectedProperty().getValue() != null) {
            if (chk_societa_lsped.selectedProperty().getValue() == true) {
                tipopers_lsped = "G";
            }
        }
        String tipopers_ldest = "F";
        if (chk_societa_ldest.selectedProperty().getValue() != null) {
            if (chk_societa_ldest.selectedProperty().getValue() == true) {
                tipopers_ldest = "G";
            }
        }
        String tipopers_trasp = "F";
        if (chk_societa_trasp.selectedProperty().getValue() != null) {
            if (chk_societa_trasp.selectedProperty().getValue() == true) {
                tipopers_trasp = "G";
            }
        }
        String tipopers_vend = "F";
        if (chk_societa_vend.selectedProperty().getValue() != null) {
            if (chk_societa_vend.selectedProperty().getValue() == true) {
                tipopers_vend = "G";
            }
        }
        // Held as "true"/"false" here; tipo_cert and ultinfo_ue are derived from these strings
        // once validation passes.
        String ultinfo_b = "";
        if (chk_ultinfo_b.selectedProperty().getValue() != null) {
            ultinfo_b = chk_ultinfo_b.selectedProperty().getValue().toString();
        }
        String ultinfo_c = "";
        if (chk_ultinfo_c.selectedProperty().getValue() != null) {
            ultinfo_c = chk_ultinfo_c.selectedProperty().getValue().toString();
        }

        String ultinfo_a = "";
        if (chk_ultinfo_a.selectedProperty().getValue() != null) {
            ultinfo_a = chk_ultinfo_a.selectedProperty().getValue().toString();
        }
        String ultinfo_ue = "";
        if (chk_ultinfo_ue.selectedProperty().getValue() != null) {
            ultinfo_ue = chk_ultinfo_ue.selectedProperty().getValue().toString();
        }
        String ultinfo_cert = txt_ultinfo_cert.getText().trim();
        String ultinfo_descr = txt_ultinfo_descr.getText().trim();
        String data_iniziotrasp = "";
        String ora_iniziotrasp = "";

        // An empty picker returns null and leaves the string empty, so the blocking checks below
        // stop the save. LocalDate.toString gives the ISO form yyyy-MM-dd.
        LocalDate dt = dtp_iniziotrasp.getValue();
        LocalTime dt2 = tm_oratrasp.getValue();
        if (dt != null) {
            data_iniziotrasp = dt.toString();
        }
        if (dt2 != null) {
            ora_iniziotrasp = dt2.toString();
        }

        // Each failed check writes to the slot at count and then advances it. Capacity is 30: the
        // five header checks plus one message per product failing each enabled title check must
        // fit.
        String[] campi_vuoti = new String[30];
        int count = 0;

 

        // Blocking checks: each empty mandatory value adds one message. All failures are collected
        // so the user sees every problem at once instead of only the first.
        if (codice_dest.equals("")) {

            campi_vuoti[count] = "(Destinatario) Campo bloccante";
            count++;
        } 
        if (codice_trasp.equals("")) {

            campi_vuoti[count] = "(Trasportatore) Campo bloccante";
            count++;
        } 
        if (trasp_causale.equals("")) {

            campi_vuoti[count] = "(Trasporto Causale) Campo bloccante";
            count++;
        } 
        if (data_iniziotrasp.equals("")) {

            campi_vuoti[count] = "(Data Trasporto) Campo bloccante";
            count++;
        }
		if (ora_iniziotrasp.equals("")) {

            campi_vuoti[count] = "(Ora Trasporto) Campo bloccante";
            count++;
        }

        // verifico se il parametro per obbligare a avere un titolo alcol.eff. valorizzato è attivo 
        if (OBBL_TITOLO_ALCOL_EFF_MVV == true) {
            //controllo se il titolo alcolico è valorizzato
            //sulla lista sfuso
            for (int i = 0; i < lista_prodotti_sfusi.size(); i++) {
                // An empty title is read as "0" so it is reported as missing instead of failing to
                // parse. BigDecimal accepts only a dot as the decimal separator: "12.5" passes,
                // "0.00" becomes 0.0 and is reported, and a value such as "12,5" throws
                // NumberFormatException out of salva.
                String titoloalcoleff = lista_prodotti_sfusi.get(i).getColumn_titoloalcoleff();
                if (titoloalcoleff.equals("")) {
                    titoloalcoleff = "0";
                }
                Double valore = new BigDecimal(titoloalcoleff).doubleValue();
                // Every spelling of zero ("0", "0.0", "0.00") counts as missing. Each offending
                // product adds its own message, so the same text can appear several times.
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Eff.) Campo bloccante";
                    count++;
                } 
            }
             
            //sulla lista kg
            for (int i = 0; i < lista_prodotti_kg.size(); i++) {
                String titoloalcoleff = lista_prodotti_kg.get(i).getColumn_titoloalcoleff();
                if (titoloalcoleff.equals("")) {
                    titoloalcoleff = "0";
                }
                Double valore = new BigDecimal(titoloalcoleff).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Eff.) Campo bloccante";
                    count++;
                } 
            }

            //sulla lista imbottigliato
            for (int i = 0; i < lista_prodotti_imbo.size(); i++) {
                String titoloalcoleff = lista_prodotti_imbo.get(i).getColumn_titoloalcoleff();
                if (titoloalcoleff.equals("")) {
                    titoloalcoleff = "0";
                }
                Double valore = new BigDecimal(titoloalcoleff).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Eff.) Campo bloccante";
                    count++;
                } 
            }
        }
     

        // verifico se il parametro per obbligare a avere un titolo alcol.tot. valorizzato è attivo 
        if (OBBL_TITOLO_ALCOL_TOT_MVV == true) {
            //controllo se il titolo alcolico è valorizzato
            //sulla lista sfuso
            for (int i = 0; i < lista_prodotti_sfusi.size(); i++) {
                // Same rules as the effective-title check: empty counts as zero, and one message
                // is added per product with a zero title.
                String titoloalcoltot = lista_prodotti_sfusi.get(i).getColumn_titoloalcoltot();
                if (titoloalcoltot.equals("")) {
                    titoloalcoltot = "0";
                }
                Double valore = new BigDecimal(titoloalcoltot).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Tot.) Campo bloccante";
                    count++;
                } 
            }
             
            //sulla lista kg
            for (int i = 0; i < lista_prodotti_kg.size(); i++) {
                String titoloalcoltot = lista_prodotti_kg.get(i).getColumn_titoloalcoltot();
                if (titoloalcoltot.equals("")) {
                    titoloalcoltot = "0";
                }
                Double valore = new BigDecimal(titoloalcoltot).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Tot.) Campo bloccante";
                    count++;
                } 
            }

            //sulla lista imbottigliato
            for (int i = 0; i < lista_prodotti_imbo.size(); i++) {
                String titoloalcoltot = lista_prodotti_imbo.get(i).getColumn_titoloalcoltot();
                if (titoloalcoltot.equals("")) {
                    titoloalcoltot = "0";
                }
                Double valore = new BigDecimal(titoloalcoltot).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Tot.) Campo bloccante";
                    count++;
                } 
            }
        }
     

        // verifico se il parametro per obbligare a avere un titolo alcol.pot. valorizzato è attivo 
        if (OBBL_TITOLO_ALCOL_POT_MVV == true) {
            //controllo se il titolo alcolico è valorizzato
            //sulla lista sfuso
            for (int i = 0; i < lista_prodotti_sfusi.size(); i++) {
                // Same rules as the effective-title check, applied to the potential title on all
                // three lists.
                String titoloalcolpot = lista_prodotti_sfusi.get(i).getColumn_titoloalcolpot();
                if (titoloalcolpot.equals("")) {
                    titoloalcolpot = "0";
                }
                Double valore = new BigDecimal(titoloalcolpot).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Pot.) Campo bloccante";
                    count++;
                } 
            }
             
            //sulla lista kg
            for (int i = 0; i < lista_prodotti_kg.size(); i++) {
                String titoloalcolpot = lista_prodotti_kg.get(i).getColumn_titoloalcolpot();
                if (titoloalcolpot.equals("")) {
                    titoloalcolpot = "0";
                }
                Double valore = new BigDecimal(titoloalcolpot).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Pot.) Campo bloccante";
                    count++;
                } 
            }

            //sulla lista imbottigliato
            for (int i = 0; i < lista_prodotti_imbo.size(); i++) {
                String titoloalcolpot = lista_prodotti_imbo.get(i).getColumn_titoloalcolpot();
                if (titoloalcolpot.equals("")) {
                    titoloalcolpot = "0";
                }
                Double valore = new BigDecimal(titoloalcolpot).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Pot.) Campo bloccante";
                    count++;
                } 
            }
        }
          // Messages are written from index 0 with no gaps, so a filled first slot means at least
          // one check failed. The loop below then only has to skip the unused trailing nulls.
          if (campi_vuoti[0] != null) {
            StringBuilder builder = new StringBuilder();
            // Each message ends with CRLF so the list shows one problem per line.
            for (String s : campi_vuoti) {
                if (s != null) {
                    String f = s + "\r\n";
                    builder.append(f);
                }
            }
            // A failed validation only sets the message; nothing is inserted or updated.
            wd.labelWord = "#ERR: Validazione " + builder.toString();

        } else {

            // Only reached when both date and time are present, because an empty one blocks the
            // save earlier. LocalTime.toString prints HH:mm when seconds and nanoseconds are zero,
            // so appending ":00" gives "yyyy-MM-dd HH:mm:00" for a time entered to the minute.
            String data_trasporto = data_iniziotrasp + " " + ora_iniziotrasp + ":00";
            String tipo_cert = "";
            // The certificate type is the first checked box in the order a, b, c, and stays empty
            // when none is checked. For example, with b and c both checked the result is "b".
            if (!ultinfo_a.equals("false")) {
                tipo_cert = "a";
            } else if (!ultinfo_b.equals("false")) {
                tipo_cert = "b";
            } else if (!ultinfo_c.equals("false")) {
                tipo_cert = "c";
            }

            // Converted to the "0"/"1" form passed to insert and update: "false" becomes "0" and
            // "true" becomes "1".
            if (flag29.equals("false")) {
                flag29 = "0";
            } else {
                flag29 = "1";
            }
            if (flag33.equals("false")) {
                flag33 = "0";
            } else {
                flag33 = "1";
            }
            // Same "0"/"1" conversion as flag29 and flag33.
            if (ultinfo_ue.equals("false")) {
                ultinfo_ue = "0";
            } else {
                ultinfo_ue = "1";
            }

            // flag_modifica chooses between creating a new record and updating the one being
            // edited. Both calls receive the same normalised values.
            if (flag_modifica == false) {
                // Arguments are positional and must follow the parameter order of insert exactly.
                // The order is not uniform across parties: vend passes comuneistat before
                // provincia while the other parties pass provincia before comuneistat, and flag33
                // comes before flag29. A swap here compiles and silently stores values in the
                // wrong fields.
                insert(indirizzo_lsped, codice_lsped, cap_lsped, stato_lsped, provincia_lsped, comuneistat_lsped, cuaa_lsped, nome_lsped, cognome_lsped, ragsoc_lsped, tipo_lsped, tipopers_lsped, icqrf_lsped, flag33, flag29, codice_dest, cuaa_dest, tipo_dest, nome_dest, cognome_dest, ragsoc_dest, indirizzo_dest, provincia_dest, comuneistat_dest, cap_dest, stato_dest, tipopers_dest, icqrf_dest, codice_ldest, nome_ldest, cognome_ldest, ragsoc_ldest, indirizzo_ldest, cuaa_ldest, provincia_ldest, comuneistat_ldest, cap_ldest, stato_ldest, tipo_ldest, icqrf_ldest, tipopers_ldest, codice_vend, cuaa_vend, nome_vend, cognome_vend, ragsoc_vend, indirizzo_vend, cap_vend, comuneistat_vend, provincia_vend, stato_vend, tipo_vend, tipopers_vend, icqrf_vend, codice_acq, cuaa_acq, nome_acq, cognome_acq, ragsoc_acq, indirizzo_acq, cap_acq, provincia_acq, comuneistat_acq, stato_acq, tipo_acq, tipopers_acq, icqrf_acq, codice_trasp, nome_trasp, cognome_trasp, ragsoc_trasp, indirizzo_trasp, cap_trasp, provincia_trasp, comuneistat_trasp, stato_trasp, tipo_trasp, cuaa_trasp, tipopers_trasp, icqrf_trasp, trasp_mezzo, trasp_targa, trasp_rimorchio, conducente_nome, conducente_cognome, trasp_causale, ultinfo_descr, ultinfo_cert, data_trasporto, "", email_dest, conducente_email, conducecente_prefisso, conducente_cell, tipo_cert, ultinfo_statoue, ultinfo_linguacert, ultinfo_ue, seed, seed_dest, numero_identificativolocale);
            } else {
                // Same argument list as the insert call above; when one changes, the other must
                // change with it.
                update(indirizzo_lsped, codice_lsped, cap_lsped, stato_lsped, provincia_lsped, comuneistat_lsped, cuaa_lsped, nome_lsped, cognome_lsped, ragsoc_lsped, tipo_lsped, tipopers_lsped, icqrf_lsped, flag33, flag29, codice_dest, cuaa_dest, tipo_dest, nome_dest, cognome_dest, ragsoc_dest, indirizzo_dest, provincia_dest, comuneistat_dest, cap_dest, stato_dest, tipopers_dest, icqrf_dest, codice_ldest, nome_ldest, cognome_ldest, ragsoc_ldest, indirizzo_ldest, cuaa_ldest, provincia_ldest, comuneistat_ldest, cap_ldest, stato_ldest, tipo_ldest, icqrf_ldest, tipopers_ldest, codice_vend, cuaa_vend, nome_vend, cognome_vend, ragsoc_vend, indirizzo_vend, cap_vend, comuneistat_vend, provincia_vend, stato_vend, tipo_vend, tipopers_vend, icqrf_vend, codice_acq, cuaa_acq, nome_acq, cognome_acq, ragsoc_acq, indirizzo_acq, cap_acq, provincia_acq, comuneistat_acq, stato_acq, tipo_acq, tipopers_acq, icqrf_acq, codice_trasp, nome_trasp, cognome_trasp, ragsoc_trasp, indirizzo_trasp, cap_trasp, provincia_trasp, comuneistat_trasp, stato_trasp, tipo_trasp, cuaa_trasp, tipopers_trasp, icqrf_trasp, trasp_mezzo, trasp_targa, trasp_rimorchio, conducente_nome, conducente_cognome, trasp_causale, ultinfo_descr, ultinfo_cert, data_trasporto, "", email_dest, conducente_email, conducecente_prefisso, conducente_cell, tipo_cert, ultinfo_statoue, ultinfo_linguacert, ultinfo_ue, seed, seed_dest, numero_identificativolocale);

            }

        }
    }

    /**
     * Builds the insert batch for an MVV operation (header, eBacchus rows and product rows)
     * and sends it to the server; the outcome is written to the work indicator label.
     */
       public void insert(String lsped_indirizzo, String lsped_codice, String lsped_cap,String lsped_stato,String lsped_provincia,String lsped_comune, 
            String lsped_cuaa, String lsped_nome, String lsped_cognome,String lsped_ragsoc, String lsped_tipo,  String lsped_tipopers,String lsped_icqrf,
            String flag33 ,String flag29  ,  String dest_codice, String dest_cuaa, String dest_tipo, String dest_nome,String dest_cognome,
            String dest_ragsoc,  String dest_indirizzo, String dest_provincia, String dest_comune, String dest_cap, String dest_stato, 
            String dest_tipopers,String dest_icqrf,
            String ldest_codice,String ldest_nome,String ldest_cognome,String ldest_ragsoc,String ldest_indirizzo,String ldest_cuaa,String ldest_provincia,
            String ldest_comune,String ldest_cap,String ldest_stato,String ldest_tipo,String ldest_icqrf,String ldest_tipopers,
            String vend_codice, String vend_cuaa, String vend_nome, String vend_cognome, String vend_ragsoc, String vend_indirizzo, 
            String  vend_cap, String  vend_comune, String  vend_provincia, String  vend_stato, String  vend_tipo, String  vend_tipopers,
            String vend_icqrf,
            String  acq_codice, String  acq_cuaa, String  acq_nome, String  acq_cognome,String  acq_ragsoc, String  acq_indirizzo,
            String acq_cap,String acq_provincia, String acq_comune,String  acq_stato,String  acq_tipo, String  acq_tipopers,String acq_icqrf,        
            String trasp_codice, String trasp_nome, String trasp_cognome,String trasp_ragsoc,
            String  trasp_indirizzo, String  trasp_cap,String trasp_provincia,String  trasp_comune,String trasp_stato,String  trasp_tipo,               
            String  trasp_cuaa, String  trasp_tipopers, String  trasp_icqrf,               
           String  tipologia_mezzo,String  mezzo_targa,String rimorchio_targa, String  cond_nome,String cond_cognome,
            String  causale_trasporto, String  altre_info,String  note_altreinfo,String data_trasporto,String  note_ulteriori,
            String dest_email,String cond_email,String prefisso_cell_trasportatore,String  cell_trasportatore, 
            String tipo_cert ,String stato_cert,String  lingua_cert,String flag_ue,String  seed,String seed_dest,
            String  numero_identificativolocale) {
        
   
        try {
             
         
            // Next free row of tipo_ins and valore; it advances once per builder call.
            int iterator = 0;
            FXMLDocumentController.util.getParameters();
         
            
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String json = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            String mx_art = "";
            // Reserves one slot per statement group: the header, the @id_oper statement, one per
            // eBacchus row and one per product row, plus docsMX.size(). Example: empty docsMX, 1
            // eBacchus row, 2 kg, 1 sfusi and 0 imbo products gives 0 + 2 + 0 + 2 + 1 + 1 = 6
            // rows. Kg rows skipped by the unit check and imbo rows with a lookup error use no
            // slot, so the rows from iterator onward keep their null cells.
            int  num_righe = docsMX.size() + 2 + lista_prodotti_imbo.size() + lista_prodotti_kg.size() + lista_prodotti_sfusi.size()+lista_ebaccus.size();

            // 120 cells per row is only the initial width. Every row filled from sqlUtil is
            // replaced by an array of that statement's own length.
            tipo_ins = new String[num_righe][120];
            valore = new String[num_righe][120];

            // An empty carrier phone becomes "0" before the header is built. A null
            // cell_trasportatore throws a NullPointerException here, which the catch below does
            // not handle.
            if (cell_trasportatore.equals("")) {
                cell_trasportatore = "0";
            }

           
            //inserisco l'occorrenza di MVV_OPER ------------------------------------------------------------------------------------------------        
            FXMLDocumentController.sqlUtil.insertMVVtesta(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, lsped_indirizzo, lsped_codice, lsped_cap, lsped_stato, lsped_provincia, lsped_comune, lsped_cuaa, lsped_nome, lsped_cognome, lsped_ragsoc, lsped_tipo, lsped_tipopers, lsped_icqrf, // DATI SPEDIZIONIERE
                    flag33 , flag29  , dest_codice, dest_cuaa, dest_tipo, dest_nome, dest_cognome, dest_ragsoc, dest_indirizzo, dest_provincia, dest_comune, dest_cap, dest_stato, dest_tipopers, dest_icqrf, // DATI DESTINATARI
                   ldest_codice, ldest_nome, ldest_cognome, ldest_ragsoc, ldest_indirizzo, ldest_cuaa, ldest_provincia,ldest_comune, ldest_cap, ldest_stato, ldest_tipo, ldest_icqrf, ldest_tipopers,// DATI DESTINATARI LUOGO
                    vend_codice, vend_cuaa, vend_nome, vend_cognome, vend_ragsoc, vend_indirizzo,  vend_cap,  vend_comune,  vend_provincia,  vend_stato,  vend_tipo,  vend_tipopers,  vend_icqrf, // DATI VENDITORE
                    acq_codice, acq_cuaa, acq_nome, acq_cognome, acq_ragsoc, acq_indirizzo, acq_cap, acq_provincia, acq_comune,  acq_stato, acq_tipo, acq_tipopers, acq_icqrf, // DATI ACQUIRENTE
                    trasp_codice, trasp_nome, trasp_cognome, trasp_ragsoc, trasp_indirizzo, trasp_cap, trasp_provincia, 
                    trasp_comune, trasp_stato, trasp_tipo, trasp_cuaa, trasp_tipopers, trasp_icqrf, // DATI TRASPORTATORE
                    tipologia_mezzo,  mezzo_targa, rimorchio_targa, // DATI MEZZO TRASPORTO                    
                    cond_nome, cond_cognome, // DATI CONDUCENTE
                    causale_trasporto,  altre_info, note_altreinfo,data_trasporto,
                        note_ulteriori, // DATI TRASPORTO
                    dest_email,  cond_email,  prefisso_cell_trasportatore, cell_trasportatore, tipo_cert, stato_cert,
                    lingua_cert, flag_ue,  "0","","I", "","","","","","","","","",seed,seed_dest,numero_identificativolocale, check_peceemergenza.isSelected() ? "1" : "0", editText_numeromvvcartaceo.getText().trim(), dtp_datamvvcartaceo.getValue() == null ? "" : dtp_datamvvcartaceo.getValue().toString()) ;                
            // sqlUtil hands back the statement built by its last insert call through its public
            // lists. They are copied right after each call, before the next call on sqlUtil. The
            // four lists stay parallel, with one entry per statement, while tipo_ins and valore
            // take one row per call at iterator.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
          
            //variabile per estrarre l'id della tabella appena inserita-----------------------------------------------------------------
            lastID.add(false);
            tipoSQL.add("insert");
            // Stores the id generated by the header insert in the MySQL session variable @id_oper,
            // which every eBacchus and product row below passes as its parent key. It must stay
            // directly after the header statement, because any later insert in the batch changes
            // LAST_INSERT_ID(). The variable only holds if the whole batch runs on one connection.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            // This statement binds no values: its length entry is 0 and its slot holds a single
            // empty cell.
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
            
            //eBacchus------------------------------------------------------------------------------------------------------------------
            for (int i = 0; i < lista_ebaccus.size(); i++) {
                 // Each eBacchus row references the header through @id_oper, so this loop must
                 // come after the SET statement.
                 FXMLDocumentController.sqlUtil.insertMVVEbaccus("@id_oper", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, lista_ebaccus.get(i).getColumn_codice());
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            }
//prodotti Kg            
            for (int i = 0; i < lista_prodotti_kg.size(); i++) {
                String prodotto = lista_prodotti_kg.get(i).getColumn_prodotto();
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                String prodotto_mx = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
                String res= FXMLDocumentController.ricerca.getSianAnaProdotto(lista_prodotti_kg.get(i).getColumn_prodotto());                 
                
            int flg_invio=0;
                String titolo_alcoltot = lista_prodotti_kg.get(i).getColumn_titoloalcoltot();
                String titolo_alcolpot = lista_prodotti_kg.get(i).getColumn_titoloalcolpot();
                String titolo_alcoleff = lista_prodotti_kg.get(i).getColumn_titoloalcoleff();
                String percigp = lista_prodotti_kg.get(i).getColumn_percigp();
                            CodiceDescrizione cd = lista_prodotti_kg.get(i).getColumn_tenorezucchero();
                            String tenore_zucchero = "";
                            if (cd != null) {
                                tenore_zucchero = cd.getCodice();
                            }
                            String num_colli = lista_prodotti_kg.get(i).getColumn_numcolli();
                            String numeroimb = lista_prodotti_kg.get(i).getColumn_numeroimb();
                          String capacitaimb = lista_prodotti_kg.get(i).getColumn_capacitaimb();
                            String umimb = "";
                            cd = lista_prodotti_kg.get(i).getColumn_umcapacitaimb();
                            if (cd != null) {
                                umimb = cd.getCodice();
                            }
                            String codice_nomenclatura = "";
                            cd = lista_prodotti_kg.get(i).getColumn_codicen();
                            if (cd != null) {
                                codice_nomenclatura = cd.getCodice();
                            }
                            // Quantities go into the batch negated. For example, 150.0 becomes
                            // "-150.0".
                            String qta = String.valueOf(lista_prodotti_kg.get(i).getColumn_qtaKg() * -1);
                            String num_prot = lista_prodotti_kg.get(i).getColumn_numprot();
                            String lotto = lista_prodotti_kg.get(i).getColumn_lotto();
                            String codice_vasca = lista_prodotti_kg.get(i).getColumn_codiceVasca();
                            String gg_invecchiamento = lista_prodotti_kg.get(i).getColumn_gginvecchiamento();
                            String um_riga = "";
              if (lista_prodotti_kg.get(i).getColumn_um() != null) {
                                um_riga = lista_prodotti_kg.get(i).getColumn_um().getCodice();
                            }
                            String tipo_prodotto = "";
                            if (lista_prodotti_kg.get(i).getColumn_tipoprodotto() != null) {
                                tipo_prodotto = lista_prodotti_kg.get(i).getColumn_tipoprodotto().getCodice();
                            }
                            String ente_cert = "";
                            cd = lista_prodotti_kg.get(i).getColumn_entecert();
                            if (cd != null) {
                                // The certifying body is stored by its description, while the
                                // other coded fields use getCodice().
                                ente_cert = cd.getDescrizione();
                            }
                            String data_ido = "";
                            Date dt = lista_prodotti_kg.get(i).getColumn_dataido();
                            if (dt != null) {
                                // Stored as yyyy-MM-dd, and empty when the row has no date.
                                data_ido = new SimpleDateFormat("yyyy-MM-dd").format(dt);
                            }
                           
                           // A lookup error on a kg product ends the whole method before anything
                           // is sent, since the batch only goes to the server at the end. The
                           // header and the rows queued so far are dropped, and the label shows
                           // the error.
                           if (res.contains("#ERR")) {
                              wd.labelWord="#ERR:"+res;
                               return;
                            }            
                            JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                            String stato_fisico="";
                            String volumeNominale="";
                            String massaVolumica="";
                            // With several JSON objects, the values of the last one win. mx_art is
                            // a method-level variable, so it keeps the value from the last product
                            // that had one. A key missing from an object throws JSONException,
                            // which ends the method through the catch below with nothing sent.
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.getJSONObject(j);
                                stato_fisico=obj.getString("sian_cod_stato_fisico");
                                volumeNominale=String.valueOf(obj.getDouble("sian_volume_nominale"));
                                massaVolumica=String.valueOf(obj.getDouble("sian_massa_volumica"));
                                mx_art=obj.getString("mx_art");
                            }
                            if(volumeNominale.equals("")||volumeNominale.equals("null")) volumeNominale="0.0";
                            if(massaVolumica.equals("0.0")||massaVolumica.equals("")||massaVolumica.equals("null")||massaVolumica.equals("99")) massaVolumica="0.0";
                              
                           
                            // The send flag goes into the batch as "1" or "0".
                            if (lista_prodotti_kg.get(i).getColumn_invio()) {flg_invio = 1;} else {flg_invio = 0;}
            
            
            // Rows in lista_prodotti_kg whose category unit is neither kg nor g (in any case) are
            // skipped after all lookups, without using a batch slot. um must not be null, because
            // the NullPointerException from toLowerCase is not among the caught exceptions.
            if (!um.toLowerCase().equals("kg") && !um.toLowerCase().equals("g")) {continue;}
           
            
            
      // "K" marks rows from lista_prodotti_kg; the sfusi and imbo loops pass "S" and "I".
      FXMLDocumentController.sqlUtil.insert_mvvcorpo("@id_oper",prodotto,titolo_alcoltot,titolo_alcolpot,titolo_alcoleff,tenore_zucchero,
            num_colli,numeroimb,
           codice_nomenclatura,qta,umimb,capacitaimb,num_prot,data_ido,ente_cert,gg_invecchiamento,prodotto_mx,lotto,codice_vasca
            ,FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF, String.valueOf(flg_invio),  "K",   percigp,FXMLDocumentController.GLOBAL_CODCOMM,tipo_prodotto,um_riga);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
                          
            }    
            
            
            //prodotti sfusi
           for (int i = 0; i < lista_prodotti_sfusi.size(); i++) {               
                // Unlike the kg loop, this loop applies no unit check, so every row is queued.
                String prodotto = lista_prodotti_sfusi.get(i).getColumn_prodotto();
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                String prodotto_mx = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
                 String res= FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);          
            int flg_invio = 0;
             // As in the kg loop, an error here drops the whole batch.
             if (res.contains("#ERR")) {
                              wd.labelWord =  "#ERR:"+res;
                               return;
                            }       
              JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                            String stato_fisico="";
                            String volumeNominale="";
                            String massaVolumica="";
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.getJSONObject(j);
                                stato_fisico=obj.getString("sian_cod_stato_fisico");
                                volumeNominale=String.valueOf(obj.getDouble("sian_volume_nominale"));
                                massaVolumica=String.valueOf(obj.getDouble("sian_massa_volumica"));
                                mx_art=obj.getString("mx_art");
                            }
                            if(volumeNominale.equals("")||volumeNominale.equals("null")) volumeNominale="0.0";
                            if(massaVolumica.equals("0.0")||massaVolumica.equals("")||massaVolumica.equals("null")||massaVolumica.equals("99")) massaVolumica="0.0";
                              
                String titolo_alcoltot = lista_prodotti_sfusi.get(i).getColumn_titoloalcoltot();
                String titolo_alcolpot = lista_prodotti_sfusi.get(i).getColumn_titoloalcolpot();
                String titolo_alcoleff = lista_prodotti_sfusi.get(i).getColumn_titoloalcoleff();
                CodiceDescrizione cd = lista_prodotti_sfusi.get(i).getColumn_tenorezucchero();
                String percigp = lista_prodotti_sfusi.get(i).getColumn_percigp();
                String tenore_zucchero = "";
                if (cd != null) {
                    tenore_zucchero = cd.getCodice();
                }
                String num_colli = lista_prodotti_sfusi.get(i).getColumn_numcolli();
                String numeroimb = lista_prodotti_sfusi.get(i).getColumn_numeroimb();
               String  capacitaimb = lista_prodotti_sfusi.get(i).getColumn_capacitaimb();
                String umimb = "";
                cd = lista_prodotti_sfusi.get(i).getColumn_umcapacitaimb();
                if (cd != null) {
                    umimb = cd.getCodice();
                }
                String codice_nomenclatura = "";
                cd = lista_prodotti_sfusi.get(i).getColumn_codicen();
                if (cd != null) {
                    codice_nomenclatura = cd.getCodice();
                }
                String qta = String.valueOf(lista_prodotti_sfusi.get(i).getColumn_qtaKg() * -1);
                String num_prot = lista_prodotti_sfusi.get(i).getColumn_numprot();
                String lotto = lista_prodotti_sfusi.get(i).getColumn_lotto();
                String codice_vasca = lista_prodotti_sfusi.get(i).getColumn_codiceVasca();
                String gg_invecchiamento = lista_prodotti_sfusi.get(i).getColumn_gginvecchiamento();
                String ente_cert = "";
                cd = lista_prodotti_sfusi.get(i).getColumn_entecert();
                if (cd != null) {
                    ente_cert = cd.getDescrizione();
                }
                String data_ido = "";
                Date dt = lista_prodotti_sfusi.get(i).getColumn_dataido();
                if (dt != null) {
                    data_ido = new SimpleDateFormat("yyyy-MM-dd").format(dt);
                }
                 if (lista_prodotti_sfusi.get(i).getColumn_invio()) {flg_invio = 1;} else {flg_invio = 0;}
                 String um_riga = "";
                              if (lista_prodotti_sfusi.get(i).getColumn_um() != null) {
                                  um_riga = lista_prodotti_sfusi.get(i).getColumn_um().getCodice();
                              }
                                 String tipo_prodotto = "";
                               if (lista_prodotti_sfusi.get(i).getColumn_tipoprodotto() != null) {
                                   tipo_prodotto = lista_prodotti_sfusi.get(i).getColumn_tipoprodotto().getCodice();
                               }                   
            FXMLDocumentController.sqlUtil.insert_mvvcorpo("@id_oper",prodotto,titolo_alcoltot,titolo_alcolpot,titolo_alcoleff,tenore_zucchero,
            num_colli,numeroimb,
           codice_nomenclatura,qta,umimb,capacitaimb,num_prot,data_ido,ente_cert,gg_invecchiamento,prodotto_mx,lotto,codice_vasca
            , FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, String.valueOf(flg_invio),   "S",  percigp,FXMLDocumentController.GLOBAL_CODCOMM,
                                         tipo_prodotto,  um_riga);            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            
           }
            
            
            
           //prodotti imbottigliati
           for (int i = 0; i < lista_prodotti_imbo.size(); i++) {
                  String prodotto = lista_prodotti_imbo.get(i).getColumn_prodotto();                 
                String res= FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);                 
            int flg_invio = 0;
             // Unlike the kg and sfusi loops, a lookup error here skips only this product, and the
             // rest of the batch is still sent.
             if (!res.contains("#ERR")) {                                                              
              JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                            String stato_fisico="";
                            String volumeNominale="";
                            String massaVolumica="";
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.getJSONObject(j);
                                stato_fisico=obj.getString("sian_cod_stato_fisico");
                                volumeNominale=String.valueOf(obj.getDouble("sian_volume_nominale"));
                                massaVolumica=String.valueOf(obj.getDouble("sian_massa_volumica"));                            
                            }
                            if(volumeNominale.equals("")||volumeNominale.equals("null")) volumeNominale="0.0";
                            if(massaVolumica.equals("0.0")||massaVolumica.equals("")||massaVolumica.equals("null")||massaVolumica.equals("99")) massaVolumica="0.0";
                              
            double step3_qta = lista_prodotti_imbo.get(i).getColumn_qtaKg();
                
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                
                String titolo_alcoltot = lista_prodotti_imbo.get(i).getColumn_titoloalcoltot();
                String titolo_alcolpot = lista_prodotti_imbo.get(i).getColumn_titoloalcolpot();
                String titolo_alcoleff = lista_prodotti_imbo.get(i).getColumn_titoloalcoleff();
                CodiceDescrizione cd = lista_prodotti_imbo.get(i).getColumn_tenorezucchero();
                String percigp = lista_prodotti_imbo.get(i).getColumn_percigp();
                String tenore_zucchero = "";
                if (cd != null) {
                    tenore_zucchero = cd.getCodice();
                }
                String num_colli = lista_prodotti_imbo.get(i).getColumn_numcolli();
                String numeroimb = lista_prodotti_imbo.get(i).getColumn_numeroimb();
                String  capacitaimb = lista_prodotti_imbo.get(i).getColumn_capacitaimb();
                String umimb = "";
                cd = lista_prodotti_imbo.get(i).getColumn_umcapacitaimb();
                if (cd != null) {
                    umimb = cd.getCodice();
                }
                String codice_nomenclatura = "";
                cd = lista_prodotti_imbo.get(i).getColumn_codicen();
                if (cd != null) {
                    codice_nomenclatura = cd.getCodice();
                }
                // Same sign rule as the other loops: the quantity goes in negated.
                String qta = String.valueOf(step3_qta * -1);
                String num_prot = lista_prodotti_imbo.get(i).getColumn_numprot();
                String lotto = lista_prodotti_imbo.get(i).getColumn_lotto();
                String codice_vasca = lista_prodotti_imbo.get(i).getColumn_codiceVasca();
                String gg_invecchiamento = lista_prodotti_imbo.get(i).getColumn_gginvecchiamento();
                // For imbo rows, prodotto_mx comes from the row itself, not from
                // getMXProdottoFromProdotto.
                String prodotto_mx = lista_prodotti_imbo.get(i).getColumn_prodottoMexal();
                String ente_cert = "";
                cd = lista_prodotti_imbo.get(i).getColumn_entecert();
                if (cd != null) {
                    ente_cert = cd.getDescrizione();
                }
                String data_ido = "";
                Date dt = lista_prodotti_imbo.get(i).getColumn_dataido();
                if (dt != null) {
                    data_ido = new SimpleDateFormat("yyyy-MM-dd").format(dt);
                }
                 if (lista_prodotti_imbo.get(i).getColumn_invio()) {
                    flg_invio = 1;
                } else {
                    flg_invio = 0;
                 }  String um_riga = "";
                         if (lista_prodotti_imbo.get(i).getColumn_um() != null) {
                             um_riga = lista_prodotti_imbo.get(i).getColumn_um().getCodice();
                         }
                        String tipo_prodotto = "";
                         if (lista_prodotti_imbo.get(i).getColumn_tipoprodotto() != null) {
                             tipo_prodotto = lista_prodotti_imbo.get(i).getColumn_tipoprodotto().getCodice();
                         }            
            FXMLDocumentController.sqlUtil.insert_mvvcorpo("@id_oper",prodotto,titolo_alcoltot,titolo_alcolpot,titolo_alcoleff,tenore_zucchero,
            num_colli,numeroimb,
           codice_nomenclatura,qta,umimb,capacitaimb,num_prot,data_ido,ente_cert,gg_invecchiamento,prodotto_mx,lotto,codice_vasca
            , FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, String.valueOf(flg_invio),   "I",  percigp,FXMLDocumentController.GLOBAL_CODCOMM,
                                         tipo_prodotto,  um_riga);            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            
        } else {
                              // This label text is normally overwritten later in the method,
                              // either by the server reply or by an exception message.
                              wd.labelWord= "#ERR:"+res.toString();
                              
                            }
            
           }
         
          
            
            //creo la stringa dei comandi sql
            json = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            //invio la stringa
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + json);
             // The raw server reply becomes the label text, replacing any error left by the imbo
             // loop.
             wd.labelWord=data_select;         
            
                    
           
               
               
       } catch (IOException | URISyntaxException | JSONException ex) {
               // If the exception is thrown before the request, nothing was sent. The label shows
               // only the exception message.
               wd.labelWord= ex.getMessage();
           
        }
    
  } 

    /**
     * Rebuilds the operation from the given fields and the row lists as one batch of statements.
     * Nothing is sent if a kg or bulk product lookup fails. wd and idRowSelected must be set
     * before this runs.
     */
    public void update(String lsped_indirizzo, String lsped_codice, String lsped_cap, String lsped_stato, String lsped_provincia, String lsped_comune, 
                String lsped_cuaa, String lsped_nome, String lsped_cognome, String lsped_ragsoc, String lsped_tipo, String lsped_tipopers, String lsped_icqrf, 
                String flag33, String flag29, String dest_codice, String dest_cuaa, String dest_tipo, String dest_nome, String dest_cognome, 
                String dest_ragsoc, String dest_indirizzo, String dest_provincia, String dest_comune, String dest_cap, String dest_stato, String dest_tipopers,String dest_icqrf, 
                String ldest_codice, String ldest_nome, String ldest_cognome, String ldest_ragsoc, String ldest_indirizzo, String ldest_cuaa, String ldest_provincia, 
                String ldest_comune, String ldest_cap, String ldest_stato, String ldest_tipo, String ldest_icqrf,String ldest_tipopers, 
                String vend_codice, String vend_cuaa, String vend_nome, String vend_cognome, String vend_ragsoc, String vend_indirizzo, 
                String vend_cap, String vend_comune, String vend_provincia, String vend_stato, String vend_tipo, String vend_tipopers, String vend_icqrf,                 
                String acq_codice, String acq_cuaa, String acq_nome, String acq_cognome, String acq_ragsoc, String acq_indirizzo, 
                String acq_cap, String acq_provincia, String acq_comune, String acq_stato, String acq_tipo, String acq_tipopers, String acq_icqrf, 
                String trasp_codice, String trasp_nome, String trasp_cognome, String trasp_ragsoc, String trasp_indirizzo, 
                String trasp_cap, String trasp_provincia, String trasp_comune, String trasp_stato, String trasp_tipo, String trasp_cuaa, String trasp_tipopers, String trasp_icqrf, 
                String tipologia_mezzo, String mezzo_targa, String rimorchio_targa, String cond_nome, String cond_cognome, 
                String causale_trasporto, String altre_info, String note_altreinfo, String data_trasporto, String note_ulteriori, String dest_email, 
                String cond_email, String prefisso_cell_trasportatore, String cell_trasportatore, String tipo_cert, String stato_cert, 
                String lingua_cert, String flag_ue, String seed,String seed_dest,String numerolocaledraft){
        try {            
            
            int num_righe;
            Double ras=0.0;
            String res;
            String mx_art = "";
            JSONArray array;
            JSONObject obj;
            String data_select = "";
            
            FXMLDocumentController.util.getParameters();
            
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            
            String[][] tipo_ins = null;
            String[][] valore = null;

            int iterator=0;
            
            // The arrays get one row per statement group: 4 fixed rows (two deletes, the header,
            // the SET) plus one per e-bacchus code and per product, with docsMX adding spare rows.
            // For example, 2 e-bacchus codes, 1 kg row and 3 bulk rows with an empty docsMX give
            // 4+2+1+3 = 10 rows. Rows that are never reached keep their 120 null slots.
            num_righe=docsMX.size()+4+
                    lista_prodotti_imbo.size()+lista_prodotti_kg.size()+lista_prodotti_sfusi.size()+lista_ebaccus.size();
            
            tipo_ins=new String[num_righe][120];
            valore=new String[num_righe][120];            
            
            // cell_trasportatore must not be null. An empty value is replaced with "0" before it
            // goes into the header insert.
            if (cell_trasportatore.equals(""))
                cell_trasportatore="0";
            
            
            // The header and its e-bacchus rows are deleted and then inserted again within one
            // batch. The statements reach the server only in the request at the end, so an early
            // return sends none of them.
            strSQL.add("DELETE FROM mvv_testata WHERE id="+idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            // strSQL, tipoSQL, lastID and lenghtBidimensionalArray are parallel lists. Every
            // statement added by hand must append to all four, or later entries fall out of step.
            // The deletes and the SET carry length 0 and an empty first slot.
            lenghtBidimensionalArray.add(0);
            iterator++;
            
            strSQL.add("DELETE FROM mvv_ebacchus WHERE id_testatamvv="+idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            lenghtBidimensionalArray.add(0);
            iterator++;


            FXMLDocumentController.sqlUtil.insertMVVtesta(
                    FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,lsped_indirizzo, lsped_codice,lsped_cap, lsped_stato,lsped_provincia,lsped_comune, 
                    lsped_cuaa,lsped_nome, lsped_cognome,lsped_ragsoc,lsped_tipo,lsped_tipopers,lsped_icqrf,flag33,flag29,dest_codice, dest_cuaa, dest_tipo, dest_nome, dest_cognome,dest_ragsoc, 
                    dest_indirizzo, dest_provincia, dest_comune, dest_cap, dest_stato,dest_tipopers,dest_icqrf,ldest_codice,ldest_nome,ldest_cognome,ldest_ragsoc,ldest_indirizzo,ldest_cuaa, ldest_provincia,ldest_comune,ldest_cap,ldest_stato,
                    ldest_tipo,ldest_icqrf,ldest_tipopers,vend_codice,vend_cuaa,vend_nome,vend_cognome,vend_ragsoc,vend_indirizzo,vend_cap,vend_comune,vend_provincia,vend_stato,vend_tipo,vend_tipopers,
                    vend_icqrf,acq_codice, acq_cuaa, acq_nome, acq_cognome, acq_ragsoc, acq_indirizzo, acq_cap, acq_provincia, acq_comune, acq_stato, acq_tipo, acq_tipopers,acq_icqrf,                    
                    trasp_codice,trasp_nome,trasp_cognome,trasp_ragsoc,trasp_indirizzo,trasp_cap,trasp_provincia,trasp_comune,trasp_stato,trasp_tipo,trasp_cuaa, trasp_tipopers,trasp_icqrf,                     
                    tipologia_mezzo,mezzo_targa,rimorchio_targa,cond_nome,cond_cognome,causale_trasporto,altre_info,note_altreinfo,data_trasporto,note_ulteriori,dest_email,cond_email, 
                    prefisso_cell_trasportatore,cell_trasportatore,tipo_cert,stato_cert,lingua_cert,flag_ue,"0","","I", "", "", "", "", "", "", "", "", "", seed, seed_dest,numerolocaledraft, check_peceemergenza.isSelected() ? "1" : "0", editText_numeromvvcartaceo.getText().trim(), dtp_datamvvcartaceo.getValue() == null ? "" : dtp_datamvvcartaceo.getValue().toString());

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            // This replaces the whole 120-slot row with an array sized to this call's values, so
            // row lengths vary. The sqlUtil lists are read right after each insert call, so they
            // are expected to hold only that call's statements.
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
                             
            // This SET must come straight after the header insert. It captures the header's
            // generated id into @id_oper, which every mvv_ebacchus and mvv_corpo statement below
            // receives as its parent key. Any insert placed between the two would change
            // LAST_INSERT_ID() and attach the rows to the wrong parent.
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            
            lenghtBidimensionalArray.add(0);
            
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";                    
            iterator++;

          for (int i = 0; i < lista_ebaccus.size(); i++) {
              FXMLDocumentController.sqlUtil.insertMVVEbaccus("@id_oper",FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,
                      lista_ebaccus.get(i).getColumn_codice());  

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }

        for (int i = 0; i < lista_prodotti_kg.size(); i++) {
            String prodotto = lista_prodotti_kg.get(i).getColumn_prodotto();
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);                    
            String prodotto_mx=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
            
            //ottengo i dati per segnalare al MX il prodotto movimentato
            res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_prodotti_kg.get(i).getColumn_prodotto());
            String titolo_alcoltot = lista_prodotti_kg.get(i).getColumn_titoloalcoltot();
            String titolo_alcolpot = lista_prodotti_kg.get(i).getColumn_titoloalcolpot();
            String titolo_alcoleff = lista_prodotti_kg.get(i).getColumn_titoloalcoleff();
            CodiceDescrizione cd = lista_prodotti_kg.get(i).getColumn_tenorezucchero();
            String percigp = lista_prodotti_kg.get(i).getColumn_percigp();
            String tenore_zucchero = "";
            if (cd!=null) tenore_zucchero = cd.getCodice();
            String um_riga = "";
            if (lista_prodotti_kg.get(i).getColumn_um()!=null) um_riga = lista_prodotti_kg.get(i).getColumn_um().getCodice();
            String tipo_prodotto = "";
            if (lista_prodotti_kg.get(i).getColumn_tipoprodotto()!=null) tipo_prodotto = lista_prodotti_kg.get(i).getColumn_tipoprodotto().getCodice();
            String num_colli = lista_prodotti_kg.get(i).getColumn_numcolli();
            String numeroimb = lista_prodotti_kg.get(i).getColumn_numeroimb();
            String capacitaimb = lista_prodotti_kg.get(i).getColumn_capacitaimb();
            String umimb = "";
            cd = lista_prodotti_kg.get(i).getColumn_umcapacitaimb();
            if (cd!=null) umimb =   cd.getCodice();
            String codice_nomenclatura = "";
            cd = lista_prodotti_kg.get(i).getColumn_codicen();
            if (cd!=null) codice_nomenclatura = cd.getCodice();
            // Quantities are stored negated, so 150.0 kg becomes "-150.0" and 0.0 becomes "-0.0".
            String qta = String.valueOf(lista_prodotti_kg.get(i).getColumn_qtaKg() * -1d);
            String qtaL = String.valueOf(lista_prodotti_kg.get(i).getColumn_qtaKg()* -1d);
            String nconfez=String.valueOf(lista_prodotti_kg.get(i).getColumn_nconfez());

            String num_prot = lista_prodotti_kg.get(i).getColumn_numprot();
            String lotto = lista_prodotti_kg.get(i).getColumn_lotto();
            String codice_vasca = lista_prodotti_kg.get(i).getColumn_codiceVasca();
            String gg_invecchiamento= lista_prodotti_kg.get(i).getColumn_gginvecchiamento();          
            String ente_cert = "";
            cd = lista_prodotti_kg.get(i).getColumn_entecert();
            // The certifying body is sent by its description, while the other coded fields send
            // the code.
            if (cd!=null) ente_cert = cd.getDescrizione();
            String data_ido = "";
            Date dt = lista_prodotti_kg.get(i).getColumn_dataido();
            // A null date leaves data_ido empty; otherwise the date is sent as year-month-day.
            if (dt!=null) data_ido = new SimpleDateFormat("yyyy-MM-dd").format(dt);
            
            // A lookup error stops the whole update. The message goes to wd and no statement is
            // sent, even for rows already built.
            if (res.contains("#ERR")) {
                wd.labelWord=res;
                return;
            }
            array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
            String stato_fisico="";
            String volumeNominale="";
            String massaVolumica="";
            // When the reply holds several JSON objects, the last one wins. When it holds none,
            // the fields keep their defaults and volumeNominale falls back to "0.0".
            for (int j=0;j<array.length();j++) {
                obj = array.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                mx_art = obj.getString("mx_art");
                }
            if ((volumeNominale.equals("")) || (volumeNominale.equals("null")))
                volumeNominale = "0.0";
            if ((massaVolumica.equals("0.0")) || (massaVolumica.equals("")) ||
                    (massaVolumica.equals("null")) || (massaVolumica.equals("99")))
                massaVolumica = "0.0";
            
            int flg_invio=0;
            if (lista_prodotti_kg.get(i).getColumn_invio())  flg_invio=1;  
            
            // Only rows whose product category has unit "kg" or "g" (in any case) are written.
            // Other rows of this list are skipped without notice and take no array row. um must
            // not be null here.
            if ((um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("g"))) {
            // "K" marks rows from the kg list, while the bulk list sends "S" and the packaged list
            // "I". flg_invio is 1 when the row's send flag is set, otherwise 0.
            FXMLDocumentController.sqlUtil.insert_mvvcorpo("@id_oper",prodotto, titolo_alcoltot, titolo_alcolpot, titolo_alcoleff,tenore_zucchero, num_colli, numeroimb, codice_nomenclatura,qta, 
                    umimb, capacitaimb, num_prot, data_ido, ente_cert, gg_invecchiamento,prodotto_mx,lotto, codice_vasca, 
                    FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,String.valueOf(flg_invio),"K",percigp,FXMLDocumentController.GLOBAL_CODCOMM,tipo_prodotto,um_riga);
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            }
        }

        for (int i = 0; i < lista_prodotti_sfusi.size(); i++) {               
            String prodotto = lista_prodotti_sfusi.get(i).getColumn_prodotto();
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);                
            String prodotto_mx=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
            
             //ottengo i dati per segnalare al MX il prodotto movimentato
            res = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            if (res.contains("#ERR")) {
                 wd.labelWord=res;
                 return;
             }
            array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
            String stato_fisico="";
            String volumeNominale="";
            String massaVolumica="";
            for (int j=0;j<array.length();j++) {
                obj = array.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                mx_art = obj.getString("mx_art");
                }
            if ((volumeNominale.equals("")) || (volumeNominale.equals("null")))
                volumeNominale = "0.0";
            if ((massaVolumica.equals("0.0")) || (massaVolumica.equals("")) ||
                    (massaVolumica.equals("null")) || (massaVolumica.equals("99")))
                massaVolumica = "0.0";

            String titolo_alcoltot = lista_prodotti_sfusi.get(i).getColumn_titoloalcoltot();
            String titolo_alcolpot = lista_prodotti_sfusi.get(i).getColumn_titoloalcolpot();
            String titolo_alcoleff = lista_prodotti_sfusi.get(i).getColumn_titoloalcoleff();
            CodiceDescrizione cd = lista_prodotti_sfusi.get(i).getColumn_tenorezucchero();
            String percigp = lista_prodotti_sfusi.get(i).getColumn_percigp();
            String tenore_zucchero = "";
            if (cd!=null)  tenore_zucchero = cd.getCodice();
            String num_colli = lista_prodotti_sfusi.get(i).getColumn_numcolli();
            String numeroimb = lista_prodotti_sfusi.get(i).getColumn_numeroimb();
            String capacitaimb = lista_prodotti_sfusi.get(i).getColumn_capacitaimb();
            String umimb = "";
            String um_riga_sfuso = "";
            if (lista_prodotti_sfusi.get(i).getColumn_um()!=null) um_riga_sfuso = lista_prodotti_sfusi.get(i).getColumn_um().getCodice();
            String tipo_prodotto = "";
            if (lista_prodotti_sfusi.get(i).getColumn_tipoprodotto()!=null) tipo_prodotto = lista_prodotti_sfusi.get(i).getColumn_tipoprodotto().getCodice();

            cd = lista_prodotti_sfusi.get(i).getColumn_umcapacitaimb();
            if (cd!=null)  umimb =   cd.getCodice();
            String codice_nomenclatura = "";
            cd = lista_prodotti_sfusi.get(i).getColumn_codicen();
            if (cd!=null) codice_nomenclatura = cd.getCodice();
            String qta = String.valueOf(lista_prodotti_sfusi.get(i).getColumn_qtaKg() * -1d);
            String qtaL = String.valueOf(lista_prodotti_sfusi.get(i).getColumn_qtaL() * -1d);
            String nconfez = String.valueOf(lista_prodotti_sfusi.get(i).getColumn_nconfez());
            String num_prot = lista_prodotti_sfusi.get(i).getColumn_numprot();
            String lotto = lista_prodotti_sfusi.get(i).getColumn_lotto();
            String codice_vasca = lista_prodotti_sfusi.get(i).getColumn_codiceVasca();
            String gg_invecchiamento= lista_prodotti_sfusi.get(i).getColumn_gginvecchiamento();          
            String ente_cert = "";
            cd = lista_prodotti_sfusi.get(i).getColumn_entecert();
            if (cd!=null) ente_cert = cd.getDescrizione();
            String data_ido = "";
            Date dt = lista_prodotti_sfusi.get(i).getColumn_dataido();
            if (dt!=null)  data_ido = new SimpleDateFormat("yyyy-MM-dd").format(dt);
            int flg_invio=0;
            if (lista_prodotti_sfusi.get(i).getColumn_invio())  flg_invio=1;  
            
            FXMLDocumentController.sqlUtil.insert_mvvcorpo("@id_oper",prodotto, titolo_alcoltot, titolo_alcolpot, titolo_alcoleff,tenore_zucchero, num_colli, numeroimb, 
                codice_nomenclatura,qta, umimb, capacitaimb, num_prot, data_ido, ente_cert, gg_invecchiamento,prodotto_mx,lotto,
                    codice_vasca, 
                    FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,String.valueOf(flg_invio),"S",percigp,FXMLDocumentController.GLOBAL_CODCOMM,tipo_prodotto,um_riga_sfuso);
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            }

        for (int i = 0; i < lista_prodotti_imbo.size(); i++) {    

            String prodotto = lista_prodotti_imbo.get(i).getColumn_prodotto();
            
            res = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           
            // Unlike the kg and bulk loops, an error here skips only this product. The message is
            // written to wd and the loop goes on, so a later message or the server reply at the
            // end overwrites it.
            if (!res.contains("#ERR")) {
            array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
            String stato_fisico="";
            String volumeNominale="";
            String massaVolumica="";
            for (int j=0;j<array.length();j++) {
                obj = array.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                }
            if ((volumeNominale.equals("")) || (volumeNominale.equals("null")))
                volumeNominale = "0.0";
            if ((massaVolumica.equals("0.0")) || (massaVolumica.equals("")) ||
                    (massaVolumica.equals("null")) || (massaVolumica.equals("99")))
                massaVolumica = "0.0";
            double qtaL=lista_prodotti_imbo.get(i).getColumn_qtaKg();
            double qtaKg = qtaL;                    

            String um_riga = "";
            if (lista_prodotti_imbo.get(i).getColumn_um()!=null) um_riga = lista_prodotti_imbo.get(i).getColumn_um().getCodice();
            String tipo_prodotto = "";
            if (lista_prodotti_imbo.get(i).getColumn_tipoprodotto()!=null) tipo_prodotto = lista_prodotti_imbo.get(i).getColumn_tipoprodotto().getCodice();
            String titolo_alcoltot = lista_prodotti_imbo.get(i).getColumn_titoloalcoltot();
            String titolo_alcolpot = lista_prodotti_imbo.get(i).getColumn_titoloalcolpot();
            String titolo_alcoleff = lista_prodotti_imbo.get(i).getColumn_titoloalcoleff();
            CodiceDescrizione cd = lista_prodotti_imbo.get(i).getColumn_tenorezucchero();
            String percigp = lista_prodotti_imbo.get(i).getColumn_percigp();
            String tenore_zucchero = "";
            if (cd!=null) tenore_zucchero = cd.getCodice();

             String num_colli = lista_prodotti_imbo.get(i).getColumn_numcolli();
            String numeroimb = lista_prodotti_imbo.get(i).getColumn_numeroimb();
            String capacitaimb = lista_prodotti_imbo.get(i).getColumn_capacitaimb();
            String umimb = "";
            cd = lista_prodotti_imbo.get(i).getColumn_umcapacitaimb();
            if (cd!=null) umimb =  cd.getCodice();
            String codice_nomenclatura = "";
            cd = lista_prodotti_imbo.get(i).getColumn_codicen();
            if (cd!=null) codice_nomenclatura = cd.getCodice();
            // Both qtaL and qtaKg come from the kg column, so qta is the kg quantity negated, as
            // in the other loops.
            String qta = String.valueOf(qtaKg * -1d);
            String qtaImpegnata = String.valueOf(qtaL * -1d);
            String nconfez=String.valueOf(lista_prodotti_imbo.get(i).getColumn_nconfez());
            String num_prot = lista_prodotti_imbo.get(i).getColumn_numprot();
            String lotto = lista_prodotti_imbo.get(i).getColumn_lotto();
            String codice_vasca = lista_prodotti_imbo.get(i).getColumn_codiceVasca();
            String gg_invecchiamento= lista_prodotti_imbo.get(i).getColumn_gginvecchiamento(); 
            // For packaged products the MX code comes from the row itself, while the kg and bulk
            // loops look it up from the product.
            String prodotto_mx=lista_prodotti_imbo.get(i).getColumn_prodottoMexal();          
            String ente_cert = "";
            cd = lista_prodotti_imbo.get(i).getColumn_entecert();
            if (cd!=null) ente_cert = cd.getDescrizione(); 
            String data_ido = "";
            Date dt = lista_prodotti_imbo.get(i).getColumn_dataido();
            if (dt!=null) data_ido = new SimpleDateFormat("yyyy-MM-dd").format(dt);
             int flg_invio=0;
            if (lista_prodotti_imbo.get(i).getColumn_invio()) flg_invio=1;
            
            FXMLDocumentController.sqlUtil.insert_mvvcorpo("@id_oper",prodotto, titolo_alcoltot, titolo_alcolpot, titolo_alcoleff,tenore_zucchero, num_colli, numeroimb, codice_nomenclatura,qta, umimb, capacitaimb, num_prot, data_ido, ente_cert, gg_invecchiamento,prodotto_mx,lotto,
                    codice_vasca,
                    FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,String.valueOf(flg_invio),"I",percigp,FXMLDocumentController.GLOBAL_CODCOMM,tipo_prodotto,um_riga);
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            }
            else
                    wd.labelWord=res.toString();
        }

        String strJson;
        
        // All statements go to the server in one request prefixed with "dbInteraction#@", and the
        // server's reply is shown through wd.
        strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        wd.labelWord=data_select;

        } catch (IOException | URISyntaxException |JSONException ex) {
			// Only I/O, URI and JSON errors end up in this alert. Any other runtime exception,
			// such as a NullPointerException from a null unit or a null wd, propagates to the
			// caller.
			FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
		}
           
        
    }

    // </editor-fold>

    @FXML
    void btnSearchLSpeditore(ActionEvent event) throws IOException, JSONException
    {
        // Fills the lsped section from a client/supplier search. Unlike the other handlers it
        // copies only the code, address, CAP and the three ISTAT combo boxes, and it does not
        // refill a province list.
        final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        // load() must run before getController(), which returns null until the FXML is loaded. The
        // FXML root must be a Pane, or this cast throws ClassCastException.
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller = (SearchClientiController) loader.getController();
        // The search controller exists only once load() has run, and this call must come before
        // showAndWait, which returns only after the window is closed.
        controller.setFillIndirizzo(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "");
        // initModality must be called before the stage is first shown, or JavaFX throws
        // IllegalStateException. APPLICATION_MODAL blocks input to the other application windows
        // while the search is open.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        // showAndWait blocks until the search window closes, so the getters below read the final
        // selection.
        stage.showAndWait();

        // Every getter must return a non-null string, because the equals("") checks below throw
        // NullPointerException on null.
        String codice = controller.getCodice();
        controller.getDescrizione();
        String comuneIstat = controller.getComuneIstat();
        String provinciaIstat = controller.getProvinciaIstat();
        String statoIstat = controller.getStatoIstat();
        String indirizzo = controller.getIndirizzo();
        String cap = controller.getCap();
        // An empty code means no record came back, and the section is then left exactly as it was.
        if (!codice.equals(""))
        {
            editText_codice_lsped.setText(codice);

            if (!provinciaIstat.equals(""))
            {
                // The selection is a new object built from the code and the looked-up description.
                // If no list item equals it, JavaFX still sets it as the selected item but with
                // index -1.
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(provinciaIstat, FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(provinciaIstat));
                cmbx_provincia_lsped.getSelectionModel().select(dr);
            } else
            {
                // An empty province code falls back to the first list entry. If the list is empty,
                // nothing is selected.
                cmbx_provincia_lsped.getSelectionModel().selectFirst();
            }
            if (!comuneIstat.equals(""))
            {
                // The comune description is looked up together with the province code. With an
                // empty province and a non-empty comune, the lookup runs with "" as the province.
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(comuneIstat, FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(provinciaIstat, comuneIstat));
                cmbx_comuneistat_lsped.getSelectionModel().select(dr);
            } else
            {
                cmbx_comuneistat_lsped.getSelectionModel().selectFirst();
            }
            if (!statoIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(statoIstat, FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(statoIstat));
                cmbx_stato_lsped.getSelectionModel().select(dr);
            } else
            {
                cmbx_stato_lsped.getSelectionModel().selectFirst();
            }
            // CAP and address are copied as returned, even when empty, and they overwrite whatever
            // was typed.
            editText_cap_lsped.setText(cap);
            editText_indirizzo_lsped.setText(indirizzo);
        }
    }

    /**
     * Fills the destinatario section. It follows the same flow as the lsped search, and also sets
     * name, surname, company name, the residence radio buttons and the company flag with the tax
     * code.
     */
    @FXML
    void btnSearchDestinatario(ActionEvent event) throws IOException, JSONException
    {
        final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller = (SearchClientiController) loader.getController();
        controller.setFillIndirizzo(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codice, comuneIstat, provinciaIstat, statoIstat, indirizzo, cap,
                nome, cognome, rag_soc, stato, piva, codfisc;
        codice = controller.getCodice();
        controller.getDescrizione();
        comuneIstat = controller.getComuneIstat();
        provinciaIstat = controller.getProvinciaIstat();
        statoIstat = controller.getStatoIstat();
        indirizzo = controller.getIndirizzo();
        cap = controller.getCap();
        nome = controller.getNome();
        cognome = controller.getCognome();
        rag_soc = controller.getRag_soc();
        stato = controller.getStato();
        piva = controller.getpIva();
        codfisc = controller.getCodFisc();
        if (!codice.equals(""))
        {
            editText_codice_dest.setText(codice);
            editText_nome_dest.setText(nome);
            editText_cognome_dest.setText(cognome);
            editText_ragsoc_dest.setText(rag_soc);

            // Stato "IT", "EX" and "UE" select the matching radio button. Any other non-empty
            // value leaves the radio buttons as they were, while an empty value defaults to
            // Italia.
            if (!stato.equals(""))
            {
                switch (stato)
                {
                    case "IT":
                        rd_dest_italia.selectedProperty().setValue(true);
                        break;
                    case "EX":
                        rd_dest_ex.selectedProperty().setValue(true);
                        break;
                    case "UE":
                        rd_dest_ue.selectedProperty().setValue(true);
                        break;
                    default:
                        break;
                }
            } else
            {
                rd_dest_italia.selectedProperty().setValue(true);
            }
            // An empty first name marks the record as a company: the company box is checked, the
            // partita IVA goes into the tax field and the surname is cleared. Otherwise the box is
            // unchecked and the codice fiscale is shown.
            if (nome.equals(""))
            {
                chk_societa_dest.selectedProperty().setValue(true);
                editText_codfiscpiva_dest.setText(piva);
                // Clears the surname set a few lines above, so a company never shows one.
                editText_cognome_dest.setText("");
            } else
            {
                chk_societa_dest.selectedProperty().setValue(false);
                editText_codfiscpiva_dest.setText(codfisc);
            }

            // The province list is refilled from getProvinciaIstat() before any province is
            // selected, so the selection below is made against the reloaded list.
            lista_provinciaIstat_dest.clear();
            lista_provinciaIstat_dest.setAll(getProvinciaIstat());
            // Interim selection only, because the province branch below selects again in both
            // cases.
            cmbx_provincia_dest.getSelectionModel().selectFirst();

            if (!provinciaIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(provinciaIstat, FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(provinciaIstat));
                cmbx_provincia_dest.getSelectionModel().select(dr);
            } else
            {
                cmbx_provincia_dest.getSelectionModel().selectFirst();
            }
            if (!comuneIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(comuneIstat, FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(provinciaIstat, comuneIstat));
                cmbx_comuneistat_dest.getSelectionModel().select(dr);
            } else
            {
                cmbx_comuneistat_dest.getSelectionModel().selectFirst();
            }
            if (!statoIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(statoIstat, FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(statoIstat));
                cmbx_stato_dest.getSelectionModel().select(dr);
            } else
            {
                cmbx_stato_dest.getSelectionModel().selectFirst();
            }
            editText_cap_dest.setText(cap);
            editText_indirizzo_dest.setText(indirizzo);
        }
    }

    /**
     * Fills the ldest section with the same steps as the destinatario search, applied to the ldest
     * fields and province list.
     */
    @FXML
    void btnSearchLDestinatario(ActionEvent event) throws IOException, JSONException
    {
        final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller = (SearchClientiController) loader.getController();
        controller.setFillIndirizzo(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codice, comuneIstat, provinciaIstat, statoIstat, indirizzo, cap,
                nome, cognome, rag_soc, stato, piva, codfisc;
        codice = controller.getCodice();
        controller.getDescrizione();
        comuneIstat = controller.getComuneIstat();
        provinciaIstat = controller.getProvinciaIstat();
        statoIstat = controller.getStatoIstat();
        indirizzo = controller.getIndirizzo();
        cap = controller.getCap();
        nome = controller.getNome();
        cognome = controller.getCognome();
        rag_soc = controller.getRag_soc();
        stato = controller.getStato();
        piva = controller.getpIva();
        codfisc = controller.getCodFisc();
        if (!codice.equals(""))
        {
            editText_codice_ldest.setText(codice);
            editText_nome_ldest.setText(nome);
            editText_cognome_ldest.setText(cognome);
            editText_ragsoc_ldest.setText(rag_soc);

            // Same stato mapping as the other sections: an unknown non-empty value keeps the
            // current radio button, and an empty value selects Italia.
            if (!stato.equals(""))
            {
                switch (stato)
                {
                    case "IT":
                        rd_ldest_italia.selectedProperty().setValue(true);
                        break;
                    case "EX":
                        rd_ldest_ex.selectedProperty().setValue(true);
                        break;
                    case "UE":
                        rd_ldest_ue.selectedProperty().setValue(true);
                        break;
                    default:
                        break;
                }
            } else
            {
                rd_ldest_italia.selectedProperty().setValue(true);
            }
            // An empty first name is treated as a company here too: the partita IVA is shown and
            // the surname is cleared.
            if (nome.equals(""))
            {
                chk_societa_ldest.selectedProperty().setValue(true);
                editText_codfiscpiva_ldest.setText(piva);
                editText_cognome_ldest.setText("");
            } else
            {
                chk_societa_ldest.selectedProperty().setValue(false);
                editText_codfiscpiva_ldest.setText(codfisc);
            }

            lista_provinciaIstat_ldest.clear();
            lista_provinciaIstat_ldest.setAll(getProvinciaIstat());
            cmbx_provincia_ldest.getSelectionModel().selectFirst();

            if (!provinciaIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(provinciaIstat, FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(provinciaIstat));
                cmbx_provincia_ldest.getSelectionModel().select(dr);
            } else
            {
                cmbx_provincia_ldest.getSelectionModel().selectFirst();
            }
            if (!comuneIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(comuneIstat, FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(provinciaIstat, comuneIstat));
                cmbx_comuneistat_ldest.getSelectionModel().select(dr);
            } else
            {
                cmbx_comuneistat_ldest.getSelectionModel().selectFirst();
            }
            if (!statoIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(statoIstat, FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(statoIstat));
                cmbx_stato_ldest.getSelectionModel().select(dr);
            } else
            {
                cmbx_stato_ldest.getSelectionModel().selectFirst();
            }
            editText_cap_ldest.setText(cap);
            editText_indirizzo_ldest.setText(indirizzo);
        }

    }

    /**
     * Fills the trasportatore section with the same steps as the destinatario search. It is the
     * only handler that prepares the search window with setFillNormal instead of setFillIndirizzo.
     */
    @FXML
    void btnSearchTrasportatore(ActionEvent event) throws IOException, JSONException
    {
        final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller = (SearchClientiController) loader.getController();
        controller.setFillNormal(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codice, comuneIstat, provinciaIstat, statoIstat, indirizzo, cap,
                nome, cognome, rag_soc, stato, piva, codfisc;
        codice = controller.getCodice();
        controller.getDescrizione();
        comuneIstat = controller.getComuneIstat();
        provinciaIstat = controller.getProvinciaIstat();
        statoIstat = controller.getStatoIstat();
        indirizzo = controller.getIndirizzo();
        cap = controller.getCap();
        nome = controller.getNome();
        cognome = controller.getCognome();
        rag_soc = controller.getRag_soc();
        stato = controller.getStato();
        piva = controller.getpIva();
        codfisc = controller.getCodFisc();
        if (!codice.equals(""))
        {
            editText_codice_trasp.setText(codice);
            editText_nome_trasp.setText(nome);
            editText_cognome_trasp.setText(cognome);
            editText_ragsoc_trasp.setText(rag_soc);

            if (!stato.equals(""))
            {
                switch (stato)
                {
                    case "IT":
                        rd_trasp_italia.selectedProperty().setValue(true);
                        break;
                    case "EX":
                        rd_trasp_ex.selectedProperty().setValue(true);
                        break;
                    case "UE":
                        rd_trasp_ue.selectedProperty().setValue(true);
                        break;
                    default:
                        break;
                }
            } else
            {
                rd_trasp_italia.selectedProperty().setValue(true);
            }
            if (nome.equals(""))
            {
                chk_societa_trasp.selectedProperty().setValue(true);
                editText_codfiscpiva_trasp.setText(piva);
                editText_cognome_trasp.setText("");
            } else
            {
                chk_societa_trasp.selectedProperty().setValue(false);
                editText_codfiscpiva_trasp.setText(codfisc);
            }

            // Refills the trasportatore province list before the province below is selected.
            lista_provinciaIstat_trasp.clear();
            lista_provinciaIstat_trasp.setAll(getProvinciaIstat());
            cmbx_provincia_trasp.getSelectionModel().selectFirst();

            if (!provinciaIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(provinciaIstat, FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(provinciaIstat));
                cmbx_provincia_trasp.getSelectionModel().select(dr);
            } else
            {
                cmbx_provincia_trasp.getSelectionModel().selectFirst();
            }
            if (!comuneIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(comuneIstat, FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(provinciaIstat, comuneIstat));
                cmbx_comuneistat_trasp.getSelectionModel().select(dr);
            } else
            {
                cmbx_comuneistat_trasp.getSelectionModel().selectFirst();
            }
            if (!statoIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(statoIstat, FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(statoIstat));
                cmbx_stato_trasp.getSelectionModel().select(dr);
            } else
            {
                cmbx_stato_trasp.getSelectionModel().selectFirst();
            }
            editText_cap_trasp.setText(cap);
            editText_indirizzo_trasp.setText(indirizzo);
        }
    }

    /**
     * Opens the CLIENTI/FORNITORI search as a modal window and copies the chosen record into the
     * seller (vend) fields: code, names, country radio, company flag, tax code, province, comune,
     * stato, CAP and address.
     */
    @FXML
    void btnSearchVenditore(ActionEvent event) throws IOException, JSONException {

        // The dialog is loaded from a fresh loader and stage each time, so no state carries over
        // from an earlier search.
        FXMLLoader loader           =   new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage                 =   new Stage();

        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        // load() must run before getController(), because the FXML loader creates the controller
        // during loading; otherwise getController() returns null.
        stage.setScene(new Scene((Pane)loader.load()));
        SearchClientiController controller = loader.getController();
        // Passes the global azienda and sottoazienda codes before the dialog is shown, so its
        // content is filled when it opens.
        controller.setFillNormal(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "");
        // Modality has to be set before the stage is shown. JavaFX rejects initModality on a stage
        // that is already showing.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        // showAndWait blocks until the modal dialog closes, so every getter below reads the choice
        // made in it, not the dialog's initial state.
        stage.showAndWait();



        // The record is read back through getters after the window has closed. The controller
        // instance stays usable after its stage is closed.
        String codice       = controller.getCodice();
        controller.getDescrizione();
        String comuneIstat  = controller.getComuneIstat();
        String provinciaIstat = controller.getProvinciaIstat();
        String statoIstat   = controller.getStatoIstat();
        String indirizzo    = controller.getIndirizzo();
        String cap          = controller.getCap();

        String nome         = controller.getNome();
        String cognome      = controller.getCognome();
        String rag_soc      = controller.getRag_soc();
        String stato        = controller.getStato();
        String piva         = controller.getpIva();
        String codfisc      = controller.getCodFisc();
        

        // An empty codice means the dialog was closed without choosing anyone, so the seller
        // fields are left as they were. The getters must return empty strings rather than null for
        // missing values, or this check throws a NullPointerException.
        if (!codice.equals("")) {

            editText_codice_vend.setText(codice);

            editText_nome_vend.setText(nome);
            editText_cognome_vend.setText(cognome);
            editText_ragsoc_vend.setText(rag_soc);

            //il radio del paese
            if (!stato.equals("")) {
                // Only IT, EX and UE move a radio button. Any other non-empty value leaves the
                // previous selection in the group unchanged.
                switch (stato) {
                    case "IT":
                        rd_vend_italia.selectedProperty().setValue(true);
                        break;
                    case "EX":
                        rd_vend_ex.selectedProperty().setValue(true);
                        break;
                    case "UE":
                        rd_vend_ue.selectedProperty().setValue(true);
                        break;
                }
            }
            else
                // se stato vuoto faccio selezionare come default stato=italia
                rd_vend_italia.selectedProperty().setValue(true);

            // An empty nome means the record is a company: the società box is ticked and the VAT
            // number goes in the shared field. Otherwise it is a person and the fiscal code is
            // shown.
            if (nome.equals("")) {
                chk_societa_vend.selectedProperty().setValue(true);
                editText_codfiscpiva_vend.setText(piva);
                // For a company the surname box is blanked, overriding whatever cognome was copied
                // in above.
                editText_cognome_vend.setText("");

            } else {
                chk_societa_vend.selectedProperty().setValue(false);
                editText_codfiscpiva_vend.setText(codfisc);
            }

            //setto i valori
            lista_provinciaIstat_vend.clear();
            // The province list is reloaded from getProvinciaIstat() on every search, replacing
            // its previous contents.
            lista_provinciaIstat_vend.setAll(getProvinciaIstat());


            cmbx_provincia_vend.getSelectionModel().selectFirst();
            
            
            // The item to select is built from the stored code and its looked-up description
            // rather than taken from the list. An empty code falls back to the first entry.
            if (!provinciaIstat.equals("")) {
                CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(provinciaIstat, FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(provinciaIstat));
                cmbx_provincia_vend.getSelectionModel().select(dr);
            }
            else
                 cmbx_provincia_vend.getSelectionModel().selectFirst();


            if (!comuneIstat.equals("")) {
                // The comune description is looked up with the province code as well, so the same
                // comune code is resolved within its own province.
                CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(comuneIstat, FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(provinciaIstat, comuneIstat));
                cmbx_comuneistat_vend.getSelectionModel().select(dr);
            }
            else
                cmbx_comuneistat_vend.getSelectionModel().selectFirst();

            // The stato ISTAT code is independent of the IT, EX and UE radio above. Both are set
            // from the same record but from different getters.
            if (!statoIstat.equals("")) {
                CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(statoIstat, FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(statoIstat));
                cmbx_stato_vend.getSelectionModel().select(dr);
            }
            else
                cmbx_stato_vend.getSelectionModel().selectFirst();

            // CAP and address are copied as returned, so an empty value clears what was typed
            // before.
            editText_cap_vend.setText(cap);
            editText_indirizzo_vend.setText(indirizzo);

        }
    }

    /**
     * Same flow as btnSearchVenditore, writing into the buyer (acq) fields instead. A change to
     * one handler usually has to be made in the other as well.
     */
    @FXML
    void btnSearchAcquirente(ActionEvent event) throws IOException, JSONException {
        FXMLLoader loader           =   new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage                 =   new Stage();

        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane)loader.load()));
        SearchClientiController controller = loader.getController();
        controller.setFillNormal(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();



        String codice       = controller.getCodice();
        controller.getDescrizione();
        String comuneIstat  = controller.getComuneIstat();
        String provinciaIstat = controller.getProvinciaIstat();
        String statoIstat   = controller.getStatoIstat();
        String indirizzo    = controller.getIndirizzo();
        String cap          = controller.getCap();

        String nome         = controller.getNome();
        String cognome      = controller.getCognome();
        String rag_soc      = controller.getRag_soc();
        String stato        = controller.getStato();
        String piva         = controller.getpIva();
        String codfisc      = controller.getCodFisc();

        // As for the seller, an empty codice leaves the buyer fields as they were.
        if (!codice.equals("")) {

            editText_codice_acq.setText(codice);

            editText_nome_acq.setText(nome);
            editText_cognome_acq.setText(cognome);
            editText_ragsoc_acq.setText(rag_soc);

            //il radio del paese
            if (!stato.equals("")) {
                // Only IT, EX and UE select a buyer radio. Other non-empty values leave the group
                // unchanged.
                switch (stato) {
                    case "IT":
                        rd_acq_italia.selectedProperty().setValue(true);
                        break;
                    case "EX":
                        rd_acq_ex.selectedProperty().setValue(true);
                        break;
                    case "UE":
                        rd_acq_ue.selectedProperty().setValue(true);
                        break;
                }
            }
            else
                // se stato vuoto faccio selezionare come default stato=italia
                rd_acq_italia.selectedProperty().setValue(true);

            // An empty nome marks the buyer as a company, with the VAT number shown and the
            // surname blanked. Otherwise the fiscal code is used.
            if (nome.equals("")) {
                chk_societa_acq.selectedProperty().setValue(true);
                editText_codfiscpiva_acq.setText(piva);
                editText_cognome_acq.setText("");

            } else {
                chk_societa_acq.selectedProperty().setValue(false);
                editText_codfiscpiva_acq.setText(codfisc);
            }

            //setto i valori
            lista_provinciaIstat_acq.clear();
            lista_provinciaIstat_acq.setAll(getProvinciaIstat());



            cmbx_provincia_acq.getSelectionModel().selectFirst();


            if (!provinciaIstat.equals("")) {
                CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(provinciaIstat, FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(provinciaIstat));
                cmbx_provincia_acq.getSelectionModel().select(dr);
            }
            else
                 cmbx_provincia_acq.getSelectionModel().selectFirst();


            // The buyer's comune is resolved together with its province code, as on the seller
            // side.
            if (!comuneIstat.equals("")) {
                CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(comuneIstat, FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(provinciaIstat, comuneIstat));
                cmbx_comuneistat_acq.getSelectionModel().select(dr);
            }
            else
                cmbx_comuneistat_acq.getSelectionModel().selectFirst();

            if (!statoIstat.equals("")) {
                CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(statoIstat, FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(statoIstat));
                cmbx_stato_acq.getSelectionModel().select(dr);
            }
            else
                cmbx_stato_acq.getSelectionModel().selectFirst();

            editText_cap_acq.setText(cap);
            editText_indirizzo_acq.setText(indirizzo);

        }
    }

    /**
     * Puts the whole form back to a blank state. Text fields are emptied, combo boxes go to their
     * first item, check boxes are unticked, toggle groups have no selection, and the product and
     * ebaccus lists are emptied. It also resets the selected row id to 0 and the edit flag to
     * false.
     */
    private void clear()
    {
        editText_codice_ldest.setText("");
        cmbx_stato_lsped.getSelectionModel().selectFirst();
        editText_numeroidentificativodraft.setText("");
        // A null value leaves the date picker empty rather than set to a default date.
        dtp_datamvvcartaceo.setValue(null);
        editText_numeromvvcartaceo.setText("");
        check_peceemergenza.setSelected(false);
        editText_seed.setText("");
        editText_seeddest.setText("");
        // The ebaccus and product lists are emptied in place rather than replaced, so anything
        // holding a reference to them sees the change.
        lista_ebaccus.clear();
        lista_prodotti_kg.clear();
        lista_prodotti_sfusi.clear();
        lista_prodotti_imbo.clear();
        
        // Each toggle group is checked for null first, because a group with nothing selected
        // returns null and calling setSelected on it would throw.
        if (group_destinatario.getSelectedToggle() != null) {group_destinatario.getSelectedToggle().setSelected(false);};
        if (group_trasp.getSelectedToggle() != null) {group_trasp.getSelectedToggle().setSelected(false);};
        if (group_ldest.getSelectedToggle() != null) {group_ldest.getSelectedToggle().setSelected(false);};
        if (group_lsped.getSelectedToggle() != null) {group_lsped.getSelectedToggle().setSelected(false);};
        if (group_vend.getSelectedToggle() != null) {group_vend.getSelectedToggle().setSelected(false);};
        if (group_acq.getSelectedToggle() != null) {group_acq.getSelectedToggle().setSelected(false);};

        //comboBox
        cmbx_ultinfo_linguacert.getSelectionModel().selectFirst();

        //casella di testo

        editText_cap_vend.setText("");
        editText_cap_acq.setText("");
        editText_cap_dest.setText("");
        editText_cap_ldest.setText("");
        editText_cap_lsped.setText("");
        editText_cap_trasp.setText("");
        editText_cellulare_conducente.setText("");
        editText_codfiscpiva_acq.setText("");
        editText_codfiscpiva_dest.setText("");
        editText_codfiscpiva_ldest.setText("");
          editText_codfiscpiva_trasp.setText("");
        editText_codfiscpiva_vend.setText("");
        editText_codice_acq.setText("");
        editText_codice_dest.setText("");
        editText_codfiscpiva_ldest.setText("");
        editText_codice_lsped.setText("");
        editText_codice_trasp.setText("");
        editText_codice_vend.setText("");
        editText_cognome_acq.setText("");
        editText_cognome_conducente.setText("");
        editText_cognome_dest.setText("");
        editText_cognome_ldest.setText("");
        editText_cognome_trasp.setText("");
        editText_cognome_vend.setText("");
        editText_email_conducente.setText("");
        editText_icqrf_ldest.setText("");
        editText_icqrf_dest.setText("");
        editText_icqrf_lsped.setText("");
        editText_icqrf_acq.setText("");
        editText_icqrf_vend.setText("");
        editText_icqrf_trasp.setText("");
        editText_indirizzo_acq.setText("");
        editText_indirizzo_dest.setText("");
        editText_indirizzo_ldest.setText("");
        editText_indirizzo_lsped.setText("");
        editText_indirizzo_trasp.setText("");
        editText_indirizzo_vend.setText("");
        editText_nome_acq.setText("");
        editText_nome_conducente.setText("");
        editText_nome_dest.setText("");
        editText_nome_ldest.setText("");
        editText_nome_trasp.setText("");
        editText_nome_vend.setText("");
        editText_prefisso_conducente.setText("");

        //combobox
        cmbx_provincia_acq.getSelectionModel().selectFirst();
        cmbx_provincia_dest.getSelectionModel().selectFirst();
        cmbx_provincia_ldest.getSelectionModel().selectFirst();
        cmbx_provincia_lsped.getSelectionModel().selectFirst();
        cmbx_provincia_trasp.getSelectionModel().selectFirst();
        cmbx_provincia_vend.getSelectionModel().selectFirst();

        //casella di testo
        editText_ragsoc_acq.setText("");
        editText_ragsoc_dest.setText("");
        editText_ragsoc_ldest.setText("");
        editText_ragsoc_trasp.setText("");
        editText_ragsoc_vend.setText("");
        editText_trasp_rimorchio.setText("");
        editText_trasp_targa.setText("");
        cmb_trasp_causale.getSelectionModel().selectFirst();
        //combobox

        cmbx_comuneistat_acq.getSelectionModel().selectFirst();
        cmbx_comuneistat_dest.getSelectionModel().selectFirst();
        cmbx_comuneistat_ldest.getSelectionModel().selectFirst();
        cmbx_comuneistat_lsped.getSelectionModel().selectFirst();
        cmbx_comuneistat_trasp.getSelectionModel().selectFirst();
        cmbx_comuneistat_vend.getSelectionModel().selectFirst();
        cmbx_stato_acq.getSelectionModel().selectFirst();
        cmbx_stato_dest.getSelectionModel().selectFirst();
        cmbx_stato_ldest.getSelectionModel().selectFirst();
        cmbx_stato_lsped.getSelectionModel().selectFirst();
        cmbx_stato_trasp.getSelectionModel().selectFirst();
        cmbx_stato_vend.getSelectionModel().selectFirst();
        cmbx_trasp_mezzo.getSelectionModel().selectFirst();
         cmbx_ultinfo_statoue.getSelectionModel().selectFirst();
        //checkbox
        chk_flag29.selectedProperty().setValue(Boolean.FALSE);
        chk_flag33.selectedProperty().setValue(Boolean.FALSE);
        chk_societa_acq.selectedProperty().setValue(Boolean.FALSE);
        chk_societa_dest.selectedProperty().setValue(Boolean.FALSE);
        chk_societa_ldest.selectedProperty().setValue(Boolean.FALSE);
        chk_societa_trasp.selectedProperty().setValue(Boolean.FALSE);
        chk_societa_vend.selectedProperty().setValue(Boolean.FALSE);
        chk_ultinfo_b.selectedProperty().setValue(Boolean.FALSE);
        chk_ultinfo_c.selectedProperty().setValue(Boolean.FALSE);
        chk_ultinfo_a.selectedProperty().setValue(Boolean.FALSE);
         chk_ultinfo_ue.selectedProperty().setValue(Boolean.FALSE);

        //datapicker
        dtp_iniziotrasp.setValue(null);

        //timepicker
        tm_oratrasp.setValue(null);

        //idRowSelected
        idRowSelected=0;

        //area di testo
        txt_ultinfo_cert.setText("");
        txt_ultinfo_descr.setText("");

        //variabile flag di modifica
        flag_modifica=false;


    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // If a checked exception is thrown here it is logged and setup stops where it happened.
        // The remaining lists stay empty and the deferred loading below is never scheduled.
        try {
            // A PropertyValueFactory name must match a property or getter on the row class. A
            // misspelt name leaves the column blank instead of failing.
            column_ultinfo_codice.setCellValueFactory(new PropertyValueFactory("column_codice"));
            column_ultinfo_paese.setCellValueFactory(new PropertyValueFactory("column_descrizione"));
            // The table starts empty and shows whatever is later added to lista_ebaccus.
            table_ultinfo_ebacchus.setItems(lista_ebaccus);
            // The transport time picker shows hours from 0 to 23 with no AM/PM.
            tm_oratrasp.set24HourView(true); // was setIs24HourView: JFoenix 9 name
            //operazioni
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_acquirente.setCellValueFactory(new PropertyValueFactory("column_acquirente"));
            column_checked.setCellValueFactory(new PropertyValueFactory("column_checked"));
            column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
            column_destinatario.setCellValueFactory(new PropertyValueFactory("column_destinatario"));
            column_numeroreale.setCellValueFactory(new PropertyValueFactory("column_numeroreale"));
            column_numerotest.setCellValueFactory(new PropertyValueFactory("column_numerotest"));
            // Every cell in the checked column is an EditingCellBoolean, which provides editing
            // for the Boolean value.
            Callback<TableColumn<ColumnTableOperazioneMVV, Boolean>, TableCell<ColumnTableOperazioneMVV, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTableOperazioneMVV, Boolean>, TableCell<ColumnTableOperazioneMVV, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            column_checked.setCellFactory(invioflag);
            // The committed value reaches the row object only through this handler. It finds the
            // row by index in the table's current items; sorting a TableView reorders that same
            // list, so the index still matches.
            column_checked.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableOperazioneMVV, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableOperazioneMVV, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                    .setColumn_checked(t.getNewValue());
                }
            });
            //kg
            column_id_kg_ve.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicenkg_ve.setCellValueFactory(new PropertyValueFactory("column_codicen"));
            column_gginv_kg_ve.setCellValueFactory(new PropertyValueFactory("column_gginvecchiamento"));
            column_numimballikg_ve.setCellValueFactory(new PropertyValueFactory("column_numeroimb"));
            column_percigpkg_ve.setCellValueFactory(new PropertyValueFactory("column_percigp"));
            column_prodotto_kg_ve.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescr_kg_ve.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_qta_kg_ve.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_numcolli_ve.setCellValueFactory(new PropertyValueFactory("column_numcolli"));
            column_umcapacitakg_ve.setCellValueFactory(new PropertyValueFactory("column_umcapacitaimb"));
            column_capacitakg_ve.setCellValueFactory(new PropertyValueFactory("column_capacitaimb"));
            column_tenorezuccherokg_ve.setCellValueFactory(new PropertyValueFactory("column_tenorezucchero"));
            column_titoloalcoleffkg_ve.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_titoloalcolpotkg_ve.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoltotkg_ve.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            //vasche
            column_idvasca_ve.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_invio_sf.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_prodottovasca_sf.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescrvasca_sf.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_codicevasca_sf.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrvasca_sf.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_gginv_vasca_sf.setCellValueFactory(new PropertyValueFactory("column_gginvecchiamento"));
            column_percigp_sf.setCellValueFactory(new PropertyValueFactory("column_percigp"));
            column_entecertvasca_sf.setCellValueFactory(new PropertyValueFactory("column_entecert"));
            column_datacertvasca_sf.setCellValueFactory(new PropertyValueFactory("column_dataido"));
            column_nprotocollovasca_sf.setCellValueFactory(new PropertyValueFactory("column_numprot"));
            column_tenorezucchero_sf.setCellValueFactory(new PropertyValueFactory("column_tenorezucchero"));
            column_titoloalcoleff_sf.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_titoloalcolpot_sf.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoltot_sf.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_giacenzavasca_sf.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_capacitavasca_sf.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_numcolli_sf.setCellValueFactory(new PropertyValueFactory("column_numcolli"));
            column_numimballi_sf.setCellValueFactory(new PropertyValueFactory("column_numeroimb"));
            column_umcapacita_sf.setCellValueFactory(new PropertyValueFactory("column_umcapacitaimb"));
            column_capacitaimballi_sf.setCellValueFactory(new PropertyValueFactory("column_capacitaimb"));
            column_codicenc_sf.setCellValueFactory(new PropertyValueFactory("column_codicen"));
            column_qtaL_sf.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_qtaKg_sf.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            //Imbottamenti
            column_idlotto_im.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_prodottolotto_im.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescrlotto_im.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_prodottomxlotto_im.setCellValueFactory(new PropertyValueFactory("column_prodottoMexal"));
            column_codicelotto_im.setCellValueFactory(new PropertyValueFactory("column_lotto"));
            column_gginv_lotto_im.setCellValueFactory(new PropertyValueFactory("column_gginvecchiamento"));
            column_percigplotto_im.setCellValueFactory(new PropertyValueFactory("column_percigp"));
            column_entecertlotto_im.setCellValueFactory(new PropertyValueFactory("column_entecert"));
            column_datacertlotto_im.setCellValueFactory(new PropertyValueFactory("column_dataido"));
            column_nprotocollolotto_im.setCellValueFactory(new PropertyValueFactory("column_numprot"));
            column_tenorezuccherolotto_im.setCellValueFactory(new PropertyValueFactory("column_tenorezucchero"));
            column_titoloalcolefflotto_im.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_titoloalcolpotlotto_im.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoltotlotto_im.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_numcolli_im.setCellValueFactory(new PropertyValueFactory("column_numcolli"));
            column_numimballi_im.setCellValueFactory(new PropertyValueFactory("column_numeroimb"));
            column_umcapacita_im.setCellValueFactory(new PropertyValueFactory("column_umcapacitaimb"));
            column_capacitaimb_im.setCellValueFactory(new PropertyValueFactory("column_capacitaimb"));
            column_codicen_im.setCellValueFactory(new PropertyValueFactory("column_codicen"));
            column_qtalotto_im.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_um_im.setCellValueFactory(new PropertyValueFactory("column_um"));
            column_tipoprodotto_im.setCellValueFactory(new PropertyValueFactory("column_tipoprodotto"));
            //UMKG
            column_um_kg.setCellValueFactory(new PropertyValueFactory("column_um"));
            column_tipoprodotto_kg.setCellValueFactory(new PropertyValueFactory("column_tipoprodotto"));
            //UMSFUSI
            column_um_sf.setCellValueFactory(new PropertyValueFactory("column_um"));
            column_tipoprodotto_sf.setCellValueFactory(new PropertyValueFactory("column_tipoprodotto"));
            
            // The transport lists are bound while still empty; setListaTipoMezzo and
            // setListaCausaleMezzo fill them later inside the loading task.
            cmb_trasp_causale.setItems(lista_causaletrasporto);
            cmbx_trasp_mezzo.setItems(lista_tipomezzo);
            // Every combo box gets its own list, filled by a separate call, so changing the
            // contents of one does not change the others.
            lista_provinciaIstat_acq.addAll(getProvinciaIstat());
            lista_provinciaIstat_vend.addAll(getProvinciaIstat());
            lista_provinciaIstat_dest.addAll(getProvinciaIstat());
            lista_provinciaIstat_ldest.addAll(getProvinciaIstat());
            lista_provinciaIstat_lsped.addAll(getProvinciaIstat());
            lista_provinciaIstat_trasp.addAll(getProvinciaIstat());
            lista_statoIstat_acq.addAll(getStatoIstat());
            lista_statoIstat_vend.addAll(getStatoIstat());
            lista_statoIstat_lsped.addAll(getStatoIstat());
            lista_statoIstat_ldest.addAll(getStatoIstat());
            lista_statoIstat_dest.addAll(getStatoIstat());
            lista_statoIstat_trasp.addAll(getStatoIstat());
            lista_statoIstat_ultinfo.addAll(getStatoIstat());
            lista_linguacert_ultinfo.addAll(getLinguaCert());
            cmbx_provincia_acq.setItems(lista_provinciaIstat_acq);
            cmbx_provincia_dest.setItems(lista_provinciaIstat_dest);
            cmbx_provincia_ldest.setItems(lista_provinciaIstat_ldest);
            cmbx_provincia_lsped.setItems(lista_provinciaIstat_lsped);
            cmbx_provincia_trasp.setItems(lista_provinciaIstat_trasp);
            cmbx_provincia_vend.setItems(lista_provinciaIstat_vend);
            cmbx_comuneistat_acq.setItems(lista_comuneIstat_acq);
            cmbx_comuneistat_dest.setItems(lista_comuneIstat_dest);
            cmbx_comuneistat_ldest.setItems(lista_comuneIstat_ldest);
            cmbx_comuneistat_lsped.setItems(lista_comuneIstat_lsped);
            cmbx_comuneistat_trasp.setItems(lista_comuneIstat_trasp);
            cmbx_comuneistat_vend.setItems(lista_comuneIstat_vend);
            cmbx_stato_acq.setItems(lista_statoIstat_acq);
            cmbx_stato_dest.setItems(lista_statoIstat_dest);
            cmbx_stato_ldest.setItems(lista_statoIstat_ldest);
            cmbx_stato_lsped.setItems(lista_statoIstat_lsped);
            cmbx_stato_vend.setItems(lista_statoIstat_vend);
            cmbx_stato_trasp.setItems(lista_statoIstat_trasp);
            cmbx_ultinfo_statoue.setItems(lista_statoIstat_ultinfo);
            cmbx_ultinfo_linguacert.setItems(lista_linguacert_ultinfo);
            // The tables display these lists directly, so adding or clearing items in a list
            // updates its table with no further call.
            table_operazioni.setItems(lista_operazioni);
            // Pairing: lista_prodotti_kg feeds table_kg_ve, lista_prodotti_imbo feeds
            // table_lotto_ve and lista_prodotti_sfusi feeds table_vasca_ve.
            table_kg_ve.setItems(lista_prodotti_kg);
            table_lotto_ve.setItems(lista_prodotti_imbo);
            table_vasca_ve.setItems(lista_prodotti_sfusi);
            // The same map is captured by the deferred task, which reads KG_ROUNDUP from it later.
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The parameter map must hold a Boolean, or nothing, under these keys. Any other type
            // throws ClassCastException, which the multi-catch at the end of this method does not
            // cover, so it leaves initialize.
            INVIO_SOGG_MVV = (Boolean) lis.get("INVIO_SOGG_MVV");
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            // Fields are enabled or disabled from the flag before the deferred loading starts.
            disableField(INVIO_SOGG_MVV);
            // Deferred because during initialize the root is usually not yet attached to a scene,
            // so stackmaster.getScene() would be null; by the time this runs the view has been
            // shown and the dialog can take its window as owner.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    wd = new WorkIndicatorDialog<>(stackmaster.getScene().getWindow(), "Caricamento in corso...");
                    // An empty labelWord means the task finished without error. If the caught
                    // exception had a null message, labelWord becomes null, equals throws, and the
                    // failure is only logged below with no toast.
                    wd.addTaskEndNotification((result) -> {
                        try {
                            if (!wd.labelWord.equals("")) {
                                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                            }
                            // Clearing wd here means it is non-null only while a load is in
                            // progress.
                            wd = null;
                        } catch (Exception ex) {
                            Logger.getLogger(GeneraFileVascheController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    });
                    // The lambda always returns 1; success or failure is reported only through
                    // wd.labelWord, which the end notification above reads. Any exception in one
                    // setup step skips every step after it.
                    wd.exec("123", inputParam -> {
                        try {
                            // Read inside the task, so KG_ROUNDUP is only set once the deferred
                            // loading has started.
                            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
                            // The radio buttons carry the area codes EX, UE and IT as user data,
                            // so code reading the selected toggle gets a code rather than a label.
                            // They are set before the listeners at settoIlChangedeiCheckBox so
                            // that no change event finds a button without a code.
                            rd_acq_ex.setUserData("EX");
                            rd_vend_ex.setUserData("EX");
                            rd_trasp_ex.setUserData("EX");
                            rd_dest_ex.setUserData("EX");
                            rd_ldest_ex.setUserData("EX");

                            rd_acq_ue.setUserData("UE");
                            rd_vend_ue.setUserData("UE");
                            rd_trasp_ue.setUserData("UE");
                            rd_dest_ue.setUserData("UE");
                            rd_ldest_ue.setUserData("UE");

                            rd_acq_italia.setUserData("IT");
                            rd_vend_italia.setUserData("IT");
                            rd_trasp_italia.setUserData("IT");
                            rd_dest_italia.setUserData("IT");
                            rd_ldest_italia.setUserData("IT");

                            // Order matters: columns and the transport lists are set up before the
                            // listeners are attached, and refreshLista runs last so loaded rows
                            // meet fully configured tables and combo boxes.
                            setColumnTables();
                            setListaTipoMezzo();
                            setListaCausaleMezzo();
                            settoIlChangedeiCheckBox();
                            settoIlChangedeiComboBox();
                            refreshLista();
                        } catch (Exception ex) {
                            // The message is shown as an error toast when the task ends.
                            wd.labelWord = ex.getMessage();
                        }
                        return 1;
                    });

                }
            });
        } catch (IOException | URISyntaxException | JSONException ex) {
            // Logged only. The window stays open with whatever setup completed before the failure.
            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * A true status disables every party field and makes the text fields non-editable. A false
     * status re-enables them and makes them editable again. Both flags always move together, so
     * one call fully locks or unlocks the form.
     */
    private void disableField(boolean status){
                cmbx_comuneistat_dest.setDisable( status );
        cmbx_comuneistat_ldest.setDisable( status );
        cmbx_comuneistat_acq.setDisable( status );
        cmbx_comuneistat_vend.setDisable( status );
        cmbx_comuneistat_trasp.setDisable( status );
        cmbx_comuneistat_lsped.setDisable( status );
        cmbx_provincia_dest.setDisable( status );
        cmbx_provincia_ldest.setDisable( status );
        cmbx_provincia_acq.setDisable( status );
        cmbx_provincia_vend.setDisable( status );
        cmbx_provincia_trasp.setDisable( status );
        cmbx_provincia_lsped.setDisable( status );
        cmbx_stato_acq.setDisable( status );
        cmbx_stato_dest.setDisable( status );
        cmbx_stato_ldest.setDisable( status );
        cmbx_stato_lsped.setDisable( status );
        cmbx_stato_trasp.setDisable( status );
        cmbx_stato_vend.setDisable( status );
        editText_cap_acq.setDisable( status );
        editText_cap_dest.setDisable( status );
        editText_cap_ldest.setDisable( status );
        editText_cap_lsped.setDisable( status );
        editText_cap_trasp.setDisable( status );
        editText_cap_vend.setDisable( status );
        editText_indirizzo_vend.setDisable( status );
        editText_indirizzo_acq.setDisable( status );
        editText_indirizzo_ldest.setDisable( status );
        editText_indirizzo_lsped.setDisable( status );
        editText_indirizzo_trasp.setDisable( status );
        editText_indirizzo_dest.setDisable( status );
        editText_cognome_vend.setDisable( status );
        editText_cognome_acq.setDisable( status );
        editText_cognome_ldest.setDisable( status );
        editText_cognome_dest.setDisable( status );
        editText_cognome_trasp.setDisable( status );
        editText_nome_acq.setDisable( status );
        editText_nome_dest.setDisable( status );
        editText_nome_ldest.setDisable( status );
        editText_nome_trasp.setDisable( status );
        editText_nome_vend.setDisable( status );
        editText_ragsoc_acq.setDisable( status );
        editText_ragsoc_dest.setDisable( status );
        editText_ragsoc_ldest.setDisable( status );
        editText_ragsoc_trasp.setDisable( status );
        editText_ragsoc_vend.setDisable( status );
        editText_codfiscpiva_acq.setDisable( status );
        editText_codfiscpiva_dest.setDisable( status );
        editText_codfiscpiva_ldest.setDisable( status );
        editText_codfiscpiva_trasp.setDisable( status );
        editText_codfiscpiva_lsped.setDisable( status );
        editText_codfiscpiva_vend.setDisable( status );
        editText_icqrf_acq.setDisable( status );
        editText_icqrf_dest.setDisable( status );
        editText_icqrf_ldest.setDisable( status );
        editText_icqrf_lsped.setDisable( status );
        editText_icqrf_trasp.setDisable( status );
        editText_icqrf_vend.setDisable( status );
        editText_email_dest.setDisable( status );
        // Text fields also get their editable flag set opposite to status. This runs on the same
        // fields as the setDisable calls above, so both states change in one pass.
        editText_cap_acq.setEditable( !status );
        editText_cap_dest.setEditable( !status );
        editText_cap_ldest.setEditable( !status );
        editText_cap_lsped.setEditable( !status );
        editText_cap_trasp.setEditable( !status );
        editText_cap_vend.setEditable( !status );
        editText_indirizzo_vend.setEditable( !status );
        editText_indirizzo_acq.setEditable( !status );
        editText_indirizzo_ldest.setEditable( !status );
        editText_indirizzo_lsped.setEditable( !status );
        editText_indirizzo_trasp.setEditable( !status );
        editText_indirizzo_dest.setEditable( !status );
        editText_cognome_vend.setEditable( !status );
        editText_cognome_acq.setEditable( !status );
        editText_cognome_ldest.setEditable( !status );
        editText_cognome_dest.setEditable( !status );
        editText_cognome_trasp.setEditable( !status );
        editText_nome_acq.setEditable( !status );
        editText_nome_dest.setEditable( !status );
        editText_nome_ldest.setEditable( !status );
        editText_nome_trasp.setEditable( !status );
        editText_nome_vend.setEditable( !status );
        editText_ragsoc_acq.setEditable( !status );
        editText_ragsoc_dest.setEditable( !status );
        editText_ragsoc_ldest.setEditable( !status );
        editText_ragsoc_trasp.setEditable( !status );
        editText_ragsoc_vend.setEditable( !status );
        editText_codfiscpiva_acq.setEditable( !status );
        editText_codfiscpiva_dest.setEditable( !status );
        editText_codfiscpiva_ldest.setEditable( !status );
        editText_codfiscpiva_trasp.setEditable( !status );
        editText_codfiscpiva_lsped.setEditable( !status );
        editText_codfiscpiva_vend.setEditable( !status );
        editText_icqrf_acq.setEditable( !status );
        editText_icqrf_dest.setEditable( !status );
        editText_icqrf_ldest.setEditable( !status );
        editText_icqrf_lsped.setEditable( !status );
        editText_icqrf_trasp.setEditable( !status );
        editText_icqrf_vend.setEditable( !status );
        editText_email_dest.setEditable( !status );
        // The company checkboxes and the Italy / UE / ex radio buttons only take the disable flag,
        // since they have no editable state.
        chk_societa_acq.setDisable( status );
        chk_societa_dest.setDisable( status );        
        chk_societa_ldest.setDisable( status );
        chk_societa_lsped.setDisable( status );
        chk_societa_trasp.setDisable(status);
        chk_societa_vend.setDisable(status );
        rd_acq_ex.setDisable(status);
        rd_acq_italia.setDisable(status );
        rd_acq_ue.setDisable(status);
        rd_dest_ex.setDisable(status );
        rd_dest_italia.setDisable(status);
        rd_dest_ue.setDisable(status);
        rd_ldest_ex.setDisable(status );
        rd_ldest_italia.setDisable(status);
        rd_ldest_ue.setDisable(status );
        rd_trasp_ex.setDisable( status);
        rd_trasp_italia.setDisable(status);
        rd_trasp_ue.setDisable(status);
        rd_vend_ex.setDisable(status );
        rd_vend_italia.setDisable(status );
        rd_vend_ue.setDisable(status );
    }

        /**
         * Reloads the combined nomenclature codes into lista_cmbx_codiceN from mvv_codnomcomb.
         * Each row becomes a CodiceDescrizione.
         */
        private void riempiCodiceNomenclatura() throws JSONException{
       lista_cmbx_codiceN.clear();
       // Clearing and then adding null keeps exactly one null entry at index 0 on every refill,
       // ahead of all loaded rows. Callers that index into the list must allow for that offset.
       lista_cmbx_codiceN.add(null);   
       JSONObject rec;
       String str,data_select;
       JSONArray arrayJson;
       // Each of the three lists holds one entry for the single SELECT, so tipoSQL, strSQL and
       // lastID stay the same length.
       List<String> tipoSQL = new ArrayList();
       List<String> strSQL = new ArrayList();
       List<Boolean> lastID = new ArrayList();
       lastID.add(false);   // non chiedere LAST INSERT ID
       tipoSQL.add("select");
       // The code is the three nomenclature columns joined with no separator. For example, parts
       // "22", "04" and "21" give "220421". The aliases codice and descrizione are the keys the
       // loop reads below.
       strSQL.add("SELECT CONCAT(codice_nc_1,codice_nc_2,codice_nc_3) AS codice,descrizione  FROM mvv_codnomcomb ");       
       str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID, null );
       // The request sent is the dbInteraction command, the #@ separator, then the JSON built
       // above. The reply is either a JSON array of rows or a text containing "#ERR:".
       data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
      // The test is a substring match over the whole reply, so the "#ERR:" marker anywhere in it,
      // even inside a returned description, sends the raw reply to the alert and leaves the list
      // holding only its leading null.
      if ( !data_select.contains("#ERR:") ){
        arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        // An empty array leaves the list with only the null entry, and no alert is shown.
        for(int i=0;i<arrayJson.length();i++){
            try {
                rec = arrayJson.getJSONObject(i);
                lista_cmbx_codiceN.add( new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")) );
            } catch (JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString() );
                // On the first record that fails to parse, the rows already added stay in the list
                // and every later row is dropped. Only one alert is shown, however many rows are
                // bad.
                break;
            }
        }
      } else FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", data_select );
    }      

    /**
     * Reloads lista_cmbx_ummvv from mvv_um, using sigla as the code.
     */
    private void riempiUMImballi() throws JSONException{
       lista_cmbx_ummvv.clear();
       lista_cmbx_ummvv.add(null);   
       JSONObject rec;
       String str,data_select;
       JSONArray arrayJson;
       List<String> tipoSQL = new ArrayList();
       List<String> strSQL = new ArrayList();
       List<Boolean> lastID = new ArrayList();
       lastID.add(false);   // non chiedere LAST INSERT ID
       tipoSQL.add("select");
       // This is the same query as riempiUM, so both lists end up with the same rows but are
       // filled by separate requests.
       strSQL.add("SELECT sigla AS codice,descrizione  FROM mvv_um ");       
       str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID, null );
       data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
      if ( !data_select.contains("#ERR:") ){
        arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for(int i=0;i<arrayJson.length();i++){
            try {
                rec = arrayJson.getJSONObject(i);
                lista_cmbx_ummvv.add( new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")) );
            } catch (JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString() );
                break;
            }
        }
      } else FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", data_select );
    }

    /**
     * Reloads lista_um from mvv_um, using sigla as the code. A null entry comes first, as in the
     * other loaders.
     */
    private void riempiUM() throws JSONException{
       lista_um.clear();
       lista_um.add(null);   
       JSONObject rec;
       String str,data_select;
       JSONArray arrayJson;
       List<String> tipoSQL = new ArrayList();
       List<String> strSQL = new ArrayList();
       List<Boolean> lastID = new ArrayList();
       lastID.add(false);   // non chiedere LAST INSERT ID
       tipoSQL.add("select");
       strSQL.add("SELECT sigla AS codice,descrizione  FROM mvv_um ");       
       str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID, null );
       data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
      if ( !data_select.contains("#ERR:") ){
        arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for(int i=0;i<arrayJson.length();i++){
            try {
                rec = arrayJson.getJSONObject(i);
                lista_um.add( new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")) );
            } catch (JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString() );
                break;
            }
        }
      } else FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", data_select );
    }

     /**
      * Reloads lista_tipoprodotto from mvv_tipoprodotto. The columns are aliased to codice and
      * descrizione so that the shared row-reading loop applies.
      */
     private void riempiTipoProdotto() throws JSONException{
       lista_tipoprodotto.clear();
       lista_tipoprodotto.add(null);   
       JSONObject rec;
       String str,data_select;
       JSONArray arrayJson;
       List<String> tipoSQL = new ArrayList();
       List<String> strSQL = new ArrayList();
       List<Boolean> lastID = new ArrayList();
       lastID.add(false);   // non chiedere LAST INSERT ID
       tipoSQL.add("select");
       strSQL.add("SELECT cod_tipo_prod AS codice,descr_tipo_prod AS descrizione  FROM mvv_tipoprodotto ");       
       str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID, null );
       data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
      if ( !data_select.contains("#ERR:") ){
        arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for(int i=0;i<arrayJson.length();i++){
            try {
                rec = arrayJson.getJSONObject(i);
                lista_tipoprodotto.add( new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")) );
            } catch (JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString() );
                break;
            }
        }
      } else FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", data_select );
    } 

       /**
        * Reloads lista_cmbx_tenorezucchero from sian_t_tenore_zuccheri. On a failed reply the list
        * keeps only its leading null.
        */
       private void riempiTenoreZucchero() throws JSONException {
        lista_cmbx_tenorezucchero.clear();
        lista_cmbx_tenorezucchero.add(null);     
        JSONObject rec;
        String str,data_select;
        JSONArray arrayJson;
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        lastID.add(false);   // non chiedere LAST INSERT ID
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID, null );
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
      if ( !data_select.contains("#ERR:") ){
        arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for(int i=0;i<arrayJson.length();i++){
            try {
                rec = arrayJson.getJSONObject(i);
                lista_cmbx_tenorezucchero.add( new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")) );
            } catch (JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString() );
                break;
            }
        }
      } else FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", data_select );
    }     

    /**
     * Fills the combo box lists and sets the cell factories and edit-commit
     * handlers of the editable table columns.
     *
     * @throws JSONException
     */
    private void setColumnTables() throws JSONException {

        // The option lists are filled before any factory is built. A JSONException from any fill
        // call leaves the method at once, so no column gets its factory or commit handler.
        riempiTenoreZucchero();
        riempiCodiceNomenclatura();
riempiUMImballi();
riempiUM();
riempiTipoProdotto();
riempiComboBoxEnteCertificatore();

        // The table view calls a cell factory once for each cell it needs, so every call must
        // return a new cell. Because each call builds a fresh one, a single factory object can
        // serve several columns, as cellDoubleString does.
        Callback<TableColumn<ColumnTablePoolCompletaMVV, Date>, TableCell<ColumnTablePoolCompletaMVV, Date>> cellDate
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, Date>, TableCell<ColumnTablePoolCompletaMVV, Date>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new DatePickerCell<>();
                    }
                };
 Callback<TableColumn<ColumnTablePoolCompletaMVV, Boolean>, TableCell<ColumnTablePoolCompletaMVV, Boolean>> cellFactoryboolean
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, Boolean>, TableCell<ColumnTablePoolCompletaMVV, Boolean>>() {
            @Override
            public TableCell call(TableColumn p)
            {
                return new EditingCellBoolean();
            }
        };
// Serves only the protocol-number columns and column_codicelotto_im.
Callback<TableColumn<ColumnTablePoolCompletaMVV, String>, TableCell<ColumnTablePoolCompletaMVV, String>> cellString
    = new Callback<TableColumn<ColumnTablePoolCompletaMVV, String>, TableCell<ColumnTablePoolCompletaMVV, String>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new EditingCellStringDocumenti();
                    }
                };
// The cell is built with an empty string argument. This factory serves all four Double quantity
// columns: column_qta_kg_ve, column_qtaKg_sf, column_qtaL_sf and column_qtalotto_im.
Callback<TableColumn<ColumnTablePoolCompletaMVV, Double>, TableCell<ColumnTablePoolCompletaMVV, Double>> scarico
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, Double>, TableCell<ColumnTablePoolCompletaMVV, Double>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new EditingCellDoubleScarico3("");
                    }
                };
Callback<TableColumn<ColumnTablePoolCompletaMVV, Double>, TableCell<ColumnTablePoolCompletaMVV, Double>> scarico1
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, Double>, TableCell<ColumnTablePoolCompletaMVV, Double>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new EditingCellDoubleCarico3("");
                    }
                };
        
        
        // draw combo box: tenore zucchero
        Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>> cellCombobox
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        // The list is read from the field each time a cell is built, not when the
                        // callback is created. Every tenore zucchero cell in the _ve, _sf and _im
                        // columns therefore shares the one list object the field holds at that
                        // moment.
                        return new ComboBoxCell(lista_cmbx_tenorezucchero);
                    }
                };
        
         // Built on lista_ente, and set only on the two certifying-body columns.
         Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>> cellEnti
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new ComboBoxCell(lista_ente);
                    }
                };
                
         Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>> cellComboboxCodiceN
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new ComboBoxCell(lista_cmbx_codiceN);
                    }
                };
 // Built on lista_cmbx_ummvv, and set only on the umcapacita columns of the three sections.
 Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>> cellComboboxUM
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new ComboBoxCell(lista_cmbx_ummvv);
                    }
                };
                
         // Built on lista_um. The plain unit columns use this factory, while the capacity-unit
         // columns use cellComboboxUM.
         Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>> cellComboboxUMd
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new ComboBoxCell(lista_um);
                    }
                };
         
          Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>> cellComboboxTipo
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new ComboBoxCell(lista_tipoprodotto);
                    }
                };

// Used for every String column holding a number-like value (alcohol titles, days, counts and
// capacities). Free-text String columns use cellString instead.
Callback<TableColumn<ColumnTablePoolCompletaMVV, String>, TableCell<ColumnTablePoolCompletaMVV, String>> cellDoubleString
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, String>, TableCell<ColumnTablePoolCompletaMVV, String>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new EditingCellDoubleString();
                    }
                };
// The only Boolean column, column_invio_sf, takes its cells from this factory.
Callback<TableColumn<ColumnTablePoolCompletaMVV, Boolean>, TableCell<ColumnTablePoolCompletaMVV, Boolean>> cellFactoryinvio
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, Boolean>, TableCell<ColumnTablePoolCompletaMVV, Boolean>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new EditingCellBoolean();
                    }
                };
          column_invio_sf.setCellFactory(cellFactoryinvio);
        // This handler replaces the column's default commit handler, so an edited value reaches
        // the row only through the setter called here. The row is found by the edited cell's row
        // index in the table's current items list. The new value is passed on unchecked, null
        // included.
        column_invio_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Boolean >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Boolean> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_invio(
                                t.getNewValue());
                    }
                }
        );
                
          
          // column_tenorezucchero_sf and column_tenorezuccherolotto_im also commit through
          // setColumn_tenorezucchero. An edit in any section lands in the same row property.
          column_tenorezuccherokg_ve.setCellFactory(cellCombobox);
        column_tenorezuccherokg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_tenorezucchero(
                                t.getNewValue());
                    }
                }
        );
       
          // setColumn_codicen is shared with column_codicenc_sf and column_codicen_im.
          column_codicenkg_ve.setCellFactory(cellComboboxCodiceN);
        column_codicenkg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_codicen(
                                t.getNewValue());
                    }
                }
        );
        
         // setColumn_umcapacitaimb is shared with column_umcapacita_sf and column_umcapacita_im.
         column_umcapacitakg_ve.setCellFactory(cellComboboxUM);
        column_umcapacitakg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_umcapacitaimb(
                                t.getNewValue());
                    }
                }
        );
         // setColumn_um is shared with column_um_sf and column_um_im, all fed from lista_um.
         column_um_kg.setCellFactory(cellComboboxUMd);
        column_um_kg.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_um(
                                t.getNewValue());
                    }
                }
        );
        // setColumn_tipoprodotto is shared with column_tipoprodotto_sf and column_tipoprodotto_im.
        column_tipoprodotto_kg.setCellFactory(cellComboboxTipo);
        column_tipoprodotto_kg.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_tipoprodotto(
                                t.getNewValue());
                    }
                }
        );
// setColumn_titoloalcolpot is also the commit target of column_titoloalcolpot_sf and
// column_titoloalcolpotlotto_im. The three sections all edit the same property of the row model,
// so changing this setter changes all three.
column_titoloalcolpotkg_ve.setCellFactory(cellDoubleString);
        column_titoloalcolpotkg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcolpot(
                                t.getNewValue());
                    }
                }
        );
                // setColumn_titoloalcoleff is shared with column_titoloalcoleff_sf and
                // column_titoloalcolefflotto_im.
                column_titoloalcoleffkg_ve.setCellFactory(cellDoubleString);
        column_titoloalcoleffkg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcoleff(
                                t.getNewValue());
                    }
                }
        );
                // setColumn_titoloalcoltot is shared with column_titoloalcoltot_sf and
                // column_titoloalcoltotlotto_im.
                column_titoloalcoltotkg_ve.setCellFactory(cellDoubleString);
        column_titoloalcoltotkg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcoltot(
                                t.getNewValue());
                    }
                }
        );
        // setColumn_gginvecchiamento is shared by all three gginv columns.
        column_gginv_kg_ve.setCellFactory(cellDoubleString);
        column_gginv_kg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_gginvecchiamento(
                                t.getNewValue());
                    }
                }
        );
         // setColumn_numcolli is shared by all three numcolli columns.
         column_numcolli_ve.setCellFactory(cellDoubleString);
        column_numcolli_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numcolli(
                                t.getNewValue());
                    }
                }
        );
         // setColumn_numeroimb is shared with column_numimballi_sf and column_numimballi_im.
         column_numimballikg_ve.setCellFactory(cellDoubleString);
        column_numimballikg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numeroimb(
                                t.getNewValue());
                    }
                }
        );
          // setColumn_capacitaimb is shared with column_capacitaimballi_sf and
          // column_capacitaimb_im.
          column_capacitakg_ve.setCellFactory(cellDoubleString);
        column_capacitakg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_capacitaimb(
                                t.getNewValue());
                    }
                }
        );         
       // This column and column_qtalotto_im both commit into setColumn_qtaKg, so they edit the
       // same row property.
       column_qta_kg_ve.setCellFactory(scarico);
        column_qta_kg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Double >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Double> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_qtaKg(
                                t.getNewValue());
                    }
                }
        );
         column_titoloalcolpot_sf.setCellFactory(cellDoubleString);
        column_titoloalcolpot_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcolpot(
                                t.getNewValue());
                    }
                }
        );
        column_titoloalcoleff_sf.setCellFactory(cellDoubleString);
        column_titoloalcoleff_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcoleff(
                                t.getNewValue());
                    }
                }
        );
                column_titoloalcoltot_sf.setCellFactory(cellDoubleString);
        column_titoloalcoltot_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcoltot(
                                t.getNewValue());
                    }
                }
        );
        column_gginv_vasca_sf.setCellFactory(cellDoubleString);
        column_gginv_vasca_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_gginvecchiamento(
                                t.getNewValue());
                    }
                }
        );
         column_numcolli_sf.setCellFactory(cellDoubleString);
        column_numcolli_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numcolli(
                                t.getNewValue());
                    }
                }
        );
         column_numimballi_sf.setCellFactory(cellDoubleString);
        column_numimballi_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numeroimb(
                                t.getNewValue());
                    }
                }
        );
          column_capacitaimballi_sf.setCellFactory(cellDoubleString);
        column_capacitaimballi_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_capacitaimb(
                                t.getNewValue());
                    }
                }
        );
         // This column uses cellComboboxUMd (lista_um), not cellComboboxUM. The two unit lists are
         // kept apart per column.
         column_um_sf.setCellFactory(cellComboboxUMd);
        column_um_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_um(
                                t.getNewValue());
                    }
                }
        );
          column_tipoprodotto_sf.setCellFactory(cellComboboxTipo);
        column_tipoprodotto_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_tipoprodotto(
                                t.getNewValue());
                    }
                }
        );
        column_um_im.setCellFactory(cellComboboxUMd);
        column_um_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_um(
                                t.getNewValue());
                    }
                }
        );
          column_tipoprodotto_im.setCellFactory(cellComboboxTipo);
        column_tipoprodotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_tipoprodotto(
                                t.getNewValue());
                    }
                }
        );
        // Unlike its neighbours, this column's commit is not written inline. The effect of an edit
        // on the row is defined in _lambda$setColumnTables$5.
        column_qtaKg_sf.setCellFactory(scarico);
        column_qtaKg_sf.setOnEditCommit(event -> { // was _lambda$setColumnTables$5 (no such method): the scarico check as in the Tab* screens
            try {
                scaricoControlloKg(event);
            } catch (Exception ex) {
            }
        });

        // The commit for this column is handled in _lambda$setColumnTables$6, so the stored result
        // of an edit is defined there.
        column_qtaL_sf.setCellFactory(scarico);
        column_qtaL_sf.setOnEditCommit(event -> { // was _lambda$setColumnTables$6 (no such method): the scarico check as in the Tab* screens
            try {
                scaricoControlloL(event);
            } catch (Exception ex) {
            }
        });

        // Protocol numbers go through EditingCellStringDocumenti rather than the number-oriented
        // cell. setColumn_numprot is shared with column_nprotocollolotto_im.
        column_nprotocollovasca_sf.setCellFactory(cellString);
        column_nprotocollovasca_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numprot(
                                t.getNewValue());
                    }
                }
        );
                // setColumn_entecert is shared with column_entecertlotto_im, and both columns draw
                // their options from lista_ente.
                column_entecertvasca_sf.setCellFactory(cellEnti);
        column_entecertvasca_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_entecert(
                                t.getNewValue());
                    }
                }
        );
        // The certification date is edited in a DatePickerCell. setColumn_dataido is shared with
        // column_datacertlotto_im.
        column_datacertvasca_sf.setCellFactory(cellDate);
        column_datacertvasca_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Date >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Date> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_dataido(
                                t.getNewValue());
                    }
                }
        );
        // Uses the same factory and setter as column_tenorezuccherokg_ve.
        column_tenorezucchero_sf.setCellFactory(cellCombobox);
        column_tenorezucchero_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_tenorezucchero(
                                t.getNewValue());
                    }
                }
        );
       
          column_codicenc_sf.setCellFactory(cellComboboxCodiceN);
        column_codicenc_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_codicen(
                                t.getNewValue());
                    }
                }
        );
        
         // Capacity unit for the vasca section, drawn from lista_cmbx_ummvv like the other
         // umcapacita columns.
         column_umcapacita_sf.setCellFactory(cellComboboxUM);
        column_umcapacita_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_umcapacitaimb(
                                t.getNewValue());
                    }
                }
        );


          // Lotto-section tenore zucchero, committed through the same setter as the _ve and _sf
          // columns.
          column_tenorezuccherolotto_im.setCellFactory(cellCombobox);
        column_tenorezuccherolotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_tenorezucchero(
                                t.getNewValue());
                    }
                }
        );
       
          column_codicen_im.setCellFactory(cellComboboxCodiceN);
        column_codicen_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_codicen(
                                t.getNewValue());
                    }
                }
        );
        
         column_umcapacita_im.setCellFactory(cellComboboxUM);
        column_umcapacita_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_umcapacitaimb(
                                t.getNewValue());
                    }
                }
        );
 column_titoloalcolpotlotto_im.setCellFactory(cellDoubleString);
        column_titoloalcolpotlotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcolpot(
                                t.getNewValue());
                    }
                }
        );
                column_titoloalcolefflotto_im.setCellFactory(cellDoubleString);
        column_titoloalcolefflotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcoleff(
                                t.getNewValue());
                    }
                }
        );
                column_titoloalcoltotlotto_im.setCellFactory(cellDoubleString);
        column_titoloalcoltotlotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcoltot(
                                t.getNewValue());
                    }
                }
        );
        column_gginv_lotto_im.setCellFactory(cellDoubleString);
        column_gginv_lotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_gginvecchiamento(
                                t.getNewValue());
                    }
                }
        );
         column_numcolli_im.setCellFactory(cellDoubleString);
        column_numcolli_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numcolli(
                                t.getNewValue());
                    }
                }
        );
         column_numimballi_im.setCellFactory(cellDoubleString);
        column_numimballi_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numeroimb(
                                t.getNewValue());
                    }
                }
        );
          column_capacitaimb_im.setCellFactory(cellDoubleString);
        column_capacitaimb_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_capacitaimb(
                                t.getNewValue());
                    }
                }
        );
        // Commits into setColumn_qtaKg, the same property as column_qta_kg_ve.
        column_qtalotto_im.setCellFactory(scarico);
        column_qtalotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Double >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Double> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_qtaKg(
                                t.getNewValue());
                    }
                }
        );
                
        // column_codicelotto_im is the only column that commits through setColumn_lotto.
        column_codicelotto_im.setCellFactory(cellString);
        column_codicelotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_lotto(
                                t.getNewValue());
                    }
                }
        );
                
                // Shares setColumn_numprot with column_nprotocollovasca_sf.
                column_nprotocollolotto_im.setCellFactory(cellString);
        column_nprotocollolotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numprot(
                                t.getNewValue());
                    }
                }
        );
                column_entecertlotto_im.setCellFactory(cellEnti);
        column_entecertlotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_entecert(
                                t.getNewValue());
                    }
                }
        );
        // Shares setColumn_dataido with column_datacertvasca_sf, so both date columns write one
        // row property.
        column_datacertlotto_im.setCellFactory(cellDate);
        column_datacertlotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Date >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Date> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_dataido(
                                t.getNewValue());
                    }
                }
        );

    }

   private ObservableList<CodiceDescrizione> riempiComboBoxEnteCertificatore() throws JSONException{
       
        // resetto la lista
        lista_ente.clear();
        lista_ente.add(null);
        
        List<String> tipoSQL=new ArrayList();
        List<String> strSQL=new ArrayList();
        List<String> tableToBlock=new ArrayList();
        List<Boolean> lastID=new ArrayList();
        lastID.add(false);

        tipoSQL.add("select");


        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ");
        String str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);  
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
        if (!data_select.contains("#ERR:")){
            JSONObject obj;
            JSONArray arrayJson= FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0; i<arrayJson.length(); i++) {
                try{
                    obj=arrayJson.getJSONObject(i);

                    // aggiungo l'ente certificatore a lista_ente
                    lista_ente.add(new CodiceDescrizione(obj.getInt("id")+"",obj.getString("descrizione")));
                }
                catch(JSONException ex){
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                }
            }
        }
        else
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select);
        
        return lista_ente;
       
    }

     public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Double> t)throws JSONException {
         

        ColumnTablePoolCompletaMVV d = t.getRowValue();
        double giacenza=Double.parseDouble(d.getColumn_giacenza());
        String nomeColonna=t.getTableColumn().getText();
        
        int id_vaso=d.getColumn_id();
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto=d.getColumn_prodotto();
        
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0;
        if(!prodotto.equals("")){

            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa=0;
            if(!sian.contains("#ERR")){
                 JSONObject obj;
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                for(int i=0; i<ar.length(); i++){
                        obj= ar.getJSONObject(i); 

                        massa=obj.getDouble("sian_massa_volumica");
                }
            }    

        }


        double qtaKg=0;
        double qtaL=0;
        
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg = t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i litri pari al valore in kg
            if(um.toLowerCase().equals("kg") && massa>0){
                    if(massa<99)
                        qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                    else
                        qtaL=qtaKg;
            }
            else qtaL=qtaKg;
        }
        else{
            qtaL = t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i kg pari ai litri
            if(um.toLowerCase().equals("kg") && massa>0){
                
                if(massa<99)
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                else
                    qtaKg=qtaL;
            }
            else qtaKg=qtaL;
            
            
        }
        
         
         
        // se è in modifica documento non va 
        if(!flag_modifica){
            
            
            if(GESTIONE_VASCHE){
                
                if(flg_gruppoVaso==false){
                    if((um.toLowerCase().equals("kg") && massa>0) || (um.toLowerCase().equals("l"))){

                         double fr=giacenza;
                         if(!(qtaL<=fr)){
                             error="La Qta inserita non può essere superiore alla Giacenza.";
                             FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                             return;
                         }
                         else{

                             t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

                         }

                     }
                     else{

                             t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

                     }
                } // end if flg_gruppoVaso==false
                else {
                         t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                
                }
                
                
            } // end if GESTIONE_VASCHE 
            else{
                
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                
            }
               
            
            
            
        }
        else
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        
        
        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }
        else{
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
        
     
      
    }

     public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Double> t) throws JSONException{
         

        ColumnTablePoolCompletaMVV d = t.getRowValue();
        double giacenza=Double.parseDouble(d.getColumn_giacenza());
        String nomeColonna=t.getTableColumn().getText();
        
        int id_vaso=d.getColumn_id();
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso); 
        
        String prodotto=d.getColumn_prodotto();
        
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0;
        if(!prodotto.equals("")){

            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa=0;
            if(!sian.contains("#ERR")){
                 JSONObject obj;
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                for(int i=0; i<ar.length(); i++){
                        obj= ar.getJSONObject(i); 

                        massa=obj.getDouble("sian_massa_volumica");
                }
            }    

        }


        double qtaKg=0;
        double qtaL=0;
        
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg = t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i litri pari al valore in kg
            if(um.toLowerCase().equals("kg") && massa>0){
                    if(massa<99)
                        qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                    else
                        qtaL=qtaKg;
            }
            else qtaL=qtaKg;
        }
        else{
            qtaL = t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i kg pari ai litri
            if(um.toLowerCase().equals("kg") && massa>0){
                
                if(massa<99)
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                else
                    qtaKg=qtaL;
            }
            else qtaKg=qtaL;
            
            
        }
        
         
         
        // se è in modifica documento non va 
        if(!flag_modifica){
            
            
            if(GESTIONE_VASCHE){
                
                if(flg_gruppoVaso==false){
                    
                             if((um.toLowerCase().equals("kg") && massa>0) || (um.toLowerCase().equals("l"))){

                                 double fr=giacenza;
                                 if(!(qtaL<=fr)){
                                     error="La Qta inserita non può essere superiore alla Giacenza.";
                                     FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                                     return;
                                 }
                                 else{

                                     t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

                                 }

                             }
                             else{

                                     t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

                             }
                             
                }// end if flg_gruppoVaso==false
                else{
                    
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    
                    
                }
            }// end if GESTIONE_VASCHE 
            else{

                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

            }
            
        }
        else
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            

        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }
        else{
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
        
    }

    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)throws JSONException {
         

        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        
        double residuo = d.getColumn_residuo();
        
        String prodotto=d.getColumn_prodotto();
        
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0;
        if(!prodotto.equals("")){

            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa=0;
            if(!sian.contains("#ERR")){
                 JSONObject obj;
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                for(int i=0; i<ar.length(); i++){
                        obj= ar.getJSONObject(i); 

                        massa=obj.getDouble("sian_massa_volumica");
                }
            }    

        }


        double qtaKg=0;
        double qtaL=0;
        
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg = t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i litri pari al valore in kg
            if(um.toLowerCase().equals("kg") && massa>0){
                    if(massa<99)
                        qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                    else
                        qtaL=qtaKg;
            }
            else qtaL=qtaKg;
        }
        else{
            qtaL = t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i kg pari ai litri
            if(um.toLowerCase().equals("kg") && massa>0){
                
                if(massa<99)
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                else
                    qtaKg=qtaL;
            }
            else qtaKg=qtaL;
            
        }
        

        // se è in modifica documento non va 
        if(!flag_modifica){
            
            
            if(GESTIONE_VASCHE){
                
                if((um.toLowerCase().equals("kg") && massa>0) || (um.toLowerCase().equals("l"))){

                            double fr=FXMLDocumentController.util.MyMathRound(residuo*100, 3);
                             if(!(qtaL<=fr)){
                                  error="La Qta inserita non può essere superiore al Residuo.";
                                  FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                                  return;
                             }
                             else{

                                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

                             }

                }
                else{

                             t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

                         }
            }// end if GESTIONE_VASCHE 
            else{

                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

            }
            
        }
        else
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            

        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }
        else{
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
        
     
        
    }

    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)throws JSONException {
         

        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        
        double residuo = d.getColumn_residuo();
        
        String prodotto=d.getColumn_prodotto();
        
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0;
        if(!prodotto.equals("")){

            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa=0;
            if(!sian.contains("#ERR")){
                 JSONObject obj;
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                for(int i=0; i<ar.length(); i++){
                        obj= ar.getJSONObject(i); 

                        massa=obj.getDouble("sian_massa_volumica");
                }
            }    

        }


        double qtaKg=0;
        double qtaL=0;
        
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg = t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i litri pari al valore in kg
            if(um.toLowerCase().equals("kg") && massa>0){
                    if(massa<99)
                        qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                    else
                        qtaL=qtaKg;
            }
            else qtaL=qtaKg;
        }
        else{
            qtaL = t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i kg pari ai litri
            if(um.toLowerCase().equals("kg") && massa>0){
                
                if(massa<99)
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                else
                    qtaKg=qtaL;
            }
            else qtaKg=qtaL;
            
        }
        

        // se è in modifica documento non va 
        if(!flag_modifica){
            
            
            if(GESTIONE_VASCHE){
                if((um.toLowerCase().equals("kg") && massa>0) || (um.toLowerCase().equals("l"))){

                            double fr=FXMLDocumentController.util.MyMathRound(residuo*100, 3);
                             if(!(qtaL<=fr)){
                                  error="La Qta inserita non può essere superiore al Residuo.";
                                  FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                                  return;
                             }
                             else{

                                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

                             }

                }
                else{

                         t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

                     }
            } // end if GESTIONE_VASCHE 
            else{

                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

            }
            
        }
        else
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        
        
        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }
        else{
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
        
    }

     private List<CodiceDescrizioneComboBox> getProvinciaIstat() throws JSONException{
        List<CodiceDescrizioneComboBox> res =  new ArrayList<CodiceDescrizioneComboBox>();
        
        List<String> tipoSQL=new ArrayList();
        List<String> strSQL=new ArrayList();
        List<String> tableToBlock=new ArrayList();
        List<Boolean> lastID=new ArrayList();
        lastID.add(false);

        tipoSQL.add("select");
        res.add(new CodiceDescrizioneComboBox("",""));
        strSQL.add("SELECT codiceProvincia AS codiceprovincia,Descrizione AS descrizione FROM sian_t_istat_province ORDER BY Descrizione ");
        String str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);  
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
        if (!data_select.contains("#ERR:")){
            JSONArray arrayJson= FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0; i<arrayJson.length(); i++) {
                
                JSONObject rec= arrayJson.getJSONObject(i);
                res.add(new CodiceDescrizioneComboBox(rec.get("codiceprovincia").toString(), rec.get("descrizione").toString()));
                
            }
        }
        
        return res;
    }

    private List<CodiceDescrizioneComboBox> getComuneIstat(String codice) throws JSONException{
        List<CodiceDescrizioneComboBox> res =  new ArrayList<CodiceDescrizioneComboBox>();
        
        List<String> tipoSQL=new ArrayList();
        List<String> strSQL=new ArrayList();
        List<String> tableToBlock=new ArrayList();
        List<Boolean> lastID=new ArrayList();
        lastID.add(false);

        tipoSQL.add("select");
    
        res.add(new CodiceDescrizioneComboBox("",""));
        strSQL.add("SELECT CodiceComune AS codicecomune,Descrizione AS descrizione FROM sian_t_istat_comuni WHERE CodiceProvincia=LPAD('"+codice+"',3,'0') ORDER BY Descrizione ");
        String str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);  
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
        if (!data_select.contains("#ERR:")){
            JSONArray arrayJson= FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0; i<arrayJson.length(); i++) {
                
                JSONObject rec= arrayJson.getJSONObject(i);
                res.add(new CodiceDescrizioneComboBox(rec.get("codicecomune").toString(), rec.get("descrizione").toString()));
                
            }
        }
        
        return res;
    }

    /**
     * Builds the country list from sian_t_paesiiso, ordered by name, using the ISO 3166-1 numeric
     * value as the code.
     */
    private List<CodiceDescrizioneComboBox> getStatoIstat() throws JSONException {
        List<CodiceDescrizioneComboBox> res = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // The blank entry goes first so the user can leave the choice empty. It is also the value
        // that the province listeners treat as "no province".
        res.add(new CodiceDescrizioneComboBox("", ""));

        strSQL.add("SELECT name AS descrizione,ISO3166_1_numeric AS codice FROM sian_t_paesiiso ORDER BY name ");

        // The request carries one statement, so tipoSQL, strSQL and lastID each get exactly one
        // entry, filled in step.
        String request = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + request);
        // A reply containing "#ERR:" counts as a failure and is not parsed. The result then holds
        // only the blank first entry, so the combo still works but offers no countries.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // Both fields go through toString, so a numeric code column still ends up as text
                // in the combo entry.
                res.add(new CodiceDescrizioneComboBox(rec.get("codice").toString(), rec.get("descrizione").toString()));
            }
        }

        return res;
    }

    /**
     * A fixed list of certificate languages. The blank first entry lets the choice stay empty, as
     * in the lists loaded from the database.
     */
    private List<CodiceDescrizioneComboBox> getLinguaCert() throws JSONException {
        List<CodiceDescrizioneComboBox> res = new ArrayList<>();
        res.add(new CodiceDescrizioneComboBox("", ""));
        res.add(new CodiceDescrizioneComboBox("ENG", "Inglese"));
        res.add(new CodiceDescrizioneComboBox("SPA", "Spagnolo"));
        res.add(new CodiceDescrizioneComboBox("FRA", "Francese"));
        res.add(new CodiceDescrizioneComboBox("DEU", "Tedesco"));
        res.add(new CodiceDescrizioneComboBox("CIN", "Cinese"));
        return res;
        
    }

    /**
     * Each province combo gets a listener that rebuilds its own commune list. The six listeners
     * differ only in the lists and combos they touch, so a change to one should be copied to the
     * others.
     */
    private void settoIlChangedeiComboBox() {
        this.cmbx_provincia_acq.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
            @Override
            public void changed(ObservableValue observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                // A null value means the selection was removed, for example when the item list was
                // replaced. In that case the commune list is left unchanged.
                if (newValue != null) {
                    String codice = newValue.getCodice();
                    // The commune combo is reset to its first entry before its list is emptied, so
                    // a commune from the previous province does not stay selected.
                    cmbx_comuneistat_acq.getSelectionModel().selectFirst();
                    lista_comuneIstat_acq.clear();
                    // A blank code comes from the empty first entry. No server query is made, and
                    // the commune list stays empty.
                    if (!codice.equals("")) {
                        try {
                                    lista_comuneIstat_acq.clear();
                                    lista_comuneIstat_acq.addAll(getComuneIstat(codice));

                        } catch (JSONException ex) {
                            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        this.notifyAll();
                    } catch (Exception e) {
                    }
                }
            }
        });
        this.cmbx_provincia_dest.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
            @Override
            public void changed(ObservableValue observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                // Only this listener has an outer catch-all, so any runtime exception raised while
                // reloading the destination communes is dropped without a log entry.
                try{
                if (newValue != null) {
                    String codice = newValue.getCodice();
                    cmbx_comuneistat_dest.getSelectionModel().selectFirst();
                    lista_comuneIstat_dest.clear();
                    if (!codice.equals("")) {
                        try {
                                    lista_comuneIstat_dest.clear();
                                    lista_comuneIstat_dest.addAll(getComuneIstat(codice));
                            
                        } catch (JSONException ex) {
                            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        this.notifyAll();
                    } catch (Exception e) {
                    }
                }
                }catch (Exception e){}
            }
        });
        this.cmbx_provincia_ldest.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
            @Override
            public void changed(ObservableValue observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                if (newValue != null) {
                    String codice = newValue.getCodice();
                    cmbx_comuneistat_ldest.getSelectionModel().selectFirst();
                    lista_comuneIstat_ldest.clear();
                    if (!codice.equals("")) {
                        try {
                                    lista_comuneIstat_ldest.clear();
                                    lista_comuneIstat_ldest.addAll(getComuneIstat(codice));
                                   
                                
                        } catch (JSONException ex) {
                            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        this.notifyAll();
                    } catch (Exception e) {
                    }
                }
            }
        });
        this.cmbx_provincia_lsped.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
            @Override
            public void changed(ObservableValue observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                if (newValue != null) {
                    String codice = newValue.getCodice();
                    cmbx_comuneistat_lsped.getSelectionModel().selectFirst();
                    lista_comuneIstat_lsped.clear();
                    if (!codice.equals("")) {
                        try {
                                    lista_comuneIstat_lsped.clear();
                                    lista_comuneIstat_lsped.addAll(getComuneIstat(codice));
                                   
                                
                        } catch (JSONException ex) {
                            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        this.notifyAll();
                    } catch (Exception e) {
                    }
                }
            }
        });
        this.cmbx_provincia_trasp.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
            @Override
            public void changed(ObservableValue observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                if (newValue != null) {
                    String codice = newValue.getCodice();
                    cmbx_comuneistat_trasp.getSelectionModel().selectFirst();
                    lista_comuneIstat_trasp.clear();
                    if (!codice.equals("")) {
                        try {
                                    lista_comuneIstat_trasp.clear();
                                    lista_comuneIstat_trasp.addAll(getComuneIstat(codice));
                                    
                                
                        } catch (JSONException ex) {
                            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        this.notifyAll();
                    } catch (Exception e) {
                    }
                }
            }
        });
        this.cmbx_provincia_vend.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
            @Override
            public void changed(ObservableValue observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                if (newValue != null) {
                    String codice = newValue.getCodice();
                    cmbx_comuneistat_vend.getSelectionModel().selectFirst();
                    lista_comuneIstat_vend.clear();
                    if (!codice.equals("")) {
                        try {
                            
                                    lista_comuneIstat_vend.clear();
                                    lista_comuneIstat_vend.addAll(getComuneIstat(codice));
                                
                            
                        } catch (JSONException ex) {
                            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        this.notifyAll();
                    } catch (Exception e) {
                    }
                }
            }
        });
                
        // The province lists are attached after the listeners are registered. At this point the
        // lists are empty, so no listener runs until they are filled.
        cmbx_provincia_dest.setItems(lista_provinciaIstat_dest);
        cmbx_provincia_acq.setItems(lista_provinciaIstat_acq);
        cmbx_provincia_ldest.setItems(lista_provinciaIstat_ldest);
        cmbx_provincia_lsped.setItems(lista_provinciaIstat_lsped);
        cmbx_provincia_trasp.setItems(lista_provinciaIstat_trasp);
        cmbx_provincia_vend.setItems(lista_provinciaIstat_vend);

      
    }

    /**
     * Makes the three checkboxes mutually exclusive, so at most one of them is selected at a time.
     */
    private void settoIlChangedeiCheckBox() {
        this.chk_ultinfo_a.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(
                    ObservableValue<? extends Boolean> observable,
                    Boolean oldValue, Boolean newValue) {
                // The listener acts only when a box is switched on. Switching the others off fires
                // their listeners with false, and those do nothing, so the cascade stops after one
                // step. For example, if a is on and b is ticked, b's listener clears a and c;
                // their listeners see false and return.
                if (newValue) {
                    chk_ultinfo_b.setSelected(!newValue);
                    chk_ultinfo_c.setSelected(!newValue);
                }
            }
        });
        this.chk_ultinfo_b.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(
                    ObservableValue<? extends Boolean> observable,
                    Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    chk_ultinfo_a.setSelected(!newValue);
                    chk_ultinfo_c.setSelected(!newValue);
                }
            }
        });
        this.chk_ultinfo_c.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(
                    ObservableValue<? extends Boolean> observable,
                    Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    chk_ultinfo_b.setSelected(!newValue);
                    chk_ultinfo_a.setSelected(!newValue);
                }
            }
        });
    }

    /**
     * The list is cleared first so that repeated calls do not pile up duplicate entries. The blank
     * entry is re-added each time.
     */
    private void setListaTipoMezzo() throws JSONException{
        lista_tipomezzo.clear();
        lista_tipomezzo.add(new CodiceDescrizioneComboBox("", ""));
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT codice,descrizione FROM mvv_mezzot ");
        String request = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + request);
        // On a server error only the blank entry remains.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                lista_tipomezzo.add(new CodiceDescrizioneComboBox(rec.get("codice").toString(), rec.get("descrizione").toString()));
            }
        }
    }

    private Boolean checkIfCodiceTraspExist(){
        Boolean resp = false;
        
        return resp;
    }

    /**
     * Same pattern as the list of transport types: clear the list, add the blank entry, then
     * append the rows of mvv_causalemt if the reply has no "#ERR:".
     */
    private void setListaCausaleMezzo() throws JSONException{
        lista_causaletrasporto.clear();
        lista_causaletrasporto.add(new CodiceDescrizioneComboBox("", ""));
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT codice,descrizione FROM mvv_causalemt ");
        String request = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + request);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                lista_causaletrasporto.add(new CodiceDescrizioneComboBox(rec.get("codice").toString(), rec.get("descrizione").toString()));
            }
        }
    }

    /**
     * Does nothing when no row is selected. Otherwise the form is cleared before the selected
     * operation is loaded with true as the second argument.
     */
    @FXML
    private void btnDuplicaOperazione(ActionEvent event) {
        ColumnTableOperazioneMVV oper = table_operazioni.getSelectionModel().getSelectedItem();
        if(oper != null){
            try {
                clear();
                modifica(oper.getColumn_id(),true);
            } catch (JSONException | ParseException ex) {
                Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /*
        CONFIGURAZIONE COMBOBOX
     */
    
    public class AutoCompleteComboBoxListenerJFX<T> implements EventHandler<KeyEvent> {

        private JFXComboBox<T> comboBox;
        private ObservableList<T> data;
        private boolean moveCaretToPos = false;
        private int caretPos;

        /**
         * The item list is captured once here. Filtering always starts from this list, so the
         * filtered lists set later never shrink the pool of candidates.
         */
        AutoCompleteComboBoxListenerJFX(JFXComboBox<T> comboBox) {
            this.comboBox = comboBox;
            data = comboBox.getItems();
            // Editing must be on so the editor text can be typed and read. A key press hides the
            // popup, and filtering runs on key release.
            this.comboBox.setEditable(true);
            this.comboBox.setOnKeyPressed(event -> {
                comboBox.hide();
            });
            this.comboBox.setOnKeyReleased(AutoCompleteComboBoxListenerJFX.this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handle(KeyEvent event) {

            // UP and DOWN only move the caret to the end of the text. DOWN also opens the popup.
            // Neither key refilters the items.
            if (event.getCode() == KeyCode.UP) {
                caretPos = -1;
                moveCaret(comboBox.getEditor().getText().length());
                return;
            } else if (event.getCode() == KeyCode.DOWN) {
                if (!comboBox.isShowing()) {
                    comboBox.show();
                }
                caretPos = -1;
                moveCaret(comboBox.getEditor().getText().length());
                return;
            } else if (event.getCode() == KeyCode.BACK_SPACE) {
                // Backspace and Delete remember the caret position, so after the editor text is
                // rewritten the caret returns to the same place instead of jumping to the end.
                moveCaretToPos = true;
                caretPos = comboBox.getEditor().getCaretPosition();
            } else if (event.getCode() == KeyCode.DELETE) {
                moveCaretToPos = true;
                caretPos = comboBox.getEditor().getCaretPosition();
            }
            if (event.getCharacter().matches("[a-z]")) {
                comboBox.setValue((T) String.valueOf(comboBox.getValue()).toUpperCase());
            }
            // Caret movement keys, Tab and Control shortcuts return before filtering, so the item
            // list is not rebuilt when the text has not changed.
            if (event.getCode() == KeyCode.RIGHT || event.getCode() == KeyCode.LEFT
                    || event.isControlDown() || event.getCode() == KeyCode.HOME
                    || event.getCode() == KeyCode.END || event.getCode() == KeyCode.TAB) {
                return;
            }

            // The match is a case-insensitive prefix test on each item's string form. For example,
            // typing "ro" keeps "Roma" and "Rovigo" but drops "Bari".
            ObservableList<T> list = FXCollections.observableArrayList();
            for (T aData : data) {
                if (String.valueOf(aData).toLowerCase().startsWith(comboBox.getEditor().getText().toLowerCase())) {
                    list.add(aData);
                }
            }
            // The text is captured before setItems and written back afterwards, so the typed input
            // survives the swap of the item list.
            String text = comboBox.getEditor().getText();

            comboBox.setItems(list);
            comboBox.getEditor().setText(text);
            // Unless Backspace or Delete set the flag, the caret goes to the end of the text.
            if (!moveCaretToPos) {
                caretPos = -1;
            }
            moveCaret(text.length());
            // The popup opens only when at least one item matches. When nothing matches, the popup
            // stays hidden by the key-press handler.
            if (!list.isEmpty()) {
                comboBox.show();
            }
        }

        /**
         * A caretPos of -1 means "end of text". The flag is cleared on every call, so a remembered
         * position applies to one key release only.
         */
        private void moveCaret(int textLength) {
            if (caretPos == -1) {
                comboBox.getEditor().positionCaret(textLength);
            } else {
                comboBox.getEditor().positionCaret(caretPos);
            }
            moveCaretToPos = false;
        }

    }
}
