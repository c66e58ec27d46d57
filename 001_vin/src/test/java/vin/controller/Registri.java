package vin.controller;

import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.TestEnv;

/** What the registry tests (Anagrafiche menu) share: buttons pressed as a user does and the dialogs they open. */
final class Registri {

    private Registri() {
    }

    /** Fires the button with this text inside root, without waiting (it may open a modal window). */
    static void premi(Node root, String testo) {
        // runLater returns at once, so a button that opens a modal window does not block the test
        // thread; if no button has the text, get() fails on the FX thread, not in the test.
        Platform.runLater(() -> ((ButtonBase) root.lookupAll(".button").stream()
                .filter(b -> testo.equals(((ButtonBase) b).getText())).findFirst().get()).fire());
    }

    /** Types the text into the text field with this fx:id inside root. */
    static void scrivi(Node root, String id, String testo) throws Exception {
        TestEnv.fx(() -> {
            ((TextInputControl) TestEnv.node(root, id)).setText(testo);
            return null;
        });
    }

    /** Selects the row of the table. */
    static void seleziona(TableView<?> t, int riga) throws Exception {
        TestEnv.fx(() -> {
            t.getSelectionModel().select(riga);
            return null;
        });
    }

    /** Selects the row and double-clicks the table (the pickers choose on a double press). */
    static <T> void doppioClic(TableView<T> t, T riga) throws Exception {
        TestEnv.fx(() -> {
            t.getSelectionModel().select(riga);
            // MOUSE_PRESSED with click count 2 and the primary button down is what the pickers
            // treat as a double press; a plain click event would not choose.
            Event.fireEvent(t, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
    }

    /** Commits a value into the cell (column fx:id colonna, row riga) as its cell editor does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void cella(TableView t, String colonna, int riga, Object valore) throws Exception {
        TestEnv.fx(() -> {
            // The column is matched by its id; get() fails if none has it.
            TableColumn c = (TableColumn) t.getColumns().stream().filter(x -> colonna.equals(((TableColumn) x).getId())).findFirst().get();
            // Firing the commit event on the column runs its onEditCommit handler as the editor
            // would, without showing any cell editor.
            Event.fireEvent(c, new TableColumn.CellEditEvent(t, new TablePosition(t, riga, c), TableColumn.editCommitEvent(), valore));
            return null;
        });
    }

    /** Waits (at most 30 s) until cond holds on the FX thread and no work indicator shows. */
    static void attendi(Callable<Boolean> cond) throws Exception {
        // Besides cond, every showing window must be free of a progress indicator, so background
        // work started by the screen has finished too.
        TestEnv.attendi(30, () -> cond.call() && Window.getWindows().stream().noneMatch(w -> w.isShowing() && w.getScene() != null
                && w.getScene().getRoot().lookup(".progress-indicator") != null));
    }

    /** The window with this title, once it shows (at most 30 s). */
    static Stage finestra(String titolo) throws Exception {
        // A lambda cannot assign a local, so the found window is kept in this one-element array.
        Stage[] s = new Stage[1];
        attendi(() -> (s[0] = (Stage) Window.getWindows().stream()
                .filter(w -> w.isShowing() && w instanceof Stage && titolo.equals(((Stage) w).getTitle())).findFirst().orElse(null)) != null);
        TestEnv.fx(() -> {
            // CSS is applied so style-class lookups such as ".button" find the window's nodes
            // before its first pulse.
            s[0].getScene().getRoot().applyCss();
            return null;
        });
        return s[0];
    }

    /** The dialog (Alert or TextInputDialog) that shows next; null never: fails after 30 s. */
    static DialogPane dialogo() throws Exception {
        DialogPane[] p = new DialogPane[1];
        // The first showing window whose scene root is a DialogPane counts, whatever its title.
        attendi(() -> (p[0] = (DialogPane) Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> w.getScene().getRoot()).findFirst().orElse(null)) != null);
        return p[0];
    }

    /** Presses OK on the alert that shows and returns its text. */
    static String avviso() throws Exception {
        DialogPane p = dialogo();
        return TestEnv.fx(() -> {
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            // The text is read after OK closes the dialog; the pane still holds it.
            return p.getContentText();
        });
    }

    /** The delete confirmation (TextInputDialog "SICUREZZA"): types PROCEDI and presses OK. */
    static void procedi() throws Exception {
        DialogPane p = dialogo();
        TestEnv.fx(() -> {
            ((TextField) p.lookup(".text-field")).setText("PROCEDI");
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }
}
