/*
 * JavaFX controller for the "SC" cellar operation form. The operation unloads product from tanks
 * or packaged lots (page II: lista_1, plus extra unloads in lista_2) and loads it as another
 * product (page III: lista_3). Search dialogs turn picks into rows of those shared lists, and cell
 * commit handlers convert litres and kilograms through the product's sian_massa_volumica and check
 * stock or free room. Saving runs salva and then insert_update on a WorkIndicatorDialog task:
 * salva validates the form and creates the MX unload and load documents, and insert_update sends
 * the whole operation as one batched server request. Editing loads an operation through modifica
 * and sets flag_modifica; background steps report errors only as "#ERR" text in wd.labelWord.
 */
package vin.operazioni;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.IdoneitaImbSfuso;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import java.awt.Desktop;
import java.io.File;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;
import java.time.LocalDate;
import java.util.ArrayList;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchProdottoEticController;
import vin.controller.SearchVasca_2;
import javafx.scene.control.ChoiceDialog;
import vin.controller.SearchProdottoController_2;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoublePool;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Class.EditingCellStringPool;
import vin.Uility.Utility;
import java.io.FileNotFoundException;
import javafx.application.Platform;
import java.util.concurrent.FutureTask;
import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.util;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ButtonBar;

/**
 * Each instance serves one tab, and its fields keep the form state between clicks. flag_modifica
 * and idRowSelected decide whether a save creates a new operation or replaces the one loaded for
 * editing. Methods that open dialogs or change controls are called from FX event handlers. salva,
 * insert_update and elimina are called from the work indicator's task and report only through
 * wd.labelWord, which the end-of-task handlers read.
 */
public class TabSCDSController implements Initializable {



    /**
     * Unload rows of page II. initialize binds both table_1S (tank rows) and table_1I (packaged
     * rows with MX article, lot and piece count) to this same list, so a row added or removed
     * through either table is in both. Only the VBox visibility, chosen from the product's stato
     * fisico, decides which view the user sees. salva sums its qtaKg, qtaL and nconfez, and
     * insert_update walks it to write movements, tank links and lots.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * Extra unload rows shown in table_2, each with its own product, tank and certification
     * values. insert_update writes one "S" movement of detail "I1" per row that has a product.
     * salva adds the MX article of each linked row to the unload document, using the row's
     * kilograms as quantity.
     */
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    /**
     * Load rows of page III, shared by table_3S and table_3I exactly as lista_1 is shared on page
     * II. insert_update writes them with positive quantities as "C" movements of detail "F", and
     * salva uses their MX article, piece count and lot for the load document.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    /**
     * Certification choices for the idoneità dialog in btnAggiungi2.
     * riempiComboBoxCertificazione(String) clears and refills it before each dialog, always with a
     * null first entry.
     */
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Options for cmbx_esoneroderoga, loaded once by riempiEsoneroDeroga. The leading null entry
     * makes resetta's selectFirst mean "no exemption", which salva sends as an empty code.
     */
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    /**
     * One list object behind both cmbx_tenorezucchero1 and cmbx_tenorezucchero3, filled once by
     * riempiTenoreZucchero with a null first entry. Refilling it changes both combos at once.
     */
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Certifications offered for the page II product. They are refilled by
     * riempiComboBoxCertificazione(prodotto, items_cert1) when the chosen product has
     * sian_atto_certificato "2", and emptied for other products and by resetta.
     */
    ObservableList<CertificazioneComboBox> items_cert1 = FXCollections.observableArrayList();
    /**
     * Page III counterpart of items_cert1, filled for the load product by onProdotto3Changed and
     * modifica and emptied by resetta.
     */
    ObservableList<CertificazioneComboBox> items_cert3 = FXCollections.observableArrayList();
    ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_ve = FXCollections.observableArrayList();

    /**
     * Prefix of the keys this controller uses in Wbs.openTabs. It joins the global company,
     * sub-company, ICQRF, committente and warehouse codes as they are when the controller is
     * constructed, so a later change of those globals does not alter an existing instance's key.
     * Both product-registry buttons append "AnagProdotti.fxml", so within one context they reuse a
     * single registry tab.
     */
    String chiave = vin.controller.FXMLDocumentController.GLOBAL_AZIENDA + vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ + vin.controller.FXMLDocumentController.GLOBAL_ICQRF + vin.controller.FXMLDocumentController.GLOBAL_CODCOMM + vin.controller.FXMLDocumentController.GLOBAL_MAGAZZINO;

    /**
     * Root pane of this view. btnActionModificaProdotto climbs two parents from it to reach the
     * TabPane that receives the registry tab.
     */
    @FXML
    private AnchorPane
            anchormaster;

    /**
     * Reference strings of the MX documents that belong to the save in progress. salva resets it,
     * then fills it with newly created documents or, for an edit that keeps the old ones, with
     * getDocumentiFromID. deleteDocMX receives it for rollback, and insert_update splits each
     * entry on "|" to write c_movimenti_mx links. It must therefore be set by salva before
     * insert_update runs.
     */
    List<String> docsMX = null;

    /**
     * Id of the operation loaded for editing, 0 for a new one. modificaMovimentazione sets it
     * after resetta, which zeroes it. salva passes it to getNumeroDocumentoMX and createDocMX,
     * modifica and setIdSIAN query with it, and insert_update deletes that header before inserting
     * the replacement.
     */
    int idRowSelected = 0;

    /**
     * Caption of check_idSian; it is shown and hidden together with the check box.
     */
    @FXML
    private Label label_Sian;
    /**
     * Its text carries the SIAN id of the loaded operation, "0" when there is none, and
     * insert_update parses that text with Integer.parseInt. It must therefore always hold digits.
     * Its ticked state, set by setIdSIAN, marks an operation with a send date. btnSalvaMovimento
     * skips the date-change question when it is ticked.
     */
    @FXML
    private CheckBox check_idSian;
    /**
     * Operation date. initialize and resetta set it to today and modifica to the stored data_oper.
     * salva sends its LocalDate.toString text (yyyy-mm-dd), and btnSalvaMovimento compares it with
     * the stored date when editing.
     */
    @FXML
    public DatePicker dtp_data;
    //dati ERMES471
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    /**
     * Date of the justifying document; resetta empties it. salva sends an empty string when no
     * date is picked.
     */
    @FXML
    public DatePicker dtp_datadocgiust;
    /**
     * Number of the justifying document, trimmed by salva and stored in the operation header.
     */
    @FXML
    public TextField editText_numdocgiust;
    /**
     * Free-text note, limited to 250 characters by Utility.addTextLimiter in initialize. salva
     * trims it before it reaches the header insert.
     */
    @FXML
    private
    TextArea note;

    //II PAGINA - operazioni S/C/D/S
    
    //dati ERMES161_CUSTOM
    @FXML
    public TextField editText_prodotto1;
    /**
     * Description of the page II product, set together with the code by onProdotto1Changed or
     * modifica and cleared by resetta. salva does not read it.
     */
    @FXML
    private
    TextField editText_prodottodescr1;
    /**
     * IGP percentage of the page II product, stored on its unload movement. Page III has its own
     * field.
     */
    @FXML
    private
    TextField editText_percigp1;
    /**
     * altrevarieta text for the page II unload movement, trimmed by salva and restored by
     * modifica.
     */
    @FXML
    private
    TextField editText_altrevarieta1;
    /**
     * Sugar-content choice for the page II product. Only the selected entry's code is saved, and
     * the null first entry saves an empty string.
     */
    @FXML
    private
    ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;

    /**
     * Effective alcohol value of the page II product. insert_update passes it in the argument that
     * the helper's inline note calls acid_vol.
     */
    @FXML
    private
    TextField editText_titoloalcoleff1;
    /**
     * Total alcohol value of the page II product. insert_update passes it in the argument that the
     * helper's inline note calls tot_acid.
     */
    @FXML
    private
    TextField editText_titoloalcoltot1;
    /**
     * Selected certification of the page II product. salva splits it into num_prot (getCodice),
     * data_ido (getDescrizione) and ente_cert (getEntecert); the null entry leaves all three
     * empty.
     */
    @FXML
    private
    ComboBox<CertificazioneComboBox> cmbx_certificazione1;


    //UscitaPool
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1S;
    /**
     * Columns of table_1S, the tank view of lista_1. It is shown when the unload product has stato
     * fisico "1", and its kg and L columns commit through scaricoControlloKg and
     * scaricoControlloL.
     */
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Integer> column_id1S;
    /**
     * Send flag per tank row. Its commit handler copies the value into column_invio, and
     * insert_update writes it as flg_invio 0 or 1 on the tank link.
     */
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1S;
    /**
     * Tank code. btnAggiungi1S compares it to refuse a tank that is already listed.
     */
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_descrVasca1S;
    /**
     * Tank stock, hidden when GESTIONE_VASCHE is off. It is the upper limit for litres in
     * scaricoControlloKg and scaricoControlloL.
     */
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_capacita1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_residuo1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1S;

    //UscitaMexal
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1I;
    /**
     * Columns of table_1I, the packaged view of lista_1 with MX article, lot and piece count. It
     * is shown when the unload product's stato fisico is not "1".
     */
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Integer> column_id1I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_codiceMexa1I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_descrMexa1I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_lotto1I;
    /**
     * Bound to column_nconfez, the piece count. insert_update multiplies it by
     * sian_volume_nominale to get litres for packaged movements.
     */
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qta1I;


    //EntrataPool
    @FXML
    private TableView<ColumnTablePoolCompleta> table_2;
    /**
     * Columns of table_2, the extra unload rows of lista_2. Its L and kg columns use the same
     * scarico checks as table_1S, and its certification columns are edited in place.
     */
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Integer> column_id2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_prodotto2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_giacenza2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_percigp2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_numprot2;
    /**
     * Certification body per extra unload row. It is edited through ComboBox cells over
     * lista_entecertificatore, and insert_update stores only its description.
     */
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecert2;
    /**
     * Idoneità date per extra unload row, edited with a DatePickerCell. insert_update formats it
     * with parseDateToStringEngland.
     */
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Date> column_dataido2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;

    //III PAGINA - operazioni S/C/D/S
        
    //dati ERMES161_CUSTOM
    @FXML
    public TextField editText_prodotto3;
    /**
     * Description of the page III product, filled with the code by onProdotto3Changed or modifica.
     * Page III's IGP, alcohol, sugar and certification fields below mirror page II's.
     */
    @FXML
    private
    TextField editText_prodottodescr3;
    @FXML
    private
    TextField editText_percigp3;
    @FXML
    private
    TextField editText_altrevarieta3;
    @FXML
    private
    ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;

    @FXML
    private
    TextField editText_titoloalcoleff3;
    @FXML
    private
    TextField editText_titoloalcoltot3;
    @FXML
    private
    ComboBox<CertificazioneComboBox> cmbx_certificazione3;


    //UscitaPool
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3S;
    /**
     * Columns of table_3S, the tank view of lista_3. Its kg and L columns commit through
     * caricoControlloKg and caricoControlloL, which compare against the tank's free room instead
     * of its stock.
     */
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Integer> column_id3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_capacita3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_descrVasca3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3S;
    /**
     * Tank residual. The carico handlers multiply it by 100 before comparing it with the litres
     * entered.
     */
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_residuo3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3S;

    /**
     * Packaged view of lista_3 with MX article, lot and piece count. It is shown when the load
     * product's stato fisico is not "1".
     */
    @FXML
    private
    TableView<ColumnTablePoolCompleta> table_3I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Integer> column_id3I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_codiceMexa3I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_descrMexa3I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_lotto3I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qta3I;

    /**
     * Container of table_1S. The boxes are toggled with setManaged as well as setVisible, so a
     * hidden table also gives up its layout space. onProdotto1Changed and modifica show one of the
     * two page II boxes, and resetta shows both.
     */
    @FXML
    private
    VBox vBox_table1S;

    /**
     * Container of table_1I, shown instead of table_1S for page II products whose stato fisico is
     * not "1".
     */
    @FXML
    private
    VBox vBox_table1I;

    /**
     * Container of table_3S, toggled by onProdotto3Changed and modifica like the page II boxes.
     */
    @FXML
    private
    VBox vBox_table3S;
    /**
     * Container of table_3I, the packaged alternative to table_3S on page III.
     */
    @FXML
    private
    VBox vBox_table3I;


    /**
     * Saved "SC" operations. Its selected row is the target of modificaMovimentazione,
     * btnEliminaMovimento and btnCheckMexalDoc. Its window also parents the work indicator
     * dialogs.
     */
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

	/**
	 * Check-box column, drawn with CheckBoxTableCell in initialize.
	 */
	@FXML
	TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
	@FXML
	TableColumn<ColumnTableOperazioniCantina, Integer> column_id;
	@FXML
	TableColumn<ColumnTableOperazioniCantina, Integer> column_progressivo;
	@FXML
	TableColumn<ColumnTableOperazioniCantina, String> column_data;
	@FXML
	TableColumn<ColumnTableOperazioniCantina, String> column_operazione;
	@FXML
	TableColumn<ColumnTableOperazioniCantina, String> column_codicetipovino;
	@FXML
	TableColumn<ColumnTableOperazioniCantina, Double> column_qta;

    /**
     * True only after modifica has loaded an operation. While it is set, the quantity commit
     * handlers skip the stock and residual checks, lancio may ask whether to rewrite documents,
     * salva may keep the existing MX documents, and insert_update deletes the old header first.
     * resetta and the success handlers clear it.
     */
    public boolean flag_modifica = false;

    /**
     * Copied from the GESTIONE_VASCHE parameter in initialize. When false, the stock and residual
     * columns are hidden, the commit handlers accept any quantity, and tank searches are not
     * limited to tanks holding the product. btnAggiungi1S, btnAggiungi2, btnAggiungi3S and
     * modifica read the parameter again into locals of the same name.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * Copied from the KG_ROUNDUP parameter. When true, kilograms derived from litres pass through
     * RoundUpCeiling before being stored in a row.
     */
    boolean KG_ROUNDUP = false;

    /**
     * Rows of table_operazioni. refreshLista replaces this reference with the list returned by
     * refreshListaOperazioni, so a holder of the old reference does not see later refreshes.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    /**
     * Indicator of the background task in progress. lancio, lancioElimina and
     * modificaMovimentazione create it, and their end handlers set it back to null. Its labelWord
     * is also the result channel: salva, insert_update, modifica, setIdSIAN and elimina write
     * "#ERR:" text or the server reply there, and the handlers decide success by looking for
     * "#ERR".
     */
    WorkIndicatorDialog wd = null;
    /**
     * Answer to lancio's overwrite question. It is true only when an edit is saved with
     * RICHIESTA_DOCMEXAL_MODIFICA on and the user pressed OK. salva reads it to decide whether new
     * MX documents are written.
     */
    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Certification bodies offered by the ComboBox cells of column_entecert2.
     * riempiComboBoxEnteCertificatore fills it with the numeric id as code and a null first entry.
     */
    ObservableList<CodiceDescrizione> lista_entecertificatore  = FXCollections.observableArrayList();

    //DIMENSIONE DELle liste di Operazioni    
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    /**
     * Set by btnSalvaMovimento just before lancio. It is true only when an edited, unticked
     * operation changes date and the user types PROCEDI. insert_update then clears the SIAN id and
     * send date instead of keeping them.
     */
    boolean controlIfChangeDate = false;

