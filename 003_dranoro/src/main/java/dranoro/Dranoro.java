/*
 * Loads FXMLDocument.fxml from this class's package as the root of a new scene, titles the stage
 * WBS and shows it.
 */
package dranoro;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the login launcher.
 */
public class Dranoro extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        Parent root = FXMLLoader.load(getClass().getResource("FXMLDocument.fxml"));
        stage.setTitle("WBS");
        stage.setScene(new Scene(root));
        stage.show();
    }
}
