/*
 * Drives the ICQRF admin screen against the test database. salva logs in through TestEnv, loads
 * the screen's FXML, fills its text fields by fx:id on the FX thread and presses save through
 * btnSalvaAction. The tests then read gen_t_icqrf_mxmag directly: one expects the committente's
 * name, VAT and tax codes copied from gen_ana_clifor, and the other expects no row when the
 * register code is blank.
 */
package admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** ICQRF: a register of a company is saved with its committente's details and Mexal warehouse. */
class Admin_icqrfControllerTest {

    /**
     * The client is stored with pers_fisica 'N', and the saved row is expected to carry
     * commit_sogg_pers_giu=S for it.
     */
    @Test
    void salvaRegistroConCommittente() throws Exception {
        TestEnv.sql("INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,p_iva,cod_fisc,pers_fisica) VALUES ('ICQ','1','C01','Cantina Sociale','01234567890','01234567890','N')");
        salva("ICQ", "1", "IC001", "C01", "3");
        assertEquals("[{cod_committente=C01, commit_rag_soc=Cantina Sociale, commit_piva=01234567890, commit_codfisc=01234567890, commit_sogg_pers_giu=S, mx_nmag=3}]",
                TestEnv.query("SELECT cod_committente,commit_rag_soc,commit_piva,commit_codfisc,commit_sogg_pers_giu,mx_nmag FROM gen_t_icqrf_mxmag WHERE azienda='ICQ'").toString());
    }

    /**
     * Uses its own company code, ICQV, so the count does not see the row written by the other test
     * under ICQ.
     */
    @Test
    void senzaRegistroNonSalva() throws Exception {
        salva("ICQV", "1", "", "", "1");
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM gen_t_icqrf_mxmag WHERE azienda='ICQV'").toString());
    }

    /**
     * Every call logs in the same way: blank first four arguments and user ADMINWBS.
     */
    private static void salva(String azienda, String sotto_az, String icqrf, String committente, String magazzino) throws Exception {
        TestEnv.client("", "", "", "", "ADMINWBS");
        FXMLLoader l = TestEnv.load("/vin/view/admin/admin_icqrf.fxml");
        Admin_icqrfController c = l.getController();
        Map<String, Object> v = l.getNamespace();
        // The fields are set and save is called inside TestEnv.fx. The lambda returns null because
        // nothing needs reading back.
        TestEnv.fx(() -> {
            ((TextField) v.get("editText_descrizione")).setText("Registro");
            ((TextField) v.get("editText_azienda")).setText(azienda);
            ((TextField) v.get("editText_sottoaz")).setText(sotto_az);
            ((TextField) v.get("editText_icqrf")).setText(icqrf);
            ((TextField) v.get("editText_committente")).setText(committente);
            ((TextField) v.get("editText_magazzino")).setText(magazzino);
            c.btnSalvaAction(null);
            return null;
        });
    }
}
