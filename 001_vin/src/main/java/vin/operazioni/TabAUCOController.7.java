package vin.operazioni;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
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
import vin.Class.EditingCellDoubleLottoAU;
import vin.Class.EditingCellDoubleVascaAU;
import vin.Class.EditingCellIntDocumenti;
import vin.Class.EditingCellStringDocumenti;
import vin.Class.EditingCellStringDouble;
import vin.controller.FXMLDocumentController;

/**
 * Controller for a tab with three editable tables (vasca, lotto, kg), all showing
 * ColumnTablePoolCompleta rows, plus a column set typed on ColumnTableOperazioniDocumenti. Every
 * editable column gets a cell factory and an onEditCommit handler that writes the committed value
 * back into the row object.
 */
public class TabAUCOController implements Initializable {
    
    /**
     * Backing list of table_vasca_au. It is attached in initialize() with setItems, so later adds
     * and removes show up in the table without rebinding.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_au = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_au = FXCollections.observableArrayList();
    /**
     * Shared by every tenore zucchero ComboBoxCell in the vasca, lotto and kg tables. Filling this
     * list after the cells exist is enough for all of them to offer the new entries.
     */
    public ObservableList<CodiceDescrizione> lista_tenorezucchero=FXCollections.observableArrayList();
    /**
     * Shared by the ente certificatore ComboBoxCell of both the vasca and the lotto table.
     */
    public ObservableList<CodiceDescrizione> lista_entecertificatore=FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_au = FXCollections.observableArrayList();
     
    /**
     * Typed on ColumnTableOperazioniDocumenti rather than ColumnTablePoolCompleta, so these
     * columns cannot be placed in the three pool tables below.
     */
    @FXML TableColumn<ColumnTableOperazioniDocumenti,Boolean> checked;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Integer> column_id;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, String> column_data;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, String> column_operazione;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, String> column_sigla;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Integer> column_serie;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Integer> column_numero;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Integer> column_progressivo;
    
    @FXML public TableView<ColumnTablePoolCompleta> table_vasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_codicevasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodottovasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_gginv_vasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_qtaL_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodottodescrvasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_nprotocollovasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecertvasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Date> column_datacertvasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_percigp_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff_au;
    @FXML TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezucchero_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_descrvasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Boolean> column_invio_au;
    
