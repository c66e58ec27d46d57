/*
 * Tests the movements print for company TZE. It sets the period from Accise.SPED to 31 March 2024,
 * presses Stampa and reads the lines that Accise.report returns: the report name and its
 * parameters first, then the column names and rows.
 */
package belbezo.controller.stampe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.DatePicker;

import org.junit.jupiter.api.Test;

import belbezo.controller.Accise;
import vin.TestEnv;

/** STAMPA MOVIMENTI BELBEZO: the e-AD shipped in the period. */
class StampaEADRORCODControllerTest {

    @Test
    void movimenti() throws Exception {
        Accise.ead("TZE");
        Parent v = (Parent) Accise.apri("btn_stampe", "EADRORCOD").getContent();
        List<String> r = Accise.report(() -> {
            ((DatePicker) TestEnv.node(v, "dtp_dadata")).setValue(Accise.SPED);
            ((DatePicker) TestEnv.node(v, "dtp_adata")).setValue(LocalDate.of(2024, 3, 31));
            Accise.bottone(v, "Stampa").fire();
            return null;
        });
        assertEquals("[stampa_moveadP.jrxml, AZIENDA=TZE, SOTTO_AZ=1, COD_ACCISA=ITTZE]", r.subList(0, 4).toString());
        // Four leading lines plus the header line and the final line make six, so this counts one
        // data row.
        assertEquals(1, r.size() - 6, String.join("\n", r));
        // campi is shared with the register test and reads the first data row by column name.
        assertEquals("24ITTZE0001|EAD|NTZE|10-03-2024|Cliente TZE|30", StampaRegistroBelbezoViniControllerTest.campi(r, "arc", "tipo_doc",
                "numero_doc", "data_sped", "dest_denominazione", "importo_accisa"), String.join("\n", r));
    }
}
