/*
 * Starts ProgressImportDBEsterno on a new Stage, waits for the alert it raises, reads and closes
 * it, then checks that the progress window is still showing.
 */
package vin.Class;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** Import DB esterno (module DBEXT, after the password PROCEDI): the window that runs ImportTabelleEsterne. */
class ProgressImportDBEsternoTest {

    @Test
    void importDBEsternoMostraLaRisposta() throws Exception {
        TestEnv.client("TT5", "1", "IT005", "", "TESTER");
        // A Stage can only be created on the FX thread.
        Stage stage = TestEnv.fx(Stage::new);
        // Not awaited, so the test can poll the window list while start works; checked exceptions
        // are wrapped because a Runnable cannot throw them.
        Platform.runLater(() -> {
            try {
                new ProgressImportDBEsterno().start(stage);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // the stand-in has no external database: its answer comes back as the error alert
        Window alert = null;
        // Polls up to 300 times at 100 ms; if no dialog shows, alert stays null and the read below
        // fails.
        for (int i = 0; alert == null && i < 300; i++) {
            Thread.sleep(100);
            alert = TestEnv.fx(() -> Window.getWindows().stream()
                    .filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane).findFirst().orElse(null));
        }
        // An effectively final copy that the lambda can capture.
        Window a = alert;
        assertEquals("ERRORE #ERR:no external database here (stand-in server): nothing imported", TestEnv.fx(() -> {
            DialogPane p = (DialogPane) a.getScene().getRoot();
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            // Title and content joined by a space, for example "ERRORE" plus the "#ERR:..." text.
            return ((Stage) a).getTitle() + " " + p.getContentText();
        }));
        // the progress window stays open on an error
        assertEquals("true Import Import in corso....", TestEnv.fx(() -> {
            String s = stage.isShowing() + " " + ((Label) stage.getScene().lookup("#label_title")).getText()
                    + " " + ((Label) stage.getScene().lookup("#label_text")).getText();
            // Closed here so the window does not stay open after the test.
            stage.close();
            return s;
        }));
    }
}
