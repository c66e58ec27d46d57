/*
 * Tests BABS with the same flow as AVLT, on products of class 113: BBS is unloaded from B1 and BBC
 * loaded into the empty B2. The unload's product and vessel are picked through the Aggiungi1
 * dialogs. The test saves, checks the movements, edits both quantities to 80 litres and saves,
 * then deletes and checks that no BA header remains.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** BABS from the Operations menu: BBS out of vessel B1 (product and vessel picked by Aggiungi1), BBC into the empty B2. */
class TabBABSControllerTest {

    /**
     * Company code used by the fixture and by the header query at the end.
     */
    static final String AZ = "OBBA";

    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda(AZ, "");
        Cantina.prodotto("BBS", "113", "sian_massa_volumica=1");
        Cantina.prodotto("BBC", "113", "sian_massa_volumica=1");
        Cantina.vasi(50, "B1", "B2");
        // B1 holds 1000 L of BBS; B2 stays empty for the load.
        Cantina.carico("BBS", "B1", 1000);
    }

    @Test
    void registraModificaEdElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "BABS").getContent();
        // The product dialog comes first; the vessel dialog that follows is located by
        // btn_selezionatutto.
        Dialoghi.scegliProdotto(TestEnv.opens(() -> Dialoghi.bottone(tab, "Aggiungi1").fire()), "BBS");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_selezionatutto"), "B1");
        Dialoghi.digita(tab, "table_vasca1", 0, "column_qtaL1", 100.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "BBC");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi3"), "B2");
        // The load litres go in column_qtavascaL3, a different column name from the unload table.
        Dialoghi.digita(tab, "table_vasca3", 0, "column_qtavascaL3", 100.0);
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(tab, "editText_titolo_alcol_tot3")).setText("12");
            return null;
        });
        Dialoghi.premi(tab, "Salva Movimento");
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        // Two list rows, one unload and one load, signal that the save has completed.
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=BBS, litri=-100.0, codice_vaso=B1, qta_mov=-100.0},"
                + " {tipo_mov=C, cod_tipo_vino=BBC, litri=100.0, codice_vaso=B2, qta_mov=100.0}]", Cantina.movimenti("BA", Cantina.VASCHE));

        // opened again from the list, changed to 80 litres and saved: it replaces the operation
        TableView<?> carico = TestEnv.node(tab, "table_vasca3");
        // The edit is awaited until the load table is refilled and BBC is back in the product
        // field.
        Dialoghi.modifica(tab, () -> carico.getItems().size() == 1
                && ((TextField) TestEnv.node(tab, "editText_prodotto3")).getText().equals("BBC"));
        Dialoghi.digita(tab, "table_vasca1", 0, "column_qtaL1", 80.0);
        Dialoghi.digita(tab, "table_vasca3", 0, "column_qtavascaL3", 80.0);
        Dialoghi.premi(tab, "Salva Movimento");
        // The -80.0 check keeps the assertion from reading the movements of the first save.
        Dialoghi.attendi(() -> Cantina.movimenti("BA", Cantina.VASCHE).contains("-80.0") && lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=BBS, litri=-80.0, codice_vaso=B1, qta_mov=-80.0},"
                + " {tipo_mov=C, cod_tipo_vino=BBC, litri=80.0, codice_vaso=B2, qta_mov=80.0}]", Cantina.movimenti("BA", Cantina.VASCHE));

        Dialoghi.elimina(tab);
        assertEquals("[]", Cantina.movimenti("BA", Cantina.VASCHE));
        // No BA operation header is left after the delete.
        assertEquals("[]", TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='" + AZ + "' AND cod_oper='BA'").toString());
    }
}
