/*
 * Backs a JavaFX window that lists rows of the gen_t_icqrf_mxmag table, fetched through a socket
 * server and not a direct database connection. setController and setConf must be called before
 * setPopulate or any button, because every server call uses the shared controller's util and
 * sk1Comm members and the stored ip and port. Each SQL request is wrapped as JSON by
 * makeStringJsonDB and prefixed with "dbInteraction#@", and any reply containing "#ERR:" is shown
 * as an error alert. Adding opens a modal form and then reloads; deleting sends a DELETE and
 * reloads; logging in launches a client script with the selected row's values and ends this JVM.
 */
package dranoro;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.controller.ToastFXMessages;

public class LoginAziendaController implements Initializable {

    /**
     * Supplied by setController after FXML loading; its util member builds requests and alerts,
     * and its sk1Comm member sends every request made here.
     */
    FXMLDocumentController controller = null;
    @FXML
    public TableView               table_login;
    @FXML
    public TableColumn             column_id;
    @FXML
    TableColumn                    column_azienda;
    @FXML
    TableColumn                    column_sottoaz;
    @FXML
    TableColumn                    column_icqrf;
    @FXML
    TableColumn                            column_codcomm;
    @FXML
    TableColumn                    column_descrizione;
    public ToastFXMessages toast=new ToastFXMessages();
    /**
     * Backing list for table_login, created in initialize and cleared and refilled by
     * refreshListaLogin, one TableLogin per server record.
     */
    public ObservableList<TableLogin>    lista_table_login; 
    JsonUtils jsonUtil = new JsonUtils();
    /**
     * Server address set by setConf and used for every request; it is also handed to the add form
     * and passed to the launched client script.
     */
    int port=0;
    String ip="";
   boolean isWindows = false;

    public void setController(FXMLDocumentController controller) {
       this.controller=controller; 
    }
    /**
     * Besides storing the address, records whether the host OS is Windows, which decides in
     * btnLogin between running a .vbs file through wscript and running a .sh script.
     */
    public void setConf(String ip,int port){
    this.ip=ip;
    this.port=port;    

     try {

       isWindows = SystemUtils.IS_OS_WINDOWS;
    
        
    }
    catch(Exception e)    
     {
     controller.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", e.toString());  
   
    }    
    }

    /**
     * Initializes the controller class.
     */
   
