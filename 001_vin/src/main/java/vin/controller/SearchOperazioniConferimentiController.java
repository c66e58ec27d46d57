/*
 * Collects search criteria for movement records (product code, supplier, number and a date range),
 * runs the query in the background and hands the raw server reply back through getResult. Typing
 * the first character into the code or supplier field opens a modal lookup window, and the choice
 * made there replaces the field's text. btnRicerca reads the fields and calls ricerca inside a
 * WorkIndicatorDialog task, and this window closes when the task ends. getResult returns retJSON,
 * which stays empty until a search has finished.
 */
package vin.controller;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONException;

import vin.Class.Validazioni;
import vin.Class.WorkIndicatorDialog;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JasperReport;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

public class SearchOperazioniConferimentiController implements Initializable {
    
    
   WorkIndicatorDialog wd = null;
   /**
    * Holds the reply of the last search: the server's JSON text, or that text prefixed with
    * "#ERR:" when it contains an error. It is empty until ricerca completes.
    */
   String retJSON="";
  
   JasperReport jasperReport=new JasperReport();
   Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
   JsonUtils jsonUtil = new JsonUtils();
   static ToastFXMessages toast = new ToastFXMessages();
   Validazioni validaCampi = new Validazioni();
   Utility util;
   String data_select = "";
   List<String> strSQL;
   List<String> tipoSQL;
   List<Boolean> lastID;
   String strJson = "";
   String operazione="";
   
   @FXML private Button btnOk;
   @FXML private Label label_artmx;
   @FXML private Label label_da_data;
   @FXML private Label label_a_data;
   @FXML private TextField editText_codice;
   @FXML private TextField editText_numero;
   @FXML private TextField editText_conferente;
   @FXML private DatePicker dtp_da;
   @FXML private DatePicker dtp_a;
    
     @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            util=new Utility();
      
           editText_codice.textProperty().addListener(new ChangeListener<String>() {
         @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
          // Fires when the field changes to exactly one character, typically the first key pressed
          // into an empty field. That character is passed to the product lookup as its starting
          // search. Setting the chosen code back into the field triggers this listener again,
          // which reopens the lookup only if the code is one character long.
          if(!newValue.equals("") && newValue.length()==1)
          {
               try {
                   FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTipoVinoAnagrafica.fxml"));
                   Stage stage = new Stage();
                   stage.setMaximized(false);
                   stage.setTitle("Prodotto");
                   stage.setScene(new Scene((Pane) loader.load()));
                   SearchTipoVinoAnagraficaController controller = loader.<SearchTipoVinoAnagraficaController>getController();
                   controller.setSearch(newValue);
                   stage.initModality(Modality.APPLICATION_MODAL);
                   stage.setResizable(false);
                   // showAndWait blocks until the lookup closes, so getCodice reads the final
                   // choice. An empty code leaves the typed character in the field.
                   stage.showAndWait();
                   String codice=controller.getCodice();
                   controller.getDesString();
                   if(!codice.equals(""))
                   {
                       editText_codice.setText(codice);
                   }
                   
               } catch (IOException ex) {
                   util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "",ex.toString());
               }
          }
        }
            });
           
           
            editText_conferente.textProperty().addListener(new ChangeListener<String>() {
         @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
          // Same pattern for the supplier, except the lookup opens without the typed character as
          // a starting search.
          if(!newValue.equals("") && newValue.length()==1)
          {
               try {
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
                   String codice=controller.getCodice();
                   if(!codice.equals(""))
                   {
                       editText_conferente.setText(codice);
                   }
                   
               } catch (IOException ex) {
                   util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "",ex.toString());
               }
          }
        }
            });
            
        } catch (IOException ex) {
            util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } 
    }
    
    public String getResult() {
        return retJSON;
     }

    /**
     * Prepares a value for use between single quotes in the SQL text by doubling backslashes and
     * single quotes. For example, a\b'c becomes a\\b''c.
     */
    private static String sqlText(String s) {
        return s.replace("\\", "\\\\").replace("'", "''");
    }
   @FXML
     private void btnRicerca(ActionEvent event) throws IOException, JSONException {
         // The end notification closes this window and drops the dialog reference. It runs after
         // the task below returns, whatever the search did.
         wd = new WorkIndicatorDialog<String>(editText_codice.getScene().getWindow(), "Caricamento in corso...");
             wd.addTaskEndNotification(result -> {
         System.out.println(result);
          Stage stage = (Stage)editText_codice.getScene().getWindow();
            stage.close();
         wd = null;
        });
           // The field values are read inside the task. An exception from ricerca is logged and
           // the task still returns 1, so the window closes with retJSON left as it was.
           wd.exec("123", inputParam -> {
            try {
                String codice=editText_codice.getText();
                String conferente=editText_conferente.getText();
                String numero=editText_numero.getText();
                // An unset DatePicker gives null, which becomes an empty string. A set one gives
                // the LocalDate text in yyyy-MM-dd form.
                LocalDate ddata=dtp_da.getValue();
                String dadata="";
                String adata="";
                if(ddata!=null)
                {
                    dadata=ddata.toString();
                }
                ddata=dtp_a.getValue();
                if(ddata!=null)
                {
                    adata=ddata.toString();
                }
                ricerca(codice,conferente,dadata,adata,numero);
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
         
    }
    
   /**
    * Builds one SELECT over f_movimenti for the current company, ICQRF and sub-company, adding a
    * condition for each non-empty criterion. It then sends the query as "dbInteraction#@" plus the
    * JSON built from the parallel statement lists.
    */
   private void ricerca(String codice,String conferente,String dadata,String adata,String numero) throws JSONException{
            lastID = new ArrayList<Boolean>();
            tipoSQL = new ArrayList<String>();
            strSQL = new ArrayList<String>();
           
            lastID.add(false);
            String stringa="SELECT a.numeratore,a.serie,a.id,c.id_conferimento AS id_oper,a.qta_netto,a.qta_lordo,a.tara,a.prodotto,a.data_oper,b.rag_soc AS conferente FROM f_movimenti AS a "+
                           "LEFT JOIN gen_ana_clifor AS b ON a.conferente=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az "+
                           "LEFT JOIN c_operazioni AS c ON a.id=c.id_conferimento WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ";
            if(!codice.equals(""))
            {
               stringa=stringa+" AND a.prodotto='"+sqlText(codice)+"' "; 
            }
             if(!conferente.equals(""))
            {
               stringa=stringa+" AND a.conferente='"+sqlText(conferente)+"' "; 
            }
            // The date range applies only when both ends are set, so one end alone adds no date
            // condition. Both bounds are inclusive. The dates skip sqlText because the yyyy-MM-dd
            // text holds only digits and hyphens.
            if(!dadata.equals("") && !adata.equals(""))
            {
                stringa=stringa+" AND (a.data_oper>='"+dadata+"' AND a.data_oper<='"+adata+"' )";
            }
            if(!numero.equals(""))
            {
                stringa=stringa+" AND a.numeratore='"+sqlText(numero)+"' ";
            }
            // Grouping by a.id gives one row per movement even when the left join to c_operazioni
            // matches several operations.
            stringa=stringa+" GROUP BY a.id";
            
            strSQL.add(stringa);
            tipoSQL.add("select");
            strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) 
             {
                 retJSON=data_select;
             }
            else
             {
                 // The stored result starts with the "#ERR:" marker, followed by the whole server
                 // text, which itself contains "#ERR:".
                 retJSON="#ERR:"+data_select;
             }
     }
 
}
