/*
 * Loads the vinification form of a cooperative winery and imports a seeded grape load through the
 * import window. It then starts the vinification window, whose quantities are computed rather than
 * typed. After the vessels are added and saved, the chain of register operations from crushing is
 * checked.
 */
package evviren.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** VINIFICAZIONE AUTOMATICA of a cooperative winery (VNF_CANTINESOCIALI 1): a member's grape load
 *  (CA of white grapes) picked in VinificazioneAutomaticaFinestraImport is vinified in white in the window it opens,
 *  with the quantities the VNF_* percentages give: crushing (PI), drawing off (SV) and racking (SF). */
class VinificazioneAutomaticaControllerTest {

    @Test
    void vinificazioneInBiancoDiUnConferimento() throws Exception {
        Vinificazione.cantina("TVNC", 1, "UVB", "1");
        // Both statements run in one call, so LAST_INSERT_ID() on the same connection ties the
        // movement of 1000 UVB to the CA just inserted.
        TestEnv.sql("INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('TVNC','1','ITVNC','CA','2024-09-10');"
                + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri) VALUES (LAST_INSERT_ID(),'TVNC','1','ITVNC','C','UVB',1000,1000)");
        Parent v = TestEnv.fx(() -> {
            Parent p = TestEnv.load("/evviren/view/VinificazioneAutomatica.fxml").getRoot();
            new Scene(p, 1400, 900);
            p.applyCss();
            return p;
        });
        Platform.runLater(() -> Vinificazione.bottone(v, "Import Operazioni").fire());
        Parent w = Vinificazione.finestra("cmbx_colore");
        TableView<?> carichi = TestEnv.node(w, "table");
        // Records changes made to the loads list off the FX thread; this list must stay empty.
        List<String> fuoriFx = TestEnv.fuoriFx(carichi.getItems());
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(w, "dtp_dadata")).setValue(LocalDate.of(2024, 9, 1)); // no end date
            Vinificazione.bottone(w, "Cerca Operazioni").fire();
            return null;
        });
        Vinificazione.attendi(() -> carichi.getItems().size() == 1);
        assertEquals(List.of(), fuoriFx, "the list is filled on the FX thread");
        TestEnv.fx(() -> {
            // Selects the one load found and imports it in the same FX call.
            Vinificazione.bottone(w, "Seleziona Tutto").fire();
            Vinificazione.bottone(w, "Import Operazioni").fire();
            return null;
        });
        TableView<?> righe = TestEnv.node(v, "table");
        Vinificazione.attendi(() -> righe.getItems().size() == 1);

        Platform.runLater(() -> Vinificazione.bottone(v, "Avvia Vinificazione").fire());
        // The vinification window is found by its table_vasca_ca_pigi node.
        Parent o = Vinificazione.finestra("table_vasca_ca_pigi");
        // The computed figures chain together: 1000 less 50 stems and 150 pomace is 800, less 40
        // lees is 760, and less 15.2 lees is 744.8. The expected text also fixes how each figure
        // is formatted.
        assertEquals("1000.000 50.000 150.000 800.000 40.000 760.000 15.200 744.80", TestEnv.fx(() -> {
            String q = "";
            // Each field's text is appended after a space, and trim drops the leading one.
            for (String c : new String[] {"qtasc_pigi", "qtaraspi_pigi", "qtavinacce_pigi", "qtaca_pigi", "qtafeccia_svin", "qtaca_svin",
                "qtafeccia_sfec", "qtaca_sfec"}) {
                q += " " + ((TextField) TestEnv.node(o, "editText_" + c)).getText();
            }
            return q.trim();
        }));
        Vinificazione.vasca(o, "Aggiungi Carico Pigi", "table_vasca_ca_pigi", "V1", 800);
        Vinificazione.vasca(o, "Aggiungi Scarico Svin", "table_vascasc_svin", "V1", 800);
        Vinificazione.vasca(o, "Aggiungi Carico Svin", "table_vascaca_svin", "V2", 760);
        Vinificazione.vasca(o, "Aggiungi Scarico Sfec", "table_vascasc_sfec", "V2", 760);
        Vinificazione.vasca(o, "Aggiungi Carico Sfec", "table_vascaca_sfec", "V3", 744.8);
        Vinificazione.salva(o);
        Vinificazione.attendi(() -> Vinificazione.catena("TVNC", "PI").contains("SF "));
        // The chain is read from PI. The test never sets the SV and SF dates, so they come from
        // the window.
        assertEquals("PI 2024-09-10: S 01 -800.0, S 18 -50.0, S 16 -150.0, C 08 800.0 V1 800.0"
                + " | SV 2024-09-11: S 41 -800.0 V1 -800.0, S 15 -40.0, C 23 760.0 V2 760.0"
                + " | SF 2024-09-21: S 23 -760.0 V2 -760.0, S 15 -15.2, C 21 744.8 V3 744.8", Vinificazione.catena("TVNC", "PI"));
        // Closes the vinification window so that it does not stay open after the test.
        TestEnv.fx(() -> {
            ((Stage) o.getScene().getWindow()).close();
            return null;
        });
    }
}
