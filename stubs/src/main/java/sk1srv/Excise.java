/*
 * Stand-in for the excise (EMCS) service and the file and comparison commands of Sk1Srv, reached
 * through Sian; no rule of the real registry or customs system is rebuilt. IE8xx messages are
 * written as a plain text file of their rows in the client's a_* tables (flag true) or recorded
 * as sent and answered with no errors (flag false), also in the client's history of excise sends
 * (belbezo_invii_operazioni); the ALCOAV stream is built from the excise
 * documents of the period; SeedVerification answers from the table sian_accise (shipped empty);
 * the operation and stock files are plain text; the comparisons put the register stock
 * (c_operazioni / c_movimenti) beside the SIAN stock of sian_giacenze. The Mexal side of
 * WebServiceconfrontaWBSMEXAL has no table here and stays at 0. Files go under Sk1Srv.DIR.
 */
package sk1srv;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Excise {

    /** The child tables of each message (rows keyed by id_testata, id_testa for ie819), after a_testata_<msg>. */
    static final Map<String, String[]> RIGHE = Map.of(
            "ie810", new String[] {},
            "ie813", new String[] {"a_traspdettagli_ie813", "a_garanti_ie813"},
            "ie815", new String[] {"a_corpo_ie815", "a_traspdettagli_ie815", "a_certificati_ie815"},
            "ie818", new String[] {"a_corpo_ie818", "a_motivi_ie818"},
            "ie819", new String[] {"a_corpo_ie819"});

    /** The SIAN fields of a product, as gen_tipo_vino_ana and sian_giacenze name them. */
    static final String[] CAMPI = {"sian_cat_prodotto", "sian_cod_stato_fisico", "sian_atto_certificato", "sian_annata",
        "sian_annata_percentuale", "sian_biologico", "sian_classificazione", "sian_colore", "sian_codice_dop_igp", "sian_cod_ebac",
        "sian_cod_partita_gg_inv", "sian_cod_sottozona", "sian_cod_vigna", "sian_cod_zona_viticola", "sian_massa_volumica",
        "sian_menzioni", "sian_origine_uve", "sian_paese_provenienza", "sian_pratiche_eno", "sian_paese", "sian_varieta",
        "sian_perc_varieta", "sian_altre_varieta"};

    static String answer(Connection c, String[] f) throws Exception {
        boolean test = f[0].startsWith("TEST");
        String cmd = test ? f[0].substring(4) : f[0];
        switch (cmd) {
            case "IE810OperSiRPV": case "IE813OperSiRPV": case "IE815OperSiRPV": case "IE818OperSiRPV": case "IE819OperSiRPV":
                return ie8xx(c, cmd.substring(0, 5).toLowerCase(), f);
            case "IE815OperSiRPVXML": {     // TESTIE815OperSiRPVXML#@az#@saz#@icqrf#@json#@tipoInvio
                new JSONObject(String.join("#@", Arrays.copyOfRange(f, 4, f.length - 1)));
                Sian.record(c, test, cmd, f, f[f.length - 1]);
                return new JSONObject().put("errore", "").toString();
            }
            case "ALCOAVOperSiRPV":
                return alcoav(c, f);
            case "ALCOAVGeneraOperSiRPV":
            case "ALCOAVAggiornaFOperSiRPV":
                return generaAlcoav(c, cmd, f);
            case "SeedVerification":
                return seed(c, Sian.arg(f, 1));
            case "SianCreateFile":          // SianCreateFile#@dadata#@adata#@az#@saz#@icqrf#@lotti#@cc#@[id, id]
                return fileOperazioni(c, f);
            case "GiacenzeSianCreateFile":  // GiacenzeSianCreateFile#@#@#@az#@saz#@icqrf#@cc
                return fileGiacenze(c, f);
            case "WebServiceconfrontaSIANCatalogo":
            case "WebServiceSIANCatalogo":
                // ..#@cc#@variabile#@alladata#@stato_fisico#@cod_dop#@classif#@categoria#@cod_comm#@dalladata#@globale
                return confronto(c, f, Sian.arg(f, 5), Sian.arg(f, 6), Sian.arg(f, 12), Sian.arg(f, 11),
                        !Sian.arg(f, 13).equals("false"), Arrays.copyOfRange(Arrays.copyOf(f, 11), 7, 11), "",
                        cmd.equals("WebServiceSIANCatalogo")).toString();
            case "WebServiceconfrontaWBSMEXAL":
                return confrontoMexal(c, f);
            case "DownloadVisGiaProdSiRVPV":
                return catalogo(c, f);
            case "STAMPAWBSOPERAZIONI":
                return operazioniWbs(c, f);
            case "chiudiGiacenzeWBS":
                return chiudiGiacenze(c, f);
            case "associaSIANCatalogo": {   // ..#@cc#@variabile: the SIAN products and the WBS product of the same code
                JSONArray out = new JSONArray();
                for (Object o : confronto(c, f, Sian.arg(f, 5), "", "", "", true, new String[4], "", false)) {
                    JSONObject r = (JSONObject) o;
                    if (!r.getString("codice_sian").isEmpty()) {
                        out.put(new JSONObject().put("codice_sian", r.getString("codice_sian")).put("codice_wbs", r.getString("codice_wbs")));
                    }
                }
                return out.toString();
            }
            case "confrontaSIANCatalogo":   // ..#@cc#@variabile
                return confronto(c, f, Sian.arg(f, 5), "", "", "", true, new String[4], "", false).toString();
            case "confrontoProdottoWBSSIAN":// ..#@cc#@variabile#@prodotto
                return confronto(c, f, Sian.arg(f, 5), "", "", "", true, new String[4], Sian.arg(f, 6), false).toString();
            default:
                return null;
        }
    }

    // ---- IE8xx and ALCOAV --------------------------------------------------------------------

    /** IE8xxOperSiRPV#@az#@saz#@icqrf#@id#@tipoInvio#@true|false. */
    static String ie8xx(Connection c, String msg, String[] f) throws Exception {
        List<JSONObject> h = Sian.q(c, "SELECT * FROM a_testata_" + msg + " WHERE id=?", Sian.arg(f, 4));
        if (h.isEmpty()) {
            return "#ERR:" + msg.toUpperCase() + " " + Sian.arg(f, 4) + " non trovato";
        }
        boolean test = !Sian.arg(f, 5).equalsIgnoreCase("REALE");
        StringBuilder t = new StringBuilder(msg.toUpperCase() + " " + f[4] + (test ? " TEST" : " REALE") + "\n");
        riga(t, "a_testata_" + msg, h.get(0));
        for (String tab : RIGHE.get(msg)) {
            if (esiste(c, tab)) {
                for (JSONObject r : Sian.q(c, "SELECT * FROM " + tab + " WHERE " + (msg.equals("ie819") ? "id_testa" : "id_testata") + "=? ORDER BY id", f[4])) {
                    riga(t, tab, r);
                }
            }
        }
        if (Sian.arg(f, 6).equals("true")) {
            return scrivi("excise", msg.toUpperCase() + "_" + f[4], t.toString());
        }
        String cmd = msg.toUpperCase() + "OperSiRPV";
        int prog = 1 + Integer.parseInt(Sian.q(c, "SELECT COUNT(*) AS n FROM sian_trasmissioni WHERE comando=? AND test=? AND azienda=? AND sotto_az=? AND icqrf=?",
                cmd, test ? 1 : 0, f[1], f[2], f[3]).get(0).getString("n"));
        int id = Sian.record(c, test, cmd, f, Sian.arg(f, 5));
        String arc = h.get(0).optString("arc");
        if (msg.equals("ie815") && arc.isEmpty()) {
            arc = String.format("%tyIT%017d", LocalDate.now(), id);
        }
        JSONObject r = new JSONObject().put("progressivo", String.valueOf(prog)).put("arc", arc).put("riga", "").put("campo", "")
                .put("ripetizione", "").put("codice_errore", "").put("errore", "")
                .put("data_convalida", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yy HH:mm:ss")));
        String esito = new JSONObject().put("lista", new JSONArray().put(r)).toString();
        // the send in the history of excise sends (STORICO INVII): outcome and the message file
        Sian.insert(c, "INSERT INTO belbezo_invii_operazioni (azienda,sotto_az,cod_accisa,esito,file_operazione,tipo,id_oper,tipo_oper,data_invio,time,nome_file)"
                + " VALUES (?,?,?,?,?,?,?,?,CURDATE(),CURTIME(),?)", f[1], f[2], f[3], esito,
                Base64.getEncoder().encodeToString(t.toString().getBytes(StandardCharsets.UTF_8)), test ? "TEST" : "REALE", f[4],
                msg.toUpperCase(), msg.toUpperCase() + "_" + f[4] + ".txt");
        return esito;
    }

    /** ALCOAVOperSiRPV#@az#@saz#@icqrf#@id#@tipo#@tipoInvio#@tipo_richiesta#@true|false: the flow
     *  a_alcoav_testa id as a text file (true), or recorded as sent: no error rows (false). */
    static String alcoav(Connection c, String[] f) throws Exception {
        List<JSONObject> h = Sian.q(c, "SELECT * FROM a_alcoav_testa WHERE id=?", Sian.arg(f, 4));
        if (h.isEmpty()) {
            return "#ERR:flusso ALCOAV " + Sian.arg(f, 4) + " non trovato";
        }
        // tipo_Invio GLOBALE sends both parts, MOVIMENTI the c rows, GARANZIE the f rows
        List<String> tab = new ArrayList<>();
        if (!Sian.arg(f, 6).equals("GARANZIE")) {
            tab.add("a_alcoav_c");
        }
        if (!Sian.arg(f, 6).equals("MOVIMENTI")) {
            tab.add("a_alcoav_f");
        }
        if (Sian.arg(f, 8).equals("true")) {
            StringBuilder t = new StringBuilder("ALCOAV " + f[4] + " " + Sian.arg(f, 5) + " " + Sian.arg(f, 6) + " " + Sian.arg(f, 7) + "\n");
            riga(t, "a_alcoav_testa", h.get(0));
            for (String s : tab) {
                for (JSONObject r : Sian.q(c, "SELECT * FROM " + s + " WHERE id_testa=? ORDER BY id", f[4])) {
                    riga(t, s, r);
                }
            }
            return scrivi("excise", "ALCOAV_" + f[4], t.toString());
        }
        Sian.record(c, !Sian.arg(f, 5).equalsIgnoreCase("REALE"), "ALCOAVOperSiRPV", f, Sian.arg(f, 7));
        return new JSONObject().put("lista", new JSONArray()).toString();
    }

    /** ALCOAVGeneraOperSiRPV#@az#@saz#@icqrf#@user#@flusso#@dadata#@adata#@note: a new flow
     *  (a_alcoav_testa) with one movement row (a_alcoav_c) per line of the excise documents
     *  (a_testata_ie815 / a_corpo_ie815) shipped in the period and one guarantee row (a_alcoav_f)
     *  per day with shipments or deposits (a_belbezo_cauzioni), whose available amount runs on
     *  from the deposits before the period. Replies "#OK:<id>". ALCOAVAggiornaFOperSiRPV (+#@id_testa
     *  #@data_modifica) carries the available amount of the guarantee rows from dadata to adata
     *  on from the row before them, after a row was changed by hand. */
    static String generaAlcoav(Connection c, String cmd, String[] f) throws Exception {
        String da = Sian.day(Sian.arg(f, 6), "1900-01-01"), a = Sian.day(Sian.arg(f, 7), "9999-12-31");
        if (cmd.equals("ALCOAVAggiornaFOperSiRPV")) {
            List<JSONObject> p = Sian.q(c, "SELECT importo_disponibile FROM a_alcoav_f WHERE id_testa=? AND data_mov<? ORDER BY data_mov DESC,id DESC LIMIT 1",
                    Sian.arg(f, 9), da);
            double disp = p.isEmpty() ? 0 : dbl(p.get(0).getString("importo_disponibile"));
            for (JSONObject r : Sian.q(c, "SELECT * FROM a_alcoav_f WHERE id_testa=? AND data_mov BETWEEN ? AND ? ORDER BY data_mov,id", Sian.arg(f, 9), da, a)) {
                disp += dbl(r.getString("importo_provacc")) - dbl(r.getString("importo_provvscaduti")) - dbl(r.getString("importo_sped"))
                        + dbl(r.getString("importo_terzecopie"));
                Sian.update(c, "UPDATE a_alcoav_f SET importo_disponibile=? WHERE id=?", disp, r.getString("id"));
            }
            return "#OK:" + Sian.arg(f, 9);
        }
        int id = Sian.insert(c, "INSERT INTO a_alcoav_testa (azienda,sotto_az,cod_accisa,tipo,flusso,dadata,adata,note,data_generazione,inviato,errori,cancellato)"
                + " VALUES (?,?,?,'ALCOAV',?,?,?,?,NOW(),0,0,0)", f[1], f[2], f[3], Sian.arg(f, 5), da, a, Sian.arg(f, 8));
        int n = 0;
        for (JSONObject r : Sian.q(c, "SELECT t.data_sped,t.arc,t.numero_doc,t.data_doc,t.tipo_doc,t.dest_codiceidentificativo,t.numero_localedraftdaa,"
                + " b.progressivo,b.codice,b.codice_prodotto,b.quantita,b.grado_alcolico,b.capacita,b.nr_bottiglie,b.tipo_stoccaggio"
                + " FROM a_testata_ie815 t JOIN a_corpo_ie815 b ON b.id_testata=t.id"
                + " WHERE t.azienda=? AND t.sotto_az=? AND t.cod_accisa=? AND t.data_sped BETWEEN ? AND ? ORDER BY t.data_sped,t.id,b.id",
                f[1], f[2], f[3], da, a)) {
            double qta = dbl(r.getString("quantita"));
            Sian.insert(c, "INSERT INTO a_alcoav_c (id_testa,azienda,sotto_az,cod_accisa,data_mov,tipo_richiesta,numero_record,codice_prodotto,codice_wbs,qta_idrati_lt,"
                    + "qta_anidri_lt,grado_alcolico,volume_nominale,numero_confezioni,tipo_documento,numero_documento,data_doc,"
                    + "dest_codiceidentificativo,tipo_mov,numero_progarc,numero_identificatodraft,progressivo_dettdaa,tipo_stoccaggio,invio)"
                    + " VALUES (?,?,?,?,?,'I',?,?,?,?,?,?,?,?,?,?,?,?,'S',?,?,?,?,0)", id, f[1], f[2], f[3], r.getString("data_sped"), ++n, r.getString("codice_prodotto"),
                    r.getString("codice"), qta, qta * dbl(r.getString("grado_alcolico")) / 100, dbl(r.getString("grado_alcolico")),
                    dbl(r.getString("capacita")), nul(r.getString("nr_bottiglie")), r.getString("tipo_doc"), r.getString("numero_doc"),
                    nul(r.getString("data_doc")), r.getString("dest_codiceidentificativo"), r.getString("arc"), r.getString("numero_localedraftdaa"),
                    nul(r.getString("progressivo")), r.getString("tipo_stoccaggio"));
        }
        String cauzione = "SELECT IFNULL(SUM(IF(tipo_cauzione='VERSATO',importo,0)),0) AS versato,IFNULL(SUM(IF(tipo_cauzione='SCADUTO',importo,0)),0) AS scaduto"
                + " FROM a_belbezo_cauzioni WHERE azienda=? AND sotto_az=? AND cod_accisa=? AND data_cauzione";
        JSONObject prima = Sian.q(c, cauzione + "<?", f[1], f[2], f[3], da).get(0);
        double disp = dbl(prima.getString("versato")) - dbl(prima.getString("scaduto"));
        for (JSONObject g : Sian.q(c, "SELECT data_sped AS g FROM a_testata_ie815 WHERE azienda=? AND sotto_az=? AND cod_accisa=? AND data_sped BETWEEN ? AND ?"
                + " UNION SELECT data_cauzione FROM a_belbezo_cauzioni WHERE azienda=? AND sotto_az=? AND cod_accisa=? AND data_cauzione BETWEEN ? AND ? ORDER BY g",
                f[1], f[2], f[3], da, a, f[1], f[2], f[3], da, a)) {
            JSONObject d = Sian.q(c, cauzione + "=?", f[1], f[2], f[3], g.getString("g")).get(0);
            double sped = dbl(Sian.q(c, "SELECT IFNULL(SUM(ABS(importo_accisa)),0) AS s FROM a_testata_ie815 WHERE azienda=? AND sotto_az=? AND cod_accisa=? AND data_sped=?",
                    f[1], f[2], f[3], g.getString("g")).get(0).getString("s"));
            disp += dbl(d.getString("versato")) - dbl(d.getString("scaduto")) - sped;
            Sian.insert(c, "INSERT INTO a_alcoav_f (id_testa,azienda,sotto_az,cod_accisa,data_mov,tipo_richiesta,importo_sped,importo_terzecopie,importo_provacc,"
                    + "importo_provvscaduti,importo_disponibile,invio) VALUES (?,?,?,?,?,'I',?,0,?,?,?,0)", id, f[1], f[2], f[3], g.getString("g"), sped,
                    d.getString("versato"), d.getString("scaduto"), disp);
        }
        return "#OK:" + id;
    }

    /** A value read with Sian.q ("" for NULL) back as NULL for a numeric or date column. */
    static String nul(String s) {
        return s.isEmpty() ? null : s;
    }

    static double dbl(String s) {
        return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
    }

    /** SeedVerification#@excise id: the categories the id is authorised for. */
    static String seed(Connection c, String accisa) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject r : Sian.q(c, "SELECT * FROM sian_accise WHERE codice_accisa=? ORDER BY category_code", accisa)) {
            out.put(new JSONObject().put("amount", r.getString("amount")).put("sotto_categoria", r.getString("sotto_categoria"))
                    .put("AuthorizationRole", r.getString("authorization_role")).put("CategoryCode", r.getString("category_code"))
                    .put("Description", r.getString("description")).put("ErrorReason", r.getString("error_reason"))
                    .put("DirectDeliveryStatus", r.getString("direct_delivery_status")).put("Excise", r.getString("excise"))
                    .put("MeasurementUnit", r.getString("measurement_unit")).put("OperationTypeCode", r.getString("operation_type_code"))
                    .put("ReUse", r.getString("reuse")));
        }
        return out.toString();
    }

    // ---- operation and stock files -----------------------------------------------------------

    static String fileOperazioni(Connection c, String[] f) throws Exception {
        String sql = "SELECT * FROM c_operazioni WHERE data_oper BETWEEN ? AND ? AND cod_oper<>'GI' AND azienda=? AND sotto_az=? AND icqrf=? AND cod_committente=?";
        List<Object> v = new ArrayList<>(Arrays.asList(Sian.day(Sian.arg(f, 1), "1900-01-01"), Sian.day(Sian.arg(f, 2), "9999-12-31"),
                Sian.arg(f, 3), Sian.arg(f, 4), Sian.arg(f, 5), Sian.arg(f, 7)));
        List<String> ids = new ArrayList<>();
        for (String s : Sian.arg(f, 8).replaceAll("[\\[\\] ]", "").split(",")) {
            if (!s.isEmpty()) {
                ids.add(s);
            }
        }
        if (!ids.isEmpty()) {
            sql += " AND id IN (" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
            v.addAll(ids);
        }
        boolean lotti = Sian.arg(f, 6).equals("1") || Sian.arg(f, 6).equals("true");
        return fileSian(c, "OPERAZIONI_" + Sian.arg(f, 5), Sian.q(c, sql + " ORDER BY data_oper,id", v.toArray()), lotti);
    }

    static String fileGiacenze(Connection c, String[] f) throws Exception {
        return fileSian(c, "GIACENZE_" + Sian.arg(f, 5), Sian.q(c, "SELECT * FROM c_operazioni WHERE cod_oper='GI' AND azienda=? AND sotto_az=? AND icqrf=?"
                + " AND (invio_sian_data IS NULL OR invio_sian_data='0000-00-00') ORDER BY data_oper,id", Sian.arg(f, 3), Sian.arg(f, 4), Sian.arg(f, 5)), true);
    }

    /** One OPERAZIONE line per operation (id;date;SIAN code;SIAN number;committente), one
     *  MOVIMENTO line per movement (product;qta;litri[;lots]); the operations written get today as
     *  their invio_sian_data. */
    static String fileSian(Connection c, String nome, List<JSONObject> ops, boolean lotti) throws Exception {
        StringBuilder t = new StringBuilder();
        for (JSONObject o : ops) {
            String cod = Sian.q(c, "SELECT IFNULL(MAX(sian_cod_oper),?) AS s FROM gen_t_oper_sian WHERE tipo_oper=?", o.getString("cod_oper"),
                    o.getString("cod_oper")).get(0).getString("s");
            t.append("OPERAZIONE;").append(o.getString("id")).append(';').append(o.getString("data_oper")).append(';').append(cod).append(';')
                    .append(o.getString("invio_sian_id")).append(';').append(o.getString("cod_committente")).append('\n');
            for (JSONObject m : Sian.q(c, "SELECT m.cod_tipo_vino,m.qta,m.litri,(SELECT GROUP_CONCAT(l.cod_lotto SEPARATOR '|') FROM c_movimenti_lotti l"
                    + " WHERE l.id_mov=m.id) AS lotti FROM c_movimenti m WHERE m.id_oper=? ORDER BY m.id", o.getString("id"))) {
                t.append("MOVIMENTO;").append(m.getString("cod_tipo_vino")).append(';').append(m.getString("qta")).append(';')
                        .append(m.getString("litri")).append(lotti ? ";" + m.getString("lotti") : "").append('\n');
            }
            Sian.update(c, "UPDATE c_operazioni SET invio_sian_data=CURDATE() WHERE id=?", o.getString("id"));
        }
        return scrivi("sian", nome, t.toString());
    }

    // ---- comparisons -------------------------------------------------------------------------

    /** The register stock per committente and product from the movements dated from dadata ("" =
     *  from the start) to adata, with the product's SIAN fields. */
    static List<JSONObject> giacenzeWbs(Connection c, String az, String saz, String icqrf, String cc, String dadata, String adata) throws Exception {
        StringBuilder sql = new StringBuilder("SELECT m.cod_committente,m.cod_tipo_vino AS codice,SUM(m.qta) AS qta,SUM(m.litri) AS litri");
        for (String k : CAMPI) {
            sql.append(",MAX(p.").append(k).append(") AS ").append(k);
        }
        sql.append(" FROM c_movimenti m JOIN c_operazioni o ON o.id=m.id_oper LEFT JOIN gen_tipo_vino_ana p ON p.codice=m.cod_tipo_vino")
                .append(" AND p.azienda=m.azienda AND p.sotto_az=m.sotto_az AND p.icqrf=m.icqrf AND p.cod_committente=m.cod_committente")
                .append(" WHERE o.azienda=? AND o.sotto_az=? AND o.icqrf=? AND o.data_oper BETWEEN ? AND ?");
        List<Object> v = new ArrayList<>(Arrays.asList(az, saz, icqrf, Sian.day(dadata, "1900-01-01"), Sian.day(adata, LocalDate.now().toString())));
        if (cc != null) {
            sql.append(" AND o.cod_committente=?");
            v.add(cc);
        }
        return Sian.q(c, sql.append(" GROUP BY m.cod_committente,m.cod_tipo_vino ORDER BY m.cod_committente,m.cod_tipo_vino").toString(), v.toArray());
    }

    /** SIAN stock (sian_giacenze at alladata) beside the register stock, one row per product code;
     *  filtri = stato fisico, DOP/IGP, classificazione, categoria ("" = any). */
    static JSONArray confronto(Connection c, String[] f, String variabile, String alladata, String dalladata, String codComm,
            boolean globale, String[] filtri, String prodotto, boolean descrizioni) throws Exception {
        boolean test = variabile.equalsIgnoreCase("TEST");
        String al = Sian.day(alladata, LocalDate.now().toString());
        Map<String, JSONObject> righe = new LinkedHashMap<>();
        for (JSONObject g : Sian.giacenze(c, test, f[1], f[2], f[3], al)) {
            if (globale || codComm.isEmpty() || g.getString("committente").equals(codComm)) {
                JSONObject r = righe.computeIfAbsent(g.getString("codice"), k -> riga(g, g.getString("committente")));
                r.put("codice_sian", g.getString("codice")).put("num_ido", g.getString("sian_numcertdop")).put("data_ido", g.getString("sian_datacertdop"))
                        .put("qta_sian", r.getDouble("qta_sian") + Double.parseDouble(g.getString("qta")));
            }
        }
        for (JSONObject w : giacenzeWbs(c, f[1], f[2], f[3], globale ? null : Sian.arg(f, 4), dalladata, al)) {
            double q = w.getString("qta").isEmpty() ? 0 : Double.parseDouble(w.getString("qta"));
            if (q != 0 || righe.containsKey(w.getString("codice"))) {
                JSONObject r = righe.computeIfAbsent(w.getString("codice"), k -> riga(w, w.getString("cod_committente")));
                r.put("codice_wbs", w.getString("codice")).put("qta_wbs", r.getDouble("qta_wbs") + q);
            }
        }
        JSONArray out = new JSONArray();
        String[] campi = {"sian_cod_stato_fisico", "sian_codice_dop_igp", "sian_classificazione", "sian_cat_prodotto"};
        for (JSONObject r : righe.values()) {
            boolean ok = prodotto.isEmpty() || r.getString("codice_wbs").equals(prodotto) || r.getString("codice_sian").equals(prodotto);
            for (int i = 0; i < campi.length; i++) {
                ok &= filtri[i] == null || filtri[i].isEmpty() || r.getString(campi[i]).equals(filtri[i]);
            }
            if (ok) {
                double s = r.getDouble("qta_sian"), w = r.getDouble("qta_wbs");
                r.put("qta_sian", Sian.num(s)).put("qta_wbs", Sian.num(w)).put("qta_diff", Sian.num(s - w)).put("qta", Sian.num(s))
                        .put("codice", r.getString("codice_sian")).put("codice_prod", r.getString("codice_wbs"));
                if (descrizioni) {
                    JSONObject d = Sian.q(c, "SELECT a.descrizione AS descr_catprod,b.descrizione AS descr_classificazione,e.descrizione AS descr_attocertificato,"
                            + "g.descrizione AS descr_codstatofisico,h.descrizione AS descr_colore,i.descrizione AS descr_biologico,m.descrizione AS descr_dopigp,"
                            + "n.descrizione AS descr_sottozona,'' AS descr_menzioni,o.paese AS descr_ebacchus,k.descrizione AS descr_paeseprov,"
                            + "q.descrizione AS descr_zonavit,'' AS descr_vigna FROM (SELECT 1) x LEFT JOIN sian_t_categoria a ON a.codice=?"
                            + " LEFT JOIN sian_t_classificazione b ON b.codice=? LEFT JOIN sian_t_atto_certificato e ON e.codice=?"
                            + " LEFT JOIN sian_t_stato_fisico g ON g.codice=? LEFT JOIN sian_t_colore h ON h.codice=? LEFT JOIN sian_t_biologico i ON i.codice=?"
                            + " LEFT JOIN sian_t_dopigp m ON m.codice=? AND m.progressivo='' LEFT JOIN sian_t_sottozone n ON n.codice=?"
                            + " LEFT JOIN sian_t_ebacchus o ON o.codice=? LEFT JOIN sian_t_provenienza k ON k.codice=? LEFT JOIN sian_t_zona_viticola q ON q.codice=?",
                            r.getString("sian_cat_prodotto"), r.getString("sian_classificazione"), r.getString("sian_atto_certificato"),
                            r.getString("sian_cod_stato_fisico"), r.getString("sian_colore"), r.getString("sian_biologico"), r.getString("sian_codice_dop_igp"),
                            r.getString("sian_cod_sottozona"), r.getString("sian_cod_ebac"), r.getString("sian_paese"), r.getString("sian_cod_zona_viticola")).get(0);
                    for (String k : JSONObject.getNames(d)) {
                        r.put(k, d.getString(k));
                    }
                }
                out.put(r);
            }
        }
        return out;
    }

    static JSONObject riga(JSONObject src, String committente) {
        JSONObject r = new JSONObject().put("codice_sian", "").put("codice_wbs", "").put("num_ido", "").put("data_ido", "")
                .put("qta_sian", 0.0).put("qta_wbs", 0.0).put("committente", committente);
        for (String k : CAMPI) {
            r.put(k, src.optString(k));
        }
        return r;
    }

    /** WebServiceconfrontaWBSMEXAL#@az#@saz#@icqrf#@cc#@alladata#@stato_fisico#@cod_dop#@classif#@categoria#@cod_comm#@dadata:
     *  the register litres per product beside the Mexal stock imported through the file port (tmp_importinvmx). */
    static String confrontoMexal(Connection c, String[] f) throws Exception {
        JSONArray out = new JSONArray();
        String[] campi = {"sian_cod_stato_fisico", "sian_codice_dop_igp", "sian_classificazione", "sian_cat_prodotto"};
        for (JSONObject w : giacenzeWbs(c, f[1], f[2], f[3], Sian.arg(f, 4), Sian.arg(f, 11), Sian.arg(f, 5))) {
            boolean ok = true;
            for (int i = 0; i < campi.length; i++) {
                ok &= Sian.arg(f, 6 + i).isEmpty() || w.getString(campi[i]).equals(f[6 + i]);
            }
            if (ok) {
                List<JSONObject> mx = Sian.q(c, "SELECT IFNULL(MIN(x.codice),'') AS codice FROM gen_tipo_vino_ana_mx x JOIN gen_tipo_vino_ana p"
                        + " ON p.id=x.id_tipo_vino_ana WHERE p.azienda=? AND p.sotto_az=? AND p.icqrf=? AND p.cod_committente=? AND p.codice=?",
                        f[1], f[2], f[3], w.getString("cod_committente"), w.getString("codice"));
                double litri = w.getString("litri").isEmpty() ? 0 : Double.parseDouble(w.getString("litri"));
                double qtaMx = Double.parseDouble(Sian.q(c, "SELECT IFNULL(SUM(qta),0) AS qta FROM tmp_importinvmx WHERE codice=?",
                        mx.get(0).getString("codice")).get(0).getString("qta"));
                out.put(new JSONObject().put("codice_grouper_mx", mx.get(0).getString("codice")).put("codice", w.getString("codice"))
                        .put("qta_mx", Sian.num(qtaMx)).put("litri", Sian.num(litri)).put("differenze", Sian.num(litri - qtaMx)));
            }
        }
        return out.toString();
    }

    /** DownloadVisGiaProdSiRVPV#@az#@saz#@icqrf#@cod_comm#@variabile#@dalladata#@stato_fisico#@cod_dop#@classif#@:
     *  the SIAN stock of today into catalogo_prodotti_sian (stato_fisico arrives as "='1'" or "<>'1'"). */
    static String catalogo(Connection c, String[] f) throws Exception {
        String sf = Sian.arg(f, 7), val = sf.replaceAll("[<>=' ]", "");
        Sian.update(c, "DELETE FROM catalogo_prodotti_sian WHERE azienda=? AND sotto_az=? AND icqrf=?", f[1], f[2], f[3]);
        List<String> col = new ArrayList<>(Arrays.asList("azienda", "sotto_az", "icqrf", "committente", "codice", "qta"));
        col.addAll(Arrays.asList(CAMPI));
        col.addAll(Arrays.asList("sian_numcertdop", "sian_datacertdop"));
        int n = 0;
        for (JSONObject g : Sian.giacenze(c, Sian.arg(f, 5).equalsIgnoreCase("TEST"), f[1], f[2], f[3], LocalDate.now().toString())) {
            boolean ok = (Sian.arg(f, 4).isEmpty() || g.getString("committente").equals(f[4]))
                    && (val.isEmpty() || g.getString("sian_cod_stato_fisico").equals(val) != sf.startsWith("<>"))
                    && (Sian.arg(f, 8).isEmpty() || g.getString("sian_codice_dop_igp").equals(f[8]))
                    && (Sian.arg(f, 9).isEmpty() || g.getString("sian_classificazione").equals(f[9]));
            if (ok) {
                Object[] v = new Object[col.size()];
                for (int i = 0; i < v.length; i++) {
                    v[i] = g.getString(col.get(i));
                }
                Sian.insert(c, "INSERT INTO catalogo_prodotti_sian (" + String.join(",", col) + ") VALUES ("
                        + String.join(",", Collections.nCopies(v.length, "?")) + ")", v);
                n++;
            }
        }
        return "#OK:" + n;
    }

    /** STAMPAWBSOPERAZIONI#@az#@saz#@icqrf#@cc#@dal#@al: the register operations of the period with
     *  their SIAN code and number and their total quantity, keyed as VisOperSiRPV is. */
    static String operazioniWbs(Connection c, String[] f) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject o : Sian.q(c, "SELECT o.data_oper,o.cod_committente,IFNULL(o.invio_sian_id,0) AS numero,"
                + " IFNULL((SELECT MAX(s.sian_cod_oper) FROM gen_t_oper_sian s WHERE s.tipo_oper=o.cod_oper),o.cod_oper) AS cod,"
                + " IFNULL((SELECT SUM(m.qta) FROM c_movimenti m WHERE m.id_oper=o.id),0) AS quantita FROM c_operazioni o"
                + " WHERE o.azienda=? AND o.sotto_az=? AND o.icqrf=? AND o.cod_committente=? AND o.data_oper BETWEEN ? AND ? ORDER BY o.data_oper,o.id",
                f[1], f[2], f[3], Sian.arg(f, 4), Sian.day(Sian.arg(f, 5), "1900-01-01"), Sian.day(Sian.arg(f, 6), "9999-12-31"))) {
            out.put(new JSONObject().put("codice_operazione", o.getString("cod")).put("data_operazione", o.getString("data_oper"))
                    .put("numero_operazione", o.getString("numero")).put("cod_committente", o.getString("cod_committente"))
                    .put("quantita", Sian.num(Double.parseDouble(o.getString("quantita")))));
        }
        return new JSONObject().put("lista", out).toString();
    }

    /** chiudiGiacenzeWBS#@az#@saz#@icqrf#@user#@dadata#@adata: records the register stock of the
     *  period per product as closed (sian_chiusure_wbs). */
    static String chiudiGiacenze(Connection c, String[] f) throws Exception {
        int n = 0;
        for (JSONObject w : giacenzeWbs(c, f[1], f[2], f[3], null, Sian.arg(f, 5), Sian.arg(f, 6))) {
            Sian.insert(c, "INSERT INTO sian_chiusure_wbs (azienda,sotto_az,icqrf,utente,dadata,adata,cod_committente,codice,qta) VALUES (?,?,?,?,?,?,?,?,?)",
                    f[1], f[2], f[3], Sian.arg(f, 4), Sian.date(Sian.arg(f, 5)), Sian.date(Sian.arg(f, 6)), w.getString("cod_committente"),
                    w.getString("codice"), w.getString("qta").isEmpty() ? 0 : Double.parseDouble(w.getString("qta")));
            n++;
        }
        return "#OK: " + n + " prodotti chiusi al " + Sian.arg(f, 6);
    }

    // ---- helpers -----------------------------------------------------------------------------

    static void riga(StringBuilder t, String tab, JSONObject r) {
        t.append(tab);
        for (String k : r.keySet().stream().sorted().toList()) {
            t.append(';').append(k).append('=').append(r.getString(k));
        }
        t.append('\n');
    }

    static boolean esiste(Connection c, String tab) throws Exception {
        try (ResultSet rs = c.getMetaData().getTables(c.getCatalog(), null, tab, null)) {
            return rs.next();
        }
    }

    /** Writes DIR/<folder>/<name>_<time>.txt; returns its path (what file_download serves). */
    static String scrivi(String cartella, String nome, String testo) throws Exception {
        File d = new File(Sk1Srv.DIR, cartella);
        d.mkdirs();
        File out = new File(d, nome.replaceAll("[^A-Za-z0-9_-]", "_") + "_"
                + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")) + ".txt");
        Files.write(out.toPath(), testo.getBytes(StandardCharsets.UTF_8));
        return out.getPath();
    }
}
