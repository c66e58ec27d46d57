/*
 * Compares SIAN operations with company TQQS's register through the MovimentiSIAN screen. Setup
 * sends both CA operations to the REALE service and only the first to the TEST one. Each test then
 * presses Stampa, chooses a new spreadsheet file and reads its rows. On D1 with REALE and the
 * register comparison chosen, the sheet holds one CASD row with 500 L on both sides. From D1 to D2
 * on TEST, it holds the header and the D1 operation only.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import javafx.scene.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA MOVIMENTI SIAN from the Stampe menu: the operations registered on SIAN (VisOperSiRPV) beside the
 *  register's (STAMPAWBSOPERAZIONI), written to the chosen spreadsheet. */
class StampaMovimentiSIANControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        Stampe.registro("TQQS");
        // both operations sent to SIAN (REALE): each gets its day's number 1
        String ids = TestEnv.sql("SELECT GROUP_CONCAT('{\"id\":', id, '}') AS ids FROM c_operazioni WHERE azienda='TQQS'").get(0).get("ids").toString();
        assertEquals(true, FXMLDocumentController.sk1Comm.ServerEsecuteRequest("localhost", TestEnv.PORT, "sendOperSiRPV#@TQQS#@1#@IPP#@#@CA#@"
                + "{\"lista\":[" + ids + "]}#@false").startsWith("{"));
        // on SIAN's TEST twin only the first
        assertEquals(true, FXMLDocumentController.sk1Comm.ServerEsecuteRequest("localhost", TestEnv.PORT, "TESTsendOperSiRPV#@TQQS#@1#@IPP#@#@CA#@"
                + "{\"lista\":[" + ids.substring(0, ids.indexOf('}') + 1) + "]}#@false").startsWith("{"));
    }

    @Test
    void confrontaLeOperazioniSianDelPeriodoConIlRegistro() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "MovimentiSIAN").getContent();
        Stampe.data(v, "dtp_dalladata", Stampe.D1);
        Stampe.data(v, "dtp_alladata", Stampe.D1);
        Stampe.scegli(v, "chk_reale");
        Stampe.scegli(v, "chk_confrontawbs");
        File f = StampeSian.nuovo("movimentisian");
        StampeSian.premi(v, "Stampa");
        StampeSian.scegliFile(f);
        assertEquals(List.of("DATA OPERAZIONE|CODICE OPERAZIONE|NUMERO OPERAZIONE|QTA SIAN|QTA WBS|COMMITTENTE", "2024-09-10|CASD|1|500|500|"),
                StampeSian.foglio(f));
    }

    @Test
    void elencaIProdottiDelleOperazioniSianTest() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "MovimentiSIAN").getContent();
        Stampe.data(v, "dtp_dalladata", Stampe.D1);
        Stampe.data(v, "dtp_alladata", Stampe.D2);
        File f = StampeSian.nuovo("movimentisiantest");
        StampeSian.premi(v, "Stampa");
        StampeSian.scegliFile(f);
        List<String> righe = StampeSian.foglio(f);
        // The two rows are the header and the D1 operation; D2's operation was never sent to TEST.
        assertEquals(2, righe.size(), String.join("\n", righe));
        // day, operation, number, product, category, physical state ... quantity
        assertEquals(true, righe.get(1).startsWith("2024-09-10|CASD|1|VINOA|7|1|") && righe.get(1).endsWith("|500"), righe.get(1));
    }
}
