/*
 * Takes the strip-stamp operations screen through a full life cycle against seeded data. Product,
 * lot and certification are picked through three chained picker windows, then a batch is saved and
 * edited. The stamps available for the certification are checked before and after another movement
 * uses one, and the batch is found again by serie and deleted behind the PROCEDI password dialog.
 * Actions that open another window are posted with Platform.runLater rather than run through
 * TestEnv.fx, so the test thread is not held while that window is open; finestra then finds the
 * window by a node it holds. The helpers attendi, finestra, doppioClic and bottone are also called
 * by StampaMovimentiControllerTest.
 */
package vin.fascette.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belbezo.controller.Accise;
import vin.Class.ColumnTableDispFascette;
import vin.TestEnv;

/** OPERAZIONI FASCETTE: a batch of strip stamps for a certified lot is recorded, changed and deleted. */
class OperazioneFascetteControllerTest {

    /**
     * Reads back every movimenti_fascette row of company TFAS. data_ido is cast to text so the row
     * map shows 2024-01-10 and can be compared as a plain string.
     */
    static final String RIGA = "SELECT sigla,serie,da_numero,a_numero,codice_prodotto,lotto,num_protocollo,ente_cert,CAST(data_ido AS CHAR) AS data_ido"
            + " FROM movimenti_fascette WHERE azienda='TFAS'";

