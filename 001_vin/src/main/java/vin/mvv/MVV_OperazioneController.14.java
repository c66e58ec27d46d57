package vin.mvv;
import java.util.Date;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;
import org.json.JSONException;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Class.EditingCellStringDocumenti;

/**
 * Controller for a table of ColumnTablePoolCompletaMVV rows split into _ve, vasca (_sf) and lotto
 * (_im) columns. Each editable column gets both a cell factory and its own commit handler in
 * setColumnTables.
 */
public class MVV_OperazioneController implements Initializable {

    /**
     * Each option list object is handed to every ComboBoxCell built for its columns, so one list
     * feeds several columns at once. lista_um backs column_um_kg, column_um_sf and column_um_im.
     */
    private ObservableList<CodiceDescrizione> lista_um = FXCollections.observableArrayList();
    /**
     * Backs the three tipoprodotto columns through cellComboboxTipo.
     */
    private ObservableList<CodiceDescrizione> lista_tipoprodotto = FXCollections.observableArrayList();
/**
 * Backs the three tenore zucchero columns through cellCombobox.
 */
ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
/**
 * Backs column_codicenkg_ve, column_codicenc_sf and column_codicen_im through cellComboboxCodiceN.
 */
ObservableList<CodiceDescrizione> lista_cmbx_codiceN = FXCollections.observableArrayList();
/**
 * Backs only the capacity-unit columns through cellComboboxUM, not the plain unit columns.
 */
ObservableList<CodiceDescrizione> lista_cmbx_ummvv = FXCollections.observableArrayList();
/**
 * Backs the two certifying-body columns, column_entecertvasca_sf and column_entecertlotto_im.
 */
ObservableList<CodiceDescrizione> lista_ente = FXCollections.observableArrayList();

    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_gginv_kg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_titoloalcoltotkg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_titoloalcolpotkg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_titoloalcoleffkg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_tenorezuccherokg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_um_kg;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_tipoprodotto_kg;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, Double> column_qta_kg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_numcolli_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_numimballikg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_umcapacitakg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_capacitakg_ve;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_codicenkg_ve;
    /**
     * The only Boolean column, with edits committed through setColumn_invio.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, Boolean> column_invio_sf;
    // column vasca mvv
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_gginv_vasca_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_titoloalcoltot_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_titoloalcolpot_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_titoloalcoleff_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_tenorezucchero_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_nprotocollovasca_sf;
    /**
     * Date column whose edits are committed through setColumn_dataido.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, Date> column_datacertvasca_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_entecertvasca_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_numcolli_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_numimballi_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_umcapacita_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_capacitaimballi_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_codicenc_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_um_sf;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_tipoprodotto_sf;
    /**
     * Quantity column whose commit is handled by _lambda$setColumnTables$6.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, Double> column_qtaL_sf;
    /**
     * Quantity column whose commit is handled by _lambda$setColumnTables$5.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, Double> column_qtaKg_sf;

    // column lotto mvv
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_gginv_lotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_titoloalcoltotlotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_titoloalcolpotlotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_titoloalcolefflotto_im;




    /**
     * Fills the combo box lists and sets the cell factories and edit-commit
     * handlers of the editable table columns.
     *
     * @throws JSONException
     */
    private void setColumnTables() throws JSONException {

        // The option lists are filled before any factory is built. A JSONException from any fill
        // call leaves the method at once, so no column gets its factory or commit handler.
        riempiTenoreZucchero();
        riempiCodiceNomenclatura();
riempiUMImballi();
riempiUM();
riempiTipoProdotto();
riempiComboBoxEnteCertificatore();

        // The table view calls a cell factory once for each cell it needs, so every call must
        // return a new cell. Because each call builds a fresh one, a single factory object can
        // serve several columns, as cellDoubleString does.
        Callback<TableColumn<ColumnTablePoolCompletaMVV, Date>, TableCell<ColumnTablePoolCompletaMVV, Date>> cellDate
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, Date>, TableCell<ColumnTablePoolCompletaMVV, Date>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new DatePickerCell<>();
                    }
                };
 Callback<TableColumn<ColumnTablePoolCompletaMVV, Boolean>, TableCell<ColumnTablePoolCompletaMVV, Boolean>> cellFactoryboolean
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, Boolean>, TableCell<ColumnTablePoolCompletaMVV, Boolean>>() {
            @Override
            public TableCell call(TableColumn p)
            {
                return new EditingCellBoolean();
            }
        };
// Serves only the protocol-number columns and column_codicelotto_im.
Callback<TableColumn<ColumnTablePoolCompletaMVV, String>, TableCell<ColumnTablePoolCompletaMVV, String>> cellString
    = new Callback<TableColumn<ColumnTablePoolCompletaMVV, String>, TableCell<ColumnTablePoolCompletaMVV, String>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new EditingCellStringDocumenti();
                    }
                };
