/*
 * Shows a searchable, sortable table of id, code and description rows in a dialog, and records the
 * row the user double-clicks. The caller passes a full query to fillTable, which loads the reply
 * from the remote database service into lista. The table shows a filtered view driven by the
 * search box, wrapped in a sorted view bound to the table's column sorting. A double-click copies
 * the chosen row into fields and closes the window, and the caller then reads the choice through
 * getCodice and getDescrizione.
 */
package vin.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableCodiceDescrizione;

/**
 * FXML Controller class
 *
 */
public class SearchController implements Initializable {

    String id = "";
    String codice = "";
    String descrizione = "";

    /**
     * Master list of loaded rows; the table shows a filtered and sorted view of it.
     */
    ObservableList<ColumnTableCodiceDescrizione> lista = FXCollections.observableArrayList();

    FilteredList<ColumnTableCodiceDescrizione> filteredData = null;

    @FXML
    private TextField editText_searcharticolo;
    @FXML
    private TableView<ColumnTableCodiceDescrizione> table_art;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, String> column_codice;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, String> column_descrizione;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            column_codice.setCellValueFactory(new PropertyValueFactory("column_codice"));
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory("column_descrizione"));

            // Only a double-click with the primary button counts as a choice; single clicks just
            // move the selection.
            table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                        //DOPPIO CLICK
                        ColumnTableCodiceDescrizione f = table_art.getSelectionModel().getSelectedItem();
                        // A double-click with no row selected, for example on empty space, does
                        // nothing and leaves the window open.
                        if (f == null) {
                            return;
                        }
                        // The chosen values are stored before the window closes so the caller can
                        // read them afterwards; id is kept as text by concatenating with "".
                        codice = f.getColumn_codice();
                        id = f.getColumn_id() + "";
                        descrizione = f.getColumn_descrizione();

                        // Closing the dialog is what returns control to a caller that opened it
                        // with showAndWait; the fields above hold the choice.
                        Stage stage = (Stage) table_art.getScene().getWindow();
                        stage.close();
                    }
                }

            });

            //Populate table
            filteredData = new FilteredList<>(lista, p -> true);
            // Set the filter Predicate whenever the filter changes.
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                // A case-insensitive substring test against code and description; for example,
                // "vin" matches a description "Vino rosso".
                filteredData.setPredicate(person -> {
                    
                    // If filter text is empty, display all rows.
                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    
                    // Compare code and description of every row with filter text.
                    String lowerCaseFilter = newValue.toLowerCase();
                    
                    if (person.getColumn_codice().toString().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches code.
                    } else if (person.getColumn_codice().toString().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches code.
                    } else if (person.getColumn_descrizione().toString().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches description.
                    }
                    return false; // Does not match.
                });
            });
            
            // 3. Wrap the FilteredList in a SortedList.
            SortedList<ColumnTableCodiceDescrizione> sortedData = new SortedList<>(filteredData);
            // 4. Bind the SortedList comparator to the TableView comparator.
            sortedData.comparatorProperty().bind(table_art.comparatorProperty());
            // 5. Add sorted (and filtered) data to the table.
            table_art.setItems(sortedData);

        } catch (Exception ex) {
           // Setup errors are shown in a dialog rather than thrown.
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Runs a query built entirely by the caller; each returned record must have id, codice and
     * descrizione, otherwise that record is reported and skipped.
     */
    public void fillTable(String sql) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        lastID.add(false);

        // Clearing first makes each call replace the table contents rather than append to them.
        lista.clear();

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // A reply containing "#ERR:" is shown to the user whole, and no rows are added.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0, c = arrayJson.length(); i < c; i++) {
                // Parsing is done per record, so one bad record does not stop the others from
                // loading.
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista.add(new ColumnTableCodiceDescrizione(rec.getInt("id"), rec.getString("codice"), rec.getString("descrizione")));
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Returns "" unless a row was double-clicked, which lets the caller tell a real choice from a
     * closed window.
     */
    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

}
