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

public class TabDERIController implements Initializable {
    List<String> docsMX = null;
    int iteratoreMX = 0;
    String num_prot_vecchio = "";
    int id_sian_deri = 0;
    String cod_oper_de = "";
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
     * The key joins the global company, sub-company, ICQRF, client and warehouse values as they
     * stand when this controller is created. A later change to those globals does not update it.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ + FXMLDocumentController.GLOBAL_ICQRF
            + FXMLDocumentController.GLOBAL_CODCOMM + FXMLDocumentController.GLOBAL_MAGAZZINO;
    boolean controlIfChangeDate = false;
    @FXML
    public ComboBox cmbx_esoneroderoga_deri;
    @FXML
    public TextArea txtArea_note_deri;
    @FXML
    public ComboBox cmbx_idoneita_deri;
    @FXML
    public CheckBox check_idSian_deri;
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
    @FXML
    public DatePicker dtp_data_deri;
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
    @FXML
    public TextField editText_numprot_deri;
    @FXML
    public DatePicker dtp_dataido_deri;
    @FXML
    public DatePicker dtp_datadocgiust_deri;
    @FXML
    public TextField editText_numdocgiust_deri;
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
    ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();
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
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoC_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaC_deri = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    public ObservableList<IdoneitaImbSfuso> lista_cmbx_idoneita_deri = FXCollections.observableArrayList();
    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    @FXML
    private AnchorPane anchormaster;

    /**
     * Opens the product registry tab for the product in the C field, reusing the tab that is
     * already open if there is one. An empty field does nothing.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodottoC_deri.getText();

        if (!prodotto.equals("")) {

            TabPane pane;

            // Open tabs are tracked in Wbs.openTabs under the company/warehouse key plus the FXML
            // name. This gives at most one product registry tab per key.
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");

            if (er != null) {

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                // The existing tab has its content reloaded, so that the controller can receive
                // the new product. Any unsaved state in that tab is replaced.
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
                // The new tab is added to the TabPane two levels above this view's root pane, so
                // the tab depends on that layout nesting.
                pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Removing the key when the tab closes lets the next click create a new tab
                // instead of reusing a tab that is closed.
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
     * Works the same as btnActionModificaProdotto2 but takes the product from the S field.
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

    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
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
        double massa = 0;

        // An empty product leaves sian, categoria and um empty and massa at 0, so the two
        // quantities end up equal with no conversion.
        if (!prodotto.equals("")) {

            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa = 0;

            // The lookup reports failure by returning a string containing "#ERR" instead of JSON.
            // In that case massa stays 0 and no conversion is done.
            if (!sian.contains("#ERR")) {

                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                // If the array has several entries, the last sian_massa_volumica read is the one
                // used.
                for (int i = 0; i < ar.length(); i++) {

                    JSONObject obj = ar.getJSONObject(i);

                    massa = obj.getDouble("sian_massa_volumica");

                }

            }

        }

        double qtaKg = 0;
        double qtaL = 0;

        if (nomeColonna.toLowerCase().contains("kg")) {

            qtaKg = (double) t.getNewValue();
            // A conversion happens only when the product's unit is "kg" and a positive density was
            // found. Otherwise kilograms and litres are taken as the same number.
            if (um.toLowerCase().equals("kg") && massa > 0) {

                // A density of 99 or more is not divided by, and the value is copied as it is.
                // Below that, for example 1000 kg with massa 0.99 gives 1010.101 L, rounded to 3
                // decimals.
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

                // This mirrors the kilogram branch in the other direction. For example 1000 L with
                // massa 0.99 gives 990 kg.
                if (massa < 99) {

                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);

                } else {

                    qtaKg = qtaL;

                }

            } else {

                qtaKg = qtaL;

            }

        }

        // The stock check applies only when creating a new operation (flag_modifica false), with
        // vessel management enabled, and for a vessel that is not part of a group. When editing an
        // existing operation or working on a group vessel, any quantity is accepted.
        if (!flag_modifica) {

            if (GESTIONE_VASCHE) {

                // Whatever column was edited, the raw new value is first written into the Kg field
                // here. The block below then puts the right figures into the two fields.
                if (flg_gruppoVaso) {

                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                            .setColumn_qtaKg((double) t.getNewValue());

                } else {

                    // The stock can be compared only when the quantity in litres is meaningful:
                    // either unit "l", or unit "kg" with a known density. For any other unit the
                    // check is skipped.
                    if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {

                        double fr;

                        fr = giacenza;

                        // The comparison is always made in litres, even when the user typed
                        // kilograms. For example, stock 500 with 600 kg at massa 0.99 gives
                        // 606.061 L, so the edit is refused.
                        if (!(qtaL <= fr)) {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            // Returning here leaves the row's fields at their previous values and
                            // does not write the converted litres.
                            return;

                        }

                    }
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                            .setColumn_qtaKg((double) t.getNewValue());

                }

            } else {

                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                        .setColumn_qtaKg((double) t.getNewValue());

            }

        } else {// FINE FLAG MODIFICA

            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                    .setColumn_qtaKg((double) t.getNewValue());

        }

        // This step repairs the Kg field written above. When kilograms were edited, the raw value
        // in Kg is already correct and only litres need setting. When litres were edited, the
        // converted kilograms replace the litre figure that was placed in Kg.
        if (nomeColonna.toLowerCase().contains("kg")) {

            d.setColumn_qtaL(qtaL);

        } else {

            // With KG_ROUNDUP set, kilograms derived from litres are rounded upward by
            // RoundUpCeiling. Kilograms typed directly are never rounded here.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }

            d.setColumn_qtaKg(qtaKg);

        }

    }// SCARICO CONTROLLO KG

}
