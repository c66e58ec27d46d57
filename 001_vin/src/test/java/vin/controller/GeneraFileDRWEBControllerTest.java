/*
 * Drives the operations-sending screen opened by button btn_filesian against rows seeded once for
 * company TGF, register ITGF, then checks the effect in the database. Each test presses buttons by
 * their text, waits for a table, label or window to change, and compares query results printed as
 * text. All tests share the @BeforeAll rows and may run in any order. So any test that adds
 * operations removes them in a finally block, keeping true the count of exactly two operations of
 * today that ricerca waits for.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jfoenix.controls.JFXDatePicker;

import classi.sianwbs.DettaglioProdottoConfronto;
import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.TestEnv;

/** GESTIONE INVII OPERAZIONI from the register toolbar: two loads of today sent to SIAN, the last
 *  SIAN number of the day, one operation compared with the stock on SIAN. */
class GeneraFileDRWEBControllerTest {

    /**
     * ISO text of today's date, as LocalDate.toString gives it, so it can be compared with the
     * date column in the printed result of the sian_send_counter query.
     */
    static final String OGGI = LocalDate.now().toString();

    /** Company TGF(1), register ITGF: product P1 (liquid, category 1) and two loads (CA) of it today,
     *  the first from supplier F1; on SIAN (TEST) 300 L of P1. */
    @BeforeAll
    static void dati() throws Exception {
        // One script of several statements. Each c_movimenti insert takes LAST_INSERT_ID(), so it
        // must follow its own c_operazioni insert directly. Only the first load names supplier F1,
        // so Ulteriori Informazioni later finds exactly one supplier. The 300 L held on SIAN
        // equals the two loads of 100 and 200.
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('MEXAL_INVIO_LOTTI_SCARICO','0','TGF',''),"
                + "('CONTROLLO_SOLO_SFIMEST','0','TGF','');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico)"
                + " VALUES ('TGF','1','ITGF','P1','Vino','1','1');"
                + " INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,p_iva,cod_fisc,pers_fisica,tipo) VALUES ('TGF','1','F1','Uve srl','IT02','','N','F');"
                + " INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper,invio_sian_operazione,mx_doc_clifor)"
                + " VALUES ('TGF','1','ITGF','CA',CURDATE(),1,'F1');"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri) VALUES (LAST_INSERT_ID(),'TGF','1','ITGF','C','P1',100,100);"
                + " INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper,invio_sian_operazione) VALUES ('TGF','1','ITGF','CA',CURDATE(),1);"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri) VALUES (LAST_INSERT_ID(),'TGF','1','ITGF','C','P1',200,200);"
                + " INSERT INTO sian_giacenze (test,azienda,sotto_az,icqrf,data_giacenza,codice,um,qta,sian_cat_prodotto,sian_cod_stato_fisico)"
                + " VALUES (1,'TGF','1','ITGF',CURDATE(),'P1','L',300,'1','1')");
        // Runs after the inserts, with the same TGF, 1 and ITGF values the seeded rows use.
        TestEnv.client("TGF", "1", "ITGF", "", "TESTGF");
    }

    /** Ricerca Operazioni: waits for the operations of today. */
    static TableView<?> ricerca(Parent v) throws Exception {
        // The wait holds only while today's TGF register has exactly two operations. A test that
        // adds another one must remove it before this helper runs again.
        Registri.premi(v, "Ricerca Operazioni");
        TableView<?> t = TestEnv.node(v, "table");
        Registri.attendi(() -> t.getItems().size() == 2);
        return t;
    }

    /** Mipaaf Sian with the ticked operations, sent as voce (e.g. REALE-INSERISCI); waits for the send to end. */
    static void invia(Parent v, String voce) throws Exception {
        // The table is taken before the send so the wait checks the same node the screen empties.
        TableView<?> t = TestEnv.node(v, "table");
        Registri.premi(v, "Mipaaf Sian");
        Barra.scegli(v, voce);
        // An empty table is the only sign used that the send is over. senzaOperazioniNonInvia
        // relies on it emptying even when nothing is ticked.
        Registri.attendi(() -> t.getItems().isEmpty());
    }

    @Test
    void inviaVerificaUltimoNumeroEConfronto() throws Exception {
        // Each test opens its own instance of the screen from the toolbar button.
        Parent v = Barra.apri("btn_filesian");

        ricerca(v);
        Registri.premi(v, "Seleziona Tutto");
        // Both operations are ticked, so one REALE send carries two operations with no errors.
        invia(v, "REALE-INSERISCI");
        assertEquals("[{tipo=REALE, ninviitot=2, ninviierrore=0, operazioni=2}]",
                TestEnv.query("SELECT i.tipo,i.ninviitot,i.ninviierrore,(SELECT COUNT(*) FROM gen_t_invii_opers AS o WHERE o.id_trasmissione=i.id_trasmissione)"
                        + " AS operazioni FROM gen_t_invii AS i WHERE i.azienda='TGF' AND i.operazione='OperSiRPV'").toString());
        // Each CA load goes out as a CASD element, numbered 1 and 2 in insert order. test=0
        // follows from the REALE choice.
        assertEquals("[{test=0, cod_oper=CASD, num_oper=1}, {test=0, cod_oper=CASD, num_oper=2}]",
                TestEnv.query("SELECT t.test,e.cod_oper,e.num_oper FROM sian_trasmissioni AS t JOIN sian_elementi AS e ON e.id_trasmissione=t.id"
                        + " WHERE t.azienda='TGF' AND t.comando='sendOperSiRPV' ORDER BY e.id").toString());
        // The send numbers follow the order of ids. inviata is 1 when the stored send date is
        // today.
        assertEquals("[{invio_sian_id=1, inviata=1}, {invio_sian_id=2, inviata=1}]",
                TestEnv.query("SELECT invio_sian_id,invio_sian_data=CURDATE() AS inviata FROM c_operazioni WHERE azienda='TGF' ORDER BY id").toString());

        Label numero = TestEnv.node(v, "lbl_numerodata");
        // The date picker is set on the FX thread. The lambda returns null because TestEnv.fx
        // takes a value-returning block.
        TestEnv.fx(() -> {
            ((JFXDatePicker) TestEnv.node(v, "dtp_datanum")).setValue(LocalDate.now());
            return null;
        });
        Registri.premi(v, "Ricerca Ultimo Numero");
        // After the two elements sent above, the last SIAN number of today is 2. The counter row
        // below confirms it with id 2 and today's date.
        Registri.attendi(() -> "2".equals(numero.getText()));
        assertEquals("[{id=2, data=" + OGGI + "}]", TestEnv.query("SELECT id,data FROM sian_send_counter WHERE icqrf='ITGF'").toString());

        // The send emptied the table, so the search runs again before row 0 can be selected.
        TableView<?> t = ricerca(v);
        Registri.seleziona(t, 0);
        Registri.premi(v, "Controlla Operazione");
        // Choosing TEST reads the seeded sian_giacenze row, which has test=1, hence the "(TEST)"
        // in the title awaited next.
        Barra.scegli(v, "TEST");
        Registri.attendi(() -> Barra.testi(v).stream().anyMatch("Prodotto - P1 (TEST)"::equals));
        // the operation's product as in WBS, then as on SIAN with the quantity SIAN holds
        assertEquals("[P1 100, P1 300]", TestEnv.fx(() -> v.lookupAll(".table-view").stream()
                .flatMap(x -> ((TableView<?>) x).getItems().stream()).filter(r -> r instanceof DettaglioProdottoConfronto)
                .map(r -> ((DettaglioProdottoConfronto) r).getCodice_sian() + " " + ((DettaglioProdottoConfronto) r).getQta())
                .collect(Collectors.toList())).toString());
    }

    /** Genera File: the SIAN file of the chosen operations (SianCreateFile) lands in the client's sian/ folder. */
    @Test
    void generaIlFileSian() throws Exception {
        // A relative folder under the working directory. mkdirs makes sure listFiles below returns
        // an array and not null.
        File sian = new File("sian");
        sian.mkdirs();
        Parent v = Barra.apri("btn_filesian");
        ricerca(v);
        Registri.premi(v, "Seleziona Tutto");
        Registri.premi(v, "Genera File");
        Registri.attendi(() -> Barra.testi(v).contains("SUCCESSO"));
        // Exactly one OPERAZIONI_ITGF file is expected, so the file is deleted at the end to keep
        // a later run at one.
        File[] file = sian.listFiles((d, n) -> n.startsWith("OPERAZIONI_ITGF"));
        assertEquals(1, file.length);
        assertEquals(4, Files.readAllLines(file[0].toPath()).size());
        file[0].delete();
    }

    /** Genera File of the stock operations (GI) of the range: another committente's stock operation keeps its send date. */
    @Test
    void generaGiacenzeLasciaGliAltriCommittenti() throws Exception {
        // Two GI operations with no movements. The first has no committente; the second belongs to
        // committente ALTRO and already has an earlier send date.
        TestEnv.sql("INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('TGF','1','ITGF','GI',CURDATE());"
                + " INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_committente,cod_oper,data_oper,invio_sian_data) VALUES ('TGF','1','ITGF','ALTRO','GI',CURDATE(),'2020-01-01')");
        new File("sian").mkdirs();
        try {
            Parent v = Barra.apri("btn_filesian");
            TableView<?> t = TestEnv.node(v, "table");
            // This search has no fixed count of rows, so it waits only for the table to fill.
            Registri.premi(v, "Ricerca Operazioni GIIN");
            Registri.attendi(() -> !t.getItems().isEmpty());
            Registri.premi(v, "Seleziona Tutto");
            Registri.premi(v, "Genera File");
            Registri.attendi(() -> Barra.testi(v).contains("SUCCESSO"));
            // Generating the file for the range leaves ALTRO's send date as it was.
            assertEquals("[{invio_sian_data=2020-01-01}]", TestEnv.query("SELECT invio_sian_data FROM c_operazioni WHERE cod_committente='ALTRO'").toString());
        } finally {
            // Removes both GI rows, so ricerca in other tests still sees only the two loads.
            TestEnv.sql("DELETE FROM c_operazioni WHERE azienda='TGF' AND cod_oper='GI'");
            // The GIACENZE files are removed here; the sian folder was created above, so listFiles
            // has a folder to read.
            for (File f : new File("sian").listFiles((d, n) -> n.startsWith("GIACENZE_ITGF"))) {
                f.delete();
            }
        }
    }

    /** Mipaaf Sian with no operation ticked sends nothing (inviaOperazioniProva sends only the ticked ones). */
    @Test
    void senzaOperazioniNonInvia() throws Exception {
        // Both counts come back in one row, so the before and after states compare as a single
        // string.
        String invii = "SELECT (SELECT COUNT(*) FROM gen_t_invii WHERE azienda='TGF') AS invii,"
                + " (SELECT COUNT(*) FROM sian_trasmissioni WHERE azienda='TGF') AS trasmissioni";
        String prima = TestEnv.query(invii).toString();
        Parent v = Barra.apri("btn_filesian");
        // ricerca only waits for the rows and ticks none, so the send has nothing to carry.
        ricerca(v);
        invia(v, "REALE-INSERISCI");
        assertEquals(prima, TestEnv.query(invii).toString());
    }

    /** Ulteriori Informazioni: the suppliers of the operations found, sent to SIAN from there; the
     *  vineyard of their product (its code is also another company's vineyard) with its own description. */
    @Test
    void ulterioriInformazioniInviaIFornitori() throws Exception {
        Parent v = Barra.apri("btn_filesian");
        ricerca(v);
        Registri.premi(v, "Ulteriori Informazioni");
        // The window is found by the table it holds.
        Stage s = Barra.finestra("table_soggetti");
        Parent u = s.getScene().getRoot();
        TableView<ColumnTableClienti> soggetti = TestEnv.node(u, "table_soggetti");
        // Records changes made to the list off the FX thread; the list is expected to stay empty.
        List<String> fuoriFx = TestEnv.fuoriFx(soggetti.getItems());
        Registri.premi(u, "Load");
        // Only the first load names a supplier, so the list holds one row, F1.
        Registri.attendi(() -> soggetti.getItems().size() == 1 && "F1".equals(soggetti.getItems().get(0).getColumn_codice()));
        assertEquals(List.of(), fuoriFx, "the list is filled on the FX thread");
        // Ticks the send column of row 0 so Invia Sogg has a subject to send.
        Registri.cella(soggetti, "column_invioS", 0, true);
        Registri.premi(u, "Invia Sogg");
        // The choice of send mode appears as a combo box; the test waits for it before choosing.
        Registri.attendi(() -> !u.lookupAll(".combo-box").isEmpty());
        Barra.scegli(u, "TEST -INSERISCI - SOGG");
        // Polls until a SoggSiRPV send is stored with one success, as the send ends later than the
        // click.
        Registri.attendi(() -> !TestEnv.query("SELECT id FROM gen_t_invii WHERE azienda='TGF' AND operazione='SoggSiRPV' AND ninviiok=1").isEmpty());
        assertEquals("[{test=1, tipo=SOGG, codice=F1}]", TestEnv.query("SELECT t.test,e.tipo,e.codice FROM sian_trasmissioni AS t"
                + " JOIN sian_elementi AS e ON e.id_trasmissione=t.id WHERE t.azienda='TGF' AND t.comando='SoggSiRPV'").toString());

        // VG1 exists for company ALTRA and for TGF. P1 is linked to VG1, so the vineyard list must
        // show TGF's description only, in a single row.
        TestEnv.sql("INSERT INTO gen_vigneti_ana (azienda,sotto_az,icqrf,codice,descrizione) VALUES ('ALTRA','1','ITGF','VG1','Vigna altrui'),('TGF','1','ITGF','VG1','Vigna del colle');"
                + " UPDATE gen_tipo_vino_ana SET sian_cod_vigna='VG1' WHERE azienda='TGF' AND codice='P1'");
        try {
            TableView<ColumnTableCodiceDescrizione> vigne = TestEnv.node(u, "table_vigne");
            List<String> vigneFuoriFx = TestEnv.fuoriFx(vigne.getItems());
            Registri.premi(u, "Load Vigne");
            Registri.attendi(() -> vigne.getItems().size() == 1);
            assertEquals("VG1 Vigna del colle", vigne.getItems().get(0).getColumn_codice() + " " + vigne.getItems().get(0).getColumn_descrizione());
            assertEquals(List.of(), vigneFuoriFx, "the list is filled on the FX thread");
        } finally {
            // Unlinks P1 and deletes both VG1 rows, whatever the test outcome.
            TestEnv.sql("UPDATE gen_tipo_vino_ana SET sian_cod_vigna='' WHERE azienda='TGF' AND codice='P1'; DELETE FROM gen_vigneti_ana WHERE codice='VG1'");
        }
        // The window is closed on the FX thread.
        TestEnv.fx(() -> {
            s.close();
            return null;
        });
    }

    /** 'Dettaglio articoli' on a load (its movement in a vessel) not ticked keeps the operation: as
     *  Sdoppia Operazione, it splits only a ticked USSD or CASD row. */
    @Test
    void dettaglioArticoliNonRifaUnCaricoNonSpuntato() throws Exception {
        // Copies each TGF movement into a vessel-movement row for vessel 999, with the same
        // quantity and flg_invio_sian 0.
        TestEnv.sql("INSERT INTO gen_vasi_vinari_mov (id_mov,id_vaso,azienda,sotto_az,icqrf,tipo_mov,cod_oper,cod_tipo_vino,qta_mov,flg_invio_sian)"
                + " SELECT id,999,'TGF','1','ITGF','C','CA','P1',qta,0 FROM c_movimenti WHERE azienda='TGF'");
        try {
            String operazioni = "SELECT id FROM c_operazioni WHERE azienda='TGF' ORDER BY id";
            String prima = TestEnv.query(operazioni).toString();
            Parent v = Barra.apri("btn_filesian");
            TableView<?> t = ricerca(v);
            // CSS and layout are applied first so the table has row cells to look up. The cell
            // holding item 0 is then found by identity, and its context-menu entry is fired. No
            // row was ticked.
            TestEnv.fx(() -> {
                v.applyCss();
                v.layout();
                TableRow<?> riga = (TableRow<?>) t.lookupAll(".table-row-cell").stream()
                        .filter(r -> ((TableRow<?>) r).getItem() == t.getItems().get(0)).findFirst().get();
                riga.getContextMenu().getItems().stream().filter(m -> "Dettaglio articoli".equals(m.getText())).findFirst().get().fire();
                return null;
            });
            // Same operation ids as before means no operation was split or rebuilt.
            assertEquals(prima, TestEnv.query(operazioni).toString());
        } finally {
            TestEnv.sql("DELETE FROM gen_vasi_vinari_mov WHERE azienda='TGF' AND id_vaso=999");
        }
    }
}
