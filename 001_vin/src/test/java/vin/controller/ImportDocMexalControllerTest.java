/*
 * Tests the Mexal document import screen, loaded straight from its FXML by cerca. cerca runs the
 * document search for one day and waits for one invoice row. So each test puts its invoices on its
 * own day: today, yesterday, two days ago. The import path goes from the row, through the
 * Dettaglio products window, to the Vasca window where a vessel is double-clicked. It then goes
 * back to Salva, ticks the row and presses Importa. The result is read from c_operazioni,
 * c_movimenti and the vessel-movement tables.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXRadioButton;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableImportDocMexal;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.TestEnv;

/** IMPORT DOCUMENTI MEXAL (module IMPORT: its button is enabled by licence rows, so the view is
 *  loaded directly): a Mexal invoice found, its line given a vessel, imported as a register sale. */
class ImportDocMexalControllerTest {

    /** Company TIM(1), register ITIM on Mexal warehouse 1: product P1 (liquid) is the Mexal article
     *  MX1, vessels V1 and V2; in Mexal the invoice FT 1/5 of today to C1 sells 50 of MX1 from warehouse 1. */
    @BeforeAll
    static void dati() throws Exception {
        // Warehouse 1 is mapped to register ITIM. The Mexal article row takes P1's id through
        // LAST_INSERT_ID(), so it must follow the P1 insert. The invoice row does the same with
        // its document. The invoice leaves from warehouse 1 (mag_da) to no warehouse (mag_a 0).
        TestEnv.sql("INSERT INTO gen_t_icqrf_mxmag (azienda,sotto_az,icqrf,descrizione,mx_nmag) VALUES ('TIM','1','ITIM','Cantina',1);"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_massa_volumica)"
                + " VALUES ('TIM','1','ITIM','P1','Vino','1','1',1);"
                + " INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice) VALUES ('TIM','1','ITIM',LAST_INSERT_ID(),'MX1');"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('TIM','1','ITIM','V1','Vasca 1',100),"
                + "('TIM','1','ITIM','V2','Vasca 2',100);"
                + " INSERT INTO mx_documenti (azienda,sotto_az,sigla,serie,numero,data,cod_cli,mag_da,mag_a,sigla_ori,serie_ori,numero_ori,data_ori)"
                + " VALUES ('TIM','1','FT',1,5,CURDATE(),'C1',1,0,'FT',1,5,CURDATE());"
                + " INSERT INTO mx_documenti_righe (id_doc,riga,cod_art,qta,prz) VALUES (LAST_INSERT_ID(),1,'MX1',50,2)");
        // Runs after the inserts, with the TIM, 1 and ITIM values the rows use.
        TestEnv.client("TIM", "1", "ITIM", "", "TESTIM");
    }

    @Test
    void importaUnaFatturaMexal() throws Exception {
        // rd_tutti with today finds only FT 1/5, as the other tests' invoices are dated earlier.
        Parent v = cerca(LocalDate.now(), "rd_tutti");
        TableView<ColumnTableImportDocMexal> t = TestEnv.node(v, "table");

        Registri.seleziona(t, 0);
        Registri.premi(v, "Dettaglio");
        Stage prodotti = Registri.finestra("Prodotti");
        TableView<?> righe = TestEnv.node(prodotti.getScene().getRoot(), "table");
        Registri.seleziona(righe, 0);
        Registri.premi(prodotti.getScene().getRoot(), "Vasca");
        Stage vasca = Registri.finestra("Vasca");
        TableView<ColumnTableSearchVascheGiacenza> vasi = TestEnv.node(vasca.getScene().getRoot(), "table");
        Registri.attendi(() -> vasi.getItems().size() == 2);
        // V2 is picked by code, not by position. The items are read inside TestEnv.fx so the list
        // is touched on the FX thread.
        Registri.doppioClic(vasi, TestEnv.fx(() -> vasi.getItems().stream().filter(r -> "V2".equals(r.getColumn_codice_vaso())).findFirst().get()));
        // The double click both chooses the vessel and closes the window; the test waits for that
        // before saving.
        Registri.attendi(() -> !vasca.isShowing());
        Registri.premi(prodotti.getScene().getRoot(), "Salva");
        Registri.attendi(() -> !prodotti.isShowing());

        // Only a ticked row is imported.
        Registri.cella(t, "column_checkbox", 0, true);
        Registri.premi(v, "Importa");
        // Import ends when row 0 shows it is sent or is on WBS.
        Registri.attendi(() -> t.getItems().get(0).getColumn_invioSIAN() || t.getItems().get(0).getColumn_documentosuWBS());
        // The invoice becomes one sale (VE) with an outgoing movement (S). Quantity and litres are
        // both -50, the negative of the 50 sold. It is tied to the chosen vessel V2.
        assertEquals("[{cod_oper=VE, icqrf=ITIM, mx_doc_sigla=FT, mx_doc_ser=1, mx_doc_num=5, mx_doc_clifor=C1, tipo_mov=S, cod_tipo_vino=P1,"
                + " qta=-50.0, litri=-50.0, codice_vaso=V2}]",
                TestEnv.query("SELECT o.cod_oper,o.icqrf,o.mx_doc_sigla,o.mx_doc_ser,o.mx_doc_num,o.mx_doc_clifor,m.tipo_mov,m.cod_tipo_vino,m.qta,m.litri,a.codice_vaso"
                        + " FROM c_operazioni AS o JOIN c_movimenti AS m ON m.id_oper=o.id JOIN gen_vasi_vinari_mov AS g ON g.id_mov=m.id"
                        + " JOIN gen_vasi_vinari_ana AS a ON a.id=g.id_vaso WHERE o.azienda='TIM'").toString());
    }

    /** A line given a certification date (data IDO) in the products window is imported with that
     *  date. The invoice FT 1/6 is dated yesterday so the search of the case above does not find it. */
    @Test
    void importaUnaRigaConDataIdo() throws Exception {
        LocalDate ieri = LocalDate.now().minusDays(1);
        TestEnv.sql("INSERT INTO mx_documenti (azienda,sotto_az,sigla,serie,numero,data,cod_cli,mag_da,mag_a,sigla_ori,serie_ori,numero_ori,data_ori)"
                + " VALUES ('TIM','1','FT',1,6,'" + ieri + "','C1',1,0,'FT',1,6,'" + ieri + "');"
                + " INSERT INTO mx_documenti_righe (id_doc,riga,cod_art,qta,prz) VALUES (LAST_INSERT_ID(),1,'MX1',10,2)");
        Parent v = cerca(ieri, "rd_tutti");
        TableView<ColumnTableImportDocMexal> t = TestEnv.node(v, "table");
        try {

            Registri.seleziona(t, 0);
            Registri.premi(v, "Dettaglio");
            Stage prodotti = Registri.finestra("Prodotti");
            TableView<?> righe = TestEnv.node(prodotti.getScene().getRoot(), "table");
            // The date cell takes a java.util.Date. Yesterday at midnight in the system zone reads
            // back as the same calendar day in data_ido.
            Registri.cella(righe, "column_dataido", 0, Date.from(ieri.atStartOfDay(ZoneId.systemDefault()).toInstant()));
            Registri.seleziona(righe, 0);
            Registri.premi(prodotti.getScene().getRoot(), "Vasca");
            Stage vasca = Registri.finestra("Vasca");
            TableView<ColumnTableSearchVascheGiacenza> vasi = TestEnv.node(vasca.getScene().getRoot(), "table");
            Registri.attendi(() -> vasi.getItems().size() == 2);
            // Any vessel will do here, so the first one is taken.
            Registri.doppioClic(vasi, TestEnv.fx(() -> vasi.getItems().get(0)));
            Registri.attendi(() -> !vasca.isShowing());
            Registri.premi(prodotti.getScene().getRoot(), "Salva");
            Registri.attendi(() -> !prodotti.isShowing());

            Registri.cella(t, "column_checkbox", 0, true);
            Registri.premi(v, "Importa");
            Registri.attendi(() -> t.getItems().get(0).getColumn_invioSIAN() || t.getItems().get(0).getColumn_documentosuWBS());
            assertEquals("[{data_ido=" + ieri + "}]", TestEnv.query("SELECT m.data_ido FROM c_operazioni AS o JOIN c_movimenti AS m ON m.id_oper=o.id"
                    + " WHERE o.azienda='TIM' AND o.mx_doc_num=6").toString());
        } finally {
            // Only this test's invoice number is removed, leaving FT 1/5's operation in place.
            TestEnv.sql("DELETE FROM c_operazioni WHERE azienda='TIM' AND mx_doc_num=6");
        }
    }

    /** Search with 'nonimport': of the two invoices of the day, FT 1/7 (importable) leaves the table
     *  and FT 1/8 (already in the register with two operations, the earlier one sent) stays, marked as
     *  sent. Dated two days ago, apart from the cases above. */
    @Test
    void ricercaNonImportabiliToglieGliImportabili() throws Exception {
        LocalDate giorno = LocalDate.now().minusDays(2);
        TestEnv.sql("INSERT INTO mx_documenti (azienda,sotto_az,sigla,serie,numero,data,cod_cli,mag_da,mag_a,sigla_ori,serie_ori,numero_ori,data_ori)"
                + " VALUES ('TIM','1','FT',1,7,'" + giorno + "','C1',1,0,'FT',1,7,'" + giorno + "');"
                + " INSERT INTO mx_documenti_righe (id_doc,riga,cod_art,qta,prz) VALUES (LAST_INSERT_ID(),1,'MX1',10,2);"
                + " INSERT INTO mx_documenti (azienda,sotto_az,sigla,serie,numero,data,cod_cli,mag_da,mag_a,sigla_ori,serie_ori,numero_ori,data_ori)"
                + " VALUES ('TIM','1','FT',1,8,'" + giorno + "','C1',1,0,'FT',1,8,'" + giorno + "');"
                + " INSERT INTO mx_documenti_righe (id_doc,riga,cod_art,qta,prz) VALUES (LAST_INSERT_ID(),1,'MX1',10,2);"
                + " INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_clifor,mx_doc_data,invio_sian_id)"
                + " VALUES ('TIM','1','ITIM','VE','" + giorno + "','FT',1,8,'C1','" + giorno + "',3),('TIM','1','ITIM','VE','" + giorno + "','FT',1,8,'C1','" + giorno + "',NULL)");
        try {
            // Of FT 1/7 and FT 1/8 only FT 1/8 must remain. cerca waits for that single row, and
            // its invioSIAN flag is checked true although the later operation has no send id.
            TableView<ColumnTableImportDocMexal> t = TestEnv.node(cerca(giorno, "rd_nonimport"), "table");
            assertEquals("8 true", t.getItems().get(0).getColumn_numdocori() + " " + t.getItems().get(0).getColumn_invioSIAN());
        } finally {
            TestEnv.sql("DELETE FROM c_operazioni WHERE azienda='TIM' AND mx_doc_num=8");
        }
    }

    /** Opens the screen, searches Mexal's documents of this day with the choice (rd_tutti,
     *  rd_nonimport) and waits for the one invoice left; the table's list changes on the FX thread. */
    static Parent cerca(LocalDate giorno, String scelta) throws Exception {
        // The loaded root is put in a 1400x900 Scene and styled on the FX thread before any node
        // is looked up.
        FXMLLoader l = TestEnv.load("/vin/view/ImportDocMexal.fxml");
        Parent v = TestEnv.fx(() -> {
            new Scene(l.getRoot(), 1400, 900).getRoot().applyCss();
            return l.getRoot();
        });
        TableView<ColumnTableImportDocMexal> t = TestEnv.node(v, "table");
        // Attached before the search so every change it makes to the list is watched.
        List<String> fuoriFx = TestEnv.fuoriFx(t.getItems());
        Registri.premi(v, "Ricerca Gestionale");
        Stage documenti = Registri.finestra("Documenti");
        // Both dates are set to the same day, so the search covers that day alone, with the given
        // radio button selected.
        TestEnv.fx(() -> {
            ((JFXDatePicker) TestEnv.node(documenti.getScene().getRoot(), "dtp_dadata")).setValue(giorno);
            ((JFXDatePicker) TestEnv.node(documenti.getScene().getRoot(), "dtp_adata")).setValue(giorno);
            ((JFXRadioButton) TestEnv.node(documenti.getScene().getRoot(), scelta)).setSelected(true);
            return null;
        });
        Registri.premi(documenti.getScene().getRoot(), "Search");
        // The search ends when exactly one row is shown and it carries the WBS flag.
        Registri.attendi(() -> t.getItems().size() == 1 && t.getItems().get(0).getColumn_wbs());
        assertEquals(List.of(), fuoriFx, "the list is changed on the FX thread");
        return v;
    }
}
