package vin.operazioni;

import com.jfoenix.controls.JFXButton;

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
import javafx.scene.Node;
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
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoublePoolCompleta;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellStringPoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import vin.controller.NavigatorICQRFController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchProdottoEticController;
import vin.controller.SearchVasca_2;

public class TabCERTController implements Initializable {

    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    /**
     * Operation date; resetta sets it to today, salva sends it as LocalDate.toString() text (ISO
     * year-month-day), and btnSalvaMovimento compares it with the stored date of the edited row to
     * decide whether the SIAN progressive may be lost.
     */
    @FXML
    public DatePicker dtp_data;
    /**
     * Prefix for keys in Wbs.openTabs, built once when the controller is instantiated from the
     * global company, sub-company, ICQRF, committente and warehouse values; if those globals
     * change afterwards this key keeps the old values.
     */
    String chiave =  FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ +  FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM + FXMLDocumentController.GLOBAL_MAGAZZINO;
    @FXML
    public TextArea txtArea_note;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    private AnchorPane anchormaster;
    @FXML
    public TextField editText_titoloalcoleff1;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
    /**
     * Container of the vessel table, shown by the prodotto1 listener and by modifica only when the
     * first product's sian_cod_stato_fisico is "1"; otherwise box_tabella_lotto1 is shown instead,
     * and resetta hides both.
     */
    @FXML
    public VBox box_tabella_vasca1;

    /**
     * Rows of the scarico side when working by vessel; each row's qtaL and qtaKg are edited
     * through scaricoControlloL and scaricoControlloKg, and insert_update writes one vessel
     * movement per row for each of the two products.
     */
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca1;
    /**
     * Per-vessel flag that insert_update turns into flg_invio 1 or 0 on each vessel movement; rows
     * added from the vessel search start true, stock-only rows start false.
     */
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    /**
     * Container of the lot table, used when the first product's physical state is not "1"; in that
     * case insert_update writes one movement plus one lot row per table row instead of vessel
     * movements.
     */
    @FXML
    public VBox box_tabella_lotto1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_lotto1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottoMexallotto1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescrMexallotto1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicelotto1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtalotto1;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    public TextField editText_nprotidoneita2;
    @FXML
    public DatePicker dtp_dataidoneita2;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero2;
    @FXML
    public TextField editText_titoloalcoltot2;
    @FXML
    public TextField editText_titoloalcoleff2;
    @FXML
    private StackPane stackmaster;
    /**
     * Certifying body; its list starts with a null entry so selectFirst means no body, and salva
     * stores the selected item's description (not its id) as ente_cert2, which modifica later
     * matches back through the join on ente_certificatore.descrizione.
     */
    @FXML
    public ComboBox<CodiceDescrizioneComboBox> cmbx_entecertificatore;
    /**
     * List of stored "CE" operations; selecting a row is the precondition for
     * modificaMovimentazione, btnEliminaMovimento and btnCheckMexalDoc, which all do nothing when
     * no row is selected.
     */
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
    @FXML
    private JFXButton btn_nuovoMovimento;
    @FXML
    private JFXButton btn_cancella_movimento;
    @FXML
    private JFXButton btn_modifica_movimento;
    /**
     * Backing list of table_operazioni; refreshLista replaces this reference, so code that must
     * reach the list shown in the table should read the field again rather than keep an older
     * reference.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    /**
     * True after modifica has loaded an existing operation; it makes insert_update start with a
     * DELETE of idRowSelected, skips the stock checks in the quantity handlers, and enables the
     * keep-or-rewrite document choice in lancio and salva. resetta and a successful save set it
     * back to false.
     */
    private boolean flag_modifica = false;
    /**
     * Read from the parameters in initialize; when true, the vessel search shows only vessels
     * holding this uncertified product, the stock and residual columns stay visible, and quantity
     * edits on new operations are checked against stock.
     */
    boolean GESTIONE_VASCHE = false;
    NavigatorICQRFController ctr = null;
    /**
     * lista_1 holds the vessel (or single stock) rows of the scarico side and lista_2 holds the
     * lot rows; both are cleared by resetta and filled by the add buttons or by modifica.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();
    /**
     * External document descriptors for the current save: salva resets it and appends each string
     * returned by createDocMX, or loads the stored ones through getDocumentiFromID when editing
     * without rewriting, and insert_update splits each one on '|' into a c_movimenti_mx row.
     */
    List<String> docsMX = null;
    /**
     * Id of the operation being edited, or 0 for a new one; it is passed to getNumeroDocumentoMX
     * and createDocMX, used by the DELETE in insert_update, and reset to 0 by resetta.
     */
    int idRowSelected = 0;
    /**
     * When true, a kilogram quantity derived from litres is passed through RoundUpCeiling before
     * being stored in the row.
     */
    boolean KG_ROUNDUP = false;
    /**
     * Read in initialize and passed negated to refreshListaOperazioni, so a stored value of 30
     * becomes -30 in that call.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    /**
     * Set by btnSalvaMovimento just before lancio; insert_update reads it to choose between
     * keeping the SIAN id with today's date and clearing it to 0 with a zero date.
     */
    boolean controlIfChangeDate = false;
    /**
     * Created anew by lancio, lancioElimina and modificaMovimentazione and set to null again in
     * their end notifications; salva, modifica, setIdSIAN and elimina write "#ERR:" text into its
     * labelWord, so these methods must only run while it is set.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Answer to the overwrite question in lancio; salva reads it to choose between creating new
     * external documents and keeping the stored ones.
     */
    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Collects every descendant of root in depth-first pre-order, without root itself; for a root
     * with children A (which holds A1) and B the result is [A, A1, B].
     */
    public static ArrayList<Node> getAllNodes(Parent root) {
        ArrayList<Node> nodes = new ArrayList<>();
        addAllDescendents(root, nodes);
        return nodes;
    }

