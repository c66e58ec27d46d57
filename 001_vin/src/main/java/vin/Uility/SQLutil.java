/*
 * Turns one call with a fixed table and column list into one SQL statement held in six parallel
 * public lists. Each public method passes a table name, a comma-separated column list, a string of
 * type letters and the values, in column order, to the private insert, update or delete helper.
 * The helper builds the statement text; for each value, valore either writes "?" and appends a
 * type name and the value, or writes the value itself into the text. aggiungi then records the
 * statement kind, text and placeholder count. Method parameters that appear in no column list are
 * never read.
 */
package vin.Uility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Costruisce le istruzioni insert/update/delete che i chiamanti accodano alla richiesta
 * dbInteraction.
 *
 * Ogni metodo svuota le liste pubbliche e vi lascia una sola istruzione: il chiamante le copia
 * subito dopo la chiamata (tipoinsSQL, strSQL, lengthSQL e lastID con addAll; tipovaloreSQL e
 * valoreSQL come riga di tipo_ins/valore). I valori vanno come parametri "?"; un valore che e'
 * una variabile di sessione SQL (per esempio "@id_oper") resta nel testo SQL, perche' legato
 * come parametro sarebbe solo una stringa.
 */
public class SQLutil {

    /** tipo dell'istruzione: insert, update o delete */
    public List<String> tipoinsSQL = new ArrayList<>();
    /** testo SQL con i segnaposto "?" */
    public List<String> strSQL = new ArrayList<>();
    /** quanti "?" ha l'istruzione */
    public List<Integer> lengthSQL = new ArrayList<>();
    /** sempre false: gli id passano per le variabili di sessione */
    public List<Boolean> lastID = new ArrayList<>();
    /** tipi dei valori (string, int, double, date, time), nell'ordine dei "?" */
    public List<String> tipovaloreSQL = new ArrayList<>();
    /** valori dei "?" */
    public List<String> valoreSQL = new ArrayList<>();

    private static final Pattern VARIABILE_SQL =
            Pattern.compile("@[A-Za-z_][A-Za-z0-9_]*|\\(LAST_INSERT_ID\\(\\)\\)");

    /**
     * INSERT INTO tabella (colonne) VALUES (...). tipi ha una lettera per colonna: s string,
     * i int, n double, d date, t time.
     */
    private void insert(String tabella, String colonne, String tipi, String... valori) {
        // Emptying the lists first means every placeholder that valore appends below belongs to
        // this statement, so the "?" positions and the list indexes start together at 0.
        svuota();
        // Holds only the VALUES part; the column list is copied into the SQL unchanged and is
        // never split or counted here.
        StringBuilder values = new StringBuilder();
        // The number of values sets the length of the loop. tipi must have at least as many
        // letters, or charAt throws StringIndexOutOfBoundsException. Nothing compares the number
        // of values with the number of columns.
        for (int i = 0; i < valori.length; i++) {
            // Each value becomes "?" or its session variable, with a comma before every item
            // except the first. Example: values "T1" and "@id_oper" with types "si" give
            // "?,@id_oper" and leave ["string"] and ["T1"] in the lists.
            values.append(i > 0 ? "," : "").append(valore(tipi.charAt(i), valori[i]));
        }
        // Example result: "INSERT INTO gen_t_invii_opers (id_trasmissione,id_oper) VALUES
        // (?,@id_oper)" with a placeholder count of 1.
        aggiungi("insert", "INSERT INTO " + tabella + " (" + colonne + ") VALUES (" + values + ")");
    }

    /** UPDATE tabella SET colonne WHERE colonneWhere; valori prima del SET, poi del WHERE. */
    private void update(String tabella, String colonne, String colonneWhere, String tipi,
            String... valori) {
        // Emptied before the SET loop, so the SET values take the first list positions and the
        // WHERE values follow them.
        svuota();
        // The split does not trim, so a space after a comma stays part of the column name in the
        // SQL. A list with no comma gives one column.
        String[] set = colonne.split(",");
        StringBuilder sql = new StringBuilder("UPDATE " + tabella + " SET ");
        // SET column i takes tipi letter i and valori item i, so the first set.length values
        // belong to the SET part.
        for (int i = 0; i < set.length; i++) {
            // Writes "col=?" or "col=@var" and puts a comma between pairs.
            sql.append(i > 0 ? "," : "").append(set[i]).append("=")
                    .append(valore(tipi.charAt(i), valori[i]));
        }
        // The WHERE part is built after the SET loop, so its parameters are appended after the SET
        // ones. This matches the order of the "?" in the text. It reads types and values from
        // index set.length on. Example: update_f_numeratori_doc gives "UPDATE f_numeratori_doc SET
        // numero=? WHERE azienda=? AND sotto_az=? AND sigla=? AND serie=? AND anno=?", with types
        // int followed by five strings.
        sql.append(where(colonneWhere, tipi, valori, set.length));
        aggiungi("update", sql.toString());
    }

    /** DELETE FROM tabella WHERE colonneWhere. */
    private void delete(String tabella, String colonneWhere, String tipi, String... valori) {
        // A DELETE has no SET part, so the key values start at index 0 of tipi and valori.
        svuota();
        // Example: delete_c_operazioni("17") gives "DELETE FROM c_operazioni WHERE id=?" with
        // ["int"] and ["17"].
        aggiungi("delete", "DELETE FROM " + tabella + where(colonneWhere, tipi, valori, 0));
    }

    /**
     * da is the offset of the first key inside tipi and valori. That is 0 for delete and the SET
     * column count for update.
     */
    private String where(String colonne, String tipi, String[] valori, int da) {
        // Key columns are split on "," without trimming, as in update.
        String[] w = colonne.split(",");
        // The leading space keeps " WHERE" apart from the table name or from the last SET pair it
        // is appended to.
        StringBuilder sql = new StringBuilder(" WHERE ");
        // Every key becomes an equality test, and the tests are joined with AND. Nothing here can
        // express OR, ranges or IS NULL.
        for (int i = 0; i < w.length; i++) {
            // Reads tipi and valori at da + i. tipi must reach index da + w.length - 1, or charAt
            // throws.
            sql.append(i > 0 ? " AND " : "").append(w[i]).append("=")
                    .append(valore(tipi.charAt(da + i), valori[da + i]));
        }
        return sql.toString();
    }

    /** Il segnaposto del valore: "?" e il valore nelle liste, o la variabile di sessione stessa. */
    private String valore(char tipo, String valore) {
        // The null test comes first, so a null value never reaches the pattern. It still falls
        // through to the switch, which appends its type and adds null to valoreSQL.
        if (valore != null && VARIABILE_SQL.matcher(valore).matches()) {
            // A session variable adds no entry to either list, so the placeholder count and both
            // lists stay aligned with the "?" that appear in the text.
            return valore;
        }
        // The letter only chooses the type name stored next to the value. The value itself is kept
        // as the same String.
        switch (tipo) {
            case 'i':
                tipovaloreSQL.add("int");
                break;
            case 'n':
                tipovaloreSQL.add("double");
                break;
            case 'd':
                tipovaloreSQL.add("date");
                break;
            case 't':
                tipovaloreSQL.add("time");
                break;
            // 's', and any letter other than i, n, d or t, binds as "string". A mistyped letter
            // therefore still gives a string parameter and raises no error.
            default:
                tipovaloreSQL.add("string");
        }
        // Added in the same step as its type, so tipovaloreSQL and valoreSQL always have equal
        // length and index k describes the k-th "?".
        valoreSQL.add(valore);
        // Whatever the type, the statement text gets a plain "?". The type travels only in
        // tipovaloreSQL.
        return "?";
    }

    /**
     * Used only by insert, update and delete, which each call it before building anything.
     */
    private void svuota() {
        // All six lists are cleared together. A partial clear would leave rows of the previous
        // statement, and the callers' row-per-statement copy would then shift.
        tipoinsSQL.clear();
        strSQL.clear();
        lengthSQL.clear();
        lastID.clear();
        tipovaloreSQL.clear();
        valoreSQL.clear();
    }

    /** Un'istruzione senza "?" porta la riga [""] con lunghezza 0, come quelle scritte a mano. */
    private void aggiungi(String tipo, String sql) {
        // One entry per list for the single statement, in the same order that insert, update and
        // delete fill.
        tipoinsSQL.add(tipo);
        strSQL.add(sql);
        // The placeholder count is taken before the padding below, so a statement whose values are
        // all session variables records 0 and not 1.
        lengthSQL.add(valoreSQL.size());
        lastID.add(false);
        // Example: delete_c_operazioni("@id_oper") gives "DELETE FROM c_operazioni WHERE
        // id=@id_oper" with count 0, and the lists become [""] and [""]. Every statement therefore
        // brings exactly one row of types and values for the caller to copy.
        if (valoreSQL.isEmpty()) {
            tipovaloreSQL.add("");
            valoreSQL.add("");
        }
    }

    /** Tabella temporanea di import documenti dell'utente (come Utility.cancellaTMPDoc). */
    private String tabellaTmpImportDoc(String utente) {
        // Each backtick in utente is written twice, so the name stays one backtick-quoted
        // identifier. String.valueOf turns a null user into the text "null". Example: "u1" gives
        // `belbezo_t_tmp_importdoc_u1`, and "a`b" gives `belbezo_t_tmp_importdoc_a``b`.
        return "`belbezo_t_tmp_importdoc_" + String.valueOf(utente).replace("`", "``") + "`";
    }

    /** INSERT nella tabella temporanea belbezo_t_tmp_importdoc_utente (key: nessuna colonna). */
    public void insert_belbezo_t_tmp_importdoc(String azienda, String sotto_az, String utente,
            String sigla, String serie, String numero, String data, String cod_clifor,
            String num_crea_riga, String qta, String conf, String cod_accisa, String cod_articolo,
            String ordinamento, String key) {
        // utente is used twice: once in the table name and once, first in the list, as a bound
        // value. Values follow the column order, not the parameter order. serie, numero,
        // num_crea_riga and ordinamento bind as int, data as date, qta and conf as double.
        // cod_articolo fills codice_articolo.
        insert(tabellaTmpImportDoc(utente),
                "utente,azienda,sotto_az,sigla,serie,numero,data,cod_clifor,num_crea_riga,qta,conf,"
                + "cod_accisa,codice_articolo,ordinamento",
                "ssssiidsinnssi",
                utente, azienda, sotto_az, sigla, serie, numero, data, cod_clifor, num_crea_riga,
                qta, conf, cod_accisa, cod_articolo, ordinamento);
    }

    /** UPDATE di trasformato nella tabella temporanea belbezo_t_tmp_importdoc_utente. */
    public void update_belbezo_t_tmp_importdoc(String azienda, String sotto_az, String utente,
            String sigla, String serie, String numero, String data, String cod_clifor,
            String trasformato, String num_crea_riga) {
        // The single SET column trasformato binds as int, and the nine keys follow joined by AND.
        // serie and numero bind as int, data as date, and the rest as strings, so ten parameters
        // result unless a value is a session variable.
        update(tabellaTmpImportDoc(utente), "trasformato",
                "azienda,sotto_az,utente,sigla,serie,numero,data,cod_clifor,num_crea_riga",
                "issssiidsi",
                trasformato, azienda, sotto_az, utente, sigla, serie, numero, data, cod_clifor,
                num_crea_riga);
    }

    /** INSERT in c_operazioni. */
    public void insert_c_operazioni(String azienda, String sotto_az, String icqrf, String cod_oper,
            String data_oper, String cali, String mx_doc_sigla, String mx_doc_ser,
            String mx_doc_num, String mx_doc_causale, String mx_doc_magazzino, String mx_doc_clifor,
            String mx_doc_cli_cognome, String mx_doc_cli_nome, String mx_doc_cli_ragsoc,
            String mx_doc_cli_indirizzo, String mx_doc_cli_cap, String mx_doc_cli_cod_istat,
            String mx_doc_cli_cod_iso, String mx_doc_cli_cod_fiscale, String mx_doc_cli_piva,
            String mx_doc_cli_pers_giuridica, String mx_doc_cli_note, String mx_doc_cli_tipo,
            String tipo_oper, String invio_sian_data, String invio_sian_id, String cod_committente,
            String cod_esonero_deroga, String note, String invio_sian_operazione,
            String mx_doc_data, String data_doc_giustificativo, String numero_doc_giustificativo,
            String mx_id, String id_conferimento, String mx_doc_clifor_key, String data_doc,
            String data_inizio_trasp) {
        // Columns, type letters and values line up by position. data_oper binds as date, cali as
        // double, and mx_doc_ser through mx_doc_magazzino as int. A column added to the list needs
        // its letter at the same position in the type string and its value at the same position in
        // the arguments.
        insert("c_operazioni",
                "azienda,sotto_az,icqrf,cod_oper,data_oper,cali,mx_doc_sigla,mx_doc_ser,"
                + "mx_doc_num,mx_doc_causale,mx_doc_magazzino,mx_doc_clifor,mx_doc_cli_cognome,"
                + "mx_doc_cli_nome,mx_doc_cli_ragsoc,mx_doc_cli_indirizzo,mx_doc_cli_cap,"
                + "mx_doc_cli_cod_istat,mx_doc_cli_cod_iso,mx_doc_cli_cod_fiscale,"
                + "mx_doc_cli_piva,mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo,"
                + "tipo_oper,invio_sian_data,invio_sian_id,cod_committente,cod_esonero_deroga,"
                + "note,invio_sian_operazione,mx_doc_data,data_doc_giustificativo,"
                + "numero_doc_giustificativo,mx_id,id_conferimento,mx_doc_clifor_key,data_doc,"
                + "data_inizio_trasp",
                "ssssdnsiiiissssssssssssssdisssiddsiisdd",
                azienda, sotto_az, icqrf, cod_oper, data_oper, cali, mx_doc_sigla, mx_doc_ser,
                mx_doc_num, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, mx_doc_cli_cognome,
                mx_doc_cli_nome, mx_doc_cli_ragsoc, mx_doc_cli_indirizzo, mx_doc_cli_cap,
                mx_doc_cli_cod_istat, mx_doc_cli_cod_iso, mx_doc_cli_cod_fiscale, mx_doc_cli_piva,
                mx_doc_cli_pers_giuridica, mx_doc_cli_note, mx_doc_cli_tipo, tipo_oper,
                invio_sian_data, invio_sian_id, cod_committente, cod_esonero_deroga, note,
                invio_sian_operazione, mx_doc_data, data_doc_giustificativo,
                numero_doc_giustificativo, mx_id, id_conferimento, mx_doc_clifor_key, data_doc,
                data_inizio_trasp);
    }

    /** DELETE da c_operazioni per id. */
    public void delete_c_operazioni(String id) {
        // The id binds as int. If the id is a session variable, it goes into the text and the
        // statement carries no parameter.
        delete("c_operazioni", "id", "i", id);
    }

