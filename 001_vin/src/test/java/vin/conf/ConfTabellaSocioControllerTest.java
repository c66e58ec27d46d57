/*
 * Drives the member screen from start to end. It picks supplier S002 through the client search and
 * builds one parcel of vineyard V9 with one planted variety and one delivery target. It then
 * changes the representative's surname and the parcel's place name, and finally deletes the parcel
 * and the member. Each picker is its own stage, opened by a button and answered by a double-click
 * choice. After each choice the test waits for the field that the choice fills before going on.
 * vigne() joins supplier, parcel, variety and target, so every stage is checked against all four
 * tables at once.
 */
package vin.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jfoenix.controls.JFXDialog;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTabellaAppezzamenti;
import vin.Class.ColumnTableCatastale;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTableClienti;
import vin.TestEnv;

/** TABELLE > SOCIO (/vin/view/conf/ConfTabellaSocio.fxml): a member and his vineyard parcels through FinestraVignaConf. */
class ConfTabellaSocioControllerTest {

    /** Company TUC(1), register IUC: supplier S002 (Bianchi Anna), vineyard V9, the delivery target SANGIOVESE and the SIAN variety SANG. */
    @BeforeAll
    static void dati() throws Exception {
        // The variety insert is guarded because sian_t_varieta has no company column. Target
        // SANGIOVESE is the row that the target picker later offers.
        TestEnv.sql("INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,nome,cognome,tipo,cod_istat_prov_comume) VALUES ('TUC','1','S002','Bianchi Anna','','','F','048017');"
                + " INSERT INTO sian_t_varieta (codice,descrizione) SELECT 'SANG','Sangiovese' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_varieta WHERE codice='SANG');"
                + " INSERT INTO gen_vigneti_ana (azienda,sotto_az,icqrf,codice,descrizione) VALUES ('TUC','1','IUC','V9','Vigna del Poggio');"
                + " INSERT INTO f_ana_obbiettivi (azienda,sotto_az,icqrf,obbiettivo,colore,kg_ceppo,grado_min) VALUES ('TUC','1','IUC','SANGIOVESE','R',2,11)");
        TestEnv.client("TUC", "1", "IUC", "", "TESTUC");
    }

    static String vigne() throws Exception {
        // The LEFT JOINs keep a parcel in the result even if it has no variety or target. Ordering
        // by parcel id lists the dated parcel before the current one.
        return TestEnv.query("SELECT f.cod_forn,f.tipo_allegato,f.entrokm,c.cod_vigna,c.toponimo,c.areasigc,c.nrpiante,c.data_mod IS NULL AS attiva,"
                + "v.varieta,v.cod_varieta,v.superficie,v.kgpianta,o.cod_obb FROM f_ana_fornitore AS f JOIN f_ana_catastale AS c ON c.id_forn=f.id"
                + " LEFT JOIN f_ana_varieta AS v ON v.id_catastale=c.id LEFT JOIN f_obb_catastale AS o ON o.id_ana_cata=c.id WHERE f.azienda='TUC' ORDER BY c.id").toString();
    }