    /**
     * Escapes text for inlining into SQL string literals: backslashes are doubled, then single
     * quotes are doubled, and null becomes the empty text; O'Hara\x becomes O''Hara\\x. It is
     * applied to the values placed in the vessel search filter and in the stock queries of
     * modifica.
     */
    private static String sqlText(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Recursive helper of getAllNodes: each child is appended before its own children, and only
     * nodes that are Parent instances are descended into.
     */
    private static void addAllDescendents(Parent parent, ArrayList<Node> nodes) {
        for (Node node : parent.getChildrenUnmodifiable()) {
            nodes.add(node);
            if (node instanceof Parent) {
                addAllDescendents((Parent) node, nodes);
            }
        }
    }

    /**
     * Opens the product registry for the code in the first product field. If a registry tab is
     * already registered under chiave + "AnagProdotti.fxml", its content is reloaded and that tab
     * is selected; otherwise a new tab is created, registered and given a close handler that
     * removes the key. An empty field does nothing.
     */
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto1.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                // Loading a fresh FXML replaces the tab's whole content, so any unsaved state in
                // the previously open registry is discarded before the product is preset.
                er.setContent(loader.load());
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // Requires the tab's TabPane to be exactly two parents above anchormaster; any
                // other nesting in the view makes this cast throw.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Removing the key on close lets the next click create and register a new tab
                // instead of reusing a tab that is no longer shown.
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
     * Same flow as btnActionModificaProdotto but for the second, certified product field; both
     * methods share one registry key, so only one registry tab exists per key.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto2.getText();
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
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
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
     * Adds a lot row for the first product after a modal search of the products used for
     * labelling, preset with the typed code. The row gets the chosen code and description, or
     * empty ones when the search returns an empty code, and starts with zero packages and an empty
     * lot code, both edited later in table_lotto1.
     */
    @FXML
    void btnAggiungiLotto1(ActionEvent event) {
        try {
            String prodotto = editText_prodotto1.getText().trim();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoMexalEtic.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto Mexal");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoEticController controller = (SearchProdottoEticController) loader.getController();
            controller.setSearch(prodotto);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            // showAndWait blocks until the modal stage is closed, so getCodice and getDesString
            // read the final choice of the user.
            stage.showAndWait();
            String codice = controller.getCodice();
            String descr = controller.getDesString();
            if (!codice.equals("")) {
                this.lista_2.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", Double.valueOf(0.0D), Double.valueOf(0.0D), "", "", "", "", null, Double.valueOf(0.0D), Double.valueOf(0.0D), Boolean.valueOf(false), "", "", null, null, codice, descr, "", Double.valueOf(0.0D), "", "", "", "", "", "", "", "", "", Double.valueOf(0.0D)));
                this.table_lotto1.setItems(this.lista_2);
            } else {
                this.lista_2.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", Double.valueOf(0.0D), Double.valueOf(0.0D), "", "", "", "", null, Double.valueOf(0.0D), Double.valueOf(0.0D), Boolean.valueOf(false), "", "", null, null, "", "", "", Double.valueOf(0.0D), "", "", "", "", "", "", "", "", "", Double.valueOf(0.0D)));
                this.table_lotto1.setItems(this.lista_2);
            }
        } catch (IOException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Adds scarico rows for the first product. The product's unit comes from its category and its
     * density (massa) from the SIAN product record; when the unit is litres, or kilograms with a
     * positive density, the user picks vessels, otherwise a single row carrying the product's
     * stock and no vessel is added. An empty product field does nothing.
     */
    @FXML
    void btnAggiungiVasca1(ActionEvent event) {
        try {
            String prodotto = this.editText_prodotto1.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0.0D;
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    // Every record overwrites massa, so the last record's sian_massa_volumica is
                    // used; when the lookup returned "#ERR" massa stays 0.
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                // The unit is compared case-insensitively: "L" takes the vessel path, "KG" takes
                // it only when massa is above 0, so a kilogram product with density 0 falls back
                // to the single stock row.
                if ((um.toLowerCase().equals("l")) || ((um.toLowerCase().equals("kg")) && (massa > 0.0D))) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();
                    if (this.GESTIONE_VASCHE) {
                        // With vessel management the search lists only vessels with stock above 0
                        // that hold this product with empty certification number, date and body;
                        // without it, all vessels are offered grouped by vessel code.
                        controller2.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='" + sqlText(prodotto) + "'  AND num_prot_ido='' AND data_ido='' AND ente_cert='' GROUP BY a.id,a.cod_tipo_vino ");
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
                                // A vessel code already in lista_1 is skipped with a toast, so
                                // each vessel appears at most once even when the search returns it
                                // twice.
                                for (int i = 0; i < this.lista_1.size(); i++) {
                                    if (this.lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                        s++;
                                    }
                                }
                                if (s == 0) {
                                    // New vessel rows start with zero litres and kilograms and
                                    // invio true; the quantities are entered afterwards in the
                                    // table and go through scaricoControlloL or
                                    // scaricoControlloKg.
                                    this.lista_1.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null, Double.valueOf(FXMLDocumentController.util.MyMathRound(0.0D, 3)), Double.valueOf(FXMLDocumentController.util.MyMathRound(0.0D, 3)), Boolean.valueOf(true), "", "", null, null, "", "", "", Double.valueOf(0.0D), "", "", "", "", "", "", "", "", "", capacita));
                                    this.table_vasca1.setItems(this.lista_1);
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else {
                    // Fallback for products that cannot be converted: the stock row takes the
                    // "litri" of the last stock record as its giacenza, with vessel id 0 and empty
                    // vessel code.
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = Double.valueOf(0.0D);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = Double.valueOf(rec.getDouble("litri"));
                        } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    this.lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, Double.valueOf(0.0D), "", "", "", "", null, Double.valueOf(FXMLDocumentController.util.MyMathRound(0.0D, 3)), Double.valueOf(FXMLDocumentController.util.MyMathRound(0.0D, 3)), Boolean.valueOf(false), "", "", null, null, "", "", "", Double.valueOf(0.0D), "", "", "", "", "", "", "", "", "", Double.valueOf(0.0D)));
                    this.table_vasca1.setItems(this.lista_1);
                }
            }
        } catch (JSONException | IOException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Opens the product registry maximised and modal to create a product derived from the first
     * one. If a code comes back and its certification act is "2" it fills the certified product
     * field and locks it; any other act clears and unlocks the field and shows a toast. An empty
     * first product or an empty returned code leaves the form as it was.
     */
    @FXML
    void btnCreaPrdootto2(ActionEvent event) {
        try {
            String prodotto1 = this.editText_prodotto1.getText().trim();
            if (!prodotto1.equals("")) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent rootLayout = (Parent) loader.load();
                Scene scene = new Scene(rootLayout);
                Stage stage = new Stage();
                stage.setTitle("ANAGRAFICA PRODOTTI");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/registry.png")));
                stage.setScene(scene);
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setMyPrimaryStage(stage);
                controller.setTipoVinoCrea(prodotto1);
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setMaximized(true);
                stage.setResizable(true);
                stage.showAndWait();
                stage.close();
                String codice = controller.getCodiceTipoVino();
                String attocert = controller.getAttocert();
                if (!codice.equals("")) {
                    if (attocert.equals("2")) {
                        this.editText_prodotto2.setText(codice);
                        this.editText_prodottodescr2.setText(controller.getDescrizioneTipoVino());
                        this.editText_prodotto2.setEditable(false);
                    } else {
                        this.editText_prodotto2.setText("");
                        this.editText_prodottodescr2.setText("");
                        this.editText_prodotto2.setEditable(true);
                        FXMLDocumentController.toast.startToast("ERRORE", "ERRORE", "Prodotto non certificato");
                    }
                }
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Removes the selected lot row; with no selection the index is -1 and nothing changes.
     */
    @FXML
    void btnEliminaLotto1(ActionEvent event) {
        try {
            int idriga = this.table_lotto1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                this.lista_2.remove(idriga);
                this.table_lotto1.setItems(this.lista_2);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Removes the selected vessel row; with no selection nothing changes.
     */
    @FXML
    void btnEliminaVasca1(ActionEvent event) {
        try {
            int idriga = this.table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                this.lista_1.remove(idriga);
                this.table_vasca1.setItems(this.lista_1);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Shows the external documents linked to the selected operation, one line per c_movimenti_mx
     * row as "sigla series/number date" with the date turned to day-month-year. List.toString
     * wraps the lines in brackets and separates them with ", "; the replacements strip the
     * brackets and every comma, so a comma inside a value is removed as well.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = this.table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList();
                List<String> tipoSQL = new ArrayList();
                List<Boolean> lastID = new ArrayList();
                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID = new ArrayList();
                // One lastID flag is needed for each statement in the request; a single select
                // therefore gets a single false.
                lastID.add(Boolean.valueOf(false));
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                // The request is sent as "dbInteraction#@" followed by the JSON built above; any
                // reply containing "#ERR:" is treated as an error text, anything else as a JSON
                // array of rows.
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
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
     * Deletes the selected operation only after the user types PROCEDI (case-sensitive,
     * surrounding spaces ignored) in the confirmation dialog; any other answer or cancelling
     * leaves everything unchanged.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableOperazioniCantina oper = this.table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {
                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
                dialogim.setContentText("Password (PROCEDI):");
                Optional<String> resultim = dialogim.showAndWait();
                if (resultim.isPresent() && resultim.get().toString().trim().equals("PROCEDI")) {
                    lancioElimina(oper);

                }
            } catch (Exception ex) {
                Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Reloads the "CE" operations from refreshListaOperazioni and rebinds the table, because the
     * field then points to the new list returned by that call rather than the one just cleared.
     */
    public void refreshLista() throws JSONException {
        this.lista_operazioni.clear();
        this.lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("CE", -this.WBS_SHOW_LISTE_OPERAZIONI.intValue());
        this.table_operazioni.setItems(this.lista_operazioni);
    }

    /**
     * Opens doc/manuale_cert.pdf under the working directory with the desktop's default viewer,
     * building the path with the separator from getPathSO; nothing happens where Desktop is not
     * supported, and a missing file or viewer error is shown as an alert.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {
                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Starts a new operation: unlocks both product fields, hides the SIAN controls, clears the
     * form (which also sets flag_modifica to false and idRowSelected to 0) and reloads the
     * operation list.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            this.editText_prodotto1.setEditable(true);
            this.editText_prodotto2.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lets the user filter the operation list through the search window. An empty result restores
     * the default list; otherwise the returned JSON rows replace the list, and a "#ERR:" result is
     * shown as an alert. In the normal flow the form is cleared at the end.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));

            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            controller.setOperazione("CE");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();
            if (resultJSON.equals("")) {
                this.editText_prodotto1.setEditable(true);
                this.editText_prodotto2.setEditable(true);
                refreshLista();
            } else {
                String r = "";
                if (!resultJSON.contains("#ERR:")) {
                    this.lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // Stored dates are year-month-day and the table shows day-month-year;
                            // a conversion or JSON error shows an alert and returns, leaving the
                            // rows added so far and skipping the form reset.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            this.lista_operazioni.add(new ColumnTableOperazioniCantina(Boolean.valueOf(false), Integer.valueOf(rec.getInt("id")), currentDate, rec.getString("cod_oper"), Double.valueOf(rec.getDouble("qta")), rec.getString("cod_tipo_vino"), Integer.valueOf(rec.getInt("progressivo"))));
                        } catch (JSONException | ParseException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    this.table_operazioni.setItems(this.lista_operazioni);
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Entry point of saving. New operations go straight to lancio with controlIfChangeDate false.
     * For edits, a selected SIAN checkbox or an unchanged date also saves directly; otherwise the
     * dialog asks whether the progressive may be lost, and only the answer PROCEDI sets the flag
     * to true. Every branch still calls lancio, so the dialog chooses the flag and never cancels
     * the save.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            this.controlIfChangeDate = false;
            if (this.flag_modifica) {
                String data_oper = "";
                LocalDate enddtp = this.dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }

                boolean trap = this.check_idSian.isSelected();
                // checkIFSameDate receives the edited row id and the new ISO date; a true result
                // means the date did not change, so the stored SIAN data can be kept without
                // asking.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(this.idRowSelected, data_oper);
                if ((trap) || (dater)) {
                    this.controlIfChangeDate = false;
                    lancio();
                } else {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent()) {
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
                            this.controlIfChangeDate = true;
                            lancio();
                        } else {
                            this.controlIfChangeDate = false;
                            lancio();
                        }
                    } else {
                        this.controlIfChangeDate = false;
                        lancio();

                    }
                }

            } else {
                this.controlIfChangeDate = false;
                lancio();

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Loads the selected operation for editing inside the work dialog. The form work is wrapped in
     * a FutureTask posted with Platform.runLater, and ui.get() makes the exec callback wait until
     * it has run. The end notification shows any "#ERR" text that modifica or setIdSIAN wrote.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = this.table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            wd = new WorkIndicatorDialog(this.table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;

            });
            wd.exec("123", inputParam -> {
                FutureTask<Void> ui = new FutureTask<>(() -> {
                    resetta();
                    clearCampi();
                    // The id is assigned after resetta because resetta sets idRowSelected back to
                    // 0; both product fields are locked so the loaded products cannot be replaced
                    // while editing.
                    this.idRowSelected = oper.getColumn_id();
                    this.editText_prodotto1.setEditable(false);
                    this.editText_prodotto2.setEditable(false);
                    modifica(this.idRowSelected);
                    return null;
                });
                Platform.runLater(ui);
                try {
                    ui.get();
                } catch (Exception ex) {
                    Logger.getLogger(vin.conf.ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }

    /**
     * Commit handler for the kilogram column of the vessel table. It converts between kilograms
     * and litres with the product density: with unit kg and 0 < massa < 99, litres = kg / massa
     * rounded to 3 decimals (100 kg at 1.25 gives 80.0 L); in every other case the two values are
     * equal. On new operations with vessel management, for a non-group vessel and a convertible
     * unit, litres above the row's giacenza are rejected with a toast and nothing is stored.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)
            throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza().doubleValue();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        // The group flag is looked up by the row's vessel id; stock-only rows carry id 0.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0D;
        // With an empty product code the unit stays "" and massa 0, so kilograms and litres are
        // copied one to one.
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0D;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0D;
        double qtaL = 0.0D;
        // The edited column is recognised by its header text containing "kg" in any case, so
        // renaming a column header in the view changes which conversion runs.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue().doubleValue();
            if ((um.toLowerCase().equals("kg")) && (massa > 0.0D)) {
                if (massa < 99.0D) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue().doubleValue();
            if ((um.toLowerCase().equals("kg")) && (massa > 0.0D)) {
                if (massa < 99.0D) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        // Edits of a loaded operation, tables without vessel management, group vessels and
        // non-convertible units all skip the stock check and store the value directly.
        if (!this.flag_modifica) {
            if (this.GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {
                    if (((um.toLowerCase().equals("kg")) && (massa > 0.0D)) || (um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                    }
                } else {
                    ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                }
            } else {
                ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
            }
        } else {
            ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
        }
        // Only the value of the other unit is filled in here; the kg rounding applies only when
        // kilograms are derived from litres.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(Double.valueOf(qtaL));
        } else {
            if (this.KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(Double.valueOf(qtaKg));
        }
    }

    /**
     * Commit handler for the litre column, with the same conversion as scaricoControlloKg: with
     * unit kg and 0 < massa < 99, kg = litres × massa rounded to 3 decimals, so 80 L at 1.25 gives
     * 100.0 kg, then optionally rounded with RoundUpCeiling. For new operations with vessel
     * management, a non-group vessel with a convertible unit rejects litres above giacenza with a
     * toast and leaves the row unchanged.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)
            throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza().doubleValue();
        String nomeColonna = t.getTableColumn().getText();

        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0D;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0D;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0D;
        double qtaL = 0.0D;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue().doubleValue();
            if ((um.toLowerCase().equals("kg")) && (massa > 0.0D)) {
                if (massa < 99.0D) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue().doubleValue();
            if ((um.toLowerCase().equals("kg")) && (massa > 0.0D)) {
                if (massa < 99.0D) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        if (!this.flag_modifica) {
            if (this.GESTIONE_VASCHE) {
                // A group vessel skips the stock comparison and stores the litres directly.
                if (flg_gruppoVaso) {
                    ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                } else if (((um.toLowerCase().equals("kg")) && (massa > 0.0D)) || (um.toLowerCase().equals("l"))) {
                    double fr = giacenza;
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore alla Giacenza.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                }
            } else {
                ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
            }
        } else {
            ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(Double.valueOf(qtaL));
        } else {
            if (this.KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(Double.valueOf(qtaKg));
        }
    }

    /**
     * Litre commit handler for the loading side: the conversion matches the other handlers, but
     * the limit is the row's residuo multiplied by 100 and rounded to 3 decimals, so a residuo of
     * 12.5 allows up to 1250 litres. Unlike the scarico handlers it has no group-vessel exception.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)
            throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo().doubleValue();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0D;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0D;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0D;
        double qtaL = 0.0D;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue().doubleValue();
            if ((um.toLowerCase().equals("kg")) && (massa > 0.0D)) {
                if (massa < 99.0D) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue().doubleValue();
            if ((um.toLowerCase().equals("kg")) && (massa > 0.0D)) {
                if (massa < 99.0D) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        if (!this.flag_modifica) {
            if (this.GESTIONE_VASCHE) {
                if (((um.toLowerCase().equals("kg")) && (massa > 0.0D)) || (um.toLowerCase().equals("l"))) {
                    // The limit is compared with the litre value even when the unit is kg, so
                    // kilogram products are limited through their converted litres.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100.0D, 3);
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                }
            } else {
                ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
            }
        } else {
            ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(Double.valueOf(qtaL));
        } else {
            if (this.KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(Double.valueOf(qtaKg));
        }
    }

    /**
     * Kilogram commit handler for the loading side: kg is converted to litres (100 kg at massa
     * 1.25 gives 80.0 L), and on new operations with vessel management the litres must not exceed
     * residuo × 100, otherwise a toast is shown and the cell value is not stored.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)
            throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo().doubleValue();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0D;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0D;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0D;
        double qtaL = 0.0D;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue().doubleValue();
            if ((um.toLowerCase().equals("kg")) && (massa > 0.0D)) {
                if (massa < 99.0D) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue().doubleValue();
            if ((um.toLowerCase().equals("kg")) && (massa > 0.0D)) {
                if (massa < 99.0D) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        if (!this.flag_modifica) {
            if (this.GESTIONE_VASCHE) {
                if (((um.toLowerCase().equals("kg")) && (massa > 0.0D)) || (um.toLowerCase().equals("l"))) {
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100.0D, 3);
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                }
            } else {
                ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
            }
        } else {
            ((ColumnTablePoolCompleta) ((TableColumn.CellEditEvent) t).getTableView().getItems().get(((TableColumn.CellEditEvent) t).getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(Double.valueOf(qtaL));
        } else {
            if (this.KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(Double.valueOf(qtaKg));
        }
    }

    /**
     * Wires the tab: reads GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI from the
     * parameters, binds each column to its row property, installs the editing cells and commit
     * handlers, clears the form, loads the operation list, registers the product-field listeners
     * and fills the combo boxes. Any exception, including a missing or wrongly typed parameter,
     * stops the remaining setup and is shown as one alert.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // These casts require the parameter map to hold Boolean and Integer values under these
            // keys; a missing key gives a null that fails here and jumps to the final catch.
            this.GESTIONE_VASCHE = ((Boolean) lis.get("GESTIONE_VASCHE")).booleanValue();
            this.KG_ROUNDUP = ((Boolean) lis.get("KG_ROUNDUP")).booleanValue();
            this.WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // PropertyValueFactory finds values through the row class's properties or getters by
            // name, so each string must match the row type's property exactly or the column stays
            // empty.
            this.checked.setCellValueFactory(new PropertyValueFactory("checked"));
            this.column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            this.column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
            this.column_operazione.setCellValueFactory(new PropertyValueFactory("column_operazione"));
            this.column_codicetipovino.setCellValueFactory(new PropertyValueFactory("column_codicetipovino"));
            this.column_qta.setCellValueFactory(new PropertyValueFactory("column_qta"));
            this.column_progressivo.setCellValueFactory(new PropertyValueFactory("column_progressivo"));
            // The selection column of the operation list uses a custom CheckBoxTableCell for every
            // row.
            this.checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell();
                }
            });
            this.column_invio1.setCellValueFactory(new PropertyValueFactory("column_invio"));
            this.column_idvasca1.setCellValueFactory(new PropertyValueFactory("column_id"));
            this.column_codicevasca1.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            this.column_descrvasca1.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            this.column_giacenza1.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            this.column_residuo1.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            this.column_capacita1.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            this.column_qtaKg1.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            this.column_qtaL1.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            this.column_prodottoMexallotto1.setCellValueFactory(new PropertyValueFactory("column_prodottoMexal"));
            this.column_prodottodescrMexallotto1.setCellValueFactory(new PropertyValueFactory("column_descrMexal"));
            this.column_qtalotto1.setCellValueFactory(new PropertyValueFactory("column_nconfez"));
            this.column_codicelotto1.setCellValueFactory(new PropertyValueFactory("column_lotto"));
            // One factory per editable column type: a boolean cell for invio, scarico double cells
            // for the two quantity columns, and pool cells for the lot code and package count.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> cellFactoryBoolean = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellFactoryDoubleScarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {

                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleScarico3("");
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> lottoqta = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoublePoolCompleta();
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> strings = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellStringPoolCompleta();
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellFactoryDoubleCarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }

            };
            // Without vessel management the stock and residual figures are not relevant, so their
            // columns are hidden.
            if (!this.GESTIONE_VASCHE) {
                this.column_giacenza1.setVisible(false);
                this.column_residuo1.setVisible(false);
            }
            this.column_invio1.setCellFactory(cellFactoryBoolean);
            // The invio commit writes the new value straight into the row at the edited position,
            // with no checks.
            this.column_invio1.setOnEditCommit(t -> (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue()));

            // Both quantity columns use the scarico cell and scarico handlers, so the stock checks
            // against giacenza apply to the vessel table.
            this.column_qtaKg1.setCellFactory(cellFactoryDoubleScarico);
            this.column_qtaKg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        TabCERTController.this.scaricoControlloKg(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            this.column_qtaL1.setCellFactory(cellFactoryDoubleScarico);
            this.column_qtaL1.setOnEditCommit(t -> {
                try {
                    TabCERTController.this.scaricoControlloL(t);
                } catch (JSONException ex) {
                    Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
                }
            });

            // The lot code and package count are stored as typed; salva later multiplies the
            // package count by the product's nominal volume.
            this.column_codicelotto1.setCellFactory(strings);
            this.column_codicelotto1.setOnEditCommit(t -> (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_lotto(t.getNewValue()));

            this.column_qtalotto1.setCellFactory(lottoqta);
            this.column_qtalotto1.setOnEditCommit(t -> (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_nconfez(t.getNewValue()));

            // Unlocking the fields before clearCampi, resetta and refreshLista matches the state
            // left by btnNuovaOperazione, so a freshly opened tab and a new operation start
            // identically.
            this.editText_prodotto1.setEditable(true);
            this.editText_prodotto2.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
            // Limits the notes to 250 characters; the same limiter is installed again near the end
            // of initialize.
            FXMLDocumentController.util.addTextLimiter(this.txtArea_note, 250);
            this.dtp_data.setValue(LocalDate.now());
            // The product search opens only when the field changes to exactly one character, which
            // happens on the first key typed into an empty field; typing "R" opens the search
            // preset with "R". Setting a longer code or clearing the field from code does not
            // reopen it.
            this.editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    if ((!newValue.equals("")) && (newValue.length() == 1)) {
                        this.editText_prodotto1.getText().trim();
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto non Certificato");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                        if (this.GESTIONE_VASCHE) {
                            // The two filters differ only in the third argument (">0" with vessel
                            // management, empty otherwise); both restrict the search to the listed
                            // certification acts and product categories of the uncommitted
                            // product.
                            controller.setSearch(newValue, " AND ((CAST(a.sian_atto_certificato AS UNSIGNED)>=3 AND CAST(a.sian_atto_certificato AS UNSIGNED)<=8) OR CAST(a.sian_atto_certificato AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=22) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=24) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=25) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=26) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=28) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=30) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=31) )  ", ">0");
                        } else {
                            controller.setSearch(newValue, " AND ((CAST(a.sian_atto_certificato AS UNSIGNED)>=3 AND CAST(a.sian_atto_certificato AS UNSIGNED)<=8) OR CAST(a.sian_atto_certificato AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=22) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=24) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=25) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=26) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=28) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=30) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=31) ) ", "");
                        }
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        String codice = controller.getCodice();
                        String descr = controller.getDesString();
                        String stato_fisico = controller.getStatoFisico();
                        controller.getAttoCert();
                        controller.getAnno();
                        controller.getCapacita();
                        controller.getID();
                        stage.close();
                        // A chosen code locks the field and chooses the quantity table: state "1"
                        // shows the vessel table, any other state shows the lot table, and
                        // setManaged keeps the hidden box out of the layout.
                        if (!codice.equals("")) {
                            this.editText_prodotto1.setEditable(false);
                            this.editText_prodotto1.setText(controller.getCodice());
                            this.editText_prodottodescr1.setText(descr);
                            if (stato_fisico.equals("1")) {
                                this.box_tabella_vasca1.setVisible(true);
                                this.box_tabella_lotto1.setVisible(false);

                                this.box_tabella_vasca1.setManaged(true);
                                this.box_tabella_lotto1.setManaged(false);
                            } else {
                                this.box_tabella_vasca1.setVisible(false);
                                this.box_tabella_lotto1.setVisible(true);

                                this.box_tabella_vasca1.setManaged(false);
                                this.box_tabella_lotto1.setManaged(true);
                            }
                        } else {
                            // Cancelling the search hides both tables and clears the field; the
                            // empty text does not retrigger the listener because it is not one
                            // character long.
                            this.box_tabella_vasca1.setVisible(false);
                            this.box_tabella_lotto1.setVisible(false);

                            this.box_tabella_vasca1.setManaged(true);
                            this.box_tabella_lotto1.setManaged(false);
                            this.editText_prodotto1.setEditable(true);
                            this.editText_prodotto1.setText("");
                            this.editText_prodottodescr1.setText("");
                        }
                    }
                } catch (IOException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });
            // Same one-character trigger for the certified product, limited to certification act 2
            // and the same categories; a choice fills and locks the field, a cancel clears and
            // unlocks it, and no table visibility changes here.
            this.editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    if ((!newValue.equals("")) && (newValue.length() == 1)) {
                        this.editText_prodotto2.getText().trim();
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto Certificato");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                        controller.setSearch(newValue, " AND CAST(a.sian_atto_certificato AS UNSIGNED)=2 AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=22) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=24) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=25) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=26) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=28) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=30) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=31) )  ", "");
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        String codice = controller.getCodice();
                        String descr = controller.getDesString();
                        controller.getStatoFisico();
                        controller.getAttoCert();
                        controller.getAnno();
                        controller.getCapacita();
                        controller.getID();
                        stage.close();
                        if (!codice.equals("")) {
                            this.editText_prodotto2.setText(controller.getCodice());
                            this.editText_prodottodescr2.setText(descr);
                            this.editText_prodotto2.setEditable(false);
                        } else {
                            this.editText_prodotto2.setText("");
                            this.editText_prodottodescr2.setText("");
                            this.editText_prodotto2.setEditable(true);
                        }
                    }
                } catch (IOException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });
            FXMLDocumentController.util.addTextLimiter(this.txtArea_note, 250);
            // The certifying-body list is filled first and then bound;
            // riempiComboBoxTenoreZucchero binds its own list to both sugar-content combos itself.
            riempiComboBoxEnteCertificatore();
            this.cmbx_entecertificatore.setItems(this.lista_entecertificatore);

            riempiComboBoxTenoreZucchero();
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * Loads the certifying bodies of the current company and sub-company into
     * lista_entecertificatore, after a leading null entry that stands for no selection. A server
     * error is shown as an alert and leaves only the null entry; a bad record stops the loop with
     * the entries read so far.
     */
    private void riempiComboBoxEnteCertificatore() throws JSONException {
        this.lista_entecertificatore.clear();
        this.lista_entecertificatore.add(null);
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        lastID.add(Boolean.valueOf(false));
        tipoSQL.add("select");
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    this.lista_entecertificatore.add(new CodiceDescrizioneComboBox(rec.getInt("id") + "", rec.getString("descrizione")));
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
     * Loads the sugar-content codes into a single list shared by both combos, led by a null entry,
     * and selects that entry in both; a server error leaves the combos with whatever items they
     * had before.
     */
    private void riempiComboBoxTenoreZucchero() {
        try {
            List<String> strSQL = new ArrayList();
            List<String> tipoSQL = new ArrayList();
            List<Boolean> lastID = new ArrayList();
            lastID.add(Boolean.valueOf(false));
            strSQL.add("SELECT * FROM sian_t_tenore_zuccheri");
            tipoSQL.add("select");
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                this.lista_cmbx_tenorezucchero.clear();
                this.lista_cmbx_tenorezucchero.add(null);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    this.lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                }
                this.cmbx_tenorezucchero1.setItems(this.lista_cmbx_tenorezucchero);
                this.cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                this.cmbx_tenorezucchero2.setItems(this.lista_cmbx_tenorezucchero);
                this.cmbx_tenorezucchero2.getSelectionModel().selectFirst();
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * Hides the SIAN id controls and resets the checkbox text to "0"; insert_update parses that
     * text as an integer, so it must stay numeric.
     */
    public void clearCampi() {
        this.check_idSian.setVisible(false);
        this.label_Sian.setVisible(false);
        this.check_idSian.setText("0");
        this.check_idSian.setSelected(false);
    }

    /**
     * Runs a save in the work dialog. When editing with RICHIESTA_DOCMEXAL_MODIFICA on, the user
     * first chooses whether the external documents are overwritten. The exec callback runs salva
     * and turns any exception into "#ERR:" text; the end notification then either shows that text,
     * or confirms success, resets the form, clears flag_modifica and reloads the list.
     */
    private void lancio() {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // A missing RICHIESTA_DOCMEXAL_MODIFICA parameter makes toString throw a
            // NullPointerException, which the catches below do not handle, so it reaches the alert
            // in btnSalvaMovimento.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if ((this.flag_modifica) && (RICHIESTA_DOCMEXAL_MODIFICA)) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // The flag is true only on OK. Cancelling or any other answer sets it to false.
                if ((result.isPresent()) && (result.get() == ButtonType.OK)) {
                    this.flg_richiestamodificamexaldoc = true;
                } else {
                    this.flg_richiestamodificamexaldoc = false;
                }
            } else {
                this.flg_richiestamodificamexaldoc = false;
            }
            // The dialog is created before exec so that salva and insert_update can write their
            // outcome into wd.labelWord while it runs.
            wd = new WorkIndicatorDialog(this.table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // Success is decided only by the absence of "#ERR" in labelWord, so every failure path
            // in salva and insert_update must leave such text there.
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                        resetta();
                        this.editText_prodotto1.setEditable(true);
                        this.editText_prodotto2.setEditable(true);
                        this.flag_modifica = false;
                        clearCampi();
                        resetta();
                        refreshLista();
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

                wd = null;
            });
            // Any exception thrown by salva is caught here and turned into "#ERR:" text, so the
            // end notification shows it instead of the success toast.
            wd.exec("123", inputParam -> {
                try {

                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(vin.conf.ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs elimina for the given operation in the work dialog; on success the end notification
     * unlocks the product fields, clears flag_modifica, resets the form and SIAN controls, reloads
     * the list and shows a toast, and on failure it shows the "#ERR" text.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog(this.table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    this.editText_prodotto1.setEditable(true);
                    this.editText_prodotto2.setEditable(true);
                    this.flag_modifica = false;
                    clearCampi();
                    resetta();
                    refreshLista();
                    this.check_idSian.setVisible(false);
                    this.label_Sian.setVisible(false);
                    this.check_idSian.setText("0");
                    this.check_idSian.setSelected(false);
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            wd = null;
        });
        // The id is read from the row captured when the dialog was confirmed, so a later change of
        // table selection does not change which operation is deleted.
        wd.exec("123", inputParam -> {
            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(vin.conf.ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Builds and validates the whole operation, then creates the external documents and writes the
     * database. Fields are read and quantities summed from the tables, the SIAN records of both
     * products are checked, and any missing item ends the run with an "#ERR:" list in
     * wd.labelWord. Otherwise the SCA document for prodotto1 and the CAR document for prodotto2
     * are created when required, and insert_update writes everything in one request.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        String prodotto1 = "";
        String prodotto2 = "";
        String prodotto3 = "";
        String prodotto4 = "";
        String titoloalcoltot1 = "";
        String titoloalcolpot1 = "";
        String titoloalcoleff1 = "";
        String num_prot2 = "";
        String ente_cert2 = "";
        String data_ido2 = "";
        String tenore_zucchero1 = "";
        String tenore_zucchero2 = "";
        String tenore_zucchero3 = "";
        String titoloalcoltot2 = "";
        String titoloalcoltot3 = "";
        String titoloalcolpot2 = "";
        String titoloalcolpot3 = "";
        String titoloalcoleff3 = "";
        String titoloalcoleff2 = "";
        String perc_igp1 = "";
        String perc_igp2 = "";
        String perc_igp3 = "";
        String note = "";
        String data_operazione = "";
        String strJson = "";

        double qtaL1 = 0.0D;
        double qtaKg1 = 0.0D;
        double qtaL2 = 0.0D;
        double qtaKg2 = 0.0D;
        double massa_vol1 = 0.0D;
        double massa_vol2 = 0.0D;
        double volume_nominale1 = 0.0D;
        double volume_nominale2 = 0.0D;
        String invio_sian_oper = "";

        Double nconfez = Double.valueOf(0.0D);
        prodotto1 = this.editText_prodotto1.getText().trim();
        prodotto2 = this.editText_prodotto2.getText().trim();
        note = this.txtArea_note.getText().trim();
        titoloalcoleff1 = this.editText_titoloalcoleff1.getText().trim();
        titoloalcoltot1 = this.editText_titoloalcoltot1.getText().trim();
        titoloalcoleff2 = this.editText_titoloalcoleff2.getText().trim();
        titoloalcoltot2 = this.editText_titoloalcoltot2.getText().trim();
        // A null selection (the leading entry) leaves the sugar-content code empty.
        CodiceDescrizione er = this.cmbx_tenorezucchero1.getSelectionModel().getSelectedItem();
        if (er != null) {
            tenore_zucchero1 = er.getCodice();
        }
        er = this.cmbx_tenorezucchero2.getSelectionModel().getSelectedItem();
        if (er != null) {
            tenore_zucchero2 = er.getCodice();
        }

        // The body is stored by description, and an empty description is what the certification
        // check below treats as a missing body.
        CodiceDescrizioneComboBox we = this.cmbx_entecertificatore.getSelectionModel().getSelectedItem();
        if (we != null) {
            ente_cert2 = we.getDescrizione();
        }

        num_prot2 = this.editText_nprotidoneita2.getText().trim();

        LocalDate dr = this.dtp_dataidoneita2.getValue();
        if (dr != null) {
            data_ido2 = dr.toString();
        }

        // Total of the vessel rows; two rows of 100 L and 50.5 L give qtaL1 = 150.5, and this
        // single total is the quantity of both the scarico and the carico movement.
        for (int i = 0; i < this.lista_1.size(); i++) {
            qtaKg1 += this.lista_1.get(i).getColumn_qtaKg().doubleValue();
            qtaL1 += this.lista_1.get(i).getColumn_qtaL().doubleValue();
        }
        for (int i = 0; i < this.lista_2.size(); i++) {
            nconfez = Double.valueOf(nconfez.doubleValue() + this.lista_2.get(i).getColumn_nconfez().doubleValue());
        }
        LocalDate dat = this.dtp_data.getValue();
        if (dat != null) {
            data_operazione = dat.toString();
        }

        // Holds up to 20 messages; the two product checks add at most three each, and the first
        // slot is non-null exactly when at least one check failed.
        String[] campi_vuoti = new String[20];
        int count = 0;
        if (prodotto1.equals("")) {
            campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
            count++;
        } else {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String stato_fisico = "";
            String atto_certificato = "";
            String classificazione = "";
            // When several SIAN records come back, the last one's values are kept.
            for (int i = 0; i < ret.length(); i++) {
                JSONObject obj = ret.getJSONObject(i);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                atto_certificato = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                massa_vol1 = obj.getDouble("sian_massa_volumica");
                volume_nominale1 = obj.getDouble("sian_volume_nominale");
            }
            if (classificazione.equals("")) {
                campi_vuoti[count] = "(Classificazione Scarico-Carico) Campo bloccante";
                count++;
            }
            if (stato_fisico.equals("")) {
                campi_vuoti[count] = "(StatoFisico Scarico-Carico) Campo bloccante";
                count++;
            }
            // For a product with certification act "2" this reduces to: fail when any of the
            // suitability date, the body or the protocol number is empty.
            if (((atto_certificato.equals("2")) && (data_ido2.equals(""))) || ((atto_certificato.equals("2")) && (ente_cert2.equals(""))) || ((atto_certificato.equals("2")) && (num_prot2.equals(""))) || ((atto_certificato.equals("2")) && (data_ido2.equals("")) && (num_prot2.equals("")) && (num_prot2.equals("")))) {
                campi_vuoti[count] = "(Certificazione Scarico-Carico) Campo bloccante";
                count++;
            }
        }
        if (prodotto2.equals("")) {
            campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
            count++;
        } else {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String stato_fisico = "";
            String atto_certificato = "";
            String classificazione = "";
            for (int i = 0; i < ret.length(); i++) {
                JSONObject obj = ret.getJSONObject(i);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                atto_certificato = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                massa_vol2 = obj.getDouble("sian_massa_volumica");
                volume_nominale2 = obj.getDouble("sian_volume_nominale");
            }
            if (classificazione.equals("")) {
                campi_vuoti[count] = "(Classificazione Scarico-Carico) Campo bloccante";
                count++;
            }
            if (stato_fisico.equals("")) {
                campi_vuoti[count] = "(StatoFisico Scarico-Carico) Campo bloccante";
                count++;
            }
            if (((atto_certificato.equals("2")) && (data_ido2.equals(""))) || ((atto_certificato.equals("2")) && (ente_cert2.equals(""))) || ((atto_certificato.equals("2")) && (num_prot2.equals(""))) || ((atto_certificato.equals("2")) && (data_ido2.equals("")) && (num_prot2.equals("")) && (num_prot2.equals("")))) {
                campi_vuoti[count] = "(Certificazione Scarico-Carico) Campo bloccante";
                count++;
            }
        }
        // These parameters must all be present; a missing key makes toString throw, and lancio
        // turns that exception into "#ERR:" text.
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        Boolean collegamento_wbsmexallotti =  Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
        // Joins all messages with CRLF line breaks behind "#ERR:" so the end notification shows
        // them together, and returns before any document or database write.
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
        // Reset on every save so documents from an earlier attempt are never written again.
        this.docsMX = new ArrayList();

        List<String> prodotto = new ArrayList();
        List<Double> qta_mx = new ArrayList();
        List<String> iva_prodotto = new ArrayList();
        List<String> lotto_b = new ArrayList();
        List<Double> lotto_qta = new ArrayList();
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
        JSONArray reet = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        String stato_fisico = "";
        String atto_certificato = "";
        String classificazione = "";
        for (int i = 0; i < reet.length(); i++) {
            JSONObject obj = reet.getJSONObject(i);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            atto_certificato = obj.getString("sian_atto_certificato");
            classificazione = obj.getString("sian_classificazione");
        }
        double qta_Vasca = 0.0D;
        double qta_Lotto = 0.0D;
        for (int i = 0; i < this.table_vasca1.getItems().size(); i++) {
            qta_Vasca += this.table_vasca1.getItems().get(i).getColumn_qtaKg().doubleValue();
        }
        for (int i = 0; i < this.table_lotto1.getItems().size(); i++) {
            qta_Lotto += FXMLDocumentController.util.MyMathRound(this.table_lotto1.getItems().get(i).getColumn_nconfez().doubleValue() * volume_nominale1, 3);
        }

        // Decision table: with RICHIESTA_DOCMEXAL_MODIFICA off, documents are always created; with
        // it on, they are created for a new operation or when the user accepted the overwrite,
        // while an edit without overwrite keeps the stored documents through getDocumentiFromID
        // and creates none.
        boolean scriviMexal = false;
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            if (this.flg_richiestamodificamexaldoc) {
                scriviMexal = true;
            } else if (this.flag_modifica) {
                this.docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(this.idRowSelected));
            } else {
                scriviMexal = true;
            }
        } else {
            scriviMexal = true;
        }
        if (scriviMexal) {
            prodotto.clear();
            qta_mx.clear();
            lotto_b.clear();
            iva_prodotto.clear();
            lotto_qta.clear();

            // checkArtMexal returns a count as text; an "#ERR:" reply is shown as an alert and the
            // save stops before any document is created.
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
            if (resulT.contains("#ERR:")) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "", resulT.toString());
                return;
            }
            int collegato = Integer.parseInt(resulT);
            if (collegato > 0) {
                String t = "";
                // A bulk or unknown physical state gives one line with the total litres; any other
                // state gives one line per lot row, each with its own product code, package count
                // and lot code.
                if (stato_fisico.equals("1") || stato_fisico.equals("")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                    qta_mx.add(Double.valueOf(qtaL1));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                    lotto_b.add("");
                    lotto_qta.add(Double.valueOf(0.0D));
                } else {
                    for (int i = 0; i < this.table_lotto1.getItems().size(); i++) {
                        prodotto.add(this.table_lotto1.getItems().get(i).getColumn_prodottoMexal());
                        qta_mx.add(this.table_lotto1.getItems().get(i).getColumn_nconfez());
                        lotto_b.add(this.table_lotto1.getItems().get(i).getColumn_lotto());
                        lotto_qta.add(this.table_lotto1.getItems().get(i).getColumn_nconfez());
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(this.table_lotto1.getItems().get(i).getColumn_prodottoMexal()));

                    }
                }
            }
            // Creates the outgoing document with SIGLA_WBS_MEXAL_SC and type SCA; on success its
            // descriptor goes into docsMX and labelWord is emptied, so the check below only stops
            // on a returned error text.
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_SC;
                String tipo_mov = "SCA";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, this.idRowSelected);
                this.wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta_mx, prodotto, sigla, tipo_mov, "CERT", lotto_b, iva_prodotto, lotto_qta, this.idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    this.docsMX.add(this.wd.labelWord);
                    this.wd.labelWord = "";
                }
            }
            // A non-empty labelWord here means the first document failed; the save stops before
            // the second document and before any database write.
            if (!this.wd.labelWord.equals("")) {
                return;
            }

            prodotto.clear();
            qta_mx.clear();
            lotto_b.clear();
            lotto_qta.clear();
            iva_prodotto.clear();
            // The SIAN record of the certified product is read again because its physical state
            // selects how the carico lines are built.
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            reet = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            stato_fisico = "";
            atto_certificato = "";
            classificazione = "";
            for (int i = 0; i < reet.length(); i++) {
                JSONObject obj = reet.getJSONObject(i);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                atto_certificato = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
            }

            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
            if (resulT.contains("#ERR:")) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "", resulT.toString());
                return;
            }
            int collegato1 = Integer.parseInt(resulT);
            if (collegato1 > 0) {
                String t = "";
                // Only state "1" counts as bulk on this side; for lots every lot row uses
                // prodotto2's own external code while keeping the quantity and lot code of the
                // scarico row.
                if (stato_fisico.equals("1")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    qta_mx.add(Double.valueOf(qtaL1));
                    lotto_b.add("");
                    lotto_qta.add(Double.valueOf(0.0D));
                } else {
                    for (int i = 0; i < this.table_lotto1.getItems().size(); i++) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        qta_mx.add(this.table_lotto1.getItems().get(i).getColumn_nconfez());
                        lotto_b.add(this.table_lotto1.getItems().get(i).getColumn_lotto());
                        lotto_qta.add(this.table_lotto1.getItems().get(i).getColumn_nconfez());
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    }
                }
            }
            // Creates the incoming document with SIGLA_WBS_MEXAL_CR and type CAR, collected into
            // docsMX in the same way as the outgoing one.
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_CR;
                String tipo_mov = "CAR";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, this.idRowSelected);
                this.wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta_mx, prodotto, sigla, tipo_mov, "CERT", lotto_b, iva_prodotto, lotto_qta, this.idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    this.docsMX.add(this.wd.labelWord);
                    this.wd.labelWord = "";
                }
            }
            // If the incoming document failed, every document created so far is deleted through
            // deleteDocMX; an error from that deletion replaces the message, and the database is
            // not written in either case.
            if (!this.wd.labelWord.equals("")) {
                String tr = FXMLDocumentController.util.deleteDocMX(this.docsMX);
                if (tr.contains("#ERR")) {
                    this.wd.labelWord = tr;
                }
                return;
            }
        }

        // All checks and documents passed; insert_update sends the batch and stores the server
        // reply in wd.labelWord.
        boolean insert = insert_update(data_operazione, prodotto1, prodotto2, qtaKg1, qtaL1, perc_igp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1, note, num_prot2, data_ido2, ente_cert2, perc_igp2, titoloalcoltot2, titoloalcolpot2, titoloalcoleff2, tenore_zucchero2);
    }

