/*
 * Edits per-company option rows of the gen_ini table from a JavaFX admin screen. The refresh
 * button loads company names from gen_t_icqrf_mxmag; selecting one first inserts any of the 23
 * expected option codes that are missing, with defaults, then copies that company's rows into two
 * check boxes and 21 text fields. Saving writes every control back, updating rows that exist and
 * inserting the rest. Each database call is one statement in parallel lists, sent as
 * "dbInteraction#@" plus util.makeStringJsonDB's string, and fails when the reply contains
 * "#ERR:".
 */
package admin;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXListView;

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
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;

import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

/**
 * FXML Controller class
 *
 */
public class Admin_vinautoController implements Initializable {

    @FXML
    private StackPane stack;
    @FXML
    private Circle rounde_image;
    @FXML
    private JFXListView<String> listview_aziende;
    @FXML
    private JFXCheckBox chk_vinificazionecantinesociali;

    /**
     * Backing list of the company list view; btnRefreshAziendeAction refills it in place, and its
     * items are the upper-cased names that both the selection listener and btnsalvaAction pass on
     * as the gen_ini azienda value.
     */
    ObservableList<String> lista_aziende = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    /**
     * Each text field below shows and edits the valore of one gen_ini code for one wine colour
     * (rosso, bianco, rosato); fillField maps codes to fields when loading and btnsalvaAction maps
     * them back when saving, so a new field needs a case in both and a default in
     * settaParametriBase.
     */
    @FXML
    private TextField editText_percraspi_pigi_rosso;
    @FXML
    private TextField editText_percvinacce_pigi_rosso;
    @FXML
    private TextField editText_datapiu_svin_rosso;
    @FXML
    private TextField editText_percfecce_svin_rosso;
    @FXML
    private TextField editText_percvinacce_svin_rosso;
    @FXML
    private TextField editText_datapiu_sfec_rosso;
    @FXML
    private TextField editText_percfecce_sfec_rosso;
    @FXML
    private TextField editText_percraspi_pigi_bianco;
    @FXML
    private TextField editText_percvinacce_pigi_bianco;
    @FXML
    private TextField editText_datapiu_svin_bianco;
    @FXML
    private TextField editText_percfecce_svin_bianco;
    @FXML
    private TextField editText_percvinacce_svin_bianco;
    @FXML
    private TextField editText_datapiu_sfec_bianco;
    @FXML
    private TextField editText_percfecce_sfec_bianco;
    @FXML
    private TextField editText_percraspi_pigi_rosato;
    @FXML
    private TextField editText_percvinacce_pigi_rosato;
    @FXML
    private TextField editText_datapiu_svin_rosato;
    @FXML
    private TextField editText_percfecce_svin_rosato;
    @FXML
    private TextField editText_percvinacce_svin_rosato;
    @FXML
    private TextField editText_datapiu_sfec_rosato;
    @FXML
    private TextField editText_percfecce_sfec_rosato;

    @FXML
    private JFXCheckBox chk_vinificazioneccrearticolimexal;
    
    

