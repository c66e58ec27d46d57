/*
 * Drives the FRGS tab for company TDQ. It unloads 400 L of VINO from V1, loads 400 L of GASSATO
 * into the empty V2, saves, and checks the movements stored under operation code FG. It then
 * reopens the operation from the list, adds a note and saves, expecting one FG operation with
 * unchanged movements. Last, it deletes the operation and checks that the database and the list
 * are both empty.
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

/** FRGS: a wine out of its vessel, the semi-sparkling wine made with gas into an empty vessel. */
class TabFRGSControllerTest {

    /** Company TDQ: V1 with 1000 L of VINO, V2 empty. */
    @BeforeAll
    static void dati() throws Exception {
        // Every SQL check below filters on azienda='TDQ'.
        Cantina.azienda("TDQ", "", "WBS_MEXAL_LOTTI=1");
        Cantina.prodotto("VINO", "21");
        Cantina.prodotto("GASSATO", "29");
        // V2 must start empty, because it receives the gassed wine.
        Cantina.vasi(20, "V1", "V2");
        Cantina.carico("VINO", "V1", 1000);
    }

    @Test
    void gassificaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "FRGS").getContent();

        Dialoghi.scegliProdotto(TestEnv.opens(Dialoghi.bottone(tab, "Aggiungi1")::fire), "VINO");
        Dialoghi.scegliVasche(Dialoghi.finestra("Vasca"), "V1");
        // The vessel chosen for the unload becomes row 0 of table_vasca1; 400 of its 1000 L are
        // taken.
        cella(tab, "table_vasca1", 0, "column_qtaL1", 400.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "GASSATO");
        scrivi(tab, "editText_titolo_alcol_tot2", "11");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi2"), "V2");
        // The load column is column_qtavascaL2, not column_qtaL2; 400 L in balances the 400 L out.
        cella(tab, "table_vasca2", 0, "column_qtavascaL2", 400.0);

        fire(tab, "Salva Movimento");
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        // Two rows: one unload and one load.
        aspetta(() -> operazioni.getItems().size() == 2);
        // The unload is negative (−400 on V1) and the load positive (+400 on V2).
        String attesi = "[{tipo_mov=S, cod_tipo_vino=VINO, litri=-400.0, codice_vaso=V1, qta_mov=-400.0},"
                + " {tipo_mov=C, cod_tipo_vino=GASSATO, litri=400.0, codice_vaso=V2, qta_mov=400.0}]";
        // FG is the code the FRGS tab saves under.
        assertEquals(attesi, Cantina.movimenti("FG", Cantina.VASCHE));

        // opened again from the list, a note added and saved: the same movements
        daLista(tab, "modifica Movimentazione");
        // The note is typed only after the reopened load row and the product GASSATO are back in
        // the form.
        aspetta(() -> ((TableView<?>) TestEnv.node(tab, "table_vasca2")).getItems().size() == 1
                && "GASSATO".equals(((TextField) TestEnv.node(tab, "editText_prodotto2")).getText()));
        scrivi(tab, "note", "gassato");
        fire(tab, "Salva Movimento");
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDQ' AND cod_oper='FG' AND note='gassato'").size() == 1);
        // Still exactly one FG row: the second save updated the operation instead of adding one.
        assertEquals(1, TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDQ' AND cod_oper='FG'").size());
        assertEquals(attesi, Cantina.movimenti("FG", Cantina.VASCHE));

        daLista(tab, "Elimina Movimento");
        // procedi confirms the deletion.
        procedi();
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDQ' AND cod_oper='FG'").isEmpty());
        // An empty list string means no FG movements are left on vessels.
        assertEquals("[]", Cantina.movimenti("FG", Cantina.VASCHE));
        aspetta(() -> operazioni.getItems().isEmpty());
    }
}
