/*
 * Manages the company registry screen: it lists each company/ICQRF pair read from
 * gen_t_icqrf_mxmag, loads the matching gen_anaazienda record into the form when an entry is
 * clicked, rewrites that record on save, and can ask the server to refresh a fixed series of SIAN
 * tables for the selected pair. Every database access goes through util.makeStringJsonDB and a
 * single sk1Comm request prefixed with "dbInteraction#@". Any reply containing "#ERR:" is treated
 * as a failure. The entry text built by refreshList, "azienda-icqrf", is the only key the other
 * handlers have, and they parse it back to find the record.
 */
package admin;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXListView;
import com.jfoenix.controls.JFXTextField;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableIDescrizione;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.sqlUtil;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

/**
 * FXML Controller class
 *
 */
public class Admin_aziendeanaController implements Initializable {

    /**
     * Host pane passed to util.alertWindow for the error alerts raised by the list loading, the
     * click handler and the initial setup.
     */
    @FXML
    private StackPane stack;
    /**
     * Decorative circle that initialize fills with a pattern made from the factory image.
     */
    @FXML
    private Circle rounde_image;
    //LISTA AZIENDE
    @FXML
    private JFXListView<ColumnTableIDescrizione> listview_aziende;

    //LISTE
    ObservableList<ColumnTableIDescrizione> lista = FXCollections.observableArrayList();
    ObservableList<ColumnTableIDescrizione> listaa = FXCollections.observableArrayList();

