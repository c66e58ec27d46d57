package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.*;

import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** SFEC (racking off the lees) from the Operations menu: wine out of one vessel into another,
 *  with its Mexal unload and load documents, saved, reopened and changed, deleted. (Its print, the
 *  vinification report TabSVINControllerTest prints, is left out: pressed on the tab it opens the
 *  downloaded report with java.awt.Desktop on the JavaFX thread, which here stays in gnome_url_show.) */
class TabSFECControllerTest {

    /** Company TFF: vessel V1 holds 1000 l of VINO, V2 is empty. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TFF", "");
        Cantina.prodotto("VINO", "4", "sian_cod_zona_viticola=1");
        Cantina.vasi(50, "V1", "V2");
        Cantina.carico("VINO", "V1", 1000);
        // VINO is the Mexal article MXVINO: the operation writes its unload and load documents
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,descrizione,iva) SELECT azienda,sotto_az,icqrf,id,"
                + "'MXVINO','Vino sfuso','22' FROM gen_tipo_vino_ana WHERE azienda='TFF' AND codice='VINO';"
                + " INSERT INTO mx_articoli (azienda,sotto_az,codice,descrizione,iva,um) VALUES ('TFF','1','MXVINO','Vino sfuso',22,'L')");
    }

    /** TFF's Mexal documents (sigla number article quantity) with the operation's link to each. */
    static String documenti() throws Exception {
        // One line per document: sigla, number, article, quantity, then the movement types linked
        // to it. Ordering by d.id puts the unload document before the load one. CONCAT_WS skips
        // NULL, so a document with no link ends after its quantity.
        return TestEnv.sql("SELECT CONCAT_WS(' ',d.sigla,d.numero,r.cod_art,r.qta,(SELECT GROUP_CONCAT(m.tipo_mov) FROM c_movimenti_mx AS m"
                + " WHERE m.azienda='TFF' AND m.mx_doc_sigla=d.sigla AND m.mx_doc_num=d.numero)) AS d FROM mx_documenti AS d"
                + " JOIN mx_documenti_righe AS r ON r.id_doc=d.id WHERE d.azienda='TFF' ORDER BY d.id").stream()
                .map(r -> r.get("d").toString()).collect(java.util.stream.Collectors.joining(", "));
    }

    @Test
    void travasaDallaFeccia() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SFEC").getContent();
        TextField prodotto1 = TestEnv.node(root, "editText_prodotto1");
        // the wine out of V1, into V2 as the same wine
        prodotto(prodotto1, "VINO");
        vasche(bottone(root, "Aggiungi1"), "V1");
        digita(root, "table_1", 0, "column_qtaL1", 300.0);
        // The load side takes its product from a dialog and its vessels from a second window. The
        // unload side takes a typed product and the Aggiungi1 vessel window.
        scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi3")::fire), "VINO");
        scegliVasche(finestra("btn_selezionatutto"), "V2");
        digita(root, "table_3", 0, "column_qtaL3", 300.0);
        salva(root);
        // The same 300 l appears negative on the V1 unload row and positive on the V2 load row.
        assertEquals("S B VINO -300 V1 -300, C F VINO 300 V2 300", Cantina.righe("SF"));
        assertEquals("SC 1 MXVINO 300 SCA, CR 1 MXVINO 300 CAR", documenti());

        riapri(root);
        digita(root, "table_1", 0, "column_qtaL1", 250.0);
        digita(root, "table_3", 0, "column_qtaL3", 250.0);
        salva(root);
        assertEquals("S B VINO -250 V1 -250, C F VINO 250 V2 250", Cantina.righe("SF"));
        // Both documents are still number 1 with the new 250, so the edit rewrites the existing
        // documents instead of numbering new ones.
        assertEquals("SC 1 MXVINO 250 SCA, CR 1 MXVINO 250 CAR", documenti());

        elimina(root);
        assertEquals("", Cantina.righe("SF"));
        assertEquals("", documenti());
        // Deleting the operation leaves no movement row pointing at an operation that no longer
        // exists.
        assertEquals("[{n=0}]", TestEnv.sql("SELECT COUNT(*) AS n FROM c_movimenti WHERE azienda='TFF' AND id_oper NOT IN (SELECT id FROM c_operazioni)").toString());
    }
}
