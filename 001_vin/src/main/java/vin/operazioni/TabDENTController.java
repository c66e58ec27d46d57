/*
 * Drives a JavaFX tab that records, edits and deletes cellar operations with code "DE". Each
 * operation has three parts: a scarico of product 1 from the tanks in table_vasca1, a carico of
 * product 2 with prod_stato I1, and a carico of product 3 into the tanks in table_vasca3. Quantity
 * cells convert between kg and litres with the product's sian_massa_volumica and, with
 * GESTIONE_VASCHE on, refuse amounts above a tank's giacenza or residuo. Saving goes lancio →
 * WorkIndicatorDialog task → salva, which may create MX documents and then calls insert_update;
 * insert_update sends every SQL statement of the operation through sk1Comm in one request. Loading
 * for edit (modifica) and deletion (elimina) run in the same kind of dialog, and all of them
 * report failure by putting an "#ERR" text in wd.labelWord, which the task-end callback turns into
 * an alert. flag_modifica and idRowSelected carry the edited operation from modifica to the next
 * save, and resetta clears both.
 */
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
import javafx.scene.layout.VBox;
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
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

/**
 * FXML Controller class
 *
 */
public class TabDENTController implements Initializable {

    @FXML
    public CheckBox chk_creadocmexal;
    @FXML
    private AnchorPane anchormaster;
    @FXML
    public Label label_Sian;
    /**
     * Holds the operation's SIAN id as its text, "0" when there is none, and its tick shows
     * whether a send date is stored. btnSalvaMovimento and insert_update read both, and the text
     * must stay numeric because insert_update parses it with Integer.parseInt.
     */
    @FXML
    public CheckBox check_idSian;
    @FXML
    public TextField editText_prodotto1;

    @FXML
    public TextField editText_prodottodescr1;

    /**
     * Built once, when the controller is created, from GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ,
     * GLOBAL_ICQRF, GLOBAL_CODCOMM and GLOBAL_MAGAZZINO as they are at that moment. With
     * "AnagProdotti.fxml" appended, it keys the shared Wbs.openTabs map, so one product registry
     * tab is reused per such context.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM + FXMLDocumentController.GLOBAL_MAGAZZINO;

    @FXML
    public TextField editText_percigp1;

    @FXML
    public TextField editText_titoloalcoltot1;

    @FXML
    public TextField editText_titoloalcolpot1;

    @FXML
    public TextField editText_titoloalcoleff1;

    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;

    @FXML
    public VBox v_boxvasca1;

    /**
     * Shows lista_1, the scarico rows of product 1. initialize, btnAggiungi1 and modifica all give
     * it lista_1 as items, so resetta clearing getItems() empties lista_1 itself.
     */
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca1;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Integer> column_id1;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca1;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL1;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg1;

    @FXML
    public DatePicker dtp_data;

    @FXML
    public TextArea txtArea_note;

    @FXML
    public TextField editText_prodotto2;

    @FXML
    public TextField editText_prodottodescr2;

    @FXML
    public TextField editText_prodotto3;

    @FXML
    public TextField editText_prodottodescr3;

    @FXML
    public TextField editText_percigp3;

    @FXML
    public TextField editText_titoloalcoltot3;

    @FXML
    public TextField editText_titoloalcolpot3;

    @FXML
    public TextField editText_titoloalcoleff3;

    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;

    @FXML
    public VBox v_boxvasca;

    /**
     * Shows lista_3, the carico rows of product 3, bound the same way as table_vasca1.
     */
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca3;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Integer> column_id3;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_codicevasca3;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_descrvasca3;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca3;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca3;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL3;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg3;

    /**
     * Lists saved "DE" operations, filled by refreshLista and btnRicercaOperazione. Its selected
     * row drives edit, delete and the linked-document lookup.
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
     * True only after modifica has loaded an existing operation. While it is set, the quantity
     * cell handlers skip their giacenza and residuo checks, lancio may ask about overwriting
     * documents, and insert_update deletes the old c_operazioni row before inserting the new one.
     * resetta sets it back to false.
     */
    public boolean flag_modifica = false;
    /**
     * Read from the parameters in initialize. When false, it hides the giacenza and residuo
     * columns and switches off the limit checks in the four cell handlers. btnAggiungi1,
     * btnAggiungi3 and modifica read their own copy from the parameters instead.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * When true, a kg quantity computed from litres is passed through RoundUpCeiling before it is
     * stored, both in the cell handlers and in the rows modifica rebuilds.
     */
    boolean KG_ROUNDUP = false;
    /**
     * refreshLista replaces this reference with a new list, so code must read the field again
     * rather than keep an older reference.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    /**
     * The dialog of the running task. salva, insert_update, modifica, setIdSIAN and elimina write
     * their outcome into wd.labelWord, so they may only run while wd is set; each task-end
     * callback sets it back to null.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Set by lancio just before salva runs. It is true only when the user agreed to overwrite the
     * MX documents of an edited operation.
     */
    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Carico tank rows. salva totals them into qtaL3 and qtaKg3, and insert_update writes one tank
     * movement per row.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    /**
     * Scarico tank rows. salva totals them into qtaL1 and qtaKg1, and btnAggiungi3 reads them to
     * find tanks this scarico empties.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * Shared by both tenore zucchero combo boxes. riempiComboBoxTenoreZucchero puts a null entry
     * first, so selecting the first item means no code.
     */
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Descriptors of the MX documents linked to the operation being saved, as '|'-separated
     * strings. salva rebuilds the list on every save, and insert_update writes one c_movimenti_mx
     * row per entry.
     */
    List<String> docsMX = null;
    /**
     * Id of the c_operazioni row being edited, 0 for a new operation. It is passed to document
     * numbering and creation, and it is the row insert_update deletes in edit mode.
     */
    int idRowSelected = 0;
    /**
     * Read in initialize. refreshLista passes its negated value, so a parameter of 30 is sent as
     * -30.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    /**
     * Set by btnSalvaMovimento before each save. It is true only after the user confirmed, with
     * "PROCEDI", a date change on an edited operation whose SIAN box is unticked; insert_update
     * then writes invio_sian_id 0.
     */
    boolean controlIfChangeDate = false;

