/*
 * Starts the launcher window as the application does, Dranoro.start on a new Stage, against the
 * test server and database. config points config.properties at TestEnv.PORT once before all tests.
 * launcher seeds gen_t_icqrf_mxmag with the given rows, so each test starts from a known login
 * list. The tests cover listing, adding (first refused without a description), deleting and
 * logging in. The login test stops the process exit and checks the arguments passed to the client
 * start script and on to java.
 */
package dranoro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** Each test runs from the launcher's start (Dranoro) against the stand-in server and MariaDB. */
class LauncherTest {

    @BeforeAll
    static void config() throws Exception {
        // the launcher reads the server address from config.properties beside its code
        File f = new Utility().checkIfExistOrCreateConfigProperties("config.properties");
        // Overwrites whatever address the file held, so the launcher connects to the test server
        // on TestEnv.PORT.
        Files.writeString(f.toPath(), "ip=localhost\nporta=" + TestEnv.PORT + "\n");
    }

    static Scene launcher(String rows) throws Exception {
        // Deletes every row first so the table holds exactly the given ones; rows is a VALUES list
        // in the column order shown.
        TestEnv.sql("DELETE FROM gen_t_icqrf_mxmag; INSERT INTO gen_t_icqrf_mxmag"
                + " (azienda,sotto_az,icqrf,cod_committente,descrizione,mx_nmag) VALUES " + rows);
        // A Stage must be created on the FX thread, so the launcher is built inside TestEnv.fx,
        // which returns its scene.
        return TestEnv.fx(() -> {
            Stage stage = new Stage();
            new Dranoro().start(stage);
            return stage.getScene();
        });
    }

    /**
     * Scans every node with the button style class; if no label matches, it throws with the text
     * sought.
     */
    static Button button(Scene scene, String text) {
        for (Node n : scene.getRoot().lookupAll(".button")) {
            if (text.equals(((Button) n).getText())) {
                return (Button) n;
            }
        }
        throw new AssertionError(text);
    }

    static TableView<TableLogin> table(Scene scene) {
        return (TableView<TableLogin>) scene.lookup("#table_login");
    }

    @Test
    void startListsLogins() throws Exception {
        // One seeded row gives one table entry whose six columns read back in the order inserted.
        Scene main = launcher("('ACME','1','IT001','F01','Cantina',7)");
        TableLogin row = TestEnv.fx(() -> table(main).getItems().get(0));
        assertEquals(1, table(main).getItems().size());
        assertEquals("ACME 1 IT001 F01 Cantina 7", String.join(" ", row.getColumn_azienda(), row.getColumn_sottoaz(),
                row.getColumn_icqrf(), row.getColumn_codcomm(), row.getColumn_descrizione(), row.getColumn_mag()));
    }

    @Test
    void addLogin() throws Exception {
        // Sets up company ACME with sub-company 1, warehouse 7 and supplier F01 for the form's
        // combos, and creates the acme_rp database if absent.
        TestEnv.sql("CREATE DATABASE IF NOT EXISTS acme_rp; DELETE FROM mx_sottoaziende; DELETE FROM mx_magazzini;"
                + " DELETE FROM mx_clifor; INSERT INTO mx_sottoaziende VALUES ('ACME',1,'Sede');"
                + " INSERT INTO mx_magazzini VALUES ('ACME','1',7,'Cantina');"
                + " INSERT INTO mx_clifor (azienda,sotto_az,tipo,codice,descrizione) VALUES ('ACME','1','F','F01','Fornitore')");
        Scene main = launcher("('OLD','1','IT009','','Vecchia',1)");
        Platform.runLater(() -> button(main, "Add Login").fire());  // the form waits in showAndWait
        Scene form = null;
        // Polls up to 100 times, 100 ms apart, for the window titled Login WBS; if it never shows,
        // form stays null and the next step fails.
        for (int i = 0; form == null && i < 100; i++) {
            Thread.sleep(100);
            form = TestEnv.fx(() -> Window.getWindows().stream().filter(w -> "Login WBS".equals(((Stage) w).getTitle()))
                    .map(Window::getScene).findFirst().orElse(null));
        }
        Scene f = form;
        TestEnv.fx(() -> {
            ComboBox az = (ComboBox) f.lookup("#cmbx_azienda");
            // Picks ACME by its displayed text; get throws if no entry reads ACME.
            az.getSelectionModel().select(az.getItems().stream().filter(o -> o.toString().equals("ACME")).findFirst().get());
            ((ComboBox) f.lookup("#cmbx_sottoaz")).getSelectionModel().select(0);
            ((ComboBox) f.lookup("#cmbx_magazzino")).getSelectionModel().select(0);
            ((ComboBox) f.lookup("#cmbx_codcomm")).getSelectionModel().select(1);
            ((TextField) f.lookup("#editText_icqrf")).setText("it001");
            button(f, "Salva Login").fire();
            return null;
        });
        // no description: refused and marked
        assertEquals(1, TestEnv.sql("SELECT id FROM gen_t_icqrf_mxmag").size());
        // The refused field is given the error style class, and the next check reads the red
        // border that class produces.
        assertTrue(f.lookup("#editText_descr").getStyleClass().contains("edittext_default_error"));
        assertEquals(Color.RED, TestEnv.fx(() -> {
            // applyCss turns the style class into a border before the stroke is read; without it
            // the border may not be set yet.
            f.getRoot().applyCss();
            return ((Region) f.lookup("#editText_descr")).getBorder().getStrokes().get(0).getTopStroke();
        }));
        TestEnv.fx(() -> {
            ((TextField) f.lookup("#editText_descr")).setText("Nuova");
            button(f, "Salva Login").fire();
            return null;
        });
        // The ICQRF typed as it001 is saved as IT001, and mx_nmag 7 is warehouse 7, picked in the
        // combo.
        assertEquals(List.of(Map.of("azienda", "ACME", "sotto_az", "1", "icqrf", "IT001", "cod_committente", "F01",
                "descrizione", "Nuova", "mx_nmag", 7)), TestEnv.sql("SELECT azienda,sotto_az,icqrf,cod_committente,"
                + "descrizione,mx_nmag FROM gen_t_icqrf_mxmag WHERE azienda='ACME'"));
        // The launcher list now shows the seeded OLD row plus the new one.
        assertEquals(2, TestEnv.fx(() -> table(main).getItems().size()));
    }

