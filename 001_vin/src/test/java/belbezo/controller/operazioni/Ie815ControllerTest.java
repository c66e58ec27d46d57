/*
 * Tests the e-AD (IE815) screen opened from the Operazioni menu. Setup seeds company TEA's
 * settings and excise-code defaults, one consignee, one carrier, one product, a rate for country
 * XT and the lookup codes shared by all companies. The main test takes one e-AD through its
 * dialogs, save, print, change, duplicate, search and delete. The other tests check a
 * three-character consignee code, a save refused for lack of a consignee, and an import from a
 * Mexal order under company TEM. Shared helpers add a line (riga), pick a combo item (primo),
 * press a button without waiting on it (clic) and pick a row in a search window (scegli).
 */
package belbezo.controller.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Predicate;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnTableImportDocMexal;
import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.classi.ColumnTableProdottoEAD;
import belbezo.classi.ColumnTableSoggettiEAD;
import belbezo.controller.Accise;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.TestEnv;

/** DAA ELETTRONICO (ie815) from the excise navigator's Operazioni menu: an e-AD made through its dialogs, saved, printed, changed, duplicated and deleted;
 *  one imported from a Mexal order. */
class Ie815ControllerTest {

    @BeforeAll
    static void impostazioni() throws Exception {
        // Every TEA setting is 0; only the import test sets MEXAL_COLLEGAMENTO to 1, and that is
        // for TEM. The lookup codes are inserted only when missing, since other companies read the
        // same rows.
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('RICERCA_BELBEZO_MEXAL','0','TEA','1'),"
                + "('PRENDI_CIVICO_INDIRIZZO','0','TEA','1'),('CALCOLO_R_ACCISA_4','0','TEA','1'),('ORA_AVANTI_ORASPED','0','TEA','1'),"
                + "('MEXAL_COLLEGAMENTO','0','TEA','1'),('RICERCA_CLIENTI_DUEM','0','TEA','1'),('DESCR_AUTOMATICA_ARTICOLI_17P','0','TEA','1');"
                // the excise code's defaults: registered consignee, consignor transports by road, the owner guarantees
                + "INSERT INTO gen_t_belbezo_mxmag (azienda,sotto_az,descrizione,cod_accisa,codice_ufficio,codice_contogaranzia,garac_tipologiagara,"
                + "tipo_destinazione,responsabile_trasp,unita_trasp,durata_trasp,codice_modalitatrap,codice_tipgaranti)"
                + " VALUES ('TEA','1','Cantina','IT00TEA00001A','IT000100','CG001','1',2,1,'','D01',3,3);"
                + "INSERT INTO gen_ana_belbezo_destinatario (azienda,sotto_az,codice,denominazione,indirizzo,numero_civico,cap,citta,lingua_descr,codice_identificativo)"
                + " VALUES ('TEA','1','DEST01','Enoteca Rossi','Via Roma','1','10100','Torino','it','XT00ROS00001R');"
                + "INSERT INTO gen_ana_belbezo_trasportatore (azienda,sotto_az,codice,denominazione,indirizzo,numero_civico,cap,citta,lingua_descr,piva)"
                + " VALUES ('TEA','1','TRAS01','Trasporti Bianchi','Via Po','2','10121','Torino','it','01234567890');"
                + "INSERT INTO gen_ana_belbezo_articoli (azienda,sotto_az,cod_accisa,codice,descrizione,cpa,codice_nomenclatura,taric,grado_alcolico,peso_lordo,peso_netto,capacita)"
                + " VALUES ('TEA','1','IT00TEA00001A','BAR75','Barolo 0,75','W300','22042109','T01',14,1.3,0.75,0.75);"
                + "INSERT INTO belbezo_t_accisanazione (nazione,cpa,grado_min,grado_max,aliquota) VALUES ('XT','W300',1,20,100);"
                + "INSERT INTO belbezo_t_001 (codice,descrizione) SELECT 'it','Italiano' WHERE NOT EXISTS (SELECT 1 FROM belbezo_t_001 WHERE codice='it');"
                + "INSERT INTO belbezo_t_012 (cpa,descrizione,a,d) SELECT 'W300','Vino','S','N' WHERE NOT EXISTS (SELECT 1 FROM belbezo_t_012 WHERE cpa='W300');"
                + "INSERT INTO belbezo_t_010 (codice,descrizione_italiana) SELECT 'BO','Bottiglia' WHERE NOT EXISTS (SELECT 1 FROM belbezo_t_010 WHERE codice='BO');"
                + "INSERT INTO belbezo_t_020 (codice,descrizione) SELECT '1','Arricchimento' WHERE NOT EXISTS (SELECT 1 FROM belbezo_t_020 WHERE codice='1');"
                + "INSERT INTO belbezo_t_030 (codice,descrizione) SELECT '1','Certificato' WHERE NOT EXISTS (SELECT 1 FROM belbezo_t_030 WHERE codice='1');"
                + "INSERT INTO belbezo_t_009 (codice,descrizione) SELECT '1','Container' WHERE NOT EXISTS (SELECT 1 FROM belbezo_t_009 WHERE codice='1')");
    }

    /** The excise rate and the CPA are rows of tables all companies share, which other screens list whole. */
    @AfterAll
    static void pulizia() throws Exception {
        // Only the XT rate and the W300 CPA are removed; the TEA company rows stay in place.
        TestEnv.sql("DELETE FROM belbezo_t_accisanazione WHERE nazione='XT'; DELETE FROM belbezo_t_012 WHERE cpa='W300'");
    }

    @Test
    void creaStampaModificaDuplicaElimina() throws Exception {
        // Each test sets the client itself, because importaOrdineMexal switches the client to TEM.
        TestEnv.client("TEA", "1", "IT00TEA00001A", "", "EADTEST");
        Node s = Accise.apri("btn_operazioni", "ie815").getContent();
        TableView<ColumnTableOperazioniBelbezo> t = TestEnv.node(s, "table");

        // consignee and first carrier picked in SearchCliente
        scegli(TestEnv.opens(() -> Accise.bottone(s, "Cerca Destinatario").fire()), "table", x -> "DEST01".equals(((ColumnTableSoggettiEAD) x).getColumn_codice()));
        scegli(TestEnv.opens(() -> Accise.bottone(s, "Cerca Primo Trasp").fire()), "table", x -> "TRAS01".equals(((ColumnTableSoggettiEAD) x).getColumn_codice()));
        // The carrier's name filling in shows the second picker has finished before the next step.
        Accise.attendi(() -> "Trasporti Bianchi".equals(((TextField) TestEnv.node(s, "editText_denominazioneprimotrasp")).getText()));
        // the consignee checked on the excise service (SeedVerification)
        TestEnv.sql("INSERT INTO sian_accise (codice_accisa,authorization_role,category_code,description) VALUES ('XT00ROS00001R','Authorized consignee','W300','Vino')");
        Accise.premi(s, "Verifica Dest");
        assertEquals("Autorizzazione: Authorized consignee CPA: W300 Descrizione: Vino", Accise.avviso(s).trim());
        // a line (its TARIC shown in the lines' table), a guarantor typed in FinestraGaranti
        riga(s);
        // The TARIC T01 comes from the product's row and is read through the column's cell data
        // for row 0.
        assertEquals("T01", TestEnv.fx(() -> ((TableView<?>) TestEnv.node(s, "table_dettda")).getColumns().stream()
                .filter(c -> "column_taricdettda".equals(c.getId())).findFirst().get().getCellData(0)));
        // The guarantor is typed in full in its own window, and primo picks its language.
        Node gar = TestEnv.opens(() -> Accise.bottone(s, "Aggiungi Garante").fire()).getScene().getRoot();
        Accise.scrivi(gar, "editText_codice", "GAR01");
        Accise.scrivi(gar, "editText_codiceidentificativo", "IT00GAR00001G");
        Accise.scrivi(gar, "editText_denominazione", "Banca Alfa");
        primo(gar, "cmbx_linguadescr");
        clic(gar, "salva");
        // a certificate, a transport detail, a DAU
        Node cert = TestEnv.opens(() -> Accise.bottone(s, "Aggiungi Certificati").fire()).getScene().getRoot();
        primo(cert, "cmbx_tipodoc");
        Accise.scrivi(cert, "editText_identificativodoc", "CERT1");
        clic(cert, "salva");
        Node trasp = TestEnv.opens(() -> Accise.bottone(s, "Aggiungi Dett Trasp").fire()).getScene().getRoot();
        primo(trasp, "cmbx_unitatrasp");
        Accise.scrivi(trasp, "editText_idunitatrasp", "AB123CD");
        clic(trasp, "salva");
        Node dau = TestEnv.opens(() -> Accise.bottone(s, "Aggiungi DAU").fire()).getScene().getRoot();
        Accise.scrivi(dau, "editText_codice", "DAU1");
        clic(dau, "salva");
        // The dates and the document number are set directly. The asserted data_doc, 2026-03-02,
        // comes from dtp_datadocdaae.
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(s, "dtp_datadocdaae")).setValue(LocalDate.of(2026, 3, 2));
            ((DatePicker) TestEnv.node(s, "dtp_datadocsped")).setValue(LocalDate.of(2026, 3, 3));
            ((TextField) TestEnv.node(s, "editText_numerodocdaae")).setText("15");
            return null;
        });
        clic(s, "salva");
        // The e-AD counts as saved once the list shows it.
        Accise.attendi(() -> t.getItems().size() == 1);
        // The inner joins return a row only if the certificate, the transport detail and the DAU
        // were each saved under the header.
        assertEquals("[{tipo_doc=1, identificativo_doc=CERT1, unita_trasp=1, identificativo_unitatrasp=AB123CD, dau=DAU1}]", TestEnv.query("SELECT c.tipo_doc,"
                + "c.identificativo_doc,d.unita_trasp,d.identificativo_unitatrasp,u.codice AS dau FROM a_testata_ie815 t JOIN a_certificati_ie815 c ON c.id_testata=t.id"
                + " JOIN a_traspdettagli_ie815 d ON d.id_testata=t.id JOIN a_dau_ie815 u ON u.id_testata=t.id WHERE t.azienda='TEA'").toString());
        // 12 bottles of capacity 0.75 give quantita 9.0. The line's excise of 0.9 comes back as a
        // guarantee amount of 0.90 and, with the sign flipped, as importo_accisa -0.9.
        // codice_tipgaranti 3 and account CG001 are the excise code's defaults from setup.
        assertEquals("[{dest_codice=DEST01, dest_denominazione=Enoteca Rossi, dest_codiceidentificativo=XT00ROS00001R, primotrasp_denominazione=Trasporti Bianchi,"
                + " numero_doc=15, data_doc=2026-03-02, codice_tipgaranti=3, propgarac_conto=CG001, propgarac_importocau=0.90, importo_accisa=-0.9,"
                + " codice=BAR75, quantita=9.0, nr_bottiglie=12, accisa=0.9, tipo_imb=BO, numero_imb=1, trattamento=1, garante=GAR01}]",
                TestEnv.query("SELECT t.dest_codice,t.dest_denominazione,t.dest_codiceidentificativo,t.primotrasp_denominazione,t.numero_doc,t.data_doc,"
                        + "t.codice_tipgaranti,t.propgarac_conto,t.propgarac_importocau,t.importo_accisa,c.codice,c.quantita,c.nr_bottiglie,c.accisa,"
                        + "i.tipo_imb,i.numero_imb,v.codice AS trattamento,g.codice AS garante FROM a_testata_ie815 t JOIN a_corpo_ie815 c ON c.id_testata=t.id"
                        + " JOIN a_imballaggi_ie815 i ON i.id_corpo=c.id JOIN a_trattamentovino_ie815 v ON v.id_corpo=c.id"
                        + " JOIN a_garanti_ie815 g ON g.id_testata=t.id WHERE t.azienda='TEA'").toString());

        // the print (JasperConfMultiReport) lands in temp/
        Accise.scegli(t, 0, 1);
        // Accise.report collects the lines of the print written under temp/ while the button's
        // work runs.
        List<String> stampa = Accise.report(() -> {
            Accise.bottone(s, "Printriserva").fire();
            return null;
        });
        // The print has five pages, paginar1 to paginar5, in that order.
        assertEquals(List.of("paginar1.jrxml", "paginar2.jrxml", "paginar3.jrxml", "paginar4.jrxml", "paginar5.jrxml"),
                stampa.stream().filter(l -> l.startsWith("paginar")).toList());
        assertTrue(stampa.stream().anyMatch(l -> l.endsWith("XT00ROS00001R\tEnoteca Rossi\tVia Roma\t10100\tit\t1\tTorino"))
                && stampa.stream().anyMatch(l -> l.startsWith("1\tW300\t22042109\t9\t")), String.join("\n", stampa));

        // changed: the e-AD is written anew with its line
        Accise.scegli(t, 0, 1);
        Accise.premi(s, "Modifica");
        // The stored 15 appearing in the field shows the record has loaded before it is changed to
        // 16.
        Accise.attendi(() -> "15".equals(((TextField) TestEnv.node(s, "editText_numerodocdaae")).getText()));
        Accise.scrivi(s, "editText_numerodocdaae", "16");
        clic(s, "salva");
        // After the save, the form clears and the list still holds one row: the change replaced
        // the e-AD rather than adding a second one.
        Accise.attendi(() -> ((TextField) TestEnv.node(s, "editText_numerodocdaae")).getText().isEmpty() && t.getItems().size() == 1);
        // One line and one guarantor remain, so rewriting the e-AD did not double its child rows.
        assertEquals("[{numero_doc=16, righe=1, garanti=1}]", TestEnv.query("SELECT numero_doc,(SELECT COUNT(*) FROM a_corpo_ie815 WHERE id_testata=t.id) AS righe,"
                + "(SELECT COUNT(*) FROM a_garanti_ie815 WHERE id_testata=t.id) AS garanti"
                + " FROM a_testata_ie815 t WHERE azienda='TEA'").toString());

        // duplicated: a new e-AD with the header, guarantor, certificate, transport detail and DAU of the first, and a line of its own
        Accise.scegli(t, 0, 1);
        Accise.premi(s, "Duplica");
        // The duplicate is ready once the consignee name and the single guarantor are in the form.
        Accise.attendi(() -> "Enoteca Rossi".equals(((TextField) TestEnv.node(s, "editText_denominazionedest")).getText())
                && ((TableView<?>) TestEnv.node(s, "table_garanti")).getItems().size() == 1);
        riga(s);
        clic(s, "salva");
        // The duplicate is saved as a second e-AD.
        Accise.attendi(() -> t.getItems().size() == 2);

        // the first found by its draft number (SearchButtonEAD), then deleted with its lines, packaging, treatments,
        // guarantors, certificates, transport details and DAU
        String primo = TestEnv.fx(() -> t.getItems().get(0).getColumn_id());
        String numero = TestEnv.fx(() -> t.getItems().get(0).getColumn_numero());
        // The search window filters the list by draft number.
        Node cerca = TestEnv.opens(() -> Accise.bottone(s, "Ricerca").fire()).getScene().getRoot();
        Accise.scrivi(cerca, "editText_numerolocaledraft", numero);
        clic(cerca, "salva");
        // Only that e-AD is listed, so selecting row 0 takes it.
        Accise.attendi(() -> t.getItems().size() == 1 && primo.equals(t.getItems().get(0).getColumn_id()));
        Accise.scegli(t, 0, 1);
        // procedi presses Elimina and answers the confirmation.
        Accise.procedi(s, "Elimina");
        Accise.attendi(() -> t.getItems().size() == 1);
        // What is left all belongs to the duplicate: one of each child row, and document number 16
        // carried over from the changed first e-AD. SUM(id=...) counts rows with the deleted id,
        // which must be 0.
        assertEquals("[{testate=1, righe=1, imballaggi=1, trattamenti=1, garanti=1, certificati=1, trasporti=1, dau=1, numero_doc=16, primo=0}]",
                TestEnv.query("SELECT COUNT(*) AS testate,"
                + "(SELECT COUNT(*) FROM a_corpo_ie815 WHERE azienda='TEA') AS righe,(SELECT COUNT(*) FROM a_imballaggi_ie815 WHERE azienda='TEA') AS imballaggi,"
                + "(SELECT COUNT(*) FROM a_trattamentovino_ie815 WHERE azienda='TEA') AS trattamenti,(SELECT COUNT(*) FROM a_garanti_ie815 WHERE azienda='TEA') AS garanti,"
                + "(SELECT COUNT(*) FROM a_certificati_ie815 WHERE azienda='TEA') AS certificati,(SELECT COUNT(*) FROM a_traspdettagli_ie815 WHERE azienda='TEA') AS trasporti,"
                + "(SELECT COUNT(*) FROM a_dau_ie815 WHERE azienda='TEA') AS dau,"
                + "MAX(numero_doc) AS numero_doc,SUM(id=" + primo + ") AS primo FROM a_testata_ie815 WHERE azienda='TEA'").toString());
    }

    /** A consignee with a three-character code picked in SearchCliente: the code fills the field and opens no second search. */
    @Test
    void destinatarioCodiceTreCaratteri() throws Exception {
        // Code D03 has three characters, which is the case this test covers.
        TestEnv.sql("INSERT INTO gen_ana_belbezo_destinatario (azienda,sotto_az,codice,denominazione,indirizzo,numero_civico,cap,citta,lingua_descr,codice_identificativo)"
                + " VALUES ('TEA','1','D03','Bar Tre','Via Tre','3','10100','Torino','it','XT00TRE00001T')");
        TestEnv.client("TEA", "1", "IT00TEA00001A", "", "EADTEST");
        Node s = Accise.apri("btn_operazioni", "ie815").getContent();
        scegli(TestEnv.opens(() -> Accise.bottone(s, "Cerca Destinatario").fire()), "table", x -> "D03".equals(((ColumnTableSoggettiEAD) x).getColumn_codice()));
        Accise.attendi(() -> "D03".equals(((TextField) TestEnv.node(s, "editText_codicedest")).getText()));
        // quieto gives any second search window time to appear before the windows are counted.
        Accise.quieto();
        // Showing windows titled CLIENTI/FORNITORI and owned by the e-AD screen's window are the
        // ones a second search would have opened.
        List<Window> ricerche = TestEnv.fx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && "CLIENTI/FORNITORI".equals(((Stage) w).getTitle())
                && ((Stage) w).getOwner() == s.getScene().getWindow()).toList());
        TestEnv.fx(() -> {
            // These windows are hidden before the assertion, so that even a failure leaves none
            // open for the tests that follow.
            ricerche.forEach(Window::hide);
            return null;
        });
        assertEquals(List.of(), ricerche);
    }

    /** An e-AD with a line and no consignee: the save lists what the consignee lacks and writes nothing. */
    @Test
    void senzaDestinatarioRifiutato() throws Exception {
        TestEnv.client("TEA", "1", "IT00TEA00001A", "", "EADTEST");
        Node s = Accise.apri("btn_operazioni", "ie815").getContent();
        // Counts the rows before the save, to compare with the count after the save is refused.
        Object prima = TestEnv.query("SELECT COUNT(*) AS n FROM a_testata_ie815 WHERE azienda='TEA'");
        riga(s);
        clic(s, "salva");
        // A one-cell array lets the lambda store the dialog it finds.
        Window[] w = new Window[1];
        // The first showing window whose root is a DialogPane is the error alert.
        Accise.attendi(() -> (w[0] = Window.getWindows().stream().filter(x -> x.isShowing() && x.getScene().getRoot() instanceof DialogPane)
                .findFirst().orElse(null)) != null);
        String errori = TestEnv.fx(() -> {
            DialogPane p = (DialogPane) w[0].getScene().getRoot();
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return p.getContentText();
        });
        // The first message names the consignee's identification code as required for destination
        // types 1 to 4. Every other line is also about the consignee.
        assertTrue(errori.startsWith("Destinatario (Codice Identificativo) :(Il campo è obbligatorio se \"Tipo destinazione\" è 1, 2, 3 o 4)")
                && errori.lines().allMatch(l -> l.startsWith("Destinatario (")), errori);
        // Nothing was written, since the count is unchanged.
        assertEquals(prima, TestEnv.query("SELECT COUNT(*) AS n FROM a_testata_ie815 WHERE azienda='TEA'"));
    }

    /** An order of Mexal (OC, in the Mexal stand-in's tables) imported through FinestraImportDocMexal: consignee from the
     *  customer, place of delivery from its shipping address, the line from the product linked to the Mexal article; saved
     *  with the Mexal link on as an FT, which DBMXSDocTrasf makes from the order and the e-AD records. */
    @Test
    @SuppressWarnings("unchecked")
    void importaOrdineMexal() throws Exception {
        // TEM sets MEXAL_COLLEGAMENTO to 1. LAST_INSERT_ID() ties the packaging to the article
        // just inserted and the order line to the order just inserted, so these statements must
        // stay in this order.
        TestEnv.sql("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('RICERCA_BELBEZO_MEXAL','0','TEM','1'),"
                + "('PRENDI_CIVICO_INDIRIZZO','0','TEM','1'),('CALCOLO_R_ACCISA_4','0','TEM','1'),('ORA_AVANTI_ORASPED','0','TEM','1'),"
                + "('MEXAL_COLLEGAMENTO','1','TEM','1'),('RICERCA_CLIENTI_DUEM','0','TEM','1'),('DESCR_AUTOMATICA_ARTICOLI_17P','0','TEM','1'),"
                + "('PRENDI_LPAESE_MEXAL','0','TEM','1'),('CODICE_CAMBIO_LCONS_ACC','','TEM','1'),('RAGGRUPPA_ARTICOLI_OC','0','TEM','1');"
                + "INSERT INTO gen_t_belbezo_mxmag (azienda,sotto_az,descrizione,cod_accisa,codice_ufficio,codice_contogaranzia,garac_tipologiagara,"
                + "tipo_destinazione,responsabile_trasp,unita_trasp,durata_trasp,codice_modalitatrap,codice_tipgaranti)"
                + " VALUES ('TEM','1','Cantina','IT00TEM00001A','IT000100','CG001','1',1,1,'','D01',3,3);"
                + "INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,pers_fisica,indirizzo,numero_civico,cap,localita,codice_identificativo,lingua_descr)"
                + " VALUES ('TEM','1','501.00001','Enoteca Verdi','N','Via Po','7','10100','Torino','XT00VER00001V','it'),"
                + "('TEM','1','601.00001','Trasporti Neri','N','Via Lingotto','4','10126','Torino','','it');"
                + "INSERT INTO mx_ind_sped (azienda,sotto_az,conto,cod_ind,descr,ind,cap,loc,cont)"
                + " VALUES ('TEM','1','501.00001','1','Magazzino Verdi','Via Dora','10152','Torino','XT00VER00002V');"
                + "INSERT INTO gen_ana_belbezo_articoli (azienda,sotto_az,cod_accisa,codice,codice_mexal,descrizione,cpa,codice_nomenclatura,grado_alcolico,peso_lordo,peso_netto,capacita)"
                + " VALUES ('TEM','1','IT00TEM00001A','BAR75','MXBAR','Barolo 0,75','W300','22042109',14,1.3,0.75,0.75);"
                + "INSERT INTO gen_ana_belbezo_articoli_imballaggi (azienda,sotto_az,cod_accisa,id_articolo,codice,nr_imballaggi)"
                + " VALUES ('TEM','1','IT00TEM00001A',LAST_INSERT_ID(),'BO','BOTT');"
                // the order: customer, its shipping address 1, carrier; a line to be shipped
                + "INSERT INTO mx_documenti (azienda,sotto_az,sigla,serie,numero,data,cod_cli,mag_da,cod_sped,cod_vett)"
                + " VALUES ('TEM','1','OC',1,5,CURDATE(),'501.00001',1,1,'601.00001');"
                + "INSERT INTO mx_documenti_righe (id_doc,riga,tipo_riga,cod_art,descrizione,qta,stato_r) VALUES (LAST_INSERT_ID(),1,'R','MXBAR','Barolo',12,'E')");
        TestEnv.client("TEM", "1", "IT00TEM00001A", "", "EADMX");
        Node s = Accise.apri("btn_operazioni", "ie815").getContent();
        TableView<ColumnTableOperazioniBelbezo> t = TestEnv.node(s, "table");

        // the order listed, picked (a double click fills consignee and place of delivery), taken
        Stage w = TestEnv.opens(() -> Accise.bottone(s, "Importa OC").fire());
        Node imp = w.getScene().getRoot();
        TableView<ColumnTableImportDocMexal> docs = TestEnv.node(imp, "table");
        TestEnv.fx(() -> {
            ((ComboBox<String>) TestEnv.node(imp, "toll_sigla")).getSelectionModel().select("OC");
            return null;
        });
        // Filtra Tool lists the documents of the chosen type.
        Accise.premi(imp, "Filtra Tool");
        // Also waits for a rendered row holding an item, which is the target of the double click
        // below.
        Accise.attendi(() -> docs.getItems().size() == 1
                && imp.lookupAll(".table-row-cell").stream().anyMatch(r -> ((TableRow<?>) r).getItem() != null));
        TestEnv.fx(() -> {
            docs.getSelectionModel().select(0);
            // A MOUSE_CLICKED with a click count of 2 and the primary button down, fired on the
            // first filled row cell, stands for a double click.
            Event.fireEvent(imp.lookupAll(".table-row-cell").stream().filter(r -> ((TableRow<?>) r).getItem() != null).findFirst().get(),
                    new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2, false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
        // The place of delivery code is the customer's code followed by the shipping address code:
        // 501.00001 and 1 give 501.000011.
        Accise.attendi(() -> "501.00001".equals(((TextField) TestEnv.node(imp, "editText_codicedest")).getText())
                && "501.000011".equals(((TextField) TestEnv.node(imp, "editText_codiceldest")).getText()));
        clic(imp, "salva");
        TableView<?> righe = TestEnv.node(s, "table_dettda");
        // The order's line arrives on the e-AD as a single line.
        Accise.attendi(() -> righe.getItems().size() == 1);
        Accise.quieto();

        // saved: with the Mexal link on, the FT asked for is made from the order on Mexal
        clic(s, "salva");
        // The combo that offers FT is the document-type choice shown on save with the Mexal link
        // on; OK confirms it.
        TestEnv.fx(() -> {
            ((ComboBox<String>) s.lookupAll(".combo-box").stream().filter(c -> ((ComboBox<?>) c).getItems().contains("FT")).findFirst().get())
                    .getSelectionModel().select("FT");
            Accise.bottone(s, "OK").fire();
            return null;
        });
        Accise.quieto();
        Accise.attendi(() -> t.getItems().size() == 1);
        // The consignee comes from the customer and the place of delivery from shipping address 1
        // with its own code; the first carrier comes from the order's carrier. The line is BAR75,
        // linked by MXBAR: 12 bottles giving 9.0. The e-AD is linked to FT 1/1 for customer
        // 501.00001 in warehouse 1.
        assertEquals("[{dest_codice=501.00001, dest_denominazione=Enoteca Verdi, dest_codiceidentificativo=XT00VER00001V, ldest_codice=501.000011,"
                + " ldest_denominazione=Magazzino Verdi, ldest_codiceidentificativo=XT00VER00002V, primotrasp_denominazione=Trasporti Neri, codice=BAR75,"
                + " quantita=9.0, nr_bottiglie=12, accisa=0.9, tipo_imb=BO, numero_imb=12, sigla=FT, serie=1, numero=1, cod_clifor=501.00001, magazzino=1}]",
                TestEnv.query("SELECT t.dest_codice,t.dest_denominazione,t.dest_codiceidentificativo,t.ldest_codice,t.ldest_denominazione,"
                        + "t.ldest_codiceidentificativo,t.primotrasp_denominazione,c.codice,c.quantita,c.nr_bottiglie,c.accisa,i.tipo_imb,i.numero_imb,"
                        + "m.sigla,m.serie,m.numero,m.cod_clifor,m.magazzino FROM a_testata_ie815 t JOIN a_corpo_ie815 c ON c.id_testata=t.id"
                        + " JOIN a_imballaggi_ie815 i ON i.id_corpo=c.id JOIN a_testataie815_mx m ON m.id_testata=t.id WHERE t.azienda='TEM'").toString());
        // The FT made on Mexal records its origin, OC 5, and carries MXBAR with the order's
        // quantity of 12, dated today.
        assertEquals("[{sigla_ori=OC, numero_ori=5, cod_art=MXBAR, qta=12.0, data=" + LocalDate.now() + "}]", TestEnv.query("SELECT d.sigla_ori,d.numero_ori,"
                + "r.cod_art,r.qta,d.data FROM mx_documenti d JOIN mx_documenti_righe r ON r.id_doc=d.id WHERE d.azienda='TEM' AND d.sigla='FT' AND d.numero=1").toString());
    }

    /** Adds a line: the product from SearchProdottoEAD (12 bottles), a wine treatment (FinestraVinoDAA), a packaging (FinestraImballaggi). */
    static void riga(Node s) throws Exception {
        Stage riga = TestEnv.opens(() -> Accise.bottone(s, "Aggiungi Dett DAA").fire());
        Node r = riga.getScene().getRoot();
        // The product picker opens from the line window. CPA W300 filling in below shows the
        // product has loaded.
        scegli(TestEnv.opens(() -> Accise.bottone(r, "cercarticolo").fire()), "table", x -> "BAR75".equals(((ColumnTableProdottoEAD) x).getColumn_codice()));
        Accise.attendi(() -> "W300".equals(((TextField) TestEnv.node(r, "editText_cpa")).getText()));
        Accise.scrivi(r, "editText_nrbottiglie", "12");
        Node vino = TestEnv.opens(() -> Accise.bottone(r, "Aggiungi Vino").fire()).getScene().getRoot();
        primo(vino, "cmbx_trattamento");
        clic(vino, "salva");
        Node imb = TestEnv.opens(() -> Accise.bottone(r, "Aggiungi Imb").fire()).getScene().getRoot();
        // The packaging type picker's table has the fx:id table_.
        scegli(TestEnv.opens(() -> Accise.bottone(imb, "Search Tipo Imb").fire()), "table_", x -> "BO".equals(((ColumnTableCodiceDescrizione) x).getColumn_codice()));
        Accise.scrivi(imb, "editText_numeroimb", "1");
        clic(imb, "salva");
        clic(r, "salva");
        // The line counts as added only once its window has closed.
        Accise.attendi(() -> !riga.isShowing());
    }

    /** Picks the first code of the combo of this fx:id once its list is loaded. */
    static void primo(Node root, String combo) throws Exception {
        // The item at index 1 is picked, so the list must hold at least two items first; index 0
        // is passed over.
        Accise.attendi(() -> ((ComboBox<?>) TestEnv.node(root, combo)).getItems().size() > 1);
        TestEnv.fx(() -> {
            ((ComboBox<?>) TestEnv.node(root, combo)).getSelectionModel().select(1);
            return null;
        });
    }

    /** Presses the button with this text (what it opens or works on goes on after this returns) and waits for its work. */
    static void clic(Node root, String testo) throws Exception {
        // runLater queues the press and returns at once, so a modal window the button opens with
        // showAndWait cannot block the test thread. The pause lets the press start before quieto
        // waits.
        javafx.application.Platform.runLater(() -> Accise.bottone(root, testo).fire());
        Thread.sleep(300);
        Accise.quieto();
    }

    /** In a picker: presses Search (when it has one) and double-clicks the table row that matches. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void scegli(Stage w, String tabella, Predicate riga) throws Exception {
        Node root = w.getScene().getRoot();
        TableView t = TestEnv.node(root, tabella);
        TestEnv.fx(() -> {
            // Pickers without a Search button are left as they are.
            root.lookupAll(".button").stream().filter(b -> "Search".equals(((Button) b).getText())).forEach(b -> ((Button) b).fire());
            return null;
        });
        // Waits until a row matches, since a search fills the table later.
        Accise.attendi(() -> t.getItems().stream().anyMatch(riga));
        TestEnv.fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(riga).findFirst().get());
            // A MOUSE_PRESSED with a click count of 2 on the table stands for a double click. The
            // matching row is selected first, so the pick takes that row.
            Event.fireEvent(t, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
    }
}
