package dranoro;

import javafx.application.Application;

/**
 * Start class of the launcher. With JavaFX on the class path the java launcher refuses a main
 * class that extends Application ("JavaFX runtime components are missing"), so this one, which
 * does not, launches Dranoro.
 */
public class Main {

    public static void main(String[] args) {
        // Launches Dranoro by class; JavaFX constructs it and calls start on its application
        // thread.
        Application.launch(Dranoro.class, args);
    }
}
