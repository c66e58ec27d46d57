package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** DENT from the Operations menu: a product out of one vessel, the denatured product into another. */
class TabDENTControllerTest {

    /** Company TDE: 1000 L of DSFUSO in vessel V1, V2 empty. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql(Ops.settings("TDE")
                + "INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '1','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='1');"
                + "INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '120','KG' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='120');"
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_pratiche_eno) VALUES"
                + " ('TDE','1','IDE','DSFUSO','Vino sfuso','1','1',''), ('TDE','1','IDE','DCLORURO','Cloruro','120','',''), ('TDE','1','IDE','DDENAT','Vino denaturato','1','1','1');"
                + "INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('TDE','1','IDE','V1','Vasca 1',100), ('TDE','1','IDE','V2','Vasca 2',100);"
                + "INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('TDE','1','IDE','CA',CURDATE() - INTERVAL 1 DAY);"
                + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,prod_stato) VALUES (LAST_INSERT_ID(),'TDE','1','IDE','C','DSFUSO',1000,1000,'F');"
                + "INSERT INTO gen_vasi_vinari_mov (azienda,sotto_az,icqrf,id_mov,id_vaso,cod_oper,cod_tipo_vino,qta_mov)"
                + " SELECT 'TDE','1','IDE',LAST_INSERT_ID(),id,'CA','DSFUSO',1000 FROM gen_vasi_vinari_ana WHERE azienda='TDE' AND codice_vaso='V1'");
        TestEnv.client("TDE", "1", "IDE", "", "TESTER");
    }

    static String righe() throws Exception {
        return TestEnv.sql("SELECT b.tipo_mov,b.prod_stato,b.cod_tipo_vino,b.qta,v.codice_vaso,m.qta_mov FROM c_operazioni AS a JOIN c_movimenti AS b ON b.id_oper=a.id"
                + " LEFT JOIN gen_vasi_vinari_mov AS m ON m.id_mov=b.id LEFT JOIN gen_vasi_vinari_ana AS v ON v.id=m.id_vaso"
                + " WHERE a.azienda='TDE' AND a.cod_oper='DE' ORDER BY b.id").toString();
    }

    @Test
    void salvaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DENT").getContent();
        Ops.prodotto(TestEnv.node(tab, "editText_prodotto1"), "DSFUSO");
        Ops.prodotto(TestEnv.node(tab, "editText_prodotto2"), "DCLORURO");
        Ops.prodotto(TestEnv.node(tab, "editText_prodotto3"), "DDENAT");
        Ops.vasche(tab, "Aggiungi1", "V1");
        Ops.qta(tab, "table_vasca1", 0, "column_qtavascaL1", 300);
        Ops.vasche(tab, "Aggiungi3", "V2");
        Ops.qta(tab, "table_vasca3", 0, "column_qtavascaL3", 300);
        Ops.fire(tab, "Salva Movimento");
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        Ops.attendi(() -> lista.getItems().size() == 3);
        assertEquals("[{tipo_mov=S, prod_stato=B, cod_tipo_vino=DSFUSO, qta=-300.0, codice_vaso=V1, qta_mov=-300.0},"
                + " {tipo_mov=C, prod_stato=I1, cod_tipo_vino=DCLORURO, qta=0.0, codice_vaso=null, qta_mov=null},"
                + " {tipo_mov=C, prod_stato=F, cod_tipo_vino=DDENAT, qta=300.0, codice_vaso=V2, qta_mov=300.0}]", righe());

        // opened again from the list, the load changed to 250 L
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        Ops.fire(tab, "modifica Movimentazione");
        TableView<?> carico = TestEnv.node(tab, "table_vasca3");
        Ops.attendi(() -> carico.getItems().size() == 1 && "DDENAT".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        Ops.qta(tab, "table_vasca3", 0, "column_qtavascaL3", 250);
        Ops.fire(tab, "Salva Movimento");
        Ops.attendi(() -> righe().contains("qta=250.0, codice_vaso=V2, qta_mov=250.0"));

        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        Ops.procedi(tab, "Elimina Movimento");
        Ops.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", righe());
        assertEquals("[{n=1}]", TestEnv.sql("SELECT COUNT(*) AS n FROM gen_vasi_vinari_mov WHERE azienda='TDE'").toString());
    }
}
