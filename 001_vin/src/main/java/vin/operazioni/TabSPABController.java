/*
 * Drives the JavaFX tab for operations with code "SB". Four scarico panels (table_scarico1;
 * editText_prodotto2 with table_scarico2; table_scarico3; table_scarico4) and one carico panel
 * (editText_prodotto5 with table_carico5) are filled from search dialogs, and their quantity cells
 * convert between kg and litres through the product's sian_massa_volumica. Saving runs
 * btnSalvaMovimento → lancio → salva inside a WorkIndicatorDialog: salva validates the panels,
 * creates or reuses MX documents, then insert_update sends one batched SQL request.
 * modificaMovimentazione loads a saved operation through modifica and sets flag_modifica, so the
 * next save deletes the old row and inserts a new one; btnEliminaMovimento deletes linked
 * documents and then the operation through elimina. Background steps report failure by writing
 * text starting with "#ERR" into wd.labelWord, which the end notifications read.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.FutureTask;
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
import static javafx.scene.control.Alert.AlertType.ERROR;
import static javafx.scene.control.Alert.AlertType.INFORMATION;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;
import java.util.ArrayList;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Uility.Utility;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;

/**
 * Holds the form state that every handler shares: the five ObservableLists behind the panel
 * tables, flag_modifica and idRowSelected for edit mode, docsMX for the documents of the current
 * save, and wd, whose labelWord carries errors from a worker body to its end notification.
 * GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI are read from the parameter map once,
 * in initialize.
 */
public class TabSPABController implements Initializable {

        /**
         * Rows of the first scarico panel, saved as movements with prod_stato "B". Each row is one
         * vaso (column_id = vaso id) or, for a non-liquid product, a single row with id 0.
         * btnAggiungiScaricoSPAB and modifica fill it; salva sums it and insert_update writes it
         * row by row.
         */
        ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
        /**
         * Vasi drawn from for the one product in editText_prodotto2. insert_update writes a single
         * "I1" movement for that product with the panel totals, plus one vasi movement per row
         * here.
         */
        ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    /**
     * Rows of the third panel; each row becomes its own "I2" movement in insert_update.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList(); //SCARICO 3
    /**
     * Rows of the fourth panel; each row becomes its own "I3" movement.
     */
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList(); //SCARICO 4
    /**
     * Vasi receiving the carico of editText_prodotto5. Their qtaL and qtaKg are summed into the
     * single "C"/"F" movement, and each row also becomes a positive vasi movement.
     */
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList(); //CARICO 5
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Items of cmbx_esoneroderoga. riempiEsoneroDeroga puts a null entry first, so selectFirst in
     * resetta lands on "no code" and salva then sends an empty esonero_deroga.
     */
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    /**
     * Items of cmbx_tenorezucchero5, built like lista_esoneroderoga with a leading null entry.
     */
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Key prefix for Wbs.openTabs, built from the global company fields when this controller is
     * created; later changes to those globals are not seen here. Appending "AnagProdotti.fxml"
     * gives the key of the shared product registry tab.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
            + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM
            + FXMLDocumentController.GLOBAL_MAGAZZINO;

    /**
     * MX document descriptors for the current save, in the
     * SIGLA|SERIE|NUMERO|DATA|TIPO|CAUSALE|MAGAZZINO form that insert_update splits. salva
     * replaces the list on every run and fills it either with newly created documents or, in edit
     * mode without overwrite, with getDocumentiFromID; insert_update stores one c_movimenti_mx row
     * per entry and counts them when sizing its arrays.
     */
    List<String> docsMX = null;

    /**
     * Id in c_operazioni of the operation being edited, or 0 for a new entry. It is passed to
     * getNumeroDocumentoMX, checkIFSameDate and the DELETE in insert_update, so it must match
     * flag_modifica.
     */
    int idRowSelected = 0;

    /**
     * Shown together with check_idSian by setIdSIAN only when the edited operation has an
     * invio_sian_id above 0; clearCampi and lancioElimina hide both again.
     */
    @FXML
    public Label label_Sian;
    @FXML
    private AnchorPane anchormaster;
    /**
     * Its text holds the invio_sian_id of the edited operation, or "0"; insert_update runs
     * Integer.parseInt on it, so it must always hold a whole number. setIdSIAN ticks it only when
     * a real invio_sian_data is stored, and btnSalvaMovimento reads the tick to decide whether the
     * PROCEDI prompt appears.
     */
    @FXML
    public CheckBox check_idSian;

    /**
     * Bound to lista_1. Its kg and L columns use EditingCellDoubleScarico3 cells and commit
     * through scaricoControlloKg and scaricoControlloL.
     */
    @FXML
    public TableView<ColumnTablePoolCompleta> table_scarico1;
    /**
     * Shows the vaso id of each row; 0 marks a row without a vaso.
     */
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Integer> column_id1;

    /**
     * Editable flag per row through EditingCellBoolean; for panels 3 and 4 insert_update turns it
     * into flg_invio on the vasi movement.
     */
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

    /**
     * Litre quantity of the row; salva sums it into qtaL1, which must not be 0 for a save to
     * proceed.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;

    /**
     * Operation date. initialize and resetta set it to today, modifica sets it from data_oper, and
     * salva sends it as ISO text, or empty when cleared.
     */
    @FXML
    public DatePicker dtp_data;

    /**
     * salva reads the selected code into cod_esonero_deroga of c_operazioni; the leading null
     * entry yields an empty code.
     */
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;

    /**
     * Date of the justifying document; a null value is sent as an empty string.
     */
    @FXML
    public DatePicker dtp_datadocgiust;

    @FXML
    public TextField editText_numdocgiust;

    /**
     * Free text limited to 250 characters by addTextLimiter in initialize; salva trims it before
     * saving.
     */
    @FXML
    public TextArea note;

    /**
     * Product code for the second scarico panel. Typing the first character opens the product
     * search through onProdotto2Changed, and a chosen code makes the field read-only until
     * btnNuovaOperazione or a completed save makes it editable again.
     */
    @FXML
    public TextField editText_prodotto2;

    @FXML
    public TextField editText_prodottodescr2;

    /**
     * salva blocks the save when prodotto2 is set and this text is empty or exactly "0.0".
     */
    @FXML
    public TextField editText_titoloalcoltot2;

    /**
     * Bound to lista_2; rows are vasi of the editText_prodotto2 product.
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrVasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;

    /**
     * Bound to lista_3; its quantity cells share the scarico checks of panel 1.
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3;

    /**
     * Bound to lista_4; rows become "I3" movements.
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL4;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg4;

    /**
     * Carico product, required by salva. Its first typed character opens the search in
     * onProdotto5Changed; modifica fills it from the "C"/"F" movement.
     */
    @FXML
    public TextField editText_prodotto5;

    @FXML
    public TextField editText_prodottodescr5;

    @FXML
    public TextField editText_percigp5;

    /**
     * salva blocks the save when this text is empty or exactly "0.0" while a carico product is
     * set.
     */
    @FXML
    public TextField editText_titoloalcoltot5;

    @FXML
    public TextField editText_titoloalcolpot5;

    @FXML
    public TextField editText_titoloalcoleff5;

    /**
     * Code saved as tenore_zucchero on the carico movement; null selection gives an empty code.
     */
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero5;

    /**
     * Bound to lista_5. Its quantity cells use EditingCellDoubleCarico3 and commit through
     * caricoControlloKg and caricoControlloL, which bound input by residuo.
     */
    @FXML
    public TableView<ColumnTablePoolCompleta> table_carico5;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id5;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio5;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca5;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrVasca5;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza5;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita5;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo5;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL5;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg5;

    /**
     * Lists saved "SB" operations. Its selection drives edit, delete and the document lookup, and
     * its scene window owns every progress dialog of this tab.
     */
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    /**
     * Check column filled through the "checked" property, shown with vin.Class.CheckBoxTableCell.
     */
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_id;
    /**
     * Shows the progressivo field read from each operation record.
     */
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
     * True after modifica has loaded an operation. It disables the giacenza/residuo limits in the
     * quantity checks, makes insert_update delete the old c_operazioni row before inserting, and
     * with RICHIESTA_DOCMEXAL_MODIFICA lets salva reuse the stored documents.
     */
    public boolean flag_modifica = false;

    /**
     * Field copy of the GESTIONE_VASCHE parameter, read in initialize. It gates the quantity
     * limits, the hidden giacenza/residuo columns and the search argument in onProdotto2Changed;
     * the add handlers and modifica read their own local copies.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * When true, a kg value derived from litres goes through RoundUpCeiling; a kg value typed by
     * the user is stored as typed.
     */
    boolean KG_ROUNDUP = false;
    /**
     * refreshLista replaces this reference with a new list each time, after emptying the old one.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    /**
     * Progress dialog of the job currently running. Worker bodies write "#ERR:..." into labelWord
     * and the end notification reads it and then sets this field back to null.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Answer to the overwrite question asked by lancio. With RICHIESTA_DOCMEXAL_MODIFICA on, salva
     * creates new documents in edit mode only when this is true, and otherwise reloads the stored
     * ones.
     */
    boolean flg_richiestamodificamexaldoc = false;
    /**
     * Parameter passed negated to refreshListaOperazioni: a stored 30 is sent as -30.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    /**
     * Set by btnSalvaMovimento before every lancio. It is true only in edit mode, with
     * check_idSian unticked and checkIFSameDate returning false, when the user types PROCEDI;
     * insert_update then writes invio_sian_id 0 and the zero date instead of keeping the id.
     */
    boolean controlIfChangeDate = false;

    /**
     * Opens the product registry on the carico product. If the registry tab is already open its
     * content is reloaded from FXML and selected; otherwise a new tab is added to the TabPane two
     * levels above anchormaster and registered in Wbs.openTabs. An empty product field does
     * nothing.
     */
    @FXML
    void btnActionModificaProdotto5(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto5.getText();
        if (!prodotto.equals("")) {
            // Lookup by chiave plus the FXML name, the same key both registry buttons use, so
            // there is at most one registry tab per key.
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                // Loading again gives a new AnagProdottiController for
                // setProdottoModificaOperazione; the tab's previous content and its state are
                // replaced.
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                AnagProdottiController controller
                        = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                // The tab's own TabPane is used to select it, so it comes to the front wherever it
                // was added.
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller
                        = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);

                // The cast expects this view's root to sit two parents below a TabPane; any other
                // layout makes it throw ClassCastException.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);

                // Registering the tab means the next click reuses it; the close handler below
                // removes the key so a closed tab is not reused.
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
     * Same registry-tab flow as btnActionModificaProdotto5, using the code in editText_prodotto2;
     * an empty field does nothing.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto2.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                AnagProdottiController controller
                        = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller
                        = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);

                // New tabs go to the same TabPane as this operation tab, located through
                // anchormaster's grandparent.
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
     * Commit handler for the kg cells of the scarico tables. It looks up the row product's unit
     * and massa, derives the other quantity, checks the litres against the row's giacenza when the
     * limit applies, and writes both columns. A rejected value shows a toast and returns before
     * either column is written.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        // d is the edited row, the same object that getItems().get(row) reaches below.
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        // The conversion branch is chosen by the column header text, not by which handler runs:
        // any header containing "kg", in any case, is read as a kg entry.
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        // When getFlagGruppoVaso returns true for this vaso id the giacenza check below is
        // skipped.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        // um stays empty and massa 0 for an empty product, which makes kg and L equal.
        String um = "";
        String error = "";
        double massa = 0;

