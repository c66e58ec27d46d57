package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.attendi;
import static vin.operazioni.Dialoghi.bottone;
import static vin.operazioni.TabSCZCControllerTest.anagrafica;
import static vin.operazioni.TabSCZCControllerTest.apri;
import static vin.operazioni.TabSCZCControllerTest.elimina;
import static vin.operazioni.TabSCZCControllerTest.giacenza;
import static vin.operazioni.TabSCZCControllerTest.impianto;
import static vin.operazioni.TabSCZCControllerTest.salva;
import static vin.operazioni.TabSCZCControllerTest.scrivi;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizione;
import vin.TestEnv;

/** PERD from the Operations menu: a loss of bottles from two lots of two labelled articles, with its Mexal document. */
class TabPERDControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        impianto("TEU");
        anagrafica("TEU", "BOTTIGLIA", "4", "2");
        articoli("TEU", "BOTTIGLIA", "MXB1", "MXB2");
        giacenza("TEU", "BOTTIGLIA", null, 750);
    }

    /** The product's Mexal articles (the labelled products), VAT 22. */
    static void articoli(String az, String prodotto, String... codici) throws Exception {
        for (String c : codici) {
            TestEnv.sql("INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,cod_committente,id_tipo_vino_ana,codice,descrizione,iva)"
                    + " SELECT azienda,sotto_az,icqrf,cod_committente,id,'" + c + "','Articolo " + c + "','22' FROM gen_tipo_vino_ana"
                    + " WHERE azienda='" + az + "' AND codice='" + prodotto + "'");
        }
    }

    @Test
    void registraModificaEliminaPerdita() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "PERD").getContent();
        TableView<?> lotti = TestEnv.node(root, "table_lotto_perd");
        TableView<?> lista = TestEnv.node(root, "table_operazioni");

        Dialoghi.prodotto(TestEnv.node(root, "editText_prodotto1"), "BOTTIGLIA");
        lotto(root, lotti, "MXB1", "L1", 10.0);
        lotto(root, lotti, "MXB2", "L2", 4.0);
        salva(root);
        attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=BOTTIGLIA, litri=-7.5, confez=10.0, cod_prod_mx=MXB1, cod_lotto=L1, qta=-10.0},"
                + " {tipo_mov=S, cod_tipo_vino=BOTTIGLIA, litri=-3.0, confez=4.0, cod_prod_mx=MXB2, cod_lotto=L2, qta=-4.0}]", righe());
        assertEquals("[{mx_doc_sigla=SC, tipo_mov=SCA, cod_art=MXB1, qta=10.0}, {mx_doc_sigla=SC, tipo_mov=SCA, cod_art=MXB2, qta=4.0}]", documento());

        // opened again from the list: 6 bottles of the first lot
        apri(root, lista);
        attendi(() -> lotti.getItems().size() == 2);
        scrivi(lotti, "column_qtalotto1", 0, 6.0);
        salva(root);
        attendi(() -> righe().contains("confez=6.0"));
        assertEquals("[{tipo_mov=S, cod_tipo_vino=BOTTIGLIA, litri=-4.5, confez=6.0, cod_prod_mx=MXB1, cod_lotto=L1, qta=-6.0},"
                + " {tipo_mov=S, cod_tipo_vino=BOTTIGLIA, litri=-3.0, confez=4.0, cod_prod_mx=MXB2, cod_lotto=L2, qta=-4.0}]", righe());
        assertEquals("[{mx_doc_sigla=SC, tipo_mov=SCA, cod_art=MXB1, qta=6.0}, {mx_doc_sigla=SC, tipo_mov=SCA, cod_art=MXB2, qta=4.0}]", documento());

        // deleted with its Mexal document
        elimina(root, lista);
        attendi(() -> righe().equals("[]"));
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM mx_documenti WHERE azienda='TEU'").toString());
    }

    /** Aggiungi Lotto1 picks the labelled article, then lot code and bottles are typed into the new row. */
    static void lotto(Node root, TableView<?> lotti, String articolo, String codice, double bottiglie) throws Exception {
        int riga = lotto(root, "Aggiungi Lotto1", lotti, articolo);
        scrivi(lotti, "column_codicelotto1", riga, codice);
        scrivi(lotti, "column_qtalotto1", riga, bottiglie);
    }

    /** Fires the add button, picks the labelled article in SearchProdottoMexalEtic; returns the row it adds to lotti. */
    static int lotto(Node root, String aggiungi, TableView<?> lotti, String articolo) throws Exception {
        Stage etic = TestEnv.opens(() -> bottone(root, aggiungi).fire());
        int riga = TestEnv.fx(() -> {
            TableView<CodiceDescrizione> t = TestEnv.node(etic.getScene().getRoot(), "table_art");
            t.getSelectionModel().select(t.getItems().stream().filter(a -> a.getCodice().equals(articolo)).findFirst().get());
            Dialoghi.doppioClic(t, MouseEvent.MOUSE_PRESSED);
            return lotti.getItems().size();
        });
        attendi(() -> lotti.getItems().size() > riga);
        return riga;
    }

    /** The PE operation's movements with their lots. */
    static String righe() throws Exception {
        return TestEnv.query("SELECT m.tipo_mov,m.cod_tipo_vino,m.litri,m.confez,m.cod_prod_mx,l.cod_lotto,l.qta FROM c_operazioni AS o"
                + " JOIN c_movimenti AS m ON m.id_oper=o.id LEFT JOIN c_movimenti_lotti AS l ON l.id_mov=m.id"
                + " WHERE o.azienda='TEU' AND o.cod_oper='PE' ORDER BY m.id").toString();
    }

    static String documento() throws Exception {
        return documento("TEU", "PE");
    }

    /** The lines of the Mexal documents linked to company az's operations of type cod. */
    static String documento(String az, String cod) throws Exception {
        return TestEnv.query("SELECT x.mx_doc_sigla,x.tipo_mov,r.cod_art,r.qta FROM c_operazioni AS o JOIN c_movimenti_mx AS x ON x.id_oper=o.id"
                + " JOIN mx_documenti AS d ON d.azienda=o.azienda AND d.sigla=x.mx_doc_sigla AND d.serie=x.mx_doc_ser AND d.numero=x.mx_doc_num"
                + " JOIN mx_documenti_righe AS r ON r.id_doc=d.id WHERE o.azienda='" + az + "' AND o.cod_oper='" + cod + "' ORDER BY r.riga").toString();
    }
}
