package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the SB operation tab. It reads four discharge tables (table_scarico1 to 4) and
 * one load table (table_carico5). From them it builds one SQL batch that saves the operation, its
 * movements, the wine-vessel movements and the linked MX documents. The batch goes to the server
 * in a single request.
 */
public class TabSPABController implements Initializable {

    /**
     * Chooses, when the SIAN check is cleared, between keeping the SIAN id with today's date and
     * resetting it to 0.
     */
    boolean controlIfChangeDate = false;

    /**
     * Must be set before insert_update runs. It is read for the slot count and for the MX
     * reference loop.
     */
    List<String> docsMX = null;

    /**
     * Id of the c_operazioni row that is deleted when flag_modifica is true.
     */
    int idRowSelected = 0;

    @FXML
    public CheckBox check_idSian;

    @FXML
    public TableView<ColumnTablePoolCompleta> table_scarico1;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico2;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico3;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico4;

    @FXML
    public TableView<ColumnTablePoolCompleta> table_carico5;

    // indica se va modificato il movimento
    public boolean flag_modifica = false;

    WorkIndicatorDialog wd = null;

    // costruisce il batch SQL dell'operazione SB con i relativi movimenti e lo invia al server
    public void insert_update(String data_operazione,
            String prodotto2, String prodotto5, double qtaKg1, double qtaL1, double qtaKg2, double qtaL2, double qtaKg3, double qtaL3,
            double qtaKg4, double qtaL4, double qtaKg5, double qtaL5, String percigp5, String titoloalcoltot2, String titoloalcoltot5,
            String titoloalcolpot5, String titoloalcoleff5, String tenore_zucchero5, String note, String esonero_deroga,
            String num_doc_giust, String data_doc_giust
    ) {

        try {
            int iterator = 0;
            HashMap map = FXMLDocumentController.util.getParameters();
            Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());

            List<String> tipoSQL = new ArrayList();
            List<String> strSQL = new ArrayList();
            List<Integer> lenghtBidimensionalArray = new ArrayList();
            List<Boolean> lastID = new ArrayList<>();

            String[][] tipo_ins = null;
            String[][] valore = null;

            int size1 = table_scarico1.getItems().size();
            int size2 = table_scarico2.getItems().size();
            int size3 = table_scarico3.getItems().size();
            int size4 = table_scarico4.getItems().size();
            int size5 = table_carico5.getItems().size();

            int mo = 2;
            if (flag_modifica) {
                mo = 3;
            }
            int idsi = 0;
            if (Integer.parseInt(check_idSian.getText()) > 0) {
                idsi = 1;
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
            JSONArray ar = null;
            double massa = 0;
            double volume_nominale = 0;
            for (int i = 0; i < size1; i++) {
                String prodotto = table_scarico1.getItems().get(i).getColumn_prodotto();
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                volume_nominale = 0;
                // When the SIAN data holds several entries, the last one wins for stato_fisico,
                // massa and volume_nominale. With no entries, massa stays 0.
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                // Three slots when the row will also get a vessel movement (movement insert, SET
                // @id_mov, vessel insert), otherwise two. This test must stay the same as the one
                // used when the statements are emitted.
                if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                    mas1 += 3;
                } else {
                    mas1 += 2;
                }

            }

            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                // prodotto2 is a single movement spread over every vessel in table_scarico2. That
                // is two slots (insert and SET) plus one per vessel row, not three per row.
                mas2 += (2 + size2);
            } else {
                mas2 += 2;
            }

