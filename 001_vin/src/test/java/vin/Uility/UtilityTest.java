/*
 * Checks that Utility.alertWindowConferma, called on the FX thread against the StackPane of a
 * window that is showing, answers true once PROCEDI is typed into its text field and its OK button
 * is fired.
 */
package vin.Uility;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** Dialogs of Utility shown inside a window. */
class UtilityTest {

    /** alertWindowConferma answers once the user has typed PROCEDI and pressed OK. */
    @Test
    void confermaConProcediEOk() throws Exception {
        StackPane stack = TestEnv.fx(() -> {
            StackPane s = new StackPane();
            Stage w = new Stage();
            w.setScene(new Scene(s, 400, 300));
            w.show();
            return s;
        });
        Utility util = new Utility();
        CompletableFuture<Boolean> risposta = new CompletableFuture<>();
        // The call goes through runLater without waiting, because its answer exists only after the
        // dialog is filled in; the future carries that answer back to the test thread.
        Platform.runLater(() -> risposta.complete(util.alertWindowConferma(stack, "ELIMINARE?")));
        // Waiting for the dialog's text field keeps the next step from looking up a node that is
        // not yet in the stack and getting null.
        TestEnv.attendi(10, () -> stack.lookup(".jfx-text-field") != null);
        TestEnv.fx(() -> {
            ((JFXTextField) stack.lookup(".jfx-text-field")).setText("PROCEDI");
            stack.lookupAll(".jfx-button").stream().map(b -> (JFXButton) b).filter(b -> "OK".equals(b.getText())).findFirst().get().fire();
            return null;
        });
        assertTrue(risposta.get(10, TimeUnit.SECONDS));
        // Closing the window keeps it from staying open for later tests; TestEnv turned implicit
        // exit off, so closing it does not stop the FX toolkit.
        TestEnv.fx(() -> {
            ((Stage) stack.getScene().getWindow()).close();
            return null;
        });
    }
}
