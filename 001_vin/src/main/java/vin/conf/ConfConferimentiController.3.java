package vin.conf;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXTimePicker;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableMovimentiConferimenti;
import vin.controller.FXMLDocumentController;

public class ConfConferimentiController implements Initializable {
    
    boolean flg_modifica = false;
    int id_Row = 0;
    private ObservableList<CodiceDescrizioneComboBox> lista_varieta = FXCollections.observableArrayList();
    @FXML
    private JFXComboBox<String> cmbx_obbiettivoliquidazione;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_attaa;
    @FXML
    private TableView<ColumnTableMovimentiConferimenti> table;
    @FXML
    private JFXDatePicker dtp_dataoper;
    @FXML
    private JFXTimePicker dtp_oraoper;
    @FXML
    private JFXTextField editText_numeratore;
    @FXML
    private JFXTextField editText_numdocgiust;
    @FXML
    private JFXDatePicker dtp_datadocgiust;
    @FXML
    private JFXTextArea editText_note;
    @FXML
    private JFXTextField editText_conferente;
    @FXML
    private JFXTextField editText_serie;
    @FXML
    private JFXComboBox<CodiceDescrizione> cmbx_vigneto;
    @FXML
    private JFXTextField editText_articolo;
    @FXML
    private JFXTextField editText_qtaLordo;
    @FXML
    private JFXTextField editText_qtaTara;
    @FXML
    private JFXTextField editText_qtaNetto;
    @FXML
    private JFXComboBox<String> cmbx_tiporaccolta;
    @FXML
    private JFXComboBox<String> cmbx_statouva;
    @FXML
    private JFXComboBox<String> cmbx_obbiettivo;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_varieta;
    @FXML
    private JFXComboBox<String> cmbx_riobbiettivo;
    @FXML
    private TextField editText_gradobabo;
    @FXML
    private TextField editText_ph;
    @FXML
    private TextField editText_at;
    @FXML
    private TextField editText_massavol;
    @FXML
    private JFXTextField editText_prezzo;
    @FXML
    private JFXTextField editText_percpiu;
    @FXML
    private JFXTextField editText_percmeno;
    @FXML
    private JFXTextField editText_qtagiaconf;
    List<String> tipoSQL = new ArrayList<>();
    List<String> strSQL = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    /**
     * Fixed 100 by 90 buffers; callers must not pass more statements or columns than these sizes.
     */
    String[][] tipo_ins = new String[100][90];
    String[][] valore = new String[100][90];
    Integer iterator = 0;
    String memory_numero_pesata = "";
    
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    
    /**
     * Loads movement id into the form for editing; id is concatenated straight into the SQL text,
     * so it must be a numeric id.
     */
    private void setModifica(String id) throws JSONException {
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];    
        List<String> paramsWhereSlctExtra = new ArrayList<>();
        String data_select = "";
        
        lastID.add(false);   
        
        String str = ""
                + "SELECT "
                + "a.obbiettivoliqui,"
                + "f.descrizione AS descr_vigneto,"
                + "a.data_oper,"
                + "a.ora_oper,"
                + "a.conferente,"
                + "a.prodotto,"
                + "a.qta_lordo,"
                + "a.qta_netto,"
                + "a.tara,"
                + "note,"
                + "a.nr_scelta,"
                + "a.grado_babo,"
                + "a.qta_maxkg,"
                + "a.supero,"
                + "a.qta_giaconf,"
                + "a.vigneto,"
                + "a.tipo_raccolta,"
                + "a.stato_uva,"
                + "a.numeratore,"
                + "a.cod_varieta,"
                + "a.percpiu,"
                + "a.percmeno,"
                + "a.massa_volumica,"
                + "a.at,"
                + "ph,"
                + "a.grado_min,"
                + "a.qta_totale,"
                + "a.obbiettivo,"
                + "a.numdocgiust,"
                + "a.datadocgiust,"
                + "a.serie,"
                + "a.prezzo,"
                + "a.classificazione,"
                + "a.montegradi,"
                + "a.attaa,"
                + "a.riobbiettivo,"
                + "b.DESCRIZIONE AS descr_varieta,"
                + "a.numero_pesata "
                + "FROM f_movimenti AS a "
                + "LEFT JOIN sian_t_varieta AS b ON a.cod_varieta=b.CODICE "
                + "LEFT JOIN gen_vigneti_ana AS f ON a.vigneto=f.codice AND a.azienda=f.azienda AND a.sotto_az=f.sotto_az AND a.icqrf=f.icqrf "
                + "WHERE "
                + "a.id="+id;

