/*
 * Drives a JavaFX form for one detail row of a DAA document: product codes, weights, alcohol and
 * plato degrees, language-tagged texts, a wine section with treatments, and a package table.
 * initialize binds combo boxes and tables to observable lists. It then defers loading of the
 * lookup lists, which come from the server through FXMLDocumentController's request helpers, until
 * the window exists. Popups for article, CPA, package and treatment choice are opened and waited
 * on; their getters are read after showAndWait returns, to fill fields or append rows. calcola
 * derives weights and quantity from the bottle count, while btnSalva validates through Condizioni,
 * computes the excise amount, appends one ColumnTableDettDAA to lista_dettdaa and closes the
 * window. setModifica prefills the form from an existing row, and setFlgImportDoc locks the
 * article fields and changes how package quantities are taken.
 */
package belbezo.controller;

import belbezo.classi.ColumnTableDettDAA;
import belbezo.classi.ColumnTableImballaggi;
import belbezo.classi.ColumnTableImbo;
import belbezo.classi.ColumnTableVino;
import belbezo.classi.Condizioni;
import belbezo.classi.Regole;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Holds all form state in instance fields. The observable lists that back combos and tables are
 * created once and afterwards only refilled or cleared, never reassigned, so the bindings made in
 * initialize stay valid for the whole life of the form.
 */
public class FinestraDettDAAController implements Initializable
{

    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private TextField editText_codice;
    @FXML
    private TextField editText_cpa;
    @FXML
    private TextField editText_cn;
    @FXML
    private TextField editText_cadd;
    @FXML
    private TextField editText_taric;
    @FXML
    private TextField editText_aams;
    @FXML
    private TextField editText_capacita;
    @FXML
    private TextField editText_densita;
    @FXML
    private TextField editText_descrizione;
    @FXML
    private TextField editText_pesolordo;
    @FXML
    private TextField editText_pesonetto;
    @FXML
    private TextField editText_gradoalcolico;
    @FXML
    private TextField editText_gradoplato;
    @FXML
    private TextField editText_dimensioniprodotto;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_categoriavino;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_zonacoltivazione;
    @FXML
    private TableView<CodiceDescrizione> table_vino;
    @FXML
    private TableColumn<CodiceDescrizione, String> column_idvino;
    @FXML
    private TableColumn<CodiceDescrizione, String> column_codicevino;
    @FXML
    private TableView<ColumnTableImballaggi> table_imb;
    @FXML
    private TableColumn<ColumnTableImballaggi, String> column_idimb;
    @FXML
    private TableColumn<ColumnTableImballaggi, String> column_tipoimb;
    @FXML
    private TableColumn<ColumnTableImballaggi, String> column_numeroimb;
    @FXML
    private TableColumn<ColumnTableImballaggi, String> column_identcommsigilli;
    @FXML
    private TableColumn<ColumnTableImballaggi, String> column_infsigimb;
    @FXML
    private TableColumn<ColumnTableImballaggi, String> column_linguainfsigimb;
    @FXML
    private TableColumn<ColumnTableImballaggi, String> column_identimb;
    @FXML
    private JFXButton btn_salva;
    @FXML
    private TextField editText_marchioprodotto;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguamarchioprod;
    @FXML
    private TextField editText_contrfisc;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguacontrfisc;
    @FXML
    private TextField editText_usocontrfisc;
    @FXML
    private TextField editText_denominazioneorigine;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadenominazione;
    @FXML
    private TextField editText_descrizionecomm;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrcomm;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_paeseterzo;
    @FXML
    private TextField editText_altreinf;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguaaltreinf;

    /**
     * Scene coordinates of the last mouse press inside a popup being dragged. Every popup opened
     * from this form writes and reads these same two fields through its drag handlers.
     */
    double xOffset = 0;
    double yOffset = 0;
    /**
     * Language lookup list backing five language combo boxes at once, so one refill updates all of
     * them. Like the other lookup lists, it starts with a null entry, which gives each combo a
     * blank first choice.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_t_001 = FXCollections.observableArrayList();
    /**
     * Lookup list for cmbx_paeseterzo, filled by fillComboBoxT005.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_t_005 = FXCollections.observableArrayList();
    /**
     * Lookup list for cmbx_categoriavino, filled by fillComboBoxCategoriaVino.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_t018 = FXCollections.observableArrayList();
    /**
     * Lookup list for cmbx_zonacoltivazione, filled by fillComboBoxZonaColtivazione with labels
     * that join codice_std and the description.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_t019 = FXCollections.observableArrayList();
    /**
     * Lookup list for cmbx_tipostoccaggio, filled by fillComboBoxTa16.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_ta16 = FXCollections.observableArrayList();
    /**
     * Treatment rows shown in table_vino; btnSalva copies them into the saved wine part.
     */
    ObservableList<CodiceDescrizione> lista_vinotrattamento = FXCollections.observableArrayList();
    /**
     * Package rows shown in table_imb; resetta and setModifica clear it, and btnSalva copies it
     * into the saved row.
     */
    ObservableList<ColumnTableImballaggi> lista_imb = FXCollections.observableArrayList();
    /**
     * Output of the form: each successful btnSalva adds one row here just before the window
     * closes.
     */
    ObservableList<ColumnTableDettDAA> lista_dettdaa = FXCollections.observableArrayList();
    /**
     * Progress dialog created in initialize's deferred block; its labelWord carries an error
     * message from the load task to the end-of-task toast.
     */
    WorkIndicatorDialog wd = null;
    boolean flg_modifica = false;
    /**
     * First argument to getImportoAccisa when btnSalva computes the excise amount; it stays empty
     * unless setStato_calcoloaccisa is called.
     */
    public String stato_calcoloaccisa = "";
    /**
     * Hidden in initialize, yet still filled by the article and CPA popups and saved as
     * codice_prodotto.
     */
    @FXML
    private TextField editText_codiceprodotto;
    @FXML
    private Label text_codiceprod;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipostoccaggio;
    @FXML
    private JFXButton btn_cercarticolo;
    @FXML
    private JFXButton btn_svuotaarticolo;
    /**
     * Every text change here reruns calcola through the listener added in initialize.
     */
    @FXML
    private TextField editText_nrbottiglie;
    /**
     * When checked, btnSalva accepts a zero or blank capacity.
     */
    @FXML
    private JFXCheckBox chk_prodotto_sfuso;
    /**
     * Overwritten by calcola with the net weight total whenever the bottle count changes;
     * setFlgImportDoc can make it read-only.
     */
    @FXML
    private TextField editText_quantita;
    /**
     * Host pane for the help panels opened by alertWindow from the F1 handler and the R buttons.
     */
    @FXML
    private StackPane stack;

    /**
     * Validation messages for the current save attempt; btnSalva clears it before checking, so
     * failures from an earlier attempt are not repeated.
     */
    java.util.List<String> errori = new ArrayList<>();
    /**
     * Row id carried into the saved ColumnTableDettDAA; it is empty for a new row and set by
     * setModifica from the row being edited.
     */
    String id = "";
    /**
     * When true, btnCercaArticolo takes package quantities straight from the chosen article
     * instead of prompting for each package; setFlgImportDoc sets it.
     */
    boolean import_doc = false;
    /**
     * Supplies the help texts shown by the R buttons.
     */
    Regole regole = new Regole();

    public void setStato_calcoloaccisa(String stato_calcoloaccisa)
    {
        this.stato_calcoloaccisa = stato_calcoloaccisa;
    }

    /**
     * The row list filled by btnSalva; a caller can read it after the window closes to see whether
     * anything was saved, since an empty list means no save took place.
     */
    public ObservableList<ColumnTableDettDAA> getLista_dettdaa()
    {
        return lista_dettdaa;
    }

    /**
     * Root pane of the form. The popups opened below expose the same kind of getter, which this
     * class uses to attach drag handlers to them.
     */
    public AnchorPane getParent()
    {
        return parent;
    }

