/*
 * Drives the addresses screen of company TRI through a full cycle. Lookup rows for a province,
 * municipality and country and customer C10 are inserted. Address IND1 is then filled through
 * picker windows and IND2 is typed, and IND1 is changed and IND2 deleted. The stored row and the
 * table's joined descriptions are checked next. IND1 is sent to SIAN as a TEST subject, the
 * transmission rows are read back, and Fill Table must mark it as a TEST subject. Finally, ticking
 * its TEST carrier box must leave the send flag unset.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTableIndirizzi;
import vin.TestEnv;

/** ANAGRAFICA INDIRIZZI from the navigator's Anagrafiche menu: a customer's addresses, with the Search and SearchCliente pickers, checked against SIAN subjects. */
class AnagIndirizziTest {

    @Test
    @SuppressWarnings("unchecked")
    void aggiungeModificaEliminaEVerificaSuSIAN() throws Exception {
        // NOT EXISTS and INSERT IGNORE let these lookup rows go into tables that can already hold
        // them.
        TestEnv.sql("INSERT INTO sian_t_istat_province (CodiceProvincia,Descrizione) SELECT '4','CUNEO' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_istat_province WHERE CodiceProvincia='4');"
                + "INSERT INTO sian_t_istat_comuni (CodiceProvincia,CodiceComune,Descrizione) SELECT '004','003','ALBA' FROM DUAL"
                + " WHERE NOT EXISTS (SELECT 1 FROM sian_t_istat_comuni WHERE CodiceProvincia='004' AND CodiceComune='003');"
                + "INSERT IGNORE INTO sian_t_paesiiso (ISO3166_1_numeric,name) VALUES ('380','Italia');"
                + "INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,nome,cognome,p_iva,cod_fisc,pers_fisica,indirizzo,cap,paese_iso,cod_istat_prov_comume,stato,tipo,icqrfsogg)"
                + " VALUES ('TRI','1','C10','Beta spa','','','IT09876543210','09876543210','N','Via Po 5','12051','380','004003','IT','C','')");
        TestEnv.client("TRI", "1", "ICI", "", "TESTER");
        Node tab = TestEnv.apri("btn_anagrafiche", "Indirizzi").getContent();
        TableView<ColumnTableIndirizzi> t = TestEnv.node(tab, "table_art");
        // The screen's combo boxes fill after it opens, so the nation combo must have its items
        // before one is selected by index.
        Registri.attendi(() -> TestEnv.<ComboBox<CodiceDescrizione>>node(tab, "cmbx_nazione").getItems().size() == 4);

        // IND1: customer, province, municipality and country from the pickers
        Registri.scrivi(tab, "editText_codice", "IND1");
        // The CLIENTI/FORNITORI window shows customers only after its Cerca, so the test waits for
        // C10 to be listed before double-clicking it.
        Registri.premi(tab, "Cerca Cliente");
        Node cli = Registri.finestra("CLIENTI/FORNITORI").getScene().getRoot();
        Registri.premi(cli, "Cerca");
        TableView<ColumnTableClienti> clienti = TestEnv.node(cli, "table_art");
        Registri.attendi(() -> clienti.getItems().stream().anyMatch(c -> c.getColumn_codice().equals("C10")));
        Registri.doppioClic(clienti, clienti.getItems().stream().filter(c -> c.getColumn_codice().equals("C10")).findFirst().get());
        scegli(tab, "Cerca Provincia", "Provincia", "004");
        scegli(tab, "Cerca Comune", "Comune", "003");
        scegli(tab, "Cerca Paese Iso", "PaeseIso", "380");
        Registri.scrivi(tab, "editText_indirizzo", "Via Roma 1");
        Registri.scrivi(tab, "editText_cap", "12051");
        Registri.scrivi(tab, "editText_localita", "Alba");
        TestEnv.fx(() -> {
            TestEnv.<ComboBox<CodiceDescrizione>>node(tab, "cmbx_nazione").getSelectionModel().select(1);
            return null;
        });
        // The pickers must have written the customer, province, municipality and country codes
        // back into the form's fields.
        assertEquals("C10 004 003 380", TestEnv.fx(() -> String.join(" ", TestEnv.<TextField>node(tab, "editText_codicecli").getText(),
                TestEnv.<TextField>node(tab, "editText_provinciaIstat").getText(), TestEnv.<TextField>node(tab, "editText_comuneIstat").getText(),
                TestEnv.<TextField>node(tab, "editText_paeseiso").getText())));
        Registri.premi(tab, "Salva");
        // Each save is awaited through the table's row count before the form is reused for the
        // next entry.
        Registri.attendi(() -> t.getItems().size() == 1);
        // IND2 typed
        Registri.scrivi(tab, "editText_codice", "IND2");
        // This time the customer code is typed instead of picked.
        Registri.scrivi(tab, "editText_codicecli", "C10");
        Registri.scrivi(tab, "editText_indirizzo", "Via Due 2");
        Registri.premi(tab, "Salva");
        Registri.attendi(() -> t.getItems().size() == 2);
        // IND1 changed, IND2 deleted
        Registri.seleziona(t, 0);
        Registri.premi(tab, "Modifica");
        // Modifica loads row 0 into the form. The test waits for IND1 to appear there, so the new
        // street is not written into a form that is still empty.
        Registri.attendi(() -> "IND1".equals(TestEnv.<TextField>node(tab, "editText_codice").getText()));
        Registri.scrivi(tab, "editText_indirizzo", "Via Roma 10");
        Registri.premi(tab, "Salva");
        Registri.attendi(() -> t.getItems().size() == 2 && t.getItems().get(0).getColumn_indirizzo().equals("Via Roma 10"));
        // Row 1 is IND2, as the table keeps the order the two were saved in.
        Registri.seleziona(t, 1);
        Registri.premi(tab, "Elimina");
        Registri.attendi(() -> t.getItems().size() == 1);
        // The municipality code 003 is stored in istat_paese and the province in istat_province.
        assertEquals("[{codice=IND1, codice_cliente=C10, indirizzo=Via Roma 10, cap=12051, istat_province=004, istat_paese=003, paese_iso=380, stato=IT, localita=Alba}]",
                TestEnv.sql("SELECT codice,codice_cliente,indirizzo,cap,istat_province,istat_paese,paese_iso,stato,localita FROM gen_ana_indirizzi WHERE azienda='TRI'").toString());
        // The names come from the lookup rows inserted above, joined by their codes.
        assertEquals("Beta spa ALBA CUNEO Italia", TestEnv.fx(() -> t.getItems().get(0).getColumn_ragsoc() + " " + t.getItems().get(0).getColumn_comune()
                + " " + t.getItems().get(0).getColumn_provincia() + " " + t.getItems().get(0).getColumn_descrIstat()));

        // IND1 sent to SIAN TEST as a subject, then found there
        Registri.cella(t, "column_invio", 0, true);
        Registri.premi(tab, "Invia Mipaaf");
        // The TEST - REALE dialog adds a second combo box next to cmbx_nazione. The one without an
        // id is the dialog's.
        Registri.attendi(() -> tab.lookupAll(".combo-box").size() == 2);
        TestEnv.fx(() -> {
            tab.lookupAll(".combo-box").stream().filter(c -> c.getId() == null).map(c -> (ComboBox<String>) c).findFirst().get()
                    .getSelectionModel().select("TEST -INSERISCI - SOGG");
            return null;
        });
        Registri.premi(tab, "OK");
        // Polls every 100 ms, up to 300 times, until the transmission row appears. If it never
        // does, the loop just ends and the assertion below fails.
        for (int i = 0; i < 300 && TestEnv.sql("SELECT id FROM sian_trasmissioni WHERE azienda='TRI'").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // test=1 records the TEST choice, and the element's JSON carries the changed street.
        assertEquals("[{test=1, comando=SoggSiRPV, codice=IND1, rag_soc=Beta spa, indirizzo=Via Roma 10}]",
                TestEnv.sql("SELECT t.test,t.comando,e.codice,JSON_VALUE(e.dati,'$.rag_soc') AS rag_soc,JSON_VALUE(e.dati,'$.indirizzo') AS indirizzo"
                        + " FROM sian_trasmissioni AS t JOIN sian_elementi AS e ON e.id_trasmissione=t.id WHERE t.azienda='TRI'").toString());
        Registri.attendi(() -> t.getItems().size() == 1);
        Registri.premi(tab, "Fill Table");
        // Fill Table reloads the rows with their SIAN flags, so the test waits until IND1 shows as
        // a TEST subject.
        Registri.attendi(() -> t.getItems().size() == 1 && t.getItems().get(0).getColumn_soggtest());

        // ticking the TEST carrier box of IND1 sets that flag, not the send one
        AnagSoggettiTraspTest.spunta(t, "column_trasptest");
        assertEquals("IND1 true false", TestEnv.fx(() -> t.getItems().get(0).getColumn_codice() + " " + t.getItems().get(0).getColumn_trasptest()
                + " " + t.getItems().get(0).getColumn_invio()));
    }

    /** Presses the button that opens the Search window with this title and double-clicks the row with this code. */
    static void scegli(Node tab, String bottone, String titolo, String codice) throws Exception {
        Registri.premi(tab, bottone);
        Stage s = Registri.finestra(titolo);
        TableView<ColumnTableCodiceDescrizione> righe = TestEnv.node(s.getScene().getRoot(), "table_art");
        // The picker's rows load after it opens, so the wanted code is awaited before the
        // double-click.
        Registri.attendi(() -> righe.getItems().stream().anyMatch(r -> r.getColumn_codice().equals(codice)));
        Registri.doppioClic(righe, righe.getItems().stream().filter(r -> r.getColumn_codice().equals(codice)).findFirst().get());
        // Waiting for the window to close keeps the next picker from opening while this one still
        // shows.
        Registri.attendi(() -> !s.isShowing());
    }
}
