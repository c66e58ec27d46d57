/*
 * Drives GESTIONE INVII OPERAZIONI for company TEG. dati seeds two new IE815 e-ADs and four
 * follow-up messages that point at an e-AD already made by Accise.ead. generaFileEInvia searches
 * the list, checks a search by DAA number alone, and writes the stream files with Genera File. It
 * then sends twice, TEST and then REALE, checking prints, ARC codes, progressive numbers,
 * transmission rows and send records. dettaglioConImballaggi reads the outgoing detail of the sent
 * e-AD through RicercaClassiOperazioni. Both tests share the ids kept in the static fields.
 */
package belbezo.controller.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnTableInvioOperazioni;
import belbezo.classi.RicercaClassiOperazioni;
import belbezo.controller.Accise;
import vin.TestEnv;

/** GESTIONE INVII OPERAZIONI: two new e-ADs (IE815) and an IE810, IE813, IE818 and IE819 on a sent one
 *  are listed; Genera File writes the IE815 and IE818 stream files into temp/; Invia (TEST, then
 *  REALE) sends all six to the stand-in, which records them, stores the outcome and prints both new e-ADs. */
class GeneraFileOperazioniDAAControllerTest {

    /**
     * Id of the e-AD made by Accise.ead, which the IE810, IE813, IE818 and IE819 rows refer to
     * through id_ie815.
     */
    static String inviato;
    /**
     * Ids of the two new IE815 heads, with draft numbers DTEG2 and DTEG3.
     */
    static String nuovo;
    static String secondo;

    @BeforeAll
    static void dati() throws Exception {
        inviato = Accise.ead("TEG");
        // The shared leading values: company, sub-company, excise code and user.
        String r = "'TEG','1','ITTEG','TESTTEG'";
        // Each body row takes LAST_INSERT_ID(), so it must follow its own head. That makes the
        // order of these statements matter.
        TestEnv.sql("INSERT INTO a_testata_ie815 (azienda,sotto_az,cod_accisa,utente,codice_messaggio,arc,numero_localedraftdaa,data_operazione,tipo_doc,"
                + "numero_doc,data_doc,data_sped,ora_sped,dest_codiceidentificativo,dest_denominazione,dest_citta) VALUES (" + r + ",'IE815','','DTEG2','"
                + Accise.SPED + "','EAD','NTEG2','" + Accise.SPED + "','" + Accise.SPED + "','11:00:00','IT00DEST','Cliente TEG','Roma');"
                + " INSERT INTO a_corpo_ie815 (id_testata,progressivo,codice,cpa,codice_nc,quantita) VALUES (LAST_INSERT_ID(),1,'VINO3','W200','22042',20);"
                + " INSERT INTO a_testata_ie815 (azienda,sotto_az,cod_accisa,utente,codice_messaggio,arc,numero_localedraftdaa,data_operazione,tipo_doc,"
                + "numero_doc,data_doc,data_sped,ora_sped,dest_codiceidentificativo,dest_denominazione,dest_citta) VALUES (" + r + ",'IE815','','DTEG3','"
                + Accise.SPED + "','EAD','NTEG3','" + Accise.SPED + "','" + Accise.SPED + "','12:00:00','IT00DEST','Cliente TEG','Roma');"
                + " INSERT INTO a_corpo_ie815 (id_testata,progressivo,codice,cpa,codice_nc,quantita) VALUES (LAST_INSERT_ID(),1,'VINO3','W200','22042',10);"
                + " INSERT INTO a_testata_ie810 (azienda,sotto_az,cod_accisa,utente,codice_messaggio,id_ie815,arc,numero_localedraftdaa,codice_motivo,data_operazione)"
                + " VALUES (" + r + ",'IE810'," + inviato + ",'24ITTEG0001','DTEG','1','" + Accise.SPED + "');"
                + " INSERT INTO a_testata_ie813 (azienda,sotto_az,cod_accisa,utente,codice_messaggio,id_ie815,arc,numero_localedraftdaa,dest_denominazione,data_operazione)"
                + " VALUES (" + r + ",'IE813'," + inviato + ",'24ITTEG0001','DTEG','Nuovo Cliente','" + Accise.SPED + "');"
                + " INSERT INTO a_testata_ie818 (azienda,sotto_az,cod_accisa,utente,codice_messaggio,id_ie815,arc,numero_localedraftdaa,esito_glob,tipo_doc,data_operazione)"
                + " VALUES (" + r + ",'IE818'," + inviato + ",'24ITTEG0001','DTEG','1','ROR','" + Accise.SPED + "');"
                + " INSERT INTO a_testata_ie819 (azienda,sotto_az,cod_accisa,utente,codice_messaggio,id_ie815,arc,numero_localedraftdaa,data_operazione)"
                + " VALUES (" + r + ",'IE819'," + inviato + ",'24ITTEG0001','DTEG','" + Accise.SPED + "')");
        // The ids are looked up by draft number, since the inserts do not return them.
        nuovo = TestEnv.query("SELECT id FROM a_testata_ie815 WHERE azienda='TEG' AND numero_localedraftdaa='DTEG2'").get(0).get("id").toString();
        secondo = TestEnv.query("SELECT id FROM a_testata_ie815 WHERE azienda='TEG' AND numero_localedraftdaa='DTEG3'").get(0).get("id").toString();
    }