    /** INSERT in c_movimenti. */
    public void insert_c_movimenti(String azienda, String sotto_az, String id_oper, String tipo_mov,
            String cod_tipo_vino, String num_prot_ido, String ente_cert, String data_ido,
            String volume, String qta, String litri, String cod_stato_fisico, String icqrf,
            String prod_stato, String confez, String cod_committente, String cod_prod_mx,
            String gg_invecchiamento, String perc_igp, String titolo_alcol_tot,
            String titolo_alcol_pot, String titolo_alcol_eff, String tenore_zucchero,
            String grado_acidita, String montegradi, String metodope, String trattamenti,
            String altre_varieta) {
        // Values follow the parameter order. id_oper binds as int, data_ido as date, and volume,
        // qta, litri and confez as double. A session variable passed as id_oper is written into
        // the VALUES text instead of a "?".
        insert("c_movimenti",
                "azienda,sotto_az,id_oper,tipo_mov,cod_tipo_vino,num_prot_ido,ente_cert,"
                + "data_ido,volume,qta,litri,cod_stato_fisico,icqrf,prod_stato,confez,"
                + "cod_committente,cod_prod_mx,gg_invecchiamento,perc_igp,titolo_alcol_tot,"
                + "titolo_alcol_pot,titolo_alcol_eff,tenore_zucchero,grado_acidita,montegradi,"
                + "metodope,trattamenti,altre_varieta",
                "ssissssdnnnsssnssssssssnnsss",
                azienda, sotto_az, id_oper, tipo_mov, cod_tipo_vino, num_prot_ido, ente_cert,
                data_ido, volume, qta, litri, cod_stato_fisico, icqrf, prod_stato, confez,
                cod_committente, cod_prod_mx, gg_invecchiamento, perc_igp, titolo_alcol_tot,
                titolo_alcol_pot, titolo_alcol_eff, tenore_zucchero, grado_acidita, montegradi,
                metodope, trattamenti, altre_varieta);
    }

    /** INSERT in c_movimenti_lotti. */
    public void insert_c_movimenti_lotti(String id_mov, String azienda, String sotto_az,
            String cod_lotto, String qta, String icqrf, String mx_art, String cod_committente) {
        // id_mov binds as int and qta as double; the other six values bind as strings.
        insert("c_movimenti_lotti",
                "id_mov,azienda,sotto_az,cod_lotto,qta,icqrf,mx_art,cod_committente",
                "isssnsss",
                id_mov, azienda, sotto_az, cod_lotto, qta, icqrf, mx_art, cod_committente);
    }

    /** INSERT in c_movimenti_etic. */
    public void insert_c_movimenti_etic(String azienda, String sotto_az, String id_ido,
            String id_mov, String cod_tipo_vino, String cod_lotto, String data_mov, String serie,
            String qta_mov, String n_etic_mov_da, String n_etic_mov_a, String icqrf,
            String capacita, String cod_committente) {
        // id_ido and id_mov bind as int, data_mov as date, and qta_mov and capacita as double. The
        // range bounds n_etic_mov_da and n_etic_mov_a bind as strings.
        insert("c_movimenti_etic",
                "azienda,sotto_az,id_ido,id_mov,cod_tipo_vino,cod_lotto,data_mov,serie,qta_mov,"
                + "n_etic_mov_da,n_etic_mov_a,icqrf,capacita,cod_committente",
                "ssiissdsnsssns",
                azienda, sotto_az, id_ido, id_mov, cod_tipo_vino, cod_lotto, data_mov, serie,
                qta_mov, n_etic_mov_da, n_etic_mov_a, icqrf, capacita, cod_committente);
    }

    /**
     * INSERT in c_movimenti_mx. I tredici campi tra mx_doc_magazzino e tipo_mov arrivano vuoti da
     * ogni chiamante: solo mx_doc_clifor, letto dalle select, ha una colonna.
     */
    public void insert_c_movimenti_mx(String azienda, String sotto_az, String icqrf, String id_oper,
            String mx_doc_sigla, String mx_doc_ser, String mx_doc_num, String mx_doc_data,
            String mx_doc_causale, String mx_doc_magazzino, String cod_mov, String cod_unione,
            String cod_codice, String cod_conf, String cod_conelb, String cod_iscrizione,
            String cod_cartons, String mx_doc_clifor, String cod_madein, String cod_stampato,
            String cod_seriewms, String cod_dettaglio, String cod_extra, String tipo_mov,
            String cod_committente) {
        // This overload takes 25 arguments but reads only the 13 listed here, so values given for
        // cod_mov to cod_extra, apart from mx_doc_clifor, are dropped. id_oper, mx_doc_ser,
        // mx_doc_num, mx_doc_causale and mx_doc_magazzino bind as int, and mx_doc_data as date.
        insert("c_movimenti_mx",
                "azienda,sotto_az,icqrf,id_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data,"
                + "mx_doc_causale,mx_doc_magazzino,mx_doc_clifor,tipo_mov,cod_committente",
                "sssisiidiisss",
                azienda, sotto_az, icqrf, id_oper, mx_doc_sigla, mx_doc_ser, mx_doc_num,
                mx_doc_data, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, tipo_mov,
                cod_committente);
    }

    /** INSERT in c_movimenti_mx. */
    public void insert_c_movimenti_mx(String azienda, String sotto_az, String icqrf, String id_oper,
            String mx_doc_sigla, String mx_doc_ser, String mx_doc_num, String mx_doc_causale,
            String mx_doc_magazzino, String mx_doc_data, String tipo_mov, String cod_committente) {
        // Java picks this overload by its 12 arguments. Here mx_doc_causale and mx_doc_magazzino
        // come before mx_doc_data in both the parameter and the column lists, so "iiid" still
        // lines up. The other overload takes the date before them.
        insert("c_movimenti_mx",
                "azienda,sotto_az,icqrf,id_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,"
                + "mx_doc_causale,mx_doc_magazzino,mx_doc_data,tipo_mov,cod_committente",
                "sssisiiiidss",
                azienda, sotto_az, icqrf, id_oper, mx_doc_sigla, mx_doc_ser, mx_doc_num,
                mx_doc_causale, mx_doc_magazzino, mx_doc_data, tipo_mov, cod_committente);
    }

    /** INSERT in gen_vasi_vinari_mov. */
    public void insert_gen_vasi_vinari_mov(String azienda, String sotto_az, String id_mov,
            String id_vaso, String tipo_mov, String cod_oper, String cod_tipo_vino, String qta_mov,
            String icqrf, String cod_committente, String flg_invio_sian) {
        // id_mov and id_vaso bind as int, qta_mov as double, and flg_invio_sian as int. The rest,
        // including tipo_mov and cod_oper, bind as strings.
        insert("gen_vasi_vinari_mov",
                "azienda,sotto_az,id_mov,id_vaso,tipo_mov,cod_oper,cod_tipo_vino,qta_mov,icqrf,"
                + "cod_committente,flg_invio_sian",
                "ssiisssnssi",
                azienda, sotto_az, id_mov, id_vaso, tipo_mov, cod_oper, cod_tipo_vino, qta_mov,
                icqrf, cod_committente, flg_invio_sian);
    }

    /**
     * INSERT in gen_tipo_vino_ana. id (vuoto, la tabella lo assegna) e le due ripetizioni finali di
     * altre_raspi e altre_vinacce non hanno colonna.
     */
    public void insert_gen_tipo_vino_ana(String id, String azienda, String sotto_az, String icqrf,
            String cod_committente, String codice, String descrizione, String sian_cat_prodotto,
            String sian_cod_stato_fisico, String sian_annata, String sian_classificazione,
            String sian_atto_certificato, String sian_codice_dop_igp, String sian_colore,
            String sian_biologico, String sian_cod_ebac, String sian_origine_uve, String sian_paese,
            String sian_paese_provenienza, String sian_cod_zona_viticola, String sian_varieta,
            String sian_perc_varieta, String sian_altre_varieta, String sian_cod_sottozona,
            String sian_cod_vigna, String sian_menzioni, String sian_pratiche_eno,
            String sian_massa_volumica, String sian_annata_percentuale, String sian_volume_nominale,
            String sian_cod_partita_gg_inv, String altre_raspi, String altre_vinacce,
            String altre_cali_uva, String altre_cali_mosto, String sian_metodo_pratica_eno,
            String altre_raspi2, String altre_vinacce2) {
        // id and the two trailing repeats are never read. The other values go in parameter order.
        // The last five letters make altre_raspi, altre_vinacce, altre_cali_uva and
        // altre_cali_mosto double and sian_metodo_pratica_eno a string; all earlier values, SIAN
        // detail codes included, bind as strings.
        insert("gen_tipo_vino_ana",
                "azienda,sotto_az,icqrf,cod_committente,codice,descrizione,sian_cat_prodotto,"
                + "sian_cod_stato_fisico,sian_annata,sian_classificazione,sian_atto_certificato,"
                + "sian_codice_dop_igp,sian_colore,sian_biologico,sian_cod_ebac,sian_origine_uve,"
                + "sian_paese,sian_paese_provenienza,sian_cod_zona_viticola,sian_varieta,"
                + "sian_perc_varieta,sian_altre_varieta,sian_cod_sottozona,sian_cod_vigna,"
                + "sian_menzioni,sian_pratiche_eno,sian_massa_volumica,sian_annata_percentuale,"
                + "sian_volume_nominale,sian_cod_partita_gg_inv,altre_raspi,altre_vinacce,"
                + "altre_cali_uva,altre_cali_mosto,sian_metodo_pratica_eno",
                "ssssssssssssssssssssssssssssssnnnns",
                azienda, sotto_az, icqrf, cod_committente, codice, descrizione, sian_cat_prodotto,
                sian_cod_stato_fisico, sian_annata, sian_classificazione, sian_atto_certificato,
                sian_codice_dop_igp, sian_colore, sian_biologico, sian_cod_ebac, sian_origine_uve,
                sian_paese, sian_paese_provenienza, sian_cod_zona_viticola, sian_varieta,
                sian_perc_varieta, sian_altre_varieta, sian_cod_sottozona, sian_cod_vigna,
                sian_menzioni, sian_pratiche_eno, sian_massa_volumica, sian_annata_percentuale,
                sian_volume_nominale, sian_cod_partita_gg_inv, altre_raspi, altre_vinacce,
                altre_cali_uva, altre_cali_mosto, sian_metodo_pratica_eno);
    }

    /** UPDATE di gen_tipo_vino_ana per id. */
    public void update_gen_tipo_vino_ana(String id, String azienda, String sotto_az, String icqrf,
            String cod_committente, String descrizione, String sian_cat_prodotto,
            String sian_cod_stato_fisico, String sian_annata, String sian_classificazione,
            String sian_atto_certificato, String sian_codice_dop_igp, String sian_colore,
            String sian_biologico, String sian_cod_ebac, String sian_origine_uve, String sian_paese,
            String sian_paese_provenienza, String sian_cod_zona_viticola, String sian_varieta,
            String sian_perc_varieta, String sian_altre_varieta, String sian_cod_sottozona,
            String sian_cod_vigna, String sian_menzioni, String sian_pratiche_eno,
            String sian_massa_volumica, String sian_annata_percentuale, String sian_volume_nominale,
            String sian_cod_partita_gg_inv, String altre_raspi, String altre_vinacce,
            String altre_cali_uva, String altre_cali_mosto, String sian_metodo_pratica_eno) {
        // The SET list omits codice, so an update never changes a product's code. The final "i" of
        // the type string sits at index set.length, where where reads the id. A SET column added
        // here needs its letter before that "i" and its value before id.
        update("gen_tipo_vino_ana",
                "azienda,sotto_az,icqrf,cod_committente,descrizione,sian_cat_prodotto,"
                + "sian_cod_stato_fisico,sian_annata,sian_classificazione,sian_atto_certificato,"
                + "sian_codice_dop_igp,sian_colore,sian_biologico,sian_cod_ebac,sian_origine_uve,"
                + "sian_paese,sian_paese_provenienza,sian_cod_zona_viticola,sian_varieta,"
                + "sian_perc_varieta,sian_altre_varieta,sian_cod_sottozona,sian_cod_vigna,"
                + "sian_menzioni,sian_pratiche_eno,sian_massa_volumica,sian_annata_percentuale,"
                + "sian_volume_nominale,sian_cod_partita_gg_inv,altre_raspi,altre_vinacce,"
                + "altre_cali_uva,altre_cali_mosto,sian_metodo_pratica_eno",
                "id",
                "sssssssssssssssssssssssssssssnnnnsi",
                azienda, sotto_az, icqrf, cod_committente, descrizione, sian_cat_prodotto,
                sian_cod_stato_fisico, sian_annata, sian_classificazione, sian_atto_certificato,
                sian_codice_dop_igp, sian_colore, sian_biologico, sian_cod_ebac, sian_origine_uve,
                sian_paese, sian_paese_provenienza, sian_cod_zona_viticola, sian_varieta,
                sian_perc_varieta, sian_altre_varieta, sian_cod_sottozona, sian_cod_vigna,
                sian_menzioni, sian_pratiche_eno, sian_massa_volumica, sian_annata_percentuale,
                sian_volume_nominale, sian_cod_partita_gg_inv, altre_raspi, altre_vinacce,
                altre_cali_uva, altre_cali_mosto, sian_metodo_pratica_eno, id);
    }

    /** INSERT in gen_tipo_vino_ana_mx. */
    public void insert_gen_tipo_vino_ana_mx(String azienda, String sotto_az,
            String id_tipo_vino_ana, String codice, String descrizione, String iva, String um,
            String cod_alternativo, String icqrf, String cod_committente) {
        // id_tipo_vino_ana binds as int, and every other value, iva and um included, binds as a
        // string.
        insert("gen_tipo_vino_ana_mx",
                "azienda,sotto_az,id_tipo_vino_ana,codice,descrizione,iva,um,cod_alternativo,"
                + "icqrf,cod_committente",
                "ssisssssss",
                azienda, sotto_az, id_tipo_vino_ana, codice, descrizione, iva, um,
                cod_alternativo, icqrf, cod_committente);
    }

    /** DELETE da gen_tipo_vino_ana_mx per id_tipo_vino_ana. */
    public void delete_gen_tipo_vino_ana_mxFromidTesta(String id) {
        // The key is id_tipo_vino_ana, not id, so the statement removes every row with that parent
        // id, and one call can delete several rows.
        delete("gen_tipo_vino_ana_mx", "id_tipo_vino_ana", "i", id);
    }

    /** INSERT in logger. */
    public void insert_logger(String azienda, String sotto_az, String descrizione, String data,
            String ora, String utente, String funzione) {
        // data binds as date and ora as time. The values keep the parameter order.
        insert("logger",
                "azienda,sotto_az,descrizione,data,ora,utente,funzione",
                "sssdtss",
                azienda, sotto_az, descrizione, data, ora, utente, funzione);
    }

    /** INSERT in movimenti_fascette. */
    public void insert_movimenti_fascette(String azienda, String sotto_az, String icqrf,
            String cod_committente, String codice, String sigla, String data_oper, String num_prot,
            String ente_cert, String data_ido, String lotto, String id_oper, String serie,
            String da_numero, String a_numero, String utente) {
        // codice fills codice_prodotto, data_oper fills data_operazione, and num_prot fills
        // num_protocollo. data_operazione and data_ido bind as date and id_oper as int. The range
        // bounds da_numero and a_numero bind as strings.
        insert("movimenti_fascette",
                "azienda,sotto_az,icqrf,cod_committente,codice_prodotto,sigla,data_operazione,"
                + "num_protocollo,ente_cert,data_ido,lotto,id_oper,serie,da_numero,a_numero,"
                + "utente",
                "ssssssdssdsissss",
                azienda, sotto_az, icqrf, cod_committente, codice, sigla, data_oper, num_prot,
                ente_cert, data_ido, lotto, id_oper, serie, da_numero, a_numero, utente);
    }

