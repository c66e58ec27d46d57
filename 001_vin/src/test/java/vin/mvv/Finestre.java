package vin.mvv;

import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.TestEnv;

/** The MVV screens loaded as the navigator loads them (the view's root in a tab, here a Scene) and
 *  their dialogs worked as a user does. */
final class Finestre {

    /** Loads the view and, in the same FX turn (as the navigator puts it in its tab), puts its root
     *  in a Scene and styles it; returns the loader. */
    static FXMLLoader vista(String path) throws Exception {
        return TestEnv.fx(() -> {
            FXMLLoader l = new FXMLLoader(Finestre.class.getResource(path));
            // applyCss only works once the root is in a Scene. It creates the control skins, so
            // later lookups can reach nodes inside controls, such as a dialog's text field.
            new Scene(l.load(), 1400, 900);
            ((Parent) l.getRoot()).applyCss();
            return l;
        });
    }

    /** Waits (at most 30 s) until cond, checked on the FX thread, holds. */
    static void attendi(Callable<Boolean> cond) throws Exception {
        TestEnv.attendi(30, cond);
    }

    /** The button with this text inside root. */
    static Button bottone(Node root, String testo) {
        // When several buttons share the text, the first in scene-graph order wins. When none has
        // it, get() throws NoSuchElementException.
        return (Button) root.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).findFirst().get();
    }

    /** Presses the button with this text inside root (on the FX thread, waiting for it). */
    static void premi(Node root, String testo) throws Exception {
        TestEnv.fx(() -> {
            bottone(root, testo).fire();
            return null;
        });
    }

    /** A primary-button double click (event tipo) on n. */
    static void doppioClic(Node n, EventType<MouseEvent> tipo) {
        // The click count is 2 with the primary button held and no modifier keys. Coordinates are
        // 0 because the event is fired straight at n rather than picked by position.
        Event.fireEvent(n, new MouseEvent(tipo, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    /** Selects row r of the table and double-clicks it (a pick in the search dialogs). */
    static void doppioClic(TableView<?> t, int r, EventType<MouseEvent> tipo) {
        // The click carries no row, so row r reaches the handler only through this selection.
        t.getSelectionModel().select(r);
        doppioClic(t, tipo);
    }

    /** The window (shown, at most 30 s from now) holding a node with this fx:id. */
    static Stage finestra(String id) throws Exception {
        Stage[] w = new Stage[1];
        attendi(() -> (w[0] = (Stage) Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene().getRoot().lookup("#" + id) != null)
                .findFirst().orElse(null)) != null);
        TestEnv.fx(() -> {
            // As in vista, this styles the window so nodes inside its controls can be looked up.
            w[0].getScene().getRoot().applyCss();
            return null;
        });
        return w[0];
    }

    /** Waits for the alert the screen shows (Alert.showAndWait), presses OK and returns its text. */
    static String avviso() throws Exception {
        Window[] w = new Window[1];
        // An Alert's scene root is its DialogPane. The first one showing is taken, so only one
        // alert may be open at a time.
        attendi(() -> (w[0] = Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene().getRoot() instanceof DialogPane)
                .findFirst().orElse(null)) != null);
        return TestEnv.fx(() -> {
            DialogPane p = (DialogPane) w[0].getScene().getRoot();
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return p.getContentText();
        });
    }

    /** Gives PROCEDI to the password dialog s and confirms. */
    static void procedi(Stage s) throws Exception {
        TestEnv.fx(() -> {
            DialogPane d = (DialogPane) s.getScene().getRoot();
            ((TextField) d.lookup(".text-field")).setText("PROCEDI");
            ((Button) d.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

    /** Types valore into the cell (column fx:id colonna, row riga) of an editable table: the column's edit commit. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void cella(TableView t, String colonna, int riga, Object valore) throws Exception {
        TestEnv.fx(() -> {
            // The column is matched by its fx:id, not by its header text. get() throws when no
            // column has that id.
            TableColumn c = (TableColumn) t.getColumns().stream().filter(x -> colonna.equals(((TableColumn) x).getId())).findFirst().get();
            // Firing the commit event on the column runs its edit-commit handler without opening a
            // cell editor.
            Event.fireEvent(c, new TableColumn.CellEditEvent(t, new TablePosition(t, riga, c), TableColumn.editCommitEvent(), valore));
            return null;
        });
    }
}
