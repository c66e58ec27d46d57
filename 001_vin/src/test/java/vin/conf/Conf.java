package vin.conf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import vin.Class.ColumnTableCodiceDescrizione;
import vin.TestEnv;

/** The Conferimenti screens loaded as the navigator loads them, and their dialogs worked as a user does. */
public final class Conf {

    /** Loads the view at path into a tab of a tab pane, as the navigator does, in one FX step (its
     *  controller's start-up work looks for the scene). */
    public static FXMLLoader apri(String path) throws Exception {
        return TestEnv.fx(() -> {
            FXMLLoader l = new FXMLLoader(Conf.class.getResource(path));
            Parent root = l.load();
            // The root is wrapped in a Tab of a TabPane, as the navigator does. applyCss makes
            // lookup by id work straight away.
            new Scene(new TabPane(new Tab("", root)), 1400, 900).getRoot().applyCss();
            return l;
        });
    }

    /** Waits (at most 30 s) until cond, checked on the FX thread, holds. */
    public static void attendi(Callable<Boolean> cond) throws Exception {
        TestEnv.attendi(30, cond);
    }

    /** The button with this text inside root. */
    public static Button bottone(Node root, String testo) {
        // Throws NoSuchElementException when no button has this text, and ClassCastException if a
        // node carrying the style class is not a Button.
        return (Button) root.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).findFirst().get();
    }

    /** Fires the button with this text inside root. */
    public static void premi(Node root, String testo) throws Exception {
        TestEnv.fx(() -> {
            bottone(root, testo).fire();
            return null;
        });
    }

    /** Selects the row of the table that matches and double-clicks the table (the pickers' choice). */
    public static <T> void scegli(TableView<T> t, java.util.function.Predicate<T> riga) throws Exception {
        // Waits first, since the table may still be filling in the background.
        attendi(() -> t.getItems().stream().anyMatch(riga));
        TestEnv.fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(riga).findFirst().get());
            // A press with click count 2 and the primary button down stands for the double click
            // the pickers react to.
            Event.fireEvent(t, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
    }

    /** Gives the password PROCEDI to the confirmation (TextInputDialog) that code opens. */
    static void procedi(Runnable code) throws Exception {
        // Uses opens, because the dialog blocks code until OK is pressed.
        Stage s = TestEnv.opens(code);
        TestEnv.fx(() -> {
            DialogPane p = (DialogPane) s.getScene().getRoot();
            ((TextField) p.lookup(".text-field")).setText("PROCEDI");
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

    public static void testo(Node root, String id, String testo) throws Exception {
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(root, id)).setText(testo);
            return null;
        });
    }

    public static String valore(Node root, String id) {
        return ((TextField) TestEnv.node(root, id)).getText();
    }

    /** Presses the button that opens RicercaConferenti and picks the member codice there. */
    public static void conferente(Node root, String bottone, String codice) throws Exception {
        Stage s = TestEnv.opens(() -> bottone(root, bottone).fire());
        // The member picker's table has the fx:id "table".
        scegli(TestEnv.node(s.getScene().getRoot(), "table"), (ColumnTableCodiceDescrizione r) -> codice.equals(r.getColumn_codice()));
    }

    /** Runs stampa and returns the rows of the report it downloads into temp/ (the stand-in
     *  renderer's text file: template, parameters, a line of column labels, then one line a row),
     *  keyed by label. A report saved under a fixed name (the settlement's) counts once written again. */
    public static List<Map<String, String>> report(Callable<Void> stampa) throws Exception {
        // The same temp/ folder TestEnv creates under the working directory.
        File temp = new File(System.getProperty("user.dir"), "temp");
        Map<File, Long> prima = new LinkedHashMap<>();
        // Modification times are taken before printing. This makes a report rewritten under the
        // same name count as new, not just files that did not exist yet.
        Arrays.stream(temp.listFiles()).forEach(f -> prima.put(f, f.lastModified()));
        Predicate<File> nuovo = x -> !Long.valueOf(x.lastModified()).equals(prima.get(x));
        TestEnv.fx(stampa);
        // length > 0 skips a file that has been created but not yet written.
        attendi(() -> Arrays.stream(temp.listFiles()).anyMatch(x -> nuovo.test(x) && x.length() > 0));
        // A short pause before reading, since a non-empty file may still be growing.
        Thread.sleep(300);
        File f = Arrays.stream(temp.listFiles()).filter(nuovo).findFirst().get();
        List<String> righe = Files.readAllLines(f.toPath());
        List<Map<String, String>> ret = new ArrayList<>();
        String[] colonne = null;
        for (String r : righe) {
            // The -1 limit keeps trailing empty cells, so a row ending in empty values keeps its
            // column count.
            String[] c = r.split("\t", -1);
            // The first line with more than one cell is the header; the one-cell template and
            // parameter lines before it are skipped. Later lines are kept only if they have as
            // many cells as the header.
            if (colonne == null && c.length > 1) {
                colonne = c;
            } else if (colonne != null && c.length == colonne.length) {
                Map<String, String> m = new LinkedHashMap<>();
                for (int i = 0; i < c.length; i++) {
                    m.put(colonne[i], c[i]);
                }
                ret.add(m);
            }
        }
        return ret;
    }
}
