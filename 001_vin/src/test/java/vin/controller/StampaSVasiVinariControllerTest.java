package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA VASI VINARI from the Stampe menu: every vessel with the stock it holds of the products asked for. */
class StampaSVasiVinariControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        // Runs once for the class, so both tests read the same two vessels and products under
        // company TPPV.
        Stampe.registro("TPPV");
    }

    /** On the product picked: its vessel holds it, the other vessel is listed empty. */
    @Test
    void vasiDelProdotto() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "SVasiVinari").getContent();
        Stampe.prodotto(v, "VINOA");
        List<String> report = Stampe.stampa(v);
        assertEquals("vasi_vinariE.jrxml", report.get(0));
        // V1's line carries VINOA's code, description, protocol P plus the code (PVINOA) and its
        // 500 L; the two empty fields between are columns with no value.
        assertTrue(Stampe.righe(report, "\tV1\t").contains("\tVINOA\tVino A\tPVINOA\t\t\t500\t"), String.join("\n", report));
        // V2 holds only VINOB, which was not asked for, so it is listed with empty product columns
        // and 0.
        assertTrue(Stampe.righe(report, "\tV2\t").contains("\t\t\t\t\t\t0\t"), String.join("\n", report));
        // No line names VINOB at all: the product filter drops it from every vessel.
        assertEquals("", Stampe.righe(report, "VINOB"));
    }

    @Test
    void senzaAllaDataNonStampa() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "SVasiVinari").getContent();
        Stampe.data(v, "dtp_alladata", null);
        assertEquals("(Alla Data) Campo obbligatorio", Stampe.rifiutata(v, "(Alla Data) Campo obbligatorio"));
    }
}
