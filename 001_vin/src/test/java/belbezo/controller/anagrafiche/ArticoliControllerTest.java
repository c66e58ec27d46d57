/*
 * Runs one path through the excise PRODOTTI registry. The first article takes its code and
 * description from a Mexal article found in a search window, a CPA picked in two tables, and one
 * packaging. The second article is typed in by hand, then changed through Modifica. The first is
 * found through the Ricerca window, which narrows the list to it, and is then deleted along with
 * its Mexal and packaging rows. At the end the second article is changed again with the Mexal
 * article picked and must keep its own code. Every child window is opened with TestEnv.opens, and
 * the screen is driven through the Accise helpers.
 */
package belbezo.controller.anagrafiche;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belbezo.classi.ColumnTableArticoli;
import belbezo.controller.Accise;
import vin.TestEnv;

/** The excise products (Anagrafiche, PRODOTTI): one from a Mexal article with its CPA codes and a
 *  packaging, one typed; the second changed, the first found through Ricerca and deleted. */
class ArticoliControllerTest {

    /** The Mexal article MXART1 of company TYY(1), a CPA with its product code, a packaging type. */
    @BeforeAll
    static void dati() throws Exception {
        // Several statements are sent in one sql call, separated by semicolons.
        TestEnv.sql("INSERT INTO mx_articoli (azienda,sotto_az,codice,descrizione,iva,um,cod_alt) VALUES ('TYY','1','MXART1','Rosso Mexal',22,'LT','ALT1');"
                + "INSERT INTO belbezo_t_012 (cpa,descrizione,cat,um) VALUES ('W200','Vino fermo','V','L');"
                + "INSERT INTO belbezo_t_a20 (cpa,codice_prodotto,prodotto,nc,taric,cadd,denominazione) VALUES ('W200','T1','Vino','22042100','2204210000','S300','Vino DOC');"
                + "INSERT INTO belbezo_t_010 (codice,descrizione_italiana) VALUES ('BO','Bottiglia')");
        // Company TYY(1) with excise code IT00TYY00003. The stored-row query below filters on that
        // same code.
        TestEnv.client("TYY", "1", "IT00TYY00003", "", "TESTYY");
    }

    /**
     * Renders the table as "code description" pairs joined by ", ", read on the FX thread.
     */
    static String lista(TableView<ColumnTableArticoli> t) throws Exception {
        return TestEnv.fx(() -> t.getItems().stream().map(r -> r.getColumn_codice() + " " + r.getColumn_descrizione()).collect(Collectors.joining(", ")));
    }

    static String testo(Node root, String id) throws Exception {
        return TestEnv.fx(() -> ((TextField) TestEnv.node(root, id)).getText());
    }

    static void salva(Parent finestra) throws Exception {
        TestEnv.fx(() -> {
            ((Button) TestEnv.node(finestra, "btn_salva")).fire();
            return null;
        });
    }