    @FXML
    private JFXTextField editText_ragsoc;
    @FXML
    private JFXTextField editText_cuaa;
    @FXML
    private JFXTextField editText_usernametest;
    @FXML
    private JFXTextField editText_passwordtest;
    @FXML
    private JFXTextField editText_usernamereale;
    @FXML
    private JFXTextField editText_passwordreale;
    @FXML
    private JFXTextField editText_pivaaz;
  /**
   * Progress dialog for the SIAN update, created for each run and cleared in its end notification.
   * The task and the notification communicate only through its labelWord, which holds the first
   * error reply or stays empty on success.
   */
  WorkIndicatorDialog wd = null;
    /**
     * Runs only when an entry is selected and the user types PROCEDI in the confirmation dialog
     * (surrounding spaces are trimmed). Any other input, or cancelling the dialog, does nothing.
     */
    @FXML
    void btnAggiornaSIAN(ActionEvent event)
    {
        if(listview_aziende.getSelectionModel().getSelectedItem()!=null)
        {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Aggiornare tutte le tabelle SIAN ? (Pratiche Enologiche,Menzioni,SottoZona,ZonaViticola,CodDOPIGP,Ebacchus)");
            dialogim.setContentText("Password (PROCEDI):");
            int counter=0;
            Optional<String> resultim = dialogim.showAndWait();
            if(resultim.isPresent() && resultim.get().trim().equals("PROCEDI"))
            {
                // The dialog is anchored to this form's window. The end notification registered
                // next decides the outcome from labelWord alone, not from the task's return value.
                wd = new WorkIndicatorDialog<>(editText_cuaa.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    System.out.println(result);
                    if(!wd.labelWord.equals(""))
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", wd.labelWord);
                    }
                    else
                    {
                        toast.startToast("SUCCESSO","SUCCESSO","SUCCESSO");
                    }
                    // Drops the finished dialog so the next click builds a fresh one.
                    wd=null;
                });
                // aggiornamento in sequenza delle tabelle SIAN, interrotto al primo errore
                wd.exec("123", inputParam -> {
                    // The selection is read when the task runs, not when the button was pressed.
                    // split with limit -1 keeps trailing empty parts; for an entry such as
                    // ABC-12345 it gives azienda ABC and icqrf 12345.
                    String[] splitter=listview_aziende.getSelectionModel().getSelectedItem().getColumn_descrizione().split("-",-1);
                    String azienda=splitter[0];
                    String icqrf = splitter[1];
                    // Each request is a command name followed by fields separated by #@, with
                    // single spaces in the unused slots; for ABC-12345 this yields
                    // AggiornaVisDopIgpSiRPV#@ABC#@ #@12345#@ #@ followed by a space.
                    String st="AggiornaVisDopIgpSiRPV#@"
                    +azienda+"#@ #@"
                    +icqrf+"#@ #@ ";
                    String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, st);
                    // On the first reply containing #ERR:, the reply is stored for the
                    // notification and the remaining updates are skipped. The requests go in this
                    // fixed order: DOP/IGP, sottozona, zona viticola, menzione, varieta, Ebacchus.
                    if(data_select.contains("#ERR:"))
                    {
                        wd.labelWord=data_select;
                    }
                    else
                    {
                         st="AggiornaVisSottozonaSiRPV#@"
                        +azienda+"#@ #@"
                        +icqrf+"#@ #@ ";
                         data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, st);
                        if(data_select.contains("#ERR:"))
                        {
                            wd.labelWord=data_select;
                        }
                        else
                        {
                            st="AggiornaVisZonaViticolaSiRPV#@"
                            +azienda+"#@ #@"
                            +icqrf+"#@ #@ ";
                            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, st);
                            if(data_select.contains("#ERR:"))
                            {
                                wd.labelWord=data_select;
                            }
                            else
                            {
                                st="AggiornaVisMenzioneSiRPV#@"
                                +azienda+"#@ #@"
                                +icqrf+"#@ #@ ";
                                data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, st);
                                if(data_select.contains("#ERR:"))
                                {
                                    wd.labelWord=data_select;
                                }
                                else
                                {
                                    st="AggiornaVisVarietaSiRPV#@"
                                    +azienda+"#@ #@"
                                    +icqrf+"#@ #@ ";
                                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, st);
                                    if(data_select.contains("#ERR:"))
                                    {
                                        wd.labelWord=data_select;
                                    }
                                    else
                                    {
                                        st="AggiornaVisEbacchusSiRPV#@"
                                        +azienda+"#@ #@"
                                        +icqrf+"#@ #@ ";
                                        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, st);
                                        if(data_select.contains("#ERR:"))
                                        {
                                            wd.labelWord=data_select;
                                        }
                                    }
                                }
                            }
                        }
                    }
                 // The constant return value carries no outcome; success or failure is signalled
                 // only through labelWord.
                 return 1;
                });
            }
        }
    }
    /**
     * Saves the form for the selected entry by sending one dbInteraction request. It holds a
     * DELETE of the existing gen_anaazienda row for the pair followed by the insert built by
     * sqlUtil, so the record is replaced whether or not it already existed. Nothing is sent when
     * no entry is selected.
     */
    @FXML
     void btnSalvaForm(ActionEvent event) throws JSONException{
      ColumnTableIDescrizione dr = listview_aziende.getSelectionModel().getSelectedItem();
      if(dr!=null)
      {String piva=editText_pivaaz.getText().trim();
      String CUAA=editText_cuaa.getText().trim();
      String passwordreale=editText_passwordreale.getText().trim();
      String passwordtest=editText_passwordtest.getText().trim();
      String usernamereale=editText_usernamereale.getText().trim();
      String usernametest=editText_usernametest.getText().trim();
      String rag_soc=editText_ragsoc.getText().trim();
      // Splits the trimmed entry at its first dash: for ABC-12345, azienda is ABC and icqrf is
      // 12345.
      String azienda=dr.getColumn_descrizione().trim().substring(0,dr.getColumn_descrizione().trim().indexOf("-"));
      String icqrf=dr.getColumn_descrizione().trim().substring(dr.getColumn_descrizione().trim().indexOf("-")+1,dr.getColumn_descrizione().trim().length());
      // Stored as the text true or false. The click handler checks the box again only when the
      // loaded value equals true, so the two sides must keep this form.
      String flag=String.valueOf(this.chk_persgiu.selectedProperty().getValue());
      List<String> tipoSQL = new ArrayList<>();
      List<String> strSQL = new ArrayList<>();
      // strSQL, tipoSQL, lenghtBidimensionalArray and lastID are parallel lists: index i of each
      // describes statement i, and row i of tipo_ins and valore holds that statement's bound types
      // and values.
      List<Integer> lenghtBidimensionalArray = new ArrayList<>();
      List<Boolean> lastID = new ArrayList<>();
      String str = "";
      String data_select = "";
      String[][] tipo_ins = null;
      String[][] valore = null;
      int iterator=0;
      // There are two rows, one per statement. Row 1 is replaced wholesale by the arrays from
      // sqlUtil, so its length follows the insert rather than the 30 allocated here.
      tipo_ins = new String[2][30];
      valore = new String[2][30];
      // The delete is queued first so that it cannot remove the row inserted after it. It binds
      // nothing, hence the length 0 and the empty placeholder entries in row 0.
      String strSQLstringa="DELETE FROM gen_anaazienda WHERE azienda='"+azienda+"' AND icqrf='"+icqrf+"' ";
                strSQL.add(strSQLstringa);
                tipoSQL.add("delete");
                lenghtBidimensionalArray.add(0);
                lastID.add(false);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                
                // insert_gen_anaazienda fills sqlUtil's lists with the insert statement and its
                // typed values. They are appended at index 1 so they stay aligned with the delete
                // at index 0.
                sqlUtil.insert_gen_anaazienda(azienda,"",CUAA,rag_soc,passwordreale,passwordtest,usernametest,usernamereale,flag,icqrf,piva);
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
                // Only a reply without #ERR: is acknowledged, with a success toast.
                if (!data_select.contains("#ERR:")) {
                    FXMLDocumentController.toast.startToast("SUCCESSO","SUCCESSO","SUCCESSO");
                }
            }
  
    }
    @FXML
    void btnsalvaAction(ActionEvent event) {
        
    }
    /**
     * Reloads the company list from the server on demand, using the same path as the first load.
     */
    @FXML
    void btnRefreshAziendeAction(ActionEvent event) throws JSONException {
            refreshList();
    }
    String azienda="";
    String sotto_az="";
    String icqrf="";
    String cod_committente="";
    @FXML
    private JFXCheckBox chk_persgiu;

    /**
     * Initializes the controller class.
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
          // Any exception while setting up the image, the list binding or the click handler is
          // reported in an alert on the stack pane.
          try {
            Image im= new javafx.scene.image.Image("/vin/images/factory.png");
            rounde_image.setFill(new ImagePattern(im));
            listview_aziende.setItems(lista);
            
            // Clicking an entry loads its gen_anaazienda record into the form with a single
            // select. The entry text is split at its first dash into azienda and icqrf, without
            // trimming.
            listview_aziende.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                            ColumnTableIDescrizione dr = listview_aziende.getSelectionModel().getSelectedItem();
                            if(dr!=null)
                            {String azienda=dr.getColumn_descrizione().substring(0,dr.getColumn_descrizione().indexOf("-"));
                            String icqrf=dr.getColumn_descrizione().substring(dr.getColumn_descrizione().indexOf("-")+1,dr.getColumn_descrizione().length());
                            List<String> tipoSQL = new ArrayList<>();
                            List<String> strSQL = new ArrayList<>();
                            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                            List<Boolean> lastID = new ArrayList<>();
                            String data_select = "";
                            // A select binds no values, so lastID holds one false, the length is
                            // 0, and null is passed for the type and value arrays.
                            lastID.add(false);
                            strSQL.add("SELECT  icqrf,email,username_test,username_reale,password_test,password_reale,cuaa,rag_soc,flag_persfisicogiuridica,p_iva_azienda FROM gen_anaazienda WHERE azienda='"+azienda+"' AND icqrf='"+icqrf+"' ");
                            tipoSQL.add("select");
                            lenghtBidimensionalArray.add(0);
                            String strJson = "";
                            try {
                                strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                            } catch (JSONException ex) {
                                Logger.getLogger(Admin_aziendeanaController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                            // When rows are returned, each one overwrites the form fields, so if
                            // several match, the last row's values remain. The email value is read
                            // but not shown.
                            if(arrayJson.length()>0){
                            for (int i=0;i<arrayJson.length();i++)
                            {
                            try {    
                                JSONObject rec = arrayJson.getJSONObject(i);
                                String p_iva_azienda=rec.getString("p_iva_azienda");
                                
                                String email_az=rec.getString("email");
                                String username_t=rec.getString("username_test");
                                String username_r=rec.getString("username_reale");
                                String password_t=rec.getString("password_test");
                                String password_r=rec.getString("password_reale");
                                String rag_soc=rec.getString("rag_soc");
                                String flag_persgiu=rec.getString("flag_persfisicogiuridica");
                                String cuaa=rec.getString("cuaa");
                                if(flag_persgiu.equals("true"))
                                {
                                chk_persgiu.selectedProperty().setValue(Boolean.TRUE);
                                }
                                else
                                {
                                chk_persgiu.selectedProperty().setValue(Boolean.FALSE);
                                }
                                editText_cuaa.setText(cuaa);
                                editText_passwordreale.setText(password_r);
                                editText_passwordtest.setText(password_t);
                                editText_usernamereale.setText(username_r);
                                editText_usernametest.setText(username_t);
                                editText_ragsoc.setText(rag_soc);
                                editText_pivaaz.setText(p_iva_azienda);                                
                                }
                            catch (JSONException ex) {
                                // A malformed row shows an alert and stops, leaving any fields
                                // already set from earlier rows.
                                util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                                return;
                            }
                            }
                            }
                            else
                            {
                                // There is no record for the pair, so the form is cleared and the
                                // box unchecked; otherwise values from the previous selection
                                // would remain.
                                chk_persgiu.selectedProperty().setValue(Boolean.FALSE);
                                editText_cuaa.setText("");
                                editText_passwordreale.setText("");
                                editText_passwordtest.setText("");
                                editText_usernamereale.setText("");
                                editText_usernametest.setText("");
                                editText_ragsoc.setText("");
                                editText_pivaaz.setText("");
                            }
                            } else {
                                    util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
                            }                            
                            }
                }
            });
              // The first load is queued with runLater, so it runs on the FX thread after
              // initialize has returned.
              Platform.runLater(new Runnable() {
                  @Override
                  public void run() {
                   try {
                          refreshList();
                      } catch (JSONException ex) {
                          Logger.getLogger(Admin_aziendeanaController.class.getName()).log(Level.SEVERE, null, ex);
                      }
                  }
              });
          } catch (Exception ex) {
             util.alertWindow(stack, ex.toString(), "ERRORE", "errore");
        
          }
    }
    /**
     * Rebuilds the list with one entry per distinct azienda/icqrf pair (GROUP BY). Each entry
     * keeps its group's id and the text azienda-icqrf that the other handlers parse.
     */
    private void refreshList() throws JSONException {
      List<String> tipoSQL = new ArrayList<>();
      List<String> strSQL = new ArrayList<>();
      List<Integer> lenghtBidimensionalArray = new ArrayList<>();
      List<Boolean> lastID = new ArrayList<>();
      String str = "";
      String data_select = "";
      lastID.add(false);
      strSQL.add("SELECT a.id,a.azienda,a.icqrf  FROM gen_t_icqrf_mxmag AS a GROUP BY a.azienda,a.icqrf");
      tipoSQL.add("select");
      lenghtBidimensionalArray.add(0);
      str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
      data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
      if (!data_select.contains("#ERR:")) {
        // The list is cleared only after a reply without an error, so a failed request leaves the
        // previous entries in place.
        lista.clear(); 
        JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i=0;i<arrayJson.length();i++)
            {
            JSONObject rec;
            try {
                rec = arrayJson.getJSONObject(i);
                int id = rec.getInt("id");
                String descr = rec.getString("azienda") + "-" + rec.getString("icqrf");
                lista.add(new ColumnTableIDescrizione(id,descr));
            } catch (JSONException ex) {
                // A malformed row shows an alert and stops, keeping the entries added so far and
                // skipping the view refresh.
                util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                return;
            }
            } 
          listview_aziende.refresh();
      }
      else
      {
          util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
      }
    }
}