    /**
     * Opens the product registry on the code in editText_prodotto1 and does nothing when the field
     * is empty. If Wbs.openTabs already holds a registry tab under chiave, that tab's content is
     * replaced by a freshly loaded AnagProdotti view and selected. Otherwise a new tab is created,
     * added to the enclosing TabPane, selected and registered. The product is handed over through
     * setProdottoModificaOperazione after loading, because the controller exists only once load
     * has run.
     */
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto1.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent(loader.load());
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = loader.load();
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // The cast assumes this view sits two levels below a TabPane; any other nesting
                // makes it throw ClassCastException.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        // Removing the entry when the tab closes makes the next click build a new
                        // tab instead of reusing a closed one.
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    /**
     * Same flow as btnActionModificaProdotto, for the page III product. Both buttons use the same
     * registry key, so they share one registry tab and each click reloads its content.
     */
    @FXML
    void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto3.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent(loader.load());
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = loader.load();
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    /**
     * Commit handler for the kilogram cells of table_1S and table_2. It reads the row product's
     * unit and sian_massa_volumica, derives the litres, and checks them against the row's stock.
     * The check applies only for a new operation, with tank management on, an ungrouped tank, and
     * a unit the tanks can measure. A refused value shows a toast and leaves the row unchanged;
     * otherwise the typed kilograms go into qtaKg and the derived litres into qtaL.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        // A tank flagged as a group by getFlagGruppoVaso on the row id is never checked against
        // stock.
        boolean  flg_gruppoVaso =  vin.controller.FXMLDocumentController.util.getFlagGruppoVaso( id_vaso);
        String error = "";
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        double massa = 0d;
        // With an empty product code, um stays empty and massa 0. Both units then get the same
        // number and no stock check applies.
        if (!prodotto.equals("")) {
            sian = vin.controller.FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = vin.controller.FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = vin.controller.FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa =0d;
            // A lookup answered with "#ERR" text is skipped and massa stays 0. When the array has
            // several records, the last one's sian_massa_volumica is used.
            if(! sian.contains("#ERR")) {
                JSONArray ar = vin.controller.FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }

        }
        double qtaKg = 0d;
        double qtaL = 0d;
        // The conversion direction comes from the column header text, not from which handler runs,
        // so kilogram columns must keep "kg" (any case) in their title. Example: 100 kg with massa
        // 1.25 gives 100 / 1.25 = 80.000 L. With a massa of 99 or more, or a unit other than kg,
        // the number is copied unchanged.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa >0d) {
                if(massa < 99d)
                    qtaL = vin.controller.FXMLDocumentController.util.MyMathRound( qtaKg / massa,3);
                else qtaL = qtaKg;
            }
            else qtaL = qtaKg;
        } else {
            qtaL = t.getNewValue();
            if(um.toLowerCase().equals("kg") &&  massa >0d) {
                if(massa<99d)
                    qtaKg = vin.controller.FXMLDocumentController.util.MyMathRound(qtaL *massa,3);
                else qtaKg = qtaL;
            }
            else qtaKg = qtaL;
        }

        // The limit always compares litres, even when kilograms were typed. With giacenza 70, the
        // 100 kg above (80 L) is refused, while 85 kg (68 L) is accepted.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {
                    if((um.toLowerCase().equals("kg") &&  massa >0d) || um.toLowerCase().equals("l")){
                        double fr = giacenza;
                        if (!(qtaL <= fr)) {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            vin.controller.FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                        t.getTableView().getItems().get(t.getTablePosition().getRow())
                                .setColumn_qtaKg(t.getNewValue());
                    } else t.getTableView().getItems().get(t.getTablePosition().getRow())
                            .setColumn_qtaKg(t.getNewValue());
                } else
                    t.getTableView().getItems().get(t.getTablePosition().getRow())
                            .setColumn_qtaKg(t.getNewValue());
            } else
                t.getTableView().getItems().get(t.getTablePosition().getRow())
                        .setColumn_qtaKg(t.getNewValue());
        } else
            t.getTableView().getItems().get(t.getTablePosition().getRow())
                    .setColumn_qtaKg(t.getNewValue());
        // The derived value is written back to the same row. KG_ROUNDUP only applies when
        // kilograms are derived from litres, so it has no effect on a kilogram column.
        if (nomeColonna.toLowerCase().contains("kg")) {

            d.setColumn_qtaL(qtaL);

        } else {

            if (KG_ROUNDUP)
                qtaKg = vin.controller.FXMLDocumentController.util.RoundUpCeiling(qtaKg);

            d.setColumn_qtaKg(qtaKg);

        }
    }

    /**
     * Litre counterpart of scaricoControlloKg, used by the L columns of table_1S and table_2. The
     * same unit lookup and stock check apply, but the typed value goes into qtaL and the derived
     * kilograms into qtaKg.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        @SuppressWarnings("unchecked")
        ColumnTablePoolCompleta d = t.getRowValue();

        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();

        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;

        if(!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++)
                {
                  JSONObject obj = ar.getJSONObject(i);
                  massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;
        // Example: 80 L with massa 1.25 gives 80 × 1.25 = 100.000 kg. RoundUpCeiling is then
        // applied when KG_ROUNDUP is set; a massa of 99 or more leaves kg equal to L.
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = (double) t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa > 0)
            {
                if(massa < 99)
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                else
                    qtaL = qtaKg;
            }
            else
            {
                qtaL = qtaKg;
            }
        }
        else 
        {
            qtaL = (double) t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa > 0)
            {
                if(massa < 99)
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa),3);
                else
                    qtaKg = qtaL;
            }
            else
            {
                qtaKg = qtaL;
            }
        }

        // Only new operations are checked; while an edit is loaded, any quantity is stored.
        if (flag_modifica == false) {
            if(GESTIONE_VASCHE) {
                if(!flg_gruppoVaso) {
                    if((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l"))
                    {
                        double fr = giacenza;
                        // A value equal to the stock passes. A larger one shows the toast and
                        // returns before either quantity is written, so the cell shows the old
                        // value again after refresh.
                        if (qtaL <= fr) {
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                        } else {

                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE","ERRORE");
                            return;
                        }

                    }
                    else
                    {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                    }
                }
                else
                {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                }
            }
            else
            {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());

            }
        }
        else
        {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
        }
        if(nomeColonna.toLowerCase().contains("kg"))
            d.setColumn_qtaL(qtaL);
        else
        {
            if(KG_ROUNDUP)
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * Commit handler for the L column of table_3S. It converts units like the scarico handlers,
     * but its limit is the row's residuo multiplied by 100, and tank grouping is not considered.
     * Example: residuo 38.0 allows up to 3800 L, and 3900 L is refused with a toast. The check
     * only runs for new operations with GESTIONE_VASCHE on and a unit the tanks can measure.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        @SuppressWarnings("unchecked")
        ColumnTablePoolCompleta d = t.getRowValue();

        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;

        if(!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++)
                {
                  JSONObject obj = ar.getJSONObject(i);
                  massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = (double) t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa > 0)
            {
                if(massa < 99)
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                else
                    qtaL = qtaKg;
            }
            else
            {
                qtaL = qtaKg;
            }
        }
        else 
        {
            qtaL = (double) t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa > 0)
            {
                if(massa < 99)
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa),3);
                else
                    qtaKg = qtaL;
            }
            else
            {
                qtaKg = qtaL;
            }
        }

        if (flag_modifica == false) {
            if(GESTIONE_VASCHE) {

                if((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    // btnAggiungi3S stores residuo as (capacity × 100 − stock) / 100, so
                    // multiplying by 100 gives capacity × 100 − stock again, on the scale of
                    // giacenza and qtaL. Example: capacity 50 and stock 1200 give residuo 38.0 and
                    // a limit of 3800.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                    } else {

                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE","ERRORE");
                        return;
                    }

                }
                else
                {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                }
            }
            else
            {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
            }
        }
        else
        {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
        }
        if(nomeColonna.toLowerCase().contains("kg"))
            d.setColumn_qtaL(qtaL);
        else
        {
            if(KG_ROUNDUP)
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
     
    }

    /**
     * Kilogram counterpart of caricoControlloL, used by column_qtaKg3S. It derives litres from the
     * typed kilograms, checks them against residuo × 100, and on success stores the kilograms in
     * qtaKg and the derived litres in qtaL.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        @SuppressWarnings("unchecked")
        ColumnTablePoolCompleta d = t.getRowValue();

        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;

        if(!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++)
                {
                  JSONObject obj = ar.getJSONObject(i);
                  massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = (double) t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa > 0)
            {
                if(massa < 99)
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                else
                    qtaL = qtaKg;
            }
            else
            {
                qtaL = qtaKg;
            }
        }
        else 
        {
            qtaL = (double) t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa > 0)
            {
                if(massa < 99)
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa),3);
                else
                    qtaKg = qtaL;
            }
            else
            {
                qtaKg = qtaL;
            }
        }

        if (flag_modifica == false) {
            if(GESTIONE_VASCHE) {

                if((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    // Same limit as in caricoControlloL: 200 kg with massa 1.25 becomes 160 L,
                    // which passes when residuo × 100 is at least 160.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                    } else {

                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE","ERRORE");
                        return;
                    }

                }
                else
                {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                }
            }
            else
            {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
            }
        }
        else
        {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
        }
        if(nomeColonna.toLowerCase().contains("kg"))
            d.setColumn_qtaL(qtaL);
        else
        {
            if(KG_ROUNDUP)
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Deletes the selected operation only after the user types PROCEDI; surrounding spaces are
     * ignored. Any other text, a cancel or no selection does nothing. The deletion itself runs in
     * lancioElimina on the work indicator.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
                lancioElimina(oper);
            }
        }
    }

    /**
     * Opens doc/manuale_cert.pdf under the working directory with the desktop's default viewer,
     * using getPathSO as the path separator. Any failure, including a missing file, is shown in an
     * error alert; without desktop support nothing happens.
     */
    @FXML
    private void btnInfoAction(ActionEvent event)
    {
        try
        {
            if (Desktop.isDesktopSupported())
            {
                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Prepares a blank operation. It unlocks both product fields, hides the SIAN controls through
     * clearCampi, empties every field and row list through resetta (which also clears
     * flag_modifica and idRowSelected) and reloads the operation list.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event){
        try {
            editText_prodotto3.setEditable(true);
            editText_prodotto1.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the modal search for operations of type "SC" and shows its result in table_operazioni.
     * An empty result restores the normal list, a JSON result replaces the rows, and an "#ERR:"
     * result is shown without its prefix. clearCampi and resetta run afterwards on every normal
     * path, so a search also discards an edit in progress.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event)
    {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.getController();
            controller.setOperazione("SC");

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String r = "";
            String resultJSON = controller.getResult();
            if(resultJSON.equals(""))
            {
                refreshLista();
            }
            else
            {
                // Each record's data_oper goes through AnnoMeseGiornoTOGiornoMeseAnno before
                // display. One malformed record shows an alert and returns at once, leaving the
                // list partly filled and the form not cleared.
                if (!resultJSON.contains("#ERR:"))
                {
                    lista_operazioni.clear();

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);

                    for (int i = 0; i < arrayJson.length(); i++)
                    {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));

                            lista_operazioni.add(new ColumnTableOperazioniCantina(
                                    false,
                                    rec.getInt("id"),
                                    currentDate,
                                    rec.getString("cod_oper"),
                                    rec.getDouble("qta"),
                                    rec.getString("cod_tipo_vino"),
                                    rec.getInt("progressivo")));

                        } catch (JSONException | ParseException ex)
                        {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }

                    table_operazioni.setItems(lista_operazioni);

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex)
        {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Saves the form on the work indicator. The overwrite answer must be known before salva runs,
     * because salva reads flg_richiestamodificamexaldoc. wd must also exist before exec, because
     * salva writes its outcome into wd.labelWord. On success the end handler resets the form,
     * unlocks the product fields, clears flag_modifica, reloads the list and shows a toast; any
     * "#ERR" text is shown in an alert and the form keeps its content.
     */
    private void lancio() {

        try {
            // Boolean.valueOf on the parameter's text treats anything but "true" (any case) as
            // false.
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.valueOf(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
    
            // Overwriting the documents is asked only when an existing operation is being modified
            // and the parameter allows it; otherwise the flag is reset. If the question is
            // refused, the flag stays reset.
            if(flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA)
            {
                flg_richiestamodificamexaldoc = false;
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s ="Sovrascrivere i documenti su Mexal ?" ;
                alert.setContentText(s);    
                Optional<ButtonType> result = alert.showAndWait();
                if (result.isPresent() && (result.get() == ButtonType.OK))
                {
                    flg_richiestamodificamexaldoc = true;
                }
            }
            else
            {
                flg_richiestamodificamexaldoc = false;
            }
            
            // The indicator is owned by this tab's window, so table_operazioni must already be in
            // a scene.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

            wd.addTaskEndNotification((Object result1) -> {

                // labelWord holds either an error from salva or insert_update or the server's
                // reply to the final batch. Any text containing "#ERR" counts as failure.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                else
                {
                    try {
                        resetta();
                        editText_prodotto1.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                        refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.","SUCCESSO","SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;

            });

            // Exceptions from salva are logged and stored in labelWord; the task still returns 1,
            // so the outcome reaches the end handler only through labelWord.
            wd.exec("123", inputParam -> {

                try {
                    salva();
                } catch (Exception ex) 
                {
                    wd.labelWord = "#ERR:" + ex.toString();
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }

                return 1;
            });
            
        } catch (IOException ex) {
            Logger.getLogger(TabSCDSController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabSCDSController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabSCDSController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs elimina for the given operation on the work indicator. The end handler shows any "#ERR"
     * text from labelWord. Otherwise it hides the SIAN controls, unlocks the product fields,
     * resets the form, reloads the list and shows a toast. Only labelWord decides the outcome, not
     * elimina's boolean.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            }
            else
            {
                try
                {
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    resetta();
                    editText_prodotto1.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    flag_modifica = false;
                    clearCampi();
                    refreshLista();
                    FXMLDocumentController.toast.startToast("Operazione completata.","SUCCESSO","SUCCESSO");
                } catch (JSONException ex)
                {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });

        wd.exec("123", inputParam -> {   
            try {
                // The id comes from the row captured when the user confirmed, so a later change of
                // selection does not change which operation is deleted.
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Sets controlIfChangeDate and then always calls lancio. The question is asked only when
     * editing, with the SIAN box unticked, and when checkIFSameDate reports that the picker's date
     * differs from the stored one. Typing PROCEDI marks the date change; any other answer or a
     * cancel still saves, with the flag false. An empty date picker passes "" to checkIFSameDate.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event)
    {
        try
        {
            // Reset first, so a value from an earlier save never reaches insert_update.
            controlIfChangeDate = false;

            if (flag_modifica)
            {
                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();

                if (enddtp != null)
                {
                    data_oper = enddtp.toString();
                }

                //CONTROLLO SE SI è SPUNTATA LA CASELLA CONTROLLO DATA PER EVITARE IL CONTROLLO DATE
                boolean trap = check_idSian.isSelected();

                // Compares the stored date of operation idRowSelected with the picker's yyyy-mm-dd
                // text; true means unchanged.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);

                //SE CHECK_ID_SIAN NON è SPUNTATA E LA DATA è CAMBIATA CHIEDE CONFERMA
                if (trap == false && dater == false)
                {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();

                    if (resultim.isPresent())
                    {
                        if ((resultim.get().trim().trim()).equals("PROCEDI"))
                        {
                            controlIfChangeDate = true;
                            lancio();
                        } else
                        {
                            controlIfChangeDate = false;
                            lancio();
                        }
                    } else
                    {
                        controlIfChangeDate = false;
                        lancio();
                    }

                } else
                {
                    controlIfChangeDate = false;
                    lancio();
                }
            } else
            {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Loads the selected operation into the form for editing. The form is cleared first, and only
     * then is idRowSelected set, because resetta zeroes it. modifica fills the fields and lists
     * from the database and sets flag_modifica at the end. Any problem it meets is written to
     * wd.labelWord and shown by the end handler, which also releases wd.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event)
    {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();

        if (oper != null)
        {
            try
            {
                // The loaded products are locked against typing; btnNuovaOperazione and the
                // success handlers unlock them.
                editText_prodotto1.setEditable(false);
                editText_prodotto3.setEditable(false);

                clearCampi();
                resetta();
                refreshLista();

                idRowSelected = oper.getColumn_id();

                //WORK INDICATOR DI ATTESA
                wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

                //FINISH
                wd.addTaskEndNotification((result1) ->
                {
                    if (wd.labelWord.contains("#ERR"))
                    {
                        String h = wd.labelWord;
                        wd = null;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }
                    wd = null;
                }
                );

                //INIZIO        
                wd.exec("123", (inputParam) ->
                {
                    try
                    {
                        // Runs on the work indicator's worker, which hands the load to the FX
                        // thread and waits for it; any exception is only logged, and the end
                        // notification below reports only errors carried in the dialog's label word.
                        FutureTask<Void> caricamento = new FutureTask<>(() -> {
                            modifica(idRowSelected);
                            return null;
                        });
                        Platform.runLater(caricamento);
                        caricamento.get();
                    } catch (Exception ex1)
                    {
                        Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                    return 1;
                });
            } catch (JSONException ex)
            {
                Logger.getLogger(TabSCDSController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Reloads the "SC" operations through refreshListaOperazioni, passing the negated
     * WBS_SHOW_LISTE_OPERAZIONI, so a setting of 30 is sent as -30. The old list is cleared before
     * the reference is replaced, and the table is pointed at the new list.
     */
    public void refreshLista() throws JSONException
    {
        lista_operazioni.clear();

        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("SC", -WBS_SHOW_LISTE_OPERAZIONI);

        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the MX documents linked to the selected operation in c_movimenti_mx, one line each:
     * sigla, series/number and the date converted by AnnoMeseGiornoTOGiornoMeseAnno. The lines are
     * gathered in a list whose toString is stripped of brackets and commas, so a comma inside a
     * value disappears as well. Without a selection nothing happens, and a server error is shown
     * as returned.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event)
    {
        try
        {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();

            if (oper != null)
            {
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();

                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                // One statement, so each of the three lists holds one entry: the SQL text, its
                // kind "select" and a false last-id flag.
                lastID.add(false);

                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!(data_select.contains("#ERR:")))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    List<String> stringa = new ArrayList<>();

                    for (int i = 0; i < arrayJson.length(); i++)
                    {
                        final JSONObject rec = arrayJson.getJSONObject(i);

                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }

                    // The list's toString starts every element after the first with ", ". Removing
                    // the commas leaves each line prefixed with a space, which trim only removes
                    // at the ends of the whole text.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else
                {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException | ParseException e)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    /**
     * Adds one packaged unload row to lista_1. The label search opens with the page II product
     * code, and the MX code and description it returns become the row's article, with zero
     * quantities. Lot and piece count are then typed into table_1I and committed by the
     * column_lotto1I and column_qta1I handlers. The row is added whatever the dialog returns.
     */
    @FXML
    void btnAggiungi1I(ActionEvent event)
    {
        try
        {
            String prodotto = editText_prodotto1.getText().trim();

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoMexalEtic.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));
            HashMap lis = FXMLDocumentController.util.getParameters();
            ((Boolean) lis.get("GESTIONE_VASCHE")).booleanValue();
            SearchProdottoEticController controller = (SearchProdottoEticController) loader.getController();
            controller.setSearch(prodotto);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codice = controller.getCodice();
            String descr = controller.getDesString();
            // Added to lista_1, the list table_1S also shows. refreshing table_1I only forces a
            // redraw of the visible view.
            lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", 0.00, 0.00, "", "", "", "", null, 0.00, 0.00, false, "", "", null, null, codice, descr, "", 0.00, "", "", "", "", "", "", "", "", "", 0.00));

            table_1I.refresh();
        } catch (IOException ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        } catch (Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Adds unload rows for the page II product. Products in litres, or in kilograms with a
     * positive massa, go through the tank search: with GESTIONE_VASCHE only tanks holding stock of
     * this product are offered, and each picked tank not already in lista_1 becomes a row with its
     * id, stock, residual and capacity. Any other product gets one row without a tank, carrying
     * the product's total stock from giacenzaVino. An empty product code adds nothing.
     */
    @FXML
    void btnAggiungi1S(ActionEvent event)
    {
        try
        {
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");

            String prodotto = editText_prodotto1.getText().trim();

            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);

            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            double massa = 0.00;

            if (!(prodotto.equals("")))
            {
                if (!(sian.contains("#ERR")))
                {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                    for (int i = 0; i < ar.length(); i++)
                    {
                        final JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }

                if ((um.toLowerCase()).equals("l") || (((um.toLowerCase()).equals("kg")) && (massa > 0)))
                {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));

                    SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();

                    if (GESTIONE_VASCHE)
                    {
                        // The product code is embedded in the filter with single quotes doubled,
                        // so a code written A'B is sent as A''B. Without tank management the first
                        // argument only groups by tank code.
                        controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "'  GROUP BY codice_vaso ");
                    } else
                    {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();

                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    String codiceV, descrV;
                    Double giacenzaV, capacitaV, residuoV;
                    int idV;

                    if (listas != null)
                    {
                        for (int o = 0; o < listas.size(); o++)
                        {
                            codiceV = listas.get(o).getColumn_codice_vaso();
                            descrV = listas.get(o).getColumn_descr_vaso();
                            capacitaV = listas.get(o).getColumn_capacita();
                            residuoV = listas.get(o).getColumn_residuo();
                            giacenzaV = listas.get(o).getColumn_esi();
                            idV = listas.get(o).getColumn_id();

                            if (!codiceV.equals(""))
                            {
                                int s = 0;

                                // Duplicates are detected by tank code alone. A tank already
                                // listed is reported with a toast and skipped, while the other
                                // picks are still added.
                                for (int i = 0; i < lista_1.size(); i++)
                                {
                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV))
                                    {
                                        s++;
                                    }
                                }

                                if (s == 0)
                                {
                                    lista_1.add(new ColumnTablePoolCompleta(idV, prodotto, "", codiceV, descrV, giacenzaV, residuoV, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.00, 3), FXMLDocumentController.util.MyMathRound(0.00, 3), false, "", "", null, null, "", "", "", 0.00, "", "", "", "", "", "", "", "", "", capacitaV));

                                    table_1S.refresh();
                                } else
                                {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita." , "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else
                {
                    //PRODOTTO SENZA VASCA: AGGIUNGE LA RIGA CON LA GIACENZA DEL PRODOTTO
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    // With several records the last "litri" value is kept. A bad record shows an
                    // alert, but the loop continues and the row is still added with the last stock
                    // read.
                    Double giacenza = 0.00;

                    for (int i = 0; i < arrayJson.length(); i++)
                    {
                        try
                        {
                            final JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex)
                        {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }

                    lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0.00, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.00, 3), FXMLDocumentController.util.MyMathRound(0.00, 3), false, "", "", null, null, "", "", "", 0.00, "", "", "", "", "", "", "", "", "", 0.00));
                    table_1S.refresh();
                }
            }
        } catch (IOException | URISyntaxException | JSONException e)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    /**
     * Adds extra unload rows to lista_2 for a product chosen in a modal search, limited to stato
     * fisico 0 or 1 and a fixed set of sian_cat_prodotto codes. For a product with
     * sian_atto_certificato "2" the user picks an idoneità, whose protocol, date and body filter
     * the tank search and are copied onto each row. Tank rows start with their send flag true.
     * Products that are not measured by tank get one row with the product's total stock and no
     * certification.
     */
    @FXML
    void btnAggiungi2(ActionEvent event) {
        try {
       
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene(loader.load()));
                SearchProdottoController_2 controller = loader.getController();
                HashMap lis=FXMLDocumentController.util.getParameters();
                     boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
                     // Both branches pass the same category list; they differ only in the ">0"
                     // third argument added under GESTIONE_VASCHE.
                     if(GESTIONE_VASCHE){   
                             controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 OR CAST(a.sian_cod_stato_fisico AS UNSIGNED)=0) "
                                     + "AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) "
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=33)"
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102)"
                                     + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114))",
                                     ">0" );
                     }   
                     else         
                          controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 OR CAST(a.sian_cod_stato_fisico AS UNSIGNED)=0) "
                                  + "AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) "
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=33)"
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102)"
                                  + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114))",
                                  "" );
                     
                 
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                String codiceProdotto=controller.getCodice();
                String descrizioneProdotto=controller.getDesString();
                String atto_cert=controller.getAttoCert();
                controller.getStatoFisico();
                controller.getCapacita();
                
                // An empty code adds nothing. The dialog's other getters are called, but their
                // values are not used.
                if(!codiceProdotto.equals("")){
                    
                               CertificazioneComboBox ido=null;
                               // Without a chosen idoneità, or for a product that needs none,
                               // num_prot, data_ido and ente stay empty. Under GESTIONE_VASCHE the
                               // tank filter then matches empty certification values.
                               if(atto_cert.equals("2") ){
                                   riempiComboBoxCertificazione(codiceProdotto);
                                   ido = choiceInputDialog("Idoneita","Scegli l'idoneità","Idoneita ",items);
                                   
                               }
                               double perc=0.0;
                               CodiceDescrizione ente_cert=null;      
                               String data_ido="";
                               String num_prot="";
                               String ente="";
                               if(ido!=null){
                                    num_prot=ido.getCodice();
                                    data_ido=ido.getDescrizione();
                                    ente=ido.getEntecert();
                                    // The body becomes a CodiceDescrizione only when
                                    // getIdEnteCertificatore returns a non-empty id; otherwise the
                                    // row's body stays null.
                                    String id_ente=FXMLDocumentController.ricerca.getIdEnteCertificatore(ido.getEntecert());
                                    if(!id_ente.equals("")){
                                           ente_cert=new CodiceDescrizione(id_ente,ido.getEntecert());
                                    }
                               
                               
                                }    
                        
                             
                        
                        
                            String prodotto=codiceProdotto;
                            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                            double massa=0.0;
                            if(!sian.contains("#ERR")){
                                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                                  for(int i=0;i<ar.length();i++){
                                      JSONObject obj=ar.getJSONObject(i);
                                      massa=obj.getDouble("sian_massa_volumica");
                                  }
                            }
                            
                            //prodotto in litri (o in kg con massa volumica): scelta delle vasche, altrimenti giacenza complessiva del prodotto
                     
                            if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0)){
                                
                               
                        
                                    // The same stage variable is reused for the tank search after
                                    // the product search closed.
                                    FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                                    stage = new Stage();
                                    stage.setMaximized(false);
                                    stage.setTitle("Vasca");
                                    stage.setScene(new Scene(loader2.load()));
                                    SearchVasca_2 controller2 = loader2.getController();
                                    // Every value in this filter goes through sqlLiteral, which
                                    // doubles quotes and backslashes before embedding them in
                                    // single-quoted literals.
                                    if(GESTIONE_VASCHE)
                                           controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+sqlLiteral(codiceProdotto)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND ente_cert='"+sqlLiteral(ente)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' GROUP BY codice_vaso " );
                                    else
                                           controller2.setSearch(" GROUP BY codice_vaso ","" );
                               

                                    stage.initModality(Modality.APPLICATION_MODAL);
                                    stage.setResizable(false);
                                    stage.showAndWait();
                                    List<ColumnTableSearchVascheGiacenza> listas =controller2.getListas();
                                     if(listas!=null){



                                         for(int o = 0;o<listas.size();o++){
                                                 String codicevasca=listas.get(o).getColumn_codice_vaso();
                                                 String descrVasca=listas.get(o).getColumn_descr_vaso();
                                                 Double capacitaV=listas.get(o).getColumn_capacita();
                                                 Double residuo=listas.get(o).getColumn_residuo();
                                                 Double giacenza=listas.get(o).getColumn_esi();
                                                 int id_vasca=listas.get(o).getColumn_id();

                                                 int s=0;
                                                 if(!codicevasca.equals("")){
                                                         Date dt=null;
                                                         // The date is read again from the dialog choice,
                                                         // with dashes turned into slashes before
                                                         // parseStringToDate; a text written dd-mm-yyyy
                                                         // reaches the parser as dd/mm/yyyy. An empty date
                                                         // leaves the row's date null.
                                                         if(!data_ido.equals("")){
                                                              data_ido=ido.getDescrizione().replace("-","/");
                                                              dt=FXMLDocumentController.util.parseStringToDate(data_ido);
                                                          }
                                                        // Rows from the tank search start with their send
                                                        // flag set to true, while the other add buttons
                                                        // create rows with false.
                                                        lista_2.add(new ColumnTablePoolCompleta(id_vasca,codiceProdotto,descrizioneProdotto,codicevasca,descrVasca,giacenza,residuo,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),true,"",num_prot,ente_cert,dt,"","","",0.0,"","","","","","","","","",capacitaV)); 
                                                        table_2.refresh();
                                                 }         
                                          
                                           }
                                     }
                             }
                           else{
                                 JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "","", false);
                                Double giacenza=0.0;
                                for (int i = 0; i < arrayJson.length(); i++) {
                                    try{
                                     JSONObject rec = arrayJson.getJSONObject(i);
                                     giacenza=rec.getDouble("litri");

                                    }catch(JSONException ex){
                                       FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());  
                                    }
                                }


                              lista_2.add(new ColumnTablePoolCompleta(0,prodotto,"","","",giacenza,0.0,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),false,"","",null,null,"","","",0.0,"","","","","","","","","",0.0)); 
                              table_2.refresh();
                           }
                      }
             
             
            
             
     
                 
      } catch (JSONException ex) {
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());       } catch (ParseException ex) {
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
      } catch (IOException ex) {
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
      } catch (URISyntaxException ex) {
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
      }
    }

    /**
     * Escapes a value for a single-quoted SQL literal by doubling every backslash and every single
     * quote; null becomes an empty string. Example: a value holding one quote and one backslash
     * comes back holding two of each, so the database reads the original characters back.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

      /**
       * Fills items, the list behind btnAggiungi2's idoneità dialog, from idoneitaAnagGiacenza.
       * The reply is read as a bracketed, comma-separated list. Each entry split on "#@" must have
       * exactly three parts, taken in order as code, description and certification body; entries
       * with another count are skipped. A null first entry is always present, and an "#ERR:" reply
       * is shown in an alert and leaves only that entry.
       */
      private void riempiComboBoxCertificazione(String prodotto) throws JSONException {
          String res= FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
         
          items.clear();
          items.add(null);
          if(!res.contains("#ERR:")){
               //[ RIV2005067#@20/05/2005#@INV, |null|] 
                if(!res.contains("[|null|]") && !res.contains("[]")){
                    // Splitting on every comma cuts an entry that contains a comma into pieces
                    // without three parts, and those pieces are dropped. Example: "A#@B#@C,
                    // D#@E#@F" gives two entries, A/B/C and D/E/F, after trimming.
                    String[] row=res.replace("[","").replace("]", "").split(",");
                  
                     
                    for(int i=0;i<row.length;i++){
                         // The -1 limit keeps trailing empty fields, so "A#@B#@" still yields
                         // three parts, with an empty body.
                         String[] rowinrow=row[i].split("\\#@",-1);
                         if(rowinrow.length==3){
                             items.add(new CertificazioneComboBox(rowinrow[0].trim(),rowinrow[1].trim(),rowinrow[2].trim()));  
                         }
                    }
                }
             
          }else{
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",res);
          }
     }

      /**
       * Shows a choice dialog over the given list with nothing preselected and returns the chosen
       * certification or null. The result converter returns the current selection for whichever
       * button closes the dialog. The method therefore returns whatever item is selected at that
       * moment, and null when nothing or the leading null entry is selected.
       */
      public CertificazioneComboBox choiceInputDialog(String title,String headerText,String contentText,ObservableList<CertificazioneComboBox> choices) {
        // Create a new dialog
        ChoiceDialog<CertificazioneComboBox> choice = new ChoiceDialog<>(null, choices);

        // Set the result converter to handle button clicks
        choice.setResultConverter(dialogButton -> selectedCertificazione(choice, dialogButton));

        // Customize the dialog's title and content
        choice.setTitle(title);
        choice.setHeaderText(headerText);
        choice.setContentText(contentText);

        // Show the dialog and wait for a response
        Optional<CertificazioneComboBox> result = choice.showAndWait();
        // Optional.empty results when the converter produced null, that is when nothing was
        // selected.
        if (result.isPresent()) {
            return choice.getSelectedItem();
        }
        return null;
    }

    /**
     * Adds load rows to lista_3 for the page III product. For products measured by tank it first
     * collects the page II tanks whose whole stock is being unloaded, so that under
     * GESTIONE_VASCHE the search offers empty tanks plus those tanks; the second filter keeps
     * tanks with room that hold this product or are grouped. A picked tank that is also on page II
     * gets its stock and residual recomputed from that unload. A kilogram product without massa
     * gets one row without a tank, and other units add nothing.
     */
    @FXML
     void btnAggiungi3S(ActionEvent event) {
          try {
             String codice=editText_prodotto3.getText().trim();
    
             HashMap lis=FXMLDocumentController.util.getParameters();
             boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
             if(!codice.equals("")){
                    
                    double massa=0.0;
                    String prodotto=codice;
                    String stato_fisico="";
                    String ret=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                    
                    FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto).replace("null","");	
                    String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    
                    // When the SIAN lookup answers with "#ERR" text, the whole method adds
                    // nothing, since both branches sit inside this test.
                    if(!ret.contains("#ERR")){
                       JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(ret);
                         for(int j=0;j<ar.length();j++){
                             JSONObject obj=ar.getJSONObject(j);
                             massa=obj.getDouble("sian_massa_volumica");
                             stato_fisico=obj.getString("sian_cod_stato_fisico");
                          
                         }
                           String codiceC="";
                           String descrC="";
                           Double giacenzaC=0.0;

               if((massa>0 && um.toLowerCase().equals("kg")) ||(um.toLowerCase().equals("l"))){
                       List<Integer> id_vasca=new ArrayList<>();
                         for (int i = 0; i < lista_1.size(); i++) {
                          double val = lista_1.get(i).getColumn_giacenza();
                          double val2 = lista_1.get(i).getColumn_qtaL();
                           // Exact double comparison: a stock of 500.0 with 500.0 L unloaded
                           // qualifies, while 500.0 with 499.999 L does not.
                           if(val==val2){
                             id_vasca.add(lista_1.get(i).getColumn_id());

                           }
                         } 

                   FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                   Stage stage = new Stage();
                   stage.setMaximized(false);
                   stage.setTitle("Vasca");
                   stage.setScene(new Scene(loader2.load()));
                   SearchVasca_2 controller2 = loader2.getController();
                   if(GESTIONE_VASCHE){
                        // Each emptied tank is appended as an OR on its id; ids 4 and 9 give "
                        // WHERE giacenza=0  OR id=4  OR id=9 ".
                        String src=" WHERE giacenza=0 ";
                        for(int i=0;i<id_vasca.size();i++){
                             src+=" OR id="+id_vasca.get(i)+" ";
                        }
                        controller2.setSearch(src, " WHERE ((residuo>0 AND a.cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND  a.flg_gruppo=0) OR (residuo>0 AND a.flg_gruppo=1)) GROUP BY codice_vaso " );
                     }
                   else
                        controller2.setSearch(" GROUP BY codice_vaso ","" );
                   stage.initModality(Modality.APPLICATION_MODAL);
                   stage.setResizable(false);
                   stage.showAndWait();
                   List<ColumnTableSearchVascheGiacenza> listas =controller2.getListas();
                   if(listas!=null){
                       for(int o = 0;o<listas.size();o++){
                                  String codiceV=listas.get(o).getColumn_codice_vaso();
                                  String descrV=listas.get(o).getColumn_descr_vaso();
                                  double capacitaV=listas.get(o).getColumn_capacita();
                                  Double residuoV=listas.get(o).getColumn_residuo();
                                  Double giacenzaV=listas.get(o).getColumn_esi();
                                  int idV=listas.get(o).getColumn_id();
                                  if(!codiceV.equals("") && !codiceV.equals("")){ 
                                                 int s=0;
                                                 
                                                 // Duplicates are found by tank code, as on page II;
                                                 // a repeated pick shows a toast and is skipped.
                                                 for(int i=0;i<lista_3.size();i++){
                                                       if(lista_3.get(i).getColumn_codiceVasca().equals(codiceV))
                                                               s++;
                                                 }
                                                 if(s==0){
                                                   //cerco se la tabella lista_1 tab_contiene tale vasca
                                                   for(int i=0;i<lista_1.size();i++){
                                                       if(lista_1.get(i).getColumn_codiceVasca().equals(codiceV)){
                                                           double capacitaw=FXMLDocumentController.ricerca.getCapacitaVasca(lista_1.get(i).getColumn_id());
                                                           // Stock after the unload, and residual on the same
                                                           // scale btnAggiungi3S uses everywhere. Capacity 50,
                                                           // stock 1000 and 400 L unloaded give a stock of 600
                                                           // and a residual of (5000 − 600) / 100 = 44.0.
                                                           giacenzaV=(lista_1.get(i).getColumn_giacenza()-lista_1.get(i).getColumn_qtaL());
                                                           capacitaw=capacitaw*100;
                                                           residuoV=(capacitaw-giacenzaV);
                                                           residuoV=FXMLDocumentController.util.MyMathRound(residuoV/100,3);
                                                       }
                                                   }
                
                                                  
                                                     lista_3.add(new ColumnTablePoolCompleta(idV,prodotto,"",codiceV,descrV,giacenzaV,residuoV,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),false,"","",null,null,"","","",0.0,"","","","","","","","","",capacitaV));
                                                    table_3S.refresh();
                                                 }else{
                                                    FXMLDocumentController.toast.startToast("Vasca già inserita." ,"INFORMAZIONE","INFORMAZIONE");
                                                }
                                  }                
                         }
                   }
                  
               }else{
                   // Kilogram products without massa use the product's total stock: the last
                   // record's "litri", rounded to three decimals.
                   if(um.toLowerCase().equals("kg") && massa==0){
                       JSONArray ar1=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                       double giacenza_back=0.0;
                       for(int j=0;j<ar1.length();j++){
                          JSONObject obj=ar1.getJSONObject(j);
                          giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                          }
                       giacenzaC=giacenza_back;
                        lista_3.add(new ColumnTablePoolCompleta(0,prodotto,"","","",giacenza_back,0.0,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),false,"","",null,null,"","","",0.0,"","","","","","","","","",0.0));
                        table_3S.refresh();
                    }
           
               }
              }
             }
                   
            
      } catch (IOException | URISyntaxException | JSONException ex) {
         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.getMessage());
      }
    }

    /**
     * Load counterpart of btnAggiungi1I. It adds one packaged row to lista_3 with the MX code and
     * description returned by the label search opened with the page III product code; lot and
     * pieces are typed afterwards.
     */
    @FXML
    void btnAggiungi3I(ActionEvent event) {      
        try {
  
            String prodotto=editText_prodotto3.getText().trim();
          
            FXMLLoader loader3 = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoMexalEtic.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene(loader3.load()));

            SearchProdottoEticController controller = loader3.getController();
            controller.setSearch(prodotto); 
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();      
            String codice=controller.getCodice();
            String descr=controller.getDesString();

             lista_3.add(new ColumnTablePoolCompleta(0,prodotto,"","","",0.0,0.0,"","","","",null,0.0,0.0,false,"","",null,null,codice,descr,"",0.0,"","","","","","","","","",0.0)); 
             table_3I.refresh(); 
                  
          
       
             
     
                 
      } catch (IOException ex) {          
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
      }catch(Exception ex){
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
      }
    }

    /**
     * Removes the selected row from lista_1, which table_1S shows too. The selected index is used
     * directly as the list index, and -1 (no selection) does nothing.
     */
    @FXML
    void btnElimina1I(ActionEvent event) {
        int idriga=table_1I.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_1.remove(idriga);
            table_1I.refresh();
        }
    }

    /**
     * Same removal through the tank view. Because lista_1 backs both tables, a row removed here
     * also leaves table_1I.
     */
    @FXML
    void btnElimina1S(ActionEvent event) {
        int idriga=table_1S.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_1.remove(idriga);
            table_1S.refresh();
        }
    }

    /**
     * Removes the selected extra unload row from lista_2.
     */
    @FXML
    void btnElimina2(ActionEvent event) {
        int idriga=table_2.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_2.remove(idriga);
            table_2.refresh();
        }
    }

    /**
     * Removes the selected packaged row from lista_3, the list table_3S also shows.
     */
    @FXML
    void btnElimina3I(ActionEvent event) {
        int idriga=table_3I.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_3.remove(idriga);
            table_3I.refresh();
        }
    }

    /**
     * Removes the selected tank row from lista_3.
     */
    @FXML
    void btnElimina3S(ActionEvent event) {
        int idriga=table_3S.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_3.remove(idriga);
            table_3S.refresh();
        }
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The three parameters are read first. A missing GESTIONE_VASCHE or KG_ROUNDUP, or a
        // WBS_SHOW_LISTE_OPERAZIONI that is not an Integer, makes the cast or unboxing fail. The
        // catch then shows the message, and every binding after that point is left undone.
        try {
            
            HashMap lis = FXMLDocumentController.util.getParameters();
            GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (boolean)lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer)lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
            //dati ERMES471
            checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
            // PropertyValueFactory looks up properties by these names on the row class, so
            // renaming a getter or property leaves the matching column empty without an exception.
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            
            // The check column draws CheckBoxTableCell cells; only the value factory above feeds
            // them.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<>();}});

            //Pagine II e III
            column_id1S.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            // The two views of each shared list use the same property names. column_qta1I and
            // column_qta3I show column_nconfez, the piece count.
            column_codiceVasca1S.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrVasca1S.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenza1S.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo1S.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL1S.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg1S.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio1S.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_capacita1S.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_id1I.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codiceMexa1I.setCellValueFactory(new PropertyValueFactory<>("column_prodottoMexal"));
            column_descrMexa1I.setCellValueFactory(new PropertyValueFactory<>("column_descrMexal"));
            column_lotto1I.setCellValueFactory(new PropertyValueFactory<>("column_lotto"));
            column_qta1I.setCellValueFactory(new PropertyValueFactory<>("column_nconfez"));
            column_id2.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_prodotto2.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
            column_prodottodescr2.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescr"));
            column_codiceVasca2.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_giacenza2.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo2.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio2.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_titoloalcolpot2.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcolpot"));
            column_titoloalcoleff2.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoleff"));
            column_titoloalcoltot2.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoltot"));
            column_numprot2.setCellValueFactory(new PropertyValueFactory<>("column_numprot"));
            column_entecert2.setCellValueFactory(new PropertyValueFactory<>("column_entecert"));
            column_dataido2.setCellValueFactory(new PropertyValueFactory<>("column_dataido"));
            column_percigp2.setCellValueFactory(new PropertyValueFactory<>("column_percigp"));
            column_capacita2.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_id3S.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_descrVasca3S.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_codiceVasca3S.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_giacenza3S.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo3S.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL3S.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg3S.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio3S.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_capacita3S.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_id3I.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codiceMexa3I.setCellValueFactory(new PropertyValueFactory<>("column_prodottoMexal"));
            column_descrMexa3I.setCellValueFactory(new PropertyValueFactory<>("column_descrMexal"));
            column_lotto3I.setCellValueFactory(new PropertyValueFactory<>("column_lotto"));
            column_qta3I.setCellValueFactory(new PropertyValueFactory<>("column_nconfez"));
            
            // Without tank management, the stock and residual columns of all three tank tables are
            // hidden, and the commit handlers no longer check quantities against them.
            if(!GESTIONE_VASCHE){
                column_giacenza1S.setVisible(false);
                column_giacenza2.setVisible(false);
                column_giacenza3S.setVisible(false);
                column_residuo2.setVisible(false);
                column_residuo1S.setVisible(false);
                column_residuo3S.setVisible(false);
            }
            
            editText_prodotto3.setEditable(true);
            editText_prodotto1.setEditable(true);

            // clearCampi, refreshLista and resetta run before the lookup lists are filled further
            // down, so resetta's selectFirst calls act on empty combos here. The text listeners
            // are not attached yet, so clearing the product fields triggers nothing.
            clearCampi();
            refreshLista();
            flag_modifica = false;
            
            resetta();
            
            // Each factory below is created once and shared by several columns; every call returns
            // a new cell.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = 
                new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {  
                      @Override  
                      public TableCell call(TableColumn p) {  
                          return new EditingCellBoolean();  
                      }  
                  };
            // EditingCellDoubleScarico3 cells serve the unload L and kg columns of table_1S and
            // table_2.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = 
                new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {  
                      @Override  
                      public TableCell call(TableColumn p) {  
                          return new EditingCellDoubleScarico3("");  
                      }  
                  };
            // EditingCellDoubleCarico3 cells serve the load L and kg columns of table_3S.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = 
                new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {  
                      @Override  
                      public TableCell call(TableColumn p) {  
                          return new EditingCellDoubleCarico3("");  
                      }  
                  };
            Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>> strfing = 
                new Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>>() {  
                      @Override  
                      public TableCell call(TableColumn p) {  
                          return new DatePickerCell<>();  
                      }  
                  };
            // String columns that hold numbers (IGP percentage and the alcohol values of table_2)
            // use EditingCellDoubleString.
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDouble = 
                new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {  
                      @Override 
                      public TableCell call(TableColumn p) {  
                          return new EditingCellDoubleString();  
                      }  
                  };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> doubl = 
                new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {  
                      @Override 
                      public TableCell call(TableColumn p) {  
                          return new EditingCellDoublePool();  
                      }  
                  };
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> string = 
                new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {  
                      @Override 
                      public TableCell call(TableColumn p) {  
                          return new EditingCellStringPool();  
                      }  
                  };
            // Body cells draw their choices from lista_entecertificatore.
            // riempiComboBoxEnteCertificatore fills it later in this method, before any table row
            // exists.
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellCombobox2 = 
                new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {  
                      @Override 
                      public TableCell call(TableColumn p) {  
                          return new ComboBoxCell(lista_entecertificatore);  
                      }  
                  };
            
