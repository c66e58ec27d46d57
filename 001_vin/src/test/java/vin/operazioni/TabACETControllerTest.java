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

    /** Company TAC(1), register IAC: wine VINOC (500 L in vessel V1), product ACETO, empty vessel V2; the Mexal articles MX<product>. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('GESTIONE_VASCHE','1','TAC',''),('KG_ROUNDUP','0','TAC',''),"
                + "('WBS_SHOW_LISTE_OPERAZIONI','3','TAC',''),('MEXAL_COLLEGAMENTO','0','TAC',''),('MEXAL_COLLEGAMENTO_PRODOTTO_CONF','0','TAC',''),"
                + "('MEXAL_PRODUZIONE','0','TAC',''),('RICHIESTA_DOCMEXAL_MODIFICA','0','TAC',''),('WBS_MEXAL_LOTTI','0','TAC',''),"
                + "('SIAN_INVIO_VASI','0','TAC',''),('SIGLA_WBS_MEXAL_SC','SC','TAC',''),('SIGLA_WBS_MEXAL_CR','CR','TAC','');"
                + " INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '12','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='12');"
                + " INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '35','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='35');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico)"
                + " VALUES ('TAC','1','IAC','VINOC','Vino C','12','1'),('TAC','1','IAC','ACETO','Per aceto','35','1');"
                + " INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,iva) SELECT azienda,sotto_az,icqrf,id,CONCAT('MX',codice),"
                + "ELT(FIELD(codice,'VINOC','ACETO'),'22','10') FROM gen_tipo_vino_ana WHERE azienda='TAC';"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('TAC','1','IAC','V1','Vasca 1',10);"
                + " SET @v=LAST_INSERT_ID();"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('TAC','1','IAC','V2','Vasca 2',10);"
                + " INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('TAC','1','IAC','CA',CURDATE());"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,num_prot_ido,ente_cert)"
                + " VALUES (LAST_INSERT_ID(),'TAC','1','IAC','C','VINOC',500,500,'','');"
                + " INSERT INTO gen_vasi_vinari_mov (id_mov,id_vaso,azienda,sotto_az,icqrf,cod_oper,cod_tipo_vino,qta_mov)"
                + " VALUES (LAST_INSERT_ID(),@v,'TAC','1','IAC','CA','VINOC',500)");
        TestEnv.client("TAC", "1", "IAC", "", "TESTAC");
    }

    static String righe() throws Exception {
        return TestEnv.query("SELECT o.note,m.tipo_mov,m.cod_tipo_vino,m.litri,m.titolo_alcol_pot,v.codice_vaso,g.qta_mov"
                + " FROM c_operazioni AS o JOIN c_movimenti AS m ON m.id_oper=o.id JOIN gen_vasi_vinari_mov AS g ON g.id_mov=m.id"
                + " JOIN gen_vasi_vinari_ana AS v ON v.id=g.id_vaso WHERE o.azienda='TAC' AND o.cod_oper='AC' ORDER BY m.id").toString();
    }

    /** The Mexal documents of the operation and the documents in the Mexal stand-in. */
    static String documenti() throws Exception {
        return TestEnv.query("SELECT tipo_mov,mx_doc_sigla,mx_doc_num FROM c_movimenti_mx WHERE azienda='TAC' ORDER BY tipo_mov")
                + " " + TestEnv.query("SELECT d.sigla,d.numero,r.cod_art,r.qta,r.iva FROM mx_documenti AS d JOIN mx_documenti_righe AS r ON r.id_doc=d.id"
                + " WHERE d.azienda='TAC' ORDER BY d.sigla,r.riga");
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
        Dialoghi.attendi(() -> t1.getItems().size() == 1);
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
        Dialoghi.attendi(() -> t4.getItems().size() == 1 && "ACETO".equals(((TextField) TestEnv.node(v, "editText_prodotto4")).getText()));
        TestEnv.fx(() -> {
            ((TextArea) TestEnv.node(v, "note")).setText("rivista");
            Dialoghi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        Dialoghi.attendi(() -> righe().contains("note=rivista"));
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
