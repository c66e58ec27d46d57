package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import org.json.JSONException;

import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleKg;
import vin.Class.EditingCellDoubleLottoVE;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleVascaVE;
import vin.Class.EditingCellIntDocumenti;
import vin.Class.EditingCellStringDocumenti;
import vin.Class.EditingCellStringDouble;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the USSD tab. It binds three tables that share the same ColumnTablePoolCompleta
 * row type: the vasca, lotto and kg variants of the same record. It also binds a table of
 * ColumnTableOperazioniDocumenti with a checkbox column, and it reads behaviour flags from the
 * shared parameters at startup.
 */
public class TabUSSDController implements Initializable {

    @FXML
    public ComboBox cmbx_sigla_ve;
    @FXML
    public TextField editText_serie_ve;
    @FXML
    public TextField editText_numero_ve;
    /**
     * Backing lists for the combo box cells. The cell factories capture these list instances, so
     * they must be refilled in place rather than replaced, or existing cells would keep showing
     * the old list.
     */
    public ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_entecertificatore = FXCollections.observableArrayList();
    /**
     * Both flags are overwritten in initialize from the shared parameters. The defaults only apply
     * until that point.
     */
    boolean GESTIONE_VASCHE = false;
    boolean BLOCCO_15_ART_OPER = false;

    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Boolean> checked;

    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_id;

    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, String> column_data;

    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, String> column_operazione;

    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, String> column_sigla;

    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_serie;

    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_numero;

    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_progressivo;

