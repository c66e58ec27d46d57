/*
 * End-to-end test of the CASD tab: a processing load of bulk wine from a supplier into an empty
 * vessel, saved with its Mexal document, reopened and then deleted. The fixture turns on the Mexal
 * link for company TGC and writes supplier F01 directly into gen_ana_clifor. Before saving, the
 * test edits the certification-date cell to check that both Escape and a focus loss leave an empty
 * date empty. righe and documenti read the stored operation, movements, vessel movements and Mexal
 * documents back as strings that are compared literally.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.TestEnv;

/** CASD from the Operations menu: a processing load (CL) of bulk wine into an empty vessel, from a
 *  supplier picked in SearchCliente, with its Mexal document. */
class TabCASDControllerTest {

    /** Company TGC, linked to Mexal: wine MOSTO (Mexal article MXMOSTO), empty vessel C1, supplier F01. */
    @BeforeAll
    static void dati() throws Exception {
        // MEXAL_COLLEGAMENTO=1 is given as a company setting; the saved operation then carries a
        // Mexal document and a c_movimenti_mx row.
        Cantina.azienda("TGC", "", "MEXAL_COLLEGAMENTO=1");
        Cantina.prodotto("MOSTO", "7");
        // Mexal article for MOSTO with VAT 22; the document row shows it as MXMOSTO.
        Cantina.articoli("22", "MOSTO");
        Cantina.vasi(10, "C1");
        // Supplier F01 has type F; its rag_soc is the text SearchCliente puts in txt_descrcli and
        // the value stored as mx_doc_cli_ragsoc.
        TestEnv.sql("INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,nome,cognome,tipo,pers_fisica,indirizzo,cap,localita,provincia,p_iva,cod_istat_prov_comume,paese_iso)"
                + " VALUES ('TGC','1','F01','Cantina Fornitrice','','','F','N','Via Roma 1','37100','Verona','VR','01234567890','023091','380')");
    }

    static String righe() throws Exception {
        // The LEFT JOINs keep a movement that has no vessel movement or Mexal row, showing those
        // columns as null; rows come in movement-id order.
        return TestEnv.query("SELECT o.cod_oper,o.mx_doc_sigla,o.mx_doc_num,o.mx_doc_clifor,o.mx_doc_cli_ragsoc,m.tipo_mov,m.cod_tipo_vino,m.litri,v.qta_mov,x.mx_doc_num AS mx"
                + " FROM c_operazioni AS o JOIN c_movimenti AS m ON m.id_oper=o.id LEFT JOIN gen_vasi_vinari_mov AS v ON v.id_mov=m.id"
                + " LEFT JOIN c_movimenti_mx AS x ON x.id_oper=o.id WHERE o.azienda='TGC' ORDER BY m.id").toString();
    }

    static String documenti() throws Exception {
        // An empty result reads "[]", which is what the deletion check expects.
        return TestEnv.query("SELECT d.sigla,d.numero,r.cod_art,r.qta FROM mx_documenti AS d JOIN mx_documenti_righe AS r ON r.id_doc=d.id"
                + " WHERE d.azienda='TGC'").toString();
    }

