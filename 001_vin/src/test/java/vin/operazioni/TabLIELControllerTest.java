/*
 * Drives the LIEL tab for company TEL, using the Dialoghi helpers digita, salva, modifica, elimina
 * and attendi in place of cella and fire. It unloads 400 L of VINO from E1 and 100 L of ALCOL from
 * E3, loads 500 L of LIQUOROSO into E2, and checks the movements under code LI. It reopens the
 * operation, changes wine and load to 450 and 550, and checks the update. Then it deletes the
 * operation and waits for the movements to vanish. The four tables are looked up once and reused
 * across every step.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.attendi;
import static vin.operazioni.Dialoghi.bottone;

import javafx.scene.Node;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** LIEL from the Operations menu: a wine and an alcohol out of their vessels, the liqueur wine into another. */
class TabLIELControllerTest {

    /** Company TEL, committente CE: VINO (1000 L in vessel E1), ALCOL (200 L in E3), LIQUOROSO; E2 empty. */
    @BeforeAll
    static void dati() throws Exception {
        // Two arguments here: the company and the committente CE.
        Cantina.azienda("TEL", "CE");
        Cantina.prodotto("VINO", "4", "sian_atto_certificato=2");
        Cantina.prodotto("ALCOL", "12", "sian_atto_certificato=2");
        Cantina.prodotto("LIQUOROSO", "22", "sian_atto_certificato=2");
        // E2 stays empty and receives the liqueur wine.
        Cantina.vasi(5000, "E1", "E2", "E3");
        Cantina.carico("VINO", "E1", 1000);
        Cantina.carico("ALCOL", "E3", 200);
    }

    @Test
    void registraModificaEliminaLiquoroso() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "LIEL").getContent();
        // Looked up once; the reopen and edit steps below check and edit these same TableView
        // references.
        TableView<?> vino = TestEnv.node(root, "table_vasca1");
        TableView<?> alcol = TestEnv.node(root, "table_vasca2");
        TableView<?> carico = TestEnv.node(root, "table_vasca3");
        TableView<?> lista = TestEnv.node(root, "table_operazioni");

        Dialoghi.scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi1")::fire), "VINO");
        // Here the vessel window is identified by btn_ok rather than by a title.
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_ok"), "E1");
        Dialoghi.digita(vino, "column_qtaL1", 0, 400.0);
        Dialoghi.scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi2")::fire), "ALCOL");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_ok"), "E3");
        Dialoghi.digita(alcol, "column_qtaL2", 0, 100.0);
        Dialoghi.prodotto(TestEnv.node(root, "editText_prodotto3"), "LIQUOROSO");
        Dialoghi.vasche(bottone(root, "Aggiungi3"), "E2");
        // 500 L = 400 L of wine + 100 L of alcohol.
        Dialoghi.digita(carico, "column_qtavascaL3", 0, 500.0);
        Dialoghi.salva(root);
        // Three list rows: two unloads and one load.
        attendi(() -> lista.getItems().size() == 3);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=VINO, litri=-400.0, codice_vaso=E1, qta_mov=-400.0},"
                + " {tipo_mov=S, cod_tipo_vino=ALCOL, litri=-100.0, codice_vaso=E3, qta_mov=-100.0},"
                + " {tipo_mov=C, cod_tipo_vino=LIQUOROSO, litri=500.0, codice_vaso=E2, qta_mov=500.0}]", righe());

        // opened again from the list: 450 L of wine, 550 L of liqueur wine
        Dialoghi.modifica(root, () -> vino.getItems().size() == 1 && alcol.getItems().size() == 1 && carico.getItems().size() == 1);
        // 450 + 100 = 550: only the wine and the load change, and the alcohol stays at 100.
        Dialoghi.digita(vino, "column_qtaL1", 0, 450.0);
        Dialoghi.digita(carico, "column_qtavascaL3", 0, 550.0);
        Dialoghi.salva(root);
        // An update keeps the same row count, so the new 550 L value is what shows the save went
        // through.
        attendi(() -> righe().contains("litri=550.0"));
        assertEquals("[{tipo_mov=S, cod_tipo_vino=VINO, litri=-450.0, codice_vaso=E1, qta_mov=-450.0},"
                + " {tipo_mov=S, cod_tipo_vino=ALCOL, litri=-100.0, codice_vaso=E3, qta_mov=-100.0},"
                + " {tipo_mov=C, cod_tipo_vino=LIQUOROSO, litri=550.0, codice_vaso=E2, qta_mov=550.0}]", righe());

        Dialoghi.elimina(root);
        // After deletion the LI movement string is just an empty list.
        attendi(() -> righe().equals("[]"));
    }

    /**
     * The movements of operation LI on vessels, as the string the assertions compare against.
     */
    static String righe() throws Exception {
        return Cantina.movimenti("LI", Cantina.VASCHE);
    }
}
