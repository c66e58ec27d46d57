/*
 * Tests the APRT operation end to end against a company whose two wines are Mexal articles. One
 * test saves an unload of APS from A1 and a load of APC into A2, then checks the vessel movements,
 * the treatment codes and the Mexal lines. It then reopens the operation, saves it at 80 litres,
 * checks that everything was rewritten, and deletes it. A second test saves a second unloaded
 * product without a vessel and adds the same load vessel twice, then checks what comes back on
 * reopening.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.TestEnv;

/** APRT from the Operations menu: wine APS out of vessel A1, the treated wine APC into the empty vessel A2; both
 *  products are Mexal articles, so the save writes an unload (SC) and a load (CR) document to Mexal. */
class TabAPRTControllerTest {

    /**
     * Company code shared by the fixture and by every query filter below, so rows of other test
     * classes never appear in the assertions.
     */
    static final String AZ = "OBAP";

    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda(AZ, "");
        Cantina.prodotto("APS", "4", "sian_massa_volumica=1");
        Cantina.prodotto("APC", "4", "sian_massa_volumica=1");
        // APZ has no density attribute: it only serves as the second, vessel-less product of
        // secondoProdottoSenzaVasca.
        Cantina.prodotto("APZ", "101");
        // Gives APS and APC Mexal articles, which mexal() later finds as MXAPS and MXAPC.
        Cantina.articoli("22", "APS", "APC");
        Cantina.vasi(50, "A1", "A2");
        // Puts 1000 L of APS in A1, so unloads of 100 and 80 L fit within the stock.
        Cantina.carico("APS", "A1", 1000);
        // The NOT EXISTS guard keeps the insert from adding a second T9 row when the shared table
        // already has one.
        TestEnv.sql("INSERT INTO sian_t_trattamenti (codice,descrizione) SELECT 'T9','Trattamento T9' FROM DUAL"
                + " WHERE NOT EXISTS (SELECT 1 FROM sian_t_trattamenti WHERE codice='T9')");
    }

    static String trattamenti() throws Exception {
        // Ordering by movement id lists the unload before the load, the order in which the tests
        // expect the trattamenti values.
        return TestEnv.query("SELECT m.trattamenti FROM c_operazioni o JOIN c_movimenti m ON m.id_oper=o.id"
                + " WHERE o.azienda='" + AZ + "' AND o.cod_oper='AP' ORDER BY m.id").toString();
    }

    /** The Mexal documents of the company: sigla, article and quantity of each line. */
    static String mexal() throws Exception {
        // Sorting sigla descending lists SC before CR, matching the expected strings.
        return TestEnv.query("SELECT d.sigla,r.cod_art,r.qta FROM mx_documenti d JOIN mx_documenti_righe r ON r.id_doc=d.id"
                + " WHERE d.azienda='" + AZ + "' ORDER BY d.sigla DESC").toString();
    }

    @Test
    void registraModificaEdElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "APRT").getContent();
        TableView<ColumnTablePoolCompleta> carico = TestEnv.node(tab, "table_3");

        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "APS");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Scarico1"), "A1");
        Dialoghi.digita(tab, "table_1", 0, "column_qtaL1", 100.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "APC");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Carico3"), "A2");
        Dialoghi.digita(tab, "table_3", 0, "column_qtaL3", 100.0);
        // With sian_massa_volumica=1, the 100 L typed in the load row yields 100 kg.
        assertEquals(100.0, TestEnv.fx(() -> carico.getItems().get(0).getColumn_qtaKg()));
        TestEnv.fx(() -> {
            ComboBox<CodiceDescrizione> t = TestEnv.node(tab, "cmbx_trattamenti3");
            // Null entries in the combo items are skipped before comparing codes; get() fails the
            // test if T9 is not offered.
            t.getSelectionModel().select(t.getItems().stream().filter(c -> c != null && c.getCodice().equals("T9")).findFirst().get());
            return null;
        });
        Dialoghi.premi(tab, "Salva Movimento");
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        // The save is awaited through the list reaching two rows before the database is read.
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=APS, litri=-100.0, codice_vaso=A1, qta_mov=-100.0},"
                + " {tipo_mov=C, cod_tipo_vino=APC, litri=100.0, codice_vaso=A2, qta_mov=100.0}]", Cantina.movimenti("AP", Cantina.VASCHE));
        // Only the load movement carries T9; the unload keeps an empty treatment field.
        assertEquals("[{trattamenti=}, {trattamenti=T9}]", trattamenti());
        assertEquals("[{sigla=SC, cod_art=MXAPS, qta=100.0}, {sigla=CR, cod_art=MXAPC, qta=100.0}]", mexal());

        // opened again from the list, changed to 80 litres and saved: it replaces the operation
        Dialoghi.modifica(tab, () -> carico.getItems().size() == 1
                && ((TextField) TestEnv.node(tab, "editText_prodotto1")).getText().equals("APS"));
        Dialoghi.digita(tab, "table_1", 0, "column_qtaL1", 80.0);
        Dialoghi.digita(tab, "table_3", 0, "column_qtaL3", 80.0);
        Dialoghi.premi(tab, "Salva Movimento");
        // Waiting for -80.0 as well as two rows ensures the read happens after the replacement,
        // not on the old 100-litre rows.
        Dialoghi.attendi(() -> Cantina.movimenti("AP", Cantina.VASCHE).contains("-80.0") && lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=APS, litri=-80.0, codice_vaso=A1, qta_mov=-80.0},"
                + " {tipo_mov=C, cod_tipo_vino=APC, litri=80.0, codice_vaso=A2, qta_mov=80.0}]", Cantina.movimenti("AP", Cantina.VASCHE));
        assertEquals("[{trattamenti=}, {trattamenti=T9}]", trattamenti());
        // The Mexal documents are rewritten with the new quantity rather than added beside the old
        // ones.
        assertEquals("[{sigla=SC, cod_art=MXAPS, qta=80.0}, {sigla=CR, cod_art=MXAPC, qta=80.0}]", mexal());

        Dialoghi.elimina(tab);
        // Deleting the operation also removes its Mexal documents, movements and header row.
        assertEquals("[]", mexal());
        assertEquals("[]", Cantina.movimenti("AP", Cantina.VASCHE));
        assertEquals("[]", TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='" + AZ + "' AND cod_oper='AP'").toString());
    }

    /** A load vessel added twice is listed once; the second unloaded product has no vessel: the operation still
     *  opens again, with its quantity, and is deleted. */
    @Test
    void secondoProdottoSenzaVasca() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "APRT").getContent();
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "APS");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Scarico1"), "A1");
        Dialoghi.digita(tab, "table_1", 0, "column_qtaL1", 100.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "APZ");
        // APZ gets its quantity typed straight into the field, since no vessel is picked for it.
        Dialoghi.scrivi(tab, "editText_qta2", "5");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "APC");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Carico3"), "A2");
        // A2 is added a second time to check that the load table does not gain a duplicate row.
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Carico3"), "A2");
        // 105 L is the 100 L of APS plus the 5 of APZ.
        Dialoghi.digita(tab, "table_3", 0, "column_qtaL3", 105.0);
        Dialoghi.salva(tab);
        Dialoghi.riapri(tab);
        // After reopening, the vessel-less quantity reads back as 5.0 and the load table holds one
        // row.
        assertEquals("5.0 1", TestEnv.fx(() -> ((TextField) TestEnv.node(tab, "editText_qta2")).getText() + " "
                + ((TableView<?>) TestEnv.node(tab, "table_3")).getItems().size()));
        Dialoghi.elimina(tab);
    }
}
