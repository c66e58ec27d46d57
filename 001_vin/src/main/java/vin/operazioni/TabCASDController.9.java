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
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleKg;
import vin.Class.EditingCellDoubleLottoAQ;
import vin.Class.EditingCellDoubleVascaAQ;
import vin.Class.EditingCellIntDocumenti;
import vin.Class.EditingCellStringDocumenti;
import vin.Class.EditingCellStringDouble;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the CASD tab. It holds the document header fields (sigla, serie, numero), a list
 * of operations and three editable grids of ColumnTablePoolCompleta rows: vasca, lotto and kg. It
 * wires them all up in initialize.
 */
public class TabCASDController implements Initializable {

    @FXML
    public ComboBox cmbx_sigla_aq;

    @FXML
    public TextField editText_serie_aq;

    @FXML
    public TextField editText_numero_aq;

    /**
     * Shared option list for every tenore zucchero combo cell. The cells keep this same list
     * object, so filling or changing it later shows up in the combos without rebuilding the cell
     * factories.
     */
    public ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();

    /**
     * Shared option list for the ente certificatore combo cells in both the vasca and the lotto
     * grids. It is filled by riempiComboBoxEnteCertificatore during initialize.
     */
    public ObservableList<CodiceDescrizione> lista_entecertificatore = FXCollections.observableArrayList();

    /**
     * Read from the application parameters in initialize. It stays false until then. When false,
     * the giacenza and capacità columns of the vasca grid are hidden.
     */
    boolean GESTIONE_VASCHE = false;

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
    TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_codicevasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottovasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_gginv_vasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca_aq;

    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaL_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottodescrvasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_nprotocollovasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecertvasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Date> column_datacertvasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_percigp_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezucchero_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_descrvasca_aq;

    @FXML
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Integer> column_id_kg_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodotto_kg_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr_kg_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_gginv_kg_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qta_kg_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_percigpkg_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltotkg_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpotkg_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleffkg_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezuccherokg_aq;
    
    @FXML 
    TableColumn<ColumnTablePoolCompleta, String> column_prodottolotto_aq;
    @FXML 
    TableColumn<ColumnTablePoolCompleta, String> column_prodottodescrlotto_aq;
    @FXML 
    TableColumn<ColumnTablePoolCompleta, String> column_prodottomxlotto_aq;  
    @FXML 
    TableColumn<ColumnTablePoolCompleta, String> column_gginv_lotto_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_percigplotto_aq;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        try {
            // The casts below unbox directly. If the map has no GESTIONE_VASCHE or
            // BLOCCO_15_ART_OPER key, unboxing null throws a NullPointerException. That exception
            // is not one of those listed in the catch, so it leaves initialize.
            HashMap lis = FXMLDocumentController.util.getParameters();
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // Must be read before the visibility check at the end of this method, which relies on
            // it.
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            BLOCCO_15_ART_OPER = (Boolean) lis.get("BLOCCO_15_ART_OPER");
            // These loads can throw JSONException, IOException or URISyntaxException. Those are
            // the exceptions the catch below logs.
            setComboboxAutoCompleteFornitori("F");
            riempiComboBoxEnteCertificatore();
            resetta();
            refreshLista();
            // Locks the header fields to match the chosen sigla. A null selection, such as when
            // the combo is cleared, leaves both fields exactly as they were.
            cmbx_sigla_aq.valueProperty().addListener(new ChangeListener<CodiceDescrizione>() {
                @Override
                public void changed(ObservableValue<? extends CodiceDescrizione> observable, CodiceDescrizione oldValue, CodiceDescrizione newValue) {
                    if (newValue != null) {
                        String codice = newValue.getCodice();
                        // For IC, and for CL just below, the numero field is emptied and locked
                        // while serie stays editable. The numero is then left blank for these
                        // sigle.
                        if (!codice.equals("") && codice.equals("IC")) {
                            editText_numero_aq.setDisable(true);
                            editText_numero_aq.setText("");
                            editText_serie_aq.setDisable(false);
                        } else if (!codice.equals("") && codice.equals("CL")) {
                            editText_numero_aq.setDisable(true);
                            editText_numero_aq.setText("");
                            editText_serie_aq.setDisable(false);
                        } else if (!codice.equals("") && codice.equals("MVV")) {
                            editText_numero_aq.setDisable(true);
                            editText_numero_aq.setText("0");
                            editText_serie_aq.setText("0");
                            editText_serie_aq.setDisable(true);
                        } else {
                            editText_numero_aq.setDisable(false);
                            editText_serie_aq.setDisable(false);
                        }
                    }
                }
            });
           // PropertyValueFactory finds the row property by this exact name on
           // ColumnTableOperazioniDocumenti. If a name does not match a property or getter, the
           // cell shows empty and no error is raised.
           checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
           column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
           column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
           column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
           column_sigla.setCellValueFactory(new PropertyValueFactory<>("column_sigla"));
           column_serie.setCellValueFactory(new PropertyValueFactory<>("column_serie"));
           column_numero.setCellValueFactory(new PropertyValueFactory<>("column_numero"));
           column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
           // Draws the checked column with CheckBoxTableCell instead of the default text cell.
           checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniDocumenti, Boolean>, TableCell<ColumnTableOperazioniDocumenti, Boolean>>() {
            	@Override
                public TableCell<ColumnTableOperazioniDocumenti, Boolean> call(TableColumn<ColumnTableOperazioniDocumenti, Boolean> column) {
                return new CheckBoxTableCell<>();
            }
        	});
            // The vasca grid. Its property names are the same ones the lotto and kg grids use on
            // ColumnTablePoolCompleta. Renaming a property in the row class means updating every
            // grid's strings.
            column_idvasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_prodottovasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
            column_prodottodescrvasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescr"));
            column_nprotocollovasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_numprot"));
            column_entecertvasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_entecert"));
            column_datacertvasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_dataido"));
            column_codicevasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrvasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            // Giacenza and capacità are bound here even when they are later hidden. Hiding a
            // column does not unbind it.
            column_giacenzavasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            // The capacità column shows the row's column_residuo property, not a property named
            // after capacità.
            column_capacitavasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL_aq.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg_aq.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_percigp_aq.setCellValueFactory(new PropertyValueFactory<>("column_percigp"));
            column_titoloalcoltot_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoltot"));
            column_titoloalcolpot_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcolpot"));
            column_titoloalcoleff_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoleff"));
            column_tenorezucchero_aq.setCellValueFactory(new PropertyValueFactory<>("column_tenorezucchero"));
            column_gginv_vasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_gginvecchiamento"));
            column_invio_aq.setCellValueFactory(new PropertyValueFactory<>("column_invio"));

