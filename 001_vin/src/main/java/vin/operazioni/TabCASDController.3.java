package vin.operazioni;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.SQLutil;

/**
 * FXML Controller class
 *
 */
public class TabCASDController implements Initializable {

    @FXML
    public Label label_Sian_aq;
    @FXML
    public CheckBox check_idSian_aq;

    int id_sian_deri = 0;
    String cod_oper_de = "";

    SQLutil sqlUtil = new SQLutil();

    int mx_id = Integer.MAX_VALUE;
    String id_conferimento = "";

    WorkIndicatorDialog wd = null;

    /**
     * Conta gli articoli Mexal collegati al tipo vino indicato
     *
     * @param codiceTipoVino
     * @return (String) il numero di articoli, oppure "#ERR:..." in caso di errore
     * @throws JSONException
     *
     */
    private String checkArtMexal(String codiceTipoVino) throws JSONException {

        String ret = "";

        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String data_select = "";

        // codice con apici e backslash raddoppiati per non alterare la query
        String codiceSql = codiceTipoVino == null ? null : codiceTipoVino.replace("\\", "\\\\").replace("'", "''");

        tipoSQL.add("select");
        strSQL.add("SELECT COUNT(id) AS count FROM gen_tipo_vino_ana_mx WHERE id_tipo_vino_ana=(SELECT id FROM gen_tipo_vino_ana WHERE codice='" + codiceSql + "' AND azienda='" + vin.controller.FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + vin.controller.FXMLDocumentController.GLOBAL_ICQRF + "')");
        lastID.add(false);
        String strJson = vin.controller.FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(vin.controller.FXMLDocumentController.GLOBAL_IP, vin.controller.FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = vin.controller.FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    ret = rec.getInt("count") + "";
                } catch (JSONException ex) {
                    ret = "#ERR:" + ex.toString();
                }

            }
        } else {
            ret = "#ERR:" + data_select;
        }

        return ret;
    }
  

    public void elimina(int id_delete) throws JSONException, IOException, FileNotFoundException, URISyntaxException {
        id_sian_deri = 0;
        cod_oper_de = "";

        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String str = "";
        String data_select = "";

        String[][] tipo_ins = null;
        String[][] valore = null;

        String strJson = "";

        List<String> tipoSQL_De = new ArrayList();
        List<String> strSQL_De = new ArrayList();

        strSQL = new ArrayList();
        tipoSQL = new ArrayList();
        lastID = new ArrayList();

        lastID.add(false);

        strSQL.add("SELECT invio_sian_id,cod_oper FROM c_operazioni WHERE id=" + id_delete);
        tipoSQL.add("select");
        strJson = vin.controller.FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(vin.controller.FXMLDocumentController.GLOBAL_IP, vin.controller.FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = vin.controller.FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    id_sian_deri = rec.getInt("invio_sian_id");
                    cod_oper_de = rec.getString("cod_oper");
                } catch (JSONException ex) {
                    vin.controller.FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }

            int id_mov_ = 0;
            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            lastID.add(false);
            strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
            tipoSQL.add("select");
            strJson = vin.controller.FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(vin.controller.FXMLDocumentController.GLOBAL_IP, vin.controller.FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                arrayJson = vin.controller.FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        id_mov_ = rec.getInt("id");
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();

                        return;
                    }
                }

                //valori select
                String mx_doc_sigla = "";
                String mx_doc_ser = "";
                String mx_doc_num = "";
                String mx_doc_causale = "";
                String mx_doc_magazzino = "";
                String mx_doc_clifor = "";

                String mx_doc_cli_cognome = "";
                String mx_doc_cli_cod_iso = "";
                String mx_doc_cli_nome = "";
                String mx_doc_cli_ragsoc = "";
                String mx_doc_cli_indirizzo = "";
                String mx_doc_cli_cap = "";
                String mx_doc_cli_cod_istat = "";
                String mx_doc_cli_cod_fiscale = "";
                String mx_doc_cli_piva = "";
                String mx_doc_cli_pers_giuridica = "";
                String mx_doc_cli_tipo = "";
                String mx_doc_cli_note = "";

                String mx_doc_data = "";

                String invio_sian_data = "";
                String invio_sian_id = "";

                int mx_id = Integer.MAX_VALUE;

                double mx_doc_cali = 0d;
                String data_oper = "";

                lastID.add(false);
                tipoSQL.add("select");
                strSQL.add("SELECT IFNULL(mx_id,2147483647) AS mx_id,IF(mx_doc_data='0000-00-00',null,mx_doc_data) AS mx_doc_data,data_oper,IF(ISNULL(cali),0,cali) AS cali,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_magazzino,mx_doc_clifor,mx_doc_cli_nome,mx_doc_cli_ragsoc,mx_doc_cli_indirizzo,mx_doc_cli_cap,mx_doc_cli_cod_istat,mx_doc_cli_cognome,mx_doc_cli_cod_iso,mx_doc_cli_cod_fiscale,mx_doc_cli_piva,mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data,invio_sian_id FROM c_operazioni WHERE id=" + id_delete);

                str = vin.controller.FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(vin.controller.FXMLDocumentController.GLOBAL_IP, vin.controller.FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

                if (!data_select.contains("#ERR:")) {

                    arrayJson = vin.controller.FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        mx_id = Integer.parseInt(rec.get("mx_id").toString().replace("null", "2147483647"));

                        mx_doc_sigla = rec.getString("mx_doc_sigla");
                        mx_doc_ser = rec.getInt("mx_doc_ser") + "";
                        mx_doc_num = rec.getInt("mx_doc_num") + "";
                        mx_doc_causale = rec.get("mx_doc_causale").toString().replace("null", "0");
                        mx_doc_magazzino = rec.get("mx_doc_magazzino").toString().replace("null", "0");
                        mx_doc_clifor = rec.getString("mx_doc_clifor").replace("null", "") + "";

                        mx_doc_cli_cognome = rec.getString("mx_doc_cli_cognome").replace("null", "") + "";
                        mx_doc_cli_nome = rec.getString("mx_doc_cli_nome").replace("null", "") + "";
                        mx_doc_cli_ragsoc = rec.getString("mx_doc_cli_ragsoc").replace("null", "") + "";
                        mx_doc_cli_indirizzo = rec.getString("mx_doc_cli_indirizzo").replace("null", "") + "";
                        mx_doc_cli_cap = rec.getString("mx_doc_cli_cap").replace("null", "") + "";
                        mx_doc_cli_cod_istat = rec.getString("mx_doc_cli_cod_istat").replace("null", "") + "";
                        mx_doc_cli_cod_iso = rec.getString("mx_doc_cli_cod_iso").replace("null", "") + "";
                        mx_doc_cli_cod_fiscale = rec.getString("mx_doc_cli_cod_fiscale").replace("null", "") + "";
                        mx_doc_cli_piva = rec.getString("mx_doc_cli_piva").replace("null", "") + "";
                        mx_doc_cli_pers_giuridica = rec.getString("mx_doc_cli_pers_giuridica").replace("null", "") + "";
                        mx_doc_cli_note = rec.getString("mx_doc_cli_note").replace("null", "") + "";
                        mx_doc_cli_tipo = rec.getString("mx_doc_cli_tipo").replace("null", "") + "";

                        mx_doc_data = rec.getString("mx_doc_data").replace("null", "") + "";

                        invio_sian_data = rec.getString("invio_sian_data").replace("null", "") + "";

                        mx_doc_cali = rec.getDouble("cali");

                        data_oper = rec.getString("data_oper");

                        if (invio_sian_data.equals("")) {
                            invio_sian_data = "0000-00-00";
                        }

                        invio_sian_id = rec.getInt("invio_sian_id") + "";
                    }

                    strSQL = new ArrayList();
                    tipoSQL = new ArrayList();
                    lastID = new ArrayList();
                    lenghtBidimensionalArray = new ArrayList();

                    //Esegue la cancellazione e, se c'è un invio SIAN, un nuovo inserimento
                    int iterator = 0;
                    if (id_sian_deri > 0) {
                        tipo_ins = new String[1 + 1][28];
                        valore = new String[1 + 1][28];
                    } else {
                        tipo_ins = new String[1][14];
                        valore = new String[1][14];
                    }

                    lastID.add(false);
                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                    tipoSQL.add("delete");
                    lenghtBidimensionalArray.add(0);

                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";

                    iterator++;

                    //elimino in c_operazioni e reinserisco l'operazione in c_operazioni
                    String val2 = "";
                    if (id_sian_deri > 0) {

                        if (mx_doc_sigla.equals("IC") || mx_doc_sigla.equals("CL") || mx_doc_sigla.equals("BD") || mx_doc_sigla.equals("DL") || mx_doc_sigla.equals("RC")) {
                            val2 = "CA";
                        } else {
                            val2 = "AQ";
                        }

                        sqlUtil.insert_c_operazioni(vin.controller.FXMLDocumentController.GLOBAL_AZIENDA, vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ, vin.controller.FXMLDocumentController.GLOBAL_ICQRF, val2, data_oper, "0", mx_doc_sigla, mx_doc_ser, mx_doc_num, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, "", "", mx_doc_cli_ragsoc, mx_doc_cli_indirizzo, mx_doc_cli_cap, mx_doc_cli_cod_istat, mx_doc_cli_cod_iso, mx_doc_cli_cod_fiscale, mx_doc_cli_piva, mx_doc_cli_pers_giuridica, "", mx_doc_cli_tipo, "C", "", invio_sian_id, vin.controller.FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", mx_doc_data, "", "", mx_id + "", id_conferimento, "", "", "");

                        strSQL.addAll(sqlUtil.strSQL);
                        tipoSQL.addAll(sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                        lastID.addAll(sqlUtil.lastID);

                        tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;

                    }

                    strJson = vin.controller.FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

                    data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(vin.controller.FXMLDocumentController.GLOBAL_IP, vin.controller.FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:")) {
                        wd.labelWord = "#ERR:" + data_select;
                    }
                } else {
                    wd.labelWord = "#ERR:" + data_select;

                    return;
                }
            } else {
                wd.labelWord = "#ERR:" + data_select;

                return;
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;

            return;
        }
    }

    private void setIdSIAN(int idRowSelected) throws JSONException {

        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String str = "";
        String data_select = "";

        String[][] tipo_ins = null;
        String[][] valore = null;

        String ente_cert_vecchio = "";
        String ente_cert = "";

        lastID.add(false);
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";

        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");

        str = vin.controller.FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(vin.controller.FXMLDocumentController.GLOBAL_IP, vin.controller.FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson;
            arrayJson = vin.controller.FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);

                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");

            }

            if (id_sian > 0) {
                label_Sian_aq.setVisible(true);
                check_idSian_aq.setVisible(true);
                check_idSian_aq.setText(id_sian + "");
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        if (data_sian.equals("null")) {
                            check_idSian_aq.setSelected(false);
                        } else {
                            check_idSian_aq.setSelected(true);
                        }
                    } else {
                        check_idSian_aq.setSelected(false);
                    }
                } else {
                    check_idSian_aq.setSelected(false);
                }
            } else {
                check_idSian_aq.setSelected(false);
                check_idSian_aq.setText("0");
                label_Sian_aq.setVisible(false);
                check_idSian_aq.setVisible(false);
            }

        } else {
            wd.labelWord = "#ERR:" + data_select;
        }

    }
   

}
