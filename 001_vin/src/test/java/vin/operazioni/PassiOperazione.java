package vin.operazioni;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import sk1srv.Sk1Srv;
import vin.Class.ColumnTableSearchProdotto;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.TestEnv;

/** Steps the operation tabs' tests share: the company's settings, products and vessels with stock;
 *  buttons by their text, the product and vessel pickers, a quantity typed in a table cell; save,
 *  reopen and delete from the tab's list; the rows an operation wrote. */
final class PassiOperazione {

    private PassiOperazione() {
    }

    /** Company az (register IF): vessels managed, no Mexal link; the client's globals aimed at it. */
    static void azienda(String az) throws Exception {
        StringBuilder ini = new StringBuilder("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('GESTIONE_VASCHE','1','" + az + "','')");
        for (String k : new String[] {"KG_ROUNDUP", "MEXAL_COLLEGAMENTO", "MEXAL_COLLEGAMENTO_PRODOTTO_CONF", "MEXAL_PRODUZIONE",
                "WBS_MEXAL_LOTTI", "RICHIESTA_DOCMEXAL_MODIFICA", "SIAN_INVIO_VASI"}) {
            ini.append(",('" + k + "','0','" + az + "','')");
        }
        TestEnv.sql(ini + ",('WBS_SHOW_LISTE_OPERAZIONI','3','" + az + "',''),('SIGLA_WBS_MEXAL_SC','SC','" + az + "',''),('SIGLA_WBS_MEXAL_CR','CR','" + az + "','')");
        TestEnv.client(az, "1", "IF", "", "TESTER");
    }

    /** A bulk product of az in category cat (counted in litres), with the SIAN data the saves require. */
    static void anagrafica(String az, String codice, String cat) throws Exception {
        TestEnv.sql("INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '" + cat + "','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='" + cat + "');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_classificazione,"
                + "sian_atto_certificato,sian_pratiche_eno,sian_cod_zona_viticola) VALUES ('" + az + "','1','IF','" + codice + "','Prodotto " + codice + "','" + cat + "','1','1','1','1','1')");
    }

