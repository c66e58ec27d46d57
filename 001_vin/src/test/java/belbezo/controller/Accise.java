package belbezo.controller;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.TestEnv;
import vin.Wbs;

/** The excise navigator in the tests: its view loaded for the client's globals (behind the licence
 *  check, as setTabsBelbezo puts it in a tab), its menus and buttons worked as a user does. Selecting
 *  the excise tab sets GLOBAL_ICQRF to the excise code and GLOBAL_MAGAZZINO to its Mexal warehouse:
 *  TestEnv.client(azienda, sotto_az, cod_accisa, "", utente) does the same (warehouse "1"). */
public final class Accise {

    private Accise() {
    }

    /** The navigator's view in a scene, no screen open (Wbs.openTabs emptied). */
    public static FXMLLoader navigatore() throws Exception {
        // openTabs is shared by every test, so it is cleared; otherwise an earlier test's tab
        // would count as open and get reselected instead of created.
        Wbs.openTabs.clear();
        FXMLLoader nav = TestEnv.load("/belbezo/view/NavigatorBelbezo.fxml");
        // A scene of fixed size lets CSS and layout run, which lookups and the hover menus need.
        TestEnv.fx(() -> new Scene(nav.getRoot(), 1400, 900));
        return nav;
    }

    /** Points at the toolbar button menu and clicks its entry voce (voce null: clicks the button
     *  itself); returns the selected tab, styled so that lookup("#id") reaches into it. */
    public static Tab apri(FXMLLoader nav, String menu, String voce) throws Exception {
        Tab tab = TestEnv.fx(() -> {
            Node b = (Node) nav.getNamespace().get(menu);
            // The menu's entries appear on hover: entering fills box_vis with them.
            TestEnv.mouse(b, MouseEvent.MOUSE_ENTERED);
            if (voce != null) {
                // The entries are the children of the VBox inside box_vis' ScrollPane, each found
                // by its id.
                VBox voci = (VBox) ((ScrollPane) ((AnchorPane) nav.getNamespace().get("box_vis")).getChildren().get(0)).getContent();
                b = voci.getChildren().stream().filter(x -> voce.equals(x.getId())).findFirst().get();
            }
            TestEnv.mouse(b, MouseEvent.MOUSE_CLICKED);
            ((Parent) nav.getRoot()).applyCss();
            return ((TabPane) nav.getNamespace().get("tabs")).getSelectionModel().getSelectedItem();
        });
        quieto();
        return tab;
    }

    /** A new navigator's tab of the entry voce of menu. */
    public static Tab apri(String menu, String voce) throws Exception {
        return apri(navigatore(), menu, voce);
    }

    /** Waits (at most 30 s) until cond, checked on the FX thread, holds. */
    public static void attendi(Callable<Boolean> cond) throws Exception {
        TestEnv.attendi(30, cond);
    }

    /** Waits until no work window (WorkIndicatorDialog) shows: the screen's background work and
     *  what it does when it ends are over. */
    public static void quieto() throws Exception {
        // A window counts as busy while it shows any node with the progress-indicator style that
        // is a ProgressIndicator.
        attendi(() -> Window.getWindows().stream().noneMatch(w -> w.isShowing()
                && w.getScene().getRoot().lookupAll(".progress-indicator").stream().anyMatch(n -> n instanceof ProgressIndicator)));
    }

