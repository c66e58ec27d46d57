package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javafx.scene.Node;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA VASI VINARI from the Stampe menu: every vessel with the stock it holds of the products asked for. */
class StampaSVasiVinariControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        Stampe.registro("TPPV");
        TestEnv.sql("UPDATE gen_tipo_vino_ana SET sian_codice_dop_igp='DOPA' WHERE azienda='TPPV' AND codice='VINOA'");
        TestEnv.sql("UPDATE c_operazioni SET cod_oper='IM' WHERE azienda='TPPV' AND data_oper='" + Stampe.D2 + "'");
    }

    /** On the product picked: its vessel holds it, the other vessel is listed empty; so is its own vessel
     *  on an operation code (IMBO) that did not load it. */
    @Test
    void vasiDelProdotto() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "SVasiVinari").getContent();
        Stampe.prodotto(v, "VINOA");
        List<String> report = Stampe.stampa(v);
        assertEquals("vasi_vinariE.jrxml", report.get(0));
        assertTrue(Stampe.righe(report, "\tV1\t").contains("\tVINOA\tVino A\tPVINOA\t\t\t500\t"), String.join("\n", report));
        assertTrue(Stampe.righe(report, "\tV2\t").contains("\t\t\t\t\t\t0\t"), String.join("\n", report));
        assertEquals("", Stampe.righe(report, "VINOB"));
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(v, "editText_codoper")).setText("IMBO");
            return null;
        });
        report = Stampe.stampa(v);
        assertTrue(Stampe.righe(report, "\tV1\t").contains("\t\t\t\t\t\t0\t"), String.join("\n", report));
    }

    /** Bottled wine only (VINOB, in V2): V1 is listed empty. */
    @Test
    void vasiDelVinoImbottigliato() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "SVasiVinari").getContent();
        Stampe.scegli(v, "chk_imbo");
        List<String> report = Stampe.stampa(v);
        assertTrue(Stampe.righe(report, "\tV2\t").contains("\tVINOB\tVino B\tPVINOB\t\t\t300\t"), String.join("\n", report));
        assertTrue(Stampe.righe(report, "\tV1\t").contains("\t\t\t\t\t\t0\t"), String.join("\n", report));
    }

    /** The chart keeps to the wine type, the start date, the DOP/IGP code and the operation code asked for. */
    @Test
    void graficoFiltrato() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "SVasiVinari").getContent();
        assertEquals("{V1 Vasca=500.0, V2 Vasca=300.0}", grafico(v).toString());
        Stampe.scegli(v, "chk_sfuso");
        assertEquals("{V1 Vasca=500.0}", grafico(v).toString());
        Stampe.scegli(v, "chk_tutto");
        Stampe.data(v, "dtp_dalladata", Stampe.D2);
        assertEquals("{V2 Vasca=300.0}", grafico(v).toString());
        Stampe.data(v, "dtp_dalladata", Stampe.D1);
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(v, "editText_coddopigp")).setText("DOPA");
            return null;
        });
        assertEquals("{V1 Vasca=500.0}", grafico(v).toString());
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(v, "editText_coddopigp")).setText("");
            ((TextField) TestEnv.node(v, "editText_codoper")).setText("IMBO");
            return null;
        });
        assertEquals("{V2 Vasca=300.0}", grafico(v).toString());
    }

    /** Presses Grafico: the bars of the chart (vessel, stock). */
    static Map<String, Number> grafico(Node v) throws Exception {
        return TestEnv.fx(() -> {
            Stampe.bottone(v, "Grafico").fire();
            Map<String, Number> m = new TreeMap<>();
            for (XYChart.Series<String, Number> s : TestEnv.<BarChart<String, Number>>node(v, "bar_chart").getData()) {
                s.getData().forEach(d -> m.put(d.getXValue(), d.getYValue()));
            }
            return m;
        });
    }

    @Test
    void senzaAllaDataNonStampa() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "SVasiVinari").getContent();
        Stampe.data(v, "dtp_alladata", null);
        assertEquals("(Alla Data) Campo obbligatorio", Stampe.rifiutata(v, "(Alla Data) Campo obbligatorio"));
    }
}
