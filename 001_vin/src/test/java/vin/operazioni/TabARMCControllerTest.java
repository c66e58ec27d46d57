/*
 * Tests ARMC: wine ARS unloaded from R1 and must ARM unloaded from R2 are loaded together as ARC
 * into R3. The test sets the justifying document and the alcohol field, fills the three tables and
 * saves. It then checks the three movements and the document number, edits the must quantity,
 * checks the rewritten movements, and finally deletes the operation.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** ARMC from the Operations menu: wine ARS out of R1 enriched with the concentrated must ARM out of R2, the wine ARC into the empty R3. */
class TabARMCControllerTest {

    /**
     * Company code used by the fixture and by the operation queries.
     */
    static final String AZ = "OBAR";

    @BeforeAll
    static void dati() throws Exception {
        Cantina.azienda(AZ, "");
        Cantina.prodotto("ARS", "4", "sian_massa_volumica=1");
        Cantina.prodotto("ARM", "9", "sian_massa_volumica=1");
        Cantina.prodotto("ARC", "4", "sian_massa_volumica=1");
        // The three vessels are created empty; R1 and R2 are then loaded, while R3 stays empty to
        // receive the product.
        Cantina.vasi(50, "R1", "R2", "R3");
        Cantina.carico("ARS", "R1", 1000);
        // 200 L of must in R2 covers the 10 and later 20 litres taken out.
        Cantina.carico("ARM", "R2", 200);
    }

    @Test
    void registraModificaEdElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "ARMC").getContent();
        // The document number, date and alcohol field are written on the FX thread before the
        // products are chosen.
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(tab, "editText_numdocgiust")).setText("DOC7");
            ((DatePicker) TestEnv.node(tab, "dtp_datadocgiust")).setValue(LocalDate.now());
            ((TextField) TestEnv.node(tab, "editText_titoloalcolpot2")).setText("50");
            return null;
        });
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "ARS");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Scarico1"), "R1");
        Dialoghi.digita(tab, "table_1", 0, "column_qtaL1", 100.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "ARM");
        // In this form the must's vessel is added with the Aggiungi2 button.
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi2"), "R2");
        Dialoghi.digita(tab, "table_2", 0, "column_qtaL2", 10.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "ARC");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Carico3"), "R3");
        // 110 L loaded is the 100 L of wine plus the 10 L of must.
        Dialoghi.digita(tab, "table_3", 0, "column_qtaL3", 110.0);
        Dialoghi.premi(tab, "Salva Movimento");
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        // Three list rows mean two unloads and one load were saved.
        Dialoghi.attendi(() -> lista.getItems().size() == 3);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=ARS, litri=-100.0, codice_vaso=R1, qta_mov=-100.0},"
                + " {tipo_mov=S, cod_tipo_vino=ARM, litri=-10.0, codice_vaso=R2, qta_mov=-10.0},"
                + " {tipo_mov=C, cod_tipo_vino=ARC, litri=110.0, codice_vaso=R3, qta_mov=110.0}]", Cantina.movimenti("AR", Cantina.VASCHE));
        // The justifying document number typed above is stored on the operation header.
        assertEquals("[{numero_doc_giustificativo=DOC7}]", TestEnv.query("SELECT numero_doc_giustificativo FROM c_operazioni WHERE azienda='" + AZ + "' AND cod_oper='AR'").toString());

        // opened again from the list, the must changed to 20 litres (120 in R3) and saved
        TableView<?> carico = TestEnv.node(tab, "table_3");
        // The reopen is awaited until the load table has its single row and the must product is
        // back in its field.
        Dialoghi.modifica(tab, () -> carico.getItems().size() == 1
                && ((TextField) TestEnv.node(tab, "editText_prodotto2")).getText().equals("ARM"));
        Dialoghi.digita(tab, "table_2", 0, "column_qtaL2", 20.0);
        // 120 L is the unchanged 100 L of wine plus the new 20 L of must.
        Dialoghi.digita(tab, "table_3", 0, "column_qtaL3", 120.0);
        Dialoghi.premi(tab, "Salva Movimento");
        // Waiting for 120.0 keeps the assertion from reading the rows written before the edit.
        Dialoghi.attendi(() -> Cantina.movimenti("AR", Cantina.VASCHE).contains("120.0") && lista.getItems().size() == 3);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=ARS, litri=-100.0, codice_vaso=R1, qta_mov=-100.0},"
                + " {tipo_mov=S, cod_tipo_vino=ARM, litri=-20.0, codice_vaso=R2, qta_mov=-20.0},"
                + " {tipo_mov=C, cod_tipo_vino=ARC, litri=120.0, codice_vaso=R3, qta_mov=120.0}]", Cantina.movimenti("AR", Cantina.VASCHE));

        Dialoghi.elimina(tab);
        assertEquals("[]", Cantina.movimenti("AR", Cantina.VASCHE));
        // No AR header is left for the company after the delete.
        assertEquals("[]", TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='" + AZ + "' AND cod_oper='AR'").toString());
    }
}
