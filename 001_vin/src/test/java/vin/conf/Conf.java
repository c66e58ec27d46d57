package vin.conf;

import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import vin.TestEnv;

/** The Conferimenti screens loaded as the navigator loads them, and their dialogs worked as a user does. */
final class Conf {

    /** Loads the view at path into a tab of a tab pane, as the navigator does, in one FX step (its
     *  controller's start-up work looks for the scene). */
    static FXMLLoader apri(String path) throws Exception {
        return TestEnv.fx(() -> {
            FXMLLoader l = new FXMLLoader(Conf.class.getResource(path));
            Parent root = l.load();
            new Scene(new TabPane(new Tab("", root)), 1400, 900).getRoot().applyCss();
            return l;
        });
    }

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

    /** Fires the button with this text inside root. */
    static void premi(Node root, String testo) throws Exception {
        TestEnv.fx(() -> {
            bottone(root, testo).fire();
            return null;
        });
    }

    /** Selects the row of the table that matches and double-clicks the table (the pickers' choice). */
    static <T> void scegli(TableView<T> t, java.util.function.Predicate<T> riga) throws Exception {
        attendi(() -> t.getItems().stream().anyMatch(riga));
        TestEnv.fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(riga).findFirst().get());
            Event.fireEvent(t, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
    }

    /** Gives the password PROCEDI to the confirmation (TextInputDialog) that code opens. */
    static void procedi(Runnable code) throws Exception {
        Stage s = TestEnv.opens(code);
        TestEnv.fx(() -> {
            DialogPane p = (DialogPane) s.getScene().getRoot();
            ((TextField) p.lookup(".text-field")).setText("PROCEDI");
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

    static void testo(Node root, String id, String testo) throws Exception {
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(root, id)).setText(testo);
            return null;
        });
    }
}
