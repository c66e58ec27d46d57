package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.TestEnv;

/** USSD from the Operations menu: a processing unload (SL) to a customer picked in SearchCliente,
 *  bulk wine from a vessel and bottles of a lot with their strip stamps, with its Mexal document. */
class TabUSSDControllerTest {

    /** Company TGU(1), register IGU: wine VENDI (400 L in vessel U1), bottles BOTU of lot LU1, both
     *  Mexal articles; customer C01. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('GESTIONE_VASCHE','1','TGU',''),('KG_ROUNDUP','0','TGU',''),"
                + "('WBS_SHOW_LISTE_OPERAZIONI','3','TGU',''),('MEXAL_COLLEGAMENTO','1','TGU',''),('MEXAL_COLLEGAMENTO_PRODOTTO_CONF','0','TGU',''),"
                + "('MEXAL_PRODUZIONE','0','TGU',''),('RICHIESTA_DOCMEXAL_MODIFICA','0','TGU',''),('WBS_MEXAL_LOTTI','0','TGU',''),"
                + "('SIAN_INVIO_VASI','0','TGU',''),('BLOCCO_15_ART_OPER','0','TGU','');"
                + " INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '7','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='7');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_volume_nominale)"
                + " VALUES ('TGU','1','IGU','VENDI','Vino sfuso','7','1',0);"
                + " INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,descrizione,iva) VALUES ('TGU','1','IGU',LAST_INSERT_ID(),'MXVENDI','Sfuso','22');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_volume_nominale)"
                + " VALUES ('TGU','1','IGU','BOTU','Bottiglia 0,75','7','2',0.75);"
                + " INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,descrizione,iva) VALUES ('TGU','1','IGU',LAST_INSERT_ID(),'MXBOTU','Bottiglia','22');"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('TGU','1','IGU','U1','Vasca U1',10);"
                + " SET @v=LAST_INSERT_ID();"
                + " INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('TGU','1','IGU','CA',CURDATE());"
                + " SET @o=LAST_INSERT_ID();"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,num_prot_ido,ente_cert)"
                + " VALUES (@o,'TGU','1','IGU','C','VENDI',400,400,'','');"
                + " INSERT INTO gen_vasi_vinari_mov (id_mov,id_vaso,azienda,sotto_az,icqrf,cod_oper,cod_tipo_vino,qta_mov)"
                + " VALUES (LAST_INSERT_ID(),@v,'TGU','1','IGU','CA','VENDI',400);"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,confez)"
                + " VALUES (@o,'TGU','1','IGU','C','BOTU',90,90,120);"
                + " INSERT INTO c_movimenti_lotti (id_mov,azienda,cod_lotto) VALUES (LAST_INSERT_ID(),'TGU','LU1');"
                + " INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,nome,cognome,tipo,pers_fisica,indirizzo,cap,localita,provincia,p_iva,cod_istat_prov_comume,paese_iso)"
                + " VALUES ('TGU','1','C01','Enoteca Cliente','','','C','N','Via Po 2','10100','Torino','TO','09876543210','001272','380')");
        TestEnv.client("TGU", "1", "IGU", "", "TESTGU");
    }

    static String righe() throws Exception {
        return TestEnv.query("SELECT o.cod_oper,o.mx_doc_sigla,o.mx_doc_num,o.mx_doc_clifor,o.mx_doc_cli_ragsoc,m.cod_tipo_vino,m.litri,m.confez,v.qta_mov,"
                + "l.cod_lotto,e.serie,e.n_etic_mov_da,e.n_etic_mov_a,x.mx_doc_num AS mx FROM c_operazioni AS o JOIN c_movimenti AS m ON m.id_oper=o.id"
                + " LEFT JOIN gen_vasi_vinari_mov AS v ON v.id_mov=m.id LEFT JOIN c_movimenti_lotti AS l ON l.id_mov=m.id LEFT JOIN c_movimenti_etic AS e ON e.id_mov=m.id"
                + " LEFT JOIN c_movimenti_mx AS x ON x.id_oper=o.id WHERE o.azienda='TGU' AND o.cod_oper<>'CA' ORDER BY m.id").toString();
    }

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
        // customer C01 from SearchCliente (Cerca, double click)
        Stage c = TestEnv.opens(() -> Dialoghi.bottone(v, "Cercacliente Forn").fire());
        TableView<ColumnTableClienti> clienti = TestEnv.node(c.getScene().getRoot(), "table_art");
        TestEnv.fx(() -> {
            Dialoghi.bottone(c.getScene().getRoot(), "Cerca").fire();
            return null;
        });
        Dialoghi.attendi(() -> clienti.getItems().size() == 1);
        TestEnv.fx(() -> {
            clienti.getSelectionModel().select(0);
            Dialoghi.doppioClic(clienti, MouseEvent.MOUSE_PRESSED);
            return null;
        });
        Dialoghi.attendi(() -> "C01".equals(((TextField) TestEnv.node(v, "editText_codcli_ussd")).getText()));
        // bulk: VENDI out of U1, 100 L
        Dialoghi.scegliProdotto(TestEnv.opens(() -> Dialoghi.bottone(v, "Aggiungi Vasca VE").fire()), "VENDI");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_ok"), "U1");
        Dialoghi.attendi(() -> vasche.getItems().size() == 1);
        Dialoghi.cella(vasche, "column_qtaL_ve", 0, 100.0);
        Dialoghi.cella(vasche, "column_qtaKg_ve", 0, 100.0);
        // bottles: BOTU of lot LU1, 12 bottles with strip stamps FS 101-112
        Stage p = TestEnv.opens(() -> Dialoghi.bottone(v, "Aggiungi Lotto VE").fire());
        TestEnv.fx(() -> {
            ((Button) TestEnv.node(p.getScene().getRoot(), "btn_search")).fire();
            return null;
        });
        TabAUCOControllerTest.lotto(p, "BOTU", "LU1");
        Dialoghi.attendi(() -> lotti.getItems().size() == 1);
        Dialoghi.cella(lotti, "column_qtalotto_ve", 0, 12.0);
        Dialoghi.cella(lotti, "column_faserie", 0, "FS");
        Dialoghi.cella(lotti, "column_fadanumero", 0, "101");
        Dialoghi.cella(lotti, "column_faanumero", 0, "112");
        TestEnv.fx(() -> {
            ComboBox<CodiceDescrizione> sigla = TestEnv.node(v, "cmbx_sigla_ve");
            sigla.getSelectionModel().select(1); // SL - Scarico lavorazione
            ((TextField) TestEnv.node(v, "editText_serie_ve")).setText("1");
            Dialoghi.bottone(v, "Salva Operazione").fire();
            return null;
        });
        Dialoghi.attendi(() -> lista.getItems().size() == 1);
        assertEquals("[{cod_oper=SR, mx_doc_sigla=SL, mx_doc_num=1, mx_doc_clifor=C01, mx_doc_cli_ragsoc=Enoteca Cliente, cod_tipo_vino=VENDI, litri=-100.0,"
                + " confez=0.0, qta_mov=-100.0, cod_lotto=null, serie=null, n_etic_mov_da=null, n_etic_mov_a=null, mx=1}, {cod_oper=SR, mx_doc_sigla=SL,"
                + " mx_doc_num=1, mx_doc_clifor=C01, mx_doc_cli_ragsoc=Enoteca Cliente, cod_tipo_vino=BOTU, litri=-9.0, confez=12.0, qta_mov=null,"
                + " cod_lotto=LU1, serie=FS, n_etic_mov_da=101, n_etic_mov_a=112, mx=1}]", righe());
        assertEquals("[{sigla=SL, numero=1, cod_art=MXVENDI, qta=100.0}, {sigla=SL, numero=1, cod_art=MXBOTU, qta=12.0}]", documenti());

        // opened again from the list: customer, vessel and lot with its strip stamps come back
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            Dialoghi.bottone(v, "Modifica Operazione").fire();
            return null;
        });
        Dialoghi.attendi(() -> vasche.getItems().size() == 1 && lotti.getItems().size() == 1
                && "C01".equals(((TextField) TestEnv.node(v, "editText_codcli_ussd")).getText()));
        assertEquals("Enoteca Cliente U1 100.0 LU1 12.0 FS 101-112", TestEnv.fx(() -> ((Label) TestEnv.node(v, "txt_descrcli")).getText() + " "
                + vasche.getItems().get(0).getColumn_codiceVasca() + " " + vasche.getItems().get(0).getColumn_qtaL() + " " + lotti.getItems().get(0).getColumn_lotto()
                + " " + lotti.getItems().get(0).getColumn_nconfez() + " " + lotti.getItems().get(0).getColumn_serie() + " " + lotti.getItems().get(0).getColumn_da()
                + "-" + lotti.getItems().get(0).getColumn_a()));

        // deleted (PROCEDI), and its Mexal document with it (PROCEDI again)
        Stage conferma = TestEnv.opens(() -> {
            lista.getSelectionModel().select(0);
            Dialoghi.bottone(v, "Elimina Operazione").fire();
        });
        Stage documento = TestEnv.opens(() -> TabCASDControllerTest.procedi(conferma));
        TestEnv.fx(() -> {
            TabCASDControllerTest.procedi(documento);
            return null;
        });
        Dialoghi.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", righe());
        assertEquals("[]", documenti());
        assertEquals("[{n=0}]", TestEnv.query("SELECT (SELECT COUNT(*) FROM gen_vasi_vinari_mov WHERE azienda='TGU' AND cod_oper='SR')"
                + "+(SELECT COUNT(*) FROM c_movimenti_etic WHERE azienda='TGU') AS n").toString());
    }
}
