/*
 * Shows the vessel records of the current company, sub-company and ICQRF in a table where the user
 * ticks rows, narrows them with a text filter and closes the window, after which getLista returns
 * the ticked rows. initialize wires the columns, chains the backing list through a FilteredList
 * and a SortedList into the table, and defers the load to refreshLista with Platform.runLater.
 * refreshLista sends a select to the server as a WorkIndicatorDialog task and refills the shared
 * backing list, which the filter, the sort and getLista all read.
 */
package vin.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableGridVasiVinariInvio;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;

public class SearchVasoController implements Initializable {

    /**
     * Backing list of every loaded row; the table sees it only through filteredData and the
     * SortedList, while getLista reads it directly.
     */
    ObservableList<ColumnTableGridVasiVinariInvio> lista_tablegridvaso = null;
    /**
     * Raw server reply from the last load; a reply containing "#ERR:" leaves the current rows
     * unchanged.
     */
    String data_select = "";

    @FXML
    TableView<ColumnTableGridVasiVinariInvio> table_vaso;

    @FXML
    TableColumn<ColumnTableGridVasiVinariInvio, Integer> column_id;

    @FXML
    TableColumn<ColumnTableGridVasiVinariInvio, Boolean> column_invio;

    @FXML
    TableColumn<ColumnTableGridVasiVinariInvio, String> column_codicevaso;

    @FXML
    TableColumn<ColumnTableGridVasiVinariInvio, String> column_tipovaso;

    @FXML
    TableColumn<ColumnTableGridVasiVinariInvio, String> column_descrizione;

    @FXML
    TableColumn<ColumnTableGridVasiVinariInvio, Double> column_capacita;

    @FXML
    TextField editText_searcharticolo;

    FilteredList<ColumnTableGridVasiVinariInvio> filteredData = null;

    /**
     * Progress dialog of the running load; the task-end notification sets it back to null.
     */
    WorkIndicatorDialog wd = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {
            lista_tablegridvaso = FXCollections.observableArrayList();
            // Each property name must match a getter of ColumnTableGridVasiVinariInvio, e.g.
            // "column_codicevaso" is read through getColumn_codicevaso.
            column_invio.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codicevaso.setCellValueFactory(new PropertyValueFactory<>("column_codicevaso"));
            column_tipovaso.setCellValueFactory(new PropertyValueFactory<>("column_tipovaso"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            column_capacita.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));

            // Each send-flag cell is drawn by an EditingCellBoolean.
            Callback<TableColumn<ColumnTableGridVasiVinariInvio, Boolean>, TableCell<ColumnTableGridVasiVinariInvio, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTableGridVasiVinariInvio, Boolean>, TableCell<ColumnTableGridVasiVinariInvio, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            column_invio.setCellFactory(invioflag);
            // The row index is taken from the table's own items, which are the sorted and filtered
            // view, so the edited row object is updated whatever order or filter is shown.
            column_invio.setOnEditCommit(e -> {
                e.getTableView().getItems().get(e.getTablePosition().getRow()).setColumn_invio(e.getNewValue());
            });

            // The initial predicate accepts every row, so the full list shows until the user
            // types.
            filteredData = new FilteredList(lista_tablegridvaso, p -> true);

            // Each text change installs a new predicate, and the filtered list re-evaluates all
            // rows against it.
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredData.setPredicate(person -> {
                    // An empty filter text shows every row.
                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }

                    // Compare code and description of every row with the filter text.
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_codicevaso().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches the code.
                    }

                    if (person.getColumn_descrizione().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches the description.
                    }
                    return false; // Does not match.

                });
            });

            // Wrap the FilteredList in a SortedList.
            SortedList<ColumnTableGridVasiVinariInvio> sortedData = new SortedList<>(filteredData);

            // Bind the SortedList comparator to the TableView comparator.
            // 	  Otherwise, sorting the TableView would have no effect.
            sortedData.comparatorProperty().bind(table_vaso.comparatorProperty());

            // Add sorted (and filtered) data to the table.
            table_vaso.setItems(sortedData);

            // Deferred so refreshLista runs after initialize returns; while FXML is still loading,
            // table_vaso has no scene yet, and refreshLista needs its window to own the dialog.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshLista();
                    } catch (JSONException ex) {
                        Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

        } catch (Exception ex) {
            // Any setup failure is shown as an error alert instead of being thrown to the FXML
            // loader.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Scans the full backing list, not the filtered view, so ticked rows hidden by the current
     * filter are still returned; the result is empty when nothing is ticked.
     */
    public List<ColumnTableGridVasiVinariInvio> getLista() {
        List<ColumnTableGridVasiVinariInvio> res = new ArrayList<>();
        for (int i = 0; i < lista_tablegridvaso.size(); i++) {
            if (lista_tablegridvaso.get(i).getColumn_invio()) {
                res.add(lista_tablegridvaso.get(i));
            }
        }
        return res;
    }

    /**
     * Only closes the window; the ticks stay in lista_tablegridvaso for getLista.
     */
    @FXML
    void btnSeleziona(ActionEvent event) {
        Stage stage = (Stage) table_vaso.getScene().getWindow();
        stage.close();
    }

    private void refreshLista() throws JSONException {

        wd = new WorkIndicatorDialog<Integer>(
                table_vaso.getScene().getWindow(),
                "Caricamento in corso...");

        // Clears wd when the task ends, so the next load creates a new dialog.
        wd.addTaskEndNotification(result -> {
            wd = null;
        });

        // The task builds one select request, sends it as "dbInteraction#@" plus the JSON string
        // and, on success, rebuilds the list; it returns 1 whether or not the load succeeded.
        wd.exec("123", inputParam -> {

            try {
                // The three lists are parallel: entry 0 of each describes the single statement, a
                // select with no last-ID request.
                List<String> tipo = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Boolean> last_ID = new ArrayList<>();

                tipo.add("select");
                strSQL.add("SELECT id,codice_vaso,descr_vaso,tipo_vaso,capacita FROM gen_vasi_vinari_ana WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ");
                last_ID.add(false);

                String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

                // On an error reply the previous rows are kept.
                if (!data_select.contains("#ERR:")) {

                    // Cleared before refilling, so repeated loads do not duplicate rows.
                    lista_tablegridvaso.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {

                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);

                            int id = rec.getInt("id");
                            String tipov = rec.getString("tipo_vaso");
                            String descr_vaso = rec.getString("descr_vaso");
                            String codice_vaso = rec.getString("codice_vaso");
                            // Parsed from the value's string form, so both 12.5 and "12.5" give
                            // 12.5; a non-numeric value throws NumberFormatException, which the
                            // outer catch logs, and the remaining records are not added.
                            Double capacita = Double.parseDouble(rec.get("capacita").toString());
                            // New rows start unticked.
                            lista_tablegridvaso.add(new ColumnTableGridVasiVinariInvio(false, id, codice_vaso, tipov, descr_vaso, capacita));

                        } catch (JSONException ex) {
                            // A record missing a field raises an alert and is skipped; the loop
                            // continues with the next record.
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }

                    }
                }

            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

}
