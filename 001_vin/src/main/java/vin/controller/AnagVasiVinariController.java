/*
 * Drives a JavaFX screen that lists wine vessels, edits them through a form, and deletes, prints
 * or regroups them; every database access goes to the server as a "dbInteraction#@" request.
 * Loaded rows land in lista_tablegridvaso, which is wrapped in a FilteredList fed by three search
 * fields and then in a SortedList bound to the table comparator, so reloads keep the filter and
 * the sort. btnModifica sets flag_modifica and id_selected for an update, while btnDuplica and
 * btnNuovo clear the flag so btnSalva inserts. A reply containing "#ERR:" is treated as failure,
 * and its parsing is skipped.
 */
package vin.controller;

import com.jfoenix.controls.JFXCheckBox;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableGridVasiVinari;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

public class AnagVasiVinariController implements Initializable {

    /**
     * Backing list for the table. Refreshes replace its contents with setAll rather than assigning
     * a new list, because filteredData wraps this exact instance and would keep showing the old
     * one.
     */
    ObservableList<ColumnTableGridVasiVinari> lista_tablegridvaso = null;
    /**
     * Items of cmbx_tipovaso, filled by fillecombo; on a successful load index 0 holds a null
     * entry, so the combo can show no type at all.
     */
    ObservableList<CodiceDescrizione> lista_tipovaso = null;

    /**
     * Last raw server reply, overwritten by each database request in this class, so it is
     * meaningful only right after the request that set it; getCodiciSIAN and btnStampa keep their
     * replies in locals instead.
     */
    String data_select = "";

    JasperReport jasperReport = new JasperReport();

    @FXML
    private TextField editText_codicevaso;

    @FXML
    TableView<ColumnTableGridVasiVinari> table_vaso;

    @FXML
    TableColumn<ColumnTableGridVasiVinari, Integer> column_id;

    @FXML
    TableColumn<ColumnTableGridVasiVinari, String> column_codicevaso;

    @FXML
    TableColumn<ColumnTableGridVasiVinari, String> column_tipovaso;

    @FXML
    TableColumn<ColumnTableGridVasiVinari, String> column_descrizione;

    @FXML
    TableColumn<ColumnTableGridVasiVinari, Double> column_capacita;

    @FXML
    TableColumn<ColumnTableGridVasiVinari, Double> column_giacenzainiziale;

    @FXML
    TableColumn<ColumnTableGridVasiVinari, String> column_tipoprodotto;
    
    @FXML
    TableColumn<ColumnTableGridVasiVinari, Boolean> column_reale;
    
    @FXML
    TableColumn<ColumnTableGridVasiVinari, Boolean> column_test;

    @FXML
    TextField editText_searcharticolo;

    /**
     * Raw-typed combo; btnSalva casts its selected item to CodiceDescrizione and stores the code,
     * while the table shows the description.
     */
    @FXML ComboBox cmbx_tipovaso;
    
    @FXML
    TextField editText_descrizione;

    @FXML
    TextField editText_capacita;
    
    /**
     * False makes btnSalva insert a new vessel; true makes it update the row id_selected. Set to
     * true only by btnModifica, and back to false by resetta and btnDuplica.
     */
    boolean flag_modifica = false;
    
    @FXML
    CheckBox chk_gruppo;
    
    @FXML
    Button btnazzera;
    
    /**
     * Database id of the vessel loaded into the form, 0 after resetta or a delete; btnSalva reads
     * it for the stock checks and the UPDATE only when flag_modifica is true.
     */
    int id_selected = 0;
    
    /**
     * Filtered view of lista_tablegridvaso; it starts with a predicate that accepts every row and
     * receives a new predicate each time a search field changes.
     */
    FilteredList<ColumnTableGridVasiVinari> filteredData = null;
    
    @FXML
    private TextField editText_searchDescrizione;

    @FXML
    private TextField editText_searchTipoVaso;
    
    @FXML
    private JFXCheckBox check_select;
    
