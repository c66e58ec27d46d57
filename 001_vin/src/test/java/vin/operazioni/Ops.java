package vin.operazioni;

import javafx.scene.Node;
import javafx.scene.control.TableView;

import vin.TestEnv;

/** Data and read-backs of the tests of CERT, DENT, DERI, DISA and DIST (their dialogs: Dialoghi). */
final class Ops {

    /** The gen_ini settings the operation tabs read, for company az (vessels managed, documents not asked again). */
    static String settings(String az) {
        String sql = "";
        for (String s : new String[] {"GESTIONE_VASCHE=1", "KG_ROUNDUP=0", "WBS_SHOW_LISTE_OPERAZIONI=30", "WBS_MEXAL_LOTTI=0",
            "RICHIESTA_DOCMEXAL_MODIFICA=0", "SIGLA_WBS_MEXAL_SC=SC", "SIGLA_WBS_MEXAL_CR=CR", "SIAN_INVIO_VASI=0",
            "MEXAL_COLLEGAMENTO=0", "MEXAL_COLLEGAMENTO_PRODOTTO_CONF=0", "MEXAL_PRODUZIONE=0"}) {
            sql += "INSERT INTO gen_ini (azienda,sotto_az,codice,valore) VALUES ('" + az + "','','" + s.replace("=", "','") + "');";
        }
        return sql;
    }

    /** Register az/1/I<az>: categories 1 (L) and 120 (KG), vessels V1 holding 1000 L of prodotto
     *  (loaded yesterday) and V2 empty; the products themselves are the test's. */
    static String cantina(String az, String prodotto) {
        String r = "'" + az + "','1','I" + az + "'";
        return settings(az)
                + "INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '1','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='1');"
                + "INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '120','KG' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='120');"
                + "INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES (" + r + ",'V1','Vasca 1',100), (" + r + ",'V2','Vasca 2',100);"
                + "INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES (" + r + ",'CA',CURDATE() - INTERVAL 1 DAY);"
                + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,qta,litri,prod_stato) VALUES (LAST_INSERT_ID()," + r + ",'C','" + prodotto + "',1000,1000,'F');"
                + "INSERT INTO gen_vasi_vinari_mov (azienda,sotto_az,icqrf,id_mov,id_vaso,cod_oper,cod_tipo_vino,qta_mov)"
                + " SELECT " + r + ",LAST_INSERT_ID(),id,'CA','" + prodotto + "',1000 FROM gen_vasi_vinari_ana WHERE azienda='" + az + "' AND codice_vaso='V1';";
    }

    /** The movements of the operations cod_oper of company az with their vessel rows. */
    static String righe(String az, String cod_oper) throws Exception {
        return TestEnv.sql("SELECT b.tipo_mov,b.prod_stato,b.cod_tipo_vino,b.qta,v.codice_vaso,m.qta_mov FROM c_operazioni AS a JOIN c_movimenti AS b ON b.id_oper=a.id"
                + " LEFT JOIN gen_vasi_vinari_mov AS m ON m.id_mov=b.id LEFT JOIN gen_vasi_vinari_ana AS v ON v.id=m.id_vaso"
                + " WHERE a.azienda='" + az + "' AND a.cod_oper='" + cod_oper + "' ORDER BY b.id").toString();
    }

    /** The Mexal documents linked to company az's operations, and those in the Mexal stand-in with their rows. */
    static String documenti(String az) throws Exception {
        return TestEnv.sql("SELECT tipo_mov,mx_doc_sigla,mx_doc_num FROM c_movimenti_mx WHERE azienda='" + az + "' ORDER BY tipo_mov")
                + " " + TestEnv.sql("SELECT d.sigla,d.numero,r.cod_art,r.qta FROM mx_documenti AS d JOIN mx_documenti_righe AS r ON r.id_doc=d.id"
                + " WHERE d.azienda='" + az + "' ORDER BY d.sigla,r.riga");
    }

    /** Presses the button with this text inside root (on the FX thread). */
    static void premi(Node root, String testo) throws Exception {
        TestEnv.fx(() -> {
            Dialoghi.bottone(root, testo).fire();
            return null;
        });
    }

    /** Selects a row of the tab's list of operations. */
    static void seleziona(Node tab, int riga) throws Exception {
        TableView<?> lista = TestEnv.node(tab, "table_operazioni");
        TestEnv.fx(() -> {
            lista.getSelectionModel().select(riga);
            return null;
        });
    }
}
