package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableSearchProdotto;
import vin.TestEnv;

/** STAMPA TRACCIABILITA from the Stampe menu: a bottled product's operations, one of them taken into the list,
 *  printed with movimenti_rintracciabilita.jrxml. */
class StampaRintracciabilitaControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        Stampe.registro("TQQR");
        TestEnv.sql("UPDATE c_operazioni SET tipo_oper='' WHERE azienda='TQQR'"); // as the operation tabs write it
    }

    @Test
    void stampaLOperazioneScelta() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "Rintracciabilita").getContent();
        // opens returns the product search window the button shows.
        Stage s = TestEnv.opens(() -> Stampe.bottone(v, "Ricerca Prodotto").fire());
        TableView<ColumnTableSearchProdotto> art = TestEnv.node(s.getScene().getRoot(), "table_art");
        TestEnv.fx(() -> {
            ((Button) TestEnv.node(s.getScene().getRoot(), "btn_search")).fire();
            return null;
        });
        // Wait until VINOB has arrived before selecting it.
        Stampe.attendi(() -> art.getItems().stream().anyMatch(r -> "VINOB".equals(r.getColumn_codice())));
        TestEnv.fx(() -> {
            art.getSelectionModel().select(art.getItems().stream().filter(r -> "VINOB".equals(r.getColumn_codice())).findFirst().get());
            // The double press chooses VINOB and closes the search; the screen then loads its
            // operations.
            Stampe.doppioClic(art);
            return null;
        });
        // The operations table must finish loading before its first row is clicked.
        caricato();
        clic(TestEnv.node(v, "table"), 1);             // the operation: its movements below
        clic(TestEnv.node(v, "table_dettaglio"), 2);   // the movement: into the list to print
        // The chosen movement must be in the print list before printing.
        Stampe.attendi(() -> ((TableView<?>) TestEnv.node(v, "table_lista")).getItems().size() == 1);
        List<String> report = Stampe.stampa(v);
        assertEquals("movimenti_rintracciabilita.jrxml", report.get(0));
        // One line must hold VINOB with its lot LB.
        assertEquals(1, report.stream().filter(r -> r.contains("\tVINOB\t") && r.contains("\tLB\t")).count(), String.join("\n", report));
        assertEquals("", Stampe.righe(report, "VINOA"));
    }

    /** Clicks (clic times) the first row of a table once it holds one. */
    static void clic(TableView<?> t, int clic) throws Exception {
        Stampe.attendi(() -> !t.getItems().isEmpty());
        TestEnv.fx(() -> {
            t.getScene().snapshot(null); // lays the rows out
            // Rows with a null item are empty filler rows; only a row bound to an item is clicked.
            Node r = t.lookupAll(".table-row-cell").stream().filter(x -> ((TableRow<?>) x).getItem() != null).findFirst().get();
            // A click count of 1 selects the operation; 2 takes the movement into the list.
            Event.fireEvent(r, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, clic,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
        // Each click starts loading, so wait before the next step uses the screen.
        caricato();
    }

    /** Waits until the screen's "Caricamento in corso..." window has closed (its work shares one field with the next). */
    static void caricato() throws Exception {
        Stampe.attendi(() -> Window.getWindows().stream().noneMatch(w -> w.isShowing()
                && w.getScene().getRoot().lookupAll(".label").stream().anyMatch(l -> "Caricamento in corso...".equals(((Label) l).getText()))));
    }
}