    /**
     * Holds the WorkIndicatorDialog made by the latest refresh call; each refresh method creates a
     * new one, and its end callback sets the field back to null.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Any exception from the setup below is shown as an error alert instead of escaping
        // initialize, and the steps after the failing one are skipped.
        try {
            lista_tablegridvaso = FXCollections.observableArrayList();
            lista_tipovaso = FXCollections.observableArrayList();

            // PropertyValueFactory looks up a property or getter with the given name on
            // ColumnTableGridVasiVinari, so these strings must match its accessors exactly; a name
            // with no match leaves the column blank rather than throwing.
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codicevaso.setCellValueFactory(new PropertyValueFactory<>("column_codicevaso"));
            column_tipovaso.setCellValueFactory(new PropertyValueFactory<>("column_tipovaso"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            column_capacita.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_giacenzainiziale.setCellValueFactory(new PropertyValueFactory<>("column_giacenzainiziale"));
            column_tipoprodotto.setCellValueFactory(new PropertyValueFactory<>("column_tipoprodotto"));
            // The test and real columns read presenzatest and presenzareale, which the two refresh
            // methods set from the server code lists.
            column_test.setCellValueFactory(new PropertyValueFactory<>("column_presenzatest"));
            column_reale.setCellValueFactory(new PropertyValueFactory<>("column_presenzareale"));
            
            
            // One factory serves both boolean columns; each call must return a new
            // EditingCellBoolean, because the table asks the factory for a separate cell for each
            // visible row.
            Callback<TableColumn<ColumnTableGridVasiVinari, Boolean>, TableCell<ColumnTableGridVasiVinari, Boolean>> invioflag
                = new Callback<TableColumn<ColumnTableGridVasiVinari, Boolean>, TableCell<ColumnTableGridVasiVinari, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new vin.Class.EditingCellBoolean();
                }
            };
            
            column_test.setCellFactory(invioflag);
            
            column_test.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableGridVasiVinari, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableGridVasiVinari, Boolean> t) {
                    // Writes the committed checkbox value back into the row item. The row index
                    // refers to the table's own items, which are the sorted and filtered view, so
                    // get on that list returns the edited vessel even when rows are hidden or
                    // reordered.
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_presenzatest(t.getNewValue());
                }
            });
            
            column_reale.setCellFactory(invioflag);

            // Same write-back as the test column, here for the real flag.
            column_reale.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableGridVasiVinari, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableGridVasiVinari, Boolean> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_presenzareale(t.getNewValue());
                }
            });


            // Exceptions from loading the vessel types are swallowed, so the rest of the setup
            // still runs; the combo then shows whatever lista_tipovaso holds.
            try {
                fillecombo();
            } catch (Exception e) {

            }
            // The combo shares the lista_tipovaso instance, so later clears and adds in fillecombo
            // appear without another setItems call.
            cmbx_tipovaso.setItems(lista_tipovaso);

            editText_codicevaso.lengthProperty().addListener(new ChangeListener<Number>() {
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                    // Only growing edits are checked, so the shortening setText below does not
                    // start another cut. Example: pasting 35 characters gives length 35, which is
                    // 30 or more, and the text is cut to its first 30 characters.
                    if (newValue.intValue() > oldValue.intValue()) {
                        if (editText_codicevaso.getText().length() >= 30) {
                            editText_codicevaso.setText(editText_codicevaso.getText().substring(0, 30));
                        }
                    }
                }
            });

            FXMLDocumentController.util.addTextLimiterAll(editText_codicevaso, 20);

            
            // Ticking check_select loads the grouped view; unticking it reloads the normal list
            // through refreshLista(false), which skips the server code lookups, so the test and
            // real flags all come back false.
            check_select.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                        Boolean newValue) {
                    if (newValue) {
                        try {
                            
                            refreshListaRaggruppata();
                            
                            // grouped rows are reset in refreshListaRaggruppata once loaded
                            
                            table_vaso.refresh();
                            
                        } catch (JSONException ex) {
                            Logger.getLogger(AnagVasiVinariController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        try {
                            refreshLista(false);
                        } catch (JSONException ex) {
                            Logger.getLogger(AnagVasiVinariController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
            // Deferred with runLater because refreshLista reads table_vaso.getScene().getWindow(),
            // and during initialize the loaded nodes may not yet belong to a scene in a window;
            // running later lets the caller of the loader attach them first.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshLista(false);
                    } catch (JSONException ex) {
                        Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            
            // The starting predicate accepts every row, so the full list shows before any search
            // text is typed.
            filteredData = new FilteredList<>(lista_tablegridvaso, p -> true);
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                // Each search field installs its own predicate, but every accepting branch ends in
                // matchesAll, which rereads all three fields, so the filters combine; the
                // field-specific test only rejects early. Example: code filter "a1" and type
                // filter "barr" keep a row only if its code contains a1 and its type contains
                // barr, ignoring case.
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all rows.
                    if (newValue == null || newValue.isEmpty()) {
                        return matchesAll(person);
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_codicevaso().toLowerCase().contains(lowerCaseFilter)) {
                        return matchesAll(person); // Filter matches vessel code.
                    }
                    return false; // Does not match.
                });
            });
            
            // Same scheme as the code filter, with the early test applied to the vessel type text.
            editText_searchTipoVaso.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all rows.
                    if (newValue == null || newValue.isEmpty()) {
                        return matchesAll(person);
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_tipovaso().toLowerCase().contains(lowerCaseFilter)) {
                        return matchesAll(person); // Filter matches vessel type.
                    }
                    return false; // Does not match.
                });
            });
            
            // Same scheme again, with the early test applied to the description.
            editText_searchDescrizione.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all rows.
                    if (newValue == null || newValue.isEmpty()) {
                        return matchesAll(person);
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_descrizione().toLowerCase().contains(lowerCaseFilter)) {
                        return matchesAll(person); // Filter matches description.
                    }
                    return false; // Does not match.
                });
            });

            // Wrap the FilteredList in a SortedList.
            SortedList<ColumnTableGridVasiVinari> sortedData = new SortedList<>(filteredData);

            // Bind the SortedList comparator to the TableView comparator.
            // 	  Otherwise, sorting the TableView would have no effect.
            sortedData.comparatorProperty().bind(table_vaso.comparatorProperty());

            // Add sorted (and filtered) data to the table.
            table_vaso.setItems(sortedData);
            


        } catch (Exception ex) {
            // ex.toString() puts the exception class name before its message, so the alert tells
            // which kind of failure stopped the setup.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * True only when the row passes all three search fields at once, with blank fields imposing
     * nothing; every predicate ends here, so typing in one field never drops the conditions set in
     * the other two.
     */
    private boolean matchesAll(ColumnTableGridVasiVinari person) {
        return matchesField(editText_searcharticolo.getText(), person.getColumn_codicevaso())
                && matchesField(editText_searchTipoVaso.getText(), person.getColumn_tipovaso())
                && matchesField(editText_searchDescrizione.getText(), person.getColumn_descrizione());
    }

