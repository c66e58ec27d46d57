/*
 * Drives the DIST tab for company TCDI: 500 L of ISFUSO is taken from two vessels, the lees IFECCE
 * is loaded without a vessel, and the distillate IDISTIL goes into V2. The operation is saved, the
 * distillate is edited to 45 L, and then the operation is deleted. Movements are checked through
 * the compact Cantina.righe summary, and Mexal documents through Cantina.documenti. Only ISFUSO
 * and IDISTIL have articles, so only they appear in documents.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** DIST from the Operations menu: wine out of one vessel to distillation, its products loaded, with the Mexal documents. */
class TabDISTControllerTest {

    /** Company TCDI: 1000 L of ISFUSO in vessel V1, 500 L in V3, V2 empty; the lees IFECCE (kg); the wine and the distillate have Mexal articles. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TCDI", "");
        Cantina.prodotto("ISFUSO", "21");
        Cantina.prodotto("IFECCE", "123", "sian_classificazione=", "sian_atto_certificato=", "sian_pratiche_eno=");
        Cantina.prodotto("IDISTIL", "28", "sian_classificazione=", "sian_atto_certificato=", "sian_pratiche_eno=");
        Cantina.articoli("22", "ISFUSO", "IDISTIL");
        Cantina.vasi(100, "V1", "V2", "V3");
        Cantina.carico("ISFUSO", "V1", 1000);
        // V3 also holds ISFUSO, so the unload can be spread over two vessels.
        Cantina.carico("ISFUSO", "V3", 500);
    }

    @Test
    void salvaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DIST").getContent();
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        // the wine and then its two vessels, one dialog after the other
        Dialoghi.scegliProdotto(TestEnv.opens(Dialoghi.bottone(tab, "Aggiungi1")::fire), "ISFUSO");
        // The vessels V1 and V3 are chosen in a second window, found by btn_ok, after the product
        // window closes.
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_ok"), "V1", "V3");
        // 300 L from V1 on row 0 and 200 L from V3 on row 1.
        Dialoghi.cella(TestEnv.node(tab, "table_1"), "column_qtaL1", 0, 300.0);
        Dialoghi.cella(TestEnv.node(tab, "table_1"), "column_qtaL1", 1, 200.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "IFECCE");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "IDISTIL");
        // The two alcohol strengths, 4 for the lees and 60 for the distillate, are set on the FX
        // thread.
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(tab, "editText_titoloalcoleff2")).setText("4");
            ((TextField) TestEnv.node(tab, "editText_titoloalcoleff3")).setText("60");
            return null;
        });
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi3"), "V2");
        Dialoghi.cella(TestEnv.node(tab, "table_3"), "column_qtaL3", 0, 40.0);
        Dialoghi.premi(tab, "Salva Movimento");
        // Three list rows: the wine unload, the lees load and the distillate load.
        Dialoghi.attendi(() -> lista.getItems().size() == 3);
        // The unload totals -500 = -300 (V1) + -200 (V3). IFECCE shows quantity 0 and no vessel,
        // and IDISTIL shows 40 L in V2.
        assertEquals("S B ISFUSO -500 V1 -300,V3 -200, C I1 IFECCE 0 -, C F IDISTIL 40 V2 40", Cantina.righe("DI"));
        // The SC line carries the 500 L total of both vessels, and the CR line carries the 40 L of
        // distillate. The lees has no article and no line.
        assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                + " [{sigla=CR, numero=1, cod_art=MXIDISTIL, qta=40.0}, {sigla=SC, numero=1, cod_art=MXISFUSO, qta=500.0}]", Cantina.documenti());

        // opened again from the list, the distillate changed to 45 L
        TableView<?> carico = TestEnv.node(tab, "table_3");
        // The wait covers both the reloaded load row and the IDISTIL product field before the cell
        // is edited.
        Dialoghi.modifica(tab, () -> carico.getItems().size() == 1 && "IDISTIL".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        Dialoghi.cella(TestEnv.node(tab, "table_3"), "column_qtaL3", 0, 45.0);
        Dialoghi.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> Cantina.movimenti("DI", Cantina.STATI).contains("qta=45.0, codice_vaso=V2, qta_mov=45.0"));
        assertEquals("S B ISFUSO -500 V1 -300,V3 -200, C I1 IFECCE 0 -, C F IDISTIL 45 V2 45", Cantina.righe("DI"));
        // The same document numbers are kept; only the CR line moves to 45, and the unload stays
        // at 500.
        assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                + " [{sigla=CR, numero=1, cod_art=MXIDISTIL, qta=45.0}, {sigla=SC, numero=1, cod_art=MXISFUSO, qta=500.0}]", Cantina.documenti());

        Dialoghi.attendi(() -> lista.getItems().size() == 3);
        Dialoghi.elimina(tab);
        assertEquals("[]", Cantina.movimenti("DI", Cantina.STATI));
        // After deletion, no movement, document or document line of the operation remains.
        assertEquals("[] []", Cantina.documenti());
    }
}
