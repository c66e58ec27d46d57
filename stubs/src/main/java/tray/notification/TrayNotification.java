/*
 * Stand-in for tray.notification.TrayNotification (TrayNotification library, served by no
 * registry here): only the members vin.controller.ToastFXMessages calls. It shows a small
 * undecorated JavaFX window with the title and message and closes it after the duration.
 */
package tray.notification;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * Holds a type, title and message, then shows them in an undecorated, always-on-top 320x80 window
 * near the bottom-right of the primary screen, tinted by type, and closes it after the duration.
 * Calls from other threads are re-posted to the JavaFX thread.
 */
public class TrayNotification {

    private NotificationType type = NotificationType.INFORMATION;
    private String title = "";
    private String message = "";
    private Stage stage;

    public void setNotificationType(NotificationType type) {
        this.type = type == null ? NotificationType.INFORMATION : type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void showAndDismiss(Duration duration) {
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(() -> showAndDismiss(duration));
            return;
        }
        Label lblTitle = new Label(title);
        lblTitle.setStyle("-fx-font-weight: bold;");
        VBox box = new VBox(4, lblTitle, new Label(message));
        box.setPadding(new Insets(10));
        box.setStyle("-fx-border-color: gray; -fx-background-color: " + color() + ";");
        stage = new Stage(StageStyle.UNDECORATED);
        stage.setAlwaysOnTop(true);
        stage.setScene(new Scene(box, 320, 80));
        Rectangle2D screen = Screen.getPrimary().getVisualBounds();
        stage.setX(screen.getMaxX() - 330);
        stage.setY(screen.getMaxY() - 90);
        stage.show();
        PauseTransition pause = new PauseTransition(duration);
        pause.setOnFinished(e -> stage.close());
        pause.play();
    }

    private String color() {
        switch (type) {
            case ERROR: return "#f8d7da";
            case SUCCESS: return "#d4edda";
            case WARNING: return "#fff3cd";
            default: return "#d1ecf1";
        }
    }
}
