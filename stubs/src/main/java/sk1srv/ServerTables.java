/*
 * Stand-in for the tables the WBS server (Sk1Srv) builds for the client to read: the user's
 * register movements table for the reports (CreaTabellaTemporaneaTempUtente and ...Mov:
 * table_<user>), the settlement table of the chosen grape deliveries (createTemporaryTableSelected /
 * deleteTemporaryTableSelected: temporarytableliquidazione<user>), the Mexal view of customers and
 * suppliers (AnagCliForMexal: gen_ana_clifor_memory) and, on the file port (port + 1, see
 * vin.Class.SendFileToSk1), the Mexal inventory file (IMPORT_FILEMEXAL_INVART: tmp_importinvmx).
 * ImportTabelleEsterne would import from an external database, which is not here.
 */
package sk1srv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;

import vin.Class.ClasImportFileXMLMexalInv;
import vin.Class.ClassImportInvMexal;

final class ServerTables {

    /** The reply to a command of this class, or null when the command is not one of them. */
    static String answer(String[] f) throws Exception {
        switch (f[0]) {
            case "CreaTabellaTemporaneaTempUtente":     // #@{"testata":[{azienda,sotto_az,icqrf,cod_committente,
            case "CreaTabellaTemporaneaTempUtenteMov":  //   utente,dadata,adata,dadatavin,adatavin}]}
                return movimenti(new JSONObject(f[1]).getJSONArray("testata").getJSONObject(0));
            case "createTemporaryTableSelected":        // #@user#@[3, 7] (ids of f_movimenti)
                return liquidazione(user(f[1]), f[2]);
            case "deleteTemporaryTableSelected":        // #@user
                return update("DROP TABLE IF EXISTS temporarytableliquidazione" + user(f[1]));
            case "AnagCliForMexal":                     // #@az#@saz#@icqrf: "" once the table is ready
                update("DELETE FROM gen_ana_clifor_memory");
                update("INSERT INTO gen_ana_clifor_memory (CKY_CNT,istatiso_cli,paeseiso_cli,istatiso_for,paeseiso_for)"
                        + " SELECT codice,MAX(IF(tipo='C',cod_istat,NULL)),MAX(IF(tipo='C',paese_iso,NULL)),"
                        + "MAX(IF(tipo='F',cod_istat,NULL)),MAX(IF(tipo='F',paese_iso,NULL))"
                        + " FROM mx_clifor WHERE azienda=? AND sotto_az=? GROUP BY codice", f[1], f[2]);
                return "";
            case "ImportTabelleEsterne":
                return "#ERR:no external database here (stand-in server): nothing imported";
            default:
                return null;
        }
    }

    /** The user name as the suffix of the user's tables (lower-cased, as the client writes it). */
    static String user(String u) {
        String s = u.trim().toLowerCase();
        if (!s.matches("[a-z0-9_]+")) {
            throw new IllegalArgumentException("user name not usable in a table name: " + u);
        }
        return s;
    }

    /** table_<user>: the movements of the register dated dadatavin..adatavin, each with progr, the
     *  running total of qta of its product counted from dadata (date, then movement order). */
    static String movimenti(JSONObject t) throws Exception {
        String table = "table_" + user(t.getString("utente"));
        String from = t.optString("dadata").isEmpty() ? t.getString("dadatavin") : t.getString("dadata");
        update("DROP TABLE IF EXISTS " + table);
        update("CREATE TABLE " + table + " AS SELECT * FROM (SELECT m.id,o.invio_sian_id,o.data_oper,o.cod_oper,"
                + "o.mx_doc_sigla AS sigla,o.mx_doc_num AS num_doc,m.cod_tipo_vino,p.descrizione,p.sian_annata AS annata,"
                + "m.num_prot_ido,m.ente_cert,m.data_ido,m.qta,m.cod_prod_mx AS cod_mx,o.mx_doc_clifor AS cod_clifor,"
                + "p.sian_cat_prodotto,p.sian_cod_stato_fisico,m.litri,"
                + "SUM(m.qta) OVER (PARTITION BY m.cod_tipo_vino ORDER BY o.data_oper,m.id) AS progr"
                + " FROM c_movimenti AS m JOIN c_operazioni AS o ON m.id_oper=o.id"
                + " LEFT JOIN gen_tipo_vino_ana AS p ON p.azienda=o.azienda AND p.sotto_az=o.sotto_az AND p.icqrf=o.icqrf"
                + " AND p.cod_committente=o.cod_committente AND p.codice=m.cod_tipo_vino"
                + " WHERE o.azienda=? AND o.sotto_az=? AND o.icqrf=? AND o.cod_committente=? AND o.data_oper BETWEEN ? AND ?) AS t"
                + " WHERE data_oper BETWEEN ? AND ? ORDER BY data_oper,id",
                t.getString("azienda"), t.getString("sotto_az"), t.getString("icqrf"), t.getString("cod_committente"),
                from, t.getString("adatavin"), t.getString("dadatavin"), t.getString("adatavin"));
        return "#OK:";
    }

    /** temporarytableliquidazione<user>: a copy of the f_movimenti rows of the ids ("[3, 7]"). */
    static String liquidazione(String user, String ids) throws Exception {
        List<Object> v = new ArrayList<>();
        for (String id : ids.replaceAll("[\\[\\] ]", "").split(",")) {
            if (!id.isEmpty()) {
                v.add(Long.parseLong(id));
            }
        }
        String table = "temporarytableliquidazione" + user;
        update("DROP TABLE IF EXISTS " + table);
        update("CREATE TABLE " + table + " AS SELECT * FROM f_movimenti WHERE "
                + (v.isEmpty() ? "FALSE" : "id IN (" + "?,".repeat(v.size() - 1) + "?)"), v.toArray());
        return "#OK:";
    }

    /** The file port: a tag line, then the file's bytes up to the end of the connection. */
    static void receive(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream tag = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
                tag.write(b);
            }
            byte[] data = in.readAllBytes();
            switch (tag.toString().trim()) {
                case "IMPORT_FILEMEXAL_INVART":
                    inventarioMexal(data);
                    break;
                default:
                    System.err.println("Sk1Srv file port: unknown tag " + tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** tmp_importinvmx: code and quantity of the articles of the Mexal inventory file (the XML
     *  spreadsheet that vin.Class.ClasImportFileXMLMexalInv reads), replacing the last import;
     *  alladata is the day of the import. */
    static void inventarioMexal(byte[] data) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(false);
        List<ClassImportInvMexal> rows = new ClasImportFileXMLMexalInv().printNote(
                dbf.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getChildNodes(), "1", "1", new ArrayList<>());
        try (Connection c = Sk1Srv.connect()) {
            c.setAutoCommit(false);
            c.createStatement().execute("DELETE FROM tmp_importinvmx");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO tmp_importinvmx (codice,qta,alladata)"
                    + " VALUES (?,?,CURDATE())")) {
                for (ClassImportInvMexal r : rows) {
                    if (!r.getColumn_codice().trim().isEmpty()) {
                        String q = r.getColumn_qta().trim().replace(",", ".");
                        Mexal.set(ps, r.getColumn_codice().trim(), q.isEmpty() ? 0d : Double.parseDouble(q));
                        ps.executeUpdate();
                    }
                }
            }
            c.commit();
        }
    }

    static String update(String sql, Object... values) throws Exception {
        try (Connection c = Sk1Srv.connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            Mexal.set(ps, values);
            ps.executeUpdate();
        }
        return "#OK:";
    }
}
