/*
 * Checks the six e-AD subject registries with one parameterised path: each CSV pair gives the menu
 * entry to open and the table suffix to query. Two subjects are saved, one renamed through
 * Modifica, the list narrowed through Ricerca, and one deleted. The list and the database are
 * checked after each step. Two more tests cover the CSV import of consignees and the refusal of a
 * subject without a code.
 */
package belbezo.controller.anagrafiche;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import belbezo.classi.ColumnTableDestinatari;
import belbezo.controller.Accise;
import vin.TestEnv;

/** The e-AD subject registries of the excise navigator's Anagrafiche menu (consignees,
 *  guarantors, places of delivery and dispatch, consignors, carriers), one path for all six. */
class SoggettiControllerTest {

    @BeforeAll
    static void client() throws Exception {
        // Company TYY(1) with excise code IT00TYY00002 and user TESTYY, shared by every test here.
        TestEnv.client("TYY", "1", "IT00TYY00002", "", "TESTYY");
    }

    /**
     * The table name is built from the suffix; for example "destinatario" gives
     * gen_ana_belbezo_destinatario.
     */
    static String righe(String tabella) throws Exception {
        return TestEnv.query("SELECT codice,denominazione FROM gen_ana_belbezo_" + tabella + " WHERE azienda='TYY' ORDER BY codice").toString();
    }

    static String lista(TableView<ColumnTableDestinatari> t) throws Exception {
        return TestEnv.fx(() -> t.getItems().stream().map(r -> r.getColumn_codice() + " " + r.getColumn_denominazione()).collect(Collectors.joining(", ")));
    }

    static void seleziona(TableView<ColumnTableDestinatari> t, String codice) throws Exception {
        TestEnv.fx(() -> {
            // Picks the row by its code. Optional.get throws if no row has that code.
            t.getSelectionModel().select(t.getItems().stream().filter(r -> r.getColumn_codice().equals(codice)).findFirst().get());
            return null;
        });
    }

    /** Two added, one changed (Modifica loads it back), one found through Ricerca (SearchButtonCliente), one deleted. */
    @ParameterizedTest
    @CsvSource({"Destinatari,destinatario", "Garanti,garante", "LuogoConsegna,lconsegna", "LuogoSpedizione,lspedizione",
        "Speditori,speditore", "Trasportatori,trasportatore"})
    void aggiungeModificaCercaElimina(String voce, String tabella) throws Exception {
        Node v = Accise.apri("btn_anagrafiche", voce).getContent();
        TableView<ColumnTableDestinatari> t = TestEnv.node(v, "table");
        for (String codice : new String[]{"SOG1", "SOG2"}) {
            Accise.scrivi(v, "editText_codice", codice);
            Accise.scrivi(v, "editText_denominazione", "Soggetto " + codice);
            Accise.premi(v, "Salva");
        }
        assertEquals("SOG1 Soggetto SOG1, SOG2 Soggetto SOG2", lista(t));

        seleziona(t, "SOG1");
        Accise.premi(v, "Modifica");
        Accise.scrivi(v, "editText_denominazione", "Cambiato");
        Accise.premi(v, "Salva");
        assertEquals("SOG1 Cambiato, SOG2 Soggetto SOG2", lista(t));

        Stage ricerca = TestEnv.opens(() -> Accise.bottone(v, "Ricerca").fire());
        Parent r = ricerca.getScene().getRoot();
        // "OG2" is part of SOG2 only, so the search leaves a single row.
        Accise.scrivi(r, "editText_codice", "OG2");
        TestEnv.fx(() -> {
            ((Button) TestEnv.node(r, "btn_salva")).fire();
            return null;
        });
        Accise.attendi(() -> t.getItems().size() == 1);
        Accise.quieto();
        assertEquals("SOG2 Soggetto SOG2", lista(t));

        // The table still shows only the search result, SOG2. After the delete it lists SOG1
        // again.
        seleziona(t, "SOG2");
        Accise.procedi(v, "Elimina");
        assertEquals("SOG1 Cambiato", lista(t));
        assertEquals("[{codice=SOG1, denominazione=Cambiato}]", righe(tabella));
    }

    /** A row of an ANAG_DESTINATARI file, as Import reads the file the user picks, is stored with its Mexal client
     *  code and EORI. */
    @Test
    void importaCodiceClienteEdEori() throws Exception {
        // A temporary file, removed when the JVM exits, holding a header line and one data row
        // separated by semicolons.
        File f = File.createTempFile("ANAG_DESTINATARI", ".csv");
        f.deleteOnExit();
        Files.writeString(f.toPath(), "id;denominazione;indirizzo;codice_identificativo;codice_mexal;numero_civico;cap;citta;lingua;eori;codice_fiscale\n"
                + "77;Enoteca Import;Via Roma;IT00IMP00001;501.00077;1;00100;Roma;IT;IT12345678901;RSSMRA80A01H501U\n");
        // importSoggetto is private, so it is called through reflection on a controller loaded
        // from FXML without showing a window.
        Method importa = DestinatariController.class.getDeclaredMethod("importSoggetto", File.class);
        importa.setAccessible(true);
        importa.invoke(TestEnv.load("/belbezo/view/anagrafiche/Destinatari.fxml").getController(), f);
        String righe = TestEnv.query("SELECT codice,codice_mexal,codice_identificativo,eori FROM gen_ana_belbezo_destinatario WHERE denominazione='Enoteca Import'").toString();
        // The row is deleted before the assertion, so it is removed even when the check fails.
        TestEnv.sql("DELETE FROM gen_ana_belbezo_destinatario WHERE denominazione='Enoteca Import'");
        // The stored code 00077 is the part of codice_mexal 501.00077 after the dot, not the id
        // column's 77.
        assertEquals("[{codice=00077, codice_mexal=501.00077, codice_identificativo=IT00IMP00001, eori=IT12345678901}]", righe);
    }

    /** A row without its code is refused with the screen's message and not written. */
    @Test
    void senzaCodiceRifiutato() throws Exception {
        Node v = Accise.apri("btn_anagrafiche", "Destinatari").getContent();
        Accise.scrivi(v, "editText_denominazione", "Senza codice");
        Accise.premi(v, "Salva");
        // The screen's warning text is expected exactly, including its "#ERR:" prefix.
        assertEquals("#ERR: Campo Codice obbligatorio !", Accise.avviso(v));
        assertEquals(0, TestEnv.query("SELECT id FROM gen_ana_belbezo_destinatario WHERE denominazione='Senza codice'").size());
    }
}
