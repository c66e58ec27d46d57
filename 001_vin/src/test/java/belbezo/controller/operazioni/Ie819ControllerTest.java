/*
 * Tests the rejection screen for company TEF. rigetto picks a sent e-AD through the Ricerca IE815
 * dialog, ticks the rejection with a date, adds a reason in the reason window and saves, then
 * checks the header row in a_testata_ie819 and the body row in a_corpo_ie819. modificaSenzaData
 * inserts two headers of its own and reads the date picker after opening each with Modifica. The
 * static ead and the TEF setup rows are written once, before either test runs.
 */
package belbezo.controller.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.controller.Accise;
import vin.TestEnv;

/** RIGETTO DAA ELETTRONICO: an IE819 on a sent e-AD, with a reason given in FinestraMotiviRigetto. */
class Ie819ControllerTest {

    /**
     * Value returned by Accise.ead for TEF; the header saved by rigetto must hold it in id_ie815.
     */
    static String ead;

    @BeforeAll
    static void dati() throws Exception {
        ead = Accise.ead("TEF");
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('RICERCA_BELBEZO_MEXAL','0','TEF','')");
        // Adds reason code 2 only if absent, so reruns add no duplicate; the combo is later chosen
        // by this description, and the body row must then hold code 2.
        Messaggi.codice("belbezo_t_027", "2", "Merce non ordinata");
    }

    @Test
    void rigetto() throws Exception {
        Parent v = (Parent) Accise.apri("btn_operazioni", "ie819").getContent();
        // The e-AD with this ARC is taken from the search dialog before the rejection fields are
        // filled.
        Messaggi.ead(v, "24ITTEF0001");
        // The lambda returns null because TestEnv.fx runs a block that yields a value.
        TestEnv.fx(() -> {
            ((CheckBox) TestEnv.node(v, "flg_rigetto")).setSelected(true);
            ((DatePicker) TestEnv.node(v, "dtp_datarigetto")).setValue(LocalDate.of(2024, 3, 12));
            return null;
        });
        // This button opens its window with showAndWait, so finestra fires it through runLater and
        // waits for a new window holding the reason combo.
        Parent m = Messaggi.finestra(v, "Aggiungi Dett DAA", "cmbx_motivorigetto");
        Messaggi.scegli(m, "cmbx_motivorigetto", "Merce non ordinata");
        Accise.scrivi(m, "editText_infagg", "mai ordinata");
        // The reason is saved in its own window before the screen's Salva, so that it can be part
        // of the saved rejection.
        TestEnv.fx(() -> {
            ((Button) TestEnv.node(m, "btn_salva")).fire();
            return null;
        });
        Accise.premi(v, "Salva");
        // The expected list holds one map, so only one TEF header may exist at this point; the
        // date and flag match the picker and checkbox set above.
        assertEquals("[{id_ie815=" + ead + ", arc=24ITTEF0001, numero_localedraftdaa=DTEF, dest_denominazione=Cliente TEF, data_rigetto=2024-03-12, flg_rigettodaa=1, tipo_doc=ROR, progressivo_data=2}]",
                TestEnv.query("SELECT id_ie815,arc,numero_localedraftdaa,dest_denominazione,data_rigetto,flg_rigettodaa,tipo_doc,progressivo_data FROM a_testata_ie819 WHERE azienda='TEF'").toString());
        // The body row is found through id_testa, the id of the TEF header.
        assertEquals("[{codice_motivo=2, inf_agg=mai ordinata, progressivo=1}]", TestEnv.query("SELECT b.codice_motivo,b.inf_agg,b.progressivo"
                + " FROM a_corpo_ie819 b JOIN a_testata_ie819 a ON a.id=b.id_testa WHERE a.azienda='TEF'").toString());
    }

    /** A rejection with its date opened, then one without: the second shows no date. */
    @Test
    void modificaSenzaData() throws Exception {
        TestEnv.sql("INSERT INTO a_testata_ie819 (azienda,sotto_az,cod_accisa,codice_messaggio,numero_localedraftdaa,data_rigetto) VALUES"
                + " ('TEF','1','ITTEF','IE819','CONDATA','2024-03-12'), ('TEF','1','ITTEF','IE819','SENZADATA',NULL)");
        // The finally removes both rows, so a later query on TEF headers does not see them.
        try {
            Parent v = (Parent) Accise.apri("btn_operazioni", "ie819").getContent();
            TableView<ColumnTableOperazioniBelbezo> t = TestEnv.node(v, "table");
            DatePicker data = TestEnv.node(v, "dtp_datarigetto");
            StringBuilder visti = new StringBuilder();
            // CONDATA comes first, so the picker already holds a date when SENZADATA opens; the
            // second value shows whether it is cleared.
            for (String numero : new String[]{"CONDATA", "SENZADATA"}) {
                // Selection only starts once the row is listed, because the get below throws if no
                // row matches.
                Accise.attendi(() -> t.getItems().stream().anyMatch(r -> numero.equals(r.getColumn_numero())));
                TestEnv.fx(() -> {
                    t.getSelectionModel().select(t.getItems().stream().filter(r -> numero.equals(r.getColumn_numero())).findFirst().get());
                    return null;
                });
                Accise.premi(v, "Modifica");
                // A null date is appended as the text "null".
                visti.append(TestEnv.fx(() -> data.getValue() + "; "));
            }
            assertEquals("2024-03-12; null; ", visti.toString());
        } finally {
            TestEnv.sql("DELETE FROM a_testata_ie819 WHERE azienda='TEF' AND numero_localedraftdaa IN ('CONDATA','SENZADATA')");
        }
    }
}
