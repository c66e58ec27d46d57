package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableAcidProd2;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;

public class TabACIDController implements Initializable {

    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_metodope3;

    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg1;

    @FXML
    public TextField editText_prodotto3;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;

    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg3;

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

    private ObservableList<ColumnTableAcidProd2> lista_2 = FXCollections.observableArrayList();

    @FXML
    private TableView<ColumnTableAcidProd2> table_prod2;
    @FXML
    private TableColumn<ColumnTableAcidProd2, String> column_id11;
    @FXML
    private TableColumn<ColumnTableAcidProd2, String> column_codiceprod2;
    @FXML
    private TableColumn<ColumnTableAcidProd2, String> column_descrprod2;
    @FXML
    private TableColumn<ColumnTableAcidProd2, Double> column_qtalprod2;
    @FXML
    private TableColumn<ColumnTableAcidProd2, Double> column_qtakgprod2;

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_metodope = FXCollections.observableArrayList();

    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {

            // The tables are bound to their backing lists before anything fills them, so later
            // clear or add calls on lista_1 and lista_3 show up without rebinding.
            table_vasca3.setItems(lista_3);
            table_vasca1.setItems(lista_1);

            // Each value is cast without a check, so a key that is missing or holds another type
            // throws here. The outer catch then shows the exception message in an error alert, and
            // the steps below it never run.
            HashMap lis = FXMLDocumentController.util.getParameters();
            // Unboxing a null Boolean throws a NullPointerException, so GESTIONE_VASCHE must be
            // present in the parameter map for the form to finish loading.
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");

            checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));

            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell();
                }
            });

            column_invio1.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_id1.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuovasca1.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_qtavascaKg1.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_qtavascaL1.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));

            column_id11.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codiceprod2.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
            column_descrprod2.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            column_qtakgprod2.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_qtalprod2.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));

            table_prod2.setItems(lista_2);

            column_invio3.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_id3.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codicevasca3.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrvasca3.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuovasca3.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_capacita3.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_qtavascaKg3.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_qtavascaL3.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));

            editText_prodotto1.setEditable(true);
            editText_prodotto3.setEditable(true);

            // This runs before the cell factories and edit handlers are attached. It is the same
            // reset sequence run after a successful save in lancio.
            clearCampi();

            resetta();

            refreshLista();

            // A single callback instance serves both invio columns. The cell factory calls it once
            // for each cell it needs, so every cell gets its own EditingCellBoolean.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellBoolean();
                        }
                    };

            // The product table gets its own callback because its row type differs from the tank
            // tables, even though it builds the same cell class.
            Callback<TableColumn<ColumnTableAcidProd2, Double>, TableCell<ColumnTableAcidProd2, Double>> scaricos
                    = new Callback<TableColumn<ColumnTableAcidProd2, Double>, TableCell<ColumnTableAcidProd2, Double>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellDoubleScarico3("");
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellDoubleScarico3("");
                        }
                    };

            // Only the quantity columns of table_vasca3 use the Carico3 cell. Table_vasca1 and the
            // product table use the Scarico3 cell.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellDoubleCarico3("");
                        }
                    };

            // Without tank management the stock and residual columns of both tank tables are
            // hidden. The cell value factories for those columns are still set above.
            if (!GESTIONE_VASCHE) {
                column_giacenzavasca1.setVisible(false);
                column_residuovasca3.setVisible(false);
                column_giacenzavasca3.setVisible(false);
                column_residuovasca1.setVisible(false);
            }

            column_invio1.setCellFactory(invioflag);
            column_invio1.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>) (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> event) -> {
                _lambda$initialize$2(event);
            });

            // Litres and kilograms share one cell factory, but each column commits its edit
            // through a different check method.
            column_qtalprod2.setCellFactory(scaricos);
            column_qtakgprod2.setCellFactory(scaricos);

            column_qtalprod2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableAcidProd2, Double>>() {

                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableAcidProd2, Double> t) {
                    try {
                        scaricoControlloLAcid(t);
                    } catch (Exception e) {
                    }
                }
            });

            column_qtakgprod2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableAcidProd2, Double>>() {

                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableAcidProd2, Double> t) {
                    try {
                        ColumnTableAcidProd2 d = (ColumnTableAcidProd2) t.getRowValue();
                        scaricoControlloKgAcid(t);
                    } catch (Exception e) {
                    }
                }
            });

            column_qtavascaKg1.setCellFactory(scarico);

            column_qtavascaKg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {

                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });

            column_qtavascaL1.setCellFactory(scarico);

            column_qtavascaL1.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>) (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> event) -> {
                _lambda$initialize$3(event);
            });

            column_invio3.setCellFactory(invioflag);

            column_invio3.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>) (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> event) -> {
                _lambda$initialize$4(event);
            });

            column_qtavascaKg3.setCellFactory(carico);

            column_qtavascaKg3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {

                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });

            column_qtavascaL3.setCellFactory(carico);

            column_qtavascaL3.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>) (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> event) -> {
                _lambda$initialize$5(event);
            });

            // The operation date defaults to today each time the controller is initialised.
            dtp_data.setValue(LocalDate.now());

            // The lookup combos are filled after the tables are set up. A failed lookup shows its
            // own alert and does not stop the listeners below from being attached.
            riempiComboBoxTenoreZucchero();

            riempiComboBoxMetodoPE();

            editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$initialize$6(observable, oldValue, newValue);
            });

            editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$initialize$7(observable, oldValue, newValue);
            });

        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    private void riempiComboBoxTenoreZucchero() {
        try {
            List<String> strSQL = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            lastID.add(false);
            // The query text, its type and its lastID flag travel as parallel lists, and each
            // needs exactly one entry per statement.
            strSQL.add("SELECT * FROM sian_t_tenore_zuccheri");
            tipoSQL.add("select");

            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // The server reply is a plain string. Any reply containing the "#ERR:" marker is shown
            // raw in the alert instead of being parsed.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                lista_cmbx_tenorezucchero.clear();
                // empty entry for no selection
                lista_cmbx_tenorezucchero.add(null);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Each record must contain both "codice" and "descrizione". A missing key
                    // throws JSONException, which the catch below turns into an alert.
                    lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                }

                // Both sugar-content combos share the same list instance, so clearing or reloading
                // the list updates both of them.
                cmbx_tenorezucchero1.setItems(lista_cmbx_tenorezucchero);
                cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                cmbx_tenorezucchero3.setItems(lista_cmbx_tenorezucchero);
                cmbx_tenorezucchero3.getSelectionModel().selectFirst();

            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }

        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    private void riempiComboBoxMetodoPE() {
        try {
            List<String> strSQL = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            lastID.add(false);
            // This lookup follows the same single-statement request shape and null-first list rule
            // as the sugar-content lookup.
            strSQL.add("SELECT * FROM sian_t_metodo_pratiche_enologiche ");
            tipoSQL.add("select");

            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                lista_cmbx_metodope.clear();
                // empty entry for no selection
                lista_cmbx_metodope.add(null);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_cmbx_metodope.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                }
                // Only cmbx_metodope3 uses this list.
                cmbx_metodope3.setItems(lista_cmbx_metodope);
                cmbx_metodope3.getSelectionModel().selectFirst();
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }

        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * This hides the SIAN controls and puts the checkbox text back to "0" and unselected. It runs
     * at startup and again after every successful save.
     */
    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }

    private void lancio() {

        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The value is read through toString, so a missing key throws a NullPointerException
            // here. Any text other than "true", ignoring case, parses as false.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());

            // Confirmation is asked only when an existing record is being edited and the parameter
            // allows it. In every other case the Mexal overwrite flag is forced to false.
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {

                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // The flag is set only on OK. Any other button or closing the dialog does not set
                // it to true.
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    flg_richiestamodificamexaldoc = true;
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }

            // The dialog needs a window owner, so this requires the operations table to be
            // attached to a shown scene.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result1 -> {
                // Failure is detected from the text in labelWord. Here the check is for "#ERR",
                // without the colon used by the lookup replies.
                if (wd.labelWord.contains("#ERR")) {
                    // The message is copied before wd is cleared, so the alert does not read from
                    // a cleared reference.
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);

                } else {
                    try {
                        editText_prodotto1.setEditable(true);
                        editText_prodotto3.setEditable(true);

                        clearCampi();

                        // The order matches initialize: reset the fields first, then reload the
                        // operations list.
                        resetta();

                        refreshLista();

                        // Edit mode ends only after a successful save. On error, flag_modifica
                        // keeps its value, so a retry is still treated as a modification.
                        flag_modifica = false;

                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

                    } catch (JSONException ex1) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                    }

                }
                // wd is cleared on both paths, so each lancio call creates a new dialog.
                wd = null;
            });

            // salva runs inside the work-indicator task. Any exception it throws is logged and not
            // rethrown, and the task reports 1 either way.
            wd.exec("123", inputParam -> {

                try {
                    salva();
                } catch (Exception ex1) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex1);
                }

                return 1;
            });

        } catch (IOException ex) {
            Logger.getLogger(TabACIDController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabACIDController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabACIDController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


}
