package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.TestEnv;

/** APRT from the Operations menu: wine APS out of vessel A1, the treated wine APC into the empty vessel A2. */
class TabAPRTControllerTest {

    static final String AZ = "OBAP";

    @BeforeAll
    static void dati() throws Exception {
        Operazione.azienda(AZ);
        Operazione.prodotto(AZ, "APS", "1");
        Operazione.prodotto(AZ, "APC", "1");
        Operazione.vaso(AZ, "A1", 50, "APS", 1000);
        Operazione.vaso(AZ, "A2", 50, null, 0);
        TestEnv.sql("INSERT INTO sian_t_trattamenti (codice,descrizione) SELECT 'T9','Trattamento T9' FROM DUAL"
                + " WHERE NOT EXISTS (SELECT 1 FROM sian_t_trattamenti WHERE codice='T9')");
    }

    static String movimenti() throws Exception {
        return TestEnv.query("SELECT m.tipo_mov,m.cod_tipo_vino,m.litri,m.trattamenti,v.qta_mov,a.codice_vaso FROM c_operazioni o"
                + " JOIN c_movimenti m ON m.id_oper=o.id JOIN gen_vasi_vinari_mov v ON v.id_mov=m.id JOIN gen_vasi_vinari_ana a ON a.id=v.id_vaso"
                + " WHERE o.azienda='" + AZ + "' AND o.cod_oper='AP' ORDER BY m.id").toString();
    }

    @Test
    void registraModificaEdElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "APRT").getContent();
        TableView<ColumnTablePoolCompleta> carico = TestEnv.node(tab, "table_3");

        Operazione.prodotto(TestEnv.node(tab, "editText_prodotto1"), "APS");
        Operazione.vasche(tab, "Add Scarico1", "A1");
        Operazione.cella(tab, "table_1", 0, "column_qtaL1", 100.0);
        Operazione.prodotto(TestEnv.node(tab, "editText_prodotto3"), "APC");
        Operazione.vasche(tab, "Add Carico3", "A2");
        Operazione.cella(tab, "table_3", 0, "column_qtaL3", 100.0);
        assertEquals(100.0, TestEnv.fx(() -> carico.getItems().get(0).getColumn_qtaKg()));
        TestEnv.fx(() -> {
            ComboBox<CodiceDescrizione> t = TestEnv.node(tab, "cmbx_trattamenti3");
            t.getSelectionModel().select(t.getItems().stream().filter(c -> c != null && c.getCodice().equals("T9")).findFirst().get());
            return null;
        });
        Operazione.premi(tab, "Salva Movimento");
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        Operazione.attendi("salvataggio", () -> lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=APS, litri=-100.0, trattamenti=, qta_mov=-100.0, codice_vaso=A1},"
                + " {tipo_mov=C, cod_tipo_vino=APC, litri=100.0, trattamenti=T9, qta_mov=100.0, codice_vaso=A2}]", movimenti());

        // opened again from the list, changed to 80 litres and saved: it replaces the operation
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        Operazione.premi(tab, "modifica Movimentazione");
        Operazione.attendi("modifica", () -> carico.getItems().size() == 1
                && ((TextField) TestEnv.node(tab, "editText_prodotto1")).getText().equals("APS"));
        Operazione.cella(tab, "table_1", 0, "column_qtaL1", 80.0);
        Operazione.cella(tab, "table_3", 0, "column_qtaL3", 80.0);
        Operazione.premi(tab, "Salva Movimento");
        Operazione.attendi("salvataggio modifica", () -> movimenti().contains("-80.0"));
        assertEquals("[{tipo_mov=S, cod_tipo_vino=APS, litri=-80.0, trattamenti=, qta_mov=-80.0, codice_vaso=A1},"
                + " {tipo_mov=C, cod_tipo_vino=APC, litri=80.0, trattamenti=T9, qta_mov=80.0, codice_vaso=A2}]", movimenti());

        Operazione.attendi("lista", () -> lista.getItems().size() == 2);
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        Operazione.procedi(tab, "Elimina Movimento");
        Operazione.attendi("eliminazione", () -> lista.getItems().isEmpty());
        assertEquals("[]", movimenti());
        assertEquals("[]", TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='" + AZ + "' AND cod_oper='AP'").toString());
    }
}
