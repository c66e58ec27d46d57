/*
 * Edits the per-country excise rates through the table's cells. Two rows are added; the first gets
 * a country, a degree range and a rate through commit events, and the second is deleted. Both the
 * list and belbezo_t_accisanazione are then checked. Only rows whose id is above the highest id
 * before the test are read back, so rows from elsewhere do not count.
 */
package belbezo.controller.anagrafiche;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnTableNazioneAccisa;
import belbezo.controller.Accise;
import vin.Class.CodiceDescrizione;
import vin.TestEnv;

/** The excise rates per country (Anagrafiche, ACCISA NAZIONI): rows added, edited in their cells, deleted. */
class TabellaBelbezoNazioniControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        // DE must exist as a country before the country cell can take a CodiceDescrizione with
        // that code.
        TestEnv.sql("INSERT INTO belbezo_t_a06 (codice,descrizione) VALUES ('DE','Germania')");
        TestEnv.client("TYY", "1", "IT00TYY00004", "", "TESTYY");
    }

    /** Commits valore into the cell (column colonna, row riga), as the cell's editor does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void cella(TableView t, String colonna, int riga, Object valore) throws Exception {
        TestEnv.fx(() -> {
            // Columns are found by fx:id. get() throws if no column has that id.
            TableColumn c = (TableColumn) t.getColumns().stream().filter(x -> colonna.equals(((TableColumn) x).getId())).findFirst().get();
            // A commit event on the column runs its edit-commit handler directly, without opening
            // a cell editor. riga and valore become the event's row and its new value.
            Event.fireEvent(c, new TableColumn.CellEditEvent(t, new TablePosition(t, riga, c), TableColumn.editCommitEvent(), valore));
            return null;
        });
        // quieto waits for the save that the handler starts.
        Accise.quieto();
    }

    @Test
    void aggiungeModificaElimina() throws Exception {
        // IFNULL gives 0 on an empty table, so the lower bound still works.
        Object prima = TestEnv.query("SELECT IFNULL(MAX(id),0) AS id FROM belbezo_t_accisanazione").get(0).get("id");
        String righe = "SELECT nazione,grado_min,grado_max,aliquota FROM belbezo_t_accisanazione WHERE id>" + prima + " ORDER BY id";
        Node v = Accise.apri("btn_anagrafiche", "TabellaBelbezoNazioni").getContent();
        TableView<ColumnTableNazioneAccisa> t = TestEnv.node(v, "table");
        Accise.premi(v, "Aggiungi");
        Accise.premi(v, "Aggiungi");
        // Both added rows must be in the list before the first one's id is read.
        Accise.attendi(() -> t.getItems().size() == 2);
        // Row 0 is the row that is kept; its id is compared again after the delete.
        String id = TestEnv.fx(() -> t.getItems().get(0).getColumn_id());
        cella(t, "column_nazione", 0, new CodiceDescrizione("DE", "Germania"));
        cella(t, "column_gradomin", 0, "10");
        cella(t, "column_gradomax", 0, "15");
        cella(t, "column_aliquota", 0, "0.25");
        TestEnv.fx(() -> {
            // Row 1 is selected so that Elimina removes the other added row.
            t.getSelectionModel().select(1);
            return null;
        });
        Accise.premi(v, "Elimina");
        Accise.attendi(() -> t.getItems().size() == 1);
        assertEquals(id + " DE Germania", TestEnv.fx(() -> t.getItems().get(0).getColumn_id() + " " + t.getItems().get(0).getColumn_nazione().getCodice()
                + " " + t.getItems().get(0).getColumn_nazione().getDescrizione()));
        // The text values "10", "15" and "0.25" come back stored as the numbers 10.0, 15.0 and
        // 0.25.
        assertEquals("[{nazione=DE, grado_min=10.0, grado_max=15.0, aliquota=0.25}]", TestEnv.query(righe).toString());
    }
}
