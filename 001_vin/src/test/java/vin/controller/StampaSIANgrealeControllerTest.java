/*
 * Checks the SIANgreale print for company TQQG. The REALE stock rows (test=0) stored at D1 must
 * come out in the chosen spreadsheet as one row after the header, with 480 L of VINOA and category
 * 97's description.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import javafx.scene.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA SIAN GIACENZE from the Stampe menu: the stock held on SIAN per product at a date (WebServiceSIANCatalogo),
 *  written to the chosen spreadsheet. */
class StampaSIANgrealeControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        Stampe.registro("TQQG");
        // The test=1 row for VINOB at D1 and the REALE row at D2 are decoys: the two-row assertion
        // fails if either is printed.
        TestEnv.sql("INSERT INTO sian_giacenze (test,azienda,sotto_az,icqrf,data_giacenza,codice,qta) VALUES"
                + " (0,'TQQG','1','IPP','" + Stampe.D1 + "','VINOA',480),(0,'TQQG','1','IPP','" + Stampe.D2 + "','VINOB',300),"
                + " (1,'TQQG','1','IPP','" + Stampe.D1 + "','VINOB',70); UPDATE sian_giacenze SET sian_cat_prodotto='97' WHERE codice='VINOA';"
                + " INSERT INTO sian_t_categoria VALUES ('97','L','VINO ROSSO')");
    }

    @Test
    void scriveLaGiacenzaRealeAllaData() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "SIANgreale").getContent();
        Stampe.data(v, "dtp_alladata", Stampe.D1);
        File f = StampeSian.nuovo("giacenzesian");
        StampeSian.premi(v, "Stampa");
        StampeSian.scegliFile(f);
        // Choosing REALE selects the test=0 rows; the 480 expected is VINOA's REALE stock at D1.
        StampeSian.testReale(v, "REALE");
        List<String> righe = StampeSian.foglio(f);
        assertEquals(2, righe.size(), String.join("\n", righe));
        assertEquals(true, righe.get(0).startsWith("GIACENZA SIAN|CODICE SIAN|"), righe.get(0));
        assertEquals(true, righe.get(1).startsWith("480|VINOA|VINO ROSSO|"), righe.get(1));
    }
}
