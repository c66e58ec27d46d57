/*
 * Drives the DOLC tab for company TDD. The first test unloads 100 L of VINO and 20 L of MOSTO,
 * loads 120 L of VINODOLCE, checks the movements and the alcohol strengths written, then reopens
 * the operation to add a note and finally deletes it. The second test presses save on an empty
 * form and expects a refusal that lists the blocking fields, with nothing written. Both tests use
 * the static helpers imported from Dialoghi: scrivi for text fields, cella for table cells, fire
 * for buttons, aspetta for waits and procedi to confirm.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static vin.operazioni.Dialoghi.aspetta;
import static vin.operazioni.Dialoghi.cella;
import static vin.operazioni.Dialoghi.daLista;
import static vin.operazioni.Dialoghi.fire;
import static vin.operazioni.Dialoghi.procedi;
import static vin.operazioni.Dialoghi.scrivi;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** Sweetening (DOLC): a wine and a must out of their vessels, the sweetened wine into an empty one. */
class TabDOLCControllerTest {

    /** Company TDD: vessels V1 (1000 L of VINO), V2 (200 L of MOSTO), V3 empty. */
    @BeforeAll
    static void dati() throws Exception {
        // WBS_MEXAL_LOTTI=1 is set for the company. No product gets a Mexal article here, and no
        // document is checked.
        Cantina.azienda("TDD", "", "WBS_MEXAL_LOTTI=1");
        Cantina.prodotto("VINO", "21");
        Cantina.prodotto("MOSTO", "9");
        Cantina.prodotto("VINODOLCE", "21");
        Cantina.vasi(20, "V1", "V2", "V3");
        Cantina.carico("VINO", "V1", 1000);
        // V1 and V2 are the two unload sources; V3 stays empty to receive the sweetened wine.
        Cantina.carico("MOSTO", "V2", 200);
    }

    @Test
    void dolcificaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DOLC").getContent();

        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "VINO");
        // The strengths typed here come back in the second assertion: total 12 for the wine,
        // potential 10 for the must, and total 11.5 for the result.
        scrivi(tab, "editText_titolo_alcol_tot1", "12");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi1"), "V1");
        cella(tab, "table_vasca1", 0, "column_qtavascal1", 100.0);

        Dialoghi.scegliProdotto(TestEnv.opens(Dialoghi.bottone(tab, "Aggiungi2")::fire), "MOSTO");
        // After MOSTO is picked, its vessel V2 is chosen in the window found by "Vasca".
        Dialoghi.scegliVasche(Dialoghi.finestra("Vasca"), "V2");
        cella(tab, "table_vasca2", 0, "column_qtavascal2", 20.0);
        cella(tab, "table_vasca2", 0, "column_titoloalcolpot2", "10");

        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "VINODOLCE");
        scrivi(tab, "editText_titolo_alcol_tot3", "11.5");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi3"), "V3");
        // 120 L = 100 L of wine + 20 L of must, so the load matches both unloads.
        cella(tab, "table_vasca3", 0, "column_qtavascal3", 120.0);

        fire(tab, "Salva Movimento");
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        // Three list rows, one for each movement, are awaited.
        aspetta(() -> operazioni.getItems().size() == 3);
        String attesi = "[{tipo_mov=S, cod_tipo_vino=VINO, litri=-100.0, codice_vaso=V1, qta_mov=-100.0},"
                + " {tipo_mov=S, cod_tipo_vino=MOSTO, litri=-20.0, codice_vaso=V2, qta_mov=-20.0},"
                + " {tipo_mov=C, cod_tipo_vino=VINODOLCE, litri=120.0, codice_vaso=V3, qta_mov=120.0}]";
        assertEquals(attesi, Cantina.movimenti("DO", Cantina.VASCHE));
        // Strengths not entered on a row come back as empty strings, not nulls.
        assertEquals("[{titolo_alcol_tot=12, titolo_alcol_pot=}, {titolo_alcol_tot=, titolo_alcol_pot=10}, {titolo_alcol_tot=11.5, titolo_alcol_pot=}]",
                TestEnv.sql("SELECT b.titolo_alcol_tot,b.titolo_alcol_pot FROM c_movimenti AS b JOIN c_operazioni AS a ON a.id=b.id_oper"
                        + " WHERE a.azienda='TDD' AND a.cod_oper='DO' ORDER BY b.id").toString());

        // opened again from the list, a note added and saved: the same movements
        daLista(tab, "btn_modifica_movimento");
        // The wait covers the reloaded load table and the VINODOLCE field before the note is
        // written.
        aspetta(() -> ((TableView<?>) TestEnv.node(tab, "table_vasca3")).getItems().size() == 1
                && "VINODOLCE".equals(((javafx.scene.control.TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        scrivi(tab, "note", "dolcificato");
        fire(tab, "Salva Movimento");
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDD' AND cod_oper='DO' AND note='dolcificato'").size() == 1);
        // Exactly one DO operation remains after the edit is saved, so the edit updated the row
        // rather than adding a second operation. The movements are unchanged as well.
        assertEquals(1, TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDD' AND cod_oper='DO'").size());
        assertEquals(attesi, Cantina.movimenti("DO", Cantina.VASCHE));

        // deleted from the list: the operation goes with its movements
        daLista(tab, "btn_cancella_movimento");
        // Deletion asks for confirmation, which procedi gives.
        procedi();
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDD' AND cod_oper='DO'").isEmpty());
        assertEquals("[]", Cantina.movimenti("DO", Cantina.VASCHE));
        // No TDD movement is left whose operation is gone, so the movements went with the
        // operation.
        assertEquals("[]", TestEnv.sql("SELECT b.id FROM c_movimenti AS b LEFT JOIN c_operazioni AS a ON a.id=b.id_oper WHERE b.azienda='TDD' AND a.id IS NULL").toString());
        aspetta(() -> operazioni.getItems().isEmpty());
    }

    /** Salva with the wine to unload left out: refused with the fields it blocks on, nothing written. */
    @Test
    void salvataggioSenzaProdottoRifiutato() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DOLC").getContent();
        fire(tab, "Salva Movimento");
        // A wait on a condition that never holds is expected to end in an ExecutionException whose
        // cause carries the refusal message.
        ExecutionException rifiuto = assertThrows(ExecutionException.class, () -> aspetta(() -> false));
        // The refusal names both products and all three quantities together, each on its own line
        // ending in \r\n, rather than stopping at the first missing field.
        assertEquals("#ERR:(Prodotto Scarico) Campo bloccante \r\n(Prodotto Carico) Campo bloccante \r\n(Qta Scarico) campo bloccante \r\n"
                + "(Qta Scarico 2) campo bloccante \r\n(Qta Carico) campo bloccante \r\n", rifiuto.getCause().getMessage());
        // Every open DialogPane is closed with OK. The window list is copied first, because
        // closing windows changes it during the loop.
        TestEnv.fx(() -> {
            for (Window w : new ArrayList<>(Window.getWindows())) {
                if (w.getScene().getRoot() instanceof DialogPane) {
                    ((Button) ((DialogPane) w.getScene().getRoot()).lookupButton(ButtonType.OK)).fire();
                }
            }
            return null;
        });
        // After the refusal, no DO operation exists for the company.
        assertEquals("[]", TestEnv.sql("SELECT id FROM c_operazioni WHERE azienda='TDD' AND cod_oper='DO'").toString());
    }
}
