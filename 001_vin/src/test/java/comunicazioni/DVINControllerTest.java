/*
 * Drives the DVIN screen through the shared Passi steps and checks each outcome by SQL on the
 * communication header, body and counter tables through TestEnv. The setup runs once, so all three
 * tests share company THV and its client globals. The first test deletes what it saved and the
 * third removes its own rows at the end.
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

/** DVIN from the Operations menu: stored with campaign and quantity, sent REALE, deleted; refused without a campaign; a typed identificativo stored once. */
class DVINControllerTest {

    /**
     * Counted codes start with the current year, not the campaign: for example, in 2025 the first
     * DVIN is "2025DVIN1" even though campaign 2024 is selected.
     */
    static final String ANNO = String.valueOf(LocalDate.now().getYear());

    /** Company THV(1), register ITHV. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('WBS_SHOW_LISTE_OPERAZIONI','3','THV','')");
        // Points the client globals at company THV, sub-company 1, register ITHV and user TESTHV,
        // with an empty commissioner code.
        TestEnv.client("THV", "1", "ITHV", "", "TESTHV");
    }

    @Test
    void salvaInviaEliminaUnaDVIN() throws Exception {
        Node v = Passi.apri("DVIN");
        // UI controls are set and the button fired on the FX thread, and fx waits for that block
        // to finish.
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(v, "editText_qta")).setText("320.5");
            ((ComboBox<Integer>) TestEnv.node(v, "cmbx_campagna")).getSelectionModel().select(Integer.valueOf(2024));
            // Fires the button directly rather than using Passi.salva, so nothing waits here for a
            // work dialog; the wait is in Passi.scegli, which blocks until the list shows one row.
            Passi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        Passi.scegli(v);
        // The joins expect exactly one header with one body row and a counter at 1.
        assertEquals("[{codice=" + ANNO + "DVIN1, campagna=2024, qtakg=320.5, numeratore=1}]",
                TestEnv.query("SELECT t.codice,t.campagna,c.qtaKg,n.numeratore FROM t_testata_comunicazioni AS t JOIN t_corpo_comunicazioni AS c"
                        + " ON c.id_testata=t.id JOIN t_numeratori_comunicazioni AS n ON n.codice=t.codice AND n.azienda=t.azienda"
                        + " WHERE t.azienda='THV'").toString());

        Passi.invia(v, "REALE");
        // Sending finishes in the background, so this polls up to 300 times at 100 ms for a row in
        // gen_t_invii.
        Passi.attendi(() -> !TestEnv.query("SELECT id FROM gen_t_invii WHERE azienda='THV'").isEmpty());
        // A REALE send is recorded with test=0 on its transmission.
        assertEquals("[{test=0, codice=" + ANNO + "DVIN1, invio=REALE}]",
                TestEnv.query("SELECT t.test,e.codice,i.tipo AS invio FROM sian_trasmissioni AS t"
                        + " JOIN sian_elementi AS e ON e.id_trasmissione=t.id JOIN gen_t_invii AS i ON i.id_trasmissione=t.id AND i.azienda=t.azienda"
                        + " WHERE t.azienda='THV'").toString());

        Passi.elimina(v);
        // Waits until the header is gone, then checks that its body rows went with it.
        Passi.attendi(() -> TestEnv.query("SELECT id FROM t_testata_comunicazioni WHERE azienda='THV'").isEmpty());
        assertEquals("[]", TestEnv.query("SELECT id FROM t_corpo_comunicazioni WHERE azienda='THV'").toString());
    }

    @Test
    void senzaCampagnaNonSalva() throws Exception {
        Node v = Passi.apri("DVIN");
        TextField qta = TestEnv.node(v, "editText_qta");
        TestEnv.fx(() -> {
            qta.setText("100");
            return null;
        });
        // Passi.salva needs a new window to open after the button and waits for it to close, so
        // even a refused save has to show one.
        Passi.salva(v);
        // the refused save leaves the form as it was
        assertEquals("100", qta.getText());
        assertEquals("[]", TestEnv.query("SELECT id FROM t_testata_comunicazioni WHERE azienda='THV'").toString());
        // No counter row means the refused save used up no number.
        assertEquals("[]", TestEnv.query("SELECT id FROM t_numeratori_comunicazioni WHERE azienda='THV'").toString());
    }

    @Test
    void identificativoScrittoSalvatoUnaVolta() throws Exception {
        Node v = Passi.apri("DVIN");
        // Saves twice with the same typed identificativo.
        for (int i = 0; i < 2; i++) {
            TestEnv.fx(() -> {
                ((TextField) TestEnv.node(v, "editText_identificativo")).setText("DVINMIO");
                ((TextField) TestEnv.node(v, "editText_qta")).setText("10");
                ((ComboBox<Integer>) TestEnv.node(v, "cmbx_campagna")).getSelectionModel().select(Integer.valueOf(2024));
                return null;
            });
            Passi.salva(v);
        }
        // stored once, the year's counter untouched
        assertEquals("[{n=1}]", TestEnv.query("SELECT COUNT(*) AS n FROM t_testata_comunicazioni WHERE azienda='THV' AND codice='DVINMIO'").toString());
        // Neither the typed code nor a zero counter may appear among the counter rows.
        assertEquals("[]", TestEnv.query("SELECT id FROM t_numeratori_comunicazioni WHERE azienda='THV' AND (codice='DVINMIO' OR numeratore=0)").toString());
        // Body rows go first through the join on their header, then the headers, both in one
        // multi-statement call.
        TestEnv.sql("DELETE c FROM t_corpo_comunicazioni AS c JOIN t_testata_comunicazioni AS t ON c.id_testata=t.id WHERE t.codice='DVINMIO';"
                + " DELETE FROM t_testata_comunicazioni WHERE codice='DVINMIO'");
    }
}