    /**
     * Empties both halves of the form, both tables and the notes, sets the date to today, returns
     * the combos to their leading null entry, and clears flag_modifica and idRowSelected so the
     * next save creates a new operation.
     */
    public void resetta() {
        this.txtArea_note.setText("");
        this.editText_prodotto1.setText("");
        this.editText_prodottodescr1.setText("");
        this.editText_titoloalcoltot1.setText("");
        this.editText_titoloalcoleff1.setText("");

        this.editText_prodotto2.setText("");
        this.editText_prodottodescr2.setText("");
        this.editText_titoloalcoltot2.setText("");
        this.editText_titoloalcoleff2.setText("");
        this.cmbx_entecertificatore.getSelectionModel().selectFirst();
        this.editText_nprotidoneita2.setText("");
        this.dtp_dataidoneita2.setValue(null);
        this.flag_modifica = false;
        this.dtp_data.setValue(LocalDate.now());
        this.cmbx_tenorezucchero1.getSelectionModel().selectFirst();
        this.cmbx_tenorezucchero2.getSelectionModel().selectFirst();
        this.lista_1.clear();
        this.lista_2.clear();
        this.table_vasca1.getItems().clear();
        this.table_vasca1.refresh();
        this.table_lotto1.getItems().clear();
        this.table_lotto1.refresh();
        this.idRowSelected = 0;
        // Both tables are hidden until a product is chosen; the vessel box stays managed, so its
        // space is kept in the layout.
        this.box_tabella_vasca1.setVisible(false);
        this.box_tabella_lotto1.setVisible(false);
        this.box_tabella_vasca1.setManaged(true);
        this.box_tabella_lotto1.setManaged(false);
        this.txtArea_note.setText("");
    }

