/*
 * Runs the delivery screen: a table of recent movements, and a form that btnModifica fills from a
 * selected row and btnSalvaMovimento saves. Saving fills defaults, may create an external document
 * recorded in docsMX, then calls insert or update according to flg_modifica and id_Row, which
 * setModifica sets and the save, delete and new buttons clear. elimina removes linked external
 * documents before the local rows. The CSV import first checks every product, then sends one batch
 * per line. initialize fills the choice lists on a background work dialog, and listeners on
 * vineyard, objective, tare and net recompute dependent fields.
 */
package vin.conf;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXTimePicker;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableMovimentiConferimenti;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.ImportFileCSV;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.HashMap;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import vin.controller.SearchOperazioniConferimentiController;
import vin.operazioni.TabCERTController;
import java.time.LocalTime;
import java.util.Optional;
import javafx.scene.control.TextInputDialog;
import java.time.format.DateTimeFormatter;
import java.io.FileNotFoundException;
import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.sqlUtil;
import static vin.controller.FXMLDocumentController.util;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import vin.Wbs;
import javafx.scene.control.Alert.AlertType;
import vin.controller.SearchProdottoController_2;
import static vin.controller.FXMLDocumentController.GLOBAL_MAGAZZINO;
import javafx.stage.StageStyle;
import vin.controller.RicercaConferentiController;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.cell.PropertyValueFactory;
import vin.controller.GeneraFileVascheController;
import java.util.function.Supplier;
import javafx.animation.Animation;
import javafx.scene.Group;

/**
 * Controller for the conferimenti (deliveries) screen. It builds batches of parameterised SQL and
 * sends them to the server as "dbInteraction#@" followed by JSON. Any reply containing "#ERR:" is
 * treated as a failure.
 */
public class ConfConferimentiController implements Initializable {

    /**
     * True while the form holds a movement loaded by setModifica, so btnSalvaMovimento calls
     * update for id_Row instead of insert. resetta leaves it as it is; btnNuovaOperazione, a
     * successful delete and a successful save set it back to false themselves.
     */
    boolean flg_modifica = false;
  /**
   * Id of the f_movimenti row open for editing, 0 when the form is new. btnSalvaMovimento also
   * passes it to getOperazioneConfSIAN and, when it is above 0, to getIdOperFromConf, so a new
   * record is checked against id 0.
   */
  int id_Row = 0;
  @FXML
  private JFXButton btn_nuovoMovimento;

  @FXML
  private JFXButton btn_cancella_movimento;

  /**
   * Operation date. Its year selects the numbering counter, the duplicate-number check and the
   * season window for already-delivered quantities; btnSalvaMovimento stops without a message
   * while it is empty.
   */
  @FXML
  private JFXDatePicker dtp_dataoper;
  /**
   * Operation time, saved as HH:mm:ss; an empty picker is saved as midnight.
   */
  @FXML
  private JFXTimePicker dtp_oraoper;

  /**
   * Document number. Left blank, btnSalvaMovimento takes the next one from getLastNumero; the
   * decimal formatter set in initialize accepts only digits with at most one dot.
   */
  @FXML
  private JFXTextField editText_numeratore;

  /**
   * Justifying document number, hidden together with its date when checkifconfkm is true for the
   * supplier. When both this and the date are filled, insert and update write a different
   * exemption code on the c_operazioni row.
   */
  @FXML
  private JFXTextField editText_numdocgiust;

  /**
   * Justifying document date; saved as ISO text, or as an empty string when no date is picked.
   */
  @FXML
  private JFXDatePicker dtp_datadocgiust;

  /**
   * Helper field for correcting the stored counter. btnRimettiNumeratore shows it with the current
   * number minus one and saves its text on the next press; resetta and the background load hide
   * it.
   */
  @FXML
  private JFXTextField editText_numeratoreback;

  @FXML
  private JFXTextArea editText_note;

  /**
   * Supplier code. The vineyard, km-flag and mode lookups read it trimmed from here. Typing a code
   * does not reload the vineyards; only btnCercaConferente and setModifica (through
   * settaConferente) do.
   */
  @FXML
  private JFXTextField editText_conferente;

  /**
   * Series of the number. Blank or 0 falls back to 1 both when saving and when correcting the
   * counter; the decimal formatter also accepts values such as 1.5.
   */
  @FXML
  private JFXTextField editText_serie;

  /**
   * Vineyards of the current supplier. A change of value triggers the listener in initialize,
   * which switches the form between variety mode and objective mode.
   */
  @FXML
  private JFXComboBox<CodiceDescrizione> cmbx_vigneto;

  /**
   * Product code, filled by the search in btnCercaArticolo or by setModifica; it is required to
   * save.
   */
  @FXML
  private JFXTextField editText_articolo;

  /**
   * Gross weight. The tare listener subtracts the tare from it to fill the net; editing the gross
   * alone does not touch the net.
   */
  @FXML
  private JFXTextField editText_qtaLordo;

  /**
   * Tare; each accepted edit recomputes the net from the gross.
   */
  @FXML
  private JFXTextField editText_qtaTara;

  /**
   * Net weight. Its listener adds it to the already-delivered quantity and applies the error
   * stylesheet when the sum passes maximum producible plus excess; resetta clears that stylesheet.
   */
  @FXML
  private JFXTextField editText_qtaNetto;

  /**
   * Harvest type, backed by lista_traccolta whose first entry is empty.
   */
  @FXML
  private JFXComboBox<String> cmbx_tiporaccolta;

  /**
   * Grape state, backed by lista_tuva whose first entry is empty.
   */
  @FXML
  private JFXComboBox<String> cmbx_statouva;

  /**
   * Items come from fillComboAttaA with the row id as code; the combo is shown only in objective
   * mode.
   */
  @FXML
  private JFXComboBox<CodiceDescrizioneComboBox> cmbx_attaa;
  /**
   * Objective of the supplier's vineyard. When it is not blank, btnSalvaMovimento looks up the
   * price, through the liquidation objective if one is chosen.
   */
  @FXML
  private JFXComboBox<String> cmbx_obbiettivo;

  /**
   * Shares lista_varieta, so the vineyard listener fills it by refilling that list; shown only in
   * variety mode.
   */
  @FXML
  private JFXComboBox<CodiceDescrizioneComboBox> cmbx_varieta;

  /**
   * Objective chosen from all current objectives; a change fills grade, price, excess and
   * classification from that objective and recomputes the maximum.
   */
  @FXML
  private JFXComboBox<String> cmbx_riobbiettivo;

  /**
   * Plain TextField with no formatter set in initialize, so it accepts any text; saved as
   * grado_babo.
   */
  @FXML
  private TextField editText_gradobabo;

  /**
   * Carries the decimal formatter, so only digits with one optional dot are accepted.
   */
  @FXML
  private TextField editText_ph;

  /**
   * Plain TextField with no formatter, so any text is accepted; saved as at.
   */
  @FXML
  private TextField editText_at;

  /**
   * Decimal-only field saved as massa_volumica.
   */
  @FXML
  private TextField editText_massavol;

  /**
   * Items come from fillComboClassificazione; riempiCampiObbiettivodaRicla selects the objective's
   * classification, and the riobbiettivo listener reads it for the maximum.
   */
  @FXML
  private JFXComboBox<CodiceDescrizioneComboBox> cmbx_classificazione;

  //DATI CONFERIMENTO
  @FXML
  private JFXTextField editText_gradomin;

  /**
   * Liquidation objective. When set, btnSalvaMovimento takes the price from it instead of from the
   * objective.
   */
  @FXML
  private JFXComboBox<String> cmbx_obbiettivoliquidazione;
  /**
   * Display only: btnSalvaMovimento does not read it and saves the price looked up from the
   * objectives, or 0.0.
   */
  @FXML
  private JFXTextField editText_prezzo;

  /**
   * Decimal-only field saved as percpiu.
   */
  @FXML
  private JFXTextField editText_percpiu;

  /**
   * Decimal-only field saved as percmeno.
   */
  @FXML
  private JFXTextField editText_percmeno;

  /**
   * Excess percent, from the variety data or from the objective's sup_perc or suppercdisc.
   */
  @FXML
  private JFXTextField editText_superoperc;

  /**
   * Maximum producible kg, set by calcolaQtaMaxProducibile or its objective variant and read by
   * the net listener.
   */
  @FXML
  private JFXTextField editText_qtamaxprod;

  /**
   * Net kg already delivered in the season, written by calcolaQtaGiaConf or its classification
   * variant; setModifica subtracts the loaded row's own net from it.
   */
  @FXML
  private JFXTextField editText_qtagiaconf;

  /**
   * Excess kg, added to the maximum producible when the net listener checks the total.
   */
  @FXML
  private JFXTextField editText_superokg;

  /**
   * Written by the net listener as already delivered plus net, and saved as qta_totale.
   */
  @FXML
  private JFXTextField editText_qtatotale;

  //lista dei movimenti
  @FXML
  private TableView<ColumnTableMovimentiConferimenti> table;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, String> column_dataoper;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, String> column_conferente;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, String> column_articolo;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, String> column_serie;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, String> column_numero;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, Double> column_qta;

  /**
   * Bound in initialize through PropertyValueFactory to column_id, like the other columns, so the
   * row class must keep those property or getter names.
   */
  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, Integer> column_id;

  //Create Observablelist
  private ObservableList<ColumnTableMovimentiConferimenti> lista_table = FXCollections.observableArrayList();
    /**
     * Bound to cmbx_tiporaccolta in initialize; setComboTipoRaccolta refills it in place, which
     * updates the combo.
     */
    private ObservableList<String> lista_traccolta = FXCollections.observableArrayList(); //Oggetto contenente i tipi di raccolta coinvolti nel conferimento
    /**
     * Bound to cmbx_statouva; setComboTipoUva refills it in place.
     */
    private ObservableList<String> lista_tuva = FXCollections.observableArrayList(); //oggetto di tipi di uva
  /**
   * Backs cmbx_obbiettivo; riempiObbiettivo(vigneto, conferente) refills it with an empty entry
   * and the objectives of that supplier's vineyard.
   */
  private ObservableList<String> lista_obbi = FXCollections.observableArrayList();
  /**
   * Backs cmbx_obbiettivoliquidazione; riempiObbiettivoLiqui refills it with an empty entry and
   * every current objective.
   */
  private ObservableList<String> lista_obbiliqui = FXCollections.observableArrayList();
  /**
   * Backs cmbx_riobbiettivo; the no-argument riempiObbiettivo refills it with an empty entry and
   * every current objective.
   */
  private ObservableList<String> lista_riobbi = FXCollections.observableArrayList();
  /**
   * Backs cmbx_varieta; the vineyard listener fills it in variety mode, and settaConferente,
   * btnCercaConferente and resetta empty it.
   */
  private ObservableList<CodiceDescrizioneComboBox> lista_varieta = FXCollections.observableArrayList();

  /**
   * Work-indicator dialog of the running background task; each end notification sets it back to
   * null.
   */
  WorkIndicatorDialog wd = null;
  /**
   * Result text of the CSV import. The background task writes it and the end notification reads
   * it; any "#ERR" substring turns the final toast into an error.
   */
  String resulty = "";

        /**
         * Batch state for the CSV import: importConferimenticertaldo appends to these lists and
         * creaConferimenti allocates new ones before each CSV line and sends them. The other
         * methods declare locals with the same names.
         */
        List<String> tipoSQL = new ArrayList<String>(); // tipo query
        List<String> strSQL = new ArrayList<String>(); // query
    /**
     * One entry per statement giving its parameter count; the parameterless statements added by
     * the import use 0.
     */
    List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
    /**
     * One flag per statement, kept at the same index as strSQL; the statements added by the import
     * put false here.
     */
    List<Boolean> lastID = new ArrayList<Boolean>();
    /**
     * These instance arrays and lists are shadowed by locals in every method shown, so the methods
     * read and write their own copies. The exception is docsMX, which insert() reads from this
     * field.
     */
    String[][] tipo_ins = new String[100][90];
  /**
   * Bound values of the import batch, one row per statement at index iterator; creaConferimenti
   * allocates 100 rows of 90 cells for each CSV line.
   */
  String valore[][] = new String[100][90];
  List<Boolean> last_ID = new ArrayList<>();
  /**
   * Next free row of tipo_ins and valore in the import batch. It must advance once for every
   * statement so the rows stay aligned with strSQL.
   */
  Integer iterator = 0;
  /**
   * Replies of created external documents, each read as
   * sigla|serie|numero|date|tipo_mov|causale|magazzino. btnSalvaMovimento fills it before insert
   * or update, which turn each entry into a c_movimenti_mx row; annullaDocsMX cancels the
   * documents and empties it.
   */
  List<String> docsMX = new ArrayList<>();

  /**
   * Weighing number of the movement loaded by setModifica, passed unchanged to insert or update
   * because no form control shows it.
   */
  String memory_numero_pesata = "";

  @FXML
  private AnchorPane anchorpane;

  JasperReport jasperReport = new JasperReport();
  /**
   * Owner of the blocking-field alert in btnSalvaMovimento, and source of the window for the
   * loading dialog in initialize.
   */
  @FXML
  StackPane stack;
  /**
   * Set in initialize to the negated WBS_SHOW_LISTE_OPERAZIONI parameter and passed to
   * refreshLista, which turns it into the earliest operation date shown.
   */
  Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

  /**
   * Imports a CSV chosen by the user: the file is picked here, the import runs as the work
   * dialog's task, and the end notification shows a toast from resulty and reloads the table. With
   * no file chosen creaConferimenti is skipped, resulty stays empty and the success toast still
   * appears.
   */
  @FXML
  void btnAcquisisciDatiMacchina(ActionEvent event) throws IOException {
    // Reset before each import because the end notification only looks for "#ERR" in this field,
    // so a message left by a previous import would otherwise be shown again.
    resulty = "";
    ImportFileCSV csv = new ImportFileCSV();
    csv.getFile();
    csv.addExtFilter("CSV files (*.csv)", "*.csv");
    File file = csv.open();

    // The dialog is owned by this form's window; wd goes back to null once the task ends.
    wd = new WorkIndicatorDialog(this.editText_articolo.getScene().getWindow(), "Caricamento in corso...");
    wd.addTaskEndNotification(result -> {
      try {

        System.out.println(resulty);
        // Plain substring test, so any message holding "#ERR", with or without the colon, is shown
        // whole as an error toast.
        if (resulty.contains("#ERR")) {
          FXMLDocumentController.toast.startToast(resulty, "ERRORE", "ERRORE");
        } else {
          FXMLDocumentController.toast.startToast("Import Completato con successo", "SUCCESSO", "SUCCESSO");
        }
        this.wd = null;
        // The table is reloaded after a failure too, because lines sent before the failing one are
        // already stored.
        refreshLista(this.WBS_SHOW_LISTE_OPERAZIONI);
      } catch (JSONException ex) {
        Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
      }
    });
    // Task body: an exception from creaConferimenti becomes "#ERR:" plus its message in resulty,
    // so the end notification reports it like a server error.
    wd.exec("123", inputParam -> {
      try {
        if (file != null) {
          creaConferimenti(file);
        }
      } catch (Exception ex) {
        resulty = "#ERR:" + ex.getMessage();
      }
      return Integer.valueOf(1);
    });

  }

  /**
   * Returns the id of a product code in gen_tipo_vino_ana for the current azienda, sotto_az and
   * icqrf. The result is 0 when no row matches or the reply holds "#ERR:", and the last row's id
   * when several match; callers read 0 as a missing product.
   */
  private Integer getIdProdotto(String codice) throws JSONException {
    List<String> tipoSQL = new ArrayList<>();
    Integer ret = 0;
    List<String> strSQL = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    // Single quotes in the code are doubled before it goes into the literal, so O'K becomes O''K;
    // String.valueOf turns a null code into the text null.
    String query = "SELECT id FROM gen_tipo_vino_ana WHERE codice='" + String.valueOf(codice).replace("'", "''") + "' "
            + " AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
            + " AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";

    strSQL.add(query);
    tipoSQL.add("select");
    lenghtBidimensionalArray.add(1);
    lastID.add(false);

    // Both parameter arrays are null and no length list is passed, since the query has no
    // placeholders.
    String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
    if (!data_select.contains("#ERR:")) {
      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
      for (int i = 0; i < arrayJson.length(); i++) {
        JSONObject rec = arrayJson.getJSONObject(i);
        // getInt throws JSONException when id is missing or not numeric; that exception leaves
        // this method.
        ret = rec.getInt("id");
      }
    }
    return ret;
  }

  /**
   * Translates an external supplier code into cod_forn through certaldo_conversione for the
   * current company keys. Returns an empty string when nothing matches or the reply holds "#ERR:";
   * with several matches the last row's value is kept.
   */
  private String getCodiceSocioFromExt(String codice) throws JSONException {
    List<String> tipoSQL = new ArrayList<>();
    String ret = "";
    List<String> strSQL = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    String query = "SELECT cod_forn FROM certaldo_conversione WHERE codice='" + String.valueOf(codice).replace("'", "''") + "' "
            + " AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
            + " AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";

    strSQL.add(query);
    tipoSQL.add("select");
    lenghtBidimensionalArray.add(0);
    lastID.add(false);

    String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
    if (!data_select.contains("#ERR:")) {
      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
      for (int i = 0; i < arrayJson.length(); i++) {
        JSONObject rec = arrayJson.getJSONObject(i);
        // A JSON null arrives as the text null and is removed, so a null cod_forn gives an empty
        // string.
        ret = rec.get("cod_forn").toString().replace("null", "");
      }
    }
    return ret;
  }

  /**
   * Returns the code stored in gen_tipo_vino_ana_mx for a product id, or an empty string when no
   * row matches, the value is null or the reply holds "#ERR:". The id is trimmed and parsed as an
   * int before concatenation, so only an integer reaches the SQL and non-numeric text throws
   * NumberFormatException.
   */
  private String getCodiceMexal(String id) throws JSONException {
    List<String> tipoSQL = new ArrayList<>();
    String ret = "";
    List<String> strSQL = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    String query = "SELECT codice FROM gen_tipo_vino_ana_mx "
            + " WHERE id_tipo_vino_ana=" + Integer.parseInt(String.valueOf(id).trim());

    strSQL.add(query);
    tipoSQL.add("select");
    lenghtBidimensionalArray.add(0);
    lastID.add(false);

    String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
    if (!data_select.contains("#ERR:")) {
      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
      for (int i = 0; i < arrayJson.length(); i++) {
        JSONObject rec = arrayJson.getJSONObject(i);
        ret = rec.get("codice").toString().replace("null", "");
      }
    }
    return ret;
  }

  /**
   * Creates one external loading document for a product and its net quantity. docsMX is replaced
   * by an empty list, checkArtMexal tells whether the product is linked, and only a linked product
   * leads to an SLCLCreate call with one-element lists. A reply without "#ERR" is appended to
   * docsMX; a checkArtMexal reply holding "#ERR:" returns before anything is created.
   */
  private boolean creaDocumentoMexal(String prodotto, String qta_netto, String data_oper) throws JSONException, IOException {
    // MEXAL
    List<String> prodottox = new ArrayList<>();
    List<Double> qta = new ArrayList<>();
    List<String> lotto = new ArrayList<>();
    List<Double> lotto_qta = new ArrayList<>();
    String ret = "";
    String resulT = "";
    docsMX = new ArrayList<>();
    prodottox.clear();
    qta.clear();
    lotto.clear();
    lotto_qta.clear();

    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto);
    if (resulT.contains("#ERR:")) {
      return false;
    }
    // Unlike btnSalvaMovimento, an empty reply is not turned into 0 here, so Integer.parseInt
    // throws NumberFormatException for it as for any non-numeric text.
    int collegato = Integer.parseInt(resulT);
    // A value above 0 means linked. The four lists then hold one parallel entry each: the product,
    // its net quantity, an empty lot and a lot quantity of 0.
    if (collegato > 0) {
      prodottox.add(prodotto);
      // qta_netto must use a dot decimal; a value such as 12,5 throws NumberFormatException here.
      qta.add(Double.parseDouble(qta_netto));
      lotto.add("");
      lotto_qta.add(0.00);
    }

