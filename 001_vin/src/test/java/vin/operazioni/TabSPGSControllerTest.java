package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.*;
import static vin.operazioni.PassiOperazione.*;

import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** SPGS (sparkling wine by gas addition) from the Operations menu: base wine out of one vessel,
 *  sparkling wine into another, saved, reopened and changed, deleted. */
class TabSPGSControllerTest {

    /** Company TFG: vessel V1 holds 1000 l of BASE (category 21), V2 is empty; SPUMANTE is category 27. */
    @BeforeAll
    static void dati() throws Exception {
        azienda("TFG");
        anagrafica("TFG", "BASE", "21");
        anagrafica("TFG", "SPUMANTE", "27");
        vasca("TFG", "V1", 1000, "BASE");
        vasca("TFG", "V2", 0, "");
    }

    @Test
    void gassificaIlVinoBase() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SPGS").getContent();
        TextField prodotto2 = TestEnv.node(root, "editText_prodotto2");

        scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi1")::fire), "BASE");
        scegliVasche(finestra("btn_selezionatutto"), "V1");
        Operazione.cella(root, "table_vasca1", 0, "column_qtaL1", 500.0);
        prodotto(prodotto2, "SPUMANTE");
        vasche(bottone(root, "Aggiungi2"), "V2");
        Operazione.cella(root, "table_vasca2", 0, "column_qtavascaL2", 500.0);
        salva(root);
        assertEquals("S B BASE -500 V1 -500, C F SPUMANTE 500 V2 500", righe("TFG", "SP"));

        riapri(root);
        Operazione.cella(root, "table_vasca1", 0, "column_qtaL1", 450.0);
        Operazione.cella(root, "table_vasca2", 0, "column_qtavascaL2", 450.0);
        salva(root);
        assertEquals("S B BASE -450 V1 -450, C F SPUMANTE 450 V2 450", righe("TFG", "SP"));

        Operazione.elimina(root);
        assertEquals("", righe("TFG", "SP"));
    }
}
