/*
 * Keeps the program's user list in a JavaFX admin screen: it shows the rows of gen_utenti, and its
 * form either adds a user or changes the one picked in the table. Picking a row fills the form and
 * sets flag_modifica and id_row. btnSalvaAction reads those two fields to choose between an UPDATE
 * and an INSERT, and resetta puts them back. Every database call is built as JSON by
 * FXMLDocumentController.util and sent to the server with the "dbInteraction#@" prefix. A call
 * counts as failed when the reply contains "#ERR:". After a successful save, refreshList reloads
 * the table from the server.
 */
package admin;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXPasswordField;
import com.jfoenix.controls.JFXTextField;

import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.ResourceBundle;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.StackPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ButtonCellRow;
import vin.Class.ColumnTableUtenti;
import vin.controller.FXMLDocumentController;

/**
 * UTENTI admin tab: the program's users (gen_utenti: id, username, password, administrator).
 * Written from what survives of it: the delete cell vin.Class.ButtonCellRow (which clears
 * editText_utente, editText_password, chk_admin, flag_modifica, id_row and calls refreshList),
 * and the row ColumnTableUtenti. The password is stored as a salted one-way hash (PBKDF2,
 * Base64 salt ':' Base64 hash), so it can't be read back: a row picked in the table is loaded for
 * modify with the password field empty, and saving it needs the password typed again. adminwbs is
 * left out, as in PROFILO and MODULI (its password is changed in PROFILO).
 */
public class Admin_utentiController implements Initializable {

    @FXML
    private StackPane stack;
    @FXML
    public JFXTextField editText_utente;
    @FXML
    public JFXPasswordField editText_password;
    @FXML
    public JFXCheckBox chk_admin;
    @FXML
    private TableView<ColumnTableUtenti> table;
    @FXML
    private TableColumn<ColumnTableUtenti, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableUtenti, String> column_utente;
    @FXML
    private TableColumn<ColumnTableUtenti, Boolean> column_admin;
    @FXML
    private TableColumn<ColumnTableUtenti, Boolean> column_elimina;

    /**
     * Backing list bound to the table in initialize. refreshList empties and refills this same
     * list, so the table follows it without setItems being called again.
     */
    ObservableList<ColumnTableUtenti> lista = FXCollections.observableArrayList();

