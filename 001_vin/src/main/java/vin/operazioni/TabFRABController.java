/*
 * Drives a JavaFX form that records an "FR" cellar operation: product is taken out through two
 * discharge tables (lista_1, stored with product state B, and lista_2, stored with I1) and loaded
 * as one product into the vessels of a third table (lista_3, state F). Product searches and vessel
 * pickers fill the three lists, and the cell-edit handlers convert between litres and kilograms
 * through the product density while checking stock or free room. Saving runs salva inside a
 * WorkIndicatorDialog task: it validates, may write discharge and load documents to Mexal, then
 * calls insert_update, which sends one batched request that writes the operation. modifica reloads
 * a stored operation into the same lists and elimina deletes one. flag_modifica, idRowSelected and
 * the dialog's labelWord carry state between these steps.
 */
package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;

import org.json.JSONException;

import vin.Class.CertificazioneComboBox;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import org.json.JSONArray;
import org.json.JSONObject;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Uility.Utility;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;

/**
 * Form state lives in fields rather than being passed around: the three row lists, the id of the
 * operation being edited, and the work dialog whose labelWord carries the outcome from the
 * background task to its end callback. Most long-running work runs through wd.exec, and most
 * methods report failure by writing "#ERR:" text into wd.labelWord instead of throwing.
 */
@SuppressWarnings("Duplicates")
public class TabFRABController implements Initializable {

    /**
     * Key prefix for Wbs.openTabs, built once when the controller is created by joining the five
     * FXMLDocumentController GLOBAL_ values. The product-registry tab is stored under this prefix
     * plus "AnagProdotti.fxml", so each combination of those values gets its own tab entry.
     * Globals changed after construction are not reflected here.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
            + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM
            + FXMLDocumentController.GLOBAL_MAGAZZINO;

    /**
     * Discharge rows shown in table1. insert_update writes each one as an S movement with product
     * state B, and modifica refills the list from stored S/B movements, so these states must stay
     * paired.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * Discharge rows shown in table_scaricoS2_frab, written as S movements with product state I1
     * and reloaded by modifica from S/I1 movements.
     */
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    /**
     * Load vessels shown in table_caricoC_frab. Their quantities are summed in salva into the
     * single C/F movement of the load product, and each row also becomes its own vessel movement.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();

    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    //tenore zucchero
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();

    /**
     * Mexal documents tied to the save in progress, as "|"-separated strings. salva fills it,
     * either with newly created documents or with the ones already linked to the edited operation.
     * insert_update both counts its size when sizing the batch arrays and links each entry to the
     * new operation, so it must be set before insert_update runs.
     */
    List<String> docsMX = null;

    /**
     ********************************
     * ATTRIBUTES OPERAZIONI *
     ********************************
     */
    int idRowSelected = 0;

    @FXML
    public javafx.scene.control.Label label_Sian;

    @FXML
    private AnchorPane anchormaster;

    /**
     * The checkbox text holds the SIAN submission id of the loaded operation, "0" when there is
     * none. insert_update reads it with Integer.parseInt, so the text must stay a whole number.
     * Whether the box is ticked decides how the id and its date are rewritten on save.
     */
    @FXML
    public javafx.scene.control.CheckBox check_idSian;

    @FXML
    private TableView<ColumnTablePoolCompleta> table1; //Tabella vasche in fase di SCARICO
    //colonne dati tab 1
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;

    @FXML
    public javafx.scene.control.DatePicker dtp_data;

    @FXML
    public javafx.scene.control.TextArea note;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_scaricoS2_frab;
    //colonne dati Tab 2
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML
    public TableColumn<ColumnTablePoolCompleta,Double> column_qtaKg2;

    @FXML
    public javafx.scene.control.TextField editText_prodotto3;

    @FXML
    public javafx.scene.control.TextField editText_prodottodescr3;

    @FXML
    public javafx.scene.control.TextField editText_percigp3;

    @FXML
    public javafx.scene.control.TextField editText_titoloalcoltot3;
    @FXML
    public javafx.scene.control.TextField editText_titoloalcoleff3;
    @FXML
    public javafx.scene.control.ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_caricoC_frab; //Tabella vasche in fase di CARICO
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrVasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtaKg3;


    @FXML
    public javafx.scene.control.TableView<ColumnTableOperazioniCantina> table_operazioni;
    //colonne tab operazioni cantina
    @FXML TableColumn<ColumnTableOperazioniCantina,Boolean> checked;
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
     * True while a stored operation is being edited. It turns off the stock and residue checks in
     * the quantity editors, makes insert_update delete the old operation row first, and changes
     * the Mexal document choice in salva. resetta clears it, and modifica sets it again only at
     * the end of a successful load.
     */
    public boolean flag_modifica = false;

    /**
     * Copied from the GESTIONE_VASCHE parameter in initialize. Several button handlers read their
     * own copy of the parameter instead of this field.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * When true, a kilogram value computed from litres is passed through RoundUpCeiling. This
     * happens both in the cell editors and when modifica rebuilds rows.
     */
    boolean KG_ROUNDUP = false;

    /**
     * Rows of the operations list. refreshLista replaces this field with a new list, so code must
     * always read it through the field rather than keep an old reference.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    /**
     * Dialog of the task currently running. Its labelWord is written by the task body and read by
     * the end callback, and each callback sets the field back to null once done.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Set by lancio from the user's answer on whether to overwrite Mexal documents when an edit is
     * saved. salva reads it to decide whether new documents are created.
     */
    boolean flg_richiestamodificamexaldoc = false;
    /**
     * Read from parameters in initialize; refreshLista passes its negated value to
     * refreshListaOperazioni.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    /**
     * Set by btnSalvaMovimento when the user confirms the "PROCEDI" password after changing the
     * date of an operation that has an unticked SIAN id. insert_update then resets the SIAN id to
     * 0 instead of keeping it.
     */
    boolean controlIfChangeDate = false;

    /**
     * Opens the product registry for the product typed in the load section. If a registry tab is
     * already registered under chiave, its content is replaced with a freshly loaded view and that
     * tab is selected. Otherwise a new tab is created, added and registered. An empty product
     * field does nothing.
     */
    @FXML
    void btnActionModificaProdotto3(javafx.event.ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto3.getText();
        // The registry controller receives the product code only through
        // setProdottoModificaOperazione, so opening with an empty code would show an unfiltered
        // view; that case is skipped.
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                // The existing tab gets a new loader and controller rather than reusing its old
                // ones, so the registry always opens on the product passed here.
                er.setContent(loader.load());
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                javafx.scene.control.TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                javafx.scene.control.Tab tabe = new javafx.scene.control.Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // The TabPane is reached as the grandparent of anchormaster, so this cast relies
                // on the form being placed inside a tab's content with exactly one container
                // between them.
                javafx.scene.control.TabPane pane = (javafx.scene.control.TabPane) (anchormaster.getParent().getParent());
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                // Registering the tab lets the next click reuse it instead of opening a duplicate.
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Removing the key when the tab closes makes the next click build a new tab rather
                // than write into a closed one.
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
     * Commit handler for the kg columns of the two discharge tables. It looks up the product's
     * unit and density, derives the other quantity from the edited one, checks the litres against
     * the vessel stock when required, stores the edited value, and then stores the derived value.
     * The branch is chosen from the column header text: a header containing "kg" means the edited
     * value is kilograms.
     */
    public void scaricoControlloKg(javafx.scene.control.TableColumn.CellEditEvent<vin.Class.ColumnTablePoolCompleta,Double> t) throws JSONException {
        //scarico

        ColumnTablePoolCompleta d = t.getRowValue();

        // Stock of the row's vessel, used as the upper limit in litres for a new discharge.
        double giacenza = d.getColumn_giacenza();

        // The header text, not the column object, decides which quantity was edited, so renaming a
        // column header changes how this method converts.
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();

        // Group vessels, as reported by getFlagGruppoVaso, skip the stock check further down.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);

        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        // With an empty product code no lookups run, so um stays "" and massa stays 0, and the two
        // quantities are kept equal.
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR")) {
                org.json.JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // Each array entry overwrites massa, so the last record's sian_massa_volumica
                // wins. A reply containing "#ERR" leaves massa at 0.
                for (int i = 0; i < ar.length(); i++) {
                    org.json.JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        // Example: with um "kg" and massa 1.25, entering 100 kg gives qtaL = 100 / 1.25 = 80.000
        // L. With any other unit, or with massa at 0, qtaL is simply 100.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)//prodotto solido
            {
                // A density of 99 or more is not used for conversion; both quantities then take
                // the entered value.
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else qtaL = qtaKg;
            } else qtaL = qtaKg;
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)//prodotto solido
            {
                if (massa < 99.0) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else qtaKg = qtaL;
            } else qtaKg = qtaL;
        }

        // Checks run only for a new operation with vessel management on. While editing, the old
        // movement is still counted in the stock, so the value is stored without checking.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso)//devo controllare la giacenza se nn e' virtuale
                {
                    // Only products measured in litres, or in kilograms with a known density, are
                    // checked, because only they have a litre figure comparable to the stock.
                    if ((um.toLowerCase().equals("kg") && massa > 0.0) || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        // Example: with a stock of 500, entering a value that converts to 600 L
                        // shows the error toast and returns. Neither quantity of the row is then
                        // changed.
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
                    //virtuale nn controllo
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                }
            } else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        } else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

        // Only the derived quantity is written here; the edited one was already stored above.
        // Rounding up with KG_ROUNDUP applies only to kilograms derived from litres, not to
        // kilograms the user typed.
        if (nomeColonna.toLowerCase().contains("kg")) d.setColumn_qtaL(qtaL);
        else {
            // RoundUpCeiling runs after the 3-decimal conversion, so, for example, 100.2 kg may be
            // stored rounded up rather than as computed.
            if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Commit handler for the litre columns of the two discharge tables. It follows the same
     * lookup, conversion and stock check as scaricoControlloKg, but stores the edited value with
     * setColumn_qtaL, so the row's litres are what the user typed.
     */
    public void scaricoControlloL(javafx.scene.control.TableColumn.CellEditEvent<vin.Class.ColumnTablePoolCompleta,Double> t) throws JSONException {
        //scarico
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
        double massa = 0.0;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR")) {
                org.json.JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    org.json.JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        // Example of the litre branch: with um "kg" and massa 1.25, entering 80 L gives qtaKg = 80
        // * 1.25 = 100.000; otherwise qtaKg equals the litres.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)//prodotto solido
            {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else qtaL = qtaKg;
            } else qtaL = qtaKg;
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)//prodotto solido
            {
                if (massa < 99.0) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else qtaKg = qtaL;
            } else qtaKg = qtaL;
        }

