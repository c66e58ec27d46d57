/*
 * Shows the product rows of one IE815 header in a table and lets the user pick one, keeping the
 * chosen row's progressivo for the caller to read. The caller sets the header id, and the rows are
 * fetched from the server once initialization has finished. The rows go into lista_table, which is
 * wrapped by a FilteredList and then by a SortedList bound to the table's sort order, so reloading
 * or filtering updates the view without resetting the table's items. Four text fields each act as
 * a case-insensitive substring filter on one column, and a row shows only when it matches every
 * non-empty field. Closing through the icon leaves progressivo unchanged, while the save button
 * records the selected row and closes the window.
 */
package belbezo.controller;

import belbezo.classi.ColumnRicercaDAAie815Prodotti;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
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
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.controller.FXMLDocumentController;

public class FinestraRicercaDAAie815ProdottiController implements Initializable {

    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private TableView<ColumnRicercaDAAie815Prodotti> table;
    @FXML
    private TableColumn<ColumnRicercaDAAie815Prodotti, String> column_id;
    @FXML
    private TableColumn<ColumnRicercaDAAie815Prodotti, String> column_numero;
    @FXML
    private TableColumn<ColumnRicercaDAAie815Prodotti, String> column_cpa;
    @FXML
    private TableColumn<ColumnRicercaDAAie815Prodotti, String> column_prodotto;
    @FXML
    private TableColumn<ColumnRicercaDAAie815Prodotti, String> column_codicenc;
    @FXML
    private TableColumn<ColumnRicercaDAAie815Prodotti, String> column_aliquota;
    @FXML
    private TableColumn<ColumnRicercaDAAie815Prodotti, String> column_qta;
    @FXML
    private TextField editText_numero;
    @FXML
    private TextField editText_cpa;
    @FXML
    private TextField editText_prodotto;
    @FXML
    private TextField editText_codicenc;

    @FXML
    private JFXButton btn_salva;

    /**
     * Backing list filled by refreshList; the table never holds it directly but sees it through
     * filteredData and the sorted wrapper built in initialize.
     */
    ObservableList<ColumnRicercaDAAie815Prodotti> lista_table = FXCollections.observableArrayList();
    /**
     * Wraps lista_table; its predicate is replaced each time any of the four filter fields is
     * edited.
     */
    FilteredList<ColumnRicercaDAAie815Prodotti> filteredData = null;
    /**
     * Header id that selects the rows; set by setId_ie815 and read by the deferred refreshList
     * call.
     */
    String id_ie815 = "";
    /**
     * Result for the caller: stays "0" unless btnSalva runs with a row selected.
     */
    String progressivo = "0";

    public AnchorPane getParent() {
        return parent;
    }

