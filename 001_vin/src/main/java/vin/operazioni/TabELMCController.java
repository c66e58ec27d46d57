/*
 * Records and edits cellar operations of code "EL": one product taken out of vessels (table_1,
 * backed by lista_1) and one product put into vessels (table_2, backed by lista_2). initialize
 * reads the parameter map, binds the columns and installs edit handlers that convert between
 * litres and kilograms and check stock or free-space limits; the two product fields open a search
 * dialog on their first typed character. Saving runs btnSalvaMovimento, then lancio, then salva
 * (validation and optional external documents), then insert_update, which sends one batch of SQL
 * to the server. modificaMovimentazione loads a stored operation through modifica, and
 * btnEliminaMovimento removes one through elimina. The shared state is flag_modifica,
 * idRowSelected, docsMX and wd.labelWord, which carries results and "#ERR" messages from the
 * worker task to its end notification.
 */
package vin.operazioni;

import static vin.Wbs.openTabs;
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
import javafx.scene.layout.Pane;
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
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.Utility;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.AnagProdottiController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

public class TabELMCController implements Initializable {

    /**
     * Built once, when the controller is created, from the global context values, and used as the
     * prefix of the openTabs keys. The registry tab opened from here is therefore tracked per
     * context. Later changes to the globals do not change this key.
     */
    String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM + GLOBAL_MAGAZZINO;

    @FXML
    private AnchorPane anchormaster;

    /**
     * Outgoing vessel rows shown in table_1. salva sums their litres and kilograms, and
     * insert_update writes them with negated quantities. btnAggiungi2 also reads them to offer
     * emptied vessels for the incoming side.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_metodope = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Filled by riempiEsoneroDeroga, with a leading null entry so that no code can be selected. It
     * backs cmbx_esoneroderoga.
     */
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();

    /**
     * Identifier strings of the external documents used by the current save. salva creates a new
     * list each time. Each entry is split on "|" in insert_update and linked to the new operation,
     * and the list size also counts toward the batch row total.
     */
    List<String> docsMX = null;
    /**
     * Id of the c_operazioni row being edited, or 0 for a new operation. resetta sets it to 0 and
     * modifica sets it. salva passes it to the document numbering and creation calls, and
     * btnSalvaMovimento uses it for the date comparison.
     */
    int idRowSelected = 0;

    @FXML
    private Label label_Sian;

    @FXML
    private CheckBox check_idSian;
    @FXML
    private DatePicker dtp_dataoper;

    @FXML
    private TextArea note;

    @FXML
    private DatePicker dtp_datadocgiust;

    @FXML
    private TextField editText_numdocgiust;

    @FXML
    public TextField editText_prodotto2;
    @FXML
    private TextField editText_prodottodescr2;

    @FXML
    private TextField editText_titoloalcolpot2;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_esoneroderoga;

    @FXML
    private TextField editText_altrevarieta2;

    @FXML
    public TextField editText_prodotto1;
    @FXML
    private TextField editText_prodottodescr1;

    @FXML
    private TextField editText_titoloalcolpot1;

    @FXML
    private TextField editText_altrevarieta1;

    //VASCHE
    //SCARICO
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codice1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizione1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;

    //CARICO
    @FXML
    private TableView<ColumnTablePoolCompleta> table_2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codice2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizione2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;

    /*CODE LIST*/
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

    /*FINE CODE LIST*/
    public boolean flag_modifica = false;
    /**
     * Loaded from the parameter map in initialize. When true, the quantity edit handlers enforce
     * the stock and residual limits and the stock and residual columns stay visible. Several
     * methods read their own local copy from the parameters instead of this field.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * When true, a kilogram value derived from litres is passed through util.RoundUpCeiling, both
     * in the edit handlers and when modifica reloads rows.
     */
    boolean KG_ROUNDUP = false;
    /**
     * refreshLista replaces this reference with a new list rather than refilling it, so the table
     * has to be bound to it again after each replacement.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    /**
     * A new WorkIndicatorDialog is assigned for each background task. The shown code writes
     * results and "#ERR:" messages into its labelWord and sets the field back to null in the end
     * notification.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Set by lancio from the overwrite confirmation and read by salva on the worker thread. It is
     * true only when an edit is being saved, RICHIESTA_DOCMEXAL_MODIFICA is on and the user
     * pressed OK.
     */
    boolean flg_richiestamodificamexaldoc = false;
    /**
     * Read from the parameters in initialize. refreshLista passes its negated value to
     * refreshListaOperazioni.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    /**
     * Set by btnSalvaMovimento before every save. insert_update reads it: true, with the Sian
     * checkbox unticked, resets invio_sian_id to 0 and its date to '0000-00-00'.
     */
    boolean controlIfChangeDate = false;

