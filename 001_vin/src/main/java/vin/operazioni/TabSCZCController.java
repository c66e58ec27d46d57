package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.Utility;
import vin.Wbs;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_MAGAZZINO;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.sqlUtil;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

public class TabSCZCController implements Initializable {

    @FXML
    public Label label_Sian;

    @FXML
    public CheckBox check_idSian;

    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esonero_deroga;
    @FXML
    public DatePicker dtp_data_doc_giust;

    /**
     * Built once, when the controller is constructed, from the global company, sub-company, ICQRF,
     * client code and warehouse values current at that moment; later changes to those globals do
     * not reach it. It prefixes the key under which the product registry tab is kept in
     * Wbs.openTabs, so each combination reuses its own tab.
     */
    String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;

    @FXML
    public TextField numero_doc_giust;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescrizione2;
    @FXML
    public TextField editText_titolo_alcol_tot2;
    @FXML
    public TextArea note;
    /*SEZIONE SCARICO*/
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private AnchorPane anchormaster;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    /*CARICO*/
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca2;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_codicevasca2;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca2;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca2;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL2;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg2;

    @FXML
    public CheckBox chk_creadocmexal;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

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
     * True only while the form holds an operation loaded by modifica, which sets it last; resetta
     * and a successful save set it back to false. While true the four quantity handlers accept any
     * value without stock checks, lancio may ask about rewriting documents, salva may reuse stored
     * documents, btnSalvaMovimento checks for a date change, and insert_update first deletes the
     * stored operation.
     */
    public boolean flag_modifica = false;

    /**
     * Loaded from util.getParameters() in initialize. The quantity handlers and the column
     * visibility read these fields, while btnAggiungi1, btnAggiungi2 and modifica read the same
     * keys again into locals, so those see the parameter values current at the time of the click.
     */
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;

    /**
     * refreshLista replaces this reference with the list returned by ricerca, so a reference taken
     * earlier no longer follows the table; btnRicercaOperazione instead clears and refills
     * whichever list is current.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    /**
     * Created anew by lancio, lancioElimina and modificaMovimentazione and set back to null in
     * each of their end handlers; the methods run inside those tasks write their outcome into its
     * labelWord.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Set by lancio just before each save: true only when the user confirmed the overwrite
     * question. salva reads it to decide whether new MX documents are created or the ones stored
     * for idRowSelected are reused.
     */
    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Unload rows shown in table_vasca1: one ColumnTablePoolCompleta per vessel, or a single
     * vessel-less row for products not handled in litres. salva sums their quantities and
     * insert_update writes one negative movement per row.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * Load rows shown in table_vasca2, all for the product in editText_prodotto2. insert_update
     * writes one load movement with their totals, plus one vessel movement per row when the
     * product is handled in litres.
     */
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    /**
     * Items of cmbx_esonero_deroga; riempiEsoneroDeroga puts null first, so selectFirst in resetta
     * means no code and salva then passes an empty string.
     */
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    /**
     * Identifiers of the MX documents tied to the save in progress, rebuilt by every salva. Each
     * entry is a |-separated string that insert_update splits into sigla, series, number, date,
     * movement type, causal and warehouse; each entry also adds one statement to insert_update's
     * row count.
     */
    List<String> docsMX;
    /**
     * Id of the c_operazioni row loaded by modifica, 0 when the form holds a new operation. It is
     * the row deleted on save, the id used to look up stored documents and to compare dates, and
     * it is passed to getNumeroDocumentoMX and createDocMX.
     */
    int idRowSelected = 0;

    /**
     * Passed negated to refreshListaOperazioni, so a value of 30 sends -30. Overwritten from the
     * WBS_SHOW_LISTE_OPERAZIONI parameter in initialize, whose cast needs an Integer.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    /**
     * Set by btnSalvaMovimento on every save and read by insert_update: true only when an edited
     * operation changed date, its SIAN box was unchecked and the user typed PROCEDI, in which case
     * the SIAN id and date are cleared on the rewritten operation.
     */
    boolean controlIfChangeDate = false;

    /**
     * Prepares a value for a single-quoted literal in the SQL fragments built below by
     * concatenation: each backslash is doubled, then each single quote is doubled, so a\b'c
     * becomes a\\b''c. A null input returns null, which string concatenation then writes as the
     * text null.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Opens the product registry for the load product. When Wbs.openTabs already holds the
     * registry tab under chiave, its content is reloaded from the FXML so a fresh
     * AnagProdottiController receives the code, and the tab is selected; otherwise a new tab is
     * built, added, selected and registered. An empty product field does nothing.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto2.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                // Loading replaces the tab's whole content, so anything unsaved in the registry
                // already open there is discarded.
                er.setContent(loader.load());
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);

            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = loader.load();
                AnagProdottiController controller_anag = loader.getController();
                controller_anag.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // The TabPane is found two parents above anchormaster; if the layout puts
                // something else there, this cast throws ClassCastException out of the handler.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                // Registering the tab lets the next click reuse it instead of opening a second
                // one.
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        // Removing the key on close makes the next click build a new tab rather
                        // than reload a closed one.
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

/*************MODIFICHE TABLEVIEW ************************************/
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        // Commit handler for the unload kilograms column, installed in initialize. It reads the
        // row product's unit and massa, converts the typed figure to the other unit, checks litres
        // against the vessel stock when required, stores the typed value with setColumn_qtaKg and
        // finally writes the converted figure; the three other quantity handlers follow the same
        // steps.
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        // Group vessels, as reported by util.getFlagGruppoVaso, skip the stock check below.
        boolean flg_gruppoVaso = util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        // With an empty product the lookups are skipped, um stays empty and massa 0, so both units
        // are taken as equal and the stock check never applies.
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                // Only the last element's sian_massa_volumica is kept; an empty array leaves massa
                // at 0.
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj;
                    obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0;
        double qtaL = 0;
        // The unit of the typed value comes from the column header text containing kg, in any
        // case, not from which column fired. With um kg and massa 0.98, 490 kg gives 490 / 0.98 =
        // 500 L; a massa of 99 or more, a unit other than kg, or massa 0 keeps both figures equal.
        if (nomeColonna.toLowerCase().contains("kg")) {  //value kg
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            // Litres typed: with um kg and massa 0.98, 500 L gives 500 × 0.98 = 490 kg, rounded by
            // util.MyMathRound to three decimals.
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // The stock check applies only to a new operation, with vessel management on, a vessel
        // that is not a group and a product handled in litres (um l, or kg with positive massa).
        // Litres are compared with the row's giacenza: with giacenza 400, entering 500 L shows the
        // error toast and returns before anything is stored, so the row keeps its old quantities.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE) { //GESTIONE_VASCHE_TRUE
                if (flg_gruppoVaso == false) {
                    if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            // The typed value itself goes into the kg field; only the other unit
                            // receives the converted figure below.
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                }
            } else { // else gestione
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
        }

        // The unit not typed is filled last: a kg header writes the converted litres, any other
        // header writes the converted kilograms, passed through util.RoundUpCeiling when
        // KG_ROUNDUP is on. Kilograms typed directly never pass through it.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {

            if (KG_ROUNDUP) {
                qtaKg = util.RoundUpCeiling(qtaKg);
            }

            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Commit handler for the unload litres column, with the same conversion and stock check as
     * scaricoControlloKg but storing the typed value with setColumn_qtaL. Because the branch
     * follows the header text, a header containing kg here would make the typed value count as
     * kilograms while still being stored in the litres field.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj;
                    obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {  //value kg
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        // An edited operation (flag_modifica true) skips the check entirely; a rejected value
        // returns before any field is written, exactly as in the kg handler.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE) { //GESTIONE_VASCHE_TRUE
                if (flg_gruppoVaso == false) {
                    if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            // Typed litres go straight into the litres field; this is the value
                            // salva sums into qtaL1 and insert_update negates for the movement.
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                }
            } else { // else gestione
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
        }

        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {

            // Kilograms derived from typed litres: 100 L at massa 0.995 gives 99.5 kg, then
            // util.RoundUpCeiling when KG_ROUNDUP is on.
            if (KG_ROUNDUP) {
                qtaKg = util.RoundUpCeiling(qtaKg);
            }

            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Commit handler for the load litres column. Conversion works as in the unload handlers, but
     * the limit is the vessel's residuo rather than its giacenza, and group vessels get no
     * exemption since no group flag is read here.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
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
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj;
                    obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {  //value kg
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE) { //GESTIONE_VASCHE_TRUE
                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    // The limit is residuo times 100, rounded to three decimals: residuo 12.5
                    // allows up to 1250 L, so 1300 L shows the residue error and nothing is
                    // stored. A kg entry is compared after conversion to litres.
                    double fr = util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    // Products not handled in litres, for example um kg with massa 0, are stored
                    // without any limit.
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                }
            } else { // else gestione
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
        }

        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {

            if (KG_ROUNDUP) {
                qtaKg = util.RoundUpCeiling(qtaKg);
            }

            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Commit handler for the load kilograms column, identical to caricoControlloL except that the
     * typed value is stored with setColumn_qtaKg. With massa 0.98 and residuo 5 the limit is 500
     * L, so 480 kg (489.796 L) passes while 500 kg (510.204 L) is refused.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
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
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj;
                    obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {  //value kg
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE) { //GESTIONE_VASCHE_TRUE
                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    double fr = util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                }
            } else { // else gestione
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
        }

