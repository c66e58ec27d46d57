package vin.operazioni;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import vin.TestEnv;
import vin.controller.FXMLDocumentController;

/** The data the operation screens' tests stand on (their dialogs: Dialoghi). azienda opens a company
 *  of the test's own (register I&lt;company&gt;, sub-company 1) with the settings the tabs read and aims
 *  the client at it; the other methods write and read the rows of that company, the one the client
 *  is aimed at. All tests share one database: a test keeps to its own company, and the SIAN
 *  product categories (a code table every test reads) carry one unit each, seeded here for all. */
final class Cantina {

    /** The SIAN product categories the tests use, each with its one unit of measure: 1 (grapes), 107
     *  (an acid), 15 (a by-product of the vinification), 120 (a chloride) and 123 (lees) in kg; 113 (an alcohol) and the rest (wines, musts
     *  and the like) in litres. */
    static final String[][] CATEGORIE = {{"1", "KG"}, {"4", "L"}, {"7", "L"}, {"8", "L"}, {"9", "L"}, {"10", "L"}, {"11", "L"},
        {"12", "L"}, {"15", "KG"}, {"21", "L"}, {"22", "L"}, {"24", "L"}, {"27", "L"}, {"28", "L"}, {"29", "L"}, {"32", "L"},
        {"35", "L"}, {"107", "KG"}, {"113", "L"}, {"120", "KG"}, {"123", "KG"}};

    /** The settings (gen_ini) of a company, as the program writes them for a new one, vessels managed, no Mexal link. */
    static final String IMPOSTAZIONI = "GESTIONE_VASCHE=1 KG_ROUNDUP=0 WBS_SHOW_LISTE_OPERAZIONI=3 MEXAL_COLLEGAMENTO=0"
            + " MEXAL_COLLEGAMENTO_PRODOTTO_CONF=0 MEXAL_PRODUZIONE=0 WBS_MEXAL_LOTTI=0 RICHIESTA_DOCMEXAL_MODIFICA=0 SIAN_INVIO_VASI=0"
            + " SIGLA_WBS_MEXAL_SC=SC SIGLA_WBS_MEXAL_CR=CR IMBO_DALAB=0 BLOCCO_15_ART_OPER=0 GESTISCI_AUTO_CERT_ETIC=0";

    /**
     * Only static helpers; no instances.
     */
    private Cantina() {
    }

    /** Company az, register I&lt;az&gt;, committente comm: the settings IMPOSTAZIONI with those given
     *  ("CODICE=valore") in their place, the client's globals aimed at it (user TEST&lt;az&gt;); closes
     *  the windows an earlier test left open. */
    static void azienda(String az, String comm, String... impostazioni) throws Exception {
        // Done first, so that a window an earlier test left showing is not taken for one of this
        // test's.
        Dialoghi.chiudiFinestre();
        String sql = "";
        // Added only when absent: the first test to run seeds the shared table, so these units
        // must match what every other test expects.
        for (String[] c : CATEGORIE) {
            sql += "INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '" + c[0] + "','" + c[1] + "' FROM DUAL"
                    + " WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='" + c[0] + "');";
        }
        // LinkedHashMap keeps the order of IMPOSTAZIONI. An override replaces the value in its
        // place and a new code goes at the end, so each code is written once. E.g. azienda("OP",
        // "", "MEXAL_COLLEGAMENTO=1") stores MEXAL_COLLEGAMENTO=1 and no row with 0.
        Map<String, String> ini = valori(IMPOSTAZIONI.split(" "));
        ini.putAll(valori(impostazioni));
        for (Map.Entry<String, String> e : ini.entrySet()) {
            sql += "INSERT INTO gen_ini (azienda,sotto_az,codice,valore) VALUES ('" + az + "','1','" + e.getKey() + "','" + e.getValue() + "');";
        }
        TestEnv.sql(sql);
        // E.g. az "OP" gives register IOP and user TESTOP.
        TestEnv.client(az, "1", "I" + az, comm, "TEST" + az);
    }

