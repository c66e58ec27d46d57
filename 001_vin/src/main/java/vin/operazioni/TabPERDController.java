/*
 * Records, edits and deletes operations of code "PE" in a JavaFX tab, each an outgoing movement of
 * one product drawn from tanks or from lots. The chosen product's unit and physical state decide
 * whether the tank table or the lot table is shown, and the quantity cell handlers keep litres and
 * kilograms in step. Saving goes lancio, then salva inside the task passed to wd.exec, then
 * insert_update, which sends one batched request; deleting goes lancioElimina then elimina.
 * modifica loads a stored operation and sets flag_modifica so the next save replaces it. All steps
 * share the two row lists, idRowSelected, flag_modifica, docsMX and labelWord.
 */
package vin.operazioni;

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

import java.awt.Desktop;
import java.io.File;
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
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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
import javafx.scene.control.Button;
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
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoublePoolCompleta;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellStringPoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.Utility;
import vin.Wbs;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.AnagProdottiController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchProdottoEticController;
import vin.controller.SearchVasca_2;

public class TabPERDController implements Initializable {
    
    @FXML
    public Label label_Sian;
    
    /**
     * Its text carries the operation's invio_sian_id as digits, "0" when there is none, and
     * insert_update parses that text as an int; its tick state decides whether invio_sian_data
     * gets today's date or is reset.
     */
    @FXML
    public CheckBox check_idSian;
    
    @FXML
    public DatePicker dtp_data;
    /**
     * Key used with Wbs.openTabs, with "AnagProdotti.fxml" appended, to find the registry tab
     * opened from here. It is concatenated from GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF,
     * GLOBAL_CODCOMM and GLOBAL_MAGAZZINO when the instance is built, so later changes to those
     * statics do not alter it.
     */
    String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;
    
    @FXML
    public TextArea txtArea_note;
    
    @FXML
    private AnchorPane anchormaster;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescr1;
    /**
     * The selected item's codice, entecert and descrizione are used as num_prot_ido, ente_cert and
     * data_ido, both to filter the tank search and to save the movement; the leading null item
     * leaves all three empty.
     */
    @FXML
    public ComboBox<CertificazioneComboBox> cmbx_idoneita1;
    @FXML
    public TextField editText_percigp1;
    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    public TextField editText_titoloalcolpot1;
    @FXML
    public TextField editText_titoloalcoleff1;
    /**
     * The selected item's codice is saved as tenore_zucchero1 by salva; the leading null item
     * saves an empty string.
     */
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
    
    @FXML
    public VBox box_vasca1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1;
    /**
     * scaricoControlloL decides the conversion direction from this column's header text, so the
     * header must not contain "kg" in any case, or entered litres would be read as kilograms.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    /**
     * Entered values are treated as kilograms only because this column's header text contains
     * "kg", compared case-insensitively in the commit handlers.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    @FXML
    public Button btn_deleteVasca_idoneita1;
    
    @FXML
    public VBox box_lotto1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_lotto_perd;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicemx1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionelotto1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicelotto1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtalotto1;
    
    /**
     * Rows of the lot table, bound to table_lotto_perd. salva sums their column_nconfez into
     * qtaPZ, and for products whose physical state is neither "1" nor empty insert_update writes
     * one movement and one lot row per entry.
     */
    ObservableList<ColumnTablePoolCompleta> lista_lotto_1 = FXCollections.observableArrayList();
    /**
     * Rows of the tank table, bound to table_vasca1. salva sums their column_qtaKg and column_qtaL
     * into the totals of the outgoing movement, and insert_update writes one tank movement per
     * entry on the tank path.
     */
    ObservableList<ColumnTablePoolCompleta> lista_vasca_1 = FXCollections.observableArrayList();
    /**
     * Choices for cmbx_idoneita1. riempiComboBoxCertificazione and resetta both clear it and put
     * null first, so the combo offers an empty choice ahead of the certifications.
     */
    ObservableList<CertificazioneComboBox> items_cert = FXCollections.observableArrayList();
    /**
     * Choices for cmbx_tenorezucchero1, filled by riempiComboBoxTenoreZucchero with a null first
     * entry followed by every row of sian_t_tenore_zuccheri.
     */
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Identifiers of the external documents tied to the operation being saved. salva replaces it
     * with a new list on every run and fills it from createDocMX or getDocumentiFromID;
     * insert_update reads its size to size the batch and splits each entry on "|".
     */
    List<String> docsMX = null;
    /**
     * Id of the c_operazioni row being edited, 0 for a new operation. modificaMovimentazione and
     * modifica set it, resetta zeroes it, and insert_update deletes that row before inserting the
     * new one.
     */
    private int idRowSelected = 0;
    /**
     * True only after modifica has loaded a stored operation. While set, the quantity handlers
     * accept any value, lancio may ask about overwriting documents, and insert_update starts its
     * batch with a DELETE of idRowSelected. resetta and a successful save or delete clear it.
     */
    private boolean flag_modifica = false;
    
    /**
     * Operations shown in table_operazioni. refreshLista empties this list and then replaces the
     * field with the list returned by ricerca, so a reference taken earlier ends up empty rather
     * than reloaded.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    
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
     * Read from the parameters in initialize; refreshLista passes its negated value to
     * ricerca.refreshListaOperazioni.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    /**
     * Copied from the parameters in initialize. It gates the quantity limits in the cell handlers
     * and hides the stock and residual columns when false; btnAggiungi1 and modifica read the
     * parameter again into a local of the same name.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * When true, kilograms that the cell handlers derive from litres go through
     * util.RoundUpCeiling; kilograms typed directly are stored as entered. insert_update and
     * modifica read the parameter again themselves.
     */
    boolean KG_ROUNDUP = false;
    /**
     * Set by btnSalvaMovimento before each save. insert_update reads it only when check_idSian is
     * unticked: false keeps invio_sian_id and stamps today's date, true resets the id to 0 and the
     * date to "0000-00-00".
     */
    boolean controlIfChangeDate = false;
    
    WorkIndicatorDialog wd = null;
    
    /**
     * Answer to lancio's overwrite question. salva reads it to decide whether external documents
     * are created again for an edited operation; lancio sets it to false whenever the question is
     * not asked.
     */
    boolean flg_richiestamodificamexaldoc = false;
    
