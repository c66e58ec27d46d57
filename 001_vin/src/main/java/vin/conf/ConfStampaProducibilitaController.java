/*
 * Produces a report comparing delivered quantities with maximum quantities per member and
 * objective. At startup, initialize fills the objective combo from the server and wires the member
 * field to a modal search window. Pressing print runs gostampa inside a work-indicator dialog.
 * gostampa reads the three filters, has selectReport build one SQL query, wraps it with the
 * company identifiers through JasperReport, and downloads the file whose name the server returns.
 */
package vin.conf;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaConferentiController;

public class ConfStampaProducibilitaController implements Initializable {

    @FXML private JFXTextField editText_socio;
    @FXML private JFXTextField editText_codvigna;
    @FXML private CheckBox chk_raggruppavigneto;

    /**
     * Builds the JSON report request in gostampa; one instance serves every print.
     */
    JasperReport jasperReport = new JasperReport();
    @FXML private JFXComboBox<String> cmbx_riclassificazioneobb;
    
    /**
     * Progress dialog of the current print; its end notification resets this to null.
     */
    WorkIndicatorDialog wd = null; 
    
    /**
     * Backing list shared with the objective combo, so refilling it updates the combo. Its first
     * entry is the empty string, which selectReport reads as no objective filter.
     */
    private ObservableList<String> lista_riobbi = FXCollections.observableArrayList();
    
