/*
 * Starts the full client through Wbs.start, passing a program argument array on a fresh stage. It
 * checks the main window with its HOME and company tabs, the refusal of an unknown user, and the
 * error and exit when nothing answers on the port. It also covers the register selector, the
 * register navigator's hover menus and both ways of leaving. System.exit is caught through TestEnv
 * so an exit can be asserted as the message "exit <status>". The helpers nodes, dialog and button
 * walk the scene graph to reach JFoenix dialogs, which live as the last children of the window's
 * StackPane.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.sun.javafx.application.ParametersImpl;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizioneComboBox;
import vin.TestEnv;
import vin.Wbs;

/** The client's start (vin.Wbs with its 9 arguments) against the stand-in server, and the register navigator. */
class ClientStartTest {

    /** User CLIENTE: company CST(1) with two ICQRF registers and no licence rows. */
    @BeforeAll
    static void utente() throws Exception {
        // Session variables @u and @c carry each generated id to the following inserts of the same
        // string. Both registers are linked to the user's company configuration, and the CASD row
        // in gen_modulinv is what removes that operation from the menu later.
        TestEnv.sql("INSERT INTO gen_utenti (username) VALUES ('CLIENTE'); SET @u=LAST_INSERT_ID();"
                + " INSERT INTO gen_utenti_conf (id_utente,azienda,sotto_az) VALUES (@u,'CST','1'); SET @c=LAST_INSERT_ID();"
                + " INSERT INTO gen_t_icqrf_mxmag (azienda,sotto_az,icqrf,descrizione,mx_nmag) VALUES ('CST','1','IT100','Cantina',7);"
                + " INSERT INTO gen_icqrf_conf (id_genutenticonf,id_genicqrf) VALUES (@c,LAST_INSERT_ID());"
                + " INSERT INTO gen_t_icqrf_mxmag (azienda,sotto_az,icqrf,descrizione,mx_nmag) VALUES ('CST','1','IT200','Deposito',8);"
                + " INSERT INTO gen_icqrf_conf (id_genutenticonf,id_genicqrf) VALUES (@c,LAST_INSERT_ID());"
                + " INSERT INTO gen_modulinv (id_genutente,codice) VALUES (@u,'CASD')");
    }

    /** Runs Wbs.start on a new stage with these program arguments (as `vin.Main <args>` would). */
    static Stage start(String utente, int port) throws Exception {
        return TestEnv.fx(() -> {
            Wbs wbs = new Wbs();
            // registerParameters ties the array to this instance so getParameters inside start
            // returns it; the port goes in sixth position and the user name last.
            ParametersImpl.registerParameters(wbs, new ParametersImpl(new String[] {
                "CST", "1", "IT100", "#@", "localhost", "" + port, "7", "DX", "#@" + utente}));
            Stage stage = new Stage();
            wbs.start(stage);
            return stage;
        });
    }

    static List<Node> nodes(Node n) {
        // Pre-order walk: the node first, then each child's subtree, in child order.
        List<Node> all = new ArrayList<>(List.of(n));
        if (n instanceof Parent) {
            ((Parent) n).getChildrenUnmodifiable().forEach(c -> all.addAll(nodes(c)));
        }
        return all;
    }

    static String texts(Node n) {
        // Joined with | so a whole dialog's text can be checked with contains.
        return nodes(n).stream().filter(c -> c instanceof Text).map(c -> ((Text) c).getText()).collect(Collectors.joining("|"));
    }

    /** The dialog opened last in the main window's StackPane. */
    static JFXDialog dialog(Stage stage) {
        List<Node> c = ((StackPane) stage.getScene().getRoot()).getChildren();
        // The last child is the dialog opened most recently; the cast fails if no dialog is open.
        return (JFXDialog) c.get(c.size() - 1);
    }

    static JFXButton button(Node in, String text) {
        return (JFXButton) nodes(in).stream().filter(c -> c instanceof JFXButton && text.equals(((JFXButton) c).getText())).findFirst().get();
    }

    /** The entries of the hover menu the navigator shows in box_vis. */
    static List<Node> menu(FXMLLoader nav) {
        return ((VBox) ((ScrollPane) ((AnchorPane) nav.getNamespace().get("box_vis")).getChildren().get(0)).getContent()).getChildren();
    }

    /** The menu entries as "id=label". */
    static List<String> voci(FXMLLoader nav) {
        return menu(nav).stream().map(b -> b.getId() + "=" + ((JFXButton) b).getText()).collect(Collectors.toList());
    }

    /** Runs code with System.exit turned into an Error "exit <status>"; returns that message. */
    static String exit(Runnable code) {
        // allowExit in finally restores exiting even when code throws; any Error, not only the
        // exit one, comes back as its message, and normal completion yields "no exit".
        TestEnv.catchExit();
        try {
            code.run();
            return "no exit";
        } catch (Error e) {
            return e.getMessage();
        } finally {
            TestEnv.allowExit();
        }
    }

