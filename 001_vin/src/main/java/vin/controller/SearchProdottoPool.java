/*
 * Product picker window. Each change to the search field re-runs Ricerca.giacenzaVino with the
 * stored ander and valgia conditions and refills the bound table. A primary double click copies
 * the selected row into the return strings and closes the stage. setSearch stores the conditions
 * before it changes the text, because the text listener reads them as soon as the text changes.
 */
package vin.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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

import vin.Class.ColumnTableSearchProdotto;
import vin.Class.Ricerca;

/**
 * ricerca prodotti vino delle stampe: the caller presets the text with setSearch, waits for the
 * window to close and reads the chosen product through the getters ("" until a row is
 * double-clicked).
 */
public class SearchProdottoPool implements Initializable {

    /**
     * Source of the stock rows that search() loads; one instance serves every query of this
     * window.
     */
    Ricerca ricerca = new Ricerca();
    /**
     * The table's backing list, attached at initialize. Clearing it or adding to it updates the
     * table directly.
     */
    ObservableList<ColumnTableSearchProdotto> lista = FXCollections.observableArrayList();

    @FXML
    TableView<ColumnTableSearchProdotto> table_art;
    @FXML
    TableColumn<ColumnTableSearchProdotto, String> column_codice;
    @FXML
    TableColumn<ColumnTableSearchProdotto, String> column_descrizione;
    @FXML
    TableColumn<ColumnTableSearchProdotto, String> column_giacenza;
    @FXML
    TextField editText_searcharticolo;

    // campi di ritorno
    String strCodice = "";
    String strDescrizione = "";
    String atto_cert = "";
    String strAnnata = "";
    String capacita = "";
    String strID = "";
    /**
     * ander and valgia are query conditions, not return values. They keep the values from the last
     * setSearch and apply to every later keystroke.
     */
    String ander = "";
    String valgia = "";

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // PropertyValueFactory resolves each name by reflection to a column_xxxProperty() method
        // or a getColumn_xxx() getter on the row class. A name matching neither leaves that column
        // blank.
        column_codice.setCellValueFactory(new PropertyValueFactory("column_codice"));
        column_descrizione.setCellValueFactory(new PropertyValueFactory("column_descrizione"));
        column_giacenza.setCellValueFactory(new PropertyValueFactory("column_giacenza"));

        table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent e) {
                // The handler runs on press, so the first press only selects the row. The second
                // press of a primary double click (click count 2) takes the selection.
                if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                    ColumnTableSearchProdotto f = table_art.getSelectionModel().getSelectedItem();
                    // A double press on an empty area or header has no selected item. Returning
                    // here keeps the return fields as they were and leaves the window open.
                    if (f == null) {
                        return;
                    }
                    strCodice = f.getColumn_codice();
                    strDescrizione = f.getColumn_descrizione();
                    atto_cert = f.getAtto_cert();
                    strAnnata = f.getAnno();
                    // Concatenating with "" turns the numeric values of the row into text for the
                    // String getters.
                    capacita = "" + f.getCapacita();
                    strID = "" + f.getColumn_id();
                    // Closing the stage is what lets a caller waiting on the window read the
                    // getters.
                    Stage stage = (Stage) table_art.getScene().getWindow();
                    stage.close();
                }
            }
        });
        table_art.setItems(lista);

        // A text property listener fires only when the value actually changes, so every typed or
        // deleted character triggers a new query.
        editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
            search(newValue.trim());
        });
    }

    /**
     * val: the text typed so far; ander: extra SQL condition on the products (" AND ..."); valgia:
     * condition on the stock litres ("" for none). ander and valgia are kept before setText, whose
     * listener queries with them.
     */
    public void setSearch(String val, String ander, String valgia) {
        this.ander = ander;
        this.valgia = valgia;
        // setText with the text already in the field fires no change event. The query is therefore
        // run directly here. For example, if the field holds "MER" and val is "MER", search("MER")
        // runs once from here. With a different val, the listener runs it instead.
        if (editText_searcharticolo.getText().equals(val)) {
            search(val.trim());
        }
        editText_searcharticolo.setText(val);
        editText_searcharticolo.requestFocus();
        // Moves the caret after the preset text so typing continues at the end. For val "MER" the
        // caret goes to position 3.
        editText_searcharticolo.positionCaret(val.length());
    }

    private void search(String val) {
        try {
            JSONArray arrayJson = ricerca.giacenzaVino(val, ander, valgia, false);
            // A null result returns before clear(), so the rows of the previous query stay on
            // screen.
            if (arrayJson == null) {
                return;
            }
            lista.clear();
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // Each JSON record becomes one row, with 0 and 0.0 in two numeric slots. litri is
                // read with get().toString() so it becomes text whether it is stored as a number
                // or a string. The literal text "null" is removed from cod_prod_mx.
                lista.add(new ColumnTableSearchProdotto(0, rec.getString("descrizione"),
                        rec.getString("codice"),
                        rec.getString("sian_cod_stato_fisico"),
                        rec.getString("sian_atto_certificato"),
                        rec.getString("sian_annata"),
                        0.0,
                        rec.getString("sian_cat_prodotto"),
                        rec.get("litri").toString(),
                        rec.getString("cod_prod_mx").replace("null", ""),
                        rec.getDouble("sian_volume_nominale"),
                        rec.getInt("cancellato")));
            }
        } catch (JSONException ex) {
            // A missing key or a value of the wrong type throws here. The rows added before the
            // failing record stay in the list, and the message is shown in an error alert.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    public String getCodice() {
        return strCodice;
    }

    public String getDesString() {
        return strDescrizione;
    }

    public String getAttoCert() {
        return atto_cert;
    }

    public String getAnno() {
        return strAnnata;
    }

    public String getCapacita() {
        return capacita;
    }

    public String getID() {
        return strID;
    }
}