    /**
     * Opens the product registry for the code in editText_prodotto1; an empty field does nothing.
     * If Wbs.openTabs already holds a tab under chiave plus "AnagProdotti.fxml", the FXML is
     * loaded again into that tab, so a fresh controller receives the code, and the tab is
     * selected.
     */
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto1.getText();
        if (!prodotto.equals("")) {
            Tab existingTab = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (existingTab != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                existingTab.setContent(loader.load());
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane tabPane = existingTab.getTabPane();
                tabPane.getSelectionModel().select(existingTab);
            } else {
                // Otherwise a new tab is built, added to the TabPane two levels above
                // anchormaster, selected and registered. Its close handler removes the
                // registration, so the next call builds a new tab.
                final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                final Parent parent = loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab newTab = new Tab("ANAGRAFICA PRODOTTI");
                newTab.setContent(parent);
                // The cast relies on anchormaster's grandparent being a TabPane; any other layout
                // throws ClassCastException here.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(newTab);
                pane.getSelectionModel().select(newTab);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", newTab);
                newTab.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    /**
     * Same steps as btnActionModificaProdotto for the code in editText_prodotto3. All three
     * handlers share the one map key, so they reuse the same registry tab.
     */
    @FXML
    void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto3.getText();
        if (!prodotto.equals("")) {
            Tab existingTab = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (existingTab != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                existingTab.setContent(loader.load());
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane tabPane = existingTab.getTabPane();
                tabPane.getSelectionModel().select(existingTab);
            } else {
                final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                final Parent parent = loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab newTab = new Tab("ANAGRAFICA PRODOTTI");
                newTab.setContent(parent);
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(newTab);
                pane.getSelectionModel().select(newTab);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", newTab);
                newTab.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    /**
     * Same steps as btnActionModificaProdotto for the code in editText_prodotto2.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto2.getText();
        if (!prodotto.equals("")) {
            Tab existingTab = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (existingTab != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                existingTab.setContent(loader.load());
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane tabPane = existingTab.getTabPane();
                tabPane.getSelectionModel().select(existingTab);
            } else {
                final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                final Parent parent = loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab newTab = new Tab("ANAGRAFICA PRODOTTI");
                newTab.setContent(parent);
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(newTab);
                pane.getSelectionModel().select(newTab);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", newTab);
                newTab.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    /**
     * Edit-commit handler of the kg column of table_vasca1 (scarico). It fetches the row product's
     * SIAN data, category and unit, derives litres from the entered kilograms, checks them against
     * the row's giacenza when required, and stores both values in the row.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();

        int id_vaso = d.getColumn_id();
        // Rows whose vessel has getFlagGruppoVaso set are exempt from the giacenza check below.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.;

        // An empty product skips every lookup. um then stays empty and massa 0, so the two units
        // stay equal and no giacenza check applies.
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa = 0.;
            // A SIAN reply containing "#ERR" leaves massa at 0. Otherwise, if several records come
            // back, the last record's sian_massa_volumica wins.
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
        // The edited column is recognised by its header text containing "kg" in any case; every
        // other header counts as litres. Litres are kg divided by massa, rounded to 3 decimals,
        // only when um is "kg" and 0 < massa < 99: 99 kg at massa 0.99 gives 100.0 L. In every
        // other case the two quantities are equal.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.) {
                if (massa < 99.) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {//L
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.) {
                if (massa < 99.) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // The check runs only for a new operation with GESTIONE_VASCHE on, a non-group vessel, and
        // um "l" or "kg" with a positive massa. Example: with giacenza 500, entering 600 kg at
        // massa 1.2 gives 500.0 L, which passes because the test is less-or-equal.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {
                    if (um.toLowerCase().equals("kg") && massa > 0. || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                        } else {
                            // On rejection the method returns before writing, so the row keeps its
                            // previous kg and litre values and only a toast reports the error.
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                    }
                } else {
                    ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                }
            } else {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
            }
        } else {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
        }

        // After the edited value is stored, the other unit is filled in. This branch writes the
        // derived litres; KG_ROUNDUP applies only in the other branch, where kilograms are the
        // derived value.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {// L
            if (KG_ROUNDUP == true) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Edit-commit handler of the litre column of table_vasca1, following scaricoControlloKg except
     * that the entered value is stored as qtaL. With um "kg" and massa 0.99, 100 L gives 99.0 kg,
     * which KG_ROUNDUP then passes through RoundUpCeiling before it becomes qtaKg.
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
        double massa = 0.;

        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa = 0.;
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
            if (um.toLowerCase().equals("kg") && massa > 0.) {
                if (massa < 99.) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {//L
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.) {
                if (massa < 99.) {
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
                if (!flg_gruppoVaso) {
                    if (um.toLowerCase().equals("kg") && massa > 0. || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        // The limit is always compared in litres: here qtaL is the entered value
                        // itself.
                        if (qtaL <= fr) {
                            ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                    }
                } else {
                    ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }

        // An L column header does not contain "kg", so this handler ends in the else branch and
        // writes the derived qtaKg.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {// L
            if (KG_ROUNDUP == true) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Edit-commit handler of the litre column of table_vasca3 (carico). Unit conversion follows
     * the scarico handlers, but the limit comes from the row's residuo instead of giacenza, and
     * there is no group-vessel exemption.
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
        double massa = 0.;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa = 0.;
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
            if (um.toLowerCase().equals("kg") && massa > 0.) {
                if (massa < 99.) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {//L
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.) {
                if (massa < 99.) {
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
                if (um.toLowerCase().equals("kg") && massa > 0. || um.toLowerCase().equals("l")) {
                    // The limit is residuo times 100, rounded to 3 decimals. Residuo 12.5 allows
                    // at most 1250.0 L, so 1300 L is refused with a toast and the row keeps its
                    // previous values.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                }
            } else {
                ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
            }
        } else {
            ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
        }

        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {// L
            if (KG_ROUNDUP == true) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Kilogram counterpart of caricoControlloL for table_vasca3. It stores the entered value as
     * qtaKg, derives qtaL, and checks that qtaL against residuo times 100. Example: with massa
     * 1.25 and residuo 8, 1000 kg gives 800.0 L, exactly the limit, so the value is accepted.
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
        double massa = 0.;

        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa = 0.;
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
            if (um.toLowerCase().equals("kg") && massa > 0.) {
                if (massa < 99.) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {//L
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.) {
                if (massa < 99.) {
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
                if (um.toLowerCase().equals("kg") && massa > 0. || um.toLowerCase().equals("l")) {
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                }
            } else {
                ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
            }
        } else {
            ( t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
        }

        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {// L
            if (KG_ROUNDUP == true) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Deletes the selected operation only after the user types "PROCEDI" (surrounding spaces
     * ignored) in the dialog. No selection, cancel or any other text does nothing; the deletion
     * itself runs in lancioElimina.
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
                if (resultim.get().toString().trim().equals("PROCEDI")) {

                    lancioElimina(oper);
                }
            }
        }
    }

    /**
     * Opens manuale_cert.pdf from the doc folder under the working directory, with path parts
     * joined by the separator getPathSO returns. Nothing happens when Desktop is unsupported; a
     * failure to open the file shows an error alert.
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
     * Makes the three product fields editable again and empties the form; any exception is dropped
     * without a message.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {

        try {
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            clearCampi();
            resetta();

        } catch (Exception e) {
        }
    }

    /**
     * Opens the modal search with operation "DE" and reads its JSON result after it closes. An
     * empty result reloads the default list, an "#ERR:" result shows an alert, and any other
     * result refills the table from the returned rows; the form is then reset.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {

        FXMLLoader loader;
        Stage stage;
        try {
            loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            stage = new Stage();

            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene(loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller2 = (RicercaStampaOperazioneController) loader.getController();
            controller2.setOperazione("DE");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            String resultJSON = controller2.getResult();

            if (resultJSON.equals("")) {
                refreshLista();
            } else {

                String currentDate = "";
                String r = "";
                if (!resultJSON.contains("#ERR:")) {
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // data_oper arrives in year-month-day order and is shown in
                            // day-month-year order. One unreadable row shows an alert and returns,
                            // leaving the rows added so far in lista_operazioni and skipping the
                            // form reset.
                            currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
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
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Runs a save in the background: it sets flg_richiestamodificamexaldoc, creates a
     * WorkIndicatorDialog, registers the end-of-task callback and only then starts salva in it.
     */
    private void lancio() {

        try {
            // The confirmation prompt appears only for edits with RICHIESTA_DOCMEXAL_MODIFICA on.
            // Cancelling sets flg_richiestamodificamexaldoc to false.
            HashMap lis = FXMLDocumentController.util.getParameters();
            // Boolean.parseBoolean gives true only for the text "true" in any case, so any other
            // stored value counts as false.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA == true) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Only an explicit OK sets the flag; closing the dialog counts as a refusal.
                if (result.isPresent() && (result.get() == ButtonType.OK)) {
                    flg_richiestamodificamexaldoc = true;
                } else {
                    flg_richiestamodificamexaldoc = false;
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }

            // salva runs inside the dialog's task. Its exceptions are logged and reported through
            // labelWord.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

            // The callback judges the outcome only from wd.labelWord. Any "#ERR" shows that text
            // in an alert and leaves the form as it is; otherwise the form, edit state and list
            // are reset and a success toast appears. wd is cleared afterwards, so the next action
            // builds a new dialog.
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        resetta();
                        editText_prodotto1.setEditable(true);
                        editText_prodotto2.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        clearCampi();

                        flag_modifica = false;
                        refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

                    } catch (Exception ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });

            // Exceptions thrown by salva are logged and turned into an "#ERR:" text here, so the
            // callback still shows them. The returned 1 is not read by the callback.
            wd.exec("123", inputParam -> {
                try {
                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                return 1;
            });

        } catch (IOException ex) {
            Logger.getLogger(TabDENTController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabDENTController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabDENTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs elimina for the given row in a work dialog. elimina's return value is ignored: success
     * is judged only from wd.labelWord. On success the form, edit state, SIAN widgets and
     * operation list are reset.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    resetta();
                    editText_prodotto1.setEditable(true);
                    editText_prodotto2.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    clearCampi();

                    flag_modifica = false;
                    resetta();
                    refreshLista();
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

                } catch (Exception ex) {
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
                // Exceptions become an "#ERR:" text, so the callback shows them as an alert.
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Sets controlIfChangeDate and then always calls lancio. It asks for "PROCEDI" only when
     * editing, with the SIAN box unticked, and when checkIFSameDate returns false. Typing it sets
     * the flag; every other path, including cancel or other text, saves with the flag false.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            controlIfChangeDate = false;
            if (flag_modifica) {
                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian.isSelected();
                int id = idRowSelected;
                // checkIFSameDate receives idRowSelected and the picked date as ISO text, which is
                // empty when no date is picked; its result decides whether the confirmation dialog
                // appears.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(id, data_oper);

                if (trap == false) {
                    if (dater == false) {
                        TextInputDialog dialogim = new TextInputDialog("");
                        dialogim.setTitle("SICUREZZA");
                        dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                        dialogim.setContentText("Password (PROCEDI):");
                        Optional<String> resultim = dialogim.showAndWait();

                        if (resultim.isPresent()) {
                            if (resultim.get().trim().trim().equals("PROCEDI") == true) {
                                // Example: editing an operation with SIAN id 42 and an unticked
                                // box, moving its date and typing "PROCEDI" sets the flag, so
                                // insert_update stores invio_sian_id 0 on the new row.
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
            } else {
                controlIfChangeDate = false;
                lancio();
            }

        } catch (ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Loads the selected operation for editing. The form is cleared first, and idRowSelected is
     * assigned only after resetta, which would otherwise set it back to 0. modifica then runs in a
     * work dialog; errors it records in wd.labelWord appear as an alert, while exceptions it
     * throws are only logged.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        editText_prodotto1.setEditable(false);
        editText_prodotto2.setEditable(false);
        editText_prodotto3.setEditable(false);
        clearCampi();
        resetta();

        if (oper != null) {
            idRowSelected = oper.getColumn_id();
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;
            });
            wd.exec("123", inputParam -> {
                try {
                    modifica(idRowSelected);
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }

    /**
     * Clears the current list, then replaces it with a new list for type "DE", passing the negated
     * WBS_SHOW_LISTE_OPERAZIONI. Because the clear comes first, the table is already empty if the
     * reload throws.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();

        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("DE", -1 * WBS_SHOW_LISTE_OPERAZIONI);

        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the MX documents linked to the selected operation by reading c_movimenti_mx for its
     * id; with no selection nothing happens. Each record becomes a line "sigla serie/numero date",
     * with the date turned into day-month-year order.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(Boolean.FALSE);
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // List.toString wraps the lines in brackets and separates them with ", ".
                    // Removing "[", "]" and "," leaves the lines separated by their own newlines,
                    // but it also strips any comma inside a value.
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
     * Adds scarico rows for the product in editText_prodotto1; an empty product does nothing.
     * Products whose unit is litres, or kilograms with a positive massa, are tied to tanks chosen
     * in the SearchVasca_2 dialog; any other product gets one row without a tank.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE;
            // A local copy read from the parameters, shadowing the field set in initialize.
            GESTIONE_VASCHE = (Boolean) map.get("GESTIONE_VASCHE");

            String prodotto = editText_prodotto1.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0.;
            // The SIAN, category and unit lookups above run even for an empty code; their results
            // are used only inside this block.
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
                    stage.setScene(new Scene(loader.load()));

                    SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();
                    if (GESTIONE_VASCHE == true) {
                        // With tank management, the second argument is a WHERE clause selecting
                        // tanks with giacenza above 0 whose cod_tipo_vino is this product.
                        // sqlLiteral doubles quotes and backslashes in the code before it goes
                        // between single quotes. Without tank management, only the first argument,
                        // grouping by codice_vaso, is set.
                        controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + sqlLiteral(prodotto) + "' GROUP BY codice_vaso ");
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

                            // Tanks are matched by codice. A tank already in lista_1 stops the
                            // loop with a toast, so later tanks from the same selection are not
                            // added. New rows start with both quantities at 0 and carry the tank's
                            // id, giacenza, residuo and capacita.
                            if (!codice.equals("")) {
                                int s = 0;
                                for (int i = 0; i < lista_1.size(); i++) {
                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                        s++;
                                    }
                                }
                                if (s == 0) {
                                    lista_1.add((new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0., 3), FXMLDocumentController.util.MyMathRound(0., 3), false, "", "", null, null, "", "", "", 0., "", "", "", "", "", "", "", "", "", capacita)));

                                    table_vasca1.setItems(lista_1);
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    // A row without a tank has id 0. Its giacenza is the "litri" of the last
                    // record giacenzaVino returns for the product, or 0.0 when there is none.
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
                    lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0., "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0., 3), FXMLDocumentController.util.MyMathRound(0., 3), false, "", "", null, null, "", "", "", 0., "", "", "", "", "", "", "", "", "", 0.0));
                    table_vasca1.setItems(lista_1);
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Adds carico rows for the product in editText_prodotto3, following btnAggiungi1, except that
     * the tank search also offers the tanks this operation's scarico empties.
     */
    @FXML
    void btnAggiungi3(ActionEvent event) {
        try {
            // vasche completamente svuotate dallo scarico
            List<Integer> id_vasca = new ArrayList<>();
            for (int i = 0; i < lista_1.size(); i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                // A row counts as emptied only when its entered litres equal its giacenza exactly:
                // giacenza 500.0 with qtaL 500.0 is included, 499.999 is not.
                if (val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE;
            GESTIONE_VASCHE = (Boolean) map.get("GESTIONE_VASCHE");

            String prodotto = editText_prodotto3.getText().trim();

            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0.;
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
                    stage.setScene(new Scene(loader.load()));

                    SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();

                    if (GESTIONE_VASCHE == true) {
                        // The first filter lists tanks with giacenza 0 plus each emptied tank by
                        // id; one emptied tank with id 7 gives " WHERE giacenza=0  OR id=7  GROUP
                        // BY codice_vaso". The second filter takes tanks with residuo above 0 that
                        // either hold this product with flg_gruppo '0', or have flg_gruppo '1'
                        // whatever they hold.
                        String src = " WHERE giacenza=0 ";
                        for (int i = 0; i < id_vasca.size(); i++) {
                            src += " OR id=" + id_vasca.get(i) + " ";
                        }
                        src += " GROUP BY codice_vaso";
                        controller2.setSearch(src, " WHERE (residuo>0 AND cod_tipo_vino='" + sqlLiteral(prodotto) + "'  AND flg_gruppo='0') OR (residuo>0 AND flg_gruppo='1') GROUP BY codice_vaso ");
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
                                // Unlike btnAggiungi1, a duplicate tank here only shows a toast,
                                // and the remaining selected tanks are still added.
                                if (s == 0) {
                                    lista_3.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0., 3), FXMLDocumentController.util.MyMathRound(0., 3), false, "", "", null, null, "", "", "", 0., "", "", "", "", "", "", "", "", "", capacita));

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
                    lista_3.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0., "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0., 3), FXMLDocumentController.util.MyMathRound(0., 3), false, "", "", null, null, "", "", "", 0., "", "", "", "", "", "", "", "", "", 0.));
                    table_vasca3.setItems(lista_3);
                }
            }

        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Removes the selected scarico row by index; with no selection (index -1) nothing changes.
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
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Removes the selected carico row by index, in the same way as btnElimina1.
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
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Reads GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI, binds and wires the table
     * columns, resets the form, loads the operation list, adds the product search listeners and
     * fills the tenore zucchero combos. Any exception skips every remaining step and shows an
     * alert; this includes a missing parameter, which fails when it is unboxed into a boolean
     * field.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
            // The cast requires the parameter map to hold an Integer under this key; a text value
            // throws ClassCastException.
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");

            // PropertyValueFactory finds each value through a property or getter with the given
            // name on the row class, so a name that does not match leaves the cells empty rather
            // than failing.
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));
            // The selection column of the operation table uses the CheckBoxTableCell from
            // vin.Class.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
                }
            });

            column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_id1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_residuovasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));

            // This factory returns a new EditingCellBoolean for each cell. It serves the invio
            // column of both tank tables, whose commit handler writes the new value into the row.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> cellFactoryBoolean = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            column_invio1.setCellFactory(cellFactoryBoolean);
            column_invio1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
            });

            // Table 1's quantity columns use EditingCellDoubleScarico3 cells with the scarico
            // handlers; table 3's use EditingCellDoubleCarico3 cells with the carico handlers.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellFactoryCarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellFactoryScarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleScarico3("");
                }
            };

            column_qtavascaKg1.setCellFactory(cellFactoryScarico);
            // Exceptions from the handler, such as a JSONException while reading SIAN data, are
            // dropped here without a message.
            column_qtavascaKg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            }
            );

            column_qtavascaL1.setCellFactory(cellFactoryScarico);
            column_qtavascaL1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                try {
                    scaricoControlloL(t);
                } catch (Exception e) {
                }
            });

            column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_id3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_residuovasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaL3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

            column_invio3.setCellFactory(cellFactoryBoolean);
            column_invio3.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
            });

            column_qtavascaKg3.setCellFactory(cellFactoryCarico);
            column_qtavascaKg3.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                try {
                    caricoControlloKg(t);
                } catch (Exception e) {
                }
            });

            column_qtavascaL3.setCellFactory(cellFactoryCarico);
            column_qtavascaL3.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                try {
                    caricoControlloL(t);
                } catch (Exception e) {
                }
            });

            // Today is the default date; resetta sets it again on every reset.
            dtp_data.setValue(LocalDate.now());
            // Without tank management, the giacenza and residuo columns are hidden in both tables.
            if (GESTIONE_VASCHE == false) {
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca3.setVisible(false);
                column_residuovasca1.setVisible(false);
                column_residuovasca3.setVisible(false);
            }
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();

            // The search dialog opens when the text becomes exactly one character, which is the
            // first typed character. Setting a longer chosen code or clearing the field does not
            // reopen it. Closing the dialog without a choice empties the field and leaves it
            // editable; a choice locks the field and fills the description.
            editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {
                            String prodotto = editText_prodotto1.getText().trim();
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene(loader.load()));

                            SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                            // Both filters list the same sian_cat_prodotto values and the same
                            // conditions on sian_atto_certificato and sian_cod_stato_fisico; only
                            // the third argument differs, ">0" with tank management and empty
                            // otherwise.
                            if (GESTIONE_VASCHE == true) {
                                controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=1)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=2)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=4)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=7)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=9)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=10)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=12)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=14)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=15)  OR ((CAST(sian_cat_prodotto AS UNSIGNED)>=19) AND (CAST(sian_cat_prodotto AS UNSIGNED)<=31))  ) AND (CAST(sian_atto_certificato AS UNSIGNED)<>2) AND (sian_cod_stato_fisico='1' OR sian_cod_stato_fisico='') ", ">0");
                            } else {
                                controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=1)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=2)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=4)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=7)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=9)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=10)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=12)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=14)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=15)  OR ((CAST(sian_cat_prodotto AS UNSIGNED)>=19) AND (CAST(sian_cat_prodotto AS UNSIGNED)<=31))  ) AND (CAST(sian_atto_certificato AS UNSIGNED)<>2) AND (sian_cod_stato_fisico='1' OR sian_cod_stato_fisico='') ", "");
                            }
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();

                            String codice = controller.getCodice();
                            String descr = controller.getDesString();
                            controller.getAttoCert();
                            controller.getStatoFisico();
                            controller.getAnno();
                            controller.getCategoriaProd();
                            controller.getCapacita();
                            controller.getID();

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
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });

            editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {
                            String prodotto = editText_prodotto2.getText().trim();
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene(loader.load()));
                            SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                            // Product 2 is searched in its own, separate set of sian_cat_prodotto
                            // values, with no other condition.
                            controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=120)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=121)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=122)  ) ", "");

                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();

                            String codice = controller.getCodice();
                            String descr = controller.getDesString();
                            controller.getAttoCert();
                            controller.getStatoFisico();
                            controller.getAnno();
                            controller.getCategoriaProd();
                            controller.getCapacita();
                            controller.getID();

                            if (!codice.equals("")) {
                                editText_prodotto2.setText(codice);
                                editText_prodotto2.setEditable(false);
                                editText_prodottodescr2.setText(descr);
                            } else {
                                editText_prodotto2.setText("");
                                editText_prodotto2.setEditable(true);
                                editText_prodottodescr2.setText("");
                            }
                            stage.close();
                        }
                    }
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });

            editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {
                            String prodotto = editText_prodotto3.getText().trim();
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene(loader.load()));
                            SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                            // Product 3 uses the same category filter as product 1, with an empty
                            // third argument whatever GESTIONE_VASCHE is.
                            controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=1)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=2)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=4)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=7)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=9)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=10)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=12)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=14)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=15)  OR ((CAST(sian_cat_prodotto AS UNSIGNED)>=19) AND (CAST(sian_cat_prodotto AS UNSIGNED)<=31))  ) AND (CAST(sian_atto_certificato AS UNSIGNED)<>2) AND (sian_cod_stato_fisico='1' OR sian_cod_stato_fisico='') ", "");

                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();

                            String codice = controller.getCodice();
                            String descr = controller.getDesString();
                            controller.getAttoCert();
                            controller.getStatoFisico();
                            controller.getAnno();
                            controller.getCategoriaProd();
                            controller.getCapacita();
                            controller.getID();

                            if (!codice.equals("")) {
                                editText_prodotto3.setText(codice);
                                editText_prodotto3.setEditable(false);
                                editText_prodottodescr3.setText(descr);
                            } else {
                                editText_prodotto3.setText("");
                                editText_prodotto3.setEditable(true);
                                editText_prodottodescr3.setText("");
                            }
                            stage.close();
                        }
                    }
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });
            table_vasca1.setItems(lista_1);
            table_vasca3.setItems(lista_3);
            riempiComboBoxTenoreZucchero();
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * Loads sian_t_tenore_zuccheri into the shared combo list with a leading null entry, and
     * selects that entry in both combos. An "#ERR:" reply is shown in an alert, and the list stays
     * as it was.
     */
    private void riempiComboBoxTenoreZucchero() {
        try {
            List<String> strSQL = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();

            lastID.add(Boolean.FALSE);
            strSQL.add("SELECT * FROM sian_t_tenore_zuccheri");
            tipoSQL.add("select");

            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            if (!data_select.contains("#ERR:")) {

                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                lista_cmbx_tenorezucchero.clear();
                lista_cmbx_tenorezucchero.add(null);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                }
                cmbx_tenorezucchero1.setItems(lista_cmbx_tenorezucchero);
                cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                cmbx_tenorezucchero3.setItems(lista_cmbx_tenorezucchero);
                cmbx_tenorezucchero3.getSelectionModel().selectFirst();

            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * Escapes a value for use inside a single-quoted SQL literal by doubling each backslash and
     * each single quote; null gives "". Example: it's becomes it''s, and a\b becomes a\\b.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Only resets the SIAN widgets. The text "0" matters because insert_update parses it as an
     * integer to decide whether to count and write the SIAN update.
     */
    public void clearCampi() {

        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);

    }

    /**
     * Runs inside the work task. It collects the form, totals the tank quantities, checks the
     * mandatory fields, creates the scarico and carico MX documents when required, and passes
     * everything to insert_update. Each failure is left in wd.labelWord and ends the method before
     * the operation is written.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        String prodotto1 = "";
        String prodotto2 = "";
        String prodotto3 = "";
        String prodotto4 = "";
        String titoloalcoltot1 = "";
        String titoloalcolpot1 = "";
        String titoloalcoleff1 = "";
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
        double qtaKg1 = 0.0;
        double qtaL3 = 0;
        double qtaKg3 = 0.0;

        HashMap lis = FXMLDocumentController.util.getParameters();
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

        prodotto1 = editText_prodotto1.getText().trim();
        prodotto2 = editText_prodotto2.getText().trim();
        prodotto3 = editText_prodotto3.getText().trim();
        note = txtArea_note.getText().trim();
        titoloalcoleff1 = editText_titoloalcoleff1.getText().trim();
        titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();
        titoloalcolpot1 = editText_titoloalcolpot1.getText().trim();
        titoloalcoltot3 = editText_titoloalcoltot3.getText().trim();
        titoloalcolpot3 = editText_titoloalcolpot3.getText().trim();
        titoloalcoleff3 = editText_titoloalcoleff3.getText().trim();

        // The combos' first entry is null, so choosing it leaves that tenore zucchero code empty.
        CodiceDescrizione selected1 = cmbx_tenorezucchero1.getSelectionModel().getSelectedItem();
        if (selected1 != null) {
            tenore_zucchero1 = selected1.getCodice();
        }
        CodiceDescrizione selected3 = cmbx_tenorezucchero3.getSelectionModel().getSelectedItem();
        if (selected3 != null) {
            tenore_zucchero3 = selected3.getCodice();
        }

        // Totals are summed over all rows: rows of 100 L / 99 kg and 50 L / 49.5 kg give qtaL1
        // 150.0 and qtaKg1 148.5, while an empty table gives 0.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 += lista_1.get(i).getColumn_qtaKg();
            qtaL1 += lista_1.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_3.size(); i++) {
            qtaKg3 += lista_3.get(i).getColumn_qtaKg();
            qtaL3 += lista_3.get(i).getColumn_qtaL();
        }
        LocalDate dat = dtp_data.getValue();
        if (dat != null) {
            data_operazione = dat.toString();
        }

        // Messages fill the array from slot 0 in order, so slot 0 is non-null exactly when at
        // least one check failed. At most four of the twenty slots are used.
        String[] campi_vuoti = new String[20];
        int count = 0;

        if (prodotto1.equals("")) {
            campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
            count++;
        }
        if (prodotto2.equals("")) {
            campi_vuoti[count] = "(Prodotto (cloruro,solfato)) Campo bloccante ";
            count++;
        }
        if (prodotto3.equals("")) {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
            count++;
        } else {
            // The carico product must have sian_pratiche_eno set in its SIAN data; when several
            // records come back, the last one decides.
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String pratiche_enologiche = "";
            for (int i = 0; i < ret.length(); i++) {
                JSONObject obj = ret.getJSONObject(i);
                pratiche_enologiche = obj.getString("sian_pratiche_eno");
            }
            if (pratiche_enologiche.equals("")) {
                campi_vuoti[count] = "(Pratiche Enologiche Carico) Campo bloccante";
                count++;
            }
        }

        if (campi_vuoti[0] != null) {
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            // The joined messages, one per line, become the error text the task-end callback
            // shows.
            wd.labelWord = "#ERR:" + builder.toString();
            return;
        }

        String ret = "";
        String resulT = "";
        docsMX = new ArrayList<>();
        List<String> prodotto = new ArrayList<>();
        List<Double> qta = new ArrayList<>();
        List<String> lotto = new ArrayList<>();
        List<Double> lotto_qta = new ArrayList<>();

        boolean scriviMexal = false;
        List<String> iva_prodotto = new ArrayList<>();

        // Documents are written always when RICHIESTA_DOCMEXAL_MODIFICA is off; with it on, they
        // are written for a new operation or for an edit the user agreed to overwrite. For an edit
        // the user declined, the existing documents are fetched with getDocumentiFromID and only
        // relinked by insert_update.
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            if (flg_richiestamodificamexaldoc) {
                scriviMexal = true;
            } else {
                if (flag_modifica) {
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                } else {
                    scriviMexal = true;
                }
            }
        } else {
            scriviMexal = true;
        }

        if (scriviMexal) {
            // scarico
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();

            // checkArtMexal answers either an "#ERR:" text or a number. A non-numeric answer makes
            // Integer.parseInt throw, and lancio turns that exception into an error text.
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            } else {
                int collegato = Integer.parseInt(resulT);
                // With a count of 0, nothing is added, so no scarico document is created and the
                // method goes on to the carico.
                if (collegato > 0) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                    // The scarico document uses lista_1's kilogram total, with an empty lot and a
                    // lot quantity of 0; the item list also carries the product's getIvaArtMexal
                    // value.
                    qta.add(qtaKg1);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
                //crea doc mx scarico
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    // Numbering uses idRowSelected, which is 0 for a new operation.
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "DENT", lotto, iva_prodotto, lotto_qta, idRowSelected, (boolean) collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    // On success, the descriptor createDocMX returns is moved into docsMX and
                    // labelWord is cleared. On failure, the error text stays in labelWord.
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                // A non-empty labelWord aborts the save: the documents created so far are deleted.
                // If that deletion fails, its message replaces the original error.
                if (!wd.labelWord.equals("")) {
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
            }

            // carico
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();

            // The carico document follows the same steps with prodotto3, qtaKg3 and
            // SIGLA_WBS_MEXAL_CR. If it fails, docsMX still holds the scarico document, so both
            // documents are deleted.
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            } else {
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
                //crea doc mx carico
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "DENT", lotto, iva_prodotto, lotto_qta, idRowSelected, (boolean) collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                if (!wd.labelWord.equals("")) {
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
            }
        }

        insert_update(data_operazione, prodotto1, prodotto2, prodotto3, qtaKg1, qtaL1, perc_igp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1, qtaKg3, qtaL3, perc_igp3, titoloalcoltot3, titoloalcolpot3, titoloalcoleff3, tenore_zucchero3, note);

    }

    /**
     * Empties the text fields, selects the null combo entries, sets today's date, clears both tank
     * lists, and leaves edit mode with idRowSelected 0. It does not touch the SIAN widgets, which
     * clearCampi handles.
     */
    public void resetta() {
        txtArea_note.setText("");
        editText_prodotto1.setText("");
        editText_prodotto2.setText("");
        editText_prodotto3.setText("");
        editText_prodottodescr1.setText("");
        editText_prodottodescr2.setText("");
        editText_prodottodescr3.setText("");
        editText_percigp1.setText("");
        editText_percigp3.setText("");
        editText_titoloalcolpot1.setText("");
        editText_titoloalcoltot1.setText("");
        editText_titoloalcoleff1.setText("");
        editText_titoloalcolpot3.setText("");
        editText_titoloalcoltot3.setText("");
        editText_titoloalcoleff3.setText("");
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());

        cmbx_tenorezucchero1.getSelectionModel().selectFirst();
        cmbx_tenorezucchero3.getSelectionModel().selectFirst();

        // The tables' item lists are lista_3 and lista_1, so these calls empty those lists.
        table_vasca3.getItems().clear();
        table_vasca1.getItems().clear();
        idRowSelected = 0;
    }

    /**
     * Reads invio_sian_id and invio_sian_data of one operation and sets the SIAN widgets from
     * them. modifica calls it through Platform.runLater, so it runs on the JavaFX thread.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> tipoinsSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String ente_cert_vecchio = "";
        String ente_cert = "";

        lastID.add(Boolean.FALSE);
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";

        lastID.add(Boolean.FALSE);
        tipoSQL.add("select");
        // The query turns a stored '0000-00-00' date into null. When several rows come back, the
        // last one wins.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            // A positive id shows both widgets with the id as text. The box is ticked only when
            // the date text is none of "", "0000-00-00" or "null". Example: id 42 with a null date
            // shows "42" unticked; id 0 hides both widgets and sets the text to "0".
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
            // A failed query is reported through wd.labelWord, as the other background steps do.
            wd.labelWord = "#ERR:" + data_select;
        }
    }

    /**
     * Rebuilds the form from a saved operation with one query joining the operation, its
     * movements, product data and tenore zucchero description. Each movement is handled by its
     * tipo_mov and prod_stato: S/B fills product 1 and lista_1, C/I1 fills product 2, and C/F
     * fills product 3, the note, the date and lista_3. flag_modifica becomes true only after every
     * movement has been processed.
     */
    public void modifica(int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        HashMap lis = FXMLDocumentController.util.getParameters();
        String collegamento_economico = lis.get("MEXAL_COLLEGAMENTO").toString();
        String collega_mex_art_conf = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String collega_prod_mat = lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE;
        GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");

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
        int id_sian = 0;
        String data_sian = "";

        // modifica runs on the worker thread of the work dialog, so every control update is posted
        // with Platform.runLater, including the rows added to lista_1 and lista_3.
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

        lastID.add(Boolean.FALSE);
        tipoSQL.add("select");

        // The conditions on z keep only movements whose product matches the current
        // GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF and GLOBAL_CODCOMM.
        strSQL.add("SELECT k.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero WHERE a.id=" + idRowSelected + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            double qta_mov = 0.;
            double litri = 0.;

            double massa = 0;

            int ls = 0;
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String tipo_mov = rec.getString("tipo_mov");
                    String prod_stato = rec.getString("prod_stato");
                    String descrizione = rec.getString("descrizione");
                    String cod_prod_mx = rec.getString("cod_prod_mx");
                    String descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");
                    String percigp = rec.getString("perc_igp");
                    qta_mov = rec.getDouble("qta");
                    litri = rec.getDouble("litri");
                    String titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                    String titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                    String titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                    id_mov = rec.getInt("id");
                    String sian_atto_certificato = rec.getString("sian_atto_certificato");
                    String num_prot_ido = rec.getString("num_prot_ido");
                    ente_cert = rec.getString("ente_cert");
                    String data_ido = rec.getString("data_ido").replace("null", "");
                    String data_oper = rec.getString("data_oper");
                    String prodotto = rec.getString("cod_tipo_vino");
                    String prodottodescr = rec.getString("descrizione");
                    massa = rec.getDouble("sian_massa_volumica");
                    String tenore_zucchero = rec.getString("tenore_zucchero");
                    String cod_esonero_deroga = rec.getString("cod_esonero_deroga");
                    String data_doc_giustificativo = rec.getString("data_doc_giustificativo").replace("null", "");
                    String numero_doc_giustificativo = rec.getString("numero_doc_giustificativo").replace("null", "");
                    String note = rec.getString("note").replace("null", "");
                    
                    // Scarico quantities are stored negative and are negated for display: a stored
                    // qta of -120 shows as 120.
                    if (tipo_mov.equals("S") && prod_stato.equals("B")) {//scarico prodotto
                        qta_mov *= -1.;
                        
                        // Control updates are posted to the JavaFX thread; the captured values are
                        // those read from this record.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    editText_prodotto1.setText(prodotto);
                                    editText_prodottodescr1.setText(descrizione);
                                    editText_percigp1.setText(percigp);
                                    editText_titoloalcolpot1.setText(titolo_alcol_pot);
                                    editText_titoloalcoltot1.setText(titolo_alcol_tot);
                                    editText_titoloalcoleff1.setText(titolo_alcol_eff);
                                    if (tenore_zucchero.equals("")) {
                                        cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                                    } else {
                                        cmbx_tenorezucchero1.getSelectionModel().select(new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero));
                                    }
                                } catch (Exception ex) {
                                    Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        });
                        tipoSQL = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();

                        lastID.add(Boolean.FALSE);
                        // Finds this movement's tanks in gen_vasi_vinari_mov, one row per tank
                        // code and company keys, with flg_invio_sian defaulting to 0.
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            double qta = 0.;

                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            if (arrayo.length() > 0) {
                                for (int k = 0; k < arrayo.length(); k++) {
                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);
                                        // Tank litres are stored negative too, so -100 becomes 100
                                        // L; with massa 1.05 the row shows 105.0 kg. A massa of 0,
                                        // or of 99 and above, keeps kg equal to litres.
                                        qta = recr.getDouble("qta_mov") * -1.;
                                        int id = recr.getInt("id");

                                        JSONArray array = null;
                                        // Current giacenza and residuo come from giacenzaVasi,
                                        // filtered by product only with tank management. Giacenza
                                        // is rounded to 3 decimals and residuo to 2.
                                        if (GESTIONE_VASCHE==true){
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND id=" + id + " GROUP BY id ", false);
                                        } else {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza = 0.;
                                        double residuo = 0.;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);
                                            giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                            residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);
                                        }
                                        boolean relbool;
                                        int rel = recr.getInt("flg_invio_sian");
                                        if (rel == 1) {
                                            relbool = true;
                                        } else {
                                            relbool = false;
                                        }
                                        double kg = 0.;
                                        if (massa > 0. && massa < 99.) {
                                            kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        double L = qta;

                                        boolean KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
                                        if (KG_ROUNDUP == true) {
                                            kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                        }
                                        ColumnTablePoolCompleta riga = new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0., "", "", "", "", "", "", "", "", "", capacita);
                                        // The row is built on this worker thread and added to
                                        // lista_1 on the JavaFX thread. Each iteration has its own
                                        // locals, so every posted lambda adds its own row.
                                        Platform.runLater(() -> lista_1.add(riga));

                                    } catch (JSONException ex) {
                                        // A JSON error ends modifica at once, so flag_modifica
                                        // stays false.
                                        wd.labelWord = "#ERR:" + ex.toString();
                                        return;
                                    }
                                }
                            } else {
                                // A movement without tanks becomes one row keyed by the movement
                                // id. It takes the product's overall giacenza from giacenzaVino
                                // and the movement's own litri and qta, both negated.
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0.;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                litri *= -1.;
                                ColumnTablePoolCompleta riga = new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0., percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta_mov, 3), false, "", "", null, null, cod_prod_mx, "", "", 0., "", "", "", "", "", "", "", "", "", 0.);
                                Platform.runLater(() -> lista_1.add(riga));
                            }
                        }
                    } else if (tipo_mov.equals("C") && prod_stato.equals("I1")) {//carico prod I1
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    editText_prodotto2.setText(prodotto);
                                    editText_prodottodescr2.setText(descrizione);
                                } catch (Exception ex) {
                                    Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        });
                    } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {//carico prod F
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    txtArea_note.setText(note);
                                    // The note and the operation date are set only from the C/F
                                    // movement; LocalDate.parse expects year-month-day text.
                                    dtp_data.setValue(LocalDate.parse(data_oper));
                                    editText_prodotto3.setText(prodotto);
                                    editText_prodottodescr3.setText(descrizione);
                                    editText_titoloalcolpot3.setText(titolo_alcol_pot);
                                    editText_titoloalcoltot3.setText(titolo_alcol_tot);
                                    editText_titoloalcoleff3.setText(titolo_alcol_eff);
                                    if (tenore_zucchero.equals("")) {
                                        cmbx_tenorezucchero3.getSelectionModel().selectFirst();
                                    } else {
                                        cmbx_tenorezucchero3.getSelectionModel().select(new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero));
                                    }
                                } catch (Exception ex) {
                                    Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        });
                        tipoSQL = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();

                        lastID.add(Boolean.FALSE);
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            double qta = 0.;

                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            if (arrayo.length() > 0) {
                                for (int k = 0; k < arrayo.length(); k++) {
                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);
                                        // Carico tank quantities are stored positive and are used
                                        // as they are.
                                        qta = recr.getDouble("qta_mov");
                                        int id = recr.getInt("id");

                                        JSONArray array = null;
                                        if (GESTIONE_VASCHE==true){
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND id=" + id + " GROUP BY id ", false);
                                        } else {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0.;
                                        double residuo_back = 0.;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);
                                        }
                                        boolean relbool;
                                        int rel = recr.getInt("flg_invio_sian");
                                        if (rel == 1) {
                                            relbool = true;
                                        } else {
                                            relbool = false;
                                        }
                                        double kg = 0.;
                                        if (massa > 0. && massa < 99.) {
                                            kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        double L = qta;

                                        boolean KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
                                        if (KG_ROUNDUP == true) {
                                            kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                        }

                                        ColumnTablePoolCompleta riga = new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza_back, residuo_back, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0., "", "", "", "", "", "", "", "", "", capacita);
                                        Platform.runLater(() -> lista_3.add(riga));

                                    } catch (JSONException ex) {
                                        wd.labelWord = "#ERR:" + ex.toString();
                                        return;
                                    }
                                }
                            } else {
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                // A carico movement without tanks keeps its litri and qta as
                                // stored.
                                ColumnTablePoolCompleta riga = new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0., percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta_mov, 3), false, "", "", null, null, cod_prod_mx, "", "", 0., "", "", "", "", "", "", "", "", "", 0.);
                                Platform.runLater(() -> lista_3.add(riga));
                            }
                        }
                    }

                } catch (JSONException ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                    return;
                }
            }
            // Reached only when the main query succeeded and no record failed, so the next save
            // runs in edit mode.
            flag_modifica = true;
        } else {
            wd.labelWord = "#ERR:" + data_select;
        }
    }

    /**
     * Sends the whole operation as one batch. Each statement adds one entry to strSQL, tipoSQL,
     * lastID and lenghtBidimensionalArray and one row to tipo_ins and valore; statements without
     * parameters get a row whose first cell is empty and a length of 0. The reply goes into
     * wd.labelWord, where lancio looks for "#ERR".
     */
    public void insert_update(String data_operazione, String prodotto1, String prodotto2, String prodotto3, double qtaKg1, double qtaL1, String percigp1, String titoloalcoltot1, String titoloalcolpot1, String titoloalcoleff1, String tenore_zucchero1, double qtaKg3, double qtaL3, String percigp3, String titoloalcoltot3, String titoloalcolpot3, String titoloalcoleff3, String tenore_zucchero3, String note) throws IOException, JSONException, FileNotFoundException, URISyntaxException {

        int iterator = 0;
        Double KG_RESET = 0.;
        HashMap map = FXMLDocumentController.util.getParameters();
        boolean SIAN_INVIO_VASI = (Boolean) Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
        Double KG_RESET_TO_ZERO = 0.;
        int iteratorVasca = 0;
        int iteratorProdotto = 0;
        double qtaKg = 0.;

        String num_protC = "";
        String data_idoC = "";
        String ente_certC = "";

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        int size3 = table_vasca3.getItems().size();
        int size1 = table_vasca1.getItems().size();
        // The array size must match the statements appended below: 7 fixed rows, or 8 with the
        // DELETE of an edit, plus one per tank row when the unit test passes, one per document and
        // one for the SIAN update. mo counts 3 or 4 of them, mas and mas2 two each plus their
        // tanks.
        int mo = 3;
        if (flag_modifica) {
            mo = 4;
        }
        int idsi = 0;
        // idsi counts the SIAN UPDATE appended at the end, which is written under the same test on
        // check_idSian.
        if (Integer.parseInt(check_idSian.getText()) > 0) {
            idsi = 1;
        }

        int mas = 0;
        String categoria = "";
        String um = "";
        String sian = "";
        String stato_fisico = "";

        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);

        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        double massa = 0.;
        double volume_nominale = 0.;

        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }

        // The tank rows are counted under the same unit test used when they are written below, so
        // count and statements agree. Java evaluates it as (massa > 0 and um "kg") or um "l".
        if (massa > 0. && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
            mas += 2 + size3;
        } else {
            mas += 2;
        }

        int mas2 = 0;
        stato_fisico = "";

        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);

        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0.;
        volume_nominale = 0.;

        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }

        if (massa > 0. && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
            mas2 += 2 + size1;
        } else {
            mas2 += 2;
        }

        // Example: a new operation with two scarico tanks and one carico tank, unit "l", two
        // documents and no SIAN id gives 4 + 3 + 2 + 0 + 3 = 12 rows.
        int num_righe = mas2 + mo + docsMX.size() + idsi + mas;

        tipo_ins = new String[num_righe][35];
        valore = new String[num_righe][35];
        if (flag_modifica) {
            // In edit mode the old operation row is deleted in the same batch and a new one is
            // inserted, so the operation gets a new id.
            strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);

            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            lenghtBidimensionalArray.add(0);
            iterator++;
        }

        // insert_c_operazioni fills sqlUtil's shared lists with the statement and its typed
        // values, which are copied right after each call.
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "DE", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", note, "1", "", "", "", "0", "", "", "", "");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;

        lastID.add(false);
        tipoSQL.add("insert");
        // Captures the new operation id as "@id_oper" for the following statements, so it must
        // directly follow that insert.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;
        
        String cod_prod_mx = "";
        // A reply of exactly "#ERR" leaves the MX code empty; from any other reply the word "null"
        // is removed.
        String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
        if (!res.equals("#ERR")) {
            cod_prod_mx = res.replace("null", "");
        }

        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);

        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0.;
        volume_nominale = 0.;

        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
                                            
        // The scarico movement stores negated totals, so qtaKg1 148.5 becomes "-148.5"; its
        // prod_stato is "B".
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, "", "", "", "0", (-1. * qtaKg1) + "", (-1. * qtaL1) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1, "", "", "", "", "");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;

        lastID.add(false);
        tipoSQL.add("insert");
        // Points "@id_mov" at the scarico movement, so the tank rows below attach to it.
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

        if (massa > 0. && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
            for (int i = 0; i < size1; i++) {
                int flg_invio = 0;
                if (lista_1.get(i).getColumn_invio() == true) {
                    flg_invio = 1;
                }

                // Each tank row stores its negated litres, operation code "DE", and flg_invio 1
                // when its invio box is ticked.
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", lista_1.get(i).getColumn_id() + "", "0", "DE", prodotto1, (-1. * lista_1.get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }
        // The product 2 movement is a carico with zero quantities and prod_stato "I1". Its
        // stato_fisico is still the value read for prodotto1.
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto2, "", "", "", "0", "0", "0", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I1", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", "", "", "", "", "", "", "", "", "", "", ""); // one "" was missing (12 columns after cod_committente)
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
        if (!res.equals("#ERR")) {
            cod_prod_mx = res.replace("null", "");
        }

        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);

        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0.;
        volume_nominale = 0.;

        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }

        // The carico movement stores positive totals with prod_stato "F", using prodotto3's MX
        // code and stato_fisico.
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto3, "", "", "", "0", qtaKg3 + "", qtaL3 + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0", FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx, "", percigp3, titoloalcoltot3, titoloalcolpot3, titoloalcoleff3, tenore_zucchero3, "", "", "", "", "");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;

        lastID.add(false);
        tipoSQL.add("insert");
        // Moves "@id_mov" to the carico movement, so lista_3's tank rows attach to it.
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;
        
        if (massa > 0. && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
            for (int i = 0; i < size3; i++) {
                int flg_invio = 0;
                if (lista_3.get(i).getColumn_invio() == true) {
                    flg_invio = 1;
                }
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", lista_3.get(i).getColumn_id() + "", "0", "DE", prodotto3, lista_3.get(i).getColumn_qtaL() + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }

        // Each descriptor is split on '|' into sigla, serie, numero, date, tipo_mov, causale and
        // magazzino. The numbers are parsed as decimals and floored, so "3.0" becomes 3, and the
        // date is rebuilt from its first ten characters in year-month-day form.
        for (int i = 0; i < docsMX.size(); i++) {
            String[] parts = docsMX.get(i).trim().split("\\|");
            String sigla = parts[0];
            int serie = (int) Math.floor(Double.parseDouble(parts[1]));
            int numero = (int) Math.floor(Double.parseDouble(parts[2]));
            int causale = (int) Math.floor(Double.parseDouble(parts[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(parts[6]));
            String anno = parts[3].substring(0, 4);
            String mese = parts[3].substring(5, 7);
            String gg = parts[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = parts[4];
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }

        // SIAN update on the new row: a ticked box, or an unticked box without the date-change
        // confirmation, keeps the id and stamps today's date. An unticked box after the
        // confirmation writes id 0 and date '0000-00-00'.
        if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
            lastID.add(false);
            tipoSQL.add("update");
            boolean invio = check_idSian.isSelected();
            String hj = "UPDATE c_operazioni SET invio_sian_id=";
            if (invio == true) {
                hj += Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            } else if (invio == false && controlIfChangeDate == false) {
                hj += Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            } else if (invio == false && controlIfChangeDate == true) {
                hj += "0,invio_sian_data='0000-00-00' ";
            }

            hj += "WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
        }

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The server reply becomes the task result; lancio treats it as an error when it contains
        // "#ERR".
        wd.labelWord = data_select;
    }

    /**
     * Deletes one operation. It first deletes each linked MX document, then reads the operation's
     * SIAN id, code and date, and finally sends a batch that deletes the c_operazioni row. Every
     * path returns false; wd.labelWord is set only on error, and that is how callers learn the
     * outcome.
     */
    public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {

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
        String strJson = "";
        String data_oper = "";

        List<String> STAMPA_CARICO_CC = new ArrayList<>();
        List<String> STAMPA_CARICO_CC_ALL = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();

        lastID.add(Boolean.FALSE);
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
        tipoSQL.add("select");
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            // A reply of "[]" means no document is linked, so the document step is skipped.
            if (!data_select.equals("[]")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        int[] mx_num = new int[1];
                        String[] mx_data = new String[1];
                        String[] mx_cod_cli = new String[1];

                        String[] mx_sigla = new String[1];
                        int[] mx_ser = new int[1];
                        int[] mx_mag = new int[1];
                        JSONObject rec = arrayJson.getJSONObject(i);
                        mx_sigla[0] = rec.getString("mx_doc_sigla");
                        // The document date is sent without hyphens, so YYYY-MM-DD becomes
                        // YYYYMMDD; each document is passed as one-element arrays.
                        mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                        mx_mag[0] = rec.getInt("mx_doc_magazzino");
                        mx_num[0] = rec.getInt("mx_doc_num");
                        mx_ser[0] = rec.getInt("mx_doc_ser");
                        mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                        // Each linked document is deleted remotely first. "not found" counts as
                        // already gone. Any other failure stops the deletion, so the database rows
                        // are kept.
                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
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
            
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();

            lastID.add(Boolean.FALSE);
            // The last row returned supplies invio_sian_id, cod_oper and data_oper for the batch
            // below.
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
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(Boolean.FALSE);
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
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lenghtBidimensionalArray = new ArrayList<>();
                    int iterator = 0;
                    // Array rows match the statements: one for the DELETE, two when the operation
                    // had a SIAN id.
                    if (id_sian_deri > 0) {
                        tipo_ins = new String[2][14];
                        valore = new String[2][14];
                    } else {
                        tipo_ins = new String[1][14];
                        valore = new String[1][14];
                    }

                    lastID.add(Boolean.FALSE);
                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                    tipoSQL.add("delete");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;

                    // With a SIAN id, a new c_operazioni row is inserted with the same cod_oper
                    // and data_oper, tipo_oper "C", zeroed document fields and that SIAN id, so a
                    // row with that id remains after the delete.
                    if (id_sian_deri > 0) {
                        strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        tipoSQL.add("insert");
                        lenghtBidimensionalArray.add(14);
                        lastID.add(false);
                        // The fourteen types follow the placeholder order of the INSERT, and
                        // valore below fills the same positions.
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
                        iterator++;
                    }

                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    // Both branches return false; only the error branch sets wd.labelWord, so
                    // lancioElimina's callback treats the other branch as success.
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
    }
}
