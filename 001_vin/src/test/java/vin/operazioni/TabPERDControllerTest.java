package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.attendi;

import javafx.scene.Node;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** PERD from the Operations menu: a loss of bottles from two lots of two labelled articles, with its Mexal document. */
class TabPERDControllerTest {

    /** Company TEU, committente CE: 750 L of bottles BOTTIGLIA (0.75 L), labelled as the Mexal articles MXB1 and MXB2. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TEU", "CE");
        // The 0.75 L nominal volume turns bottles into litres: 10 bottles give 7.5 L and 4 bottles
        // give 3.0 L.
        Cantina.prodotto("BOTTIGLIA", "4", "sian_atto_certificato=2", "sian_cod_stato_fisico=2", "sian_volume_nominale=0.75");
        Cantina.etichettati("BOTTIGLIA", "MXB1", "MXB2");
        // The bottles are loaded with no vessel.
        Cantina.carico("BOTTIGLIA", null, 750);
    }

    @Test
    void registraModificaEliminaPerdita() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "PERD").getContent();
        TableView<?> lotti = TestEnv.node(root, "table_lotto_perd");
        TableView<?> lista = TestEnv.node(root, "table_operazioni");

        Dialoghi.prodotto(TestEnv.node(root, "editText_prodotto1"), "BOTTIGLIA");
        // Two lots of two different articles give two unload movements.
        lotto(root, lotti, "MXB1", "L1", 10.0);
        lotto(root, lotti, "MXB2", "L2", 4.0);
        Dialoghi.salva(root);
        attendi(() -> lista.getItems().size() == 2);
        // litri is minus the number of bottles times 0.75. The lot's qta is the bottle count,
        // negative for an unload.
        assertEquals("[{tipo_mov=S, cod_tipo_vino=BOTTIGLIA, litri=-7.5, confez=10.0, cod_prod_mx=MXB1, cod_lotto=L1, qta=-10.0},"
                + " {tipo_mov=S, cod_tipo_vino=BOTTIGLIA, litri=-3.0, confez=4.0, cod_prod_mx=MXB2, cod_lotto=L2, qta=-4.0}]", righe());
        // The Mexal document has one SCA line per article, with a positive bottle count.
        assertEquals("[{mx_doc_sigla=SC, tipo_mov=SCA, cod_art=MXB1, qta=10.0}, {mx_doc_sigla=SC, tipo_mov=SCA, cod_art=MXB2, qta=4.0}]", Cantina.documento("PE"));

        // opened again from the list: 6 bottles of the first lot
        Dialoghi.modifica(root, () -> lotti.getItems().size() == 2);
        // Row 0 is the MXB1 lot, added first. 6 bottles are 4.5 L.
        Dialoghi.digita(lotti, "column_qtalotto1", 0, 6.0);
        Dialoghi.salva(root);
        attendi(() -> righe().contains("confez=6.0"));
        assertEquals("[{tipo_mov=S, cod_tipo_vino=BOTTIGLIA, litri=-4.5, confez=6.0, cod_prod_mx=MXB1, cod_lotto=L1, qta=-6.0},"
                + " {tipo_mov=S, cod_tipo_vino=BOTTIGLIA, litri=-3.0, confez=4.0, cod_prod_mx=MXB2, cod_lotto=L2, qta=-4.0}]", righe());
        // The document lines follow the changed count instead of a second document being added.
        assertEquals("[{mx_doc_sigla=SC, tipo_mov=SCA, cod_art=MXB1, qta=6.0}, {mx_doc_sigla=SC, tipo_mov=SCA, cod_art=MXB2, qta=4.0}]", Cantina.documento("PE"));

        // deleted with its Mexal document
        Dialoghi.elimina(root);
        attendi(() -> righe().equals("[]"));
        // Deleting the operation also removes its Mexal document.
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM mx_documenti WHERE azienda='TEU'").toString());
    }

    /** Aggiungi Lotto1 picks the labelled article, then lot code and bottles are typed into the new row. */
    static void lotto(Node root, TableView<?> lotti, String articolo, String codice, double bottiglie) throws Exception {
        // The index of the row just added is used so the code and count go into that row.
        int riga = Dialoghi.articolo(root, "Aggiungi Lotto1", lotti, articolo);
        Dialoghi.digita(lotti, "column_codicelotto1", riga, codice);
        Dialoghi.digita(lotti, "column_qtalotto1", riga, bottiglie);
    }

    /** The PE operation's movements with their lots. */
    static String righe() throws Exception {
        // The LEFT JOIN keeps movements that have no lot, and ORDER BY m.id keeps the string
        // comparison stable.
        return TestEnv.query("SELECT m.tipo_mov,m.cod_tipo_vino,m.litri,m.confez,m.cod_prod_mx,l.cod_lotto,l.qta FROM c_operazioni AS o"
                + " JOIN c_movimenti AS m ON m.id_oper=o.id LEFT JOIN c_movimenti_lotti AS l ON l.id_mov=m.id"
                + " WHERE o.azienda='TEU' AND o.cod_oper='PE' ORDER BY m.id").toString();
    }
}
