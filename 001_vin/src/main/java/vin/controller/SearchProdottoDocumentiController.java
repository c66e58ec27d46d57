/*
 * A pick-a-product window for documents. Each text change queries Ricerca.giacenzaVinoPerMexal
 * with the trimmed text, the stored ander filter and the Mexal checkbox state, then rebuilds the
 * list shown in the table. Rows carry the fixed amount "0" and cod_prod_mx as received. A
 * primary-button double-click on a selected row copies it into the return fields read by the
 * getters and closes the stage. setSearch stores ander and then sets the text, and setting the
 * text itself fires the query.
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
import vin.Class.ColumnTableSearchTipoVino;
import vin.Class.Ricerca;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

/**
 * ricerca prodotti vino
 */
public class SearchProdottoDocumentiController implements Initializable {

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
     * Created in initialize. The same list is cleared and refilled by every query and passed to
     * the table again each time.
     */
    ObservableList<ColumnTableSearchProdotto> lista = null;

    String equ = "";
    @FXML
    TableView<ColumnTableSearchProdotto> table_art;
    @FXML
    TableColumn<ColumnTableSearchTipoVino, String> column_descrizione;
    @FXML
    TableColumn<ColumnTableSearchTipoVino, String> column_codice;
    @FXML
    TableColumn<ColumnTableSearchTipoVino, String> column_codice_mx;
    @FXML
    TableColumn<ColumnTableSearchTipoVino, Double> column_giacenza;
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
     * ander is the filter passed to giacenzaVinoPerMexal. It stays an empty string until setSearch
     * sets it.
     */
    String ander = "";
    String valgia = "";

   public void initialize(URL url, ResourceBundle rb) {
        try {
            // The Utility constructor is the call here that can throw the handled IOException. If
            // it throws, the column and listener setup is skipped.
            util = new Utility();
            lista = FXCollections.observableArrayList();
            column_descrizione.setCellValueFactory(new PropertyValueFactory("column_descrizione"));
            column_codice.setCellValueFactory(new PropertyValueFactory("column_codice"));
            column_codice_mx.setCellValueFactory(new PropertyValueFactory("column_codice_mx"));
            column_giacenza.setCellValueFactory(new PropertyValueFactory("column_giacenza"));

            table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {

                    // The selection is read before the click test, and a null selection is
                    // ignored, so pressing on an empty area does not overwrite the return fields.
                    ColumnTableSearchProdotto f = table_art.getSelectionModel().getSelectedItem();
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2 && f != null) {
                        strCodice = f.getColumn_codice();
                        strID = "" + f.getColumn_id();
                        strAnnata = f.getAnno();
                        strDescrizione = f.getColumn_descrizione();
                        atto_cert = f.getAtto_cert();
                        cod_stato_fisico = f.getColumn_stato_fisico();
                        capacita = f.getCapacita();
                        categoria = f.getCategoriaProdotto();
                        strCodiceMX = f.getColumn_codice_mx();
                        // The stage is found through the table's scene, so no window reference is
                        // kept.
                        Stage stage = (Stage) table_art.getScene().getWindow();
                        stage.close();
                    }
                }
            });
           
            // Every text change queries again. A blank field only clears the list.
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                String codart = editText_searcharticolo.getText().trim();
                if (!codart.equals("")) {
                    try {
                         JSONArray arrayJson = null;
                        // The checkbox is read at query time, so toggling it has no effect until
                        // the text changes again.
                        boolean check = chk_mexal.isSelected();
                        // The list is cleared before the loop. If the result were null, length()
                        // would throw, the outer catch would show the generic alert, and the list
                        // would stay empty.
                        arrayJson = ricerca.giacenzaVinoPerMexal(codart, ander,check);
                        lista.clear();

                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {

                                JSONObject rec = arrayJson.getJSONObject(i);
                                // The amount is the constant "0" instead of a value from the
                                // record. cod_prod_mx is used exactly as received.
                                lista.add(new ColumnTableSearchProdotto(0, rec.getString("descrizione"),
                                        rec.getString("codice"),
                                        rec.getString("sian_cod_stato_fisico"),
                                        rec.getString("sian_atto_certificato"),
                                        rec.getString("sian_annata"),
                                        0.0,
                                        rec.getString("sian_cat_prodotto"),
                                        "0",
                                        rec.getString("cod_prod_mx"),
                                        rec.getDouble("sian_volume_nominale"),
                                        rec.getInt("cancellato")
                                ));

                            } catch (JSONException ex) {
                                // A row with a missing or mistyped key is skipped after its own
                                // alert, and the remaining rows are still added.
                                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "" + ex.toString());
                            }
                        }
                        table_art.setItems(lista);
                    } catch (Exception ex) {
                        // Any other failure during the query shows a generic error alert whose
                        // text comes from data_select.
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "" + data_select);
                    }
                } else {

                    lista.clear();
                    table_art.setItems(lista);
                }
            });

        } catch (IOException ex) {
            Logger.getLogger(SearchProdottoDocumentiController.class.getName()).log(Level.SEVERE, null, ex);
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
     * ander must be stored before setText, because the listener reads it for the query that
     * setText fires. The listener fires only when val differs from the current text. val must be
     * non-null, since its length places the caret at the end.
     */
    public void setSearch(String val, String ander) {
        this.ander = ander;
        this.valgia = valgia;
        editText_searcharticolo.setText(val);
        editText_searcharticolo.requestFocus();
        editText_searcharticolo.positionCaret(val.length());
    }

    public void setEqu(String val) {
        equ = val;
    }

}
