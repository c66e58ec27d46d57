/*
 * Tests AVLT: AVS is unloaded from V1 and AVC loaded into the empty V2. The unload's product and
 * vessel are picked through the dialogs opened by Aggiungi1, and the load through Aggiungi3. The
 * test saves, checks the two vessel movements, reopens and saves at 80 litres, then deletes and
 * checks that no AV operation is left.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** AVLT from the Operations menu: AVS out of vessel V1 (product and vessel picked by Aggiungi1), AVC into the empty V2. */
class TabAVLTControllerTest {

    /**
     * Company code shared by the fixture and the final header query.
     */
    static final String AZ = "OBAV";

    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda(AZ, "");
        Cantina.prodotto("AVS", "4", "sian_massa_volumica=1");
        Cantina.prodotto("AVC", "4", "sian_massa_volumica=1");
        Cantina.vasi(50, "V1", "V2");
        // 1000 L of AVS in V1 covers the 100 and 80 litre unloads.
        Cantina.carico("AVS", "V1", 1000);
    }

    @Test
    void registraModificaEdElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "AVLT").getContent();
        // A product search dialog opens first; after AVS is chosen, a vessel dialog follows, found
        // by its select-all button.
        Dialoghi.scegliProdotto(TestEnv.opens(() -> Dialoghi.bottone(tab, "Aggiungi1").fire()), "AVS");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_selezionatutto"), "V1");
        Dialoghi.digita(tab, "table_vasca1", 0, "column_qtaL1", 100.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "AVC");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi3"), "V2");
        // The load table names its litre column column_qtavascaL3, unlike the unload's
        // column_qtaL1.
        Dialoghi.digita(tab, "table_vasca3", 0, "column_qtavascaL3", 100.0);
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(tab, "editText_titolo_alcol_tot3")).setText("12");
            return null;
        });
        Dialoghi.premi(tab, "Salva Movimento");
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        // The save is awaited through the list reaching two rows.
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=AVS, litri=-100.0, codice_vaso=V1, qta_mov=-100.0},"
                + " {tipo_mov=C, cod_tipo_vino=AVC, litri=100.0, codice_vaso=V2, qta_mov=100.0}]", Cantina.movimenti("AV", Cantina.VASCHE));

        // opened again from the list, changed to 80 litres and saved: it replaces the operation
        TableView<?> carico = TestEnv.node(tab, "table_vasca3");
        Dialoghi.modifica(tab, () -> carico.getItems().size() == 1
                && ((TextField) TestEnv.node(tab, "editText_prodotto3")).getText().equals("AVC"));
        Dialoghi.digita(tab, "table_vasca1", 0, "column_qtaL1", 80.0);
        Dialoghi.digita(tab, "table_vasca3", 0, "column_qtavascaL3", 80.0);
        Dialoghi.premi(tab, "Salva Movimento");
        // Both conditions are awaited, so the assertion reads the rewritten 80-litre rows and not
        // the old ones.
        Dialoghi.attendi(() -> Cantina.movimenti("AV", Cantina.VASCHE).contains("-80.0") && lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=AVS, litri=-80.0, codice_vaso=V1, qta_mov=-80.0},"
                + " {tipo_mov=C, cod_tipo_vino=AVC, litri=80.0, codice_vaso=V2, qta_mov=80.0}]", Cantina.movimenti("AV", Cantina.VASCHE));

        Dialoghi.elimina(tab);
        assertEquals("[]", Cantina.movimenti("AV", Cantina.VASCHE));
        // The delete leaves no AV header for the company.
        assertEquals("[]", TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='" + AZ + "' AND cod_oper='AV'").toString());
    }
}
