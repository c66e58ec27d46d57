package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static vin.operazioni.Dialoghi.*;

import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** SVIN (drawing off) from the Operations menu: must out of one vessel, new wine into another,
 *  saved, reopened and changed, deleted. */
class TabSVINControllerTest {

    /** Company TFV: vessel V1 holds 1000 l of MOSTO, V2 is empty. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TFV", "");
        Cantina.prodotto("MOSTO", "4", "sian_cod_zona_viticola=1");
        Cantina.prodotto("VINO", "4", "sian_cod_zona_viticola=1");
        Cantina.vasi(50, "V1", "V2");
        Cantina.carico("MOSTO", "V1", 1000);
    }

    @Test
    void svinaIlMostoInVino() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SVIN").getContent();
        TextField prodotto1 = TestEnv.node(root, "editText_prodotto1"), prodotto4 = TestEnv.node(root, "editText_prodotto4");

        prodotto(prodotto1, "MOSTO");
        vasche(bottone(root, "Aggiungi1"), "V1");
        // In SVIN the unload quantity column is column_qtavascaL1.
        digita(root, "table_vasca1", 0, "column_qtavascaL1", 400.0);
        prodotto(prodotto4, "VINO");
        vasche(bottone(root, "Aggiungi4"), "V2");
        digita(root, "table_vasca4", 0, "column_qtavascaL4", 400.0);
        // a by-product quantity that is no number (decimal comma): the save fails with an error, nothing is written
        scrivi(root, "editText_qta2", "1,5");
        // salva reports the failed save as an AssertionError.
        assertThrows(AssertionError.class, () -> salva(root));
        assertEquals("", Cantina.righe("SV"));
        // An empty by-product quantity is accepted, so clearing the field lets the same save
        // through.
        scrivi(root, "editText_qta2", "");
        salva(root);
        assertEquals("S B MOSTO -400 V1 -400, C F VINO 400 V2 400", Cantina.righe("SV"));
        // the vinification report: the must out, the new wine in, each with its running stock
        assertEquals("MOSTO -400 600, VINO 400 400", stampa(root, "Stampa Vinificazione", "SV"));

        riapri(root);
        digita(root, "table_vasca1", 0, "column_qtavascaL1", 350.0);
        digita(root, "table_vasca4", 0, "column_qtavascaL4", 350.0);
        salva(root);
        assertEquals("S B MOSTO -350 V1 -350, C F VINO 350 V2 350", Cantina.righe("SV"));

        elimina(root);
        assertEquals("", Cantina.righe("SV"));
    }
}
