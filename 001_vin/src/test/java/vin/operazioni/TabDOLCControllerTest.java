package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableSearchProdotto;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.TestEnv;

/** Sweetening (DOLC): a wine and a must out of their vessels, the sweetened wine into an empty one. */
class TabDOLCControllerTest {

    /** Company TDD: settings, the three products, vessels V1 (1000 L of VINO), V2 (200 L of MOSTO), V3 empty. */
    @BeforeAll
    static void dati() throws Exception {
        TestEnv.client("TDD", "1", "ITD", "", "TESTER");
        stock("TDD");
    }

    /** Settings, products and stock of a company (shared by the tests of this package). */
    static void stock(String az) throws Exception {
        StringBuilder ini = new StringBuilder();
        for (String kv : new String[] {"GESTIONE_VASCHE=1", "KG_ROUNDUP=0", "WBS_SHOW_LISTE_OPERAZIONI=3", "MEXAL_COLLEGAMENTO=0",
            "MEXAL_COLLEGAMENTO_PRODOTTO_CONF=0", "MEXAL_PRODUZIONE=0", "RICHIESTA_DOCMEXAL_MODIFICA=0", "SIGLA_WBS_MEXAL_SC=SL",
            "SIGLA_WBS_MEXAL_CR=CL", "WBS_MEXAL_LOTTI=1", "SIAN_INVIO_VASI=0", "IMBO_DALAB=0"}) {
            ini.append("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('").append(kv.replace("=", "','"))
                    .append("','").append(az).append("','1');");
        }
        TestEnv.sql(ini + "INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT * FROM (VALUES ('9','L'),('21','L')) AS c"
                + " WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice IN ('9','21'));"
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,cod_committente,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,"
                + "sian_pratiche_eno,sian_classificazione) VALUES ('" + az + "','1','ITD','','VINO','Vino bianco','21','1','1','1'),"
                + "('" + az + "','1','ITD','','MOSTO','Mosto concentrato','9','1','1','1'),('" + az + "','1','ITD','','VINODOLCE','Vino dolce','21','1','1','1');"
                + "INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,cod_committente,codice_vaso,tipo_vaso,descr_vaso,capacita) VALUES "
                + "('" + az + "','1','ITD','','V1','SE','Vasca 1',20),('" + az + "','1','ITD','','V2','SE','Vasca 2',20),('" + az + "','1','ITD','','V3','SE','Vasca 3',20);"
                + "INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_committente,cod_oper,data_oper) VALUES ('" + az + "','1','ITD','','CA',CURDATE() - INTERVAL 1 DAY);"
                + "SET @o=LAST_INSERT_ID();"
                + carico(az, "VINO", "V1", 1000) + carico(az, "MOSTO", "V2", 200));
    }

    static String carico(String az, String prodotto, String vaso, double litri) {
        return "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,cod_committente,tipo_mov,cod_tipo_vino,qta,litri,num_prot_ido,ente_cert,data_ido)"
                + " VALUES (@o,'" + az + "','1','ITD','','C','" + prodotto + "'," + litri + "," + litri + ",'','',NULL);"
                + "INSERT INTO gen_vasi_vinari_mov (azienda,sotto_az,icqrf,cod_committente,id_mov,id_vaso,tipo_mov,cod_oper,cod_tipo_vino,qta_mov)"
                + " SELECT '" + az + "','1','ITD','',LAST_INSERT_ID(),id,'0','CA','" + prodotto + "'," + litri
                + " FROM gen_vasi_vinari_ana WHERE azienda='" + az + "' AND codice_vaso='" + vaso + "';";
    }

