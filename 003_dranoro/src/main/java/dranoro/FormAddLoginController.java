/*
 * Lets the user pick a company, sub-company, supplier and warehouse from lists fetched from a
 * server, type a description and an ICQRF code, and save them as one row of gen_t_icqrf_mxmag.
 * Each lookup is a text request to ip:port whose fields are joined by "#@"; any reply containing
 * "#ERR:" counts as an error. The calls must run in this order: FXML loading runs initialize,
 * which creates the lists and listeners; then setController supplies the host and address; then
 * setPopulateCombo fills the company combo. Picking a company loads its sub-companies, and picking
 * a sub-company loads suppliers and warehouses.
 */
package dranoro;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;

/**
 * FXML Controller class
 *
 */
public class FormAddLoginController implements Initializable {

    /**
     * Shared owner of the helpers used here: util, sk1Comm, jsonUtil and toast. It stays null
     * until setController runs, so no server call can be made before then.
     */
    FXMLDocumentController controller = null;

    @FXML
    TextField editText_descr;
    @FXML
    TextField editText_icqrf;
    //combo
    @FXML
    ComboBox cmbx_azienda;
    @FXML
    ComboBox cmbx_sottoaz;
    @FXML
    ComboBox cmbx_codcomm;
    @FXML
    ComboBox cmbx_magazzino;

    /**
     * Backing lists for the four combos. They are created once in initialize and reused; each
     * reload clears a list and then refills it.
     */
    ObservableList<CodiceDescrizione2> lista_cmbx_azienda = null;
    ObservableList<CodiceDescrizione> lista_cmbx_sottoaz = null;
    ObservableList<CodiceDescrizione> lista_cmbx_codcomm = null;
    ObservableList<CodiceDescrizione> lista_cmbx_magazzino = null;

    /**
     * Server address used by every request. It keeps these placeholder values until setController
     * replaces them.
     */
    String ip = "";
    int port = 0;

    /**
     * The company and sub-company chosen most recently, written by the combo listeners and read by
     * selectMagazzinoMexal. btnSalvaLogin uses locals of the same names taken from the current
     * selection.
     */
    String azienda = "";
    String sotto_az = "";

    public void setController(FXMLDocumentController controller, String ip, int port) {
        this.controller = controller;
        this.ip = ip;
        this.port = port;
    }

