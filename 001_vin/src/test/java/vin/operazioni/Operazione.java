package vin.operazioni;

import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.Class.ColumnTableSearchProdotto;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.TestEnv;

/** What the operation tabs' tests share: stock data of a company and the steps through the dialogs. */
final class Operazione {

    private Operazione() {
    }

    /** The settings an operation tab reads (vessel management on, no Mexal link) and the client's
     *  globals for company az, register IT9. */
    static void azienda(String az) throws Exception {
        StringBuilder sql = new StringBuilder();
        String[][] ini = {{"GESTIONE_VASCHE", "1"}, {"KG_ROUNDUP", "0"}, {"WBS_SHOW_LISTE_OPERAZIONI", "30"},
            {"MEXAL_COLLEGAMENTO", "0"}, {"MEXAL_COLLEGAMENTO_PRODOTTO_CONF", "0"}, {"MEXAL_PRODUZIONE", "0"},
            {"WBS_MEXAL_LOTTI", "0"}, {"RICHIESTA_DOCMEXAL_MODIFICA", "0"}, {"SIAN_INVIO_VASI", "0"},
            {"SIGLA_WBS_MEXAL_SC", "SC"}, {"SIGLA_WBS_MEXAL_CR", "CR"}};
        for (String[] p : ini) {
            sql.append("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('" + p[0] + "','" + p[1] + "','" + az + "','1');");
        }
        sql.append("INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '1','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='1');");
        TestEnv.sql(sql.toString());
        TestEnv.client(az, "1", "IT9", "", "TESTER");
    }

