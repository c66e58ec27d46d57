package vin.operazioni;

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
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.Class.ColumnTableSearchProdotto;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.TestEnv;

/** What the operation tabs' tests share: a company's settings, products and stock, and the dialogs every operation opens. */
final class DialoghiOperazione {

    private DialoghiOperazione() {
    }

    /** The gen_ini settings the operation tabs read, for company az (sub-company 1). */
    static void impostazioni(String az) throws Exception {
        StringBuilder ini = new StringBuilder();
        for (String kv : new String[] {"GESTIONE_VASCHE=1", "KG_ROUNDUP=0", "WBS_SHOW_LISTE_OPERAZIONI=3", "MEXAL_COLLEGAMENTO=0",
            "MEXAL_COLLEGAMENTO_PRODOTTO_CONF=0", "MEXAL_PRODUZIONE=0", "RICHIESTA_DOCMEXAL_MODIFICA=0", "SIGLA_WBS_MEXAL_SC=SL",
            "SIGLA_WBS_MEXAL_CR=CL", "WBS_MEXAL_LOTTI=1", "SIAN_INVIO_VASI=0", "IMBO_DALAB=0"}) {
            ini.append("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('").append(kv.replace("=", "','"))
                    .append("','").append(az).append("','1');");
        }
        TestEnv.sql(ini.toString());
    }

    /** Products "CODE:category" (liquid, with classification, certificate and oenological practice) and the
     *  categories' unit of measure (litres); vessels of 20 hl "V1".."Vn" of register ITD. */
    static void prodottiEVasi(String az, int vasi, String... prodotti) throws Exception {
        StringBuilder sql = new StringBuilder();
        for (String p : prodotti) {
            String[] c = p.split(":");
            sql.append("INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '").append(c[1])
                    .append("','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='").append(c[1]).append("');")
                    .append("INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,cod_committente,codice,descrizione,sian_cat_prodotto,")
                    .append("sian_cod_stato_fisico,sian_pratiche_eno,sian_classificazione,sian_atto_certificato) VALUES ('").append(az).append("','1','ITD','','")
                    .append(c[0]).append("','").append(c[0]).append("','").append(c[1]).append("','1','1','1','1');");
        }
        for (int i = 1; i <= vasi; i++) {
            sql.append("INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,cod_committente,codice_vaso,tipo_vaso,descr_vaso,capacita) VALUES ('")
                    .append(az).append("','1','ITD','','V").append(i).append("','SE','Vasca ").append(i).append("',20);");
        }
        TestEnv.sql(sql.toString());
    }

