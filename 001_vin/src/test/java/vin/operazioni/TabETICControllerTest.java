/*
 * Drives the ETIC tab for company TGE, which is linked to Mexal. The seed builds a lot of NUDA
 * bottles under certificate P7 and a batch of strip stamps for ETICHETTATA, both written directly
 * through SQL. The first test labels 12 bottles, checks the movements with righe() and the
 * strip-stamp and Mexal rows with altre(), reopens the operation and deletes it. The second test
 * adds a batch dated today for ETICHETTATA2 and checks that it is offered. It removes that batch
 * in a finally block, so the first test still sees only the ZZ batch whichever order the tests run
 * in.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.aspetta;
import static vin.operazioni.Dialoghi.daLista;
import static vin.operazioni.Dialoghi.fire;
import static vin.operazioni.Dialoghi.procedi;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompleta;
import vin.TestEnv;

/** ETIC from the Operations menu: 12 unlabelled bottles of a lot labelled, with strip stamps from
 *  the batch received for the labelled product; the unlabelled one is a Mexal article (its unload
 *  document). */
class TabETICControllerTest {

    /** Company TGE, linked to Mexal: NUDA (unlabelled 0,75, Mexal MXNUDA), 120 of lot LE1 with
     *  certificate P7; ETICHETTATA (labelled 0,75) with the strip stamps ZZ 1-500 of that certificate. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TGE", "", "MEXAL_COLLEGAMENTO=1");
        Cantina.prodotto("NUDA", "7", "sian_cod_stato_fisico=3", "sian_volume_nominale=0.75");
        Cantina.prodotto("ETICHETTATA", "7", "sian_cod_stato_fisico=2", "sian_volume_nominale=0.75");
        Cantina.prodotto("ETICHETTATA2", "7", "sian_cod_stato_fisico=2", "sian_volume_nominale=0.75");
        // Only NUDA gets a Mexal article, so only the unload produces a document.
        Cantina.articoli("22", "NUDA");
        // r fills the four columns azienda, sotto_az, icqrf and cod_committente at the start of
        // each VALUES list below.
        String r = Cantina.registro();
        // The inserts chain through LAST_INSERT_ID(): the movement takes the operation's id, and
        // the lot row takes the movement's id, so they must run in this order. The load is 120
        // bottles (90 L = 120 × 0.75) of NUDA in lot LE1 under P7. The last row is an FA batch of
        // ZZ 1 to 500 for ETICHETTATA on P7, with id_oper 0.
        TestEnv.sql("INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_committente,cod_oper,data_oper) VALUES (" + r + ",'IM',CURDATE());"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,cod_committente,tipo_mov,cod_tipo_vino,qta,litri,confez,num_prot_ido,ente_cert,data_ido)"
                + " VALUES (LAST_INSERT_ID()," + r + ",'C','NUDA',90,90,120,'P7','ENTE','2022-01-10');"
                + " INSERT INTO c_movimenti_lotti (id_mov,azienda,sotto_az,icqrf,cod_committente,cod_lotto,qta) VALUES (LAST_INSERT_ID()," + r + ",'LE1',120);"
                + " INSERT INTO movimenti_fascette (azienda,sotto_az,icqrf,cod_committente,codice_prodotto,sigla,data_operazione,num_protocollo,"
                + "ente_cert,data_ido,lotto,id_oper,serie,da_numero,a_numero) VALUES (" + r + ",'ETICHETTATA','FA','2022-01-15','P7',"
                + "'ENTE','2022-01-10','',0,'ZZ',1,500)");
    }

    /**
     * Left joins keep movements that have no lot or strip-stamp row, which is why the unload shows
     * serie=null.
     */
    static String righe() throws Exception {
        return TestEnv.query("SELECT m.tipo_mov,m.cod_tipo_vino,m.litri,m.confez,m.num_prot_ido,l.cod_lotto,l.qta,e.serie,e.n_etic_mov_da,e.n_etic_mov_a"
                + " FROM c_operazioni AS o JOIN c_movimenti AS m ON m.id_oper=o.id LEFT JOIN c_movimenti_lotti AS l ON l.id_mov=m.id"
                + " LEFT JOIN c_movimenti_etic AS e ON e.id_mov=m.id WHERE o.azienda='TGE' AND o.cod_oper='ET' ORDER BY m.id").toString();
    }

