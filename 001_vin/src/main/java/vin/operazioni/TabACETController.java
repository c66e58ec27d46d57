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

public class TabACETController implements Initializable {
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;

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

    @FXML
    public TextField editText_prodotto2;

    @FXML
    public TextField editText_prodottodescrizione2;

    @FXML
    public TextField editText_prodotto3;

    @FXML
    public TextField editText_prodottodescrizione3;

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
    @FXML
    public TextField editText_prodotto4;
    @FXML
    public TextField editText_prodottodescrizione4;
    @FXML
    public TextField editText_titolo_alcol_pot4;
    @FXML
    public TextField editText_titolo_alcol_eff4;
    @FXML
    public TextField editText_montegradi4;
    @FXML
    public TextField editText_gradoacidita4;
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

    public boolean flag_modifica = false;

    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;

    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    /**
     * Prefix for keys in Wbs.openTabs, built from the current global selection when this
     * controller is created. Tabs opened under a different selection therefore get different keys.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
            + FXMLDocumentController.GLOBAL_ICQRF
            + FXMLDocumentController.GLOBAL_CODCOMM
            + FXMLDocumentController.GLOBAL_MAGAZZINO;
    @FXML
    private AnchorPane anchormaster;
    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();

    List<String> docsMX = null;
    int idRowSelected = 0;

    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    boolean controlIfChangeDate = false;

    @FXML
    void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto3.getText();
        if (!prodotto.equals("")) {
            // reuse the product registry tab if it is already open
            Tab er = (Tab) Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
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
                // Assumes this view sits two levels below a TabPane. If the layout nesting
                // changes, this cast fails.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                // The tab is registered under the same key that is looked up above, so later
                // clicks on any of the three product buttons reuse this one tab.
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Removing the entry when the tab closes stops later lookups from returning a tab
                // that is no longer shown.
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
    void btnActionModificaProdotto4(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto4.getText();
        if (!prodotto.equals("")) {
            Tab er = (Tab) Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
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

    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto2.getText();
        if (!prodotto.equals("")) {
            Tab er = (Tab) Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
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
     * Handles an edit to a quantity cell and keeps the row's kg and litre values in step. The
     * column header text decides the direction: a header containing "kg" means the new value is in
     * kg, any other header means litres.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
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

            // A lookup result containing "#ERR" is not parsed, so massa stays 0. The code below
            // then falls back to a 1:1 copy between kg and litres.
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // If the product has several records, the last one wins, because each pass
                // overwrites massa. An empty array leaves massa at 0.
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }

        }

        // convert between kg and litres with the product's mass density
        double qtaKg = 0;
        double qtaL = 0;
        // Conversion applies only when the product's unit is kg and a positive density was found.
        // Example: 100 kg with massa 1.25 gives 100 / 1.25 = 80.000 L, rounded to 3 decimals.
        // Otherwise, kg and litres are taken as equal.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (Double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                // A massa of 99 or more is not used as a divisor; the quantity is copied
                // unchanged. The same threshold applies in the litre-to-kg branch below.
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (Double) t.getNewValue();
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

        // The stock check runs only when flag_modifica is false, GESTIONE_VASCHE is on, and the
        // vessel is not part of a group. In every other case the edit is stored without a check.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE) {
                if (flg_gruppoVaso == false) {
                    // A limit against stock is applied only when a litre figure is meaningful,
                    // meaning unit l, or unit kg with a known density. For other units the value
                    // is accepted as typed.
                    if (((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        // The comparison always uses the litre quantity against giacenza, even
                        // when the user typed kg. Example: with giacenza 50, entering 70 kg at
                        // massa 1.25 gives 56 L, and the edit is refused.
                        if (qtaL <= fr) {
                            // The typed value is stored in the kg field whichever column was
                            // edited. After a litre edit, the line further down that sets qtaKg
                            // from the conversion then replaces it.
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((Double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            // On rejection the method returns before anything is written to the
                            // row, so neither the kg nor the litre field changes.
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

        // After a kg edit only the litre field is recalculated. After a litre edit the kg field is
        // recalculated and, when KG_ROUNDUP is on, rounded up by RoundUpCeiling. Rounding up is
        // never applied to kg typed directly.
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
     * Twin of scaricoControlloKg with the same conversion and stock check. The only difference is
     * that the accepted value goes into the row's litre field instead of the kg field.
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

            // As in scaricoControlloKg, an "#ERR" result or an empty array leaves massa at 0, and
            // the conversion becomes 1:1.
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
            qtaKg = (Double) t.getNewValue();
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
            qtaL = (Double) t.getNewValue();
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

        // Same gating as in scaricoControlloKg: the check against giacenza happens only when
        // flag_modifica is false, GESTIONE_VASCHE is on, and the vessel is not grouped.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE) {
                if (flg_gruppoVaso == false) {
                    if (((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            // The typed value goes into the litre field whichever column was
                            // edited. After a kg edit, the line further down that sets qtaL from
                            // the conversion overwrites it.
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

        // Same final sync as in scaricoControlloKg. A kg edit refreshes the litre field; a litre
        // edit refreshes kg, rounded up when KG_ROUNDUP is set.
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
