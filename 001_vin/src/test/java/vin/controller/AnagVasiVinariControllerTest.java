/*
 * Exercises the vessel registry tab against the database. It covers adding, editing and deleting
 * vessels, the REALE/TEST SIAN presence check, the printed list, the rejection of a vessel without
 * description, a code change on a vessel with no movements, and the zeroing window that empties a
 * vessel's stock. Settings and the RTS vessel type are seeded once for company TRR. Each test then
 * opens the tab on its own register code (IR1 to IR4), so its rows and counts stay apart from the
 * others'. The helpers apri and vaso open the tab and fill and save the form.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableAzzeramentoVasi;
import vin.Class.ColumnTableGridVasiVinari;
import vin.Class.ColumnTableSearchProdotto;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.TestEnv;

/** ANAGRAFICA VASI VINARI from the navigator's Anagrafiche menu (company TRR, one register per test). */
class AnagVasiVinariControllerTest {

    @BeforeAll
    static void impostazioni() throws Exception {
        // Inserts the RTS type only when absent, so rerunning against the same database keeps one
        // row; vaso depends on it being in the type combo.
        StringBuilder ini = new StringBuilder("INSERT INTO sian_t_tipo_vaso (codice,descrizione) SELECT 'RTS','SERBATOIO RT' FROM DUAL"
                + " WHERE NOT EXISTS (SELECT 1 FROM sian_t_tipo_vaso WHERE codice='RTS');");
        for (String kv : new String[] {"GESTIONE_VASCHE=1", "KG_ROUNDUP=0", "WBS_SHOW_LISTE_OPERAZIONI=3", "MEXAL_COLLEGAMENTO=0",
            "MEXAL_COLLEGAMENTO_PRODOTTO_CONF=0", "MEXAL_PRODUZIONE=0", "SIAN_INVIO_VASI=0"}) {
            // Each KEY=VALUE becomes a values tuple by replacing the equals sign:
            // GESTIONE_VASCHE=1 turns into ('GESTIONE_VASCHE','1','TRR','1'). All seven inserts go
            // to the database as one multi-statement string.
            ini.append("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('").append(kv.replace("=", "','")).append("','TRR','1');");
        }
        TestEnv.sql(ini.toString());
    }

    static Node apri(String icqrf) throws Exception {
        // The tab is opened right after these globals are set, so company, register and user must
        // be in place first.
        TestEnv.client("TRR", "1", icqrf, "", "TESTER");
        Node tab = TestEnv.apri("btn_anagrafiche", "VasiVinari").getContent();
        Registri.attendi(() -> true); // the first listing has loaded
        return tab;
    }

    /** Fills the form (type RTS) and saves. */
    static void vaso(Node tab, String codice, String descrizione, String capacita) throws Exception {
        Registri.scrivi(tab, "editText_codicevaso", codice);
        Registri.scrivi(tab, "editText_descrizione", descrizione);
        Registri.scrivi(tab, "editText_capacita", capacita);
        TestEnv.fx(() -> {
            ComboBox<CodiceDescrizione> c = TestEnv.node(tab, "cmbx_tipovaso");
            // Runs on the FX thread; null entries in the combo list are skipped, and
            // findFirst().get() throws if RTS was not seeded.
            c.getSelectionModel().select(c.getItems().stream().filter(i -> i != null && i.getCodice().equals("RTS")).findFirst().get());
            return null;
        });
        Registri.premi(tab, "Salva");
    }