    @Override
    public void initialize(URL url, ResourceBundle rb) {
     try {
   lista_table_login = FXCollections.observableArrayList();
                 
                // Each PropertyValueFactory name is resolved as a getter on TableLogin, e.g.
                // "column_azienda" reads getColumn_azienda(), so renaming a getter requires
                // changing the matching string here.
                column_id.setCellValueFactory(new PropertyValueFactory( "column_id"));
                column_azienda.setCellValueFactory(new PropertyValueFactory("column_azienda"));
                column_sottoaz.setCellValueFactory(new PropertyValueFactory("column_sottoaz"));
                column_icqrf.setCellValueFactory(new PropertyValueFactory("column_icqrf"));
                column_codcomm.setCellValueFactory(new PropertyValueFactory("column_codcomm"));
                column_descrizione.setCellValueFactory(new PropertyValueFactory("column_descrizione"));                     
                
           
               
            } catch (Exception ex) {
               controller.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", ex.toString());
               
            }               
       
    }    
  /**
   * Public entry point that loads the rows once the controller and address are set; a JSON parse
   * failure is only logged, with no alert shown.
   */
  public void setPopulate(){
        try {
            refreshListaLogin();
        } catch (JSONException ex) {
             Logger.getLogger(LoginAziendaController.class.getName()).log(Level.SEVERE, null, ex);
        }
  }
   @FXML 
   private void btnAddLogin(ActionEvent event) throws IOException{
             try {
      FXMLLoader  loader =new FXMLLoader(this.getClass().getResource("FormAddLogin.fxml"));
      Stage stage=new Stage();
      stage.setMaximized(false);
      stage.setFullScreen(false);
      stage.setResizable(false);
      stage.setTitle("Login WBS");
      stage.getIcons().add(new Image(this.getClass().getResourceAsStream("wbslogo16.png")));
      stage.setScene(new Scene(((Pane) loader.load())));

      // ==== su chiudi
      stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
          @Override
          public void handle(WindowEvent we) {
           
          }
      });
      // The form receives the same shared controller and server address, so its inserts go to the
      // same server; setPopulateCombo fills its choices before the window appears.
      final FormAddLoginController controller=loader.getController();
      controller.setController(this.controller,ip,port);
      controller.setPopulateCombo();
      // showAndWait blocks until the form window closes, so the reload that follows sees any row
      // the form added.
      stage.showAndWait();
      refreshListaLogin();
      } catch (JSONException ex) {
          Logger.getLogger(LoginAziendaController.class.getName()).log(Level.SEVERE, null, ex);
                   
      }       
   }
    @FXML
   private void btnDeleteLogin(ActionEvent event) {
    // An index of -1 means no row is selected, and the button then does nothing.
    int idriga=table_login.getSelectionModel().getSelectedIndex();
    if (idriga!=-1) {

    try {
    TableLogin ob=(TableLogin)table_login.getSelectionModel().getSelectedItem();
    int id=ob.getColumn_id();
    List<String> tipoSQL=new ArrayList<String>();
    List<String> strSQL =new ArrayList<String>();
    // Like tipoSQL and strSQL, lastID has one entry for the single statement; all three lists go
    // together into makeStringJsonDB.
    List<Boolean> lastID=new ArrayList<Boolean>();
    lastID.add(false);
    tipoSQL.add("delete");
    // The id comes from the row's integer column, so for id 12 the statement reads DELETE FROM
    // gen_t_icqrf_mxmag WHERE id=12.
    strSQL.add("DELETE FROM gen_t_icqrf_mxmag WHERE id="+id);
   
    String jsonRequest = controller.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
    // The reply is a single line; one containing "#ERR:", including those Sk1SrvCommunicator
    // builds for connection failures, is shown as an alert instead of reloading.
    String data_select = controller.sk1Comm.ServerEsecuteRequest(ip, port, "dbInteraction#@"+jsonRequest);
  if (!data_select.contains("#ERR:")) {
  refreshListaLogin();
  }else{
          controller.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", data_select);                                              
  }       

    } catch (JSONException ex) {
         controller.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", ex.toString());
    }
    }
    }
    @FXML
   private void btnLogin(ActionEvent event){
     int idriga=table_login.getSelectionModel().getSelectedIndex();
     if (idriga!=-1) {
        
     try {
    TableLogin tb=(TableLogin)table_login.getSelectionModel().getSelectedItem();
    int id=tb.getColumn_id();
  
    String workingDir = System.getProperty("user.dir");
     // Every "desk" in the working directory becomes "client", e.g. /opt/app/desk turns into
     // /opt/app/client, where wbsstart.vbs or wbsstart.sh is expected.
     String dirClient=workingDir.replace("desk", "client");
    String azienda=tb.getColumn_azienda();
    String sotto_az=tb.getColumn_sottoaz();
    String magazzino=tb.getColumn_mag();
    String icqrf=tb.getColumn_icqrf();
    String cod_comm=tb.getColumn_codcomm();
   
    // An empty cod_comm is replaced by "#@" so the script still receives a non-empty argument in
    // that position.
    if (cod_comm.equals("")) {
        cod_comm="#@";
    }
    String porta=port+"";
    String br="";
   // Both branches pass the same seven values in the same order: azienda, sotto_az, icqrf,
   // cod_comm, ip, port and magazzino.
   if (isWindows) {
    Runtime.getRuntime().exec(new String[]{"wscript",dirClient+
                "\\wbsstart.vbs ",azienda,sotto_az,icqrf,
                    cod_comm,ip,porta,magazzino});
    
   }else{
   Runtime.getRuntime().exec(new String[]{dirClient+"/wbsstart.sh",
                azienda,
                sotto_az,
                icqrf,
                cod_comm,
                ip,
                porta,
               magazzino});
   }
   // Exits right after starting the script, without waiting for it; if exec throws, this line is
   // skipped and an alert is shown instead.
   System.exit(0);
    } catch (IOException ex) {
         controller.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", ex.toString());
    }catch(Exception ex){
         controller.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", ex.toString());
    }
    }
   }
    /**
     * Clears the list before querying, so when the server replies with "#ERR:" the table is left
     * with no rows.
     */
    private void refreshListaLogin() throws JSONException{
            lista_table_login.clear();
              List<String> tipoSQL=new ArrayList<String>();
              List<String> strSQL =new ArrayList<String>();
              List<Boolean> lastID=new ArrayList<Boolean>();
              lastID.add(false);
              tipoSQL.add("select");
              strSQL.add("SELECT "
              + "id,"
              + "azienda,"
              + "sotto_az,"
              + "mx_nmag,"
              + "icqrf,"
              + "descrizione,"
              + "cod_committente"
              + " FROM gen_t_icqrf_mxmag");
         
              String jsonRequest = controller.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
              String data_select = controller.sk1Comm.ServerEsecuteRequest(ip, port, "dbInteraction#@"+jsonRequest);
               if (!data_select.contains("#ERR:")) {
               JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
               int i=0;
                 while (i<arrayJson.length()) {
           try {
                    JSONObject rec =arrayJson.getJSONObject(i);
                  
                 
                     // Each record needs the keys id, azienda, sotto_az, icqrf, cod_committente
                     // and descrizione, plus an integer mx_nmag, which is turned into text for the
                     // last constructor argument, column_mag.
                     lista_table_login.add(new TableLogin(rec.getInt("id"),
                                      rec.getString("azienda"),
                                      rec.getString("sotto_az"),
                                      rec.getString("icqrf"),
                                      rec.getString("cod_committente"),
                                      rec.getString("descrizione"),
                                      rec.getInt("mx_nmag")+""
                                     )
 
                                  );
                                i++;
           } catch (JSONException ex) {
                 // A record with a missing or mistyped key shows an alert and returns at once,
                 // skipping the remaining records and the setItems call below.
                 controller.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", ex.toString());                           
                return;
           }                     
                 }
               table_login.setItems(lista_table_login);
               }else{
                  controller.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", data_select);               
               }  
    }
    
}