    /**
     * INSERT in movimenti_fascette. id_oper=0: fascette non legate a un'operazione (la lista filtra
     * id_oper=0).
     */
    public void insert_fascette(String azienda, String sotto_az, String icqrf, String data_oper,
            String sigla, String serie, String da, String a, String prodotto, String num_protocollo,
            String data_ido, String ente_cert, String utente, String lotto,
            String cod_committente) {
        // The literal "0" is bound like any other value, as an int parameter and not as text in
        // the SQL. The column order differs from insert_movimenti_fascette, but the type letters
        // follow this order: the two dates at data_operazione and data_ido, and the final "i" at
        // id_oper.
        insert("movimenti_fascette",
                "azienda,sotto_az,icqrf,data_operazione,sigla,serie,da_numero,a_numero,"
                + "codice_prodotto,num_protocollo,data_ido,ente_cert,utente,lotto,"
                + "cod_committente,id_oper",
                "sssdssssssdssssi",
                azienda, sotto_az, icqrf, data_oper, sigla, serie, da, a, prodotto,
                num_protocollo, data_ido, ente_cert, utente, lotto, cod_committente, "0");
    }

    /** UPDATE di movimenti_fascette per id. tipo (C/S) non ha colonna. */
    public void update_fascette(String id, String data_oper, String sigla, String serie, String da,
            String a, String tipo, String prodotto, String ente_cert, String data_ido,
            String num_protocollo, String lotto) {
        // Ten SET columns and then id. The letters make data_operazione and data_ido dates and id
        // an int; da and a fill da_numero and a_numero as strings, and prodotto fills
        // codice_prodotto.
        update("movimenti_fascette",
                "data_operazione,sigla,serie,da_numero,a_numero,codice_prodotto,ente_cert,"
                + "data_ido,num_protocollo,lotto",
                "id",
                "dssssssdssi",
                data_oper, sigla, serie, da, a, prodotto, ente_cert, data_ido, num_protocollo,
                lotto, id);
    }

    /** DELETE da movimenti_fascette per id. */
    public void delete_fascette(String id) {
        // Deletes by the row id, so the id_oper value of the row plays no part.
        delete("movimenti_fascette", "id", "i", id);
    }

    /** INSERT in doccorpoimport<utente>, the user's import table. */
    public void insert_doccorpoimport(String utente, String azienda, String sotto_az, String icqrf,
            String cod_committente, String prodotto, String lotto, String qta, String qtalotto,
            String qtaeff, String prz, String vasca, String nrprotocollo, String ente, String data,
            String id) {
        // Builds the table name itself with the same backtick doubling as tabellaTmpImportDoc,
        // with no separator: user "u1" gives `doccorpoimportu1`. prodotto fills cod_art, qtalotto
        // qta_lotto, qtaeff qta_effettiva, vasca id_vaso, nrprotocollo nr_protocollo, ente
        // ente_cert, data data_ido and id id_testata. qta to prz bind as double, id_vaso and
        // id_testata as int, and data_ido as date.
        insert("`doccorpoimport" + String.valueOf(utente).replace("`", "``") + "`",
                "utente,azienda,sotto_az,icqrf,cod_committente,cod_art,lotto,qta,qta_lotto,"
                + "qta_effettiva,prz,id_vaso,nr_protocollo,ente_cert,data_ido,id_testata",
                "sssssssnnnnissdi",
                utente, azienda, sotto_az, icqrf, cod_committente, prodotto, lotto, qta, qtalotto,
                qtaeff, prz, vasca, nrprotocollo, ente, data, id);
    }

    /** INSERT in f_movimenti. */
    public void insert_f_movimenti(String azienda, String sotto_az, String icqrf, String data_oper,
            String conferente, String prodotto, String qta_lordo, String qta_netto, String tara,
            String note, String nr_scelta, String grado_babo, String qta_maxkg, String superokg,
            String qta_giaconf, String supero, String vigneto, String tipo_raccolta,
            String stato_uva, String time, String numeratore, String cod_varieta, String percpiu,
            String percmeno, String massa_volumica, String at, String ph, String grado_min,
            String qta_totale, String obbiettivo, String numdocgiust, String datadocgiust,
            String serie, String prezzo, String val1, String val2, String val3, String val4,
            String val5, String val6, String val7, String val8, String val9, String val10,
            String acc1, String acc2, String acc3, String acc4, String acc5, String acc6,
            String acc7, String acc8, String acc9, String acc10, String c1, String c2, String c3,
            String c4, String c5, String c6, String c7, String c8, String c9, String c10,
            String saldo, String vals, String s, String data_reg, String data_doc, String serie_d,
            String numero_d, String pagamento, String classificazione, String attaa,
            String riobbiettivo, String obbiettivoliqui, String numero_pesata) {
        // The column list and the type string are each split over string literals joined with "+",
        // which join into one string with no separator. time fills ora_oper and binds as time,
        // data_oper binds as date, numeratore as int, and the weight fields qta_lordo, qta_netto
        // and tara as double.
        insert("f_movimenti",
                "azienda,sotto_az,icqrf,data_oper,conferente,prodotto,qta_lordo,qta_netto,tara,"
                + "note,nr_scelta,grado_babo,qta_maxkg,superokg,qta_giaconf,supero,vigneto,"
                + "tipo_raccolta,stato_uva,ora_oper,numeratore,cod_varieta,percpiu,percmeno,"
                + "massa_volumica,at,ph,grado_min,qta_totale,obbiettivo,numdocgiust,datadocgiust,"
                + "serie,prezzo,val1,val2,val3,val4,val5,val6,val7,val8,val9,val10,acc1,acc2,"
                + "acc3,acc4,acc5,acc6,acc7,acc8,acc9,acc10,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,saldo,"
                + "vals,s,data_reg,data_doc,serie_d,numero_d,pagamento,classificazione,attaa,"
                + "riobbiettivo,obbiettivoliqui,numero_pesata",
                "sssdssnnnssnnnnnssstisnnnnnnnssdsnnnnnnnnnnnnnnnnnnnnnssssssssssnnsddsssssss"
                + "s",
                azienda, sotto_az, icqrf, data_oper, conferente, prodotto, qta_lordo, qta_netto,
                tara, note, nr_scelta, grado_babo, qta_maxkg, superokg, qta_giaconf, supero,
                vigneto, tipo_raccolta, stato_uva, time, numeratore, cod_varieta, percpiu,
                percmeno, massa_volumica, at, ph, grado_min, qta_totale, obbiettivo, numdocgiust,
                datadocgiust, serie, prezzo, val1, val2, val3, val4, val5, val6, val7, val8, val9,
                val10, acc1, acc2, acc3, acc4, acc5, acc6, acc7, acc8, acc9, acc10, c1, c2, c3,
                c4, c5, c6, c7, c8, c9, c10, saldo, vals, s, data_reg, data_doc, serie_d,
                numero_d, pagamento, classificazione, attaa, riobbiettivo, obbiettivoliqui,
                numero_pesata);
    }

    /** UPDATE di f_movimenti per id. */
    public void update_f_movimenti(String id, String data_oper, String conferente, String prodotto,
            String qta_lordo, String qta_netto, String tara, String note, String nr_scelta,
            String grado_babo, String qta_maxkg, String superokg, String qta_giaconf, String supero,
            String vigneto, String tipo_raccolta, String stato_uva, String time, String numeratore,
            String cod_varieta, String percpiu, String percmeno, String massa_volumica, String at,
            String ph, String grado_min, String qta_totale, String obbiettivo, String numdocgiust,
            String datadocgiust, String serie, String prezzo, String classificazione, String attaa,
            String riobbiettivo, String obbiettivoliqui) {
        // Covers the same fields as the insert, without azienda, sotto_az, icqrf and the val, acc,
        // c and saldo block, and ending with id. time again fills ora_oper as a time value. The
        // final "i" is the id, read by where at index set.length.
        update("f_movimenti",
                "data_oper,conferente,prodotto,qta_lordo,qta_netto,tara,note,nr_scelta,"
                + "grado_babo,qta_maxkg,superokg,qta_giaconf,supero,vigneto,tipo_raccolta,"
                + "stato_uva,ora_oper,numeratore,cod_varieta,percpiu,percmeno,massa_volumica,at,"
                + "ph,grado_min,qta_totale,obbiettivo,numdocgiust,datadocgiust,serie,prezzo,"
                + "classificazione,attaa,riobbiettivo,obbiettivoliqui",
                "id",
                "dssnnnssnnnnnssstisnnnnnnnssdsnssssi",
                data_oper, conferente, prodotto, qta_lordo, qta_netto, tara, note, nr_scelta,
                grado_babo, qta_maxkg, superokg, qta_giaconf, supero, vigneto, tipo_raccolta,
                stato_uva, time, numeratore, cod_varieta, percpiu, percmeno, massa_volumica, at,
                ph, grado_min, qta_totale, obbiettivo, numdocgiust, datadocgiust, serie, prezzo,
                classificazione, attaa, riobbiettivo, obbiettivoliqui, id);
    }

    /** INSERT in f_movimenti_mx. */
    public void insert_f_movimenti_mx(String azienda, String sotto_az, String icqrf, String sigla,
            String serie, String numeropn, String num_doc, String data_registrazione,
            String data_doc, String importo, String descrizione, String cod_pagamento, String iva,
            String type, String tipo_trattenuta, String trattenuta) {
        // num_doc fills numerodoc and type fills tipo. data_registrazione and data_doc bind as
        // date, and importo and trattenuta as double; the other values, iva and cod_pagamento
        // included, bind as strings.
        insert("f_movimenti_mx",
                "azienda,sotto_az,icqrf,sigla,serie,numeropn,numerodoc,data_registrazione,"
                + "data_doc,importo,descrizione,cod_pagamento,iva,tipo,tipo_trattenuta,trattenuta",
                "sssssssddnsssssn",
                azienda, sotto_az, icqrf, sigla, serie, numeropn, num_doc, data_registrazione,
                data_doc, importo, descrizione, cod_pagamento, iva, type, tipo_trattenuta,
                trattenuta);
    }

    /** INSERT in f_numeratori_doc. */
    public void insert_f_numeratori_doc(String azienda, String sotto_az, String sigla, String serie,
            String numero, String anno) {
        // numero binds as int and anno as a string. The key columns are the same ones
        // update_f_numeratori_doc matches on.
        insert("f_numeratori_doc",
                "azienda,sotto_az,sigla,serie,numero,anno",
                "ssssis",
                azienda, sotto_az, sigla, serie, numero, anno);
    }

    /** UPDATE di f_numeratori_doc per azienda, sotto_az, sigla, serie, anno. */
    public void update_f_numeratori_doc(String azienda, String sotto_az, String sigla, String serie,
            String numero, String anno) {
        // Only numero changes. Since an UPDATE that matches no row changes nothing, a counter only
        // moves once its row exists, as written by insert_f_numeratori_doc with the same azienda,
        // sotto_az, sigla, serie and anno.
        update("f_numeratori_doc",
                "numero",
                "azienda,sotto_az,sigla,serie,anno",
                "isssss",
                numero, azienda, sotto_az, sigla, serie, anno);
    }

    /** INSERT in f_movimenti_libro. */
    public void insert_f_movimenti_libro(String codice_socio, String n_pagina, String n_volume,
            String articolo, String data_operazione, String importo, String azienda,
            String sotto_az, String icqrf) {
        // data_operazione binds as date and importo as double. codice_socio, n_pagina, n_volume
        // and articolo bind as strings.
        insert("f_movimenti_libro",
                "codice_socio,n_pagina,n_volume,articolo,data_operazione,importo,azienda,"
                + "sotto_az,icqrf",
                "ssssdnsss",
                codice_socio, n_pagina, n_volume, articolo, data_operazione, importo, azienda,
                sotto_az, icqrf);
    }

    /** UPDATE di f_movimenti_libro per id. */
    public void update_f_movimenti_libro(String id, String n_pagina, String n_volume,
            String articolo, String data_operazione, String codice_socio, String importo) {
        // The SET order is n_pagina, n_volume, articolo, data_operazione, codice_socio and
        // importo, and the letters follow it: date at position 4, double at 6, and the id last as
        // int.
        update("f_movimenti_libro",
                "n_pagina,n_volume,articolo,data_operazione,codice_socio,importo",
                "id",
                "sssdsni",
                n_pagina, n_volume, articolo, data_operazione, codice_socio, importo, id);
    }

    /** DELETE da f_movimenti_libro per id. */
    public void delete_f_movimenti_libro(String id) {
        // One row by its id, bound as int unless it is a session variable.
        delete("f_movimenti_libro", "id", "i", id);
    }

    /** INSERT in f_socio_libro. */
    public void insert_f_socio_libro(String codice_socio, String n_pagina, String n_volume,
            String n_iscrizione, String data_delibera, String azienda, String sotto_az,
            String icqrf) {
        // data_delibera binds as date. The book position n_pagina, n_volume and n_iscrizione binds
        // as strings.
        insert("f_socio_libro",
                "codice_socio,n_pagina,n_volume,n_iscrizione,data_delibera,azienda,sotto_az,"
                + "icqrf",
                "ssssdsss",
                codice_socio, n_pagina, n_volume, n_iscrizione, data_delibera, azienda, sotto_az,
                icqrf);
    }

    /** UPDATE di f_socio_libro per id. */
    public void update_f_socio_libro(String id, String n_pagina, String n_volume,
            String n_iscrizione, String data_delibera) {
        // Changes only the book position and the resolution date. codice_socio, azienda and icqrf
        // stay as inserted, and id is the only key.
        update("f_socio_libro",
                "n_pagina,n_volume,n_iscrizione,data_delibera",
                "id",
                "sssdi",
                n_pagina, n_volume, n_iscrizione, data_delibera, id);
    }

    /** INSERT in f_ana_fornitore. */
    public void insert_f_ana_fornitore(String azienda, String sotto_az, String icqrf,
            String cod_forn, String tipo_fornitore_f1, String cod_fiscdest_f1, String piva_dest_f1,
            String cognomeragsoc_dest_f1, String nomedest_f1, String cognomerapr_f2,
            String nomerapr_f2, String codfiscrapr_f2, String mfrapr_f2,
            String comunenascitarapr_f2, String provincianascitarapr_f2, String datanascitarapr_f2,
            String codfiscdest_f2, String pivadest_f2, String cognomeragsocdest_f2,
            String nomedest_f2, String mf, String tipo_allegato, String entrokm, String autofattura,
            String istat_comunenascita) {
        // The type string holds a single "d", for the representative's birth date, so every other
        // value, tax codes and VAT numbers included, binds as a string.
        insert("f_ana_fornitore",
                "azienda,sotto_az,icqrf,cod_forn,tipo_fornitore_f1,cod_fiscdest_f1,"
                + "piva_dest_f1,cognomeragsoc_dest_f1,nomedest_f1,cognomerapr_f2,nomerapr_f2,"
                + "codfiscrapr_f2,mfrapr_f2,comunenascitarapr_f2,provincianascitarapr_f2,"
                + "datanascitarapr_f2,codfiscdest_f2,pivadest_f2,cognomeragsocdest_f2,"
                + "nomedest_f2,mf,tipo_allegato,entrokm,autofattura,istat_comunenascita",
                "sssssssssssssssdsssssssss",
                azienda, sotto_az, icqrf, cod_forn, tipo_fornitore_f1, cod_fiscdest_f1,
                piva_dest_f1, cognomeragsoc_dest_f1, nomedest_f1, cognomerapr_f2, nomerapr_f2,
                codfiscrapr_f2, mfrapr_f2, comunenascitarapr_f2, provincianascitarapr_f2,
                datanascitarapr_f2, codfiscdest_f2, pivadest_f2, cognomeragsocdest_f2,
                nomedest_f2, mf, tipo_allegato, entrokm, autofattura, istat_comunenascita);
    }

