package vin.operazioni;

import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import vin.Class.ColumnTableSearchProdotto;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.TestEnv;

/** Steps the operation tabs' tests share: buttons by their text, the product and vessel pickers,
 *  a quantity typed in a table cell, the PROCEDI confirmation, waiting for the background save. */
final class PassiOperazione {

    private PassiOperazione() {
    }

    /** The button with this text inside root. */
    static ButtonBase bottone(Node root, String testo) throws Exception {
        return TestEnv.fx(() -> (ButtonBase) root.lookupAll(".button").stream()
                .filter(b -> testo.equals(((Labeled) b).getText())).findFirst().orElseThrow());
    }

    static void premi(Node root, String testo) throws Exception {
        ButtonBase b = bottone(root, testo);
        TestEnv.fx(() -> {
            b.fire();
            return null;
        });
    }

    /** SearchProdotto_2: runs the search and waits for the product; returns the double click on
     *  its row that picks it and closes the window. */
    static Runnable prodotto(Stage s, String codice) throws Exception {
        Parent r = s.getScene().getRoot();
        TableView<ColumnTableSearchProdotto> t = TestEnv.node(r, "table_art");
        premi(r, ((Labeled) TestEnv.node(r, "btn_search")).getText());
        attendi(() -> t.getItems().stream().anyMatch(p -> codice.equals(p.getColumn_codice())));
        return () -> {
            t.getSelectionModel().select(t.getItems().stream().filter(p -> codice.equals(p.getColumn_codice())).findFirst().get());
            Event.fireEvent(t, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
        };
    }

    /** SearchVasca_2: ticks the vessels and returns the OK that hands them back. */
    static Runnable vasche(Stage s, String... codici) throws Exception {
        Parent r = s.getScene().getRoot();
        TableView<ColumnTableSearchVascheGiacenza> t = TestEnv.node(r, "table");
        ButtonBase ok = TestEnv.node(r, "btn_ok");
        TestEnv.fx(() -> {
            for (String c : codici) {
                t.getItems().stream().filter(v -> c.equals(v.getColumn_codice_vaso())).findFirst().orElseThrow().setChecked(true);
            }
            return null;
        });
        return ok::fire;
    }

    /** Types v in the cell of column id at row, as a committed cell edit. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void cella(TableView<?> t, int row, String id, Object v) throws Exception {
        TestEnv.fx(() -> {
            TableColumn c = t.getColumns().stream().filter(k -> id.equals(k.getId())).findFirst().orElseThrow();
            Event.fireEvent(c, new TableColumn.CellEditEvent(t, new TablePosition(t, row, c), TableColumn.editCommitEvent(), v));
            return null;
        });
    }

    /** The password window (TextInputDialog) of a delete or a date change: PROCEDI and OK. */
    static void procedi(Stage s) throws Exception {
        TestEnv.fx(() -> {
            DialogPane d = (DialogPane) s.getScene().getRoot();
            ((TextField) d.lookup(".text-field")).setText("PROCEDI");
            ((ButtonBase) d.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

    /** Runs r on the FX thread. */
    static void fai(Runnable r) throws Exception {
        TestEnv.fx(() -> {
            r.run();
            return null;
        });
    }

    /** Waits (at most 30 s) until the condition, checked on the FX thread, holds. */
    static void attendi(Callable<Boolean> condizione) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (TestEnv.fx(condizione)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
