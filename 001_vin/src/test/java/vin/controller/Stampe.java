package vin.controller;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.Class.ColumnTableSearchProdotto;
import vin.TestEnv;

/** The register the print screens' tests print from (Stampe menu), and how they work a screen. */
final class Stampe {

    /** The days of the two operations. */
    static final LocalDate D1 = LocalDate.of(2024, 9, 10), D2 = LocalDate.of(2024, 10, 10);

    /** Company az, sub-company 1, register IPP: VINOA (bulk, category 7, certified, vintage 2020) loaded 500 L
     *  into vessel V1 with lot LA on D1, VINOB (bottled, category 8) 300 L into vessel V2 with lot LB on D2. */
    static void registro(String az) throws Exception {
        // A single multi-statement string; the @v / @m variables and LAST_INSERT_ID in operazione
        // only work if all statements run on one connection.
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,"
                + "sian_atto_certificato,sian_annata) VALUES ('" + az + "','1','IPP','VINOA','Vino A','7','1','2','2020'),"
                + "('" + az + "','1','IPP','VINOB','Vino B','8','2','','2021');"
                + operazione(az, D1, "VINOA", 500, "V1", "LA") + operazione(az, D2, "VINOB", 300, "V2", "LB"));
        TestEnv.client(az, "1", "IPP", "", "TEST" + az);
    }

    static String operazione(String az, LocalDate d, String prodotto, int litri, String vaso, String lotto) {
        String r = "'" + az + "','1','IPP'";
        return "INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES (" + r + ",'" + vaso + "','Vasca',1000);"
                + " SET @v=LAST_INSERT_ID();"
                + " INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES (" + r + ",'CA','" + d + "');"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,confez,volume,num_prot_ido,ente_cert)"
                + " VALUES (LAST_INSERT_ID()," + r + ",'C','" + prodotto + "'," + litri + "," + litri + ",0,1,'P" + prodotto + "','');"
                + " SET @m=LAST_INSERT_ID();"
                + " INSERT INTO c_movimenti_lotti (id_mov,azienda,sotto_az,icqrf,cod_lotto,qta) VALUES (@m," + r + ",'" + lotto + "'," + litri + ");"
                + " INSERT INTO gen_vasi_vinari_mov (id_mov,id_vaso,azienda,sotto_az,icqrf,cod_oper,cod_tipo_vino,qta_mov)"
                + " VALUES (@m,@v," + r + ",'CA','" + prodotto + "'," + litri + ");";
    }

    /** Waits (at most 30 s) until cond, checked on the FX thread, holds. */
    static void attendi(Callable<Boolean> cond) throws Exception {
        TestEnv.attendi(30, cond);
    }

    /** Types the first letter of codice into the product field and picks codice in the SearchProdottoPool window. */
    static void prodotto(Node v, String codice) throws Exception {
        TextField campo = TestEnv.node(v, "editText_prodotto");
        // Typing one letter opens the picker; opens returns that stage.
        Stage s = TestEnv.opens(() -> campo.setText(codice.substring(0, 1)));
        TableView<ColumnTableSearchProdotto> t = TestEnv.node(s.getScene().getRoot(), "table_art");
        // The picker fills its table later; without this wait, findFirst().get() below would
        // throw.
        attendi(() -> t.getItems().stream().anyMatch(r -> codice.equals(r.getColumn_codice())));
        TestEnv.fx(() -> {
            t.getSelectionModel().select(t.getItems().stream().filter(r -> codice.equals(r.getColumn_codice())).findFirst().get());
            // Fired in the same FX task as the selection, so the double click sees the row already
            // selected.
            doppioClic(t);
            return null;
        });
        // The pick is done once the full code is written back into the field.
        attendi(() -> codice.equals(campo.getText()));
    }

    /** A double click (primary button) on a picker's table. */
    static void doppioClic(Node n) {
        // A single MOUSE_PRESSED with click count 2 and the primary button down stands for the
        // double click; no released or clicked event follows.
        Event.fireEvent(n, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    /** Sets a date picker (fx:id id) of the screen; null empties it. */
    static void data(Node v, String id, LocalDate d) throws Exception {
        TestEnv.fx(() -> {
            ((DatePicker) TestEnv.node(v, id)).setValue(d);
            return null;
        });
    }

    /** Selects a radio button (fx:id id) of the screen. */
    static void scegli(Node v, String id) throws Exception {
        TestEnv.fx(() -> {
            ((ToggleButton) TestEnv.node(v, id)).setSelected(true);
            return null;
        });
    }

    /** Presses the screen's Stampa and returns the lines of the report that lands in temp/. */
    static List<String> stampa(Node v) throws Exception {
        File temp = new File("temp");
        // temp/ must exist, or listFiles gives null. Files already there are left out, so an older
        // report is never taken for this one.
        List<File> prima = Arrays.asList(temp.listFiles());
        TestEnv.fx(() -> {
            bottone(v, "Stampa").fire();
            return null;
        });
        File[] f = new File[1];
        // Takes the first new report* file that is whole, polled until one appears.
        attendi(() -> (f[0] = Arrays.stream(temp.listFiles()).filter(x -> !prima.contains(x) && x.getName().startsWith("report")
                && completo(x)).findFirst().orElse(null)) != null);
        return Files.readAllLines(f[0].toPath());
    }

    /** A report file is whole once its last page has ended (a blank line). */
    static boolean completo(File f) {
        try {
            // A file still being written fails the check and is polled again; a read error counts
            // as not yet whole.
            return Files.readString(f.toPath()).endsWith("\n\n");
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The button with this text in the screen. */
    static Button bottone(Node v, String testo) {
        // The first button whose text matches exactly; throws if there is none.
        return (Button) v.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).findFirst().get();
    }

    /** Presses Stampa on a filter the screen refuses: returns the message it shows; no report reaches temp/. */
    static String rifiutata(Node v, String messaggio) throws Exception {
        // Counts temp/ before the press, to tell afterwards whether a report appeared.
        int prima = new File("temp").list().length;
        List<Window> aperte = TestEnv.fx(() -> {
            // Windows already open are copied first, so only a window that opens after the press
            // counts as the message.
            List<Window> w = List.copyOf(Window.getWindows());
            bottone(v, "Stampa").fire();
            return w;
        });
        attendi(() -> Window.getWindows().stream().anyMatch(w -> !aperte.contains(w) && w.isShowing() && w.getScene().getRoot().lookupAll(".label").stream()
                .anyMatch(l -> messaggio.equals(((Label) l).getText()))));
        // Gives a print that went ahead despite the message time to write its file before
        // counting.
        Thread.sleep(500);
        // On a new file it returns "report printed", so the caller's assertEquals fails.
        return new File("temp").list().length == prima ? messaggio : "report printed";
    }

    /** The report's lines that hold testo, joined by " | ". */
    static String righe(List<String> report, String testo) {
        return report.stream().filter(r -> r.contains(testo)).collect(Collectors.joining(" | "));
    }
}