    /**
     * Opens the product registry on the code in editText_prodotto1, or does nothing when the field
     * is empty. An already open registry tab found in Wbs.openTabs is reused; otherwise a new tab
     * is added next to this one and registered.
     */
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto1.getText();
        if (!prodotto.equals("")) {
            // The reused tab gets a freshly loaded view, discarding its previous content, so the
            // new controller can be pointed at this product before the tab is selected.
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // The cast assumes the anchor pane sits two levels below the TabPane holding this
                // tab; any other layout makes it throw ClassCastException.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Removing the map entry on close makes the next click open a new tab instead of
                // reusing the closed one.
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event closeEvent) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }
    
    /**
     * Removes the selected tank row; with no selection the index is -1 and nothing changes.
     * Quantities are only totalled at save time, so nothing else needs updating.
     */
    @FXML
    void btnDelete1(ActionEvent event) {
        try {
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_vasca_1.remove(idriga);
                table_vasca1.setItems(lista_vasca_1);
            }
        } catch (Exception e) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }
    
    /**
     * Removes the selected lot row, with the same -1 check as btnDelete1; the removed row no
     * longer contributes to qtaPZ or to the lot movements written by insert_update.
     */
    @FXML
    void btnDeleteLotto1(ActionEvent event) {
        try {
            int idriga = table_lotto_perd.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_lotto_1.remove(idriga);
                table_lotto_perd.setItems(lista_lotto_1);
            }
        } catch (Exception e) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }
    
    /**
     * Adds tank rows for the product in editText_prodotto1. With physical state "1" and unit L, or
     * unit kg with a positive volumic mass, it opens the tank search and appends each chosen tank
     * once; with unit kg and mass 0 it appends a single row holding the product's total stock and
     * no tank. Any other state or unit adds nothing.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            String prodotto = editText_prodotto1.getText();
            if (!prodotto.equals("")) {
                String sian_cod_stato_fisico = "";
                String atto_cert = "";
                Double massa = 0.0;
                List<String> tipoSQL = new ArrayList();
                List<String> strSQL = new ArrayList();
                List<Integer> lenghtBidimensionalArray = new ArrayList();
                List<Boolean> lastID = new ArrayList();
                String str = "";
                String data_select = "";
                lastID.add(false);
                tipoSQL.add("select");
                String sian = ricerca.getSianAnaProdotto(prodotto);
                JSONArray arrayJson = jsonUtil.strJsonToJSONArray(sian);
                // The reply may hold several records; each overwrites the previous values, so the
                // last one wins. With no record the state stays empty and the mass 0.
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    sian_cod_stato_fisico = rec.getString("sian_cod_stato_fisico");
                    atto_cert = rec.getString("sian_atto_certificato");
                    massa = rec.getDouble("sian_massa_volumica");
                }
                String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = ricerca.getUMfromCategoriaProdotto(categoria);
                String num_prot_ido = "";
                String ente_cert = "";
                String data_ido = "";
                // The certification values come from the combo's selection; a null selection, the
                // first entry, leaves all three empty, and the empty values still go into the tank
                // filter.
                if (items_cert.size() > 0) {
                    CertificazioneComboBox d = cmbx_idoneita1.getSelectionModel().getSelectedItem();
                    if (d != null) {
                        num_prot_ido = d.getCodice();
                        ente_cert = d.getEntecert();
                        data_ido = d.getDescrizione();
                    }
                }
                // An empty physical state counts as "1", so products without one take the tank
                // path.
                if (sian_cod_stato_fisico.equals("")) {
                    sian_cod_stato_fisico = "1";
                }
                // The unit is lowercased, so "L" and "Kg" also match. Example: state "1", unit kg,
                // mass 1.05 opens the search; the same product with mass 0 falls to the branch
                // below.
                if (sian_cod_stato_fisico.equals("1") && um.toLowerCase().equals("l") || (sian_cod_stato_fisico.equals("1") && um.toLowerCase().equals("kg") && massa > 0.0)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller = loader.getController();
                    HashMap lis = util.getParameters();
                    // The parameter is read again into a local that hides the field, so this
                    // choice follows the current parameter value rather than the one loaded in
                    // initialize.
                    boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
                    if (GESTIONE_VASCHE) {
                        // Only tanks holding stock of this product with the same certification
                        // values are offered. escapeSqlLiteral doubles quotes and backslashes in
                        // each value before it is placed inside the quoted literals.
                        controller.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='" + escapeSqlLiteral(prodotto) + "'  AND num_prot_ido='" + escapeSqlLiteral(num_prot_ido) + "' AND data_ido='" + escapeSqlLiteral(data_ido) + "' AND ente_cert='" + escapeSqlLiteral(ente_cert) + "'");
                    } else {
                        // Without tank management every tank is offered, grouped by codice_vaso.
                        controller.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    // showAndWait blocks until the modal search closes, so getListas below already
                    // reflects the user's choices; a null result adds nothing.
                    stage.showAndWait();
                    List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
                    if (listas != null) {
                        
                        for (int o = 0; o < listas.size(); o++) {
                            String codiceS = listas.get(o).getColumn_codice_vaso();
                            String descr = listas.get(o).getColumn_descr_vaso();
                            Double capacita = listas.get(o).getColumn_capacita();
                            Double residuo = listas.get(o).getColumn_residuo();
                            Double giacenza = listas.get(o).getColumn_esi();
                            int id = listas.get(o).getColumn_id();
                            int ce = 0;
                            // Entries with an empty tank code are skipped. ce counts existing rows
                            // with the same code, so this path never adds a tank already in the
                            // table and a repeat only shows a toast.
                            if (!codiceS.equals("")) {
                                for (int i = 0; i < lista_vasca_1.size(); i++) {
                                    if (lista_vasca_1.get(i).getColumn_codiceVasca().equals(codiceS)) {
                                        ce = ce + 1;
                                    }
                                }
                                double qta_carico = 0.0;
                                double qta_scarico = 0.0;
                                if (ce == 0) {
                                    lista_vasca_1.add(new ColumnTablePoolCompleta(id, prodotto, "", codiceS, descr, giacenza, residuo, "", "", "", "", null, util.MyMathRound(0.0, 3), util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "0.0", "0.0", "", "", "", capacita));
                                } else {
                                    toast.startToast("Vasca gi\u00e0 inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else if (sian_cod_stato_fisico.equals("1") && um.toLowerCase().equals("kg") && massa == 0.0) {
                    // With unit kg and mass 0 no tank is chosen: one row is added with tank id 0
                    // and empty tank code and description, carrying the "litri" value of the last
                    // giacenzaVino record as its stock.
                    arrayJson = ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = 0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    lista_vasca_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0.0, "", "", "", "", null, util.MyMathRound(0.0, 3), util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "0.0", "0.0", "", "", "", 0.0));
                }
            }
        } catch (JSONException | IOException | URISyntaxException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    
    /**
     * Opens the lot search for the product in editText_prodotto1 and appends one lot row with the
     * code and description it returns; the lot code and quantity are filled afterwards in the
     * table cells. Nothing happens when the product field is empty, and unlike btnAggiungi1 no
     * duplicate check is made.
     */
    @FXML
    void btnAggiungiLotto1(ActionEvent event) {
        try {
            String prodotto = editText_prodotto1.getText();
            if (!prodotto.equals("")) {
                String sian_cod_stato_fisico = "";
                String atto_cert = "";
                Double massa = 0.0;
                List<String> tipoSQL = new ArrayList();
                List<String> strSQL = new ArrayList();
                List<Integer> lenghtBidimensionalArray = new ArrayList();
                List<Boolean> lastID = new ArrayList();
                String str = "";
                String data_select = "";
                lastID.add(false);
                tipoSQL.add("select");
                String sian = ricerca.getSianAnaProdotto(prodotto);
                JSONArray arrayJson = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    sian_cod_stato_fisico = rec.getString("sian_cod_stato_fisico");
                    atto_cert = rec.getString("sian_atto_certificato");
                    massa = rec.getDouble("sian_massa_volumica");
                }
                String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = ricerca.getUMfromCategoriaProdotto(categoria);
                
                String num_prot_ido = "";
                String ente_cert = "";
                String data_ido = "";
                if (items_cert.size() > 0) {
                    CertificazioneComboBox d = cmbx_idoneita1.getSelectionModel().getSelectedItem();
                    if (d != null) {
                        num_prot_ido = d.getCodice();
                        ente_cert = d.getEntecert();
                        data_ido = d.getDescrizione();
                    }
                }
                
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoMexalEtic.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoEticController controller = loader.getController();
                controller.setSearch(prodotto);
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                lista_lotto_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", 0.0, 0.0, "", "", "", "", null, 0.0, 0.0, false, "", "", null, null, codice, descr, "", 0.0, "", "", "", "", "0.0", "0.0", "", "", "", 0.0));
            }
        } catch (JSONException | IOException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    
    /**
     * Commit handler of the kilogram column. It reads unit and volumic mass for the row's product,
     * converts the entered value into its counterpart, checks the litres against the row's stock
     * when tank management is on and the operation is new, and stores the entered value and its
     * counterpart on the row. A rejected value shows a toast and returns before anything is
     * stored, so the row keeps its previous amounts.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> event) throws JSONException {
        ColumnTablePoolCompleta d = event.getRowValue();
        double giacenza = d.getColumn_giacenza();
        
        // The header text, not the method, picks the direction: a header containing "kg" means the
        // new value is kilograms and litres are derived.
        String nomeColonna = event.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        // Tanks flagged as a group by util.getFlagGruppoVaso skip the stock check below.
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
            // A reply containing "#ERR" leaves the mass at 0, which turns both conversions into
            // plain copies.
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0;
        double qtaL = 0;
        // Conversion example: mass 0.99, unit kg, 100 kg entered gives 100 / 0.99 = 101.010 L
        // after rounding to three places. A mass of 0 or of 99 and above, or any unit other than
        // kg, copies the value unchanged.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = event.getNewValue();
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
            qtaL = event.getNewValue();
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
        // The limit applies only to new operations with tank management on, non-grouped tanks and
        // unit L or kg with a mass; while editing a stored operation every value is accepted. It
        // compares litres, so 101.010 L against a stock of 100 is rejected while exactly 100
        // passes.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        
                        if (qtaL <= fr) {
                            // The entered number is stored as the row's kilograms; the litres are
                            // set after the checks.
                            event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaKg(event.getNewValue());
                        } else {
                            error = "La Qta inserita non pu\u00f2 essere superiore alla Giacenza.";
                            toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaKg(event.getNewValue());
                    }
                } else {
                    event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaKg(event.getNewValue());
                }
            } else {
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaKg(event.getNewValue());
            }
        } else {
            event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaKg(event.getNewValue());
        }
        // Only the counterpart is written here: for a kilogram header the derived litres,
        // otherwise the derived kilograms.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            // Derived kilograms go through util.RoundUpCeiling when KG_ROUNDUP is set; values
            // typed into the kilogram column were already stored above without it.
            if (KG_ROUNDUP) {
                qtaKg = util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }
    
    /**
     * Commit handler of the litre column, with the same lookup, conversion and stock check as
     * scaricoControlloKg but storing the entered value as litres. Example: mass 1.2, unit kg, 50 L
     * entered gives 50 × 1.2 = 60.000 kg, which is then rounded up if KG_ROUNDUP is set.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> event) throws JSONException {
        ColumnTablePoolCompleta d = event.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = event.getTableColumn().getText();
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
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = event.getNewValue();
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
            qtaL = event.getNewValue();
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
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        
                        // Equal to the stock is allowed; anything above is rejected with a toast
                        // and the cell's value is not stored.
                        if (qtaL <= fr) {
                            event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaL(event.getNewValue());
                        } else {
                            error = "La Qta inserita non pu\u00f2 essere superiore alla Giacenza.";
                            toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaL(event.getNewValue());
                    }
                } else {
                    event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaL(event.getNewValue());
                }
            } else {
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaL(event.getNewValue());
            }
        } else {
            event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaL(event.getNewValue());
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
     * Litre-column variant that checks against the row's residual instead of its stock and does
     * not consult the tank group flag; conversion and storing follow scaricoControlloL.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> event) throws JSONException {
        ColumnTablePoolCompleta d = event.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = event.getTableColumn().getText();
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
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = event.getNewValue();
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
            qtaL = event.getNewValue();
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
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                    // The limit is the residual times 100, rounded to three places: a residual of
                    // 12.5 allows up to 1250 L.
                    double fr = util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaL(event.getNewValue());
                    } else {
                        error = "La Qta inserita non pu\u00f2 essere superiore al Residuo.";
                        toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaL(event.getNewValue());
                }
            } else {
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaL(event.getNewValue());
            }
        } else {
            event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaL(event.getNewValue());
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
     * Kilogram-column variant of caricoControlloL: same residual limit, but the entered value is
     * stored as kilograms and litres are derived, as in scaricoControlloKg.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> event) throws JSONException {
        ColumnTablePoolCompleta d = event.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = event.getTableColumn().getText();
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
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = event.getNewValue();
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
            qtaL = event.getNewValue();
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
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                    double fr = util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaKg(event.getNewValue());
                    } else {
                        error = "La Qta inserita non pu\u00f2 essere superiore al Residuo.";
                        toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaKg(event.getNewValue());
                }
            } else {
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaKg(event.getNewValue());
            }
        } else {
            event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_qtaKg(event.getNewValue());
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
     * Runs once after FXML injection. It reads GESTIONE_VASCHE, KG_ROUNDUP and
     * WBS_SHOW_LISTE_OPERAZIONI, binds every column to its row property, resets the form and loads
     * the operation list, then installs cell factories, commit handlers and the product listener.
     * An IOException, URISyntaxException or JSONException shows one error and skips all setup
     * after the failing line.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            HashMap lis = util.getParameters();
            GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // PropertyValueFactory finds values by property name, so each string must match a
            // property or getter of the row class; a wrong name leaves the column blank rather
            // than failing.
            checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                    return new CheckBoxTableCell<>();
                }
            });
            
            column_invio1.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_idvasca1.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenza1.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            // column_capacitavasca1 shows the row's column_residuo, while column_capacita1 shows
            // column_capacita.
            column_capacitavasca1.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_codicelotto1.setCellValueFactory(new PropertyValueFactory<>("column_lotto"));
            column_codicemx1.setCellValueFactory(new PropertyValueFactory<>("column_prodottoMexal"));
            column_descrizionelotto1.setCellValueFactory(new PropertyValueFactory<>("column_descrMexal"));
            // The lot quantity column edits column_nconfez, which salva totals into qtaPZ and
            // insert_update multiplies by the product's volume_nominale.
            column_qtalotto1.setCellValueFactory(new PropertyValueFactory<>("column_nconfez"));
            
            // Stock and residual are hidden when tanks are not managed, the same condition under
            // which the cell handlers skip their limits.
            if (!GESTIONE_VASCHE) {
                column_giacenza1.setVisible(false);
                column_capacitavasca1.setVisible(false);
            }
            editText_prodotto1.setEditable(true);
            box_lotto1.setVisible(false);
            box_vasca1.setVisible(false);
            
            // These run before the listener on editText_prodotto1 is installed, so clearing the
            // product text here cannot open the product search.
            clearCampi();
            resetta();
            refreshLista();
            
            // Cell factories: EditingCellBoolean for the send flag, EditingCellDoubleScarico3
            // shared by both quantity columns, and string and double editors for the lot code and
            // lot quantity.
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
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringa
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellStringPoolCompleta();
                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> stringaDob
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoublePoolCompleta();
                }
            };
            
            column_invio1.setCellFactory(invioflag);
            // These commit handlers write the new value straight into the row; only the two tank
            // quantity columns go through the validating handlers.
            column_invio1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> event) -> {
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_invio(event.getNewValue());
            });
            
            // A JSONException from the product lookup is only logged; it is thrown before any
            // value is stored, so the row keeps its old amounts.
            column_qtaKg1.setCellFactory(scarico);
            column_qtaKg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> event) {
                    try {
                        scaricoControlloKg(event);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPERDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> event) -> {
                try {
                    scaricoControlloL(event);
                } catch (JSONException ex) {
                    Logger.getLogger(TabPERDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            });
            
            column_codicelotto1.setCellFactory(stringa);
            column_codicelotto1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> event) -> {
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_lotto(event.getNewValue());
            });
            column_qtalotto1.setCellFactory(stringaDob);
            column_qtalotto1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> event) -> {
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_nconfez(event.getNewValue());
            });
            
            // Opens the product search only when the text becomes exactly one character, seeded
            // with it. The chosen code and description then fill the form and lock the field;
            // setting the code changes the text again, but a code longer than one character does
            // not reopen the search, and clearing the text never does.
            editText_prodotto1.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                try {
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {
                            String prodotto = editText_prodotto1.getText().trim();
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene((Pane) loader.load()));
                            
                            SearchProdottoController_2 controller = loader.getController();
                            // Both calls pass the same filter on sian_cat_prodotto; tank
                            // management only adds ">0" as the third argument.
                            if (GESTIONE_VASCHE) {
                                controller.setSearch(prodotto, " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=14)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=19 AND CAST(sian_cat_prodotto AS UNSIGNED)<=31) OR (CAST(sian_cat_prodotto AS UNSIGNED)=35)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=37)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=38)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=39)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=40)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=42)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=113) )", ">0");
                            } else {
                                controller.setSearch(prodotto, " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=14)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=19 AND CAST(sian_cat_prodotto AS UNSIGNED)<=31) OR (CAST(sian_cat_prodotto AS UNSIGNED)=35)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=37)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=38)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=39)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=40)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=42)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=113) )", "");
                            }
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();
                            String codice = controller.getCodice();
                            String descr = controller.getDesString();
                            
                            controller.getAttoCert();
                            String stato_fisico = controller.getStatoFisico();
                            controller.getAnno();
                            String categoriaCodice = controller.getCategoriaProd();
                            controller.getCapacita();
                            controller.getID();
                            // An empty physical state counts as "1" here too, so it selects the
                            // tank table for unit L.
                            if (stato_fisico.equals("")) {
                                stato_fisico = "1";
                            }
                            // An empty code means the search closed without a choice: both tables
                            // are hidden and unmanaged, and the field is cleared and left
                            // editable.
                            if (!codice.equals("")) {
                                
                                prodotto = codice;
                                // categoria holds the unit returned for the chosen product's
                                // category code, not the category itself.
                                String categoria = ricerca.getUMfromCategoriaProdotto(categoriaCodice);
                                if (!categoria.equals("#ERR")) {
                                    // Unit kg always shows the tank table; unit L shows tanks for
                                    // state "1" and lots for any other state; any other unit
                                    // leaves both boxes as they were. Visibility and managed are
                                    // set together so the hidden box takes no space.
                                    if (categoria.toLowerCase().equals("kg")) {
                                        box_lotto1.setManaged(false);
                                        box_vasca1.setManaged(true);
                                        box_lotto1.setVisible(false);
                                        box_vasca1.setVisible(true);
                                    } else if (categoria.toLowerCase().equals("l")) {
                                        if (stato_fisico.equals("1")) {
                                            box_lotto1.setManaged(false);
                                            box_vasca1.setManaged(true);
                                            box_lotto1.setVisible(false);
                                            box_vasca1.setVisible(true);
                                        } else {
                                            box_lotto1.setManaged(true);
                                            box_vasca1.setManaged(false);
                                            box_lotto1.setVisible(true);
                                            box_vasca1.setVisible(false);
                                        }
                                    }
                                } else {
                                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", categoria);
                                }
                                // The certification choices are reloaded for the newly chosen
                                // product, replacing those of any earlier product.
                                riempiComboBoxCertificazione(prodotto);
                                editText_prodotto1.setText(codice);
                                editText_prodottodescr1.setText(descr);
                                editText_prodotto1.setEditable(false);
                            } else {
                                box_lotto1.setManaged(false);
                                box_vasca1.setManaged(false);
                                box_lotto1.setVisible(false);
                                box_vasca1.setVisible(false);
                                editText_prodotto1.setText("");
                                editText_prodottodescr1.setText("");
                                editText_prodotto1.setEditable(true);
                            }
                            stage.close();
                        }
                    }
                } catch (Exception ex) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });
            // Notes are limited to 250 characters.
            Utility.addTextLimiter(txtArea_note, 250);
            
            // Today's date is the default; the combos and tables are bound to the shared lists, so
            // later clear and add calls on those lists update the controls directly.
            dtp_data.setValue(LocalDate.now());
            riempiComboBoxTenoreZucchero();
            cmbx_tenorezucchero1.setItems(lista_cmbx_tenorezucchero);
            cmbx_idoneita1.setItems(items_cert);
            
            table_vasca1.setItems(lista_vasca_1);
            table_lotto_perd.setItems(lista_lotto_1);
        } catch (IOException | URISyntaxException | JSONException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }
    
    /**
     * Prepares a value for a single-quoted SQL literal: backslashes are doubled, then single
     * quotes, so l'uva becomes l''uva and a\b becomes a\\b. A null value becomes the text "null"
     * through String.valueOf.
     */
    private static String escapeSqlLiteral(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
    
    private void riempiComboBoxCertificazione(String prodotto) throws JSONException {
        String res = ricerca.idoneitaAnagGiacenza(prodotto);
        items_cert.clear();
        items_cert.add(null);
        if (!res.contains("#ERR:")) {
            // A reply containing "[|null|]" or "[]" means no certifications, so only the null
            // entry remains.
            if (!res.contains("[|null|]") && !res.contains("[]")) {
                String[] row = res.replace("[", "").replace("]", "").split(",");
                for (int i = 0; i < row.length; i++) {
                    // The -1 limit keeps trailing empty fields, so "A#@B#@" still yields three
                    // parts with an empty third, which the check below then rejects.
                    String[] rowinrow = row[i].split("\\#@", -1);
                    if (rowinrow.length > 0) {
                        String numprot = rowinrow[0].trim().replace("null", "");
                        String datacert = rowinrow[1].trim().replace("null", "");
                        String entecert = rowinrow[2].trim();
                        if (!numprot.equals("") && !datacert.equals("") && !entecert.equals("")) {
                            items_cert.add(new CertificazioneComboBox(numprot, datacert, entecert));
                        }
                    }
                }
            }
        } else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
        }
    }
    
    /**
     * Reloads the tenore-zucchero choices: a null entry first, then one CodiceDescrizione per row
     * of sian_t_tenore_zuccheri, from its codice and descrizione fields. A reply containing
     * "#ERR:" is shown as an error and the list is left as it was.
     */
    private void riempiComboBoxTenoreZucchero() {
        try {
            List<String> strSQL = new ArrayList();
            List<String> tipoSQL = new ArrayList();
            List<Boolean> lastID = new ArrayList();
            lastID.add(false);
            strSQL.add("SELECT * FROM sian_t_tenore_zuccheri");
            tipoSQL.add("select");
            String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            // Requests go to the server at GLOBAL_IP and GLOBAL_PORT as "dbInteraction#@" followed
            // by the JSON from makeStringJsonDB; every direct query in this class uses the same
            // form.
            String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                lista_cmbx_tenorezucchero.clear();
                lista_cmbx_tenorezucchero.add(null);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                }
            } else {
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
        } catch (JSONException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }
    
    /**
     * Deletes the selected operation after the user types PROCEDI in the dialog. Surrounding
     * spaces are ignored but case is not, so any other text or a cancel leaves the operation in
     * place; with no selection nothing opens.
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
            if (resultim.isPresent()) {
                if (resultim.get().trim().trim().equals("PROCEDI")) {
                    lancioElimina(oper);
                }
            }
        }
    }
    
    /**
     * Opens doc/manuale_cert.pdf under the working directory with the desktop's default
     * application, joining the parts with util.getPathSO. Where Desktop is unsupported nothing
     * happens; a missing file or a failed open is shown in an error alert.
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
     * Returns the form to a blank new operation and reloads the list, the same steps initialize
     * and a successful save use; a failure stops the reset without any message.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodotto1.setEditable(true);
            box_lotto1.setVisible(false);
            box_vasca1.setVisible(false);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {
        }
    }
    
    /**
     * Opens the search window with operation code "PE". A JSON reply replaces the operation list
     * with its records, with data_oper converted by AnnoMeseGiornoTOGiornoMeseAnno for display;
     * the form is then reset.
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
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.getController();
            controller.setOperazione("PE");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();
            // An empty result means the search closed without a selection, so the default list is
            // reloaded. A reply containing "#ERR:" is treated as an error.
            if (resultJSON.equals("")) {
                editText_prodotto1.setEditable(true);
                refreshLista();
            } else {
                String r = "";
                if (!resultJSON.contains("#ERR:")) {
                    lista_operazioni.clear();
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        // A bad record shows an error and returns at once, leaving the list partly
                        // filled and the form not reset.
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate = util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    // Rebinding keeps the table on the current lista_operazioni object, which
                    // refreshLista may have replaced.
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
     * Saves the form through lancio after setting controlIfChangeDate. Only for an edited
     * operation with check_idSian unticked and dater false does it ask for confirmation: typing
     * PROCEDI sets controlIfChangeDate to true, while any other text or a cancel still saves, with
     * it false.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            // Cleared first so a previous answer never carries over into this save.
            controlIfChangeDate = false;
            if (flag_modifica) {
                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian.isSelected();
                // dater is util.checkIFSameDate's answer for idRowSelected and the picked date;
                // the question is asked only when both it and trap are false. With no date picked,
                // data_oper stays empty.
                boolean dater = util.checkIFSameDate(idRowSelected, data_oper);
                if (!trap && !dater) {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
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
            
        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    
    /**
     * Loads the selected operation into the form for editing; with no selection nothing happens.
     * Errors that modifica writes into labelWord are shown by the end notification, and a
     * non-error ending shows nothing.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            
            // resetta runs before idRowSelected is taken from the row, because resetta zeroes that
            // field.
            resetta();
            editText_prodotto1.setEditable(false);
            box_lotto1.setVisible(false);
            box_vasca1.setVisible(false);
            clearCampi();
            idRowSelected = oper.getColumn_id();
            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;
            });
            wd.exec("123", inputParam -> {
                try {
                    // modifica fills the controls, so it runs on the FX thread and the task waits.
                    FutureTask<Void> ui = new FutureTask<>(() -> {
                    modifica(idRowSelected);
                    return null;
                    });
                    Platform.runLater(ui);
                    ui.get();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }
    
    /**
     * Reloads the "PE" operations, passing the negated WBS_SHOW_LISTE_OPERAZIONI, and binds the
     * returned list to the table; the old list is emptied first. A JSONException is left to the
     * caller.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        lista_operazioni = ricerca.refreshListaOperazioni("PE", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }
    
    /**
     * Shows the external documents linked to the selected operation, read from c_movimenti_mx, one
     * per line as sigla, series/number and the date converted by AnnoMeseGiornoTOGiornoMeseAnno.
     * Example: sigla BF, series 1, number 25 gives "BF 1/25 " followed by the date. With no
     * selection nothing happens.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList();
                List<String> tipoSQL = new ArrayList();
                List<Boolean> lastID = new ArrayList();
                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID = new ArrayList();
                lastID.add(false);
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");
                String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    
                    List<String> stringa = new ArrayList();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // List.toString adds brackets and ", " separators; these are stripped so only
                    // the newline-ended entries remain in the message.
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
     * Hides the check_idSian box and its label and sets its text to "0", unticked. insert_update
     * parses this text as an int, so it must stay numeric.
     */
    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }
    
    /**
     * Starts a save. For an edited operation with RICHIESTA_DOCMEXAL_MODIFICA on, it first asks
     * whether to overwrite the external documents; then salva runs inside the task passed to
     * wd.exec. On success the end notification resets the form, reloads the list, clears
     * flag_modifica and shows a toast; a labelWord containing "#ERR" is shown instead and the form
     * keeps its contents for another try.
     */
    private void lancio() {
        try {
            HashMap lis = util.getParameters();
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Only OK counts as yes; cancel or closing the dialog counts as no.
                flg_richiestamodificamexaldoc = (result.isPresent()) && (result.get() == ButtonType.OK);
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                // Success is judged only from labelWord: insert_update stores the server reply
                // there, so a reply containing "#ERR" is reported as a failure.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        editText_prodotto1.setEditable(true);
                        box_lotto1.setVisible(false);
                        box_vasca1.setVisible(false);
                        clearCampi();
                        resetta();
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
                    // An exception from salva becomes an "#ERR:" label so the notification reports
                    // it instead of resetting the form.
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabPERDController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabPERDController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabPERDController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Runs elimina for the given operation inside the task passed to wd.exec. The end notification
     * shows any labelWord containing "#ERR"; otherwise it resets the form, reloads the list and
     * shows a toast. elimina's boolean result is not read; only labelWord decides the outcome.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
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
                    editText_prodotto1.setEditable(true);
                    box_lotto1.setVisible(false);
                    box_vasca1.setVisible(false);
                    clearCampi();
                    resetta();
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
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                wd.labelWord = "#ERR:" + ex.toString();
            }
            return 1;
        });
        
    }
    
    /**
     * Collects the form, checks that a product is set, creates the external outgoing document when
     * required, and then calls insert_update. It reports only through labelWord: a missing
     * product, an article check error or a failed document creation sets it and returns before the
     * database batch is sent.
     */
    public void salva() throws ParseException {
        try {
            String prodotto1 = "";
            String prodotto2 = "";
            String prodotto3 = "";
            String titoloalcoltot1 = "";
            String titoloalcolpot1 = "";
            String titoloalcoltot2 = "";
            String titoloalcoltot3 = "";
            String titoloalcolpot2 = "";
            
            String titoloalcoleff1 = "";
            
            String perc_igp1 = "";
            String perc_igp2 = "";
            String perc_igp3 = "";
            String note = "";
            String data_operazione = "";
            String temp_double = "";
            String data_ido = "";
            String ente_cert = "";
            String num_prot = "";
            
            double qtaL1 = 0;
            double qtaKg1 = 0;
            double qtaL2 = 0;
            double qtaKg2 = 0;
            double qtaL3 = 0;
            double qtaPZ = 0;

            String tenore_zucchero1 = "";
            String tenore_zucchero3 = "";
            
            // The leading null entry of either combo leaves the matching values empty.
            CodiceDescrizione tr = cmbx_tenorezucchero1.getSelectionModel().getSelectedItem();
            if (tr != null) {
                tenore_zucchero1 = tr.getCodice();
            }
            
            CertificazioneComboBox tr2 = cmbx_idoneita1.getSelectionModel().getSelectedItem();
            if (tr2 != null) {
                num_prot = tr2.getCodice();
                ente_cert = tr2.getEntecert();
                data_ido = tr2.getDescrizione();
            }
            
            prodotto1 = editText_prodotto1.getText().trim();
            
            note = txtArea_note.getText().trim();
            
            titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();
            
            titoloalcoleff1 = editText_titoloalcoleff1.getText().trim();
            titoloalcolpot1 = editText_titoloalcolpot1.getText().trim();
            
            perc_igp1 = editText_percigp1.getText().trim();
            
            // Totals over every tank row: rows of 40 L and 60 L give qtaL1 = 100. Lot rows add
            // their column_nconfez into qtaPZ instead.
            for (int i = 0; i < lista_vasca_1.size(); i++) {
                qtaKg1 = qtaKg1 + lista_vasca_1.get(i).getColumn_qtaKg();
                qtaL1 = qtaL1 + lista_vasca_1.get(i).getColumn_qtaL();
            }
            for (int i = 0; i < lista_lotto_1.size(); i++) {
                qtaPZ = qtaPZ + lista_lotto_1.get(i).getColumn_nconfez();
            }
            
            LocalDate dat = dtp_data.getValue();
            if (dat != null) {
                data_operazione = dat.toString();
            }
            // Room for 20 messages, but only the product check fills one; any message stops the
            // save with the messages joined by CRLF in labelWord.
            String[] campi_vuoti = new String[20];
            int count = 0;
            String stato_fisico = "";
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            }
            
            HashMap lis = util.getParameters();
            String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
            String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
            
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
            stato_fisico = "";
            String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto1);
            String um = ricerca.getUMfromCategoriaProdotto(categoria);
            String sian = ricerca.getSianAnaProdotto(prodotto1);
            JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
            
            // Physical state, volumic mass and volume_nominale come from the product's record, the
            // last one winning; without a record they stay empty and 0.
            double massa = 0;
            double volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            String ret = "";
            String resulT = "";

            docsMX = new ArrayList();
            List<String> prodotto = new ArrayList();
            List<Double> qta = new ArrayList();
            List<String> iva_prodotto = new ArrayList();
            List<String> lotto = new ArrayList();
            List<Double> lotto_qta = new ArrayList();
            boolean scriviMexal = false;
            // scriviMexal decides whether documents are created now. With
            // RICHIESTA_DOCMEXAL_MODIFICA off, always. With it on, a yes from lancio creates them;
            // otherwise a new operation creates them, while an edited one keeps its linked
            // documents, whose identifiers getDocumentiFromID loads into docsMX so insert_update
            // links them again.
            if (RICHIESTA_DOCMEXAL_MODIFICA) {
                if (flg_richiestamodificamexaldoc) {
                    scriviMexal = true;
                } else {
                    if (flag_modifica) {
                        docsMX = ricerca.getDocumentiFromID(idRowSelected + "");
                    } else {
                        scriviMexal = true;
                        
                    }
                }
            } else {
                scriviMexal = true;
            }
            if (scriviMexal) {
                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();
                iva_prodotto.clear();
                // checkArtMexal returns either a text containing "#ERR:", which stops the save, or
                // a number that must parse as an int; only a value above 0 builds document lines
                // below.
                resulT = sk1Comm.checkArtMexal(prodotto1);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                }
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                    
                    String h = "";
                    // States "2" and "3" send one line per lot row, with its code, count and lot;
                    // any other state sends one line for the whole product, with litres for unit L
                    // or kilograms for unit kg. Any other unit builds no line, so no document is
                    // created.
                    if (stato_fisico.equals("2") || stato_fisico.equals("3")) {
                        for (int i = 0; i < lista_lotto_1.size(); i++) {
                            prodotto.add(lista_lotto_1.get(i).getColumn_prodottoMexal());
                            qta.add(lista_lotto_1.get(i).getColumn_nconfez());
                            lotto.add(lista_lotto_1.get(i).getColumn_lotto());
                            lotto_qta.add(lista_lotto_1.get(i).getColumn_nconfez());
                            iva_prodotto.add(util.getIvaArtMexal(lista_lotto_1.get(i).getColumn_prodottoMexal()));
                        }
                    } else {
                        String d = "";
                        if (um.toLowerCase().equals("l")) {
                            prodotto.add(ricerca.getProdottoMXFromWBS(prodotto1));
                            qta.add(qtaL1);
                            lotto.add("");
                            lotto_qta.add(0.0);
                            iva_prodotto.add(util.getIvaArtMexal(ricerca.getProdottoMXFromWBS(prodotto1)));
                        } else if (um.toLowerCase().equals("kg")) {
                            prodotto.add(ricerca.getProdottoMXFromWBS(prodotto1));
                            qta.add(qtaKg1);
                            lotto.add("");
                            lotto_qta.add(0.0);
                            iva_prodotto.add(util.getIvaArtMexal(ricerca.getProdottoMXFromWBS(prodotto1)));
                        }
                    }
                }
                // A document is created only when at least one line exists. A reply without "#ERR"
                // is kept in docsMX and labelWord is cleared, so the check below lets the save
                // continue.
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    String numero = ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "PERD", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }
                // A label still set here means the document step failed: documents already in
                // docsMX are deleted through deleteDocMX, and the save stops before insert_update.
                if (!wd.labelWord.equals("")) {
                    String trw = util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
            }
            // Only the totals are passed on; insert_update reads the tank and lot rows again from
            // the shared lists.
            insert_update(data_operazione, prodotto1, qtaKg1, qtaL1, qtaPZ, perc_igp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1, note, num_prot, ente_cert, data_ido);
        } catch (JSONException | IOException | URISyntaxException ex) {
            wd.labelWord = ex.getMessage();
        }
    }
    
    /**
     * Returns every input to its default and leaves edit mode: flag_modifica false, idRowSelected
     * 0, today's date, both row lists empty and the certification list reduced to its null entry.
     * Both boxes become unmanaged, but their visibility is left unchanged.
     */
    public void resetta() {
        
        txtArea_note.setText("");
        editText_prodotto1.setText("");
        editText_prodottodescr1.setText("");
        editText_percigp1.setText("");
        editText_titoloalcoltot1.setText("");
        editText_titoloalcoleff1.setText("");
        editText_titoloalcolpot1.setText("");
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());
        idRowSelected = 0;
        cmbx_tenorezucchero1.getSelectionModel().selectFirst();
        lista_vasca_1.clear();
        lista_lotto_1.clear();
        cmbx_idoneita1.getSelectionModel().clearSelection();
        cmbx_idoneita1.getSelectionModel().selectFirst();
        
        items_cert.clear();
        items_cert.add(null);
        box_lotto1.setManaged(false);
        box_vasca1.setManaged(false);
    }
    
    /**
     * Reflects the operation's invio_sian_id and invio_sian_data on check_idSian. A positive id
     * shows the box and label with the id as text, ticked only when the date is neither empty,
     * "0000-00-00" nor "null"; an id of 0 hides them and sets the text to "0". With several
     * records the last one wins.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String str = "";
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
        // A zero date is returned as NULL, so the checks below only meet a real date or an empty
        // or null marker.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
        
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        if (!data_sian.equals("null")) {
                            check_idSian.setSelected(true);
                        } else {
                            check_idSian.setSelected(false);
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
     * Loads operation rowID into the form and sets flag_modifica. One query joins the operation
     * with its movements, the product registry and the tenore-zucchero table; rows with tipo_mov
     * "S" and prod_stato "B" fill the fields and combos and then either tank rows (state "1") or
     * lot rows (other states). Stored quantities are negative and are flipped for display. JSON
     * failures set an "#ERR:" labelWord and return before edit mode is set.
     */
    public void modifica(int rowID) {
        try {
            HashMap lis = util.getParameters();
            String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
            String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
            // A fresh local GESTIONE_VASCHE picks the stock query for each tank below.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            
            // resetta zeroes idRowSelected, so rowID is stored again right after it.
            resetta();
            idRowSelected = rowID;
            int id_mov = 0;
            List<String> tipoSQL = new ArrayList();
            List<String> strSQL = new ArrayList();
            List<Integer> lenghtBidimensionalArray = new ArrayList();
            List<Boolean> lastID = new ArrayList();
            String str = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            String ente_cert_vecchio = "";
            String ente_cert = "";

            // setIdSIAN is queued on the FX thread; when modifica is itself running there, as it
            // is from modificaMovimentazione, the queued call runs only after modifica returns,
            // and it reads idRowSelected then.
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
            
            tipoSQL = new ArrayList();
            strSQL = new ArrayList();
            lenghtBidimensionalArray = new ArrayList();
            lastID = new ArrayList();
            lastID.add(false);
            tipoSQL.add("select");
            // The product registry conditions sit in WHERE, so movements without a registry row
            // for the current GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF and GLOBAL_CODCOMM are
            // dropped despite the LEFT JOIN.
            strSQL.add("SELECT f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE WHERE a.id=" + idRowSelected + " AND z.azienda='" + GLOBAL_AZIENDA + "' AND z.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + GLOBAL_ICQRF + "' AND z.cod_committente='" + GLOBAL_CODCOMM + "'");
            str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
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
                double qta_mov = 0.0;
                double litri = 0.0;
                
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
                
                String stato_fisico = "";
                double massa = 0;
                
                // Each row overwrites the scalar values, so values read after the loop, such as
                // stato_fisico, come from the last row; the form itself is filled only for rows
                // with tipo_mov "S" and prod_stato "B".
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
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
                        stato_fisico = rec.getString("cod_stato_fisico");
                        atto_cert = rec.getString("sian_atto_certificato");
                        num_prot = rec.getString("num_prot_ido");
                        ente_cert = rec.getString("ente_cert");
                        // The text "null" is removed from data_ido, the document fields and the
                        // note, so a missing value shows as empty.
                        data_ido = rec.getString("data_ido").replace("null", "");
                        data_oper = rec.getString("data_oper");
                        percigp = rec.getString("perc_igp");
                        prodotto = rec.getString("cod_tipo_vino");
                        prodottodescr = rec.getString("descrizione");
                        massa = rec.getDouble("sian_massa_volumica");
                        tenore_zucchero = rec.getString("tenore_zucchero");
                        descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");
                        esonero_deroga = rec.getString("cod_esonero_deroga");
                        data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                        num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                        note = rec.getString("note").replace("null", "");
                        txtArea_note.setText(note);
                        if (!data_oper.equals("")) {
                            // LocalDate.parse expects ISO text of the form yyyy-MM-dd; an empty
                            // data_oper keeps today's date set by resetta.
                            dtp_data.setValue(LocalDate.parse(data_oper));
                        }
                        if (tipo_mov.equals("S")) {
                            if (prod_stato.equals("B")) {
                                // Outgoing quantities are stored negative; -250 becomes 250 here.
                                qta_mov = qta_mov * -1;
                                editText_prodotto1.setText(prodotto);
                                editText_prodotto1.setEditable(false);
                                editText_prodottodescr1.setText(descrizione);
                                editText_percigp1.setText(percigp);
                                editText_titoloalcoltot1.setText(titolo_alcol_tot);
                                editText_titoloalcoleff1.setText(titolo_alcol_eff);
                                editText_titoloalcolpot1.setText(titolo_alcol_pot);
                                riempiComboBoxCertificazione(prodotto);
                                
                                String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
                                String um = ricerca.getUMfromCategoriaProdotto(categoria);
                                
                                // Both combos are selected with freshly built objects, so a match
                                // with an existing item depends on how CodiceDescrizione and
                                // CertificazioneComboBox compare; empty values select the leading
                                // null entry.
                                if (!tenore_zucchero.equals("")) {
                                    CodiceDescrizione rt = new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero);
                                    cmbx_tenorezucchero1.getSelectionModel().select(rt);
                                } else {
                                    cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                                }
                                
                                if (!num_prot.equals("")) {
                                    CertificazioneComboBox rt = new CertificazioneComboBox(num_prot, data_ido, ente_cert);
                                    cmbx_idoneita1.getSelectionModel().select(rt);
                                } else {
                                    cmbx_idoneita1.getSelectionModel().selectFirst();
                                }
                                
                                if (stato_fisico.equals("1")) {
                                    tipoSQL = new ArrayList();
                                    strSQL = new ArrayList();
                                    lastID = new ArrayList();
                                    lastID.add(false);
                                    // Tank movements of this movement, one row per tank code;
                                    // IFNULL gives flg_invio_sian 0 when it is missing.
                                    strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                                    tipoSQL.add("select");
                                    String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                    
                                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                                    if (!data_select.contains("#ERR:")) {
                                        double qta = 0;
                                        JSONArray arrayo = jsonUtil.strJsonToJSONArray(data_select);
                                        if (arrayo.length() > 0) {
                                            for (int k = 0; k < arrayo.length(); k++) {
                                                try {
                                                    JSONObject recr = arrayo.getJSONObject(k);
                                                    qta = recr.getDouble("qta_mov") * (-1);
                                                    
                                                    int id = recr.getInt("id");
                                                    
                                                    JSONArray array = null;
                                                    // With tank management, a grouped tank (flg_gruppo
                                                    // '1') is looked up together with this product and a
                                                    // plain tank (flg_gruppo '0') by id alone; without
                                                    // it only the id is used.
                                                    if (GESTIONE_VASCHE) {
                                                        array = ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + escapeSqlLiteral(prodotto) + "' AND id=" + id + " AND flg_gruppo='1' ) OR (id=" + id + " AND flg_gruppo='0' )   GROUP BY id ", false);
                                                    } else {
                                                        array = ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                                    }
                                                    double capacita = recr.getDouble("capacita");
                                                    double giacenza_back = 0;
                                                    double residuo_back = 0;
                                                    
                                                    for (int j = 0; j < array.length(); j++) {
                                                        JSONObject recd = array.getJSONObject(j);
                                                        recd.getInt("id");
                                                        // Stock is rounded to three places and the residual
                                                        // to two; with no record both stay 0, and with
                                                        // several the last one wins.
                                                        giacenza_back = util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                        residuo_back = util.MyMathRound(recd.getDouble("residuo"), 2);
                                                    }
                                                    boolean relbool = false;
                                                    // The tank's send flag is set only when
                                                    // flg_invio_sian equals 1.
                                                    if (recr.getInt("flg_invio_sian") == 1) {
                                                        relbool = true;
                                                    }
                                                    double kg = 0;
                                                    // Kilograms derive from litres only for a mass
                                                    // strictly between 0 and 99: 200 L at 1.05 gives
                                                    // 210.000 kg. Otherwise kilograms equal litres.
                                                    if (massa > 0 && massa < 99) {
                                                        
                                                        kg = util.MyMathRound(qta * massa, 3);
                                                    } else {
                                                        kg = qta;
                                                    }
                                                    double L = qta;
                                                    
                                                    // Rounding up applies only when the product's unit
                                                    // is kg, reading KG_ROUNDUP afresh from the
                                                    // parameters.
                                                    if (um.toLowerCase().equals("kg")) {
                                                        boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                                        if (KG_ROUNDUP) {
                                                            kg = util.RoundUpCeiling(kg);
                                                        }
                                                    }
                                                    lista_vasca_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza_back, residuo_back, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, util.MyMathRound(L, 3), util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "0.0", "0.0", "", "", "", capacita));
                                                } catch (JSONException ex) {
                                                    wd.labelWord = "#ERR:" + ex.toString();
                                                    return;
                                                }
                                            }
                                        } else {
                                            // With no tank movement, one row without a tank shows
                                            // the product's total stock from giacenzaVino and the
                                            // movement's litri and qta, both turned positive, with
                                            // id_mov as row id.
                                            JSONArray ar = ricerca.giacenzaVino(prodotto, "", "", false);
                                            double giacenza_back = 0;
                                            for (int j = 0; j < ar.length(); j++) {
                                                JSONObject obj = ar.getJSONObject(j);
                                                giacenza_back = util.MyMathRound(obj.getDouble("litri"), 3);
                                            }
                                            lista_vasca_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, util.MyMathRound(litri * (-1), 3), util.MyMathRound(qta_mov, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "0.0", "0.0", "", "", "", 0.0));
                                        }
                                    }
                                } else {
                                    tipoSQL = new ArrayList();
                                    strSQL = new ArrayList();
                                    lastID = new ArrayList();
                                    lastID.add(false);
                                    tipoSQL.add("select");
                                    // One row per lot of the movement, with codice, descrizione,
                                    // serie and the n_etic_mov range from the joined tables;
                                    // IFNULL supplies empty text or 0 for missing joins, and the
                                    // stored negative lot quantity is flipped.
                                    strSQL.add("SELECT b.cod_lotto,a.id,IFNULL(d.codice,'') AS codice,IFNULL(d.descrizione,'') AS descrizione,IFNULL(c.serie,'') AS serie,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.qta_mov,0) AS n_etic_mov_tot,b.qta FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov LEFT JOIN c_movimenti_etic AS c ON a.id=c.id_mov LEFT JOIN gen_tipo_vino_ana_mx AS d ON a.cod_prod_mx=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND a.cod_committente=d.cod_committente WHERE a.id=" + id_mov);
                                    str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
                                    if (!data_select.contains("#ERR:")) {
                                        JSONArray arrayJson1 = jsonUtil.strJsonToJSONArray(data_select);
                                        for (int k = 0; k < arrayJson1.length(); k++) {
                                            try {
                                                JSONObject recd = arrayJson1.getJSONObject(k);
                                                // A bad lot record sets an error in labelWord, but
                                                // the loop continues and edit mode is still set.
                                                lista_lotto_1.add(new ColumnTablePoolCompleta(recd.getInt("id"), "", "", "", "", 0.0, 0.0, "", "", "", "", null, 0.0, 0.0, false, "", "", null, null, recd.getString("codice"), recd.getString("descrizione"), recd.getString("cod_lotto"), recd.getDouble("qta") * (-1), recd.getString("serie"), String.valueOf(recd.getInt("n_etic_mov_da")), String.valueOf(recd.getInt("n_etic_mov_a")), String.valueOf(recd.getInt("n_etic_mov_tot")), "0.0", "0.0", "", "", "", 0.0));
                                            } catch (Exception ex) {
                                                wd.labelWord = "#ERR:" + ex.toString();
                                            }
                                        }
                                    } else {
                                        wd.labelWord = "#ERR:" + data_select;
                                    }
                                    
                                }
                                
                            }
                        }
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }
                }
                // The box shown follows the last row's physical state: "1" or empty shows tanks,
                // anything else lots.
                if (stato_fisico.equals("1") || stato_fisico.equals("")) {
                    
                    box_lotto1.setManaged(false);
                    box_vasca1.setManaged(true);
                    box_lotto1.setVisible(false);
                    box_vasca1.setVisible(true);
                } else {
                    box_lotto1.setManaged(true);
                    box_vasca1.setManaged(false);
                    box_lotto1.setVisible(true);
                    box_vasca1.setVisible(false);
                    
                }
                flag_modifica = true;
            } else {
                wd.labelWord = "#ERR:" + data_select;
            }
            
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            return;
        }
    }
    
    public void insert_update(String data_operazione, String prodotto1, double qtaKg1, double qtaL1, double qtaPZ, String percigp1, String titoloalcoltot1, String titoloalcolpot1, String titoloalcoleff1, String tenore_zucchero1, String note, String num_prot, String ente_cert, String data_ido) {
        try {
            int iterator = 0;
            double totale_qta_scarico_vuoti = 0;
            HashMap map = util.getParameters();
            boolean SIAN_INVIO_VASI = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            double somma_qta_carico = 0;
            int iteratorVasca = 0;
            int iteratorProdotto = 0;
            double qtaKg = 0;
            boolean KG_ROUNDUP = Boolean.parseBoolean(map.get("KG_ROUNDUP").toString());
            List<String> tipoSQL = new ArrayList();
            List<String> strSQL = new ArrayList();
            List<Integer> lenghtBidimensionalArray = new ArrayList();
            List<Boolean> lastID = new ArrayList();
            String str = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            
            int size1 = table_vasca1.getItems().size();
            
            int size1lotto = table_lotto_perd.getItems().size();
            
            // Rows of the value arrays are counted first: mo covers the operation insert and SET
            // @id_oper, plus the DELETE when editing.
            int mo = 2;
            if (flag_modifica) {
                mo = 3;
            }
            
            // idsi reserves a row for the trailing invio_sian update; check_idSian's text must
            // parse as an int, which clearCampi and setIdSIAN keep true.
            int idsi = 0;
            if (Integer.parseInt(check_idSian.getText()) > 0) {
                idsi = 1;
            }
            
            int mas = 0;
            String stato_fisico = "";
            String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto1);
            String um = ricerca.getUMfromCategoriaProdotto(categoria);
            
            String sian = ricerca.getSianAnaProdotto(prodotto1);
            JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
            
            double massa = 0;
            double volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            
            // mas mirrors the movement section below. Tank path, unit L, 3 tanks: 2 (movement
            // insert and SET @id_mov) + 3 = 5. Lot path, 2 lots: 3 per lot (movement, SET @id_mov,
            // lot row) = 6. Tank path with neither unit L nor unit kg with a mass: 2.
            if (stato_fisico.equals("1") || stato_fisico.equals("")) {
                if (massa > 0 && um.toLowerCase().equals("kg") || (um.toLowerCase().equals("l"))) {
                    mas += 2 + size1;
                } else {
                    mas += 2;
                }
            } else {
                mas += 3 * size1lotto;
            }
            
            // Example: new operation, tank path, unit L, 2 tanks, 1 document and check_idSian "0"
            // gives 2 + 1 + 0 + 4 = 7 rows, one per iterator step below. A count lower than the
            // steps taken would run past the end of the arrays.
            int num_righe = mo + docsMX.size() + idsi + mas;
            // Each row has 35 slots; helper calls replace whole rows with their own arrays, while
            // the plain SQL steps only set slot 0.
            tipo_ins = new String[num_righe][35];
            valore = new String[num_righe][35];
            
            // When editing, the old operation row is deleted in the same batch, so a save replaces
            // the stored operation instead of updating it in place.
            if (flag_modifica) {
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                lenghtBidimensionalArray.add(0);
                iterator = iterator + 1;
                
            }
            
            // sqlUtil builds each statement into its public lists, which are copied into this
            // batch right after each call; the same copy pattern follows every sqlUtil call below.
            sqlUtil.insert_c_operazioni(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "PE", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", GLOBAL_CODCOMM, "", note, "1", "", "", "", "0", "", "", "", "");
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
            
            iterator = iterator + 1;
            
            lastID.add(false);
            tipoSQL.add("insert");
            
            // LAST_INSERT_ID() must run right after the operation insert so @id_oper holds its id
            // for every later statement; putting another insert between them would link rows to a
            // different id.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator = iterator + 1;
            
            String cod_prod_mx = "";
            String res = ricerca.getMXProdottoFromProdotto(prodotto1);
            
            // res is compared with "#ERR" exactly; any other reply, with the text null removed,
            // becomes cod_prod_mx.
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
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            
            if (stato_fisico.equals("1") || stato_fisico.equals("")) {
                
                // One outgoing movement for the whole quantity on the tank path, with kilograms
                // and litres negated as text: 120.0 L becomes "-120.0".
                sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, num_prot, ente_cert, data_ido, "0", -1 * qtaKg1 + "", -1 * qtaL1 + "", stato_fisico, GLOBAL_ICQRF, "B", "0", GLOBAL_CODCOMM, cod_prod_mx, "", percigp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1, "", "", "", "", "");
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                iterator = iterator + 1;
                lastID.add(false);
                tipoSQL.add("insert");
                
                // @id_mov ties the tank movements that follow to this movement.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator = iterator + 1;
                // Tank movements are written only for unit L, or unit kg with a positive mass, the
                // same rule used for mas; each row's litres are negated and its send flag is
                // written as 1 or 0.
                if (massa > 0 && um.toLowerCase().equals("kg") || (um.toLowerCase().equals("l"))) {
                    for (int i = 0; i < size1; i++) {
                        int flg_invio = 0;
                        if (lista_vasca_1.get(i).getColumn_invio()) {
                            flg_invio = 1;
                        }
                        sqlUtil.insert_gen_vasi_vinari_mov(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_mov", lista_vasca_1.get(i).getColumn_id() + "", "0", "PE", prodotto1, -1 * lista_vasca_1.get(i).getColumn_qtaL() + "", GLOBAL_ICQRF, GLOBAL_CODCOMM, flg_invio + "");
                        strSQL.addAll(sqlUtil.strSQL);
                        tipoSQL.addAll(sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                        lastID.addAll(sqlUtil.lastID);
                        tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator = iterator + 1;
                    }
                }
                
            } else {
                
                // Lot path: each lot row becomes its own movement. Litres are the count times
                // volume_nominale, rounded to three places, so 6 × 0.75 gives 4.5 L; kilograms
                // equal litres, passed through util.RoundUpCeiling when the unit is kg, the mass
                // positive and KG_ROUNDUP on.
                for (int i = 0; i < size1lotto; i++) {
                    Double qtaKg2 = 0.0;
                    Double qtaL2 = lista_lotto_1.get(i).getColumn_nconfez() * volume_nominale;
                    qtaL2 = util.MyMathRound(qtaL2, 3);
                    // Each movement takes the lot row's own code, overwriting the product's
                    // cod_prod_mx read above.
                    cod_prod_mx = lista_lotto_1.get(i).getColumn_prodottoMexal();
                    if (massa > 0 && um.toLowerCase().equals("kg")) {
                        if (KG_ROUNDUP) {
                            qtaKg2 = util.RoundUpCeiling(qtaL2);
                        } else {
                            qtaKg2 = qtaL2;
                        }
                    } else {
                        qtaKg2 = qtaL2;
                    }
                    
                    sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, num_prot, ente_cert, data_ido, volume_nominale + "", -1 * qtaKg2 + "", -1 * qtaL2 + "", stato_fisico, GLOBAL_ICQRF, "B", lista_lotto_1.get(i).getColumn_nconfez() + "", GLOBAL_CODCOMM, cod_prod_mx, "", percigp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1, "", "", "", "", "");
                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator = iterator + 1;
                    
                    lastID.add(false);
                    tipoSQL.add("insert");
                    
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator = iterator + 1;
                    
                    // The lot row records the count negated, tied to the movement just inserted
                    // through @id_mov.
                    sqlUtil.insert_c_movimenti_lotti("@id_mov", GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, lista_lotto_1.get(i).getColumn_lotto(), lista_lotto_1.get(i).getColumn_nconfez() * -1 + "", GLOBAL_ICQRF, cod_prod_mx, GLOBAL_CODCOMM);
                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator = iterator + 1;
                    
                }
                
            }
            // Each docsMX entry is split on "|" into sigla, series, number, date, tipo_mov,
            // causale and magazzino at indexes 0 to 6. Numeric fields may arrive as decimals and
            // are floored, so "12.0" becomes 12; the date's characters 0–3, 5–6 and 8–9 are
            // rejoined with hyphens, so any separator in the source is accepted.
            for (int i = 0; i < docsMX.size(); i++) {
                String[] a = docsMX.get(i).trim().split("\\|");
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
                sqlUtil.insert_c_movimenti_mx(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, GLOBAL_CODCOMM);
                
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                
                iterator = iterator + 1;
                
            }
            // The update targets the new row through @id_oper. Ticked, or unticked without the
            // PROCEDI confirmation, keeps the id and stamps today's date; unticked after the
            // confirmation resets the id to 0 and the date to "0000-00-00".
            if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
                lastID.add(false);
                tipoSQL.add("update");
                boolean er = check_idSian.isSelected();
                String hj = "UPDATE c_operazioni SET invio_sian_id=";
                if (er) {
                    
                    hj += Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                } else {
                    if (!er && !controlIfChangeDate) {
                        hj += Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                    } else if (!er && controlIfChangeDate) {
                        hj += "0,invio_sian_data='0000-00-00' ";
                    }
                }
                hj += "WHERE id=@id_oper";
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator = iterator + 1;
            }
            
            // The whole batch goes as one "ON" request, and the reply, error or not, becomes
            // labelWord for lancio's end notification.
            str = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
            wd.labelWord = data_select;
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = ex.getMessage();
        }
    }
    
    /**
     * Deletes operation id_delete through several requests. It first deletes every linked external
     * document with deleteDocMexal, then reads invio_sian_id, cod_oper and data_oper, then the
     * movement ids, and finally sends one batch that deletes the c_operazioni row and, when
     * invio_sian_id is positive, inserts a replacement c_operazioni row keeping cod_oper,
     * data_oper and that id with tipo_oper "C". The outcome is reported only through labelWord;
     * the boolean is false on every path.
     */
    public boolean elimina(int id_delete) {
        
        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String strJson = "";
        String data_oper = "";
        try {
            
            List<Double> qtaelimina = new ArrayList();
            List<Integer> vasca_id_elimina = new ArrayList();
            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            lastID.add(false);
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
            tipoSQL.add("select");
            strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                // A reply of exactly "[]" means no linked documents and skips the loop.
                if (!data_select.equals("[]")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            // deleteDocMexal takes arrays, so each document goes as one-element
                            // arrays; mx_doc_data loses its hyphens first.
                            int[] mx_num = new int[1];
                            String[] mx_data = new String[1];
                            String[] mx_cod_cli = new String[1];
                            String[] mx_sigla = new String[1];
                            int[] mx_ser = new int[1];
                            int[] mx_mag = new int[1];
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[0] = rec.getString("mx_doc_sigla");
                            mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] = rec.getInt("mx_doc_magazzino");
                            mx_num[0] = rec.getInt("mx_doc_num");
                            mx_ser[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                            String err = sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                            // A document already gone from Mexal is not treated as an error. Any
                            // other failure stops the deletion with a message, before the
                            // database steps that follow.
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
                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID = new ArrayList();
                lastID.add(false);
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
                
                tipoSQL.add("select");
                strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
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
                    
                    int id_mov_ = 0;
                    strSQL = new ArrayList();
                    tipoSQL = new ArrayList();
                    lastID = new ArrayList();
                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                    tipoSQL.add("select");
                    strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson1 = jsonUtil.strJsonToJSONArray(data_select);
                        for (int i1 = 0; i1 < arrayJson1.length(); i1++) {
                            try {
                                JSONObject rec = arrayJson1.getJSONObject(i1);
                                id_mov_ = rec.getInt("id");
                            } catch (JSONException ex) {
                                wd.labelWord = "#ERR:" + ex.toString();
                                return false;
                            }
                        }
                        
                        strSQL = new ArrayList();
                        tipoSQL = new ArrayList();
                        lastID = new ArrayList();
                        lenghtBidimensionalArray = new ArrayList();
                        int iterator = 0;
                        // The value arrays get one row for the DELETE and a second only when the
                        // replacement insert is added.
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
                        
                        iterator = iterator + 1;
                        lastID.add(false);
                        if (id_sian_deri > 0) {
                            // Fourteen placeholders match the fourteen type and value slots filled
                            // below, in the same column order; the document fields are written
                            // empty or 0.
                            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,"
                                    + "mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,"
                                    + "mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) "
                                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            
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
                            valore[iterator][5] = "0";
                            valore[iterator][6] = "0";
                            valore[iterator][7] = "0";
                            valore[iterator][8] = "";
                            valore[iterator][9] = "0";
                            valore[iterator][10] = GLOBAL_ICQRF;
                            valore[iterator][11] = GLOBAL_CODCOMM;
                            valore[iterator][12] = "C";
                            valore[iterator][13] = id_sian_deri + "";
                            iterator = iterator + 1;
                        }
                        
                        str = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
                        // An error reply gets an extra "#ERR:" prefix; on success labelWord is
                        // left as it was, so lancioElimina treats the deletion as done unless an
                        // earlier step set an error.
                        if (data_select.contains("#ERR:")) {
                            wd.labelWord = "#ERR:" + data_select;
                            return false;
                        } else {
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
    }
}
