package vin.operazioni;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.controller.FXMLDocumentController;

public class TabSCDSController implements Initializable {

    @FXML
    private Label label_Sian;
    @FXML
    private CheckBox check_idSian;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;

    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList(),
            lista_tenorezucchero = FXCollections.observableArrayList(),
            lista_entecertificatore = FXCollections.observableArrayList();

    private void riempiComboBoxEnteCertificatore() throws JSONException {
        lista_entecertificatore.clear();
        lista_entecertificatore.add(null);

        List<String> tipoSQL = new ArrayList<String>(),
                strSQL = new ArrayList<String>(),
                fieldsLastId = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);

        tipoSQL.add("select");

        // costruzione stringa
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    CodiceDescrizione d = new CodiceDescrizione(rec.getInt("id") + "", rec.getString("descrizione"));
                    lista_entecertificatore.add(d);

                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }

    private void riempiComboBoxCertificazione(String prodotto, List<CertificazioneComboBox> list) throws JSONException {
        String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);

        list.clear();
        list.add(null);
        if (!res.contains("#ERR:")) {
            if (res.contains("[|null|]") || res.contains("[]")) {
            } else {
                String[] row = res.replace("[", "").replace("]", "").split(",");
                for (int i = 0; i < row.length; i++) {
                    String[] rowinrow = row[i].split("\\#@", -1);
                    if (rowinrow.length == 3) {

                        CertificazioneComboBox d = new CertificazioneComboBox(rowinrow[0].trim(), rowinrow[1].trim(), rowinrow[2].trim());
                        list.add(d);

                    }

                }

            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
        }

    }

    private void riempiEsoneroDeroga() throws JSONException {
        lista_esoneroderoga.clear();
        lista_esoneroderoga.add(null);

        List<String> tipoSQL = new ArrayList<String>(),
                strSQL = new ArrayList<String>(),
                fieldsLastId = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);

        tipoSQL.add("select");

        // costruzione stringa
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    CodiceDescrizione d = new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione"));
                    lista_esoneroderoga.add(d);

                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
            cmbx_esoneroderoga.setItems(lista_esoneroderoga);
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }

    private void riempiTenoreZucchero() throws JSONException {
        lista_tenorezucchero.clear();
        lista_tenorezucchero.add(null);

        List<String> tipoSQL = new ArrayList<String>(),
                strSQL = new ArrayList<String>(),
                fieldsLastId = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);

        tipoSQL.add("select");

        // costruzione stringa
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    CodiceDescrizione d = new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione"));
                    lista_tenorezucchero.add(d);

                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }

    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }
}