//            I pagina (g)
            column_invio1S.setCellFactory(invioflag);
            // Plain commit handlers like this one copy the new value into the edited row without
            // any check.
            column_invio1S.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_invio(t.getNewValue());
                }
            });
            // The L and kg columns of one table share a cell factory but have different commit
            // handlers, so the value typed decides which quantity is primary.
            column_qtaKg1S.setCellFactory(scarico);
            column_qtaKg1S.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    // Exceptions from the check end the edit without a message; the row keeps
                    // whatever was written before the throw.
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            column_qtaL1S.setCellFactory(scarico);
            column_qtaL1S.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloL(t);
                    } catch (Exception e) {
                    }
                }
            });
            // Piece count of a packaged row. salva sums it into qtaPZ1 and insert_update turns it
            // into litres.
            column_qta1I.setCellFactory(doubl);
            column_qta1I.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_nconfez(t.getNewValue());
                }
            });
            column_lotto1I.setCellFactory(string);
            column_lotto1I.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_lotto(t.getNewValue());
                }
            });
//            II pagina (h)
            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_invio(t.getNewValue());
                }
            });
            // table_2 holds extra unloads, so its quantity columns share the scarico cells and
            // stock checks with table_1S.
            column_qtaKg2.setCellFactory(scarico);
            column_qtaKg2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            column_qtaL2.setCellFactory(scarico);
            column_qtaL2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloL(t);
                    } catch (Exception e) {
                    }
                }
            });
            // Alcohol and IGP values of table_2 rows are kept as text and stored as entered.
            column_titoloalcoleff2.setCellFactory(cellDouble);
            column_titoloalcoleff2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_titoloalcoleff(t.getNewValue());
                }
            });
            column_titoloalcoltot2.setCellFactory(cellDouble);
            column_titoloalcoltot2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_titoloalcoltot(t.getNewValue());
                }
            });
            column_titoloalcolpot2.setCellFactory(cellDouble);
            column_titoloalcolpot2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_titoloalcolpot(t.getNewValue());
                }
            });
            column_percigp2.setCellFactory(cellDouble);
            column_percigp2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_percigp(t.getNewValue());
                }
            });
            // Protocol number of the row's idoneità, stored as num_prot on its movement.
            column_numprot2.setCellFactory(string);
            column_numprot2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_numprot(t.getNewValue());
                }
            });
            // The commit handler writes the chosen CodiceDescrizione through
            // setColumn_entecert.
            column_entecert2.setCellFactory(cellCombobox2);
            column_entecert2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta,CodiceDescrizione>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_entecert(t.getNewValue());
                }
            });
            // Idoneità date, edited with DatePickerCell; insert_update formats it with
            // parseDateToStringEngland.
            column_dataido2.setCellFactory(strfing);
            column_dataido2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Date>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Date> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_dataido(t.getNewValue());
                }
            });
