/*
 * Maintains the certifying bodies of the current company and sub-company as a table with a
 * one-field edit form. Every read and write goes through esegui, which sends one statement to the
 * server and returns rows, an empty array, or null after an error alert. The shared id_selected
 * decides whether Salva inserts (0) or updates (the id that Modifica loaded). Each successful save
 * or delete resets the form and reloads the list.
 */
package vin.controller;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableIDescrizione;

/**
 * ANAGRAFICA ENTE CERTIFICATORE (/vin/view/AnagEnteCertificatore.fxml): the certifying bodies
 * (ente_certificatore) of the company in use, whose descriptions the operation screens offer and
 * store with the movements' suitability certificates.
 */
public class AnagEnteCertificatoreController implements Initializable {

    /**
     * Backing list of the table, bound once in initialize; refreshLista clears and refills it in
     * place, so the table updates without rebinding.
     */
    ObservableList<ColumnTableIDescrizione> lista = FXCollections.observableArrayList();

    @FXML
    TableView<ColumnTableIDescrizione> table;
    @FXML
    TableColumn<ColumnTableIDescrizione, Integer> column_id;
    @FXML
    TableColumn<ColumnTableIDescrizione, String> column_descrizione;
    @FXML
    TextField editText_descrizione;

    /** id of the body in the form; 0 = a new one. */
    int id_selected = 0;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The row class keeps the body's id in its column_idvasca property, so the id column reads
        // that name.
        column_id.setCellValueFactory(new PropertyValueFactory<>("column_idvasca"));
        column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
        table.setItems(lista);
        // Loads the list as soon as the screen opens.
        refreshLista();
    }

    @FXML
    void btnNuovo(ActionEvent event) {
        resetta();
    }

    @FXML
    void btnModifica(ActionEvent event) {
        // Without a selection only a notice appears and id_selected is kept, so a later save
        // behaves as before.
        ColumnTableIDescrizione r = table.getSelectionModel().getSelectedItem();
        if (r == null) {
            FXMLDocumentController.toast.startToast("Selezionare prima un ente certificatore.", "INFORMAZIONE", "INFORMAZIONE");
            return;
        }
        // A non-zero id_selected makes the next Salva run the UPDATE for this row instead of an
        // INSERT.
        id_selected = r.getColumn_idvasca();
        editText_descrizione.setText(r.getColumn_descrizione());
    }

    @FXML
    void btnSalva(ActionEvent event) throws JSONException {
        // Trimming makes a description of only spaces count as empty and be refused.
        String descrizione = editText_descrizione.getText().trim();
        if (descrizione.equals("")) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Descrizione obbligatorio");
        } else if (esegui(id_selected == 0 ? "insert" : "update", id_selected == 0
                ? "INSERT INTO ente_certificatore (descrizione,azienda,sotto_az) VALUES (?,?,?)"
                : "UPDATE ente_certificatore SET descrizione=? WHERE azienda=? AND sotto_az=? AND id=" + id_selected,
                descrizione, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ) != null) {
            // Resetting first sets id_selected back to 0, so after an update the next save inserts
            // a new body unless Modifica is pressed again.
            resetta();
            refreshLista();
            FXMLDocumentController.toast.startToast("Salvataggio avvenuto con successo.", "SUCCESSO", "SUCCESSO");
        }
    }

    @FXML
    void btnElimina(ActionEvent event) throws JSONException {
        ColumnTableIDescrizione r = table.getSelectionModel().getSelectedItem();
        if (r == null) {
            FXMLDocumentController.toast.startToast("Selezionare prima un ente certificatore.", "INFORMAZIONE", "INFORMAZIONE");
            return;
        }
        // Deletion needs the word PROCEDI typed into the dialog, compared after trimming;
        // cancelling gives an empty Optional and nothing is deleted.
        TextInputDialog dialog = new TextInputDialog("");
        dialog.setTitle("SICUREZZA");
        dialog.setHeaderText("Confermi la cancellazione dell'ente certificatore ?");
        dialog.setContentText("Password(PROCEDI):");
        Optional<String> result = dialog.showAndWait();
        if (result.isPresent() && result.get().trim().equals("PROCEDI")
                && esegui("delete", "DELETE FROM ente_certificatore WHERE id=" + r.getColumn_idvasca()) != null) {
            resetta();
            refreshLista();
            FXMLDocumentController.toast.startToast("Ente certificatore cancellato", "SUCCESSO", "SUCCESSO");
        }
    }

    /**
     * Clears the form into "new body" state.
     */
    private void resetta() {
        id_selected = 0;
        editText_descrizione.setText("");
    }

    private void refreshLista() {
        try {
            JSONArray arrayJson = esegui("select", "SELECT id,descrizione FROM ente_certificatore WHERE azienda=? AND sotto_az=? ORDER BY descrizione",
                    FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ);
            // The list is cleared even when esegui returned null after a server error, so the
            // table is then shown empty.
            lista.clear();
            for (int i = 0; arrayJson != null && i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                lista.add(new ColumnTableIDescrizione(rec.getInt("id"), rec.getString("descrizione")));
            }
        } catch (JSONException ex) {
            // A malformed record stops the loop, leaving the rows read so far in the list.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /** One statement with its string values; the rows it answers, or null (after an alert) on #ERR. */
    private JSONArray esegui(String tipo, String sql, String... valori) throws JSONException {
        // Every bound value is sent as type "string". With no values, one-element arrays holding
        // "" are sent, while the count stays 0. For example, the insert sends three "string" types
        // and a count of 3, and the delete sends {""} with a count of 0.
        String[] tipi = new String[valori.length];
        Arrays.fill(tipi, "string");
        // Select statements pass "OFF" as the first argument and all others pass "ON".
        String str = FXMLDocumentController.util.makeStringJsonDB(tipo.equals("select") ? "OFF" : "ON", List.of(tipo), List.of(sql),
                new String[][]{valori.length == 0 ? new String[]{""} : tipi}, new String[][]{valori.length == 0 ? new String[]{""} : valori},
                List.of(false), List.of(valori.length));
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // Any reply containing "#ERR:" counts as a failure, whatever else it holds.
        if (data_select.contains("#ERR:")) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return null;
        }
        // Non-select statements return an empty but non-null array, which callers test to detect
        // success.
        return tipo.equals("select") ? FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select) : new JSONArray();
    }
}
