package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static vin.operazioni.Dialoghi.*;
import static vin.operazioni.PassiOperazione.*;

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
        azienda("TFR");
        anagrafica("TFR", "VINO", "4");
        vasca("TFR", "V1", 1000, "VINO");
        vasca("TFR", "V2", 0, "");
    }

    @Test
    void travasaDaVascaAVasca() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "TRSO").getContent();
        TextField prodotto1 = TestEnv.node(root, "editText_prodotto1");

        prodotto(prodotto1, "VINO");
        vasche(bottone(root, "Aggiungi1"), "V1");
        Operazione.cella(root, "table_vasca1", 0, "column_qtavascaL1", 300.0);
        vasche(bottone(root, "Aggiungi2"), "V2");
        Operazione.cella(root, "table_vasca2", 0, "column_qtavascaL2", 300.0);
        salva(root);
        assertEquals("S B VINO -300 V1 -300, C F VINO 300 V2 300", righe("TFR", "TR"));

        riapri(root);
        Operazione.cella(root, "table_vasca1", 0, "column_qtavascaL1", 250.0);
        assertEquals("#ERR:(Qta Scarico-Carico) la qta  totale deve essere uguale sia in carico che in scarico",
                assertThrows(AssertionError.class, () -> salva(root)).getMessage().trim());
        Operazione.cella(root, "table_vasca2", 0, "column_qtavascaL2", 250.0);
        salva(root);
        assertEquals("S B VINO -250 V1 -250, C F VINO 250 V2 250", righe("TFR", "TR"));

        Operazione.elimina(root);
        assertEquals("", righe("TFR", "TR"));
    }
}