    private static Map<String, String> valori(String... coppie) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String c : coppie) {
            // Splits at the first '=', so the value may hold more '=' or be empty ("X=" gives "").
            // A pair without '=' throws StringIndexOutOfBoundsException. A repeated code keeps its
            // last value.
            m.put(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1));
        }
        return m;
    }

    /** azienda, sotto_az, icqrf, cod_committente of the company the client is aimed at, as SQL values. */
    static String registro() {
        // Read at each call, so it follows the company the client was last aimed at. The four
        // quoted values fit the column order azienda, sotto_az, icqrf, cod_committente.
        return "'" + FXMLDocumentController.GLOBAL_AZIENDA + "','" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "','"
                + FXMLDocumentController.GLOBAL_ICQRF + "','" + FXMLDocumentController.GLOBAL_CODCOMM + "'";
    }

    private static String az() {
        return FXMLDocumentController.GLOBAL_AZIENDA;
    }

    /** A product of SIAN category cat, described by its code, bulk (physical state 1), classified,
     *  with certificate and oenological practice 1; campi ("colonna=valore", empty value for none)
     *  set other columns of gen_tipo_vino_ana or these otherwise. */
    static void prodotto(String codice, String cat, String... campi) throws Exception {
        // Defaults first, then campi override them; an empty value stores '' in that column.
        Map<String, String> c = valori("descrizione=" + codice, "sian_cod_stato_fisico=1", "sian_classificazione=1",
                "sian_atto_certificato=1", "sian_pratiche_eno=1");
        c.putAll(valori(campi));
        // Column names and values come from the same LinkedHashMap, so they line up. Every value
        // goes in quoted, numbers too.
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,cod_committente,codice,sian_cat_prodotto," + String.join(",", c.keySet())
                + ") VALUES (" + registro() + ",'" + codice + "','" + cat + "'," + c.values().stream().map(v -> "'" + v + "'").collect(Collectors.joining(",")) + ")");
    }

    /** Mexal articles MX&lt;product&gt; (VAT iva, the product's description) of these products. */
    static void articoli(String iva, String... prodotti) throws Exception {
        // E.g. product VSP gets article MXVSP. A product not found adds no row and raises nothing.
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,cod_committente,id_tipo_vino_ana,codice,descrizione,iva)"
                + " SELECT azienda,sotto_az,icqrf,cod_committente,id,CONCAT('MX',codice),descrizione,'" + iva + "' FROM gen_tipo_vino_ana"
                + " WHERE azienda='" + az() + "' AND codice IN ('" + String.join("','", prodotti) + "')");
    }

    /** The product's Mexal articles with these codes (described "Articolo &lt;code&gt;", VAT 22), e.g. its labelled ones. */
    static void etichettati(String prodotto, String... codici) throws Exception {
        for (String c : codici) {
            TestEnv.sql("INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,cod_committente,id_tipo_vino_ana,codice,descrizione,iva)"
                    + " SELECT azienda,sotto_az,icqrf,cod_committente,id,'" + c + "','Articolo " + c + "','22' FROM gen_tipo_vino_ana"
                    + " WHERE azienda='" + az() + "' AND codice='" + prodotto + "'");
        }
    }

    /** Vessels of capacita hl with these codes ("Vasca &lt;code&gt;"). */
    static void vasi(double capacita, String... codici) throws Exception {
        for (String v : codici) {
            TestEnv.sql("INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,cod_committente,codice_vaso,descr_vaso,capacita) VALUES ("
                    + registro() + ",'" + v + "','Vasca " + v + "'," + capacita + ")");
        }
    }

    /** Stock: yesterday's load (CA) of litri of prodotto into vessel vaso (null: no vessel). */
    static void carico(String prodotto, String vaso, double litri) throws Exception {
        // With vaso null only the register movement is written. A vessel code not found adds no
        // vessel movement either, since the SELECT returns no row.
        TestEnv.sql(caricato(prodotto, litri, 0) + (vaso == null ? "" : "INSERT INTO gen_vasi_vinari_mov (id_mov,id_vaso,azienda,sotto_az,icqrf,cod_committente,"
                + "tipo_mov,cod_oper,cod_tipo_vino,qta_mov) SELECT LAST_INSERT_ID(),id," + registro() + ",'0','CA','" + prodotto + "'," + litri
                + " FROM gen_vasi_vinari_ana WHERE azienda='" + az() + "' AND codice_vaso='" + vaso + "'"));
    }

    /** Stock of bottles: yesterday's load (CA) of confez bottles (litri) of prodotto, of lot lotto (null: none). */
    static void bottiglie(String prodotto, double litri, double confez, String lotto) throws Exception {
        // The lot quantity is the bottle count, not litres.
        TestEnv.sql(caricato(prodotto, litri, confez) + (lotto == null ? "" : "INSERT INTO c_movimenti_lotti (id_mov,azienda,sotto_az,icqrf,cod_committente,"
                + "cod_lotto,qta) VALUES (LAST_INSERT_ID()," + registro() + ",'" + lotto + "'," + confez + ")"));
    }

    private static String caricato(String prodotto, double litri, double confez) {
        // Order matters: each LAST_INSERT_ID() takes the id of the insert just before it. The
        // movement gets the operation's id, and in carico and bottiglie the next insert gets the
        // movement's. qta and litri both get litri, and prod_stato F marks a load. Dated yesterday
        // so the stock falls before operations a test records today.
        return "INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_committente,cod_oper,data_oper) VALUES (" + registro() + ",'CA',CURDATE() - INTERVAL 1 DAY);"
                + "INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,cod_committente,tipo_mov,cod_tipo_vino,qta,litri,confez,prod_stato,num_prot_ido,ente_cert)"
                + " VALUES (LAST_INSERT_ID()," + registro() + ",'C','" + prodotto + "'," + litri + "," + litri + "," + confez + ",'F','','');";
    }

    /** Columns for movimenti: the movements with their litres, vessel and vessel litres. */
    static final String VASCHE = "m.tipo_mov,m.cod_tipo_vino,m.litri,v.codice_vaso,g.qta_mov";

    /** Columns for movimenti: the movements with their state (B unloaded, F loaded, I1 ingredient), quantity, vessel and vessel litres. */
    static final String STATI = "m.tipo_mov,m.prod_stato,m.cod_tipo_vino,m.qta,v.codice_vaso,g.qta_mov";

    /** The movements of the company's operations of type cod with their vessel movements, in order:
     *  the columns given of the operation (o), the movement (m), its vessel movement (g) and vessel (v). */
    static String movimenti(String cod, String colonne) throws Exception {
        // The LEFT JOINs keep a movement without vessel movements, with null vessel columns. Rows
        // follow the movements' insertion order, then that of their vessel movements.
        return TestEnv.query("SELECT " + colonne + " FROM c_operazioni AS o JOIN c_movimenti AS m ON m.id_oper=o.id"
                + " LEFT JOIN gen_vasi_vinari_mov AS g ON g.id_mov=m.id LEFT JOIN gen_vasi_vinari_ana AS v ON v.id=g.id_vaso"
                + " WHERE o.azienda='" + az() + "' AND o.cod_oper='" + cod + "' ORDER BY m.id,g.id").toString();
    }

    /** The movements of the company's operations of type cod (tipo_mov prod_stato product litres), each with its vessel movements (vessel litres). */
    static String righe(String cod) throws Exception {
        // One string per movement: tipo_mov, prod_stato, product and litres, then its vessel code
        // and quantity pairs. CONCAT_WS skips NULL fields. A movement without vessel movements
        // ends in '-'. Pairs of one movement are joined by commas, movements by ", ".
        return TestEnv.sql("SELECT CONCAT_WS(' ',b.tipo_mov,b.prod_stato,b.cod_tipo_vino,b.litri,IFNULL(GROUP_CONCAT(v.codice_vaso,' ',c.qta_mov ORDER BY c.id),'-')) AS r"
                + " FROM c_operazioni AS a JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_vasi_vinari_mov AS c ON c.id_mov=b.id"
                + " LEFT JOIN gen_vasi_vinari_ana AS v ON v.id=c.id_vaso WHERE a.azienda='" + az() + "' AND a.cod_oper='" + cod + "' GROUP BY b.id ORDER BY b.id")
                .stream().map(r -> r.get("r").toString()).collect(Collectors.joining(", "));
    }

    /** The Mexal documents linked to the company's operations, and those in the Mexal stand-in with their rows. */
    static String documenti() throws Exception {
        return documenti("d.sigla,d.numero,r.cod_art,r.qta");
    }

    /** The same, with these columns of the documents (d) and their rows (r). */
    static String documenti(String colonne) throws Exception {
        // Two lists joined by a space: first the links ordered by tipo_mov, then the document rows
        // ordered by sigla and row number. Rows of two documents with the same sigla interleave by
        // row number.
        return TestEnv.sql("SELECT tipo_mov,mx_doc_sigla,mx_doc_num FROM c_movimenti_mx WHERE azienda='" + az() + "' ORDER BY tipo_mov")
                + " " + TestEnv.sql("SELECT " + colonne + " FROM mx_documenti AS d JOIN mx_documenti_righe AS r ON r.id_doc=d.id"
                + " WHERE d.azienda='" + az() + "' ORDER BY d.sigla,r.riga");
    }

    /** The lines of the Mexal documents linked to the company's operations of type cod. */
    static String documento(String cod) throws Exception {
        // The inner joins drop a link whose document is not in mx_documenti.
        return TestEnv.query("SELECT x.mx_doc_sigla,x.tipo_mov,r.cod_art,r.qta FROM c_operazioni AS o JOIN c_movimenti_mx AS x ON x.id_oper=o.id"
                + " JOIN mx_documenti AS d ON d.azienda=o.azienda AND d.sigla=x.mx_doc_sigla AND d.serie=x.mx_doc_ser AND d.numero=x.mx_doc_num"
                + " JOIN mx_documenti_righe AS r ON r.id_doc=d.id WHERE o.azienda='" + az() + "' AND o.cod_oper='" + cod + "' ORDER BY r.riga").toString();
    }
}
