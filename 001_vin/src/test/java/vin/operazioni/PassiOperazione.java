package vin.operazioni;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import vin.TestEnv;

/** What the tests of the operation tabs SFEC, SPAB, SPGS, SUPE, SVIN, TAGL, TRSO share beside Dialoghi
 *  and Operazione: a company's settings, products of any category, vessels with stock; save and
 *  reopen waiting for the background work; the rows an operation wrote; the report it printed. */
final class PassiOperazione {

    private PassiOperazione() {
    }

    /** Company az (register IF): vessels managed, no Mexal link; the client's globals aimed at it. */
    static void azienda(String az) throws Exception {
        StringBuilder ini = new StringBuilder("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('GESTIONE_VASCHE','1','" + az + "','')");
        for (String k : new String[] {"KG_ROUNDUP", "MEXAL_COLLEGAMENTO", "MEXAL_COLLEGAMENTO_PRODOTTO_CONF", "MEXAL_PRODUZIONE",
                "WBS_MEXAL_LOTTI", "RICHIESTA_DOCMEXAL_MODIFICA", "SIAN_INVIO_VASI"}) {
            ini.append(",('" + k + "','0','" + az + "','')");
        }
        TestEnv.sql(ini + ",('WBS_SHOW_LISTE_OPERAZIONI','3','" + az + "',''),('SIGLA_WBS_MEXAL_SC','SC','" + az + "',''),('SIGLA_WBS_MEXAL_CR','CR','" + az + "','')");
        TestEnv.client(az, "1", "IF", "", "TESTER");
    }

    /** A bulk product of az in category cat (counted in litres), with the SIAN data the saves require. */
    static void anagrafica(String az, String codice, String cat) throws Exception {
        TestEnv.sql("INSERT INTO sian_t_categoria (codice,unita_di_misura) SELECT '" + cat + "','L' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sian_t_categoria WHERE codice='" + cat + "');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_classificazione,"
                + "sian_atto_certificato,sian_pratiche_eno,sian_cod_zona_viticola) VALUES ('" + az + "','1','IF','" + codice + "','Prodotto " + codice + "','" + cat + "','1','1','1','1','1')");
    }

    /** A 50 hl vessel of az holding litri of prodotto (loaded by an operation of 2024-09-01). */
    static void vasca(String az, String codice, double litri, String prodotto) throws Exception {
        TestEnv.sql("INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,icqrf,codice_vaso,descr_vaso,capacita) VALUES ('" + az + "','1','IF','" + codice + "','Vasca " + codice + "',50)"
                + (litri == 0 ? "" : "; SET @v=LAST_INSERT_ID(); INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper) VALUES ('" + az + "','1','IF','CA','2024-09-01');"
                + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,tipo_mov,cod_tipo_vino,num_prot_ido,ente_cert,qta,litri,prod_stato)"
                + " VALUES (LAST_INSERT_ID(),'" + az + "','1','IF','C','" + prodotto + "','',''," + litri + "," + litri + ",'F');"
                + " INSERT INTO gen_vasi_vinari_mov (azienda,sotto_az,icqrf,id_mov,id_vaso,tipo_mov,cod_oper,cod_tipo_vino,qta_mov)"
                + " VALUES ('" + az + "','1','IF',LAST_INSERT_ID(),@v,'0','CA','" + prodotto + "'," + litri + ")"));
    }

    /** The movements of az's operations of type cod (tipo_mov prod_stato product litres), each with its vessel movements (vessel litres). */
    static String righe(String az, String cod) throws Exception {
        return TestEnv.sql("SELECT CONCAT_WS(' ',b.tipo_mov,b.prod_stato,b.cod_tipo_vino,b.litri,IFNULL(GROUP_CONCAT(v.codice_vaso,' ',c.qta_mov ORDER BY c.id),'-')) AS r"
                + " FROM c_operazioni AS a JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_vasi_vinari_mov AS c ON c.id_mov=b.id"
                + " LEFT JOIN gen_vasi_vinari_ana AS v ON v.id=c.id_vaso WHERE a.azienda='" + az + "' AND a.cod_oper='" + cod + "' GROUP BY b.id ORDER BY b.id")
                .stream().map(r -> r.get("r").toString()).collect(Collectors.joining(", "));
    }

    /** Presses the print button; returns, of the report the client downloaded into temp/ (the
     *  stand-in's rendering of it), the rows of operation type cod: product, quantity, running
     *  stock (vinification report columns). */
    static String stampa(Node root, String bottone, String cod) throws Exception {
        long prima = System.currentTimeMillis() - 1000;
        Operazione.premi(root, bottone);
        lavoro();
        File ultimo = Arrays.stream(new File("temp").listFiles((d, n) -> n.startsWith("report")))
                .filter(x -> x.lastModified() >= prima).max(Comparator.comparing(File::lastModified)).orElseThrow();
        return Files.readAllLines(ultimo.toPath(), Charset.defaultCharset()).stream().map(r -> r.split("\\t", -1))
                .filter(c -> c.length > 18 && c[3].equals(cod)).map(c -> c[6] + " " + c[12] + " " + c[18]).collect(Collectors.joining(", "));
    }

    /** Salva: waits for the background save. */
    static void salva(Node root) throws Exception {
        Operazione.premi(root, "Salva Movimento");
        lavoro();
    }

    /** Reopens the operation listed first (modifica Movimentazione): waits for the background load. */
    static void riapri(Node root) throws Exception {
        Operazione.modifica(root, () -> true);
        lavoro();
    }

    /** Waits until the work window (WorkIndicatorDialog) has closed; closes an error window the
     *  work left open and fails with its text. */
    static void lavoro() throws Exception {
        Dialoghi.attendi(() -> Window.getWindows().stream().noneMatch(w -> w.isShowing() && w.getScene().getRoot().lookup(".progress-indicator") != null));
        String errore = TestEnv.fx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                .findFirst().map(w -> {
                    ((Stage) w).close();
                    return ((DialogPane) w.getScene().getRoot()).getContentText();
                }).orElse(null));
        if (errore != null) {
            throw new AssertionError(errore);
        }
    }
}
