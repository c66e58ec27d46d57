/*
 * Drives a progress indicator and a label from a timed background Task. initialize creates a
 * CopyTask and binds the indicator's progress and the label's text to it. start runs the task on a
 * new thread, and stop cancels it and clears the indicator. setSizeTask must be called before
 * start because the task reads size as its number of steps.
 */
package vin.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

public class ProgressBarr2_0Controller implements Initializable {

    @FXML
    public ProgressIndicator pi;

    public SimpleDoubleProperty prop = new SimpleDoubleProperty(0.0);
    public CopyTask copyTask;

    /**
     * With 0, the task's loop does not run and it finishes at once without updating progress.
     */
    int size = 0;

    @FXML
    Label label;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            pi.setProgress(0.0);
            copyTask = new CopyTask();
            pi.progressProperty().unbind();
            pi.progressProperty().bind(copyTask.progressProperty());

            label.textProperty().unbind();
            label.textProperty().bind(copyTask.messageProperty());

            copyTask.messageProperty().addListener(new ChangeListener<String>() {
                public void changed(ObservableValue<? extends String> observable,
                        String oldValue, String newValue) {
                    System.out.println(newValue);
                }
            });

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public void start() {
        new Thread(copyTask).start();
    }

    public void stop() {
        copyTask.cancel(true);
        // The progress property is unbound first because JavaFX refuses to set a value on a bound
        // property.
        pi.progressProperty().unbind();
        pi.setProgress(0);

        System.out.println("cancelled.");
    }

    public void setSizeTask(int size) {
        this.size = size;
    }

    public class CopyTask extends Task {

        @Override
        protected Object call() throws Exception {
            // Each step sleeps one second and then reports (i+1)/size, e.g. with size 4 the
            // progress goes 0.25, 0.5, 0.75, 1.0.
            for (int i = 0; i < size; i++) {
                Thread.sleep(1000);
                updateMessage("2000 milliseconds");
                updateProgress(i + 1, size);
            }

            return true;
        }

    }

}
