/*
 * JavaFX controller for an admin screen that lists users and, for the selected user, the operation
 * modules assigned to them. initialize binds the observable lists to the two list views, attaches
 * a selection listener and loads users through refreshListUtenti. Picking a user runs
 * fillTableNodo1, which loads that user's gen_modulinv rows. btnAdd offers operations read from
 * sian_t_operazioni and stores the chosen one through insertRecordModulo, and btnDelete asks for
 * confirmation and removes the selected module through elimina. Every query is packed by
 * FXMLDocumentController.util.makeStringJsonDB and sent with the "dbInteraction#@" prefix, and a
 * reply containing "#ERR:" is treated as a failure.
 */
package admin;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXListView;
import com.jfoenix.controls.JFXPasswordField;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableIDescrizione;
import vin.Class.ColumnTableModuli;
import vin.controller.FXMLDocumentController;

/**
 *
 * FXML Controller class
 *
 */
public class Admin_moduliController implements Initializable {

    @FXML
    private StackPane stack;
    
    @FXML
    private Circle rounde_image;
    
    @FXML
    private JFXListView<ColumnTableIDescrizione> listview_utenti;

    @FXML
    private JFXPasswordField editText_password;

    @FXML
    private JFXPasswordField editText_repassword;

     @FXML
    private JFXListView<ColumnTableIDescrizione> listview_nodo1;
    
    /**
     * Backs listview_utenti; each item holds the gen_utenti id and the username, and that id is
     * read back through getColumn_idvasca as the user id for module queries.
     */
    ObservableList<ColumnTableIDescrizione> lista_utenti = FXCollections.observableArrayList();
    /**
     * Backs listview_nodo1; each item holds a gen_modulinv row id and the text
     * "codice-descrizione", which the duplicate check in btnAdd and the delete in btnDelete both
     * read.
     */
    ObservableList<ColumnTableIDescrizione> lista_nodo1 = FXCollections.observableArrayList();
    ObservableList<ColumnTableModuli> lista_nodo2 = FXCollections.observableArrayList();
    ObservableList<ColumnTableModuli> lista_nodo3 = FXCollections.observableArrayList();
    
