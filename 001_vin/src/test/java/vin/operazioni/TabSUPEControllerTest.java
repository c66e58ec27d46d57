package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.*;

import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** SUPE (surplus) from the Operations menu: a wine out of one vessel, the product it becomes
 *  into another, saved, reopened and changed, deleted. */
class TabSUPEControllerTest {

    /** Company TFU: vessel V1 holds 1000 l of VINO, V2 is empty. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TFU", "");
        Cantina.prodotto("VINO", "4", "sian_cod_zona_viticola=1");
        Cantina.prodotto("SUPERO", "4", "sian_cod_zona_viticola=1");
        Cantina.vasi(50, "V1", "V2");
        Cantina.carico("VINO", "V1", 1000);
    }

    @Test
    void registraIlSupero() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SUPE").getContent();
        TextField prodotto2 = TestEnv.node(root, "editText_prodotto2");

        scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi1")::fire), "VINO");
        scegliVasche(finestra("btn_selezionatutto"), "V1");
        digita(root, "table_vasca1", 0, "column_qtaL1", 500.0);
        prodotto(prodotto2, "SUPERO");
        vasche(bottone(root, "Aggiungi2"), "V2");
        digita(root, "table_vasca2", 0, "column_qtavascaL2", 500.0);
        salva(root);
        assertEquals("S B VINO -500 V1 -500, C F SUPERO 500 V2 500", Cantina.righe("SU"));

        riapri(root);
        digita(root, "table_vasca1", 0, "column_qtaL1", 450.0);
        digita(root, "table_vasca2", 0, "column_qtavascaL2", 450.0);
        salva(root);
        assertEquals("S B VINO -450 V1 -450, C F SUPERO 450 V2 450", Cantina.righe("SU"));

        elimina(root);
        assertEquals("", Cantina.righe("SU"));
    }
}
