/*
 * A pick-a-product window whose queries run only on demand. Pressing Enter in the field or the
 * search button calls searcher. searcher opens a WorkIndicatorDialog over the table's window and
 * runs search inside wd.exec. search queries Ricerca.giacenzaVino with the stored filters and the
 * Mexal checkbox state, and posts the list changes to the FX thread through Platform.runLater.
 * JSON errors go into wd.labelWord, which the dialog's end notification checks before refreshing
 * the table. A primary-button double-click copies the chosen row into the return fields read by
 * the getters and closes the stage.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableSearchProdotto;
import vin.Class.Ricerca;
import vin.Class.WorkIndicatorDialog;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

/**
 * ricerca prodotti vino
 */
public class SearchProdottoController_2 implements Initializable {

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
     * Created in initialize and bound to the table once. Later searches only change its contents,
     * and only on the FX thread.
     */
    ObservableList<ColumnTableSearchProdotto> lista = null;

    String equ = "";
    @FXML
    TableView<ColumnTableSearchProdotto> table_art;
    @FXML
    TableColumn<ColumnTableSearchProdotto, String> column_check;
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
    /**
     * Its state is read on every search and passed as the last argument to giacenzaVino.
     */
    @FXML
    CheckBox chk_mexal;
    @FXML
    JFXButton btn_search;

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
     * Filters passed to every giacenzaVino call. They stay empty strings until setSearch stores
     * them.
     */
    String ander = "";
    String valgia = "";

    public void initialize(URL url, ResourceBundle rb) {
        try {
            // The Utility constructor is the call in this try that can throw the handled
            // IOException. If it throws, the wiring below is skipped.
            util = new Utility();
            lista = FXCollections.observableArrayList();
            column_check.setCellValueFactory(new PropertyValueFactory("column_check"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory("column_descrizione"));
            column_codice.setCellValueFactory(new PropertyValueFactory("column_codice"));
            column_codice_mx.setCellValueFactory(new PropertyValueFactory("column_codice_mx"));
            column_giacenza.setCellValueFactory(new PropertyValueFactory("column_giacenza"));

            // Only Enter starts a query from the keyboard. Typing alone changes nothing in the
            // table.
            editText_searcharticolo.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    if (event.getCode().equals(KeyCode.ENTER)) {
                        searcher(editText_searcharticolo.getText().trim());
                    }
                }
            });

            table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {

                    // A primary-button double-click copies the selected row before closing the
                    // stage, so the getters return it once the window is gone.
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
                        Stage stage = (Stage) table_art.getScene().getWindow();
                        stage.close();
                    }
                }
            });
            table_art.setItems(lista);

        } catch (IOException ex) {
            Logger.getLogger(SearchProdottoController_2.class.getName()).log(Level.SEVERE, null, ex);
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
     * Runs the same trimmed-text search as the Enter key.
     */
    @FXML
    void btnSearch(ActionEvent event) {
        searcher(editText_searcharticolo.getText().trim());
    }
    /**
     * Holds the dialog of the running search. search writes its JSON errors into labelWord, so wd
     * must be set before search runs. It is reset to null when the task ends.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Stores the filters and prefills the field with the caret at the end, but starts no query. A
     * null val throws at the caret step and is only logged.
     */
    public void setSearch(String val, String ander, String valgia) {
        try {
            this.ander = ander;
            this.valgia = valgia;
            editText_searcharticolo.setText(val);
            editText_searcharticolo.requestFocus();
            editText_searcharticolo.positionCaret(val.length());
        } catch (Exception ex) {
            Logger.getLogger(SearchProdottoController_2.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds a new dialog for each call, parented to the table's window, so the table must already
     * be in a shown scene.
     */
    private void searcher(String val) {
        wd = new WorkIndicatorDialog<>(table_art.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            // The alert over the stack pane appears only when labelWord contains "#ERR".
            if (wd.labelWord.contains("#ERR")) {
                util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
            }
            // The task queues the rows on the FX thread, so the table is redrawn here after it ends.
            table_art.refresh();
            // Dropping the reference lets the next call start with its own dialog.
            wd = null;
        });
        // The task body always returns 1. A JSONException that escapes search is only logged and
        // reaches no alert.
        wd.exec("123", inputParam -> {
            try {
                search(val);

            } catch (JSONException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }
    /**
     * Pane that the error alert from the end notification is shown over.
     */
    @FXML
    private StackPane stack;

    /**
     * The checkbox is read once per query. Clearing and each row addition are posted through
     * Platform.runLater, which runs them in the order posted, so the old rows go before the new
     * ones arrive. A null result posts nothing, and the previous rows remain.
     */
    private void search(String val) throws JSONException {
        JSONArray arrayJson = null;
        boolean check_mexal = chk_mexal.selectedProperty().get();
        arrayJson = ricerca.giacenzaVino(val, ander, valgia, check_mexal);
        if (arrayJson != null) {

            Platform.runLater(lista::clear);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {

                    JSONObject rec = arrayJson.getJSONObject(i);
                    // A non-empty value is rounded half-up to five decimals, so "0.1234567"
                    // becomes 0.12346. An empty string leaves zero, printed as "0".
                    String litri = rec.get("litri").toString();
                    BigDecimal litris = new BigDecimal(0);
                    if (!litri.equals("")) {
                        litris = new BigDecimal(litri).setScale(5, RoundingMode.HALF_UP);
                    }
                    String litrie = litris.toString();
                    // The row is built off the list and kept in a local so the runLater lambda can
                    // capture it.
                    ColumnTableSearchProdotto riga = new ColumnTableSearchProdotto(0, rec.getString("descrizione"),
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
                    );
                    Platform.runLater(() -> lista.add(riga));

                } catch (JSONException ex) {
                    // A row that fails to parse is skipped, and its message overwrites labelWord,
                    // so only the last failure's text remains.
                    wd.labelWord = ex.toString();
                }
            }
        }
    }

    public void setEqu(String val) {
        equ = val;
    }

}