        double qtaKg = 0;
        double qtaL = 0;

        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            // An "#ERR" answer leaves massa at 0; with several records the last
            // sian_massa_volumica wins.
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }

        }

        // kg entry: with um "kg" and 0 < massa < 99, L = kg / massa rounded to 3 decimals, e.g.
        // 100 kg at massa 1.25 gives 80.0 L. massa of 99 or more, or any other unit, copies the
        // value unchanged.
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
            // Litre entry under the same conditions: kg = L × massa, e.g. 80 L at massa 1.25 gives
            // 100.0 kg.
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

        // The limit applies only to a new operation with GESTIONE_VASCHE on, a vaso that is not a
        // group and a liquid product (um "l", or "kg" with massa > 0); every other case stores the
        // value.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE == true) {
                if (flg_gruppoVaso == false) {
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        // The derived litres are compared with giacenza, so a kg entry is bounded
                        // through its litre equivalent: at massa 1.25 and giacenza 80, 100 kg (80
                        // L) passes and 101 kg (80.8 L) is refused.
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        // Non-liquid product: no limit, the typed kg is stored.
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
            }
        } else {
            // Edit mode stores any value; the existing movement's quantities were already
            // accounted for.
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }

        // Write back the derived side: litres after a kg edit, or kg (ceiling-rounded when
        // KG_ROUNDUP) after a litre edit.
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
     * Commit handler for the litre cells of the scarico tables. It follows scaricoControlloKg but
     * stores the typed value with setColumn_qtaL and then fills the kg column, so the giacenza
     * check compares the typed litres directly.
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

        double qtaKg = 0;
        double qtaL = 0;

        // Product lookups need a code; with none, um is empty and the values are copied one to
        // one.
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

        // Header text again decides the direction, so a litre column whose header contained "kg"
        // would be treated as a kg entry.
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
            // Litres typed: kg = L × massa for a kg product with 0 < massa < 99, else kg = L.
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

        // Same gate as the kg handler: new operation, GESTIONE_VASCHE, non-group vaso, liquid
        // product.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE == true) {
                if (flg_gruppoVaso == false) {
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        // Typed litres against giacenza: giacenza 500, 500 L passes, 500.001 L is
                        // refused with a toast.
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        // Products that are neither litre nor kg-with-massa are stored without a
                        // bound.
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

        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {

            // KG_ROUNDUP applies only to kg derived from litres: 80.2 L at massa 1.25 gives 100.25
            // kg before RoundUpCeiling is applied.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }

            d.setColumn_qtaKg(qtaKg);
        }

    }


    /**
     * Commit handler for the litre cells of table_carico5. It converts like the scarico handlers
     * but bounds the litres by the row's residuo times 100, and has no group-vaso exception.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "", categoria = "", um = "", error = "";
        double massa = 0;
        // Same product lookup as the scarico checks; the last sian record sets massa.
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

        // kg <-> L conversion through the product's density
        double qtaKg = 0, qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            // The new value is unboxed; a null commit would throw here and be swallowed by the
            // commit handler in initialize.
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg) / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL) * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // Only a new operation with GESTIONE_VASCHE and a liquid product is bounded; in edit mode
        // any value is stored.
        if (!flag_modifica) {

            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                    // Bound is residuo × 100 rounded to 3 decimals: residuo 12.5 gives 1250.0, so
                    // 1250 L passes and 1250.5 L is refused.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    // Non-liquid carico product: stored without a bound.
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }

        // Fill the other column, applying KG_ROUNDUP only to kg derived from litres.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling((qtaKg));
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * kg twin of caricoControlloL for table_carico5: stores the typed kg, derives litres, and
     * bounds those litres by residuo × 100.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "", categoria = "", um = "", error = "";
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

        double qtaKg = 0, qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            // kg typed; litres follow as kg / massa when 0 < massa < 99 for a kg product.
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg) / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL) * massa, 3);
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
                    // At massa 1.25 and residuo 0.8 the bound is 80.0 L, so 100 kg (80 L) passes
                    // and 101 kg (80.8 L) is refused.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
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

        // After a kg edit only the litre column is recomputed; the typed kg is never rounded up.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling((qtaKg));
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Deletes the selected saved operation after the user types PROCEDI into a text dialog; any
     * other text, cancel or no selection does nothing. The deletion runs in lancioElimina.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();

        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            // showAndWait blocks until the dialog closes; an empty Optional means it was
            // cancelled.
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()) {
                // Blanks around the text are trimmed, so " PROCEDI " is accepted, but the match is
                // case-sensitive.
                if (resultim.get().trim().trim().equals("PROCEDI")) {
                    lancioElimina(oper);
                }
            }
        }
    }

    /**
     * Opens doc/manuale_cert.pdf under the working directory with the desktop's default viewer,
     * using the separator from getPathSO. A missing file or other failure shows an error alert; an
     * unsupported desktop does nothing.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {
                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                // e.g. working directory W and separator "/" give W/doc/manuale_cert.pdf.
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Resets the form for a new entry: both product fields become editable, the SIAN box is
     * hidden, fields and tables are cleared, edit mode ends and the list reloads. Exceptions from
     * refreshLista are swallowed.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            // Product fields were locked by a search choice or by modificaMovimentazione; a new
            // entry needs them editable again.
            editText_prodotto5.setEditable(true);
            editText_prodotto2.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the modal search for "SB" operations and shows its result in table_operazioni; an
     * empty result restores the normal list through refreshLista. The form is cleared afterwards
     * in both cases.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            // The FXML root must be a Pane for this cast.
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);

            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));

            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            // "SB" restricts the search to this operation type.
            controller.setOperazione("SB");

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            // Blocks until the search window closes, so getResult below sees the final answer.
            stage.showAndWait();

            String resultJSON = controller.getResult();
            // getResult is a JSON array, an "#ERR:" message, or empty when nothing was searched.
            if (resultJSON.equals("")) {
                refreshLista();
            } else {
                String r = "";
                if (!resultJSON.contains("#ERR:")) {
                    // A record that fails JSON or date parsing shows an alert and returns,
                    // skipping clearCampi and resetta; rows added before it stay in
                    // lista_operazioni.
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // data_oper arrives year-month-day and is displayed converted by
                            // AnnoMeseGiornoTOGiornoMeseAnno.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    // The search result replaces the displayed rows until the next refreshLista.
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            // Any half-edited form is dropped after a search, including edit mode.
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Entry point of saving. A new operation goes straight to lancio. In edit mode, when
     * check_idSian is unticked and checkIFSameDate returns false for the chosen date, the user is
     * asked to type PROCEDI; the answer only sets controlIfChangeDate, and the save goes on in
     * every branch.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            try {
                // Reset first so a value left from an earlier save cannot reach this one.
                controlIfChangeDate = false;
                if (!flag_modifica) {
                    controlIfChangeDate = false;
                    lancio();
                } else {
                    String data_oper = "";
                    // A cleared date picker sends an empty string to checkIFSameDate.
                    LocalDate enddtp = dtp_data.getValue();
                    if (enddtp != null) {
                        data_oper = enddtp.toString();
                    }
                    boolean trap = check_idSian.isSelected();
                    // The prompt appears only when both trap and dater are false.
                    boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                    if (!trap && !dater) {
                        // Typing PROCEDI is the only way to set controlIfChangeDate; cancel or
                        // other text saves with it false.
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
                        // Ticked SIAN box or unchanged date: save without asking.
                        controlIfChangeDate = false;
                        lancio();
                    }
                }
            } catch (ParseException | JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
            }
        } catch (Exception ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Starts the background save. In edit mode with RICHIESTA_DOCMEXAL_MODIFICA it first asks
     * whether to overwrite the documents and stores the answer; then it opens a
     * WorkIndicatorDialog, registers the end notification and runs salva through wd.exec. The
     * checked exceptions caught here are only logged.
     */
    private void lancio() {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // parseBoolean of toString accepts a Boolean or a "true"/"false" string; any other
            // text counts as false.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            // A new operation never asks: the overwrite question only concerns documents already
            // linked to an edited operation.
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);

                Optional<ButtonType> result = alert.showAndWait();
                // The overwrite flag is set only on OK; cancelling sets it to false.
                flg_richiestamodificamexaldoc = result.isPresent() && result.get() == ButtonType.OK;
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            // A new dialog for every save; wd stays set until the end notification clears it.
            wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result1 -> {
                // "#ERR" text in labelWord is shown in an alert and the form is left as it was so
                // the user can correct it.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    // wd is cleared before the alert because the alert blocks until dismissed.
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        // Success: reset to a new empty operation, unlock both product fields,
                        // reload the list and toast.
                        resetta();
                        editText_prodotto2.setEditable(true);
                        clearCampi();
                        flag_modifica = false;
                        editText_prodotto5.setEditable(true);
                        refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex1) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                }
                // The next lancio, lancioElimina or modificaMovimentazione creates its own dialog.
                wd = null;
            });
            // The "123" argument and the returned 1 are not read here; salva reports only through
            // wd.labelWord and docsMX.
            wd.exec("123", inputParamm -> {
                try {
                    // Exceptions from salva are logged and put in the label as "#ERR"; the task
                    // still returns 1, so the end notification runs anyway.
                    salva();
                } catch (Exception ex1) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex1);
                    wd.labelWord = "#ERR:" + ex1.toString();
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabSPABController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabSPABController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabSPABController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs elimina for the given operation inside a WorkIndicatorDialog. The end notification
     * shows any "#ERR" text from labelWord; on success it resets the form, leaves edit mode,
     * reloads the list, hides the SIAN box and sets it back to "0".
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // elimina sets labelWord only on failure, so text containing "#ERR" is the failure
            // signal.
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    resetta();
                    editText_prodotto2.setEditable(true);
                    clearCampi();
                    // flag_modifica is cleared explicitly too, so a deleted operation can't be
                    // saved again in edit mode.
                    flag_modifica = false;
                    refreshLista();
                    editText_prodotto5.setEditable(true);
                    // The SIAN box is reset here as clearCampi does, keeping its text parseable by
                    // insert_update.
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex1) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                }
            }
            wd = null;
        });
        wd.exec("123", inputParamm -> {
            try {
                try {
                    // A failure during deletion is put in the label; success is signalled by the
                    // absence of "#ERR" there.
                    int id_delete = oper.getColumn_id();
                    elimina(id_delete);
                } catch (Exception e) {
                wd.labelWord = "#ERR:" + e.toString();
                }
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Loads the selected saved operation for editing. Product fields are locked, the form is
     * cleared, and modifica then runs on the JavaFX application thread through a FutureTask that
     * the dialog's job waits on; modifica sets flag_modifica at the end when the load succeeds.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {
                // Locked so the first-character listeners cannot open a search while codes are
                // filled in.
                editText_prodotto5.setEditable(false);
                editText_prodotto2.setEditable(false);
                clearCampi();
                resetta();
                refreshLista();
                // Must come after resetta, which zeroes idRowSelected.
                idRowSelected = oper.getColumn_id();
                wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                // Only errors are handled; a successful load leaves the filled form on screen.
                wd.addTaskEndNotification(result -> {
                    if (wd.labelWord.contains("#ERR")) {
                        String h = wd.labelWord;
                        wd = null;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }
                    // Set to null on both paths so the next job starts with a fresh dialog.
                    wd = null;
                });
                wd.exec("123", inputParamm -> {
                    try {
                        // modifica changes controls and the lists bound to tables, so it is posted
                        // with Platform.runLater and caricamento.get() blocks the job until it has
                        // finished; its exceptions arrive wrapped in ExecutionException and are
                        // only logged.
                        FutureTask<Void> caricamento = new FutureTask<>(() -> {
                        modifica(idRowSelected);
                        return null;
                        });
                        Platform.runLater(caricamento);
                        caricamento.get();
                    } catch (Exception ex1) {
                        Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                    return 1;
                });
            } catch (JSONException ex) {
                Logger.getLogger(TabSPABController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Rebinds table_operazioni to a freshly loaded list of "SB" operations, passing
     * WBS_SHOW_LISTE_OPERAZIONI negated. The old list is emptied first, so any holder of that list
     * sees no rows.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("SB", -WBS_SHOW_LISTE_OPERAZIONI);
        // The table must be rebound because lista_operazioni now points to a different list.
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows in an information alert the documents stored in c_movimenti_mx for the selected
     * operation, one line each as "sigla ser/num" plus the date converted by
     * AnnoMeseGiornoTOGiornoMeseAnno. No selection does nothing; a server "#ERR:" answer is shown
     * unchanged.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            // Without a selection the handler returns without a message.
            if(oper!=null){
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                // getColumn_id is an int, so only digits are concatenated into the query.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
                tipoSQL.add("select");
                // One select: a single entry in strSQL, tipoSQL and lastID, with lastID false.
                String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID,null);
                String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                // The server answers a JSON array or text containing "#ERR:".
                if(!data_select.contains("#ERR:")){
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        // Each record gives one line ending in a newline.
                        JSONObject rec = arrayJson.getJSONObject(i);                    
                        stringa.add( rec.getString("mx_doc_sigla") + " " +
                                        rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") +
                                    " " + util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // List.toString gives "[a\n, b\n]"; removing brackets and every comma, then
                    // trimming, leaves "a\n b". A comma inside a sigla would be dropped too.
                    util.alertWindow(INFORMATION, "INFORMAZIONE", 
                            "Documenti collegati su Mexal", 
                            stringa.toString().replace("[","").replace("]","").replace(",","").trim());
                } else {
                    util.alertWindow(ERROR, "ERRORE", "", data_select);
                }
            } 
        } catch (JSONException | ParseException e) {
            util.alertWindow(ERROR, "ERRORE", "", e.toString());
        } 
    }

         /**
          * Adds rows to the first scarico panel. The user picks a product in physical state 1 from
          * a fixed set of sian_cat_prodotto values; a liquid product (um "l", or "kg" with massa >
          * 0) then opens the vaso search and adds one row per chosen vaso not yet listed, while
          * any other product adds a single row with vaso id 0.
          */
         @FXML
        private void btnAggiungiScaricoSPAB(ActionEvent event) {
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller = loader.getController();
                // The GESTIONE_VASCHE read here shadows the field of the same name; it also
                // decides the third setSearch argument, ">0" or empty.
                HashMap lis = util.getParameters();
                boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
                // Both filters list the same categories (1, 4, 7, 8, 41, 21, 30, 31); only the
                // third argument differs.
                if (GESTIONE_VASCHE) {
                    controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1)"
                            + " AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=1) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) "                            
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=30) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=31))",">0");
                } else {
                    controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1)"
                            + " AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=1) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=30) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=31))", "");
                }
                // Modal: the code below runs once the product window is closed.
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();                
                // An empty code means the window closed without a choice, and nothing is added.
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                controller.getAttoCert();
                controller.getAnno();
                controller.getCapacita();
                controller.getID();
                stage.close();
                if(!codice.equals("")){
                    util.getParameters();
                    String prodotto = codice;
                    // The sian record, category and unit decide between the vaso search and a
                    // single row.
                    String sian = ricerca.getSianAnaProdotto(prodotto);
                    String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um = ricerca.getUMfromCategoriaProdotto(categoria);
                    double massa = 0;
                    if (!prodotto.equals("")) {
                        if(!sian.contains("#ERR")){
                            JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject obj = ar.getJSONObject(i);
                                massa = obj.getDouble("sian_massa_volumica");
                            }
                        }
                        // Liquid products (litres, or kg with a known density) are picked from tanks
                        if (!(um.toLowerCase().equals("l")
                                || (um.toLowerCase().equals("kg") && massa > 0))) {
                            // Non-liquid product: giacenza is the "litri" of the last giacenzaVino
                            // record, 0.0 if none. There is no duplicate check, so adding the same
                            // product again appends another row.
                            JSONArray arrayJson = ricerca.giacenzaVino(prodotto, "", "", false);
                            Double giacenza = 0.0;
                            for (int i = 0; i < arrayJson.length(); i++) {
                                try {
                                    JSONObject rec = arrayJson.getJSONObject(i);
                                    giacenza = rec.getDouble("litri");
                                } catch (JSONException ex) {
                                    
                                    util.alertWindow(ERROR, "ERRORE", "", ex.toString());
                                }
                            }
                            // The row has vaso id 0, no vaso code, column_invio false and zero
                            // quantities to be typed in.
                            lista_1.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza,0.0,"",
                                    "", "", "", null, util.MyMathRound(0.0, 3), util.MyMathRound(0.0, 3), false, "","",null,null,"","","",0.0,"","","","","","","","","",0));
                            table_scarico1.setItems(lista_1);
                        } else {
                            // Liquid product: choose vasi. With GESTIONE_VASCHE the filter keeps
                            // vasi with giacenza > 0 holding this cod_tipo_vino, whose backslashes
                            // and single quotes are doubled before it is placed inside the quoted
                            // literal; without it only the GROUP BY clause is passed.
                            loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                            stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Vasca");
                            stage.setScene(new Scene((Pane) loader.load()));
                            SearchVasca_2 controller2 = loader.getController();
                            if (GESTIONE_VASCHE) {
                                controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+ prodotto.replace("\\", "\\\\").replace("'", "''") +"'  GROUP BY codice_vaso ");
                            } else {
                                controller2.setSearch(" GROUP BY codice_vaso ", "");
                            }
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();
                            List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                            if (listas != null) {
                                // A null list adds nothing; otherwise each chosen vaso is
                                // considered in order.
                                for (int o = 0; o < listas.size(); o++) {

                                    String codiceV = listas.get(o).getColumn_codice_vaso();
                                    String descrV = listas.get(o).getColumn_descr_vaso();
                                    Double capacitaV = listas.get(o).getColumn_capacita();
                                    Double residuoV = listas.get(o).getColumn_residuo();
                                    Double giacenzaV = listas.get(o).getColumn_esi();
                                    int idV = listas.get(o).getColumn_id();

                                    if (!codice.equals("")) {
                                        // Duplicate guard: a vaso whose codice_vaso is already in
                                        // lista_1 is skipped with a toast, e.g. choosing V1 and V2
                                        // when V1 is listed adds only V2.
                                        int s = 0;
                                        for (int i = 0; i < lista_1.size(); i++) {
                                            if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                                s++;
                                            }
                                        }
                                        if (s == 0) {
                                            // Vaso rows take id, giacenza, residuo and capacity
                                            // from the search and start with column_invio true and
                                            // zero quantities.
                                            lista_1.add(new ColumnTablePoolCompleta(idV, prodotto, descr, codiceV, descrV, giacenzaV,residuoV,"",
                                                    "", "", "", null, util.MyMathRound(0.0, 3), util.MyMathRound(0.0, 3), true, "","",null,null,"","","",0.0,"","","","","","","","","",capacitaV));
                                            table_scarico1.setItems(lista_1);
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
                util.alertWindow(ERROR, "ERRORE", "", e.toString());
            }
        }

        /**
         * Removes the selected row of table_scarico1; index -1 (nothing selected) does nothing.
         * Setting the same list again and calling refresh redraws the table.
         */
        @FXML
        private void btnEliminaScaricoSPAB(ActionEvent event) throws IOException {
            int idriga = table_scarico1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_1.remove(idriga);
                table_scarico1.setItems(lista_1);
                table_scarico1.refresh();
            }
        }

        /**
         * Adds vasi for the product already in editText_prodotto2 to table_scarico2; an empty
         * field adds nothing. As in the first panel, liquid products go through the vaso search
         * with a duplicate check on codice_vaso, and others add a single row with vaso id 0 and
         * giacenza from giacenzaVino.
         */
        @FXML
        private void btnAggiungiScaricoS2SPAB(ActionEvent event) throws IOException {
            try {
                    // Local copy of GESTIONE_VASCHE used for the vaso filter below.
                    HashMap map = util.getParameters();
                    boolean GESTIONE_VASCHE = (boolean) (map.get("GESTIONE_VASCHE"));
                    String prodotto = editText_prodotto2.getText().trim();
                    String sian = ricerca.getSianAnaProdotto(prodotto);
                    String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um = ricerca.getUMfromCategoriaProdotto(categoria);
                    double massa = 0;
                    // Product lookups above run first; only a non-empty code leads to adding rows.
                    if (!prodotto.equals("")) {
                        if (!sian.contains("#ERR")) {
                            JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject obj = ar.getJSONObject(i);
                                massa = obj.getDouble("sian_massa_volumica");
                            }
                        }
                        // Liquid products (litres, or kg with a known density) are picked from tanks
                        if (!(um.toLowerCase().equals("l")
                                || (um.toLowerCase().equals("kg") && massa > 0))) {
                            JSONArray arrayJson = ricerca.giacenzaVino(prodotto, "", "", false);
                            Double giacenza = 0.0;
                            for (int i = 0; i < arrayJson.length(); i++) {
                                try {
                                    JSONObject rec = arrayJson.getJSONObject(i);
                                    giacenza = rec.getDouble("litri");
                                } catch (JSONException ex) {
                                    util.alertWindow(ERROR, "ERRORE", "", ex.toString());
                                }
                            }
                            lista_2.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza,0.0,"",
                                    "", "", "", null, util.MyMathRound(0.0, 3), util.MyMathRound(0.0, 3), false, "","",null,null,"","","",0.0,"","","","","","","","","",0.0));
                            table_scarico2.setItems(lista_2);
                        } else {
                            // Liquid product: pick the vasi to draw from.
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Vasca");
                            stage.setScene(new Scene((Pane) loader.load()));
                            SearchVasca_2 controller2 = loader.getController();
                            util.getParameters();
                            if (GESTIONE_VASCHE) {
                                controller2.setSearch("", " WHERE giacenza>0 AND a.cod_tipo_vino='"+ prodotto.replace("\\", "\\\\").replace("'", "''") +"' GROUP BY codice_vaso ");
                            } else {
                                controller2.setSearch(" GROUP BY codice_vaso ", "");
                            }
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();
                            // Each chosen vaso is added once; the product code of the row is
                            // always prodotto2.
                            List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                            if (listas != null) {
                                for (int o = 0; o < listas.size(); o++) {
                                    String codice = listas.get(o).getColumn_codice_vaso();
                                    String descr = listas.get(o).getColumn_descr_vaso();
                                    Double capacita = listas.get(o).getColumn_capacita();
                                    Double residuo = listas.get(o).getColumn_residuo();
                                    Double giacenza = listas.get(o).getColumn_esi();
                                    int id = listas.get(o).getColumn_id();
                                    // Rows with an empty vaso code from the search are ignored.
                                    if (!codice.equals("")) {
                                        int s = 0;
                                        for (int i = 0; i < lista_2.size(); i++) {
                                            if (lista_2.get(i).getColumn_codiceVasca().equals(codice)) {
                                                s++;
                                            }
                                        }
                                        // Only vasi not already in lista_2 are added; a repeated
                                        // one shows a toast.
                                        if (s == 0) {
                                            lista_2.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza,residuo,"",
                                                    "", "", "", null, util.MyMathRound(0.0, 3), util.MyMathRound(0.0, 3), true, "","",null,null,"","","",0.0,"","","","","","","","","",capacita));
                                            table_scarico2.setItems(lista_2);
                                        } else {
                                            toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                        }
                                    }
                                }
                            }
                        }
                    }
            } catch (IOException | URISyntaxException | JSONException e) {
                util.alertWindow(ERROR, "ERRORE", "", e.getMessage());
            }
        }

        /**
         * Removes the selected row of table_scarico2; -1 means nothing selected.
         */
        @FXML
        private void btnEliminaScaricoS2SPAB(ActionEvent event) throws IOException {
            int idriga = table_scarico2.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_2.remove(idriga);
                table_scarico2.setItems(lista_2);
                table_scarico2.refresh();
            }
        }

    /**
     * Third-panel add: products in physical state 1 and categories 9, 10, 11 or 102. Liquid
     * products add the chosen vasi with column_invio false, once each; others add one row with
     * vaso id 0. The ">0" search argument again follows GESTIONE_VASCHE.
     */
    @FXML
    private void btnAggiungiScaricoS3SPAB(ActionEvent event) throws IOException {
        try {
            // SearchProdotto_2 is loaded fresh each time, so no state carries over between
            // searches.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene(loader.load()));

            SearchProdottoController_2 controller = loader.getController();
            HashMap lis= FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE= (boolean) lis.get("GESTIONE_VASCHE");
            // Local copy of GESTIONE_VASCHE chooses the product filter argument.
            if(GESTIONE_VASCHE) {
                controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102)) ",">0");
            }
            else{controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102)) ","");}

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();


            String codice             = controller.getCodice();
            String descr              = controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();
            stage.close();

            // Closing the search without a choice leaves the panel unchanged.
            if (!codice.equals("")) {
                FXMLDocumentController.util.getParameters();
                String prodotto=codice;
                String sian     = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria= FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um       = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0.0;
                if(!prodotto.equals("")){
                    if (!sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }
                    // Liquid test: um "l", or "kg" with massa > 0.
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0)) {
                        //per i liquidi/vini
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene(loader.load()));

                        SearchVasca_2 controller2 = loader.getController();
                        if(GESTIONE_VASCHE)
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+prodotto.replace("'", "''")+"'  GROUP BY codice_vaso ");// imposto la finestra di dialogo per scegliere solo vino
                        else controller2.setSearch(" GROUP BY codice_vaso ", "");
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        // Vasi chosen in the dialog; null means none.
                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        //elenco delle vasche
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                String codiceV = listas.get(o).getColumn_codice_vaso();
                                String descrV = listas.get(o).getColumn_descr_vaso();
                                Double capacitaV = listas.get(o).getColumn_capacita();
                                Double residuoV = listas.get(o).getColumn_residuo();
                                Double giacenzaV = listas.get(o).getColumn_esi();
                                int idV = listas.get(o).getColumn_id();
                                if(!codice.equals("")) {
                                    int s=0;
                                    for (int i = 0; i < lista_3.size(); i++) {//controllo per impedire di caricare più volte la stessa vasca
                                        if((lista_3.get(i).getColumn_codiceVasca()).equals(codiceV))
                                            s++;
                                    }
                                    if(s==0) {
                                        // Rows start with column_invio false; insert_update writes
                                        // flg_invio 1 on the vasi movement only if the user ticks
                                        // it.
                                        lista_3.add(new ColumnTablePoolCompleta(idV, prodotto, descr, codiceV, descrV, giacenzaV,residuoV, "", "", "","", null, FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "","", "", "", "", "", "", "", "",  capacitaV));
                                        table_scarico3.setItems(lista_3);
                                    }
                                    else
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    } else {//per i solidi
                        // Non-liquid product: a single row with giacenza from the last
                        // giacenzaVino "litri".
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }

                        // No duplicate check for rows without a vaso.
                        lista_3.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0, "", "", "","", null, FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "","", "", "", "", "", "", "", "",  0.0));
                        table_scarico3.setItems(lista_3);
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    /**
     * Removes the selected row of table_scarico3; -1 means nothing selected.
     */
    @FXML
    private void btnEliminaScaricoS3SPAB(ActionEvent event) throws IOException {
        int idriga = table_scarico3.getSelectionModel().getSelectedIndex();
        if (idriga != (-1)) {
            lista_3.remove(idriga);
            table_scarico3.setItems(lista_3);
            table_scarico3.refresh();
        }
    }

    /**
     * Fourth-panel add: products in physical state 1 and categories 9, 4, 7, 8, 41, 10, 11, 32 or
     * 102. Liquid products add the chosen vasi once each with column_invio false; others add one
     * row with vaso id 0.
     */
    @FXML
    private void btnAggiungiScaricoS4SPAB(ActionEvent event) throws IOException {
        try {
            // The product window is modal and built anew on every click.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene(loader.load()));

            SearchProdottoController_2 controller = loader.getController();
            HashMap lis= FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE= (boolean) lis.get("GESTIONE_VASCHE");
            // Same categories in both filters; only the third setSearch argument follows
            // GESTIONE_VASCHE.
            if(GESTIONE_VASCHE) {
                controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=32) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102) ) ",">0");
            }
            else{controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=32) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102) ) ","");}

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();


            String codice             = controller.getCodice();
            String descr              = controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();
            stage.close();

            if (!codice.equals("")) {
                FXMLDocumentController.util.getParameters();
                String prodotto=codice;
                String sian     = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria= FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um       = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0.0;
                if(!prodotto.equals("")){
                    if (!sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }
                    // Liquid products are drawn from vasi; the others have no vaso.
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0)) {
                        //per i liquidi/vini
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene(loader.load()));

                        SearchVasca_2 controller2 = loader.getController();
                        if(GESTIONE_VASCHE)
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+prodotto.replace("'", "''")+"'  GROUP BY codice_vaso ");// imposto la finestra di dialogo per scegliere solo vino
                        else controller2.setSearch(" GROUP BY codice_vaso ", "");
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        //elenco delle vasche
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                String codiceV = listas.get(o).getColumn_codice_vaso();
                                String descrV = listas.get(o).getColumn_descr_vaso();
                                Double capacitaV = listas.get(o).getColumn_capacita();
                                Double residuoV = listas.get(o).getColumn_residuo();
                                Double giacenzaV = listas.get(o).getColumn_esi();
                                int idV = listas.get(o).getColumn_id();
                                if(!codice.equals("")) {
                                    int s=0;
                                    for (int i = 0; i < lista_4.size(); i++) {//controllo per impedire di caricare più volte la stessa vasca
                                        if((lista_4.get(i).getColumn_codiceVasca()).equals(codiceV))
                                            s++;
                                    }
                                    if(s==0) {
                                        // New rows carry the vaso's giacenza, residuo and capacity
                                        // for display and the giacenza check.
                                        lista_4.add(new ColumnTablePoolCompleta(idV, prodotto, descr, codiceV, descrV, giacenzaV,residuoV, "", "", "","", null, FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "","", "", "", "", "", "", "", "",  capacitaV));
                                        table_scarico4.setItems(lista_4);
                                    }
                                    else
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    } else {//per i solidi
                        // Non-liquid: one row per click, giacenza from the last giacenzaVino
                        // record.
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }

                        lista_4.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0, "", "", "","", null, FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "","", "", "", "", "", "", "", "",  0.0));
                        table_scarico4.setItems(lista_4);
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    /**
     * Removes the selected row of table_scarico4; -1 means nothing selected.
     */
    @FXML
    private void btnEliminaScaricoS4SPAB(ActionEvent event) throws IOException {
        int idriga = table_scarico4.getSelectionModel().getSelectedIndex();
        if (idriga != (-1)) {
            lista_4.remove(idriga);
            table_scarico4.setItems(lista_4);
            table_scarico4.refresh();
        }
    }

    /**
     * Adds destination vasi for the carico product in editText_prodotto5 to table_carico5. With
     * GESTIONE_VASCHE, vasi emptied by the first scarico panel are offered along with vasi whose
     * giacenza is 0, and separately vasi with residuo left that already hold the product; each
     * vaso is added once.
     */
    @FXML
    private void btnAggiungiCaricoCSPAB(ActionEvent event) throws IOException {
        //nel rimuovere la vasca dello scarico 1 se tutto il prodotto è stato scaricato levo la vasca
        //anche dal search in caricoC altrimenti esiste scarico e c è capienza da riempire
        try {
            // A scarico-1 row counts as emptied when its giacenza equals its qtaL exactly: 500.0
            // and 500.0 qualify, 500.0 and 499.999 do not.
            List<Integer> id_vasca = new ArrayList<>();
            for (int i = 0; i < lista_1.size(); i++) {
                double val=lista_1.get(i).getColumn_giacenza();
                double val2=lista_1.get(i).getColumn_qtaL();
                if(val==val2){
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }

            // Local GESTIONE_VASCHE decides which filters are passed to the vaso search.
            HashMap map= FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE= (boolean) map.get("GESTIONE_VASCHE");
            String prodotto=editText_prodotto5.getText().trim();
            String sian     = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria= FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um       = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0.0;
            if(!prodotto.equals("")){
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                // Liquid carico product: choose vasi; otherwise one row without a vaso.
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0) ) {
                    //per i liquidi/vini
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene(loader.load()));

                    SearchVasca_2 controller2 = loader.getController();
                    FXMLDocumentController.util.getParameters();
                    if(GESTIONE_VASCHE) {
                        //controllo se c è una vasca da riutilizzare
                        String src=" WHERE giacenza=0 ";
                        // For emptied vasi 12 and 15 the filter becomes " WHERE giacenza=0  OR
                        // id=12  OR id=15  GROUP BY codice_vaso"; with none emptied only the
                        // giacenza=0 test remains.
                        for(int i=0;i<id_vasca.size();i++){src=src+" OR id="+id_vasca.get(i)+" ";}src=src+" GROUP BY codice_vaso";
                        controller2.setSearch(src, " WHERE residuo>0 AND cod_tipo_vino='"+prodotto.replace("'", "''")+"'  GROUP BY codice_vaso ");// imposto la finestra di dialogo per scegliere solo vino
                    }
                    else controller2.setSearch(" GROUP BY codice_vaso ", "");
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    // Chosen vasi; null adds nothing.
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    //elenco delle vasche
                    if (listas != null) {
                        for (int o = 0; o < listas.size(); o++) {
                            String codice      = listas.get(o).getColumn_codice_vaso();
                            String descr       = listas.get(o).getColumn_descr_vaso();
                            Double capacita    = listas.get(o).getColumn_capacita();
                            Double residuo     = listas.get(o).getColumn_residuo();
                            Double giacenza    = listas.get(o).getColumn_esi();
                            int id             = listas.get(o).getColumn_id();
                            // Rows with an empty vaso code are skipped.
                            if(!codice.equals("")){
                                int s=0;
                                for (int i = 0; i < lista_5.size(); i++) {//controllo per impedire di caricare più volte la stessa vasca
                                    if((lista_5.get(i).getColumn_codiceVasca()).equals(codice))
                                        s++;
                                }
                                if(s==0) {
                                    // Carico rows start with column_invio true and no product
                                    // description; quantities are typed in afterwards.
                                    lista_5.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "","", null, FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, null, "", "", "", 0.0,"", "", "", "", "", "", "", "", "", capacita));
                                    table_carico5.setItems(lista_5);
                                }
                                else
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }
                        }
                    }
                } else {//per i solidi
                    // A non-liquid carico product adds one row with vaso id 0 on each click,
                    // without a duplicate check.
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                    Double giacenza = 0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }

                    lista_5.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0.0, "", "" ,"","", null, FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0,"", "", "", "", "", "", "", "", "", 0.0));
                    table_carico5.setItems(lista_5);
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Removes the selected row of table_carico5; -1 means nothing selected.
     */
    @FXML
    private void btnEliminaCaricoCSPAB(ActionEvent event) throws IOException {
        int idriga = table_carico5.getSelectionModel().getSelectedIndex();
        if (idriga != (-1)) {
            lista_5.remove(idriga);
            table_carico5.setItems(lista_5);
            table_carico5.refresh();
        }
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Reads the parameters, binds every column to its row property, installs editable cells
        // and commit handlers, clears the form, loads the operation list and fills the two code
        // combos. Any exception stops the rest of the setup and shows its message in an alert.
        try { 
            Utility util= FXMLDocumentController.util;   
            util.addTextLimiter( note,250);
            
            HashMap lis=FXMLDocumentController.util.getParameters();
            // GESTIONE_VASCHE and KG_ROUNDUP unbox into boolean fields, so a missing key throws
            // and the catch ends initialize early.
            GESTIONE_VASCHE=(Boolean)lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI=(Integer)lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
            // PropertyValueFactory looks the property up by name, e.g. "checked" reads
            // checkedProperty() or getChecked(); a misspelt name leaves the column blank without
            // an error.
            checked.setCellValueFactory(new PropertyValueFactory("checked"));
            
            column_id.setCellValueFactory(
                    new PropertyValueFactory<>("column_id"));
            
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            
           // The checked column uses the CheckBoxTableCell class from vin.Class, not the JavaFX
           // cell of the same simple name.
           checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
@Override
                    public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                        return new CheckBoxTableCell<>();
            }
        });
            
            //************************************************** PANNELLO 1
            column_id1.setCellValueFactory(
                    new PropertyValueFactory<>("column_id"));
            
            // Panel 1 shows product, description, vaso, stock, titles and both quantities of each
            // row.
            column_prodotto1.setCellValueFactory(
                    new PropertyValueFactory<>("column_prodotto"));
            
          column_prodottodescr1.setCellValueFactory(
                    new PropertyValueFactory<>("column_prodottodescr"));
            
           column_codiceVasca1.setCellValueFactory(
                    new PropertyValueFactory<>("column_codiceVasca"));
          
           column_giacenza1.setCellValueFactory(
           new PropertyValueFactory<>("column_giacenza"));
            
           column_residuo1.setCellValueFactory(
           new PropertyValueFactory<>("column_residuo"));
            
            column_percigp1.setCellValueFactory(
                    new PropertyValueFactory<>("column_percigp"));
            
            column_titoloalcoltot1.setCellValueFactory(
                    new PropertyValueFactory<>("column_titoloalcoltot"));
            
            column_titoloalcolpot1.setCellValueFactory(
                    new PropertyValueFactory<>("column_titoloalcolpot"));
            
            column_titoloalcoleff1.setCellValueFactory(
                    new PropertyValueFactory<>("column_titoloalcoleff"));
            
            // The qtaL/qtaKg columns of every panel are the editable cells wired further down.
            column_qtaL1.setCellValueFactory(
                    new PropertyValueFactory<>("column_qtaL"));
            
           column_qtaKg1.setCellValueFactory(
                    new PropertyValueFactory<>("column_qtaKg"));
          
           column_invio1.setCellValueFactory(
                    new PropertyValueFactory<>("column_invio"));
           
           // Capacity is bound for all five panels in one place.
           column_capacita1.setCellValueFactory(
                    new PropertyValueFactory<>("column_capacita"));
          column_capacita2.setCellValueFactory(
                   new PropertyValueFactory<>("column_capacita"));
          
          column_capacita3.setCellValueFactory(
                   new PropertyValueFactory<>("column_capacita"));
          
          column_capacita4.setCellValueFactory(
                   new PropertyValueFactory<>("column_capacita"));
          
          column_capacita5.setCellValueFactory(
                   new PropertyValueFactory<>("column_capacita"));
           //************************************************** PANNELLO 2
            column_id2.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_descrVasca2.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_codiceVasca2.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_giacenza2.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo2.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            
            column_qtaL2.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            
            column_invio2.setCellValueFactory(
                    new PropertyValueFactory<>("column_invio"));
            
            //************************************************** PANNELLO 3
            column_id3.setCellValueFactory(
                    new PropertyValueFactory<>("column_id"));
            
            column_prodotto3.setCellValueFactory(
                    new PropertyValueFactory<>("column_prodotto"));
            
          column_prodottodescr3.setCellValueFactory(
                    new PropertyValueFactory<>("column_prodottodescr"));
            
           column_codiceVasca3.setCellValueFactory(
                    new PropertyValueFactory<>("column_codiceVasca"));
          
           column_giacenza3.setCellValueFactory(
           new PropertyValueFactory<>("column_giacenza"));
            
           column_residuo3.setCellValueFactory(
           new PropertyValueFactory<>("column_residuo"));
            
            column_titoloalcolpot3.setCellValueFactory(
                    new PropertyValueFactory<>("column_titoloalcolpot"));
            
            column_qtaL3.setCellValueFactory(
                    new PropertyValueFactory<>("column_qtaL"));
            
           column_qtaKg3.setCellValueFactory(
                    new PropertyValueFactory<>("column_qtaKg"));
          
           column_invio3.setCellValueFactory(
                    new PropertyValueFactory<>("column_invio"));
            
            //************************************************** PANNELLO 4
            column_id4.setCellValueFactory(
                    new PropertyValueFactory<>("column_id"));
            
            column_prodotto4.setCellValueFactory(
                    new PropertyValueFactory<>("column_prodotto"));
            
          column_prodottodescr4.setCellValueFactory(
                    new PropertyValueFactory<>("column_prodottodescr"));
            
           column_codiceVasca4.setCellValueFactory(
                    new PropertyValueFactory<>("column_codiceVasca"));
          
           column_giacenza4.setCellValueFactory(
           new PropertyValueFactory<>("column_giacenza"));
            
           column_residuo4.setCellValueFactory(
           new PropertyValueFactory<>("column_residuo"));
            
            column_percigp4.setCellValueFactory(
                    new PropertyValueFactory<>("column_percigp"));
            
            column_titoloalcoltot4.setCellValueFactory(
                    new PropertyValueFactory<>("column_titoloalcoltot"));
            
            column_qtaL4.setCellValueFactory(
                    new PropertyValueFactory<>("column_qtaL"));
            
           column_qtaKg4.setCellValueFactory(
                    new PropertyValueFactory<>("column_qtaKg"));
          
           column_invio4.setCellValueFactory(
                    new PropertyValueFactory<>("column_invio"));
            
             //************************************************** PANNELLO 5
            column_id5.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_descrVasca5.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_codiceVasca5.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_giacenza5.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo5.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            
            column_qtaL5.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg5.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            
            column_invio5.setCellValueFactory(
                    new PropertyValueFactory<>("column_invio"));
            
           // invioflag, scarico, carico and cellDouble are cell factories reused across columns;
           // each call returns a new cell, so one factory can serve several columns.
           Callback<TableColumn<ColumnTablePoolCompleta, Boolean>,
                    TableCell<ColumnTablePoolCompleta, Boolean>> invioflag =
                    new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>,
                            TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
    
        Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                TableCell<ColumnTablePoolCompleta, Double>> scarico =
                new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                        TableCell<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public TableCell call(TableColumn p) {
                        // Scarico quantity columns of panels 1 to 4 use EditingCellDoubleScarico3.
                        return new EditingCellDoubleScarico3("");
                    }
                };
         
         Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                TableCell<ColumnTablePoolCompleta, Double>> carico =
                new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                        TableCell<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public TableCell call(TableColumn p) {
                        // Carico quantity columns of panel 5 use EditingCellDoubleCarico3.
                        return new EditingCellDoubleCarico3("");
                    }
                };
         Callback<TableColumn<ColumnTablePoolCompleta, String>,
                TableCell<ColumnTablePoolCompleta, String>> cellDouble =
                new Callback<TableColumn<ColumnTablePoolCompleta, String>,
                        TableCell<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public TableCell call(TableColumn p) {
                        // Alcohol titles and perc_igp are edited as strings and stored as typed.
                        return new EditingCellDoubleString();
                    }
                };
         
         
         // Without GESTIONE_VASCHE the giacenza and residuo columns of all five panels are hidden;
         // the values stay in the rows.
         if(!GESTIONE_VASCHE){
             column_giacenza1.setVisible(false);
             column_giacenza2.setVisible(false);
             column_giacenza3.setVisible(false);
             column_giacenza4.setVisible(false);
             column_giacenza5.setVisible(false);
             column_residuo1.setVisible(false);
             column_residuo2.setVisible(false);
             column_residuo3.setVisible(false);
             column_residuo4.setVisible(false);
             column_residuo5.setVisible(false);
         }
         
         // The initial reset runs before the commit handlers and text listeners are installed, so
         // it triggers no search windows.
         editText_prodotto5.setEditable(true);
         editText_prodotto2.setEditable(true);
         clearCampi();
         refreshLista();
         flag_modifica = false;           
         
         resetta();
         
         // column_invio edits are copied straight into the row; insert_update reads them for
         // panels 3 and 4.
         column_invio1.setCellFactory(invioflag);
         
           column_invio1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_invio(t.getNewValue());
                }
                    }
        );
          
        column_qtaKg1.setCellFactory(scarico);
         
          // kg commits go through scaricoControlloKg; any exception it throws is swallowed,
          // leaving the row as the check left it.
          column_qtaKg1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );
          
          column_qtaL1.setCellFactory(scarico);
          
           // Litre commits go through scaricoControlloL with the same swallowed exceptions.
           column_qtaL1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloL(t);
                        
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );      
          
           // The four text columns of panel 1 just store the new string in the row.
           column_titoloalcoleff1.setCellFactory(cellDouble);
          
           column_titoloalcoleff1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_titoloalcoleff(t.getNewValue());
                }
                    }
        );       
          
           column_titoloalcoltot1.setCellFactory(cellDouble);
          
           column_titoloalcoltot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_titoloalcoltot(t.getNewValue());
                }
                    }
        );        
          
           column_titoloalcolpot1.setCellFactory(cellDouble);
          
           column_titoloalcolpot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_titoloalcolpot(t.getNewValue());
                }
                    }
        );      
          
              column_percigp1.setCellFactory(cellDouble);
          
           column_percigp1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_percigp(t.getNewValue());
                }
                    }
        );       
          
           // Panel 2 reuses the scarico checks, so a group vaso skips the giacenza limit here too.
           column_invio2.setCellFactory(invioflag);
           column_invio2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                            t.getTableView().getItems().get(
                                    t.getTablePosition().getRow())
                                    .setColumn_invio(t.getNewValue());
                        }
                    }
                );  
          
        column_qtaKg2.setCellFactory(scarico);
         
          column_qtaKg2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                }
                    }                         
                );
          
          column_qtaL2.setCellFactory(scarico);
          
           column_qtaL2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloL(t);
                        
                    } catch (Exception ex) {
                        
                    }                
                }
                    }       
                );      
          
          // Panel 3 has editable invio, quantities and titolo alcol pot only.
          column_invio3.setCellFactory(invioflag);
          
           column_invio3.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_invio(t.getNewValue());
                }
                    }
        );       
          
            column_qtaKg3.setCellFactory(scarico);
         
          column_qtaKg3.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );      
          
          column_qtaL3.setCellFactory(scarico);
          
           column_qtaL3.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloL(t);
                        
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );     
          
           column_titoloalcolpot3.setCellFactory(cellDouble);
          
           column_titoloalcolpot3.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_titoloalcolpot(t.getNewValue());
                }
                    }
        );   
          
          // Panel 4 edits invio, quantities, titolo alcol tot and perc_igp.
          column_invio4.setCellFactory(invioflag);
          
           column_invio4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_invio(t.getNewValue());
                }
                    }
        );       
          
            column_qtaKg4.setCellFactory(scarico);
         
          column_qtaKg4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );      
          
          column_qtaL4.setCellFactory(scarico);
          
           column_qtaL4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        scaricoControlloL(t);
                        
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );     
           
          column_titoloalcoltot4.setCellFactory(cellDouble);
          
           column_titoloalcoltot4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_titoloalcoltot(t.getNewValue());
                }
                    }
        ); 
          
             column_percigp4.setCellFactory(cellDouble);
          
           column_percigp4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_percigp(t.getNewValue());
                }
                    }
        );   
          
                 // Panel 5 uses the carico checks, bounded by residuo instead of giacenza.
                 column_invio5.setCellFactory(invioflag);
          
           column_invio5.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_invio(t.getNewValue());
                }
                    }
        );       
          
            column_qtaKg5.setCellFactory(carico);
         
          column_qtaKg5.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        caricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );      
          
          column_qtaL5.setCellFactory(carico);
          
           column_qtaL5.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        caricoControlloL(t);
                        
                    } catch (Exception ex) {
                        
                    }
                }
                    }
        );      
        
         dtp_data.setValue(LocalDate.now());
        
        editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) ->
                onProdotto2Changed(observable, oldValue, newValue));
         
        // Text listeners open the product search when the first character is typed; see
        // onProdotto2Changed and onProdotto5Changed.
        editText_prodotto5.textProperty().addListener((observable, oldValue, newValue) ->
                onProdotto5Changed(observable, oldValue, newValue));

   Utility utilCopy= FXMLDocumentController.util;           
   utilCopy.addTextLimiter( note,250);
   
   // Combo items are loaded last; a server error in either shows an alert and leaves that combo
   // without items.
   riempiEsoneroDeroga();
   riempiTenoreZucchero();

        } catch (Exception ex) {
            
            // getMessage may be null for some exceptions, giving an alert with empty text.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
            
        }
    }    

    /**
     * Loads the codes of sian_t_causale_obbligo_deroga into cmbx_esoneroderoga, preceded by a null
     * entry for "no code". A record that fails to parse shows an alert and returns before
     * setItems, so the combo keeps its previous items.
     */
    private void riempiEsoneroDeroga() throws JSONException{
        
        this.lista_esoneroderoga.clear();
        lista_esoneroderoga.add(null);
        
        // EFFETTUO IL SEGUENTE SELECT
        //SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga
        
        //preparo la query
        String dbRequest;
        // A select request is described by parallel lists: statement text, its kind and a lastID
        // flag per statement.
        List <String> tipoSQL               = new ArrayList<>();
        List <String> strSQL                = new ArrayList<>();
        List<String[]> parameters           = new ArrayList<>();
        List <Boolean> lastID               = new ArrayList<>();
        // One flag for the one statement; false because no insert id is wanted.
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");    
        dbRequest = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
       
        //effettuo la richiesta al server
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction"+"#@"+dbRequest);

        // Server errors come back as text containing "#ERR:" instead of JSON.
        if(!data_select.contains("#ERR:")){
            JSONArray           arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            JSONObject          rec;
            
            // Each record adds a CodiceDescrizione after the leading null.
            for(int i=0;i<arrayJson.length();i++){
                try {                   
                    //estraggo il record
                    rec=arrayJson.getJSONObject(i);
                    //riempio la linea         
                    this.lista_esoneroderoga.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
                    
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                    return;
                }
            }

            //riempio le voci della combo
            this.cmbx_esoneroderoga.setItems(this.lista_esoneroderoga);

        }else{
            // The server's error text is shown unchanged.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
    }

    /**
     * Loads the codes of sian_t_tenore_zuccheri into cmbx_tenorezucchero5 the same way, with a
     * leading null entry; a parse error returns before the combo is filled.
     */
    private void riempiTenoreZucchero() throws JSONException{
        
        this.lista_tenorezucchero.clear();
        // The leading null gives the combo a blank first choice, selected by resetta.
        lista_tenorezucchero.add(null);
        
        // EFFETTUO IL SEGUENTE SELECT
        //SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri
        
        //preparo la query
        String dbRequest;
        List <String> tipoSQL               = new ArrayList<>();
        List <String> strSQL                = new ArrayList<>();
        List<String[]> parameters           = new ArrayList<>();
        List <Boolean> lastID               = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // Single select with lastID false, built like riempiEsoneroDeroga's request.
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");    
        dbRequest = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
       
        //effettuo la richiesta al server
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction"+"#@"+dbRequest);

        if(!data_select.contains("#ERR:")){
            JSONArray           arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            JSONObject          rec;
            
            for(int i=0;i<arrayJson.length();i++){
                try {                   
                    //estraggo il record
                    rec=arrayJson.getJSONObject(i);
                    //riempio la linea         
                    this.lista_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
                    
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                    return;
                }
            }

            //riempio le voci della combo
            this.cmbx_tenorezucchero5.setItems(this.lista_tenorezucchero);

        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
    
    }

    /**Nascondo il check e la label
     * tolgo il valore e la selezione del check
     */
    public void clearCampi(){
        
        //azzero il check
        this.check_idSian.setVisible(false);
        this.label_Sian.setVisible(false);
        // "0" keeps insert_update's parseInt valid and makes it skip the invio_sian update.
        this.check_idSian.setText("0");
        this.check_idSian.setSelected(false);
        
    
    }

    /**
     * Worker body of a save. It reads the form, sums kg and litres per panel, collects blocking
     * validation messages, then either creates the SCA and CAR MX documents or reuses the stored
     * ones, and finally calls insert_update. Every failure ends with "#ERR..." text in
     * wd.labelWord, and documents created in this run are deleted again when a later document step
     * fails.
     */
    public void salva() throws ParseException {
        try {
            String trw = "";

            String prodotto1 = "";
            String prodotto2 = "";
            String prodotto3 = "";
            String prodotto4 = "";
            String prodotto5 = "";
            String titoloalcoltot1 = "";
            String titoloalcolpot1 = "";
            String titoloalcoltot2 = "";
            String titoloalcoltot3 = "";
            String titoloalcoltot4 = "";
            String titoloalcoltot5 = "";
            String titoloalcolpot2 = "";
            String titoloalcolpot3 = "";
            String titoloalcolpot4 = "";
            String titoloalcolpot5 = "";
            String titoloalcoleff5 = "";
            String perc_igp1 = "";
            String perc_igp2 = "";
            String perc_igp5 = "";
            String perc_igp3 = "";
            String ente_cert1 = "";
            String num_prot1 = "";
            String data_ido1 = "";
            String ente_cert3 = "";
            String num_prot3 = "";
            String data_ido3 = "";
            String note_ = "";

            String data_operazione = "";
            String temp_double = "";

            double qtaL1 = 0;
            double qtaKg1 = 0;
            double qtaL2 = 0;
            double qtaKg2 = 0;
            double qtaL3 = 0;
            double qtaKg3 = 0;
            double qtaL4 = 0;
            double qtaKg4 = 0;
            double qtaL5 = 0;
            double qtaKg5 = 0;

            String tenore_zucchero1 = "";
            String tenore_zucchero3 = "";
            String tenore_zucchero5 = "";
            String esonero_deroga = "";
            String num_doc_giust = "";
            String data_doc_giust = "";

            // salva only reads the form; all changes to it happen in the end notification.
            prodotto2 = editText_prodotto2.getText().trim();
            prodotto5 = editText_prodotto5.getText().trim();
            note_ = note.getText().trim();
            titoloalcoltot2  = editText_titoloalcoltot2.getText().trim();
            titoloalcoltot5  = editText_titoloalcoltot5.getText().trim();
            titoloalcolpot5  = editText_titoloalcolpot5.getText().trim();
            titoloalcoleff5  = editText_titoloalcoleff5.getText().trim();

            // The combos' leading null entry gives an empty code.
            CodiceDescrizione drt = cmbx_tenorezucchero5.getSelectionModel().getSelectedItem();
            if (drt != null) {
                tenore_zucchero5 = drt.getCodice();
            }
            drt = cmbx_esoneroderoga.getSelectionModel().getSelectedItem();
            if (drt != null) {
                esonero_deroga = drt.getCodice();
            }
            // Dates go out as ISO yyyy-MM-dd text from LocalDate.toString, or empty when unset.
            LocalDate fty = dtp_datadocgiust.getValue();
            if (fty != null) {
                data_doc_giust = fty.toString();
            }
            fty = dtp_data.getValue();
            if (fty != null) {
                data_operazione = fty.toString();
            }

            // Text fields are trimmed before use, so blanks alone count as empty.
            num_doc_giust = editText_numdocgiust.getText().trim();
            perc_igp5        = editText_percigp5.getText().trim();

            // Panel totals: two scarico-1 rows of 80 L/100 kg and 20 L/25 kg give qtaL1 100 and
            // qtaKg1 125. qtaL1 and qtaL5 must be non-zero below; the other totals feed
            // insert_update and the prodotto2 document quantity.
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

            for (int i = 0; i < lista_4.size(); i++) {
                qtaKg4 += lista_4.get(i).getColumn_qtaKg();
                qtaL4 += lista_4.get(i).getColumn_qtaL();

            }

            for (int i = 0; i < lista_5.size(); i++) {
                qtaKg5 += lista_5.get(i).getColumn_qtaKg();
                qtaL5 += lista_5.get(i).getColumn_qtaL();

            }

            // Blocking messages fill campi_vuoti from index 0 in order, with count as the next
            // free slot; the array has 30 slots.
            String[] campi_vuoti = new String[30];
            int count = 0;
            // Each scarico-1 row's product needs non-empty sian_atto_certificato,
            // sian_pratiche_eno, sian_cod_zona_viticola and sian_classificazione, and
            // sian_cod_stato_fisico "1"; each failed check adds one message, up to six per row.
            for (int i = 0; i < table_scarico1.getItems().size(); i++) {
                String prod = table_scarico1.getItems().get(i).getColumn_prodotto();
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prod);

                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String atto_cert = "";
                String classificazione = "";
                String codice_zona_viticola = "";
                String pratica_enologica = "";
                String stato_fisico = "";

                // With several sian records the last one's values are checked.
                for (int j = 0; j < arr.length(); j++) {
                    JSONObject obj = arr.getJSONObject(j);
                    atto_cert = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                // Messages end in "Campo bloccante"; all of them are shown together later.
                if (prod.equals("")) {
                    campi_vuoti[count] = "(Prodotto scarico)  Campo bloccante";
                    count++;
                }
                if (atto_cert.equals("")) {
                    campi_vuoti[count] = "(Atto/Certificato scarico)  Campo bloccante";
                    count++;
                }

                if (pratica_enologica.equals("")) {
                    campi_vuoti[count] = "(Pratica Enologica scarico)  Campo bloccante";
                    count++;
                }

                if (codice_zona_viticola.equals("")) {
                    campi_vuoti[count] = "(Zona Viticola scarico)  Campo bloccante";
                    count++;
                }
                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(Stato Fisico scarico)  Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione scarico)  Campo bloccante";
                    count++;
                }

            }

            // The second panel is validated only when editText_prodotto2 holds a product:
            // editText_titoloalcoltot2 must not be empty or "0.0", sian_cod_stato_fisico must be
            // "1" and sian_classificazione non-empty.
            if (!prodotto2.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);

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

                if (titoloalcoltot2.equals("") || titoloalcoltot2.equals("0.0")) {
                    campi_vuoti[count] = "(Titolo Alcol Tot scarico2)  Campo bloccante";
                    count++;
                }

                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(Stato Fisico scarico2)  Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione scarico2)  Campo bloccante";
                    count++;
                }
            }
            // Panels 3 and 4 only need a non-empty sian_cod_stato_fisico for each row's product;
            // any value passes.
            for (int i = 0; i < table_scarico3.getItems().size(); i++) {
                String prod = table_scarico3.getItems().get(i).getColumn_prodotto();
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prod);

                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";

                for (int j = 0; j < arr.length(); j++) {
                    JSONObject obj = arr.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Stato Fisico scarico3)  Campo bloccante";
                    count++;
                }
            }

            for (int i = 0; i < table_scarico4.getItems().size(); i++) {
                String prod = table_scarico4.getItems().get(i).getColumn_prodotto();
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prod);

                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";

                for (int j = 0; j < arr.length(); j++) {
                    JSONObject obj = arr.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Stato Fisico scarico4)  Campo bloccante";
                    count++;
                }
            }

            // The carico product is mandatory; when present it also needs editText_titoloalcoltot5
            // not empty or "0.0", non-empty sian_atto_certificato and sian_classificazione, and
            // stato fisico "1".
            if (prodotto5.equals("")) {
                campi_vuoti[count] = "(Prodotto Carico) Campo bloccante";
                count++;
            } else {

                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto5);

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

                if (titoloalcoltot5.equals("") || titoloalcoltot5.equals("0.0")) {
                    campi_vuoti[count] = "(Titolo Alcol Tot carico)  Campo bloccante";
                    count++;
                }

                if (atto_cert.equals("")) {
                    campi_vuoti[count] = "(Atto/Certificato carico)  Campo bloccante";
                    count++;
                }
                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(Stato Fisico carico)  Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione carico)  Campo bloccante";
                    count++;
                }
            }

            //Parametri di collegamento con Mexal
            HashMap lis = FXMLDocumentController.util.getParameters();

            String collegamento_mexal = lis.get("MEXAL_COLLEGAMENTO").toString();
            String mexal_collegamento_prodotto_conf = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String mexal_produzione = lis.get("MEXAL_PRODUZIONE").toString();
            boolean gestione_vasche = (boolean) lis.get("GESTIONE_VASCHE");
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

            String resulT = "";

            // Quantity checks come after the product checks, so product problems are listed first.
            // qtaL1 covers only the first panel and qtaL5 only the carico.
            if (qtaL1 == 0) {
                campi_vuoti[count] = "(Qta Scarico) campo bloccante ";
                count++;
            }
            if (qtaL5 == 0) {
                campi_vuoti[count] = "(Qta Carico) campo bloccante ";
                count++;
            }

            // A non-null first slot means at least one message: all are joined with CRLF after
            // "#ERR:" and the save stops before any document or database write.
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

            //creo i documenti Mexal
            String ret = "";
            String numero = "";
            resulT = "";
            // docsMX starts empty on every save; in edit mode without overwrite it is replaced by
            // the stored descriptors.
            docsMX = new ArrayList<>();
            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();

            //--------------------------------------- SCARICO PRODOTTI------------------------------------
            //verifica se ho bisogno di creare/modificare i doc.
            //Se sono in modifica devo verificare se devo modificare lo scarico.
            //Se ho modificato lo scarico devo modificare il carico.
            //Se sto in inserimento creo direttamente lo scarico accompagnato dal carico.
            boolean scriviMexal = false;
            // Parameter off → always write new documents. Parameter on: overwrite confirmed →
            // write; not confirmed while editing → reuse getDocumentiFromID; new operation →
            // write.
            if (RICHIESTA_DOCMEXAL_MODIFICA) {
                // * e richieste modifiche
                if (flg_richiestamodificamexaldoc) {
                    // *** se ho fatto modifiche
                    scriviMexal = true;
                } else if (flag_modifica) {
                    // *** se non ho fatto modifiche
                    // *** recupero i numeri dei documenti MX
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                } else {
                    scriviMexal = true;
                }
            } else {
                scriviMexal = true;
            }
            if (scriviMexal == true) {
                //SCARICO DEI PRODOTTI
                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();

                //Scarico 1
                for (int i = 0; i < table_scarico1.getItems().size(); i++) {
                    // checkArtMexal answers "#ERR:..." or a number: above 0 puts the article in
                    // the document, 0 leaves it out, and other text makes parseInt throw, which
                    // lancio turns into an #ERR label.
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_scarico1.getItems().get(i).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT;
                        // An error on any scarico article stops the save with an error, before any
                        // Mexal document is created in this run.
                        return;
                    } else {
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            String h = "";
                            // The five lists stay index-aligned: each included article adds
                            // exactly one entry to prodotto, qta, lotto, lotto_qta and
                            // iva_prodotto.
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scarico1.getItems().get(i).getColumn_prodotto())));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scarico1.getItems().get(i).getColumn_prodotto()));
                            // Panels 1, 3 and 4 send each row's kg quantity.
                            qta.add(table_scarico1.getItems().get(i).getColumn_qtaKg());
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }
                    }
                }
                //Scarico 2
                if (!prodotto2.equals("")) {
                    // The second panel sends one article with the panel total.
                    Double massa = 0.0;
                    String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
                    String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT;
                        return;
                    } else {
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            String h = "";
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                            // Litres are sent when um is "l" or the product has massa > 0, kg
                            // otherwise: um "kg" with massa 0 sends qtaKg2.
                            if (um.toLowerCase().equals("l")) {
                                qta.add(qtaL2);
                            } else {
                                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);

                                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    massa = obj.getDouble("sian_massa_volumica");
                                }
                                if (massa > 0) {
                                    qta.add(qtaL2);
                                } else {
                                    qta.add(qtaKg2);
                                }
                            }
                            lotto.add("");
                            lotto_qta.add(0.0);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                        }
                    }
                }
                //Scarico 3
                for (int i = 0; i < table_scarico3.getItems().size(); i++) {
                    // A check error on any third-panel article stops the save before the SCA
                    // document is created.
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_scarico3.getItems().get(i).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT;
                        return;
                    } else {
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            String h = "";
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scarico3.getItems().get(i).getColumn_prodotto()));
                            qta.add(table_scarico3.getItems().get(i).getColumn_qtaKg());
                            lotto.add("");
                            lotto_qta.add(0.0);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scarico3.getItems().get(i).getColumn_prodotto())));
                        }
                    }
                }
                //Scarico 4
                for (int i = 0; i < table_scarico4.getItems().size(); i++) {
                    // Same per-row rule for the fourth panel.
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_scarico4.getItems().get(i).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT;
                        return;
                    } else {
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            String h = "";
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scarico4.getItems().get(i).getColumn_prodotto()));
                            qta.add(table_scarico4.getItems().get(i).getColumn_qtaKg());
                            lotto.add("");
                            lotto_qta.add(0.0);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scarico4.getItems().get(i).getColumn_prodotto())));
                        }
                    }
                }

                // One SCA document covers all included scarico articles; it is skipped when
                // checkArtMexal gave 0 for all of them.
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    // idRowSelected is 0 for a new operation and the edited id otherwise.
                    numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    // createDocMX returns the document descriptor or text containing "#ERR"; on
                    // success the descriptor joins docsMX and labelWord is emptied again.
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "SPAB", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }
                // Text still in labelWord means the document step failed: documents in docsMX are
                // deleted, and if that deletion fails too its error replaces the first one.
                if (!wd.labelWord.equals("")) {
                    //Delete dei doc
                    trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
                //CARICO DEL PRODOTTO
                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();
                iva_prodotto.clear();
                // The carico article is checked only after the SCA document exists, so a failure
                // here first removes that document.
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto5);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT;
                    trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                } else {
                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        String h = "";
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto5));
                        // The CAR document uses the kg total qtaKg5.
                        qta.add(qtaKg5);
                        lotto.add("");
                        lotto_qta.add(0.0);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto5)));
                    }
                }

                if (prodotto.size() > 0) {
                    // One CAR document holds the single carico article; none is created when
                    // checkArtMexal gave 0.
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "SPAB", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                // A failed CAR document rolls back the SCA document already in docsMX.
                if (!wd.labelWord.equals("")) {
                    //Delete dei doc
                    trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
            }
            // The database write runs only after both documents succeeded or were reused;
            // insert_update also stores one c_movimenti_mx row per docsMX entry.
            insert_update(data_operazione, prodotto2, prodotto5, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, qtaKg4, qtaL4, qtaKg5, qtaL5, perc_igp5, titoloalcoltot2, titoloalcoltot5, titoloalcolpot5, titoloalcoleff5, tenore_zucchero5, note_, esonero_deroga, num_doc_giust, data_doc_giust);
        } catch (JSONException | IOException | URISyntaxException ex) {
            // JSON, I/O and URI errors end as "#ERR:" plus the message.
            wd.labelWord = "#ERR:" + ex.getMessage();
        }
    }

	/**
	 * Puts the form back to a new operation: texts and the justification date cleared, date set to
	 * today, edit mode off, idRowSelected 0, all five tables emptied and both combos on their
	 * first entry. The product fields' editability and the SIAN box are left to the callers.
	 */
	public void resetta() {
		note.setText("");
		editText_prodotto2.setText("");
		editText_prodotto5.setText("");
		editText_prodottodescr2.setText("");
		editText_prodottodescr5.setText("");
		editText_percigp5.setText("");
		editText_titoloalcoltot2.setText("");
		editText_titoloalcoleff5.setText("");
		editText_titoloalcolpot5.setText("");
		editText_titoloalcoltot5.setText("");
		editText_numdocgiust.setText("");
		dtp_datadocgiust.setValue(null);
		flag_modifica=false;
		dtp_data.setValue(LocalDate.now());
		idRowSelected=0;
		
		

			// Clearing getItems empties the list each table shows, which after setItems is lista_1
			// to lista_5 themselves.
			table_scarico1.getItems().clear();
			table_scarico2.getItems().clear();
			table_scarico3.getItems().clear();
			table_scarico4.getItems().clear();
			table_carico5.getItems().clear();

		
		
		
			// selectFirst picks the leading null entry once the combos are filled.
			cmbx_esoneroderoga.getSelectionModel().selectFirst();
			cmbx_tenorezucchero5.getSelectionModel().selectFirst();
	}

	/**
	 * Reads invio_sian_id and invio_sian_data of the operation and sets the SIAN box: a positive
	 * id shows label and box with the id as text, ticked only when a real date is stored;
	 * otherwise the box is unticked, hidden and reset to "0". A server error is written to
	 * wd.labelWord.
	 */
	private void setIdSIAN(int idRowSelected) throws JSONException
	{
		

		// Parallel select lists as in the other queries.
		List<String> tipoSQL = new ArrayList<String>();
		List<String> strSQL = new ArrayList<String>();
		List<String[][]> tipo_token_opt = new ArrayList<String[][]>();
		List<Boolean> lastID = new ArrayList<Boolean>();
		
		
		String str="";
		String data_select = "";
		
		String[][] tipo_ins = null;
		String[][] valore = null;
		
	

		String ente_cert_vecchio=""; 
		String ente_cert="";
		
		lastID.add(false);
	
		String data_ido_vecchio="";
			
		 int id_sian=0;
		 String data_sian="";
		lastID.add(false);

		tipoSQL.add("select");
		// The query turns the zero date into NULL so the checks below see no date.
		strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");

		str =	FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL, null, null, lastID, null);
		
		// idRowSelected is the argument, an int, so only digits reach the query.
		data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
		if(data_select.contains("#ERR:")==false)
		{	

		  JSONArray arrayJson =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);	
		  
		  for(int i=0; i<arrayJson.length(); i++)
		  {
		  JSONObject rec=arrayJson.getJSONObject(i); 
		  // With several records the last one wins; none leaves id 0 and hides the box.
		  id_sian=rec.getInt("invio_sian_id");
		  data_sian=rec.getString("invio_sian_data");
		  
		  }
		  
		  // Tick rules: date "" → unticked, "0000-00-00" → unticked, "null" → unticked, anything
		  // else → ticked.
		  if(id_sian>0)
		  {
			  label_Sian.setVisible(true);
			  check_idSian.setVisible(true);
			  check_idSian.setText(id_sian+"");
			  if(data_sian.equals("")==false) {
			  if(data_sian.equals("0000-00-00")==false) {
			  if(data_sian.equals("null")) {
				  check_idSian.setSelected(false);
			  }else {
			  check_idSian.setSelected(true);
			  }
			  
			 
		  }else
		  {
			  check_idSian.setSelected(false);
			 
		  }
			  }else
			  {
				  check_idSian.setSelected(false);
			  }
			  
		}else
		  {
			  // Id 0: hide and zero the box so insert_update skips the invio_sian update.
			  check_idSian.setSelected(false);
			  check_idSian.setText("0");
			  label_Sian.setVisible(false);
			  check_idSian.setVisible(false);
		  }
		  
		}else {
		// Server errors reach the user through the job's labelWord.
		wd.labelWord="#ERR:"+data_select;
	}
		

}

    /**
     * Loads operation rowID into the form. One joined query returns a row per movement; each row
     * refills the header fields and, by tipo_mov and prod_stato (S/B, S/I1, S/I2, S/I3, C/F),
     * loads that movement's vasi into lista_1 to lista_5. At the end the tables are bound and
     * flag_modifica set; any failure puts "#ERR" in wd.labelWord and returns before edit mode is
     * set.
     */
    public void modifica(int rowID) throws JSONException {
        try {
            // gestione parametri in db generale
       HashMap lis=FXMLDocumentController.util.getParameters();
        String unita_base_vasi=lis.get("MEXAL_COLLEGAMENTO").toString();
      String mexal_collegamento_prodotto_conf=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
      String gestione=lis.get("MEXAL_PRODUZIONE").toString();
      // Local copy shadowing the field; it picks the vasi filters below.
      boolean GESTIONE_VASCHE=(Boolean)lis.get("GESTIONE_VASCHE"); 
      // Set again here because insert_update and the SIAN lookup read the field.
      idRowSelected = rowID;
            int id_mov = 0;
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "", data_select = "";
            String[][] tipo_ins = null, valore = null;
            String ente_cert_vecchio = "";
            String ente_cert = "";
            // imposto id sian sul thread JavaFX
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
           // Left joins keep the operation row even without movements; descriptions come from
           // gen_tipo_vino_ana, sian_t_tenore_zuccheri and sian_t_causale_obbligo_deroga by code.
           strSQL.add("SELECT h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON b.cod_tipo_vino=z.codice AND a.azienda=z.azienda AND a.sotto_az=z.sotto_az AND a.icqrf=z.icqrf AND a.cod_committente=z.cod_committente "
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                    + "LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice "
                    + "WHERE a.id=" + idRowSelected + " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            // The whole load is skipped on a server error, leaving the cleared form and edit mode
            // off.
            if (!data_select.contains("#ERR:")) {
                // parsing dei dati e riempimento tabelle + textfield + combobox
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                String tipo_mov = "", cod_stato_fisico = "", num_prot = "";
                id_mov = 0;
                String prodotto = "", tipovino_car = "", prod_stato = "", descrizione = "", percigp = "", titolo_alcol_tot = "", titolo_alcol_pot = "", titolo_alcol_eff = "", data_ido = "";
                String note = "", prodottoMexal = "";
                double qta_mov = 0.00, litri = 0.00;
                String prodottoS = "";
                String esonero_deroga = "", tenore_zucchero = "", descr_tenore_zucchero = "", prodottodescr = "", data_documento_giust = "", num_doc_giust = "", cod_prod_mx = "", atto_cert = "", data_oper = "",descr_esonero="";
                double massa = 0.0;
                int ls = 0;
                // Header values (note, dates, deroga) are the same on every row of one operation,
                // so setting them per row leaves the same values.
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Each row describes one movement; tipo_mov and prod_stato choose the
                        // panel below.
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
                        atto_cert = rec.getString("sian_atto_certificato");
                        num_prot = rec.getString("num_prot_ido");
                        ente_cert = rec.getString("ente_cert");
                        // Null columns arrive as the text "null" and are blanked with replace.
                        data_ido = rec.getString("data_ido").replace("null", "");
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
                        // note here is the local string, written into the TextArea field of the
                        // same name through this.
                        this.note.setText(note);
                        if (!data_oper.equals("")) {
                            // data_oper must be ISO yyyy-MM-dd for LocalDate.parse; other text
                            // throws DateTimeParseException, which ends modifica and is logged by
                            // modificaMovimentazione.
                            dtp_data.setValue(LocalDate.parse(data_oper));
                        }
                        if (!data_documento_giust.equals("")) {
                            dtp_datadocgiust.setValue(LocalDate.parse(data_documento_giust));
                        }
                        editText_numdocgiust.setText(num_doc_giust);
                        // combo deroga
                        if (!esonero_deroga.equals("")) {
                                CodiceDescrizione cod = new CodiceDescrizione(esonero_deroga,descr_esonero);
                               
                        // An empty code selects the leading null entry instead.
                        cmbx_esoneroderoga.getSelectionModel().select(cod);
                        }else{
                          cmbx_esoneroderoga.getSelectionModel().selectFirst();  
                        }
                        // fine combo deroga
                        if (tipo_mov.equals("S") && prod_stato.equals("B")) {
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            // The movement's vasi come from gen_vasi_vinari_mov by id_mov, joined
                            // with the vaso data.
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            // A server error here skips this movement silently and goes on with
                            // the next.
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.0;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                // No vasi rows means the movement had no vaso; the else branch
                                // builds a single row.
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);

                                            // Scarico quantities are stored negative, so the sign
                                            // is flipped: qta_mov -150 gives 150 L.
                                            qta = recr.getDouble("qta_mov") * -1;

                                            int id = recr.getInt("id");

                                            JSONArray array = null;
                                            // With GESTIONE_VASCHE a group vaso matches only for
                                            // the same cod_tipo_vino, num_prot_ido, ente_cert and
                                            // data_ido, and a non-group vaso by id alone; each
                                            // value goes through sqlText.
                                            if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND num_prot_ido='" + sqlText(num_prot) + "' AND ente_cert='" + sqlText(ente_cert) + "' AND data_ido='" + sqlText(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            }else{
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                        " WHERE id=" + id + " GROUP BY id ", false);    
                                            }
                                            // giacenza and residuo come from the last record,
                                            // rounded to 3 decimals; no record leaves both at 0.
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.0, residuo = 0.0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                int idt = recd.getInt("id");
                                                giacenza =FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                            }

                                            // Panel-1 rows reload with column_invio true; the
                                            // other panels use flg_invio_sian.
                                            boolean relbool = true;
                                            // calcolo kg tramite massa volumica
                                            double kg = 0.00;
                                            // kg from litres: 150 L at massa 1.3 gives 195.0 kg;
                                            // with massa 0 or ≥ 99 kg equals the litres.
                                            // KG_ROUNDUP then applies RoundUpCeiling.
                                            if (massa > 0.00 && massa < 99.00) {
                                                kg =FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            boolean KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
                 if(KG_ROUNDUP){
                 kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                 }
                                            
                                   // Rows carry cod_prod_mx from the movement so the product's
                                   // document code is kept.
                                   lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "", "", null, null, 
                                                    cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }

                                } else {

                                    // No vasi: one row with the movement id, giacenza from
                                    // giacenzaVino and the stored litri and qta.
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back =FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                    }

                                    lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri,3), FXMLDocumentController.util.MyMathRound(qta,3), false, "", "", null, null, 
                                            cod_prod_mx, "", "", 0.00, "", "", "", "", "", "", "", "", "",0.00));
                                }
                            }
                        } else if (tipo_mov.equals("S") && prod_stato.equals("I1")) {
                            // Second panel: the product fields are filled from the movement and
                            // lista_2 is emptied before its vasi are loaded.
                            editText_prodotto2.setText(prodotto);
                            editText_prodottodescr2.setText(descrizione);
                            editText_titoloalcoltot2.setText(titolo_alcol_tot);
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            // Same vasi query as panel 1, keyed by this movement's id_mov.
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.0;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                lista_2.clear();
                                // Each vasi movement becomes one row of lista_2 with its own
                                // quantity.
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);

                                            qta = recr.getDouble("qta_mov") * -1;

                                            int id = recr.getInt("id");

                                            JSONArray array = null;
                                            if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            }else{
                                             array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE id=" + id + " GROUP BY id ", false);   
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.0, residuo = 0.0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                giacenza =FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                            }

                                            // column_invio follows flg_invio_sian, which IFNULL
                                            // turns into 0 when missing.
                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            // calcolo kg tramite massa volumica
                                            double kg = 0.00;
                                            if (massa > 0.00 && massa < 99.00) {
                                                kg =FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            boolean KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
                 if(KG_ROUNDUP){
                 kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                 }
                                           // Litres and kg are rounded to 3 decimals before
                                           // display.
                                           lista_2.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,FXMLDocumentController.util.MyMathRound( L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "", "", null, null, 
                                                    cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }

                                } else {

                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back =FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                    }

                                    // Fallback single row when no vasi movements exist for this
                                    // movement.
                                    lista_2.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound( qta,3), false, "", "", null, null, 
                                            cod_prod_mx, "", "", 0.00, "", "", "", "", "", "", "", "", "",0.0));
                                }
                            }
                        } else if (tipo_mov.equals("S") && prod_stato.equals("I2")) {
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            // Third panel (I2): vasi of this movement, negated quantities.
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.0;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);

                                            qta = recr.getDouble("qta_mov") * -1;

                                            int id = recr.getInt("id");

                                            JSONArray array = null;
                                            if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            }else{
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE id=" + id + " GROUP BY id ", false);    
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.0, residuo = 0.0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3); 
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                            }

                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            // calcolo kg tramite massa volumica
                                            double kg = 0.00;
                                            if (massa > 0.00 && massa < 99.00) {
                                                kg = FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            boolean KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
                 if(KG_ROUNDUP){
                 kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                 }
                                            // Each vaso of the movement becomes one lista_3 row.
                                            lista_3.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "", "", null, null, 
                                                    cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }

                                } else {

                                    // Without vasi rows qta_mov and litri are negated before the
                                    // single row is built, e.g. -40 becomes 40.
                                    qta = qta_mov * -1.00;
                                    litri = litri * -1.00;
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back =FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                    }

                                    lista_3.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.00, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri,3), FXMLDocumentController.util.MyMathRound(qta,3), false, "", "", null, null, 
                                            cod_prod_mx, "", "", 0.00, "", "",  "", "", "", "", "", "","",0.0));
                                }
                            }
                        } else if (tipo_mov.equals("S") && prod_stato.equals("I3")) {
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.0;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);

                                            qta = recr.getDouble("qta_mov") * -1;

                                            int id = recr.getInt("id");

                                            JSONArray array = null;
                                            if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            }else{
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE id=" + id + " GROUP BY id ", false);    
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.0, residuo = 0.0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                            }

                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            // calcolo kg tramite massa volumica
                                            double kg = 0.00;
                                            if (massa > 0.00 && massa < 99.00) {
                                                kg =FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            boolean KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
                 if(KG_ROUNDUP){
                 kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                 }
                                            // Fourth panel (I3) rows, built like panel 3.
                                            lista_4.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,FXMLDocumentController.util.MyMathRound(L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "", "", null, null, 
                                                    cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }

                                } else {

                                    qta = qta_mov * -1.00;
                                    litri = litri * -1.00;
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back =FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                    }

                                    // Single fallback row for an I3 movement without vasi, with
                                    // negated quantities.
                                    lista_4.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.00, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri,3), FXMLDocumentController.util.MyMathRound(qta,3), false, "", "", null, null, 
                                            cod_prod_mx, "", "", 0.00, "", "", "", "", "", "", "", "", "", 0.0));
                                }
                            }
                        } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                            // Carico movement: product, titles and perc_igp fill the carico
                            // fields.
                            editText_prodotto5.setText(prodotto);
                            editText_prodottodescr5.setText(descrizione);
                            editText_titoloalcoltot5.setText(titolo_alcol_tot);
                            editText_titoloalcoleff5.setText(titolo_alcol_eff);
                            editText_titoloalcolpot5.setText(titolo_alcol_pot);
                            editText_percigp5.setText(percigp);
                            
                            // The tenore_zucchero selection is posted with runLater, so it applies
                            // after modifica returns; a "null" description is blanked.
                            final CodiceDescrizione cod = new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero.replace("null", ""));
                                      Platform.runLater(new Runnable() {
									@Override
									public void run() {
                                            if(cod!=null){
                                        cmbx_tenorezucchero5.getSelectionModel().select(cod);
                                            }else{
                                           cmbx_tenorezucchero5.getSelectionModel().selectFirst(); 
                                          }
									}
								});
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            // Vasi of the carico movement, same query shape as the scarico panels.
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.0;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                // lista_5 is emptied first so only this movement's vasi remain.
                                lista_5.clear();
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);

                                            // Carico quantities are stored positive, so no sign
                                            // change here.
                                            qta = recr.getDouble("qta_mov");

                                            int id = recr.getInt("id");

                                            JSONArray array = null;
                                            if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND num_prot_ido='" + sqlText(num_prot) + "' AND ente_cert='" + sqlText(ente_cert) + "' AND data_ido='" + sqlText(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            }else{
                                             array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE id=" + id + " GROUP BY id ", false);
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.0, residuo = 0.0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                int idt1 = recd.getInt("id");
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                            }

                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            // calcolo kg tramite massa volumica
                                            double kg = 0.00;
                                            if (massa > 0.00 && massa < 99.00) {
                                                kg =FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            boolean KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
                 if(KG_ROUNDUP){
                 kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                 }
                                            // Each carico vaso becomes one lista_5 row with
                                            // column_invio from flg_invio_sian.
                                            lista_5.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "", "", null, null, 
                                                    cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }

                                } else {

                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back =FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                    }

                                    // Carico movement without vasi: one row with the stored litri
                                    // and qta.
                                    lista_5.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,FXMLDocumentController.util.MyMathRound( litri,3), FXMLDocumentController.util.MyMathRound(qta,3), false, "", "", null, null, 
                                            cod_prod_mx, "", "", 0.00, "", "", "", "", "", "", "", "", "", 0.00));
                                }
                            }
                        }

                    } catch (JSONException ex) {
                        // A bad record aborts the load; rows read so far stay in the lists but
                        // edit mode is not set.
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }
                }
                // Tables are bound only after every row has been read.
                table_scarico1.setItems(lista_1);
                table_carico5.setItems(lista_5);
                table_scarico4.setItems(lista_4);
                table_scarico3.setItems(lista_3);
                table_scarico2.setItems(lista_2);

                // Edit mode is set only on this successful path.
                flag_modifica = true;
            } else {
                wd.labelWord = "#ERR:" + data_select;
                return;
            }

        } catch (IOException | URISyntaxException | JSONException ex) {
            // I/O, URI or JSON errors end as "#ERR:" text for the end notification.
            wd.labelWord = "#ERR:" + ex.toString();
            return;
        }

    }

    /**
     * Prepares text for a single-quoted SQL literal by doubling backslashes and then single
     * quotes, e.g. a'b\c becomes a''b\\c; null is returned as null.
     */
    private static String sqlText(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the quote doubling adds no backslash that would then
        // be doubled again.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // costruisce il batch SQL dell'operazione SB con i relativi movimenti e lo invia al server
    public void insert_update(String data_operazione,
            String prodotto2, String prodotto5, double qtaKg1, double qtaL1, double qtaKg2, double qtaL2, double qtaKg3, double qtaL3,
            double qtaKg4, double qtaL4, double qtaKg5, double qtaL5, String percigp5, String titoloalcoltot2, String titoloalcoltot5,
            String titoloalcolpot5, String titoloalcoleff5, String tenore_zucchero5, String note, String esonero_deroga,
            String num_doc_giust, String data_doc_giust
    ) {

        // Builds the SQL batch as parallel lists (statement, kind, lastID flag, parameter count)
        // plus two arrays holding one row of parameter types and values per statement, and sends
        // it in one request. Order matters: each movement refers to @id_oper, set right after the
        // operation insert, and each vasi movement to the @id_mov set right after its movement.
        try {
            int iterator = 0;
            HashMap map = FXMLDocumentController.util.getParameters();
            Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());

            List<String> tipoSQL = new ArrayList();
            List<String> strSQL = new ArrayList();
            List<Integer> lenghtBidimensionalArray = new ArrayList();
            List<Boolean> lastID = new ArrayList<>();

            String[][] tipo_ins = null;
            String[][] valore = null;

            // Row counts are taken from the tables, which show lista_1 to lista_5.
            int size1 = table_scarico1.getItems().size();
            int size2 = table_scarico2.getItems().size();
            int size3 = table_scarico3.getItems().size();
            int size4 = table_scarico4.getItems().size();
            int size5 = table_carico5.getItems().size();

            // Rows: 2 for the operation insert and its SET, plus 1 for the DELETE in edit mode.
            int mo = 2;
            if (flag_modifica) {
                mo = 3;
            }
            int idsi = 0;
            // One more row for the invio_sian update when check_idSian holds an id above 0.
            if (Integer.parseInt(check_idSian.getText()) > 0) {
                idsi = 1;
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
            JSONArray ar = null;
            double massa = 0;
            double volume_nominale = 0;
            // Rows per scarico-1 line: movement, SET @id_mov and a vasi movement for a liquid
            // product (3), or just the first two (2).
            for (int i = 0; i < size1; i++) {
                String prodotto = table_scarico1.getItems().get(i).getColumn_prodotto();
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                volume_nominale = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                    mas1 += 3;
                } else {
                    mas1 += 2;
                }

            }

            // Panel 2: movement and SET (2) plus one vasi movement per table_scarico2 row for a
            // liquid product.
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                mas2 += (2 + size2);
            } else {
                mas2 += 2;
            }

            // Panel 3 rows count like panel 1: 3 for liquid, 2 otherwise.
            for (int i = 0; i < size3; i++) {
                String prodotto = table_scarico3.getItems().get(i).getColumn_prodotto();
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                volume_nominale = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                    mas3 += 3;
                } else {
                    mas3 += 2;
                }

            }

            // Panel 4 counts the same way.
            for (int i = 0; i < size4; i++) {
                String prodotto = table_scarico4.getItems().get(i).getColumn_prodotto();
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                volume_nominale = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                    mas4 += 3;
                } else {
                    mas4 += 2;
                }

            }
            // Carico: movement and SET (2) plus size5 vasi rows for a liquid product.
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto5);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto5);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                mas5 += (2 + size5);
            } else {
                mas5 += 2;
            }

            // Worked total: new operation, two liquid scarico-1 lines (6), a non-liquid prodotto2
            // (2), empty panels 3 and 4, a liquid carico with one vaso (3), two documents and no
            // SIAN id: 2 + 2 + 0 + 6 + 2 + 0 + 0 + 3 = 15 rows.
            int num_righe = mo + docsMX.size() + idsi + mas1 + mas2 + mas3 + mas4 + mas5;

            // 35 columns bound the parameters of any one statement; shorter statements leave the
            // rest null.
            tipo_ins = new String[num_righe][35];
            valore = new String[num_righe][35];

            // Edit mode deletes the old operation row first; @id_oper then takes the id of the new
            // insert.
            if (flag_modifica) {
                // delete dalla tabella c_operazioni
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(Boolean.FALSE);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                lenghtBidimensionalArray.add(0);
                iterator++;
            }

            // insert_c_operazioni fills sqlUtil's statement fields; they are copied into this
            // batch right after the call, before the next insert_* call, whose output is read from
            // the same fields.
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF, "SB", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, esonero_deroga, note, "1", "", data_doc_giust,
                    num_doc_giust, "0", "", "", "", "");
            // The four lists grow together, one entry per statement, so the server can pair them
            // by index.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            // The parameter row for this statement goes at the same index as the statement.
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            // SET statements carry no parameters: count 0 and an empty first cell.
            lastID.add(Boolean.FALSE);
            tipoSQL.add("insert");
            // Captures the new operation id in @id_oper for every movement insert that follows.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;

            // scarico
            for (int i = 0; i < size1; i++) {
                String cod_prod_mx = "";
                // A "#ERR" product mapping ends insert_update before anything is sent.
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(table_scarico1.getItems().get(i).getColumn_prodotto());
                if (res.equals("#ERR")) {
                    return;

                } else {
                    cod_prod_mx = res;
                }
                stato_fisico = "";
                // The row's product drives unit, massa and the vasi decision below.
                String prodotto = table_scarico1.getItems().get(i).getColumn_prodotto();
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_scarico1.getItems().get(i).getColumn_prodotto());
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }

                String tenore = "";
                // A row without a tenore selection sends an empty code.
                if (table_scarico1.getItems().get(i).getColumn_tenorezucchero() != null) {
                    tenore = table_scarico1.getItems().get(i).getColumn_tenorezucchero().getCodice();
                }

                // Scarico-1 movement: tipo "S", prod_stato "B", stato fisico "1" and negated
                // quantities, e.g. 100 kg / 80 L are stored as -100.0 and -80.0.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper",
                        "S", prodotto, "", "", "", "0", (-1 * table_scarico1.getItems().get(i).getColumn_qtaKg()) + "", (-1 * table_scarico1.getItems().get(i).getColumn_qtaL()) + "", "1", FXMLDocumentController.GLOBAL_ICQRF, "B", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", table_scarico1.getItems().get(i).getColumn_percigp(),
                        table_scarico1.getItems().get(i).getColumn_titoloalcoltot(), table_scarico1.getItems().get(i).getColumn_titoloalcolpot(), table_scarico1.getItems().get(i).getColumn_titoloalcoleff(), tenore,
                        "", "", "", "", "");

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(Boolean.FALSE);
                tipoSQL.add("insert");
                // @id_mov has to be set right after its movement insert, because the vasi movement
                // below refers to it.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                if (um.toLowerCase().equals("l") ? true : (um.toLowerCase().equals("kg") && massa > 0)) {
                    // movimento sui vasi vinari

                    int flg_invio = 1;
                    // Vasi movement for a liquid product, with the negated litres, type "SB" and
                    // flg_invio 1.
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            table_scarico1.getItems().get(i).getColumn_id() + "", "0", "SB",
                            prodotto, (-1 * table_scarico1.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF,
                            FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;

                }
            }
            // scarico 2
            String cod_prod_mx = "";
            if (!prodotto2.equals("")) {
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
                // A "#ERR" mapping for prodotto2 also ends the method before sending.
                if (res.equals("#ERR")) {
                    return;

                } else {
                    cod_prod_mx = res;

                }
                stato_fisico = "";

                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }
                // Second panel: a single "I1" movement with the negated panel totals, e.g. qtaL2
                // 300 is stored as -300.0.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper",
                        "S", prodotto2, "", "", "", "0", (-1 * qtaKg2) + "", (-1 * qtaL2) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I1", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "", titoloalcoltot2,
                        "", "", "", "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(Boolean.FALSE);
                tipoSQL.add("insert");
                // One SET for the I1 movement; all of panel 2's vasi movements below refer to it.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                if (um.toLowerCase().equals("l") ? true : (um.toLowerCase().equals("kg") && massa > 0)) {

                    // One vasi movement per table_scarico2 row, each with its own negated litres
                    // and flg_invio 1.
                    for (int i = 0; i < size2; i++) {

                        int flg_invio = 1;
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                                table_scarico2.getItems().get(i).getColumn_id() + "", "0", "SB",
                                prodotto2, (-1 * table_scarico2.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF,
                                FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;
                    }
                }

            }

            //scarico 3
            for (int i = 0; i < size3; i++) {
                cod_prod_mx = "";
                String prodotto = table_scarico3.getItems().get(i).getColumn_prodotto();

                // The literal text "null" in the mapping is blanked before use.
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto).replace("null", "");
                if (res.equals("#ERR")) {
                    return;

                } else {
                    cod_prod_mx = res;
                }
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_scarico3.getItems().get(i).getColumn_prodotto());
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;

                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }
                String tenore = "";
                if (table_scarico3.getItems().get(i).getColumn_tenorezucchero() != null) {
                    tenore = table_scarico3.getItems().get(i).getColumn_tenorezucchero().getCodice();
                }

                // Third panel: an "I2" movement per row with negated quantities and the row's own
                // titles, perc_igp and tenore.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S",
                        prodotto, "", "", "", "0", (-1 * table_scarico3.getItems().get(i).getColumn_qtaKg()) + "", (-1 * table_scarico3.getItems().get(i).getColumn_qtaL()) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I2", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", table_scarico3.getItems().get(i).getColumn_percigp(),
                        table_scarico3.getItems().get(i).getColumn_titoloalcoltot(), table_scarico3.getItems().get(i).getColumn_titoloalcolpot(), table_scarico3.getItems().get(i).getColumn_titoloalcoleff(), tenore,
                        "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(Boolean.FALSE);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                if (um.toLowerCase().equals("l") ? true : (um.toLowerCase().equals("kg") && massa > 0)) {
                    int flg_invio = 0;
                    // flg_invio follows the row's column_invio here, unlike panels 1, 2 and 5,
                    // which write 1.
                    if (table_scarico3.getItems().get(i).getColumn_invio()) {
                        flg_invio = 1;
                    }
                    // movimento sui vasi vinari
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            table_scarico3.getItems().get(i).getColumn_id() + "", "0", "SB",
                            table_scarico3.getItems().get(i).getColumn_prodotto(), (-1 * table_scarico3.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF,
                            FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;

                }
            }
            // scarico 4
            for (int i = 0; i < size4; i++) {
                cod_prod_mx = "";
                String prodotto = table_scarico4.getItems().get(i).getColumn_prodotto();
                // Fourth panel: "I3" movement per row, otherwise like the third.
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto).replace("null", "");
                if (res.equals("#ERR")) {
                    return;

                } else {
                    cod_prod_mx = res;
                }
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_scarico4.getItems().get(i).getColumn_prodotto());
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;

                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }
                String tenore = "";
                if (table_scarico4.getItems().get(i).getColumn_tenorezucchero() != null) {
                    tenore = table_scarico4.getItems().get(i).getColumn_tenorezucchero().getCodice();
                }
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper",
                        "S", prodotto, "", "", "", "0", (-1 * table_scarico4.getItems().get(i).getColumn_qtaKg()) + "", (-1 * table_scarico4.getItems().get(i).getColumn_qtaL()) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I3", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", table_scarico4.getItems().get(i).getColumn_percigp(),
                        table_scarico4.getItems().get(i).getColumn_titoloalcoltot(), table_scarico4.getItems().get(i).getColumn_titoloalcolpot(), table_scarico4.getItems().get(i).getColumn_titoloalcoleff(), tenore,
                        "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(Boolean.FALSE);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                // Liquid test as elsewhere: um "l", or "kg" with massa > 0.
                if (um.toLowerCase().equals("l") ? true : (um.toLowerCase().equals("kg") && massa > 0)) {
                    int flg_invio = 0;
                    if (table_scarico4.getItems().get(i).getColumn_invio()) {
                        flg_invio = 1;
                    }
                    // movimento sui vasi vinari
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            table_scarico4.getItems().get(i).getColumn_id() + "", "0", "SB",
                            table_scarico4.getItems().get(i).getColumn_prodotto(), (-1 * table_scarico4.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF,
                            FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }

            // carico
            {
                cod_prod_mx = "";
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto5);
                // A "#ERR" mapping for the carico product ends the method before sending.
                if (!res.equals("#ERR")) {
                    cod_prod_mx = res;
                } else {
                    return;

                }
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto5);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto5);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;

                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                // Carico movement: tipo "C", prod_stato "F", positive panel totals and the carico
                // fields' titles, perc_igp and tenore_zucchero5.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper",
                        "C", prodotto5, "", "", "", "0", qtaKg5 + "", qtaL5 + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp5,
                        titoloalcoltot5, titoloalcolpot5, titoloalcoleff5,
                        tenore_zucchero5, "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                // carico in vasi vinari mov 
                {
                    lastID.add(Boolean.FALSE);
                    tipoSQL.add("insert");
                    // SET @id_mov after the carico movement so every table_carico5 vaso below
                    // refers to it.
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;

                    for (int i = 0; i < size5; i++) {
                        int flg_invio = 1;
                        // Each carico vaso gets a positive movement of its own qtaL with flg_invio
                        // 1.
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                                table_carico5.getItems().get(i).getColumn_id() + "", "0", "SB",
                                prodotto5, table_carico5.getItems().get(i).getColumn_qtaL() + "", FXMLDocumentController.GLOBAL_ICQRF,
                                FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;
                    }
                }
            }

            // aggiorno check sian in c_operazioni
            if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
                // invio_sian update: ticked, or unticked without controlIfChangeDate, keeps the id
                // and stamps today's date; unticked with controlIfChangeDate sets id 0 and the
                // zero date.
                lastID.add(Boolean.FALSE);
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
                // It targets @id_oper, the operation row just inserted.
                hj += "WHERE id=@id_oper";
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
            }
            // riferimenti ai doc mx
            // formato: SIGLA|SERIE|NUMERO|DATA|TIPO|CAUSALE|MAGAZZINO
            for (int i = 0; i < docsMX.size(); i++) {
                String[] parts = docsMX.get(i).trim().split("\\|");
                String sigla = parts[0];
                // Numeric parts may arrive as decimals and are floored, e.g. "3.0" → 3.
                int serie = (int) Math.floor(Double.parseDouble(parts[1]));
                int numero = (int) Math.floor(Double.parseDouble(parts[2]));
                int causale = (int) Math.floor(Double.parseDouble(parts[5]));
                int magazzino = (int) Math.floor(Double.parseDouble(parts[6]));
                // The date part's characters 0–3, 5–6 and 8–9 are rejoined with dashes, so it must
                // be at least ten characters long.
                String anno = parts[3].substring(0, 4);
                String mese = parts[3].substring(5, 7);
                String gg = parts[3].substring(8, 10);
                String data = anno + "-" + mese + "-" + gg;
                String tipo_mov = parts[4];

                // One c_movimenti_mx row per document, linked to the new @id_oper with sigla,
                // serie, numero, date, causale, magazzino and tipo_mov.
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "",
                        data, causale + "", magazzino + "", "", "", "", "",
                        "", "", "", "", "", "", "", "",
                        "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM); // one "" too many dropped (13 blank columns)
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

            // The whole batch goes in one request built with "ON" and the parameter arrays.
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // A "#ERR:" answer becomes labelWord; the end notification then keeps the form.
            if (data_select.contains("#ERR:")) {
                wd.labelWord = data_select;
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            // Exceptions while building the batch end as "#ERR:" text and nothing is sent.
            wd.labelWord = "#ERR:" + ex.toString();
        }
    }

    /**
     * Deletes a saved operation. Each document listed in c_movimenti_mx is deleted through
     * deleteDocMexal, then invio_sian_id, cod_oper and data_oper are read, and one batch deletes
     * the c_operazioni row and, when that id is above 0, inserts a replacement row carrying them
     * with tipo_oper "C". Errors go to wd.labelWord.
     */
    public boolean elimina(int id_delete){
        int id_sian_deri=0;
        String cod_oper_de="";
        //--------------------------------------------------------------------------------
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        //--------------------------------------------------------------------------------
        String data_oper="";
        String data_select="";
        String tipo_ins[][]=null;
        String valore[][]=null;
        String strJson="";
        try{ 
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            
            //////////////////////////////////////////////////////////
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            // One select statement with lastID false.
            lastID.add(false);
            
            //RECUPERA I DOCUMENTI MEXAL DA CANCELLARE
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);
            
            // Server errors arrive as "#ERR:" text; "[]" means no documents are linked.
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:")){
                if(!data_select.equals("[]")){
                    JSONObject rec;
                    JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++){
                        try{
                            // deleteDocMexal takes one-element arrays, so each document is deleted
                            // in its own call.
                            int mx_num[]= new int[1];
                            String mx_data[]= new String[1];
                            String mx_cod_cli[]= new String[1];
                            String mx_sigla[]= new String[1];
                            int mx_ser[]= new int[1];
                            int mx_mag[]= new int[1];
                            rec=arrayJson.getJSONObject(i);
                            mx_sigla[0]=rec.getString("mx_doc_sigla");
                            // Dashes are removed from the document date, turning yyyy-MM-dd into
                            // yyyyMMdd.
                            mx_data[0]=rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0]=rec.getInt("mx_doc_magazzino");
                            mx_num[0]=rec.getInt("mx_doc_num");
                            mx_ser[0]=rec.getInt("mx_doc_ser");
                            mx_cod_cli[0]=rec.getString("mx_doc_clifor");

                            String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                            // "#OK:" and a "DOCUMENTO NON TROVATO" answer (any case) both count as
                            // success, so a document already gone does not block the deletion.
                            if(err.contains("#OK:") || err.toUpperCase().contains("DOCUMENTO NON TROVATO")){
                                
                            }else{
                                // The deletion service's answer is kept after the "#ERR:" prefix.
                                wd.labelWord="#ERR:"+err;
                                // On the first failed document the deletion stops and the operation
                                // is not deleted from the database.
                                return false;
                            }
                        }catch(JSONException ex){
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }
                //RECUPERO DATI ID SIAN DERIVANTE
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);
                // invio_sian_id, cod_oper and data_oper are kept for the replacement row.
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("select");
                strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                if(!data_select.contains("#ERR:")){
                    JSONObject rec;
                    JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++){
                        try{
                            rec=arrayJson.getJSONObject(i);
                            // With several records the last one's values are used.
                            id_sian_deri=rec.getInt("invio_sian_id");
                            cod_oper_de=rec.getString("cod_oper");
                            data_oper=rec.getString("data_oper");
                        }catch(JSONException ex){
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }else{
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                }

                int id_mov_=0;
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                tipoSQL.add("select");
                strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                if(!data_select.contains("#ERR:")){
                    JSONObject rec;
                    JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++){
                        try{
                            rec=arrayJson.getJSONObject(i);
                            id_mov_=rec.getInt("id");
                        }catch(JSONException ex){
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }else{
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                }

                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lenghtBidimensionalArray = new ArrayList<>();
                int iterator=0;

                // Two parameter rows when a replacement row is inserted, one otherwise; the DELETE
                // has no parameters.
                if(id_sian_deri>0){
                    tipo_ins=new String[2][14];
                    valore=new String[2][14];
                }else{
                    tipo_ins=new String[1][14];
                    valore=new String[1][14];
                }
                //COLA DI ISTRUZIONI SQL

                //--------------------------------------------------------------------------------
                //CANCELLA OPERAZIONE
                lastID.add(false);
                // id_delete is an int, so only digits reach the statement.
                strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("delete");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator=iterator+1;
                //--------------------------------------------------------------------------------
                lastID.add(false);
                // The replacement insert keeps the operation's invio_sian_id, cod_oper and
                // data_oper with zeroed document fields and tipo_oper "C"; its 14 types and values
                // are set index by index below.
                if(id_sian_deri>0){
                    //INSERISCE STORICO OPERAZIONE
                    strSQL.add("INSERT INTO c_operazioni (azienda,"
                            +"sotto_az,"
                            +"cod_oper,"
                            +"data_oper,"
                            +"mx_doc_sigla,"
                            +"mx_doc_ser,"
                            +"mx_doc_num,"
                            +"mx_doc_causale,"
                            +"mx_doc_clifor,"
                            +"mx_doc_magazzino,"
                            +"icqrf,"
                            +"cod_committente,"
                            +"tipo_oper,"
                            +"invio_sian_id"
                        +") VALUES ("
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?"
                        +")");
                    tipoSQL.add("insert");
                    // 14 placeholders, matching the 14 entries of this parameter row.
                    lenghtBidimensionalArray.add(14);
                    lastID.add(false);
                    tipo_ins[iterator][0]="string";
                    tipo_ins[iterator][1]="string";
                    tipo_ins[iterator][2]="string";
                    // data_oper is sent with type "date"; the others are strings or ints by
                    // position.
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
                    iterator=iterator+1;

                }
                //////////////////////////////////////////////////////////

                strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                // Delete and optional insert go in one request; a server error becomes labelWord.
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                if(!data_select.contains("#ERR:")){

                }else{
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                }
            }else{
                wd.labelWord="#ERR:"+data_select;
                return false;
            }
        }catch(Exception ex){
            // Any other exception, including runtime ones, ends as "#ERR:" text.
            wd.labelWord="#ERR:"+ex.toString();
            return false;
        }
        return false;
    }

    /**
     * Text listener of editText_prodotto5. When the text becomes exactly one character it opens
     * the product search pre-filled with it, limited to physical state 1 and categories 24, 25 and
     * 26. A choice fills code and description and locks the code field; closing without one clears
     * both and leaves the field editable.
     */
    private void onProdotto5Changed(ObservableValue observable, String oldValue, String newValue) {
        try {
            // Only length 1 triggers the search, so setting a full code from the dialog, modifica
            // or resetta's empty text does not reopen it.
            if(newValue.equals("")==false && newValue.length() == 1){
                editText_prodotto5.getText().trim();
                
                FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller=(SearchProdottoController_2) loader.getController();
                // The typed character becomes the search text.
                controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1)"
                    + " AND ( "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=24) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=25) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=26)"
                    + " )","");
                
                stage.initModality(Modality.APPLICATION_MODAL); 
                stage.setResizable(false);
                // Modal: the listener waits here until the search window closes.
                stage.showAndWait();
                
                String codice=controller.getCodice();
                String descr=controller.getDesString();
                controller.getAttoCert();
                controller.getStatoFisico();
                controller.getAnno();
                controller.getCapacita();
                controller.getID();
              
                // The code is set before the field is locked; the listener fires again but ignores
                // texts longer than one character.
                if(codice.equals("")==false){
                    editText_prodotto5.setText(codice);
                    editText_prodotto5.setEditable(false);
                    editText_prodottodescr5.setText(descr);
                }else{
                    // Clearing the text fires the listener again with "", which the length check
                    // ignores.
                    editText_prodotto5.setText("");
                    editText_prodotto5.setEditable(true);
                    editText_prodottodescr5.setText("");
                }
                
                stage.close();
            }
        }catch(Exception ex){
            // Load or search errors are shown in an alert; the field keeps the typed character.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "" ,""+ex.toString());
        }
    }

    /**
     * Text listener of editText_prodotto2 with the same flow, limited to category 34, with ">0" as
     * third search argument when GESTIONE_VASCHE is on; no physical-state filter is applied.
     */
    private void onProdotto2Changed(ObservableValue observable, String oldValue, String newValue) {
        try {
            if(newValue.equals("")==false && newValue.length() == 1){
                editText_prodotto2.getText().trim();
                
                FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller=(SearchProdottoController_2) loader.getController();
                // Uses the field GESTIONE_VASCHE set in initialize.
                if(GESTIONE_VASCHE==true){
                    controller.setSearch(newValue,"  AND (CAST(a.sian_cat_prodotto AS UNSIGNED)=34) ",">0");
                }else{
                    controller.setSearch(newValue,"  AND (CAST(a.sian_cat_prodotto AS UNSIGNED)=34) ","");
                }
                
                stage.initModality(Modality.APPLICATION_MODAL); 
                stage.setResizable(false);
                // Blocks until the product window closes.
                stage.showAndWait();
                
                String codice=controller.getCodice();
                String descr=controller.getDesString();
                controller.getAttoCert();
                controller.getAnno();
                controller.getCapacita();
                controller.getID();
              
                if(codice.equals("")==false){
                    editText_prodottodescr2.setText(descr);
                    // Description is set first, then the code; setting the code fires this
                    // listener again, which does nothing for codes longer than one character.
                    editText_prodotto2.setText(codice);
                    editText_prodotto2.setEditable(false);
                }else{
                    editText_prodottodescr2.setText("");
                    editText_prodotto2.setText("");
                    editText_prodotto2.setEditable(true);
                }
                
                stage.close();
            }
        }catch(Exception ex){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "" ,""+ex.toString());
        }
    }
}