            // Each factory below is called by the TableView whenever it needs a new cell, so every
            // call must return a fresh instance. Returning one shared cell would show the same
            // editor in many rows. The raw TableCell return types let the generic Callback accept
            // the cell classes as they are.
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> ggInvecchiamentoVascaFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellIntDocumenti();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> tenoreZuccheroVascaFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            // Passes the shared lista_tenorezucchero. The vasca and kg grids both
                            // use this factory, so they offer the same options.
                            return new ComboBoxCell(lista_tenorezucchero);
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringDocumentiFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellStringDocumenti();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringDoubleVascaFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellStringDouble();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> enteCertificatoreFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            // The vasca and lotto grids both use this factory, so their ente
                            // certificatore combos read the same list.
                            return new ComboBoxCell(lista_entecertificatore);
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>> dataCertificazioneFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new DatePickerCell<>();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> ggInvecchiamentoLottoFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellIntDocumenti();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringDoubleLottoFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellStringDouble();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> tenoreZuccheroLottoFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new ComboBoxCell(lista_tenorezucchero);
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringDocumentiLottoFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellStringDocumenti();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> booleanFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellBoolean();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> ggInvecchiamentoKgFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellIntDocumenti();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> qtaKgFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            // The kg quantity cell gets null as its constructor argument, while
                            // the vasca and lotto quantity cells below get this controller.
                            return new EditingCellDoubleKg(null);
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> qtaVascaFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            // Passes this controller so the cell can reach the controller's state
                            // while editing. Keep this constructor argument if the factory is
                            // moved.
                            return new EditingCellDoubleVascaAQ(TabCASDController.this);
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> qtaLottoFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellDoubleLottoAQ(TabCASDController.this);
                        }
                    };

            column_gginv_vasca_aq.setCellFactory(ggInvecchiamentoVascaFactory);
            // A custom onEditCommit replaces the TableColumn default handler. Each handler in this
            // method therefore has to write the new value back into the row itself, or the edit is
            // shown but never stored. The row is found by the edit position's index in the table's
            // current items.
            column_gginv_vasca_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_gginvecchiamento(
                            (String) t.getNewValue());
                }
            }
            );

            // One factory serves both qtaKg and qtaL. Each call still returns a new cell, so
            // sharing the callback is fine.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> caricoFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellDoubleCarico3("");
                        }
                    };

            column_qtaKg_aq.setCellFactory(caricoFactory);
            // A kg edit goes through caricoControlloKg instead of being written straight to the
            // row. That method decides what is stored.
            column_qtaKg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            // Any exception from the check is caught here. Nothing propagates to
                            // the FX event thread and no message is shown.
                            try {
                                caricoControlloKg(t);
                            } catch (Exception ex) {
                            }
                        }
                    }
            );

            column_qtaL_aq.setCellFactory(caricoFactory);
            // Same pattern as the kg column, but litres go through caricoControlloL.
            column_qtaL_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                caricoControlloL(t);
                            } catch (Exception ex) {
                            }
                        }
                    }
            );

            // The invio flag is edited through EditingCellBoolean and saved to the row in the
            // handler below.
            column_invio_aq.setCellFactory(booleanFactory);
            column_invio_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_invio(
                            (Boolean) t.getNewValue());
                }
            }
            );

            column_tenorezucchero_aq.setCellFactory(tenoreZuccheroVascaFactory);
            column_tenorezucchero_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_tenorezucchero(
                            (CodiceDescrizione) t.getNewValue());
                }
            }
            );

            // Percentages and alcohol grades are kept as strings on the row. The
            // EditingCellStringDouble cell handles the text as it is typed, and the handler stores
            // the string it hands back.
            column_percigp_aq.setCellFactory(stringDoubleVascaFactory);
            column_percigp_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_percigp(
                            (String) t.getNewValue());
                }
            }
            );

            column_titoloalcoltot_aq.setCellFactory(stringDoubleVascaFactory);
            column_titoloalcoltot_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcoltot(
                            (String) t.getNewValue());
                }
            }
            );

            column_titoloalcolpot_aq.setCellFactory(stringDoubleVascaFactory);
            column_titoloalcolpot_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcolpot(
                            (String) t.getNewValue());
                }
            }
            );

            column_titoloalcoleff_aq.setCellFactory(stringDoubleVascaFactory);
            column_titoloalcoleff_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcoleff(
                            (String) t.getNewValue());
                }
            }
            );

            column_nprotocollovasca_aq.setCellFactory(stringDocumentiFactory);
            column_nprotocollovasca_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_numprot(
                            (String) t.getNewValue());
                }
            }
            );

            column_entecertvasca_aq.setCellFactory(enteCertificatoreFactory);
            column_entecertvasca_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_entecert(
                            (CodiceDescrizione) t.getNewValue());
                }
            }
            );

            // The cell works with java.util.Date and the handler stores it in column_dataido, the
            // same property the vasca and lotto date columns both display.
            column_datacertvasca_aq.setCellFactory(dataCertificazioneFactory);
            column_datacertvasca_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_dataido(
                            (Date) t.getNewValue());
                }
            }
            );

            // The lotto grid. It reads the same row properties as the vasca grid, plus
            // column_prodottoMexal, column_lotto, column_nconfez and the serie/da/a range fields.
            column_prodottolotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
            column_prodottodescrlotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescr"));
            column_prodottomxlotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodottoMexal"));
            column_nprotocollolotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_numprot"));
            column_entecertlotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_entecert"));
            column_datacertlotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_dataido"));
            column_codicelotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_lotto"));
            column_percigplotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_percigp"));
            column_titoloalcoltotlotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoltot"));
            column_titoloalcolpotlotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcolpot"));
            column_titoloalcolefflotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoleff"));
            column_tenorezuccherolotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_tenorezucchero"));
            // In this grid the quantity column shows column_nconfez, not a litre or kg quantity.
            column_qtalotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_nconfez"));
            column_gginv_lotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_gginvecchiamento"));
            // The a and da columns show column_a and column_da. They are edited as numeric text
            // and stored as strings.
            column_faanumero.setCellValueFactory(new PropertyValueFactory<>("column_a"));
            column_fadanumero.setCellValueFactory(new PropertyValueFactory<>("column_da"));
            column_faserie.setCellValueFactory(new PropertyValueFactory<>("column_serie"));
            // Serie is free text through EditingCellStringDocumenti, unlike da and a, which use
            // the numeric-text cell.
            column_faserie.setCellFactory(stringDocumentiLottoFactory);
            column_faserie.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_serie(
                            (String) t.getNewValue());
                }
            }
            );

            column_faanumero.setCellFactory(stringDoubleLottoFactory);
            column_faanumero.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_a(
                            (String) t.getNewValue());
                }
            }
            );

            column_fadanumero.setCellFactory(stringDoubleLottoFactory);
            column_fadanumero.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_da(
                            (String) t.getNewValue());
                }
            }
            );

            column_gginv_lotto_aq.setCellFactory(ggInvecchiamentoLottoFactory);
            column_gginv_lotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_gginvecchiamento(
                            (String) t.getNewValue());
                }
            }
            );

            // The lotto quantity cell gets this controller. The committed value is stored as a
            // Double in column_nconfez.
            column_qtalotto_aq.setCellFactory(qtaLottoFactory);
            column_qtalotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_nconfez(
                            (Double) t.getNewValue());
                }
            }
            );

            column_percigplotto_aq.setCellFactory(stringDoubleLottoFactory);
            column_percigplotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_percigp(
                            (String) t.getNewValue());
                }
            }
            );

            column_titoloalcoltotlotto_aq.setCellFactory(stringDoubleLottoFactory);
            column_titoloalcoltotlotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcoltot(
                            (String) t.getNewValue());
                }
            }
            );

            column_titoloalcolpotlotto_aq.setCellFactory(stringDoubleLottoFactory);
            column_titoloalcolpotlotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcolpot(
                            (String) t.getNewValue());
                }
            }
            );

            column_titoloalcolefflotto_aq.setCellFactory(stringDoubleLottoFactory);
            column_titoloalcolefflotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcoleff(
                            (String) t.getNewValue());
                }
            }
            );

            column_tenorezuccherolotto_aq.setCellFactory(tenoreZuccheroLottoFactory);
            column_tenorezuccherolotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_tenorezucchero(
                            (CodiceDescrizione) t.getNewValue());
                }
            }
            );

            column_nprotocollolotto_aq.setCellFactory(stringDocumentiLottoFactory);
            column_nprotocollolotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_numprot(
                            (String) t.getNewValue());
                }
            }
            );

            column_entecertlotto_aq.setCellFactory(enteCertificatoreFactory);
            column_entecertlotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_entecert(
                            (CodiceDescrizione) t.getNewValue());
                }
            }
            );

            column_datacertlotto_aq.setCellFactory(dataCertificazioneFactory);
            column_datacertlotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_dataido(
                            (Date) t.getNewValue());
                }
            }
            );

            // The lotto code reuses the vasca string-cell factory, stringDocumentiFactory, and not
            // the lotto one. Both return EditingCellStringDocumenti.
            column_codicelotto_aq.setCellFactory(stringDocumentiFactory);
            column_codicelotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_lotto(
                            (String) t.getNewValue());
                }
            }
            );

            // The kg grid. It uses the same row class and property names as the vasca grid, so a
            // value such as column_percigp has the same meaning in all three grids.
            column_id_kg_aq.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_prodotto_kg_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
            column_prodottodescr_kg_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescr"));
            column_qta_kg_aq.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_percigpkg_aq.setCellValueFactory(new PropertyValueFactory<>("column_percigp"));
            column_titoloalcoltotkg_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoltot"));
            column_titoloalcolpotkg_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcolpot"));
            column_titoloalcoleffkg_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoleff"));
            column_tenorezuccherokg_aq.setCellValueFactory(new PropertyValueFactory<>("column_tenorezucchero"));
            column_gginv_kg_aq.setCellValueFactory(new PropertyValueFactory<>("column_gginvecchiamento"));

            column_gginv_kg_aq.setCellFactory(ggInvecchiamentoKgFactory);
            column_gginv_kg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_gginvecchiamento(
                            (String) t.getNewValue());
                }
            }
            );

            // Unlike the vasca qtaKg column, this column stores the committed value directly,
            // without a control step.
            column_qta_kg_aq.setCellFactory(qtaKgFactory);
            column_qta_kg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_qtaKg(
                            (Double) t.getNewValue());
                }
            }
            );

            // Shares the vasca tenore zucchero factory and therefore the same option list.
            column_tenorezuccherokg_aq.setCellFactory(tenoreZuccheroVascaFactory);
            column_tenorezuccherokg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_tenorezucchero(
                            (CodiceDescrizione) t.getNewValue());
                }
            }
            );

            // The kg numeric-text columns reuse the vasca factory, stringDoubleVascaFactory, which
            // returns the same cell type as the lotto one.
            column_percigpkg_aq.setCellFactory(stringDoubleVascaFactory);
            column_percigpkg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_percigp(
                            (String) t.getNewValue());
                }
            }
            );

            column_titoloalcoltotkg_aq.setCellFactory(stringDoubleVascaFactory);
            column_titoloalcoltotkg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcoltot(
                            (String) t.getNewValue());
                }
            }
            );

            column_titoloalcolpotkg_aq.setCellFactory(stringDoubleVascaFactory);
            column_titoloalcolpotkg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcolpot(
                            (String) t.getNewValue());
                }
            }
            );

            column_titoloalcoleffkg_aq.setCellFactory(stringDoubleVascaFactory);
            column_titoloalcoleffkg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcoleff(
                            (String) t.getNewValue());
                }
            }
            );



            // Runs after all bindings, so the hidden columns are still fully configured and appear
            // correctly if made visible again.
            if (!GESTIONE_VASCHE) {
                column_giacenzavasca_aq.setVisible(false);
                column_capacitavasca_aq.setVisible(false);
            }

        } catch (JSONException | IOException | URISyntaxException ex) {
            // Logs the failure and returns. Header fields and columns set up before the failing
            // step stay configured, and the rest stay at their FXML defaults.
            Logger.getLogger(TabCASDController.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }
}
