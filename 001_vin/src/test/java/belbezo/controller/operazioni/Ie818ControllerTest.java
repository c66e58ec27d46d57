package belbezo.controller.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnRicercaDAAie815Prodotti;
import belbezo.classi.ColumnTableCaloEcc;
import belbezo.controller.Accise;
import vin.TestEnv;

/** RAPPORTO DI RICEZIONE / ESPORTAZIONE: an IE818 on a sent e-AD with a note on one of its lines
 *  (FinestraDettNotaIE818, its reason in FinestraDettNotaIE818Mot), changed (Modifica) and its
 *  validation date changed (CustomDialogDataValidazione). */
class Ie818ControllerTest {

    /**
     * The id of the e-AD made for TED.
     */
    static String ead;

    @BeforeAll
    static void dati() throws Exception {
        ead = Accise.ead("TED");
        // ldest_codiceidentificativo IT00DEP is expected again in the saved report.
        TestEnv.sql("UPDATE a_testata_ie815 SET tipo_destinazione='1',flg_differita=0,ldest_codiceidentificativo='IT00DEP' WHERE id=" + ead);
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('RICERCA_BELBEZO_MEXAL','0','TED','')");
        // The message codes behind the combo texts: esito 2, indicator S, reason 3. W200 is the
        // CPA chosen for the note.
        Messaggi.codice("belbezo_t_015", "1", "Deposito fiscale");
        Messaggi.codice("belbezo_t_023", "2", "Accettato non soddisfacente");
        Messaggi.codice("belbezo_t_024", "S", "Calo");
        Messaggi.codice("belbezo_t_025", "3", "Merce danneggiata");
        TestEnv.sql("INSERT INTO belbezo_t_012 (cpa,descrizione) SELECT 'W200','Vino tranquillo' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM belbezo_t_012 WHERE cpa='W200')");
    }

    @Test
    void rapportoDiRicezione() throws Exception {
        Parent v = (Parent) Accise.apri("btn_operazioni", "ie818").getContent();
        Messaggi.ead(v, "24ITTED0001");
        Messaggi.scegli(v, "cmbx_esitoglobric", "Accettato non soddisfacente");
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(v, "dtp_dataarrivoprod")).setValue(LocalDate.of(2024, 3, 11));
            return null;
        });

        // the note on line 2 of the e-AD, with its reason
        Parent n = Messaggi.finestra(v, "Aggiungi Dett DAANota", "editText_caloecc");
        Parent p = Messaggi.finestra(n, "Cerca Articolo", "column_aliquota");
        TableView<ColumnRicercaDAAie815Prodotti> righe = TestEnv.node(p, "table");
        Accise.attendi(() -> righe.getItems().size() == 2);
        TestEnv.fx(() -> {
            righe.getSelectionModel().select(righe.getItems().stream().filter(r -> r.getColumn_progressivo().equals("2")).findFirst().get());
            return null;
        });
        salva(p);
        Messaggi.scegli(n, "cmbx_cpa", "Vino tranquillo");
        Messaggi.scegli(n, "cmbx_indcaloecc", "Calo");
        Accise.scrivi(n, "editText_caloecc", "1.5");
        Parent m = Messaggi.finestra(n, "Aggiungi Imb", "cmbx_codice");
        Messaggi.scegli(m, "cmbx_codice", "Merce danneggiata");
        Accise.scrivi(m, "editText_infagg", "bottiglie rotte");
        salva(m);
        // The reason must be in the note's table before the note is saved.
        Accise.attendi(() -> ((TableView<?>) TestEnv.node(n, "table")).getItems().size() == 1);
        salva(n);
        Accise.attendi(() -> ((TableView<?>) TestEnv.node(v, "table_caloecc")).getItems().size() == 1);
        Accise.premi(v, "Salva");

        // The report is saved but not sent.
        assertEquals("[{id_ie815=" + ead + ", arc=24ITTED0001, numero_localedraftdaa=DTED, dest_denominazione=Cliente TED, ldest_codiceidentificativo=IT00DEP,"
                + " esito_glob=2, data_arrivoprod=2024-03-11, tipo_doc=ROR, tipo_mov=C, progressivo_data=2, inviato=false}]",
                TestEnv.query("SELECT id_ie815,arc,numero_localedraftdaa,dest_denominazione,ldest_codiceidentificativo,esito_glob,data_arrivoprod,tipo_doc,tipo_mov,"
                        + "progressivo_data,inviato FROM a_testata_ie818 WHERE azienda='TED'").toString());
        assertEquals("[{progressivo_articoloie815=2, cpa_caloecc=W200, ind_caloecc=S, calo_ecc=1.5, codice=3, inf_agg=bottiglie rotte}]",
                TestEnv.query("SELECT b.progressivo_articoloie815,b.cpa_caloecc,b.ind_caloecc,b.calo_ecc,m.codice,m.inf_agg FROM a_testata_ie818 a"
                        + " JOIN a_corpo_ie818 b ON b.id_testata=a.id JOIN a_motivi_ie818 m ON m.id_corpo=b.id AND m.id_testata=a.id WHERE a.azienda='TED'").toString());

        // Modifica brings the note back with its reason; saved again, the report is written anew
        TableView<?> t = TestEnv.node(v, "table");
        TableView<ColumnTableCaloEcc> note = TestEnv.node(v, "table_caloecc");
        // After the save, the note table is emptied and the list shows the report.
        Accise.attendi(() -> t.getItems().size() == 1 && note.getItems().isEmpty());
        Accise.scegli(t, 0, 1);
        Accise.premi(v, "Modifica");
        // Modifica brings the note back together with its single reason.
        Accise.attendi(() -> note.getItems().size() == 1 && note.getItems().get(0).getLista().size() == 1);
        Accise.premi(v, "Salva");
        // COUNT(*) OVER () puts the total on every row, so n=1 shows the reason was not doubled
        // when the report was rewritten.
        assertEquals("[{n=1, codice=3}]", TestEnv.query("SELECT COUNT(*) OVER () AS n,m.codice FROM a_testata_ie818 a JOIN a_motivi_ie818 m ON m.id_testata=a.id"
                + " WHERE a.azienda='TED'").toString());

        // the validation date of the report
        Accise.attendi(() -> t.getItems().size() == 1);
        Accise.scegli(t, 0, 1);
        Parent d = Messaggi.finestra(v, "Modifica Data Validazione", "dtp_data");
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(d, "dtp_data")).setValue(LocalDate.of(2024, 3, 13));
            Accise.bottone(d, "Conferma").fire();
            return null;
        });
        // The date is written after Conferma, so it is polled. String.valueOf compares it whatever
        // its type.
        Accise.attendi(() -> "2024-03-13".equals(String.valueOf(TestEnv.query("SELECT data_validazione FROM a_testata_ie818 WHERE azienda='TED'").get(0).get("data_validazione"))));
    }

    /** Presses the salva button of a dialog. */
    static void salva(Parent finestra) throws Exception {
        TestEnv.fx(() -> {
            ((Button) TestEnv.node(finestra, "btn_salva")).fire();
            return null;
        });
    }
}
