/*
 * Drives the JavaFX tab for DR operations, in which an S product is taken out of stock and a C
 * product is put in, each side shown either as vessel rows or as lot rows. Two listeners on the
 * product code fields open pickers and choose which panel each side shows; the Aggiungi handlers
 * fill four ObservableLists, and the cell-edit methods convert between kg and litres from the
 * product density. Saving runs btnSalvaMovimento, lancio, salva and insert_update, with
 * wd.labelWord carrying the outcome; editing runs modificaMovimentazione, modifica and setIdOld.
 * Shared fields such as flag_modifica, idRowSelected, docsMX and controlIfChangeDate tie these
 * steps together.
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
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTablePoolCompletaImbottigliato;
import vin.Class.ColumnTablePoolSimple;
import vin.Class.IdoneitaImbSfuso;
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
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;
import java.time.LocalDate;
import java.util.ArrayList;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchVascaDeriLotto;
import vin.controller.SearchVasca_2;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCDERI;
import vin.Class.EditingCellDoubleSDERI;
import vin.Class.EditingCellIntegerADERI;
import vin.Class.EditingCellIntegerADERIC;
import vin.Class.EditingCellIntegerDADERI;
import vin.Class.EditingCellIntegerDADERIC;
import vin.Class.EditingCellLottoCDeri;
import vin.Class.EditingCellLottoSDeri;
import vin.Class.EditingCellStringFascette;
import vin.Class.EditingCellStringLotto;
import vin.Uility.Utility;
import vin.controller.SearchProdottoController_2;
import java.io.FileNotFoundException;
import javafx.application.Platform;

public class TabDERIController implements Initializable {
    /**
     * Document descriptors for the current save. salva gives it a new list on each run and then
     * either adds the string returned by each successful createDocMX or, when an edit keeps the
     * stored documents, fills it from getDocumentiFromID. insert_update splits every entry on '|'
     * into one c_movimenti_mx row, and deleteDocMX receives the whole list when a later step
     * fails. It is null until the first salva, so insert_update, which reads its size, must only
     * run after salva has assigned it.
     */
    List<String> docsMX = null;
    int iteratoreMX = 0;
    String num_prot_vecchio = "";
    /**
     * Set by elimina from the operation row just before that row is deleted. When id_sian_deri is
     * above zero, elimina queues a bare c_operazioni row carrying cod_oper_de, the stored
     * data_oper and this SIAN id, so the id survives the deletion; with 0 only the DELETE is sent.
     */
    int id_sian_deri = 0;
    String cod_oper_de = "";
    /**
     * The String fields from azienda down to capacita are scratch slots for insert_update and
     * insert_updateback. Before each insert_c_movimenti, insert_c_movimenti_lotti or
     * insert_c_movimenti_etic call they are overwritten with that row's values, so after a save
     * they hold whatever the last row left. gg_invecchiamento is passed on every movement but is
     * not assigned anywhere in this class, so it always goes out as an empty string.
     */
    String azienda = "";
    String sotto_az = "";
    String id_oper = "";
    String tipo_mov = "";
    String prodotto = "";
    String num_prot_ido = "";
    String n_confez = "";
    String volume = "";
    String iva = "22";
    String qta = "";
    String litri = "";
    String stato_fisico = "";
    String icqrf = "";
    String prod_stato = "";
    String ente_cert = "";
    String data_ido = "";
    String cod_committente = "";
    String cod_prod_mx = "";
    String gg_invecchiamento = "";
    String titolo_alcol_tot = "";
    String titolo_alcol_pot = "";
    String titolo_alcol_eff = "";
    String perc_igp = "";
    String tenore_zucchero = "";
    // ETICHETTE
    String id_ido = "";
    String id_mov = "";
    String fascette_serie = "";
    String fascette_da = "";
    String fascette_a = "";
    String fascette_tot = "";
    String cod_lotto = "";
    String data_mov = "";
    String capacita = "";
    /**
     * Prefix of this tab's keys in Wbs.openTabs, concatenated from the global company,
     * sub-company, ICQRF, customer code and warehouse when the controller object is created.
     * Because it is computed once at construction, changing those globals later does not change
     * the key; the product registry tab is stored and removed under chiave + 'AnagProdotti.fxml'.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ + FXMLDocumentController.GLOBAL_ICQRF
            + FXMLDocumentController.GLOBAL_CODCOMM + FXMLDocumentController.GLOBAL_MAGAZZINO;
    /**
     * Reset to false at the start of every btnSalvaMovimento call and read by insert_update and
     * insert_updateback when they write the SIAN update. It becomes true only when the user edits
     * an operation whose SIAN checkbox is unticked, changes its date and types PROCEDI; the SIAN
     * id of the re-inserted row is then written as 0 with the zero date instead of being kept.
     */
    boolean controlIfChangeDate = false;
    @FXML
    public ComboBox cmbx_esoneroderoga_deri;
    @FXML
    public TextArea txtArea_note_deri;
    @FXML
    public ComboBox cmbx_idoneita_deri;