    /**
     * Reloads the objectives of the current company, sub-company and ICQRF code whose data_mod is
     * null, placing the blank entry first.
     */
    private void riempiObbiettivo() throws JSONException{
        lista_riobbi.clear();
        lista_riobbi.add("");
        
        // These four lists run in parallel, one entry per statement; here a single select is sent.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select = "";
            
        lastID.add(false);
        
        String str = "SELECT a.obbiettivo AS cod_obb FROM f_ana_obbiettivi AS a WHERE  ISNULL(a.data_mod)"
                + " AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"
                + " AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null, null, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // A reply containing '#ERR:' holds the server's error text, which is shown as is; any
        // other reply is parsed as an array of records.
        if (!data_select.contains("#ERR:")) { 
            JSONArray arrayJson1a = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson1a.length(); i++) {
                    // A bad record raises an alert but the loop goes on, so the remaining
                    // objectives are still listed.
                    try {
                        JSONObject rec = arrayJson1a.getJSONObject(i);
                        lista_riobbi.add(rec.getString("cod_obb"));
                    } catch (Exception ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }                
                }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

   @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException{   
        // The dialog is owned by the vineyard field's window.
        wd = new WorkIndicatorDialog(editText_codvigna.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });
        // gostampa runs as the dialog's task. JSON or IO failures are only logged, and the task
        // returns 1 either way.
        wd.exec("123", inputParam -> {
            try {
                gostampa();
            } catch (JSONException | IOException ex) {
                Logger.getLogger(ConfStampaProducibilitaController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }
    
    private void gostampa() throws JSONException, IOException{   
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        int tipoStampa = 0;
                
       
        String nomeFileJRXML = "";
        
         // selectReport calls equals on each argument, so obb must not be null; the blank entry
         // selected at startup provides that.
         String obb = cmbx_riclassificazioneobb.getSelectionModel().getSelectedItem();
         String socio = editText_socio.getText().trim();
         String codvigna = editText_codvigna.getText().trim();
                
        String strWHERE = selectReport(obb,socio,codvigna);
        
        // key and value are parallel lists: QUERY carries the full SQL built below, and the other
        // three carry the company identifiers.
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
       
        
        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
       
        
            tipoStampa = 2;
        nomeFileJRXML = "conf_producibilita.jrxml";
        
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa,"");
        // The reply to the 'JasperReport#@' request is taken as the name of the produced file,
        // which is then downloaded.
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp); 
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }
    
       /**
        * Returns the report SQL; an empty argument drops its filter. Quotes are doubled and
        * backslashes are doubled, so D'Amico becomes D''Amico.
        */
       private String selectReport(String cod_obbiettivo,String cod_forn,String cod_vigna){
         String ret = "", filtro = "", vigna = "";
         if (!cod_forn.equals("")) {
             // The member and vineyard filters go into both movement subqueries, the one grouped
             // by objective and the one grouped by reclassified objective.
             filtro = " AND a.conferente='" + cod_forn.replace("\\", "\\\\").replace("'", "''") + "'";
         }
         if (!cod_vigna.equals("")) {
             filtro = filtro + " AND a.vigneto='" + cod_vigna.replace("\\", "\\\\").replace("'", "''") + "'";
             // The vineyard code also narrows the cadastral subqueries that compute the maximum
             // quantity.
             vigna = " AND b.cod_vigna='" + cod_vigna.replace("\\", "\\\\").replace("'", "''") + "'";
         }
            // Each movement subquery sums qta_netto per member and objective. It joins a capacity
            // table where QTA_MAX is SUM(nr_ceppi*kg_ceppo) per member and objective: plots of 100
            // and 50 stocks at 2 kg give 300. The objective totals are joined with the
            // reclassified totals on member and company only, and the member's name comes from
            // rag_soc when pers_fisica is 'N', else from name and surname. KG_CEPPORI and
            // QTA_MAXRI are emitted as the constant '0'.
            ret = "SELECT a.CODICE_CONF,a.DESCRIZIONE_CONF,a.OBBIETTIVO,a.OBBIETTIVO_RI,a.QTA_CONF,a.QTA_CONFRI,a.KG_CEPPI AS KG_CEPPO,a.NR_CEPPI,a.NR_CEPPIRI,'0' AS KG_CEPPORI,a.QTA_MAX,'0' AS QTA_MAXRI  "
                  + " FROM (SELECT a.conferente AS CODICE_CONF,IF(l.pers_fisica='N',IFNULL(l.rag_soc,''),CONCAT(IFNULL(l.nome,''),' ',IFNULL(l.cognome,''))) AS DESCRIZIONE_CONF,a.obbiettivo AS OBBIETTIVO,b.riobbiettivo AS OBBIETTIVO_RI,IFNULL(a.qta_netto,0) AS QTA_CONF,IFNULL(b.qta_netto,0) AS QTA_CONFRI,a.kg_ceppo AS KG_CEPPI,a.NR_CEPPI,IFNULL(b.NR_CEPPI,0) AS NR_CEPPIRI,IFNULL(b.kg_ceppo,0) AS KG_CEPPORI,a.QTA_MAX AS QTA_MAX,IFNULL(b.QTA_MAX,0) AS QTA_MAXRI,a.azienda,a.sotto_az,a.icqrf FROM "
                  + "(SELECT a.conferente,a.obbiettivo,SUM(a.qta_netto) AS qta_netto,a.azienda,a.sotto_az,a.icqrf,g.OBB,g.NR_CEPPI,g.KG_CEPPO,g.QTA_MAX FROM f_movimenti AS a "
                  + " LEFT JOIN ( SELECT c.cod_obb AS OBB,c.NR_CEPPI,d.KG_CEPPO,SUM(c.nr_ceppi*d.kg_ceppo) AS QTA_MAX,IFNULL(a.cod_forn,'') AS CODICE_CONF,a.azienda,a.sotto_az,a.icqrf FROM f_ana_fornitore AS a "
                  + "LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn LEFT JOIN f_obb_catastale AS c ON b.id=c.id_ana_cata  LEFT JOIN f_ana_obbiettivi AS d ON c.cod_obb=d.obbiettivo  "
                  + "WHERE  ISNULL(d.data_mod)  AND ISNULL(b.data_mod)" + vigna + " GROUP BY a.cod_forn,c.cod_obb ) AS g ON a.conferente=g.CODICE_CONF AND a.obbiettivo=g.OBB AND a.azienda=g.azienda AND a.sotto_az=g.sotto_az ANd a.icqrf=g.icqrf "
                  + "WHERE  a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"
                  + " AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'" + filtro + " GROUP BY a.conferente,a.obbiettivo ) AS a LEFT JOIN ( SELECT a.conferente,a.riobbiettivo,SUM(a.qta_netto) AS qta_netto,a.azienda,a.sotto_az,a.icqrf,g.OBB,g.NR_CEPPI,g.KG_CEPPO,g.QTA_MAX FROM f_movimenti AS a "
                  + " LEFT JOIN ( SELECT c.cod_obb AS OBB,c.NR_CEPPI,d.KG_CEPPO,SUM(c.nr_ceppi*d.kg_ceppo) AS QTA_MAX,IFNULL(a.cod_forn,'') AS CODICE_CONF,a.azienda,a.sotto_az,a.icqrf FROM f_ana_fornitore AS a "
                  + "LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn LEFT JOIN f_obb_catastale AS c ON b.id=c.id_ana_cata  LEFT JOIN f_ana_obbiettivi AS d ON c.cod_obb=d.obbiettivo  "
                  + "WHERE  ISNULL(d.data_mod)  AND ISNULL(b.data_mod)" + vigna + " GROUP BY a.cod_forn,c.cod_obb ) AS g ON a.conferente=g.CODICE_CONF AND a.riobbiettivo=g.OBB AND a.azienda=g.azienda AND a.sotto_az=g.sotto_az ANd a.icqrf=g.icqrf "
                  + "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"
                  + " AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'" + filtro + " GROUP BY a.conferente,a.riobbiettivo ) "
                  + "AS b ON a.conferente=b.conferente AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az ANd a.icqrf=b.icqrf LEFT JOIN gen_ana_clifor AS l ON a.conferente=l.codice "
                  + "AND a.azienda=l.azienda AND a.sotto_az=l.sotto_az) AS a ";
         // This filter applies to the outer derived table, so only rows whose original objective
         // matches are kept.
         if (!cod_obbiettivo.equals("")) {
             ret = ret + "WHERE a.OBBIETTIVO='" + cod_obbiettivo.replace("\\", "\\\\").replace("'", "''") + "' ";
         }
               
        return ret;
         }
         

    /**
     * Fills the combo after adding the listener. selectFirst picks the blank entry, so the report
     * starts unfiltered by objective. Any exception is only logged.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
      
        try {
            // Typing the first character opens the member search dialog
            editText_socio.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                try {
                    // Any edit that leaves exactly one character also opens the window, such as
                    // deleting down to a single character.
                    if (!newValue.equals("") && newValue.length() == 1) {
                        String idForn = editText_socio.getText().trim();
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaConferenti.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("CONFERENTI");
                        stage.setScene(new Scene((Pane) loader.load()));
                        RicercaConferentiController controller = loader.<RicercaConferentiController>getController();

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.initStyle(StageStyle.DECORATED);
                        stage.setResizable(false);
                        stage.showAndWait();
                        // showAndWait blocks until the search window closes. An empty code leaves
                        // the typed character in place.
                        String codice = controller.getCodice();
                        if (!codice.equals("")) {
                            editText_socio.setText(codice);
                        }
                        stage.close();
                    }
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });
            
            riempiObbiettivo();
            cmbx_riclassificazioneobb.setItems(lista_riobbi);
            cmbx_riclassificazioneobb.getSelectionModel().selectFirst();
        } catch (Exception ex) {
            Logger.getLogger(ConfStampaProducibilitaController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
}
