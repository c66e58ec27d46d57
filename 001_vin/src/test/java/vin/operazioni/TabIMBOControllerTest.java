/*
 * End-to-end test of the IMBO bottling tab: certified VINODOCG is unloaded from vessel V1 and
 * loaded as BOTTIGLIA, with strip stamps taken from a received batch. The fixture puts certificate
 * P1 on the existing stock and records batch AA 1-1000 in movimenti_fascette with sigla FA. The
 * test saves the operation, reopens it and resaves it with a note, then deletes it. Each time it
 * checks the movements, the lot, the label range and the stamp rows, using Dialoghi's statically
 * imported helpers.
 */
package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.aspetta;
import static vin.operazioni.Dialoghi.cella;
import static vin.operazioni.Dialoghi.daLista;
import static vin.operazioni.Dialoghi.fire;
import static vin.operazioni.Dialoghi.procedi;
import static vin.operazioni.Dialoghi.scrivi;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** Bottling (IMBO): a certified wine out of its vessel into bottles, with strip stamps of a batch received. */
class TabIMBOControllerTest {

    /** Company TDI: V1 with 1000 L of VINODOCG (certificate P1), 1000 strip stamps AA 1-1000 for BOTTIGLIA. */
    @BeforeAll
    static void dati() throws Exception {
        // WBS_MEXAL_LOTTI=1 is set for the company; the saved bottle movement has a lot row in
        // c_movimenti_lotti.
        Cantina.azienda("TDI", "", "WBS_MEXAL_LOTTI=1");
        Cantina.prodotto("VINODOCG", "21", "sian_atto_certificato=2");
        // BOTTIGLIA has a nominal volume of 0.75, so 100 bottles match the 75 L unloaded.
        Cantina.prodotto("BOTTIGLIA", "21", "sian_cod_stato_fisico=3", "sian_volume_nominale=0.75");
        Cantina.vasi(20, "V1");
        Cantina.carico("VINODOCG", "V1", 1000);
        // Protocol P1 on the TDI movements matches the batch's num_protocollo and comes back as
        // num_prot_ido on the bottled movement.
        TestEnv.sql("UPDATE c_movimenti SET num_prot_ido='P1',ente_cert='ENTE',data_ido='2022-01-10' WHERE azienda='TDI';"
                + "INSERT INTO movimenti_fascette (azienda,sotto_az,icqrf,cod_committente,codice_prodotto,sigla,data_operazione,num_protocollo,"
                + "ente_cert,data_ido,lotto,id_oper,serie,da_numero,a_numero) VALUES (" + Cantina.registro() + ",'BOTTIGLIA','FA','2022-01-15','P1',"
                + "'ENTE','2022-01-10','',0,'AA',1,1000)");
    }

