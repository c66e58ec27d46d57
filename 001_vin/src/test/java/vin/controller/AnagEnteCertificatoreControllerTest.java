/*
 * Opens the certifying-body screen from the navigator's Anagrafiche menu. It saves two bodies,
 * renames one and deletes the other, then checks the one row left in ente_certificatore for
 * company TRE. All steps go through the Registri helpers, waiting on the table between actions.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableIDescrizione;
import vin.TestEnv;

/** ANAGRAFICA ENTE CERTIFICATORE from the navigator's Anagrafiche menu: add, change, delete the company's certifying bodies. */
class AnagEnteCertificatoreControllerTest {

    @Test
    void aggiungeModificaEliminaEnti() throws Exception {
        TestEnv.client("TRE", "1", "ICE", "", "TESTER");
        Node tab = TestEnv.apri("btn_anagrafiche", "EnteCertificatore").getContent();
        TableView<ColumnTableIDescrizione> t = TestEnv.node(tab, "table");
        // Both saves run before a single wait for two rows.
        for (String d : new String[] {"Valoritalia", "CCIAA Asti"}) {
            Registri.scrivi(tab, "editText_descrizione", d);
            Registri.premi(tab, "Salva");
        }
        Registri.attendi(() -> t.getItems().size() == 2);
        // listed by description: CCIAA Asti, Valoritalia
        Registri.seleziona(t, 1);
        Registri.premi(tab, "Modifica");
        // Modifica fills the description from the selected row. The test waits for that before
        // overwriting it.
        Registri.attendi(() -> "Valoritalia".equals(TestEnv.<TextField>node(tab, "editText_descrizione").getText()));
        Registri.scrivi(tab, "editText_descrizione", "Valoritalia srl");
        Registri.premi(tab, "Salva");
        // The renamed "Valoritalia srl" still sorts after "CCIAA Asti", so it stays at index 1.
        Registri.attendi(() -> t.getItems().get(1).getColumn_descrizione().equals("Valoritalia srl"));
        // Index 0 is "CCIAA Asti", the body that is deleted.
        Registri.seleziona(t, 0);
        Registri.premi(tab, "Elimina");
        Registri.procedi();
        Registri.attendi(() -> t.getItems().size() == 1);
        // Only the renamed body remains for TRE, sub-company 1.
        assertEquals("[{descrizione=Valoritalia srl}]", TestEnv.sql("SELECT descrizione FROM ente_certificatore WHERE azienda='TRE' AND sotto_az='1'").toString());
    }
}
