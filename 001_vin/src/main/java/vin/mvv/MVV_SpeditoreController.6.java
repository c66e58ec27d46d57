package vin.mvv;

import java.util.ArrayList;
import java.util.List;
import javafx.fxml.Initializable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class MVV_SpeditoreController implements Initializable {

    // true when the subject's registry data still matches the place-of-destination data stored on the MVV
    private boolean controlloCaratteristicheSoggettoMVV_ANA_LDestinatario(String codiceSoggetto, int id_mvv) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();

        tipo.add("select");
        String str = "SELECT b.codice "
                + "FROM ( "
                + "SELECT  codice,rag_soc,nome,cognome,IF(stato='','IT',stato) AS stato,IF(pers_fisica='N',p_iva,cod_fisc) AS cuaa,indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3) AS provincia,SUBSTRING(cod_istat_prov_comume,4,6) AS comune,paese_iso,GROUP_CONCAT(rag_soc,nome,cognome,IF(stato='','IT',stato),IF(pers_fisica='N',p_iva,cod_fisc),indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3),SUBSTRING(cod_istat_prov_comume,4,6),paese_iso) AS keycode "
                + "FROM gen_ana_clifor "
                + "WHERE codice='" + codiceSoggetto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + ") AS a "
                + "LEFT JOIN ( "
                + "SELECT ldest_codice AS codice,ldest_ragsoc AS rag_soc,ldest_nome AS nome,ldest_cognome AS cognome,ldest_tipo AS paese_iso,ldest_cuaa AS cuaa,ldest_indirizzo AS indirizzo,ldest_cap AS cap,ldest_provincia AS provincia,ldest_comune AS comune,ldest_stato AS stato,GROUP_CONCAT(ldest_ragsoc,ldest_nome,ldest_cognome,ldest_tipo,ldest_cuaa,ldest_indirizzo,ldest_cap,ldest_provincia,ldest_comune,ldest_stato) AS keycode "
                + "FROM mvv_testata "
                + "WHERE ldest_codice='" + codiceSoggetto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND id='" + String.valueOf(id_mvv) + "' "
                + ") AS b "
                + "ON a.keycode=b.keycode ";
        strSQL.add(str);
        last_ID.add(false);

        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject oj = arrayJson.getJSONObject(i);
                    String codice = oj.get("codice").toString().replace("null", "");
                    if (!codice.equals("")) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    // true when the subject's registry data still matches the place-of-dispatch data stored on the MVV
    private boolean controlloCaratteristicheSoggettoMVV_ANA_LSpeditore(String codiceSoggetto, int id_mvv) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();

        tipo.add("select");
        String str = "SELECT b.codice "
                + "FROM ( "
                + "SELECT  codice,rag_soc,nome,cognome,IF(stato='','IT',stato) AS stato,IF(pers_fisica='N',p_iva,cod_fisc) AS cuaa,indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3) AS provincia,SUBSTRING(cod_istat_prov_comume,4,6) AS comune,paese_iso,GROUP_CONCAT(rag_soc,nome,cognome,IF(stato='','IT',stato),IF(pers_fisica='N',p_iva,cod_fisc),indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3),SUBSTRING(cod_istat_prov_comume,4,6),paese_iso) AS keycode "
                + "FROM gen_ana_clifor "
                + "WHERE codice='" + codiceSoggetto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + ") AS a "
                + "LEFT JOIN ( "
                + "SELECT lsped_codice AS codice,lsped_ragsoc AS rag_soc,lsped_nome AS nome,lsped_cognome AS cognome,lsped_tipo AS paese_iso,lsped_cuaa AS cuaa,lsped_indirizzo AS indirizzo,lsped_cap AS cap,lsped_provincia AS provincia,lsped_comune AS comune,lsped_stato AS stato,GROUP_CONCAT(lsped_ragsoc,lsped_nome,lsped_cognome,lsped_tipo,lsped_cuaa,lsped_indirizzo,lsped_cap,lsped_provincia,lsped_comune,lsped_stato) AS keycode "
                + "FROM mvv_testata "
                + "WHERE lsped_codice='" + codiceSoggetto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND id='" + String.valueOf(id_mvv) + "' "
                + ") AS b "
                + "ON a.keycode=b.keycode ";
        strSQL.add(str);
        last_ID.add(false);

        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject oj = arrayJson.getJSONObject(i);
                    String codice = oj.get("codice").toString().replace("null", "");
                    if (!codice.equals("")) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    // true when the subject's registry data still matches the seller data stored on the MVV
    private boolean controlloCaratteristicheSoggettoMVV_ANA_Venditore(String codiceSoggetto, int id_mvv) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();

        tipo.add("select");
        String str = "SELECT b.codice "
                + "FROM ( "
                + "SELECT  codice,rag_soc,nome,cognome,IF(stato='','IT',stato) AS stato,IF(pers_fisica='N',p_iva,cod_fisc) AS cuaa,indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3) AS provincia,SUBSTRING(cod_istat_prov_comume,4,6) AS comune,paese_iso,GROUP_CONCAT(rag_soc,nome,cognome,IF(stato='','IT',stato),IF(pers_fisica='N',p_iva,cod_fisc),indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3),SUBSTRING(cod_istat_prov_comume,4,6),paese_iso) AS keycode "
                + "FROM gen_ana_clifor "
                + "WHERE codice='" + codiceSoggetto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + ") AS a "
                + "LEFT JOIN ( "
                + "SELECT vend_codice AS codice,vend_ragsoc AS rag_soc,vend_nome AS nome,vend_cognome AS cognome,vend_tipo AS paese_iso,vend_cuaa AS cuaa,vend_indirizzo AS indirizzo,vend_cap AS cap,vend_provincia AS provincia,vend_comune AS comune,vend_stato AS stato,GROUP_CONCAT(vend_ragsoc,vend_nome,vend_cognome,vend_tipo,vend_cuaa,vend_indirizzo,vend_cap,vend_provincia,vend_comune,vend_stato) AS keycode "
                + "FROM mvv_testata "
                + "WHERE vend_codice='" + codiceSoggetto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND id='" + String.valueOf(id_mvv) + "' "
                + ") AS b "
                + "ON a.keycode=b.keycode ";
        strSQL.add(str);
        last_ID.add(false);

        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject oj = arrayJson.getJSONObject(i);
                    String codice = oj.get("codice").toString().replace("null", "");
                    if (!codice.equals("")) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    private boolean updateMVVNumeroMVV(String codice, String messaggio, String numero_mvv, String marca_temporale, int id_mvv, String stato, String tipoInvio) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();

        String[][] tipoval = new String[1][6];
        String[][] val = new String[1][6];

        tipo.add("updateInjection");
        String str = "UPDATE mvv_testata SET marcatemporale" + tipoInvio + "=?,codice_messaggio" + tipoInvio + "=?,messaggio" + tipoInvio + "=?,numeromvv" + tipoInvio + "=?,stato_invio" + tipoInvio + "=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(6);
        //string
        tipoval[0][0] = "string";
        val[0][0] = marca_temporale;
        //string
        tipoval[0][1] = "string";
        val[0][1] = codice;
        //string
        tipoval[0][2] = "string";
        val[0][2] = messaggio;
        //string
        tipoval[0][3] = "string";
        val[0][3] = numero_mvv;
        //string
        tipoval[0][4] = "string";
        val[0][4] = stato;
        //int
        tipoval[0][5] = "int";
        val[0][5] = String.valueOf(id_mvv);

        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            ret = true;
        } else {
            Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }

    private boolean updateMVVStatoMvv(String codice, String messaggio, int id_mvv, String stato, String tipoInvio) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();

        String[][] tipoval = new String[1][4];
        String[][] val = new String[1][4];

        tipo.add("updateInjection");
        String str = "UPDATE mvv_testata SET codice_messaggio" + tipoInvio + "=?,messaggio" + tipoInvio + "=?,stato_invio" + tipoInvio + "=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(4);

        //string
        tipoval[0][0] = "string";
        val[0][0] = codice;
        //string
        tipoval[0][1] = "string";
        val[0][1] = messaggio;
        //string
        tipoval[0][2] = "string";
        val[0][2] = stato.toUpperCase();
        //int
        tipoval[0][3] = "int";
        val[0][3] = String.valueOf(id_mvv);

        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            ret = true;
        }
        return ret;
    }

    private boolean updateMVV_errore(String codice, String messaggio, int id_mvv, String codicesoggetto, String tipoInvio) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();

        String[][] tipoval = new String[1][3];
        String[][] val = new String[1][3];

        tipo.add("updateInjection");
        String str = "UPDATE mvv_testata SET codice_messaggio" + tipoInvio + "=?,messaggio" + tipoInvio + "=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(3);

        //string
        tipoval[0][0] = "string";
        val[0][0] = codice;
        //string
        tipoval[0][1] = "string";
        val[0][1] = codicesoggetto + " - " + messaggio;
        //int
        tipoval[0][2] = "int";
        val[0][2] = String.valueOf(id_mvv);

        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            ret = true;
        }
        return ret;
    }

    private boolean updateMVVSoggetti_Stato(String dest_statosoggetto, String ldest_satosoggetto, String lsped_statosoggetto, String acq_statosoggetto, String vend_statosoggetto, String trasp_statosoggetto, int id_mvv, String stato_mvv, String tipoInvio) throws JSONException {
        //dest,ldest,lsped,acq,vend,trasp
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();

        String[][] tipoval = new String[1][8];
        String[][] val = new String[1][8];

        tipo.add("updateInjection");
        String str = "UPDATE mvv_testata SET dest_statosoggetto=?,ldest_statosoggetto=?,lsped_statosoggetto=?,acq_statosoggetto=?,vend_statosoggetto=?,trasp_statosoggetto=?,stato_invio" + tipoInvio + "=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(8);

        //string
        tipoval[0][0] = "string";
        val[0][0] = dest_statosoggetto;
        //string
        tipoval[0][1] = "string";
        val[0][1] = ldest_satosoggetto;
        //string
        tipoval[0][2] = "string";
        val[0][2] = lsped_statosoggetto;

        //string
        tipoval[0][3] = "string";
        val[0][3] = acq_statosoggetto;
        //string
        tipoval[0][4] = "string";
        val[0][4] = vend_statosoggetto;
        //string
        tipoval[0][5] = "string";
        val[0][5] = trasp_statosoggetto;

        //string
        tipoval[0][6] = "string";
        val[0][6] = stato_mvv;
        //int
        tipoval[0][7] = "int";
        val[0][7] = String.valueOf(id_mvv);

        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            ret = true;
        }
        return ret;
    }

    private boolean insertInvioSogg(String codice, String id_mvv, String id_trasmissione, String codice_errore, String messaggio_errore, String tipoInvio) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();

        String[][] tipoval = new String[1][8];
        String[][] val = new String[1][8];

        tipo.add("insert");
        String str = "INSERT INTO gen_t_inviisogg" + tipoInvio + " (codice_soggetto,id_trasmissione,id_mvv,azienda,sotto_az,icqrf,codice_errore,messaggio_errore) VALUES (?,?,?,?,?,?,?,?) ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(8);

        //string
        tipoval[0][0] = "string";
        val[0][0] = codice;
        //string
        tipoval[0][1] = "string";
        val[0][1] = id_trasmissione;
        //int
        tipoval[0][2] = "int";
        val[0][2] = id_mvv;
        //string
        tipoval[0][3] = "string";
        val[0][3] = FXMLDocumentController.GLOBAL_AZIENDA;
        //string
        tipoval[0][4] = "string";
        val[0][4] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
        //string
        tipoval[0][5] = "string";
        val[0][5] = FXMLDocumentController.GLOBAL_ICQRF;
        //string
        tipoval[0][6] = "string";
        val[0][6] = codice_errore;
        //string
        tipoval[0][7] = "string";
        val[0][7] = messaggio_errore;

        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            ret = true;
        }
        return ret;
    }

    private boolean controlloSoggIfExistTableInvii(String codiceSogg, String tipoInvio, String operazione) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();

        tipo.add("select");
        String str = "SELECT id_trasmissione,id,id_mvv FROM gen_t_inviisogg" + tipoInvio + " WHERE codice_soggetto='" + codiceSogg + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND operazione='"+operazione+"' ";
        strSQL.add(str);
        last_ID.add(false);

        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                ret = true;
            }
        } else {
            Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }

}
