package vin.controller;

import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.TestEnv;

/** The register navigator's toolbar screens as their tests work them; the
 *  buttons, windows and waits they share with the registry tests are in Registri. */
final class Barra {

    private Barra() {
    }

    /** Loads the register navigator for the client's globals, clicks its toolbar button (fx:id)
     *  and returns the content of the tab it opened. */
    static Parent apri(String bottone) throws Exception {
        FXMLLoader nav = TestEnv.load("/vin/view/NavigatorICQRF.fxml");
        return TestEnv.fx(() -> {
            // The root gets a Scene before the click so that applyCss below can style it and
            // style-class lookups in the opened tab find their nodes.
            new Scene(nav.getRoot(), 1400, 900);
            TestEnv.mouse((Node) nav.getNamespace().get(bottone), MouseEvent.MOUSE_CLICKED);
            Parent v = (Parent) ((NavigatorICQRFController) nav.getController()).tabs.getSelectionModel().getSelectedItem().getContent();
            ((Parent) nav.getRoot()).applyCss();
            return v;
        });
    }

    /** In the TEST/REALE dialog (JFXDialog) opened last in the screen: picks the entry starting with
     *  voce and presses its OK, without waiting (OK may open a modal window). A dialog closed
     *  before may still be in the screen while it fades, so the last combo and OK are the ones. */
    static void scegli(Parent v, String voce) throws Exception {
        TestEnv.fx(() -> {
            v.applyCss();
            @SuppressWarnings("unchecked")
            ComboBox<String> c = (ComboBox<String>) v.lookupAll(".combo-box").stream()
                    .filter(x -> ((ComboBox<?>) x).getItems().stream().anyMatch(s -> String.valueOf(s).startsWith(voce))).reduce((a, b) -> b).get();
            c.getSelectionModel().select(c.getItems().stream().filter(s -> s.startsWith(voce)).findFirst().get());
            ButtonBase ok = (ButtonBase) v.lookupAll(".button").stream().filter(b -> "OK".equals(((ButtonBase) b).getText())).reduce((a, b) -> b).get();
            // OK is queued rather than fired here, so this call returns before a modal window it
            // opens can block the FX thread.
            Platform.runLater(ok::fire);
            return null;
        });
    }

    /** The window showing a node with this fx:id, once it shows (at most 30 s). */
    static Stage finestra(String id) throws Exception {
        // The one-slot array lets the wait condition hand out the window it found.
        Stage[] w = new Stage[1];
        // Windows without a scene are skipped. Each root is styled before the lookup so nodes
        // inside skins can be found.
        Registri.attendi(() -> (w[0] = (Stage) Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene() != null)
                .peek(x -> x.getScene().getRoot().applyCss()).filter(x -> x.getScene().getRoot().lookup("#" + id) != null)
                .findFirst().orElse(null)) != null);
        return w[0];
    }

    /** The texts of the labels and texts inside root (its dialogs' too). */
    static List<String> testi(Parent root) {
        // applyCss builds the skins, so labels inside controls and dialogs are reached by
        // lookupAll.
        root.applyCss();
        return root.lookupAll("*").stream().filter(n -> n instanceof Labeled || n instanceof Text)
                .map(n -> n instanceof Text ? ((Text) n).getText() : ((Labeled) n).getText()).collect(Collectors.toList());
    }
}
