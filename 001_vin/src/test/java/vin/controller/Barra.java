package vin.controller;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.TestEnv;

/** The register navigator's toolbar screens (JOBS.md section 3) as the toolbar tests work them. */
final class Barra {

    private Barra() {
    }

    /** Loads the register navigator for the client's globals, clicks its toolbar button (fx:id)
     *  and returns the content of the tab it opened. */
    static Parent apri(String bottone) throws Exception {
        FXMLLoader nav = TestEnv.load("/vin/view/NavigatorICQRF.fxml");
        return TestEnv.fx(() -> {
            new Scene(nav.getRoot(), 1400, 900);
            TestEnv.mouse((Node) nav.getNamespace().get(bottone), MouseEvent.MOUSE_CLICKED);
            Parent v = (Parent) ((NavigatorICQRFController) nav.getController()).tabs.getSelectionModel().getSelectedItem().getContent();
            ((Parent) nav.getRoot()).applyCss();
            return v;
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

    /** The button showing this text inside root (the last one: a closing dialog may still show its own). */
    static Button bottone(Node root, String testo) {
        return (Button) root.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).reduce((a, b) -> b).get();
    }

    /** The texts of the labels inside root (its dialogs' too). */
    static List<String> testi(Parent root) {
        root.applyCss();
        return root.lookupAll(".label").stream().map(l -> ((Labeled) l).getText()).collect(Collectors.toList());
    }

    /** In the screen's TEST/REALE dialog (a JFXDialog of combo and OK, the last one opened): picks the entry starting with voce. */
    static void scegli(Node v, String voce) throws Exception {
        TestEnv.fx(() -> {
            v.applyCss();
            @SuppressWarnings("unchecked")
            ComboBox<String> c = (ComboBox<String>) v.lookupAll(".combo-box").stream()
                    .filter(x -> ((ComboBox<?>) x).getItems().stream().anyMatch(s -> String.valueOf(s).startsWith(voce))).reduce((a, b) -> b).get();
            c.getSelectionModel().select(c.getItems().stream().filter(s -> s.startsWith(voce)).findFirst().get());
            return null;
        });
    }

    /** Ticks a check-box column of a table (the column's edit commit) in the rows given. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void spunta(TableView t, String colonna, int... righe) throws Exception {
        TestEnv.fx(() -> {
            TableColumn c = (TableColumn) t.getColumns().stream().filter(x -> colonna.equals(((TableColumn) x).getId())).findFirst().get();
            for (int r : righe) {
                Event.fireEvent(c, new TableColumn.CellEditEvent(t, new TablePosition(t, r, c), TableColumn.editCommitEvent(), true));
            }
            return null;
        });
    }

    /** Runs code that opens a window (showAndWait) without waiting for it; returns that window once it
     *  shows a node with this fx:id (at most 30 s). */
    static Stage finestra(Runnable code, String id) throws Exception {
        Platform.runLater(code);
        Stage[] w = new Stage[1];
        attendi(() -> (w[0] = (Stage) Window.getWindows().stream().filter(x -> x.isShowing()).peek(x -> x.getScene().getRoot().applyCss())
                .filter(x -> x.getScene().getRoot().lookup("#" + id) != null).findFirst().orElse(null)) != null);
        return w[0];
    }

    /** Answers a TextInputDialog window with PROCEDI. */
    static void procedi(Stage s) throws Exception {
        TestEnv.fx(() -> {
            DialogPane p = (DialogPane) s.getScene().getRoot();
            ((TextField) p.lookup(".text-field")).setText("PROCEDI");
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }
}
