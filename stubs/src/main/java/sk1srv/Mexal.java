/*
 * Stand-in for the Mexal ERP gateway of Sk1Srv (Passepartout Mexal, not available here). It
 * answers the look-ups from the stand-in's own tables mx_sottoaziende, mx_magazzini, mx_clifor,
 * mx_pagamenti (stubs/src/main/resources/db/mexal_standin.sql), which ship empty, and the
 * START/STOP of the Mexal service (mdsZAPPER) with a plain acknowledgement. Documents
 * (createGESTDoc, DBMXScreateGESTDoc, deleteGESTDoc) are kept with their lines in mx_documenti and
 * mx_documenti_righe, numbered per company, sub-company, sigla and serie (next = highest + 1).
 */
package sk1srv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;

final class Mexal {

    /** The reply to a Mexal command, or null when the command is not one of them. */
    static String answer(String[] f) throws Exception {
        switch (f[0]) {
            case "mxGetSottoAzie":      // mxGetSottoAzie#@az
                return select("SELECT id_sottoaz,descr_sottoaz FROM mx_sottoaziende WHERE azienda=? ORDER BY id_sottoaz", f[1]);
            case "mxSelectMag":         // mxSelectMag#@az#@saz
                return select("SELECT codice,descrizione FROM mx_magazzini WHERE azienda=? AND sotto_az=? ORDER BY codice", f[1], f[2]);
            case "mxSelectCli":         // mxSelectCli#@{"testata":[{"text"}],"corpo":[{"tipo":C|F}]}#@az#@saz
                JSONObject o = new JSONObject(f[1]);
                String text = "%" + o.getJSONArray("testata").getJSONObject(0).optString("text") + "%";
                return select("SELECT codice,descrizione FROM mx_clifor WHERE azienda=? AND sotto_az=? AND tipo=?"
                        + " AND (codice LIKE ? OR descrizione LIKE ?) ORDER BY codice",
                        f[2], f[3], o.getJSONArray("corpo").getJSONObject(0).optString("tipo"), text, text);
            case "getPagamenti":        // getPagamenti#@az
                return select("SELECT codice,descrizione FROM mx_pagamenti WHERE azienda=? ORDER BY codice", f[1]);
            case "createGESTDoc":       // createGESTDoc#@{"testata":[{..}],"corpo":[{..}]}#@az: the new number
            case "DBMXScreateGESTDoc":  // same, the corpo values as strings
                return String.valueOf(createDoc(f[2], new JSONObject(f[1]), null));
            case "deleteGESTDoc":       // deleteGESTDoc#@{"testata":[{sigla,serie,numero,data,cod_cli}..]}#@az#@saz
                return deleteDocs(f[2], f[3], new JSONObject(f[1]).getJSONArray("testata"));
            case "mdsZAPPER":           // mdsZAPPER#@START|STOP: the real server starts or stops
                return "#OK:";          // the Mexal service on its machine; there is none here
            default:
                return null;
        }
    }

    static String select(String sql, String... values) throws Exception {
        try (Connection c = Sk1Srv.connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            return Sk1Srv.rows(ps.executeQuery()).toString();
        }
    }