    @Test
    void deleteLogin() throws Exception {
        // Two rows are seeded so the delete of the selected first one (IT001) can be seen to leave
        // only IT002, in both the database and the table.
        Scene main = launcher("('ACME','1','IT001','','Uno',1), ('ACME','1','IT002','','Due',2)");
        TestEnv.fx(() -> {
            table(main).getSelectionModel().select(0);
            button(main, "Delete Login").fire();
            return null;
        });
        assertEquals(List.of(Map.of("icqrf", "IT002")), TestEnv.sql("SELECT icqrf FROM gen_t_icqrf_mxmag"));
        assertEquals(1, TestEnv.fx(() -> table(main).getItems().size()));
    }

    /**
     * Login runs <user.dir with desk→client>/wbsstart.sh and exits. Here that script only records
     * its arguments and the exit is stopped (a security manager, allowed on Java 17); then the
     * shipped 001_vin/wbsstart.sh is run with them, with a `java` on PATH that records its own.
     */
    @Test
    void loginRunsClientScript() throws Exception {
        Scene main = launcher("('ACME','1','IT001','','Cantina',7)");
        // desk serves as user.dir, client holds a recorder in place of wbsstart.sh, real holds the
        // shipped script with its cp.txt, and bin holds a recorder named java.
        Path dir = Files.createTempDirectory("wbs");
        Files.createDirectories(dir.resolve("desk"));
        Files.createDirectories(dir.resolve("client"));
        Files.createDirectories(dir.resolve("real"));
        Files.createDirectories(dir.resolve("bin"));
        recorder(dir.resolve("client/wbsstart.sh"), dir.resolve("launcher.txt"));
        recorder(dir.resolve("bin/java"), dir.resolve("java.txt"));
        // The path is relative to the working directory, so the test must run from the project
        // root.
        Files.copy(Path.of("001_vin/wbsstart.sh"), dir.resolve("real/wbsstart.sh"));
        // This content follows WbsClient.jar in the class path that java receives:
        // WbsClient.jar:deps.jar.
        Files.writeString(dir.resolve("real/cp.txt"), "deps.jar");

        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.resolve("desk").toString());
        // Until allowExit, System.exit throws instead of ending the JVM; the finally block
        // restores both exit and user.dir even if the login fails.
        TestEnv.catchExit();
        // The stopped exit comes out of fire as a Throwable, which is caught and returned from the
        // FX call.
        Throwable exit = TestEnv.fx(() -> {
            table(main).getSelectionModel().select(0);
            try {
                button(main, "Login").fire();
                return null;
            } catch (Throwable t) {
                return t;
            } finally {
                TestEnv.allowExit();
                System.setProperty("user.dir", userDir);
            }
        });
        assertNotNull(exit);
        // The exit error may arrive wrapped, so the cause chain is followed to its root, whose
        // message carries the exit code.
        while (exit.getCause() != null) {
            exit = exit.getCause();
        }
        assertEquals("exit 0", exit.getMessage());
        List<String> args = lines(dir.resolve("launcher.txt"));
        // The launcher passed the company, sub-company, ICQRF, the #@ marker, host, port and
        // warehouse 7 to the script, in that order.
        assertEquals(List.of("ACME", "1", "IT001", "#@", "localhost", "" + TestEnv.PORT, "7"), args);

        // Runs the shipped script with those arguments. bin comes first on PATH so its java is the
        // recorder, and USER is fixed so the last argument is known.
        ProcessBuilder pb = new ProcessBuilder("sh", dir.resolve("real/wbsstart.sh").toString());
        pb.command().addAll(args);
        pb.environment().put("PATH", dir.resolve("bin") + ":" + System.getenv("PATH"));
        pb.environment().put("USER", "tester");
        assertEquals(0, pb.start().waitFor());
        // The script passes the seven arguments on and appends DX and #@ followed by USER
        // (#@tester).
        assertEquals(List.of("--add-opens", "java.base/java.lang.reflect=ALL-UNNAMED", "-cp", "WbsClient.jar:deps.jar",
                "vin.Main", "ACME", "1", "IT001", "#@", "localhost", "" + TestEnv.PORT, "7", "DX", "#@tester"),
                lines(dir.resolve("java.txt")));
    }

    static void recorder(Path script, Path out) throws Exception {
        // Writes each argument on its own line to a temporary file and then renames it, so lines
        // never reads a half-written file.
        Files.writeString(script, "#!/bin/sh\nprintf '%s\\n' \"$@\" > " + out + ".tmp && mv " + out + ".tmp " + out + "\n");
        script.toFile().setExecutable(true);
    }

    static List<String> lines(Path file) throws Exception {
        // Waits up to about 10 s for the file; if it still does not exist, readAllLines throws.
        for (int i = 0; !Files.exists(file) && i < 100; i++) {
            Thread.sleep(100);
        }
        return Files.readAllLines(file);
    }
}
