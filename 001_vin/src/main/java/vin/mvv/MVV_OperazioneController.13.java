package vin.mvv;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import java.util.ArrayList;
import java.util.List;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the operation form. For each party (lsped, dest, ldest, acq, vend) it holds
 * FXML-injected fields for ICQRF code, name, surname or company name, tax code / VAT number,
 * address, CAP, province, ISTAT municipality and state.
 */
public class MVV_OperazioneController implements Initializable {

    /**
     * These fields are injected by the FXML loader, and each name must match an fx:id in the view.
     * They are null until loading completes.
     */
    @FXML private JFXTextField editText_icqrf_lsped;
    @FXML private JFXTextField editText_icqrf_dest;
    @FXML private JFXTextField editText_icqrf_vend;
    @FXML private JFXTextField editText_icqrf_acq;
    @FXML private JFXTextField editText_icqrf_trasp;
    @FXML private JFXTextField editText_indirizzo_lsped;
    @FXML private JFXTextField editText_cap_lsped;

    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_lsped;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_lsped;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_lsped;
    @FXML private JFXCheckBox chk_societa_lsped;
    @FXML private JFXTextField editText_codfiscpiva_lsped;
    @FXML private JFXTextField editText_nome_dest;
    @FXML private JFXTextField editText_cognome_dest;
    @FXML private JFXTextField editText_ragsoc_dest;
    @FXML private JFXRadioButton rd_dest_italia;
    @FXML private JFXRadioButton rd_dest_ue;
    @FXML private JFXRadioButton rd_dest_ex;
    @FXML private JFXCheckBox chk_societa_dest;
    @FXML private JFXTextField editText_codfiscpiva_dest;
    @FXML private JFXTextField editText_indirizzo_dest;
    @FXML private JFXTextField editText_cap_dest;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_dest;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_dest;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_dest;
    @FXML private JFXTextField editText_nome_ldest;
    @FXML private JFXTextField editText_cognome_ldest;
    @FXML private JFXTextField editText_ragsoc_ldest;
    @FXML private JFXRadioButton rd_ldest_italia;
    @FXML private JFXRadioButton rd_ldest_ue;
    @FXML private JFXRadioButton rd_ldest_ex;
    @FXML private JFXCheckBox chk_societa_ldest;
    @FXML private JFXTextField editText_codfiscpiva_ldest;
    @FXML private JFXTextField editText_indirizzo_ldest;
    @FXML private JFXTextField editText_cap_ldest;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_ldest;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_ldest;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_ldest;
    @FXML private JFXTextField editText_icqrf_ldest;
    @FXML private JFXTextField editText_nome_acq;
    @FXML private JFXTextField editText_cognome_acq;
    @FXML private JFXTextField editText_ragsoc_acq;
    @FXML private JFXRadioButton rd_acq_italia;
    @FXML private JFXRadioButton rd_acq_ue;
    @FXML private JFXRadioButton rd_acq_ex;
    @FXML private JFXCheckBox chk_societa_acq;
    @FXML private JFXTextField editText_codfiscpiva_acq;
    @FXML private JFXTextField editText_indirizzo_acq;
    @FXML private JFXTextField editText_cap_acq;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_acq;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_acq;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_acq;
    @FXML private JFXTextField editText_nome_vend;
    @FXML private JFXTextField editText_cognome_vend;
    @FXML private JFXTextField editText_ragsoc_vend;
    @FXML private JFXRadioButton rd_vend_italia;
    @FXML private JFXRadioButton rd_vend_ue;
    @FXML private JFXRadioButton rd_vend_ex;
    @FXML private JFXCheckBox chk_societa_vend;
    @FXML private JFXTextField editText_codfiscpiva_vend;
    @FXML private JFXTextField editText_indirizzo_vend;
    @FXML private JFXTextField editText_cap_vend;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_vend;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_vend;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_vend;
    /**
     * A true status disables every party field and makes the text fields non-editable. A false
     * status re-enables them and makes them editable again. Both flags always move together, so
     * one call fully locks or unlocks the form.
     */
    private void disableField(boolean status){
                cmbx_comuneistat_dest.setDisable( status );
        cmbx_comuneistat_ldest.setDisable( status );
        cmbx_comuneistat_acq.setDisable( status );
        cmbx_comuneistat_vend.setDisable( status );
        cmbx_comuneistat_trasp.setDisable( status );
        cmbx_comuneistat_lsped.setDisable( status );
        cmbx_provincia_dest.setDisable( status );
        cmbx_provincia_ldest.setDisable( status );
        cmbx_provincia_acq.setDisable( status );
        cmbx_provincia_vend.setDisable( status );
        cmbx_provincia_trasp.setDisable( status );
        cmbx_provincia_lsped.setDisable( status );
        cmbx_stato_acq.setDisable( status );
        cmbx_stato_dest.setDisable( status );
        cmbx_stato_ldest.setDisable( status );
        cmbx_stato_lsped.setDisable( status );
        cmbx_stato_trasp.setDisable( status );
        cmbx_stato_vend.setDisable( status );
        editText_cap_acq.setDisable( status );
        editText_cap_dest.setDisable( status );
        editText_cap_ldest.setDisable( status );
        editText_cap_lsped.setDisable( status );
        editText_cap_trasp.setDisable( status );
        editText_cap_vend.setDisable( status );
        editText_indirizzo_vend.setDisable( status );
        editText_indirizzo_acq.setDisable( status );
        editText_indirizzo_ldest.setDisable( status );
        editText_indirizzo_lsped.setDisable( status );
        editText_indirizzo_trasp.setDisable( status );
        editText_indirizzo_dest.setDisable( status );
        editText_cognome_vend.setDisable( status );
        editText_cognome_acq.setDisable( status );
        editText_cognome_ldest.setDisable( status );
        editText_cognome_dest.setDisable( status );
        editText_cognome_trasp.setDisable( status );
        editText_nome_acq.setDisable( status );
        editText_nome_dest.setDisable( status );
        editText_nome_ldest.setDisable( status );
        editText_nome_trasp.setDisable( status );
        editText_nome_vend.setDisable( status );
        editText_ragsoc_acq.setDisable( status );
        editText_ragsoc_dest.setDisable( status );
        editText_ragsoc_ldest.setDisable( status );
        editText_ragsoc_trasp.setDisable( status );
        editText_ragsoc_vend.setDisable( status );
        editText_codfiscpiva_acq.setDisable( status );
        editText_codfiscpiva_dest.setDisable( status );
        editText_codfiscpiva_ldest.setDisable( status );
        editText_codfiscpiva_trasp.setDisable( status );
        editText_codfiscpiva_lsped.setDisable( status );
        editText_codfiscpiva_vend.setDisable( status );
        editText_icqrf_acq.setDisable( status );
        editText_icqrf_dest.setDisable( status );
        editText_icqrf_ldest.setDisable( status );
        editText_icqrf_lsped.setDisable( status );
        editText_icqrf_trasp.setDisable( status );
        editText_icqrf_vend.setDisable( status );
        editText_email_dest.setDisable( status );
        // Text fields also get their editable flag set opposite to status. This runs on the same
        // fields as the setDisable calls above, so both states change in one pass.
        editText_cap_acq.setEditable( !status );
        editText_cap_dest.setEditable( !status );
        editText_cap_ldest.setEditable( !status );
        editText_cap_lsped.setEditable( !status );
        editText_cap_trasp.setEditable( !status );
        editText_cap_vend.setEditable( !status );
        editText_indirizzo_vend.setEditable( !status );
        editText_indirizzo_acq.setEditable( !status );
        editText_indirizzo_ldest.setEditable( !status );
        editText_indirizzo_lsped.setEditable( !status );
        editText_indirizzo_trasp.setEditable( !status );
        editText_indirizzo_dest.setEditable( !status );
        editText_cognome_vend.setEditable( !status );
        editText_cognome_acq.setEditable( !status );
        editText_cognome_ldest.setEditable( !status );
        editText_cognome_dest.setEditable( !status );
        editText_cognome_trasp.setEditable( !status );
        editText_nome_acq.setEditable( !status );
        editText_nome_dest.setEditable( !status );
        editText_nome_ldest.setEditable( !status );
        editText_nome_trasp.setEditable( !status );
        editText_nome_vend.setEditable( !status );
        editText_ragsoc_acq.setEditable( !status );
        editText_ragsoc_dest.setEditable( !status );
        editText_ragsoc_ldest.setEditable( !status );
        editText_ragsoc_trasp.setEditable( !status );
        editText_ragsoc_vend.setEditable( !status );
        editText_codfiscpiva_acq.setEditable( !status );
        editText_codfiscpiva_dest.setEditable( !status );
        editText_codfiscpiva_ldest.setEditable( !status );
        editText_codfiscpiva_trasp.setEditable( !status );
        editText_codfiscpiva_lsped.setEditable( !status );
        editText_codfiscpiva_vend.setEditable( !status );
        editText_icqrf_acq.setEditable( !status );
        editText_icqrf_dest.setEditable( !status );
        editText_icqrf_ldest.setEditable( !status );
        editText_icqrf_lsped.setEditable( !status );
        editText_icqrf_trasp.setEditable( !status );
        editText_icqrf_vend.setEditable( !status );
        editText_email_dest.setEditable( !status );
        // The company checkboxes and the Italy / UE / ex radio buttons only take the disable flag,
        // since they have no editable state.
        chk_societa_acq.setDisable( status );
        chk_societa_dest.setDisable( status );        
        chk_societa_ldest.setDisable( status );
        chk_societa_lsped.setDisable( status );
        chk_societa_trasp.setDisable(status);
        chk_societa_vend.setDisable(status );
        rd_acq_ex.setDisable(status);
        rd_acq_italia.setDisable(status );
        rd_acq_ue.setDisable(status);
        rd_dest_ex.setDisable(status );
        rd_dest_italia.setDisable(status);
        rd_dest_ue.setDisable(status);
        rd_ldest_ex.setDisable(status );
        rd_ldest_italia.setDisable(status);
        rd_ldest_ue.setDisable(status );
        rd_trasp_ex.setDisable( status);
        rd_trasp_italia.setDisable(status);
        rd_trasp_ue.setDisable(status);
        rd_vend_ex.setDisable(status );
        rd_vend_italia.setDisable(status );
        rd_vend_ue.setDisable(status );
    }
    