    /** Records a document with its lines (testata[0], corpo); numero 0 takes the next number of
     *  its sigla/serie. ori, when not null, is the source document (sigla, serie, numero, data).
     *  Returns the document's number. */
    static synchronized int createDoc(String az, JSONObject doc, Object[] ori) throws Exception {
        JSONObject t = doc.getJSONArray("testata").getJSONObject(0);
        JSONArray corpo = doc.optJSONArray("corpo");
        String saz = t.optString("sottaz");
        int serie = num(t, "serie").intValue(), numero = num(t, "numero").intValue();
        try (Connection c = Sk1Srv.connect()) {
            c.setAutoCommit(false);
            try {
                if (numero == 0) {
                    try (PreparedStatement ps = c.prepareStatement("SELECT IFNULL(MAX(numero),0)+1 FROM mx_documenti"
                            + " WHERE azienda=? AND sotto_az=? AND sigla=? AND serie=?")) {
                        set(ps, az, saz, t.getString("sigla"), serie);
                        ResultSet rs = ps.executeQuery();
                        rs.next();
                        numero = rs.getInt(1);
                    }
                }
                int id;
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO mx_documenti (azienda,sotto_az,sigla,serie,numero,data,"
                        + "causale,cod_cli,nota,mag_da,mag_a,cod_pag,sigla_ori,serie_ori,numero_ori,data_ori)"
                        + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
                    set(ps, az, saz, t.getString("sigla"), serie, numero, t.getString("data"), num(t, "causale").intValue(),
                            t.optString("cod_cli"), t.optString("nota"), num(t, "mag_da").intValue(), num(t, "mag_a").intValue(),
                            num(t, "cod_pag").intValue(), ori == null ? null : ori[0], ori == null ? null : ori[1],
                            ori == null ? null : ori[2], ori == null ? null : ori[3]);
                    ps.executeUpdate();
                    ResultSet rs = ps.getGeneratedKeys();
                    rs.next();
                    id = rs.getInt(1);
                }
                for (int i = 0; corpo != null && i < corpo.length(); i++) {
                    JSONObject r = corpo.getJSONObject(i);
                    try (PreparedStatement ps = c.prepareStatement("INSERT INTO mx_documenti_righe (id_doc,riga,tipo_riga,cod_art,"
                            + "descrizione,um,qta,prz,sconto,iva,riga_desc,magr_da,magr_a,lotto,lotto_qta)"
                            + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
                        set(ps, id, i + 1, r.optString("tipo_riga"), r.optString("cod_art"), r.optString("descrizione"),
                                r.optString("um"), num(r, "qta"), num(r, "prz"), r.optString("sconto"), r.optString("iva"),
                                r.optString("riga_desc"), num(r, "magr_da").intValue(), num(r, "magr_a").intValue(),
                                r.optString("lotto"), num(r, "lotto_qta"));
                        ps.executeUpdate();
                    }
                }
                c.commit();
            } catch (Exception e) {
                c.rollback();
                throw e;
            }
        }
        return numero;
    }

    /** Deletes each document (by sigla, serie, numero) with its lines: #OK:, or a text naming the
     *  documents not there ("DOCUMENTO NON TROVATO", which the callers accept). */
    static String deleteDocs(String az, String saz, JSONArray docs) throws Exception {
        StringBuilder missing = new StringBuilder();
        try (Connection c = Sk1Srv.connect()) {
            for (int i = 0; i < docs.length(); i++) {
                JSONObject d = docs.getJSONObject(i);
                Object[] key = {az, saz, d.getString("sigla"), num(d, "serie").intValue(), num(d, "numero").intValue()};
                try (PreparedStatement ps = c.prepareStatement("DELETE r FROM mx_documenti_righe AS r JOIN mx_documenti AS d ON r.id_doc=d.id"
                        + " WHERE d.azienda=? AND d.sotto_az=? AND d.sigla=? AND d.serie=? AND d.numero=?");
                        PreparedStatement pd = c.prepareStatement("DELETE FROM mx_documenti"
                        + " WHERE azienda=? AND sotto_az=? AND sigla=? AND serie=? AND numero=?")) {
                    set(ps, key);
                    ps.executeUpdate();
                    set(pd, key);
                    if (pd.executeUpdate() == 0) {
                        missing.append(" ").append(key[2]).append(" ").append(key[3]).append("/").append(key[4]);
                    }
                }
            }
        }
        return missing.length() == 0 ? "#OK:" : "DOCUMENTO NON TROVATO:" + missing;
    }

    /** A number sent as a JSON number or as text ("3.0"); absent or empty is 0. */
    static Double num(JSONObject o, String key) {
        String v = o.optString(key).trim();
        return v.isEmpty() || v.equals("null") ? 0d : Double.parseDouble(v);
    }

    static void set(PreparedStatement ps, Object... values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
    }
}
