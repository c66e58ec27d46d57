/*
 * Saves one description on the "vini atti a" screen for company TUA. It checks that the row
 * carries company, sub-company and register, then deletes the row through the PROCEDI password
 * prompt and checks that none is left.
 */
package vin.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableCodiceDescrizione;
import vin.TestEnv;

/** TABELLE > VINI ATTI A (/vin/view/conf/ConfTabellaViniAttiA.fxml): the wines "suitable for" (gen_t_vini_atti_a). */
class ConfTabellaViniAttiAControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        TestEnv.client("TUA", "1", "IUA", "", "TESTUA");
    }

    @Test
    void aggiungeEliminaUnVinoAttoA() throws Exception {
        Node v = Conf.apri("/vin/view/conf/ConfTabellaViniAttiA.fxml").getRoot();
        TableView<ColumnTableCodiceDescrizione> lista = TestEnv.node(v, "table");
        Conf.testo(v, "editText_descrizione", "ROSSO DI TOSCANA");
        Conf.premi(v, "Salva");
        // The table reload marks the end of the save, so the row is queried only after it.
        Conf.attendi(() -> lista.getItems().size() == 1);
        assertEquals("[{azienda=TUA, sotto_az=1, icqrf=IUA, descrizione=ROSSO DI TOSCANA}]",
                TestEnv.query("SELECT azienda,sotto_az,icqrf,descrizione FROM gen_t_vini_atti_a WHERE azienda='TUA'").toString());
        // deleted from the list (password PROCEDI)
        TestEnv.fx(() -> {
            // Elimina is fired with the single row selected.
            lista.getSelectionModel().select(0);
            return null;
        });
        // The table empties before the database is checked.
        Conf.procedi(() -> Conf.bottone(v, "Elimina").fire());
        Conf.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", TestEnv.query("SELECT id FROM gen_t_vini_atti_a WHERE azienda='TUA'").toString());
    }
}
