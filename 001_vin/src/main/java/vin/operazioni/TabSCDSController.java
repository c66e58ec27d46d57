package vin.operazioni;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;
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

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.IdoneitaImbSfuso;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;

public class TabSCDSController implements Initializable {



    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items_cert1 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items_cert3 = FXCollections.observableArrayList();
    ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_ve = FXCollections.observableArrayList();

    /**
     * The key is built once, when the controller is created, from the global selection values of
     * that moment. It is used to register this controller's tabs in Wbs.openTabs.
     */
    String chiave = vin.controller.FXMLDocumentController.GLOBAL_AZIENDA + vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ + vin.controller.FXMLDocumentController.GLOBAL_ICQRF + vin.controller.FXMLDocumentController.GLOBAL_CODCOMM + vin.controller.FXMLDocumentController.GLOBAL_MAGAZZINO;

    @FXML
    private AnchorPane
            anchormaster;

    List<String> docsMX = null;

    int idRowSelected = 0;

    @FXML
    private Label label_Sian;
    @FXML
    private CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    @FXML
    public DatePicker dtp_datadocgiust;
    @FXML
    public TextField editText_numdocgiust;
    @FXML
    private
    TextArea note;

    @FXML
    public TextField editText_prodotto1;
    @FXML
    private
    TextField editText_prodottodescr1;
    @FXML
    private
    TextField editText_percigp1;
    @FXML
    private
    TextField editText_altrevarieta1;
    @FXML
    private
    ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;

    @FXML
    private
    TextField editText_titoloalcoleff1;
    @FXML
    private
    TextField editText_titoloalcoltot1;
    @FXML
    private
    ComboBox<CertificazioneComboBox> cmbx_certificazione1;


    @FXML
    private
    TableView<ColumnTablePoolCompleta> table_1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Integer> column_id1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_descrVasca1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_capacita1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_residuo1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1S;

    @FXML
    private
    TableView<ColumnTablePoolCompleta> table_1I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Integer> column_id1I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_codiceMexa1I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_descrMexa1I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_lotto1I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qta1I;


    @FXML
    private
    TableView<ColumnTablePoolCompleta> table_2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Integer> column_id2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_prodotto2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_giacenza2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_percigp2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_numprot2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecert2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Date> column_dataido2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;

    @FXML
    public   TextField editText_prodotto3;
    @FXML
    private
    TextField editText_prodottodescr3;
    @FXML
    private
    TextField editText_percigp3;
    @FXML
    private
    TextField editText_altrevarieta3;
    @FXML
    private
    ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;

    @FXML
    private
    TextField editText_titoloalcoleff3;
    @FXML
    private
    TextField editText_titoloalcoltot3;
    @FXML
    private
    ComboBox<CertificazioneComboBox> cmbx_certificazione3;


    @FXML
    private
    TableView<ColumnTablePoolCompleta> table_3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Integer> column_id3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_capacita3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_codiceVasca3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_descrVasca3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_residuo3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3S;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3S;

    @FXML
    private
    TableView<ColumnTablePoolCompleta> table_3I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Integer> column_id3I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_codiceMexa3I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_descrMexa3I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, String> column_lotto3I;
    @FXML
    private
    TableColumn<ColumnTablePoolCompleta, Double> column_qta3I;

    @FXML
    private
    VBox vBox_table1S;

    @FXML
    private
    VBox vBox_table1I;

    @FXML
    private
    VBox vBox_table3S;
    @FXML
    private
    VBox vBox_table3I;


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

    /**
     * Together with flag_modifica, these two flags control the stock check and the kg rounding in
     * scaricoControlloKg.
     */
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;

    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;

    ObservableList<CodiceDescrizione> lista_entecertificatore  = FXCollections.observableArrayList();

    Integer WBS_SHOW_LISTE_OPERAZIONI= 0;

    boolean controlIfChangeDate = false;

