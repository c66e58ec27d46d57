/*
 * Stand-in for Sk1Srv, the WBS server (not in the sources). Plain TCP, one request line
 * ("command#@field#@...") and one reply line, as the clients' Sk1SrvCommunicator expect. It runs the
 * client's SQL (dbInteraction) on MariaDB through JDBC, answers the release and client-update
 * checks, serves files it wrote (file_download), dumps the database (dumpDB, with mariadb-dump)
 * and hands the Mexal commands to Mexal, the reports to Reports and the tables it builds for the
 * client to ServerTables, which also takes the files sent to port + 1 (the file port).
 * At start it applies the schema files found in the classpath folder /db/ in name order.
 * Settings: java sk1srv.Sk1Srv [port] [jdbcUrl] [user] [password]
 *   -Dsk1srv.dir=<folder>      folder of the files it writes and serves (default target/sk1srv)
 *   -Dsk1srv.release=<text>    release it reports (default vin.Wbs.VERSION, see RELEASE)
 *   -Dsk1srv.upd=<folder>      folder of the client package *Client*.zip it offers (default <dir>/upd)
 */
package sk1srv;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.jar.JarEntry;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sk1Srv {

    /** The release it reports, by default this build's vin.Wbs.VERSION (a client of another
     *  release is offered the client package). */
    public static String RELEASE = System.getProperty("sk1srv.release", vin.Wbs.VERSION);
    /** Folder of the files the stand-in writes; file_download serves only files inside it. */
    public static final File DIR = new File(System.getProperty("sk1srv.dir", "target/sk1srv")).getAbsoluteFile();
    /** Folder of the client package (get_pathfile_client_download); file_download serves it too. */
    public static final File UPD = new File(System.getProperty("sk1srv.upd", new File(DIR, "upd").getPath())).getAbsoluteFile();

    static String url, user, password;

    public static void main(String[] a) throws Exception {
        start(a.length > 0 ? Integer.parseInt(a[0]) : 1175, a.length > 1 ? a[1] : "jdbc:mariadb://127.0.0.1:3307/wbs",
                a.length > 2 ? a[2] : "root", a.length > 3 ? a[3] : "");
        Thread.currentThread().join();
    }

    /** Applies the schema, then listens on 127.0.0.1:port in the background; returns once it listens. */
    public static void start(int port, String jdbcUrl, String user, String password) throws Exception {
        // several statements in one strSQL (selectRS scripts, schema files); the driver keeps the
        // server's lenient sql_mode (it adds STRICT_TRANS_TABLES unless jdbcCompliantTruncation=false)
        Sk1Srv.url = jdbcUrl + (jdbcUrl.contains("?") ? "&" : "?") + "allowMultiQueries=true&jdbcCompliantTruncation=false";
        Sk1Srv.user = user;
        Sk1Srv.password = password;
        DIR.mkdirs();
        try (Connection c = connect(); Statement st = c.createStatement()) {
            for (String f : schemaFiles()) {
                st.execute(new String(Sk1Srv.class.getResourceAsStream("/db/" + f).readAllBytes(), StandardCharsets.UTF_8));
                while (st.getMoreResults() || st.getUpdateCount() != -1) { }
            }
        }
        listen(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), Sk1Srv::serve);
        System.out.println("Sk1Srv stand-in on 127.0.0.1:" + port + " -> " + jdbcUrl);
        // the file port (vin.Class.SendFileToSk1); the line protocol runs without it
        try {
            listen(new ServerSocket(port + 1, 50, InetAddress.getLoopbackAddress()), ServerTables::receive);
        } catch (Exception e) {
            System.err.println("Sk1Srv stand-in: no file port " + (port + 1) + ": " + e);
        }
    }

    /** Serves each connection of ss in its own thread, in the background. */
    static void listen(ServerSocket ss, Consumer<Socket> handler) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    new Thread(() -> handler.accept(s)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "sk1srv-" + ss.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    static List<String> schemaFiles() throws Exception {
        List<String> names = new ArrayList<>();
        URL u = Sk1Srv.class.getResource("/db/");
        if (u == null) {
            return names;
        }
        if (u.getProtocol().equals("jar")) {
            for (JarEntry e : Collections.list(((JarURLConnection) u.openConnection()).getJarFile().entries())) {
                if (e.getName().matches("db/[^/]+\\.sql")) {
                    names.add(e.getName().substring(3));
                }
            }
        } else {
            for (String n : new File(u.toURI()).list()) {
                if (n.endsWith(".sql")) {
                    names.add(n);
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    static Connection connect() throws Exception {
        return DriverManager.getConnection(url, user, password);
    }

    /** The client's SQL at times names the real server's databases: v01, its own (here this
     *  one), and mxdbr, Mexal's, whose table t is the Mexal stand-in's mx_t here. */
    static String local(String sql) {
        return sql.replaceAll("\\bv01\\.", "").replaceAll("\\bmxdbr\\.", "mx_");
    }

    // The client reads and writes with the JVM default charset: so does the stand-in.
    static void serve(Socket s) {
        try (s) {
            String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
            if (line == null) {
                return;
            }
            String[] f = line.split("#@", -1);
            if (f[0].equals("file_download")) {
                download(f[1], s.getOutputStream());
                return;
            }
            String reply;
            try {
                reply = answer(f, line);
            } catch (Exception e) {
                reply = "#ERR:" + e.getMessage();
            }
            PrintWriter out = new PrintWriter(s.getOutputStream());
            out.println(reply.replace('\r', ' ').replace('\n', ' '));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String answer(String[] f, String line) throws Exception {
        switch (f[0]) {
            case "dbInteraction":
                return dbInteraction(line.substring("dbInteraction#@".length()));
            case "server_release":
            case "db_release":
                return RELEASE;
            case "check_server_update":          // no update available
            case "check_files_update":
            case "check_download_update_running":
                return "";
            case "get_pathfile_client_download":
                File[] zips = UPD.listFiles((d, n) -> n.contains("Client") && n.endsWith(".zip"));
                return zips != null && zips.length > 0 ? zips[0].getPath() : "#ERR:no client package";
            case "dumpDB":
                return dumpDB();
            default:
                String r = Mexal.answer(f);
                r = r != null ? r : (r = Reports.answer(f)) != null ? r : (r = ServerTables.answer(f)) != null ? r : Sian.answer(f);
                return r != null ? r : "#ERR:unknown command " + f[0];
        }
    }

    /** dumpDB: a mariadb-dump of the database into DIR/backup/databasesdump_<date_time>.sql. */
    static String dumpDB() throws Exception {
        URI u = URI.create(url.substring("jdbc:".length()));
        File f = new File(DIR, "backup/databasesdump_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".sql");
        f.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(List.of("mariadb-dump", "--no-defaults", "--protocol=tcp", "-h", u.getHost(),
                "-P", String.valueOf(u.getPort() < 0 ? 3306 : u.getPort()), "-u", user, "--result-file=" + f));
        if (!password.isEmpty()) {
            cmd.add("--password=" + password);
        }
        cmd.add(u.getPath().substring(1));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        return p.waitFor() == 0 ? "#OK:" + f.getName() : "#ERR:" + out;
    }

    static void download(String path, OutputStream out) throws Exception {
        File file = new File(path).isAbsolute() ? new File(path) : new File(DIR, path);
        String c = file.getCanonicalPath();
        if ((c.startsWith(DIR.getCanonicalPath() + File.separator) || c.startsWith(UPD.getCanonicalPath() + File.separator))
                && file.isFile()) {
            Files.copy(file.toPath(), out);
        } else {
            out.write(("#ERR:no file " + path + "\n").getBytes());
        }
        out.flush();
    }

    /** Runs the statements "0".."N-1" of testata[0] in order on one connection; the rows of the
     *  last select, or #OK: for writes only. transaction ON: all or nothing. */
    static String dbInteraction(String json) throws Exception {
        JSONObject testata = new JSONObject(json).getJSONArray("testata").getJSONObject(0);
        JSONArray rows = null;
        try (Connection c = connect()) {
            boolean tx = testata.getJSONObject("0").optString("transaction").equals("ON");
            c.setAutoCommit(!tx);
            try {
                for (int i = 0; i < testata.length(); i++) {
                    JSONObject st = testata.getJSONObject(String.valueOf(i));
                    try (PreparedStatement ps = c.prepareStatement(local(st.getString("strSQL")))) {
                        JSONArray t = st.optJSONArray("tipo_ins"), v = st.optJSONArray("valore");
                        for (int k = 0; k < st.optInt("lenghtBidimensionalArray", 0); k++) {
                            bind(ps, k + 1, t.optString(k), v.isNull(k) ? null : v.getString(k));
                        }
                        for (boolean rs = ps.execute(); rs || ps.getUpdateCount() != -1; rs = ps.getMoreResults()) {
                            if (rs) {
                                rows = rows(ps.getResultSet());
                            }
                        }
                    }
                }
                if (tx) {
                    c.commit();
                }
            } catch (Exception e) {
                if (tx) {
                    c.rollback();
                }
                throw e;
            }
        }
        return rows == null ? "#OK:" : rows.toString();
    }

    static void bind(PreparedStatement ps, int i, String tipo, String v) throws Exception {
        if (v == null) {
            ps.setNull(i, Types.VARCHAR);
        } else if (tipo.equals("date") || tipo.equals("int") || tipo.equals("double")) {
            // empty, or "null" as rows() renders NULL (a value read and written back): NULL
            if (v.trim().isEmpty() || v.trim().equals("null")) {
                ps.setNull(i, Types.INTEGER);
            } else if (tipo.equals("int")) {
                ps.setLong(i, new BigDecimal(v.trim()).longValue());
            } else if (tipo.equals("date")) {
                ps.setString(i, v);         // yyyy-MM-dd: MariaDB converts the text
            } else {
                ps.setDouble(i, Double.parseDouble(v.trim()));
            }
        } else if (tipo.equals("blob")) {
            // Arrays.toString(byte[]) text: "[37, 80, 68]"
            String[] n = v.replaceAll("[\\[\\] ]", "").split(",");
            byte[] b = new byte[v.replaceAll("[\\[\\] ]", "").isEmpty() ? 0 : n.length];
            for (int k = 0; k < b.length; k++) {
                b[k] = Byte.parseByte(n[k]);
            }
            ps.setBytes(i, b);
        } else {
            // string, time (HH:mm:ss.nnn): MariaDB converts the text
            ps.setString(i, v);
        }
    }

    /** Rows as JSON objects keyed by lower-cased column labels; NULL as the string "null". */
    static JSONArray rows(ResultSet rs) throws Exception {
        JSONArray a = new JSONArray();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            JSONObject o = new JSONObject();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                Object v;
                switch (md.getColumnType(i)) {
                    case Types.BOOLEAN:     // BOOLEAN / TINYINT(1) flags: true/false (read with Boolean.parseBoolean)
                        v = rs.getBoolean(i);
                        break;
                    case Types.BIT: case Types.TINYINT: case Types.SMALLINT:
                    case Types.INTEGER: case Types.BIGINT:
                        v = rs.getLong(i);
                        break;
                    case Types.DECIMAL: case Types.NUMERIC:
                        v = rs.getBigDecimal(i);
                        break;
                    case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                        v = rs.getDouble(i);
                        break;
                    case Types.TIMESTAMP:
                        // Timestamp.toString() form: yyyy-MM-dd HH:mm:ss.0
                        String ts = rs.getString(i);
                        v = ts == null || ts.contains(".") ? ts : ts + ".0";
                        break;
                    default:
                        v = rs.getString(i);
                }
                o.put(md.getColumnLabel(i).toLowerCase(), rs.wasNull() || v == null ? "null" : v);
            }
            a.put(o);
        }
        return a;
    }
}