// The cell is built with an empty string argument. This factory serves all four Double quantity
// columns: column_qta_kg_ve, column_qtaKg_sf, column_qtaL_sf and column_qtalotto_im.
Callback<TableColumn<ColumnTablePoolCompletaMVV, Double>, TableCell<ColumnTablePoolCompletaMVV, Double>> scarico
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, Double>, TableCell<ColumnTablePoolCompletaMVV, Double>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new EditingCellDoubleScarico3("");
                    }
                };
Callback<TableColumn<ColumnTablePoolCompletaMVV, Double>, TableCell<ColumnTablePoolCompletaMVV, Double>> scarico1
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, Double>, TableCell<ColumnTablePoolCompletaMVV, Double>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new EditingCellDoubleCarico3("");
                    }
                };
        
        
        // draw combo box: tenore zucchero
        Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>> cellCombobox
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        // The list is read from the field each time a cell is built, not when the
                        // callback is created. Every tenore zucchero cell in the _ve, _sf and _im
                        // columns therefore shares the one list object the field holds at that
                        // moment.
                        return new ComboBoxCell(lista_cmbx_tenorezucchero);
                    }
                };
        
         // Built on lista_ente, and set only on the two certifying-body columns.
         Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>> cellEnti
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new ComboBoxCell(lista_ente);
                    }
                };
                
         Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>> cellComboboxCodiceN
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new ComboBoxCell(lista_cmbx_codiceN);
                    }
                };
 // Built on lista_cmbx_ummvv, and set only on the umcapacita columns of the three sections.
 Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>> cellComboboxUM
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new ComboBoxCell(lista_cmbx_ummvv);
                    }
                };
                
         // Built on lista_um. The plain unit columns use this factory, while the capacity-unit
         // columns use cellComboboxUM.
         Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>> cellComboboxUMd
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new ComboBoxCell(lista_um);
                    }
                };
         
          Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>> cellComboboxTipo
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione>, TableCell<ColumnTablePoolCompletaMVV, CodiceDescrizione>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new ComboBoxCell(lista_tipoprodotto);
                    }
                };

// Used for every String column holding a number-like value (alcohol titles, days, counts and
// capacities). Free-text String columns use cellString instead.
Callback<TableColumn<ColumnTablePoolCompletaMVV, String>, TableCell<ColumnTablePoolCompletaMVV, String>> cellDoubleString
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, String>, TableCell<ColumnTablePoolCompletaMVV, String>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new EditingCellDoubleString();
                    }
                };
// The only Boolean column, column_invio_sf, takes its cells from this factory.
Callback<TableColumn<ColumnTablePoolCompletaMVV, Boolean>, TableCell<ColumnTablePoolCompletaMVV, Boolean>> cellFactorceydddgiacenza
                = new Callback<TableColumn<ColumnTablePoolCompletaMVV, Boolean>, TableCell<ColumnTablePoolCompletaMVV, Boolean>>() {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new EditingCellBoolean();
                    }
                };
          column_invio_sf.setCellFactory(cellFactorceydddgiacenza);
        // This handler replaces the column's default commit handler, so an edited value reaches
        // the row only through the setter called here. The row is found by the edited cell's row
        // index in the table's current items list. The new value is passed on unchecked, null
        // included.
        column_invio_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Boolean >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Boolean> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_invio(
                                t.getNewValue());
                    }
                }
        );
                
          
          // column_tenorezucchero_sf and column_tenorezuccherolotto_im also commit through
          // setColumn_tenorezucchero. An edit in any section lands in the same row property.
          column_tenorezuccherokg_ve.setCellFactory(cellCombobox);
        column_tenorezuccherokg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_tenorezucchero(
                                t.getNewValue());
                    }
                }
        );
       
          // setColumn_codicen is shared with column_codicenc_sf and column_codicen_im.
          column_codicenkg_ve.setCellFactory(cellComboboxCodiceN);
        column_codicenkg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_codicen(
                                t.getNewValue());
                    }
                }
        );
        
         // setColumn_umcapacitaimb is shared with column_umcapacita_sf and column_umcapacita_im.
         column_umcapacitakg_ve.setCellFactory(cellComboboxUM);
        column_umcapacitakg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_umcapacitaimb(
                                t.getNewValue());
                    }
                }
        );
         // setColumn_um is shared with column_um_sf and column_um_im, all fed from lista_um.
         column_um_kg.setCellFactory(cellComboboxUMd);
        column_um_kg.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_um(
                                t.getNewValue());
                    }
                }
        );
        // setColumn_tipoprodotto is shared with column_tipoprodotto_sf and column_tipoprodotto_im.
        column_tipoprodotto_kg.setCellFactory(cellComboboxTipo);
        column_tipoprodotto_kg.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_tipoprodotto(
                                t.getNewValue());
                    }
                }
        );