    @Test
    void imbottigliaModificaElimina() throws Exception {
        Node tab = TestEnv.apri("btn_operazioni", "IMBO").getContent();

        Dialoghi.prodotto(TestEnv.node(tab, "editText_prodotto1"), "VINODOCG");
        ComboBox<?> idoneita = TestEnv.node(tab, "cmb_idoneita1");
        // The suitability combo fills only after the product is chosen; the test waits for its two
        // entries and then picks index 1.
        aspetta(() -> idoneita.getItems().size() == 2);
        TestEnv.fx(() -> {
            idoneita.getSelectionModel().select(1);
            return null;
        });
        Dialoghi.vasche(Dialoghi.bottone(tab, "Add Vaso imb"), "V1");
        // 75 L from V1, that is 100 bottles of 0.75 L.
        cella(tab, "table_1", 0, "column_qtaL1", 75.0);

        // the strip stamps (the button shows with the FASCETTE licence module): 100 bottles, AA 1-100
        Dialoghi.scegliProdotto(TestEnv.opens(Dialoghi.bottone(tab, "btn_fascette")::fire), "BOTTIGLIA");
        // Stamps 1 to 100 of the batch, giving confez=100.0 and a lot quantity of 100 below.
        Dialoghi.fascette("1", "100");
        cella(tab, "table_2", 0, "column_lottolotto2", "L1");

        fire(tab, "Salva Movimento");
        TableView<?> operazioni = TestEnv.node(tab, "table_operazioni");
        aspetta(() -> operazioni.getItems().size() == 2);
        // The unload keeps vessel V1 with -75.0; the bottle load has no vessel, so codice_vaso and
        // qta_mov are null.
        String attesi = "[{tipo_mov=S, cod_tipo_vino=VINODOCG, litri=-75.0, codice_vaso=V1, qta_mov=-75.0},"
                + " {tipo_mov=C, cod_tipo_vino=BOTTIGLIA, litri=75.0, codice_vaso=null, qta_mov=null}]";
        assertEquals(attesi, Cantina.movimenti("IM", Cantina.VASCHE));
        // Inner joins tie the C movement to its lot, its label range and the stamp rows linked to
        // the operation; if any of these is missing, the query returns no row.
        String imbottigliato = "SELECT b.confez,b.num_prot_ido,l.cod_lotto,l.qta,e.serie,e.n_etic_mov_da,e.n_etic_mov_a,f.sigla,f.da_numero,f.a_numero"
                + " FROM c_operazioni AS a JOIN c_movimenti AS b ON b.id_oper=a.id AND b.tipo_mov='C' JOIN c_movimenti_lotti AS l ON l.id_mov=b.id"
                + " JOIN c_movimenti_etic AS e ON e.id_mov=b.id JOIN movimenti_fascette AS f ON f.id_oper=a.id WHERE a.azienda='TDI' AND a.cod_oper='IM'";
        // the lot's labels carry the batch the strip stamps come from (AA 1-1000), the operation uses 1-100 of it
        String bottiglie = "[{confez=100.0, num_prot_ido=P1, cod_lotto=L1, qta=100.0, serie=AA, n_etic_mov_da=1, n_etic_mov_a=1000, sigla=IM, da_numero=1, a_numero=100}]";
        assertEquals(bottiglie, TestEnv.sql(imbottigliato).toString());

        // opened again from the list, a note added and saved: the same rows
        List<String> fuoriFx1 = TestEnv.fuoriFx(((TableView<?>) TestEnv.node(tab, "table_1")).getItems());
        List<String> fuoriFx2 = TestEnv.fuoriFx(((TableView<?>) TestEnv.node(tab, "table_2")).getItems());
        daLista(tab, "btn_modifica_movimento");
        aspetta(() -> ((TableView<?>) TestEnv.node(tab, "table_2")).getItems().size() == 1
                && "VINODOCG".equals(((TextField) TestEnv.node(tab, "editText_prodotto1")).getText()));
        assertEquals(List.of(), fuoriFx1, "the vessel list is filled on the FX thread");
        assertEquals(List.of(), fuoriFx2, "the bottle list is filled on the FX thread");
        scrivi(tab, "note", "imbottigliato");
        fire(tab, "Salva Movimento");
        // The note proves the resave happened; the single IM operation and the unchanged rows show
        // that the resave replaced the earlier save.
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDI' AND cod_oper='IM' AND note='imbottigliato'").size() == 1);
        assertEquals(1, TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDI' AND cod_oper='IM'").size());
        assertEquals(attesi, Cantina.movimenti("IM", Cantina.VASCHE));
        assertEquals(bottiglie, TestEnv.sql(imbottigliato).toString());

        // deleted: the strip stamps used go back to the batch
        daLista(tab, "btn_cancella_movimento");
        procedi();
        aspetta(() -> TestEnv.sql("SELECT 1 FROM c_operazioni WHERE azienda='TDI' AND cod_oper='IM'").isEmpty());
        assertEquals("[]", Cantina.movimenti("IM", Cantina.VASCHE));
        // Only the received batch row FA remains, because the IM row for stamps 1-100 is removed
        // together with the operation.
        assertEquals("[{sigla=FA}]", TestEnv.sql("SELECT sigla FROM movimenti_fascette WHERE azienda='TDI'").toString());
        aspetta(() -> operazioni.getItems().isEmpty());
    }
}
