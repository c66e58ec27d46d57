/*
 * Opens the register navigator for company TT8 and fires its Info button. The test then reads the
 * TextArea of the dialog added as the StackPane root's last child. The text must list Wbs.VERSION
 * and Sk1Srv.RELEASE on separate lines, each ending in a newline.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

import sk1srv.Sk1Srv;
import vin.TestEnv;
import vin.Wbs;

/** The register navigator's Info button: program version and the server's database version. */
class NavigatorICQRFControllerTest {

    @Test
    void infoMostraLaVersioneDB() throws Exception {
        TestEnv.client("TT8", "1", "IT008", "", "TESTER");
        FXMLLoader nav = TestEnv.load("/vin/view/NavigatorICQRF.fxml");
        assertEquals("Versione Programma: " + Wbs.VERSION + "\nVersione DB: " + Sk1Srv.RELEASE + "\n", TestEnv.fx(() -> {
            StackPane root = nav.getRoot();
            // The root gets a Scene before the button fires, so the dialog can attach to it.
            new Scene(root, 1400, 900);
            ((Button) nav.getNamespace().get("btn_info")).fire();
            List<Node> n = ClientStartTest.nodes(root.getChildren().get(root.getChildren().size() - 1));
            return n.stream().filter(c -> c instanceof TextArea).map(c -> ((TextArea) c).getText()).findFirst().get();
        }));
    }
}
