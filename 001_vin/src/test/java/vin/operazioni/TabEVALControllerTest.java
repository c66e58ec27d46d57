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

/** EVAL: a wine and an alcohol out of their vessels, the product they make into an empty vessel. */
class TabEVALControllerTest {

    /** Company TDV: V1 with 1000 L of VINO, V2 with 100 L of ALCOL, V3 empty. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.client("TDV", "1", "ITD", "", "TESTER");
        DialoghiOperazione.impostazioni("TDV");
        DialoghiOperazione.prodottiEVasi("TDV", 3, "VINO:21", "ALCOL:113", "LIQUOROSO:15");
        DialoghiOperazione.carico("TDV", "VINO", "V1", 1000);
        DialoghiOperazione.carico("TDV", "ALCOL", "V2", 100);
    }

    @Test
    void elaboraModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "EVAL").getContent();

        scrivi(tab, "editText_prodotto1", "V");
        prodotto("VINO");
        fire(tab, "Add Scarico1");
        vasca("V1");
        cella(tab, "table_1", 0, "column_qtaL1", 200.0);
        scrivi(tab, "editText_prodotto2", "A");
        prodotto("ALCOL");
        scrivi(tab, "editText_titoloalcoleff2", "95");
        fire(tab, "Add Scarico2");
        vasca("V2");
        cella(tab, "table_2", 0, "column_qtaL2", 30.0);
        scrivi(tab, "editText_prodotto3", "L");
        prodotto("LIQUOROSO");
        fire(tab, "Add Carico3");
        vasca("V3");
        cella(tab, "table_3", 0, "column_qtaL3", 230.0);

        fire(tab, "Salva Movimento");
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        aspetta(() -> operazioni.getItems().size() == 3);
        String attesi = "[{tipo_mov=S, cod_tipo_vino=VINO, litri=-200.0, codice_vaso=V1, qta_mov=-200.0},"
                + " {tipo_mov=S, cod_tipo_vino=ALCOL, litri=-30.0, codice_vaso=V2, qta_mov=-30.0},"
                + " {tipo_mov=C, cod_tipo_vino=LIQUOROSO, litri=230.0, codice_vaso=V3, qta_mov=230.0}]";
        assertEquals(attesi, movimenti("TDV", "EV").toString());

        // opened again from the list, a note added and saved: the same movements
        daLista(tab, "modifica Movimentazione");
        aspetta(() -> ((TableView<?>) TestEnv.node(tab, "table_3")).getItems().size() == 1
                && "LIQUOROSO".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        scrivi(tab, "note_aprt", "liquoroso");
        fire(tab, "Salva Movimento");
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDV' AND cod_oper='EV' AND note='liquoroso'").size() == 1);
        assertEquals(1, TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDV' AND cod_oper='EV'").size());
        assertEquals(attesi, movimenti("TDV", "EV").toString());

        daLista(tab, "Elimina Movimento");
        procedi();
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDV' AND cod_oper='EV'").isEmpty());
        assertEquals("[]", movimenti("TDV", "EV").toString());
        aspetta(() -> operazioni.getItems().isEmpty());
    }
}
