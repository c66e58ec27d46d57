/*
 * Lets the user search articles on the server by typing and returns the double-clicked one.
 * initialize sets up the columns, a double-click handler and a text listener. Each change to the
 * search text sends one mxSelectArti request with the trimmed text and the global company and
 * sub-company, then rebuilds lista from the JSON reply. A double-click copies the chosen row into
 * the str fields and closes the window, and the caller reads them through the getters. setSearch
 * lets the caller pre-fill the text, which runs the first search at once.
 */
package vin.controller;

import java.io.IOException;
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
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableSearchArticoloMexal;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

public class SearchArticoloComponenteController implements Initializable {

    String anno = "";
    String flag = "";
    String magazzino = "";
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    ToastFXMessages toast = new ToastFXMessages();
    Utility util;
    /**
     * Last raw server reply, overwritten by every search on non-blank text.
     */
    String data_select = "";

    /**
     * Created in initialize and reused; each search clears and refills this same list.
     */
    ObservableList<ColumnTableSearchArticoloMexal> lista = null;

    @FXML
    TableView<ColumnTableSearchArticoloMexal> table_art;
    @FXML
    TableColumn<ColumnTableSearchArticoloMexal, String> column_descrizione;
    @FXML
    TableColumn<ColumnTableSearchArticoloMexal, String> column_codice;
    @FXML
    TableColumn<ColumnTableSearchArticoloMexal, String> column_iva;
    @FXML
    TableColumn<ColumnTableSearchArticoloMexal, String> column_um;
    @FXML
    TableColumn<ColumnTableSearchArticoloMexal, String> column_codalt;

    @FXML
    TextField editText_searcharticolo;

    /**
     * Selection results; they stay "" until a row is double-clicked.
     */
    String strCodice = "", strDescrizione = "", strID = "";
    String strIva = "", strUm = "", strCodAlt = "";

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The IOException caught below comes from the setup in this block, not from the listener,
        // which runs later; a failure while building util leaves the columns and handlers unset.
        try {
            /**
             * inizializza l'utility
             */
            util = new Utility();

            lista = FXCollections.observableArrayList();

            // Each column reads the property of the same name from ColumnTableSearchArticoloMexal,
            // found by name at runtime.
            column_descrizione.setCellValueFactory(
                    new PropertyValueFactory<>("column_descrizione"));

            column_codice.setCellValueFactory(
                    new PropertyValueFactory<>("column_codice"));

            column_iva.setCellValueFactory(
                    new PropertyValueFactory<>("column_iva"));
            
            column_um.setCellValueFactory(
                    new PropertyValueFactory<>("column_um"));
            
            column_codalt.setCellValueFactory(
                    new PropertyValueFactory<>("column_codalt"));


            /**
             * doppio click: seleziona l'articolo e chiude la finestra
             */
            table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
                // Fires on mouse press, so a click count of 2 marks the second press of a
                // double-click. The null check ignores a double-click when no row is selected, for
                // example on an empty table.
                @Override
                public void handle(MouseEvent e) {
                    ColumnTableSearchArticoloMexal f = table_art.getSelectionModel().getSelectedItem();
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2 && f != null) {
                        strCodice = f.getColumn_codice();
                        strDescrizione = f.getColumn_descrizione();
                        strIva = f.getColumn_iva();
                        strUm = f.getColumn_um();
                        strCodAlt = f.getColumn_codalt();

                        // Closing the stage hands control back to whoever opened the dialog; the
                        // copied values stay in the fields.
                        Stage stage = (Stage) table_art.getScene().getWindow();
                        stage.close();
                    }
                }
            });

            /**
             * imposta il listener
             */
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                // Reads the field rather than newValue and trims it, so "  A10 " is sent as "A10"
                // and text made only of spaces counts as blank.
                String codart = editText_searcharticolo.getText().trim();
                if (!codart.equals("")) {
                    // Fields are joined with #@ in this order: command, search text, company,
                    // sub-company. The call returns the reply as a string before the listener goes
                    // on, so every keystroke waits for one round trip.
                    data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "mxSelectArti#@" + codart.trim() + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ);

                    // On an error reply lista is not cleared, so the previous results stay on
                    // screen behind the alert.
                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                        lista.clear();

                        for (int i = 0; i < arrayJson.length(); i++) {
                            JSONObject rec;
                            try {
                                rec = arrayJson.getJSONObject(i);

                                // iva is read as a number and turned into text, so a value of 22
                                // shows as "22.0".
                                lista.add(new ColumnTableSearchArticoloMexal(rec.getString("descrizione"), rec.getString("codice"), String.valueOf(rec.getDouble("iva")), rec.getString("um"), rec.getString("cod_alt")));
                            } catch (JSONException ex) {
                                // A record with a missing or wrongly typed field is logged and
                                // skipped; the other rows still load.
                                Logger.getLogger(SearchArticoloComponenteController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }

                        table_art.setItems(lista);
                    } else {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                    }
                } else {
                    // Blank text empties the table without contacting the server.
                    lista.clear();
                    table_art.setItems(lista);
                }
            });

        } catch (IOException ex) {
            Logger.getLogger(SearchArticoloComponenteController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Returns the value from the last double-click; the caller reads it after the window closes.
     */
    public String getCodice() {
        return strCodice;

    }

    public String getIva() {
        return strIva;
    }

    public String getUm() {
        return strUm;
    }

    public String getCodAlt() {
        return strCodAlt;
    }

    public String getDesString() {
        return strDescrizione;
    }

    public String getID() {
        return strID;
    }

    /**
     * Must run after initialize because it relies on the listener: setting the text fires a search
     * at once. val must not be null, because its length puts the caret at the end so the user
     * keeps typing after the pre-filled text.
     */
    public void setSearch(String val) {
        editText_searcharticolo.setText(val);
        editText_searcharticolo.requestFocus();
        editText_searcharticolo.positionCaret(val.length());

    }
}