    /**
     * Runs once after FXML injection, before the root is part of a scene. It hides the
     * product-code field and its label, and setManaged(false) also frees their layout space. It
     * passes the bottle-count and capacity fields to util.addOnlyNumber, binds the lists and
     * columns, and defers server loading to Platform.runLater, because getScene() is still null at
     * this point.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        editText_codiceprodotto.setVisible(false);
        editText_codiceprodotto.setManaged(false);
        text_codiceprod.setVisible(false);
        text_codiceprod.setManaged(false);
        FXMLDocumentController.util.addOnlyNumber(editText_nrbottiglie);
        FXMLDocumentController.util.addOnlyNumber(editText_capacita);

        // Every change to the bottle count reruns calcola, including the setText calls in
        // btnCercaArticolo and setModifica. This overwrites gross weight, net weight and quantity,
        // so typed values in those fields are lost whenever the count changes. A JSON failure
        // inside calcola is only logged.
        editText_nrbottiglie.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
        {
            if (newValue != null)
            {
                try
                {
                    calcola();
                } catch (JSONException ex)
                {
                    Logger.getLogger(FinestraDettDAAController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // Deferred so that the window exists: the progress dialog needs the owner window taken
        // from cmbx_categoriavino's scene.
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {

                wd = new WorkIndicatorDialog(cmbx_categoriavino.getScene().getWindow(), "Caricamento in corso...");
                // After the load task ends, a non-empty labelWord means one of the fill methods
                // threw, and its message is shown as an error toast.
                wd.addTaskEndNotification((result) ->
                {
                    if (wd != null)
                    {
                        if (wd.labelWord != null && wd.labelWord.equals("") == false)
                        {
                            FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                        }
                    }

                });

                // The five loaders run in this order inside one task. A JSONException in any of
                // them skips the loaders after it, leaving those lists empty (without even the
                // null entry), and only records the message for the end handler.
                wd.exec("123", (inputParam) ->
                {
                    try
                    {
                        fillComboBoxZonaColtivazione();
                        fillComboBoxCategoriaVino();
                        fillComboBoxLinguadescr();
                        fillComboBoxT005();
                        fillComboBoxTa16();
                    } catch (JSONException ex)
                    {
                        wd.labelWord = ex.getMessage();
                    }
                    return 1;
                });
            }
        });

        // Lists are bound now, while still empty; the deferred loader fills the same list objects
        // in place, so no rebinding is needed afterwards.
        cmbx_linguaaltreinf.setItems(lista_t_001);
        cmbx_linguacontrfisc.setItems(lista_t_001);
        cmbx_linguadenominazione.setItems(lista_t_001);
        cmbx_linguadescrcomm.setItems(lista_t_001);
        cmbx_linguamarchioprod.setItems(lista_t_001);
        cmbx_categoriavino.setItems(lista_t018);
        cmbx_zonacoltivazione.setItems(lista_t019);
        cmbx_paeseterzo.setItems(lista_t_005);
        cmbx_tipostoccaggio.setItems(lista_ta16);
        // table_vino shows only the treatment description; column_idvino is given no cell value
        // factory in this method.
        column_codicevino.setCellValueFactory(new PropertyValueFactory<>("descrizione"));
        table_vino.setItems(lista_vinotrattamento);
        // PropertyValueFactory resolves each string to a property or getter on
        // ColumnTableImballaggi, e.g. "column_id" finds getColumn_id(). A name that matches
        // nothing yields empty cells rather than an exception.
        column_identimb.setCellValueFactory(new PropertyValueFactory<>("column_identificativoimb"));
        column_identcommsigilli.setCellValueFactory(new PropertyValueFactory<>("column_identificazionecomm"));
        column_idimb.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_infsigimb.setCellValueFactory(new PropertyValueFactory<>("column_infsigilli"));
        column_linguainfsigimb.setCellValueFactory(new PropertyValueFactory<>("column_linguainfsig"));
        column_numeroimb.setCellValueFactory(new PropertyValueFactory<>("column_numeroimballaggi"));
        column_tipoimb.setCellValueFactory(new PropertyValueFactory<>("column_tipoimballaggio"));
        table_imb.setItems(lista_imb);

        // F1 pressed while the AAMS field has focus opens a fixed help text in the stack pane
        // titled R020; other keys are left alone.
        editText_aams.setOnKeyPressed(new EventHandler<KeyEvent>()
        {
            @Override
            public void handle(KeyEvent event)
            {
                if (event.getCode() == KeyCode.F1 && editText_aams.isFocused() == true)
                {
                    FXMLDocumentController.util.alertWindow(stack, "Per i prodotti alcolici i campi Codice TARIC e Codice CADD, unitamente ai campi CPA - Categoria merceologica e Codice NC,\n"
                            + " devono essere coerenti e validi temporalmente rispetto alla stessa riga della tabella TA20 alla data di spedizione, cioè in corrispondenza \n"
                            + "della NC indicata nel dettaglio dell’e-AD. Per i prodotti energetici i campi Codice TARIC e Codice CADD, unitamente ai campi CPA - Categoria\n"
                            + " merceologica e Codice NC, devono essere coerenti e validi temporalmente rispetto alla stessa riga della tabella TA13 alla data di spedizione, \n"
                            + "cioè in corrispondenza della NC indicata nel dettaglio dell’e-AD. Per i tabacchi indicare un codice AAMS valido alla data di spedizione.\n"
                            + " Per i prodotti energetici e gli impieghi previsti dal punto 11 della Tabella A del D.Lgs. 504/95, il campo \"Codice prodotto AAMS\" è utilizzato \n"
                            + "per indicare l'uso agevolato. Può assumere il valore “1“ seguito da 4 spazi per “produzione di energia elettrica”, “2” seguito da 4 spazi per \n"
                            + "“autoproduzione di energia elettrica”, deve essere vuoto in tutti gli altri casi.",
                            "R020", "information");
                }
            }
        });

    }

    /**
     * Fills lista_t_001 from belbezo_t_001, sorted by description. The request is a single select
     * statement: tipoSQL, strSQL, lastID and lenghtBidimensionalArray each get one entry.
     * makeStringJsonDB packs them into JSON, and sk1Comm sends that to the server with the
     * dbInteraction#@ prefix.
     */
    private void fillComboBoxLinguadescr() throws JSONException
    {
        java.util.List<String> tipoSQL = new ArrayList<>();
        java.util.List<String> strSQL = new ArrayList<>();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        java.util.List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str;
        lastID.add(false);
        // Clearing first keeps repeat calls from duplicating entries. The null entry added right
        // after becomes the blank first choice that resetta's selectFirst picks.
        lista_t_001.clear();
        lista_t_001.add(null);

        str = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // A reply containing #ERR: is dropped without a message, so the list holds only the null
        // entry.
        if (data_select.contains("#ERR:") == false)
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                final JSONObject rec = arrayJson.getJSONObject(i);
                // get(...).toString() accepts a code stored either as a number or as text, e.g. a
                // numeric 1 becomes "1".
                String codice = rec.get("codice").toString();
                String descrizione = rec.getString("descrizione");
                lista_t_001.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Same request pattern as fillComboBoxLinguadescr, reading belbezo_t_005 sorted by description
     * into lista_t_005 for cmbx_paeseterzo.
     */
    private void fillComboBoxT005() throws JSONException
    {
        java.util.List<String> tipoSQL = new ArrayList<>();
        java.util.List<String> strSQL = new ArrayList<>();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        java.util.List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str;
        lastID.add(false);
        lista_t_005.clear();
        lista_t_005.add(null);

        str = "SELECT codice,descrizione FROM belbezo_t_005 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (data_select.contains("#ERR:") == false)
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                final JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.get("codice").toString();
                String descrizione = rec.getString("descrizione");
                lista_t_005.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Same request pattern, reading belbezo_t_a16 sorted by description into lista_ta16 for
     * cmbx_tipostoccaggio.
     */
    private void fillComboBoxTa16() throws JSONException
    {
        java.util.List<String> tipoSQL = new ArrayList<>();
        java.util.List<String> strSQL = new ArrayList<>();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        java.util.List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str;
        lastID.add(false);
        lista_ta16.clear();
        lista_ta16.add(null);

        str = "SELECT codice,descrizione FROM belbezo_t_a16 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (data_select.contains("#ERR:") == false)
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                final JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.get("codice").toString();
                String descrizione = rec.getString("descrizione");
                lista_ta16.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Reads belbezo_t_019 with no ORDER BY, so entries keep the order the server returns. Each
     * item keeps codice as its value but shows codice_std and the description joined by " - ".
     */
    private void fillComboBoxZonaColtivazione() throws JSONException
    {
        java.util.List<String> tipoSQL = new ArrayList<>();
        java.util.List<String> strSQL = new ArrayList<>();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        java.util.List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str;
        lastID.add(false);
        lista_t019.clear();
        lista_t019.add(null);

        str = "SELECT codice_std,codice,descrizione FROM belbezo_t_019  ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (data_select.contains("#ERR:") == false)
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                final JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String codice_std = rec.getString("codice_std");
                String descrizione = rec.getString("descrizione");
                // The label is built only here; setModifica and btnCercaArticolo build their zone
                // items from getDescrizioneZonaColtivazione instead, so how they line up with
                // these entries depends on CodiceDescrizioneComboBox's equality.
                lista_t019.add(new CodiceDescrizioneComboBox(codice, codice_std + " - " + descrizione));
            }
        }
    }

    /**
     * Reads belbezo_t_018 with no ORDER BY into lista_t018 for cmbx_categoriavino, keeping the
     * codes as text.
     */
    private void fillComboBoxCategoriaVino() throws JSONException
    {
        java.util.List<String> tipoSQL = new ArrayList<>();
        java.util.List<String> strSQL = new ArrayList<>();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        java.util.List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String str;
        lastID.add(false);
        lista_t018.clear();
        lista_t018.add(null);

        str = "SELECT codice,descrizione FROM belbezo_t_018  ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (data_select.contains("#ERR:") == false)
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                final JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_t018.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Closes the window without saving; lista_dettdaa keeps whatever it already held.
     */
    @FXML
    private void btnClose(MouseEvent event)
    {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    /**
     * Opens the article search popup and waits for it to close. It then resets the form, adds the
     * article's packages, and copies the article's fields in through a deferred block. Description
     * lookups for language and storage codes run here on the event thread, so the combo items
     * built from them are ready when the deferred block selects them.
     */
    @FXML
    private void btnCercaArticolo(ActionEvent event) throws IOException, FileNotFoundException, URISyntaxException, JSONException
    {
        // load() must run before getController, which returns null until the FXML has been loaded.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchProdottoEAD.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchProdottoEAD controller = loader.<SearchProdottoEAD>getController();
        // initStyle has to be called before the stage is first shown. Undecorated means no title
        // bar, which is why the drag handlers below are attached by hand.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(((Node) event.getSource()).getScene().getWindow());

        // A press records where in the scene the pointer grabbed the popup. A drag then places the
        // window so that point stays under the pointer: a press at scene (40, 10) dragged to
        // screen (500, 300) puts the window at (460, 290). Opacity drops to 0.8 while dragging and
        // returns to 1.0 on release or drag-done.
        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                stage.setOpacity(.8f);
            }
        });
        controller.getParent().setOnDragDone(new EventHandler<DragEvent>()
        {
            @Override
            public void handle(DragEvent event)
            {
                stage.setOpacity(1.0f);
            }
        });
        controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                stage.setOpacity(1.0f);
            }
        });

        // Blocks until the popup closes; everything below reads the popup's final state.
        stage.showAndWait();
        stage.setResizable(false);

        // Reset before filling, so leftovers from a previously chosen article, including its
        // packages, do not mix in; the bottle count and the user-typed fiscal and origin fields
        // survive.
        resetta();

        controller.getId();
        String aams = controller.getAams();
        String cadd = controller.getCadd();
        String capacita = controller.getCapacita();
        String catvino = controller.getCategoria_vino();
        String codice = controller.getCodice();
        String codicenc = controller.getCodicenc();
        String cpa = controller.getCpa();
        String densita = controller.getDensita();
        String descrizione = controller.getDescrizione();
        String dim_prod = controller.getDimensioni_produttore();
        String grado_alcolico = controller.getGrado_alcolico();
        String grado_plato = controller.getGrado_plato();
        String peso_lordo = controller.getPeso_lordo();
        String peso_netto = controller.getPeso_netto();
        String taric = controller.getTaric();
        String codice_prodotto = controller.getCodice_prodotto();
        String zona_coltivazione = controller.getZona_coltivazione();
        String tipo_stoccString = controller.getTipo_stoccaggio();
        String marchio_prod = controller.getMarchio_prod();
        String lingua_marchioprod = controller.getLingua_marchioprod();
        String descrizione_commerciale = controller.getDescrizione_commerciale();
        String lingua_descrcomm = controller.getLingua_descrcomm();
        java.util.List<ColumnTableImbo> lista_imbo = controller.getLista_imbo();

        // Descriptions are fetched only for non-empty codes. A JSONException is logged and leaves
        // the description empty, while the combo item still carries the code.
        String descr_tipostoc = "";
        if (tipo_stoccString.equals("") == false)
        {
            try
            {
                descr_tipostoc = FXMLDocumentController.ricerca.getDescrizioneTipoStoccaggio(tipo_stoccString);

            } catch (JSONException ex)
            {
                Logger.getLogger(FinestraDettDAAController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        String descr_linguadescrcomm = "";
        String descr_linguamarchiprod = "";
        if (lingua_descrcomm.equals("") == false)
        {
            try
            {
                descr_linguadescrcomm = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrcomm);
            } catch (JSONException ex)
            {
                Logger.getLogger(FinestraDettDAAController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (lingua_marchioprod.equals("") == false)
        {
            try
            {
                descr_linguamarchiprod = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_marchioprod);
            } catch (JSONException ex)
            {
                Logger.getLogger(FinestraDettDAAController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Declared final so the Runnable below can use them. A fresh object is selected later, so
        // whether it matches a loaded entry depends on CodiceDescrizioneComboBox's equality.
        final CodiceDescrizioneComboBox linguaDescrCommCombo = new CodiceDescrizioneComboBox(lingua_descrcomm, descr_linguadescrcomm);
        final CodiceDescrizioneComboBox linguaMarchioCombo = new CodiceDescrizioneComboBox(lingua_marchioprod, descr_linguamarchiprod);
        final CodiceDescrizioneComboBox tipoStoccCombo = new CodiceDescrizioneComboBox(tipo_stoccString, descr_tipostoc);

        // Import mode takes every package without asking. A package whose count holds LABEL_CONFEZ
        // or LABEL_BOTT is counted as one. A LABEL_BOTT package also sets the bottle count to 1,
        // which fires calcola through the listener.
        if (import_doc == true)
        {
            String nr_imb = "";

            for (int i = 0; i < lista_imbo.size(); i++)
            {
                String codice_imb = lista_imbo.get(i).getColumn_codice();
                lista_imbo.get(i).getColumn_descrizione();
                nr_imb = lista_imbo.get(i).getColumn_nrimb();
                // tipoimb keeps the original count text, so the LABEL_BOTT check still works after
                // nr_imb has been replaced by "1".
                String tipoimb = nr_imb;
                if (nr_imb.equals(NavigatorBelbezoController.LABEL_CONFEZ) || nr_imb.equals(NavigatorBelbezoController.LABEL_BOTT))
                {
                    nr_imb = "1";
                }
                if (tipoimb.equals(NavigatorBelbezoController.LABEL_BOTT))
                {
                    editText_nrbottiglie.setText(nr_imb);
                }
                lista_imb.add(new ColumnTableImballaggi("", codice_imb, nr_imb, "", "", "", ""));
            }
        } else
        {
            // Interactive path: each package needs confirmation with a quantity typed into a
            // dialog. Cancelling skips that package. An entry of 0 is stored as 1, and any other
            // text is stored as typed, e.g. 12 gives a count of 12.
            for (int i = 0; i < lista_imbo.size(); i++)
            {
                String codice_imb = lista_imbo.get(i).getColumn_codice();
                String descr_imb = lista_imbo.get(i).getColumn_descrizione();
                String nr_imb = lista_imbo.get(i).getColumn_nrimb();
                String tipoimb = nr_imb;
                if (nr_imb.equals(NavigatorBelbezoController.LABEL_CONFEZ) || nr_imb.equals(NavigatorBelbezoController.LABEL_BOTT))
                {
                    nr_imb = "1";
                }
                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Confermare l'import imballaggio " + codice_imb + " - " + descr_imb + "?");
                dialogim.setContentText("Qta :");
                Optional<String> resultim = dialogim.showAndWait();
                if (resultim.isPresent())
                {
                    if (resultim.get().equals("0"))
                    {
                        nr_imb = "1";
                    } else
                    {
                        nr_imb = resultim.get();
                    }

                    // Only a LABEL_BOTT package copies the entered quantity into the bottle count,
                    // e.g. entering 6 sets six bottles and reruns calcola.
                    if (tipoimb.equals(NavigatorBelbezoController.LABEL_BOTT))
                    {
                        editText_nrbottiglie.setText(nr_imb);
                    }
                    lista_imb.add(new ColumnTableImballaggi("", codice_imb, nr_imb, "", "", "", ""));
                }
            }

        }
        table_imb.refresh();

        // Fields are copied only when the article has a CPA; otherwise the form stays reset apart
        // from the packages just added.
        if ((cpa == null || cpa.equals("")) == false)
        {

            try
            {

                // Field filling runs later on the FX thread. The surrounding try only sees
                // failures while scheduling; failures inside run() go to its own catch blocks,
                // which log and stop the remaining field updates.
                Platform.runLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {

                            // An empty storage type falls back to the blank first entry.
                            if (tipo_stoccString.equals("") == false)
                            {
                                cmbx_tipostoccaggio.getSelectionModel().select(tipoStoccCombo);
                            } else
                            {
                                cmbx_tipostoccaggio.getSelectionModel().selectFirst();
                            }
                            editText_aams.setText(aams);
                            editText_cadd.setText(cadd);
                            editText_cn.setText(codicenc);
                            editText_cpa.setText(cpa);
                            editText_densita.setText(densita);
                            editText_descrizione.setText(descrizione);
                            editText_dimensioniprodotto.setText(dim_prod);
                            editText_gradoalcolico.setText(grado_alcolico);
                            editText_gradoplato.setText(grado_plato);
                            editText_pesolordo.setText(peso_lordo);
                            editText_pesonetto.setText(peso_netto);
                            editText_capacita.setText(capacita);
                            editText_codice.setText(codice);
                            editText_taric.setText(taric);
                            editText_codiceprodotto.setText(codice_prodotto);
                            editText_descrizionecomm.setText(descrizione_commerciale);

                            // When the DESCR_AUTOMATICA_ARTICOLI_17P parameter parses as true, the
                            // commercial description set just above is replaced by the article
                            // description, and code "it" is selected as its language.
                            // Boolean.parseBoolean treats anything other than a case-insensitive
                            // "true" as false.
                            HashMap parametri = FXMLDocumentController.util.getParameters();
                            boolean DESCR_AUTOMATICA_ARTICOLI_17P = Boolean.parseBoolean(parametri.get("DESCR_AUTOMATICA_ARTICOLI_17P").toString());
                            if (DESCR_AUTOMATICA_ARTICOLI_17P == true)
                            {
                                editText_descrizionecomm.setText(descrizione);
                                CodiceDescrizioneComboBox linguaItaliano = new CodiceDescrizioneComboBox("it", "Italiano");
                                cmbx_linguadescrcomm.getSelectionModel().select(linguaItaliano);
                            }

                            editText_marchioprodotto.setText(marchio_prod);
                            // Zone and category descriptions are looked up here on the FX thread.
                            // A lookup failure is logged and only skips that one combo.
                            if (zona_coltivazione.equals("") == false)
                            {
                                try
                                {
                                    String descr_zona = FXMLDocumentController.ricerca.getDescrizioneZonaColtivazione(zona_coltivazione);
                                    CodiceDescrizioneComboBox zonaColtivazioneCombo = new CodiceDescrizioneComboBox(zona_coltivazione, descr_zona);
                                    cmbx_zonacoltivazione.getSelectionModel().select(zonaColtivazioneCombo);

                                } catch (JSONException ex)
                                {
                                    Logger.getLogger(FinestraDettDAAController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            if (catvino.equals("") == false)
                            {
                                try
                                {
                                    String descr_zona = FXMLDocumentController.ricerca.getDescrizioneCategoriaVino(catvino);
                                    CodiceDescrizioneComboBox categoriaVinoCombo = new CodiceDescrizioneComboBox(catvino, descr_zona);
                                    cmbx_categoriavino.getSelectionModel().select(categoriaVinoCombo);
                                } catch (JSONException ex)
                                {
                                    Logger.getLogger(FinestraDettDAAController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            // Language selections reuse the items prepared before the Runnable, so
                            // no lookup happens here.
                            if (lingua_descrcomm.equals("") == false)
                            {
                                cmbx_linguadescrcomm.getSelectionModel().select(linguaDescrCommCombo);
                            }
                            if (lingua_marchioprod.equals("") == false)
                            {
                                cmbx_linguamarchioprod.getSelectionModel().select(linguaMarchioCombo);
                            }

                            // Recomputes with the new article: earlier listener runs saw the code
                            // cleared by resetta. This replaces the per-unit weights copied above
                            // with totals for the current bottle count, and sets the quantity.
                            calcola();

                        } catch (JSONException ex)
                        {
                            Logger.getLogger(FinestraDettDAAController.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IOException ex)
                        {
                            Logger.getLogger(FinestraDettDAAController.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (URISyntaxException ex)
                        {
                            Logger.getLogger(FinestraDettDAAController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
            } catch (Exception ex)
            {
                Logger.getLogger(FinestraDettDAAController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Clears only the article code; the other article fields and the packages stay as they are.
     */
    @FXML
    private void btnSvuotaArticolo(ActionEvent event)
    {
        editText_codice.setText("");
    }

    /**
     * Empties the article-derived text fields, returns the storage, zone, category and two
     * language combos to their blank first entry, and empties the package list.
     * editText_contrfisc, editText_denominazioneorigine, editText_altreinf, cmbx_paeseterzo, the
     * bottle count, the quantity, the bulk checkbox and the treatments table are left untouched.
     */
    private void resetta()
    {
        cmbx_tipostoccaggio.getSelectionModel().selectFirst();
        editText_aams.setText("");
        editText_cadd.setText("");
        editText_cn.setText("");
        editText_cpa.setText("");
        editText_densita.setText("");
        editText_descrizione.setText("");
        editText_dimensioniprodotto.setText("");
        editText_gradoalcolico.setText("");
        editText_gradoplato.setText("");
        editText_pesolordo.setText("");
        editText_pesonetto.setText("");
        editText_capacita.setText("");
        editText_codice.setText("");
        editText_taric.setText("");
        editText_codiceprodotto.setText("");

        editText_descrizionecomm.setText("");
        editText_marchioprodotto.setText("");
        cmbx_zonacoltivazione.getSelectionModel().selectFirst();
        cmbx_categoriavino.getSelectionModel().selectFirst();
        cmbx_linguadescrcomm.getSelectionModel().selectFirst();
        cmbx_linguamarchioprod.getSelectionModel().selectFirst();
        lista_imb.clear();
    }

    /**
     * Opens the treatment picker and, after it closes, appends the chosen code and description. An
     * empty code means nothing was picked and adds nothing. No duplicate check is made, so picking
     * the same treatment twice lists it twice.
     */
    @FXML
    private void btnAggiungiVino(ActionEvent event) throws IOException
    {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraVinoDAA.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Trattamento");
        stage.setScene(new Scene((Pane) loader.load()));

        FinestraVinoDAAController controller = loader.<FinestraVinoDAAController>getController();
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(((Node) event.getSource()).getScene().getWindow());

        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                stage.setOpacity(.8f);
            }
        });
        controller.getParent().setOnDragDone(new EventHandler<DragEvent>()
        {
            @Override
            public void handle(DragEvent event)
            {
                stage.setOpacity(1.0f);
            }
        });
        controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                stage.setOpacity(1.0f);
            }
        });

        stage.showAndWait();
        stage.setResizable(false);

        String codice = controller.getCodice();
        String descrizione = controller.getDescrizione();

        if (codice.equals("") == false)
        {
            lista_vinotrattamento.add(new CodiceDescrizione(codice, descrizione));
            table_vino.refresh();
        }
    }

    /**
     * Does nothing without a selection. remove drops the first element equal to the selected one.
     */
    @FXML
    private void btnEliminaVino(ActionEvent event)
    {
        CodiceDescrizione vinoSelezionato = table_vino.getSelectionModel().getSelectedItem();
        if (vinoSelezionato != null)
        {
            lista_vinotrattamento.remove(vinoSelezionato);
        }
    }

    /**
     * Opens the package popup and appends a package built from its values only when a package type
     * came back. The new row's id is empty.
     */
    @FXML
    private void btnAggiungiImb(ActionEvent event) throws IOException
    {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraImballaggi.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Imballaggi");
        stage.setScene(new Scene((Pane) loader.load()));

        FinestraImballaggiController controller = loader.<FinestraImballaggiController>getController();
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(((Node) event.getSource()).getScene().getWindow());

        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                stage.setOpacity(.8f);
            }
        });
        controller.getParent().setOnDragDone(new EventHandler<DragEvent>()
        {
            @Override
            public void handle(DragEvent event)
            {
                stage.setOpacity(1.0f);
            }
        });
        controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                stage.setOpacity(1.0f);
            }
        });

        stage.showAndWait();
        stage.setResizable(false);

        String identificativoimb = controller.getIdentificativoimb();
        String identificativosig = controller.getIdentificativosig();
        controller.getLingua_descrinfsig();
        controller.getTipo_imbdescr();
        String infsig = controller.getInfsig();
        String lingua_infsig = controller.getLingua_infsig();
        String numeroimb = controller.getNumero_imb();
        String tipo_imb = controller.getTipo_imb();

        if (tipo_imb != null && tipo_imb.equals("") == false)
        {
            lista_imb.add(new ColumnTableImballaggi("", tipo_imb, numeroimb, identificativosig, infsig, lingua_infsig, identificativoimb));
            table_imb.refresh();
        }

    }

    /**
     * Removes the selected package if there is one; the refresh runs in either case.
     */
    @FXML
    private void btnEliminaImb(ActionEvent event)
    {
        ColumnTableImballaggi imballaggioSelezionato = table_imb.getSelectionModel().getSelectedItem();
        if (imballaggioSelezionato != null)
        {
            lista_imb.remove(imballaggioSelezionato);
        }
        table_imb.refresh();
    }

    /**
     * Gathers every field, runs all validation checks, and shows every failure at once. A quantity
     * of zero or less needs a typed confirmation. After that it computes the excise amount, builds
     * the row with its wine part, appends it to lista_dettdaa and closes the window. Any failed
     * check leaves the window open with nothing saved.
     */
    @FXML
    private void btnSalva(ActionEvent event)
    {
        try
        {
            // Copied into plain lists so that later clears of lista_imb or lista_vinotrattamento,
            // by resetta or setModifica, do not empty the saved row; the package and treatment
            // objects themselves are shared.
            java.util.List<ColumnTableImballaggi> listas_imb = new ArrayList<>();

            for (int i = 0; i < lista_imb.size(); i++)
            {
                listas_imb.add(lista_imb.get(i));
            }

            java.util.List<CodiceDescrizione> listas_vino = new ArrayList<>();
            for (int i = 0; i < lista_vinotrattamento.size(); i++)
            {
                listas_vino.add(lista_vinotrattamento.get(i));
            }

            // A null selection, from the blank first entry or from no choice at all, becomes an
            // empty code below.
            CodiceDescrizioneComboBox catvino = cmbx_categoriavino.getSelectionModel().getSelectedItem();
            CodiceDescrizioneComboBox zoncolt = cmbx_zonacoltivazione.getSelectionModel().getSelectedItem();
            CodiceDescrizioneComboBox paeseterzo = cmbx_paeseterzo.getSelectionModel().getSelectedItem();
            CodiceDescrizioneComboBox linguaaltrinfvino = cmbx_linguaaltreinf.getSelectionModel().getSelectedItem();
            CodiceDescrizioneComboBox tipostoc = cmbx_tipostoccaggio.getSelectionModel().getSelectedItem();

            String tipo_stoccaggio = "";
            String categoria_vino = "";
            String zona_coltivazione = "";
            String paese_terzo = "";
            String lingua_altreingvino = "";
            String altre_infovino = editText_altreinf.getText().trim();

            if (tipostoc != null)
            {
                tipo_stoccaggio = tipostoc.getCodice();
            }
            if (catvino != null)
            {
                categoria_vino = catvino.getCodice();
            }
            if (zoncolt != null)
            {
                zona_coltivazione = zoncolt.getCodice();
            }
            if (paeseterzo != null)
            {
                paese_terzo = paeseterzo.getCodice();
            }
            if (linguaaltrinfvino != null)
            {
                lingua_altreingvino = linguaaltrinfvino.getCodice();
            }

            String codice = editText_codice.getText().trim();
            String descrizione = editText_descrizione.getText().trim();
            String contrassegno_fiscale = editText_contrfisc.getText().trim();
            String cpa = editText_cpa.getText().trim();
            String peso_lordo = editText_pesolordo.getText().trim();
            String codice_nomenclatura = editText_cn.getText().trim();
            String cadd = editText_cadd.getText().trim();
            String taric = editText_taric.getText().trim();
            String codice_prodotto = editText_codiceprodotto.getText().trim();
            String aams = editText_aams.getText().trim();
            String capacita = editText_capacita.getText().trim();
            String densita = editText_densita.getText().trim();
            String peso_netto = editText_pesonetto.getText().trim();
            String grado_alcolico = editText_gradoalcolico.getText().trim();
            String grado_plato = editText_gradoplato.getText().trim();

            String dim_prod = editText_dimensioniprodotto.getText().trim();
            String marchio_prodotto = editText_marchioprodotto.getText().trim();

            String uso_contrfisc = editText_usocontrfisc.getText().trim();
            String denom_origine = editText_denominazioneorigine.getText().trim();
            String descr_comm = editText_descrizionecomm.getText().trim();
            String quantita = editText_quantita.getText().trim();
            String bottiglie = editText_nrbottiglie.getText().trim();
            // A blank bottle count is saved as "0".
            if (bottiglie.equals(""))
            {
                bottiglie = "0";
            }

            String lingua_marchioprod = "";
            String lingua_contrfisc = "";
            String lingua_denomori = "";
            String lingua_descrcomm = "";

            CodiceDescrizioneComboBox marchioprod = cmbx_linguamarchioprod.getSelectionModel().getSelectedItem();
            CodiceDescrizioneComboBox contrfisc = cmbx_linguacontrfisc.getSelectionModel().getSelectedItem();
            CodiceDescrizioneComboBox denomori = cmbx_linguadenominazione.getSelectionModel().getSelectedItem();
            CodiceDescrizioneComboBox descrcomm = cmbx_linguadescrcomm.getSelectionModel().getSelectedItem();

            if (marchioprod != null)
            {
                lingua_marchioprod = marchioprod.getCodice();
            }
            if (contrfisc != null)
            {
                lingua_contrfisc = contrfisc.getCodice();
            }
            if (denomori != null)
            {
                lingua_denomori = denomori.getCodice();
            }
            if (descrcomm != null)
            {
                lingua_descrcomm = descrcomm.getCodice();
            }

            boolean check_sfuso = chk_prodotto_sfuso.selectedProperty().get();

            errori.clear();
            String ret = "";
            Condizioni cond = new Condizioni();

            // Blank density and degree fields become "0" before validation, so the checks and the
            // later BigDecimal parsing see a number; the saved row stores these zeros too.
            if (densita.equals(""))
            {
                densita = "0";
            }
            if (grado_alcolico.equals(""))
            {
                grado_alcolico = "0";
            }
            if (grado_plato.equals(""))
            {
                grado_plato = "0";
            }

            String valoreT012 = "";
            // A blank capacity becomes "0.0". Unless the bulk box is checked, capacity must be
            // above zero: unchecked with a blank capacity fails, while checked with 0 passes.
            if (capacita.equals(""))
            {
                capacita = "0.0";
            }
            
            if(check_sfuso == false && Double.parseDouble(capacita)<=0)
            {
                ret = "Campo Capacità bloccante ";
                errori.add(ret);
            } 
            
            // The getT012D value for the CPA goes to C027 together with the density. A result
            // containing #ERR: is reported under the density label, with its first four characters
            // dropped.
            valoreT012 = FXMLDocumentController.ricerca.getT012D(cpa);
            ret = cond.C027(valoreT012, densita);
            if (ret.contains("#ERR:") == true)
            {
                ret = "Dettagli DAA (Densità in Kg/mc) " + ret.substring(4, ret.length());
                errori.add(ret);
            }

            // For CPA B000, the code itself goes to C026 in place of the getT012A result; any
            // other CPA uses the lookup.
            if (cpa.equals("B000"))
            {
                valoreT012 = "B000";
            } else
            {
                valoreT012 = FXMLDocumentController.ricerca.getT012A(cpa);
            }

            ret = cond.C026(valoreT012, grado_alcolico);
            if (ret.contains("#ERR:") == true)
            {
                ret = "Dettagli DAA (Grado alcolico) " + ret.substring(4, ret.length());
                errori.add(ret);
            }

            // C063 gets the raw CPA and the plato degree; the message is labelled like the others.
            ret = cond.C063(cpa, grado_plato);
            if (ret.contains("#ERR:") == true)
            {
                ret = "Dettagli DAA (Grado plato) " + ret.substring(4, ret.length());
                errori.add(ret);
            }
            // sizer is 1 when the paired text is filled and 0 when it is blank, and C012 receives
            // it with the chosen language code. The same pattern repeats below for origin
            // denomination, commercial description, brand and other information.
            int sizer = 0;
            if (contrassegno_fiscale.equals("") == false)
            {
                sizer++;
            }
            ret = cond.C012(lingua_contrfisc, sizer);
            if (ret.contains("#ERR:") == true)
            {
                ret = "Dettagli DAA (Lingua contrassegno fiscale) " + ret.substring(4, ret.length());
                errori.add(ret);
            }
            sizer = 0;
            if (denom_origine.equals("") == false)
            {
                sizer++;
            }
            ret = cond.C012(lingua_denomori, sizer);
            if (ret.contains("#ERR:") == true)
            {
                ret = "Dettagli DAA (Lingua denominazione d'origine) " + ret.substring(4, ret.length());
                errori.add(ret);
            }

            // C059 runs only when a CPA is present; getCategoriaCPA supplies the category passed
            // along with the AAMS code.
            if (cpa.equals("") == false)
            {
                String tipo_prodotto = FXMLDocumentController.ricerca.getCategoriaCPA(cpa);
                ret = cond.C059(aams, tipo_prodotto);
                if (ret.contains("#ERR:") == true)
                {
                    ret = "Dettagli DAA (Grado plato) " + ret.substring(4, ret.length());
                    errori.add(ret);
                }
            }

            sizer = 0;
            if (descr_comm.equals("") == false)
            {
                sizer++;
            }
            ret = cond.C012(lingua_descrcomm, sizer);
            if (ret.contains("#ERR:") == true)
            {
                ret = "Dettagli DAA (Lingua descrizione commerciale) " + ret.substring(4, ret.length());
                errori.add(ret);
            }
            sizer = 0;
            if (marchio_prodotto.equals("") == false)
            {
                sizer++;
            }
            ret = cond.C012(lingua_marchioprod, sizer);
            if (ret.contains("#ERR:") == true)
            {
                ret = "Dettagli DAA (Lingua marchio prodotto) " + ret.substring(4, ret.length());
                errori.add(ret);
            }

            // C029 gets the wine category and third-country codes, both possibly empty when no
            // choice was made.
            ret = cond.C029(categoria_vino, paese_terzo);
            if (ret.contains("#ERR:") == true)
            {
                ret = "Vino (Paese terzo d’origine) " + ret.substring(4, ret.length());
                errori.add(ret);
            }

            sizer = 0;
            if (altre_infovino.equals("") == false)
            {
                sizer++;
            }
            ret = cond.C012(lingua_altreingvino, sizer);
            if (ret.contains("#ERR:") == true)
            {
                ret = "Vino (Lingua altre informazioni) " + ret.substring(4, ret.length());
                errori.add(ret);
            }

            // All failures collected above are shown together in one error alert, one per line,
            // and nothing is saved, so the user can correct the form and press save again.
            if (errori.size() > 0)
            {
                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < errori.size(); i++)
                {
                    String s = errori.get(i);
                    if (s != null)
                    {
                        builder.append(s + "\r\n");
                    }
                }
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "ERRORE", builder.toString());

            } else
            {
                // A quantity of zero or less needs confirmation: only the text PROCEDI, with
                // surrounding spaces ignored, lets the save proceed. Cancelling or any other text
                // aborts without a message, and the window stays open.
                boolean salva = false;
                if (quantita.equals(""))
                {
                    quantita = "0";
                }
                if (new BigDecimal(quantita).doubleValue() <= 0)
                {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Attenzione quantita a 0 , confermare il salvataggio  ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent())
                    {
                        if (resultim.get().trim().trim().equals("PROCEDI"))
                        {
                            salva = true;
                        }
                    }
                } else
                {
                    salva = true;
                }
                if (salva == true)
                {
                    BigDecimal tot_litriacc = new BigDecimal(0);
                    if (quantita.equals(""))
                    {
                        quantita = "0";
                    }
                    BigDecimal accisa = new BigDecimal(0);
                    BigDecimal litri = new BigDecimal(quantita);

                    // B000 uses the plato degree both to choose the rate and in the amount:
                    // quantity 100 and plato 12 give 100 × 12 / 100 = 12.0000, and at a rate of 3
                    // the excise is 36.0000.
                    if (cpa.equals("B000"))
                    {
                        String importo_accisa = FXMLDocumentController.ricerca.getImportoAccisa(stato_calcoloaccisa, cpa, grado_plato);
                        tot_litriacc = (litri.multiply(new BigDecimal(grado_plato))).divide(new BigDecimal(100), 4, RoundingMode.HALF_UP);
                        accisa = tot_litriacc.multiply(new BigDecimal(importo_accisa));
                        accisa = accisa.setScale(4, RoundingMode.HALF_UP);

                    } else
                    {
                        // Here the alcohol degree only chooses the rate; the arithmetic uses
                        // quantity and rate alone. Quantity 750 and rate 2 give 7.5000 × 2 =
                        // 15.0000, then 15.0000 / 100 = 0.1500, × 10 = 1.5000, kept at four
                        // decimals.
                        String importo_accisa = FXMLDocumentController.ricerca.getImportoAccisa(stato_calcoloaccisa, cpa, grado_alcolico);
                        tot_litriacc = litri.divide(new BigDecimal(100), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(importo_accisa));
                        accisa = tot_litriacc.divide(new BigDecimal(100), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(10));
                        accisa = accisa.setScale(4, RoundingMode.HALF_UP);
                    }

                    // The wine part is built on every save, even when every wine field is blank.
                    ColumnTableVino vino = new ColumnTableVino(
                            categoria_vino,
                            zona_coltivazione,
                            paese_terzo,
                            altre_infovino,
                            lingua_altreingvino,
                            listas_vino);

                    // All values are stored as the trimmed strings gathered above, with blanks
                    // already turned into zeros where noted; the excise amount goes in as
                    // BigDecimal's toString, e.g. 1.5000.
                    ColumnTableDettDAA detDaa = new ColumnTableDettDAA(
                            id,
                            codice,
                            cpa,
                            codice_nomenclatura,
                            quantita,
                            peso_lordo,
                            peso_netto,
                            densita,
                            grado_alcolico,
                            grado_plato,
                            contrassegno_fiscale,
                            lingua_contrfisc,
                            uso_contrfisc,
                            denom_origine,
                            lingua_denomori,
                            dim_prod,
                            taric,
                            cadd,
                            aams,
                            descr_comm,
                            lingua_descrcomm,
                            marchio_prodotto,
                            lingua_marchioprod,
                            listas_imb,
                            vino,
                            capacita,
                            descrizione,
                            accisa.toString(),
                            codice_prodotto,
                            tipo_stoccaggio,
                            bottiglie,
                            check_sfuso,
                            id);

                    // Adding the row and closing the window are the only effects of a successful
                    // save.
                    lista_dettdaa.add(detDaa);
                    Stage stage = (Stage) btn_close.getScene().getWindow();
                    stage.close();
                }
            }

        } catch (JSONException ex)
        {
            // Lookup failures from the ricerca calls end here: logged only, nothing saved, and the
            // window stays open.
            Logger.getLogger(FinestraDettDAAController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the CPA search popup maximised. After it closes, the CPA, CADD, NC and TARIC fields
     * are filled only if a CPA came back. The popup's AAMS value goes into the hidden
     * editText_codiceprodotto; editText_aams is not changed.
     */
    @FXML
    private void btnCercaCPA(ActionEvent event) throws IOException
    {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchButtonCPA.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CPA");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchButtonCPA controller = loader.<SearchButtonCPA>getController();
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(((Node) event.getSource()).getScene().getWindow());

        // Overrides the earlier setMaximized(false), so the popup opens maximised; the drag
        // handlers are still attached.
        stage.setMaximized(true);

        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                stage.setOpacity(.8f);
            }
        });
        controller.getParent().setOnDragDone(new EventHandler<DragEvent>()
        {
            @Override
            public void handle(DragEvent event)
            {
                stage.setOpacity(1.0f);
            }
        });
        controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                stage.setOpacity(1.0f);
            }
        });

        stage.showAndWait();
        stage.setResizable(false);

        String cpa = controller.getCpa();
        String taric = controller.getTaric();
        String cadd = controller.getCadd();
        String nc = controller.getNc();
        String aams = controller.getAams();

        if (cpa.equals("") == false)
        {
            editText_cpa.setText(cpa);
            editText_cadd.setText(cadd);
            editText_cn.setText(nc);
            editText_taric.setText(taric);
            editText_codiceprodotto.setText(aams);
        }
    }

    /**
     * Clears the four fields filled by btnCercaCPA; editText_aams and the hidden product-code
     * field keep their values.
     */
    @FXML
    private void btnSvuotaCPA(ActionEvent event)
    {
        editText_cpa.setText("");
        editText_cadd.setText("");
        editText_cn.setText("");
        editText_taric.setText("");
    }

    /**
     * With true, quantity and article code become read-only and the article search and clear
     * buttons are disabled; with false they are enabled again. Every call sets import_doc, which
     * switches btnCercaArticolo to taking package quantities without prompting.
     */
    public void setFlgImportDoc(boolean flg_importdoc)
    {
        editText_quantita.setEditable(!flg_importdoc);
        editText_codice.setEditable(!flg_importdoc);
        btn_svuotaarticolo.setDisable(flg_importdoc);
        btn_cercarticolo.setDisable(flg_importdoc);
        import_doc = true;
    }

    /**
     * Prefills the form from an existing row. Values are read at once on the calling thread, and
     * id is set immediately so that a later save carries the edited row's id. Filling the widgets
     * is deferred to the FX thread.
     */
    public void setModifica(ColumnTableDettDAA dettdaa) throws JSONException
    {
        java.util.List<ColumnTableImballaggi> listas_imb = dettdaa.getColumn_imballaggi();
        final ColumnTableVino vino = dettdaa.getColumn_vino();
        String codice = dettdaa.getColumn_codice();
        String descrizione = dettdaa.getColumn_descrizione();
        String contrassegno_fiscale = dettdaa.getColumn_contrassegnofiscale();
        String cpa = dettdaa.getColumn_cpa();
        String peso_lordo = dettdaa.getColumn_pesolordo();
        String codice_nomenclatura = dettdaa.getColumn_nc();
        String codice_prodotto = dettdaa.getColumn_codiceprodotto();
        String cadd = dettdaa.getColumn_cadd();
        String taric = dettdaa.getColumn_tarica();
        String aams = dettdaa.getColumn_aams();
        String capacita = dettdaa.getColumn_capacita();
        String densita = dettdaa.getColumn_densita();
        String peso_netto = dettdaa.getColumn_pesonetto();
        String grado_alcolico = dettdaa.getColumn_gradoalcolico();
        String grado_plato = dettdaa.getColumn_gradoplato();

        String dim_prod = dettdaa.getColumn_dimensioniproduttore();
        String marchio_prodotto = dettdaa.getColumn_marchioprodotti();

        dettdaa.getColumn_usocontrassegnofiscale();
        String denom_origine = dettdaa.getColumn_denominazioneorigine();
        String descr_comm = dettdaa.getColumn_descrcomm();
        String quantita = dettdaa.getColumn_quantita();

        String lingua_marchioprod = dettdaa.getColumn_linguamarchioprodotti();
        String lingua_contrfisc = dettdaa.getColumn_linguacontrassegnofiscale();
        String lingua_denomori = dettdaa.getColumn_linguadenominazioneorigine();
        String lingua_descrcomm = dettdaa.getColumn_linguadescrcomm();
        String tipo_stoccaggio = dettdaa.getColumn_tipostoccaggio();
        String nr_bottiglie = dettdaa.getColumn_nrbottiglie();
        boolean flg_sfuso = dettdaa.getColumn_flgsfuso();
        this.id = dettdaa.getColumn_id();

        // Any exception inside, such as a failed description lookup, is printed and stops the
        // remaining updates, which leaves the form partly filled.
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {

                    java.util.List<CodiceDescrizione> listas_vinotrattamenti = new ArrayList<>();
                    // Treatments come from the wine part when it and its list are present;
                    // otherwise the list stays empty.
                    if (vino != null && vino.getColumn_trattamentivino() != null)
                    {
                        listas_vinotrattamenti = vino.getColumn_trattamentivino();
                    }

                    String categoria_vino = "";
                    String zona_coltivazione = "";
                    String paese_terzo = "";
                    String lingua_altreingvino = "";
                    String altre_infovino = "";

                    if (vino != null)
                    {
                        categoria_vino = vino.getColumn_categoriavino();
                        zona_coltivazione = vino.getColumn_zonacoltivazione();
                        paese_terzo = vino.getColumn_paeseterzo();
                        lingua_altreingvino = vino.getColumn_linguaaltreinf();
                        altre_infovino = vino.getColumn_altreinf();
                    }

                    // Both tables are emptied first, so a second call does not add to rows from
                    // the first.
                    lista_imb.clear();
                    lista_vinotrattamento.clear();

                    if (listas_imb != null)
                    {
                        // setAll copies the row's package objects into the table list, so
                        // btnModificaImb's remove and add change this list but not the row's own
                        // listas_imb.
                        lista_imb.setAll(listas_imb);
                    }
                    if (listas_vinotrattamenti != null)
                    {
                        lista_vinotrattamento.addAll(listas_vinotrattamenti);
                    }

                    CodiceDescrizioneComboBox catvino = null;
                    CodiceDescrizioneComboBox zoncolt = null;
                    CodiceDescrizioneComboBox paeseterzo = null;
                    CodiceDescrizioneComboBox linguaaltrinfvino = null;
                    CodiceDescrizioneComboBox marchioprod = null;
                    CodiceDescrizioneComboBox contrfisc = null;
                    CodiceDescrizioneComboBox denomori = null;
                    CodiceDescrizioneComboBox descrcomm = null;
                    CodiceDescrizioneComboBox tipostoc = null;

                    // The bottle count is set before the weights and quantity. Its listener runs
                    // calcola, and the setText calls further down restore the stored weights and
                    // quantity that calcola would otherwise replace.
                    chk_prodotto_sfuso.selectedProperty().set(flg_sfuso);
                    editText_nrbottiglie.setText(nr_bottiglie);
                    editText_aams.setText(aams);
                    editText_codiceprodotto.setText(codice_prodotto);
                    editText_altreinf.setText(altre_infovino);
                    editText_cadd.setText(cadd);
                    editText_capacita.setText(capacita);
                    editText_cn.setText(codice_nomenclatura);
                    editText_codice.setText(codice);
                    editText_contrfisc.setText(contrassegno_fiscale);
                    editText_cpa.setText(cpa);
                    editText_denominazioneorigine.setText(denom_origine);
                    editText_densita.setText(densita);
                    editText_descrizione.setText(descrizione);
                    editText_descrizionecomm.setText(descr_comm);
                    editText_dimensioniprodotto.setText(dim_prod);
                    editText_gradoalcolico.setText(grado_alcolico);
                    editText_gradoplato.setText(grado_plato);
                    editText_marchioprodotto.setText(marchio_prodotto);
                    editText_pesolordo.setText(peso_lordo);
                    editText_pesonetto.setText(peso_netto);
                    editText_quantita.setText(quantita);
                    editText_taric.setText(taric);

                    // Each combo item is rebuilt from the stored code plus a looked-up
                    // description. A code left empty keeps the item null, so that combo ends up
                    // with no choice.
                    if (tipo_stoccaggio.equals("") == false)
                    {
                        String descr = FXMLDocumentController.ricerca.getDescrizioneTipoStoccaggio(tipo_stoccaggio);
                        tipostoc = new CodiceDescrizioneComboBox(tipo_stoccaggio, descr);
                    }

                    if (lingua_marchioprod.equals("") == false)
                    {
                        String descr = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_marchioprod);
                        marchioprod = new CodiceDescrizioneComboBox(lingua_marchioprod, descr);
                    }
                    if (lingua_contrfisc.equals("") == false)
                    {
                        String descr = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_contrfisc);
                        contrfisc = new CodiceDescrizioneComboBox(lingua_contrfisc, descr);
                    }
                    if (lingua_denomori.equals("") == false)
                    {
                        String descr = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_denomori);
                        denomori = new CodiceDescrizioneComboBox(lingua_denomori, descr);
                    }
                    if (lingua_descrcomm.equals("") == false)
                    {
                        String descr = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrcomm);
                        descrcomm = new CodiceDescrizioneComboBox(lingua_descrcomm, descr);
                    }
                    if (categoria_vino.equals("") == false)
                    {
                        String descr_catvino = FXMLDocumentController.ricerca.getDescrizioneCategoriaVino(categoria_vino);
                        catvino = new CodiceDescrizioneComboBox(categoria_vino, descr_catvino);
                    }
                    String descr_zonacolt = "";
                    if (zona_coltivazione.equals("") == false)
                    {
                        descr_zonacolt = FXMLDocumentController.ricerca.getDescrizioneZonaColtivazione(zona_coltivazione);
                        zoncolt = new CodiceDescrizioneComboBox(zona_coltivazione, descr_zonacolt);
                    }
                    String descr_paeseterzo = "";
                    if (paese_terzo.equals("") == false)
                    {
                        descr_paeseterzo = FXMLDocumentController.ricerca.getDescrizionePaeseTerzo(paese_terzo);
                        paeseterzo = new CodiceDescrizioneComboBox(paese_terzo, descr_paeseterzo);
                    }
                    String descr_linguaaltreingvino = "";
                    if (lingua_altreingvino.equals("") == false)
                    {
                        descr_linguaaltreingvino = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_altreingvino);
                        linguaaltrinfvino = new CodiceDescrizioneComboBox(lingua_altreingvino, descr_linguaaltreingvino);
                    }

                    // Selection happens after all items are built, so a lookup failure above
                    // leaves every combo unselected rather than some set and some not.
                    cmbx_tipostoccaggio.getSelectionModel().select(tipostoc);
                    cmbx_categoriavino.getSelectionModel().select(catvino);
                    cmbx_linguaaltreinf.getSelectionModel().select(linguaaltrinfvino);
                    cmbx_linguacontrfisc.getSelectionModel().select(contrfisc);
                    cmbx_linguadenominazione.getSelectionModel().select(denomori);
                    cmbx_linguadescrcomm.getSelectionModel().select(descrcomm);
                    cmbx_linguamarchioprod.getSelectionModel().select(marchioprod);
                    cmbx_paeseterzo.getSelectionModel().select(paeseterzo);
                    cmbx_zonacoltivazione.getSelectionModel().select(zoncolt);

                    table_imb.refresh();
                    table_vino.refresh();

                } catch (Exception ex)
                {
                    System.out.println(ex.toString());
                }
            }
        });
    }

    /**
     * Shows four rule texts joined end to end in one help panel with the combined title.
     */
    @FXML
    private void btnRMistoCpa(ActionEvent event)
    {
        FXMLDocumentController.util.alertWindow(stack, regole.R047() + regole.R048() + regole.R070() + regole.R072(),
                "R047-R048-R070-R072", "information");
    }

    /**
     * Shows the R019 rule text in the help panel.
     */
    @FXML
    private void btnR19(ActionEvent event)
    {
        FXMLDocumentController.util.alertWindow(stack, regole.R019(),
                "R019", "information");
    }

    /**
     * Shows the R020 rule text in the help panel.
     */
    @FXML
    private void btnR20(ActionEvent event)
    {
        FXMLDocumentController.util.alertWindow(stack, regole.R020(),
                "R020", "information");
    }

    /**
     * Shows the R022 rule text in the help panel.
     */
    @FXML
    private void btnR22(ActionEvent event)
    {
        FXMLDocumentController.util.alertWindow(stack, regole.R022(),
                "R020", "information");
    }

    /**
     * Shows the R023 rule text in the help panel.
     */
    @FXML
    private void btnR23(ActionEvent event)
    {
        FXMLDocumentController.util.alertWindow(stack, regole.R023(),
                "R023", "information");
    }

    /**
     * Shows the R024 rule text in the help panel.
     */
    @FXML
    private void btnR24(ActionEvent event)
    {
        FXMLDocumentController.util.alertWindow(stack, regole.R024(),
                "R024", "information");
    }

    /**
     * Shows the R021 rule text in the help panel.
     */
    @FXML
    private void btnR21(ActionEvent event)
    {
        FXMLDocumentController.util.alertWindow(stack, regole.R021(),
                "R021", "information");
    }

    /**
     * Manual trigger for the same recomputation the bottle-count listener runs.
     */
    @FXML
    private void btnCalculate(ActionEvent event) throws JSONException
    {
        calcola();
    }

    /**
     * Multiplies the bottle count by per-unit gross and net weights, looked up for the code in
     * editText_codice under GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ and GLOBAL_ICQRF, rounding half-up to
     * two decimals. The net total goes into both net weight and quantity. For example, 6 bottles
     * at net 0.75 and gross 1.2 give net 4.50, gross 7.20 and quantity 4.50. A blank count is
     * treated as 0 and gives 0.00 in all three.
     */
    private void calcola() throws JSONException
    {
        String nrbottiglie = editText_nrbottiglie.getText().trim();
        String codice_prodotto = editText_codice.getText().trim();
        // Two ricerca lookups run on each bottle-count change, that is, on each keystroke in that
        // field.
        String peso_lordo = FXMLDocumentController.ricerca.getPesoLordoBelbezo(
                FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                codice_prodotto);
        String peso_netto = FXMLDocumentController.ricerca.getPesoNettoBelbezo(
                FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                codice_prodotto);
        if (nrbottiglie.equals(""))
        {
            nrbottiglie = "0";
        }
        BigDecimal bt = new BigDecimal(nrbottiglie);
        BigDecimal pn = new BigDecimal(peso_netto);
        BigDecimal pl = new BigDecimal(peso_lordo);
        BigDecimal qta = (bt.multiply(pn)).setScale(2, RoundingMode.HALF_UP);
        BigDecimal qta_lordo = (bt.multiply(pl)).setScale(2, RoundingMode.HALF_UP);
        editText_pesolordo.setText(qta_lordo.toString());
        editText_pesonetto.setText(qta.toString());
        editText_quantita.setText(qta.toString());
    }

    /**
     * Opens the package popup prefilled with the selected row. After it closes, a returned type
     * replaces the row: it is removed and a new one is added at the end of the table with an empty
     * id. Without a selection nothing happens, and an empty type leaves the row unchanged.
     */
    @FXML
    private void btnModificaImb(ActionEvent event) throws IOException, JSONException
    {
        ColumnTableImballaggi oper = table_imb.getSelectionModel().getSelectedItem();
        if (oper != null)
        {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraImballaggi.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Imballaggi");
            stage.setScene(new Scene((Pane) loader.load()));

            FinestraImballaggiController controller = loader.<FinestraImballaggiController>getController();

            String tipo_imb = oper.getColumn_tipoimballaggio();
            String numero_imballaggi = oper.getColumn_numeroimballaggi();
            String identificativosig = oper.getColumn_identificazionecomm();
            String infsig = oper.getColumn_infsigilli();
            String identificativoimb = oper.getColumn_identificativoimb();
            String lingua_infsig = oper.getColumn_linguainfsig();
            String lingua_descrinfsig = oper.getColumn_linguainfsig();

            // Prefill happens before the stage is shown, so the popup opens with the row's values
            // already in place.
            controller.setModifica(tipo_imb, numero_imballaggi, identificativosig, infsig, identificativoimb, lingua_infsig, lingua_descrinfsig);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initOwner(((Node) event.getSource()).getScene().getWindow());

            controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent event)
                {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
            controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent event)
                {
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    stage.setOpacity(.8f);
                }
            });
            controller.getParent().setOnDragDone(new EventHandler<DragEvent>()
            {
                @Override
                public void handle(DragEvent event)
                {
                    stage.setOpacity(1.0f);
                }
            });
            controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent event)
                {
                    stage.setOpacity(1.0f);
                }
            });

            stage.showAndWait();
            stage.setResizable(false);

            identificativoimb = controller.getIdentificativoimb();
            identificativosig = controller.getIdentificativosig();
            controller.getLingua_descrinfsig();
            controller.getTipo_imbdescr();
            infsig = controller.getInfsig();
            lingua_infsig = controller.getLingua_infsig();
            String numeroimb = controller.getNumero_imb();
            tipo_imb = controller.getTipo_imb();

            if (tipo_imb != null && tipo_imb.equals("") == false)
            {
                lista_imb.remove(oper);
                lista_imb.add(new ColumnTableImballaggi("", tipo_imb, numeroimb, identificativosig, infsig, lingua_infsig, identificativoimb));
                table_imb.refresh();
            }
        }
    }

}
