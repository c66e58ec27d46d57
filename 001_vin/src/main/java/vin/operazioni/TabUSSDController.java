package vin.operazioni;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

public class TabUSSDController implements Initializable {

    /**
     * Warehouse document keys are walked using iteratoreMX as the current position. iteratoreMX
     * should stay between 0 and the list size while docsMX is not null.
     */
    List<String> docsMX = null;
    int iteratoreMX = 0;//contattore elenco documenti di magazzino
    String num_prot_vecchio = "";
    int id_sian_deri = 0;
    String cod_oper_de = "";
    SQLutil sqlUtil = new SQLutil();
    /**
     * Starts at Integer.MAX_VALUE, so it has a value before any real id is assigned.
     */
    int mx_id = Integer.MAX_VALUE;
    /**
     * -1 means no row of table_operazioni is selected.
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

    public ObservableList<CodiceDescrizione> lista_cmbx_esoneroderoga_ve = FXCollections.observableArrayList();


    /*lista vasche*/
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_ve = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_ve = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_cmbx_sigla_ve = FXCollections.observableArrayList();
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_ve = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_entecertificatore = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_ve = FXCollections.observableArrayList();


    /**
     * Maps a client or supplier key to its list of related values, which are read through
     * mx_doc_clifor_key.
     */
    public HashMap<String,List> mapMexalCliFor=new HashMap<>();

    /**
     * Set to false after every successful save or delete, returning the tab to insert mode.
     */
    public boolean flag_modifica = false;
    /**
     * The three feature flags start off. Each one changes behaviour only once it is set to true.
     */
    boolean GESTIONE_VASCHE = false;
    boolean BLOCCO_15_ART_OPER = false;
    boolean KG_ROUNDUP = false;




    public ObservableList<ColumnTableOperazioniDocumenti> lista_operazioni = FXCollections.observableArrayList();

    /**
     * Tracks whether the user edited the date field, so date-dependent reloads are done only when
     * needed.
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

    WorkIndicatorDialog wd=null;

    /**
     * Runs salva() in the background under a progress dialog, then handles the result on
     * completion. The end handler treats a labelWord containing "#ERR" as a failure: it shows an
     * error alert and does not refresh or reset the form. Otherwise it refreshes the operations
     * list, clears the form and leaves edit mode.
     */
    private void lancio() {

        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {

            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                // wd is nulled before the alert because the message text has already been copied
                // into h. Any code added after this line in the branch must not touch wd.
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
            // wd is cleared on both branches, so every call to lancio() builds a fresh dialog. The
            // end handler reads wd.labelWord before this point, so it must stay after the branch.
            wd = null;
        });
        // The task always returns 1, even when salva() throws. An exception is only logged here,
        // so success or failure reaches the end handler only through wd.labelWord.
        wd.exec("123", inputParam -> {
            try {
                salva();

            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Same flow as lancio(), but the background task deletes the operation with oper's id. A
     * successful delete refreshes and resets the form just like a save. oper must not be null,
     * because its id is read inside the task.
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
        // As in lancio(), the task returns 1 whatever elimina() does. A delete failure shows up
        // only as "#ERR" in the dialog label.
        wd.exec("123", inputParam -> {
            try {
                elimina(oper.getColumn_id());

            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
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

    String mx_doc_clifor_key="";
    //controllo una sola data di trasporto
    String data_doc = "";
    /**
     * Compared against later documents in the same way as data_doc. Reset it together with
     * data_doc.
     */
    String data_inizio_trasp = "";

    /**
     * Starts at 0. Any other value changes which operation lists are shown.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI =0;


}
