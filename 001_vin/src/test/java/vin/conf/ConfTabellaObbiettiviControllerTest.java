/*
 * Drives the delivery-targets screen, loaded in a tab, through the same steps a user takes, and
 * checks each step against the rows of company TUB in f_ana_obbiettivi. The first test adds a
 * target in the form window, changes its price and then deletes it through the screen's own
 * JFXDialog. The second test leaves the target name empty and checks that saving is refused and no
 * row is written. Both tests read the database through righe() or a direct query, and only after
 * waiting for the table to show the expected row count.
 */
package vin.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jfoenix.controls.JFXDialog;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTabellaObbiettivi;
import vin.TestEnv;

/** TABELLE > OBBIETTIVI (/vin/view/conf/ConfTabellaObbiettivi.fxml): delivery targets (f_ana_obbiettivi) through FinestraObbiettivo. */
class ConfTabellaObbiettiviControllerTest {

    /** Company TUB(1), register IUB; the SIAN colours the target form offers. */
    @BeforeAll
    static void dati() throws Exception {
        // The NOT EXISTS guard adds colour R only when it is absent. sian_t_colore has no company
        // column, so a rerun leaves a single R.
        TestEnv.sql("INSERT INTO sian_t_colore (codice,descrizione) SELECT 'R','ROSSO' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_colore WHERE codice='R')");
        TestEnv.client("TUB", "1", "IUB", "", "TESTUB");
    }

    static String righe() throws Exception {
        // data_mod IS NULL turns into 1 for the current version and 0 for a dated one. Ordering by
        // id puts the older version first, so after a change the string reads old row, then new
        // row.
        return TestEnv.query("SELECT obbiettivo,colore,kg_ceppo,grado_min,prezzo,data_mod IS NULL AS attivo FROM f_ana_obbiettivi WHERE azienda='TUB' ORDER BY id").toString();
    }

    /** Fills the open target form with the price and saves it. */
    static void salva(Stage f, String prezzo) throws Exception {
        Node w = f.getScene().getRoot();
        Conf.testo(w, "editText_prezzo", prezzo);
        Conf.premi(w, "Salva");
        // Waiting for the form to close makes the caller's next wait on the table start only after
        // the save has run.
        Conf.attendi(() -> !f.isShowing());
    }

    @Test
    void aggiungeModificaEliminaUnObbiettivo() throws Exception {
        Node v = Conf.apri("/vin/view/conf/ConfTabellaObbiettivi.fxml").getRoot();
        TableView<ColumnTabellaObbiettivi> lista = TestEnv.node(v, "table");
        Stage f = TestEnv.opens(() -> Conf.bottone(v, "Aggiungi").fire());
        Node w = f.getScene().getRoot();
        Conf.testo(w, "editText_obbiettivo", "CHIANTI");
        Conf.testo(w, "editText_kgceppo", "2.5");
        Conf.testo(w, "editText_gradomin", "11");
        TestEnv.fx(() -> {
            ComboBox<CodiceDescrizioneComboBox> colore = TestEnv.node(w, "cmbx_categoria");
            // The filter skips null entries in the colour list before comparing codes, so a null
            // item cannot throw in getCodice().
            colore.getSelectionModel().select(colore.getItems().stream().filter(c -> c != null && c.getCodice().equals("R")).findFirst().get());
            return null;
        });
        salva(f, "0.8");
        // The table reload is the sign that the insert has finished, so the database is read only
        // after it.
        Conf.attendi(() -> lista.getItems().size() == 1);
        // grado_min is typed as 11 but read back as 11.0, so the column holds a decimal value.
        assertEquals("[{obbiettivo=CHIANTI, colore=R, kg_ceppo=2.5, grado_min=11.0, prezzo=0.8, attivo=1}]", righe());

        // changed: the old row is dated, the new one holds the new price
        TestEnv.fx(() -> {
            // Modifica works on the selected row, so the only row is selected first, on the FX
            // thread.
            lista.getSelectionModel().select(0);
            return null;
        });
        Stage m = TestEnv.opens(() -> Conf.bottone(v, "Modifica").fire());
        // Both fields are read in one FX step. The text "CHIANTI 2.5" shows that the form opened
        // filled from the selected row.
        assertEquals("CHIANTI 2.5", TestEnv.fx(() -> ((javafx.scene.control.TextField) TestEnv.node(m.getScene().getRoot(), "editText_obbiettivo")).getText()
                + " " + ((javafx.scene.control.TextField) TestEnv.node(m.getScene().getRoot(), "editText_kgceppo")).getText()));
        salva(m, "0.9");
        // The list grows to two rather than staying at one, because a change keeps the old version
        // as a dated row.
        Conf.attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{obbiettivo=CHIANTI, colore=R, kg_ceppo=2.5, grado_min=11.0, prezzo=0.8, attivo=0}, "
                + "{obbiettivo=CHIANTI, colore=R, kg_ceppo=2.5, grado_min=11.0, prezzo=0.9, attivo=1}]", righe());
        // saved without a classification, changed without one too
        assertEquals("[{classificazione=}]", TestEnv.query("SELECT DISTINCT classificazione FROM f_ana_obbiettivi WHERE azienda='TUB'").toString());

