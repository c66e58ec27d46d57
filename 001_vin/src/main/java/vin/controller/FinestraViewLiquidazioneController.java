/*
 * Shows one f_movimenti record in a form. setId queries the row by id through the server and
 * copies its columns into text fields, a date picker and ten checkboxes. It must be called after
 * the FXML fields are injected. The query is sent as "dbInteraction#@" plus JSON built by
 * makeStringJsonDB, and a reply containing "#ERR:" is shown as an error alert instead. Numbered
 * columns map one to one: valN to editText_valoreN, accN to editText_accN and cN to
 * chk_contabilizzaN. btnChiudi closes the window.
 */
package vin.controller;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinestraViewLiquidazioneController implements Initializable {

    @FXML
    private JFXTextField editText_serie;

    @FXML
    private JFXTextField editText_numero;

    @FXML
    private JFXDatePicker dtp_data;

    @FXML
    private JFXTextField editText_conferente;

    @FXML
    private JFXTextField editText_prodotto;

    @FXML
    private JFXTextField editText_pesonetto;

    @FXML
    private JFXTextField editText_prezzo;

    @FXML
    private JFXTextField editText_valore1;

    @FXML
    private JFXTextField editText_valore2;

    @FXML
    private JFXTextField editText_valore3;

    @FXML
    private JFXTextField editText_valore4;

    @FXML
    private JFXTextField editText_valore5;

    @FXML
    private JFXTextField editText_valore6;

    @FXML
    private JFXTextField editText_valore7;

    @FXML
    private JFXTextField editText_valore8;

    @FXML
    private JFXTextField editText_valore9;

    @FXML
    private JFXTextField editText_valore10;

    @FXML
    private JFXTextField editText_acc1;

    @FXML
    private JFXTextField editText_acc2;

    @FXML
    private JFXTextField editText_acc3;

    @FXML
    private JFXTextField editText_acc4;

    @FXML
    private JFXTextField editText_acc5;

    @FXML
    private JFXTextField editText_acc6;

    @FXML
    private JFXTextField editText_acc7;

    @FXML
    private JFXTextField editText_acc8;

    @FXML
    private JFXTextField editText_acc9;

    @FXML
    private JFXTextField editText_acc10;

    @FXML
    private JFXCheckBox chk_contabilizza1;

    @FXML
    private JFXCheckBox chk_contabilizza2;

    @FXML
    private JFXCheckBox chk_contabilizza3;

    @FXML
    private JFXCheckBox chk_contabilizza4;

    @FXML
    private JFXCheckBox chk_contabilizza5;

    @FXML
    private JFXCheckBox chk_contabilizza6;

    @FXML
    private JFXCheckBox chk_contabilizza7;

    @FXML
    private JFXCheckBox chk_contabilizza8;

    @FXML
    private JFXCheckBox chk_contabilizza9;

    @FXML
    private JFXCheckBox chk_contabilizza10;

    @FXML
    void btnChiudi(ActionEvent event) 
    {
        // Closes the window that holds the form, reached through one of its controls.
        Stage stage = (Stage) editText_conferente.getScene().getWindow();
        stage.close(); 
    }
    
    /**
     * Nothing is prepared here; the controls are filled only by setId.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        
    }

    /**
     * Id of the displayed row, kept after setId runs.
     */
    String id = "";
    /**
     * Sends the query and fills the form from the reply in the same call, so it writes directly to
     * the injected controls.
     */
    public void setId(String id) throws JSONException
    {
        this.id = id;
         
        List<String> keyAND = new ArrayList<String>();  
        // tipoSQL, strSQL, lastID and lenghtBidimensionalArray each receive exactly one entry
        // here, all belonging to the single select statement.
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        int i = 0;
        String data_select = "";
        
        lastID.add(false);
       
        String str = "";
        // The id is appended as raw text, so it must already be a valid SQL value; for example, id
        // "42" gives SELECT * FROM f_movimenti WHERE id=42.
        str = "SELECT * FROM f_movimenti WHERE id="+id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
               
                
        // The "ON" flag, the per-statement lists and two null arrays are combined into one JSON
        // string, which becomes the payload of the dbInteraction command.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID,lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                                                                FXMLDocumentController.GLOBAL_PORT, 
                                                                                "dbInteraction#@"+strJson);
                         
        // A reply containing "#ERR:" is shown verbatim in an alert and nothing is filled in.
        if(!data_select.contains("#ERR:"))
        {  
               JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                          
               // An empty array leaves every control as it was loaded.
               if(arrayJson.length()>0)
               {
                          // Each record overwrites the text fields and the date, so with several
                          // rows the last one wins. Checkboxes are only ever ticked, never
                          // cleared, so a box ticked by any row stays ticked.
                          for(i=0; i < arrayJson.length(); i++)
                          {
                               try 
                               {
                                      // All columns are read before any control is touched.
                                      // rec.get throws JSONException for a missing key, which
                                      // lands in the catch below, so a record lacking any column
                                      // changes nothing on screen.
                                      JSONObject rec = arrayJson.getJSONObject(i);
                                      
                                      // A JSON null prints as "null", and replace turns it into an
                                      // empty field; the same four letters are removed wherever
                                      // they occur in a value.
                                      String serie        = rec.get("serie").toString().replace("null", "");
                                      String numero       = rec.get("numeratore").toString().replace("null", "");
                                      String data         = rec.get("data_oper").toString().replace("null", "");
                                      String conferente   = rec.get("conferente").toString().replace("null", "");
                                      String prodotto     = rec.get("prodotto").toString().replace("null", "");
                                      String pesonetto    = rec.get("qta_netto").toString().replace("null", "");
                                      String prezzo       = rec.get("prezzo").toString().replace("null", "");
                                      String valore1      = rec.get("val1").toString().replace("null", "");
                                      String valore10     = rec.get("val10").toString().replace("null", "");
                                      String valore2      = rec.get("val2").toString().replace("null", "");
                                      String valore3      = rec.get("val3").toString().replace("null", "");
                                      String valore4      = rec.get("val4").toString().replace("null", "");
                                      String valore5      = rec.get("val5").toString().replace("null", "");
                                      String valore6      = rec.get("val6").toString().replace("null", "");
                                      String valore7      = rec.get("val7").toString().replace("null", "");
                                      String valore8      = rec.get("val8").toString().replace("null", "");
                                      String valore9      = rec.get("val9").toString().replace("null", "");
                                      String acc1         = rec.get("acc1").toString().replace("null", "");
                                      String acc2         = rec.get("acc2").toString().replace("null", "");
                                      String acc3         = rec.get("acc3").toString().replace("null", "");
                                      String acc4         = rec.get("acc4").toString().replace("null", "");
                                      String acc5         = rec.get("acc5").toString().replace("null", "");
                                      String acc6         = rec.get("acc6").toString().replace("null", "");
                                      String acc7         = rec.get("acc7").toString().replace("null", "");
                                      String acc8         = rec.get("acc8").toString().replace("null", "");
                                      String acc9         = rec.get("acc9").toString().replace("null", "");
                                      String acc10        = rec.get("acc10").toString().replace("null", "");
                                      String c1           = rec.get("c1").toString().replace("null", "");
                                      String c2           = rec.get("c2").toString().replace("null", "");
                                      String c3           = rec.get("c3").toString().replace("null", "");
                                      String c4           = rec.get("c4").toString().replace("null", "");
                                      String c5           = rec.get("c5").toString().replace("null", "");
                                      String c6           = rec.get("c6").toString().replace("null", "");
                                      String c7           = rec.get("c7").toString().replace("null", "");
                                      String c8           = rec.get("c8").toString().replace("null", "");
                                      String c9           = rec.get("c9").toString().replace("null", "");
                                      String c10          = rec.get("c10").toString().replace("null", "");
                                      String saldo        = rec.get("saldo").toString().replace("null", "");
                                      
                                      // LocalDate.parse accepts only the ISO year-month-day form.
                                      // Any other format throws DateTimeParseException, which
                                      // skips the checkboxes and text fields for this record and
                                      // shows the alert.
                                      if(!data.equals(""))
                                         dtp_data.setValue(LocalDate.parse(data));
                                      // Only the exact text "true" ticks a box, as a boolean true
                                      // column prints; values such as "1" or "TRUE" leave it as it
                                      // was.
                                      if(c1.equals("true"))
                                         chk_contabilizza1.setSelected(true);
                                      if(c2.equals("true"))
                                         chk_contabilizza2.setSelected(true);
                                      if(c3.equals("true"))
                                         chk_contabilizza3.setSelected(true);
                                      if(c4.equals("true"))
                                         chk_contabilizza4.setSelected(true);
                                      if(c5.equals("true"))
                                         chk_contabilizza5.setSelected(true);
                                      if(c6.equals("true"))
                                         chk_contabilizza6.setSelected(true);
                                      if(c7.equals("true"))
                                         chk_contabilizza7.setSelected(true);
                                      if(c8.equals("true"))
                                         chk_contabilizza8.setSelected(true);
                                      if(c9.equals("true"))
                                         chk_contabilizza9.setSelected(true);
                                      if(c10.equals("true"))
                                         chk_contabilizza10.setSelected(true);
                                      
                                      // Text fields are set last, so they change only after the
                                      // date and checkboxes were handled without an exception.
                                      editText_conferente.setText(conferente);
                                      editText_serie.setText(serie);
                                      editText_numero.setText(numero);
                                      editText_pesonetto.setText(pesonetto);
                                      editText_prezzo.setText(prezzo);
                                      editText_prodotto.setText(prodotto);
                                      
                                      // Fields are paired by index, from editText_acc1 with
                                      // editText_valore1 up to editText_acc10 with
                                      // editText_valore10, matching columns acc1..acc10 and
                                      // val1..val10.
                                      editText_acc1.setText(acc1);
                                      editText_valore1.setText(valore1);
                                      editText_acc2.setText(acc2);
                                      editText_valore2.setText(valore2);
                                      editText_acc3.setText(acc3);
                                      editText_valore3.setText(valore3);
                                      editText_acc4.setText(acc4);
                                      editText_valore4.setText(valore4);
                                      editText_acc5.setText(acc5);
                                      editText_valore5.setText(valore5);
                                      editText_acc6.setText(acc6);
                                      editText_valore6.setText(valore6);
                                      editText_acc7.setText(acc7);
                                      editText_valore7.setText(valore7);
                                      editText_acc8.setText(acc8);
                                      editText_valore8.setText(valore8);
                                      editText_acc9.setText(acc9);
                                      editText_valore9.setText(valore9);
                                      editText_acc10.setText(acc10);
                                      editText_valore10.setText(valore10);
                                      
                               }
                               catch (Exception ex) 
                               {
                                      // Shows the exception text, then the loop continues with the
                                      // next record.
                                      FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                               }
                          }
               }
        }
        else
        {
              // data_select holds the full error reply from the server here.
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
    }
}