    /** A load of yesterday: litres of the product in the vessel. */
    static void carico(String az, String prodotto, String vaso, double litri) throws Exception {
        TestEnv.sql("INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_committente,cod_oper,data_oper) VALUES ('" + az + "','1','ITD','','CA',CURDATE() - INTERVAL 1 DAY);"
                + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,cod_committente,tipo_mov,cod_tipo_vino,qta,litri,num_prot_ido,ente_cert)"
                + " VALUES (LAST_INSERT_ID(),'" + az + "','1','ITD','','C','" + prodotto + "'," + litri + "," + litri + ",'','');"
                + "INSERT INTO gen_vasi_vinari_mov (azienda,sotto_az,icqrf,cod_committente,id_mov,id_vaso,tipo_mov,cod_oper,cod_tipo_vino,qta_mov)"
                + " SELECT '" + az + "','1','ITD','',LAST_INSERT_ID(),id,'0','CA','" + prodotto + "'," + litri
                + " FROM gen_vasi_vinari_ana WHERE azienda='" + az + "' AND codice_vaso='" + vaso + "'");
    }

    /** The movements of the company's operations of this type: movement, product, litres, vessel. */
    static List<java.util.Map<String, Object>> movimenti(String az, String cod_oper) throws Exception {
        return TestEnv.sql("SELECT b.tipo_mov,b.cod_tipo_vino,b.litri,c.codice_vaso,v.qta_mov FROM c_operazioni AS a"
                + " JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_vasi_vinari_mov AS v ON v.id_mov=b.id"
                + " LEFT JOIN gen_vasi_vinari_ana AS c ON c.id=v.id_vaso WHERE a.azienda='" + az + "' AND a.cod_oper='" + cod_oper + "' ORDER BY b.id,v.id");
    }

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

    /** Waits (at most 30 s) until the condition holds and no work indicator (WorkIndicatorDialog)
     *  shows; an error alert fails the test. */
    static void aspetta(Callable<Boolean> condizione) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (TestEnv.fx(() -> {
                errore();
                return condizione.call() && Window.getWindows().stream().noneMatch(w -> w.isShowing() && w.getScene() != null
                        && w.getScene().getRoot().lookup(".progress-indicator") != null);
            })) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("condition not met");
    }

    /** Fires the button with this text (or fx:id) inside root, without waiting (it may open a modal window). */
    static void fire(Node root, String testo) {
        Platform.runLater(() -> bottone(root, testo).fire());
    }

    static ButtonBase bottone(Node n, String testo) {
        if (n instanceof ButtonBase && (testo.equals(((ButtonBase) n).getText()) || testo.equals(n.getId()))) {
            return (ButtonBase) n;
        }
        for (Node c : n instanceof ScrollPane ? List.of(((ScrollPane) n).getContent())
                : n instanceof Parent ? ((Parent) n).getChildrenUnmodifiable() : List.<Node>of()) {
            ButtonBase b = bottone(c, testo);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Types text into the text field (or area) with this fx:id, without waiting (a product field opens SearchProdotto_2). */
    static void scrivi(Node root, String id, String testo) {
        Platform.runLater(() -> ((TextInputControl) TestEnv.node(root, id)).setText(testo));
    }

    /** SearchProdotto_2 (title "Prodotto"): searches and double-clicks the product with this code. */
    static void prodotto(String codice) throws Exception {
        Node root = finestra("Prodotto").getScene().getRoot();
        TableView<ColumnTableSearchProdotto> t = TestEnv.node(root, "table_art");
        TestEnv.fx(() -> {
            ((ButtonBase) TestEnv.node(root, "btn_search")).fire();
            return null;
        });
        aspetta(() -> t.getItems().stream().anyMatch(p -> codice.equals(p.getColumn_codice())));
        doppioClick(t, t.getItems().stream().filter(p -> codice.equals(p.getColumn_codice())).findFirst().get());
    }

    /** Selects the row and double-clicks the table (the pickers choose on a double press). */
    static <T> void doppioClick(TableView<T> t, T riga) throws Exception {
        TestEnv.fx(() -> {
            t.getSelectionModel().select(riga);
            Event.fireEvent(t, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
    }

    /** SearchVasca_2 (title "Vasca"): ticks the vessels with these codes and presses OK. */
    static void vasca(String... codici) throws Exception {
        Node v = finestra("Vasca").getScene().getRoot();
        TableView<ColumnTableSearchVascheGiacenza> t = TestEnv.node(v, "table");
        List<String> c = List.of(codici);
        aspetta(() -> t.getItems().stream().filter(r -> c.contains(r.getColumn_codice_vaso())).count() == c.size());
        TestEnv.fx(() -> {
            t.getItems().stream().filter(r -> c.contains(r.getColumn_codice_vaso())).forEach(r -> r.setChecked(true));
            ((ButtonBase) TestEnv.node(v, "btn_ok")).fire();
            return null;
        });
    }

    /** Commits a value into a cell of the table's row, as the cell editor does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void cella(Node root, String tabella, int riga, String colonna, Object valore) throws Exception {
        TableView t = TestEnv.node(root, tabella);
        aspetta(() -> t.getItems().size() > riga);
        TestEnv.fx(() -> {
            TableColumn c = (TableColumn) ((List<TableColumn>) t.getColumns()).stream().filter(k -> colonna.equals(k.getId())).findFirst().get();
            Event.fireEvent(c, new TableColumn.CellEditEvent(t, new TablePosition(t, riga, c), TableColumn.editCommitEvent(), valore));
            return null;
        });
    }

    /** Selects the first row of the operations list and fires the button (without waiting). */
    static void daLista(Node tab, String bottone) throws Exception {
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        aspetta(() -> !operazioni.getItems().isEmpty());
        Platform.runLater(() -> {
            operazioni.getSelectionModel().select(0);
            bottone(tab, bottone).fire();
        });
    }

    /** The delete confirmation (TextInputDialog "SICUREZZA"): types PROCEDI and presses OK. */
    static void procedi() throws Exception {
        Stage s = finestra("SICUREZZA");
        TestEnv.fx(() -> {
            DialogPane p = (DialogPane) s.getScene().getRoot();
            ((TextField) p.lookup(".text-field")).setText("PROCEDI");
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }
}
