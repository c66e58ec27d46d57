/*
 * Tests AUCO, self-consumption of bulk wine from a vessel and of bottles from a lot, under company
 * TGG. The fixture stocks a vessel with wine and writes a prior load operation straight into the
 * tables, so that lot L7 exists. The test fills the vessel and lot tables through their search
 * dialogs, sets the document fields and saves. It then checks the joined rows, reopens the
 * operation to check that both tables are refilled, and deletes it with the password, checking
 * that no vessel movement or lot row is left.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.TestEnv;

/** AUCO from the Operations menu: self-consumption of bulk wine from a vessel and of bottles of a lot. */
class TabAUCOControllerTest {

    /** Company TGG: wine SFUSO (500 L in vessel G1), bottles BOTT75 of lot L7. */
    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda("TGG", "");
        Cantina.prodotto("SFUSO", "7");
        // The bottled product is marked with its physical state and a 0.75 L nominal volume, used
        // to turn bottles into litres.
        Cantina.prodotto("BOTT75", "7", "sian_cod_stato_fisico=2", "sian_volume_nominale=0.75");
        Cantina.vasi(10, "G1");
        Cantina.carico("SFUSO", "G1", 500);
        // The three statements must run in this order: each LAST_INSERT_ID() picks up the row
        // inserted just before it, so the movement links to the operation and the lot to the
        // movement. Cantina.registro() fills the four company columns, and the movement loads 90 L
        // as 120 bottles, which is 120 × 0.75.
        TestEnv.sql("INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_committente,cod_oper,data_oper) VALUES (" + Cantina.registro() + ",'CA',CURDATE());"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,cod_committente,tipo_mov,cod_tipo_vino,qta,litri,confez)"
                + " VALUES (LAST_INSERT_ID()," + Cantina.registro() + ",'C','BOTT75',90,90,120);"
                + " INSERT INTO c_movimenti_lotti (id_mov,cod_lotto) VALUES (LAST_INSERT_ID(),'L7')");
    }

    static String righe() throws Exception {
        // LEFT JOINs keep both kinds of row: the bulk movement has no lot (cod_lotto=null) and the
        // bottle movement has no vessel movement (qta_mov=null).
        return TestEnv.query("SELECT o.mx_doc_sigla,o.mx_doc_num,m.tipo_mov,m.cod_tipo_vino,m.litri,m.confez,v.qta_mov,l.cod_lotto FROM c_operazioni AS o"
                + " JOIN c_movimenti AS m ON m.id_oper=o.id LEFT JOIN gen_vasi_vinari_mov AS v ON v.id_mov=m.id LEFT JOIN c_movimenti_lotti AS l ON l.id_mov=m.id"
                + " WHERE o.azienda='TGG' AND o.cod_oper='AU' ORDER BY m.id").toString();
    }

    @Test
    void registraRiapreEdEliminaUnAutoconsumo() throws Exception {
        Node v = TestEnv.apri("btn_operazioni", "AUCO").getContent();
        TableView<ColumnTableOperazioniDocumenti> lista = TestEnv.node(v, "table_operazioni");
        TableView<ColumnTablePoolCompleta> vasche = TestEnv.node(v, "table_vasca_au");
        TableView<ColumnTablePoolCompleta> lotti = TestEnv.node(v, "table_lotto_au");
        // bulk: SFUSO (SearchProdotto_2 offers the products in stock), its vessel G1 (SearchVasca_2), 40 L
        Dialoghi.scegliProdotto(TestEnv.opens(() -> Dialoghi.bottone(v, "Aggiungi Vasca AU").fire()), "SFUSO");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_ok"), "G1");
        Dialoghi.attendi(() -> vasche.getItems().size() == 1);
        Dialoghi.cella(vasche, "column_qtaL_au", 0, 40.0);
        // Kilograms are set explicitly alongside the 40 litres.
        Dialoghi.cella(vasche, "column_qtaKg_au", 0, 40.0);
        // bottles: BOTT75 (SearchProdottoDocumenti), lot L7 among the lots already moved, 12 bottles
        Stage d = TestEnv.opens(() -> Dialoghi.bottone(v, "Aggiungi Lotto AU").fire());
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(d.getScene().getRoot(), "editText_searcharticolo")).setText("BOTT");
            return null;
        });
        Dialoghi.lotto(d, "BOTT75", "L7");
        Dialoghi.attendi(() -> lotti.getItems().size() == 1);
        Dialoghi.cella(lotti, "column_qtalotto_au", 0, 12.0);
        TestEnv.fx(() -> {
            ComboBox<CodiceDescrizione> sigla = TestEnv.node(v, "cmbx_sigla_au");
            // The first document type is taken; the assertion shows it saved as FT.
            sigla.getSelectionModel().select(0);
            ((TextField) TestEnv.node(v, "editText_serie_au")).setText("1");
            ((TextField) TestEnv.node(v, "editText_numero_au")).setText("7");
            // The save is fired in the same FX block that sets the document fields, so they are in
            // place when it runs.
            Dialoghi.bottone(v, "Salva Operazione").fire();
            return null;
        });
        Dialoghi.attendi(() -> lista.getItems().size() == 1);
        // The bottle movement's -9.0 litres is 12 bottles × 0.75 L.
        assertEquals("[{mx_doc_sigla=FT, mx_doc_num=7, tipo_mov=S, cod_tipo_vino=SFUSO, litri=-40.0, confez=0.0, qta_mov=-40.0, cod_lotto=null},"
                + " {mx_doc_sigla=FT, mx_doc_num=7, tipo_mov=S, cod_tipo_vino=BOTT75, litri=-9.0, confez=12.0, qta_mov=null, cod_lotto=L7}]", righe());

        // opened again from the list: the vessel and the lot come back into their tables
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            Dialoghi.bottone(v, "Modifica Operazione").fire();
            return null;
        });
        Dialoghi.attendi(() -> vasche.getItems().size() == 1 && lotti.getItems().size() == 1);
        // The vessel, litres, lot, bottle count and document number all read back from the saved
        // operation.
        assertEquals("G1 40.0 L7 12.0 7", TestEnv.fx(() -> vasche.getItems().get(0).getColumn_codiceVasca() + " " + vasche.getItems().get(0).getColumn_qtaL()
                + " " + lotti.getItems().get(0).getColumn_lotto() + " " + lotti.getItems().get(0).getColumn_nconfez()
                + " " + ((TextField) TestEnv.node(v, "editText_numero_au")).getText()));

        // deleted (password PROCEDI): movements, vessel movement and lot go with it
        Dialoghi.procedi(Dialoghi.bottone(v, "Elimina Operazione"));
        Dialoghi.attendi(() -> lista.getItems().isEmpty());
        assertEquals("[]", righe());
        // The two counts are summed, so the result is 0 only if both tables are empty for the
        // company.
        assertEquals("[{n=0}]", TestEnv.query("SELECT (SELECT COUNT(*) FROM gen_vasi_vinari_mov WHERE azienda='TGG' AND cod_oper='AU')"
                + "+(SELECT COUNT(*) FROM c_movimenti_lotti WHERE azienda='TGG') AS n").toString());
    }
}
