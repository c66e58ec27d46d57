/*
 * Hides an operation from a user's Operations menu through the admin modules screen. The test
 * selects the user and opens the operations dialog with btn_add. It picks the operation in the
 * dialog's list, confirms with SELEZIONA, and checks both the user's list on screen and the stored
 * row.
 */
package admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableIDescrizione;
import vin.TestEnv;

/** MODULI: an operation code is hidden from a user's Operations menu. */
class Admin_moduliControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    void nascondeUnOperazioneAllUtente() throws Exception {
        // Two statements in one call: the user to configure and the operation that is offered in
        // the dialog.
        TestEnv.sql("INSERT INTO gen_utenti (username) VALUES ('TMOD');"
                + "INSERT INTO sian_t_operazioni (codice,descrizione) VALUES ('ELMC','Eliminazione')");
        TestEnv.client("", "", "", "", "ADMINWBS");
        FXMLLoader l = TestEnv.load("/vin/view/admin/admin_moduli.fxml");
        Map<String, Object> v = l.getNamespace();
        StackPane stack = (StackPane) v.get("stack");
        String shown = TestEnv.fx(() -> {
            ListView<ColumnTableIDescrizione> utenti = (ListView<ColumnTableIDescrizione>) v.get("listview_utenti");
            // Selecting the user first gives btn_add the user that the chosen operation is stored
            // for.
            utenti.getSelectionModel().select(utenti.getItems().stream().filter(u -> u.getColumn_descrizione().equals("TMOD")).findFirst().get());
            ((Button) v.get("btn_add")).fire();
            // the dialog of the operations: pick the code, then SELEZIONA
            for (Node n : stack.lookupAll(".list-view")) {
                // Every list view on the stack except the two of the screen itself gets the
                // selection. That leaves the dialog's list, whose items read code-description.
                if (n != v.get("listview_utenti") && n != v.get("listview_nodo1")) {
                    ((ListView<String>) n).getSelectionModel().select("ELMC-Eliminazione");
                }
            }
            // Fires every button on the stack labelled SELEZIONA, which closes the dialog with the
            // chosen entry.
            for (Node n : stack.lookupAll(".button")) {
                if (((Button) n).getText().equals("SELEZIONA")) {
                    ((Button) n).fire();
                }
            }
            // Read inside the FX call so the list reflects the state right after SELEZIONA.
            return ((ListView<ColumnTableIDescrizione>) v.get("listview_nodo1")).getItems().toString();
        });
        assertEquals("[ELMC-Eliminazione]", shown);
        // The stored row links the operation to the user through id_genutente.
        assertEquals("[{codice=ELMC, descrizione=Eliminazione}]", TestEnv.query("SELECT m.codice,m.descrizione FROM gen_modulinv AS m "
                + "JOIN gen_utenti AS u ON u.id=m.id_genutente WHERE u.username='TMOD'").toString());
    }
}