//            III pagina (i)
            column_invio3S.setCellFactory(invioflag);
            column_invio3S.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_invio(t.getNewValue());
                }
            });
            // Load columns use the carico checks against the tank's residual room instead of its
            // stock.
            column_qtaKg3S.setCellFactory(carico);
            column_qtaKg3S.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            column_qtaL3S.setCellFactory(carico);
            column_qtaL3S.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloL(t);
                    } catch (Exception e) {
                    }
                }
            });
            // Piece count of a page III packaged row, also written as the lot quantity.
            column_qta3I.setCellFactory(doubl);
            column_qta3I.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_nconfez(t.getNewValue());
                }
            });
            column_lotto3I.setCellFactory(string);
            column_lotto3I.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override

                public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                        .setColumn_lotto(t.getNewValue());
                }
            });
            
            // The listeners open the product searches. They are attached after the first resetta,
            // and they ignore empty text, so later resets that set the fields to "" never open a
            // dialog.
            editText_prodotto1.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) ->
                    onProdotto1Changed(observable, (String) oldValue, (String) newValue));
            
            editText_prodotto3.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) ->
                    onProdotto3Changed(observable, (String) oldValue, (String) newValue));

            dtp_data.setValue(LocalDate.now());  
 
            // Caps the note at 250 characters before salva ever reads it.
            Utility.addTextLimiter(note,250);
            
            // The lookup lists are filled now, so later resetta calls select their leading null
            // entry.
            riempiEsoneroDeroga();
            riempiTenoreZucchero();
            riempiComboBoxEnteCertificatore();
            cmbx_certificazione1.setItems(items_cert1);
            cmbx_certificazione3.setItems(items_cert3);
            cmbx_esoneroderoga.setItems(lista_esoneroderoga); 
            cmbx_tenorezucchero1.setItems(lista_tenorezucchero);
            cmbx_tenorezucchero3.setItems(lista_tenorezucchero);
            
            // lista_1 and lista_3 are each bound to two tables. Clearing one table's items in
            // resetta clears the shared list, and with it both tables.
            table_1I.setItems(lista_1);
            table_1S.setItems(lista_1);
            table_2.setItems(lista_2);
            table_3I.setItems(lista_3);
            table_3S.setItems(lista_3);
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.getMessage());
        }
    }

    /**
     * Loads the certification bodies of the current company and sub-company into
     * lista_entecertificatore, with the numeric id turned into text as the code. The leading null
     * entry lets a cell show no body. A bad record shows an alert and stops, keeping the entries
     * read so far; an error reply is shown and leaves only the null entry.
     */
    private void riempiComboBoxEnteCertificatore() throws JSONException {
        lista_entecertificatore.clear();
        lista_entecertificatore.add(null);

        List<String> tipoSQL = new ArrayList<String>(),
                strSQL = new ArrayList<String>(),
                fieldsLastId = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);

        tipoSQL.add("select");

        // costruzione stringa
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");
        // Read-only requests here use "OFF" with no typed parameters, and the reply is a JSON
        // array or "#ERR:" text.
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    CodiceDescrizione d = new CodiceDescrizione(rec.getInt("id") + "", rec.getString("descrizione"));
                    lista_entecertificatore.add(d);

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
     * List-taking version of the certification parser, used for the page II and III combos. It
     * clears the given list, adds a null first entry, and appends one CertificazioneComboBox for
     * each three-part "#@" entry of idoneitaAnagGiacenza's reply. Replies containing "[|null|]" or
     * "[]" add nothing more, and an "#ERR:" reply is shown in an alert.
     */
    private void riempiComboBoxCertificazione(String prodotto, List<CertificazioneComboBox> list) throws JSONException {
        String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);

        list.clear();
        list.add(null);
        if (!res.contains("#ERR:")) {
            if (res.contains("[|null|]") || res.contains("[]")) {
            } else {
                String[] row = res.replace("[", "").replace("]", "").split(",");
                for (int i = 0; i < row.length; i++) {
                    String[] rowinrow = row[i].split("\\#@", -1);
                    if (rowinrow.length == 3) {

                        CertificazioneComboBox d = new CertificazioneComboBox(rowinrow[0].trim(), rowinrow[1].trim(), rowinrow[2].trim());
                        list.add(d);

                    }

                }

            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
        }

    }

    /**
     * Fills lista_esoneroderoga from sian_t_causale_obbligo_deroga with a leading null entry and
     * binds it to cmbx_esoneroderoga; initialize binds the same list again afterwards. A bad
     * record shows an alert and stops, keeping the entries read so far.
     */
    private void riempiEsoneroDeroga() throws JSONException {
        lista_esoneroderoga.clear();
        lista_esoneroderoga.add(null);

        List<String> tipoSQL = new ArrayList<String>(),
                strSQL = new ArrayList<String>(),
                fieldsLastId = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);

        tipoSQL.add("select");

        // costruzione stringa
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    CodiceDescrizione d = new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione"));
                    lista_esoneroderoga.add(d);

                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
            cmbx_esoneroderoga.setItems(lista_esoneroderoga);
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }

    /**
     * Fills lista_tenorezucchero from sian_t_tenore_zuccheri, again with a leading null. The list
     * is shared by both sugar-content combos, so one load serves pages II and III.
     */
    private void riempiTenoreZucchero() throws JSONException {
        lista_tenorezucchero.clear();
        lista_tenorezucchero.add(null);

        List<String> tipoSQL = new ArrayList<String>(),
                strSQL = new ArrayList<String>(),
                fieldsLastId = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);

        tipoSQL.add("select");

        // costruzione stringa
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    CodiceDescrizione d = new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione"));
                    lista_tenorezucchero.add(d);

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
     * Hides the SIAN controls and returns check_idSian to unticked with text "0". insert_update
     * parses that text as an integer, and "0" means no SIAN update statement is added.
     */
    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }

    /**
     * Validates the form fields, creates the Mexal unload and load documents when
     * required and then stores the operation through insert_update. Errors are
     * reported through wd.labelWord.
     */
    public void salva() throws ParseException, JSONException, IOException, FileNotFoundException, URISyntaxException {
        // All form values start empty or zero, so any field left unset is sent as an empty string
        // or 0.
        String prodotto1 = "";
        String prodotto3 = "";
        String note_ = "";
        String data_operazione = "";
        String esonero_deroga = "";
        String num_doc_giust = "";
        String data_doc_giust = "";
        double qtaKg1 = 0;
        double qtaL1 = 0;
        double qtaL3 = 0;
        double qtaPZ1 = 0;
        double qtaPZ3 = 0;
        String perc_igp1 = "";
        String perc_igp3 = "";
        String altrevarieta1 = "";
        String tenore_zucchero1 = "";
        String ente_cert1 = "";
        String num_prot1 = "";
        String data_ido1 = "";
        String titoloalcoltot1 = "";
        String titoloalcoleff1 = "";
        String altrevarieta3 = "";
        String tenore_zucchero3 = "";
        String ente_cert3 = "";
        String num_prot3 = "";
        String data_ido3 = "";
        String titoloalcoltot3 = "";
        String titoloalcoleff3 = "";
        String resulT = "";

        prodotto1 = editText_prodotto1.getText().trim();
        prodotto3 = editText_prodotto3.getText().trim();
        note_ = note.getText().trim();
        titoloalcoltot3 = editText_titoloalcoltot3.getText().trim();
        titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();
        titoloalcoleff3 = editText_titoloalcoleff3.getText().trim();
        titoloalcoleff1 = editText_titoloalcoleff1.getText().trim();
        altrevarieta1 = editText_altrevarieta1.getText().trim();
        altrevarieta3 = editText_altrevarieta3.getText().trim();
        // The certification combos start with a null entry, so an unselected or blank choice
        // leaves protocol, body and date empty.
        CertificazioneComboBox certificazione = cmbx_certificazione1.getSelectionModel().getSelectedItem();
        if (certificazione != null) {
            num_prot1 = certificazione.getCodice();
            ente_cert1 = certificazione.getEntecert();
            data_ido1 = certificazione.getDescrizione();
        }
        certificazione = cmbx_certificazione3.getSelectionModel().getSelectedItem();
        if (certificazione != null) {
            num_prot3 = certificazione.getCodice();
            ente_cert3 = certificazione.getEntecert();
            data_ido3 = certificazione.getDescrizione();
        }
        CodiceDescrizione drt = cmbx_tenorezucchero1.getSelectionModel().getSelectedItem();
        if (drt != null) {
            tenore_zucchero1 = drt.getCodice();
        }
        drt = cmbx_tenorezucchero3.getSelectionModel().getSelectedItem();
        if (drt != null) {
            tenore_zucchero3 = drt.getCodice();
        }
        drt = cmbx_esoneroderoga.getSelectionModel().getSelectedItem();
        if (drt != null) {
            esonero_deroga = drt.getCodice();
        }
        LocalDate fty = dtp_datadocgiust.getValue();
        if (fty != null) {
            data_doc_giust = fty.toString();
        }
        fty = dtp_data.getValue();
        if (fty != null) {
            data_operazione = fty.toString();
        }
        num_doc_giust = editText_numdocgiust.getText().trim();
        perc_igp1 = editText_percigp1.getText().trim();
        perc_igp3 = editText_percigp3.getText().trim();
        // Totals over every row. Two tank rows of 300 L and 200 L give qtaL1 = 500. qtaPZ1 sums
        // the piece counts, which the add buttons leave at 0 on tank rows.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 += lista_1.get(i).getColumn_qtaKg();
            qtaL1 += lista_1.get(i).getColumn_qtaL();
            qtaPZ1 += lista_1.get(i).getColumn_nconfez();
        }
        double qtaL2 = 0;
        double qtaKg2 = 0;
        double qtaKg3 = 0;
        double qtaL4 = 0;
        // Kilograms and litres of the extra unloads, passed to insert_update as qtaKg2 and qtaL2.
        for (int i = 0; i < lista_2.size(); i++) {
            qtaKg2 += lista_2.get(i).getColumn_qtaKg();
            qtaL2 += lista_2.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_3.size(); i++) {
            qtaKg3 += lista_3.get(i).getColumn_qtaKg();
            qtaL3 += lista_3.get(i).getColumn_qtaL();
            qtaPZ3 += lista_3.get(i).getColumn_nconfez();
        }
        double qtaKg5 = 0;

        /*------------------------*/
 /* CONTROLL CAMPI BLOCCANTI*/
        /*-----------------------*/
        String[] campi_vuoti = new String[30];
        // Blocking messages are collected into a 30-slot array, each check writing at the next
        // free position.
        int count = 0;

        if (prodotto1.equals("")) {
            campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante";
            count++;
        } else {
            // The unload product's SIAN record must carry stato fisico and classificazione.
            // atto_cert, zona viticola and pratiche are read but do not block.
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";

            for (int j = 0; j < arr.length(); j++) {
                JSONObject obj = arr.getJSONObject(j);

                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico = obj.getString("sian_cod_stato_fisico");
            }
            if (stato_fisico.equals("")) {
                campi_vuoti[count] = "(Stato Fisico scarico)  Campo bloccante";
                count++;
            }
            if (classificazione.equals("")) {
                campi_vuoti[count] = "(Classificazione scarico)  Campo bloccante";
                count++;
            }

        }
        // Every extra unload row needs a product and a stato fisico; a row without a product adds
        // both messages.
        for (int i = 0; i < table_2.getItems().size(); i++) {
            String prod = table_2.getItems().get(i).getColumn_prodotto();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prod);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";
            for (int j = 0; j < arr.length(); j++) {
                JSONObject obj = arr.getJSONObject(j);

                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico = obj.getString("sian_cod_stato_fisico");
            }
            if (prod.equals("")) {
                campi_vuoti[count] = "(Prodotto scarico2)  Campo bloccante";
                count++;
            }
            if (stato_fisico.equals("")) {
                campi_vuoti[count] = "(Stato Fisico scarico2)  Campo bloccante";
                count++;
            }
        }
        // The load product gets the same stato fisico and classificazione checks as the unload
        // product.
        if (prodotto3.equals("")) {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante";
            count++;
        } else {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";
            for (int j = 0; j < arr.length(); j++) {
                JSONObject obj = arr.getJSONObject(j);

                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico = obj.getString("sian_cod_stato_fisico");
            }
            if (stato_fisico.equals("")) {
                campi_vuoti[count] = "(Stato Fisico carico)  Campo bloccante";
                count++;
            }
            if (classificazione.equals("")) {
                campi_vuoti[count] = "(Classificazione carico)  Campo bloccante";
                count++;
            }
        }

        // The parameters read here choose the document sigle, lot handling and whether an edit may
        // keep its old documents.
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXT = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXTCPR = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXP = lis.get("MEXAL_PRODUZIONE").toString();
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        boolean MEXAL_LOTTI_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
        resulT = "";

        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        // A side passes when either its litres or its pieces are non-zero, so a packaged side with
        // 0 L and 24 pieces is accepted.
        if (qtaL1 == 0 && qtaPZ1 == 0) {
            campi_vuoti[count] = "(Qta Scarico) campo bloccante ";
            count++;
        }

        if (qtaL3 == 0 && qtaPZ3 == 0) {
            campi_vuoti[count] = "(Qta Carico) campo bloccante ";
            count++;
        }

        // The messages are joined with CRLF into one "#ERR:" text; nothing has been written yet,
        // so returning leaves no partial state.
        if (campi_vuoti[0] != null) {
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            wd.labelWord = "#ERR:" + builder.toString();
            return;

        }

        String ret = "";
        resulT = "";
        // Starts an empty document list for this save, so a rollback can only delete documents
        // created by this call.
        docsMX = new ArrayList<>();
        List<String> prodotto = new ArrayList<>();
        List<Double> qta = new ArrayList<>();
        List<String> lotto = new ArrayList<>();
        List<Double> lotto_qta = new ArrayList<>();
        List<String> iva_prodotto = new ArrayList<>();
        // With RICHIESTA_DOCMEXAL_MODIFICA off, documents are always created. With it on, a new
        // operation creates them and an edit where the user agreed to overwrite creates them too.
        // An edit where the user refused keeps the existing ones, read by getDocumentiFromID, so
        // insert_update links them to the replacement operation.
        boolean scriviMexal = false;
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            if (flg_richiestamodificamexaldoc) {
                scriviMexal = true;
            } else if (flag_modifica) {
                docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
            } else {
                scriviMexal = true;
            }
        } else {
            scriviMexal = true;
        }

        if (scriviMexal) {
            //check if exists prodotti collegati to mexal 
            prodotto.clear();
            qta.clear();
            iva_prodotto.clear();
            lotto.clear();
            lotto_qta.clear();
            // An extra unload row adds its MX article, its kilograms and an empty lot only when
            // checkArtMexal returns a positive count. Any "#ERR:" reply stops the save before a
            // document exists.
            for (int i = 0; i < table_2.getItems().size(); i++) {
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_2.getItems().get(i).getColumn_prodotto());
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                } else {
                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_2.getItems().get(i).getColumn_prodotto())));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_2.getItems().get(i).getColumn_prodotto()));
                        qta.add(table_2.getItems().get(i).getColumn_qtaKg());
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }
                }
            }
            // For a linked page II product, every lista_1 row is sent with its MX article, piece
            // count and lot, so tank rows contribute a quantity of 0.
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            } else {
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                    for (int i = 0; i < lista_1.size(); i++) {
                        iva_prodotto.add((FXMLDocumentController.util.getIvaArtMexal(lista_1.get(i).getColumn_prodottoMexal())));
                        prodotto.add(lista_1.get(i).getColumn_prodottoMexal());
                        qta.add(lista_1.get(i).getColumn_nconfez());
                        lotto.add(lista_1.get(i).getColumn_lotto());
                        lotto_qta.add(lista_1.get(i).getColumn_nconfez());
                    }

                }
            }
            // The number comes from getNumeroDocumentoMX for the SC sigla and movement "SCA".
            // createDocMX returns either the document's reference, kept in docsMX, or "#ERR" text,
            // left in labelWord.
            if (prodotto.size() > 0) {//Inserisci documento di scarico solo se ci sono articoli collegati
                String SIGLA_MX = SIGLA_WBS_MEXAL_SC;
                String TIPO_MOV = "SCA";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(SIGLA_MX, TIPO_MOV, idRowSelected);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, SIGLA_MX, TIPO_MOV, "SCDS", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (wd.labelWord.contains("#ERR")) {

                } else {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            // A failed unload document triggers deleteDocMX on docsMX before returning. If that
            // deletion fails as well, its error replaces the first one.
            if (!wd.labelWord.equals("")) {
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }

            // The article lists are emptied and reused for the load document.
            prodotto.clear();
            qta.clear();
            iva_prodotto.clear();
            lotto.clear();
            lotto_qta.clear();
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                // Any unload document already created in this call is deleted before returning.
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            } else {
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                    for (int i = 0; i < lista_3.size(); i++) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(lista_3.get(i).getColumn_prodottoMexal()));
                        prodotto.add(lista_3.get(i).getColumn_prodottoMexal());
                        qta.add(lista_3.get(i).getColumn_nconfez());
                        lotto.add(lista_3.get(i).getColumn_lotto());
                        lotto_qta.add(lista_3.get(i).getColumn_nconfez());
                    }

                }
            }
            // Load document with the CR sigla and movement "CAR", built from the lista_3 rows
            // exactly as the unload document was.
            if (prodotto.size() > 0) {//Inserisci documento di carico solo se ci sono articoli collegati
                String SIGLA_MX = SIGLA_WBS_MEXAL_CR;
                String TIPO_MOV = "CAR";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(SIGLA_MX, TIPO_MOV, idRowSelected);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, SIGLA_MX, TIPO_MOV, "SCDS", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (wd.labelWord.contains("#ERR")) {

                } else {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            // If the load document fails, docsMX still holds the unload document created above, so
            // deleteDocMX removes both sides.
            if (!wd.labelWord.equals("")) {
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {

                    wd.labelWord = trw;
                }
                return;
            }

        }
        // Reached only when validation passed and every requested document was created.
        // insert_update adds the links for docsMX and leaves the server's final reply in
        // labelWord.
        insert_update(data_operazione, prodotto1, prodotto3, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, perc_igp1,
                perc_igp3, titoloalcoltot1, titoloalcoltot3, titoloalcoleff1, titoloalcoleff3, tenore_zucchero1, tenore_zucchero3,
                note_, esonero_deroga, num_doc_giust, data_doc_giust, num_prot1, ente_cert1, data_ido1,
                num_prot3, ente_cert3, 
                data_ido3, altrevarieta1,  altrevarieta3, qtaPZ1, qtaPZ3);
    }

    /**
     * Returns the form to an empty new operation. It clears the text fields and the justifying
     * date, shows all four table boxes, sets today's date, zeroes idRowSelected, clears
     * flag_modifica, empties the three row lists through their tables and the two certification
     * lists, and selects each lookup combo's first entry. It leaves the product fields' editable
     * state and the SIAN controls to its callers.
     */
    public void resetta(){
        note.setText("");
        // Setting the product fields to "" fires their text listeners, which ignore empty text.
        editText_prodotto3.setText("");
        editText_prodotto1.setText("");
        editText_prodottodescr3.setText("");
        editText_prodottodescr1.setText("");
        editText_numdocgiust.setText("");
        dtp_datadocgiust.setValue(null);
        editText_percigp1.setText("");
        editText_percigp3.setText("");
        vBox_table1I.setManaged(true);
        vBox_table1I.setVisible(true);
        vBox_table1S.setManaged(true);
        vBox_table1S.setVisible(true);
        vBox_table3I.setManaged(true);
        vBox_table3I.setVisible(true);
        vBox_table3S.setManaged(true);
        vBox_table3S.setVisible(true);
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());
        idRowSelected = 0;
        // Clearing through the tables empties lista_1, lista_2 and lista_3 themselves, since
        // initialize bound each table to its list.
        table_1I.getItems().clear();
        table_1S.getItems().clear();
        table_2.getItems().clear();
        table_3I.getItems().clear();
        table_3S.getItems().clear();
        items_cert1.clear();
        items_cert3.clear();
        editText_altrevarieta1.setText("");
        editText_altrevarieta3.setText("");
        editText_titoloalcoltot1.setText("");
        editText_titoloalcoltot3.setText("");
        editText_titoloalcoleff1.setText("");
        editText_titoloalcoleff3.setText("");
        cmbx_esoneroderoga.getSelectionModel().selectFirst();
        cmbx_tenorezucchero1.getSelectionModel().selectFirst();
        cmbx_tenorezucchero3.getSelectionModel().selectFirst();
        cmbx_certificazione1.getSelectionModel().selectFirst();
        cmbx_certificazione3.getSelectionModel().selectFirst();
    }

    /**
     * Reads invio_sian_id and invio_sian_data of the operation and shows them through
     * check_idSian. With an id above 0 the box is shown with the id as its text, and ticked only
     * when a real send date exists; the SQL IF already turns the zero date into null. With no id
     * the controls are hidden and the text goes back to "0". A server error goes to labelWord.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> strRichiesta = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        JSONArray arrayJson;
        JSONObject rec;
        String ente_cert_vecchio = "";                                                       //inizializzo
        String ente_cert = "";
        lastID.add(false);
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";
        lastID.add(false);
        tipoSQL.add("select");
        // The SQL IF turns a zero date into null, so an unsent operation comes back as "null" text
        // and leaves the box unticked.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, valore, tipo_ins, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            // Example: id 57 with a stored send date gives a visible box labelled 57 and ticked;
            // the same id with a null date gives the box unticked.
            if ( id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian+"");
                if (!data_sian.equals("")){
                    if (!data_sian.equals("0000-00-00")){
                        if(data_sian.equals("null")) {
                            check_idSian.setSelected(false);
                        }else {
                            check_idSian.setSelected(true);
                        }
                    }else {
                        check_idSian.setSelected(false);
                    }
                }else{
                    check_idSian.setSelected(false);
                }
            } else {
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;   //ERROR !!
        }
    }

    /**
     * Rebuilds the form from a stored operation; the query uses the field idRowSelected, which the
     * caller sets to the same id. One row per movement comes back joined with product data. Each
     * row sets the header fields and then fills its side: "S"/"B" fills the page II product and
     * lista_1, "S"/"I1" fills table_2, and "C"/"F" fills the page III product and lista_3. Unload
     * quantities are stored negative and are negated for display. Errors go to labelWord; success
     * sets flag_modifica.
     */
    public void modifica(int rowID) throws JSONException {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            lis.get("MEXAL_COLLEGAMENTO").toString();
            lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            lis.get("MEXAL_PRODUZIONE").toString();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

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
            // setIdSIAN is queued on the FX thread and runs after modifica returns, since modifica
            // itself is already executing there.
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
            // The ente_certificatore join matches on description, so id_ente is 0 when no body
            // matches. The z conditions restrict results to the current company context, so
            // movements whose product is not in that registry are not returned.
            strSQL.add("SELECT IFNULL(p.id,0) AS id_ente,"
                    + "h.descrizione AS descr_cod_esonero_deroga,"
                    + "f.DESCRIZIONE AS descr_tenore_zucchero,"
                    + "z.sian_atto_certificato,"
                    + "b.cod_prod_mx,"
                    + "a.note,"
                    + "a.data_doc_giustificativo,"
                    + "a.numero_doc_giustificativo,"
                    + "a.cod_esonero_deroga,"
                    + "b.tenore_zucchero,"
                    + "z.sian_massa_volumica,"
                    + "b.perc_igp,"
                    + "b.titolo_alcol_tot,"
                    + "b.titolo_alcol_pot,"
                    + "b.titolo_alcol_eff,"
                    + "a.invio_sian_operazione,"
                    + "a.note,"
                    + "z.descrizione,"
                    + "z.sian_cod_stato_fisico,"
                    + "z.codice,"
                    + "b.id,"
                    + "b.tipo_mov,"
                    + "b.cod_tipo_vino,"
                    + "b.data_ido,"
                    + "b.ente_cert,"
                    + "b.num_prot_ido,"
                    + "b.litri,"
                    + "b.qta,"
                    + "b.prod_stato,"
                    + "a.cod_oper,"
                    + "a.data_oper,"
                    + "b.confez,"
                    + "b.volume,"
                    + "IFNULL(b.altre_varieta,'') AS altre_varieta "
                    + "FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                    + "LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice "
                    + "LEFT JOIN ente_certificatore AS p ON b.ente_cert=p.descrizione AND a.azienda=p.azienda "
                    + "WHERE a.id=" + idRowSelected + " "
                    + "AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                    + "AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                    + "AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                    + "AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");

            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                String tipo_mov = "";
                String cod_stato_fisico = "";
                String num_prot = "";
                id_mov = 0;
                int id_ente = 0;
                String prodotto = "";
                String tipovino_car = "";
                String prod_stato = "";
                String descrizione = "";
                String percigp = "";
                String titolo_alcol_tot = "";
                String titolo_alcol_pot = "";
                String titolo_alcol_eff = "";
                String data_ido = "";
                String note = "";
                String prodottoMexal = "";
                double qta_mov = 0;
                double litri = 0;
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
                double massa = 0;
                int ls = 0;
                // Header fields are written once per movement row; every row carries the same
                // header, so the last write stands.
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String altre_varieta = rec.getString("altre_varieta");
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
                        // id_ente can arrive as null; its text is turned into "0" before parsing.
                        id_ente = Integer.parseInt(rec.get("id_ente").toString().replace("null", "0"));
                        atto_cert = rec.getString("sian_atto_certificato");
                        num_prot = rec.getString("num_prot_ido");
                        ente_cert = rec.getString("ente_cert");
                        // Text that arrives as the string "null" is turned into empty text, here
                        // and for the justifying document and note below.
                        data_ido = rec.getString("data_ido").replace("null", "");
                        cod_stato_fisico = rec.getString("sian_cod_stato_fisico");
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
                            dtp_data.setValue(LocalDate.parse(data_oper));
                        }

                        if (!data_documento_giust.equals("")) {
                            dtp_datadocgiust.setValue(LocalDate.parse(data_documento_giust));
                        }

                        editText_numdocgiust.setText(num_doc_giust);

                        // A CodiceDescrizione built from the stored code and description is
                        // selected. Whether it matches a combo entry depends on
                        // CodiceDescrizione's equality.
                        if (!esonero_deroga.equals("")) {
                            CodiceDescrizione cod = new CodiceDescrizione(esonero_deroga, descr_esonero);
                            cmbx_esoneroderoga.getSelectionModel().select(cod);
                        } else {
                            cmbx_esoneroderoga.getSelectionModel().selectFirst();
                        }

                        // stato fisico predefinito
                        if (cod_stato_fisico.equals("")) {
                            cod_stato_fisico = "1";
                        }

                        // Unload movement of the main product, type "S" with detail "B": it fills
                        // the page II fields and builds lista_1.
                        if (tipo_mov.equals("S") && prod_stato.equals("B")) {
                            editText_prodotto1.setText(prodotto);
                            editText_prodottodescr1.setText(descrizione);
                            editText_altrevarieta1.setText(altre_varieta);
                            editText_percigp1.setText(percigp);
                            editText_titoloalcoltot1.setText(titolo_alcol_tot);
                            editText_titoloalcoleff1.setText(titolo_alcol_eff);
                            CodiceDescrizione cod = new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero.replace("null", ""));
                            if (cod != null) {
                                cmbx_tenorezucchero1.getSelectionModel().select(cod);
                            } else {
                                cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                            }

                            // For a product with sian_atto_certificato "2", the combo is refilled
                            // and the stored certification is selected through a new
                            // CertificazioneComboBox built from protocol, date and body.
                            if (atto_cert.equals("2")) {
                                riempiComboBoxCertificazione(prodotto, items_cert1);

                                CertificazioneComboBox certificazione = new CertificazioneComboBox(num_prot, data_ido, ente_cert);
                                if (certificazione != null) {
                                    cmbx_certificazione1.getSelectionModel().select(certificazione);
                                } else {
                                    cmbx_certificazione1.getSelectionModel().selectFirst();
                                }

                            }
                            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                            FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                            // With stato fisico "1" only table_1S is shown, and the query below
                            // lists the tank rows of this movement.
                            if (cod_stato_fisico.equals("1")) {
                                vBox_table1I.setManaged(false);
                                vBox_table1I.setVisible(false);
                                vBox_table1S.setManaged(true);
                                vBox_table1S.setVisible(true);
                                tipoSQL = new ArrayList<>();
                                strSQL = new ArrayList<>();
                                lastID = new ArrayList<>();
                                lastID.add(false);
                                strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                                tipoSQL.add("select");
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                if (!data_select.contains("#ERR:")) {
                                    double qta = 0;
                                    JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                    if (arrayo.length() > 0) {

                                        for (int k = 0; k < arrayo.length(); k++) {
                                            try {
                                                JSONObject recr = arrayo.getJSONObject(k);
                                                // qta_mov is stored negative for unloads. −250
                                                // becomes 250 L, and with massa 1.2 the row shows
                                                // 300.000 kg; without a massa between 0 and 99, kg
                                                // equals L.
                                                qta = recr.getDouble("qta_mov") * -1;
                                                int id = recr.getInt("id");
                                                JSONArray array = null;
                                                // With tank management, grouped tanks (flg_gruppo 1)
                                                // must also match product and certification, while
                                                // ungrouped tanks match on id alone. When several
                                                // records return, the last giacenza and residuo are
                                                // kept.
                                                if (GESTIONE_VASCHE) {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + sqlLiteral(prodotto) + "' AND num_prot_ido='" + sqlLiteral(num_prot) + "' AND ente_cert='" + sqlLiteral(ente_cert) + "' AND data_ido='" + sqlLiteral(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                                } else {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                                }
                                                double capacita = recr.getDouble("capacita");
                                                double giacenza = 0;
                                                double residuo = 0;
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject recd = array.getJSONObject(j);
                                                    giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                    residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                                                }
                                                // flg_invio_sian 1 sets the row's send flag, which a
                                                // re-save writes back as flg_invio.
                                                boolean relbool = false;
                                                if (recr.getInt("flg_invio_sian") == 1) {
                                                    relbool = true;
                                                }
                                                double kg = 0;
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
                                                lista_1.add(new ColumnTablePoolCompleta(id,
                                                        prodotto,
                                                        prodottodescr,
                                                        recr.getString("codice_vaso"),
                                                        recr.getString("descr_vaso"),
                                                        giacenza,
                                                        residuo,
                                                        percigp,
                                                        titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                                        null,
                                                        FXMLDocumentController.util.MyMathRound(L, 3),
                                                        FXMLDocumentController.util.MyMathRound(kg, 3),
                                                        relbool,
                                                        "",
                                                        "",
                                                        null,
                                                        null,
                                                        cod_prod_mx,
                                                        "", "", 0, "", "", "", "", "", "", "", "", "",
                                                        capacita)
                                                );

                                            } catch (JSONException ex) {
                                                wd.labelWord = "#ERR:" + ex.toString();
                                                return;
                                            }
                                        }
                                        // righe dei vasi presenti: si passa al movimento successivo
                                        continue;
                                    }
                                    // When the movement has no tank rows, a single row is added
                                    // with the product's total stock and the movement's own litres
                                    // and quantity, both negated.
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                    }
                                    lista_1.add(new ColumnTablePoolCompleta(id_mov,
                                            prodotto,
                                            prodottodescr,
                                            "",
                                            "",
                                            giacenza_back,
                                            0,
                                            percigp,
                                            titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                            null,
                                            FXMLDocumentController.util.MyMathRound(litri * -1, 3),
                                            FXMLDocumentController.util.MyMathRound(qta_mov * -1, 3),
                                            false,
                                            "",
                                            "",
                                            null,
                                            null,
                                            cod_prod_mx, "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                                }
                            } else {
                                // Products whose stato fisico is not "1" show table_1I and get one
                                // row per lot or label record of this movement, with the lot
                                // quantity negated as the piece count.
                                vBox_table1I.setManaged(true);
                                vBox_table1I.setVisible(true);
                                vBox_table1S.setManaged(false);
                                vBox_table1S.setVisible(false);
                                tipoSQL = new ArrayList<>();
                                strSQL = new ArrayList<>();
                                lastID = new ArrayList<>();
                                lastID.add(false);

                                //controllo l'associazione del prodotto ad una etichetta
                                tipoSQL.add("select");
                                strSQL.add("SELECT b.cod_lotto,a.id,IFNULL(d.codice,'') AS codice,IFNULL(d.descrizione,'') AS descrizione,IFNULL(c.serie,'') AS serie,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.qta_mov,0) AS n_etic_mov_tot,b.qta FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov LEFT JOIN c_movimenti_etic AS c ON a.id=c.id_mov LEFT JOIN gen_tipo_vino_ana_mx AS d ON a.cod_prod_mx=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND a.cod_committente=d.cod_committente WHERE a.id=" + id_mov);
                                str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                                if (!data_select.contains("#ERR:")) {
                                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                    for (int k = 0; k < arrayJson1.length(); k++) {
                                        try {
                                            JSONObject recd = arrayJson1.getJSONObject(k);
                                            lista_1.add(new ColumnTablePoolCompleta(recd.getInt("id"),
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    0,
                                                    0,
                                                    "",
                                                    "", "", "",
                                                    null,
                                                    0,
                                                    0,
                                                    false,
                                                    "",
                                                    "",
                                                    null,
                                                    null,
                                                    recd.getString("codice"),
                                                    recd.getString("descrizione"),
                                                    recd.getString("cod_lotto"),
                                                    recd.getDouble("qta") * -1,
                                                    recd.getString("serie"),
                                                    String.valueOf(recd.getInt("n_etic_mov_da")),
                                                    String.valueOf(recd.getInt("n_etic_mov_a")),
                                                    String.valueOf(recd.getInt("n_etic_mov_tot")),
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "", 0));
                                        } catch (Exception ex) {
                                            // A bad record writes the error into labelWord, but
                                            // the remaining records are still read.
                                            wd.labelWord = "#ERR:" + ex.toString();
                                        }
                                    }
                                } else {
                                    wd.labelWord = "#ERR:" + data_select;
                                }
                            }
                        } else if (tipo_mov.equals("S") && prod_stato.equals("I1")) {
                            // Extra unload movement, type "S" with detail "I1": its tank movements
                            // become lista_2 rows.
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                lista_2.clear();
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);
                                            qta = recr.getDouble("qta_mov") * -1;
                                            int id = recr.getInt("id");
                                            JSONArray array = null;

                                            if (GESTIONE_VASCHE) {
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + sqlLiteral(prodotto) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            } else {
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0;
                                            double residuo = 0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                                            }
                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            double kg = 0;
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
                                            // The stored idoneità date and body (with the id from
                                            // the join) are put back on each row, so a re-save
                                            // writes them again.
                                            Date dt = null;
                                            if (!data_ido.equals("")) {
                                                dt = FXMLDocumentController.util.parseStringToDate(data_ido);
                                            }
                                            CodiceDescrizione enter = null;
                                            if (!ente_cert.equals("")) {
                                                enter = new CodiceDescrizione(String.valueOf(id_ente), ente_cert);
                                            }

                                            lista_2.add(new ColumnTablePoolCompleta(id,
                                                    prodotto,
                                                    prodottodescr,
                                                    recr.getString("codice_vaso"),
                                                    recr.getString("descr_vaso"),
                                                    giacenza,
                                                    residuo,
                                                    percigp,
                                                    titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                                    null,
                                                    FXMLDocumentController.util.MyMathRound(L, 3),
                                                    FXMLDocumentController.util.MyMathRound(kg, 3),
                                                    relbool,
                                                    "",
                                                    num_prot,
                                                    enter,
                                                    dt,
                                                    cod_prod_mx,
                                                    "",
                                                    "",
                                                    0,
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    altre_varieta,
                                                    capacita)
                                            );

                                        } catch (ParseException | JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }
                                    // righe dei vasi presenti: si passa al movimento successivo
                                    continue;
                                }
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                // Fallback row without a tank, with the stored litres and quantity
                                // negated as for the page II unload.
                                qta = qta_mov * -1;
                                litri = litri * -1;
                                lista_2.add(new ColumnTablePoolCompleta(id_mov,
                                        prodotto,
                                        prodottodescr,
                                        "",
                                        "",
                                        giacenza_back,
                                        0,
                                        percigp,
                                        titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                        null,
                                        FXMLDocumentController.util.MyMathRound(litri, 3),
                                        FXMLDocumentController.util.MyMathRound(qta, 3),
                                        false,
                                        "",
                                        "",
                                        null,
                                        null,
                                        cod_prod_mx,
                                        "", "", 0, "", "", "", "", "", "", "", "", "", 0)
                                );
                            }
                        } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                            // Load movement, type "C" with detail "F": it fills the page III
                            // fields and builds lista_3. Load quantities are stored positive and
                            // shown as they are.
                            editText_prodotto3.setText(prodotto);
                            editText_prodottodescr3.setText(descrizione);
                            editText_altrevarieta3.setText(altre_varieta);
                            editText_percigp3.setText(percigp);
                            editText_titoloalcoltot3.setText(titolo_alcol_tot);
                            editText_titoloalcoleff3.setText(titolo_alcol_eff);
                            CodiceDescrizione cod = new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero.replace("null", ""));
                            if (cod != null) {
                                cmbx_tenorezucchero3.getSelectionModel().select(cod);
                            } else {
                                cmbx_tenorezucchero3.getSelectionModel().selectFirst();
                            }

                            if (atto_cert.equals("2")) {
                                riempiComboBoxCertificazione(prodotto, items_cert3);

                                CertificazioneComboBox certificazione = new CertificazioneComboBox(num_prot, data_ido, ente_cert);
                                if (certificazione != null) {
                                    cmbx_certificazione3.getSelectionModel().select(certificazione);
                                } else {
                                    cmbx_certificazione3.getSelectionModel().selectFirst();
                                }

                            }
                            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                            FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                            if (cod_stato_fisico.equals("1")) {
                                vBox_table3I.setManaged(false);
                                vBox_table3I.setVisible(false);
                                vBox_table3S.setManaged(true);
                                vBox_table3S.setVisible(true);
                                tipoSQL = new ArrayList<>();
                                strSQL = new ArrayList<>();
                                lastID = new ArrayList<>();
                                lastID.add(false);
                                strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                                tipoSQL.add("select");
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                if (!data_select.contains("#ERR:")) {
                                    double qta = 0;
                                    JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                    if (arrayo.length() > 0) {

                                        for (int k = 0; k < arrayo.length(); k++) {
                                            try {
                                                JSONObject recr = arrayo.getJSONObject(k);
                                                // Not negated, unlike the unload branches: 250
                                                // stored stays 250 L.
                                                qta = recr.getDouble("qta_mov");
                                                int id = recr.getInt("id");
                                                JSONArray array = null;
                                                if (GESTIONE_VASCHE) {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + sqlLiteral(prodotto) + "' AND num_prot_ido='" + sqlLiteral(num_prot) + "' AND ente_cert='" + sqlLiteral(ente_cert) + "' AND data_ido='" + sqlLiteral(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                                } else {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                                }
                                                double capacita = recr.getDouble("capacita");
                                                double giacenza = 0;
                                                double residuo = 0;
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject recd = array.getJSONObject(j);
                                                    recd.getInt("id");
                                                    giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                    residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                                                }
                                                boolean relbool = false;
                                                if (recr.getInt("flg_invio_sian") == 1) {
                                                    relbool = true;
                                                }
                                                double kg = 0;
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
                                                lista_3.add(new ColumnTablePoolCompleta(id,
                                                        prodotto,
                                                        prodottodescr,
                                                        recr.getString("codice_vaso"),
                                                        recr.getString("descr_vaso"),
                                                        giacenza,
                                                        residuo,
                                                        percigp,
                                                        titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                                        null,
                                                        FXMLDocumentController.util.MyMathRound(L, 3),
                                                        FXMLDocumentController.util.MyMathRound(kg, 3),
                                                        relbool,
                                                        "",
                                                        "",
                                                        null,
                                                        null,
                                                        cod_prod_mx,
                                                        "", "", 0, "", "", "", "", "", "", "", "", "",
                                                        capacita)
                                                );

                                            } catch (JSONException ex) {
                                                wd.labelWord = "#ERR:" + ex.toString();
                                                return;
                                            }
                                        }
                                        // righe dei vasi presenti: si passa al movimento successivo
                                        continue;
                                    }
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                    }
                                    lista_3.add(new ColumnTablePoolCompleta(id_mov,
                                            prodotto,
                                            prodottodescr,
                                            "",
                                            "",
                                            giacenza_back,
                                            0,
                                            percigp,
                                            titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                            null,
                                            FXMLDocumentController.util.MyMathRound(litri, 3),
                                            FXMLDocumentController.util.MyMathRound(qta_mov, 3),
                                            false,
                                            "",
                                            "",
                                            null,
                                            null,
                                            cod_prod_mx, "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                                }
                            } else {
                                vBox_table3I.setManaged(true);
                                vBox_table3I.setVisible(true);
                                vBox_table3S.setManaged(false);
                                vBox_table3S.setVisible(false);
                                tipoSQL = new ArrayList<>();
                                strSQL = new ArrayList<>();
                                lastID = new ArrayList<>();
                                lastID.add(false);

                                //controllo l'associazione del prodotto ad una etichetta
                                tipoSQL.add("select");
                                strSQL.add("SELECT b.cod_lotto,a.id,IFNULL(d.codice,'') AS codice,IFNULL(d.descrizione,'') AS descrizione,IFNULL(c.serie,'') AS serie,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.qta_mov,0) AS n_etic_mov_tot,b.qta FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov LEFT JOIN c_movimenti_etic AS c ON a.id=c.id_mov LEFT JOIN gen_tipo_vino_ana_mx AS d ON a.cod_prod_mx=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND a.cod_committente=d.cod_committente WHERE a.id=" + id_mov);
                                str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                                if (!data_select.contains("#ERR:")) {
                                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                    for (int k = 0; k < arrayJson1.length(); k++) {
                                        try {
                                            JSONObject recd = arrayJson1.getJSONObject(k);
                                            lista_3.add(new ColumnTablePoolCompleta(recd.getInt("id"),
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    0,
                                                    0,
                                                    "",
                                                    "", "", "",
                                                    null,
                                                    0,
                                                    0,
                                                    false,
                                                    "",
                                                    "",
                                                    null,
                                                    null,
                                                    recd.getString("codice"),
                                                    recd.getString("descrizione"),
                                                    recd.getString("cod_lotto"),
                                                    recd.getDouble("qta"),
                                                    recd.getString("serie"),
                                                    String.valueOf(recd.getInt("n_etic_mov_da")),
                                                    String.valueOf(recd.getInt("n_etic_mov_a")),
                                                    String.valueOf(recd.getInt("n_etic_mov_tot")),
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "", 0));
                                        } catch (Exception ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                        }
                                    }
                                } else {
                                    wd.labelWord = "#ERR:" + data_select;
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }
                }
                // The tables are refreshed after all movements are read, and flag_modifica then
                // marks the form as an edit.
                table_1S.refresh();
                table_1I.refresh();
                table_3S.refresh();
                table_3I.refresh();
                table_2.refresh();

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

    public void insert_update(
            String data_operazione,
            String prodotto1, String prodotto3,
            double qtaKg1, double qtaL1,
            double qtaKg2, double qtaL2,
            double qtaKg3, double qtaL3,
            String percigp1, String percigp3,
            String titoloalcoltot1, String titoloalcoltot3,
            String titoloalcoleff1, String titoloalcoleff3,
            String tenore_zucchero1, String tenore_zucchero3,
            String note_,
            String esonero_deroga,
            String num_doc_giust,
            String data_doc_giust,
            String num_prot1, String ente_cert1, String data_ido1,
            String num_prot3, String ente_cert3, String data_ido3,
            String altrevarieta1, String altrevarieta3,
            Double qtaPZ1, Double qtaPZ3
    ) {

        try {
            // KG_ROUNDUP is read again here; it applies to packaged rows, where kilograms are
            // derived from pieces.
            HashMap map = FXMLDocumentController.util.getParameters();
            Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            boolean KG_ROUNDUP = Boolean.parseBoolean(map.get("KG_ROUNDUP").toString());

            int iterator = 0;
            Double qtaScarti = 0.0d;

            List<String> tipoSQLmx = new ArrayList<>();
            List<String> strSQLmx = new ArrayList<>();
            List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
            List<Boolean> lastIDmx = new ArrayList<>();
            String[][] tipo_insmx = null;
            String[][] valoremx = null;
            int iterators = 0;
            HashMap<Integer, String[]> ipos = new HashMap();
            HashMap<Integer, String[]> alores = new HashMap();
            String res[] = new String[1];
            Double qtaDisponibile = 0.0d;
            int iteratorVasca = 0;
            int iteratorProdotto = 0;
            double qtaKg = 0.0d;
            String num_protC = "";
            String data_idoC = "";
            String ente_certC = "";

            List<Double> ListA = new ArrayList<>();
            List<Double> ListB = new ArrayList<>();
            List<Double> ListgA = new ArrayList<>();
            List<Double> ListgB = new ArrayList<>();
            String altrevarietaC = "";
            String data_select = "";

            String[][] tipo_ins = null;
            String[][] valore = null;

            int size1 = 1;
            // The extra unload loop runs over table_2's items, which are lista_2.
            int size2 = this.table_2.getItems().size();
            int size3 = 1;

            int btn = 2;
            if (flag_modifica) {
                btn = 3;
            }

            int invioSian = 0;
            // check_idSian's text must parse as an integer here; "0" gives invioSian 0.
            if (Integer.parseInt(check_idSian.getText()) > 0) {
                invioSian = 1;
            }

            int mas1 = 0;
            int mas2 = 0;
            int mas3 = 0;

            int mas4 = 0;
            int mas5 = 0;

            String stato_fisico = "";
            String categoria = "";
            String um = "";
            String sian = "";
            JSONObject obj = null;
            JSONArray ar = null;
            double massa = 0;
            double volume_nominale = 0;
            String cod_prod_mx = "";
            String prodotto = prodotto1;

            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for (int j = 0; j < ar.length(); j++) {
                obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            /////////////ELIMINO LA TESTA
            if (flag_modifica) {
                //esistenti devo eliminarli
                lastIDmx.add(false);
                // When editing, the old header is deleted inside the same batch, so the new header
                // replaces it. Statements without parameters still get an entry in ipos and alores
                // (the shared one-element array holding "") so every map key matches its
                // statement's position.
                tipoSQLmx.add("delete");
                strSQLmx.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                lenghtBidimensionalArraymx.add(0);
                res[0] = "";
                ipos.put(iterators, res);
                alores.put(iterators, res);
                iterators++;
            }

            // The header is stored with operation code "SC"; the remaining columns are fixed
            // defaults, as the inline notes list.
            FXMLDocumentController.sqlUtil.insert_c_operazioni(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "SC", //codice operazione
                    data_operazione, //data operazioni
                    "0", //nuovaMX  deve essere 0 non esiste
                    "", //numero_mx
                    "0", //data_inizio_dett
                    "0", //data_inizio_dett_fine
                    "0", //data_fine_dett
                    "0", //original_hl_o_imb
                    "", //codice_famiglia
                    "", //codice_mercato
                    "", //codice_categoria_mkt
                    "", //id_vasca_partenza
                    "", //qta_operazione
                    "", //kg
                    "", //percent_gradi
                    "", //total_acid
                    "", //effettivo
                    "", //sugar_gr_l
                    "", //denominazione
                    "", //motivo_mancata_invio
                    "", //motivo_svasamento_hl
                    "", //descrizione_movimentazione_mov
                    "", //codice_cantina
                    "0", //export_id
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    esonero_deroga,
                    note_,
                    "1", //fornitore_friend_o_scarti_id
                    "", //tn_uva_lavorata
                    data_doc_giust,
                    num_doc_giust,
                    "0", //cantina_dest_id
                    "", //pressatura
                    "", //pressatura_region_code
                    "", //uva_selected_from_vignaiolo
                    ""); //uva_selected_from_vignaiolo_dett

            // The helper's output is copied into the batch right after the call, before any other
            // sqlUtil helper runs.
            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterators++;

            ////////SALVO id LAST INSER ID
            lastIDmx.add(false);
            tipoSQLmx.add("insert");
            // @id_oper is a session variable set from LAST_INSERT_ID() right after the header
            // insert. Every movement below refers to it, so no other insert may come between the
            // header and this statement.
            strSQLmx.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArraymx.add(0);
            res[0] = "";
            ipos.put(iterators, res);
            alores.put(iterators, res);
            iterators++;

            ///////////////////////////////////////////////MOVIMENTI PRIMA CASELLA/////////////////////////////////
            stato_fisico = "";
            prodotto = prodotto1;
            cod_prod_mx = "";
            // A missing MX code stops the save with an error in labelWord before anything is sent.
            String mxResult = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
            if (mxResult.contains("#ERR")) {
                wd.labelWord = "#ERR:Codice Mexal non trovato per il prodotto " + prodotto;
                return;
            }
            cod_prod_mx = mxResult;

            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            for (int j = 0; j < ar.length(); j++) {
                obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            // With stato fisico "1", a single unload movement is written for the totals from
            // salva, with negative signs: 500 L is stored as −500.0. Other states write one
            // movement per packaged row.
            if (stato_fisico.equals("1")) {
                String tenore = "";
                if (!tenore_zucchero1.equals("")) {
                    tenore = tenore_zucchero1;
                }
                FXMLDocumentController.sqlUtil.insert_c_movimenti(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_oper",
                        "S",
                        prodotto,
                        num_prot1,
                        ente_cert1,
                        data_ido1,
                        "0", //qtaKG
                        -1.0 * qtaKg1 + "",
                        -1.0 * qtaL1 + "",
                        "1",
                        FXMLDocumentController.GLOBAL_ICQRF,
                        "B", //tipo_dettaglio
                        "0", //n_confez
                        FXMLDocumentController.GLOBAL_CODCOMM,
                        cod_prod_mx,
                        "", //rif lotto
                        percigp1,
                        titoloalcoltot1, //tot_acid
                        "", //metodo
                        titoloalcoleff1, //acid_vol
                        tenore,
                        "", //altre
                        "", //metodo
                        "", //tipoprod
                        "", //altrosled
                        altrevarieta1
                );
                strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterators++;

                ////////SALVO id LAST INSER ID
                lastIDmx.add(false);
                tipoSQLmx.add("insert");
                // @id_mov holds the movement just inserted, so the tank links that follow attach
                // to it.
                strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArraymx.add(0);
                res[0] = "";
                ipos.put(iterators, res);
                alores.put(iterators, res);
                iterators++;

                /////SE L ALLORA INSERISCO COLLEGAMENTO MOVIMENTI VASI
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0.0d)) {

                    // Tank links are written only for litre products or kilogram products with a
                    // massa. Each lista_1 row becomes one link with its tank id, negative litres
                    // and its send flag as 0 or 1.
                    for (int j = 0; j < lista_1.size(); j++) {
                        int flg_invio = 0;
                        if (lista_1.get(j).getColumn_invio()) {
                            flg_invio = 1;
                        }
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                                FXMLDocumentController.GLOBAL_AZIENDA,
                                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                "@id_mov", //id_oper
                                table_1S.getItems().get(j).getColumn_id() + "", //id_vasca
                                "0", //id_alveo
                                "SC", //cod_operazione
                                prodotto, //prodotto_uva
                                (-1.0 * table_1S.getItems().get(j).getColumn_qtaL()) + "", //qta_prodotto
                                FXMLDocumentController.GLOBAL_ICQRF,
                                FXMLDocumentController.GLOBAL_CODCOMM,
                                flg_invio + ""
                        );
                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                        ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                        iterators++;
                    }
                }
            } else {

                for (int j = 0; j < lista_1.size(); j++) {
                    // Packaged rows: litres are pieces × sian_volume_nominale rounded to three
                    // decimals, so 12 × 0.75 = 9.000 L. Kilograms equal litres, or their
                    // RoundUpCeiling when KG_ROUNDUP is set.
                    qtaL1 = FXMLDocumentController.util.MyMathRound(lista_1.get(j).getColumn_nconfez() * volume_nominale, 3);
                    if (KG_ROUNDUP) {
                        qtaKg1 = FXMLDocumentController.util.RoundUpCeiling(qtaL1);
                    } else {
                        qtaKg1 = qtaL1;
                    }
                    FXMLDocumentController.sqlUtil.insert_c_movimenti(
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_oper",
                            "S",
                            prodotto1,
                            num_prot1,
                            ente_cert1,
                            data_ido1,
                            volume_nominale + "", //qtaKG
                            -1.0 * qtaKg1 + "",
                            -1.0 * qtaL1 + "",
                            stato_fisico,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            "B", //tipo_dettaglio
                            lista_1.get(j).getColumn_nconfez() + "", //n_confez
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            lista_1.get(j).getColumn_prodottoMexal(),
                            "", //rif lotto
                            percigp1,
                            titoloalcoltot1, //tot_acid
                            "", //metodo
                            titoloalcoleff1, //acid_vol
                            tenore_zucchero1,
                            "", //altre
                            "", //metodo
                            "", //tipoprod
                            "", //altrosled
                            altrevarieta1
                    );
                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterators++;

                    ////////SALVO id LAST INSER ID
                    lastIDmx.add(false);
                    // Each packaged movement gets its own @id_mov before its lot row, so every lot
                    // attaches to its own movement.
                    tipoSQLmx.add("insert");
                    strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArraymx.add(0);
                    res[0] = "";
                    ipos.put(iterators, res);
                    alores.put(iterators, res);
                    iterators++;

                    ////////SALVO COLLEGAMENTO MOVIMENTI LOTTI
                    FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti(
                            "@id_mov",
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            lista_1.get(j).getColumn_lotto(),
                            (-1.0 * lista_1.get(j).getColumn_nconfez()) + "",
                            FXMLDocumentController.GLOBAL_ICQRF,
                            lista_1.get(j).getColumn_prodottoMexal(),
                            FXMLDocumentController.GLOBAL_CODCOMM);
                    // The lot row stores the negated piece count and the row's MX article under
                    // the same @id_mov.
                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterators++;

                }
            }

            ///////////////////////////////////////////////MOVIMENTI SECONDA CASELLA/////////////////////////////////
            for (int i = 0; i < size2; i++) {
                // Each extra unload row with a product becomes an "S"/"I1" movement with its own
                // certification, alcohol values and altrevarieta, and rows without a product are
                // skipped. A failed MX code lookup stops the save.
                cod_prod_mx = "";
                String prodotto2 = lista_2.get(i).getColumn_prodotto();
                if (!prodotto2.equals("")) {
                    mxResult = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
                    if (mxResult.contains("#ERR")) {
                        wd.labelWord = "#ERR:Codice Mexal non trovato per il prodotto " + prodotto2;
                        return;
                    }
                    cod_prod_mx = mxResult;
                    stato_fisico = "";
                    categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
                    um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                    ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    massa = 0;
                    for (int j = 0; j < ar.length(); j++) {
                        obj = ar.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                    }

                    String data_ido = "";
                    // A null date or body is stored as empty text.
                    if (lista_2.get(i).getColumn_dataido() != null) {
                        data_ido = FXMLDocumentController.util.parseDateToStringEngland(lista_2.get(i).getColumn_dataido());
                    }
                    CodiceDescrizione rtw = lista_2.get(i).getColumn_entecert();
                    String ente = "";
                    if (rtw != null) {
                        ente = rtw.getDescrizione();
                    }

                    FXMLDocumentController.sqlUtil.insert_c_movimenti(
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_oper",
                            "S",
                            prodotto2,
                            lista_2.get(i).getColumn_numprot(),
                            ente,
                            data_ido,
                            "0", //qtaKG
                            -1.0 * lista_2.get(i).getColumn_qtaKg() + "",
                            -1.0 * lista_2.get(i).getColumn_qtaL() + "",
                            stato_fisico,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            "I1", //tipo_dettaglio
                            "0", //n_confez
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            cod_prod_mx,
                            "", //rif lotto
                            "",
                            lista_2.get(i).getColumn_titoloalcoltot(), //tot_acid
                            "", //metodo
                            lista_2.get(i).getColumn_titoloalcoleff(), //acid_vol
                            "",
                            "", //altre
                            "", //metodo
                            "", //tipoprod
                            "", //altrosled
                            lista_2.get(i).getColumn_altrevarieta()
                    );

                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterators++;

                    ////////SALVO id LAST INSER ID
                    lastIDmx.add(false);
                    tipoSQLmx.add("insert");
                    strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArraymx.add(0);
                    res[0] = "";
                    ipos.put(iterators, res);
                    alores.put(iterators, res);
                    iterators++;

                    /////SE L ALLORA INSERISCO COLLEGAMENTO MOVIMENTI VASI
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0.0d)) {

                        // The link uses the row's tank id and negative litres, as on page II.
                        int flg_invio = 0;
                        if (lista_2.get(i).getColumn_invio()) {
                            flg_invio = 1;
                        }

                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                                FXMLDocumentController.GLOBAL_AZIENDA,
                                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                "@id_mov", //id_oper
                                lista_2.get(i).getColumn_id() + "", //id_vasca
                                "0", //id_alveo
                                "SC", //cod_operazione
                                prodotto2, //prodotto_uva
                                (-1.0 * lista_2.get(i).getColumn_qtaL()) + "", //qta_prodotto
                                FXMLDocumentController.GLOBAL_ICQRF,
                                FXMLDocumentController.GLOBAL_CODCOMM,
                                flg_invio + ""
                        );
                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                        ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                        iterators++;
                    }
                }
            }

            ///////////////////////////////////////////////MOVIMENTI TERZA CASELLA/////////////////////////////////
            stato_fisico = "";
            // Page III: load movement of type "C" with detail "F" and positive quantities, built
            // like the page II block.
            prodotto = prodotto3;
            cod_prod_mx = "";
            mxResult = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
            if (mxResult.contains("#ERR")) {
                wd.labelWord = "#ERR:Codice Mexal non trovato per il prodotto " + prodotto;
                return;
            }
            cod_prod_mx = mxResult;
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            for (int j = 0; j < ar.length(); j++) {
                obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            if (stato_fisico.equals("1")) {
                String tenore = "";
                if (!tenore_zucchero3.equals("")) {
                    tenore = tenore_zucchero3;
                }
                // With stato fisico "1", one load movement carries the kilogram and litre totals
                // from salva, unsigned.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_oper",
                        "C",
                        prodotto,
                        num_prot3,
                        ente_cert3,
                        data_ido3,
                        "0", //qtaKG
                        qtaKg3 + "",
                        qtaL3 + "",
                        "1",
                        FXMLDocumentController.GLOBAL_ICQRF,
                        "F", //tipo_dettaglio
                        "0", //n_confez
                        FXMLDocumentController.GLOBAL_CODCOMM,
                        cod_prod_mx,
                        "", //rif lotto
                        percigp3,
                        titoloalcoltot3, //tot_acid
                        "", //metodo
                        titoloalcoleff3, //acid_vol
                        tenore,
                        "", //altre
                        "", //metodo
                        "", //tipoprod
                        "", //altrosled
                        altrevarieta3
                );
                strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterators++;

                ////////SALVO id LAST INSER ID
                lastIDmx.add(false);
                tipoSQLmx.add("insert");
                strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArraymx.add(0);
                res[0] = "";
                ipos.put(iterators, res);
                alores.put(iterators, res);
                iterators++;

                /////SE L ALLORA INSERISCO COLLEGAMENTO MOVIMENTI VASI
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0.0d)) {

                    // Load tank links use each lista_3 row's positive litres and carry operation
                    // code "SC" like the unload links.
                    for (int j = 0; j < lista_3.size(); j++) {
                        int flg_invio = 0;
                        if (lista_3.get(j).getColumn_invio()) {
                            flg_invio = 1;
                        }

                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                                FXMLDocumentController.GLOBAL_AZIENDA,
                                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                "@id_mov", //id_oper
                                table_3S.getItems().get(j).getColumn_id() + "", //id_vasca
                                "0", //id_alveo
                                "SC", //cod_operazione
                                prodotto, //prodotto_uva
                                table_3S.getItems().get(j).getColumn_qtaL() + "", //qta_prodotto
                                FXMLDocumentController.GLOBAL_ICQRF,
                                FXMLDocumentController.GLOBAL_CODCOMM,
                                flg_invio + ""
                        );
                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                        ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                        iterators++;

                    }
                }
            } else {

                for (int j = 0; j < lista_3.size(); j++) {
                    // Same pieces-to-litres conversion as page II; the movement and its lot keep
                    // positive signs.
                    qtaL3 = FXMLDocumentController.util.MyMathRound(lista_3.get(j).getColumn_nconfez() * volume_nominale, 3);
                    if (KG_ROUNDUP) {
                        qtaKg3 = FXMLDocumentController.util.RoundUpCeiling(qtaL3);
                    } else {
                        qtaKg3 = qtaL3;
                    }
                    FXMLDocumentController.sqlUtil.insert_c_movimenti(
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_oper",
                            "C",
                            prodotto3,
                            num_prot3,
                            ente_cert3,
                            data_ido3,
                            volume_nominale + "", //qtaKG
                            qtaKg3 + "",
                            qtaL3 + "",
                            stato_fisico,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            "F", //tipo_dettaglio
                            lista_3.get(j).getColumn_nconfez() + "", //n_confez
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            lista_3.get(j).getColumn_prodottoMexal(),
                            "", //rif lotto
                            percigp3,
                            titoloalcoltot3, //tot_acid
                            "", //metodo
                            titoloalcoleff3, //acid_vol
                            tenore_zucchero3,
                            "", //altre
                            "", //metodo
                            "", //tipoprod
                            "", //altrosled
                            altrevarieta3
                    );
                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterators++;

                    ////////SALVO id LAST INSER ID
                    lastIDmx.add(false);
                    tipoSQLmx.add("insert");
                    strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArraymx.add(0);
                    res[0] = "";
                    ipos.put(iterators, res);
                    alores.put(iterators, res);
                    iterators++;

                    ////////SALVO COLLEGAMENTO MOVIMENTI LOTTI
                    FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti(
                            "@id_mov",
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            lista_3.get(j).getColumn_lotto(),
                            (lista_3.get(j).getColumn_nconfez()) + "",
                            FXMLDocumentController.GLOBAL_ICQRF,
                            lista_3.get(j).getColumn_prodottoMexal(),
                            FXMLDocumentController.GLOBAL_CODCOMM);
                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterators++;
                }

            }

            // SIAN update, added only for operations that already have a SIAN id. The id is kept
            // with today as send date, unless the user confirmed a date change on an unticked
            // operation, in which case id and date are reset. The WHERE clause points at @id_oper,
            // the new header.
            if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
                boolean isSent = check_idSian.isSelected();  //già inviato
                String updateSql = "UPDATE c_operazioni SET invio_sian_id=";
                if (isSent) {
                    updateSql += (Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + (LocalDate.now()).toString() + "' ");
                } else if (!isSent && !controlIfChangeDate) { //non c era e resta che inserisco solo data
                    updateSql += (Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + (LocalDate.now()).toString() + "' ");
                } else if (!isSent && controlIfChangeDate) { //c era e devo cambiare data
                    updateSql += ("0,invio_sian_data='0000-00-00' ");
                }
                updateSql += "WHERE id=@id_oper";
                lastIDmx.add(false);
                tipoSQLmx.add("update");
                strSQLmx.add(updateSql);
                lenghtBidimensionalArraymx.add(0);
                res[0] = "";
                ipos.put(iterators, res);
                alores.put(iterators, res);
                iterators++;
            }

            // Each docsMX entry is split on "|": 0 sigla, 1 series, 2 number, 3 date text
            // (characters 0–3, 5–6 and 8–9 give year, month and day), 4 movement type, 5 causale,
            // 6 warehouse. Numeric fields are parsed as doubles and floored, so "12.0" gives 12.
            for (int i = 0; i < docsMX.size(); i++) {
                String[] fields = docsMX.get(i).trim().split("\\|");
                String sigla = fields[0];
                int serie = (int) Math.floor(Double.parseDouble(fields[1]));
                int numero = (int) Math.floor(Double.parseDouble(fields[2]));
                int causale = (int) Math.floor(Double.parseDouble(fields[5]));
                int magazzino = (int) Math.floor(Double.parseDouble(fields[6]));
                String anno = fields[3].substring(0, 4);
                String mese = fields[3].substring(5, 7);
                String gg = fields[3].substring(8, 10);
                String data = anno + "-" + mese + "-" + gg;
                String tipo_mov = fields[4];
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        FXMLDocumentController.GLOBAL_ICQRF,
                        "@id_oper",
                        sigla,
                        serie + "",
                        numero + "",
                        data,
                        causale + "",
                        magazzino + "",
                        "", //codmov
                        "", //codunione
                        "", //codcodice
                        "", //codconf
                        "", //codconelb
                        "", //codiscrizione
                        "", //codcartons
                        "", //codclifor
                        "", //codmadein
                        "", //codstampato
                        "", //codseriewms
                        "", //coddettaglio
                        "", //codextra (was missing: 13 blank columns)
                        tipo_mov,
                        FXMLDocumentController.GLOBAL_CODCOMM
                );
                strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterators++;
            }

            // The maps become two-dimensional arrays indexed by statement, in the order of
            // strSQLmx.
            tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            // All statements go in one request with the "ON" flag.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                    FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT,
                    "dbInteraction#@" + strJson);

            // The reply is stored unchanged, so a successful reply must not contain "#ERR" for the
            // end handler to treat it as success.
            wd.labelWord = data_select;
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.getMessage();
        }
    }

    /**
     * Deletes an operation in three steps. First every linked MX document is deleted through
     * deleteDocMexal. Then the operation's SIAN id, code and date are read. Finally one batch
     * deletes the header and, when a SIAN id exists, inserts a placeholder header keeping code,
     * date and SIAN id. Each failure writes "#ERR:" text to labelWord and stops; labelWord, not
     * the returned boolean, tells the caller the outcome.
     */
    public boolean elimina(int id_delete) {
        int id_sian_deri = 0;
        String mx_data[];
        int mx_num[];
        String mx_cod_cli[];

        int mx_ser[];
        int mx_mag[];
        String mx_sigla[];
        String cod_oper_de = "";
        String err = "";

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";
        String tipo_ins[][] = null;
        String valore[][] = null;
        String strJson = "";
        String data_oper = "";
        try {
            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();

            lastID = new ArrayList<>();
            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            // Recupera i documenti mexal collegati all'operazione
            lastID.add(false);
            // Linked documents are read before anything is deleted, so a failed document deletion
            // leaves the operation in place.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx " + " WHERE id_oper=" + id_delete);
            tipoSQL.add("select");
            strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                // A reply of exactly "[]" means no linked documents, and the document loop is
                // skipped.
                if (!data_select.equals("[]")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            mx_num = new int[1];
                            mx_data = new String[1];
                            mx_cod_cli = new String[1];
                            mx_sigla = new String[1];
                            mx_ser = new int[1];
                            mx_mag = new int[1];
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[0] = rec.getString("mx_doc_sigla");
                            // The date is sent without dashes, so yyyy-mm-dd becomes yyyymmdd.
                            // Each document goes in its own call with one-element arrays.
                            mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] = rec.getInt("mx_doc_magazzino");
                            mx_num[0] = rec.getInt("mx_doc_num");
                            mx_ser[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                            err = sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                            // A document the server reports as not found counts as already
                            // removed, so deletion can go on. Any other reply stores the error and
                            // stops the whole deletion.
                            if (err.contains("#OK:") || err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                            } else {
                                wd.labelWord = "#ERR:" + err;
                                return false;
                            }
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }
                }
                // Recupera l'ID derivato dell'operazione da cancellare (se esiste)
                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();

                lastID = new ArrayList<>();
                lastID.add(false);
                // With several records the last values are kept; invio_sian_id 0 means no
                // placeholder is inserted.
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni" + " WHERE id=" + id_delete);
                tipoSQL.add("select");
                strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    int i = 0;
                    id_sian_deri = 0;
                    for (i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }

                    // Recupera gli Id dei movimenti dell'operazione da cancellare
                    int id_mov_ = 0;
                    strSQL = new ArrayList<String>();
                    tipoSQL = new ArrayList<String>();

                    lastID = new ArrayList<>();
                    lastID.add(false);
                    // The movement ids are read, but only the last one is kept in id_mov_.
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                    tipoSQL.add("select");
                    strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJsonMov = jsonUtil.strJsonToJSONArray(data_select);
                        int iMov = 0;
                        id_mov_ = 0;
                        for (iMov = 0; iMov < arrayJsonMov.length(); iMov++) {
                            try {
                                JSONObject rec = arrayJsonMov.getJSONObject(iMov);
                                id_mov_ = rec.getInt("id");
                            } catch (JSONException ex) {
                                wd.labelWord = "#ERR:" + ex.toString();
                                return false;
                            }
                        }
                        
                        // Deletes the operation; if it has a SIAN id, inserts a blank operation
                        // keeping its code, date and SIAN id
                        strSQL = new ArrayList<String>();
                        tipoSQL = new ArrayList<String>();

                        lastID = new ArrayList<>();
                        lenghtBidimensionalArray = new ArrayList<>();
                        int iterator = 0;
                        // The typed parameter arrays have one row per statement: two when the
                        // placeholder is inserted, otherwise one for the DELETE.
                        if (id_sian_deri > 0) {
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];
                        } else {
                            tipo_ins = new String[1][14];
                            valore = new String[1][14];
                        }

                        lastID.add(false);
                        strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                        tipoSQL.add("delete");
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0] = "";
                        valore[iterator][0] = "";
                        iterator++;

                        lastID.add(false);
                        if (id_sian_deri > 0) {
                            // Fourteen placeholders match the fourteen types and values below. The
                            // MX document columns get empty text and zeros, and tipo_oper gets
                            // "C".
                            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,"
                                    + "mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id)"
                                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            tipoSQL.add("insert");
                            lenghtBidimensionalArray.add(14);
                            lastID.add(false);
                            tipo_ins[iterator][0] = "string";
                            tipo_ins[iterator][1] = "string";
                            tipo_ins[iterator][2] = "string";
                            tipo_ins[iterator][3] = "date";
                            tipo_ins[iterator][4] = "string";
                            tipo_ins[iterator][5] = "int";
                            tipo_ins[iterator][6] = "int";
                            tipo_ins[iterator][7] = "int";
                            tipo_ins[iterator][8] = "string";
                            tipo_ins[iterator][9] = "int";
                            tipo_ins[iterator][10] = "string";
                            tipo_ins[iterator][11] = "string";
                            tipo_ins[iterator][12] = "string";
                            tipo_ins[iterator][13] = "int";

                            valore[iterator][0] = GLOBAL_AZIENDA;
                            valore[iterator][1] = GLOBAL_SOTTOAZZ;
                            valore[iterator][2] = cod_oper_de;
                            valore[iterator][3] = data_oper;
                            valore[iterator][4] = "";
                            valore[iterator][5] = "" + 0;
                            valore[iterator][6] = "" + 0;
                            valore[iterator][7] = "" + 0;
                            valore[iterator][8] = "";
                            valore[iterator][9] = "" + 0;
                            valore[iterator][10] = GLOBAL_ICQRF;
                            valore[iterator][11] = GLOBAL_CODCOMM;
                            valore[iterator][12] = "C";
                            valore[iterator][13] = id_sian_deri + "";
                            iterator++;
                        }
                        // The delete and the optional placeholder go in one request with the "ON"
                        // flag.
                        strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {

                        } else {
                            wd.labelWord = "#ERR:" + data_select;
                            return false;
                        }

                    } else {
                        wd.labelWord = "#ERR:" + data_select;
                        return false;
                    }

                } else {
                    wd.labelWord = "#ERR:" + data_select;
                    return false;
                }
            } else {
                wd.labelWord = "#ERR:" + data_select;
                return false;
            }
        } catch (Exception ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            return false;
        }
        return false;
    }

    /**
     * Opens the product search whenever the page III text becomes exactly one character long, such
     * as after the first keystroke. That character is passed as the search text, and results are
     * limited to sian_cat_prodotto 24, 25, 26 and 28, with no stock filter. A chosen product fills
     * code and description, locks both fields, loads or clears its certifications and shows the
     * tank or packaged table. An empty choice clears the field and shows both tables.
     */
    private void onProdotto3Changed(ObservableValue observable, String oldValue, String newValue) {
        try {
            if (!newValue.equals("")) {
                if (newValue.length() == 1) {
                    String prodotto = editText_prodotto3.getText().trim();
                    FXMLLoader loader;
                    loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");

                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchProdottoController_2 controller = loader.getController();
                    // Unlike page II, the third argument is always empty, so no stock filter is
                    // applied to the load product.
                    controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=24)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=25) OR (CAST(sian_cat_prodotto AS UNSIGNED)=26) OR (CAST(sian_cat_prodotto AS UNSIGNED)=28) )  ", "");
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    String	codice = controller.getCodice();
                        String	descr = controller.getDesString();
                            String	atto_cert = controller.getAttoCert();
                            String	stato_fisico = controller.getStatoFisico();
                            controller.getAnno();
                            controller.getCategoriaProd();
                            controller.getCapacita();
                            controller.getID();
                            // Setting the chosen code fires this listener again; a code longer
                            // than one character does not reopen the dialog.
                            if (!codice.equals("")) {
                                editText_prodotto3.setText(codice);
                                editText_prodotto3.setEditable(false);
                                editText_prodottodescr3.setEditable(false);
                            editText_prodottodescr3.setText(descr);
                            if (atto_cert.equals("2")) {
                                riempiComboBoxCertificazione(codice, items_cert3);
                            } else {
                                items_cert3.clear();
                                cmbx_certificazione3.getSelectionModel().selectFirst();
                            }
                            // Stato fisico "1" selects the tank table, and any other value the
                            // packaged one.
                            if (stato_fisico.equals("1")) {
                                vBox_table3I.setManaged(false);
                                vBox_table3I.setVisible(false);
                                vBox_table3S.setManaged(true);
                                vBox_table3S.setVisible(true);                                
                            } else {
                                vBox_table3I.setManaged(true);
                                vBox_table3I.setVisible(true);
                                vBox_table3S.setManaged(false);
                                vBox_table3S.setVisible(false); 
                            }
                        } else {
                            // Clearing the field fires the listener with empty text, which is
                            // ignored.
                            editText_prodotto3.setText("");
                                editText_prodotto3.setEditable(true);
                                editText_prodottodescr3.setText("");
                            editText_prodottodescr3.setEditable(false);
                            vBox_table3I.setManaged(true);
                            vBox_table3I.setVisible(true);
                            vBox_table3S.setManaged(true);
                            vBox_table3S.setVisible(true);                            
                        }
                        stage.close();
                    }
                }

        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }

    /**
     * Page II counterpart of onProdotto3Changed. With GESTIONE_VASCHE the search also gets ">0" as
     * its third argument, as btnAggiungi2 passes it. A chosen product locks editText_prodotto1
     * only; the description field's editable state is not changed here.
     */
    private void onProdotto1Changed(ObservableValue observable, String oldValue, String newValue) {
        try {
            if (!newValue.equals("")) {
                if (newValue.length() == 1) {
                    FXMLLoader loader;
                    loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    String prodotto = editText_prodotto1.getText().trim();
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchProdottoController_2 controller = loader.getController();
                    if (GESTIONE_VASCHE) {
                        controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=24)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=25) OR (CAST(sian_cat_prodotto AS UNSIGNED)=26) OR (CAST(sian_cat_prodotto AS UNSIGNED)=28) )  ", ">0");
                    } else {
                        controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=24)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=25) OR (CAST(sian_cat_prodotto AS UNSIGNED)=26) OR (CAST(sian_cat_prodotto AS UNSIGNED)=28) )  ", "");
                    }

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    String	codice = controller.getCodice();
                        String	descr = controller.getDesString();
                        String	atto_cert = controller.getAttoCert();
                        controller.getAnno();
                        String	stato_fisico = controller.getStatoFisico();
                        controller.getCategoriaProd();
                        controller.getCapacita();
                        controller.getCodiceMX();
                        controller.getID();
                        if (!codice.equals("")) {
                            editText_prodotto1.setText(codice);
                            editText_prodottodescr1.setText(descr);
                            editText_prodotto1.setEditable(false);
                            if (atto_cert.equals("2")) {
                                riempiComboBoxCertificazione(codice, items_cert1);
                            } else {
                                items_cert1.clear();
                                cmbx_certificazione1.getSelectionModel().selectFirst();
                            }
                            // Stato fisico "1" shows table_1S for tank rows; other states show
                            // table_1I for packaged rows.
                            if (stato_fisico.equals("1")) {
                                vBox_table1I.setManaged(false);
                                vBox_table1I.setVisible(false);
                                vBox_table1S.setManaged(true);
                                vBox_table1S.setVisible(true);                                
                            } else {
                                vBox_table1I.setManaged(true);
                                vBox_table1I.setVisible(true);
                                vBox_table1S.setManaged(false);
                                vBox_table1S.setVisible(false); 
                            }
                        } else {
                            editText_prodotto1.setText("");
                            editText_prodottodescr1.setText("");
                            editText_prodotto1.setEditable(true);
                            vBox_table1I.setManaged(true);
                            vBox_table1I.setVisible(true);
                            vBox_table1S.setManaged(true);
                            vBox_table1S.setVisible(true);                            
                        }

                        stage.close();
                    }
                }

        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }

    // Converts the dialog result to the selected certification
    private static CertificazioneComboBox selectedCertificazione(ChoiceDialog choice, ButtonType type) {
        ButtonBar.ButtonData data = (type == null ? null : type.getButtonData());
        // Whatever button closed the dialog, the current selection is returned, or null when
        // nothing is selected.
        CertificazioneComboBox res = (CertificazioneComboBox) choice.getSelectedItem();
        String num_prot = "";
        String data_ido = "";
        String ente_cert = "";
        if (res != null) {
            num_prot = res.getCodice();
            ente_cert = res.getEntecert();
            data_ido = res.getDescrizione();
        }
        return res;
    }
}
