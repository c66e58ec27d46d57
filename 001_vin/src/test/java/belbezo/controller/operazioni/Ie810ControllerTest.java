/*
 * Cancels a sent e-AD with an IE810. The e-AD is found by its ARC, a reason is picked by its
 * description and a note is typed. The saved row in a_testata_ie810 is then checked against the
 * e-AD's id, ARC and draft number.
 */
package belbezo.controller.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Parent;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belbezo.controller.Accise;
import vin.TestEnv;

/** ANNULLAMENTO DAA ELETTRONICO: an IE810 on a sent e-AD, with its reason. */
class Ie810ControllerTest {

    /**
     * Holds the id of the e-AD made in setup, which the saved cancellation must point to.
     */
    static String ead;

    @BeforeAll
    static void dati() throws Exception {
        ead = Accise.ead("TEB");
        // Reason code 1 and its description are seeded so that the reason combo can offer them.
        Messaggi.codice("belbezo_t_011", "1", "Annullato dallo speditore");
    }

    @Test
    void annullamento() throws Exception {
        Parent v = (Parent) Accise.apri("btn_operazioni", "ie810").getContent();
        Messaggi.ead(v, "24ITTEB0001");
        Messaggi.scegli(v, "cmbx_codicemodtrasp", "Annullato dallo speditore");
        Accise.scrivi(v, "editText_infaggtrasp", "merce non partita");
        Accise.premi(v, "Salva");
        // codice_motivo 1 is the code behind the description that was picked. The record is saved
        // but not yet sent.
        assertEquals("[{id_ie815=" + ead + ", arc=24ITTEB0001, numero_localedraftdaa=DTEB, codice_motivo=1, inf_agg=merce non partita, utente=TESTTEB, inviato=false}]",
                TestEnv.query("SELECT id_ie815,arc,numero_localedraftdaa,codice_motivo,inf_agg,utente,inviato FROM a_testata_ie810 WHERE azienda='TEB'").toString());
        // The list shows the new cancellation.
        Accise.attendi(() -> ((TableView<?>) TestEnv.node(v, "table")).getItems().size() == 1);
    }
}
