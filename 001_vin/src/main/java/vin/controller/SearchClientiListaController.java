/*
 * Lets the user pick clients from a searchable, sortable table in a dialog by ticking a checkbox
 * on each wanted row. fillTable loads client rows for a company and sub-company from the remote
 * database service into lista. The table never shows lista directly: it shows a FilteredList
 * narrowed by the search box, wrapped in a SortedList that follows the table's column sorting.
 * Ticking a checkbox writes the flag back onto the row object. After the dialog closes, getLista
 * returns every ticked row.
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
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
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

import vin.Class.ColumnTableClienti;
import vin.Class.EditingCellBoolean;

/**
 * FXML Controller class
 *
 */
public class SearchClientiListaController implements Initializable {

    String id = "";
    String codice = "";
    String descrizione = "";
    String provinciaIstat = "";
    String comuneIstat = "";
    String statoIstat = "";
    String tipo = "";
    String cap = "";
    String indirizzo = "";
    String nome = "";
    String cognome = "";
    String rag_soc = "";
    String stato = "";
    String codFisc = "";
    String pIva = "";
    String icqrf = "";

    /**
     * Master list of every row loaded by fillTable; the table shows a filtered and sorted view of
     * it, while getLista reads this list directly.
     */
    ObservableList<ColumnTableClienti> lista = FXCollections.observableArrayList();

    /**
     * Live view of lista that starts with an always-true predicate, so every row shows until the
     * user types in the search box.
     */
    FilteredList<ColumnTableClienti> filteredData = null;
    
    @FXML
    private TextField editText_searcharticolo;
    @FXML
    private TableView<ColumnTableClienti> table_art;
    @FXML
    private TableColumn<ColumnTableClienti, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_codice;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_descrizione;
    