    /**
     * Case-insensitive substring test where a null or empty filter accepts any value. Example:
     * filter "VA" matches the value "va12", because both sides are lowercased before contains.
     */
    private boolean matchesField(String filter, String value) {
        return filter == null || filter.isEmpty() || value.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * Reloads with SIAN set to true; this is the only caller that passes true, so only this button
     * fills the test and real columns from the two server code lists.
     */
    @FXML
    void btnMIPAAFSIAN(ActionEvent event) {
         try {
             refreshLista(true);
        } catch (JSONException ex) {
            Logger.getLogger(AnagVasiVinariController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Escapes a value for use inside a quoted SQL string literal.
    private static String sqlEscape(String value) {
        // Example: l'anno becomes l''anno and a\b becomes a\\b, so the value stays inside the
        // surrounding quoted literal instead of ending it.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * Reloads the vessel types from sian_t_tipo_vaso. The list is cleared first; on success a null
     * entry goes to index 0 ahead of the rows, so selectFirst in resetta leaves no type chosen. On
     * an "#ERR:" reply the list stays empty, and a row that fails to parse is reported in an alert
     * while the other rows are still added.
     */
    private void fillecombo() throws JSONException {
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();

        tipo.add("select");
        strSQL.add("SELECT codice,descrizione FROM sian_t_tipo_vaso");
        last_ID.add(false);

        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        lista_tipovaso.clear();

        if (!data_select.contains("#ERR:")) {
            // Placeholder for no type: btnSalva reads a null selection as an empty tipovaso and
            // refuses to save with the type-required alert.
            lista_tipovaso.add(null);
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    lista_tipovaso.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }

        }
    }
    
    

    /**
     * Opens AzzeramentoVasche.fxml in an application-modal, non-resizable window and blocks until
     * it closes. The list is reloaded from the close-request handler, which JavaFX fires for an
     * external close such as the window's close button, but not for a close() call made from code.
     */
    @FXML
    public void btnAzzeramento() throws JSONException, IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AzzeramentoVasche.fxml"));
        Parent rootLayout = (Parent) loader.load();

        Scene scene = new Scene(rootLayout);
        Stage stage = new Stage();
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                try {
                    refreshLista(false);
                } catch (JSONException ex) {
                    Logger.getLogger(AnagVasiVinariController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

        });

        stage.setMaximized(false);
        stage.setTitle("AZZERAMENTO");

        stage.setScene(scene);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        // Show the dialog and wait until the user closes it
        stage.showAndWait();
    }

    /**
     * Asks the server to fill the ana_vasi_vinari.jrxml report and then downloads the result. key
     * and value are parallel lists: each value is the report parameter named at the same index of
     * key, so the two sequences of adds must stay in the same order. IOException is logged, and
     * JSONException goes to the caller.
     */
    @FXML
    public void btnStampa() throws JSONException {

        try {
            List<String> key = new ArrayList<>();
            List<Object> value = new ArrayList<>();

            int tipoStampa = 1;
            int tipoStampa2 = 0;
            String stato_fisico = "";
            String nomeFileJRXML = "";
            
            key.add("AZIENDA");
            key.add("SOTTO_AZ");
            key.add("ICQRF");
            key.add("COD_COMMITTENTE");
            key.add("QUERY");

            value.add(FXMLDocumentController.GLOBAL_AZIENDA);
            value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
            value.add(FXMLDocumentController.GLOBAL_ICQRF);
            value.add(FXMLDocumentController.GLOBAL_CODCOMM);
            // QUERY carries the SQL text from selectStampeVasi, so the report lists the same
            // vessels that query selects.
            value.add(selectStampeVasi());

            nomeFileJRXML = "ana_vasi_vinari.jrxml";

            // The string built by JSONjr becomes the payload of the "JasperReport#@" request that
            // follows.
            String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
            String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
            // The server reply is passed to downloadFileTemp exactly as received.
            FXMLDocumentController.util.downloadFileTemp(nomeFile);

            
        } catch (IOException ex) {
            Logger.getLogger(AnagVasiVinariController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lists the code, description, capacity and type description of the vessels for the current
     * azienda, sotto_az, icqrf and committente; the LEFT JOIN keeps vessels whose type code has no
     * match, with a null type description.
     */
    private String selectStampeVasi() {
        return "SELECT a.codice_vaso,a.descr_vaso,a.capacita,b.DESCRIZIONE AS tipo_vaso FROM gen_vasi_vinari_ana AS a"
                + " LEFT JOIN  sian_t_tipo_vaso AS b ON a.tipo_vaso=b.CODICE"
                + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND"
                + " icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'";
    }

    /**
     * Deletes the selected vessel only when no movement row refers to it and the user types
     * PROCEDI. The method counts the rows in gen_vasi_vinari_mov for the id, refuses with an alert
     * when the count is above 0, otherwise asks for the word, then deletes the vessel and clears
     * the form. Example: a vessel with 3 movements gives 3.0, and the delete is refused.
     */
    @FXML
    public void btnElimina() throws JSONException {
        ColumnTableGridVasiVinari selectedItem = table_vaso.getSelectionModel().getSelectedItem();
        // A missing selection maps to id 0, which the next check handles like no vessel chosen.
        int selected = selectedItem != null ? selectedItem.getColumn_id() : 0;
        if (selected <= 0) {
            FXMLDocumentController.toast.startToast("Selezionare prima un vaso vinario.", "INFORMAZIONE", "INFORMAZIONE");
        } else {
            List<String> tipo = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> last_ID = new ArrayList<>();

            tipo.add("select");
            strSQL.add("SELECT COUNT(id) AS giacenza FROM gen_vasi_vinari_mov WHERE id_vaso=" + selected);
            last_ID.add(false);

            Double giainizi = 0d;

            String str = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, null, null, last_ID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // COUNT without GROUP BY returns exactly one row, so the loop runs once
                        // and giainizi ends up holding the number of movements for the vessel.
                        giainizi = rec.getDouble("giacenza");

                        if (giainizi == null) {
                            giainizi = 0d;
                        }

                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }

                if (giainizi <= 0d) {
                    TextInputDialog dialog = new TextInputDialog("");
                    dialog.setTitle("SICUREZZA");
                    dialog.setHeaderText("Confermare cancellazione tipo vino.\n Confermi la cancellazione del Tipo Vino ?");
                    dialog.setContentText("Password(PROCEDI):");

                    // Traditional way to get the response value.
                    Optional<String> result = dialog.showAndWait();
                    // Only the exact word PROCEDI, after trimming spaces, confirms the delete;
                    // Cancel yields an empty Optional, and an entry such as "procedi" is ignored
                    // without any message.
                    if (result.isPresent() && result.get().trim().equals("PROCEDI")) {
                        tipo = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        last_ID = new ArrayList<>();

                        tipo.add("delete");
                        strSQL.add("DELETE FROM gen_vasi_vinari_ana WHERE id=" + selected);
                        last_ID.add(false);

                        str = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, null, null, last_ID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + str);
                        // After a successful delete the table is reloaded, the fields are emptied
                        // and made editable, and id_selected drops to 0.
                        if (!data_select.contains("#ERR:")) {
                            refreshLista(false);
                            editText_capacita.setText("");
                            editText_codicevaso.setText("");
                            editText_descrizione.setText("");

                            editText_capacita.setEditable(true);
                            editText_codicevaso.setEditable(true);

                            // selectFirst picks the null placeholder that fillecombo puts at index
                            // 0, so no type stays chosen.
                            cmbx_tipovaso.getSelectionModel().selectFirst();
                            id_selected = 0;

                            FXMLDocumentController.toast.startToast("Vaso Vinario cancellato", "SUCCESSO", "SUCCESSO");

                        }
                    }

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Vaso con giacenza, impossibile cancellare.");
                }

            } else {
                // The raw server reply, including its "#ERR:" text, is shown as the alert message.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
        }
    }

    /**
     * Clears the form so the next save inserts a new vessel.
     */
    @FXML
    public void btnNuovo() throws JSONException {
        resetta();
    }

    /**
     * Puts the form back into new-vessel mode: fields emptied and editable, type set to the
     * placeholder, flag_modifica false, group box unticked and enabled again after btnModifica
     * disabled it, and id_selected 0.
     */
    private void resetta() {
        editText_capacita.setText("");
        editText_codicevaso.setText("");
        editText_descrizione.setText("");

        editText_capacita.setEditable(true);
        editText_codicevaso.setEditable(true);

        cmbx_tipovaso.getSelectionModel().selectFirst();
        flag_modifica = false;
        
        chk_gruppo.setSelected(false);
        chk_gruppo.setDisable(false);
        id_selected = 0;
    }

    /**
     * Loads the selected vessel into the form for editing and sets flag_modifica and id_selected,
     * so btnSalva updates that row. Two lookups follow: the type row whose description equals the
     * row's type text, which selects the combo entry, and the stored flg_gruppo value, which sets
     * chk_gruppo.
     */
    @FXML
    public void btnModifica() throws JSONException {
        ColumnTableGridVasiVinari selectedItem = table_vaso.getSelectionModel().getSelectedItem();
        int selected = selectedItem != null ? selectedItem.getColumn_id() : 0;
        if (selected <= 0) {
            FXMLDocumentController.toast.startToast("Selezionare prima un vaso vinario.", "INFORMAZIONE", "INFORMAZIONE");
        } else {
            flag_modifica = true;
            // The group box stays disabled while editing; the UPDATE in btnSalva writes no
            // flg_gruppo column.
            chk_gruppo.setDisable(true);
            
            id_selected = table_vaso.getSelectionModel().getSelectedItem().getColumn_id();
            // The code becomes read-only when the row shows a positive starting stock. Example: a
            // row with 12.5 locks the code field, and a row with 0 leaves it editable.
            if (table_vaso.getSelectionModel().getSelectedItem().getColumn_giacenzainiziale() > 0d) {
                editText_codicevaso.setEditable(false);
            } else {
                editText_codicevaso.setEditable(true);
            }
            
            // Appending "" turns the double capacity into text, for example 1500.0.
            editText_capacita.setText(table_vaso.getSelectionModel().getSelectedItem().getColumn_capacita() + "");
            editText_codicevaso.setText(table_vaso.getSelectionModel().getSelectedItem().getColumn_codicevaso());
            editText_descrizione.setText(table_vaso.getSelectionModel().getSelectedItem().getColumn_descrizione());

            String t = table_vaso.getSelectionModel().getSelectedItem().getColumn_tipovaso();

            List<String> tipo = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> last_ID = new ArrayList<>();

            tipo.add("select");
            // The table holds the type description rather than its code, so the code is found
            // again by description, and sqlEscape keeps a quote inside the description from ending
            // the literal; if two types share a description, the last row returned stays selected.
            strSQL.add("SELECT codice,descrizione FROM sian_t_tipo_vaso WHERE descrizione='" + sqlEscape(t) + "'");
            last_ID.add(false);

            String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

            if (!data_select.contains("#ERR:")) {

                JSONArray arrayJsons = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int ie = 0; ie < arrayJsons.length(); ie++) {
                    try {
                        JSONObject recs = arrayJsons.getJSONObject(ie);
                        // A fresh CodiceDescrizione built from the reply is passed to select, not
                        // the instance held in lista_tipovaso.
                        cmbx_tipovaso.getSelectionModel().select(new CodiceDescrizione(recs.getString("codice"), recs.getString("descrizione")));
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
            }
            
            
            tipo = new ArrayList<>();
            strSQL = new ArrayList<>();
            last_ID = new ArrayList<>();

            tipo.add("select");
            // IFNULL turns a missing flag into 0, so getInt reads a number and chk_gruppo ends
            // unticked for such rows.
            strSQL.add("SELECT IFNULL(flg_no_invio_sian,0) AS flg_no_invio_sian,IFNULL(flg_gruppo,0) AS flg_gruppo FROM gen_vasi_vinari_ana WHERE id=" + id_selected);
            last_ID.add(false);

            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJsons = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int ie = 0; ie < arrayJsons.length(); ie++) {

                    JSONObject recs = arrayJsons.getJSONObject(ie);

                    
                    int noinvio = recs.getInt("flg_no_invio_sian");
                    int gruppo = recs.getInt("flg_gruppo");
                    // Only the value 1 ticks the box; 0 or any other value unticks it.
                    if (gruppo == 1) {
                        chk_gruppo.setSelected(true);
                    } else {
                        chk_gruppo.setSelected(false);
                    }
                }

            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }

        }
    }

    /**
     * Copies the selected vessel's capacity, code, description and type into the form as a new
     * vessel: flag_modifica goes to false so btnSalva inserts, and both fields become editable.
     * Because the code is copied unchanged, saving without changing it hits the duplicate-code
     * check in btnSalva. Nothing happens when no row is selected.
     */
    @FXML
    public void btnDuplica() throws JSONException {
        int id_remove = table_vaso.getSelectionModel().getSelectedIndex();
        if (id_remove != -1) {
            flag_modifica = false;
            id_selected = table_vaso.getSelectionModel().getSelectedItem().getColumn_id();
            editText_capacita.setEditable(true);
            editText_codicevaso.setEditable(true);

            editText_capacita.setText(table_vaso.getSelectionModel().getSelectedItem().getColumn_capacita() + "");
            editText_codicevaso.setText(table_vaso.getSelectionModel().getSelectedItem().getColumn_codicevaso());
            editText_descrizione.setText(table_vaso.getSelectionModel().getSelectedItem().getColumn_descrizione());

            String t = table_vaso.getSelectionModel().getSelectedItem().getColumn_tipovaso();

            List<String> tipo = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> last_ID = new ArrayList<>();

            tipo.add("select");
            strSQL.add("SELECT codice,descrizione FROM sian_t_tipo_vaso WHERE descrizione='" + sqlEscape(t) + "'");
            last_ID.add(false);

            String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJsons = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int ie = 0; ie < arrayJsons.length(); ie++) {
                    try {
                        JSONObject recs = arrayJsons.getJSONObject(ie);
                        cmbx_tipovaso.getSelectionModel().select(new CodiceDescrizione(recs.getString("codice"), recs.getString("descrizione")));
                    } catch (JSONException ex) {
                       FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
            }
            
            // The copy always starts ungrouped, whatever the flag of the source vessel.
            chk_gruppo.setSelected(false);
        }
    }

    /**
     * Validates the form, then inserts or updates depending on flag_modifica. The checks run in
     * the order capacity, code, type, description, and only the first empty field is reported. An
     * insert is refused when the code already exists for the same azienda, sotto_az and icqrf. An
     * update with GESTIONE_VASCHE on is refused when the stock exceeds the new capacity or any
     * related operation has no send date.
     */
    @FXML
    public void btnSalva() throws JSONException, IOException, FileNotFoundException, URISyntaxException {

        String capacita = editText_capacita.getText().trim();
        // The code is trimmed and upper-cased before saving, so " va1 " and "VA1" become the same
        // code and collide in the duplicate check.
        String codicevaso = editText_codicevaso.getText().trim().toUpperCase();
        String descrizione = editText_descrizione.getText().trim();
        
        
        int no_invio_sian =  0;
        int gruppo = 0;
        // no_invio_sian stays 0 on this path; only the group flag comes from the form.
        if (chk_gruppo.isSelected()) {
            gruppo = 1;
        } 
        
        
        // A null selection, which includes the placeholder at index 0, leaves tipovaso empty and
        // trips the type check below.
        CodiceDescrizione obs = (CodiceDescrizione) cmbx_tipovaso.getSelectionModel().getSelectedItem();
        String tipovaso = "";
        if (obs != null) {
            tipovaso = obs.getCodice();

        }

        if (!capacita.equals("")) {
            if (!codicevaso.equals("")) {
                if (!tipovaso.equals("")) {
                    if (!descrizione.equals("")) {

                        if (!flag_modifica) {
                            
                                    List<String> tipo = new ArrayList<>();
                                    List<String> strSQL = new ArrayList<>();
                                    List<Boolean> last_ID = new ArrayList<>();
                                    last_ID.add(false);

                                    tipo.add("select");

                                    int count = 0;
                                    // Duplicates are counted per azienda, sotto_az and icqrf
                                    // without cod_committente, so a code already used by another
                                    // committente in the same icqrf also blocks the insert.
                                    strSQL.add("SELECT COUNT(id) AS count FROM gen_vasi_vinari_ana WHERE codice_vaso='" + sqlEscape(codicevaso) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                                            + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ORDER BY id DESC ");
                                    String str = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, null, null, last_ID, null);

                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                                    if (!data_select.contains("#ERR:")) {

                                        JSONArray arrayJsons = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                        for (int ie = 0; ie < arrayJsons.length(); ie++) {
                                            try {
                                                JSONObject recs = arrayJsons.getJSONObject(ie);
                                                // COUNT returns one row, so count ends as the number
                                                // of existing vessels with this code in the context.
                                                count = recs.getInt("count");

                                            } catch (JSONException ex) {
                                               FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                            }
                                        }

                                        if (count <= 0) {
                                            tipo = new ArrayList<>();
                                            strSQL = new ArrayList<>();

                                            // One row of ten parameters: tipo_ins gives the type
                                            // of each placeholder and valore its text, index by
                                            // index with the column list of the INSERT, and
                                            // lenghtBidimensionalArray carries the row width of
                                            // 10.
                                            String tipo_ins[][] = new String[1][10];
                                            String valore[][] = new String[1][10];

                                            last_ID = new ArrayList<>();
                                            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                                            lenghtBidimensionalArray.add(10);
                                            last_ID.add(false);

                                            tipo_ins[0][0] = "string";
                                            tipo_ins[0][1] = "string";
                                            tipo_ins[0][2] = "string";
                                            tipo_ins[0][3] = "string";
                                            tipo_ins[0][4] = "string";
                                            tipo_ins[0][5] = "double";
                                            tipo_ins[0][6] = "string";
                                            tipo_ins[0][7] = "string";
                                            tipo_ins[0][8] = "int";
                                            tipo_ins[0][9] = "int";

                                            valore[0][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                                            valore[0][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                                            valore[0][2] = codicevaso;
                                            valore[0][3] = tipovaso;
                                            valore[0][4] = descrizione;
                                            // Capacity travels as text but is declared "double" at
                                            // index 5, unlike the string-typed fields around it.
                                            valore[0][5] = capacita;
                                            valore[0][6] = FXMLDocumentController.GLOBAL_ICQRF;
                                            valore[0][7] = FXMLDocumentController.GLOBAL_CODCOMM;
                                            valore[0][8] = no_invio_sian + "";
                                            valore[0][9] = gruppo + "";

                                            tipo.add("insert");
                                            strSQL.add(
                                                    "INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,codice_vaso,tipo_vaso,descr_vaso,capacita,icqrf,cod_committente,flg_no_invio_sian,flg_gruppo)"
                                                    + "VALUES(?,?,?,?,?,?,?,?,?,?)");
                                            str = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipo_ins, valore, last_ID, lenghtBidimensionalArray);

                                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + str);
                                            // On success resetta runs first, so flag_modifica is
                                            // already false and the form empty when the reloaded
                                            // list and the toast appear.
                                            if (!data_select.contains("#ERR:")) {
                                                resetta();
                                                refreshLista(false);
                                                FXMLDocumentController.toast.startToast("Vaso Vinario inserito", "SUCCESSO", "SUCCESSO");
                                            } else {
                                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "ATTENZIONE!\n" + data_select);
                                            }

                                        } else {
                                            FXMLDocumentController.toast.startToast("Codice Vaso già inserito.", "ERRORE", "ERRORE");
                                        }

                                    } else {
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "ATTENZIONE!\n" + data_select);
                                    }

                            
                        } else {
                            // modifica 
                            HashMap lis = FXMLDocumentController.util.getParameters();
                            // The cast unboxes the value from the map returned by getParameters,
                            // so a map without GESTIONE_VASCHE raises a NullPointerException here.
                            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

                            List<String> tipo = new ArrayList<>();
                            List<String> strSQL = new ArrayList<>();

                            List<Boolean> last_ID = new ArrayList<>();
                            String str = "";

                            if (GESTIONE_VASCHE) {
                                // Stock of this vessel only; with GROUP BY id one row is expected,
                                // and the loop keeps the value of the last row it reads.
                                JSONArray array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id_selected + "  GROUP BY id ", true);

                                double giacenza = 0D;

                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject recde = array.getJSONObject(j);

                                    int id = recde.getInt("id");
                                    // Stock is divided by 100 and rounded to 3 decimals before the
                                    // comparison. Example: 15025 becomes 150.25, so with a new
                                    // capacity of 150 the save stops and asks for emptying
                                    // operations first.
                                    double giacenzaVaso = (recde.getDouble("giacenza")) / 100D;
                                    giacenza = FXMLDocumentController.util.MyMathRound(giacenzaVaso, 3);
                                }

                                // Double.parseDouble expects the capacity field to hold a plain
                                // number such as 150 or 150.5.
                                if (giacenza > Double.parseDouble(capacita)) {
                                    FXMLDocumentController.toast.startToast("Fare prima delle operazioni di \n svuotamento per ridurre la capacità del vaso.", "ERRORE", "ERRORE");
                                    return;
                                }

                                boolean res = false;
                                tipo.add("select");
                                // Reads the send date of every operation that has a movement on
                                // this vessel, skipping TR and AZZERAMENTO operations; a zero date
                                // is turned into null, so both cases count as not sent.
                                strSQL.add(
                                        "SELECT IF(a.invio_sian_data='0000-00-00',null,a.invio_sian_data) AS invio_sian_data FROM c_operazioni AS a "
                                        + "LEFT JOIN c_movimenti AS b ON a.id=b.id_oper "
                                        + "LEFT JOIN gen_vasi_vinari_mov AS f ON b.id=f.id_mov "
                                        + "WHERE f.id_vaso=" + id_selected + " AND a.cod_oper<>'TR' AND a.cod_oper<>'AZZERAMENTO'  ");
                                last_ID.add(false);

                                str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

                                if (!data_select.contains("#ERR:")) {
                                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                    for (int i = 0; i < arrayJson.length(); i++) {
                                        JSONObject obg = arrayJson.getJSONObject(i);
                                        // Removing the text "null" makes a null date read as
                                        // empty, so a single unsent operation is enough to set
                                        // res.
                                        String ret = obg.getString("invio_sian_data").replace("null", "");

                                        if (ret.equals("")) {
                                            res = true;
                                        }
                                    }

                                    // Any unsent operation blocks the update, even when the change
                                    // touches only the description.
                                    if (res) {
                                        FXMLDocumentController.toast.startToast("Inviare prima al SIAN tutte le relative\n operazioni per questo vaso.", "ERRORE", "ERRORE");
                                        return;
                                    }
                                } else {
                                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "ATTENZIONE!\n" + data_select);
                                    return;
                                }

                            }

                            tipo = new ArrayList<>();
                            strSQL = new ArrayList<>();

                            last_ID = new ArrayList<>();

                            tipo.add("update");

                            // Every value typed by the user passes through sqlEscape because the
                            // statement is built as text; the WHERE repeats azienda, sotto_az,
                            // ICQRF and cod_committente, so a matching id from another context is
                            // left unchanged.
                            strSQL.add("UPDATE gen_vasi_vinari_ana "
                                    + "SET codice_vaso='" + sqlEscape(codicevaso) + "',tipo_vaso='" + sqlEscape(tipovaso) + "',descr_vaso='" + sqlEscape(descrizione) + "',capacita='" + sqlEscape(capacita) + "'  "
                                    + "WHERE id=" + id_selected + " AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                                    + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND ICQRF='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ");
                            last_ID.add(false);

                            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

                            // On success the list is reloaded and the form returns to new-vessel
                            // mode.
                            if (!data_select.contains("#ERR:")) {
                                refreshLista(false);
                                resetta();

                                FXMLDocumentController.toast.startToast("Salvataggio avvenuto con successo.", "SUCCESSO", "SUCCESSO");
                            } else {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "ATTENZIONE!\n" + data_select);
                            }
                        }

                    } else {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Descizione obbligatorio");
                    }

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Tipo Vaso obbligatorio");
                }

            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Codice Vaso obbligatorio");
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Capacità Vaso obbligatorio");
        }

    }
    
    /**
     * Loads the grouped view: one row per vessel code, with test and real flags from the two
     * server code lists and with stock, starting stock and product cleared. The rows are built
     * inside the lambda passed to wd.exec and reach the table through Platform.runLater. A failure
     * is only logged, so the table keeps its previous rows.
     */
    private void refreshListaRaggruppata() throws JSONException{
        // getScene().getWindow() needs the table to be attached to a window before this runs.
        wd = new WorkIndicatorDialog<>(table_vaso.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            try {
                wd = null;
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        
        });
        wd.exec("123", (inputParam) -> {
            try {
                
                
                // Two server calls return the codes listed under TEST and under REALE; each gives
                // an empty list on an "#ERR:" reply.
                List<String> vasitest = getCodiciSIAN("TEST");
        
                List<String> vasireale = getCodiciSIAN("REALE");
                
                
                
                List<String> tipo = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Boolean> last_ID = new ArrayList<>();
                
                tipo.add("select");
                // The query unions two sets. The first sums the movements for each vessel code and
                // wine type in the current context, keeping rows with nonzero stock plus every row
                // of vessels whose rows are all zero. The second adds vessels with no movement
                // rows at all. The outer query keeps rows whose cancellato_reale is empty, 'false'
                // or null, excludes code @VASOWBS@ and groups by vessel code, so a vessel holding
                // two wine types appears once.
                strSQL.add("SELECT * FROM (SELECT  cancellato_reale,icqrf, cod_committente, azienda, sotto_az, id, codice_vaso, descr_vaso, tipo_vaso, capacita, cod_tipo_vino, giacenza FROM ( SELECT  a.cancellato_reale,a.icqrf AS icqrf, b.cod_committente AS cod_committente, a.azienda AS azienda, a.sotto_az AS sotto_az, a.id AS id, a.codice_vaso AS codice_vaso, a.descr_vaso AS descr_vaso, d.DESCRIZIONE AS tipo_vaso, a.capacita AS capacita, c.codice AS cod_tipo_vino, SUM(b.qta_mov) AS giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id = b.id_vaso AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda = c.azienda AND b.sotto_az = c.sotto_az AND b.icqrf = c.icqrf AND b.cod_committente = c.cod_committente LEFT JOIN sian_t_tipo_vaso AS d ON a.tipo_vaso = d.CODICE  WHERE  a.codice_vaso<>'@VASOWBS@' AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY a.codice_vaso, c.codice ORDER BY a.codice_vaso ) AS a WHERE GIACENZA <> 0 OR ID NOT IN (SELECT id FROM ( SELECT  a.cancellato_reale,a.icqrf AS icqrf, b.cod_committente AS cod_committente, a.azienda AS azienda, a.sotto_az AS sotto_az, a.id AS id, a.codice_vaso AS codice_vaso, a.descr_vaso AS descr_vaso, d.DESCRIZIONE AS tipo_vaso, a.capacita AS capacita, c.codice AS cod_tipo_vino, SUM(b.qta_mov) AS giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id = b.id_vaso AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda = c.azienda AND b.sotto_az = c.sotto_az AND b.icqrf = c.icqrf AND b.cod_committente = c.cod_committente LEFT JOIN sian_t_tipo_vaso AS d ON a.tipo_vaso = d.CODICE  WHERE  a.codice_vaso<>'@VASOWBS@' AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY a.codice_vaso, c.codice ORDER BY a.codice_vaso ) AS a WHERE GIACENZA <> 0)   UNION SELECT * FROM ( SELECT  a.cancellato_reale,a.icqrf AS icqrf, b.cod_committente AS cod_committente, a.azienda AS azienda, a.sotto_az AS sotto_az, a.id AS id, a.codice_vaso AS codice_vaso, a.descr_vaso AS descr_vaso, d.DESCRIZIONE AS tipo_vaso, a.capacita AS capacita, c.codice AS cod_tipo_vino, SUM(IFNULL(b.qta_mov,0)) AS giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id = b.id_vaso AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND a.azienda = c.azienda AND a.sotto_az = c.sotto_az AND a.icqrf = c.icqrf AND a.cod_committente = c.cod_committente LEFT JOIN sian_t_tipo_vaso AS d ON a.tipo_vaso = d.CODICE LEFT JOIN c_movimenti AS e ON b.id_mov = e.id WHERE  a.codice_vaso<>'@VASOWBS@' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' GROUP BY c.codice, a.codice_vaso ORDER BY a.codice_vaso ) AS b WHERE b.ID NOT IN ( SELECT id_vaso FROM gen_vasi_vinari_mov ) ) AS a WHERE a.cancellato_reale='' OR a.cancellato_reale='false' OR ISNULL(a.cancellato_reale) GROUP BY a.codice_vaso ");
                last_ID.add(false);
                
                String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                if (!data_select.contains("#ERR:")) {
                    
                    List<ColumnTableGridVasiVinari> righe = new ArrayList<>();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);

                            String tipov = rec.getString("tipo_vaso");
                            Double giainizi = rec.getDouble("giacenza");
                            if (giainizi == null) {
                                giainizi = 0d;
                            } else {
                                giainizi = FXMLDocumentController.util.MyMathRound(giainizi, 3);
                            }

                            String cod_vino = rec.getString("cod_tipo_vino");
                            if (cod_vino.equals("null")) {
                                cod_vino = "";
                            }
                            
                            // The comparison is exact and case-sensitive; realevaso ends true if
                            // any code in the list equals this row's code.
                            boolean realevaso = false;
                            
                            for (int j =0; j < vasireale.size(); j++) {
                                if(vasireale.get(j).equals(rec.getString("codice_vaso"))) {
                                    realevaso = true;
                                }
                            }
                            
                            boolean testvaso = false;
                            
                            for (int j =0 ; j < vasitest.size(); j++) {
                                if(vasitest.get(j).equals(rec.getString("codice_vaso"))) {
                                    testvaso = true;
                                }
                            }

                            righe.add(new ColumnTableGridVasiVinari(rec.getInt("id"),
                                    rec.getString("codice_vaso"), tipov, rec.getString("descr_vaso"),
                                    rec.getDouble("capacita"), giainizi, cod_vino, 0D, false,"","","","",false,false,testvaso,realevaso));

                        } catch (JSONException ex) {
                             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }

                    // Product, starting stock and stock are cleared on every row, so the grouped
                    // view shows only identity, type, capacity and the two flags.
                    for(int i=0; i < righe.size() ; i++) {
                        righe.get(i).setColumn_tipoprodotto("");
                        righe.get(i).setColumn_giacenzainiziale(0D);
                        righe.get(i).setColumn_giacenza(0D);
                    }
                    // setAll runs on the JavaFX application thread through runLater and replaces
                    // the contents in one change, so filteredData and the sorted view stay
                    // attached to the same list.
                    Platform.runLater(() -> lista_tablegridvaso.setAll(righe));
                }
                
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            return 1;
        });
    
    }
    
    /**
     * Returns the vessel codes the server lists for one channel: a tipo containing "test",
     * ignoring case, sends the TESTVisVasiSiRPV request, and any other value sends VisVasiSiRPV,
     * both followed by azienda, sotto_az and icqrf separated by #@. The reply must be a JSON
     * object with codice, messaggio and lista, and each lista entry adds its codice. An "#ERR:"
     * reply yields an empty list; org.json's get and getJSONArray throw JSONException when a key
     * is absent.
     */
    private List<String> getCodiciSIAN(String tipo) throws JSONException{
        List<String> listas = new ArrayList<>();
        
        // This local shadows the field, so these calls leave the shared data_select untouched.
        String data_select = "";
        
        if(tipo.toLowerCase().contains("test")) {
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "TESTVisVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA 
                                + "#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@"+FXMLDocumentController.GLOBAL_ICQRF+ "#@");
        } else {
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "VisVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA 
                                + "#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@"+FXMLDocumentController.GLOBAL_ICQRF+ "#@");
        }
        if (!data_select.contains("#ERR:")) {
           JSONObject rec = new JSONObject(data_select);
           String codice = rec.get("codice").toString();
           String messaggio = rec.get("messaggio").toString();
           
           
           JSONArray lista = rec.getJSONArray("lista");
            if (lista != null) {
                int ch = 0;
                
                for (int j = 0; j < lista.length(); j++) {

                    JSONObject obj = lista.getJSONObject(j);

                    String codiceSogg = obj.getString("codice");
                    
                    listas.add(codiceSogg);
                    
                    
                }
            }
        }
        
        return listas;
    }
    
    
    private String selectReportVasiVinari() {
        String res = "";
        String r = "";
        res = "SELECT  a.id, a.codice_vaso, descr_vaso,IFNULL(d.DESCRIZIONE,'') AS tipo_vaso, '' AS cod_tipo_vino, '' AS DESCR_VINO,\n" +
                    "'' AS PROTOCOLLO, '' AS ENTE, '' AS DATA, \n" +
                    "0 AS GIACENZA, IFNULL(a.cod_committente,'') AS COMMI , IFNULL(CONCAT(IFNULL(b.commit_nome,''), ' ', IFNULL(b.commit_cognome,'')),'') AS NOME, \n" +
                    " IFNULL(b.commit_rag_soc,'') AS RAG_SOC,a.capacita \n" +
                    " FROM gen_vasi_vinari_ana AS a \n" +
                    " LEFT JOIN gen_t_icqrf_mxmag AS b ON a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente \n" +
                    " LEFT JOIN sian_t_tipo_vaso AS d ON a.tipo_vaso = d.CODICE \n" +
                    "WHERE a.azienda='"+ FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'  " +
                    "AND a.codice_vaso<>'@VASOWBS@' ORDER BY  IFNULL(a.codice_vaso,'')  ";

        return res;
    }
    
    /**
     * Reloads the normal list. SIAN true adds the two server code lookups that set the test and
     * real flags; with false both lists stay empty and every row gets false for both. Rows are
     * built in the lambda passed to wd.exec and applied through Platform.runLater. An exception
     * message is kept in labelWord, and the end callback shows it as an error toast, sets wd to
     * null and refreshes the table.
     */
    private void refreshLista(boolean SIAN) throws JSONException {
        
        
        wd = new WorkIndicatorDialog<>(table_vaso.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            // A null or empty labelWord means the lambda finished without catching an exception.
            if (wd.labelWord != null && !wd.labelWord.equals("")) {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;
            table_vaso.refresh();
        });
        wd.exec("123", (inputParam) -> {
            try {
                
               
                List<String> vasitest = new ArrayList<>();
        
                List<String> vasireale = new ArrayList<>();
                List<String> tipo = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Boolean> last_ID = new ArrayList<>();
                if (SIAN) {
                    vasitest = getCodiciSIAN("TEST");
        
                    vasireale = getCodiciSIAN("REALE");
                }
                
                
                tipo.add("selectRS");
                strSQL.add(selectReportVasiVinari());
                last_ID.add(false);

                String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                // On an "#ERR:" reply nothing is applied, and the table keeps its previous rows.
                if (!data_select.contains("#ERR:")) {

                    List<ColumnTableGridVasiVinari> righe = new ArrayList<>();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);

                            String tipov = rec.getString("tipo_vaso");
                            Double giainizi = rec.getDouble("giacenza");
                            if (giainizi == null) {
                                giainizi = 0d;
                            } else {
                                giainizi = FXMLDocumentController.util.MyMathRound(giainizi, 3);
                            }

                            String cod_vino = rec.getString("cod_tipo_vino");
                            if (cod_vino.equals("null")) {
                                cod_vino = "";
                            }
                            
                            boolean realevaso = false;
                            
                            for (int j =0; j < vasireale.size(); j++) {
                                if(vasireale.get(j).equals(rec.getString("codice_vaso"))) {
                                    realevaso = true;
                                }
                            }
                            
                            boolean testvaso = false;
                            
                            for (int j =0 ; j < vasitest.size(); j++) {
                                if(vasitest.get(j).equals(rec.getString("codice_vaso"))) {
                                    testvaso = true;
                                }
                            }

                            righe.add(new ColumnTableGridVasiVinari(rec.getInt("id"),
                                    rec.getString("codice_vaso"), tipov, rec.getString("descr_vaso"),
                                    rec.getDouble("capacita"), giainizi, cod_vino, 0D, false,"","","","",false,false,testvaso,realevaso));

                        } catch (JSONException ex) {
                             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }

                    // The rows are gathered in a local list first and applied in one setAll, so
                    // the table never shows a partly filled list.
                    Platform.runLater(() -> lista_tablegridvaso.setAll(righe));
                }
                
            } catch (Exception ex) {
                // getMessage can return null, and in that case the end callback shows no toast for
                // the failure.
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });

    }

}
