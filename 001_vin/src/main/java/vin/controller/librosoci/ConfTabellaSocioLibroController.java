/*
 * Edits one member's book entry in f_socio_libro: page, volume, registration number and resolution
 * date. btnCercaSocio picks a code in a modal search window, then controlloSePresenteTestata looks
 * for the member in f_ana_fornitore. When the member is found, fillCampiLibro loads any existing
 * book row into the form. The fields exist and id carry the result of that lookup to btnSalva,
 * which updates when id is set, inserts when it is empty and refuses to save when exist is false.
 * Every query goes to the server as JSON prefixed with "dbInteraction#@".
 */
package vin.controller.librosoci;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.controller.FXMLDocumentController;
import vin.controller.SearchClientiController;

public class ConfTabellaSocioLibroController implements Initializable {

    @FXML
    private StackPane stack;
    @FXML
    private TextField editText_conferente;
    @FXML
    private Label label_descrizione;
    @FXML
    private TextField editText_numeropagina;
    @FXML
    private TextField editText_numerovolume;
    @FXML
    private TextField editText_iscrizione;
    @FXML
    private DatePicker dtp_datadelibera;

    @FXML
    void btnCercaSocio(ActionEvent event) throws IOException, FileNotFoundException, URISyntaxException, JSONException {
        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller = loader.getController();
        // The search is filled with the current company and sub-company and the code "F".
        controller.setFillNormal(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "F");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);

        stage.showAndWait();

