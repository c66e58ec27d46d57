/*
 * Sends two customers of company TRS to SIAN through four successive choices of the TEST - REALE
 * dialog. Both are inserted as TEST subjects, C01 is updated, F02 is cancelled, then F02 is
 * inserted as a REALE carrier. invia ticks the rows, confirms the dialog and polls until the
 * company has n transmissions, so one send ends before the next starts. The stored transmissions
 * and the update's JSON are checked, then Fill Table shows which SIAN flags each customer holds.
 * spunta is also used by the addresses test.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableClienti;
import vin.TestEnv;

/** ANAGRAFICA SOGG./TRASP. from the navigator's Anagrafiche menu: the customers of gen_ana_clifor sent to, changed on and cancelled from SIAN. */
class AnagSoggettiTraspTest {

    @Test
    void inviaAggiornaCancellaSuSIAN() throws Exception {
        TestEnv.sql("INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,nome,cognome,p_iva,cod_fisc,pers_fisica,indirizzo,cap,paese_iso,"
                + "cod_istat_prov_comume,stato,tipo,icqrfsogg) VALUES ('TRS','1','C01','Alfa srl','','','IT01234567890','01234567890','N','Via Roma 1','12051','380','004003','IT','C','')"
                + ",('TRS','1','F02','','Mario','Rossi','','RSSMRA70A01A479X','S','Via Asti 2','14100','380','005005','IT','F','')");
        TestEnv.client("TRS", "1", "ICS", "", "TESTER");
        Node tab = TestEnv.apri("btn_anagrafiche", "SoggettiTrasp").getContent();
        TableView<ColumnTableClienti> t = TestEnv.node(tab, "table_art");
        // The screen lists both customers once loaded, and invia relies on exactly two rows.
        Registri.attendi(() -> t.getItems().size() == 2);

        // The n passed to invia counts this company's transmissions, 1 to 4, so each call waits
        // for its own.
        invia(tab, t, "TEST -INSERISCI - SOGG", 1, "C01", "F02");
        invia(tab, t, "TEST -AGGIORNA - SOGG", 2, "C01");
        invia(tab, t, "TEST -CANCELLA - CANCSOGG", 3, "F02");
        invia(tab, t, "REALE-INSERISCI - TRASP", 4, "F02");
        // Ordered by element id, the first send's two elements come first. The cancel carries
        // annulla=1 and CancSoggSiRPV, and the REALE send carries test=0 with tipo TRAS.
        assertEquals("[{test=1, comando=SoggSiRPV, tipo_operazione=I, tipo=SOGG, annulla=0, codice=C01},"
                + " {test=1, comando=SoggSiRPV, tipo_operazione=I, tipo=SOGG, annulla=0, codice=F02},"
                + " {test=1, comando=SoggSiRPV, tipo_operazione=A, tipo=SOGG, annulla=0, codice=C01},"
                + " {test=1, comando=CancSoggSiRPV, tipo_operazione=C, tipo=SOGG, annulla=1, codice=F02},"
                + " {test=0, comando=TrasSiRPV, tipo_operazione=I, tipo=TRAS, annulla=0, codice=F02}]",
                TestEnv.sql("SELECT t.test,t.comando,t.tipo_operazione,e.tipo,e.annulla,e.codice FROM sian_trasmissioni AS t"
                        + " JOIN sian_elementi AS e ON e.id_trasmissione=t.id WHERE t.azienda='TRS' ORDER BY e.id").toString());
        // The update's cuaa is C01's cod_fisc, 01234567890.
        assertEquals("[{cuaa=01234567890, rag_soc=Alfa srl}]", TestEnv.sql("SELECT JSON_VALUE(e.dati,'$.cuaa') AS cuaa,JSON_VALUE(e.dati,'$.rag_soc') AS rag_soc"
                + " FROM sian_elementi AS e JOIN sian_trasmissioni AS t ON t.id=e.id_trasmissione WHERE t.azienda='TRS' AND t.tipo_operazione='A'").toString());

        // what SIAN holds now, beside the customers: C01 a TEST subject, F02 a REALE carrier
        Registri.premi(tab, "Fill Table");
        Registri.attendi(() -> t.getItems().size() == 2 && t.getItems().get(0).getColumn_soggtest());
        // C01 holds only the TEST subject flag. F02, whose TEST subject was cancelled, holds only
        // the REALE carrier flag.
        assertEquals("C01 true false false false, F02 false false false true", TestEnv.fx(() -> String.join(", ", t.getItems().stream()
                .map(r -> r.getColumn_codice() + " " + r.getColumn_soggtest() + " " + r.getColumn_soggreale() + " " + r.getColumn_trasptest()
                + " " + r.getColumn_traspreale()).toList())));

        // ticking the TEST carrier box of C01 sets that flag, not the send one
        spunta(t, "column_trasptest");
        assertEquals("C01 true false", TestEnv.fx(() -> t.getItems().get(0).getColumn_codice() + " " + t.getItems().get(0).getColumn_trasptest()
                + " " + t.getItems().get(0).getColumn_invio()));
    }

    /** Ticks the check box of this column in the table's first row, through its cell. */
    static void spunta(TableView<?> t, String colonna) throws Exception {
        TestEnv.fx(() -> {
            // Sizing and laying out the scene root makes the table build its cells, which
            // lookupAll needs in order to find the row-0 cell of the column.
            Parent r = t.getScene().getRoot();
            r.resize(t.getScene().getWidth(), t.getScene().getHeight());
            r.layout();
            ((CheckBox) t.lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
                    .filter(c -> c.getIndex() == 0 && colonna.equals(c.getTableColumn().getId())).findFirst().get().getGraphic()).fire();
            return null;
        });
    }

    /** Ticks the customers, sends them with this choice of the TEST - REALE dialog and waits until the send is the n-th of the company. */
    @SuppressWarnings("unchecked")
    static void invia(Node tab, TableView<ColumnTableClienti> t, String voce, int n, String... codici) throws Exception {
        // The earlier dialog must be gone, with no combo box left in the tab, before rows are
        // ticked again.
        Registri.attendi(() -> t.getItems().size() == 2 && tab.lookup(".combo-box") == null);
        // Only the first two rows are checked, ticking those whose code is listed.
        for (int i = 0; i < 2; i++) {
            if (List.of(codici).contains(t.getItems().get(i).getColumn_codice())) {
                Registri.cella(t, "column_invio", i, true);
            }
        }
        Registri.premi(tab, "Invia Mipaaf");
        // The dialog's combo box shows that the dialog is open before a choice is selected.
        Registri.attendi(() -> tab.lookup(".combo-box") != null);
        TestEnv.fx(() -> {
            ((ComboBox<String>) tab.lookup(".combo-box")).getSelectionModel().select(voce);
            return null;
        });
        Registri.premi(tab, "OK");
        // Polls every 100 ms, up to 300 times, until the company has at least n transmissions.
        for (int i = 0; i < 300 && TestEnv.sql("SELECT id FROM sian_trasmissioni WHERE azienda='TRS'").size() < n; i++) {
            Thread.sleep(100);
        }
        // The table is awaited again with both rows before the next send or check.
        Registri.attendi(() -> t.getItems().size() == 2);
    }
}
