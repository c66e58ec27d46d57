package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.attendi;
import static vin.operazioni.Dialoghi.bottone;

import javafx.scene.Node;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** SCDS from the Operations menu: bottles of a labelled article unloaded from a lot, the product loaded into a vessel. */
class TabSCDSControllerTest {

    /** Company TES, committente CE: 750 L of bottles BOTTIGLIE (0.75 L, labelled as the Mexal article MXS1), the bulk SFUSO; vessels E1..E3 empty. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TES", "CE");
        // The 0.75 L nominal volume makes 20 bottles equal 15 L.
        Cantina.prodotto("BOTTIGLIE", "24", "sian_atto_certificato=2", "sian_cod_stato_fisico=2", "sian_volume_nominale=0.75");
        Cantina.prodotto("SFUSO", "24", "sian_atto_certificato=2");
        Cantina.etichettati("BOTTIGLIE", "MXS1");
        Cantina.vasi(5000, "E1", "E2", "E3");
        // The bottles are loaded with no vessel.
        Cantina.carico("BOTTIGLIE", null, 750);
    }

    @Test
    void registraModificaEliminaScaricoDeclassato() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SCDS").getContent();
        TableView<?> lotti = TestEnv.node(root, "table_1I");
        TableView<?> carico = TestEnv.node(root, "table_3S");
        TableView<?> lista = TestEnv.node(root, "table_operazioni");

        // unload: 20 bottles of lot L9 of the labelled article MXS1 (picked in SearchProdottoMexalEtic)
        Dialoghi.prodotto(TestEnv.node(root, "editText_prodotto1"), "BOTTIGLIE");
        Dialoghi.articolo(root, "Aggiungi1 I", lotti, "MXS1");
        Dialoghi.digita(lotti, "column_lotto1I", 0, "L9");
        Dialoghi.digita(lotti, "column_qta1I", 0, 20.0);
        // load: SFUSO into E2, 15 L
        Dialoghi.prodotto(TestEnv.node(root, "editText_prodotto3"), "SFUSO");
        Dialoghi.vasche(bottone(root, "Aggiungi3 S"), "E2");
        // The 15 L load equals the 20 bottles unloaded.
        Dialoghi.digita(carico, "column_qtaL3S", 0, 15.0);
        Dialoghi.salva(root);
        attendi(() -> lista.getItems().size() == 2);
        // The unload has a lot but no vessel; the load has a vessel but no lot and confez 0.0. The
        // LEFT JOINs keep both rows.
        assertEquals("[{tipo_mov=S, cod_tipo_vino=BOTTIGLIE, litri=-15.0, confez=20.0, cod_lotto=L9, qta=-20.0, codice_vaso=null, qta_mov=null},"
                + " {tipo_mov=C, cod_tipo_vino=SFUSO, litri=15.0, confez=0.0, cod_lotto=null, qta=null, codice_vaso=E2, qta_mov=15.0}]", righe());
        // The operation is stored as SC. Only the bottle unload goes into the Mexal document.
        assertEquals("[{mx_doc_sigla=SC, tipo_mov=SCA, cod_art=MXS1, qta=20.0}]", Cantina.documento("SC"));

        // opened again from the list: 16 L loaded
        Dialoghi.modifica(root, () -> lotti.getItems().size() == 1 && carico.getItems().size() == 1);
        // Only the load changes; the unload stays at 20 bottles, 15 L.
        Dialoghi.digita(carico, "column_qtaL3S", 0, 16.0);
        Dialoghi.salva(root);
        attendi(() -> righe().contains("litri=16.0"));
        assertEquals("[{tipo_mov=S, cod_tipo_vino=BOTTIGLIE, litri=-15.0, confez=20.0, cod_lotto=L9, qta=-20.0, codice_vaso=null, qta_mov=null},"
                + " {tipo_mov=C, cod_tipo_vino=SFUSO, litri=16.0, confez=0.0, cod_lotto=null, qta=null, codice_vaso=E2, qta_mov=16.0}]", righe());

        Dialoghi.elimina(root);
        attendi(() -> righe().equals("[]"));
        // Deleting removes the Mexal document too.
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM mx_documenti WHERE azienda='TES'").toString());
    }

    /** The SC operation's movements with their lots and vessel movements. */
    static String righe() throws Exception {
        // LEFT JOINs keep movements without a lot or a vessel; ORDER BY m.id fixes the order.
        return TestEnv.query("SELECT m.tipo_mov,m.cod_tipo_vino,m.litri,m.confez,l.cod_lotto,l.qta,v.codice_vaso,g.qta_mov FROM c_operazioni AS o"
                + " JOIN c_movimenti AS m ON m.id_oper=o.id LEFT JOIN c_movimenti_lotti AS l ON l.id_mov=m.id"
                + " LEFT JOIN gen_vasi_vinari_mov AS g ON g.id_mov=m.id LEFT JOIN gen_vasi_vinari_ana AS v ON v.id=g.id_vaso"
                + " WHERE o.azienda='TES' AND o.cod_oper='SC' ORDER BY m.id").toString();
    }
}
