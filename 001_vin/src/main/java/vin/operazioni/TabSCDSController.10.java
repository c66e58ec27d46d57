package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the SC operation form. Saving builds a single batch of SQL statements (delete,
 * inserts, updates) and sends it to the server in one request, so the statement order inside the
 * batch is what ties child rows to their parents.
 */
public class TabSCDSController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();

    List<String> docsMX = null;

    int idRowSelected = 0;

    @FXML
    private CheckBox check_idSian;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1S;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_2;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_3S;

    public boolean flag_modifica = false;

    boolean KG_ROUNDUP = false;

    WorkIndicatorDialog wd = null;

    boolean controlIfChangeDate = false;

    /**
     * Builds and sends the whole batch for one SC operation. Block one (prodotto1) and the rows of
     * table_2 are written as "S" movements with negated quantities, and block three (prodotto3) as
     * a "C" movement with positive quantities. When flag_modifica is set, the existing
     * c_operazioni row idRowSelected is deleted first and everything is rebuilt. The server reply,
     * or "#ERR:" plus the exception message, is left in wd.labelWord. If a product has no MX code,
     * the method returns before anything is sent and wd.labelWord is left unchanged.
     */
    public void insert_update(
            String data_operazione,
            String prodotto1, String prodotto3,
            double qtaKg1, double qtaL1,
            double qtaKg2, double qtaL2,
            double qtaKg3, double qtaL3,
            String percigp1, String percigp3,
            String titoloalcoltot1, String titoloalcoltot3,
            String titoloalcoleff1, String titoloalcoleff3,
            String tenore_zucchero1, String tenore_zucchero3,
            String note_,
            String esonero_deroga,
            String num_doc_giust,
            String data_doc_giust,
            String num_prot1, String ente_cert1, String data_ido1,
            String num_prot3, String ente_cert3, String data_ido3,
            String altrevarieta1, String altrevarieta3,
            Double qtaPZ1, Double qtaPZ3
    ) {

        try {
            // KG_ROUNDUP here is a local that hides the field of the same name. The value read
            // from the parameters is the one the packaged branches use. toString() on a missing
            // key throws NullPointerException, which the catch below does not handle.
            HashMap map = FXMLDocumentController.util.getParameters();
            Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            boolean KG_ROUNDUP = Boolean.parseBoolean(map.get("KG_ROUNDUP").toString());

            int iterator = 0;
            Double qtaScarti = 0.0d;

            List<String> tipoSQLmx = new ArrayList<>();
            List<String> strSQLmx = new ArrayList<>();
            List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
            List<Boolean> lastIDmx = new ArrayList<>();
            String[][] tipo_insmx = null;
            String[][] valoremx = null;
            int iterators = 0;
            HashMap<Integer, String[]> ipos = new HashMap();
            HashMap<Integer, String[]> alores = new HashMap();
            String res[] = new String[1];
            Double qtaDisponibile = 0.0d;
            int iteratorVasca = 0;
            int iteratorProdotto = 0;
            double qtaKg = 0.0d;
            String num_protC = "";
            String data_idoC = "";
            String ente_certC = "";

            List<Double> ListA = new ArrayList<>();
            List<Double> ListB = new ArrayList<>();
            List<Double> ListgA = new ArrayList<>();
            List<Double> ListgB = new ArrayList<>();
            String altrevarietaC = "";
            String data_select = "";

            String[][] tipo_ins = null;
            String[][] valore = null;

            int size1 = 1;
            int size2 = this.table_2.getItems().size();
            int size3 = 1;

            int btn = 2;
            if (flag_modifica) {
                btn = 3;
            }

            int invioSian = 0;
            // The checkbox text must be an integer. A non-numeric text throws
            // NumberFormatException, which is not among the caught exceptions. This call does not
            // trim the text, while the later check does.
            if (Integer.parseInt(check_idSian.getText()) > 0) {
                invioSian = 1;
            }

            int mas1 = 0;
            int mas2 = 0;
            int mas3 = 0;

            int mas4 = 0;
            int mas5 = 0;

            String stato_fisico = "";
            String categoria = "";
            String um = "";
            String sian = "";
            JSONObject obj = null;
            JSONArray ar = null;
            double massa = 0;
            double volume_nominale = 0;
            String cod_prod_mx = "";
            String prodotto = prodotto1;

            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            // When the array has several entries, the last one sets stato_fisico, massa and
            // volume_nominale. When it is empty, the values from before the loop are kept.
            for (int j = 0; j < ar.length(); j++) {
                obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            /////////////ELIMINO LA TESTA
            if (flag_modifica) {
                //esistenti devo eliminarli
                lastIDmx.add(false);
                tipoSQLmx.add("delete");
                strSQLmx.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                lenghtBidimensionalArraymx.add(0);
                // res is one shared array. Every placeholder entry points to it and it always
                // holds [""], because statements without parameters carry no types or values.
                res[0] = "";
                ipos.put(iterators, res);
                alores.put(iterators, res);
                iterators++;
            }

            FXMLDocumentController.sqlUtil.insert_c_operazioni(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "SC", //codice operazione
                    data_operazione, //data operazioni
                    "0", //nuovaMX  deve essere 0 non esiste
                    "", //numero_mx
                    "0", //data_inizio_dett
                    "0", //data_inizio_dett_fine
                    "0", //data_fine_dett
                    "0", //original_hl_o_imb
                    "", //codice_famiglia
                    "", //codice_mercato
                    "", //codice_categoria_mkt
                    "", //id_vasca_partenza
                    "", //qta_operazione
                    "", //kg
                    "", //percent_gradi
                    "", //total_acid
                    "", //effettivo
                    "", //sugar_gr_l
                    "", //denominazione
                    "", //motivo_mancata_invio
                    "", //motivo_svasamento_hl
                    "", //descrizione_movimentazione_mov
                    "", //codice_cantina
                    "0", //export_id
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    esonero_deroga,
                    note_,
                    "1", //fornitore_friend_o_scarti_id
                    "", //tn_uva_lavorata
                    data_doc_giust,
                    num_doc_giust,
                    "0", //cantina_dest_id
                    "", //pressatura
                    "", //pressatura_region_code
                    "", //uva_selected_from_vignaiolo
                    ""); //uva_selected_from_vignaiolo_dett

            // Every sqlUtil insert_* call fills sqlUtil's lists with the statements for that call.
            // They are copied at once into the five parallel batch collections, and the next call
            // refills the lists. The same copy block follows every insert_* call below and must
            // stay right after it.
            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
            // ipos and alores are keyed by iterators, so key i holds the types and values for the
            // i-th group of statements. iterators must be incremented after every group, including
            // the placeholder ones, or the two-dimensional arrays built at the end will be
            // misaligned.
            ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterators++;

            ////////SALVO id LAST INSER ID
            lastIDmx.add(false);
            tipoSQLmx.add("insert");
            strSQLmx.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArraymx.add(0);
            res[0] = "";
            ipos.put(iterators, res);
            alores.put(iterators, res);
            iterators++;

            ///////////////////////////////////////////////MOVIMENTI PRIMA CASELLA/////////////////////////////////
            stato_fisico = "";
            prodotto = prodotto1;
            cod_prod_mx = "";
            String mxResult = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
            // "#ERR" aborts the save. Nothing has been sent yet, so no partial batch reaches the
            // database.
            if (mxResult.equals("#ERR")) {
                return;
            }
            cod_prod_mx = mxResult;

            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            // massa is reset so that a kg product with no SIAN mass does not qualify for the
            // vessel link below.
            massa = 0;
            for (int j = 0; j < ar.length(); j++) {
                obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            // Stato fisico "1" writes a single bulk movement. Any other value writes one movement
            // per lotto row of lista_1, with the quantity taken from the number of packages.
            if (stato_fisico.equals("1")) {
                String tenore = "";
                if (!tenore_zucchero1.equals("")) {
                    tenore = tenore_zucchero1;
                }
                FXMLDocumentController.sqlUtil.insert_c_movimenti(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_oper",
                        "S",
                        prodotto,
                        num_prot1,
                        ente_cert1,
                        data_ido1,
                        "0", //qtaKG
                        -1.0 * qtaKg1 + "",
                        -1.0 * qtaL1 + "",
                        "1",
                        FXMLDocumentController.GLOBAL_ICQRF,
                        "B", //tipo_dettaglio
                        "0", //n_confez
                        FXMLDocumentController.GLOBAL_CODCOMM,
                        cod_prod_mx,
                        "", //rif lotto
                        percigp1,
                        titoloalcoltot1, //tot_acid
                        "", //metodo
                        titoloalcoleff1, //acid_vol
                        tenore,
                        "", //altre
                        "", //metodo
                        "", //tipoprod
                        "", //altrosled
                        altrevarieta1
                );
                strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterators++;

                ////////SALVO id LAST INSER ID
                lastIDmx.add(false);
                tipoSQLmx.add("insert");
                // @id_mov is overwritten after every movement insert. Any vessel or lotto link
                // that uses it must be queued right after its own movement and before the next
                // movement insert.
                strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArraymx.add(0);
                res[0] = "";
                ipos.put(iterators, res);
                alores.put(iterators, res);
                iterators++;

                /////SE L ALLORA INSERISCO COLLEGAMENTO MOVIMENTI VASI
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0.0d)) {

                    // The index j reads invio from lista_1 but id and qtaL from table_1S items.
                    // The two lists must have the same rows in the same order.
                    for (int j = 0; j < lista_1.size(); j++) {
                        int flg_invio = 0;
                        if (lista_1.get(j).getColumn_invio()) {
                            flg_invio = 1;
                        }
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                                FXMLDocumentController.GLOBAL_AZIENDA,
                                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                "@id_mov", //id_oper
                                table_1S.getItems().get(j).getColumn_id() + "", //id_vasca
                                "0", //id_alveo
                                "SC", //cod_operazione
                                prodotto, //prodotto_uva
                                (-1.0 * table_1S.getItems().get(j).getColumn_qtaL()) + "", //qta_prodotto
                                FXMLDocumentController.GLOBAL_ICQRF,
                                FXMLDocumentController.GLOBAL_CODCOMM,
                                flg_invio + ""
                        );
                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                        ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                        iterators++;
                    }
                }
            } else {

                for (int j = 0; j < lista_1.size(); j++) {
                    // Litres are packages times nominal volume, rounded to 3 decimals. For
                    // example, 12 packages of 0.75 give 9.0. With KG_ROUNDUP the kg figure is
                    // RoundUpCeiling of the litres; otherwise it equals the litres.
                    qtaL1 = FXMLDocumentController.util.MyMathRound(lista_1.get(j).getColumn_nconfez() * volume_nominale, 3);
                    if (KG_ROUNDUP) {
                        qtaKg1 = FXMLDocumentController.util.RoundUpCeiling(qtaL1);
                    } else {
                        qtaKg1 = qtaL1;
                    }
                    FXMLDocumentController.sqlUtil.insert_c_movimenti(
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_oper",
                            "S",
                            prodotto1,
                            num_prot1,
                            ente_cert1,
                            data_ido1,
                            volume_nominale + "", //qtaKG
                            -1.0 * qtaKg1 + "",
                            -1.0 * qtaL1 + "",
                            stato_fisico,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            "B", //tipo_dettaglio
                            lista_1.get(j).getColumn_nconfez() + "", //n_confez
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            lista_1.get(j).getColumn_prodottoMexal(),
                            "", //rif lotto
                            percigp1,
                            titoloalcoltot1, //tot_acid
                            "", //metodo
                            titoloalcoleff1, //acid_vol
                            tenore_zucchero1,
                            "", //altre
                            "", //metodo
                            "", //tipoprod
                            "", //altrosled
                            altrevarieta1
                    );
                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterators++;

                    ////////SALVO id LAST INSER ID
                    lastIDmx.add(false);
                    tipoSQLmx.add("insert");
                    strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArraymx.add(0);
                    res[0] = "";
                    ipos.put(iterators, res);
                    alores.put(iterators, res);
                    iterators++;

                    ////////SALVO COLLEGAMENTO MOVIMENTI LOTTI
                    FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti(
                            "@id_mov",
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            lista_1.get(j).getColumn_lotto(),
                            (-1.0 * lista_1.get(j).getColumn_nconfez()) + "",
                            FXMLDocumentController.GLOBAL_ICQRF,
                            lista_1.get(j).getColumn_prodottoMexal(),
                            FXMLDocumentController.GLOBAL_CODCOMM);
                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterators++;

                }
            }

            ///////////////////////////////////////////////MOVIMENTI SECONDA CASELLA/////////////////////////////////
            for (int i = 0; i < size2; i++) {
                cod_prod_mx = "";
                String prodotto2 = lista_2.get(i).getColumn_prodotto();
                if (!prodotto2.equals("")) {
                    mxResult = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
                    if (mxResult.equals("#ERR")) {
                        return;
                    }
                    cod_prod_mx = mxResult;
                    stato_fisico = "";
                    categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
                    um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                    ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    // In this block only sian_cod_stato_fisico is read from the SIAN data. massa
                    // stays 0, so only a "l" unit passes the vessel-link test below.
                    massa = 0;
                    for (int j = 0; j < ar.length(); j++) {
                        obj = ar.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                    }

                    String data_ido = "";
                    // A null date or a null certification body becomes an empty string, not an
                    // error.
                    if (lista_2.get(i).getColumn_dataido() != null) {
                        data_ido = FXMLDocumentController.util.parseDateToStringEngland(lista_2.get(i).getColumn_dataido());
                    }
                    CodiceDescrizione rtw = lista_2.get(i).getColumn_entecert();
                    String ente = "";
                    if (rtw != null) {
                        ente = rtw.getDescrizione();
                    }

                    FXMLDocumentController.sqlUtil.insert_c_movimenti(
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_oper",
                            "S",
                            prodotto2,
                            lista_2.get(i).getColumn_numprot(),
                            ente,
                            data_ido,
                            "0", //qtaKG
                            -1.0 * lista_2.get(i).getColumn_qtaKg() + "",
                            -1.0 * lista_2.get(i).getColumn_qtaL() + "",
                            stato_fisico,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            "I1", //tipo_dettaglio
                            "0", //n_confez
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            cod_prod_mx,
                            "", //rif lotto
                            "",
                            lista_2.get(i).getColumn_titoloalcoltot(), //tot_acid
                            "", //metodo
                            lista_2.get(i).getColumn_titoloalcoleff(), //acid_vol
                            "",
                            "", //altre
                            "", //metodo
                            "", //tipoprod
                            "", //altrosled
                            lista_2.get(i).getColumn_altrevarieta()
                    );

                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterators++;

                    ////////SALVO id LAST INSER ID
                    lastIDmx.add(false);
                    tipoSQLmx.add("insert");
                    strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArraymx.add(0);
                    res[0] = "";
                    ipos.put(iterators, res);
                    alores.put(iterators, res);
                    iterators++;

                    /////SE L ALLORA INSERISCO COLLEGAMENTO MOVIMENTI VASI
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0.0d)) {

                        int flg_invio = 0;
                        if (lista_2.get(i).getColumn_invio()) {
                            flg_invio = 1;
                        }

                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                                FXMLDocumentController.GLOBAL_AZIENDA,
                                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                "@id_mov", //id_oper
                                lista_2.get(i).getColumn_id() + "", //id_vasca
                                "0", //id_alveo
                                "SC", //cod_operazione
                                prodotto2, //prodotto_uva
                                (-1.0 * lista_2.get(i).getColumn_qtaL()) + "", //qta_prodotto
                                FXMLDocumentController.GLOBAL_ICQRF,
                                FXMLDocumentController.GLOBAL_CODCOMM,
                                flg_invio + ""
                        );
                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                        ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                        iterators++;
                    }
                }
            }

            ///////////////////////////////////////////////MOVIMENTI TERZA CASELLA/////////////////////////////////
            stato_fisico = "";
            prodotto = prodotto3;
            cod_prod_mx = "";
            mxResult = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
            if (mxResult.equals("#ERR")) {
                return;
            }
            cod_prod_mx = mxResult;
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            for (int j = 0; j < ar.length(); j++) {
                obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            if (stato_fisico.equals("1")) {
                String tenore = "";
                if (!tenore_zucchero3.equals("")) {
                    tenore = tenore_zucchero3;
                }
                FXMLDocumentController.sqlUtil.insert_c_movimenti(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_oper",
                        "C",
                        prodotto,
                        num_prot3,
                        ente_cert3,
                        data_ido3,
                        "0", //qtaKG
                        qtaKg3 + "",
                        qtaL3 + "",
                        "1",
                        FXMLDocumentController.GLOBAL_ICQRF,
                        "F", //tipo_dettaglio
                        "0", //n_confez
                        FXMLDocumentController.GLOBAL_CODCOMM,
                        cod_prod_mx,
                        "", //rif lotto
                        percigp3,
                        titoloalcoltot3, //tot_acid
                        "", //metodo
                        titoloalcoleff3, //acid_vol
                        tenore,
                        "", //altre
                        "", //metodo
                        "", //tipoprod
                        "", //altrosled
                        altrevarieta3
                );
                strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterators++;

                ////////SALVO id LAST INSER ID
                lastIDmx.add(false);
                tipoSQLmx.add("insert");
                strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArraymx.add(0);
                res[0] = "";
                ipos.put(iterators, res);
                alores.put(iterators, res);
                iterators++;

                /////SE L ALLORA INSERISCO COLLEGAMENTO MOVIMENTI VASI
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0.0d)) {

                    // As in block one, the row index must match between lista_3 (invio) and
                    // table_3S items (id, qtaL).
                    for (int j = 0; j < lista_3.size(); j++) {
                        int flg_invio = 0;
                        if (lista_3.get(j).getColumn_invio()) {
                            flg_invio = 1;
                        }

                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                                FXMLDocumentController.GLOBAL_AZIENDA,
                                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                "@id_mov", //id_oper
                                table_3S.getItems().get(j).getColumn_id() + "", //id_vasca
                                "0", //id_alveo
                                "SC", //cod_operazione
                                prodotto, //prodotto_uva
                                table_3S.getItems().get(j).getColumn_qtaL() + "", //qta_prodotto
                                FXMLDocumentController.GLOBAL_ICQRF,
                                FXMLDocumentController.GLOBAL_CODCOMM,
                                flg_invio + ""
                        );
                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                        ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                        iterators++;

                    }
                }
            } else {

                for (int j = 0; j < lista_3.size(); j++) {
                    // The same derivation as block one. qtaL3 and qtaKg3 are overwritten on each
                    // lotto row, so the parameter values passed in are ignored in this branch.
                    qtaL3 = FXMLDocumentController.util.MyMathRound(lista_3.get(j).getColumn_nconfez() * volume_nominale, 3);
                    if (KG_ROUNDUP) {
                        qtaKg3 = FXMLDocumentController.util.RoundUpCeiling(qtaL3);
                    } else {
                        qtaKg3 = qtaL3;
                    }
                    FXMLDocumentController.sqlUtil.insert_c_movimenti(
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_oper",
                            "C",
                            prodotto3,
                            num_prot3,
                            ente_cert3,
                            data_ido3,
                            volume_nominale + "", //qtaKG
                            qtaKg3 + "",
                            qtaL3 + "",
                            stato_fisico,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            "F", //tipo_dettaglio
                            lista_3.get(j).getColumn_nconfez() + "", //n_confez
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            lista_3.get(j).getColumn_prodottoMexal(),
                            "", //rif lotto
                            percigp3,
                            titoloalcoltot3, //tot_acid
                            "", //metodo
                            titoloalcoleff3, //acid_vol
                            tenore_zucchero3,
                            "", //altre
                            "", //metodo
                            "", //tipoprod
                            "", //altrosled
                            altrevarieta3
                    );
                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterators++;

                    ////////SALVO id LAST INSER ID
                    lastIDmx.add(false);
                    tipoSQLmx.add("insert");
                    strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArraymx.add(0);
                    res[0] = "";
                    ipos.put(iterators, res);
                    alores.put(iterators, res);
                    iterators++;

                    ////////SALVO COLLEGAMENTO MOVIMENTI LOTTI
                    FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti(
                            "@id_mov",
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            lista_3.get(j).getColumn_lotto(),
                            (lista_3.get(j).getColumn_nconfez()) + "",
                            FXMLDocumentController.GLOBAL_ICQRF,
                            lista_3.get(j).getColumn_prodottoMexal(),
                            FXMLDocumentController.GLOBAL_CODCOMM);
                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterators++;
                }

            }

            // Queued after all movements. By now @id_oper still holds the operation id, because
            // only @id_mov has been reassigned since.
            if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
                boolean isSent = check_idSian.isSelected();  //già inviato
                String updateSql = "UPDATE c_operazioni SET invio_sian_id=";
                // Already sent, or not sent and the date was not changed: store the checkbox id
                // with today's date. Not sent but the date was changed: clear the id to 0 and the
                // date to a zero date.
                if (isSent) {
                    updateSql += (Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + (LocalDate.now()).toString() + "' ");
                } else if (!isSent && !controlIfChangeDate) { //non c era e resta che inserisco solo data
                    updateSql += (Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + (LocalDate.now()).toString() + "' ");
                } else if (!isSent && controlIfChangeDate) { //c era e devo cambiare data
                    updateSql += ("0,invio_sian_data='0000-00-00' ");
                }
                updateSql += "WHERE id=@id_oper";
                lastIDmx.add(false);
                tipoSQLmx.add("update");
                strSQLmx.add(updateSql);
                lenghtBidimensionalArraymx.add(0);
                res[0] = "";
                ipos.put(iterators, res);
                alores.put(iterators, res);
                iterators++;
            }

            // docsMX must not be null here. Each entry is pipe-separated with at least 7 fields:
            // sigla, serie, numero, a date, movement type, causale and magazzino.
            for (int i = 0; i < docsMX.size(); i++) {
                String[] fields = docsMX.get(i).trim().split("\\|");
                String sigla = fields[0];
                // Numeric fields may arrive as decimals and are floored to int. For example, "3.0"
                // becomes 3.
                int serie = (int) Math.floor(Double.parseDouble(fields[1]));
                int numero = (int) Math.floor(Double.parseDouble(fields[2]));
                int causale = (int) Math.floor(Double.parseDouble(fields[5]));
                int magazzino = (int) Math.floor(Double.parseDouble(fields[6]));
                // The date field is read by position (characters 0-3, 5-6 and 8-9) and rebuilt
                // with dashes. The field must be at least 10 characters, or substring throws.
                String anno = fields[3].substring(0, 4);
                String mese = fields[3].substring(5, 7);
                String gg = fields[3].substring(8, 10);
                String data = anno + "-" + mese + "-" + gg;
                String tipo_mov = fields[4];
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        FXMLDocumentController.GLOBAL_ICQRF,
                        "@id_oper",
                        sigla,
                        serie + "",
                        numero + "",
                        data,
                        causale + "",
                        magazzino + "",
                        "", //codmov
                        "", //codunione
                        "", //codcodice
                        "", //codconf
                        "", //codconelb
                        "", //codiscrizione
                        "", //codcartons
                        "", //codclifor
                        "", //codmadein
                        "", //codstampato
                        "", //codseriewms
                        "", //coddettaglio
                        tipo_mov,
                        FXMLDocumentController.GLOBAL_CODCOMM
                );
                strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterators, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterators, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterators++;
            }

            // Converts the per-group maps into the two-dimensional arrays that makeStringJsonDB
            // expects. Their row order follows the iterators keys.
            tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);

            // The whole batch goes to the server in one request, prefixed with "dbInteraction#@".
            // Its reply is shown through wd.
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                    FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT,
                    "dbInteraction#@" + strJson);

            wd.labelWord = data_select;
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.getMessage();
        }
    }

}
