package vin.operazioni;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.SQLutil;
import vin.controller.FXMLDocumentController;

/**
 * Controller for one tab that builds an operation and its movements as a batch of SQL steps and
 * sends that batch to the server in a single request.
 */
public class TabUSSDController implements Initializable {

    @FXML
    public CheckBox check_idSian_ve;
    List<String> docsMX = null;

    SQLutil sqlUtil = new SQLutil();

    int mx_id = Integer.MAX_VALUE;

    public ObservableList<ColumnTablePoolCompleta> lista_vasca_ve = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_ve = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_ve = FXCollections.observableArrayList();

    public boolean flag_modifica = false;

    boolean controlIfChangeDate = false;

    WorkIndicatorDialog wd = null;

    String mx_doc_clifor_key = "";
    String data_doc = "";
    String data_inizio_trasp = "";

    //Crea o modifica l'operazione con i movimenti di vasca, imbottigliamento e kg e la invia al server
    private void insert_update(String data_oper, String sigla, String serie, String numero, int id_oper, String codice_esonero_deroga, String data_docgiust, String num_docgiust, String note, String mx_doc_rag_soc, String mx_doc_indirizzo, String mx_doc_localita, String mx_doc_cap, String mx_doc_provincia, String mx_doc_codfiscale, String mx_doc_piva, String mx_doc_pergiu, String mx_doc_clifor, String cod_istat, String cod_iso, String mx_doc_tipo) throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        int iteratorProdotto = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String testo = "";
        String data_select = "";
        String[] resw = new String[1];
        resw[0] = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        int iterator = 0;
        String mx_art = "";
        String mx_doc_sigla = sigla;
        String mx_doc_causale = "0";
        String mx_doc_magazzino = FXMLDocumentController.GLOBAL_MAGAZZINO;

        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();

        int controllocheckid = 0;

        // The label text is parsed as an integer. Text that is not a number makes the method throw
        // before anything is queued.
        if (Integer.parseInt(check_idSian_ve.getText()) > 0) {
            controllocheckid = 1;
        }

