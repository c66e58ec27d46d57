/*
 * Checks the automatic vinification parameters screen. Selecting a company creates its VNF_
 * parameters with default values, one edited value is saved, and the test checks the shown
 * default, the row count and the saved value.
 */
package admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** VINIFICAZIONE AUTO.: a company's VNF_* parameters are created with their defaults and saved. */
class Admin_vinautoControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    void salvaIParametriDiVinificazione() throws Exception {
        TestEnv.sql("INSERT INTO gen_t_icqrf_mxmag (azienda,sotto_az,icqrf) VALUES ('TVNF','1','ICVNF')");
        TestEnv.client("", "", "", "", "ADMINWBS");
        FXMLLoader l = TestEnv.load("/vin/view/admin/admin_vinauto.fxml");
        Map<String, Object> v = l.getNamespace();
        String shown = TestEnv.fx(() -> {
            ((Button) v.get("btn_refresh")).fire();
            ((ListView<String>) v.get("listview_aziende")).getSelectionModel().select("TVNF");
            // Read right after the selection, this is the default value the screen created for the
            // company.
            String giorni = ((TextField) v.get("editText_datapiu_svin_rosso")).getText();
            ((TextField) v.get("editText_percraspi_pigi_rosso")).setText("4.5");
            ((Button) v.get("btn_salva")).fire();
            return giorni;
        });
        assertEquals("1", shown);
        // In the Java string, "\\_" becomes \_, which makes LIKE match a literal underscore.
        // MAX(IF(...)) picks the single raspi value out of the 23 rows.
        assertEquals("[{n=23, raspi=4.5}]", TestEnv.query("SELECT COUNT(*) AS n,MAX(IF(codice='VNF_PERCRASPI_PIGI_ROSSO',valore,NULL)) AS raspi "
                + "FROM gen_ini WHERE azienda='TVNF' AND codice LIKE 'VNF\\_%'").toString());
    }
}
