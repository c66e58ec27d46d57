package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** DENT from the Operations menu: a wine out of one vessel, the denatured wine into another, with their Mexal documents. */
class TabDENTControllerTest {

    /** Company TCDE: 1000 L of DSFUSO in vessel V1, V2 empty; the wines have Mexal articles. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql(Ops.cantina("TCDE", "DSFUSO")
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_pratiche_eno) VALUES"
                + " ('TCDE','1','ITDE','DSFUSO','Vino sfuso','1','1',''), ('TCDE','1','ITDE','DCLORURO','Cloruro','120','',''), ('TCDE','1','ITDE','DDENAT','Vino denaturato','1','1','1');"
                + "INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,iva) SELECT azienda,sotto_az,icqrf,id,CONCAT('MX',codice),'22'"
                + " FROM gen_tipo_vino_ana WHERE azienda='TCDE' AND codice IN ('DSFUSO','DDENAT')");
        TestEnv.client("TCDE", "1", "ITDE", "", "TESTER");
    }

    @Test
    void salvaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DENT").getContent();
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "DSFUSO");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "DCLORURO");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "DDENAT");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi1"), "V1");
        Dialoghi.cella(TestEnv.node(tab, "table_vasca1"), "column_qtavascaL1", 0, 300.0);
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi3"), "V2");
        Dialoghi.cella(TestEnv.node(tab, "table_vasca3"), "column_qtavascaL3", 0, 300.0);
        Ops.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> lista.getItems().size() == 3);
        assertEquals("[{tipo_mov=S, prod_stato=B, cod_tipo_vino=DSFUSO, qta=-300.0, codice_vaso=V1, qta_mov=-300.0},"
                + " {tipo_mov=C, prod_stato=I1, cod_tipo_vino=DCLORURO, qta=0.0, codice_vaso=null, qta_mov=null},"
                + " {tipo_mov=C, prod_stato=F, cod_tipo_vino=DDENAT, qta=300.0, codice_vaso=V2, qta_mov=300.0}]", Ops.righe("TCDE", "DE"));
        // an unload (SC) and a load (CR) document in Mexal
        assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                + " [{sigla=CR, numero=1, cod_art=MXDDENAT, qta=300.0}, {sigla=SC, numero=1, cod_art=MXDSFUSO, qta=300.0}]", Ops.documenti("TCDE"));

        // opened again from the list, the load changed to 250 L: the operation and its documents written anew
        Ops.seleziona(tab, 0);
        Ops.premi(tab, "modifica Movimentazione");
        TableView<?> carico = TestEnv.node(tab, "table_vasca3");
        Dialoghi.attendi(() -> carico.getItems().size() == 1 && "DDENAT".equals(((TextField) TestEnv.node(tab, "editText_prodotto3")).getText()));
        Dialoghi.cella(carico, "column_qtavascaL3", 0, 250.0);
        Ops.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> Ops.righe("TCDE", "DE").contains("qta=250.0, codice_vaso=V2, qta_mov=250.0"));
        assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                + " [{sigla=CR, numero=1, cod_art=MXDDENAT, qta=250.0}, {sigla=SC, numero=1, cod_art=MXDSFUSO, qta=300.0}]", Ops.documenti("TCDE"));

        // deleted from the list: movements, vessel movements and Mexal documents go with it
        Dialoghi.attendi(() -> lista.getItems().size() == 3);
        Ops.seleziona(tab, 0);
        Dialoghi.procedi(Dialoghi.bottone(tab, "Elimina Movimento"));
        Dialoghi.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", Ops.righe("TCDE", "DE"));
        assertEquals("[{n=1}]", TestEnv.sql("SELECT COUNT(*) AS n FROM gen_vasi_vinari_mov WHERE azienda='TCDE'").toString());
        assertEquals("[] []", Ops.documenti("TCDE"));
    }
}
