/*
 * Keeps a table of the vineyards of the current company, sub-company and ICQRF, with a form that
 * creates or edits one. initialize binds the columns and fills the list. btnModifica copies the
 * selected row into the form and sets id_selected, and that value decides whether btnSalva inserts
 * or updates. After a successful save or delete, the form is reset and the list is read again.
 * Every statement goes through esegui, which sends a one-statement request with string parameters
 * to the server and returns null on an error reply.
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

import vin.Class.ColumnTableCodiceDescrizione;

/**
 * ANAGRAFICA VIGNETI (/vin/view/AnagVigneti.fxml): the vineyards (gen_vigneti_ana, code and
 * description) of the register in use, which the conferimenti screens and FinestraVigna read.
 */
public class AnagVignetiController implements Initializable {

    /**
     * Rows bound to table. refreshLista clears and refills this same list, so the table updates
     * without being bound again.
     */
    ObservableList<ColumnTableCodiceDescrizione> lista = FXCollections.observableArrayList();

    @FXML
    TableView<ColumnTableCodiceDescrizione> table;
    @FXML
    TableColumn<ColumnTableCodiceDescrizione, Integer> column_id;
    @FXML
    TableColumn<ColumnTableCodiceDescrizione, String> column_codice;
    @FXML
    TableColumn<ColumnTableCodiceDescrizione, String> column_descrizione;
    @FXML
    TextField editText_codice;
    @FXML
    TextField editText_descrizione;

    /** id of the vineyard in the form; 0 = a new one. */
    int id_selected = 0;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The property names are resolved against ColumnTableCodiceDescrizione's getters, such as
        // getColumn_id, so they must keep matching those getter names.
        column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
        column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
        table.setItems(lista);
        refreshLista();
    }

    @FXML
    void btnNuovo(ActionEvent event) {
        resetta();
    }

    @FXML
    void btnModifica(ActionEvent event) {
        ColumnTableCodiceDescrizione r = table.getSelectionModel().getSelectedItem();
        if (r == null) {
            FXMLDocumentController.toast.startToast("Selezionare prima un vigneto.", "INFORMAZIONE", "INFORMAZIONE");
            return;
        }
        // With id_selected set to the row's id, the next btnSalva becomes an UPDATE of that row.
        // The database is untouched until save.
        id_selected = r.getColumn_id();
        editText_codice.setText(r.getColumn_codice());
        editText_descrizione.setText(r.getColumn_descrizione());
    }

    @FXML
    void btnSalva(ActionEvent event) throws JSONException {
        // The code is upper-cased before it is checked and stored, so "v1" and "V1" are saved as
        // the same code.
        String codice = editText_codice.getText().trim().toUpperCase();
        String descrizione = editText_descrizione.getText().trim();
        if (codice.equals("")) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Codice obbligatorio");
        } else if (descrizione.equals("")) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Descrizione obbligatorio");
        } else if (esegui(id_selected == 0 ? "insert" : "update", id_selected == 0
                ? "INSERT INTO gen_vigneti_ana (codice,descrizione,azienda,sotto_az,icqrf) VALUES (?,?,?,?,?)"
                : "UPDATE gen_vigneti_ana SET codice=?,descrizione=? WHERE azienda=? AND sotto_az=? AND icqrf=? AND id=" + id_selected,
                codice, descrizione, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF) != null) {
            // Reached only when esegui returned non-null, meaning the reply had no "#ERR:". The
            // five values fill the ? of either statement in the same order: code, description,
            // then the three keys. The UPDATE appends id_selected to the text instead of binding
            // it. resetta puts id_selected back to 0, so the next save inserts.
            resetta();
            refreshLista();
            FXMLDocumentController.toast.startToast("Salvataggio avvenuto con successo.", "SUCCESSO", "SUCCESSO");
        }
    }

    @FXML
    void btnElimina(ActionEvent event) throws JSONException {
        ColumnTableCodiceDescrizione r = table.getSelectionModel().getSelectedItem();
        if (r == null) {
            FXMLDocumentController.toast.startToast("Selezionare prima un vigneto.", "INFORMAZIONE", "INFORMAZIONE");
            return;
        }
        // The user must type PROCEDI; surrounding spaces are ignored. Because of the && below,
        // cancelling or typing anything else skips esegui entirely and nothing is deleted.
        TextInputDialog dialog = new TextInputDialog("");
        dialog.setTitle("SICUREZZA");
        dialog.setHeaderText("Confermi la cancellazione del vigneto ?");
        dialog.setContentText("Password(PROCEDI):");
        Optional<String> result = dialog.showAndWait();
        if (result.isPresent() && result.get().trim().equals("PROCEDI")
                && esegui("delete", "DELETE FROM gen_vigneti_ana WHERE id=" + r.getColumn_id()) != null) {
            resetta();
            refreshLista();
            FXMLDocumentController.toast.startToast("Vigneto cancellato", "SUCCESSO", "SUCCESSO");
        }
    }

    private void resetta() {
        id_selected = 0;
        editText_codice.setText("");
        editText_descrizione.setText("");
    }

    private void refreshLista() {
        try {
            JSONArray arrayJson = esegui("select", "SELECT id,codice,descrizione FROM gen_vigneti_ana WHERE azienda=? AND sotto_az=? AND icqrf=? ORDER BY codice",
                    FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF);
            // The list is cleared even when esegui returned null. In that case the loop's null
            // test ends it at once, and the table is left empty after the alert.
            lista.clear();
            for (int i = 0; arrayJson != null && i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                lista.add(new ColumnTableCodiceDescrizione(rec.getInt("id"), rec.getString("codice"), rec.getString("descrizione")));
            }
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /** One statement with its string values; the rows it answers, or null (after an alert) on #ERR. */
    private JSONArray esegui(String tipo, String sql, String... valori) throws JSONException {
        String[] tipi = new String[valori.length];
        // Every parameter is typed as a string, including the keys.
        Arrays.fill(tipi, "string");
        // Only a select is sent with "OFF"; insert, update and delete go with "ON". A statement
        // without values, such as the delete, sends [""] as types and values with a count of 0.
        String str = FXMLDocumentController.util.makeStringJsonDB(tipo.equals("select") ? "OFF" : "ON", List.of(tipo), List.of(sql),
                new String[][]{valori.length == 0 ? new String[]{""} : tipi}, new String[][]{valori.length == 0 ? new String[]{""} : valori},
                List.of(false), List.of(valori.length));
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (data_select.contains("#ERR:")) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return null;
        }
        // For anything but a select, an empty array marks success, so callers only need to test
        // for null.
        return tipo.equals("select") ? FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select) : new JSONArray();
    }
}
