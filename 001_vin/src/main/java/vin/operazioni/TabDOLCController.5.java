package vin.operazioni;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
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

import vin.Class.CertificazioneComboBox;
import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.controller.FXMLDocumentController;

public class TabDOLCController implements Initializable {

    @FXML
    public Label label_Sian;
  
    
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_cert1;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_entecertificatore;  

    @FXML
    /*I POOL*/
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascal1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascakg1;
    
    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascal2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascakg2;
    

    @FXML
    /*III POOL*/
    public TextField editText_prodotto3;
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
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascal3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascakg3;
    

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

    /**
     * These defaults only hold until initialize reads the shared parameters.
     */
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();

    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();

    /**
     * Zero until initialize loads the setting from the shared parameters.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {

            // Every setting below comes from the shared parameter map. A missing flag would fail
            // on unboxing into the boolean fields, and the catch at the end would show that
            // failure as an error alert.
            HashMap lis = FXMLDocumentController.util.getParameters();
            GESTIONE_VASCHE = (Boolean) (lis.get("GESTIONE_VASCHE"));
            KG_ROUNDUP = (Boolean) (lis.get("KG_ROUNDUP"));
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // je programme du contenu des colones 
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));
            // The selection column uses a checkbox cell, so the "checked" value shows as a tick
            // and not as text.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(
                        TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
                }
            });

            column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_idvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrizionevasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_residuovasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascal1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascakg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));

            column_capacita2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_invio2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_idvasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrizionevasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_residuovasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascal2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascakg2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_titoloalcolpot2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_prodotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));

            column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_idvasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrizionevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_residuovasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascal3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascakg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));

            // je programme les rendres editables 
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };

            // The discharge cell is used by the quantity columns of pools one and two. Pool three
            // uses the load cell below, so its quantities follow the load checks.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleScarico3("");
                }
            };

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }
            };

            // The alcohol-strength value is kept as a String but edited through a numeric-text
            // cell.
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDouble = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleString();
                }
            };

            editText_prodotto1.setEditable(true);
            editText_prodotto3.setEditable(true);

            // The lists are refreshed and the form is reset before the column visibility is
            // decided, so those calls always run against a fully wired table.
            refreshLista();
            resetta();
            clearCampi();
            // Without tank management, stock and remaining-space columns have no meaning and are
            // hidden in all three pools. Capacity stays visible.
            if (GESTIONE_VASCHE == false) {
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca2.setVisible(false);
                column_giacenzavasca3.setVisible(false);
                column_residuovasca2.setVisible(false);
                column_residuovasca1.setVisible(false);
                column_residuovasca3.setVisible(false);
            }

            column_invio1.setCellFactory(invioflag);
            column_invio1.setOnEditCommit(t -> _lambda$initialize$12(t));
            column_qtavascakg1.setCellFactory(scarico);
            // Any exception from the kilogram check is dropped here. A rejected edit therefore
            // leaves the row as the check left it and raises no alert.
            column_qtavascakg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            column_qtavascal1.setCellFactory(scarico);
            column_qtavascal1.setOnEditCommit(t -> _lambda$initialize$13(t));

            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(t -> _lambda$initialize$14(t));
            column_qtavascakg2.setCellFactory(scarico);
            column_qtavascakg2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            column_qtavascal2.setCellFactory(scarico);
            column_qtavascal2.setOnEditCommit(t -> _lambda$initialize$15(t));
            column_titoloalcolpot2.setCellFactory(cellDouble);
            // This writes the new text straight into the row at the edited index, with no check,
            // because this column has no load or discharge rule.
            column_titoloalcolpot2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcolpot((String) t.getNewValue());
                }
            });

            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(t -> _lambda$initialize$16(t));
            column_qtavascakg3.setCellFactory(carico);
            // Pool three checks kilograms as a load and not as a discharge, which matches the load
            // cell set just above.
            column_qtavascakg3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            column_qtavascal3.setCellFactory(carico);
            column_qtavascal3.setOnEditCommit(t -> _lambda$initialize$17(t));
            // DataPicker
            dtp_data.setValue(LocalDate.now());

            //controlli listeners
            editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$18(observable, oldValue, newValue));

            editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$19(observable, oldValue, newValue));

            //riempo combo box Enti Certificatori
            riempiComboBoxEnteCertificatore();

            // The combo boxes and tables are bound to their observable lists only at the end.
            // Later clear and add calls on those lists then update the controls without setting
            // them again.
            cmbx_cert1.setItems(items);
            cmbx_entecertificatore.setItems(lista_entecertificatore);

            table_vasca1.setItems(lista_1);
            table_vasca2.setItems(lista_2);
            table_vasca3.setItems(lista_3);
        } catch (Exception ex) {
            // Any setup failure becomes a single error alert, so the form can open with only part
            // of it set up.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * Rebuilds the certifying-body list from the server reply on every call, so earlier entries
     * never pile up. A malformed record ends the loop but keeps the entries read before it.
     */
    private void riempiComboBoxEnteCertificatore() throws JSONException {
        lista_entecertificatore.clear();
        // The leading null entry gives the combo box an empty choice, so no certifying body has to
        // be chosen.
        lista_entecertificatore.add(null);

        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<String> varList = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        lastID.add(false);
        tipoSQL.add("select");
        String str = "";
        // The query is limited to the current company and sub-company, so each one only sees its
        // own certifying bodies.
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");

        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,
                null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // The server marks a failure with "#ERR:" inside the reply text instead of throwing, so
        // the reply must be checked before it is parsed as JSON.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // The numeric id is turned into a String because the combo item keeps its code
                    // as text.
                    lista_entecertificatore.add(new CodiceDescrizioneComboBox(rec.getInt("id") + "", rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    break;
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    private void riempiComboBoxCertificazione(String prodotto) throws JSONException {
        String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
        items.clear();
        // Like the certifying-body list, the certification list starts with a null entry so the
        // user can leave the field empty.
        items.add(null);
        if (!res.contains("#ERR:")) {
            // A reply of "[]" or "[|null|]" means no match. Only the null entry is left.
            if (res.contains("[|null|]") || res.contains("[]")) {
                // non ha trovato corrispondenze
            } else {
                String[] row = res.replace("[", "").replace("]", "").split(",");
                for (int i = 0; i < row.length; i++) {
                    // The -1 limit keeps trailing empty fields. For example, "a#@b#@" still gives
                    // three parts, so a record with an empty last field is kept and not dropped by
                    // the length check.
                    String[] rowinrow = row[i].split("\\#@", -1);
                    // A record with any field count other than three is skipped without a message.
                    if (rowinrow.length == 3) {
                        items.add(new CertificazioneComboBox(rowinrow[0].trim(), rowinrow[1].trim(), rowinrow[2].trim()));
                    }
                }

            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
        }
        // The combo box is bound again to the same list instance, which was cleared and refilled
        // in place.
        cmbx_cert1.setItems(items);
    }

    /**
     * Hides the registry-id controls and resets the id to "0" and unselected, so a new operation
     * never carries over the previous registry id.
     */
    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);

    }

}
