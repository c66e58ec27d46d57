package vin;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.security.Permission;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import sk1srv.Sk1Srv;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;
import vin.controller.NavigatorICQRFController;

/**
 * Shared test helper. On first use (once per JVM) it starts a private MariaDB through
 * stubs/mariadb.sh (target/mariadb-test, port 3308 or -Dwbs.testdb.port) with a fresh database wbs, the stand-in server
 * sk1srv.Sk1Srv on a free port (PORT, host localhost) and the JavaFX toolkit.
 */
public final class TestEnv {

    static final String DB_PORT = System.getProperty("wbs.testdb.port", "3308");
    public static final String DB_URL = "jdbc:mariadb://127.0.0.1:" + DB_PORT + "/wbs";
    /** Port of the stand-in server. */
    public static final int PORT;

    static {
        try {
            boolean running = new File("target/mariadb-test/mariadbd.pid").exists();
            Process p = new ProcessBuilder("bash", "stubs/mariadb.sh", "target/mariadb-test", DB_PORT).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("stubs/mariadb.sh failed");
            }
            if (!running) { // stop the MariaDB this JVM started when the tests end
                ProcessBuilder kill = new ProcessBuilder("bash", "-c", "kill $(cat target/mariadb-test/mariadbd.pid)");
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    try {
                        kill.start().waitFor();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }));
            }
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + DB_PORT + "/", "root", "");
                    Statement st = c.createStatement()) {
                st.execute("DROP DATABASE IF EXISTS wbs");
                st.execute("CREATE DATABASE wbs CHARACTER SET utf8mb4");
            }
            int port = 0;
            while (port == 0) { // a free port whose next one (the stand-in's file port) is free too
                try (ServerSocket s = new ServerSocket(0); ServerSocket f = new ServerSocket(s.getLocalPort() + 1)) {
                    port = s.getLocalPort();
                } catch (java.io.IOException e) {
                    port = 0;
                }
            }
            PORT = port;
            Sk1Srv.start(PORT, DB_URL, "root", "");
            new File("temp").mkdirs(); // the client's working folder holds temp/, where reports land
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Runs SQL (one or more statements) on the test database; returns the rows of the last
     *  result set (keys = lower-cased column labels, values from getObject), or an empty list. */
    public static List<Map<String, Object>> sql(String sql) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(DB_URL + "?allowMultiQueries=true", "root", "");
                Statement st = c.createStatement()) {
            for (boolean rs = st.execute(sql); rs || st.getUpdateCount() != -1; rs = st.getMoreResults()) {
                if (rs) {
                    rows.clear();
                    ResultSet r = st.getResultSet();
                    ResultSetMetaData md = r.getMetaData();
                    while (r.next()) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            row.put(md.getColumnLabel(i).toLowerCase(), r.getObject(i));
                        }
                        rows.add(row);
                    }
                }
            }
        }
        return rows;
    }

    /** Same as sql(String), named for reads. */
    public static List<Map<String, Object>> query(String sql) throws Exception {
        return sql(sql);
    }

    /** Waits (at most secondi seconds) until cond, checked on the FX thread, holds. A list that a
     *  screen's background work is filling while cond reads it (ConcurrentModificationException)
     *  counts as not yet. */
    public static void attendi(int secondi, Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < secondi * 10; i++) {
            try {
                if (fx(cond)) {
                    return;
                }
            } catch (ConcurrentModificationException e) {
                // read again at the next try
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timeout");
    }

    /** Waits for the toast (TrayNotification) with this message. */
    public static void toast(String messaggio) throws Exception {
        attendi(30, () -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && w.getScene().getRoot().lookupAll(".label").stream()
                .anyMatch(l -> messaggio.equals(((Label) l).getText()))));
    }

    /** From now on records each change of list (e.g. a table's items) that comes off the FX thread:
     *  the returned list holds the name of the thread that made it. */
    public static List<String> fuoriFx(ObservableList<?> list) throws Exception {
        List<String> fuori = new CopyOnWriteArrayList<>();
        fx(() -> {
            list.addListener((ListChangeListener<Object>) c -> {
                if (!Platform.isFxApplicationThread()) {
                    fuori.add(Thread.currentThread().getName());
                }
            });
            return null;
        });
        return fuori;
    }

    /** Runs code on the FX thread, waits for it (at most 60 s) and returns its result or rethrows. */
    public static <T> T fx(Callable<T> code) throws Exception {
        if (Platform.isFxApplicationThread()) {
            return code.call();
        }
        FutureTask<T> task = new FutureTask<>(code);
        Platform.runLater(task);
        try {
            return task.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** Loads a view at its resource path (e.g. "/vin/view/FXML.fxml") on the FX thread. */
    public static FXMLLoader load(String resourcePath) throws Exception {
        return fx(() -> {
            FXMLLoader loader = new FXMLLoader(TestEnv.class.getResource(resourcePath));
            loader.load();
            return loader;
        });
    }

    /** Sets the client's globals the way FXMLDocumentController.setVariabili does, aimed at the stand-in. */
    public static void client(String azienda, String sotto_az, String icqrf, String codcomm, String utente) throws Exception {
        FXMLDocumentController.GLOBAL_AZIENDA = azienda;
        FXMLDocumentController.GLOBAL_SOTTOAZZ = sotto_az;
        FXMLDocumentController.GLOBAL_ICQRF = icqrf;
        FXMLDocumentController.GLOBAL_CODCOMM = codcomm;
        FXMLDocumentController.GLOBAL_IP = "localhost";
        FXMLDocumentController.GLOBAL_PORT = PORT;
        FXMLDocumentController.GLOBAL_MAGAZZINO = "1";
        FXMLDocumentController.GLOBAL_TIPOPROVENIENZA = "DX";
        FXMLDocumentController.GLOBAL_UTENTE = utente;
        FXMLDocumentController.util = new Utility();
    }

    public static void mouse(Node target, EventType<MouseEvent> type) {
        Event.fireEvent(target, new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, false, false, false, false, false, false, null));
    }

    /** Loads the register navigator for the client's globals (behind the licence check), points at
     *  its toolbar button menu (e.g. "btn_operazioni") and clicks the menu entry whose id is voce;
     *  returns the tab it opened, styled so that lookup("#id") reaches inside its scroll panes. */
    public static Tab apri(String menu, String voce) throws Exception {
        FXMLLoader nav = load("/vin/view/NavigatorICQRF.fxml");
        return fx(() -> {
            new Scene(nav.getRoot(), 1400, 900);
            mouse((Node) nav.getNamespace().get(menu), MouseEvent.MOUSE_ENTERED);
            VBox voci = (VBox) ((ScrollPane) ((AnchorPane) nav.getNamespace().get("box_vis")).getChildren().get(0)).getContent();
            mouse(voci.getChildren().stream().filter(b -> voce.equals(b.getId())).findFirst().get(), MouseEvent.MOUSE_CLICKED);
            Tab tab = ((NavigatorICQRFController) nav.getController()).tabs.getSelectionModel().getSelectedItem();
            ((Parent) nav.getRoot()).applyCss();
            return tab;
        });
    }

    /** The node with this fx:id inside root (after apri or applyCss). */
    @SuppressWarnings("unchecked")
    public static <T> T node(Node root, String id) {
        return (T) root.lookup("#" + id);
    }

    /** Runs code on the FX thread without waiting (it opens a window with showAndWait) and returns
     *  the new window once it shows (at most 30 s); the code goes on when that window closes. */
    public static Stage opens(Runnable code) throws Exception {
        List<Window> before = fx(() -> new ArrayList<>(Window.getWindows()));
        Platform.runLater(code);
        for (int i = 0; i < 300; i++) {
            Stage s = fx(() -> (Stage) Window.getWindows().stream().filter(w -> !before.contains(w) && w.isShowing()).findFirst().orElse(null));
            if (s != null) {
                fx(() -> {
                    s.getScene().getRoot().applyCss();
                    return null;
                });
                return s;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window opened");
    }

    /** Until allowExit(), System.exit(status) in any thread completes the returned future and throws
     *  Error("exit <status>") (Java 17 still allows a SecurityManager). */
    public static CompletableFuture<Integer> catchExit() {
        CompletableFuture<Integer> exit = new CompletableFuture<>();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit.complete(status);
                throw new Error("exit " + status);
            }
        });
        return exit;
    }

    public static void allowExit() {
        System.setSecurityManager(null);
    }
}
