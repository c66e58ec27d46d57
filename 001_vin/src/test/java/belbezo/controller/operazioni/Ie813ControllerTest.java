/*
 * Tests the IE813 change of destination. The first test loads a sent e-AD by its ARC and checks
 * that its transport data carry over. It then types a new consignee, adds a vehicle as a transport
 * detail in its own window, saves, and reads the header and detail back through a join. The second
 * test opens two stored IE813 records in turn with Modifica and records what the deferred checkbox
 * and the document date show for each.
 */
package belbezo.controller.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.controller.Accise;
import vin.TestEnv;

/** CAMBIO DESTINAZIONE DAA ELETTRONICO: an IE813 on a sent e-AD, which brings the e-AD's transport
 *  data; a new consignee and a transport detail (FinestraDettTrasp). */
class Ie813ControllerTest {

    static String ead;

    @BeforeAll
    static void dati() throws Exception {
        ead = Accise.ead("TEC");
        // These transport values must come back unchanged in the IE813 header: responsabile_trasp
        // 1 and codice_modalitatrap 3.
        TestEnv.sql("UPDATE a_testata_ie815 SET tipo_destinazione='1',responsabile_trasp='1',codice_modalitatrap='3' WHERE id=" + ead);
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('RICERCA_BELBEZO_MEXAL','0','TEC','')");
        // The detail window picks code 2 by its description, Veicolo, and stores it as unita_trasp
        // 2.
        Messaggi.codice("belbezo_t_009", "2", "Veicolo");
    }

    @Test
    void cambioDestinazione() throws Exception {
        Parent v = (Parent) Accise.apri("btn_operazioni", "ie813").getContent();
        Messaggi.ead(v, "24ITTEC0001");
        // The e-AD's document number appearing shows its data has loaded, before the consignee
        // fields are typed.
        Accise.attendi(() -> "NTEC".equals(((TextField) TestEnv.node(v, "editText_numerodocdaae1")).getText()));
        Accise.scrivi(v, "editText_codiceidentificativodest", "IT00NEW");
        Accise.scrivi(v, "editText_denominazionedest", "Nuovo Cliente TEC");
        Accise.scrivi(v, "editText_cittadest", "Milano");

        // Messaggi.finestra opens the transport detail window and returns its root once the unit
        // combo is there.
        Parent d = Messaggi.finestra(v, "Aggiungi Dett Trasp", "cmbx_unitatrasp");
        Messaggi.scegli(d, "cmbx_unitatrasp", "Veicolo");
        Accise.scrivi(d, "editText_idunitatrasp", "AB123CD");
        TestEnv.fx(() -> {
            ((Button) TestEnv.node(d, "btn_salva")).fire();
            return null;
        });
        // The main screen's detail table must show the one row before the record is saved.
        Accise.attendi(() -> ((TableView<?>) TestEnv.node(v, "table_dettt")).getItems().size() == 1);
        Accise.premi(v, "Salva");

        // The join gives a single row. The header carries the e-AD's id, ARC, draft and document
        // numbers and the new consignee; the detail has progressivo 1.
        assertEquals("[{id_ie815=" + ead + ", arc=24ITTEC0001, numero_localedraftdaa=DTEC, numero_doc=NTEC, responsabile_trasp=1, codice_modalitatrap=3,"
                + " dest_codiceidentificativo=IT00NEW, dest_denominazione=Nuovo Cliente TEC, dest_citta=Milano, inviato=false, unita_trasp=2, identificativo_unitatrasp=AB123CD, progressivo=1}]",
                TestEnv.query("SELECT a.id_ie815,a.arc,a.numero_localedraftdaa,a.numero_doc,a.responsabile_trasp,a.codice_modalitatrap,a.dest_codiceidentificativo,a.dest_denominazione,a.dest_citta,a.inviato,"
                        + "t.unita_trasp,t.identificativo_unitatrasp,t.progressivo FROM a_testata_ie813 a JOIN a_traspdettagli_ie813 t ON t.id_testata=a.id"
                        + " WHERE a.azienda='TEC'").toString());
    }

    /** A deferred record with its document date opened, then one without: the second shows neither. */
    @Test
    void modificaDopoDifferita() throws Exception {
        // DIFF is deferred and has a document date; NODIFF is not deferred and has no date.
        TestEnv.sql("INSERT INTO a_testata_ie813 (azienda,sotto_az,cod_accisa,codice_messaggio,numero_localedraftdaa,flg_differita,data_doc,codice_modalitatrap,codice_tipgaranti,responsabile_trasp,tipo_destinazione) VALUES"
                + " ('TEC','1','ITTEC','IE813','DIFF',1,'2024-03-10','0','0','0','0'), ('TEC','1','ITTEC','IE813','NODIFF',0,NULL,'0','0','0','0')");
        Parent v = (Parent) Accise.apri("btn_operazioni", "ie813").getContent();
        TableView<ColumnTableOperazioniBelbezo> t = TestEnv.node(v, "table");
        CheckBox differita = TestEnv.node(v, "chk_differita");
        DatePicker data = TestEnv.node(v, "dtp_datadocdaae1");
        StringBuilder visti = new StringBuilder();
        for (String numero : new String[]{"DIFF", "NODIFF"}) {
            // Waits until the record is listed, then selects it by its number rather than by its
            // position.
            Accise.attendi(() -> t.getItems().stream().anyMatch(r -> numero.equals(r.getColumn_numero())));
            TestEnv.fx(() -> {
                t.getSelectionModel().select(t.getItems().stream().filter(r -> numero.equals(r.getColumn_numero())).findFirst().get());
                return null;
            });
            Accise.premi(v, "Modifica");
            // Records what the form shows after Modifica for each record, in the order opened.
            visti.append(TestEnv.fx(() -> differita.isSelected() + " " + data.getValue() + "; "));
        }
        // The second record shows an unticked box and no date, so nothing from the first record
        // stays in the form.
        assertEquals("true 2024-03-10; false null; ", visti.toString());
    }
}