// setColumn_titoloalcolpot is also the commit target of column_titoloalcolpot_sf and
// column_titoloalcolpotlotto_im. The three sections all edit the same property of the row model,
// so changing this setter changes all three.
column_titoloalcolpotkg_ve.setCellFactory(cellDoubleString);
        column_titoloalcolpotkg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcolpot(
                                t.getNewValue());
                    }
                }
        );
                // setColumn_titoloalcoleff is shared with column_titoloalcoleff_sf and
                // column_titoloalcolefflotto_im.
                column_titoloalcoleffkg_ve.setCellFactory(cellDoubleString);
        column_titoloalcoleffkg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcoleff(
                                t.getNewValue());
                    }
                }
        );
                // setColumn_titoloalcoltot is shared with column_titoloalcoltot_sf and
                // column_titoloalcoltotlotto_im.
                column_titoloalcoltotkg_ve.setCellFactory(cellDoubleString);
        column_titoloalcoltotkg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcoltot(
                                t.getNewValue());
                    }
                }
        );
        // setColumn_gginvecchiamento is shared by all three gginv columns.
        column_gginv_kg_ve.setCellFactory(cellDoubleString);
        column_gginv_kg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_gginvecchiamento(
                                t.getNewValue());
                    }
                }
        );
         // setColumn_numcolli is shared by all three numcolli columns.
         column_numcolli_ve.setCellFactory(cellDoubleString);
        column_numcolli_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numcolli(
                                t.getNewValue());
                    }
                }
        );
         // setColumn_numeroimb is shared with column_numimballi_sf and column_numimballi_im.
         column_numimballikg_ve.setCellFactory(cellDoubleString);
        column_numimballikg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numeroimb(
                                t.getNewValue());
                    }
                }
        );
          // setColumn_capacitaimb is shared with column_capacitaimballi_sf and
          // column_capacitaimb_im.
          column_capacitakg_ve.setCellFactory(cellDoubleString);
        column_capacitakg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_capacitaimb(
                                t.getNewValue());
                    }
                }
        );         
       // This column and column_qtalotto_im both commit into setColumn_qtaKg, so they edit the
       // same row property.
       column_qta_kg_ve.setCellFactory(scarico);
        column_qta_kg_ve.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Double >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Double> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_qtaKg(
                                t.getNewValue());
                    }
                }
        );
         column_titoloalcolpot_sf.setCellFactory(cellDoubleString);
        column_titoloalcolpot_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcolpot(
                                t.getNewValue());
                    }
                }
        );
        column_titoloalcoleff_sf.setCellFactory(cellDoubleString);
        column_titoloalcoleff_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcoleff(
                                t.getNewValue());
                    }
                }
        );
                column_titoloalcoltot_sf.setCellFactory(cellDoubleString);
        column_titoloalcoltot_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcoltot(
                                t.getNewValue());
                    }
                }
        );
        column_gginv_vasca_sf.setCellFactory(cellDoubleString);
        column_gginv_vasca_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_gginvecchiamento(
                                t.getNewValue());
                    }
                }
        );
         column_numcolli_sf.setCellFactory(cellDoubleString);
        column_numcolli_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numcolli(
                                t.getNewValue());
                    }
                }
        );
         column_numimballi_sf.setCellFactory(cellDoubleString);
        column_numimballi_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numeroimb(
                                t.getNewValue());
                    }
                }
        );
          column_capacitaimballi_sf.setCellFactory(cellDoubleString);
        column_capacitaimballi_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_capacitaimb(
                                t.getNewValue());
                    }
                }
        );
         // This column uses cellComboboxUMd (lista_um), not cellComboboxUM. The two unit lists are
         // kept apart per column.
         column_um_sf.setCellFactory(cellComboboxUMd);
        column_um_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_um(
                                t.getNewValue());
                    }
                }
        );
          column_tipoprodotto_sf.setCellFactory(cellComboboxTipo);
        column_tipoprodotto_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_tipoprodotto(
                                t.getNewValue());
                    }
                }
        );
        column_um_im.setCellFactory(cellComboboxUMd);
        column_um_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_um(
                                t.getNewValue());
                    }
                }
        );
          column_tipoprodotto_im.setCellFactory(cellComboboxTipo);
        column_tipoprodotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_tipoprodotto(
                                t.getNewValue());
                    }
                }
        );
        // Unlike its neighbours, this column's commit is not written inline. The effect of an edit
        // on the row is defined in _lambda$setColumnTables$5.
        column_qtaKg_sf.setCellFactory(scarico);
        column_qtaKg_sf.setOnEditCommit(event -> _lambda$setColumnTables$5(event));

        // The commit for this column is handled in _lambda$setColumnTables$6, so the stored result
        // of an edit is defined there.
        column_qtaL_sf.setCellFactory(scarico);
        column_qtaL_sf.setOnEditCommit(event -> _lambda$setColumnTables$6(event));

        // Protocol numbers go through EditingCellStringDocumenti rather than the number-oriented
        // cell. setColumn_numprot is shared with column_nprotocollolotto_im.
        column_nprotocollovasca_sf.setCellFactory(cellString);
        column_nprotocollovasca_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numprot(
                                t.getNewValue());
                    }
                }
        );
                // setColumn_entecert is shared with column_entecertlotto_im, and both columns draw
                // their options from lista_ente.
                column_entecertvasca_sf.setCellFactory(cellEnti);
        column_entecertvasca_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_entecert(
                                t.getNewValue());
                    }
                }
        );
        // The certification date is edited in a DatePickerCell. setColumn_dataido is shared with
        // column_datacertlotto_im.
        column_datacertvasca_sf.setCellFactory(cellDate);
        column_datacertvasca_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Date >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Date> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_dataido(
                                t.getNewValue());
                    }
                }
        );
        // Uses the same factory and setter as column_tenorezuccherokg_ve.
        column_tenorezucchero_sf.setCellFactory(cellCombobox);
        column_tenorezucchero_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_tenorezucchero(
                                t.getNewValue());
                    }
                }
        );
       
          column_codicenc_sf.setCellFactory(cellComboboxCodiceN);
        column_codicenc_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_codicen(
                                t.getNewValue());
                    }
                }
        );
        
         // Capacity unit for the vasca section, drawn from lista_cmbx_ummvv like the other
         // umcapacita columns.
         column_umcapacita_sf.setCellFactory(cellComboboxUM);
        column_umcapacita_sf.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_umcapacitaimb(
                                t.getNewValue());
                    }
                }
        );


          // Lotto-section tenore zucchero, committed through the same setter as the _ve and _sf
          // columns.
          column_tenorezuccherolotto_im.setCellFactory(cellCombobox);
        column_tenorezuccherolotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_tenorezucchero(
                                t.getNewValue());
                    }
                }
        );
       
          column_codicen_im.setCellFactory(cellComboboxCodiceN);
        column_codicen_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_codicen(
                                t.getNewValue());
                    }
                }
        );
        
         column_umcapacita_im.setCellFactory(cellComboboxUM);
        column_umcapacita_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_umcapacitaimb(
                                t.getNewValue());
                    }
                }
        );
 column_titoloalcolpotlotto_im.setCellFactory(cellDoubleString);
        column_titoloalcolpotlotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcolpot(
                                t.getNewValue());
                    }
                }
        );
                column_titoloalcolefflotto_im.setCellFactory(cellDoubleString);
        column_titoloalcolefflotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcoleff(
                                t.getNewValue());
                    }
                }
        );
                column_titoloalcoltotlotto_im.setCellFactory(cellDoubleString);
        column_titoloalcoltotlotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_titoloalcoltot(
                                t.getNewValue());
                    }
                }
        );
        column_gginv_lotto_im.setCellFactory(cellDoubleString);
        column_gginv_lotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_gginvecchiamento(
                                t.getNewValue());
                    }
                }
        );
         column_numcolli_im.setCellFactory(cellDoubleString);
        column_numcolli_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numcolli(
                                t.getNewValue());
                    }
                }
        );
         column_numimballi_im.setCellFactory(cellDoubleString);
        column_numimballi_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numeroimb(
                                t.getNewValue());
                    }
                }
        );
          column_capacitaimb_im.setCellFactory(cellDoubleString);
        column_capacitaimb_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_capacitaimb(
                                t.getNewValue());
                    }
                }
        );
        // Commits into setColumn_qtaKg, the same property as column_qta_kg_ve.
        column_qtalotto_im.setCellFactory(scarico);
        column_qtalotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Double >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Double> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_qtaKg(
                                t.getNewValue());
                    }
                }
        );
                
        // column_codicelotto_im is the only column that commits through setColumn_lotto.
        column_codicelotto_im.setCellFactory(cellString);
        column_codicelotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_lotto(
                                t.getNewValue());
                    }
                }
        );
                
                // Shares setColumn_numprot with column_nprotocollovasca_sf.
                column_nprotocollolotto_im.setCellFactory(cellString);
        column_nprotocollolotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, String> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_numprot(
                                t.getNewValue());
                    }
                }
        );
                column_entecertlotto_im.setCellFactory(cellEnti);
        column_entecertlotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, CodiceDescrizione> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_entecert(
                                t.getNewValue());
                    }
                }
        );
        // Shares setColumn_dataido with column_datacertvasca_sf, so both date columns write one
        // row property.
        column_datacertlotto_im.setCellFactory(cellDate);
        column_datacertlotto_im.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Date >>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Date> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        ).setColumn_dataido(
                                t.getNewValue());
                    }
                }
        );

    }

}
