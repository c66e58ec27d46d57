/*
 * Shows the objective records of the current azienda, sotto_az and icqrf in a table and lets the
 * user add, edit and delete them. refreshLista builds a SQL select, wraps it with makeStringJsonDB
 * and sends it through sk1Comm to the server at GLOBAL_IP and GLOBAL_PORT. It then refills the
 * shared lista that the table displays. Add and edit open the FinestraObbiettivo window modally
 * and reload the list once it closes, while delete asks for confirmation in a dialog over the
 * stack pane before sending a DELETE and reloading. The date column's cell factory paints each row
 * orange or light green depending on whether that column holds text.
 */
package vin.conf;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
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
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTabellaObbiettivi;
import vin.controller.FXMLDocumentController;
import vin.controller.FinestraObbiettivoController;

public class ConfTabellaObbiettiviController implements Initializable {

    /**
     * Backing list of the table: initialize hands this exact instance to setItems, so refreshLista
     * only has to clear and refill it for the view to follow.
     */
    public ObservableList<ColumnTabellaObbiettivi> lista = FXCollections.observableArrayList();
    @FXML
    private TableView<ColumnTabellaObbiettivi> table;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, Integer> column_id;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, String> column_categoria;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, String> column_kgceppo;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, String> column_grado;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, String> column_percpiu;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, String> column_percmeno;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, String> column_supperc;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, String> column_prezzo;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, String> column_obbiettivo;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, String> column_datamod;

    /**
     * Container that hosts the delete confirmation dialog; the JFXDialog is drawn over this pane
     * instead of opening a separate window.
     */
    @FXML
    private StackPane stack;

    /**
     * Opens an empty objective window for a new record. showAndWait blocks until that window
     * closes, which is why refreshLista can run straight after it and pick up whatever the window
     * saved.
     */
    @FXML
    void btnAggiungi(ActionEvent event) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/FinestraObbiettivo.fxml"));
            Stage stage = new Stage();

            stage.setMaximized(false);

            stage.setTitle("OBBIETTIVO");

            stage.setScene(new Scene((Pane) loader.load()));

            // Modality and style must be set before the stage is first shown, which happens in
            // showAndWait below; APPLICATION_MODAL keeps the user out of every other window until
            // this one closes.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.setResizable(false);

