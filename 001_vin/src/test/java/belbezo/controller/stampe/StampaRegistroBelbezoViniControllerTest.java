/*
 * Tests the register print for March 2024 for company TZR, once plain and once with chk_vecchia
 * ticked for the differences report. Both tests go through stampa, which fills the period, answers
 * the progressive dialog with 7 and returns the lines from Accise.report. campi then reads named
 * columns from the header line and first data row near the end of that list.
 */
package belbezo.controller.stampe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belbezo.controller.Accise;
import vin.TestEnv;

/** STAMPA REGISTRO BELBEZO for March: the e-AD of the month with the deposits, and its differences print. */
class StampaRegistroBelbezoViniControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        Accise.ead("TZR");
    }

    @Test
    void registro() throws Exception {
        List<String> r = stampa(false);
        // NUMBER=7 is the progressive typed into the dialog inside stampa.
        assertEquals("[registroViniP.jrxml, AZIENDA=TZR, SOTTO_AZ=1, COD_ACCISA=ITTZR, NUMBER=7]", r.subList(0, 5).toString());
        // Five leading lines plus the header and final line make seven, leaving one data row.
        assertEquals(1, r.size() - 7, String.join("\n", r));
        assertEquals("W20022042X001|EAD|2024-03-10|24ITTZR0001|100.00|-30|1200.00", campi(r, "codice_prodotto", "tipo_doc", "data_emissione",
                "numero_doc", "quantita_lidrati", "accisa_sospesa", "disponibile_alladata"), String.join("\n", r));
    }

    @Test
    void differenze() throws Exception {
        // The differences report has its own layout: its column names and number formats differ
        // from the plain report.
        List<String> r = stampa(true);
        assertEquals("registroVini_diffP.jrxml", r.get(0));
        assertEquals(1, r.size() - 7, String.join("\n", r));
        assertEquals("SPEDIZIONE|10/03/2024|24ITTZR0001|Cliente TZR|150.00|-30.00|1000", campi(r, "tipo_doc", "data_emissione", "arc", "dest",
                "quantita_lidrati", "accisa_sospesa", "importo_versato"), String.join("\n", r));
    }

    /** Prints March (differences or not) with register progressive 7, asked by the Stampa dialog. */
    static List<String> stampa(boolean differenze) throws Exception {
        Parent v = (Parent) Accise.apri("btn_stampe", "RegistroBelbezoVini").getContent();
        return Accise.report(() -> {
            ((DatePicker) TestEnv.node(v, "dtp_dadata")).setValue(LocalDate.of(2024, 3, 1));
            ((DatePicker) TestEnv.node(v, "dtp_adata")).setValue(LocalDate.of(2024, 3, 31));
            ((CheckBox) TestEnv.node(v, "chk_vecchia")).setSelected(differenze);
            Accise.bottone(v, "Stampa").fire();
            // CSS is applied so that the lookups by style class can find the dialog opened by
            // Stampa.
            v.applyCss();
            ((TextField) v.lookup(".jfx-dialog-layout").lookup(".text-field")).setText("7");
            Accise.bottone(v, "OK").fire();
            return null;
        });
    }

    /** The values of these columns in the report's first row, joined by "|". */
    static String campi(List<String> r, String... colonne) {
        // The header is the third line from the end and the first data row the second. The -1
        // limit keeps trailing empty columns, so the indexes stay aligned with the header.
        List<String> nomi = List.of(r.get(r.size() - 3).split("\t", -1));
        String[] riga = r.get(r.size() - 2).split("\t", -1);
        StringBuilder b = new StringBuilder();
        for (String c : colonne) {
            // For ("arc", "tipo_doc") on the EAD movement this yields "24ITTZE0001|EAD"; a column
            // missing from the header gives index -1 and throws.
            b.append(b.length() > 0 ? "|" : "").append(riga[nomi.indexOf(c)]);
        }
        return b.toString();
    }
}
