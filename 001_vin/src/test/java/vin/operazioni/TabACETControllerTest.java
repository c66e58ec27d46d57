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

/** ACET from the Operations menu: wine unloaded from one vessel, the product for vinegar making loaded into another. */
class TabACETControllerTest {

    /** Company TAC: wine VINOC (500 L in vessel V1), product ACETO, empty vessel V2; the Mexal articles MX<product>. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TAC", "");
        Cantina.prodotto("VINOC", "12");
        Cantina.prodotto("ACETO", "35");
        // VINOC and ACETO are given different VAT rates, so each document line shows its own
        // article's rate.
        Cantina.articoli("22", "VINOC");
        Cantina.articoli("10", "ACETO");
        Cantina.vasi(10, "V1", "V2");
        // Without stock, VINOC would not be offered for the unload.
        Cantina.carico("VINOC", "V1", 500);
    }

    static String righe() throws Exception {
        return Cantina.movimenti("AC", "o.note,m.tipo_mov,m.cod_tipo_vino,m.litri,m.titolo_alcol_pot,v.codice_vaso,g.qta_mov");
    }

    /** The Mexal documents of the operation and the documents in the Mexal stand-in, with each line's VAT. */
    static String documenti() throws Exception {
        return Cantina.documenti("d.sigla,d.numero,r.cod_art,r.qta,r.iva");
    }

    @Test
    void registraModificaEliminaUnACET() throws Exception {
        Tab tab = TestEnv.apri("btn_operazioni", "ACET");
        Node v = tab.getContent();
        TableView<ColumnTableOperazioniCantina> lista = TestEnv.node(v, "table_operazioni");
        // unload: the wine with stock, then the vessel holding it; 200 L with its alcohol content
        Dialoghi.scegliProdotto(TestEnv.opens(() -> Dialoghi.bottone(v, "Aggiungi1").fire()), "VINOC");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_ok"), "V1");
        TableView<?> t1 = TestEnv.node(v, "table_vasca1");
        // The cells can be edited only once the vessel row is in the table.
        Dialoghi.attendi(() -> t1.getItems().size() == 1);
        // Only the potential value, 11, reaches the stored movement. The load row has no alcohol
        // content at all.
        Dialoghi.cella(t1, "column_titoloalcolpot1", 0, "11");
        Dialoghi.cella(t1, "column_titoloalcoleff1", 0, "10");
        Dialoghi.cella(t1, "column_qtaL1", 0, 200.0);
        // load: ACETO into the empty V2
        Dialoghi.prodotto(TestEnv.node(v, "editText_prodotto4"), "ACETO");
        Dialoghi.vasche(Dialoghi.bottone(v, "Aggiungi4"), "V2");
        Dialoghi.cella(TestEnv.node(v, "table_vasca4"), "column_qtavascaL4", 0, 200.0);
        TestEnv.fx(() -> {
            Dialoghi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        // The note column is empty until the edit below.
        assertEquals("[{note=, tipo_mov=S, cod_tipo_vino=VINOC, litri=-200.0, titolo_alcol_pot=11, codice_vaso=V1, qta_mov=-200.0}, "
                + "{note=, tipo_mov=C, cod_tipo_vino=ACETO, litri=200.0, titolo_alcol_pot=, codice_vaso=V2, qta_mov=200.0}]", righe());

        // the products have Mexal articles: an unload (SC) and a load (CR) document, each line with its article's VAT
        String mexal = "[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}] "
                + "[{sigla=CR, numero=1, cod_art=MXACETO, qta=200.0, iva=10}, {sigla=SC, numero=1, cod_art=MXVINOC, qta=200.0, iva=22}]";
        assertEquals(mexal, documenti());

        // opened again from the list, a note added, saved
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            Dialoghi.bottone(v, "modifica Movimentazione").fire();
            return null;
        });
        TableView<?> t4 = TestEnv.node(v, "table_vasca4");
        // Waits until the operation has loaded back into the form, so the note is not lost on the
        // reload.
        Dialoghi.attendi(() -> t4.getItems().size() == 1 && "ACETO".equals(((TextField) TestEnv.node(v, "editText_prodotto4")).getText()));
        TestEnv.fx(() -> {
            ((TextArea) TestEnv.node(v, "note")).setText("rivista");
            Dialoghi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        Dialoghi.attendi(() -> righe().contains("note=rivista"));
        // The edited note is saved on both movements of the one operation.
        assertEquals(1, TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='TAC' AND cod_oper='AC'").size());
        assertEquals("[{note=rivista, tipo_mov=S, cod_tipo_vino=VINOC, litri=-200.0, titolo_alcol_pot=11, codice_vaso=V1, qta_mov=-200.0}, "
                + "{note=rivista, tipo_mov=C, cod_tipo_vino=ACETO, litri=200.0, titolo_alcol_pot=, codice_vaso=V2, qta_mov=200.0}]", righe());

        assertEquals(mexal, documenti());

        // deleted from the list, with its Mexal documents
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        Dialoghi.procedi(Dialoghi.bottone(v, "Elimina Movimento"));
        Dialoghi.attendi(() -> TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='TAC' AND cod_oper='AC'").isEmpty());
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM gen_vasi_vinari_mov WHERE azienda='TAC' AND cod_oper='AC'").toString());
        assertEquals("[] []", documenti());
    }
}
