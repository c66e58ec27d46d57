package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.PassiOperazione.*;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableOperazioniCantina;
import vin.TestEnv;

/** SFEC (racking off the lees) from the Operations menu: wine out of one vessel into another,
 *  saved, reopened and changed, deleted. */
class TabSFECControllerTest {

    /** Company TFF(1), register IF; vessel V1 holds 1000 l of VINOTFF, V2 is empty (50 hl each). */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('GESTIONE_VASCHE','1','TFF',''),('KG_ROUNDUP','0','TFF',''),"
                + "('WBS_SHOW_LISTE_OPERAZIONI','3','TFF',''),('MEXAL_COLLEGAMENTO','0','TFF',''),('MEXAL_COLLEGAMENTO_PRODOTTO_CONF','0','TFF',''),"
                + "('MEXAL_PRODUZIONE','0','TFF',''),('WBS_MEXAL_LOTTI','0','TFF',''),('RICHIESTA_DOCMEXAL_MODIFICA','0','TFF',''),"
                + "('SIAN_INVIO_VASI','0','TFF',''),('SIGLA_WBS_MEXAL_SC','SC','TFF',''),('SIGLA_WBS_MEXAL_CR','CR','TFF','');"
                + " INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '4','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='4');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_classificazione,"
                + "sian_atto_certificato,sian_pratiche_eno) VALUES ('TFF','1','IF','VINOTFF','Rosso nuovo','4','1','1','1','1');"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('TFF','1','IF','V1','Vasca 1',50);"
                + " SET @v1=LAST_INSERT_ID();"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('TFF','1','IF','V2','Vasca 2',50);"
                + " INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('TFF','1','IF','CA','2024-09-01');"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,num_prot_ido,ente_cert,qta,litri,prod_stato)"
                + " VALUES (LAST_INSERT_ID(),'TFF','1','IF','C','VINOTFF','','',1000,1000,'F');"
                + " INSERT INTO gen_vasi_vinari_mov (azienda,sotto_az,icqrf,id_mov,id_vaso,tipo_mov,cod_oper,cod_tipo_vino,qta_mov)"
                + " VALUES ('TFF','1','IF',LAST_INSERT_ID(),@v1,'0','CA','VINOTFF',1000)");
        TestEnv.client("TFF", "1", "IF", "", "TFFTESTER");
    }

    static String righe() throws Exception {
        return TestEnv.sql("SELECT a.cod_oper,b.tipo_mov,b.prod_stato,b.cod_tipo_vino,b.litri,c.qta_mov,v.codice_vaso FROM c_operazioni AS a"
                + " JOIN c_movimenti AS b ON b.id_oper=a.id JOIN gen_vasi_vinari_mov AS c ON c.id_mov=b.id JOIN gen_vasi_vinari_ana AS v ON v.id=c.id_vaso"
                + " WHERE a.azienda='TFF' AND a.cod_oper='SF' ORDER BY b.id").toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    void travasaDallaFecciaRiapreCambiaEdElimina() throws Exception {
        Tab tab = TestEnv.apri("btn_operazioni", "SFEC");
        Node root = tab.getContent();
        TextField prodotto1 = TestEnv.node(root, "editText_prodotto1");
        TableView<?> t1 = TestEnv.node(root, "table_1"), t3 = TestEnv.node(root, "table_3");
        TableView<ColumnTableOperazioniCantina> lista = TestEnv.node(root, "table_operazioni");

        // the wine to rack, out of V1; into V2 as the same wine
        fai(prodotto(TestEnv.opens(() -> prodotto1.setText("V")), "VINOTFF"));
        fai(vasche(TestEnv.opens(bottone(root, "Aggiungi1")::fire), "V1"));
        cella(t1, 0, "column_qtaL1", 300.0);
        Stage vasca = TestEnv.opens(prodotto(TestEnv.opens(bottone(root, "Aggiungi3")::fire), "VINOTFF"));
        fai(vasche(vasca, "V2"));
        cella(t3, 0, "column_qtaL3", 300.0);
        premi(root, "Salva Movimento");
        attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{cod_oper=SF, tipo_mov=S, prod_stato=B, cod_tipo_vino=VINOTFF, litri=-300.0, qta_mov=-300.0, codice_vaso=V1},"
                + " {cod_oper=SF, tipo_mov=C, prod_stato=F, cod_tipo_vino=VINOTFF, litri=300.0, qta_mov=300.0, codice_vaso=V2}]", righe());

        // reopened from the list: 250 l instead
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        premi(root, "modifica Movimentazione");
        attendi(() -> t1.getItems().size() == 1 && t3.getItems().size() == 1);
        cella(t1, 0, "column_qtaL1", 250.0);
        cella(t3, 0, "column_qtaL3", 250.0);
        premi(root, "Salva Movimento");
        attendi(() -> t1.getItems().isEmpty() && lista.getItems().size() == 2);
        assertEquals("[{cod_oper=SF, tipo_mov=S, prod_stato=B, cod_tipo_vino=VINOTFF, litri=-250.0, qta_mov=-250.0, codice_vaso=V1},"
                + " {cod_oper=SF, tipo_mov=C, prod_stato=F, cod_tipo_vino=VINOTFF, litri=250.0, qta_mov=250.0, codice_vaso=V2}]", righe());

        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        procedi(TestEnv.opens(bottone(root, "Elimina Movimento")::fire));
        attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", righe());
        assertEquals("[{n=0}]", TestEnv.sql("SELECT COUNT(*) AS n FROM c_movimenti WHERE azienda='TFF' AND id_oper NOT IN (SELECT id FROM c_operazioni)").toString());
    }
}