    /** A 50 hl vessel of az holding litri of prodotto (loaded by an operation of 2024-09-01). */
    static void vasca(String az, String codice, double litri, String prodotto) throws Exception {
        TestEnv.sql("INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('" + az + "','1','IF','" + codice + "','Vasca " + codice + "',50)"
                + (litri == 0 ? "" : "; SET @v=LAST_INSERT_ID(); INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('" + az + "','1','IF','CA','2024-09-01');"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,num_prot_ido,ente_cert,qta,litri,prod_stato)"
                + " VALUES (LAST_INSERT_ID(),'" + az + "','1','IF','C','" + prodotto + "','',''," + litri + "," + litri + ",'F');"
                + " INSERT INTO gen_vasi_vinari_mov (azienda,sotto_az,icqrf,id_mov,id_vaso,tipo_mov,cod_oper,cod_tipo_vino,qta_mov)"
                + " VALUES ('" + az + "','1','IF',LAST_INSERT_ID(),@v,'0','CA','" + prodotto + "'," + litri + ")"));
    }

    /** The movements of az's operations of type cod (tipo_mov prod_stato product litres), each with its vessel movements (vessel litres). */
    static String righe(String az, String cod) throws Exception {
        return TestEnv.sql("SELECT CONCAT_WS(' ',b.tipo_mov,b.prod_stato,b.cod_tipo_vino,b.litri,IFNULL(GROUP_CONCAT(v.codice_vaso,' ',c.qta_mov ORDER BY c.id),'-')) AS r"
                + " FROM c_operazioni AS a JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_vasi_vinari_mov AS c ON c.id_mov=b.id"
                + " LEFT JOIN gen_vasi_vinari_ana AS v ON v.id=c.id_vaso WHERE a.azienda='" + az + "' AND a.cod_oper='" + cod + "' GROUP BY b.id ORDER BY b.id")
                .stream().map(r -> r.get("r").toString()).collect(Collectors.joining(", "));
    }

    /** The button with this text inside root. */
    static ButtonBase bottone(Node root, String testo) throws Exception {
        return TestEnv.fx(() -> (ButtonBase) root.lookupAll(".button").stream()
                .filter(b -> testo.equals(((Labeled) b).getText())).findFirst().orElseThrow());
    }

    static void premi(Node root, String testo) throws Exception {
        ButtonBase b = bottone(root, testo);
        TestEnv.fx(() -> {
            b.fire();
            return null;
        });
    }

    /** SearchProdotto_2: runs the search and waits for the product; returns the double click on
     *  its row that picks it and closes the window. */
    static Runnable prodotto(Stage s, String codice) throws Exception {
        Parent r = s.getScene().getRoot();
        TableView<ColumnTableSearchProdotto> t = TestEnv.node(r, "table_art");
        premi(r, ((Labeled) TestEnv.node(r, "btn_search")).getText());
        attendi(() -> t.getItems().stream().anyMatch(p -> codice.equals(p.getColumn_codice())));
        return () -> {
            t.getSelectionModel().select(t.getItems().stream().filter(p -> codice.equals(p.getColumn_codice())).findFirst().get());
            Event.fireEvent(t, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
        };
    }

    /** SearchVasca_2: ticks the vessels and returns the OK that hands them back. */
    static Runnable vasche(Stage s, String... codici) throws Exception {
        Parent r = s.getScene().getRoot();
        TableView<ColumnTableSearchVascheGiacenza> t = TestEnv.node(r, "table");
        ButtonBase ok = TestEnv.node(r, "btn_ok");
        TestEnv.fx(() -> {
            for (String c : codici) {
                t.getItems().stream().filter(v -> c.equals(v.getColumn_codice_vaso())).findFirst().orElseThrow().setChecked(true);
            }
            return null;
        });
        return ok::fire;
    }

    /** The window showing the node with this fx:id, once it opens (a picker opened after a work
     *  window, which TestEnv.opens would return instead). */
    static Stage finestra(String id) throws Exception {
        attendi(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && w.getScene().getRoot().lookup("#" + id) != null));
        return TestEnv.fx(() -> {
            Stage s = (Stage) Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().getRoot().lookup("#" + id) != null).findFirst().get();
            s.getScene().getRoot().applyCss();
            return s;
        });
    }

    /** Types v in the cell of column id at row, as a committed cell edit. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void cella(TableView<?> t, int row, String id, Object v) throws Exception {
        TestEnv.fx(() -> {
            TableColumn c = t.getColumns().stream().filter(k -> id.equals(k.getId())).findFirst().orElseThrow();
            Event.fireEvent(c, new TableColumn.CellEditEvent(t, new TablePosition(t, row, c), TableColumn.editCommitEvent(), v));
            return null;
        });
    }

    /** Presses the print button; returns, of the report the stand-in rendered for it (the newest
     *  Sk1Srv.DIR/<template>_<time>.txt), the rows of operation type cod: product, quantity,
     *  running stock (vinification report columns). The client's download of it into its temp/
     *  folder, absent here, fails: with that folder the client would open the file on the
     *  desktop, whose GTK calls block the JavaFX thread under Xvfb. */
    static String stampa(Node root, String bottone, String template, String cod) throws Exception {
        if (new File("temp").exists()) {
            throw new AssertionError("temp/ exists: the client would open the report on the desktop");
        }
        long prima = System.currentTimeMillis() - 1000;
        ButtonBase b = bottone(root, bottone);
        Platform.runLater(b::fire);
        Callable<File> ultimo = () -> Arrays.stream(Sk1Srv.DIR.listFiles((d, n) -> n.startsWith(template + "_")))
                .filter(x -> x.lastModified() >= prima).max(Comparator.comparing(File::lastModified)).orElse(null);
        attendi(() -> ultimo.call() != null);
        lavoro();
        return Files.readAllLines(ultimo.call().toPath(), Charset.defaultCharset()).stream().map(r -> r.split("\\t", -1))
                .filter(c -> c.length > 18 && c[3].equals(cod)).map(c -> c[6] + " " + c[12] + " " + c[18]).collect(Collectors.joining(", "));
    }

    /** Salva: waits for the background save. */
    static void salva(Node root) throws Exception {
        premi(root, "Salva Movimento");
        lavoro();
    }

    /** Reopens the operation listed first in table_operazioni for changing it. */
    static void riapri(Node root) throws Exception {
        prima(root);
        premi(root, "modifica Movimentazione");
        lavoro();
    }

    /** Deletes the operation listed first (confirmed with PROCEDI); waits until the list is empty. */
    static void elimina(Node root) throws Exception {
        prima(root);
        procedi(TestEnv.opens(bottone(root, "Elimina Movimento")::fire));
        TableView<?> lista = TestEnv.node(root, "table_operazioni");
        attendi(() -> lista.getItems().isEmpty());
        lavoro();
    }

    static void prima(Node root) throws Exception {
        TableView<?> lista = TestEnv.node(root, "table_operazioni");
        fai(() -> lista.getSelectionModel().select(0));
    }

    /** Waits until the work window (WorkIndicatorDialog) has closed; closes an error window the
     *  work left open and fails with its text. */
    static void lavoro() throws Exception {
        attendi(() -> Window.getWindows().stream().noneMatch(w -> w.isShowing() && w.getScene().getRoot().lookup(".progress-indicator") != null));
        String errore = TestEnv.fx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                .findFirst().map(w -> {
                    ((Stage) w).close();
                    return ((DialogPane) w.getScene().getRoot()).getContentText();
                }).orElse(null));
        if (errore != null) {
            throw new AssertionError(errore);
        }
    }

    /** The password window (TextInputDialog) of a delete or a date change: PROCEDI and OK. */
    static void procedi(Stage s) throws Exception {
        TestEnv.fx(() -> {
            DialogPane d = (DialogPane) s.getScene().getRoot();
            ((TextField) d.lookup(".text-field")).setText("PROCEDI");
            ((ButtonBase) d.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

    /** Runs r on the FX thread. */
    static void fai(Runnable r) throws Exception {
        TestEnv.fx(() -> {
            r.run();
            return null;
        });
    }

    /** Waits (at most 30 s) until the condition, checked on the FX thread, holds. */
    static void attendi(Callable<Boolean> condizione) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (TestEnv.fx(condizione)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
