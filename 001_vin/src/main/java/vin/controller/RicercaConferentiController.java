/*
 * Shows a modal picker whose table lists supplier records loaded from the server and lets the user
 * pick one. initialize binds the columns, installs the double-click selection handler, builds a
 * filtered and sorted view over lista driven by the search field, and then calls fillTable to load
 * the rows. A double-click copies the row into id, codice and descrizione and closes the window,
 * so the opener reads the getters after its wait ends; if the window closes without a choice, they
 * stay empty strings.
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

public class RicercaConferentiController implements Initializable {

    /**
     * Selection results read through the getters; each stays "" until a row is double-clicked.
     */
    String id="";
    String codice="";
    String descrizione="";

    @FXML
    private TableView<ColumnTableCodiceDescrizione> table;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, String> column_codice;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, String> column_descrizione;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, Integer> column_id;
    

    /**
     * Backing list for the table; fillTable clears and refills it, and the filtered and sorted
     * views over it pass the changes on to the table.
     */
    ObservableList<ColumnTableCodiceDescrizione> lista = FXCollections.observableArrayList();
    FilteredList<ColumnTableCodiceDescrizione> filteredData = null;

    @FXML
    private TextField editText_searcharticolo;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {

            // Each string names a row property, so "column_codice" is read through
            // getColumn_codice on every row.
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codice.setCellValueFactory(new PropertyValueFactory("column_codice"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory("column_descrizione"));
            

            table.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Only a double press of the primary button selects, and the null check
                    // ignores double-clicks that land on no row.
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                        ColumnTableCodiceDescrizione f = table.getSelectionModel().getSelectedItem();
                        if (f == null) {
                            return;
                        }
                        codice = f.getColumn_codice();
                        // Concatenating with "" turns the numeric id into text, so 42 becomes
                        // "42".
                        id = f.getColumn_id()+"";
                        descrizione = f.getColumn_descrizione();
                        // Closing the owning stage ends the opener's wait, and the opener then
                        // reads the getters.
                        Stage stage = (Stage) table.getScene().getWindow();
                        stage.close();
                    }
                }
            });

            /* *** RICERCA LISTA *** */
            filteredData = new FilteredList<>(lista, p -> true);
            // The predicate is replaced on every keystroke. Null or empty text shows every row.
            // Otherwise a row passes if its code or its description contains the text, ignoring
            // case, so "ab" matches the description "XAbY".
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredData.setPredicate(person -> {

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }

                    String lowerCaseFilter = newValue.toLowerCase();
                    if (person.getColumn_codice().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } else if (person.getColumn_descrizione().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } 
                    return false;
                });
            });

            // Wrapping the filtered list in a SortedList bound to the table comparator keeps
            // header-click sorting working on whatever rows the filter lets through.
            SortedList<ColumnTableCodiceDescrizione> sortedData = new SortedList<>(filteredData);
            sortedData.comparatorProperty().bind(table.comparatorProperty());
            table.setItems(sortedData);
            /* *** RICERCA LISTA *** */

            fillTable();

        } catch (JSONException ex) {
            // A JSONException from fillTable ends in an error alert, and the table stays empty or
            // only partly filled.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Sends a single select, restricted to the global company, sub-company and ICQRF values,
     * through makeStringJsonDB and the "dbInteraction#@" request, and turns each returned record
     * into a row.
     */
    private void fillTable() throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        // The parallel lists hold one entry per statement, so index 0 in each of them describes
        // this one select.
        lastID.add(false);

        lista.clear();

        // CARICO CONFERENTI
        String str = "SELECT a.id,a.cod_forn,b.rag_soc,b.nome,b.cognome FROM f_ana_fornitore AS a LEFT JOIN gen_ana_clifor AS b ON a.cod_forn=b.codice AND a.azienda=b.azienda ANd a.sotto_az=b.sotto_az  "
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'  ";
        
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // A reply containing "#ERR:" is shown as-is in an alert instead of being parsed.
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                // The try sits inside the loop, so a malformed record raises its own alert and is
                // skipped while the later records still load.
                try {

                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descr = ""; 
                    
                    String rag_soc = rec.getString("rag_soc");
                    String nome = rec.getString("nome");
                    String cognome = rec.getString("cognome");
                    // The row shows the company name when it has one and otherwise "nome cognome":
                    // rag_soc "" with nome "A" and cognome "B" gives "A B".
                    if(rag_soc.equals("")){
                        descr = nome + " "+ cognome;
                    }else{
                        descr = rag_soc;
                    }

                    lista.add(new ColumnTableCodiceDescrizione(rec.getInt("id"), rec.getString("cod_forn"), descr));

                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }

            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getID() {
        return id;
    }
}
