/*
 * Prints the product catalogue for company TPPA after picking VINOA, and checks that the report
 * comes from catalogo.jrxml and holds VINOA's row once and no VINOB line.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA ANAGRAFICA PRODOTTI from the Stampe menu: the product catalogue (catalogo.jrxml). */
class StampaAnagraficaProdottiControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        Stampe.registro("TPPA");
    }

    @Test
    void stampaIlProdottoScelto() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "AnagraficaProdotti").getContent();
        Stampe.prodotto(v, "VINOA");
        List<String> report = Stampe.stampa(v);
        assertEquals("catalogo.jrxml", report.get(0));
        assertEquals(1, report.stream().filter(r -> r.contains("\tVINOA\tVino A\t")).count(), String.join("\n", report));
        // righe joins the matching lines, so an empty string means no line names VINOB.
        assertEquals("", Stampe.righe(report, "VINOB"));
    }
}
