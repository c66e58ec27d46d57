/*
 * Drives the EVAL tab for company TDV: 200 L of VINO and 30 L of ALCOL come out of V1 and V2, and
 * 230 L of LIQUOROSO goes into V3. The operation is saved, reopened to add a note, and deleted.
 * The movements are checked with Cantina.movimenti after the save and again after the edit, and
 * must be empty after deletion.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.aspetta;
import static vin.operazioni.Dialoghi.cella;
import static vin.operazioni.Dialoghi.daLista;
import static vin.operazioni.Dialoghi.fire;
import static vin.operazioni.Dialoghi.procedi;
import static vin.operazioni.Dialoghi.scrivi;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** EVAL: a wine and an alcohol out of their vessels, the product they make into an empty vessel. */
class TabEVALControllerTest {

    /** Company TDV: V1 with 1000 L of VINO, V2 with 100 L of ALCOL, V3 empty. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TDV", "", "WBS_MEXAL_LOTTI=1");
        Cantina.prodotto("VINO", "21");
        Cantina.prodotto("ALCOL", "113");
        Cantina.prodotto("LIQUOROSO", "22");
        Cantina.vasi(20, "V1", "V2", "V3");
        Cantina.carico("VINO", "V1", 1000);
        // V1 and V2 hold the two unloads, and V3 stays empty for the result.
        Cantina.carico("ALCOL", "V2", 100);
    }

    @Test
    void elaboraModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "EVAL").getContent();

        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "VINO");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Scarico1"), "V1");
        cella(tab, "table_1", 0, "column_qtaL1", 200.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "ALCOL");
        // The alcohol strength of ALCOL, 95, is typed before its vessel is chosen.
        scrivi(tab, "editText_titoloalcoleff2", "95");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Scarico2"), "V2");
        cella(tab, "table_2", 0, "column_qtaL2", 30.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "LIQUOROSO");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Carico3"), "V3");
        // 230 L = 200 L of wine + 30 L of alcohol, so the load matches both unloads.
        cella(tab, "table_3", 0, "column_qtaL3", 230.0);

        fire(tab, "Salva Movimento");
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        // Three list rows, one for each movement, are awaited.
        aspetta(() -> operazioni.getItems().size() == 3);
        String attesi = "[{tipo_mov=S, cod_tipo_vino=VINO, litri=-200.0, codice_vaso=V1, qta_mov=-200.0},"
                + " {tipo_mov=S, cod_tipo_vino=ALCOL, litri=-30.0, codice_vaso=V2, qta_mov=-30.0},"
                + " {tipo_mov=C, cod_tipo_vino=LIQUOROSO, litri=230.0, codice_vaso=V3, qta_mov=230.0}]";
        assertEquals(attesi, Cantina.movimenti("EV", Cantina.VASCHE));

        // opened again from the list, a note added and saved: the same movements
        daLista(tab, "modifica Movimentazione");
        // The wait covers the reloaded load row and the LIQUOROSO field before the note is typed.
        aspetta(() -> ((TableView<?>) TestEnv.node(tab, "table_3")).getItems().size() == 1
                && "LIQUOROSO".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        // On this tab, the note field's id is note_aprt.
        scrivi(tab, "note_aprt", "liquoroso");
        fire(tab, "Salva Movimento");
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDV' AND cod_oper='EV' AND note='liquoroso'").size() == 1);
        // One EV operation remains after the edit, and its movements are unchanged.
        assertEquals(1, TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDV' AND cod_oper='EV'").size());
        assertEquals(attesi, Cantina.movimenti("EV", Cantina.VASCHE));

        daLista(tab, "Elimina Movimento");
        // procedi confirms the deletion.
        procedi();
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDV' AND cod_oper='EV'").isEmpty());
        assertEquals("[]", Cantina.movimenti("EV", Cantina.VASCHE));
        // The list must also empty, not just the database.
        aspetta(() -> operazioni.getItems().isEmpty());
    }
}
