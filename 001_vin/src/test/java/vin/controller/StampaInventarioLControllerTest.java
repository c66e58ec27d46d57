package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA INVENTARIO LOTTI from the Stampe menu: the stock of each product's lots at a day. */
class StampaInventarioLControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        Stampe.registro("TPPL");
    }

    /** At a day between the two loads: only the first product's lot. */
    @Test
    void lottiAllaData() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "InventarioL").getContent();
        // Between the two loads, so only VINOA's lot LA exists yet.
        Stampe.data(v, "dtp_alladata", Stampe.D1.plusDays(1));
        List<String> report = Stampe.stampa(v);
        assertEquals("inventario_lottiE.jrxml", report.get(0));
        // The lot code LA follows VINOA's quantities on its line.
        assertTrue(Stampe.righe(report, "VINO").startsWith("VINOA\tVino A\t2020\t500\t500\tLA\t"), String.join("\n", report));
        // VINOB's lot LB, loaded later, gives no line.
        assertEquals("", Stampe.righe(report, "LB"));
    }

    @Test
    void senzaAllaDataNonStampa() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "InventarioL").getContent();
        Stampe.data(v, "dtp_alladata", null);
        // The cleared date makes the print be refused with this message.
        assertEquals("(Alla Data) Campo obbligatorio", Stampe.rifiutata(v, "(Alla Data) Campo obbligatorio"));
    }
}
