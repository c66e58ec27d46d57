/*
 * Drives the USSD tab through one full cycle for company TGU. It picks customer C01, adds 100 l of
 * VENDI from vessel U1 and 12 bottles of lot LU1 with strip stamps FS 101-112, chooses the second
 * document type and saves. righe joins each operation with its movements, vessel moves, lots,
 * stamps and document links, and documenti lists the document rows, so the saved state can be
 * checked in the database. The operation is then reopened from the list and its fields compared.
 * Last it is deleted through two PROCEDI confirmations, after which no rows of it may remain.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.TestEnv;

/** USSD from the Operations menu: a processing unload (SL) to a customer picked in SearchCliente,
 *  bulk wine from a vessel and bottles of a lot with their strip stamps, with its Mexal document. */
class TabUSSDControllerTest {

    /** Company TGU, linked to Mexal: wine VENDI (400 L in vessel U1), bottles BOTU of lot LU1, both
     *  Mexal articles; customer C01. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TGU", "", "MEXAL_COLLEGAMENTO=1");
        Cantina.prodotto("VENDI", "7");
        // A nominal volume of 0.75 l per bottle is why the 12 bottles saved below show litri -9.0
        // (12 × 0.75).
        Cantina.prodotto("BOTU", "7", "sian_cod_stato_fisico=2", "sian_volume_nominale=0.75");
        Cantina.articoli("22", "VENDI", "BOTU");
        Cantina.vasi(10, "U1");
        Cantina.carico("VENDI", "U1", 400);
        Cantina.bottiglie("BOTU", 90, 120, "LU1");
        // Customer C01's business name, Enoteca Cliente, is what the saved operation and the
        // reopened form must show.
        TestEnv.sql("INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,nome,cognome,tipo,pers_fisica,indirizzo,cap,localita,provincia,p_iva,cod_istat_prov_comume,paese_iso)"
                + " VALUES ('TGU','1','C01','Enoteca Cliente','','','C','N','Via Po 2','10100','Torino','TO','09876543210','001272','380')");
    }

    /**
     * The left joins keep a movement that lacks a vessel move, lot, stamp or document link, so the
     * bulk row shows null lot and stamp fields and the bottle row a null qta_mov. Operations coded
     * CA are left out, and ORDER BY m.id keeps the movements in insertion order.
     */
    static String righe() throws Exception {
        return TestEnv.query("SELECT o.cod_oper,o.mx_doc_sigla,o.mx_doc_num,o.mx_doc_clifor,o.mx_doc_cli_ragsoc,m.cod_tipo_vino,m.litri,m.confez,v.qta_mov,"
                + "l.cod_lotto,e.serie,e.n_etic_mov_da,e.n_etic_mov_a,x.mx_doc_num AS mx FROM c_operazioni AS o JOIN c_movimenti AS m ON m.id_oper=o.id"
                + " LEFT JOIN gen_vasi_vinari_mov AS v ON v.id_mov=m.id LEFT JOIN c_movimenti_lotti AS l ON l.id_mov=m.id LEFT JOIN c_movimenti_etic AS e ON e.id_mov=m.id"
                + " LEFT JOIN c_movimenti_mx AS x ON x.id_oper=o.id WHERE o.azienda='TGU' AND o.cod_oper<>'CA' ORDER BY m.id").toString();
    }

    /**
     * Lists the rows of every TGU document in line order r.riga, so the VENDI line comes before
     * BOTU.
     */
    static String documenti() throws Exception {
        return TestEnv.query("SELECT d.sigla,d.numero,r.cod_art,r.qta FROM mx_documenti AS d JOIN mx_documenti_righe AS r ON r.id_doc=d.id"
                + " WHERE d.azienda='TGU' ORDER BY r.riga").toString();
    }

