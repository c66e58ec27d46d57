/*
 * Prints the movements of company TPPM's register through the Movimenti screen. The standard print
 * over D2 alone must show only VINOB's CASD movement. The extended print from D1 uses lot LA,
 * picked in the lot window, and must show only VINOA's movement. An empty Dalla Data must be
 * refused, with no report written.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableCodiceDescrizione;
import vin.TestEnv;

/** STAMPA MOVIMENTI from the Stampe menu: the register's movements in a period, standard or extended. */
class StampaMovimentiControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        Stampe.registro("TPPM");
    }

    /** Standard, the day of the second load only: its movement alone. */
    @Test
    void movimentiDelPeriodo() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "Movimenti").getContent();
        Stampe.data(v, "dtp_dalladata", Stampe.D2);
        Stampe.data(v, "dtp_alladata", Stampe.D2);
        List<String> report = Stampe.stampa(v);
        assertEquals("movimenti_stdE.jrxml", report.get(0));
        String r = Stampe.righe(report, "VINO");
        // righe joins matches with " | ", so the absence of that separator proves exactly one line
        // mentions VINO.
        assertTrue(r.contains(Stampe.D2 + "\tCASD\t") && r.contains("\tVINOB\t") && !r.contains(" | ") && !r.contains("VINOA"), r);
    }

    /** Extended, both loads' period, on the lot picked in the lot list (SearchTableCodiceDescrizione): only its movement. */
    @Test
    void movimentiEstesiDelLotto() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "Movimenti").getContent();
        Stampe.scegli(v, "chk_estesa");
        Stampe.data(v, "dtp_dalladata", Stampe.D1);
        // The lot list opens in its own stage, which is captured here; waiting for two rows lets
        // both lots, LA and LB, load before one is picked.
        Stage lotti = TestEnv.opens(() -> Stampe.bottone(v, "Cerca lotto").fire());
        TableView<ColumnTableCodiceDescrizione> t = TestEnv.node(lotti.getScene().getRoot(), "table_");
        Stampe.attendi(() -> t.getItems().size() == 2);
        TestEnv.fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getColumn_codice().equals("LA")).findFirst().get());
            // The double click confirms the pick; the wait below keeps the print from running
            // before LA has reached the lot field.
            Stampe.doppioClic(t);
            return null;
        });
        Stampe.attendi(() -> "LA".equals(((TextField) TestEnv.node(v, "editText_codlotto")).getText()));
        List<String> report = Stampe.stampa(v);
        assertEquals("movimenti_extE.jrxml", report.get(0));
        String r = Stampe.righe(report, "VINO");
        assertTrue(r.contains(Stampe.D1 + "\t") && r.contains("\tVINOA\t") && !r.contains(" | ") && !r.contains("VINOB"), r);
    }

    @Test
    void senzaDallaDataNonStampa() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "Movimenti").getContent();
        Stampe.data(v, "dtp_dalladata", null);
        assertEquals("(Dalla Data) Campo obbligatorio", Stampe.rifiutata(v, "(Dalla Data) Campo obbligatorio"));
    }
}
