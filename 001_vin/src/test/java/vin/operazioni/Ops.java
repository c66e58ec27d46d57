package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.TestEnv;

/** What the operation tabs' tests do through the dialogs: pick a product, tick vessels, type a
 *  quantity, press a button, confirm with PROCEDI, wait for the work to end. */
final class Ops {

    /** The gen_ini settings the operation tabs read, for company az (no Mexal link, vessels managed). */
    static String settings(String az) {
        String sql = "";
        for (String s : new String[] {"GESTIONE_VASCHE=1", "KG_ROUNDUP=0", "WBS_SHOW_LISTE_OPERAZIONI=30", "WBS_MEXAL_LOTTI=0",
            "RICHIESTA_DOCMEXAL_MODIFICA=0", "SIGLA_WBS_MEXAL_SC=SC", "SIGLA_WBS_MEXAL_CR=CR", "SIAN_INVIO_VASI=0", "SIAN_INVIO_LOTTI=0",
            "MEXAL_COLLEGAMENTO=0", "MEXAL_COLLEGAMENTO_PRODOTTO_CONF=0", "MEXAL_PRODUZIONE=0", "GESTISCI_AUTO_CERT_ETIC=0"}) {
            sql += "INSERT INTO gen_ini (azienda,sotto_az,codice,valore) VALUES ('" + az + "','','" + s.replace("=", "','") + "');";
        }
        return sql;
    }