        // After a kg entry the litres column receives the conversion; that litres value is also
        // what salva and insert_update use for the vessel movements.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {

            if (KG_ROUNDUP) {
                qtaKg = util.RoundUpCeiling(qtaKg);
            }

            d.setColumn_qtaKg(qtaKg);
        }
    }

    /*************************** INIZIO BTN ***************************/
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        // Deletion runs only for a selected row and only when the dialog returns PROCEDI,
        // surrounding spaces ignored and case significant; cancelling or any other text leaves the
        // operation untouched.
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\n" + "Confermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
                lancioElimina(oper);
            }
        }
    }

    /**
     * Opens manuale_cert.pdf from the doc folder under the working directory, with
     * util.getPathSO() as separator: working directory /app and separator / give
     * /app/doc/manuale_cert.pdf. Nothing happens when Desktop is unsupported; any failure, such as
     * a missing file, is shown in an error alert.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {
                String br = util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Returns the form to a blank new operation and reloads the list; any exception here is
     * ignored, so a failed refresh shows no message.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodotto2.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the search window preset to operation code SZ and waits for it. An empty result
     * reloads the default list; otherwise the list is rebuilt from the returned records, with
     * data_oper converted by util.AnnoMeseGiornoTOGiornoMeseAnno. A malformed record shows an
     * alert and returns at once, leaving the list partly filled and the form not reset.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene(loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.getController();
            controller.setOperazione("SZ");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();
            if (resultJSON.equals("")) {
                refreshLista();
            } else {
                String r = "";
                if (!resultJSON.contains("#ERR:")) {
                    // Cleared before parsing so the table shows only the search result; setItems
                    // below binds the table to the current list instance.
                    lista_operazioni.clear();
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate = util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Starts a save. After the overwrite question it creates wd, registers what happens when the
     * task ends and runs salva through wd.exec. The end handler treats any labelWord containing
     * #ERR as failure and shows it; since insert_update stores the server's raw answer in
     * labelWord, success means that answer holds no #ERR.
     */
    private void lancio() {
        try {
            HashMap lis = util.getParameters();
            // The parameter is read as text and parsed with Boolean.parseBoolean, so only true, in
            // any case, enables the question.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            // The overwrite question is asked only when editing with RICHIESTA_DOCMEXAL_MODIFICA
            // on. A refusal clears flg_richiestamodificamexaldoc, so salva reuses the
            // linked documents.
            if (flag_modifica == true && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<javafx.scene.control.ButtonType> result = alert.showAndWait();
                flg_richiestamodificamexaldoc = result.isPresent() && (result.get() == ButtonType.OK);
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            // wd must exist before salva starts, because salva and insert_update write their
            // outcome into wd.labelWord.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    // The message is copied before wd is cleared so the alert still has it.
                    String h = wd.labelWord;
                    wd = null;
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        // On success the form returns to a blank new operation: fields and tables
                        // cleared, SIAN controls hidden, list reloaded and editing mode left.
                        resetta();
                        editText_prodotto2.setEditable(true);
                        clearCampi();
                        refreshLista();
                        flag_modifica = false;
                        toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
            wd.exec("123", inputParam -> {
                try {
                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                // The task always returns 1. Exceptions are logged and written to labelWord, so
                // failures surface only through labelWord.
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabSCZCController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabSCZCController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabSCZCController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs elimina for the given operation inside a wd task. The end handler shows any #ERR text
     * in labelWord; otherwise it hides and zeroes the SIAN controls, resets the form, reloads the
     * list, leaves editing mode and shows a success toast. The outcome is read from labelWord, not
     * from elimina's return value.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    resetta();
                    editText_prodotto2.setEditable(true);
                    clearCampi();
                    refreshLista();
                    flag_modifica = false;
                    toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try {
                // The id comes from the row captured when the button was pressed, not from the
                // selection at the time the task runs.
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception e) {
                // Any exception becomes #ERR text, so the end handler reports it instead of the
                // success toast.
                wd.labelWord = "#ERR:" + e.toString();
            }
            return 1;
        });
    }

    /**
     * Decides controlIfChangeDate and then starts lancio; every branch reaches lancio, so the
     * dialog below only chooses whether an edited operation loses its SIAN id. A ParseException or
     * JSONException from the date comparison shows an alert and skips the save.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            controlIfChangeDate = false; // in caso di cambio date
            if (flag_modifica) {
                //CONTROLLO SE CAMBIA LA DATA
                String data_oper = "";
                // An empty date picker yields an empty string, which util.checkIFSameDate then
                // compares with the stored date of idRowSelected.
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                // The password is asked only when the SIAN box is unchecked and the date differs
                // from the stored one; a checked box or an unchanged date starts the save directly
                // with controlIfChangeDate false.
                boolean trap = check_idSian.isSelected();
                boolean dater = util.checkIFSameDate(idRowSelected, data_oper);
                if (!trap && !dater) {
                    //CHIEDO PASSWORD SE NON HO PROGRESSIVO
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    // Only PROCEDI sets controlIfChangeDate; cancelling or typing anything else
                    // still saves, keeping the SIAN id and stamping a new date.
                    if (resultim.isPresent()) {
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
                            controlIfChangeDate = true;
                            lancio();
                        } else {
                            controlIfChangeDate = false;
                            lancio();
                        }
                    } else {
                        controlIfChangeDate = false;
                        lancio();
                    }
                } else {
                    controlIfChangeDate = false;
                    lancio();
                }
            } else {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Loads the selected operation into the form inside a wd task; the end handler only reports
     * #ERR text left in labelWord. With no selection nothing happens.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;
            });
            wd.exec("123", inputParam -> {
                // The form work touches JavaFX controls, so it is posted with Platform.runLater
                // and the task blocks on ui.get() until it has finished; the end handler therefore
                // runs after the form is filled. Exceptions thrown by modifica surface from get()
                // and are only logged.
                FutureTask<Void> ui = new FutureTask<>(() -> {
                    editText_prodotto2.setEditable(false);
                    clearCampi();
                    resetta();
                    refreshLista();
                    // resetta clears idRowSelected, so the id is assigned only after it; modifica
                    // calls resetta again and assigns the id once more.
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);
                    return null;
                });
                Platform.runLater(ui);
                try {
                    ui.get();
                } catch (Exception ex) {
                    Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }

    /**
     * Clears the current list, then binds the table to the new list refreshListaOperazioni returns
     * for code SZ with the negated WBS_SHOW_LISTE_OPERAZIONI.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        lista_operazioni = ricerca.refreshListaOperazioni("SZ", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows, in an information alert, the MX documents linked to the selected operation in
     * c_movimenti_mx, one line each; a server error text is shown as returned. With no selection
     * nothing happens.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList<String>();
                List<String> tipoSQL = new ArrayList<String>();
                List<Boolean> lastID = new ArrayList<Boolean>();
                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();
                lastID = new ArrayList<Boolean>();
                lastID.add(false);
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");
                String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Each document becomes one line of sigla, series/number and converted
                        // date: sigla AB, series 1 and number 25 give AB 1/25 followed by the
                        // date.
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // The list's toString adds brackets and comma separators; all three characters
                    // are stripped, which also removes any comma inside the values.
                    util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException | ParseException e) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    /**
     * Adds unload rows: a modal product search, then either one vessel-less row for the product or
     * a modal vessel search whose picks each become a row. Any IOException, URISyntaxException or
     * JSONException ends in an alert with the exception message.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene(loader.load()));
            SearchProdottoController_2 controller = loader.getController();
            HashMap lis = util.getParameters();
            // The parameter is read again into a local that hides the field; with vessel
            // management on, >0 is passed as the third argument of the product search.
            boolean GESTIONE_VASCHE = ((Boolean) lis.get("GESTIONE_VASCHE"));
            String rt = "";
            if (GESTIONE_VASCHE == true) {
                rt = ">0";
            }
            // Restricts the product search to sian_cat_prodotto 4, 7, 8, 9, 10, 41, 11, 21, 102
            // and 114, compared after casting to an unsigned number.
            controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114)) ", rt);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String prodotto = controller.getCodice();
            String descr = controller.getDesString();
            String atto = controller.getAttoCert();
            String anno = controller.getAnno();
            Double capacita = controller.getCapacita();
            String id = controller.getID(); // was int: getID returns the id as text
            stage.close();
            // Closing the search without a choice leaves an empty code and adds nothing.
            if (!prodotto.equals("")) {
                //GESTIONE QTA VINO 
                String sian = ricerca.getSianAnaProdotto(prodotto);
                String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0;
                if (!prodotto.equals("")) {
                    if (!sian.contains("#ERR")) {
                        JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj;
                            obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }
                    // One vessel-less row is added unless the unit is l, or kg with a positive
                    // massa. Examples: um l, or um kg with massa 0.98, open the vessel search; um
                    // kg with massa 0, or an empty unit, add one row carrying the product's total
                    // stock.
                    if (!(um.toLowerCase().equals("l")) && (!(um.toLowerCase().equals("kg")) || !(massa > 0))) { //VINO IN KG
                        // Only the last record's litri is kept as the stock; an empty answer
                        // leaves 0.
                        JSONArray arrayJson = ricerca.giacenzaVino(prodotto, "", "", false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        // The row has vessel id 0, no vessel code, residuo 0 and capacity 0. This
                        // branch makes no duplicate check, so choosing the same product twice adds
                        // two rows.
                        lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "",
                                giacenza, 0, "", "", "", "",
                                null, util.MyMathRound(0, 3), util.MyMathRound(0, 3), false, "", "",
                                null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                        table_vasca1.setItems(lista_1);
                    } else { //VINO IN L
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene(loader.load()));
                        SearchVasca_2 controller2 = loader.getController();
                        if (GESTIONE_VASCHE) { //TRUE
                            // With vessel management on, only vessels holding this product with
                            // stock above zero are offered; the product code passes through
                            // sqlLiteral inside the quoted literal.
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + sqlLiteral(prodotto) + "' GROUP BY codice_vaso ");
                        } else {
                            // Without vessel management every vessel is offered, one per vessel
                            // code, whatever it contains.
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                String codice = listas.get(o).getColumn_codice_vaso();
                                descr = listas.get(o).getColumn_descr_vaso();
                                capacita = listas.get(o).getColumn_capacita();
                                Double residuo = listas.get(o).getColumn_residuo();
                                Double giacenza = listas.get(o).getColumn_esi();
                                int idd = listas.get(o).getColumn_id();
                                // Picks with an empty vessel code are skipped; a code already in
                                // lista_1 is refused with a toast, once per repeated pick, so one
                                // vessel never appears twice in the unload table.
                                if (!codice.equals("")) {
                                    int s = 0;
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        // Unload rows start with quantities 0 and the send flag
                                        // false; capacity, residuo and stock come from the search
                                        // row.
                                        lista_1.add(new ColumnTablePoolCompleta(idd, prodotto, "", codice, descr,
                                                giacenza, residuo, "", "", "", "",
                                                null, util.MyMathRound(0, 3), util.MyMathRound(0, 3), false, "", "",
                                                null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacita));
                                        table_vasca1.setItems(lista_1);
                                    } else {
                                        toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    void btnElimina1(ActionEvent event) {
        try {
            // Removes the selected unload row; with no selection the index is -1 and nothing
            // changes.
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_1.remove(idriga);
                table_vasca1.setItems(lista_1);
            }
        } catch (Exception e) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Adds load rows for the product already chosen in editText_prodotto2, with the same unit rule
     * and vessel search as btnAggiungi1 but with load-side filters.
     */
    @FXML
    void btnAggiungi2(ActionEvent event) {
        try {
            List<Integer> id_vasca = new ArrayList<Integer>();
            for (int i = 0; i < lista_1.size(); i++) {
                // Vessels that the unload rows empty completely are collected first: giacenza 500
                // with 500 L unloaded qualifies, 499 L does not. The test is exact equality of the
                // two doubles.
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if (val == val2) { //VASCA SVUOTATA DALLO SCARICO: RESA SELEZIONABILE PER IL CARICO
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            //GESTIONE_VASCHE
            HashMap map = util.getParameters();
            boolean GESTIONE_VASCHE = ((Boolean) map.get("GESTIONE_VASCHE"));
            String prodotto = editText_prodotto2.getText().trim();
            //GESTIONE QTA VINO 
            String sian = ricerca.getSianAnaProdotto(prodotto);
            String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj;
                        obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                // Same unit rule as btnAggiungi1: a single vessel-less row unless the unit is l,
                // or kg with positive massa.
                if ((!(um.toLowerCase().equals("l"))) && (!(um.toLowerCase().equals("kg")) || !(massa > 0))) { //VINO IN KG
                    JSONArray arrayJson = ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = 0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    lista_2.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "",
                            giacenza, 0, "", "", "", "",
                            null, util.MyMathRound(0, 3), util.MyMathRound(0, 3), false, "", "",
                            null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                    table_vasca2.setItems(lista_2);
                } else { //VINO IN L
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene(loader.load()));
                    SearchVasca_2 controller2 = loader.getController();
                    if (GESTIONE_VASCHE) { //TRUE
                        // With vessel management on, the first clause offers empty vessels plus
                        // each vessel emptied by the unload rows: ids 7 and 9 give WHERE
                        // giacenza=0 OR id=7 OR id=9 GROUP BY codice_vaso. The second offers
                        // vessels with residuo above zero that hold this product and are not
                        // groups, or any group vessel with residuo above zero.
                        String src = " WHERE giacenza=0 ";
                        for (int i = 0; i < id_vasca.size(); i++) {
                            src += " OR id=" + id_vasca.get(i) + " ";
                        }
                        src += " GROUP BY codice_vaso";
                        controller2.setSearch(src, " WHERE (residuo>0 AND cod_tipo_vino='" + sqlLiteral(prodotto) + "' AND flg_gruppo='0') OR (residuo>0 AND flg_gruppo='1') GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    if (listas != null) {
                        for (int o = 0; o < listas.size(); o++) {
                            String codice = listas.get(o).getColumn_codice_vaso();
                            String descr = listas.get(o).getColumn_descr_vaso();
                            Double capacita = listas.get(o).getColumn_capacita();
                            Double residuo = listas.get(o).getColumn_residuo();
                            Double giacenza = listas.get(o).getColumn_esi();
                            int id = listas.get(o).getColumn_id();
                            if (!codice.equals("")) {
                                int s = 0;
                                for (int i = 0; i < lista_2.size(); i++) {
                                    if (lista_2.get(i).getColumn_codiceVasca().equals(codice)) {
                                        s++;
                                    }
                                }
                                // Load rows start with the send flag true, unlike unload rows, and
                                // with quantities 0; duplicates by vessel code are refused as in
                                // btnAggiungi1.
                                if (s == 0) {
                                    lista_2.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr,
                                            giacenza, residuo, "", "", "", "",
                                            null, util.MyMathRound(0, 3), util.MyMathRound(0, 3), true, "", "",
                                            null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacita));
                                    table_vasca2.setItems(lista_2);
                                } else {
                                    toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    void btnElimina2(ActionEvent event) {
        try {
            // Removes the selected load row; -1 means no selection and leaves the list unchanged.
            int idriga = table_vasca2.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_2.remove(idriga);
                table_vasca2.setItems(lista_2);
            }
        } catch (Exception e) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**************************************** FINE BTN **************************************************************/
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Copies GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI from the parameters,
        // binds columns, installs cell factories and commit handlers, then adds the product
        // listener and fills the combo. The casts need a Boolean and an Integer; a missing or
        // mistyped key throws, and the outer catch shows the error and skips every later step,
        // commit handlers included.
        try {
            HashMap lis = util.getParameters();
            GESTIONE_VASCHE = ((Boolean) lis.get("GESTIONE_VASCHE"));
            KG_ROUNDUP = ((Boolean) lis.get("KG_ROUNDUP"));
            WBS_SHOW_LISTE_OPERAZIONI = (int) lis.get("WBS_SHOW_LISTE_OPERAZIONI");

            // PropertyValueFactory finds each value through a property method or getter named
            // after the string, such as getColumn_id for column_id, so renaming a model accessor
            // leaves the matching column empty.
            checked.setCellValueFactory(new PropertyValueFactory("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory("column_progressivo"));
            checked.setCellFactory((TableColumn<ColumnTableOperazioniCantina, Boolean> p) -> new CheckBoxTableCell<>());

            column_invio1.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca1.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            // column_capacitavasca1 shows the row's residuo, while column_capacita1 and
            // column_capacita2 below show column_capacita.
            column_capacitavasca1.setCellValueFactory(new PropertyValueFactory("column_residuo"));

            column_prodotto1.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescr1.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_percigp1.setCellValueFactory(new PropertyValueFactory("column_percigp"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory("column_qtaL"));

            column_capacita1.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            column_capacita2.setCellValueFactory(new PropertyValueFactory("column_capacita"));

            column_invio2.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca2.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca2.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrizionevasca2.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            column_residuovasca2.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_qtavascaKg2.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtavascaL2.setCellValueFactory(new PropertyValueFactory("column_qtaL"));

            // Each factory call returns a new cell, as a TableView needs its own cell object per
            // visible row; the same factory is shared by the kg and litres columns of a table.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleScarico3("");
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDouble
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleString();
                }
            };

            // Without vessel management the giacenza columns of both tables, column_residuovasca2
            // and column_capacitavasca1 are hidden; the quantity handlers skip their limits in
            // that case too.
            if (!GESTIONE_VASCHE) {
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca2.setVisible(false);
                column_residuovasca2.setVisible(false);
                column_capacitavasca1.setVisible(false);
            }

            // Initial state is a blank new operation: SIAN controls hidden, list loaded, fields
            // and tables cleared.
            editText_prodotto2.setEditable(true);
            clearCampi();
            refreshLista();
            flag_modifica = false;
            resetta();

            //SCARICO
            column_invio1.setCellFactory(invioflag);
            // The send flag edited in the table is written back to the row; insert_update turns it
            // into flg_invio 1 or 0 on the vessel movement.
            column_invio1.setOnEditCommit(edit -> {
                edit.getTableView().getItems().get(edit.getTablePosition().getRow()).setColumn_invio((boolean) edit.getNewValue());
            });
            column_qtaKg1.setCellFactory(scarico);
            // Handler exceptions, including JSON errors from the product lookups, are swallowed,
            // so a failed lookup leaves the row as it was and shows no message.
            column_qtaKg1.setOnEditCommit(edit -> {
                try {
                    scaricoControlloKg(edit);
                } catch (Exception e) {
                }
            });
            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(edit -> {
                try {
                    scaricoControlloL(edit);
                } catch (Exception e) {
                }
            });
            column_titoloalcolpot1.setCellFactory(cellDouble);
            //COLONNA POTENZIALE
            column_titoloalcolpot1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcolpot(t.getNewValue());
                }
            });
            column_titoloalcoltot1.setCellFactory(cellDouble);
            //COLONNA TOTALE
            column_titoloalcoltot1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcoltot(t.getNewValue());
                }
            });
            column_percigp1.setCellFactory(cellDouble);
            //COLONNA PERCIGP 
            column_percigp1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_percigp(t.getNewValue());
                }
            });

            //CARICO
            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(edit -> {
                edit.getTableView().getItems().get(edit.getTablePosition().getRow()).setColumn_invio((boolean) edit.getNewValue());
            });
            // Load quantity handlers mirror the unload ones but check against the vessel residuo;
            // their exceptions are swallowed the same way.
            column_qtavascaKg2.setCellFactory(carico);
            column_qtavascaKg2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            column_qtavascaL2.setCellFactory(carico);
            column_qtavascaL2.setOnEditCommit(edit -> {
                try {
                    caricoControlloL(edit);
                } catch (Exception e) {
                }
            });

            // The date defaults to today; resetta sets it to today again whenever the form is
            // cleared.
            dtp_data.setValue(LocalDate.now());
            Utility.addTextLimiter(note, 250);

            // Typing the first character into the empty load product field opens a product search;
            // the listener acts only when the new text is exactly one character long. Choosing a
            // code, for example V12, writes it and its description; cancelling clears both and
            // keeps the field editable.
            editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene(loader.load()));
                            SearchProdottoController_2 controller = loader.getController();
                            String rt = "";
                            // The load product search offers only sian_cat_prodotto 32 and 33,
                            // unlike the unload search.
                            controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=32) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=33)) ", rt);
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();
                            String codice = controller.getCodice();
                            String descr = controller.getDesString();
                            String atto = controller.getAttoCert();
                            String stato = controller.getStatoFisico();
                            String anno = controller.getAnno();
                            Double capacita = controller.getCapacita();
                            String id = controller.getID(); // was int: getID returns the id as text
                            if (!codice.equals("")) {
                                // Writing the chosen code fires this listener again, but a code
                                // longer than one character does not reopen the search; the field
                                // then stays read-only until a reset.
                                editText_prodotto2.setText(codice);
                                editText_prodotto2.setEditable(false);
                                editText_prodottodescrizione2.setText(descr);
                            } else {
                                // Clearing the field fires the listener with an empty value, which
                                // the first test ignores.
                                editText_prodotto2.setText("");
                                editText_prodotto2.setEditable(true);
                                editText_prodottodescrizione2.setText("");
                            }
                            stage.close();
                        }
                    }
                } catch (Exception ex) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });
            // The combo is filled last, so an exception earlier in initialize leaves it without
            // items.
            riempiEsoneroDeroga();
        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Fills the exemption combo from sian_t_causale_obbligo_deroga after a leading null entry. A
     * server answer containing #ERR: shows an alert and leaves the combo's items unset; a
     * malformed record shows an alert and returns before setItems, so none of the codes read reach
     * the combo.
     */
    private void riempiEsoneroDeroga() throws JSONException {
        lista_esoneroderoga.clear();
        lista_esoneroderoga.add(null);
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        String requestJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + requestJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_esoneroderoga.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                } catch (JSONException ex) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
            cmbx_esonero_deroga.setItems(lista_esoneroderoga);
        } else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * ****************************** SEZIONE SALVA ****************************
     */
    public void clearCampi() {
        // Hides the SIAN controls and sets the checkbox unchecked with text 0; insert_update
        // parses that text as an integer, so it must stay numeric.
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }

    /**
     * Runs inside lancio's task: validates the form, then, unless stored documents are reused,
     * creates an SCA document for the unload rows and a CAR document for the load product,
     * deleting them on failure, and finally calls insert_update. Each failure writes #ERR text
     * into labelWord and returns, so nothing reaches the database after a failed check or
     * document.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        String prodotto1 = "";
        String prodotto2 = "";
        String prodotto3 = "";
        String prodotto4 = "";
        String titoloalcoltot1 = "";
        String titoloalcolpot1 = "";
        String titoloalcoleff1 = "";
        String num_prot1 = "";
        String ente_cert1 = "";
        String data_ido1 = "";
        String tenore_zucchero1 = "";
        String tenore_zucchero3 = "";
        String titoloalcoltot2 = "";
        String titoloalcoltot3 = "";
        String titoloalcolpot2 = "";
        String titoloalcolpot3 = "";
        String titoloalcoleff3 = "";
        String perc_igp1 = "";
        String perc_igp2 = "";
        String perc_igp3 = "";
        String note = "";
        String data_operazione = "";
        String temp_double = "";
        double qtaL1 = 0;
        double qtaKg1 = 0;
        double qtaL2 = 0;
        double qtaKg2 = 0;
        String invio_sian_oper = "";
        String esonero_deroga = "";
        String num_doc_giust = "";
        String data_doc_giust = "";

        prodotto2 = editText_prodotto2.getText().trim();
        note = this.note.getText().trim();
        titoloalcoltot2 = editText_titolo_alcol_tot2.getText().trim();
        CodiceDescrizione er = cmbx_esonero_deroga.getSelectionModel().getSelectedItem();
        if (er != null) {
            esonero_deroga = er.getCodice();
        }
        // Totals over all rows: unload rows of 300 L and 200 L give qtaL1 500. The load sums qtaL2
        // and qtaKg2 become the single load movement and the quantity of its document.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 += lista_1.get(i).getColumn_qtaKg();
            qtaL1 += lista_1.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_2.size(); i++) {
            qtaKg2 += lista_2.get(i).getColumn_qtaKg();
            qtaL2 += lista_2.get(i).getColumn_qtaL();
        }
        // Dates are ISO text from LocalDate.toString, or empty when a picker has no value.
        LocalDate dat = dtp_data.getValue();
        if (dat != null) {
            data_operazione = dat.toString();
        }

        dat = dtp_data_doc_giust.getValue();
        if (dat != null) {
            data_doc_giust = dat.toString();
        }
        num_doc_giust = numero_doc_giust.getText().trim();

        //CONTROLLI
        String[] campi_vuoti = new String[20];
        int count = 0;
        for (int i = 0; i < lista_1.size(); i++) {
            prodotto1 = lista_1.get(i).getColumn_prodotto();
            // An unload row with an empty product is blocking.
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                String sian = ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = jsonUtil.strJsonToJSONArray(sian);
                String classificazione = "";
                String stato_fisico = "";
                String atto_certificato = "";
                for (int k = 0; k < ret.length(); k++) {
                    JSONObject objr;
                    objr = ret.getJSONObject(k);
                }
            }
        }

        // The load product must be present, and its last SIAN record must carry a classification,
        // an act or certificate, and stato fisico exactly 1; for example stato fisico 2 adds one
        // message. Each missing item adds its own message.
        if (prodotto2.equals("")) {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
            count++;
        } else {
            String sian = ricerca.getSianAnaProdotto(prodotto2);
            JSONArray ret = jsonUtil.strJsonToJSONArray(sian);
            String classificazione = "";
            String stato_fisico = "";
            String atto_certificato = "";
            for (int i = 0; i < ret.length(); i++) {
                JSONObject obj;
                obj = ret.getJSONObject(i);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                atto_certificato = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
            }
            if (classificazione.equals("")) {
                campi_vuoti[count] = "(Classificazione Carico) Campo bloccante";
                count++;
            }
            if (atto_certificato.equals("")) {
                campi_vuoti[count] = "(Atto/Certificato Carico) Campo bloccante";
                count++;
            }
            if (!stato_fisico.equals("1")) {
                campi_vuoti[count] = "(Stato Fisico Carico) Campo bloccante";
                count++;
            }
        }

        // Parameters are read as text; a missing key throws at toString and ends the save through
        // lancio's catch.
        HashMap lis = util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());

        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

        // Any blocking message ends the save before any document or database write: messages are
        // joined with CR LF after the #ERR: prefix, which lancio's end handler shows.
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
        String resulT = "";

        //DOCUMENTI MEXAL
        docsMX = new ArrayList<String>();
        List<String> iva_prodotto = new ArrayList<String>();
        List<String> prodotto = new ArrayList<String>();
        List<Double> qta = new ArrayList<Double>();
        List<String> lotto = new ArrayList<String>();
        List<Double> lotto_qta = new ArrayList<Double>();

        // Documents are created unless RICHIESTA_DOCMEXAL_MODIFICA is on, the operation is being
        // edited and the overwrite question was declined; in that case docsMX is filled with the
        // documents already stored for idRowSelected, which insert_update links to the rewritten
        // operation.
        boolean scriviMexal = false;
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            if (flg_richiestamodificamexaldoc == true) {
                scriviMexal = true;
            } else if (flag_modifica == true) {
                //AVVALORO docsMX con i documenti di quel ID 
                docsMX = ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
            } else {
                scriviMexal = true;
            }
        } else {
            scriviMexal = true;
        }

        if (scriviMexal) {
            //SCARICO
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            // One document line per linked unload product: a checkArtMexal answer with #ERR: stops
            // the save before any document exists, a number of 0 or less skips the row, and a
            // non-numeric answer throws NumberFormatException.
            for (ColumnTablePoolCompleta liss : lista_1) {
                String categoria = ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
                String um = ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa = ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());
                resulT = sk1Comm.checkArtMexal(liss.getColumn_prodotto());
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                }
                int collegato = Integer.parseInt(resulT);
                if (collegato <= 0) {
                    continue;
                }
                String y = "";
                // Java precedence reads this as (massa > 0 and um kg) or um l: those rows send
                // litres, every other row sends kilograms; um kg with massa 0 sends qtaKg.
                if (massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                    iva_prodotto.add(util.getIvaArtMexal(ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaL());
                    lotto.add("");
                    lotto_qta.add(0.0);
                } else {
                    iva_prodotto.add(util.getIvaArtMexal(ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaKg());
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
            }
            // All linked unload rows go into one SCA document under SIGLA_WBS_MEXAL_SC, numbered
            // by getNumeroDocumentoMX for idRowSelected. A result without #ERR is kept in docsMX
            // and labelWord is emptied; an error result stays in labelWord.
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_SC;
                String tipo_mov = "SCA";
                String numero = ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord = util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "SCZC", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            // A non-empty labelWord means a document failed: every document in docsMX is deleted
            // and the save stops; if that deletion reports #ERR its message replaces the original
            // one.
            if (!wd.labelWord.equals("")) {
                //ROLLBACK
                String trw = util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }
            //CARICO
            prodotto.clear();
            qta.clear();
            lotto.clear();
            iva_prodotto.clear();
            lotto_qta.clear();
            // The load side is one line for prodotto2 with the summed totals, litres or kilograms
            // by the same rule as the unload rows; an unlinked product (0 or less) creates no CAR
            // document.
            String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto2);
            String um = ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = ricerca.getMassaFromProdottoReturn(prodotto2);
            resulT = sk1Comm.checkArtMexal(prodotto2);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }
            int collegato = Integer.parseInt(resulT);
            if (collegato > 0) {
                String y = "";
                if (massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                    iva_prodotto.add(util.getIvaArtMexal(ricerca.getProdottoMXFromWBS(prodotto2)));
                    prodotto.add(ricerca.getProdottoMXFromWBS(prodotto2));
                    qta.add(qtaL2);
                    lotto.add("");
                    lotto_qta.add(0.0);
                } else {
                    iva_prodotto.add(util.getIvaArtMexal(ricerca.getProdottoMXFromWBS(prodotto2)));
                    prodotto.add(ricerca.getProdottoMXFromWBS(prodotto2));
                    qta.add(qtaKg2);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
            }
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_CR;
                String tipo_mov = "CAR";
                String numero = ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord = util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "SCZC", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            // By now docsMX may hold the SCA document, so a failed CAR document removes that one
            // as well, and nothing is written to the database.
            if (!wd.labelWord.equals("")) {
                //ROLLBACK
                String trw = util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }

        }
        // Reached only when validation passed and every requested document was created, or when
        // stored documents are reused; insert_update then links each docsMX entry to the new
        // operation.
        insert_update(data_operazione, prodotto2, qtaKg1, qtaL1, qtaKg2, qtaL2, titoloalcoltot2, num_doc_giust, data_doc_giust, esonero_deroga, note);
    }

    /**
     * Clears the form back to a new operation: text fields, date to today, justifying document,
     * exemption to the null item, both row lists and tables, flag_modifica and idRowSelected.
     */
    public void resetta() {
        note.setText("");
        editText_prodotto2.setText("");
        editText_prodottodescrizione2.setText("");
        editText_titolo_alcol_tot2.setText("");
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());
        // selectFirst picks the leading null item, meaning no exemption code.
        cmbx_esonero_deroga.getSelectionModel().selectFirst();
        lista_1.clear();
        lista_2.clear();
        table_vasca1.getItems().clear();
        table_vasca2.getItems().clear();
        table_vasca1.refresh();
        table_vasca2.refresh();
        // idRowSelected back to 0 marks the form as a new operation; modifica and
        // modificaMovimentazione assign it only after calling resetta.
        idRowSelected = 0;
        dtp_data_doc_giust.setValue(null);
        numero_doc_giust.setText("");
    }

    /**
     * Reads invio_sian_id and invio_sian_data of the given operation and sets the SIAN label and
     * checkbox from them; a server error text goes to labelWord.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String requestJson = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String ente_cert_vecchio = "";
        String ente_cert = "";
        lastID.add(false);
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";
        lastID.add(false);
        tipoSQL.add("select");
        // IF turns a zero date into NULL before it reaches the client.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        requestJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + requestJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            // The checkbox is shown, with the id as its text, only when invio_sian_id is above 0.
            // It is checked only when the date text is non-empty and is neither 0000-00-00 nor
            // null, so a stored date checks it and a cleared one does not. An id of 0 hides the
            // controls and resets the text to 0 for insert_update.
            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        if (data_sian.equals("null")) {
                            check_idSian.setSelected(false);
                        } else {
                            check_idSian.setSelected(true);
                        }
                    } else {
                        check_idSian.setSelected(false);
                    }
                } else {
                    check_idSian.setSelected(false);
                }
            } else {
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;
        }
    }

    /**
     * Loads operation rowID into the form: resets it, records the id, queues setIdSIAN, reads
     * every movement of the operation with its product data, rebuilds unload rows from S/B
     * movements and the load fields and rows from C/F movements. Errors go to labelWord and return
     * early.
     */
    public void modifica(int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        HashMap lis = util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE = ((Boolean) lis.get("GESTIONE_VASCHE"));
        resetta();
        idRowSelected = rowID;

        int id_mov = 0;

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String requestJson = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String ente_cert_vecchio = "";
        String ente_cert = "";

        // setIdSIAN is posted with Platform.runLater; when modifica itself runs on the JavaFX
        // thread, as from modificaMovimentazione, it executes after modifica returns and reads the
        // final idRowSelected.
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

        tipoSQL = new ArrayList<String>();
        strSQL = new ArrayList<String>();
        lenghtBidimensionalArray = new ArrayList<Integer>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        tipoSQL.add("select");
        // The filters on z sit in WHERE after a LEFT JOIN, so movements whose product has no
        // registry row for the current company, sub-company, ICQRF and client code drop out of the
        // result. The global values pass through sqlLiteral inside the quoted literals.
        strSQL.add("SELECT u.descrizione AS descr_cod_esonero_deroga,a.invio_sian_operazione,k.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero LEFT JOIN sian_t_causale_obbligo_deroga AS u ON a.cod_esonero_deroga=u.codice WHERE a.id=" + idRowSelected + " AND z.azienda='" + sqlLiteral(GLOBAL_AZIENDA) + "' AND z.sotto_az='" + sqlLiteral(GLOBAL_SOTTOAZZ) + "' AND z.icqrf='" + sqlLiteral(GLOBAL_ICQRF) + "' AND z.cod_committente='" + sqlLiteral(GLOBAL_CODCOMM) + "'");
        requestJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + requestJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            String tipo_mov = "";
            String cod_stato_fisico = "";
            String num_prot = "";
            id_mov = 0;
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
            int invio_sian_operazione = 0;
            String prodottoS = "";
            String esonero_deroga = "";
            String descr_esonero_deroga = "";
            String tenore_zucchero = "";
            String descr_tenore_zucchero = "";
            String prodottodescr = "";
            String data_documento_giust = "";
            String num_doc_giust = "";
            String cod_prod_mx = "";
            boolean relbool = false;
            String atto_cert = "";
            String data_oper = "";
            double massa = 0;
            int ls = 0;
            // One record per movement; scalar fields are overwritten on each pass, so the date,
            // notes, exemption and document fields set after the loop come from the last record.
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    tipo_mov = rec.getString("tipo_mov");
                    prod_stato = rec.getString("prod_stato");
                    descrizione = rec.getString("descrizione");
                    cod_prod_mx = rec.getString("cod_prod_mx");
                    descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");
                    percigp = rec.getString("perc_igp");
                    qta_mov = rec.getDouble("qta");
                    litri = rec.getDouble("litri");
                    invio_sian_operazione = rec.getInt("invio_sian_operazione");
                    titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                    titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                    titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                    id_mov = rec.getInt("id");
                    atto_cert = rec.getString("sian_atto_certificato");
                    num_prot = rec.getString("num_prot_ido");
                    ente_cert = rec.getString("ente_cert");
                    // replace strips every occurrence of the text null, so a missing value becomes
                    // an empty string.
                    data_ido = rec.getString("data_ido").replace("null", "");
                    data_oper = rec.getString("data_oper");
                    percigp = rec.getString("perc_igp");
                    prodotto = rec.getString("cod_tipo_vino");
                    prodottodescr = rec.getString("descrizione");
                    massa = rec.getDouble("sian_massa_volumica");
                    tenore_zucchero = rec.getString("tenore_zucchero");
                    esonero_deroga = rec.getString("cod_esonero_deroga");
                    descr_esonero_deroga = rec.getString("descr_cod_esonero_deroga");
                    data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                    num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                    note = rec.getString("note").replace("null", "");
                    // Unload movements have tipo_mov S and prod_stato B and store negative
                    // quantities, so qta -500 becomes 500 for display; load movements are C with
                    // F.
                    if (tipo_mov.equals("S") && prod_stato.equals("B")) {
                        qta_mov = qta_mov * -1;
                        tipoSQL = new ArrayList<String>();
                        strSQL = new ArrayList<String>();
                        lastID = new ArrayList<Boolean>();
                        lastID.add(false);
                        // Vessel movements of this movement, one per vessel code; a missing
                        // flg_invio_sian reads as 0.
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM "
                                + "(SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            double qta = 0;
                            JSONArray arrayo = jsonUtil.strJsonToJSONArray(data_select);
                            if (arrayo.length() > 0) {
//GESTIONE CON STRUTTURA VASCHE***************************-----------------------
                                for (int k = 0; k < arrayo.length(); k++) {
                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);
                                        // Unload vessel quantities are stored negative, so -300
                                        // becomes 300 L.
                                        qta = recr.getDouble("qta_mov") * -1;
                                        int id = recr.getInt("id");
                                        JSONArray array = null;
                                        if (GESTIONE_VASCHE) {
                                            // With vessel management, a group vessel's stock is
                                            // read only for records matching this movement's
                                            // product, protocol number, certifying body and date,
                                            // while a plain vessel is read by id alone. The last
                                            // record sets giacenza, to three decimals, and
                                            // residuo, to two.
                                            array = ricerca.giacenzaVasi(""," WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ", false);
                                        } else {
                                            array = ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0;
                                        double residuo_back = 0;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);
                                            recd.getInt("id");
                                            giacenza_back = util.MyMathRound(recd.getDouble("giacenza"),3);
                                            residuo_back = util.MyMathRound(recd.getDouble("residuo"),2);
                                        }
                                        // A vessel movement with flg_invio_sian 1 restores the
                                        // row's send flag as checked.
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        double kg = 0;
                                        //CALCOLO QTA KG
                                        if (massa > 0 && massa < 99) {
                                            kg = util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        double L = qta;
                                        boolean KG_ROUNDUP = ((Boolean) lis.get("KG_ROUNDUP"));
                                        if (KG_ROUNDUP) {
                                            kg = util.RoundUpCeiling(kg);
                                        }
                                        lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"),
                                                giacenza_back, residuo_back, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                                null, util.MyMathRound(L, 3), util.MyMathRound(kg, 3), relbool, "", "",
                                                null, null, cod_prod_mx, "", "", 0, "", "", "", "", "", "", "", "", "", capacita));
                                    } catch (JSONException ex) {
                                        wd.labelWord = "#ERR:" + ex.toString();
                                        return;
                                    }
                                }
                                // Vessel rows take the place of the fallback row below; continue
                                // moves on to the next movement.
                                continue;
                            }
