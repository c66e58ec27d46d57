/*
 * Maintains a simple list of descriptions in gen_t_vini_atti_a for the current azienda, sotto_az
 * and icqrf. refreshLista reads id and descrizione through the server request channel into lista,
 * which the table shows. btnSalva inserts the typed description and btnElimina deletes the
 * selected row, and both reload the list afterwards. Deletion requires the user to type the word
 * PROCEDI in a prompt before any request is sent.
 */
package vin.conf;

import com.jfoenix.controls.JFXTextField;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.StackPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableCodiceDescrizione;
import vin.controller.FXMLDocumentController;

/**
 * FXML Controller class
 *
 */
public class ConfTabellaViniAttiAController implements Initializable {

    @FXML
    private StackPane stack;
    @FXML
    private TableView<ColumnTableCodiceDescrizione> table;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, String> column_descrizione;
    @FXML
    private JFXTextField editText_descrizione;

    /**
     * Deletes the selected row and reloads; with no selection nothing happens. The list is
     * reloaded whether or not elimina deleted anything, since its return value is not read.
     */
    @FXML
    void btnElimina(ActionEvent event) throws JSONException {
        ColumnTableCodiceDescrizione ob = table.getSelectionModel().getSelectedItem();
        if (ob != null) {
            elimina(ob.getColumn_id());
            refreshLista();
        }
    }

    /**
     * Saves the trimmed text as a new row. Blank or whitespace-only input is ignored: for example,
     * "  " trims to "" and skips both the save and the reload.
     */
    @FXML
    void btnSalva(ActionEvent event) throws JSONException {
        String descr = editText_descrizione.getText().trim();
        if (!descr.equals("")) {
            salva(descr);
            refreshLista();
        }
    }

    /**
     * Clears lista before sending the select, so after a "#ERR:" reply the table is left empty and
     * an alert shows the reply. Each record becomes a ColumnTableCodiceDescrizione with
     * descrizione passed for both text arguments; a record that fails to read is alerted and
     * skipped.
     */
    private void refreshLista() throws JSONException {
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        //Creo la stringa json da mandare
        lastID.add(false);

        lista.clear();

        String sql = "SELECT id,descrizione FROM gen_t_vini_atti_a WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'  ";

        strSQL.add(sql);
        tipoSQL.add("select");

        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista.add(new ColumnTableCodiceDescrizione(rec.getInt("id"), rec.getString("descrizione"), rec.getString("descrizione")));
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }

    /**
     * Inserts one row with four bound values. Each row of valore lines up with tipo_ins, and the
     * length list gives how many values the statement uses: here 4, one for each question mark.
     * The text field is cleared and a toast shown only when the reply lacks "#ERR:".
     */
    private void salva(String descr) throws JSONException {
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String tipo_ins[][] = new String[1][4];
        String valore[][] = new String[1][4];
        List<Integer> posLastID = new ArrayList();
        String data_select = "";
        tipoSQL = new ArrayList();
        strSQL = new ArrayList();
        lenghtBidimensionalArray = new ArrayList();
        lastID = new ArrayList();
        tipo_ins = new String[1][4];
        valore = new String[1][4];
        valore[0][0] = FXMLDocumentController.GLOBAL_AZIENDA;
        valore[0][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
        valore[0][2] = FXMLDocumentController.GLOBAL_ICQRF;
        valore[0][3] = descr;
        tipo_ins[0][0] = "string";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "string";
        tipo_ins[0][3] = "string";
        lenghtBidimensionalArray.add(4);
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("INSERT INTO gen_t_vini_atti_a (azienda,sotto_az,icqrf,descrizione) VALUES(?,?,?,?)");
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            editText_descrizione.setText("");
            FXMLDocumentController.toast.startToast("Operazione completata con successo", "SUCCESSO", "SUCCESSO");
        }

    }

    /**
     * Table's backing list; refreshLista clears and refills this same instance.
     */
    public ObservableList<ColumnTableCodiceDescrizione> lista = FXCollections.observableArrayList();

    /**
     * Asks for the confirmation word, then deletes the row with the given id. Cancelling the
     * prompt or typing anything other than "PROCEDI" (surrounding spaces ignored) sends nothing.
     * Failures are shown in an alert, whether they come from a "#ERR:" reply or from a thrown
     * exception. The method returns false on every path.
     */
    public boolean elimina(Integer id) {

        String json = "";
        String data_select = "";
        String strJson = "";
        String data_oper = "";

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Confermare cancellazione .\nConfermi la cancellazione  ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
            try {
                List<String> tipoSQL = new ArrayList();
                List<String> strSQL = new ArrayList();
                List<Integer> lenghtBidimensionalArray = new ArrayList();
                List<Boolean> lastID = new ArrayList();
                lastID.add(false);
                tipoSQL.add("delete");
                strSQL.add("DELETE FROM gen_t_vini_atti_a WHERE id='" + id + "' ");
                json = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + json);

                if (!data_select.contains("#ERR:")) {
                    editText_descrizione.setText("");
                    FXMLDocumentController.toast.startToast("Operazione completata", "SUCCESSO", "SUCCESSO");

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }

            } catch (Exception ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
            }

        }
        return false;
    }

    /**
     * Binds the two columns by property name, gives the table the shared lista, then loads it
     * once; a JSONException from the load is only logged.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            table.setItems(lista);
            refreshLista();
        } catch (JSONException ex) {
            Logger.getLogger(ConfTabellaViniAttiAController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
