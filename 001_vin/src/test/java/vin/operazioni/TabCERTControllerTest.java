/*
 * Tests CERT: a lot of bottled CBOTT is unloaded and loaded back as certified CBOTTDOC, with an SC
 * and a CR Mexal document. The lot's Mexal article is picked in a dialog, and the lot code and
 * bottle count are typed into its table. A first save is refused without a certifying body and
 * writes nothing; once the body is chosen, the save stores both movements and documents. The test
 * then reopens and changes the bottle count, and deletes the operation with the password, checking
 * that the documents go too.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizione;
import vin.TestEnv;

/** CERT from the Operations menu: a lot of bottled wine certified (DOP) by a certifying body, with its Mexal documents. */
class TabCERTControllerTest {

    /** Company TCE: 1000 bottles (0.75 L) of CBOTT in stock, its certified counterpart CBOTTDOC, their Mexal
     *  articles, one certifying body. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TCE", "");
        Cantina.prodotto("CBOTT", "8", "descrizione=Rosso in bottiglia", "sian_cod_stato_fisico=2", "sian_volume_nominale=0.75");
        // sian_atto_certificato marks CBOTTDOC as certified, which makes the certifying body
        // required at save.
        Cantina.prodotto("CBOTTDOC", "8", "descrizione=Rosso DOC in bottiglia", "sian_cod_stato_fisico=2", "sian_atto_certificato=2", "sian_volume_nominale=0.75");
        Cantina.articoli("22", "CBOTT", "CBOTTDOC");
        // Stocks 1000 bottles of CBOTT; the value 750 sits alongside the 0.75 L nominal volume.
        Cantina.bottiglie("CBOTT", 750, 1000, null);
        // The one certifying body of TCE, which the combo lists and ente_cert later stores as
        // Valoritalia.
        TestEnv.sql("INSERT INTO ente_certificatore (azienda,sotto_az,descrizione) VALUES ('TCE','1','Valoritalia')");
    }

    static String righe() throws Exception {
        // The LEFT JOIN on lots yields one row per movement together with its lot code and signed
        // lot quantity.
        return TestEnv.sql("SELECT b.tipo_mov,b.cod_tipo_vino,b.qta,b.confez,b.num_prot_ido,b.ente_cert,b.data_ido,l.cod_lotto,l.qta AS qta_lotto"
                + " FROM c_operazioni AS a JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN c_movimenti_lotti AS l ON l.id_mov=b.id"
                + " WHERE a.azienda='TCE' AND a.cod_oper='CE' ORDER BY b.id").toString();
    }

    @Test
    void salvaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "CERT").getContent();
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        TableView<?> lotti = TestEnv.node(tab, "table_lotto1");
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "CBOTT");
        // a bottled product: its lot, on the Mexal article picked in SearchProdottoMexalEtic
        Stage articoli = TestEnv.opens(Dialoghi.bottone(tab, "Aggiungi Lotto1")::fire);
        TableView<CodiceDescrizione> art = TestEnv.node(articoli.getScene().getRoot(), "table_art");
        TestEnv.fx(() -> {
            // The article dialog lists the plain product's Mexal article first; a MOUSE_PRESSED
            // double click on it adds the lot row.
            assertEquals("MXCBOTT Rosso in bottiglia", art.getItems().get(0).getCodice() + " " + art.getItems().get(0).getDescrizione());
            art.getSelectionModel().select(0);
            Dialoghi.doppioClic(art, MouseEvent.MOUSE_PRESSED);
            return null;
        });
        Dialoghi.attendi(() -> lotti.getItems().size() == 1);
        // Lot code and bottle count are typed into the new row.
        Dialoghi.cella(lotti, "column_codicelotto1", 0, "L2401");
        Dialoghi.cella(lotti, "column_qtalotto1", 0, 120.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "CBOTTDOC");
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(tab, "editText_nprotidoneita2")).setText("123/24");
            ((DatePicker) TestEnv.node(tab, "dtp_dataidoneita2")).setValue(LocalDate.of(2024, 5, 2));
            return null;
        });
        // a certified product needs its certifying body
        Dialoghi.premi(tab, "Salva Movimento");
        // Without a certifying body, the save stops with a blocking-field message and no rows are
        // written.
        assertEquals("#ERR:(Certificazione Scarico-Carico) Campo bloccante", Dialoghi.avviso().trim());
        assertEquals("[]", righe());

        TestEnv.fx(() -> {
            ((ComboBox<?>) TestEnv.node(tab, "cmbx_entecertificatore")).getSelectionModel().select(1);
            return null;
        });
        Dialoghi.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        // 120 bottles × 0.75 L give qta 90. The unload row carries no certification data, and its
        // lot quantity is -120.
        assertEquals("[{tipo_mov=S, cod_tipo_vino=CBOTT, qta=-90.0, confez=120.0, num_prot_ido=, ente_cert=, data_ido=null, cod_lotto=L2401, qta_lotto=-120.0},"
                + " {tipo_mov=C, cod_tipo_vino=CBOTTDOC, qta=90.0, confez=120.0, num_prot_ido=123/24, ente_cert=Valoritalia, data_ido=2024-05-02, cod_lotto=L2401, qta_lotto=120.0}]", righe());
        // the lot leaves Mexal under the plain article and comes back under the certified one
        assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                + " [{sigla=CR, numero=1, cod_art=MXCBOTTDOC, qta=120.0}, {sigla=SC, numero=1, cod_art=MXCBOTT, qta=120.0}]", Cantina.documenti());

        // opened again from the list, the lot changed to 100 bottles
        Dialoghi.seleziona(tab, 0);
        Dialoghi.premi(tab, "modifica movimento");
        // The reopen is awaited until the lot row and the certified product are back.
        Dialoghi.attendi(() -> lotti.getItems().size() == 1 && "CBOTTDOC".equals(((TextField) TestEnv.node(tab, "editText_prodotto2")).getText()));
        Dialoghi.cella(lotti, "column_qtalotto1", 0, 100.0);
        Dialoghi.premi(tab, "Salva Movimento");
        // 100 bottles × 0.75 L give qta 75.0, and the certification fields survive the edit.
        Dialoghi.attendi(() -> righe().contains("qta=75.0, confez=100.0, num_prot_ido=123/24, ente_cert=Valoritalia"));

        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        Dialoghi.seleziona(tab, 0);
        // The delete asks for a password, which Dialoghi.procedi supplies.
        Dialoghi.procedi(Dialoghi.bottone(tab, "cancella movimento"));
        Dialoghi.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", righe());
        // Both Mexal lists are empty after the delete.
        assertEquals("[] []", Cantina.documenti());
    }
}
