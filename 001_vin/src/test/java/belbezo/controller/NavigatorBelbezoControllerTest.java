/*
 * Checks the excise navigator. Each Anagrafiche entry opens its registry as one tab with a table;
 * clicking the entry again reuses the open tab, and a closed tab opens afresh. Info reports the
 * program and database versions. Both tests load the navigator through Accise.navigatore, with the
 * client set once for the class.
 */
package belbezo.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sk1srv.Sk1Srv;
import vin.TestEnv;
import vin.Wbs;

/** The excise navigator (behind the licence check): its Anagrafiche menu opens each registry as a
 *  tab, once; Info shows the server's database release. */
class NavigatorBelbezoControllerTest {

    @BeforeAll
    static void client() throws Exception {
        // The client is set once and shared by both tests.
        TestEnv.client("TYY", "1", "IT00TYY00001", "", "TESTYY");
    }

    @Test
    void anagraficheApronoLeSchede() throws Exception {
        // getNamespace maps fx:id values to the loaded nodes; that is how the tab pane and the
        // buttons are reached.
        FXMLLoader nav = Accise.navigatore();
        TabPane tabs = (TabPane) nav.getNamespace().get("tabs");
        List<String> voci = List.of("Articoli", "Destinatari", "Garanti", "LuogoConsegna", "LuogoSpedizione", "Speditori",
                "Trasportatori", "TabellaBelbezoNazioni", "TabellaErroriTA28", "TabellaErroriFormali");
        // Each entry must open a tab whose content holds a node with fx:id table; the entry name
        // is the failure message.
        for (String voce : voci) {
            Tab tab = Accise.apri(nav, "btn_anagrafiche", voce);
            assertTrue(TestEnv.node(tab.getContent(), "table") != null, voce);
        }
        // The titles appear in the order the entries were opened. The last title keeps a trailing
        // space, and the expected string carries it too.
        assertEquals("[PRODOTTI, DESTINATARI, GARANTI, LUOGO DI CONSEGNA, LUOGO DI SPEDIZIONE, SPEDITORI, TRASPORTATORI, ACCISA NAZIONI, "
                + "TABELLA ERRORI BELBEZO, TABELLA ERRORI FORMALI ]", TestEnv.fx(() -> tabs.getTabs().stream().map(Tab::getText).collect(Collectors.toList())).toString());
        // a second click selects the open tab; once closed, the entry opens it anew
        Tab garanti = TestEnv.fx(() -> tabs.getTabs().get(2));
        // Index 2 is GARANTI, the third entry opened. Clicking that entry again returns the very
        // same Tab object.
        assertSame(garanti, Accise.apri(nav, "btn_anagrafiche", "Garanti"));
        TestEnv.fx(() -> {
            // The tab is removed and CLOSED_EVENT is fired by hand, so the navigator's close
            // handling runs before the entry is clicked again.
            tabs.getTabs().remove(garanti);
            Event.fireEvent(garanti, new Event(Tab.CLOSED_EVENT));
            return null;
        });
        Tab nuova = Accise.apri(nav, "btn_anagrafiche", "Garanti");
        // The new tab is a different object from the closed one, but it carries the same title.
        assertTrue(nuova != garanti && nuova.getText().equals("GARANTI"));
        // One tab was removed and one added, so the count is still 10.
        assertEquals(10, TestEnv.fx(() -> tabs.getTabs().size()));
    }

    @Test
    void infoMostraLaVersioneDB() throws Exception {
        FXMLLoader nav = Accise.navigatore();
        Node root = nav.getRoot();
        TestEnv.fx(() -> {
            ((Button) nav.getNamespace().get("btn_info")).fire();
            return null;
        });
        // The versions come from Wbs.VERSION and Sk1Srv.RELEASE, each on its own line. The notice
        // text is also the failure message.
        assertTrue(Accise.avviso(root).startsWith("Versione Programma: " + Wbs.VERSION + "\nVersione DB: " + Sk1Srv.RELEASE + "\n"), Accise.avviso(root));
    }
}
