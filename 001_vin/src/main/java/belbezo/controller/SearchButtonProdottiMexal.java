/*
 * Lets the user look up articles by the code typed in the text field and pick one from the result
 * table. Pressing Enter in the field or the search button runs search() through a
 * WorkIndicatorDialog. search() sends the text to the server with the company and sub-company from
 * FXMLDocumentController, and turns the JSON array it gets back into table rows. A double click or
 * the save button copies the chosen row into the str* fields and closes the stage. The caller then
 * reads those fields through the getters, so it must read them only after the window closes.
 */
package belbezo.controller;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableSearchArticoloMexal;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

public class SearchButtonProdottiMexal implements Initializable 
{
    String anno="",flag="",magazzino="";
    Utility util;
    /**
     * Holds the raw reply of the last server request; any reply containing "#ERR:" is treated as a
     * failure.
     */
    String data_select="";
    /**
     * Created once in initialize and reused by every search, which clears and refills it rather
     * than replacing it.
     */
    ObservableList<ColumnTableSearchArticoloMexal> lista =null;
    
    @FXML
    public AnchorPane parent;
    @FXML TableView<ColumnTableSearchArticoloMexal> table;
    @FXML TableColumn<ColumnTableSearchArticoloMexal,String> column_descrizione;
    @FXML TableColumn<ColumnTableSearchArticoloMexal,String> column_codice;
    @FXML TableColumn<ColumnTableSearchArticoloMexal,String> column_iva;
    @FXML TableColumn<ColumnTableSearchArticoloMexal,String> column_um;
    @FXML TableColumn<ColumnTableSearchArticoloMexal,String> column_codalt;
    @FXML TextField editText_searcharticolo;
    /**
     * These keep the last chosen row; they start as "" so the getters return empty strings when no
     * row was ever picked.
     */
    String strCodice="";
    String strDescrizione="";
    String strID="";
    String strIva="";
    String strUm="";
    String strCodAlt="";
    
    
    WorkIndicatorDialog wd=null;
    
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private JFXButton btn_salva;
    
    @FXML
    void btnClose(MouseEvent event){
       Stage stage = (Stage) table.getScene().getWindow();
       
       stage.close();
    }
    
    @FXML
    void btnSalva(ActionEvent event){
       // Unlike a double click, saving with nothing selected still closes the window, leaving the
       // str* fields at their earlier values.
       ColumnTableSearchArticoloMexal des=table.getSelectionModel().getSelectedItem(); 
       
       if(des!=null){
              strCodice     =des.getColumn_codice();
              strDescrizione=des.getColumn_descrizione();
              strCodAlt     =des.getColumn_codalt();
              strUm         =des.getColumn_um();
              strIva        =des.getColumn_iva();
       }
       
       Stage stage = (Stage) table.getScene().getWindow();
       stage.close();
    }
    
