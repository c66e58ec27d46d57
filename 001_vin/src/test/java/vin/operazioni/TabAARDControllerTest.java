/*
 * End-to-end test of the AARD tab, driven through the JavaFX UI. A shared @BeforeAll fixture seeds
 * company TAA's products, Mexal articles, vessels and stock once for both tests, and each test
 * opens its own tab with TestEnv.apri. The main test saves an unload-plus-load pair and checks the
 * movement rows and Mexal documents. It then reopens and resaves the pair, finds it through the
 * search dialogs, prints it and deletes it, each step relying on the state the previous one left.
 * The second test shows that saving without the unload alcohol content is refused and writes
 * nothing.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sk1srv.Sk1Srv;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTableTipoVinoAna;
import vin.TestEnv;

/** AARD from the Operations menu: unload a product from one vessel, load another product into another. */
class TabAARDControllerTest {

    /** Company TAA: products VINOA (500 L in vessel V1) and VINOB, empty vessel V2; their Mexal articles MXA and MXB. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TAA", "");
        Cantina.prodotto("VINOA", "7");
        Cantina.prodotto("VINOB", "7");
        // Mexal article codes come from the product codes with VINO replaced by MX, so VINOA gives
        // MXA and VINOB gives MXB, each with VAT 22; this SELECT covers every TAA product, which
        // is why the documents later show MXA and MXB.
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,iva) SELECT azienda,sotto_az,icqrf,id,"
                + "REPLACE(codice,'VINO','MX'),'22' FROM gen_tipo_vino_ana WHERE azienda='TAA'");
        Cantina.vasi(10, "V1", "V2");
        // The 500 L in V1 makes VINOA the product offered on the unload side and V1 the vessel
        // offered for it; 200 of these 500 L are unloaded below.
        Cantina.carico("VINOA", "V1", 500);
    }

    static String righe() throws Exception {
        // The expected strings in the assertions list their keys in this same column order, with
        // m, v and g naming the movement, vessel and vessel-movement columns.
        return Cantina.movimenti("AA", "m.tipo_mov,m.cod_tipo_vino,m.litri,m.prod_stato,m.titolo_alcol_tot,v.codice_vaso,g.qta_mov");
    }


    /**
     * Sets a text field found by id under v, on the FX thread through TestEnv.fx, and returns the
     * text set.
     */
    static String campo(Node v, String id, String testo) throws Exception {
        return TestEnv.fx(() -> {
            ((TextField) TestEnv.node(v, id)).setText(testo);
            return testo;
        });
    }

