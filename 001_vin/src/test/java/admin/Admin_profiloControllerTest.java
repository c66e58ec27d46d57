/*
 * Checks the user profile screen in one flow. A user gets a company, a register of that company
 * and an excise code, and adminwbs's password is changed. Each add button opens a dialog on the
 * stack pane, and the helper picks an entry and confirms. One save writes everything, and the join
 * query checks the whole chain of configuration rows.
 */
package admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnTableUtentiProfilo;
import vin.Class.ColumnTableIDescrizione;
import vin.TestEnv;

/** PROFILO: a user gets a company, one of its registers and one of its excise codes; adminwbs gets a new password. */
class Admin_profiloControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    void assegnaAziendaRegistroAccisaECambiaPassword() throws Exception {
        // The register and excise rows carry descriptions, because the dialogs show entries as
        // "description - code".
        TestEnv.sql("INSERT INTO gen_utenti (username) VALUES ('TPROF');"
                + "INSERT INTO gen_t_icqrf_mxmag (azienda,sotto_az,icqrf,descrizione,mx_nmag) VALUES ('PRF','1','ICPRF','Cantina',1);"
                + "INSERT INTO gen_t_belbezo_mxmag (azienda,sotto_az,cod_accisa,descrizione,mx_nmag) VALUES ('PRF','1','IT00PRF','Deposito',1)");
        TestEnv.client("", "", "", "", "ADMINWBS");
        FXMLLoader l = TestEnv.load("/vin/view/admin/admin_profilo.fxml");
        Admin_profiloController c = l.getController();
        Map<String, Object> v = l.getNamespace();
        StackPane stack = (StackPane) v.get("stack");
        TestEnv.fx(() -> {
            ListView<ColumnTableUtentiProfilo> utenti = (ListView<ColumnTableUtentiProfilo>) v.get("listview_utenti");
            // The user must be selected first, since every add button and the save act on the
            // selected user.
            utenti.getSelectionModel().select(utenti.getItems().stream().filter(u -> u.getColumn_utente().equals("TPROF")).findFirst().get());
            c.btnAddAziendaAction(null);
            scegli(stack, "PRF");
            ListView<ColumnTableIDescrizione> aziende = (ListView<ColumnTableIDescrizione>) v.get("listview_aziende");
            // Selecting the first company of the user's list, the only one just added, gives the
            // register and excise dialogs their company.
            aziende.getSelectionModel().select(0);
            c.btnAddICQRFAction(null);
            scegli(stack, "Cantina - ICPRF");
            c.btnAddBelbezoAction(null);
            scegli(stack, "Deposito - IT00PRF");
            ((TextField) v.get("editText_password")).setText("nuova");
            ((TextField) v.get("editText_repassword")).setText("nuova");
            // The same press saves the assignments and the new password typed twice.
            c.btnSalvaAction(null);
            return null;
        });
        // One row proves the full chain: user, company configuration, register configuration and
        // excise configuration, each linked by its id.
        assertEquals("[{azienda=PRF, icqrf=ICPRF, cod_accisa=IT00PRF}]", TestEnv.query("SELECT c.azienda,i.icqrf,b.cod_accisa FROM gen_utenti AS u "
                + "JOIN gen_utenti_conf AS c ON c.id_utente=u.id JOIN gen_icqrf_conf AS ic ON ic.id_genutenticonf=c.id "
                + "JOIN gen_t_icqrf_mxmag AS i ON i.id=ic.id_genicqrf JOIN gen_belbezo_conf AS bc ON bc.id_genutenticonf=c.id "
                + "JOIN gen_t_belbezo_mxmag AS b ON b.id=bc.id_genaccise WHERE u.username='TPROF'").toString());
        // The password is stored as typed, for adminwbs, the user the client was set up with.
        assertEquals("[{password=nuova}]", TestEnv.query("SELECT password FROM gen_utenti WHERE username='adminwbs'").toString());
        // The empty password is put back so later tests start with adminwbs as before.
        TestEnv.sql("UPDATE gen_utenti SET password='' WHERE username='adminwbs'");
    }

    /** In the dialog last opened on the stack: selects the row whose text starts with testo, presses SELEZIONA. */
    @SuppressWarnings("unchecked")
    private static void scegli(StackPane stack, String testo) {
        // The last child of the stack is the dialog opened most recently.
        Parent dialog = (Parent) stack.getChildren().get(stack.getChildren().size() - 1);
        // The first list view inside the dialog holds the entries to choose from.
        ListView<Object> lista = (ListView<Object>) dialog.lookup(".list-view");
        // Matches by prefix, so "PRF" or "Cantina - ICPRF" is enough. If no entry matches, get()
        // throws and the test fails.
        lista.getSelectionModel().select(lista.getItems().stream().filter(o -> o.toString().startsWith(testo)).findFirst().get());
        for (Node n : dialog.lookupAll(".button")) {
            if (((Button) n).getText().equals("SELEZIONA")) {
                ((Button) n).fire();
            }
        }
    }
}
