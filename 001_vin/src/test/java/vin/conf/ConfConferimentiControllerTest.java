/*
 * Drives the grape-delivery screen against the test database and the server that TestEnv starts,
 * then checks the rows it writes with SQL. The @BeforeAll seeds settings, one member with one
 * parcel and variety, and a grape product with its Mexal article, then points the client globals
 * at company TUU, register IUU. The main test saves a delivery, finds it by number, prints its
 * receipt, changes it and tries a duplicate number. Two shorter tests list zero-quantity
 * deliveries and refuse a save without a member. All tests share the database and the static
 * client globals, so the test that changes them restores them in finally.
 */
package vin.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.jfoenix.controls.JFXDialog;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableCatastale;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTableMovimentiConferimenti;
import vin.Class.ColumnTableSearchProdotto;
import vin.TestEnv;

/** CONFERIMENTI (navigator button, /vin/view/conf/ConfConferimenti.fxml): a member's grape delivery. */
class ConfConferimentiControllerTest {

    /** Company TUU(1), register IUU: member S001 (Rossi Mario) with parcel V1 planted with Sangiovese
     *  (1000 plants, 2 kg each); grape product UVA with its Mexal article MXUVA. */
    @BeforeAll
    static void dati() throws Exception {
        // The order of the statements matters: each LAST_INSERT_ID() takes the id generated just
        // before on the same connection. The parcel gets the supplier's id, the variety gets the
        // parcel's id and the Mexal article gets the product's id. The sian_t_varieta insert is
        // guarded by NOT EXISTS so that it does not duplicate a code that is already present.
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('GESTIONE_VASCHE','0','TUU',''),('KG_ROUNDUP','0','TUU',''),"
                + "('WBS_SHOW_LISTE_OPERAZIONI','3','TUU',''),('MEXAL_COLLEGAMENTO','0','TUU',''),('MEXAL_COLLEGAMENTO_PRODOTTO_CONF','0','TUU',''),"
                + "('MEXAL_PRODUZIONE','0','TUU',''),('RICHIESTA_DOCMEXAL_MODIFICA','0','TUU',''),('WBS_MEXAL_LOTTI','0','TUU',''),"
                + "('SIAN_INVIO_VASI','0','TUU',''),('SIGLA_WBS_MEXAL_SC','SC','TUU',''),('SIGLA_WBS_MEXAL_CR','CR','TUU','');"
                + " INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,nome,cognome,tipo) VALUES ('TUU','1','S001','Rossi Mario','','','F');"
                + " INSERT INTO f_ana_fornitore (azienda,sotto_az,icqrf,cod_forn,entrokm) VALUES ('TUU','1','IUU','S001','true');"
                + " INSERT INTO f_ana_catastale (id_forn,azienda,sotto_az,icqrf,cod_vigna,sesto_su_fila,sesto_tra_fila,areasigc,nrpiante,resaperettaro)"
                + " VALUES (LAST_INSERT_ID(),'TUU','1','IUU','V1',1,2,1,1000,0);"
                + " INSERT INTO f_ana_varieta (id_catastale,varieta,cod_varieta,superficie,nrpiante,supero,kgpianta) VALUES (LAST_INSERT_ID(),'Sangiovese','SANG',1,1000,10,2);"
                + " INSERT INTO gen_vigneti_ana (azienda,sotto_az,icqrf,codice,descrizione) VALUES ('TUU','1','IUU','V1','Vigna Alta');"
                + " INSERT INTO sian_t_varieta (codice,descrizione) SELECT 'SANG','Sangiovese' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_varieta WHERE codice='SANG');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico) VALUES ('TUU','1','IUU','UVA','Uva Sangiovese','1','1');"
                + " INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,iva) VALUES ('TUU','1','IUU',LAST_INSERT_ID(),'MXUVA','22');"
                + " INSERT INTO mx_aziende (azienda,ragsoc,indirizzo,piva) VALUES ('TUU','Cantina Sociale','Via Roma 1','01234567890')");
        TestEnv.client("TUU", "1", "IUU", "", "TESTUU");
    }

    /**
     * The rows print in SELECT column order with lower-cased labels, because TestEnv builds each
     * row as a LinkedHashMap, so whole-string comparisons below depend on that order.
     */
    static String righe(String sql) throws Exception {
        return TestEnv.query(sql).toString();
    }

    @Test
    void registraCercaStampaModificaUnConferimento() throws Exception {
        // The start time later selects only report files written during this test; the one-second
        // slack covers coarse file timestamps.
        long inizio = System.currentTimeMillis();
        FXMLLoader l = Conf.apri("/vin/view/conf/ConfConferimenti.fxml");
        Node v = l.getRoot();
        TableView<ColumnTableMovimentiConferimenti> lista = TestEnv.node(v, "table");
        // the member from RicercaConferenti: his parcels fill the vineyard list, the parcel its varieties
        Stage conferenti = TestEnv.opens(() -> Conf.bottone(v, "Cerca Conferente").fire());
        // The member is picked in the search window by code S001, the member seeded in dati().
        Conf.scegli(TestEnv.<TableView<ColumnTableCodiceDescrizione>>node(conferenti.getScene().getRoot(), "table"), r -> r.getColumn_codice().equals("S001"));
        // his registry opens in a tab beside the screen (ConfTabellaSocio from /vin/view/ConfTabellaSocio.fxml)
        Conf.attendi(() -> "S001".equals(((TextField) TestEnv.node(v, "editText_conferente")).getText()));
        Conf.premi(v, "Apri Anagrafica");
        // The screen's root sits in a tab whose TabPane is two parents up; applyCss is needed
        // before node() can reach into the newly selected tab's content.
        assertEquals("TABELLA SOCIO V1", TestEnv.fx(() -> {
            Tab socio = ((TabPane) v.getParent().getParent()).getSelectionModel().getSelectedItem();
            v.getScene().getRoot().applyCss();
            return socio.getText() + " " + TestEnv.<TableView<ColumnTableCatastale>>node(socio.getContent(), "table").getItems().get(0).getColumn_codvigna();
        }));
        ComboBox<?> vigneto = TestEnv.node(v, "cmbx_vigneto");
        ComboBox<?> varieta = TestEnv.node(v, "cmbx_varieta");
        // Selection waits for the combo to hold exactly the one seeded parcel; only after the
        // vineyard is picked does the variety combo fill.
        Conf.attendi(() -> vigneto.getItems().size() == 1);
        TestEnv.fx(() -> {
            vigneto.getSelectionModel().select(0);
            return null;
        });
        Conf.attendi(() -> varieta.getItems().size() == 1);
        TestEnv.fx(() -> {
            varieta.getSelectionModel().select(0);
            return null;
        });
        // the grapes from SearchProdotto_2: the parcel's producible quantity is shown (1000 plants x 2 kg)
        Stage prodotti = TestEnv.opens(() -> Conf.bottone(v, "Cerca Articolo").fire());
        TestEnv.fx(() -> {
            ((javafx.scene.control.Button) TestEnv.node(prodotti.getScene().getRoot(), "btn_search")).fire();
            return null;
        });
        Conf.scegli(TestEnv.<TableView<ColumnTableSearchProdotto>>node(prodotti.getScene().getRoot(), "table_art"), r -> r.getColumn_codice().equals("UVA"));
        Conf.attendi(() -> "UVA".equals(((TextField) TestEnv.node(v, "editText_articolo")).getText()));
        // 2000 is nrpiante 1000 times kgpianta 2 from the seeded f_ana_varieta row.
        assertEquals("2000", TestEnv.fx(() -> ((TextField) TestEnv.node(v, "editText_qtamaxprod")).getText()));
        // gross 1000, tare 100: net 900
        Conf.testo(v, "editText_qtaLordo", "1000");
        Conf.testo(v, "editText_qtaTara", "100");
        // Net is gross minus tare, 1000 − 100, shown as a double, hence "900.0".
        assertEquals("900.0", TestEnv.fx(() -> ((TextField) TestEnv.node(v, "editText_qtaNetto")).getText()));
        Conf.premi(v, "Salva Movimento");
        // The saved delivery appears as the single row of the list.
        Conf.attendi(() -> lista.getItems().size() == 1);

        // contatore counts numeratori rows of type CONF for the delivery's year and number;
        // exactly one means the number was booked once.
        assertEquals("[{conferente=S001, prodotto=UVA, qta_lordo=1000.0, tara=100.0, qta_netto=900.0, vigneto=V1, cod_varieta=SANG, serie=1, contatore=1}]",
                righe("SELECT conferente,prodotto,qta_lordo,tara,qta_netto,vigneto,cod_varieta,f.serie,COUNT(n.id) AS contatore FROM f_movimenti AS f"
                        + " JOIN numeratori AS n ON n.azienda=f.azienda AND n.tipo='CONF' AND n.anno=YEAR(f.data_oper) AND n.numeratore=f.numeratore WHERE f.azienda='TUU'"));
        // the register load it books: an AQ operation of the member with the grapes' movement and its Mexal document
        assertEquals("[{cod_oper=AQ, mx_doc_clifor=S001, conf=1, tipo_mov=C, cod_tipo_vino=UVA, qta=900.0, litri=900.0, prod_stato=B, cod_prod_mx=MXUVA}]",
                righe("SELECT o.cod_oper,o.mx_doc_clifor,o.id_conferimento=f.id AS conf,m.tipo_mov,m.cod_tipo_vino,m.qta,m.litri,m.prod_stato,m.cod_prod_mx"
                        + " FROM c_operazioni AS o JOIN f_movimenti AS f ON f.azienda=o.azienda JOIN c_movimenti AS m ON m.id_oper=o.id WHERE o.azienda='TUU'"));
        // The Mexal document takes sigla CR from SIGLA_WBS_MEXAL_CR and iva 22 from the seeded
        // article row.
        assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}] [{sigla=CR, numero=1, nota=CONF, cod_art=UVA, qta=900.0, iva=22}]",
                righe("SELECT tipo_mov,mx_doc_sigla,mx_doc_num FROM c_movimenti_mx WHERE azienda='TUU'") + " "
                + righe("SELECT d.sigla,d.numero,d.nota,r.cod_art,r.qta,r.iva FROM mx_documenti AS d JOIN mx_documenti_righe AS r ON r.id_doc=d.id WHERE d.azienda='TUU'"));
        // The id and number are read back so that the search and the receipt can be checked
        // against them.
        Object id = TestEnv.query("SELECT id FROM f_movimenti WHERE azienda='TUU'").get(0).get("id");
        String numero = TestEnv.query("SELECT numeratore FROM f_movimenti WHERE azienda='TUU'").get(0).get("numeratore").toString();

        // found by its number (SearchOperazioniConferimenti)
        Stage ricerca = TestEnv.opens(() -> Conf.bottone(v, "Ricerca Operazione").fire());
        Conf.testo(ricerca.getScene().getRoot(), "editText_numero", numero);
        Conf.premi(ricerca.getScene().getRoot(), "Ricerca");
        // A successful search closes the window and leaves the one matching delivery in the list.
        Conf.attendi(() -> !ricerca.isShowing() && lista.getItems().size() == 1);
        assertEquals(id + " Rossi Mario", TestEnv.fx(() -> lista.getItems().get(0).getColumn_id() + " " + lista.getItems().get(0).column_conferente.get()));

        // its receipt (cedolino_conf) through the report renderer, downloaded into temp/
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        Conf.premi(v, "Stampa");
        // A one-element array lets the lambda below store the file it finds.
        File[] ricevuta = new File[1];
        // A candidate must be in temp/, modified since the start, non-empty and named report*,
        // with first line cedolino_conf.jrxml. Files that cannot be read yield a first line of ""
        // and so do not match.
        Conf.attendi(() -> (ricevuta[0] = Arrays.stream(new File("temp").listFiles()).filter(f -> f.lastModified() >= inizio - 1000 && f.length() > 0
                && f.getName().startsWith("report")).filter(f -> leggi(f).get(0).equals("cedolino_conf.jrxml")).findFirst().orElse(null)) != null);
        List<String> r = leggi(ricevuta[0]);
        // The report holds KEY=value lines; quantities appear without decimals (CONF_QTA=900).
        assertTrue(r.containsAll(List.of("RAG_SOC=Cantina Sociale", "N_BOLLETTA=" + numero, "CONF_CODICE=S001", "CONF_RAGSOC=Rossi Mario",
                "CONF_ART=UVA", "CONF_QTA=900", "CONF_TARA=100", "CONF_LORDO=1000", "CONF_VARIETA=SANG")), r.toString());

        // changed (Modifica): the delivery, its load and its Mexal document are written anew
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        Conf.premi(v, "Modifica");
        // The form is edited only after Modifica has loaded the saved gross weight back into it.
        Conf.attendi(() -> "1000".equals(((TextField) TestEnv.node(v, "editText_qtaLordo")).getText()));
        Conf.testo(v, "editText_qtaTara", "200");
        Conf.premi(v, "Salva Movimento");
        // Tare 200 gives a net of 1000 − 200 = 800.
        Conf.attendi(() -> righe("SELECT qta_netto FROM f_movimenti WHERE azienda='TUU'").equals("[{qta_netto=800.0}]"));
        // A single row on each side shows that the Mexal document was rewritten as number 2 and
        // that number 1 was not kept beside it.
        assertEquals("[{conf=1, qta=800.0, mx_doc_num=2}] [{sigla=CR, numero=2, qta=800.0}]",
                righe("SELECT o.id_conferimento=f.id AS conf,m.qta,x.mx_doc_num FROM c_operazioni AS o JOIN f_movimenti AS f ON f.azienda=o.azienda"
                        + " JOIN c_movimenti AS m ON m.id_oper=o.id JOIN c_movimenti_mx AS x ON x.id_oper=o.id WHERE o.azienda='TUU'") + " "
                + righe("SELECT d.sigla,d.numero,r.qta FROM mx_documenti AS d JOIN mx_documenti_righe AS r ON r.id_doc=d.id WHERE d.azienda='TUU'"));

        // a new delivery typed with the number already used: not saved, and its Mexal document is not left behind
        Conf.testo(v, "editText_conferente", "S001");
        Conf.testo(v, "editText_articolo", "UVA");
        Conf.testo(v, "editText_qtaLordo", "500");
        Conf.testo(v, "editText_qtaTara", "0");
        // The number the first delivery already holds is entered again.
        Conf.testo(v, "editText_numeratore", numero);
        Conf.premi(v, "Salva Movimento");
        // Still one delivery, and number 2 is the only Mexal document, so no document of the
        // refused save remains.
        assertEquals("[{n=1}] [{numero=2}]", righe("SELECT COUNT(*) AS n FROM f_movimenti WHERE azienda='TUU'") + " "
                + righe("SELECT numero FROM mx_documenti WHERE azienda='TUU'"));
    }

    /** Two deliveries of zero net quantity (no register load, no c_operazioni row), register IUZ: both listed. */
    @Test
    void conferimentiSenzaCaricoElencati() throws Exception {
        // Two rows with qta_netto 0 in register IUZ and no c_operazioni rows; the list must show
        // them anyway.
        TestEnv.sql("INSERT INTO f_movimenti (azienda,sotto_az,icqrf,data_oper,conferente,prodotto,qta_netto) VALUES"
                + " ('TUU','1','IUZ',CURDATE(),'S001','UVA',0),('TUU','1','IUZ',CURDATE(),'S001','UVA',0)");
        // The globals are switched to IUZ before the screen opens, so that it lists that register.
        TestEnv.client("TUU", "1", "IUZ", "", "TESTUU");
        try {
            TableView<ColumnTableMovimentiConferimenti> lista = TestEnv.node(Conf.apri("/vin/view/conf/ConfConferimenti.fxml").getRoot(), "table");
            Conf.attendi(() -> lista.getItems().size() == 2);
        } finally {
            // Cleanup and restoring IUU run in finally so that a failure here does not leave rows
            // or globals that change other tests.
            TestEnv.sql("DELETE FROM f_movimenti WHERE azienda='TUU' AND icqrf='IUZ'");
            TestEnv.client("TUU", "1", "IUU", "", "TESTUU");
        }
    }

    /**
     * On any read error a single empty line is returned, so that callers' get(0) sees "" rather
     * than an exception while a report is still being written.
     */
    static List<String> leggi(File f) {
        try {
            return Files.readAllLines(f.toPath());
        } catch (Exception e) {
            return List.of("");
        }
    }

    /** The member is a blocking field (btnSalvaMovimento): without it nothing is written and the screen says so. */
    @Test
    void conferimentoSenzaSocioRifiutato() throws Exception {
        FXMLLoader l = Conf.apri("/vin/view/conf/ConfConferimenti.fxml");
        Node v = l.getRoot();
        Conf.testo(v, "editText_articolo", "UVA");
        Conf.testo(v, "editText_qtaLordo", "500");
        Conf.testo(v, "editText_qtaTara", "0");
        Conf.premi(v, "Salva Movimento");
        StackPane stack = TestEnv.node(v, "stack");
        // The refusal shows as a JFXDialog added to the screen's stack.
        Conf.attendi(() -> stack.getChildren().stream().anyMatch(n -> n instanceof JFXDialog));
        assertEquals("(Conferente) Campo bloccante", TestEnv.fx(() -> ((TextArea) stack.getChildren().stream()
                .filter(n -> n instanceof JFXDialog).findFirst().get().lookup(".text-area")).getText().trim()));
        // No delivery with an empty member was written.
        assertEquals("[]", righe("SELECT id FROM f_movimenti WHERE azienda='TUU' AND conferente=''"));
    }
}
