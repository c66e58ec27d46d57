package belbezo.controller.operazioni;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.stage.Window;

import belbezo.classi.ColumnTableRicercaDAAie815;
import belbezo.controller.Accise;
import vin.TestEnv;

/** The e-AD message screens' dialogs worked as a user does, for their tests. */
final class Messaggi {

    private Messaggi() {
    }

    /** Presses a button (on the FX thread, not waiting: it opens a window with showAndWait) and
     *  returns the root of the new window holding a node of fx:id id, once its loading is over. */
    static Parent finestra(Parent root, String bottone, String id) throws Exception {
        // Windows already open are left out, so only the new dialog is matched.
        List<Window> prima = TestEnv.fx(() -> new ArrayList<>(Window.getWindows()));
        Platform.runLater(() -> Accise.bottone(root, bottone).fire());
        Window[] w = new Window[1];
        // A window can be listed before its content is loaded, so it counts only when it is
        // showing and holds the node.
        Accise.attendi(() -> (w[0] = Window.getWindows().stream().filter(x -> !prima.contains(x) && x.isShowing()
                && x.getScene().getRoot().lookup("#" + id) != null).findFirst().orElse(null)) != null);
        Accise.quieto();
        return TestEnv.fx(() -> {
            // applyCss builds the controls' skins, so later lookups reach nodes inside them, such
            // as table rows.
            w[0].getScene().getRoot().applyCss();
            return w[0].getScene().getRoot();
        });
    }

    /** Ricerca IE815: picks the e-AD of this ARC in FinestraRicercaDAAie815 and waits until the screen took it. */
    static void ead(Parent v, String arc) throws Exception {
        // The search window is the new one holding column_arc.
        Parent f = finestra(v, "Ricerca IE815", "column_arc");
        TableView<ColumnTableRicercaDAAie815> t = TestEnv.node(f, "table");
        // The rows load after the window shows, so wait until the one with this ARC is there.
        Accise.attendi(() -> t.getItems().stream().anyMatch(r -> arc.equals(r.getColumn_arc())));
        TestEnv.fx(() -> {
            // Selecting and confirming happen in one FX call, so nothing can change the selection
            // in between.
            t.getSelectionModel().select(t.getItems().stream().filter(r -> arc.equals(r.getColumn_arc())).findFirst().get());
            ((Button) TestEnv.node(f, "btn_salva")).fire();
            return null;
        });
        Accise.quieto();
    }

    /** Selects the item shown as testo in the combo of fx:id id (its code lists: a description). */
    static void scegli(Parent root, String id, String testo) throws Exception {
        TestEnv.fx(() -> {
            ComboBox<?> c = TestEnv.node(root, id);
            // Items are matched on toString, skipping nulls. get() throws when no item shows
            // testo, so a missing description fails here.
            c.getSelectionModel().select(c.getItems().indexOf(c.getItems().stream().filter(x -> x != null && testo.equals(x.toString())).findFirst().get()));
            return null;
        });
    }

    /** A row of an excise code list (codice, descrizione), unless the list holds that code already. */
    static void codice(String tabella, String codice, String descrizione) throws Exception {
        // NOT EXISTS keeps reruns from adding a second row for the code. A row already there keeps
        // its own description. FROM DUAL allows a WHERE on a table-less SELECT.
        TestEnv.sql("INSERT INTO " + tabella + " (codice,descrizione) SELECT '" + codice + "','" + descrizione + "' FROM DUAL"
                + " WHERE NOT EXISTS (SELECT 1 FROM " + tabella + " WHERE codice='" + codice + "')");
    }
}
