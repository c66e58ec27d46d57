package vin.controller;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;

import vin.Class.ColumnTableSearchProdotto;
import vin.TestEnv;

/** The register the SIAN print screens' tests print from (Stampe menu, JOBS.md section 5), and the
 *  dialogs they open: the native file chooser, the TEST - REALE choice. */
final class StampeSian {

    /** The days of the two operations. */
    static final LocalDate D1 = LocalDate.of(2024, 9, 10), D2 = LocalDate.of(2024, 10, 10);

    /** Company az, sub-company 1, register IQ, no committente, user az: VINOA (bulk, category 7) loaded
     *  500 L with lot LA on D1, VINOB (bottled, category 8) 300 L with lot LB on D2; returns the
     *  operations' ids. */
    static List<Object> registro(String az) throws Exception {
        String r = "'" + az + "','1','IQ'";
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_annata)"
                + " VALUES (" + r + ",'VINOA','Vino A','7','1','2020'),(" + r + ",'VINOB','Vino B','8','2','2021')");
        List<Object> ids = new ArrayList<>();
        for (Object[] o : new Object[][] {{D1, "VINOA", 500, "LA"}, {D2, "VINOB", 300, "LB"}}) {
            ids.add(TestEnv.sql("INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,tipo_oper,data_oper) VALUES (" + r + ",'CA','','" + o[0] + "');"
                    + " SET @o=LAST_INSERT_ID();"
                    + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,prod_stato)"
                    + " VALUES (@o," + r + ",'C','" + o[1] + "'," + o[2] + "," + o[2] + ",'C');"
                    + " INSERT INTO c_movimenti_lotti (id_mov,cod_lotto) VALUES (LAST_INSERT_ID(),'" + o[3] + "'); SELECT @o AS id").get(0).get("id"));
        }
        TestEnv.client(az, "1", "IQ", "", az);
        return ids;
    }

    /** Waits (at most 30 s) until cond, checked on the FX thread, holds. */
    static void attendi(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (TestEnv.fx(cond)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timeout");
    }

    /** Types the first letter of codice into the screen's product field and picks codice in the SearchProdottoPool window. */
    static void prodotto(Node v, String codice) throws Exception {
        TextField campo = TestEnv.node(v, "editText_prodotto");
        Stage s = TestEnv.opens(() -> campo.setText(codice.substring(0, 1)));
        TableView<ColumnTableSearchProdotto> t = TestEnv.node(s.getScene().getRoot(), "table_art");
        attendi(() -> t.getItems().stream().anyMatch(r -> codice.equals(r.getColumn_codice())));
        TestEnv.fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> codice.equals(r.getColumn_codice())).findFirst().get());
            Event.fireEvent(t, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
        attendi(() -> codice.equals(campo.getText()));
    }

    /** Presses the screen's button and returns the lines of the report that lands in temp/. */
    static List<String> stampa(Node v, String testo) throws Exception {
        File temp = new File("temp");
        List<File> prima = Arrays.asList(temp.listFiles());
        TestEnv.fx(() -> {
            bottone(v, testo).fire();
            return null;
        });
        File[] f = new File[1];
        attendi(() -> (f[0] = Arrays.stream(temp.listFiles()).filter(x -> !prima.contains(x) && x.getName().startsWith("report")
                && completo(x)).findFirst().orElse(null)) != null);
        return Files.readAllLines(f[0].toPath());
    }

    /** A report file is whole once its last page has ended (a blank line). */
    static boolean completo(File f) {
        try {
            return Files.readString(f.toPath()).endsWith("\n\n");
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Fires a button without waiting (it opens a native file chooser, which holds the FX thread). */
    static void premi(Node v, String testo) {
        Platform.runLater(() -> bottone(v, testo).fire());
    }

    static Button bottone(Node v, String testo) {
        return (Button) v.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).findFirst().get();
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
        attendi(() -> {
            v.applyCss();
            return v.lookup(".combo-box") != null;
        });
        TestEnv.fx(() -> {
            ComboBox<String> c = (ComboBox<String>) v.lookup(".combo-box");
            c.getSelectionModel().select(c.getItems().stream().filter(s -> s.trim().equals(scelta)).findFirst().get());
            bottone(v, "OK").fire();
            return null;
        });
    }

    /** The rows of the spreadsheet's first sheet, cells as text joined by "|", once it is written whole. */
    static List<String> righe(File f) throws Exception {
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
