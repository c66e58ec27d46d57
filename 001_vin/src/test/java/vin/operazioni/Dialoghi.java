package vin.operazioni;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableDispFascette;
import vin.Class.ColumnTableSearchProdotto;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.TestEnv;

/** The operation screens' dialogs and buttons worked as a user does, for the
 *  screens' tests (their data: Cantina). Every wait lasts at most ATTESA seconds: the machine may be loaded. */
final class Dialoghi {

    /**
     * In seconds; the bound of every wait in this class.
     */
    static final int ATTESA = 60;

    private Dialoghi() {
    }

    /** Waits until cond, checked on the FX thread, holds. */
    static void attendi(Callable<Boolean> cond) throws Exception {
        TestEnv.attendi(ATTESA, cond);
    }

    /** Waits until the condition holds and no work window (WorkIndicatorDialog) shows; an error
     *  alert fails the test (an AssertionError, wrapped by TestEnv.fx in an ExecutionException). */
    static void aspetta(Callable<Boolean> condizione) throws Exception {
        // errore() runs on every check, so an error alert fails the test at once instead of after
        // ATTESA. The condition may hold while the work window still shows, hence !lavora().
        TestEnv.attendi(ATTESA, () -> {
            errore();
            return condizione.call() && !lavora();
        });
    }