    /**
     * The stages share one operation and run in order: save, reopen with two added stamp ranges,
     * delete.
     */
    @Test
    @SuppressWarnings("unchecked")
    void registraRiapreEdEliminaUnCaricoConDocumentoMexal() throws Exception {
        Node v = TestEnv.apri("btn_operazioni", "CASD").getContent();
        TableView<ColumnTableOperazioniDocumenti> lista = TestEnv.node(v, "table_operazioni");
        TableView<ColumnTablePoolCompleta> vasche = TestEnv.node(v, "table_vasca_aq");
        // supplier F01 from SearchCliente
        Dialoghi.cliente(v, "editText_codcli_casd", "F01");
        assertEquals("Cantina Fornitrice", TestEnv.fx(() -> ((Label) TestEnv.node(v, "txt_descrcli")).getText()));
        // MOSTO (SearchProdotto_2) into the empty vessel C1 (SearchVasca_2), 300 L
        Dialoghi.scegliProdotto(TestEnv.opens(() -> Dialoghi.bottone(v, "Aggiungi Vasca AQ").fire()), "MOSTO");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_ok"), "C1");
        Dialoghi.attendi(() -> vasche.getItems().size() == 1);
        // Litres and kilograms are both 300; litri and qta_mov are later read back as 300.0.
        Dialoghi.cella(vasche, "column_qtaL_aq", 0, 300.0);
        Dialoghi.cella(vasche, "column_qtaKg_aq", 0, 300.0);
        // Escape in the empty certification date leaves it empty
        TestEnv.fx(() -> {
            // The root is resized, styled and laid out so the table builds its cells; without this
            // lookupAll would find no cell in edit mode.
            Parent r = vasche.getScene().getRoot();
            r.resize(vasche.getScene().getWidth(), vasche.getScene().getHeight());
            r.applyCss();
            r.layout();
            vasche.edit(0, (TableColumn<ColumnTablePoolCompleta, ?>) vasche.getColumns().stream().filter(c -> "column_datacertvasca_aq".equals(c.getId())).findFirst().get());
            return null;
        });
        assertNull(TestEnv.fx(() -> {
            // The cell in edit mode is found among the rendered cells; Escape released on its
            // editor must leave the cell text null and the row's date unset.
            TableCell<?, ?> c = (TableCell<?, ?>) vasche.lookupAll(".table-cell").stream().filter(x -> ((TableCell<?, ?>) x).isEditing()).findFirst().get();
            Event.fireEvent(c.getGraphic(), new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ESCAPE, false, false, false, false));
            return c.getText();
        }));
        assertNull(vasche.getItems().get(0).getColumn_dataido());
        // a new edit of the empty date left by clicking elsewhere leaves it empty
        Stage finestra = TestEnv.fx(() -> {
            // A shown Stage lets focus move. Focusing the editor and then the series field makes
            // the editor lose focus, which must also leave the date null.
            Stage s = new Stage();
            s.setScene(vasche.getScene());
            s.show();
            vasche.edit(0, (TableColumn<ColumnTablePoolCompleta, ?>) vasche.getColumns().stream().filter(c -> "column_datacertvasca_aq".equals(c.getId())).findFirst().get());
            return s;
        });
        TestEnv.fx(() -> {
            ((TableCell<?, ?>) vasche.lookupAll(".table-cell").stream().filter(x -> ((TableCell<?, ?>) x).isEditing()).findFirst().get()).getGraphic().requestFocus();
            ((TextField) TestEnv.node(v, "editText_serie_aq")).requestFocus();
            finestra.close();
            return null;
        });
        assertNull(vasche.getItems().get(0).getColumn_dataido());
        TestEnv.fx(() -> {
            ComboBox<CodiceDescrizione> sigla = TestEnv.node(v, "cmbx_sigla_aq");
            sigla.getSelectionModel().select(1); // CL - Carico lavorazione
            ((TextField) TestEnv.node(v, "editText_serie_aq")).setText("1");
            Dialoghi.bottone(v, "Salva Operazione").fire();
            return null;
        });
        Dialoghi.attendi(() -> lista.getItems().size() == 1);
        // One movement: a C load of 300 L into C1 under operation code CA, with document CL 1 and
        // the supplier's code and name copied onto the operation.
        assertEquals("[{cod_oper=CA, mx_doc_sigla=CL, mx_doc_num=1, mx_doc_clifor=F01, mx_doc_cli_ragsoc=Cantina Fornitrice, tipo_mov=C,"
                + " cod_tipo_vino=MOSTO, litri=300.0, qta_mov=300.0, mx=1}]", righe());
        assertEquals("[{sigla=CL, numero=1, cod_art=MXMOSTO, qta=300.0}]", documenti());

        // opened again from the list: supplier, document and vessel come back, the vessel once though its
        // movement has two strip-stamp ranges
        TestEnv.sql("INSERT INTO c_movimenti_etic (id_mov,serie,qta_mov,n_etic_mov_da,n_etic_mov_a,azienda)"
                + " SELECT id,'FS',10,n,n+9,'TGC' FROM c_movimenti, (SELECT 1 AS n UNION SELECT 21) AS r WHERE azienda='TGC'");
        // The insert adds two FS ranges per TGC movement, 1-10 and 21-30, so the movement has two
        // c_movimenti_etic rows; the reopened vessel table must still hold C1 once.
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            Dialoghi.bottone(v, "Modifica Operazione").fire();
            return null;
        });
        Dialoghi.attendi(() -> vasche.getItems().size() == 1 && "F01".equals(((TextField) TestEnv.node(v, "editText_codcli_casd")).getText()));
        // The vessel count is checked again after Dialoghi.lavoro, not only when the wait first
        // sees one row.
        Dialoghi.lavoro();
        assertEquals(1, vasche.getItems().size());
        assertEquals("F01 Cantina Fornitrice C1 300.0", TestEnv.fx(() -> ((TextField) TestEnv.node(v, "editText_codcli_casd")).getText() + " "
                + ((Label) TestEnv.node(v, "txt_descrcli")).getText() + " " + vasche.getItems().get(0).getColumn_codiceVasca() + " " + vasche.getItems().get(0).getColumn_qtaL()));

        // deleted (PROCEDI), and its Mexal document with it (PROCEDI again)
        Stage conferma = TestEnv.opens(() -> {
            // Deletion asks twice: the first PROCEDI confirmation opens a second one for the Mexal
            // document, and each Stage is captured as it opens.
            lista.getSelectionModel().select(0);
            Dialoghi.bottone(v, "Elimina Operazione").fire();
        });
        Stage documento = TestEnv.opens(() -> Dialoghi.procedi(conferma));
        TestEnv.fx(() -> {
            Dialoghi.procedi(documento);
            return null;
        });
        Dialoghi.attendi(() -> lista.getItems().isEmpty());
        // After deletion, the operation with its movements, its Mexal document and its vessel
        // movements all read empty.
        assertEquals("[]", righe());
        assertEquals("[]", documenti());
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM gen_vasi_vinari_mov WHERE azienda='TGC'").toString());
    }
}
