package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** BABS from the Operations menu: BBS out of vessel B1 (product and vessel picked by Aggiungi1), BBC into the empty B2. */
class TabBABSControllerTest {

    static final String AZ = "OBBA";

    @BeforeAll
    static void dati() throws Exception {
        Operazione.azienda(AZ);
        TestEnv.sql("INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '113','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='113')");
        Operazione.prodotto(AZ, "BBS", "113");
        Operazione.prodotto(AZ, "BBC", "113");
        Operazione.vaso(AZ, "B1", 50, "BBS", 1000);
        Operazione.vaso(AZ, "B2", 50, null, 0);
    }

    @Test
    void registraModificaEdElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "BABS").getContent();
        Dialoghi.scegliProdotto(TestEnv.opens(() -> Dialoghi.bottone(tab, "Aggiungi1").fire()), "BBS");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_selezionatutto"), "B1");
        Operazione.cella(tab, "table_vasca1", 0, "column_qtaL1", 100.0);
        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto3"), "BBC");
        Dialoghi.vasche(Dialoghi.bottone(tab, "Aggiungi3"), "B2");
        Operazione.cella(tab, "table_vasca3", 0, "column_qtavascaL3", 100.0);
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(tab, "editText_titolo_alcol_tot3")).setText("12");
            return null;
        });
        Operazione.premi(tab, "Salva Movimento");
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        Dialoghi.attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=BBS, litri=-100.0, qta_mov=-100.0, codice_vaso=B1},"
                + " {tipo_mov=C, cod_tipo_vino=BBC, litri=100.0, qta_mov=100.0, codice_vaso=B2}]", Operazione.movimenti(AZ, "BA"));

        // opened again from the list, changed to 80 litres and saved: it replaces the operation
        TableView<?> carico = TestEnv.node(tab, "table_vasca3");
        Operazione.modifica(tab, () -> carico.getItems().size() == 1
                && ((TextField) TestEnv.node(tab, "editText_prodotto3")).getText().equals("BBC"));
        Operazione.cella(tab, "table_vasca1", 0, "column_qtaL1", 80.0);
        Operazione.cella(tab, "table_vasca3", 0, "column_qtavascaL3", 80.0);
        Operazione.premi(tab, "Salva Movimento");
        Dialoghi.attendi(() -> Operazione.movimenti(AZ, "BA").contains("-80.0") && lista.getItems().size() == 2);
        assertEquals("[{tipo_mov=S, cod_tipo_vino=BBS, litri=-80.0, qta_mov=-80.0, codice_vaso=B1},"
                + " {tipo_mov=C, cod_tipo_vino=BBC, litri=80.0, qta_mov=80.0, codice_vaso=B2}]", Operazione.movimenti(AZ, "BA"));

        Operazione.elimina(tab);
        assertEquals("[]", Operazione.movimenti(AZ, "BA"));
        assertEquals("[]", TestEnv.query("SELECT id FROM c_operazioni WHERE azienda='" + AZ + "' AND cod_oper='BA'").toString());
    }
}