        strSQL.add(str);     
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);   
                
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++){
                JSONObject rec = arrayJson.getJSONObject(i);
                // The weighing number is kept in the field so it survives after the form is
                // loaded.
                String numero_pesata = rec.get("numero_pesata").toString();
                memory_numero_pesata = numero_pesata;
                // String.replace removes every "null" substring, not only a JSON null value, so a
                // text field that contains the word would also be altered; missing values become
                // empty strings.
                String data_oper = rec.get("data_oper").toString().replace("null", "");
                String ora_oper = rec.get("ora_oper").toString().replace("null", "");
                String conferente = rec.get("conferente").toString().replace("null", "");
                String prodotto = rec.get("prodotto").toString().replace("null", "");
                String qta_lordo = rec.get("qta_lordo").toString().replace("null", "");
                String qta_netto = rec.get("qta_netto").toString().replace("null", "");
                String tara = rec.get("tara").toString().replace("null", "");
                String note = rec.get("note").toString().replace("null", "");
                String grado_babo = rec.get("grado_babo").toString().replace("null", "");
                String tipo_raccolta = rec.get("tipo_raccolta").toString().replace("null", "");
                String vigneto = rec.get("vigneto").toString().replace("null", "");
                String descr_vigneto = rec.get("descr_vigneto").toString().replace("null", "");
                String stato_uva = rec.get("stato_uva").toString().replace("null", "");
                String cod_varieta = rec.get("cod_varieta").toString().replace("null", "");
                String descr_varieta = rec.get("descr_varieta").toString().replace("null", "");
                String numeratore = rec.get("numeratore").toString().replace("null", "");
                String percpiu = rec.get("percpiu").toString().replace("null", "");
                String percmeno = rec.get("percmeno").toString().replace("null", "");
                String massa_volumica = rec.get("massa_volumica").toString().replace("null", "");
                String at = rec.get("at").toString().replace("null", "");
                String ph = rec.get("ph").toString().replace("null", "");
                String grado_min = rec.get("grado_min").toString().replace("null", "");
                String obbiettivo = rec.get("obbiettivo").toString().replace("null", "");
                String obbiettivoliqui = rec.get("obbiettivoliqui").toString().replace("null", "");
                String datadocgiust = rec.get("datadocgiust").toString().replace("null", "");
                String numdocgiust = rec.get("numdocgiust").toString().replace("null", "");
                String serie = rec.get("serie").toString().replace("null", "");
                String prezzo = rec.get("prezzo").toString().replace("null", "");
                String classificazione = rec.get("classificazione").toString().replace("null", "");
                String attaa = rec.get("attaa").toString().replace("null", "");
                String riobbiettivo = rec.get("riobbiettivo").toString().replace("null", "");
                editText_note.setText(note);
                editText_articolo.setText(prodotto);
                editText_gradobabo.setText(grado_babo);
                // Empty dates and times are skipped because LocalDate.parse and LocalTime.parse
                // throw on an empty string; non-empty values must be in ISO form.
                if(!data_oper.equals("")){
                    LocalDate dt = LocalDate.parse(data_oper);
                    this.dtp_dataoper.setValue(dt);
                }
                if(!ora_oper.equals("")){
                    LocalTime tm = LocalTime.parse(ora_oper);
                    this.dtp_oraoper.setValue(tm);
                }
                if(!datadocgiust.equals("")){
                    LocalDate dt = LocalDate.parse(datadocgiust);
                    this.dtp_datadocgiust.setValue(dt);
                }
                editText_numdocgiust.setText(numdocgiust);
                editText_serie.setText(serie);
                editText_numeratore.setText(numeratore);
                editText_conferente.setText(conferente);
                editText_prezzo.setText(prezzo);
                editText_percpiu.setText(percpiu);
                editText_percmeno.setText(percmeno);
                editText_ph.setText(ph);
                editText_at.setText(at);
                editText_massavol.setText(massa_volumica);
                editText_gradobabo.setText(grado_babo);
                editText_qtaLordo.setText(qta_lordo);
                editText_qtaNetto.setText(qta_netto);
                editText_qtaTara.setText(tara);
                this.cmbx_statouva.getSelectionModel().select(stato_uva);
                this.cmbx_tiporaccolta.getSelectionModel().select(tipo_raccolta);
                // Called before the vineyard is selected because it clears and refills the
                // vineyard list for this supplier; reversing the order would drop the selection.
                settaConferente(conferente);
                // The selection only takes effect if CodiceDescrizione equality matches an item
                // loaded by settaConferente.
                CodiceDescrizione vignetos = new CodiceDescrizione(vigneto,descr_vigneto);                
                if(vignetos!=null){
                    cmbx_vigneto.getSelectionModel().select(vignetos);
                }
                
                // The result decides the form mode: true loads the row as a delivery by variety,
                // false as a delivery by objective, and each branch recomputes its own maximum and
                // already-delivered quantities.
                boolean nret = checkIfSceltaOrObbiettivo(conferente);
                
                if(nret){//conferimento per varietà
                    CodiceDescrizioneComboBox d = new CodiceDescrizioneComboBox(cod_varieta, descr_varieta);
                    this.cmbx_varieta.getSelectionModel().select(d);
                    calcolaQtaMaxProducibile(cod_varieta,vigneto,conferente);
                    // The operation date must be set by this point, otherwise toString on a null
                    // value throws; a row without data_oper reaches here with the picker left as
                    // it was.
                    LocalDate dt = (LocalDate) dtp_dataoper.getValue();
                    calcolaQtaGiaConf(conferente,vigneto,cod_varieta,dt.toString());                    
                }else{//conferimento per obbiettivo
                    this.cmbx_obbiettivoliquidazione.getSelectionModel().select(obbiettivoliqui);
                    this.cmbx_obbiettivo.getSelectionModel().select(obbiettivo);
                    this.cmbx_riobbiettivo.getSelectionModel().select(riobbiettivo);
                    this.cmbx_attaa.getSelectionModel().select(new CodiceDescrizioneComboBox(attaa, attaa));
                    calcolaQtaMaxProducibileObbiettivo(classificazione,vigneto,conferente,riobbiettivo);
                    LocalDate dt = (LocalDate) dtp_dataoper.getValue();
                    calcolaQtaGiaConfClassificazione(conferente,vigneto,riobbiettivo,classificazione,data_oper);
                }   
                /*esclude il netto di questo movimento dalla qta già conferita*/
                if(qta_netto.equals("0")){
                    editText_qtaNetto.setText("0");
                }else{
                    String hj = editText_qtagiaconf.getText().trim();
                    // An empty already-delivered field counts as zero so parseDouble does not
                    // throw.
                    if(hj.equals("")) hj = "0";
                    Double giaconf = Double.parseDouble(hj);
                    Double netto = Double.parseDouble(qta_netto);
                    Double tot = giaconf- netto;
                    editText_qtagiaconf.setText(String.valueOf(tot));
                }            	

                // Edit mode and the row id are set only after the fields are filled, so a save
                // treats the form as an update of this id; they stay unchanged when the query
                // fails or returns no rows.
                flg_modifica = true;
                id_Row = Integer.parseInt(id);
            }
        }
    }

    /**
     * Shows the justifying document number and date only when checkifconfkm is false, then reloads
     * the vineyards for this supplier and clears the variety list.
     */
    private void settaConferente(String conferente) throws JSONException {
        if(checkifconfkm(conferente)){
            editText_numdocgiust.setVisible(false);
            dtp_datadocgiust.setVisible(false);
            editText_numdocgiust.setManaged(false);
            dtp_datadocgiust.setManaged(false);
        }else{
            editText_numdocgiust.setVisible(true);
            dtp_datadocgiust.setVisible(true);
            editText_numdocgiust.setManaged(true);
            dtp_datadocgiust.setManaged(true);
        }
        // The vineyard list is cleared before reloading so items from a previous supplier never
        // remain.
        this.cmbx_vigneto.getItems().clear();
        this.cmbx_varieta.getSelectionModel().selectFirst();
        lista_varieta.clear();
        List<CodiceDescrizione> rty = getVignetoFromConf(conferente);
        for(int ids=0;ids<rty.size();ids++){
            cmbx_vigneto.getItems().add(rty.get(ids));
        }
    }

    /**
     * Returns true when the movement has c1 or s set, meaning it can no longer be deleted. No
     * matching row leaves both false and returns false; a server error shows an alert and also
     * returns false.
     */
    private boolean checkIfContabilizzatiConf(String id_conf) throws JSONException {
        boolean c1 = false;
        boolean s = false;
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;         
        String data_oper = "";
        String strJson = "";

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false); 
        strSQL.add("SELECT c1,s FROM f_movimenti WHERE  id="+id_conf);
        tipoSQL.add("select");
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);   
        if(!data_select.contains("#ERR:")){
            if(!data_select.equals("[]")){
                 JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++){
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Boolean.parseBoolean is true only for the text "true", so any other stored
                    // value counts as false.
                    c1 = Boolean.parseBoolean(rec.get("c1").toString());
                    s = Boolean.parseBoolean(rec.get("s").toString());
                }                
            }
            if(c1 || s) ret = true;
            return ret;
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
            return false;
        }
    }

    /**
     * Deletes a delivery after three checks in order: not yet sent to SIAN, the user typed
     * PROCEDI, and not already accounted. The linked ERP documents are removed first, then the
     * movement and its operation row. Returns true only when the final delete succeeds.
     */
    public boolean elimina(int id_delete) throws JSONException{
        int id_sian_deri = 0;        
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;        
        String data_oper = "";
        String strJson = "";

        boolean operconf = FXMLDocumentController.ricerca.getOperazioneConfSIAN(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,id_delete+"");
        /*verifica operazione già inviata al SIAN*/
        if(!operconf){
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();

            // The typed word is compared after trimming and is case sensitive; cancelling the
            // dialog returns false without any alert.
            if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
                try{
                    // Checked after the confirmation dialog so an accounted movement stops before
                    // any document or row is removed.
                    if(checkIfContabilizzatiConf(String.valueOf(id_delete))){
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","","Impossibile cancellare operazione già contabilizzata");
                        return false;
                    }
                    /*legge documenti mexal del conferimento*/
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lastID.add(false);             
                    // The subquery expects at most one c_operazioni row per delivery; more than
                    // one makes the query fail and the error stops the delete.
                    strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=(SELECT id FROM c_operazioni WHERE id_conferimento="+id_delete+")");
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);   
                    /*cancella da mexal*/
                    if(data_select.contains("#ERR:")){
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                        return false;
                    }
                    if(!data_select.equals("[]")){
                         JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                         int[] mx_num = new int[arrayJson.length()];
                         String[] mx_data = new String[arrayJson.length()];
                         String[] mx_cod_cli = new String[arrayJson.length()];
                         String[] mx_sigla = new String[arrayJson.length()];
                         int[] mx_ser = new int[arrayJson.length()];
                         int[] mx_mag = new int[arrayJson.length()];
                         for(int i=0;i<arrayJson.length();i++){
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[i] = rec.getString("mx_doc_sigla");
                            // Dashes are removed from the document date, e.g. 2021-09-15 becomes
                            // 20210915, before it is passed to the delete call.
                            mx_data[i] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[i] = rec.getInt("mx_doc_magazzino");
                            mx_num[i] = rec.getInt("mx_doc_num");
                            mx_ser[i] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[i] = rec.getString("mx_doc_clifor");
                        }
                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                        // A document already missing counts as deleted, so a retry after a partial
                        // failure can go ahead.
                        if(err.contains("#OK:") || err.toUpperCase().contains("DOCUMENTO NON TROVATO")){

                        }else{
                            // Other errors only warn; the local rows are deleted anyway, so ERP
                            // documents may remain.
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.WARNING,"ATTENZIONE","",err);                        
                        }
                    }
                    
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lenghtBidimensionalArray = new ArrayList<>();
                    int iterator=0;
                    tipo_ins = new String[2][14];            
                    valore = new String[2][14];  
                    lastID.add(false);
                    /*cancella conferimento*/
                    strSQL.add("DELETE FROM f_movimenti WHERE id="+id_delete);
                    tipoSQL.add("delete");          
                    lenghtBidimensionalArray.add(0);
                    // Each statement gets an empty parameter row because the request builder reads
                    // one row per statement even when there are no parameters.
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;
                    /*cancella operazione*/
                    lastID.add(false); 
                    strSQL.add("DELETE FROM c_operazioni WHERE id_conferimento="+id_delete);
                    tipoSQL.add("delete");          
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);                 
                    if(!data_select.contains("#ERR:")){/*operazione cancellata*/  
                        return true;
                    }else{
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                        return false;
                    }                         
                }catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.getMessage());
                    return false;
                }
            }else{
                return false;
            }
        }else{
           // Operations already sent to SIAN cannot be deleted from here; the method falls through
           // and returns false.
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","","Impossibile cancellare un operazione già inviata al SIAN");
        }
        return false;
    }

    @FXML
    void btnEliminaMovimento(ActionEvent event) throws JSONException {
        // Nothing happens without a selected row.
        ColumnTableMovimentiConferimenti obj = table.getSelectionModel().getSelectedItem();
        if(obj!=null){
            boolean ret = elimina(obj.getColumn_id());
            if(ret){
                try {
                    // The list is refreshed and the form reset only after a successful delete, so
                    // the deleted row is no longer open for editing.
                    refreshLista(WBS_SHOW_LISTE_OPERAZIONI);
                    flg_modifica = false;
                    id_Row = 0;
                    resetta();
                } catch (JSONException ex) {
                    Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            // The form is reset before edit mode is cleared; id_Row 0 means the next save is an
            // insert.
            resetta();
            flg_modifica = false;
            id_Row = 0;
        } catch (Exception ex) {
            Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    
}