    /** INSERT in f_ana_catastale. */
    public void insert_f_ana_catastale(String azienda, String sotto_az, String icqrf,
            String id_forn, String codvitigno, String comune, String toponimo, String sestosufila,
            String sestotrafila, String anno_impianto, String areasigc, String nrpiante,
            String resaettaro, String data_mod) {
        // codvitigno fills cod_vigna, sestosufila and sestotrafila fill sesto_su_fila and
        // sesto_tra_fila, and resaettaro fills resaperettaro. id_forn binds as int and data_mod as
        // date; the areas and plant counts bind as strings.
        insert("f_ana_catastale",
                "azienda,sotto_az,icqrf,id_forn,cod_vigna,comune,toponimo,sesto_su_fila,"
                + "sesto_tra_fila,anno_impianto,areasigc,nrpiante,resaperettaro,data_mod",
                "sssisssssssssd",
                azienda, sotto_az, icqrf, id_forn, codvitigno, comune, toponimo, sestosufila,
                sestotrafila, anno_impianto, areasigc, nrpiante, resaettaro, data_mod);
    }

    /** INSERT in f_ana_varieta. */
    public void insert_f_ana_varieta(String id_ana_cata, String varieta, String superficie,
            String nrpiante, String codvarieta, String supero, String kgpianta) {
        // id_ana_cata fills id_catastale as int, and codvarieta fills cod_varieta. All six other
        // values bind as strings.
        insert("f_ana_varieta",
                "id_catastale,varieta,superficie,nrpiante,cod_varieta,supero,kgpianta",
                "issssss",
                id_ana_cata, varieta, superficie, nrpiante, codvarieta, supero, kgpianta);
    }

    /** INSERT in f_obb_catastale. */
    public void insert_f_obb_catastale(String azienda, String sotto_az, String obbiettivo,
            String codvitigno, String id_ana_cata, String superficie, String nrceppi,
            String classificazione) {
        // obbiettivo fills cod_obb, codvitigno cod_vigna, and nrceppi nr_ceppi. id_ana_cata binds
        // as int and the rest as strings.
        insert("f_obb_catastale",
                "azienda,sotto_az,cod_obb,cod_vigna,id_ana_cata,superficie,nr_ceppi,"
                + "classificazione",
                "ssssisss",
                azienda, sotto_az, obbiettivo, codvitigno, id_ana_cata, superficie, nrceppi,
                classificazione);
    }

    /** INSERT in f_ana_obbiettivi. */
    public void insert_f_ana_obbiettivi(String azienda, String sotto_az, String icqrf,
            String obbiettivo, String categoria, String gradomin, String kgceppo, String percpiu,
            String percmeno, String supperc, String prezzo, String data_mod, String nrceppi,
            String varieta, String classificazione, String suppercdisc) {
        // categoria fills the colore column, and gradomin, kgceppo, percpiu, percmeno and supperc
        // fill their underscored columns. Only data_mod is a date; prezzo and the percentages bind
        // as strings.
        insert("f_ana_obbiettivi",
                "azienda,sotto_az,icqrf,obbiettivo,colore,grado_min,kg_ceppo,perc_piu,"
                + "perc_meno,sup_perc,prezzo,data_mod,nr_ceppi,varieta,classificazione,"
                + "suppercdisc",
                "sssssssssssdssss",
                azienda, sotto_az, icqrf, obbiettivo, categoria, gradomin, kgceppo, percpiu,
                percmeno, supperc, prezzo, data_mod, nrceppi, varieta, classificazione,
                suppercdisc);
    }

    /** INSERT in gen_anaazienda. */
    public void insert_gen_anaazienda(String azienda, String email, String cuaa, String rag_soc,
            String passwordreale, String passwordtest, String usernametest, String usernamereale,
            String flag, String icqrf, String piva) {
        // passwordreale, passwordtest, usernametest and usernamereale fill the underscored
        // columns, flag fills flag_persfisicogiuridica, and piva fills p_iva_azienda. All eleven
        // values bind as strings.
        insert("gen_anaazienda",
                "azienda,email,cuaa,rag_soc,password_reale,password_test,username_test,"
                + "username_reale,flag_persfisicogiuridica,icqrf,p_iva_azienda",
                "sssssssssss",
                azienda, email, cuaa, rag_soc, passwordreale, passwordtest, usernametest,
                usernamereale, flag, icqrf, piva);
    }

    /** INSERT in gen_ana_indirizzi. */
    public void insert_gen_indirizzi(String azienda, String sotto_az, String codice,
            String codicecli, String indirizzo, String cap, String provincia, String comune,
            String paese_iso, String stato, String localita, String codice_icqrf) {
        // codicecli fills codice_cliente, provincia fills istat_province, and comune fills
        // istat_paese. All twelve values bind as strings.
        insert("gen_ana_indirizzi",
                "azienda,sotto_az,codice,codice_cliente,indirizzo,cap,istat_province,"
                + "istat_paese,paese_iso,stato,localita,codice_icqrf",
                "ssssssssssss",
                azienda, sotto_az, codice, codicecli, indirizzo, cap, provincia, comune,
                paese_iso, stato, localita, codice_icqrf);
    }

    /** INSERT in gen_t_chiusurewbs. */
    public void insert_gen_t_chiusurewbs(String azienda, String sotto_az, String icqrf,
            String utente, String dadata, String adata, String data_chiusura, String ora_chiusura,
            String prima_chiusura) {
        // dadata, adata and data_chiusura bind as date, ora_chiusura as time, and prima_chiusura
        // as int.
        insert("gen_t_chiusurewbs",
                "azienda,sotto_az,icqrf,utente,dadata,adata,data_chiusura,ora_chiusura,"
                + "prima_chiusura",
                "ssssdddti",
                azienda, sotto_az, icqrf, utente, dadata, adata, data_chiusura, ora_chiusura,
                prima_chiusura);
    }

    /** INSERT in gen_t_invii_opers. */
    public void insert_gen_t_invii_opers(String id_trasmissione, String id_oper) {
        // id_oper binds as int. A call with "@id_oper" writes the variable into VALUES and binds
        // only id_trasmissione, as a string.
        insert("gen_t_invii_opers", "id_trasmissione,id_oper", "si", id_trasmissione, id_oper);
    }

    /**
     * INSERT in gen_t_invii_opers. Stessa tabella di insert_gen_t_invii_opers, l'unica che le
     * select leggono.
     */
    public void insert_t_invii_opers(String id_trasmissione, String id_oper) {
        // Gives exactly the same lists as insert_gen_t_invii_opers. Example: ("T1", "42") gives
        // "INSERT INTO gen_t_invii_opers (id_trasmissione,id_oper) VALUES (?,?)" with types string
        // and int.
        insert("gen_t_invii_opers", "id_trasmissione,id_oper", "si", id_trasmissione, id_oper);
    }

    /** INSERT in sian_send_counter. */
    public void insert_sian_send_counter(String icqrf, String progressivo, String data) {
        // progressivo fills the id column and binds as int, so the caller supplies the key rather
        // than the table. data binds as date.
        insert("sian_send_counter", "icqrf,id,data", "sid", icqrf, progressivo, data);
    }

    /** INSERT in t_testata_comunicazioni. */
    public void insert_t_testata_comunicazioni(String azienda, String sotto_az, String icqrf,
            String codice, String operazione, String data_oper, String campagna) {
        // data_oper binds as date. codice, operazione and campagna bind as strings.
        insert("t_testata_comunicazioni",
                "azienda,sotto_az,icqrf,codice,operazione,data_oper,campagna",
                "sssssds",
                azienda, sotto_az, icqrf, codice, operazione, data_oper, campagna);
    }

    /** INSERT in t_corpo_comunicazioni. */
    public void insert_t_corpo_comunicazioni(String azienda, String sotto_az, String icqrf,
            String id_testata, String qta) {
        // id_testata binds as int, and qta fills qtaKg as double.
        insert("t_corpo_comunicazioni",
                "azienda,sotto_az,icqrf,id_testata,qtaKg",
                "sssin",
                azienda, sotto_az, icqrf, id_testata, qta);
    }

    /** INSERT in t_numeratori_comunicazioni. */
    public void insert_t_numeratori_comunicazioni(String azienda, String sotto_az, String icqrf,
            String codice, String operazione, String anno, String numeratore) {
        // anno binds as a string and numeratore as int. Both, together with codice and operazione,
        // go in as given.
        insert("t_numeratori_comunicazioni",
                "azienda,sotto_az,icqrf,codice,operazione,anno,numeratore",
                "ssssssi",
                azienda, sotto_az, icqrf, codice, operazione, anno, numeratore);
    }

    /** INSERT in mvv_testata. */
    public void insertMVVtesta(String azienda, String sotto_az, String icqrf,
            String cod_committente, String lsped_indirizzo, String lsped_codice, String lsped_cap,
            String lsped_stato, String lsped_provincia, String lsped_comune, String lsped_cuaa,
            String lsped_nome, String lsped_cognome, String lsped_ragsoc, String lsped_tipo,
            String lsped_tipopers, String lsped_icqrf, String flag33, String flag29,
            String dest_codice, String dest_cuaa, String dest_tipo, String dest_nome,
            String dest_cognome, String dest_ragsoc, String dest_indirizzo, String dest_provincia,
            String dest_comune, String dest_cap, String dest_stato, String dest_tipopers,
            String dest_icqrf, String ldest_codice, String ldest_nome, String ldest_cognome,
            String ldest_ragsoc, String ldest_indirizzo, String ldest_cuaa, String ldest_provincia,
            String ldest_comune, String ldest_cap, String ldest_stato, String ldest_tipo,
            String ldest_icqrf, String ldest_tipopers, String vend_codice, String vend_cuaa,
            String vend_nome, String vend_cognome, String vend_ragsoc, String vend_indirizzo,
            String vend_cap, String vend_comune, String vend_provincia, String vend_stato,
            String vend_tipo, String vend_tipopers, String vend_icqrf, String acq_codice,
            String acq_cuaa, String acq_nome, String acq_cognome, String acq_ragsoc,
            String acq_indirizzo, String acq_cap, String acq_provincia, String acq_comune,
            String acq_stato, String acq_tipo, String acq_tipopers, String acq_icqrf,
            String trasp_codice, String trasp_nome, String trasp_cognome, String trasp_ragsoc,
            String trasp_indirizzo, String trasp_cap, String trasp_provincia, String trasp_comune,
            String trasp_stato, String trasp_tipo, String trasp_cuaa, String trasp_tipopers,
            String trasp_icqrf, String tipologia_mezzo, String mezzo_targa, String rimorchio_targa,
            String cond_nome, String cond_cognome, String causale_trasporto, String altre_info,
            String note_altreinfo, String data_trasporto, String note_ulteriori, String dest_email,
            String cond_email, String prefisso_cell_trasportatore, String cell_trasportatore,
            String tipo_cert, String stato_cert, String lingua_cert, String flag_ue, String id_oper,
            String id_mvv, String tipo_operazione, String stato_inviotest,
            String marcatemporaletest, String codice_messaggiotest, String messaggiotest,
            String numeromvvtest, String stato_invioreale, String marcatemporalereale,
            String codice_messaggioreale, String messaggioreale, String seed, String seed_dest,
            String numero_identificativolocale, String flag_inviopec, String numero_mvvcartaceo,
            String data_mvvcartaceo) {
        // The column list and the type string each span two literals joined with "+" and no
        // separator. flag33 and flag29 fill flag_33 and flag_29, and numero_identificativolocale
        // fills numero_identificativolocaledraft. The letters are only s, i and d; the last value,
        // data_mvvcartaceo, binds as date.
        insert("mvv_testata",
                "azienda,sotto_az,icqrf,cod_committente,lsped_indirizzo,lsped_codice,lsped_cap,"
                + "lsped_stato,lsped_provincia,lsped_comune,lsped_cuaa,lsped_nome,lsped_cognome,"
                + "lsped_ragsoc,lsped_tipo,lsped_tipopers,lsped_icqrf,flag_33,flag_29,"
                + "dest_codice,dest_cuaa,dest_tipo,dest_nome,dest_cognome,dest_ragsoc,"
                + "dest_indirizzo,dest_provincia,dest_comune,dest_cap,dest_stato,dest_tipopers,"
                + "dest_icqrf,ldest_codice,ldest_nome,ldest_cognome,ldest_ragsoc,ldest_indirizzo,"
                + "ldest_cuaa,ldest_provincia,ldest_comune,ldest_cap,ldest_stato,ldest_tipo,"
                + "ldest_icqrf,ldest_tipopers,vend_codice,vend_cuaa,vend_nome,vend_cognome,"
                + "vend_ragsoc,vend_indirizzo,vend_cap,vend_comune,vend_provincia,vend_stato,"
                + "vend_tipo,vend_tipopers,vend_icqrf,acq_codice,acq_cuaa,acq_nome,acq_cognome,"
                + "acq_ragsoc,acq_indirizzo,acq_cap,acq_provincia,acq_comune,acq_stato,acq_tipo,"
                + "acq_tipopers,acq_icqrf,trasp_codice,trasp_nome,trasp_cognome,trasp_ragsoc,"
                + "trasp_indirizzo,trasp_cap,trasp_provincia,trasp_comune,trasp_stato,trasp_tipo,"
                + "trasp_cuaa,trasp_tipopers,trasp_icqrf,tipologia_mezzo,mezzo_targa,"
                + "rimorchio_targa,cond_nome,cond_cognome,causale_trasporto,altre_info,"
                + "note_altreinfo,data_trasporto,note_ulteriori,dest_email,cond_email,"
                + "prefisso_cell_trasportatore,cell_trasportatore,tipo_cert,stato_cert,"
                + "lingua_cert,flag_ue,id_oper,id_mvv,tipo_operazione,stato_inviotest,"
                + "marcatemporaletest,codice_messaggiotest,messaggiotest,numeromvvtest,"
                + "stato_invioreale,marcatemporalereale,codice_messaggioreale,messaggioreale,"
                + "seed,seed_dest,numero_identificativolocaledraft,flag_inviopec,numero_mvvcartaceo,"
                + "data_mvvcartaceo",
                "ssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss"
                + "ssssssssssssssssssssssssssissssssssssssssisd",
                azienda, sotto_az, icqrf, cod_committente, lsped_indirizzo, lsped_codice,
                lsped_cap, lsped_stato, lsped_provincia, lsped_comune, lsped_cuaa, lsped_nome,
                lsped_cognome, lsped_ragsoc, lsped_tipo, lsped_tipopers, lsped_icqrf, flag33,
                flag29, dest_codice, dest_cuaa, dest_tipo, dest_nome, dest_cognome, dest_ragsoc,
                dest_indirizzo, dest_provincia, dest_comune, dest_cap, dest_stato, dest_tipopers,
                dest_icqrf, ldest_codice, ldest_nome, ldest_cognome, ldest_ragsoc,
                ldest_indirizzo, ldest_cuaa, ldest_provincia, ldest_comune, ldest_cap,
                ldest_stato, ldest_tipo, ldest_icqrf, ldest_tipopers, vend_codice, vend_cuaa,
                vend_nome, vend_cognome, vend_ragsoc, vend_indirizzo, vend_cap, vend_comune,
                vend_provincia, vend_stato, vend_tipo, vend_tipopers, vend_icqrf, acq_codice,
                acq_cuaa, acq_nome, acq_cognome, acq_ragsoc, acq_indirizzo, acq_cap,
                acq_provincia, acq_comune, acq_stato, acq_tipo, acq_tipopers, acq_icqrf,
                trasp_codice, trasp_nome, trasp_cognome, trasp_ragsoc, trasp_indirizzo, trasp_cap,
                trasp_provincia, trasp_comune, trasp_stato, trasp_tipo, trasp_cuaa,
                trasp_tipopers, trasp_icqrf, tipologia_mezzo, mezzo_targa, rimorchio_targa,
                cond_nome, cond_cognome, causale_trasporto, altre_info, note_altreinfo,
                data_trasporto, note_ulteriori, dest_email, cond_email,
                prefisso_cell_trasportatore, cell_trasportatore, tipo_cert, stato_cert,
                lingua_cert, flag_ue, id_oper, id_mvv, tipo_operazione, stato_inviotest,
                marcatemporaletest, codice_messaggiotest, messaggiotest, numeromvvtest,
                stato_invioreale, marcatemporalereale, codice_messaggioreale, messaggioreale,
                seed, seed_dest, numero_identificativolocale, flag_inviopec, numero_mvvcartaceo,
                data_mvvcartaceo);
    }

