package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableSian;
import vin.TestEnv;

/** CHIUSURA CAMPAGNA WBS (btn_closeg): comparison with SIAN, the SIAN closing, then the WBS closing. */
class ChiusuraWBSControllerTest {

    static final int ANNO = LocalDate.now().getYear();

    /** Register stock of P7 (100, loaded this year) and the SIAN stock (TEST) of P7 (80). */
    @BeforeAll
    static void giacenze() throws Exception {
        TestEnv.sql("INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('TT7','1','IT007','CA',MAKEDATE(YEAR(CURDATE()),60));"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri) VALUES (LAST_INSERT_ID(),'TT7','1','IT007','C','P7',100,100);"
                + " INSERT INTO sian_giacenze (test,azienda,sotto_az,icqrf,data_giacenza,codice,qta) VALUES (1,'TT7','1','IT007',MAKEDATE(YEAR(CURDATE()),60),'P7',80)");
    }

    static void attendi(Callable<Boolean> cond) throws Exception {
        TestEnv.attendi(30, cond);
    }

    static Button bottone(StackPane root, String testo) {
        return (Button) root.lookupAll(".button").stream().filter(b -> testo.equals(((Button) b).getText())).findFirst().get();
    }

    /** In the TEST - REALE dialog (the last child of the screen's StackPane): TEST, then OK. */
    static void test(StackPane root) throws Exception {
        TestEnv.fx(() -> {
            List<Node> n = ClientStartTest.nodes(root.getChildren().get(root.getChildren().size() - 1));
            n.stream().filter(c -> c instanceof ComboBox).map(c -> (ComboBox<?>) c).findFirst().get().getSelectionModel().select(0);
            ((JFXButton) n.stream().filter(c -> c instanceof JFXButton && "OK".equals(((JFXButton) c).getText())).findFirst().get()).fire();
            return null;
        });
    }

    /** Fires the button, gives the password PROCEDI in the dialog it opens. */
    static void procedi(Button b) throws Exception {
        Stage s = TestEnv.opens(b::fire);
        TestEnv.fx(() -> {
            DialogPane p = (DialogPane) s.getScene().getRoot();
            ((TextField) p.lookup(".text-field")).setText("PROCEDI");
            ((Button) p.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

    /** The screen from the register navigator's btn_closeg. */
    static StackPane apri() throws Exception {
        FXMLLoader nav = TestEnv.load("/vin/view/NavigatorICQRF.fxml");
        Tab tab = TestEnv.fx(() -> {
            new Scene(nav.getRoot(), 1400, 900);
            TestEnv.mouse((Node) nav.getNamespace().get("btn_closeg"), MouseEvent.MOUSE_CLICKED);
            ((Parent) nav.getRoot()).applyCss();
            return ((NavigatorICQRFController) nav.getController()).tabs.getSelectionModel().getSelectedItem();
        });
        assertEquals("CHIUSURA CAMPAGNA WBS", tab.getText());
        return (StackPane) tab.getContent();
    }

    /** A closing's answer shown by the screen (SIAN: the registry's code and message), once it shows. */
    static void chiusa(StackPane root, String messaggio) throws Exception {
        attendi(() -> root.getChildren().size() > 1 && ClientStartTest.nodes(root.getChildren().get(root.getChildren().size() - 1)).stream()
                .anyMatch(n -> n instanceof TextArea && ((TextArea) n).getText().equals(messaggio)));
    }

    @Test
    void confrontoEChiusuraCampagna() throws Exception {
        TestEnv.client("TT7", "1", "IT007", "", "TESTER");
        StackPane root = apri();
        // no closing yet: the first campaign, up to 31 July of this year
        assertEquals("01-01-2017|31-07-" + ANNO, TestEnv.fx(() -> ((JFXComboBox<String>) TestEnv.node(root, "cmbx_campagna")).getValue()));

        // comparison with SIAN (TEST) at that date
        TableView<ColumnTableSian> table = TestEnv.node(root, "table");
        List<String> fuoriFx = TestEnv.fuoriFx(table.getItems());
        TestEnv.fx(() -> {
            bottone(root, "Refresh Table").fire();
            return null;
        });
        test(root);
        attendi(() -> !table.getItems().isEmpty());
        assertEquals(List.of(), fuoriFx, "the list is filled on the FX thread");
        assertEquals("P7 P7 80.0 100.0 -20", TestEnv.fx(() -> {
            ColumnTableSian r = table.getItems().get(0);
            return r.getColumn_codsian() + " " + r.getColumn_codwbs() + " " + r.getColumn_giacenzaSian() + " " + r.getColumn_giacenzaWBS() + " " + r.getColumn_differenze();
        }));

        // the WBS closing is refused before the SIAN one
        TestEnv.fx(() -> {
            bottone(root, "Chiudi WBS").fire();
            return null;
        });
        TestEnv.toast("Chiudere prima la campagna SIAN");

        // SIAN closing of the previous campaign (TEST): the registry's answer shown and kept for the period
        procedi(bottone(root, "Chiudi SIAN"));
        test(root);
        chiusa(root, "H65 - Chiusura della campagna precedente registrata");
        assertEquals("[{codice=H65, dadata=" + (ANNO - 1) + "-08-01, adata=" + ANNO + "-07-31}]",
                TestEnv.sql("SELECT codice,CAST(dadata AS CHAR) AS dadata,CAST(adata AS CHAR) AS adata FROM gen_t_chiusuragiacenze WHERE azienda='TT7'").toString());

        // WBS closing: the register stock closed on the server, the campaign recorded
        procedi(bottone(root, "Chiudi WBS"));
        chiusa(root, "Chiusura avvenuta con successo per le date: 01-01-2017/31-07-" + ANNO);
        assertEquals("[{codice=P7, qta=100.0}]", TestEnv.sql("SELECT codice,qta FROM sian_chiusure_wbs WHERE azienda='TT7'").toString());
        assertEquals("[{utente=TESTER, dadata=" + (ANNO - 1) + "-08-01, adata=" + ANNO + "-07-31, prima_chiusura=1}]",
                TestEnv.sql("SELECT utente,CAST(dadata AS CHAR) AS dadata,CAST(adata AS CHAR) AS adata,prima_chiusura FROM gen_t_chiusurewbs WHERE azienda='TT7'").toString());
    }

    /** Company TT8 closed in WBS up to 31 July of last year, closed on SIAN up to 31 July of this year. */
    @Test
    void chiusuraDellaCampagnaDopoLaPrima() throws Exception {
        TestEnv.sql("INSERT INTO gen_t_chiusurewbs (azienda,sotto_az,icqrf,utente,dadata,adata,prima_chiusura) VALUES ('TT8','1','IT008','TESTER','" + (ANNO - 2) + "-08-01','" + (ANNO - 1) + "-07-31',0);"
                + " INSERT INTO gen_t_chiusuragiacenze (codice,azienda,sotto_az,icqrf,dadata,adata) VALUES ('H65','TT8','1','IT008','" + (ANNO - 1) + "-08-01','" + ANNO + "-07-31')");
        TestEnv.client("TT8", "1", "IT008", "", "TESTER");
        StackPane root = apri();
        assertEquals("01-08-" + (ANNO - 1) + "|31-07-" + ANNO, TestEnv.fx(() -> ((JFXComboBox<String>) TestEnv.node(root, "cmbx_campagna")).getValue()));

        procedi(bottone(root, "Chiudi WBS"));
        chiusa(root, "Chiusura avvenuta con successo per le date: 01-08-" + (ANNO - 1) + "/31-07-" + ANNO);
        assertEquals("[{dadata=" + (ANNO - 1) + "-08-01, adata=" + ANNO + "-07-31, prima_chiusura=0}]",
                TestEnv.sql("SELECT CAST(dadata AS CHAR) AS dadata,CAST(adata AS CHAR) AS adata,prima_chiusura FROM gen_t_chiusurewbs WHERE azienda='TT8' AND adata='" + ANNO + "-07-31'").toString());
    }
}