            for (int i = 0; i < size3; i++) {
                String prodotto = table_scarico3.getItems().get(i).getColumn_prodotto();
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                volume_nominale = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                    mas3 += 3;
                } else {
                    mas3 += 2;
                }

            }

            for (int i = 0; i < size4; i++) {
                String prodotto = table_scarico4.getItems().get(i).getColumn_prodotto();
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                volume_nominale = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                    mas4 += 3;
                } else {
                    mas4 += 2;
                }

            }
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto5);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto5);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                // Same counting as for prodotto2: one load movement, its SET, and one vessel
                // insert per table_carico5 row.
                mas5 += (2 + size5);
            } else {
                mas5 += 2;
            }

            // Sets the number of statement slots in tipo_ins and valore. It must equal the number
            // of times iterator is advanced below, or the writes run past the array. mo covers the
            // operation insert and its SET @id_oper, plus one more slot for the DELETE when
            // editing. idsi covers the final UPDATE, docsMX gives one slot per document, and
            // mas1..mas5 cover the movements. Example: new operation, check_idSian is 0, two
            // table1 rows in litres, prodotto2 in litres with three vessels in table_scarico2,
            // tables 3 and 4 empty, prodotto5 without vessel movement, no MX docs. That gives 2 +
            // 0 + 0 + 6 + 5 + 0 + 0 + 2 = 15 slots.
            int towt = mo + docsMX.size() + idsi + mas1 + mas2 + mas3 + mas4 + mas5;

            tipo_ins = new String[towt][35];
            valore = new String[towt][35];

            // When editing, the old c_operazioni row is deleted first and a new one is inserted in
            // the same batch. The operation therefore gets a fresh id.
            if (flag_modifica) {
                // delete dalla tabella c_operazioni
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(Boolean.FALSE);
                // Statements without bound values still take a slot. An empty first cell and a
                // length of 0 keep the parallel lists aligned.
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                lenghtBidimensionalArray.add(0);
                iterator++;
            }

            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF, "SB", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, esonero_deroga, note, "1", "", data_doc_giust,
                    num_doc_giust, "0", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            // The statement and its type/value lists are taken from sqlUtil right after each call.
            // This keeps the entry in strSQL aligned with slot iterator in tipo_ins and valore.
            // The same pattern repeats after every sqlUtil call below.
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            lastID.add(Boolean.FALSE);
            tipoSQL.add("insert");
            // Stores the id of the operation just inserted in a session variable. Every later
            // movement, the check-SIAN update and the MX references link to the operation through
            // @id_oper. It must therefore directly follow the c_operazioni insert and come before
            // them all.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;

            // scarico
            for (int i = 0; i < size1; i++) {
                String cod_prod_mx = "";
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(table_scarico1.getItems().get(i).getColumn_prodotto());
                // An unresolved MX code ends the method before anything is sent. No partial batch
                // reaches the server and wd.labelWord is left unchanged.
                if (res.equals("#ERR")) {
                    return;

                } else {
                    cod_prod_mx = res;
                }
                stato_fisico = "";
                String prodotto = table_scarico1.getItems().get(i).getColumn_prodotto();
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_scarico1.getItems().get(i).getColumn_prodotto());
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }

                String tenore = "";
                if (table_scarico1.getItems().get(i).getColumn_tenorezucchero() != null) {
                    tenore = table_scarico1.getItems().get(i).getColumn_tenorezucchero().getCodice();
                }

                // Discharge quantities are written negated: 12.5 kg becomes -12.5. The load
                // movement further down keeps its sign.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper",
                        "S", prodotto, "", "", "", "0", (-1 * table_scarico1.getItems().get(i).getColumn_qtaKg()) + "", (-1 * table_scarico1.getItems().get(i).getColumn_qtaL()) + "", "1", FXMLDocumentController.GLOBAL_ICQRF, "B", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", table_scarico1.getItems().get(i).getColumn_percigp(),
                        table_scarico1.getItems().get(i).getColumn_titoloalcoltot(), table_scarico1.getItems().get(i).getColumn_titoloalcolpot(), table_scarico1.getItems().get(i).getColumn_titoloalcoleff(), tenore,
                        "", "", "", "", "");

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(Boolean.FALSE);
                tipoSQL.add("insert");
                // @id_mov is overwritten after each movement, so each vessel insert that follows
                // attaches to the movement just written above it.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                // Vessel movements are written only for products measured in litres, or in kg with
                // a positive mass density. Table1, table2 and table5 rows are always flagged for
                // sending (flg_invio 1).
                if (um.toLowerCase().equals("l") ? true : (um.toLowerCase().equals("kg") && massa > 0)) {
                    // movimento sui vasi vinari

                    int flg_invio = 1;
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            table_scarico1.getItems().get(i).getColumn_id() + "", "0", "SB",
                            prodotto, (-1 * table_scarico1.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF,
                            FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;

                }
            }
            // scarico 2
            String cod_prod_mx = "";
            // An empty prodotto2 skips this whole block. Its slots counted in mas2 then stay
            // unused at the end of the arrays.
            if (!prodotto2.equals("")) {
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
                if (res.equals("#ERR")) {
                    return;

                } else {
                    cod_prod_mx = res;

                }
                stato_fisico = "";

                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }
                // Unlike the table rows, stato_fisico comes from the product's SIAN data here.
                // Percentage and most alcohol fields are passed empty.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper",
                        "S", prodotto2, "", "", "", "0", (-1 * qtaKg2) + "", (-1 * qtaL2) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I1", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "", titoloalcoltot2,
                        "", "", "", "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(Boolean.FALSE);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                if (um.toLowerCase().equals("l") ? true : (um.toLowerCase().equals("kg") && massa > 0)) {

                    // One vessel movement per table_scarico2 row, each linked to the same @id_mov
                    // of the single prodotto2 movement.
                    for (int i = 0; i < size2; i++) {

                        int flg_invio = 1;
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                                table_scarico2.getItems().get(i).getColumn_id() + "", "0", "SB",
                                prodotto2, (-1 * table_scarico2.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF,
                                FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;
                    }
                }

            }

            //scarico 3
            for (int i = 0; i < size3; i++) {
                cod_prod_mx = "";
                String prodotto = table_scarico3.getItems().get(i).getColumn_prodotto();

                // A literal "null" in the MX code is stripped before the error check, so a missing
                // code is stored as empty.
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto).replace("null", "");
                if (res.equals("#ERR")) {
                    return;

                } else {
                    cod_prod_mx = res;
                }
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_scarico3.getItems().get(i).getColumn_prodotto());
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;

                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }
                String tenore = "";
                if (table_scarico3.getItems().get(i).getColumn_tenorezucchero() != null) {
                    tenore = table_scarico3.getItems().get(i).getColumn_tenorezucchero().getCodice();
                }

                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S",
                        prodotto, "", "", "", "0", (-1 * table_scarico3.getItems().get(i).getColumn_qtaKg()) + "", (-1 * table_scarico3.getItems().get(i).getColumn_qtaL()) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I2", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", table_scarico3.getItems().get(i).getColumn_percigp(),
                        table_scarico3.getItems().get(i).getColumn_titoloalcoltot(), table_scarico3.getItems().get(i).getColumn_titoloalcolpot(), table_scarico3.getItems().get(i).getColumn_titoloalcoleff(), tenore,
                        "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(Boolean.FALSE);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                if (um.toLowerCase().equals("l") ? true : (um.toLowerCase().equals("kg") && massa > 0)) {
                    // For tables 3 and 4 the send flag comes from each row's invio column.
                    // Elsewhere it is fixed at 1.
                    int flg_invio = 0;
                    if (table_scarico3.getItems().get(i).getColumn_invio()) {
                        flg_invio = 1;
                    }
                    // movimento sui vasi vinari
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            table_scarico3.getItems().get(i).getColumn_id() + "", "0", "SB",
                            table_scarico3.getItems().get(i).getColumn_prodotto(), (-1 * table_scarico3.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF,
                            FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;

                }
            }
            // scarico 4
            for (int i = 0; i < size4; i++) {
                cod_prod_mx = "";
                String prodotto = table_scarico4.getItems().get(i).getColumn_prodotto();
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto).replace("null", "");
                if (res.equals("#ERR")) {
                    return;

                } else {
                    cod_prod_mx = res;
                }
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_scarico4.getItems().get(i).getColumn_prodotto());
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;

                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }
                String tenore = "";
                if (table_scarico4.getItems().get(i).getColumn_tenorezucchero() != null) {
                    tenore = table_scarico4.getItems().get(i).getColumn_tenorezucchero().getCodice();
                }
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper",
                        "S", prodotto, "", "", "", "0", (-1 * table_scarico4.getItems().get(i).getColumn_qtaKg()) + "", (-1 * table_scarico4.getItems().get(i).getColumn_qtaL()) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I3", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", table_scarico4.getItems().get(i).getColumn_percigp(),
                        table_scarico4.getItems().get(i).getColumn_titoloalcoltot(), table_scarico4.getItems().get(i).getColumn_titoloalcolpot(), table_scarico4.getItems().get(i).getColumn_titoloalcoleff(), tenore,
                        "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(Boolean.FALSE);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                if (um.toLowerCase().equals("l") ? true : (um.toLowerCase().equals("kg") && massa > 0)) {
                    int flg_invio = 0;
                    if (table_scarico4.getItems().get(i).getColumn_invio()) {
                        flg_invio = 1;
                    }
                    // movimento sui vasi vinari
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            table_scarico4.getItems().get(i).getColumn_id() + "", "0", "SB",
                            table_scarico4.getItems().get(i).getColumn_prodotto(), (-1 * table_scarico4.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF,
                            FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }

            // carico
            {
                cod_prod_mx = "";
                // Here the check is written the other way round, but the effect is the same:
                // "#ERR" ends the method without sending.
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto5);
                if (!res.equals("#ERR")) {
                    cod_prod_mx = res;
                } else {
                    return;

                }
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto5);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto5);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;

                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper",
                        "C", prodotto5, "", "", "", "0", qtaKg5 + "", qtaL5 + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp5,
                        titoloalcoltot5, titoloalcolpot5, titoloalcoleff5,
                        tenore_zucchero5, "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                // carico in vasi vinari mov 
                {
                    // This SET must follow the load movement insert, so that every table_carico5
                    // vessel row attaches to it.
                    lastID.add(Boolean.FALSE);
                    tipoSQL.add("insert");
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;

                    for (int i = 0; i < size5; i++) {
                        int flg_invio = 1;
                        // Load vessel quantities keep their sign, so they increase the vessel
                        // contents.
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                                table_carico5.getItems().get(i).getColumn_id() + "", "0", "SB",
                                prodotto5, table_carico5.getItems().get(i).getColumn_qtaL() + "", FXMLDocumentController.GLOBAL_ICQRF,
                                FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;
                    }
                }
            }

            // aggiorno check sian in c_operazioni
            if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
                lastID.add(Boolean.FALSE);
                tipoSQL.add("update");
                boolean er = check_idSian.isSelected();
                String hj = "UPDATE c_operazioni SET invio_sian_id=";
                // When selected, the SIAN id is set with today's date. When not selected and the
                // date was not changed, the id and today's date are also written. When not
                // selected and the date was changed, the id is reset to 0 and the date to
                // '0000-00-00'.
                if (er) {
                    hj += Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                } else {
                    if (!er && !controlIfChangeDate) {
                        hj += Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                    } else if (!er && controlIfChangeDate) {
                        hj += "0,invio_sian_data='0000-00-00' ";
                    }
                }
                // Targets the operation inserted in this same batch through @id_oper, so this
                // statement must come after the SET @id_oper.
                hj += "WHERE id=@id_oper";
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
            }
            // riferimenti ai doc mx
            // formato: SIGLA|SERIE|NUMERO|DATA|TIPO|CAUSALE|MAGAZZINO
            for (int i = 0; i < docsMX.size(); i++) {
                // Each entry is pipe-separated with at least seven fields. Serie, numero, causale
                // and magazzino may arrive as decimals and are floored, so "3.0" gives 3. The date
                // field must have at least ten characters, with year, month and day at fixed
                // positions 0-4, 5-7 and 8-10.
                String[] parts = docsMX.get(i).trim().split("\\|");
                String sigla = parts[0];
                int serie = (int) Math.floor(Double.parseDouble(parts[1]));
                int numero = (int) Math.floor(Double.parseDouble(parts[2]));
                int causale = (int) Math.floor(Double.parseDouble(parts[5]));
                int magazzino = (int) Math.floor(Double.parseDouble(parts[6]));
                String anno = parts[3].substring(0, 4);
                String mese = parts[3].substring(5, 7);
                String gg = parts[3].substring(8, 10);
                String data = anno + "-" + mese + "-" + gg;
                String tipo_mov = parts[4];

                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "",
                        data, causale + "", magazzino + "", "", "", "", "",
                        "", "", "", "", "", "", "", "",
                        "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

            // Packs the parallel lists and arrays into the JSON request. strSQL, tipoSQL, lastID
            // and lenghtBidimensionalArray must keep one entry per slot used in tipo_ins and
            // valore.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // Server errors and caught exceptions are reported only through wd.labelWord, so wd
            // must be set before this method runs.
            if (data_select.contains("#ERR:")) {
                wd.labelWord = data_select;
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
        }
    }
}