    /** UPDATE di mvv_testata per id. */
    public void update_mvv_testata(String id_mvv, String id_oper) {
        // The arguments are passed in reverse of the parameters: id_oper is the new SET value and
        // id_mvv the key. Example: ("5", "@id_oper") gives "UPDATE mvv_testata SET
        // id_oper=@id_oper WHERE id=?" with one int parameter, "5".
        update("mvv_testata", "id_oper", "id", "ii", id_oper, id_mvv);
    }

    /** INSERT in mvv_ebacchus. */
    public void insertMVVEbaccus(String id_oper, String azienda, String sotto_az, String icqrf,
            String codice) {
        // The parameter named id_oper fills id_testatamvv and binds as int. The other four values
        // bind as strings.
        insert("mvv_ebacchus",
                "id_testatamvv,azienda,sotto_az,icqrf,codice",
                "issss",
                id_oper, azienda, sotto_az, icqrf, codice);
    }

    /** INSERT in mvv_corpo. */
    public void insert_mvvcorpo(String id_oper, String prodotto, String titolo_alcoltot,
            String titolo_alcolpot, String titolo_alcoleff, String tenore_zucchero,
            String num_colli, String numeroimb, String codice_nomenclatura, String qta,
            String umimb, String capacitaimb, String num_prot, String data_ido, String ente_cert,
            String gg_invecchiamento, String prodotto_mx, String lotto, String codice_vasca,
            String azienda, String sotto_az, String icqrf, String flg_invio, String tipo_oper,
            String percigp, String cod_committente, String tipo_prodotto, String um) {
        // id_oper fills id_testata, numeroimb numero_imballi, umimb um_imballi, capacitaimb
        // capacita_imballi, data_ido data_cert, and flg_invio invio_vaso. id_testata and
        // invio_vaso bind as int, qta as double and data_cert as date; the alcohol values bind as
        // strings.
        insert("mvv_corpo",
                "id_testata,prodotto,titolo_alcoltot,titolo_alcolpot,titolo_alcoleff,"
                + "tenore_zucchero,num_colli,numero_imballi,codice_nomenclatura,qta,um_imballi,"
                + "capacita_imballi,num_prot,data_cert,ente_cert,gg_invecchiamento,prodotto_mx,"
                + "lotto,codice_vasca,azienda,sotto_az,icqrf,invio_vaso,tipo_oper,percigp,"
                + "cod_committente,tipo_prodotto,um",
                "issssssssnsssdssssssssisssss",
                id_oper, prodotto, titolo_alcoltot, titolo_alcolpot, titolo_alcoleff,
                tenore_zucchero, num_colli, numeroimb, codice_nomenclatura, qta, umimb,
                capacitaimb, num_prot, data_ido, ente_cert, gg_invecchiamento, prodotto_mx, lotto,
                codice_vasca, azienda, sotto_az, icqrf, flg_invio, tipo_oper, percigp,
                cod_committente, tipo_prodotto, um);
    }

    /** INSERT in gen_ana_belbezo_articoli. */
    public void insert_gen_ana_belbezo_articoli(String azienda, String sotto_az, String cod_accisa,
            String codice, String codice_mexal, String descrizione, String cpa,
            String codice_nomenclatura, String cadd, String taric, String aams,
            String grado_alcolico, String grado_plato, String densita, String peso_lordo,
            String peso_netto, String categoria_vino, String zona_coltivazione,
            String dimensioni_produttore, String capacita, String codice_prodotto,
            String tipo_stoccaggio, String flg_sfuso, String descrizione_commerciale,
            String lingua_descrcomm, String marchio_prod, String lingua_marchioprod) {
        // grado_alcolico, grado_plato, densita, peso_lordo, peso_netto and capacita bind as
        // double, and flg_sfuso as int. Codes such as cpa, taric and codice_nomenclatura bind as
        // strings.
        insert("gen_ana_belbezo_articoli",
                "azienda,sotto_az,cod_accisa,codice,codice_mexal,descrizione,cpa,"
                + "codice_nomenclatura,cadd,taric,aams,grado_alcolico,grado_plato,densita,"
                + "peso_lordo,peso_netto,categoria_vino,zona_coltivazione,dimensioni_produttore,"
                + "capacita,codice_prodotto,tipo_stoccaggio,flg_sfuso,descrizione_commerciale,"
                + "lingua_descrcomm,marchio_prod,lingua_marchioprod",
                "sssssssssssnnnnnsssnssissss",
                azienda, sotto_az, cod_accisa, codice, codice_mexal, descrizione, cpa,
                codice_nomenclatura, cadd, taric, aams, grado_alcolico, grado_plato, densita,
                peso_lordo, peso_netto, categoria_vino, zona_coltivazione, dimensioni_produttore,
                capacita, codice_prodotto, tipo_stoccaggio, flg_sfuso, descrizione_commerciale,
                lingua_descrcomm, marchio_prod, lingua_marchioprod);
    }

    /** DELETE da gen_ana_belbezo_articoli per id. */
    public void delete_gen_ana_belbezo_articoli(String id) {
        // Java picks this overload for a single argument, which deletes one article by its id.
        delete("gen_ana_belbezo_articoli", "id", "i", id);
    }

    /** DELETE da gen_ana_belbezo_articoli per azienda, sotto_az, cod_accisa, codice. */
    public void delete_gen_ana_belbezo_articoli(String azienda, String sotto_az, String cod_accisa,
            String codice) {
        // The four keys give "DELETE FROM gen_ana_belbezo_articoli WHERE azienda=? AND sotto_az=?
        // AND cod_accisa=? AND codice=?", with every key bound as a string.
        delete("gen_ana_belbezo_articoli", "azienda,sotto_az,cod_accisa,codice",
                "ssss",
                azienda, sotto_az, cod_accisa, codice);
    }

    /** INSERT in gen_ana_belbezo_articoli_imballaggi. */
    public void insert_gen_ana_belbezo_articoli_imballaggi(String azienda, String sotto_az,
            String cod_accisa, String id_articolo, String codice_imb, String descrizione_imb,
            String nr_imb) {
        // codice_imb, descrizione_imb and nr_imb fill codice, descrizione and nr_imballaggi.
        // id_articolo binds as int; the count nr_imballaggi binds as a string.
        insert("gen_ana_belbezo_articoli_imballaggi",
                "azienda,sotto_az,cod_accisa,id_articolo,codice,descrizione,nr_imballaggi",
                "sssisss",
                azienda, sotto_az, cod_accisa, id_articolo, codice_imb, descrizione_imb, nr_imb);
    }

    /** DELETE da gen_ana_belbezo_articoli_imballaggi per id_articolo. */
    public void delete_gen_ana_belbezo_articoli_imballaggi(String id) {
        // The key is id_articolo, so one call removes every packaging row of the article.
        delete("gen_ana_belbezo_articoli_imballaggi", "id_articolo", "i", id);
    }

    /** INSERT in gen_ana_belbezo_articoli_mx. */
    public void insert_gen_ana_belbezo_articoli_mx(String azienda, String sotto_az,
            String cod_accisa, String id_tipo_vino_ana, String codice_mexal, String descr,
            String iva, String um, String cod_alt) {
        // codice_mexal fills codice, descr descrizione, and cod_alt cod_alternativo.
        // id_tipo_vino_ana binds as int and the rest as strings.
        insert("gen_ana_belbezo_articoli_mx",
                "azienda,sotto_az,cod_accisa,id_tipo_vino_ana,codice,descrizione,iva,um,"
                + "cod_alternativo",
                "sssisssss",
                azienda, sotto_az, cod_accisa, id_tipo_vino_ana, codice_mexal, descr, iva, um,
                cod_alt);
    }

    /** DELETE da gen_ana_belbezo_articoli_mx per id_tipo_vino_ana. */
    public void delete_gen_ana_belbezo_articoli_mx(String id) {
        // Keyed on id_tipo_vino_ana, so it can remove several rows at once.
        delete("gen_ana_belbezo_articoli_mx", "id_tipo_vino_ana", "i", id);
    }

    /** DELETE da gen_ana_belbezo_articoli_mx per azienda, sotto_az, cod_accisa, codice. */
    public void delete_gen_ana_belbezo_articoli_mx(String azienda, String sotto_az,
            String cod_accisa, String codice) {
        // Same four string keys as the matching delete on gen_ana_belbezo_articoli.
        delete("gen_ana_belbezo_articoli_mx", "azienda,sotto_az,cod_accisa,codice",
                "ssss",
                azienda, sotto_az, cod_accisa, codice);
    }

    /** INSERT in gen_ana_belbezo_destinatario. */
    public void insert_gen_ana_belbezo_destinatario(String azienda, String sotto_az,
            String denominazione, String codice, String codice_mexal, String indirizzo,
            String numero_civico, String cap, String citta, String lingua_descr,
            String codice_identificativo, String eori) {
        // Values go in parameter order, all twelve bound as strings, eori included.
        insert("gen_ana_belbezo_destinatario",
                "azienda,sotto_az,denominazione,codice,codice_mexal,indirizzo,numero_civico,"
                + "cap,citta,lingua_descr,codice_identificativo,eori",
                "ssssssssssss",
                azienda, sotto_az, denominazione, codice, codice_mexal, indirizzo, numero_civico,
                cap, citta, lingua_descr, codice_identificativo, eori);
    }

    /** UPDATE di gen_ana_belbezo_destinatario per azienda, sotto_az, codice. */
    public void update_gen_ana_belbezo_destinatario(String azienda, String sotto_az,
            String denominazione, String codice, String codice_mexal, String indirizzo,
            String numero_civico, String cap, String citta, String lingua_descr,
            String codice_identificativo, String eori) {
        // codice moves from the SET list to the WHERE part, so a record's code never changes here.
        // The nine SET values come first and azienda, sotto_az and codice last, which gives 12
        // string parameters.
        update("gen_ana_belbezo_destinatario",
                "denominazione,codice_mexal,indirizzo,numero_civico,cap,citta,lingua_descr,"
                + "codice_identificativo,eori",
                "azienda,sotto_az,codice",
                "ssssssssssss",
                denominazione, codice_mexal, indirizzo, numero_civico, cap, citta, lingua_descr,
                codice_identificativo, eori, azienda, sotto_az, codice);
    }

    /** DELETE da gen_ana_belbezo_destinatario per id. */
    public void delete_gen_ana_belbezo_destinatario(String id) {
        // Deletes by id, while the update above finds the row by azienda, sotto_az and codice.
        delete("gen_ana_belbezo_destinatario", "id", "i", id);
    }

    /**
     * INSERT in gen_ana_belbezo_garante. codice_ (i chiamanti vi ripetono codice) non ha colonna.
     */
    public void insert_gen_ana_belbezo_garante(String azienda, String sotto_az, String codice_,
            String denominazione, String codice, String codice_mexal, String indirizzo,
            String numero_civico, String cap, String citta, String codice_identificativo,
            String piva) {
        // The column list has piva and no lingua_descr. All eleven values bind as strings.
        insert("gen_ana_belbezo_garante",
                "azienda,sotto_az,denominazione,codice,codice_mexal,indirizzo,numero_civico,"
                + "cap,citta,codice_identificativo,piva",
                "sssssssssss",
                azienda, sotto_az, denominazione, codice, codice_mexal, indirizzo, numero_civico,
                cap, citta, codice_identificativo, piva);
    }

    /** UPDATE di gen_ana_belbezo_garante per azienda, sotto_az, codice. */
    public void update_gen_ana_belbezo_garante(String azienda, String sotto_az,
            String denominazione, String codice, String codice_mexal, String indirizzo,
            String numero_civico, String cap, String citta, String codice_identificativo,
            String piva) {
        // Same shape as the destinatario update: eight SET values, then azienda, sotto_az and
        // codice as the keys, all bound as strings.
        update("gen_ana_belbezo_garante",
                "denominazione,codice_mexal,indirizzo,numero_civico,cap,citta,"
                + "codice_identificativo,piva",
                "azienda,sotto_az,codice",
                "sssssssssss",
                denominazione, codice_mexal, indirizzo, numero_civico, cap, citta,
                codice_identificativo, piva, azienda, sotto_az, codice);
    }

    /** DELETE da gen_ana_belbezo_garante per id. */
    public void delete_gen_ana_belbezo_garante(String id) {
        // One row by its int id.
        delete("gen_ana_belbezo_garante", "id", "i", id);
    }

    /**
     * INSERT in gen_ana_belbezo_lconsegna. codice_ (i chiamanti vi ripetono codice) non ha colonna.
     */
    public void insert_gen_ana_belbezo_lconsegna(String azienda, String sotto_az, String codice_,
            String denominazione, String codice, String codice_mexal, String indirizzo,
            String numero_civico, String cap, String citta, String lingua_descr,
            String codice_identificativo) {
        // Same column set as gen_ana_belbezo_lspedizione and gen_ana_belbezo_speditore. All eleven
        // values bind as strings.
        insert("gen_ana_belbezo_lconsegna",
                "azienda,sotto_az,denominazione,codice,codice_mexal,indirizzo,numero_civico,"
                + "cap,citta,lingua_descr,codice_identificativo",
                "sssssssssss",
                azienda, sotto_az, denominazione, codice, codice_mexal, indirizzo, numero_civico,
                cap, citta, lingua_descr, codice_identificativo);
    }

