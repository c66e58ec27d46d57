/*
 * Drives the TRSO tab: VINO is unloaded from V1 and loaded into V2 in equal amounts, then saved.
 * On reopening, only the unload side is changed, and the save must fail with the tab's error text.
 * The load side is then matched and saved. The final delete must leave no TR rows.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static vin.operazioni.Dialoghi.*;

import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** TRSO (transfer) from the Operations menu: a wine moved from one vessel to another, saved,
 *  reopened and changed (refused while unload and load differ), deleted. */
class TabTRSOControllerTest {

    /** Company TFR: vessel V1 holds 1000 l of VINO, V2 is empty. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TFR", "");
        Cantina.prodotto("VINO", "4", "sian_cod_zona_viticola=1");
        Cantina.vasi(50, "V1", "V2");
        Cantina.carico("VINO", "V1", 1000);
    }

    @Test
    void travasaDaVascaAVasca() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "TRSO").getContent();
        TextField prodotto1 = TestEnv.node(root, "editText_prodotto1");

        prodotto(prodotto1, "VINO");
        vasche(bottone(root, "Aggiungi1"), "V1");
        digita(root, "table_vasca1", 0, "column_qtavascaL1", 300.0);
        vasche(bottone(root, "Aggiungi2"), "V2");
        digita(root, "table_vasca2", 0, "column_qtavascaL2", 300.0);
        salva(root);
        assertEquals("S B VINO -300 V1 -300, C F VINO 300 V2 300", Cantina.righe("TR"));

        riapri(root);
        digita(root, "table_vasca1", 0, "column_qtavascaL1", 250.0);
        // With 250 l out and 300 l in, the totals differ. salva reports the failure as an
        // AssertionError whose trimmed message is the expected error text.
        assertEquals("#ERR:(Qta Scarico-Carico) la qta  totale deve essere uguale sia in carico che in scarico",
                assertThrows(AssertionError.class, () -> salva(root)).getMessage().trim());
        // Matching the load to 250 l lets the same save succeed.
        digita(root, "table_vasca2", 0, "column_qtavascaL2", 250.0);
        salva(root);
        assertEquals("S B VINO -250 V1 -250, C F VINO 250 V2 250", Cantina.righe("TR"));

        elimina(root);
        assertEquals("", Cantina.righe("TR"));
    }
}
