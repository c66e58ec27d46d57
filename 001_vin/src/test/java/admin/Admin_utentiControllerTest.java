/*
 * Follows one user through the UTENTI screen: it saves TUTE as an administrator and checks the
 * stored password against both the plain text and Utility.decode. It then links the user to
 * company UTE in gen_utenti_conf, picks the user in the table, and deletes it with the row's
 * ELIMINA button. The final query proves that both the user row and its company link are gone.
 */
package admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableUtenti;
import vin.TestEnv;
import vin.Uility.Utility;

/** UTENTI: a user is added with its password hashed, picked back for modify, then deleted with its companies. */
class Admin_utentiControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    void aggiungeRiprendeEEliminaUnUtente() throws Exception {
        TestEnv.client("", "", "", "", "ADMINWBS");
        FXMLLoader l = TestEnv.load("/vin/view/admin/admin_utenti.fxml");
        Admin_utentiController c = l.getController();
        Map<String, Object> v = l.getNamespace();
        TestEnv.fx(() -> {
            c.editText_utente.setText("TUTE");
            c.editText_password.setText("segreta");
            c.chk_admin.setSelected(true);
            c.btnSalvaAction(null);
            return null;
        });
        Map<String, Object> salvato = TestEnv.query("SELECT password,administrator FROM gen_utenti WHERE username='TUTE'").get(0);
        // The checked admin box must be stored as 1.
        assertEquals(1, salvato.get("administrator"));
        // stored one-way: neither the password nor anything Utility.decode turns back into it
        String hash = (String) salvato.get("password");
        assertNotEquals("segreta", hash);
        String decodificato;
        try {
            // decode may throw on a value it cannot read, and that case counts as not decoded.
            decodificato = new Utility().decode(hash);
        } catch (Exception ex) {
            decodificato = null;
        }
        assertNotEquals("segreta", decodificato);
        // Adds a company link for the new user, so the delete must remove rows in gen_utenti_conf
        // as well.
        TestEnv.sql("INSERT INTO gen_utenti_conf (id_utente,azienda) SELECT id,'UTE' FROM gen_utenti WHERE username='TUTE'");

        String ripreso = TestEnv.fx(() -> {
            TableView<ColumnTableUtenti> table = (TableView<ColumnTableUtenti>) v.get("table");
            ColumnTableUtenti tute = table.getItems().stream().filter(u -> u.getColumn_utente().equals("TUTE")).findFirst().get();
            table.getSelectionModel().select(tute);
            // Recorded straight after the pick: the password field text, which is expected to be
            // empty, and flag_modifica, which is expected to be true.
            String s = c.editText_password.getText() + " " + c.flag_modifica;
            StackPane stack = (StackPane) v.get("stack");
            // Puts the pane in a scene so that CSS and layout build the row cells that lookupAll
            // searches.
            new Scene(stack);
            table.scrollTo(tute);
            table.getSelectionModel().clearSelection();
            stack.applyCss();
            stack.layout();
            // ELIMINA acts on the row of its button, selected or not
            ((Button) table.lookupAll(".table-row-cell").stream().filter(r -> ((TableRow<?>) r).getItem() == tute).findFirst().get().lookup(".button")).fire();
            return s + " " + c.flag_modifica + " " + c.editText_utente.getText().isEmpty();
        });
        // The expected text reads: empty password, true after the pick, false after the delete,
        // and an empty username field.
        assertEquals(" true false true", ripreso);
        // The LEFT JOIN keeps any row where the user still exists or a UTE link is left, so a
        // count of 0 means both are gone.
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM gen_utenti AS u LEFT JOIN gen_utenti_conf AS c ON c.azienda='UTE' "
                + "WHERE u.username='TUTE' OR c.id IS NOT NULL").toString());
    }
}