    /**
     * True only while a picked row is being edited. resetta sets it back to false, which makes the
     * next save an insert.
     */
    public boolean flag_modifica = false;
    /**
     * Id of the picked row, or 0 when the form holds a new user. It is always put in the fourth
     * value slot, even for an insert.
     */
    public int id_row = 0;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // PropertyValueFactory finds each value by name on ColumnTableUtenti, so these strings
        // must match its getters, for example getColumn_id for "column_id".
        column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_utente.setCellValueFactory(new PropertyValueFactory<>("column_utente"));
        column_admin.setCellValueFactory(new PropertyValueFactory<>("column_admin"));
        // The delete column has no value factory. Each of its cells is a button cell labelled
        // ELIMINA.
        column_elimina.setCellFactory(p -> new ButtonCellRow("ELIMINA"));
        table.setItems(lista);
        // ButtonCellRow finds this controller through the table
        table.setUserData(this);
        // Clearing the selection, as refreshList does, fires this listener with a null row, which
        // the check skips. The password field is emptied, not filled, so a save straight after
        // picking a row stops at the empty-password check.
        table.getSelectionModel().selectedItemProperty().addListener((o, oldValue, row) -> {
            if (row != null) {
                try {
                    editText_utente.setText(row.getColumn_utente());
                    editText_password.setText("");
                    chk_admin.setSelected(row.getColumn_admin());
                    flag_modifica = true;
                    id_row = row.getColumn_id();
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                }
            }
        });
        // A JSONException while parsing the first load is shown in an alert, and the screen opens
        // with an empty table.
        try {
            refreshList();
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
        }
    }

    @FXML
    void btnResettaAction(ActionEvent event) {
        resetta();
    }

    @FXML
    void btnSalvaAction(ActionEvent event) throws Exception {
        // Both values are trimmed, so a password of only spaces counts as empty. The trimmed text
        // is what gets hashed, so leading and trailing spaces are not part of the stored password.
        String utente = editText_utente.getText().trim();
        String password = editText_password.getText().trim();
        if (utente.equals("") || password.equals("")) {
            FXMLDocumentController.toast.startToast("Utente e password obbligatori", "ERRORE", "ERRORE");
            return;
        }
        // Parallel lists with one entry per statement: its kind, its SQL, how many values it
        // binds, and a lastID flag. Here there is a single statement.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        // One row of four values bound by position, with types string, string, int, int: username,
        // password, admin flag and id.
        String[][] tipo_ins = new String[1][4];
        String[][] valore = new String[1][4];
        lastID.add(false);
        tipo_ins[0][0] = "string";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "int";
        tipo_ins[0][3] = "int";
        valore[0][0] = utente;
        // A new random 16-byte salt is drawn on every save, so saving the same password twice
        // gives two different stored strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // PBKDF2 with HMAC-SHA256, 65536 iterations and a 256-bit key gives a 32-byte hash. The
        // 16-byte salt encodes to 24 Base64 characters and the hash to 44, so the stored value is
        // 24 + 1 + 44 = 69 characters.
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
        valore[0][1] = Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash);
        // The checkbox is stored as 1 or 0. refreshList reads only 1 back as an administrator.
        valore[0][2] = chk_admin.isSelected() ? "1" : "0";
        valore[0][3] = String.valueOf(id_row);
        // The update binds all four values, ending with id_row in the WHERE clause. The insert
        // passes a count of 3, matching its three placeholders.
        if (flag_modifica) {
            tipoSQL.add("update");
            strSQL.add("UPDATE gen_utenti SET username=?,password=?,administrator=? WHERE id=?");
            lenghtBidimensionalArray.add(4);
        } else {
            tipoSQL.add("insert");
            strSQL.add("INSERT INTO gen_utenti (username,password,administrator) VALUES(?,?,?)");
            lenghtBidimensionalArray.add(3);
        }
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // Any reply containing "#ERR:" is shown whole in an alert, and the form keeps its values.
        // On success the form is cleared before the table is reloaded.
        if (!data_select.contains("#ERR:")) {
            resetta();
            refreshList();
            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita.", "SUCCESSO", "SUCCESSO");
        } else {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }

    /**
     * Puts the form back into insert mode. The table's selection is not touched here.
     */
    public void resetta() {
        editText_utente.setText("");
        editText_password.setText("");
        chk_admin.setSelected(false);
        flag_modifica = false;
        id_row = 0;
    }

    /**
     * Asks for every user row with no bound values, which is why null arrays and a count of 0 are
     * passed. The hash column is read and handed to each row object, and the fourth constructor
     * argument is always an empty string.
     */
    public void refreshList() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT id,username,password,administrator FROM gen_utenti");
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            // Clearing the selection first fires the listener with null, which it ignores, so the
            // form keeps whatever it holds while the list is rebuilt.
            table.getSelectionModel().clearSelection();
            lista.clear();
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // The comparison is on the lower-cased name, so "ADMINWBS" and "AdminWbs" are both
                // left out of the list.
                if (!rec.getString("username").toLowerCase().equals("adminwbs")) {
                    // Only an administrator value of exactly 1 becomes true. A 0, or any other
                    // number, shows as not admin.
                    lista.add(new ColumnTableUtenti(rec.getInt("id"), rec.getString("username"), rec.getString("password"), "", rec.getInt("administrator") == 1));
                }
            }
            // Forces the visible cells to redraw from the refilled list.
            table.refresh();
        } else {
            // The list is only cleared on success, so a failed reload leaves the previous rows on
            // screen.
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }
}