        String codice = controller.getCodice();
        String descrizione = controller.getDescrizione();
        // The lookup runs before the code and description are shown, so the book fields and the
        // exist/id state match the newly chosen member.
        if (!codice.equals("")) {
            controlloSePresenteTestata(codice);
            editText_conferente.setText(codice);
            label_descrizione.setText(descrizione);
        }

    }

    /**
     * exist becomes true only when a f_ana_fornitore row is found. id holds the f_socio_libro row
     * id, or stays empty when no book row exists, and this choice decides between update and
     * insert. id_socio is only passed to the success toast.
     */
    boolean exist = false;
    String id = "";
    String id_socio = "";

    public void controlloSePresenteTestata(String cod_forn) throws JSONException {
        // clear the state left by a previously selected socio
        exist = false;
        id = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<String> when = new ArrayList();
        // A single select statement needs one lastID flag, set to false.
        List<Boolean> lastID = new ArrayList();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT id,autofattura,entrokm,cod_forn,tipo_fornitore_f1,cod_fiscdest_f1,piva_dest_f1,cognomeragsoc_dest_f1,nomedest_f1,cognomerapr_f2,nomerapr_f2,codfiscrapr_f2,mfrapr_f2,comunenascitarapr_f2,provincianascitarapr_f2,datanascitarapr_f2,codfiscdest_f2,pivadest_f2,cognomeragsocdest_f2,nomedest_f2,mf,tipo_allegato,istat_comunenascita FROM f_ana_fornitore WHERE cod_forn='" + sqlLiteral(cod_forn) + "' AND azienda='" + sqlLiteral(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND sotto_az='" + sqlLiteral(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND icqrf='" + sqlLiteral(FXMLDocumentController.GLOBAL_ICQRF) + "' ");
        // Reads use mode "OFF" with no typed value arrays. btnSalva uses "ON" with value arrays
        // for its write.
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // A reply containing "#ERR:" is shown as an error; any other reply is parsed as a JSON
        // array of rows.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                // Each matching row sets exist and calls fillCampiLibro. With several rows the
                // book query runs once per row, and the last run sets the fields.
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String id_fornitore = rec.get("id").toString();
                    String tipo_allegato = rec.getString("tipo_allegato");
                    String mf = rec.getString("mf");
                    // Any occurrence of the text "null" is removed from the string, so a value
                    // read as "null" becomes empty.
                    String istat_comunenascita = rec.getString("istat_comunenascita").replace("null", "");
                    String tipo_fornitore_f1 = rec.getString("tipo_fornitore_f1").replace("null", "");
                    String cod_fiscdest_f1 = rec.getString("cod_fiscdest_f1").replace("null", "");
                    String piva_dest_f1 = rec.getString("piva_dest_f1").replace("null", "");
                    String cognomeragsoc_dest_f1 = rec.getString("cognomeragsoc_dest_f1").replace("null", "");
                    String nomedest_f1 = rec.getString("nomedest_f1").replace("null", "");

                    String cognomerapr_f2 = rec.getString("cognomerapr_f2").replace("null", "");
                    String nomerapr_f2 = rec.getString("nomerapr_f2").replace("null", "");
                    String codfiscrapr_f2 = rec.getString("codfiscrapr_f2").replace("null", "");
                    String mfrapr_f2 = rec.getString("mfrapr_f2").replace("null", "");
                    String comunenascitarapr_f2 = rec.getString("comunenascitarapr_f2").replace("null", "");
                    String provincianascitarapr_f2 = rec.getString("provincianascitarapr_f2").replace("null", "");
                    String datanascitarapr_f2 = rec.getString("datanascitarapr_f2").replace("null", "");
                    String codfiscdest_f2 = rec.getString("codfiscdest_f2").replace("null", "");
                    String pivadest_f2 = rec.getString("pivadest_f2").replace("null", "");
                    String cognomeragsocdest_f2 = rec.getString("cognomeragsocdest_f2").replace("null", "");
                    String nomedest_f2 = rec.getString("nomedest_f2").replace("null", "");
                    String entrokm = rec.getString("entrokm").replace("null", "").replace("null", "");
                    String autofattura = rec.getString("autofattura").replace("null", "");
                    exist = true;
                    fillCampiLibro(cod_forn);
                }
            } else {
                // With no f_ana_fornitore row the book fields are cleared and exist stays false,
                // so btnSalva will show an error.
                resetta();
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Loads the f_socio_libro row for the member and company keys into the form. It stores the row
     * id in id, which makes btnSalva choose an update.
     */
    public void fillCampiLibro(String codice_forn) throws JSONException {
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<String> when = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT id,n_pagina,n_volume,n_iscrizione,data_delibera FROM f_socio_libro WHERE codice_socio='" + sqlLiteral(codice_forn) + "'  AND azienda='" + sqlLiteral(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND sotto_az='" + sqlLiteral(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND icqrf='" + sqlLiteral(FXMLDocumentController.GLOBAL_ICQRF) + "' ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String n_pagina = rec.get("n_pagina").toString();
                    String n_volume = rec.get("n_volume").toString();
                    String n_iscrizione = rec.get("n_iscrizione").toString();
                    // A null resolution date becomes empty, and the date picker is then left
                    // unchanged.
                    String data_delibera = rec.get("data_delibera").toString().replace("null", "");
                    id = rec.get("id").toString();
                    editText_numeropagina.setText(n_pagina);
                    editText_numerovolume.setText(n_volume);
                    editText_iscrizione.setText(n_iscrizione);
                    if (!data_delibera.equals("")) {
                        // LocalDate.parse needs ISO form (year-month-day); any other text throws
                        // DateTimeParseException.
                        dtp_datadelibera.setValue(LocalDate.parse(data_delibera));
                    }
                }
            } else {
                // With no book row the fields are cleared and id stays empty, so the next save
                // inserts a new row.
                resetta();
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Same escaping as in the print controller: backslashes and single quotes are doubled for a
     * quoted SQL literal.
     */
    private static String sqlLiteral(Object value) {
        String s = String.valueOf(value);
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Clears only the book fields; the member code and description are cleared by the caller when
     * needed.
     */
    private void resetta() {
        editText_numeropagina.setText("");
        editText_numerovolume.setText("");
        editText_iscrizione.setText("");
        dtp_datadelibera.setValue(null);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    @FXML
    private void btnSalva(ActionEvent event) throws JSONException {

        // All text fields are trimmed; an empty date picker gives an empty data_delibera.
        String codice_socio = editText_conferente.getText().trim();
        String n_pagina = editText_numeropagina.getText().trim();
        String n_volume = editText_numerovolume.getText().trim();
        String n_iscrizione = editText_iscrizione.getText().trim();
        String data_delibera = "";
        LocalDate dtps = dtp_datadelibera.getValue();
        if (dtps != null) {
            data_delibera = dtps.toString();
        }

        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String[][] tipo_ins = null;
        String[][] valore = null;
        int iterator = 0;
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();

        // Saving is allowed only after a lookup has found the member in f_ana_fornitore.
        if (exist) {
            if (!id.equals("")) {
                // The sqlUtil call fills its shared lists, and they are copied right after it,
                // before any other sqlUtil call can change them.
                FXMLDocumentController.sqlUtil.update_f_socio_libro(id, n_pagina, n_volume, n_iscrizione, data_delibera);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                // The single statement is stored at key 0 of ipos and alores. The value types and
                // values are kept per statement index, matching the order of strSQL.
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;                
            } else {
                // With no book row yet, a new one is inserted under the current company,
                // sub-company and ICQRF keys.
                FXMLDocumentController.sqlUtil.insert_f_socio_libro(codice_socio,n_pagina, n_volume,n_iscrizione,data_delibera, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

            // The maps keyed by statement index become the two-dimensional type and value arrays
            // that makeStringJsonDB expects in "ON" mode.
            tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // Here success is detected by "#OK" in the reply, not by the "#ERR:" test used for
            // reads.
            if (!data_select.contains("#OK")) {
                FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "error");
            } else {
                // After a successful save the form is cleared and exist and id are reset, so the
                // next save needs a new member lookup.
                editText_conferente.setText("");
                label_descrizione.setText("");
                resetta();
                FXMLDocumentController.toast.startToast("Operazione correttamente eseguia", id_socio, id);
                exist = false;
                id = "";
            }

        } else {
            FXMLDocumentController.util.alertWindow(stack, "Codificare prima il Socio in Tabella Socio", "ERRORE", "error");
        }
    }

}
