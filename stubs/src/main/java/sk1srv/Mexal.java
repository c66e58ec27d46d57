/*
 * Stand-in for the Mexal ERP gateway of Sk1Srv (Passepartout Mexal, not available here). It
 * answers the look-ups from the stand-in's own tables mx_sottoaziende, mx_magazzini, mx_clifor,
 * mx_pagamenti (stubs/src/main/resources/db/mexal_standin.sql), which ship empty, and the
 * START/STOP of the Mexal service (mdsZAPPER) with a plain acknowledgement. The company data
 * (datiAzienda) comes from mx_aziende, the articles (mxSelectArti, mxCodiceSelectArti,
 * InsertAnaArticolo) from mx_articoli. Documents (createGESTDoc, DBMXScreateGESTDoc, DBMXSDocTrasf,
 * deleteGESTDoc) are kept with their lines in mx_documenti and mx_documenti_righe, numbered per
 * company, sub-company, sigla and serie (next = highest + 1); selectDocumentiTestata copies the
 * chosen ones into the user's import tables. Journal entries (insertMovimentoPN,
 * deleteMovimentoPN) are kept in mx_primanota. The client also reads Mexal's tables in SQL
 * (mxdbr.<table>, Sk1Srv.local): views mx_doc_t, mx_doc_r, mx_azie_ana over these tables and the
 * shipping addresses mx_ind_sped.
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
            case "DBMXSDocTrasf":       // DBMXSDocTrasf#@{"testata":[{sigla_doc_trasf,sigla,serie,numero,data,..}]}#@az
                return docTrasf(f[2], new JSONObject(f[1]).getJSONArray("testata").getJSONObject(0));
            case "selectDocumentiTestata": // #@az#@saz#@mag#@sigla#@serie#@numero#@codcli#@dadata#@adata#@user#@icqrf#@cc
                return selectDocumenti(f);
            case "datiAzienda":         // datiAzienda#@az
                return select("SELECT ragsoc,indirizzo,piva,cap,comune,codfisc FROM mx_aziende WHERE azienda=?", f[1]);
            case "mxSelectArti": {      // mxSelectArti#@text#@az#@saz: code, alternative code or description holding text
                String like = "%" + f[1] + "%";
                return select("SELECT descrizione,codice,iva,um,cod_alt FROM mx_articoli WHERE azienda=? AND sotto_az=?"
                        + " AND (codice LIKE ? OR cod_alt LIKE ? OR descrizione LIKE ?) ORDER BY codice", f[2], f[3], like, like, like);
            }
            case "mxCodiceSelectArti":  // mxCodiceSelectArti#@code#@az#@saz
                return select("SELECT descrizione,codice,iva,um,cod_alt FROM mx_articoli WHERE azienda=? AND sotto_az=? AND codice=?",
                        f[2], f[3], f[1]);
            case "InsertAnaArticolo":   // InsertAnaArticolo#@{"corpo":[{cod_art,descr_art,iva_art,um_art,codAlt,..}]}#@az#@saz
                return insertArticoli(f[2], f[3], new JSONObject(f[1]).getJSONArray("corpo"));
            case "insertMovimentoPN":   // insertMovimentoPN#@az#@saz#@{"testata":[{..}]}: the entry's id
                return insertPN(f[1], f[2], new JSONObject(f[3]).getJSONArray("testata").getJSONObject(0));
            case "deleteMovimentoPN":   // deleteMovimentoPN#@az#@saz#@{"testata":[{id_movPN,data_registrazione}]}
                return deletePN(f[1], f[2], new JSONObject(f[3]).getJSONArray("testata").getJSONObject(0));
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
                } else {        // a given number writes that document again (an operation saved anew)
                    for (String sql : new String[] {"DELETE r FROM mx_documenti_righe AS r JOIN mx_documenti AS d ON r.id_doc=d.id"
                            + " WHERE d.azienda=? AND d.sotto_az=? AND d.sigla=? AND d.serie=? AND d.numero=?",
                            "DELETE FROM mx_documenti WHERE azienda=? AND sotto_az=? AND sigla=? AND serie=? AND numero=?"}) {
                        try (PreparedStatement ps = c.prepareStatement(sql)) {
                            set(ps, az, saz, t.getString("sigla"), serie, numero);
                            ps.executeUpdate();
                        }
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

    /** A new document (sigla sigla_doc_trasf, dated today) holding the lines of the source documents
     *  (sigla, and comma-joined serie/numero lists), which stay. Reply sigla|serie|numero|date|source
     *  sigla, or #ERR:DOCUMENTO NON TROVATO when a source is not there. */
    static String docTrasf(String az, JSONObject t) throws Exception {
        String saz = t.optString("sottaz"), sigla = t.getString("sigla");
        String[] serie = t.getString("serie").split(","), numero = t.getString("numero").split(",");
        JSONObject head = null;
        JSONArray corpo = new JSONArray();
        Object[] ori = null;
        try (Connection c = Sk1Srv.connect()) {
            for (int i = 0; i < numero.length; i++) {
                JSONArray d = rows(c, "SELECT id,serie,numero,data,mag_da,mag_a FROM mx_documenti"
                        + " WHERE azienda=? AND sotto_az=? AND sigla=? AND serie=? AND numero=?",
                        az, saz, sigla, (int) Double.parseDouble(serie[i].trim()), (int) Double.parseDouble(numero[i].trim()));
                if (d.length() == 0) {
                    return "#ERR:DOCUMENTO NON TROVATO: " + sigla + " " + serie[i].trim() + "/" + numero[i].trim();
                }
                if (head == null) {
                    head = d.getJSONObject(0);
                    ori = new Object[] {sigla, head.get("serie"), head.get("numero"), head.get("data")};
                }
                JSONArray r = rows(c, "SELECT tipo_riga,cod_art,descrizione,um,qta,prz,sconto,iva,riga_desc,magr_da,magr_a,lotto,lotto_qta"
                        + " FROM mx_documenti_righe WHERE id_doc=? ORDER BY riga", d.getJSONObject(0).get("id"));
                for (int k = 0; k < r.length(); k++) {
                    corpo.put(r.getJSONObject(k));
                }
            }
        }
        String data = java.time.LocalDate.now().toString();
        JSONObject doc = new JSONObject().put("testata", new JSONArray().put(new JSONObject().put("sigla", t.getString("sigla_doc_trasf"))
                .put("serie", head.get("serie")).put("numero", 0).put("data", data).put("cod_cli", t.optString("cod_cli"))
                .put("nota", t.optString("nota")).put("mag_da", head.get("mag_da")).put("mag_a", head.get("mag_a")).put("sottaz", saz)))
                .put("corpo", corpo);
        return t.getString("sigla_doc_trasf") + "|" + head.get("serie") + "|" + createDoc(az, doc, ori) + "|" + data + "|" + sigla;
    }

    /** Rebuilds the user's doctestataimport<user> (the documents of the warehouse matching the
     *  filters sent; empty ones are not applied) and doccorpoimport<user> (their lines, for the
     *  register and committente sent); answers the documents as JSON rows. */
    static String selectDocumenti(String[] f) throws Exception {
        String user = ServerTables.user(f[10]);
        String where = " WHERE d.azienda=? AND d.sotto_az=? AND d.data BETWEEN ? AND ?";
        java.util.List<Object> v = new java.util.ArrayList<>(java.util.List.of(f[1], f[2], f[8], f[9]));
        String[] cols = {"(d.mag_da=? OR d.mag_a=?)", "d.sigla=?", "d.serie=?", "d.numero=?", "d.cod_cli=?"};
        for (int i = 0; i < cols.length; i++) {
            if (!f[3 + i].trim().isEmpty()) {
                where += " AND " + cols[i];
                v.add(f[3 + i].trim());
                if (i == 0) {
                    v.add(f[3].trim());
                }
            }
        }
        try (Connection c = Sk1Srv.connect(); Statement st = c.createStatement()) {
            st.execute("DROP TABLE IF EXISTS doctestataimport" + user + ", doccorpoimport" + user);
            st.execute("CREATE TABLE doctestataimport" + user + " (id INT PRIMARY KEY, sigla VARCHAR(10), serie INT, numero INT,"
                    + " cod_cli VARCHAR(20), data_doc DATE, causale INT, sigla_ori VARCHAR(10), serie_ori INT, numero_ori INT,"
                    + " data_doc_ori DATE, data_ini_trasp DATE, descr_codcli VARCHAR(255), cauvalore VARCHAR(50), mag_da INT, mag_a INT)");
            st.execute("CREATE TABLE doccorpoimport" + user + " (id INT AUTO_INCREMENT PRIMARY KEY, utente VARCHAR(50),"
                    + " azienda VARCHAR(50), sotto_az VARCHAR(15), icqrf VARCHAR(50), cod_committente VARCHAR(50), cod_art VARCHAR(50),"
                    + " lotto VARCHAR(50), qta DOUBLE, qta_lotto DOUBLE, qta_effettiva DOUBLE, prz DOUBLE, id_vaso INT,"
                    + " nr_protocollo VARCHAR(50), ente_cert VARCHAR(255), data_ido DATE, id_testata INT)");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO doctestataimport" + user + " (id,sigla,serie,numero,cod_cli,"
                    + "data_doc,causale,sigla_ori,serie_ori,numero_ori,data_doc_ori,descr_codcli,mag_da,mag_a)"
                    + " SELECT d.id,d.sigla,d.serie,d.numero,d.cod_cli,d.data,d.causale,d.sigla_ori,d.serie_ori,d.numero_ori,d.data_ori,"
                    + "(SELECT MIN(k.descrizione) FROM mx_clifor AS k WHERE k.azienda=d.azienda AND k.sotto_az=d.sotto_az"
                    + " AND k.codice=d.cod_cli),d.mag_da,d.mag_a FROM mx_documenti AS d" + where)) {
                set(ps, v.toArray());
                ps.executeUpdate();
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO doccorpoimport" + user + " (utente,azienda,sotto_az,icqrf,"
                    + "cod_committente,cod_art,lotto,qta,qta_lotto,qta_effettiva,prz,id_testata) SELECT ?,?,?,?,?,r.cod_art,r.lotto,"
                    + "r.qta,r.lotto_qta,r.qta,r.prz,r.id_doc FROM mx_documenti_righe AS r JOIN doctestataimport" + user
                    + " AS t ON r.id_doc=t.id WHERE r.cod_art<>'' ORDER BY r.id_doc,r.riga")) {
                set(ps, f[10], f[1], f[2], f[11], f[12]);
                ps.executeUpdate();
            }
            return Sk1Srv.rows(st.executeQuery("SELECT * FROM doctestataimport" + user + " ORDER BY id")).toString();
        }
    }

    static String insertArticoli(String az, String saz, JSONArray corpo) throws Exception {
        try (Connection c = Sk1Srv.connect(); PreparedStatement ps = c.prepareStatement(
                "INSERT INTO mx_articoli (azienda,sotto_az,codice,descrizione,iva,um,cod_alt) VALUES (?,?,?,?,?,?,?)")) {
            for (int i = 0; i < corpo.length(); i++) {
                JSONObject a = corpo.getJSONObject(i);
                set(ps, az, saz, a.getString("cod_art"), a.optString("descr_art"), num(a, "iva_art"), a.optString("um_art"),
                        a.optString("codAlt"));
                ps.executeUpdate();
            }
        }
        return "#OK:";
    }

    static String insertPN(String az, String saz, JSONObject t) throws Exception {
        try (Connection c = Sk1Srv.connect(); PreparedStatement ps = c.prepareStatement("INSERT INTO mx_primanota (azienda,sotto_az,"
                + "sigla,serie,numero,cod_pagamento,iva,data_registrazione,data_doc,conto_conferente,conto_iva,conto_acconto,conto_saldo,"
                + "qta_conferente,qta_saldo,qta_acconto,descrizione) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                Statement.RETURN_GENERATED_KEYS)) {
            set(ps, az, saz, t.optString("sigla"), num(t, "serie").intValue(), num(t, "numero").intValue(), num(t, "cod_pagamento").intValue(),
                    t.optString("iva"), t.getString("data_registrazione"), t.optString("data_doc"), t.optString("contoConferente"),
                    t.optString("contoIva"), t.optString("contoAcconto"), t.optString("contoSaldo"), num(t, "qtaConferente"),
                    num(t, "qtaSaldo"), num(t, "qtaAcconto"), t.optString("descrizione"));
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            rs.next();
            return String.valueOf(rs.getInt(1));
        }
    }

    static String deletePN(String az, String saz, JSONObject t) throws Exception {
        try (Connection c = Sk1Srv.connect(); PreparedStatement ps = c.prepareStatement(
                "DELETE FROM mx_primanota WHERE azienda=? AND sotto_az=? AND id=?")) {
            set(ps, az, saz, num(t, "id_movPN").intValue());
            return ps.executeUpdate() > 0 ? "#OK:" : "#ERR:MOVIMENTO DI PRIMANOTA NON TROVATO: " + num(t, "id_movPN").intValue();
        }
    }

    static JSONArray rows(Connection c, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            set(ps, values);
            return Sk1Srv.rows(ps.executeQuery());
        }
    }
}