    @Test
    void dolcificaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "DOLC").getContent();

        TextField prodotto1 = TestEnv.node(tab, "editText_prodotto1");
        Platform.runLater(() -> prodotto1.setText("V"));
        prodotto(finestra("Prodotto"), "VINO");
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(tab, "editText_titolo_alcol_tot1")).setText("12");
            return null;
        });
        vasca(tab, "Aggiungi1", "V1");
        scrivi(TestEnv.node(tab, "table_vasca1"), "column_qtavascal1", 100.0);

        fire(tab, "Aggiungi2");
        prodotto(finestra("Prodotto"), "MOSTO");
        vasca(null, null, "V2");
        scrivi(TestEnv.node(tab, "table_vasca2"), "column_qtavascal2", 20.0);
        scrivi(TestEnv.node(tab, "table_vasca2"), "column_titoloalcolpot2", "10");

        TextField prodotto3 = TestEnv.node(tab, "editText_prodotto3");
        Platform.runLater(() -> prodotto3.setText("V"));
        prodotto(finestra("Prodotto"), "VINODOLCE");
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(tab, "editText_titolo_alcol_tot3")).setText("11.5");
            return null;
        });
        vasca(tab, "Aggiungi3", "V3");
        scrivi(TestEnv.node(tab, "table_vasca3"), "column_qtavascal3", 120.0);

        fire(tab, "Salva Movimento");
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        aspetta(() -> operazioni.getItems().size() == 3);
        String movimenti = "SELECT b.tipo_mov,b.cod_tipo_vino,b.litri,b.prod_stato,c.codice_vaso,v.qta_mov FROM c_operazioni AS a"
                + " JOIN c_movimenti AS b ON b.id_oper=a.id JOIN gen_vasi_vinari_mov AS v ON v.id_mov=b.id JOIN gen_vasi_vinari_ana AS c ON c.id=v.id_vaso"
                + " WHERE a.azienda='TDD' AND a.cod_oper='DO' ORDER BY b.id";
        assertEquals("[{tipo_mov=S, cod_tipo_vino=VINO, litri=-100.0, prod_stato=B, codice_vaso=V1, qta_mov=-100.0},"
                + " {tipo_mov=S, cod_tipo_vino=MOSTO, litri=-20.0, prod_stato=I1, codice_vaso=V2, qta_mov=-20.0},"
                + " {tipo_mov=C, cod_tipo_vino=VINODOLCE, litri=120.0, prod_stato=F, codice_vaso=V3, qta_mov=120.0}]",
                TestEnv.sql(movimenti).toString());

        // opened again from the list: the same movements, a note added, saved again
        TestEnv.fx(() -> {
            operazioni.getSelectionModel().select(0);
            ((ButtonBase) TestEnv.node(tab, "btn_modifica_movimento")).fire();
            return null;
        });
        TableView<?> vasca3 = TestEnv.node(tab, "table_vasca3");
        aspetta(() -> vasca3.getItems().size() == 1 && ((TableView<?>) TestEnv.node(tab, "table_vasca1")).getItems().size() == 1);
        TestEnv.fx(() -> {
            ((javafx.scene.control.TextArea) TestEnv.node(tab, "note")).setText("dolcificato");
            return null;
        });
        fire(tab, "Salva Movimento");
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDD' AND cod_oper='DO' AND note='dolcificato'").size() == 1);
        assertEquals(1, TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDD' AND cod_oper='DO'").size());
        assertEquals(3, TestEnv.sql(movimenti).size());

        // deleted from the list: the operation goes with its movements
        aspetta(() -> operazioni.getItems().size() == 3);
        Platform.runLater(() -> {
            operazioni.getSelectionModel().select(0);
            ((ButtonBase) TestEnv.node(tab, "btn_cancella_movimento")).fire();
        });
        conferma(finestra("SICUREZZA"), "PROCEDI");
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDD' AND cod_oper='DO'").isEmpty());
        assertEquals("[]", TestEnv.sql(movimenti).toString());
        assertEquals(0, TestEnv.sql("SELECT 1 FROM c_movimenti AS b LEFT JOIN c_operazioni AS a ON a.id=b.id_oper WHERE a.id IS NULL").size());
        aspetta(() -> operazioni.getItems().isEmpty());
    }

    // ---- helpers (the dialogs every operation opens) ----

    /** The window with this title, once it shows (at most 30 s); an error alert fails the test. */
    static Stage finestra(String titolo) throws Exception {
        for (int i = 0; i < 300; i++) {
            Stage s = TestEnv.fx(() -> {
                errore();
                return (Stage) Window.getWindows().stream()
                        .filter(w -> w.isShowing() && w instanceof Stage && titolo.equals(((Stage) w).getTitle())).findFirst().orElse(null);
            });
            if (s != null) {
                TestEnv.fx(() -> {
                    s.getScene().getRoot().applyCss();
                    return null;
                });
                return s;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + titolo);
    }

    /** Fails with the text of an error alert that shows. */
    static void errore() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane && "ERRORE".equals(((Stage) w).getTitle())) {
                throw new AssertionError(((DialogPane) w.getScene().getRoot()).getContentText());
            }
        }
    }

    /** Waits (at most 30 s) until the condition holds; an error alert fails the test. */
    static void aspetta(Callable<Boolean> condizione) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (TestEnv.fx(() -> {
                errore();
                return condizione.call();
            })) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("condition not met");
    }

    /** Fires the button with this text inside root, without waiting (it may open a modal window). */
    static void fire(Node root, String testo) {
        Platform.runLater(() -> bottone(root, testo).fire());
    }

    static ButtonBase bottone(Node n, String testo) {
        if (n instanceof ButtonBase && testo.equals(((ButtonBase) n).getText())) {
            return (ButtonBase) n;
        }
        if (n instanceof Parent) {
            for (Node c : ((Parent) n).getChildrenUnmodifiable()) {
                ButtonBase b = bottone(c, testo);
                if (b != null) {
                    return b;
                }
            }
        }
        if (n instanceof javafx.scene.control.ScrollPane) {
            return bottone(((javafx.scene.control.ScrollPane) n).getContent(), testo);
        }
        return null;
    }

    /** SearchProdotto_2: searches and double-clicks the product with this code. */
    static void prodotto(Stage s, String codice) throws Exception {
        Node root = s.getScene().getRoot();
        TableView<ColumnTableSearchProdotto> t = TestEnv.node(root, "table_art");
        TestEnv.fx(() -> {
            ((ButtonBase) TestEnv.node(root, "btn_search")).fire();
            return null;
        });
        aspetta(() -> t.getItems().stream().anyMatch(p -> codice.equals(p.getColumn_codice())));
        TestEnv.fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(p -> codice.equals(p.getColumn_codice())).findFirst().get());
            Event.fireEvent(t, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
    }

    /** Fires the button (if any), then in SearchVasca_2 ticks the vessel with this code and presses OK. */
    static void vasca(Node root, String testo, String codice) throws Exception {
        if (testo != null) {
            fire(root, testo);
        }
        Node v = finestra("Vasca").getScene().getRoot();
        TableView<ColumnTableSearchVascheGiacenza> t = TestEnv.node(v, "table");
        aspetta(() -> t.getItems().stream().anyMatch(r -> codice.equals(r.getColumn_codice_vaso())));
        TestEnv.fx(() -> {
            t.getItems().stream().filter(r -> codice.equals(r.getColumn_codice_vaso())).findFirst().get().setChecked(true);
            ((ButtonBase) TestEnv.node(v, "btn_ok")).fire();
            return null;
        });
    }

    /** Commits a value into a cell of the table's first row, as the cell editor does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void scrivi(TableView t, String colonna, Object valore) throws Exception {
        aspetta(() -> !t.getItems().isEmpty());
        TestEnv.fx(() -> {
            TableColumn c = (TableColumn) ((List<TableColumn>) t.getColumns()).stream().filter(k -> colonna.equals(k.getId())).findFirst().get();
            Event.fireEvent(c, new TableColumn.CellEditEvent(t, new TablePosition(t, 0, c), TableColumn.editCommitEvent(), valore));
            return null;
        });
    }

    /** A TextInputDialog: types the text and presses OK. */
    static void conferma(Stage s, String testo) throws Exception {
        TestEnv.fx(() -> {
            DialogPane p = (DialogPane) s.getScene().getRoot();
            ((TextField) p.lookup(".text-field")).setText(testo);
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }
}
