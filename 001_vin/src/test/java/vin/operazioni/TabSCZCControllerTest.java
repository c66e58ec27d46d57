package vin.operazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vin.operazioni.Dialoghi.attendi;
import static vin.operazioni.Dialoghi.bottone;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** SCZC from the Operations menu: unload a product from a vessel, load the new one into another, save, change, delete. */
class TabSCZCControllerTest {

    /** Company TEE: MOSTO (1000 L in vessel E1) and VINACCE, no Mexal article. */
    @BeforeAll
    static void dati() throws Exception {
        impianto("TEE");
        anagrafica("TEE", "MOSTO", "4", "1");
        anagrafica("TEE", "VINACCE", "32", "1");
        giacenza("TEE", "MOSTO", "E1", 1000);
    }

    /** Company az (register ITE, committente CE) with vessels tracked and vessels E1..E3 (5000 L);
     *  the client aimed at it. Categories 4, 12, 22, 24, 32 are in litres, 1 in kg. */
    static void impianto(String az) throws Exception {
        TestEnv.client(az, "1", "ITE", "CE", "TESTER");
        String reg = "'" + az + "','1','ITE','CE'";
        String ini = "";
        for (String cv : ("GESTIONE_VASCHE=1 KG_ROUNDUP=0 WBS_SHOW_LISTE_OPERAZIONI=30 MEXAL_COLLEGAMENTO=0 MEXAL_COLLEGAMENTO_PRODOTTO_CONF=0"
                + " MEXAL_PRODUZIONE=0 WBS_MEXAL_LOTTI=0 RICHIESTA_DOCMEXAL_MODIFICA=0 SIAN_INVIO_VASI=0 SIGLA_WBS_MEXAL_SC=SC SIGLA_WBS_MEXAL_CR=CR").split(" ")) {
            ini += (ini.isEmpty() ? "" : ",") + "('" + az + "','" + cv.replace("=", "','") + "')";
        }
        TestEnv.sql("INSERT INTO gen_ini (azienda,codice,valore) VALUES " + ini + ";"
                + "INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT c,u FROM (SELECT '1' AS c,'KG' AS u UNION SELECT '4','L' UNION SELECT '12','L' UNION SELECT '24','L'"
                + " UNION SELECT '22','L' UNION SELECT '32','L') AS v WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria AS k WHERE k.codice=v.c);"
                + "INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,cod_committente,codice_vaso,tipo_vaso,descr_vaso,capacita) VALUES"
                + " (" + reg + ",'E1','VS','Vasca 1',5000),(" + reg + ",'E2','VS','Vasca 2',5000),(" + reg + ",'E3','VS','Vasca 3',5000)");
    }

