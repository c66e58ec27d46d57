/*
 * Tests the vessel-send tab end to end. vasi seeds two vessels for company TT6 before the test,
 * and the test opens the tab by clicking btn_filevasche. It then sends every vessel as a TEST
 * insert and one vessel as a TEST cancellation, and checks the rows written to sian_elementi,
 * sian_trasmissioni and gen_t_invii. invia is the shared step: it fires the send button, works the
 * dialog that appears on the tab's StackPane, and waits for all progress indicators to close. Each
 * database check therefore runs only after its send has ended.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jfoenix.controls.JFXButton;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableGridVasiVinari;
import vin.TestEnv;

/** GESTIONE INVII VASI VINARI (btn_filevasche): the register's vessels sent to SIAN and cancelled. */
class GeneraFileVascheControllerTest {

    @BeforeAll
    static void vasi() throws Exception {
        // The type row supplies the description SERBATOIO T6 that each table row is expected to
        // show; capacities 100 and 250 come back as 100.0 and 250.0.
        TestEnv.sql("INSERT INTO sian_t_tipo_vaso (codice,descrizione) VALUES ('T6','SERBATOIO T6');"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,tipo_vaso,descr_vaso,capacita) VALUES"
                + " ('TT6','1','IT006','V1','T6','Vasca uno',100),('TT6','1','IT006','V2','T6','Vasca due',250)");
    }

    /**
     * Polls cond for up to 30 s through TestEnv.attendi; unlike Registri.attendi, it does not also
     * wait for progress indicators.
     */
    static void attendi(Callable<Boolean> cond) throws Exception {
        TestEnv.attendi(30, cond);
    }

    /** Picks voce in the TEST - REALE dialog the send button opens, presses OK and waits for the send to end. */
    static void invia(StackPane root, String voce) throws Exception {
        // The fire, the dialog lookup and the OK all run in one TestEnv.fx call, so the dialog is
        // read right after the fire that adds it.
        TestEnv.fx(() -> {
            ((Button) root.lookupAll(".button").stream().filter(b -> "Invia Modifica".equals(((Button) b).getText())).findFirst().get()).fire();
            // The dialog is expected as the last child of the tab's StackPane.
            Node dialog = root.getChildren().get(root.getChildren().size() - 1);
            List<Node> n = ClientStartTest.nodes(dialog);
            n.stream().filter(c -> c instanceof ComboBox).map(c -> (ComboBox<?>) c).findFirst().get().getSelectionModel().select(voce.equals("C") ? 4 : 0);
            ((JFXButton) n.stream().filter(c -> c instanceof JFXButton && "OK".equals(((JFXButton) c).getText())).findFirst().get()).fire();
            return null;
        });
        // The send counts as ended once no showing window has a progress indicator in its scene.
        attendi(() -> Window.getWindows().stream().noneMatch(w -> w.isShowing() && w.getScene().getRoot().lookup(".progress-indicator") != null));
    }

    @Test
    void invioECancellazioneVasi() throws Exception {
        TestEnv.client("TT6", "1", "IT006", "", "TESTER");
        FXMLLoader nav = TestEnv.load("/vin/view/NavigatorICQRF.fxml");
        Tab tab = TestEnv.fx(() -> {
            // The navigator root gets a Scene before the click so that CSS and lookups work; the
            // tab that the click selects is then read back.
            new Scene(nav.getRoot(), 1400, 900);
            TestEnv.mouse((Node) nav.getNamespace().get("btn_filevasche"), MouseEvent.MOUSE_CLICKED);
            ((Parent) nav.getRoot()).applyCss();
            return ((NavigatorICQRFController) nav.getController()).tabs.getSelectionModel().getSelectedItem();
        });
        assertEquals("GESTIONE INVII VASI VINARI", tab.getText());
        StackPane root = (StackPane) tab.getContent();
        TableView<ColumnTableGridVasiVinari> table = TestEnv.node(root, "table");
        // On opening, both seeded vessels are listed in code order.
        assertEquals("[V1 SERBATOIO T6 Vasca uno 100.0, V2 SERBATOIO T6 Vasca due 250.0]", TestEnv.fx(() -> table.getItems().stream()
                .map(r -> r.getColumn_codicevaso() + " " + r.getColumn_tipovaso() + " " + r.getColumn_descrizione() + " " + r.getColumn_capacita())
                .collect(Collectors.toList()).toString()));

        // TEST - INSERISCI of every vessel: sent with its type and volume, then verified
        TestEnv.fx(() -> {
            ((Button) root.lookupAll(".button").stream().filter(b -> "Seleziona Tutto".equals(((Button) b).getText())).findFirst().get()).fire();
            return null;
        });
        // Both vessels are selected, so the query expects one element each, with tipo_vaso and
        // volume_vaso read from its JSON dati.
        invia(root, "I");
        assertEquals("[{codice=V1, tipo=T6, volume=100.0}, {codice=V2, tipo=T6, volume=250.0}]",
                TestEnv.sql("SELECT e.codice,JSON_VALUE(e.dati,'$.tipo_vaso') AS tipo,JSON_VALUE(e.dati,'$.volume_vaso') AS volume FROM sian_elementi e JOIN sian_trasmissioni t ON t.id=e.id_trasmissione"
                        + " WHERE t.azienda='TT6' AND t.test=1 AND t.comando='VasiSiRPV' AND t.tipo_operazione='I' ORDER BY e.codice").toString());

        // TEST - CANCELLA of the vessel ticked in its row
        TestEnv.fx(() -> {
            ((Button) root.lookupAll(".button").stream().filter(b -> "De Seleziona Tutto".equals(((Button) b).getText())).findFirst().get()).fire();
            // applyCss and layout make the table build its cells; without them
            // lookupAll(".table-cell") finds no cell to tick.
            table.getScene().getRoot().applyCss();
            table.getScene().getRoot().layout();
            // The cell is picked by column id column_invio and by its row's vessel code V2,
            // skipping rows the table keeps but does not show.
            TableCell<?, ?> cell = (TableCell<?, ?>) table.lookupAll(".table-cell").stream().filter(c -> ((TableCell<?, ?>) c).getTableColumn().getId().equals("column_invio")
                    && ((TableCell<?, ?>) c).getTableRow().isVisible() && ((ColumnTableGridVasiVinari) ((TableCell<?, ?>) c).getTableRow().getItem()).getColumn_codicevaso().equals("V2")).findFirst().get();
            ((CheckBox) cell.getGraphic()).fire();
            return null;
        });
        invia(root, "C");
        // Only V2 is in the cancel transmission, flagged with annulla=1.
        assertEquals("[{codice=V2, annulla=1}]", TestEnv.sql("SELECT e.codice,e.annulla FROM sian_elementi e JOIN sian_trasmissioni t ON t.id=e.id_trasmissione"
                + " WHERE t.azienda='TT6' AND t.test=1 AND t.comando='CancVasiSiRPV'").toString());
        // the client's log of both sends, with the outcome of their verification
        assertEquals("[{operazione=VasiSiRPV, tipo=TEST, ninviitot=2, ninviiok=2}, {operazione=CancVasiSiRPV, tipo=TEST, ninviitot=1, ninviiok=1}]",
                TestEnv.sql("SELECT operazione,tipo,ninviitot,ninviiok FROM gen_t_invii WHERE azienda='TT6' ORDER BY id").toString());

        // the code filter, then the description filter: both apply
        assertEquals("[V1]", TestEnv.fx(() -> {
            ((TextField) TestEnv.node(root, "editText_codicevaso")).setText("V1");
            ((TextField) TestEnv.node(root, "editText_descrizione")).setText("vasca");
            // Lower-case "vasca" could match both descriptions only if case is ignored, so the
            // expected [V1] shows that the code filter still applies.
            return table.getItems().stream().map(ColumnTableGridVasiVinari::getColumn_codicevaso).collect(Collectors.toList()).toString();
        }));
    }
}
