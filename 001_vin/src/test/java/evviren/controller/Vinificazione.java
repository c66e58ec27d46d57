package evviren.controller;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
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
import javafx.stage.Window;

import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.TestEnv;

/** Register, settings and read-back of the automatic vinification tests, and how they work its windows. */
final class Vinificazione {

    /** Register az/1/I<az>: settings (free vessels, no Mexal link, the VNF_* parameters: svinatura a day after the
     *  crushing, sfecciatura ten days later, stalks 5%, pomace 15%, lees 5% and 2%), the SIAN categories the chain
     *  uses (grapes and by-products in kg, musts and wines in litres), vessels V1-V3 and a grape product of colour
     *  colore with its variety. */
    static void cantina(String az, int cantineSociali, String uva, String colore) throws Exception {
        String sql = "";
        for (String s : new String[] {"GESTIONE_VASCHE=0", "KG_ROUNDUP=0", "WBS_SHOW_LISTE_OPERAZIONI=30", "SIGLA_WBS_MEXAL_SC=SC",
            "SIGLA_WBS_MEXAL_CR=CR", "VNF_CANTINESOCIALI=" + cantineSociali, "VNF_CREA_ARTICOLI_MEXAL=0"}) {
            // replace turns "KEY=VAL" into 'KEY','VAL'. For example, "KG_ROUNDUP=0" gives
            // ('az','','KG_ROUNDUP','0').
            sql += "INSERT INTO gen_ini (azienda,sotto_az,codice,valore) VALUES ('" + az + "','','" + s.replace("=", "','") + "');";
        }
        for (String c : new String[] {"BIANCO", "ROSSO", "ROSATO"}) {
            for (String s : new String[] {"DATAOPER_PLUS_SVIN=1", "DATAOPER_PLUS_SFEC=10", "PERCRASPI_PIGI=5", "PERCVINACCE_PIGI=15",
                "PERCFECCE_SVIN=5", "PERCVINACCE_SVIN=15", "PERCFECCE_SFEC=2"}) {
                // One setting per colour. For example, DATAOPER_PLUS_SVIN=1 with ROSSO gives code
                // VNF_DATAOPER_PLUS_SVIN_ROSSO, value 1.
                sql += "INSERT INTO gen_ini (azienda,sotto_az,codice,valore) VALUES ('" + az + "','','VNF_" + s.replace("=", "_" + c + "','") + "');";
            }
        }
        for (String c : new String[] {"01=KG", "08=L", "15=KG", "16=KG", "18=KG", "21=L", "23=L", "41=L"}) {
            String[] k = c.split("=");
            // The categories are added only where the code is absent, so reruns and other
            // companies leave existing rows alone.
            sql += "INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '" + k[0] + "','" + k[1] + "' FROM DUAL"
                    + " WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='" + k[0] + "');";
        }
        // The register triple: TVNA gives 'TVNA','1','ITVNA'.
        String r = "'" + az + "','1','I" + az + "'";
        // All statements go in one call. Each vessel holds 2000, above the most any step loads
        // here (950).
        TestEnv.sql(sql + "INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ("
                + r + ",'V1','Vasca 1',2000), (" + r + ",'V2','Vasca 2',2000), (" + r + ",'V3','Vasca 3',2000);"
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_colore,"
                + "sian_varieta,sian_annata) VALUES (" + r + ",'" + uva + "','Uve','01','1','" + colore + "','TREB','2024')");
        TestEnv.client(az, "1", "I" + az, "", "TEST" + az);
    }

