/*
 * Checks the two read-only error lists. Each list opens from Anagrafiche showing the seeded rows,
 * and typing in the code field narrows it. The parameterized test runs once per list, with the
 * expected text of each listing given as a row of cells.
 */
package belbezo.controller.anagrafiche;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import belbezo.controller.Accise;
import vin.TestEnv;

/** The read-only error lists of the Anagrafiche menu (excise-system errors, formal errors): their
 *  rows, filtered by the code typed. */
class TabelleErroriTest {

    @BeforeAll
    static void dati() throws Exception {
        // Codes 100 and 200 are seeded in both tables, so typing 10 matches 100 only.
        TestEnv.sql("INSERT INTO belbezo_t_a28 (codice,descrizione,tipo) VALUES ('100','Codice accisa errato','E'),('200','Data mancante','W');"
                + "INSERT INTO belbezo_t_erroriformali (codice,descrizione) VALUES ('100','Campo obbligatorio'),('200','Formato errato')");
        TestEnv.client("TYY", "1", "IT00TYY00005", "", "TESTYY");
    }

    static String righe(TableView<?> t) throws Exception {
        return TestEnv.fx(() -> {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < t.getItems().size(); i++) {
                final int r = i;
                // Each row becomes its columns' cell values in column order, separated by spaces,
                // followed by "; ".
                s.append(t.getColumns().stream().map(c -> String.valueOf(((TableColumn<?, ?>) c).getCellData(r))).collect(Collectors.joining(" "))).append("; ");
            }
            return s.toString();
        });
    }

    @ParameterizedTest
    @CsvSource({"TabellaErroriTA28,'200 Data mancante W; 100 Codice accisa errato E; ','100 Codice accisa errato E; '",
        "TabellaErroriFormali,'200 Formato errato; 100 Campo obbligatorio; ','100 Campo obbligatorio; '"})
    void elencaEFiltra(String voce, String tutte, String filtrate) throws Exception {
        Node v = Accise.apri("btn_anagrafiche", voce).getContent();
        TableView<?> t = TestEnv.node(v, "table");
        assertEquals(tutte, righe(t));
        // After typing 10 in the code field, only the rows with code 100 remain.
        Accise.scrivi(v, "editText_codice", "10");
        assertEquals(filtrate, righe(t));
    }
}