    /**
     * Inserts one gen_ini row (codice, valore, azienda, and an empty sotto_az) as a parameterised
     * statement: tipo_ins declares all four bound values as strings and valore holds them in
     * column order, with lenghtBidimensionalArray giving that count of 4. It does not check for an
     * existing row, so callers run checkifExistOpzione first. An "#ERR:" reply is shown in an
     * error alert and not thrown, so the caller carries on.
     */
    private void insertOpzione(String azienda, String codice, String valores) throws JSONException {
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String str = "";

        String data_select = "";
        String[][] tipo_ins = new String[1][4];
        String[][] valore = new String[1][4];
        lastID.add(false);
        tipoSQL.add("insert");
        lenghtBidimensionalArray.add(4);
        strSQL.add("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES (?,?,?,?)");
        tipo_ins[0][0] = "string";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "string";
        tipo_ins[0][3] = "string";
        valore[0][0] = codice;
        valore[0][1] = valores;
        valore[0][2] = azienda;
        valore[0][3] = "";
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == true) {
            util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
        }

    }

    /**
     * Returns true only when the reply has no "#ERR:", does not contain "[]", and parses to a
     * non-empty array; a server error therefore reads as "missing", and settaParametriBase or
     * aggiornaOpzione will then try an insert.
     */
    private boolean checkifExistOpzione(String azienda, String opzione) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String str = "";

        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        tipoSQL.add("select");
        // Values go straight into the SQL text, so each single quote is doubled to stay inside the
        // literal: a company named O'Neil becomes 'O''Neil'.
        strSQL.add("SELECT id FROM gen_ini WHERE codice='" + opzione.replace("'", "''") + "' AND azienda='" + azienda.replace("'", "''") + "' ");

        // The select passes null for the type, value and length arrays because nothing is bound;
        // only the one-element tipoSQL, strSQL and lastID lists describe the statement.
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if ((data_select.contains("#ERR:") == false) && (data_select.contains("[]") == false)) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Fills the round image and registers the selection listener that drives loading; the company
     * list stays empty until the refresh button is pressed.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        Image im = new Image("/vin/images/wine1_b.png");
        rounde_image.setFill(new ImagePattern(im));
        listview_aziende.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A null newValue arrives when the selection is cleared, for example when
                // btnRefreshAziendeAction empties the list, and is ignored so the previous
                // company's values stay in the controls.
                if (newValue != null) {
                    try {
                        // Defaults are inserted before reading so every expected code has a row
                        // and every control is overwritten; without this a control could keep the
                        // value of the previously selected company. Any exception, including a
                        // NumberFormatException from fillField, ends here and is only logged.
                        settaParametriBase(newValue);
                        refreshListParametri(newValue.toUpperCase());
                    } catch (Exception ex) {
                        Logger.getLogger(Admin_profiloController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
    }

    /**
     * Reads every gen_ini row of one company ordered by codice and hands each codice/valore pair
     * to fillField; an error reply or an empty result leaves the controls unchanged.
     */
    private void refreshListParametri(String azienda) throws JSONException {

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String str = "";

        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT id,codice,valore FROM gen_ini WHERE azienda='" + azienda.replace("'", "''") + "' ORDER BY codice");

        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if ((data_select.contains("#ERR:") == false) && (data_select.contains("[]") == false)) {

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                int id = obj.getInt("id");
                String codice = obj.getString("codice");
                // valore is read with get().toString() rather than getString so the text is the
                // same whether the reply holds it as a number or a string, e.g. 1 and "1" both
                // become "1".
                String val = obj.get("valore").toString();
                Boolean valored = false;
                if (val.equals("1") || val.equals("0")) {
                    if (Integer.parseInt(val) == 1) {
                        valored = true;
                    }

                }
                fillField(codice, val);
            }
        }
    }

    /**
     * Copies one stored value into the control for its code; codes with no case fall to default
     * and are ignored. For the two check boxes the value must parse as an integer: 1 selects, any
     * other integer clears, and non-numeric text throws NumberFormatException to the caller. Text
     * fields receive the value unchanged.
     */
    private void fillField(String codice, String val) {
        switch (codice) {
            case "VNF_CANTINESOCIALI":
                if (Integer.parseInt(val) == 1) {
                    chk_vinificazionecantinesociali.selectedProperty().set(true);
                } else {
                    chk_vinificazionecantinesociali.selectedProperty().set(false);
                }
                break;
            case "VNF_CREA_ARTICOLI_MEXAL":
                if (Integer.parseInt(val) == 1) {
                    chk_vinificazioneccrearticolimexal.selectedProperty().set(true);
                } else {
                    chk_vinificazioneccrearticolimexal.selectedProperty().set(false);
                }
                break;
            case "VNF_DATAOPER_PLUS_SFEC_ROSSO":
                editText_datapiu_sfec_rosso.setText(val);
                break;
            case "VNF_PERCRASPI_PIGI_ROSSO":
                editText_percraspi_pigi_rosso.setText(val);
                break;
            case "VNF_PERCVINACCE_PIGI_ROSSO":
                editText_percvinacce_pigi_rosso.setText(val);
                break;
            case "VNF_DATAOPER_PLUS_SVIN_ROSSO":
                editText_datapiu_svin_rosso.setText(val);
                break;
            case "VNF_PERCFECCE_SFEC_ROSSO":
                editText_percfecce_sfec_rosso.setText(val);
                break;
            case "VNF_PERCVINACCE_SVIN_ROSSO":
                editText_percvinacce_svin_rosso.setText(val);
                break;
            case "VNF_PERCFECCE_SVIN_ROSSO":
                editText_percfecce_svin_rosso.setText(val);
                break;

            case "VNF_DATAOPER_PLUS_SFEC_BIANCO":
                editText_datapiu_sfec_bianco.setText(val);
                break;
            case "VNF_PERCRASPI_PIGI_BIANCO":
                editText_percraspi_pigi_bianco.setText(val);
                break;
            case "VNF_PERCVINACCE_PIGI_BIANCO":
                editText_percvinacce_pigi_bianco.setText(val);
                break;
            case "VNF_DATAOPER_PLUS_SVIN_BIANCO":
                editText_datapiu_svin_bianco.setText(val);
                break;
            case "VNF_PERCFECCE_SFEC_BIANCO":
                editText_percfecce_sfec_bianco.setText(val);
                break;
            case "VNF_PERCVINACCE_SVIN_BIANCO":
                editText_percvinacce_svin_bianco.setText(val);
                break;
            case "VNF_PERCFECCE_SVIN_BIANCO":
                editText_percfecce_svin_bianco.setText(val);
                break;

            case "VNF_DATAOPER_PLUS_SFEC_ROSATO":
                editText_datapiu_sfec_rosato.setText(val);
                break;
            case "VNF_PERCRASPI_PIGI_ROSATO":
                editText_percraspi_pigi_rosato.setText(val);
                break;
            case "VNF_PERCVINACCE_PIGI_ROSATO":
                editText_percvinacce_pigi_rosato.setText(val);
                break;
            case "VNF_DATAOPER_PLUS_SVIN_ROSATO":
                editText_datapiu_svin_rosato.setText(val);
                break;
            case "VNF_PERCFECCE_SFEC_ROSATO":
                editText_percfecce_sfec_rosato.setText(val);
                break;
            case "VNF_PERCVINACCE_SVIN_ROSATO":
                editText_percvinacce_svin_rosato.setText(val);
                break;
            case "VNF_PERCFECCE_SVIN_ROSATO":
                editText_percfecce_svin_rosato.setText(val);
                break;
            default:
                break;
        }
    }

    /**
     * Writes one option for one company: when checkifExistOpzione finds the row its valore is
     * replaced by an UPDATE, otherwise insertOpzione creates it. Each call therefore costs two
     * requests. An "#ERR:" reply on the update shows an alert and returns normally, so the caller
     * is not told of the failure.
     */
    private void aggiornaOpzione(String newValue, String opzione, String azienda) throws JSONException {
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String str = "";

        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        lastID.add(false);
        tipoSQL.add("update");
        int res = 0;

        if (newValue.equals("1")) {
            res = 1;
        }

        if (checkifExistOpzione(azienda, opzione) == true) {

            strSQL.add("UPDATE gen_ini SET "
                    + "valore='" + newValue.replace("'", "''") + "'"
                    + " WHERE azienda='" + azienda.replace("'", "''") + "'"
                    + " AND codice='" + opzione.replace("'", "''") + "' "
            );
            // Unlike the selects and the insert, the update request passes "ON" as the first
            // argument of makeStringJsonDB.
            String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (data_select.contains("#ERR:") == true) {
                util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }
        } else {
            insertOpzione(azienda, opzione, newValue);
        }

    }

    /**
     * Makes sure all 23 option codes exist for the company, inserting only the missing ones so
     * existing values are never overwritten. Defaults: "0" for the first check box and every
     * percentage, "1" for every DATAOPER_PLUS code and for the second check box. Each code costs
     * one select plus, when absent, one insert, so a new company needs 46 requests.
     */
    private void settaParametriBase(String azienda) throws JSONException {
        if (checkifExistOpzione(azienda, "VNF_CANTINESOCIALI") == false) {
            insertOpzione(azienda, "VNF_CANTINESOCIALI", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCRASPI_PIGI_ROSSO") == false) {
            insertOpzione(azienda, "VNF_PERCRASPI_PIGI_ROSSO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCVINACCE_PIGI_ROSSO") == false) {
            insertOpzione(azienda, "VNF_PERCVINACCE_PIGI_ROSSO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_DATAOPER_PLUS_SVIN_ROSSO") == false) {
            insertOpzione(azienda, "VNF_DATAOPER_PLUS_SVIN_ROSSO", "1");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCFECCE_SVIN_ROSSO") == false) {
            insertOpzione(azienda, "VNF_PERCFECCE_SVIN_ROSSO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCVINACCE_SVIN_ROSSO") == false) {
            insertOpzione(azienda, "VNF_PERCVINACCE_SVIN_ROSSO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCFECCE_SFEC_ROSSO") == false) {
            insertOpzione(azienda, "VNF_PERCFECCE_SFEC_ROSSO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_DATAOPER_PLUS_SFEC_ROSSO") == false) {
            insertOpzione(azienda, "VNF_DATAOPER_PLUS_SFEC_ROSSO", "1");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCRASPI_PIGI_BIANCO") == false) {
            insertOpzione(azienda, "VNF_PERCRASPI_PIGI_BIANCO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCVINACCE_PIGI_BIANCO") == false) {
            insertOpzione(azienda, "VNF_PERCVINACCE_PIGI_BIANCO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_DATAOPER_PLUS_SVIN_BIANCO") == false) {
            insertOpzione(azienda, "VNF_DATAOPER_PLUS_SVIN_BIANCO", "1");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCFECCE_SVIN_BIANCO") == false) {
            insertOpzione(azienda, "VNF_PERCFECCE_SVIN_BIANCO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCVINACCE_SVIN_BIANCO") == false) {
            insertOpzione(azienda, "VNF_PERCVINACCE_SVIN_BIANCO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCFECCE_SFEC_BIANCO") == false) {
            insertOpzione(azienda, "VNF_PERCFECCE_SFEC_BIANCO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_DATAOPER_PLUS_SFEC_BIANCO") == false) {
            insertOpzione(azienda, "VNF_DATAOPER_PLUS_SFEC_BIANCO", "1");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCRASPI_PIGI_ROSATO") == false) {
            insertOpzione(azienda, "VNF_PERCRASPI_PIGI_ROSATO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCVINACCE_PIGI_ROSATO") == false) {
            insertOpzione(azienda, "VNF_PERCVINACCE_PIGI_ROSATO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_DATAOPER_PLUS_SVIN_ROSATO") == false) {
            insertOpzione(azienda, "VNF_DATAOPER_PLUS_SVIN_ROSATO", "1");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCFECCE_SVIN_ROSATO") == false) {
            insertOpzione(azienda, "VNF_PERCFECCE_SVIN_ROSATO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCVINACCE_SVIN_ROSATO") == false) {
            insertOpzione(azienda, "VNF_PERCVINACCE_SVIN_ROSATO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_PERCFECCE_SFEC_ROSATO") == false) {
            insertOpzione(azienda, "VNF_PERCFECCE_SFEC_ROSATO", "0");
        }

        if (checkifExistOpzione(azienda, "VNF_DATAOPER_PLUS_SFEC_ROSATO") == false) {
            insertOpzione(azienda, "VNF_DATAOPER_PLUS_SFEC_ROSATO", "1");
        }

        if (checkifExistOpzione(azienda, "VNF_CREA_ARTICOLI_MEXAL") == false) {
            insertOpzione(azienda, "VNF_CREA_ARTICOLI_MEXAL", "1");
        }

    }

    /**
     * Builds the company list from the grouped azienda column, upper-casing each name. A row that
     * fails to parse shows an alert and is skipped; an "#ERR:" reply shows an alert and returns an
     * empty list; a JSONException outside the loop also alerts and returns whatever was collected.
     */
    private ObservableList<String> getListAziende() {
        ObservableList<String> lista = FXCollections.observableArrayList();
        try {
            List<String> strSQL = new ArrayList<String>();
            List<String> tipoSQL = new ArrayList<String>();
            List<Boolean> lastID = new ArrayList<Boolean>();
            lastID.add(false);
            // GROUP BY on the single selected column yields each company name once.
            strSQL.add("SELECT azienda FROM gen_t_icqrf_mxmag  GROUP BY azienda ");
            tipoSQL.add("select");
            String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (data_select.contains("#ERR:") == false) {
                JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String val = rec.getString("azienda");
                        lista.add(val.toUpperCase());

                    } catch (JSONException ex) {
                        util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                    }

                }
            } else {
                util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
            }

        } catch (JSONException ex) {
            util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());

        }
        return lista;
    }

    /**
     * Replaces the list contents in place; clearing first fires the selection listener with null,
     * which it ignores, so the form keeps its old values until a new company is chosen.
     */
    @FXML
    private void btnRefreshAziendeAction(ActionEvent event) {
        lista_aziende.clear();
        lista_aziende.addAll(getListAziende());
        listview_aziende.setItems(lista_aziende);
        listview_aziende.refresh();
    }

    /**
     * Saves every control for the selected company and does nothing when none is selected. Check
     * boxes become "1" or "0"; each trimmed text field is saved as typed, with blank turned into
     * the same default settaParametriBase uses. Values are not checked as numbers, so any text is
     * stored. With 23 options at two requests each, one save sends 46 requests.
     */
    @FXML
    private void btnsalvaAction(ActionEvent event) {
        String selected = listview_aziende.getSelectionModel().getSelectedItem();
        if (selected != null) {
            try {
                
                int vnf_cantine = 0;
                if (chk_vinificazionecantinesociali.selectedProperty().get() == true) {
                    vnf_cantine = 1;
                }
                int vnf_crearticolimexal = 0;
                if (chk_vinificazioneccrearticolimexal.selectedProperty().get() == true) {
                    vnf_crearticolimexal = 1;
                }
                aggiornaOpzione(String.valueOf(vnf_cantine), "VNF_CANTINESOCIALI", selected);
                aggiornaOpzione(String.valueOf(vnf_crearticolimexal), "VNF_CREA_ARTICOLI_MEXAL", selected);
                

                String vnf_raspi_pigi_rosso = editText_percraspi_pigi_rosso.getText().trim();
                String vnf_vinacce_pigi_rosso = editText_percvinacce_pigi_rosso.getText().trim();
                String vnf_fecce_svin_rosso = editText_percfecce_svin_rosso.getText().trim();
                String vnf_vinacce_svin_rosso = editText_percvinacce_svin_rosso.getText().trim();
                String vnf_fecce_sfec_rosso = editText_percfecce_sfec_rosso.getText().trim();

                // Blank percentage fields are stored as "0", matching the insert defaults.
                if (vnf_raspi_pigi_rosso.equals("")) {
                    vnf_raspi_pigi_rosso = "0";
                }
                aggiornaOpzione(vnf_raspi_pigi_rosso, "VNF_PERCRASPI_PIGI_ROSSO", selected);
                if (vnf_vinacce_pigi_rosso.equals("")) {
                    vnf_vinacce_pigi_rosso = "0";
                }
                aggiornaOpzione(vnf_vinacce_pigi_rosso, "VNF_PERCVINACCE_PIGI_ROSSO", selected);
                if (vnf_fecce_svin_rosso.equals("")) {
                    vnf_fecce_svin_rosso = "0";
                }
                aggiornaOpzione(vnf_fecce_svin_rosso, "VNF_PERCFECCE_SVIN_ROSSO", selected);
                if (vnf_vinacce_svin_rosso.equals("")) {
                    vnf_vinacce_svin_rosso = "0";
                }
                aggiornaOpzione(vnf_vinacce_svin_rosso, "VNF_PERCVINACCE_SVIN_ROSSO", selected);
                if (vnf_fecce_sfec_rosso.equals("")) {
                    vnf_fecce_sfec_rosso = "0";
                }
                aggiornaOpzione(vnf_fecce_sfec_rosso, "VNF_PERCFECCE_SFEC_ROSSO", selected);

                // Blank DATAOPER_PLUS fields are stored as "1", not "0", again matching
                // settaParametriBase.
                String data_plus_svin_rosso = editText_datapiu_svin_rosso.getText().trim();
                if (data_plus_svin_rosso.equals("")) {
                    data_plus_svin_rosso = "1";
                }
                aggiornaOpzione(data_plus_svin_rosso, "VNF_DATAOPER_PLUS_SVIN_ROSSO", selected);
                String data_plus_sfec_rosso = editText_datapiu_sfec_rosso.getText().trim();
                if (data_plus_sfec_rosso.equals("")) {
                    data_plus_sfec_rosso = "1";
                }
                aggiornaOpzione(data_plus_sfec_rosso, "VNF_DATAOPER_PLUS_SFEC_ROSSO", selected);

                String vnf_raspi_pigi_bianco = editText_percraspi_pigi_bianco.getText().trim();
                String vnf_vinacce_pigi_bianco = editText_percvinacce_pigi_bianco.getText().trim();
                String vnf_fecce_svin_bianco = editText_percfecce_svin_bianco.getText().trim();
                String vnf_vinacce_svin_bianco = editText_percvinacce_svin_bianco.getText().trim();
                String vnf_fecce_sfec_bianco = editText_percfecce_sfec_bianco.getText().trim();

                if (vnf_raspi_pigi_bianco.equals("")) {
                    vnf_raspi_pigi_bianco = "0";
                }
                aggiornaOpzione(vnf_raspi_pigi_bianco, "VNF_PERCRASPI_PIGI_BIANCO", selected);
                if (vnf_vinacce_pigi_bianco.equals("")) {
                    vnf_vinacce_pigi_bianco = "0";
                }
                aggiornaOpzione(vnf_vinacce_pigi_bianco, "VNF_PERCVINACCE_PIGI_BIANCO", selected);
                if (vnf_fecce_svin_bianco.equals("")) {
                    vnf_fecce_svin_bianco = "0";
                }
                aggiornaOpzione(vnf_fecce_svin_bianco, "VNF_PERCFECCE_SVIN_BIANCO", selected);
                if (vnf_vinacce_svin_bianco.equals("")) {
                    vnf_vinacce_svin_bianco = "0";
                }
                aggiornaOpzione(vnf_vinacce_svin_bianco, "VNF_PERCVINACCE_SVIN_BIANCO", selected);
                if (vnf_fecce_sfec_bianco.equals("")) {
                    vnf_fecce_sfec_bianco = "0";
                }
                aggiornaOpzione(vnf_fecce_sfec_bianco, "VNF_PERCFECCE_SFEC_BIANCO", selected);

                String data_plus_svin_bianco = editText_datapiu_svin_bianco.getText().trim();
                if (data_plus_svin_bianco.equals("")) {
                    data_plus_svin_bianco = "1";
                }
                aggiornaOpzione(data_plus_svin_bianco, "VNF_DATAOPER_PLUS_SVIN_BIANCO", selected);
                String data_plus_sfec_bianco = editText_datapiu_sfec_bianco.getText().trim();
                if (data_plus_sfec_bianco.equals("")) {
                    data_plus_sfec_bianco = "1";
                }
                aggiornaOpzione(data_plus_sfec_bianco, "VNF_DATAOPER_PLUS_SFEC_BIANCO", selected);

                String vnf_raspi_pigi_rosato = editText_percraspi_pigi_rosato.getText().trim();
                String vnf_vinacce_pigi_rosato = editText_percvinacce_pigi_rosato.getText().trim();
                String vnf_fecce_svin_rosato = editText_percfecce_svin_rosato.getText().trim();
                String vnf_vinacce_svin_rosato = editText_percvinacce_svin_rosato.getText().trim();
                String vnf_fecce_sfec_rosato = editText_percfecce_sfec_rosato.getText().trim();

                if (vnf_raspi_pigi_rosato.equals("")) {
                    vnf_raspi_pigi_rosato = "0";
                }
                aggiornaOpzione(vnf_raspi_pigi_rosato, "VNF_PERCRASPI_PIGI_ROSATO", selected);
                if (vnf_vinacce_pigi_rosato.equals("")) {
                    vnf_vinacce_pigi_rosato = "0";
                }
                aggiornaOpzione(vnf_vinacce_pigi_rosato, "VNF_PERCVINACCE_PIGI_ROSATO", selected);
                if (vnf_fecce_svin_rosato.equals("")) {
                    vnf_fecce_svin_rosato = "0";
                }
                aggiornaOpzione(vnf_fecce_svin_rosato, "VNF_PERCFECCE_SVIN_ROSATO", selected);
                if (vnf_vinacce_svin_rosato.equals("")) {
                    vnf_vinacce_svin_rosato = "0";
                }
                aggiornaOpzione(vnf_vinacce_svin_rosato, "VNF_PERCVINACCE_SVIN_ROSATO", selected);
                if (vnf_fecce_sfec_rosato.equals("")) {
                    vnf_fecce_sfec_rosato = "0";
                }
                aggiornaOpzione(vnf_fecce_sfec_rosato, "VNF_PERCFECCE_SFEC_ROSATO", selected);

                String data_plus_svin_rosato = editText_datapiu_svin_rosato.getText().trim();
                if (data_plus_svin_rosato.equals("")) {
                    data_plus_svin_rosato = "1";
                }
                aggiornaOpzione(data_plus_svin_rosato, "VNF_DATAOPER_PLUS_SVIN_ROSATO", selected);
                String data_plus_sfec_rosato = editText_datapiu_sfec_rosato.getText().trim();
                if (data_plus_sfec_rosato.equals("")) {
                    data_plus_sfec_rosato = "1";
                }
                aggiornaOpzione(data_plus_sfec_rosato, "VNF_DATAOPER_PLUS_SFEC_ROSATO", selected);

                // The success toast appears once every aggiornaOpzione call has returned without a
                // JSONException, even if some of them showed an "#ERR:" alert, since those alerts
                // do not stop the sequence.
                toast.startToast("Salvataggio avvenuto con successo.", "SUCCESSO", "SUCCESSO");

            } catch (JSONException ex) {
                // A JSONException stops the save midway; options written before it stay saved and
                // no toast is shown.
                Logger.getLogger(Admin_vinautoController.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

}
