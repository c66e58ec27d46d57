package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.DialoghiOperazione.aspetta;
import static vin.operazioni.DialoghiOperazione.daLista;
import static vin.operazioni.DialoghiOperazione.doppioClick;
import static vin.operazioni.DialoghiOperazione.finestra;
import static vin.operazioni.DialoghiOperazione.fire;
import static vin.operazioni.DialoghiOperazione.procedi;
import static vin.operazioni.DialoghiOperazione.prodotto;
import static vin.operazioni.DialoghiOperazione.scrivi;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableDispFascette;
import vin.Class.ColumnTablePoolCompleta;
import vin.TestEnv;

/** ETIC from the Operations menu: 12 unlabelled bottles of a lot labelled, with strip stamps from
 *  the batch received for the labelled product; the unlabelled one is a Mexal article (its unload
 *  document). */
class TabETICControllerTest {

    /** Company TGE(1), register IGE: NUDA (unlabelled 0,75, Mexal MXNUDA), 120 of lot LE1 with
     *  certificate P7; ETICHETTATA (labelled 0,75) with the strip stamps ZZ 1-500 of that certificate. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('GESTIONE_VASCHE','1','TGE',''),('KG_ROUNDUP','0','TGE',''),"
                + "('WBS_SHOW_LISTE_OPERAZIONI','3','TGE',''),('MEXAL_COLLEGAMENTO','1','TGE',''),('MEXAL_COLLEGAMENTO_PRODOTTO_CONF','0','TGE',''),"
                + "('MEXAL_PRODUZIONE','0','TGE',''),('RICHIESTA_DOCMEXAL_MODIFICA','0','TGE',''),('WBS_MEXAL_LOTTI','0','TGE',''),"
                + "('SIAN_INVIO_VASI','0','TGE',''),('GESTISCI_AUTO_CERT_ETIC','0','TGE',''),('SIGLA_WBS_MEXAL_SC','SC','TGE',''),('SIGLA_WBS_MEXAL_CR','CR','TGE','');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_classificazione,sian_volume_nominale)"
                + " VALUES ('TGE','1','IGE','NUDA','Bottiglia nuda','7','3','1',0.75);"
                + " INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,descrizione,iva) VALUES ('TGE','1','IGE',LAST_INSERT_ID(),'MXNUDA','Nuda','22');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_classificazione,sian_volume_nominale)"
                + " VALUES ('TGE','1','IGE','ETICHETTATA','Bottiglia etichettata','7','2','1',0.75);"
                + " INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('TGE','1','IGE','IM',CURDATE());"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,confez,num_prot_ido,ente_cert,data_ido)"
                + " VALUES (LAST_INSERT_ID(),'TGE','1','IGE','C','NUDA',90,90,120,'P7','ENTE','2022-01-10');"
                + " INSERT INTO c_movimenti_lotti (id_mov,azienda,sotto_az,icqrf,cod_lotto,qta) VALUES (LAST_INSERT_ID(),'TGE','1','IGE','LE1',120);"
                + " INSERT INTO movimenti_fascette (azienda,sotto_az,icqrf,cod_committente,codice_prodotto,sigla,data_operazione,num_protocollo,"
                + "ente_cert,data_ido,lotto,id_oper,serie,da_numero,a_numero) VALUES ('TGE','1','IGE','','ETICHETTATA','FA','2022-01-15','P7',"
                + "'ENTE','2022-01-10','',0,'ZZ',1,500)");
        TestEnv.client("TGE", "1", "IGE", "", "TESTGE");
    }

    static String righe() throws Exception {
        return TestEnv.query("SELECT m.tipo_mov,m.cod_tipo_vino,m.litri,m.confez,m.num_prot_ido,l.cod_lotto,l.qta,e.serie,e.n_etic_mov_da,e.n_etic_mov_a"
                + " FROM c_operazioni AS o JOIN c_movimenti AS m ON m.id_oper=o.id LEFT JOIN c_movimenti_lotti AS l ON l.id_mov=m.id"
                + " LEFT JOIN c_movimenti_etic AS e ON e.id_mov=m.id WHERE o.azienda='TGE' AND o.cod_oper='ET' ORDER BY m.id").toString();
    }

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
        scrivi(tab, "editText_prodotto1", "N");
        prodotto("NUDA");
        ComboBox<CodiceDescrizioneComboBox> lotto = TestEnv.node(tab, "cmbx_lotto1");
        ComboBox<CertificazioneComboBox> certificato = TestEnv.node(tab, "cmbx_certificazione1");
        aspetta(() -> lotto.getItems().size() == 2 && certificato.getItems().size() == 2);
        TestEnv.fx(() -> {
            lotto.getSelectionModel().select(1);
            certificato.getSelectionModel().select(1);
            ((TextField) TestEnv.node(tab, "editText_qta1")).setText("12");
            return null;
        });
        // load: ETICHETTATA
        scrivi(tab, "editText_prodotto2", "E");
        prodotto("ETICHETTATA");
        aspetta(() -> "ETICHETTATA".equals(((TextField) TestEnv.node(tab, "editText_prodotto2")).getText()));
        // its strip stamps (the button shows with the FASCETTE licence module): ZZ 1-12 of the batch
        fire(tab, "btn_fascette");
        Node disponibili = finestra("Fascette").getScene().getRoot();
        TableView<ColumnTableDispFascette> lotti = TestEnv.node(disponibili, "table");
        aspetta(() -> lotti.getItems().size() == 1);
        doppioClick(lotti, lotti.getItems().get(0));
        Node seleziona = finestra("Fascette").getScene().getRoot();
        scrivi(seleziona, "editText_da", "1");
        scrivi(seleziona, "editText_a", "12");
        fire(seleziona, "Salva");
        aspetta(() -> etichettate.getItems().size() == 1);
        fire(tab, "Salva Movimento");
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        aspetta(() -> !operazioni.getItems().isEmpty());
        String righe = "[{tipo_mov=S, cod_tipo_vino=NUDA, litri=-9.0, confez=12.0, num_prot_ido=P7, cod_lotto=LE1, qta=-12.0, serie=null,"
                + " n_etic_mov_da=null, n_etic_mov_a=null}, {tipo_mov=C, cod_tipo_vino=ETICHETTATA, litri=9.0, confez=12.0, num_prot_ido=,"
                + " cod_lotto=LE1, qta=12.0, serie=ZZ, n_etic_mov_da=1, n_etic_mov_a=500}]";
        assertEquals(righe, righe());
        // the strip stamps used (ET) beside the batch (FA), the Mexal unload document of NUDA
        assertEquals("[{t=f, s=FA, v=ZZ 1-500}, {t=f, s=ET, v=ZZ 1-12}, {t=mx, s=SC, v=SCA 1}, {t=doc, s=SC, v=MXNUDA 12}]", altre());

        // opened again from the list: both products, the lot and its strip stamps come back
        daLista(tab, "btn_modifica_movimento");
        aspetta(() -> etichettate.getItems().size() == 1 && "NUDA".equals(((TextField) TestEnv.node(tab, "editText_prodotto1")).getText()));
        assertEquals("ETICHETTATA 12.0 LE1 12.0 ZZ", TestEnv.fx(() -> ((TextField) TestEnv.node(tab, "editText_prodotto2")).getText() + " "
                + ((TextField) TestEnv.node(tab, "editText_qta1")).getText() + " " + etichettate.getItems().get(0).getColumn_lotto() + " "
                + etichettate.getItems().get(0).getColumn_nconfez() + " " + etichettate.getItems().get(0).getColumn_serie()));

        // deleted (PROCEDI): its Mexal document and strip stamps go with it, the batch stays
        daLista(tab, "btn_cancella_movimento");
        procedi();
        aspetta(() -> operazioni.getItems().isEmpty());
        assertEquals("[]", righe());
        assertEquals("[{t=f, s=FA, v=ZZ 1-500}]", altre());
    }
}
