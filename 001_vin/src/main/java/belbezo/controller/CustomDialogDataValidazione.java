/*
 * Modal dialog that collects a validation date and sends it to the server as a header update for
 * the document identified by arc. The caller sets arc, and optionally a preset date, before the
 * dialog is used. Confirming with a chosen date builds one update through sqlUtil, packs it into a
 * JSON request and runs it inside a WorkIndicatorDialog task. The task stores the server reply in
 * wd.labelWord, and the end-of-task callback reads it to choose the toast and then closes the
 * window. Cancelling sends nothing, and confirming with no date does nothing.
 */
package belbezo.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.stage.Stage;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class CustomDialogDataValidazione {

    @FXML
    private JFXDatePicker dtp_data;
    @FXML
    private JFXButton btnConferma;
    @FXML
    private JFXButton btnAnnulla;
    
    
    /**
     * Created anew on each confirm that has a date and set back to null by the end-of-task
     * callback; the task and the callback use it to pass the reply text between them.
     */
    WorkIndicatorDialog wd=null;
    
    
    /**
     * Header identifier passed to update_a_testata_ie818; it stays empty until setArc is called.
     */
    String arc="";
    /**
     * Holds an ISO yyyy-MM-dd date, the format LocalDate.toString writes and LocalDate.parse
     * reads, so a value can go round-trip through the picker.
     */
    String data_validazione="";

    public String getArc() {
        return arc;
    }

    public String getData_validazione() {
        return data_validazione;
    }

    public void setData_validazione(String data_validazione) {
        this.data_validazione = data_validazione;
        
        // Must be called after FXML injection, since it writes to dtp_data; an empty string leaves
        // the picker as it is, and a null argument fails on equals.
        if (!data_validazione.equals(""))
            dtp_data.setValue(LocalDate.parse(data_validazione));
    }

    public void setArc(String arc) {
        this.arc = arc;
    }
    
    @FXML
    private void btnconferma(ActionEvent event) {
        
        
        // With no date picked, data stays empty, nothing is sent and the dialog stays open.
        LocalDate dtp_data = this.dtp_data.getValue();
        String data="";
        if (dtp_data!=null)
            data = dtp_data.toString();
        else
            data="";
        
        if (!data.equals("")){
            data_validazione = data;
            
            wd = new WorkIndicatorDialog(btnAnnulla.getScene().getWindow(), "Caricamento in corso..."); 
            // Outcome by reply text: null gives no toast, empty gives a success toast with empty
            // text, text containing OK gives success, anything else gives an error toast; in every
            // case wd is cleared and the window closes.
            wd.addTaskEndNotification((result) -> {
                if (wd!=null){
                    if (wd.labelWord!=null)
                        if(!wd.labelWord.equals("")){
                            if(!wd.labelWord.contains("OK")){
                                FXMLDocumentController.toast.startToast(wd.labelWord,"ERRORE","ERRORE");
                            
                            }else{
                                FXMLDocumentController.toast.startToast(wd.labelWord,"SUCCESSO","SUCCESSO");
                            }
                            
                        }else{
                            FXMLDocumentController.toast.startToast(wd.labelWord,"SUCCESSO","SUCCESSO");
                        }
                }
                wd=null;
                
                Stage stage = (Stage) btnAnnulla.getScene().getWindow();
                stage.close();
            });
            wd.exec("123", inputParam -> {
                
                try {
                    String[] res = new String[1];
                    
                    List<String> tipoSQL= new ArrayList<>();        
                    List<String> strSQL = new ArrayList<>(); 
                    List<Integer> lenghtBidimensionalArray = new ArrayList<>(); 
                    List<Boolean> lastID = new ArrayList<>(); 

                    String str="";
                    String data_select="";
                    
                    String tipo_ins[][] = null;
                    String valore[][] = null;
                    HashMap<Integer,String[]> ipos = new HashMap<>();
                    HashMap<Integer,String[]> alores = new HashMap<>();
                    
                    int iterator=0;

                     // The update uses a fixed time of midnight; after it returns, the statements,
                     // their types, lengths, lastID flags and parameter lists are read from
                     // sqlUtil's shared fields, so no other sqlUtil call may come between this
                     // call and the copies.
                     FXMLDocumentController.sqlUtil.update_a_testata_ie818(
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            FXMLDocumentController.GLOBAL_UTENTE,
                            arc,
                            data_validazione,
                            "00:00:00"
                    );
                            
                    
                    
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    
                    
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    // Parameter types and values are keyed by batch index, here only 0, and then
                    // turned into two-dimensional arrays for the JSON builder.
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    
                    
                    iterator++;
                    
                    
                    
                    tipo_ins=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                    valore=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                    
                    
                    String strJson= FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, tipo_ins, valore,lastID,lenghtBidimensionalArray);
                    // The request is prefixed with dbInteraction#@, and the raw reply becomes
                    // labelWord for the end callback.
                    data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson );                        
                            
                    
                    wd.labelWord = data_select;
                } catch (JSONException ex) {
                    // The #ERR: message is shown as an error, unless the exception text happens to
                    // contain OK.
                    wd.labelWord="#ERR:"+ex.toString();
                    
                }
               
                return 1;
            });
        }
    }

    @FXML
    private void btnAnnulla(ActionEvent event) {
        // Closes without sending anything; data_validazione keeps whatever value it had.
        Stage stage = (Stage) btnAnnulla.getScene().getWindow();
        stage.close();
            
    }
    
}