    if (prodottox.size() > 0) {
      // The reply either holds "#ERR", which starts the clean-up loop, or is stored as it is in
      // docsMX.
      ret = FXMLDocumentController.sk1Comm.SLCLCreate(data_oper, qta, prodottox, "CL", "CAR", "CONF", lotto, lotto_qta, 0, "");
      if (ret.contains("#ERR")) {
        // CANCELLO I DOCUMENTI PRECEDENTEMENTE CREATI
        for (int i = 0; i < docsMX.size(); i++) {
          String[] sigla = new String[1];
          int[] serie = new int[1];
          int[] numero = new int[1];
          String[] data = new String[1];
          String[] cliente = new String[1];
          // split takes a regex, so the pipe is escaped; serie and numero are parsed as doubles
          // and floored, so 12.0 gives 12.
          String[] parti = docsMX.get(i).trim().split("\\|");
          sigla[0] = parti[0];
          serie[0] = (int) Math.floor(Double.parseDouble(parti[1]));
          numero[0] = (int) Math.floor(Double.parseDouble(parti[2]));
          // The fourth part is read here in compact YYYYMMDD form, from characters 0-4, 4-6 and
          // 6-8, and rebuilt as YYYY-MM-DD for deleteDocMexal.
          String anno = parti[3].substring(0, 4);
          String mese = parti[3].substring(4, 6);
          String gg = parti[3].substring(6, 8);
          data[0] = anno + "-" + mese + "-" + gg;
          cliente[0] = "";

          FXMLDocumentController.sk1Comm.deleteDocMexal(sigla, serie, numero, data, cliente);
          FXMLDocumentController.util.writeLog("Array-deleteDocMX");
        }
        if (ret.contains("Documento")) {
          return false;
        }
        return false;
      } else {
        //devo Tenere memoria dei documenti creati per eliminarli in caso di errori ****//
        docsMX.add(ret);
      }

    }

