package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.attendi;
import static vin.operazioni.Dialoghi.bottone;

import javafx.scene.Node;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** SCZC from the Operations menu: unload a product from a vessel, load the new one into another, save, change, delete. */
class TabSCZCControllerTest {

    /** Company TEE, committente CE: MOSTO (1000 L in vessel E1) and VINACCE, no Mexal article; vessels E2, E3 empty. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TEE", "CE");
        Cantina.prodotto("MOSTO", "4", "sian_atto_certificato=2");
        Cantina.prodotto("VINACCE", "32", "sian_atto_certificato=2");
        Cantina.vasi(5000, "E1", "E2", "E3");
        // MOSTO is loaded into E1; E2 and E3 stay empty.
        Cantina.carico("MOSTO", "E1", 1000);
    }

    @Test
    void registraModificaEliminaScarico() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SCZC").getContent();
        TableView<?> scarico = TestEnv.node(root, "table_vasca1");
        TableView<?> carico = TestEnv.node(root, "table_vasca2");
        TableView<?> lista = TestEnv.node(root, "table_operazioni");

        // unload: MOSTO (picked by Aggiungi1) from E1, 300 L
        Dialoghi.scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi1")::fire), "MOSTO");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_ok"), "E1");
        Dialoghi.digita(scarico, "column_qtaL1", 0, 300.0);
        // load: VINACCE into E2, 300 L
        Dialoghi.prodotto(TestEnv.node(root, "editText_prodotto2"), "VINACCE");
        Dialoghi.vasche(bottone(root, "Aggiungi2"), "E2");
        Dialoghi.digita(carico, "column_qtavascaL2", 0, 300.0);
        Dialoghi.salva(root);
        // Two list rows: one unload and one load.
        attendi(() -> lista.getItems().size() == 2);
        // The operation is stored under code SZ.
        assertEquals("[{tipo_mov=S, cod_tipo_vino=MOSTO, litri=-300.0, codice_vaso=E1, qta_mov=-300.0},"
                + " {tipo_mov=C, cod_tipo_vino=VINACCE, litri=300.0, codice_vaso=E2, qta_mov=300.0}]", righe());

        // opened again from the list: the load becomes 250 L
        Dialoghi.modifica(root, () -> carico.getItems().size() == 1 && scarico.getItems().size() == 1);
        // Only the load changes; the unload stays at 300 L.
        Dialoghi.digita(carico, "column_qtavascaL2", 0, 250.0);
        Dialoghi.salva(root);
        attendi(() -> righe().contains("litri=250.0"));
        assertEquals("[{tipo_mov=S, cod_tipo_vino=MOSTO, litri=-300.0, codice_vaso=E1, qta_mov=-300.0},"
                + " {tipo_mov=C, cod_tipo_vino=VINACCE, litri=250.0, codice_vaso=E2, qta_mov=250.0}]", righe());

        // deleted from the list, confirmed with PROCEDI
        Dialoghi.elimina(root);
        attendi(() -> righe().equals("[]"));
        // No SZ operation is left after the delete.
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM c_operazioni WHERE azienda='TEE' AND cod_oper='SZ'").toString());
    }

    /**
     * Saving an empty form is refused with a blocking message. The count of 0 holds whichever test
     * runs first, because the other test deletes what it saves.
     */
    @Test
    void salvaSenzaProdottoCaricatoRifiutato() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SCZC").getContent();
        Dialoghi.premi(root, "Salva Movimento");
        // The message is compared after trimming surrounding whitespace.
        assertEquals("#ERR:(Prodotto Carico) Campo bloccante", Dialoghi.avviso().trim());
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM c_operazioni WHERE azienda='TEE' AND cod_oper='SZ'").toString());
    }

    /**
     * The SZ operation's movements with their vessel movements.
     */
    static String righe() throws Exception {
        return Cantina.movimenti("SZ", Cantina.VASCHE);
    }
}