        /**
         * Reloads the combined nomenclature codes into lista_cmbx_codiceN from mvv_codnomcomb.
         * Each row becomes a CodiceDescrizione.
         */
        private void riempiCodiceNomenclatura() throws JSONException{
       lista_cmbx_codiceN.clear();
       // Clearing and then adding null keeps exactly one null entry at index 0 on every refill,
       // ahead of all loaded rows. Callers that index into the list must allow for that offset.
       lista_cmbx_codiceN.add(null);   
       JSONObject rec;
       String str,data_select;
       JSONArray arrayJson;
       // Each of the three lists holds one entry for the single SELECT, so tipoSQL, strSQL and
       // lastID stay the same length.
       List<String> tipoSQL = new ArrayList();
       List<String> strSQL = new ArrayList();
       List<Boolean> lastID = new ArrayList();
       lastID.add(false);   // non chiedere LAST INSERT ID
       tipoSQL.add("select");
       // The code is the three nomenclature columns joined with no separator. For example, parts
       // "22", "04" and "21" give "220421". The aliases codice and descrizione are the keys the
       // loop reads below.
       strSQL.add("SELECT CONCAT(codice_nc_1,codice_nc_2,codice_nc_3) AS codice,descrizione  FROM mvv_codnomcomb ");       
       str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID, null );
       // The request sent is the dbInteraction command, the #@ separator, then the JSON built
       // above. The reply is either a JSON array of rows or a text containing "#ERR:".
       data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
      // The test is a substring match over the whole reply, so the "#ERR:" marker anywhere in it,
      // even inside a returned description, sends the raw reply to the alert and leaves the list
      // holding only its leading null.
      if ( !data_select.contains("#ERR:") ){
        arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        // An empty array leaves the list with only the null entry, and no alert is shown.
        for(int i=0;i<arrayJson.length();i++){
            try {
                rec = arrayJson.getJSONObject(i);
                lista_cmbx_codiceN.add( new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")) );
            } catch (JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString() );
                // On the first record that fails to parse, the rows already added stay in the list
                // and every later row is dropped. Only one alert is shown, however many rows are
                // bad.
                break;
            }
        }
      } else FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", data_select );
    }      
    
    /**
     * Reloads lista_cmbx_ummvv from mvv_um, using sigla as the code.
     */
    private void riempiUMImballi() throws JSONException{
       lista_cmbx_ummvv.clear();
       lista_cmbx_ummvv.add(null);   
       JSONObject rec;
       String str,data_select;
       JSONArray arrayJson;
       List<String> tipoSQL = new ArrayList();
       List<String> strSQL = new ArrayList();
       List<Boolean> lastID = new ArrayList();
       lastID.add(false);   // non chiedere LAST INSERT ID
       tipoSQL.add("select");
       // This is the same query as riempiUM, so both lists end up with the same rows but are
       // filled by separate requests.
       strSQL.add("SELECT sigla AS codice,descrizione  FROM mvv_um ");       
       str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID, null );
       data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
      if ( !data_select.contains("#ERR:") ){
        arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for(int i=0;i<arrayJson.length();i++){
            try {
                rec = arrayJson.getJSONObject(i);
                lista_cmbx_ummvv.add( new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")) );
            } catch (JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString() );
                break;
            }
        }
      } else FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", data_select );
    }
     
    /**
     * Reloads lista_um from mvv_um, using sigla as the code. A null entry comes first, as in the
     * other loaders.
     */
    private void riempiUM() throws JSONException{
       lista_um.clear();
       lista_um.add(null);   
       JSONObject rec;
       String str,data_select;
       JSONArray arrayJson;
       List<String> tipoSQL = new ArrayList();
       List<String> strSQL = new ArrayList();
       List<Boolean> lastID = new ArrayList();
       lastID.add(false);   // non chiedere LAST INSERT ID
       tipoSQL.add("select");
       strSQL.add("SELECT sigla AS codice,descrizione  FROM mvv_um ");       
       str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID, null );
       data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
      if ( !data_select.contains("#ERR:") ){
        arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for(int i=0;i<arrayJson.length();i++){
            try {
                rec = arrayJson.getJSONObject(i);
                lista_um.add( new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")) );
            } catch (JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString() );
                break;
            }
        }
      } else FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", data_select );
    }
    
     /**
      * Reloads lista_tipoprodotto from mvv_tipoprodotto. The columns are aliased to codice and
      * descrizione so that the shared row-reading loop applies.
      */
     private void riempiTipoProdotto() throws JSONException{
       lista_tipoprodotto.clear();
       lista_tipoprodotto.add(null);   
       JSONObject rec;
       String str,data_select;
       JSONArray arrayJson;
       List<String> tipoSQL = new ArrayList();
       List<String> strSQL = new ArrayList();
       List<Boolean> lastID = new ArrayList();
       lastID.add(false);   // non chiedere LAST INSERT ID
       tipoSQL.add("select");
       strSQL.add("SELECT cod_tipo_prod AS codice,descr_tipo_prod AS descrizione  FROM mvv_tipoprodotto ");       
       str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID, null );
       data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
      if ( !data_select.contains("#ERR:") ){
        arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for(int i=0;i<arrayJson.length();i++){
            try {
                rec = arrayJson.getJSONObject(i);
                lista_tipoprodotto.add( new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")) );
            } catch (JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString() );
                break;
            }
        }
      } else FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", data_select );
    } 
       
       /**
        * Reloads lista_cmbx_tenorezucchero from sian_t_tenore_zuccheri. On a failed reply the list
        * keeps only its leading null.
        */
       private void riempiTenoreZucchero() throws JSONException {
        lista_cmbx_tenorezucchero.clear();
        lista_cmbx_tenorezucchero.add(null);     
        JSONObject rec;
        String str,data_select;
        JSONArray arrayJson;
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        lastID.add(false);   // non chiedere LAST INSERT ID
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID, null );
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
      if ( !data_select.contains("#ERR:") ){
        arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for(int i=0;i<arrayJson.length();i++){
            try {
                rec = arrayJson.getJSONObject(i);
                lista_cmbx_tenorezucchero.add( new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")) );
            } catch (JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString() );
                break;
            }
        }
      } else FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", data_select );
    }     
           
  
}