    /** A product of category cat, physical state 1, with the SIAN data the saves require. */
    static void prodotto(String az, String codice, String cat) throws Exception {
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,"
                + "sian_classificazione,sian_atto_certificato,sian_pratiche_eno,sian_massa_volumica) VALUES ('" + az + "','1','IT9','" + codice + "','Vino " + codice
                + "','" + cat + "','1','1','1','1',1)");
    }

    /** A vessel of capacita hl; with a product, it holds litri of it (loaded by an earlier operation). */
    static void vaso(String az, String codice, double capacita, String prodotto, double litri) throws Exception {
        TestEnv.sql("INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,tipo_vaso,descr_vaso,capacita) VALUES ('"
                + az + "','1','IT9','" + codice + "','S','Vasca " + codice + "'," + capacita + ")");
        if (prodotto != null) {
            TestEnv.sql("SET @v=(SELECT id FROM gen_vasi_vinari_ana WHERE azienda='" + az + "' AND codice_vaso='" + codice + "');"
                    + "INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('" + az + "','1','IT9','CA',CURDATE() - INTERVAL 1 DAY);"
                    + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,num_prot_ido,ente_cert) VALUES "
                    + "(LAST_INSERT_ID(),'" + az + "','1','IT9','C','" + prodotto + "'," + litri + "," + litri + ",'','');"
                    + "INSERT INTO gen_vasi_vinari_mov (azienda,sotto_az,icqrf,id_mov,id_vaso,cod_oper,cod_tipo_vino,qta_mov) VALUES "
                    + "('" + az + "','1','IT9',LAST_INSERT_ID(),@v,'CA','" + prodotto + "'," + litri + ")");
        }
    }

    /** The movements of the company's operations of type oper with their vessel rows, in order. */
    static String movimenti(String az, String oper) throws Exception {
        return TestEnv.query("SELECT m.tipo_mov,m.cod_tipo_vino,m.litri,v.qta_mov,a.codice_vaso FROM c_operazioni o"
                + " JOIN c_movimenti m ON m.id_oper=o.id LEFT JOIN gen_vasi_vinari_mov v ON v.id_mov=m.id LEFT JOIN gen_vasi_vinari_ana a ON a.id=v.id_vaso"
                + " WHERE o.azienda='" + az + "' AND o.cod_oper='" + oper + "' ORDER BY m.id,v.id").toString();
    }

    /** Opens the first operation of the tab's list again (modifica Movimentazione) and waits until loaded says it is in the form. */
    static void modifica(Node tab, Callable<Boolean> loaded) throws Exception {
        TestEnv.fx(() -> {
            ((TableView<?>) TestEnv.node(tab, "table_operazioni")).getSelectionModel().select(0);
            return null;
        });
        premi(tab, "modifica Movimentazione");
        attendi("modifica", loaded);
    }

    /** Deletes the first operation of the tab's list (Elimina Movimento, PROCEDI) and waits until the list is empty. */
    static void elimina(Node tab) throws Exception {
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        procedi(tab, "Elimina Movimento");
        attendi("eliminazione", () -> lista.getItems().isEmpty());
    }

    /** Waits (at most 30 s) until cond holds on the FX thread; an error window that shows fails the test with its text. */
    static void attendi(String cosa, Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (TestEnv.fx(cond)) {
                return;
            }
            String errore = TestEnv.fx(() -> Window.getWindows().stream()
                    .filter(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                    .map(w -> ((DialogPane) w.getScene().getRoot()).getContentText()).findFirst().orElse(null));
            if (errore != null) {
                throw new AssertionError(cosa + ": " + errore);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timeout: " + cosa);
    }

    /** TestEnv.opens, failing with the text of an error window that shows instead. */
    static Stage apre(Runnable code) throws Exception {
        Stage s = TestEnv.opens(code);
        if (s.getScene().getRoot() instanceof DialogPane && ((DialogPane) s.getScene().getRoot()).lookup(".text-field") == null) {
            throw new AssertionError(((DialogPane) s.getScene().getRoot()).getContentText());
        }
        return s;
    }

    /** The button of the tab with this text. */
    static Button bottone(Node root, String testo) {
        return (Button) root.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).findFirst().get();
    }

    static void premi(Node root, String testo) throws Exception {
        TestEnv.fx(() -> {
            bottone(root, testo).fire();
            return null;
        });
    }

    /** Types the first letter of codice into campo, which opens SearchProdotto_2, and picks codice there. */
    static void prodotto(TextField campo, String codice) throws Exception {
        sceglie(apre(() -> campo.setText(codice.substring(0, 1))), codice);
    }

    /** In the SearchProdotto_2 window s: searches codice and double-clicks its row. */
    static void sceglie(Stage s, String codice) throws Exception {
        Node root = s.getScene().getRoot();
        TableView<ColumnTableSearchProdotto> t = TestEnv.node(root, "table_art");
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(root, "editText_searcharticolo")).setText(codice);
            ((Button) TestEnv.node(root, "btn_search")).fire();
            return null;
        });
        attendi("prodotto " + codice, () -> t.getItems().stream().anyMatch(r -> codice.equals(r.getColumn_codice())));
        TestEnv.fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> codice.equals(r.getColumn_codice())).findFirst().get());
            Event.fireEvent(t, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
        attendi("SearchProdotto_2 chiusa", () -> !s.isShowing());
    }

    /** Presses the tab's button that opens SearchVasca_2, ticks the vessels named and confirms. */
    static void vasche(Node tab, String bottone, String... codici) throws Exception {
        vasche(apre(() -> bottone(tab, bottone).fire()), codici);
    }

    /** The SearchVasca_2 window (title Vasca) that the code opens next, once it shows. */
    static Stage vasca() throws Exception {
        attendi("SearchVasca_2", () -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && w instanceof Stage && "Vasca".equals(((Stage) w).getTitle())));
        return TestEnv.fx(() -> (Stage) Window.getWindows().stream().filter(w -> w.isShowing() && w instanceof Stage && "Vasca".equals(((Stage) w).getTitle())).findFirst().get());
    }

    /** In the SearchVasca_2 window s: ticks the vessels named and confirms. */
    static void vasche(Stage s, String... codici) throws Exception {
        Node root = s.getScene().getRoot();
        TableView<ColumnTableSearchVascheGiacenza> t = TestEnv.node(root, "table");
        attendi("vasche " + String.join(",", codici), () -> t.getItems().size() > 0);
        TestEnv.fx(() -> {
            for (ColumnTableSearchVascheGiacenza r : t.getItems()) {
                r.setChecked(java.util.Arrays.asList(codici).contains(r.getColumn_codice_vaso()));
            }
            ((Button) TestEnv.node(root, "btn_ok")).fire();
            return null;
        });
        attendi("SearchVasca_2 chiusa", () -> !s.isShowing());
    }

    /** Types value into the cell (row, column) of table and commits it, as the user does (the table must be editable). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void cella(Node root, String table, int row, String column, Object value) throws Exception {
        TableView t = TestEnv.node(root, table);
        TestEnv.fx(() -> {
            Parent r = t.getScene().getRoot();      // the tab's scene has no window: lay it out here
            r.resize(t.getScene().getWidth(), t.getScene().getHeight());
            r.applyCss();
            r.layout();
            t.edit(row, (TableColumn) t.getColumns().stream().filter(k -> column.equals(((TableColumn) k).getId())).findFirst().get());
            return null;
        });
        TestEnv.fx(() -> {
            ((TableCell) t.lookupAll(".table-cell").stream().filter(c -> ((TableCell) c).isEditing()).findFirst()
                    .orElseThrow(() -> new AssertionError(table + "." + column + " not editable"))).commitEdit(value);
            return null;
        });
    }

    /** Presses the tab's button that asks for the word PROCEDI and gives it. */
    static void procedi(Node tab, String bottone) throws Exception {
        Stage s = TestEnv.opens(() -> bottone(tab, bottone).fire());
        TestEnv.fx(() -> {
            DialogPane d = (DialogPane) s.getScene().getRoot();
            ((TextField) d.lookup(".text-field")).setText("PROCEDI");
            ((Button) d.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }
}
