/*
 * A pick-a-product window for wine stock. Each change to the search field sends the trimmed text
 * to Ricerca.giacenzaVino and rebuilds the list that backs the table. A primary-button
 * double-click copies the selected row's fields into the return fields and closes the stage. The
 * getters expose those values, and until a row is chosen they return their initial defaults.
 * setSearch stores the ander and valgia filters, and every later query uses whatever it last
 * stored.
 */
package vin.controller;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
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
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

/**
 * ricerca prodotti vino
 */
public class SearchProdottoController implements Initializable {

    String anno = "";
    String flag = "";
    String magazzino = "";
    Ricerca ricerca = new Ricerca();
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    ToastFXMessages toast = new ToastFXMessages();
    Utility util;
    String data_select = "";
    /**
     * Starts null and is created in initialize. The same instance stays bound to the table, so
     * clearing it or adding to it updates the view directly.
     */
    ObservableList<ColumnTableSearchProdotto> lista = null;

    String equ = "";
    @FXML
    TableView<ColumnTableSearchProdotto> table_art;
    @FXML
    TableColumn<ColumnTableSearchProdotto, String> column_descrizione;
    @FXML
    TableColumn<ColumnTableSearchProdotto, String> column_codice;
    @FXML
    TableColumn<ColumnTableSearchProdotto, String> column_codice_mx;
    @FXML
    TableColumn<ColumnTableSearchProdotto, Double> column_giacenza;
    @FXML
    TextField editText_searcharticolo;
    @FXML
    CheckBox chk_mexal;

    // campi di ritorno
    String strCodice = "";
    String strCodiceMX = "";
    String strDescrizione = "";
    String strID = "";
    String cod_stato_fisico = "";
    String atto_cert = "";
    String strAnnata = "";
    Double capacita = 0.0;
    String categoria = "";
    /**
     * ander and valgia are passed unchanged to every giacenzaVino call. They stay empty strings
     * until setSearch sets them.
     */
    String ander = "";
    String valgia = "";

    /**
     * Runs after the FXML fields are injected, so the columns and handlers can be wired here.
     */
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // The Utility constructor is the only call in this try that can throw the IOException
            // handled below. If it throws, none of the table wiring after it runs.
            util = new Utility();
            lista = FXCollections.observableArrayList();
            // The Mexal checkbox is hidden here, and search always passes false for that option.
            chk_mexal.setVisible(false);
            // PropertyValueFactory finds the row's value by reflection using this name, so each
            // string must match a property of ColumnTableSearchProdotto.
            column_descrizione.setCellValueFactory(new PropertyValueFactory("column_descrizione"));
            column_codice.setCellValueFactory(new PropertyValueFactory("column_codice"));
            column_codice_mx.setCellValueFactory(new PropertyValueFactory("column_codice_mx"));
            column_giacenza.setCellValueFactory(new PropertyValueFactory("column_giacenza"));

            table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {

                    // Only a primary-button press with a click count of 2 counts as a choice. The
                    // row is copied into the return fields before the stage closes, so the getters
                    // hold it afterwards.
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                        ColumnTableSearchProdotto f = table_art.getSelectionModel().getSelectedItem();
                        strCodice = f.getColumn_codice();
                        strID = "" + f.getColumn_id();
                        strAnnata = f.getAnno();
                        strDescrizione = f.getColumn_descrizione();
                        atto_cert = f.getAtto_cert();
                        cod_stato_fisico = f.getColumn_stato_fisico();
                        capacita = f.getCapacita();
                        categoria = f.getCategoriaProdotto();
                        strCodiceMX = f.getColumn_codice_mx();
                        // The stage is reached through the table's scene, so no window reference
                        // needs to be kept.
                        Stage stage = (Stage) table_art.getScene().getWindow();
                        stage.close();
                    }
                }
            });
            table_art.setItems(lista);
            // Every text change, including one made by setSearch, starts a new query with the
            // trimmed text. An empty or whitespace-only field clears the list instead of querying.
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                String codart = editText_searcharticolo.getText().trim();
                if (!codart.equals("")) {
                    try {
                        search(codart);
                    } catch (Exception ex) {
                        // Any exception from search, including one a single row causes outside
                        // JSON parsing, ends in this generic error alert.
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "" + data_select);
                    }
                } else {
                    lista.clear();
                    table_art.setItems(lista);
                }
            });

        } catch (IOException ex) {
            Logger.getLogger(SearchProdottoController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public String getCodice() {
        return strCodice;
    }

    public String getCodiceMX() {
        return strCodiceMX;
    }

    public Double getCapacita() {
        return capacita;
    }

    public String getAnno() {
        return strAnnata;
    }

    public String getCategoriaProd() {
        return categoria;
    }

    public String getDesString() {
        return strDescrizione;
    }

    public String getAttoCert() {
        return atto_cert;
    }

    public String getStatoFisico() {
        return cod_stato_fisico;
    }

    public String getID() {
        return strID;
    }

    /**
     * The filters are stored before setText because setText fires the text listener, which queries
     * at once with them. The listener fires only if val differs from the current text. val must be
     * non-null, since its length sets the caret at the end. The final search("") runs one more
     * query with empty text, and its result replaces what the listener loaded.
     */
    public void setSearch(String val, String ander, String valgia) {
        try {
            this.ander = ander;
            this.valgia = valgia;
            editText_searcharticolo.setText(val);
            editText_searcharticolo.requestFocus();
            editText_searcharticolo.positionCaret(val.length());
            search("");
        } catch (JSONException ex) {
            Logger.getLogger(SearchProdottoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * A null result leaves the previous rows in place. Otherwise the list is cleared and refilled
     * from the array in order.
     */
    private void search(String val) throws JSONException {
        JSONArray arrayJson = null;

        arrayJson = ricerca.giacenzaVino(val, ander, valgia, false);
        if (arrayJson != null) {

            lista.clear();

            for (int i = 0; i < arrayJson.length(); i++) {
                try {

                    JSONObject rec = arrayJson.getJSONObject(i);
                    // get(...).toString() accepts both numeric and string JSON values. An empty
                    // string keeps zero, which prints as "0". Other values are rounded half-up to
                    // five decimals, so "12.345678" becomes 12.34568 and "3" becomes 3.00000. Text
                    // that is not a number throws NumberFormatException, which the per-row catch
                    // does not handle.
                    String litri = rec.get("litri").toString();
                    BigDecimal litris = new BigDecimal(0);
                    if (!litri.equals("")) {
                        litris = new BigDecimal(litri).setScale(5, RoundingMode.HALF_UP);
                    }
                    String litrie = litris.toString();
                    // Any JSONException here, such as a missing key, skips only this row after an
                    // alert. Every occurrence of the text "null" is removed from cod_prod_mx.
                    lista.add(new ColumnTableSearchProdotto(0, rec.getString("descrizione"),
                            rec.getString("codice"),
                            rec.getString("sian_cod_stato_fisico"),
                            rec.getString("sian_atto_certificato"),
                            rec.getString("sian_annata"),
                            0.0,
                            rec.getString("sian_cat_prodotto"),
                            litrie,
                            rec.getString("cod_prod_mx").replace("null", ""),
                            rec.getDouble("sian_volume_nominale"),
                            rec.getInt("cancellato")
                    ));

                } catch (JSONException ex) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "" + ex.toString());
                }
            }
            // Forces the visible cells to redraw after the list has been rebuilt.
            table_art.refresh();
        }
    }

    public void setEqu(String val) {
        equ = val;
    }

}