    public void setId_ie815(String id_ie815) {
        this.id_ie815 = id_ie815;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        column_aliquota.setCellValueFactory(new PropertyValueFactory<>("column_aliquota"));
        column_codicenc.setCellValueFactory(new PropertyValueFactory<>("column_codicenc"));
        column_cpa.setCellValueFactory(new PropertyValueFactory<>("column_cpa"));
        column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        // The numero column shows the row's progressivo value, looked up through the
        // column_progressivo property of each row object.
        column_numero.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
        column_prodotto.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
        column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));

        // Deferred to a later turn of the JavaFX thread: initialize runs during FXML loading, so
        // deferring gives the caller a chance to call setId_ie815 after loading and before the
        // query reads id_ie815.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshList(id_ie815);
                } catch (JSONException ex) {
                    // A JSON failure is only logged, and the table keeps whatever rows were added
                    // before it.
                    Logger.getLogger(FinestraRicercaDAAie815ProdottiController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // Starts with a predicate that accepts every row, so all loaded rows show until a filter
        // field is edited.
        filteredData = new FilteredList<>(lista_table, p -> true);
        // Each of the four listeners installs a new predicate: the row must contain the edited
        // field's new text and then pass matchesAll, which rechecks all four fields against their
        // current text. Example: codicenc "22" and cpa "ab" show only rows whose codice NC
        // contains "22" and whose CPA contains "AB" in any case.
        editText_codicenc.textProperty().addListener((observable, oldValue, newValue) -> {
            filteredData.setPredicate(person -> {

                // An emptied field adds no condition of its own, but the other fields still filter
                // through matchesAll.
                if (newValue == null || newValue.isEmpty()) {
                    return matchesAll(person);
                }

                String lowerCaseFilter = newValue.toLowerCase();

                if (person.getColumn_codicenc().toLowerCase().contains(lowerCaseFilter)) {
                    return matchesAll(person);
                }
                return false;
            });

        });
        editText_cpa.textProperty().addListener((observable, oldValue, newValue) -> {
            filteredData.setPredicate(person -> {

                if (newValue == null || newValue.isEmpty()) {
                    return matchesAll(person);
                }

                String lowerCaseFilter = newValue.toLowerCase();

                if (person.getColumn_cpa().toLowerCase().contains(lowerCaseFilter)) {
                    return matchesAll(person);
                }
                return false;
            });

        });
        editText_numero.textProperty().addListener((observable, oldValue, newValue) -> {
            filteredData.setPredicate(person -> {

                if (newValue == null || newValue.isEmpty()) {
                    return matchesAll(person);
                }

                String lowerCaseFilter = newValue.toLowerCase();

                if (person.getColumn_progressivo().toLowerCase().contains(lowerCaseFilter)) {
                    return matchesAll(person);
                }
                return false;
            });

        });
        editText_prodotto.textProperty().addListener((observable, oldValue, newValue) -> {
            filteredData.setPredicate(person -> {

                if (newValue == null || newValue.isEmpty()) {
                    return matchesAll(person);
                }

                String lowerCaseFilter = newValue.toLowerCase();

                if (person.getColumn_prodotto().toLowerCase().contains(lowerCaseFilter)) {
                    return matchesAll(person);
                }
                return false;
            });

        });
        // Binding to the table's comparator makes column-header clicks sort only the filtered
        // rows; because the table gets this sorted view, clearing and refilling lista_table
        // reaches it through both wrappers.
        SortedList<ColumnRicercaDAAie815Prodotti> sortedData = new SortedList<>(filteredData);
        sortedData.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedData);

    }

    /**
     * A row passes only when every non-empty filter field occurs in its matching column; every
     * listener calls this so that editing one field keeps the others in force.
     */
    private boolean matchesAll(ColumnRicercaDAAie815Prodotti person) {
        return matchesField(editText_codicenc.getText(), person.getColumn_codicenc())
                && matchesField(editText_cpa.getText(), person.getColumn_cpa())
                && matchesField(editText_numero.getText(), person.getColumn_progressivo())
                && matchesField(editText_prodotto.getText(), person.getColumn_prodotto());
    }

    /**
     * A null or empty filter accepts anything; otherwise this is a case-insensitive substring
     * test, so "ab" matches "xAbY". value must be non-null, since toLowerCase is called on it.
     */
    private boolean matchesField(String filter, String value) {
        return filter == null || filter.isEmpty() || value.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * Runs one SELECT through the shared server connection and rebuilds lista_table from the
     * returned JSON array. The lists passed to makeStringJsonDB are parallel, with one entry each
     * for the single statement.
     */
    private void refreshList(String id) throws JSONException {

        // preparo la chiamata per server
        java.util.List<String> tipoSQL = new ArrayList<>();
        java.util.List<String> strSQL = new ArrayList<>();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        java.util.List<Boolean> lastID = new ArrayList<>();
        String str;
        String data_select = "";

        lastID.add(false);
        // Cleared before the request so that a reload replaces rows instead of appending them; if
        // the reply carries "#ERR:", the table stays empty.
        lista_table.clear();
        str = "SELECT id,cpa,codice_nc,quantita,accisa,codice_prodotto,progressivo FROM a_corpo_ie815  WHERE id_testata=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // The request text is "dbInteraction#@" followed by the JSON payload; the reply is checked
        // for the "#ERR:" marker before parsing.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // Local variable, separate from the progressivo field that the caller reads.
                String progressivo = rec.get("progressivo").toString();
                String cpa = rec.get("cpa").toString();
                String codice_nc = rec.get("codice_nc").toString();
                String quantita = rec.get("quantita").toString();
                String aliquota = rec.get("accisa").toString();
                String codice_prodotto = rec.get("codice_prodotto").toString();
                String ids = rec.get("id").toString();
                // Every value is kept as text via toString, including quantita and accisa; accisa
                // fills the aliquota column.
                lista_table.add(new ColumnRicercaDAAie815Prodotti(ids, progressivo, cpa, codice_prodotto, codice_nc, aliquota, quantita));
            }
        }

    }

    @FXML
    private void btnClose(MouseEvent event) {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    public String getProgressivo() {
        return progressivo;
    }

    @FXML
    private void btnSalva(ActionEvent event) {
        ColumnRicercaDAAie815Prodotti oper = table.getSelectionModel().getSelectedItem();
        // With no row selected, the click does nothing and the window stays open.
        if (oper != null) {
            progressivo = oper.getColumn_progressivo();
            Stage stage = (Stage) btn_close.getScene().getWindow();
            stage.close();
        }
    }

}
