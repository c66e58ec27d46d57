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

public class TabFRABController implements Initializable {

    /**
     * The key is built once, when the controller is created, from the global context at that
     * moment. Later changes to those globals are not reflected in tab lookups.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
            + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM
            + FXMLDocumentController.GLOBAL_MAGAZZINO;

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();

    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();

    List<String> docsMX = null;

    /**
     * Changes to flag_modifica, GESTIONE_VASCHE and KG_ROUNDUP alter how every quantity edit below
     * is validated and rounded.
     */
    int idRowSelected = 0;

    @FXML
    public javafx.scene.control.Label label_Sian;

    @FXML
    private AnchorPane anchormaster;

    @FXML
    public javafx.scene.control.CheckBox check_idSian;

    @FXML
    private TableView<ColumnTablePoolCompleta> table1; //Tabella vasche in fase di SCARICO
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

    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    boolean controlIfChangeDate = false;

    @FXML
    void btnActionModificaProdotto3(javafx.event.ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto3.getText();
        // An empty product code does nothing. getText() on the field is assumed not to return
        // null.
        if (!prodotto.equals("")) {
            // Open tabs are keyed by company, sub-company, ICQRF, commercial code, warehouse and
            // FXML name, so each context gets at most one product-registry tab. It is reused by
            // reloading its content.
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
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
                // This assumes this view sits exactly two levels below a TabPane. Any other
                // nesting breaks the cast.
                javafx.scene.control.TabPane pane = (javafx.scene.control.TabPane) (anchormaster.getParent().getParent());
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // The key is removed on close, so the next request creates a new tab instead of
                // reusing a detached one.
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
     * Cell-commit handler for the kg column of a discharge table. It validates against the
     * vessel's giacenza, then stores the edited kg value and the recomputed litres on the same row
     * object.
     */
    public void scaricoControlloKg(javafx.scene.control.TableColumn.CellEditEvent<vin.Class.ColumnTablePoolCompleta,Double> t) throws JSONException {
        //scarico

        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();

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
        // An empty product skips every lookup, so um stays empty and the giacenza check below is
        // bypassed for that row.
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            // Any lookup result containing "#ERR" is treated as having no density, so massa stays
            // 0.0 and kg equals litres.
            if (!sian.contains("#ERR")) {
                org.json.JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // If the SIAN array has several objects, the last one's sian_massa_volumica wins.
                // An empty array leaves massa at 0.0, which disables conversion. A missing key
                // throws JSONException out of this handler.
                for (int i = 0; i < ar.length(); i++) {
                    org.json.JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        // Which quantity was edited is decided from the column header text: any header containing
        // "kg", in any case, counts as the kg column. Renaming a header in the FXML changes this
        // behaviour.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (Double) t.getNewValue();
            // A kg-unit product with a positive massa is converted through massa volumica, e.g. 50
            // kg / 1.25 = 40.000 L rounded to 3 decimals. A massa of 99 or more, a massa of zero
            // or no product at all leaves the two quantities equal.
            if (um.toLowerCase().equals("kg") && massa > 0.0)//prodotto solido
            {
                // The threshold is 99 here and 99.0 in the other branch. Both compare the same
                // double, so they behave alike.
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else qtaL = qtaKg;
            } else qtaL = qtaKg;
        } else {
            qtaL = (Double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)//prodotto solido
            {
                if (massa < 99.0) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else qtaKg = qtaL;
            } else qtaKg = qtaL;
        }

        // The stock limit is enforced only for new operations (flag_modifica false) with
        // GESTIONE_VASCHE on and a real, non-group vessel. In every other case the value is stored
        // without a check.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso)//devo controllare la giacenza se nn e' virtuale
                {
                    // Only litre products, or kg products with a known massa, are checked, because
                    // only then is qtaL a real volume comparable with giacenza.
                    if ((um.toLowerCase().equals("kg") && massa > 0.0) || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        // Only litres are compared with giacenza, even when the edit was made in
                        // the kg column, so for a solid product the limit applies to the converted
                        // value (qtaKg / massa), not to the kg typed.
                        if (qtaL <= fr) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                    }
                } else {
                    //virtuale nn controllo
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                }
            } else ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
        } else ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());

        // The sibling quantity is written only after the stock check has passed. When the kg
        // column was edited only litres are derived, and KG_ROUNDUP never touches the kg the user
        // typed.
        if (nomeColonna.toLowerCase().contains("kg")) d.setColumn_qtaL(qtaL);
        else {
            // Rounding up applies only to kg derived from litres. For example 10 L at massa 1.234
            // gives 12.34 kg, which RoundUpCeiling then raises.
            if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Same flow as scaricoControlloKg, but the committed value is stored as litres and kg is
     * recomputed. The two methods must stay in step, because the conversion and the limit are
     * duplicated here.
     */
    public void scaricoControlloL(javafx.scene.control.TableColumn.CellEditEvent<vin.Class.ColumnTablePoolCompleta,Double> t) throws JSONException {
        //scarico
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();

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
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (Double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)//prodotto solido
            {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else qtaL = qtaKg;
            } else qtaL = qtaKg;
        } else {
            qtaL = (Double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)//prodotto solido
            {
                if (massa < 99.0) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else qtaKg = qtaL;
            } else qtaKg = qtaL;
        }

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso)//devo controllare la giacenza se nn e' virtuale
                {
                    if ((um.toLowerCase().equals("kg") && massa > 0.0) || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        // Equality with giacenza is allowed, so a vessel can be emptied
                        // completely.
                        if (qtaL <= fr) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                } else {
                    //virtuale nn controllo
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                }
            } else ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
        } else ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());

        if (nomeColonna.toLowerCase().contains("kg")) d.setColumn_qtaL(qtaL);
        else {
            if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Load-side handler: the limit is the vessel's residuo (free capacity), not its giacenza, and
     * group vessels are not exempted here.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException {
        //carico
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();

        // The return value is discarded, so giacenza plays no part in load checks.
        d.getColumn_giacenza();

        String nomeColonna = t.getTableColumn().getText();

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
            qtaKg = (Double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)//prodotto solido
            {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else qtaL = qtaKg;
            } else qtaL = qtaKg;
        } else {
            qtaL = (Double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)//prodotto solido
            {
                if (massa < 99.0) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else qtaKg = qtaL;
            } else qtaKg = qtaL;
        }

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0.0) || um.toLowerCase().equals("l")) {
                    // Residuo is multiplied by 100 before comparing, so the check treats it on a
                    // larger scale than the entered litres, e.g. residuo 12.5 gives a limit of
                    // 1250.000. A load that exceeds it shows a toast and returns, so the row keeps
                    // its old quantities.
                    double fr = FXMLDocumentController.util.MyMathRound((residuo * 100),3);
                    // Equality is allowed, so a vessel may be filled exactly to its limit.
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                }
            } else ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
        } else ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());

        if (nomeColonna.toLowerCase().contains("kg")) d.setColumn_qtaL(qtaL);
        else {
            if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }
}
