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

public class TabSPABController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    /**
     * The key is the concatenation of the global selections read when the controller is created.
     * It is not updated if those globals change later.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
            + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM
            + FXMLDocumentController.GLOBAL_MAGAZZINO;

    List<String> docsMX = null;

    int idRowSelected = 0;

    @FXML
    public Label label_Sian;
    @FXML
    private AnchorPane anchormaster;
    @FXML
    public CheckBox check_idSian;

    @FXML
    public TableView<ColumnTablePoolCompleta> table_scarico1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Integer> column_id1;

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
    public DatePicker dtp_data;

    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;

    @FXML
    public DatePicker dtp_datadocgiust;

    @FXML
    public TextField editText_numdocgiust;

    @FXML
    public TextArea note;

    @FXML
    public TextField editText_prodotto2;

    @FXML
    public TextField editText_prodottodescr2;

    @FXML
    public TextField editText_titoloalcoltot2;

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

    @FXML
    public TextField editText_prodotto5;

    @FXML
    public TextField editText_prodottodescr5;

    @FXML
    public TextField editText_percigp5;

    @FXML
    public TextField editText_titoloalcoltot5;

    @FXML
    public TextField editText_titoloalcolpot5;

    @FXML
    public TextField editText_titoloalcoleff5;

    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero5;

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
     * When true, the current operation is being modified, and the stock check in the quantity
     * handlers is skipped.
     */
    public boolean flag_modifica = false;

    /**
     * These flags default to off. With GESTIONE_VASCHE off, quantities are never checked against
     * stock, and with KG_ROUNDUP off, derived weights are kept at 3 decimals.
     */
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    boolean controlIfChangeDate = false;

    @FXML
    void btnActionModificaProdotto5(ActionEvent event) throws IOException, URISyntaxException {
        // An empty product code does nothing. The text is compared to "" directly, so the field
        // must not return null.
        String prodotto = editText_prodotto5.getText();
        if (!prodotto.equals("")) {
            // The product registry tab is kept unique per company and warehouse key, which is
            // built from the global selections when this controller is created. If that tab is
            // already open, its content is reloaded with a fresh view for this product instead of
            // opening a second tab.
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

                // This assumes the anchor pane sits two levels below the TabPane that hosts the
                // tabs. Changing the FXML nesting would make this cast fail.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);

                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Closing the tab removes its registry entry, so the next request opens a new tab
                // rather than reusing a closed one.
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        // This does the same as btnActionModificaProdotto5 for the product of the second section.
        // Both buttons share a single registry tab under the same key.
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
     * This handles a committed edit of a quantity cell in the unloading tables. It stores the
     * typed value, derives the quantity in the other unit from the product's unit and density, and
     * may refuse the edit when it exceeds the vessel stock.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        // The group flag is looked up by the row id. A grouped vessel skips the stock check
        // further down.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;

        double qtaKg = 0;
        double qtaL = 0;

        // An empty product code leaves the unit empty and the density at 0, so both quantities end
        // up equal and no stock check is made.
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            // Any reply containing "#ERR" leaves the density at 0, which later disables the kg/L
            // conversion and the stock check for kg products. If the JSON array holds several
            // rows, the last row's "sian_massa_volumica" wins.
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }

        }

        // The edited column is told apart only by its header text: any header containing "kg" in
        // any case is read as a weight entry and the litres are derived from it, while every other
        // header is read as a volume entry. Renaming a column header therefore changes which way
        // the conversion runs.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                // Conversion happens only when the product's unit is kg and the density is
                // positive and below 99. With a density of 99 or more, or a unit other than kg,
                // both quantities take the same value. For example, 100 kg at density 1.25 gives
                // 80.000 L, rounded to 3 decimals.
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

        // The stock check runs only when not editing an existing operation, vessel management is
        // on, and the vessel is not part of a group. Every other path writes the typed value
        // without checking it against stock.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE == true) {
                if (flg_gruppoVaso == false) {
                    // Stock is compared in litres, so the check is meaningful only when litres can
                    // be derived: kg products need a positive density, and "l" products are
                    // already in litres. For products in other units the typed value is accepted
                    // as is.
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        // On a quantity above stock, the method returns before the derived
                        // quantity is written back. The row keeps its previous values, and a toast
                        // reports the error.
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((Double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((Double) t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((Double) t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((Double) t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((Double) t.getNewValue());
        }

        // The counterpart quantity is written only after the stock check passes. This keeps litres
        // and kilograms on the row consistent with each other.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {

            // Rounding up with KG_ROUNDUP applies only to a weight derived from litres. A weight
            // typed directly into a kg column is kept exactly as entered.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }

            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * This is the cell-edit handler used for litre entries. Its logic matches scaricoControlloKg,
     * except that the accepted value is stored as litres.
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
            // This is the same conversion as in scaricoControlloKg, but here the typed value is
            // stored into the litres field instead of the kilograms field.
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

        // These are the same gating rules as in scaricoControlloKg: only new operations, with
        // vessel management on and a vessel outside any group, are checked against stock.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE == true) {
                if (flg_gruppoVaso == false) {
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        // The quantity in litres must not exceed the stock. Equality is allowed,
                        // which lets the vessel be emptied completely.
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((Double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((Double) t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((Double) t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((Double) t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((Double) t.getNewValue());
        }

        // As in the kg handler, the derived quantity is saved only when the check passed, and
        // KG_ROUNDUP affects only a derived weight.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {

            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }

            d.setColumn_qtaKg(qtaKg);
        }

    }

}
