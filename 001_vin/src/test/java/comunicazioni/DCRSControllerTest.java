/*
 * Opens the DCRS screen through Passi and takes one communication of company THC through its
 * steps. It is saved with a number drawn from the year's counter, refused when its identificativo
 * is saved again, sent TEST and deleted, and then the register search is opened and closed. Every
 * step runs on the same view and checks the tables it should touch with direct queries.
 */
package comunicazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** DCRS from the Operations menu: numbered after the year's last one, stored, sent TEST, deleted. */
class DCRSControllerTest {

    /**
     * Taken from the clock when the class loads, so the seeded counter and every expected code
     * follow the current year.
     */
    static final String ANNO = String.valueOf(LocalDate.now().getYear());

    /** Company THC(1), register ITHC, whose last DCRS of the year is number 4. */
    @BeforeAll
    static void dati() throws Exception {
        // Two statements run in one call. The counter is seeded at 4, so the next code is ANNO
        // followed by DCRS5.
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('WBS_SHOW_LISTE_OPERAZIONI','3','THC','');"
                + " INSERT INTO t_numeratori_comunicazioni (azienda,sotto_az,icqrf,codice,operazione,anno,numeratore)"
                + " VALUES ('THC','1','ITHC','" + ANNO + "DCRS4','DCRS','" + ANNO + "',4)");
        TestEnv.client("THC", "1", "ITHC", "", "TESTHC");
    }

    @Test
    void numeraSalvaInviaEliminaUnaDCRS() throws Exception {
        Node v = Passi.apri("DCRS");
        TestEnv.fx(() -> {
            // Saved with the identificativo left empty, so the code is drawn from the counter.
            Passi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        Passi.scegli(v);
        assertEquals("[{codice=" + ANNO + "DCRS5, operazione=DCRS, stato=}]",
                TestEnv.query("SELECT codice,operazione,stato FROM t_testata_comunicazioni WHERE azienda='THC'").toString());
        // A single row at 5 shows the counter row was updated in place, not added again.
        assertEquals("[{codice=" + ANNO + "DCRS5, numeratore=5}]",
                TestEnv.query("SELECT codice,numeratore FROM t_numeratori_comunicazioni WHERE azienda='THC' AND anno='" + ANNO + "'").toString());
        // the same identificativo typed again: not stored twice, and the screen says so
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(v, "editText_identificativo")).setText(ANNO + "DCRS5");
            Passi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        TestEnv.toast("Identificativo già esistente !");

        Passi.invia(v, "TEST");
        Passi.attendi(() -> !TestEnv.query("SELECT id FROM gen_t_invii WHERE azienda='THC'").isEmpty());
        // test=1 marks the TEST send, and the transmission's element carries the communication's
        // code.
        assertEquals("[{test=1, comando=TrasSiRPV, tipo=TRAS, codice=" + ANNO + "DCRS5, invio=TEST, operazione=TrasSiRPV, ninviitot=1}]",
                TestEnv.query("SELECT t.test,t.comando,e.tipo,e.codice,i.tipo AS invio,i.operazione,i.ninviitot FROM sian_trasmissioni AS t"
                        + " JOIN sian_elementi AS e ON e.id_trasmissione=t.id JOIN gen_t_invii AS i ON i.id_trasmissione=t.id AND i.azienda=t.azienda"
                        + " WHERE t.azienda='THC'").toString());

        Passi.elimina(v);
        Passi.attendi(() -> TestEnv.query("SELECT id FROM t_testata_comunicazioni WHERE azienda='THC'").isEmpty());

        // Ricerca Operazione opens the search of the register operations
        Stage ricerca = TestEnv.opens(() -> Passi.bottone(v, "Ricerca Operazione").fire());
        // The window is closed on the FX thread in the same call that reads its title, so no
        // search window is left open.
        assertEquals("Ricerca", TestEnv.fx(() -> {
            ricerca.close();
            return ricerca.getTitle();
        }));
    }
}