    /** UPDATE di gen_ana_belbezo_lconsegna per azienda, sotto_az, codice. */
    public void update_gen_ana_belbezo_lconsegna(String azienda, String sotto_az,
            String denominazione, String codice, String codice_mexal, String indirizzo,
            String numero_civico, String cap, String citta, String lingua_descr,
            String codice_identificativo) {
        // The code stays out of the SET list and serves only as a key, together with azienda and
        // sotto_az.
        update("gen_ana_belbezo_lconsegna",
                "denominazione,codice_mexal,indirizzo,numero_civico,cap,citta,lingua_descr,"
                + "codice_identificativo",
                "azienda,sotto_az,codice",
                "sssssssssss",
                denominazione, codice_mexal, indirizzo, numero_civico, cap, citta, lingua_descr,
                codice_identificativo, azienda, sotto_az, codice);
    }

    /** DELETE da gen_ana_belbezo_lconsegna per id. */
    public void delete_gen_ana_belbezo_lconsegna(String id) {
        // One row by its int id.
        delete("gen_ana_belbezo_lconsegna", "id", "i", id);
    }

    /**
     * INSERT in gen_ana_belbezo_lspedizione. codice_ (i chiamanti vi ripetono codice) non ha
     * colonna.
     */
    public void insert_gen_ana_belbezo_lspedizione(String azienda, String sotto_az, String codice_,
            String denominazione, String codice, String codice_mexal, String indirizzo,
            String numero_civico, String cap, String citta, String lingua_descr,
            String codice_identificativo) {
        // Every value binds as a string, in parameter order after codice_ is dropped.
        insert("gen_ana_belbezo_lspedizione",
                "azienda,sotto_az,denominazione,codice,codice_mexal,indirizzo,numero_civico,"
                + "cap,citta,lingua_descr,codice_identificativo",
                "sssssssssss",
                azienda, sotto_az, denominazione, codice, codice_mexal, indirizzo, numero_civico,
                cap, citta, lingua_descr, codice_identificativo);
    }

    /** UPDATE di gen_ana_belbezo_lspedizione per azienda, sotto_az, codice. */
    public void update_gen_ana_belbezo_lspedizione(String azienda, String sotto_az,
            String denominazione, String codice, String codice_mexal, String indirizzo,
            String numero_civico, String cap, String citta, String lingua_descr,
            String codice_identificativo) {
        // Eight SET values followed by the three keys, 11 string parameters.
        update("gen_ana_belbezo_lspedizione",
                "denominazione,codice_mexal,indirizzo,numero_civico,cap,citta,lingua_descr,"
                + "codice_identificativo",
                "azienda,sotto_az,codice",
                "sssssssssss",
                denominazione, codice_mexal, indirizzo, numero_civico, cap, citta, lingua_descr,
                codice_identificativo, azienda, sotto_az, codice);
    }

    /** DELETE da gen_ana_belbezo_lspedizione per id. */
    public void delete_gen_ana_belbezo_lspedizione(String id) {
        // One row by its int id.
        delete("gen_ana_belbezo_lspedizione", "id", "i", id);
    }

    /**
     * INSERT in gen_ana_belbezo_speditore. codice_ (i chiamanti vi ripetono codice) non ha colonna.
     */
    public void insert_gen_ana_belbezo_speditore(String azienda, String sotto_az, String codice_,
            String denominazione, String codice, String codice_mexal, String indirizzo,
            String numero_civico, String cap, String citta, String lingua_descr,
            String codice_identificativo) {
        // Uses the same columns and string types as the lconsegna and lspedizione inserts.
        insert("gen_ana_belbezo_speditore",
                "azienda,sotto_az,denominazione,codice,codice_mexal,indirizzo,numero_civico,"
                + "cap,citta,lingua_descr,codice_identificativo",
                "sssssssssss",
                azienda, sotto_az, denominazione, codice, codice_mexal, indirizzo, numero_civico,
                cap, citta, lingua_descr, codice_identificativo);
    }

    /** UPDATE di gen_ana_belbezo_speditore per azienda, sotto_az, codice. */
    public void update_gen_ana_belbezo_speditore(String azienda, String sotto_az,
            String denominazione, String codice, String codice_mexal, String indirizzo,
            String numero_civico, String cap, String citta, String lingua_descr,
            String codice_identificativo) {
        // codice, azienda and sotto_az pick the row; the other eight fields are rewritten.
        update("gen_ana_belbezo_speditore",
                "denominazione,codice_mexal,indirizzo,numero_civico,cap,citta,lingua_descr,"
                + "codice_identificativo",
                "azienda,sotto_az,codice",
                "sssssssssss",
                denominazione, codice_mexal, indirizzo, numero_civico, cap, citta, lingua_descr,
                codice_identificativo, azienda, sotto_az, codice);
    }

    /** DELETE da gen_ana_belbezo_speditore per id. */
    public void delete_gen_ana_belbezo_speditore(String id) {
        // One row by its int id.
        delete("gen_ana_belbezo_speditore", "id", "i", id);
    }

    /**
     * INSERT in gen_ana_belbezo_trasportatore. codice_ (i chiamanti vi ripetono codice) non ha
     * colonna.
     */
    public void insert_gen_ana_belbezo_trasportatore(String azienda, String sotto_az,
            String codice_, String denominazione, String codice, String codice_mexal,
            String indirizzo, String numero_civico, String cap, String citta, String lingua_descr,
            String piva) {
        // Ends with piva instead of codice_identificativo. All eleven values bind as strings.
        insert("gen_ana_belbezo_trasportatore",
                "azienda,sotto_az,denominazione,codice,codice_mexal,indirizzo,numero_civico,"
                + "cap,citta,lingua_descr,piva",
                "sssssssssss",
                azienda, sotto_az, denominazione, codice, codice_mexal, indirizzo, numero_civico,
                cap, citta, lingua_descr, piva);
    }

    /** UPDATE di gen_ana_belbezo_trasportatore per azienda, sotto_az, codice. */
    public void update_gen_ana_belbezo_trasportatore(String azienda, String sotto_az,
            String denominazione, String codice, String codice_mexal, String indirizzo,
            String numero_civico, String cap, String citta, String lingua_descr, String piva) {
        // Eight SET values, piva last, followed by the three string keys.
        update("gen_ana_belbezo_trasportatore",
                "denominazione,codice_mexal,indirizzo,numero_civico,cap,citta,lingua_descr,piva",
                "azienda,sotto_az,codice",
                "sssssssssss",
                denominazione, codice_mexal, indirizzo, numero_civico, cap, citta, lingua_descr,
                piva, azienda, sotto_az, codice);
    }

    /** DELETE da gen_ana_belbezo_trasportatore per id. */
    public void delete_gen_ana_belbezo_trasportatore(String id) {
        // One row by its int id.
        delete("gen_ana_belbezo_trasportatore", "id", "i", id);
    }

    /** INSERT in belbezo_t_accisanazione. */
    public void insert_t_accisenazione(String nazione, String cpa, String grado_min,
            String grado_max, String aliquota) {
        // grado_min, grado_max and aliquota bind as double; nazione and cpa bind as strings.
        insert("belbezo_t_accisanazione",
                "nazione,cpa,grado_min,grado_max,aliquota",
                "ssnnn",
                nazione, cpa, grado_min, grado_max, aliquota);
    }

    /** INSERT in a_testata_ie815. */
    public void insert_a_testata_ie815(String azienda, String sotto_az, String cod_accisa,
            String utente, String tipo_messaggio, String codice_messaggio,
            String numero_localedraftdaa, String tipo_destinazione, String responsabile_trasp,
            String unitam_trasp, String durata_trasp, String flg_differita, String sped_codice,
            String sped_denominazione, String sped_codiceidentificativo, String sped_indirizzo,
            String sped_numerocivico, String sped_cap, String sped_citta, String sped_linguadescr,
            String lsped_codice, String lsped_denominazione, String lsped_codiceidentificativo,
            String lsped_indirizzo, String lsped_numerocivico, String lsped_cap, String lsped_citta,
            String lsped_linguadescr, String sped_codiceufficio, String sped_autoritafisc,
            String dest_codice, String dest_denominazione, String dest_codiceidentificativo,
            String dest_eori, String dest_indirizzo, String dest_numerocivico, String dest_cap,
            String dest_citta, String dest_linguadescr, String codice_statomembro,
            String numeroserie_esenzione, String ldest_codice, String ldest_denominazione,
            String ldest_codiceidentificativo, String ldest_indirizzo, String ldest_numerocivico,
            String ldest_cap, String ldest_citta, String ldest_linguadescr,
            String ufficio_esportazione, String codice_modalitatrap, String trasp_infagg,
            String trasp_linguaingagg, String aztrasp_codice, String aztrasp_denominazione,
            String aztrasp_codiceidentificativo, String aztrasp_indirizzo,
            String aztrasp_numerocivico, String aztrasp_cap, String aztrasp_citta,
            String aztrasp_linguadescr, String primotrasp_codice, String primotrasp_denominazione,
            String primotrasp_codiceidentificativo, String primotrasp_indirizzo,
            String primotrasp_numerocivico, String primotrasp_cap, String primotrasp_citta,
            String primotrasp_linguadescr, String numero_doc, String data_doc,
            String tipo_speditore, String data_sped, String ora_sped, String codice_tipgaranti,
            String spedgarac_conto, String spedgarac_tipologiagara, String spedgarac_importocau,
            String destgarac_conto, String destgarac_tipologiagara, String destgarac_importocau,
            String traspgarac_conto, String traspgarac_tipologiagara, String traspgarac_importocau,
            String propgarac_conto, String propgarac_tipologiagara, String propgarac_importocau,
            String arc, String data_oper, String ora_operazione, String nazione_accisa,
            String tipo_doc, String importo_accisa, String tipo_mov, String progressivo_data,
            String tipologia_documento, String forz_accisa) {
        // unitam_trasp fills unita_trasp, primotrasp_codiceidentificativo fills
        // primotrasp_codiceidentificato, data_oper fills data_operazione, and forz_accisa fills
        // forzata_accisa. flg_differita, progressivo_data and forzata_accisa bind as int,
        // data_doc, data_sped and data_operazione as date, ora_sped and ora_operazione as time,
        // and importo_accisa as double.
        insert("a_testata_ie815",
                "azienda,sotto_az,cod_accisa,utente,tipo_messaggio,codice_messaggio,"
                + "numero_localedraftdaa,tipo_destinazione,responsabile_trasp,unita_trasp,"
                + "durata_trasp,flg_differita,sped_codice,sped_denominazione,"
                + "sped_codiceidentificativo,sped_indirizzo,sped_numerocivico,sped_cap,"
                + "sped_citta,sped_linguadescr,lsped_codice,lsped_denominazione,"
                + "lsped_codiceidentificativo,lsped_indirizzo,lsped_numerocivico,lsped_cap,"
                + "lsped_citta,lsped_linguadescr,sped_codiceufficio,sped_autoritafisc,"
                + "dest_codice,dest_denominazione,dest_codiceidentificativo,dest_eori,"
                + "dest_indirizzo,dest_numerocivico,dest_cap,dest_citta,dest_linguadescr,"
                + "codice_statomembro,numeroserie_esenzione,ldest_codice,ldest_denominazione,"
                + "ldest_codiceidentificativo,ldest_indirizzo,ldest_numerocivico,ldest_cap,"
                + "ldest_citta,ldest_linguadescr,ufficio_esportazione,codice_modalitatrap,"
                + "trasp_infagg,trasp_linguaingagg,aztrasp_codice,aztrasp_denominazione,"
                + "aztrasp_codiceidentificativo,aztrasp_indirizzo,aztrasp_numerocivico,"
                + "aztrasp_cap,aztrasp_citta,aztrasp_linguadescr,primotrasp_codice,"
                + "primotrasp_denominazione,primotrasp_codiceidentificato,primotrasp_indirizzo,"
                + "primotrasp_numerocivico,primotrasp_cap,primotrasp_citta,"
                + "primotrasp_linguadescr,numero_doc,data_doc,tipo_speditore,data_sped,ora_sped,"
                + "codice_tipgaranti,spedgarac_conto,spedgarac_tipologiagara,"
                + "spedgarac_importocau,destgarac_conto,destgarac_tipologiagara,"
                + "destgarac_importocau,traspgarac_conto,traspgarac_tipologiagara,"
                + "traspgarac_importocau,propgarac_conto,propgarac_tipologiagara,"
                + "propgarac_importocau,arc,data_operazione,ora_operazione,nazione_accisa,"
                + "tipo_doc,importo_accisa,tipo_mov,progressivo_data,tipologia_documento,"
                + "forzata_accisa",
                "sssssssssssissssssssssssssssssssssssssssssssssssssssssssssssssssssssssdsdtss"
                + "ssssssssssssdtssnsisi",
                azienda, sotto_az, cod_accisa, utente, tipo_messaggio, codice_messaggio,
                numero_localedraftdaa, tipo_destinazione, responsabile_trasp, unitam_trasp,
                durata_trasp, flg_differita, sped_codice, sped_denominazione,
                sped_codiceidentificativo, sped_indirizzo, sped_numerocivico, sped_cap,
                sped_citta, sped_linguadescr, lsped_codice, lsped_denominazione,
                lsped_codiceidentificativo, lsped_indirizzo, lsped_numerocivico, lsped_cap,
                lsped_citta, lsped_linguadescr, sped_codiceufficio, sped_autoritafisc,
                dest_codice, dest_denominazione, dest_codiceidentificativo, dest_eori,
                dest_indirizzo, dest_numerocivico, dest_cap, dest_citta, dest_linguadescr,
                codice_statomembro, numeroserie_esenzione, ldest_codice, ldest_denominazione,
                ldest_codiceidentificativo, ldest_indirizzo, ldest_numerocivico, ldest_cap,
                ldest_citta, ldest_linguadescr, ufficio_esportazione, codice_modalitatrap,
                trasp_infagg, trasp_linguaingagg, aztrasp_codice, aztrasp_denominazione,
                aztrasp_codiceidentificativo, aztrasp_indirizzo, aztrasp_numerocivico,
                aztrasp_cap, aztrasp_citta, aztrasp_linguadescr, primotrasp_codice,
                primotrasp_denominazione, primotrasp_codiceidentificativo, primotrasp_indirizzo,
                primotrasp_numerocivico, primotrasp_cap, primotrasp_citta, primotrasp_linguadescr,
                numero_doc, data_doc, tipo_speditore, data_sped, ora_sped, codice_tipgaranti,
                spedgarac_conto, spedgarac_tipologiagara, spedgarac_importocau, destgarac_conto,
                destgarac_tipologiagara, destgarac_importocau, traspgarac_conto,
                traspgarac_tipologiagara, traspgarac_importocau, propgarac_conto,
                propgarac_tipologiagara, propgarac_importocau, arc, data_oper, ora_operazione,
                nazione_accisa, tipo_doc, importo_accisa, tipo_mov, progressivo_data,
                tipologia_documento, forz_accisa);
    }

    /** UPDATE di a_testata_ie815 per id. */
    public void update_a_testata_ie815_doc(String numero, String data, String id_testata) {
        // numero_doc binds as a string, data_doc as date and id as int, in that order.
        update("a_testata_ie815", "numero_doc,data_doc", "id", "sdi", numero, data, id_testata);
    }

    /** DELETE da a_testata_ie815 per id. */
    public void delete_a_testata_ie815(String id) {
        // Deletes only the header row. The body, guarantor and other rows keyed on id_testata have
        // their own delete methods.
        delete("a_testata_ie815", "id", "i", id);
    }