    /** Register az/1/I<az>: categories 1 (L) and 120 (KG), vessels V1 holding 1000 L of prodotto
     *  (loaded yesterday) and V2 empty; the products themselves are the test's. */
    static String cantina(String az, String prodotto) {
        String r = "'" + az + "','1','I" + az + "'";
        return settings(az)
                + "INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '1','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='1');"
                + "INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '120','KG' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='120');"
                + "INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES (" + r + ",'V1','Vasca 1',100), (" + r + ",'V2','Vasca 2',100);"
                + "INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES (" + r + ",'CA',CURDATE() - INTERVAL 1 DAY);"
                + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,prod_stato) VALUES (LAST_INSERT_ID()," + r + ",'C','" + prodotto + "',1000,1000,'F');"
                + "INSERT INTO gen_vasi_vinari_mov (azienda,sotto_az,icqrf,id_mov,id_vaso,cod_oper,cod_tipo_vino,qta_mov)"
                + " SELECT " + r + ",LAST_INSERT_ID(),id,'CA','" + prodotto + "',1000 FROM gen_vasi_vinari_ana WHERE azienda='" + az + "' AND codice_vaso='V1';";
    }

    /** The movements of the operations cod_oper of company az with their vessel rows. */
    static String righe(String az, String cod_oper) throws Exception {
        return TestEnv.sql("SELECT b.tipo_mov,b.prod_stato,b.cod_tipo_vino,b.qta,v.codice_vaso,m.qta_mov FROM c_operazioni AS a JOIN c_movimenti AS b ON b.id_oper=a.id"
                + " LEFT JOIN gen_vasi_vinari_mov AS m ON m.id_mov=b.id LEFT JOIN gen_vasi_vinari_ana AS v ON v.id=m.id_vaso"
                + " WHERE a.azienda='" + az + "' AND a.cod_oper='" + cod_oper + "' ORDER BY b.id").toString();
    }

    static void seleziona(TableView<?> t, int row) throws Exception {
        TestEnv.fx(() -> {
            t.getSelectionModel().select(row);
            return null;
        });
    }

    static Button button(Node root, String text) {
        return (Button) root.lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText())).findFirst().get();
    }

    static void fire(Node root, String text) throws Exception {
        TestEnv.fx(() -> {
            button(root, text).fire();
            return null;
        });
    }

    /** Types the first letter into the product field, picks codice in SearchProdotto_2. */
    static void prodotto(TextField field, String codice) throws Exception {
        Stage s = TestEnv.opens(() -> field.setText(codice.substring(0, 1)));
        cerca(s, codice);
        TestEnv.fx(() -> {
            scegli(s);
            return null;
        });
        attendi(() -> codice.equals(field.getText()));
    }

    /** In the SearchProdotto_2 window s: searches codice and waits for its one row. */
    static void cerca(Stage s, String codice) throws Exception {
        Node root = s.getScene().getRoot();
        TableView<?> table = TestEnv.node(root, "table_art");
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(root, "editText_searcharticolo")).setText(codice);
            button(root, "search").fire();
            return null;
        });
        attendi(() -> table.getItems().size() == 1);
    }

    /** Double-clicks the first row of SearchProdotto_2 (on the FX thread): the window closes with that product. */
    static void scegli(Stage s) {
        TableView<?> table = TestEnv.node(s.getScene().getRoot(), "table_art");
        table.getSelectionModel().select(0);
        Event.fireEvent(table, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    /** Presses the tab's button that opens SearchVasca_2 and picks the vessels named. */
    static void vasche(Node tab, String aggiungi, String... codici) throws Exception {
        spunta(TestEnv.opens(() -> button(tab, aggiungi).fire()), codici);
    }

    /** In the SearchVasca_2 window s: double-clicks the vessels named and presses ok. */
    static void spunta(Stage s, String... codici) throws Exception {
        Node root = s.getScene().getRoot();
        TestEnv.fx(() -> {
            for (Node n : root.lookupAll(".table-row-cell")) {
                TableRow<?> row = (TableRow<?>) n;
                if (row.getItem() != null && List.of(codici).contains(((ColumnTableSearchVascheGiacenza) row.getItem()).getColumn_codice_vaso())) {
                    Event.fireEvent(row, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                            false, false, false, false, false, false, false, false, false, false, null));
                }
            }
            button(root, "ok").fire();
            return null;
        });
    }

    /** Commits a value into a cell of an editable table, as typing it and pressing Enter does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void qta(Node tab, String table, int row, String column, Object value) throws Exception {
        TableView t = TestEnv.node(tab, table);
        TestEnv.fx(() -> {
            assertTrue(t.isEditable(), table);
            TableColumn c = (TableColumn) t.getColumns().stream().filter(k -> column.equals(((TableColumn) k).getId())).findFirst().get();
            Event.fireEvent(c, new TableColumn.CellEditEvent(t, new TablePosition(t, row, c), TableColumn.editCommitEvent(), value));
            return null;
        });
    }

    /** Presses the button that asks for the PROCEDI password, types it and confirms. */
    static void procedi(Node tab, String text) throws Exception {
        Stage s = TestEnv.opens(() -> button(tab, text).fire());
        TestEnv.fx(() -> {
            DialogPane p = (DialogPane) s.getScene().getRoot().lookup(".dialog-pane");
            ((TextField) p.lookup(".text-field")).setText("PROCEDI");
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

    /** Presses the button and waits for the error alert it brings; closes it and returns its text. */
    static String rifiutato(Node tab, String text) throws Exception {
        fire(tab, text);
        for (int i = 0; i < 300 && alerts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        return TestEnv.fx(() -> {
            String t = alerts();
            for (Window w : new ArrayList<>(Window.getWindows())) {
                Node p = w.getScene() == null ? null : w.getScene().getRoot().lookup(".dialog-pane");
                if (p != null) {
                    ((Button) ((DialogPane) p).lookupButton(ButtonType.OK)).fire();
                }
            }
            return t;
        });
    }

    /** Waits (at most 30 s) for cond, failing with the text of any alert the client showed. */
    static void attendi(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (TestEnv.fx(cond)) {
                return;
            }
            Thread.sleep(100);
        }
        assertEquals("", alerts());
        throw new AssertionError("timed out");
    }

    /** The texts of the alerts showing. */
    static String alerts() throws Exception {
        return TestEnv.fx(() -> {
            List<String> t = new ArrayList<>();
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w.getScene() != null && w.getScene().getRoot().lookup(".dialog-pane") != null) {
                    t.add(((DialogPane) w.getScene().getRoot().lookup(".dialog-pane")).getContentText());
                }
            }
            return t.stream().collect(Collectors.joining(" | "));
        });
    }
}
