package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import org.json.JSONException;

import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoublePoolCompleta;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Class.EditingCellStringDocumenti;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

public class TabBABSController implements Initializable {

    //<editor-fold desc="VARIABILI GLOBALI">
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
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_numprot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecert1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Date> column_dataido1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_altrevarieta1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezucchero1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_altrevarieta2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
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
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_giacenzavasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_residuovasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg3;

    @FXML
    TableColumn<ColumnTableOperazioniCantina, Boolean> checked;

    boolean GESTIONE_VASCHE = false;

    //OVERRIDE
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            //<editor-fold defaultstate="collapsed" desc="Gestione Vasche">
            HashMap parameters = FXMLDocumentController.util.getParameters();
            // Both flags are unboxed with a cast, so a missing "GESTIONE_VASCHE" or "KG_ROUNDUP"
            // entry in the parameter map throws a NullPointerException here. That exception is not
            // in the multi-catch below, so it escapes initialize and none of the later table setup
            // runs.
            GESTIONE_VASCHE = (boolean) parameters.get("GESTIONE_VASCHE");
            // KG_ROUNDUP must be read before any quantity cell can be edited, because the commit
            // handlers registered further down run after initialize and may depend on it.
            KG_ROUNDUP = (boolean) parameters.get("KG_ROUNDUP");
            //</editor-fold>

            // *************************** INIZIO *****************************************************

            //Primo caricamento dati locali
            riempiComboBoxEnteCertificatore();

