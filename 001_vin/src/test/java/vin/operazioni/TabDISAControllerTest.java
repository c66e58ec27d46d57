/*
 * Drives the DISA tab for company TDS: 400 L of SSFUSO goes from V1 into V2 as SDISAC, is saved,
 * and is then edited three times and deleted. The assertions check the movements through
 * Cantina.movimenti and the Mexal load and unload documents through Cantina.documenti. The middle
 * part turns on the RICHIESTA_DOCMEXAL_MODIFICA setting, so each save raises a question dialog
 * that the test answers. The setting is put back to 0 before deletion.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** DISA from the Operations menu: the wine out of one vessel, deacidified into another, with its Mexal documents. */
class TabDISAControllerTest {

    /** Company TDS: 1000 L of SSFUSO in vessel V1, V2 empty; the wines have Mexal articles. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TDS", "");
        Cantina.prodotto("SSFUSO", "4");
        Cantina.prodotto("SDISAC", "4");
        Cantina.articoli("22", "SSFUSO", "SDISAC");
        Cantina.vasi(100, "V1", "V2");
        // Only V1 holds wine, so the vessel picked for the unload has stock, and V2 starts empty
        // for the load.
        Cantina.carico("SSFUSO", "V1", 1000);
    }

    @Test
    void salvaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DISA").getContent();
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "SSFUSO");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "SDISAC");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi1"), "V1");
        Dialoghi.cella(TestEnv.node(tab, "table_1"), "column_qtaL1", 0, 400.0);
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi3"), "V2");
        Dialoghi.cella(TestEnv.node(tab, "table_3"), "column_qtaL3", 0, 400.0);
        Dialoghi.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        // Both movements are 400 L, so the unload and the load balance. The expected prod_stato
        // codes differ between the two sides.
        assertEquals("[{tipo_mov=S, prod_stato=B, cod_tipo_vino=SSFUSO, qta=-400.0, codice_vaso=V1, qta_mov=-400.0},"
                + " {tipo_mov=C, prod_stato=F, cod_tipo_vino=SDISAC, qta=400.0, codice_vaso=V2, qta_mov=400.0}]", Cantina.movimenti("DS", Cantina.STATI));
        // The load writes a CR document on the MXSDISAC article and the unload writes an SC
        // document on MXSSFUSO, each numbered 1.
        assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                + " [{sigla=CR, numero=1, cod_art=MXSDISAC, qta=400.0}, {sigla=SC, numero=1, cod_art=MXSSFUSO, qta=400.0}]", Cantina.documenti());

        // opened again from the list, the load changed to 390 L
        TableView<?> carico = TestEnv.node(tab, "table_3");
        // The edit waits until the reopened load table holds its row and the product field shows
        // SDISAC, so the cell change lands on the reloaded data.
        Dialoghi.modifica(tab, () -> carico.getItems().size() == 1 && "SDISAC".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        Dialoghi.cella(carico, "column_qtaL3", 0, 390.0);
        Dialoghi.premi(tab, "Salva Movimento");
        // With the question off, no dialog appears, and the save reaches the movement directly.
        Dialoghi.attendi(() -> Cantina.movimenti("DS", Cantina.STATI).contains("qta=390.0, codice_vaso=V2, qta_mov=390.0"));

        // with the overwrite question on: accepted once (Mexal follows to 380 L), then declined (Mexal keeps 380 L)
        TestEnv.sql("UPDATE gen_ini SET valore='1' WHERE azienda='TDS' AND codice='RICHIESTA_DOCMEXAL_MODIFICA'");
        for (ButtonType risposta : new ButtonType[] {ButtonType.OK, ButtonType.CANCEL}) {
            // OK is paired with 380 L and CANCEL with 370 L. In the final document, the movement
            // follows both answers, but the CR line stops at 380, which shows that only the
            // accepted answer reached Mexal.
            double litri = risposta == ButtonType.OK ? 380.0 : 370.0;
            Dialoghi.attendi(() -> lista.getItems().size() == 2);
            Dialoghi.modifica(tab, () -> carico.getItems().size() == 1 && !Dialoghi.lavora());
            Dialoghi.cella(carico, "column_qtaL3", 0, litri);
            Dialoghi.fire(tab, "Salva Movimento");
            // After the save is fired, the test waits for a showing window whose root is a
            // DialogPane, which is the question.
            Dialoghi.attendi(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane));
            TestEnv.fx(() -> {
                // The first showing DialogPane window is answered with the button for this round's
                // ButtonType.
                Window w = Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene().getRoot() instanceof DialogPane).findFirst().get();
                ((Button) ((DialogPane) w.getScene().getRoot()).lookupButton(risposta)).fire();
                return null;
            });
            // Each round waits for the V2 movement to reach its new litres; this happens even when
            // the Mexal update is declined.
            Dialoghi.aspetta(() -> Cantina.movimenti("DS", Cantina.STATI).contains("qta=" + litri + ", codice_vaso=V2"));
        }
        // SC stays at 400 throughout, since only the load side was edited.
        assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                + " [{sigla=CR, numero=1, cod_art=MXSDISAC, qta=380.0}, {sigla=SC, numero=1, cod_art=MXSSFUSO, qta=400.0}]", Cantina.documenti());
        // Putting the setting back to '0' keeps the question away from the deletion that follows.
        TestEnv.sql("UPDATE gen_ini SET valore='0' WHERE azienda='TDS' AND codice='RICHIESTA_DOCMEXAL_MODIFICA'");

        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        Dialoghi.elimina(tab);
        assertEquals("[]", Cantina.movimenti("DS", Cantina.STATI));
        // Deletion removes both documents along with their lines.
        assertEquals("[] []", Cantina.documenti());
    }
}
