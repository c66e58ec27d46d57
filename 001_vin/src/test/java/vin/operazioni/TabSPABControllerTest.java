package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.*;

import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** SPAB (sparkling wine in autoclave) from the Operations menu: base wine out of one vessel,
 *  sparkling wine with its alcohol content into another, saved, reopened and changed, deleted. */
class TabSPABControllerTest {

    /** Company TFA: vessel V1 holds 1000 l of BASE, V2 is empty; SPUMANTE is category 24. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TFA", "");
        Cantina.prodotto("BASE", "4", "sian_cod_zona_viticola=1");
        Cantina.prodotto("SPUMANTE", "24", "sian_cod_zona_viticola=1");
        Cantina.vasi(50, "V1", "V2");
        Cantina.carico("BASE", "V1", 1000);
    }

    @Test
    void spumantizzaIlVinoBase() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SPAB").getContent();
        // titolo5 is the alcohol content of the sparkling wine loaded into V2.
        TextField prodotto5 = TestEnv.node(root, "editText_prodotto5"), titolo5 = TestEnv.node(root, "editText_titoloalcoltot5");

        // Here the unload side is picked through the dialog, and the load side through the typed
        // product and its vessel button.
        scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi Scarico SPAB")::fire), "BASE");
        scegliVasche(finestra("btn_selezionatutto"), "V1");
        digita(root, "table_scarico1", 0, "column_qtaL1", 600.0);
        prodotto(prodotto5, "SPUMANTE");
        // Typed on the JavaFX thread, like every other change to the controls.
        TestEnv.fx(() -> {
            titolo5.setText("11.5");
            return null;
        });
        vasche(bottone(root, "Aggiungi Carico CSPAB"), "V2");
        digita(root, "table_carico5", 0, "column_qtaL5", 600.0);
        salva(root);
        assertEquals("S B BASE -600 V1 -600, C F SPUMANTE 600 V2 600", Cantina.righe("SB"));

        riapri(root);
        // The unload and load quantities are edited to the same 550 l.
        digita(root, "table_scarico1", 0, "column_qtaL1", 550.0);
        digita(root, "table_carico5", 0, "column_qtaL5", 550.0);
        salva(root);
        assertEquals("S B BASE -550 V1 -550, C F SPUMANTE 550 V2 550", Cantina.righe("SB"));

        elimina(root);
        assertEquals("", Cantina.righe("SB"));
    }
}
