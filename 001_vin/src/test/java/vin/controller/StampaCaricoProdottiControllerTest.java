/*
 * Checks the CaricoProdotti print for company TPPR. With category 7 chosen, the report from
 * casd_prodottiE.jrxml lists VINOA with its 500 L and leaves out VINOB, which Stampe.registro
 * files under category 8. With Dalla Data emptied, Stampa is refused with that field's message.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.Combobox_SIAN_Categoria;
import vin.TestEnv;

/** STAMPA CARICO-PRODOTTI from the Stampe menu: the products loaded in a period, by SIAN category. */
class StampaCaricoProdottiControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        // Categories 7 and 8 are inserted only when their code is absent, so the setup works
        // whether or not the table already holds them and adds no duplicate codes.
        for (String c : new String[] {"7", "8"}) {
            TestEnv.sql("INSERT INTO sian_t_categoria (codice,unita_di_misura,descrizione) SELECT '" + c + "','L','Vino' FROM DUAL"
                    + " WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='" + c + "')");
        }
        Stampe.registro("TPPR");
    }

    /** Both loads' period, category 7: only the product of that category. */
    @Test
    void caricoDellaCategoria() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "CaricoProdotti").getContent();
        ComboBox<Combobox_SIAN_Categoria> categoria = TestEnv.node(v, "cmbx_categoria");
        // The combo's selection is changed inside TestEnv.fx; get() throws if no item has code 7,
        // so the test fails before printing.
        TestEnv.fx(() -> {
            categoria.getSelectionModel().select(categoria.getItems().stream().filter(c -> c.getCodice().equals("7")).findFirst().get());
            return null;
        });
        List<String> report = Stampe.stampa(v);
        assertEquals("casd_prodottiE.jrxml", report.get(0));
        assertTrue(Stampe.righe(report, "VINO").startsWith("VINOA\tVino A\t500\t500\t0"), String.join("\n", report));
        assertEquals("", Stampe.righe(report, "VINOB"));
    }

    @Test
    void senzaDallaDataNonStampa() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "CaricoProdotti").getContent();
        Stampe.data(v, "dtp_dalladata", null);
        assertEquals("(Dalla Data) Campo obbligatorio", Stampe.rifiutata(v, "(Dalla Data) Campo obbligatorio"));
    }
}
