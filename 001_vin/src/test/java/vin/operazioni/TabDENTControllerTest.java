package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** DENT from the Operations menu: a wine out of one vessel, the denatured wine into another, with their Mexal documents. */
class TabDENTControllerTest {

    /** Company TCDE: 1000 L of DSFUSO in vessel V1, V2 empty; the wines have Mexal articles. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TCDE", "");
        Cantina.prodotto("DSFUSO", "4");
        // No Mexal article and no vessel. It is recorded as input I1 with quantity 0 and no vessel
        // movement.
        Cantina.prodotto("DCLORURO", "120");
        Cantina.prodotto("DDENAT", "4");
        // Only the wine going out and the denatured wine get articles, so only they appear in
        // Mexal documents.
        Cantina.articoli("22", "DSFUSO", "DDENAT");
        Cantina.vasi(100, "V1", "V2");
        Cantina.carico("DSFUSO", "V1", 1000);
    }

    @Test
    void salvaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DENT").getContent();
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "DSFUSO");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "DCLORURO");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "DDENAT");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi1"), "V1");
        Dialoghi.cella(TestEnv.node(tab, "table_vasca1"), "column_qtavascaL1", 0, 300.0);
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi3"), "V2");
        Dialoghi.cella(TestEnv.node(tab, "table_vasca3"), "column_qtavascaL3", 0, 300.0);
        Dialoghi.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> lista.getItems().size() == 3);
        // 300 L unloaded from V1 and 300 L loaded into V2. prod_stato marks the wine (B), the
        // input (I1) and the result (F).
        assertEquals("[{tipo_mov=S, prod_stato=B, cod_tipo_vino=DSFUSO, qta=-300.0, codice_vaso=V1, qta_mov=-300.0},"
                + " {tipo_mov=C, prod_stato=I1, cod_tipo_vino=DCLORURO, qta=0.0, codice_vaso=null, qta_mov=null},"
                + " {tipo_mov=C, prod_stato=F, cod_tipo_vino=DDENAT, qta=300.0, codice_vaso=V2, qta_mov=300.0}]", Cantina.movimenti("DE", Cantina.STATI));
        // an unload (SC) and a load (CR) document in Mexal
        assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                + " [{sigla=CR, numero=1, cod_art=MXDDENAT, qta=300.0}, {sigla=SC, numero=1, cod_art=MXDSFUSO, qta=300.0}]", Cantina.documenti());

        // opened again from the list, the load changed to 250 L: the operation and its documents written anew
        TableView<?> carico = TestEnv.node(tab, "table_vasca3");
        Dialoghi.modifica(tab, () -> carico.getItems().size() == 1 && "DDENAT".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        Dialoghi.cella(carico, "column_qtavascaL3", 0, 250.0);
        Dialoghi.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> Cantina.movimenti("DE", Cantina.STATI).contains("qta=250.0, codice_vaso=V2, qta_mov=250.0"));
        // Only the load changed, so the load document falls to 250 while the unload stays 300. The
        // two sides are not kept equal.
        assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                + " [{sigla=CR, numero=1, cod_art=MXDDENAT, qta=250.0}, {sigla=SC, numero=1, cod_art=MXDSFUSO, qta=300.0}]", Cantina.documenti());

        // deleted from the list: movements, vessel movements and Mexal documents go with it
        Dialoghi.attendi(() -> lista.getItems().size() == 3);
        Dialoghi.elimina(tab);
        assertEquals("[]", Cantina.movimenti("DE", Cantina.STATI));
        // The one vessel movement left is V1's initial load from the setup.
        assertEquals("[{n=1}]", TestEnv.sql("SELECT COUNT(*) AS n FROM gen_vasi_vinari_mov WHERE azienda='TCDE'").toString());
        assertEquals("[] []", Cantina.documenti());
    }
}
