package JallaTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vin.TestEnv;

/**
 * The updater run as ClientUpdStart.sh runs it: from <dir>/clientUpd, on <dir>/client. Its message
 * boxes are read and closed (OK) from the test; its exit is stopped (a security manager, allowed
 * on Java 17) and returned.
 */
class JallaTro_2Test {

    @Test
    void unpacksClientPackage(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("clientUpd"));
        Files.createDirectories(dir.resolve("client/upd"));
        Files.writeString(dir.resolve("client/WbsClient.jar"), "old");
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(dir.resolve("client/upd/WbsClient.zip")))) {
            z.putNextEntry(new ZipEntry("WbsClient.jar"));
            z.write("new".getBytes());
            z.putNextEntry(new ZipEntry("lib/dep.txt"));
            z.write("dep".getBytes());
        }
        FutureTask<Throwable> run = updater(dir);
        assertEquals("Aggiornamento Client terminato.\nSi pu\u00f2 riavviare il Programma.", closeMessage());
        assertEquals("exit 0", run.get().getMessage());
        assertEquals("new", Files.readString(dir.resolve("client/WbsClient.jar")));
        assertEquals("dep", Files.readString(dir.resolve("client/lib/dep.txt")));
    }

    @Test
    void missingUpdFolder(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("clientUpd"));
        Files.createDirectories(dir.resolve("client"));
        FutureTask<Throwable> run = updater(dir);
        assertEquals("java.nio.file.NoSuchFileException: " + dir.resolve("client/upd"), closeMessage());
        assertNull(run.get());
        // an upd folder with no client package: the failed extraction is shown, not "terminato"
        Files.createDirectories(dir.resolve("client/upd"));
        run = updater(dir);
        assertEquals("net.lingala.zip4j.exception.ZipException: path is null", closeMessage());
        assertNull(run.get());
    }

    /** Runs JallaTro_2.main with user.dir = <dir>/clientUpd; the result is its exit (an Error) or null. */
    static FutureTask<Throwable> updater(Path dir) {
        FutureTask<Throwable> run = new FutureTask<>(() -> {
            String userDir = System.getProperty("user.dir");
            System.setProperty("user.dir", dir.resolve("clientUpd").toString());
            TestEnv.catchExit();
            try {
                JallaTro_2.main(new String[0]);
                return null;
            } catch (Error e) {
                return e;
            } finally {
                TestEnv.allowExit();
                System.setProperty("user.dir", userDir);
            }
        });
        new Thread(run).start();
        return run;
    }

    /** Waits for the updater's message box, presses OK and returns its message text. */
    static String closeMessage() throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
                    return pane.getMessage().toString();
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message box");
    }
}
