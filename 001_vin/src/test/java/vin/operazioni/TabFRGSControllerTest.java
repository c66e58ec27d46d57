package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.DialoghiOperazione.aspetta;
import static vin.operazioni.DialoghiOperazione.cella;
import static vin.operazioni.DialoghiOperazione.daLista;
import static vin.operazioni.DialoghiOperazione.fire;
import static vin.operazioni.DialoghiOperazione.movimenti;
import static vin.operazioni.DialoghiOperazione.procedi;
import static vin.operazioni.DialoghiOperazione.prodotto;
import static vin.operazioni.DialoghiOperazione.scrivi;
import static vin.operazioni.DialoghiOperazione.vasca;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** FRGS: a wine out of its vessel, the semi-sparkling wine made with gas into an empty vessel. */
class TabFRGSControllerTest {

    /** Company TDG: V1 with 1000 L of VINO, V2 empty. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.client("TDG", "1", "ITD", "", "TESTER");
        DialoghiOperazione.impostazioni("TDG");
        DialoghiOperazione.prodottiEVasi("TDG", 2, "VINO:21", "GASSATO:29");
        DialoghiOperazione.carico("TDG", "VINO", "V1", 1000);
    }

    @Test
    void gassificaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "FRGS").getContent();

        fire(tab, "Aggiungi1");
        prodotto("VINO");
        vasca("V1");
        cella(tab, "table_vasca1", 0, "column_qtaL1", 400.0);
        scrivi(tab, "editText_prodotto2", "G");
        prodotto("GASSATO");
        scrivi(tab, "editText_titolo_alcol_tot2", "11");
        fire(tab, "Aggiungi2");
        vasca("V2");
        cella(tab, "table_vasca2", 0, "column_qtavascaL2", 400.0);

        fire(tab, "Salva Movimento");
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        aspetta(() -> operazioni.getItems().size() == 2);
        String attesi = "[{tipo_mov=S, cod_tipo_vino=VINO, litri=-400.0, codice_vaso=V1, qta_mov=-400.0},"
                + " {tipo_mov=C, cod_tipo_vino=GASSATO, litri=400.0, codice_vaso=V2, qta_mov=400.0}]";
        assertEquals(attesi, movimenti("TDG", "FG").toString());

        // opened again from the list, a note added and saved: the same movements
        daLista(tab, "modifica Movimentazione");
        aspetta(() -> ((TableView<?>) TestEnv.node(tab, "table_vasca2")).getItems().size() == 1
                && "GASSATO".equals(((TextField) TestEnv.node(tab, "editText_prodotto2")).getText()));
        scrivi(tab, "note", "gassato");
        fire(tab, "Salva Movimento");
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDG' AND cod_oper='FG' AND note='gassato'").size() == 1);
        assertEquals(1, TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDG' AND cod_oper='FG'").size());
        assertEquals(attesi, movimenti("TDG", "FG").toString());

        daLista(tab, "Elimina Movimento");
        procedi();
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDG' AND cod_oper='FG'").isEmpty());
        assertEquals("[]", movimenti("TDG", "FG").toString());
        aspetta(() -> operazioni.getItems().isEmpty());
    }
}
