/*
 * Checks the STORICO INVII screen: it sends a TEST IE815 for a new e-AD, then searches the history
 * by type and message code. The test waits for the one row and checks its fields and stored file.
 * It also checks the Esito dialog's text, and that a REALE search finds nothing. TestEnv.fuoriFx
 * records any change to the table's list made off the FX thread, and the test requires none.
 */
package belbezo.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnTableStoricoInvii;
import vin.TestEnv;
import vin.controller.FXMLDocumentController;

/** STORICO INVII: an e-AD sent (TEST) as GESTIONE INVII OPERAZIONI sends it is listed with its outcome and file. */
class StoricoInviiControllerTest {

    @Test
    void inviiConEsitoEFile() throws Exception {
        String id = Accise.ead("TZS");
        // An empty reply is the expected result of a successful send.
        assertEquals("", FXMLDocumentController.util.sendOperazioniDAA_IE815_file("TEST", id));

        Parent v = (Parent) Accise.apri("btn_storico", null).getContent();
        TableView<ColumnTableStoricoInvii> t = TestEnv.node(v, "table");
        List<String> fuoriFx = TestEnv.fuoriFx(t.getItems());
        TestEnv.fx(() -> {
            ((ComboBox<String>) TestEnv.node(v, "cmbx_tipo")).getSelectionModel().select("TEST");
            ((ComboBox<String>) TestEnv.node(v, "cmbx_codicemessaggio")).getSelectionModel().select("IE815");
            Accise.bottone(v, "Ricerca").fire();
            return null;
        });
        // The search fills the table later, so the test polls until it has one row.
        Accise.attendi(() -> t.getItems().size() == 1);
        assertEquals(List.of(), fuoriFx, "the list is filled on the FX thread");
        ColumnTableStoricoInvii r = t.getItems().get(0);
        // Message code, file name, send type and operation id are joined with "|" and compared in
        // one go.
        assertEquals("IE815|IE815_" + id + ".txt|TEST|" + id, r.getColumn_tipo_oper() + "|" + r.getColumn_nomefile() + "|" + r.getColumn_tipo() + "|" + r.getColumn_id_oper());
        // the file Download saves: the message with its lines
        String file = new String(r.getColumn_file(), StandardCharsets.UTF_8);
        // The saved file bytes are read as UTF-8. They must begin with a header line and hold the
        // head and body records, including the product code VINO2.
        assertTrue(file.startsWith("IE815 " + id + " TEST\na_testata_ie815;") && file.contains("a_corpo_ie815;") && file.contains("codice=VINO2"), file);

        // Esito shows the service's answer
        Accise.scegli(t, 0, 1);
        TestEnv.fx(() -> {
            Accise.bottone(v, "Esito").fire();
            v.applyCss();
            return null;
        });
        // After applyCss the dialog's text area can be found by its CSS class.
        String esito = TestEnv.fx(() -> ((TextArea) v.lookup(".text-area")).getText());
        assertTrue(esito.contains("\"arc\":\"24ITTZS0001\"") && esito.contains("\"errore\":\"\""), esito);

        // a REALE search finds none
        TestEnv.fx(() -> {
            ((ComboBox<String>) TestEnv.node(v, "cmbx_tipo")).getSelectionModel().select("REALE");
            Accise.bottone(v, "Ricerca").fire();
            return null;
        });
        // Waits until the REALE search has emptied the table.
        Accise.attendi(() -> t.getItems().isEmpty());
    }
}