    public void initialize(URL url, ResourceBundle rb) {
       
       try{
      
         // Of the calls in this block, only this constructor can be the source of the IOException
         // caught below; if it throws, the column and listener setup that follows is skipped.
         util=new Utility();

         lista=FXCollections.observableArrayList(); 

         // Each property name must match an accessor on ColumnTableSearchArticoloMexal, e.g.
         // "column_codice" resolves to getColumn_codice().
         column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
         column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
         column_iva.setCellValueFactory(new PropertyValueFactory<>("column_iva"));
         column_um.setCellValueFactory(new PropertyValueFactory<>("column_um"));
         column_codalt.setCellValueFactory(new PropertyValueFactory<>("column_codalt"));
           
         table.setOnMousePressed(new EventHandler<MouseEvent>() {
         @Override
         public void handle(MouseEvent e) {
             // The first press selects the row, so on the second press of a double click the
             // selection is the clicked row; a double click on empty space leaves it null and
             // returns.
             if ((e.isPrimaryButtonDown() && (e.getClickCount())==2)) {
                 ColumnTableSearchArticoloMexal f=table.getSelectionModel().getSelectedItem();
                 if(f==null){
                     return;
                 }

                 strCodice     =f.getColumn_codice();
                 strDescrizione=f.getColumn_descrizione();
                 strCodAlt     =f.getColumn_codalt();
                 strIva        =f.getColumn_iva();
                 strUm         =f.getColumn_um();
                 Stage stage = (Stage) table.getScene().getWindow();
                   
                 stage.close(); 
             } 
          } 
         });
         
         editText_searcharticolo.setOnKeyPressed(new EventHandler<KeyEvent>() {
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    
                    // A new dialog is made on each Enter and kept in wd so the end callback can
                    // read its labelWord; the callback then sets wd back to null.
                    wd = new WorkIndicatorDialog(table.getScene().getWindow(),"Caricamento in corso...");
                    wd.addTaskEndNotification((WorkIndicatorDialog.TaskEndNotification<Integer>)(result)-> 
                     {
                        if(wd.labelWord.contains("#ERR")){
                                   String errRead=wd.labelWord;
                                   wd=null;
                               }
                        wd=null;                                       
                     });
                     // The task always returns 1, since any exception from search() is dropped
                     // here.
                     wd.exec("123", inputParam ->
                     {
                        try{
                                search(); 
                        }catch(Exception ex){}

                        return 1;
                     });
                }
            }
         });
                  
      } catch (IOException ex) {
         
      }
    }
    
   
   private void search(){
       
      // Blank input clears the table instead of sending a request.
      String codart=editText_searcharticolo.getText().trim();
      
      if(!codart.equals("")){
         // The request joins its parts with "#@": typing "ABC" with company X and sub-company Y
         // sends "mxSelectArti#@ABC#@X#@Y".
         data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"mxSelectArti#@"+codart.trim()+"#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ);

         if(!data_select.contains("#ERR:")){
           
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            
            lista.clear(); 
            for(int i=0; i < arrayJson.length(); i++) {
              try {
                    JSONObject rec=arrayJson.getJSONObject(i);
                    // The constructor takes description, code, VAT, unit and alternate code in
                    // that order; "iva" goes through String.valueOf so a numeric value such as 22
                    // becomes "22". A record missing any key throws JSONException and is skipped
                    // while the loop goes on.
                    lista.add(new ColumnTableSearchArticoloMexal (
                            rec.getString("descrizione"),
                            rec.getString("codice"),
                            String.valueOf(rec.get("iva")),
                            rec.getString("um"),
                            rec.getString("cod_alt"))
                   );
                 } catch (JSONException ex) {
                 }
            }
            table.setItems(lista);
         }else{
            // On an error reply the table keeps its previous rows and the server text is shown in
            // an error alert.
            util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", data_select);
         }    
      }else{
         lista.clear();
         table.setItems(lista);
      }
   }
    
    public String getCodice(){
        return this.strCodice;
    }
    
    public String getIva(){
        return this.strIva;
    }
    
    public String getUm(){
        return this.strUm;
    }

     public String getCodAlt(){
       return this.strCodAlt;
    }
    
    public String getDesString(){
        return this.strDescrizione;
    }
    
    public String getID(){
        return this.strID;
    }
    
    /**
     * Only fills the field, focuses it and puts the caret after the text; no search starts until
     * Enter or the button, and val must not be null.
     */
    public void setSearch(String val){
      editText_searcharticolo.setText(val);
      editText_searcharticolo.requestFocus();
      editText_searcharticolo.positionCaret(val.length());
    }

    @FXML
    private void btnSearch(ActionEvent event) {
       
         // Same work as the Enter handler in initialize, started from the search button.
         wd = new WorkIndicatorDialog(table.getScene().getWindow(),"Caricamento in corso...");
         wd.addTaskEndNotification((WorkIndicatorDialog.TaskEndNotification<Integer>)(result)-> 
         {
            if(wd.labelWord.contains("#ERR")){
                       String errRead=wd.labelWord;
                       wd=null;
                   }
            wd=null;                                       
         });
         wd.exec("123", inputParam ->
         {
            try{
                    search(); 
            }catch(Exception ex){}

            return 1;
         });
    }
}
