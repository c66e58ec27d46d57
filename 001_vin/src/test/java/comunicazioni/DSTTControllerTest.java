/*
 * Runs the DSTT screen for company THS, whose communications carry body rows with a campaign and a
 * quantity in kg. One test saves, sends TEST and deletes a numbered communication, checking that
 * the body row goes with its header. The other saves a typed identificativo twice and checks that
 * it is stored once, with no counter row.
 */
package comunicazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** DSTT from the Operations menu: the by-products of a campaign stored with their quantity, sent TEST, deleted; a typed identificativo stored once. */
class DSTTControllerTest {

    static final String ANNO = String.valueOf(LocalDate.now().getYear());

    /** Company THS(1), register ITHS. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('WBS_SHOW_LISTE_OPERAZIONI','3','THS','')");
        TestEnv.client("THS", "1", "ITHS", "", "TESTHS");
    }

    @Test
    void salvaInviaEliminaUnaDSTT() throws Exception {
        Node v = Passi.apri("DSTT");
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(v, "editText_qta")).setText("1500");
            ((ComboBox<Integer>) TestEnv.node(v, "cmbx_campagna")).getSelectionModel().select(Integer.valueOf(2025));
            Passi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        Passi.scegli(v);
        // The body is joined to its header on id_testata. The code is the year's first, ANNO
        // followed by DSTT1.
        assertEquals("[{codice=" + ANNO + "DSTT1, campagna=2025, qtakg=1500.0}]",
                TestEnv.query("SELECT t.codice,t.campagna,c.qtaKg FROM t_testata_comunicazioni AS t JOIN t_corpo_comunicazioni AS c"
                        + " ON c.id_testata=t.id WHERE t.azienda='THS'").toString());

        Passi.invia(v, "TEST");
        Passi.attendi(() -> !TestEnv.query("SELECT id FROM gen_t_invii WHERE azienda='THS'").isEmpty());
        assertEquals("[{test=1, codice=" + ANNO + "DSTT1, invio=TEST}]",
                TestEnv.query("SELECT t.test,e.codice,i.tipo AS invio FROM sian_trasmissioni AS t"
                        + " JOIN sian_elementi AS e ON e.id_trasmissione=t.id JOIN gen_t_invii AS i ON i.id_trasmissione=t.id AND i.azienda=t.azienda"
                        + " WHERE t.azienda='THS'").toString());

        // header and body go together
        Passi.elimina(v);
        Passi.attendi(() -> TestEnv.query("SELECT id FROM t_testata_comunicazioni WHERE azienda='THS'").isEmpty());
        // The body row must be gone along with its header.
        assertEquals("[]", TestEnv.query("SELECT id FROM t_corpo_comunicazioni WHERE azienda='THS'").toString());
    }

    @Test
    void identificativoScrittoSalvatoUnaVolta() throws Exception {
        Node v = Passi.apri("DSTT");
        for (int i = 0; i < 2; i++) {
            TestEnv.fx(() -> {
                ((TextField) TestEnv.node(v, "editText_identificativo")).setText("DSTTMIO");
                ((TextField) TestEnv.node(v, "editText_qta")).setText("10");
                ((ComboBox<Integer>) TestEnv.node(v, "cmbx_campagna")).getSelectionModel().select(Integer.valueOf(2025));
                return null;
            });
            // Each pass sets all three fields again before saving.
            Passi.salva(v);
        }
        // stored once, the year's counter untouched
        assertEquals("[{n=1}]", TestEnv.query("SELECT COUNT(*) AS n FROM t_testata_comunicazioni WHERE azienda='THS' AND codice='DSTTMIO'").toString());
        // A typed code must create no counter row, neither under its own code nor one at zero.
        assertEquals("[]", TestEnv.query("SELECT id FROM t_numeratori_comunicazioni WHERE azienda='THS' AND (codice='DSTTMIO' OR numeratore=0)").toString());
        // Body rows are found through a join to their header, so they are deleted first, while the
        // header still exists. A leftover DSTTMIO header would also block the other test's wait
        // for no THS headers.
        TestEnv.sql("DELETE c FROM t_corpo_comunicazioni AS c JOIN t_testata_comunicazioni AS t ON c.id_testata=t.id WHERE t.codice='DSTTMIO';"
                + " DELETE FROM t_testata_comunicazioni WHERE codice='DSTTMIO'");
    }
}