    @BeforeAll
    static void dati() throws Exception {
        // r holds the company, sub-company and register codes, quoted for VALUES lists. Each
        // "KEY=VALUE" becomes one gen_ini row with an empty sotto_az by turning '=' into "','":
        // "KG_ROUNDUP=0" gives ('TFAS','','KG_ROUNDUP','0').
        String r = "'TFAS','1','IFAS'", sql = "";
        for (String s : new String[] {"GESTIONE_VASCHE=0", "KG_ROUNDUP=0", "WBS_SHOW_LISTE_OPERAZIONI=30", "GESTISCI_AUTO_CERT_ETIC=1"}) {
            sql += "INSERT INTO gen_ini (azienda,sotto_az,codice,valore) VALUES ('TFAS','','" + s.replace("=", "','") + "');";
        }
        // The seed chains through LAST_INSERT_ID. The operation's id becomes the movement's
        // id_oper, and that movement's id becomes the lot row's id_mov, so these statements must
        // keep this order within the one call. The movement carries P123, 2024-01-10 and
        // VALORITALIA, which the screen later copies in.
        TestEnv.sql(sql + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,"
                + "sian_atto_certificato) VALUES (" + r + ",'VDOC','Vino DOC','21','2','2');"
                + "INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES (" + r + ",'CA',CURDATE());"
                + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,num_prot_ido,data_ido,ente_cert)"
                + " VALUES (LAST_INSERT_ID()," + r + ",'C','VDOC',750,750,'P123','2024-01-10','VALORITALIA');"
                + "INSERT INTO c_movimenti_lotti (id_mov,azienda,sotto_az,icqrf,cod_lotto,qta) VALUES (LAST_INSERT_ID()," + r + ",'L1',750);");
        TestEnv.client("TFAS", "1", "IFAS", "", "TESTFAS");
    }

    @Test
    void caricaModificaEliminaFascette() throws Exception {
        // Loading the view, placing it in a Scene and styling it happen in one FX task, so lookups
        // by fx:id and by the .button style class work before the test touches it.
        Parent v = TestEnv.fx(() -> {
            Parent p = TestEnv.load("/vin/fascette/view/OperazioneFascette.fxml").getRoot();
            new Scene(p, 1200, 800);
            p.applyCss();
            return p;
        });
        TableView<?> lista = TestEnv.node(v, "table");
        // the product (SearchProdotto_2), then its lot (FinestraCercaLotto) and certification (SearchCertPool)
        TextField prodotto = TestEnv.node(v, "editText_prodotto");
        // The text is posted, not awaited. The window it leads to is then found by finestra
        // through its chk_mexal node.
        Platform.runLater(() -> prodotto.setText("V"));
        Parent w = finestra("chk_mexal");
        TableView<?> art = TestEnv.node(w, "table_art");
        TestEnv.fx(() -> {
            ((Button) TestEnv.node(w, "btn_search")).fire();
            return null;
        });
        attendi(() -> art.getItems().size() == 1);
        // Each double click picks a row and leads to the next picker: the product, then the lot
        // list (found by its btnSeleziona node), then the certification table. The chain ends once
        // editText_numprot shows the seeded P123.
        doppioClic(art, 0);
        ListView<?> lotti = TestEnv.node(finestra("btnSeleziona"), "lista");
        attendi(() -> lotti.getItems().size() == 1);
        doppioClic(lotti, 0);
        TableView<?> cert = TestEnv.node(finestra("editText_searcharticolo"), "table_art");
        attendi(() -> cert.getItems().size() == 1);
        doppioClic(cert, 0);
        attendi(() -> "P123".equals(((TextField) TestEnv.node(v, "editText_numprot")).getText()));
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(v, "editText_serie")).setText("ab");
            ((TextField) TestEnv.node(v, "editText_da")).setText("1");
            ((TextField) TestEnv.node(v, "editText_a")).setText("100");
            // The serie is typed as "ab" but saved as AB. The sigla FA is not typed here and is
            // filled in by the screen.
            bottone(v, "Salva Movimento").fire();
            return null;
        });
        attendi(() -> lista.getItems().size() == 1);
        Accise.quieto(); // the list refresh that follows has ended
        assertEquals("[{sigla=FA, serie=AB, da_numero=1, a_numero=100, codice_prodotto=VDOC, lotto=L1, num_protocollo=P123, ente_cert=VALORITALIA,"
                + " data_ido=2024-01-10}]", TestEnv.query(RIGA).toString());

        // changed: the batch now ends at 200
        TestEnv.fx(() -> {
            // Select, Modifica and Salva run in one FX task, so the save updates the selected row.
            // After a_numero becomes 200, RIGA must still return exactly one row.
            lista.getSelectionModel().select(0);
            bottone(v, "Modifica Movimento").fire();
            ((TextField) TestEnv.node(v, "editText_a")).setText("200");
            bottone(v, "Salva Movimento").fire();
            return null;
        });
        attendi(() -> TestEnv.query(RIGA).toString().contains("a_numero=200"));
        Accise.quieto(); // the list refresh that follows has ended
        assertEquals(1, TestEnv.query(RIGA).size());

        // the stamps available for that certification (FinestraFascetteDisponibili): serie AB, 1 to 200
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(v, "editText_prodotto")).setText("VDOC");
            ((TextField) TestEnv.node(v, "editText_numprot")).setText("P123");
            ((TextField) TestEnv.node(v, "editText_entecert")).setText("VALORITALIA");
            ((javafx.scene.control.DatePicker) TestEnv.node(v, "dtp_dataido")).setValue(java.time.LocalDate.of(2024, 1, 10));
            return null;
        });
        // The availability search uses the product, protocol, body and date just set, which match
        // the saved batch. "AB 1-200 200" is serie, first, last and the count 200 - 1 + 1.
        Platform.runLater(() -> bottone(v, "Cerca Fascette").fire());
        TableView<ColumnTableDispFascette> disp = TestEnv.node(finestra("lista_v"), "table");
        attendi(() -> disp.getItems().size() == 1);
        assertEquals("AB 1-200 200", TestEnv.fx(() -> disp.getItems().get(0).getColumn_serie() + " " + disp.getItems().get(0).getColumn_da()
                + "-" + disp.getItems().get(0).getColumn_a() + " " + disp.getItems().get(0).getColumn_totale()));
        // Double-clicking the range copies its end back into editText_a, which is awaited to read
        // 200.
        doppioClic(disp, 0);
        attendi(() -> "200".equals(((TextField) TestEnv.node(v, "editText_a")).getText()));

        // the last stamp, 200, used (a batch that is not FA): 1 to 199 stay available
        TestEnv.sql("INSERT INTO movimenti_fascette (azienda,sotto_az,icqrf,codice_prodotto,sigla,data_operazione,num_protocollo,ente_cert,data_ido,serie,"
                + "da_numero,a_numero) SELECT azienda,sotto_az,icqrf,codice_prodotto,'SC',data_operazione,num_protocollo,ente_cert,data_ido,serie,200,200"
                + " FROM movimenti_fascette WHERE azienda='TFAS'");
        // The SC row copies the FA batch with da and a both 200, so the range shrinks to 1-199
        // with 199 stamps. The SC row is deleted right after, so later steps see only the FA
        // batch.
        Platform.runLater(() -> bottone(v, "Cerca Fascette").fire());
        Parent resto = finestra("lista_v");
        attendi(() -> !((ListView<?>) TestEnv.node(resto, "lista_v")).getItems().isEmpty());
        assertEquals("[AB 1-199 199]", TestEnv.fx(() -> ((TableView<ColumnTableDispFascette>) TestEnv.node(resto, "table")).getItems().stream()
                .map(f -> f.getColumn_serie() + " " + f.getColumn_da() + "-" + f.getColumn_a() + " " + f.getColumn_totale()).toList().toString()));
        doppioClic(TestEnv.node(resto, "table"), 0);
        TestEnv.sql("DELETE FROM movimenti_fascette WHERE azienda='TFAS' AND sigla='SC'");

        // found again by its serie (SearchButtonFascette) and deleted with the password PROCEDI
        TestEnv.fx(() -> {
            // Nuova Operazione is pressed before the search, and the list is then awaited to hold
            // one row: the batch matched by serie AB.
            bottone(v, "Nuova Operazione").fire();
            return null;
        });
        Platform.runLater(() -> bottone(v, "Ricerca Operazione").fire());
        Parent cerca = finestra("editText_danumero");
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(cerca, "editText_serie")).setText("AB");
            ((Button) TestEnv.node(cerca, "btn_salva")).fire();
            return null;
        });
        attendi(() -> lista.getItems().size() == 1);
        Accise.quieto(); // the list refresh that follows has ended
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        Platform.runLater(() -> bottone(v, "Elimina Movimento").fire());
        // The delete asks for a password in a dialog found by its text-input-dialog style class.
        // The test ends only when both RIGA and the table are empty.
        DialogPane conferma = (DialogPane) finestra("text-input-dialog");
        TestEnv.fx(() -> {
            ((TextField) conferma.lookup(".text-field")).setText("PROCEDI");
            ((Button) conferma.lookupButton(ButtonType.OK)).fire();
            return null;
        });
        attendi(() -> TestEnv.query(RIGA).isEmpty() && lista.getItems().isEmpty());
    }

    /** Waits (at most 30 s) until cond, checked on the FX thread, holds. */
    static void attendi(Callable<Boolean> cond) throws Exception {
        TestEnv.attendi(30, cond);
    }

    /** The root of the window (shown within 30 s) that holds a node with this fx:id or style class. */
    static Parent finestra(String id) throws Exception {
        Parent[] w = new Parent[1];
        // Searches every showing window for a root that holds the name as an fx:id (#) or as a
        // style class (.), so both FXML windows and styled dialogs are found. The first match is
        // taken.
        attendi(() -> (w[0] = Window.getWindows().stream().filter(x -> x.isShowing() && (x.getScene().getRoot().lookup("#" + id) != null
                || x.getScene().getRoot().lookup("." + id) != null)).map(x -> x.getScene().getRoot()).findFirst().orElse(null)) != null);
        TestEnv.fx(() -> {
            // Styling the root builds the skins of its controls, so children such as a dialog's
            // text field or buttons exist for lookups made right after the window appears.
            w[0].applyCss();
            return null;
        });
        return w[0];
    }

    /** Selects row riga of a picker's list or table and double-clicks it, without waiting for the window it may open next. */
    static void doppioClic(Node lista, int riga) throws Exception {
        // The selection is made and awaited first, so the double-click handler already sees the
        // chosen row.
        TestEnv.fx(() -> {
            if (lista instanceof TableView) {
                ((TableView<?>) lista).getSelectionModel().select(riga);
            } else {
                ((ListView<?>) lista).getSelectionModel().select(riga);
            }
            return null;
        });
        // A MOUSE_PRESSED event with click count 2, the primary button and its down flag set. It
        // is posted without waiting because the handler may open a window.
        Platform.runLater(() -> Event.fireEvent(lista, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, false, false, false, null)));
    }

    static Button bottone(Node root, String testo) {
        // Takes the first button whose text equals testo exactly; if there is none, get() throws
        // and the test fails.
        return (Button) root.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).findFirst().get();
    }
}
