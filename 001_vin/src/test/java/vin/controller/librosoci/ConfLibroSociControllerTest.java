/*
 * Drives the member register screens end to end against seeded rows: S1's place in the register is
 * saved, and re-picking members is checked to reload it. A movement is then booked for S1, found
 * by member and period, printed through Conf.report, and deleted. All of this runs in one test
 * method because each step depends on the rows the earlier ones wrote; the movement dated
 * 2024-03-10 is the one the search, the print and the delete act on. Data is seeded once before,
 * and TestEnv.client is given the same company, sub-company and register codes the rows use.
 */
package vin.controller.librosoci;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableConfLibroSoci;
import vin.TestEnv;
import vin.conf.Conf;

/** LIBRO SOCI: a member's place in the register, a movement booked, found, printed and deleted. */
class ConfLibroSociControllerTest {

    /** Company TLS(1), register ITLS; members S1 and S2; S1 has 100.00 booked before 2024 and S2 a movement in 2024. */
    @BeforeAll
    static void dati() throws Exception {
        // S1's QUOTA of 100 on 2023-12-01 lies before the 2024 period, so in the print it appears
        // only as the saldo of 100. S2's 2024 row belongs to another member, so neither the search
        // nor the print for S1 includes it.
        TestEnv.sql("INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,nome,cognome,cod_istat_prov_comume,tipo) VALUES ('TLS','1','S1','Rossi Vini','','','001272','F'),('TLS','1','S2','Bianchi','','','001272','F');"
                + "INSERT INTO f_ana_fornitore (azienda,sotto_az,icqrf,cod_forn,tipo_allegato,mf) VALUES ('TLS','1','ITLS','S1','',''),('TLS','1','ITLS','S2','','');"
                + "INSERT INTO f_movimenti_libro (azienda,sotto_az,icqrf,codice_socio,articolo,data_operazione,importo) VALUES"
                + " ('TLS','1','ITLS','S1','QUOTA','2023-12-01',100),('TLS','1','ITLS','S2','QUOTA','2024-03-01',70)");
        TestEnv.client("TLS", "1", "ITLS", "", "TESTLS");
    }