    @FXML
    TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_codicevasca_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottovasca_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_gginv_vasca_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaL_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottodescrvasca_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_nprotocollovasca_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecertvasca_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, Date> column_datacertvasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_percigp_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezucchero_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_descrvasca_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, Integer> column_id_kg_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodotto_kg_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr_kg_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_gginv_kg_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qta_kg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_percigpkg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltotkg_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpotkg_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleffkg_ve;

    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezuccherokg_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottolotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottodescrlotto_ve;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottomxlotto_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_faserie;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_gginv_lotto_ve;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        try {
            // The listener is registered first so that any value set on the combo box later,
            // including by resetta() at the end of initialize, already drives the enabled state of
            // serie and numero.
            cmbx_sigla_ve.valueProperty().addListener(new ChangeListener<CodiceDescrizione>() {

                @Override
                public void changed(ObservableValue<? extends CodiceDescrizione> observable, CodiceDescrizione oldValue, CodiceDescrizione newValue) {
                    // A null selection, for example after the combo box is cleared, leaves the
                    // fields in their current state. It neither re-enables them nor clears them.
                    if (newValue != null) {
                        String codice = newValue.getCodice();
                        // Sigle IS and SL force the numero field to "0" and lock it while leaving
                        // serie editable. The `!codice.equals("")` guard adds nothing, because
                        // equals("IS") already rules out the empty string, but getCodice() must
                        // not return null or this line throws.
                        if (!codice.equals("") && codice.equals("IS")) {
                            editText_numero_ve.setDisable(true);
                            editText_numero_ve.setText("0");
                            editText_serie_ve.setDisable(false);
                        } else if (!codice.equals("") && codice.equals("SL")) {
                            editText_numero_ve.setDisable(true);
                            editText_numero_ve.setText("0");
                            editText_serie_ve.setDisable(false);
                        } else if (!codice.equals("") && codice.equals("MVV")) {
                            editText_numero_ve.setDisable(true);
                            editText_numero_ve.setText("0");
                            editText_serie_ve.setText("0");
                            editText_serie_ve.setDisable(true);
                        } else {
                            editText_numero_ve.setDisable(false);
                            editText_serie_ve.setDisable(false);
                        }
                    }
                }
            });

            // PropertyValueFactory resolves these names by reflection against the row class
            // getters or property methods. A rename on either side fails silently and leaves the
            // column empty instead of failing to compile.
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Boolean>("checked"));// e' la checkbox
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, String>("column_operazione"));
            column_sigla.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, String>("column_sigla"));
            column_serie.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_serie"));
            column_numero.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_numero"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_progressivo"));

            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniDocumenti, Boolean>, TableCell<ColumnTableOperazioniDocumenti, Boolean>>() {

                @Override
                public TableCell<ColumnTableOperazioniDocumenti, Boolean> call(TableColumn<ColumnTableOperazioniDocumenti, Boolean> p) {
                    // A new cell is built on every call because TableView reuses cells across
                    // rows. A single shared instance cannot be returned here.
                    CheckBoxTableCell cb = new CheckBoxTableCell();
                    return cb;
                }

            });

            // The vasca columns use the same property names as the lotto and kg columns further
            // down. An edit committed in one table therefore writes the same field that the other
            // tables read from that row object.
            column_idvasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_prodottovasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
            column_prodottodescrvasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
            column_nprotocollovasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_numprot"));
            column_entecertvasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_entecert"));
            column_datacertvasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Date>("column_dataido"));
            column_codicevasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            // The column named capacita is bound to column_residuo, not to a capacity property.
            // Keep this pairing if either name changes.
            column_capacitavasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtaL_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtaKg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_percigp_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_percigp"));
            column_titoloalcoltot_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoltot"));
            column_titoloalcolpot_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_titoloalcoleff_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));
            column_tenorezucchero_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));
            column_gginv_vasca_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gginvecchiamento"));
            column_invio_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            //eventi
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory_gg_inv = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellIntDocumenti();
            // The tenore and ente combo cells are given the shared observable lists, so all three
            // tables offer the same choices.
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> comboboxTenoreCellFactory = (TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> p) -> new ComboBoxCell(lista_tenorezucchero);
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellStringDocumenti();
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory_doppio = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellStringDouble();
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> comboboxEnteCellFactory = (TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> p) -> new ComboBoxCell(lista_entecertificatore);
            Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>> dataCellFactory = (TableColumn<ColumnTablePoolCompleta, Date> p) -> new DatePickerCell<>();
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory_gg_invlotto = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellIntDocumenti();
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory_doppiolotto = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellStringDouble();
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> comboboxTenoreLottoCellFactory = (TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> p) -> new ComboBoxCell(lista_tenorezucchero);
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory_Lotto = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellStringDocumenti();
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> booleanCellFactory = (TableColumn<ColumnTablePoolCompleta, Boolean> p) -> new EditingCellBoolean();
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringCellFactory_gg_invkg = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellIntDocumenti();
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> doubleKgCellFactory = (TableColumn<ColumnTablePoolCompleta, Double> p) -> new EditingCellDoubleKg(null);
            // Some cell types receive this controller so they can call back into it during
            // editing. EditingCellDoubleKg is given null, so it has no such link.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> doubleLottoCellFactory = (TableColumn<ColumnTablePoolCompleta, Double> p) -> new EditingCellDoubleLottoVE(this);
            column_gginv_vasca_ve.setCellFactory(stringCellFactory_gg_inv);
            column_gginv_vasca_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_gginvecchiamento(t.getNewValue());
                    }
            );

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> doubleVascaCellFactory = (TableColumn<ColumnTablePoolCompleta, Double> p) -> new EditingCellDoubleVascaVE(this);
            // Litri and kg on the vasca table share one scarico cell factory. The commit path goes
            // through the scaricoControllo methods rather than a plain setter, so those methods
            // are responsible for storing the value.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> doubleScaricoCellFactory = (TableColumn<ColumnTablePoolCompleta, Double> p) -> new EditingCellDoubleScarico3("");

            column_qtaL_ve.setCellFactory(doubleScaricoCellFactory); // litri
            column_qtaL_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        try {
                            // A JSONException raised while checking the unload is only logged. The
                            // edit still appears committed in the cell even if the check did not
                            // finish.
                            scaricoControlloL(t);
                        } catch (JSONException ex) {
                            Logger.getLogger(TabUSSDController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
            );

            column_qtaKg_ve.setCellFactory(doubleScaricoCellFactory);// kg
            column_qtaKg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        try {
                            scaricoControlloKg(t);
                        } catch (JSONException ex) {
                            Logger.getLogger(TabUSSDController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
            );

            column_invio_ve.setCellFactory(booleanCellFactory);
            column_invio_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
                    }
            );

            column_tenorezucchero_ve.setCellFactory(comboboxTenoreCellFactory);
            column_tenorezucchero_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_tenorezucchero(t.getNewValue());
                    }
            );

            column_percigp_ve.setCellFactory(stringCellFactory_doppio);
            column_percigp_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_percigp(t.getNewValue());
                    }
            );

            column_titoloalcoltot_ve.setCellFactory(stringCellFactory_doppio);
            column_titoloalcoltot_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcoltot(t.getNewValue());
                    }
            );

            column_titoloalcolpot_ve.setCellFactory(stringCellFactory_doppio);
            column_titoloalcolpot_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcolpot(t.getNewValue());
                    }
            );

            column_titoloalcoleff_ve.setCellFactory(stringCellFactory_doppio);
            column_titoloalcoleff_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcoleff(t.getNewValue());
                    }
            );

            column_nprotocollovasca_ve.setCellFactory(stringCellFactory);
            column_nprotocollovasca_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_numprot(t.getNewValue());
                    }
            );
            column_entecertvasca_ve.setCellFactory(comboboxEnteCellFactory);
            column_entecertvasca_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_entecert(t.getNewValue());
                    }
            );
            column_datacertvasca_ve.setCellFactory(dataCellFactory);
            column_datacertvasca_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_dataido(t.getNewValue());
                    }
            );

            column_prodottolotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
            column_prodottodescrlotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
            column_prodottomxlotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottoMexal"));
            // Several lotto columns assigned here have no declaration among the fields in this
            // class. They must exist as @FXML fields with matching fx:id values, or this code will
            // not compile or will hit a null at load.
            column_nprotocollolotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_numprot"));
            column_entecertlotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_entecert"));
            column_datacertlotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Date>("column_dataido"));
            column_codicelotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_lotto"));
            column_percigplotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_percigp"));
            column_titoloalcoltotlotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoltot"));
            column_titoloalcolpotlotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_titoloalcolefflotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));
            column_tenorezuccherolotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));
            // The lotto quantity column shows and edits column_nconfez, the number of packages,
            // not the litre or kg quantity used by the other tables.
            column_qtalotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_nconfez")); // nconfez -> quantità
            column_gginv_lotto_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gginvecchiamento"));
            // column_faanumero is bound to column_a and column_fadanumero to column_da. The a/da
            // order is easy to swap by mistake when editing these lines.
            column_faanumero.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_a"));
            column_fadanumero.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_da"));
            column_faserie.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_serie"));
            // column_faserie reuses the lotto string cell factory, so it edits as free text, while
            // the two number bounds beside it use the double-parsing string cell.
            column_faserie.setCellFactory(stringCellFactory_Lotto);
            column_faserie.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_serie(t.getNewValue());
                    }
            );

            column_faanumero.setCellFactory(stringCellFactory_doppiolotto);
            column_faanumero.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_a(t.getNewValue());
                    }
            );
            column_fadanumero.setCellFactory(stringCellFactory_doppiolotto);
            column_fadanumero.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_da(t.getNewValue());
                    }
            );

            column_gginv_lotto_ve.setCellFactory(stringCellFactory_gg_invlotto);
            column_gginv_lotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_gginvecchiamento(t.getNewValue());
                    }
            );

            column_qtalotto_ve.setCellFactory(doubleLottoCellFactory);
            column_qtalotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_nconfez(t.getNewValue());
                    }
            );

            column_percigplotto_ve.setCellFactory(stringCellFactory_doppiolotto);
            column_percigplotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_percigp(t.getNewValue());
                    }
            );

            column_titoloalcoltotlotto_ve.setCellFactory(stringCellFactory_doppiolotto);
            column_titoloalcoltotlotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcoltot(t.getNewValue());
                    }
            );

            column_titoloalcolpotlotto_ve.setCellFactory(stringCellFactory_doppiolotto);
            column_titoloalcolpotlotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcolpot(t.getNewValue());
                    }
            );

            column_titoloalcolefflotto_ve.setCellFactory(stringCellFactory_doppiolotto);
            column_titoloalcolefflotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcoleff(t.getNewValue());
                    }
            );
            column_tenorezuccherolotto_ve.setCellFactory(comboboxTenoreLottoCellFactory);
            column_tenorezuccherolotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_tenorezucchero(t.getNewValue());
                    }
            );
            column_nprotocollolotto_ve.setCellFactory(stringCellFactory_Lotto);
            column_nprotocollolotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_numprot(t.getNewValue());
                    }
            );
            column_entecertlotto_ve.setCellFactory(comboboxEnteCellFactory);
            column_entecertlotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_entecert(t.getNewValue());
                    }
            );
            column_datacertlotto_ve.setCellFactory(dataCellFactory);
            column_datacertlotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_dataido(t.getNewValue());
                    }
            );
            column_codicelotto_ve.setCellFactory(stringCellFactory);
            column_codicelotto_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_lotto(t.getNewValue());
                    }
            );
            column_id_kg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_prodotto_kg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
            column_prodottodescr_kg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
            column_qta_kg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_percigpkg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_percigp"));
            column_titoloalcoltotkg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoltot"));
            column_titoloalcolpotkg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_titoloalcoleffkg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));
            column_tenorezuccherokg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));
            column_gginv_kg_ve.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gginvecchiamento"));

            //eventi
            column_gginv_kg_ve.setCellFactory(stringCellFactory_gg_invkg);
            column_gginv_kg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_gginvecchiamento(t.getNewValue());
                    }
            );
            // The kg table quantity is bound to column_qtaKg, the same property as the vasca table
            // kg column, but here it commits with a plain setter and skips the scarico check used
            // on the vasca side.
            column_qta_kg_ve.setCellFactory(doubleKgCellFactory);
            column_qta_kg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                    }
            );
            column_tenorezuccherokg_ve.setCellFactory(comboboxTenoreCellFactory);
            column_tenorezuccherokg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_tenorezucchero(t.getNewValue());
                    }
            );

            column_percigpkg_ve.setCellFactory(stringCellFactory_doppio);
            column_percigpkg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_percigp(t.getNewValue());
                    }
            );

            column_titoloalcoltotkg_ve.setCellFactory(stringCellFactory_doppio);
            column_titoloalcoltotkg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcoltot(t.getNewValue());
                    }
            );
            column_titoloalcolpotkg_ve.setCellFactory(stringCellFactory_doppio);
            column_titoloalcolpotkg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcolpot(t.getNewValue());
                    }
            );
            column_titoloalcoleffkg_ve.setCellFactory(stringCellFactory_doppio);
            column_titoloalcoleffkg_ve.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcoleff(t.getNewValue());
                    }
            );
            // richiesta dei parametri per impostare filtri e comportamenti
            HashMap parameters = FXMLDocumentController.util.getParameters();

            // WBS_SHOW_LISTE_OPERAZIONI is assigned here but has no declaration among the fields
            // in this class.
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) parameters.get("WBS_SHOW_LISTE_OPERAZIONI");
            GESTIONE_VASCHE = (Boolean) parameters.get("GESTIONE_VASCHE");
            BLOCCO_15_ART_OPER = (Boolean) parameters.get("BLOCCO_15_ART_OPER");
            // When vasche are not managed, the giacenza and residuo columns are hidden. They stay
            // bound, so their data is still present on each row.
            if (!GESTIONE_VASCHE) {
                column_giacenzavasca_ve.setVisible(false);
                column_capacitavasca_ve.setVisible(false);
            }

            // resetta runs before refreshLista so the table is reloaded from a cleared form. The
            // ente and tenore lists are filled last, so combo cells created during the first
            // refresh can start out with empty choices until those lists are filled.
            resetta();
            refreshLista();
            riempiComboBoxEnteCertificatore();
            riempiListaTenore();

        } catch (JSONException | IOException | URISyntaxException ex) {
            Logger.getLogger(TabUSSDController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
