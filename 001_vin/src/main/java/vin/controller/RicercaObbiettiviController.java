/*
 * Shows a pick list of objective records for the current company and sub-company, lets the user
 * narrow it by typing, and returns the double-clicked row. initialize sets up the columns, the
 * filter and sorting around the shared lista, then calls fillTable, which reloads lista from the
 * server. Every change to lista flows through the FilteredList and SortedList into the table. A
 * double-click copies the row's fields into this controller's string fields and closes the window,
 * and the caller then reads them through the getters.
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

import vin.Class.ColumnTabellaAppezzamenti;

public class RicercaObbiettiviController implements Initializable {

    /**
     * Selection results, filled only by the double-click handler; they stay empty strings if the
     * window is closed any other way, so "" means no row was chosen.
     */
    String id = "", varieta = "", obbiettivo = "", classificazione = "", classificazionedescr = "", colore = "";

    @FXML
    private TableView<ColumnTabellaAppezzamenti> table;
    @FXML
    private TableColumn<ColumnTabellaAppezzamenti, String> column_obbiettivo;
    @FXML
    private TableColumn<ColumnTabellaAppezzamenti, String> column_classificazione;
    @FXML
    private TableColumn<ColumnTabellaAppezzamenti, String> column_colore;
    @FXML
    private TableColumn<ColumnTabellaAppezzamenti, Integer> column_id;

    /**
     * Backing list owned by this controller; fillTable writes only here, and the table sees it
     * only through filteredData and the SortedList.
     */
    ObservableList<ColumnTabellaAppezzamenti> lista = FXCollections.observableArrayList();
    /**
     * Built in initialize over lista; its predicate is replaced on every change of the search
     * text.
     */
    FilteredList<ColumnTabellaAppezzamenti> filteredData = null;
    String coloredescr = "";

    @FXML
    private TextField editText_searcharticolo;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {
            //SETTO COLUMN

            column_id.setCellValueFactory(
                    new PropertyValueFactory<>("column_id"));

            // The objective column reads the row's column_superficie property, the same getter the
            // double-click handler copies into obbiettivo. PropertyValueFactory finds each
            // property by name at runtime, so a wrong name gives empty cells rather than a compile
            // error.
            column_obbiettivo.setCellValueFactory(
                    new PropertyValueFactory<>("column_superficie"));

            column_classificazione.setCellValueFactory(
                    new PropertyValueFactory<>("column_classificazionedescr"));

            column_colore.setCellValueFactory(
                    new PropertyValueFactory<>("column_coloredescr"));
            
            // Fires on press, so a click count of 2 marks the second press of a double-click; only
            // the primary button counts.
            table.setOnMousePressed(new EventHandler<MouseEvent>() {
                public void handle(MouseEvent e) {
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                        // The first press has already selected the row, so the selected item is
                        // the row that was double-clicked.
                        ColumnTabellaAppezzamenti f = table.getSelectionModel().getSelectedItem();
                        // The integer id is kept as text by concatenating it with "", so 17
                        // becomes "17".
                        id = f.getColumn_id() + "";
                        obbiettivo = f.getColumn_superficie();
                        classificazione = f.getColumn_classificazione();
                        classificazionedescr = f.getColumn_classificazionedescr();
                        varieta = f.getColumn_varieta();
                        colore = f.getColumn_codvarieta();
                        coloredescr = f.getColumn_coloredescr();
                        // Closing the owning stage ends the dialog; the values copied above stay
                        // in the fields for the caller to read.
                        Stage stage = (Stage) table.getScene().getWindow();
                        stage.close();
                    }
                }
            });

            ///ATTIVO RICERCA PER I CAMPI
            filteredData = new FilteredList<>(lista, p -> true);
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {

                // Replacing the predicate makes the FilteredList test every row of lista again. A
                // row stays visible if the lowercase filter text is a substring of its lowercase
                // classificazione, varieta or superficie, so typing "ROS" keeps a row whose
                // varieta is "Rosso".
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all rows.
                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    // Compare classificazione, varieta and superficie of every row with filter text.
                    String lowerCaseFilter = newValue.toLowerCase();
                    if (person.getColumn_classificazione().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches classificazione.
                    } else if (person.getColumn_varieta().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches varieta.
                    } else if (person.getColumn_superficie().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches superficie.
                    }
                    return false; // Does not match.
                });
            });
            SortedList<ColumnTabellaAppezzamenti> sortedData = new SortedList<>(filteredData);
            // Binding to the table's comparator makes header clicks sort the filtered view; the
            // table has to show sortedData rather than lista, or the filter would not apply.
            sortedData.comparatorProperty().bind(table.comparatorProperty());
            table.setItems(sortedData);
            
            // Loaded after the table is wired, so the rows enter through the filter, which at
            // first accepts every row, and through the current sort.
            fillTable();

        } catch (JSONException ex) {
            // Only fillTable throws JSONException in this block; the error is shown in an alert
            // and the dialog stays open with whatever rows were added.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    // fillTable ////////////////////////////////////////////////////////
    private void fillTable() throws JSONException {
        // The four lists run in parallel, one entry per statement: a type, the SQL text, a 0
        // length and a false lastID flag, all at index 0 for the single select sent here.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String data_select = "";

        lastID.add(false);
        // Cleared first so that a repeat call replaces the rows instead of appending a second
        // copy.
        lista.clear();

        // Reads only records of the global company and sub-company whose data_mod is null. The two
        // LEFT JOINs keep an objective even when its classificazione or colore code has no
        // matching description row.
        String str = "SELECT a.id,a.obbiettivo,a.colore,a.varieta,a.classificazione,b.DESCRIZIONE AS classificazionedescr,c.DESCRIZIONE AS coloredescr FROM f_ana_obbiettivi AS a LEFT JOIN sian_t_classificazione AS b ON a.classificazione=b.codice LEFT JOIN sian_t_colore AS c ON a.colore=c.CODICE WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND ISNULL(a.data_mod) ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // The request is the command name dbInteraction, the separator #@ and the JSON built
        // above; the reply comes back as one string.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        //Trasforma stringa in un JSON
        if (!data_select.contains("#ERR:")) {
            // Any reply without the #ERR: marker is taken as a JSON array of rows.
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec;
                try {
                    rec = arrayJson.getJSONObject(i);
                    // Constructor arguments are positional; the empty strings fill the slots that
                    // this query does not supply.
                    lista.add(new ColumnTabellaAppezzamenti(rec.getInt("id"), rec.getString("varieta"), rec.getString("obbiettivo"), "", rec.getString("colore"), "", "", rec.getString("classificazione"), rec.getString("classificazionedescr"), rec.getString("coloredescr")));
                } catch (Exception ex) {
                    // A bad record shows an alert and the loop moves to the next one, so one
                    // faulty row costs one alert, not the whole list.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            // On a server error the raw reply, including its #ERR: text, is shown and lista stays
            // empty.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Each getter returns a value captured by the last double-click; read them after the window
     * has closed.
     */
    public String getVarieta() {
        return varieta;
    }

    public String getColore() {
        return colore;
    }

    public String getObbiettivo() {
        return obbiettivo;
    }

    public String getClassificazione() {
        return classificazione;
    }

    public String getClassificazioneDescr() {
        return classificazionedescr;
    }

    public String getID() {
        return id;
    }
}