    @FXML
    private TableColumn<ColumnTableClienti, String> column_ragsoc;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_nome;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_cognome;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_piva;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_codfisc;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_paeseiso;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_istat;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_tipo;
     @FXML
    private TableColumn<ColumnTableClienti, Boolean> column_invio;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // Each PropertyValueFactory looks up a property or getter on ColumnTableClienti by the
            // given name, so "column_codice" is read through getColumn_codice; a misspelled name
            // gives empty cells instead of an error.
            column_codice.setCellValueFactory(new PropertyValueFactory("column_codice"));
            column_codfisc.setCellValueFactory(new PropertyValueFactory("column_codfisc"));
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_cognome.setCellValueFactory(new PropertyValueFactory("column_cognome"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory("column_descrizione"));
            column_istat.setCellValueFactory(new PropertyValueFactory("column_istat"));
            column_nome.setCellValueFactory(new PropertyValueFactory("column_nome"));
            column_paeseiso.setCellValueFactory(new PropertyValueFactory("column_paeseiso"));
            column_piva.setCellValueFactory(new PropertyValueFactory("column_piva"));
            column_ragsoc.setCellValueFactory(new PropertyValueFactory("column_ragsoc"));
            column_tipo.setCellValueFactory(new PropertyValueFactory("column_tipo"));
            column_invio.setCellValueFactory(new PropertyValueFactory("column_invio"));
            
            // Each cell of the send column is drawn with EditingCellBoolean, which provides the
            // editable boolean cell that the commit handler below depends on.
            Callback<TableColumn<ColumnTableClienti, Boolean>, TableCell<ColumnTableClienti, Boolean>> invioflag =
                    new Callback<TableColumn<ColumnTableClienti, Boolean>, TableCell<ColumnTableClienti, Boolean>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellBoolean();
                        }
                    };

       
            column_invio.setCellFactory(invioflag);
            // getItems() returns the sorted, filtered view, so the row index is a visible
            // position; the object found there is the same instance held in lista, so the new flag
            // reaches the master list and getLista.
            column_invio.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTableClienti, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTableClienti, Boolean> t) {
                            t.getTableView().getItems().get(
                                    t.getTablePosition().getRow())
                            .setColumn_invio(t.getNewValue());
                         
                        }
                    }
            );
            
            //Populate table
            filteredData = new FilteredList<>(lista, p -> true);
            // Set the filter Predicate whenever the filter changes.
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                // A new predicate is built on each text change and captures newValue, so the view
                // always reflects the current search text.
                filteredData.setPredicate(person -> {
                    
                    // If filter text is empty, display all persons.
                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    
                    // Compare code, first name and last name of every person with filter text.
                    String lowerCaseFilter = newValue.toLowerCase();
                    
                    // The match is a case-insensitive substring test on code, then first name,
                    // then last name; for example, typing "ros" matches a code "ROSSI01".
                    if (person.getColumn_codice().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches code.
                    } else if (person.getColumn_nome().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches first name.
                    } else if (person.getColumn_cognome().toLowerCase().contains(lowerCaseFilter)) {
                        return true; // Filter matches last name.
                    }else {
                        return false; // Does not match.
                    }
                });
            });
            
            // 3. Wrap the FilteredList in a SortedList.
            SortedList<ColumnTableClienti> sortedData = new SortedList<>(filteredData);
            // 4. Bind the SortedList comparator to the TableView comparator.
            sortedData.comparatorProperty().bind(table_art.comparatorProperty());
            // 5. Add sorted (and filtered) data to the table.
            table_art.setItems(sortedData);

        } catch (Exception ex) {
            // Any exception during setup is shown as an error dialog rather than thrown, so the
            // window can still open with the table partly configured.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Builds a new list of the rows whose send flag is ticked, in load order, taken from the full
     * list rather than the filtered view.
     */
    public List<ColumnTableClienti> getLista() {
        List<ColumnTableClienti> res = new ArrayList<>();
        for (int i = 0; i < lista.size(); i++) {
            // Because this reads lista, rows ticked earlier but hidden by the current search text
            // are still returned.
            if (lista.get(i).getColumn_invio()) {
                res.add(lista.get(i));
            }
        }
        return res;
    }

    /**
     * Only closes the window; the ticked rows stay in lista, so the caller can still read them
     * through getLista after the close.
     */
    @FXML
    void btnSeleziona(ActionEvent event) {
        Stage stage = (Stage) table_art.getScene().getWindow();
        stage.close();
    }

    /**
     * Replaces the table contents with the clients of the given company and sub-company,
     * optionally narrowed by type. The query goes through the shared request helpers, and any
     * server error is shown to the user instead of being thrown.
     */
    public void fillTable(String tipo, String azienda, String sotto_az) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        // Each of the three per-statement lists (lastID, tipoSQL and lenghtBidimensionalArray)
        // holds exactly one entry, matching the single SELECT sent.
        lastID.add(false);

        // Clearing first makes a repeat call replace rows rather than append them; the filtered
        // view updates at once.
        lista.clear();

        String sql = "SELECT id,codice,rag_soc,cognome,nome,p_iva,paese_iso,cod_istat_prov_comume,cod_fisc,tipo,indirizzo,cap,stato,"
                + "IFNULL(icqrfsogg,'') AS icqrfsogg "
                + "FROM gen_ana_clifor WHERE azienda='"+escapeSqlLiteral(azienda)+"' AND sotto_az='"+escapeSqlLiteral(sotto_az)+"' ";
        
        // tipo must not be null, since equals is called on it; an empty string adds no type
        // condition and loads every type.
        if (!tipo.equals("")) {
            sql += " AND tipo='" + escapeSqlLiteral(tipo) + "' ";
        }
                 
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        // Packs the statement lists into the JSON request body.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        // The "dbInteraction#@" prefix goes in front of the JSON, and the reply comes back as a
        // string.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // A reply containing "#ERR:" counts as a failure; its whole text is shown to the user and
        // the list stays empty.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0, c = arrayJson.length(); i < c; i++) {
                // Each record is parsed in its own try, so a missing or mistyped field shows an
                // alert for that row and the loop goes on with the rest.
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista.add(new ColumnTableClienti(false,rec.getInt("id"), rec.getString("codice"), "", rec.getString("rag_soc"), rec.getString("nome"), rec.getString("cognome"), rec.getString("p_iva"), rec.getString("cod_fisc"), rec.getString("paese_iso"), rec.getString("cod_istat_prov_comume"), rec.getString("tipo"), rec.getString("indirizzo"), rec.getString("cap"), rec.getString("stato"),rec.getString("icqrfsogg"), false, false, false, false, "", "", "", "", "", ""));
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Doubles backslashes, then doubles single quotes, so the value can sit inside a quoted
     * literal; for example, O'Brien becomes O''Brien and a\b becomes a\\b.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            // Once placed between the caller's quotes, null becomes the text 'null' rather than
            // SQL NULL.
            return "null";
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

}
