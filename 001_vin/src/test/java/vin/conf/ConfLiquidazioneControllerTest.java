package vin.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableLiquidazione;
import vin.TestEnv;

/** LIQUIDAZIONI: a member's 2024 delivery found through the filter, an advance and the balance
 *  priced, each settled with its self-invoice in Mexal (the balance also books the share-register
 *  deduction), the advance's document renumbered and the balance's document printed. */
class ConfLiquidazioneControllerTest {

    static final String ANNO = String.valueOf(LocalDate.now().getYear());

    /** Company TLQ(1), register ITLQ (Mexal warehouse 7), Mexal settlement on; member S1 (self-invoicing)
     *  with deliveries of 1000 kg in 2024 and 300 kg in 2023; grapes UVATLQ are Mexal article ART-UVA. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.sql("INSERT INTO gen_t_icqrf_mxmag (azienda,sotto_az,icqrf,mx_nmag) VALUES ('TLQ','1','ITLQ',7);"
                + "INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('MEXAL_LIQUIDAZIONE','1','TLQ','1');"
                + "INSERT INTO gen_pagamenti (azienda,sotto_az,codice,descrizione) VALUES ('TLQ','1','1','Rimessa diretta');"
                + "INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,nome,cognome,pers_fisica,tipo) VALUES ('TLQ','1','S1','Verdi Uve','','','N','F');"
                + "INSERT INTO f_ana_fornitore (azienda,sotto_az,icqrf,cod_forn,autofattura) VALUES ('TLQ','1','ITLQ','S1','true');"
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,cod_committente,codice,descrizione) VALUES ('TLQ','1','ITLQ','','UVATLQ','Uve');"
                + "INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,iva,um) SELECT 'TLQ','1','ITLQ',id,'ART-UVA','22','KG' FROM gen_tipo_vino_ana WHERE codice='UVATLQ';"
                + "INSERT INTO f_movimenti (azienda,sotto_az,icqrf,conferente,data_oper,prodotto,qta_lordo,tara,qta_netto,numeratore,serie) VALUES"
                + " ('TLQ','1','ITLQ','S1','2024-09-10','UVATLQ',1100,100,1000,1,'1'),('TLQ','1','ITLQ','S1','2023-09-10','UVATLQ',350,50,300,2,'1')");
        TestEnv.client("TLQ", "1", "ITLQ", "", "TESTLQ");
    }

    @Test
    void accontoSaldoRevisioneStampa() throws Exception {
        Parent v = Conf.apri("/vin/view/conf/ConfLiquidazione.fxml").getRoot();
        TableView<ColumnTableLiquidazione> t = TestEnv.node(v, "table");

        // filter: S1's deliveries of 2024
        Stage f = TestEnv.opens(() -> Conf.bottone(v, "Ricerca Operazione").fire());
        Parent fr = f.getScene().getRoot();
        Conf.conferente(fr, "Cerca Conferente", "S1");
        Conf.attendi(() -> Conf.valore(fr, "editText_conferente").equals("S1"));
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(fr, "dtp_dalladata")).setValue(LocalDate.of(2024, 1, 1));
            ((DatePicker) TestEnv.node(fr, "dtp_alladata")).setValue(LocalDate.of(2024, 12, 31));
            return null;
        });
        Conf.premi(fr, "Filtra");
        Conf.attendi(() -> t.getItems().size() == 1);
        assertEquals("1000", t.getItems().get(0).getColumn_pesonetto());

        // first advance at 0.50 a kg, settled: a self-invoice FFE in Mexal and its document record
        prezza(v, 1, "0.5");
        assertEquals("[{val1=0.5, acc1=500.0, c1=false}]", TestEnv.query("SELECT val1,acc1,c1 FROM f_movimenti WHERE azienda='TLQ' AND data_oper='2024-09-10'").toString());
        contabilizza(v, "C1", "");
        assertEquals("[{c1=true, sigla=FR, serie=1, numerodoc=1, importo=500.0, tipo=c1, iva=22}]",
                TestEnv.query("SELECT m.c1,x.sigla,x.serie,x.numerodoc,x.importo,x.tipo,x.iva FROM f_movimenti AS m JOIN f_movimenti_mx AS x ON x.id=m.id_doc1 WHERE m.azienda='TLQ'").toString());
        assertEquals("[FFE 1/1 S1 WBS-LIQUIDAZIONE mag 7: R ART-UVA 1000 KG x 0.5 iva 22]", documenti());

        // the advance's document renumbered (ConfRevisioneDoc)
        TestEnv.fx(() -> {
            t.getSelectionModel().select(0);
            return null;
        });
        Conf.premi(v, "Revisione Doc");
        Stage r = TestEnv.opens(() -> {
            ComboBox<vin.Class.CodiceDescrizioneComboBox> c = combo(v);
            c.getSelectionModel().selectFirst();
            ok(v).fire();
        });
        Conf.attendi(() -> Conf.valore(r.getScene().getRoot(), "editText_numero").equals("1"));
        Conf.testo(r.getScene().getRoot(), "editText_numero", "5");
        Conf.premi(r.getScene().getRoot(), "Salva");
        Conf.attendi(() -> !r.isShowing());
        assertEquals("[{numerodoc=5}]", TestEnv.query("SELECT numerodoc FROM f_movimenti_mx WHERE azienda='TLQ'").toString());

        // balance at 0.80 a kg with a 2% deduction: the invoice nets the advance, the share register gets the deduction
        prezza(v, 11, "0.8");
        contabilizza(v, "S", "2");
        assertEquals("[{s=true, saldo=800.0, tipo=s, importo=800.0, trattenuta=2.0}]",
                TestEnv.query("SELECT m.s,m.saldo,x.tipo,x.importo,x.trattenuta FROM f_movimenti AS m JOIN f_movimenti_mx AS x ON x.id=m.id_docS WHERE m.azienda='TLQ'").toString());
        assertEquals("[FFE 1/1 S1 WBS-LIQUIDAZIONE mag 7: R ART-UVA 1000 KG x 0.5 iva 22,"
                + " FFE 1/2 S1 WBS-LIQUIDAZIONE mag 7: R ART-UVA 1000 KG x 0.8 iva 22; R ACCONTO -1 NR x 500 iva 22; D Rif Acconto n.5 del "
                + LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy")) + "; D Trattenuta : 6.00; D Netto a Pagare : 360.00]", documenti());
        assertEquals("[{codice_socio=S1, articolo=AUTOMATICO, importo=16.0}]",
                TestEnv.query("SELECT codice_socio,articolo,importo FROM f_movimenti_libro WHERE azienda='TLQ'").toString());

        // the balance's document printed (StampaDocumentoLiquidazione, the self-invoice template)
        Stage p = TestEnv.opens(() -> Conf.bottone(v, "Stampa").fire());
        Parent pr = p.getScene().getRoot();
        TestEnv.fx(() -> {
            ((javafx.scene.control.CheckBox) TestEnv.node(pr, "chk_s")).setSelected(true);
            return null;
        });
        Conf.premi(pr, "Filtra");
        Conf.premi(pr, "Seleziona");
        Conf.testo(pr, "editText_anno", ANNO);
        List<String> fuoriFx = TestEnv.fuoriFx(((TableView<?>) TestEnv.node(pr, "table")).getItems());
        assertEquals("[S1 1000 800 500]", Conf.report(() -> {
            Conf.bottone(pr, "Stampa").fire();
            return null;
        }).stream().map(x -> x.get("codice_conferente") + " " + x.get("qta_netto") + " " + x.get("saldo") + " " + x.get("importo1"))
                .collect(Collectors.toList()).toString());
        Conf.attendi(() -> !p.isShowing());
        assertEquals(List.of(), fuoriFx, "the list is emptied on the FX thread");

        // the cheque for the advance's document, found by its number (StampaDocumentoLiquidazione, Assegni), cheque number 5000000000
        Stage a = TestEnv.opens(() -> Conf.bottone(v, "Stampa").fire());
        Parent ar = a.getScene().getRoot();
        TestEnv.fx(() -> {
            ((javafx.scene.control.CheckBox) TestEnv.node(ar, "chk_c1")).setSelected(true);
            return null;
        });
        Conf.testo(ar, "editText_numero", "5");
        Conf.premi(ar, "Filtra");
        Conf.premi(ar, "Seleziona");
        Conf.premi(ar, "Assegni");
        assertEquals("[S1 c1 500]", Conf.report(() -> {
            ar.lookupAll(".text-field").stream().map(n -> (javafx.scene.control.TextField) n)
                    .filter(n -> "N.Assegno/i".equals(n.getPromptText())).findFirst().get().setText("5000000000");
            ok(ar).fire();
            return null;
        }).stream().map(x -> x.get("conferente") + " " + x.get("tipo") + " " + x.get("importo")).collect(Collectors.toList()).toString());
    }

    /** Checks every row, picks the step (1..10 an advance, 11 the balance), types the price and saves. */
    static void prezza(Parent v, int passo, String prezzo) throws Exception {
        Conf.premi(v, "Seleziona");
        TestEnv.fx(() -> {
            ((ComboBox<?>) TestEnv.node(v, "cmbx_tipo")).getSelectionModel().select(passo);
            return null;
        });
        Conf.testo(v, "editText_valore", prezzo);
        Conf.premi(v, "Salva Movimento");
    }