    @Test
    void aggiungeModificaEliminaStampaEConfrontaColSIAN() throws Exception {
        // VR1 is registered on SIAN (REALE)
        TestEnv.sql("INSERT INTO sian_trasmissioni (test,comando,azienda,sotto_az,icqrf) VALUES (0,'VasiSiRPV','TRR','1','IR1');"
                + "INSERT INTO sian_elementi (id_trasmissione,tipo,codice,dati) VALUES (LAST_INSERT_ID(),'VASI','VR1','{}')");
        Node tab = apri("IR1");
        TableView<ColumnTableGridVasiVinari> t = TestEnv.node(tab, "table_vaso");
        // The code is typed lower-case; the assertion below finds it stored as VR1.
        vaso(tab, "vr1", "Vasca uno", "20");
        Registri.attendi(() -> t.getItems().size() == 1);
        vaso(tab, "VR2", "Vasca due", "30");
        Registri.attendi(() -> t.getItems().size() == 2);
        Registri.seleziona(t, 0);
        Registri.premi(tab, "Modifica");
        // Modifica fills the form from the selected row; the wait keeps the new text from being
        // overwritten by that fill.
        Registri.attendi(() -> "Vasca uno".equals(TestEnv.<TextField>node(tab, "editText_descrizione").getText()));
        Registri.scrivi(tab, "editText_descrizione", "Vasca uno inox");
        Registri.scrivi(tab, "editText_capacita", "25");
        Registri.premi(tab, "Salva");
        Registri.attendi(() -> t.getItems().size() == 2 && t.getItems().get(0).getColumn_descrizione().equals("Vasca uno inox"));
        Registri.seleziona(t, 1);
        Registri.premi(tab, "Elimina");
        // Elimina asks for confirmation first; the row only goes once it is answered.
        Registri.procedi();
        Registri.attendi(() -> t.getItems().size() == 1);
        // Only VR1 remains, with the edited description and capacity; VR2 was row 1 and was
        // deleted.
        assertEquals("[{codice_vaso=VR1, tipo_vaso=RTS, descr_vaso=Vasca uno inox, capacita=25.0}]",
                TestEnv.sql("SELECT codice_vaso,tipo_vaso,descr_vaso,capacita FROM gen_vasi_vinari_ana WHERE azienda='TRR' AND icqrf='IR1'").toString());

        // the SIAN codes: VR1 is there REALE, not TEST
        Registri.premi(tab, "MIPAAFSIAN");
        // VR1 shows as present on SIAN REALE because of the test=0 transmission seeded above; no
        // test=1 row exists, so TEST stays false.
        Registri.attendi(() -> t.getItems().size() == 1 && t.getItems().get(0).getColumn_presenzareale());
        assertEquals(false, t.getItems().get(0).getColumn_presenzatest());

        // the printed list lands in temp/
        List<File> prima = List.of(new File("temp").listFiles());
        Registri.premi(tab, "Stampa");
        File[] nuovo = new File[1];
        // The new file is the one absent from the listing taken before printing; the one-element
        // array carries it out of the lambda.
        Registri.attendi(() -> (nuovo[0] = List.of(new File("temp").listFiles()).stream().filter(f -> !prima.contains(f)).findFirst().orElse(null)) != null);
        String stampa = Files.readString(nuovo[0].toPath());
        // The print starts with the report name and its parameters; the vessel line that follows
        // is tab-separated, with the type's description taken from sian_t_tipo_vaso.
        assertTrue(stampa.startsWith("ana_vasi_vinari.jrxml\nAZIENDA=TRR\nSOTTO_AZ=1\nICQRF=IR1\n"), stampa);
        assertTrue(stampa.contains("VR1\tVasca uno inox\t25\tSERBATOIO RT"), stampa);
    }

    @Test
    void vasoSenzaDescrizioneRifiutato() throws Exception {
        Node tab = apri("IR2");
        vaso(tab, "VR3", "", "10");
        // The warning comes back as text and no row is stored for IR2.
        assertEquals("Campo Descizione obbligatorio", Registri.avviso());
        assertEquals(List.of(), TestEnv.sql("SELECT id FROM gen_vasi_vinari_ana WHERE azienda='TRR' AND icqrf='IR2'"));
    }

    @Test
    void modificaCambiaIlCodiceDiUnVasoVuoto() throws Exception {
        // Seeded without any movement, so the vessel is empty when its code is changed.
        TestEnv.sql("INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,cod_committente,codice_vaso,tipo_vaso,descr_vaso,capacita) VALUES ('TRR','1','IR4','','VC1','RTS','Vasca C',20)");
        Node tab = apri("IR4");
        TableView<ColumnTableGridVasiVinari> t = TestEnv.node(tab, "table_vaso");
        Registri.attendi(() -> t.getItems().size() == 1);
        Registri.seleziona(t, 0);
        Registri.premi(tab, "Modifica");
        Registri.attendi(() -> "VC1".equals(TestEnv.<TextField>node(tab, "editText_codicevaso").getText()));
        Registri.scrivi(tab, "editText_codicevaso", "VC2");
        Registri.premi(tab, "Salva");
        // The form clears after a successful save; that empty code is the signal to read the
        // table.
        Registri.attendi(() -> "".equals(TestEnv.<TextField>node(tab, "editText_codicevaso").getText()));
        assertEquals("[{codice_vaso=VC2}]", TestEnv.sql("SELECT codice_vaso FROM gen_vasi_vinari_ana WHERE azienda='TRR' AND icqrf='IR4'").toString());
    }

