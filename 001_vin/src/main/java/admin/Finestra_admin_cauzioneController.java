/*
 * Controller for a dialog that inserts one row into the a_belbezo_cauzioni table. initialize fills
 * the type combo box. Before the user acts, the caller must supply azienda, sotto_az and
 * cod_accisa through the setters, and the hosting JFXDialog through setContro. btnSalva reads the
 * date, amount and type from the form and passes them with the three context strings to
 * insertRecordBelbezo. That method builds a single parameterized INSERT, serializes it through
 * FXMLDocumentController.util, sends it through FXMLDocumentController.sk1Comm and closes the
 * dialog only when the reply carries no "#ERR:" marker.
 */
package admin;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXTextField;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import org.json.JSONException;

import vin.controller.FXMLDocumentController;

public class Finestra_admin_cauzioneController implements Initializable {
 

    @FXML
    private JFXComboBox<String> cmbx_tipocauzione;
  
    @FXML
    private JFXDatePicker dtp_dataoper;

    @FXML
    private JFXTextField editText_importo;
   

    @Override
    public void initialize(URL url, ResourceBundle rb) {
       
        // The displayed text is itself the value later stored as tipo_cauzione, so renaming an
        // entry changes what gets inserted.
        cmbx_tipocauzione.getItems().add("IMPEGNATO");
        cmbx_tipocauzione.getItems().add("VERSATO");
        cmbx_tipocauzione.getItems().add("SCADUTO");

    }    

    @FXML
    private void btnAnnulla(ActionEvent event) {
        // contro must already be set through setContro, because it is dereferenced here.
        contro.close();
        
    }
    /**
     * These fields keep the values btnSalva last read, so the getters below reflect the most
     * recent save attempt, including one that stopped early.
     */
    String importo = "";
    String data_oper = "";
    String tipo_operazione = "";
    
    /**
     * These start as "" and, if the caller never calls the setters, "" is what gets inserted for
     * these columns.
     */
    String azienda = "";
    String sotto_az = "";
    String cod_accisa = "";
    
    public void setAzienda(String azienda) {
        this.azienda = azienda;
    }
    
    public void setSotto_az(String sotto_az) {
        this.sotto_az = sotto_az;
    }
    
    public void setCod_accisa(String cod_accisa) {
        this.cod_accisa = cod_accisa;
    }
    
    JFXDialog contro;

    public JFXDialog getContro() {
        return contro;
    }

    public void setContro(JFXDialog contro) {
        this.contro = contro;
    }
    
    
    @FXML
    private void btnSalva(ActionEvent event) {
        
        try {
           
            // The amount is trimmed, so "  12.5 " is sent as "12.5". Its format is not checked
            // here.
            importo = editText_importo.getText().trim();
            
            data_oper = "";
            // With nothing selected this is null, and it is passed on unchanged.
            tipo_operazione = cmbx_tipocauzione.getSelectionModel().getSelectedItem();

            LocalDate dtp = dtp_dataoper.getValue();
            if (dtp != null) {
               data_oper = dtp.toString(); 
            } 
           
            // A missing date ends the save silently: nothing is sent, no message is shown and the
            // dialog stays open.
            if (data_oper.equals("")) {
                return;
            }
            
            if (importo.equals("")) {
                 // A blank amount is sent as "0", so an empty field inserts a zero importo.
                 importo = "0";
            }
            
            
            insertRecordBelbezo(azienda, sotto_az, cod_accisa, tipo_operazione, importo, data_oper);
            
        } catch (JSONException ex) {
            // The JSONException comes from building the request; it is only logged, and the dialog
            // stays open.
            Logger.getLogger(Finestra_admin_cauzioneController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    
    
     /**
      * Builds parallel structures indexed by statement: tipo, strSQL, last_ID and
      * lenghtBidimensionalArray have one entry per statement, and tipo_ins and valore have one row
      * per statement with one column per "?" placeholder. Here there is one statement with 6
      * columns, so every structure is sized 1 and every row is 6 wide.
      */
     private void insertRecordBelbezo(String azienda,String sotto_az, String cod_accisa , String tipo_mov, String importo, String data_oper) throws JSONException {
        List<String> tipo = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<Boolean> last_ID = new ArrayList<Boolean>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();

        lenghtBidimensionalArray.add(6);
        last_ID.add(false);

        // The type tags line up by index with the placeholders and with valore. Index 4 is
        // "double" because it matches the importo column, so reordering columns means changing all
        // three places together.
        tipo_ins[0][0] = "string";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "string";
        tipo_ins[0][3] = "string";
        tipo_ins[0][4] = "double";
        tipo_ins[0][5] = "string";

        valore[0][0] = azienda;
        valore[0][1] = sotto_az; 
        valore[0][2] = cod_accisa; 
        valore[0][3] = tipo_mov; 
        valore[0][4] = importo; 
        valore[0][5] = data_oper;

        tipo.add("insert");
        strSQL.add("INSERT INTO a_belbezo_cauzioni (azienda,sotto_az,cod_accisa,tipo_cauzione,importo,data_cauzione) VALUES(?,?,?,?,?,?)");

        // This replaces last_ID with a new list of the same content, a single false.
        last_ID = new ArrayList<Boolean>();
        last_ID.add(false);
        String str = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipo_ins, valore, last_ID, lenghtBidimensionalArray);
        // The serialized payload is prefixed with "dbInteraction#@" and sent to the address and
        // port held by FXMLDocumentController.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // On a reply containing "#ERR:" nothing is shown and the dialog stays open, so the user
        // can retry.
        if (!data_select.contains("#ERR:")) {
            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
            contro.close();
        }

    }

    public String getImporto() {
        return importo;
    }

    public String getData_oper() {
        return data_oper;
    }

    public String getTipo_operazione() {
        return tipo_operazione;
    }
   
}
