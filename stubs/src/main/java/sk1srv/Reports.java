/*
 * Stand-in for the report renderer of Sk1Srv (JasperReports templates on the real server, not
 * rebuilt here). JasperReport, JasperConfReport and JasperConfMultiReport run the QUERY parameter
 * (each page's, for the multi form) on MariaDB and write a plain text file under Sk1Srv.DIR named
 * <template>_<time>.txt: per page the template name, the other parameters (key=value), a line of
 * column labels and one line per row (tab-separated). The reply is the file's path, which the
 * client then fetches with file_download; a failing QUERY gives #ERR:<message>.
 */
package sk1srv;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

final class Reports {

    /** The reply to a report command, or null when the command is not one of them. */
    static String answer(String[] f) throws Exception {
        switch (f[0]) {
            case "JasperReport":            // JasperReport#@{"testata":[{"nomeFileJRXML",..}],"corpo":[{key,value}..]}
            case "JasperConfReport": {
                JSONObject o = new JSONObject(f[1]);
                String template = o.getJSONArray("testata").getJSONObject(0).getString("nomeFileJRXML");
                StringBuilder b = new StringBuilder();
                page(b, template, o.getJSONArray("corpo"));
                return write(template, b);
            }
            case "JasperConfMultiReport": { // {"testata":[..],"nomeFileJRXML":[{"nomeFileJrxml","parametri":[..]}..]}
                JSONArray pages = new JSONObject(f[1]).getJSONArray("nomeFileJRXML");
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject p = pages.getJSONObject(i);
                    page(b, p.getString("nomeFileJrxml"), p.getJSONArray("parametri"));
                }
                return write(pages.length() > 0 ? pages.getJSONObject(0).getString("nomeFileJrxml") : "report", b);
            }
            default:
                return null;
        }
    }

    /** One page: template, parameters, then the rows of QUERY. */
    static void page(StringBuilder b, String template, JSONArray params) throws Exception {
        b.append(template).append('\n');
        String query = null;
        for (int i = 0; i < params.length(); i++) {
            JSONObject p = params.getJSONObject(i);
            if (p.getString("key").equals("QUERY")) {
                query = p.get("value").toString();
            } else {
                b.append(p.getString("key")).append('=').append(p.opt("value")).append('\n');
            }
        }
        if (query != null) {
            try (Connection c = Sk1Srv.connect(); Statement st = c.createStatement()) {
                ResultSet last = null;
                for (boolean rs = st.execute(Sk1Srv.local(query)); rs || st.getUpdateCount() != -1; rs = st.getMoreResults(Statement.KEEP_CURRENT_RESULT)) {
                    if (rs) {
                        last = st.getResultSet();
                    }
                }
                if (last != null) {
                    rows(b, last);
                }
            }
        }
        b.append('\n');
    }

    static void rows(StringBuilder b, ResultSet rs) throws Exception {
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            b.append(i > 1 ? "\t" : "").append(md.getColumnLabel(i));
        }
        b.append('\n');
        while (rs.next()) {
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String v = rs.getString(i);
                b.append(i > 1 ? "\t" : "").append(v == null ? "" : v.replace('\t', ' ').replace('\n', ' '));
            }
            b.append('\n');
        }
    }

    /** Writes DIR/<template without extension>_<time>.txt (a new name every time); returns its path. */
    static synchronized String write(String template, StringBuilder b) throws Exception {
        String name = new File(template).getName().replaceFirst("\\.[^.]*$", "");
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        File file = new File(Sk1Srv.DIR, name + "_" + time + ".txt");
        for (int n = 1; !file.createNewFile(); n++) {
            file = new File(Sk1Srv.DIR, name + "_" + time + "_" + n + ".txt");
        }
        try (PrintWriter w = new PrintWriter(file, Charset.defaultCharset())) {
            w.print(b);
        }
        return file.getPath();
    }
}