        // deleted after the confirmation in the screen (JFXDialog, OK)
        TestEnv.fx(() -> {
            // The row with an empty anno column is the one the final check shows gone: the undated
            // 0.9 version. Selecting it and firing Elimina happen in the same FX step.
            lista.getSelectionModel().select(lista.getItems().stream().filter(o -> o.getColumn_anno().equals("")).findFirst().get());
            Conf.bottone(v, "Elimina").fire();
            return null;
        });
        // The view root is cast to StackPane because the confirmation JFXDialog is added among its
        // children, which is what the next wait looks for.
        StackPane stack = (StackPane) v;
        Conf.attendi(() -> stack.getChildren().stream().anyMatch(n -> n instanceof JFXDialog));
        TestEnv.fx(() -> {
            Conf.bottone(stack.getChildren().stream().filter(n -> n instanceof JFXDialog).findFirst().get(), "OK").fire();
            return null;
        });
        Conf.attendi(() -> lista.getItems().size() == 1);
        // The deleted version is removed, not dated. Only the older 0.8 row stays, still inactive.
        assertEquals("[{obbiettivo=CHIANTI, colore=R, kg_ceppo=2.5, grado_min=11.0, prezzo=0.8, attivo=0}]", righe());
    }

    @Test
    void obbiettivoVuotoRifiutato() throws Exception {
        Node v = Conf.apri("/vin/view/conf/ConfTabellaObbiettivi.fxml").getRoot();
        Stage f = TestEnv.opens(() -> Conf.bottone(v, "Aggiungi").fire());
        Node w = f.getScene().getRoot();
        Conf.testo(w, "editText_kgceppo", "2.5");
        Conf.testo(w, "editText_gradomin", "11");
        TestEnv.fx(() -> {
            ComboBox<CodiceDescrizioneComboBox> colore = TestEnv.node(w, "cmbx_categoria");
            colore.getSelectionModel().select(colore.getItems().stream().filter(c -> c != null && c.getCodice().equals("R")).findFirst().get());
            return null;
        });
        // Saving with no target name opens an alert stage instead of writing the form.
        Stage a = TestEnv.opens(() -> Conf.bottone(w, "Salva").fire());
        assertEquals("(Obbiettivo) Campo bloccante", TestEnv.fx(() -> {
            DialogPane p = (DialogPane) a.getScene().getRoot();
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            f.close();
            // OK is fired and the form is closed before the text is returned. The content is
            // trimmed before it is compared.
            return p.getContentText().trim();
        }));
        // The empty result shows that nothing was saved for TUB under the target value '0'.
        assertEquals("[]", TestEnv.query("SELECT id FROM f_ana_obbiettivi WHERE azienda='TUB' AND obbiettivo='0'").toString());
    }
}
