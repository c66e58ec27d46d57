/*
 * Stand-in for the e-MVV part of the SIAN registry web service (electronic accompanying documents
 * of wine movements), reached through Sian; no rule of the real registry is rebuilt. An MVV sent
 * (MvvSiRPv, MvvSiRPvEmergenza, DettMvvSiRPv) is kept in sian_mvv with a number per year
 * (<year><7-digit progressive>), its time stamp, its consignee register (ldest_icqrf) and its
 * products; the sender prints and annuls it, the consignee sees it (VisMVVDestSiRPV), answers it
 * (InsRicMVVSiRPV) and loads its products (MVVProdottiCaricoToCASD). The MVV sends carry no
 * TEST/REALE choice, so the MVVs are one set: a TEST twin reads the same rows.
 */
package sk1srv;

import java.sql.Connection;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Mvv {

    /** The keys of a product row as FinestraCASDMVVController.setRefreshList reads them. */
    static final String[] SIAN = {"sian_cat_prodotto", "sian_classificazione", "sian_atto_certificato", "sian_cod_stato_fisico",
        "sian_annata", "sian_annata_percentuale", "sian_colore", "sian_biologico", "sian_codice_dop_igp", "sian_cod_sottozona",
        "sian_cod_vigna", "sian_menzioni", "sian_cod_ebac", "sian_varieta", "sian_perc_varieta", "sian_origine_uve",
        "sian_paese_provenienza", "sian_paese", "sian_cod_zona_viticola", "sian_pratiche_eno", "sian_massa_volumica", "sian_altre_varieta"};

    /** MvvSiRPv#@..#@json (Utility.makeJSONFORMvvSiRPv) and MvvSiRPvEmergenza; DettMvvSiRPv#@..#@id#@flg_pec
     *  sends the MVV saved in the client's mvv_testata / mvv_corpo. The reply carries the number
     *  under "marca_temporale" and the time stamp under "numero_mvv": MVV_SpeditoreController
     *  (invia, inviaDettMVV) reads each from the other's key. */
    static String invia(Connection c, String cmd, String[] f) throws Exception {
        JSONObject h;
        JSONArray prodotti = new JSONArray();
        if (cmd.equals("DettMvvSiRPv")) {
            List<JSONObject> t = Sian.q(c, "SELECT * FROM mvv_testata WHERE id=? AND azienda=? AND sotto_az=? AND icqrf=?",
                    Sian.arg(f, 4), f[1], f[2], f[3]);
            if (t.isEmpty()) {
                return "#ERR:MVV " + Sian.arg(f, 4) + " non trovato";
            }
            h = t.get(0);
            for (JSONObject r : Sian.q(c, "SELECT a.qta,a.capacita_imballi,a.data_cert,a.num_prot,b.*"
                    + " FROM mvv_corpo AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.prodotto=b.codice AND a.icqrf=b.icqrf"
                    + " AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.cod_committente=b.cod_committente WHERE a.id_testata=?",
                    Sian.arg(f, 4))) {
                JSONObject p = riga(r.getString("qta"), r.getString("capacita_imballi"), r.getString("num_prot"), r.getString("data_cert"));
                for (String k : SIAN) {
                    p.put(k, r.optString(k));
                }
                prodotti.put(p);
            }
        } else {
            h = new JSONObject(Sian.rest(f, 4));
            JSONArray l = h.optJSONArray("listprod");
            for (int i = 0; l != null && i < l.length(); i++) {
                prodotti.put(prodottoInviato(l.getJSONObject(i)));
            }
        }
        int id = Sian.record(c, false, cmd, f, "I");
        int anno = LocalDate.now().getYear();
        int prog = Integer.parseInt(Sian.q(c, "SELECT IFNULL(MAX(progressivo),0)+1 AS n FROM sian_mvv WHERE anno=?", anno).get(0).getString("n"));
        String numero = String.format("%d%07d", anno, prog);
        String marca = Sian.now();
        List<JSONObject> az = Sian.q(c, "SELECT IFNULL(MAX(cuaa),'') AS cuaa FROM gen_anaazienda WHERE azienda=? AND icqrf=?", f[1], f[3]);
        Sian.insert(c, "INSERT INTO sian_mvv (numero_mvv,id_trasmissione,anno,progressivo,marca_temporale,azienda,sotto_az,icqrf,cuaa_sped,"
                + "icqrf_dest,causale,dati,prodotti) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", numero, id, anno, prog, marca, f[1], f[2], f[3],
                az.get(0).getString("cuaa"), h.optString("ldest_icqrf"), h.optString("cod_causaletrasp"), h.toString(), prodotti.toString());
        return Sian.envelope("", "MVV " + numero + " registrato").put("marca_temporale", numero).put("numero_mvv", marca)
                .put("pdf", Sian.pdf(testo(numero, marca, f[3], h, prodotti))).toString();
    }

    static String answer(Connection c, String cmd, String[] f) throws Exception {
        switch (cmd) {
            case "PrnMVVSiRPV": {            // PrnMVVSiRPV#@..#@numero
                List<JSONObject> m = mvv(c, Sian.arg(f, 4), f[3]);
                if (m.isEmpty()) {
                    return Sian.envelope("E01", "MVV " + Sian.arg(f, 4) + " non trovato").put("pdf", "").toString();
                }
                JSONObject r = m.get(0);
                return Sian.envelope("", "").put("pdf", Sian.pdf(testo(r.getString("numero_mvv"), r.getString("marca_temporale"),
                        r.getString("icqrf"), new JSONObject(r.getString("dati")), new JSONArray(r.getString("prodotti"))))).toString();
            }
            case "AnnMvvSiRPV": {            // AnnMvvSiRPV#@..#@numero
                if (Sian.update(c, "UPDATE sian_mvv SET annullato=1 WHERE numero_mvv=? AND icqrf=?", Sian.arg(f, 4), f[3]) == 0) {
                    return Sian.envelope("E01", "MVV " + Sian.arg(f, 4) + " non trovato").toString();
                }
                Sian.record(c, false, cmd, f, "C");
                return Sian.envelope("", "MVV " + f[4] + " annullato").toString();
            }
            case "VisMVVSiRPV": {            // VisMVVSiRPV#@..#@#@#@#@#@#@numero (the number is the last field)
                JSONArray l = new JSONArray();
                for (JSONObject r : mvv(c, f[f.length - 1], f[3])) {
                    l.put(new JSONObject().put("statoval", stato(r)).put("icqrfdest", r.getString("icqrf_dest"))
                            .put("cuadest", new JSONObject(r.getString("dati")).optString("ldest_cuaa")).put("data_val", r.getString("data_val")));
                }
                return Sian.envelope("", "").put("listdest", l).toString();
            }
            case "VisMVVDestSiRPV":          // ..#@icqrfsped#@cuaasped#@tiposped#@statoval#@causale#@dadata#@adata#@numeromvv
                return destinatario(c, f);
            case "InsRicMVVSiRPV": {         // InsRicMVVSiRPV#@..#@codice#@numeromvv#@note#@dataricez
                if (Sian.update(c, "UPDATE sian_mvv SET stato_val=?,note_val=?,data_val=? WHERE numero_mvv=? AND icqrf_dest=? AND annullato=0",
                        Sian.arg(f, 4), Sian.arg(f, 6), Sian.date(Sian.arg(f, 7)), Sian.arg(f, 5), f[3]) == 0) {
                    return Sian.envelope("E01", "MVV " + Sian.arg(f, 5) + " non trovato per " + f[3]).toString();
                }
                Sian.record(c, false, cmd, f, "");
                return Sian.envelope("", "").toString();
            }
            case "VisDettMVVDestSiRPV": {    // VisDettMVVDestSiRPV#@..#@numeromvv
                List<JSONObject> m = Sian.q(c, "SELECT * FROM sian_mvv WHERE numero_mvv=? AND icqrf_dest=?", Sian.arg(f, 4), f[3]);
                return m.isEmpty() ? Sian.envelope("E01", "MVV " + Sian.arg(f, 4) + " non trovato").toString()
                        : Sian.envelope("", "").put("statoval", stato(m.get(0))).put("dati", new JSONObject(m.get(0).getString("dati"))).toString();
            }
            default:                         // MVVProdottiCaricoToCASD
                return caricoCasd(c, f);
        }
    }

    /** VisMVVDestSiRPV: the MVVs addressed to this register, filtered by the fields given. */
    static String destinatario(Connection c, String[] f) throws Exception {
        String sql = "SELECT * FROM sian_mvv WHERE icqrf_dest=?";
        List<Object> v = new ArrayList<>(Arrays.asList(f[3]));
        String[][] filtri = {{"4", " AND icqrf=?"}, {"5", " AND cuaa_sped=?"}, {"8", " AND causale=?"}, {"11", " AND numero_mvv=?"}};
        for (String[] k : filtri) {
            if (!Sian.arg(f, Integer.parseInt(k[0])).isEmpty()) {
                sql += k[1];
                v.add(f[Integer.parseInt(k[0])]);
            }
        }
        if (!Sian.arg(f, 9).isEmpty() && !Sian.arg(f, 10).isEmpty()) {
            sql += " AND DATE(marca_temporale) BETWEEN ? AND ?";
            v.add(Sian.day(f[9], "1900-01-01"));
            v.add(Sian.day(f[10], "9999-12-31"));
        }
        JSONArray l = new JSONArray();
        for (JSONObject r : Sian.q(c, sql + " ORDER BY marca_temporale", v.toArray())) {
            String s = stato(r);
            if (Sian.arg(f, 7).isEmpty() || s.replaceFirst("^0+", "").equals(f[7].replaceFirst("^0+", ""))) {
                l.put(new JSONObject().put("statoval", s).put("cuasped", r.getString("cuaa_sped")).put("data_val", r.getString("data_val"))
                        .put("icqrfsped", r.getString("icqrf")).put("numeromvv", r.getString("numero_mvv")));
            }
        }
        return Sian.envelope("", "").put("listdest", l).toString();
    }

    /** MVVProdottiCaricoToCASD#@az#@saz#@icqrf#@icqrf speditore#@numeroMVV#@user#@cc: the products
     *  of the MVV; codice_prod is the consignee's product (gen_tipo_vino_ana of this register) with
     *  the same SIAN category, physical state, classification, DOP/IGP, colour and vintage, "" when
     *  it has none. */
    static String caricoCasd(Connection c, String[] f) throws Exception {
        List<JSONObject> m = Sian.q(c, "SELECT prodotti FROM sian_mvv WHERE numero_mvv=? AND (icqrf=? OR ?='')",
                Sian.arg(f, 5), Sian.arg(f, 4), Sian.arg(f, 4));
        if (m.isEmpty()) {
            return "#ERR:MVV " + Sian.arg(f, 5) + " non trovato";
        }
        JSONArray out = new JSONArray(m.get(0).getString("prodotti"));
        for (int i = 0; i < out.length(); i++) {
            JSONObject p = out.getJSONObject(i);
            List<JSONObject> w = Sian.q(c, "SELECT codice FROM gen_tipo_vino_ana WHERE azienda=? AND sotto_az=? AND icqrf=? AND cod_committente=?"
                    + " AND cancellato=0 AND sian_cat_prodotto=? AND sian_cod_stato_fisico=? AND sian_classificazione=? AND sian_codice_dop_igp=?"
                    + " AND sian_colore=? AND sian_annata=? ORDER BY codice LIMIT 1", f[1], f[2], f[3], Sian.arg(f, 7),
                    p.optString("sian_cat_prodotto"), p.optString("sian_cod_stato_fisico"), p.optString("sian_classificazione"),
                    p.optString("sian_codice_dop_igp"), p.optString("sian_colore"), p.optString("sian_annata"));
            p.put("codice_prod", w.isEmpty() ? "" : w.get(0).getString("codice"));
        }
        return out.toString();
    }

    static List<JSONObject> mvv(Connection c, String numero, String icqrf) throws Exception {
        return Sian.q(c, "SELECT * FROM sian_mvv WHERE numero_mvv=? AND icqrf=?", numero, icqrf);
    }

    /** The validation state: the consignee's answer, "04" (read as ANNULLATO) once annulled. */
    static String stato(JSONObject r) {
        return r.getString("annullato").equals("1") ? "04" : r.getString("stato_val");
    }

    /** A product of listprod (a ColumnTableProdMVV as org.json writes a bean: its SIAN fields in
     *  prodotto[0]) as a product row. */
    static JSONObject prodottoInviato(JSONObject b) {
        JSONArray a = b.optJSONArray("prodotto");
        JSONObject d = a != null && a.length() > 0 ? a.getJSONObject(0) : new JSONObject();
        JSONObject p = riga(d.optString("qta", b.optString("column_quantita")), d.optString("capacita_imb"), d.optString("num_cert"),
                d.optString("data_cert"));
        return p.put("sian_cat_prodotto", d.optString("categoria")).put("sian_classificazione", d.optString("classificazione"))
                .put("sian_atto_certificato", d.optString("attoCert")).put("sian_cod_stato_fisico", d.optString("cod_statofisico"))
                .put("sian_annata", d.optString("annata")).put("sian_annata_percentuale", d.optString("perc_annata"))
                .put("sian_colore", d.optString("cod_colore")).put("sian_biologico", d.optString("biologico"))
                .put("sian_codice_dop_igp", d.optString("codDopIGP")).put("sian_cod_sottozona", d.optString("cod_sottoZona"))
                .put("sian_cod_vigna", d.optString("cod_vigna")).put("sian_menzioni", Sian.join(d.optJSONArray("menzioni"), "codice"))
                .put("sian_cod_ebac", d.optString("codEbacchus")).put("sian_varieta", Sian.join(d.optJSONArray("cod_varieta"), "codice"))
                .put("sian_perc_varieta", Sian.join(d.optJSONArray("cod_varieta"), "percentuale"))
                .put("sian_origine_uve", d.optString("origineUve"))
                .put("sian_paese_provenienza", Sian.join(d.optJSONArray("paesi_provenienza"), "codice"))
                .put("sian_paese", d.optString("provenienza")).put("sian_cod_zona_viticola", d.optString("codZonaViticola"))
                .put("sian_pratiche_eno", Sian.join(d.optJSONArray("pratiche_enologiche"), "codice"))
                .put("sian_massa_volumica", d.optString("massa_vol")).put("sian_altre_varieta", d.optString("altre_varieta"));
    }

    /** The quantity (unloaded by the sender: negative in its rows) as the load it is for the consignee. */
    static JSONObject riga(String qta, String volume, String numIdo, String dataIdo) {
        String q = qta.trim().isEmpty() ? "0" : new java.math.BigDecimal(qta.trim()).abs().stripTrailingZeros().toPlainString();
        return new JSONObject().put("qta_sian", q).put("sian_volume_nominale", volume).put("num_ido", numIdo).put("data_ido", dataIdo);
    }

    /** The MVV as a small text file (what the "pdf" fields carry). */
    static String testo(String numero, String marca, String icqrf, JSONObject h, JSONArray prodotti) {
        StringBuilder t = new StringBuilder("MVV " + numero + "\nMarca temporale " + marca + "\nSpeditore ICQRF " + icqrf + "\n");
        for (String k : new String[] {"dest_codice", "ldest_icqrf", "ldest_ragsoc", "trasp_codice", "targaMezzo", "cod_causaletrasp", "data_trasp", "ora_trasp"}) {
            t.append(k).append(": ").append(h.optString(k)).append('\n');
        }
        for (int i = 0; i < prodotti.length(); i++) {
            JSONObject p = prodotti.getJSONObject(i);
            t.append("Prodotto ").append(i + 1).append(": ").append(p.optString("sian_cat_prodotto")).append(' ')
                    .append(p.optString("sian_codice_dop_igp")).append(' ').append(p.optString("sian_annata")).append(" qta ")
                    .append(p.optString("qta_sian")).append('\n');
        }
        return t.toString();
    }
}
