/*
 * Runs the DPMC screen for company THP, which has no DPMC yet this year. One test saves a numbered
 * communication, sends it REALE and deletes it. The other saves a typed identificativo twice and
 * checks that it is stored once, without touching the counter.
 */
package comunicazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** DPMC from the Operations menu: the year's first one, stored, sent REALE, deleted; a typed identificativo stored once. */
class DPMCControllerTest {

    static final String ANNO = String.valueOf(LocalDate.now().getYear());

    /** Company THP(1), register ITHP, no DPMC yet this year. */
    @BeforeAll
    static void dati() throws Exception {
        // No counter row is seeded, so the first save must create one with numeratore 1.
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('WBS_SHOW_LISTE_OPERAZIONI','3','THP','')");
        TestEnv.client("THP", "1", "ITHP", "", "TESTHP");
    }

    @Test
    void numeraSalvaInviaEliminaUnaDPMC() throws Exception {
        Node v = Passi.apri("DPMC");
        TestEnv.fx(() -> {
            Passi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        Passi.scegli(v);
        // The header is joined to its counter row on code and company, which shows the save wrote
        // both.
        assertEquals("[{codice=" + ANNO + "DPMC1, operazione=DPMC, numeratore=1}]",
                TestEnv.query("SELECT t.codice,t.operazione,n.numeratore FROM t_testata_comunicazioni AS t JOIN t_numeratori_comunicazioni AS n"
                        + " ON n.codice=t.codice AND n.azienda=t.azienda WHERE t.azienda='THP'").toString());

        Passi.invia(v, "REALE");
        Passi.attendi(() -> !TestEnv.query("SELECT id FROM gen_t_invii WHERE azienda='THP'").isEmpty());
        // test=0 marks the REALE send.
        assertEquals("[{test=0, comando=TrasSiRPV, codice=" + ANNO + "DPMC1, invio=REALE}]",
                TestEnv.query("SELECT t.test,t.comando,e.codice,i.tipo AS invio FROM sian_trasmissioni AS t"
                        + " JOIN sian_elementi AS e ON e.id_trasmissione=t.id JOIN gen_t_invii AS i ON i.id_trasmissione=t.id AND i.azienda=t.azienda"
                        + " WHERE t.azienda='THP'").toString());

        Passi.elimina(v);
        Passi.attendi(() -> TestEnv.query("SELECT id FROM t_testata_comunicazioni WHERE azienda='THP'").isEmpty());
    }

    @Test
    void identificativoScrittoSalvatoUnaVolta() throws Exception {
        Node v = Passi.apri("DPMC");
        // The same text is saved twice; the second save must not add a header.
        for (int i = 0; i < 2; i++) {
            TestEnv.fx(() -> {
                ((TextField) TestEnv.node(v, "editText_identificativo")).setText("DPMCMIO");
                return null;
            });
            Passi.salva(v);
        }
        // stored once, the year's counter untouched
        assertEquals("[{n=1}]", TestEnv.query("SELECT COUNT(*) AS n FROM t_testata_comunicazioni WHERE azienda='THP' AND codice='DPMCMIO'").toString());
        // A typed code must create no counter row, neither under its own code nor one at zero.
        assertEquals("[]", TestEnv.query("SELECT id FROM t_numeratori_comunicazioni WHERE azienda='THP' AND (codice='DPMCMIO' OR numeratore=0)").toString());
        // The other test waits for THP to have no headers left after its delete. A leftover
        // DPMCMIO row would never let that wait end.
        TestEnv.sql("DELETE FROM t_testata_comunicazioni WHERE codice='DPMCMIO'");
    }
}