    @Test
    void azzeramentoSvuotaIlVaso() throws Exception {
        // product AZ1 (litres), 500 l loaded yesterday in VZ1
        TestEnv.sql("INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT 'RT','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='RT');"
                + "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,cod_committente,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_atto_certificato)"
                + " VALUES ('TRR','1','IR3','','AZ1','Rosso sfuso','RT','1','1');"
                + "INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,cod_committente,codice_vaso,tipo_vaso,descr_vaso,capacita) VALUES ('TRR','1','IR3','','VZ1','RTS','Vasca Z',20);"
                + "INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_committente,cod_oper,data_oper) VALUES ('TRR','1','IR3','','CA',CURDATE() - INTERVAL 1 DAY);"
                + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,cod_committente,tipo_mov,cod_tipo_vino,qta,litri,num_prot_ido,ente_cert)"
                + " VALUES (LAST_INSERT_ID(),'TRR','1','IR3','','C','AZ1',500,500,'','');"
                + "INSERT INTO gen_vasi_vinari_mov (azienda,sotto_az,icqrf,cod_committente,id_mov,id_vaso,tipo_mov,cod_oper,cod_tipo_vino,qta_mov)"
                + " SELECT 'TRR','1','IR3','',LAST_INSERT_ID(),id,'0','CA','AZ1',500 FROM gen_vasi_vinari_ana WHERE azienda='TRR' AND icqrf='IR3'");
        // Stock of VZ1 is 500, from the seeded load movement dated yesterday.
        Node tab = apri("IR3");
        Registri.premi(tab, "Azzeramento");
        Node az = Registri.finestra("AZZERAMENTO").getScene().getRoot();
        Registri.premi(az, "Aggiungi");
        // the product, then the vessel
        Node p = Registri.finestra("Prodotto").getScene().getRoot();
        TableView<ColumnTableSearchProdotto> prodotti = TestEnv.node(p, "table_art");
        // The product search only lists rows once btn_search fires; the test then waits for AZ1 to
        // appear.
        TestEnv.fx(() -> {
            ((ButtonBase) TestEnv.node(p, "btn_search")).fire();
            return null;
        });
        Registri.attendi(() -> prodotti.getItems().stream().anyMatch(r -> r.getColumn_codice().equals("AZ1")));
        // A double click picks AZ1 and opens the vessel window.
        Registri.doppioClic(prodotti, prodotti.getItems().stream().filter(r -> r.getColumn_codice().equals("AZ1")).findFirst().get());
        Node v = Registri.finestra("Vasca").getScene().getRoot();
        TableView<ColumnTableSearchVascheGiacenza> vasi = TestEnv.node(v, "table");
        Registri.attendi(() -> vasi.getItems().stream().anyMatch(r -> r.getColumn_codice_vaso().equals("VZ1")));
        TestEnv.fx(() -> {
            vasi.getItems().stream().filter(r -> r.getColumn_codice_vaso().equals("VZ1")).forEach(r -> r.setChecked(true));
            ((ButtonBase) TestEnv.node(v, "btn_ok")).fire();
            return null;
        });
        // the row proposes the vessel's stock; the quantity recorded empties it
        TableView<ColumnTableAzzeramentoVasi> righe = TestEnv.node(az, "table");
        Registri.attendi(() -> righe.getItems().size() == 1);
        // The new row proposes the vessel's full stock, 500.
        assertEquals("VZ1 AZ1 500.0", TestEnv.fx(() -> righe.getItems().get(0).getColumn_codicevaso() + " "
                + righe.getItems().get(0).getColumn_prodotto() + " " + righe.getItems().get(0).getColumn_qta()));
        // Recording -500 against the 500 in stock brings the balance to 500 + (-500) = 0, checked
        // by the sum at the end.
        Registri.cella(righe, "column_qta", 0, -500.0);
        Registri.premi(az, "Salva");
        Registri.attendi(() -> righe.getItems().isEmpty());
        // Saving writes an unload movement S with operation code AZZERAMENTO, linked to the vessel
        // movement carrying -500.
        assertEquals("[{tipo_mov=S, cod_tipo_vino=AZ1, qta_mov=-500.0, cod_oper=AZZERAMENTO}]",
                TestEnv.sql("SELECT b.tipo_mov,b.cod_tipo_vino,v.qta_mov,v.cod_oper FROM c_operazioni AS a JOIN c_movimenti AS b ON b.id_oper=a.id"
                        + " JOIN gen_vasi_vinari_mov AS v ON v.id_mov=b.id WHERE a.azienda='TRR' AND a.icqrf='IR3' AND a.cod_oper='AZZERAMENTO'").toString());
        assertEquals("[{giacenza=0.0}]", TestEnv.sql("SELECT SUM(qta_mov) AS giacenza FROM gen_vasi_vinari_mov WHERE azienda='TRR' AND icqrf='IR3'").toString());
    }
}
