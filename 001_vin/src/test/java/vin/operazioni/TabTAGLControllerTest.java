package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.*;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizione;
import vin.TestEnv;

/** TAGL (blending) from the Operations menu: two wines out of their vessels into a new blend
 *  product made from the main one, saved, reopened and changed, deleted. */
class TabTAGLControllerTest {

    /** Company TFT: vessel V1 holds 600 l of ROSSO, V2 400 l of NERO, V3 is empty. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TFT", "");
        Cantina.prodotto("ROSSO", "4", "sian_cod_zona_viticola=1");
        Cantina.prodotto("NERO", "4", "sian_cod_zona_viticola=1");
        Cantina.vasi(50, "V1", "V2", "V3");
        Cantina.carico("ROSSO", "V1", 600);
        Cantina.carico("NERO", "V2", 400);
    }

    /** Aggiungi1: the product, then (after a work window) its vessel. */
    static void componente(Node root, String prodotto, String vasca) throws Exception {
        // The product dialog opens from Aggiungi1, then the vessel window follows. Each call adds
        // one row to table_vasca1.
        scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi1")::fire), prodotto);
        scegliVasche(finestra("btn_selezionatutto"), vasca);
    }

    @Test
    void tagliaDueViniInUnProdottoNuovo() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "TAGL").getContent();
        TextField prodotto2 = TestEnv.node(root, "editText_prodotto2");

        componente(root, "ROSSO", "V1");
        componente(root, "NERO", "V2");
        // Row 0 is ROSSO and row 1 is NERO, so 300 + 200 = 500 l goes into V3 below.
        digita(root, "table_vasca1", 0, "column_qtaL1", 300.0);
        digita(root, "table_vasca1", 1, "column_qtaL1", 200.0);
        // Crea: the registry on the main component (ROSSO), saved as the blend TAGLIO
        Stage anag = TestEnv.opens(bottone(root, "Crea")::fire);
        TestEnv.fx(() -> {
            ((TextField) anag.getScene().getRoot().lookup("#editText_codice")).setText("TAGLIO");
            return null;
        });
        premi(anag.getScene().getRoot(), "Salva");
        // The new product is usable only once its code has reached prodotto2.
        attendi(() -> "TAGLIO".equals(prodotto2.getText()));
        // The blend takes category 4 from ROSSO, the main component.
        assertEquals("[{sian_cat_prodotto=4, sian_classificazione=1}]", TestEnv.sql("SELECT sian_cat_prodotto,sian_classificazione FROM gen_tipo_vino_ana WHERE azienda='TFT' AND codice='TAGLIO'").toString());
        premi(root, "Aggiungi2");
        scegliVasche(finestra("btn_selezionatutto"), "V3");
        digita(root, "table_vasca2", 0, "column_qtavascaL2", 500.0);
        salva(root);
        assertEquals("S B ROSSO -300 V1 -300, S B NERO -200 V2 -200, C F TAGLIO 500 V3 500", Cantina.righe("TA"));

        riapri(root);
        digita(root, "table_vasca1", 0, "column_qtaL1", 350.0);
        // Only ROSSO is raised, to 350, so the load is 350 + 200 = 550.
        digita(root, "table_vasca2", 0, "column_qtavascaL2", 550.0);
        // the certifier picked on an unload row is saved as its certifier, the sugar content stays empty
        cella(root, "table_vasca1", 0, "column_entecert1", new CodiceDescrizione("1", "CERTIFICATORE"));
        salva(root);
        // NERO, left untouched, stays at -200.
        assertEquals("S B ROSSO -350 V1 -350, S B NERO -200 V2 -200, C F TAGLIO 550 V3 550", Cantina.righe("TA"));
        // An unset sugar content is saved as an empty string, not NULL.
        assertEquals("[{ente_cert=CERTIFICATORE, tenore_zucchero=}]", TestEnv.sql("SELECT m.ente_cert,m.tenore_zucchero FROM c_operazioni AS o"
                + " JOIN c_movimenti AS m ON m.id_oper=o.id WHERE o.azienda='TFT' AND o.cod_oper='TA' AND m.cod_tipo_vino='ROSSO'").toString());

        elimina(root);
        assertEquals("", Cantina.righe("TA"));
    }
}
