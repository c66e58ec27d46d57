package vin.operazioni;

import java.util.List;
import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.Class.ColumnTableSearchProdotto;
import vin.TestEnv;

/** The operation screens' dialogs (JOBS.md section 16) worked as a user does, for the screens' tests. */
final class Dialoghi {

    /** Waits (at most 30 s) until cond, checked on the FX thread, holds. */
    static void attendi(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (TestEnv.fx(cond)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timeout");
    }

    /** The button with this text inside root. */
    static Button bottone(Node root, String testo) {
        return (Button) root.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).findFirst().get();
    }

    static void doppioClic(Node n, javafx.event.EventType<MouseEvent> tipo) {
        Event.fireEvent(n, new MouseEvent(tipo, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    /** Types the first letter of codice into a product field and picks codice in the
     *  SearchProdotto_2 window that opens; waits until the field holds it. */
    static void prodotto(TextField campo, String codice) throws Exception {
        scegliProdotto(TestEnv.opens(() -> campo.setText(codice.substring(0, 1))), codice);
        attendi(() -> codice.equals(campo.getText()));
    }

    /** In a SearchProdotto_2 window: searches (the text it holds) and double-clicks the row of codice. */
    static void scegliProdotto(Stage s, String codice) throws Exception {
        TableView<ColumnTableSearchProdotto> t = TestEnv.node(s.getScene().getRoot(), "table_art");
        TestEnv.fx(() -> {
            ((Button) TestEnv.node(s.getScene().getRoot(), "btn_search")).fire();
            return null;
        });
        attendi(() -> t.getItems().stream().anyMatch(r -> codice.equals(r.getColumn_codice())));
        TestEnv.fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> codice.equals(r.getColumn_codice())).findFirst().get());
            doppioClic(t, MouseEvent.MOUSE_PRESSED);
            return null;
        });
    }

    /** Fires an add button and picks the vessels in the SearchVasca_2 window that opens. */
    static void vasche(Button aggiungi, String... codici) throws Exception {
        scegliVasche(TestEnv.opens(aggiungi::fire), codici);
    }

    /** In a SearchVasca_2 window: ticks the vessels by double-click and presses OK. */
    static void scegliVasche(Stage s, String... codici) throws Exception {
        List<String> scelte = List.of(codici);
        attendi(() -> s.getScene().getRoot().lookupAll(".table-row-cell").stream()
                .filter(r -> ((TableRow<?>) r).getItem() != null && scelte.contains(codice((TableRow<?>) r))).count() == codici.length);
        TestEnv.fx(() -> {
            s.getScene().getRoot().lookupAll(".table-row-cell").stream()
                    .filter(r -> ((TableRow<?>) r).getItem() != null && scelte.contains(codice((TableRow<?>) r)))
                    .forEach(r -> doppioClic(r, MouseEvent.MOUSE_CLICKED));
            ((Button) TestEnv.node(s.getScene().getRoot(), "btn_ok")).fire();
            return null;
        });
    }

    /** The window (shown, at most 30 s from now) holding a node with this fx:id, e.g. a dialog one dialog opens after another. */
    static Stage finestra(String id) throws Exception {
        Stage[] w = new Stage[1];
        attendi(() -> (w[0] = (Stage) Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene().getRoot().lookup("#" + id) != null)
                .findFirst().orElse(null)) != null);
        TestEnv.fx(() -> {
            w[0].getScene().getRoot().applyCss();
            return null;
        });
        return w[0];
    }

    static String codice(TableRow<?> r) {
        return ((vin.Class.ColumnTableSearchVascheGiacenza) r.getItem()).getColumn_codice_vaso();
    }

    /** Types valore into the cell (column fx:id colonna, row riga) of an editable table: the column's edit commit. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void cella(TableView t, String colonna, int riga, Object valore) throws Exception {
        TestEnv.fx(() -> {
            TableColumn c = (TableColumn) t.getColumns().stream().filter(x -> colonna.equals(((TableColumn) x).getId())).findFirst().get();
            Event.fireEvent(c, new TableColumn.CellEditEvent(t, new TablePosition(t, riga, c), TableColumn.editCommitEvent(), valore));
            return null;
        });
    }

    /** Waits for the alert the screen shows (Alert.showAndWait), presses OK and returns its text. */
    static String avviso() throws Exception {
        Window[] w = new Window[1];
        attendi(() -> (w[0] = Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene().getRoot() instanceof DialogPane)
                .findFirst().orElse(null)) != null);
        return TestEnv.fx(() -> {
            DialogPane p = (DialogPane) w[0].getScene().getRoot();
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return p.getContentText();
        });
    }

    /** Fires a button that asks for the password PROCEDI (TextInputDialog) and gives it. */
    static void procedi(Button b) throws Exception {
        Stage s = TestEnv.opens(b::fire);
        TestEnv.fx(() -> {
            DialogPane p = (DialogPane) s.getScene().getRoot();
            ((TextField) p.lookup(".text-field")).setText("PROCEDI");
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }
}
