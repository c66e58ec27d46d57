/*
 * Loads code, description and type rows of table belbezo_t_a28 from the server and shows them in a
 * sortable table filtered by two text fields. initialize binds three columns, chains lista_
 * through a FilteredList and a SortedList into the TableView, and defers refreshList until the
 * form is shown. Both field listeners install matchFiltri, which reads the current text of both
 * fields, so the rule is the same whichever field changed. refreshList runs one SELECT through the
 * shared FXMLDocumentController connection inside a WorkIndicatorDialog and replaces lista_ on the
 * JavaFX thread.
 */
package belbezo.controller.anagrafiche;

import belbezo.classi.ColumnTableNazioneAccisa;

import com.jfoenix.controls.JFXTextField;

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
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabellaErroriTA28 implements Initializable {

    /**
     * Progress dialog of the running load; its end notification resets it to null.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    private TableView<ColumnTableNazioneAccisa> table;

    @FXML
    private TableColumn<ColumnTableNazioneAccisa, String> column_codice;

    @FXML
    private TableColumn<ColumnTableNazioneAccisa, String> column_descrizione;

    @FXML
    private TableColumn<ColumnTableNazioneAccisa, String> column_tipo;
    
    public ObservableList<ColumnTableNazioneAccisa> lista_ = FXCollections.observableArrayList();

    FilteredList<ColumnTableNazioneAccisa> filteredData = null;
    @FXML
    private JFXTextField editText_codice;
    @FXML
    private JFXTextField editText_descrizione;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        Platform.runLater(new Runnable() { //attendo che la form carichi tutti i componenti
            @Override
            public void run() {
                try {
                    // Deferred because refreshList needs table.getScene().getWindow(), which is
                    // available only once the table sits in a shown scene.
                    refreshList();
                } catch (Exception ex) {
                    Logger.getLogger(TabellaErroriTA28.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        filteredData = new FilteredList<>(lista_, p -> true);
        column_codice.setCellValueFactory(new PropertyValueFactory<>("column_aliquota"));
        column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_gradomin"));
        // The type column shows column_gradomax, which the description filter also searches.
        column_tipo.setCellValueFactory(new PropertyValueFactory<>("column_gradomax"));

        editText_codice.textProperty().addListener((observable, oldValue, newValue) -> {
            // A fresh lambda is set on each keystroke because FilteredList re-filters only when a
            // new predicate is set; the text values themselves are read inside matchFiltri.
            filteredData.setPredicate(person -> matchFiltri(person));
        });
        
        editText_descrizione.textProperty().addListener((observable, oldValue, newValue) -> {
            filteredData.setPredicate(person -> matchFiltri(person));
        });

        // Wrap the FilteredList in a SortedList. 
        SortedList<ColumnTableNazioneAccisa> sortedData = new SortedList<>(filteredData);

        // Bind the SortedList comparator to the TableView comparator.
        // 	  Otherwise, sorting the TableView would have no effect.
        sortedData.comparatorProperty().bind(table.comparatorProperty());

        // Add sorted (and filtered) data to the table.
        table.setItems(sortedData);

    }

    /**
     * Case-insensitive AND of both filters: a non-empty code must occur in column_aliquota, and a
     * non-empty description must occur in column_gradomin or column_gradomax. Example: code "1"
     * with description "dog" keeps a row with aliquota "A12" and gradomin "Dogana"; a row with
     * aliquota "B3" is dropped at the first check.
     */
    private boolean matchFiltri(ColumnTableNazioneAccisa person) {
        String codice = editText_codice.getText();
        if (codice != null && !codice.isEmpty()
                && !person.getColumn_aliquota().toLowerCase().contains(codice.toLowerCase())) {
            return false;
        }
        String descrizione = editText_descrizione.getText();
        // If filter text is empty, display all persons.
        if (descrizione == null || descrizione.isEmpty()) {
            return true;
        }
        String lowerCaseFilter = descrizione.toLowerCase();
        return person.getColumn_gradomin().toLowerCase().contains(lowerCaseFilter)
                || person.getColumn_gradomax().toLowerCase().contains(lowerCaseFilter);
    }

    private void refreshList() {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null && !wd.labelWord.equals("")) {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;
            table.refresh();
        });

        wd.exec("123", inputParam -> {
            // Created outside the try so the table is updated even when parsing fails; in that
            // case it holds the rows parsed before the error.
            List<ColumnTableNazioneAccisa> nuovaLista = new ArrayList<ColumnTableNazioneAccisa>();
            try {
                // Cleared so the end notification reports only errors from this load.
                wd.labelWord = "";
                List<String> tipoSQL = new ArrayList<String>();
                List<String> strSQL = new ArrayList<String>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
                List<Boolean> lastID = new ArrayList<Boolean>();
                String data_select = "";
                lastID.add(false);

                // SQL 
                String str = "SELECT codice,descrizione,tipo "
                        + " FROM belbezo_t_a28 "
                        + " ORDER BY codice DESC";

                strSQL.add(str);

                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                // Single-statement request: each parallel list holds one entry, and the whole is
                // serialized to JSON and sent with the "dbInteraction#@" prefix to
                // GLOBAL_IP:GLOBAL_PORT.
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                // An "#ERR:" reply leaves nuovaLista empty with no message set, so the table is
                // cleared without a toast.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.get("descrizione").toString();
                        String tipo = rec.get("tipo").toString();
                        nuovaLista.add(new ColumnTableNazioneAccisa("", null, null, descrizione, tipo, codice));
                    }
                }
            } catch (JSONException ex) {
                wd.labelWord = ex.getMessage();
            }
            // Runs for success, server error and JSON failure alike, always on the JavaFX thread
            // that owns the displayed list.
            Platform.runLater(() -> lista_.setAll(nuovaLista));
            return 1;
        });
    }

}