    /** A product of company az: SIAN category cat, physical state stato, classified, certified, with a practice. */
    static void anagrafica(String az, String codice, String cat, String stato) throws Exception {
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,cod_committente,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,"
                + "sian_classificazione,sian_atto_certificato,sian_pratiche_eno,sian_volume_nominale) VALUES ('" + az + "','1','ITE','CE','" + codice + "','"
                + codice + "','" + cat + "','" + stato + "','1','2','1'," + (stato.equals("1") ? 0 : 0.75) + ")");
    }

    /** Stock: yesterday's load of litri of prodotto into vessel vaso (null: no vessel). */
    static void giacenza(String az, String prodotto, String vaso, double litri) throws Exception {
        String reg = "'" + az + "','1','ITE','CE'";
        TestEnv.sql("INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_committente,cod_oper,data_oper) VALUES (" + reg + ",'CA',CURDATE() - INTERVAL 1 DAY);"
                + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,cod_committente,tipo_mov,cod_tipo_vino,qta,litri,prod_stato)"
                + " VALUES (LAST_INSERT_ID()," + reg + ",'C','" + prodotto + "'," + litri + "," + litri + ",'F');"
                + (vaso == null ? "" : "INSERT INTO gen_vasi_vinari_mov (id_mov,id_vaso,azienda,sotto_az,icqrf,cod_committente,tipo_mov,cod_oper,cod_tipo_vino,qta_mov,flg_invio_sian)"
                + " SELECT LAST_INSERT_ID(),id," + reg + ",'0','CA','" + prodotto + "'," + litri + ",1 FROM gen_vasi_vinari_ana WHERE azienda='" + az + "' AND codice_vaso='" + vaso + "'"));
    }

    @Test
    void registraModificaEliminaScarico() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SCZC").getContent();
        TableView<?> scarico = TestEnv.node(root, "table_vasca1");
        TableView<?> carico = TestEnv.node(root, "table_vasca2");
        TableView<?> lista = TestEnv.node(root, "table_operazioni");

        // unload: MOSTO (picked by Aggiungi1) from E1, 300 L
        Dialoghi.scegliProdotto(TestEnv.opens(bottone(root, "Aggiungi1")::fire), "MOSTO");
        Dialoghi.scegliVasche(Dialoghi.finestra("btn_ok"), "E1");
        scrivi(scarico, "column_qtaL1", 0, 300.0);
        // load: VINACCE into E2, 300 L
        Dialoghi.prodotto(TestEnv.node(root, "editText_prodotto2"), "VINACCE");
        Dialoghi.vasche(bottone(root, "Aggiungi2"), "E2");
        scrivi(carico, "column_qtavascaL2", 0, 300.0);
        salva(root);
        attendi(() -> lista.getItems().size() == 2);
        assertEquals("[{cod_oper=SZ, tipo_mov=S, cod_tipo_vino=MOSTO, litri=-300.0, codice_vaso=E1, qta_mov=-300.0},"
                + " {cod_oper=SZ, tipo_mov=C, cod_tipo_vino=VINACCE, litri=300.0, codice_vaso=E2, qta_mov=300.0}]", righe());

        // opened again from the list: the load becomes 250 L
        apri(root, lista);
        attendi(() -> carico.getItems().size() == 1 && scarico.getItems().size() == 1);
        scrivi(carico, "column_qtavascaL2", 0, 250.0);
        salva(root);
        attendi(() -> righe().contains("litri=250.0"));
        assertEquals("[{cod_oper=SZ, tipo_mov=S, cod_tipo_vino=MOSTO, litri=-300.0, codice_vaso=E1, qta_mov=-300.0},"
                + " {cod_oper=SZ, tipo_mov=C, cod_tipo_vino=VINACCE, litri=250.0, codice_vaso=E2, qta_mov=250.0}]", righe());

        // deleted from the list, confirmed with PROCEDI
        elimina(root, lista);
        attendi(() -> righe().equals("[]"));
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM c_operazioni WHERE azienda='TEE' AND cod_oper='SZ'").toString());
    }

    @Test
    void salvaSenzaProdottoCaricatoRifiutato() throws Exception {
        Node root = TestEnv.apri("btn_operazioni", "SCZC").getContent();
        salva(root);
        assertEquals("#ERR:(Prodotto Carico) Campo bloccante", Dialoghi.avviso().trim());
        assertEquals("[{n=0}]", TestEnv.query("SELECT COUNT(*) AS n FROM c_operazioni WHERE azienda='TEE' AND cod_oper='SZ'").toString());
    }

    static String righe() throws Exception {
        return righe("TEE", "SZ");
    }

    /** The movements of company az's operations of type cod with their vessel movements. */
    static String righe(String az, String cod) throws Exception {
        return TestEnv.query("SELECT o.cod_oper,m.tipo_mov,m.cod_tipo_vino,m.litri,v.codice_vaso,g.qta_mov FROM c_operazioni AS o"
                + " JOIN c_movimenti AS m ON m.id_oper=o.id LEFT JOIN gen_vasi_vinari_mov AS g ON g.id_mov=m.id LEFT JOIN gen_vasi_vinari_ana AS v ON v.id=g.id_vaso"
                + " WHERE o.azienda='" + az + "' AND o.cod_oper='" + cod + "' ORDER BY m.id, g.id").toString();
    }

    static void salva(Node root) throws Exception {
        TestEnv.fx(() -> {
            bottone(root, "Salva Movimento").fire();
            return null;
        });
    }

    /** Opens the first operation of the list again (modifica Movimentazione). */
    static void apri(Node root, TableView<?> lista) throws Exception {
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            bottone(root, "modifica Movimentazione").fire();
            return null;
        });
    }

    /** Deletes the first operation of the list (Elimina Movimento, confirmed with PROCEDI). */
    static void elimina(Node root, TableView<?> lista) throws Exception {
        attendi(() -> !lista.getItems().isEmpty());
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        Dialoghi.procedi(bottone(root, "Elimina Movimento"));
    }

    /** Types value into the cell of column colId, row row (the table's editing cell), and presses Enter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void scrivi(TableView t, String colId, int row, Object value) throws Exception {
        TestEnv.fx(() -> {
            TableColumn col = (TableColumn) t.getColumns().stream().filter(c -> colId.equals(((TableColumn) c).getId())).findFirst().get();
            t.getScene().getRoot().applyCss();
            t.getScene().getRoot().layout();
            t.edit(row, col);
            TextField f = (TextField) t.lookup(".text-field");
            f.setText(value.toString());
            f.fireEvent(new ActionEvent());
            return null;
        });
    }
}
