package comunicazioni;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.TestEnv;

/** The steps the communication tests share: the screen from the Operations menu, its buttons, the
 *  TEST/REALE choice of Invia and the PROCEDI confirmation of Elimina. */
final class Passi {

    /** The screen of the communication, opened from the Operations menu of the register navigator. */
    static Node apri(String codice) throws Exception {
        return TestEnv.apri("btn_operazioni", codice).getContent();
    }

    static Button bottone(Node v, String testo) {
        // Buttons are matched on exact text within v only. get() throws when none matches.
        return (Button) v.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).findFirst().get();
    }

    static void attendi(Callable<Boolean> fatto) throws Exception {
        // Up to 300 checks 100 ms apart, about 30 s. The condition is checked once more after the
        // loop, so a late success counts.
        for (int i = 0; i < 300 && !fatto.call(); i++) {
            Thread.sleep(100);
        }
        if (!fatto.call()) {
            throw new AssertionError("still waiting");
        }
    }

    /** Salva Movimento, then waits until its work dialog has closed. */
    static void salva(Node v) throws Exception {
        // The snapshot and the press share one FX call, so the work dialog opened by the press is
        // the only new window. get() fails if none opened.
        Window attesa = TestEnv.fx(() -> {
            List<Window> prima = new ArrayList<>(Window.getWindows());
            bottone(v, "Salva Movimento").fire();
            return Window.getWindows().stream().filter(w -> !prima.contains(w)).findFirst().get();
        });
        // isShowing is read on the FX thread.
        attendi(() -> TestEnv.fx(() -> !attesa.isShowing()));
    }

    /** Selects the first communication of the list, once it shows. */
    static void scegli(Node v) throws Exception {
        TableView<?> lista = TestEnv.node(v, "table_operazioni");
        // Waits for exactly one row. A list holding two communications never passes.
        attendi(() -> lista.getItems().size() == 1);
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
    }

    /** Invia on the selected communication, "TEST" or "REALE" chosen in the dialog. */
    static void invia(Node v, String modo) throws Exception {
        scegli(v);
        TestEnv.fx(() -> {
            bottone(v, "Invia").fire();
            // The TEST/REALE choice shows inside v, and its combo is the one listing "TEST
            // -TRASMETTI".
            ComboBox<String> scelta = (ComboBox<String>) v.lookupAll(".combo-box").stream()
                    .filter(c -> ((ComboBox<?>) c).getItems().contains("TEST -TRASMETTI")).findFirst().get();
            // A prefix match: "TEST" picks "TEST -TRASMETTI".
            scelta.getSelectionModel().select(scelta.getItems().stream().filter(s -> s.startsWith(modo)).findFirst().get());
            bottone(v, "OK").fire();
            return null;
        });
    }

    /** Elimina on the selected communication, confirmed with PROCEDI. */
    static void elimina(Node v) throws Exception {
        scegli(v);
        Stage conferma = TestEnv.opens(() -> bottone(v, "Elimina Movimento").fire());
        TestEnv.fx(() -> {
            // The confirmation is a separate stage. PROCEDI goes in before OK is fired.
            DialogPane d = (DialogPane) conferma.getScene().getRoot().lookup(".dialog-pane");
            ((TextField) d.lookup(".text-field")).setText("PROCEDI");
            ((Button) d.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }
}