    /**
     * Shows the SIAN transmission state of an operation: reads invio_sian_id and invio_sian_data
     * (a zero date comes back as null), makes the checkbox visible with the id as its text when
     * the id is above 0, and checks it only when a real date is present. With id 57 and date text
     * "null" the checkbox shows "57" unchecked; with id 0 the controls are hidden and the text
     * reset to "0".
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = (String[][]) null;
        String[][] valore = (String[][]) null;
        String ente_cert_vecchio = "";
        String ente_cert = "";
        lastID.add(Boolean.valueOf(false));
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";
        lastID.add(Boolean.valueOf(false));
        tipoSQL.add("select");
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // When several rows come back, the last one's values are kept; with no rows the id
            // stays 0 and the controls are hidden.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            if (id_sian > 0) {
                this.label_Sian.setVisible(true);
                this.check_idSian.setVisible(true);
                this.check_idSian.setText(id_sian + "");
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        if (data_sian.equals("null")) {
                            this.check_idSian.setSelected(false);
                        } else {
                            this.check_idSian.setSelected(true);
                        }
                    } else {
                        this.check_idSian.setSelected(false);
                    }
                } else {
                    this.check_idSian.setSelected(false);
                }
            } else {
                this.check_idSian.setSelected(false);
                this.check_idSian.setText("0");
                this.label_Sian.setVisible(false);
                this.check_idSian.setVisible(false);
            }
        } else {
            this.wd.labelWord = ("#ERR:" + data_select);
        }
    }

    /**
     * Loads a stored operation into the form. One query joins the operation, its movements, the
     * product records, the sugar table and the certifying bodies. Rows with type S and state B
     * fill the scarico half together with its vessel or lot rows, rows with type C and state F
     * fill the certified half, and at the end flag_modifica is set so the next save rewrites this
     * operation.
     */
    public void modifica(int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        // This local copy, read from the parameters again, is the one used for the vessel stock
        // queries below.
        boolean GESTIONE_VASCHE = ((Boolean) lis.get("GESTIONE_VASCHE")).booleanValue(); 
        resetta();
        this.idRowSelected = rowID;
        int id_mov = 0;
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = (String[][]) null;
        String[][] valore = (String[][]) null;
        String ente_cert_vecchio = "";
        String ente_cert = "";
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";
        // setIdSIAN changes controls, so it is posted to the FX thread and runs after the code
        // that is executing there now.
        Platform.runLater(new Runnable() {
            public void run() {
                try {
                    TabCERTController.this.setIdSIAN(TabCERTController.this.idRowSelected);
                } catch (JSONException ex) {
                    Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        tipoSQL = new ArrayList();
        strSQL = new ArrayList();
        lenghtBidimensionalArray = new ArrayList();
        lastID = new ArrayList();
        lastID.add(Boolean.valueOf(false));
        tipoSQL.add("select");
        // The product join is restricted to the current company, sub-company, ICQRF and
        // committente; movements whose product does not match them drop out of the result.
        strSQL.add("SELECT IFNULL(h.id,0) AS id_ente,z.sian_cod_stato_fisico AS stato_fisico,a.invio_sian_operazione,k.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica AS massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero LEFT JOIN ente_certificatore AS h ON b.ente_cert=h.descrizione AND a.azienda=h.azienda WHERE a.id=" + this.idRowSelected + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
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
            double qta_mov = 0.0D;
            double litri = 0.0D;
            String stato_fisico = "";
            int invio_sian_operazione = 0;
            String prodottoS = "";
            String esonero_deroga = "";
            String tenore_zucchero = "";
            String descr_tenore_zucchero = "";
            String prodottodescr = "";
            String data_documento_giust = "";
            String num_doc_giust = "";
            String cod_prod_mx = "";
            boolean relbool = false;
            double massa_volumica = 0.0D;
            String atto_cert = "";
            String data_oper = "";
            double massa = 0.0D;
            int ls = 0;
            double qtaK = 0.0D;
            // Shared fields such as notes, date and certification data are overwritten by each
            // row, so the row processed last decides them.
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
                    stato_fisico = rec.getString("stato_fisico");
                    invio_sian_operazione = rec.getInt("invio_sian_operazione");
                    titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                    titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                    titolo_alcol_eff = rec.getString("titolo_alcol_eff");

                    id_mov = rec.getInt("id");
                    qtaK = rec.getDouble("qta");
                    atto_cert = rec.getString("sian_atto_certificato");
                    num_prot = rec.getString("num_prot_ido");
                    ente_cert = rec.getString("ente_cert");

                    data_ido = rec.getString("data_ido").replace("null", "");
                    data_oper = rec.getString("data_oper");
                    percigp = rec.getString("perc_igp");
                    id_ente = Integer.parseInt(rec.get("id_ente").toString().replace("null", "0"));
                    massa_volumica = rec.getDouble("massa_volumica");
                    prodotto = rec.getString("cod_tipo_vino");
                    prodottodescr = rec.getString("descrizione");
                    tenore_zucchero = rec.getString("tenore_zucchero");
                    esonero_deroga = rec.getString("cod_esonero_deroga");
                    data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                    num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                    note = rec.getString("note").replace("null", "");
                    // The scarico movement fills the first half; a bulk product loads its vessel
                    // rows, any other physical state loads its lot rows.
                    if ((tipo_mov.equals("S")) && (prod_stato.equals("B"))) {
                        if (stato_fisico.equals("1")) {
                            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                            vasche:
                            if (((um.toLowerCase().equals("kg")) && (massa_volumica > 0.0D)) || (um.toLowerCase().equals("l"))) {

                                tipoSQL = new ArrayList();
                                strSQL = new ArrayList();
                                lastID = new ArrayList();
                                lastID.add(Boolean.valueOf(false));
                                // Lists the vessels linked to this movement with their stored
                                // quantity and invio flag.
                                strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                                tipoSQL.add("select");
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                if (!data_select.contains("#ERR:")) {
                                    double qta = 0.0D;
                                    JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                    this.lista_1.clear();
                                    if (arrayo.length() > 0) {
                                        for (int k = 0; k < arrayo.length(); k++) {
                                            try {
                                                JSONObject recr = arrayo.getJSONObject(k);
                                                // Stored scarico quantities are negative, so the
                                                // sign is flipped for display; -120 becomes 120.
                                                qta = recr.getDouble("qta_mov") * -1.0D;
                                                int id = recr.getInt("id");
                                                JSONArray array = null;
                                                // With vessel management, stock is read for a group
                                                // vessel only when it matches the product and
                                                // certification data, or for a plain vessel by id
                                                // alone; without it, the stock is read by id only.
                                                if (GESTIONE_VASCHE) {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND num_prot_ido='" + sqlText(num_prot) + "' AND ente_cert='" + sqlText(ente_cert) + "' AND data_ido='" + sqlText(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                                } else {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                                }

                                                double capacita = recr.getDouble("capacita");

                                                double giacenza = 0.0D;
                                                double residuo = 0.0D;
                                                // The last stock record wins; with none, giacenza
                                                // and residuo remain 0.
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject recd = array.getJSONObject(j);
                                                    giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                    residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                                                }
                                                relbool = false;
                                                // A stored flg_invio_sian of 1 ticks the invio
                                                // checkbox of the row.
                                                if (recr.getInt("flg_invio_sian") == 1) {
                                                    relbool = true;
                                                }
                                                double kg = 0.0D;
                                                // For a product in kg with a density below 99, kg is
                                                // litres times the density. Otherwise kg equals the
                                                // litres. kg is rounded up when the product is in kg
                                                // and KG_ROUNDUP is on.
                                                if ((um.toLowerCase().equals("kg")) && (massa_volumica > 0.0D) && (massa_volumica < 99.0D)) {
                                                    kg = FXMLDocumentController.util.MyMathRound(qta * massa_volumica, 3);
                                                } else {
                                                    kg = qta;
                                                }
                                                double L = qta;
                                                if (um.toLowerCase().equals("kg")) {
                                                    boolean KG_ROUNDUP = ((Boolean) lis.get("KG_ROUNDUP")).booleanValue();
                                                    if (KG_ROUNDUP) {
                                                        kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                                    }

                                                }
                                                this.lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), Double.valueOf(giacenza), Double.valueOf(residuo), percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, Double.valueOf(FXMLDocumentController.util.MyMathRound(L, 3)), Double.valueOf(FXMLDocumentController.util.MyMathRound(kg, 3)), Boolean.valueOf(relbool), "", "", null, null, cod_prod_mx, "", "", Double.valueOf(0.0D), "", "", "", "", "", "", "", "", "", Double.valueOf(capacita)));
                                            } catch (JSONException ex) {
                                                this.wd.labelWord = ("#ERR:" + ex.toString());
                                                return;
                                            }
                                        }
                                        // the stock row is only added when the movement has no linked vessels
                                        break vasche;
                                    }
                                    // No vessel is linked: a single row shows the product's stock
                                    // and the movement's own litres and quantity with the sign
                                    // flipped, under the movement id.
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0D;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                    }
                                    this.lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", Double.valueOf(giacenza_back), Double.valueOf(0.0D), percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, Double.valueOf(FXMLDocumentController.util.MyMathRound(-litri, 3)), Double.valueOf(FXMLDocumentController.util.MyMathRound(-qtaK, 3)), Boolean.valueOf(false), "", "", null, null, cod_prod_mx, "", "", Double.valueOf(0.0D), "", "", "", "", "", "", "", "", "", Double.valueOf(0.0D)));

                                }
                            } else {
                                // A product whose unit cannot be converted is shown the same way,
                                // as a single stock row without vessels.
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0.0D;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                this.lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", Double.valueOf(giacenza_back), Double.valueOf(0.0D), percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, Double.valueOf(FXMLDocumentController.util.MyMathRound(-litri, 3)), Double.valueOf(FXMLDocumentController.util.MyMathRound(-qtaK, 3)), Boolean.valueOf(false), "", "", null, null, cod_prod_mx, "", "", Double.valueOf(0.0D), "", "", "", "", "", "", "", "", "", Double.valueOf(0.0D)));
                            }
                            // Binding the list and showing the vessel box here matches what the
                            // prodotto1 listener does for a bulk product.
                            this.table_vasca1.setItems(this.lista_1);
                            this.box_tabella_lotto1.setVisible(false);
                            this.box_tabella_lotto1.setManaged(false);
                            this.box_tabella_vasca1.setManaged(true);
                            this.box_tabella_vasca1.setVisible(true);
                        } else {
                            // Lot path: reads the lot code, the external product code and
                            // description, and the label series and range of the movement.
                            tipoSQL = new ArrayList();
                            strSQL = new ArrayList();
                            lastID = new ArrayList();
                            lastID.add(Boolean.valueOf(false));
                            tipoSQL.add("select");
                            strSQL.add("SELECT b.cod_lotto,a.id,IFNULL(d.codice,'') AS codice,IFNULL(d.descrizione,'') AS descrizione,IFNULL(c.serie,'') AS serie,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.qta_mov,0) AS n_etic_mov_tot,b.qta FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov LEFT JOIN c_movimenti_etic AS c ON a.id=c.id_mov LEFT JOIN gen_tipo_vino_ana_mx AS d ON a.cod_prod_mx=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND a.cod_committente=d.cod_committente WHERE a.id=" + id_mov);
                            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                            if (!data_select.contains("#ERR:")) {
                                JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                for (int k = 0; k < arrayJson1.length(); k++) {
                                    try {
                                        JSONObject recd = arrayJson1.getJSONObject(k);
                                        // The stored lot quantity is negative on this side, so it
                                        // is negated into the package count shown in the table.
                                        this.lista_2.add(new ColumnTablePoolCompleta(recd.getInt("id"), "", "", "", "", Double.valueOf(0.0D), Double.valueOf(0.0D), "", "", "", "", null, Double.valueOf(0.0D), Double.valueOf(0.0D), Boolean.valueOf(false), "", "", null, null, recd.getString("codice"), recd.getString("descrizione"), recd.getString("cod_lotto"), Double.valueOf(recd.getDouble("qta") * -1.0D), recd.getString("serie"), String.valueOf(recd.getInt("n_etic_mov_da")), String.valueOf(recd.getInt("n_etic_mov_a")), String.valueOf(recd.getInt("n_etic_mov_tot")), "", "", "", "", "", Double.valueOf(0.0D)));

                                    } catch (Exception ex) {
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                    }
                                }
                            } else {
                                this.wd.labelWord = ("#ERR:" + data_select);
                            }

                            this.table_lotto1.setItems(this.lista_2);
                            this.box_tabella_lotto1.setVisible(true);
                            this.box_tabella_lotto1.setManaged(true);
                            this.box_tabella_vasca1.setManaged(false);
                            this.box_tabella_vasca1.setVisible(false);
                        }

                        // Fills the scarico product fields and locks the code so the listener does
                        // not reopen the search.
                        this.editText_titoloalcoleff1.setText(titolo_alcol_eff);
                        this.editText_titoloalcoltot1.setText(titolo_alcol_tot);
                        this.editText_prodotto1.setText(prodotto);
                        this.editText_prodottodescr1.setText(descrizione);
                        this.editText_prodotto1.setEditable(false);
                        // An empty sugar code selects the leading null entry; otherwise the combo
                        // is asked to select an item built from the stored code and description.
                        if (tenore_zucchero.equals("")) {
                            this.cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                        } else {
                            CodiceDescrizione se = new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero);
                            this.cmbx_tenorezucchero1.getSelectionModel().select(se);
                        }
                    } else if ((tipo_mov.equals("C")) && (prod_stato.equals("F"))) {
                        this.editText_titoloalcoleff2.setText(titolo_alcol_eff);
                        this.editText_titoloalcoltot2.setText(titolo_alcol_tot);
                        this.editText_prodotto2.setText(prodotto);

                        if (ente_cert.equals("")) {
                            this.cmbx_entecertificatore.getSelectionModel().selectFirst();
                        } else {
                            CodiceDescrizioneComboBox we = new CodiceDescrizioneComboBox(id_ente + "", ente_cert);
                            if (we != null) {
                                this.cmbx_entecertificatore.getSelectionModel().select(we);
                            }
                        }
                        this.editText_nprotidoneita2.setText(num_prot);
                        if (!data_ido.equals("")) {
                            // The suitability date is parsed as ISO year-month-day after "null"
                            // has been stripped; an empty value clears the picker.
                            this.dtp_dataidoneita2.setValue(LocalDate.parse(data_ido));
                        } else {
                            this.dtp_dataidoneita2.setValue(null);
                        }
                        this.editText_prodottodescr2.setText(descrizione);
                        this.editText_prodotto2.setEditable(false);
                        this.txtArea_note.setText(note);
                        if (tenore_zucchero.equals("")) {
                            this.cmbx_tenorezucchero2.getSelectionModel().selectFirst();
                        } else {
                            CodiceDescrizione se = new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero);
                            this.cmbx_tenorezucchero2.getSelectionModel().select(se);
                        }
                        // The operation date is taken from this branch only, so it is set only
                        // when the operation has a carico movement.
                        this.dtp_data.setValue(LocalDate.parse(data_oper));
                    }
                } catch (JSONException ex) {
                    this.wd.labelWord = ("#ERR:" + ex.toString());
                    return;
                }

            }
            // Reached only when the main query succeeded and no row failed to parse; every earlier
            // return leaves flag_modifica false.
            this.flag_modifica = true;
        } else {
            this.wd.labelWord = ("#ERR:" + data_select);
        }
    }

    /**
     * Builds one batched request that rewrites the whole operation. When editing it deletes the
     * old operation first, then inserts the operation and captures its id, writes the scarico
     * movements with negative quantities and their vessel or lot rows, writes the carico movements
     * with positive quantities, adds one c_movimenti_mx row per docsMX entry and, when a SIAN id
     * exists, an update of the SIAN fields. The server reply goes into wd.labelWord.
     */
    public boolean insert_update(String data_operazione, String prodotto1, String prodotto2, double qtaKg1, double qtaL1, String percigp1, String titoloalcoltot1, String titoloalcolpot1, String titoloalcoleff1, String tenore_zucchero1, String note, String num_prot2, String data_ido2, String ente_cert2, String perc_igp2, String titoloalcoltot2, String titoloalcolpot2, String titoloalcoleff2, String tenorezucchero2) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        int iterator = 0;
        boolean rt = false;
        HashMap lis = FXMLDocumentController.util.getParameters();
       
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String str = "";
        String data_select = "";
        String[][] tipo_ins = (String[][]) null;
        String[][] valore = (String[][]) null;
        int sizeV = this.table_vasca1.getItems().size();
        int sizeL = this.table_lotto1.getItems().size();
        // The operation insert and its id capture are always present; editing adds the initial
        // DELETE.
        int mo = 2;
        if (this.flag_modifica) {
            mo = 3;
        }
        int idsi = 0;
        // The SIAN update at the end needs one extra slot when the checkbox text is a number above
        // 0.
        if (Integer.parseInt(this.check_idSian.getText()) > 0) {
            idsi = 1;
        }
        int mas = 0;
        String stato_fisico = "";
        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        double massa = 0.0D;
        double volume_nominale = 0.0D;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        // Slot estimate per side: a bulk product needs the movement, the id capture and one vessel
        // row per vessel when the unit is convertible, otherwise just the first two; lots need
        // three statements each, counted at least once.
        if (stato_fisico.equals("1")) {
            if (((massa > 0.0D) && (um.toLowerCase().equals("kg"))) || (um.toLowerCase().equals("l"))) {
                mas += 2 + sizeV;
            } else {
                mas += 2;
            }
        } else {
            // each lot needs three statements: movement, id variable and lot row
            mas += 3 * Math.max(1, sizeL);
        }
        // Both sides get the same estimate; a new bulk operation in litres with 2 vessels, 2
        // documents and no SIAN id gives (2 + 2) × 2 + 2 + 2 + 0 = 12 slots.
        int num_righe = mas * 2 + mo + this.docsMX.size() + idsi;

        // Each statement takes one row of up to 35 typed values; iterator must stay below
        // num_righe, so any new statement added below must also be counted above.
        tipo_ins = new String[num_righe][35];
        valore = new String[num_righe][35];
        // The old operation is deleted first so that the rewritten one receives a new id through
        // the inserts that follow.
        if (this.flag_modifica) {
            strSQL.add("DELETE FROM c_operazioni WHERE id=" + this.idRowSelected);
            tipoSQL.add("delete");
            lastID.add(Boolean.valueOf(false));
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            lenghtBidimensionalArray.add(Integer.valueOf(0));
            iterator++;
        }
        // The sqlUtil helpers leave their statement, types, values and lengths in public lists on
        // sqlUtil; they are copied straight after each call, before the next helper call.
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "CE", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", note, "1", "", "", "", "0", "", "", "", "");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        lastID.add(Boolean.valueOf(false));
        tipoSQL.add("insert");
        // LAST_INSERT_ID() is stored in @id_oper so the later statements of the same request can
        // refer to the new operation.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(Integer.valueOf(0));
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

        String cod_prod_mx = "";
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0.0D;
        volume_nominale = 0.0D;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        if (stato_fisico.equals("1")) {
            // The external product code of the bulk product goes on the movement; an "#ERR" reply
            // keeps the previous value of cod_prod_mx.
            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            // Scarico movement: type S, state B, with kilograms and litres negated, so qtaL1 =
            // 150.5 is written as "-150.5".
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, "", "", "", "0", "" + -1.0D * qtaKg1, "" + -1.0D * qtaL1, stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1, "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(Boolean.valueOf(false));
            tipoSQL.add("insert");
            // @id_mov is captured right after each movement so the vessel or lot rows that follow
            // attach to that movement.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(Integer.valueOf(0));
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            // One negative vessel movement per vessel row, carrying its invio flag;
            // non-convertible units write none.
            if (((massa > 0.0D) && (um.toLowerCase().equals("kg"))) || (um.toLowerCase().equals("l"))) {
                for (int i = 0; i < sizeV; i++) {
                    int flg_invio = 0;
                    if (this.table_vasca1.getItems().get(i).getColumn_invio()) {
                        flg_invio = 1;
                    }
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", this.table_vasca1.getItems().get(i).getColumn_id() + "", "0", "CE", prodotto1, this.table_vasca1.getItems().get(i).getColumn_qtaL().doubleValue() * -1.0D + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }
        } else {
            // Lot path: each lot gets its own movement whose litres are the package count times
            // the nominal volume rounded to 3 decimals, so 12 packages of 0.75 give 9.0, written
            // as "-9.0" for both kg and litres.
            double l = 0.0D;
            for (int i = 0; i < sizeL; i++) {
                l = FXMLDocumentController.util.MyMathRound(this.table_lotto1.getItems().get(i).getColumn_nconfez().doubleValue() * volume_nominale, 3);
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, "", "", "", String.valueOf(volume_nominale), "" + -1.0D * l, "" + -1.0D * l, stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "" + this.table_lotto1.getItems().get(i).getColumn_nconfez(), FXMLDocumentController.GLOBAL_CODCOMM, this.table_lotto1.getItems().get(i).getColumn_prodottoMexal(), "", percigp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1, "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(Boolean.valueOf(false));
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(Integer.valueOf(0));
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                // The lot row stores the negated package count under the movement just captured.
                FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, this.table_lotto1.getItems().get(i).getColumn_lotto(), -1.0D * this.table_lotto1.getItems().get(i).getColumn_nconfez().doubleValue() + "", FXMLDocumentController.GLOBAL_ICQRF, cod_prod_mx, FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }
        stato_fisico = "";
        // The certified product's record is read again because its own physical state, unit and
        // density decide how the carico side is written.
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0.0D;
        volume_nominale = 0.0D;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        if (stato_fisico.equals("1")) {
            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            // Carico movement: type C, state F, positive totals taken from the scarico side, with
            // the certification number, body and suitability date.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto2, num_prot2, ente_cert2, data_ido2, "0", "" + qtaKg1, "" + qtaL1, stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", perc_igp2, titoloalcoltot2, titoloalcolpot2, titoloalcoleff2, tenorezucchero2, "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(Boolean.valueOf(false));
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(Integer.valueOf(0));
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            if (((massa > 0.0D) && (um.toLowerCase().equals("kg"))) || (um.toLowerCase().equals("l"))) {
                for (int i = 0; i < sizeV; i++) {
                    int flg_invio = 0;
                    if (this.table_vasca1.getItems().get(i).getColumn_invio()) {
                        flg_invio = 1;
                    }
                    // The same vessels receive positive movements of the same litres, under the
                    // carico movement and the certified product.
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", this.table_vasca1.getItems().get(i).getColumn_id() + "", "0", "CE", prodotto2, this.table_vasca1.getItems().get(i).getColumn_qtaL() + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }
        } else {
            double l = 0.0D;
            for (int i = 0; i < sizeL; i++) {

                l = FXMLDocumentController.util.MyMathRound(this.table_lotto1.getItems().get(i).getColumn_nconfez().doubleValue() * volume_nominale, 3);
                // Each lot row is mirrored with a positive movement and a positive lot row for the
                // certified product.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto2, num_prot2, ente_cert2, data_ido2, String.valueOf(volume_nominale), "" + l, "" + l, stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "" + this.table_lotto1.getItems().get(i).getColumn_nconfez(), FXMLDocumentController.GLOBAL_CODCOMM, this.table_lotto1.getItems().get(i).getColumn_prodottoMexal(), "", perc_igp2, titoloalcoltot2, titoloalcolpot2, titoloalcoleff2, tenorezucchero2, "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                lastID.add(Boolean.valueOf(false));
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(Integer.valueOf(0));
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, this.table_lotto1.getItems().get(i).getColumn_lotto(), "" + this.table_lotto1.getItems().get(i).getColumn_nconfez(), FXMLDocumentController.GLOBAL_ICQRF, cod_prod_mx, FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

            }
        }

        // Each descriptor is split on '|': field 0 is the sigla, 1 the series, 2 the number, 3 the
        // date, 4 the movement type, 5 the causale and 6 the warehouse. The numeric fields go
        // through Double parsing and floor, so "3.0" becomes 3, and the date is rebuilt from
        // characters 0-3, 5-6 and 8-9 joined with dashes.
        for (int i = 0; i < this.docsMX.size(); i++) {

            String[] a = this.docsMX.get(i).trim().split("\\|");
            String sigla = a[0];
            int serie = (int) Math.floor(Double.parseDouble(a[1]));
            int numero = (int) Math.floor(Double.parseDouble(a[2]));
            int causale = (int) Math.floor(Double.parseDouble(a[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
            String anno = a[3].substring(0, 4);
            String mese = a[3].substring(5, 7);
            String gg = a[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = a[4];

            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }
        // A ticked checkbox keeps the SIAN id and stamps today's date; an unticked one does the
        // same unless controlIfChangeDate is true, in which case the id becomes 0 and the date the
        // zero date. The update targets @id_oper, the newly inserted operation.
        if (Integer.parseInt(this.check_idSian.getText().trim()) > 0) {
            lastID.add(Boolean.valueOf(false));
            tipoSQL.add("update");

            boolean er = this.check_idSian.isSelected();

            String hj = "UPDATE c_operazioni SET invio_sian_id=";
            if (er) {
                hj = hj + Integer.parseInt(this.check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            } else if ((!er) && (!this.controlIfChangeDate)) {
                hj = hj + Integer.parseInt(this.check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            } else if ((!er) && (this.controlIfChangeDate)) {
                hj = hj + "0,invio_sian_data='0000-00-00' ";
            }

            hj = hj + "WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(Integer.valueOf(0));
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;

        }

        // The collected statements, types, values and lengths are sent in one request; the reply
        // is stored unchanged, and the end notification treats any "#ERR" in it as a failure.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        this.wd.labelWord = (data_select);
        rt = true;
        return rt;
    }

    /**
     * Deletes an operation. It first deletes each external document recorded for it, and a failure
     * other than "document not found" stops with the operation kept. It then reads the operation's
     * SIAN id, code and date, deletes the operation and, when a SIAN id exists, inserts a bare
     * c_operazioni row with the same code, date, type "C" and that id. Every path returns false,
     * so success is shown only by wd.labelWord not containing "#ERR".
     */
    public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        int id_sian_deri = 0;
        String cod_oper_de = "";

        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String str = "";
        String data_select = "";
        String[][] tipo_ins = (String[][]) null;
        String[][] valore = (String[][]) null;
        String data_oper = "";
        String strJson = "";
        new ArrayList();
        new ArrayList();
        strSQL = new ArrayList();
        tipoSQL = new ArrayList();
        lastID = new ArrayList();
        strSQL = new ArrayList();
        tipoSQL = new ArrayList();
        lastID = new ArrayList();
        lastID.add(Boolean.valueOf(false));
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
        tipoSQL.add("select");
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            // An empty JSON array means no documents are linked, and the loop is skipped.
            if (!data_select.equals("[]")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        // deleteDocMexal takes parallel arrays, so each document is passed as
                        // arrays of length one.
                        int[] mx_num = new int[1];
                        String[] mx_data = new String[1];
                        String[] mx_cod_cli = new String[1];
                        String[] mx_sigla = new String[1];
                        int[] mx_ser = new int[1];
                        int[] mx_mag = new int[1];
                        JSONObject rec = arrayJson.getJSONObject(i);
                        mx_sigla[0] = rec.getString("mx_doc_sigla");
                        // The stored ISO date loses its dashes, so year-month-day becomes one
                        // eight-digit text.
                        mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                        mx_mag[0] = rec.getInt("mx_doc_magazzino");
                        mx_num[0] = rec.getInt("mx_doc_num");
                        mx_ser[0] = rec.getInt("mx_doc_ser");
                        mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                        // A document already missing from Mexal is not an error. Any other failure
                        // stops the deletion, so the operation is kept.
                        if ((!err.contains("#OK:")) && (!err.toUpperCase().contains("DOCUMENTO NON TROVATO"))) {
                            this.wd.labelWord= ("#ERR:" + err);
                            return false;
                        }
                    } catch (JSONException ex) {
                        this.wd.labelWord= ("#ERR:" + ex.toString());
                        return false;
                    }
                }
            }
            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            lastID.add(Boolean.valueOf(false));
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    id_sian_deri = rec.getInt("invio_sian_id");
                    cod_oper_de = rec.getString("cod_oper");
                    data_oper = rec.getString("data_oper");
                }
                int id_mov_ = 0;
                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID = new ArrayList();
                lastID.add(Boolean.valueOf(false));
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson1.length(); i++) {
                        JSONObject rec = arrayJson1.getJSONObject(i);
                        id_mov_ = rec.getInt("id");
                    }
                    strSQL = new ArrayList();
                    tipoSQL = new ArrayList();
                    lastID = new ArrayList();
                    lenghtBidimensionalArray = new ArrayList();

                    int iterator = 0;
                    // The value arrays hold one row for the DELETE and a second only when the SIAN
                    // placeholder row is inserted.
                    if (id_sian_deri > 0) {
                        tipo_ins = new String[2][14];
                        valore = new String[2][14];
                    } else {
                        tipo_ins = new String[1][14];
                        valore = new String[1][14];
                    }

                    lastID.add(Boolean.valueOf(false));
                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                    tipoSQL.add("delete");
                    lenghtBidimensionalArray.add(Integer.valueOf(0));
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;

                    if (id_sian_deri > 0) {
                        // Keeps the SIAN id recorded after the deletion: the placeholder row has
                        // empty document fields, zero numbers and the original code and date, and
                        // its 14 placeholders match the 14 types set below.
                        strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        tipoSQL.add("insert");
                        lenghtBidimensionalArray.add(Integer.valueOf(14));
                        lastID.add(Boolean.valueOf(false));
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

                        valore[iterator][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                        valore[iterator][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                        valore[iterator][2] = cod_oper_de;
                        valore[iterator][3] = data_oper;
                        valore[iterator][4] = "";
                        valore[iterator][5] = "0";
                        valore[iterator][6] = "0";
                        valore[iterator][7] = "0";
                        valore[iterator][8] = "";
                        valore[iterator][9] = "0";
                        valore[iterator][10] = FXMLDocumentController.GLOBAL_ICQRF;
                        valore[iterator][11] = FXMLDocumentController.GLOBAL_CODCOMM;
                        valore[iterator][12] = "C";
                        valore[iterator][13] = ("" + id_sian_deri);
                        iterator++;
                    }

                    // DELETE and optional placeholder insert go in one request; only an "#ERR:"
                    // reply is written to labelWord.
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:")) {
                        this.wd.labelWord= ("#ERR:" + data_select);
                        return false;
                    }

                    // Success path: labelWord is left as it was, which the end notification in
                    // lancioElimina reads as success.
                    return false;
                }
                // Reached when reading the movement ids failed; the server reply becomes the error
                // text.
                this.wd.labelWord= ("#ERR:" + data_select);
                return false;
            }
            // Reached when reading the operation's SIAN id, code and date failed.
            this.wd.labelWord= ("#ERR:" + data_select);
            return false;
        }
        // Reached when listing the linked external documents failed, before anything was deleted.
        this.wd.labelWord= ("#ERR:" + data_select);
        return false;
    }

}