    /**
     * Resets the screen: reloads the users and empties the module lists, leaving nothing selected
     * in either view.
     */
    @FXML
    void btnRefreshUtentiAction(ActionEvent event) throws JSONException {
        // Clearing the selection fires the listener with a null value, which it ignores, so no
        // module query runs before the reload.
        listview_utenti.getSelectionModel().clearSelection();
        refreshListUtenti();
        lista_nodo1.clear();
        lista_nodo2.clear();
        lista_nodo3.clear();
        listview_nodo1.getSelectionModel().clearSelection();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // The image is loaded from the classpath and painted into the circle as a fill
            // pattern.
            Image im=new Image("/vin/images/moduli.png");
            rounde_image.setFill(new ImagePattern(im));
            // Lists are bound once here, so later clear and add calls on them update the views
            // directly.
            listview_utenti.setItems(lista_utenti);
            listview_nodo1.setItems(lista_nodo1);
            listview_utenti.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<ColumnTableIDescrizione>() {
                @Override
                public void changed(ObservableValue<? extends ColumnTableIDescrizione> observable, ColumnTableIDescrizione oldValue, ColumnTableIDescrizione newValue) {
                    // Null arrives whenever the selection is cleared, for example on refresh, so
                    // the guard skips the module load then.
                    if (newValue != null) {
                        try {
                            fillTableNodo1(newValue.getColumn_idvasca());
                        } catch (Exception ex) {
                            Logger.getLogger(Admin_moduliController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            listview_nodo1.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<ColumnTableIDescrizione>() {
                @Override
                public void changed(ObservableValue<? extends ColumnTableIDescrizione> observable, ColumnTableIDescrizione oldValue, ColumnTableIDescrizione newValue) {
                }
            });
            // Users are loaded last, after both listeners are attached.
            refreshListUtenti();
        } catch (JSONException ex) {
            Logger.getLogger(Admin_moduliController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    /**
     * Reads every operation as a "codice-descrizione" string. The "OFF" request carries no bound
     * values, so the parameter arrays are null. On a server error it shows an alert and returns an
     * empty list.
     */
    private ObservableList<String> getListOperazioni() {
        ObservableList<String> lista = FXCollections.observableArrayList();
        try {
            List<String> strSQL = new ArrayList();
            List<String> tipoSQL = new ArrayList();
            List<Boolean> lastID = new ArrayList<Boolean>();
            lastID.add(false);
            strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_operazioni ");
            tipoSQL.add("select");

            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // Replies are plain strings, and an error is recognised only by the "#ERR:" marker
            // inside them.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                // A record that fails to parse raises an alert and is skipped, while the loop goes
                // on with the rest.
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String descrizione = rec.getString("descrizione");
                        String codice = rec.getString("codice");
                        lista.add(codice+"-"+descrizione);
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        return lista;
    }
    
    @FXML
    void btnAdd(ActionEvent event) {
        // Adding needs a user selected; otherwise the button does nothing.
        ColumnTableIDescrizione li =listview_utenti.getSelectionModel().getSelectedItem();
        if(li!=null){
             JFXDialogLayout dialogLayout = new JFXDialogLayout();
             JFXListView<String> lista=new JFXListView<>();
             ObservableList<String> listas = FXCollections.observableArrayList();
             {
                  // The operations are fetched synchronously, before the dialog is built and
                  // shown.
                  listas = getListOperazioni();
                  lista.setItems(listas);    
             }
             dialogLayout.setHeading(new Text("AZIENDE"));
             dialogLayout.setBody(lista);
             JFXDialog dialog = new JFXDialog(stack, dialogLayout,JFXDialog.DialogTransition.CENTER);
             JFXButton btn=new JFXButton("SELEZIONA");
             btn.setStyle("-fx-background-color: #00BFFF;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
             btn.setOnAction(new EventHandler<ActionEvent>(){
                 @Override
                 public void handle(ActionEvent event) {
                     String aza=lista.getSelectionModel().getSelectedItem();
                     // A click with no operation chosen is ignored and the dialog stays open.
                     if(aza!=null&&!aza.equals("")){
                         try {
                             for(int i=0;i<lista_nodo1.size();i++){
                                 // The duplicate test is a case-insensitive substring match on the
                                 // entry text, so choosing "12-abc" is refused when "12-ABC" is
                                 // already listed, and so is any chosen text contained within an
                                 // existing entry.
                                 if(lista_nodo1.get(i).getColumn_descrizione().toUpperCase().contains(aza.toUpperCase())){
                                     FXMLDocumentController.toast.startToast("Operazione già presente in lista", "ERRORE","ERRORE");
                                     return;
                                 }
                             }
                             // Inserts the row, then reloads the user's modules from the server so
                             // the list holds the new row id. The dialog closes only if both calls
                             // succeed; an exception is logged and the dialog stays open.
                             insertRecordModulo(listview_utenti.getSelectionModel().getSelectedItem().getColumn_idvasca(), aza);
                             fillTableNodo1(listview_utenti.getSelectionModel().getSelectedItem().getColumn_idvasca());
                             dialog.close();
                         } catch (Exception ex) {
                             Logger.getLogger(Admin_profiloController.class.getName()).log(Level.SEVERE, null, ex);
                         }   
                     }   
                 }
             });
             btn.setPadding(new  Insets(5));
             JFXButton btn2=new JFXButton("ANNULLA");
             btn2.setPadding(new  Insets(5));
             btn2.setStyle("-fx-background-color: #DD4B39;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
             btn2.setOnAction(new EventHandler<ActionEvent>(){
                 @Override
                 public void handle(ActionEvent event) {
                     dialog.close();
                 }
             });
             HBox lolo= new HBox();
             lolo.getChildren().add(btn);
             lolo.getChildren().add(btn2);
             lolo.setSpacing(5);
             dialogLayout.setActions(lolo);
             dialog.setDialogContainer(stack);
             dialog.show();
        }
    }

    @FXML
    void btnDelete(ActionEvent event) {
        // Deleting needs both a user and one of that user's modules selected.
        ColumnTableIDescrizione li = listview_utenti.getSelectionModel().getSelectedItem();
        ColumnTableIDescrizione li2 = listview_nodo1.getSelectionModel().getSelectedItem();
        if (li != null&&li2!=null) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("Elimina"));
            dialogLayout.setBody(new Text("Sicuro di eliminare il record selezionato ?"));
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
            JFXButton btn = new JFXButton("SI");
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        // Removes the row by its gen_modulinv id, then reloads the modules of the
                        // user still selected, so the view matches the table.
                        elimina(listview_nodo1.getSelectionModel().getSelectedItem().getColumn_idvasca());
                        listview_nodo1.getSelectionModel().clearSelection();
                        lista_nodo1.clear();
                        fillTableNodo1(listview_utenti.getSelectionModel().getSelectedItem().getColumn_idvasca());
                        dialog.close();
                    } catch (JSONException ex) {
                        Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            JFXButton btn2 = new JFXButton("NO");
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            btn.setPadding(new Insets(5));
            btn2.setPadding(new Insets(5));
            btn.setStyle("-fx-background-color: #DD4B39;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            btn2.setStyle("-fx-background-color: #00BFFF;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);
            dialog.setDialogContainer(stack);
            dialog.show();
        }
    }
    
    /**
     * Deletes one gen_modulinv row by id. The id is written into the SQL text, so the one-cell
     * type and value arrays are empty placeholders and the length entry 0 marks that no values are
     * bound. A success toast or an error alert reports the result.
     */
    private void elimina(int id) throws JSONException{
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String sqlText = "";
        String data_select = "";
        String tipo_ins[][] = null;
        String valore[][] = null;
        tipo_ins = new String[1][1];
        valore = new String[1][1];
        String strJson = "";
        lastID.add(false);
        // The id is an int, so the concatenated text holds only digits and an optional minus sign.
        strSQL.add("DELETE FROM gen_modulinv WHERE id="+id);
        tipoSQL.add("delete");
        lenghtBidimensionalArray.add(0);
        tipo_ins[0][0] = "";
        valore[0][0] = "";
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO","SUCCESSO");
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Inserts one module row for a user from a "codice-descrizione" string. The arrays have room
     * for six values, but the length entry 3 tells the request to use only the first three,
     * matching the three placeholders.
     */
    private void insertRecordModulo(int id_utente,String codicedescr) throws JSONException{
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<Boolean> last_ID = new ArrayList<Boolean>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        lenghtBidimensionalArray.add(3);
        // split only at the first '-' so a description containing '-' stays whole
        String art[]=codicedescr.split("-", 2);
        last_ID.add(false);
        // The types line up with the placeholders in order: the user id as int, then codice and
        // descrizione as strings.
        tipo_ins[0][0] = "int";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "string";

        valore[0][0] = String.valueOf(id_utente);
        valore[0][1] = art[0];
        valore[0][2] = art[1];
       
        tipo.add("insert");
        strSQL.add("INSERT INTO gen_modulinv (id_genutente,codice,descrizione)VALUES(?,?,?)");
        
        // The request carries one lastID flag per statement, here a single false for the single
        // insert.
        last_ID=new ArrayList<Boolean>();
        last_ID.add(false);
                
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipo_ins, valore, last_ID, lenghtBidimensionalArray);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            FXMLDocumentController.toast.startToast("Utente inserito", "SUCCESSO","SUCCESSO");
        } else {
           FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }
    
    /**
     * Loads the modules of user id into lista_nodo1. Selection and list are cleared first so each
     * call replaces the entries rather than appending. A malformed record shows an alert and stops
     * the loop, keeping the entries already added.
     */
    private void fillTableNodo1(int id) throws JSONException{
        listview_nodo1.getSelectionModel().clearSelection();
        lista_nodo1.clear();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        // Each row's own id is kept in the item so btnDelete can remove exactly that row.
        strSQL.add("SELECT id,codice,descrizione FROM gen_modulinv WHERE id_genutente="+id);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // The display text rebuilds the "codice-descrizione" form that btnAdd compares
                    // against when checking for duplicates.
                    lista_nodo1.add(new ColumnTableIDescrizione(rec.getInt("id"), rec.getString("codice")+"-"+rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                    return;
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }

    /**
     * Reloads every user from gen_utenti into lista_utenti. The old entries are cleared only after
     * a reply without "#ERR:", so a failed request leaves the previous list on screen. A bad
     * record shows an alert and stops the load part way.
     */
    public void refreshListUtenti() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        strSQL.add("SELECT username,administrator,id FROM gen_utenti");
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            lista_utenti.clear();
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    int admin1 = rec.getInt("administrator");
                    boolean administrator = false;
                    if (admin1 == 1) {
                        administrator = true;
                    }
                    // The comparison lowercases the username first, so the "adminwbs" account is
                    // left out whatever its case.
                    if (!rec.getString("username").toLowerCase().equals("adminwbs")) {
                        lista_utenti.add(new ColumnTableIDescrizione(rec.getInt("id"),rec.getString("username")));
                    }
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                    return;
                }
            }
            // Forces the cells to redraw after the list has been rebuilt.
            listview_utenti.refresh();
        } else {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }

   
}