    @Test
    void aggiungeModificaEliminaUnSocioConLaSuaVigna() throws Exception {
        Node v = Conf.apri("/vin/view/conf/ConfTabellaSocio.fxml").getRoot();
        TableView<ColumnTableCatastale> lista = TestEnv.node(v, "table");
        // the member from SearchCliente (suppliers)
        Stage clienti = TestEnv.opens(() -> Conf.bottone(v, "Cerca Socio").fire());
        // Cerca fills the client list; scegli then waits until S002 appears in it.
        Conf.premi(clienti.getScene().getRoot(), "Cerca");
        Conf.scegli(TestEnv.<TableView<ColumnTableClienti>>node(clienti.getScene().getRoot(), "table_art"), c -> c.getColumn_codice().equals("S002"));
        Conf.attendi(() -> "S002".equals(((TextField) TestEnv.node(v, "editText_conferente")).getText()));

        // a parcel (FinestraVignaConf) of a vineyard (Search) with a planted variety (FinestraAppezzamento, SearchTableCodiceDescrizione)
        // and a target (RicercaObbiettivi)
        Stage vigna = TestEnv.opens(() -> Conf.bottone(v, "Aggiungi Vigna").fire());
        Node w = vigna.getScene().getRoot();
        Stage vigneti = TestEnv.opens(() -> Conf.bottone(w, "Vigna").fire());
        Conf.scegli(TestEnv.<TableView<ColumnTableCodiceDescrizione>>node(vigneti.getScene().getRoot(), "table_art"), c -> c.getColumn_codice().equals("V9"));
        Conf.attendi(() -> "V9".equals(((TextField) TestEnv.node(w, "editText_codvigna")).getText()));
        Conf.testo(w, "editText_toponimo", "Il Poggio");
        Conf.testo(w, "editText_areasigc", "1.5");
        Conf.testo(w, "editText_nrpiante", "3000");
        Stage app = TestEnv.opens(() -> Conf.bottone(w, "Aggiungi Appezzamento").fire());
        Node a = app.getScene().getRoot();
        Stage varieta = TestEnv.opens(() -> Conf.bottone(a, "Cerca Varieta").fire());
        // The variety picker's table has the id "table_", not "table" or "table_art".
        Conf.scegli(TestEnv.<TableView<ColumnTableCodiceDescrizione>>node(varieta.getScene().getRoot(), "table_"), c -> c.getColumn_codice().equals("SANG"));
        // Picking SANG fills the field with the description Sangiovese. The code SANG is checked
        // later in the cod_varieta column.
        Conf.attendi(() -> "Sangiovese".equals(((TextField) TestEnv.node(a, "editText_varieta")).getText()));
        Conf.testo(a, "editText_superficie", "1.5");
        Conf.testo(a, "editText_nrpiante", "3000");
        Conf.testo(a, "editText_kgpianta", "2");
        Conf.premi(a, "Salva");
        // The planted variety must be listed in table1 of the parcel form before the target is
        // added.
        Conf.attendi(() -> TestEnv.<TableView<ColumnTabellaAppezzamenti>>node(w, "table1").getItems().size() == 1);
        Stage obb = TestEnv.opens(() -> Conf.bottone(w, "Aggiungi Obbiettivo").fire());
        // The target picker's rows are ColumnTabellaAppezzamenti, and the target name is read
        // through getColumn_superficie.
        Conf.scegli(TestEnv.<TableView<ColumnTabellaAppezzamenti>>node(obb.getScene().getRoot(), "table"), o -> o.getColumn_superficie().equals("SANGIOVESE"));
        Conf.attendi(() -> TestEnv.<TableView<?>>node(w, "table").getItems().size() == 1);
        Conf.premi(w, "Salva");
        Conf.attendi(() -> lista.getItems().size() == 1);
        // tipo_allegato F1 and entrokm true are not typed by the test. They are the values the
        // screen saves by itself.
        assertEquals("[{cod_forn=S002, tipo_allegato=F1, entrokm=true, cod_vigna=V9, toponimo=Il Poggio, areasigc=1.5, nrpiante=3000.0, attiva=1, "
                + "varieta=Sangiovese, cod_varieta=SANG, superficie=1.5, kgpianta=2.0, cod_obb=SANGIOVESE}]", vigne());
        // the representative's gender is the one the screen shows (male by default)
        assertEquals("[{mfrapr_f2=M}]", TestEnv.query("SELECT mfrapr_f2 FROM f_ana_fornitore WHERE azienda='TUC'").toString());

        // changed: the parcel is dated and written anew with its variety and target
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        // The surname is typed on the member screen before the parcel change. The later check
        // shows it stored once that change is saved.
        Conf.testo(v, "editText_cognomerapr_f2", "D'Amico");
        Stage mod = TestEnv.opens(() -> Conf.bottone(v, "Modifica Vigna").fire());
        Node m = mod.getScene().getRoot();
        // The form fills from the selected parcel, so the test waits for that before overwriting
        // the place name.
        Conf.attendi(() -> "Il Poggio".equals(((TextField) TestEnv.node(m, "editText_toponimo")).getText()));
        Conf.testo(m, "editText_toponimo", "Poggio Alto");
        Conf.premi(m, "Salva");
        // The change dates the old parcel and writes a new one. The variety and target are copied
        // into the new parcel, as the next assertion shows.
        Conf.attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{cod_forn=S002, tipo_allegato=F1, entrokm=true, cod_vigna=V9, toponimo=Il Poggio, areasigc=1.5, nrpiante=3000.0, attiva=0, "
                + "varieta=Sangiovese, cod_varieta=SANG, superficie=1.5, kgpianta=2.0, cod_obb=SANGIOVESE}, "
                + "{cod_forn=S002, tipo_allegato=F1, entrokm=true, cod_vigna=V9, toponimo=Poggio Alto, areasigc=1.5, nrpiante=3000.0, attiva=1, "
                + "varieta=Sangiovese, cod_varieta=SANG, superficie=1.5, kgpianta=2.0, cod_obb=SANGIOVESE}]", vigne());
        assertEquals("[{cognomerapr_f2=D'Amico}]", TestEnv.query("SELECT cognomerapr_f2 FROM f_ana_fornitore WHERE azienda='TUC'").toString());

        // the current parcel deleted (password PROCEDI), then the member (screen confirmation, then PROCEDI)
        TestEnv.fx(() -> {
            // The undated parcel, the one with an empty datamod column, is the one deleted.
            lista.getSelectionModel().select(lista.getItems().stream().filter(c -> c.getColumn_datamod().equals("")).findFirst().get());
            return null;
        });
        // procedi answers the password prompt that Elimina Vigna raises.
        Conf.procedi(() -> Conf.bottone(v, "Elimina Vigna").fire());
        Conf.attendi(() -> lista.getItems().size() == 1);
        // One parcel row is left in the database, matching the single row the list still shows.
        assertEquals(1, TestEnv.query("SELECT id FROM f_ana_catastale WHERE azienda='TUC'").size());
        Conf.premi(v, "Elimina Form");
        StackPane stack = (StackPane) v;
        Conf.attendi(() -> stack.getChildren().stream().anyMatch(n -> n instanceof JFXDialog));
        // Deleting the member takes two confirmations: OK in the screen's JFXDialog, then the
        // password prompt.
        Conf.procedi(() -> Conf.bottone(stack.getChildren().stream().filter(n -> n instanceof JFXDialog).findFirst().get(), "OK").fire());
        Conf.attendi(() -> lista.getItems().isEmpty());
        // The variety rows are found by nrpiante=3000 because f_ana_varieta is queried with no
        // company filter. All four results must be empty.
        assertEquals("[] [] [] []", TestEnv.query("SELECT id FROM f_ana_fornitore WHERE azienda='TUC'") + " "
                + TestEnv.query("SELECT id FROM f_ana_catastale WHERE azienda='TUC'") + " "
                + TestEnv.query("SELECT id FROM f_ana_varieta WHERE nrpiante=3000") + " " + TestEnv.query("SELECT id FROM f_obb_catastale WHERE azienda='TUC'"));
    }
}
