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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableAcidProd2;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;

import static vin.controller.FXMLDocumentController.*;

public class TabACIDController implements Initializable {

    // member list
    @FXML
    public CheckBox check_idSian;
    public boolean flag_modifica  = false;
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    private ObservableList<ColumnTableAcidProd2> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    List<String> docsMX = null;
    int idRowSelected = 0;
    boolean controlIfChangeDate = false;
    WorkIndicatorDialog wd = null;

    public void insert_update(String data_operazione, String prodotto1, String prodotto3, double qtaKg1, double qtaL1, String percigp1, String titoloalcoltot1, String tenore_zucchero1, double qtaKg3, double qtaL3, String percigp3, String titoloalcoltot3, String tenore_zucchero3, String note, String metodope3) {
        try {
            int i, j, iterator = 0;
            HashMap mapParameters = util.getParameters();
            boolean invio_vasi_sian = Boolean.parseBoolean(mapParameters.get("SIAN_INVIO_VASI").toString());
            String cod_prod_mx = "";
            String num_protC = "";
            String um = "";
            JSONArray ar = null;
            String data_idoC = "";
            String ente_certC = "";
            Double massa = 0d, volume_nominale = 0d;
            String sian = "";
            String categoria = "";
            String stato_fisico = "";
            String[] ress = new String[1];
            List<String> tipoSQL = new ArrayList();
            List<String> strSQL = new ArrayList();
            List<Integer> lenghtBidimensionalArray = new ArrayList();
            List<Boolean> lastID = new ArrayList();
            String str = "";
            String data_select = "";
            HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();
            HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();
            String[][] tipo_ins = null, valore = null;
            //<editor-fold defaultstate="collapsed" desc="ANNULLA RECORD PRECEDENTE">
            if (flag_modifica) {
                // When an operation is being edited, the old record is cancelled inside the same
                // batch before the new one is inserted, so delete and insert travel in a single
                // request.
                sqlUtil.delete_c_operazioni(String.valueOf(idRowSelected));
                // The builder calls leave their output in sqlUtil's shared lists. Each call is
                // copied into the local lists straight away, because the next builder call
                // replaces that output.
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                // ipos and alores are keyed by statement position. iterator must advance once per
                // appended block so types and values stay aligned with strSQL.
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

            //</editor-fold>
            sqlUtil.insert_c_operazioni(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "AD", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", GLOBAL_CODCOMM, "", note, "1", "", "", "", "0", "", "", "", "");
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            //<editor-fold defaultstate="collapsed" desc="TROVO ID DELL'ULTIMO INSERITO">
            lastID.add(false);
            tipoSQL.add("insert");
            // This captures the c_operazioni id that the server just generated. Every later
            // statement referring to "@id_oper" depends on this statement coming right after
            // insert_c_operazioni and before any other insert.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            // Raw SET statements carry no bound parameters. The same one-element empty array is
            // reused for every such entry.
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="RIGHE PRODOTTO MOVIMENTA">
            cod_prod_mx = "";
            String ress2 = ricerca.getMXProdottoFromProdotto(prodotto1);
            if (!ress2.equals("#ERR")) {
                // A literal "null" coming back from the lookup is removed, so a missing code ends
                // up as an empty string. "#ERR" leaves cod_prod_mx empty.
                cod_prod_mx = ress2.replace("null", "");
            }
            stato_fisico = "";
            sian = ricerca.getSianAnaProdotto(prodotto1);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            ar = jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            volume_nominale = 0d;
            // If the SIAN data holds several objects, only the last one's values survive. If the
            // array is empty, stato_fisico stays "" and massa and volume_nominale stay 0.
            for (j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            // Type "S" movements are written with negated quantities. For example, qtaKg1 = 100 is
            // stored as "-100.0".
            sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, "", "", "", "0", (-1 * qtaKg1) + "", (-1 * qtaL1) + "", stato_fisico, GLOBAL_ICQRF, "B", "0", GLOBAL_CODCOMM, cod_prod_mx, "", percigp1, titoloalcoltot1, "", "", tenore_zucchero1, "", "", "", "", "");
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov is captured immediately after the outgoing movement of prodotto1, so the
            // pool-vessel rows below attach to that movement. It is reassigned later for the
            // incoming prodotto3 movement, so the order of the blocks matters.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="RIMOZIONE VASI POOL">
            for (i = 0; i < lista_1.size(); i++) {
                int flg_invio = 0;
                if (lista_1.get(i).getColumn_invio()) {
                    flg_invio = 1;
                }
                // Each vessel that is emptied is recorded with a negative litre amount, and its
                // invio flag is stored as 1 or 0.
                sqlUtil.insert_gen_vasi_vinari_mov(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_mov", lista_1.get(i).getColumn_id() + "", "0", "AD", prodotto1, (-1 * lista_1.get(i).getColumn_qtaL()) + "", GLOBAL_ICQRF, GLOBAL_CODCOMM, flg_invio + "");
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;

            }
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="PRODOTTI UTILIZZATI">

            for (i = 0; i < lista_2.size(); i++) {
                cod_prod_mx = "";
                String prodotto2 = lista_2.get(i).getColumn_codice();
                String res2 = ricerca.getMXProdottoFromProdotto(prodotto2);
                if (!res2.equals("#ERR")) {
                    cod_prod_mx = res2.replace("null", "");
                }
                stato_fisico="";
                sian = ricerca.getSianAnaProdotto(prodotto2);
                ar = jsonUtil.strJsonToJSONArray(sian);
                for (j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }
                // Products listed in lista_2 are discharged with negated kg and litre values under
                // code "I1", all linked to the same @id_oper.
                sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto2, "", "", "", "", (-1 * lista_2.get(i).getColumn_qtaKg()) + "", (-1 * lista_2.get(i).getColumn_qtaL()) + "", stato_fisico, GLOBAL_ICQRF, "I1", "0", GLOBAL_CODCOMM, cod_prod_mx, "", "", "", "", "", "", "", "", "", "", "");
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;

            }
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="CARICO PRODOTTO TRATTATO">
            cod_prod_mx = "";
            ress2 = ricerca.getMXProdottoFromProdotto(prodotto3);
            if (!ress2.equals("#ERR")) {
                cod_prod_mx = ress2.replace("null", "");
            }
            stato_fisico = "";
            sian = ricerca.getSianAnaProdotto(prodotto3);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            sian = ricerca.getSianAnaProdotto(prodotto3);
            ar = jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            volume_nominale = 0d;
            for (j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // The treated product is loaded as type "C" with positive quantities, and it carries
            // metodope3.
            sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto3, "", "", "", "0", qtaKg3 + "", qtaL3 + "", stato_fisico, GLOBAL_ICQRF, "F", "0", GLOBAL_CODCOMM, cod_prod_mx, "", percigp3, titoloalcoltot3, "", "", tenore_zucchero3, "", "", metodope3, "", "");
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov now points at the incoming movement of prodotto3. The vessel rows in lista_3
            // must follow this statement and not come before it.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="AGGIUNTA VASI POOL">
            for (i = 0; i < lista_3.size(); i++) {
                int flg_invio = 0;
                if (lista_3.get(i).getColumn_invio()) {
                    flg_invio = 1;
                }
                // Vessels that receive the treated product get positive litre amounts, the mirror
                // of the removal above.
                sqlUtil.insert_gen_vasi_vinari_mov(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_mov", lista_3.get(i).getColumn_id() + "", "0", "AD", prodotto3, lista_3.get(i).getColumn_qtaL() + "", GLOBAL_ICQRF, GLOBAL_CODCOMM, flg_invio + "");
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;

            }
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="MOVIMENTO MX">

            String sigla, data, tipo_mov;
            int serie, numero, causale, magazzino;
            for (i = 0; i < docsMX.size(); i++) {
                // Each docsMX entry is pipe-separated and needs at least seven fields. a[0] is
                // sigla, a[1] serie, a[2] numero, a[3] date, a[4] tipo_mov, a[5] causale and a[6]
                // magazzino. Fewer fields throw ArrayIndexOutOfBoundsException, and a null docsMX
                // throws NullPointerException.
                String[] a = docsMX.get(i).trim().split("\\|");
                sigla = a[0];
                // Values in a[1], a[2], a[5] and a[6] may arrive in decimal form, for example
                // "12.0", so they are parsed as double and truncated. A plain Integer.parseInt
                // would throw on "12.0".
                serie = (int) Math.floor(Double.parseDouble(a[1]));
                numero = (int) Math.floor(Double.parseDouble(a[2]));
                causale = (int) Math.floor(Double.parseDouble(a[5]));
                magazzino = (int) Math.floor(Double.parseDouble(a[6]));
                // a[3] must start with a date laid out as yyyy?mm?dd. Characters 0-3, 5-6 and 8-9
                // are kept, so "2023/04/07 00:00" becomes "2023-04-07". A shorter string throws
                // StringIndexOutOfBoundsException, and that exception is not caught below.
                String aa = a[3].substring(0, 4);
                String mm = a[3].substring(5, 7);
                String gg = a[3].substring(8, 10);
                data = aa + "-" + mm + "-" + gg;
                tipo_mov = a[4];
                sqlUtil.insert_c_movimenti_mx(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, GLOBAL_CODCOMM);
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }
            //</editor-fold>
            if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
                lastID.add(false);
                tipoSQL.add("update");
                boolean er = check_idSian.isSelected();
                String hj = "UPDATE c_operazioni SET invio_sian_id=";
                // If the box is selected, or unselected while the date is unchanged, the current
                // id and today's date are written. Only an unselected box combined with
                // controlIfChangeDate resets both fields.
                if (er) {
                    hj = hj + Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                } else if (!er && !controlIfChangeDate) {
                    hj = hj + Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                } else if (!er && controlIfChangeDate) {
                    hj = hj + "0,invio_sian_data='0000-00-00' ";
                }
                // The update targets the operation just inserted through @id_oper, so it has to
                // stay after the SET above.
                hj = hj + "WHERE id=@id_oper";
                strSQL.add(hj);

                lenghtBidimensionalArray.add(0);
                ress[0] = "";
                ipos.put(iterator, ress);
                alores.put(iterator, ress);
                iterator++;
            }

            tipo_ins = valore = null;
            tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
            // All collected statements go out as one request, with "ON" passed as the first
            // option. Nothing is written to the database until this call.
            String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            // The server reply, or the error text in the catch below, goes to wd.labelWord so the
            // progress dialog can show it. wd must already be set before this method is called.
            wd.labelWord = data_select;
            

            //fine inserimento
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.getMessage();
        }

    }


}
