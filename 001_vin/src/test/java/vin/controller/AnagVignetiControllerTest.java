/*
 * Adds two vineyards through the Anagrafiche tab of register ICV, changes the first one's
 * description, deletes the second, then checks the one row left in gen_vigneti_ana.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableCodiceDescrizione;
import vin.TestEnv;

/** ANAGRAFICA VIGNETI from the navigator's Anagrafiche menu: add, change, delete vineyards of the register. */
class AnagVignetiControllerTest {

    @Test
    void aggiungeModificaEliminaVigneti() throws Exception {
        TestEnv.client("TRV", "1", "ICV", "", "TESTER");
        Node tab = TestEnv.apri("btn_anagrafiche", "Vigneti").getContent();
        TableView<ColumnTableCodiceDescrizione> t = TestEnv.node(tab, "table");
        // Each pair is typed and saved in turn; the first code goes in lower case.
        for (String[] v : new String[][] {{"v1", "Collina"}, {"V2", "Piana"}}) {
            Registri.scrivi(tab, "editText_codice", v[0]);
            Registri.scrivi(tab, "editText_descrizione", v[1]);
            Registri.premi(tab, "Salva");
        }
        Registri.attendi(() -> t.getItems().size() == 2);
        Registri.seleziona(t, 0);
        Registri.premi(tab, "Modifica");
        // Modifica loads the row into the form; waiting avoids writing before that load lands.
        Registri.attendi(() -> "Collina".equals(TestEnv.<TextField>node(tab, "editText_descrizione").getText()));
        Registri.scrivi(tab, "editText_descrizione", "Collina alta");
        Registri.premi(tab, "Salva");
        // Row 0 still being the edited vineyard shows the save kept the order.
        Registri.attendi(() -> t.getItems().get(0).getColumn_descrizione().equals("Collina alta"));
        Registri.seleziona(t, 1);
        Registri.premi(tab, "Elimina");
        Registri.procedi();
        Registri.attendi(() -> t.getItems().size() == 1);
        // The code typed as v1 is stored upper-case; V2 was row 1 and is gone.
        assertEquals("[{codice=V1, descrizione=Collina alta}]",
                TestEnv.sql("SELECT codice,descrizione FROM gen_vigneti_ana WHERE azienda='TRV' AND sotto_az='1' AND icqrf='ICV'").toString());
    }
}