    /**
     * The stages run in a fixed order on one operation: save, reopen and resave, search, print,
     * delete; reordering them would break the later expectations.
     */
    @Test
    void registraModificaCercaEliminaUnAARD() throws Exception {
        Tab tab = TestEnv.apri("btn_operazioni", "AARD");
        Node v = tab.getContent();
        TableView<ColumnTableOperazioniCantina> lista = TestEnv.node(v, "table_operazioni");
        // unload: VINOA (only products with stock are offered), 200 L from V1 (only vessels holding it)
        Dialoghi.prodotto(TestEnv.node(v, "editText_prodotto1"), "VINOA");
        Dialoghi.vasche(Dialoghi.bottone(v, "Aggiungi1"), "V1");
        // 200 L are entered on the unload side and the same 200 L on the load side, so the two
        // sides balance.
        Dialoghi.cella(TestEnv.node(v, "table_1"), "column_qtaL1", 0, 200.0);
        // its SIAN send box (ticked when added) unticked
        Dialoghi.cella(TestEnv.node(v, "table_1"), "column_invio1", 0, false);
        // load: VINOB into the empty V2
        Dialoghi.prodotto(TestEnv.node(v, "editText_prodotto2"), "VINOB");
        Dialoghi.vasche(Dialoghi.bottone(v, "Aggiungi2"), "V2");
        Dialoghi.cella(TestEnv.node(v, "table_2"), "column_qtaL2", 0, 200.0);
        campo(v, "editText_titoloalcoltot1", "12");
        campo(v, "editText_titoloalcoltot2", "12");
        TestEnv.fx(() -> {
            Dialoghi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        // Saving completes asynchronously, so the list is polled until it holds two rows before
        // the database is read.
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        // The unload is stored as S with negative litres and vessel quantity (-200.0), the load as
        // C with +200.0; prod_stato is B for the unload and F for the load.
        assertEquals("[{tipo_mov=S, cod_tipo_vino=VINOA, litri=-200.0, prod_stato=B, titolo_alcol_tot=12, codice_vaso=V1, qta_mov=-200.0}, "
                + "{tipo_mov=C, cod_tipo_vino=VINOB, litri=200.0, prod_stato=F, titolo_alcol_tot=12, codice_vaso=V2, qta_mov=200.0}]", righe());
        // flg_invio_sian follows the send box: 0 for V1, whose box was unticked, and 1 for V2,
        // whose box stayed ticked.
        assertEquals("[{codice_vaso=V1, flg_invio_sian=0}, {codice_vaso=V2, flg_invio_sian=1}]", Cantina.movimenti("AA", "v.codice_vaso,g.flg_invio_sian"));
        // the products have Mexal articles: an unload (SC) and a load (CR) document
        String mexal = "[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}] "
                + "[{sigla=CR, numero=1, cod_art=MXB, qta=200.0}, {sigla=SC, numero=1, cod_art=MXA, qta=200.0}]";
        assertEquals(mexal, Cantina.documenti());

        // opened again from the list, changed and saved: the operation is written anew
        TableView<?> t1 = TestEnv.node(v, "table_1");
        TableView<?> t2 = TestEnv.node(v, "table_2");
        // The table items are watched from before the reopen, so any change made off the FX thread
        // while the operation reloads is recorded; both lists must stay empty.
        List<String> fuoriFx1 = TestEnv.fuoriFx(t1.getItems());
        List<String> fuoriFx2 = TestEnv.fuoriFx(t2.getItems());
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            Dialoghi.bottone(v, "modifica Movimentazione").fire();
            return null;
        });
        // The reload is taken as done when the load table holds its one vessel and the load
        // product field shows VINOB again.
        Dialoghi.attendi(() -> t2.getItems().size() == 1 && "VINOB".equals(((TextField) TestEnv.node(v, "editText_prodotto2")).getText()));
        assertEquals(List.of(), fuoriFx1, "the unload list is filled on the FX thread");
        assertEquals(List.of(), fuoriFx2, "the load list is filled on the FX thread");
        // Only the load-side alcohol content changes, from 12 to 13, so the resaved rows can be
        // told apart from the first save.
        campo(v, "editText_titoloalcoltot2", "13");
        TestEnv.fx(() -> {
            Dialoghi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        Dialoghi.attendi(() -> righe().contains("titolo_alcol_tot=13"));
        // One AA operation remains after the resave, so the save replaced the old rows instead of
        // adding a second operation; the Mexal documents are still CR 1 and SC 1.
        assertEquals(1, TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='TAA' AND cod_oper='AA'").size());
        assertTrue(righe().endsWith("titolo_alcol_tot=13, codice_vaso=V2, qta_mov=200.0}]"), righe());
        assertEquals(mexal, Cantina.documenti());
        // The operation id is kept for the search and print checks that follow.
        Object id = TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='TAA' AND cod_oper='AA'").get(0).get("id");

        // found through Ricerca (RicercaStampaOperazione) by its product, picked in SearchTipoVinoAnagrafica
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        Stage ricerca = TestEnv.opens(() -> Dialoghi.bottone(v, "Ricerca Operazione").fire());
        TextField codice = TestEnv.node(ricerca.getScene().getRoot(), "editText_codice");
        // Typing into the code field opens the product search window, where selecting VINOA and
        // double-clicking writes its code back into the field.
        Stage tipo = TestEnv.opens(() -> codice.setText("V"));
        TableView<ColumnTableTipoVinoAna> tipi = TestEnv.node(tipo.getScene().getRoot(), "table_art");
        TestEnv.fx(() -> {
            tipi.getSelectionModel().select(tipi.getItems().stream().filter(r -> r.getColumn_codice().equals("VINOA")).findFirst().get());
            Dialoghi.doppioClic(tipi, MouseEvent.MOUSE_PRESSED);
            return null;
        });
        Dialoghi.attendi(() -> codice.getText().equals("VINOA"));
        TestEnv.fx(() -> {
            Dialoghi.bottone(ricerca.getScene().getRoot(), "Ricerca").fire();
            return null;
        });
        // The filtered list holds one row, shown as the operation id, AARD and the unload product
        // VINOA.
        Dialoghi.attendi(() -> lista.getItems().size() == 1);
        assertEquals(id + " AARD VINOA", TestEnv.fx(() -> lista.getItems().stream()
                .map(o -> o.getColumn_id() + " " + o.getColumn_operazione() + " " + o.getColumn_codicetipovino()).findFirst().get()));

        // printed from the same dialog: the stand-in's report (movimenti_aa) lists its movements
        Stage stampa = TestEnv.opens(() -> Dialoghi.bottone(v, "Ricerca Operazione").fire());
        TestEnv.fx(() -> {
            Dialoghi.bottone(stampa.getScene().getRoot(), "Stampa").fire();
            return null;
        });
        Dialoghi.attendi(() -> !stampa.isShowing());
        // The newest movimenti_aa_ file is picked by natural File order, that is by path name. It
        // must hold two tab-separated lines for this id and AARD, one for each movement.
        File report = Arrays.stream(Sk1Srv.DIR.listFiles((d, n) -> n.startsWith("movimenti_aa_"))).max(Comparator.naturalOrder()).get();
        assertEquals(2, Files.readAllLines(report.toPath()).stream().filter(r -> r.startsWith(id + "\t") && r.contains("\tAARD\t")).count());

        // deleted from the list (password PROCEDI): its movements, vessel movements and Mexal documents go with it
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        Dialoghi.procedi(Dialoghi.bottone(v, "Elimina Movimento"));
        // The operation is polled until gone; afterwards no AA vessel movement is left and both
        // Mexal document queries read empty.
        Dialoghi.attendi(() -> TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='TAA' AND cod_oper='AA'").isEmpty());
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM gen_vasi_vinari_mov WHERE azienda='TAA' AND cod_oper='AA'").toString());
        assertEquals("[] []", Cantina.documenti());
    }

    /** The required values the screens check before writing: here the alcohol content. */
    @Test
    void salvataggioSenzaTitoloAlcolometricoRifiutato() throws Exception {
        // Both products are chosen, but no vessels and only the load-side alcohol content. Saving
        // must stop at the blocking check on the unload alcohol content, show its #ERR message and
        // write no AA operation.
        Tab tab = TestEnv.apri("btn_operazioni", "AARD");
        Node v = tab.getContent();
        Dialoghi.prodotto(TestEnv.node(v, "editText_prodotto1"), "VINOA");
        Dialoghi.prodotto(TestEnv.node(v, "editText_prodotto2"), "VINOB");
        campo(v, "editText_titoloalcoltot2", "12");
        TestEnv.fx(() -> {
            Dialoghi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        assertEquals("#ERR:(Prodotto scarico) Titolo AlcolTot Campo bloccante", Dialoghi.avviso().trim());
        assertEquals("[]", TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='TAA' AND cod_oper='AA'").toString());
    }
}
