/*
 * Tests the SIAN-versus-register stock comparison opened from the Stampe menu. A register is
 * seeded through Stampe.registro, plus two SIAN stock rows in categories 7 and 8. Filtering on
 * category 7 leaves one table row, which is then written to a new spreadsheet and read back.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA SIAN CONFRONTO from the Stampe menu: the SIAN stock beside the register's (WebServiceconfrontaSIANCatalogo)
 *  in the table, then written to the chosen spreadsheet. */
class StampaConfrontaSIANREALEControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        // The SIAN rows sit on day Stampe.D1; the comparison below is asked for day Stampe.D2.
        Stampe.registro("TQQC");
        TestEnv.sql("INSERT INTO sian_giacenze (test,azienda,sotto_az,icqrf,data_giacenza,codice,qta,sian_cat_prodotto) VALUES"
                + " (0,'TQQC','1','IPP','" + Stampe.D1 + "','VINOA',480,'7'),(0,'TQQC','1','IPP','" + Stampe.D1 + "','VINOB',300,'8')");
    }

    @Test
    void confrontaLaCategoriaScelta() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "ConfrontaSIANREALE").getContent();
        TableView<?> t = TestEnv.node(v, "table");
        List<String> fuoriFx = TestEnv.fuoriFx(t.getItems());
        Stampe.data(v, "dtp_alladata", Stampe.D2);
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(v, "editText_categoria")).setText("7");
            // The category is typed and Refresh fired in the same FX block, so the refresh reads
            // 7.
            Stampe.bottone(v, "Refresh Table").fire();
            return null;
        });
        StampeSian.testReale(v, "REALE");
        // Category 7 keeps VINOA and drops VINOB, which is category 8.
        Stampe.attendi(() -> t.getItems().size() == 1);
        assertEquals(List.of(), fuoriFx, "the list is filled on the FX thread");
        File f = StampeSian.nuovo("confrontosian");
        StampeSian.premi(v, "Download Excell");
        StampeSian.scegliFile(f);
        List<String> righe = StampeSian.foglio(f);
        // Row 0 is the header, so two lines mean one compared product.
        assertEquals(2, righe.size(), String.join("\n", righe));
        // codes SIAN and WBS, category ... stock SIAN and WBS, committente and its description
        assertEquals(true, righe.get(1).startsWith("VINOA|VINOA|7|") && righe.get(1).endsWith("|480|500||"), righe.get(1));
    }
}
