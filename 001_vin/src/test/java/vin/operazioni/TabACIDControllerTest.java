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

    /** Company TAD(1), register IAD: must MOSTOA (500 L in vessel V1), acid ACIDO (50 kg), product MOSTOB, empty vessel V2; the Mexal articles MX<product>. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('GESTIONE_VASCHE','1','TAD',''),('KG_ROUNDUP','0','TAD',''),"
                + "('WBS_SHOW_LISTE_OPERAZIONI','3','TAD',''),('MEXAL_COLLEGAMENTO','0','TAD',''),('MEXAL_COLLEGAMENTO_PRODOTTO_CONF','0','TAD',''),"
                + "('MEXAL_PRODUZIONE','0','TAD',''),('RICHIESTA_DOCMEXAL_MODIFICA','0','TAD',''),('WBS_MEXAL_LOTTI','0','TAD',''),"
                + "('SIAN_INVIO_VASI','0','TAD',''),('SIGLA_WBS_MEXAL_SC','SC','TAD',''),('SIGLA_WBS_MEXAL_CR','CR','TAD','');"
                + " INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '7','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='7');"
                + " INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '107','KG' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='107');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_pratiche_eno,sian_classificazione)"
                + " VALUES ('TAD','1','IAD','MOSTOA','Mosto A','7','1','1','1'),('TAD','1','IAD','MOSTOB','Mosto acidificato','7','1','1','1'),"
                + " ('TAD','1','IAD','ACIDO','Acido tartarico','107','9','','');"
                + " INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,iva) SELECT azienda,sotto_az,icqrf,id,CONCAT('MX',codice),"
                + "ELT(FIELD(codice,'MOSTOA','ACIDO','MOSTOB'),'22','4','10') FROM gen_tipo_vino_ana WHERE azienda='TAD';"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('TAD','1','IAD','V1','Vasca 1',10);"
                + " SET @v=LAST_INSERT_ID();"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('TAD','1','IAD','V2','Vasca 2',10);"
                + " INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('TAD','1','IAD','CA',CURDATE()); SET @o=LAST_INSERT_ID();"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri) VALUES (@o,'TAD','1','IAD','C','ACIDO',50,50);"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,num_prot_ido,ente_cert)"
                + " VALUES (@o,'TAD','1','IAD','C','MOSTOA',500,500,'','');"
                + " INSERT INTO gen_vasi_vinari_mov (id_mov,id_vaso,azienda,sotto_az,icqrf,cod_oper,cod_tipo_vino,qta_mov)"
                + " VALUES (LAST_INSERT_ID(),@v,'TAD','1','IAD','CA','MOSTOA',500)");
        TestEnv.client("TAD", "1", "IAD", "", "TESTAD");
    }

    static String righe() throws Exception {
        return TestEnv.query("SELECT o.note,m.tipo_mov,m.cod_tipo_vino,m.litri,m.prod_stato,v.codice_vaso,g.qta_mov"
                + " FROM c_operazioni AS o JOIN c_movimenti AS m ON m.id_oper=o.id LEFT JOIN gen_vasi_vinari_mov AS g ON g.id_mov=m.id"
                + " LEFT JOIN gen_vasi_vinari_ana AS v ON v.id=g.id_vaso WHERE o.azienda='TAD' AND o.cod_oper='AD' ORDER BY m.id").toString();
    }

    /** The Mexal documents of the operation and the documents in the Mexal stand-in. */
    static String documenti() throws Exception {
        return TestEnv.query("SELECT tipo_mov,mx_doc_sigla,mx_doc_num FROM c_movimenti_mx WHERE azienda='TAD' ORDER BY tipo_mov")
                + " " + TestEnv.query("SELECT d.sigla,d.numero,r.cod_art,r.qta,r.iva FROM mx_documenti AS d JOIN mx_documenti_righe AS r ON r.id_doc=d.id"
                + " WHERE d.azienda='TAD' ORDER BY d.sigla,r.riga");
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
        Dialoghi.cella(t2, "column_qtalprod2", 0, 2.0);
        // load: the acidified must, 202 L into the empty V2
        Dialoghi.prodotto(TestEnv.node(v, "editText_prodotto3"), "MOSTOB");
        Dialoghi.vasche(Dialoghi.bottone(v, "Aggiungi3"), "V2");
        Dialoghi.cella(TestEnv.node(v, "table_vasca3"), "column_qtavascaL3", 0, 202.0);
        TestEnv.fx(() -> {
            Dialoghi.bottone(v, "Salva Movimento").fire();
            return null;
        });
        Dialoghi.attendi(() -> lista.getItems().size() == 3);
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
