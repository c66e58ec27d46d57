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
        TestEnv.sql(Ops.settings("TCE")
                + "INSERT INTO ente_certificatore (azienda,sotto_az,descrizione) VALUES ('TCE','1','Valoritalia');"
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_atto_certificato,sian_classificazione,sian_volume_nominale) VALUES"
                + " ('TCE','1','ITCE','CBOTT','Rosso in bottiglia','8','2','1','1',0.75), ('TCE','1','ITCE','CBOTTDOC','Rosso DOC in bottiglia','8','2','2','1',0.75);"
                + "INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,descrizione,iva) SELECT azienda,sotto_az,icqrf,id,CONCAT('MX',codice),descrizione,'22'"
                + " FROM gen_tipo_vino_ana WHERE azienda='TCE';"
                + "INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('TCE','1','ITCE','CA',CURDATE() - INTERVAL 1 DAY);"
                + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,confez,prod_stato) VALUES (LAST_INSERT_ID(),'TCE','1','ITCE','C','CBOTT',750,750,1000,'F')");
        TestEnv.client("TCE", "1", "ITCE", "", "TESTER");
    }

    static String righe() throws Exception {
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
            assertEquals("MXCBOTT Rosso in bottiglia", art.getItems().get(0).getCodice() + " " + art.getItems().get(0).getDescrizione());
            art.getSelectionModel().select(0);
            Dialoghi.doppioClic(art, MouseEvent.MOUSE_PRESSED);
            return null;
        });
        Dialoghi.attendi(() -> lotti.getItems().size() == 1);
        Dialoghi.cella(lotti, "column_codicelotto1", 0, "L2401");
        Dialoghi.cella(lotti, "column_qtalotto1", 0, 120.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "CBOTTDOC");
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(tab, "editText_nprotidoneita2")).setText("123/24");
            ((DatePicker) TestEnv.node(tab, "dtp_dataidoneita2")).setValue(LocalDate.of(2024, 5, 2));
            return null;
        });
        // a certified product needs its certifying body
        Ops.premi(tab, "Salva Movimento");
        assertEquals("#ERR:(Certificazione Scarico-Carico) Campo bloccante", Dialoghi.avviso().trim());
        assertEquals("[]", righe());

        TestEnv.fx(() -> {
            ((ComboBox<?>) TestEnv.node(tab, "cmbx_entecertificatore")).getSelectionModel().select(1);
            return null;
        });
        Ops.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=CBOTT, qta=-90.0, confez=120.0, num_prot_ido=, ente_cert=, data_ido=null, cod_lotto=L2401, qta_lotto=-120.0},"
                + " {tipo_mov=C, cod_tipo_vino=CBOTTDOC, qta=90.0, confez=120.0, num_prot_ido=123/24, ente_cert=Valoritalia, data_ido=2024-05-02, cod_lotto=L2401, qta_lotto=120.0}]", righe());
        // the lot leaves Mexal under the plain article and comes back under the certified one
        assertEquals("[{tipo_mov=CAR, mx_doc_sigla=CR, mx_doc_num=1}, {tipo_mov=SCA, mx_doc_sigla=SC, mx_doc_num=1}]"
                + " [{sigla=CR, numero=1, cod_art=MXCBOTTDOC, qta=120.0}, {sigla=SC, numero=1, cod_art=MXCBOTT, qta=120.0}]", Ops.documenti("TCE"));

        // opened again from the list, the lot changed to 100 bottles
        Ops.seleziona(tab, 0);
        Ops.premi(tab, "modifica movimento");
        Dialoghi.attendi(() -> lotti.getItems().size() == 1 && "CBOTTDOC".equals(((TextField) TestEnv.node(tab, "editText_prodotto2")).getText()));
        Dialoghi.cella(lotti, "column_qtalotto1", 0, 100.0);
        Ops.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> righe().contains("qta=75.0, confez=100.0, num_prot_ido=123/24, ente_cert=Valoritalia"));

        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        Ops.seleziona(tab, 0);
        Dialoghi.procedi(Dialoghi.bottone(tab, "cancella movimento"));
        Dialoghi.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", righe());
        assertEquals("[] []", Ops.documenti("TCE"));
    }
}
