package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA INVENTARIO from the Stampe menu: the stock of each product at a day, standard or extended. */
class StampaInventarioControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        Stampe.registro("TPPI");
    }

    /** Standard, at a day between the two loads: only the first product, with its 500 L. */
    @Test
    void inventarioAllaData() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "Inventario").getContent();
        // A day after the first load and before the second, so only VINOA has stock.
        Stampe.data(v, "dtp_alladata", Stampe.D1.plusDays(1));
        List<String> report = Stampe.stampa(v);
        assertEquals("inventarioE.jrxml", report.get(0));
        assertTrue(Stampe.righe(report, "VINO").startsWith("VINOA\tVino A\t2020\t500\t500\t0\t"), String.join("\n", report));
        assertEquals("", Stampe.righe(report, "VINOB"));
    }

    /** Extended, today, on the product picked: only that one. */
    @Test
    void inventarioEstesoDelProdotto() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "Inventario").getContent();
        // The extended option switches the report to inventarioextE.jrxml.
        Stampe.scegli(v, "chk_estesa");
        // Only the picked product is printed, so VINOA must not lead the lines.
        Stampe.prodotto(v, "VINOB");
        List<String> report = Stampe.stampa(v);
        assertEquals("inventarioextE.jrxml", report.get(0));
        // VINOB is printed with its 300.
        assertTrue(Stampe.righe(report, "VINO").startsWith("VINOB\tVino B\t2021\t300\t300\t0\t"), String.join("\n", report));
    }

    @Test
    void senzaAllaDataNonStampa() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "Inventario").getContent();
        // With the date cleared, the print is refused with the required-field message.
        Stampe.data(v, "dtp_alladata", null);
        assertEquals("(Alla Data) Campo obbligatorio", Stampe.rifiutata(v, "(Alla Data) Campo obbligatorio"));
    }
}