    /** The button with this text inside root. */
    public static Button bottone(Node root, String testo) {
        // The first button with that text wins; none throws NoSuchElementException.
        return (Button) root.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).findFirst().get();
    }

    /** Presses the button with this text and waits for the work it starts. */
    public static void premi(Node root, String testo) throws Exception {
        TestEnv.fx(() -> {
            bottone(root, testo).fire();
            return null;
        });
        quieto();
    }

    /** Types testo into the text field of this fx:id. */
    public static void scrivi(Node root, String id, String testo) throws Exception {
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(root, id)).setText(testo);
            return null;
        });
    }

    /** Presses a button that asks for the password PROCEDI (TextInputDialog), gives it and waits
     *  for the work it starts. */
    public static void procedi(Node root, String testo) throws Exception {
        // opens returns the stage that the click shows, here the password dialog.
        Stage s = TestEnv.opens(() -> bottone(root, testo).fire());
        TestEnv.fx(() -> {
            DialogPane p = (DialogPane) s.getScene().getRoot();
            ((TextField) p.lookup(".text-field")).setText("PROCEDI");
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return null;
        });
        quieto();
    }

    /** Once the screen's work is over, selects row riga of the table t and presses the mouse on it clic times (2: a double click). */
    public static void scegli(TableView<?> t, int riga, int clic) throws Exception {
        quieto();
        TestEnv.fx(() -> {
            t.getSelectionModel().select(riga);
            // The row is selected first; the synthetic press at 0,0 with click count clic then
            // reaches the table's mouse handlers.
            Event.fireEvent(t, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, clic,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
        quieto();
    }

    /** The text of the message window (util.alertWindow) shown in root's stack pane. */
    public static String avviso(Node root) throws Exception {
        // All text areas under root joined in order; empty when there is none.
        return TestEnv.fx(() -> root.lookupAll(".text-area").stream().map(t -> ((TextArea) t).getText()).reduce("", String::concat));
    }

    /** The day of the e-AD of ead; its deposits fall a month before it and ten days after it. */
    public static final LocalDate SPED = LocalDate.of(2024, 3, 10);

    /** Company az, sub-company 1, excise code IT<az>: an e-AD shipped on SPED with excise 30 and two lines
     *  (100 L and 50 L of wine at 12 %), deposits of 1000 before it and 200 after it; the client set on it.
     *  Returns the e-AD's id. */
    public static String ead(String az) throws Exception {
        // The quoted values shared by every insert: company, sub-company 1 and excise code IT+az.
        String r = "'" + az + "','1','IT" + az + "'";
        // One script: @t keeps the header's LAST_INSERT_ID so both lines attach to it. For az TZZ
        // the ARC is 24ITTZZ0001 and the deposits fall on 2024-02-10 and 2024-03-20.
        TestEnv.sql("INSERT INTO a_testata_ie815 (azienda,sotto_az,cod_accisa,utente,arc,numero_localedraftdaa,data_operazione,tipo_doc,numero_doc,"
                + "data_doc,data_sped,ora_sped,dest_codiceidentificativo,dest_denominazione,dest_citta,importo_accisa) VALUES (" + r + ",'U" + az + "',"
                + "'24IT" + az + "0001','D" + az + "','" + SPED + "','EAD','N" + az + "','" + SPED + "','" + SPED + "','10:00:00','IT00DEST','Cliente "
                + az + "','Roma',30);"
                + " SET @t=LAST_INSERT_ID();"
                + " INSERT INTO a_corpo_ie815 (id_testata,progressivo,codice,codice_prodotto,cpa,codice_nc,taric,cadd,quantita,grado_alcolico,capacita,"
                + "nr_bottiglie,tipo_stoccaggio) VALUES (@t,1,'VINO1','W200','W200','22042','0','X001',100,12,0.75,133,'S'),"
                + " (@t,2,'VINO2','W200','W200','22042','0','X001',50,12,0.75,66,'S');"
                + " INSERT INTO a_belbezo_cauzioni (azienda,sotto_az,cod_accisa,tipo_cauzione,importo,data_cauzione) VALUES"
                + " (" + r + ",'VERSATO',1000,'" + SPED.minusMonths(1) + "'), (" + r + ",'VERSATO',200,'" + SPED.plusDays(10) + "')");
        TestEnv.client(az, "1", "IT" + az, "", "TEST" + az);
        // The id is read by company alone, so each test must use a company of its own.
        return TestEnv.query("SELECT id FROM a_testata_ie815 WHERE azienda='" + az + "'").get(0).get("id").toString();
    }

    /** Fires a button that opens its window after a work window; returns the root of the window (shown,
     *  at most 30 s) holding a node with the fx:id id. */
    public static Parent finestra(Button b, String id) throws Exception {
        TestEnv.fx(() -> {
            b.fire();
            return null;
        });
        // One-element holder so the wait's lambda can hand out the window it found.
        Window[] w = new Window[1];
        attendi(() -> (w[0] = Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene().getRoot().lookup("#" + id) != null)
                .findFirst().orElse(null)) != null);
        return TestEnv.fx(() -> {
            w[0].getScene().getRoot().applyCss();
            return w[0].getScene().getRoot();
        });
    }

    /** Runs press (on the FX thread) and returns the lines of the report it makes land in temp/. */
    public static List<String> report(Callable<?> press) throws Exception {
        File temp = new File("temp");
        // Files already there are excluded, so an older report is never taken for the new one.
        List<File> prima = Arrays.asList(temp.listFiles());
        TestEnv.fx(press);
        File[] f = new File[1];
        attendi(() -> (f[0] = Arrays.stream(temp.listFiles()).filter(x -> !prima.contains(x) && x.getName().startsWith("report")
                && completo(x)).findFirst().orElse(null)) != null);
        return Files.readAllLines(f[0].toPath());
    }

    /** A report file is whole once its last page has ended (a blank line). */
    static boolean completo(File f) {
        try {
            // A file without its final blank line is still being written; a read error counts the
            // same.
            return Files.readString(f.toPath()).endsWith("\n\n");
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
