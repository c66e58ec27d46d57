package vin.controller;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;

import vin.TestEnv;

/** The dialogs the SIAN print screens (Stampe menu) open beside Stampe's: the native file
 *  chooser of their spreadsheet exports and imports, the TEST - REALE choice. */
final class StampeSian {

    /** Fires a button without waiting (it opens a native file chooser, which holds the FX thread). */
    static void premi(Node v, String testo) {
        Platform.runLater(() -> Stampe.bottone(v, testo).fire());
    }

    /** Answers the native (GTK) file chooser: once the FX thread waits in it, types the file's path
     *  through the X test keyboard and presses Enter (again, should the dialog not have taken the keys). */
    static void scegliFile(File f) throws Exception {
        Robot r = new Robot();
        for (int prova = 0; prova < 3; prova++) {
            for (int i = 0; i < 100 && fxLibero(300); i++) {
                Thread.sleep(100);
            }
            Thread.sleep(700);
            tasto(r, KeyEvent.VK_CONTROL, KeyEvent.VK_A);
            for (char c : f.getAbsolutePath().toCharArray()) {
                boolean shift = Character.isUpperCase(c) || c == '_';
                tasto(r, shift ? KeyEvent.VK_SHIFT : -1, KeyEvent.getExtendedKeyCodeForChar(c == '_' ? '-' : c));
            }
            Thread.sleep(500); // drops what the dialog's completion may have added after the path
            tasto(r, KeyEvent.VK_SHIFT, KeyEvent.VK_END);
            tasto(r, -1, KeyEvent.VK_DELETE);
            tasto(r, -1, KeyEvent.VK_ENTER);
            if (fxLibero(3000)) {
                return;
            }
        }
    }

    /** Whether the FX thread runs a task within ms (not while a native dialog holds it). */
    static boolean fxLibero(long ms) throws InterruptedException {
        CountDownLatch l = new CountDownLatch(1);
        Platform.runLater(l::countDown);
        return l.await(ms, TimeUnit.MILLISECONDS);
    }

    static void tasto(Robot r, int modificatore, int k) {
        if (modificatore >= 0) {
            r.keyPress(modificatore);
        }
        r.keyPress(k);
        r.keyRelease(k);
        if (modificatore >= 0) {
            r.keyRelease(modificatore);
        }
    }

    /** A new file in temp/ for an export, not there yet. */
    static File nuovo(String nome) {
        File f = new File("temp", nome + System.nanoTime() + ".xls");
        f.delete();
        return f;
    }

    /** In the TEST - REALE dialog the screen opened in its stack pane: picks scelta and presses OK. */
    @SuppressWarnings("unchecked")
    static void testReale(Node v, String scelta) throws Exception {
        Node[] d = new Node[1];
        Stampe.attendi(() -> {
            v.applyCss();
            // an earlier print's dialog may still be closing: take the one not yet answered
            d[0] = v.lookupAll(".jfx-dialog-layout").stream()
                    .filter(l -> ((ComboBox<?>) l.lookup(".combo-box")).getSelectionModel().isEmpty()).findFirst().orElse(null);
            return d[0] != null;
        });
        TestEnv.fx(() -> {
            ComboBox<String> c = (ComboBox<String>) d[0].lookup(".combo-box");
            c.getSelectionModel().select(c.getItems().stream().filter(s -> s.trim().equals(scelta)).findFirst().get());
            Stampe.bottone(d[0], "OK").fire();
            return null;
        });
    }

    /** Presses the screen's Stampa, answers its TEST - REALE dialog and returns the lines of the report that lands in temp/. */
    static List<String> stampa(Node v, String scelta) throws Exception {
        File temp = new File("temp");
        List<File> prima = List.of(temp.listFiles());
        premi(v, "Stampa");
        testReale(v, scelta);
        File[] f = new File[1];
        Stampe.attendi(() -> (f[0] = Stream.of(temp.listFiles()).filter(x -> !prima.contains(x) && x.getName().startsWith("report")
                && Stampe.completo(x)).findFirst().orElse(null)) != null);
        return Files.readAllLines(f[0].toPath());
    }

    /** The rows of the spreadsheet's first sheet, cells as text joined by "|", once it is written whole. */
    static List<String> foglio(File f) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (f.length() > 0) {
                try (HSSFWorkbook w = new HSSFWorkbook(new FileInputStream(f))) {
                    List<String> out = new ArrayList<>();
                    DataFormatter fmt = new DataFormatter();
                    for (Row row : w.getSheetAt(0)) {
                        List<String> celle = new ArrayList<>();
                        for (int c = 0; c < row.getLastCellNum(); c++) {
                            Cell cell = row.getCell(c);
                            celle.add(cell == null ? "" : fmt.formatCellValue(cell));
                        }
                        out.add(String.join("|", celle));
                    }
                    return out;
                } catch (Exception e) {
                    // not whole yet
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no spreadsheet " + f);
    }
}