    /**
     * UNION ALL tags each source with t, as f for strip-stamp rows, mx for movement-document links
     * and doc for document lines, so all three fit in one list.
     */
    static String altre() throws Exception {
        return TestEnv.query("SELECT 'f' AS t,sigla AS s,CONCAT(serie,' ',da_numero,'-',a_numero) AS v FROM movimenti_fascette WHERE azienda='TGE'"
                + " UNION ALL SELECT 'mx',x.mx_doc_sigla,CONCAT(x.tipo_mov,' ',x.mx_doc_num) FROM c_movimenti_mx AS x WHERE x.azienda='TGE'"
                + " UNION ALL SELECT 'doc',d.sigla,CONCAT(r.cod_art,' ',r.qta) FROM mx_documenti AS d JOIN mx_documenti_righe AS r ON r.id_doc=d.id WHERE d.azienda='TGE'")
                .toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    void etichettaRiapreEdElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "ETIC").getContent();
        TableView<ColumnTablePoolCompleta> etichettate = TestEnv.node(tab, "table_lotto2");
        // unload: 12 NUDA of lot LE1, certificate P7
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "NUDA");
        ComboBox<CodiceDescrizioneComboBox> lotto = TestEnv.node(tab, "cmbx_lotto1");
        ComboBox<CertificazioneComboBox> certificato = TestEnv.node(tab, "cmbx_certificazione1");
        // Both combos must list two entries before index 1 is chosen. The saved movements then
        // show LE1 and P7.
        aspetta(() -> lotto.getItems().size() == 2 && certificato.getItems().size() == 2);
        TestEnv.fx(() -> {
            lotto.getSelectionModel().select(1);
            certificato.getSelectionModel().select(1);
            ((TextField) TestEnv.node(tab, "editText_qta1")).setText("12");
            return null;
        });
        // load: ETICHETTATA
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "ETICHETTATA");
        aspetta(() -> "ETICHETTATA".equals(((TextField) TestEnv.node(tab, "editText_prodotto2")).getText()));
        // its strip stamps (the button shows with the FASCETTE licence module): ZZ 1-12 of the batch
        fire(tab, "btn_fascette");
        Dialoghi.fascette("1", "12");
        aspetta(() -> etichettate.getItems().size() == 1);
        fire(tab, "Salva Movimento");
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        aspetta(() -> !operazioni.getItems().isEmpty());
        // 9 L = 12 bottles × 0.75 L nominal volume. The unload keeps certificate P7, while the
        // load's num_prot_ido is empty.
        assertEquals("[{tipo_mov=S, cod_tipo_vino=NUDA, litri=-9.0, confez=12.0, num_prot_ido=P7, cod_lotto=LE1, qta=-12.0, serie=null,"
                + " n_etic_mov_da=null, n_etic_mov_a=null}, {tipo_mov=C, cod_tipo_vino=ETICHETTATA, litri=9.0, confez=12.0, num_prot_ido=,"
                + " cod_lotto=LE1, qta=12.0, serie=ZZ, n_etic_mov_da=1, n_etic_mov_a=500}]", righe());
        // the strip stamps used (ET) beside the batch (FA), the Mexal unload document of NUDA
        assertEquals("[{t=f, s=FA, v=ZZ 1-500}, {t=f, s=ET, v=ZZ 1-12}, {t=mx, s=SC, v=SCA 1}, {t=doc, s=SC, v=MXNUDA 12}]", altre());

        // opened again from the list: both products, the lot and its strip stamps come back
        daLista(tab, "btn_modifica_movimento");
        aspetta(() -> etichettate.getItems().size() == 1 && "NUDA".equals(((TextField) TestEnv.node(tab, "editText_prodotto1")).getText()));
        // Read on the FX thread, the reopened form returns product, quantity, lot, bottles and
        // series in a single string.
        assertEquals("ETICHETTATA 12.0 LE1 12.0 ZZ", TestEnv.fx(() -> ((TextField) TestEnv.node(tab, "editText_prodotto2")).getText() + " "
                + ((TextField) TestEnv.node(tab, "editText_qta1")).getText() + " " + etichettate.getItems().get(0).getColumn_lotto() + " "
                + etichettate.getItems().get(0).getColumn_nconfez() + " " + etichettate.getItems().get(0).getColumn_serie()));

        // deleted (PROCEDI): its Mexal document and strip stamps go with it, the batch stays
        daLista(tab, "btn_cancella_movimento");
        procedi();
        aspetta(() -> operazioni.getItems().isEmpty());
        assertEquals("[]", righe());
        // Only the seeded FA batch survives the deletion.
        assertEquals("[{t=f, s=FA, v=ZZ 1-500}]", altre());
    }

    /** Strip stamps received in the current campaign (ETICHETTATA2, YY 1-100 today) are offered too. */
    @Test
    void fascetteDellaCampagnaInCorso() throws Exception {
        // CURDATE() dates the batch today, which places it in the current campaign.
        TestEnv.sql("INSERT INTO movimenti_fascette (azienda,sotto_az,icqrf,cod_committente,codice_prodotto,sigla,data_operazione,num_protocollo,"
                + "ente_cert,data_ido,lotto,id_oper,serie,da_numero,a_numero) VALUES (" + Cantina.registro() + ",'ETICHETTATA2','FA',CURDATE(),'P7',"
                + "'ENTE','2022-01-10','',0,'YY',1,100)");
        try {
            Node tab = TestEnv.apri("btn_operazioni", "ETIC").getContent();
            Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "NUDA");
            ComboBox<CertificazioneComboBox> certificato = TestEnv.node(tab, "cmbx_certificazione1");
            aspetta(() -> certificato.getItems().size() == 2);
            TestEnv.fx(() -> {
                certificato.getSelectionModel().select(1);
                return null;
            });
            Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "ETICHETTATA2");
            aspetta(() -> "ETICHETTATA2".equals(((TextField) TestEnv.node(tab, "editText_prodotto2")).getText()));
            fire(tab, "btn_fascette");
            Dialoghi.fascette("1", "12");
            TableView<ColumnTablePoolCompleta> etichettate = TestEnv.node(tab, "table_lotto2");
            aspetta(() -> etichettate.getItems().size() == 1);
            // YY is the series of the batch received today, so that batch is the one offered.
            assertEquals("YY", TestEnv.fx(() -> etichettate.getItems().get(0).getColumn_serie()));
        } finally {
            // Removing the extra batch keeps the other test's altre() expectation at the single ZZ
            // row.
            TestEnv.sql("DELETE FROM movimenti_fascette WHERE azienda='TGE' AND codice_prodotto='ETICHETTATA2'");
        }
    }
}
