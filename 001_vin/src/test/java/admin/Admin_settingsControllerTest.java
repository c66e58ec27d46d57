/*
 * Covers the program settings screen. The first test saves the server address, makes a database
 * dump and records a guarantee deposit through the window opened on an excise code. The second
 * checks that selecting a company with an apostrophe finds its existing options instead of adding
 * them again. The third checks that saving keeps the stored task timing.
 */
package admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

import sk1srv.Sk1Srv;
import vin.TestEnv;

/** PARAMETRI: the program parameters, the database dump and an excise guarantee deposit. */
class Admin_settingsControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    void salvaParametriBackupECauzione() throws Exception {
        // The excise row is what the deposit window is opened on; its list entry reads
        // "TSET-1-IT00TSET".
        TestEnv.sql("INSERT INTO gen_t_belbezo_mxmag (azienda,sotto_az,cod_accisa) VALUES ('TSET','1','IT00TSET')");
        TestEnv.client("", "", "", "", "ADMINWBS");
        FXMLLoader l = TestEnv.load("/vin/view/admin/admin_settings.fxml");
        Map<String, Object> v = l.getNamespace();
        StackPane stack = (StackPane) v.get("stack");
        // The deposit window's fields are looked up from the stack pane by fx:id, since the window
        // opens inside it.
        TestEnv.fx(() -> {
            ((TextField) v.get("editText_ip")).setText("localhost");
            ((Button) v.get("btn_salva")).fire();
            ((Button) v.get("btn_backup")).fire();
            // the deposit window, opened on an excise code
            ((ListView<String>) v.get("listview_aziendeA")).getSelectionModel().select("TSET-1-IT00TSET");
            ((Button) v.get("btn_aggiungicauzione")).fire();
            ((ComboBox<String>) stack.lookup("#cmbx_tipocauzione")).getSelectionModel().select("VERSATO");
            ((DatePicker) stack.lookup("#dtp_dataoper")).setValue(LocalDate.of(2024, 3, 1));
            ((TextField) stack.lookup("#editText_importo")).setText("1500");
            ((Button) stack.lookup("#btn_salvacauzione")).fire();
            return null;
        });
        // The address field is stored in gen_ini under the code IPWEBDESK.
        assertEquals("[{valore=localhost}]", TestEnv.query("SELECT valore FROM gen_ini WHERE codice='IPWEBDESK'").toString());
        File[] dumps = new File(Sk1Srv.DIR, "backup").listFiles();
        // listFiles returns no set order, so any dump in the folder must contain the gen_ini
        // table. An empty folder fails the length check before the file is read.
        assertTrue(dumps.length > 0 && Files.readString(dumps[0].toPath()).contains("CREATE TABLE `gen_ini`"));
        // The amount typed as "1500" is stored as a number and read back as 1500.0.
        assertEquals("[{tipo_cauzione=VERSATO, importo=1500.0, data_cauzione=2024-03-01}]", TestEnv.query(
                "SELECT tipo_cauzione,importo,data_cauzione FROM a_belbezo_cauzioni WHERE cod_accisa='IT00TSET'").toString());
    }

    /** A company whose name holds an apostrophe: its options are found, not added again on each selection. */
    @Test
    @SuppressWarnings("unchecked")
    void aziendaConApostrofo() throws Exception {
        // The doubled quote is SQL escaping, so the stored company name is L'ORO.
        TestEnv.sql("INSERT INTO gen_t_icqrf_mxmag (azienda,sotto_az,icqrf) VALUES ('L''ORO','1','ICORO')");
        TestEnv.client("", "", "", "", "ADMINWBS");
        Map<String, Object> v = TestEnv.load("/vin/view/admin/admin_settings.fxml").getNamespace();
        TestEnv.fx(() -> {
            ListView<String> az = (ListView<String>) v.get("listview_aziende");
            az.getSelectionModel().select("L'ORO");
            az.getSelectionModel().clearSelection();
            // Selecting the same company a second time must find the options created by the first
            // selection.
            az.getSelectionModel().select("L'ORO");
            return null;
        });
        // Exactly one ORA_AVANTI_ORASPED row means the second selection added nothing.
        assertEquals("[{n=1}]", TestEnv.query("SELECT COUNT(*) AS n FROM gen_ini WHERE azienda='L''ORO' AND codice='ORA_AVANTI_ORASPED'").toString());
    }

    /** The stored timing is shown, so saving keeps it. */
    @Test
    void salvaMantieneIlTiming() throws Exception {
        // Deleting first leaves exactly one TIMING_TASK row, with the value 6.
        TestEnv.sql("DELETE FROM gen_ini WHERE codice='TIMING_TASK'; INSERT INTO gen_ini (codice,valore,azienda) VALUES ('TIMING_TASK','6','')");
        TestEnv.client("", "", "", "", "ADMINWBS");
        Map<String, Object> v = TestEnv.load("/vin/view/admin/admin_settings.fxml").getNamespace();
        TestEnv.fx(() -> {
            ((Button) v.get("btn_salva")).fire();
            return null;
        });
        // Saving without touching the form must write back the 6 that the screen loaded.
        assertEquals("[{valore=6}]", TestEnv.query("SELECT valore FROM gen_ini WHERE codice='TIMING_TASK'").toString());
    }
}
