package vin.mvv;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableMVVSpeditore;
import vin.controller.FXMLDocumentController;

public class MVV_SpeditoreController implements Initializable {

    @FXML
    private StackPane stack_file;

    @FXML
    private TableView<ColumnTableMVVSpeditore> table;

    /**
     * Backing list for the table; fillTable clears and refills it on each load.
     */
    ObservableList<ColumnTableMVVSpeditore> lista = FXCollections.observableArrayList();

    // Escapes a value for use inside a single-quoted SQL string literal.
    private static String sqlLiteral(String value) {
        // Backslashes are doubled first so the backslashes added by doubling quotes are not
        // escaped again. Example: a\'b becomes a\\''b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // Loads the MVV headers of the current company into the table, filtered by transport date range and real send status.
    private void fillTable(String dadata, String adata, String stato) throws JSONException {
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        tipo.add("select");
        // seed and seed_dest are wrapped in IFNULL so they arrive as "" rather than null.
        // dest_descr uses ragsoc for tipopers 'G', otherwise nome and cognome joined with '+'.
        String str = "SELECT IFNULL(seed_dest,'') AS seed_dest,IFNULL(seed,'') AS seed,id_oper,id,numeromvvreale,marcatemporalereale,codice_messaggioreale,messaggioreale,numeromvvtest,marcatemporaletest,codice_messaggiotest,messaggiotest,flag_invio,dest_codice,dest_indirizzo,dest_cap,dest_provincia,dest_comune,dest_stato,dest_tipo,dest_tipopers,dest_icqrf,dest_nome,dest_cognome,dest_ragsoc,dest_cuaa,ldest_codice,ldest_indirizzo,ldest_cap,ldest_provincia,ldest_comune,ldest_stato,ldest_tipo,ldest_tipopers,ldest_icqrf,ldest_nome,ldest_cognome,ldest_ragsoc,ldest_cuaa, " +
                "lsped_codice,lsped_indirizzo,lsped_cap,lsped_provincia,lsped_comune,lsped_stato,lsped_tipo,lsped_tipopers,lsped_icqrf,lsped_nome,lsped_cognome,lsped_ragsoc,lsped_cuaa, " +
                "acq_codice,acq_indirizzo,acq_cap,acq_provincia,acq_comune,acq_stato,acq_tipo,acq_tipopers,acq_icqrf,acq_nome,acq_cognome,acq_ragsoc,acq_cuaa, " +
                "vend_codice,vend_indirizzo,vend_cap,vend_provincia,vend_comune,vend_stato,vend_tipo,vend_tipopers,vend_icqrf,vend_nome,vend_cognome,vend_ragsoc,vend_cuaa, " +
                "trasp_codice,trasp_indirizzo,trasp_cap,trasp_provincia,trasp_comune,trasp_stato,trasp_tipo,trasp_tipopers,trasp_icqrf,trasp_nome,trasp_cognome,trasp_ragsoc,trasp_cuaa," +
                "vend_statosoggetto,trasp_statosoggetto,acq_statosoggetto,dest_statosoggetto,ldest_statosoggetto,lsped_statosoggetto," +
                "stato_inviotest,stato_invioreale,id_mvv,tipo_operazione,data_trasporto,flag_33,flag_29,rimorchio_targa, mezzo_targa,tipologia_mezzo," +
                "cond_nome,cond_cognome,causale_trasporto,altre_info,note_altreinfo,note_ulteriori,dest_email,cond_email,cell_trasportatore,prefisso_cell_trasportatore,lingua_cert,stato_cert,flag_ue,tipo_cert," +
                "IF(dest_tipopers='G',dest_ragsoc,dest_nome+' '+ dest_cognome) AS dest_descr,flag_inviopec,data_mvvcartaceo,numero_mvvcartaceo,numero_identificativolocaledraft " +
                "FROM mvv_testata WHERE azienda='" + sqlLiteral(String.valueOf(FXMLDocumentController.GLOBAL_AZIENDA)) + "' AND sotto_az='" + sqlLiteral(String.valueOf(FXMLDocumentController.GLOBAL_SOTTOAZZ)) + "' AND icqrf='" + sqlLiteral(String.valueOf(FXMLDocumentController.GLOBAL_ICQRF)) + "'  ";

        // The date filter applies only when both bounds are given; a single bound is ignored. Both
        // ends are inclusive and compared as strings, so the values must use the same sortable
        // format as data_trasporto.
        if (!dadata.equals("") && !adata.equals("")) {
            str = str + " AND (data_trasporto>='" + sqlLiteral(dadata) + "' AND data_trasporto<='" + sqlLiteral(adata) + "') ";
        }
        if (!stato.equals("")) {
            // The status is upper-cased before comparison, so a caller may pass it in any case.
            str = str + " AND stato_invioreale='" + sqlLiteral(stato.toUpperCase()) + "' ";
        } else {
            // With no status chosen, only rows not yet really sent are listed: empty, NON PRONTO
            // or PRONTO. A NULL stato_invioreale matches none of these and is excluded.
            str = str + " AND (stato_invioreale='' OR stato_invioreale='NON PRONTO' OR stato_invioreale='PRONTO') ";
        }
        strSQL.add(str);
        last_ID.add(false);
        // Builds one request with parallel lists: tipo, strSQL and last_ID must stay the same
        // length and in the same order, one entry per statement.
        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
        // The result is a JSON array string, or text containing "#ERR:" on failure.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        // The list is cleared before the error check, so a failed request leaves the table empty
        // rather than showing stale rows.
        lista.clear();
        // On a server error nothing is reported here; the table just shows no rows.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // replace("null", "") removes the substring anywhere, not just a JSON null: a
                    // stored text containing "null" (for example inside a message or a note) loses
                    // those four letters too.
                    String marcatemporaletest = rec.get("marcatemporaletest").toString().replace("null", "");
                    String numeromvvtest = rec.get("numeromvvtest").toString().replace("null", "");
                    String codice_messaggiotest = rec.get("codice_messaggiotest").toString().replace("null", "");
                    String messaggiotest = rec.get("messaggiotest").toString().replace("null", "");
                    String stato_inviotest = rec.get("stato_inviotest").toString().replace("null", "");
                    String stato_invioreale = rec.get("stato_invioreale").toString().replace("null", "");
                    String dest_descr = rec.get("dest_descr").toString().replace("null", "");
                    String numeromvvreale = rec.get("numeromvvreale").toString().replace("null", "");
                    String codice_messaggioreale = rec.get("codice_messaggioreale").toString().replace("null", "");
                    String messaggioreale = rec.get("messaggioreale").toString().replace("null", "");
                    String marcatemporalereale = rec.get("marcatemporalereale").toString().replace("null", "");
                    String flag_invio = rec.get("flag_invio").toString().replace("null", "");
                    String dest_codice = rec.get("dest_codice").toString().replace("null", "");
                    String dest_indirizzo = rec.get("dest_indirizzo").toString().replace("null", "");
                    String dest_cap = rec.get("dest_cap").toString().replace("null", "");
                    String dest_provincia = rec.get("dest_provincia").toString().replace("null", "");
                    String dest_comune = rec.get("dest_comune").toString().replace("null", "");
                    String dest_stato = rec.get("dest_stato").toString().replace("null", "");
                    String dest_tipo = rec.get("dest_tipo").toString().replace("null", "");
                    String dest_tipopers = rec.get("dest_tipopers").toString().replace("null", "");
                    String dest_nome = rec.get("dest_nome").toString().replace("null", "");
                    String dest_cognome = rec.get("dest_cognome").toString().replace("null", "");
                    String dest_ragsoc = rec.get("dest_ragsoc").toString().replace("null", "");
                    String dest_cuaa = rec.get("dest_cuaa").toString().replace("null", "");
                    String ldest_codice = rec.get("ldest_codice").toString().replace("null", "");
                    String ldest_indirizzo = rec.get("ldest_indirizzo").toString().replace("null", "");
                    String ldest_cap = rec.get("ldest_cap").toString().replace("null", "");
                    String ldest_provincia = rec.get("ldest_provincia").toString().replace("null", "");
                    String ldest_comune = rec.get("ldest_comune").toString().replace("null", "");
                    String ldest_stato = rec.get("ldest_stato").toString().replace("null", "");
                    String ldest_tipo = rec.get("ldest_tipo").toString().replace("null", "");
                    String ldest_tipopers = rec.get("ldest_tipopers").toString().replace("null", "");
                    String ldest_icqrf = rec.get("ldest_icqrf").toString().replace("null", "");
                    String ldest_nome = rec.get("ldest_nome").toString().replace("null", "");
                    String ldest_cognome = rec.get("ldest_cognome").toString().replace("null", "");
                    String ldest_ragsoc = rec.get("ldest_ragsoc").toString().replace("null", "");
                    String ldest_cuaa = rec.get("ldest_cuaa").toString().replace("null", "");
                    String lsped_codice = rec.get("lsped_codice").toString().replace("null", "");
                    String lsped_indirizzo = rec.get("lsped_indirizzo").toString().replace("null", "");
                    String lsped_cap = rec.get("lsped_cap").toString().replace("null", "");
                    String lsped_provincia = rec.get("lsped_provincia").toString().replace("null", "");
                    String lsped_comune = rec.get("lsped_comune").toString().replace("null", "");
                    String lsped_stato = rec.get("lsped_stato").toString().replace("null", "");
                    String lsped_tipo = rec.get("lsped_tipo").toString().replace("null", "");
                    String lsped_tipopers = rec.get("lsped_tipopers").toString().replace("null", "");
                    String lsped_nome = rec.get("lsped_nome").toString().replace("null", "");
                    String lsped_cognome = rec.get("lsped_cognome").toString().replace("null", "");
                    String lsped_ragsoc = rec.get("lsped_ragsoc").toString().replace("null", "");
                    String lsped_cuaa = rec.get("lsped_cuaa").toString().replace("null", "");
                    String acq_codice = rec.get("acq_codice").toString().replace("null", "");
                    String acq_indirizzo = rec.get("acq_indirizzo").toString().replace("null", "");
                    String acq_cap = rec.get("acq_cap").toString().replace("null", "");
                    String acq_provincia = rec.get("acq_provincia").toString().replace("null", "");
                    String acq_comune = rec.get("acq_comune").toString().replace("null", "");
                    String acq_stato = rec.get("acq_stato").toString().replace("null", "");
                    String acq_tipo = rec.get("acq_tipo").toString().replace("null", "");
                    String acq_tipopers = rec.get("acq_tipopers").toString().replace("null", "");
                    String acq_nome = rec.get("acq_nome").toString().replace("null", "");
                    String acq_cognome = rec.get("acq_cognome").toString().replace("null", "");
                    String acq_ragsoc = rec.get("acq_ragsoc").toString().replace("null", "");
                    String acq_cuaa = rec.get("acq_cuaa").toString().replace("null", "");
                    String vend_codice = rec.get("vend_codice").toString().replace("null", "");
                    String vend_indirizzo = rec.get("vend_indirizzo").toString().replace("null", "");
                    String vend_cap = rec.get("vend_cap").toString().replace("null", "");
                    String vend_provincia = rec.get("vend_provincia").toString().replace("null", "");
                    String vend_comune = rec.get("vend_comune").toString().replace("null", "");
                    String vend_stato = rec.get("vend_stato").toString().replace("null", "");
                    String vend_tipo = rec.get("vend_tipo").toString().replace("null", "");
                    String vend_tipopers = rec.get("vend_tipopers").toString().replace("null", "");
                    String vend_nome = rec.get("vend_nome").toString().replace("null", "");
                    String vend_cognome = rec.get("vend_cognome").toString().replace("null", "");
                    String vend_ragsoc = rec.get("vend_ragsoc").toString().replace("null", "");
                    String vend_cuaa = rec.get("vend_cuaa").toString().replace("null", "");
                    String trasp_codice = rec.get("trasp_codice").toString().replace("null", "");
                    String trasp_indirizzo = rec.get("trasp_indirizzo").toString().replace("null", "");
                    String trasp_cap = rec.get("trasp_cap").toString().replace("null", "");
                    String trasp_provincia = rec.get("trasp_provincia").toString().replace("null", "");
                    String trasp_comune = rec.get("trasp_comune").toString().replace("null", "");
                    String trasp_stato = rec.get("trasp_stato").toString().replace("null", "");
                    String trasp_tipo = rec.get("trasp_tipo").toString().replace("null", "");
                    String trasp_tipopers = rec.get("trasp_tipopers").toString().replace("null", "");
                    String trasp_nome = rec.get("trasp_nome").toString().replace("null", "");
                    String trasp_cognome = rec.get("trasp_cognome").toString().replace("null", "");
                    String trasp_ragsoc = rec.get("trasp_ragsoc").toString().replace("null", "");
                    String trasp_cuaa = rec.get("trasp_cuaa").toString().replace("null", "");
                    String trasp_statosoggetto = rec.get("trasp_statosoggetto").toString().replace("null", "");
                    String vend_statosoggetto = rec.get("vend_statosoggetto").toString().replace("null", "");
                    String acq_statosoggetto = rec.get("acq_statosoggetto").toString().replace("null", "");
                    String dest_statosoggetto = rec.get("dest_statosoggetto").toString().replace("null", "");
                    String ldest_statosoggetto = rec.get("ldest_statosoggetto").toString().replace("null", "");
                    String lsped_statosoggetto = rec.get("lsped_statosoggetto").toString().replace("null", "");
                    String idMVV = rec.get("id_mvv").toString().replace("null", "");
                    String tipo_operazione = rec.get("tipo_operazione").toString().replace("null", "");
                    String data_trasporto = rec.get("data_trasporto").toString().replace("null", "");
                    // Assumes data_trasporto has at least 16 chars in "yyyy-MM-dd HH:mm..."
                    // layout; minutes come from index 14-15, hours from 11-12 and the date from
                    // the first 10. A shorter or null value (null becomes "") throws
                    // StringIndexOutOfBoundsException, which the JSONException catch below does
                    // not handle, so the whole load aborts.
                    String min_trasp = data_trasporto.substring(14, 16);
                    String ora_trasp = data_trasporto.substring(11, 13);
                    String data_trasp = data_trasporto.substring(0, 10);
                    String id = rec.get("id").toString().replace("null", "");
                    // flag_33 and flag_29 must be numeric; a null column becomes "" and
                    // Integer.parseInt throws NumberFormatException, which escapes the per-row
                    // catch and stops filling the list partway.
                    int flag_33 = Integer.parseInt(rec.get("flag_33").toString().replace("null", ""));
                    int flag_29 = Integer.parseInt(rec.get("flag_29").toString().replace("null", ""));
                    String rimorchio_targa = rec.get("rimorchio_targa").toString().replace("null", "");
                    String targa_mezzo = rec.get("mezzo_targa").toString().replace("null", "");
                    String tipologia_mezzo = rec.get("tipologia_mezzo").toString().replace("null", "");
                    String cond_nome = rec.get("cond_nome").toString().replace("null", "");
                    String cond_cognome = rec.get("cond_cognome").toString().replace("null", "");
                    String causale_trasp = rec.get("causale_trasporto").toString().replace("null", "");
                    String altre_info = rec.get("altre_info").toString().replace("null", "");
                    String note_altreinfo = rec.get("note_altreinfo").toString().replace("null", "");
                    String note_ulteriori = rec.get("note_ulteriori").toString().replace("null", "");
                    String dest_email = rec.get("dest_email").toString().replace("null", "");
                    String cond_email = rec.get("cond_email").toString().replace("null", "");
                    String cell_trasportatore = rec.get("cell_trasportatore").toString().replace("null", "");
                    String prefisso_cell_trasportatore = rec.get("prefisso_cell_trasportatore").toString().replace("null", "");
                    String lingua_cert = rec.get("lingua_cert").toString().replace("null", "");
                    String stato_cert = rec.get("stato_cert").toString().replace("null", "");
                    String flag_ue = rec.get("flag_ue").toString().replace("null", "");
                    String flg_pec = rec.get("flag_inviopec").toString().replace("null", "");
                    String tipo_cert = rec.get("tipo_cert").toString().replace("null", "");
                    String seed = rec.get("seed").toString().replace("null", "");
                    String seed_dest = rec.get("seed_dest").toString().replace("null", "");
                    String numero_mvvcartaceo = rec.get("numero_mvvcartaceo").toString().replace("null", "");
                    String numero_identificativolocaledraft = rec.get("numero_identificativolocaledraft").toString().replace("null", "");
                    String data_mvvcartaceo = rec.get("data_mvvcartaceo").toString().replace("null", "");
                    // id_oper is not stripped of "null"; a null value reaches Integer.parseInt
                    // below as the text "null" and throws NumberFormatException.
                    String id_oper = rec.get("id_oper").toString();

                    boolean flg_invio = false;
                    if (flag_invio.equals("1")) {
                        flg_invio = true;
                    }
                    boolean flag_pec = false;
                    if (flg_pec.equals("1")) {
                        flag_pec = true;
                    }

                    // Argument order must match the constructor exactly; each party block is
                    // codice, cuaa, tipopers, nome, cognome, ragsoc, indirizzo, cap, provincia,
                    // comune, stato, tipo, icqrf, then a "true"/"false" string. Only the ldest
                    // block passes its own icqrf, and only the dest block passes "true".
                    // data_trasporto is passed whole and also split into date, minutes and hours.
                    ColumnTableMVVSpeditore list = new ColumnTableMVVSpeditore(Integer.parseInt(id),
                            flg_invio, tipo_operazione, data_trasporto,
                            dest_codice, dest_cuaa, dest_tipopers, dest_nome, dest_cognome, dest_ragsoc, dest_indirizzo, dest_cap, dest_provincia, dest_comune, dest_stato, dest_tipo, "", "true",
                            ldest_codice, ldest_cuaa, ldest_tipopers, ldest_nome, ldest_cognome, ldest_ragsoc, ldest_indirizzo, ldest_cap, ldest_provincia, ldest_comune, ldest_stato, ldest_tipo, ldest_icqrf, "false",
                            lsped_codice, lsped_cuaa, lsped_tipopers, lsped_nome, lsped_cognome, lsped_ragsoc, lsped_indirizzo, lsped_cap, lsped_provincia, lsped_comune, lsped_stato, lsped_tipo, "", "false",
                            vend_codice, vend_cuaa, vend_tipopers, vend_nome, vend_cognome, vend_ragsoc, vend_indirizzo, vend_cap, vend_provincia, vend_comune, vend_stato, vend_tipo, "", "false",
                            acq_codice, acq_cuaa, acq_tipopers, acq_nome, acq_cognome, acq_ragsoc, acq_indirizzo, acq_cap, acq_provincia, acq_comune, acq_stato, acq_tipo, "", "false",
                            trasp_codice, trasp_cuaa, trasp_tipopers, trasp_nome, trasp_cognome, trasp_ragsoc, trasp_indirizzo, trasp_cap, trasp_provincia, trasp_comune, trasp_stato, trasp_tipo, "", "false",
                            numeromvvtest, stato_inviotest, codice_messaggiotest, messaggiotest,
                            dest_statosoggetto, ldest_statosoggetto, lsped_statosoggetto, vend_statosoggetto, acq_statosoggetto, trasp_statosoggetto, idMVV,
                            flag_33, flag_29, rimorchio_targa, targa_mezzo, tipologia_mezzo, cond_nome, cond_cognome,
                            causale_trasp, altre_info, note_altreinfo, data_trasp, min_trasp, ora_trasp, note_ulteriori,
                            dest_email, cond_email, cell_trasportatore, prefisso_cell_trasportatore, lingua_cert, stato_cert, flag_ue, tipo_cert,
                            marcatemporaletest, marcatemporalereale, numeromvvreale, codice_messaggioreale, stato_invioreale, messaggioreale, dest_descr, seed, seed_dest, flag_pec, data_mvvcartaceo, numero_mvvcartaceo, numero_identificativolocaledraft);
                    // Rows with a positive id_oper get the ussd column flag set; zero or negative
                    // leaves the constructor default.
                    if (Integer.parseInt(id_oper) > 0) {
                        list.setColumn_ussd(true);
                    }
                    lista.add(list);
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        }
        // refresh is needed because items already bound to the table may have changed in place.
        table.refresh();
    }

    /**
     * Shows the real send outcome message for the selected row. Does nothing when no row is
     * selected or the outcome code is empty.
     */
    @FXML
    private void btnActionEsito(ActionEvent event) {
        ColumnTableMVVSpeditore oper = table.getSelectionModel().getSelectedItem();
        if (oper != null) {
            final String codice_esito = oper.getColumn_codiceesitoreale();
            // An empty code means no real send outcome is stored yet, so no dialog is shown.
            if (!codice_esito.equals("")) {
                FXMLDocumentController.util.alertWindow(stack_file, oper.getColumn_messaggioreale(), "Codice: " + oper.getColumn_codiceesitoreale(), "INFORMATION");
            }
        }
    }

}