//---------------------------------------------------------------------------------------- 
//                  COMPONENTI GRAFICHE BASE VERIFICA
//---------------------------------------------------------------------------------------- 
    
   @FXML
    public CheckBox check_idSian_deri;
    /**
     * label_Sian_deri and the check_idSian_deri box declared just above are shown together by
     * setIdOld when the edited operation has a SIAN id. The box's text holds that id and its tick
     * means a send date is stored; insert_update parses the text with Integer.parseInt, so it must
     * stay numeric, which is why the clearing code writes '0' instead of leaving it empty.
     */
    @FXML
    public Label label_Sian_deri;
    @FXML
    public TextField editText_prodottoS_deri;
    @FXML
    public TextField editText_prodottodescrS_deri;
    @FXML
    public TextField editText_prodottoC_deri;
    @FXML
    public Label label_idoneita_deri;
    @FXML
    public TextField editText_prodottodescrC_deri;
    @FXML
    public TextField editText_qtaS_deri;
    /**
     * Operation date. resetta sets it to today, modifica to the stored data_oper, salva sends it
     * as data_oper, and btnSalvaMovimento compares it with the stored date through checkIFSameDate
     * to decide whether the PROCEDI question is needed.
     */
    @FXML
    public DatePicker dtp_data_deri;
    /**
     * The four lot and vessel panels, two per side. The product listeners and modifica make
     * exactly one panel of a side visible and managed, according to the physical state;
     * invisibleVBoxDeri hides and unmanages all four so they take no layout space.
     */
    @FXML
    public VBox v_boxlottiC_deri;
    @FXML
    public VBox v_boxvascaC_deri;
    @FXML
    public VBox v_boxlottiS_deri;
    @FXML
    public VBox v_boxvascaS_deri;
    @FXML
    public ComboBox<CodiceDescrizioneComboBox> cmbx_entecert_deri;
    /**
     * Certification fields of the C product: protocol, certification date and body. salva requires
     * all three only when the C product has certificate type '2' and a state other than '2';
     * modifica fills them from the stored C movement.
     */
    @FXML
    public TextField editText_numprot_deri;
    @FXML
    public DatePicker dtp_dataido_deri;
    /**
     * Justification document date and number, stored on c_operazioni by insert_update. An empty
     * date picker sends an empty string, and the number is taken as typed, without trim.
     */
    @FXML
    public DatePicker dtp_datadocgiust_deri;
    @FXML
    public TextField editText_numdocgiust_deri;
    /**
     * Alcohol and percigp fields of each side are stored as text on every movement of that side;
     * insert_update receives an empty string for the potential alcohol of both sides, since there
     * is no field for it here.
     */
    @FXML
    public TextField editText_titoloalcoltotS_deri;
    @FXML
    public TextField editText_titoloalcoleffS_deri;
    @FXML
    public TextField editText_percigpS_deri;
    @FXML
    public TextField editText_titoloalcoltotC_deri;
    @FXML
    public TextField editText_titoloalcoleffC_deri;
    @FXML
    public TextField editText_percigpC_deri;
    @FXML
    public ComboBox cmbx_tenorezuccheroC_deri;
    @FXML
    public ComboBox cmbx_tenorezuccheroS_deri;
    /**
     * Items of cmbx_entecert_deri. riempiComboBoxEnteCertificatore clears it, adds a null first so
     * the combo offers an empty choice, then one CodiceDescrizioneComboBox per ente_certificatore
     * row with the id as code. salva stores the selected item's description, not its id, as
     * ente_certC, and modifica matches on that description.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();
    /**
     * Table of stored DR operations. Its selected row drives modificaMovimentazione,
     * btnEliminaMovimento and btnCheckMexalDoc, each of which does nothing without a selection;
     * resetta clears the selection.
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
    /**
     * S vessel table, bound to lista_table_vascaS_deri. Its kg and litre cells are
     * EditingCellDoubleSDERI instances built with this controller, and its capacity and stock
     * columns are hidden when GESTIONE_VASCHE is off.
     */
    @FXML
    public TableView<ColumnTablePoolSimple> table_vascaS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Integer> column_idvascaS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, String> column_codicevascaS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, String> column_descrvascaS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_qtavascaKgS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_qtavascaLS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_capacitavascaS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_giacenzavascaS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Boolean> column_invioS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_capacitaS_deri;
    @FXML
    public TableView<ColumnTablePoolSimple> table_vascaC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Integer> column_idvascaC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, String> column_codicevascaC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, String> column_descrvascaC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_qtavascaKgC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_qtavascaLC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_capacitavascaC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_giacenzavascaC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Boolean> column_invioC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_capacitaC_deri;
    /**
     * S lot table: each row carries the MX code and description, lot, label series and range, and
     * the bottle count that salva adds to the S total and insert_update multiplies by the nominal
     * volume.
     */
    @FXML
    public TableView<ColumnTablePoolCompletaImbottigliato> table_lottoS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_codicemxS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_codicelottoS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_descrizionelottoS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_serieS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_aS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_daS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_totaleS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, Double> column_qtalottoS_deri;
    @FXML
    public TableView<ColumnTablePoolCompletaImbottigliato> table_lottoC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_codicemxC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_codicelottoC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_descrizionelottoC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_serieC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_aC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_daC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_totaleC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, Double> column_qtalottoC_deri;
    /**
     * Backing lists of the four side tables. resetta clears all of them, the Aggiungi handlers
     * append, the Elimina handlers remove the selected row, modifica refills them from a stored
     * operation, and salva and insert_update read them to total the quantities and to write one
     * movement or vessel row per entry.
     */
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoC_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaC_deri = FXCollections.observableArrayList();
    /**
     * Sugar-content choices shared by both sides' combos. tenorezuccheroDERI rebuilds it with a
     * leading null entry, so the first combo item means no value; since both combos show this same
     * list object, refilling it refills both.
     */
    public ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Exemption choices. resetta replaces this reference with the list that EsoneroDerogaComboBox
     * returns and sets it on the combo; salva reads the code of the selected CodiceDescrizione and
     * modifica selects the stored code.
     */
    public ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    /**
     * Certification triples of the S product, filled when the S picker returns a product with
     * certificate type '2'. salva demands a selection only while this list is not empty, and
     * btnAggiungiDeriS uses the selected triple to filter the vessel search.
     */
    public ObservableList<IdoneitaImbSfuso> lista_cmbx_idoneita_deri = FXCollections.observableArrayList();
    /**
     * True only after modifica has loaded a stored operation; resetta sets it false. While it is
     * true the cell-edit checks accept any quantity, lancio may ask about overwriting the
     * documents, btnSalvaMovimento compares dates, and insert_update begins its batch with a
     * DELETE of the row idRowSelected before inserting the operation again.
     */
    public boolean flag_modifica = false;
    /**
     * Both flags are copied from the parameter map in initialize. GESTIONE_VASCHE turns on the
     * stock and residual-space checks in the cell-edit methods and shows the capacity and stock
     * columns; KG_ROUNDUP makes those methods round a derived kg value with RoundUpCeiling.
     */
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
//*****************************************************************************************
//                                   LISTA VARIABILI
//****************************************************************************************    
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni     = FXCollections.observableArrayList();
    @FXML
    private AnchorPane anchormaster;

    /**
     * Opens the product registry on the C product code, with one tracked registry tab per chiave.
     * If Wbs.openTabs already holds that tab, a freshly loaded view is put into it and it is
     * selected; otherwise a new tab is created, added to the TabPane above anchormaster, selected
     * and registered, with an onClosed handler that removes the key. An empty code does nothing.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodottoC_deri.getText();

        if (!prodotto.equals("")) {

            TabPane pane;

            // Same key that the else branch stores and the onClosed handler removes, so at most
            // one registry tab per chiave is tracked at a time.
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");

            if (er != null) {

                // The existing tab receives a new view and a new controller, so whatever it showed
                // before is replaced by the product passed below; unsaved changes in the old view
                // are dropped with it.
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());

                AnagProdottiController controller = (AnagProdottiController) loader.getController();

                controller.setProdottoModificaOperazione(prodotto);

                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);

            } else {

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));

                Parent pa = loader.load();

                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                final Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // Relies on anchormaster sitting two parents below the TabPane; any other nesting
                // makes this cast throw a ClassCastException.
                pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Without this handler a closed tab would stay in Wbs.openTabs, and the next call
                // would take the first branch with a tab that is no longer in any TabPane.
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
     * Twin of btnActionModificaProdotto2 for the S product code in editText_prodottoS_deri, with
     * the same tab lookup, reuse and key removal.
     */
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodottoS_deri.getText();

        if (!prodotto.equals("")) {

            TabPane pane;

            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");

            if (er != null) {

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());

                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);

                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);

            } else {

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));

                Parent pa = loader.load();

                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                final Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                pane = (TabPane) anchormaster.getParent().getParent();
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
     * Checks and applies a cell edit on a ColumnTablePoolCompleta row on the outgoing side. It
     * looks up the product's unit and density, derives the other unit from the typed value,
     * refuses a quantity above the row's giacenza when vessel management is on, and stores both
     * units. scaricoControlloL, caricoControlloL and caricoControlloKg follow the same steps; the
     * carico pair compares with the residual space instead of the stock.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        // Group vessels skip the stock check below; getFlagGruppoVaso decides that from the vessel
        // id alone.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();

        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;

        // With an empty product code um stays empty and massa stays 0, so both units end up equal
        // to the typed value and the stock check further down is skipped.
        if (!prodotto.equals("")) {

            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa = 0;

            // Density comes from the last row of the product's SIAN data; an '#ERR' reply leaves
            // massa at 0, which turns the conversion off.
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

        // The edited column is recognised by its header text: any header containing 'kg' in any
        // letter case counts as the kg column, so renaming a header changes which branch runs.
        if (nomeColonna.toLowerCase().contains("kg")) {

            qtaKg = (double) t.getNewValue();
            // Conversion applies only to kg-measured products with a density between 0 and 99,
            // both exclusive; otherwise litres equal kg. Example: 120 typed with density 1.2 gives
            // 120 / 1.2 = 100.000 litres, rounded to three decimals by MyMathRound.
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

            qtaL = (double) t.getNewValue();

            if (um.toLowerCase().equals("kg") && massa > 0) {

                // Same rule the other way: 100 litres at density 1.2 give 120.000 kg; with no
                // usable density the kg equal the litres.
                if (massa < 99) {

                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);

                } else {

                    qtaKg = qtaL;

                }

            } else {

                qtaKg = qtaL;

            }

        }

        // Checks run only for a new operation with vessel management on; while editing a stored
        // operation the typed value is accepted without any limit.
        if (!flag_modifica) {

            if (GESTIONE_VASCHE) {

                if (flg_gruppoVaso) {

                    t.getTableView().getItems().get(t.getTablePosition().getRow())
                            .setColumn_qtaKg((double) t.getNewValue());

                } else {

                    // The limit applies only when litres mean something for this product: a kg
                    // product with a density, or a product measured in litres. Written as !(qtaL
                    // <= fr), so a NaN quantity is refused as well as one above giacenza. Example:
                    // giacenza 500 and 120 kg at density 1.2 give 100 litres, which is accepted.
                    if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {

                        double fr;

                        fr = giacenza;

                        if (!(qtaL <= fr)) {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            // A refused edit returns before any field is written, so the row keeps
                            // its previous values and only the toast reports the problem.
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;

                        }

                    }
                    t.getTableView().getItems().get(t.getTablePosition().getRow())
                            .setColumn_qtaKg((double) t.getNewValue());

                }

            } else {

                t.getTableView().getItems().get(t.getTablePosition().getRow())
                        .setColumn_qtaKg((double) t.getNewValue());

            }

        } else {// FINE FLAG MODIFICA

            t.getTableView().getItems().get(t.getTablePosition().getRow())
                    .setColumn_qtaKg((double) t.getNewValue());

        }

        // Final step: the unit that was not typed is stored. For a kg header the derived litres go
        // into qtaL; for any other header the derived kg, rounded up when KG_ROUNDUP is on, go
        // into qtaKg and replace the value written just above.
        if (nomeColonna.toLowerCase().contains("kg")) {

            d.setColumn_qtaL(qtaL);

        } else {

            // RoundUpCeiling is applied only to a derived kg value, not to a typed one, and only
            // when KG_ROUNDUP is set in the parameters.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }

            d.setColumn_qtaKg(qtaKg);

        }

    }// SCARICO CONTROLLO KG


    /**
     * Litre-column counterpart of scaricoControlloKg: same density lookup and conversion, same
     * stock limit outside group vessels, but the accepted typed value is written to qtaL.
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

        // Same product lookup as in scaricoControlloKg: the last SIAN row's density is used, and
        // an empty code or an '#ERR' reply leaves it at 0.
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
        // Header test and conversion as in scaricoControlloKg; for example 50 litres at density
        // 0.98 give 49.000 kg.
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

        if (!flag_modifica) {
            // Nested differently from scaricoControlloKg but with the same outcome: only non-group
            // vessels of a kg-with-density or litre product are held to qtaL <= giacenza, and
            // every other path stores the typed value.
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        double  fr = giacenza;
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

        // The derived unit is written last, so a litre edit ends with qtaKg set from the
        // conversion, rounded up when KG_ROUNDUP is on.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if(KG_ROUNDUP)
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);

            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Check for a cell edit on the incoming side. Conversion is the same as in the scarico
     * methods, but the limit is the vessel's residual space, residuo times 100 rounded to three
     * decimals, and there is no group-vessel exception. The accepted typed value is written to
     * qtaL.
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

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                    // Residual space is multiplied by 100 before comparing with litres: residuo
                    // 12.5 gives a limit of 1250.000, so 1300 litres are refused with a toast and
                    // nothing is stored.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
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
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }

        // As in the other checks, the unit that was not typed is derived and stored last.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if(KG_ROUNDUP)
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);

            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Same as caricoControlloL, with the same residuo times 100 limit, except that an accepted
     * typed value is written to qtaKg instead of qtaL.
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

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                    // The limit is compared with the converted litres, not with the typed kg: 130
                    // kg at density 1.2 are 108.333 litres, above the 100.000 limit from residuo
                    // 1.0, so they are refused.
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

        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if(KG_ROUNDUP)
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);

            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Deletes the selected operation after the user types PROCEDI into a text dialog; surrounding
     * spaces are trimmed but the word is case-sensitive. Any other text, a cancelled dialog or no
     * selection does nothing. The deletion itself runs through lancioElimina and elimina.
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
                if (resultim.get().trim().equals("PROCEDI")) {
                    lancioElimina(oper);
                }
            }
        }
    }

    /**
     * Opens manuale_cert.pdf from the doc folder under the working directory with the desktop's
     * default viewer, building the path with the separator that getPathSO returns. Without desktop
     * support nothing happens; any failure, such as a missing file, is shown as an error alert.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {
                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir+br+"doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Starts a blank operation: both product fields become editable, the form and side tables are
     * cleared, and the operation list is reloaded. Any exception from these steps is caught and
     * dropped without an alert.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodottoC_deri.setEditable(true);
            editText_prodottoS_deri.setEditable(true);
            // Together these hide the SIAN widgets, empty the four side lists and set
            // flag_modifica false and idRowSelected to -1, so the next save inserts a new
            // operation.
            ClearCampiDeclassamentoRiclassamento();
            resetta();
            refreshLista();
        } catch (Exception e) {

        }
    }

    /**
     * Opens the modal search for operations of type DR and shows its result in table_operazioni
     * once it closes. An empty result reloads the normal list; a reply containing '#ERR:' is shown
     * without that prefix; otherwise each JSON row becomes a ColumnTableOperazioniCantina with its
     * date passed through AnnoMeseGiornoTOGiornoMeseAnno. The form is then cleared, unless a row
     * failed to parse.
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
            RicercaStampaOperazioneController controller = loader.getController();
            // 'DR' restricts the search to this tab's operations; getResult is read only after
            // showAndWait has returned.
            controller.setOperazione("DR");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();

            if (resultJSON.equals("")) {
                refreshLista();
            } else {
                String r = "";
                if (!resultJSON.contains("#ERR:")) {
                    // The list is emptied before parsing, so a parse failure on row k shows an
                    // alert and returns with rows 0 to k-1 in the list, before the form is
                    // cleared.
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate
                                    , rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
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

            ClearCampiDeclassamentoRiclassamento();
            resetta();

        } catch (IOException | JSONException ex) {

            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Progress dialog of the running task. Its labelWord links the work to the UI: salva, elimina,
     * modifica and setIdOld put '#ERR' texts there, insert_update puts the server reply, and each
     * end notification tests it for '#ERR' and then sets wd back to null.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Answer to lancio's overwrite question, read by salva. When RICHIESTA_DOCMEXAL_MODIFICA is
     * on, true means new documents are created; false while editing means the stored document list
     * is loaded and linked again instead.
     */
    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Runs salva inside a WorkIndicatorDialog and handles its outcome. Before starting, it may ask
     * whether the stored documents should be overwritten. On success it shows a toast, resets the
     * form, unlocks both product fields, hides the panels, reloads the list and clears
     * flag_modifica; on failure it shows wd.labelWord in an alert and leaves the form as it was,
     * so the user can correct it.
     */
    private void lancio() {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // A missing key makes toString throw a NullPointerException, which none of the catch
            // clauses below handles.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            // The overwrite question is asked only when editing an existing operation. Declining
            // clears the flag.
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Only an explicit OK counts as yes; closing the dialog gives an empty Optional,
                // which is treated as no.
                flg_richiestamodificamexaldoc = result.isPresent() && result.get() == ButtonType.OK;
            } else {
                flg_richiestamodificamexaldoc = false;
            }

            // Created after the confirmation dialog, so the question is answered before any work
            // starts; the dialog is owned by the window that shows table_operazioni.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                // Any '#ERR' anywhere in labelWord counts as failure, including the raw server
                // reply stored by insert_update; the text is shown as it is.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                        // Success path: resetta empties the form, and flag_modifica is cleared
                        // here as well, so after a successful edit the next save inserts a new
                        // operation.
                        resetta();
                        editText_prodottoS_deri.setEditable(true);
                        editText_prodottoC_deri.setEditable(true);
                        invisibleVBoxDeri();
                        refreshLista();
                        flag_modifica = false;
                    } catch (JSONException ex1) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                }
                wd = null;

            });
            // Exceptions from salva are logged and reported as an error, and the task still
            // returns 1, so the end notification always runs.
            wd.exec("123", inputParam -> {
                try {
                    // salva reports validation and server errors only through wd.labelWord; any
                    // exception it throws is turned into an '#ERR:' text here, so the end
                    // notification handles both the same way.
                    salva();
                } catch (Exception ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabDERIController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabDERIController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabDERIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Id of the c_operazioni row being edited. It starts at 0, resetta sets it to -1, and
     * modificaMovimentazione and modifica set it to the chosen id. salva, insert_update,
     * getNumeroDocumentoMX and createDocMX receive it, and insert_update deletes that row when
     * flag_modifica is true.
     */
    int idRowSelected = 0;

    /**
     * Deletes an operation through elimina inside a WorkIndicatorDialog. On success the form is
     * cleared, the list reloaded, both product fields unlocked, the SIAN checkbox hidden and
     * unticked with its text set to '0', the panels hidden and a toast shown; on an '#ERR' result
     * the message is shown and the form is left untouched.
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
                    editText_prodottoC_deri.setEditable(true);
                    editText_prodottoS_deri.setEditable(true);
                    ClearCampiDeclassamentoRiclassamento();
                    resetta();
                    refreshLista();
                    check_idSian_deri.setVisible(false);
                    label_Sian_deri.setVisible(false);
                    check_idSian_deri.setText("0");
                    check_idSian_deri.setSelected(false);
                    editText_prodottoC_deri.setEditable(true);
                    editText_prodottoS_deri.setEditable(true);
                    invisibleVBoxDeri();
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;   
        });        

        wd.exec("123", inputParam -> {
            try {
                // The id comes from the row object captured when the user confirmed, so changing
                // the table selection while the task runs does not change which operation is
                // deleted.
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
     * Entry point of the save button. For a new operation it goes straight to lancio. When
     * editing, it compares the form date with the stored one through checkIFSameDate; if the date
     * changed and the SIAN box is unticked, the user is asked to type PROCEDI. Every path still
     * ends in lancio; only a typed PROCEDI sets controlIfChangeDate, which makes insert_update
     * write the SIAN id as 0.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event){
        try {
            // Cleared first so a value left by an earlier save cannot leak into this one.
            controlIfChangeDate = false;
            if(flag_modifica){
                    String data_oper = "";
                    LocalDate enddtp = dtp_data_deri.getValue();
                    // An empty date picker sends an empty string to checkIFSameDate.
                    if (enddtp != null) {
                        data_oper = enddtp.toString();
                    }
                    boolean trap = check_idSian_deri.isSelected();
                    boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected,data_oper);
                    
                    // a changed date loses the progressive number only after explicit confirmation
                    if(trap==false && dater==false){
                                TextInputDialog dialogim = new TextInputDialog("");
                                dialogim.setTitle("SICUREZZA");
                                dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                                dialogim.setContentText("Password (PROCEDI):");

                                // Traditional way to get the response value.
                                Optional<String> resultim = dialogim.showAndWait();
                                // Any answer other than PROCEDI, or a cancelled dialog, still
                                // saves; insert_update then keeps the SIAN id and stamps today's
                                // date on it.
                                if (resultim.isPresent()) {
                                    if (resultim.get().trim().trim().equals("PROCEDI")) {
                                        controlIfChangeDate = true;
                                        lancio();
                                    } else {
                                        controlIfChangeDate = false;
                                        lancio();
                                    }
                                }else{
                                    controlIfChangeDate = false;
                                    lancio();
                                }            
                    }else{
                        controlIfChangeDate = false;
                        lancio();
                    }
            }else{
                controlIfChangeDate = false;
                lancio();
            }
        } catch (Exception ex) {
            // An exception from the dialog or from lancio is shown as an error alert.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Loads the selected operation for editing. Both product codes are locked, the form cleared,
     * idRowSelected set, and modifica run inside the work dialog; the end notification shows any
     * error and then calls setIdOld in either case to show the stored SIAN id and tick state.
     * idRowSelected is set after resetta because resetta sets it to -1.
     */
    @FXML
    void modificaMovimentazione(javafx.event.ActionEvent event) throws JSONException {
        ColumnTableOperazioniCantina oper=table_operazioni.getSelectionModel().getSelectedItem();
        if(oper!=null){
            editText_prodottoS_deri.setEditable(false);
            editText_prodottoC_deri.setEditable(false);
            ClearCampiDeclassamentoRiclassamento();
            resetta();
            refreshLista();
            idRowSelected=oper.getColumn_id();
                wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                        try {
                                    if (wd.labelWord.contains("#ERR")) {
                                        String h = wd.labelWord;
                                        wd = null;
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                                    }
                                    setIdOld();
                                    wd = null;
                        } catch (JSONException ex) {
                            Logger.getLogger(TabDERIController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                });          

                wd.exec("123", inputParam -> {
                    // modifica reads and writes controls, so it is wrapped in a FutureTask posted
                    // with Platform.runLater to run on the JavaFX application thread; get() makes
                    // the exec task wait until it has finished, and any failure is only logged.
                    FutureTask<Void> ui = new FutureTask<>(() -> {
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
     * Lists the documents linked to the selected operation, read from c_movimenti_mx, in an
     * information alert with one 'sigla ser/num date' line per row. Nothing happens without a
     * selection; a server error is shown with the raw reply.
     */
    @FXML
    void btnCheckMexalDoc(javafx.event.ActionEvent event) {
        try{
                ColumnTableOperazioniCantina oper=table_operazioni.getSelectionModel().getSelectedItem();
                if(oper!=null){

                    List<String> strSQL=new ArrayList<String>();
                    List<String> tipoSQL=new ArrayList<String>();
                    List<Boolean> lastID=new ArrayList<Boolean>();
                    strSQL = new ArrayList<String>();tipoSQL = new ArrayList<String>();lastID = new ArrayList<Boolean>();lastID.add(false);
                    strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
                    tipoSQL.add("select");
                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);
                    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        List<String> stringa = new ArrayList<String>();
                        for (int i = 0; i < arrayJson.length(); i++) {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            stringa.add(rec.getString("mx_doc_sigla")+" "+rec.getInt("mx_doc_ser")+"/"+rec.getInt("mx_doc_num")+" "+FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n");
                        }
                        // The List's toString wraps the entries in brackets and joins them with ',
                        // '; removing '[', ']' and ',' leaves the lines separated by their own
                        // newlines, and also removes any comma inside a value.
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                    }else{
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select);
                    }
                }
        }catch(JSONException | ParseException e){
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",e.toString());
        }
    }

    /**
     * Adds rows to the S side for the product in editText_prodottoS_deri. It reads the product's
     * state, certificate type and density, then branches: categories 01, 02, 03 and 200 get one
     * row without a vessel carrying the product's stock; products in state '' or '1' whose unit
     * fits their density open the vessel picker; state '2' or '3' opens the lot picker; anything
     * else gets the stock-only row. An empty code does nothing.
     */
    @FXML
    private void btnAggiungiDeriS (ActionEvent event) throws IOException {
       try {

            String codiceScaricoProdotto = editText_prodottoS_deri.getText();
            double massa = 0.0;
            if (codiceScaricoProdotto.equals("")) {
                return;
            }
            String sian_cod_stato_fisico = "";
            String atto_cert = "";
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";
            lastID.add(false);
            tipoSQL.add("select");
            // Quotes in the product code are doubled before it goes into the SQL text; the global
            // company fields are inserted as they are.
            strSQL.add("SELECT  * FROM gen_tipo_vino_ana WHERE codice='" + codiceScaricoProdotto.replace("'", "''") + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            // Everything below needs the product row; a server error is shown with the raw reply
            // and nothing is added.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                // With several rows the last one sets the state, certificate type and density;
                // with none they stay empty and 0.
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    sian_cod_stato_fisico = rec.getString("sian_cod_stato_fisico");
                    atto_cert = rec.getString("sian_atto_certificato");
                    massa = rec.getDouble("sian_massa_volumica");
                }
                String num_prot_ido="";
                String ente_cert="";
                String data_ido="";

                // The selected certification (protocol, date and body) is used only to filter the
                // vessel search when vessel management is on; with no choices the filter compares
                // against empty strings.
                if(lista_cmbx_idoneita_deri .size()>0){
                    IdoneitaImbSfuso d=(IdoneitaImbSfuso)cmbx_idoneita_deri.getSelectionModel().getSelectedItem();
                    if(d!=null){
                        num_prot_ido=d.getCodice();
                        ente_cert=d.getEntecert();
                        data_ido=d.getDescrizione();
                    }
                }
                 // Density is read again from getSianAnaProdotto; when that reply has rows it
                 // overrides the value from gen_tipo_vino_ana. The unit comes from the product's
                 // category through getUMfromCategoriaProdotto.
                 String sian=FXMLDocumentController.ricerca.getSianAnaProdotto( codiceScaricoProdotto);
                 String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto( codiceScaricoProdotto);
                 String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                 if(!sian.contains("#ERR")){
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for(int i = 0; i < ar.length(); i++) {
                          JSONObject obj = ar.getJSONObject(i);
                          massa=obj.getDouble("sian_massa_volumica");
                        }                  
                 }
                
               if (categoria.equals( "01") ||
                       categoria.equals("02") ||
                       categoria.equals("03") ||
                       categoria.equals("200")
               ) {
                        // Stock for these categories is the 'litri' value of the last row returned
                        // by giacenzaVino; an unreadable row is reported and skipped, leaving the
                        // previous value in place.
                        JSONArray arrayJson1 = FXMLDocumentController.ricerca.giacenzaVino(codiceScaricoProdotto, "", "", false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson1.length(); i++) {
                            JSONObject rec = null;
                            try {
                                rec = arrayJson1.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        // The stock-only row has vessel id 0, empty code and description and zero
                        // quantities; insert_update writes no vessel movement for these
                        // categories.
                        lista_table_vascaS_deri.add(new ColumnTablePoolSimple(0, "", "", giacenza, 0.0, FXMLDocumentController.util.MyMathRound(0.0,3), FXMLDocumentController.util.MyMathRound(0.0,3), false,0.0));
                        table_vascaS_deri.setItems(lista_table_vascaS_deri);

                }else{

                   // unit of measure consistent with the density and product in bulk state: pick the tanks
                   if((um.toLowerCase().equals("kg") && massa>0 || um.toLowerCase().equals("l") && massa==0) && (sian_cod_stato_fisico.equals("") || sian_cod_stato_fisico.equals("1"))){
                        // The modal vessel picker is read through getListas after showAndWait
                        // returns, and each listed vessel becomes one S row.
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller = loader.getController();           
                        HashMap lis = FXMLDocumentController.util.getParameters();
                        // Read again from the parameters, shadowing the field of the same name.
                        // With vessel management on, the picker lists only vessels of this product
                        // with stock and the selected certification; otherwise any vessel with
                        // flg_gruppo 0 or 1, grouped by code.
                        boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
                        if (GESTIONE_VASCHE) {
                            controller.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='" + codiceScaricoProdotto.replace("'", "''") + "'  AND num_prot_ido='"+num_prot_ido.replace("'", "''")+"' AND data_ido='"+data_ido+"' AND ente_cert='"+ente_cert.replace("'", "''")+"'  GROUP BY a.id,a.cod_tipo_vino ");
                        } else {
                            controller.setSearch(" WHERE flg_gruppo=1 OR flg_gruppo=0 GROUP BY codice_vaso ","");
                        }
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);

                        stage.showAndWait();
                        List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
                        // A null list adds nothing.
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                String codiceS = listas.get(o).getColumn_codice_vaso();
                                String descr = listas.get(o).getColumn_descr_vaso();
                                Double residuo = listas.get(o).getColumn_residuo();
                                Double capacita = listas.get(o).getColumn_capacita();
                                Double giacenza = listas.get(o).getColumn_esi();
                                int id = listas.get(o).getColumn_id();

                                // Duplicates are found by vessel code among the rows already in
                                // the S table; a repeated code only gives a toast, and the
                                // remaining picked vessels are still processed.
                                int ce = 0;
                                if (!codiceS.equals("")) {
                                    for (int i = 0; i < lista_table_vascaS_deri.size(); i++) {
                                        if (lista_table_vascaS_deri.get(i).getColumn_codiceVasca().equals(codiceS)) {
                                            ce++;
                                        }
                                    }
                                    double qta_carico = 0;
                                    double qta_scarico = 0;
                                    double qta_kg=0.0;
                                    double qta_l=0.0;
                                    if (ce == 0) {
                                        // kg for the whole stock: a density between 0 and 99
                                        // multiplies it, so 1000 litres at 1.1 give 1100 kg;
                                        // otherwise kg equal litres. giacenza is passed twice,
                                        // once as the stock and once in the position that modifica
                                        // fills with the movement's litres.
                                        if(massa>0 && massa<99){
                                            qta_kg=massa*giacenza;
                                        }else{
                                            qta_kg=giacenza;
                                        }
                                        lista_table_vascaS_deri.add(new ColumnTablePoolSimple(id, codiceS, descr, giacenza, residuo, giacenza,qta_kg, false, capacita));
                                        table_vascaS_deri.setItems(lista_table_vascaS_deri);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }

                            }
                        } 
                   }else if(sian_cod_stato_fisico.equals("2") || sian_cod_stato_fisico.equals("3")){
                        // Lot picker for states '2' and '3'. The chosen code, description, lot and
                        // quantity become one lot row; no check for a repeated lot is made here.
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVascaDeriLotto.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Lotto");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVascaDeriLotto controller = loader.getController();
                        controller.setSearchLotto(codiceScaricoProdotto);
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        String codiceMX = controller.getCodice();
                        String descrMX = controller.getDescrizione();
                         String lotto = controller.getLotto();
                         Double qta = controller.getQta();
                        int ce = 0;
                        controller.getID();
                        double qta_carico = 0;
                        double qta_scarico = 0;

                        // The picker's values go into the code, description, lot and quantity
                        // positions that modifica fills from gen_tipo_vino_ana_mx and
                        // c_movimenti_lotti; serie and the label range stay empty until edited in
                        // the table.
                        lista_table_lottoS_deri.add(new ColumnTablePoolCompletaImbottigliato(0,"","",codiceMX, descrMX, "", "", "", "", "","","","","",lotto,qta));
                        table_lottoS_deri.setItems(lista_table_lottoS_deri);                        
                   }else{
                        JSONArray arrayJson1 = FXMLDocumentController.ricerca.giacenzaVino(codiceScaricoProdotto, "", "", false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson1.length(); i++) {
                            JSONObject rec = null;
                            try {
                                rec = arrayJson1.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        lista_table_vascaS_deri.add(new ColumnTablePoolSimple(0, "", "", giacenza, 0.0, FXMLDocumentController.util.MyMathRound(0.0,3), FXMLDocumentController.util.MyMathRound(0.0,3), false,0.0));
                        table_vascaS_deri.setItems(lista_table_vascaS_deri);

                   }                   
                   
               }

            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }

        } catch (JSONException | IOException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }  

    /**
     * Adds rows to the C side for the product in editText_prodottoC_deri, with the same branching
     * as btnAggiungiDeriS. With vessel management on the vessel search is wider: besides vessels
     * of this product it offers empty vessels, group vessels with stock and S-side vessels being
     * emptied completely. A vessel also on the S side gets its residual space and stock recomputed
     * as if the S quantity were already out.
     */
    @FXML private void  btnAggiungiDeriC(ActionEvent event) throws IOException {
          try {
      String codiceScaricoProdotto=editText_prodottoC_deri.getText();
      double massa=0.0;
      
      
      if(!codiceScaricoProdotto.equals("")){
     List<Integer> id_vasca=new ArrayList<Integer>();
     double val;
       double val2;
     // vessels whose whole stock is being unloaded can be picked again as load vessels
     for(int i=0;i<lista_table_vascaS_deri.size();i++){
         val=lista_table_vascaS_deri.get(i).getColumn_giacenza();
         val2=lista_table_vascaS_deri.get(i).getColumn_qtaL();
         
     // Exact comparison of two doubles: a vessel counts as fully emptied only when its quantity
     // equals its stock exactly, for example 500.0 and 500.0.
     if(val==val2){
     id_vasca.add(lista_table_vascaS_deri.get(i).getColumn_id());
     }
     
     }
    
      String sian_cod_stato_fisico="";
      String atto_cert="";
      // These three stay empty on this path, so the first filter group below matches only rows
      // whose protocol, body and date are empty strings.
      String num_prot_ido="";
      String ente_cert="";
      String data_ido="";
     
      List<String> tipoSQL=new ArrayList<String>();
      List<String> strSQL=new ArrayList<String>();
      List<String[]> datoSQL=new ArrayList<String[]>();
      List<Boolean> lastID=new ArrayList<Boolean>();
      String str="";
      String data_select="";
      lastID.add(false);
      
            tipoSQL.add("select");
            strSQL.add("SELECT  * FROM gen_tipo_vino_ana WHERE codice='"+codiceScaricoProdotto.replace("'", "''")+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
        if(!data_select.contains("#ERR:")){
     JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for(int i=0;i<arrayJson.length();i++){
                   JSONObject rec = arrayJson.getJSONObject(i);
                   
                       sian_cod_stato_fisico=rec.getString("sian_cod_stato_fisico");
                       atto_cert=rec.getString("sian_atto_certificato");
                       massa=rec.getDouble("sian_massa_volumica");
                       
                           
         }; 
        
       
        
         String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(codiceScaricoProdotto);

            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(codiceScaricoProdotto);
           String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

          if(!sian.contains("#ERR")){
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    
                       for(int i=0;i<ar.length();i++){
                                  JSONObject obj = ar.getJSONObject(i);
                                   massa=obj.getDouble("sian_massa_volumica");
                        
                       };
            }
        // Categories 01, 02, 03 and 200 get a stock-only row with vessel id 0, as on the S side.
        if(categoria.equals("01") ||categoria.equals("02") || categoria.equals("03") || categoria.equals("200")){
                    
                    
                    JSONArray arrayJson1 = FXMLDocumentController.ricerca.giacenzaVino(codiceScaricoProdotto, "", "",false);
                      Double giacenza=0.0;
                      
                      
                          for(int i=0;i<arrayJson1.length();i++){
                        try {
                          
                            JSONObject rec = arrayJson1.getJSONObject(i);
                            giacenza= rec.getDouble("litri");
                              
                          
                           
                            
                            
                        } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
                        }

                        }; 
                          
                           lista_table_vascaC_deri.add(new ColumnTablePoolSimple(0,"","",giacenza,0.0,FXMLDocumentController.util.MyMathRound(0, 3),FXMLDocumentController.util.MyMathRound(0, 3),false,0.0));
                    table_vascaC_deri.setItems(lista_table_vascaC_deri);

        }else{
                  // Same condition as on the S side: kg with a density above 0 or litres with
                  // density 0, and state empty or '1'.
                  if((um.toLowerCase().equals("kg") && massa>0 || um.toLowerCase().equals("l") && massa==0) && (sian_cod_stato_fisico.equals("") || sian_cod_stato_fisico.equals("1")) ){
                    
                   
                      
                      FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene(loader.load()));
                    SearchVasca_2 controller = (SearchVasca_2) loader.getController();
                    HashMap lis= FXMLDocumentController.util.getParameters();
                      boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
                    if(GESTIONE_VASCHE){
                // Three OR groups, each limited to this company and excluding the '@VASOWBS@'
                // code: vessels of this product with stock and residual space; vessels with no
                // stock whose capacita minus residuo is 0; group vessels with stock and residual
                // space. The ids collected from the S side are appended as OR id=... terms.
                String src=  "  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='"+codiceScaricoProdotto.replace("'", "''")+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  AND  num_prot_ido='"+num_prot_ido+"' AND ente_cert='"+ente_cert+"' AND data_ido='"+data_ido+"' AND codice_vaso<>'@VASOWBS@')  OR \n"+
                               " (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@' ) OR"+
                               " (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                 for(int i=0;i<id_vasca.size();i++){
                      src+=" OR id="+id_vasca.get(i)+" ";
                        }        
                     // GROUP BY closes the filter after the OR id=... terms, so it must be
                     // appended last.
                     src+=" GROUP BY codice_vaso";
                       controller.setSearchCaricoScarico(src);
                    }else{
                         // Without vessel management every vessel is offered, grouped by code.
                         controller.setSearch(" GROUP BY codice_vaso ", "");
                    }
                   
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<ColumnTableSearchVascheGiacenza> listas=controller.getListas();
                    if (listas!=null){
                    for(int o=0;o<listas.size();o++){
                    String codiceS=listas.get(o).getColumn_codice_vaso();
                    String descr=listas.get(o).getColumn_descr_vaso();
                     
                    Double residuo=listas.get(o).getColumn_residuo();
                    Double capacita=listas.get(o).getColumn_capacita();
                    Double giacenza=listas.get(o).getColumn_esi();
                    int id=listas.get(o).getColumn_id();
                    
                    int ce=0;
                    if(!codiceS.equals("")){
                        
                     for(int i=0;i<lista_table_vascaC_deri.size();i++){
                       
                      if(lista_table_vascaC_deri.get(i).getColumn_codiceVasca().equals(codiceS)){
                            
                         ce++;
                      }     
                        
                     }
                    
                    
                    // For a vessel also on the S side the S litres are added back: residuo 5.00
                    // with 300 S litres gives (500 + 300) / 100 = 8.00, and with capacita 10 the
                    // stock becomes (10 - 8.00) * 100 = 200.00. Both steps use BigDecimal with
                    // HALF_UP at two decimals.
                    for(int i=0;i<lista_table_vascaS_deri.size();i++){
                        if(lista_table_vascaS_deri.get(i).getColumn_codiceVasca().equals(codiceS)){
                           Double litris=lista_table_vascaS_deri.get(i).getColumn_qtaL();
                           BigDecimal ref  = new BigDecimal(residuo).multiply(new BigDecimal(100)).add(new BigDecimal(litris)).setScale(2, RoundingMode.HALF_UP);
                           residuo=ref.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
                           ref  = new BigDecimal(capacita).subtract(new BigDecimal(residuo)).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                            giacenza=ref.doubleValue();
                           
                        }
                    }
                    
                    double qta_carico=0;
                         qta_carico=0;
                    double qta_scarico=0;
                    
                      
                       
                                               
                        double qta_kg=0;
                   // A repeated vessel code returns from the whole handler, so vessels picked
                   // after it in the same selection are not added.
                   if (ce!=0){FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");return;}
                   // Same kg rule as on the S side, applied to the possibly recomputed stock: 200
                   // litres at density 1.2 give 240 kg.
                   if(massa>0.0 && massa<99.0){
                    
                     
                              
                        qta_kg=massa*giacenza;
                         
                         
                     }else{
                    
                         qta_kg=giacenza;
}       
                        lista_table_vascaC_deri.add(new ColumnTablePoolSimple(id,codiceS,descr,giacenza,residuo,giacenza,qta_kg,false,capacita));
                    table_vascaC_deri.setItems(lista_table_vascaC_deri);
                    }    
                    }
                  
                    
                  }

                     
         // The vessel branch ends here; the lot and stock-only branches below add their own row.
         return;

      }else if(sian_cod_stato_fisico.equals("2") || sian_cod_stato_fisico.equals("3")){
                  
              // Lot picker for states '2' and '3'; as on the S side, the chosen lot becomes one
              // row with empty label fields.
              FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVascaDeriLotto.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene(loader.load()));
                    SearchVascaDeriLotto controller = (SearchVascaDeriLotto) loader.getController();
                    controller.setSearchLotto(codiceScaricoProdotto);
                   
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
               String codiceMX=controller.getCodice();
               String descrMX=controller.getDescrizione();
                String lotto=controller.getLotto();
                Double qta=controller.getQta();
             
              int id=0;                 
                               
                                        
                        int ce=0;
                         id=controller.getID();
                      
                         double qta_carico=0;
                         qta_carico=0;
                    double qta_scarico=0;
                    
                 lista_table_lottoC_deri.add(new ColumnTablePoolCompletaImbottigliato(0,"","",codiceMX,descrMX,"","","","","","","","","",lotto,qta));
                           table_lottoC_deri.setItems(lista_table_lottoC_deri);
                      return;
              }else{
                    // Stock-only row for products that fit no other branch: vessel id 0 and the
                    // 'litri' of the last giacenzaVino row.
                    JSONArray arrayJson1 = FXMLDocumentController.ricerca.giacenzaVino(codiceScaricoProdotto, "", "",false);
                      Double giacenza=0.0;
                      
                      
                          for(int i=0;i<arrayJson1.length();i++){
                        try {
                          
                            JSONObject rec = arrayJson1.getJSONObject(i);
                            giacenza= rec.getDouble("litri");
                              
                          
                           
                            
                            
                        } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
                        }

                        }; 
                           lista_table_vascaC_deri.add(new ColumnTablePoolSimple(0,"","",giacenza,0.0,FXMLDocumentController.util.MyMathRound(0, 3),FXMLDocumentController.util.MyMathRound(0, 3),false,0.0));
                    table_vascaC_deri.setItems(lista_table_vascaC_deri);
                    
              }
        }
      
   
        
        }else{
        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select);
        }
   
        
       
      } 
     } catch (JSONException ex) {
         // JSON, I/O and any other exception end in an error alert; rows added before the failure
         // stay in the table.
         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
     } catch (IOException ex) {
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
       }catch (Exception ex) {
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
       }

     }

   /**
    * Removes the selected vessel row and, separately, the selected lot row from the C side; when
    * both tables have a selection one click removes one row from each.
    */
   @FXML private void btnEliminaDeriC(ActionEvent event) throws IOException {
      int idriga= table_vascaC_deri.getSelectionModel().getSelectedIndex();
      if(idriga!=-1){
           lista_table_vascaC_deri.remove(idriga);
         table_vascaC_deri.setItems(lista_table_vascaC_deri);
          table_vascaC_deri.refresh();

      }
      
      int idrigaLotto = table_lottoC_deri.getSelectionModel().getSelectedIndex();
     if(idrigaLotto!=-1){
           lista_table_lottoC_deri.remove(idrigaLotto);
         table_lottoC_deri.setItems(lista_table_lottoC_deri);
  
      }
      
   }

   /**
    * S-side twin of btnEliminaDeriC, removing the selected vessel row and the selected lot row
    * independently.
    */
   @FXML private void btnEliminaDeriS(ActionEvent event) throws IOException {
      int idriga= table_vascaS_deri.getSelectionModel().getSelectedIndex();
      if(idriga!=-1){
           lista_table_vascaS_deri.remove(idriga);
         table_vascaS_deri.setItems(lista_table_vascaS_deri);
         table_vascaS_deri.refresh();
      }
      int idrigaLotto = table_lottoS_deri.getSelectionModel().getSelectedIndex();
     if(idrigaLotto!=-1){
           lista_table_lottoS_deri.remove(idrigaLotto);
         table_lottoS_deri.setItems(lista_table_lottoS_deri);
         table_lottoS_deri.refresh();
      }
      
   } 

   @FXML private void  btnCreaDeriC(ActionEvent event) throws IOException {

  
     }

   @FXML private void  btnCreaProdottoDeri(ActionEvent event) throws IOException {
     

  
     }

    /**
     * Hides the SIAN checkbox and label, unticks the box and sets its text to '0'; insert_update
     * parses that text as an integer, so '0' means no SIAN row in the next save. It then resets
     * the form, hides the four panels and reloads the sugar list.
     */
    private void ClearCampiDeclassamentoRiclassamento() throws JSONException{
    check_idSian_deri.setVisible(false);
    label_Sian_deri.setVisible(false);
    check_idSian_deri.setText("0");
    check_idSian_deri.setSelected(false);
 
    resetta();
    invisibleVBoxDeri();
    tenorezuccheroDERI();
  
  
    
}

     /**
      * Reloads the sugar-content list from sian_t_tenore_zuccheri with a leading null entry and
      * sets it on both combos. A server error gives an alert and leaves the list with only the
      * null entry; a bad row stops the loop with an alert before the combos are set.
      */
     public void tenorezuccheroDERI() throws JSONException{
   
   lista_tenorezucchero.clear();
   lista_tenorezucchero.add(null);
   
  
    List<String> tipoSQL=new ArrayList<String>();
      List<String> strSQL=new ArrayList<String>();
      List<String[]> datoSQL=new ArrayList<String[]>();
      List<Boolean> lastID=new ArrayList<Boolean>(); 
      lastID.add(false);
      
      tipoSQL.add("select");
      strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");

         
      String str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
      String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
      
      if(!data_select.contains("#ERR:")){
          JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
          for(int i=0;i<arrayJson.length();i++){
          try { 
              JSONObject rec = arrayJson.getJSONObject(i);
              lista_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
          } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
            return;
          }
          
          };
          cmbx_tenorezuccheroC_deri.setItems(lista_tenorezucchero);
          cmbx_tenorezuccheroS_deri.setItems(lista_tenorezucchero);
          return;
      
      }
      FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select);
    }

       /**
        * Hides the lot and vessel panels of both sides; setManaged(false) also frees their layout
        * space. The product listeners and modifica later show one panel per side.
        */
       public void invisibleVBoxDeri(){
        v_boxlottiS_deri.setVisible(false);
        v_boxvascaS_deri.setVisible(false);
        v_boxlottiS_deri.setManaged(false);
        v_boxvascaS_deri.setManaged(false);
       
        v_boxlottiC_deri.setVisible(false);
        v_boxvascaC_deri.setVisible(false);
        v_boxlottiC_deri.setManaged(false);
        v_boxvascaC_deri.setManaged(false);
 
     
    }

   /**
    * Number passed, negated, to refreshListaOperazioni by refreshLista; initialize reads it from
    * the parameters, and it stays 0 if that read is not reached.
    */
   Integer WBS_SHOW_LISTE_OPERAZIONI=0; 

   /**
    * Sets the tab up once after FXML injection: reads the three parameters, hides capacity and
    * stock columns when vessels are not managed, resets the form and loads the list, then binds
    * every column and edit handler, installs the two product listeners and fills the body combo.
    * An I/O, URI or JSON failure is logged and stops the remaining setup.
    */
   @Override
    public void initialize(URL url, ResourceBundle rb) {        
         try {
              HashMap lis=FXMLDocumentController.util.getParameters();
              GESTIONE_VASCHE= (boolean)lis.get("GESTIONE_VASCHE");
              KG_ROUNDUP= (boolean)lis.get("KG_ROUNDUP");
             // The value must be stored as an Integer; another type throws ClassCastException,
             // which is not among the exceptions caught here.
             WBS_SHOW_LISTE_OPERAZIONI=(Integer)lis.get("WBS_SHOW_LISTE_OPERAZIONI"); 
             // The capacity columns show column_residuo (see the bindings below) and the stock
             // columns show column_giacenza; both are hidden when vessels are not tracked.
             if(!GESTIONE_VASCHE){
                  column_capacitavascaC_deri.setVisible(false);
                 column_capacitavascaS_deri.setVisible(false);
                 column_giacenzavascaC_deri.setVisible(false);
                 column_giacenzavascaS_deri.setVisible(false);
             }
       
          // resetta runs before the product listeners are installed, so its setText("") calls do
          // not reach them; the listeners ignore empty text anyway.
          resetta(); 
           editText_prodottoS_deri.setEditable(true);
          editText_prodottoC_deri.setEditable(true);
          invisibleVBoxDeri();
          refreshLista();         
        
        // PropertyValueFactory looks up a property of ColumnTableOperazioniCantina named by each
        // string, so these names must match that class.
        checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));
        column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
        column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
        column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
        column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
        column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
        column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));
        // The checked column draws a new CheckBoxTableCell for each row.
        checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
            @Override
            public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                return new CheckBoxTableCell<>();
            }
        });
        
        // Cell factories for the lot tables' a, da and serie columns: the a and da cells receive
        // this controller, the serie cells receive null.
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellFactoryaC
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellIntegerADERIC(TabDERIController.this); 
            }
        };
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellFactorydaC
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellIntegerDADERIC(TabDERIController.this);
            }
        };
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellFactoryserieC
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellStringFascette(null);
            }
        };
        
        // Cell factories of the S vessel table: a boolean cell for the send flag, and an
        // EditingCellDoubleSDERI built with this controller for both the kg and the litre column.
        Callback<TableColumn<ColumnTablePoolSimple, Boolean>, TableCell<ColumnTablePoolSimple, Boolean>> cellFactoryinvioS
        = new Callback<TableColumn<ColumnTablePoolSimple, Boolean>, TableCell<ColumnTablePoolSimple, Boolean>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellBoolean();
            }
        };
        
        Callback<TableColumn<ColumnTablePoolSimple, Double>, TableCell<ColumnTablePoolSimple, Double>> cellFactoryqtavascaKgS
        = new Callback<TableColumn<ColumnTablePoolSimple, Double>, TableCell<ColumnTablePoolSimple, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellDoubleSDERI(TabDERIController.this); 
            }
        };
        
        Callback<TableColumn<ColumnTablePoolSimple, Double>, TableCell<ColumnTablePoolSimple, Double>> cellFactoryqtavascaLS
        = new Callback<TableColumn<ColumnTablePoolSimple, Double>, TableCell<ColumnTablePoolSimple, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellDoubleSDERI(TabDERIController.this);
            }
        };
        
        // One factory serves both quantity columns of the C vessel table; each call creates a new
        // EditingCellDoubleCDERI bound to this controller.
        Callback<TableColumn<ColumnTablePoolSimple, Double>, TableCell<ColumnTablePoolSimple, Double>> cellFactoryqtavascaC
        = new Callback<TableColumn<ColumnTablePoolSimple, Double>, TableCell<ColumnTablePoolSimple, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellDoubleCDERI(TabDERIController.this); 
            }
        };
        
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellFactoryaS
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellIntegerADERI(TabDERIController.this);
            }
        };
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellFactorydaS
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellIntegerDADERI(TabDERIController.this);
            }
        };
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellFactoryserieS
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellStringFascette(null);
            }
        };
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellFactorycodicelottoS 
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellStringLotto();
            }
        };

        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellFactorycodicelottoC
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellStringLotto();
            }
        };
     
        
        // Vessel table bindings: the column named capacitavasca shows column_residuo, while
        // column_capacitaS_deri shows column_capacita.
        column_codicevascaS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, String>("column_codiceVasca"));
        column_descrvascaS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, String>("column_descrVasca"));
        column_idvascaS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Integer>("column_id"));
        column_giacenzavascaS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_giacenza"));
        column_qtavascaKgS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_qtaKg"));
         column_qtavascaLS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_qtaL"));
        column_capacitavascaS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_residuo"));
        column_invioS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Boolean>("column_invio"));
        column_capacitaS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_capacita"));

