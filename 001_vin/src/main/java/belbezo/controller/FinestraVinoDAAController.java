/*
 * Lets the user pick one treatment code from a combo box filled from table belbezo_t_020, and
 * hands the choice back through getCodice and getDescrizione. initialize binds the combo box to
 * lista_t020 at once; then, once the scene exists, it runs the load through a WorkIndicatorDialog
 * that shows a loading message. A load failure is stored in the dialog's labelWord and shown as an
 * error toast when the task ends. The save button records the selected code and closes the window.
 */
package belbezo.controller;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class FinestraVinoDAAController implements Initializable {

    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_trattamento;

    @FXML
    private JFXButton btn_salva;

    /**
     * Empty unless btnSalva ran with an item selected; btnSalva resets it to "" first.
     */
    String codice = "";
    String descrizione = "";
    ObservableList<CodiceDescrizioneComboBox> lista_t020 = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;

    public String getDescrizione() {
        return descrizione;
    }

    public String getCodice() {
        return codice;
    }

    public AnchorPane getParent() {
        return parent;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Deferred because the dialog needs the combo box's window as owner, and a node built by
        // the loader is not yet in a scene while initialize runs.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                //istanzio l'oggetto
                wd = new WorkIndicatorDialog(cmbx_trattamento.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    // A non-empty labelWord is how the task body reports an exception, and the
                    // toast shows that message.
                    if (wd != null && wd.labelWord != null && !wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }

                });
                // The task body turns any exception from the load into labelWord and returns 1 in
                // both cases.
                wd.exec("123", inputParam -> {
                    try {
                        fillComboBoxT020();
                    } catch (Exception ex) {
                        wd.labelWord = ex.getMessage();
                    }
                    return 1;
                });
            }
        });

        // Bound now while still empty; the combo box fills when fillComboBoxT020 replaces the list
        // contents.
        cmbx_trattamento.setItems(lista_t020);

    }

    @FXML
    private void btnClose(MouseEvent event) {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    /**
     * Builds the full item list separately and swaps it into lista_t020 with one setAll, so the
     * combo box never shows a half-filled list.
     */
    private void fillComboBoxT020() throws JSONException {

        // preparo la chiamata per server
        java.util.List<String> tipoSQL = new ArrayList<>();
        java.util.List<String> strSQL = new ArrayList<>();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        java.util.List<Boolean> lastID = new ArrayList<>();
        String str;
        String data_select = "";

        lastID.add(false);

        java.util.List<CodiceDescrizioneComboBox> nuovaLista = new ArrayList<>();
        // A leading null entry gives the combo box an empty first choice; selecting it makes
        // btnSalva return an empty codice.
        nuovaLista.add(null);
        str = "SELECT codice,descrizione FROM belbezo_t_020  ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // On a "#ERR:" reply the list is still set, holding only the null entry.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.get("codice").toString();
                // getString requires a string value in the JSON; codice uses toString, so a
                // numeric code is accepted too.
                String descrizione = rec.getString("descrizione");

                nuovaLista.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
        // setAll is posted to the JavaFX application thread, where the bound combo box must be
        // changed.
        Platform.runLater(() -> lista_t020.setAll(nuovaLista));

    }

    @FXML
    private void btnSalva(ActionEvent event) {
        codice = "";
        CodiceDescrizioneComboBox cmf = cmbx_trattamento.getSelectionModel().getSelectedItem();
        // descrizione is only overwritten when an item is selected; the window closes in both
        // cases.
        if (cmf != null) {
            codice = cmf.getCodice();
            descrizione = cmf.getDescrizione();
        }
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

}
