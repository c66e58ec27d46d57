/*
 * Drives the IE818 screen opened from the navigator, then checks the rows its actions write to
 * a_testata_ie818, a_corpo_ie818 and a_motivi_ie818 with direct queries. The single test works on
 * one open view, so its steps depend on their order: the report must be saved before Modifica can
 * reload it, and the validation date must be set before the resave that must keep it. The import
 * then runs while the form still holds the reloaded note. Combos are chosen by description, while
 * the queries assert the codes that dati links to those descriptions.
 */
package belbezo.controller.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnRicercaDAAie815Prodotti;
import belbezo.classi.ColumnTableCaloEcc;
import belbezo.classi.IE818Import;
import belbezo.controller.Accise;
import belbezo.controller.NavigatorBelbezoController;
import vin.TestEnv;

/** RAPPORTO DI RICEZIONE / ESPORTAZIONE: an IE818 on a sent e-AD with a note on one of its lines
 *  (FinestraDettNotaIE818, its reason in FinestraDettNotaIE818Mot), changed (Modifica) and its
 *  validation date changed (CustomDialogDataValidazione), kept when it is changed again; one imported from its file. */
class Ie818ControllerTest {

    /**
     * Id of the e-AD made by Accise.ead. dati narrows it with an UPDATE, and the header assertion
     * expects it as id_ie815.
     */
    static String ead;

    @BeforeAll
    static void dati() throws Exception {
        ead = Accise.ead("TED");
        TestEnv.sql("UPDATE a_testata_ie815 SET tipo_destinazione='1',flg_differita=0,ldest_codiceidentificativo='IT00DEP' WHERE id=" + ead);
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('RICERCA_BELBEZO_MEXAL','0','TED','')");
        // Each pair links a code to the text the test picks in a combo. Choosing "Accettato non
        // soddisfacente" must store esito_glob=2, "Calo" must store ind_caloecc=S, and "Merce
        // danneggiata" must store codice=3.
        Messaggi.codice("belbezo_t_015", "1", "Deposito fiscale");
        Messaggi.codice("belbezo_t_023", "2", "Accettato non soddisfacente");
        Messaggi.codice("belbezo_t_024", "S", "Calo");
        Messaggi.codice("belbezo_t_025", "3", "Merce danneggiata");
        // WHERE NOT EXISTS keeps W200 to a single row when it is already there. Choosing "Vino
        // tranquillo" must then store cpa_caloecc=W200.
        TestEnv.sql("INSERT INTO belbezo_t_012 (cpa,descrizione) SELECT 'W200','Vino tranquillo' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM belbezo_t_012 WHERE cpa='W200')");
    }

