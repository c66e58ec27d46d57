/*
 * Drives the PIGI (crushing) tab for company TEP. It unloads 1000 of UVA that sits in no vessel,
 * loads 700 L of MOSTOP into E2 with alcohol strength 11, saves, and checks the movements under
 * code PI along with the must's stored titolo_alcol_tot. It then prints the vinification report
 * and finds it as the one new file in user.dir/temp. The report is parsed as tab-separated text
 * whose header row starts with id, and the PI rows are checked. Finally the must is changed to 750
 * L and the operation is deleted.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.attendi;
import static vin.operazioni.Dialoghi.bottone;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** PIGI from the Operations menu: grapes crushed, the must into a vessel; the vinification report. */
class TabPIGIControllerTest {

    /** Company TEP, committente CE: 5000 kg of grapes UVA, the must MOSTOP; vessels E1..E3 empty. */
    @BeforeAll
    static void dati() throws Exception {
        // The company TEP with committente CE; every SQL check below filters on azienda='TEP'.
        Cantina.azienda("TEP", "CE");
        Cantina.prodotto("UVA", "1", "sian_atto_certificato=2");
        Cantina.prodotto("MOSTOP", "4", "sian_atto_certificato=2");
        Cantina.vasi(5000, "E1", "E2", "E3");
        // Loaded with a null vessel, so the UVA unload row later shows codice_vaso=null and
        // qta_mov=null.
        Cantina.carico("UVA", null, 5000);
    }

    @Test
    void registraModificaEliminaPigiatura() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "PIGI").getContent();
        // Only the must side has a vessel table; the grapes are unloaded through the editText_qta1
        // field.
        TableView<?> mosto = TestEnv.node(root, "table_vasca4");
        TableView<?> lista = TestEnv.node(root, "table_operazioni");

        Dialoghi.prodotto(TestEnv.node(root, "editText_prodotto1"), "UVA");
        Dialoghi.prodotto(TestEnv.node(root, "editText_prodotto4"), "MOSTOP");
        // The two fields are set through TestEnv.fx, since JavaFX controls are to be changed on
        // the JavaFX Application Thread.
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(root, "editText_qta1")).setText("1000");
            ((TextField) TestEnv.node(root, "editText_titoloalcoltot4")).setText("11");
            return null;
        });
        // The must goes into E2 and fills row 0 of table_vasca4.
        Dialoghi.vasche(bottone(root, "Aggiungi4"), "E2");
        Dialoghi.digita(mosto, "column_qtavascaL", 0, 700.0);
        Dialoghi.salva(root);
        attendi(() -> lista.getItems().size() == 2);
        // The 1000 typed as grape quantity is stored as litri=−1000.0, and the must as +700.0 on
        // E2.
        assertEquals("[{tipo_mov=S, cod_tipo_vino=UVA, litri=-1000.0, codice_vaso=null, qta_mov=null},"
                + " {tipo_mov=C, cod_tipo_vino=MOSTOP, litri=700.0, codice_vaso=E2, qta_mov=700.0}]", righe());
        // the must's alcohol strength typed in its own row is stored with the must
        assertEquals("[{titolo_alcol_tot=11}]", TestEnv.sql("SELECT titolo_alcol_tot FROM c_movimenti WHERE azienda='TEP' AND cod_tipo_vino='MOSTOP'").toString());

        // the vinification report: a file in the client's temp folder with the operation's rows
        File temp = new File(System.getProperty("user.dir"), "temp");
        // temp must already exist as a directory: listFiles returns null otherwise, and List.of
        // fails on null.
        List<File> prima = List.of(temp.listFiles());
        TestEnv.fx(() -> {
            // The print button is fired on the JavaFX thread too.
            bottone(root, "Stampa Vinificazione").fire();
            return null;
        });
        // Waits until the folder holds more files than it did before the print.
        attendi(() -> temp.listFiles().length > prima.size());
        // The report is the first file missing from the earlier listing.
        File report = Arrays.stream(temp.listFiles()).filter(f -> !prima.contains(f)).findFirst().get();
        List<String> testo = Files.readAllLines(report.toPath());
        // The header row is the one beginning with id and a tab, and its fields give the column
        // names used to index data rows.
        List<String> colonne = List.of(testo.stream().filter(r -> r.startsWith("id\t")).findFirst().get().split("\t"));
        // Split with −1 keeps trailing empty fields, so data rows have as many fields as the
        // header; rows with a different count or with an operation other than PI are dropped,
        // which leaves UVA −1000 and MOSTOP 700.
        assertEquals("[PI UVA -1000, PI MOSTOP 700]", testo.stream().map(r -> r.split("\t", -1)).filter(r -> r.length == colonne.size() && r[colonne.indexOf("cod_oper")].equals("PI"))
                .map(r -> r[colonne.indexOf("cod_oper")] + " " + r[colonne.indexOf("cod_tipo_vino")] + " " + r[colonne.indexOf("qta")]).collect(Collectors.toList()).toString());

        // opened again from the list: 750 L of must
        Dialoghi.modifica(root, () -> mosto.getItems().size() == 1);
        // Only the must changes, from 700 to 750 L; the grapes stay at −1000.
        Dialoghi.digita(mosto, "column_qtavascaL", 0, 750.0);
        Dialoghi.salva(root);
        // The row count stays the same on update, so the wait checks for the new 750 L value
        // instead.
        attendi(() -> righe().contains("litri=750.0"));
        assertEquals("[{tipo_mov=S, cod_tipo_vino=UVA, litri=-1000.0, codice_vaso=null, qta_mov=null},"
                + " {tipo_mov=C, cod_tipo_vino=MOSTOP, litri=750.0, codice_vaso=E2, qta_mov=750.0}]", righe());

        Dialoghi.elimina(root);
        // Deletion removes every PI movement, leaving an empty list.
        attendi(() -> righe().equals("[]"));
    }

    /**
     * The movements of operation PI on vessels, as compared by the assertions.
     */
    static String righe() throws Exception {
        return Cantina.movimenti("PI", Cantina.VASCHE);
    }
}
