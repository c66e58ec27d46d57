/*
 * Runs a code lookup dialog that queries the back-end server on every keystroke and lets the user
 * pick one row by double-clicking. Text typed in the search field goes to search(), which sends
 * one SELECT through the server connection and rebuilds the shared observable list shown in the
 * table. A double-click copies the chosen row into the str* fields and closes the window, after
 * which the caller reads them through the getters. setSearch lets the caller pre-fill the field
 * and run the first query before the user types.
 */
package vin.controller;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableSearchArticoloMexal;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

public class SearchArticoloMexalLottoController implements Initializable  {
    
    String anno="";
    String flag="";
    String magazzino="";
    Sk1SrvCommunicator sk1Comm=new Sk1SrvCommunicator();
    JsonUtils jsonUtil=new JsonUtils();
    ToastFXMessages toast=new ToastFXMessages();
    Utility util;
    /**
     * Raw reply text of the last query, kept only until search() has parsed it.
     */
    String data_select="";
    /**
     * One observable list is reused for every query, so the table shows new rows as soon as it has
     * been bound to it.
     */
    ObservableList<ColumnTableSearchArticoloMexal> lista=null;        
    @FXML
    TableView<ColumnTableSearchArticoloMexal> table_art;
    @FXML
    TableColumn<ColumnTableSearchArticoloMexal,String> column_descrizione;
    @FXML
    TableColumn<ColumnTableSearchArticoloMexal,String> column_codice;
    @FXML
    TableColumn<ColumnTableSearchArticoloMexal,String> column_iva;
    @FXML
    TableColumn<ColumnTableSearchArticoloMexal,String> column_um;
    @FXML
    TableColumn<ColumnTableSearchArticoloMexal,String> column_codalt;
    @FXML
    TextField editText_searcharticolo;
    
    /**
     * Values of the last double-clicked row; they stay empty strings until a row is chosen, so a
     * caller that gets "" knows the dialog was closed without a pick.
     */
    String strCodice="";
    String strDescrizione="";
    String strID="";
    String strIva="";
    String strUm="";
    String strCodAlt="";

    

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try{
            util=new Utility();
            // The table is bound to this list only on the first search or clear, not here.
            lista=FXCollections.observableArrayList();
            column_descrizione.setCellValueFactory((new PropertyValueFactory("column_descrizione")));
            column_codice.setCellValueFactory((new PropertyValueFactory("column_codice")));
            column_iva.setCellValueFactory((new PropertyValueFactory("column_iva")));
            column_um.setCellValueFactory((new PropertyValueFactory("column_um")));
            column_codalt.setCellValueFactory((new PropertyValueFactory("column_codalt")));
            
            
           // A double press with the primary button selects a row and ends the dialog in one step;
           // single clicks only move the selection.
           table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                        ColumnTableSearchArticoloMexal f=table_art.getSelectionModel().getSelectedItem();
                        // The selection is null when the double-click lands on the header or on
                        // empty space below the rows.
                        if(f==null)
                            return;
                        strCodice=f.getColumn_codice();
                        strDescrizione=f.getColumn_descrizione();
                        strCodAlt=f.getColumn_codalt();
                        strIva=f.getColumn_iva();
                        strUm=f.getColumn_um();
                        final Node source = (Node) table_art;
                        // The stage is taken from the table's scene, so the handler needs no
                        // reference to the code that opened the window.
                        final Stage stage = (Stage) source.getScene().getWindow();
                        stage.close();
                     }
                }
            });
            
              // Every text change fires this listener, so each keystroke on a non-blank value
              // sends a whole query to the server.
              editText_searcharticolo.textProperty().addListener((observable,oldValue,newValue) -> {
                // The text is trimmed, so a field holding only spaces clears the table instead of
                // querying.
                String codart=editText_searcharticolo.getText().trim();
                if(!codart.equals("")){
                    try {
                        search(codart);
                    } catch (JSONException ex) {
                        Logger.getLogger(SearchArticoloMexalLottoController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }else{
                    lista.clear();
                    table_art.setItems(lista);
                }
              });
            
        }catch(IOException ex){
            Logger.getLogger(SearchArticoloMexalLottoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }  
    
    
    /**
     * Builds one SELECT for the typed code, sends it to the server, and on success replaces the
     * table content; a server error text is shown in an alert and leaves the list as it was.
     */
    private void search(String cod) throws JSONException{
        List<String>tipoSQL=new ArrayList<String>();
        List<String>strSQL=new ArrayList<String>();
        List<Boolean> lastID=new ArrayList<>();
        tipoSQL.add("select"); 
        
        // escape the typed text before putting it into the SQL literal
        String codSql=cod.replace("\\","\\\\").replace("'","''");
        // The code must match exactly, not as a prefix, and the result gives one row for each
        // linked record of the joined table, limited to the current company scope held in the main
        // controller.
        strSQL.add("SELECT b.codice,b.descrizione FROM gen_tipo_vino_ana AS a LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana WHERE a.codice='"+codSql+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
        lastID.add(false);
        // The request carries a single "select" statement, and its lastID flag is false.
        String str=util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        // The request string is the "dbInteraction#@" prefix followed by the JSON; any reply
        // containing "#ERR:" is treated as an error message instead of data.
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
        String codice="", descrizione="";
        if(data_select.contains("#ERR:")==false){
            lista.clear();
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0; i<arrayJson.length(); i++)
                    {
                        try{
                            JSONObject rec=arrayJson.getJSONObject(i);
                            codice=rec.getString("codice");
                            descrizione=rec.getString("descrizione");
                            // Only description and code come from the query; the other three
                            // columns are empty strings, so after a pick from this dialog getIva,
                            // getUm and getCodAlt return "".
                            lista.add(new ColumnTableSearchArticoloMexal(rec.getString("descrizione"),rec.getString("codice"),"","",""));
                        }catch(JSONException ex){
                            util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString()); 
                            // Returning here skips setItems and leaves the rows added before the
                            // bad record in the list.
                            return;
                        }
                    }
            table_art.setItems(lista);
        }else
            util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select); 
    }

    
    public String getCodice(){
        return strCodice;
    }
    public String getIva(){
        return strIva;
    }
    public String getUm(){
        return strUm;
    }
    public String getCodAlt(){
        return strCodAlt;
    }
    public String getDesString(){
        return strDescrizione;
    }
    public String getID(){
        return strID;
    }

    /**
     * Sets the field text, moves the caret to its end so the user can keep typing, and queries for
     * the given value.
     */
    public void setSearch(String val) throws JSONException{
        editText_searcharticolo.setText(val);
        editText_searcharticolo.requestFocus();
        editText_searcharticolo.positionCaret(val.length());
        // The text listener fires only when the text changes, so this call makes sure the query
        // runs even when val equals the text already in the field.
        search(val);
    }
    
    
    
}