    // FINE MEXAL
    return false;
  }


    private String importConferimenticertaldo(String row, Integer counts) throws JSONException, ParseException, IOException, URISyntaxException {
        // The -1 limit keeps trailing empty fields, so a;b; splits into three parts instead of
        // two, and a row ending in empty columns still counts 21.
        String resu[] = row.split(";", -1);
        String result = "";
        if (resu.length == 21) {
            // Field 0 is the row id, later passed as the last argument of insert_f_movimenti.
            String idRiga = resu[0];
            // Dots are removed from the member code in field 3, and an 8-character result gets a
            // dot after its third character: AB.C12345 and ABC12345 both become ABC.12345, while
            // codes of other lengths stay without a dot.
            String codSocio = resu[3].replace(".", "");
            if (codSocio.length() == 8) {
                codSocio = codSocio.substring(0, 3) + "." + codSocio.substring(3, codSocio.length());
            }
            String dataPrimoPeso = resu[4];
            // The file's weights use a decimal comma, swapped for a dot so that 1234,5 becomes
            // 1234.5 before it is parsed.
            String pesoLordo = resu[5].replace(",", ".");
            String tara = resu[7].replace(",", ".");
            String note = resu[10];
            String pesoNettoRiga = resu[16].replace(",", ".");
            // The product code from field 17 is upper-cased exactly as in controllaProdotto, so
            // both passes look up the same text.
            String codice = resu[17].toUpperCase();
            String grado = resu[20];
            String codiceMexal = "";
            // Field 4 holds date and time: characters 0-9 are the day-first date and 11-15 the
            // HH:mm time. A shorter value throws StringIndexOutOfBoundsException, which
            // creaConferimenti does not catch, so the import task reports it.
            String solo_data = dataPrimoPeso.substring(0, 10);
            String oraPrimoPeso = dataPrimoPeso.substring(11, 16);

            // The date is turned to year-first order so LocalDate.parse can read it and its year
            // can pick the counter row.
            dataPrimoPeso = FXMLDocumentController.util.GiornoMeseAnnoToAnnoMeseGiorno(solo_data);
            String anno = String.valueOf(LocalDate.parse(dataPrimoPeso).getYear());

            // The id decides the branch below; getCodiceMexal is called before that check, with 0
            // when the product is missing.
            int id = getIdProdotto(codice);
            codiceMexal = getCodiceMexal(String.valueOf(id));

            // The next number for series 1 is fetched before the id check, so a missing counter
            // row for that year is created even when the product then turns out to be missing.
            String numeratore = getLastNumero(dataPrimoPeso, "1");

            if (id > 0) {

                // The first statement of this line's batch sets the counter to the number just
                // taken, so the number and the movement travel in one request. The statement has
                // no parameters, so its parameter row holds a single empty cell.
                strSQL.add("UPDATE numeratori SET numeratore='" + numeratore + "'  WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                        + " AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                        + " AND anno='" + anno + "' AND tipo='CONF' AND serie='1' ");
                tipoSQL.add("update");
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                lastID.add(false);
                lenghtBidimensionalArray.add(0);

                // Positional call: supplier code, product, gross, net, tare, note and grade come
                // from the file, the time and number from above, and the series is 1; the long run
                // of empty and false values fills the remaining columns.
                FXMLDocumentController.sqlUtil.insert_f_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, dataPrimoPeso,
                        codSocio, codice, pesoLordo, pesoNettoRiga, tara, note, "", grado, "", "", "", "", "", "", "",
                        oraPrimoPeso, numeratore, "", "", "", "", "", "", "", "", "", "", "", "1", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "false", "false", "false",
                        "false", "false", "false", "false", "false", "false", "false", "", "", "false", "", "", "", "",
                        "", "", "", "", "", idRiga);

                // insert_f_movimenti leaves its statement in sqlUtil's shared lists. They are
                // copied here before the next sqlUtil call overwrites them, and the statement's
                // parameters take row iterator.
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                lastID.add(false);
                tipoSQL.add("insert");
                // Captures the f_movimenti id with LAST_INSERT_ID straight after that insert; the
                // c_operazioni row below refers to it as @id_conf.
                strSQL.add("SET @id_conf:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                // The operation row for this delivery, dated with the first weighing and linked to
                // the movement through @id_conf.
                FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "AQ",
                        dataPrimoPeso, "0", "CONF", "0", "0", "0", "0", codSocio, "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", "", "", "",
                        "2147483647", "@id_conf", "", "", "");

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                lastID.add(false);
                tipoSQL.add("insert");
                // Captures the c_operazioni id for the c_movimenti row that follows, which refers
                // to it as @id_oper.
                strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                String stato_fisico = "";
                // SIAN data for the product; when several rows come back the last one wins, and
                // with none the physical state stays empty and the nominal volume 0.
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(codice);
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                Double massa = Double.valueOf(0);
                Double volume_nominale = Double.valueOf(0);

                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }

                double qtaKg1 = 0.0;
                // Litres take the net weight as it is; kilograms go through RoundUpCeiling only
                // when KG_ROUNDUP is true.
                double qtaL1 = Double.parseDouble(pesoNettoRiga);

                // KG_ROUNDUP must be present in the parameters: map.get returns null for a missing
                // key, and toString on it throws NullPointerException.
                HashMap map = FXMLDocumentController.util.getParameters();
                boolean KG_ROUNDUP = Boolean.parseBoolean(map.get("KG_ROUNDUP").toString());
                if (KG_ROUNDUP) {
                    qtaKg1 = FXMLDocumentController.util.RoundUpCeiling(Double.parseDouble(pesoNettoRiga));
                } else {
                    qtaKg1 = Double.parseDouble(pesoNettoRiga);
                }

                // The movement line refers to the operation through @id_oper and carries the
                // product code found by getCodiceMexal.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", codice, "", "", "",
                        volume_nominale + "", qtaKg1 + "", qtaL1 + "", stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                        codiceMexal, "", "", "", "", "", "", "", "", "", "", "");

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                // each entry: sigla|serie|numero|yyyyMMdd|tipo_mov|causale|magazzino
                for (int i = 0; i < docsMX.size(); i++) {
                    String[] parti = docsMX.get(i).trim().split("\\|");
                    String sigla = parti[0];
                    int serie = (int) Math.floor(Double.parseDouble(parti[1]));
                    int numero = (int) Math.floor(Double.parseDouble(parti[2]));
                    int causale = (int) Math.floor(Double.parseDouble(parti[5]));
                    int magazzino = (int) Math.floor(Double.parseDouble(parti[6]));
                    String annow = parti[3].substring(0, 4);
                    String mese = parti[3].substring(4, 6);
                    String gg = parti[3].substring(6, 8);
                    String data = annow + "-" + mese + "-" + gg;
                    String tipo_mov = parti[4];

                    FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper",
                            sigla, String.valueOf(serie), String.valueOf(numero), String.valueOf(causale),
                            String.valueOf(magazzino), data, tipo_mov, "");

                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            } else {
                // No statement is added for a missing product; creaConferimenti stops the import
                // on this message.
                result = "#ERR Prodotto WBS non presente, caricare prima i prodotti in WBS";
            }
        }
        return result;
    }

    /**
     * First-pass check for one CSV row. When the row has 21 fields and the upper-cased product in
     * field 17 has no id, it returns "#ERR: Prodotto:<code> NON PRESENTE"; otherwise it returns an
     * empty string, so rows of another length pass unchecked.
     */
    private String controllaProdotto(String row, Integer counts) throws JSONException, ParseException, IOException, URISyntaxException {

        String resu[] = row.split(";", -1);
        String result = "";
        System.out.println(resu.length);
        if (resu.length == 21) {
            String codice = resu[17].toUpperCase();
            int id = getIdProdotto(codice);

            if (id == 0) {
                result = "#ERR: Prodotto:" + codice + " NON PRESENTE";
            }

        }
        return result;
    }

    /**
     * Counts newline bytes in the file, reading 1024 bytes at a time. A non-empty file without any
     * newline counts as 1 and an empty file as 0. A last line with no trailing newline is not
     * counted when earlier newlines exist, so a\nb gives 1 and a\nb\n gives 2.
     */
    public static int countLines(String filename) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(filename));
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }
            return (count == 0 && !empty) ? 1 : count;
        } finally {
            // Closed in finally so the stream is released even when read throws.
            is.close();
        }
    }

    /**
     * Imports the CSV in two passes, each with its own reader. The first pass checks that every
     * product exists and stops at the first missing one; the second runs only if no error was
     * found and builds and sends one batch per data row. The first line is a header in both
     * passes. The first error is left in resulty; rows sent before it stay stored because each row
     * is its own request.
     */
    private void creaConferimenti(File file) throws IOException {
        String errorFromServer = null;
        int lines = 0;
        String result = "";
        resulty = "";
        if (file != null) {

            // first pass: every product must exist (header line skipped)
            int iso = 0;
            // try-with-resources closes the reader. Exceptions in this pass are only logged, so
            // resulty can stay empty and the second pass still runs.
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                for (String line; (line = br.readLine()) != null;) {
                    // iso counts the lines read, so iso > 0 skips the header and iso - 1 is the
                    // data-row index passed along.
                    if (iso > 0) {
                        if (result.contains("#ERR")) {
                            break;
                        } else {
                            result = controllaProdotto(line, iso - 1);
                            if (result.contains("#ERR")) {
                                resulty = result;
                                break;
                            }
                            resulty = result;
                        }
                    }
                    iso++;
                }
            } catch (Exception ex) {
                Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }

            // Reset so the header is skipped again in the second pass.
            iso = 0;

            // second pass: one server request per line
            if (!resulty.contains("#ERR")) {
                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    for (String line; (line = br.readLine()) != null;) {
                        if (iso > 0) {
                            if (result.contains("#ERR")) {
                                break;
                            } else {

                                // All batch state is reallocated for each row, so statements of
                                // one row are never resent with the next; the 100 rows of tipo_ins
                                // and valore bound how many statements one row can add.
                                tipoSQL = new ArrayList<>();
                                strSQL = new ArrayList<>();
                                lenghtBidimensionalArray = new ArrayList<>();
                                lastID = new ArrayList<>();
                                tipo_ins = new String[100][90];
                                valore = new String[100][90];
                                iterator = 0;
                                docsMX = new ArrayList<>();

                                // The result is empty or an "#ERR" message; on error the import
                                // stops before anything is sent for this row.
                                result = importConferimenticertaldo(line, iso - 1);
                                if (result.contains("#ERR")) {
                                    resulty = result;
                                    break;
                                } else {
                                    // The row goes out as one request built from the instance
                                    // lists and the parameter rows that importConferimenticertaldo
                                    // filled.
                                    String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                                    result = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                    // A server error stops the loop; rows already sent are kept
                                    // and the message goes to resulty.
                                    if (result.contains("#ERR")) {
                                        resulty = result;
                                        break;
                                    }
                                }
                            }
                        }
                        iso++;
                    }
                } catch (JSONException | ParseException | URISyntaxException ex) {
                    Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
                    resulty = "#ERR:" + ex.getMessage();
                }
            }
        }
    }

    /**
     * Shows the external documents stored in c_movimenti_mx for the selected row's operation, one
     * per line as sigla serie/numero date, with the date turned to day-first order. No selection
     * does nothing; a server or JSON error shows an error alert.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableMovimentiConferimenti oper = table.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();

                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);
                // id_oper comes from the table row. refreshLista stores 0 there when the movement
                // has no operation, so the query then looks for id_oper 0.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_idoper());
                tipoSQL.add("select");

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();

                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }

                    // List.toString gives [a\n, b\n]; stripping the brackets and commas leaves one
                    // document per line, and a comma inside a value is stripped as well.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    /**
     * Opens the operation search modally and, once it closes, shows its result in the table. An
     * empty result reloads the default list, the exact text "#ERR:" shows an error, and anything
     * else is parsed as JSON rows; the form is reset afterwards.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchOperazioniConferimenti.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");

            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/" + "search.png")));
            SearchOperazioniConferimentiController controller = loader.getController();
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            // the following code will run after the window was closed
            String resultJSON = controller.getResult();

            if (resultJSON.equals("")) {
                refreshLista(WBS_SHOW_LISTE_OPERAZIONI);
            } else {
                String r = "";

                // Only the exact string "#ERR:" counts as an error here; any other text is parsed
                // as JSON, and a parse failure ends in the outer catch.
                if (!resultJSON.equals("#ERR:")) {
                    // riempiamo la table con i risultati della ricerca
                    lista_table.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            // Each row is mapped as in refreshLista: a null id_oper becomes 0, and
                            // a null serie or numeratore becomes empty.
                            lista_table.add(new ColumnTableMovimentiConferimenti(rec.getInt("id"), Integer.parseInt(rec.get("id_oper").toString().replace("null", "0")), rec.getString("prodotto"), currentDate, rec.getString("conferente"), rec.getDouble("qta_netto"), rec.get("serie").toString().replace("null", ""), rec.get("numeratore").toString().replace("null", "")));
                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            // A bad row stops the fill and returns, so the table keeps the rows
                            // added so far and resetta is skipped.
                            return;
                        }
                    }
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads the selected movement into the form unless checkIfContabilizzatiConf finds c1 or s
     * set. Without a selection nothing happens. A lookup error shows an alert and counts as false,
     * so the load still goes ahead.
     */
    @FXML
    void btnModifica(ActionEvent event) throws JSONException {
        ColumnTableMovimentiConferimenti omd = table.getSelectionModel().getSelectedItem();
        if (omd != null) {
            if (!checkIfContabilizzatiConf(String.valueOf(omd.getColumn_id()))) {
                setModifica(String.valueOf(omd.getColumn_id()));
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Impossibile modificare operazione già contabilizzata");
            }
        }
    }

    /**
     * Loads movement id into the form for editing; id is concatenated straight into the SQL text,
     * so it must be a numeric id.
     */
    private void setModifica(String id) throws JSONException {
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];    
        List<String> paramsWhereSlctExtra = new ArrayList<>();
        String data_select = "";
        
        lastID.add(false);   
        
        // The LEFT JOINs add the vineyard description, matched on code and company keys, and the
        // variety description, and keep the movement when either is missing; that description then
        // comes back null and becomes empty.
        String str = ""
                + "SELECT "
                + "a.obbiettivoliqui,"
                + "f.descrizione AS descr_vigneto,"
                + "a.data_oper,"
                + "a.ora_oper,"
                + "a.conferente,"
                + "a.prodotto,"
                + "a.qta_lordo,"
                + "a.qta_netto,"
                + "a.tara,"
                + "note,"
                + "a.nr_scelta,"
                + "a.grado_babo,"
                + "a.qta_maxkg,"
                + "a.supero,"
                + "a.qta_giaconf,"
                + "a.vigneto,"
                + "a.tipo_raccolta,"
                + "a.stato_uva,"
                + "a.numeratore,"
                + "a.cod_varieta,"
                + "a.percpiu,"
                + "a.percmeno,"
                + "a.massa_volumica,"
                + "a.at,"
                + "ph,"
                + "a.grado_min,"
                + "a.qta_totale,"
                + "a.obbiettivo,"
                + "a.numdocgiust,"
                + "a.datadocgiust,"
                + "a.serie,"
                + "a.prezzo,"
                + "a.classificazione,"
                + "a.montegradi,"
                + "a.attaa,"
                + "a.riobbiettivo,"
                + "b.DESCRIZIONE AS descr_varieta,"
                + "a.numero_pesata "
                + "FROM f_movimenti AS a "
                + "LEFT JOIN sian_t_varieta AS b ON a.cod_varieta=b.CODICE "
                + "LEFT JOIN gen_vigneti_ana AS f ON a.vigneto=f.codice AND a.azienda=f.azienda AND a.sotto_az=f.sotto_az AND a.icqrf=f.icqrf "
                + "WHERE "
                + "a.id="+id;

        strSQL.add(str);     
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        // The two null arguments stand for the parameter arrays, because the id is already part of
        // the SQL text.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);   
                
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // The id matches one movement; every field is filled from that row, and edit mode is
            // set at the end of the loop body.
            for(int i=0;i<arrayJson.length();i++){
                JSONObject rec = arrayJson.getJSONObject(i);
                // The weighing number is kept in the field so it survives after the form is
                // loaded.
                String numero_pesata = rec.get("numero_pesata").toString();
                memory_numero_pesata = numero_pesata;
                // String.replace removes every "null" substring, not only a JSON null value, so a
                // text field that contains the word would also be altered; missing values become
                // empty strings.
                String data_oper = rec.get("data_oper").toString().replace("null", "");
                String ora_oper = rec.get("ora_oper").toString().replace("null", "");
                String conferente = rec.get("conferente").toString().replace("null", "");
                String prodotto = rec.get("prodotto").toString().replace("null", "");
                String qta_lordo = rec.get("qta_lordo").toString().replace("null", "");
                String qta_netto = rec.get("qta_netto").toString().replace("null", "");
                String tara = rec.get("tara").toString().replace("null", "");
                String note = rec.get("note").toString().replace("null", "");
                String grado_babo = rec.get("grado_babo").toString().replace("null", "");
                String tipo_raccolta = rec.get("tipo_raccolta").toString().replace("null", "");
                String vigneto = rec.get("vigneto").toString().replace("null", "");
                String descr_vigneto = rec.get("descr_vigneto").toString().replace("null", "");
                String stato_uva = rec.get("stato_uva").toString().replace("null", "");
                String cod_varieta = rec.get("cod_varieta").toString().replace("null", "");
                String descr_varieta = rec.get("descr_varieta").toString().replace("null", "");
                String numeratore = rec.get("numeratore").toString().replace("null", "");
                String percpiu = rec.get("percpiu").toString().replace("null", "");
                String percmeno = rec.get("percmeno").toString().replace("null", "");
                String massa_volumica = rec.get("massa_volumica").toString().replace("null", "");
                String at = rec.get("at").toString().replace("null", "");
                String ph = rec.get("ph").toString().replace("null", "");
                String grado_min = rec.get("grado_min").toString().replace("null", "");
                String obbiettivo = rec.get("obbiettivo").toString().replace("null", "");
                String obbiettivoliqui = rec.get("obbiettivoliqui").toString().replace("null", "");
                String datadocgiust = rec.get("datadocgiust").toString().replace("null", "");
                String numdocgiust = rec.get("numdocgiust").toString().replace("null", "");
                String serie = rec.get("serie").toString().replace("null", "");
                String prezzo = rec.get("prezzo").toString().replace("null", "");
                String classificazione = rec.get("classificazione").toString().replace("null", "");
                String attaa = rec.get("attaa").toString().replace("null", "");
                String riobbiettivo = rec.get("riobbiettivo").toString().replace("null", "");
                editText_note.setText(note);
                editText_articolo.setText(prodotto);
                editText_gradobabo.setText(grado_babo);
                // Empty dates and times are skipped because LocalDate.parse and LocalTime.parse
                // throw on an empty string; non-empty values must be in ISO form.
                if(!data_oper.equals("")){
                    LocalDate dt = LocalDate.parse(data_oper);
                    this.dtp_dataoper.setValue(dt);
                }
                if(!ora_oper.equals("")){
                    LocalTime tm = LocalTime.parse(ora_oper);
                    this.dtp_oraoper.setValue(tm);
                }
                if(!datadocgiust.equals("")){
                    LocalDate dt = LocalDate.parse(datadocgiust);
                    this.dtp_datadocgiust.setValue(dt);
                }
                editText_numdocgiust.setText(numdocgiust);
                editText_serie.setText(serie);
                editText_numeratore.setText(numeratore);
                editText_conferente.setText(conferente);
                editText_prezzo.setText(prezzo);
                editText_percpiu.setText(percpiu);
                editText_percmeno.setText(percmeno);
                editText_ph.setText(ph);
                editText_at.setText(at);
                editText_massavol.setText(massa_volumica);
                editText_gradobabo.setText(grado_babo);
                editText_qtaLordo.setText(qta_lordo);
                editText_qtaNetto.setText(qta_netto);
                editText_qtaTara.setText(tara);
                this.cmbx_statouva.getSelectionModel().select(stato_uva);
                this.cmbx_tiporaccolta.getSelectionModel().select(tipo_raccolta);
                // Called before the vineyard is selected because it clears and refills the
                // vineyard list for this supplier; reversing the order would drop the selection.
                settaConferente(conferente);
                // The selection only takes effect if CodiceDescrizione equality matches an item
                // loaded by settaConferente.
                CodiceDescrizione vignetos = new CodiceDescrizione(vigneto,descr_vigneto);                
                if(vignetos!=null){
                    cmbx_vigneto.getSelectionModel().select(vignetos);
                }
                
                // The result decides the form mode: true loads the row as a delivery by variety,
                // false as a delivery by objective, and each branch recomputes its own maximum and
                // already-delivered quantities.
                boolean nret = checkIfSceltaOrObbiettivo(conferente);
                
                if(nret){//conferimento per varietà
                    CodiceDescrizioneComboBox d = new CodiceDescrizioneComboBox(cod_varieta, descr_varieta);
                    this.cmbx_varieta.getSelectionModel().select(d);
                    calcolaQtaMaxProducibile(cod_varieta,vigneto,conferente);
                    // The operation date must be set by this point, otherwise toString on a null
                    // value throws; a row without data_oper reaches here with the picker left as
                    // it was.
                    LocalDate dt = dtp_dataoper.getValue();
                    calcolaQtaGiaConf(conferente,vigneto,cod_varieta,dt.toString());                    
                }else{//conferimento per obbiettivo
                    this.cmbx_obbiettivoliquidazione.getSelectionModel().select(obbiettivoliqui);
                    this.cmbx_obbiettivo.getSelectionModel().select(obbiettivo);
                    this.cmbx_riobbiettivo.getSelectionModel().select(riobbiettivo);
                    this.cmbx_attaa.getSelectionModel().select(new CodiceDescrizioneComboBox(attaa, attaa));
                    calcolaQtaMaxProducibileObbiettivo(classificazione,vigneto,conferente,riobbiettivo);
                    LocalDate dt = dtp_dataoper.getValue();
                    calcolaQtaGiaConfClassificazione(conferente,vigneto,riobbiettivo,classificazione,data_oper);
                }   
                /*esclude il netto di questo movimento dalla qta già conferita*/
                if(qta_netto.equals("0")){
                    editText_qtaNetto.setText("0");
                }else{
                    String hj = editText_qtagiaconf.getText().trim();
                    // An empty already-delivered field counts as zero so parseDouble does not
                    // throw.
                    if(hj.equals("")) hj = "0";
                    Double giaconf = Double.parseDouble(hj);
                    Double netto = Double.parseDouble(qta_netto);
                    // Example: 1500 already delivered in the season, of which this row's 200,
                    // leaves 1300, so when the net is edited later the row is not counted twice in
                    // the total.
                    Double tot = giaconf- netto;
                    editText_qtagiaconf.setText(String.valueOf(tot));
                }            	

                // Edit mode and the row id are set only after the fields are filled, so a save
                // treats the form as an update of this id; they stay unchanged when the query
                // fails or returns no rows.
                flg_modifica = true;
                // id must be numeric; Integer.parseInt throws otherwise, after all fields have
                // been filled.
                id_Row = Integer.parseInt(id);
            }
        }
    }

    /**
     * Shows the justifying document number and date only when checkifconfkm is false, then reloads
     * the vineyards for this supplier and clears the variety list.
     */
    private void settaConferente(String conferente) throws JSONException {
        if(checkifconfkm(conferente)){
            editText_numdocgiust.setVisible(false);
            dtp_datadocgiust.setVisible(false);
            editText_numdocgiust.setManaged(false);
            dtp_datadocgiust.setManaged(false);
        }else{
            editText_numdocgiust.setVisible(true);
            dtp_datadocgiust.setVisible(true);
            editText_numdocgiust.setManaged(true);
            dtp_datadocgiust.setManaged(true);
        }
        // The vineyard list is cleared before reloading so items from a previous supplier never
        // remain.
        this.cmbx_vigneto.getItems().clear();
        this.cmbx_varieta.getSelectionModel().selectFirst();
        lista_varieta.clear();
        // getVignetoFromConf returns the supplier's current vineyards. Adding them selects none,
        // so the vineyard listener runs only when the caller or the user picks an item.
        List<CodiceDescrizione> vigneti = getVignetoFromConf(conferente);
        for(int ids=0;ids<vigneti.size();ids++){
            cmbx_vigneto.getItems().add(vigneti.get(ids));
        }
    }

    /**
     * Returns true when the movement has c1 or s set, meaning it can no longer be deleted. No
     * matching row leaves both false and returns false; a server error shows an alert and also
     * returns false.
     */
    private boolean checkIfContabilizzatiConf(String id_conf) throws JSONException {
        boolean c1 = false;
        boolean s = false;
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;         
        String data_oper = "";
        String strJson = "";

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false); 
        // The id is concatenated into the SQL text, so only a numeric id gives a valid query.
        strSQL.add("SELECT c1,s FROM f_movimenti WHERE  id="+id_conf);
        tipoSQL.add("select");
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);   
        if(!data_select.contains("#ERR:")){
            if(!data_select.equals("[]")){
                 JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++){
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Boolean.parseBoolean is true only for the text "true", so any other stored
                    // value counts as false.
                    c1 = Boolean.parseBoolean(rec.get("c1").toString());
                    s = Boolean.parseBoolean(rec.get("s").toString());
                }                
            }
            if(c1 || s) ret = true;
            return ret;
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
            return false;
        }
    }

    /**
     * Deletes a delivery after three checks in order: not yet sent to SIAN, the user typed
     * PROCEDI, and not already accounted. The linked ERP documents are removed first, then the
     * movement and its operation row. Returns true only when the final delete succeeds.
     */
    public boolean elimina(int id_delete) throws JSONException{
        int id_sian_deri = 0;        
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;        
        String data_oper = "";
        String strJson = "";

        // This lookup runs first, so a movement already sent to SIAN is refused before the
        // confirmation dialog appears.
        boolean operconf = FXMLDocumentController.ricerca.getOperazioneConfSIAN(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,id_delete+"");
        /*verifica operazione già inviata al SIAN*/
        if(!operconf){
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();

            // The typed word is compared after trimming and is case sensitive; cancelling the
            // dialog returns false without any alert.
            if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
                try{
                    // Checked after the confirmation dialog so an accounted movement stops before
                    // any document or row is removed.
                    if(checkIfContabilizzatiConf(String.valueOf(id_delete))){
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","","Impossibile cancellare operazione già contabilizzata");
                        return false;
                    }
                    /*legge documenti mexal del conferimento*/
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lastID.add(false);             
                    // The subquery expects at most one c_operazioni row per delivery; more than
                    // one makes the query fail and the error stops the delete.
                    strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=(SELECT id FROM c_operazioni WHERE id_conferimento="+id_delete+")");
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);   
                    /*cancella da mexal*/
                    if(data_select.contains("#ERR:")){
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                        return false;
                    }
                    if(!data_select.equals("[]")){
                         JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                         int[] mx_num = new int[arrayJson.length()];
                         String[] mx_data = new String[arrayJson.length()];
                         String[] mx_cod_cli = new String[arrayJson.length()];
                         String[] mx_sigla = new String[arrayJson.length()];
                         int[] mx_ser = new int[arrayJson.length()];
                         int[] mx_mag = new int[arrayJson.length()];
                         for(int i=0;i<arrayJson.length();i++){
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[i] = rec.getString("mx_doc_sigla");
                            // Dashes are removed from the document date, e.g. 2021-09-15 becomes
                            // 20210915, before it is passed to the delete call.
                            mx_data[i] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[i] = rec.getInt("mx_doc_magazzino");
                            mx_num[i] = rec.getInt("mx_doc_num");
                            mx_ser[i] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[i] = rec.getString("mx_doc_clifor");
                        }
                        // The arrays are parallel, each index describing one document, and all
                        // documents of the movement go in a single call.
                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                        // A document already missing counts as deleted, so a retry after a partial
                        // failure can go ahead.
                        if(err.contains("#OK:") || err.toUpperCase().contains("DOCUMENTO NON TROVATO")){

                        }else{
                            // Other errors only warn; the local rows are deleted anyway, so ERP
                            // documents may remain.
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.WARNING,"ATTENZIONE","",err);                        
                        }
                    }
                    
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lenghtBidimensionalArray = new ArrayList<>();
                    int iterator=0;
                    tipo_ins = new String[2][14];            
                    valore = new String[2][14];  
                    lastID.add(false);
                    /*cancella conferimento*/
                    strSQL.add("DELETE FROM f_movimenti WHERE id="+id_delete);
                    tipoSQL.add("delete");          
                    lenghtBidimensionalArray.add(0);
                    // Each statement gets an empty parameter row because the request builder reads
                    // one row per statement even when there are no parameters.
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;
                    /*cancella operazione*/
                    lastID.add(false); 
                    strSQL.add("DELETE FROM c_operazioni WHERE id_conferimento="+id_delete);
                    tipoSQL.add("delete");          
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;
                    // Both deletes travel in one request, movement first and then operation; a
                    // failure reports the server text and returns false.
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);                 
                    if(!data_select.contains("#ERR:")){/*operazione cancellata*/  
                        return true;
                    }else{
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                        return false;
                    }                         
                }catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.getMessage());
                    return false;
                }
            }else{
                return false;
            }
        }else{
           // Operations already sent to SIAN cannot be deleted from here; the method falls through
           // and returns false.
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","","Impossibile cancellare un operazione già inviata al SIAN");
        }
        return false;
    }

    @FXML
    void btnEliminaMovimento(ActionEvent event) throws JSONException {
        // Nothing happens without a selected row.
        ColumnTableMovimentiConferimenti obj = table.getSelectionModel().getSelectedItem();
        if(obj!=null){
            boolean ret = elimina(obj.getColumn_id());
            if(ret){
                try {
                    // The list is refreshed and the form reset only after a successful delete, so
                    // the deleted row is no longer open for editing.
                    refreshLista(WBS_SHOW_LISTE_OPERAZIONI);
                    flg_modifica = false;
                    id_Row = 0;
                    resetta();
                } catch (JSONException ex) {
                    Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            // The form is reset before edit mode is cleared; id_Row 0 means the next save is an
            // insert.
            resetta();
            flg_modifica = false;
            id_Row = 0;
        } catch (Exception ex) {
            Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Brings the form back to its blank insert state. All fields are shown and cleared, and choice
     * boxes return to their first entry. The operation date and time are set to now. The vineyard
     * and variety lists are emptied. The remembered weighing number is dropped, so the next save
     * sends an empty numero_pesata.
     */
    private void resetta() {
        memory_numero_pesata = "";
        cmbx_attaa.setVisible(true);
        cmbx_classificazione.setVisible(true);
        cmbx_varieta.setVisible(true);
        cmbx_attaa.setManaged(true);
        cmbx_obbiettivo.setManaged(true);
        cmbx_riobbiettivo.setManaged(true);
        cmbx_obbiettivo.setVisible(true);
        cmbx_riobbiettivo.setVisible(true);
        cmbx_classificazione.setManaged(true);
        cmbx_varieta.setManaged(true);

        cmbx_attaa.getSelectionModel().selectFirst();
        cmbx_classificazione.getSelectionModel().selectFirst();
        editText_numeratoreback.setText("");
        editText_numeratoreback.setVisible(false);
        editText_numeratore.setText("");
        editText_articolo.setText("");
        editText_conferente.setText("");
        editText_gradobabo.setText("");
        editText_serie.setText("");

        editText_note.setText("");
        editText_qtaLordo.setText("");
        editText_qtaNetto.setText("");
        editText_qtaTara.setText("");

        editText_gradobabo.setText("");
        editText_ph.setText("");
        editText_numdocgiust.setText("");
        dtp_datadocgiust.setValue(null);

        editText_at.setText("");
        editText_massavol.setText("");

        editText_numeratore.setText("");
        editText_gradomin.setText("");
        editText_percpiu.setText("");
        editText_percmeno.setText("");
        editText_superoperc.setText("");
        editText_prezzo.setText("");
        editText_qtamaxprod.setText("");
        editText_qtagiaconf.setText("");
        editText_superokg.setText("");
        editText_qtatotale.setText("");

        // After clear(), selectFirst on the empty list selects nothing, so the vineyard selection
        // ends up empty.
        cmbx_vigneto.getItems().clear();
        cmbx_vigneto.getSelectionModel().selectFirst();
        dtp_dataoper.setValue(LocalDate.now());
        cmbx_statouva.getSelectionModel().selectFirst();
        cmbx_tiporaccolta.getSelectionModel().selectFirst();
        dtp_oraoper.setValue(LocalTime.now());
        cmbx_obbiettivo.getSelectionModel().selectFirst();
        cmbx_obbiettivoliquidazione.getSelectionModel().selectFirst();
        cmbx_riobbiettivo.getSelectionModel().selectFirst();
        cmbx_varieta.getSelectionModel().selectFirst();
        lista_varieta.clear();
        // Removes any styling placed on the net quantity field.
        editText_qtaNetto.getStylesheets().clear();
    }

    /**
     * Saves the form. It reads every field trimmed, fills defaults, blocks on a zero net, an empty
     * supplier or an empty product, may create one external document into docsMX, and then inserts
     * or updates according to flg_modifica. A new record whose date year, number and series
     * already exist is refused, and any document just created is cancelled.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        String ret = "";

        try {
            // Both SIGLA_WBS_MEXAL_ keys must be present in the parameters; a missing key makes
            // toString throw NullPointerException, which this handler does not catch.
            HashMap lis = FXMLDocumentController.util.getParameters();

            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

            String data_oper = "";
            // LocalDate.toString gives ISO yyyy-MM-dd, the form that getLastNumero,
            // getNumeroEsiste and insert parse.
            LocalDate dtt = dtp_dataoper.getValue();
            if (dtt != null) {
                data_oper = dtt.toString();
            }

            // The time defaults to midnight when none is picked.
            String timedd = "00:00:00";
            // The pattern keeps seconds and two-digit hours, so a time of 8:05 is sent as
            // 08:05:00.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
            LocalTime rt = dtp_oraoper.getValue();
            if (rt != null) {
                timedd=rt.format(formatter);
            }

            // Comes from the field that setModifica sets, not from a control; after resetta it is
            // empty for a new record.
            String numero_pesata = memory_numero_pesata;
            String conferente = editText_conferente.getText().trim();
            String prodotto = editText_articolo.getText().trim();
            String qta_lordo = editText_qtaLordo.getText().trim();
            String qta_netto = editText_qtaNetto.getText().trim();
            String serie = editText_serie.getText().trim();
            String tara = editText_qtaTara.getText().trim();
            String raccoltemacchina = "";
            String obbiettivo = "";
            String riobbiettivo = "";

            String grado_babo = editText_gradobabo.getText().trim();
            String ph = editText_ph.getText().trim();
            String at = editText_at.getText().trim();
            String massa_volumica = editText_massavol.getText().trim();

            String numeratore = editText_numeratore.getText().trim();
            String grado_min = editText_gradomin.getText().trim();
            String perc_piu = editText_percpiu.getText().trim();
            String per_min = editText_percmeno.getText().trim();
            String supero_perc = editText_superoperc.getText().trim();
            String qta_max_prod = editText_qtamaxprod.getText().trim();
            String qta_gia_conf = editText_qtagiaconf.getText().trim();
            String supero_kg = editText_superokg.getText().trim();
            String qta_totale = editText_qtatotale.getText().trim();

            String numdocgiust = editText_numdocgiust.getText().trim();
            String prezzo = "";
            String datadocgiust = "";
            // The justifying date is sent as ISO text, or as an empty string when none is picked.
            LocalDate dt = dtp_datadocgiust.getValue();
            if (dt != null) {
                datadocgiust = dt.toString();
            }
            String note = editText_note.getText().trim();
            String vigneto = "";
            String tipo_raccolta = "";
            String cod_varieta = "";
            String attaa = "";
            String classificazione = "";

            if (cmbx_vigneto.getSelectionModel().getSelectedItem() != null) {
                // The literal text "null" is removed from the selected codes and values, so a
                // "null" from the data becomes an empty string.
                vigneto = cmbx_vigneto.getSelectionModel().getSelectedItem().getCodice().replace("null", "");
            }
            if (cmbx_tiporaccolta.getSelectionModel().getSelectedItem() != null) {
                tipo_raccolta = cmbx_tiporaccolta.getSelectionModel().getSelectedItem().replace("null", "");
            }
            if (cmbx_obbiettivo.getSelectionModel().getSelectedItem() != null) {
                obbiettivo = cmbx_obbiettivo.getSelectionModel().getSelectedItem().replace("null", "");
            }

            String obbliqui = "";
            if (cmbx_obbiettivoliquidazione.getSelectionModel().getSelectedItem() != null) {
                obbliqui = cmbx_obbiettivoliquidazione.getSelectionModel().getSelectedItem().trim();
            }
            // The price is looked up only when an obbiettivo is chosen. The liquidation objective,
            // when set, takes precedence over the obbiettivo. A missing price is saved as "0.0".
            if (!obbiettivo.equals("")) {
                if (!obbliqui.equals("")) {
                    prezzo = FXMLDocumentController.ricerca.getPrezzoFromObb(obbliqui);
                } else {
                    prezzo = FXMLDocumentController.ricerca.getPrezzoFromObb(obbiettivo);
                }
            }
            if (prezzo.equals("")) {
                prezzo = "0.0";
            }
            if (cmbx_riobbiettivo.getSelectionModel().getSelectedItem() != null) {
                riobbiettivo = cmbx_riobbiettivo.getSelectionModel().getSelectedItem().replace("null", "");
            }
            if (cmbx_varieta.getSelectionModel().getSelectedItem() != null) {
                cod_varieta = cmbx_varieta.getSelectionModel().getSelectedItem().getCodice().replace("null", "");
            }
            String stato_uva = "";
            if (cmbx_statouva.getSelectionModel().getSelectedItem() != null) {
                stato_uva = cmbx_statouva.getSelectionModel().getSelectedItem().replace("null", "");
            }
            if (cmbx_classificazione.getSelectionModel().getSelectedItem() != null) {
                classificazione = cmbx_classificazione.getSelectionModel().getSelectedItem().getCodice().replace("null", "");
            }
            if (cmbx_attaa.getSelectionModel().getSelectedItem() != null) {
                attaa = cmbx_attaa.getSelectionModel().getSelectedItem().getCodice().replace("null", "");
            }
            // Without an operation date, nothing is saved and no message is shown. This check
            // comes before the numbering because getLastNumero needs the year from this date.
            if (data_oper.equals("")) {

                return;
            }
            // Blank or "0" serie falls back to serie "1". The numbering and the duplicate check
            // both depend on serie, so this must run before either.
            if (serie.equals("") || serie.equals("0")) {
                serie = "1";
            }
            // Leaving the number blank takes the next one from the counter. This may create the
            // counter row, even if a blocking check below then stops the save.
            if (numeratore.equals("")) {
                numeratore = getLastNumero(data_oper, serie);
            }

            // A blank net quantity becomes "0" so the blocking check below catches it. The test
            // compares text, so only the exact string "0" is blocked.
            if (qta_netto.equals("")) {
                qta_netto = "0";
            }

            // At most three blocking messages are collected. The array is larger than needed, and
            // unused slots stay null and are skipped when building the message.
            String[] campi_vuoti = new String[30];
            int count = 0;
            if (qta_netto.equals("0")) {
                campi_vuoti[count] = "(Qta Netta) Campo bloccante";
                count++;
            }
            if (conferente.equals("")) {
                campi_vuoti[count] = "(Conferente) Campo bloccante";
                count++;
            }
            if (prodotto.equals("")) {
                campi_vuoti[count] = "(Prodotto) Campo bloccante";
                count++;
            }

            //controllo se ci sono campi bloccanti//
            if (count > 0) {
                // Each collected message goes on its own line, separated by CR LF, in one alert
                // owned by stack.
                StringBuilder builder = new StringBuilder();
                for (String s : campi_vuoti) {
                    if (s != null) {
                        builder.append(s + "\r\n");
                    }
                }
           FXMLDocumentController.util.alertWindow(stack, builder.toString(), "ERRORE","ERRORE");

                return;
            }

            //inserisco collegamento operazione-occhio di mexal //
             //SE IL MOVIMENTO è GIA STATO COLLEGATO NON FARE NIENTE ALTRIMENTI CREALO//
             //se non è collegato allora controllo se il prodotto è collegato ad un occhio mexal//
             //se il prodotto è collegato allora procedo con il collegamento//
             boolean operconf =  FXMLDocumentController.ricerca.getOperazioneConfSIAN(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, id_Row + "");
            // The Mexal document is created only once per conferimento: not when a SIAN operation
            // already exists for id_Row, and never for a zero quantity. For a new record, id_Row
            // is 0 at this point.
            if (!operconf && !qta_netto.equals("0")) {
                    List<String> prodottox = new ArrayList<>();
                    List<Double> qta = new ArrayList<>();
                    List<String> lotto = new ArrayList<>();
                    List<Double> lotto_qta = new ArrayList<>();
                    List<String> iva_prodotto = new ArrayList<>();

                    // docsMX is replaced before any document is created, so annullaDocsMX, insert
                    // and update only see a document made by this save.
                    docsMX = new ArrayList<>();
                    prodottox.clear();
                    qta.clear();
                    lotto.clear();
                    lotto_qta.clear();

                    // A reply containing "#ERR:" aborts the whole save. An empty reply means the
                    // product is not linked and is read as 0. A non-numeric reply throws
                    // NumberFormatException, which is not caught here.
                    ret = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto);
                    if (ret.contains("#ERR:")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "",ret.trim());
                        return;
                    }
                    if (ret.equals("")) {
                        ret = "0";
                    }
                    int collegato = Integer.parseInt(ret);
                    // Only an article linked to Mexal gets a document line. Otherwise prodottox
                    // stays empty and no document is created, but the save still continues.
                    if (collegato > 0) {
                        // The VAT code for the document line comes from the product's external
                        // code found through getProdottoMXFromWBS; the five lists stay parallel,
                        // one entry per line.
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto)));
                        prodottox.add(prodotto);
                        qta.add(Double.parseDouble(qta_netto)); //qta
                        lotto.add(""); //lotto
                        lotto_qta.add(0.0); //qta lotto
                    }
                    if (prodottox.size() > 0) {
                        String sigla = SIGLA_WBS_MEXAL_CR;
                        String tipo_mov = "CAR";
                        String notes = "CONF";
                        String numeroxx = "0";
                        int id_oper = 0;
                        // When editing, the existing operation id is passed so the document refers
                        // to it. For a new conferimento, 0 is passed.
                        if (id_Row > 0) {
                            id_oper = getIdOperFromConf(id_Row);
                        }
                        // Positional call to createDocMX with the sigla from SIGLA_WBS_MEXAL_CR,
                        // tipo_mov CAR, note CONF, the current warehouse and number 0; id_oper
                        // links the document to an existing operation when editing.
                        String rets = FXMLDocumentController.util.createDocMX(data_oper, qta, prodottox, sigla, tipo_mov, notes, lotto, iva_prodotto, lotto_qta, id_oper, false, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numeroxx);
                        // A document whose result contains "#ERR" is dropped without a message.
                        // The save continues regardless.
                        if (!rets.contains("#ERR")) {
                            docsMX.add(rets);
                        }
                    }
                }
            // ok stays false unless insert or update report success; a false result keeps the form
            // as it is so the user can try again.
            boolean ok = false;
            if (flg_modifica) {
                ok = update(String.valueOf(id_Row), data_oper, conferente, prodotto, qta_lordo, qta_netto, tara, raccoltemacchina, note, tipo_raccolta, grado_babo, qta_max_prod, supero_kg, qta_gia_conf, supero_perc, vigneto, tipo_raccolta, stato_uva, timedd, numeratore, cod_varieta, perc_piu, per_min, massa_volumica, at, ph, grado_min, qta_totale, obbiettivo, numdocgiust, datadocgiust, serie, prezzo, classificazione, attaa, riobbiettivo, obbliqui, numero_pesata);
            } else {
                String h = "";
                
                // A new record is inserted only if no document with the same date, number and
                // serie exists. Otherwise ok stays false, so the form is kept and the user only
                // gets a toast.
                if (!getNumeroEsiste( data_oper,numeratore, serie)) {
                    ok = insert(data_oper, conferente, prodotto, qta_lordo, qta_netto, tara, raccoltemacchina, note, tipo_raccolta, grado_babo, qta_max_prod, supero_kg, qta_gia_conf, supero_perc, vigneto, tipo_raccolta, stato_uva, timedd, numeratore, cod_varieta, perc_piu, per_min, massa_volumica, at, ph, grado_min, qta_totale, obbiettivo, numdocgiust, datadocgiust, serie, prezzo, classificazione, attaa, riobbiettivo, obbliqui, numero_pesata);
                }else{
                    //crea popup con toast//
                    annullaDocsMX();
                    FXMLDocumentController.toast.startToast("Documento "+numeratore+" già presente", "SUCCESSO", "SUCCESSO");
                }
            }
            // After a successful save, the form returns to insert mode: fields are cleared,
            // flg_modifica is false and id_Row is 0, so the next save inserts a new record.
            if (ok) {
                resetta();
                flg_modifica = false;
                id_Row = 0;
                refreshLista(WBS_SHOW_LISTE_OPERAZIONI);
                FXMLDocumentController.toast.startToast("Salvataggio avvenuto con successo", "SUCCESSO", "SUCCESSO");
               
            }

        } catch (JSONException ex) {
            Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException | URISyntaxException ex) {
            Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Returns the id of the c_operazioni row linked to this conferimento for the current company
     * keys. It returns 0 if there is no such row or the request reports "#ERR:". With several
     * rows, the last one read wins.
     */
    private Integer getIdOperFromConf(int id_oper) throws JSONException {
        String data_select = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<String> docsMX = new ArrayList<>();
        int id = 0;
        lastID.add(false);
        String query = "SELECT IFNULL(id,0) AS id FROM c_operazioni WHERE  azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND id_conferimento=" + id_oper;

        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                id = obj.getInt("id");

            }
        }

        return id;
    }

    /**
     * Returns the next number for the year of data_oper and the given serie as text: the stored
     * numeratore plus 1. A null stored value counts as 0, so it yields "1". With several matching
     * rows, the last row read wins. With no row, it creates the counter at 1 and returns "1". If
     * that insert fails, the server's "#ERR:" text is returned instead of a number.
     */
    private String getLastNumero(String data_oper, String serie) throws JSONException {
        String ret = "";
        // data_oper must be an ISO date such as 2023-09-15, which gives anno "2023". Any other
        // format throws before any query is sent.
        LocalDate datexx = LocalDate.parse(data_oper);
        String anno = datexx.getYear() + "";

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<Boolean> last_ID = new ArrayList<>();
         String data_select = "";
        lastID.add(false);
        String query = "SELECT numeratore FROM numeratori WHERE  azienda=? AND icqrf=? AND sotto_az=? AND anno=? AND tipo='CONF' AND serie=? ";
        tipo_ins[0][0] = "string";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "string";
        tipo_ins[0][3] = "string";
        tipo_ins[0][4] = "string";
        valore[0][0] = FXMLDocumentController.GLOBAL_AZIENDA;
        valore[0][1] = FXMLDocumentController.GLOBAL_ICQRF;
        valore[0][2] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
        valore[0][3] = anno;
        valore[0][4] = serie;

        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(5);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject obj = arrayJson.getJSONObject(i);
                    String h = obj.get("numeratore").toString().trim().replace("null", "0");
                    // A stored value that is not an integer makes parseInt throw
                    // NumberFormatException, which the JSONException catch in the caller does not
                    // handle.
                    int nume = Integer.parseInt(h)+1;
                    ret = nume + "";
                }
            } else {
                // No counter exists yet for this year and serie. A batch first inserts it with
                // value 1 and then repeats the select.
                tipoSQL = new ArrayList<>();
                strSQL = new ArrayList<>();
                lenghtBidimensionalArray = new ArrayList<>();
                lastID = new ArrayList<>();
                tipo_ins = new String[2][7];
                valore = new String[2][7];
                last_ID = new ArrayList<>();
                lenghtBidimensionalArray.add(7);

                last_ID.add(false);
                tipo_ins[0][0] = "string";
                tipo_ins[0][1] = "string";
                tipo_ins[0][2] = "string";
                tipo_ins[0][3] = "int";
                tipo_ins[0][4] = "string";
                tipo_ins[0][5] = "string";
                tipo_ins[0][6] = "string";
                // Values follow the INSERT column order (azienda, sotto_az, icqrf). That is not
                // the select's order (azienda, icqrf, sotto_az), so the two rows of values are
                // laid out differently.
                valore[0][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                valore[0][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                valore[0][2] = FXMLDocumentController.GLOBAL_ICQRF;
                valore[0][3] = "1";
                valore[0][4] = anno;
                valore[0][5] = serie;
                valore[0][6] = "CONF";
                tipoSQL.add("insert");
                strSQL.add("INSERT INTO numeratori (azienda,sotto_az,icqrf,numeratore,anno,serie,tipo) VALUES(?,?,?,?,?,?,?)");
                // The second batch entry is the select, with its five bound values in row 1 of
                // tipo_ins and valore.
                lenghtBidimensionalArray.add(5);
                last_ID.add(false);
                tipo_ins[1][0] = "string";
                tipo_ins[1][1] = "string";
                tipo_ins[1][2] = "string";
                tipo_ins[1][3] = "string";
                tipo_ins[1][4] = "string";
                valore[1][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                valore[1][1] = FXMLDocumentController.GLOBAL_ICQRF;
                valore[1][2] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                valore[1][3] = anno;
                valore[1][4] = serie;
                tipoSQL.add("select");
                strSQL.add(query);
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, last_ID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:")) {
                    return data_select;
                }
                ret="1";
            }
        } else {
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

        return ret;
    }

    /**
     * Returns true when a movement with this number and series already exists in the year of
     * data_oper, for the current azienda, icqrf and sotto_az. On a server error it shows an alert
     * and returns false, so an error looks the same as "not found".
     */
    private boolean getNumeroEsiste(String data_oper,String number,String serie) throws JSONException {
        boolean ret=false;
        // data_oper must be ISO yyyy-MM-dd, otherwise LocalDate.parse throws. Only the year is
        // used, so "2023-05-10" matches any row from 2023.
        String anno=String.valueOf(LocalDate.parse(data_oper).getYear());
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<String> docsMX = new ArrayList<>();
        String data_select="";
        lastID.add(false);
        String str = "SELECT id FROM f_movimenti WHERE "
                + " azienda=? AND icqrf=? AND sotto_az=? AND YEAR(data_oper)=? "
                + "AND numeratore=? AND serie=? ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(6);
        // All six parameters are bound as strings, including the year. Their order must match the
        // six ? placeholders in str.
        tipo_ins[0] = new String[]{"string", "string", "string", "string", "string", "string"};
        valore[0] = new String[]{GLOBAL_AZIENDA, GLOBAL_ICQRF, GLOBAL_SOTTOAZZ, anno, number, serie};
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {              
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0)
                ret=true;
            else
                ret=false;
        } else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            
        }
        return  ret;
    }

    /**
     * Writes "set" as the CONF numerator for the year and series of data_oper. The server reply is
     * checked but ignored, so a failed update is silent.
     */
    private void salvaNumeratore(String set,String data_oper,String serie) throws JSONException {
        
        String anno=String.valueOf(LocalDate.parse(data_oper).getYear());
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<String> docsMX = new ArrayList<>();
        String data_select="";
        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();   
        // The reassignment makes the earlier 1x6 arrays unused. Only row 0 is filled. Row 1 stays
        // null, and lenghtBidimensionalArray holds just one entry.
        tipo_ins = new String[2][6];
        valore = new String[2][6];
        lastID.add(false);
        tipoSQL.add("update");
        strSQL.add("UPDATE numeratori SET numeratore=?  WHERE azienda=? AND icqrf=? AND sotto_az=? AND anno=? AND tipo='CONF' AND serie=? ");
        lenghtBidimensionalArray.add(6);
        tipo_ins[0] = new String[]{"string", "string", "string", "string", "string", "string"};
        // "set" comes first because numeratore=? is the first placeholder, before the five WHERE
        // values.
        valore[0] = new String[]{set, GLOBAL_AZIENDA, GLOBAL_ICQRF, GLOBAL_SOTTOAZZ, anno, serie};
            
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {              
            
        } else {
            
            
        }
        
    }

    @FXML
    void btnRimettiNumeratore(ActionEvent event) throws JSONException {
        // The button toggles. The first press shows the field, filled with the last number minus
        // one. The second press hides it and saves whatever the user left in it.
        if(editText_numeratoreback.isVisible()) {
            editText_numeratoreback.setVisible(false);
            String serie=editText_serie.getText().trim();
            // An empty series falls back to "1". Both branches do this, so the read and the save
            // target the same row.
            if(serie.equals(""))
                serie="1";
            if(dtp_dataoper.getValue() != null) {
                salvaNumeratore(editText_numeratoreback.getText(),dtp_dataoper.getValue().toString(),serie);
            }
        } else {
            editText_numeratoreback.setText("");
            editText_numeratoreback.setVisible(true);
            String serie=editText_serie.getText().trim();
            if(serie.equals(""))
                serie="1";
            if(dtp_dataoper.getValue() != null) {
                String ret=getLastNumero(dtp_dataoper.getValue().toString(),serie);
                // parseInt throws NumberFormatException if getLastNumero returns text that is not
                // an integer. With a last number of 12 the field shows 11.
                int rt=Integer.parseInt(ret)-1;
                editText_numeratoreback.setText(String.valueOf(rt));
            }
        }
    }

    /**
     * Reloads the table with movements dated on or after
     * getDateBeforeDate(WBS_SHOW_LISTE_OPERAZIONI). The azienda, icqrf and sotto_az values are
     * concatenated into the SQL rather than bound, which is why lenghtBidimensionalArray is 0 and
     * the value arrays are null.
     */
    public void refreshLista(int WBS_SHOW_LISTE_OPERAZIONI) throws JSONException{
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select="";
        lastID.add(false);
        LocalDate data_back=util.getDateBeforeDate(WBS_SHOW_LISTE_OPERAZIONI);
        // LEFT JOIN keeps movements without an operation, whose id_oper comes back null; GROUP BY
        // c.id,a.id returns one row per movement and operation pair.
        String str="SELECT a.serie,IFNULL(a.numeratore,0) AS numeratore,a.id,c.id AS id_oper,a.qta_netto,a.qta_lordo,a.tara,a.prodotto,a.data_oper,IFNULL(b.rag_soc,'') AS conferente FROM f_movimenti AS a "
        + "LEFT JOIN gen_ana_clifor AS b ON a.conferente=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az LEFT JOIN "
        + "c_operazioni AS c ON a.id=c.id_conferimento "
        + "WHERE a.azienda='" + GLOBAL_AZIENDA + "' AND a.icqrf='" + GLOBAL_ICQRF + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "'  "
        + "AND a.data_oper>='"+data_back+"' "
        + " GROUP BY c.id,a.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            // The table is cleared only after a successful reply, so on error the old rows stay
            // visible.
            lista_table.clear();
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);                                        
                    String currentDate =  util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                    // A JSON null becomes the text "null", which is mapped to 0 for id_oper and to
                    // "" for serie and numeratore. replace works on substrings, so any value
                    // containing "null" is altered too.
                    lista_table.add(new ColumnTableMovimentiConferimenti(rec.getInt("id"),Integer.parseInt(rec.get("id_oper").toString().replace("null", "0")),
                            rec.getString("prodotto"),currentDate,rec.getString("conferente"),rec.getDouble("qta_netto"),rec.get("serie").toString().replace("null",""),rec.get("numeratore").toString().replace("null", "")));
                } catch (JSONException | ParseException ex) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
            table.refresh();
        } else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            
        }
    }

    /**
     * Inserts a conferimento as a single server batch. When qta_netto is not "0", the batch also
     * inserts the linked c_operazioni row, a c_movimenti row, and one c_movimenti_mx row per
     * docsMX entry. Only after the batch succeeds is the CONF numerator advanced to "numeratore".
     * Returns true only if both calls succeed.
     */
    private boolean insert(String data_oper,String conferente,String prodotto,String qta_lordo,String qta_netto,String tara,String raccolte_macchina,String note,String nr_scelta,
            String grado_babo,String qta_maxkg,String superokg,String qta_giaconf,String supero,String vigneto,String tipo_raccolta,String stato_uva,String time,String numeratore,String cod_varieta,
            String percpiu,String percmeno,String massa_volumica,String at,String ph,String grado_min,String qta_totale,String obbiettivo,String numdocgiust,String datadocgiust,String serie,String prezzo,String classificazione,String attaa,String riobbiettivo,String obbiettivoliqui,String numero_pesata) throws JSONException, IOException, FileNotFoundException, URISyntaxException {
        // Row index into tipo_ins and valore; each statement appended below takes one row and
        // advances it, so the rows stay aligned with strSQL.
        int iterator=0;
        boolean rt=false;
        HashMap map=util.getParameters();
        boolean SIAN_INVIO_VASI=Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
        boolean KG_ROUNDUP=Boolean.parseBoolean(map.get("KG_ROUNDUP").toString());
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str="";
        String data_select="";
        String[][] tipo_ins=null;
        String[][] valore=null;
        // Rows: 1 f_movimenti, 1 SET @id_conf, 1 c_operazioni, 1 SET @id_oper, 1 c_movimenti, and
        // one per document. That is 5 plus the number of documents, for example 7 with two
        // documents. When qta_netto is "0", only f_movimenti runs, but num_righe=1+docsMX.size() still
        // reserves spare rows.
        int num_righe=5+docsMX.size();
        // The comparison is on the exact string. "0.0" or "0,0" count as nonzero and take the full
        // path.
        if(qta_netto.equals("0"))
            num_righe=1+docsMX.size();
        // The 78 cells of a row bound the parameters of one statement; rows taken from sqlUtil are
        // replaced by arrays of their own length.
        tipo_ins = new String[num_righe][78];
        valore = new String[num_righe][78];
        //INSERT F_MOVIMENTI
        sqlUtil.insert_f_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, data_oper, conferente, prodotto, qta_lordo, qta_netto, tara, note, nr_scelta, grado_babo, qta_maxkg, superokg, qta_giaconf, supero, vigneto, tipo_raccolta, stato_uva, time, numeratore, cod_varieta, percpiu, percmeno, massa_volumica,at,ph,grado_min,qta_totale,obbiettivo,numdocgiust,datadocgiust,serie,prezzo, "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "false", "false", "false",
                "false", "false", "false", "false", "false", "false", "false", "", "", "false", "", "", "", "", "",
                classificazione,attaa,riobbiettivo,obbiettivoliqui,numero_pesata);
        // sqlUtil returns its statement through shared fields. They must be copied here before the
        // next sqlUtil.insert_* call replaces them.
        strSQL.addAll(sqlUtil.strSQL);tipoSQL.addAll(sqlUtil.tipoinsSQL);lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);lastID.addAll(sqlUtil.lastID);
        tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        if(!qta_netto.equals("0")) {
            lastID.add(false);
            tipoSQL.add("insert");
            // This must directly follow the f_movimenti insert. LAST_INSERT_ID() returns the id of
            // the most recent insert, which is then referenced as "@id_conf" in c_operazioni.
            strSQL.add("SET @id_conf:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";valore[iterator][0]="";
            iterator++;
            //INSERT C_OPERAZIONI
            String note_x="";
            String codesoneroderoga="";
            // Both justification-document fields must be non-empty to set code "3". Otherwise the
            // field stays empty.
            if(!datadocgiust.equals("") && !numdocgiust.equals(""))
                codesoneroderoga="3";
            sqlUtil.insert_c_operazioni(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "AQ", data_oper, "0",
                    "CONF", "0", "0", "0", "0", conferente, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0",
                    GLOBAL_CODCOMM, codesoneroderoga, note_x, "1", "", datadocgiust, numdocgiust,
                    "2147483647", "@id_conf", "", "", "");
            strSQL.addAll(sqlUtil.strSQL);tipoSQL.addAll(sqlUtil.tipoinsSQL);lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);lastID.addAll(sqlUtil.lastID);
            tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);                  
            iterator++;
            lastID.add(false);
            tipoSQL.add("insert");
            // This captures the c_operazioni id before the c_movimenti insert runs. Both the
            // c_movimenti row and every c_movimenti_mx row use "@id_oper".
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";valore[iterator][0]="";
            iterator++;
            //INSERT C_MOVIMENTI
            String cod_prod_mx="";
            // Only the exact reply "#ERR" leaves cod_prod_mx empty; any other reply is used with
            // the text null removed.
            String res=ricerca.getMXProdottoFromProdotto(prodotto);
            if(!res.equals("#ERR"))
                cod_prod_mx=res.replace("null","");                   
            String stato_fisico="";                   
            String categoria=ricerca.getCategoriaProdottofromProdotto(prodotto);
            String tipo_um=ricerca.getUMfromCategoriaProdotto(categoria);
            String sian=ricerca.getSianAnaProdotto(prodotto);
            JSONArray ar=jsonUtil.strJsonToJSONArray(sian);
            Double massa = 0.0;
            Double volume_nominale = 0.0;
            // If several SIAN rows come back, the last one wins. With none, stato_fisico stays ""
            // and volume_nominale stays 0.0.
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");                        
            }                   
            double qtaKg1=0.0;
            double qtaL1=0.0;
            // Both quantities come from qta_netto. Only the kg value is rounded up when KG_ROUNDUP
            // is set, for example 100.2 gives kg 101 (via RoundUpCeiling) and L 100.2.
            qtaL1=Double.parseDouble(qta_netto);
            if(KG_ROUNDUP)
                qtaKg1= util.RoundUpCeiling(Double.parseDouble(qta_netto));
            else
                qtaKg1=Double.parseDouble(qta_netto);
            sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto, "", "", "", volume_nominale+"", qtaKg1+"", qtaL1+"",stato_fisico, GLOBAL_ICQRF,"B" , "0", GLOBAL_CODCOMM, cod_prod_mx, "", "", "", "", "", "", "", "", "", "", "");
            strSQL.addAll(sqlUtil.strSQL);tipoSQL.addAll(sqlUtil.tipoinsSQL);lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);lastID.addAll(sqlUtil.lastID);
            tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);                  
            iterator++;
            for(int i=0;i<docsMX.size();i++) {
                // Each entry is split on "|" and must have at least 7 fields: sigla, serie,
                // numero, data, tipo_mov, causale, magazzino. Numeric fields are floored, so "3.0"
                // becomes 3. A missing field throws ArrayIndexOutOfBoundsException.
                String[] a=docsMX.get(i).trim().split("\\|");
                String sigla=a[0];
                int seriex=(int)Math.floor(Double.parseDouble(a[1]));
                int numero=(int)Math.floor(Double.parseDouble(a[2]));
                int causale=(int)Math.floor(Double.parseDouble(a[5]));
                int magazzino=(int)Math.floor(Double.parseDouble(a[6]));
                // a[3] must start with yyyy?MM?dd. Characters 0-4, 5-7 and 8-10 are re-joined with
                // "-", so "2023/05/10 00:00" becomes "2023-05-10".
                String anno=a[3].substring(0,4);
                String mese=a[3].substring(5,7);
                String gg=a[3].substring(8,10);
                String data=anno+"-"+mese+"-"+gg;
                String tipo_mov=a[4];               
                // @id_oper goes into the SQL text (sqlUtil): bound as a value it is only a string
                sqlUtil.insert_c_movimenti_mx(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "@id_oper", sigla, seriex+"", numero+"", causale+"", magazzino+"", data, tipo_mov, GLOBAL_CODCOMM);
                strSQL.addAll(sqlUtil.strSQL);tipoSQL.addAll(sqlUtil.tipoinsSQL);lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);lastID.addAll(sqlUtil.lastID);
                tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }              
        }
        // All statements go in one request; the later ones refer to @id_conf and @id_oper, which
        // earlier statements of that same request set.
        String strJson=util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+strJson);
        // The numerator is advanced only after the insert batch succeeds. It is not in the same
        // batch, so a failed update leaves the movement inserted while the method returns false
        // without an alert.
        if(!data_select.contains("#ERR:")) {
            rt=true;
            tipoSQL = new ArrayList<>();
            strSQL = new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            lastID = new ArrayList<>();   
            tipo_ins = new String[2][6];
            valore = new String[2][6];
            // The year comes from data_oper, so a conferimento dated in a new year updates that
            // year's numerator row.
            String anno=String.valueOf(LocalDate.parse(data_oper).getYear());
            lastID.add(false);
            tipoSQL.add("update");
            strSQL.add("UPDATE numeratori SET numeratore=? WHERE azienda=? AND icqrf=? AND sotto_az=? AND anno=? AND tipo='CONF' AND serie=? ");
            lenghtBidimensionalArray.add(6);
            tipo_ins[0] = new String[]{"string", "string", "string", "string", "string", "string"};
            valore[0] = new String[]{numeratore, GLOBAL_AZIENDA, GLOBAL_ICQRF, GLOBAL_SOTTOAZZ, anno, serie};
            strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:"))  {              
                //ok
            } else {
                return false;                                
            }
        }  
        else {
            // On failure no counter update is sent, and annullaDocsMX below cancels the documents
            // created for this save.
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);   
             
        }
        if (!rt) {
            annullaDocsMX();
        }
        return rt;
    }

  /**
   * Rewrites an existing movement. It first reads the external documents linked through
   * c_operazioni and asks deleteDocMexal to remove them. If getOperazioneConfSIAN is false, the
   * old c_operazioni, c_movimenti_mx and f_movimenti rows are deleted and inserted again, with
   * c_operazioni and c_movimenti only when the net is not 0; otherwise only f_movimenti is updated
   * in place. docsMX rows follow in both cases, all in one request, and the counter is raised
   * afterwards when the number passes it.
   */
  private boolean update(String id, String data_oper, String conferente, String prodotto, String qta_lordo, String qta_netto, String tara,
		String raccolte_macchina, String note, String nr_scelta, String grado_babo,
		String qta_maxkg, String superokg, String qta_giaconf, String supero, String vigneto,
		String tipo_raccolta, String stato_uva, String time, String numeratore, String cod_varieta,	String percpiu, String percmeno,	
		String massa_volumica, String at, String ph, String grado_min, String qta_totale, String obbiettivo, String numdocgiust,String datadocgiust, String serie, String prezzo, String classificazione,String attaa, String riobbiettivo,String obbiettivoliqui,String numero_pesata) throws JSONException, IOException,FileNotFoundException,URISyntaxException{
  int iterator=0;
  
  boolean rt = false;
  // SIAN_INVIO_VASI and KG_ROUNDUP must be present in the parameters; a missing key throws
  // NullPointerException from toString.
  HashMap map = FXMLDocumentController.util.getParameters();
  boolean SIAN_INVIO_VASI = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
  boolean KG_ROUNDUP=Boolean.parseBoolean(map.get("KG_ROUNDUP").toString());
  // These locals shadow the fields of the same name, so everything this method builds and sends
  // comes from the locals, not the fields.
  List<String> tipoSQL = new ArrayList<>();
  List<String> strSQL = new ArrayList<>();
  List<Integer> lenghtBidimensionalArray = new ArrayList<>();
  List<Boolean> lastID = new ArrayList<>();
  String strJson = "";
  
  String data_select="";
  String[][] tipo_ins = null;
  String[][] valore =null;
  // Whether this operation was already sent to SIAN decides below between deleting and reinserting
  // the rows or updating f_movimenti in place.
  boolean operconf=FXMLDocumentController.ricerca.getOperazioneConfSIAN(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF, id);
   int num_righe=5+2+docsMX.size();

  if(!operconf)
   num_righe+=4;
  else
  num_righe+=2;
  
  if(!qta_netto.equals("0")) {
  num_righe+=3+docsMX.size();
  }
  // Rows are sized from the row count worked out above: 5 + 2 + docsMX.size(), plus 4 when
  // operconf is false or 2 when it is true, plus 3 + docsMX.size() when qta_netto is not "0".
  // Example: two docsMX entries, operconf false, qta_netto "120" gives 9 + 4 + 5 = 18 rows. The 78
  // columns bound how many parameters one statement can carry.
  tipo_ins = new String[num_righe][78];
  valore = new String[num_righe][78];
  
  strSQL = new ArrayList<>();
  tipoSQL = new ArrayList<>();
  lastID = new ArrayList<>();

  lastID.add(false);
  strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=(SELECT id FROM c_operazioni WHERE id_conferimento=?)");
  tipoSQL.add("select");
  // The select binds one int parameter, the movement id used in the subquery, so its length entry
  // is 1.
  List<Integer> lenghtSelect = new ArrayList<>();
  lenghtSelect.add(1);
    
  // This first request only reads the c_movimenti_mx rows tied to the conferimento through
  // c_operazioni, so the matching documents can be removed on the other side before the rows
  // themselves are rewritten.
  strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, new String[][]{{"int"}},new String[][]{{id}},lastID,lenghtSelect);

  data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
 
  if (data_select.contains("#ERR:")) {
      FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
      return false;
  }	   
 
  if(!data_select.equals("[]")){
//Procedo con la cancellazione dei documenti mexal relativi al conferimento che si sta cancellando
   JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

   // Parallel arrays, one index per document, filled from the rows and passed together to
   // deleteDocMexal; the date loses its dashes as in elimina.
   int mx_num[]=new int[arrayJson.length()];
   String mx_data[]=new String[arrayJson.length()];
   String mx_cod_cli[]=new String[arrayJson.length()];
   String mx_sigla[]=new String[arrayJson.length()];
   int mx_ser[]=new int[arrayJson.length()];
   int mx_mag[]=new int[arrayJson.length()];
        
for(int i=0;i<arrayJson.length();i++){
JSONObject rec=arrayJson.getJSONObject(i);

mx_sigla[i]=rec.getString("mx_doc_sigla");
mx_data[i]=rec.getString("mx_doc_data").replace("-","");
mx_mag[i]=rec.getInt("mx_doc_magazzino");
mx_num[i]=rec.getInt("mx_doc_num");
mx_ser[i]=rec.getInt("mx_doc_ser");
mx_cod_cli[i]=rec.getString("mx_doc_clifor");


}

String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
 // A "DOCUMENTO NON TROVATO" reply is accepted like "#OK:", so a document that is already gone
 // does not stop the update. Any other reply only raises a warning and the update still goes on.
 if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")){
   FXMLDocumentController.util.alertWindow(Alert.AlertType.WARNING, "ATTENZIONE", "",err);
  } 
 
}
//FINE CANCELLAZIONE DOCUMENTI MEXAL DERIVANTI DA QUESTO CONFERIMENTO
   strSQL = new ArrayList<>();
   // Fresh lists for the main batch, which does not include the select sent above.
   // lenghtBidimensionalArray is not recreated here because nothing has been added to it yet.
   tipoSQL = new ArrayList<>();
   lastID = new ArrayList<>();

   // Starts as the movement id and is replaced by @id_conf once f_movimenti has been inserted
   // again.
   String id_r=id+"";
   // When operconf is false, the rows are deleted and inserted again instead of updated. The three
   // DELETEs must come before the inserts, and every entry appended to strSQL must be matched by
   // one entry in tipoSQL, lastID and lenghtBidimensionalArray and by one row of tipo_ins/valore,
   // with iterator kept in step.
   if(!operconf){//PROCEDO ELIMINANDO LE VECCHIE RIGHE
    lastID.add(false);
    // Each delete binds the movement id as a single int parameter.
    strSQL.add("DELETE FROM c_operazioni WHERE id_conferimento=?");
    tipoSQL.add("delete");
    lenghtBidimensionalArray.add(1);
    tipo_ins[iterator][0]="int";
    valore[iterator][0]=id;
    iterator++;
   
    lastID.add(false);
    strSQL.add("DELETE FROM c_movimenti_mx WHERE id_oper=?");
    tipoSQL.add("delete");
    lenghtBidimensionalArray.add(1);
    tipo_ins[iterator][0]="int";
    valore[iterator][0]=id;
    iterator++;
	
	lastID.add(false);
    strSQL.add("DELETE FROM f_movimenti WHERE id=?");
    tipoSQL.add("delete");
    lenghtBidimensionalArray.add(1);
    tipo_ins[iterator][0]="int";
    valore[iterator][0]=id;
    iterator++;

	//rinserisco in f_movimenti
	   FXMLDocumentController.sqlUtil.insert_f_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, data_oper, conferente, prodotto, qta_lordo, qta_netto, tara, note, nr_scelta, grado_babo, qta_maxkg, superokg, qta_giaconf, supero, vigneto, tipo_raccolta, stato_uva, time, numeratore, cod_varieta, percpiu, percmeno, massa_volumica, at, ph, grado_min, qta_totale, obbiettivo, numdocgiust,
                        datadocgiust, serie, prezzo, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "false", "false", "false", "false", "false", "false", "false", "false", "false",
                        "false", "", "", "false", "", "", "", "", "", classificazione, attaa, riobbiettivo,
                        obbiettivoliqui, numero_pesata);
            // sqlUtil leaves the reinsert in its shared lists; they are copied before the next
            // sqlUtil call replaces them.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            // This takes the statement that sqlUtil just built. The row is replaced with arrays
            // whose length is set by sqlUtil, not by the 78 columns allocated above.
            tipo_ins[iterator] =FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] =FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);

    iterator++;


   //rinserisco in c_operazioni
   lastID.add(false);
   tipoSQL.add("insert");
   // This captures the id of the f_movimenti row inserted just before. It must run straight after
   // that insert, or LAST_INSERT_ID() would return another row's id. It has no parameters, so its
   // length is 0.
   strSQL.add("SET @id_conf:=(LAST_INSERT_ID());");
   lenghtBidimensionalArray.add(0);
   tipo_ins[iterator][0]="";
   valore[iterator][0]="";
   iterator++;
   // From here on the c_operazioni insert refers to the new row through the SQL variable name
   // instead of the old id.
   id_r="@id_conf";
   // When the net quantity is exactly "0", no c_operazioni row and no load movement is created.
   // The row estimate above leaves those 3 rows out in the same case.
   if(!qta_netto.equals("0")) {//non genero movimenti di carico se il valore è zero
   
   String note_x="";
   String codesoneroderoga="";
   // The code "3" is set only when both the date and the number of the justifying document are
   // filled in.
   if(!datadocgiust.equals("") && !numdocgiust.equals("")) {
	   codesoneroderoga="3";
   }
   
   
   FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "AQ",
                            data_oper, "0", "CONF", "0", "0", "0", "0", conferente, "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, codesoneroderoga, note_x,
                            "1", "", datadocgiust, numdocgiust, "2147483647", id_r, "", "", "");  
   strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
   tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
   lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
   lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
   tipo_ins[iterator] =FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
   valore[iterator] =FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
   iterator++;
   
   //CREO SUBITO L'ISTANZA C_MOVIMENTI
   
   lastID.add(false);
   tipoSQL.add("insert");
   // This captures the id of the c_operazioni row just inserted. Later statements use "@id_oper"
   // to reference it, so nothing may be inserted in between.
   strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
   lenghtBidimensionalArray.add(0);
   tipo_ins[iterator][0]="";
   valore[iterator][0]="";
   
   iterator++;
   
   // A reply equal to "#ERR" leaves the external product code empty; anything else is kept with
   // the text null removed.
   String cod_prod_mx="";
   String res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
   if(!res.equals("#ERR"))
   cod_prod_mx=res.replace("null", "");
    
    //1)recupero dati per form CODICE VARIETA MEXAL e stato fisico
  
   String stato_fisico="";

   String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
   String tipo_unita_misura=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
       
   String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
   JSONArray sianArray=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
   Double massa=0.00;
   Double volume_nominale=0.00;
   // If the SIAN lookup returns more than one record, the last one wins. If it returns none,
   // stato_fisico stays empty and massa and volume_nominale stay 0.
   for(int j=0;j<sianArray.length();j++){
		// Get the JSONObject from the JSON array.
		JSONObject obj = sianArray.getJSONObject(j);
		stato_fisico=obj.getString("sian_cod_stato_fisico");   
        massa=obj.getDouble("sian_massa_volumica");  
        volume_nominale=obj.getDouble("sian_volume_nominale"); 
		                 
	}
           
   double qtaKg1=0.00;
   double qtaL1=Double.parseDouble(qta_netto);
   // With KG_ROUNDUP set, the kilogram quantity goes through RoundUpCeiling, while the litre
   // quantity always keeps the raw qta_netto value.
   if(KG_ROUNDUP)
   qtaKg1=FXMLDocumentController.util.RoundUpCeiling(Double.parseDouble(qta_netto));
   else
   qtaKg1=Double.parseDouble(qta_netto);
   		// The movement line refers to the new operation through @id_oper and carries the nominal
   		// volume from the SIAN data and the kilogram and litre quantities.
   		FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto, "","", "",volume_nominale+"",qtaKg1+"", qtaL1+"", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                            cod_prod_mx, "", "", "", "", "", "", "", "", "", "", "");
		strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] =FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] =FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
   
        iterator++;
        
   }
   } else {// SOLO UPDATE SU F_MOVIMENTI
    // Only f_movimenti is updated here, by id; no statement in this branch touches c_operazioni or
    // c_movimenti.
    FXMLDocumentController.sqlUtil.update_f_movimenti(String.valueOf(id), data_oper, conferente, prodotto, qta_lordo, qta_netto, tara, note, nr_scelta, grado_babo, qta_maxkg, superokg, qta_giaconf, supero, vigneto, tipo_raccolta, stato_uva, time, numeratore, cod_varieta, percpiu, percmeno, massa_volumica, at, ph, grado_min, qta_totale, obbiettivo, numdocgiust, datadocgiust, serie, prezzo, classificazione, attaa, riobbiettivo, obbiettivoliqui);
    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
    tipo_ins[iterator] =FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
    valore[iterator] =FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
	iterator++;
   
  }
   

  // Each docsMX entry is split on "|": sigla|serie|numero|date
  // yyyy-MM-dd|tipo_mov|causale|magazzino (Utility.createDocMX). The numeric parts are floored, so
  // "3.0" becomes 3. An entry with fewer than 7 parts, or a shorter date, throws.
  for(int i=0;i<docsMX.size();i++){
	   String[] parts = docsMX.get(i).trim().split("\\|");
	    
	   
	   String sigla=parts[0];
	   int seriex=(int)Math.floor(Double.parseDouble(parts[1]));
	   int numero=(int)Math.floor(Double.parseDouble(parts[2]));
	   int causale=(int)Math.floor(Double.parseDouble(parts[5]));
	   int magazzino=(int)Math.floor(Double.parseDouble(parts[6]));
       String anno=parts[3].substring(0, 4);
       String mese=parts[3].substring(5, 7);
       String gg=parts[3].substring(8, 10);
       String data=anno+"-"+mese+"-"+gg;
       String tipo_mov=parts[4];
	   
	   
	   
        // @id_oper goes into the SQL text (sqlUtil): bound as a value it is only a string
        FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, seriex+"", numero+"", causale+"", magazzino+"", data, tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] =FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] =FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
    	iterator++;
    
}

   // Every statement built so far goes out in one request. Any "#ERR:" reply shows an error and
   // makes the method return false.
   strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
   data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
   if (!data_select.contains("#ERR:"))
  rt =true;
   else
   {
    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
    return false;
   }	 
   
   // The CONF counter for the series and year is only moved forward, never back, so editing an
   // older number leaves a higher counter as it is. Both values are parsed as integers, so a
   // non-numeric value throws.
   if(Integer.parseInt(getLastNumero(data_oper,serie))<Integer.parseInt(numeratore) )
   {
       // Reached when numeratore exceeds what getLastNumero returns, which is the stored counter
       // plus one: a stored 10 gives 11, so number 12 writes 12, while number 11 leaves the
       // counter at 10.
       tipoSQL = new ArrayList<>();
       strSQL = new ArrayList<>();
       lenghtBidimensionalArray = new ArrayList<>();
       lastID = new ArrayList<>();
       tipo_ins = new String[2][6];
       valore = new String[2][6];
       // The year comes from data_oper, which must be ISO yyyy-MM-dd or LocalDate.parse throws.
       String anno=String.valueOf(LocalDate.parse(data_oper).getYear());
       
      lastID.add(false);
      tipoSQL.add("update");              
      strSQL.add("UPDATE numeratori SET numeratore=? WHERE azienda=? AND icqrf=? AND sotto_az=? AND anno=? AND tipo='CONF' AND serie=? ");
      lenghtBidimensionalArray.add(6);
      // The values follow the placeholders: the new number first, then the five WHERE values; all
      // six are typed as strings below.
      valore[0][0]=numeratore;
      valore[0][1]=FXMLDocumentController.GLOBAL_AZIENDA;
      valore[0][2]=FXMLDocumentController.GLOBAL_ICQRF;
      valore[0][3]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
      valore[0][4]=anno;
      valore[0][5]=serie;
      tipo_ins[0][0]="string";
      tipo_ins[0][1]="string";
      tipo_ins[0][2]="string";
      tipo_ins[0][3]="string";
      tipo_ins[0][4]="string";
      tipo_ins[0][5]="string";

         strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
         data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
         if (!data_select.contains("#ERR:"))
         rt =true;
         else
         {
         rt =false;
         }
    }
    	  
   
   
   
  return rt;
    
}

  /**
   * Opens the member registry for the supplier code in the form, in a tab of the enclosing
   * TabPane. An existing tab for this company context is reloaded and selected; otherwise a new
   * tab is created, recorded in Wbs.openTabs and removed from it when closed. An empty code does
   * nothing.
   */
  @FXML
    void btnApriAnagrafica(ActionEvent event) throws IOException, JSONException {
        
        String oper="Socio";
        // Joins azienda, sotto_az, icqrf, GLOBAL_CODCOMM and the warehouse with no separator, so
        // the key differs for each working context.
        String chiave=FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;
        String codice=editText_conferente.getText().trim();
        
		if(!codice.equals("")) {
        
		// The key joins the current company context with the FXML name, so only one socio tab is
		// open per context. An existing tab gets fresh content and is brought to the front.
		Tab openTab = Wbs.openTabs.get(chiave+"ConfTabellaSocio.fxml");
		if(openTab != null){
			// Loading again gives the tab fresh content with a new controller, which then receives
			// the code.
			final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/ConfTabellaSocio.fxml"));
			openTab.setContent((Node) loader.load());
			ConfTabellaSocioController controller=(ConfTabellaSocioController)loader.getController();
			controller.setModificaSocioEsterno(codice);
						               	
			TabPane tabPane = openTab.getTabPane();
			tabPane.getSelectionModel().select(openTab);

		} else {
               				
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/ConfTabellaSocio.fxml"));
				Parent contentPane = (Parent) loader.load();
				
				ConfTabellaSocioController controller=(ConfTabellaSocioController)loader.getController();
			    controller.setModificaSocioEsterno(codice);
			    
				Tab tab=new Tab("TABELLA SOCIO");
				tab.setContent(contentPane);
				// This assumes the anchorpane's grandparent is the TabPane. Any other layout makes
				// this cast fail.
				TabPane pane=(TabPane)anchorpane.getParent().getParent();
				pane.getTabs().add(tab);
				pane.getSelectionModel().select(tab);
				
				Wbs.openTabs.put(chiave+"ConfTabellaSocio.fxml", tab);
				
                // The tab's entry is removed when it closes, so the next request opens a new tab
                // instead of reusing a closed one.
                tab.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                    	Wbs.openTabs.remove(chiave+"ConfTabellaSocio.fxml");
                    }
                });

			}
		}
		
        
    }

    /**
     * Returns the nearest TabPane above node, starting from its parent, so node itself is never
     * tested.
     */
    private TabPane findTabPaneForNode(Node node) {
        TabPane tabPane = null;

        // The search climbs from the node's parent and stops at the first TabPane found. It
        // returns null if there is none.
        for (Node n = node.getParent(); n != null && tabPane == null; n = n.getParent()) {
            if (n instanceof TabPane) {
                tabPane = (TabPane) n;
            }
        }
        return tabPane;
    }

  @FXML
    void btnStampa(ActionEvent event) throws IOException, JSONException {
        ColumnTableMovimentiConferimenti obj =table.getSelectionModel().getSelectedItem();
        if(obj!=null){
            wd = new WorkIndicatorDialog<>(editText_at.getScene().getWindow(), "Caricamento in corso...");            
            wd.addTaskEndNotification(result -> {
                System.out.println(result);
                wd = null;
            });
            // The print job runs inside the work-indicator dialog. Exceptions are printed and
            // swallowed, so the task always ends with result 1, and wd is cleared in the end
            // notification.
            wd.exec("123", inputParam -> {
                try{
                stampa(obj.getColumn_id());
                }catch(Exception ex){
                    System.out.println(ex.toString());
                }
                return new Integer(1);
            });
        }
    }

    /**
     * Prints the delivery receipt for a movement id. It reads the movement with its supplier, then
     * the company data through a separate datiAzienda#@ request, pairs 20 keys with 20 values by
     * position, asks the server to fill cedolino_conf.jrxml and downloads the file name it
     * returns. A failed read leaves its fields empty after an alert, and printing still goes on.
     */
    private void stampa(int id) throws JSONException, IOException {
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String data_oper = "";
        String ora_oper = "";
        String conferente = "";
        String qta_netto = "";
        String qta_lordo = "";
        String azienda_ragsoc = "";
        String azienda_indirizzo = "";
        String azienda_piva = "";
        String azienda_cap = "";
        String azienda_comune = "";
        String azienda_codfisc = "";
        String tara = "";
        String grado_babo = "";
        String varieta = "";
        String numero = "";
        String tipo_raccolta = "";
        String stato_uva = "";
        String percpiu = "";
        String percmeno = "";
        String obbiettivo = "";
        String rag_soc = "";
        String nome = "";
        String cognome = "";
        String piva = "";
        String indirizzo = "";
        String cap = "";
        String localita = "";
        String prodotto = "";
        String provincia = "";
        // The supplier is joined on code, azienda and sotto_az; a missing supplier leaves its
        // columns null, which become empty, and IFNULL sends 0 for a missing grade.
        String str = "SELECT a.prodotto,a.numeratore,a.data_oper,a.ora_oper,a.conferente,a.qta_netto,a.qta_lordo,a.tara,IFNULL(a.grado_babo,0) AS grado_babo,a.cod_varieta,a.tipo_raccolta,"
                + "a.stato_uva,a.percpiu,a.percmeno,a.obbiettivo,b.rag_soc,b.nome,b.cognome,b.p_iva,b.indirizzo,b.cap,b.localita,b.provincia "
                + " FROM f_movimenti AS a LEFT JOIN gen_ana_clifor AS b ON a.conferente=b.codice AND a.azienda=b.azienda "
                + " AND a.sotto_az=b.sotto_az WHERE a.id=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    data_oper = rec.get("data_oper").toString().replace("null", "");
                    ora_oper = rec.get("ora_oper").toString().replace("null", "");
                    conferente = rec.get("conferente").toString().replace("null", "");
                    qta_netto = rec.get("qta_netto").toString().replace("null", "");
                    qta_lordo = rec.get("qta_lordo").toString().replace("null", "");
                    tara = rec.get("tara").toString().replace("null", "");
                    grado_babo = rec.get("grado_babo").toString().replace("null", "");
                    varieta = rec.get("cod_varieta").toString().replace("null", "");
                    numero = rec.get("numeratore").toString().replace("null", "");
                    tipo_raccolta = rec.get("tipo_raccolta").toString().replace("null", "");
                    stato_uva = rec.get("stato_uva").toString().replace("null", "");
                    percpiu = rec.get("percpiu").toString().replace("null", "");
                    percmeno = rec.get("percmeno").toString().replace("null", "");
                    obbiettivo = rec.get("obbiettivo").toString().replace("null", "");
                    rag_soc = rec.get("rag_soc").toString().replace("null", "");
                    nome = rec.get("nome").toString().replace("null", "");
                    cognome = rec.get("cognome").toString().replace("null", "");
                    piva = rec.get("p_iva").toString().replace("null", "");
                    indirizzo = rec.get("indirizzo").toString().replace("null", "");
                    cap = rec.get("cap").toString().replace("null", "");
                    localita = rec.get("localita").toString().replace("null", "");
                    provincia = rec.get("provincia").toString().replace("null", "");
                    prodotto = rec.get("prodotto").toString().replace("null", "");

                } catch (Exception ex) {
                    util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
        }
        // A different server command, followed by the company code, returns the company record;
        // the last record returned fills the header fields.
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "datiAzienda#@" + GLOBAL_AZIENDA);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    azienda_ragsoc = rec.get("ragsoc").toString().replace("null", "");
                    azienda_indirizzo = rec.get("indirizzo").toString().replace("null", "");
                    azienda_piva = rec.get("piva").toString().replace("null", "");
                    azienda_cap = rec.get("cap").toString().replace("null", "");
                    azienda_comune = rec.get("comune").toString().replace("null", "");
                    azienda_codfisc = rec.get("codfisc").toString().replace("null", "");

                } catch (Exception ex) {
                    util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
        }

        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();

        // Keys and values are matched by position, so a new key needs its value at the same index
        // in the value list below.
        key.add("RAG_SOC");
        key.add("N_BOLLETTA");
        key.add("DATA_OPER");
        key.add("INDIRIZZO");
        key.add("PARTITA_IVA");
        key.add("MAGAZZINO");

        key.add("CONF_CODICE");
        key.add("CONF_RAGSOC");
        key.add("CONF_INDIRIZZO");
        key.add("CONF_ART");
        key.add("CONF_UM");
        key.add("CONF_QTA");
        key.add("CONF_TARA");
        key.add("CONF_LORDO");
        key.add("CONF_STATOPROD");
        key.add("CONF_VARIETA");
        key.add("CONF_GB");
        key.add("CONF_OBBIETTIVO");
        key.add("CONF_PERCPIU");
        key.add("CONF_PERCMENO");

        value.add(azienda_ragsoc);
        value.add(numero);
        value.add(data_oper);
        value.add(azienda_indirizzo);
        value.add(azienda_piva);
        value.add(GLOBAL_MAGAZZINO);
        value.add(conferente);
        value.add(rag_soc);
        value.add(indirizzo);
        value.add(prodotto);
        // The unit is always the literal Kg.
        value.add("Kg");
        value.add(qta_netto);
        value.add(tara);
        value.add(qta_lordo);
        value.add(stato_uva);
        value.add(varieta);
        value.add(grado_babo);
        value.add(obbiettivo);
        value.add(percpiu);
        value.add(percmeno);
        
        String nomeFileJRXML = "cedolino_conf.jrxml";

        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, 1, "");
        // The render request carries the JSON built by JSONjr, and the reply is passed to
        // downloadFileTemp as the file name.
        String nomeFile = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "JasperReport#@" + resp);
        util.downloadFileTemp(nomeFile);
    }

    /**
     * Opens the product search only when a supplier code and a vineyard are set. After a product
     * is picked it fills the code and recomputes the maximum producible and already-delivered
     * quantities, by variety or by objective as checkIfSceltaOrObbiettivo decides for the
     * supplier.
     */
    @FXML
    void btnCercaArticolo(ActionEvent event) throws IOException, JSONException {
        String cod_forn = editText_conferente.getText().trim();    
        String vigneto="";
        if(cmbx_vigneto.getSelectionModel().getSelectedItem()!=null){
            vigneto=cmbx_vigneto.getSelectionModel().getSelectedItem().getCodice().replace("null","");
        }
        // With no supplier or no vineyard the button does nothing.
        if (!cod_forn.equals("") && !vigneto.equals("")) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.
                    <SearchProdottoController_2>getController();
            if (cmbx_varieta.getSelectionModel() == null) {
               return;
            }
            
            if(checkIfSceltaOrObbiettivo(editText_conferente.getText().trim())){
                controller.setSearch("", " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=1) "
                    + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=2) "
                    + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=3) "
                    + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=200) "
                    + " ) ", ""); 
            }else{
                String cod_class="";
                if(cmbx_attaa.getSelectionModel().getSelectedItem()!=null){
                    cod_class=cmbx_attaa.getSelectionModel().getSelectedItem().getCodice();
                }else{
                    cod_class=cmbx_classificazione.getSelectionModel().getSelectedItem().getCodice();
                }
                controller.setSearch("", " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=1) "
                    + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=2) "
                    + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=3) "
                    + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=200) "
                    + " ) ", ""); 
            }
            
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codice = controller.getCodice();
            // An empty code means the dialog closed without a choice, and the form is left as it
            // was.
            if (!codice.equals("")) {
                editText_articolo.setText(codice);
                
                String codvign="";
                if(cmbx_vigneto.getSelectionModel().getSelectedItem()!=null){
                    codvign=cmbx_vigneto.getSelectionModel().getSelectedItem().getCodice();
                }
                
                if(checkIfSceltaOrObbiettivo(editText_conferente.getText().trim())){
                    // Variety mode needs a selected variety; with none, getSelectedItem returns
                    // null and getCodice throws NullPointerException.
                    calcolaQtaMaxProducibile(cmbx_varieta.getSelectionModel().getSelectedItem().getCodice(), codvign,editText_conferente.getText().trim());
                    String varieta=cmbx_varieta.getSelectionModel().getSelectedItem().getCodice();
                    LocalDate dt=dtp_dataoper.getValue();
                    // dtp_dataoper must hold a date; toString on a null value throws.
                    calcolaQtaGiaConf(cod_forn, codvign, varieta,dt.toString());
                }else{
                    String cod_class="";
                    if(cmbx_attaa.getSelectionModel().getSelectedItem()!=null){
                        cod_class=cmbx_attaa.getSelectionModel().getSelectedItem().getCodice();
                    }else{
                        // In objective mode the classification combo is read only when cmbx_attaa
                        // has no selection.
                        cod_class=cmbx_classificazione.getSelectionModel().getSelectedItem().getCodice();
                    }
                    
                    String obb="";
                    if(cmbx_riobbiettivo.getSelectionModel().getSelectedItem()!=null){
                        obb=cmbx_riobbiettivo.getSelectionModel().getSelectedItem().toString().trim();
                    }
                    
                    calcolaQtaMaxProducibileObbiettivo(cod_class, codvign, cod_forn,obb);
                    LocalDate dt=dtp_dataoper.getValue();
                    // The empty variety drops the variety filter in calcolaQtaGiaConf, so every
                    // variety of the vineyard is summed.
                    calcolaQtaGiaConf(cod_forn, codvign, "",dt.toString());
                }
            }
                
        } 
        }

    /**
     * Fills maximum producible kg, excess kg and excess percent for a supplier's vineyard and
     * variety, counting only cadastral rows with data_mod null. The maximum sums plants times kg
     * per plant, and the excess sums supero percent of each row's maximum. Example: 1000 plants at
     * 2.5 kg give 2500 kg, and supero 20 adds 500 kg.
     */
    private void calcolaQtaMaxProducibile(String cod_varieta,String cod_vigna,String cod_forn) throws JSONException{
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();   
        String data_select = "";
        lastID.add(false);
        
        // The three codes pass through sqlString, while the company keys are concatenated as they
        // are.
        String str="SELECT c.nrpiante,c.kgpianta,SUM(c.nrpiante*c.kgpianta) AS qtamaxprod,c.supero,SUM((c.supero*(c.nrpiante*c.kgpianta))/100) AS supero_kg FROM f_ana_fornitore AS a "
                + "LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn "
                                + "LEFT JOIN f_ana_varieta AS c ON b.id=c.id_catastale "
                + " WHERE a.azienda='" + GLOBAL_AZIENDA + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + GLOBAL_ICQRF + "' AND c.cod_varieta='"+sqlString(cod_varieta)+"' AND a.cod_forn='"+sqlString(cod_forn)+"' AND b.cod_vigna='"+sqlString(cod_vigna)+"' AND ISNULL(b.data_mod) ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            // An aggregate without GROUP BY yields one row even when nothing matches; its null
            // sums then become empty fields.
            if(arrayJson.length()>0){
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        
                        editText_qtamaxprod.setText(rec.get("qtamaxprod").toString().replace("null",""));
                        editText_superokg.setText(rec.get("supero_kg").toString().replace("null",""));
                        editText_superoperc.setText(rec.get("supero").toString().replace("null", ""));
                        
                     
                    } catch (Exception ex) {
                        util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
                    }
                }
            }
        } else {
            util.alertWindow(AlertType.ERROR, "ERRORE","", data_select);
        }
    }

    /**
     * Objective-mode counterpart of calcolaQtaMaxProducibile: sums nr_ceppi times kg_ceppo over
     * the supplier's current cadastral rows for this vineyard and objective, and fills maximum,
     * excess percent and excess kg. Example: 800 at 3 kg give 2400 kg, and suppercdisc 10 gives
     * 240 kg of excess.
     */
    private void calcolaQtaMaxProducibileObbiettivo(String classificazione,String cod_vigna,String cod_forn,String cod_obbiettivo) throws JSONException{
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();   
        String data_select = "";
        lastID.add(false);
        
        String str="SELECT c.nr_ceppi,h.kg_ceppo,SUM(c.nr_ceppi*h.kg_ceppo) AS qtamaxprod,h.suppercdisc,SUM((h.suppercdisc*(c.nr_ceppi*h.kg_ceppo))/100) AS supero_kg FROM f_ana_fornitore AS a "
                + "LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn "
                + "LEFT JOIN f_obb_catastale AS c ON b.id=c.id_ana_cata "
                + " LEFT JOIN f_ana_obbiettivi AS h ON c.cod_obb=h.obbiettivo AND c.azienda=h.azienda AND c.sotto_az=h.sotto_az "
                + " WHERE a.azienda='" + GLOBAL_AZIENDA + "' ANd a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + GLOBAL_ICQRF + "' "
                + "AND  a.cod_forn='"+sqlString(cod_forn)+"' AND c.cod_vigna='"+sqlString(cod_vigna)+"' AND ISNULL(b.data_mod) AND c.cod_obb='"+sqlString(cod_obbiettivo)+"' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0){
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        editText_qtamaxprod.setText(rec.get("qtamaxprod").toString().replace("null",""));
                        editText_superoperc.setText(rec.get("suppercdisc").toString().replace("null",""));
                        editText_superokg.setText(rec.get("supero_kg").toString().replace("null", ""));
                    } catch (Exception ex) {
                        util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
                    }
                }
            }
        } else {
            util.alertWindow(AlertType.ERROR, "ERRORE","", data_select);
        }
    }

    /**
     * Escapes text for a single-quoted SQL literal: backslashes are doubled first, then single
     * quotes, so O'K becomes O''K and one backslash becomes two. A null stays null and is
     * concatenated as the text null.
     */
    private static String sqlString(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns the supplier's vineyards as code and description pairs, from cadastral rows with
     * data_mod null for the current company keys, in server order. There is no DISTINCT, so a
     * vineyard on two current cadastral rows appears twice. A row that fails to read is reported
     * and skipped; a server error returns an empty list.
     */
    private List<CodiceDescrizione> getVignetoFromConf(String cod) throws JSONException{
        List<CodiceDescrizione> ret=new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();   
        String data_select = "";
        lastID.add(false);
        
        String str="SELECT  f.descrizione,b.cod_vigna FROM f_ana_fornitore AS a "
                + "LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn "
                + "LEFT JOIN gen_vigneti_ana AS f ON b.cod_vigna=f.codice AND b.azienda=f.azienda AND b.sotto_az=f.sotto_az AND b.icqrf=f.icqrf "
                + "WHERE a.cod_forn='"+sqlString(cod)+"' AND ISNULL(b.data_mod) AND b.azienda='"+GLOBAL_AZIENDA+"' AND b.icqrf='"+GLOBAL_ICQRF+"' AND b.sotto_az='"+GLOBAL_SOTTOAZZ+"' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                        ret.add(new CodiceDescrizione(rec.getString("cod_vigna"), rec.getString("descrizione").replace("null", "")));
                } catch (Exception ex) {
                    util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
                }
            }
        } else {
            util.alertWindow(AlertType.ERROR, "ERRORE","", data_select);
        }
        return ret;
    }

    /**
     * Lists the varieties available for a supplier's vineyard. Each grouped row offers the variety
     * of the cadastral row, or, when that is empty, the variety of an objective linked to it, with
     * its description from sian_t_varieta. A second query reading varieties only through the
     * objectives runs when the single result compares equal to the empty string.
     */
    private List<CodiceDescrizioneComboBox> getVarietaFromVignetoConf(String cod_conf,String vigneto) throws JSONException{
        List<CodiceDescrizioneComboBox> ret = new ArrayList<CodiceDescrizioneComboBox>();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select="";
        lastID.add(false);

        String sql="SELECT  "
                + "c.cod_varieta,h.DESCRIZIONE,l.varieta,p.DESCRIZIONE AS varieta_descr FROM f_ana_fornitore AS a "
                +"LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn " 
                +"LEFT JOIN f_ana_varieta AS c ON b.id=c.id_catastale "   
                +"LEFT JOIN f_obb_catastale AS o ON b.id=o.id_ana_cata "   
                +"LEFT JOIN f_ana_obbiettivi AS l ON o.cod_obb=l.obbiettivo "    
                +"LEFT JOIN sian_t_varieta AS h ON c.cod_varieta=h.CODICE "   
                +"LEFT JOIN sian_t_varieta AS p ON l.varieta=p.CODICE "    
                +"WHERE a.cod_forn='"+ cod_conf+"' AND b.cod_vigna='"+vigneto+"' "
                    + "AND ISNULL(b.data_mod) AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+ FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+ FXMLDocumentController.GLOBAL_ICQRF + "' "
                +"GROUP BY cod_varieta,varieta";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);   
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0){
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        String cod_varieta =rec.getString("cod_varieta").replace("null", ""); 
                        String cod_varietadescrizione =rec.getString("descrizione").replace("null", ""); 
                        String varieta =rec.getString("varieta").replace("null", ""); 
                        String varieta_descr =rec.getString("varieta_descr").replace("null", ""); 
                        String codice = "";
                        String descrizione ="";

                        // The cadastral variety takes precedence; the objective's variety and
                        // description are used only when the cadastral code is empty.
                        if(!cod_varieta.equals("")) {
                            codice=cod_varieta;
                            descrizione=cod_varietadescrizione;
                        }else{
                            codice=varieta;
                            descrizione= varieta_descr;
                        }

                        ret.add(new CodiceDescrizioneComboBox(codice,descrizione));
                    } catch (Exception ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                    }
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        if(ret.size()==1 && ret.get(0).equals("")){
            ret = new ArrayList<CodiceDescrizioneComboBox>();
            tipoSQL = new ArrayList<String>();
            strSQL = new ArrayList<String>();
            lenghtBidimensionalArray = new ArrayList<Integer>();
            lastID = new ArrayList<Boolean>();
            data_select="";
            lastID.add(false);

            sql="SELECT  "
                    + "f.varieta,h.DESCRIZIONE FROM f_ana_fornitore AS a "
                    +"LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn " 
                    +"LEFT JOIN f_obb_catastale AS d ON b.id=d.id_ana_cata "  
                    +"LEFT JOIN f_ana_obbiettivi AS f ON d.azienda=f.azienda AND d.sotto_az=f.sotto_az AND d.icqrf=f.icqrf AND d.cod_obb=f.obbiettivo "
                    +"LEFT JOIN sian_t_varieta AS h ON f.varieta=h.CODICE "
                    +"WHERE a.cod_forn='"+ cod_conf+"' AND b.cod_vigna='"+vigneto+"' "
                        + "AND ISNULL(b.data_mod) AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+ FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+ FXMLDocumentController.GLOBAL_ICQRF + "' "
                    +"GROUP BY f.varieta";
            strSQL.add(sql);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);   
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        ret.add(new CodiceDescrizioneComboBox(rec.getString("varieta"),rec.getString("descrizione")));
                    } catch (Exception ex) {
                        Wbs.log.error("Class:ConfConferimentiController - "+ FXMLDocumentController.GLOBAL_UTENTE+" - initialize()"+ex.toString());
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                    }
                }
            }else{
                Wbs.log.error("Class:ConfConferimentiController - "+ FXMLDocumentController.GLOBAL_UTENTE+" - initialize()"+data_select);
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
            }
        }
        return ret;    
    }

    /**
     * Lets the user pick a supplier in a modal dialog. For a chosen code it applies the same steps
     * as settaConferente and also writes the code into the field; an empty code leaves the form as
     * it was.
     */
    @FXML
    void btnCercaConferente(ActionEvent event) throws IOException, JSONException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaConferenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CONFERENTI");            
        stage.setScene(new Scene((Pane)loader.load()));
        RicercaConferentiController controller =((RicercaConferentiController)loader.getController());
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        if (!codice.equals("")) {
            if(checkifconfkm(codice)){
                editText_numdocgiust.setVisible(false);
                dtp_datadocgiust.setVisible(false);
                editText_numdocgiust.setManaged(false);
                dtp_datadocgiust.setManaged(false);
            }else{
                editText_numdocgiust.setVisible(true);
                dtp_datadocgiust.setVisible(true);
                editText_numdocgiust.setManaged(true);
                dtp_datadocgiust.setManaged(true);
            }
            // The vineyard list is cleared before the new code is written, so no item of the
            // previous supplier stays.
            cmbx_vigneto.getItems().clear();
            editText_conferente.setText(codice);
            cmbx_varieta.getSelectionModel().selectFirst();
            lista_varieta.clear();
            List<CodiceDescrizione> vigneti =getVignetoFromConf(codice);
            for (int i=0;i<vigneti.size();i++){
                cmbx_vigneto.getItems().add(vigneti.get(i));
            }
        }
    }

    /**
     * Returns whether the supplier's entrokm column parses as true; Boolean.parseBoolean ignores
     * case. No row, another value or a server error give false. A true result makes the callers
     * hide the justifying document number and date.
     */
    private boolean checkifconfkm(String cod) throws JSONException{
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select="";
        lastID.add(false);
        
        String sql="SELECT entrokm FROM f_ana_fornitore WHERE cod_forn='"+cod+"' AND icqrf='"+  FXMLDocumentController.GLOBAL_ICQRF+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);   
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret=Boolean.parseBoolean(rec.getString("entrokm"));
                } catch (Exception ex) {
                    Wbs.log.error("Class:ConfConferimentiController - "+ FXMLDocumentController.GLOBAL_UTENTE+" - initialize()"+ex.getMessage());
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            Wbs.log.error("Class:checkifconfkm - "+ FXMLDocumentController.GLOBAL_UTENTE+" - initialize()"+data_select);
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
        return ret;
    }

    /**
     * Decides the delivery mode for a supplier: true, by variety, when at least one f_ana_varieta
     * row hangs off its cadastral rows; false, by objective, otherwise or on error. Unlike the
     * other lookups it does not filter on data_mod.
     */
    private boolean checkIfSceltaOrObbiettivo(String cod) throws JSONException{
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select="";
        lastID.add(false);
        
        // rows is a reserved word since MariaDB 10.2: quoted
        String sql="SELECT COUNT(c.id) AS `rows` FROM f_ana_fornitore AS a "
                    +"LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn " 
                    +"LEFT JOIN f_ana_varieta AS c ON b.id=c.id_catastale " 
                    +"WHERE a.cod_forn='"+cod+"' AND a.icqrf='"+  FXMLDocumentController.GLOBAL_ICQRF+"' "
                            + "AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);   
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // COUNT(c.id) skips the nulls produced by the LEFT JOINs, so cadastral rows
                    // without any variety count 0.
                    int count=rec.getInt("rows");
                    if(count>0){
                        ret = true;
                    }
                } catch (Exception ex) {
                    Wbs.log.error("Class:ConfConferimentiController - "+ FXMLDocumentController.GLOBAL_UTENTE+" - initialize()"+ex.getMessage());
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            Wbs.log.error("Class:checkifconfkm - "+ FXMLDocumentController.GLOBAL_UTENTE+" - initialize()"+data_select);
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
        return ret;
    }

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {

		// Sets the form up in order: the table columns, the numeric filters, default date and
		// time, the list bindings and the listeners, and then the data loads deferred through
		// runLater.
		try {
			HashMap lis = FXMLDocumentController.util.getParameters();
			// The parameter is read as an Integer and negated, so 30 becomes -30 for refreshLista.
			// A missing key or a value of another type throws, and the catch at the end logs it
			// and skips the rest of the setup.
			WBS_SHOW_LISTE_OPERAZIONI = -1 * (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
			cmbx_attaa.getSelectionModel().selectFirst();
			cmbx_classificazione.getSelectionModel().selectFirst();

			// PropertyValueFactory looks the names up on the row class, so a renamed getter leaves
			// its column empty instead of failing.
			column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
			column_articolo.setCellValueFactory(new PropertyValueFactory<>("column_articolo"));
			column_conferente.setCellValueFactory(new PropertyValueFactory<>("column_conferente"));
			column_dataoper.setCellValueFactory(new PropertyValueFactory<>("column_dataoper"));
			column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
			column_serie.setCellValueFactory(new PropertyValueFactory<>("column_serie"));
			column_numero.setCellValueFactory(new PropertyValueFactory<>("column_numero"));
                        
			// Matches an empty string, digits, or digits followed by a dot and optional digits:
			// 12, 12. and 12.5 pass, while .5, -1, 1,5 and 1.2.3 are rejected.
			Pattern decimalPattern = Pattern.compile("\\d*|\\d+\\.\\d*");

			// The filter checks the whole text as it would be after the edit; returning null
			// rejects the edit, so typing or pasting an invalid value leaves the field unchanged.
			TextFormatter qtaLordoFormatter = new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter qtaTaraFormatter= new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter qtaNettoFormatter = new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter massaVolFormatter = new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter gradoMinFormatter = new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter percMenoFormatter = new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter percPiuFormatter = new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter phFormatter = new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter qtaMaxProdFormatter = new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter qtaGiaConfFormatter= new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter numeratoreFormatter= new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter superoKgFormatter= new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter superoPercFormatter= new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter serieFormatter = new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter prezzoFormatter = new TextFormatter<String>(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);

			// Only these fields are filtered; editText_gradobabo and editText_at get no formatter
			// and accept any text.
			editText_prezzo.setTextFormatter(prezzoFormatter);
			editText_serie.setTextFormatter(serieFormatter);
			editText_qtaNetto.setTextFormatter(qtaNettoFormatter);
			editText_qtaTara.setTextFormatter(qtaTaraFormatter);
			editText_qtaLordo.setTextFormatter(qtaLordoFormatter);
			editText_qtagiaconf.setTextFormatter(qtaGiaConfFormatter);
			editText_numeratore.setTextFormatter(numeratoreFormatter);
			editText_gradomin.setTextFormatter(gradoMinFormatter);
			editText_massavol.setTextFormatter(massaVolFormatter);
			editText_percmeno.setTextFormatter(percMenoFormatter);
			editText_percpiu.setTextFormatter(percPiuFormatter);
			editText_ph.setTextFormatter(phFormatter);
			editText_qtamaxprod.setTextFormatter(qtaMaxProdFormatter);
			editText_superokg.setTextFormatter(superoKgFormatter);
			editText_superoperc.setTextFormatter(superoPercFormatter);

			// A new form starts at the current date and time, as resetta does later.
			dtp_dataoper.setValue(LocalDate.now());
			dtp_oraoper.setValue(LocalTime.now());

			// The combos share these lists, so later clear and add calls on the lists change the
			// visible items without calling setItems again.
			cmbx_statouva.setItems(lista_tuva);
			cmbx_tiporaccolta.setItems(lista_traccolta);
			cmbx_obbiettivo.setItems(lista_obbi);
			cmbx_obbiettivoliquidazione.setItems(lista_obbiliqui);
			cmbx_riobbiettivo.setItems(lista_riobbi);
			cmbx_varieta.setItems(lista_varieta);
			table.setItems(lista_table);

			// LISTENER sul vigneto in base al conferente selezionato
			cmbx_vigneto.valueProperty().addListener(new ChangeListener<CodiceDescrizione>() {
				@Override
				public void changed(ObservableValue observable, CodiceDescrizione oldValue, CodiceDescrizione newValue) {
					if (newValue != null && !newValue.equals("")) {
						try {
							boolean nret = checkIfSceltaOrObbiettivo(editText_conferente.getText().trim());
							// Variety mode: only the variety combo is shown and filled for this
							// vineyard; classification, cmbx_attaa and the three objective combos
							// are hidden and unmanaged, so they take no space in the layout.
							if (nret) {// campi sono in modalita' cmbx_varietà
								cmbx_varieta.setVisible(true);
								cmbx_classificazione.setVisible(false);
								cmbx_attaa.setVisible(false);
								cmbx_attaa.setManaged(false);
								cmbx_classificazione.setManaged(false);
								cmbx_varieta.setManaged(true);
								List<CodiceDescrizioneComboBox> varietas = getVarietaFromVignetoConf(
										editText_conferente.getText().trim(), newValue.getCodice());
								lista_varieta.clear();
								lista_varieta.addAll(varietas);
								cmbx_obbiettivo.setVisible(false);
								cmbx_obbiettivoliquidazione.setVisible(false);
								cmbx_riobbiettivo.setVisible(false);
								cmbx_obbiettivo.setManaged(false);
								cmbx_obbiettivoliquidazione.setManaged(false);
								cmbx_riobbiettivo.setManaged(false);

							} else { // campi sono in modalita' combo

								// Objective mode: the reverse, after which the vineyard's
								// objectives and the list of liquidation objectives are reloaded.
								cmbx_attaa.setManaged(true);
								cmbx_classificazione.setManaged(true);
								cmbx_varieta.setManaged(false);
								cmbx_varieta.setVisible(false);

								cmbx_classificazione.setVisible(true);
								cmbx_attaa.setVisible(true);
								cmbx_obbiettivo.setVisible(true);
								cmbx_obbiettivoliquidazione.setVisible(true);
								cmbx_riobbiettivo.setVisible(true);
								cmbx_obbiettivo.setManaged(true);
								cmbx_riobbiettivo.setManaged(true);
								cmbx_obbiettivoliquidazione.setManaged(true);

								riempiObbiettivo(newValue.getCodice(), editText_conferente.getText().trim());
								riempiObbiettivoLiqui();
							}
						} catch (JSONException ex) {
							Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
						}
					}

				}

			});
			// LISTENER su obbiettivo+ replicato
			cmbx_riobbiettivo.valueProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue observable, String oldValue, String newValue) {
					if (newValue != null && !newValue.equals("") && !newValue.equals("null")) {
						try {
							riempiCampiObbiettivodaRicla(newValue);
							String codvign = "";
							if (cmbx_vigneto.getSelectionModel().getSelectedItem() != null) {
								codvign = cmbx_vigneto.getSelectionModel().getSelectedItem().getCodice();
							}
							// The classification is read after riempiCampiObbiettivodaRicla may
							// have changed it; with no selection getCodice throws
							// NullPointerException, which the JSONException catch does not handle.
							calcolaQtaMaxProducibileObbiettivo(
									cmbx_classificazione.getSelectionModel().getSelectedItem().getCodice(), codvign,
									editText_conferente.getText().trim(), newValue);
						} catch (JSONException ex) {
							Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
						}
					}

				}
			});


			// Recomputes the net as gross minus tare while the tare is edited; text ending in a
			// dot or empty is skipped. Example: gross 1200 and tare 200 give 1000.0. An empty
			// gross counts as 0.
			editText_qtaTara.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(final ObservableValue<? extends String> ov, final String oldValue,
						final String newValue) {
					if (!newValue.endsWith(".") && (!newValue.equals(""))) {
						double totale = 0d;
						double produttivo = 0d;
						double supero = 0d;
						double qtagiaconf = 0d;
						String qtalordo = editText_qtaLordo.getText().trim();
						if (qtalordo.equals("")) {
							qtalordo = "0";
						}
						Double qtanetto = Double.parseDouble(qtalordo) - Double.parseDouble((newValue));
						editText_qtaNetto.setText(qtanetto + "");
					}
				}
			});

			// LISTENER sul NETTO per controllare che il totale non abbia superato il
			// produttivo+supero
			editText_qtaNetto.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(final ObservableValue<? extends String> ov, final String oldValue,
						final String newValue) {
					if (!newValue.endsWith(".") && (!newValue.equals(""))) {
						double totale = 0d;
						double produttivo = 0d;
						double supero = 0d;
						double qtagiaconf = 0d;
						String pro = editText_qtamaxprod.getText().trim();
						if (pro.equals("")) {
							pro = "0";
						}
						String giaconf = editText_qtagiaconf.getText().trim();
						if (giaconf.equals("")) {
							giaconf = "0";
						}
						String sup = editText_superokg.getText().trim();
						if (sup.equals("")) {
							sup = "0";
						}
						produttivo = Double.parseDouble(pro);
						qtagiaconf = Double.parseDouble(giaconf);
						supero = Double.parseDouble(sup);

						totale = qtagiaconf + Double.parseDouble(newValue);
						double maxprod = produttivo + supero;

						editText_qtatotale.setText(String.valueOf(totale));
						if (totale > maxprod) {
							// The stylesheet list is cleared before adding, so the error style is
							// present once however often the text changes.
							String css = getClass().getResource("/vin/css/error_jfxtextfield.css").toExternalForm();
							editText_qtaNetto.getStylesheets().clear();
							editText_qtaNetto.getStylesheets().add(css);
						} else {
							editText_qtaNetto.getStylesheets().clear();
						}
					}
				}
			});

			// Deferred with runLater because the dialog needs the window of stack's scene, which
			// is set only once the loaded view is attached.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					wd = new WorkIndicatorDialog(stack.getScene().getWindow(),
							"Caricamento in corso...");

					wd.addTaskEndNotification(result -> {
						try {
							// labelWord holds the message of an exception raised by the loaders;
							// non-empty text is shown as an error toast.
							if (!wd.labelWord.equals("")) {
								FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
							}
							wd = null;
						} catch (Exception ex) {
							Logger.getLogger(GeneraFileVascheController.class.getName()).log(Level.SEVERE, null, ex);
						}
					});
					// The loaders run in this order inside the task; an exception stops the ones
					// after it, and refreshLista fills the table near the end.
					wd.exec("123", inputParam -> {
						try {
							fillComboClassificazione();
							fillComboAttaA();
							riempiObbiettivo();
							riempiObbiettivoLiqui();
							setComboTipoRaccolta();
							setComboTipoUva();
							refreshLista(WBS_SHOW_LISTE_OPERAZIONI);
							editText_numeratoreback.setVisible(false);
						} catch (Exception ex) {
							wd.labelWord = ex.getMessage();
						}
						return 1;
					});
				}
			});
		} catch (Exception ex) {
			Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Writes to the already-delivered field the net kg the supplier delivered from this vineyard,
	 * and of this variety when one is given, between 08-01 of data_oper's year and 07-31 of the
	 * following year. data_oper must start with a 4-digit year. A null sum shows 0.0.
	 */
	private void calcolaQtaGiaConf(String cod_conf, String cod_vigna, String cod_varieta,String data_oper) throws JSONException {
		List<String> tipoSQL = new ArrayList<>(); // tipo query
		List<String> strSQL = new ArrayList<>(); // query
		List<Integer> lenghtBidimensionalArray = new ArrayList<>();
		List<Boolean> lastID = new ArrayList();
                String data_select="";
                lastID.add(false);
                // Example: a data_oper in year Y selects Y-08-01 up to (Y+1)-07-31, both ends
                // included.
                String anno=data_oper.substring(0,4);
                // annata: dal 1 agosto al 31 luglio dell'anno successivo
                String dataInizio=anno+"-08-01";
                 String dataFine=(Integer.parseInt(anno)+1)+"-07-31";
                // Supplier, vineyard and variety have their single quotes doubled before they go
                // into the literals.
                String sqlGiaConf = " SELECT SUM(qta_netto) AS qta_giaconf FROM f_movimenti WHERE conferente='" + cod_conf.replace("'", "''")
						+ "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='"
						+ FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND vigneto='" + cod_vigna.replace("'", "''")
						+ "' AND data_oper>='"+dataInizio+"' AND data_oper<='"+dataFine+"'"
						+ (cod_varieta.equals("") ? "" : " AND cod_varieta='" + cod_varieta.replace("'", "''") + "'");
                strSQL.add(sqlGiaConf);
		tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID,
					lenghtBidimensionalArray);
			data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,

						"dbInteraction#@" + strJson);
				if (data_select.contains("#ERR:") == false) {
					JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

					if (arrayJson.length() > 0) {
                                                for (int i = 0; i < arrayJson.length(); i++) {   
						try {
							JSONObject rec = arrayJson.getJSONObject(i);
                                                        // SUM returns null when no row matches, and the text
                                                        // null is replaced by 0.0.
                                                        editText_qtagiaconf.setText(rec.get("qta_giaconf").toString().replace("null", "0.0"));

						} catch (Exception ex) {
							FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
						}
                                                }            
					} else {
                                                editText_qtagiaconf.setText("0.0");
					}
				}
				else {
					FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
				}
	}

    /***
     * Funzione che calcola la quantita già conferita dal conferente
     * nell'annata (01/08 - 31/07) della data operazione
     * @Param cod_conf
     * @Param cod_vigna
     * @Param obbiettivo
     * @Param cod_classificazione
     * @throws org.json.JSONException
     */
    private void calcolaQtaGiaConfClassificazione(String cod_conf,String cod_vigna,String obbiettivo, String cod_classificazione,String data_oper) throws JSONException{
        // Uses the same window as calcolaQtaGiaConf; the filter holds the supplier code escaped
        // with quoteSql, the company keys and the two dates.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
         
        lastID.add(false);
        String anno=data_oper.substring(0, 4);
        String da=anno+"-08-01";
        String a=Integer.parseInt(anno)+1+"-07-31";
        String str;
        //01/08 al 31/07...
        str=" SELECT SUM(qta_netto) AS qta_giaconf"+
            " FROM f_movimenti"+   
            " WHERE"+
            " conferente='"+quoteSql(cod_conf)+"'"+
                 " AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"+ 
                 " AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"+
                 " AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'"+
                 " AND data_oper>='"+da+"'"+
                 " AND data_oper<='"+a+"'"; 

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0){
                for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                    editText_qtagiaconf.setText(rec.get("qta_giaconf").toString().replace("null","0.0"));
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
                }
            }else{
                editText_qtagiaconf.setText("0.0");
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
    } 

    /**
     * Asks deleteDocMexal to cancel each document recorded in docsMX, one call per entry with an
     * empty client code, then empties docsMX. Replies are not checked.
     */
    private void annullaDocsMX() throws JSONException, IOException, URISyntaxException {
        for (int i = 0; i < docsMX.size(); i++) {
            String[] parti = docsMX.get(i).trim().split("\\|");
            String[] sigla = {parti[0]};
            int[] serie = {(int) Math.floor(Double.parseDouble(parti[1]))};
            int[] numero = {(int) Math.floor(Double.parseDouble(parti[2]))};
            // The date part is read in dashed form, characters 0-4, 5-7 and 8-10, and joined
            // without separators as YYYYMMDD.
            String[] data = {parti[3].substring(0, 4) + parti[3].substring(5, 7) + parti[3].substring(8, 10)};
            FXMLDocumentController.sk1Comm.deleteDocMexal(sigla, serie, numero, data, new String[]{""});
        }
        // Emptied afterwards so the same documents are not cancelled twice.
        docsMX = new ArrayList<>();
    }

    /**
     * Same escaping as sqlString: a null value returns null, otherwise backslashes and then single
     * quotes are doubled, so it's becomes it''s.
     */
    private static String quoteSql(String value){
        if(value==null){
            return null;
        }
        return value.replace("\\","\\\\").replace("'","''");
    }

    /**
     * Fills minimum grade, price and excess percent from the objective row in f_ana_obbiettivi,
     * selects its classification or the first item when it has none, and recomputes the
     * already-delivered quantity for the current supplier, vineyard and date.
     */
    private void riempiCampiObbiettivo(String obbiettivo) throws JSONException{
      
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
       
        lastID.add(false);
        // The objective code is concatenated as it is; the LEFT JOIN adds the classification
        // description and keeps the objective when it has none.
        String str="SELECT colore,kg_ceppo,grado_min,perc_piu,perc_meno,sup_perc,sup_perc,prezzo,data_mod,varieta,nr_ceppi,classificazione,b.descrizione AS descr_class"+
                    " FROM f_ana_obbiettivi AS a"+
                    " LEFT JOIN sian_t_classificazione AS b ON a.classificazione=b.codice"+   
                   " WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"+  
                   " AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'"+  
                   " AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"+
                   " AND obbiettivo='"+obbiettivo+"' ";

      
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                    // getDouble throws on a null or non-numeric column; the catch below then shows
                    // an alert and the remaining fields of the row are not filled.
                    String grado_min=String.valueOf(rec.getDouble("grado_min")).replace("null","");
                    String sup_perc=String.valueOf(rec.getDouble("sup_perc")).replace("null","");
                    
                    String classificazione=rec.getString("classificazione");
                    String descr_class=rec.getString("descr_class");
                    
                    String prezzo=String.valueOf(rec.get("prezzo")).replace("null","");

                   
                    editText_gradomin.setText(grado_min);
                    editText_prezzo.setText(prezzo) ;
                    editText_superoperc.setText(sup_perc);
                   
                    if(!classificazione.equals("")){
                        CodiceDescrizioneComboBox cgk=new CodiceDescrizioneComboBox(classificazione,descr_class);
                        // The selection uses a new item built from code and description, so it
                        // matches only an item that CodiceDescrizioneComboBox.equals treats as
                        // equal.
                        cmbx_classificazione.getSelectionModel().select(cgk);
                    }else{
                        cmbx_classificazione.getSelectionModel().selectFirst();
                    }
                    
                    //Qui calcolo la quantit gia conferita per quella classificazione
                    
                    String codvign="";
                    
                    if(cmbx_vigneto.getSelectionModel().getSelectedItem()!=null){
                        codvign =cmbx_vigneto.getSelectionModel().getSelectedItem().getCodice();
                    }
                    
                    LocalDate dt=dtp_dataoper.getValue();
                    
                    // dtp_dataoper must hold a date; a null value throws inside the try and ends
                    // in the alert.
                    calcolaQtaGiaConfClassificazione(editText_conferente.getText().trim(),codvign,obbiettivo,classificazione,dt.toString());
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
          
    } 

    /**
     * Used by the cmbx_riobbiettivo listener; it reads the same objective fields and fills the
     * same controls as riempiCampiObbiettivo, including the already-delivered recompute.
     */
    private void riempiCampiObbiettivodaRicla(String obbiettivo) throws JSONException{
      
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
       
        lastID.add(false);
        
        String str="SELECT colore,kg_ceppo,grado_min,perc_piu,perc_meno,sup_perc,sup_perc,prezzo,data_mod,varieta,nr_ceppi,classificazione,b.descrizione AS descr_class"+
                    " FROM f_ana_obbiettivi AS a"+
                    " LEFT JOIN sian_t_classificazione AS b ON a.classificazione=b.codice"+   
                   " WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"+  
                   " AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'"+  
                   " AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"+
                   " AND obbiettivo='"+obbiettivo+"' ";

      
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                    String grado_min=String.valueOf(rec.getDouble("grado_min")).replace("null","");
                    String sup_perc=String.valueOf(rec.getDouble("sup_perc")).replace("null","");
                    
                    String classificazione=rec.getString("classificazione");
                    String descr_class=rec.getString("descr_class");
                    
                    String prezzo=String.valueOf(rec.get("prezzo")).replace("null","");

                   
                    editText_gradomin.setText(grado_min);
                    editText_prezzo.setText(prezzo) ;
                    editText_superoperc.setText(sup_perc);
                   
                    if(!classificazione.equals("")){
                        CodiceDescrizioneComboBox cgk=new CodiceDescrizioneComboBox(classificazione,descr_class);
                        cmbx_classificazione.getSelectionModel().select(cgk);
                    }else{
                        cmbx_classificazione.getSelectionModel().selectFirst();
                    }
                    
                    //Qui calcolo la quantit gia conferita per quella classificazione
                    
                    String codvign="";
                    
                    if(cmbx_vigneto.getSelectionModel().getSelectedItem()!=null){
                        codvign =cmbx_vigneto.getSelectionModel().getSelectedItem().getCodice();
                    }
                    
                    LocalDate dt=dtp_dataoper.getValue();
                    
                    calcolaQtaGiaConfClassificazione(editText_conferente.getText().trim(),codvign,obbiettivo,classificazione,dt.toString());
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
          
    }

    /**
     * Refills lista_obbi, and with it cmbx_obbiettivo, with an empty first entry and the
     * objectives linked to the supplier's vineyard through cadastral rows with data_mod null.
     * Codes pass through quoteSql, and each matching row adds one entry, so a code can repeat.
     */
    private void riempiObbiettivo(String cod_vigna,String cod_forn) throws JSONException{
        lista_obbi.clear();
        // The empty entry lets the user leave the objective unset; btnSalvaMovimento then looks up
        // no price.
        lista_obbi.add("");//voce vuota iniziale
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
   
        lastID.add(false);
        
        String str="SELECT c.cod_obb"+
                    " FROM f_ana_fornitore AS a"+
                    " LEFT JOIN f_ana_catastale AS b ON a.icqrf=b.icqrf AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.id=b.id_forn"+   
                    " LEFT JOIN f_obb_catastale AS c ON b.id=c.id_ana_cata"+
                   " WHERE  ISNULL(b.data_mod)" +
                   " AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"+  
                   " AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"+  
                   " AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'"+  
                   " AND a.cod_forn='"+quoteSql(cod_forn)+"'"+
                   " AND c.cod_vigna='"+quoteSql(cod_vigna)+"'";
      
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                   lista_obbi.add(rec.getString("cod_obb"));
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
    } 

    /**
     * Refills lista_obbiliqui with an empty entry and every objective of the company with data_mod
     * null, whatever the supplier and vineyard.
     */
    private void riempiObbiettivoLiqui() throws JSONException{
        lista_obbiliqui.clear();
        lista_obbiliqui.add("");//voce vuota iniziale
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
   
        lastID.add(false);
       
        String str="SELECT a.obbiettivo"+
                    " FROM f_ana_obbiettivi AS a"+
                   " WHERE  ISNULL(a.data_mod)" +
                   " AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"+  
                   " AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"+  
                   " AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                   lista_obbiliqui.add(rec.getString("obbiettivo"));
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
    }

    /**
     * Refills lista_riobbi, the list behind cmbx_riobbiettivo, with an empty entry and all current
     * objectives; the column is aliased cod_obb to match the name read below.
     */
    private void riempiObbiettivo() throws JSONException{
        lista_riobbi.clear();
        lista_riobbi.add("");
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
   
        lastID.add(false);
       
        String str="SELECT a.obbiettivo AS cod_obb" +
                   " FROM f_ana_obbiettivi AS a"+
                   " WHERE  ISNULL(a.data_mod)" +
                   " AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"+  
                   " AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"+  
                   " AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";      
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
                    lista_riobbi.add(rec.getString("cod_obb"));
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
    }

    //<editor-fold defaultstate="collapsed" desc="funzioni di animazione per aggiungere/rimuovere nodi">
    
    /**
    * Adds the node to the parent element
    * and plays the animation.
    */
   public static void addAnimating(Node node, Group parent, Supplier<Animation> animationCreator) {
       // The node joins the parent before the supplier builds the animation, so the animation
       // starts with the node already in place.
       parent.getChildren().add(node);
       animationCreator.get()
           .play();
   }

   /**
    * Plays the animation and removes the node
    * from the parent element when it finishes.
    */
   @SuppressWarnings("UnnecessaryLambda")
   public static void removeAnimating(Node node, Group parent, Supplier<Animation> animationCreator) {
       // Nothing happens when node is not a child. setOnFinished replaces any finish handler the
       // supplier set, and the node is removed only when the animation ends.
       if(parent.getChildren().contains(node)){
           Animation animation = animationCreator.get();
           animation.setOnFinished(finishHim -> parent.getChildren().remove(node));
           animation.play();
       }
   }

    //</editor-fold>
    
    private void fillComboClassificazione() throws JSONException{
        // Builds a new list for cmbx_classificazione from sian_t_classificazione, starting with an
        // empty item; setItems then replaces the previous list, so items from an earlier load do
        // not remain.
        ObservableList<CodiceDescrizioneComboBox> lista = FXCollections.observableArrayList();
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
        lastID.add(false);
        String str="SELECT CODICE,DESCRIZIONE FROM sian_t_classificazione ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        // The empty item is added before the reply is checked, so it is present even after a
        // server error.
        lista.add(new CodiceDescrizioneComboBox("",""));
        if(!data_select.contains("#ERR:")){
            lista.add(null);
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                    lista.add(new CodiceDescrizioneComboBox(rec.getString("codice"),rec.getString("descrizione")));
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
        cmbx_classificazione.setItems(lista);
        
       
    }

    private void fillComboAttaA() throws JSONException{
        // Builds cmbx_attaa's list from gen_t_vini_atti_a for the current company keys, starting
        // with an empty item.
        ObservableList<CodiceDescrizioneComboBox> lista = FXCollections.observableArrayList();
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
        lastID.add(false);
        String str="SELECT id,descrizione FROM gen_t_vini_atti_a WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'  ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        lista.add(new CodiceDescrizioneComboBox("",""));
        if(!data_select.contains("#ERR:")){
            lista.add(null);
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                    // The numeric id becomes the item's code as text, so the attaa value saved by
                    // btnSalvaMovimento is that id.
                    lista.add(new CodiceDescrizioneComboBox(rec.getInt("id")+"",rec.getString("descrizione")));
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
        cmbx_attaa.setItems(lista);
        
       
    }

    //Metodo che riempie lista_traccolta con le descrizioni dei sistemi di raccolta
    private void setComboTipoRaccolta() throws JSONException {
        // Cleared first so a reload does not duplicate entries; the combo keeps using this same
        // list.
        lista_traccolta.clear();
        lista_traccolta.add(""); //voce vuota come prima scelta
        // These locals shadow the fields of the same name, so each request builds its own lists
        // and the fields stay untouched.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        // The four request lists are parallel: index 0 of each describes the one SELECT sent here,
        // with lastID false and a 0 length.
        lastID.add(false);
        String str = "SELECT descrizione FROM f_sistema_raccolta ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        /*JSON: e' una struttura dati devo mandare quello che mi serve*/
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // The query travels as "dbInteraction#@" followed by the JSON; the reply is either JSON
        // rows or text containing "#ERR:".
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // A row that fails to read shows its own alert and is skipped, so the rows after it
            // are still added.
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Items follow the order the server returns them, after the empty first entry.
                    lista_traccolta.add(rec.getString("descrizione"));
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            // On a server error only the empty entry stays in the list.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    //Metodo che riempie lista_tuva con le descrizioni delle qualita di uva
    private void setComboTipoUva() throws JSONException {
        // Cleared before refilling so a reload does not duplicate entries; cmbx_statouva keeps
        // showing this same list.
        lista_tuva.clear();
        lista_tuva.add(""); //voce vuota come prima scelta
        // Same request shape as setComboTipoRaccolta, only the table differs; keep both in step
        // when the protocol changes.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT descrizione FROM f_qualita_uva ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        /*JSON: e' una struttura dati devo mandare quello che mi serve*/
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Descriptions are added in server order after the empty first entry; a row
                    // that fails to read is reported and skipped.
                    lista_tuva.add(rec.getString("descrizione"));
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }
}