    static TabPane registri(Stage stage) {
        // Tab 0 is HOME and tab 1 the company; its AnchorPane's first child is the inner pane of
        // register tabs.
        Tab azienda = ((TabPane) stage.getScene().lookup("#tabs_navigator")).getTabs().get(1);
        return (TabPane) ((AnchorPane) azienda.getContent()).getChildren().get(0);
    }

    @Test
    void finestraPrincipaleConHomeEAzienda() throws Exception {
        // The user name is passed lower-case, yet the window opens for the seeded CLIENTE.
        Stage stage = start("cliente", TestEnv.PORT);
        TestEnv.fx(() -> {
            assertTrue(stage.isShowing());
            assertEquals("WineBusinessSolution", stage.getTitle());
            TabPane tabs = (TabPane) stage.getScene().lookup("#tabs_navigator");
            assertEquals("HOME CST(1)", tabs.getTabs().stream().map(Tab::getText).collect(Collectors.joining(" ")));
            assertTrue(tabs.getTabs().get(0).getContent().lookup("#scroller") instanceof ScrollPane);  // news.fxml
            assertEquals("CST-1", tabs.getTabs().get(1).getId());
            // the inner tabs: the blank first one, then each register, without a licence row: expired
            assertEquals("[nullo, IT100-7, IT200-8]", registri(stage).getTabs().stream().map(Tab::getId).collect(Collectors.toList()).toString());
            assertEquals("LICENZA SCADUTA ICQRF - IT100-7", ((Text) registri(stage).getTabs().get(1).getContent()).getText());
            assertEquals("Cantina ( IT100-7 )", registri(stage).getTabs().get(1).getText());
            stage.close();
            return null;
        });
    }

