package vin.Class;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * "Please wait" dialog for a long piece of work. exec shows a small modal window over the owner
 * with a spinning indicator and the given text, runs the work on a background thread, then closes
 * the window and passes the work's result to the end notifications on the FX thread.
 *
 * The work and the notifications share labelWord: the work leaves its message or error text
 * there (it starts empty) and the notifications read it.
 */
public class WorkIndicatorDialog<P> {

    /**
     * Called on the FX thread with the result of the work once it has ended.
     */
    public interface TaskEndNotification<R> {
        void taskEnd(R result);
    }

    /**
     * The work writes this on its own thread, and the notifications read it on the FX thread after
     * the work has ended.
     */
    public String labelWord = "";

    private final Stage dialog;
    private final List<TaskEndNotification<Integer>> notifications = new ArrayList<>();

    public WorkIndicatorDialog(Window owner, String label) {
        // UNDECORATED gives no title bar and no close button; the window closes only through
        // exec's handlers.
        dialog = new Stage(StageStyle.UNDECORATED);
        dialog.initOwner(owner);
        // WINDOW_MODAL blocks input to the owner only; other windows stay usable.
        dialog.initModality(Modality.WINDOW_MODAL);
        VBox box = new VBox(10, new ProgressIndicator(), new Label(label));
        box.setAlignment(Pos.CENTER);
        box.setPadding(new Insets(20));
        dialog.setScene(new Scene(box));
    }

    public void addTaskEndNotification(TaskEndNotification<Integer> notification) {
        // A notification added after the task has succeeded is not called.
        notifications.add(notification);
    }

    /**
     * Runs func(parameter) off the FX thread while the window is shown. If the work throws, the
     * window closes, the error is logged and no notification is called.
     */
    public void exec(P parameter, ToIntFunction<P> func) {
        Task<Integer> task = new Task<Integer>() {
            @Override
            protected Integer call() {
                // This runs on the background thread, so func must not touch JavaFX nodes.
                return func.applyAsInt(parameter);
            }
        };
        task.setOnSucceeded(e -> {
            // The window closes before the notifications run; they are called in the order they
            // were added.
            dialog.close();
            for (TaskEndNotification<Integer> notification : notifications) {
                notification.taskEnd(task.getValue());
            }
        });
        task.setOnFailed(e -> {
            dialog.close();
            Logger.getLogger(WorkIndicatorDialog.class.getName()).log(Level.SEVERE, null, task.getException());
        });
        // show does not wait, and the handlers run later on the FX thread, so the window is up
        // even when the work is quick.
        dialog.show();
        Thread thread = new Thread(task);
        // A daemon thread does not keep the JVM alive if the application exits before the work
        // ends.
        thread.setDaemon(true);
        thread.start();
    }
}