    @Test
    void aggiungeModificaCercaElimina() throws Exception {
        Node v = Accise.apri("btn_anagrafiche", "Articoli").getContent();
        TableView<ColumnTableArticoli> t = TestEnv.node(v, "table");

        // the Mexal article (SearchButtonProdottiMexal) gives code and description
        Parent mx = TestEnv.opens(() -> Accise.bottone(v, "Articolo Mexal").fire()).getScene().getRoot();
        // "rosso" matches the seeded description "Rosso Mexal".
        Accise.scrivi(mx, "editText_searcharticolo", "rosso");
        Accise.premi(mx, "Search");
        Accise.scegli(TestEnv.node(mx, "table"), 0, 1);
        salva(mx);
        // Waits until the picked article's code has been copied into the main form.
        Accise.attendi(() -> "MXART1".equals(testo(v, "editText_codice")));
        // the CPA (SearchButtonCPA): the category, then its product code
        Parent cpa = TestEnv.opens(() -> Accise.bottone(v, "Cerca CPA").fire()).getScene().getRoot();
        // Two picks in turn: first the category in table, then the product code in table1.
        Accise.scegli(TestEnv.node(cpa, "table"), 0, 1);
        Accise.scegli(TestEnv.node(cpa, "table1"), 0, 2);
        Accise.attendi(() -> "W200".equals(testo(v, "editText_cpa")));
        // a packaging (FinestraArticoloImb), its type picked in SearchTableCodiceDescrizione
        Parent imb = TestEnv.opens(() -> Accise.bottone(v, "Aggiungi Imbo").fire()).getScene().getRoot();
        Accise.quieto();
        Parent tipo = TestEnv.opens(() -> Accise.bottone(imb, "Search Tipo Imb").fire()).getScene().getRoot();
        Accise.scegli(TestEnv.node(tipo, "table_"), 0, 2);
        Accise.premi(imb, "Set Imbo");
        salva(imb);
        // Waits for the packaging to appear in the article's packaging table before the article
        // itself is saved.
        Accise.attendi(() -> ((TableView<?>) TestEnv.node(v, "table_imb")).getItems().size() == 1);
        // Sets the alcohol content to 12.5, which the stored-row check below expects.
        Accise.scrivi(v, "editText_gradoalcolico", "12.5");
        Accise.premi(v, "Salva");
        // a second one typed
        Accise.scrivi(v, "editText_codice", "ART2");
        Accise.scrivi(v, "editText_descrizione", "Secondo");
        Accise.premi(v, "Salva");
        // The two articles are listed in the order they were saved.
        assertEquals("MXART1 Rosso Mexal, ART2 Secondo", lista(t));
        // iva, um and cod_alternativo come from the seeded mx_articoli row, nomenclature, TARIC
        // and CADD from the W200 row of belbezo_t_a20, and the packaging description from the BO
        // row of belbezo_t_010.
        assertEquals("[{codice=MXART1, codice_mexal=MXART1, cpa=W200, codice_nomenclatura=22042100, taric=2204210000, cadd=S300, aams=, "
                + "grado_alcolico=12.5, mx=MXART1, iva=22, um=LT, cod_alternativo=ALT1, imb=BO, descrizione=Bottiglia, nr_imballaggi=BOTT}]",
                TestEnv.query("SELECT a.codice,a.codice_mexal,a.cpa,a.codice_nomenclatura,a.taric,a.cadd,a.aams,a.grado_alcolico,m.codice AS mx,m.iva,m.um,"
                        + "m.cod_alternativo,i.codice AS imb,i.descrizione,i.nr_imballaggi FROM gen_ana_belbezo_articoli AS a"
                        + " JOIN gen_ana_belbezo_articoli_mx AS m ON m.id_tipo_vino_ana=a.id JOIN gen_ana_belbezo_articoli_imballaggi AS i ON i.id_articolo=a.id"
                        + " WHERE a.azienda='TYY' AND a.cod_accisa='IT00TYY00003'").toString());

        // the second changed: Modifica loads it back
        TestEnv.fx(() -> {
            // Index 1 is ART2, given the order checked above.
            t.getSelectionModel().select(1);
            return null;
        });
        Accise.premi(v, "Modifica");
        // Only the description is changed, so the code ART2 must stay the same.
        Accise.scrivi(v, "editText_descrizione", "Secondo cambiato");
        Accise.premi(v, "Salva");
        assertEquals("MXART1 Rosso Mexal, ART2 Secondo cambiato", lista(t));

        // found through Ricerca (SearchButtonArticoli), the code picked in SearchProdottoEAD
        Parent ricerca = TestEnv.opens(() -> Accise.bottone(v, "Ricerca").fire()).getScene().getRoot();
        Parent prodotto = TestEnv.opens(() -> Accise.bottone(ricerca, "Search Art").fire()).getScene().getRoot();
        TableView<?> prodotti = TestEnv.node(prodotto, "table");
        // The products window's list is watched for any changes made off the FX thread, checked
        // after the pick.
        List<String> fuori = TestEnv.fuoriFx(prodotti.getItems());
        Accise.scrivi(prodotto, "editText_searcharticolo", "MX");
        Accise.premi(prodotto, "Search");
        Accise.scegli(prodotti, 0, 2);
        assertEquals(List.of(), fuori);
        // Waits until the picked code has reached the Ricerca window's code field.
        Accise.attendi(() -> "MXART1".equals(testo(ricerca, "editText_codice")));
        salva(ricerca);
        // The search narrows the main table to the single matching article.
        Accise.attendi(() -> t.getItems().size() == 1);
        Accise.quieto();
        assertEquals("MXART1 Rosso Mexal", lista(t));

        // deleted (PROCEDI) with its Mexal article and packaging
        TestEnv.fx(() -> {
            // Index 0 is MXART1, the only row left after the search.
            t.getSelectionModel().select(0);
            return null;
        });
        Accise.procedi(v, "Elimina");
        assertEquals("ART2 Secondo cambiato", lista(t));
        // All three tables are checked in one string: only ART2 is left, and no Mexal or packaging
        // rows remain for TYY.
        assertEquals("[{codice=ART2, descrizione=Secondo cambiato}] [{n=0}] [{n=0}]",
                TestEnv.query("SELECT codice,descrizione FROM gen_ana_belbezo_articoli WHERE azienda='TYY'") + " "
                + TestEnv.query("SELECT COUNT(*) AS n FROM gen_ana_belbezo_articoli_mx WHERE azienda='TYY'") + " "
                + TestEnv.query("SELECT COUNT(*) AS n FROM gen_ana_belbezo_articoli_imballaggi WHERE azienda='TYY'"));

        // ART2 changed again with the Mexal article picked: it keeps its code, no second article
        TestEnv.fx(() -> {
            t.getSelectionModel().select(0);
            return null;
        });
        Accise.premi(v, "Modifica");
        Parent mx2 = TestEnv.opens(() -> Accise.bottone(v, "Articolo Mexal").fire()).getScene().getRoot();
        Accise.scrivi(mx2, "editText_searcharticolo", "rosso");
        Accise.premi(mx2, "Search");
        Accise.scegli(TestEnv.node(mx2, "table"), 0, 1);
        salva(mx2);
        // In modify mode the pick fills editText_codicecli, while editText_codice keeps ART2.
        Accise.attendi(() -> "MXART1".equals(testo(v, "editText_codicecli")));
        Accise.premi(v, "Salva");
        // The description is replaced by the Mexal one, and the code stays ART2.
        assertEquals("ART2 Rosso Mexal", lista(t));
    }
}
