/*
 * Stand-in for the SIAN registry web service behind Sk1Srv (the state wine registry, not
 * reachable here); no rule of the real registry is rebuilt. Every send (subjects, carriers,
 * vessels, vineyards, register operations, cancellations, MVV, declarations, campaign closing) is
 * recorded with its payload under a new transmission id in the stand-in's own tables
 * (stubs/src/main/resources/db/sian_standin.sql) and answered as accepted; the Get... commands
 * answer the items of a transmission, the Vis... commands what was sent, the stock on SIAN comes
 * from the table sian_giacenze, which ships empty. A TEST twin (command prefixed TEST, or the
 * boolean of VigneSiRPV) works on its own rows (test = 1), apart from REALE. Item code "S07" is the
 * "accepted" code the callers look for; PDF fields carry a small text file, Base64-encoded.
 * Commands it does not know go on to Excise.
 */
package sk1srv;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class Sian {

    /** The code of an accepted item: the callers count S07 (and G01, G04) as accepted. */
    static final String OK = "S07";

    /** The reply to a SIAN command, or null when the command is neither SIAN nor Excise. */
    static String answer(String[] f) throws Exception {
        boolean test = f[0].startsWith("TEST");
        String cmd = test ? f[0].substring(4) : f[0];
        try (Connection c = Sk1Srv.connect()) {
            // each command all or nothing: a failure closes the connection uncommitted
            c.setAutoCommit(false);
            String r = dispatch(c, test, cmd, f);
            c.commit();
            return r;
        }
    }

    static String dispatch(Connection c, boolean test, String cmd, String[] f) throws Exception {
        switch (cmd) {
            case "SoggSiRPV":
            case "TrasSiRPV":
            case "VasiSiRPV":
                return send(c, test, cmd, f);
            case "VigneSiRPV":          // VigneSiRPV#@az#@saz#@icqrf#@tipoop#@true|false#@json
                return send(c, Boolean.parseBoolean(arg(f, 5)), cmd, f);
            case "CancSoggSiRPV":
            case "CancTrasSiRPV":
            case "CancVasiSiRPV":
                return cancel(c, test, cmd, f);
            case "OperSiRPV":
                return operazioni(c, test, f);
            case "sendOperSiRPV":
                return sendOperazioni(c, test, f);
            case "CancOperSiRPV":
                return cancOperazioni(c, test, f);
            case "generaProgressivoOperSiRPV":
                return generaProgressivi(c, f);
            case "GetSoggSiRPV": case "GetTrasSiRPV": case "GetVasiSiRPV": case "GetOperSiRPV":
            case "GetCancSoggSiRPV": case "GetCancTrasSiRPV": case "GetCancVasiSiRPV": case "GetCancOperSiRPV":
                return get(c, test, f);
            case "GetVigneSiRPV":       // GetVigneSiRPV#@az#@saz#@icqrf#@id#@true|false
                return get(c, Boolean.parseBoolean(arg(f, 5)), f);
            case "VisSoggSiRPV":
                return vis(c, test, "SOGG", f);
            case "VisTrasSiRPV":
                return vis(c, test, "TRAS", f);
            case "VisVasiSiRPV":
                return vis(c, test, "VASI", f);
            case "VisOperSiRPV":
                return visOperazioni(c, test, f);
            case "GetLastNumeratoreSiRPV":
                return ultimoNumero(c, f);
            case "GetStatoChiusuraCampagnaPrec":
                return statoCampagna(c, test, f);
            case "ChiudiCampagnaPrecSiRPV":
                record(c, test, cmd, f, "");
                return envelope("H65", "Chiusura della campagna precedente registrata").toString();
            case "DichiarazioneGiacenzaAziende":
            case "DichiarazioneGiacenzaCAA":
            case "RilasciaDichiarazioneGiacenzaCAA":
                return dichiarazione(c, test, cmd, f);
            case "GiacDichiarazioniSiRPV":
                return giacDichiarazioni(c, test, f);
            case "VisGiacSiRPV":
                return visGiacenze(c, test, f);
            case "MvvSiRPv":
            case "MvvSiRPvEmergenza":
            case "DettMvvSiRPv":
                return Mvv.invia(c, cmd, f);
            case "PrnMVVSiRPV":
            case "AnnMvvSiRPV":
            case "VisMVVSiRPV":
            case "VisMVVDestSiRPV":
            case "InsRicMVVSiRPV":
            case "VisDettMVVDestSiRPV":
            case "MVVProdottiCaricoToCASD":
                return Mvv.answer(c, cmd, f);
            case "AggiornaVisDopIgpSiRPV": case "AggiornaVisSottozonaSiRPV": case "AggiornaVisZonaViticolaSiRPV":
            case "AggiornaVisMenzioneSiRPV": case "AggiornaVisVarietaSiRPV": case "AggiornaVisEbacchusSiRPV":
                // the real service refreshes the client's SIAN code tables; there is no registry here
                return "#OK:";
            default:
                return Excise.answer(c, f);
        }
    }

    // ---- sends -------------------------------------------------------------------------------

    /** Soggetti, trasportatori, vasi, vigne: either tipoop#@json, or the positional fields of
     *  one subject (SoggSiRPV: 15, TrasSiRPV: 13, from MVV_SpeditoreController and Utility). */
    static String send(Connection c, boolean test, String cmd, String[] f) throws Exception {
        String tipo = kind(cmd);
        List<JSONObject> items = new ArrayList<>();
        int j = cmd.equals("VigneSiRPV") ? 6 : 5;
        if (arg(f, j).startsWith("{")) {
            items = items(new JSONObject(rest(f, j)).getJSONArray("lista"));
        } else {
            String[] k = {"cuaa", "tipo_pers", "nome", "cognome", "rag_soc", "codice", "indirizzo", "cap", "provincia",
                "comune", "stato", "tipo", "icqrfsogg", "flag_dest"};
            JSONObject o = new JSONObject();
            for (int i = 0; i < k.length && 5 + i < f.length; i++) {
                o.put(k[i], f[5 + i]);
            }
            items.add(o);
        }
        int id = record(c, test, cmd, f, arg(f, 4));
        for (JSONObject o : items) {
            item(c, id, tipo, 0, code(o), o);
        }
        return accepted(id, items.size());
    }

    /** CancSogg/CancTras: {"lista":[{codice}]}; CancVasi: {"lista":[{cod_vaso}]} or a vessel code. */
    static String cancel(Connection c, boolean test, String cmd, String[] f) throws Exception {
        String tipo = kind(cmd.substring(4));
        List<JSONObject> items = new ArrayList<>();
        if (arg(f, 4).startsWith("{")) {
            items = items(new JSONObject(rest(f, 4)).getJSONArray("lista"));
        } else {
            items.add(new JSONObject().put("cod_vaso", arg(f, 4)));
        }
        int id = record(c, test, cmd, f, "C");
        for (JSONObject o : items) {
            item(c, id, tipo, 1, code(o), o);
        }
        return accepted(id, items.size());
    }

    /** OperSiRPV#@..#@cc#@tipoop#@{"operazioni":[...]}: the operations as the client composed them. */
    static String operazioni(Connection c, boolean test, String[] f) throws Exception {
        List<JSONObject> ops = items(new JSONObject(rest(f, 6)).getJSONArray("operazioni"));
        int id = record(c, test, "OperSiRPV", f, arg(f, 5));
        for (JSONObject o : ops) {
            JSONObject dati = new JSONObject();
            for (int p = 1; p <= 5; p++) {
                JSONArray out = new JSONArray();
                JSONArray in = o.optJSONArray("prodotto" + p);
                for (int i = 0; in != null && i < in.length(); i++) {
                    out.put(prodottoInviato(in.getJSONObject(i)));
                }
                dati.put("prodotto" + p, out);
            }
            String num = o.optString("numero_operazione");
            oper(c, id, 0, num.matches("\\d+") ? Integer.valueOf(num) : null, date(o.optString("data_operazione")),
                    o.optString("nome_operazione"), arg(f, 4), dati);
        }
        return accepted(id, ops.size());
    }

    /** sendOperSiRPV#@..#@cc#@tipoop#@{"lista":[{"id"}]}#@creaFile: register operations by id; each
     *  gets its SIAN number (its invio_sian_id, else the next of its day) and, sent REALE, the
     *  number and the send date are written back to c_operazioni. */
    static String sendOperazioni(Connection c, boolean test, String[] f) throws Exception {
        List<JSONObject> ops = operazioniWbs(c, f, new JSONObject(arg(f, 6)).getJSONArray("lista"));
        int id = record(c, test, "sendOperSiRPV", f, arg(f, 5));
        for (JSONObject o : ops) {
            int num = o.getInt("invio_sian_id") > 0 ? o.getInt("invio_sian_id") : prossimoNumero(c, test, f, o.getString("data_oper"));
            JSONObject dati = new JSONObject().put("prodotto1", movimenti(c, o.getString("id")));
            for (int p = 2; p <= 5; p++) {
                dati.put("prodotto" + p, new JSONArray());
            }
            oper(c, id, 0, num, o.getString("data_oper"), o.getString("sian_cod_oper"), o.getString("cod_committente"), dati);
            if (!test) {
                update(c, "UPDATE c_operazioni SET invio_sian_id=?, invio_sian_data=CURDATE() WHERE id=?", num, o.getString("id"));
            }
        }
        return accepted(id, ops.size());
    }

    /** CancOperSiRPV#@..#@{"lista":[{data_oper, cod_oper, num_oper}]}. */
    static String cancOperazioni(Connection c, boolean test, String[] f) throws Exception {
        List<JSONObject> ops = items(new JSONObject(rest(f, 4)).getJSONArray("lista"));
        int id = record(c, test, "CancOperSiRPV", f, "C");
        for (JSONObject o : ops) {
            String num = o.optString("num_oper");
            oper(c, id, 1, num.matches("\\d+") ? Integer.valueOf(num) : null, date(o.optString("data_oper")),
                    o.optString("cod_oper"), "", o);
        }
        return accepted(id, ops.size());
    }

    /** generaProgressivoOperSiRPV#@..#@cc#@#@{"lista":[{"id"}]}: gives the operations without a
     *  SIAN number (invio_sian_id 0) the next numbers of their day, without sending them. */
    static String generaProgressivi(Connection c, String[] f) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject o : operazioniWbs(c, f, new JSONObject(rest(f, 6)).getJSONArray("lista"))) {
            int num = o.getInt("invio_sian_id");
            if (num == 0) {
                num = prossimoNumero(c, false, f, o.getString("data_oper"));
                update(c, "UPDATE c_operazioni SET invio_sian_id=? WHERE id=?", num, o.getString("id"));
            }
            out.put(new JSONObject().put("id", o.getString("id")).put("data_oper", o.getString("data_oper"))
                    .put("progressivo", String.valueOf(num)));
        }
        return envelope("", out.length() + " progressivi").put("lista", out).toString();
    }

    // ---- reads of what was sent --------------------------------------------------------------

    /** Get...SiRPV#@..#@id_trasmissione: the items of that transmission, each accepted. */
    static String get(Connection c, boolean test, String[] f) throws Exception {
        List<JSONObject> t = q(c, "SELECT id,comando FROM sian_trasmissioni WHERE id=? AND test=? AND azienda=? AND sotto_az=? AND icqrf=?",
                arg(f, 4), test ? 1 : 0, f[1], f[2], f[3]);
        if (t.isEmpty()) {
            return "#ERR:trasmissione " + arg(f, 4) + " non trovata";
        }
        JSONArray lista = new JSONArray();
        for (JSONObject e : q(c, "SELECT * FROM sian_elementi WHERE id_trasmissione=? ORDER BY id", arg(f, 4))) {
            String msg = (e.getString("annulla").equals("1") ? "Cancellazione" : "Registrazione") + " accettata";
            JSONObject o = new JSONObject();
            if (e.getString("tipo").equals("OPER")) {
                o.put("num_oper", e.getString("num_oper")).put("data_oper", e.getString("data_oper"))
                        .put("cod_oper", e.getString("cod_oper")).put("codice", OK).put("descrizione", msg);
            } else {
                o.put("codice", e.getString("codice")).put("codice_errore", OK).put("messaggio_errore", msg);
                if (e.getString("tipo").equals("VASI")) {
                    o.put("codice_vaso", e.getString("codice")).put("messaggio", msg);
                }
            }
            lista.put(o);
        }
        return envelope(OK, "Trasmissione " + arg(f, 4) + " elaborata: " + lista.length() + " elementi accettati")
                .put("lista", lista).toString();
    }

    /** Vis{Sogg,Tras,Vasi}SiRPV#@..[#@codice]: what is registered now (the last send of each code,
     *  unless it was a cancellation), each with the fields it was sent with. */
    static String vis(Connection c, boolean test, String tipo, String[] f) throws Exception {
        String sql = "SELECT e.codice,e.dati FROM sian_elementi e JOIN sian_trasmissioni t ON t.id=e.id_trasmissione"
                + " WHERE t.test=? AND t.azienda=? AND t.sotto_az=? AND t.icqrf=? AND e.tipo=? AND e.annulla=0"
                + " AND e.id=(SELECT MAX(e2.id) FROM sian_elementi e2 JOIN sian_trasmissioni t2 ON t2.id=e2.id_trasmissione"
                + " WHERE t2.test=t.test AND t2.azienda=t.azienda AND t2.sotto_az=t.sotto_az AND t2.icqrf=t.icqrf"
                + " AND e2.tipo=e.tipo AND e2.codice=e.codice)";
        List<Object> v = new ArrayList<>(Arrays.asList(test ? 1 : 0, f[1], f[2], f[3], tipo));
        if (!arg(f, 4).isEmpty()) {
            sql += " AND e.codice=?";
            v.add(f[4]);
        }
        JSONArray lista = new JSONArray();
        for (JSONObject e : q(c, sql + " ORDER BY e.codice", v.toArray())) {
            lista.put(new JSONObject(e.getString("dati")).put("codice", e.getString("codice")));
        }
        return envelope("", "").put("lista", lista).toString();
    }

    /** VisOperSiRPV#@..#@cc#@dal#@al#@#@#@: the operations registered in the period (last send of
     *  each number and day, unless cancelled), with the products they were sent with. */
    static String visOperazioni(Connection c, boolean test, String[] f) throws Exception {
        String sql = "SELECT e.* FROM sian_elementi e JOIN sian_trasmissioni t ON t.id=e.id_trasmissione"
                + " WHERE t.test=? AND t.azienda=? AND t.sotto_az=? AND t.icqrf=? AND e.tipo='OPER' AND e.annulla=0"
                + " AND e.data_oper BETWEEN ? AND ?"
                + " AND e.id=(SELECT MAX(e2.id) FROM sian_elementi e2 JOIN sian_trasmissioni t2 ON t2.id=e2.id_trasmissione"
                + " WHERE t2.test=t.test AND t2.azienda=t.azienda AND t2.sotto_az=t.sotto_az AND t2.icqrf=t.icqrf"
                + " AND e2.tipo='OPER' AND e2.num_oper=e.num_oper AND e2.data_oper=e.data_oper)";
        List<Object> v = new ArrayList<>(Arrays.asList(test ? 1 : 0, f[1], f[2], f[3], day(arg(f, 5), "1900-01-01"), day(arg(f, 6), "9999-12-31")));
        if (!arg(f, 4).isEmpty()) {
            sql += " AND e.cod_committente=?";
            v.add(f[4]);
        }
        JSONArray lista = new JSONArray();
        for (JSONObject e : q(c, sql + " ORDER BY e.data_oper,e.num_oper", v.toArray())) {
            lista.put(new JSONObject().put("codice_operazione", e.getString("cod_oper")).put("data_operazione", e.getString("data_oper"))
                    .put("numero_operazione", e.getString("num_oper")).put("cod_committente", e.getString("cod_committente"))
                    .put("lista", new JSONArray().put(new JSONObject(e.getString("dati")))));
        }
        return envelope("", "").put("lista", lista).toString();
    }

    /** GetLastNumeratoreSiRPV#@..#@cc#@dal#@al#@#@#@: the highest number registered (REALE) in the
     *  period; "013" when none. */
    static String ultimoNumero(Connection c, String[] f) throws Exception {
        String n = q(c, "SELECT IFNULL(MAX(e.num_oper),0) AS n FROM sian_elementi e JOIN sian_trasmissioni t ON t.id=e.id_trasmissione"
                + " WHERE t.test=0 AND t.azienda=? AND t.sotto_az=? AND t.icqrf=? AND e.tipo='OPER' AND e.annulla=0 AND e.data_oper BETWEEN ? AND ?",
                f[1], f[2], f[3], day(arg(f, 5), "1900-01-01"), day(arg(f, 6), "9999-12-31")).get(0).getString("n");
        if (n.equals("0")) {
            return envelope("013", "Nessuna operazione registrata dal " + arg(f, 5) + " al " + arg(f, 6)).put("progressivo", "").toString();
        }
        return envelope("", "").put("progressivo", n).toString();
    }

    /** GetStatoChiusuraCampagnaPrec: "H68" once a ChiudiCampagnaPrecSiRPV was recorded (the
     *  callers read H65/H68 as closed). */
    static String statoCampagna(Connection c, boolean test, String[] f) throws Exception {
        List<JSONObject> r = q(c, "SELECT MAX(data_invio) AS d FROM sian_trasmissioni WHERE comando='ChiudiCampagnaPrecSiRPV'"
                + " AND test=? AND azienda=? AND sotto_az=? AND icqrf=? HAVING d IS NOT NULL", test ? 1 : 0, f[1], f[2], f[3]);
        return r.isEmpty() ? envelope("", "Campagna precedente non chiusa").toString()
                : envelope("H68", "Campagna precedente chiusa il " + r.get(0).getString("d")).toString();
    }

    /** DichiarazioneGiacenza{Aziende,CAA}; RilasciaDichiarazioneGiacenzaCAA#@..#@identificativo. */
    static String dichiarazione(Connection c, boolean test, String cmd, String[] f) throws Exception {
        String ident = arg(f, 4);
        if (cmd.startsWith("Rilascia")) {
            if (q(c, "SELECT id FROM sian_trasmissioni WHERE id=? AND comando='DichiarazioneGiacenzaCAA' AND test=? AND azienda=? AND sotto_az=? AND icqrf=?",
                    ident, test ? 1 : 0, f[1], f[2], f[3]).isEmpty()) {
                return "#ERR:dichiarazione " + ident + " non trovata";
            }
        }
        int id = record(c, test, cmd, f, "");
        ident = cmd.startsWith("Rilascia") ? ident : String.valueOf(id);
        StringBuilder t = new StringBuilder(cmd + " " + ident + (test ? " (TEST)" : "") + "\nAzienda " + f[1] + " " + f[2]
                + " ICQRF " + f[3] + "\nData " + LocalDate.now() + "\nRicevuta RIC" + id + "\nGiacenze:\n");
        for (JSONObject g : giacenze(c, test, f[1], f[2], f[3], LocalDate.now().toString())) {
            t.append(g.getString("committente")).append(';').append(g.getString("codice")).append(';')
                    .append(g.getString("qta")).append(';').append(g.getString("um")).append('\n');
        }
        return envelope("", cmd + " acquisita").put("identificativoAttoAgea", ident).put("numRicevutaAccettazione", "RIC" + id)
                .put("pdf", pdf(t.toString())).toString();
    }

    /** GiacDichiarazioniSiRPV#@..#@anno: the declared totals of that year (0 when none). */
    static String giacDichiarazioni(Connection c, boolean test, String[] f) throws Exception {
        List<JSONObject> r = q(c, "SELECT * FROM sian_giac_dichiarazioni WHERE test=? AND azienda=? AND sotto_az=? AND icqrf=? AND anno=?",
                test ? 1 : 0, f[1], f[2], f[3], arg(f, 4));
        JSONObject o = new JSONObject();
        for (String k : new String[] {"vinotavola", "vinovarietale", "vinoigp", "vinodop", "altrimosti"}) {
            double rosso = r.isEmpty() ? 0 : Double.parseDouble(r.get(0).getString(k + "rosso"));
            double bianco = r.isEmpty() ? 0 : Double.parseDouble(r.get(0).getString(k + "bianco"));
            o.put(k + "rosso", num(rosso)).put(k + "bianco", num(bianco)).put(k + "totale", num(rosso + bianco));
        }
        for (String k : new String[] {"mostoconrettotale", "mostoconctotale"}) {
            o.put(k, r.isEmpty() ? "0" : r.get(0).getString(k));
        }
        return o.toString();
    }

    /** VisGiacSiRPV#@..#@alladata: the stock on SIAN at that date. */
    static String visGiacenze(Connection c, boolean test, String[] f) throws Exception {
        JSONArray lista = new JSONArray();
        for (JSONObject g : giacenze(c, test, f[1], f[2], f[3], day(arg(f, 4), LocalDate.now().toString()))) {
            JSONObject o = new JSONObject().put("um", g.getString("um")).put("qta", g.getString("qta"))
                    .put("committente", g.getString("committente")).put("cod_primario", g.getString("cod_primario"))
                    .put("cod_secondario", g.getString("codice")).put("altreVarieta", g.getString("sian_altre_varieta"))
                    .put("attoCert", g.getString("sian_atto_certificato")).put("biologico", g.getString("sian_biologico"))
                    .put("codCategoria", g.getString("sian_cat_prodotto")).put("codclassificazione", g.getString("sian_classificazione"))
                    .put("codColore", g.getString("sian_colore")).put("codDopIGP", g.getString("sian_codice_dop_igp"))
                    .put("ebacchus", g.getString("sian_cod_ebac")).put("codPartita", g.getString("sian_cod_partita_gg_inv"))
                    .put("codSottoZona", g.getString("sian_cod_sottozona")).put("codstatoFisico", g.getString("sian_cod_stato_fisico"))
                    .put("codVigna", g.getString("sian_cod_vigna")).put("codZonaViticola", g.getString("sian_cod_zona_viticola"))
                    .put("numCertDop", g.getString("sian_numcertdop")).put("origineUve", g.getString("sian_origine_uve"))
                    .put("provenienza", g.getString("sian_paese")).put("annata", g.getString("sian_annata"))
                    .put("percAnnata", g.getString("sian_annata_percentuale")).put("dataCertDop", g.getString("sian_datacertdop"))
                    .put("massaVol", g.getString("sian_massa_volumica"))
                    .put("arrayMenzione", list(g.getString("sian_menzioni"), "menzione"))
                    .put("arrayPaesuProv", list(g.getString("sian_paese_provenienza"), "paeseprov"))
                    .put("arrayPraticheEno", list(g.getString("sian_pratiche_eno"), "praticheeno"));
            JSONArray var = list(g.getString("sian_varieta"), "varieta");
            String[] perc = g.getString("sian_perc_varieta").split("\\|");
            for (int i = 0; i < var.length(); i++) {
                var.getJSONObject(i).put("perc_varieta", i < perc.length ? perc[i] : "");
            }
            lista.put(o.put("arrayVarieta", var));
        }
        return envelope("", "").put("lista", lista).toString();
    }

    // ---- shared with Mvv and Excise ----------------------------------------------------------

    /** The stock rows of sian_giacenze at a date: per product, its latest row up to that date. */
    static List<JSONObject> giacenze(Connection c, boolean test, String az, String saz, String icqrf, String alladata) throws Exception {
        return q(c, "SELECT g.* FROM sian_giacenze g WHERE g.test=? AND g.azienda=? AND g.sotto_az=? AND g.icqrf=?"
                + " AND g.data_giacenza=(SELECT MAX(h.data_giacenza) FROM sian_giacenze h WHERE h.test=g.test AND h.azienda=g.azienda"
                + " AND h.sotto_az=g.sotto_az AND h.icqrf=g.icqrf AND h.committente=g.committente AND h.codice=g.codice AND h.data_giacenza<=?)"
                + " ORDER BY g.committente,g.codice", test ? 1 : 0, az, saz, icqrf, alladata);
    }

    /** The operations of c_operazioni of the register named by ids ({"lista":[{"id"}]}), in day
     *  and operation-type order, with their SIAN operation code. */
    static List<JSONObject> operazioniWbs(Connection c, String[] f, JSONArray ids) throws Exception {
        List<Object> v = new ArrayList<>(Arrays.asList(f[1], f[2], f[3]));
        for (int i = 0; i < ids.length(); i++) {
            v.add(ids.getJSONObject(i).optString("id"));
        }
        if (v.size() == 3) {
            return new ArrayList<>();
        }
        return q(c, "SELECT o.id,o.data_oper,o.cod_committente,IFNULL(o.invio_sian_id,0) AS invio_sian_id,"
                + " IFNULL((SELECT MAX(s.sian_cod_oper) FROM gen_t_oper_sian s WHERE s.tipo_oper=o.cod_oper),o.cod_oper) AS sian_cod_oper,"
                + " IFNULL((SELECT MIN(s.id_order) FROM gen_t_oper_sian s WHERE s.tipo_oper=o.cod_oper),0) AS id_order"
                + " FROM c_operazioni o WHERE o.azienda=? AND o.sotto_az=? AND o.icqrf=? AND o.id IN ("
                + String.join(",", Collections.nCopies(v.size() - 3, "?")) + ") ORDER BY o.data_oper,id_order,o.id", v.toArray());
    }

    /** The next SIAN operation number of a day for the register: one past the highest recorded
     *  (and, REALE, the highest already in c_operazioni). */
    static int prossimoNumero(Connection c, boolean test, String[] f, String data) throws Exception {
        int n = Integer.parseInt(q(c, "SELECT IFNULL(MAX(e.num_oper),0) AS n FROM sian_elementi e JOIN sian_trasmissioni t ON t.id=e.id_trasmissione"
                + " WHERE t.test=? AND t.azienda=? AND t.sotto_az=? AND t.icqrf=? AND e.tipo='OPER' AND e.data_oper=?",
                test ? 1 : 0, f[1], f[2], f[3], data).get(0).getString("n"));
        if (!test) {
            n = Math.max(n, Integer.parseInt(q(c, "SELECT IFNULL(MAX(invio_sian_id),0) AS n FROM c_operazioni"
                    + " WHERE azienda=? AND sotto_az=? AND icqrf=? AND data_oper=?", f[1], f[2], f[3], data).get(0).getString("n")));
        }
        return n + 1;
    }

    /** The movements of a register operation as SIAN operation products. */
    static JSONArray movimenti(Connection c, String idOper) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject m : q(c, "SELECT m.*,(SELECT GROUP_CONCAT(l.cod_lotto SEPARATOR '|') FROM c_movimenti_lotti l WHERE l.id_mov=m.id) AS lotto,"
                + " p.sian_cat_prodotto,p.sian_classificazione,p.sian_atto_certificato,p.sian_biologico,p.sian_colore,p.sian_codice_dop_igp,"
                + " p.sian_cod_partita_gg_inv,p.sian_cod_sottozona,p.sian_cod_stato_fisico,p.sian_cod_vigna,p.sian_cod_zona_viticola,"
                + " p.sian_origine_uve,p.sian_paese,p.sian_annata,p.sian_annata_percentuale,p.sian_massa_volumica,p.sian_pratiche_eno,"
                + " p.sian_varieta,p.sian_perc_varieta,p.sian_paese_provenienza,p.sian_menzioni,p.sian_altre_varieta,p.sian_cod_ebac"
                + " FROM c_movimenti m LEFT JOIN gen_tipo_vino_ana p ON p.codice=m.cod_tipo_vino AND p.azienda=m.azienda"
                + " AND p.sotto_az=m.sotto_az AND p.icqrf=m.icqrf AND p.cod_committente=m.cod_committente WHERE m.id_oper=? ORDER BY m.id", idOper)) {
            out.put(prodotto(m.getString("qta"), m.getString("gg_invecchiamento"), m.getString("lotto"), m.getString("perc_igp"),
                    m.getString("titolo_alcol_eff"), m.getString("titolo_alcol_pot"), m.getString("titolo_alcol_tot"), m.getString("tenore_zucchero"),
                    m.getString("cod_tipo_vino"), m.getString("data_ido"), m.getString("num_prot_ido"), m));
        }
        return out;
    }

    /** A product of OperSiRPV (Utility.getProdotto1JSON) in the VisOperSiRPV shape. */
    static JSONObject prodottoInviato(JSONObject p) {
        JSONObject d = p.optJSONArray("dettaglio") != null && p.getJSONArray("dettaglio").length() > 0
                ? p.getJSONArray("dettaglio").getJSONObject(0) : new JSONObject();
        JSONObject s = new JSONObject().put("sian_cat_prodotto", d.opt("categoria")).put("sian_classificazione", d.opt("classificazione"))
                .put("sian_atto_certificato", d.opt("attoCert")).put("sian_biologico", d.opt("biologico"))
                .put("sian_colore", d.opt("cod_colore")).put("sian_codice_dop_igp", d.opt("codDopIGP"))
                .put("sian_cod_partita_gg_inv", d.opt("cod_partita")).put("sian_cod_sottozona", d.opt("cod_sottoZona"))
                .put("sian_cod_stato_fisico", d.opt("cod_statofisico")).put("sian_cod_vigna", d.opt("cod_vigna"))
                .put("sian_cod_zona_viticola", d.opt("codZonaViticola")).put("sian_origine_uve", d.opt("origineUve"))
                .put("sian_paese", d.opt("provenienza")).put("sian_annata", d.opt("annata"))
                .put("sian_annata_percentuale", d.opt("perc_annata")).put("sian_massa_volumica", d.opt("massa_vol"))
                .put("sian_pratiche_eno", join(d.optJSONArray("pratiche_enologiche"), "codice"))
                .put("sian_varieta", join(d.optJSONArray("cod_varieta"), "codice"))
                .put("sian_perc_varieta", join(d.optJSONArray("cod_varieta"), "percentuale"))
                .put("sian_paese_provenienza", join(d.optJSONArray("paesi_provenienza"), "codice"))
                .put("sian_menzioni", join(d.optJSONArray("menzioni"), "codice"))
                .put("sian_altre_varieta", d.opt("altre_varieta")).put("sian_cod_ebac", d.opt("codEbacchus"));
        JSONObject o = prodotto(p.optString("column_quantita"), p.optString("gg_inv"), join(p.optJSONArray("lotti"), "lotto"),
                p.optString("percigp"), p.optString("titoloalcoleff"), p.optString("titoloalcolpot"), p.optString("titoloalcoltot"),
                p.optString("tenorezucchero"), d.optString("codice_sian"), d.optString("data_cert"), d.optString("num_cert"), s);
        return o.put("metodope", p.optString("metodope")).put("montegradi", p.optString("montegradi"))
                .put("grado_acidita", p.optString("grado_acidita")).put("codice_recipiente", join(p.optJSONArray("vasi"), "codice"));
    }

    static JSONObject prodotto(String qta, String ggInv, String lotto, String percigp, String titEff, String titPot, String titTot,
            String tenore, String codice, String dataCert, String numCert, JSONObject s) {
        JSONObject o = new JSONObject();
        for (String k : new String[] {"qta_perdita", "codice_partita_serie", "codice_partita_fa", "codice_partita_fda",
            "codice_partita_nconf", "codice_partita_vnom", "metodope", "montegradi", "grado_acidita", "codice_recipiente"}) {
            o.put(k, "");
        }
        return o.put("qta", qta).put("gg_inv", ggInv).put("codice_partita_lotto", lotto).put("percigp", percigp)
                .put("tit_eff", titEff).put("tit_pot", titPot).put("tit_tot", titTot).put("cod_tenore", tenore)
                .put("codice_secondario", codice).put("data_cert", dataCert).put("num_cert", numCert)
                .put("codice_categoria", s.optString("sian_cat_prodotto")).put("codice_classificazione", s.optString("sian_classificazione"))
                .put("codice_atto_certificato", s.optString("sian_atto_certificato")).put("codice_biologico", s.optString("sian_biologico"))
                .put("codice_colore", s.optString("sian_colore")).put("codice_dopigp", s.optString("sian_codice_dop_igp"))
                .put("codice_partita", s.optString("sian_cod_partita_gg_inv")).put("sotto_zona", s.optString("sian_cod_sottozona"))
                .put("stato_fisico", s.optString("sian_cod_stato_fisico")).put("codice_vigna", s.optString("sian_cod_vigna"))
                .put("cod_zonaviticola", s.optString("sian_cod_zona_viticola")).put("origine_uve", s.optString("sian_origine_uve"))
                .put("provenienza", s.optString("sian_paese")).put("annata", s.optString("sian_annata"))
                .put("annata_perc", s.optString("sian_annata_percentuale")).put("massa_vol", s.optString("sian_massa_volumica"))
                .put("pratEno", s.optString("sian_pratiche_eno")).put("var", s.optString("sian_varieta"))
                .put("var_perc", s.optString("sian_perc_varieta")).put("paesiprov", s.optString("sian_paese_provenienza"))
                .put("menzioni", s.optString("sian_menzioni")).put("altre_varieta", s.optString("sian_altre_varieta"))
                .put("codice_ebacchus", s.optString("sian_cod_ebac"));
    }

    /** Records a send; returns its transmission id. */
    static int record(Connection c, boolean test, String cmd, String[] f, String tipoOp) throws Exception {
        return insert(c, "INSERT INTO sian_trasmissioni (test,comando,azienda,sotto_az,icqrf,tipo_operazione,richiesta) VALUES (?,?,?,?,?,?,?)",
                test ? 1 : 0, cmd, arg(f, 1), arg(f, 2), arg(f, 3), tipoOp, rest(f, 4));
    }

    static void item(Connection c, int id, String tipo, int annulla, String codice, JSONObject dati) throws Exception {
        insert(c, "INSERT INTO sian_elementi (id_trasmissione,tipo,annulla,codice,dati) VALUES (?,?,?,?,?)", id, tipo, annulla, codice, dati.toString());
    }

    static void oper(Connection c, int id, int annulla, Integer num, String data, String cod, String cc, JSONObject dati) throws Exception {
        insert(c, "INSERT INTO sian_elementi (id_trasmissione,tipo,annulla,num_oper,data_oper,cod_oper,cod_committente,dati) VALUES (?,'OPER',?,?,?,?,?,?)",
                id, annulla, num, data, cod, cc, dati.toString());
    }

    /** The send reply, in every key its callers read: codice, id_trasmissione (idTrasmissione for
     *  operations, codice_esito for GeneraFileVascheController). */
    static String accepted(int id, int n) {
        return envelope("", "Trasmissione " + id + " accettata: " + n + " elementi").put("id_trasmissione", String.valueOf(id))
                .put("idTrasmissione", String.valueOf(id)).put("codice_esito", "").toString();
    }

    static JSONObject envelope(String codice, String messaggio) {
        return new JSONObject().put("codice", codice).put("messaggio", messaggio);
    }

    /** The items of a "lista": Utility.makeJSONSoggTrasp and siblings put one object keyed "0".."n-1"
     *  n times into the array; such objects are read once, in key order. */
    static List<JSONObject> items(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        TreeMap<Integer, JSONObject> keyed = new TreeMap<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (!o.isEmpty() && o.keySet().stream().allMatch(k -> k.matches("\\d+"))) {
                for (String k : o.keySet()) {
                    keyed.put(Integer.valueOf(k), o.getJSONObject(k));
                }
            } else {
                out.add(o);
            }
        }
        out.addAll(keyed.values());
        return out;
    }

    static String kind(String cmd) {
        return cmd.startsWith("Sogg") ? "SOGG" : cmd.startsWith("Tras") ? "TRAS" : cmd.startsWith("Vasi") ? "VASI" : "VIGNE";
    }

    static String code(JSONObject o) {
        return o.has("cod_vaso") ? o.optString("cod_vaso") : o.optString("codice");
    }

    static String arg(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    /** The fields from i on, joined again (a JSON argument may itself hold the separator). */
    static String rest(String[] f, int i) {
        return i < f.length ? String.join("#@", Arrays.copyOfRange(f, i, f.length)) : "";
    }

    /** yyyy-MM-dd from yyyy-MM-dd[...], dd/MM/yyyy or dd-MM-yyyy; null when it is none of them. */
    static String date(String s) {
        s = s.trim();
        if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return s.substring(0, 10);
        }
        if (s.matches("\\d{2}[/-]\\d{2}[/-]\\d{4}")) {
            return s.substring(6) + "-" + s.substring(3, 5) + "-" + s.substring(0, 2);
        }
        return null;
    }

    static String day(String s, String otherwise) {
        String d = date(s);
        return d == null ? otherwise : d;
    }

    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    static String pdf(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** '|'-joined codes as [{key: code}]. */
    static JSONArray list(String joined, String key) {
        JSONArray a = new JSONArray();
        for (String s : joined.split("\\|")) {
            if (!s.isEmpty()) {
                a.put(new JSONObject().put(key, s));
            }
        }
        return a;
    }

    static String join(JSONArray a, String key) {
        List<String> s = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            s.add(a.getJSONObject(i).optString(key));
        }
        return String.join("|", s);
    }

    /** Rows as JSON objects keyed by column label, every value a string ("" for NULL). */
    static List<JSONObject> q(Connection c, String sql, Object... v) throws Exception {
        try (PreparedStatement ps = prepare(c, sql, v, false); ResultSet rs = ps.executeQuery()) {
            List<JSONObject> out = new ArrayList<>();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                JSONObject o = new JSONObject();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String s = rs.getString(i);
                    o.put(md.getColumnLabel(i), s == null ? "" : s);
                }
                out.add(o);
            }
            return out;
        }
    }

    static int update(Connection c, String sql, Object... v) throws Exception {
        try (PreparedStatement ps = prepare(c, sql, v, false)) {
            return ps.executeUpdate();
        }
    }

    /** Runs an INSERT; returns the generated id (0 without one). */
    static int insert(Connection c, String sql, Object... v) throws Exception {
        try (PreparedStatement ps = prepare(c, sql, v, true)) {
            ps.executeUpdate();
            try (ResultSet k = ps.getGeneratedKeys()) {
                return k.next() ? k.getInt(1) : 0;
            }
        }
    }

    static PreparedStatement prepare(Connection c, String sql, Object[] v, boolean keys) throws Exception {
        PreparedStatement ps = keys ? c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : c.prepareStatement(sql);
        for (int i = 0; i < v.length; i++) {
            ps.setObject(i + 1, v[i]);
        }
        return ps;
    }
}
