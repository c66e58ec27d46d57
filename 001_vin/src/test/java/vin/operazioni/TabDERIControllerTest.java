package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTablePoolCompletaImbottigliato;
import vin.TestEnv;

/** DERI from the Operations menu: bottles of one lot declassified, with their strip stamps and Mexal document. */
class TabDERIControllerTest {

    /** Company TDR: lot L23 of 1000 bottles (0.75 L) of DDOCB on Mexal article MXDDOCB; DVINB the product it becomes. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql(Ops.settings("TDR")
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_atto_certificato,sian_classificazione,sian_volume_nominale) VALUES"
                + " ('TDR','1','ITDR','DDOCB','Rosso in bottiglia','8','2','1','1',0.75), ('TDR','1','ITDR','DVINB','Vino in bottiglia','8','2','1','2',0.75);"
                + "INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,descrizione,iva) SELECT azienda,sotto_az,icqrf,id,'MXDDOCB',descrizione,'22'"
                + " FROM gen_tipo_vino_ana WHERE azienda='TDR' AND codice='DDOCB';"
                + "INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('TDR','1','ITDR','CA',CURDATE() - INTERVAL 1 DAY);"
                + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,confez,prod_stato) VALUES (LAST_INSERT_ID(),'TDR','1','ITDR','C','DDOCB',750,750,1000,'F');"
                + "INSERT INTO c_movimenti_lotti (id_mov,azienda,sotto_az,icqrf,cod_lotto,qta,mx_art) VALUES (LAST_INSERT_ID(),'TDR','1','ITDR','L23',1000,'MXDDOCB')");
        TestEnv.client("TDR", "1", "ITDR", "", "TESTER");
    }

    static String righe() throws Exception {
        return TestEnv.sql("SELECT b.tipo_mov,b.cod_tipo_vino,b.qta,b.confez,l.cod_lotto,l.qta AS qta_lotto,e.serie,e.n_etic_mov_da,e.n_etic_mov_a"
                + " FROM c_operazioni AS a JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN c_movimenti_lotti AS l ON l.id_mov=b.id"
                + " LEFT JOIN c_movimenti_etic AS e ON e.id_mov=b.id WHERE a.azienda='TDR' AND a.cod_oper='DR' ORDER BY b.id").toString();
    }

    /** Presses the lot button of one side; in SearchVascaDeriLotto double-clicks the lot listed, or closes it when none is. */
    static void lotto(Node tab, String aggiungi, String atteso) throws Exception {
        Stage s = TestEnv.opens(Dialoghi.bottone(tab, aggiungi)::fire);
        TableView<ColumnTablePoolCompletaImbottigliato> lotti = TestEnv.node(s.getScene().getRoot(), "table_art");
        TestEnv.fx(() -> {
            assertEquals(atteso, lotti.getItems().stream().map(r -> r.getColumn_prodottomexal() + " " + r.getColumn_lotto() + " " + r.getColumn_qta())
                    .findFirst().orElse(""));
            if (lotti.getItems().isEmpty()) {
                s.close();
            } else {
                lotti.getSelectionModel().select(0);
                Dialoghi.doppioClic(lotti, MouseEvent.MOUSE_PRESSED);
            }
            return null;
        });
    }

    @Test
    void salvaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DERI").getContent();
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        TableView<?> scarico = TestEnv.node(tab, "table_lottoS_deri");
        TableView<?> carico = TestEnv.node(tab, "table_lottoC_deri");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodottoS_deri"), "DDOCB");
        lotto(tab, "Aggiungi Deri S", "MXDDOCB L23 1000.0");
        Dialoghi.cella(scarico, "column_qtalottoS_deri", 0, 600.0);
        Dialoghi.cella(scarico, "column_serieS_deri", 0, "AB");
        Dialoghi.cella(scarico, "column_daS_deri", 0, "1");
        Dialoghi.cella(scarico, "column_aS_deri", 0, "600");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodottoC_deri"), "DVINB");
        lotto(tab, "Aggiungi Deri C", "");
        Dialoghi.cella(carico, "column_codicelottoC_deri", 0, "L23");
        Dialoghi.cella(carico, "column_qtalottoC_deri", 0, 600.0);
        Ops.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=DDOCB, qta=-450.0, confez=600.0, cod_lotto=L23, qta_lotto=-600.0, serie=AB, n_etic_mov_da=1, n_etic_mov_a=600},"
                + " {tipo_mov=C, cod_tipo_vino=DVINB, qta=450.0, confez=600.0, cod_lotto=L23, qta_lotto=600.0, serie=null, n_etic_mov_da=null, n_etic_mov_a=null}]", righe());
        // the bottles leave Mexal under their article (DVINB has none)
        assertEquals("[{tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}] [{sigla=SC, numero=1, cod_art=MXDDOCB, qta=600.0}]", Ops.documenti("TDR"));

        // opened again from the list, 500 bottles declassified instead
        Ops.seleziona(tab, 0);
        Ops.premi(tab, "modifica Movimentazione");
        Dialoghi.attendi(() -> carico.getItems().size() == 1 && "DVINB".equals(((TextField) TestEnv.node(tab, "editText_prodottoC_deri")).getText()));
        Dialoghi.cella(scarico, "column_qtalottoS_deri", 0, 500.0);
        Dialoghi.cella(carico, "column_qtalottoC_deri", 0, 500.0);
        Ops.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> righe().contains("qta=375.0, confez=500.0"));
        assertEquals("[{tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}] [{sigla=SC, numero=1, cod_art=MXDDOCB, qta=500.0}]", Ops.documenti("TDR"));

        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        Ops.seleziona(tab, 0);
        Dialoghi.procedi(Dialoghi.bottone(tab, "Elimina Movimento"));
        Dialoghi.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", righe());
        assertEquals("[] []", Ops.documenti("TDR"));
    }
}