    /**
     * Opens the product registry on the product of section 1. There is only one registry tab per
     * key built from chiave; if that tab is already open, its content is reloaded and the tab is
     * selected instead of opening another. An empty product code does nothing.
     */
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto1.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                // The view is reloaded so that the controller can receive the product to edit. The
                // previous content of the tab is replaced.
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
                // This assumes the view sits two levels below the TabPane. A different nesting
                // makes this cast fail.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                // The tab is registered under the same key that is looked up above and removed on
                // close. The three strings must stay identical, or duplicate tabs will appear.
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
     * Same as btnActionModificaProdotto, but for the product of section 3. Both share one registry
     * tab, so opening one replaces the content opened by the other.
     */
    @FXML
    void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto3.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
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
     * Handles an edit to a quantity cell of a pool table and keeps the litre and kilogram values
     * of the row in step. The edited column is told apart only by its header text: a header
     * containing "kg" (any case) means the new value is kilograms, any other header means litres.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean  flg_gruppoVaso =  vin.controller.FXMLDocumentController.util.getFlagGruppoVaso( id_vaso);
        String error = "";
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        double massa = 0d;
        // With an empty product code no lookup is done. Unit stays "" and massa stays 0, so litres
        // and kilograms are then taken as equal.
        if (!prodotto.equals("")) {
            sian = vin.controller.FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = vin.controller.FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = vin.controller.FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa =0d;
            // The lookup result is parsed only when it carries no "#ERR" marker. On error, massa
            // stays 0 and the value is not converted.
            if(! sian.contains("#ERR")) {
                JSONArray ar = vin.controller.FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // If the array has several entries, the last sian_massa_volumica wins. A missing
                // key makes getDouble throw JSONException, which this method declares.
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }

        }
        double qtaKg = 0d;
        double qtaL = 0d;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            // Conversion uses massa only when the product's unit is kg and massa is positive.
            // Example: 110 kg with massa 1.1 gives 100.000 L, rounded to 3 decimals.
            if(um.toLowerCase().equals("kg") && massa >0d) {
                // A massa of 99 or more is not used as a divisor, and the quantity is copied one
                // to one instead.
                if(massa < 99d)
                    qtaL = vin.controller.FXMLDocumentController.util.MyMathRound( qtaKg / massa,3);
                else qtaL = qtaKg;
            }
            else qtaL = qtaKg;
        } else {
            qtaL = t.getNewValue();
            // This is the mirror of the kg branch. Example: 100 L with massa 1.1 gives 110.000 kg.
            // The same below-99 limit and the same fallback to a 1:1 copy apply.
            if(um.toLowerCase().equals("kg") &&  massa >0d) {
                if(massa<99d)
                    qtaKg = vin.controller.FXMLDocumentController.util.MyMathRound(qtaL *massa,3);
                else qtaKg = qtaL;
            }
            else qtaKg = qtaL;
        }

        // The stock check runs only when not modifying, vessel management is on and the vessel is
        // not part of a group. In every other case the edit is accepted with no limit.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {
                    // The limit is checked only when the litre figure is known to be meaningful:
                    // the unit is litres, or the unit is kg with a positive mass per volume.
                    // Otherwise the value is stored unchecked.
                    if((um.toLowerCase().equals("kg") &&  massa >0d) || um.toLowerCase().equals("l")){
                        double fr = giacenza;
                        // Giacenza is compared against the litre figure, also when the user typed
                        // kilograms. Example: giacenza 100, kg edit 105 with massa 1.1 gives
                        // 95.455 L, which passes.
                        if (!(qtaL <= fr)) {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            vin.controller.FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            // Returning here leaves both quantity fields of the row unchanged, so
                            // the cell keeps its old value.
                            return;
                        }
                        // Whatever the edited column was, the raw new value is first written into
                        // the kg field. The block below then overwrites whichever field holds the
                        // converted figure.
                        t.getTableView().getItems().get(t.getTablePosition().getRow())
                                .setColumn_qtaKg(t.getNewValue());
                    } else t.getTableView().getItems().get(t.getTablePosition().getRow())
                            .setColumn_qtaKg(t.getNewValue());
                } else
                    t.getTableView().getItems().get(t.getTablePosition().getRow())
                            .setColumn_qtaKg(t.getNewValue());
            } else
                t.getTableView().getItems().get(t.getTablePosition().getRow())
                        .setColumn_qtaKg(t.getNewValue());
        } else
            t.getTableView().getItems().get(t.getTablePosition().getRow())
                    .setColumn_qtaKg(t.getNewValue());
        // This overwrite is what makes the earlier raw write correct. After a kg edit the kg field
        // keeps the typed value and the litre field gets the converted one. After a litre edit the
        // kg field is replaced by the converted figure.
        if (nomeColonna.toLowerCase().contains("kg")) {

            d.setColumn_qtaL(qtaL);

        } else {

            // Rounding up applies only to kilograms derived from a litre edit. Kilograms the user
            // typed are kept as entered.
            if (KG_ROUNDUP)
                qtaKg = vin.controller.FXMLDocumentController.util.RoundUpCeiling(qtaKg);

            d.setColumn_qtaKg(qtaKg);

        }
    }
}
