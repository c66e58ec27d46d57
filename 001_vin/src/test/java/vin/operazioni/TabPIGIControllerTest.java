package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.TabSCZCControllerTest.attendi;
import static vin.operazioni.TabSCZCControllerTest.bottone;
import static vin.operazioni.TabSCZCControllerTest.conferma;
import static vin.operazioni.TabSCZCControllerTest.giacenza;
import static vin.operazioni.TabSCZCControllerTest.impianto;
import static vin.operazioni.TabSCZCControllerTest.prodotto;
import static vin.operazioni.TabSCZCControllerTest.scrivi;
import static vin.operazioni.TabSCZCControllerTest.vasche;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** PIGI from the Operations menu: grapes crushed, the must into a vessel; the vinification report. */
class TabPIGIControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        impianto("TEP");
        prodotto("TEP", "UVA", "1", "1");
        prodotto("TEP", "MOSTOP", "4", "1");
        giacenza("TEP", "UVA", null, 5000);
    }

    @Test
    void registraModificaEliminaPigiatura() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "PIGI").getContent();
        TableView<?> mosto = TestEnv.node(root, "table_vasca4");
        TableView<?> lista = TestEnv.node(root, "table_operazioni");

        scegli(root, "editText_prodotto1", "UVA");
        scegli(root, "editText_prodotto4", "MOSTOP");
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(root, "editText_qta1")).setText("1000");
            return null;
        });
        vasche(TestEnv.opens(() -> bottone(root, "Aggiungi4").fire()), "E2");
        scrivi(mosto, "column_qtavascaL", 0, 700.0);
        TestEnv.fx(() -> {
            bottone(root, "Salva Movimento").fire();
            return null;
        });
        attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{cod_oper=PI, tipo_mov=S, cod_tipo_vino=UVA, litri=-1000.0, codice_vaso=null, qta_mov=null},"
                + " {cod_oper=PI, tipo_mov=C, cod_tipo_vino=MOSTOP, litri=700.0, codice_vaso=E2, qta_mov=700.0}]", righe());

        // the vinification report: a file in the client's temp folder with the operation's rows
        File temp = new File(System.getProperty("user.dir"), "temp");
        temp.mkdirs();
        List<File> prima = List.of(temp.listFiles());
        TestEnv.fx(() -> {
            bottone(root, "Stampa Vinificazione").fire();
            return null;
        });
        attendi(() -> temp.listFiles().length > prima.size());
        File report = Arrays.stream(temp.listFiles()).filter(f -> !prima.contains(f)).findFirst().get();
        List<String> testo = Files.readAllLines(report.toPath());
        List<String> colonne = List.of(testo.stream().filter(r -> r.startsWith("id\t")).findFirst().get().split("\t"));
        assertEquals("[PI UVA -1000, PI MOSTOP 700]", testo.stream().map(r -> r.split("\t", -1)).filter(r -> r.length == colonne.size() && r[colonne.indexOf("cod_oper")].equals("PI"))
                .map(r -> r[colonne.indexOf("cod_oper")] + " " + r[colonne.indexOf("cod_tipo_vino")] + " " + r[colonne.indexOf("qta")]).collect(Collectors.toList()).toString());
        report.delete();

        // opened again from the list: 750 L of must
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            bottone(root, "modifica Movimentazione").fire();
            return null;
        });
        attendi(() -> mosto.getItems().size() == 1);
        scrivi(mosto, "column_qtavascaL", 0, 750.0);
        TestEnv.fx(() -> {
            bottone(root, "Salva Movimento").fire();
            return null;
        });
        attendi(() -> righe().contains("litri=750.0"));
        assertEquals("[{cod_oper=PI, tipo_mov=S, cod_tipo_vino=UVA, litri=-1000.0, codice_vaso=null, qta_mov=null},"
                + " {cod_oper=PI, tipo_mov=C, cod_tipo_vino=MOSTOP, litri=750.0, codice_vaso=E2, qta_mov=750.0}]", righe());

        attendi(() -> lista.getItems().size() == 2);
        conferma(root, lista);
        attendi(() -> righe().equals("[]"));
    }

    /** Types the first letter of the code into the field, picks the product in the dialog that opens. */
    static void scegli(Node root, String campo, String codice) throws Exception {
        Runnable r = TabSCZCControllerTest.prodotto(TestEnv.opens(() -> ((TextField) TestEnv.node(root, campo)).setText(codice.substring(0, 1))), codice);
        TestEnv.fx(() -> {
            r.run();
            return null;
        });
    }

    static String righe() throws Exception {
        return TabSCZCControllerTest.righe("TEP", "PI");
    }
}
