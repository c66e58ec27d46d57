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
        TestEnv.sql(Ops.cantina("TDE", "DSFUSO")
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_pratiche_eno) VALUES"
                + " ('TDE','1','ITDE','DSFUSO','Vino sfuso','1','1',''), ('TDE','1','ITDE','DCLORURO','Cloruro','120','',''), ('TDE','1','ITDE','DDENAT','Vino denaturato','1','1','1')");
        TestEnv.client("TDE", "1", "ITDE", "", "TESTER");
    }

    @Test
    void salvaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DENT").getContent();
        Ops.prodotto(TestEnv.node(tab, "editText_prodotto1"), "DSFUSO");
        Ops.prodotto(TestEnv.node(tab, "editText_prodotto2"), "DCLORURO");
        Ops.prodotto(TestEnv.node(tab, "editText_prodotto3"), "DDENAT");
        Ops.vasche(tab, "Aggiungi1", "V1");
        Ops.qta(tab, "table_vasca1", 0, "column_qtavascaL1", 300.0);
        Ops.vasche(tab, "Aggiungi3", "V2");
        Ops.qta(tab, "table_vasca3", 0, "column_qtavascaL3", 300.0);
        Ops.fire(tab, "Salva Movimento");
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        Ops.attendi(() -> lista.getItems().size() == 3);
        assertEquals("[{tipo_mov=S, prod_stato=B, cod_tipo_vino=DSFUSO, qta=-300.0, codice_vaso=V1, qta_mov=-300.0},"
                + " {tipo_mov=C, prod_stato=I1, cod_tipo_vino=DCLORURO, qta=0.0, codice_vaso=null, qta_mov=null},"
                + " {tipo_mov=C, prod_stato=F, cod_tipo_vino=DDENAT, qta=300.0, codice_vaso=V2, qta_mov=300.0}]", Ops.righe("TDE", "DE"));

        // opened again from the list, the load changed to 250 L
        Ops.seleziona(lista, 0);
        Ops.fire(tab, "modifica Movimentazione");
        TableView<?> carico = TestEnv.node(tab, "table_vasca3");
        Ops.attendi(() -> carico.getItems().size() == 1 && "DDENAT".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        Ops.qta(tab, "table_vasca3", 0, "column_qtavascaL3", 250.0);
        Ops.fire(tab, "Salva Movimento");
        Ops.attendi(() -> Ops.righe("TDE", "DE").contains("qta=250.0, codice_vaso=V2, qta_mov=250.0"));

        Ops.seleziona(lista, 0);
        Ops.procedi(tab, "Elimina Movimento");
        Ops.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", Ops.righe("TDE", "DE"));
        assertEquals("[{n=1}]", TestEnv.sql("SELECT COUNT(*) AS n FROM gen_vasi_vinari_mov WHERE azienda='TDE'").toString());
    }
}