    @Test
    void rapportoDiRicezione() throws Exception {
        FXMLLoader nav = Accise.navigatore();
        Parent v = (Parent) Accise.apri(nav, "btn_operazioni", "ie818").getContent();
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
        // Both lines of the e-AD must be listed before one is picked. On a list not yet filled,
        // findFirst().get() would throw NoSuchElementException.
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
        // Waits for the reason to be in the note's own table before the note is saved, so the
        // saved note carries it.
        Accise.attendi(() -> ((TableView<?>) TestEnv.node(n, "table")).getItems().size() == 1);
        salva(n);
        Accise.attendi(() -> ((TableView<?>) TestEnv.node(v, "table_caloecc")).getItems().size() == 1);
        Accise.premi(v, "Salva");

        // The test never types tipo_doc ROR, tipo_mov C, progressivo_data 2 or inviato false; they
        // come from the screen. The expected text follows the column order of the SELECT.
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
        // After Salva the list shows the saved report and the note table is empty. Waiting for
        // both keeps Modifica from acting on a half-refreshed form.
        Accise.attendi(() -> t.getItems().size() == 1 && note.getItems().isEmpty());
        Accise.scegli(t, 0, 1);
        Accise.premi(v, "Modifica");
        // Modifica must reload the note together with its one reason, which is held in getLista.
        Accise.attendi(() -> note.getItems().size() == 1 && note.getItems().get(0).getLista().size() == 1);
        Accise.premi(v, "Salva");
        // COUNT(*) OVER () repeats the total of TED's motive rows on each row. So [{n=1,
        // codice=3}] proves the resave replaced the motive; a kept old one would give two rows,
        // each with n=2.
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
        // String.valueOf turns whatever date type the query returns into text, so it can be
        // compared with the ISO form.
        Accise.attendi(() -> "2024-03-13".equals(String.valueOf(TestEnv.query("SELECT data_validazione FROM a_testata_ie818 WHERE azienda='TED'").get(0).get("data_validazione"))));

        // changed and saved again, the report keeps its validation date
        Accise.scegli(t, 0, 1);
        Accise.premi(v, "Modifica");
        Accise.attendi(() -> note.getItems().size() == 1);
        Accise.premi(v, "Salva");
        // Modifica and Salva rewrite the report, yet data_validazione must stay at the date set in
        // the dialog.
        assertEquals("[{data_validazione=2024-03-13}]", TestEnv.query("SELECT data_validazione FROM a_testata_ie818 WHERE azienda='TED'").toString());

        // the files of a folder imported while the form holds the note (each file read is handed to the screen's loadXMLIE818,
        // the folder being picked in a native chooser): the report on another e-AD takes none of the form's notes, the one
        // already there stays reported
        TestEnv.sql("INSERT INTO a_testata_ie815 (azienda,sotto_az,cod_accisa,arc,numero_localedraftdaa,tipo_destinazione) VALUES ('TED','1','ITTED','24ITTED0002','DTED2','1')");
        Accise.attendi(() -> t.getItems().size() == 1);
        Accise.scegli(t, 0, 1);
        Accise.premi(v, "Modifica");
        Accise.attendi(() -> note.getItems().size() == 1);
        // Built by hand in place of one file of the folder, so no chooser opens.
        // GlobalConclusionOfReceipt 1 is expected back as esito_glob=1.
        IE818Import file = new IE818Import();
        file.setColumn_AdministrativeReferenceCode("24ITTED0002");
        file.setColumn_GlobalConclusionOfReceipt("1");
        file.setColumn_SequenceNumber("1");
        // The Ie818Controller is the controller of the FXMLLoader kept in the navigator's private
        // fXMLLoader field.
        Field schermo = NavigatorBelbezoController.class.getDeclaredField("fXMLLoader");
        schermo.setAccessible(true);
        Method importa = Ie818Controller.class.getDeclaredMethod("loadXMLIE818", IE818Import.class);
        importa.setAccessible(true);
        Ie818Controller c = ((FXMLLoader) schermo.get(nav.getController())).getController();
        IE818Import presente = new IE818Import();
        presente.setColumn_AdministrativeReferenceCode("24ITTED0001");
        // The already-reported ARC goes first and leaves its error in wd.labelWord. The new one is
        // then imported by the same controller.
        importa.invoke(c, presente);
        importa.invoke(c, file);
        assertTrue(c.wd.labelWord.startsWith("#ERR: Documento gi\u00e0 presente 24ITTED0001!"), c.wd.labelWord);
        // The LEFT JOIN counts the body lines of the new report. note=0 shows that the note still
        // on the form was not copied into it.
        assertEquals("[{esito_glob=1, note=0}]", TestEnv.query("SELECT a.esito_glob,COUNT(b.id) AS note FROM a_testata_ie818 a LEFT JOIN a_corpo_ie818 b"
                + " ON b.id_testata=a.id WHERE a.arc='24ITTED0002' GROUP BY a.id").toString());
    }

    /** Presses the salva button of a dialog. */
    static void salva(Parent finestra) throws Exception {
        // The button is fired through TestEnv.fx so that its handler runs on the FX thread.
        TestEnv.fx(() -> {
            ((Button) TestEnv.node(finestra, "btn_salva")).fire();
            return null;
        });
    }
}
