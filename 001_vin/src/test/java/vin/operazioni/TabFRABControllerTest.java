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

/** FRAB: a wine and a must out of their vessels, the sparkling base into an empty vessel. */
class TabFRABControllerTest {

    /** Company TDF: V1 with 1000 L of VINO, V2 with 200 L of MOSTO, V3 empty. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.client("TDF", "1", "ITD", "", "TESTER");
        DialoghiOperazione.impostazioni("TDF");
        DialoghiOperazione.prodottiEVasi("TDF", 3, "VINO:21", "MOSTO:9", "FRIZZANTE:28");
        DialoghiOperazione.carico("TDF", "VINO", "V1", 1000);
        DialoghiOperazione.carico("TDF", "MOSTO", "V2", 200);
    }

    @Test
    void frizzanteModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "FRAB").getContent();

        fire(tab, "Aggiungi1");
        prodotto("VINO");
        vasca("V1");
        cella(tab, "table1", 0, "column_qtaL1", 300.0);
        fire(tab, "Aggiungi2");
        prodotto("MOSTO");
        vasca("V2");
        cella(tab, "table_scaricoS2_frab", 0, "column_qtaL2", 20.0);
        scrivi(tab, "editText_prodotto3", "F");
        prodotto("FRIZZANTE");
        scrivi(tab, "editText_titoloalcoltot3", "11");
        fire(tab, "Aggiungi Carico3");
        vasca("V3");
        cella(tab, "table_caricoC_frab", 0, "column_qtaL3", 320.0);

        fire(tab, "Salva Movimento");
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        aspetta(() -> operazioni.getItems().size() == 3);
        String attesi = "[{tipo_mov=S, cod_tipo_vino=VINO, litri=-300.0, codice_vaso=V1, qta_mov=-300.0},"
                + " {tipo_mov=S, cod_tipo_vino=MOSTO, litri=-20.0, codice_vaso=V2, qta_mov=-20.0},"
                + " {tipo_mov=C, cod_tipo_vino=FRIZZANTE, litri=320.0, codice_vaso=V3, qta_mov=320.0}]";
        assertEquals(attesi, movimenti("TDF", "FR").toString());

        // opened again from the list, a note added and saved: the same movements
        daLista(tab, "modifica Movimentazione");
        aspetta(() -> ((TableView<?>) TestEnv.node(tab, "table_caricoC_frab")).getItems().size() == 1
                && "FRIZZANTE".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        scrivi(tab, "note", "frizzante");
        fire(tab, "Salva Movimento");
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDF' AND cod_oper='FR' AND note='frizzante'").size() == 1);
        assertEquals(1, TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDF' AND cod_oper='FR'").size());
        assertEquals(attesi, movimenti("TDF", "FR").toString());

        daLista(tab, "Elimina Movimento");
        procedi();
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDF' AND cod_oper='FR'").isEmpty());
        assertEquals("[]", movimenti("TDF", "FR").toString());
        aspetta(() -> operazioni.getItems().isEmpty());
    }
}