    /**
     * Asks the server for every database name and keeps only the names containing "_rp" as
     * companies. For example, "shop_rp" at index 4 becomes code "4" with description "SHOP". Codes
     * are positions in the full list, so they can skip numbers.
     */
    public void setPopulateCombo() {
        try {
            List<String> strSQL = new ArrayList<String>();
            List<String> tipoSQL = new ArrayList<String>();
            List<Boolean> lastID = new ArrayList<Boolean>();
            // One flag per statement in strSQL; this single SELECT has no last inserted id to
            // return.
            lastID.add(false);

            strSQL.add("SHOW DATABASES");
            tipoSQL.add("select");
            String strJson = controller.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = controller.sk1Comm.ServerEsecuteRequest(ip, port, "dbInteraction#@" + strJson);
            // A reply containing "#ERR:" is shown as is in an error alert, and the combo is left
            // unfilled.
            if (!data_select.contains("#ERR:")) {
                // dati operazione primari
                JSONArray arrayJson = controller.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    // A bad record shows an alert and is skipped, and the loop goes on with the
                    // next one.
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String val = rec.getString("database");
                        if (val.contains("_rp")) {
                            lista_cmbx_azienda.add(new CodiceDescrizione2(i + "", val.replace("_rp", "").toUpperCase()));
                        }
                    } catch (JSONException ex) {
                        controller.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }

                //popolamento
                cmbx_azienda.setItems(lista_cmbx_azienda);
            } else {
                controller.util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
            }
        } catch (JSONException ex) {
            controller.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Loads the sub-companies of the named company, using the uppercased description from the
     * company combo. An empty reply "[]" still gives one selectable entry, code "1" with
     * description ".", so a sub-company can always be chosen and the dependent lookups can run.
     */
    private void selectSottoAzienda(String azienda) {
        try {
            //cerco nel db mexal la sotto_azienda a partire dall'azienda
            String data_select = controller.sk1Comm.ServerEsecuteRequest(ip, port, "mxGetSottoAzie#@" + azienda);
            if (!data_select.contains("#ERR:")) {
                if (!data_select.equals("[]")) {
                    // dati operazione primari
                    JSONArray arrayJson = controller.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            lista_cmbx_sottoaz.add(new CodiceDescrizione(rec.getInt("id_sottoaz") + "", rec.getString("descr_sottoaz")));
                        } catch (JSONException ex) {
                            controller.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                } else {
                    // Placeholder entry used when the server returns no sub-company.
                    lista_cmbx_sottoaz.add(new CodiceDescrizione("1", "."));
                }
                //popolamento
                cmbx_sottoaz.setItems(lista_cmbx_sottoaz);
            } else {
                controller.util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
            }
        } catch (Exception ex) {
            controller.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Lists the warehouses for the azienda and sotto_az fields, so the sub-company listener must
     * set sotto_az before calling this. Each numeric code goes through padLeftZeros with width 3
     * before being stored. A reply containing "#ERR:" leaves the combo as it was, and a bad record
     * ends the loop with a JSONException that the caller catches.
     */
    private void selectMagazzinoMexal() throws JSONException {
        String data_select = controller.sk1Comm.ServerEsecuteRequest(ip, port, "mxSelectMag#@" + azienda + "#@" + sotto_az);
        if (!data_select.contains("#ERR:")) {
            // dati operazione primari
            JSONArray arrayJson = controller.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_cmbx_magazzino.add(new CodiceDescrizione(controller.util.padLeftZeros(String.valueOf(rec.getInt("codice")), 3), rec.getString("descrizione")));
            }
            //popolamento
            cmbx_magazzino.setItems(lista_cmbx_magazzino);
        }
    }
    ContextMenu usernameValidator = null;

    /**
     * Asks for records of type "F" in the given company and sub-company. The filter is sent as
     * {"testata":[{"text":""}],"corpo":[{"tipo":"F"}]}, followed by the company and the
     * sub-company code.
     */
    private void selectFornitoreMexal(String azienda, String sotto_az) throws JSONException {
        JSONObject objTestata = new JSONObject();
        objTestata.put("text", "");
        JSONArray arrayTestata = new JSONArray();
        arrayTestata.put(objTestata);

        JSONObject objCorpo = new JSONObject();
        objCorpo.put("tipo", "F");
        JSONArray arrayCorpo = new JSONArray();
        arrayCorpo.put(objCorpo);

        JSONObject mainObj = new JSONObject();
        mainObj.put("testata", arrayTestata);
        mainObj.put("corpo", arrayCorpo);

        String data_select = controller.sk1Comm.ServerEsecuteRequest(ip, port, "mxSelectCli#@" + mainObj.toString() + "#@" + azienda + "#@" + sotto_az);
        if (!data_select.contains("#ERR:")) {
            // dati operazione primari
            JSONArray arrayJson = controller.jsonUtil.strJsonToJSONArray(data_select);
            // A null first item gives the combo an empty choice. btnSalvaLogin turns a null
            // selection into an empty cod_comm, and that field is not checked before saving.
            lista_cmbx_codcomm.add(null);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_cmbx_codcomm.add(new CodiceDescrizione(rec.getString("codice") + "", rec.getString("descrizione")));
                } catch (JSONException ex) {
                    controller.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
            //popolamento
            cmbx_codcomm.setItems(lista_cmbx_codcomm);
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            lista_cmbx_azienda = FXCollections.observableArrayList();
            lista_cmbx_sottoaz = FXCollections.observableArrayList();
            lista_cmbx_codcomm = FXCollections.observableArrayList();
            lista_cmbx_magazzino = FXCollections.observableArrayList();

            // Choosing a company clears the sub-company list before reloading it. That clear
            // resets the sub-company value, and the sub-company listener then empties the supplier
            // and warehouse lists.
            cmbx_azienda.valueProperty().addListener(new ChangeListener<CodiceDescrizione2>() {
                @Override
                public void changed(ObservableValue<? extends CodiceDescrizione2> observable, CodiceDescrizione2 oldValue, CodiceDescrizione2 newValue) {
                    lista_cmbx_sottoaz.clear();
                    azienda = newValue.getDescrizione();
                    selectSottoAzienda(newValue.getDescrizione());
                }
            });

            // Records the chosen sub-company code and reloads the suppliers and then the
            // warehouses for the azienda field. Errors from either lookup are only logged.
            cmbx_sottoaz.valueProperty().addListener(new ChangeListener<CodiceDescrizione>() {
                @Override
                public void changed(ObservableValue<? extends CodiceDescrizione> observable, CodiceDescrizione oldValue, CodiceDescrizione newValue) {
                    try {
                        lista_cmbx_codcomm.clear();
                        lista_cmbx_magazzino.clear();
                        // newValue is null when lista_cmbx_sottoaz is cleared by the company
                        // listener; the dependent lists then stay empty until a new pick.
                        if (newValue == null) {
                            return;
                        }
                        sotto_az = newValue.getCodice();
                        selectFornitoreMexal(azienda, newValue.getCodice());

                        //popola magazzino
                        selectMagazzinoMexal();
                    } catch (JSONException ex) {
                        Logger.getLogger(FormAddLoginController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        } catch (Exception ex) {
            Logger.getLogger(FormAddLoginController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Checks the five required inputs: description, company, sub-company, warehouse and ICQRF.
     * Each empty input gets the error style and each filled one gets the default style, and i
     * counts the failures. The insert runs only when i is 0. Every branch requests focus, so the
     * ICQRF field always ends up focused.
     */
    @FXML
    private void btnSalvaLogin(ActionEvent event) throws IOException {
        String descrizione = editText_descr.getText().trim();
        CodiceDescrizione2 obj = (CodiceDescrizione2) cmbx_azienda.getSelectionModel().getSelectedItem();
        String azienda = "";
        if (obj != null) {
            azienda = obj.getDescrizione().toUpperCase();
        }

        CodiceDescrizione objs = (CodiceDescrizione) cmbx_sottoaz.getSelectionModel().getSelectedItem();
        String sotto_az = "";
        if (objs != null) {
            sotto_az = objs.getCodice();
        }

        CodiceDescrizione objc = (CodiceDescrizione) cmbx_codcomm.getSelectionModel().getSelectedItem();
        String cod_comm = "";
        if (objc != null) {
            cod_comm = objc.getCodice();
        }
        
        CodiceDescrizione objm = (CodiceDescrizione) cmbx_magazzino.getSelectionModel().getSelectedItem();
        String magazzino = "";
        if (objm != null) {
            magazzino = objm.getCodice();
        }

        // The ICQRF code is trimmed and uppercased before it is checked and saved.
        String icqrf = editText_icqrf.getText().trim().toUpperCase();
        int i = 0;

        if (descrizione.equals("")) {
            editText_descr.getStyleClass().remove("edittext_default");
            editText_descr.getStyleClass().add("edittext_default_error");
            editText_descr.requestFocus();
            i++;
        } else {
            editText_descr.getStyleClass().remove("edittext_default_error");
            editText_descr.getStyleClass().add("edittext_default");
            editText_descr.requestFocus();
        }
        if (azienda.equals("")) {
            cmbx_azienda.getStyleClass().remove("edittext_default");
            cmbx_azienda.getStyleClass().add("edittext_default_error");
            cmbx_azienda.requestFocus();
            i++;
        } else {
            cmbx_azienda.getStyleClass().remove("edittext_default_error");
            cmbx_azienda.getStyleClass().add("edittext_default");
            cmbx_azienda.requestFocus();
        }
        if (sotto_az.equals("")) {
            cmbx_sottoaz.getStyleClass().remove("edittext_default");
            cmbx_sottoaz.getStyleClass().add("edittext_default_error");
            cmbx_sottoaz.requestFocus();
            i++;
        } else {
            cmbx_sottoaz.getStyleClass().remove("edittext_default_error");
            cmbx_sottoaz.getStyleClass().add("edittext_default");
            cmbx_sottoaz.requestFocus();
        }
        if (magazzino.equals("")) {
            cmbx_magazzino.getStyleClass().remove("edittext_default");
            cmbx_magazzino.getStyleClass().add("edittext_default_error");
            cmbx_magazzino.requestFocus();
            i++;
        } else {
            cmbx_magazzino.getStyleClass().remove("edittext_default_error");
            cmbx_magazzino.getStyleClass().add("edittext_default");
            cmbx_magazzino.requestFocus();
        }
        if (icqrf.equals("")) {
            editText_icqrf.getStyleClass().remove("edittext_default");
            editText_icqrf.getStyleClass().add("edittext_default_error");
            editText_icqrf.requestFocus();
            i++;
        } else {
            editText_icqrf.getStyleClass().remove("edittext_default_error");
            editText_icqrf.getStyleClass().add("edittext_default");
            editText_icqrf.requestFocus();
        }

        if (i == 0) {
            insertRecordIntoDB(azienda, sotto_az, icqrf, cod_comm, descrizione, magazzino);
        }
    }

    /**
     * Sends one parameterised INSERT with six values in the same order as the column list. The
     * sixth value, the warehouse code, is typed "int" and the others "string". On success it shows
     * a toast and closes the window that holds the form; on a "#ERR:" reply it shows the reply and
     * leaves the form open.
     */
    private void insertRecordIntoDB(String azienda, String sotto_az, String icqrf, String cod_comm, String descrizione, String mx_nmag) {
        try {
            List<String> strSQL = new ArrayList<String>();
            List<String> tipoSQL = new ArrayList<String>();
            List<Boolean> lastID = new ArrayList<Boolean>();
            String[][] tipo_ins = new String[1][6];
            String[][] val_ins = new String[1][6];
            List<Integer> lenIntegers = new ArrayList<Integer>();

            lastID.add(false);

            strSQL.add("INSERT INTO gen_t_icqrf_mxmag (azienda,sotto_az,icqrf,cod_committente,descrizione,mx_nmag) VALUES (?,?,?,?,?,?)");
            tipoSQL.add("insert");
            // Number of parameters in the statement above; it must match the six entries in each
            // row of tipo_ins and val_ins.
            lenIntegers.add(6);

            tipo_ins[0][0] = "string";
            tipo_ins[0][1] = "string";
            tipo_ins[0][2] = "string";
            tipo_ins[0][3] = "string";
            tipo_ins[0][4] = "string";
            tipo_ins[0][5] = "int";

            val_ins[0][0] = azienda;
            val_ins[0][1] = sotto_az;
            val_ins[0][2] = icqrf;
            val_ins[0][3] = cod_comm;
            val_ins[0][4] = descrizione;
            val_ins[0][5] = mx_nmag;

            String strJson = controller.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, val_ins, lastID, lenIntegers);
            String data_select = controller.sk1Comm.ServerEsecuteRequest(ip, port, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                controller.toast.startToast("Salvataggio avvenuto con successo.", "SUCCESSO", "SUCCESSO");
                Stage st = (Stage) cmbx_azienda.getScene().getWindow();
                st.close();
            } else {
                controller.util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
            }
        } catch (JSONException ex) {
            controller.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
}
