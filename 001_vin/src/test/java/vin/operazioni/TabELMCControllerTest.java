/*
 * Drives the ELMC tab for company TDE: 300 L of MOSTO goes from V1 into V2 as MCR, which is saved,
 * reopened to add a note, and deleted. The movements are checked with Cantina.movimenti, and the
 * Mexal documents with a local query held in documenti. The expected document strings must hold
 * after both the save and the edit, and no documents may remain after deletion.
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

/** ELMC: a must out of its vessel, the product it becomes into an empty vessel; both products are
 *  Mexal articles, so the operation writes an unload and a load document in Mexal. */
class TabELMCControllerTest {

    /** Company TDE: vessel V1 with 500 L of MOSTO, V2 empty. */
    @BeforeAll
    static void dati() throws Exception {
        // The company sets SL and CL as its unload and load document codes, which the Mexal
        // assertion then expects in place of SC and CR.
        Cantina.azienda("TDE", "", "WBS_MEXAL_LOTTI=1", "SIGLA_WBS_MEXAL_SC=SL", "SIGLA_WBS_MEXAL_CR=CL");
        Cantina.prodotto("MOSTO", "10");
        Cantina.prodotto("MCR", "11");
        Cantina.articoli("22", "MOSTO", "MCR");
        Cantina.vasi(20, "V1", "V2");
        Cantina.carico("MOSTO", "V1", 500);
    }

    @Test
    void elaboraModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "ELMC").getContent();

        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "MOSTO");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi1"), "V1");
        cella(tab, "table_1", 0, "column_qtaL1", 300.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "MCR");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi2"), "V2");
        // The load equals the unload, 300 L each way.
        cella(tab, "table_2", 0, "column_qtaL2", 300.0);

        fire(tab, "Salva Movimento");
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        aspetta(() -> operazioni.getItems().size() == 2);
        String attesi = "[{tipo_mov=S, cod_tipo_vino=MOSTO, litri=-300.0, codice_vaso=V1, qta_mov=-300.0},"
                + " {tipo_mov=C, cod_tipo_vino=MCR, litri=300.0, codice_vaso=V2, qta_mov=300.0}]";
        assertEquals(attesi, Cantina.movimenti("EL", Cantina.VASCHE));
        // Documents are joined to c_movimenti_mx by code and number, so only documents linked to a
        // movement are listed. They are ordered by document id, unload first.
        String documenti = "SELECT d.sigla,d.numero,r.cod_art,r.qta FROM mx_documenti AS d JOIN mx_documenti_righe AS r ON r.id_doc=d.id"
                + " JOIN c_movimenti_mx AS m ON m.mx_doc_sigla=d.sigla AND m.mx_doc_num=d.numero WHERE d.azienda='TDE' ORDER BY d.id";
        // Both products are articles, so each side has one document numbered 1, carrying the full
        // 300 L.
        String mexal = "[{sigla=SL, numero=1, cod_art=MXMOSTO, qta=300.0}, {sigla=CL, numero=1, cod_art=MXMCR, qta=300.0}]";
        assertEquals(mexal, TestEnv.sql(documenti).toString());

        // opened again from the list, a note added and saved: the same movements
        daLista(tab, "modifica Movimentazione");
        // The wait covers the reloaded load row and the MCR field before the note is typed.
        aspetta(() -> ((TableView<?>) TestEnv.node(tab, "table_2")).getItems().size() == 1
                && "MCR".equals(((TextField) TestEnv.node(tab, "editText_prodotto2")).getText()));
        scrivi(tab, "note", "elaborato");
        fire(tab, "Salva Movimento");
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDE' AND cod_oper='EL' AND note='elaborato'").size() == 1);
        // One EL operation remains after the edit, with the same movements and the same document
        // numbers.
        assertEquals(1, TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDE' AND cod_oper='EL'").size());
        assertEquals(attesi, Cantina.movimenti("EL", Cantina.VASCHE));
        assertEquals(mexal, TestEnv.sql(documenti).toString());

        daLista(tab, "Elimina Movimento");
        // procedi confirms the deletion.
        procedi();
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDE' AND cod_oper='EL'").isEmpty());
        assertEquals("[]", Cantina.movimenti("EL", Cantina.VASCHE));
        // After deletion, no mx_documenti row of the company remains.
        assertEquals("[]", TestEnv.sql("SELECT id FROM mx_documenti WHERE azienda='TDE'").toString());
        aspetta(() -> operazioni.getItems().isEmpty());
    }
}
