package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.attendi;
import static vin.operazioni.Dialoghi.bottone;
import static vin.operazioni.TabSCZCControllerTest.anagrafica;
import static vin.operazioni.TabSCZCControllerTest.apri;
import static vin.operazioni.TabSCZCControllerTest.elimina;
import static vin.operazioni.TabSCZCControllerTest.giacenza;
import static vin.operazioni.TabSCZCControllerTest.impianto;
import static vin.operazioni.TabSCZCControllerTest.salva;
import static vin.operazioni.TabSCZCControllerTest.scrivi;

import javafx.scene.Node;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** LIEL from the Operations menu: a wine and an alcohol out of their vessels, the liqueur wine into another. */
class TabLIELControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        impianto("TEL");
        anagrafica("TEL", "VINO", "4", "1");
        anagrafica("TEL", "ALCOL", "12", "1");
        anagrafica("TEL", "LIQUOROSO", "22", "1");
        giacenza("TEL", "VINO", "E1", 1000);
        giacenza("TEL", "ALCOL", "E3", 200);
    }

    @Test
    void registraModificaEliminaLiquoroso() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "LIEL").getContent();
        TableView<?> vino = TestEnv.node(root, "table_vasca1");
        TableView<?> alcol = TestEnv.node(root, "table_vasca2");
        TableView<?> carico = TestEnv.node(root, "table_vasca3");
        TableView<?> lista = TestEnv.node(root, "table_operazioni");

        Dialoghi.scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi1")::fire), "VINO");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_ok"), "E1");
        scrivi(vino, "column_qtaL1", 0, 400.0);
        Dialoghi.scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi2")::fire), "ALCOL");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_ok"), "E3");
        scrivi(alcol, "column_qtaL2", 0, 100.0);
        Dialoghi.prodotto(TestEnv.node(root, "editText_prodotto3"), "LIQUOROSO");
        Dialoghi.vasche(bottone(root, "Aggiungi3"), "E2");
        scrivi(carico, "column_qtavascaL3", 0, 500.0);
        salva(root);
        attendi(() -> lista.getItems().size() == 3);
        assertEquals("[{cod_oper=LI, tipo_mov=S, cod_tipo_vino=VINO, litri=-400.0, codice_vaso=E1, qta_mov=-400.0},"
                + " {cod_oper=LI, tipo_mov=S, cod_tipo_vino=ALCOL, litri=-100.0, codice_vaso=E3, qta_mov=-100.0},"
                + " {cod_oper=LI, tipo_mov=C, cod_tipo_vino=LIQUOROSO, litri=500.0, codice_vaso=E2, qta_mov=500.0}]", righe());

        // opened again from the list: 450 L of wine, 550 L of liqueur wine
        apri(root, lista);
        attendi(() -> vino.getItems().size() == 1 && alcol.getItems().size() == 1 && carico.getItems().size() == 1);
        scrivi(vino, "column_qtaL1", 0, 450.0);
        scrivi(carico, "column_qtavascaL3", 0, 550.0);
        salva(root);
        attendi(() -> righe().contains("litri=550.0"));
        assertEquals("[{cod_oper=LI, tipo_mov=S, cod_tipo_vino=VINO, litri=-450.0, codice_vaso=E1, qta_mov=-450.0},"
                + " {cod_oper=LI, tipo_mov=S, cod_tipo_vino=ALCOL, litri=-100.0, codice_vaso=E3, qta_mov=-100.0},"
                + " {cod_oper=LI, tipo_mov=C, cod_tipo_vino=LIQUOROSO, litri=550.0, codice_vaso=E2, qta_mov=550.0}]", righe());

        elimina(root, lista);
        attendi(() -> righe().equals("[]"));
    }

    static String righe() throws Exception {
        return TabSCZCControllerTest.righe("TEL", "LI");
    }
}
