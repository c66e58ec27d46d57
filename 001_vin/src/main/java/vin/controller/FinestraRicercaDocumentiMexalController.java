/*
 * Validates a document search form and sends its filters to the server as a single "#@"-delimited
 * request, with a WorkIndicatorDialog shown while it runs. btnSearch runs selectDoc as the
 * dialog's task and, when the task ends, closes the window only if selectDoc left no validation
 * message in f. selectDoc stores the cleaned reply in resultJSON and the selected radio button's
 * tag in datavalue, which getTIPO exposes to other code.
 */
package vin.controller;

import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import vin.Class.ColumnTableImportDocMexal;
import vin.Class.WorkIndicatorDialog;

public class FinestraRicercaDocumentiMexalController implements Initializable
{

  boolean flg_modifica = false;
  int id_Row = 0;
  private ObservableList<ColumnTableImportDocMexal> lista_table = FXCollections.observableArrayList();
  FilteredList<ColumnTableImportDocMexal> filteredDataPR = null;
  String resultJSON = "";

  /**
   * Created anew on each search and set back to null once its task has ended.
   */
  WorkIndicatorDialog wd = null;

  @FXML
  private StackPane stack;

  @FXML
  private JFXDatePicker dtp_dadata;

  @FXML
  private JFXRadioButton rd_tutti;

  @FXML
  private ToggleGroup gruppo;

  @FXML
  private JFXRadioButton rd_import;

  @FXML
  private JFXRadioButton rd_nonimport;

  @FXML
  private JFXDatePicker dtp_adata;

  @FXML
  private JFXTextField editText_sigla;

  @FXML
  private JFXTextField editText_serie;

  @FXML
  private JFXTextField editText_numero;

  @FXML
  private JFXTextField editText_codcli;

  @FXML
  void btnSearch(ActionEvent event) 
  {  
     
     // The dialog is tied to the search window, reached through one of its controls.
     wd = new WorkIndicatorDialog(editText_sigla.getScene().getWindow(), "Caricamento in corso...");
     // Registered before exec is called. An empty f means selectDoc passed the date check, so the
     // result is printed and the window closes; a non-empty f leaves the window open with the form
     // as typed.
     wd.addTaskEndNotification(result ->
     {
          if(f.equals(""))
          {
             System.out.println(result);
             Stage stage = (Stage) editText_sigla.getScene().getWindow();
             stage.close();    
          }   
          wd = null;
     });

     // Any exception from selectDoc is only logged here, and the task returns 1 just as on
     // success.
     wd.exec("123", inputParam ->
     {
            try
            {    
                selectDoc(); 
            }    
            catch (Exception ex)
            {
                 Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
          
            return 1;
     });


  }

    
  /**
   * Validation message from the latest selectDoc run; empty when both dates were present.
   */
  String f = "";
  /**
   * Tag of the selected radio button (IMPORT, NONIMPORT or TUTTI, set in initialize), refreshed by
   * each selectDoc run and empty until the first one.
   */
  String datavalue = "";
  public String getTIPO()
  {
      return datavalue;
  }
  
  private void selectDoc()
  {
      // Cleared first so that a message from an earlier incomplete search does not keep the window
      // open after a complete one.
      f = "";
      
      String dadata = ""; 
      String adata = ""; 
      
      String sigla = editText_sigla.getText().trim();
      String serie = editText_serie.getText().trim();
      String numero = editText_numero.getText().trim();
      String codcli = editText_codcli.getText().trim();
      LocalDate rt = dtp_adata.getValue();
      LocalDate ddaDate = dtp_dadata.getValue();
      StringBuilder bd = new StringBuilder();

      // Reads the tag of whichever toggle in gruppo is selected; any literal "null" in it is
      // removed.
      datavalue = gruppo.getSelectedToggle().getUserData().toString().replace("null","");

      // LocalDate.toString gives the ISO year-month-day text that is sent to the server; an empty
      // picker leaves the date as an empty string.
      if(rt != null)
         adata=rt.toString();
      if(ddaDate != null)
         dadata=ddaDate.toString();
      
      // Only the two dates are required; sigla, serie, numero and codcli may stay empty and are
      // then sent as empty fields.
      if(adata.equals("")  || dadata.equals("") )
        bd.append("(Campi mancanti : Data a, Data da, Sigla) Campo Obbligatorio"+'\n');
      
      if(bd.length() > 0)
      {    
             f = bd.toString();
             return;
      }
      // Fields follow the command name in a fixed order: GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ,
      // GLOBAL_MAGAZZINO, sigla, serie, numero, codcli, from date, to date, GLOBAL_UTENTE,
      // GLOBAL_ICQRF, GLOBAL_CODCOMM. With only the dates filled, the four text filters appear as
      // empty fields between consecutive "#@" separators.
      resultJSON = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                                                       FXMLDocumentController.GLOBAL_PORT,
                                                                       "selectDocumentiTestata#@"+
                                                                       FXMLDocumentController.GLOBAL_AZIENDA+"#@"+
                                                                       FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+
                                                                       FXMLDocumentController.GLOBAL_MAGAZZINO+"#@"+
                                                                       sigla+"#@"+  
                                                                       serie+"#@"+
                                                                       numero+"#@"+
                                                                       codcli+"#@"+
                                                                       dadata+"#@"+
                                                                       adata+"#@"+
                                                                       FXMLDocumentController.GLOBAL_UTENTE+"#@"+
                                                                       FXMLDocumentController.GLOBAL_ICQRF+"#@"+
                                                                       FXMLDocumentController.GLOBAL_CODCOMM);  
      
      // A null reply becomes an empty string; otherwise every occurrence of the text "null" is
      // stripped, including JSON null values.
      if (resultJSON == null)                                                            
         resultJSON = "";
      else 
         resultJSON = resultJSON.replace("null", "");
          
   }

    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        try
        {    
            // These tags are what selectDoc reads from the selected toggle into datavalue.
            rd_import.setUserData("IMPORT");
            rd_nonimport.setUserData("NONIMPORT");
            rd_tutti.setUserData("TUTTI");
       
        }
        catch (Exception e){}
    }
    
}
