package admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import vin.TestEnv;
import vin.Uility.Utility;

/** BELBEZO: an excise code of a company is saved, company upper-cased and signing password encoded. */
class Admin_belbezoControllerTest {

    @Test
    void salvaCodiceAccisa() throws Exception {
        TestEnv.client("", "", "", "", "ADMINWBS");
        // in a scene: the screen's combo loaders open their wait dialog over its window
        FXMLLoader l = TestEnv.fx(() -> {
            FXMLLoader f = new FXMLLoader(Admin_belbezoControllerTest.class.getResource("/vin/view/admin/admin_belbezo.fxml"));
            Parent root = f.load();
            new Scene(root);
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
            c.btnSalvaAction(null);
            return null;
        });
        assertEquals("[{azienda=BLZ, mx_nmag=2, p_iva=01234567890, password=" + new Utility().encode("firma") + "}]",
                TestEnv.query("SELECT azienda,mx_nmag,p_iva,password FROM gen_t_belbezo_mxmag WHERE cod_accisa='IT00BLZ'").toString());
    }
}
