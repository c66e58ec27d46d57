package vin.mvv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableMVVSpeditore;
import vin.TestEnv;

/** GESTIONE SPEDITORE INVII (module MVV, MVV_Speditore): two composed MVVs sent to the SIAN
 *  stand-in, one of them in emergency mode (PEC); the sent one printed from SIAN, its register
 *  unload recorded through MVV_Documento, then cancelled and its state checked. */
class MVV_SpeditoreControllerTest {

    /** Company TWS(1), register ISP (CUAA 01234567890): bulk wine VSP in vessel S1; MVV 1 of 100 L
     *  and MVV 2 (emergency) of 50 L to consignee register ICS. */
    @BeforeAll
    static void dati() throws Exception {
        // The categories table is shared by all tests, so its row is added only when missing. Each
        // MVV gets one unload line: -50 L for the emergency one (flag_inviopec=1) and -100 L for
        // the other. The checks below expect litri=-100.0 on the first.
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('INVIO_SOGG_MVV','1','TWS',''),('GESTIONE_VASCHE','1','TWS',''),"
                + "('KG_ROUNDUP','0','TWS',''),('WBS_MEXAL_LOTTI','0','TWS','');"
                + " INSERT INTO gen_anaazienda (azienda,icqrf,cuaa) VALUES ('TWS','ISP','01234567890');"
                + " INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '7','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='7');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_volume_nominale,sian_massa_volumica)"
                + " VALUES ('TWS','1','ISP','VSP','Vino sfuso','7','1',0,0);"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('TWS','1','ISP','S1','Vasca S1',10);"
                + " INSERT INTO mvv_testata (azienda,sotto_az,icqrf,dest_codice,dest_ragsoc,dest_tipopers,ldest_icqrf,trasp_codice,causale_trasporto,"
                + "data_trasporto,flag_inviopec,vend_codice) VALUES ('TWS','1','ISP','C01','Cantina Destinataria','G','ICS','T01','01',NOW(),0,''),"
                + "('TWS','1','ISP','C01','Cantina Destinataria','G','ICS','T01','01',NOW(),1,'');"
                + " INSERT INTO mvv_corpo (id_testata,azienda,sotto_az,icqrf,tipo_oper,prodotto,qta,codice_vasca)"
                + " SELECT id,'TWS','1','ISP','S','VSP',IF(flag_inviopec=1,-50,-100),'S1' FROM mvv_testata WHERE azienda='TWS'");
        // Argument order as in Cantina.azienda: company, sub-company, register, committente (none
        // here), user.
        TestEnv.client("TWS", "1", "ISP", "", "TESTWS");
    }

    /** Lists the MVVs of this state (INVIATO...) from today. */
    @SuppressWarnings("unchecked")
    static void cerca(Parent v, String stato) throws Exception {
        // The MVVs are dated NOW(), so a search from today lists them.
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(v, "dtp_dadata")).setValue(LocalDate.now());
            ((ComboBox<String>) TestEnv.node(v, "cmbx_stato")).getSelectionModel().select(stato);
            Finestre.bottone(v, "Ricerca Operazioni").fire();
            return null;
        });
    }

    /** Ticks row r, selects it and fires the button (whose PROCEDI dialog follows). */
    static void perRiga(Parent v, TableView<ColumnTableMVVSpeditore> t, int r, String bottone) throws Exception {
        Finestre.cella(t, "column_inviosian", r, true);
        Finestre.procedi(TestEnv.opens(() -> {
            t.getSelectionModel().select(r);
            Finestre.bottone(v, bottone).fire();
        }));
    }

    /**
     * riga is a zero-based offset over this company's MVVs in id order: 0 is the 100 L one and 1
     * the emergency one. The inner joins give "[]" until an MVV has a SIAN row. numero=1 means the
     * SIAN number was stored on the header.
     */
    static String stato(int riga) throws Exception {
        return TestEnv.query("SELECT t.numeromvvreale=m.numero_mvv AS numero,t.stato_invioreale,m.icqrf_dest,m.annullato,x.comando FROM mvv_testata AS t"
                + " JOIN sian_mvv AS m ON m.numero_mvv=t.numeromvvreale JOIN sian_trasmissioni AS x ON x.id=m.id_trasmissione"
                + " WHERE t.azienda='TWS' ORDER BY t.id LIMIT " + riga + ",1").toString();
    }

    @Test
    void inviaStampaScaricaEAnnullaUnMVV() throws Exception {
        Parent v = Finestre.vista("/vin/view/mvv/MVV_Speditore.fxml").getRoot();
        TableView<ColumnTableMVVSpeditore> t = TestEnv.node(v, "table");
        Finestre.attendi(() -> t.getItems().size() == 2);
        // the first sent (MvvSiRPv): it leaves the list of those to send
        perRiga(v, t, 0, "Invia");
        // A sent MVV leaves the list, which shows only those still to send.
        Finestre.attendi(() -> t.getItems().size() == 1);
        assertEquals("[{numero=1, stato_invioreale=INVIATO, icqrf_dest=ICS, annullato=0, comando=MvvSiRPv}]", stato(0));
        // the second in emergency mode (MvvSiRPvEmergenza)
        perRiga(v, t, 0, "Invia");
        Finestre.attendi(() -> t.getItems().isEmpty());
        // Its flag_inviopec=1 makes it go with the emergency command.
        assertEquals("[{numero=1, stato_invioreale=INVIATO, icqrf_dest=ICS, annullato=0, comando=MvvSiRPvEmergenza}]", stato(1));

        // the sent ones; the first printed from SIAN (PrnMVVSiRPV) into temp/<number>.pdf
        cerca(v, "INVIATO");
        Finestre.attendi(() -> t.getItems().size() == 2);
        String numero = TestEnv.fx(() -> t.getItems().get(0).getColumn_numeromvvreale());
        File pdf = new File("temp", numero + ".pdf");
        // Removed first, so that a file left by an earlier run cannot satisfy the wait below.
        pdf.delete();
        TestEnv.fx(() -> {
            t.getSelectionModel().select(0);
            Finestre.bottone(v, "File PDF").fire();
            return null;
        });
        Finestre.attendi(pdf::exists);
        assertTrue(Files.readString(pdf.toPath()).startsWith("MVV " + numero));

        // its register unload (MVV_Documento, no Mexal document): an SR operation justified by the MVV
        Finestre.attendi(() -> t.getItems().isEmpty()); // after each SIAN action the list shows those to send
        cerca(v, "INVIATO");
        Finestre.attendi(() -> t.getItems().size() == 2);
        Stage d = TestEnv.opens(() -> {
            t.getSelectionModel().select(0);
            Finestre.bottone(v, "USSD").fire();
        });
        // Saved with the dialog's default sigla, which the query below expects to be MVV.
        Finestre.premi(d.getScene().getRoot(), "Salva");
        Finestre.attendi(() -> !d.isShowing());
        // legata=1 means the MVV header's id_oper points at the new operation. litri and the
        // vessel quantity carry the -100 L of the first MVV.
        assertEquals("[{cod_oper=SR, mx_doc_sigla=MVV, numero=1, tipo_mov=S, cod_tipo_vino=VSP, litri=-100.0, qta_mov=-100.0, codice_vaso=S1, legata=1}]",
                TestEnv.query("SELECT o.cod_oper,o.mx_doc_sigla,o.numero_doc_giustificativo='" + numero + "' AS numero,m.tipo_mov,m.cod_tipo_vino,m.litri,"
                        + "g.qta_mov,a.codice_vaso,o.id=(SELECT id_oper FROM mvv_testata WHERE numeromvvreale='" + numero + "') AS legata"
                        + " FROM c_operazioni AS o JOIN c_movimenti AS m ON m.id_oper=o.id LEFT JOIN gen_vasi_vinari_mov AS g ON g.id_mov=m.id"
                        + " LEFT JOIN gen_vasi_vinari_ana AS a ON a.id=g.id_vaso WHERE o.azienda='TWS'").toString());

        // the other under sigla SL with mexal ticked, no line mapped to a Mexal article: no
        // document, the unload still recorded and the dialog closed as a success
        Finestre.attendi(() -> t.getItems().isEmpty());
        cerca(v, "INVIATO");
        Finestre.attendi(() -> t.getItems().size() == 2);
        Stage d2 = TestEnv.opens(() -> {
            // Row 1 is the emergency MVV, whose unload is not recorded yet.
            t.getSelectionModel().select(1);
            Finestre.bottone(v, "USSD").fire();
        });
        TestEnv.fx(() -> {
            // No Mexal article exists for VSP, so ticking Mexal yields no document; only the
            // operation under sigla SL is expected.
            TestEnv.<ComboBox<String>>node(d2.getScene().getRoot(), "cmbx_sigla").getSelectionModel().select("SL");
            TestEnv.<CheckBox>node(d2.getScene().getRoot(), "chk_mexal").setSelected(true);
            return null;
        });
        Finestre.premi(d2.getScene().getRoot(), "Salva");
        Finestre.attendi(() -> !d2.isShowing());
        // In id order: the first MVV's operation under the default sigla MVV, then this one's.
        assertEquals("[{mx_doc_sigla=MVV}, {mx_doc_sigla=SL}]",
                TestEnv.query("SELECT mx_doc_sigla FROM c_operazioni WHERE azienda='TWS' ORDER BY id").toString());

        // cancelled (AnnMvvSiRPV), then its state read back from SIAN (VisMVVSiRPV): ANNULLATO
        cerca(v, "INVIATO");
        Finestre.attendi(() -> t.getItems().size() == 2);
        Finestre.procedi(TestEnv.opens(() -> {
            t.getSelectionModel().select(0);
            Finestre.bottone(v, "annulla").fire();
        }));
        // Cancellation first moves the header to this intermediate state; only the verification
        // below brings the final one.
        Finestre.attendi(() -> TestEnv.query("SELECT stato_invioreale FROM mvv_testata WHERE numeromvvreale='" + numero + "'").toString()
                .equals("[{stato_invioreale=IN FASE DI ANNULLAMENTO}]"));
        cerca(v, "IN FASE DI ANNULLAMENTO");
        Finestre.attendi(() -> t.getItems().size() == 1);
        Finestre.premi(v, "Seleziona Tutto");
        Finestre.premi(v, "verifica");
        Finestre.attendi(() -> stato(0).contains("ANNULLATO"));
        // comando stays MvvSiRPv because the join follows the transmission that created the SIAN
        // row, not the cancellation.
        assertEquals("[{numero=1, stato_invioreale=ANNULLATO, icqrf_dest=ICS, annullato=1, comando=MvvSiRPv}]", stato(0));
    }
}
