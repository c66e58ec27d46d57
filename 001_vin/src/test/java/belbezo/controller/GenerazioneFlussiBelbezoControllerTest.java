/*
 * Builds a monthly excise stream and takes it through the stream screens from start to end,
 * checking each step against the database. One test checks that the last sent date is read for the
 * client's own company. The other test creates a March stream from an e-AD set up by Accise.ead,
 * checks the load (C) and guarantee (F) records it draws, edits one of each and then sends the
 * stream in TEST mode. These steps share the stream's id, read from the list's first row, and must
 * run in this order: create, view, edit C, edit F, close the view, send.
 */
package belbezo.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnTableFlussoBelbezo;
import belbezo.classi.ColumnTableFlussoInsideC;
import belbezo.classi.ColumnTableFlussoInsideF;
import vin.TestEnv;

/** GENERAZIONE FLUSSI BELBEZO: a stream period built from the month's e-AD and deposits, one load and one
 *  guarantee record edited, the stream sent (TEST). */
class GenerazioneFlussiBelbezoControllerTest {

    /** The last day already sent is that of the client's excise code, not another company's. */
    @Test
    void ultimaDataInviataDellAzienda() throws Exception {
        // Company TUX has a later date, 2030-12-31. A lookup that ignored the company would return
        // that date instead of 2024-01-31.
        TestEnv.sql("INSERT INTO a_alcoav_testa (azienda,sotto_az,cod_accisa,adata,inviato) VALUES ('TUD','1','IT00TUD','2024-01-31',1),('TUX','1','IT00TUX','2030-12-31',1)");
        TestEnv.client("TUD", "1", "IT00TUD", "", "ADMINWBS");
        FinestraGeneraFlusso c = TestEnv.load("/belbezo/view/FinestraGeneraFlusso.fxml").getController();
        assertEquals("2024-01-31", TestEnv.fx(c::getUltimaDataInviata));
    }

