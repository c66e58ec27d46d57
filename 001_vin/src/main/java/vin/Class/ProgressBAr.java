package vin.Class;

import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import vin.Wbs;

/**
 * Progress window of the Import button of the TabAUCO, TabCASD and TabUSSD screens. Which import
 * it ran is in no source file, so it only shows the window (a plain stand-in, named in the README).
 */
public class ProgressBAr {

    public void start(Stage primaryStage) {
        // No progress is ever set, so the bar stays indeterminate and animates on its own.
        ProgressBar progressBar = new ProgressBar();
        primaryStage.setTitle("IMPORT " + Wbs.labelAziendale);
        primaryStage.setScene(new Scene(new StackPane(progressBar), 300, 80));
        // initModality works only before the stage is first shown, so each call to start needs a
        // fresh Stage.
        primaryStage.initModality(Modality.APPLICATION_MODAL);
        primaryStage.setResizable(false);
        primaryStage.show();
    }
}