            stage.showAndWait();
            refreshLista();
    }
    

    /**
     * Reloads lista from the server. The select has no bound parameters, so the length list holds
     * a single 0 and the type and value arrays passed are null; the filter values are spliced into
     * the SQL text from the global azienda, sotto_az and icqrf.
     */
    private void refreshLista() throws JSONException{
        
            List<String> tipoSQL = new ArrayList();
            List<String> strSQL = new ArrayList();
               
            List<Integer> lenghtBidimensionalArray = new ArrayList();
            List<Boolean> lastID = new ArrayList();
            String data_select= "";
            lastID.add(false);
             Calendar cal = Calendar.getInstance();
           int annoprima= cal.get(Calendar.YEAR);
           
            String sql="SELECT a.id,a.obbiettivo,b.descrizione AS colore,a.kg_ceppo," +
                    "a.grado_min,a.perc_piu,a.perc_meno,a.sup_perc,a.prezzo,a.data_mod,a.classificazione," +
                    "l.descrizione AS classificazionedescr FROM f_ana_obbiettivi AS a" +
                    " LEFT JOIN sian_t_colore AS b ON a.colore=b.CODICE LEFT JOIN sian_t_classificazione AS l ON a.classificazione=l.CODICE" +
                    " WHERE  a.azienda=\'"
                    + FXMLDocumentController.GLOBAL_AZIENDA+ "' AND a.sotto_az=\'"
                    + FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf=\'"
                    + FXMLDocumentController.GLOBAL_ICQRF+"\' ";
            
            strSQL.add(sql);
            tipoSQL.add("select");
            
            lenghtBidimensionalArray.add(0);
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            
            
            // The JSON payload is prefixed with "dbInteraction#@"; a reply without the "#ERR:"
            // marker is parsed as a JSON array of records.
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                // lista is cleared only after a good reply, so on a server error the table keeps
                // the rows it already showed and an alert displays the reply.
                lista.clear();
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                
                // Each record is parsed on its own: one whose fields fail to read raises an alert
                // and is left out, while the others still load. Numeric fields are read as doubles
                // and stored as text, e.g. a kg_ceppo of 80 becomes "80.0".
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                           // Any literal "null" text in data_mod is removed, so a missing date is
                           // stored as an empty string.
                           lista.add(new ColumnTabellaObbiettivi(rec.getInt("id"),
                                               rec.getString("obbiettivo"),
                                               rec.getString("colore"),
                                                rec.getString("data_mod").replace("null", ""),
                                               rec.getDouble("kg_ceppo")+"", 
                                               rec.getDouble("grado_min")+"", 
                                               rec.getDouble("perc_piu")+"",
                                               rec.getDouble("perc_meno")+"", 
                                              rec.getDouble("sup_perc")+"",
                                              rec.getDouble("prezzo")+"" ,0.0,0.0,
                                               rec.getString("classificazione"),
                                               rec.getString("classificazionedescr")
                                               ));
                    } catch (Exception ex) {
                       FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
               
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
            table.refresh();
        
    }
    
    /**
     * Edits the selected objective, but only when its column_anno value is empty, which is the
     * rows the date column paints light green; with no selection or a non-empty value the click
     * does nothing. The controller is taken from the loader after load(), and the flag, the id and
     * setLoadField are applied before the window is shown, so it opens filled with that record.
     */
    @FXML
    void btnModifica(ActionEvent event) throws IOException, JSONException {
         ColumnTabellaObbiettivi obj = table.getSelectionModel().getSelectedItem();

        if (obj != null && obj.getColumn_anno().equals("")) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/FinestraObbiettivo.fxml"));
            Stage stage = new Stage();

            stage.setMaximized(false);

            stage.setTitle("OBBIETTIVO");

            stage.setScene(new Scene((Pane) loader.load()));
            
            FinestraObbiettivoController controller = loader.getController();
            controller.setFlg_modifica(true);
            controller.setId_mod(String.valueOf(obj.getColumn_id()));
            controller.setLoadField();

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.setResizable(false);

            stage.showAndWait();
            refreshLista();
        }
    }
       
    
    /**
     * Asks for confirmation before deleting the selected row; nothing happens without a selection.
     * The dialog lives inside stack rather than in its own window, so show() returns at once and
     * the delete itself runs in the OK handler.
     */
    @FXML
    void btnElimina(ActionEvent event) {
        ColumnTabellaObbiettivi obj = table.getSelectionModel().getSelectedItem();

        if (obj != null) {

            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text(""));
            dialogLayout.setBody(new Text("Confermi eliminazione obbiettivo " + obj.getColumn_obbiettivo() + " ?"));

            final JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

            JFXButton btn = new JFXButton("OK");
            JFXButton btn2 = new JFXButton("ANNULLA");

            btn.setStyle("-fx-font-weight: bold;");
            btn2.setStyle("-fx-font-weight: bold;");

            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) { 
                        // Delete, reload, then close: if a JSONException is thrown it is only
                        // logged and the dialog stays open.
                        try {
                        elimina(obj.getColumn_id());
                        refreshLista();
                        dialog.close();
                        } catch (JSONException ex) {
                        Logger.getLogger(ConfTabellaObbiettiviController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();

                }
            });

            // Only the OK button switches to a hand cursor on hover.
            btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    ((Node) event.getSource()).setCursor(Cursor.HAND);
                }
            });
            btn.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    ((Node) event.getSource()).setCursor(Cursor.DEFAULT);
                }
            });

            dialogLayout.setActions(btn, btn2);
            dialog.setDialogContainer(stack);
            dialog.show();
        }
    }
    
    
     /**
      * Sends a single DELETE for the given id and reports the outcome with a toast or an alert. It
      * asks nothing itself, since btnElimina's dialog already did. No bound values are sent, so
      * the value arrays and the length list are null.
      */
     private void elimina(int id) throws JSONException{
            List<String> strSQL = new ArrayList();
            List<String> tipoSQL = new ArrayList();
            
            List<Boolean> lastID = new ArrayList();
            List<Integer> lenghtBidimensionalArray = new ArrayList();
            int iterator = 0;
            lastID.add(false);
            strSQL.add("DELETE FROM f_ana_obbiettivi WHERE id="+id);
            tipoSQL.add("delete");
            iterator++;
           
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);

            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
               FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
            }else{
                 FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
    }
    
    
    /**
     * Binds each column to a property of ColumnTabellaObbiettivi by name through
     * PropertyValueFactory, so each name must match a getter on that class; note that column_grado
     * reads column_gradomin and column_datamod reads column_anno.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        try {
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_categoria.setCellValueFactory(new PropertyValueFactory<>("column_categoria"));
             column_grado.setCellValueFactory(new PropertyValueFactory<>("column_gradomin"));
            column_kgceppo.setCellValueFactory(new PropertyValueFactory<>("column_kgceppo"));
            column_obbiettivo.setCellValueFactory(new PropertyValueFactory<>("column_obbiettivo"));
            column_percmeno.setCellValueFactory(new PropertyValueFactory<>("column_percmeno"));
            column_percpiu.setCellValueFactory(new PropertyValueFactory<>("column_percpiu"));
            column_prezzo.setCellValueFactory(new PropertyValueFactory<>("column_prezzo"));
            column_supperc.setCellValueFactory(new PropertyValueFactory<>("column_supperc")); 
            column_datamod.setCellValueFactory(new PropertyValueFactory<>("column_anno"));
            
            // Cells of the date column also colour their whole row: orange when the value still
            // has text after removing "null", light green when it is empty. Rows whose cell is
            // empty or that have no item keep whatever style they already carry.
            column_datamod.setCellFactory(column -> {
                return new TableCell<ColumnTabellaObbiettivi, String>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        setText(empty ? "" : getItem().toString());
                        setGraphic(null);

                        TableRow currentRow = getTableRow();
                        String rower = "";

                        if (!isEmpty()) {

                            rower = item.toString().replace("null", "");

                            if (currentRow.getItem() != null) {
                                if (!rower.equals("")) {

                                    currentRow.setStyle("-fx-background-color:#F39C12;");

                                } else {
                                    currentRow.setStyle("-fx-background-color: lightgreen");
                                }

                            }
                        }

                    }
                };
            });
            
            
            // The table holds the same lista that refreshLista fills, so the first load shows up
            // without another setItems call.
            table.setItems(lista);
            refreshLista();
          
        } catch (JSONException ex) {
            Logger.getLogger(ConfTabellaObbiettiviController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
