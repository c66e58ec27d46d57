/*
 * Builds the goals report. It assembles a SELECT over f_ana_obbiettivi, limited to the current
 * company, sub-company and ICQRF and to optional colour and classification codes. It sends that
 * query and its parameters to the server's report service and downloads the file the server names.
 * initialize wires the PDF/XLS radio buttons, with XLS as the default, and fills both combo boxes
 * from lookup tables. Each combo starts with an empty entry that means "no filter".
 * btnActionStampa runs gostampa as a WorkIndicatorDialog task.
 */
package vin.conf;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXRadioButton;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ToggleGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.util;

public class ConfStampaAnaObbiettiviController implements Initializable {

    @FXML
    JFXRadioButton chk_pdf;
    @FXML
    JFXRadioButton chk_xls;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_colore;

    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_classificazione;
  
    JasperReport jasperReport = new JasperReport();
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;

    WorkIndicatorDialog wd = null;

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        wd = new WorkIndicatorDialog<>(cmbx_classificazione.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });

        // The task always returns 1, so a JSON or I/O failure inside gostampa is only logged and
        // the end notification just prints the result.
        wd.exec("123", inputParam -> {

            try {
                gostampa();
            } catch (JSONException | IOException ex) {
                Logger.getLogger(ConfStampaAnaObbiettiviController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    private void gostampa() throws JSONException, IOException {
        List<String> key = new ArrayList<String>();
        List<Object> value = new ArrayList<Object>();
        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";
        String alladata = "";

        // initialize selects XLS, so the group always has a selected toggle here. A button
        // labelled "PDF" gives type 1 and any other gives 2. That type chooses the jrxml file and
        // is also passed to JSONjr.
        JFXRadioButton chk_TipoStampa = (JFXRadioButton) groupTipoStampa.getSelectedToggle();
        if (chk_TipoStampa.getText().equals("PDF")) {
            tipoStampa = 1;
        } else {
            tipoStampa = 2;
        }

      
         
            String colore = "";
            String classificazione = ""; 
            // The empty first entry has an empty code, which tells selectReport to skip that
            // filter. Nothing selected gives the same result.
            CodiceDescrizioneComboBox df = cmbx_classificazione.getSelectionModel().getSelectedItem();
            if (df != null) {
                classificazione = df.getCodice();
            }
           
            df = cmbx_colore.getSelectionModel().getSelectedItem();
            if (df != null) {
                colore = df.getCodice();
            }

            String strWHERE = selectReport(colore, classificazione);
            // key and value are parallel lists, so the parameter names and their values must be
            // added in the same order: QUERY pairs with the SQL text, AZIENDA with GLOBAL_AZIENDA,
            // and so on.
            key.add("QUERY");
            key.add("AZIENDA");
            key.add("SOTTO_AZ");
            key.add("ICQRF");
            value.add(strWHERE);
            value.add(GLOBAL_AZIENDA);
            value.add(GLOBAL_SOTTOAZZ);
            value.add(GLOBAL_ICQRF);

            if (tipoStampa == 1) {
                nomeFileJRXML = "conf_anaobbiettiviP.jrxml";
            } else {
                nomeFileJRXML = "conf_anaobbiettiviE.jrxml";
            }

            String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
           
            // The server's reply to the JasperReport request is used directly as the name of the
            // file to download.
            String nomeFile = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "JasperReport#@" + resp);
            
            util.downloadFileTemp(nomeFile);

           

        
    }

     /**
      * IF(ISNULL(...),'',...) turns missing lookup descriptions into empty strings. The LEFT JOINs
      * keep goals whose colour, classification or variety code has no match. Only rows with
      * data_mod NULL are included. Example: colore "" and a non-empty classificazione append only
      * the classification clause.
      */
     private String selectReport(String colore, String classificazione) {
        String ret = "";
        ret = "SELECT a.obbiettivo,IF(ISNULL(a.suppercdisc),'',a.suppercdisc) AS suppercdisc ,"
                + "IF(ISNULL(b.DESCRIZIONE),'',b.DESCRIZIONE) AS colore,"
                + "IF(ISNULL(c.DESCRIZIONE),'',c.DESCRIZIONE) AS classificazione,"
                + "IF(ISNULL(f.DESCRIZIONE),'',f.DESCRIZIONE) AS varieta "
                + " FROM f_ana_obbiettivi AS a "
                + " LEFT JOIN sian_t_colore AS b "
                + " ON a.colore=b.CODICE"
                + " LEFT JOIN sian_t_classificazione AS c "
                + " ON a.classificazione=c.CODICE"
                + " LEFT JOIN sian_t_varieta AS f "
                + " ON a.varieta=f.CODICE"
                + " WHERE a.azienda='" + GLOBAL_AZIENDA + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + GLOBAL_ICQRF + "'"
                + " AND a.data_mod IS NULL ";
        if (!colore.equals("")) {
            ret += " AND a.colore='" + colore + "' ";
        }
        if (!classificazione.equals("")) {
            ret += " AND a.classificazione='" + classificazione + "' ";
        }
       
        return ret;
    }

    private ObservableList<CodiceDescrizioneComboBox> lista_colore = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_classificazione = FXCollections.observableArrayList();
  
    /**
     * A JSONException from either list load is logged, and the dialog still opens with whatever
     * the combos hold.
     */
    public void initialize(java.net.URL url, ResourceBundle rb) {

        try {
            groupTipoStampa = new ToggleGroup();

            chk_pdf.setToggleGroup(groupTipoStampa);
            chk_xls.setToggleGroup(groupTipoStampa);
            groupTipoStampa.selectToggle(chk_xls);

            cmbx_classificazione.setItems(lista_classificazione);
            cmbx_colore.setItems(lista_colore);
          
          
              setListaColore();
              setListaClassificazione();
           
         
        } catch (JSONException ex) {
            Logger.getLogger(ConfStampaAnaObbiettiviController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
  /**
   * Clears and reloads the colour list only when the reply has no "#ERR:". An error reply shows an
   * alert and leaves the list as it was. A row missing "codice" or "descrizione" raises an alert
   * for that row, and the loop continues with the next one.
   */
  private void setListaColore() throws JSONException {
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList();
        lastID.add(false);
        strSQL.add("SELECT * FROM sian_t_colore");
        tipoSQL.add("select");
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT,  "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            lista_colore.clear();
            lista_colore.add(new CodiceDescrizioneComboBox("", ""));
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_colore.add(new CodiceDescrizioneComboBox(rec.getString("codice"), rec.getString("descrizione")));

                } catch (JSONException ex) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }
  /**
   * Follows the same reload, empty-first-entry and per-row alert rules as setListaColore, using
   * sian_t_classificazione.
   */
  private void setListaClassificazione() throws JSONException {
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList();
        lastID.add(false);
        strSQL.add("SELECT * FROM sian_t_classificazione");
        tipoSQL.add("select");
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            lista_classificazione.clear();
            lista_classificazione.add(new CodiceDescrizioneComboBox("", ""));
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_classificazione.add(new CodiceDescrizioneComboBox(rec.getString("codice"), rec.getString("descrizione")));

                } catch (JSONException ex) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }
  
}