    @Test
    void registraRiapreEdEliminaUnoScaricoConDocumentoMexal() throws Exception {
        Node v = TestEnv.apri("btn_operazioni", "USSD").getContent();
        TableView<ColumnTableOperazioniDocumenti> lista = TestEnv.node(v, "table_operazioni");
        TableView<ColumnTablePoolCompleta> vasche = TestEnv.node(v, "table_vasca_ve");
        TableView<ColumnTablePoolCompleta> lotti = TestEnv.node(v, "table_lotto_ve");
        // customer C01 from SearchCliente
        Dialoghi.cliente(v, "editText_codcli_ussd", "C01");
        // bulk: VENDI out of U1, 100 L
        Dialoghi.scegliProdotto(TestEnv.opens(() -> Dialoghi.bottone(v, "Aggiungi Vasca VE").fire()), "VENDI");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_ok"), "U1");
        // The picked vessel row may appear after the dialog returns, so the test waits for it
        // before editing its cells.
        Dialoghi.attendi(() -> vasche.getItems().size() == 1);
        // Litres and kilograms are both set to 100; the saved litri and qta_mov are -100.0,
        // negative as on the unload side of the other tabs.
        Dialoghi.cella(vasche, "column_qtaL_ve", 0, 100.0);
        Dialoghi.cella(vasche, "column_qtaKg_ve", 0, 100.0);
        // bottles: BOTU of lot LU1, 12 bottles with strip stamps FS 101-112
        Stage p = TestEnv.opens(() -> Dialoghi.bottone(v, "Aggiungi Lotto VE").fire());
        // Runs the lot window's search first; Dialoghi.lotto then picks the BOTU row of lot LU1.
        TestEnv.fx(() -> {
            ((Button) TestEnv.node(p.getScene().getRoot(), "btn_search")).fire();
            return null;
        });
        Dialoghi.lotto(p, "BOTU", "LU1");
        Dialoghi.attendi(() -> lotti.getItems().size() == 1);
        // 12 bottles and stamps 101 to 112 agree, since 112 - 101 + 1 = 12; the saved stamp row
        // records qta_mov 12.0.
        Dialoghi.cella(lotti, "column_qtalotto_ve", 0, 12.0);
        Dialoghi.cella(lotti, "column_faserie", 0, "FS");
        Dialoghi.cella(lotti, "column_fadanumero", 0, "101");
        Dialoghi.cella(lotti, "column_faanumero", 0, "112");
        // Runs on the FX thread, where JavaFX controls must be changed; the type and series are
        // set before the save button is fired.
        TestEnv.fx(() -> {
            ComboBox<CodiceDescrizione> sigla = TestEnv.node(v, "cmbx_sigla_ve");
            sigla.getSelectionModel().select(1); // SL - Scarico lavorazione
            ((TextField) TestEnv.node(v, "editText_serie_ve")).setText("1");
            Dialoghi.bottone(v, "Salva Operazione").fire();
            return null;
        });
        // The list gaining its single row is the sign that the save has finished.
        Dialoghi.attendi(() -> lista.getItems().size() == 1);
        // Both movements carry the operation's document data (type SL, number 1, customer C01 and
        // its name), and mx=1 is the number in its c_movimenti_mx link.
        assertEquals("[{cod_oper=SR, mx_doc_sigla=SL, mx_doc_num=1, mx_doc_clifor=C01, mx_doc_cli_ragsoc=Enoteca Cliente, cod_tipo_vino=VENDI, litri=-100.0,"
                + " confez=0.0, qta_mov=-100.0, cod_lotto=null, serie=null, n_etic_mov_da=null, n_etic_mov_a=null, mx=1}, {cod_oper=SR, mx_doc_sigla=SL,"
                + " mx_doc_num=1, mx_doc_clifor=C01, mx_doc_cli_ragsoc=Enoteca Cliente, cod_tipo_vino=BOTU, litri=-9.0, confez=12.0, qta_mov=null,"
                + " cod_lotto=LU1, serie=FS, n_etic_mov_da=101, n_etic_mov_a=112, mx=1}]", righe());
        assertEquals("[{qta_mov=12.0}]", TestEnv.query("SELECT qta_mov FROM c_movimenti_etic WHERE azienda='TGU'").toString());
        // The document has one line per movement: 100 for the bulk litres and 12 for the bottles.
        assertEquals("[{sigla=SL, numero=1, cod_art=MXVENDI, qta=100.0}, {sigla=SL, numero=1, cod_art=MXBOTU, qta=12.0}]", documenti());

        // opened again from the list: customer, vessel and lot with its strip stamps come back
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            Dialoghi.bottone(v, "Modifica Operazione").fire();
            return null;
        });
        // Reopening fills the tables and the customer code after the click, so all three are
        // awaited together.
        Dialoghi.attendi(() -> vasche.getItems().size() == 1 && lotti.getItems().size() == 1
                && "C01".equals(((TextField) TestEnv.node(v, "editText_codcli_ussd")).getText()));
        // Joins the values read back into one string so a single assertion compares them all; the
        // reads run on the FX thread.
        assertEquals("Enoteca Cliente U1 100.0 LU1 12.0 FS 101-112", TestEnv.fx(() -> ((Label) TestEnv.node(v, "txt_descrcli")).getText() + " "
                + vasche.getItems().get(0).getColumn_codiceVasca() + " " + vasche.getItems().get(0).getColumn_qtaL() + " " + lotti.getItems().get(0).getColumn_lotto()
                + " " + lotti.getItems().get(0).getColumn_nconfez() + " " + lotti.getItems().get(0).getColumn_serie() + " " + lotti.getItems().get(0).getColumn_da()
                + "-" + lotti.getItems().get(0).getColumn_a()));

        // deleted (PROCEDI), and its Mexal document with it (PROCEDI again)
        Stage conferma = TestEnv.opens(() -> {
            lista.getSelectionModel().select(0);
            Dialoghi.bottone(v, "Elimina Operazione").fire();
        });
        // Answering PROCEDI on the first confirmation opens a second one about the document, and
        // opens returns that new window.
        Stage documento = TestEnv.opens(() -> Dialoghi.procedi(conferma));
        TestEnv.fx(() -> {
            // The second PROCEDI opens no further window, so it is pressed through fx alone.
            Dialoghi.procedi(documento);
            return null;
        });
        Dialoghi.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", righe());
        assertEquals("[]", documenti());
        // Adds two counts in one query, the vessel moves of SR operations and the strip-stamp
        // rows; 0 means both are gone.
        assertEquals("[{n=0}]", TestEnv.query("SELECT (SELECT COUNT(*) FROM gen_vasi_vinari_mov WHERE azienda='TGU' AND cod_oper='SR')"
                + "+(SELECT COUNT(*) FROM c_movimenti_etic WHERE azienda='TGU') AS n").toString());
    }
}