// 'Salda' colonna con il Callback appropriato.
        column_invioS_deri.setCellFactory(cellFactoryinvioS);
        // Each onEditCommit writes the committed value into the row object at the edited index, so
        // the backing list and the totals in salva see the edit.
        column_invioS_deri.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolSimple,Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolSimple, Boolean> t) {
                t.getTableView().
                getItems().
                get(t.getTablePosition().getRow())
                        .setColumn_invio(t.getNewValue());
            }
        });
        // 'Salda' colonna con il Callback appropriato.
        column_qtavascaKgS_deri.setCellFactory(cellFactoryqtavascaKgS);
        // This handler stores the typed kg as it is and does not touch qtaL.
        column_qtavascaKgS_deri.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolSimple,Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolSimple, Double> t) {
                t.getTableView().
                getItems().
                get(t.getTablePosition().getRow())
                        .setColumn_qtaKg(t.getNewValue());
            }
        });
        
         // 'Salda' colonna con il Callback appropriato.
        column_qtavascaLS_deri.setCellFactory(cellFactoryqtavascaLS);
        // The litre commit stores only qtaL. salva totals vessel rows by qtaKg while insert_update
        // writes each vessel movement from qtaL, so both fields feed the save.
        column_qtavascaLS_deri.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolSimple,Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolSimple, Double> t) {
                t.getTableView().
                getItems().
                get(t.getTablePosition().getRow())
                        .setColumn_qtaL(t.getNewValue());
            }
        });
  
        // The C vessel table below mirrors the S bindings and commit handlers.
        Callback<TableColumn<ColumnTablePoolSimple, Boolean>, TableCell<ColumnTablePoolSimple, Boolean>> cellFactoryinvioC
        = new Callback<TableColumn<ColumnTablePoolSimple, Boolean>, TableCell<ColumnTablePoolSimple, Boolean>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellBoolean();
            }
        };
        
        column_codicevascaC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, String>("column_codiceVasca"));
        column_descrvascaC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, String>("column_descrVasca"));
        column_idvascaC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Integer>("column_id"));
        column_giacenzavascaC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_giacenza"));
        column_qtavascaKgC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_qtaKg"));
         column_qtavascaLC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_qtaL"));
        column_capacitavascaC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_residuo"));
        column_invioC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Boolean>("column_invio"));
        column_capacitaC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_capacita"));

