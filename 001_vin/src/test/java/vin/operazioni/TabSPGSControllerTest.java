package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.*;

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
        Cantina.azienda("TFG", "");
        Cantina.prodotto("BASE", "21", "sian_cod_zona_viticola=1");
        Cantina.prodotto("SPUMANTE", "27", "sian_cod_zona_viticola=1");
        Cantina.vasi(50, "V1", "V2");
        Cantina.carico("BASE", "V1", 1000);
    }

    @Test
    void gassificaIlVinoBase() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SPGS").getContent();
        TextField prodotto2 = TestEnv.node(root, "editText_prodotto2");

        scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi1")::fire), "BASE");
        scegliVasche(finestra("btn_selezionatutto"), "V1");
        // The unload quantity column is column_qtaL1, but the load table's column is
        // column_qtavascaL2.
        digita(root, "table_vasca1", 0, "column_qtaL1", 500.0);
        prodotto(prodotto2, "SPUMANTE");
        vasche(bottone(root, "Aggiungi2"), "V2");
        digita(root, "table_vasca2", 0, "column_qtavascaL2", 500.0);
        salva(root);
        // Base wine of category 21 goes out and sparkling wine of category 27 comes in, 500 l each
        // way.
        assertEquals("S B BASE -500 V1 -500, C F SPUMANTE 500 V2 500", Cantina.righe("SP"));

        riapri(root);
        digita(root, "table_vasca1", 0, "column_qtaL1", 450.0);
        digita(root, "table_vasca2", 0, "column_qtavascaL2", 450.0);
        salva(root);
        // The edit replaces both rows rather than adding to them, so 450 is shown, not 950.
        assertEquals("S B BASE -450 V1 -450, C F SPUMANTE 450 V2 450", Cantina.righe("SP"));

        elimina(root);
        assertEquals("", Cantina.righe("SP"));
    }
}
