package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA INVENTARIO CERTIFICAZIONI from the Stampe menu: the stock of the certified bulk products by certificate. */
class StampaInventarioCControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        Stampe.registro("TPPC");
    }

    /** Today: the certified bulk product with its certificate; the bottled one is not listed. */
    @Test
    void certificatiAllaData() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "InventarioC").getContent();
        List<String> report = Stampe.stampa(v);
        assertEquals("inventario_idoE.jrxml", report.get(0));
        assertTrue(Stampe.righe(report, "VINO").startsWith("VINOA\tVino A\t2020\t500\t500\t0\tPVINOA\t"), String.join("\n", report));
        assertEquals("", Stampe.righe(report, "VINOB"));
    }

    /** The Dop/IGP code chosen narrows the list and the chart to the products of that code. */
    @Test
    void filtroDopIgp() throws Exception {
        TestEnv.sql("UPDATE gen_tipo_vino_ana SET sian_codice_dop_igp='DOPA' WHERE azienda='TPPC' AND codice='VINOA'");
        Node v = TestEnv.apri("btn_stampe", "InventarioC").getContent();
        TestEnv.fx(() -> { TestEnv.<TextField>node(v, "editText_coddopigp").setText("DOPB"); return null; });
        List<String> report = Stampe.stampa(v);
        assertEquals("", Stampe.righe(report, "VINOA"), String.join("\n", report));
        assertEquals("{}", StampaSVasiVinariControllerTest.grafico(v).toString());
        TestEnv.fx(() -> { TestEnv.<TextField>node(v, "editText_coddopigp").setText("DOPA"); return null; });
        assertTrue(Stampe.righe(Stampe.stampa(v), "VINOA").startsWith("VINOA\tVino A\t2020\t500\t"));
        assertEquals("{VINOA=500.0}", StampaSVasiVinariControllerTest.grafico(v).toString());
    }

    @Test
    void senzaAllaDataNonStampa() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "InventarioC").getContent();
        Stampe.data(v, "dtp_alladata", null);
        assertEquals("(Alla Data) Campo obbligatorio", Stampe.rifiutata(v, "(Alla Data) Campo obbligatorio"));
    }
}