        if (flag_modifica) {

            // When an operation is edited, the old row is deleted and a new one is inserted, so
            // the operation gets a new id rather than keeping id_oper. The delete is queued first,
            // ahead of the insert.
            tipoSQL.add("delete");
            strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_oper);
            // Every queued step adds one entry to tipoSQL, strSQL, lenghtBidimensionalArray and
            // lastID, and one entry under the same iterator key in ipos and alores. These six
            // structures must stay aligned one-to-one, because they are sent together as parallel
            // arrays.
            lenghtBidimensionalArray.add(0);
            lastID.add(false);
            // Steps that take no bound parameters all put the same resw array, holding one empty
            // string, into ipos and alores. Writing a value into resw would therefore change every
            // one of those entries.
            resw[0] = "";
            ipos.put(iterator, resw);
            alores.put(iterator, resw);
            iterator++;

        }

            String val2 = "";

            val2 = "SR";
      
                // The operation row is queued before every movement, because each movement refers
                // to it through @id_oper, which the next step sets from LAST_INSERT_ID().
                sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, val2, data_oper, "0", sigla, serie, numero, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, "", "", mx_doc_rag_soc, mx_doc_indirizzo, mx_doc_cap, cod_istat, cod_iso, mx_doc_codfiscale, mx_doc_piva, mx_doc_pergiu, "", mx_doc_tipo, "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, codice_esonero_deroga, note, "1", data_oper, data_docgiust, num_docgiust, String.valueOf(mx_id), "", mx_doc_clifor_key, data_doc, data_inizio_trasp);
                // The sqlUtil lists are read right after each insert_* call. This assumes each
                // call refills the lists with only the step it just built.
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                strSQL.addAll(sqlUtil.strSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;

                tipoSQL.add("insert");
                // This step must come right after the operation insert. Any insert queued between
                // the two would change LAST_INSERT_ID(), and the movements would then attach to
                // the wrong row.
                strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                lastID.add(false);
                resw[0] = "";
                ipos.put(iterator, resw);
                alores.put(iterator, resw);
                iterator++;
               
           
        

        // Rows with a weight-only unit: a movement is written only when the category's unit is kg
        // or g. Both the kg and litre fields carry the negated kg quantity, since these movements
        // are exits ("S").
        if (lista_kg_ve.size() > 0) {
            for (int i = 0; i < lista_kg_ve.size(); i++) {
                String prodotto = lista_kg_ve.get(i).getColumn_prodotto();
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                String cod_prod_mx = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);

                String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_kg_ve.get(i).getColumn_prodotto());
                if (res.contains("#ERR")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                    // A lookup error for any kg or vessel row stops the whole save before anything
                    // is sent. Steps already queued are discarded along with it.
                    return;
                }
                JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                String stato_fisico = "";
                String volumeNominale = "";
                String massaVolumica = "";
                // If the lookup returns more than one record, the values from the last record are
                // the ones used. If it returns none, the strings stay empty and the defaults below
                // apply.
                for (int j = 0; j < array.length(); j++) {
                    JSONObject obj = array.getJSONObject(j);
                    // getString and getDouble throw JSONException when a key is missing, so a
                    // record without any of these fields aborts the save.
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    volumeNominale = String.valueOf(obj.getDouble(("sian_volume_nominale")));
                    massaVolumica = String.valueOf(obj.getDouble(("sian_massa_volumica")));
                    mx_art = obj.getString("mx_art");
                }

                if (volumeNominale.equals("") || volumeNominale.equals("null")) {
                    volumeNominale = "0.0";
                }
                // After this check, massaVolumica is "0.0" or a positive-looking number, so
                // parseDouble further down does not fail on an empty string.
                if (massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")) {
                    massaVolumica = "0.0";
                }

                String tenore = "";
                if (lista_kg_ve.get(i).getColumn_tenorezucchero() != null) {
                    tenore = lista_kg_ve.get(i).getColumn_tenorezucchero().getCodice();
                }
                if (um.toLowerCase().equals("kg") || um.toLowerCase().equals("g")) {

                    sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto, "", "", "", "0.0", "" + (-1.0 * lista_kg_ve.get(i).getColumn_qtaKg()), "" + (-1.0 * lista_kg_ve.get(i).getColumn_qtaKg()), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, lista_kg_ve.get(i).getColumn_gginvecchiamento(), lista_kg_ve.get(i).getColumn_percigp(), lista_kg_ve.get(i).getColumn_titoloalcoltot(), lista_kg_ve.get(i).getColumn_titoloalcolpot(), lista_kg_ve.get(i).getColumn_titoloalcoleff(), tenore, "", "", "", "", "");
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    strSQL.addAll(sqlUtil.strSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;
                }
            }

        }

        if (lista_vasca_ve.size() > 0) {
            for (int i = 0; i < lista_vasca_ve.size(); i++) {
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(lista_vasca_ve.get(i).getColumn_prodotto());
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_vasca_ve.get(i).getColumn_prodotto());
                if (res.contains("#ERR")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res.toString());
                    return;
                }
                JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                String stato_fisico = "";
                String volumeNominale = "";
                String massaVolumica = "";
                for (int j = 0; j < array.length(); j++) {
                    JSONObject obj = array.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    volumeNominale = String.valueOf(obj.getDouble(("sian_volume_nominale")));
                    massaVolumica = String.valueOf(obj.getDouble(("sian_massa_volumica")));
                    mx_art = obj.getString("mx_art");
                }

                if (volumeNominale.equals("") || volumeNominale.equals("null")) {
                    volumeNominale = "0.0";
                }
                if (massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")) {
                    massaVolumica = "0.0";
                }

                

              String tenore = "";
                if (lista_vasca_ve.get(i).getColumn_tenorezucchero() != null) {
                    tenore = lista_vasca_ve.get(i).getColumn_tenorezucchero().getCodice();
                }

                String data_ido = "";
                Date ddo = lista_vasca_ve.get(i).getColumn_dataido();
                if (ddo != null) {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    data_ido = dateFormat.format(ddo);
                }

                CodiceDescrizione rtw = lista_vasca_ve.get(i).getColumn_entecert();
                String ente = "";
                if (rtw != null) {
                    ente = rtw.getDescrizione();
                }

                sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", lista_vasca_ve.get(i).getColumn_prodotto(), lista_vasca_ve.get(i).getColumn_numprot(), ente, data_ido, "0.0", "" + (-1.0 * lista_vasca_ve.get(i).getColumn_qtaKg()), "" + (-1.0 * lista_vasca_ve.get(i).getColumn_qtaL()), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, mx_art, lista_vasca_ve.get(i).getColumn_gginvecchiamento(), lista_vasca_ve.get(i).getColumn_percigp(), lista_vasca_ve.get(i).getColumn_titoloalcoltot(), lista_vasca_ve.get(i).getColumn_titoloalcolpot(), lista_vasca_ve.get(i).getColumn_titoloalcoleff(), tenore, "", "", "", "", "");
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                strSQL.addAll(sqlUtil.strSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;

                tipoSQL.add("insert");
                // @id_mov holds the id of the movement just inserted, and the vessel row below
                // links to it. It is reassigned for every row, so each vessel row must be queued
                // before the next movement insert.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                resw[0] = "";
                ipos.put(iterator, resw);
                lastID.add(false);
                alores.put(iterator, resw);
                iterator++;

                // A vessel movement is written when the unit is litres, or when the unit is kg and
                // a density greater than zero is known. For example, unit kg with density 0.0
                // means the movement is recorded without a vessel row.
                if (((Double.parseDouble(massaVolumica) > 0.0) && (um.toLowerCase().equals("kg"))) || (um.toLowerCase().equals("l"))) {
                    int flg_invio = 0;
                    if (lista_vasca_ve.get(i).getColumn_invio()) {
                        flg_invio = 1;
                    }

                    // The vessel row takes the litre quantity negated. For example, a vessel row
                    // with qtaL 150 writes -150.0.
                    sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", lista_vasca_ve.get(i).getColumn_id() + "", "0", val2, lista_vasca_ve.get(i).getColumn_prodotto(), "" + (-1.0 * lista_vasca_ve.get(i).getColumn_qtaL()), FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    strSQL.addAll(sqlUtil.strSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;
                }

            }

        }

        if (lista_lotto_ve.size() > 0) {

            for (int i = 0; i < lista_lotto_ve.size(); i++) {

                
                String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_lotto_ve.get(i).getColumn_prodotto());
                if (!res.contains("#ERR")) {
                    JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                    String stato_fisico = "";
                    String volumeNominale = "";
                    String massaVolumica = "";

                    for (int j = 0; j < array.length(); j++) {
                        JSONObject obj = array.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        volumeNominale = String.valueOf(obj.getDouble(("sian_volume_nominale")));
                        massaVolumica = String.valueOf(obj.getDouble(("sian_massa_volumica")));
                    }
                    if (volumeNominale.equals("") || volumeNominale.equals("null")) {
                        volumeNominale = "0.0";
                    }
                    if (massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")) {
                        massaVolumica = "0.0";
                    }

                    // Litres equal packages times nominal volume, and kg equal litres times
                    // density when density is above zero, otherwise kg equal litres. For example,
                    // 120 packages of 0.75 with density 0.99 give qtaL 90.0 and qtaKg 89.1, both
                    // written as negatives.
                    double qtaL = (double) lista_lotto_ve.get(i).getColumn_nconfez() * (Double.parseDouble(volumeNominale));
                    double qtaKg = 0.0;
                    if (Double.parseDouble(massaVolumica) > 0.0) {
                        qtaKg = qtaL * Double.parseDouble(massaVolumica);
                    } else {
                        qtaKg = qtaL;
                    }
                    String tenore = "";
                    if (lista_lotto_ve.get(i).getColumn_tenorezucchero() != null) {
                        tenore = lista_lotto_ve.get(i).getColumn_tenorezucchero().getCodice();
                    }

                    String data_ido = "";
                    Date ddo = lista_lotto_ve.get(i).getColumn_dataido();
                    if (ddo != null) {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        data_ido = dateFormat.format(ddo);
                    }
                    CodiceDescrizione rtw = lista_lotto_ve.get(i).getColumn_entecert();
                    String ente = "";
                    if (rtw != null) {
                        ente = rtw.getDescrizione();
                    }
                    sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", lista_lotto_ve.get(i).getColumn_prodotto(), lista_lotto_ve.get(i).getColumn_numprot(), ente, data_ido, volumeNominale, "" + (-1.0 * qtaKg), "" + (-1.0 * qtaL), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", lista_lotto_ve.get(i).getColumn_nconfez() + "", FXMLDocumentController.GLOBAL_CODCOMM, lista_lotto_ve.get(i).getColumn_prodottoMexal(), lista_lotto_ve.get(i).getColumn_gginvecchiamento(), lista_lotto_ve.get(i).getColumn_percigp(), lista_lotto_ve.get(i).getColumn_titoloalcoltot(), lista_lotto_ve.get(i).getColumn_titoloalcolpot(), lista_lotto_ve.get(i).getColumn_titoloalcoleff(), tenore, "", "", "", "", "");
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    strSQL.addAll(sqlUtil.strSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;

                    tipoSQL.add("insert");
                    // The lot row and the label row below read @id_mov, so both must stay between
                    // this step and the next movement insert.
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArray.add(0);
                    resw[0] = "";
                    lastID.add(false);
                    ipos.put(iterator, resw);
                    alores.put(iterator, resw);
                    iterator++;

                    // Single quotes in the lot code are backslash-escaped before being passed on.
                    // The package count is sent negated as text, for example 120 becomes "-120.0".
                    sqlUtil.insert_c_movimenti_lotti("@id_mov", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, lista_lotto_ve.get(i).getColumn_lotto().replace("'", "\\'") + "", -1.0 * lista_lotto_ve.get(i).getColumn_nconfez() + "", FXMLDocumentController.GLOBAL_ICQRF, lista_lotto_ve.get(i).getColumn_prodottoMexal(), FXMLDocumentController.GLOBAL_CODCOMM);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    strSQL.addAll(sqlUtil.strSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));

                    iterator++;
                    String fa_serie = lista_lotto_ve.get(i).getColumn_serie();
                    String fa_da = lista_lotto_ve.get(i).getColumn_da();
                    String fa_a = lista_lotto_ve.get(i).getColumn_a();

                    // Empty range bounds are turned into "0" before parsing. Text that is not a
                    // number still makes Integer.parseInt throw.
                    if (!serie.equals("")) {
                        String tot = "";

                        if (tot.equals("")) {
                            tot = "0";
                        }
                        if (fa_da.equals("")) {
                            fa_da = "0";
                        }
                        if (fa_a.equals("")) {
                            fa_a = "0";
                        }

                        // tot is fa_da minus fa_a. For example, da 500 and a 400 give "100".
                        tot = String.valueOf(Integer.parseInt(fa_da) - Integer.parseInt(fa_a));
                        sqlUtil.insert_c_movimenti_etic(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "0", "@id_mov", lista_lotto_ve.get(i).getColumn_prodotto(), lista_lotto_ve.get(i).getColumn_lotto(), data_oper, fa_serie, tot, fa_da, fa_a, FXMLDocumentController.GLOBAL_ICQRF, "0", FXMLDocumentController.GLOBAL_CODCOMM);
                        tipoSQL.addAll(sqlUtil.tipoinsSQL);
                        strSQL.addAll(sqlUtil.strSQL);
                        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                        lastID.addAll(sqlUtil.lastID);
                        ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                        iterator++;
                    }

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res.toString());
                }
            }
        }

        // This runs only when the label holds a positive id. When the box is ticked, or when the
        // date has not changed, the id and today's date are stored. When the box is unticked and
        // the date has changed, both are reset.
        if (Integer.parseInt(check_idSian_ve.getText().trim()) > 0) {
            boolean er = check_idSian_ve.isSelected();
            String hj = "UPDATE c_operazioni SET invio_sian_id=";

            if (er) {
                hj += Integer.parseInt(check_idSian_ve.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";

            } else {
                if (!er && !controlIfChangeDate) {
                    hj += Integer.parseInt(check_idSian_ve.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                } else if (!er && controlIfChangeDate) {
                    hj += "0,invio_sian_data='0000-00-00' ";
                }
            }

            // The update targets @id_oper, which is the newly inserted row and not id_oper.
            hj += "WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipoSQL.add("update");
            resw[0] = "";
            lastID.add(false);
            ipos.put(iterator, resw);
            alores.put(iterator, resw);
            iterator++;
        }

        //collega all'operazione i documenti Mexal (sigla|serie|numero|data|tipo|causale|magazzino)
        for (int i = 0; i < docsMX.size(); i++) {
            // Each entry has the form sigla|serie|numero|data|tipo|causale|magazzino. The numeric
            // fields may arrive as decimals, so they are floored, for example "12.0" becomes 12.
            // The date must start with yyyy?mm?dd, because characters 0-4, 5-7 and 8-10 are taken
            // as year, month and day.
            String[] campi = docsMX.get(i).trim().split("\\|");
            String siglae = campi[0];
            int seriee = (int) Math.floor(Double.parseDouble(campi[1]));
            int numeroe = (int) Math.floor(Double.parseDouble(campi[2]));
            int causale = (int) Math.floor(Double.parseDouble(campi[5]));
            int magazzinoe = (int) Math.floor(Double.parseDouble(campi[6]));
            String anno = campi[3].substring(0, 4);
            String mese = campi[3].substring(5, 7);
            String gg = campi[3].substring(8, 10);

            String datae = anno + "-" + mese + "-" + gg;
            String tipo_mov = campi[4];

            sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", siglae, seriee + "", numeroe + "", datae, causale + "", magazzinoe + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            strSQL.addAll(sqlUtil.strSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

        }

        // The per-step parameter maps are turned into 2D arrays indexed by step. Keys run from 0
        // to iterator-1 with no gaps.
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        
        // The whole batch goes out as one "dbInteraction" request, and the server reply is shown
        // on the work indicator dialog.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        wd.labelWord = data_select;

    }

}
