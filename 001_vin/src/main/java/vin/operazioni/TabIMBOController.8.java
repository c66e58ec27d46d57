package vin.operazioni;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTablePoolImboCarico;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabIMBOController implements Initializable 
{
        
    public ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolImboCarico> lista_2= FXCollections.observableArrayList();
 
 
    int idRowSelected = 0;

    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_dataoper;
    @FXML
    public TextArea note;
    private boolean flag_modifica = false;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public Label editText_qtalitritotsfusi_imb;
    @FXML
    public Label editText_qtalitritotimbottigliati_imb;
    @FXML
    public Label editText_qtalitricali_imb;
    @FXML
    public ComboBox cmb_idoneita1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    public TextField editText_titoloalcoltot2;
    @FXML
    public TextField editText_titoloalcolpot1;
    @FXML
    public TextField editText_titoloalcolpot2;
    @FXML
    public TextField editText_titoloalcoleff1;
    @FXML
    public TextField editText_titoloalcoleff2;
    @FXML
    public TextField editText_percigp1;
    
    WorkIndicatorDialog wd = null;
    

    
    /**
     * Puts the form back to a new, blank operation: date set to today, no selected row (id 0),
     * both tables emptied and the edit flag off.
     */
    public void resetta()
    {
        this.note.setText("");
        this.editText_prodotto1.setText("");
        this.editText_prodottodescr1.setText("");
        this.editText_percigp1.setText("");
        this.flag_modifica = false;
        dtp_dataoper.setValue(LocalDate.now());
        this.idRowSelected = 0;
        this.lista_1.clear();
        this.lista_2.clear();
        this.editText_titoloalcoleff2.setText("");
        this.editText_titoloalcoleff1.setText("");
        this.editText_titoloalcolpot2.setText("");
        this.editText_titoloalcolpot1.setText("");
        this.editText_titoloalcoltot2.setText("");
        this.editText_titoloalcoltot1.setText("");
        this.cmb_idoneita1.getSelectionModel().clearSelection();
        this.cmb_idoneita1.getSelectionModel().selectFirst();
        // After clearing, the idoneita combo holds a single null entry, so it offers only a blank
        // choice until it is filled again.
        this.cmb_idoneita1.getItems().clear();
        this.cmb_idoneita1.getItems().add(null);
        this.editText_qtalitricali_imb.setText("");
        this.editText_qtalitritotimbottigliati_imb.setText("");
        this.editText_qtalitritotsfusi_imb.setText("");
   
    }
    
   // Shows the SIAN id of the operation and whether it has already been sent
   private void setIdSIAN(int idRowSelected) throws JSONException 
   {
             List<String> tipoSQL = new ArrayList();
             List<String> strSQL = new ArrayList();
             List<String[]> params = new ArrayList();
             List<Boolean> lastID = new ArrayList();
             String str = "";
             String data_select="";
             String[][] tipo_ins = null,valore = null; 
             String ente_cert_vecchio = "",ente_cert = "";
             lastID.add(false);
             String data_ido_vecchio = "";
             
             int id_sian=0;
             String data_sian ="";
             lastID.add(false);
             tipoSQL.add("select");
             // The IF turns the zero date '0000-00-00' into SQL NULL. The checks below still treat
             // the raw zero date, an empty string and the text "null" all as not sent.
             strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");
             str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][])null, (String[][])null, lastID, null);
             // The query is sent to the server with the "dbInteraction#@" prefix. A reply
             // containing "#ERR:" marks a failure, and anything else is parsed as a JSON array of
             // rows.
             data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,  FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
             if (!data_select.contains("#ERR:"))
             {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                // The id should match at most one row. If there are several, the last one wins. If
                // there are none, id_sian stays 0 and the SIAN controls are hidden.
                for(int i=0; i<arrayJson.length(); i++) 
                {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    id_sian = rec.getInt("invio_sian_id");
                    data_sian = rec.getString("invio_sian_data");
                }
                // Only a positive id counts as sent to SIAN. Zero or a negative value resets the
                // checkbox to "0", unticked, and hides it with its label.
                if (id_sian>0)
                {
                    label_Sian.setVisible(true);
                    check_idSian.setVisible(true);
                    check_idSian.setText(id_sian+"");
                    // The box is ticked only when the date is non-empty, not the zero date and not
                    // "null". Every other case leaves it unticked.
                    if (!data_sian.equals(""))
                    {
                        if (!data_sian.equals("0000-00-00"))
                        {
                            if (data_sian.equals("null")) check_idSian.setSelected(false);
                            else check_idSian.setSelected(true);
                        }
                        else check_idSian.setSelected(false);
                    }
                    else  check_idSian.setSelected(false);
                    
                }
                else
                {
                    check_idSian.setSelected(false);
                    check_idSian.setText("0");
                    label_Sian.setVisible(false);
                    check_idSian.setVisible(false);
                }
             }
             else
             {
                // On failure the server reply is passed to the work dialog's label with the
                // "#ERR:" marker, and the SIAN controls are left unchanged.
                wd.labelWord = "#ERR:"+data_select;
                
             }
   }

}
