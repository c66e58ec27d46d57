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
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import vin.TestEnv;

/** Steps the Conferimenti and Libro soci tests share: views, buttons, pickers, reports. */
public final class Passi {

    /** Loads a screen's view in a scene, styled so that lookups reach inside it. */
    public static Parent vista(String path) throws Exception {
        Parent root = TestEnv.load(path).getRoot();
        return TestEnv.fx(() -> {
            new Scene(root, 1400, 900);
            root.applyCss();
            return root;
        });
    }

    /** Waits (at most 30 s) until cond, checked on the FX thread, holds. */
    public static void attendi(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (TestEnv.fx(cond)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timeout");
    }

    /** Fires the button with this text inside root. */
    public static void premi(Node root, String testo) throws Exception {
        TestEnv.fx(() -> {
            bottone(root, testo).fire();
            return null;
        });
    }

    public static Button bottone(Node root, String testo) {
        return (Button) root.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).findFirst().get();
    }

    /** Types text into the text field with this fx:id. */
    public static void scrivi(Node root, String id, String testo) throws Exception {
        TestEnv.fx(() -> {
            ((TextInputControl) TestEnv.node(root, id)).setText(testo);
            return null;
        });
    }

    public static String testo(Node root, String id) {
        return ((TextInputControl) TestEnv.node(root, id)).getText();
    }

    /** Waits for a row of the table (fx:id) that matches, selects it and double-clicks it. */
    @SuppressWarnings("unchecked")
    public static <T> void doppioClic(Node root, String id, Predicate<T> riga) throws Exception {
        TableView<T> t = TestEnv.node(root, id);
        attendi(() -> t.getItems().stream().anyMatch(riga));
        TestEnv.fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(riga).findFirst().get());
            Event.fireEvent(t, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
    }

    /** Presses the button that opens RicercaConferenti and picks the member codice there. */
    public static void conferente(Node root, String bottone, String codice) throws Exception {
        Stage s = TestEnv.opens(() -> bottone(root, bottone).fire());
        doppioClic(s.getScene().getRoot(), "table", (vin.Class.ColumnTableCodiceDescrizione r) -> codice.equals(r.getColumn_codice()));
    }

    /** Runs stampa and returns the rows of the report it downloads into temp/ (the stand-in
     *  renderer's text file: template, parameters, a line of column labels, then one line a row),
     *  keyed by label. */
    public static List<Map<String, String>> report(Callable<Void> stampa) throws Exception {
        File temp = new File(System.getProperty("user.dir"), "temp");
        List<File> prima = Arrays.asList(temp.listFiles());
        TestEnv.fx(stampa);
        attendi(() -> Arrays.stream(temp.listFiles()).anyMatch(f -> !prima.contains(f) && f.length() > 0));
        Thread.sleep(300);
        File f = Arrays.stream(temp.listFiles()).filter(x -> !prima.contains(x)).findFirst().get();
        List<String> righe = Files.readAllLines(f.toPath());
        f.delete();
        List<Map<String, String>> ret = new ArrayList<>();
        String[] colonne = null;
        for (String r : righe) {
            String[] c = r.split("\t", -1);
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
