package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.*;
import static vin.operazioni.PassiOperazione.*;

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
        azienda("TFA");
        anagrafica("TFA", "BASE", "4");
        anagrafica("TFA", "SPUMANTE", "24");
        vasca("TFA", "V1", 1000, "BASE");
        vasca("TFA", "V2", 0, "");
    }

    @Test
    void spumantizzaIlVinoBase() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SPAB").getContent();
        TextField prodotto5 = TestEnv.node(root, "editText_prodotto5"), titolo5 = TestEnv.node(root, "editText_titoloalcoltot5");

        scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi Scarico SPAB")::fire), "BASE");
        scegliVasche(finestra("btn_selezionatutto"), "V1");
        Operazione.cella(root, "table_scarico1", 0, "column_qtaL1", 600.0);
        prodotto(prodotto5, "SPUMANTE");
        TestEnv.fx(() -> {
            titolo5.setText("11.5");
            return null;
        });
        vasche(bottone(root, "Aggiungi Carico CSPAB"), "V2");
        Operazione.cella(root, "table_carico5", 0, "column_qtaL5", 600.0);
        salva(root);
        assertEquals("S B BASE -600 V1 -600, C F SPUMANTE 600 V2 600", righe("TFA", "SB"));

        riapri(root);
        Operazione.cella(root, "table_scarico1", 0, "column_qtaL1", 550.0);
        Operazione.cella(root, "table_carico5", 0, "column_qtaL5", 550.0);
        salva(root);
        assertEquals("S B BASE -550 V1 -550, C F SPUMANTE 550 V2 550", righe("TFA", "SB"));

        Operazione.elimina(root);
        assertEquals("", righe("TFA", "SB"));
    }
}
