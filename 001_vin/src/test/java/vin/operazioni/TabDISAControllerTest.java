package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** DISA from the Operations menu: the wine out of one vessel, deacidified into another. */
class TabDISAControllerTest {

    /** Company TDS: 1000 L of SSFUSO in vessel V1, V2 empty. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql(Ops.cantina("TDS", "SSFUSO")
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_classificazione,sian_pratiche_eno) VALUES"
                + " ('TDS','1','ITDS','SSFUSO','Vino sfuso','1','1','1','1'), ('TDS','1','ITDS','SDISAC','Vino disacidificato','1','1','1','1')");
        TestEnv.client("TDS", "1", "ITDS", "", "TESTER");
    }

    @Test
    void salvaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DISA").getContent();
        Ops.prodotto(TestEnv.node(tab, "editText_prodotto1"), "SSFUSO");
        Ops.prodotto(TestEnv.node(tab, "editText_prodotto3"), "SDISAC");
        Ops.vasche(tab, "Aggiungi1", "V1");
        Ops.qta(tab, "table_1", 0, "column_qtaL1", 400.0);
        Ops.vasche(tab, "Aggiungi3", "V2");
        Ops.qta(tab, "table_3", 0, "column_qtaL3", 400.0);
        Ops.fire(tab, "Salva Movimento");
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        Ops.attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, prod_stato=B, cod_tipo_vino=SSFUSO, qta=-400.0, codice_vaso=V1, qta_mov=-400.0},"
                + " {tipo_mov=C, prod_stato=F, cod_tipo_vino=SDISAC, qta=400.0, codice_vaso=V2, qta_mov=400.0}]", Ops.righe("TDS", "DS"));

        // opened again from the list, the load changed to 390 L
        Ops.seleziona(lista, 0);
        Ops.fire(tab, "modifica Movimentazione");
        TableView<?> carico = TestEnv.node(tab, "table_3");
        Ops.attendi(() -> carico.getItems().size() == 1 && "SDISAC".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        Ops.qta(tab, "table_3", 0, "column_qtaL3", 390.0);
        Ops.fire(tab, "Salva Movimento");
        Ops.attendi(() -> Ops.righe("TDS", "DS").contains("qta=390.0, codice_vaso=V2, qta_mov=390.0"));

        Ops.seleziona(lista, 0);
        Ops.procedi(tab, "Elimina Movimento");
        Ops.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", Ops.righe("TDS", "DS"));
    }
}
