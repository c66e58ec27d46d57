/*
 * Drives the SUPE tab through the shared Dialoghi helpers against company TFU, whose data dati
 * sets up once for both tests. The first test unloads VINO from V1 and loads SUPERO into V2. It
 * checks the stock rows and the two documents saved with them, then edits both quantities and
 * deletes, and the rows and documents must follow each step. The second test turns on
 * RICHIESTA_DOCMEXAL_MODIFICA, so an edit asks in a window titled "MEXAL" whether to overwrite the
 * documents. It answers OK once and CANCEL once. Each test ends by deleting its operation.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.*;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** SUPE (surplus) from the Operations menu: a wine out of one vessel, the product it becomes
 *  into another, saved, reopened and changed, deleted. */
class TabSUPEControllerTest {

    /** Company TFU: vessel V1 holds 1000 l of VINO, V2 is empty; both products have Mexal articles. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TFU", "");
        Cantina.prodotto("VINO", "4", "sian_cod_zona_viticola=1");
        Cantina.prodotto("SUPERO", "4", "sian_cod_zona_viticola=1");
        // Gives VINO and SUPERO the articles whose codes, MXVINO and MXSUPERO, appear as cod_art
        // in the expected document rows.
        Cantina.articoli("22", "VINO", "SUPERO");
        Cantina.vasi(50, "V1", "V2");
        Cantina.carico("VINO", "V1", 1000);
    }

    @Test
    void registraIlSupero() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SUPE").getContent();
        TextField prodotto2 = TestEnv.node(root, "editText_prodotto2");
        // Q is replaced by the quantity of each round: a CR document for the load with the SUPERO
        // article and an SC document for the unload with VINO, both numbered 1.
        String doc = "[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                + " [{sigla=CR, numero=1, cod_art=MXSUPERO, qta=Q}, {sigla=SC, numero=1, cod_art=MXVINO, qta=Q}]";

        scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi1")::fire), "VINO");
        scegliVasche(finestra("btn_selezionatutto"), "V1");
        digita(root, "table_vasca1", 0, "column_qtaL1", 500.0);
        prodotto(prodotto2, "SUPERO");
        vasche(bottone(root, "Aggiungi2"), "V2");
        digita(root, "table_vasca2", 0, "column_qtavascaL2", 500.0);
        salva(root);
        assertEquals("S B VINO -500 V1 -500, C F SUPERO 500 V2 500", Cantina.righe("SU"));
        // The documents carry the same quantity as the movements, written as a double (500.0).
        assertEquals(doc.replace("Q", "500.0"), Cantina.documenti());

        riapri(root);
        digita(root, "table_vasca1", 0, "column_qtaL1", 450.0);
        digita(root, "table_vasca2", 0, "column_qtavascaL2", 450.0);
        salva(root);
        assertEquals("S B VINO -450 V1 -450, C F SUPERO 450 V2 450", Cantina.righe("SU"));
        // After the edit there are still the same two documents numbered 1, now with 450.0, not a
        // second pair.
        assertEquals(doc.replace("Q", "450.0"), Cantina.documenti());

        elimina(root);
        assertEquals("", Cantina.righe("SU"));
        // Deleting the operation empties both the document list and the document-row list, hence
        // "[] []".
        assertEquals("[] []", Cantina.documenti());
    }

    /** With RICHIESTA_DOCMEXAL_MODIFICA on, an edit whose overwrite question is refused keeps the
     *  Mexal documents, even after an earlier edit where it was accepted. */
    @Test
    void rifiutoSovrascritturaTieneIDocumenti() throws Exception {
        // The setting is per company in gen_ini; the finally block sets it back to 0 so the other
        // test's edits run without the question.
        TestEnv.sql("UPDATE gen_ini SET valore='1' WHERE azienda='TFU' AND codice='RICHIESTA_DOCMEXAL_MODIFICA'");
        try {
            Node root = TestEnv.apri("btn_operazioni", "SUPE").getContent();
            scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi1")::fire), "VINO");
            scegliVasche(finestra("btn_selezionatutto"), "V1");
            digita(root, "table_vasca1", 0, "column_qtaL1", 500.0);
            prodotto(TestEnv.node(root, "editText_prodotto2"), "SUPERO");
            vasche(bottone(root, "Aggiungi2"), "V2");
            digita(root, "table_vasca2", 0, "column_qtavascaL2", 500.0);
            salva(root);
            // OK comes first and CANCEL second, so the check shows that a refusal after an
            // accepted overwrite keeps the documents of the accepted round (450) and does not take
            // the refused round's 400.
            for (ButtonType risposta : new ButtonType[] {ButtonType.OK, ButtonType.CANCEL}) {
                riapri(root);
                double litri = risposta == ButtonType.OK ? 450.0 : 400.0;
                digita(root, "table_vasca1", 0, "column_qtaL1", litri);
                digita(root, "table_vasca2", 0, "column_qtavascaL2", litri);
                // The save button is pressed directly; the question window it opens is found by
                // its title and answered before lavoro is called.
                fire(root, "Salva Movimento");
                Stage domanda = finestra("MEXAL");
                TestEnv.fx(() -> {
                    ((Button) ((DialogPane) domanda.getScene().getRoot()).lookupButton(risposta)).fire();
                    return null;
                });
                lavoro();
            }
            // The movements follow the last edit (400), while the documents below still hold 450
            // from the OK round.
            assertEquals("S B VINO -400 V1 -400, C F SUPERO 400 V2 400", Cantina.righe("SU"));
            assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                    + " [{sigla=CR, numero=1, cod_art=MXSUPERO, qta=450.0}, {sigla=SC, numero=1, cod_art=MXVINO, qta=450.0}]", Cantina.documenti());
            elimina(root);
        } finally {
            TestEnv.sql("UPDATE gen_ini SET valore='0' WHERE azienda='TFU' AND codice='RICHIESTA_DOCMEXAL_MODIFICA'");
        }
    }
}
