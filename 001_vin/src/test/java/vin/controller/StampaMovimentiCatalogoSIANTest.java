package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA CONTROLLO PRELIMINARE from the Stampe menu: the SIAN stock downloaded (DownloadVisGiaProdSiRVPV into
 *  catalogo_prodotti_sian) beside the movements of the period, printed with movimenti_catalogo_sian.jrxml. */
class StampaMovimentiCatalogoSIANTest {

    @BeforeAll
    static void dati() throws Exception {
        Stampe.registro("TQQK");
        // on SIAN (TEST) the product VINOA as the register describes it
        TestEnv.sql("INSERT INTO sian_giacenze (test,azienda,sotto_az,icqrf,data_giacenza,codice,qta,sian_cat_prodotto,sian_cod_stato_fisico,"
                + "sian_atto_certificato,sian_annata,sian_massa_volumica,sian_numcertdop) VALUES (1,'TQQK','1','IPP','" + Stampe.D1 + "','VINOA',480,'7','1','2','2020','0','PVINOA')");
    }

    @Test
    void stampaIMovimentiDelPeriodoConLaGiacenzaSian() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "MovimentiCatalogoSIAN").getContent();
        Stampe.data(v, "dtp_dalladata", Stampe.D1);
        Stampe.data(v, "dtp_alladata", Stampe.D1);
        List<String> report = StampeSian.stampa(v, "TEST");
        assertEquals("movimenti_catalogo_sian.jrxml", report.get(0));
        assertEquals(1, report.stream().filter(r -> r.contains("\tVINOA\tVINOA\tVino A\t500\t480\t")).count(), String.join("\n", report));
        assertEquals("", Stampe.righe(report, "VINOB"));
        // filtered by the SIAN operation of the loads
        TestEnv.fx(() -> { TestEnv.<TextField>node(v, "editText_codoper").setText("CASD"); return null; });
        report = StampeSian.stampa(v, "TEST");
        assertEquals(1, report.stream().filter(r -> r.contains("\tVINOA\tVINOA\tVino A\t500\t480\t")).count(), String.join("\n", report));
    }

    /** The lot picked narrows the report to the movements of that lot. */
    @Test
    void filtroLotto() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "MovimentiCatalogoSIAN").getContent();
        Stampe.data(v, "dtp_dalladata", Stampe.D1);
        Stampe.data(v, "dtp_alladata", Stampe.D2);
        TestEnv.fx(() -> { TestEnv.<TextField>node(v, "editText_codlotto").setText("LB"); return null; });
        List<String> report = StampeSian.stampa(v, "TEST");
        assertEquals("", Stampe.righe(report, "VINOA"), String.join("\n", report));
        assertEquals(1, report.stream().filter(r -> r.contains("\tVINOB\tVino B\t300\t")).count(), String.join("\n", report));
    }
}
