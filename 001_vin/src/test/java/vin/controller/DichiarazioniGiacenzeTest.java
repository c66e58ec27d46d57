package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jfoenix.controls.JFXTextField;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import javafx.scene.Parent;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableDichiarazioneGiacenze;
import vin.Class.ColumnTableDichiarazioneInvii;
import vin.TestEnv;

/** DICHIARAZIONI PREV. GIACENZE from the register toolbar: the totals SIAN holds for the year, a new
 *  declaration sent, in the history with its receipt. */
class DichiarazioniGiacenzeTest {

    /**
     * Both the fixture row and the year typed into dtp_anno use this value, so the declaration row
     * is the one the screen finds.
     */
    static final int ANNO = LocalDate.now().getYear();

    /** Company TDG(1), register ITDG: on SIAN (REALE) 120 L of red DOP wine declared this year and
     *  80 L of product P1 in stock. */
    @BeforeAll
    static void dati() throws Exception {
        // The declaration row feeds the totals table. The sian_giacenze row (P1, 80, L) is what
        // later appears in the receipt as "P1;80;L".
        TestEnv.sql("INSERT INTO sian_giac_dichiarazioni (test,azienda,sotto_az,icqrf,anno,vinodoprosso,vinodopbianco)"
                + " VALUES (0,'TDG','1','ITDG'," + ANNO + ",120,30);"
                + " INSERT INTO sian_giacenze (test,azienda,sotto_az,icqrf,data_giacenza,codice,um,qta) VALUES (0,'TDG','1','ITDG',CURDATE(),'P1','L',80)");
        TestEnv.client("TDG", "1", "ITDG", "", "TESTDG");
    }

    @Test
    void giacenzeNuovaDichiarazioneERicevuta() throws Exception {
        Parent v = Barra.apri("btn_stock");

        TestEnv.fx(() -> {
            ((JFXTextField) TestEnv.node(v, "dtp_anno")).setText(String.valueOf(ANNO));
            return null;
        });
        Registri.premi(v, "Refresh Giacenze");
        Registri.attendi(() -> !v.lookupAll(".combo-box").isEmpty());
        Barra.scegli(v, "REALE");
        TableView<ColumnTableDichiarazioneGiacenze> giacenze = TestEnv.node(v, "table_giacenze");
        Registri.attendi(() -> giacenze.getItems().size() == 1);
        // 120 and 30 come from vinodoprosso and vinodopbianco in the fixture. The red table wine
        // column is not set there, so it reads 0.
        assertEquals("120 30 0", TestEnv.fx(() -> {
            ColumnTableDichiarazioneGiacenze g = giacenze.getItems().get(0);
            return g.getColumn_doprosso() + " " + g.getColumn_dopbianco() + " " + g.getColumn_tavolarosso();
        }));

        Registri.premi(v, "Nuova Dichiarazione");
        Registri.procedi();
        // The send ends with a message that starts this way. The REALE choice that follows then
        // reloads the history for the real data.
        Registri.attendi(() -> Barra.testi(v).stream().anyMatch(t -> t.startsWith("TEST - REALE Creare")));
        Barra.scegli(v, "REALE");
        TableView<ColumnTableDichiarazioneInvii> storico = TestEnv.node(v, "table");
        Registri.attendi(() -> storico.getItems().size() == 1);
        // The same number_id key names the receipt file in temp/ and is checked against
        // gen_t_invii below.
        String ricevuta = TestEnv.fx(() -> storico.getItems().get(0).getColumn_numricevutaaccettazione() + "_"
                + storico.getItems().get(0).getColumn_identificativo());
        assertEquals("[{comando=DichiarazioneGiacenzaAziende, test=0, tipo=REALE, ricevuta=" + ricevuta + "}]",
                TestEnv.query("SELECT t.comando,t.test,i.tipo,CONCAT(i.numero_ricevutaacc,'_',i.id_trasmissione) AS ricevuta FROM gen_t_invii AS i"
                        + " JOIN sian_trasmissioni AS t ON t.id=i.id_trasmissione WHERE i.azienda='TDG'").toString());

        // the receipt is saved in temp/ as it arrives (Download PDF writes the same file again from
        // gen_t_invii, then opens it with java.awt.Desktop on the JavaFX thread, which here stays in
        // gnome_url_show: left out)
        File pdf = new File("temp", ricevuta + ".pdf");
        String testo = Files.readString(pdf.toPath());
        assertTrue(testo.startsWith("DichiarazioneGiacenzaAziende") && testo.contains("P1;80;L"), testo);
        // Each receipt file is named after its own receipt, so files left behind would pile up in
        // temp/ across runs.
        pdf.delete();
    }
}