    /** INSERT in a_testataie815_mx. */
    public void insert_a_testataIE815_mx(String azienda, String sotto_az, String cod_accisa,
            String utente, String sigla, String serie, String numero, String data,
            String cod_clifor, String magazzino, String id_testata) {
        // serie, numero, magazzino and id_testata bind as int, data as date, and cod_clifor as a
        // string.
        insert("a_testataie815_mx",
                "azienda,sotto_az,cod_accisa,utente,sigla,serie,numero,data,cod_clifor,"
                + "magazzino,id_testata",
                "sssssiidsii",
                azienda, sotto_az, cod_accisa, utente, sigla, serie, numero, data, cod_clifor,
                magazzino, id_testata);
    }

    /** DELETE da a_testataie815_mx per id_testata. */
    public void delete_a_testata_ie815mx(String id) {
        // Removes every Mexal document row of the header.
        delete("a_testataie815_mx", "id_testata", "i", id);
    }

    /**
     * DELETE da a_testataie815_mx per id_testata. I documenti Mexal dell'e-AD, reinseriti poi con
     * insert_a_testataIE815_mx.
     */
    public void delete_a_operazioni_mx(String id) {
        // Produces the same statement and lists as delete_a_testata_ie815mx.
        delete("a_testataie815_mx", "id_testata", "i", id);
    }

    /** INSERT in a_corpo_ie815. */
    public void insert_a_corpo_ie815(String azienda, String sotto_az, String cod_accisa,
            String id_testata, String cpa, String codice_nc, String quantita, String peso_lordo,
            String peso_netto, String densita, String grado_alcolico, String grado_plato,
            String contrassegno_fiscale, String lingua_contrfisc, String uso_contrfisc,
            String denominazione_origine, String lingua_denominazione, String dim_prod,
            String taric, String cadd, String aams, String descr_comm, String lingua_descrcomm,
            String marchio_prod, String lingua_marchioprod, String codice, String descrizione,
            String categoria_vino, String zona_coltivazione, String paese_terzo, String altre_inf,
            String lingua_altreinf, String capacita, String accisa, String codice_prodotto,
            String progressivo, String tipo_stoccaggio, String nr_bottiglie, String flg_sfuso) {
        // id_testata, progressivo and flg_sfuso bind as int. quantita through grado_plato,
        // capacita, accisa and nr_bottiglie bind as double. cpa, codice_nc and the descriptive and
        // language fields bind as strings.
        insert("a_corpo_ie815",
                "azienda,sotto_az,cod_accisa,id_testata,cpa,codice_nc,quantita,peso_lordo,"
                + "peso_netto,densita,grado_alcolico,grado_plato,contrassegno_fiscale,"
                + "lingua_contrfisc,uso_contrfisc,denominazione_origine,lingua_denominazione,"
                + "dim_prod,taric,cadd,aams,descr_comm,lingua_descrcomm,marchio_prod,"
                + "lingua_marchioprod,codice,descrizione,categoria_vino,zona_coltivazione,"
                + "paese_terzo,altre_inf,lingua_altreinf,capacita,accisa,codice_prodotto,"
                + "progressivo,tipo_stoccaggio,nr_bottiglie,flg_sfuso",
                "sssissnnnnnnssssssssssssssssssssnnsisni",
                azienda, sotto_az, cod_accisa, id_testata, cpa, codice_nc, quantita, peso_lordo,
                peso_netto, densita, grado_alcolico, grado_plato, contrassegno_fiscale,
                lingua_contrfisc, uso_contrfisc, denominazione_origine, lingua_denominazione,
                dim_prod, taric, cadd, aams, descr_comm, lingua_descrcomm, marchio_prod,
                lingua_marchioprod, codice, descrizione, categoria_vino, zona_coltivazione,
                paese_terzo, altre_inf, lingua_altreinf, capacita, accisa, codice_prodotto,
                progressivo, tipo_stoccaggio, nr_bottiglie, flg_sfuso);
    }

    /** UPDATE di a_corpo_ie815 per id. */
    public void update_a_corpo_ie815(String capacita, String pezzi, String stoccaggio, String id) {
        // pezzi fills nr_bottiglie. capacita and nr_bottiglie bind as double, tipo_stoccaggio as a
        // string, and id as int. Example: ("0.75", "12", "S", "9") gives "UPDATE a_corpo_ie815 SET
        // capacita=?,nr_bottiglie=?,tipo_stoccaggio=? WHERE id=?".
        update("a_corpo_ie815",
                "capacita,nr_bottiglie,tipo_stoccaggio",
                "id",
                "nnsi",
                capacita, pezzi, stoccaggio, id);
    }

    /** DELETE da a_corpo_ie815 per id_testata. */
    public void delete_a_corpo_ie815(String id) {
        // Keyed on id_testata, so one call removes every body row of the header.
        delete("a_corpo_ie815", "id_testata", "i", id);
    }

    /** INSERT in a_garanti_ie815. */
    public void insert_a_garanti_ie815(String azienda, String sotto_az, String cod_accisa,
            String codice_identificativo, String piva, String descrizione, String indirizzo,
            String numero_civico, String cap, String citta, String lingua_descrizione,
            String id_testata, String codice, String progressivo) {
        // lingua_descrizione fills lingua_descrizioni. id_testata and progressivo bind as int and
        // the rest as strings.
        insert("a_garanti_ie815",
                "azienda,sotto_az,cod_accisa,codice_identificativo,piva,descrizione,indirizzo,"
                + "numero_civico,cap,citta,lingua_descrizioni,id_testata,codice,progressivo",
                "sssssssssssisi",
                azienda, sotto_az, cod_accisa, codice_identificativo, piva, descrizione,
                indirizzo, numero_civico, cap, citta, lingua_descrizione, id_testata, codice,
                progressivo);
    }

    /** DELETE da a_garanti_ie815 per id_testata. */
    public void delete_a_garanti_ie815(String id) {
        // Removes every guarantor row of the header.
        delete("a_garanti_ie815", "id_testata", "i", id);
    }

    /** INSERT in a_dau_ie815. */
    public void insert_a_dau_ie815(String azienda, String sotto_az, String cod_accisa,
            String codice, String id_testata, String progressivo) {
        // id_testata and progressivo bind as int, and codice binds as a string.
        insert("a_dau_ie815",
                "azienda,sotto_az,cod_accisa,codice,id_testata,progressivo",
                "ssssii",
                azienda, sotto_az, cod_accisa, codice, id_testata, progressivo);
    }

    /** DELETE da a_dau_ie815 per id_testata. */
    public void delete_a_dau_ie815(String id) {
        // Removes every row of the header.
        delete("a_dau_ie815", "id_testata", "i", id);
    }

    /** INSERT in a_traspdettagli_ie815. */
    public void insert_a_traspdettagli_ie815(String azienda, String sotto_az, String cod_accisa,
            String unita_trasp, String identificativo_unitatrasp, String identificazione_commsig,
            String infsig, String lingua_infsig, String infagg, String lingua_infagg,
            String id_testata, String progressivo) {
        // The last two values, id_testata and progressivo, bind as int, and the ten before them as
        // strings.
        insert("a_traspdettagli_ie815",
                "azienda,sotto_az,cod_accisa,unita_trasp,identificativo_unitatrasp,"
                + "identificazione_commsig,infsig,lingua_infsig,infagg,lingua_infagg,id_testata,"
                + "progressivo",
                "ssssssssssii",
                azienda, sotto_az, cod_accisa, unita_trasp, identificativo_unitatrasp,
                identificazione_commsig, infsig, lingua_infsig, infagg, lingua_infagg, id_testata,
                progressivo);
    }

    /** DELETE da a_traspdettagli_ie815 per id_testata. */
    public void delete_a_traspdettagli_ie815(String id) {
        // Removes every transport detail row of the header.
        delete("a_traspdettagli_ie815", "id_testata", "i", id);
    }

    /** INSERT in a_certificati_ie815. */
    public void insert_a_certificati_ie815(String azienda, String sotto_az, String cod_accisa,
            String breve_docdescr, String lingua_brevedocdescr, String rid_doc,
            String lingua_rifdoc, String tipo_docc, String identificativo_doc, String id_testata,
            String progressivo) {
        // breve_docdescr fills breve_descrdoc, lingua_brevedocdescr fills lingua_brevedescrdoc,
        // and tipo_docc fills tipo_doc. id_testata and progressivo bind as int.
        insert("a_certificati_ie815",
                "azienda,sotto_az,cod_accisa,breve_descrdoc,lingua_brevedescrdoc,rid_doc,"
                + "lingua_rifdoc,tipo_doc,identificativo_doc,id_testata,progressivo",
                "sssssssssii",
                azienda, sotto_az, cod_accisa, breve_docdescr, lingua_brevedocdescr, rid_doc,
                lingua_rifdoc, tipo_docc, identificativo_doc, id_testata, progressivo);
    }

    /** DELETE da a_certificati_ie815 per id_testata. */
    public void delete_a_certificati_ie815(String id) {
        // Removes every certificate row of the header.
        delete("a_certificati_ie815", "id_testata", "i", id);
    }

    /** INSERT in a_imballaggi_ie815. */
    public void insert_a_imballaggi_ie815(String azienda, String sotto_az, String cod_accisa,
            String id_corpo, String tipo_imb, String numero_imb, String identificativo_commsig,
            String infsig, String lingua_infsig, String identificativo_imb, String progressivoc) {
        // The rows hang on a body line through id_corpo, not on a header. id_corpo binds as int,
        // as does progressivoc, which fills progressivo.
        insert("a_imballaggi_ie815",
                "azienda,sotto_az,cod_accisa,id_corpo,tipo_imb,numero_imb,"
                + "identificativo_commsig,infsig,lingua_infsig,identificativo_imb,progressivo",
                "sssissssssi",
                azienda, sotto_az, cod_accisa, id_corpo, tipo_imb, numero_imb,
                identificativo_commsig, infsig, lingua_infsig, identificativo_imb, progressivoc);
    }

    /** DELETE da a_imballaggi_ie815 per id_corpo. */
    public void delete_a_imballaggi_ie815(String id) {
        // Keyed on id_corpo, so it removes every packaging row of one body line.
        delete("a_imballaggi_ie815", "id_corpo", "i", id);
    }

    /** INSERT in a_trattamentovino_ie815. */
    public void insert_a_trattamentovino_ie815(String azienda, String sotto_az, String cod_accisa,
            String id_corpo, String codice_trattamento, String progressivoc) {
        // codice_trattamento fills codice. id_corpo and progressivoc bind as int.
        insert("a_trattamentovino_ie815",
                "azienda,sotto_az,cod_accisa,id_corpo,codice,progressivo",
                "sssisi",
                azienda, sotto_az, cod_accisa, id_corpo, codice_trattamento, progressivoc);
    }

    /** DELETE da a_trattamentovino_ie815 per id_corpo. */
    public void delete_a_trattamentovino_ie815(String id) {
        // Removes every treatment row of one body line.
        delete("a_trattamentovino_ie815", "id_corpo", "i", id);
    }

    /** INSERT in belbezo_invii_operazioni. */
    public void insert_belbezo_invii_operazioni(String esito, String id_oper, String tipo_oper,
            String data_oper, String ora_oper, String azienda, String sotto_az, String cod_accisa,
            String nome_file, String data_sped, String ora_sped) {
        // data_oper fills data_invio as date, ora_oper fills the time column as time, and
        // data_sped and ora_sped fill data_convalida and ora_convalida. id_oper binds as int and
        // esito as a string.
        insert("belbezo_invii_operazioni",
                "esito,id_oper,tipo_oper,data_invio,time,azienda,sotto_az,cod_accisa,nome_file,"
                + "data_convalida,ora_convalida",
                "sisdtssssdt",
                esito, id_oper, tipo_oper, data_oper, ora_oper, azienda, sotto_az, cod_accisa,
                nome_file, data_sped, ora_sped);
    }

    /** INSERT in a_testata_ie810. */
    public void insert_a_testata_ie810(String id_ie815, String azienda, String sotto_az,
            String cod_accisa, String utente, String codice_messaggio, String numero_localedraftdaa,
            String codice_motivo, String inf_agg, String lingua_infagg, String arc,
            String data_oper, String ora_operazione) {
        // id_ie815 binds as int, data_oper fills data_operazione as date, and ora_operazione binds
        // as time.
        insert("a_testata_ie810",
                "id_ie815,azienda,sotto_az,cod_accisa,utente,codice_messaggio,"
                + "numero_localedraftdaa,codice_motivo,inf_agg,lingua_infagg,arc,data_operazione,"
                + "ora_operazione",
                "issssssssssdt",
                id_ie815, azienda, sotto_az, cod_accisa, utente, codice_messaggio,
                numero_localedraftdaa, codice_motivo, inf_agg, lingua_infagg, arc, data_oper,
                ora_operazione);
    }

    /** DELETE da a_testata_ie810 per id. */
    public void delete_a_testata_ie810(String id) {
        // One header by its int id.
        delete("a_testata_ie810", "id", "i", id);
    }