    @Test
    void flussoCreatoModificatoInviato() throws Exception {
        Accise.ead("TZZ");
        // The stored -30 comes back as a positive importo_sped of 30.0 in the first F record,
        // dated 2024-03-10.
        TestEnv.sql("UPDATE a_testata_ie815 SET importo_accisa=-30 WHERE azienda='TZZ'"); // as the IE815 screen stores it
        Parent v = (Parent) Accise.apri("btn_ricercainvii", null).getContent();
        TableView<ColumnTableFlussoBelbezo> flussi = TestEnv.node(v, "table");

        // FinestraGeneraFlusso: name, March, a note
        Stage f = TestEnv.opens(() -> Accise.bottone(v, "Aggiungi Flusso").fire());
        TestEnv.fx(() -> {
            Parent p = f.getScene().getRoot();
            ((TextField) TestEnv.node(p, "editText_nomeflusso")).setText("MARZO");
            ((DatePicker) TestEnv.node(p, "dtp_dadata")).setValue(LocalDate.of(2024, 3, 1));
            ((DatePicker) TestEnv.node(p, "dtp_adata")).setValue(LocalDate.of(2024, 3, 31));
            ((TextInputControl) TestEnv.node(p, "editText_note")).setText("mese");
            Accise.bottone(p, "salva").fire();
            return null;
        });
        // fire() does not wait for the save, so the test polls until the list shows the new
        // stream.
        Accise.attendi(() -> flussi.getItems().size() == 1);
        String id = flussi.getItems().get(0).getColumn_id();
        assertEquals("MARZO", flussi.getItems().get(0).getColumn_flusso());
        // The header row must carry the client's company and excise code, and the dates and note
        // typed in the window.
        Map<String, Object> t = TestEnv.query("SELECT * FROM a_alcoav_testa WHERE id=" + id).get(0);
        assertEquals("TZZ|ITTZZ|2024-03-01|2024-03-31|mese", t.get("azienda") + "|" + t.get("cod_accisa") + "|" + t.get("dadata") + "|" + t.get("adata") + "|" + t.get("note"));
        // There are two C records, 100 L and 50 L, both under the same ARC. Ordering by id fixes
        // their numero_record as 1 and 2.
        assertEquals("[{numero_record=1, qta_idrati_lt=100.0, numero_progarc=24ITTZZ0001}, {numero_record=2, qta_idrati_lt=50.0, numero_progarc=24ITTZZ0001}]",
                TestEnv.query("SELECT numero_record,qta_idrati_lt,numero_progarc FROM a_alcoav_c WHERE id_testa=" + id + " ORDER BY id").toString());
        // Each F record's available amount is the previous amount plus the amount paid in, less
        // the amount shipped. From an opening 1000 (as 970 + 30 shows): 1000 + 0 − 30 = 970, then
        // 970 + 200 − 0 = 1170.
        assertEquals("[{data_mov=2024-03-10, importo_sped=30.0, importo_provacc=0.0, importo_disponibile=970.0},"
                + " {data_mov=2024-03-20, importo_sped=0.0, importo_provacc=200.0, importo_disponibile=1170.0}]", righeF(id).toString());

        // GenerazioneFlussoInside: the loads and the guarantee records of the period
        Accise.scegli(flussi, 0, 1);
        // Accise.finestra opens the inside view and returns its root once table_c is there.
        Parent pin = Accise.finestra(Accise.bottone(v, "Visualizza"), "table_c");
        TableView<ColumnTableFlussoInsideC> c = TestEnv.node(pin, "table_c");
        TableView<ColumnTableFlussoInsideF> tf = TestEnv.node(pin, "table_f");
        // Both kinds of record for the period are listed, two of each, matching the database rows
        // checked above.
        assertEquals(2, c.getItems().size());
        assertEquals(2, tf.getItems().size());

        // ModificaC: the first load to 90 L with a note
        Accise.scegli(c, 0, 1);
        Parent mc = Accise.finestra(Accise.bottone(pin, "Modifica Record C"), "editText_qtaidrati");
        TextField idrati = TestEnv.node(mc, "editText_qtaidrati");
        // Waiting until the field shows the stored 100 keeps the record's own load from
        // overwriting the 90 typed next.
        Accise.attendi(() -> "100".equals(idrati.getText()));
        TestEnv.fx(() -> {
            idrati.setText("90");
            ((TextField) TestEnv.node(mc, "editText_note")).setText("rettifica");
            Accise.bottone(mc, "Salva").fire();
            return null;
        });
        // The save counts as done only when the window has closed and the list shows the new note;
        // the database is read after that.
        Accise.attendi(() -> !mc.getScene().getWindow().isShowing() && c.getItems().size() == 2 && "rettifica".equals(c.getItems().get(0).getColumn_note()));
        // The document number stays as it was, while the quantity and the note change.
        assertEquals("[{qta_idrati_lt=90.0, note=rettifica, numero_documento=NTZZ}]",
                TestEnv.query("SELECT qta_idrati_lt,note,numero_documento FROM a_alcoav_c WHERE id_testa=" + id + " AND numero_record=1").toString());

        // ModificaF: 100 paid in on the first day; the available amount runs on to the next record
        Accise.scegli(tf, 0, 1);
        Parent mf = Accise.finestra(Accise.bottone(pin, "Modifica F"), "editText_importoversato");
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(mf, "editText_importoversato")).setText("100");
            Accise.bottone(mf, "Salva").fire();
            return null;
        });
        // Paying in 100 on the first record lifts it from 970 to 1070. Carried on, the second
        // record becomes 1070 + 200 = 1270, and the test waits on that value.
        Accise.attendi(() -> tf.getItems().size() == 2 && "1270".equals(tf.getItems().get(1).getColumn_importodisponibile()));
        assertEquals("[{data_mov=2024-03-10, importo_sped=30.0, importo_provacc=100.0, importo_disponibile=1070.0},"
                + " {data_mov=2024-03-20, importo_sped=0.0, importo_provacc=200.0, importo_disponibile=1270.0}]", righeF(id).toString());
        // The inside window is closed before the stream is sent from the main list.
        TestEnv.fx(() -> {
            ((Stage) pin.getScene().getWindow()).close();
            return null;
        });

        // Invia Flusso: TEST-INVIO GLOBALE, password PROCEDI; the stream is marked sent without errors
        TestEnv.fx(() -> {
            Accise.bottone(v, "Invia Flusso").fire();
            // applyCss builds the skins of the dialog just opened, so the lookup by style class
            // can find its combo box.
            v.applyCss();
            ((ComboBox<String>) v.lookup(".combo-box")).getSelectionModel().select("TEST-INVIO GLOBALE");
            return null;
        });
        Accise.procedi(v, "OK");
        // The stream counts as sent only once the list's row shows the sent flag.
        Accise.attendi(() -> flussi.getItems().size() == 1 && flussi.getItems().get(0).getColumn_inviato());
        t = TestEnv.query("SELECT inviato,errori,data_inviofile FROM a_alcoav_testa WHERE id=" + id).get(0);
        // The row must show: sent, no errors, and today's date as the send date.
        assertEquals("true|false|" + LocalDate.now(), t.get("inviato") + "|" + t.get("errori") + "|" + t.get("data_inviofile"));
        List<Map<String, Object>> inv = TestEnv.query("SELECT test,richiesta FROM sian_trasmissioni WHERE comando='ALCOAVOperSiRPV' AND azienda='TZZ'");
        // Exactly one transmission with that command is logged for TZZ. Its request begins with
        // the stream id, followed by the TEST and GLOBALE choices.
        assertEquals(1, inv.size());
        assertTrue(inv.get(0).get("richiesta").toString().startsWith(id + "#@TEST#@GLOBALE#@I"), inv.toString());
    }

    /**
     * Rows are ordered by data_mov, so the two F records compare in date order.
     */
    static List<Map<String, Object>> righeF(String id) throws Exception {
        return TestEnv.query("SELECT data_mov,importo_sped,importo_provacc,importo_disponibile FROM a_alcoav_f WHERE id_testa=" + id + " ORDER BY data_mov");
    }
}
