/*
 * A JavaFX dialog controller for picking a wine type from what the user types. Each change of the
 * search text builds one SQL select that joins wine types to their summed stock movements, sends
 * it to the server through Sk1SrvCommunicator, and refills the table from the JSON rows that come
 * back. A double primary click copies the chosen row into the controller's fields and closes the
 * window, so the caller reads the choice through the getters afterwards. The search reads codvino
 * each time it runs, so setCodVino only affects searches made after it is called.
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

import vin.Class.ColumnTableSearchTipoVino;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

public class SearchTipoVinoSfusoTaglioCController implements Initializable{
    String anno="",flag="",magazzino="";
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    ToastFXMessages toast = new ToastFXMessages();
    Utility util;
    /**
     * Raw server reply to the last search; an error reply carries the "#ERR:" marker instead of
     * JSON.
     */
    String data_select="";
    /**
     * Created once in initialize, then cleared and refilled on every search, so the table keeps
     * showing the same list instance.
     */
    ObservableList<ColumnTableSearchTipoVino> lista=null;
      
    
    @FXML
    TableView<ColumnTableSearchTipoVino> table_art;
    @FXML
    TableColumn<ColumnTableSearchTipoVino, String> column_descrizione;
    @FXML
    TableColumn<ColumnTableSearchTipoVino, String> column_codice;
    @FXML
    TextField editText_searcharticolo;
    /**
     * These stay empty strings until a row is double-clicked, so the getters return "" if the
     * window is closed without a choice.
     */
    String strCodice="",strDescrizione="",strID="",cod_stato_fisico="",atto_cert="",strAnnata="";
    Double capacita=0.0;
    /**
     * Wine code left out of the results; the query excludes it through a.codice<>codvino.
     */
    String codvino="";
    
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only the Utility constructor here can throw the IOException caught below; if it does,
        // the click handler and the search listener are never installed.
        try {            
            
            util=new Utility();
            lista = FXCollections.observableArrayList();
            // PropertyValueFactory finds the getter by name, so "column_codice" reads
            // getColumn_codice on each row.
            column_descrizione.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchTipoVino,String>("column_descrizione"));
            column_codice.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchTipoVino,String>("column_codice"));

            
                table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // getClickCount reaches 2 only on the second press of a double click, so a
                    // single press just selects the row.
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                        ColumnTableSearchTipoVino f = table_art.getSelectionModel().getSelectedItem();
                        strCodice= f.getColumn_codice();
                        // Concatenating with "" turns the numeric id into the string that getID
                        // returns.
                        strID= f.getColumn_id()+"";
                        strAnnata= f.getAnno();
                        strDescrizione= f.getColumn_descrizione();
                        atto_cert= f.getAtto_cert();
                        cod_stato_fisico= f.getColumn_stato_fisico();
                        capacita= f.getCapacita();                                     
                        Stage stage = (Stage) table_art.getScene().getWindow();
                        stage.close();
                    }
                }
            });

                // search wine types with positive stock matching the typed text
                editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                    // The trimmed field text is used rather than newValue, so text made only of
                    // spaces counts as empty and clears the table.
                    String codart =editText_searcharticolo.getText().trim();
                    if(!codart.equals("")){
                        try {
                            // The three lists run in parallel, one entry per statement; here there
                            // is a single select with lastID set to false.
                            List<String> tipoSQL = new ArrayList<>();
                            List<String> strSQL = new ArrayList<>();
                            List<Boolean> lastID = new ArrayList<>();
                            lastID.add(false); tipoSQL.add("select");
                            // The subquery sums qta per wine code and company keys as giacenza,
                            // and x.giacenza>0 drops types that have no movements, since the
                            // comparison fails on NULL. Typing "ros" matches any code or
                            // description containing "ros", limited to the global company keys and
                            // to sian_cod_stato_fisico '1'. Every value put into the SQL passes
                            // through sqlLiteral.
                            strSQL.add("SELECT a.codice,a.descrizione,a.id,a.sian_cod_stato_fisico,a.sian_atto_certificato,a.sian_annata,a.sian_volume_nominale,x.giacenza FROM gen_tipo_vino_ana AS a "+
                            "LEFT JOIN (SELECT cod_committente,azienda,sotto_az,icqrf,cod_tipo_vino,SUM(qta) AS giacenza FROM c_movimenti GROUP BY cod_tipo_vino,azienda,sotto_az,icqrf,cod_committente) as x "+
                            "ON a.codice=x.cod_tipo_vino AND a.azienda=x.azienda AND a.sotto_az=x.sotto_az AND a.icqrf=x.icqrf AND a.cod_committente=x.cod_committente "+
                            "WHERE (a.descrizione LIKE '%"+sqlLiteral(codart)+"%' OR a.codice LIKE '%"+sqlLiteral(codart)+"%') AND a.codice<>'"+sqlLiteral(codvino)+"' AND a.azienda='"+sqlLiteral(FXMLDocumentController.GLOBAL_AZIENDA)+"' AND a.sotto_az='"+sqlLiteral(FXMLDocumentController.GLOBAL_SOTTOAZZ)+"' "+
                            "AND a.icqrf='"+sqlLiteral(FXMLDocumentController.GLOBAL_ICQRF)+"' AND a.cod_committente='"+sqlLiteral(FXMLDocumentController.GLOBAL_CODCOMM)+"' AND a.sian_cod_stato_fisico='1' AND x.giacenza>0");
                            String str=util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);
                            // The command name "dbInteraction" and the JSON request are joined by
                            // "#@" into one request string.
                            data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
                            if(!data_select.contains("#ERR:")){
                                JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                                lista.clear();
                                for(int i=0;i<arrayJson.length();i++){
                                    try {
                                        JSONObject rec = arrayJson.getJSONObject(i);
                                        // A bad record shows an alert and the loop goes on with
                                        // the next one; the giacenza the query returns is not read
                                        // here.
                                        lista.add(new ColumnTableSearchTipoVino(rec.getInt("id"),rec.getString("descrizione"),rec.getString("codice"),"",rec.getString("sian_cod_stato_fisico"),rec.getString("sian_atto_certificato"),rec.getString("sian_annata"),rec.getDouble("sian_volume_nominale"),0.0));
                                    } catch (JSONException ex) { util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());}
                                }
                                table_art.setItems(lista);
                            }else{
                                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                            }
                        } catch (JSONException ex) {
                            // An outer JSONException, for example from parsing the reply, shows
                            // sk1Comm.error rather than the exception text.
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", sk1Comm.error);                          
                        }
                    }else{
                        lista.clear();
                        table_art.setItems(lista);
                    }
                });                
        } catch (IOException ex) {
            Logger.getLogger(SearchTipoVinoSfusoTaglioCController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public String getCodice(){return strCodice;}
    public Double getCapacita(){return capacita;}
    public String getAnno(){return strAnnata;}
    public String getDesString(){return strDescrizione;}
    public String getAttoCert(){return atto_cert;}
    public String getStatoFisico(){return cod_stato_fisico;}
    public String getID(){return strID;}
        
    /**
     * Setting the text fires the search listener, so this runs a search at once; the caret then
     * moves to the end so typing can go on, and val must not be null.
     */
    public void setSearch(String val){ 
       editText_searcharticolo .setText(val);  
       editText_searcharticolo.requestFocus();
       editText_searcharticolo.positionCaret(val.length());
    } 
    public void setCodVino(String val){ 
       codvino=val;
    } 
    
    /**
     * Doubles each single quote so the value stays inside its SQL string literal: O'Neil becomes
     * O''Neil, and null becomes the text "null".
     */
    private static String sqlLiteral(Object value){
        return String.valueOf(value).replace("'","''");
    }
    
}
