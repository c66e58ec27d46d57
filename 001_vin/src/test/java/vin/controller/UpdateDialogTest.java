/*
 * Runs the main window's startUpdate with Sk1Srv.RELEASE set to a chosen release string. A
 * different release shows the "Nuova Versione Programma" dialog: OK downloads the package, runs
 * ClientUpdStart.sh and exits, while ANNULLA closes the window. The same release shows no dialog,
 * and the Update poll hides the update button only from the FX thread. reset runs after every
 * test, so a changed release or a running poll does not carry into the next one.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk1srv.Sk1Srv;
import vin.TestEnv;
import vin.Wbs;
import vin.update.Update;

/** The start-up update check (startUpdate) of the main window against the stand-in's release and package. */
class UpdateDialogTest {

    @AfterEach
    void reset() {
        // Without this, a later test would see the release a previous test set. Stopping Wbs.upd
        // keeps its poll thread from outliving the test.
        Sk1Srv.RELEASE = Wbs.VERSION;
        if (Wbs.upd != null) {
            Wbs.upd.stopTask();
            Wbs.upd = null;
        }
    }

    /** The main window (its real view) shown, after startUpdate against a stand-in reporting `release`. */
    static FXMLDocumentController main(String release) throws Exception {
        TestEnv.client("", "", "", "", "UPDATER");
        Sk1Srv.RELEASE = release;
        FXMLDocumentController c = TestEnv.load("/vin/view/FXML.fxml").getController();
        TestEnv.fx(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(c.stack));
            stage.show();
            // startUpdate runs in the same FX task, after stage.show. Any dialog it adds therefore
            // lands in the stack of a window already shown.
            c.startUpdate();
            return null;
        });
        return c;
    }

    static JFXDialogLayout dialog(FXMLDocumentController c) {
        // The dialog is the last child of the stack pane, the one added most recently. The cast
        // fails if that child is not a JFXDialog.
        return (JFXDialogLayout) ((JFXDialog) c.stack.getChildren().get(c.stack.getChildren().size() - 1)).getContent();
    }

    static JFXButton button(FXMLDocumentController c, String text) {
        // Buttons are looked for in the first action node, taken as an HBox, and matched on exact
        // text. get() throws if no button has that text.
        return (JFXButton) ((HBox) dialog(c).getActions().get(0)).getChildren().stream()
                .filter(b -> text.equals(((JFXButton) b).getText())).findFirst().get();
    }

    /**
     * Another release: OK downloads the stand-in's package into <user.dir>/upd (emptied first), runs
     * <user.dir>/ClientUpdStart.sh (here a recorder) and exits; the shipped script then starts the
     * updater in clientUpd (run here with a `java` on PATH that records its arguments and folder).
     */
    @Test
    void otherReleaseDownloadsPackageAndStartsUpdater(@TempDir Path dir) throws Exception {
        Files.createDirectories(Sk1Srv.UPD.toPath());
        Path pkg = Sk1Srv.UPD.toPath().resolve("WbsClient.zip");
        // These are the package bytes served for download. They are compared byte for byte with
        // the downloaded file after the run.
        byte[] bytes = {'P', 'K', 3, 4, 0, 1, 2};
        Files.write(pkg, bytes);
        Files.createDirectories(dir.resolve("client/upd"));
        Files.createDirectories(dir.resolve("clientUpd"));
        Files.createDirectories(dir.resolve("bin"));
        // An old package is left in upd, so the later listing proves the folder is emptied before
        // the download: only WbsClient.zip may remain.
        Files.writeString(dir.resolve("client/upd/WbsClient_old.zip"), "old");
        recorder(dir.resolve("client/ClientUpdStart.sh"), "echo run");
        String userDir = System.getProperty("user.dir");
        // Redirecting user.dir makes the download folder and ClientUpdStart.sh resolve under the
        // temporary client folder. The finally block restores it even if an assertion fails.
        System.setProperty("user.dir", dir.resolve("client").toString());
        // The future yields the exit status of the program instead of the JVM ending. allowExit in
        // finally undoes this.
        CompletableFuture<Integer> exit = TestEnv.catchExit();
        try {
            FXMLDocumentController c = main("9.9.9");
            TestEnv.fx(() -> {
                assertEquals("Nuova Versione Programma", ((Text) dialog(c).getHeading().get(0)).getText());
                button(c, "OK").fire();
                return null;
            });
            // Waits up to 30 seconds for the program to exit after OK, and expects status 0.
            assertEquals(0, exit.get(30, TimeUnit.SECONDS));
            TestEnv.fx(() -> {
                ((Stage) c.stack.getScene().getWindow()).close();
                return null;
            });
        } finally {
            TestEnv.allowExit();
            System.setProperty("user.dir", userDir);
            // Removing the package keeps it out of Sk1Srv.UPD for the tests that follow.
            Files.delete(pkg);
        }
        try (var upd = Files.list(dir.resolve("client/upd"))) {
            assertEquals(List.of("WbsClient.zip"), upd.map(p -> p.getFileName().toString()).collect(Collectors.toList()));
        }
        assertArrayEquals(bytes, Files.readAllBytes(dir.resolve("client/upd/WbsClient.zip")));
        assertEquals("run", lines(dir.resolve("client/ClientUpdStart.sh.out")));

        // The second half replaces the recorder with the shipped script, so the script itself is
        // what runs.
        Files.copy(Path.of("001_vin/ClientUpdStart.sh"), dir.resolve("client/ClientUpdStart.sh"), StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(dir.resolve("clientUpd/cp.txt"), "deps.jar");
        // The fake java prints its working directory, then each argument on its own line.
        // Prepending its folder to PATH makes the script find it before any real java.
        recorder(dir.resolve("bin/java"), "pwd; printf '%s\\n' \"$@\"");
        ProcessBuilder pb = new ProcessBuilder(dir.resolve("client/ClientUpdStart.sh").toString());
        pb.environment().put("PATH", dir.resolve("bin") + ":" + System.getenv("PATH"));
        assertEquals(0, pb.start().waitFor());
        // The first line is the folder the script runs java in; toRealPath resolves any links in
        // the temporary path, so it compares equal to pwd. The classpath joins JallaTro.jar with
        // the content of cp.txt.
        assertEquals(String.join("\n", dir.resolve("clientUpd").toRealPath().toString(), "-cp", "JallaTro.jar:deps.jar", "JallaTro.JallaTro_2"),
                lines(dir.resolve("bin/java.out")));
    }

    @Test
    void annullaClosesTheProgram() throws Exception {
        FXMLDocumentController c = main("9.9.9");
        // isShowing is read in the same FX task right after ANNULLA, so the window must already be
        // closed when the handler returns.
        assertFalse(TestEnv.fx(() -> {
            button(c, "ANNULLA").fire();
            return c.stack.getScene().getWindow().isShowing();
        }));
    }

    /** Same release: no dialog; the update poll (Update), which the stand-in answers with no update,
     *  hides a shown update button on the FX thread. */
    @Test
    void sameReleaseOffersNothing() throws Exception {
        FXMLDocumentController c = main(Wbs.VERSION);
        assertFalse(TestEnv.fx(() -> c.stack.getChildren().stream().anyMatch(n -> n instanceof JFXDialog)));
        // The Update started by startUpdate is stopped. Only the new one, started after the
        // listener is in place, then changes the button.
        Wbs.upd.stopTask();
        List<String> fuori = new CopyOnWriteArrayList<>();
        TestEnv.fx(() -> {
            c.btn_aggiornamento.setVisible(true);
            // The listener records the name of any thread other than the FX thread that changes
            // visibility. A CopyOnWriteArrayList is used because the list may be written from that
            // thread while the test thread reads it.
            c.btn_aggiornamento.visibleProperty().addListener((o, prima, dopo) -> {
                if (!Platform.isFxApplicationThread()) {
                    fuori.add(Thread.currentThread().getName());
                }
            });
            return null;
        });
        Wbs.upd = new Update();
        Wbs.upd.startThread(c);
        TestEnv.attendi(30, () -> !c.btn_aggiornamento.isVisible());
        // An empty list means every change to the button's visibility happened on the FX thread.
        assertEquals(List.of(), fuori);
        TestEnv.fx(() -> {
            ((Stage) c.stack.getScene().getWindow()).close();
            return null;
        });
    }

    /** An executable script that runs `commands` with its output going to <script>.out. */
    static void recorder(Path script, String commands) throws Exception {
        // Output goes to a .tmp file that mv renames to .out only when the commands finish. lines
        // then never reads a half-written file.
        Files.writeString(script, "#!/bin/sh\n{ " + commands + "; } > " + script + ".tmp && mv " + script + ".tmp " + script + ".out\n");
        script.toFile().setExecutable(true);
    }

    static String lines(Path file) throws Exception {
        // Polls at most 100 times, 100 ms apart, about 10 seconds. It then reads anyway:
        // readString throws if the file never appeared. The text is trimmed of the final newline.
        for (int i = 0; !Files.exists(file) && i < 100; i++) {
            Thread.sleep(100);
        }
        return Files.readString(file).trim();
    }
}