    /** Presses the button with this text in v, picks vessel vaso in the SearchVasca_2 window it opens and types kg
     *  in the Qta Kg cell of that vessel's row in table tabella. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void vasca(Parent v, String bottone, String tabella, String vaso, double kg) throws Exception {
        // Fired without waiting, since the vessel search blocks until closed. It is found by its
        // btn_deselezionatutto.
        Platform.runLater(() -> bottone(v, bottone).fire());
        Parent w = finestra("btn_deselezionatutto");
        // riga only sees rendered rows, so wait until the vessel's row has been drawn.
        attendi(() -> riga(w, vaso) != null);
        TestEnv.fx(() -> {
            // A double-click on the row picks the vessel, then OK closes the search.
            Event.fireEvent(riga(w, vaso), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            ((Button) TestEnv.node(w, "btn_ok")).fire();
            return null;
        });
        TableView<ColumnTablePoolCompleta> t = TestEnv.node(v, tabella);
        // Wait until the picked vessel is listed in the screen's table before editing its
        // quantity.
        attendi(() -> t.getItems().stream().anyMatch(x -> vaso.equals(x.getColumn_codiceVasca())));
        TestEnv.fx(() -> {
            int i = t.getItems().indexOf(t.getItems().stream().filter(x -> vaso.equals(x.getColumn_codiceVasca())).findFirst().get());
            TableColumn c = t.getColumns().stream().filter(x -> "Qta Kg".equals(x.getText())).findFirst().get();
            // A commit event on Qta Kg with kg as the new value runs the column's commit handler,
            // as typing the value would.
            Event.fireEvent(c, new TableColumn.CellEditEvent(t, new TablePosition(t, i, c), TableColumn.editCommitEvent(), kg));
            return null;
        });
    }

    static TableRow<?> riga(Parent w, String vaso) {
        // Rows with a null item are empty cells of the table, so they are skipped.
        return (TableRow<?>) w.lookupAll(".table-row-cell").stream().filter(r -> ((TableRow<?>) r).getItem() != null
                && vaso.equals(((ColumnTableSearchVascheGiacenza) ((TableRow<?>) r).getItem()).getColumn_codice_vaso())).findFirst().orElse(null);
    }

    /** Presses Salva of the vinification screen v and confirms with the password PROCEDI. */
    static void salva(Parent v) throws Exception {
        Platform.runLater(() -> bottone(v, "Salva").fire());
        // The confirmation is found by its text-input-dialog style class, whose root is the
        // DialogPane.
        DialogPane conferma = (DialogPane) finestra("text-input-dialog");
        TestEnv.fx(() -> {
            ((TextField) conferma.lookup(".text-field")).setText("PROCEDI");
            ((Button) conferma.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

    /** Company az's operations from the first of cod_oper on: per operation its code and date, then its movements
     *  (kind, SIAN category of the product, quantity and the vessel with its quantity). */
    static String catena(String az, String cod_oper) throws Exception {
        // Every operation from the first cod_oper of the company on, in id order. The left joins
        // keep movements with no vessel. The cast prints the date as 2024-09-10.
        List<Map<String, Object>> righe = TestEnv.query("SELECT a.id,a.cod_oper,CAST(a.data_oper AS CHAR) AS data_oper,b.tipo_mov,p.sian_cat_prodotto,"
                + "b.qta,v.codice_vaso,m.qta_mov FROM c_operazioni AS a JOIN c_movimenti AS b ON b.id_oper=a.id"
                + " LEFT JOIN gen_tipo_vino_ana AS p ON p.codice=b.cod_tipo_vino AND p.azienda=b.azienda AND p.icqrf=b.icqrf"
                + " LEFT JOIN gen_vasi_vinari_mov AS m ON m.id_mov=b.id LEFT JOIN gen_vasi_vinari_ana AS v ON v.id=m.id_vaso"
                + " WHERE a.azienda='" + az + "' AND a.id>=(SELECT MIN(id) FROM c_operazioni WHERE azienda='" + az + "' AND cod_oper='"
                + cod_oper + "') ORDER BY a.id,b.id");
        // TreeMap keeps the operations in id order, where groupingBy's default map would not. A
        // movement adds " S 41 -950.0", plus " V1 -950.0" when it has a vessel.
        return righe.stream().collect(Collectors.groupingBy(x -> x.get("id"), java.util.TreeMap::new, Collectors.toList())).values().stream()
                .map(o -> o.get(0).get("cod_oper") + " " + o.get(0).get("data_oper") + ":" + o.stream().map(x -> " " + x.get("tipo_mov") + " "
                + x.get("sian_cat_prodotto") + " " + x.get("qta") + (x.get("codice_vaso") == null ? "" : " " + x.get("codice_vaso") + " " + x.get("qta_mov")))
                .collect(Collectors.joining(","))).collect(Collectors.joining(" | "));
    }

    /** Waits (at most 30 s) until cond, checked on the FX thread, holds. */
    static void attendi(Callable<Boolean> cond) throws Exception {
        TestEnv.attendi(30, cond);
    }

    /** The root of the window (shown within 30 s) that holds a node with this fx:id or style class. */
    static Parent finestra(String id) throws Exception {
        Parent[] w = new Parent[1];
        // Any showing window counts, not only new ones. The fx:id and the style class are both
        // tried.
        attendi(() -> (w[0] = Window.getWindows().stream().filter(x -> x.isShowing() && (x.getScene().getRoot().lookup("#" + id) != null
                || x.getScene().getRoot().lookup("." + id) != null)).map(x -> x.getScene().getRoot()).findFirst().orElse(null)) != null);
        TestEnv.fx(() -> {
            w[0].applyCss();
            return null;
        });
        return w[0];
    }

    static Button bottone(Node root, String testo) {
        // Matched on exact text. get() throws when no button has it.
        return (Button) root.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).findFirst().get();
    }
}
