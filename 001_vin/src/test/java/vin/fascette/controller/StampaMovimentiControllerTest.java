/*
 * Seeds two stamp movements, sets the start date to 2024-10-01, presses Stampa and reads the
 * report file the print writes into temp/. It checks the template name on the report's first line
 * and that only the October FO movement is printed. The new report is told apart from older files
 * by comparing the temp/ listing before and after the press.
 */
package vin.fascette.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;

import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA MOVIMENTI FASCETTE: the strip-stamp movements of a period, printed through the report stand-in. */
class StampaMovimentiControllerTest {

    @Test
    void stampaIMovimentiDelPeriodo() throws Exception {
        String r = "'TFSM','1','IFSM'";
        // The FA row dated 2024-09-10 lies before the start date, so only the FO row, stamps 7 to
        // 9, should reach the report.
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione) VALUES (" + r + ",'VDOC','Vino DOC');"
                + "INSERT INTO movimenti_fascette (azienda,sotto_az,icqrf,codice_prodotto,sigla,data_operazione,serie,da_numero,a_numero)"
                + " VALUES (" + r + ",'VDOC','FA','2024-09-10','AB',1,500), (" + r + ",'VDOC','FO','2024-10-10','AB',7,9)");
        TestEnv.client("TFSM", "1", "IFSM", "", "TESTFSM");
        Parent v = TestEnv.fx(() -> {
            Parent p = TestEnv.load("/vin/fascette/view/StampaFascetteMovimenti.fxml").getRoot();
            new Scene(p);
            p.applyCss();
            ((DatePicker) TestEnv.node(p, "dtp_dalladata")).setValue(LocalDate.of(2024, 10, 1));
            return p;
        });
        File temp = new File("temp");
        List<File> prima = Arrays.asList(temp.listFiles());
        TestEnv.fx(() -> {
            OperazioneFascetteControllerTest.bottone(v, "Stampa").fire();
            return null;
        });
        File[] f = new File[1];
        // The new file must be absent from the earlier listing, start with "report" and be
        // completo. Files that are not yet whole are skipped and polled again.
        OperazioneFascetteControllerTest.attendi(() -> (f[0] = Arrays.stream(temp.listFiles()).filter(x -> !prima.contains(x)
                && x.getName().startsWith("report") && completo(x)).findFirst().orElse(null)) != null);
        List<String> report = Files.readAllLines(f[0].toPath());
        assertEquals("movimenti_faE.jrxml", report.get(0));
        // Empty tab-separated fields are dropped from each VDOC line before the compare. Lines are
        // joined with " | ", so a second matching line would show up in the failure message.
        assertEquals("2024-10-10\tFO\tVDOC\tAB\t7\t9\tVino DOC", report.stream().filter(x -> x.contains("VDOC"))
                .map(x -> Arrays.stream(x.split("\t")).filter(c -> !c.isEmpty()).collect(Collectors.joining("\t")))
                .collect(Collectors.joining(" | ")));
    }

    /** A report file is whole once its last page has ended (a blank line). */
    static boolean completo(File f) {
        try {
            // A trailing "\n\n" marks the last page as ended. A read error, for example while the
            // file is still being created, counts as not whole.
            return Files.readString(f.toPath()).endsWith("\n\n");
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
