package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.RadioButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA MOVIMENTI SIAN from the Stampe menu: the operations registered on SIAN (VisOperSiRPV) beside the
 *  register's (STAMPAWBSOPERAZIONI), written to the chosen spreadsheet. */
class StampaMovimentiSIANControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        List<Object> ids = StampeSian.registro("TQQS");
        // both operations sent to SIAN (REALE): each gets its day's number 1
        assertEquals(true, FXMLDocumentController.sk1Comm.ServerEsecuteRequest("localhost", TestEnv.PORT, "sendOperSiRPV#@TQQS#@1#@IQ#@#@CA#@"
                + "{\"lista\":[{\"id\":\"" + ids.get(0) + "\"},{\"id\":\"" + ids.get(1) + "\"}]}#@false").startsWith("{"));
    }

    @Test
    void confrontaLeOperazioniSianDelPeriodoConIlRegistro() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "MovimentiSIAN").getContent();
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(v, "dtp_dalladata")).setValue(StampeSian.D1);
            ((DatePicker) TestEnv.node(v, "dtp_alladata")).setValue(StampeSian.D1);
            ((RadioButton) TestEnv.node(v, "chk_reale")).setSelected(true);
            ((RadioButton) TestEnv.node(v, "chk_confrontawbs")).setSelected(true);
            return null;
        });
        File f = StampeSian.nuovo("movimentisian");
        StampeSian.premi(v, "Stampa");
        StampeSian.scegliFile(f);
        assertEquals(List.of("DATA OPERAZIONE|CODICE OPERAZIONE|NUMERO OPERAZIONE|QTA SIAN|QTA WBS|COMMITTENTE", "2024-09-10|CASD|1|500|500|"),
                StampeSian.righe(f));
    }
}