    /**
     * Opens the product registry for the incoming product code. If a tab is already registered
     * under chiave + "AnagProdotti.fxml", its content is reloaded so that a new controller
     * receives this code, and that tab is selected. Otherwise a new tab is created and registered.
     * An empty field does nothing.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {

        String prodotto = editText_prodotto2.getText();
        if (!prodotto.equals("")) {

            // The key is the same one btnActionModificaProdotto uses, so both buttons share a
            // single registry tab per context.
            Tab er = openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                //aggiorno il tab
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                // Loading again replaces the previous content and its controller. Whatever the old
                // registry view held is discarded in favour of a fresh view for this product.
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
                // Assumes the TabPane is the grandparent of anchormaster. Any other layout makes
                // this cast throw ClassCastException, which propagates out of the handler.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                // Registering the tab makes the next call reuse it. The close handler removes the
                // key again, so after a close the next call builds a new tab.
                openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });

            }
        }
    }

    /**
     * Same flow as btnActionModificaProdotto2, but for the outgoing product code in
     * editText_prodotto1.
     */
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {

        String prodotto = editText_prodotto1.getText();
        if (!prodotto.equals("")) {

            Tab er = openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                //aggiorno il tab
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
                openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        openTabs.remove(chiave+"AnagProdotti.fxml");
                    }
                });

            }
        }
    }

    /**
     * Commit handler for the outgoing kilogram column. It looks up the product's unit through its
     * category and the volumic mass from its Sian data, then derives the other unit. With unit
     * "kg" and 0 < massa < 99 the conversion divides or multiplies by massa and rounds to 3
     * decimals; otherwise both units take the same number. Example: massa 1.25 and 100 kg give
     * 80.0 L. A limit check can reject the edit with a toast, and then the row is left unchanged.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        // Whether the vessel is a group vessel. For group vessels the stock limit below is
        // skipped.
        boolean flg_gruppoVaso = util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        // With an empty product code no lookups run: um stays "" and massa stays 0. The value is
        // then stored unconverted and the limit check is skipped.
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            // A reply containing "#ERR" leaves massa at 0, which disables the conversion.
            // Otherwise massa takes the value of the last array element, and an empty array also
            // leaves it at 0.
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;

        // The branch is chosen by the column header text, case-insensitively: a header containing
        // "kg" means the typed value is kilograms; any other header means litres.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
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
            qtaL = t.getNewValue();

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

        // The limit applies only to a new operation (flag_modifica false) with GESTIONE_VASCHE on,
        // a non-group vessel, and a unit that converts ("kg" with massa > 0, or "l"). It compares
        // litres with the vessel's stock. Example: stock 200 L, massa 1.25 and 300 kg typed give
        // 240 L, so the edit is rejected.
        if (flag_modifica == false) {

            if (GESTIONE_VASCHE == true) {
                if (flg_gruppoVaso == false) {
                    if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                        double fr = (giacenza);
                        // Litres equal to the stock are allowed, so a vessel can be emptied
                        // completely. btnAggiungi2 relies on that exact equality.
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            toast.startToast(error, "ERRORE", "ERRORE");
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

        // The derived unit is written after the typed value has been stored. In the litre branch,
        // the kg value set above is overwritten with the converted and possibly rounded-up figure.
        if (nomeColonna.toLowerCase().contains("kg")) {

            d.setColumn_qtaL(qtaL);

        } else {
            // Rounding up applies only to kilograms derived from litres. Kilograms typed by the
            // user are kept as entered.
            if (KG_ROUNDUP == true) {
                qtaKg = util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);

        }

    }

    /**
     * Commit handler for the outgoing litre column. It mirrors scaricoControlloKg, with the same
     * conversion and the same stock limit, but stores the accepted value with setColumn_qtaL.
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
        double massa = 0.0;
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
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
            qtaL = t.getNewValue();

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

        // Same gate as in scaricoControlloKg: only new operations with GESTIONE_VASCHE on, a
        // non-group vessel and a convertible unit are checked against the stock.
        if (flag_modifica == false) {

            if (GESTIONE_VASCHE == true) {
                if (flg_gruppoVaso == false) {
                    if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                        double fr = (giacenza);
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            toast.startToast(error, "ERRORE", "ERRORE");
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

        if (nomeColonna.toLowerCase().contains("kg")) {

            d.setColumn_qtaL(qtaL);

        } else {
            if (KG_ROUNDUP == true) {
                qtaKg = util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * Commit handler for the incoming litre column. It converts units like the outgoing handlers,
     * but checks the litres against the vessel's free space instead of its stock, and it has no
     * group-vessel exception.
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
        double massa = 0.0;
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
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
            qtaL = t.getNewValue();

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

        // For a new operation with GESTIONE_VASCHE on and a convertible unit, the litres must not
        // exceed the residual bound computed below. In every other case the value is stored
        // directly.
        if (flag_modifica == false) {

            if (GESTIONE_VASCHE == true) {

                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {

                    // The bound is the row's residuo times 100, rounded to 3 decimals. Example:
                    // residuo 12.5 gives 1250.0, so 1300 L is rejected and 1250 L accepted.
                    double fr = (residuo * 100);
                    fr = util.MyMathRound(fr, 3);
                    if (((qtaL <= fr))) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        toast.startToast(error, "ERRORE", "ERRORE");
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

        if (nomeColonna.toLowerCase().contains("kg")) {

            d.setColumn_qtaL(qtaL);

        } else {
            if (KG_ROUNDUP == true) {
                qtaKg = util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * Commit handler for the incoming kilogram column. It performs the same conversion and
     * residual check as caricoControlloL, but stores the accepted value with setColumn_qtaKg.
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
        double massa = 0.0;
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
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
            qtaL = t.getNewValue();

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

            if (GESTIONE_VASCHE == true) {

                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {

                    // Same bound as in caricoControlloL: residuo times 100, rounded to 3 decimals,
                    // compared with the derived litres rather than the typed kilograms.
                    double fr = (residuo * 100);
                    fr = util.MyMathRound(fr, 3);
                    if (((qtaL <= fr))) {

                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        toast.startToast(error, "ERRORE", "ERRORE");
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
            if (KG_ROUNDUP == true) {
                qtaKg = util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);

        }

    }

    /**
     * Deletes the selected operation after a confirmation. Nothing happens without a selection.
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
            // Only the exact text PROCEDI, after trimming, starts the deletion. Cancel or any
            // other text leaves the operation untouched.
            if (resultim.isPresent() && (resultim.get().trim().trim().equals("PROCEDI"))) {
                lancioElimina(oper);
            }
        }

    }

    /**
     * Opens the PDF manual with the desktop's default application. The path is built from the
     * working directory and the separator returned by util.getPathSO. On platforms without Desktop
     * support nothing happens, and any failure, such as a missing file, is shown in an error
     * alert.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {

        try {
            if (Desktop.isDesktopSupported()) {
                String br = util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                // Example: with separator "/" and working directory W, the path becomes
                // W/doc/manuale_cert.pdf.
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Puts the tab back into new-entry state: both product fields are unlocked, the Sian controls
     * and the form are cleared, and the operation list is reloaded.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();

        } catch (Exception ex) {

        }

    }

    /**
     * Opens the modal search dialog set to operation code "EL" and shows its result in the
     * operation list. An empty result reloads the default list, a reply with "#ERR:" is shown as
     * an error, and otherwise each JSON row becomes a list entry. The form is cleared afterwards,
     * except when a row fails to parse.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {

        try {

            FXMLLoader loader
                    = new FXMLLoader(getClass()
                            .getResource("/vin/view/RicercaStampaOperazione.fxml"));

            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader
                    .load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller
                    = (RicercaStampaOperazioneController) loader.getController();

            controller.setOperazione("EL");

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            // Read after showAndWait returns, so the dialog has already closed and set its result.
            String resultJSON = controller.getResult();

            if (resultJSON.equals("")) {

                refreshLista();

            } else {
                String r = "";
                // The old entries are cleared before parsing. A row that fails to parse shows an
                // alert and returns at once, leaving the list partly filled and the form as it
                // was.
                if (!resultJSON.contains("#ERR:")) {
                    lista_operazioni.clear();
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(resultJSON);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // The stored year-month-day date is reordered to day-month-year for
                            // display.
                            String currentDate = util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(
                                    new ColumnTableOperazioniCantina(false, rec.getInt("id"),
                                            currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));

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
     * Runs elimina on the work-indicator task. The end notification decides from labelWord alone:
     * any "#ERR" text is shown as an error; otherwise the form, the product locks, flag_modifica
     * and the Sian controls are reset, the list is reloaded and a success toast appears.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd
                = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        // The success path leaves the tab in the same state as btnNuovaOperazione and also clears
        // flag_modifica explicitly.
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    resetta();
                    editText_prodotto1.setEditable(true);
                    editText_prodotto2.setEditable(true);
                    flag_modifica = false;

                    clearCampi();
                    refreshLista();

                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);

                    toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
            // The field is cleared after either branch, so the next task gets a new dialog.
            wd = null;
        });
        wd
                .exec("123",
                        inputParam -> {

                            try {
                                // Any exception from elimina is turned into an "#ERR:" message so
                                // that the end notification reports it. The boolean returned by
                                // elimina is not used.
                                int id_delete = oper.getColumn_id();
                                elimina(id_delete);
                            } catch (Exception ex) {
                                wd.labelWord = "#ERR:" + ex.toString();
                                Logger
                                        .getLogger(ConfStampaPrevisioniController.class
                                                .getName()).log(Level.SEVERE, null, ex);
                            }
                            return 1;
                        });

    }

    /**
     * Runs the save in the work-indicator task. When editing with RICHIESTA_DOCMEXAL_MODIFICA on,
     * the user is asked first whether to overwrite the MX documents; a cancel clears
     * flg_richiestamodificamexaldoc. On success the form is cleared and the list
     * reloaded.
     */
    private void lancio() {

        // The parameter map must contain RICHIESTA_DOCMEXAL_MODIFICA. A missing key makes toString
        // throw NullPointerException, which none of the catch clauses below handles.
        try {
            HashMap lis = util.getParameters();
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());

            // The question is asked only when an existing operation is saved with the parameter
            // on. New operations, and saves with the parameter off, always set the flag to false,
            // and salva then decides on its own to create documents.
            if ((flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA)) {

                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                if (result.isPresent()
                        && result.get() == ButtonType.OK) {
                    flg_richiestamodificamexaldoc = true;
                } else {
                    flg_richiestamodificamexaldoc = false;
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }

            // The flag is fixed before the task starts, because salva reads it on the worker
            // thread and must not show dialogs there.
            wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        resetta();
                        editText_prodotto1.setEditable(true);
                        editText_prodotto2.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                        refreshLista();

                        toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class
                                .getName()).log(Level.SEVERE, null, ex);
                    }

                }
                wd = null;
            });
            // salva reports every problem by writing "#ERR:" into labelWord. Exceptions are caught
            // here and stored the same way, so the end notification above sees them all.
            wd
                    .exec("123",
                            inputParam -> {
                                //operation that takes time here
                                try {
                                    salva();
                                } catch (Exception ex) {
                                    wd.labelWord = "#ERR:" + ex.toString();
                                    Logger
                                            .getLogger(ConfStampaPrevisioniController.class
                                                    .getName()).log(Level.SEVERE, null, ex);
                                }
                                return 1;

                            });
        } catch (IOException ex) {
            Logger.getLogger(TabELMCController.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabELMCController.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabELMCController.class
                    .getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Entry point for saving. For an edit it may ask whether to give up the operation's
     * progressive number; in every branch, including a cancelled or wrongly answered prompt, it
     * still calls lancio.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {

        try {

            // Cleared on each save, so an earlier answer never carries over.
            controlIfChangeDate = false;
            // New operations skip the check and save with the flag false.
            if (flag_modifica == true) {
                String data_oper = "";
                LocalDate enddtp;
                enddtp = dtp_dataoper.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian.isSelected();
                // util.checkIFSameDate compares the picked date with the stored one. An empty date
                // picker passes "".
                boolean dater = util.checkIFSameDate(idRowSelected, data_oper);

                // The prompt appears only when the Sian checkbox is unticked and the date has
                // changed. Typing PROCEDI makes insert_update clear invio_sian_id and its date on
                // the saved row; any other answer keeps the id and sets its date to today.
                if (!trap && !dater) {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();

                    if (resultim.isPresent()) {
                        if ((resultim.get().trim().trim().equals("PROCEDI"))) {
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
     * Loads the selected operation into the form for editing. Nothing happens without a selection.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {

        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            // The work task hands the loading to the JavaFX thread and waits for it, since
            // clearCampi, resetta and the editable flags change controls.
            wd
                    = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;
            });
            wd
                    .exec("123",
                            inputParam -> {
                                //operation that takes time here
                                try {
                                    // The steps run in order on the JavaFX thread: lock the
                                    // product fields, clear the Sian controls and the form, reload
                                    // the list, then load the row. modifica resets the form again
                                    // itself and then sets flag_modifica.
                                    FutureTask<Void> caricamento = new FutureTask<>(() -> {
                                        editText_prodotto1.setEditable(false);
                                        editText_prodotto2.setEditable(false);
                                        clearCampi();
                                        resetta();
                                        refreshLista();
                                        // Stored before modifica runs. modifica calls resetta,
                                        // which sets this field to 0, and then restores it from
                                        // its argument.
                                        idRowSelected = oper.getColumn_id();
                                        modifica(idRowSelected);
                                        return null;
                                    });
                                    Platform.runLater(caricamento);
                                    // get blocks the worker thread until the loading on the JavaFX
                                    // thread has finished, so the end notification does not run
                                    // early. Exceptions from the loading are only logged here;
                                    // modifica reports its own errors through labelWord.
                                    caricamento.get();
                                } catch (Exception ex) {
                                    Logger
                                            .getLogger(TabCERTController.class
                                                    .getName()).log(Level.SEVERE, null, ex);
                                }
                                return 1;
                            });
        }
    }

    /**
     * Replaces the list with the operations of code "EL" from ricerca.refreshListaOperazioni. The
     * old list is emptied first, so any other reference to it, such as the one set by
     * btnRicercaOperazione, also becomes empty.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        // The parameter is the negated WBS_SHOW_LISTE_OPERAZIONI value read in initialize.
        lista_operazioni = ricerca.refreshListaOperazioni("EL", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the external documents linked to the selected operation, one per line, as sigla,
     * serie/numero and a day-month-year date. A reply with "#ERR:" is shown as it is.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList<String>();
                List<String> tipoSQL = new ArrayList<String>();
                List<Boolean> lastID = new ArrayList();
                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();
                lastID = new ArrayList();
                lastID.add(false);
                // The operation id is numeric and concatenated straight into the query.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");
                String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<String>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Each entry ends with "\n" so that every document starts a new line once
                        // the list is flattened.
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");

                    }

                    // List.toString wraps the entries in brackets and joins them with ", ".
                    // Stripping brackets and commas leaves the lines. Example: entries "A 1/5 D\n"
                    // and "B 1/6 D\n" become "[A 1/5 D\n, B 1/6 D\n]", then "A 1/5 D\n B 1/6 D"
                    // after trim. Any comma inside a value is removed as well.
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
     * Adds rows to the outgoing table for the product in editText_prodotto1. For a convertible
     * unit the user picks vessels in the vessel search dialog; otherwise one row without a vessel
     * is added, holding the product's total stock.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            String prodotto = editText_prodotto1.getText().trim();
            HashMap lis = util.getParameters();
            // GESTIONE_VASCHE is read again from the parameter map here instead of using the field
            // set in initialize.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            String sian = ricerca.getSianAnaProdotto(prodotto);
            String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0.0;
            // An empty product code does nothing, even though the lookups above have already run.
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                // && binds tighter than ||, so the condition reads: unit "l", or unit "kg" with
                // massa > 0. It is the same test the edit handlers use.
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg")) && massa > 0) {

                    FXMLLoader loader
                            = new FXMLLoader(getClass()
                                    .getResource("/vin/view/SearchVasca_2.fxml"));

                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");

                    stage.setScene(new Scene((Pane) loader.load()));

                    SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();
                    // With GESTIONE_VASCHE on, only vessels with stock above zero that hold this
                    // product are offered. The code is escaped before it is placed in the quoted
                    // literal. Otherwise every vessel is offered, grouped by codice_vaso.
                    if (GESTIONE_VASCHE == true) {
                        controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + escapeSqlLiteral(prodotto) + "'  GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    if (listas != null) {
                        for (int o = 0; o < listas.size(); o++) {
                            String codiceV = listas.get(o).getColumn_codice_vaso();
                            String descrV = listas.get(o).getColumn_descr_vaso();
                            Double capacitaV = listas.get(o).getColumn_capacita();
                            Double residuoV = listas.get(o).getColumn_residuo();
                            Double giacenzaV = listas.get(o).getColumn_esi();
                            int idV = listas.get(o).getColumn_id();

                            // Selections with a blank vessel code are skipped.
                            if (!codiceV.equals("")) {
                                int s = 0;
                                // Counts existing rows with the same vessel code, so each vessel
                                // appears at most once on the outgoing side. A repeat only shows
                                // an information toast.
                                for (int i = 0; i < lista_1.size(); i++) {
                                    //controllo codice vasca
                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                        s++;
                                    }

                                }

                                // New rows start with 0 litres and 0 kilograms and with the send
                                // flag set. The stock and residual values come from the search
                                // result.
                                if (s == 0) {
                                    lista_1.add(new ColumnTablePoolCompleta(idV, prodotto, "", codiceV, descrV, giacenzaV, residuoV, "", "", "", "", null, util.MyMathRound(0.0, 3), util.MyMathRound(0.0, 3), true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacitaV));
                                } else {
                                    toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else {
                    // Non-convertible unit: no vessel choice. The stock is the "litri" value of
                    // the last row returned by giacenzaVino, or 0.0 if no row comes back.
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

                    // This row has id 0, no vessel code and the send flag false. insert_update
                    // writes no vessel row for such a product, because that is done only for
                    // convertible units.
                    lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0.0, "", "", "", "", null, util.MyMathRound(0.0, 3), util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", 0.0));
                }
            }

        } catch (IOException | JSONException | URISyntaxException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Adds rows to the incoming table for the product in editText_prodotto2 after a vessel search.
     * Vessels emptied on the outgoing side are offered too, and a vessel that also appears on the
     * outgoing side gets its stock and free space adjusted by the quantity being taken out.
     */
    @FXML
    void btnAggiungi2(ActionEvent event) {

        try {
            //vasche svuotate completamente nello scarico, da rendere disponibili anche per il carico
            List<Integer> id_vasca = new ArrayList();
            // A vessel counts as emptied when its outgoing litres exactly equal its stock, which
            // the outgoing stock check allows. Exact double equality is used, so a value that
            // differs only by rounding is not counted.
            for (int i = 0; i < lista_1.size(); i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                // Example: stock 150.0 with 150.0 L taken out adds that vessel's id. With 149.999
                // L it is not added.
                if (val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            String prodotto = editText_prodotto2.getText().trim();

            if (prodotto.equals("")) {
            } else {

                FXMLLoader loader
                        = new FXMLLoader(getClass()
                                .getResource("/vin/view/SearchVasca_2.fxml"));

                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");

                stage.setScene(new Scene((Pane) loader.load()));

                SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();
                HashMap map = util.getParameters();
                boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
                // The two filters are handed to SearchVasca_2.setSearch, whose use of them is
                // defined there.
                if (GESTIONE_VASCHE == true) {
                    // Example: emptied ids 4 and 9 give " WHERE giacenza=0  OR id=4  OR id=9 ", so
                    // the otherwise excluded vessels are also listed.
                    String src = " WHERE giacenza=0 ";
                    for (int i = 0; i < id_vasca.size(); i++) {
                        src = src + " OR id=" + id_vasca.get(i) + " ";
                    }
                   
                    // Offers vessels with free space that hold the same product and are not group
                    // vessels, or any group vessel with free space. The product code is escaped
                    // for the quoted literal.
                    controller2.setSearch(src, " WHERE ((residuo>0 AND a.cod_tipo_vino='"+escapeSqlLiteral(prodotto)+"' AND  a.flg_gruppo=0) OR (residuo>0 AND a.flg_gruppo=1)) GROUP BY codice_vaso ");
                } else {

                    controller2.setSearch(" GROUP BY codice_vaso ", "");
                }
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();

                // A null result, for example after the dialog closes without a choice, adds
                // nothing.
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();

                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        String codiceV = listas.get(o).getColumn_codice_vaso();
                        String descrV = listas.get(o).getColumn_descr_vaso();
                        Double capacitaV = listas.get(o).getColumn_capacita();
                        Double residuoV = listas.get(o).getColumn_residuo();
                        Double giacenzaV = listas.get(o).getColumn_esi();
                        int idV = listas.get(o).getColumn_id();

                        if (!codiceV.equals("")) {
                            int s = 0;
                            for (int i = 0; i < lista_2.size(); i++) {
                                //controllo codice vasca
                                if (lista_2.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                    s++;
                                }

                            }

                            if (s == 0) {
                                // Set when the chosen vessel is also on the outgoing side, where
                                // its quantity is being removed in the same operation.
                                boolean rer = false;
                                for (int i = 0; i < lista_1.size(); i++) {
                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                        rer = true;
                                    }
                                }
                                //gestione di una vasca caricata a 0 in scarico.
                                if (rer) {
                                for (int i = 0; i < lista_1.size(); i++) {
                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                      // The stock is lowered by the outgoing litres, so an emptied
                                      // vessel shows 0. Example: stock 150 and outgoing 150 give
                                      // 0.
                                      giacenzaV=giacenzaV - lista_1.get(i).getColumn_qtaL();
                                      // The free space grows by the outgoing litres, on the same
                                      // times-100 scale the incoming check uses. Example: residuoV
                                      // 2.0 and 150 L out give (200 + 150) / 100 = 3.5, which
                                      // later allows up to 350 L.
                                      double residuo=util.MyMathRound(((residuoV*100)+ lista_1.get(i).getColumn_qtaL())/100,3);
                                      
                                           lista_2.add(new ColumnTablePoolCompleta(idV, prodotto, prodotto, codiceV, descrV, giacenzaV, residuo, codiceV, codiceV, codiceV, codiceV, null, 0.0, 0.0, true, codiceV, codiceV, null, null, prodotto, descrV, prodotto, 0.0, codiceV, codiceV, codiceV, codiceV, codiceV, codiceV, "", "", "", capacitaV));
                                    }
                                }
                                    
                                } else {
                                    lista_2.add(new ColumnTablePoolCompleta(idV, prodotto, prodotto, codiceV, descrV, giacenzaV, capacitaV, codiceV, codiceV, codiceV, codiceV, null, 0.0, 0.0, true, codiceV, codiceV, null, null, prodotto, descrV, prodotto, 0.0, codiceV, codiceV, codiceV, codiceV, codiceV, codiceV, "", "", "", capacitaV));
                                }
                                // Bound again after each addition, because the list instance is
                                // the one the table already shows.
                                table_2.setItems(lista_2);
                            } else {
                                toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }
                        }
                    }

                }

            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Opens the product registry as a maximized modal window, pre-filled with the typed incoming
     * product code. After it closes, a returned code and description are put into the incoming
     * product fields and the code field is locked; an empty return clears and unlocks them. An
     * empty field does nothing.
     */
    @FXML
    void btnCrea(ActionEvent event) {

        try {

            String prodotto1 = editText_prodotto2.getText().trim();
            if (prodotto1.equals("")) {

            } else {

                FXMLLoader loader
                        = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent rootLayout = loader.load();
                Scene scene = new Scene(rootLayout);
                Stage stage = new Stage();

                stage.setTitle("ANAGRAFICA PRODOTTI");
                stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/registry.png")));
                stage.setScene(scene);
                AnagProdottiController controller = loader.getController();
                controller.setMyPrimaryStage(stage);
                // Set after setMyPrimaryStage and before showAndWait, so the registry receives the
                // code before it is shown.
                controller.setTipoVinoCrea(prodotto1);
                stage.initModality(Modality.APPLICATION_MODAL);

                stage.setMaximized(true);
                stage.setResizable(true);
                stage.showAndWait();
                stage.close();
                // Read after showAndWait, when the modal window has closed. The getAttocert result
                // is not used.
                String codice = controller.getCodiceTipoVino();
                controller.getAttocert();

                // setText triggers the text listener from initialize, which opens the product
                // search only when the new text is exactly one character long.
                if (!codice.equals("")) {
                    editText_prodotto2.setText(codice);

                    editText_prodottodescr2.setText(controller.getDescrizioneTipoVino());
                    editText_prodotto2.setEditable(false);
                } else {
                    editText_prodotto2.setText("");
                    editText_prodottodescr2.setText("");
                    editText_prodotto2.setEditable(true);

                }
            }
        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Removes the selected outgoing row; the index is -1 when nothing is selected. Rows already
     * added to the incoming side on the basis of this vessel keep their adjusted stock and free
     * space.
     */
    @FXML
    void btnDelete1(ActionEvent event) {

        int idriga = table_1.getSelectionModel().getSelectedIndex();
        // Removing by index assumes the table shows lista_1 in its original order. The table is
        // bound to that list and no sort order is set in the shown code.
        if (idriga != -1) {
            lista_1.remove(idriga);
            table_1.setItems(lista_1);
            table_1.refresh();

        }
    }

    @FXML
    void btnDelete2(ActionEvent event) {

        int idriga = table_2.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_2.remove(idriga);
            table_2.setItems(lista_2);
            table_2.refresh();

        }
    }

    /**
     * Sets up the tab: reads the parameters, binds every column, installs cell factories and
     * commit handlers, clears the form, loads the operation list, attaches the product search
     * listeners and fills the exemption combo box. Any exception stops the setup at that point and
     * is shown in one error alert, so the later steps are then not done.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {
            // The casts require the map to hold a Boolean for GESTIONE_VASCHE and KG_ROUNDUP and
            // an Integer for WBS_SHOW_LISTE_OPERAZIONI. A missing key or another type throws, and
            // the catch at the end of this method reports it.
            HashMap lis = util.getParameters();
            GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            /*LISTA*/
            checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
            // PropertyValueFactory looks up a property method or getter from the given name, for
            // example column_id via getColumn_id or column_idProperty. The names must match
            // ColumnTableOperazioniCantina exactly, otherwise the cells stay empty.
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));

            //CHECKBOX
            checked.setCellFactory(
                    new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                        @Override
                        public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                            return new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
                        }

                    });
            /*FINE LISTA*/

            column_id1.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            // Both vessel tables use ColumnTablePoolCompleta rows, so both bind the same property
            // names.
            column_codice1.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrizione1.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));

            column_giacenza1.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo1.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio1.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));

            column_capacita2.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_invio2.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_codice2.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrizione2.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));

            column_id2.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_giacenza2.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo2.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));

            // One factory serves both send-flag columns. Each call creates a new cell, so the
            // columns share no cell instances.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {

                    return new EditingCellBoolean();
                }
            };

            // Cell factory for the outgoing quantity columns. The matching commit handlers below
            // run the stock checks.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {

                    return new EditingCellDoubleScarico3("");
                }
            };

            // Cell factory for the incoming quantity columns. Their commit handlers run the
            // residual checks.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {

                    return new EditingCellDoubleCarico3("");
                }
            };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> string = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn p) {

                    return new EditingCellDoubleString();
                }
            };

            // Without vessel management the stock and residual columns are hidden. The edit
            // handlers then skip their limit checks, so these values are not needed for input.
            if (GESTIONE_VASCHE == false) {
                column_giacenza1.setVisible(false);
                column_giacenza2.setVisible(false);
                column_residuo2.setVisible(false);
                column_residuo1.setVisible(false);
            }

            // Puts the form into new-entry state and loads the list before the handlers are
            // attached, so the clearing does not reach the text listeners added below.
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();

            column_invio1.setCellFactory(invioflag);
            // The committed tick is stored in the row. insert_update writes it as flg_invio 1 or 0
            // for each vessel row.
            column_invio1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition()
                                    .getRow()))
                            .setColumn_invio(t.getNewValue());
                }
            }
            );

            // Any exception from the check, such as a JSON error in a lookup, is swallowed. The
            // row then keeps its previous values and no message is shown.
            column_qtaKg1.setCellFactory(scarico);
            column_qtaKg1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception e) {
                    }

                }
            }
            );

            // The outgoing litre column gets the same cell factory as the kilogram column, but its
            // commit goes to scaricoControlloL, which stores the value as litres.
            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloL(t);
                    } catch (Exception e) {
                    }

                }
            }
            );

            // Same send-flag handling as on the outgoing side.
            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition()
                                    .getRow()))
                            .setColumn_invio(t.getNewValue());
                }
            }
            );

            // Incoming kilogram edits go through caricoControlloKg, which checks the derived
            // litres against the vessel's free space. Failures are swallowed as on the outgoing
            // side.
            column_qtaKg2.setCellFactory(carico);
            column_qtaKg2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloKg(t);
                    } catch (Exception e) {
                    }

                }
            }
            );

            // Incoming litre edits go through caricoControlloL.
            column_qtaL2.setCellFactory(carico);
            column_qtaL2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloL(t);
                    } catch (Exception e) {
                    }

                }
            }
            );

            // A new operation defaults to today. resetta sets the same default again.
            dtp_dataoper.setValue(LocalDate.now());

            // The notes field is limited to 250 characters.
            Utility.addTextLimiter(note, 250);

            // Opens the product search when the outgoing product field goes from empty to one
            // character. That character becomes the search term, and the choice replaces it. A
            // choice locks the field; a cancel clears and unlocks it. Clearing fires this listener
            // again, but empty text is ignored.
            editText_prodotto1
                    .textProperty()
                    .addListener((observable, oldValue, newValue) -> {
                        try {

                            // Only the change to exactly one character opens the dialog. Longer
                            // typing, pasting several characters or a programmatic setText of a
                            // longer code does not.
                            if (!newValue.equals("")) {
                                if (newValue.length() == 1) {
                                    editText_prodotto1.getText().trim();

                                    FXMLLoader loader
                                            = new FXMLLoader(getClass()
                                                    .getResource("/vin/view/SearchProdotto_2.fxml"));

                                    Stage stage = new Stage();
                                    stage.setMaximized(false);
                                    stage.setTitle("Prodotto");

                                    stage.setScene(new Scene((Pane) loader.load()));

                                    SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                                    // Both branches restrict the search to the same fixed set of
                                    // sian_cat_prodotto values. The third argument differs: ">0"
                                    // with vessel management, "" without.
                                    if (GESTIONE_VASCHE == true) {
                                        controller.setSearch(newValue, " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=6) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=201) )", ">0");
                                    } else {
                                        controller.setSearch(newValue, " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=6) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=201) )", "");
                                    }
                                    stage.initModality(Modality.APPLICATION_MODAL);
                                    stage.setResizable(false);

                                    stage.showAndWait();

                                    String codice = controller.getCodice();
                                    String descr = controller.getDesString();
                                    controller.getAttoCert();
                                    controller.getStatoFisico();
                                    controller.getAnno();
                                    controller.getCapacita();
                                    controller.getID();

                                    // A selected code is usually longer than one character, so
                                    // setting it here does not reopen the dialog.
                                    if (!codice.equals("")) {
                                        editText_prodotto1.setText(codice);
                                        editText_prodotto1.setEditable(false);
                                        editText_prodottodescr1.setText(descr);
                                    } else {
                                        editText_prodotto1.setText("");
                                        editText_prodotto1.setEditable(true);
                                        editText_prodottodescr1.setText("");

                                    }
                                    stage.close();
                                }
                            }

                        } catch (Exception ex) {
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }

                    });

            // Same search-on-first-character flow for the incoming product, with a different
            // category filter and no dependence on GESTIONE_VASCHE.
            editText_prodotto2
                    .textProperty()
                    .addListener((observable, oldValue, newValue) -> {
                        try {

                            if (!newValue.equals("")) {
                                if (newValue.length() == 1) {
                                    editText_prodotto2.getText().trim();

                                    FXMLLoader loader
                                            = new FXMLLoader(getClass()
                                                    .getResource("/vin/view/SearchProdotto_2.fxml"));

                                    Stage stage = new Stage();
                                    stage.setMaximized(false);
                                    stage.setTitle("Prodotto");

                                    stage.setScene(new Scene((Pane) loader.load()));

                                    SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                                    // This filter allows categories 9 to 13 as a range plus a few
                                    // single values, which differs from the outgoing filter.
                                    controller.setSearch(newValue, " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=6) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=9) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=13)) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=201) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=202) )", "");

                                    stage.initModality(Modality.APPLICATION_MODAL);
                                    stage.setResizable(false);

                                    stage.showAndWait();

                                    String codice = controller.getCodice();
                                    String descr = controller.getDesString();
                                    controller.getAttoCert();
                                    controller.getAnno();
                                    controller.getCapacita();
                                    controller.getID();

                                    if (!codice.equals("")) {
                                        editText_prodottodescr2.setText(descr);
                                        editText_prodotto2.setText(codice);
                                        editText_prodotto2.setEditable(false);
                                    } else {
                                        editText_prodottodescr2.setText("");
                                        editText_prodotto2.setText("");
                                        editText_prodotto2.setEditable(true);
                                    }

                                    stage.close();
                                }
                            }

                        } catch (Exception ex) {
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }

                    });

            // The tables are bound to the lists that the add, delete, edit and load methods modify
            // in place.
            table_1.setItems(lista_1);
            table_2.setItems(lista_2);

            // The combo box gets the same list instance, so the null entry added first is its
            // first item.
            riempiEsoneroDeroga();
            cmbx_esoneroderoga.setItems(lista_esoneroderoga);

        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Reloads the exemption codes from sian_t_causale_obbligo_deroga into lista_esoneroderoga.
     * Server errors and JSON errors are shown in an alert; a JSON error stops the loading, keeping
     * the rows added so far.
     */
    private void riempiEsoneroDeroga() throws JSONException {
        lista_esoneroderoga.clear();
        // The leading null gives the combo box an empty choice. modifica selects it when no code
        // is stored, and salva treats null as "".
        lista_esoneroderoga.add(null);

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        lastID.add(false);
        tipoSQL.add("select");
        // The result keys are read in lower case below, so the reply must use "codice" and
        // "descrizione" as its JSON keys.
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        String str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);

        // An "#ERR:" reply is shown, and the list then holds only the null entry.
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
        } else {

            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

        }
    }

    /**
     * Prepares a value for a single-quoted SQL literal. null becomes "", each backslash is doubled
     * and each single quote is doubled.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return "";
        }
        // Example: a\'b becomes a\\''b. Doubling backslashes adds no quotes, so the two
        // replacements do not interfere.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Hides and resets the Sian checkbox and its label. The text "0" matters, because
     * insert_update parses it as an integer to decide whether to write invio_sian_id.
     */
    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        // Must stay numeric: any non-numeric text makes Integer.parseInt in insert_update throw.
        check_idSian.setText("0");
        check_idSian.setSelected(false);

    }

    /**
     * Runs on the worker thread. It validates both products, may create one outgoing and one
     * incoming external document, and then calls insert_update. Errors are reported by writing
     * "#ERR:" into wd.labelWord and returning. Validation failures stop before any document or
     * database write.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        String prodotto2 = "";
        String prodotto3 = "";
        String prodotto1 = "";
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
        String titoloalcoleff3 = "";
        String titoloalcoleff1 = "";
        String titoloalcoleff2 = "";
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
        double qtaL1 = 0.0;
        double qtaKg1 = 0.0;
        double qtaL2 = 0.0;
        double qtaKg2 = 0.0;
        double qtaL3 = 0.0;
        double qtaKg3 = 0.0;
        double qtaL4 = 0.0;
        double qtaKg4 = 0.0;
        double qtaL5 = 0.0;
        double qtaKg5 = 0.0;
        String tenore_zucchero1 = "";
        String tenore_zucchero3 = "";
        String metodope1 = "";
        String metodope3 = "";
        String altre_varieta1 = "";
        String altre_varieta2 = "";
        String esonero_deroga = "";
        String num_doc_giust = "";
        String data_doc_giust = "";

        // Only these form values are saved; many of the locals above stay empty and are not used.
        prodotto2 = (editText_prodotto2.getText()).trim();
        prodotto1 = (editText_prodotto1.getText()).trim();
        altre_varieta2 = editText_altrevarieta2.getText().trim();
        altre_varieta1 = editText_altrevarieta1.getText().trim();

        note_ = note.getText().trim();

        // An empty date picker leaves the date "". The same holds for the document date below.
        LocalDate fty = dtp_dataoper.getValue();
        if (fty != null) {
            data_operazione = fty.toString();
        }
        fty = dtp_datadocgiust.getValue();
        if (fty != null) {
            data_doc_giust = fty.toString();
        }

        // The null entry of the combo box saves as an empty exemption code.
        CodiceDescrizione des = cmbx_esoneroderoga.getSelectionModel().getSelectedItem();
        if (des != null) {
            esonero_deroga = des.getCodice();
        }
        num_doc_giust = editText_numdocgiust.getText().trim();

        titoloalcolpot1 = editText_titoloalcolpot1.getText().trim();
        titoloalcolpot2 = editText_titoloalcolpot2.getText().trim();

        // Totals over all rows of each side. Example: outgoing rows of 100 L and 50.5 L give qtaL1
        // 150.5.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 = qtaKg1 + (lista_1.get(i).getColumn_qtaKg());
            qtaL1 = qtaL1 + (lista_1.get(i).getColumn_qtaL());
        }

        for (int i = 0; i < lista_2.size(); i++) {
            qtaKg2 = qtaKg2 + (lista_2.get(i).getColumn_qtaKg());
            qtaL2 = qtaL2 + (lista_2.get(i).getColumn_qtaL());
        }

        // Collects blocking messages. The checks below add at most two per side, four in all.
        String[] campi_vuoti = new String[30];
        int count = 0;

        /*CONTROLLO SCARICO*/
        if (prodotto1.equals("")) {
            campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante";
            count++;
        } else {

            // Uses the last Sian row of the product. If no row comes back, classificazione and
            // stato_fisico stay "", which adds both messages.
            String sian = ricerca.getSianAnaProdotto(prodotto1);
            JSONArray arr = jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";
            // Only classificazione and stato_fisico are checked; the other values read here are
            // not used.
            for (int j = 0; j < arr.length(); j++) {
                JSONObject obj = arr.getJSONObject(j);
                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico = obj.getString("sian_cod_stato_fisico");
            }

            // An empty classificazione blocks the save.
            if (classificazione.equals("")) {
                campi_vuoti[count] = "(Prodotto scarico) Classificazione Campo bloccante";
                count++;
            }
            // Any stato_fisico other than "1" blocks the save.
            if (!stato_fisico.equals("1")) {
                campi_vuoti[count] = "(Prodotto scarico) StatoFisico Campo bloccante";
                count++;
            }

        }
        /*CONTROLLO CARICO*/
        if (prodotto2.equals("")) {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante";
            count++;
        } else {

            // Same checks for the incoming product.
            String sian = ricerca.getSianAnaProdotto(prodotto2);
            JSONArray arr = jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";
            double massa_vol = 0.0;
            for (int j = 0; j < arr.length(); j++) {
                JSONObject obj = arr.getJSONObject(j);
                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa_vol = obj.getDouble("sian_massa_volumica");
            }

            if (classificazione.equals("")) {
                campi_vuoti[count] = "(Prodotto carico) Classificazione Campo bloccante";
                count++;
            }
            if (!stato_fisico.equals("1")) {
                campi_vuoti[count] = "(Prodotto carico) StatoFisico Campo bloccante";
                count++;
            }

        }

        //collegamento con il magazzino
        HashMap lis = util.getParameters();
        // The results of these three calls are discarded. A missing key still makes toString throw
        // NullPointerException, which lancio turns into an "#ERR:" message.
        lis.get("MEXAL_COLLEGAMENTO").toString();
        lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        lis.get("MEXAL_PRODUZIONE").toString();
        // Passed to both document-creation calls below.
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
        boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
        String resulT = "";
        // The first slot is filled whenever any message exists, because messages are stored from
        // index 0 upward.
        if (campi_vuoti[0] != null) {

            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if (s == null) {
                } else {
                    builder.append(s + "\r\n");
                }
            }
            // Messages are joined with CRLF after an "#ERR:" prefix. The end notification shows
            // them all in one alert.
            wd.labelWord = ("#ERR:" + builder.toString());
            return;
        }

        String ret = "";

        resulT = "";

        // A new list per save, so documents from an earlier save are never deleted or linked by
        // mistake.
        docsMX = new ArrayList();

        List<String> iva_prodotto = new ArrayList();
        List<String> prodotto = new ArrayList();
        List<Double> qta = new ArrayList();
        List<String> lotto = new ArrayList();
        List<Double> lotto_qta = new ArrayList();
        boolean scriviMexal = false;

        // Documents are written unless the confirmation parameter is on, an edit is being saved
        // and the user did not confirm. In that one case the documents already linked to
        // idRowSelected are reloaded into docsMX, and insert_update links them to the new
        // operation row.
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            if (flg_richiestamodificamexaldoc) {
                scriviMexal = true;
            } else {
                if (flag_modifica) {
                    docsMX = ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                } else {
                    scriviMexal = true;
                }
            }
        } else {
            scriviMexal = true;
        }
        if (scriviMexal) {

            String stato_fisico = "";
            String categoria = "";
            String um = "";
            String sian = "";
            double massa = 0.0;
            double volume_nominale = 0.0;

            // Outgoing side: reads the unit, the physical state and the volumic mass of prodotto1
            // to choose which quantity goes on the document.
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            sian = ricerca.getSianAnaProdotto(prodotto1);
            JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            // The reply is either an "#ERR:" message or a number. A reply of any other kind makes
            // parseInt throw, which lancio records as an error before anything has been created.
            resulT = sk1Comm.checkArtMexal(prodotto1);

            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }
            // A value of 0 or less means no document line is added for this product.
            int collegato = Integer.parseInt(resulT);

            // Litres go on the document when the unit converts and stato_fisico is "1"; otherwise
            // kilograms. Example: unit "l", state "1" and 150.5 L out give quantity 150.5.
            if (collegato > 0) {
                String y = "";
                // Here y is not used.
                if (((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) && stato_fisico.equals("1")) {
                    iva_prodotto.add(util.getIvaArtMexal(ricerca.getProdottoMXFromWBS(prodotto1)));
                    prodotto.add(ricerca.getProdottoMXFromWBS(prodotto1));
                    qta.add(qtaL1);
                    lotto.add("");
                    lotto_qta.add(0.0);

                } else {
                    iva_prodotto.add(util.getIvaArtMexal(ricerca.getProdottoMXFromWBS(prodotto1)));
                    prodotto.add(ricerca.getProdottoMXFromWBS(prodotto1));
                    qta.add(qtaKg1);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
            }

            // One outgoing document with sigla SIGLA_WBS_MEXAL_SC, type "SCA" and source "ELMC".
            // The number comes from getNumeroDocumentoMX with idRowSelected, which is 0 for a new
            // operation.
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_SC;
                String tipo_mov1 = "SCA";
                String numero = ricerca.getNumeroDocumentoMX(sigla, tipo_mov1, idRowSelected);
                // createDocMX returns either a document identifier or an error text. On success
                // the identifier is kept and labelWord is emptied again.
                wd.labelWord = util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov1, "ELMC", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }

            // Any text left in labelWord counts as a failure: the documents created so far in this
            // save are deleted and the method stops. If that deletion also fails, its message
            // replaces the original one.
            if (wd.labelWord.equals("")) {

            } else {
                String trw = util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }

            // Cleared so that the incoming document gets only its own line.
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();

            // Incoming side: the same steps for prodotto2, using the incoming totals.
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            sian = ricerca.getSianAnaProdotto(prodotto2);
            ar = jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            // This check runs after the outgoing document may already exist. An "#ERR:" reply
            // returns without deleting that document.
            resulT = sk1Comm.checkArtMexal(prodotto2);

            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }
            int collegato1 = Integer.parseInt(resulT);

            // Same choice between litres and kilograms as on the outgoing side, using qtaL2 or
            // qtaKg2.
            if (collegato1 > 0) {
                String y = "";
                if (((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) && stato_fisico.equals("1")) {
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

            // One incoming document with sigla SIGLA_WBS_MEXAL_CR and type "CAR".
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_CR;
                String tipo_mov4 = "CAR";
                String numero = ricerca.getNumeroDocumentoMX(sigla, tipo_mov4, idRowSelected);
                wd.labelWord = util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov4, "ELMC", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }

            // A failure here deletes every document in docsMX, which includes the outgoing one
            // made above.
            if (wd.labelWord.equals("")) {

            } else {
                String trw = util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }
        }

        // Reached only when validation passed and any document step produced no error. The
        // database write happens after the documents exist, so their ids can be linked to
        // @id_oper. If the write fails, the documents created by this save are deleted.
        insert_update(data_operazione, prodotto2, prodotto1, qtaKg1, qtaL1, qtaKg2, qtaL2, titoloalcolpot2, titoloalcolpot1, note_, altre_varieta2, altre_varieta1, num_doc_giust, data_doc_giust, esonero_deroga);
        // Only documents created in this save are removed after a failed database write. Documents
        // reloaded from the earlier operation (scriviMexal false) are left alone.
        if (scriviMexal && !docsMX.isEmpty() && wd.labelWord.contains("#ERR")) {
            util.deleteDocMX(docsMX);
        }

    }

    /**
     * Clears the product fields, measures, notes and justification fields, drops edit mode and
     * both vessel lists, and sets the date to today. The Sian controls and the combo box selection
     * are not touched; clearCampi handles the Sian controls.
     */
    public void resetta() {
        note.setText("");

        editText_prodotto2.setText("");
        editText_prodotto1.setText("");
        editText_prodottodescr2.setText("");
        editText_prodottodescr1.setText("");
        editText_titoloalcolpot1.setText("");
        editText_titoloalcolpot2.setText("");
        
        editText_altrevarieta1.setText("");        
        editText_altrevarieta2.setText("");
        
        // Setting the date to null leaves the justification date empty, and salva then saves it as
        // "".
        dtp_datadocgiust.setValue(null);
        editText_numdocgiust.setText("");
        
        // Leaving edit mode here means that every caller of resetta, modifica included, starts
        // from a new-operation state.
        flag_modifica = false;
        dtp_dataoper.setValue(LocalDate.now());
        idRowSelected = 0;
        lista_1.clear();
        lista_2.clear();
       
    }

    /**
     * Shows the operation's Sian id in check_idSian and ticks it when a send date is stored. An id
     * of 0 or less hides the controls and resets them to "0" and unticked. A server error is
     * written into labelWord.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String str = "";
        String data_select = "";
        String tipo[][] = null;
        String valore[][] = null;
        String ente_cert_vecchio = "";
        String ente_cert = "";
        lastID.add(false);
        String data_ido_vecchio = "";

        int id_sian = 0;
        String data_sian = "";

        lastID.add(false);
        tipoSQL.add("select");
        // The SQL IF turns the zero date into null, so a stored zero date arrives as a JSON null.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str
                = util.makeStringJsonDB("OFF", tipoSQL,
                        strSQL, null, null, lastID,
                        null);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            // The checkbox text carries the id, and insert_update parses it back when saving.
            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");

                // The box is ticked only for a real date: empty, "0000-00-00" and the text "null"
                // all leave it unticked.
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
            // modifica calls this method through Platform.runLater, so it runs as a later JavaFX
            // event after modifica has returned, and this message is written after modifica's own
            // error checks.
            wd.labelWord = ("#ERR:" + data_select);
            return;

        }
    }

    /**
     * Loads an existing operation into the form for editing. It runs on the JavaFX thread while
     * the work-indicator task waits. Errors are reported through wd.labelWord with "#ERR:" and not by exception, and
     * flag_modifica is set only after every row has loaded.
     */
    public void modifica(int rowID) throws JSONException {
        try {

            // The three MEXAL values are read but not used below. A missing key makes toString
            // throw NullPointerException, which the catch clauses of this method do not handle.
            HashMap lis = util.getParameters();
            String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
            String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            // Starts from a clean form. resetta also sets idRowSelected to 0, which is why the id
            // is restored right after.
            resetta();
            idRowSelected = rowID;

            int id_mov = 0;
            List<String> tipoSQL = new ArrayList<String>();
            List<String> strSQL = new ArrayList<String>();
            List<Integer> lenghtBidimensionalArray = new ArrayList();
            List<Boolean> lastID = new ArrayList();

            String str = "";
            String data_select = "";
            String tipo[][] = null;
            String valore[][] = null;
            String ente_cert_vecchio = "";
            String ente_cert = "";
            
            // Deferred to a later JavaFX event, so the checkbox is set after this method has
            // finished.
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
            lenghtBidimensionalArray = new ArrayList();
            lastID = new ArrayList();

            lastID.add(false);
            tipoSQL.add("select");
            // One result row for each movement of the operation, joined with its product and
            // lookup descriptions. The WHERE conditions on z drop any movement whose product has
            // no gen_tipo_vino_ana row in the current context, even though the join is a LEFT
            // JOIN.
            strSQL.add("SELECT b.altre_varieta,b.trattamenti,u.DESCRIZIONE AS descr_trattamenti,h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,b.metodope,t.DESCRIZIONE AS descr_metodope FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                    + "LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice "
                    + "LEFT JOIN sian_t_metodo_pratiche_enologiche AS t ON b.metodope=t.CODICE "
                    + "LEFT JOIN sian_t_trattamenti AS u ON b.trattamenti=u.CODICE "
                    + "WHERE a.id=" + idRowSelected + " AND z.azienda='" + GLOBAL_AZIENDA + "' AND z.sotto_az='" + GLOBAL_SOTTOAZZ + "' "
                    + "AND z.icqrf='" + GLOBAL_ICQRF + "' AND z.cod_committente='" + GLOBAL_CODCOMM + "'");
            str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);

            // An "#ERR:" reply leaves flag_modifica false, so saving the form would insert a new
            // operation.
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
                String trattamenti = "";
                String esonero_deroga = "";
                String tenore_zucchero = "";
                String descr_tenore_zucchero = "";
                String prodottodescr = "";
                String data_documento_giust = "";
                String num_doc_giust = "";
                String cod_prod_mx = "";
                String atto_cert = "";
                String data_oper = "";
                String altre_varieta = "";
                String descr_esonero = "";
                String descr_trattamenti = "";
                String descr_metodope = "";
                String metodope = "";                
                double massa = 0.0;

                int ls = 0;
                // The form-level fields (note, dates, justification number, exemption) are set
                // again on every row. They come from the same operation row, so the last row's
                // values are the ones that remain.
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
                        atto_cert = rec.getString("sian_atto_certificato");
                        num_prot = rec.getString("num_prot_ido");
                        ente_cert = rec.getString("ente_cert");
                        // replace("null", "") turns a JSON null read as the text "null" into "".
                        // It also removes that substring from inside any value.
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
                        trattamenti = rec.getString("trattamenti").replace("null", "");
                        descr_trattamenti = rec.getString("descr_trattamenti").replace("null", "");
                        data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                        num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                        note = rec.getString("note").replace("null", "");
                        altre_varieta = rec.getString("altre_varieta").replace("null", "");
                        descr_metodope = rec.getString("descr_metodope").replace("null", "");
                        metodope = rec.getString("metodope").replace("null", "");
                        
                        // this.note is the text area; the local note holds the text.
                        this.note.setText(note);

                        if (!data_oper.equals("")) {
                            dtp_dataoper.setValue(LocalDate.parse(data_oper));
                        }
                        if (!data_documento_giust.equals("")) {
                            dtp_datadocgiust.setValue(LocalDate.parse(data_documento_giust));
                        }
                        editText_numdocgiust.setText(num_doc_giust);

                        // No stored code selects the leading null entry. Otherwise a new
                        // CodiceDescrizione built from the stored code and description is
                        // selected.
                        if (esonero_deroga.equals("")) {
                            cmbx_esoneroderoga.getSelectionModel().selectFirst();
                        } else {
                            CodiceDescrizione cod = new CodiceDescrizione(esonero_deroga, descr_esonero);
                            cmbx_esoneroderoga.getSelectionModel().select(cod);
                        }

                        // An "S" movement with state "B" fills the outgoing side, and a "C"
                        // movement with state "F" fills the incoming side, the same pairs
                        // insert_update writes. Other movements are ignored.
                        if (tipo_mov.equals("S") && prod_stato.equals("B")) {
                            editText_prodotto1.setText(prodotto);
                            editText_prodottodescr1.setText(descrizione);                            
                            editText_titoloalcolpot1.setText(titolo_alcol_pot);

                            editText_altrevarieta1.setText(altre_varieta);
                            
                            tipoSQL = new ArrayList<String>();
                            strSQL = new ArrayList<String>();
                            lastID = new ArrayList();
                            lastID.add(false);
                            // Loads the vessel rows of this movement, with capacity and moved
                            // quantity, one row per vessel code within the context columns.
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                    + "WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.0;
                                JSONArray arrayo = jsonUtil.strJsonToJSONArray(data_select);
                                // A movement without vessel rows goes to the else branch, which
                                // builds a single row from the product's stock.
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);

                                            // Outgoing quantities are stored negative by
                                            // insert_update and are flipped back here. Example:
                                            // stored -150.0 loads as 150.0.
                                            qta = recr.getDouble("qta_mov") * -1;
                                            int id = recr.getInt("id");
                                            JSONArray array = null;
                                            // With vessel management, a group vessel's stock is
                                            // read for this product's certification data, and a
                                            // non-group vessel's stock by id alone.
                                            if (GESTIONE_VASCHE == true) {
                                                array = ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + escapeSqlLiteral(prodotto) + "' AND num_prot_ido='" + escapeSqlLiteral(num_prot) + "' AND ente_cert='" + escapeSqlLiteral(ente_cert) + "' AND data_ido='" + escapeSqlLiteral(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            } else {
                                                array = ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);

                                            }

                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.0;
                                            double residuo = 0.0;
                                            // The last row's stock and residual are used, both
                                            // rounded to 3 decimals. Without rows they stay 0.0.
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                recd.getInt("id");
                                                giacenza = util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                residuo = util.MyMathRound(recd.getDouble("residuo"), 3);
                                            }
                                            boolean relbool = false;
                                            // A stored flag of 1 ticks the send flag of the row.
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            double kg = 0.0;

                                            // The kilograms are derived from litres whenever 0 <
                                            // massa < 99; the unit is not checked here. Example:
                                            // massa 1.2 and 150 L give 180.0 kg.
                                            if (massa > 0 && massa < 99) {
                                                kg = util.MyMathRound(qta * massa, 3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;

                                            // Read from the parameter map for each row instead of
                                            // using the field.
                                            boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                            if (KG_ROUNDUP == true) {
                                                kg = util.RoundUpCeiling(kg);
                                            }

                                            // The row's id is the vessel id from the join, so
                                            // insert_update writes the vessel rows again against
                                            // that vessel.
                                            lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, util.MyMathRound(L, 3), util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = ("#ERR:" + ex.toString());
                                            return;

                                        }
                                    }
                                } else {
                                    // A movement without vessel rows is shown as one row holding
                                    // the product's total stock, the movement id and its stored
                                    // litres and quantity, flipped back to positive.
                                    JSONArray ar = ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = util.MyMathRound(obj.getDouble("litri"), 3);

                                    }

                                    lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, util.MyMathRound(litri * -1, 3), util.MyMathRound(qta_mov * -1, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", 0.0));

                                }
                            }
                        } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                            // Incoming movement: the product fields and measures fill the carico
                            // side of the form.
                            editText_prodotto2.setText(prodotto);
                            editText_prodottodescr2.setText(descrizione);
                            editText_titoloalcolpot2.setText(titolo_alcol_pot);
                            editText_altrevarieta2.setText(altre_varieta);

                            tipoSQL = new ArrayList<String>();
                            strSQL = new ArrayList<String>();
                            lastID = new ArrayList();
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                    + "WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");

                            tipoSQL.add("select");
                            String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.0;
                                JSONArray arrayo = jsonUtil.strJsonToJSONArray(data_select);
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);
                                            // Incoming quantities are stored positive, so they are
                                            // used as they are.
                                            qta = recr.getDouble("qta_mov");

                                            int id = recr.getInt("id");
                                            JSONArray array = null;
                                            if (GESTIONE_VASCHE == true) {
                                                array = ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + escapeSqlLiteral(prodotto) + "' AND num_prot_ido='" + escapeSqlLiteral(num_prot) + "' AND ente_cert='" + escapeSqlLiteral(ente_cert) + "' AND data_ido='" + escapeSqlLiteral(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            } else {
                                                array = ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);

                                            }

                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.0;
                                            double residuo = 0.0;

                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                giacenza = util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                residuo = util.MyMathRound(recd.getDouble("residuo"), 3);

                                            }
                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            double kg = 0.0;

                                            if (massa > 0 && massa < 99) {
                                                kg = util.MyMathRound(qta * massa, 3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                            if (KG_ROUNDUP == true) {
                                                kg = util.RoundUpCeiling(kg);
                                            }

                                            lista_2.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, util.MyMathRound(L, 3), util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = ("#ERR:" + ex.toString());
                                            return;
                                        }
                                    }
                                } else {
                                    JSONArray ar = ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = util.MyMathRound(obj.getDouble("litri"), 3);

                                    }

                                    // As in the outgoing case, but the stored litres and quantity
                                    // are used without a sign change.
                                    lista_2.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, util.MyMathRound(litri, 3), util.MyMathRound(qta_mov, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", 0.0));
                                }
                            }
                        }

                    } catch (JSONException ex) {
                        wd.labelWord = ("#ERR:" + ex.toString());
                        return;
                    }
                }
                // Set only after every row has loaded without error. An early return leaves it
                // false, as resetta left it.
                flag_modifica = true;
            } else {
                wd.labelWord = ("#ERR:" + data_select);
                return;
            }

        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = ("#ERR:" + ex.toString());
            return;
        }
    }

    /**
     * Builds one batch for the server and sends it in a single request. The batch holds the
     * optional delete of the edited row, the new operation row, an outgoing and an incoming
     * movement each with its vessel rows, an optional Sian update and the document links. Each
     * sqlUtil.insert_* call fills sqlUtil's own lists, which are appended here, and adds one row
     * to tipo and valore at index iterator. The server reply is left in labelWord.
     */
    public void insert_update(String data_operazione, String prodotto2, String prodotto1, double qtaKg1, double qtaL1, double qtaKg2, double qtaL2, String titoloalcolpot2, String titoloalcolpot1, String note, String altra_varieta2, String altra_varieta1, String num_doc_giust, String data_doc_giust, String esoneroderoga) {
        try {

            int iterator = 0;
            double qta = 0.0;
            // SIAN_INVIO_VASI is read but not used below. A missing key throws
            // NullPointerException, which the catch clause does not handle.
            HashMap map = util.getParameters();
            boolean SIAN_INVIO_VASI = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            double residuo = 0.0;
            int iteratorVasca = 0;
            int iteratorProdotto = 0;

            double qtaKg = 0.0;
            String num_protC = "";
            String data_idoC = "";
            String ente_certC = "";
            List<String> tipoSQL = new ArrayList<String>();
            List<String> strSQL = new ArrayList<String>();
            List<Integer> lenghtBidimensionalArray = new ArrayList();
            List<Boolean> lastID = new ArrayList();

            String str = "";
            String data_select = "";
            String tipo[][] = null;
            String valore[][] = null;

            // table_1 and table_2 show lista_1 and lista_2, so these sizes equal the list sizes
            // used in the loops below.
            int size1 = table_1.getItems().size();
            int size2 = table_2.getItems().size();
            // The row count has to be known before the arrays are built. One row goes to the
            // operation insert, one to the @id_oper assignment, and one more to the delete when
            // editing.
            int mo = 2;
            if (flag_modifica) {
                mo = 3;
            }
            // One extra row for the Sian update, written only when check_idSian holds a positive
            // id.
            int idsi = 0;
            if (Integer.parseInt(check_idSian.getText()) > 0) {
                idsi = 1;
            }
            int mas1 = 0;
            int mas2 = 0;
            int mas3 = 0;
            String stato_fisico = "";
            String categoria = "";
            String um = "";
            String sian = "";
            JSONArray ar = null;
            double massa = 0.0;
            double volume_nominale = 0.0;
            String prodotto = prodotto2;
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            sian = ricerca.getSianAnaProdotto(prodotto);
            ar = jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // Each side needs 2 rows (movement insert and @id_mov assignment), plus one per vessel
            // when the unit converts, the same test used when the vessel rows are written.
            if (((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))) {
                mas2 = mas2 + 2 + size2;
            } else {
                mas2 = mas2 + 2;
            }
            prodotto = prodotto1;
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            sian = ricerca.getSianAnaProdotto(prodotto);
            ar = jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))) {
                mas1 = mas1 + 2 + size1;
            } else {
                mas1 = mas1 + 2;
            }

            // Example: an edit with two outgoing vessels and one incoming vessel in litres, two
            // documents and Sian id 7 gives 3 + 2 + 1 + (2 + 2) + (2 + 1) = 13 rows, one for each
            // statement added below.
            int num_righe = mo + docsMX.size() + idsi + mas1 + mas2 + mas3;
            // Each row has 35 slots. The fixed assignments below use only slot 0, and rows from
            // sqlUtil replace the whole row.
            tipo = new String[num_righe][35];
            valore = new String[num_righe][35];

            // An edit deletes the old operation row in the same batch and inserts a new one, so
            // the saved operation gets a new id.
            if (flag_modifica) {
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                tipo[iterator][0] = "";
                valore[iterator][0] = "";
                lenghtBidimensionalArray.add(0);
                iterator++;
            }

            // Inserts the c_operazioni row with code "EL", the operation date, the exemption code,
            // the notes and the justification date and number. The remaining positional values are
            // fixed.
            sqlUtil.insert_c_operazioni(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "EL", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", GLOBAL_CODCOMM, esoneroderoga, note, "1", "", data_doc_giust, num_doc_giust, "0","", "", "","");

            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            tipo[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            // Must come right after the operation insert, so that LAST_INSERT_ID refers to that
            // row. Every later statement links to the operation through @id_oper.
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;

            /*SCARICO*/
            String cod_prod_mx = "";
            // Without a product code in the external system nothing is sent: the method records
            // the error and returns before the request.
            String res = ricerca.getMXProdottoFromProdotto(prodotto1);
            if (res.contains("#ERR")) {
                wd.labelWord = "#ERR:Codice prodotto Mexal non trovato (" + prodotto1 + ")";
                return;
            } else {
                cod_prod_mx = res.replace("null", "");
            }

            // The physical state and mass are read again for prodotto1. They decide the state
            // stored on the movement and whether vessel rows are written.
            stato_fisico = "";
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            sian = ricerca.getSianAnaProdotto(prodotto1);
            ar = jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }

            // Outgoing movement: type "S", state "B", quantities negated. Example: qtaL1 150.5 is
            // stored as "-150.5". Concatenating a double gives text such as "-100.0".
            sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, "", "", "", "0", (-1.0 * qtaKg1) + "", (-1.0 * qtaL1) + "", stato_fisico, GLOBAL_ICQRF, "B", "0", GLOBAL_CODCOMM, cod_prod_mx, "", "", "", titoloalcolpot1, "", "", "", "", "", "", altra_varieta1);
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            tipo[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            // @id_mov now points to the outgoing movement, and the vessel rows below use it. The
            // incoming movement reassigns it later, so these rows must come first.
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;

            // Vessel rows are written only for a convertible unit, matching the sizing in mas1.
            if ((um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg")) && massa > 0)) {
                for (int i = 0; i < size1; i++) {
                    int flg_invio = 0;
                    if (lista_1.get(i).getColumn_invio() == true) {
                        flg_invio = 1;
                    }
                    // Each vessel row carries the negated litres of its row and its send flag.
                    sqlUtil.insert_gen_vasi_vinari_mov(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_mov", (table_1.getItems().get(i).getColumn_id()) + "", "0", "EL", prodotto1, (-1.0 * (table_1.getItems().get(i).getColumn_qtaL())) + "", GLOBAL_ICQRF, GLOBAL_CODCOMM, flg_invio + "");
                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }
            /*CARICO*/
            cod_prod_mx = "";
            // Same code lookup for the incoming product. A failure here also returns before
            // anything is sent.
            res = ricerca.getMXProdottoFromProdotto(prodotto2);
            if (res.contains("#ERR")) {
                wd.labelWord = "#ERR:Codice prodotto Mexal non trovato (" + prodotto2 + ")";
                return;
            } else {
                cod_prod_mx = res.replace("null", "");
            }

            stato_fisico = "";
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            sian = ricerca.getSianAnaProdotto(prodotto2);
            ar = jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }

            // Incoming movement: type "C", state "F", positive quantities.
            sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto2, "", "", "", "0", qtaKg2 + "", qtaL2 + "", stato_fisico, GLOBAL_ICQRF, "F", "0", GLOBAL_CODCOMM, cod_prod_mx, "", "", "", titoloalcolpot2, "", "", "", "", "", "", altra_varieta2);
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            tipo[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;

            // Same convertible-unit test as for the outgoing vessel rows, matching mas2.
            if ((um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg")) && massa > 0)) {
                for (int i = 0; i < size2; i++) {
                    int flg_invio = 0;
                    if (lista_2.get(i).getColumn_invio() == true) {
                        flg_invio = 1;
                    }
                    // Incoming vessel rows use positive litres, linked to the incoming movement
                    // through @id_mov.
                    sqlUtil.insert_gen_vasi_vinari_mov(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_mov", (lista_2.get(i).getColumn_id()) + "", "0", "EL", prodotto2, (table_2.getItems().get(i).getColumn_qtaL()) + "", GLOBAL_ICQRF, GLOBAL_CODCOMM, flg_invio + "");
                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }

            // Written only when the operation had a Sian id. It updates the new row through
            // @id_oper.
            if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
                lastID.add(false);
                tipoSQL.add("update");
                boolean er = check_idSian.isSelected();
                String hj = "UPDATE c_operazioni SET invio_sian_id=";
                // Ticked: keeps the id and stamps today's date.
                if (er) {
                    hj = hj + Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                } else {
                    // Unticked, and PROCEDI not typed: still keeps the id and stamps today. Only
                    // unticked with PROCEDI typed clears the id to 0 and the date to '0000-00-00'.
                    if ((!er) && (controlIfChangeDate == false)) {
                        hj = hj + Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                    } else if ((!er) && (controlIfChangeDate == true)) {
                        hj = hj + "0,invio_sian_data='0000-00-00' ";
                    }

                }

                // @id_oper is the row inserted above, not idRowSelected, because an edit has
                // already deleted the old row.
                hj = hj + "WHERE id=@id_oper";
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
            }

            /*DOCUMENTI MEXAL*/
            for (int i = 0; i < docsMX.size(); i++) {
                // Each entry has the form sigla|serie|numero|date|tipo_mov|causale|magazzino, read
                // by position 0 to 6. Fewer fields throw ArrayIndexOutOfBoundsException, which the
                // catch clause does not handle.
                String[] a = docsMX.get(i).trim().split("\\|");
                String sigla = a[0];
                // Numbers may arrive as decimals: "25.0" is parsed as a double and floored to 25.
                int serie = (int) Math.floor(Double.parseDouble(a[1]));
                int numero = (int) Math.floor(Double.parseDouble(a[2]));
                int causale = (int) Math.floor(Double.parseDouble(a[5]));
                int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
                // The date field must begin with year-month-day at fixed positions (0-4, 5-7,
                // 8-10). A shorter value throws StringIndexOutOfBoundsException.
                String anno = a[3].substring(0, 4);
                String mese = a[3].substring(5, 7);
                String gg = a[3].substring(8, 10);
                String data = anno + "-" + mese + "-" + gg;
                String tipo_mov = a[4];
                // Links the document to the new operation through @id_oper, together with its
                // sigla, serie, numero, date, causale, magazzino and movement type.
                sqlUtil.insert_c_movimenti_mx(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, GLOBAL_CODCOMM);
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                tipo[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

            // All lists run in parallel by index: statement, type, last-id flag, parameter count,
            // and the parameter types and values in tipo and valore.
            String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo, valore, lastID, lenghtBidimensionalArray);

            // The whole batch goes to the server in one request.
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            // The raw reply becomes labelWord. salva and the end notification treat it as failed
            // only if it contains "#ERR".
            wd.labelWord = data_select;
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.getMessage();

        }
    }

    /**
     * Deletes an operation in four steps. It deletes the linked external documents one by one;
     * reads the operation's Sian id, code and date; reads its movements; then, in one batch,
     * deletes the operation and, when a Sian id exists, inserts a replacement row with the same
     * code and date, tipo_oper "C" and that id. A failure at any step writes "#ERR:" into
     * labelWord and stops. Documents already deleted stay deleted.
     */
    public boolean elimina(int id_delete) {

        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String str = "";
        String data_select = "";
        String tipo[][] = null;
        String valore[][] = null;
        String strJson = "";
        try {
            List<String> stringa = new ArrayList<String>();

            List<String> tipo_ = new ArrayList<String>();
            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            lastID = new ArrayList();

            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            lastID = new ArrayList();

            // This select is sent with flag "ON"; the later selects use "OFF".
            lastID.add(false);
            // The mx_doc_clifor value is needed by the delete call below.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
            tipoSQL.add("select");
            strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                // A reply of exactly "[]" means no documents are linked, and parsing is skipped.
                if (!data_select.equals("[]")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {

                        try {
                            String mx_data1[] = new String[1];
                            String mx_cod_cli1[] = new String[1];
                            String mx_sigla1[] = new String[1];
                            int mx_ser1[] = new int[1];
                            int mx_mag1[] = new int[1];
                            int mx_num1[] = new int[1];
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla1[0] = rec.getString("mx_doc_sigla");
                            // Hyphens are removed, so a year-month-day value becomes eight digits
                            // before it is passed on.
                            mx_data1[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag1[0] = rec.getInt("mx_doc_magazzino");
                            mx_num1[0] = rec.getInt("mx_doc_num");
                            mx_ser1[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli1[0] = rec.getString("mx_doc_clifor");

                            String err = sk1Comm.deleteDocMexal(mx_sigla1, mx_ser1, mx_num1, mx_data1, mx_cod_cli1);
                            // A document the external system reports as not found counts as
                            // deleted. Any other reply without "#OK:" records an error and stops
                            // the deletion, so the operation is kept.
                            if (!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                                wd.labelWord = ("#ERR:" + err);
                                return false;
                            }
                        } catch (JSONException ex) {
                            wd.labelWord = ("#ERR:" + ex.toString());
                            return false;
                        }

                    }

                }
                // Reached only when every linked document was deleted or reported as not found.
                String data_oper = "";
                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();
                lastID = new ArrayList();
                lastID.add(false);
                // The Sian id, code and date read here feed the replacement row.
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
                            wd.labelWord = ("#ERR:" + ex.toString());
                            return false;
                        }
                    }
                    // The movement id read below is not used by the delete batch.
                    int id_mov_ = 0;

                    strSQL = new ArrayList<String>();
                    tipoSQL = new ArrayList<String>();
                    lastID = new ArrayList();
                    lastID.add(false);
                    // An error here stops the deletion after the documents are gone but before the
                    // operation row is removed.
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);

                    tipoSQL.add("select");
                    strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson1 = jsonUtil.strJsonToJSONArray(data_select);
                        for (int i = 0; i < arrayJson1.length(); i++) {
                            try {
                                JSONObject rec = arrayJson1.getJSONObject(i);
                                id_mov_ = rec.getInt("id");

                            } catch (JSONException ex) {
                                wd.labelWord = ("#ERR:" + ex.toString());
                                return false;
                            }
                        }

                        strSQL = new ArrayList<String>();
                        tipoSQL = new ArrayList<String>();
                        lastID = new ArrayList();
                        lenghtBidimensionalArray = new ArrayList();

                        int iterator = 0;
                        // The arrays need a second row only when the replacement insert is added.
                        if (id_sian_deri > 0) {
                            tipo = new String[2][14];
                            valore = new String[2][14];
                        } else {
                            tipo = new String[1][14];
                            valore = new String[1][14];
                        }

                        // The delete statement takes no parameters, so its row holds only empty
                        // strings.
                        lastID.add(false);
                        strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                        tipoSQL.add("delete");
                        lenghtBidimensionalArray.add(0);
                        tipo[iterator][0] = "";
                        valore[iterator][0] = "";
                        iterator++;

                        lastID.add(false);
                        /*INSERT CORREZIONE*/
                        if (id_sian_deri > 0) {
                            // The replacement row has 14 placeholders, with types set in tipo and
                            // values in valore. The document fields are blank or 0, and
                            // invio_sian_id keeps the earlier id.
                            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            tipoSQL.add("insert");
                            lenghtBidimensionalArray.add(14);
                            lastID.add(false);

                            // Types by position: the fixed fields are strings, the operation date
                            // is "date", and serie, numero, causale, magazzino and the Sian id are
                            // "int".
                            tipo[iterator][0] = "string";
                            tipo[iterator][1] = "string";
                            tipo[iterator][2] = "string";
                            tipo[iterator][3] = "date";
                            tipo[iterator][4] = "string";
                            tipo[iterator][5] = "int";
                            tipo[iterator][6] = "int";
                            tipo[iterator][7] = "int";
                            tipo[iterator][8] = "string";
                            tipo[iterator][9] = "int";
                            tipo[iterator][10] = "string";
                            tipo[iterator][11] = "string";
                            tipo[iterator][12] = "string";
                            tipo[iterator][13] = "int";

                            // The code and the date come from the deleted row, so the replacement
                            // stays at the same position by date.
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
                            valore[iterator][13] = "" + id_sian_deri;
                            iterator++;
                        }
                        // The delete and the optional replacement insert are sent together in one
                        // request.
                        strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo, valore, lastID, lenghtBidimensionalArray);
                        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                        // A failed request records its reply. If the request succeeds, labelWord
                        // is left as it was.
                        if (data_select.contains("#ERR:")) {
                            wd.labelWord = ("#ERR:" + data_select);
                            return false;
                        }
                        return false;
                    }
                    wd.labelWord = ("#ERR:" + data_select);
                    return false;
                } else {
                    wd.labelWord = ("#ERR:" + data_select);
                    return false;
                }

            } else {
                wd.labelWord = ("#ERR:" + data_select);
                return false;
            }

        } catch (Exception ex) {
            wd.labelWord = ("#ERR:" + ex.toString());
            return false;
        }

    }

}
