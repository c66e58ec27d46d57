/*
 * Checks the progressive movements print on the MovimentiProg screen. Each test sets the period D1
 * to D2, then narrows it either by product or by DOP/IGP code, presses Stampa through
 * Stampe.stampa and searches the report lines. VINOA must appear and VINOB must not.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA MOVIMENTI PROG. from the Stampe menu: the user's movements table (CreaTabellaTemporaneaTempUtenteMov), then stampa_progrmov.jrxml. */
class StampaMovimentiProgControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        // The company TQQP is set up once for all the tests. VINOA then gets DOPA as its DOP/IGP
        // code, so the second test's DOPA filter keeps VINOA and drops VINOB, which has no such
        // code.
        Stampe.registro("TQQP");
        TestEnv.sql("UPDATE gen_tipo_vino_ana SET sian_codice_dop_igp='DOPA' WHERE azienda='TQQP' AND codice='VINOA'");
    }

    @Test
    void stampaIMovimentiDelProdottoConIlProgressivo() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "MovimentiProg").getContent();
        Stampe.data(v, "dtp_dalladata", Stampe.D1);
        Stampe.data(v, "dtp_alladata", Stampe.D2);
        Stampe.prodotto(v, "VINOA");
        List<String> report = Stampe.stampa(v);
        assertEquals("stampa_progrmov.jrxml", report.get(0));
        String righe = String.join("\n", report);
        // The count of exactly one catches a duplicated product row. endsWith pins the last two
        // columns to 500 and 500, the quantity loaded on VINOA.
        assertEquals(1, report.stream().filter(r -> r.contains("\tVINOA\tVino A\t") && r.endsWith("\t500\t500")).count(), righe);
        assertEquals(false, righe.contains("VINOB"), righe);
    }

    @Test
    void stampaIMovimentiDelCodiceDopIgp() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "MovimentiProg").getContent();
        Stampe.data(v, "dtp_dalladata", Stampe.D1);
        Stampe.data(v, "dtp_alladata", Stampe.D2);
        // The text is set inside TestEnv.fx, so the field changes on the FX thread before Stampa
        // reads it.
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(v, "editText_coddopigp")).setText("DOPA");
            return null;
        });
        String righe = String.join("\n", Stampe.stampa(v));
        assertEquals(true, righe.contains("\tVINOA\tVino A\t"), righe);
        assertEquals(false, righe.contains("VINOB"), righe);
    }
}
