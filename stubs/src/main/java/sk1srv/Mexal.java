/*
 * Stand-in for the Mexal ERP gateway of Sk1Srv (Passepartout Mexal, not available here). It
 * answers the look-ups from the stand-in's own tables mx_sottoaziende, mx_magazzini, mx_clifor,
 * mx_pagamenti (stubs/src/main/resources/db/mexal_standin.sql), which ship empty, and the
 * START/STOP of the Mexal service (mdsZAPPER) with a plain acknowledgement.
 */
package sk1srv;

import java.sql.Connection;
import java.sql.PreparedStatement;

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
}