    @FXML public TableView<ColumnTablePoolCompleta> table_kg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Integer> column_id_kg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodotto_kg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr_kg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_gginv_kg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_qta_kg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_percigpkg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltotkg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpotkg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleffkg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezuccherokg_au;
    
    
    @FXML public TableView<ColumnTablePoolCompleta> table_lotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodottolotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodottodescrlotto_au;
    
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        try {
            // PropertyValueFactory finds the value by reflection from the name, for example
            // "checked" resolves to checkedProperty() or getChecked(). A renamed bean member
            // leaves the cell empty without any error.
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Boolean>("checked"));
            
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, String>("column_operazione"));
            
            column_sigla.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, String>("column_sigla"));
            column_serie.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_serie"));
            column_numero.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_numero"));
            
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_progressivo"));
            
            // Each call must return a new cell, because the table creates and reuses one cell per
            // visible row. Returning one shared instance would let rows overwrite each other. This
            // CheckBoxTableCell is the vin.Class type, not the JavaFX one.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniDocumenti,Boolean>, TableCell<ColumnTableOperazioniDocumenti,Boolean>>() {
            public TableCell<ColumnTableOperazioniDocumenti, Boolean> call(
                    TableColumn<ColumnTableOperazioniDocumenti, Boolean> p) {
                
                CheckBoxTableCell cell = new CheckBoxTableCell();

                return cell;

            }
            });
            
            // The vasca table reads the same bean property names as the lotto and kg tables. An
            // edit to a row object therefore shows in any table that holds that same object.
            column_idvasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_prodottovasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
            column_prodottodescrvasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
            column_nprotocollovasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_numprot"));
            column_entecertvasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_entecert"));
            column_datacertvasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Date>("column_dataido"));
            column_codicevasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            // The capacità column displays the bean's column_residuo value, not a property named
            // after capacità.
            column_capacitavasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtaL_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtaKg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_percigp_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_percigp"));
            column_titoloalcoltot_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoltot"));
            column_titoloalcolpot_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_titoloalcoleff_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));
            column_tenorezucchero_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));
            column_gginv_vasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gginvecchiamento"));
            column_invio_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            
            // Giorni di invecchiamento is held as a String but edited through
            // EditingCellIntDocumenti. The vasca, lotto and kg tables each get their own factory
            // of the same cell type.
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorygginvvasca = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellIntDocumenti();

                }
            };
            
            // The vasca double cell receives this controller so it can reach its lists and tables.
            // The kg and litre quantity columns both use this factory.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellFactorydoublevasca = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellDoubleVascaAU(TabAUCOController.this);

                }
            };
            
            // Same pattern as the vasca double cell, using the lotto variant, and also bound to
            // this controller.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellFactorydoublelotto = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellDoubleLottoAU(TabAUCOController.this);

                }
            };
            
            // The combo's items are the live lista_tenorezucchero, not a copy taken at this point.
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellFactorycomboboxtenore = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new ComboBoxCell(lista_tenorezucchero);
                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorystringdocumenti = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellStringDocumenti();

                }
            };
            
            // Percentage and alcohol strength values stay Strings in the bean. This cell only
            // governs how they are edited.
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorystringdoublevasca = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellStringDouble();

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellFactorycomboboxente = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new ComboBoxCell(lista_entecertificatore);
                }
            };
            
            // Used by the certification date column of both the vasca and the lotto table.
            // Committed values are java.util.Date, to match setColumn_dataido.
            Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>> cellFactorydate = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>>() {

                @Override
                public TableCell call(TableColumn P) {

                    return new DatePickerCell();
                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorygginvlotto = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellIntDocumenti();

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorystringdoublelotto = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellStringDouble();

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellFactorycomboboxtenorelotto = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new ComboBoxCell(lista_tenorezucchero);
                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorystringdocumentilotto = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellStringDocumenti();

                }
            };
            
            // Backs the invio flag column. Edits go through the commit handler, not a direct
            // property binding.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> cellFactoryboolean = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellBoolean();

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorygginvkg = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellIntDocumenti();

                }
            };
            
            // Unlike the vasca and lotto double cells, this one is built with null instead of this
            // controller.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellFactorydoublekg = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellDoubleKg(null);

                }
            };
            
            // Setting onEditCommit replaces the column's default commit handler. Without the
            // explicit setter call below, an edit would show in the cell but never reach the row
            // object.
            column_gginv_vasca_au.setCellFactory(cellFactorygginvvasca);
            column_gginv_vasca_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_gginvecchiamento(t.getNewValue());
                    }
                }
            );
            
            // Quantity in kg and quantity in litres share one factory but commit to different
            // setters.
            column_qtaKg_au.setCellFactory(cellFactorydoublevasca);
            column_qtaKg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_qtaKg(t.getNewValue());
                    }
                }
            );
            
            column_qtaL_au.setCellFactory(cellFactorydoublevasca);
            column_qtaL_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_qtaL(t.getNewValue());
                    }
                }
            );
            
            column_invio_au.setCellFactory(cellFactoryboolean);
            column_invio_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_invio(t.getNewValue());
                    }
                }
            );
            
            column_tenorezucchero_au.setCellFactory(cellFactorycomboboxtenore);
            column_tenorezucchero_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_tenorezucchero(t.getNewValue());
                    }
                }
            );
            
            column_percigp_au.setCellFactory(cellFactorystringdoublevasca);
            column_percigp_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_percigp(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcoltot_au.setCellFactory(cellFactorystringdoublevasca);
            column_titoloalcoltot_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_titoloalcoltot(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcolpot_au.setCellFactory(cellFactorystringdoublevasca);
            column_titoloalcolpot_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_titoloalcolpot(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcoleff_au.setCellFactory(cellFactorystringdoublevasca);
            column_titoloalcoleff_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_titoloalcoleff(t.getNewValue());
                    }
                }
            );
            
            column_nprotocollovasca_au.setCellFactory(cellFactorystringdocumenti);
            column_nprotocollovasca_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_numprot(t.getNewValue());
                    }
                }
            );
            
            // The ente factory is reused by column_entecertlotto_au. Both columns draw on
            // lista_entecertificatore.
            column_entecertvasca_au.setCellFactory(cellFactorycomboboxente);
            column_entecertvasca_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_entecert(t.getNewValue());
                    }
                }
            );
            
            column_datacertvasca_au.setCellFactory(cellFactorydate);
            column_datacertvasca_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Date>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Date> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_dataido(t.getNewValue());
                    }
                }
            );
            
            // The lotto table binds mostly the same properties as the vasca table. The lotto code
            // comes from column_lotto, and the quantity from column_nconfez.
            column_prodottolotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
            column_prodottodescrlotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
            column_prodottomxlotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottoMexal"));
            column_nprotocollolotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_numprot"));
            column_entecertlotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_entecert"));
            column_datacertlotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Date>("column_dataido"));
            column_codicelotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_lotto"));
            column_percigplotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_percigp"));
            column_titoloalcoltotlotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoltot"));
            column_titoloalcolpotlotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_titoloalcolefflotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));
            column_tenorezuccherolotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));
            column_qtalotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_nconfez"));
            column_gginv_lotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gginvecchiamento"));
            
            
            column_gginv_lotto_au.setCellFactory(cellFactorygginvlotto);
            column_gginv_lotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_gginvecchiamento(t.getNewValue());
                    }
                }
            );
            
            // The lotto quantity commits to setColumn_nconfez, not to either kg or litre.
            column_qtalotto_au.setCellFactory(cellFactorydoublelotto);
            column_qtalotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_nconfez(t.getNewValue());
                    }
                }
            );
            
            
            column_percigplotto_au.setCellFactory(cellFactorystringdoublelotto);
            column_percigplotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_percigp(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcoltotlotto_au.setCellFactory(cellFactorystringdoublelotto);
            column_titoloalcoltotlotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_titoloalcoltot(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcolpotlotto_au.setCellFactory(cellFactorystringdoublelotto);
            column_titoloalcolpotlotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_titoloalcolpot(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcolefflotto_au.setCellFactory(cellFactorystringdoublelotto);
            column_titoloalcolefflotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_titoloalcoleff(t.getNewValue());
                    }
                }
            );
            
            column_tenorezuccherolotto_au.setCellFactory(cellFactorycomboboxtenorelotto);
            column_tenorezuccherolotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_tenorezucchero(t.getNewValue());
                    }
                }
            );
            
            column_nprotocollolotto_au.setCellFactory(cellFactorystringdocumentilotto);
            column_nprotocollolotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_numprot(t.getNewValue());
                    }
                }
            );
            
            column_entecertlotto_au.setCellFactory(cellFactorycomboboxente);
            column_entecertlotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_entecert(t.getNewValue());
                    }
                }
            );
            
            column_datacertlotto_au.setCellFactory(cellFactorydate);
            column_datacertlotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Date>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Date> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_dataido(t.getNewValue());
                    }
                }
            );
            
            
            // Reuses the vasca string factory, so the lotto code is edited with the same cell type
            // as the protocol number.
            column_codicelotto_au.setCellFactory(cellFactorystringdocumenti);
            column_codicelotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_lotto(t.getNewValue());
                    }
                }
            );
            
            // The kg table shows only product, quantity and analytic fields, with no vasca,
            // certification or protocol columns.
            column_id_kg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_prodotto_kg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
            column_prodottodescr_kg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
            column_qta_kg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_percigpkg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_percigp"));
            column_titoloalcoltotkg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoltot"));
            column_titoloalcolpotkg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_titoloalcoleffkg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));
            column_tenorezuccherokg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));
            column_gginv_kg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gginvecchiamento"));
            
            column_gginv_kg_au.setCellFactory(cellFactorygginvkg);
            column_gginv_kg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_gginvecchiamento(t.getNewValue());
                    }
                }
            );
            
            column_qta_kg_au.setCellFactory(cellFactorydoublekg);
            column_qta_kg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_qtaKg(t.getNewValue());
                    }
                }
            );
            
            column_tenorezuccherokg_au.setCellFactory(cellFactorycomboboxtenore);
            column_tenorezuccherokg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_tenorezucchero(t.getNewValue());
                    }
                }
            );
            
            // The kg table's string columns reuse the vasca string-double factory, since one cell
            // type serves all three tables.
            column_percigpkg_au.setCellFactory(cellFactorystringdoublevasca);
            column_percigpkg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_percigp(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcoltotkg_au.setCellFactory(cellFactorystringdoublevasca);
            column_titoloalcoltotkg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_titoloalcoltot(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcolpotkg_au.setCellFactory(cellFactorystringdoublevasca);
            column_titoloalcolpotkg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_titoloalcolpot(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcoleffkg_au.setCellFactory(cellFactorystringdoublevasca);
            column_titoloalcoleffkg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        ).setColumn_titoloalcoleff(t.getNewValue());
                    }
                }
            );
            
            // The lists are attached before the loading calls below, so anything those calls add
            // to them appears in the tables directly.
            table_vasca_au.setItems(lista_vasca_au);
            table_lotto_au.setItems(lista_lotto_au);
            table_kg_au.setItems(lista_kg_au);
            // Parameters come from the static util held on FXMLDocumentController. The cast throws
            // if the entry is not an Integer; a missing entry yields null.
            HashMap lis=FXMLDocumentController.util.getParameters();
            // This is assigned before resetta() and refreshLista() run, so those calls see the
            // value.
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // These run in this order once every column is configured. If one throws a listed
            // exception, the calls after it are skipped.
            resetta();
            refreshLista();
            riempiComboBoxEnteCertificatore();
            riempiListaTenore();
            
        } catch (JSONException | IOException | URISyntaxException ex) {
            // The exception is only logged. The tab stays open with whatever setup finished before
            // the failure.
            Logger.getLogger(TabAUCOController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }    
    
}