    @Test
    @SuppressWarnings("unchecked")
    void iscrizioneMovimentoStampaEliminazione() throws Exception {
        // TABELLA LIBRO SOCI: S1 picked among the suppliers, page, volume, number, date
        Parent tab = Conf.apri("/vin/view/librosoci/ConfTabellaSocioLibro.fxml").getRoot();
        // The picker window opened by Cerca Socio is worked with its Cerca button and a row chosen
        // by code. The form is then polled until editText_conferente shows S1, because the pick
        // fills it through the window's own events.
        Stage s = TestEnv.opens(() -> Conf.bottone(tab, "Cerca Socio").fire());
        Conf.premi(s.getScene().getRoot(), "Cerca");
        Conf.scegli(TestEnv.node(s.getScene().getRoot(), "table_art"), (ColumnTableClienti r) -> r.getColumn_codice().equals("S1"));
        Conf.attendi(() -> Conf.valore(tab, "editText_conferente").equals("S1"));
        Conf.testo(tab, "editText_numeropagina", "12");
        Conf.testo(tab, "editText_numerovolume", "2");
        Conf.testo(tab, "editText_iscrizione", "345");
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(tab, "dtp_datadelibera")).setValue(LocalDate.of(2020, 5, 4));
            return null;
        });
        Conf.premi(tab, "Salva");
        // The save is checked straight in f_socio_libro; the expected map shows the date as
        // 2020-05-04 and the numbers as typed.
        assertEquals("[{codice_socio=S1, n_pagina=12, n_volume=2, n_iscrizione=345, data_delibera=2020-05-04}]",
                TestEnv.query("SELECT codice_socio,n_pagina,n_volume,n_iscrizione,data_delibera FROM f_socio_libro WHERE azienda='TLS'").toString());
        // S1 picked again shows his place; S2, who has none yet, shows empty fields
        String pagine = "";
        // The order S1 then S2 matters. After S1 filled the page field, picking S2 must empty it,
        // so "[12][]" also proves that a member without a row clears the previous values.
        for (String socio : new String[]{"S1", "S2"}) {
            Stage c = TestEnv.opens(() -> Conf.bottone(tab, "Cerca Socio").fire());
            Conf.premi(c.getScene().getRoot(), "Cerca");
            Conf.scegli(TestEnv.node(c.getScene().getRoot(), "table_art"), (ColumnTableClienti r) -> r.getColumn_codice().equals(socio));
            Conf.attendi(() -> Conf.valore(tab, "editText_conferente").equals(socio));
            pagine += "[" + Conf.valore(tab, "editText_numeropagina") + "]";
        }
        assertEquals("[12][]", pagine);

        // MOVIMENTI LIBRO SOCI: a movement of S1 (picked in RicercaConferenti)
        Parent mov = Conf.apri("/vin/view/librosoci/ConfLibroSoci.fxml").getRoot();
        Conf.conferente(mov, "Cerca Conferente", "S1");
        Conf.attendi(() -> Conf.valore(mov, "editText_conferente").equals("S1"));
        Conf.testo(mov, "editText_articolo", "QUOTA");
        Conf.testo(mov, "editText_importo", "250.5");
        Conf.testo(mov, "editText_npagina", "12");
        Conf.testo(mov, "editText_nvolume", "2");
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(mov, "dtp_dataoper")).setValue(LocalDate.of(2024, 3, 10));
            return null;
        });
        Conf.premi(mov, "Salva Movimento");
        // righe filters only on the date 2024-03-10, which no seeded row has, so it matches just
        // the movement booked here. The same query later proves the delete.
        String righe = "SELECT codice_socio,n_pagina,n_volume,articolo,data_operazione,importo FROM f_movimenti_libro WHERE azienda='TLS' AND data_operazione='2024-03-10'";
        // Polled rather than read once, because the insert may land after the button press
        // returns.
        Conf.attendi(() -> !TestEnv.query(righe).isEmpty());
        assertEquals("[{codice_socio=S1, n_pagina=12, n_volume=2, articolo=QUOTA, data_operazione=2024-03-10, importo=250.5}]", TestEnv.query(righe).toString());

        // found by member and period
        TableView<ColumnTableConfLibroSoci> t = TestEnv.node(mov, "table");
        Conf.testo(mov, "editText_codicesocio", "S1");
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(mov, "dtp_dadataoper")).setValue(LocalDate.of(2024, 1, 1));
            ((DatePicker) TestEnv.node(mov, "dtp_adataoper")).setValue(LocalDate.of(2024, 12, 31));
            return null;
        });
        Conf.premi(mov, "Cerca");
        // Only S1's new movement is listed. S1's 2023 row falls outside 2024-01-01 to 2024-12-31,
        // and S2's row fails the member filter.
        assertEquals("[S1 2024-03-10 250.5]", TestEnv.fx(() -> t.getItems().stream()
                .map(r -> r.getColumn_socio() + " " + r.getColumn_dataoper() + " " + r.getColumn_importo()).collect(Collectors.toList()).toString()));

        // STAMPA LIBRO SOCI of S1 in 2024: its movement, with the balance brought forward
        Parent st = Conf.apri("/vin/view/librosoci/ConfStampaLibroSoci.fxml").getRoot();
        Conf.conferente(st, "Cerca Conferente", "S1");
        Conf.attendi(() -> Conf.valore(st, "editText_conferente").equals("S1"));
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(st, "dtp_dadata")).setValue(LocalDate.of(2024, 1, 1));
            ((DatePicker) TestEnv.node(st, "dtp_adata")).setValue(LocalDate.of(2024, 12, 31));
            return null;
        });
        // The expected row reads S1, Rossi Vini, 2024-03-10, 250.5 and a saldo of 100. That saldo
        // is S1's 2023 movement brought forward; the 250.5 of the period is not added into it.
        assertEquals("[S1 Rossi Vini 2024-03-10 250.5 100]", Conf.report(() -> {
            Conf.bottone(st, "Stampa").fire();
            return null;
        }).stream().map(r -> r.get("codice_socio") + " " + r.get("descrizione_socio") + " " + r.get("data_operazione")
                + " " + r.get("importo") + " " + r.get("saldo")).collect(Collectors.toList()).toString());

        // deleted from the list
        TestEnv.fx(() -> {
            // Row 0 is the only row, the movement found by the search above, so Elimina Movimento
            // deletes exactly the 2024-03-10 movement. The test ends once righe comes back empty.
            t.getSelectionModel().select(0);
            return null;
        });
        Conf.premi(mov, "Elimina Movimento");
        Conf.attendi(() -> TestEnv.query(righe).isEmpty());
    }
}
