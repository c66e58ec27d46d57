/*
 * Runs a JavaFX tab that records, edits and deletes operations of code "AC": vessel unloads in
 * table_vasca1, an unload of product 3 in table_vasca3, a load of product 4 in table_vasca4, and a
 * product 2 noted with zero quantity. Commit handlers convert each typed quantity between kg and
 * litres and check it against stock or residue. Saving runs btnSalvaMovimento, then lancio, then
 * salva (validation and MX documents), then insert_update, which sends one ordered SQL batch.
 * Background steps report through wd.labelWord, where "#ERR" text marks a failure. flag_modifica
 * and idRowSelected say whether the save replaces an existing operation.
 */
package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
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
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import java.awt.Desktop;
import java.io.File;
import java.text.ParseException;
import java.time.LocalDate;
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
import java.util.ArrayList;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.ComboBoxCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoublePoolCompleta;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Uility.Utility;
import java.io.FileNotFoundException;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;

public class TabACETController implements Initializable {
    /**
     * Shown only together with check_idSian, and only when the loaded operation has a SIAN id
     * above zero. setIdSIAN shows both; clearCampi and the delete path hide them again.
     */
    @FXML
    public Label label_Sian;
// <editor-fold defaultstate="collapsed" desc=" GUI TabScene "> 
    @FXML
    public CheckBox check_idSian;
    /**
     * The operation date. Its ISO value is sent as data_operazione, compared with the stored date
     * in btnSalvaMovimento, and set back to today by resetta and initialize.
     */
    @FXML
    public DatePicker dtp_data;
    /**
     * Free-text note saved on the c_operazioni row. initialize caps it at 250 characters through
     * addTextLimiter.
     */
    @FXML
    public TextArea note;
    /**
     * Vessels that the operation empties from, backed by lista_1. Their quantity cells go through
     * the unload handlers, which check stock, and each row is written as a negative movement of
     * state "B".
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;

    //dichiaro le tabelle TableColumn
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
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_gradoacidita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_montegradi;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezucchero1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    @FXML
    private VBox vbox_tablemosto2;

    /**
     * Product written as an unload movement of state "I1" with zero quantities. It is filled by
     * the popup that searchProdottoTwo opens when the first character is typed.
     */
    @FXML
    public TextField editText_prodotto2;

    @FXML
    public TextField editText_prodottodescrizione2;

    /**
     * Product unloaded with state "I2". Its vessels live in table_vasca3, and its totals
     * qtaL3/qtaKg3 join table 1's lines in the same unload MX document.
     */
    @FXML
    public TextField editText_prodotto3;

    @FXML
    public TextField editText_prodottodescrizione3;

    /**
     * Vessels that product 3 leaves, backed by lista_3. Each row becomes a negative vessel
     * movement under product 3's single "I2" movement.
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg3;
    /**
     * The load product, required by salva. insert_update writes it as the "C"/"F" movement, and
     * its code also gets the load MX document.
     */
    @FXML
    public TextField editText_prodotto4;
    @FXML
    public TextField editText_prodottodescrizione4;
    /**
     * This field and the next three hold the titles, montegradi and acidity that insert_update
     * copies onto the load movement as typed. modifica refills them from the stored movement.
     */
    @FXML
    public TextField editText_titolo_alcol_pot4;
    @FXML
    public TextField editText_titolo_alcol_eff4;
    @FXML
    public TextField editText_montegradi4;
    @FXML
    public TextField editText_gradoacidita4;
    /**
     * Vessels receiving the load, backed by lista_4. Their quantity cells use the load handlers,
     * which check against residuo instead of stock.
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_giacenzavasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_residuovasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg4;

    /**
     * Saved operations of code "AC". The selected row drives edit, delete and the MX document
     * check, and refreshLista or the search dialog replace its items.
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

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" variabili inizializzate e struppiate "> 
    public boolean flag_modifica = false;

    /**
     * Loaded from the GESTIONE_VASCHE parameter in initialize. When true, quantity edits are
     * checked against stock or residue, vessel searches filter by stock, and the stock columns
     * stay visible. Several handlers re-read the parameter into a local of the same name instead
     * of using this field.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * When true, a kg value derived from litres goes through RoundUpCeiling, both in the commit
     * handlers and when modifica rebuilds rows. A kg value typed by the user is stored as typed.
     */
    boolean KG_ROUNDUP = false;

    /**
     * refreshLista swaps in a new list object for this field. Code that kept a reference to the
     * old list would no longer see the rows shown in table_operazioni.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    /**
     * Built once, when the controller is constructed, from five FXMLDocumentController globals. It
     * prefixes the Wbs.openTabs key, so each such context keeps its own product-registry tab.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
            + FXMLDocumentController.GLOBAL_ICQRF
            + FXMLDocumentController.GLOBAL_CODCOMM
            + FXMLDocumentController.GLOBAL_MAGAZZINO;
    /**
     * Root pane of this tab. The product-registry handlers cast its grandparent to TabPane, so the
     * cast depends on the pane sitting two levels below the TabPane.
     */
    @FXML
    private AnchorPane anchormaster;
    /**
     * The work dialog of the running save, delete or edit. Background code writes into
     * wd.labelWord either "#ERR" text, an MX document string or the server reply, and the end
     * notification reads it. Each launcher creates a new dialog, and its notification sets the
     * field back to null.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Set by lancio from the overwrite confirmation and read by salva. While editing, false means
     * the existing MX documents are kept and relinked rather than created again.
     */
    boolean flg_richiestamodificamexaldoc = false;
    /**
     * Rows of table_vasca1. salva sums their quantities and builds one unload MX line per row, and
     * insert_update writes one movement per row.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * Rows of table_vasca3. Their summed litres and kg become product 3's totals, and each row
     * gives one vessel movement.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    /**
     * Rows of table_vasca4. Their summed litres and kg become the load totals, and each row gives
     * one positive vessel movement.
     */
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    /**
     * Choices shared by every tenore_zucchero combo cell. riempiTenoreZucchero refills it with a
     * leading null entry, so a row can hold no value.
     */
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();

    /**
     * Pipe-separated MX document strings for the current save. salva sets it to a new list and
     * fills it, or loads existing documents when editing without overwrite. insert_update counts
     * it in num_righe and writes one c_movimenti_mx row per entry. The MX error paths pass it to
     * deleteDocMX.
     */
    List<String> docsMX = null;
    /**
     * Id of the c_operazioni row being edited, 0 for a new operation. modifica sets it and resetta
     * clears it. It is also passed to the MX document numbering and creation.
     */
    int idRowSelected = 0;

    /**
     * Loaded in initialize. refreshLista passes its negated value to refreshListaOperazioni.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    /**
     * True only after the user types PROCEDI to accept a date change while editing with the SIAN
     * check unticked. In that case insert_update writes SIAN id 0 and the zero date instead of
     * keeping the id.
     */
    boolean controlIfChangeDate = false;

