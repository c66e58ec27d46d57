/*
 * Loads the automatic vinification form on its own and picks the grape product in the product
 * search. It then types every quantity, date and vessel of a red vinification, and checks both the
 * products the form creates and the chain of register operations saved. Windows are opened through
 * runLater and then found by a node they hold, while edits go through TestEnv.fx. The search list
 * is also watched for changes made off the FX thread.
 */
package evviren.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableSearchProdotto;
import vin.TestEnv;

/** VINIFICAZIONE AUTOMATICA outside a cooperative winery (VNF_CANTINESOCIALI 0): red vinification
 *  of grapes picked in SearchProdotto_2, with the quantities and vessels typed in: the chain grape load (CA), crushing
 *  (PI), drawing off (SV) and racking (SF), on the products it creates for the grapes' must, new wine, wine and by-products. */
class OperazioneVinificazioneAutomaticaControllerTest {

    @Test
    void vinificazioneInRosso() throws Exception {
        Vinificazione.cantina("TVNA", 0, "UVR", "2");
        // The root is put in a 1400x900 Scene and styled with applyCss before its nodes are looked
        // up. rdb_vnfr chooses red.
        Parent v = TestEnv.fx(() -> {
            Parent p = TestEnv.load("/evviren/view/OperazioneVinificazioneAutomatica.fxml").getRoot();
            new Scene(p, 1400, 900);
            p.applyCss();
            ((ToggleButton) TestEnv.node(p, "rdb_vnfr")).setSelected(true);
            return p;
        });
        // Fired with runLater so the test thread goes straight on to Vinificazione.finestra, which
        // returns the window holding chk_mexal.
        Platform.runLater(() -> Vinificazione.bottone(v, "Cerca Prodotto").fire());
        Parent w = Vinificazione.finestra("chk_mexal");
        TableView<ColumnTableSearchProdotto> art = TestEnv.node(w, "table_art");
        // Collects each change made to the search items off the FX thread. This list must still be
        // empty once the search has filled the items.
        List<String> fuoriFx = TestEnv.fuoriFx(art.getItems());
        TestEnv.fx(() -> {
            ((Button) TestEnv.node(w, "btn_search")).fire();
            return null;
        });
        Vinificazione.attendi(() -> art.getItems().stream().anyMatch(x -> x.getColumn_codice().equals("UVR")));
        assertEquals(List.of(), fuoriFx, "the list is filled on the FX thread");
        TestEnv.fx(() -> {
            art.getSelectionModel().select(art.getItems().stream().filter(x -> x.getColumn_codice().equals("UVR")).findFirst().get());
            // A MOUSE_PRESSED event with click count 2 and the primary button down acts as a
            // double click on the selected UVR row.
            Event.fireEvent(art, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
        Vinificazione.attendi(() -> !((TextField) TestEnv.node(v, "editText_prodca_sfec")).getText().isEmpty());
        // LEFT(codice,3) keeps the first three letters of each code. ORDER BY codice<>'UVR',codice
        // sorts false before true, so UVR comes first and the rest follow alphabetically.
        assertEquals("[{codice=UVR, sian_cat_prodotto=01, sian_colore=2, sian_varieta=TREB}, {codice=FEC, sian_cat_prodotto=15, sian_colore=, sian_varieta=},"
                + " {codice=MOS, sian_cat_prodotto=41, sian_colore=2, sian_varieta=TREB}, {codice=MPF, sian_cat_prodotto=08, sian_colore=2, sian_varieta=TREB},"
                + " {codice=RAS, sian_cat_prodotto=18, sian_colore=, sian_varieta=}, {codice=VIN, sian_cat_prodotto=16, sian_colore=, sian_varieta=},"
                + " {codice=VNF, sian_cat_prodotto=23, sian_colore=2, sian_varieta=TREB}, {codice=VSF, sian_cat_prodotto=21, sian_colore=2, sian_varieta=TREB}]",
                TestEnv.query("SELECT LEFT(codice,3) AS codice,sian_cat_prodotto,sian_colore,sian_varieta FROM gen_tipo_vino_ana WHERE azienda='TVNA'"
                + " ORDER BY codice<>'UVR',codice").toString());
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(v, "dtp_oper_pigi")).setValue(LocalDate.of(2024, 9, 10));
            ((DatePicker) TestEnv.node(v, "dtp_oper_svin")).setValue(LocalDate.of(2024, 9, 11));
            ((DatePicker) TestEnv.node(v, "dtp_oper_sfec")).setValue(LocalDate.of(2024, 9, 21));
            // Each entry is split at '=', so "qtasc_pigi=1000" writes 1000 into
            // editText_qtasc_pigi. The figures balance: 1000 less 50 stems is 950, less 150 pomace
            // is 800, less 20 lees is 780.
            for (String q : new String[] {"qtasc_pigi=1000", "qtaraspi_pigi=50", "qtaca_pigi=950", "qtasc_svin=950", "qtavinacce_svin=150",
                "qtaca_svin=800", "qtasc_sfec=800", "qtafeccia_sfec=20", "qtaca_sfec=780"}) {
                ((TextField) TestEnv.node(v, "editText_" + q.split("=")[0])).setText(q.split("=")[1]);
            }
            return null;
        });
        // Each vessel is loaded by one step and unloaded by the next. V1 holds 950 from crushing
        // to drawing off, V2 holds 800 until racking, and V3 takes the 780.
        Vinificazione.vasca(v, "Aggiungi Carico Pigi", "table_vasca_ca_pigi", "V1", 950);
        Vinificazione.vasca(v, "Aggiungi Scarico Svin", "table_vascasc_svin", "V1", 950);
        Vinificazione.vasca(v, "Aggiungi Carico Svin", "table_vascaca_svin", "V2", 800);
        Vinificazione.vasca(v, "Aggiungi Scarico Sfec", "table_vascasc_sfec", "V2", 800);
        Vinificazione.vasca(v, "Aggiungi Carico Sfec", "table_vascaca_sfec", "V3", 780);
        Vinificazione.salva(v);
        // Polls until the chain starting from CA reaches SF, the last operation.
        Vinificazione.attendi(() -> Vinificazione.catena("TVNA", "CA").contains("SF "));
        assertEquals("CA 2024-09-10: C 01 950.0 | PI 2024-09-10: S 01 -950.0, S 18 -50.0, C 41 950.0 V1 950.0"
                + " | SV 2024-09-11: S 41 -950.0 V1 -950.0, S 16 -150.0, C 23 800.0 V2 800.0"
                + " | SF 2024-09-21: S 23 -800.0 V2 -800.0, S 15 -20.0, C 21 780.0 V3 780.0", Vinificazione.catena("TVNA", "CA"));
    }
}