        // The check compares litres with the vessel stock, and it is skipped while editing or for
        // group vessels, exactly as in scaricoControlloKg.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso)//devo controllare la giacenza se nn e' virtuale
                {
                    if ((um.toLowerCase().equals("kg") && massa > 0.0) || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                } else {
                    //virtuale nn controllo
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                }
            } else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        } else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

        // For a litre edit the kilograms are derived here and may be rounded up with KG_ROUNDUP
        // before being stored.
        if (nomeColonna.toLowerCase().contains("kg")) d.setColumn_qtaL(qtaL);
        else {
            if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Commit handler for the litre column of the load table. It uses the same conversion as the
     * discharge handlers, but the limit is taken from the vessel's residuo rather than its stock,
     * and group vessels are not treated differently.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException {
        //carico
        ColumnTablePoolCompleta d = t.getRowValue();

        // The stock value is read but not used by the load check.
        d.getColumn_giacenza();

        String nomeColonna = t.getTableColumn().getText();

        // residuo is the free-room figure returned by the vessel search or by modifica, and it is
        // the base of the load limit below.
        double residuo = d.getColumn_residuo();

        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR")) {
                org.json.JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    org.json.JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)//prodotto solido
            {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else qtaL = qtaKg;
            } else qtaL = qtaKg;
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)//prodotto solido
            {
                if (massa < 99.0) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else qtaKg = qtaL;
            } else qtaKg = qtaL;
        }

        // As in the discharge handlers, editing a stored operation, or running without vessel
        // management, stores the value without any limit.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0.0) || um.toLowerCase().equals("l")) {
                    // The limit is residuo multiplied by 100 and rounded to 3 decimals. Example:
                    // residuo 5.0 gives a limit of 500.000, so 450 L is accepted and 600 L is
                    // rejected.
                    double fr = FXMLDocumentController.util.MyMathRound((residuo * 100),3);
                    // The comparison is made in litres even when the kilogram column was edited,
                    // because qtaL has already been derived from the kilograms.
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                }
            } else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        } else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

        // After the check passes, the quantity not typed by the user is derived and written to the
        // same row object.
        if (nomeColonna.toLowerCase().contains("kg")) d.setColumn_qtaL(qtaL);
        else {
            if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Commit handler for the kilogram column of the load table. It mirrors caricoControlloL,
     * checks the derived litres against residuo * 100, and stores the typed kilograms with
     * setColumn_qtaKg.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
		ColumnTablePoolCompleta d = t.getRowValue();
		d.getColumn_giacenza();
		String nomeColonna = t.getTableColumn().getText();
		double residuo = d.getColumn_residuo();
		// DECODE COLONNA PRODOTTO WITH PARAM
		// ------------------------------------------------------
		String prodotto = d.getColumn_prodotto();
		String sian = "", categoria = "", um = "", error = "";
		double massa = 0;
		if (!prodotto.equals("")) {
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);// decode via SIAN
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);// decode via Cateogrtia
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);// decode via UM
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
			qtaKg = (double) t.getNewValue();//modifica QTA KG
			if (um.toLowerCase().equals("kg") && massa > 0) {
				if (massa < 99) {
					qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
				} else {
					qtaL = qtaKg;
				}
			} else {
				qtaL = qtaKg;//CASO QTA UGUALI
			}
		} else {
			qtaL = (double) t.getNewValue();//modifica qta L
			if (um.toLowerCase().equals("kg") && massa > 0) {
				if (massa < 99) {
					qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
				} else {
					qtaKg = qtaL;
				}
			} else {
				qtaKg = qtaL;//CASO QTA UGUALI
			}
		}

		if (flag_modifica == false) {
			if (GESTIONE_VASCHE) {
				if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
					// Same load limit as in caricoControlloL. Example: residuo 2.5 gives 250.000;
					// with massa 1.25, typing 400 kg gives 320 L and is rejected.
					double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
					if (qtaL <= fr) {
						t.getTableView().getItems()
								.get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
					} else {
						error = "La Qta inserita non può essere superiore al Residuo.";
						FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
						return;
					}
				} else {
					t.getTableView().getItems()
							.get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
				}
			} else {
				t.getTableView().getItems()
						.get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
			}
		} else {
			t.getTableView().getItems()
					.get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
		}

		// For a kilogram edit the derived litres are stored without rounding beyond the 3 decimals
		// applied by MyMathRound.
		if (nomeColonna.toLowerCase().contains("kg")) {//qtaL
			d.setColumn_qtaL(qtaL);
		} else {//set qtaKg
			if (KG_ROUNDUP) {
				qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
			}
			d.setColumn_qtaKg(qtaKg);
		}
	}

    /**
     * ********************
     * FUNZIONI OPERAZIONI
     * .***************
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        // Deletes the selected operation only after the user types PROCEDI, surrounding spaces
        // ignored. Any other text, a cancelled dialog, or no selected row leaves everything
        // unchanged.
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()) {
                if (resultim.get().trim().trim().equals("PROCEDI")) {
                    // The deletion itself runs as a background task through lancioElimina, which
                    // also resets the form when it ends.
                    lancioElimina(oper);
                }
            }
        }
    }

    /**
     * Opens manuale_cert.pdf from the doc folder under the working directory with the desktop's
     * default viewer. If the Desktop API is not supported, nothing happens; a missing file or a
     * viewer error is shown in an error dialog.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {
                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                // The separator comes from getPathSO, so the path is built for the running system;
                // for example, with "/" it becomes workingDir + "/doc/manuale_cert.pdf".
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Returns the form to a blank new operation: the product field becomes editable again, the
     * SIAN controls are hidden, fields and tables are cleared, and the operations list is
     * reloaded.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {     
			editText_prodotto3.setEditable(true);
            clearCampi();
            resetta();
            // Any exception here is dropped silently, so a failed list reload leaves the table as
            // it was without a message.
            refreshLista();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the operation search in a modal window preset for "FR" operations, then shows its JSON
     * result in the operations table. An empty result brings back the default list instead.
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
            // display the stage
            RicercaStampaOperazioneController controller = loader.<RicercaStampaOperazioneController>getController();
            // The search controller must receive the operation code before the window is shown,
            // because showAndWait blocks until the user closes it.
            controller.setOperazione("FR");//input
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();//output
            // An empty string means the user closed the search without a result, so the standard
            // list is reloaded.
            if (resultJSON.equals("")) {
                refreshLista();
            } else {
                String r = "";
                // A reply containing "#ERR:" counts as an error here; any other text is
                // parsed as a JSON array of operations.
                if (!resultJSON.contains("#ERR:")) {
                    // The table is bound to this same list object by refreshLista, so clearing it
                    // empties the visible table before the new rows are added.
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // Stored dates are converted to day-month-year before being shown,
                            // which is the format the operations table expects.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"),
                                    currentDate,
                                    rec.getString("cod_oper"),
                                    rec.getDouble("qta"),
                                    rec.getString("cod_tipo_vino"),
                                    rec.getInt("progressivo"))
                            );
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            // On a malformed record the method returns at once, so the table keeps
                            // the rows added so far, and clearCampi and resetta are not called.
                            return;
                        } catch (ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            // The edit form is cleared after any search, so a search cannot leave a loaded
            // operation half shown.
            clearCampi();
            resetta();
        } catch (IOException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
		} catch (JSONException ex) {
			Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
		}
    }

    // avvio operazione con workindicator
    private void lancio() {
        // Starts a save. When an existing operation is being edited and
        // RICHIESTA_DOCMEXAL_MODIFICA is on, it first asks whether to overwrite the Mexal
        // documents. It then runs salva on a WorkIndicatorDialog task and, when the task ends,
        // either shows the error text or resets the form for a new operation.
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The parameter is stored as text and converted with Boolean.parseBoolean, so any
            // value other than "true", ignoring case, counts as false.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            // richiesta documento
            if (flag_modifica == true && RICHIESTA_DOCMEXAL_MODIFICA == true) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Only an explicit OK sets the flag; closing the dialog or choosing Cancel keeps
                // the existing Mexal documents.
                flg_richiestamodificamexaldoc = (result.isPresent()) && (result.get() == ButtonType.OK);
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            // The dialog is owned by the operations table's window; the table must therefore
            // already be in a scene when a save starts.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // event end task message
            wd.addTaskEndNotification(result2 -> {
                // salva and insert_update report failure by putting text containing "#ERR" in
                // labelWord; anything else, including the server's reply on success, counts as
                // success.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    // wd is cleared before the alert is shown, so the message is copied into h
                    // first.
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        // resetta clears flag_modifica too, but it is set again explicitly, so the
                        // next save is always treated as a new operation.
                        resetta();
						editText_prodotto3.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                        refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
            // The body catches every exception and turns it into "#ERR:" text, so a failing salva
            // still reaches the end callback, which then shows the message. The task id string and
            // the returned 1 are not used by this controller.
            wd.exec("123", inputParam -> {
                try {
                    salva();
                } catch (Exception ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabFRABController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabFRABController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabFRABController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs elimina for the given operation on a WorkIndicatorDialog task. On success it resets the
     * form, reloads the list and hides the SIAN controls; on failure it shows the "#ERR" text left
     * in labelWord.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        // event end task message
        wd.addTaskEndNotification(result -> {
            // elimina writes "#ERR:" text into labelWord on every failure path, and this is the
            // only signal read here; the boolean it returns is ignored.
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    resetta();
					editText_prodotto3.setEditable(true);
                    flag_modifica = false;
                    clearCampi();
                    refreshLista();
					// The SIAN checkbox is put back to hidden with text "0", the state clearCampi
					// also produces, so a later save does not reuse the deleted operation's SIAN
					// id.
					check_idSian.setVisible(false);
					label_Sian.setVisible(false);
					check_idSian.setText("0");
					check_idSian.setSelected(false);
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        // start the long running task
        wd.exec("123", inputParam -> {
            try {
                int id_delete = oper.getColumn_id();
                // The id is read inside the task from the row object captured when the button was
                // pressed, so selecting another row meanwhile does not change what gets deleted.
                elimina(id_delete);
            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Checks, before saving an edited operation, whether its date has changed while its SIAN id is
     * not ticked. In that case the user is asked to type PROCEDI to confirm. The answer only sets
     * controlIfChangeDate; in every branch lancio runs and the save goes ahead.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        // controllo sulla data di operazione principale
        try {
            // Reset on every save, so an earlier confirmation cannot carry over to a later save.
            controlIfChangeDate = false;
            if (flag_modifica == true) {
                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
				boolean trap = check_idSian.isSelected();
                // Compares the form date with the stored date of operation idRowSelected. An empty
                // date picker is passed as "", which the check receives unchanged.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                // The prompt appears only for an unticked SIAN id on a changed date; a ticked id,
                // or an unchanged date, saves without asking.
                if (trap == false && dater == false) {
                    // richiesta modifica
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent()) {
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
                            // Confirming sets controlIfChangeDate, which makes insert_update write
                            // SIAN id 0 and the zero date for this operation.
                            controlIfChangeDate = true;
                            lancio();
                        } else {
                            // A wrong password, or a cancelled dialog, still saves, but keeps the
                            // SIAN id and writes today's date as its submission date.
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
        } catch (ParseException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Loads the selected operation into the form for editing. The work runs on a
     * WorkIndicatorDialog task, but the control changes are sent to the FX thread, and the task
     * waits for them. Without a selected row, nothing happens.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            // The dialog is created before the task so that modifica can report failures by
            // writing "#ERR:" into wd.labelWord.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // event end task message
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                // Unlike the save and delete callbacks, success shows no toast; the form simply
                // shows the loaded operation.
                wd = null;
            });
            // start the long running task
            wd.exec("123", inputParam -> {
                try {
					// These control changes are handed to the FX thread, and the task waits for
					// them before it ends.
					FutureTask<Void> ui = new FutureTask<>(() -> {
					editText_prodotto3.setEditable(false);
                    clearCampi();
                    resetta();
                    refreshLista();
                    // idRowSelected is set after resetta, which resets it to 0, so modifica
                    // receives the chosen row's id.
                    idRowSelected = oper.getColumn_id();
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
     * Replaces the operations list with the FR operations returned by refreshListaOperazioni and
     * binds the table to the new list.
     */
    public void refreshLista() throws JSONException {
        // Clearing the old list first empties the table at once, even if the new list is slow to
        // arrive.
        lista_operazioni.clear();
        // The field now points to a new list object, so code holding the old reference sees an
        // empty list.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("FR", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the Mexal documents linked to the selected operation in c_movimenti_mx, one line each
     * as sigla, serie/number and date. With no selection nothing is shown; a server error shows
     * its reply.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List strSQL = new ArrayList();
                List tipoSQL = new ArrayList();
                List lastID = new ArrayList();

                // SELECT PER SCANSIONE
                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID = new ArrayList();
                lastID.add(false);
                // The operation id is concatenated straight into the SQL, which works because it
                // comes from an int field of the row.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Example line: sigla "SC", serie 1, number 25 and a stored date become
                        // "SC 1/25 <day-month-year>" followed by a newline.
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // List.toString wraps the lines in brackets and separates them with ", ";
                    // removing "[", "]" and "," leaves one document per line, but also removes any
                    // comma inside a value.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        } catch (ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    /**
     * Adds rows to the first discharge table. The user picks a product in a modal search limited
     * by the filter below; then either a single row without a vessel is added, or one row per
     * picked vessel that is not already listed.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage=new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene ((Pane) loader.load()));
            SearchProdottoController_2 controller=loader.<SearchProdottoController_2>getController();
            HashMap lis=FXMLDocumentController.util.getParameters();
            // Read again from the parameters here instead of from the field set in initialize, so
            // a change to the parameter takes effect on the next click.
            boolean GESTIONE_VASCHE=(boolean)(lis.get("GESTIONE_VASCHE"));
            if (GESTIONE_VASCHE) {
                // The third argument, ">0", is passed only when vessel management is on; the
                // second holds the same category filter in both branches.
                controller.setSearch(""," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1)  AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=30) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=31))",">0");
            } else
            {
                controller.setSearch(""," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=30) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=31))","");
            }
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            // Only the code and description are used; the other getters are called but their
            // results are not kept.
            String codice=controller.getCodice();
            String descr=controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();
            stage.close();

            // An empty code means the search window was closed without a choice, so nothing is
            // added.
            if (!(codice.equals(""))) {
                FXMLDocumentController.util.getParameters();
                String prodotto=codice;
                String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa=0;
                if (!(prodotto.equals(""))) {
                    if (!(sian.contains("#ERR"))) {
                        JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i <ar.length(); i++) {
                            JSONObject obj=ar.getJSONObject(i);
                            massa=obj.getDouble("sian_massa_volumica");
                        }
                    }
                    // Products measured in neither litres nor kilograms with a known density
                    // cannot be split across vessels, so they get one row whose stock comes from
                    // giacenzaVino.
                    if (!((um.toLowerCase().equals("l")) || (um.toLowerCase().equals("kg") && (massa>0) ))) {
                        JSONArray arrayJson= FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec=arrayJson.getJSONObject(i);
                                // If giacenzaVino returns several records, the last one's litri is
                                // kept as the stock.
                                giacenza=rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                            }
                        }
                        // A row without a vessel has id 0, empty vessel fields and zero
                        // quantities; the user enters the quantities in the table afterwards.
                        lista_1.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0,"","","","",null, FXMLDocumentController.util.MyMathRound(0,3), FXMLDocumentController.util.MyMathRound(0,3),false,"","",null,null,"","","",0.0,"","","","","","","","","",0.00));
                        table1.setItems(lista_1);
                    } else
                    {
                        // product measured in litres (or kg with a known density): pick the vessels
                        loader=new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage=new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene ((Pane) loader.load()));
                        SearchVasca_2 controller2=loader.<SearchVasca_2>getController();
                        // With vessel management on, the picker shows only vessels holding this
                        // product with positive stock. The product code has backslashes and quotes
                        // escaped the same way as sqlLiteral does, because it goes straight into
                        // the SQL text.
                        if (GESTIONE_VASCHE)
                        {controller2.setSearch(""," WHERE giacenza>0 AND cod_tipo_vino='"+prodotto.replace("\\","\\\\").replace("'","''")+"'  GROUP BY codice_vaso ");}
                        else
                        {controller2.setSearch(" GROUP BY codice_vaso ","");}
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        // A null list means the picker was closed without a choice.
                        List<ColumnTableSearchVascheGiacenza> listas_2=controller2.getListas();
                        if (listas_2!=null) {

                            for (int o = 0; o < listas_2.size(); o++) {
                                String codiceV = listas_2.get(o).getColumn_codice_vaso();
                                String descrV = listas_2.get(o).getColumn_descr_vaso();
                                Double capacitaV = listas_2.get(o).getColumn_capacita();
                                Double residuoV = listas_2.get(o).getColumn_residuo();
                                Double giacenzaV = listas_2.get(o).getColumn_esi();
                                int idV = listas_2.get(o).getColumn_id();
                                if (!codiceV.equals("")) {
                                    int s = 0;
                                    // Duplicates are detected by vessel code, so the same vessel
                                    // cannot appear twice in the first discharge table; a repeat
                                    // only raises an information toast.
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        // Rows from the vessel picker start with invio true in
                                        // this table, while the second discharge table starts with
                                        // false.
                                        lista_1.add(new ColumnTablePoolCompleta(idV,prodotto,descr,codiceV, descrV,giacenzaV,residuoV,"","","","",null, FXMLDocumentController.util.MyMathRound(0,3), FXMLDocumentController.util.MyMathRound(0,3),true,"", "",null,null,"","","",0.0,"","","","","","","","","",capacitaV));
                                        table1.setItems(lista_1);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.","INFORMAZIONE","INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } catch (URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }

    /**
     * Adds rows to the second discharge table (state I1). It works like btnAggiungi1, but with a
     * different product category filter, with no physical-state condition, and with invio starting
     * false on vessel rows.
     */
    @FXML
    void btnAggiungi2(ActionEvent event) {
        try {
            FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage=new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene ((Pane) loader.load()));
            SearchProdottoController_2 controller=loader.<SearchProdottoController_2>getController();
            HashMap lis=FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=(boolean)(lis.get("GESTIONE_VASCHE"));
            if (GESTIONE_VASCHE) {
                // Unlike btnAggiungi1, this filter has no condition on sian_cod_stato_fisico.
                controller.setSearch(""," AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11))",">0");
            } else
            {
                controller.setSearch(""," AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11))","");
            }
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codice=controller.getCodice();
            String descr=controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();
            stage.close();

            if (!(codice.equals(""))) {
                FXMLDocumentController.util.getParameters();
                String prodotto=codice;
                String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa=0;
                if (!(prodotto.equals(""))) {
                    if (!(sian.contains("#ERR"))) {
                        JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i <ar.length(); i++) {
                            JSONObject obj=ar.getJSONObject(i);
                            massa=obj.getDouble("sian_massa_volumica");
                        }
                    }
                    if (!((um.toLowerCase().equals("l")) || (um.toLowerCase().equals("kg") && (massa>0) ))) {
                        JSONArray arrayJson= FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec=arrayJson.getJSONObject(i);
                                giacenza=rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                            }
                        }
                        lista_2.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0,"","","","",null, FXMLDocumentController.util.MyMathRound(0,3), FXMLDocumentController.util.MyMathRound(0,3),false,"","",null,null,"","","",0.0,"","","","","","","","","",0.00));
                        table_scaricoS2_frab.setItems(lista_2);
                    } else
                    {
                        // product measured in litres (or kg with a known density): pick the vessels
                        loader=new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage=new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene ((Pane) loader.load()));
                        SearchVasca_2 controller2=loader.<SearchVasca_2>getController();
                        // Same vessel filter as in btnAggiungi1, applied to the product picked for
                        // this table.
                        if (GESTIONE_VASCHE)
                        {controller2.setSearch(""," WHERE giacenza>0 AND cod_tipo_vino='"+prodotto.replace("\\","\\\\").replace("'","''")+"'  GROUP BY codice_vaso ");}
                        else
                        {controller2.setSearch(" GROUP BY codice_vaso ","");}
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        List<ColumnTableSearchVascheGiacenza> listas_3=controller2.getListas();
                        if (listas_3!=null) {

                            for (int o = 0; o < listas_3.size(); o++) {
                                String codiceV = listas_3.get(o).getColumn_codice_vaso();
                                String descrV = listas_3.get(o).getColumn_descr_vaso();
                                Double capacitaV = listas_3.get(o).getColumn_capacita();
                                Double residuoV = listas_3.get(o).getColumn_residuo();
                                Double giacenzaV = listas_3.get(o).getColumn_esi();
                                int idV = listas_3.get(o).getColumn_id();
                                if (!codiceV.equals("")) {
                                    int s = 0;
                                    for (int i = 0; i < lista_2.size(); i++) {
                                        if (lista_2.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        // invio false here means the vessel movement of this row
                                        // is written with flg_invio 0 unless the user ticks it;
                                        // see insert_update.
                                        lista_2.add(new ColumnTablePoolCompleta(idV,prodotto,descr,codiceV, descrV,giacenzaV,residuoV,"","","","",null, FXMLDocumentController.util.MyMathRound(0,3), FXMLDocumentController.util.MyMathRound(0,3),false,"", "",null,null,"","","",0.0,"","","","","","","","","",capacitaV));
                                        table_scaricoS2_frab.setItems(lista_2);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.","INFORMAZIONE","INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } catch (URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }

    /**
     * Adds load vessels for the product in the load product field. A vessel emptied entirely by
     * the first discharge table stays selectable even when it is not empty yet, because the
     * discharge has not been saved.
     */
    @FXML
    void btnAggiungiCarico3(ActionEvent event) {
        try {
            // vessels of the first table that are emptied completely stay selectable for the load
            List<Integer> id_vasca=new ArrayList<>();
            for (int i=0;i<lista_1.size();i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2=lista_1.get(i).getColumn_qtaL();
                // Exact equality of stock and discharge litres marks a vessel as fully emptied.
                // Example: stock 500.0 with 500.0 L out qualifies; 499.999 L out does not.
                if (val==val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }

            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) (map.get("GESTIONE_VASCHE"));
            // The load product comes from the text field, not from a search dialog, so whatever
            // code is there when the button is pressed is used.
            String prodotto = editText_prodotto3.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            // An empty product field adds nothing, although the registry lookups above have
            // already run with the empty code.
            if (!(prodotto.equals(""))) {
                if (!(sian.contains("#ERR"))) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                // A product outside litres, or kilograms with density, gets a single row without a
                // vessel, as in btnAggiungi1, but with an empty description.
                if (!((um.toLowerCase().equals("l")) || (um.toLowerCase().equals("kg") && (massa > 0)))) {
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
                    lista_3.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0.0, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", 0.00));
                    table_caricoC_frab.setItems(lista_3);
                } else
                    {
                        // product measured in litres (or kg with a known density): pick the vessels
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller2 = loader.<SearchVasca_2>getController();
                        FXMLDocumentController.util.getParameters();
                        if (GESTIONE_VASCHE) {
                            // With vessel management on, empty vessels plus the fully emptied
                            // discharge vessels are offered. Example: ids 12 and 15 qualify, so
                            // the filter becomes " WHERE giacenza=0  OR id=12  OR id=15  GROUP BY
                            // codice_vaso".
                            String src=" WHERE giacenza=0 ";
                            for (int i=0;i<id_vasca.size();i++) {
                                src=src+" OR id="+id_vasca.get(i)+" ";
                            }
                            src=src+" GROUP BY codice_vaso";
                            // The second filter offers vessels that already hold this product and
                            // still have free room, so a load can top up a partly filled vessel.
                            controller2.setSearch(src, " WHERE residuo>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "'  GROUP BY codice_vaso ");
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
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        // Load rows start with invio true and an empty product
                                        // description; each vessel code can be listed only once.
                                        lista_3.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3), true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));
                                        table_caricoC_frab.setItems(lista_3);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.","INFORMAZIONE","INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }


        } catch (IOException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.getMessage());
        } catch (URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.getMessage());
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.getMessage());
        }
    }

    /**
     * Removes the selected row of the first discharge table; index -1 means no selection and
     * leaves the list unchanged.
     */
    @FXML
    void btnElimina1(ActionEvent event) {
        int idriga=table1.getSelectionModel().getSelectedIndex();
        // The same guard, and the same remove-then-refresh steps, are used by btnElimina2 and
        // btnEliminaCarico3 for their own tables and lists.
        if (idriga!=-1) {
            lista_1.remove(idriga);
            table1.setItems(lista_1);
            table1.refresh();
        }
    }

    @FXML
    void btnElimina2(ActionEvent event) {
        int idriga=table_scaricoS2_frab.getSelectionModel().getSelectedIndex();
        if (idriga!=-1) {
            lista_2.remove(idriga);
            table_scaricoS2_frab.setItems(lista_2);
            table_scaricoS2_frab.refresh();
        }
    }

    @FXML
    void btnEliminaCarico3(ActionEvent event) {
        int idriga=table_caricoC_frab.getSelectionModel().getSelectedIndex();
        if (idriga!=-1) {
            lista_3.remove(idriga);
            table_caricoC_frab.setItems(lista_3);
            table_caricoC_frab.refresh();
        }
    }

    /**
     * Reads the parameters, binds every column to its ColumnTablePoolCompleta or
     * ColumnTableOperazioniCantina property, puts the editable cells on the quantity and alcohol
     * columns, resets the form, loads the operations list and the sugar-content choices, and
     * attaches the product-field listener. Any IO, URI or JSON failure stops the setup where it
     * occurs and shows an error dialog.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The casts assume these parameters hold Boolean and Integer values; a missing key
            // fails here with an exception that the catch below does not handle.
            GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (boolean)lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer)lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Boolean>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Double>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_progressivo"));     
 
            // The checked column of the operations table uses a checkbox cell for each row.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                    return new CheckBoxTableCell<>();
                }
            });            
            
            
            column_id1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Integer>("column_id"));
            column_prodotto1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_prodotto"));
            column_prodottodescr1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_prodottodescr"));
            column_codiceVasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_codiceVasca"));
            column_giacenza1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_giacenza"));
            column_residuo1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_residuo"));
            column_percigp1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_percigp"));
            column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcoltot"));
            column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcolpot"));
            column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcoleff"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

            column_capacita2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

            column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));            
            
            column_id2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Integer>("column_id"));
            column_prodotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_prodotto"));
            column_prodottodescr2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_prodottodescr"));
            column_codiceVasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_codiceVasca"));
            column_titoloalcoltot2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcoltot"));
            column_titoloalcolpot2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcolpot"));
            column_percigp2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_percigp"));            
            column_giacenza2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_giacenza"));            
            column_residuo2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_residuo"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaL"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaKg"));
            column_invio2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Boolean>("column_invio"));
            
            column_id3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Integer>("column_id"));            
            column_codiceVasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_codiceVasca"));
            column_descrVasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_descrVasca"));
            column_giacenza3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_giacenza"));
            column_residuo3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_residuo"));
            column_qtaL3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaL"));
            column_qtaKg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaKg"));
            column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Boolean>("column_invio"));                
            
            // invioflag, scarico, carico and cellDouble are cell factories shared by columns of
            // more than one table; each call builds a new cell, so the same factory object can
            // serve several columns.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellBoolean();
                        }
                    };   

            // Discharge quantity cells; each column's commit handler below decides which
            // conversion method runs.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellDoubleScarico3("");
                        }
                    };                        

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellDoubleCarico3("");
                        }
                    };       
                    
            // String cells used for the alcohol titres and the percentage, so those values are
            // stored as text and sent to the database as typed.
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDouble = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellDoubleString();
                        }
                    };       
            
            // Without vessel management there is no stock or free room to show, so those columns
            // are hidden in all three tables.
            if (!GESTIONE_VASCHE) {
                column_giacenza1.setVisible(false);
                column_giacenza2.setVisible(false);
                column_giacenza3.setVisible(false);
                column_residuo2.setVisible(false);
                column_residuo1.setVisible(false);
                column_residuo3.setVisible(false);
            }              
                 
            // The tables are bound only later, by the add buttons or by modifica, so at this point
            // resetta clears the tables' own initial lists.
            resetta();
            editText_prodotto3.setEditable(true);
            flag_modifica = false;
            clearCampi();
            refreshLista();
          
                
            // The invio edit is stored straight on the row; insert_update later reads it for the
            // second discharge table.
            column_invio1.setCellFactory(invioflag); 
            column_invio1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
                        }
                    });
            // Both discharge tables route kilogram edits to scaricoControlloKg and litre edits to
            // scaricoControlloL; JSON errors in those methods are dropped silently.
            column_qtaKg1.setCellFactory(scarico);       
            column_qtaKg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            // An exception leaves the row as it was before the edit, with no
                            // message to the user.
                            try {
                                scaricoControlloKg(t);
                            } catch (Exception e) {
                            }
                        }
                    });
            
            column_qtaL1.setCellFactory(scarico);   
            column_qtaL1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                scaricoControlloL(t);
                            } catch (Exception e) {
                            }
                        }
                    });
            // Alcohol and percentage edits are stored unchecked; salva checks only the load
            // product's total alcohol titre.
            column_titoloalcoleff1.setCellFactory(cellDouble); 
            column_titoloalcoleff1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcoleff(t.getNewValue());
                        }
                    });

            column_titoloalcoltot1.setCellFactory(cellDouble); 
            column_titoloalcoltot1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcoltot(t.getNewValue());
                        }
                    });            
            
            column_titoloalcolpot1.setCellFactory(cellDouble); 
            column_titoloalcolpot1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcolpot(t.getNewValue());
                        }
                    });

            column_percigp1.setCellFactory(cellDouble); 
            column_percigp1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_percigp(t.getNewValue());
                        }
                    });            
            
            
            column_invio2.setCellFactory(invioflag); 
            column_invio2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
                        }
                    });
            
            // Second discharge table: same editors and handlers as table1, so both discharge
            // tables apply the same stock check.
            column_qtaKg2.setCellFactory(scarico);         
            column_qtaKg2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                scaricoControlloKg(t);
                            } catch (Exception e) {
                            }
                        }
                    });
            
          column_qtaL2.setCellFactory(scarico);       
          column_qtaL2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                scaricoControlloL(t);
                            } catch (Exception e) {
                            }
                        }
                    });
            column_titoloalcoltot2.setCellFactory(cellDouble); 
          
          
            column_titoloalcoltot2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcoltot(t.getNewValue());
                        }
                    });          
          
             column_titoloalcolpot2.setCellFactory(cellDouble); 
          
          
            column_titoloalcolpot2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcolpot(t.getNewValue());
                        }
                    });          

             column_percigp2.setCellFactory(cellDouble); 
          
          
            column_percigp2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_percigp(t.getNewValue());
                        }
                    });               
            
            
            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
                        }
                    });
            // Load table cells use the carico editor, and their commits go through the free-room
            // check of caricoControlloKg and caricoControlloL.
            column_qtaKg3.setCellFactory(carico);           
            column_qtaKg3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                caricoControlloKg(t);
                            } catch (Exception e) {
                            }
                        }
                    });

          column_qtaL3.setCellFactory(carico);         
          column_qtaL3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                caricoControlloL(t);
                            } catch (Exception e) {
                            } 
                        }
                    });
          
                        
            Utility util = FXMLDocumentController.util;
            // The notes field accepts at most 250 characters.
            Utility.addTextLimiter(note, 250);                    
            
            //data corrente
            dtp_data.setValue(LocalDate.now());   
                    
            // The combobox is bound before the list is filled, so it shows the entries as soon as
            // riempiTenoreZucchero adds them.
            cmbx_tenorezucchero3.setItems(lista_tenorezucchero);
            riempiTenoreZucchero();
            
            // The listener starts the product search when the first character is typed into the
            // load product field.
            editText_prodotto3.textProperty().addListener((observable,oldValue,newValue)-> searchProdotto3Changed(observable, oldValue, newValue));              
        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }            
  
    }    

    /**
     * Hides the SIAN id controls and puts the checkbox back to unticked with text "0", the value
     * insert_update reads as "no SIAN id".
     */
    public void clearCampi(){

        check_idSian.setVisible(false);
        label_Sian.setVisible(false);

        check_idSian.setText("0");
        check_idSian.setSelected(false);


    }

    /**
     * Fills the sugar-content choices from sian_t_tenore_zuccheri. The list is cleared first, so
     * calling it again does not duplicate entries; a server error shows the reply and leaves only
     * the blank entry.
     */
    private void riempiTenoreZucchero() throws JSONException {
        lista_tenorezucchero.clear();

        // The leading null entry is the blank choice; resetta's selectFirst selects it, and salva
        // then sends an empty sugar-content code.
        lista_tenorezucchero.add(null);

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<String> returnDati = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);

        String str = "";
        JSONArray arrayJson;
        String data_select = "";
        String sql = "";

        tipoSQL.add("select");
        sql = "SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ";
        strSQL.add(sql);
        str = "";
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = "";
        // The request is sent with the "dbInteraction#@" prefix followed by the JSON from
        // makeStringJsonDB; a reply containing "#ERR:" is treated as an error.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // Each record becomes a code and description pair; the selected item's code is
                // what salva writes.
                lista_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Validates the form, writes the Mexal documents if that applies, and then calls
     * insert_update. It runs inside the task started by lancio and reports problems only through
     * wd.labelWord: the list of missing fields, a Mexal error, or insert_update's server reply.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException,ParseException{

        String prodotto1="";
        String prodotto2="";
        String prodotto3="";
        String prodotto4="";

        String prodotto5="";

        String titoloalcoltot1="";
        String titoloalcolpot1="";

        String titoloalcoltot2="";
        String titoloalcoltot3="";
        String titoloalcoltot4="";

        String titoloalcoltot5="";

        String titoloalcolpot2="";
        String titoloalcolpot3="";
        String titoloalcolpot4="";

        String titoloalcolpot5="";
        String titoloalcoleff5="";
        String titoloalcoleff3="";

        String perc_igp1="";
        String perc_igp2="";
        String perc_igp5="";
        String perc_igp3="";
        String ente_cert1="";
        String num_prot1="";
        String data_ido1="";

        String ente_cert3="";
        String num_prot3="";
        String data_ido3="";
        String note_="";
        String data_operazione="";
        String temp_double="";
        double qtaL1=0;
        double qtaKg1=0;
        double qtaL2=0;
        double qtaKg2=0;

        double qtaL3=0;
        double qtaKg3=0;

        double qtaL4=0;
        double qtaKg4=0;
        double qtaL5=0;
        double qtaKg5=0;

        String tenore_zucchero1="";

        String tenore_zucchero3="";
        String tenore_zucchero5="";
        String esonero_deroga="";
        String num_doc_giust="";
        String data_doc_giust="";

        // Only these load-section fields are read from the form; many of the variables declared
        // above keep their initial values and are passed on as they are.
        prodotto3 = editText_prodotto3.getText().trim();
        note_ = note.getText().trim();
        titoloalcoltot3 = editText_titoloalcoltot3.getText().trim();
        titoloalcoleff3 = editText_titoloalcoleff3.getText().trim();
        perc_igp3 = editText_percigp3.getText().trim();
        // With the blank choice selected, getSelectedItem returns the null entry, so
        // tenore_zucchero3 stays "".
        CodiceDescrizione drt = cmbx_tenorezucchero3.getSelectionModel().getSelectedItem();
        if (drt != null) {
            tenore_zucchero3 = drt.getCodice();
        }

        // The date is sent in ISO form, year-month-day, as LocalDate.toString produces it; an
        // empty picker gives "".
        LocalDate fty = dtp_data.getValue();
        if (fty != null) {
            data_operazione = fty.toString();
        }
        // Totals per table in kilograms and litres. Example: two discharge rows of 300 L and 200 L
        // give qtaL1 = 500, which passes the zero check further down.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 += lista_1.get(i).getColumn_qtaKg();
            qtaL1 += lista_1.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_2.size(); i++) {
            qtaKg2 += lista_2.get(i).getColumn_qtaKg();
            qtaL2 += lista_2.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_3.size(); i++) {
            qtaKg3 += lista_3.get(i).getColumn_qtaKg();
            qtaL3 += lista_3.get(i).getColumn_qtaL();
        }
        // Collects error messages in order from index 0, with room for 30 of them.
        String[] campi_vuoti = new String[30];

        int count = 0;

        // Each discharge product of table1 must have an act/certificate, an oenological practice,
        // a classification and a physical state equal to "1"; each failure adds one message.
        for (int i = 0; i < table1.getItems().size(); i++) {
            String prod=table1.getItems().get(i).getColumn_prodotto();
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prod);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";

            // The last record of the registry reply supplies the values; an empty reply leaves
            // them "", which then counts as missing.
            for (int j = 0; j < arr.length(); j++) {
                JSONObject obj0 = arr.getJSONObject(j);
                atto_cert = obj0.getString("sian_atto_certificato");
                classificazione = obj0.getString("sian_classificazione");
                codice_zona_viticola = obj0.getString("sian_cod_zona_viticola");
                pratica_enologica = obj0.getString("sian_pratiche_eno");
                stato_fisico = obj0.getString("sian_cod_stato_fisico");
            }
            if(prod.equals(""))
            {
                campi_vuoti[count] = "(Prodotto scarico)  Campo bloccante";
                count++;
            }
            if(atto_cert.equals(""))
            {
                campi_vuoti[count] = "(Atto/Certificato scarico)  Campo bloccante";
                count++;
            }
            if(pratica_enologica.equals(""))
            {
                campi_vuoti[count] = "(Pratica Enologica scarico)  Campo bloccante";
                count++;
            }
            // Unlike the other checks, this one fails for any value other than "1", including an
            // empty one.
            if(!stato_fisico.equals("1"))
            {
                campi_vuoti[count] = "(Stato Fisico scarico)  Campo bloccante";
                count++;
            }
            if(classificazione.equals(""))
            {
                campi_vuoti[count] = "(Classificazione scarico)  Campo bloccante";
                count++;
            }


        }

        // The load product must exist, and its registry data and total alcohol titre are checked
        // like the discharge products. The second discharge table is not validated here.
        if(prodotto3.equals(""))
        {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante";
            count++;
        }
        else
        {
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";

            for (int j = 0; j < arr.length(); j++) {
                JSONObject obj0 = arr.getJSONObject(j);
                atto_cert = obj0.getString("sian_atto_certificato");
                classificazione = obj0.getString("sian_classificazione");
                codice_zona_viticola = obj0.getString("sian_cod_zona_viticola");
                pratica_enologica = obj0.getString("sian_pratiche_eno");
                stato_fisico = obj0.getString("sian_cod_stato_fisico");
            }
            if(pratica_enologica.equals(""))
            {
                campi_vuoti[count] = "(Pratica Enologica carico)  Campo bloccante";
                count++;
            }
            // A total alcohol titre of "" or "0.0" blocks the save; any other text, such as "0",
            // passes.
            if(titoloalcoltot3.equals("") || titoloalcoltot3.equals("0.0"))
            {
                campi_vuoti[count] = "(Titolo Alcol Tot carico)  Campo bloccante";
                count++;
            }
            if(atto_cert.equals(""))
            {
                campi_vuoti[count] = "(Atto/Certificato carico)  Campo bloccante";
                count++;
            }
            if(!stato_fisico.equals("1"))
            {
                campi_vuoti[count] = "(Stato Fisico carico)  Campo bloccante";
                count++;
            }
            if(classificazione.equals(""))
            {
                campi_vuoti[count] = "(Classificazione carico)  Campo bloccante";
                count++;
            }
        }

        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
        boolean RICHIESTA_DOCMEXAL_MODIFICA=Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());

        String resulT="";
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());

        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

        // Both the first discharge table and the load must carry a non-zero litre total; the
        // second discharge table may be empty.
        if(qtaL1==0)
        {
            campi_vuoti[count] = "(Qta Scarico) campo bloccante ";
            count++;
        }

        if(qtaL3==0)
        {
            campi_vuoti[count]="(Qta Carico) campo bloccante ";
            count++;
        }

        // Because messages fill the array from index 0, a non-null first slot means at least one
        // check failed.
        if (campi_vuoti[0] != null) {
            StringBuilder strBuild = new StringBuilder();
            for (String c : campi_vuoti) {
                if (c != null) {
                    strBuild.append(c + "\r\n");
                }
            }
            // The messages are joined with CRLF after the "#ERR:" prefix, so lancio's end callback
            // shows them as one error.
            wd.labelWord="#ERR:"+strBuild.toString();
            return;
        }
        else {
            String numero="";
            String ret="";
            resulT="";
            docsMX=new ArrayList<>();
            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();
            int collegato = 0;
            //Mexal

          boolean scriviMexal=false;

            // Decides whether new Mexal documents are written. Without the confirmation parameter
            // they are always written. With it they are written for a new operation, or for an
            // edit the user agreed to overwrite; otherwise the documents already linked to the
            // edit are reused.
            if(RICHIESTA_DOCMEXAL_MODIFICA)
            {
                if(flg_richiestamodificamexaldoc)
                {
                    scriviMexal=true;
                }
                else {
                    if (flag_modifica) {
                        // Reused documents go into docsMX, so insert_update links them again to
                        // the operation row it writes in place of the old one.
                        docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                    } else {
                      scriviMexal=true;
                    }
                }
            }
            else
            {
                scriviMexal=true;
            }

            if(scriviMexal) {
                prodotto.clear();
                qta.clear();
                lotto.clear();
                iva_prodotto.clear();
                lotto_qta.clear();

                // Mexal rows are collected only for products that checkArtMexal reports as linked,
                // meaning a count above 0, using the Mexal product code and its VAT code.
                for (int i = 0; i < table1.getItems().size(); i++) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table1.getItems().get(i).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT.trim();
                        return;
                    }
                    // The reply is parsed as an int; a reply that is neither an error nor a number
                    // throws NumberFormatException out of salva, which lancio's task turns into an
                    // error message.
                    collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table1.getItems().get(i).getColumn_prodotto())));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table1.getItems().get(i).getColumn_prodotto()));
                        // Mexal quantities are the kilograms of each row, not the litres.
                        qta.add(table1.getItems().get(i).getColumn_qtaKg());
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                }

                for (int i = 0; i < table_scaricoS2_frab.getItems().size(); i++) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_scaricoS2_frab.getItems().get(i).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT.trim();
                        return;
                    }
                    collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scaricoS2_frab.getItems().get(i).getColumn_prodotto())));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scaricoS2_frab.getItems().get(i).getColumn_prodotto()));
                        qta.add(table_scaricoS2_frab.getItems().get(i).getColumn_qtaKg());
                        lotto.add("");
                        lotto_qta.add(0d);
                    }

                }

                // One discharge document (SIGLA_WBS_MEXAL_SC, movement SCA) covers the linked
                // products of both discharge tables. The product list being empty means no
                // document is created.
                if (prodotto.size() > 0) {

                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    // The document number depends on idRowSelected, so a new operation, with id 0,
                    // and an edited one can be numbered differently.
                    numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    // createDocMX's reply is kept as the document's descriptor in docsMX unless it
                    // contains "#ERR"; labelWord is then cleared so the check below sees success.
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "FRAB", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                // Any text left in labelWord is an error from createDocMX. The documents already
                // created in this save are removed with deleteDocMX before returning, so Mexal is
                // not left with some of them.
                if (!wd.labelWord.equals("")) {
                    // If the cleanup itself fails, its message replaces the original error in
                    // labelWord.
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }




                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();
                iva_prodotto.clear();
                numero="";

                    // The load product is checked on its own; with no Mexal link it produces no
                    // load document.
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT.trim();
                        return;
                    }
                    collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {

                        iva_prodotto.add( FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));

                        // The load document carries one line with the total load kilograms from
                        // all load vessels.
                        qta.add(qtaKg3);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }



                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "FRAB", lotto, iva_prodotto,lotto_qta, idRowSelected, collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }
                // A failure of the load document also removes the discharge document created
                // above, since both are in docsMX.
                if (!wd.labelWord.equals("")) {
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }

            }

            // The database write happens only after validation and the Mexal documents succeed;
            // the total alcohol potential and the sugar content of the discharge rows are not read
            // from the form here.
            insert_update(data_operazione,
                    prodotto3,
                    qtaKg1,
                    qtaL1,
                    qtaKg2,
                    qtaL2,
                    qtaKg3,
                    qtaL3,
                    perc_igp3,
                    titoloalcoltot3,
                    titoloalcolpot3,
                    titoloalcoleff3,
                    tenore_zucchero3,
                    note_
            );


        }

    }

    /**
     * Clears the form fields and the three tables, ends edit mode, sets today's date and selects
     * the blank sugar-content choice.
     */
    public void resetta()
    {
        note.setText("");
        editText_prodotto3.setText("");
        editText_prodottodescr3.setText("");
        editText_percigp3.setText("");
        editText_titoloalcoltot3.setText("");
        editText_titoloalcoleff3.setText("");

        flag_modifica=false;
        dtp_data.setValue(LocalDate.now());
        // Going back to 0 makes the next save a new operation for the Mexal numbering and document
        // calls.
        idRowSelected=0;

        // Once a table is bound to lista_1, lista_2 or lista_3, clearing its items clears that
        // list, so the lists and the tables stay in step.
        table1.getItems().clear();
        table_scaricoS2_frab.getItems().clear();
        table_caricoC_frab.getItems().clear();
        // selectFirst picks the leading null entry added by riempiTenoreZucchero, once that list
        // has been filled.
        cmbx_tenorezucchero3.getSelectionModel().selectFirst();
    }

    /**
     * Reads the SIAN submission id and date of operation idRowSelected and sets the checkbox from
     * them. The box is shown with the id as its text, and it is ticked only when the date is
     * neither empty, nor the zero date string, nor the text "null". Without an id, the controls
     * are hidden and reset to "0".
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> returnDati = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String sql = "";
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
        // The query turns a zero date into SQL NULL; the checks below also handle the zero date
        // string and the text "null".
        sql = "SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "";
        strSQL.add(sql);
        str = "";
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID, null);
        data_select = "";
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);

                // With several records the last one wins; the query filters on the primary id, so
                // one is expected.
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            // Only a positive id makes the SIAN controls visible; insert_update writes the SIAN
            // update only when this text parses to a value above 0.
            if(id_sian>0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian+ "");

                // A ticked box means the stored submission date is a real date, and on save the id
                // is kept with today's date.
                if(!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        if (data_sian.equals("null")) {
                            check_idSian.setSelected(false);
                        } else {
                            check_idSian.setSelected(true);
                        }

                    } else {
                        check_idSian.setSelected(false);
                    }
                }
                else
                {
                    check_idSian.setSelected(false);
                }
            }
            else
            {
                // With no SIAN id the controls go back to the same state clearCampi produces.
                check_idSian.setSelected(false);
                check_idSian.setText("0");

                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }
        } else {
            // The error is only recorded in labelWord; the checkbox keeps its previous state.
            wd.labelWord="#ERR:"+data_select;
        }
    }

    /**
     * Loads operation rowID into the form for editing. One joined query returns a row per
     * movement, and each row is sent by its tipo_mov and prod_stato: S/B rows fill lista_1, S/I1
     * rows fill lista_2, and C/F fills the load fields and lista_3. Discharge quantities are
     * stored negative and are turned positive here. Errors go into wd.labelWord, and flag_modifica
     * is set only when everything was read.
     */
    public void modifica(int rowID) throws JSONException{
      try{
         HashMap lis=FXMLDocumentController.util.getParameters();
         String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
         
         String MEXAL_COLLEGAMENTO_PRODOTTO_CONF=   lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
         String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();    
         boolean GESTIONE_VASCHE=(Boolean)   lis.get("GESTIONE_VASCHE");
         
         
         // resetta also clears idRowSelected, so the id is stored again on the next line.
         resetta();
         idRowSelected=rowID;
         int id_mov=0;
         List<String> tipoSQL = new ArrayList<>();     List<String> strSQL = new ArrayList<>();
         List<Integer> lenghtBidimensionalArray = new ArrayList<>();     List<Boolean> lastID = new ArrayList<>();        
         String str="",data_select="";
         String[][] tipo_ins = null;     String[][] valore = null;
       String ente_cert_vecchio="",ente_cert="";
       
        // modifica is called on the FX thread from modificaMovimentazione, so this queues
        // setIdSIAN to run after the current work on that thread, using the id set just above.
        Platform.runLater(new Runnable(){
            @Override
            public void run(){
               try {
                   setIdSIAN(idRowSelected);
               } catch (JSONException ex) {
                   Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
               }
               }
        });    

         
        tipoSQL = new ArrayList<>();     strSQL = new ArrayList<>();     lenghtBidimensionalArray = new ArrayList<>();   
             lastID = new ArrayList<>();        lastID.add(false);
             tipoSQL.add("select");
             // The LEFT JOINs attach the product registry, the sugar-content description and the
             // exemption description to each movement of the operation; the operation's id is
             // concatenated into the SQL as an int.
             strSQL.add("SELECT h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,"
                    +"a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,IFNULL(z.sian_massa_volumica,0) AS sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,"
                    +"a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,"
                    +"b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume "   
                    +"FROM c_operazioni AS a "   
                    +"LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                    +"LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf AND b.cod_committente=z.cod_committente "
                    +"LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                    +"LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice "
                    + "WHERE a.id="+idRowSelected);
             str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID, null);             
             data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);       
             if(!data_select.contains("#ERR:")){          
         JSONArray arrayJson =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);   
                   String tipo_mov="",cod_stato_fisico="",num_prot="";
                   id_mov=0;
                   String prodotto="",tipovino_car="",prod_stato="",descrizione="",percigp="",titolo_alcol_tot="",titolo_alcol_pot="",titolo_alcol_eff="",data_ido="",note="",prodottoMexal="";
                   double qta_mov=0,litri=0;
                   String prodottoS="",esonero_deroga="",tenore_zucchero="",descr_tenore_zucchero="",prodottodescr="",data_documento_giust="",num_doc_giust="",cod_prod_mx="",atto_cert="",data_oper="",descr_esonero="";
                   double massa=0;
                   int ls=0;
                  // Fields read from one record stay in these variables for the vessel queries and
                  // rows built later in the same record.
                  for (int i = 0; i < arrayJson.length(); i++) {
                   try {
                       JSONObject rec=arrayJson.getJSONObject(i);            
                        tipo_mov=rec.getString("tipo_mov");
                        prod_stato=rec.getString("prod_stato");
                        descrizione=rec.getString("descrizione");
                        cod_prod_mx=rec.getString("cod_prod_mx");
                        percigp=rec.getString("perc_igp");
                        qta_mov=rec.getDouble("qta");
                        litri=rec.getDouble("litri");
                        
                        titolo_alcol_pot=rec.getString("titolo_alcol_pot");
                        titolo_alcol_tot=rec.getString("titolo_alcol_tot");
                        titolo_alcol_eff=rec.getString("titolo_alcol_eff");
                        id_mov=rec.getInt("id");
                        atto_cert=rec.getString("sian_atto_certificato");
                        num_prot=rec.getString("num_prot_ido");
                        ente_cert=rec.getString("ente_cert");
                        data_ido=rec.getString("data_ido").replace("null","");
                        data_oper=rec.getString("data_oper");
                        percigp=rec.getString("perc_igp");
                        prodotto=rec.getString("cod_tipo_vino");
                        prodottodescr=rec.getString("descrizione");
                        // The density is read through BigDecimal from its text form, so it is
                        // accepted whether the JSON holds it as a number or as a string; IFNULL in
                        // the query makes it 0 when missing.
                        massa=new BigDecimal(rec.get("sian_massa_volumica").toString()).doubleValue();    
                        tenore_zucchero=rec.getString("tenore_zucchero");
                        descr_tenore_zucchero=rec.getString("descr_tenore_zucchero");                        
                        
                       esonero_deroga =rec.getString("cod_esonero_deroga");
                        descr_esonero =rec.getString("descr_cod_esonero_deroga");
                        
                        data_documento_giust=rec.getString("data_doc_giustificativo").replace("null","");
                        num_doc_giust=rec.getString("numero_doc_giustificativo").replace("null","");
                        note=rec.getString("note").replace("null","");
                            this.note.setText(note);  
                      if(!data_oper.equals("")){
                        dtp_data.setValue(LocalDate.parse(data_oper));
                      }
                      // S/B is the state insert_update gives to rows of the first discharge table,
                      // so these movements go back into lista_1.
                      if(tipo_mov.equals("S") && prod_stato.equals("B")){
                          //LEVO DAL VASO ORIGINARIO TOTALMENTE          
                          tipoSQL = new ArrayList<>();     strSQL = new ArrayList<>(); 
                          lastID = new ArrayList<>();        lastID.add(false);
                          // Reads the vessel movements for this movement, one row per vessel code;
                          // flg_invio_sian becomes 0 when it is NULL.
                          strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                          tipoSQL.add("select");     
                          String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID, null);
                          data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);       
                          if(!data_select.contains("#ERR:")){          
                         double qta=0;
                        JSONArray arrayo =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);   
                         if(arrayo.length()>0){  
                           for(int k=0;k<arrayo.length();k++){
                            try {   
                               JSONObject recr=arrayo.getJSONObject(k);
                               // Vessel movements of a discharge are stored negative, so negating
                               // gives the positive litres shown in the table; for example, -300
                               // becomes 300.
                               qta=recr.getDouble("qta_mov")*-1;
                               int id=recr.getInt("id");
                               
                               JSONArray array=null;
                                                //LEGGO LE GIACENZE DEL VASO  
                                                  if(GESTIONE_VASCHE){
                                                     // With vessel management on, stock is read for the
                                                     // vessel as a group vessel holding this product and
                                                     // these IDO details, or for the vessel as a plain
                                                     // vessel by id alone. Each value goes through
                                                     // sqlLiteral before being placed in the SQL.
                                                     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                                  }else{
                                                     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                                  } 
                               double capacita=recr.getDouble("capacita");                               
                               double giacenza=0,residuo=0;
                               // If several stock rows come back, the last one's stock and free
                               // room are shown.
                               for(int j=0;j<array.length();j++){
                                   JSONObject recd=array.getJSONObject(j);
                                   int idr=recd.getInt("id");
                                   giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                   residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                               }  
                               // The vessel's stored flg_invio_sian becomes the row's invio flag,
                               // which the user can change before saving again.
                               boolean relbool=false;
                                   if(recr.getInt("flg_invio_sian")==1){
                                       relbool=true;
                                   }       
                                    double kg=0;
                                    // Example: 300 L with massa 1.25 gives 375.000 kg; with no
                                    // density, or one of 99 or more, kg equals the litres.
                                    if(massa>0 && massa<99){
                                       kg=FXMLDocumentController.util.MyMathRound(qta*massa, 3);
                                    }else{
                                       kg=qta;
                                    }
                                    double L=qta;  
                                   boolean KG_ROUNDUP=(Boolean)   lis.get("KG_ROUNDUP");
                                    
                                  if(KG_ROUNDUP){
                                       kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                  }                                      
                              // Rebuilt rows carry the vessel id, its free room and capacity, and
                              // cod_prod_mx, so a new save writes the same vessel again.
                              lista_1.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L, 3),FXMLDocumentController.util.MyMathRound(kg, 3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita)); 
     
                            } catch (JSONException ex) {
                                wd.labelWord="#ERR:"+ex.toString();
                                 return;
                            }
                           }
                         }else{
                               // Without vessel rows the movement itself becomes one row; its id
                               // is the movement id, and its stock comes from giacenzaVino.
                               qta=qta_mov*-1;
                               litri=litri*-1;
                               JSONArray ar= FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                               double giacenza_back=0;
                               for(int j=0;j<ar.length();j++){
                                      JSONObject obj=ar.getJSONObject(j);
                                      giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                               }
                               // Here the stored movement litres become the row's litres and qta
                               // becomes its kilograms, both made positive.
                               lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri, 3),FXMLDocumentController.util.MyMathRound(qta, 3),false,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0)); 
                         }
                       }
                      }else if(tipo_mov.equals("S") && prod_stato.equals("I1")){
                         //USCITA
                          //LEVO DAL VASO ORIGINARIO 
                          tipoSQL = new ArrayList<>();     strSQL = new ArrayList<>(); 
                          lastID = new ArrayList<>();        lastID.add(false);
                          strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                          tipoSQL.add("select");     
                          String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID, null);
                          data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);       
                          if(!data_select.contains("#ERR:")){          
                         double qta=0;
                        JSONArray arrayo =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);   
                         if(arrayo.length()>0){  
                           for(int k=0;k<arrayo.length();k++){
                            try {   
                               JSONObject recr=arrayo.getJSONObject(k);
                               // Second discharge table: same rebuild as for S/B, but the stock
                               // query matches group vessels by product only, without the IDO
                               // details.
                               qta=recr.getDouble("qta_mov")*-1;
                               int id=recr.getInt("id");
                               
                               JSONArray array=null;
                                                //LEGGO LE GIACENZE DEL VASO  
                                                  if(GESTIONE_VASCHE){
                                                     // Matching differs from the S/B branch:
                                                     // num_prot_ido, ente_cert and data_ido are not part
                                                     // of the group-vessel condition.
                                                     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                                  }else{
                                                     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                                  } 
                               double capacita=recr.getDouble("capacita");                               
                               double giacenza=0,residuo=0;
                               for(int j=0;j<array.length();j++){
                                   JSONObject recd=array.getJSONObject(j);
                                   int idr=recd.getInt("id");
                                   giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                   residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                               }  
                               boolean relbool=false;
                                   if(recr.getInt("flg_invio_sian")==1){
                                       relbool=true;
                                   }       
                                    double kg=0;
                                    if(massa>0 && massa<99){
                                       kg=FXMLDocumentController.util.MyMathRound(qta*massa, 3);
                                    }else{
                                       kg=qta;
                                    }
                                    double L=qta; 
                                    boolean KG_ROUNDUP=(Boolean)   lis.get("KG_ROUNDUP");
                                    
                                  if(KG_ROUNDUP){
                                       kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                  }                                      
                              // Rebuilt rows go to lista_2, which is bound to table_scaricoS2_frab
                              // below.
                              lista_2.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L, 3),FXMLDocumentController.util.MyMathRound(kg, 3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita)); 
     
                            } catch (JSONException ex) {
                                wd.labelWord="#ERR:"+ex.toString();
                                 return;
                            }
                           }
                         }else{
                               // This fallback is used only when the movement has no vessel rows.
                               // Both the quantity and the litres are negated here, as in the B
                               // fallback.
                               qta=qta_mov*-1;
                               litri=litri*-1;
                               JSONArray ar= FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                               double giacenza_back=0;
                               for(int j=0;j<ar.length();j++){
                                      JSONObject obj=ar.getJSONObject(j);
                                      giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                               }
                               lista_2.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri, 3),FXMLDocumentController.util.MyMathRound(qta, 3),false,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0)); 
                         }
                       }
                      }else if(tipo_mov.equals("C") && prod_stato.equals("F")){
                        // The single C/F movement restores the load product, its description,
                        // titres and percentage to the load fields.
                        editText_prodotto3.setText(prodotto);
                        editText_prodottodescr3.setText(descrizione);
                        editText_titoloalcoltot3.setText(titolo_alcol_tot);
                        editText_titoloalcoleff3.setText(titolo_alcol_eff);
                        editText_percigp3.setText(percigp);
                        // The description text "null" is removed; with an empty description the
                        // blank first entry is selected instead.
                        CodiceDescrizione cod=new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero.replace("null", ""));
                        if(!descr_tenore_zucchero.equals("")){ 
                           if(cod!=null){ 
                              cmbx_tenorezucchero3.getSelectionModel().select(cod);
                           }else{
                              cmbx_tenorezucchero3.getSelectionModel().selectFirst();
                           }
                        }else{
                              cmbx_tenorezucchero3.getSelectionModel().selectFirst();
                        } 
                          tipoSQL = new ArrayList<>();     strSQL = new ArrayList<>(); 
                          lastID = new ArrayList<>();        lastID.add(false);
                          strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                          tipoSQL.add("select");     
                          String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID, null);
                          data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);       
                          if(!data_select.contains("#ERR:")){          
                         double qta=0;
                        JSONArray arrayo =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);   
                         // lista_3 is cleared before the load vessels are added, so only the
                         // vessels of this movement appear.
                         lista_3.clear();
                         if(arrayo.length()>0){  
                           for(int k=0;k<arrayo.length();k++){
                            try {   
                               JSONObject recr=arrayo.getJSONObject(k);
                               // Load vessel movements are stored positive, so their quantity is
                               // used as it is.
                               qta=recr.getDouble("qta_mov");
                               int id=recr.getInt("id");
                               
                               JSONArray array=null;
                                                //LEGGO LE GIACENZE DEL VASO  
                                                  if(GESTIONE_VASCHE){
                                                     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                                  }else{
                                                     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                                  } 
                               double capacita=recr.getDouble("capacita");                               
                               double giacenza=0,residuo=0;
                               for(int j=0;j<array.length();j++){
                                   JSONObject recd=array.getJSONObject(j);
                                   giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                   residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                               }  
                               boolean relbool=false;
                                   if(recr.getInt("flg_invio_sian")==1){
                                       relbool=true;
                                   }       
                                    double kg=0;
                                    if(massa>0 && massa<99){
                                       kg=FXMLDocumentController.util.MyMathRound(qta*massa, 3);
                                    }else{
                                       kg=qta;
                                    }
                                    double L=qta;  
                                    boolean KG_ROUNDUP=(Boolean)   lis.get("KG_ROUNDUP");
                                    
                                  if(KG_ROUNDUP){
                                       kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                  }                                      
                              lista_3.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L, 3),FXMLDocumentController.util.MyMathRound(kg, 3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita)); 
     
                            } catch (JSONException ex) {
                                wd.labelWord="#ERR:"+ex.toString();
                                 return;
                            }
                           }
                         }else{
                               JSONArray ar= FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                               double giacenza_back=0;
                               for(int j=0;j<ar.length();j++){
                                      JSONObject obj=ar.getJSONObject(j);
                                      giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                               }
                               // With no vessel rows, the load movement's own litres and quantity
                               // become one row, without negation because load quantities are
                               // stored positive.
                               lista_3.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri, 3),FXMLDocumentController.util.MyMathRound(qta_mov, 3),false,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0)); 
                         }
                       }
                      }
                      
                  } catch (JSONException ex) {
                      wd.labelWord="#ERR:"+ex.toString();
                     return;
                  }
               }
              
                 // The tables are bound only after all records are read; an error return above
                 // leaves them showing the lists resetta just cleared.
                 table1.setItems(lista_1);  
                 table_caricoC_frab.setItems(lista_3);
                 table_scaricoS2_frab.setItems(lista_2);
                 // Set last, so a failed load leaves the form in new-operation mode and a save
                 // cannot delete the operation that failed to load.
                 flag_modifica=true;    
                 
             }else{
                // The server's reply is recorded in labelWord; the end callback in
                // modificaMovimentazione shows it.
                wd.labelWord="#ERR:"+data_select;
               return;
             }
      }catch(IOException | URISyntaxException | JSONException ex){
                      wd.labelWord="#ERR:"+ex.toString();
                     return;
      }
    }

    /**
     * Escapes a value for a single-quoted SQL literal: each backslash is doubled and each quote is
     * doubled. Example: a'b\c becomes a''b\\c. A null value comes back as null, which string
     * concatenation turns into the text "null".
     */
    private static String sqlLiteral(String value){
        if(value==null){
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Builds and sends one batched request that writes the whole operation. For an edit, the old
     * operation row is deleted first. Then the operation row, one movement and possibly one vessel
     * movement per discharge row, the load movement with one vessel movement per load vessel, the
     * SIAN update and the Mexal document links are written. Rows are numbered by iterator, and the
     * two arrays must be sized in advance to hold them all. The server's reply goes into
     * wd.labelWord.
     */
    public void insert_update(String data_operazione, String prodotto3, double qtaKg1, double qtaL1,double qtaKg2, double qtaL2,double qtaKg3, double qtaL3,                
                String percigp3,String titoloalcoltot3,String titoloalcolpot3,String titoloalcoleff3,String tenore_zucchero3, String note) 
    {
        try {
               
            int iterator = 0;
            HashMap map = FXMLDocumentController.util.getParameters();
            Boolean fl_sian = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            int iteratorVasca = 0, iteratorProdotto = 0;
            double qtaKg = 0.0;
            String num_protC="";
            String data_idoC="";
            String ente_certC="";
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";
            String tipo_ins[][] = null;
            String valore[][] = null;
            double massa = 0.0;
            double volume_nominale = 0.0;
            int i, j;
            // Fixed rows: the operation insert plus its SET @id_oper, and for an edit also the
            // DELETE.
            int operCase=2;
            if(flag_modifica){
                operCase=3;
            }
            int qtaIdSian=0;
                         
            // One extra row is reserved for the SIAN update written near the end when the checkbox
            // text holds an id above 0.
            if( Integer.parseInt(check_idSian.getText())>0){
                qtaIdSian=1;
            }
            int qta1=0;
            int qta2=0;
            int qta3=0;
            int qta4=0;
            int qta5=0;
            String stato_fisico="";
            String cod_prod_mx="";
            String categoria="";
            String um="";
            String prodotto="";
            String tenore="";
            String sian="";
            JSONObject obj;
            JSONArray ar = null;
            int flg_invio=0;
                        
            // Counts rows per discharge row: 3 for products in litres or in kilograms with density
            // (movement, SET @id_mov, vessel movement), 2 for others.
            for (i = 0; i < table1.getItems().size(); i++)
            {
                prodotto=table1.getItems().get(i).getColumn_prodotto();
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                
                massa=0;
		volume_nominale=0;
                for (j = 0; j < ar.length(); j++)
                {
                    obj = ar.getJSONObject(j); 
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                }                      
                // The condition is read as (massa > 0 and unit kg) or unit l, the same test used
                // when the vessel rows are written below.
                if(massa>0.0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l"))
                {
                    qta1+=3;
                }
                else{qta1+=2;}
                
                
            }
                 
            for (i = 0; i < table_scaricoS2_frab.getItems().size(); i++)
            {
                prodotto=table_scaricoS2_frab.getItems().get(i).getColumn_prodotto();
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa=0;
		volume_nominale=0;
                for (j = 0; j < ar.length(); j++)
                {
                    obj = ar.getJSONObject(j); 
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                }
                if(massa>0.0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) 
                {
                    qta2+=3;
                }
                else{qta2+=2;}
            }
        
            prodotto=prodotto3;
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0;
            volume_nominale=0;
            for (j = 0; j < ar.length(); j++)
            {
                obj = ar.getJSONObject(j); 
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            // The load uses 2 rows plus one per load vessel when the product is in litres or in
            // kilograms with density, otherwise 2.
            if(massa>0.0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) 
            {
                qta3+=2+table_caricoC_frab.getItems().size();
            }
            else{qta3+=2;}
            
            // numero di righe dei comandi da inviare al server
            int qtot=operCase+docsMX.size()+qtaIdSian+qta1+qta2+qta3;
            // Example: a new operation with two litre discharge rows in table1, an empty second
            // table, one load vessel, no SIAN id and two Mexal documents gives 2 + 2 + 0 + 6 + 0 +
            // 3 = 13 rows. Every row written below must be counted in qtot, or the arrays
            // overflow.
            tipo_ins = new String[qtot][35];
            valore = new String[qtot][35];
            
            // The old operation row is deleted in the same batch, before the new one is inserted,
            // so an edit yields a new operation id.
            if (flag_modifica) {//operCase=3
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                lenghtBidimensionalArray.add(0);
                iterator++;
            }
            // The operation row carries code "FR", the form date and the notes. The sqlUtil
            // buffers are copied into the batch right after this call, before any other call to
            // sqlUtil.
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"FR",data_operazione,"0","","0","0","0","0","","","","","","","","","","","","","","","","0",FXMLDocumentController.GLOBAL_CODCOMM, "",note,"1","","", "", "0", "", "", "", "");
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
            tipoSQL.add("insert");
            // Captures the new operation's id for the following statements that use "@id_oper". It
            // must come right after the operation insert, because every later insert changes
            // LAST_INSERT_ID.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            
            String res="";
           
             for (i = 0; i < table1.getItems().size(); i++)
            {
                res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(table1.getItems().get(i).getColumn_prodotto());
                // A lookup error returns without sending anything and without setting labelWord.
                if(res.equals("#ERR")){return;}else{cod_prod_mx=res;}
                stato_fisico="";
                prodotto=table1.getItems().get(i).getColumn_prodotto();
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian= FXMLDocumentController.ricerca.getSianAnaProdotto(table1.getItems().get(i).getColumn_prodotto());
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa=0;
                for (j = 0; j < ar.length(); j++)
                {
                    obj = ar.getJSONObject(j); 
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                }
                
                tenore="";
                if(table1.getItems().get(i).getColumn_tenorezucchero()!=null)
                {
                    tenore=table1.getItems().get(i).getColumn_tenorezucchero().getCodice();
                }
                 
                
                // First-table rows become S movements with product state B and physical state "1",
                // with kilograms and litres negated; modifica relies on this state pair to load
                // them back into lista_1.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto,"","","","0",(-1*table1.getItems().get(i).getColumn_qtaKg())+"",(-1*table1.getItems().get(i).getColumn_qtaL())+"","1",FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",table1.getItems().get(i).getColumn_percigp(),table1.getItems().get(i).getColumn_titoloalcoltot(),table1.getItems().get(i).getColumn_titoloalcolpot(),table1.getItems().get(i).getColumn_titoloalcoleff(),tenore,"","","","","");
                
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(false);
                tipoSQL.add("insert");
                // Records the movement's id so that the vessel movement inserted next can refer to
                // it as "@id_mov".
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                
                // Vessel movements from the first table always carry flg_invio 1, whatever the
                // row's invio cell shows.
                if(um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa>0)
                {
                    flg_invio=1;
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",table1.getItems().get(i).getColumn_id()+"","0","FR",prodotto,(-1*table1.getItems().get(i).getColumn_qtaL())+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");

                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++; 
                }
                
                
            }
           
            for (i = 0; i < table_scaricoS2_frab.getItems().size(); i++)
            {
                cod_prod_mx="";
                prodotto=table_scaricoS2_frab.getItems().get(i).getColumn_prodotto();
                res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto).replace("null", "");
                if(res.equals("#ERR")){return;}else{cod_prod_mx=res;}
                stato_fisico="";
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian= FXMLDocumentController.ricerca.getSianAnaProdotto(table_scaricoS2_frab.getItems().get(i).getColumn_prodotto());
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa=0;
                for (j = 0; j < ar.length(); j++)
                {
                    obj = ar.getJSONObject(j); 
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                }
                
                tenore="";
                if(table_scaricoS2_frab.getItems().get(i).getColumn_tenorezucchero()!=null)
                {
                    tenore=table_scaricoS2_frab.getItems().get(i).getColumn_tenorezucchero().getCodice();
                }
                
                 
                // Second-table rows become S movements with product state I1 and the physical
                // state read from the product registry.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto,"","","","0",(-1*table_scaricoS2_frab.getItems().get(i).getColumn_qtaKg())+"",(-1*table_scaricoS2_frab.getItems().get(i).getColumn_qtaL())+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"I1","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",table_scaricoS2_frab.getItems().get(i).getColumn_percigp(),table_scaricoS2_frab.getItems().get(i).getColumn_titoloalcoltot(),table_scaricoS2_frab.getItems().get(i).getColumn_titoloalcolpot(),table_scaricoS2_frab.getItems().get(i).getColumn_titoloalcoleff(),tenore,"","","","","");

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                
                
                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                
                if(um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa>0)
                {
                   
                    flg_invio=0;
                    // In this table the row's invio cell decides flg_invio: 1 when ticked,
                    // otherwise 0.
                    if(table_scaricoS2_frab.getItems().get(i).getColumn_invio()){flg_invio=1;}
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",table_scaricoS2_frab.getItems().get(i).getColumn_id()+"","0","FR",table_scaricoS2_frab.getItems().get(i).getColumn_prodotto(),(-1*table_scaricoS2_frab.getItems().get(i).getColumn_qtaL())+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                            
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    
                }
                
            }
            
            cod_prod_mx="";
            // The load product's Mexal code is required like the others; a lookup error returns
            // before the batch is sent.
            res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
            if(res.equals("#ERR")){ return;}else{cod_prod_mx=res; }
            
            
            stato_fisico=""; 
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0;
            for (j = 0; j < ar.length(); j++)
            {
                obj = ar.getJSONObject(j); 
                stato_fisico=obj.getString("sian_cod_stato_fisico");
            }
            
            
            // The load movement (C, state F) carries the positive totals summed in salva and the
            // load fields' titres and sugar-content code.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto3,"","","","0",qtaKg3+"",qtaL3+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"F","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",percigp3,titoloalcoltot3,titoloalcolpot3,titoloalcoleff3,tenore_zucchero3,"","","","","");
                
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;

            for (i = 0; i < table_caricoC_frab.getItems().size(); i++)
            {
                flg_invio=1;
                if(table_caricoC_frab.getItems().get(i).getColumn_invio()){flg_invio=1;}
                // Each load vessel gets a positive vessel movement of its own litres, linked to
                // the load movement through @id_mov and written with flg_invio 1.
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",table_caricoC_frab.getItems().get(i).getColumn_id()+"","0","FR",prodotto3,table_caricoC_frab.getItems().get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                            
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                
            }
            
            // The SIAN update targets the operation just inserted through @id_oper, so the id
            // survives the delete and re-insert of an edit.
            if(Integer.parseInt(check_idSian.getText().trim())>0)
            {
                lastID.add(false);
                tipoSQL.add("update");
                
                // A ticked box, or an unticked one without a confirmed date change, keeps the id
                // and stamps today's date as its submission date.
                boolean er=check_idSian.isSelected();
                String hj="UPDATE c_operazioni SET invio_sian_id=";
                if(er)
                {
                    hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }
                else if(!er && controlIfChangeDate==false)
                {
                    hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }
                else if(!er && controlIfChangeDate==true)
                {
                    // After a confirmed date change, an unticked id is cleared to 0 and given the
                    // zero date.
                    hj+="0,invio_sian_data='0000-00-00' ";
                }
                
                // Whichever branch ran, the statement ends with the same WHERE clause on @id_oper.
                hj+="WHERE id=@id_oper";
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
          
            }
             
            String campi[];
            for (i = 0; i < docsMX.size(); i++)
            {
                // Each descriptor is split on "|": field 0 is the sigla, fields 1 and 2 the serie
                // and number, field 3 the date, field 4 the movement type, and fields 5 and 6 the
                // causale and warehouse. Numeric fields may arrive as decimals; for example, "3.0"
                // becomes 3 through Math.floor.
                campi=docsMX.get(i).trim().split("\\|");

                String sigla=campi[0];
                int serie=(int)Math.floor(Double.parseDouble(campi[1]));
                int numero=(int)Math.floor(Double.parseDouble(campi[2]));
                int causale=(int)Math.floor(Double.parseDouble(campi[5])); 
                int magazzino=(int)Math.floor(Double.parseDouble(campi[6]));

                // The date is rebuilt from fixed character positions 0-4, 5-7 and 8-10, so field 3
                // must start with a year-month-day date at least 10 characters long.
                String anno=campi[3].substring(0,4);
                String mese=campi[3].substring(5,7);
                String gg=campi[3].substring(8,10);
                String data=anno+"-"+mese+"-"+gg;
                String tipo_mov=campi[4];
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "", data, causale+"", magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);
                
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                
            }
            
            // "ON" is used for this batch, while the plain selects in this controller use "OFF".
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + strJson);
            
            // The raw reply is stored; lancio's end callback treats it as an error only if it
            // contains "#ERR".
            wd.labelWord=data_select;
           
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord="#ERR:"+ex.getMessage();
        }
                
    }  

    /**
     * Deletes operation id_delere. First each Mexal document linked to it is deleted in Mexal,
     * then the operation's SIAN id, code and date are read, and then the operation row is deleted
     * in one batch. When it had a SIAN id, an empty operation row with the same code, date and id
     * is inserted in its place. Failures are recorded in wd.labelWord and stop the method before
     * any local row is deleted.
     */
    public boolean elimina(int id_delere) {
        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String str = "", data_select = "";
        String[][] tipo_ins = null, valore = null;
        String strJson = "", data_oper = "";

        try {
            List<Integer> id_lotto = new ArrayList();
            List<Integer> prog_mov = new ArrayList();
            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            lastID.add(false);
            // Reads every Mexal document linked to the operation so that each can be deleted in
            // Mexal before the local rows.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delere);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // A server error at any of the three reads ends the method with the reply recorded in
            // labelWord.
            if (data_select.contains("#ERR:") == false) {
                // An empty result "[]" means no Mexal documents, so the loop is skipped.
                if (data_select.equals("[]") == false) {
                    JSONArray arryJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arryJson.length(); i++) {
                        try {
                            JSONObject rec = arryJson.getJSONObject(i);
                            String[] mx_sigla = new String[1];
                            String[] mx_data = new String[1];
                            String[] mx_cod_cli = new String[1];
                            int[] mx_mag = new int[1];
                            int[] mx_ser = new int[1];
                            int[] mx_num = new int[1];
                            mx_sigla[0] = rec.getString("mx_doc_sigla");
                            // Mexal receives the date without separators; for example,
                            // year-month-day with dashes becomes eight digits.
                            mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] = rec.getInt("mx_doc_magazzino");
                            mx_num[0] = rec.getInt("mx_doc_num");
                            mx_ser[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                            str = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                            // A "document not found" reply counts as already deleted, so it does
                            // not stop the loop. Any other reply without "#OK:" records the
                            // message and stops the deletion before any local row is deleted.
                            if (str.contains("#OK:") == false && str.toUpperCase().contains("DOCUMENTO NON TROVATO") == false) {
                                wd.labelWord = "#ERR:" + str;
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
                // The SIAN id, operation code and date are kept here so the replacement row can
                // reuse them.
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delere);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:") == false) {
                    JSONArray arryJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arryJson.length(); i++) {
                        try {
                            JSONObject rec = arryJson.getJSONObject(i);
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
                    // Only the id of the last movement is kept, and it is not used in the delete
                    // below.
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delere);
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                            FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:") == false) {
                        JSONArray arryJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        for (int i = 0; i < arryJson1.length(); i++) {
                            try {
                                JSONObject rec = arryJson1.getJSONObject(i);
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
                        // Two array rows are needed when a replacement row is inserted after the
                        // delete, one otherwise.
                        if (id_sian_deri > 0) {
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];
                        } else {
                            tipo_ins = new String[1][14];
                            valore = new String[1][14];
                        }
                        lastID.add(false);
                        // Deleting the c_operazioni row is the only delete in this batch; the
                        // movement rows are not named here.
                        strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delere);
                        tipoSQL.add("delete");
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0] = "";
                        valore[iterator][0] = "";
                        iterator++;
                        lastID.add(false);
                        // re-insert an empty operation row that keeps the SIAN submission id
                        if (id_sian_deri > 0) {
                            // The replacement row gets the original code, date and SIAN id, empty
                            // Mexal fields with zeros, tipo_oper "C", and the current company and
                            // committente globals.
                            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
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
                            valore[iterator][13] = "" + id_sian_deri;
                            iterator++;
                        }
                        // Delete and replacement insert go in one "ON" batch, so both are sent in
                        // the same request.
                        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        // Only a reply containing "#ERR:" is reported; lancioElimina reads
                        // labelWord, not the returned boolean.
                        if (data_select.contains("#ERR:")) {
                            wd.labelWord = "#ERR:" + data_select;
                            return false;
                        }
                        return false;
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

    /**
     * Opens the product search when the load product field goes from empty to a single character,
     * using that character as the search text. A picked product fills the code and description and
     * locks the field; closing without a choice clears the field and keeps it editable.
     */
    private void searchProdotto3Changed(ObservableValue observable, String oldValue, String newValue) {
        try {
            // Only a new value of exactly one character opens the search. Setting the field to ""
            // through resetta, or to a full code through modifica or this method, does not open it
            // again, unless that code is itself one character long.
            if (newValue.equals("") == false && newValue.length() == 1) {
                String qry = editText_prodotto3.getText().trim();
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage st = new Stage();
                st.setMaximized(false);
                st.setTitle("Prodotto");
                st.setScene(new Scene(loader.load()));
                SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                // The load product is limited to physical state 1 and a single product category,
                // unlike the discharge searches.
                controller.setSearch(newValue, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=28) )", "");
                st.initModality(Modality.APPLICATION_MODAL);
                st.setResizable(false);
                st.showAndWait();
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                String atto = controller.getAttoCert();
                String stato = controller.getStatoFisico();
                String anno = controller.getAnno();
                String capacita = String.valueOf(controller.getCapacita()); // getCapacita returns Double
                String id_prodotto = controller.getID();
                // An empty code means the search was closed without a choice.
                if (codice.equals("") == false) {
                    // Setting the text fires this listener again, but a code longer than one
                    // character passes the check above without opening another search.
                    editText_prodotto3.setText(codice);
                    editText_prodotto3.setEditable(false);
                    editText_prodottodescr3.setText(descr);
                } else {
                    editText_prodotto3.setText("");
                    editText_prodotto3.setEditable(true);
                    editText_prodottodescr3.setText("");
                }
                st.close();
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
}
