package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** DIST from the Operations menu: wine out of one vessel to distillation, its products loaded. */
class TabDISTControllerTest {

    /** Company TDI: 1000 L of ISFUSO in vessel V1, V2 empty. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql(Ops.cantina("TDI", "ISFUSO")
                + "INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '28','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='28');"
                + "INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '113','KG' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='113');"
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_classificazione,sian_pratiche_eno) VALUES"
                + " ('TDI','1','ITDI','ISFUSO','Vino sfuso','1','1','1','1'), ('TDI','1','ITDI','IFECCE','Fecce','113','1','',''), ('TDI','1','ITDI','IDISTIL','Distillato','28','1','','')");
        TestEnv.client("TDI", "1", "ITDI", "", "TESTER");
    }

    @Test
    void salvaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DIST").getContent();
        Stage p = TestEnv.opens(() -> Ops.button(tab, "Aggiungi1").fire());
        Ops.cerca(p, "ISFUSO");
        Ops.spunta(TestEnv.opens(() -> Ops.scegli(p)), "V1");
        Ops.qta(tab, "table_1", 0, "column_qtaL1", 500.0);
        Ops.prodotto(TestEnv.node(tab, "editText_prodotto2"), "IFECCE");
        Ops.prodotto(TestEnv.node(tab, "editText_prodotto3"), "IDISTIL");
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(tab, "editText_titoloalcoleff2")).setText("4");
            ((TextField) TestEnv.node(tab, "editText_titoloalcoleff3")).setText("60");
            return null;
        });
        Ops.vasche(tab, "Aggiungi3", "V2");
        Ops.qta(tab, "table_3", 0, "column_qtaL3", 40.0);
        Ops.fire(tab, "Salva Movimento");
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        Ops.attendi(() -> lista.getItems().size() == 3);
        assertEquals("[{tipo_mov=S, prod_stato=B, cod_tipo_vino=ISFUSO, qta=-500.0, codice_vaso=V1, qta_mov=-500.0},"
                + " {tipo_mov=C, prod_stato=I1, cod_tipo_vino=IFECCE, qta=0.0, codice_vaso=null, qta_mov=null},"
                + " {tipo_mov=C, prod_stato=F, cod_tipo_vino=IDISTIL, qta=40.0, codice_vaso=V2, qta_mov=40.0}]", Ops.righe("TDI", "DI"));

        // opened again from the list, the distillate changed to 45 L
        Ops.seleziona(lista, 0);
        Ops.fire(tab, "modifica Movimentazione");
        TableView<?> carico = TestEnv.node(tab, "table_3");
        Ops.attendi(() -> carico.getItems().size() == 1 && "IDISTIL".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        Ops.qta(tab, "table_3", 0, "column_qtaL3", 45.0);
        Ops.fire(tab, "Salva Movimento");
        Ops.attendi(() -> Ops.righe("TDI", "DI").contains("qta=45.0, codice_vaso=V2, qta_mov=45.0"));

        Ops.seleziona(lista, 0);
        Ops.procedi(tab, "Elimina Movimento");
        Ops.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", Ops.righe("TDI", "DI"));
    }
}
