package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** DISA from the Operations menu: the wine out of one vessel, deacidified into another, with its Mexal documents. */
class TabDISAControllerTest {

    /** Company TDS: 1000 L of SSFUSO in vessel V1, V2 empty; the wines have Mexal articles. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql(Ops.cantina("TDS", "SSFUSO")
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_classificazione,sian_pratiche_eno) VALUES"
                + " ('TDS','1','ITDS','SSFUSO','Vino sfuso','1','1','1','1'), ('TDS','1','ITDS','SDISAC','Vino disacidificato','1','1','1','1');"
                + "INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,iva) SELECT azienda,sotto_az,icqrf,id,CONCAT('MX',codice),'22'"
                + " FROM gen_tipo_vino_ana WHERE azienda='TDS'");
        TestEnv.client("TDS", "1", "ITDS", "", "TESTER");
    }

    @Test
    void salvaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DISA").getContent();
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "SSFUSO");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "SDISAC");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi1"), "V1");
        Dialoghi.cella(TestEnv.node(tab, "table_1"), "column_qtaL1", 0, 400.0);
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi3"), "V2");
        Dialoghi.cella(TestEnv.node(tab, "table_3"), "column_qtaL3", 0, 400.0);
        Ops.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, prod_stato=B, cod_tipo_vino=SSFUSO, qta=-400.0, codice_vaso=V1, qta_mov=-400.0},"
                + " {tipo_mov=C, prod_stato=F, cod_tipo_vino=SDISAC, qta=400.0, codice_vaso=V2, qta_mov=400.0}]", Ops.righe("TDS", "DS"));
        assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                + " [{sigla=CR, numero=1, cod_art=MXSDISAC, qta=400.0}, {sigla=SC, numero=1, cod_art=MXSSFUSO, qta=400.0}]", Ops.documenti("TDS"));

        // opened again from the list, the load changed to 390 L
        Ops.seleziona(tab, 0);
        Ops.premi(tab, "modifica Movimentazione");
        TableView<?> carico = TestEnv.node(tab, "table_3");
        Dialoghi.attendi(() -> carico.getItems().size() == 1 && "SDISAC".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        Dialoghi.cella(carico, "column_qtaL3", 0, 390.0);
        Ops.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> Ops.righe("TDS", "DS").contains("qta=390.0, codice_vaso=V2, qta_mov=390.0"));

        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        Ops.seleziona(tab, 0);
        Dialoghi.procedi(Dialoghi.bottone(tab, "Elimina Movimento"));
        Dialoghi.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", Ops.righe("TDS", "DS"));
        assertEquals("[] []", Ops.documenti("TDS"));
    }
}
