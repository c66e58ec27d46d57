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

    static final String AZ = "OBAR";

    @BeforeAll
    static void dati() throws Exception {
        Operazione.azienda(AZ);
        TestEnv.sql("INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '9','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='9')");
        Operazione.prodotto(AZ, "ARS", "1");
        Operazione.prodotto(AZ, "ARM", "9");
        Operazione.prodotto(AZ, "ARC", "1");
        Operazione.vaso(AZ, "R1", 50, "ARS", 1000);
        Operazione.vaso(AZ, "R2", 50, "ARM", 200);
        Operazione.vaso(AZ, "R3", 50, null, 0);
    }

    @Test
    void registraModificaEdElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "ARMC").getContent();
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(tab, "editText_numdocgiust")).setText("DOC7");
            ((DatePicker) TestEnv.node(tab, "dtp_datadocgiust")).setValue(LocalDate.now());
            ((TextField) TestEnv.node(tab, "editText_titoloalcolpot2")).setText("50");
            return null;
        });
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "ARS");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Scarico1"), "R1");
        Operazione.cella(tab, "table_1", 0, "column_qtaL1", 100.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto2"), "ARM");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi2"), "R2");
        Operazione.cella(tab, "table_2", 0, "column_qtaL2", 10.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "ARC");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Carico3"), "R3");
        Operazione.cella(tab, "table_3", 0, "column_qtaL3", 110.0);
        Operazione.premi(tab, "Salva Movimento");
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        Dialoghi.attendi(() -> lista.getItems().size() == 3);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=ARS, litri=-100.0, qta_mov=-100.0, codice_vaso=R1},"
                + " {tipo_mov=S, cod_tipo_vino=ARM, litri=-10.0, qta_mov=-10.0, codice_vaso=R2},"
                + " {tipo_mov=C, cod_tipo_vino=ARC, litri=110.0, qta_mov=110.0, codice_vaso=R3}]", Operazione.movimenti(AZ, "AR"));
        assertEquals("[{numero_doc_giustificativo=DOC7}]", TestEnv.query("SELECT numero_doc_giustificativo FROM c_operazioni WHERE azienda='" + AZ + "' AND cod_oper='AR'").toString());

        // opened again from the list, the must changed to 20 litres (120 in R3) and saved
        TableView<?> carico = TestEnv.node(tab, "table_3");
        Operazione.modifica(tab, () -> carico.getItems().size() == 1
                && ((TextField) TestEnv.node(tab, "editText_prodotto2")).getText().equals("ARM"));
        Operazione.cella(tab, "table_2", 0, "column_qtaL2", 20.0);
        Operazione.cella(tab, "table_3", 0, "column_qtaL3", 120.0);
        Operazione.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> Operazione.movimenti(AZ, "AR").contains("120.0") && lista.getItems().size() == 3);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=ARS, litri=-100.0, qta_mov=-100.0, codice_vaso=R1},"
                + " {tipo_mov=S, cod_tipo_vino=ARM, litri=-20.0, qta_mov=-20.0, codice_vaso=R2},"
                + " {tipo_mov=C, cod_tipo_vino=ARC, litri=120.0, qta_mov=120.0, codice_vaso=R3}]", Operazione.movimenti(AZ, "AR"));

        Operazione.elimina(tab);
        assertEquals("[]", Operazione.movimenti(AZ, "AR"));
        assertEquals("[]", TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='" + AZ + "' AND cod_oper='AR'").toString());
    }
}
