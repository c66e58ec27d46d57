package vin;

import javafx.application.Application;

/**
 * Start class of the client. With JavaFX on the class path the java launcher refuses a main
 * class that extends Application ("JavaFX runtime components are missing"), so this one, which
 * does not, launches Wbs with the same arguments.
 */
public class Main {

    public static void main(String[] args) {
        // launch returns only after the JavaFX application has exited.
        Application.launch(Wbs.class, args);
    }
}
