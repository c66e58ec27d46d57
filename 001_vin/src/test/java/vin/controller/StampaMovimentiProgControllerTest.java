package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.DatePicker;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA MOVIMENTI PROG. from the Stampe menu: the user's movements table (CreaTabellaTemporaneaTempUtenteMov), then stampa_progrmov.jrxml. */
class StampaMovimentiProgControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        StampeSian.registro("TQQP");
    }

    @Test
    void stampaIMovimentiDelProdottoConIlProgressivo() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "MovimentiProg").getContent();
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(v, "dtp_dalladata")).setValue(StampeSian.D1);
            ((DatePicker) TestEnv.node(v, "dtp_alladata")).setValue(StampeSian.D2);
            return null;
        });
        StampeSian.prodotto(v, "VINOA");
        List<String> report = StampeSian.stampa(v, "Stampa");
        assertEquals("stampa_progrmov.jrxml", report.get(0));
        String righe = String.join("\n", report);
        assertEquals(1, report.stream().filter(r -> r.contains("\tVINOA\tVino A\t") && r.endsWith("\t500\t500")).count(), righe);
        assertEquals(false, righe.contains("VINOB"), righe);
    }
}
