/*
 * Tests the consignee side of an MVV. In the setup, TWX sends an 80 L MVV of VSX to register IDS,
 * and the client then switches to TWD. The first test finds that MVV on MVV_Destinatario, accepts
 * it with state 6, and loads it through CASD. The result must be one AQ operation of 80 L of VSD.
 * The second test feeds FinestraCASDMVV a bottled row with nominal volume 0, expects the error and
 * nothing saved, then saves with 0.75. Both tests share TWD's data, which is why the second
 * deletes its operations.
 */
package vin.mvv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnTableFCASDMVV;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableTestataDestinatarioMVV;
import vin.TestEnv;
import vin.controller.FXMLDocumentController;

/** GESTIONE DESTINATARIO INVII (module MVV, MVV_Destinatario): an MVV that another register sent to
 *  this one through the SIAN stand-in, listed, accepted and loaded as a CASD through FinestraCASDMVV. */
class MVV_DestinatarioControllerTest {

    /** Sender TWX(1) register IXS: an MVV of 80 L of its red wine VSX 2023 to register IDS, sent;
     *  consignee TWD(1) register IDS (with the vessel its register tab adds), whose wine VSD has
     *  the same SIAN description. */
    @BeforeAll
    static void dati() throws Exception {
        // One multi-statement string, where order matters. mvv_corpo takes LAST_INSERT_ID() from
        // the mvv_testata insert just before it, so any insert placed between would link the body
        // to the wrong head. The body's quantity is -80 with tipo_oper S. INSERT IGNORE lets the
        // validation states already present pass without error.
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('GESTIONE_VASCHE','0','TWD',''),('KG_ROUNDUP','0','TWD',''),"
                + "('WBS_MEXAL_LOTTI','0','TWD','');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_classificazione,"
                + "sian_codice_dop_igp,sian_colore,sian_annata,sian_volume_nominale,sian_massa_volumica)"
                + " VALUES ('TWX','1','IXS','VSX','Rosso sfuso','7','1','3','','R','2023',0,0),('TWD','1','IDS','VSD','Rosso','7','1','3','','R','2023',0,0);"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso) VALUES ('TWD','1','IDS','@VASOWBS@','WBS');"
                + " INSERT INTO mvv_testata (azienda,sotto_az,icqrf,dest_codice,ldest_icqrf,trasp_codice,causale_trasporto,data_trasporto)"
                + " VALUES ('TWX','1','IXS','D01','IDS','T01','01',NOW());"
                + " INSERT INTO mvv_corpo (id_testata,azienda,sotto_az,icqrf,tipo_oper,prodotto,qta) VALUES (LAST_INSERT_ID(),'TWX','1','IXS','S','VSX',-80);"
                + " INSERT IGNORE INTO mvv_statovalidazione (codice,descrizione) VALUES ('3','IN ATTESA'),('6','ACCETTATO'),('7','RIFIUTATO'),('8','ACCETTATO PARZIALMENTE')");
        // The new head's id is read back so the send request can name it.
        String id = TestEnv.query("SELECT id FROM mvv_testata WHERE azienda='TWX'").get(0).get("id").toString();
        // The client acts as the sender TWX for the send, then switches to TWD. The screens below
        // therefore work as the consignee.
        TestEnv.client("TWX", "1", "IXS", "", "TESTWX");
        // The request fields are joined by "#@": company, sub-company, register, MVV id and false.
        FXMLDocumentController.sk1Comm.ServerEsecuteRequest("localhost", TestEnv.PORT, "DettMvvSiRPv#@TWX#@1#@IXS#@" + id + "#@false");
        TestEnv.client("TWD", "1", "IDS", "", "TESTWD");
    }

    @Test
    @SuppressWarnings("unchecked")
    void elencaAccettaECaricaUnMVVRicevuto() throws Exception {
        Parent v = Finestre.vista("/vin/view/mvv/MVV_Destinatario.fxml").getRoot();
        TableView<ColumnTableTestataDestinatarioMVV> t = TestEnv.node(v, "table");
        Finestre.premi(v, "Ricerca");
        // Waits for exactly one MVV, so a leftover second one fails the test instead of being
        // picked.
        Finestre.attendi(() -> t.getItems().size() == 1);
        String numero = TestEnv.fx(() -> t.getItems().get(0).getColumn_numeromvv());
        assertEquals("IXS", TestEnv.fx(() -> t.getItems().get(0).getColumn_icqrfsped()));

        // accepted (state 6, InsRicMVVSiRPV) in the dialog that opens over the screen
        Finestre.procedi(TestEnv.opens(() -> {
            t.getSelectionModel().select(0);
            Finestre.bottone(v, "Invia").fire();
        }));
        // Waits for both the dialog layout and its combo-box, since the combo may be added after
        // the layout appears.
        Finestre.attendi(() -> v.lookup(".jfx-dialog-layout") != null && v.lookup(".jfx-dialog-layout .combo-box") != null);
        TestEnv.fx(() -> {
            Parent dialogo = (Parent) v.lookup(".jfx-dialog-layout");
            ComboBox<CodiceDescrizioneComboBox> stati = (ComboBox<CodiceDescrizioneComboBox>) dialogo.lookup(".combo-box");
            // The state is picked by code "6"; get() throws if it is missing. The INSERT IGNORE in
            // the setup makes sure it exists.
            stati.getSelectionModel().select(stati.getItems().stream().filter(s -> s.getCodice().equals("6")).findFirst().get());
            ((DatePicker) dialogo.lookup(".date-picker")).setValue(LocalDate.now());
            Finestre.bottone(dialogo, "OK").fire();
            return null;
        });
        // The stored state is the two-digit "06", while the combo code is "6". Both the database
        // and the refreshed table row are checked.
        Finestre.attendi(() -> "06".equals(TestEnv.query("SELECT stato_val FROM sian_mvv WHERE numero_mvv='" + numero + "'").get(0).get("stato_val")));
        Finestre.attendi(() -> t.getItems().size() == 1 && "06".equals(t.getItems().get(0).getColumn_codicestato()));

        // its goods loaded as this register's VSD (MVVProdottiCaricoToCASD, FinestraCASDMVV)
        TestEnv.fx(() -> {
            t.getSelectionModel().select(0);
            Finestre.bottone(v, "CASD").fire();
            return null;
        });
        // The CASD window is found by a node id it contains, dtp_data.
        Stage c = Finestre.finestra("dtp_data");
        TableView<?> prodotti = TestEnv.node(c.getScene().getRoot(), "table");
        Finestre.attendi(() -> prodotti.getItems().size() == 1);
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(c.getScene().getRoot(), "dtp_data")).setValue(LocalDate.now());
            Finestre.bottone(c.getScene().getRoot(), "Salva").fire();
            return null;
        });
        // Waits for an operation row of TWD before closing the window, so the save has finished
        // first.
        Finestre.attendi(() -> !TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='TWD'").isEmpty());
        TestEnv.fx(() -> {
            c.close();
            return null;
        });
        // numero and oggi are comparisons, shown as 1 when true. The expected row therefore holds
        // whatever today's date and MVV number are: 80 L of VSD, loaded (tipo_mov C) under
        // operation AQ with document sigla MVV.
        assertEquals("[{cod_oper=AQ, mx_doc_sigla=MVV, numero=1, oggi=1, tipo_mov=C, cod_tipo_vino=VSD, qta=80.0, litri=80.0}]",
                TestEnv.query("SELECT o.cod_oper,o.mx_doc_sigla,o.numero_doc_giustificativo='" + numero + "' AS numero,o.data_oper=CURDATE() AS oggi,"
                        + "m.tipo_mov,m.cod_tipo_vino,m.qta,m.litri FROM c_operazioni AS o JOIN c_movimenti AS m ON m.id_oper=o.id WHERE o.azienda='TWD'").toString());
    }

    /** A CASD of 80 L of a bottled wine (physical state 2) with its Mexal document: with no nominal volume (0) the
     *  bottles can't be counted, so salva fails after the document is made; the error is shown, the document deleted,
     *  nothing saved. With 0.75 L the 80 L are saved as 106.667 bottles. */
    @Test
    void salvaCheFallisceMostraLErrore() throws Exception {
        // VBD is bottled, with physical state 2, and has 0.75 L in its master data, plus the Mexal
        // article MXVBD. The row given to the window below carries its own volume of 0 instead.
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_volume_nominale)"
                + " VALUES ('TWD','1','IDS','VBD','Rosso in bottiglia','7','2',0.75);"
                + " INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,iva) VALUES ('TWD','1','IDS',LAST_INSERT_ID(),'MXVBD','22')");
        JSONObject riga = new JSONObject();
        // Every listed SIAN key is set to an empty string, and only the four put next carry
        // values.
        for (String k : ("sian_cat_prodotto,sian_classificazione,sian_atto_certificato,sian_annata,sian_annata_percentuale,num_ido,data_ido,sian_colore,"
                + "sian_biologico,sian_codice_dop_igp,sian_cod_sottozona,sian_cod_vigna,sian_menzioni,sian_cod_ebac,sian_varieta,sian_perc_varieta,"
                + "sian_origine_uve,sian_paese_provenienza,sian_paese,sian_cod_zona_viticola,sian_pratiche_eno,sian_massa_volumica,sian_altre_varieta").split(",")) {
            riga.put(k, "");
        }
        // The row's nominal volume of 0 makes the bottle count 80 / 0 in the save, after the Mexal
        // document is made.
        riga.put("codice_prod", "VBD").put("sian_cod_stato_fisico", "2").put("sian_volume_nominale", "0").put("qta_sian", "80");
        FXMLLoader l = Finestre.vista("/vin/view/mvv/FinestraCASDMVV.fxml");
        Parent c = l.getRoot();
        TestEnv.fx(() -> {
            ((FinestraCASDMVVController) l.getController()).setRefreshList(new JSONArray().put(riga));
            ((DatePicker) TestEnv.node(c, "dtp_data")).setValue(LocalDate.now());
            ((TextField) TestEnv.node(c, "editText_numero")).setText("7");
            ((CheckBox) TestEnv.node(c, "check_mexal")).setSelected(true);
            Finestre.bottone(c, "Salva").fire();
            return null;
        });
        String avviso = Finestre.avviso();
        // The shown message starts with "#ERR:" and the exception class.
        assertTrue(avviso.startsWith("#ERR: java.lang.ArithmeticException"), avviso);
        // Zero document rows for MXVBD and zero movements for VBD show that the failed save left
        // nothing behind, including the document made before the failure.
        assertEquals("[{documenti=0, movimenti=0}]", TestEnv.query("SELECT (SELECT COUNT(*) FROM mx_documenti_righe WHERE cod_art='MXVBD') AS documenti,"
                + "(SELECT COUNT(*) FROM c_movimenti WHERE cod_tipo_vino='VBD') AS movimenti").toString());

        TestEnv.fx(() -> {
            ((ColumnTableFCASDMVV) ((TableView<?>) TestEnv.node(c, "table")).getItems().get(0)).setColumn_volnom("0.75");
            Finestre.bottone(c, "Salva").fire();
            return null;
        });
        Finestre.attendi(() -> !TestEnv.query("SELECT id FROM c_movimenti_lotti WHERE azienda='TWD'").isEmpty());
        assertEquals("[{qta=106.667}]", TestEnv.query("SELECT qta FROM c_movimenti_lotti WHERE azienda='TWD'").toString());
        // The first test expects exactly one operation of TWD. Deleting this one keeps that test
        // valid if it runs afterwards.
        TestEnv.sql("DELETE FROM c_operazioni WHERE azienda='TWD'");
    }
}
