package vin.operazioni;

import java.util.concurrent.Callable;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import vin.TestEnv;

/** What the tests of the operation tabs APRT, ARMC, AVLT, BABS share beside Dialoghi: stock data of a company,
 *  the quantities typed into the tab's tables, the operation list's change and delete. */
final class Operazione {

    private Operazione() {
    }

    /** The settings an operation tab reads (vessel management on, no Mexal link) and the client's
     *  globals for company az, register IT9. */
    static void azienda(String az) throws Exception {
        StringBuilder sql = new StringBuilder();
        String[][] ini = {{"GESTIONE_VASCHE", "1"}, {"KG_ROUNDUP", "0"}, {"WBS_SHOW_LISTE_OPERAZIONI", "30"},
            {"MEXAL_COLLEGAMENTO", "0"}, {"MEXAL_COLLEGAMENTO_PRODOTTO_CONF", "0"}, {"MEXAL_PRODUZIONE", "0"},
            {"WBS_MEXAL_LOTTI", "0"}, {"RICHIESTA_DOCMEXAL_MODIFICA", "0"}, {"SIAN_INVIO_VASI", "0"},
            {"SIGLA_WBS_MEXAL_SC", "SC"}, {"SIGLA_WBS_MEXAL_CR", "CR"}};
        for (String[] p : ini) {
            sql.append("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('" + p[0] + "','" + p[1] + "','" + az + "','1');");
        }
        sql.append("INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '1','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='1');");
        TestEnv.sql(sql.toString());
        TestEnv.client(az, "1", "IT9", "", "TESTER");
    }

    /** A product of category cat, physical state 1, with the SIAN data the saves require. */
    static void prodotto(String az, String codice, String cat) throws Exception {
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,"
                + "sian_classificazione,sian_atto_certificato,sian_pratiche_eno,sian_massa_volumica) VALUES ('" + az + "','1','IT9','" + codice + "','Vino " + codice
                + "','" + cat + "','1','1','1','1',1)");
    }

    /** A vessel of capacita hl; with a product, it holds litri of it (loaded by an earlier operation). */
    static void vaso(String az, String codice, double capacita, String prodotto, double litri) throws Exception {
        TestEnv.sql("INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,tipo_vaso,descr_vaso,capacita) VALUES ('"
                + az + "','1','IT9','" + codice + "','S','Vasca " + codice + "'," + capacita + ")");
        if (prodotto != null) {
            TestEnv.sql("SET @v=(SELECT id FROM gen_vasi_vinari_ana WHERE azienda='" + az + "' AND codice_vaso='" + codice + "');"
                    + "INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('" + az + "','1','IT9','CA',CURDATE() - INTERVAL 1 DAY);"
                    + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,num_prot_ido,ente_cert) VALUES "
                    + "(LAST_INSERT_ID(),'" + az + "','1','IT9','C','" + prodotto + "'," + litri + "," + litri + ",'','');"
                    + "INSERT INTO gen_vasi_vinari_mov (azienda,sotto_az,icqrf,id_mov,id_vaso,cod_oper,cod_tipo_vino,qta_mov) VALUES "
                    + "('" + az + "','1','IT9',LAST_INSERT_ID(),@v,'CA','" + prodotto + "'," + litri + ")");
        }
    }

    /** The movements of the company's operations of type oper with their vessel rows, in order. */
    static String movimenti(String az, String oper) throws Exception {
        return TestEnv.query("SELECT m.tipo_mov,m.cod_tipo_vino,m.litri,v.qta_mov,a.codice_vaso FROM c_operazioni o"
                + " JOIN c_movimenti m ON m.id_oper=o.id LEFT JOIN gen_vasi_vinari_mov v ON v.id_mov=m.id LEFT JOIN gen_vasi_vinari_ana a ON a.id=v.id_vaso"
                + " WHERE o.azienda='" + az + "' AND o.cod_oper='" + oper + "' ORDER BY m.id,v.id").toString();
    }

    /** Presses the tab's button with this text. */
    static void premi(Node tab, String testo) throws Exception {
        TestEnv.fx(() -> {
            Dialoghi.bottone(tab, testo).fire();
            return null;
        });
    }

    /** Types value into the cell (row, column) of table and commits it, as the user does: only an
     *  editable table takes it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void cella(Node tab, String table, int row, String column, Object value) throws Exception {
        TableView t = TestEnv.node(tab, table);
        TestEnv.fx(() -> {
            Parent r = t.getScene().getRoot();      // the tab's scene has no window: lay it out here
            r.resize(t.getScene().getWidth(), t.getScene().getHeight());
            r.applyCss();
            r.layout();
            t.edit(row, (TableColumn) t.getColumns().stream().filter(k -> column.equals(((TableColumn) k).getId())).findFirst().get());
            return null;
        });
        TestEnv.fx(() -> {
            ((TableCell) t.lookupAll(".table-cell").stream().filter(c -> ((TableCell) c).isEditing()).findFirst()
                    .orElseThrow(() -> new AssertionError(table + "." + column + " not editable"))).commitEdit(value);
            return null;
        });
    }

    /** Opens the first operation of the tab's list again (modifica Movimentazione) and waits until loaded says it is in the form. */
    static void modifica(Node tab, Callable<Boolean> loaded) throws Exception {
        TestEnv.fx(() -> {
            ((TableView<?>) TestEnv.node(tab, "table_operazioni")).getSelectionModel().select(0);
            return null;
        });
        premi(tab, "modifica Movimentazione");
        Dialoghi.attendi(loaded);
    }

    /** Deletes the first operation of the tab's list (Elimina Movimento, PROCEDI) and waits until the list is empty. */
    static void elimina(Node tab) throws Exception {
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(0);
            return null;
        });
        Dialoghi.procedi(Dialoghi.bottone(tab, "Elimina Movimento"));
        Dialoghi.attendi(() -> lista.getItems().isEmpty());
    }
}