    /** INSERT in a_testata_ie813. */
    public void insert_a_testata_ie813(String id_ie815, String azienda, String sotto_az,
            String cod_accisa, String utente, String codice_messaggio, String numero_localedraftdaa,
            String tipo_destinazione, String responsabile_trasp, String unitam_trasp,
            String durata_trasp, String flg_differita, String dest_codice,
            String dest_denominazione, String dest_codiceidentificativo, String dest_eori,
            String dest_indirizzo, String dest_numerocivico, String dest_cap, String dest_citta,
            String dest_linguadescr, String ldest_codice, String ldest_denominazione,
            String ldest_codiceidentificativo, String ldest_indirizzo, String ldest_numerocivico,
            String ldest_cap, String ldest_citta, String ldest_linguadescr,
            String ufficio_esportazione, String codice_modalitatrap, String trasp_infagg,
            String trasp_linguaingagg, String aztrasp_codice, String aztrasp_denominazione,
            String aztrasp_codiceidentificativo, String aztrasp_indirizzo,
            String aztrasp_numerocivico, String aztrasp_cap, String aztrasp_citta,
            String aztrasp_linguadescr, String primotrasp_codice, String primotrasp_denominazione,
            String primotrasp_codiceidentificativo, String primotrasp_indirizzo,
            String primotrasp_numerocivico, String primotrasp_cap, String primotrasp_citta,
            String primotrasp_linguadescr, String numero_doc, String data_doc,
            String codice_tipgaranti, String spedgarac_conto, String spedgarac_tipologiagara,
            String spedgarac_importocau, String destgarac_conto, String destgarac_tipologiagara,
            String destgarac_importocau, String traspgarac_conto, String traspgarac_tipologiagara,
            String traspgarac_importocau, String propgarac_conto, String propgarac_tipologiagara,
            String propgarac_importocau, String arc, String data_oper, String ora_operazione) {
        // Same mappings as the ie815 header, unitam_trasp to unita_trasp and
        // primotrasp_codiceidentificativo to primotrasp_codiceidentificato, without the consignor
        // blocks and starting with id_ie815 as int. flg_differita binds as int, data_doc and
        // data_operazione as date, and ora_operazione as time.
        insert("a_testata_ie813",
                "id_ie815,azienda,sotto_az,cod_accisa,utente,codice_messaggio,"
                + "numero_localedraftdaa,tipo_destinazione,responsabile_trasp,unita_trasp,"
                + "durata_trasp,flg_differita,dest_codice,dest_denominazione,"
                + "dest_codiceidentificativo,dest_eori,dest_indirizzo,dest_numerocivico,dest_cap,"
                + "dest_citta,dest_linguadescr,ldest_codice,ldest_denominazione,"
                + "ldest_codiceidentificativo,ldest_indirizzo,ldest_numerocivico,ldest_cap,"
                + "ldest_citta,ldest_linguadescr,ufficio_esportazione,codice_modalitatrap,"
                + "trasp_infagg,trasp_linguaingagg,aztrasp_codice,aztrasp_denominazione,"
                + "aztrasp_codiceidentificativo,aztrasp_indirizzo,aztrasp_numerocivico,"
                + "aztrasp_cap,aztrasp_citta,aztrasp_linguadescr,primotrasp_codice,"
                + "primotrasp_denominazione,primotrasp_codiceidentificato,primotrasp_indirizzo,"
                + "primotrasp_numerocivico,primotrasp_cap,primotrasp_citta,"
                + "primotrasp_linguadescr,numero_doc,data_doc,codice_tipgaranti,spedgarac_conto,"
                + "spedgarac_tipologiagara,spedgarac_importocau,destgarac_conto,"
                + "destgarac_tipologiagara,destgarac_importocau,traspgarac_conto,"
                + "traspgarac_tipologiagara,traspgarac_importocau,propgarac_conto,"
                + "propgarac_tipologiagara,propgarac_importocau,arc,data_operazione,"
                + "ora_operazione",
                "issssssssssissssssssssssssssssssssssssssssssssssssdssssssssssssssdt",
                id_ie815, azienda, sotto_az, cod_accisa, utente, codice_messaggio,
                numero_localedraftdaa, tipo_destinazione, responsabile_trasp, unitam_trasp,
                durata_trasp, flg_differita, dest_codice, dest_denominazione,
                dest_codiceidentificativo, dest_eori, dest_indirizzo, dest_numerocivico, dest_cap,
                dest_citta, dest_linguadescr, ldest_codice, ldest_denominazione,
                ldest_codiceidentificativo, ldest_indirizzo, ldest_numerocivico, ldest_cap,
                ldest_citta, ldest_linguadescr, ufficio_esportazione, codice_modalitatrap,
                trasp_infagg, trasp_linguaingagg, aztrasp_codice, aztrasp_denominazione,
                aztrasp_codiceidentificativo, aztrasp_indirizzo, aztrasp_numerocivico,
                aztrasp_cap, aztrasp_citta, aztrasp_linguadescr, primotrasp_codice,
                primotrasp_denominazione, primotrasp_codiceidentificativo, primotrasp_indirizzo,
                primotrasp_numerocivico, primotrasp_cap, primotrasp_citta, primotrasp_linguadescr,
                numero_doc, data_doc, codice_tipgaranti, spedgarac_conto, spedgarac_tipologiagara,
                spedgarac_importocau, destgarac_conto, destgarac_tipologiagara,
                destgarac_importocau, traspgarac_conto, traspgarac_tipologiagara,
                traspgarac_importocau, propgarac_conto, propgarac_tipologiagara,
                propgarac_importocau, arc, data_oper, ora_operazione);
    }

    /** DELETE da a_testata_ie813 per id. */
    public void delete_a_testata_ie813(String id) {
        // One header by its int id.
        delete("a_testata_ie813", "id", "i", id);
    }

    /** INSERT in a_garanti_ie813. */
    public void insert_a_garanti_ie813(String azienda, String sotto_az, String cod_accisa,
            String codice_identificativo, String piva, String descrizione, String indirizzo,
            String numero_civico, String cap, String citta, String lingua_descrizione,
            String id_testata, String codice, String progr) {
        // progr fills progressivo and lingua_descrizione fills lingua_descrizioni. id_testata and
        // progressivo bind as int.
        insert("a_garanti_ie813",
                "azienda,sotto_az,cod_accisa,codice_identificativo,piva,descrizione,indirizzo,"
                + "numero_civico,cap,citta,lingua_descrizioni,id_testata,codice,progressivo",
                "sssssssssssisi",
                azienda, sotto_az, cod_accisa, codice_identificativo, piva, descrizione,
                indirizzo, numero_civico, cap, citta, lingua_descrizione, id_testata, codice,
                progr);
    }

    /** DELETE da a_garanti_ie813 per id_testata. */
    public void delete_a_garanti_ie813(String id) {
        // Removes every guarantor row of the header.
        delete("a_garanti_ie813", "id_testata", "i", id);
    }

    /** INSERT in a_traspdettagli_ie813. */
    public void insert_a_traspdettagli_ie813(String azienda, String sotto_az, String cod_accisa,
            String unita_trasp, String identificativo_unitatrasp, String identificazione_commsig,
            String infsig, String lingua_infsig, String infagg, String lingua_infagg,
            String id_testata, String progr) {
        // progr fills progressivo. id_testata and progressivo bind as int and the ten values
        // before them as strings.
        insert("a_traspdettagli_ie813",
                "azienda,sotto_az,cod_accisa,unita_trasp,identificativo_unitatrasp,"
                + "identificazione_commsig,infsig,lingua_infsig,infagg,lingua_infagg,id_testata,"
                + "progressivo",
                "ssssssssssii",
                azienda, sotto_az, cod_accisa, unita_trasp, identificativo_unitatrasp,
                identificazione_commsig, infsig, lingua_infsig, infagg, lingua_infagg, id_testata,
                progr);
    }

    /** DELETE da a_traspdettagli_ie813 per id_testata. */
    public void delete_a_traspdettagli_ie813(String id) {
        // Removes every transport detail row of the header.
        delete("a_traspdettagli_ie813", "id_testata", "i", id);
    }

    /** INSERT in a_testata_ie818. vuoto (sempre "" dai chiamanti) non ha colonna. */
    public void insert_a_testata_ie818(String azienda, String sotto_az, String cod_accisa,
            String utente, String codice_messaggio, String numero_localedraftdaa,
            String dest_codice, String dest_denominazione, String dest_codiceidentificativo,
            String dest_eori, String dest_indirizzo, String dest_numerocivico, String dest_cap,
            String dest_citta, String dest_linguadescr, String codice_statomembro,
            String numeroserie_esenzione, String ldest_codice, String ldest_denominazione,
            String ldest_codiceidentificativo, String ldest_indirizzo, String ldest_numerocivico,
            String ldest_cap, String ldest_citta, String ldest_linguadescr,
            String ufficio_esportazione, String arc, String data_oper, String ora_oper,
            String tipo_doc, String importo_accisa, String tipo_mov, String esito_glob,
            String data_arrivoprod, String infagg, String lingua_infagg, String vuoto,
            String id_ie815, String progressivo, String inviato, String data_validazione,
            String ora_validazione) {
        // progressivo fills progressivo_data. data_operazione, data_arrivoprod and
        // data_validazione bind as date, ora_operazione and ora_validazione as time,
        // importo_accisa as double, and id_ie815, progressivo_data and inviato as int.
        insert("a_testata_ie818",
                "azienda,sotto_az,cod_accisa,utente,codice_messaggio,numero_localedraftdaa,"
                + "dest_codice,dest_denominazione,dest_codiceidentificativo,dest_eori,"
                + "dest_indirizzo,dest_numerocivico,dest_cap,dest_citta,dest_linguadescr,"
                + "codice_statomembro,numeroserie_esenzione,ldest_codice,ldest_denominazione,"
                + "ldest_codiceidentificativo,ldest_indirizzo,ldest_numerocivico,ldest_cap,"
                + "ldest_citta,ldest_linguadescr,ufficio_esportazione,arc,data_operazione,"
                + "ora_operazione,tipo_doc,importo_accisa,tipo_mov,esito_glob,data_arrivoprod,"
                + "infagg,lingua_infagg,id_ie815,progressivo_data,inviato,data_validazione,"
                + "ora_validazione",
                "sssssssssssssssssssssssssssdtsnssdssiiidt",
                azienda, sotto_az, cod_accisa, utente, codice_messaggio, numero_localedraftdaa,
                dest_codice, dest_denominazione, dest_codiceidentificativo, dest_eori,
                dest_indirizzo, dest_numerocivico, dest_cap, dest_citta, dest_linguadescr,
                codice_statomembro, numeroserie_esenzione, ldest_codice, ldest_denominazione,
                ldest_codiceidentificativo, ldest_indirizzo, ldest_numerocivico, ldest_cap,
                ldest_citta, ldest_linguadescr, ufficio_esportazione, arc, data_oper, ora_oper,
                tipo_doc, importo_accisa, tipo_mov, esito_glob, data_arrivoprod, infagg,
                lingua_infagg, id_ie815, progressivo, inviato, data_validazione, ora_validazione);
    }

    /** UPDATE di a_testata_ie818 per azienda, sotto_az, cod_accisa, arc. */
    public void update_a_testata_ie818(String azienda, String sotto_az, String cod_accisa,
            String utente, String arc, String data_validazione, String ora_validazione) {
        // The row is found by the excise code and arc, not by id. utente binds as a string,
        // data_validazione as date, ora_validazione as time, and all four keys as strings.
        update("a_testata_ie818",
                "utente,data_validazione,ora_validazione",
                "azienda,sotto_az,cod_accisa,arc",
                "sdtssss",
                utente, data_validazione, ora_validazione, azienda, sotto_az, cod_accisa, arc);
    }

    /** DELETE da a_testata_ie818 per id. */
    public void delete_a_testata_ie818(String id) {
        // One header by its int id.
        delete("a_testata_ie818", "id", "i", id);
    }

    /** INSERT in a_corpo_ie818. */
    public void insert_a_corpo_ie818(String azienda, String sotto_az, String cod_accisa,
            String id_testata, String calo_ecc, String qta_caloecc, String ind_caloecc,
            String cpa_caloecc, String progressivo_caloecc, String progressivo) {
        // progressivo_caloecc fills progressivo_articoloie815. id_testata and both progressive
        // numbers bind as int, and qta_caloecc as double.
        insert("a_corpo_ie818",
                "azienda,sotto_az,cod_accisa,id_testata,calo_ecc,qta_caloecc,ind_caloecc,"
                + "cpa_caloecc,progressivo_articoloie815,progressivo",
                "sssisnssii",
                azienda, sotto_az, cod_accisa, id_testata, calo_ecc, qta_caloecc, ind_caloecc,
                cpa_caloecc, progressivo_caloecc, progressivo);
    }

    /** DELETE da a_corpo_ie818 per id_testata. */
    public void delete_a_corpo_ie818(String id) {
        // Removes every body row of the header.
        delete("a_corpo_ie818", "id_testata", "i", id);
    }

    /** INSERT in a_motivi_ie818. */
    public void insert_a_motivi_ie818(String azienda, String sotto_az, String cod_accisa,
            String id_corpo, String codice_motivi, String infagg_motivi, String linguainfagg_motivi,
            String progressivo, String id_testata) {
        // codice_motivi, infagg_motivi and linguainfagg_motivi fill codice, inf_agg and
        // lingua_infagg. id_corpo, progressivo and id_testata bind as int.
        insert("a_motivi_ie818",
                "azienda,sotto_az,cod_accisa,id_corpo,codice,inf_agg,lingua_infagg,progressivo,"
                + "id_testata",
                "sssisssii",
                azienda, sotto_az, cod_accisa, id_corpo, codice_motivi, infagg_motivi,
                linguainfagg_motivi, progressivo, id_testata);
    }

    /** DELETE da a_motivi_ie818 per id_testata. */
    public void delete_a_motivi_ie818(String id) {
        // Keyed on id_testata, so it removes the reason rows of every body line of the header at
        // once.
        delete("a_motivi_ie818", "id_testata", "i", id);
    }

    /** INSERT in a_testata_ie819. */
    public void insert_a_testata_ie819(String azienda, String sotto_az, String cod_accisa,
            String utente, String codice_messaggio, String numero_localedraftdaa,
            String dest_codice, String dest_denominazione, String dest_codiceidentificativo,
            String dest_eori, String dest_indirizzo, String dest_numerocivico, String dest_cap,
            String dest_citta, String dest_linguadescr, String ufficio_esportazione, String arc,
            String data_oper, String ora_operazione, String tipo_doc, String tipo_mov,
            String data_rigetto, String flag_rigetto, String id_ie815, String progressivo_data) {
        // flag_rigetto fills flg_rigettodaa as a string. data_operazione and data_rigetto bind as
        // date, ora_operazione as time, and id_ie815 and progressivo_data as int.
        insert("a_testata_ie819",
                "azienda,sotto_az,cod_accisa,utente,codice_messaggio,numero_localedraftdaa,"
                + "dest_codice,dest_denominazione,dest_codiceidentificativo,dest_eori,"
                + "dest_indirizzo,dest_numerocivico,dest_cap,dest_citta,dest_linguadescr,"
                + "ufficio_esportazione,arc,data_operazione,ora_operazione,tipo_doc,tipo_mov,"
                + "data_rigetto,flg_rigettodaa,id_ie815,progressivo_data",
                "sssssssssssssssssdtssdsii",
                azienda, sotto_az, cod_accisa, utente, codice_messaggio, numero_localedraftdaa,
                dest_codice, dest_denominazione, dest_codiceidentificativo, dest_eori,
                dest_indirizzo, dest_numerocivico, dest_cap, dest_citta, dest_linguadescr,
                ufficio_esportazione, arc, data_oper, ora_operazione, tipo_doc, tipo_mov,
                data_rigetto, flag_rigetto, id_ie815, progressivo_data);
    }

    /** DELETE da a_testata_ie819 per id. */
    public void delete_a_testata_ie819(String id) {
        // One header by its int id.
        delete("a_testata_ie819", "id", "i", id);
    }

    /** INSERT in a_corpo_ie819. */
    public void insert_a_corpo_ie819(String azienda, String sotto_az, String cod_accisa,
            String codice_motivo, String inf_agg, String lingua_infagg, String id_testata,
            String progressivo) {
        // id_testata fills the column id_testa, not id_testata, and binds as int, as does
        // progressivo.
        insert("a_corpo_ie819",
                "azienda,sotto_az,cod_accisa,codice_motivo,inf_agg,lingua_infagg,id_testa,"
                + "progressivo",
                "ssssssii",
                azienda, sotto_az, cod_accisa, codice_motivo, inf_agg, lingua_infagg, id_testata,
                progressivo);
    }

    /** DELETE da a_corpo_ie819 per id_testa. */
    public void delete_a_corpo_ie819(String id) {
        // Uses id_testa, the column name the insert above writes.
        delete("a_corpo_ie819", "id_testa", "i", id);
    }

    /** DELETE da a_alcoav_testa per id. */
    public void delete_a_alcoav_testa(String id) {
        // This class builds only deletes for the a_alcoav tables. The header goes by its own id.
        delete("a_alcoav_testa", "id", "i", id);
    }

    /** DELETE da a_alcoav_c per id_testa. */
    public void delete_a_alcoav_c(String id) {
        // Removes every a_alcoav_c row of one header.
        delete("a_alcoav_c", "id_testa", "i", id);
    }

    /** DELETE da a_alcoav_f per id_testa. */
    public void delete_a_alcoav_f(String id) {
        // Removes every a_alcoav_f row of one header, keyed on id_testa as in a_alcoav_c.
        delete("a_alcoav_f", "id_testa", "i", id);
    }
}
