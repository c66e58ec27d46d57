/*
 * Shows code/description pairs loaded from the server in a table that the user can filter by
 * typing and then pick from by double-clicking. After initialize has wired the table, either
 * setTable or setTableLotto fills the shared lista. A FilteredList and a SortedList wrap lista and
 * feed the table, so every load and every keystroke is reflected without rebuilding the view. A
 * double-click stores the chosen row's code and description, then closes the window. getCodice and
 * getDescrizione return them, or empty strings if nothing was picked.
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
public class SearchTableCodiceDescrizioneController implements Initializable {

    /**
     * strSQL, tipoSQL and lastID are parallel lists rebuilt by each loader: entry i of each
     * describes the i-th statement sent to the server. Both loaders send a single select with
     * lastID false.
     */
    List<String> strSQL;
    List<String> tipoSQL;
    List<Boolean> lastID;
    /**
     * Request payload last built by a loader; it is kept after the call returns.
     */
    String strJson = "";
    /**
     * strCodice and strDescrizione are set only by a double-click on a row. They stay empty if the
     * window is closed any other way.
     */
    String strCodice = "";
    String strDescrizione = "";

    String codice = "";

    @FXML
    TextField editText_searchT;

    @FXML
    TableView<ColumnTableCodiceDescrizione> table_;

    @FXML
    TableColumn<ColumnTableCodiceDescrizione, String> column_codice;
    @FXML
    TableColumn<ColumnTableCodiceDescrizione, String> column_descrizione;

    /**
     * Single backing list for the table. The loaders replace its contents, and the filtered and
     * sorted views built in initialize follow those changes, so the table needs no reset after a
     * load.
     */
    ObservableList<ColumnTableCodiceDescrizione> lista = FXCollections.observableArrayList();
    FilteredList<ColumnTableCodiceDescrizione> filteredData = null;

    /**
     * Needs initialize to have run, because it writes to the injected text field. Setting the text
     * fires the filter listener, so the table narrows to rows matching codice straight away.
     */
    public void setCodice(String codice) {
        this.codice = codice;
        editText_searchT.setText(codice);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {

            column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));

            table_.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Only a primary-button double-click picks a row; a single click just moves
                    // the selection.
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                        ColumnTableCodiceDescrizione f = table_.getSelectionModel().getSelectedItem();
                        if (f != null) {
                            strCodice = f.getColumn_codice();
                            strDescrizione = f.getColumn_descrizione();

                            // The row's values are copied before lista.clear(), because clearing
                            // empties the table and with it the selection; the window is then
                            // closed.
                            Stage stage = (Stage) table_.getScene().getWindow();
                            lista.clear();
                            stage.close();
                        }
                    }
                }
            }
            );

            // Starts with a pass-all predicate, so every loaded row is visible until the user
            // types.
            filteredData = new FilteredList<>(lista, p -> true);
            editText_searchT.textProperty().addListener((observable, oldValue, newValue) -> {
                // Each keystroke replaces the predicate. The FilteredList also applies it to rows
                // added later, so a filter set before loading still holds. Typing "RO" keeps a row
                // whose description is "Rosso", because both sides are lowercased before the
                // substring test.
                filteredData.setPredicate(pluto -> {
                    // If filter text is empty, display all rows.
                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }

                    ColumnTableCodiceDescrizione pr = pluto;
                    // Compare codice and descrizione of every row with filter text.
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (pluto.getColumn_codice().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches codice.
                    } else if (pluto.getColumn_descrizione().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches descrizione.
                    }
                    return false; // Does not match.
                });
            });
            SortedList<ColumnTableCodiceDescrizione> sortedData = new SortedList<>(filteredData);
            // Binding the comparator lets clicks on column headers sort the filtered view without
            // changing the order of lista.
            sortedData.comparatorProperty().bind(table_.comparatorProperty());
            table_.setItems(sortedData);

        } catch (Exception ex) {
            // A setup failure is only reported in an error dialog, not rethrown.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Loads the distinct lot codes of the current company, ICQRF and sub-company, each with id 0
     * and an empty description. GROUP BY yields each code once, and IFNULL turns a null lot code
     * into an empty string, so all null lots appear together as one blank row.
     */
    public void setTableLotto() throws JSONException {
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();

        lastID.add(false);

        strSQL.add("SELECT IFNULL(cod_lotto,'') AS codice FROM c_movimenti_lotti WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' GROUP BY cod_lotto ");
        tipoSQL.add("select");

        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        // A reply containing "#ERR:" anywhere counts as a failure and is shown raw; any other
        // reply is parsed as a JSON array of row objects.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // lista is cleared only after a successful reply, so on a server error the previous
            // rows stay listed.
            lista.clear();
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista.add(new ColumnTableCodiceDescrizione(0, rec.getString("codice"), ""));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }

        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Loads every row of the named table, or for sian_t_dopigp only the rows whose progressivo is
     * empty. Each row is mapped to a code and a description according to the table name.
     */
    public void setTable(String table) throws JSONException {
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();

        lastID.add(false);

        if (!table.equals("sian_t_dopigp")) {
            strSQL.add("SELECT * FROM " + table);
        } else {
            strSQL.add("SELECT * FROM " + table + " WHERE progressivo='' ");
        }

        tipoSQL.add("select");
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            lista.clear();
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    // Each case picks the JSON keys holding the code and the description. For
                    // sian_t_categoria, a row with descrizione "Rosso" and unita_di_misura "hl"
                    // shows "Rosso hl". Any table not listed falls to default and must have codice
                    // and descrizione columns, or every row triggers the per-row alert.
                    switch (table) {
                        case "sian_t_paesiiso":
                            // Countries use the numeric ISO 3166-1 code as the code and the name
                            // column as the description.
                            lista.add(new ColumnTableCodiceDescrizione(0, rec.getString("iso3166_1_numeric"), rec.getString("name")));
                            break;
                        case "sian_t_categoria":
                            lista.add(new ColumnTableCodiceDescrizione(0, rec.getString("codice"), rec.getString("descrizione") + " " + rec.getString("unita_di_misura")));
                            break;
                        case "sian_t_stato_fisico":
                            lista.add(new ColumnTableCodiceDescrizione(0, rec.getString("codice"), rec.getString("descrizione")));
                            break;
                        case "sian_t_classificazione":
                            lista.add(new ColumnTableCodiceDescrizione(0, rec.getString("codice"), rec.getString("descrizione")));
                            break;
                        case "belbezo_t_010":
                            lista.add(new ColumnTableCodiceDescrizione(0, rec.getString("codice"), rec.getString("descrizione_italiana")));
                            break;
                        default:
                            lista.add(new ColumnTableCodiceDescrizione(0, rec.getString("codice"), rec.getString("descrizione")));
                            break;
                    }

                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }

        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Empty until a row has been double-clicked.
     */
    public String getCodice() {
        return strCodice;
    }

    public String getDescrizione() {
        return strDescrizione;
    }

}