    /**
     * Opens the product registry at the code in editText_prodotto3; an empty field does nothing.
     * If a registry tab for this context is already open, its content is replaced by a freshly
     * loaded view, so the code goes to a new controller. Otherwise a new tab is added, registered
     * under chiave in Wbs.openTabs, and selected.
     */
    @FXML
    void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto3.getText();
        if (!prodotto.equals("")) {
            // reuse the product registry tab if it is already open
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {

                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                // Replacing the content discards whatever the user had open in the existing
                // registry tab. The new controller then receives the product through
                // setProdottoModificaOperazione.
                er.setContent((Node) loader.load());
                AnagProdottiController controller = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Removing the key on close keeps Wbs.openTabs in step with the visible tabs.
                // Without it, the next call would load content into a tab that is no longer shown.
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
     * Same flow as btnActionModificaProdotto3, for the load product in editText_prodotto4. All
     * three handlers share one registry tab, because the key is chiave plus the FXML name.
     */
    @FXML
    void btnActionModificaProdotto4(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto4.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {

                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                AnagProdottiController controller = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = loader.<AnagProdottiController>getController();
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
     * Same registry-opening flow for product 2. A second click while the tab is open reloads the
     * tab with the new code rather than opening another tab.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto2.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {

                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                AnagProdottiController controller = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = loader.<AnagProdottiController>getController();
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
     * Commit handler for the kg columns of tables 1 and 3. It looks up the row product's unit and
     * sian_massa_volumica, derives the other unit, applies the stock check, and then writes the
     * edited value and the derived one back into the row. Which value counts as kg depends on
     * whether the column header text contains "kg", so renaming a header changes the conversion
     * direction.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        // A group vessel (getFlagGruppoVaso true) bypasses the stock check below, whatever the
        // quantity.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);

        String prodotto = d.getColumn_prodotto();

        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        // An empty product code leaves um empty and massa at 0. The value is then copied unchanged
        // to the other unit and the stock check is skipped.
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa = 0;

            // Answers containing "#ERR" leave massa at 0. When several records come back, the
            // density of the last one is used.
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }

        }

        // convert between kg and litres with the product's mass density
        double qtaKg = 0;
        double qtaL = 0;
        // Example with um "kg" and massa 1.25: a kg header and a value of 100 give qtaL =
        // round(100 / 1.25, 3) = 80.0. A litres header and a value of 80 give qtaKg = 100.0. A
        // density of 0, a density of 99 or more, or a unit other than kg copies the value
        // unchanged.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // Stock is enforced only for a new operation with GESTIONE_VASCHE on, a non-group vessel,
        // and a product in litres or in kg with a known density. The check compares litres: with
        // giacenza 500 and massa 1.25, 700 kg gives 560 L and is refused with a toast. The early
        // return leaves both quantities of the row unchanged.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE) {
                if (flg_gruppoVaso == false) {
                    if (((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }

        // Only the counterpart is written here. A kg edit stores the derived litres; a litres edit
        // stores the derived kg, passed first through RoundUpCeiling when KG_ROUNDUP is on.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Litres twin of scaricoControlloKg, used by column_qtaL1 and column_qtavascaL3. The lookup,
     * conversion and stock check are the same, but the edited value is stored with setColumn_qtaL.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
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
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa = 0;

            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }

        }

        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // The edited value is already in litres here, so it goes straight into the stock
        // comparison. With giacenza 300, entering 301 shows the toast and keeps the previous
        // quantity.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE) {
                if (flg_gruppoVaso == false) {
                    if (((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }

        // The header test again picks the derived value to store. For a litres header the kg
        // figure is written, rounded up with KG_ROUNDUP on.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }
    

 /**
  * Litres commit handler for column_qtavascaL4 in the load table. Unlike the unload handlers, it
  * ignores stock and the group flag and checks against the vessel's residuo. The conversion and
  * write-back follow the same header-based rules.
  */
 public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        JSONObject obj;
        String categoria = "";
        String um = "";
        String error = "";
        Double massa = 0.0;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
                     
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        
            if (nomeColonna.toLowerCase().contains("kg")) {
                qtaKg = (double) t.getNewValue();
                if (um.toLowerCase().equals("kg") && massa > 0) {
                    if(massa < 99) {
                      qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                    }else qtaL = qtaKg;
                }else qtaL = qtaKg;
            }else {
                qtaL = (double) t.getNewValue();
                if (um.toLowerCase().equals("kg") && massa > 0) {
                    if(massa < 99) {
                        qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                    }else qtaKg = qtaL;
                }else  qtaKg = qtaL;
            }

            // The limit is residuo multiplied by 100 and rounded to three decimals, so a residuo
            // of 12.5 allows up to 1250 L and 1300 L is refused with a toast. The check runs only
            // for a new operation with GESTIONE_VASCHE on and a litre product or a kg product with
            // a known density.
            if (!flag_modifica) {
                if (GESTIONE_VASCHE) {
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        double fr=FXMLDocumentController.util.MyMathRound(residuo*100,3);
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                        }else{
                            error = "La Qta inserita non può essere superiore al Residuo.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
            }

            if (nomeColonna.toLowerCase().contains("kg")) {
                d.setColumn_qtaL(qtaL);
            } else {
                if(KG_ROUNDUP) {
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                }
                d.setColumn_qtaKg(qtaKg);
            }
        
    }

    /**
     * Kg commit handler for column_qtavascaKg4. It applies the same residue limit as
     * caricoControlloL, stores the typed value with setColumn_qtaKg, and stores the derived litres
     * beside it.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
      ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        JSONObject obj;
        String categoria = "";
        String um = "";
        String error = "";
        Double massa = 0.0;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
                     
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        
        double qtaKg = 0.0;
        double qtaL = 0.0;
        
            if (nomeColonna.toLowerCase().contains("kg")) {
                qtaKg = (double) t.getNewValue();
                if (um.toLowerCase().equals("kg") && massa > 0) {
                    if(massa < 99) {
                      qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                    }else qtaL = qtaKg;
                }else qtaL = qtaKg;
            }else {
                qtaL = (double) t.getNewValue();
                if (um.toLowerCase().equals("kg") && massa > 0) {
                    if(massa < 99) {
                        qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                    }else qtaKg = qtaL;
                }else  qtaKg = qtaL;
            }

            if (!flag_modifica) {
                if (GESTIONE_VASCHE) {
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        // Kg input is converted first, so the residue limit still compares litres.
                        // With massa 1.25, 1000 kg give 800 L, which is accepted when residuo is
                        // at least 8 (limit 800).
                        double fr=FXMLDocumentController.util.MyMathRound(residuo*100,3);
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                        }else{
                            error = "La Qta inserita non può essere superiore al Residuo.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
            }

            if (nomeColonna.toLowerCase().contains("kg")) {
                d.setColumn_qtaL(qtaL);
            } else {
                if(KG_ROUNDUP) {
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                }
                d.setColumn_qtaKg(qtaKg);
            }       
    }

    /**
     * Deletes the selected operation only after the user types PROCEDI into the prompt;
     * surrounding spaces are ignored. Any other text, Cancel, or no selected row does nothing.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\n" + "Confermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()) {

                if (resultim.get().trim().equals("PROCEDI")) {
                    lancioElimina(oper);
                } 

            }

        }
    }

    /**
     * Opens doc/manuale_cert.pdf under the working directory with the desktop's default viewer,
     * building the path with the separator from getPathSO. Nothing happens when Desktop is
     * unsupported. Any failure, including a missing file, is shown in an error alert.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {
                String br=FXMLDocumentController.util.getPathSO();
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
     * Returns the form to a blank new operation: product fields editable again, SIAN widgets
     * hidden, fields and lists cleared, and the operation list reloaded. An exception stops the
     * sequence with no message.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            editText_prodotto4.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the modal search set to operation code "AC" and shows its result in table_operazioni.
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
            
            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            controller.setOperazione("AC");
             
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            // getResult is read after showAndWait returns, when the dialog has closed. An empty
            // result just reloads the standard list.
            String resultJSON = controller.getResult();
            
            if (resultJSON.equals("")) {
                refreshLista();
            } else {
                String r = "";
                // A result containing "#ERR:" is treated as an error. Any other text is parsed
                // as a JSON array of operations.
                if (!resultJSON.contains("#ERR:")) {
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    // Each record becomes an unchecked row, with its date converted by
                    // AnnoMeseGiornoTOGiornoMeseAnno. A bad record shows an alert and returns at
                    // once: the list keeps only the rows added before it and the form reset below
                    // is skipped.
                    for(int i = 0; i < arrayJson.length(); i++){
                       try {
                           JSONObject rec = arrayJson.getJSONObject(i);
                           String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                           
                           lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                       } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;                
                        }
                    }
                    
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
          
           // The form is cleared after every completed search, including one that reported an
           // error, so an operation being edited is discarded.
           clearCampi();
           resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sets controlIfChangeDate and then always calls lancio. A new operation, or an edit with the
     * SIAN check ticked or an unchanged date (checkIFSameDate against idRowSelected), saves
     * without asking. Otherwise the user is asked to accept losing the progressive number. Only
     * PROCEDI sets the flag; a wrong word or Cancel still saves, with the flag false.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            controlIfChangeDate = false;
            if(flag_modifica){
                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }

                boolean trap = check_idSian.isSelected();
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                if (trap || dater) {
                    //non mostro nessuna richiesta però faccio il lancio
                    controlIfChangeDate = false;
                    lancio();
                }else{
                    //mostro la richiesta di password per richiedere il cambio di data operazione
                    
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent()) {
                            if (resultim.get().trim().trim().equals("PROCEDI")) {
                            //autorizzo il cambio di data sull'operazione. 
                             controlIfChangeDate = true;
                             lancio();
                        }else{
                            //password errata: faccio il lancio senza cambio di data
                            controlIfChangeDate = false;
                            lancio();
                        }
                    }else{
                        //non approvo la richiesta però faccio il lancio
                        controlIfChangeDate = false;
                        lancio();
                    }
                }
            }else{
                //non mostro nessuna richiesta però faccio il lancio
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * When editing with RICHIESTA_DOCMEXAL_MODIFICA true, asks whether the MX documents should be
     * overwritten, then runs salva in a WorkIndicatorDialog. The end notification tells success
     * from failure only by whether wd.labelWord contains "#ERR". On success it clears the form,
     * reloads the list and leaves edit mode.
     */
    private void lancio() {
        try {
          String RICHIESTA_DOCMEXAL_MODIFICA = "";
          HashMap lis = FXMLDocumentController.util.getParameters();
          // The parameter is read with toString, so a missing key throws before any dialog opens.
          RICHIESTA_DOCMEXAL_MODIFICA = lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString();
          boolean reqdocm = Boolean.parseBoolean(RICHIESTA_DOCMEXAL_MODIFICA);

          if (flag_modifica && reqdocm) {

                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // The flag is set only on OK. Declining the dialog clears it.
                flg_richiestamodificamexaldoc = false;
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    flg_richiestamodificamexaldoc = true;
                } 
                
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // Registered before exec, so it is in place when the task ends. Both branches set wd
            // to null, so nothing may use wd until the next launcher creates a new dialog.
            wd.addTaskEndNotification(result1 -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }else{
                    try {
                        resetta();
                        editText_prodotto2.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        editText_prodotto4.setEditable(true);
                        clearCampi();
                        resetta();
                        refreshLista();
                        flag_modifica = false;
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                        
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
            
            wd.exec("123", inputParam -> {
                    
                // Any exception from salva, runtime ones included, becomes "#ERR:" text in
                // labelWord. The end notification then shows an alert instead of running the
                // success path.
                try {
                    salva();
                } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                wd.labelWord = "#ERR:" + ex.toString();
                }
                // The task always returns 1. Failures inside salva are logged and reported through
                // labelWord.
                return 1;
            });
            
        } catch (IOException ex) {
            Logger.getLogger(TabACETController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
        Logger.getLogger(TabACETController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
        Logger.getLogger(TabACETController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }

    /**
     * Runs elimina for the given row in a WorkIndicatorDialog. elimina reports only through
     * wd.labelWord, so the notification shows an alert when that contains "#ERR". Otherwise it
     * resets the form, hides and zeroes the SIAN widgets, and reloads the list.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            }else{ 
                try {
                    editText_prodotto2.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    editText_prodotto4.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText(("0"));
                    check_idSian.setSelected(false);
                    flag_modifica = false;
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
        
                } catch (JSONException ex) {
                    Logger.getLogger(TabACETController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });

        // The id is read from oper, the row captured when the delete button was pressed, not from
        // the current selection.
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
     * Loads the selected operation into the form for editing. Inside the dialog task, the UI work
     * is wrapped in a FutureTask, posted with Platform.runLater and awaited with get, so the field
     * and table changes run on the JavaFX thread while the task waits. An exception there is only
     * logged; the notification reports only "#ERR" text that modifica left in labelWord.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {

            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

            // Only errors are handled here. On success the form simply shows what modifica loaded,
            // with flag_modifica true.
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
                    // The product fields stay locked while an operation is being edited. The save,
                    // delete and new-operation paths make them editable again.
                    editText_prodotto2.setEditable(false);
                    editText_prodotto3.setEditable(false);
                    editText_prodotto4.setEditable(false);
                    clearCampi();
                    resetta();
                    refreshLista();
                    // modifica calls resetta, which zeroes idRowSelected, and then sets it again
                    // from its argument. Passing the id explicitly keeps the edited row correct.
                    idRowSelected=oper.getColumn_id();
                    modifica(idRowSelected);
                    return null;
                });
                Platform.runLater(ui);
                try {
                    ui.get();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }

    /**
     * Clearing the current list also empties the table bound to it. The table is then bound to the
     * new list returned for code "AC".
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("AC",-WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the MX documents linked to the selected operation in c_movimenti_mx, one per line as
     * sigla, series/number and converted date. With no row selected nothing happens.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper!=null) {

                String strJson = "";
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM " +
                        "c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");

                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
                // The query travels to the server through sk1Comm with the "dbInteraction#@"
                // prefix. An answer containing "#ERR:" is shown as it is.
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // The list is flattened with toString and then stripped of brackets and
                    // commas. ["SC 1/10 x\n", "CR 2/11 y\n"] becomes "SC 1/10 x\n CR 2/11 y" after
                    // trim.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.toString());
        }
    }

    /**
     * Adds unload rows to table_vasca1. First a modal product search limited to sian_cat_prodotto
     * 12, 21, 35, 37 or 38. For a litre product, or a kg product with a density, a modal vessel
     * search follows and each chosen vessel becomes a row. Any other product gets one pool row
     * with id 0 and the stock reported by giacenzaVino.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.getController();
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The parameter is re-read into a local that hides the field. With it on, ">0" is
            // passed as the third search argument.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            String rt = "";
            if (GESTIONE_VASCHE) {
                rt = ">0";
            }
            controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR " +
                    "(CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR " +
                    "(CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR " +
                    "(CAST(a.sian_cat_prodotto AS UNSIGNED)=37) OR " +
                    "(CAST(a.sian_cat_prodotto AS UNSIGNED)=38)) ", rt);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();


            String prodotto = controller.getCodice();
            controller.getDesString();

            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();

            controller.getID();
            stage.close();

            // An empty code means the search was closed without a choice, so nothing is added.
            if (!prodotto.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0;
                if (!prodotto.equals("")) {
                    if (!sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }
                    // Rows tied to vessels are possible only when quantities can be expressed in
                    // litres: the unit is litres, or it is kg with a positive density.
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller2 = loader.getController();
                        // With vessel management on, only vessels holding stock of this product
                        // are offered, and the code is escaped as escapeSqlLiteral does. Without
                        // it, every vessel grouped by codice_vaso is offered.
                        if (GESTIONE_VASCHE) {
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' GROUP BY codice_vaso ");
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
                                String descrv = listas.get(o).getColumn_descr_vaso();
                                Double capacitav = listas.get(o).getColumn_capacita();
                                Double residuo = listas.get(o).getColumn_residuo();
                                Double giacenza = listas.get(o).getColumn_esi();
                                int idd = listas.get(o).getColumn_id();
                                // Vessels with an empty code are ignored. A code already in
                                // lista_1 is skipped with a toast, so this path never adds the
                                // same vessel twice.
                                if (!codice.equals("")) {
                                    int s = 0;
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                            s = s + 1;
                                        }
                                    }
                                    if (s == 0) {
                                        // Table 1 rows start with both quantities at 0.000 and the
                                        // invio flag true. Rows added to tables 3 and 4 start with
                                        // the flag false.
                                        lista_1.add(new ColumnTablePoolCompleta(idd, prodotto, "", codice,
                                                descrv, giacenza, residuo, "", "", "", "",
                                                null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                                FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "",
                                                null, null, "", "", "",
                                                0.0, "", "", "", "",
                                                "0.0", "0.0", "","","",
                                                capacitav
                                        ));
                                        table_vasca1.setItems(lista_1);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    } else {
                        // When several stock records come back, the litres of the last one are
                        // used. A bad record shows an alert, but the row is still added.
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "",
                                giacenza, 0.0, "", "", "", "",
                                null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "",
                                null,null, "", "", "",
                                0.0, "", "", "", "", "0.0", "0.0", "","","",
                                0.0));
                        table_vasca1.setItems(lista_1);
                    }
                }
            }
        }  catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    /**
     * Removes the selected row from lista_1. getSelectedIndex returns -1 when nothing is selected,
     * and that case is ignored.
     */
    @FXML
    void btnElimina1(ActionEvent event) {
        try {
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_1.remove(idriga);
                table_vasca1.setItems(lista_1);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    /**
     * Same vessel-picking flow as btnAggiungi1, but for the product already chosen in
     * editText_prodotto3, with no product popup. Rows go to lista_3 with the invio flag false.
     * With an empty field nothing is added, although the product lookups still run first.
     */
    @FXML
    void btnAggiungi3(ActionEvent event) {
        try {
            //estraggo tutti i vini con giacenza diversa da zero per un particolare tipo vino
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto3.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                // Only litre products, or kg products with a density, get vessel rows. Other
                // products get a single pool row whose quantities the user types.
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.getController();
                    if (GESTIONE_VASCHE) {
                        controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' GROUP BY codice_vaso ");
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
                                for (int i = 0; i < lista_3.size(); i++) {
                                    if (lista_3.get(i).getColumn_codiceVasca().equals(codice)) {
                                        s = s + 1;
                                    }
                                }
                                if (s == 0) {
                                    // Each new row starts at 0.000. salva later sums these rows
                                    // into qtaL3 and qtaKg3, which feed both the I2 movement and
                                    // its MX line.
                                    lista_3.add(new ColumnTablePoolCompleta(id, prodotto, "", codice,
                                            descr, giacenza, residuo, "", "", "", "",
                                            null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                            FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "",
                                            null, null, "", "", "", 0.0,
                                            "", "", "", "", "0.0", "0.0", "","","",capacita
                                    ));
                                    table_vasca3.setItems(lista_3);
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else {
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = 0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    lista_3.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "",
                            giacenza, 0.0, "", "", "", "",
                            null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                            FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "",
                            null,null, "","","",0.0,
                            "", "", "", "", "0.0", "0.0", "","","",0.0));
                    table_vasca3.setItems(lista_3);
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    /**
     * Removes the selected row of table 3, ignoring -1 for no selection. Only the form changes;
     * the database is written on save.
     */
    @FXML
    void btnElimina3(ActionEvent event) {
        try {
            int idriga = table_vasca3.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_3.remove(idriga);
                table_vasca3.setItems(lista_3);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    /**
     * Adds load vessels to table_vasca4 for the product in editText_prodotto4. With vessel
     * management on, the first search filter offers empty vessels plus those that table 1 empties
     * completely. The second offers non-group vessels with residue holding this product, or group
     * vessels with residue.
     */
    @FXML
    void btnAggiungi4(ActionEvent event) {
        try {
            //estraggo tutti i vini con giacenza diversa da zero per un particolare tipo vino
            List<Integer> id_vasca = new ArrayList<>();
            //creo la lista delle vasche che sono statte precedentemente assegnate con giacenza totale
            for (int i=0;i<lista_1.size();i++){
                // A table 1 row counts as emptied when its qtaL equals its giacenza exactly, as
                // doubles. Giacenza 500.0 with qtaL 500.0 adds the row's id; qtaL 499.999 does
                // not.
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if (val==val2){
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto4.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.getController();
                    if (GESTIONE_VASCHE) {
                        // With emptied ids 7 and 9 the first filter becomes " WHERE giacenza=0  OR
                        // id=7  OR id=9  GROUP BY codice_vaso".
                        String src=" WHERE giacenza=0 ";
                        for (int i=0;i<id_vasca.size();i++){
                            src=src+" OR id="+id_vasca.get(i)+" ";
                        }
                        src= src+" GROUP BY codice_vaso";
                        controller2.setSearch(src, " WHERE (residuo>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' AND flg_gruppo='0') OR (residuo>0 AND flg_gruppo='1') GROUP BY codice_vaso ");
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
                                for (int i = 0; i < lista_4.size(); i++) {
                                    if (lista_4.get(i).getColumn_codiceVasca().equals(codice)) {
                                        s = s + 1;
                                    }
                                }
                                if (s == 0) {
                                    lista_4.add(new ColumnTablePoolCompleta(id, prodotto, "", codice,
                                            descr, giacenza, residuo, "", "", "", "",
                                            null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                            FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "",
                                            null, null, "", "", "", 0.0,
                                            "", "", "", "", "","","","","",capacita
                                    ));
                                    table_vasca4.setItems(lista_4);
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else {
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = 0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    lista_4.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "",
                            giacenza, 0.0, "", "", "", "",
                            null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                            FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "",
                            null,null, "", "", "", 0.0,
                            "", "", "", "", "", "", "","","",0.0));
                    table_vasca4.setItems(lista_4);
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    /**
     * Removes the selected load row, ignoring -1. Its vessel movement disappears from the next
     * save, because insert_update rebuilds everything from the lists.
     */
    @FXML
    void btnElimina4(ActionEvent event) {
        try {
            int idriga = table_vasca4.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_4.remove(idriga);
                table_vasca4.setItems(lista_4);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    /**
     * Reads GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI, binds each column to a row
     * property, installs editing cells and commit handlers, resets the form and loads the list.
     * Any exception, including a missing parameter that cannot be unboxed, stops setup at that
     * point with an alert, leaving later columns and listeners unconfigured.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");            
            
            //dichiaro le tabelle 
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));  
            // PropertyValueFactory resolves these names by reflection on the row class. Each
            // string must match a property or getter there, or the column shows nothing without
            // throwing.
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));
        
            // The checked column uses CheckBoxTableCell, so the tick is drawn as a checkbox
            // instead of the text true/false.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<>();
                }
            });

            column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));        
            column_idvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));        
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));        
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));        
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            // column_capacitavasca1 is bound to the residuo property; the vessel capacity appears
            // in column_capacita1.
            column_capacitavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_prodotto1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));   
            column_prodottodescr1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));   
            column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));        
            column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));        
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));        
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_montegradi.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_montegradi"));  
            column_gradoacidita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gradoacidita"));  
            column_tenorezucchero1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));  
            column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));  

            column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));        
            column_idvasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));        
            column_codicevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));        
            column_descrizionevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));        
            column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));        
            column_residuovasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));        
            column_qtavascaKg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));        
            column_qtavascaL3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));        
            column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));        

            column_invio4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));        
            column_idvasca4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));        
            column_codicevasca4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));        
            column_descrizionevasca4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));        
            column_giacenzavasca4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_giacenza"));        
            column_residuovasca4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_residuo"));                
            column_qtavascaKg4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));        
            column_qtavascaL4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));        
            column_capacita4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            
            // All three product fields start editable. A search selection locks them until a new
            // operation, a save or a delete.
            editText_prodotto4.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            
            // The form is cleared and reset before refreshLista, so it is blank even when the list
            // load fails.
            clearCampi();

            resetta();

            refreshLista();

            // Without vessel management the stock and residue columns are hidden, matching the
            // commit handlers, which then skip their checks.
            if (GESTIONE_VASCHE == false){
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca3.setVisible(false);                
                column_giacenzavasca4.setVisible(false);
                column_residuovasca3.setVisible(false);            
                column_residuovasca4.setVisible(false);
                column_capacitavasca1.setVisible(false);
                }
            
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };   
            
            // Each factory creates a new cell on every call, so one factory object can serve
            // several columns. Tables 1 and 3 share the unload cell, table 4 the load cell.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleScarico3("");
                }
            };            
                        
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }
            };                                

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDoubleString = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleString();
                }
            }; 
            
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellDoublePool = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoublePoolCompleta();
                }
            };                             

            // Every combo cell receives lista_cmbx_tenorezucchero, which riempiTenoreZucchero
            // fills further down in this method.
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellCombobox = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new ComboBoxCell(lista_cmbx_tenorezucchero);
                    }
            };             
            
            column_invio1.setCellFactory(invioflag);
            // Commit handlers are the only path from a typed cell value into the row object. salva
            // and insert_update read quantities, titles and flags from those objects.
            column_invio1.setOnEditCommit((t) -> setColumnInvioKg(t)); 

            // The kg and litres columns of table 1 go through the unload handlers, which check
            // stock and fill the opposite unit.
            column_qtaKg1.setCellFactory(scarico);
            column_qtaKg1.setOnEditCommit((t) -> handleScaricoKg(t));             

            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit((t) -> handleScaricoLAlt(t));             
                        
            column_titoloalcolpot1.setCellFactory(cellDoubleString);
            // Titles and acidity are stored as the typed strings. salva later rejects "", "0" and
            // "0.0" for the two table 1 titles.
            column_titoloalcolpot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcolpot(t.getNewValue());
                }
            });                

            column_titoloalcoleff1.setCellFactory(cellDoubleString);
            column_titoloalcoleff1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcoleff(t.getNewValue());
                }
            });   
            
             column_gradoacidita1.setCellFactory(cellDoubleString);
            column_gradoacidita1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_gradoacidita(t.getNewValue());
                }
            });                   
            
             column_montegradi.setCellFactory(cellDoubleString);
            column_montegradi.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_montegradi(t.getNewValue());
                }
            });  

            // The chosen CodiceDescrizione, or null for the blank first entry, is stored on the
            // row.
            column_tenorezucchero1.setCellFactory(cellCombobox);
            column_tenorezucchero1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_tenorezucchero(t.getNewValue());
                }
            }); 
            
            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit((t) -> setColumnInvioScarico(t));  

            column_qtavascaKg3.setCellFactory(scarico);
            // Calls scaricoControlloKg directly; a JSONException from the product lookup is only
            // logged, and the row keeps its old values.
            column_qtavascaKg3.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t
                ) {
                    try {
                        scaricoControlloKg(t);
                    } catch (JSONException ex) {                      
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                }
            });             

            column_qtavascaL3.setCellFactory(scarico);
            column_qtavascaL3.setOnEditCommit((t) -> handleScaricoL(t));             
    
            column_invio4.setCellFactory(invioflag);
            column_invio4.setOnEditCommit((t) -> setColumnInvioCarico(t));             

            column_qtavascaKg4.setCellFactory(carico);
            // Same direct call for the load kg column, with the residue check of
            // caricoControlloKg.
            column_qtavascaKg4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t
                ) {
                    try {
                        caricoControlloKg(t);
                    } catch (JSONException ex) {                      
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);    
                        }
                }
            });        

            column_qtavascaL4.setCellFactory(carico);
            column_qtavascaL4.setOnEditCommit((t) -> handleCaricoL(t)); 
            
            // Fills the shared combo list from sian_t_tenore_zuccheri. Its failure is caught by
            // the outer handler, like any other setup error.
            riempiTenoreZucchero();
            
            dtp_data.setValue(LocalDate.now());
       
            Utility util;
            util = FXMLDocumentController.util;
            
            util.addTextLimiter(note, 250);
          
            // Each product field opens its search popup when its text becomes a single character.
            // Picking a product writes the full code and locks the field; cancelling clears it.
            editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> searchProdottoTwo(observable, oldValue, newValue));
            
            editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> searchProdottoThree(observable, oldValue, newValue));            

            editText_prodotto4.textProperty().addListener((observable, oldValue, newValue) -> searchProdottoFour(observable, oldValue, newValue));

        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
             }

    }

    /**
     * Hides the SIAN widgets and resets the id text to "0", the value insert_update reads as "no
     * SIAN id". resetta does not touch these controls, so callers run both.
     */
    public void clearCampi(){

        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
                
        check_idSian.setText("0");
        check_idSian.setSelected(false);
        
    }

    /**
     * Loads tenore_zucchero codes and descriptions into the combo list after a leading null entry.
     * A server error shows an alert and leaves only the null entry. A bad record shows an alert
     * and stops, keeping the entries read before it.
     */
    private void riempiTenoreZucchero() throws JSONException {
           
        lista_cmbx_tenorezucchero.clear();
        lista_cmbx_tenorezucchero.add(null);
        
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<String[][]> jsonEsterno = new ArrayList<String[][]>();
        List<Boolean> lastID = new ArrayList<>();
        
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");
        String sqlJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);            

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + sqlJson);  

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);                   
                    lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));                    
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
     * Runs inside the save task and reports only through wd.labelWord. It sums the three tables,
     * validates the unload and load products, and decides whether MX documents must be written. It
     * then creates the unload (SCA) and load (CAR) documents and finally calls insert_update.
     * Every failure leaves "#ERR" text and returns before insert_update runs.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException{
        //vasca1 scarico
        String prodotto1="";
        String prodotto2="";
        String prodotto3="";
        String prodotto4="";
        String titoloalcoltot1="";
        String titoloalcolpot1="";
        String titoloalcoleff1="";
        String num_prot1="";
        String ente_cert1="";
        String data_ido1="";
        String tenore_zucchero1="";
        String tenore_zucchero3="";
        String titoloalcoltot2="";
        String titoloalcoltot3="";
        String titoloalcolpot2="";
        String titoloalcolpot4="";
        String titoloalcoleff4="";
        String grado_acidita="";
        String montegradi="";
        String perc_igp1="";
        String perc_igp2="";
        String perc_igp3="";
        String note="";
        String data_operazione="";
        String temp_double="";
        double qtaL1=0.0;
        double qtaKg1=0.0;
        double qtaL4=0.0;
        double qtaKg4=0.0;
        double qtaL3=0.0;
        double qtaKg3=0.0;
        String invio_sian_oper="";
        String esonero_deroga="";
        String num_doc_giust="";
        String data_doc_giust="";
        
        prodotto2=editText_prodotto2.getText().trim();
        prodotto3=editText_prodotto3.getText().trim();
        prodotto4=editText_prodotto4.getText().trim();
        note=this.note.getText().trim();

        titoloalcolpot4=editText_titolo_alcol_pot4.getText().trim();
        titoloalcoleff4=editText_titolo_alcol_eff4.getText().trim();

        grado_acidita=editText_gradoacidita4.getText().trim();

        montegradi=editText_montegradi4.getText().trim();

        // Totals feed insert_update and the MX lines for products 3 and 4. Two table 3 rows of 200
        // L and 300 L give qtaL3 = 500.0.
        for(int i=0;i<lista_1.size();i++){

            qtaKg1+=(lista_1.get(i).getColumn_qtaKg());
            qtaL1+=(lista_1.get(i).getColumn_qtaL());

        }
        for(int i=0;i<lista_4.size();i++){

            qtaKg4+=(lista_4.get(i).getColumn_qtaKg());
            qtaL4+=(lista_4.get(i).getColumn_qtaL());

        }
        for(int i=0;i<lista_3.size();i++){

            qtaKg3+=(lista_3.get(i).getColumn_qtaKg());
            qtaL3+=(lista_3.get(i).getColumn_qtaL());

        }
        
        
        LocalDate dat = dtp_data.getValue();
        if (dat != null) {
            data_operazione= dat.toString();
           
        }
        
        // Up to 20 blocking messages are collected. The save stops as soon as the first slot is
        // filled.
        String[] campi_vuoti = new String[20];
        int count=0;       

     
        // Every table 1 row needs a product, potential and effective titles other than "", "0" and
        // "0.0", and a sian_cod_stato_fisico equal to "1", taken from the last record of its SIAN
        // data.
        for(int i=0;i<lista_1.size();i++){
            prodotto1=(lista_1.get(i).getColumn_prodotto());
            if(prodotto1.equals("")){
                campi_vuoti[count]="(Prodotto Scarico) Campo bloccante ";
                count++;
            }else{
                //controllo veloce del prodotto
                String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                String stato_fisico="";
                String atto_certificato="";
                String classificazione="";
                for(int k=0;k<ret.length();k++){
                    JSONObject obj=ret.getJSONObject(k);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    atto_certificato=obj.getString("sian_atto_certificato");
                    classificazione=obj.getString("sian_classificazione");
                }
                String titolo_potenziale=(lista_1.get(i).getColumn_titoloalcolpot());
                String titolo_eff=(lista_1.get(i).getColumn_titoloalcoleff());
                if(titolo_eff.equals("0") || titolo_eff.equals("") || titolo_eff.equals("0.0")){
                    campi_vuoti[count]="(Titolo Alcol Eff Scarico) Campo bloccante";
                    count++;
                }
                if(titolo_potenziale.equals("0") || titolo_potenziale.equals("") || titolo_potenziale.equals("0.0")){
                    campi_vuoti[count]="(Titolo Alcol Pot Scarico) Campo bloccante";
                    count++;
                }    
                if(!stato_fisico.equals("1")){
                    campi_vuoti[count]="(StatoFisico Scarico) Campo bloccante";
                    count++;
                }   

            } 

        }
        
        // The load product is mandatory and must have a non-empty sian_cod_stato_fisico. Unlike
        // table 1, no particular value is required.
        if(prodotto4.equals("")){
            campi_vuoti[count]="(Prodotto Carico) Campo bloccante ";
            count++;
        }else{
             //controllo veloce del prodotto
                String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);
                JSONArray ret=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                String stato_fisico="";
                String atto_certificato="";
                String classificazione="";
                for(int i=0;i<ret.length();i++){
                    JSONObject obj=ret.getJSONObject(i);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    atto_certificato=obj.getString("sian_atto_certificato");
                    classificazione=obj.getString("sian_classificazione");
                }

                if(stato_fisico.equals("")){
                    campi_vuoti[count]="(Stato Fisico Carico) Campo bloccante";
                    count++;
                }  
            
        }
    //////////////////////////////////////////// controllo collegamento mexal////////////////////////////////////////
        HashMap lis;
        // Every key below is read with toString, so each must exist in the parameters.
        lis = FXMLDocumentController.util.getParameters();

        String collegamento_mexal=lis.get("MEXAL_COLLEGAMENTO").toString();
        Boolean RICHIESTA_DOCMEXAL_MODIFICA=Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String collegamento_prodotto_conf=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
        String SIGLA_WBS_MEXAL_SC=lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR=lis.get("SIGLA_WBS_MEXAL_CR").toString();

        Boolean collegamento_wbsmexallotti=Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString()); 


          ///////////////////////////////////////fine/////////////////////////////////////////////////
        //controllo se ci sono stati problemi in inserimento, l'operazione non va avanti
        if(campi_vuoti[0]!=null){

            // Messages are joined in the order found, each followed by \r\n. A table 1 row without
            // an effective title plus an empty load product gives "#ERR:" followed by the row
            // message and then the load message.
            StringBuilder builder = new StringBuilder();

            for(String s : campi_vuoti) {
                if(s!=null)
                    builder.append(s+"\r\n");
            }

            wd.labelWord="#ERR:"+builder.toString(); 
           return; 
        }         
///////////////////////////// mexal/////////////////////////
String ret="";            
String resulT="";           
docsMX = new ArrayList <>();

List<String> prodotto = new ArrayList <>();
List<Double> qta = new ArrayList <>();

List<String> lotto = new ArrayList <>();
List<Double> lotto_qta = new ArrayList <>();
List<String> iva_prodotto = new ArrayList <>();
// Documents are written for every new operation, and for any edit unless
// RICHIESTA_DOCMEXAL_MODIFICA is true and the user declined the overwrite. In that single case the
// operation's existing documents are loaded into docsMX, and insert_update links them again.
boolean scriviMexal=false;

 //controlla se è modifica e se richiede modifica                
if(RICHIESTA_DOCMEXAL_MODIFICA){
    if(flg_richiestamodificamexaldoc){
        scriviMexal=true;
    }else{
        if(flag_modifica){//modifica
            //prendo i documenti associati all'operazione
            docsMX=FXMLDocumentController.ricerca.getDocumentiFromID(""+idRowSelected);         
        }else{//insert
            scriviMexal=true;
        } 
    }
}else{
    scriviMexal=true;
}


if(scriviMexal){
    
/////////////////////////////SCARICO PRODOTTI VASCA 1/////////////////////    
    
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();                   

            // Each table 1 row whose product checkArtMexal reports as linked (count above 0) gives
            // one document line, with no lot. The quantity is the row's litres for a litre product
            // and its kg otherwise. A "#ERR:" answer ends the save before any document exists.
            for(ColumnTablePoolCompleta liss : lista_1){ 
                String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
                String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa=FXMLDocumentController.ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());
                //controllo se è collegato
                resulT=FXMLDocumentController.sk1Comm.checkArtMexal(liss.getColumn_prodotto());                
                
                if(resulT.contains("#ERR:")){
                     wd.labelWord=resulT.trim();   
                    return;
                }else{
                    // Any other non-numeric answer makes parseInt throw. The task in lancio
                    // catches that and turns it into "#ERR:" text.
                    int collegato=Integer.parseInt(resulT);
                    if(collegato>0){
                        
                        String h="";
                        if(um.toLowerCase().equals("l")){
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                            qta.add(liss.getColumn_qtaL());
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }else{
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                            qta.add(liss.getColumn_qtaKg());
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }
                    }
                }      
            }   

/////////////////////////////SCARICO PRODOTTO 3 (stesso documento)/////////////////////  

                String categoria;
                String um;
                Double massa;

                // Product 3 joins the same unload document with its totals qtaL3 or qtaKg3. The
                // lookup runs even when its field is empty.
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                massa=FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto3);
                //controllo se è collegato
                resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
                if(resulT.contains("#ERR:")){
                     wd.labelWord=resulT.trim();   
                    return;
                }else{
                    int collegato=Integer.parseInt(resulT);
                    if(collegato>0){
                        
                        String h="";
                        if(um.toLowerCase().equals("l")){
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                            qta.add(qtaL3);
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }else{
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                            qta.add(qtaKg3);
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }
                    }
                     
                }      
               

            // The document is numbered by getNumeroDocumentoMX from the sigla, the movement type
            // and idRowSelected. createDocMX returns "#ERR" text or the document string; a string
            // is kept in docsMX and labelWord is emptied.
            if(prodotto.size()>0){
                //scarico
                String sigla=SIGLA_WBS_MEXAL_SC;
                String tipo_mov="SCA";
                String numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                
                wd.labelWord= FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,"ACET",lotto,iva_prodotto,lotto_qta,
                        idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                if(!wd.labelWord.contains("#ERR")){
                    docsMX.add(wd.labelWord);
                    wd.labelWord="";
                }                
            }

            // A non-empty labelWord here means the unload document failed. deleteDocMX runs on
            // docsMX, and its own error, if any, replaces the message.
            if(!wd.labelWord.equals("")){
                String trw=FXMLDocumentController.util.deleteDocMX(docsMX);
                if(trw.contains("#ERR")){
                    wd.labelWord=trw;                   
                } 
                return;
            } 
            
/////////////////////////////CARICO PRODOTTO/////////////////////             
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();
            
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto4);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                massa=FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto4);
                //controllo se è collegato
                resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto4);
                // An error at this point deletes the unload document already created and stored
                // in docsMX before returning.
                if(resulT.contains("#ERR:")){
                     // docsMX may already hold the unload document, so it is deleted before giving
                     // up. An error from that deletion takes the place of the lookup error.
                     String trw=FXMLDocumentController.util.deleteDocMX(docsMX);
                     if(trw.contains("#ERR")){
                         resulT=trw;
                     }
                     wd.labelWord=resulT.trim();   
                    return;
                }else{
                    int collegato=Integer.parseInt(resulT);
                    if(collegato>0){
                        
                        String h="";
                        if(um.toLowerCase().equals("l")){
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto4)));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto4));
                            qta.add(qtaL4);
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }else{
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto4)));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto4));
                            qta.add(qtaKg4);
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }
                    }
                    
                }      

            // The load document uses SIGLA_WBS_MEXAL_CR and type CAR. If it fails, every document
            // in docsMX, the unload one included, is deleted.
            if(prodotto.size()>0){
                //carico
                String sigla=SIGLA_WBS_MEXAL_CR;
                String tipo_mov="CAR";
                String numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                
                wd.labelWord= FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,"ACET",lotto,iva_prodotto,lotto_qta,
                        idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                if(!wd.labelWord.contains("#ERR")){
                    docsMX.add(wd.labelWord);
                    wd.labelWord="";
                }                
            }

            if(!wd.labelWord.equals("")){
                String trw=FXMLDocumentController.util.deleteDocMX(docsMX);
                if(trw.contains("#ERR")){
                    wd.labelWord=trw;                   
                } 
                return;
            } 
  
}

        // Reached only after validation and every MX step have passed. insert_update overwrites
        // labelWord with the server reply.
        insert_update(data_operazione,prodotto2,prodotto4,prodotto3,qtaKg1,qtaL1,qtaKg4,qtaL4,qtaKg3,qtaL3,titoloalcolpot4,titoloalcoleff4,grado_acidita,montegradi,note);

    }

    /**
     * Clears every input field and the three row lists and tables, sets the date to today, and
     * leaves edit mode with idRowSelected 0. The SIAN widgets and the editable state of the
     * product fields are left to clearCampi and the callers.
     */
    public void resetta(){
        //pulisco i campi        
        note.setText("");
   
       
        // Setting a product field to "" fires its listener, which does nothing for empty text, so
        // no popup opens.
        editText_prodotto2.setText("");
        editText_prodottodescrizione2.setText("");
        
        editText_prodotto3.setText("");
        editText_prodottodescrizione3.setText("");

        editText_prodotto4.setText("");
        editText_prodottodescrizione4.setText("");

        editText_titolo_alcol_pot4.setText("");
        editText_titolo_alcol_eff4.setText("");

        editText_gradoacidita4.setText("");

        editText_montegradi4.setText("");

        flag_modifica=false;
        dtp_data.setValue(LocalDate.now());
        
        lista_1.clear();
  
        lista_4.clear();
       
        lista_3.clear();

        
        table_vasca1.getItems().clear();
         
        table_vasca4.getItems().clear();

        table_vasca3.getItems().clear();

        table_vasca1.refresh();
        
        table_vasca4.refresh();

        table_vasca3.refresh();

        idRowSelected=0;
        note.setText("");

    }

    /**
     * Reads invio_sian_id and invio_sian_data of the operation and shows the SIAN widgets when the
     * id is above 0. The check is ticked only when the date is neither "", "0000-00-00" nor the
     * text "null"; the query already maps a zero date to NULL. A lookup error goes into
     * wd.labelWord.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException{
        List <String> tipoSQL = new ArrayList <>();
        List<String> strSQL = new ArrayList <>();
        List<List<String>> ret = new ArrayList <>();
        List<Boolean> lastID=new ArrayList <>();
        String str="";
        String data_select="";
        String[][] tipo_ins=null;
        String[][] valore=null;
        
        String ente_cert_vecchio="";
        String ente_cert="";
        lastID.add(false);
        String data_ido_vecchio="";
        int id_sian=0;
        
        
        String data_sian="";
        lastID.add(false);
        tipoSQL.add("select");  
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");
        str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);    
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0; i<arrayJson.length(); i++){
                JSONObject rec=arrayJson.getJSONObject(i);
                id_sian=rec.getInt("invio_sian_id");
                data_sian=rec.getString("invio_sian_data");
            }        
            if(id_sian>0){
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                // The id is stored as text because insert_update reads it back with
                // Integer.parseInt, both to reserve the SIAN row and to write it.
                check_idSian.setText(id_sian+"");
                 if(!data_sian.equals("")){

                     if(!data_sian.equals("0000-00-00")){

                         if(data_sian.equals("null")){
                             check_idSian.setSelected(false);
                         }else{
                             check_idSian.setSelected(true);
                         }
                     }else{
                         check_idSian.setSelected(false);
                     }
                 }else{
                     check_idSian.setSelected(false);
                 }                  
            }else{
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }  
        }else{
             wd.labelWord="#ERR:"+data_select; 
        }
    }

    /**
     * Rebuilds the form from a saved operation. One joined query returns a row per movement, and
     * tipo_mov with prod_stato decides where it goes: S/B rows add their vessels to lista_1, S/I1
     * fills field 2, S/I2 fills field 3 and lista_3, and C/F fills field 4, its titles and
     * lista_4. It ends by restoring the note and date and setting flag_modifica.
     */
    public void modifica(int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
        
        this.resetta();
        idRowSelected = rowID;              //prendiamo la riga corretta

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
        String data_ido_vecchio = "";

        // When called from modificaMovimentazione, which is already on the JavaFX thread, this
        // posted setIdSIAN runs only after modifica has finished.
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
        // The filter on z.azienda, z.sotto_az, z.icqrf and z.cod_committente makes the
        // gen_tipo_vino_ana join act as a match requirement. Movements whose product is not in the
        // current context's registry are not returned.
        strSQL.add("SELECT IFNULL(b.montegradi,0) AS montegradi,IFNULL(b.grado_acidita,0) AS grado_acidita,u.descrizione AS descr_cod_esonero_deroga,a.invio_sian_operazione,k.DESCRIZIONE AS descr_tenore_zucchero,"
                + "z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,"
                + "a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,"
                + "a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume "
                + "FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                + "LEFT JOIN sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero LEFT JOIN sian_t_causale_obbligo_deroga AS u ON a.cod_esonero_deroga=u.codice WHERE a.id=" + idRowSelected + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                + " AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            double qta_mov = 0.00;
            double litri = 0.00;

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
            String cod_prod_mx = "";
            String titolo_alcol_pot = "";
            String titolo_alcol_eff = "";
            String data_ido = "";

            String note = "";
            String prodottoMexal = "";
            int invio_sian_operazione = 0;
            String prodottoS = "";
            String esonero_deroga = "";
            String descr_esonero_deroga = "";
            String tenore_zucchero = "";
            String descr_tenore_zucchero = "";
            String prodottodescr = "";
            String data_documento_giust = "";
            String num_doc_giust = "";
            boolean relbool = false;
            String atto_cert = "";
            String data_oper = "";
            double massa = 0.00;
            int ls = 0;
            double grado_acidita = 0.00;
            double montegradi = 0.00;
            for (ls = 0; ls < arrayJson.length(); ls++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(ls);

                    tipo_mov = rec.getString("tipo_mov"); //tipo movimento (C,S)
                    prod_stato = rec.getString("prod_stato");
                    descrizione = rec.getString("descrizione");
                    cod_prod_mx = rec.getString("cod_prod_mx");
                    descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");

                    percigp = rec.getString("perc_igp");
                    qta_mov = rec.getDouble("qta");
                    litri = rec.getDouble("litri");
                    invio_sian_operazione = rec.getInt("invio_sian_operazione");
                    montegradi = rec.getDouble("montegradi");
                    grado_acidita = rec.getDouble("grado_acidita");
                    titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                    titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                    titolo_alcol_eff = rec.getString("titolo_alcol_eff");

                    id_mov = rec.getInt("id");
                    atto_cert = rec.getString("sian_atto_certificato");
                    num_prot = rec.getString("num_prot_ido");
                    ente_cert = rec.getString("ente_cert");
                    // Nullable text columns come back as the text "null" and are blanked with
                    // replace before use.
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

                    // Unload quantities are stored negative, so qta_mov is flipped for display; a
                    // stored -500 becomes 500.
                    if (tipo_mov.equals("S") && prod_stato.equals("B")) {        //scarico=S
                        qta_mov *= -1;
                        tipoSQL = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lastID.add(false);
                        // Fetches this movement's vessel movements with their vessel data. The
                        // inner GROUP BY gives one row per codice_vaso and context.
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,"
                                + "a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            double qta = 0.00;
                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            if (arrayo.length() > 0) {
                                int k = 0;
                                for (k = 0; k < arrayo.length(); k++) {
                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);
                                        qta = recr.getDouble("qta_mov");
                                        qta = qta * -1.00;
                                        int id = recr.getInt("id");

                                        JSONArray array = null;
                                        if (GESTIONE_VASCHE) {
                                            // Current stock and residue are read again for each
                                            // vessel. With vessel management, a group vessel must
                                            // match the product, num_prot_ido, ente_cert and
                                            // data_ido, while a plain vessel matches by id alone.
                                            // Several answers leave the last one; none leaves both
                                            // at 0.
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + escapeSqlLiteral(prodotto) + "' AND num_prot_ido='"
                                                    + escapeSqlLiteral(num_prot) + "' AND ente_cert='" + escapeSqlLiteral(ente_cert) + "' AND data_ido='" + escapeSqlLiteral(data_ido) + "' AND id=" + id + " AND flg_gruppo='1')"
                                                    + " OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                        } else {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0.00;
                                        double residuo_back = 0.00;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);

                                            // Stock is rounded to three decimals and residue to
                                            // two.
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }

                                        // Kg are rebuilt from litres: qta 500 with massa 1.2 gives
                                        // 600.000. A density of 0, or of 99 and above, keeps kg
                                        // equal to litres. KG_ROUNDUP then rounds up, as the
                                        // commit handlers do.
                                        double kg = 0.00;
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
                                        // The invio tick is restored from flg_invio_sian = 1 on
                                        // the vessel movement.
                                        lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"),
                                                giacenza_back, residuo_back, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "",
                                                "", String.valueOf(grado_acidita), montegradi + "", "", "", "", capacita));

                                    } catch (JSONException ex) {
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                        return;
                                    }
                                }
                            } else {
                                //non avendo vasche siamo costretti a prendere una giacenza di vini per capire la giacenza del pool
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0.00;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);

                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                // In this branch the vessel loop never ran. The litres column
                                // takes the movement litres and the kg column the movement
                                // quantity.
                                lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.00, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta_mov, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "",
                                        "", String.valueOf(grado_acidita), String.valueOf(montegradi), "", "", "", 0.00));
                            }
                        }

                    } else if (tipo_mov.equals("S") && prod_stato.equals("I1")) {
                        // I1 movements carry no quantities, so only the code and registry
                        // description are restored.
                        editText_prodotto2.setText(prodotto);
                        editText_prodottodescrizione2.setText(descrizione);

                    } else if (tipo_mov.equals("S") && prod_stato.equals("I2")) {
                        editText_prodotto3.setText(prodotto);
                        editText_prodottodescrizione3.setText(descrizione);

                        tipoSQL = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();

                        lastID.add(false);      //preparo il vettore

                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,"
                                + "a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");

                        tipoSQL.add("select");
                        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            double qta = 0.00;
                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            // lista_3 is cleared for each I2 movement, so only the vessels of the
                            // last such movement remain. lista_4 behaves the same for C/F rows.
                            lista_3.clear();
                            if (arrayo.length() > 0) {
                                int k = 0;
                                for (k = 0; k < arrayo.length(); k++) {
                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);
                                        qta = recr.getDouble("qta_mov");
                                        // Negated like the B rows, since I2 is also an unload.
                                        qta = qta * -1.00;
                                        int id = recr.getInt("id");

                                        JSONArray array = null;
                                        if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + escapeSqlLiteral(prodotto) + "' AND id=" + id + " AND flg_gruppo='1' )"
                                                    + " OR (id=" + id + " AND flg_gruppo='0' ) "
                                                    + "  GROUP BY id ", false);
                                        } else {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0.00;
                                        double residuo_back = 0.00;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);

                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        double kg = 0.00;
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
                                        lista_3.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"),
                                                giacenza_back, residuo_back, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "", "", "0.0", "0.0", "", "", "", capacita));

                                    } catch (JSONException ex) {
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                        return;
                                    }
                                }
                            } else {
                                //non avendo vasche siamo costretti a prendere una giacenza di vini per capire la giacenza del pool
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0.00;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);

                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                // Both stored litres and kg are negated here, so the form shows
                                // positive values for a pool without vessels.
                                lista_3.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.00, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(-litri, 3), FXMLDocumentController.util.MyMathRound(-qta_mov, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "",
                                        "", "0.0", "0.0", "", "", "", 0.00));
                            }
                        }

                    } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {   //carico
                        editText_prodotto4.setText(prodotto);
                        editText_prodottodescrizione4.setText(descrizione);
                        editText_titolo_alcol_pot4.setText(titolo_alcol_pot);
                        editText_titolo_alcol_eff4.setText(titolo_alcol_eff);
                        editText_gradoacidita4.setText(grado_acidita + "");
                        editText_montegradi4.setText(montegradi + "");

                        tipoSQL = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lastID.add(false);

                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,"
                                + "a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");

                        tipoSQL.add("select");
                        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            double qta = 0.00;
                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            lista_4.clear();
                            if (arrayo.length() > 0) {
                                int k = 0;
                                for (k = 0; k < arrayo.length(); k++) {
                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);
                                        // Load quantities are stored positive and used as they
                                        // are.
                                        qta = recr.getDouble("qta_mov");
                                        int id = recr.getInt("id");

                                        JSONArray array = null;
                                        if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + escapeSqlLiteral(prodotto) + "' AND id=" + id + " AND flg_gruppo='1' )"
                                                    + " OR (id=" + id + " AND flg_gruppo='0' ) "
                                                    + "  GROUP BY id ", false);
                                        } else {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0.00;
                                        double residuo_back = 0.00;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);

                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        double kg = 0.00;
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
                                        lista_4.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"),
                                                giacenza_back, residuo_back, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "", "", String.valueOf(grado_acidita), String.valueOf(montegradi), "", "", "", capacita));

                                    } catch (JSONException ex) {
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                        return;
                                    }
                                }
                            } else {
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0.00;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);

                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                lista_4.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.00, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta_mov, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "",
                                        "", String.valueOf(grado_acidita), String.valueOf(montegradi), "", "", "", 0.00));
                            }
                        }
                    }
                } catch (JSONException ex) {
                    // A JSON error on any movement stops the rebuild with flag_modifica still
                    // false, so a later save would insert a new operation rather than replace this
                    // one.
                    wd.labelWord = "#ERR" + ex.toString();
                    return;
                }
            }
            table_vasca1.setItems(lista_1);
            table_vasca4.setItems(lista_4);
            table_vasca3.setItems(lista_3);

            this.note.setText(note);
            // LocalDate.parse needs data_oper in ISO yyyy-MM-dd form. With no movement rows it is
            // still empty, and parse throws.
            dtp_data.setValue(LocalDate.parse(data_oper));

            // From here on salva and insert_update treat the save as a replacement of operation
            // idRowSelected.
            flag_modifica = true;

        } else {
            wd.labelWord = "#ERR" + data_select;
        }
    }

    /**
     * Prepares a value for a single-quoted SQL literal by doubling backslashes and then single
     * quotes, so ab'c\ becomes ab''c\\. null is returned unchanged.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

// </editor-fold>

    public boolean insert_update(String data_operazione, String prodotto2, String prodotto4, String prodotto3,
            double qtaKg1, double qtaL1, double qtaKg4, double qtaL4, double qtaKg3, double qtaL3,
            String titoloalcolpot4, String titoloalcoleff4, String grado_acidita4, String montegradi4, String note)
            throws IOException, JSONException, FileNotFoundException, URISyntaxException {
         
        // Builds the whole save as one ordered batch sent in a single request: the delete of the
        // old operation when editing, the c_operazioni insert, movements and vessel movements for
        // table 1, product 2, product 3 and product 4, the c_movimenti_mx links, and the SIAN
        // update. The server reply lands in wd.labelWord, and the returned boolean is always
        // false.
        int iterator = 0;
        boolean rt = false;
        FXMLDocumentController.util.getParameters();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String sqlText = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        // Row counts come from the table items, which are the lists bound to the tables with
        // setItems.
        int size1 = table_vasca1.getItems().size(); // <= esce dal tank
        int size4 = table_vasca4.getItems().size(); // <= entra nel tank
        int size3 = table_vasca3.getItems().size(); // <= esce dal tank

        // <editor-fold defaultstate="collapsed" desc=" MOVIMENTI VASCA 1 " > 
        //-------------------- 
        int mo = 2;
        // mo counts the fixed statements: the operation insert and its SET @id_oper, plus the
        // DELETE when editing.
        if (this.flag_modifica) {
            mo = 3;
        }

        int idsi = 0;
        // idsi reserves a row for the closing SIAN UPDATE. It uses the same test as the final
        // block, so the two must stay in step.
        if (Integer.parseInt(this.check_idSian.getText()) > 0) {
            idsi = 1;
        }

        //-----------------------------------------------
        //entra nella vasca 4
        int mas2 = 0;
        double massa, volume_nominale;
        massa = volume_nominale = 0.0;
        String stato_fisico = "";
        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto4);
        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);
        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        // Precedence reads this as (massa > 0 and unit kg) or unit litres. The same test later
        // decides whether vessel movements are written, so the reserved and written counts agree.
        if (massa > 0 && um.toLowerCase().equals("kg")
                || um.toLowerCase().equals("l")) {
            mas2 = mas2 + 2 + size4;//scarico generico + scaricod di ogni vaso entrato
        } else {
            mas2 = mas2 + 2;//scarico generico + scarico del vaso cisterna in vaso vinario
        }

        //-----------------------------------------------
        //uscita dalla vasca 1
        int mas = 0;
        // Each table 1 row is classified with its own product's unit and density, not the load
        // product's.
        for (int i = 0; i < size1; i++) {

            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (massa > 0 && um.toLowerCase().equals("kg")
                    || um.toLowerCase().equals("l")) {
                mas = mas + 3;//scarico generico + id movimento + scarico da vasca
            } else {
                mas = mas + 2;//scarico generico + id movimento
            }
        }

        //-----------------------------------------------
        //esce dalla vasca 3
        int mas3 = 0;
        // Product 3 reserves rows only when its field is filled, matching the block that writes
        // it.
        if (!prodotto3.equals("")) {
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (massa > 0 && um.toLowerCase().equals("kg")
                    || um.toLowerCase().equals("l")) {
                mas3 = mas3 + 2 + size3;//scarico generico + scaricod di ogni vaso
            } else {
                mas3 = mas3 + 2;//scarico generico + id movimento
            }
        }
        //-----------------------------------------------
        //vasca 2
        int mas4 = 0;
        if (prodotto2.equals("")) {
            mas4 = 0;
        } else {
            mas4 = 1;
        }

        // Worked count for a new operation with two litre rows in table 1, product 2 set, product
        // 3 with one vessel, product 4 with one vessel, no documents and no SIAN id: mas2 3 + mo 2
        // + 0 + 0 + mas 6 + mas3 3 + mas4 1 = 15, which equals the iterator steps below. A
        // statement added without raising this count throws ArrayIndexOutOfBoundsException.
        int num_righe = mas2 + mo + this.docsMX.size() + idsi + mas + mas3 + mas4;
        tipo_ins = new String[num_righe][40];
        valore = new String[num_righe][40];

        //-------------------- 
        if (this.flag_modifica) {
            // Editing deletes the old c_operazioni row and inserts a new one, so a replaced
            // operation gets a new id.
            strSQL.add("DELETE FROM c_operazioni WHERE id=" + this.idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";

            lenghtBidimensionalArray.add(0);
            iterator++;
        } //-------------------- 
        // Each sqlUtil call leaves its statement, types, values, lengths and lastID flags in
        // sqlUtil's lists. The code copies them right after every call, before making the next
        // one.
        FXMLDocumentController.sqlUtil.insert_c_operazioni(
                FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                "AC",
                data_operazione,
                "0", "",
                "0", "0", "0", "0",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "0", FXMLDocumentController.GLOBAL_CODCOMM,
                "", note, "1", "", "", "", "0", "", "", "", "");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        //-------------------- 
        lastID.add(false);
        tipoSQL.add("insert");
        // @id_oper captures the new operation's id for every following movement and link. It must
        // come straight after the insert, before any other insert changes LAST_INSERT_ID.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

        String cod_prod_mx = "";
        String res = "";

        for (int k = 0; k < size1; k++) {
            //scarico da vasca 1

            String prodotto1 = table_vasca1.getItems().get(k).getColumn_prodotto();
            //gestione entità MX
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            // The MX product code is stored on the movement, with the text "null" blanked.
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico = "";
            //--------------------
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            // Unload rows are written as negative kg and litres with state "B"; modifica negates
            // them back.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto1,
                    "", "", "",
                    "0",
                    (-1.0 * table_vasca1.getItems().get(k).getColumn_qtaKg()) + "",
                    (-1.0 * table_vasca1.getItems().get(k).getColumn_qtaL()) + "",
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "B",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx,
                    "",
                    table_vasca1.getItems().get(k).getColumn_percigp(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoltot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcolpot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoleff(),
                    "",
                    table_vasca1.getItems().get(k).getColumn_gradoacidita(),
                    table_vasca1.getItems().get(k).getColumn_montegradi(), "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //-------------------- 
            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov is set again after each movement insert, so every vessel movement must
            // directly follow its own movement and SET.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;

            // Vessel movements are written only for litre products or kg products with a density,
            // exactly the rows that mas counted as 3.
            if (massa > 0 && um.toLowerCase().equals("kg")
                    || um.toLowerCase().equals("l")) {
                //Write table gen_vasi_vinari_mov
                //flg_invio or not
                int flg_invio = 0;
                if (table_vasca1.getItems().get(k).getColumn_invio()) {
                    flg_invio = 1;
                }
                //con entita mx stesso codice vino

                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        table_vasca1.getItems().get(k).getColumn_id() + "",
                        "0", "AC", prodotto1,
                        (-1.0 * table_vasca1.getItems().get(k).getColumn_qtaL()) + "",
                        FXMLDocumentController.GLOBAL_ICQRF,
                        FXMLDocumentController.GLOBAL_CODCOMM,
                        flg_invio + "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

        }
        // Product 2 gets a single "I1" movement with zero quantities and no SET @id_mov, which is
        // why mas4 reserves one row.
        if (!prodotto2.equals("")) {
            //movimento vasca 2
            FXMLDocumentController.sqlUtil.insert_c_movimenti(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto2,
                    "", "", "",
                    "0",
                    "0",
                    "0",
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "I1",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    "", "", "", "", "", "", "", "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }
        // </editor-fold> 

        // <editor-fold defaultstate="collapsed" desc=" MOVIMENTI VASCA 3 " > 
        if (!prodotto3.equals("")) {
            //con entita mx shift codice vino                    
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
            // Product 3 is written as one "I2" movement carrying the negated totals qtaKg3 and
            // qtaL3, followed by one vessel movement per table 3 row with that row's negated
            // litres.
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico = "";
            //------
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            //--------------------  
            FXMLDocumentController.sqlUtil.insert_c_movimenti(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto3,
                    "", "",
                    "",
                    "0",
                    (-1 * qtaKg3) + "",
                    (-1 * qtaL3) + "",
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "I2",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx, "", "", "", "", "", "", "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //-------------------- 
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;                    

            // mas3 reserved 2 + size3 rows only under this same test; otherwise just the movement
            // and its SET are written.
            if (massa > 0 && um.toLowerCase().equals("kg")
                    || um.toLowerCase().equals("l")) {
                
                for (int i = 0; i < size3; i++) {
                    //scarico dal vaso con es                
                    int flg_invio = 0;
                    if (lista_3.get(i).getColumn_invio()) {
                        flg_invio = 1;
                    }
                    
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_mov",
                            lista_3.get(i).getColumn_id() + "",
                            "0", "AC", prodotto3,
                            (-1.0 * lista_3.get(i).getColumn_qtaL()) + "",
                            FXMLDocumentController.GLOBAL_ICQRF,
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            flg_invio + "");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;

                }
            }

        }// </editor-fold> 

        ///carico nella vasca 4
        // <editor-fold defaultstate="collapsed" desc=" MOVIMENTI VASCA 4 " > 
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto4);
        // The load movement carries the table 4 totals as positive kg and litres, state "F", and
        // the titles, acidity and montegradi from the form fields rather than from the rows.
        if (!res.equals("#ERR")) {
            cod_prod_mx = res.replace("null", "");
        }
        stato_fisico = "";
        //--------------------
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto4);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0.0;
        volume_nominale = 0.0;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        
        FXMLDocumentController.sqlUtil.insert_c_movimenti(
                FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                "@id_oper",
                "C",
                prodotto4,
                "", "", "",
                "0",
                qtaKg4 + "",
                qtaL4 + "",
                stato_fisico,
                FXMLDocumentController.GLOBAL_ICQRF,
                "F",
                "0",
                FXMLDocumentController.GLOBAL_CODCOMM,
                cod_prod_mx,
                "", "",
                "", titoloalcolpot4,
                titoloalcoleff4, "",
                grado_acidita4,
                montegradi4,
                "", "", "");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        //-------------------- 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

        if (massa > 0 && um.toLowerCase().equals("kg")
                || um.toLowerCase().equals("l")) {
            // Each table 4 row becomes a positive vessel movement of its litres, flagged with its
            // invio tick.
            for (int i = 0; i < size4; i++) {
                //carico dal vaso solo se presente                
                //Write table gen_vasi_vinari_mov
                //flg_invio or not
                int flg_invio = 0;
                if (lista_4.get(i).getColumn_invio()) {
                    flg_invio = 1;
                }
                //con entita mx stesso codice vino                                          
                
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        lista_4.get(i).getColumn_id() + "",
                        "0", "AC", prodotto4,
                        lista_4.get(i).getColumn_qtaL() + "",
                        FXMLDocumentController.GLOBAL_ICQRF,
                        FXMLDocumentController.GLOBAL_CODCOMM,
                        flg_invio + "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

            }
        }

        // </editor-fold>
        //documenti entita MX: sigla|serie|numero|data|tipo_mov|causale|magazzino
        for (int i = 0; i < docsMX.size(); i++) {
            // Each docsMX entry is split on "|" into sigla, serie, numero, data, tipo_mov, causale
            // and magazzino. Numeric parts go through Double.parseDouble and floor, so "3.0" gives
            // 3. The date is cut by character positions and must begin in yyyy-MM-dd form.
            String[] trArray = docsMX.get(i).trim().split("\\|");//riga rapporto trasformazione
            String sigla = trArray[0];
            int serie = (int) Math.floor(Double.parseDouble(trArray[1]));
            int numero = (int) Math.floor(Double.parseDouble(trArray[2]));
            int causale = (int) Math.floor(Double.parseDouble(trArray[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(trArray[6]));
            String anno = trArray[3].substring(0, 4);//2018
            String mese = trArray[3].substring(5, 7);//2018-05-24 --> 05
            String gg = trArray[3].substring(8, 10);//2018-05-24 --> 24
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = trArray[4];
            
            //scarico
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "@id_oper",//associato all'operazione
                    sigla,
                    serie + "",
                    numero + "",
                    data,
                    causale + "",
                    magazzino + "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", // one "" too many dropped (13 blank columns)
                    tipo_mov,
                    FXMLDocumentController.GLOBAL_CODCOMM);

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

        }
//-------------------- 
        if (Integer.parseInt(this.check_idSian.getText().trim()) > 0) {
            lastID.add(false);
            tipoSQL.add("update");
            boolean er = this.check_idSian.isSelected();
            String hj = "UPDATE c_operazioni SET invio_sian_id=";
            if (er) {
                //metti id invio e data invio attuale
                hj = hj + Integer.parseInt(this.check_idSian.getText())
                        + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            } else if (!er && !this.controlIfChangeDate) {
                //metti id invio e data invio attuale
                hj = hj + Integer.parseInt(this.check_idSian.getText())
                        + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            } else if (!er && this.controlIfChangeDate) {
                //azzera id invio e data invio
                hj = hj + "0,invio_sian_data='0000-00-00' ";
            }
            hj = hj + "WHERE id=@id_oper";
            strSQL.add(hj);

            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
        }

        // The batch goes out with "ON", its parameter rows and lengths. The reply replaces
        // labelWord, so a server failure must contain "#ERR" to reach the error branch of the end
        // notification.
        String strJson = FXMLDocumentController.util.makeStringJsonDB(
                "ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        wd.labelWord = data_select;

        return rt;
    }

    /**
     * Deletes an operation in three steps: removes each linked MX document, reads the operation's
     * SIAN id, code and date, then deletes the c_operazioni row. When the operation had a SIAN id,
     * a bare row of type "C" with that id, code and date is inserted again. Every path returns
     * false, so results are read from wd.labelWord.
     */
    public boolean elimina(int id_delete) throws IOException,JSONException,FileNotFoundException, URISyntaxException
    {
        int id_sian_deri=0;
        String cod_oper_de="";
        List<String>tipoSQL=new ArrayList<>();
        List<String>strSQL=new ArrayList<>();
        List<Integer>lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean>lastID=new ArrayList<>();
        String str="";
        String data_select="";
        String tipo_ins[][]=null;
        String valore[][]=null;
        String strJson="";
        JSONArray arrayJson;
        JSONObject rec;
        String data_oper="";
        
         List<String>noteRapida=new ArrayList<>();
        List<String>noteValue=new ArrayList<>();
          strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
             
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            /*eliminare movimento sul db mexal*/
            lastID.add(false);
            // MX documents are removed before any local change. A failure stops there: documents
            // already deleted stay deleted and the operation remains.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:"))
            {
                if(!data_select.equals("[]"))
                {
                     arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++)
                    {
                        try
                        {
                            int mx_num[]=new int[1];
                            String mx_data[]=new String[1];;
                            String mx_cod_cli[]=new String[1];;
                            String mx_sigla[]=new String[1];;
                            int mx_ser[]=new int[1];;
                            int mx_mag[]=new int[1];;
                            
                               rec=arrayJson.getJSONObject(i);
                               mx_sigla[0]=rec.getString("mx_doc_sigla");
                               // Dashes are stripped from the date, so yyyy-MM-dd becomes yyyyMMdd
                               // for deleteDocMexal.
                               mx_data[0]=rec.getString("mx_doc_data").replace("-", "");
                               mx_mag[0]=rec.getInt("mx_doc_magazzino");
                               mx_num[0]=rec.getInt("mx_doc_num");
                               mx_ser[0]=rec.getInt("mx_doc_ser");
                               mx_cod_cli[0]=rec.getString("mx_doc_clifor");
                               
                               String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                               // A reply counts as success when it contains "#OK:" or, in any
                               // letter case, "DOCUMENTO NON TROVATO", so a document already gone
                               // does not block the deletion.
                               if((!err.contains("#OK:")) && (!err.toUpperCase().contains("DOCUMENTO NON TROVATO")))
                               {
                                   wd.labelWord="#ERR:"+err;
                                   // The first failing document stops the deletion, so the local
                                   // operation is kept with the error left in labelWord.
                                   return false;
                               }
                            
                        }
                        catch (JSONException ex) 
                        {
                            wd.labelWord="#ERR:"+ex.toString();  
                            return false;
                        }
                    } 
                }
               
               
            }
            else
            {
               wd.labelWord="#ERR"+data_select;
               return false; 
            }
      
              
            //Se esiste l'operazione a mezzo committente...
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(false);
        // The last record's values are kept. With no record, id_sian_deri stays 0 and no row is
        // inserted again.
        strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
        tipoSQL.add("select");
        strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:"))
        {
            arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++)
            {
               rec=arrayJson.getJSONObject(i);
               id_sian_deri=rec.getInt("invio_sian_id");
               cod_oper_de=rec.getString("cod_oper");
               data_oper=rec.getString("data_oper");
               
            }
            //Estraggo id_mov_
            int id_mov_=0;
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            lastID.add(false);
            // A failure of this movement lookup still stops the deletion before anything local is
            // removed.
            strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:"))
            {
                arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++)
                {
                   rec=arrayJson.getJSONObject(i);
                   id_mov_=rec.getInt("id"); 
                }
            }
            else
            {
               wd.labelWord="#ERR"+data_select;
               return false; 
            }
            
            
            
        }
        else
        {
           wd.labelWord="#ERR"+data_select;
           return false; 
        }
        

         //Elimina l'operazione e, se inviata al SIAN, ne reinserisce il riferimento
           
           strSQL=new ArrayList<>();
           tipoSQL=new ArrayList<>();
           lastID=new ArrayList<>();
           lenghtBidimensionalArray=new ArrayList<>();
           
           
           int iterator=0;
           // The parameter arrays hold one row for the DELETE, and a second row of 14 columns only
           // when the SIAN row is inserted again.
           if(id_sian_deri>0)
           {
               tipo_ins=new String[2][14];
               valore=new String[2][14];
           }
           else
           {
               tipo_ins=new String[1][14];
               valore=new String[1][14];
           }
           lastID.add(false);
           strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
           tipoSQL.add("delete");
           lenghtBidimensionalArray.add(0);
           tipo_ins[iterator][0]="";
           valore[iterator][0]="";
           iterator++; 
              
           if(id_sian_deri>0)
           {
                // The new row keeps only the context, code, date, type "C" and SIAN id, with zero
                // or empty MX fields. Its 14 types are string, date or int in column order.
                strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                tipoSQL.add("insert");
                lenghtBidimensionalArray.add(14);
                lastID.add(false);
                tipo_ins[iterator][0]="string";
                tipo_ins[iterator][1]="string";
                tipo_ins[iterator][2]="string";
                tipo_ins[iterator][3]="date";
                tipo_ins[iterator][4]="string";
                tipo_ins[iterator][5]="int";
                tipo_ins[iterator][6]="int";
                tipo_ins[iterator][7]="int";
                tipo_ins[iterator][8]="string";
                tipo_ins[iterator][9]="int";
                tipo_ins[iterator][10]="string";
                tipo_ins[iterator][11]="string";
                tipo_ins[iterator][12]="string";
                tipo_ins[iterator][13]="int";


                valore[iterator][0]=FXMLDocumentController.GLOBAL_AZIENDA;
                valore[iterator][1]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
                valore[iterator][2]=cod_oper_de;
                valore[iterator][3]=data_oper;
                valore[iterator][4]="";
                valore[iterator][5]="0";
                valore[iterator][6]="0";
                valore[iterator][7]="0";
                valore[iterator][8]="";
                valore[iterator][9]="0";
                valore[iterator][10]=FXMLDocumentController.GLOBAL_ICQRF;
                valore[iterator][11]=FXMLDocumentController.GLOBAL_CODCOMM;
                valore[iterator][12]="C";
                valore[iterator][13]=""+id_sian_deri;

                iterator++;
           }
           // Both statements go in one request. A successful reply also returns false and leaves
           // labelWord untouched for the end notification.
           strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
           data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
           if(!data_select.contains("#ERR:"))
           {
              return false; 
           }
           else
           {
               wd.labelWord="#ERR"+data_select;
               return false; 
           }
              
                
                
        
        
    }

    /**
     * Listener on editText_prodotto4. When the text becomes exactly one character, it opens the
     * product search limited to sian_cat_prodotto 35, 37, 38, 39 or 40, with an empty third
     * argument. A choice writes the code and description and locks the field. Closing without a
     * choice clears both and keeps the field editable.
     */
    private void searchProdottoFour(ObservableValue observable, String oldValue, String newValue)
    {
        try
        {
            if(!newValue.equals(""))
            {
                // Only the first character opens the popup. Further typing, or the setText of a
                // longer code, does not open it again.
                if(newValue.length()==1)
                {
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchProdottoController_2 controller =loader.getController();
                        String rt="";
                        controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=37) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=38) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=39) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=40)) "
                                ,rt);
                     
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                    //If codice==Empty allora il pulsante non è stato premuto, altrimento si ritornano i valori selezionati dal modal search_prodotto
                    String codice="";
                    String descr="";
                    String attoCert="";
                    String statoFisico="";
                    String anno="";
                    String capacitaL="";
                    String vino="";
                    codice=controller.getCodice();
                    descr=controller.getDesString();
                    attoCert = controller.getAttoCert();
                    statoFisico=controller.getStatoFisico();
                    anno = controller.getAnno();
                    capacitaL= String.valueOf(controller.getCapacita()); // was a plain assignment: getCapacita returns Double
                    vino= controller.getID();

                    if(!codice.equals(""))
                    {
                            editText_prodotto4.setText(codice);
                            editText_prodotto4.setEditable(false);
                            editText_prodottodescrizione4.setText(descr);




                    }
                    else
                    {
                       
                            editText_prodotto4.setText("");
                            editText_prodotto4.setEditable(true);
                            editText_prodottodescrizione4.setText("");

                    }
                    stage.close();
                }
            }     
            
        }
        catch(Exception ex) 
        {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        } 
        
    }

    /**
     * Same popup flow for editText_prodotto3, limited to sian_cat_prodotto 116 or 117. With vessel
     * management on, it passes ">0" as the third search argument, as btnAggiungi1 does.
     */
    private void searchProdottoThree(ObservableValue observable, String oldValue, String newValue)
    {
        try
        {
            if(!newValue.equals(""))
            {
                if(newValue.length()==1)
                {
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchProdottoController_2 controller = (SearchProdottoController_2)loader.getController();
                        String rt="";
                        if(GESTIONE_VASCHE)
                            rt=">0";
                     
                        // Uses the GESTIONE_VASCHE field, loaded in initialize, rather than
                        // reading the parameter again.
                        controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=116) OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)=117))) "
                                ,rt);
                     
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                       
                    String codice="";
                    String descr="";
                    String attoCert="";
                    String statoFisico="";
                    String anno="";
                    String capacitaL="";
                    String vino="";
                    codice=controller.getCodice();
                    descr=controller.getDesString();
                    attoCert = controller.getAttoCert();
                    statoFisico=controller.getStatoFisico();
                    anno = controller.getAnno();
                    capacitaL= String.valueOf(controller.getCapacita()); // was a plain assignment: getCapacita returns Double
                    vino= controller.getID();
                           
                    if(!codice.equals(""))
                    {
                            editText_prodotto3.setText(codice);
                            editText_prodotto3.setEditable(false);
                            editText_prodottodescrizione3.setText(descr);
                    }
                    else
                    {
                       
                            editText_prodotto3.setText("");
                            editText_prodotto3.setEditable(true);
                            editText_prodottodescrizione3.setText("");

                    }
                    stage.close();
                }
            }     
            
        }
        catch(Exception ex) 
        {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        } 
        
    }

    /**
     * Same popup flow for editText_prodotto2, limited to sian_cat_prodotto 130 and with no
     * third-argument filter.
     */
    private void searchProdottoTwo(ObservableValue observable, String oldValue, String newValue)
    {
        try
        {
            if(!newValue.equals(""))
            {
                if(newValue.length()==1)
                {
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchProdottoController_2 controller = (SearchProdottoController_2)loader.getController();
                        String rt="";
                        
                        controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=130)) ",rt);

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        
                        String codice="";
                        String descr="";
                        String attoCert="";
                        String statoFisico="";
                        String anno="";
                        String capacitaL="";
                        String vino="";
                        codice=controller.getCodice();
                        descr=controller.getDesString();
                        attoCert = controller.getAttoCert();
                        statoFisico=controller.getStatoFisico();
                        anno = controller.getAnno();
                        capacitaL= String.valueOf(controller.getCapacita()); // was a plain assignment: getCapacita returns Double
                        vino= controller.getID();
                           
                        if(!codice.equals(""))
                        {
                            editText_prodotto2.setText(codice);
                            editText_prodotto2.setEditable(false);
                            editText_prodottodescrizione2.setText(descr);
                        }
                        else
                        {
                            
                           editText_prodotto2.setText("");
                           editText_prodotto2.setEditable(true);
                           editText_prodottodescrizione2.setText("");
                         }
                        stage.close();
                }
            }     
            
        }
        catch(Exception ex) 
        {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        } 
        
    }

