/*
 * Exercises the excise code administration screen twice. The first test saves a new code and
 * checks how its fields are stored. The second deletes a row through the ELIMINA button drawn
 * inside that row and confirms in the dialog shown on the stack pane.
 */
package admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnTableAdminBelbezo;
import belbezo.controller.Accise;
import vin.TestEnv;
import vin.Uility.Utility;

/** BELBEZO: an excise code of a company is saved, company upper-cased and signing password encoded. */
class Admin_belbezoControllerTest {

    @Test
    void salvaCodiceAccisa() throws Exception {
        // The empty company globals and the ADMINWBS user give the screen its administrator
        // context.
        TestEnv.client("", "", "", "", "ADMINWBS");
        // in a scene: the screen's combo loaders open their wait dialog over its window
        FXMLLoader l = TestEnv.fx(() -> {
            FXMLLoader f = new FXMLLoader(Admin_belbezoControllerTest.class.getResource("/vin/view/admin/admin_belbezo.fxml"));
            Parent root = f.load();
            new Scene(root);
            // Applying CSS once the scene exists lets the later lookups and dialogs find their
            // styled nodes.
            root.applyCss();
            return f;
        });
        Admin_belbezoController c = l.getController();
        Map<String, Object> v = l.getNamespace();
        TestEnv.fx(() -> {
            ((TextField) v.get("editText_piva")).setText("01234567890");
            ((TextField) v.get("editText_azienda")).setText("blz");
            ((TextField) v.get("editText_sottoaz")).setText("1");
            ((TextField) v.get("editText_codiceaccisa")).setText("IT00BLZ");
            ((TextField) v.get("editText_magazzino")).setText("2");
            ((TextField) v.get("editText_passwordfirma")).setText("firma");
            // The handler does not use its event, so it is called directly with null after the
            // fields are filled.
            c.btnSalvaAction(null);
            return null;
        });
        // The company typed as "blz" must come back upper-cased as "BLZ". The password is compared
        // with Utility.encode("firma"), so the expected value is valid only if that encoding gives
        // the same text on every call.
        assertEquals("[{azienda=BLZ, mx_nmag=2, p_iva=01234567890, password=" + new Utility().encode("firma") + "}]",
                TestEnv.query("SELECT azienda,mx_nmag,p_iva,password FROM gen_t_belbezo_mxmag WHERE cod_accisa='IT00BLZ'").toString());
    }

    /** ELIMINA of a row that is not the selected one deletes that row. */
    @Test
    @SuppressWarnings("unchecked")
    void eliminaLaRigaDelPulsante() throws Exception {
        // Two codes for the same company: one row is selected and the other is deleted.
        TestEnv.sql("INSERT INTO gen_t_belbezo_mxmag (azienda,sotto_az,cod_accisa) VALUES ('BLZE','1','IT00BLZE1'),('BLZE','1','IT00BLZE2')");
        TestEnv.client("", "", "", "", "ADMINWBS");
        // The screen is shown in a real stage because table rows and the buttons inside them exist
        // only once the table is laid out.
        Map<String, Object> v = TestEnv.fx(() -> {
            FXMLLoader f = new FXMLLoader(Admin_belbezoControllerTest.class.getResource("/vin/view/admin/admin_belbezo.fxml"));
            Stage s = new Stage();
            s.setScene(new Scene(f.load()));
            s.show();
            return f.getNamespace();
        });
        TestEnv.fx(() -> {
            TableView<ColumnTableAdminBelbezo> t = (TableView<ColumnTableAdminBelbezo>) v.get("table");
            // Selecting IT00BLZE1 while the button of IT00BLZE2 is pressed checks that deletion
            // follows the button's row, not the selection.
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getColumn_codaccisa().equals("IT00BLZE1")).findFirst().get());
            // scrollTo plus layout makes sure a row cell exists for IT00BLZE2 before it is looked
            // up.
            t.scrollTo(t.getItems().stream().filter(r -> r.getColumn_codaccisa().equals("IT00BLZE2")).findFirst().get());
            t.layout();
            TableRow<?> r = (TableRow<?>) t.lookupAll(".table-row-cell").stream().filter(n -> ((TableRow<?>) n).getItem() != null
                    && ((ColumnTableAdminBelbezo) ((TableRow<?>) n).getItem()).getColumn_codaccisa().equals("IT00BLZE2")).findFirst().get();
            // ELIMINA in the row opens a confirmation on the stack pane, and its SI button carries
            // out the delete.
            Accise.bottone(r, "ELIMINA").fire();
            Accise.bottone((StackPane) v.get("stack"), "SI").fire();
            ((StackPane) v.get("stack")).getScene().getWindow().hide();
            return null;
        });
        // Only the selected, untouched code remains.
        assertEquals("[{cod_accisa=IT00BLZE1}]", TestEnv.query("SELECT cod_accisa FROM gen_t_belbezo_mxmag WHERE azienda='BLZE'").toString());
    }
}
