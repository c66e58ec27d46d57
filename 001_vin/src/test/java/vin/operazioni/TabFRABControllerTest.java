/*
 * Drives the FRAB tab end to end for company TDF. It unloads VINO from V1 and MOSTO from V2, loads
 * FRIZZANTE into V3, saves, and checks the stored movements under operation code FR. It then
 * reopens the saved operation from the list, adds a note and saves again, expecting the same
 * movements and still one c_operazioni row. Finally it deletes the operation and expects no
 * operation, no movements and an empty list. The test relies on the stock that dati sets up once
 * before it runs.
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

/** FRAB: a wine and a must out of their vessels, the sparkling base into an empty vessel. */
class TabFRABControllerTest {

    /** Company TDF: V1 with 1000 L of VINO, V2 with 200 L of MOSTO, V3 empty. */
    @BeforeAll
    static void dati() throws Exception {
        // Every later SQL check filters on azienda='TDF', so this code ties the fixture to the
        // assertions; the option string is passed as it stands.
        Cantina.azienda("TDF", "", "WBS_MEXAL_LOTTI=1");
        Cantina.prodotto("VINO", "21");
        Cantina.prodotto("MOSTO", "9");
        Cantina.prodotto("FRIZZANTE", "28");
        // V3 has to start empty, because the sparkling base is loaded into it.
        Cantina.vasi(20, "V1", "V2", "V3");
        // The unloads draw on this stock: 300 of the 1000 L in V1 and 20 of the 200 L in V2.
        Cantina.carico("VINO", "V1", 1000);
        Cantina.carico("MOSTO", "V2", 200);
    }

    @Test
    void frizzanteModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "FRAB").getContent();

        // Aggiungi1 opens a product chooser, then a window named Vasca; the chosen V1 becomes row
        // 0 of table1, whose litre cell gets 300.
        Dialoghi.scegliProdotto(TestEnv.opens(Dialoghi.bottone(tab, "Aggiungi1")::fire), "VINO");
        Dialoghi.scegliVasche(Dialoghi.finestra("Vasca"), "V1");
        cella(tab, "table1", 0, "column_qtaL1", 300.0);
        Dialoghi.scegliProdotto(TestEnv.opens(Dialoghi.bottone(tab, "Aggiungi2")::fire), "MOSTO");
        Dialoghi.scegliVasche(Dialoghi.finestra("Vasca"), "V2");
        // The second unload has its own table, table_scaricoS2_frab, again at row 0.
        cella(tab, "table_scaricoS2_frab", 0, "column_qtaL2", 20.0);
        // The load side takes its product from a text field, not from a chooser, and its alcohol
        // strength 11 is typed next.
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "FRIZZANTE");
        scrivi(tab, "editText_titoloalcoltot3", "11");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi Carico3"), "V3");
        // 320 L = 300 L of VINO + 20 L of MOSTO, so the load matches the two unloads.
        cella(tab, "table_caricoC_frab", 0, "column_qtaL3", 320.0);

        fire(tab, "Salva Movimento");
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        // The count of 3 matches the three movements saved: two unloads and one load.
        aspetta(() -> operazioni.getItems().size() == 3);
        // Unloads are stored with negative litri and qta_mov (−300, −20) and the load with
        // positive ones (+320), in the order V1, V2, V3.
        String attesi = "[{tipo_mov=S, cod_tipo_vino=VINO, litri=-300.0, codice_vaso=V1, qta_mov=-300.0},"
                + " {tipo_mov=S, cod_tipo_vino=MOSTO, litri=-20.0, codice_vaso=V2, qta_mov=-20.0},"
                + " {tipo_mov=C, cod_tipo_vino=FRIZZANTE, litri=320.0, codice_vaso=V3, qta_mov=320.0}]";
        // FR is the code this tab saves under, and the c_operazioni queries below use it too.
        assertEquals(attesi, Cantina.movimenti("FR", Cantina.VASCHE));

        // opened again from the list, a note added and saved: the same movements
        daLista(tab, "modifica Movimentazione");
        // The note is typed only once the reopened load table has its single row and the product
        // field reads FRIZZANTE again.
        aspetta(() -> ((TableView<?>) TestEnv.node(tab, "table_caricoC_frab")).getItems().size() == 1
                && "FRIZZANTE".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        scrivi(tab, "note", "frizzante");
        fire(tab, "Salva Movimento");
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDF' AND cod_oper='FR' AND note='frizzante'").size() == 1);
        // Saving a reopened operation must update it rather than add a second FR row for TDF.
        assertEquals(1, TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDF' AND cod_oper='FR'").size());
        assertEquals(attesi, Cantina.movimenti("FR", Cantina.VASCHE));

        daLista(tab, "Elimina Movimento");
        // procedi confirms the deletion that Elimina Movimento asks for.
        procedi();
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDF' AND cod_oper='FR'").isEmpty());
        assertEquals("[]", Cantina.movimenti("FR", Cantina.VASCHE));
        // Reuses the table_operazioni reference fetched after the first save.
        aspetta(() -> operazioni.getItems().isEmpty());
    }
}
