/*
 * Checks that the company registry screen stores its fields and shows them again when the company
 * is reloaded. The test fills the form, saves, clears the CUAA field and reloads through the
 * list's click handler. It then checks both the reloaded field and the stored row.
 */
package admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableIDescrizione;
import vin.TestEnv;

/** ANAGRAFICA AZIENDA: the registry data of a company's ICQRF register are saved and read back. */
class Admin_aziendeanaControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    void salvaERileggeLAnagrafica() throws Exception {
        // A register row for the company is what makes it appear in the list as azienda-icqrf,
        // here "TANA-ICANA".
        TestEnv.sql("INSERT INTO gen_t_icqrf_mxmag (azienda,sotto_az,icqrf) VALUES ('TANA','1','ICANA')");
        TestEnv.client("", "", "", "", "ADMINWBS");
        FXMLLoader l = TestEnv.load("/vin/view/admin/admin_aziende.fxml");
        Map<String, Object> v = l.getNamespace();
        TextField cuaa = (TextField) v.get("editText_cuaa");
        String shown = TestEnv.fx(() -> {
            ListView<ColumnTableIDescrizione> az = (ListView<ColumnTableIDescrizione>) v.get("listview_aziende");
            az.getSelectionModel().select(az.getItems().stream().filter(a -> a.getColumn_descrizione().equals("TANA-ICANA")).findFirst().get());
            cuaa.setText("01234567890");
            ((TextField) v.get("editText_ragsoc")).setText("Cantina Tana");
            ((Button) v.get("btn_salvaform")).fire();
            // Emptying the field before the reload proves that the value read back comes from the
            // saved data and not from the text typed earlier.
            cuaa.setText("");
            // The click handler ignores its event here, so null is enough to trigger the reload of
            // the selected company.
            az.getOnMouseClicked().handle(null);
            return cuaa.getText();
        });
        assertEquals("01234567890", shown);
        // The person flag, never touched by the test, is stored as false.
        assertEquals("[{rag_soc=Cantina Tana, flag_persfisicogiuridica=false}]", TestEnv.query(
                "SELECT rag_soc,flag_persfisicogiuridica FROM gen_anaazienda WHERE azienda='TANA' AND icqrf='ICANA'").toString());
    }
}