    /** Fails with the text of an error alert that shows. */
    static void errore() {
        for (Window w : Window.getWindows()) {
            // Only a dialog window titled ERRORE counts; other alerts are left to the caller.
            if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane && "ERRORE".equals(((Stage) w).getTitle())) {
                throw new AssertionError(((DialogPane) w.getScene().getRoot()).getContentText());
            }
        }
    }

    /** Whether a work window (WorkIndicatorDialog) shows. */
    static boolean lavora() {
        // Any showing window that contains a progress indicator counts.
        return Window.getWindows().stream().anyMatch(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot().lookup(".progress-indicator") != null);
    }

    /** Waits until the work window has closed; closes an alert the work left open and fails with its text. */
    static void lavoro() throws Exception {
        attendi(() -> !lavora());
        // Any alert still showing counts, not only ERRORE. It is closed before the test fails, so
        // it does not stay open for what follows.
        String errore = TestEnv.fx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                .findFirst().map(w -> {
                    ((Stage) w).close();
                    return ((DialogPane) w.getScene().getRoot()).getContentText();
                }).orElse(null));
        if (errore != null) {
            throw new AssertionError(errore);
        }
    }

    /** Closes every window left showing (by an earlier test), so that none is taken for one of this test's. */
    static void chiudiFinestre() throws Exception {
        TestEnv.fx(() -> {
            // Window.getWindows() lists the showing windows, and hiding one removes it from that
            // list. The stream therefore runs over a copy rather than the live list it changes.
            new ArrayList<>(Window.getWindows()).stream().filter(Window::isShowing).forEach(Window::hide);
            return null;
        });
    }

    /** The button (or toggle) with this text or fx:id inside n. */
    static ButtonBase bottone(Node n, String testo) {
        if (n instanceof ButtonBase && (testo.equals(((ButtonBase) n).getText()) || testo.equals(n.getId()))) {
            return (ButtonBase) n;
        }
        // A ScrollPane's content is among its children only once a skin is built, and the tabs'
        // scenes have no window, so the search goes into getContent directly. The search is
        // depth-first: the first match in child order wins, and null comes back when none matches.
        for (Node c : n instanceof ScrollPane ? List.of(((ScrollPane) n).getContent())
                : n instanceof Parent ? ((Parent) n).getChildrenUnmodifiable() : List.<Node>of()) {
            ButtonBase b = bottone(c, testo);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Presses the button with this text (or fx:id) inside root, on the FX thread. */
    static void premi(Node root, String testo) throws Exception {
        TestEnv.fx(() -> {
            bottone(root, testo).fire();
            return null;
        });
    }

    /** Presses the button with this text (or fx:id) inside root without waiting (it may open a modal window). */
    static void fire(Node root, String testo) {
        // Returns at once: a handler that shows a modal window with showAndWait would block a
        // waiting call until that window closed.
        Platform.runLater(() -> bottone(root, testo).fire());
    }

    /** Types text into the text field (or area) with this fx:id, without waiting (a product field opens SearchProdotto_2). */
    static void scrivi(Node root, String id, String testo) {
        // runLater for the same reason: setting a product field's text can open a modal search
        // window.
        Platform.runLater(() -> ((TextInputControl) TestEnv.node(root, id)).setText(testo));
    }

    static void doppioClic(Node n, EventType<MouseEvent> tipo) {
        // Click count 2 with the primary button held; coordinates are 0, so a handler reading the
        // position gets 0.
        Event.fireEvent(n, new MouseEvent(tipo, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    /** Selects the row and double-clicks the table (the pickers choose on a double press). */
    static <T> void doppioClic(TableView<T> t, T riga) throws Exception {
        TestEnv.fx(() -> {
            // Selected first, so the double-press handler reads this row as the selection.
            t.getSelectionModel().select(riga);
            doppioClic(t, MouseEvent.MOUSE_PRESSED);
            return null;
        });
    }

    /** Types the first letter of codice into a product field and picks codice in the
     *  SearchProdotto_2 window that opens; waits until the field holds it. */
    static void prodotto(TextField campo, String codice) throws Exception {
        // Only the first letter goes in: the text change opens the search window, whose search
        // then runs on that letter. The field holds codice only once the pick has reached it.
        scegliProdotto(TestEnv.opens(() -> campo.setText(codice.substring(0, 1))), codice);
        attendi(() -> codice.equals(campo.getText()));
    }

    /** In a SearchProdotto_2 window: searches (the text it holds) and double-clicks the row of codice. */
    static void scegliProdotto(Stage s, String codice) throws Exception {
        TableView<ColumnTableSearchProdotto> t = TestEnv.node(s.getScene().getRoot(), "table_art");
        premi(s.getScene().getRoot(), "btn_search");
        aspetta(() -> t.getItems().stream().anyMatch(r -> codice.equals(r.getColumn_codice())));
        doppioClic(t, TestEnv.fx(() -> t.getItems().stream().filter(r -> codice.equals(r.getColumn_codice())).findFirst().get()));
    }

    /** Fires an add button and picks the vessels in the SearchVasca_2 window that opens (after a work window, on some tabs). */
    static void vasche(ButtonBase aggiungi, String... codici) throws Exception {
        // runLater, because the add button may show the vessel window modally. Any showing window
        // holding #btn_ok is taken as that window.
        Platform.runLater(aggiungi::fire);
        scegliVasche(finestra("btn_ok"), codici);
    }

    /** In a SearchVasca_2 window: ticks the vessels by double-click and presses OK. */
    static void scegliVasche(Stage s, String... codici) throws Exception {
        List<String> scelte = List.of(codici);
        // lookupAll sees only the rows the table has built, that is the visible ones, and rows
        // without an item are skipped. The codes in codici must be distinct and all visible, or
        // the count never matches.
        attendi(() -> s.getScene().getRoot().lookupAll(".table-row-cell").stream()
                .filter(r -> ((TableRow<?>) r).getItem() != null && scelte.contains(vaso((TableRow<?>) r))).count() == codici.length);
        TestEnv.fx(() -> {
            s.getScene().getRoot().lookupAll(".table-row-cell").stream()
                    .filter(r -> ((TableRow<?>) r).getItem() != null && scelte.contains(vaso((TableRow<?>) r)))
                    .forEach(r -> doppioClic(r, MouseEvent.MOUSE_CLICKED));
            bottone(s.getScene().getRoot(), "btn_ok").fire();
            return null;
        });
    }

    private static String vaso(TableRow<?> r) {
        return ((ColumnTableSearchVascheGiacenza) r.getItem()).getColumn_codice_vaso();
    }

    /** The window (shown, now or later) with this title or holding a node with this fx:id, e.g. a
     *  dialog one dialog opens after another; an error alert fails the test. */
    static Stage finestra(String chiave) throws Exception {
        // One-element array, because the lambda cannot assign a local; it stores the match here.
        Stage[] w = new Stage[1];
        attendi(() -> {
            errore();
            return (w[0] = (Stage) Window.getWindows().stream().filter(x -> x.isShowing() && x instanceof Stage
                    && (chiave.equals(((Stage) x).getTitle()) || x.getScene().getRoot().lookup("#" + chiave) != null))
                    .findFirst().orElse(null)) != null;
        });
        TestEnv.fx(() -> {
            // Applying CSS builds the skins, so later lookups of their nodes (.text-field,
            // .table-row-cell) find them.
            w[0].getScene().getRoot().applyCss();
            return null;
        });
        return w[0];
    }

    /** Commits valore into the cell (column fx:id colonna, row riga) of the table with this fx:id inside root. */
    static void cella(Node root, String tabella, int riga, String colonna, Object valore) throws Exception {
        cella((TableView<?>) TestEnv.node(root, tabella), colonna, riga, valore);
    }

    /** Commits valore into the cell (column fx:id colonna, row riga) as the cell editor does, once the row is there. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void cella(TableView t, String colonna, int riga, Object valore) throws Exception {
        // Waits for the row, which may still be loading.
        attendi(() -> t.getItems().size() > riga);
        TestEnv.fx(() -> {
            // Only top-level columns are searched; an unknown id throws NoSuchElementException.
            TableColumn c = (TableColumn) t.getColumns().stream().filter(x -> colonna.equals(((TableColumn) x).getId())).findFirst().get();
            // The commit event fired on the column runs its onEditCommit handler as a real commit
            // does. No cell enters editing, so the table need not be editable or laid out.
            Event.fireEvent(c, new TableColumn.CellEditEvent(t, new TablePosition(t, riga, c), TableColumn.editCommitEvent(), valore));
            return null;
        });
    }

    /** Types valore into the cell (column fx:id colonna, row riga) of the table with this fx:id inside
     *  root, as the user does: the cell goes into editing (only an editable table lets it), its text
     *  field gets the text and Enter (a cell without one commits the value). */
    static void digita(Node root, String tabella, int riga, String colonna, Object valore) throws Exception {
        digita((TableView<?>) TestEnv.node(root, tabella), colonna, riga, valore);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void digita(TableView t, String colonna, int riga, Object valore) throws Exception {
        TestEnv.fx(() -> {
            Parent r = t.getScene().getRoot();      // the tab's scene has no window: lay it out here
            // Sized to the scene so that layout builds the visible cells. edit() needs the row's
            // cell to exist, so riga must fall among them.
            r.resize(t.getScene().getWidth(), t.getScene().getHeight());
            r.applyCss();
            r.layout();
            t.edit(riga, (TableColumn) t.getColumns().stream().filter(k -> colonna.equals(((TableColumn) k).getId())).findFirst().get());
            return null;
        });
        TestEnv.fx(() -> {
            // The one cell now editing. If there is none, the table, the column or the row's cell
            // did not allow it.
            TableCell c = (TableCell) t.lookupAll(".table-cell").stream().filter(x -> ((TableCell) x).isEditing()).findFirst()
                    .orElseThrow(() -> new AssertionError(t.getId() + "." + colonna + " not editable"));
            // A text-field cell commits on its field's action event, as on Enter; any other cell
            // gets the value committed directly.
            if (c.getGraphic() instanceof TextField) {
                ((TextField) c.getGraphic()).setText(valore.toString());
                c.getGraphic().fireEvent(new ActionEvent());
            } else {
                c.commitEdit(valore);
            }
            return null;
        });
    }

    /** Waits for the alert the screen shows (Alert.showAndWait), presses OK and returns its text. */
    static String avviso() throws Exception {
        Window[] w = new Window[1];
        // The first showing dialog-pane window, whatever its title.
        attendi(() -> (w[0] = Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene().getRoot() instanceof DialogPane)
                .findFirst().orElse(null)) != null);
        return TestEnv.fx(() -> {
            DialogPane p = (DialogPane) w[0].getScene().getRoot();
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return p.getContentText();
        });
    }

    /** Fires a button that asks for the password PROCEDI (TextInputDialog) and gives it. */
    static void procedi(ButtonBase b) throws Exception {
        // opens fires the button and returns the window it opens.
        Stage s = TestEnv.opens(b::fire);
        TestEnv.fx(() -> {
            procedi(s);
            return null;
        });
    }

    /** The password dialog (TextInputDialog "SICUREZZA") once it shows: types PROCEDI and presses OK. */
    static void procedi() throws Exception {
        Stage s = finestra("SICUREZZA");
        TestEnv.fx(() -> {
            procedi(s);
            return null;
        });
    }

    /** In a password dialog (on the FX thread): types PROCEDI and presses OK. */
    static void procedi(Stage s) {
        // The pane's first text field takes the password.
        DialogPane d = (DialogPane) s.getScene().getRoot();
        ((TextField) d.lookup(".text-field")).setText("PROCEDI");
        ((Button) d.lookupButton(ButtonType.OK)).fire();
    }

    /** Selects a row of the tab's list of operations. */
    static void seleziona(Node tab, int riga) throws Exception {
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(riga);
            return null;
        });
    }

    /** Selects the first operation of the tab's list, once listed, and presses the button (without waiting). */
    static void daLista(Node tab, String bottone) throws Exception {
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        // aspetta also waits out the work window that loads the list. runLater is used because the
        // button may open a modal window.
        aspetta(() -> !operazioni.getItems().isEmpty());
        Platform.runLater(() -> {
            operazioni.getSelectionModel().select(0);
            bottone(tab, bottone).fire();
        });
    }

    /** Opens the first operation of the tab's list again (modifica Movimentazione) and waits until loaded says it is in the form. */
    static void modifica(Node tab, Callable<Boolean> loaded) throws Exception {
        seleziona(tab, 0);
        premi(tab, "modifica Movimentazione");
        attendi(loaded);
    }

    /** Deletes the first operation of the tab's list (Elimina Movimento, PROCEDI) and waits until the list is empty. */
    static void elimina(Node tab) throws Exception {
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        attendi(() -> !lista.getItems().isEmpty());
        seleziona(tab, 0);
        procedi(bottone(tab, "Elimina Movimento"));
        // This wait holds only if the deleted operation was the only one listed.
        attendi(() -> lista.getItems().isEmpty());
    }

    /** Salva Movimento: waits for the background save (an alert it shows fails the test). */
    static void salva(Node root) throws Exception {
        premi(root, "Salva Movimento");
        lavoro();
    }

    /** Reopens the operation listed first (modifica Movimentazione): waits for the background load. */
    static void riapri(Node root) throws Exception {
        // No form check here: the wait is on the work window that loads the operation.
        modifica(root, () -> true);
        lavoro();
    }

    /** Presses the print button; returns, of the report the client downloaded into temp/ (the
     *  stand-in's rendering of it), the rows of operation type cod: product, quantity, running
     *  stock (vinification report columns). */
    static String stampa(Node root, String bottone, String cod) throws Exception {
        // One second before the press, as modification times may be kept in whole seconds. A
        // report written just after the press still qualifies, while older ones do not.
        long prima = System.currentTimeMillis() - 1000;
        premi(root, bottone);
        lavoro();
        // The newest report* file modified since prima; if there is none, NoSuchElementException.
        File ultimo = Arrays.stream(new File("temp").listFiles((d, n) -> n.startsWith("report")))
                .filter(x -> x.lastModified() >= prima).max(Comparator.comparing(File::lastModified)).orElseThrow();
        // The split limit of -1 keeps trailing empty fields, so the column indices hold. Only rows
        // of at least 19 fields whose field 3 equals cod count. Each gives fields 6, 12 and 18
        // joined by spaces, and rows are joined by ", ". The file is read in the platform's
        // default charset.
        return Files.readAllLines(ultimo.toPath(), Charset.defaultCharset()).stream().map(r -> r.split("\\t", -1))
                .filter(c -> c.length > 18 && c[3].equals(cod)).map(c -> c[6] + " " + c[12] + " " + c[18]).collect(Collectors.joining(", "));
    }

    /** Cercacliente Forn: in SearchCliente, Cerca and a double click on the one customer or supplier
     *  listed; waits until the tab's field campo holds codice. */
    static void cliente(Node tab, String campo, String codice) throws Exception {
        Stage c = TestEnv.opens(() -> bottone(tab, "Cercacliente Forn").fire());
        TableView<ColumnTableClienti> clienti = TestEnv.node(c.getScene().getRoot(), "table_art");
        premi(c.getScene().getRoot(), "Cerca");
        // Cerca must list exactly one customer or supplier.
        attendi(() -> clienti.getItems().size() == 1);
        doppioClic(clienti, TestEnv.fx(() -> clienti.getItems().get(0)));
        attendi(() -> codice.equals(((TextField) TestEnv.node(tab, campo)).getText()));
    }

    /** The strip-stamp windows (Fascette) a tab's strip-stamp button opens: picks the one batch
     *  listed and takes the numbers da to a of it. */
    static void fascette(String da, String a) throws Exception {
        TableView<ColumnTableDispFascette> lotti = TestEnv.node(finestra("Fascette").getScene().getRoot(), "table");
        aspetta(() -> lotti.getItems().size() == 1);
        doppioClic(lotti, TestEnv.fx(() -> lotti.getItems().get(0)));
        // Looked up again after the double click, for the window where the numbers go.
        Node seleziona = finestra("Fascette").getScene().getRoot();
        scrivi(seleziona, "editText_da", da);
        scrivi(seleziona, "editText_a", a);
        fire(seleziona, "Salva");
    }

    /** In a product search window (table_art): waits for codice, double-clicks it and, in the lot
     *  choice that opens next, picks lotto. */
    @SuppressWarnings("unchecked")
    static void lotto(Stage s, String codice, String lotto) throws Exception {
        TableView<ColumnTableSearchProdotto> t = TestEnv.node(s.getScene().getRoot(), "table_art");
        attendi(() -> t.getItems().stream().anyMatch(x -> codice.equals(x.getColumn_codice())));
        Stage l = TestEnv.opens(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(x -> codice.equals(x.getColumn_codice())).findFirst().get());
            doppioClic(t, MouseEvent.MOUSE_PRESSED);
        });
        TestEnv.fx(() -> {
            DialogPane dp = (DialogPane) l.getScene().getRoot();
            ((ComboBox<String>) dp.lookup(".combo-box")).setValue(lotto);
            ((Button) dp.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

    /** Fires the add button of a lot table, picks the labelled article in SearchProdottoMexalEtic; returns the row it adds to lotti. */
    static int articolo(Node root, String aggiungi, TableView<?> lotti, String articolo) throws Exception {
        Stage etic = TestEnv.opens(() -> bottone(root, aggiungi).fire());
        // riga is the list size read in the same FX call as the double press; the wait below then
        // needs the list to grow past it.
        int riga = TestEnv.fx(() -> {
            TableView<CodiceDescrizione> t = TestEnv.node(etic.getScene().getRoot(), "table_art");
            t.getSelectionModel().select(t.getItems().stream().filter(a -> a.getCodice().equals(articolo)).findFirst().get());
            doppioClic(t, MouseEvent.MOUSE_PRESSED);
            return lotti.getItems().size();
        });
        attendi(() -> lotti.getItems().size() > riga);
        return riga;
    }
}