            //Filtro Listo BABS
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) parameters.get("WBS_SHOW_LISTE_OPERAZIONI");

            //Riempi Esonero Deroga
            riempiEsoneroDeroga();
            // riempiEsoneroDeroga must run before this line, since the combo box is bound to the
            // list it fills. If the order is swapped, the combo box shows whatever the list held
            // before.
            cmbx_esoneroderoga.setItems(lista_esoneroderoga);

            //Riempi Tenore Zucchero
            riempiTenoreZucchero();


            //<editor-fold desc="CARICAMENTO DATI">
            checked.setCellValueFactory(new PropertyValueFactory("checked"));
            // These factories bind by property name through reflection, so each string must match
            // a getter on the row class. A misspelt name does not fail here; the column just stays
            // empty.
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory("column_progressivo"));
            checked.setCellFactory(
                    new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                        public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                            // The fully qualified name picks the project's own CheckBoxTableCell
                            // from the vin.Class package. That class is imported too, so the
                            // qualifier only guards against confusion with the JavaFX cell of the
                            // same name.
                            return new vin.Class.CheckBoxTableCell<>();
                        }
                    }
            );
            // All three pool tables share one row type, ColumnTablePoolCompleta. The same property
            // names are reused across tables 1, 2 and 3, so renaming a property on the row class
            // breaks every table at once.
            column_invio1.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca1.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            // The column named capacitavasca is bound to the "column_residuo" property, not to
            // capacity. The column named capacita is bound separately below.
            column_capacitavasca1.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_prodotto1.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescr1.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_altrevarieta1.setCellValueFactory(new PropertyValueFactory("column_altrevarieta"));
            column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_tenorezucchero1.setCellValueFactory(new PropertyValueFactory("column_tenorezucchero"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            column_dataido1.setCellValueFactory(new PropertyValueFactory("column_dataido"));
            column_numprot1.setCellValueFactory(new PropertyValueFactory("column_numprot"));
            column_entecert1.setCellValueFactory(new PropertyValueFactory("column_entecert"));
            column_invio2.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca2.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca2.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrvasca2.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            column_capacitavasca2.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_prodotto2.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescr2.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_titoloalcoleff2.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_altrevarieta2.setCellValueFactory(new PropertyValueFactory("column_altrevarieta"));
            column_titoloalcoltot2.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_capacita2.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            // These two lines repeat the bindings set a few lines above for the same columns.
            // Setting the factory again just replaces the previous one, so the result is
            // unchanged.
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_invio3.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca3.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca3.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrizionevasca3.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            column_residuovasca3.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_qtavascaKg3.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtavascaL3.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_capacita3.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            //</editor-fold>

            //<editor-fold desc="GESTIONE VASCHE">
            if (!GESTIONE_VASCHE) {
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca2.setVisible(false);
                column_giacenzavasca3.setVisible(false);
                column_capacitavasca1.setVisible(false);
                column_capacitavasca2.setVisible(false);
                column_residuovasca3.setVisible(false);
            }
            //</editor-fold>

            //<editor-fold desc="SETTAGGIO PROPRIETA' CAMPI">
            editText_prodotto3.setEditable(true);
            //</editor-fold>

            //<editor-fold desc="SVUOTA CAMPI">
            clearCampi();
            //</editor-fold>

            resetta();

            //AGGIORNA LISTA OPERAZIONI CANTINA
            refreshLista();

            //<editor-fold desc="PROPRIETA' COLONNE">
            /**Callback che sostituisce la cella con un comboBox
             * Popola la comboBox che viene caricata nella cella
             * @list lista degli enti  */
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>,
                    TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellEnti =
                    new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>,
                            TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        // A new ComboBoxCell is built for every cell the table creates, and each
                        // one gets the lista_ente list itself. As a result, filling the list later
                        // in riempiComboBoxEnteCertificatore changes the choices for every cell.
                        @Override
                        public TableCell call(TableColumn p) {
                            //POPOLO LA LISTA DEL COMBOBOX ENTE
                            return new ComboBoxCell(lista_ente);
                        }
                    };
            /** Setta le celle come editabili di tipo EditingCell per le stringhe per i documenti */
            Callback<TableColumn<ColumnTablePoolCompleta, String>,
                    TableCell<ColumnTablePoolCompleta, String>> cellString =
                    new Callback<TableColumn<ColumnTablePoolCompleta, String>,
                            TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellStringDocumenti();
                        }
                    };
            /** Setta le celle come editabili di tipo DatePickerCell<> per la data */
            Callback<TableColumn<ColumnTablePoolCompleta, Date>,
                    TableCell<ColumnTablePoolCompleta, Date>> cellDate =
                    new Callback<TableColumn<ColumnTablePoolCompleta, Date>,
                            TableCell<ColumnTablePoolCompleta, Date>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new DatePickerCell();
                        }
                    };
            /** Setta le celle come editabili di tipo EditingCellBoolean<> per invio */
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>,
                    TableCell<ColumnTablePoolCompleta, Boolean>> invioflag =
                    new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>,
                            TableCell<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellBoolean();
                        }
                    };
            /**Setta le celle come editabili del tipo EditingCellDoubleScarico3 per lo scarico */
            Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                    TableCell<ColumnTablePoolCompleta, Double>> scarico =
                    new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                            TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            // The empty string is passed unchanged to every unload cell. Both the
                            // kilogram and litre columns of tables 1 and 2 share this factory, so
                            // they get identical cell behaviour.
                            return new EditingCellDoubleScarico3("");
                        }
                    };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                    TableCell<ColumnTablePoolCompleta, Double>> carico =
                    new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                            TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellDoubleCarico3("");
                        }
                    };
            Callback<TableColumn<ColumnTablePoolCompleta, String>,
                    TableCell<ColumnTablePoolCompleta, String>> cellDoubleString =
                    new Callback<TableColumn<ColumnTablePoolCompleta, String>,
                            TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellDoubleString();
                        }
                    };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                    TableCell<ColumnTablePoolCompleta, Double>> caricoTitoloAlcolTrasf =
                    new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                            TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellDoublePoolCompleta();
                        }
                    };
            /** Modifica una cella specifica imponendo il comboBox
             * Dai valori di tenore zucchero
             * @list cmbx_tenorezucchero */
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>,
                    TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellCombobox =
                    new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>,
                            TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            // lista_cmbx_tenorezucchero must already be filled by
                            // riempiTenoreZucchero before any cell is shown; otherwise the combo
                            // box in the cell opens empty.
                            return new ComboBoxCell(lista_cmbx_tenorezucchero);
                        }
                    };
            //</editor-fold>

            // *************************** CARICO - TABELLA 1 *****************************************************

            column_numprot1.setCellFactory(cellString);
            // Each commit handler writes the new value back to the row at the edited index.
            // Without it, the edit would show in the cell but never reach the row object.
            column_numprot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow())).setColumn_numprot((t.getNewValue()));
                        }
                    });
            column_entecert1.setCellFactory(cellEnti);
            column_entecert1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow())).setColumn_entecert(t.getNewValue());
                        }
                    });
            column_dataido1.setCellFactory(cellDate);
            column_dataido1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow())).setColumn_dataido(t.getNewValue());
                        }
                    });
            /**Callback del flag di invio della cella */
            column_invio1.setCellFactory(invioflag);
            // Unlike the plain string columns, the send flag and the quantity columns go through
            // separate handler methods. Those handlers are where the logic beyond a simple setter
            // lives.
            column_invio1.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> _lambda$initialize$2(t));
            /**Callback che scarica la quantità della cella */
            column_qtaKg1.setCellFactory(scarico);
            column_qtaKg1.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> _lambda$initialize$3(t));
            /**Callback che scarica la quantità della cella */
            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> _lambda$initialize$4(t));
            // The alcohol-content columns use the double-to-string editing cell, but the value
            // committed and stored is the String the cell returns.
            column_titoloalcolpot1.setCellFactory(cellDoubleString);
            column_titoloalcolpot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow())).setColumn_titoloalcolpot((t.getNewValue()));
                        }
                    });
            column_titoloalcoleff1.setCellFactory(cellDoubleString);
            column_titoloalcoleff1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow())).setColumn_titoloalcoleff((t.getNewValue()));
                        }
                    });
            column_altrevarieta1.setCellFactory(cellDoubleString);
            column_altrevarieta1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow())).setColumn_altrevarieta((t.getNewValue()));
                        }
                    });
            column_titoloalcoltot1.setCellFactory(cellDoubleString);
            column_titoloalcoltot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow())).setColumn_titoloalcoltot((t.getNewValue()));
                        }
                    });
            column_tenorezucchero1.setCellFactory(cellCombobox);
            column_tenorezucchero1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow())).setColumn_tenorezucchero(t.getNewValue());
                        }
                    });

            // *************************** CARICO - TABELLA 2 *****************************************************

            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> _lambda$initialize$5(t));
            /**Callback che scarica la quantità della cella */
            column_qtaKg2.setCellFactory(scarico);
            column_qtaKg2.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> _lambda$initialize$6(t));
            /**Callback che scarica la quantità della cella */
            column_qtaL2.setCellFactory(scarico);
            column_qtaL2.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> _lambda$initialize$7(t));
            column_titoloalcoleff2.setCellFactory(cellDoubleString);
            column_titoloalcoleff2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow())).setColumn_titoloalcoleff((t.getNewValue()));
                        }
                    });
            column_altrevarieta2.setCellFactory(cellDoubleString);
            column_altrevarieta2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow())).setColumn_altrevarieta((t.getNewValue()));
                        }
                    });
            column_titoloalcoltot2.setCellFactory(cellDoubleString);
            column_titoloalcoltot2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow())).setColumn_titoloalcoltot((t.getNewValue()));
                        }
                    });

            // *************************** CARICO - TABELLA 3 *****************************************************

            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> _lambda$initialize$8(t));
            /**Callback che carica la quantità della cella */
            column_qtavascaKg3.setCellFactory(carico);
            // Table 3 is the load side, so it uses the load cells; tables 1 and 2 use the unload
            // cells. Any exception thrown by caricoControlloKg is swallowed here, which means a
            // failed check leaves the edited value as the cell committed it, with no message to
            // the user.
            column_qtavascaKg3.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {

                            try {
                                caricoControlloKg(t);
                            } catch (Exception e) {

                            }
                        }
                    });
            /**Callback che carica la quantità della cella */
            column_qtavascaL3.setCellFactory(carico);
            column_qtavascaL3.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> _lambda$initialize$9(t));

            // *************************** FINE CARICO - TABELLE *****************************************************

            dtp_data.setValue(LocalDate.now());

            Utility util = FXMLDocumentController.util;
            // This caps the notes at 250 characters as the user types. The local util variable is
            // not used afterwards; the limiter is called through the class.
            Utility.addTextLimiter(note, 250);

            //inserimento pool3 manuale
            editText_prodotto3.textProperty().addListener(
                    (observable, oldValue, newValue) -> _lambda$initialize$10(observable, oldValue, newValue));

            //LISTE
            table_vasca1.setItems(lista_1);
            table_vasca2.setItems(lista_2);
            table_vasca3.setItems(lista_3);

        } catch (IOException | URISyntaxException | JSONException ex) {
            // Only I/O, URI and JSON errors reach this alert. Class-cast and null-pointer
            // exceptions from reading the parameters are not caught here, and steps after the
            // failing one are skipped.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    //</editor-fold>

}