    @Test
    void utenteNonAbilitatoEServerAssente() throws Exception {
        Stage stage = start("NESSUNO", TestEnv.PORT);
        assertEquals("exit 0", TestEnv.fx(() -> {
            // NESSUNO has no gen_utenti row, so start shows the refusal dialog, whose OK ends the
            // program with status 0.
            assertTrue(texts(dialog(stage)).contains("UTENTE non abilitato"));
            return exit(() -> button(dialog(stage), "OK").fire());
        }));
        TestEnv.fx(() -> {
            stage.close();
            return null;
        });

        // nothing listens on the port: the Swing message, then the exit
        int port;
        // Port 0 lets the system pick a free port; the socket closes at the end of the block, so
        // nothing listens there afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        CompletableFuture<String> started = new CompletableFuture<>();
        // Started with runLater rather than TestEnv.fx, since the Swing message holds start until
        // answered and this thread must stay free to find and answer it.
        Platform.runLater(() -> started.complete(exit(() -> {
            try {
                start("CLIENTE", port);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        })));
        JOptionPane pane = null;
        // Polls up to 100 times at 100 ms, about 10 seconds, for a showing JDialog.
        for (int i = 0; pane == null && i < 100; i++) {
            Thread.sleep(100);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                }
            }
        }
        assertTrue(pane.getMessage().toString().startsWith("Errore sulla comunicazione con il server."));
        JOptionPane ok = pane;
        // Setting the value on the Swing thread closes the message; start then exits, completing
        // the future with "exit 0".
        SwingUtilities.invokeLater(() -> ok.setValue(JOptionPane.OK_OPTION));
        assertEquals("exit 0", started.get(30, TimeUnit.SECONDS));
    }

    @Test
    void selettoreRegistri() throws Exception {
        Stage stage = start("CLIENTE", TestEnv.PORT);
        // the selector on the company tab lists its registers; the chosen one is shown
        assertEquals("[IT100-7, IT200-8]", TestEnv.fx(() -> {
            ((TabPane) stage.getScene().lookup("#tabs_navigator")).getSelectionModel().select(1);
            ((Button) ((HBox) stage.getScene().lookup("#hbox_selector")).getChildren().get(0)).fire();
            // The selector dialog's list holds both registers in their seeded order.
            return lista(stage).getItems().stream().map(CodiceDescrizioneComboBox::getCodice).collect(Collectors.toList()).toString();
        }));
        assertEquals("IT200-8", TestEnv.fx(() -> {
            lista(stage).getSelectionModel().select(1);
            button(dialog(stage), "OK").fire();
            // Choosing the second entry and OK selects the tab already open for IT200-8.
            return registri(stage).getSelectionModel().getSelectedItem().getId();
        }));
        // a register whose tab is not open gets a new tab (closable; expired without a licence row)
        Tab nuovo = TestEnv.fx(() -> {
            // Removing tab 2 (IT200-8) makes the next choice of that register build a new tab.
            registri(stage).getTabs().remove(2);
            ((Button) ((HBox) stage.getScene().lookup("#hbox_selector")).getChildren().get(0)).fire();
            lista(stage).getSelectionModel().select(1);
            button(dialog(stage), "OK").fire();
            return registri(stage).getSelectionModel().getSelectedItem();
        });
        assertEquals("IT200-8 Deposito ( IT200-8 ) true LICENZA SCADUTA ICQRF - IT200-8",
                nuovo.getId() + " " + nuovo.getText() + " " + nuovo.isClosable() + " " + ((Text) nuovo.getContent()).getText());
        // opening a register seeds its defaults in the background, among them the @VASOWBS@ vessel
        List<?> vaso = List.of();
        // Seeding runs in the background, so the query is repeated for up to 10 seconds.
        for (int i = 0; vaso.isEmpty() && i < 100; i++) {
            Thread.sleep(100);
            vaso = TestEnv.sql("SELECT id FROM gen_vasi_vinari_ana WHERE azienda='CST' AND icqrf='IT200' AND codice_vaso='@VASOWBS@'");
        }
        assertFalse(vaso.isEmpty());
        TestEnv.fx(() -> {
            stage.close();
            return null;
        });
    }

    static ListView<CodiceDescrizioneComboBox> lista(Stage stage) {
        // The first ListView found in the dialog opened last.
        return (ListView<CodiceDescrizioneComboBox>) nodes(dialog(stage)).stream().filter(n -> n instanceof ListView).findFirst().get();
    }

    @Test
    void menuDelNavigatoreRegistro() throws Exception {
        TestEnv.client("CST", "1", "IT100", "", "CLIENTE");
        FXMLLoader nav = TestEnv.load("/vin/view/NavigatorICQRF.fxml");
        TestEnv.fx(() -> {
            // Operations: the codes of gen_t_oper_sian less the user's gen_modulinv ones (CASD)
            TestEnv.mouse((Node) nav.getNamespace().get("btn_operazioni"), MouseEvent.MOUSE_ENTERED);
            List<String> oper = voci(nav);
            // 37 operation entries are listed, AARD first.
            assertEquals(37, oper.size());
            assertEquals("AARD=AARD - ", oper.get(0));
            assertFalse(oper.contains("CASD=CASD - "));
            // Registries: the fixed list; an entry opens its screen in a tab of the navigator
            TestEnv.mouse((Node) nav.getNamespace().get("btn_anagrafiche"), MouseEvent.MOUSE_ENTERED);
            assertEquals("[SoggettiTrasp=ANAGRAFICA SOGG./TRASP., Prodotti=ANAGRAFICA PRODOTTI, VasiVinari=ANAGRAFICA VASI VINARI, "
                    + "Vigneti=ANAGRAFICA VIGNETI, EnteCertificatore=ANAGRAFICA ENTE CERTIFICATORE, Indirizzi=ANAGRAFICA INDIRIZZI]", voci(nav).toString());
            // Entry 1 is Prodotti; clicking it opens ANAGRAFICA PRODOTTI as the navigator's first
            // tab, whose id ends with the fxml file name.
            TestEnv.mouse(menu(nav).get(1), MouseEvent.MOUSE_CLICKED);
            TabPane tabs = ((NavigatorICQRFController) nav.getController()).tabs;
            assertEquals("ANAGRAFICA PRODOTTI CST1IT1001AnagProdotti.fxml", tabs.getTabs().get(0).getText() + " " + tabs.getTabs().get(0).getId());
            return null;
        });
    }

    @Test
    void uscitaEChiusura() throws Exception {
        Stage stage = start("CLIENTE", TestEnv.PORT);
        TestEnv.fx(() -> {
            ((Button) stage.getScene().lookup("#btn_close")).fire();
            // btn_close asks for confirmation; its OK closes the stage.
            assertTrue(texts(dialog(stage)).contains("Confermi l'uscita dal programma ?"));
            button(dialog(stage), "OK").fire();
            assertFalse(stage.isShowing());
            return null;
        });
        // closing the window empties the user's temporary import table
        TestEnv.sql("CREATE TABLE belbezo_t_tmp_importdoc_CLIENTE (utente VARCHAR(100)); INSERT INTO belbezo_t_tmp_importdoc_CLIENTE VALUES ('CLIENTE')");
        // A second start after creating the user's temporary import table, to see the close
        // request empty it.
        Stage second = start("CLIENTE", TestEnv.PORT);
        TestEnv.fx(() -> {
            // Firing WINDOW_CLOSE_REQUEST runs the stage's close-request handling without a real
            // click; the stage ends hidden.
            second.fireEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSE_REQUEST));
            assertFalse(second.isShowing());
            return null;
        });
        // The table still exists but holds no rows after closing.
        assertEquals(List.of(), TestEnv.sql("SELECT azienda FROM belbezo_t_tmp_importdoc_CLIENTE"));
    }
}