    @Test
    void generaFileEInvia() throws Exception {
        Parent v = (Parent) Accise.apri("btn_filedaa", null).getContent();
        TableView<ColumnTableInvioOperazioni> t = TestEnv.node(v, "table");
        cerca(v, t);
        // The names are sorted, so the check does not depend on the table's row order.
        assertEquals("[IE810 DTEG, IE813 DTEG, IE815 DTEG2, IE815 DTEG3, IE818 DTEG, IE819 DTEG]", TestEnv.fx(() -> t.getItems().stream()
                .map(x -> x.getColumn_codiceoper() + " " + x.getColumn_numerodaa()).sorted().collect(Collectors.toList())).toString());

        // Ricerca by DAA number alone: the messages on the sent e-AD
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(v, "dtp_dataoper")).setValue(null);
            return null;
        });
        Accise.scrivi(v, "editText_numerodaa", "DTEG");
        Accise.premi(v, "Ricerca");
        // Four rows: the messages numbered DTEG. DTEG2 and DTEG3 are not among them.
        Accise.attendi(() -> t.getItems().size() == 4);
        // The number filter is cleared and the six-row list restored before Genera File.
        Accise.scrivi(v, "editText_numerodaa", "");
        cerca(v, t);

        // Genera File: the IE815 and IE818 stream files, nothing sent
        File temp = new File("temp");
        // The folder is listed before generating, so the new files can be found by difference.
        List<File> prima = Arrays.asList(temp.listFiles());
        Accise.premi(v, "Check");
        Accise.procedi(v, "Genera File");
        assertTrue(Accise.avviso(v).startsWith("File scritto su "), Accise.avviso(v));
        List<String> file = Arrays.stream(temp.listFiles()).filter(f -> !prima.contains(f)).map(File::getName).sorted().collect(Collectors.toList());
        // Three files: one per new IE815 and one IE818. Sorted by name, the IE818_ file comes
        // last.
        assertEquals(3, file.size(), file.toString());
        assertTrue(file.stream().anyMatch(f -> f.startsWith("IE815_" + nuovo + "_")) && file.stream().anyMatch(f -> f.startsWith("IE815_" + secondo + "_"))
                && file.get(2).startsWith("IE818_"), file.toString());
        // file.get(0) is an IE815 file, and it must hold the body records.
        assertTrue(Files.readString(new File(temp, file.get(0)).toPath()).contains("a_corpo_ie815;"));
        TestEnv.fx(() -> {
            Accise.bottone(v, "OK").fire();
            return null;
        });
        // Generating files alone must record no transmission.
        assertEquals("[]", TestEnv.query("SELECT id FROM sian_trasmissioni WHERE azienda='TEG'").toString());

        // Invia TEST, then REALE (the messages the TEST send marked sent listed again): sent, outcome stored, both new e-ADs
        // printed one after the other, the client going on
        for (String invio : List.of("TEST", "REALE")) {
            // Only the four follow-up messages are marked unsent again, so the REALE pass lists
            // the same six rows.
            for (String m : List.of("ie810", "ie813", "ie818", "ie819")) {
                TestEnv.sql("UPDATE a_testata_" + m + " SET inviato=0 WHERE azienda='TEG'");
            }
            cerca(v, t);
            Accise.premi(v, "Check");
            TestEnv.fx(() -> {
                Accise.bottone(v, "Invia").fire();
                // The send dialog's combo box is found by its CSS class, and the pass's type is
                // chosen in it.
                ComboBox<String> tipo = (ComboBox<String>) v.lookup(".combo-box");
                tipo.getSelectionModel().select(invio);
                return null;
            });
            // The folder is listed again, so only prints made by this pass count below.
            List<File> stampe = Arrays.asList(temp.listFiles());
            List<String> stampa = Accise.report(() -> {
                Accise.bottone(v, "OK").fire();
                return null;
            });
            // The first print must use the IE815 report layout.
            assertTrue(stampa.get(0).startsWith("ead815_1.jrxml"), stampa.toString());
            // Polls the new files whose names start with "report" until both draft numbers appear
            // in them.
            Accise.attendi(() -> {
                String nuove = "";
                for (File f : temp.listFiles()) {
                    nuove += stampe.contains(f) || !f.getName().startsWith("report") ? "" : Files.readString(f.toPath());
                }
                return nuove.contains("DTEG2") && nuove.contains("DTEG3");
            });
            Accise.quieto();
        }
        for (String id : List.of(nuovo, secondo)) {
            String arc = TestEnv.query("SELECT arc FROM a_testata_ie815 WHERE id=" + id).get(0).get("arc").toString();
            // Each ARC must be two digits, "IT" and then 17 digits, 21 characters in all.
            assertTrue(arc.matches("\\d\\dIT\\d{17}"), arc);
        }
        assertEquals("[{inviato=true, progressivo=1}]", TestEnv.query("SELECT inviato,progressivo FROM a_testata_ie810 WHERE azienda='TEG'").toString());
        assertEquals("[{inviato=true, progressivo=1}]", TestEnv.query("SELECT inviato,progressivo FROM a_testata_ie813 WHERE azienda='TEG'").toString());
        for (String m : List.of("ie818", "ie819")) {
            // data_validazione=CURDATE() yields 1 when the message was validated today.
            assertEquals("[{inviato=true, progressivo=1, oggi=1}]", TestEnv.query("SELECT inviato,progressivo,data_validazione=CURDATE() AS oggi FROM a_testata_" + m
                    + " WHERE azienda='TEG'").toString());
        }
        // Six transmissions with test=0, one per message and two for IE815.
        assertEquals("[IE810OperSiRPV, IE813OperSiRPV, IE815OperSiRPV, IE815OperSiRPV, IE818OperSiRPV, IE819OperSiRPV]", TestEnv.query("SELECT comando FROM sian_trasmissioni"
                + " WHERE azienda='TEG' AND test=0 ORDER BY comando").stream().map(x -> x.get("comando")).collect(Collectors.toList()).toString());
        // Twelve send records: each of the six messages once as TEST and once as REALE.
        assertEquals("[IE810 REALE, IE810 TEST, IE813 REALE, IE813 TEST, IE815 REALE, IE815 REALE, IE815 TEST, IE815 TEST, IE818 REALE, IE818 TEST, IE819 REALE, IE819 TEST]",
                TestEnv.query("SELECT CONCAT(tipo_oper,' ',tipo) AS x FROM belbezo_invii_operazioni WHERE azienda='TEG' ORDER BY x").stream().map(x -> x.get("x")).collect(Collectors.toList()).toString());
        // Once everything is sent, the list waits to become empty.
        Accise.attendi(() -> t.getItems().isEmpty());
    }

    /** The outgoing detail records of the sent e-AD: the first line carries its packaging (numbered 1, type M), the
     *  second none. */
    @Test
    void dettaglioConImballaggi() throws Exception {
        TestEnv.sql("INSERT INTO a_imballaggi_ie815 (azienda,sotto_az,cod_accisa,id_corpo,tipo_imb,numero_imb) SELECT 'TEG','1','ITTEG',id,'BO','133'"
                + " FROM a_corpo_ie815 WHERE id_testata=" + inviato + " AND progressivo=1");
        assertEquals("[1 [M1 BO 133], 0 []]", new RicercaClassiOperazioni().getDettaglioDaaInvio(inviato).stream().map(r -> r.getImballi().getProgressivototali() + " "
                + r.getImballi().getBody().stream().map(b -> b.getTipo_progressivo() + b.getProgressivo() + " " + b.getTipo_imballaggi() + " "
                + b.getNumero_imballaggi()).collect(Collectors.toList())).collect(Collectors.toList()).toString());
    }

    /** Ricerca of the messages dated from 2024-01-01. */
    static void cerca(Parent v, TableView<ColumnTableInvioOperazioni> t) throws Exception {
        // Sets the start date and presses Ricerca in one FX call.
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(v, "dtp_dataoper")).setValue(LocalDate.of(2024, 1, 1));
            Accise.bottone(v, "Ricerca").fire();
            return null;
        });
        Accise.quieto();
        // All six seeded messages are dated on or after this date, so the search must list six
        // rows.
        Accise.attendi(() -> t.getItems().size() == 6);
    }
}
