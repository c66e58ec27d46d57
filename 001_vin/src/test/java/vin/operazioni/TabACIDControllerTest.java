package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableOperazioniCantina;
import vin.TestEnv;

/** ACID from the Operations menu: must unloaded from one vessel with the acidifying product, the acidified must loaded into another. */
class TabACIDControllerTest {

    /** Company TAD: must MOSTOA (500 L in vessel V1), acid ACIDO (50 kg), product MOSTOB, empty vessel V2; the Mexal articles MX<product>. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TAD", "");
        Cantina.prodotto("MOSTOA", "7");
        Cantina.prodotto("MOSTOB", "7");
        // ACIDO gets these extra sian_ fields, three of them empty.
        Cantina.prodotto("ACIDO", "107", "sian_cod_stato_fisico=9", "sian_classificazione=", "sian_atto_certificato=", "sian_pratiche_eno=");
        Cantina.articoli("22", "MOSTOA");
        Cantina.articoli("4", "ACIDO");
        Cantina.articoli("10", "MOSTOB");
        Cantina.vasi(10, "V1", "V2");
        // The acid is loaded with no vessel. Its unload movement below therefore has neither a
        // vessel nor a vessel quantity.
        Cantina.carico("ACIDO", null, 50);
        Cantina.carico("MOSTOA", "V1", 500);
    }

    static String righe() throws Exception {
        return Cantina.movimenti("AD", "o.note,m.tipo_mov,m.cod_tipo_vino,m.litri,m.prod_stato,v.codice_vaso,g.qta_mov");
    }

    /** The Mexal documents of the operation and the documents in the Mexal stand-in, with each line's VAT. */
    static String documenti() throws Exception {
        return Cantina.documenti("d.sigla,d.numero,r.cod_art,r.qta,r.iva");
    }

    @Test
    void registraModificaEliminaUnACID() throws Exception {
        Tab tab = TestEnv.apri("btn_operazioni", "ACID");
        Node v = tab.getContent();
        TableView<ColumnTableOperazioniCantina> lista = TestEnv.node(v, "table_operazioni");
        // unload: 200 L of MOSTOA from V1, with 2 kg of ACIDO
        Dialoghi.prodotto(TestEnv.node(v, "editText_prodotto1"), "MOSTOA");
        Dialoghi.vasche(Dialoghi.bottone(v, "Aggiungi1"), "V1");
        Dialoghi.cella(TestEnv.node(v, "table_vasca1"), "column_qtavascaL1", 0, 200.0);
        Dialoghi.scegliProdotto(TestEnv.opens(() -> Dialoghi.bottone(v, "Aggiungi Prod2").fire()), "ACIDO");
        TableView<?> t2 = TestEnv.node(v, "table_prod2");
        Dialoghi.attendi(() -> t2.getItems().size() == 1);
        // 2 kg of acid, written as an unload of -2.0 beside the must.
        Dialoghi.cella(t2, "column_qtalprod2", 0, 2.0);
        // load: the acidified must, 202 L into the empty V2
        Dialoghi.prodotto(TestEnv.node(v, "editText_prodotto3"), "MOSTOB");
        Dialoghi.vasche(Dialoghi.bottone(v, "Aggiungi3"), "V2");
        // 202 L is the 200 L of must plus the 2 of acid.
        Dialoghi.cella(TestEnv.node(v, "table_vasca3"), "column_qtavascaL3", 0, 202.0);
        TestEnv.fx(() -> {
            Dialoghi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        // There are three movements, so the list shows three rows: must, acid and acidified must.
        Dialoghi.attendi(() -> lista.getItems().size() == 3);
        // The acid movement has no vessel row, so codice_vaso and qta_mov come back null.
        assertEquals("[{note=, tipo_mov=S, cod_tipo_vino=MOSTOA, litri=-200.0, prod_stato=B, codice_vaso=V1, qta_mov=-200.0}, "
                + "{note=, tipo_mov=S, cod_tipo_vino=ACIDO, litri=-2.0, prod_stato=I1, codice_vaso=null, qta_mov=null}, "
                + "{note=, tipo_mov=C, cod_tipo_vino=MOSTOB, litri=202.0, prod_stato=F, codice_vaso=V2, qta_mov=202.0}]", righe());

        // the products have Mexal articles: an unload (SC) and a load (CR) document, each line with its article's VAT
        String mexal = "[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}] "
                + "[{sigla=CR, numero=1, cod_art=MXMOSTOB, qta=202.0, iva=10}, "
                + "{sigla=SC, numero=1, cod_art=MXMOSTOA, qta=200.0, iva=22}, {sigla=SC, numero=1, cod_art=MXACIDO, qta=2.0, iva=4}]";
        assertEquals(mexal, documenti());

        // opened again from the list, a note added, saved
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            Dialoghi.bottone(v, "modifica Movimentazione").fire();
            return null;
        });
        TableView<?> t3 = TestEnv.node(v, "table_vasca3");
        // The acid table must refill too, or the resave would drop the acid movement.
        Dialoghi.attendi(() -> t3.getItems().size() == 1 && t2.getItems().size() == 1
                && "MOSTOB".equals(((TextField) TestEnv.node(v, "editText_prodotto3")).getText()));
        TestEnv.fx(() -> {
            ((TextArea) TestEnv.node(v, "txtArea_note")).setText("rivista");
            Dialoghi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        Dialoghi.attendi(() -> righe().contains("note=rivista"));
        assertEquals(1, TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='TAD' AND cod_oper='AD'").size());
        assertEquals("[{note=rivista, tipo_mov=S, cod_tipo_vino=MOSTOA, litri=-200.0, prod_stato=B, codice_vaso=V1, qta_mov=-200.0}, "
                + "{note=rivista, tipo_mov=S, cod_tipo_vino=ACIDO, litri=-2.0, prod_stato=I1, codice_vaso=null, qta_mov=null}, "
                + "{note=rivista, tipo_mov=C, cod_tipo_vino=MOSTOB, litri=202.0, prod_stato=F, codice_vaso=V2, qta_mov=202.0}]", righe());

        assertEquals(mexal, documenti());

        // deleted from the list, with its Mexal documents
        Dialoghi.attendi(() -> lista.getItems().size() == 3);
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        Dialoghi.procedi(Dialoghi.bottone(v, "Elimina Movimento"));
        Dialoghi.attendi(() -> TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='TAD' AND cod_oper='AD'").isEmpty());
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM gen_vasi_vinari_mov WHERE azienda='TAD' AND cod_oper='AD'").toString());
        assertEquals("[] []", documenti());
    }
}
