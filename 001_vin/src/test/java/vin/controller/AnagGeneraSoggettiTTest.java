/*
 * Drives the sent-transmissions screen of the register navigator end to end. It seeds two
 * customers and a vessel, then opens the screen from its toolbar button. It sends both subjects as
 * REALE and the vessel as TEST, each through its add button's dialog and search window. It then
 * checks the send log, the transmitted elements and the screen's own table. Sends finish
 * asynchronously, so each step polls the log before the next one starts.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Parent;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** RICERCA INVII EFFETTUATI from the register toolbar: subjects and a vessel sent to SIAN, then the log. */
class AnagGeneraSoggettiTTest {

    /** Company TSS(1), register ITSS: customers C1, C2 and vessel V1. */
    @BeforeAll
    static void dati() throws Exception {
        // One legal entity (G, VAT number only) and one natural person (F, tax code only), so the
        // search window lists two subjects, ticked below as rows 0 and 1.
        TestEnv.sql("INSERT INTO gen_ana_clifor (azienda,sotto_az,codice,rag_soc,nome,cognome,p_iva,cod_fisc,pers_fisica,indirizzo,cap,"
                + "paese_iso,cod_istat_prov_comume,stato,tipo) VALUES ('TSS','1','C1','Rossi srl','','','IT01','','G','Via A','10100','IT','001','','C'),"
                + "('TSS','1','C2','','Anna','Bianchi','','BNCNNA','F','Via B','10100','IT','001','','C');"
                + " INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,tipo_vaso,descr_vaso,capacita) VALUES ('TSS','1','ITSS','V1','SE','Vasca 1',20)");
        TestEnv.client("TSS", "1", "ITSS", "", "TESTSS");
    }

    /** An add button, the choice in its TEST/REALE dialog, then the rows ticked in the search window
     *  (table tabella) that opens and Seleziona. */
    static void invia(Parent v, String aggiungi, String voce, String tabella, int... righe) throws Exception {
        Registri.premi(v, aggiungi);
        Registri.attendi(() -> !v.lookupAll(".combo-box").isEmpty());
        Barra.scegli(v, voce);
        Stage s = Registri.finestra("Ricerca");
        TableView<?> t = TestEnv.node(s.getScene().getRoot(), tabella);
        // Ticking before the search has loaded would miss rows; the expected count equals the
        // number of indexes passed, 2 subjects or 1 vessel here.
        Registri.attendi(() -> t.getItems().size() == righe.length);
        for (int r : righe) {
            Registri.cella(t, "column_invio", r, true);
        }
        Registri.premi(s.getScene().getRoot(), "Seleziona");
    }

    static String log() throws Exception {
        return TestEnv.query("SELECT operazione,tipo,ninviitot,ninviiok,ninviierrore FROM gen_t_invii WHERE azienda='TSS' ORDER BY id").toString();
    }

    @Test
    void inviaSoggettiEVasoEMostraGliInvii() throws Exception {
        Parent v = Barra.apri("btn_ricercainvii");

        invia(v, "Aggiungi Sogg", "REALE-INSERISCI", "table_art", 0, 1);
        // Waiting here keeps the two log rows in send order, which the id-ordered assertion relies
        // on.
        Registri.attendi(() -> log().contains("ninviiok=2"));
        invia(v, "Aggiungi Vaso", "TEST -INSERISCI", "table_vaso", 0);
        Registri.attendi(() -> log().contains("VasiSiRPV"));

        assertEquals("[{operazione=SoggSiRPV, tipo=REALE, ninviitot=2, ninviiok=2, ninviierrore=0},"
                + " {operazione=VasiSiRPV, tipo=TEST, ninviitot=1, ninviiok=1, ninviierrore=0}]", log());
        // test is 0 for the REALE send and 1 for the TEST one; each subject becomes its own
        // element of the same transmission command.
        assertEquals("[{test=0, comando=SoggSiRPV, tipo=SOGG, codice=C1}, {test=0, comando=SoggSiRPV, tipo=SOGG, codice=C2},"
                + " {test=1, comando=VasiSiRPV, tipo=VASI, codice=V1}]",
                TestEnv.query("SELECT t.test,t.comando,e.tipo,e.codice FROM sian_trasmissioni AS t JOIN sian_elementi AS e ON e.id_trasmissione=t.id"
                        + " WHERE t.azienda='TSS' ORDER BY e.id").toString());

        TableView<?> invii = TestEnv.node(v, "table");
        Registri.attendi(() -> invii.getItems().size() == 2);
    }
}
