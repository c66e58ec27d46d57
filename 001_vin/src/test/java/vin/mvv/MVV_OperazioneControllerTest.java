/*
 * Drives the MVV screen through JavaFX, end to end. dati seeds one company's settings, products,
 * vessel stock, bottled lot, parties and codes into the shared database and aims the client at it.
 * apri loads the screen, and cliente, trasporto and prodotto fill the header and pick rows in the
 * search windows. One test saves a document, compares the stored rows that righe reads back, finds
 * the document again and prints it. The other checks that saving is blocked. UI changes run inside
 * TestEnv.fx, and every check polls with Finestre.attendi because the windows fill their tables
 * after they open.
 */
package vin.mvv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTimePicker;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableOperazioneMVV;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.TestEnv;

/** MVV (module MVV, MVV_Operazione): an MVV composed with its consignee and carrier from
 *  SearchCliente, a bulk line from a vessel (SearchProdotto_2, SearchVasca_2), a line by weight
 *  (SearchProdotto), a bottled lot (SearchProdottoDocumenti) and an e-Bacchus code, saved, found
 *  again with RicercaMVV and printed; and one with no consignee, refused. */
class MVV_OperazioneControllerTest {

    /** Company TWW(1), register IWW: bulk wine VSF (500 L in vessel W1), grapes UVW (kg), bottles
     *  BTW of lot LW1 (Mexal article MXBTW); consignee C01, carrier T01; transport reason 01;
     *  e-Bacchus code EBW. */
    @BeforeAll
    static void dati() throws Exception {
        // The script depends on its statement order. LAST_INSERT_ID and the session variables @v
        // and @o link the vessel movement to the movement just inserted and to vessel W1, and link
        // the lot row to the bottle movement. The category inserts are guarded by WHERE NOT EXISTS
        // because the category table is shared with other tests.
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('GESTIONE_VASCHE','1','TWW',''),('KG_ROUNDUP','0','TWW',''),"
                + "('INVIO_SOGG_MVV','0','TWW',''),('OBBL_TITOLO_ALCOL_TOT_MVV','0','TWW',''),('OBBL_TITOLO_ALCOL_EFF_MVV','0','TWW',''),"
                + "('OBBL_TITOLO_ALCOL_POT_MVV','0','TWW','');"
                + " INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '7','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='7');"
                + " INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '2','Kg' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='2');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_volume_nominale,sian_massa_volumica)"
                + " VALUES ('TWW','1','IWW','VSF','Vino sfuso','7','1',0,0),('TWW','1','IWW','UVW','Uve','2','1',0,0),('TWW','1','IWW','BTW','Bottiglia','7','2',0.75,0);"
                + " INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,descrizione,iva)"
                + " SELECT 'TWW','1','IWW',id,'MXBTW','Bottiglia','22' FROM gen_tipo_vino_ana WHERE codice='BTW';"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('TWW','1','IWW','W1','Vasca W1',10);"
                + " SET @v=LAST_INSERT_ID();"
                + " INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('TWW','1','IWW','CA',CURDATE());"
                + " SET @o=LAST_INSERT_ID();"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,num_prot_ido,ente_cert,data_ido)"
                + " VALUES (@o,'TWW','1','IWW','C','VSF',500,500,'','','0000-00-00');"
                + " INSERT INTO gen_vasi_vinari_mov (id_mov,id_vaso,azienda,sotto_az,icqrf,cod_oper,cod_tipo_vino,qta_mov)"
                + " VALUES (LAST_INSERT_ID(),@v,'TWW','1','IWW','CA','VSF',500);"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,confez) VALUES (@o,'TWW','1','IWW','C','BTW',90,90,120);"
                + " INSERT INTO c_movimenti_lotti (id_mov,azienda,cod_lotto) VALUES (LAST_INSERT_ID(),'TWW','LW1');"
                + " INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,nome,cognome,tipo,indirizzo,cap,p_iva,cod_istat_prov_comume,paese_iso)"
                + " VALUES ('TWW','1','C01','Enoteca Destinataria','','','C','Via Po 2','10100','09876543210','001272','380'),"
                + " ('TWW','1','T01','Trasporti Srl','','','F','Via Emilia 5','40100','01122334455','037006','380');"
                + " INSERT IGNORE INTO mvv_causalemt (codice,descrizione) VALUES ('01','Vendita');"
                + " INSERT INTO sian_t_ebacchus (codice,paese) VALUES ('EBW','Francia')");
        // The arguments follow the same order Cantina.azienda uses: company, sub-company,
        // register, committente (empty here) and user. The call comes after the inserts, so the
        // seeded rows already exist when the client is aimed at them.
        TestEnv.client("TWW", "1", "IWW", "", "TESTWW");
    }

    /** The MVV screen as the navigator opens it, once its lists are loaded. */
    static Parent apri() throws Exception {
        FXMLLoader l = Finestre.vista("/vin/view/mvv/MVV_Operazione.fxml");
        Parent v = l.getRoot();
        // trasporto later selects index 1, so waiting for more than one item guarantees that index
        // exists.
        Finestre.attendi(() -> ((ComboBox<?>) TestEnv.node(v, "cmb_trasp_causale")).getItems().size() > 1);
        return v;
    }

    /** Picks codice in the SearchCliente window the button opens (Cerca, double click). */
    static void cliente(Parent v, String bottone, String codice, String campo) throws Exception {
        // The button's window is returned by TestEnv.opens and searched within, rather than the
        // main screen.
        Stage c = TestEnv.opens(() -> Finestre.bottone(v, bottone).fire());
        TableView<vin.Class.ColumnTableClienti> t = TestEnv.node(c.getScene().getRoot(), "table_art");
        Finestre.premi(c.getScene().getRoot(), "Cerca");
        // The row is found by its code, not its position, and only after Cerca has filled the
        // table.
        Finestre.attendi(() -> t.getItems().stream().anyMatch(r -> codice.equals(r.getColumn_codice())));
        TestEnv.fx(() -> {
            Finestre.doppioClic(t, t.getItems().indexOf(t.getItems().stream().filter(r -> codice.equals(r.getColumn_codice())).findFirst().get()),
                    MouseEvent.MOUSE_PRESSED);
            return null;
        });
        // The pick counts as done only once the code reaches the screen's text field campo, so the
        // next step sees the header filled.
        Finestre.attendi(() -> codice.equals(((TextField) TestEnv.node(v, campo)).getText()));
    }

    /** Transport reason, date and time of the header. */
    @SuppressWarnings("unchecked")
    static void trasporto(Parent v) throws Exception {
        // Today's date with 10:30 is what righe tests as oggi: data_trasporto must equal CURDATE()
        // plus ' 10:30:00' to give 1.
        TestEnv.fx(() -> {
            ((JFXComboBox<Object>) TestEnv.node(v, "cmb_trasp_causale")).getSelectionModel().select(1);
            ((JFXDatePicker) TestEnv.node(v, "dtp_iniziotrasp")).setValue(LocalDate.now());
            ((JFXTimePicker) TestEnv.node(v, "tm_oratrasp")).setValue(LocalTime.of(10, 30));
            return null;
        });
    }

    /** In a search window whose table_art lists products: searches (where it has a button for
     *  it) and double-clicks the row of codice. */
    static void prodotto(Stage s, String codice) throws Exception {
        TableView<vin.Class.ColumnTableSearchProdotto> t = TestEnv.node(s.getScene().getRoot(), "table_art");
        TestEnv.fx(() -> {
            // A null button means the window has none, and its table is waited on as it stands.
            Button b = TestEnv.node(s.getScene().getRoot(), "btn_search");
            if (b != null) {
                b.fire();
            }
            return null;
        });
        Finestre.attendi(() -> t.getItems().stream().anyMatch(r -> codice.equals(r.getColumn_codice())));
        TestEnv.fx(() -> {
            // The double click goes to the index of the first item whose code matches; the wait
            // above ensures findFirst has something to return.
            Finestre.doppioClic(t, t.getItems().indexOf(t.getItems().stream().filter(r -> codice.equals(r.getColumn_codice())).findFirst().get()),
                    MouseEvent.MOUSE_PRESSED);
            return null;
        });
    }

    /** The text of a file, "" while it cannot be read. */
    static String testo(File f) {
        try {
            // Read failures give "", so the polling in the print check skips a file that cannot be
            // read yet and retries on the next round.
            return Files.readString(f.toPath());
        } catch (java.io.IOException e) {
            return "";
        }
    }

    static String righe() throws Exception {
        // Each body line of mvv_testata repeats the header columns, so three lines yield three
        // maps ordered by c.id. The LEFT JOIN keeps the lines even when no e-Bacchus code is
        // stored. oggi is a comparison, so it reads 1 or 0.
        return TestEnv.query("SELECT t.dest_codice,t.dest_ragsoc,t.trasp_codice,t.causale_trasporto,t.data_trasporto=CONCAT(CURDATE(),' 10:30:00') AS oggi,t.flag_inviopec,"
                + "c.tipo_oper,c.prodotto,c.prodotto_mx,c.qta,c.lotto,c.codice_vasca,e.codice AS ebacchus FROM mvv_testata AS t"
                + " JOIN mvv_corpo AS c ON c.id_testata=t.id LEFT JOIN mvv_ebacchus AS e ON e.id_testatamvv=t.id WHERE t.azienda='TWW' ORDER BY c.id").toString();
    }

    @Test
    void componeSalvaRitrovaEStampaUnMVV() throws Exception {
        Parent v = apri();
        TableView<ColumnTableOperazioneMVV> lista = TestEnv.node(v, "table_operazioni");
        TableView<ColumnTablePoolCompletaMVV> vasche = TestEnv.node(v, "table_vasca_ve");
        TableView<ColumnTablePoolCompletaMVV> kg = TestEnv.node(v, "table_kg_ve");
        TableView<ColumnTablePoolCompletaMVV> lotti = TestEnv.node(v, "table_lotto_ve");
        // The consignee is picked first, then the carrier; each pick waits on its own text field.
        cliente(v, "Search Destinatario", "C01", "editText_codice_dest");
        cliente(v, "Search Trasportatore", "T01", "editText_codice_trasp");
        trasporto(v);
        TestEnv.fx(() -> { // to be sent in emergency mode (PEC)
            ((CheckBox) TestEnv.node(v, "check_peceemergenza")).setSelected(true);
            return null;
        });
        // 120 L of VSF out of vessel W1
        prodotto(TestEnv.opens(() -> Finestre.bottone(v, "Aggiungi Vasca VE").fire()), "VSF");
        // Picking VSF opens a second window, recognised by its btn_ok, that lists the vessels
        // holding stock.
        Stage w = Finestre.finestra("btn_ok");
        // Rendered row cells are read rather than items, and filler rows with a null item are
        // skipped.
        Finestre.attendi(() -> w.getScene().getRoot().lookupAll(".table-row-cell").stream()
                .anyMatch(r -> ((TableRow<?>) r).getItem() != null && "W1".equals(((ColumnTableSearchVascheGiacenza) ((TableRow<?>) r).getItem()).getColumn_codice_vaso())));
        TestEnv.fx(() -> {
            // Every filled row is double-clicked (only W1 exists for this company) before OK
            // confirms the choice.
            w.getScene().getRoot().lookupAll(".table-row-cell").stream().filter(r -> ((TableRow<?>) r).getItem() != null)
                    .forEach(r -> Finestre.doppioClic(r, MouseEvent.MOUSE_CLICKED));
            ((Button) TestEnv.node(w.getScene().getRoot(), "btn_ok")).fire();
            return null;
        });
        Finestre.attendi(() -> vasche.getItems().size() == 1);
        // 120 typed here is stored as qta -120 on the S line with codice_vasca W1, as the
        // assertion below expects.
        Finestre.cella(vasche, "column_qtaKg_sf", 0, 120.0);
        // 300 kg of grapes UVW
        prodotto(TestEnv.opens(() -> Finestre.bottone(v, "Aggiungi Kg VE").fire()), "UVW");
        Finestre.attendi(() -> kg.getItems().size() == 1);
        // 300 kg becomes qta -300 on the K line for UVW, with no vessel and no lot.
        Finestre.cella(kg, "column_qta_kg_ve", 0, 300.0);
        // 12 bottles BTW of lot LW1 (the lot from the choice dialog)
        Stage d = TestEnv.opens(() -> Finestre.bottone(v, "Aggiungi Lotto VE").fire());
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(d.getScene().getRoot(), "editText_searcharticolo")).setText("BTW");
            return null;
        });
        TableView<vin.Class.ColumnTableSearchProdotto> t = TestEnv.node(d.getScene().getRoot(), "table_art");
        Finestre.attendi(() -> t.getItems().size() == 1);
        // The double click opens a dialog to choose the lot. LW1 is set in its combo and confirmed
        // with OK.
        Stage scelta = TestEnv.opens(() -> Finestre.doppioClic(t, 0, MouseEvent.MOUSE_PRESSED));
        TestEnv.fx(() -> {
            DialogPane p = (DialogPane) scelta.getScene().getRoot();
            ((ComboBox<String>) p.lookup(".combo-box")).setValue("LW1");
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return null;
        });
        Finestre.attendi(() -> lotti.getItems().size() == 1);
        // 12 is stored as qta -12 with lotto LW1, and prodotto_mx is MXBTW because BTW alone has
        // such an article.
        Finestre.cella(lotti, "column_qtalotto_im", 0, 12.0);
        // e-Bacchus code EBW (Search)
        Stage e = TestEnv.opens(() -> Finestre.bottone(v, "Aggiungi Ebaccus").fire());
        TableView<vin.Class.ColumnTableCodiceDescrizione> codici = TestEnv.node(e.getScene().getRoot(), "table_art");
        Finestre.attendi(() -> codici.getItems().stream().anyMatch(r -> "EBW".equals(r.getColumn_codice())));
        TestEnv.fx(() -> {
            Finestre.doppioClic(codici, codici.getItems().indexOf(codici.getItems().stream().filter(r -> "EBW".equals(r.getColumn_codice())).findFirst().get()),
                    MouseEvent.MOUSE_PRESSED);
            return null;
        });
        // One row in table_ultinfo_ebacchus means EBW has been added. The save writes it to
        // mvv_ebacchus, and every line in righe then shows it.
        Finestre.attendi(() -> ((TableView<?>) TestEnv.node(v, "table_ultinfo_ebacchus")).getItems().size() == 1);

        Finestre.premi(v, "Salva Operazione");
        Finestre.attendi(() -> lista.getItems().size() == 1);
        // The order by c.id is K, S, I, not the order of entry (vessel, weight, lot). Every line
        // carries flag_inviopec=1 from the ticked check box.
        assertEquals("[{dest_codice=C01, dest_ragsoc=Enoteca Destinataria, trasp_codice=T01, causale_trasporto=01, oggi=1, flag_inviopec=1, tipo_oper=K, prodotto=UVW,"
                + " prodotto_mx=null, qta=-300.0, lotto=, codice_vasca=, ebacchus=EBW}, {dest_codice=C01, dest_ragsoc=Enoteca Destinataria, trasp_codice=T01,"
                + " causale_trasporto=01, oggi=1, flag_inviopec=1, tipo_oper=S, prodotto=VSF, prodotto_mx=null, qta=-120.0, lotto=, codice_vasca=W1, ebacchus=EBW},"
                + " {dest_codice=C01, dest_ragsoc=Enoteca Destinataria, trasp_codice=T01, causale_trasporto=01, oggi=1, flag_inviopec=1, tipo_oper=I, prodotto=BTW,"
                + " prodotto_mx=MXBTW, qta=-12.0, lotto=LW1, codice_vasca=, ebacchus=EBW}]", righe());

        // found again by date in RicercaMVV, then printed (mvvpec through the report renderer)
        Stage r = TestEnv.opens(() -> Finestre.bottone(v, "Ricerca Operazione").fire());
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(r.getScene().getRoot(), "dtp_da")).setValue(LocalDate.now());
            Finestre.bottone(r.getScene().getRoot(), "Ricerca").fire();
            return null;
        });
        // The search window closing with one operation listed means the found document was loaded
        // back into the screen.
        Finestre.attendi(() -> !r.isShowing() && lista.getItems().size() == 1);
        // The file names are recorded before printing, so the report can be told apart from files
        // already in temp.
        List<String> prima = Arrays.asList(new File("temp").list());
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            Finestre.bottone(v, "Stampa MVV").fire();
            return null;
        });
        File[] stampa = new File[1];
        // The one-element array lets the lambda keep the file it found. The file's text must begin
        // with mvvpec.jrxml, the report the screen renders.
        Finestre.attendi(() -> (stampa[0] = Arrays.stream(new File("temp").listFiles())
                .filter(f -> !prima.contains(f.getName()) && testo(f).startsWith("mvvpec.jrxml")).findFirst().orElse(null)) != null);
        String testo = testo(stampa[0]);
        // The file text is passed as the message, so a failure shows what was printed.
        assertTrue(testo.contains("Enoteca Destinataria") && testo.contains("Trasporti Srl") && testo.contains("LW1"), testo);
    }

    /** salva's blocking check: with no consignee nothing is written and the user is told why. */
    @Test
    void rifiutaUnMVVSenzaDestinatario() throws Exception {
        Parent v = apri();
        cliente(v, "Search Trasportatore", "T01", "editText_codice_trasp");
        trasporto(v);
        // The count is compared before and after rather than against zero, because the other test
        // may already have saved a header for TWW.
        Object prima = TestEnv.query("SELECT COUNT(*) AS n FROM mvv_testata WHERE azienda='TWW'");
        Finestre.premi(v, "Salva Operazione");
        // The warning names the Destinatario field as the blocking one.
        assertEquals("#ERR: Validazione (Destinatario) Campo bloccante", Finestre.avviso().trim());
        assertEquals(prima, TestEnv.query("SELECT COUNT(*) AS n FROM mvv_testata WHERE azienda='TWW'"));
    }
}