//VINO SFUSO IN KG***************************** (GESTIONE A PESO NON A LITRI)---------------------------
                            JSONArray ar = ricerca.giacenzaVino(prodotto, "", "", false);
                            double giacenza_back = 0;
                            for (int j = 0; j < ar.length(); j++) {
                                JSONObject obj;
                                obj = ar.getJSONObject(j);
                                giacenza_back = util.MyMathRound(obj.getDouble("litri"),3);
                            }
                            // The fallback row uses the movement id in place of a vessel id. Its
                            // kg column gets the movement's stored quantity.
                            lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "",
                                    giacenza_back, 0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                    null, util.MyMathRound(litri * -1, 3), util.MyMathRound(qta_mov, 3), false, "", "",
                                    null, null, cod_prod_mx, "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                        }
                    } else if (tipo_mov.equals("C") && prod_stato.equals("F")) { // è un car quindi carico sulle vasche
                        // Filling the product field fires its listener; a one-character code would
                        // open the product search again.
                        editText_prodotto2.setText(prodotto);
                        editText_prodottodescrizione2.setText(descrizione);
                        editText_titolo_alcol_tot2.setText(titolo_alcol_tot);
                        //INTERROGO TUTTE LE VASCHE CON RECORD SU GEN_VASI_VINARI_MOV
                        tipoSQL = new ArrayList<String>();
                        strSQL = new ArrayList<String>();
                        lastID = new ArrayList<Boolean>();
                        lastID.add(false);
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM "
                                + "(SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            double qta = 0;
                            JSONArray arrayo = jsonUtil.strJsonToJSONArray(data_select);
                            // lista_2 is cleared for each load movement, so only the vessels of
                            // the last one remain.
                            lista_2.clear();
                            if (arrayo.length() > 0) {
//GESTIONE CON STRUTTURA VASCHE***************************-----------------------
                                for (int k = 0; k < arrayo.length(); k++) {
                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);
                                        // Load quantities are stored positive and are used as they
                                        // are.
                                        qta = recr.getDouble("qta_mov");
                                        int id = recr.getInt("id");
                                        JSONArray array = null;
                                        if (GESTIONE_VASCHE) {
                                            array = ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND id="+id+" AND flg_gruppo='1' ) OR (id="+id+" AND flg_gruppo='0' )   GROUP BY id ", false);
                                        } else {
                                            array = ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0;
                                        double residuo_back = 0;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);
                                            giacenza_back = util.MyMathRound(recd.getDouble("giacenza"),3);
                                            residuo_back = util.MyMathRound(recd.getDouble("residuo"),2);
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        double kg = 0;
                                        //CALCOLO QTA KG
                                        if (massa > 0 && massa < 99) {
                                            kg = util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        double L = qta;
                                        boolean KG_ROUNDUP = ((Boolean) lis.get("KG_ROUNDUP"));
                                        if (KG_ROUNDUP) {
                                            kg = util.RoundUpCeiling(kg);
                                        }
                                        lista_2.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"),
                                                giacenza_back, residuo_back, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                                null, util.MyMathRound(L, 3), util.MyMathRound(kg, 3), relbool, "", "",
                                                null, null, cod_prod_mx, "", "", 0, "", "", "", "", "", "", "", "", "", capacita));
                                    } catch (JSONException ex) {
                                        wd.labelWord = "#ERR:" + ex.toString();
                                        return;
                                    }
                                }
                            } else {
//VINO SFUSO IN KG***************************** (GESTIONE A PESO NON A LITRI)---------------------------
                                JSONArray ar = ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj;
                                    obj = ar.getJSONObject(j);
                                    giacenza_back = util.MyMathRound(obj.getDouble("litri"),3);
                                }
                                // Fallback load row: litri and qta_mov are used with their stored
                                // sign.
                                lista_2.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "",
                                        giacenza_back, 0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,
                                        null, util.MyMathRound(litri, 3), util.MyMathRound(qta_mov, 3), false, "", "",
                                        null, null, cod_prod_mx, "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                            }
                        }
                        // Both tables are bound to the two lists after a load movement is read.
                        table_vasca1.setItems(lista_1);
                        table_vasca2.setItems(lista_2);
                    }
                } catch (JSONException ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                    return;
                }
            }
            // Form fields are set from the last record after the loop. With no records data_oper
            // stays empty and LocalDate.parse throws DateTimeParseException, which escapes
            // modifica.
            this.note.setText(note);
            dtp_data.setValue(LocalDate.parse(data_oper));
            // A stored exemption code selects a newly built CodiceDescrizione with that code and
            // description; no code selects the leading null item.
            if (!esonero_deroga.equals("")) {
                CodiceDescrizione ds = new CodiceDescrizione(esonero_deroga, descr_esonero_deroga);
                cmbx_esonero_deroga.getSelectionModel().select(ds);
            } else {
                cmbx_esonero_deroga.getSelectionModel().selectFirst();
            }
            numero_doc_giust.setText(num_doc_giust);
            if (!data_documento_giust.equals("")) {
                dtp_data_doc_giust.setValue(LocalDate.parse(data_documento_giust));
            } else {
                dtp_data_doc_giust.setValue(null);
            }

            // Set last, so every early return above leaves the form in new-operation mode from
            // resetta.
            flag_modifica = true;
        } else {
            wd.labelWord = "#ERR:" + data_select;
        }
    }

    public boolean insert_update(String data_operazione, String prodotto2, double qtaKg1, double qtaL1, double qtaKg2, double qtaL2, String titoloalcoltot2, String num_doc_giust, String data_doc_giust, String esonero_deroga, String note) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        int iterator = 0;
        boolean rt = false;
        HashMap lis = util.getParameters();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String requestJson = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        int size1 = table_vasca1.getItems().size();
        int size2 = table_vasca2.getItems().size();
        int mo = 2; //insert operazione e SET @id_oper
        if (flag_modifica) {
            mo = 3; //più la DELETE dell'operazione
        }
        int idsi = 0;
        // check_idSian holds the SIAN id as text, 0 when none; a positive value reserves one more
        // row for the SIAN update at the end.
        if (Integer.parseInt(check_idSian.getText()) > 0) {
            idsi = 1;
        }

        int mas2 = 0;
        String stato_fisico = "";
        String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto2);
        String um = ricerca.getUMfromCategoriaProdotto(categoria);
        String sian = ricerca.getSianAnaProdotto(prodotto2);
        JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
        double massa = 0;
        double volume_nominale = 0;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj;
            obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        // Load rows: the movement and its SET, plus one vessel movement per load row when the
        // product is handled in litres (kg with massa above 0, or l).
        if (massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
            mas2 += 2 + size2;
        } else {
            mas2 += 2;
        }

        int mas = 0;
        // Unload rows: three per row handled in litres, two otherwise. For an edit with two litre
        // unload rows, three litre load rows, two documents and SIAN id 5: mo 3, mas 6, mas2 5,
        // documents 2, idsi 1, so 17 rows.
        for (int i = 0; i < size1; i++) {
            stato_fisico = "";
            categoria = ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            sian = ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
            ar = jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj;
                obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                mas += 3;
            } else {
                mas += 2;
            }
        }
        int num_righe = mas2 + mo + docsMX.size() + idsi + mas;
        // Each statement uses the next row of tipo_ins and valore, up to 35 values; iterator must
        // end equal to num_righe, so the counting above and the appending below must stay in step.
        tipo_ins = new String[num_righe][35];
        valore = new String[num_righe][35];
        if (flag_modifica) {
            // On edit the stored operation is deleted first and the whole operation is inserted
            // again, so the edited operation gets a new id.
            strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            lenghtBidimensionalArray.add(0);
            iterator++;
        }

        // sqlUtil's lists describe the single statement just built and are copied straight after
        // the call, before the next sqlUtil call.
        sqlUtil.insert_c_operazioni(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF,
                "SZ", data_operazione, "0",
                "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0",
                GLOBAL_CODCOMM, esonero_deroga, note, "1", "", data_doc_giust, num_doc_giust, "0", "", "", "", ""
        );
        strSQL.addAll(sqlUtil.strSQL);
        tipoSQL.addAll(sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
        lastID.addAll(sqlUtil.lastID);
        tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        // The lastID and tipoSQL entries added here belong to the SET statement that follows.
        lastID.add(false);
        tipoSQL.add("insert");

        // The new operation's id is kept in the MySQL session variable @id_oper, which the
        // movement, document and SIAN statements reference; this needs all statements to run in
        // order on one connection.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

//SALVATAGGIO SCARICO MDV------------------------------------------------------------------------------------------
        String cod_prod_mx = "";
        String res = "";
        // One unload movement per row. If the MX code lookup returns exactly #ERR, cod_prod_mx
        // keeps the previous row's value, empty for the first row; the text null is stripped.
        for (int k = 0; k < size1; k++) {
            String prodotto1 = table_vasca1.getItems().get(k).getColumn_prodotto();
            res = ricerca.getMXProdottoFromProdotto(prodotto1);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico = "";
            sian = ricerca.getSianAnaProdotto(prodotto1);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            ar = jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj;
                obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // Unload quantities are written negative as text: 294.0 kg becomes -294.0.
            sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "S",
                    prodotto1, "", "", "", "0", -1 * table_vasca1.getItems().get(k).getColumn_qtaKg() + "",
                    -1 * table_vasca1.getItems().get(k).getColumn_qtaL() + "",
                    stato_fisico, GLOBAL_ICQRF, "B", "0",
                    GLOBAL_CODCOMM, cod_prod_mx, "",
                    table_vasca1.getItems().get(k).getColumn_percigp(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoltot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcolpot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoleff(),
                    "", "", "", "", "", ""
            );

            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //ID RECUP
            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov holds the movement just inserted, so the vessel movement below attaches to
            // it.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            //BLOCCO PER VINO SFUSO CON GESTIONE A PESO ---------
            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                int flg_invio = 0;
                if (table_vasca1.getItems().get(k).getColumn_invio()) {
                    flg_invio = 1;
                }
                sqlUtil.insert_gen_vasi_vinari_mov(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_mov", table_vasca1.getItems().get(k).getColumn_id() + "", "0", "SZ",
                        prodotto1, -1 * table_vasca1.getItems().get(k).getColumn_qtaL() + "", GLOBAL_ICQRF, GLOBAL_CODCOMM, flg_invio + "");
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }

//SALVATAGGIO CARICO MDV-----------------------------------------------------------------------------------------
        res = ricerca.getMXProdottoFromProdotto(prodotto2);
        if (!res.equals("#ERR")) {
            cod_prod_mx = res.replace("null", "");
        }
        stato_fisico = "";
        categoria = ricerca.getCategoriaProdottofromProdotto(prodotto2);
        um = ricerca.getUMfromCategoriaProdotto(categoria);
        sian = ricerca.getSianAnaProdotto(prodotto2);
        ar = jsonUtil.strJsonToJSONArray(sian);
        massa = 0;
        volume_nominale = 0;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj;
            obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }

        // One load movement with the totals summed in salva, positive, and the total alcohol text
        // from the form.
        sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "C",
                prodotto2, "", "", "", "0", qtaKg2 + "",
                qtaL2 + "", stato_fisico, GLOBAL_ICQRF, "F", "0",
                GLOBAL_CODCOMM, cod_prod_mx, "", "", titoloalcoltot2, "", "", "", "",
                "", "", "", "");

        strSQL.addAll(sqlUtil.strSQL);
        tipoSQL.addAll(sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
        lastID.addAll(sqlUtil.lastID);
        tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        //ID RECUP
        lastID.add(false);
        tipoSQL.add("insert");
        // @id_mov now points to the load movement, which every vessel movement below references.
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

        //BLOCCO PER VINO SFUSO CON GESTIONE A PESO ---------
        if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
            // One positive vessel movement per load row, each under operation code SZ.
            for (int i = 0; i < size2; i++) {
                int flg_invio = 0;
                if (lista_2.get(i).getColumn_invio()) {
                    flg_invio = 1;
                }
                sqlUtil.insert_gen_vasi_vinari_mov(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_mov", lista_2.get(i).getColumn_id() + "", "0", "SZ",
                        prodotto2, lista_2.get(i).getColumn_qtaL() + "", GLOBAL_ICQRF, GLOBAL_CODCOMM, flg_invio + "");
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }

        //INSERT c_movimenti_mx
        for (int i = 0; i < docsMX.size(); i++) {
            // Each document string needs at least seven |-separated fields. Series, number, causal
            // and warehouse are parsed as doubles and floored, so 3.0 gives 3; the date is rebuilt
            // from characters 0-3, 5-6 and 8-9 joined with dashes.
            String[] campi = docsMX.get(i).trim().split("\\|");
            String sigla = campi[0];
            int serie = (int) Math.floor(Double.parseDouble(campi[1]));
            int numero = (int) Math.floor(Double.parseDouble(campi[2]));
            int causale = (int) Math.floor(Double.parseDouble(campi[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(campi[6]));
            String anno = campi[3].substring(0, 4);
            String mese = campi[3].substring(5, 7);
            String gg = campi[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = campi[4];
            sqlUtil.insert_c_movimenti_mx(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "@id_oper", sigla, serie + "",
                    numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", tipo_mov, GLOBAL_CODCOMM);
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }

        //SOLO SE HO CAMPO SIAN VALIDO
        if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
            //GENERO SALVATAGGIO
            lastID.add(false);
            // Three cases: a checked box keeps the id and stamps today's date; an unchecked box
            // without a confirmed date change does the same; an unchecked box after PROCEDI on a
            // date change sets the id to 0 and the date to 0000-00-00.
            tipoSQL.add("update");
            String hj = "UPDATE c_operazioni SET invio_sian_id=";
            boolean er = check_idSian.isSelected();
            if (er) { //SE è SELEZIONATO SCRIVO DI NUOVO SUL CAMPO
                hj += Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            } else if (er == false && controlIfChangeDate == false) { // SE NON è SELEZIONATO INSERISCO UNA NUOVA DATA
                hj += Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            } else if (er == false && controlIfChangeDate == true) {// SE NON è SELEZIONATO E CE' CAMBIO DATA (PERDO IL PROGRESSIVO)
                hj += "0,invio_sian_data='0000-00-00' ";
            }
            // @id_oper targets the newly inserted operation, not the deleted one.
            hj += "WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
        }

        // The whole batch goes out in one request; the server's answer, whatever it is, becomes
        // labelWord, and lancio treats it as failure only if it contains #ERR.
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        wd.labelWord = data_select;
        return rt;
    }

    /**
     * Deletes an operation: removes its MX documents, reads its SIAN id, code and date, then sends
     * the operation DELETE and, when a SIAN id exists, the reinsertion of a bare row that keeps
     * it. Any error writes #ERR text into labelWord and returns false.
     */
    public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String requestJson = "";
        String data_oper = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String strJson = "";
        List<String> idsian_dele = new ArrayList<String>();
        List<String> codoper_dele = new ArrayList<String>();
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        //SELECT c_movimenti_mx
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        // Reads the MX documents linked to the operation; an answer of exactly [] skips the
        // deletion loop.
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx "
                + " WHERE id_oper=" + id_delete);
        tipoSQL.add("select");
        strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        // Linked Mexal documents are deleted first. A "document not found" answer counts as
        // success so a document already removed does not block deletion. Another error stops the
        // deletion before the database is touched.
        if (!data_select.contains("#ERR:")) {
            if (!data_select.equals("[]")) {
                JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        // Each document is deleted on its own with single-element arrays; its date
                        // loses its dashes, so yyyy-mm-dd becomes yyyymmdd.
                        int mx_num[] = new int[1];
                        String mx_data[] = new String[1];
                        String mx_cod_cli[] = new String[1];
                        String mx_sigla[] = new String[1];
                        int mx_ser[] = new int[1];
                        int mx_mag[] = new int[1];
                        JSONObject rec = arrayJson.getJSONObject(i);
                        mx_sigla[0] = rec.getString("mx_doc_sigla");
                        mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                        mx_mag[0] = rec.getInt("mx_doc_magazzino");
                        mx_num[0] = rec.getInt("mx_doc_num");
                        mx_ser[0] = rec.getInt("mx_doc_ser");
                        mx_cod_cli[0] = rec.getString("mx_doc_clifor"); //CODICE CLIENTE PER CARICO
                        String err = sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                        if (!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                            wd.labelWord = "#ERR:" + err;
                            return false;
                        }
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return false;
                    }
                }
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;
            return false;
        }
        //RECUPERO IL COD_OPER DEL RECORD DERIVATO ID_SIAN (SE ESISTE)
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        // The last record wins; when none is found invio_sian_id stays 0 and no replacement row is
        // inserted.
        strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
        tipoSQL.add("select");
        strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian_deri = rec.getInt("invio_sian_id");
                cod_oper_de = rec.getString("cod_oper");
                data_oper = rec.getString("data_oper");
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;
            return false;
        }
        //RECUPERO L'ID DEL MOVIMENTO COLLEGATO
        int id_mov_ = 0;
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
        tipoSQL.add("select");
        strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_mov_ = rec.getInt("id");
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;
            return false;
        }
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lenghtBidimensionalArray = new ArrayList<Integer>();
        int iterator = 0;
        // Arrays get one row for the DELETE and a second for the reinsertion when a SIAN id
        // exists, 14 values each.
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
        // When the operation carried a SIAN id, a bare operation row is inserted again with the
        // same cod_oper, date and SIAN id, tipo_oper C, and zero or empty document fields.
        if (id_sian_deri > 0) {
            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");  //reinserisce l'operazione conservando l'id SIAN originale
            tipoSQL.add("insert");
            lenghtBidimensionalArray.add(14);  //QUANDO è UN INSERT SPECIFICO DEL NUMERO DEI CAMPI PASSATI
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
            valore[iterator][5] = "0";
            valore[iterator][6] = "0";
            valore[iterator][7] = "0";
            valore[iterator][8] = "";
            valore[iterator][9] = "0";
            valore[iterator][10] = GLOBAL_ICQRF;
            valore[iterator][11] = GLOBAL_CODCOMM;
            valore[iterator][12] = "C";
            valore[iterator][13] = id_sian_deri + "";
            iterator++;
        }
        // The DELETE and optional reinsertion travel in one request. On success labelWord is left
        // as it was, and lancioElimina reports success whenever it holds no #ERR.
        strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (data_select.contains("#ERR:")) {
            wd.labelWord = "#ERR:" + data_select;
            return false;
        }
        return false;
    }

}