    /** Acconto Saldo for every row: picks the step in the dialog, then in ConfFinestraAccontoSaldo serie 1, the
     *  payment, the deduction (%) and saves; waits for the window to close. */
    static void contabilizza(Parent v, String tipo, String trattenuta) throws Exception {
        Conf.premi(v, "Seleziona");
        Conf.premi(v, "Acconto Saldo");
        Stage w = TestEnv.opens(() -> {
            ComboBox<String> c = combo(v);
            c.getSelectionModel().select(tipo);
            ok(v).fire();
        });
        Parent wr = w.getScene().getRoot();
        Conf.testo(wr, "editText_serie", "1");
        Conf.testo(wr, "editText_trattenuta", trattenuta);
        TestEnv.fx(() -> {
            ((ComboBox<?>) TestEnv.node(wr, "cmbx_pagamento")).getSelectionModel().selectFirst();
            return null;
        });
        Conf.premi(wr, "Salva");
        Conf.attendi(() -> !w.isShowing());
    }

    /** The OK button of the JFXDialog the screen shows last in its stack. */
    static javafx.scene.control.Button ok(Parent v) {
        return (javafx.scene.control.Button) v.lookupAll(".button").stream().filter(b -> "OK".equals(((javafx.scene.control.Button) b).getText())).reduce((a, b) -> b).get();
    }

    /** The ComboBox of the JFXDialog the screen shows in its stack. */
    @SuppressWarnings("unchecked")
    static <T> ComboBox<T> combo(Parent v) {
        return (ComboBox<T>) v.lookupAll(".combo-box").stream().filter(n -> n.getClass() == ComboBox.class).reduce((a, b) -> b).get();
    }

    /** The company's Mexal documents with their lines. */
    static String documenti() throws Exception {
        return TestEnv.query("SELECT CONCAT(d.sigla,' ',d.serie,'/',d.numero,' ',d.cod_cli,' ',d.nota,' mag ',d.mag_da,': ',"
                + "GROUP_CONCAT(IF(r.tipo_riga='D',CONCAT('D ',r.riga_desc),CONCAT(r.tipo_riga,' ',r.cod_art,' ',r.qta,' ',r.um,' x ',r.prz,' iva ',r.iva)) ORDER BY r.riga SEPARATOR '; ')) AS d"
                + " FROM mx_documenti AS d JOIN mx_documenti_righe AS r ON r.id_doc=d.id WHERE d.azienda='TLQ' GROUP BY d.id ORDER BY d.numero")
                .stream().map(x -> (String) x.get("d")).collect(Collectors.toList()).toString();
    }
}