//CLICK PER EDIT CELL
    private void handleCaricoL(TableColumn.CellEditEvent t) 
    {
      // Commit wrapper for column_qtavascaL4. It passes the raw event to caricoControlloL and only
      // logs a JSONException, which leaves the row unchanged.
      try
      {
          caricoControlloL(t);
      }
      catch(JSONException ex) 
      {
         Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE,null,ex);
      }  
    }

    /**
     * Stores the invio tick of a table 4 row. insert_update turns it into flg_invio 1 or 0 on that
     * row's vessel movement.
     */
    private static void setColumnInvioCarico(TableColumn.CellEditEvent t)
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

  /**
   * Commit wrapper for column_qtavascaL3, running the unload stock check through
   * scaricoControlloL.
   */
  private void handleScaricoL(TableColumn.CellEditEvent t) 
    {
        try
        {
            scaricoControlloL(t);
        }
        catch(JSONException ex) 
        {
         Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE,null,ex);
        }  
    }

     /**
      * Stores the invio tick of a table 3 row for its vessel movement.
      */
     private static void setColumnInvioScarico(TableColumn.CellEditEvent t)
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    /**
     * Commit wrapper for column_qtaL1, the litres column of table 1. It runs the same
     * scaricoControlloL as table 3.
     */
    private void handleScaricoLAlt(TableColumn.CellEditEvent t) 
    {
      try
      {
          scaricoControlloL(t);
      }
      catch(JSONException ex) 
      {
         Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE,null,ex);
      }  
    }

    /**
     * Commit wrapper for column_qtaKg1, delegating to scaricoControlloKg and logging a
     * JSONException from the product lookup.
     */
    private void handleScaricoKg(TableColumn.CellEditEvent t) 
    {
        try
        {
             scaricoControlloKg(t);
           
        }
        catch(JSONException ex) 
        {
         Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE,null,ex);
        }  
    }

    /**
     * Stores the invio tick of a table 1 row. Table 1 rows start ticked, so unticking writes
     * flg_invio 0.
     */
    private static void setColumnInvioKg(TableColumn.CellEditEvent t)
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }
}
