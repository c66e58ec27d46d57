/*
 * Checks the conferimenti print screens against one shared data set of two members, their parcels
 * and targets, and three deliveries, inserted once before all tests. Each parameterized case loads
 * one print view from its FXML and sets the filters the case asks for. These can be a member
 * chosen through a picker window, the 2024 period and, for AnaObbiettivi, the colour. It then
 * fires Stampa and compares the sorted report rows that Conf.report returns with the expected
 * string. A second test runs on one Producibilita screen, where each filter must be cleared before
 * the next is set.
 */
package vin.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import vin.Class.CodiceDescrizioneComboBox;
import vin.TestEnv;

/** The twelve prints of the CONFERIMENTI STAMPE menu: each with its filters (member picked in
 *  RicercaConferenti, period 2024), printed through the renderer; the report holds the rows that
 *  match and not the others (member S2, the 2023 delivery). */
class ConfStampeTest {

    /** Company TVV(1), register ITVV: members S1 and S2, a parcel each with its target (OTV1 white DOP,
     *  OTV2 red IGP), deliveries of S1 (1000 kg in 2024, 300 kg in 2023, vineyard VTV1) and S2 (800 kg in 2024, VTV2). */
    @BeforeAll
    static void dati() throws Exception {
        // The statements depend on their order: the f_ana_catastale rows take id_forn from the
        // suppliers inserted just before, f_obb_catastale joins back to both, and f_ana_varieta
        // keys on the parcel id. Reordering them would leave the later SELECTs empty. The 300 kg
        // delivery of S1 in 2023 lies outside the period prints' range, but prints without a
        // period add it, so S1 counts 1000 + 300 = 1300. Colour '1' is inserted only when absent,
        // because the table can already hold it.
        TestEnv.sql("INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,nome,cognome,pers_fisica,tipo) VALUES"
                + " ('TVV','1','S1','Rossi Vini','','','N','F'),('TVV','1','S2','Bianchi Uve','','','N','F');"
                + "INSERT INTO f_ana_fornitore (azienda,sotto_az,icqrf,cod_forn,autofattura,entrokm,mf,tipo_allegato) VALUES"
                + " ('TVV','1','ITVV','S1','true','false','M','A'),('TVV','1','ITVV','S2','false','false','M','A');"
                + "INSERT INTO f_ana_catastale (azienda,sotto_az,icqrf,id_forn,cod_vigna,toponimo,comune,areasigc,anno_impianto,nrpiante)"
                + " SELECT azienda,sotto_az,icqrf,id,IF(cod_forn='S1','VTV1','VTV2'),IF(cod_forn='S1','Colle','Piana'),'Alba',12345,2000,3000 FROM f_ana_fornitore WHERE azienda='TVV';"
                + "INSERT INTO f_obb_catastale (azienda,sotto_az,id_ana_cata,cod_vigna,cod_obb,classificazione,superficie,nr_ceppi)"
                + " SELECT c.azienda,c.sotto_az,c.id,c.cod_vigna,IF(f.cod_forn='S1','OTV1','OTV2'),IF(f.cod_forn='S1','B','C'),1.5,3000"
                + " FROM f_ana_catastale AS c JOIN f_ana_fornitore AS f ON f.id=c.id_forn WHERE c.azienda='TVV';"
                + "INSERT INTO f_ana_varieta (id_catastale,varieta,cod_varieta,kgpianta,nrpiante,superficie)"
                + " SELECT id,'NEB','NEB',2,3000,1.5 FROM f_ana_catastale WHERE azienda='TVV';"
                + "INSERT INTO f_ana_obbiettivi (azienda,sotto_az,icqrf,obbiettivo,colore,classificazione,varieta,kg_ceppo) VALUES"
                + " ('TVV','1','ITVV','OTV1','1','B','NEB',2.5),('TVV','1','ITVV','OTV2','2','C','NEB',3);"
                + "INSERT INTO sian_t_colore (codice,descrizione) SELECT '1','BIANCO' FROM DUAL WHERE NOT EXISTS (SELECT * FROM sian_t_colore WHERE codice='1');"
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,cod_committente,codice,descrizione,sian_colore) VALUES"
                + " ('TVV','1','ITVV','','UVATV1','Uva bianca','1'),('TVV','1','ITVV','','UVATV2','Uva rossa','2');"
                + "INSERT INTO f_movimenti (azienda,sotto_az,icqrf,conferente,data_oper,prodotto,obbiettivo,qta_lordo,tara,qta_netto,numeratore,acc1,vigneto) VALUES"
                + " ('TVV','1','ITVV','S1','2024-09-10','UVATV1','OTV1',1100,100,1000,1,500,'VTV1'),"
                + " ('TVV','1','ITVV','S2','2024-09-11','UVATV2','OTV2',900,100,800,2,400,'VTV2'),"
                + " ('TVV','1','ITVV','S1','2023-09-10','UVATV1','OTV1',350,50,300,3,150,'VTV1')");
        // The screens opened below work on company TVV, sub-company 1, register ITVV, which match
        // the rows just inserted.
        TestEnv.client("TVV", "1", "ITVV", "", "TESTVV");
    }

    /** view, the member's field and how it is picked (typing its first letter, or a button), whether
     *  it has the period, the report columns shown and the rows expected. */
    static Stream<Arguments> stampe() {
        // A null member field skips the picker, and a null button means the member is picked by
        // typing into that field. Each expected string is a sorted list of rows, each row the
        // chosen columns joined by spaces. For example, F2 expects S1 with 1000 under dop_bianche
        // and S2 with 800 under igp_rosse, following the colour and classification given to OTV1
        // and OTV2 in the setup.
        return Stream.of(
                Arguments.of("AnaObbiettivi", null, null, false, "obbiettivo,colore", "[OTV1 BIANCO]"),
                Arguments.of("Socio", "editText_socio", null, false, "codice,cod_obb,varieta_v", "[S1 OTV1 NEB]"),
                Arguments.of("Previsioni", "editText_socio", null, false, "codice_socio,vigna,obb_cod", "[S1 VTV1 OTV1]"),
                Arguments.of("Conferimenti", "editText_conf", null, true, "cod_sogg,prodotto,qta_netto", "[S1 UVATV1 1000]"),
                Arguments.of("Producibilita", null, null, false, "CODICE_CONF,OBBIETTIVO,QTA_CONF", "[S1 OTV1 1300, S2 OTV2 800]"),
                Arguments.of("F2", null, null, true, "codice_socio,dop_bianche,igp_rosse", "[S1 1000 0, S2 0 800]"),
                Arguments.of("SocioObb", "editText_conf", "Cerca", true, "cod_sogg,obb_socio,qta_netto", "[S1 OTV1 1000]"),
                Arguments.of("MontevignetiObb", "editText_conf", "Cerca", false, "cod_forn,cod_obb", "[S1 OTV1]"),
                Arguments.of("Liquidazione", "editText_conferente", "Cerca Conferente", true, "conferente,qta_netto,acc1", "[S1 1000 500]"),
                Arguments.of("LiquidazioneRagrConf", null, null, true, "conferente,acc1", "[S1 500, S2 400]"),
                Arguments.of("ConfTotaleConferentei", "editText_conf", null, true, "cod_sogg,obbiettivo,qta_netto", "[S1 OTV1 1000]"),
                Arguments.of("SocioObbTabella", "editText_conf", null, false, "cod_sogg,cod_obb", "[S1 OTV1]"));
    }

    /**
     * Each case is reported under its view name.
     */
    @ParameterizedTest(name = "{0}")
    @MethodSource("stampe")
    void stampa(String vista, String socio, String cerca, boolean periodo, String colonne, String attese) throws Exception {
        // The view name picks the FXML, e.g. "F2" loads /vin/view/conf/ConfStampaF2.fxml.
        Parent v = Conf.apri("/vin/view/conf/ConfStampa" + vista + ".fxml").getRoot();
        if (socio != null) {
            // The press or the typing runs inside TestEnv.opens, and the Stage it returns is
            // searched below for the picker's table.
            Stage s = TestEnv.opens(() -> {
                if (cerca != null) {
                    Conf.bottone(v, cerca).fire();
                } else {
                    ((TextInputControl) TestEnv.node(v, socio)).setText("S");
                }
            });
            // Chooses the S1 row, then waits until S1 reaches the view's member field, so Stampa
            // is not fired before the filter holds it.
            Conf.scegli(TestEnv.node(s.getScene().getRoot(), "table"), (vin.Class.ColumnTableCodiceDescrizione r) -> r.getColumn_codice().equals("S1"));
            Conf.attendi(() -> Conf.valore(v, socio).equals("S1"));
        }
        TestEnv.fx(() -> {
            // The 2024 period leaves out S1's 2023 delivery, so S1 shows 1000 and not 1300.
            if (periodo) {
                ((DatePicker) TestEnv.node(v, "dtp_dadata")).setValue(LocalDate.of(2024, 1, 1));
                ((DatePicker) TestEnv.node(v, "dtp_adata")).setValue(LocalDate.of(2024, 12, 31));
            }
            if (vista.equals("AnaObbiettivi")) {
                // Choosing the colour with code "1" leaves only OTV1, which gives "[OTV1 BIANCO]".
                // get() throws if no item has that code.
                ComboBox<CodiceDescrizioneComboBox> colore = TestEnv.node(v, "cmbx_colore");
                colore.getSelectionModel().select(colore.getItems().stream().filter(c -> c.getCodice().equals("1")).findFirst().get());
            }
            return null;
        });
        List<String> c = List.of(colonne.split(","));
        // Each report row becomes its chosen columns joined by spaces, after a trailing decimal
        // part made only of zeros is removed: "1000.0" becomes "1000", while "2.5" stays. Rows are
        // sorted so the report's own order does not matter, and the list's toString, e.g. "[S1
        // 500, S2 400]", is compared.
        assertEquals(attese, Conf.report(() -> {
            Conf.bottone(v, "Stampa").fire();
            return null;
        }).stream().map(r -> c.stream().map(k -> r.get(k).replaceAll("\\.0+$", "")).collect(Collectors.joining(" ")))
                .sorted().collect(Collectors.toList()).toString());
    }

    /** Producibilita narrowed by the target chosen, then by the vineyard, then by the member picked. */
    @Test
    void producibilitaFiltrata() throws Exception {
        // Every step below works on the same screen, so a filter stays in force until it is
        // cleared.
        Parent v = Conf.apri("/vin/view/conf/ConfStampaProducibilita.fxml").getRoot();
        ComboBox<String> obb = TestEnv.node(v, "cmbx_riclassificazioneobb");
        TestEnv.fx(() -> {
            // Target OTV2 belongs only to S2's parcel, which leaves its 800 kg.
            obb.getSelectionModel().select("OTV2");
            return null;
        });
        assertEquals("[S2 OTV2 800]", producibilita(v));
        TestEnv.fx(() -> {
            // Selecting "" clears the target before vineyard VTV1 is set. S1 then shows both its
            // deliveries, 1000 + 300 = 1300, since this print has no period.
            obb.getSelectionModel().select("");
            ((TextInputControl) TestEnv.node(v, "editText_codvigna")).setText("VTV1");
            return null;
        });
        assertEquals("[S1 OTV1 1300]", producibilita(v));
        // The vineyard is emptied so that only the member filter applies to the next print.
        Conf.testo(v, "editText_codvigna", "");
        Stage s = TestEnv.opens(() -> ((TextInputControl) TestEnv.node(v, "editText_socio")).setText("S"));
        // S2 is chosen this time, so the result must differ from the earlier S1 one.
        Conf.scegli(TestEnv.node(s.getScene().getRoot(), "table"), (vin.Class.ColumnTableCodiceDescrizione r) -> r.getColumn_codice().equals("S2"));
        Conf.attendi(() -> Conf.valore(v, "editText_socio").equals("S2"));
        assertEquals("[S2 OTV2 800]", producibilita(v));
    }

    /**
     * Formats the rows the way stampa does, fixed to Producibilita's three columns.
     */
    private static String producibilita(Parent v) throws Exception {
        return Conf.report(() -> {
            Conf.bottone(v, "Stampa").fire();
            return null;
        }).stream().map(r -> r.get("CODICE_CONF") + " " + r.get("OBBIETTIVO") + " " + r.get("QTA_CONF").replaceAll("\\.0+$", ""))
                .sorted().collect(Collectors.toList()).toString();
    }
}