// 'Salda' colonna con il Callback appropriato.
        column_invioC_deri.setCellFactory(cellFactoryinvioC);
        column_invioC_deri.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolSimple,Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolSimple, Boolean> t) {
                t.getTableView().
                getItems().
                get(t.getTablePosition().getRow())
                        .setColumn_invio(t.getNewValue());
            }
        });
        // 'Salda' colonna con il Callback appropriato.
        column_qtavascaKgC_deri.setCellFactory(cellFactoryqtavascaC);
        // Kg and litre commits on the C side each store only their own field, as on the S side.
        column_qtavascaKgC_deri.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolSimple,Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolSimple, Double> t) {
                t.getTableView().
                getItems().
                get(t.getTablePosition().getRow())
                        .setColumn_qtaKg(t.getNewValue());
            }
        });
        
        // 'Salda' colonna con il Callback appropriato.
        column_qtavascaLC_deri.setCellFactory(cellFactoryqtavascaC);
        column_qtavascaLC_deri.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolSimple,Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolSimple, Double> t) {
                t.getTableView().
                getItems().
                get(t.getTablePosition().getRow())
                        .setColumn_qtaL(t.getNewValue());
            }
        });
    
        // Lot table bindings: the MX code and description come from column_prodottomexal and
        // column_prodottodescrmexal, the lot from column_lotto, and the quantity from column_qta,
        // which salva adds to the side total and insert_update multiplies by the nominal volume.
        column_codicemxS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_prodottomexal"));
        column_descrizionelottoS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_prodottodescrmexal"));
        column_codicelottoS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_lotto"));
        column_serieS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_serie"));
        column_aS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_a"));
        column_daS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_da"));
        column_totaleS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_tot"));
        column_qtalottoS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, Double>("column_qta"));
        
        // Quantity cells of the S lot table use EditingCellLottoSDeri; the commit stores the value
        // in column_qta.
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, Double>, TableCell<ColumnTablePoolCompletaImbottigliato, Double>> cellFactorylotto
            = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, Double>, TableCell<ColumnTablePoolCompletaImbottigliato, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellLottoSDeri();
            }
        };
        column_qtalottoS_deri.setCellFactory(cellFactorylotto);
  
        column_qtalottoS_deri.setOnEditCommit(
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, Double>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, Double> t) {
                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qta(t.getNewValue());
             }
         }
);
    
        // Commits for the label range end (a) and start (da) store text; insert_update turns an
        // empty value into '0' when it writes c_movimenti_etic.
        column_aS_deri.setCellFactory(cellFactoryaS);  
  
        column_aS_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_a(t.getNewValue());
             }
         }
);
    
        column_daS_deri.setCellFactory(cellFactorydaS);
    
        column_daS_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_da(t.getNewValue());
             }
         }
);
      
       // serie decides whether a label row is written at all: insert_update writes
       // c_movimenti_etic only for lot rows whose serie is not empty.
       column_serieS_deri.setCellFactory(cellFactoryserieS);  
    
        column_serieS_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_serie(t.getNewValue());
             }
         }
);
 
        // Lot code edits go straight into column_lotto, which becomes the cod_lotto of the lot and
        // label rows.
        column_codicelottoS_deri.setCellFactory(cellFactorycodicelottoS);
  
          column_codicelottoS_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_lotto(t.getNewValue());
             }
         }
);
   
      // C lot table: same bindings and commit handlers as the S lot table, with
      // EditingCellLottoCDeri for the quantity.
      column_codicemxC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_prodottomexal"));
        column_descrizionelottoC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_prodottodescrmexal"));
        column_codicelottoC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_lotto"));
        column_serieC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_serie"));
        column_aC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_a"));
        column_daC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_da"));
        column_totaleC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_tot"));
        column_qtalottoC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, Double>("column_qta"));
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, Double>, TableCell<ColumnTablePoolCompletaImbottigliato, Double>> cellFactorylsotto
            = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, Double>, TableCell<ColumnTablePoolCompletaImbottigliato, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellLottoCDeri();
            }
        };
        column_qtalottoC_deri.setCellFactory(cellFactorylsotto);
  
        column_qtalottoC_deri.setOnEditCommit(
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, Double>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, Double> t) {
                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qta(t.getNewValue());
             }
         }
);
    
        column_aC_deri.setCellFactory(cellFactoryaC);  
  
        column_aC_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_a(t.getNewValue());
             }
         }
);
    
        column_daC_deri.setCellFactory(cellFactorydaC);
    
        column_daC_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_da(t.getNewValue());
             }
         }
);
     column_serieC_deri.setCellFactory(cellFactoryserieC);  
       column_serieC_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_serie(t.getNewValue());
             }
         }
);
        column_codicelottoC_deri.setCellFactory(cellFactorycodicelottoC);
     column_codicelottoC_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_lotto(t.getNewValue());
             }
         }
); 
        
         Utility util = FXMLDocumentController.util;
         // Caps the notes at 250 characters; salva also strips newlines and replaces ';' with ','
         // before storing them.
         Utility.addTextLimiter(txtArea_note_deri, 250);
         
         // S product field: when its text becomes exactly one character, the product picker opens
         // searching with it. On a choice the code and description are filled, the field is
         // locked, the vessel or lot panel is shown according to the physical state, and
         // certifications are loaded for certificate type '2'; with no choice the fields are
         // cleared and the panels hidden.
         editText_prodottoS_deri.textProperty().addListener(new ChangeListener<String>() {
         @Override
         public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {
             try {
                 if(!newValue.equals("") )    {
                 if(newValue.length()==1){// solo quando editatto il primo carattere va in ricerca.
                FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                                
                Scene scene=new Scene((Pane)loader.load());
                stage.setScene(scene);
                                
                SearchProdottoController_2 controller=loader.getController();                   
                HashMap lis=FXMLDocumentController.util.getParameters();
                boolean GESTIONE_VASCHE= (boolean)lis.get("GESTIONE_VASCHE");
                // With vessel management on, the extra '>0' argument goes to setSearch; the set of
                // allowed categories is the same in both calls, only written in a different order.
                if(GESTIONE_VASCHE){
                    controller.setSearch(editText_prodottoS_deri.getText(), " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=7 AND CAST(sian_cat_prodotto AS UNSIGNED)<=12)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=13 AND CAST(sian_cat_prodotto AS UNSIGNED)<=14)"
                            + "  OR (CAST(sian_cat_prodotto AS UNSIGNED)=35)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=37)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=39)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(sian_cat_prodotto AS UNSIGNED)<=31)) " , ">0");
                    
                    }
                else
                {                  
                   controller.setSearch(editText_prodottoS_deri.getText(), "  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=7 AND CAST(sian_cat_prodotto AS UNSIGNED)<=12)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=35)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=37) " +
                    " OR (CAST(sian_cat_prodotto AS UNSIGNED)=39)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=13 AND CAST(sian_cat_prodotto AS UNSIGNED)<=14)"
                            + "  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(sian_cat_prodotto AS UNSIGNED)<=31)) " , "");
               
                }
           
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                // showAndWait blocks until the picker closes; its getters then give the choice,
                // and an empty code means nothing was chosen.
                stage.showAndWait();
             
                String codice=controller.getCodice();
                String descr=controller.getDesString();
                String atto_cert = controller.getAttoCert();
                String stato_fisico = controller.getStatoFisico();
                controller.getAnno();
                controller.getCapacita();
                
                controller.getID();
                             
                // setText(codice) below fires this listener again; a code longer than one
                // character fails the length test, so no second picker opens.
                if(!codice.equals("")){
                    
                    // State '1' shows the vessel panel and any other state the lot panel;
                    // setManaged keeps the hidden panel from taking space.
                    if(stato_fisico.equals("1"))
                    {
                        v_boxvascaS_deri.setManaged(true);
                        v_boxlottiS_deri.setVisible(false);
                        v_boxlottiS_deri.setManaged(false);
                        v_boxvascaS_deri.setVisible(true);
                    }
                    else
                    {
                        v_boxlottiS_deri.setManaged(true);
                        v_boxvascaS_deri.setManaged(false);
                        v_boxlottiS_deri.setVisible(true);
                        v_boxvascaS_deri.setVisible(false);
                    }
                    
                    if(atto_cert.equals("2"))
                    {
                        String res=FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codice);
                        if(res.contains("#ERR:"))
                        {
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                            
                        }
                        else
                        {
                            // An empty reply or one containing '[|null|]' leaves the certification
                            // list as it was; otherwise the brackets are stripped and the text is
                            // split on ',' into entries.
                            if(res.contains("[|null|]") || res.equals("[]")  )
                            {
                               
                            }
                            else
                            {
                                res=res.replace("[", "").replace("]","");
                                String[] row= res.split(",");
                                
                                 lista_cmbx_idoneita_deri.clear();
                                 for(int i=0;i<row.length;i++)
                                 {
                                     // Each entry must split on '#@' into exactly three parts:
                                     // 'P1#@D1#@E1' gives IdoneitaImbSfuso('P1', 'D1', 'E1'), and
                                     // the -1 limit keeps empty trailing parts, so 'P1#@D1#@'
                                     // still counts as three. Any other count shows
                                     // 'Certificazione incompleta' and returns before the product
                                     // fields are filled.
                                     String[] rowinrow= row[i].split("\\#@", -1);
                                     if(rowinrow.length > 0 )
                            {
                                if(rowinrow.length!=3) 
                                {
                                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Certificazione incompleta : "+row[i]);
                                    return;
                                }
                                lista_cmbx_idoneita_deri.add(new IdoneitaImbSfuso(rowinrow[0].toString().trim(), rowinrow[1].toString().trim(), rowinrow[2].toString().trim()));
                            }
                        }
                                 cmbx_idoneita_deri.setItems(lista_cmbx_idoneita_deri);
                                // The first certification is preselected; salva and
                                // btnAggiungiDeriS read the selection as the S side's protocol,
                                // date and body.
                                cmbx_idoneita_deri.getSelectionModel().selectFirst();
                                
                           }
                                 
                        }
                    }else
                    {
                        // A product without certificate type '2' empties the list, so salva does
                        // not ask for a certification.
                        lista_cmbx_idoneita_deri.clear();
                        cmbx_idoneita_deri.setItems(lista_cmbx_idoneita_deri);
                    }
                    editText_prodottoS_deri.setText(codice);
                    editText_prodottodescrS_deri.setText(descr);
                    editText_prodottoS_deri.setEditable(false);
                }
                else{
                     invisibleVBoxDeri();
                     editText_prodottoS_deri.setText("");
                     editText_prodottodescrS_deri.setText("");
                     editText_prodottoS_deri.setEditable(true);
                    
                }
                

                    stage.close();
                }
                }
             } catch (IOException | URISyntaxException | JSONException ex) {
                 util.alertWindow(Alert.AlertType.ERROR, "ERRORE" , "", ex.toString());
             }
         }
     });
         
         // C product field: the picker opens only when an S product is already chosen, and the C
         // panel is chosen from the S product's physical state, read from gen_tipo_vino_ana by
         // code alone. The category filter here is narrower than on the S side and identical with
         // or without vessel management.
         editText_prodottoC_deri.textProperty().addListener(new ChangeListener<String>() {
         @Override
         public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {
             try {
                 if(!newValue.equals("") )    {
                 if(newValue.length()==1){
                 
                 String  codiceProdottoC=editText_prodottoC_deri.getText().trim(), codiceProdottoS=editText_prodottoS_deri.getText().trim();
                 // With no S product the typed character stays in the field and no picker opens.
                 if(!codiceProdottoS.equals("")){
                     // Legge lo stato fisico del prodotto scelto nella parte S
                     List<String> tipoSQL=new ArrayList<>();
                    List<String> strSQL=new ArrayList<>();
                    List<Boolean> lastID=new ArrayList<>();
                    tipoSQL=new ArrayList<>();
                    strSQL=new ArrayList<>();
                    lastID=new ArrayList<>();
                    strSQL.add("SELECT * FROM gen_tipo_vino_ana WHERE codice='"+codiceProdottoS.replace("'", "''")+"'"); tipoSQL.add("select");lastID.add(false);
                    String str=util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                    String data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,  "dbInteraction#@"+str);
                    
                    String stato_fisico="";
                    if(!data_select.contains("#ERR:"))
                    {
                        JSONArray arrayJson= FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        for(int i=0;i<arrayJson.length();i++)
                        {
                            JSONObject rec=arrayJson.getJSONObject(i);
                         
                            // Last matching row wins; an '#ERR:' reply is shown and stato_fisico
                            // stays empty, which selects the lot panel below.
                            stato_fisico=rec.getString("sian_cod_stato_fisico");
                        }
                    }
                    else
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                    }
                                
                FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");               
                Scene scene=new Scene((Pane)loader.load());
                stage.setScene(scene);
                
                SearchProdottoController_2 controller=loader.getController();                   
                HashMap lis=FXMLDocumentController.util.getParameters();
                boolean GESTIONE_VASCHE= (boolean)lis.get("GESTIONE_VASCHE");
                if(GESTIONE_VASCHE)
                { 
                                    
                  controller.setSearch(codiceProdottoC, " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=7 AND CAST(sian_cat_prodotto AS UNSIGNED)<=11)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=13 AND CAST(sian_cat_prodotto AS UNSIGNED)<=14)"
                            + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(sian_cat_prodotto AS UNSIGNED)<=31))   " , "");
                   
                }
                else
                {                  
                   controller.setSearch(codiceProdottoC, " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=7 AND CAST(sian_cat_prodotto AS UNSIGNED)<=11)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41) "
                            + " OR (CAST(sian_cat_prodotto AS UNSIGNED)>=13 AND CAST(sian_cat_prodotto AS UNSIGNED)<=14)"
                            + " OR (CAST(sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(sian_cat_prodotto AS UNSIGNED)<=31))  " , "");
               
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
            
                if(!codice.equals("")){
                    // The panel choice uses the S product's state read above, not the chosen C
                    // product's.
                    if(stato_fisico.equals("1"))
                    {
                        v_boxvascaC_deri.setManaged(true);
                        v_boxlottiC_deri.setVisible(false);
                        v_boxlottiC_deri.setManaged(false);
                        v_boxvascaC_deri.setVisible(true);
                    }
                    else
                    {
                        v_boxlottiC_deri.setManaged(true);
                        v_boxvascaC_deri.setManaged(false);
                        v_boxlottiC_deri.setVisible(true);
                        v_boxvascaC_deri.setVisible(false);
                    }
                    
                    editText_prodottoC_deri.setText(codice);
                    editText_prodottodescrC_deri.setText(descr);
                    editText_prodottoC_deri.setEditable(false);
                }
                else{
                    
                      editText_prodottoC_deri.setText("");
                      editText_prodottodescrC_deri.setText("");
                      editText_prodottoC_deri.setEditable(true);
                }
                 stage.close();
                 }
                 }
                 }
             } catch (IOException ex) {
                 util.alertWindow(Alert.AlertType.ERROR, "ERRORE" , "", ex.toString());
                 
             } catch (JSONException ex) {
                  
             } catch (URISyntaxException ex) {
           }
         }
     });
  
       // The body combo is bound to lista_entecertificatore only here, after the list has been
       // filled.
       riempiComboBoxEnteCertificatore();
       cmbx_entecert_deri.setItems(lista_entecertificatore);
       
         } catch (IOException | URISyntaxException | JSONException ex) {
             Logger.getLogger(TabDERIController.class.getName()).log(Level.SEVERE, null, ex);
         } 
    }  

        /**
         * Loads the certification bodies of the current company and sub-company into
         * lista_entecertificatore after a null entry. The id goes into the code slot as text and
         * the description into the description slot. A server error or a bad row gives an alert;
         * on a bad row the rows read so far stay in the list.
         */
        private void riempiComboBoxEnteCertificatore() throws JSONException
        {
            
            lista_entecertificatore.clear();
            lista_entecertificatore.add(null);
            List<String> tipoSQL=new ArrayList<>();
            List<String> strSQL=new ArrayList<>();
            List<String[]> filtro=new ArrayList<>();
            List<Boolean> lastID=new ArrayList<>();
            lastID.add(false);
            tipoSQL.add("select");
           strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ");
           String str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                     String data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);

                     if(data_select.contains("#ERR:"))
                     {
                         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                     }
                     else
                     {
                        JSONArray arrayJson= FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        JSONObject rec;
                        for(int i=0;i<arrayJson.length();i++)
                        { 
                            try{
                                rec=arrayJson.getJSONObject(i);
                                lista_entecertificatore.add(new CodiceDescrizioneComboBox(rec.getInt("id")+"",rec.getString("descrizione")));
                            }catch(JSONException ex)
                            {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                return;
                            }
                        }
                     }
        }  

    /**
     * Validates the form and writes the operation; it runs in lancio's task and reports only
     * through wd.labelWord. Blocking problems are collected in campi_vuoti and returned together
     * as one '#ERR:' text. Otherwise it decides whether documents are written, creates the S
     * document and then the C document, calls insert_update, and deletes the documents it created
     * when a later step fails.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException
    {
        List<String> tipoSQL = new ArrayList();
	List<String> strSQL = new ArrayList();
	List<Integer> lenghtBidimensionalArray = new ArrayList();
	List<Boolean> lastID = new ArrayList();
            
         String str = "";
         String data_select = "";
         String qta_scarico = "";
         String qta_carico = "";
         String stato_fisicoC = "";
         double qtaS = 0;
         double qtaC = 0;
         String atto_certS = "";
         String certC = "";
         String certS = "";
         // Error slots, filled in order by count. The checks below add at most nine messages,
         // three for the S product, five for the C product and one for a zero C quantity, so 20
         // slots are enough.
         String[] campi_vuoti = new String[20];
         String capacitaS = "";
         String capacitaC = "";
         int count = 0;
         
         String ente_certS = "";
         String data_idoS = "";   
         String num_protS = "";
         String umS = "";
	 String umC = ""; 
         String cod_mxS = "";
         String cod_mxC = "";
         int[] mx_doc_num_dbp = null;
       
        
        /*Dati da memorizzare nombre colonna TabDERI */ 
        String prodottoScarico = editText_prodottoS_deri.getText().trim();
        String prodottoCarico = editText_prodottoC_deri.getText().trim();
        String titoloalcoleffS = editText_titoloalcoleffS_deri.getText().trim();
        String titoloalcoltotS = editText_titoloalcoltotS_deri.getText().trim();
        String perc_igpS = editText_percigpS_deri.getText().trim();
        String perc_igpC = editText_percigpC_deri.getText().trim();
        String titoloalcoleffC = editText_titoloalcoleffC_deri.getText().trim();
        String titoloalcoltotC = editText_titoloalcoltotC_deri.getText().trim();
        String tenorezuccheroS = "";
        String tenorezuccheroC = "";
        String esoneroderoga = "";
        LocalDate evbf = dtp_datadocgiust_deri.getValue();
        
        String data_doc_giust="";
        if(evbf!=null)
            data_doc_giust=evbf.toString();
        
        HashMap lis = FXMLDocumentController.util.getParameters();      
            
        // Document series codes of the S and C documents come from the parameters; a missing key
        // makes toString throw.
        String SIGLA_WBS_MEXAL_SC =lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR =lis.get("SIGLA_WBS_MEXAL_CR").toString();

        String doc_num_giust = editText_numdocgiust_deri.getText();                
        
        // Null selections, including the leading null entries of the combos, give empty codes.
        CodiceDescrizione er= (CodiceDescrizione)cmbx_tenorezuccheroC_deri.getSelectionModel().getSelectedItem();
        CodiceDescrizione er2= (CodiceDescrizione)cmbx_tenorezuccheroS_deri.getSelectionModel().getSelectedItem();
        CodiceDescrizione er3= (CodiceDescrizione)cmbx_esoneroderoga_deri.getSelectionModel().getSelectedItem();
        
        if(er!=null)
        {
            tenorezuccheroC =er.getCodice();
        }
        if(er2!=null)
        {
            tenorezuccheroS =er2.getCodice();
        }
        if(er3!=null)
        {
            esoneroderoga =er3.getCodice();
        }
        
        String data_oper="";    
        String stato_fisicoS = "";
        double n_confezioni = 0;        
            
        String lotto = "";
        String idoneitaS = "";
        String classificaziones = "";
        String classificazionec = "";
        
        
        LocalDate enddtp = dtp_data_deri.getValue();
        
        String ente_certC = "";
        // The C body is stored by its description, the same text that modifica later matches
        // against ente_certificatore.descrizione.
        CodiceDescrizioneComboBox we= cmbx_entecert_deri.getSelectionModel().getSelectedItem();
        if(we!=null)
        {
            ente_certC=we.getDescrizione();
        }
        
        String numprotC = editText_numprot_deri.getText();
        String data_idoC = "";
        
        if(dtp_dataido_deri.getValue()!=null)
            data_idoC=dtp_dataido_deri.getValue().toString();
        if(enddtp!=null)
            data_oper=enddtp.toString();

        // S product: an empty code is a blocking error; otherwise its state, nominal volume,
        // category, certificate type, MX code and classification are read. A server error or a bad
        // row stops salva at once with the message in wd.labelWord.
        if(prodottoScarico.equals(""))
        {
            campi_vuoti[count]="(Prodotto scarico) Campo Bloccante";
            count++;
        }
        else
        {    
            //SCARICO
            tipoSQL = new ArrayList();
            strSQL = new ArrayList();
            lenghtBidimensionalArray = new ArrayList();
            lastID = new ArrayList();
            
            lastID.add(false); 
             
            tipoSQL.add("select");
        
            strSQL.add("SELECT a.sian_classificazione,a.sian_atto_certificato,a.sian_altre_varieta,a.sian_cod_stato_fisico,a.sian_volume_nominale,a.sian_cat_prodotto,b.codice AS cod_mx,b.descrizione AS descr_mx " +
                    "FROM gen_tipo_vino_ana AS a " +
                    "LEFT JOIN gen_tipo_vino_ana_mx AS b " +
                    "ON a.codice=b.codice " +
                    "AND a.azienda=b.azienda " +
                    "AND a.sotto_az=b.sotto_az " +
                    "AND a.icqrf=b.icqrf " +
                    "AND a.cod_committente=b.cod_committente " +
                    "WHERE a.codice='"+prodottoScarico.replace("'", "''")+"' " +
                    "AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' " +
                    "AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' " +
                    "AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' " +
                    "AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            
            str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL,(String[][]) null, (String[][]) null, lastID, null);
            
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            
            if(data_select.contains("#ERR:"))
            {
                wd.labelWord=data_select;
                return;
            }

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);                                    
            for (int i = 0; i < arrayJson.length(); ++i) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    stato_fisicoS = rec.getString("sian_cod_stato_fisico");
                    capacitaS = String.valueOf(rec.getDouble("sian_volume_nominale"));
                    certS = rec.getString("sian_cat_prodotto");
                    atto_certS= rec.getString("sian_atto_certificato");
                    // The replace turns a 'null' text into an empty MX code.
                    cod_mxS = (rec.getString("cod_mx")).replace("null","");
                    classificaziones =  rec.getString("sian_classificazione");                                              
                }catch(org.json.JSONException ex)
                {
                    wd.labelWord= ex.toString();
                    return;
                }
            }            
        }
        
        if(stato_fisicoS.equals(""))
        {           
            campi_vuoti[count]="(Prodotto scarico) Stato Fisico Campo Bloccante";
            count++;
        }                                   
        
        
        if(classificaziones.equals(""))
        {
            campi_vuoti[count]="(Prodotto scarico) Classificazione Campo Bloccante";
            count++;
        }
        
        
        
        // A certification is required only when the S product has certificate type '2' and the
        // picker offered at least one; the selection supplies protocol, date and body of the S
        // movements.
        if(atto_certS.equals("2") && lista_cmbx_idoneita_deri.size()>0)
        {
            IdoneitaImbSfuso d=(IdoneitaImbSfuso)cmbx_idoneita_deri.getSelectionModel().getSelectedItem();           
            if(d==null)
            {
                campi_vuoti[count]="(Idoneità scarico) Campo Bloccante";
                count++;
            }
            else
            {
               num_protS=d.getCodice();
               data_idoS=d.getDescrizione();
               ente_certS=d.getEntecert();
            }
        }
        
        // Notes lose their newlines and have ';' replaced with ',' before being stored.
        String note=txtArea_note_deri.getText().trim().replace("\n","").replace(";", ",");        
        CodiceDescrizione obs=null;
               
        // esonero_deroga is read from the same combo as esoneroderoga above; this is the value
        // passed to insert_update.
        if(cmbx_esoneroderoga_deri.getSelectionModel().getSelectedItem()!=null) 
        {
              obs= (CodiceDescrizione)cmbx_esoneroderoga_deri.getSelectionModel().getSelectedItem();
        }
        
        String esonero_deroga="";
        if(obs!=null)
        {
              esonero_deroga=obs.getCodice();
        }
               
        String atto_certC="";
        
        // C product: same lookup as for S, but a bad row is shown with an alert before salva
        // returns.
        if(prodottoCarico.equals(""))
        {
            campi_vuoti[count]="(Prodotto carico) Campo Bloccante";
            count++;
        }    
        else{
             //CARICO
            tipoSQL = new ArrayList();
            strSQL = new ArrayList();
            lenghtBidimensionalArray = new ArrayList();
            lastID = new ArrayList();
            lastID.add(false); 
            
            tipoSQL.add("select");
            strSQL.add("SELECT  a.sian_atto_certificato,a.sian_classificazione,a.sian_altre_varieta,a.sian_cod_stato_fisico,a.sian_volume_nominale,a.sian_cat_prodotto,b.codice AS cod_mx,b.descrizione AS descr_mx " +
                    "FROM gen_tipo_vino_ana AS a " +
                    "LEFT JOIN gen_tipo_vino_ana_mx AS b " +
                    "ON a.codice=b.codice " +
                    "AND a.azienda=b.azienda " +
                    "AND a.sotto_az=b.sotto_az " +
                    "AND a.icqrf=b.icqrf " +
                    "AND a.cod_committente=b.cod_committente " +
                    "WHERE a.codice='"+prodottoCarico.replace("'", "''")+"' " +
                    "AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' " +
                    "AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' " +
                    "AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' " +
                    "AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ");
                    
            str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL,(String[][]) null, (String[][]) null, lastID, null);
                    
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
                    
            if(data_select.contains("#ERR:"))
            {
                wd.labelWord=data_select;
                return;
            }       

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);                                    
            for (int i = 0; i < arrayJson.length(); ++i) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    stato_fisicoC = rec.getString("sian_cod_stato_fisico");
                    capacitaC = String.valueOf(rec.getDouble("sian_volume_nominale"));
                    certC = rec.getString("sian_cat_prodotto");
                    atto_certC= rec.getString("sian_atto_certificato");
                    classificazionec= rec.getString("sian_classificazione");
                    cod_mxC = (rec.getString("cod_mx")).replace("null","");
                }catch(org.json.JSONException ex)
                {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                    return;
                }
            }               
                   
            if(stato_fisicoC.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Stato Fisico Campo Bloccante";
                count++;
            }
            
            if(atto_certC.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Atto/Certificato Campo Bloccante";
                count++;
            }
            else
            {
                // Protocol, certification date and body are required only for certificate type '2'
                // on a product whose state is not '2'.
                if(atto_certC.equals("2") && !stato_fisicoC.equals("2"))
                {
                    if(numprotC.equals(""))
                    {
                        campi_vuoti[count]="(Prodotto carico) Num.Protocollo Campo Bloccante";
                        count++;
                    }   

                    if(data_idoC.equals(""))
                    {
                        campi_vuoti[count]="(Prodotto carico) Data Certificazione Campo Bloccante";
                        count++;
                    }

                    if(ente_certC.equals(""))
                    {
                        campi_vuoti[count]="(Prodotto carico) Ente Certificatore Campo Bloccante";
                        count++;
                    }                    
                }    
            }    
            
            if(classificazionec.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Classificazione Campo Bloccante";
                count++;
            }
        }    
        
        // WBS_MEXAL_LOTTI is passed to createDocMX, and RICHIESTA_DOCMEXAL_MODIFICA decides below
        // whether documents are written.
        boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        
        boolean RICHIESTA_DOCMEXAL_MODIFICA  = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        
        // Side totals mix units: vessel rows add qtaKg and lot rows add their bottle count. Two
        // vessels of 300 and 200 kg give qtaS 500. qtaS and qtaC become the quantities of the bulk
        // movements and of the bulk document lines.
        for(int i = 0; i<lista_table_vascaS_deri.size(); i++)
        {
            qtaS+=lista_table_vascaS_deri.get(i).getColumn_qtaKg();
        }    
        
        for(int i = 0; i<lista_table_lottoS_deri.size(); i++)
        {
            qtaS+=lista_table_lottoS_deri.get(i).getColumn_qta();
        }    
        
        for(int i = 0; i<lista_table_vascaC_deri.size(); i++)
        {
            qtaC+=lista_table_vascaC_deri.get(i).getColumn_qtaKg();
        }    
        
        for(int i = 0; i<lista_table_lottoC_deri.size(); i++)
        {
            qtaC+=lista_table_lottoC_deri.get(i).getColumn_qta();
        }    
        
        // Only a zero C total blocks the save; a zero S total is accepted.
        if(qtaC==0)
        {
            campi_vuoti[count]="(Prodotto carico) Quantita Bloccante";
            count++;
        }
        
        String resulT="";
        
        // campi_vuoti is filled from index 0, so a set slot 0 means at least one error; the
        // messages are joined with CRLF after the '#ERR: ' prefix.
        if(campi_vuoti[0]!=null)
        {
            StringBuilder builder = new StringBuilder();
            
            for (String s : campi_vuoti) {
                if(s==null)
                    continue;
                builder.append(s+"\r\n");
            }
            
            wd.labelWord= "#ERR: "+builder.toString();                                
        }
        else
        {
            // Parallel lists for one document at a time: entries at the same index in prodotto,
            // qta, lotto_b, iva_prodotto and lotto_qta form one line.
            docsMX = new ArrayList();
            List<String> prodotto = new ArrayList();
            List<Double> qta = new ArrayList();
            List<String> lotto_b = new ArrayList();
            List<String> iva_prodotto = new ArrayList();
            List<Double> lotto_qta = new ArrayList();
                                    
            // Without RICHIESTA_DOCMEXAL_MODIFICA documents are always written. With it, they are
            // written for a new operation or when the user accepted overwriting; an edit without
            // overwrite loads the stored ones into docsMX, so insert_update links them again to
            // the re-inserted operation.
            boolean scriviMexal = false;
            
            if(RICHIESTA_DOCMEXAL_MODIFICA)
            {    
                if(flg_richiestamodificamexaldoc)
                {
                    scriviMexal=true;
                }
                else
                {    
                    if(flag_modifica)
                    {
                        docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                    }
                    else
                    {
                        scriviMexal = true;
                    }    
                }    
            }    
            else
            {
                scriviMexal = true;
            }    
            
            if(scriviMexal)
            {    
                prodotto.clear();
                qta.clear();
                iva_prodotto.clear();
                lotto_b.clear();
                lotto_qta.clear();
                

                
                // checkArtMexal's reply is parsed as an integer and a value above 0 lets the S
                // lines be built; a reply that is neither '#ERR:' nor a number makes parseInt
                // throw, which lancio turns into an error.
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodottoScarico);

                if(resulT.contains("#ERR:"))
                {
                    wd.labelWord=resulT;
                    return;
                }    

                int collegato = Integer.parseInt(resulT);
                
                if(collegato>0)
                {
                    // One line per S lot row that has an MX code, with its lot and quantity; the
                    // iva value of each article comes from getIvaArtMexal.
                    for(int i = 0; i<lista_table_lottoS_deri.size(); i++)
                    {
                        if(!lista_table_lottoS_deri.get(i).getColumn_prodottomexal().equals(""))
                        {    
                            prodotto.add(lista_table_lottoS_deri.get(i).getColumn_prodottomexal());
                            qta.add(lista_table_lottoS_deri.get(i).getColumn_qta());
                            lotto_b.add(lista_table_lottoS_deri.get(i).getColumn_lotto());
                            lotto_qta.add(lista_table_lottoS_deri.get(i).getColumn_qta());
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(lista_table_lottoS_deri.get(i).getColumn_prodottomexal()));
                        }    
                    }    
                
                    
                    // Bulk S products, state '1' or empty, add one line for the whole qtaS under
                    // the article from getProdottoMXFromWBS, with no lot.
                    if(stato_fisicoS.equals("1") || stato_fisicoS.equals(""))
                    {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoScarico));
                        qta.add(qtaS);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoScarico)));
                        lotto_b.add("");
                        lotto_qta.add(0.0);
                    }    
                }
                
                // The S document is created only when it has lines. On success its descriptor is
                // kept in docsMX and labelWord cleared; on error labelWord keeps the message and
                // the next check returns before anything else is written.
                if(prodotto.size()>0)
                {                
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA" ;                
                    // getNumeroDocumentoMX receives the series code, 'SCA' and idRowSelected,
                    // which is -1 for a new operation after resetta.
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov,idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_oper, qta, prodotto, sigla, tipo_mov, "DERI", lotto_b,iva_prodotto,lotto_qta,idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                
                    if(!wd.labelWord.contains("#ERR"))
                    {
                        docsMX.add(wd.labelWord);
                        wd.labelWord="";
                    }
                }            

                if(!wd.labelWord.equals(""))
                {
                    return;
                }             

                // C side: the article check runs here and again below for bulk products. Lot lines
                // are added whatever the first check returns; only the bulk line needs the second
                // check to be above 0.
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodottoCarico);         
                
                if(resulT.contains("#ERR:"))
                {
                    wd.labelWord=resulT;
                    return;
                }   
                
                prodotto.clear();
                qta.clear();
                iva_prodotto.clear();
                lotto_b.clear();
                lotto_qta.clear();

                for(int i = 0; i<lista_table_lottoC_deri.size(); i++)
                {
                    if(!lista_table_lottoC_deri.get(i).getColumn_prodottomexal().equals(""))
                    {    
                        prodotto.add(lista_table_lottoC_deri.get(i).getColumn_prodottomexal());
                        qta.add(lista_table_lottoC_deri.get(i).getColumn_qta());
                        lotto_b.add(lista_table_lottoC_deri.get(i).getColumn_lotto());
                        lotto_qta.add(lista_table_lottoC_deri.get(i).getColumn_qta());
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(lista_table_lottoC_deri.get(i).getColumn_prodottomexal()));
                    }    
                }    

                if(stato_fisicoC.equals("1") || stato_fisicoC.equals(""))
                {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodottoCarico);        
                    if(resulT.contains("#ERR:"))
                    {
                        wd.labelWord=resulT;
                        return;
                    }   

                    int collegato1 = Integer.parseInt(resulT);

                    if(collegato1>0)
                    {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoCarico));
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoCarico)));
                        qta.add(qtaC);
                        lotto_b.add("");
                        lotto_qta.add(0.0);
                    }    
                }     
                
                // C document: same call as for S, with SIGLA_WBS_MEXAL_CR and 'CAR'.
                if(prodotto.size()>0)
                {    
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR" ;                

                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov,idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_oper, qta, prodotto, sigla, tipo_mov, "DERI", lotto_b,iva_prodotto,lotto_qta,idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);                

                    if(!wd.labelWord.contains("#ERR"))
                    {
                        docsMX.add(wd.labelWord);
                        wd.labelWord="";
                    }   
                }    
                
                // A failed C document triggers deleteDocMX on docsMX, which also removes the S
                // document created above; if the deletion fails, its message replaces the original
                // error.
                if(!wd.labelWord.equals(""))
                {
                    String tr=FXMLDocumentController.util.deleteDocMX(docsMX);    
                    if(tr.contains("#ERR"))
                    {
                        wd.labelWord=tr;
                    }
                    
                    return;
                }
            }    
            
            // insert_update leaves the server reply or an '#ERR' text in wd.labelWord. Only
            // documents created in this run are deleted on failure, because with scriviMexal false
            // docsMX holds the stored ones.
            insert_update(data_oper, prodottoScarico, prodottoCarico, capacitaS, capacitaC, stato_fisicoS, stato_fisicoC, num_protS, ente_certS, data_idoS, qtaS, qtaC, numprotC, ente_certC, data_idoC, note, esonero_deroga, data_doc_giust, doc_num_giust, titoloalcoltotS, "", titoloalcoleffS, titoloalcoltotC, "", titoloalcoleffC, perc_igpS,perc_igpC, tenorezuccheroS, tenorezuccheroC);
            if(scriviMexal && wd.labelWord.contains("#ERR"))
            {
                String tr=FXMLDocumentController.util.deleteDocMX(docsMX);
                if(tr.contains("#ERR"))
                {
                    wd.labelWord=tr;
                }
            }
        }    
    }

    /**
     * Returns the form to an empty new-operation state: clears fields and the four side lists,
     * sets the date to today, reloads the sugar and exemption lists, and sets flag_modifica false
     * and idRowSelected to -1. Because of that last step, modifica saves the id before calling it
     * and restores it afterwards.
     */
    public void resetta() throws JSONException {
        editText_prodottoS_deri.setText("");
        editText_prodottodescrS_deri.setText("");
        editText_prodottoC_deri.setText("");
        editText_prodottodescrC_deri.setText("");

        editText_titoloalcoltotS_deri.setText("");
        editText_titoloalcoleffS_deri.setText("");
        editText_percigpS_deri.setText("");
        editText_titoloalcoltotC_deri.setText("");
        editText_titoloalcoleffC_deri.setText("");
        editText_percigpC_deri.setText("");
        dtp_data_deri.setValue(LocalDate.now());

        lista_cmbx_idoneita_deri.clear();

        lista_table_lottoS_deri.clear();
        lista_table_vascaS_deri.clear();
        lista_table_lottoC_deri.clear();
        lista_table_vascaC_deri.clear();
        cmbx_idoneita_deri.getSelectionModel().select("");
        cmbx_idoneita_deri.setItems(lista_cmbx_idoneita_deri);
        table_operazioni.getSelectionModel().clearSelection();//deseziona tabella
        flag_modifica = false;
        editText_numprot_deri.setText("");
        cmbx_entecert_deri.getSelectionModel().selectFirst();
        dtp_dataido_deri.setValue(null);
        txtArea_note_deri.setText("");
        editText_numdocgiust_deri.setText("");
        dtp_datadocgiust_deri.setValue(null);

        // Each reset queries the server for the sugar list again.
        tenorezuccheroDERI();
        //tenorezucchero
        cmbx_tenorezuccheroC_deri.setItems(lista_tenorezucchero);
        cmbx_tenorezuccheroS_deri.setItems(lista_tenorezucchero);

        //Esonero deroga
        lista_esoneroderoga.clear();
        lista_esoneroderoga = FXMLDocumentController.util.EsoneroDerogaComboBox(lista_esoneroderoga);
        cmbx_esoneroderoga_deri.setItems(lista_esoneroderoga);

        num_prot_vecchio = "";
        idRowSelected = -1;
    }

    /**
     * Deletes a stored operation. Linked documents go first, one deleteDocMexal call per
     * c_movimenti_mx row; a reply without '#OK:' stops everything unless it says the document was
     * not found. Then one batch deletes the c_operazioni row and, when it had a SIAN id, inserts a
     * bare row with the same operation code, date and SIAN id. Errors go to wd.labelWord with an
     * '#ERR:' prefix.
     */
    public void elimina(int id_delete) throws JSONException, IOException, FileNotFoundException, URISyntaxException {
        id_sian_deri = 0;
        cod_oper_de = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String strJson = "";
        String data_oper = "";

        ArrayList<String[]> valori = new ArrayList<String[]>();
        ArrayList<String[]> tipi = new ArrayList<String[]>();

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
        tipoSQL.add("select");
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            if (!data_select.equals("[]")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {//legge in json
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        int[] mx_num = new int[1];
                        String[] mx_data = new String[1];
                        String[] mx_cod_cli = new String[1];
                        String[] mx_sigla = new String[1];
                        int[] mx_ser = new int[1];
                        int[] mx_mag = new int[1];
                        mx_sigla[0] = rec.getString("mx_doc_sigla");
                        // Hyphens are removed from the document date before it is sent, so a
                        // dash-separated date becomes eight digits.
                        mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                        mx_mag[0] = rec.getInt("mx_doc_magazzino");
                        mx_num[0] = rec.getInt("mx_doc_num");
                        mx_ser[0] = rec.getInt("mx_doc_ser");
                        mx_cod_cli[0] = rec.getString("mx_doc_clifor");

                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                        // 'DOCUMENTO NON TROVATO' is matched case-insensitively and counts as
                        // success, so a document already removed does not block the deletion.
                        if (!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                            wd.labelWord = "#ERR:" + err;
                            // The first real failure stops the whole deletion before anything in
                            // c_operazioni is touched, and leaves the error text in wd.labelWord.
                            return;
                        }
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }
                }
            }
            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            lastID = new ArrayList<Boolean>();
            lastID.add(false);
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {//legge in json
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // With several rows the last one wins; with none, id_sian_deri stays 0 and
                        // no replacement row is inserted.
                        id_sian_deri = rec.getInt("invio_sian_id");
                        cod_oper_de = rec.getString("cod_oper");
                        data_oper = rec.getString("data_oper");
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }
                }

                //recupro id mov
                int id_mov_ = 0;

                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();
                lastID = new ArrayList<Boolean>();
                lastID.add(false);
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson1.length(); i++) {//legge in json
                        try {
                            JSONObject rec = arrayJson1.getJSONObject(i);
                            id_mov_ = rec.getInt("id");
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return;
                        }
                    }

                    strSQL = new ArrayList<String>();
                    tipoSQL = new ArrayList<String>();
                    lastID = new ArrayList<Boolean>();
                    lenghtBidimensionalArray = new ArrayList<Integer>();

                    int iterator = 0;
                    if (id_sian_deri > 0) {
                        tipo_ins = new String[3][14];
                        valore = new String[3][14];
                    } else {
                        tipo_ins = new String[2][14];
                        valore = new String[2][14];
                    }

                    lastID.add(false);
                    // The DELETE carries no values: its type and value rows hold one empty string
                    // and its length entry is 0.
                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                    tipoSQL.add("delete");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator = iterator + 1;

                    if (id_sian_deri > 0) {
                        // The replacement row keeps cod_oper, data_oper and invio_sian_id of the
                        // deleted one, with tipo_oper 'C' and zero or empty document fields; 14
                        // placeholders matched by 14 types and 14 values.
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
                        valore[iterator][13] = id_sian_deri + "";
                        iterator = iterator + 1;
                    }

                    // Both statements go in one request; an '#ERR:' reply is stored with another
                    // '#ERR:' in front of it.
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:")) {
                        wd.labelWord = "#ERR:" + data_select;
                        return;
                    }
                } else {
                    wd.labelWord = "#ERR:" + data_select;
                    return;
                }
            } else {
                wd.labelWord = "#ERR:" + data_select;
                return;
            }
        } else {
            // A failure of the first document query is shown with an alert here rather than
            // through wd.labelWord, and nothing is deleted.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Shows the SIAN id of the operation being edited: with invio_sian_id above 0 the checkbox and
     * label appear with the id as the box's text, ticked only when a real send date exists;
     * otherwise the box is hidden, unticked and set to '0'. The query turns a zero date into NULL.
     */
    private void setIdOld() throws JSONException {

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        String ente_cert_vecchio = "";
        String ente_cert = "";
        String data_ido_vecchio = "";

        int id_sian = 0;
        String data_sian = "";

        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {//legge in json
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            if (id_sian > 0) {
                label_Sian_deri.setVisible(true);
                check_idSian_deri.setVisible(true);
                check_idSian_deri.setText(id_sian + "");
                // The box stays unticked for an empty date, the zero date or the text 'null'; any
                // other date ticks it.
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        if (data_sian.equals("null")) {
                            check_idSian_deri.setSelected(false);
                        } else {
                            check_idSian_deri.setSelected(true);
                        }
                    } else {
                        check_idSian_deri.setSelected(false);
                    }
                } else {
                    check_idSian_deri.setSelected(false);
                }
            } else {
                check_idSian_deri.setSelected(false);
                check_idSian_deri.setText("0");
                label_Sian_deri.setVisible(false);
                check_idSian_deri.setVisible(false);
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;
        }

    }

    // Loads the operation with the given id and fills the form for editing
     public void modifica(int id_oper) throws JSONException, IOException, FileNotFoundException, URISyntaxException{
        // Fills the form from stored operation id_oper. One query returns a row per movement,
        // joined with product, sugar and body data; S rows with prod_stato 'B' fill the S side, C
        // rows with 'F' the C side, and every row sets the shared fields. flag_modifica is set
        // when the query worked; errors go to wd.labelWord.
        int id_mov = 0;
        num_prot_vecchio = "";
        HashMap lis = FXMLDocumentController.util.getParameters();
        lis.get("MEXAL_COLLEGAMENTO").toString();
        lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        lis.get("MEXAL_PRODUZIONE").toString();
        ((Boolean) lis.get("GESTIONE_VASCHE")).booleanValue();
        
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "", data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        
        String ente_cert_vecchio = "";
        String ente_cert = "";
        String data_ido_vecchio = "";
        
        int id_sian = 0;
        String data_sian = "";
       
        
        // resetta and ClearCampiDeclassamentoRiclassamento set idRowSelected to -1, so id_oper is
        // assigned after them.
        resetta();
        ClearCampiDeclassamentoRiclassamento();
        idRowSelected = id_oper;
        
        
        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);

        tipoSQL.add("select");
        // The WHERE on the product's company, sub-company, ICQRF and customer drops movements
        // whose product row does not match, and with it the whole operation when none match.
        strSQL.add("SELECT IFNULL(l.id,0) AS id_ente,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                + "LEFT JOIN ente_certificatore AS l ON b.ente_cert=l.descrizione AND a.azienda=l.azienda "
                + "WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND "
                + "z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");

       str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            String tipo_mov = "", cod_stato_fisico = "", num_prot = "", prodotto = "", tipovino_car = "",prod_stato = "", descrizione = "", percigp = "", titolo_alcol_tot = "",
                    titolo_alcol_pot = "", titolo_alcol_eff = "", data_ido = "";
            id_mov = 0;
            int id_ente = 0;
            String note = "";
            String prodottoMexal = "";
            double qta_mov = 0, litri = 0;
            String prodottoS = "", esonero_deroga = "", tenore_zucchero = "",
                     prodottodescr = "", data_documento_giust = "", descr_tenore_zucchero = "", num_doc_giust = "", atto_cert = "";
            
            // resetta runs once more before filling and sets idRowSelected to -1; the id is saved
            // in temp and put back right after.
            int temp=idRowSelected;
            resetta();
            double massa = 0;
            idRowSelected = temp;
            // Values shared by the operation, such as date, justification, exemption and notes,
            // are set from every row, so the last row decides them.
            for(int i = 0; i < arrayJson.length(); i++){
                try {
                    String ume = "";
                    JSONObject rec = arrayJson.getJSONObject(i);
                    tipo_mov = rec.getString("tipo_mov");
                    prod_stato = rec.getString("prod_stato");
                    descrizione = rec.getString("descrizione");
                    percigp = rec.getString("perc_igp");
                    qta_mov = rec.getDouble("qta");
                    litri = rec.getDouble("litri");
                    titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                    titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                    titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                    id_mov = rec.getInt("id");
                    // id_ente is read with get().toString() and parsed, so it works whether the
                    // reply holds a number or a text.
                    id_ente = Integer.parseInt(rec.get("id_ente").toString());
                    atto_cert = rec.getString("sian_atto_certificato");
                    num_prot = rec.getString("num_prot_ido");
                    ente_cert = rec.getString("ente_cert");
                    // 'null' texts are stripped from the optional fields so they show as empty.
                    data_ido = rec.getString("data_ido").replace("null", "");
                    dtp_data_deri.setValue(LocalDate.parse(rec.getString("data_oper")));
                    percigp = rec.getString("perc_igp");
                    prodotto = rec.getString("cod_tipo_vino");
                    prodottodescr = rec.getString("descrizione");
                    massa = rec.getDouble("sian_massa_volumica");
                    tenore_zucchero = rec.getString("tenore_zucchero");
                    esonero_deroga = rec.getString("cod_esonero_deroga");
                    data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                    num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                    note = rec.getString("note").replace("null", "");
                    descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");

                    // S movement of bulk stock ('S' with 'B'): the S product's own unit, density
                    // and state choose between vessel rows, a stock-only row and lot rows.
                    if (tipo_mov.equals("S") && prod_stato.equals("B")) {

                        String categoriaS = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String umS = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoriaS);
                        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                        double massaS = 0;
                        String stato_fisicoS = "";
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for ( int j = 0; j < ar.length(); j++) {
                            JSONObject obj = ar.getJSONObject(j);
                            massaS = obj.getDouble("sian_massa_volumica");
                            stato_fisicoS = obj.getString("sian_cod_stato_fisico");
                            
                        }
                        if (stato_fisicoS.equals("1")||stato_fisicoS.equals("")) {
                            if ((umS.toLowerCase().equals("kg") && massaS > 0) || (umS.toLowerCase().equals("l") && massaS == 0)) {
                                if (stato_fisicoS.equals("") || stato_fisicoS.equals("1")) {
                                    //VINO SFUSO
                                    tipoSQL = new ArrayList<>();
                                    strSQL = new ArrayList<>();
                                    lastID = new ArrayList<>();
                                    lastID.add(false);
                                    // Vessel movements of this c_movimenti row, one per vessel
                                    // code, from gen_vasi_vinari_mov.
                                    strSQL.add("SELECT b.flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov+ " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                                    tipoSQL.add("select");
                                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                    if (!data_select.contains("#ERR:")) {
                                        double qta = 0;
                                        JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                        for(int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);
                                            // S movements are stored negative, so the sign is
                                            // flipped to show a positive quantity.
                                            qta = (-1)*recr.getDouble("qta_mov");
                                                int id=recr.getInt("id");
                                                double kg = 0;
                                                JSONArray array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ",false);
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject recd = array.getJSONObject(j);
                                                    recd.getInt("id");
                                                    // Stock and residual space are shown as they were
                                                    // before this operation: current giacenza plus the
                                                    // quantity, three decimals, and current residuo
                                                    // minus quantity / 100, two decimals. Example:
                                                    // giacenza 700 with 300 litres moved gives 1000.000,
                                                    // and residuo 4.00 gives 1.00.
                                                    double giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza") + qta, 3), residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo") - (qta / 100), 2);
                                                    // kg uses the density of the main query row with the
                                                    // same 0 to 99 rule as elsewhere: 300 litres at 1.2
                                                    // give 360 kg.
                                                    if (massa > 0 && massa < 99) {
                                                        kg = qta * massa;
                                                    }
                                                    else{
                                                        kg =  qta;
                                                    }
                                                    boolean relbool = false;
                                                    // flg_invio_sian 1 ticks the send box of the vessel
                                                    // row.
                                                    if( recr.getInt("flg_invio_sian") == 1){
                                                        relbool = true;
                                                    }
                                                    lista_table_vascaS_deri.add(new ColumnTablePoolSimple(id, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza_back, residuo_back, FXMLDocumentController.util.MyMathRound(qta, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, recd.getDouble("capacita")));
                                                }
                                      
                                            }catch (JSONException ex) {
                                                wd.labelWord ="#ERR:"+ex.toString();
                                                 return;
                                            }
                                     }

                                    }
                                }
                            } else {
                                // A product whose unit does not fit its density gets one
                                // stock-only row: stock is the last giacenzaVino 'litri' plus
                                // qta_mov, and the litre and kg fields are litri and qta_mov with
                                // their sign flipped.
                                JSONArray are = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                                double giacenza_back = 0;
                                for (int j = 0; j < are.length(); j++) {
                                    JSONObject obj = are.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri") + qta_mov, 3);
                                }
                                lista_table_vascaS_deri.add(new ColumnTablePoolSimple(0, "", "", giacenza_back, 0.0, FXMLDocumentController.util.MyMathRound(litri*-1, 3), FXMLDocumentController.util.MyMathRound(qta_mov*-1, 3), false,0.0));
                                
                            }
                            //IMPOSTA PROPRIETA TABELLA E VISTA AL CARICAMENTO DELLA TABELLA
                            table_vascaS_deri.setItems(lista_table_vascaS_deri);
                            v_boxlottiS_deri.setVisible(false);
                            v_boxvascaS_deri.setVisible(true);
                            v_boxlottiS_deri.setManaged(false);
                            v_boxvascaS_deri.setManaged(true);
                        }
                        else{
                            String h = "";
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);

                            tipoSQL.add("select");
                            // Lot rows of the movement with their label range; IFNULL turns
                            // missing label data into '' and 0, so a movement without labels still
                            // gives a row.
                            strSQL.add("SELECT b.cod_lotto,a.id,IFNULL(d.codice,'') AS codice,IFNULL(d.descrizione,'') AS descrizione,IFNULL(c.serie,'') AS serie,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.qta_mov,0) AS n_etic_mov_tot,b.qta FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov LEFT JOIN c_movimenti_etic AS c ON a.id=c.id_mov "
                                    + "LEFT JOIN gen_tipo_vino_ana_mx AS d ON b.mx_art=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND a.cod_committente=d.cod_committente WHERE a.id="+id_mov);

                            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);

                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                            if(!data_select.contains("#ERR:")){

                                JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                for(int k = 0; k < arrayJson1.length(); k++) {
                                    try{
                                    JSONObject recd = arrayJson1.getJSONObject(k);
                                        // The S lot quantity is shown positive by negating the
                                        // stored value; label numbers are passed as text.
                                        lista_table_lottoS_deri.add(new ColumnTablePoolCompletaImbottigliato(recd.getInt("id"),"", "", recd.getString("codice"), recd.getString("descrizione"), 
                                            recd.getString("serie"), String.valueOf(recd.getInt("n_etic_mov_da")).replace("null", ""), String.valueOf(recd.getInt("n_etic_mov_a")).replace("null", "")+"", 
                                            String.valueOf(recd.getInt("n_etic_mov_tot")).replace("null", ""), "","","","", "", recd.getString("cod_lotto"),-1*recd.getDouble("qta")));

                                    }
                                    catch (Exception ex) {
                                       // A bad lot row is shown in an alert and skipped; the other
                                       // rows are still added.
                                       FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                    }

                                }
                            }
                            else{
                                wd.labelWord ="#ERR:"+data_select;
                            }
                            v_boxlottiS_deri.setVisible(true);  v_boxvascaS_deri.setVisible(false);   v_boxlottiS_deri.setManaged(true);  v_boxvascaS_deri.setManaged(false); 
                        }      
                       
                        // Both S tables are bound to their lists whichever branch ran, and the S
                        // code field is locked.
                        table_vascaS_deri.setItems(lista_table_vascaS_deri);
                        table_lottoS_deri.setItems(lista_table_lottoS_deri);    
                        editText_prodottoS_deri.setText(prodotto);
                        editText_prodottoS_deri.setEditable(false);
                        
                        editText_prodottodescrS_deri.setText(descrizione);
                        
                        editText_titoloalcoltotS_deri.setText(titolo_alcol_tot);
                        editText_titoloalcoleffS_deri.setText(titolo_alcol_eff);
                        editText_percigpS_deri.setText(percigp);
                        
                        // An empty stored sugar code selects the first, null, entry; otherwise a
                        // new CodiceDescrizione with the stored code and description is selected.
                        if(tenore_zucchero.equals("")){
                            cmbx_tenorezuccheroS_deri.getSelectionModel().selectFirst();
                        }
                        else{
                            CodiceDescrizione sr = new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero);
                            cmbx_tenorezuccheroS_deri.getSelectionModel().select(sr);
                           
                        }
                          
                        // Certificate type '2': the certification list is rebuilt and the stored
                        // triple selected.
                        if (atto_cert.equals("2")) {
                            // Posted with runLater: when modifica runs through
                            // modificaMovimentazione it is already on the JavaFX thread, so this
                            // block runs only after modifica has returned and the form is filled.
                            // It reads the rec captured for this movement.
                            Platform.runLater(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                    
                                        String num_prot = rec.getString("num_prot_ido");
                                        String ente_cert = rec.getString("ente_cert");
                                        String data_ido = rec.getString("data_ido").replace("null", "");
                                        rec.getString("perc_igp");
                                        String prodotto = rec.getString("cod_tipo_vino");
                                        rec.getString("descrizione");

                                        String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
                                        if (!res.contains("#ERR:")) {
                                            if (res.contains("[|null|]") || res.equals("[]")) {

                                            } else {
                                                // Same parsing as in the S product listener: entries
                                                // separated by ',', each split on '#@' into exactly
                                                // three parts.
                                                String[] row = res.replace("[", "").replace("]", "").split(",");
                                                lista_cmbx_idoneita_deri.clear();
                                                
                                                for (int K = 0; K < row.length; K++) {
                                                    String[] rowinrow = row[K].split("\\#@" , -1);
                                                   
                                                    if (rowinrow.length > 0) {
                                                        if (rowinrow.length == 3) {
                                                             
                                                            lista_cmbx_idoneita_deri.add(new IdoneitaImbSfuso(rowinrow[0].toString().trim(), rowinrow[1].toString().trim(), rowinrow[2].toString().trim()));
                                                        } else {
                                                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Certificazione incompleta : " + row[K]);
                                                            return;
                                                        }
                                                    }
                                                }
                                                cmbx_idoneita_deri.setItems(lista_cmbx_idoneita_deri);
                                                cmbx_idoneita_deri.getSelectionModel().selectFirst();
                                            }
                                        } else {
                                            wd.labelWord ="#ERR:"+res;
                                            
                                        }

                                        // The stored protocol, date and body are selected through
                                        // a new IdoneitaImbSfuso; with no stored protocol the
                                        // first item is chosen.
                                        if (!num_prot.equals("")) {
                                            IdoneitaImbSfuso d = new IdoneitaImbSfuso(num_prot, data_ido, ente_cert);
                                            cmbx_idoneita_deri.getSelectionModel().select(d);
                                        } else {
                                            cmbx_idoneita_deri.getSelectionModel().selectFirst();
                                        }
                          
                                    }
                          
                                    catch (JSONException ex) {
                                       Logger.getLogger(TabDERIController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            });
                        }
                    
                        
                        
                    }
                    else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                    

                        // C movement ('C' with 'F'): same three-way choice as the S side, using
                        // the C product's data and without the sign flip.
                        String categoriaC = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String umC = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoriaC);
                        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                        double massaC = 0;
                        String stato_fisicoC = "";
                         
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for ( int j = 0; j < ar.length(); j++) {
                            JSONObject obj = ar.getJSONObject(j);
                            massaC = obj.getDouble("sian_massa_volumica");
                            stato_fisicoC = obj.getString("sian_cod_stato_fisico");
                 
                        }
                        if (stato_fisicoC.equals("1")||stato_fisicoC.equals("")) {
                            if ((umC.toLowerCase().equals("kg") && massaC > 0) || (umC.toLowerCase().equals("l") && massaC == 0)) {
                                if (stato_fisicoC.equals("") || stato_fisicoC.equals("1")) {
                                    //VINO SFUSO
                                    tipoSQL = new ArrayList<>();
                                    strSQL = new ArrayList<>();
                                    lastID = new ArrayList<>();
                                    lastID.add(false);
                                    strSQL.add("SELECT b.flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov+ " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b"); 
                                    tipoSQL.add("select");
                                    
                                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                    if (!data_select.contains("#ERR:")) {
                                        double qta = 0;
                                        JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                        //AGGIUNGO LA VASCA  CARICATA IN GIACENZA VASI
                                        for(int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);
                                            // C quantities are stored positive and used as they
                                            // are.
                                            qta = recr.getDouble("qta_mov");
                                                int id=recr.getInt("id");
                                                double kg = 0;
                                                JSONArray array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ",false);
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject recd = array.getJSONObject(j);
                                                    recd.getInt("id");
                                                    // Same rebuild of stock and residual space as on the
                                                    // S side.
                                                    double giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza") + qta, 3), residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo") - (qta / 100), 2);

                                                    if (massa > 0 && massa < 99) {
                                                        kg = qta * massa;
                                                    }
                                                    else{
                                                        kg =  qta;
                                                    }
                                                    boolean relbool = false;
                                                    if( recr.getInt("flg_invio_sian") == 1){
                                                        relbool = true;
                                                    }
                                                    lista_table_vascaC_deri.add(new ColumnTablePoolSimple(id, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza_back, residuo_back, FXMLDocumentController.util.MyMathRound(qta, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, recd.getDouble("capacita")));
                                                }
                                      
                                            }catch (JSONException ex) {
                                                wd.labelWord ="#ERR:"+ex.toString();
                                                 return;
                                            }
                                     }

                                    }
                                }
                            } else {
                                JSONArray are = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                                double giacenza_back = 0;
                                for (int j = 0; j < are.length(); j++) {
                                    JSONObject obj = are.getJSONObject(j);
                                    // Stock-only C row: the last giacenzaVino 'litri' minus
                                    // qta_mov, with litri and qta_mov shown as stored.
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri") + (qta_mov*-1), 3);
                                }
                                lista_table_vascaC_deri.add(new ColumnTablePoolSimple(0, "", "", giacenza_back, 0.0, FXMLDocumentController.util.MyMathRound(litri*1, 3), FXMLDocumentController.util.MyMathRound(qta_mov*1, 3), false,0.0));
                                
                            }
                            //IMPOSTA PROPRIETA TABELLA E VISTA AL CARICAMENTO DELLA TABELLA
                            table_vascaC_deri.setItems(lista_table_vascaC_deri);
                            v_boxlottiC_deri.setVisible(false);
                            v_boxvascaC_deri.setVisible(true);
                            v_boxlottiC_deri.setManaged(false);
                            v_boxvascaC_deri.setManaged(true);

                        }
                        else{
                            String h = "";
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            tipoSQL.add("select");
                            

                            strSQL.add("SELECT b.cod_lotto,a.id,IFNULL(d.codice,'') AS codice,IFNULL(d.descrizione,'') AS descrizione,IFNULL(c.serie,'') AS serie,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.qta_mov,0) AS n_etic_mov_tot,b.qta FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov LEFT JOIN c_movimenti_etic AS c ON a.id=c.id_mov "
                                    + "LEFT JOIN gen_tipo_vino_ana_mx AS d ON b.mx_art=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND a.cod_committente=d.cod_committente WHERE a.id="+id_mov);

                            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);

                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                            if(!data_select.contains("#ERR:")){

                                JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                for(int k = 0; k < arrayJson1.length(); k++) {
                                    try{
                                    JSONObject recd = arrayJson1.getJSONObject(k);
                                        lista_table_lottoC_deri.add(new ColumnTablePoolCompletaImbottigliato(recd.getInt("id"),"", "", recd.getString("codice"), recd.getString("descrizione"), 
                                            recd.getString("serie"), String.valueOf(recd.getInt("n_etic_mov_da")).replace("null", ""), String.valueOf(recd.getInt("n_etic_mov_a")).replace("null", "")+"", 
                                            String.valueOf(recd.getInt("n_etic_mov_tot")).replace("null", ""), "","","","", "", recd.getString("cod_lotto"),recd.getDouble("qta")));

                                    }
                                    catch (Exception ex) {
                                       FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                    }

                                }
                            }
                            else{
                               FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                            }
                            v_boxlottiC_deri.setVisible(true);  v_boxvascaC_deri.setVisible(false);   v_boxlottiC_deri.setManaged(true);  v_boxvascaC_deri.setManaged(false); 
                        }      
                       
                        
                        // C certification fields come from this movement: protocol, body and
                        // certification date.
                        editText_numprot_deri.setText(num_prot);
                        if(ente_cert.equals("")){
                            cmbx_entecert_deri.getSelectionModel().selectFirst();
                        }
                        else{
                            // The body is selected through a new CodiceDescrizioneComboBox built
                            // from id_ente, which is 0 when the description has no
                            // ente_certificatore match.
                            CodiceDescrizioneComboBox we = new CodiceDescrizioneComboBox(id_ente+"", ente_cert);
                            if(we != null){
                                cmbx_entecert_deri.getSelectionModel().select(we);
                            }
                            
                        }
                        if(data_ido.equals("")){
                            dtp_dataido_deri.setValue(null);
                        }
                        else{
                            // data_ido must be a yyyy-mm-dd text for LocalDate.parse; the 'null'
                            // text was already removed when it was read.
                            dtp_dataido_deri.setValue(LocalDate.parse(data_ido));
                        }
                        
                        
                        table_vascaC_deri.setItems(lista_table_vascaC_deri);
                        table_lottoC_deri.setItems(lista_table_lottoC_deri);    
                        editText_prodottoC_deri.setText(prodotto);
                        editText_prodottoC_deri.setEditable(false);

                        editText_prodottodescrC_deri.setText(descrizione);
                    
                        editText_titoloalcoltotC_deri.setText(titolo_alcol_tot);
                        editText_titoloalcoleffC_deri.setText(titolo_alcol_eff);                       
                        editText_percigpC_deri.setText(percigp); 
                                                
                        if ((tenore_zucchero.equals(""))) {
                            cmbx_tenorezuccheroC_deri.getSelectionModel().selectFirst();
                        } else {
                            cmbx_tenorezuccheroC_deri.getSelectionModel().select(tenore_zucchero);

                        }
                        
                    }
                            
                    
                    // Justification date and number, exemption and notes are shared fields; an
                    // empty exemption selects the first combo entry.
                    if (data_documento_giust.equals("")) {
                        dtp_datadocgiust_deri.setValue(null);
                    } else {
                        dtp_datadocgiust_deri.setValue(LocalDate.parse(data_documento_giust));
                    }
                    editText_numdocgiust_deri.setText(num_doc_giust);
                    if (esonero_deroga.equals("")) {
                        cmbx_esoneroderoga_deri.getSelectionModel().selectFirst();
                    } else {
                        cmbx_esoneroderoga_deri.getSelectionModel().select(esonero_deroga);
                    }
                    txtArea_note_deri.setText(note);

                } catch (JSONException ex) {
                    // A JSON error on one row is recorded in wd.labelWord and the loop goes on
                    // with the next row.
                    wd.labelWord ="#ERR:"+ex.toString();
                }
    }
            // Set after the loop even if some rows failed, so the next save replaces the stored
            // operation.
            flag_modifica = true;
        
    }else{
            wd.labelWord ="#ERR:"+data_select;
    }
}

    /**
     * Builds the SQL batch of one DERI operation (operation, movements, lots, labels, vessels,
     * SIAN id and Mexal documents) and sends it to the server in a single request.
     */
    private void insert_update(String data_oper, String tipovinoS, String tipovinoC,
                               String capacitaS, String capacitaC, String stato_fisicoS,
                               String stato_fisicoC, String num_protS, String ente_certS,
                               String data_idoS, double qtaS, double qtaC,
                               String num_protC, String ente_certC, String data_idoC,
                               String note, String esonero_deroga, String data_doc_giust,
                               String num_doc_giust, String titolo_alcol_totS, String titolo_alcol_potS,
                               String titolo_alcol_effS, String titolo_alcol_totC, String titolo_alcol_potC,
                               String titolo_alcol_effC, String perc_igpS, String perc_igpC,
                               String tenore_zuccheroS, String tenore_zuccheroC  ) throws JSONException, IOException, FileNotFoundException, URISyntaxException {

        // Each statement goes into four parallel lists, SQL text, type, value count and last-id
        // flag, and into the two value arrays at the same index, in execution order: optional
        // DELETE, operation, SET @id_oper, then each movement followed by SET @id_mov and its lot,
        // label or vessel rows, then the SIAN update and the document rows.
        HashMap map = FXMLDocumentController.util.getParameters();
        boolean flg_invio_vasi=Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
        List<String> tipoSQL = new ArrayList<>(); // array lista componenti (insert,delete, select...)
        List<String> strSQL = new ArrayList<>();  // array lista stringhe SQL
        List<Integer> lenghtBidimensionalArray = new ArrayList<>(); // array lista numero di componenti per ogni array di SQL
        List<Boolean> lastID = new ArrayList<>();  // array lIsta per i valori degli ID o altro

        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        int iterator = 0;

        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();
        // countS is the number of value rows estimated per S vessel row: 3 when the unit is litres
        // or a kg product has a density, else 1. The same rule gives countC below.
        String categoriaS = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(tipovinoS);
        String umS = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoriaS);
        int countS = 0;
        double massaS = 0;
        if (umS.toLowerCase().equals("l")) {
            countS = countS + 3;
        } else {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(tipovinoS);
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                massaS = obj.getDouble("sian_massa_volumica");
            }
            if (massaS > 0) {
                countS = countS + 3;
            } else{
                countS = countS + 1;
            }
        }
        int countC = 0;
        double massaC = 0;
        String categoriaC = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(tipovinoC);
        String umC = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoriaC);
        if (umC.toLowerCase().equals("l")) {
            countC = countC + 3;
        } else {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(tipovinoC);
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                massaC = obj.getDouble("sian_massa_volumica");
            }
            if (massaC > 0) {
                countC = countC + 3;
            } else {
                countC = countC + 1;
            }
        }
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MyDBPC = lis.get("MEXAL_COLLEGAMENTO").toString().trim();
        String MyProdottoCarico = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString().trim();

        int val = 0;
        int countcheck=0;
        // The checkbox text carries the SIAN id, '0' after ClearCampiDeclassamentoRiclassamento; a
        // non-numeric text throws NumberFormatException.
        if (Integer.parseInt(check_idSian_deri.getText().toString().trim()) > 0){
            countcheck=1;
        }

        int tru = 0;
        if (flag_modifica){
            tru=5;//4+1

        } else {
            tru = 4;
        }
        // Rows allocated for the value arrays: 4, or 5 when a DELETE comes first, plus 1 for a
        // SIAN update, per-vessel counts, 4 per lot row and 1 per document. Example, new bulk
        // operation outside categories 01, 02, 03 and 200, no SIAN id, S in litres with 2 vessels,
        // C in kg with density and 1 vessel, 2 documents: 4 + 6 + 3 + 2 = 15 rows, 11 of them
        // filled.
        val = tru
                + countcheck
                + (countS *lista_table_vascaS_deri.size())
                + (lista_table_vascaC_deri.size() * countC)
                + (lista_table_lottoS_deri.size() * 4)
                + (lista_table_lottoC_deri.size() * 4)
                + docsMX.size();
        //create arrays by val
        tipo_ins = new String[val][35];
        valore = new String[val][35];
        //delete DERI and update
        if (flag_modifica){
            // Editing deletes the stored row first; the re-inserted operation gets a new id,
            // captured in @id_oper, and every later row links to that.
            strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            lenghtBidimensionalArray.add(0);
            iterator++;
            //end delete
        }
        //start DERI
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "DR", data_oper, "0", "0",
                "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0",
                FXMLDocumentController.GLOBAL_CODCOMM, esonero_deroga, note, "1", "", data_doc_giust, num_doc_giust,
                "0", "", "", "", "");

        // insert_c_operazioni leaves its statement in the sqlUtil lists; they are copied right
        // after the call, before the next builder call, which keeps each statement aligned with
        // its types and values.
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);// valori SQL
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);// quanti valori
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);// valori per insert
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);// se l'insert deve calcolare l'ID o no

        // Each builder's types and values replace the whole row at the current index, so the
        // 35-column allocation only matters for the rows filled by hand.
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);// L,I,N,S,D
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);// valori SQL di insert

        iterator++;
        //end DERI

        //start ID
        lastID.add(false);// LAST_INSERT_ID()
        tipoSQL.add("insert");
        // Every later row refers to @id_oper, so this SET must directly follow the c_operazioni
        // insert.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";

        iterator++;
        //end ID
        //start c_movimenti_S
        for (int i = 0; i < lista_table_lottoS_deri.size(); i++) {
            azienda = FXMLDocumentController.GLOBAL_AZIENDA;
            sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
            id_oper = "@id_oper";
            tipo_mov = "S";
            prodotto = tipovinoS;
            num_prot_ido = num_protS;
            n_confez = lista_table_lottoS_deri.get(i).getColumn_qta() + "";
            volume = capacitaS + "";
            // S lot litres are bottles times nominal volume, negative for stock going out: 12 at
            // 0.75 give -9.0. capacitaS must parse as a double, which holds when salva found the
            // product row.
            qta = (-1.00 * (lista_table_lottoS_deri.get(i).getColumn_qta() * Double.parseDouble(capacitaS))) + "";
            litri = (-1.00 * (lista_table_lottoS_deri.get(i).getColumn_qta() * Double.parseDouble(capacitaS))) + "";
            stato_fisico = stato_fisicoS;
            icqrf = FXMLDocumentController.GLOBAL_ICQRF;
            prod_stato = "B";
            ente_cert = ente_certS;
            data_ido = data_idoS;
            cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
            titolo_alcol_tot = titolo_alcol_totS;
            titolo_alcol_pot = titolo_alcol_potS;
            titolo_alcol_eff = titolo_alcol_effS;
            perc_igp = perc_igpS;
            tenore_zucchero = tenore_zuccheroS;
            cod_prod_mx = lista_table_lottoS_deri.get(i).getColumn_prodottomexal();

            FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda, sotto_az, id_oper,
                    tipo_mov, prodotto, num_prot_ido,
                    ente_cert, data_ido, volume,
                    qta, litri, stato_fisico,
                    icqrf, prod_stato, n_confez,
                    cod_committente, cod_prod_mx, gg_invecchiamento,
                    perc_igp, titolo_alcol_tot, titolo_alcol_pot,
                    titolo_alcol_eff, tenore_zucchero, "",
                    "", "", "", "");

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //start ID
            lastID.add(false);// LAST_INSERT_ID()
            tipoSQL.add("insert");
            // @id_mov is reassigned after every movement insert, so the lot and label rows that
            // follow attach to the movement just inserted.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            //end ID
            // start c_movimenti_lotti
            FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov", azienda, sotto_az, lista_table_lottoS_deri.get(i).getColumn_lotto(),
                    (-1.00 * lista_table_lottoS_deri.get(i).getColumn_qta()) + "", icqrf, cod_prod_mx, cod_committente);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            // end c_movimenti_lotti
            //start c_movimenti_etic
            if (!lista_table_lottoS_deri.get(i).getColumn_serie().equals("")) {
                azienda = FXMLDocumentController.GLOBAL_AZIENDA;
                sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                id_ido = "0";
                id_mov = "@id_mov";
                prodotto = tipovinoS;
                cod_lotto = lista_table_lottoS_deri.get(i).getColumn_lotto();
                data_mov = data_oper;
                fascette_serie = lista_table_lottoS_deri.get(i).getColumn_serie();
                fascette_tot = lista_table_lottoS_deri.get(i).getColumn_tot();
                fascette_da = lista_table_lottoS_deri.get(i).getColumn_da();
                fascette_a = lista_table_lottoS_deri.get(i).getColumn_a();
                icqrf = FXMLDocumentController.GLOBAL_ICQRF;
                capacita = capacitaS;
                cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
                if (fascette_a.equals("")) {
                    fascette_a = "0";
                }
                if (fascette_da.equals("")) {
                    fascette_da = "0";
                }
                if (fascette_tot.equals("")) {
                    fascette_tot = "0";
                }

                FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(azienda, sotto_az, id_ido, id_mov, prodotto,
                        cod_lotto, data_mov, fascette_serie, fascette_tot,
                        fascette_da, fascette_a, icqrf, capacita, cod_committente);

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }

        // Bulk S movement for state '1' or empty. Without an MX code for the product the save
        // stops before anything is sent, with the message in wd.labelWord.
        if (stato_fisicoS.equals("1") || stato_fisicoS.equals("")) {

            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(tipovinoS);
            String cod_prod_mx = "";
            if (res.contains("#ERR")) {
                wd.labelWord = "#ERR: Codice Mexal non trovato per il prodotto " + tipovinoS;
                return;
            } else {
                cod_prod_mx = res;
            }
            //start c_movimenti_S
            azienda = FXMLDocumentController.GLOBAL_AZIENDA;
            sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
            id_oper = "@id_oper";
            tipo_mov = "S";
            prodotto = tipovinoS;
            num_prot_ido = num_protS;
            n_confez = "0";
            volume = capacitaS+"";
            // The whole S total is written negative as both qta and litri, so qtaS 500 becomes
            // -500.0.
            qta = (-1.00 * qtaS)+"";
            litri = (-1.00 * qtaS)+"";
            stato_fisico = stato_fisicoS;
            icqrf = FXMLDocumentController.GLOBAL_ICQRF;
            prod_stato = "B";
            ente_cert = ente_certS;
            data_ido = data_idoS;
            cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
            titolo_alcol_tot = titolo_alcol_totS;
            titolo_alcol_pot = titolo_alcol_potS;
            titolo_alcol_eff = titolo_alcol_effS;
            perc_igp = perc_igpS;
            tenore_zucchero = tenore_zuccheroS;


            FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az, id_oper,
                    tipo_mov, prodotto, num_prot_ido,
                    ente_cert, data_ido, volume,
                    qta, litri, stato_fisico,
                    icqrf, prod_stato, n_confez,
                    cod_committente, cod_prod_mx, gg_invecchiamento,
                    perc_igp,titolo_alcol_tot, titolo_alcol_pot,
                    titolo_alcol_eff, tenore_zucchero, "",
                    "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //end c_movimenti_S
            //start ID
            lastID.add(false);// LAST_INSERT_ID()
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            //end ID
            if (!categoriaS.equals("01")&&
                    !categoriaS.equals("02")&&
                    !categoriaS.equals("03")&&
                    !categoriaS.equals("200")&&
                    (umS.toLowerCase().equals("l")||
                            (umS.toLowerCase().equals("kg")&&massaS>0))) {
                //start gen_vasi_vinari_mov
                for(int i=0;i<lista_table_vascaS_deri.size();i++){
                    int flg_invio_sian=0;
                    if(lista_table_vascaS_deri.get(i).getColumn_invio()){
                        flg_invio_sian=1;
                    }
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(azienda,sotto_az,"@id_mov",
                            lista_table_vascaS_deri.get(i).getColumn_id()+"","0","DR"
                            ,prodotto,(-1.00*lista_table_vascaS_deri.get(i).getColumn_qtaL())+""
                            ,icqrf, cod_committente,flg_invio_sian+"");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
                //end gen_vasi_vinari_mov
            }


        }


        //start c_movimenti_C
        for (int i = 0; i < lista_table_lottoC_deri.size(); i++) {
            azienda = FXMLDocumentController.GLOBAL_AZIENDA;
            sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
            id_oper = "@id_oper";
            tipo_mov = "C";
            prodotto = tipovinoC;
            num_prot_ido = num_protC;
            n_confez = lista_table_lottoC_deri.get(i).getColumn_qta() + "";
            volume = capacitaC + "";
            // C lot rows are positive: bottles times capacitaC litres, and the lot row stores the
            // bottle count n_confez.
            qta = (lista_table_lottoC_deri.get(i).getColumn_qta() * Double.parseDouble(capacitaC)) + "";
            litri = (lista_table_lottoC_deri.get(i).getColumn_qta() * Double.parseDouble(capacitaC)) + "";
            stato_fisico = stato_fisicoC;
            icqrf = FXMLDocumentController.GLOBAL_ICQRF;
            prod_stato = "F";
            ente_cert = ente_certC;
            data_ido = data_idoC;
            cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
            titolo_alcol_tot = titolo_alcol_totC;
            titolo_alcol_pot = titolo_alcol_potC;
            titolo_alcol_eff = titolo_alcol_effC;
            cod_lotto = lista_table_lottoC_deri.get(i).getColumn_lotto();
            perc_igp = perc_igpC;
            tenore_zucchero = tenore_zuccheroC;
            // A lot row's cod_prod_mx is its own MX code from the table, while the bulk movement
            // below uses getMXProdottoFromProdotto.
            cod_prod_mx = lista_table_lottoC_deri.get(i).getColumn_prodottomexal();

            FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az, id_oper,
                    tipo_mov, prodotto, num_prot_ido,
                    ente_cert, data_ido, volume,
                    qta, litri, stato_fisico,
                    icqrf, prod_stato, n_confez,
                    cod_committente, cod_prod_mx, gg_invecchiamento,
                    perc_igp,titolo_alcol_tot, titolo_alcol_pot,
                    titolo_alcol_eff, tenore_zucchero, "",
                    "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //start ID
            lastID.add(false);// LAST_INSERT_ID()
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            //end ID
            // start c_movimenti_lotti
            FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov", azienda, sotto_az, lista_table_lottoC_deri.get(i).getColumn_lotto(),
                    n_confez, icqrf, cod_prod_mx, cod_committente);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            // end c_movimenti_lotti

            //start c_movimenti_etic
            if (!lista_table_lottoC_deri.get(i).getColumn_serie().equals("")) {
                azienda = FXMLDocumentController.GLOBAL_AZIENDA;
                sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                id_ido = "0";
                id_mov = "@id_mov";
                prodotto = tipovinoS;
                cod_lotto = lista_table_lottoC_deri.get(i).getColumn_lotto();
                data_mov = data_oper;
                fascette_serie = lista_table_lottoC_deri.get(i).getColumn_serie();
                fascette_tot = lista_table_lottoC_deri.get(i).getColumn_tot();
                fascette_da = lista_table_lottoC_deri.get(i).getColumn_da();
                fascette_a = lista_table_lottoC_deri.get(i).getColumn_a();
                icqrf = FXMLDocumentController.GLOBAL_ICQRF;
                capacita = capacitaS;
                cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
                if (fascette_a.equals("")) {
                    fascette_a = "0";
                }
                if (fascette_da.equals("")) {
                    fascette_da = "0";
                }
                if (fascette_tot.equals("")) {
                    fascette_tot = "0";
                }
                FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(azienda, sotto_az, id_ido, id_mov, prodotto,
                        cod_lotto, data_mov, fascette_serie, fascette_tot,
                        fascette_da, fascette_a, icqrf, capacita, cod_committente);

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                // toArray(new String[25]) returns that 25-slot array when the lists are shorter,
                // with null after the last element; with longer lists a new array of their length.
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[25]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[25]);
                iterator++;
                //end c_movimenti_etic
            }
        }
        // Bulk C movement, same rules as the S one but positive: qtaC is written as it is.
        if (stato_fisicoC.equals("1") || stato_fisicoC.equals("")) {

            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(tipovinoC);
            String cod_prod_mx = "";
            if (res.contains("#ERR")) {
                wd.labelWord = "#ERR: Codice Mexal non trovato per il prodotto " + tipovinoC;
                return;
            } else {
                cod_prod_mx = res;
            }
            //start c_movimenti_C
            azienda = FXMLDocumentController.GLOBAL_AZIENDA;
            sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
            id_oper = "@id_oper";
            tipo_mov = "C";
            prodotto = tipovinoC;
            num_prot_ido = num_protC;
            n_confez = "0";
            volume = capacitaC + "";
            qta = qtaC + "";
            litri = qtaC + "";
            stato_fisico = stato_fisicoC;
            icqrf = FXMLDocumentController.GLOBAL_ICQRF;
            prod_stato = "F";
            ente_cert = ente_certC;
            data_ido = data_idoC;
            cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
            titolo_alcol_tot = titolo_alcol_totC;
            titolo_alcol_pot = titolo_alcol_potC;
            titolo_alcol_eff = titolo_alcol_effC;
            perc_igp = perc_igpC;
            tenore_zucchero = tenore_zuccheroC;

            FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az, id_oper,
                    tipo_mov, prodotto, num_prot_ido,
                    ente_cert, data_ido, volume,
                    qta, litri, stato_fisico,
                    icqrf, prod_stato, n_confez,
                    cod_committente, cod_prod_mx, gg_invecchiamento,
                    perc_igp,titolo_alcol_tot, titolo_alcol_pot,
                    titolo_alcol_eff, tenore_zucchero, "",
                    "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //end c_movimenti_C
            //start ID
            lastID.add(false);// LAST_INSERT_ID()
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            //end ID
            if (!categoriaC.equals("01")&&
                    !categoriaC.equals("02")&&
                    !categoriaC.equals("03")&&
                    !categoriaC.equals("200")&&
                    (umC.toLowerCase().equals("l")||(umC.toLowerCase().equals("kg")&&massaC>0))) {
                //start gen_vasi_vinari_mov
                for(int i=0;i<lista_table_vascaC_deri.size();i++){
                    int flg_invio_sian=0;
                    if(lista_table_vascaC_deri.get(i).getColumn_invio()){
                        flg_invio_sian=1;
                    }
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(azienda,sotto_az,"@id_mov",
                            lista_table_vascaC_deri.get(i).getColumn_id()+"","0","DR"
                            ,prodotto,lista_table_vascaC_deri.get(i).getColumn_qtaL()+""
                            ,icqrf, cod_committente, flg_invio_sian+"");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
                //end gen_vasi_vinari_mov
            }
        }


        //check id sian
        if (Integer.parseInt(check_idSian_deri.getText().trim())>0) {
            lastID.add(false);// LAST_INSERT_ID()
            tipoSQL.add("update");
            boolean er=check_idSian_deri.isSelected();
            String hj= "UPDATE c_operazioni SET invio_sian_id=";
            if(er){
                hj=hj+Integer.parseInt(check_idSian_deri.getText())+",invio_sian_data='"+ LocalDate.now().toString()+"' ";
            }else if ((!er)&&(!controlIfChangeDate)){
                hj=hj+Integer.parseInt(check_idSian_deri.getText())+",invio_sian_data='"+ LocalDate.now().toString()+"' ";
            } else if ((!er)&&(controlIfChangeDate)){
                hj=hj+"0,invio_sian_data='0000-00-00' ";
            }

            // Targets the new row through @id_oper, since the edited row was deleted earlier in
            // the same batch.
            hj=hj+"WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
        }
        // Each docsMX entry is split on '|': 0 sigla, 1 serie, 2 numero, 3 date, 4 movement type,
        // 5 causale, 6 magazzino. Numbers go through parseDouble and floor, so '3.0' becomes 3;
        // the date is rebuilt from characters 0-3, 5-6 and 8-9 joined with '-'.
        for (int i = 0; i < docsMX.size(); i++) {

            String[] a = docsMX.get(i).trim().split("\\|");
            String sigla = a[0];
            int serie =(int) Math.floor(Double.parseDouble(a[1]));
            int numero =(int) Math.floor(Double.parseDouble(a[2]));
            int causale =(int) Math.floor(Double.parseDouble(a[5]));
            int magazzino =(int) Math.floor(Double.parseDouble(a[6]));
            String anno = a[3].substring(0, 4);
            String mese = a[3].substring(5, 7);
            String gg = a[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = a[4];
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla,
                    serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }
        // The whole batch goes in one request; the reply is left in wd.labelWord for salva and
        // lancio to test for '#ERR'.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        wd.labelWord=data_select;

    }

//**************************************************************************0************************************       
    
      private void insert_updateback(String data_oper,String tipovinoS,String tipovinoC,String capacitaS,String capacitaC,
              String stato_fisicoS,String stato_fisicoC,String num_protS,String ente_certS,String data_idoS,double qtaS,double qtaC,
              String num_protC,String ente_certC,String data_idoC,String note,String esonero_deroga,String data_doc_giust,String num_doc_giust,
              String titolo_alcol_totS,String titolo_alcol_potS,String titolo_alcol_effS,String titolo_alcol_totC,String titolo_alcol_potC,String titolo_alcol_effC,
              String perc_igpS,String perc_igpC,String tenore_zuccheroS,String tenore_zuccheroC) 
              throws JSONException, IOException, FileNotFoundException, URISyntaxException  {
          //---------------------------------------------------------------------------//
          // DEFINIZIONE VARIABILI 
          //---------------------------------------------------------------------------//
          HashMap map_param = FXMLDocumentController.util.getParameters();
          // Builds the same DR batch as insert_update, with the same statement order and row
          // estimate, and sends it. When getMXProdottoFromProdotto returns exactly '#ERR' for a
          // bulk movement, it returns without sending and without setting wd.labelWord.
          Boolean.parseBoolean(map_param.get("SIAN_INVIO_VASI").toString());
          List <String>tipoSQL = new ArrayList<String>();
          List <String>strSQL = new ArrayList<String>();
          List <Integer>lenghtBidimensionalArray = new ArrayList<Integer>();
          List <Boolean> lastID = new ArrayList<Boolean>();
          String data_select="";
          String[][] tipo_ins=null;
          String[][] valore=null;
          int i=0;
          //---------------------------------------------------------------------------//
          
          tipoSQL = new ArrayList<String>();
          strSQL = new ArrayList<String>();
          lenghtBidimensionalArray = new ArrayList<Integer>();
          lastID = new ArrayList<Boolean>();
          //test se UM è KG e massa volumica è maggiore di 0 
            String categoriaS = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(tipovinoS);
            String umS = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoriaS);
            int countS = 0;
            double massaS = 0;
            if(umS.toLowerCase().equals("l")){
                countS+=3;
            }else{
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(tipovinoS);
                JSONArray jsonArray = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            //LEGGE LA MASSA VOLUMICA DEL PRODOTTO
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(j);
                        massaS = jsonObj.getDouble("sian_massa_volumica");
                    }
        //STABILISCE SE FARE IL COUNT DI TABELLA AGGIUNTIVA        
                if(massaS>0){
                    countS+=3;
                }else{
                    countS+=1;
                }
            }
                
            int countC = 0;
            double massaC = 0;
            String categoriaC = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(tipovinoC);
            String umC = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoriaC);
            if(umC.toLowerCase().equals("l")){
                countC+=3;
            }else{
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(tipovinoC);
                JSONArray jsonArray = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            //LEGGE LA MASSA VOLUMICA DEL PRODOTTO
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(j);
                        massaC = jsonObj.getDouble("sian_massa_volumica");
                    }
        //STABILISCE SE FARE IL COUNT DI TABELLA AGGIUNTIVA        
                if(massaC>0){
                    countC+=3;
                }else{
                    countC+=1;
                }
            }
            
          HashMap parameters = FXMLDocumentController.util.getParameters();
          parameters.get("MEXAL_COLLEGAMENTO").toString();
          parameters.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
          int NUM_ROW_TABLE=0;
          int countcheck = 0;
          if(Integer.parseInt(check_idSian_deri.getText().toString().trim())>0){
            countcheck=1;
          }
          
          int add_row = 0;
          if(flag_modifica){
            add_row=5;
          }else{
            add_row=4;
          }
          // Same row estimate as insert_update: 4 or 5, plus the SIAN, vessel, lot and document
          // rows.
          NUM_ROW_TABLE = add_row+countcheck+(countS*lista_table_vascaS_deri.size())+(lista_table_vascaC_deri.size()*countC)+(lista_table_lottoS_deri.size()*4)+(lista_table_lottoC_deri.size()*4)+(docsMX.size());
          tipo_ins = new String [NUM_ROW_TABLE][35];
          valore = new String[NUM_ROW_TABLE][35];
          
          if(flag_modifica){
          strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected+"");
          tipoSQL.add("delete");lastID.add(false);
          tipo_ins[i][0] = "";valore[i][0] = "";
          lenghtBidimensionalArray.add(0); i++;
          }
          
          FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"DR",data_oper,"0","0","0","0","0","","","","","","","","","","","","","","","","","0",FXMLDocumentController.GLOBAL_CODCOMM,
                                                esonero_deroga,note,"1","",data_doc_giust,num_doc_giust,"0","","","","");
          strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
          tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
          lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
          lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
          tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
          valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);

          // Index i moves past the c_operazioni row before the SET @id_oper row is placed, then
          // again after it.
          i++;tipoSQL.add("insert");strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");lastID.add(false);lenghtBidimensionalArray.add(0);tipo_ins[i][0] = "";valore[i][0] = "";i++;
          
          for(int j=0; j<lista_table_lottoS_deri.size(); j++){
          //  ------------ INIZIO TABELLA MOVIMENTI ------------  //SOTTRAZIONE GIORNALIERA DAL POOL DEI LOTTI
                     azienda        = FXMLDocumentController.GLOBAL_AZIENDA ;
                     sotto_az       = FXMLDocumentController.GLOBAL_SOTTOAZZ ;
                     id_oper        = "@id_oper" ;
                     tipo_mov       = "S" ;
                     prodotto       = tipovinoS ;
                     num_prot_ido   = num_protS ;
                     n_confez       = lista_table_lottoS_deri.get(j).getColumn_qta()+"" ;
                     volume         = capacitaS+"" ;
                     // Negative litres for S lots: bottles times capacitaS.
                     qta            = (-1*(lista_table_lottoS_deri.get(j).getColumn_qta()*Double.parseDouble(capacitaS)))+"" ;
                     litri          = (-1*(lista_table_lottoS_deri.get(j).getColumn_qta()*Double.parseDouble(capacitaS)))+"" ;
                     stato_fisico   = stato_fisicoS ;
                     icqrf          = FXMLDocumentController.GLOBAL_ICQRF ;
                     prod_stato     = "B" ;
                     ente_cert      = ente_certS ;
                     data_ido       = data_idoS ;
                     cod_committente= FXMLDocumentController.GLOBAL_CODCOMM;
                     titolo_alcol_tot=titolo_alcol_totS;
                     titolo_alcol_pot=titolo_alcol_potS;
                     titolo_alcol_eff=titolo_alcol_effS;
                     perc_igp = perc_igpS;
                     tenore_zucchero = tenore_zuccheroS;
                     cod_prod_mx = lista_table_lottoS_deri.get(j).getColumn_prodottomexal();
                     //-------------------------------------------------------------------------//
                     FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az,id_oper,tipo_mov,prodotto,num_prot_ido,ente_cert,
                                    data_ido,volume,qta,litri,stato_fisico,icqrf,prod_stato,n_confez,cod_committente,cod_prod_mx,gg_invecchiamento,
                                    perc_igp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,tenore_zucchero,"","","","","");
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                     lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                     tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);i++;
                     lastID.add(false);tipoSQL.add("insert");strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");lenghtBidimensionalArray.add(0);
                     tipo_ins[i][0] = "";valore[i][0] = "";i++;
                     
                     FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",azienda,sotto_az,lista_table_lottoS_deri.get(j).getColumn_lotto(),
                             (-1.0*(lista_table_lottoS_deri.get(j).getColumn_qta()))+"",icqrf,cod_prod_mx,cod_committente);
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                     lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                     tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);i++;
                     //------------ INIZIO TABELLA_ETICHETTE ------------ //
                   if(!lista_table_lottoS_deri.get(j).getColumn_serie().equals("")){
                     azienda        = FXMLDocumentController.GLOBAL_AZIENDA;
                     sotto_az       = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                     id_ido         = "0";
                     id_mov         = "@id_mov";
                     prodotto       = tipovinoS;
                     cod_lotto      = lista_table_lottoS_deri.get(j).getColumn_lotto();
                     data_mov       = data_oper;
                     fascette_serie = lista_table_lottoS_deri.get(j).getColumn_serie();
                     fascette_tot   = lista_table_lottoS_deri.get(j).getColumn_tot();
                     fascette_da    = lista_table_lottoS_deri.get(j).getColumn_da();
                     fascette_a     = lista_table_lottoS_deri.get(j).getColumn_a();
                     icqrf          = FXMLDocumentController.GLOBAL_ICQRF;
                     capacita       = capacitaS;
                     cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
                     if(fascette_a.equals("")){fascette_a="0";}
                     if(fascette_da.equals("")){fascette_da="0";}
                     if(fascette_tot.equals("")){fascette_tot="0";}
                     //-------------------------------------------------------------------------//
                     FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(azienda,sotto_az,id_ido,id_mov,prodotto,cod_lotto,
                                                                          data_mov,fascette_serie,fascette_tot,fascette_da,fascette_a,icqrf,
                                                                          capacita,cod_committente);
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                     lastID.addAll(FXMLDocumentController.sqlUtil.lastID);tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                     i++;
                   }   
          }
        
        if(stato_fisicoS.equals("1")||stato_fisicoS.equals("")){      
        String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(tipovinoS);
        String cod_prod_mx = "";
        
        // Only the exact text '#ERR' counts as failure here; any other reply is used as the MX
        // code.
        if(!res.equals("#ERR")){
          cod_prod_mx = res;
        }else{//TODO ERRORE ;
          return;
        }
        
          //  ------------ INIZIO TABELLA MOVIMENTI ------------  //SOTTRAZIONE GIORNALIERA DAL POOL DEI LOTTI
                     azienda        = FXMLDocumentController.GLOBAL_AZIENDA ;
                     sotto_az       = FXMLDocumentController.GLOBAL_SOTTOAZZ ;
                     id_oper        = "@id_oper" ;
                     tipo_mov       = "S" ;
                     prodotto       = tipovinoS ;
                     num_prot_ido   = num_protS ;
                     n_confez       = "0" ;
                     volume         = capacitaS+"" ;
                     qta            = (-1*qtaS)+"" ;
                     litri          = (-1*qtaS)+"" ;
                     stato_fisico   = stato_fisicoS ;
                     icqrf          = FXMLDocumentController.GLOBAL_ICQRF ;
                     prod_stato     = "B" ;
                     ente_cert      = ente_certS ;
                     data_ido       = data_idoS ;
                     cod_committente= FXMLDocumentController.GLOBAL_CODCOMM;
                     titolo_alcol_tot=titolo_alcol_totS;
                     titolo_alcol_pot=titolo_alcol_potS;
                     titolo_alcol_eff=titolo_alcol_effS;
                     perc_igp = perc_igpS;
                     tenore_zucchero = tenore_zuccheroS;
            
                     FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az,id_oper,tipo_mov,prodotto,num_prot_ido,ente_cert,
                                    data_ido,volume,qta,litri,stato_fisico,icqrf,prod_stato,n_confez,cod_committente,cod_prod_mx,gg_invecchiamento,
                                    perc_igp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,tenore_zucchero,"","","","","");
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                     lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                     tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                     
                     i++;tipoSQL.add("insert");strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");lastID.add(false);lenghtBidimensionalArray.add(0);
                     tipo_ins[i][0] = "";valore[i][0] = "";i++; 
                     
               //SOTTO-SOTTRAZIONE GIORNALIERA DAI VASI
            //Genera il movimento per sottrarre dalla vasca
            
                if(!(categoriaS.equals("01")||categoriaS.equals("02")||categoriaS.equals("03")||categoriaS.equals("200"))){//Solo se è "altro"
                    if(umS.toLowerCase().equals("l")||(umS.toLowerCase().equals("kg")&&massaS>0)){
                        for (int j = 0; j < lista_table_vascaS_deri.size(); j++) {
                            int flg_invio_sian = 0;

                            if(lista_table_vascaS_deri.get(j).getColumn_invio()){
                                flg_invio_sian = 1;
                            }
                                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(azienda, sotto_az,
                                        "@id_mov", lista_table_vascaS_deri.get(j).getColumn_id()+"",
                                        "0", "DR", prodotto, (-1.0*lista_table_vascaS_deri.get(j).getColumn_qtaL())+"",
                                        icqrf, cod_committente, flg_invio_sian+"");
                                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                                tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                                i++;
                        }
                    }
                }

        }       
          // C lots: positive litres, and the bottle count as the lot quantity.
          for(int w=0; w<lista_table_lottoC_deri.size(); w++){
          //  ------------ INIZIO TABELLA MOVIMENTI ------------ //ADDIZIONE GIORNALIERA DAL POOL DEI LOTTI
                     azienda        = FXMLDocumentController.GLOBAL_AZIENDA ;
                     sotto_az       = FXMLDocumentController.GLOBAL_SOTTOAZZ ;
                     id_oper        = "@id_oper" ;
                     tipo_mov       = "C" ;
                     prodotto       = tipovinoC ;
                     num_prot_ido   = num_protC ;
                     n_confez       = lista_table_lottoC_deri.get(w).getColumn_qta()+"" ;
                     volume         = capacitaC+"" ;
                     qta            = (lista_table_lottoC_deri.get(w).getColumn_qta()*Double.parseDouble(capacitaC))+"" ;
                     litri          = (lista_table_lottoC_deri.get(w).getColumn_qta()*Double.parseDouble(capacitaC))+"" ;
                     stato_fisico   = stato_fisicoC ;
                     icqrf          = FXMLDocumentController.GLOBAL_ICQRF ;
                     prod_stato     = "F" ;
                     ente_cert      = ente_certC ;
                     data_ido       = data_idoC ;
                     cod_committente= FXMLDocumentController.GLOBAL_CODCOMM;
                     titolo_alcol_tot=titolo_alcol_totC;
                     titolo_alcol_pot=titolo_alcol_potC;
                     titolo_alcol_eff=titolo_alcol_effC;
                     cod_lotto = lista_table_lottoC_deri.get(w).getColumn_lotto();
                     perc_igp = perc_igpC;
                     tenore_zucchero = tenore_zuccheroC;
                     cod_prod_mx = lista_table_lottoC_deri.get(w).getColumn_prodottomexal();
                     //-------------------------------------------------------------------------//
                     FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az,id_oper,tipo_mov,prodotto,num_prot_ido,ente_cert,
                                    data_ido,volume,qta,litri,stato_fisico,icqrf,prod_stato,n_confez,cod_committente,cod_prod_mx,gg_invecchiamento,
                                    perc_igp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,tenore_zucchero,"","","","","");
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                     lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                     tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);i++;
                     lastID.add(false);tipoSQL.add("insert");strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");lenghtBidimensionalArray.add(0);
                     tipo_ins[i][0] = "";valore[i][0] = "";i++;
                     
                     FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",azienda,sotto_az,lista_table_lottoC_deri.get(w).getColumn_lotto(),
                             n_confez,icqrf,cod_prod_mx,cod_committente);
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                     lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                     tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);i++;
                     //------------ INIZIO TABELLA_ETICHETTE ------------ //
                     
                 if(!lista_table_lottoC_deri.get(w).getColumn_serie().equals("")){
                     azienda        = FXMLDocumentController.GLOBAL_AZIENDA;
                     sotto_az       = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                     id_ido         = "0";
                     id_mov         = "@id_mov";
                     prodotto       = tipovinoS;
                     cod_lotto      = lista_table_lottoC_deri.get(w).getColumn_lotto();
                     data_mov       = data_oper;
                     fascette_serie = lista_table_lottoC_deri.get(w).getColumn_serie();
                     fascette_tot   = lista_table_lottoC_deri.get(w).getColumn_tot();
                     fascette_da    = lista_table_lottoC_deri.get(w).getColumn_da();
                     fascette_a     = lista_table_lottoC_deri.get(w).getColumn_a();
                     icqrf          = FXMLDocumentController.GLOBAL_ICQRF;
                     capacita       = capacitaS;
                     cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
                     if(fascette_a.equals("")){fascette_a="0";}
                     if(fascette_da.equals("")){fascette_da="0";}
                     if(fascette_tot.equals("")){fascette_tot="0";}
                     //-------------------------------------------------------------------------//
                     FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(azienda,sotto_az,id_ido,id_mov,prodotto,cod_lotto,
                                                                          data_mov,fascette_serie,fascette_tot,fascette_da,fascette_a,icqrf,
                                                                          capacita,cod_committente);
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                     lastID.addAll(FXMLDocumentController.sqlUtil.lastID);tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[25]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[25]);
                     i++;   
                 }
          }
            
          if(stato_fisicoC.equals("1")||stato_fisicoC.equals("")){   
          String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(tipovinoC);
          String cod_prod_mx = "";

          if(!res.equals("#ERR")){
          cod_prod_mx = res;
          }else{//TODO ERRORE ;
               return;
          }
              
              //  ------------ INIZIO TABELLA MOVIMENTI ------------ //ADDIZIONE GIORNALIERA DAL POOL DEI LOTTI
                     azienda        = FXMLDocumentController.GLOBAL_AZIENDA ;
                     sotto_az       = FXMLDocumentController.GLOBAL_SOTTOAZZ ;
                     id_oper        = "@id_oper" ;
                     tipo_mov       = "C" ;
                     prodotto       = tipovinoC ;
                     num_prot_ido   = num_protC ;
                     n_confez       = "0" ;
                     volume         = capacitaC+"" ;
                     qta            = (qtaC)+"" ;
                     litri          = (qtaC)+"" ;
                     stato_fisico   = stato_fisicoC ;
                     icqrf          = FXMLDocumentController.GLOBAL_ICQRF ;
                     prod_stato     = "F" ;
                     ente_cert      = ente_certC ;
                     data_ido       = data_idoC ;
                     cod_committente= FXMLDocumentController.GLOBAL_CODCOMM;
                     titolo_alcol_tot=titolo_alcol_totC;
                     titolo_alcol_pot=titolo_alcol_potC;
                     titolo_alcol_eff=titolo_alcol_effC;
                     perc_igp = perc_igpC;
                     tenore_zucchero = tenore_zuccheroC;
                     //-------------------------------------------------------------------------//
                     FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az,id_oper,tipo_mov,prodotto,num_prot_ido,ente_cert,
                                    data_ido,volume,qta,litri,stato_fisico,icqrf,prod_stato,n_confez,cod_committente,cod_prod_mx,gg_invecchiamento,
                                    perc_igp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,tenore_zucchero,"","","","","");
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                     lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                     tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);i++;
                     
                     lastID.add(false);tipoSQL.add("insert");strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");lenghtBidimensionalArray.add(0);
                     tipo_ins[i][0] = "";valore[i][0] = "";i++;

               

            
                if(!(categoriaC.equals("01")||categoriaC.equals("02")||categoriaC.equals("03")||categoriaC.equals("200"))){//Solo se è "altro"
                      if(umC.toLowerCase().equals("l")||(umC.toLowerCase().equals("kg")&&massaC>0)){
                        for (int j = 0; j < lista_table_vascaC_deri.size(); j++) {
                            int flg_invio_sian = 0;

                            if(lista_table_vascaC_deri.get(j).getColumn_invio()){
                                flg_invio_sian = 1;
                            }
                                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(azienda, sotto_az,
                                        "@id_mov", lista_table_vascaC_deri.get(j).getColumn_id()+"",
                                        "0", "DR", prodotto, (lista_table_vascaC_deri.get(j).getColumn_qtaL())+"",
                                        icqrf, cod_committente, flg_invio_sian+"");
                                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                                tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                                i++;
                        }
                      }
              }
              
          }
          // Same three-way SIAN update as in insert_update.
          if(Integer.parseInt(check_idSian_deri.getText().trim())>0){
          lastID.add(false);tipoSQL.add("update");
          boolean selected = check_idSian_deri.isSelected();
          String updateSql= "UPDATE c_operazioni SET invio_sian_id=";
          if(selected){
            updateSql= updateSql+Integer.parseInt(check_idSian_deri.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
          }else if(!selected && !controlIfChangeDate){
            updateSql= updateSql+Integer.parseInt(check_idSian_deri.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
          }else if(!selected && controlIfChangeDate){
            updateSql= updateSql+"0,invio_sian_data='0000-00-00' ";
          }
          updateSql=updateSql+"WHERE id=@id_oper";
          strSQL.add(updateSql);
          lenghtBidimensionalArray.add(0);tipo_ins[i][0] = "";valore[i][0] = "";i++;
          }
          /*PARTE DEDICATA ALL'INSERIMENTO DEI DOCUMENTI MEXAL*/
          for (int j = 0; j < docsMX.size(); j++) {
              String[] fields = docsMX.get(j).trim().split("\\|");
              String sigla = fields[0];
              int num_serie = (int)Math.floor(Double.parseDouble(fields[1]));
              int num_doc_prot = (int)Math.floor(Double.parseDouble(fields[2]));
              int causale_mov = (int)Math.floor(Double.parseDouble(fields[5]));
              int num_deposito = (int)Math.floor(Double.parseDouble(fields[6]));

              String anno = fields[3].substring(0, 4);
              String mese = fields[3].substring(5, 7);
              String gg = fields[3].substring(8, 10);
              String data_doc_prot = anno+"-"+mese+"-"+gg;
              String tipo_mov = fields[4];
                 FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                         "@id_oper", sigla, num_serie + "", num_doc_prot + "", data_doc_prot, causale_mov + "", num_deposito + "",
                         "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);

                 strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                 lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                 tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);i++;
          }
     //---------------------------------------------------------------------------//
          // ESEGUE QUERY 
          //---------------------------------------------------------------------------//
                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                  // The reply is left in wd.labelWord for the caller to test.
                  data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                
                  wd.labelWord=data_select;
 
    }

      //RICARICA LA LISTA DELLE OPERAZIONI DR
      public void refreshLista() throws JSONException{
        // Reloads DR operations for the table, passing WBS_SHOW_LISTE_OPERAZIONI negated to
        // refreshListaOperazioni; the field is replaced by the returned list, which is then set on
        // the table.
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("DR",-WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
        
      }
}
