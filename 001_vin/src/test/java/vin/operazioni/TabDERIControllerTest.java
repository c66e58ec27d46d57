/*
 * Drives the DERI tab end to end for company TDR: the @BeforeAll method seeds a lot of 1000
 * bottles, and one test fills the unload side (DDOCB, lot L23, strip stamps AB 1-600) and the load
 * side (DVINB, same lot), saves, edits the quantity to 500 and deletes. Each stage is checked two
 * ways: through righe(), which joins the DR operation's movements with their lot and strip-stamp
 * rows, and through Cantina.documenti() for the Mexal documents. The steps depend on each other
 * and must run in this order, since the edit reopens what the save wrote and the delete removes
 * it.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTablePoolCompletaImbottigliato;
import vin.TestEnv;

/** DERI from the Operations menu: bottles of one lot declassified, with their strip stamps and Mexal document. */
class TabDERIControllerTest {

    /** Company TDR: lot L23 of 1000 bottles (0.75 L) of DDOCB on Mexal article MXDDOCB; DVINB the product it becomes. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TDR", "");
        Cantina.prodotto("DDOCB", "8", "descrizione=Rosso in bottiglia", "sian_cod_stato_fisico=2", "sian_volume_nominale=0.75");
        Cantina.prodotto("DVINB", "8", "descrizione=Vino in bottiglia", "sian_cod_stato_fisico=2", "sian_classificazione=2", "sian_volume_nominale=0.75");
        Cantina.articoli("22", "DDOCB");
        Cantina.bottiglie("DDOCB", 750, 1000, "L23");
        // Sets the Mexal article on every lot row of the company, so the unload's document line
        // can carry MXDDOCB as the first Mexal assertion expects.
        TestEnv.sql("UPDATE c_movimenti_lotti SET mx_art='MXDDOCB' WHERE azienda='TDR'");
    }

    /**
     * Left joins keep movements that have no lot or strip-stamp row, which is why the load row
     * shows serie=null. Ordering by b.id gives the fixed unload-then-load order the assertions
     * compare against.
     */
    static String righe() throws Exception {
        return TestEnv.sql("SELECT b.tipo_mov,b.cod_tipo_vino,b.qta,b.confez,l.cod_lotto,l.qta AS qta_lotto,e.serie,e.n_etic_mov_da,e.n_etic_mov_a"
                + " FROM c_operazioni AS a JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN c_movimenti_lotti AS l ON l.id_mov=b.id"
                + " LEFT JOIN c_movimenti_etic AS e ON e.id_mov=b.id WHERE a.azienda='TDR' AND a.cod_oper='DR' ORDER BY b.id").toString();
    }

    /** Presses the lot button of one side; in SearchVascaDeriLotto double-clicks the lot listed, or closes it when none is. */
    static void lotto(Node tab, String aggiungi, String atteso) throws Exception {
        // The button opens a dialog, captured as a Stage so that its table_art can be read from
        // the dialog's scene root.
        Stage s = TestEnv.opens(Dialoghi.bottone(tab, aggiungi)::fire);
        TableView<ColumnTablePoolCompletaImbottigliato> lotti = TestEnv.node(s.getScene().getRoot(), "table_art");
        TestEnv.fx(() -> {
            // Only the first listed row is compared, rendered as "article lot quantity", or as an
            // empty string when the list is empty. The load side passes "" because DVINB has no
            // lot yet.
            assertEquals(atteso, lotti.getItems().stream().map(r -> r.getColumn_prodottomexal() + " " + r.getColumn_lotto() + " " + r.getColumn_qta())
                    .findFirst().orElse(""));
            // With no lot to pick, the dialog is closed by hand, and the lot code is typed into
            // the table afterwards.
            if (lotti.getItems().isEmpty()) {
                s.close();
            } else {
                // Row 0 is selected before the double-click so that the press acts on that lot.
                lotti.getSelectionModel().select(0);
                Dialoghi.doppioClic(lotti, MouseEvent.MOUSE_PRESSED);
            }
            return null;
        });
    }

    @Test
    void salvaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DERI").getContent();
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        TableView<?> scarico = TestEnv.node(tab, "table_lottoS_deri");
        TableView<?> carico = TestEnv.node(tab, "table_lottoC_deri");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodottoS_deri"), "DDOCB");
        lotto(tab, "Aggiungi Deri S", "MXDDOCB L23 1000.0");
        // 600 of the 1000 bottles in L23 are declassified, and strip stamps AB 1 to 600 cover
        // exactly those bottles.
        Dialoghi.cella(scarico, "column_qtalottoS_deri", 0, 600.0);
        Dialoghi.cella(scarico, "column_serieS_deri", 0, "AB");
        Dialoghi.cella(scarico, "column_daS_deri", 0, "1");
        Dialoghi.cella(scarico, "column_aS_deri", 0, "600");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodottoC_deri"), "DVINB");
        lotto(tab, "Aggiungi Deri C", "");
        // No lot was offered on the load side, so L23 is typed straight into the lot cell.
        Dialoghi.cella(carico, "column_codicelottoC_deri", 0, "L23");
        Dialoghi.cella(carico, "column_qtalottoC_deri", 0, 600.0);
        Dialoghi.premi(tab, "Salva Movimento");
        // Two list rows, one for each movement, are awaited before the database is read.
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        // qta is in litres: 600 bottles × 0.75 L nominal volume = 450, negative on the unload.
        // confez and qta_lotto count bottles.
        assertEquals("[{tipo_mov=S, cod_tipo_vino=DDOCB, qta=-450.0, confez=600.0, cod_lotto=L23, qta_lotto=-600.0, serie=AB, n_etic_mov_da=1, n_etic_mov_a=600},"
                + " {tipo_mov=C, cod_tipo_vino=DVINB, qta=450.0, confez=600.0, cod_lotto=L23, qta_lotto=600.0, serie=null, n_etic_mov_da=null, n_etic_mov_a=null}]", righe());
        // the bottles leave Mexal under their article (DVINB has none)
        assertEquals("[{tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}] [{sigla=SC, numero=1, cod_art=MXDDOCB, qta=600.0}]", Cantina.documenti());

        // opened again from the list, 500 bottles declassified instead
        Dialoghi.modifica(tab, () -> carico.getItems().size() == 1 && "DVINB".equals(((TextField) TestEnv.node(tab, "editText_prodottoC_deri")).getText()));
        // Both sides drop to 500 bottles, which gives 500 × 0.75 = 375 L, the value waited for
        // below.
        Dialoghi.cella(scarico, "column_qtalottoS_deri", 0, 500.0);
        Dialoghi.cella(carico, "column_qtalottoC_deri", 0, 500.0);
        Dialoghi.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> righe().contains("qta=375.0, confez=500.0"));
        // The same document, SC number 1, is kept and its line follows to 500 bottles; no second
        // document is written.
        assertEquals("[{tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}] [{sigla=SC, numero=1, cod_art=MXDDOCB, qta=500.0}]", Cantina.documenti());

        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        Dialoghi.elimina(tab);
        // After deletion, both the movements and the Mexal document with its lines are gone, shown
        // as empty lists.
        assertEquals("[]", righe());
        assertEquals("[] []", Cantina.documenti());
    }
}
