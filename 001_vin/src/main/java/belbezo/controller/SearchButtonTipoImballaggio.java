/*
 * Shows a list of code/description pairs that is loaded from the server when the window opens and
 * filtered on the client as the user types. search() builds a single SELECT request with
 * FXMLDocumentController.util.makeStringJsonDB and sends it as "dbInteraction#@" plus the JSON. It
 * parses the reply into rows and swaps them into lista on the JavaFX thread. lista feeds a
 * FilteredList driven by the text field, and that list feeds a SortedList bound to the table's
 * column sorting. A double click or the save button stores the chosen code and description and
 * closes the stage, for the caller to read through getCodice and getDescrizione.
 */
package belbezo.controller;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class SearchButtonTipoImballaggio implements Initializable {

    @FXML
    private AnchorPane parent;

    @FXML
    private FontAwesomeIconView btn_close;

    @FXML
    private TextField editText_searcharticolo;

    @FXML
    private TableView<ColumnTableCodiceDescrizione> table;

    @FXML
    private TableColumn<ColumnTableCodiceDescrizione,String> column_codice;

    @FXML
    private TableColumn<ColumnTableCodiceDescrizione,String> column_descrizione;

    @FXML
    private JFXButton btn_salva;

    
    FilteredList<ColumnTableCodiceDescrizione> filteredData=null;
    /**
     * The single backing list, built at construction so filteredData can wrap it; it is only
     * changed with setAll and never reassigned, which keeps the wrapped lists linked to it.
     */
    ObservableList<ColumnTableCodiceDescrizione> lista =FXCollections.observableArrayList(); 
    WorkIndicatorDialog wd=null;
    
    /**
     * Starts null while codice starts "", so getDescrizione returns null if the window closes
     * without a choice.
     */
    String descrizione;
    String codice="";
    
    @FXML
    void btnClose(MouseEvent event) {
       Stage stage = (Stage) table.getScene().getWindow();
       stage.close();
    }
    
    public String getCodice(){
       return this.codice;
    }

    @FXML
    void btnSalva(ActionEvent event) {
        ColumnTableCodiceDescrizione f=table.getSelectionModel().getSelectedItem();
        
        // With no selection the save button does nothing and the window stays open.
        if(f!=null){
              codice     =f.getColumn_codice();
              descrizione=f.getColumn_descrizione();
             
              Stage stage = (Stage) table.getScene().getWindow();
              stage.close();
        }   
    }
   
    public void initialize(URL location, ResourceBundle resources) {
        
         column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
         column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));

         // Deferred because the nodes are not yet in a scene during initialize, and search() needs
         // table.getScene().getWindow() as the dialog owner.
         Platform.runLater(new Runnable() {
         @Override
         public void run() {
            search();
         }
         });
        
        // The always-true predicate shows every row until the user types.
        filteredData = new FilteredList<>(lista, p -> true);
        
        editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                        
            // Each text change installs a new predicate: a case-insensitive substring match on
            // code or description, so "cart" keeps a row with code "CART01" or a description
            // containing "Cartone".
            filteredData.setPredicate(person -> {
                // Se il campo di filtro è vuoto, mostra tutti i dati
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }
 
                // Confronto ogni filtro con questo stile
                String lowerCaseFilter = newValue.toLowerCase();    
                if (person.getColumn_codice().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                }else if (person.getColumn_descrizione().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                }  
                
                return false;   
            });
        });
        
        
        SortedList<ColumnTableCodiceDescrizione> sortedData = new SortedList<>(filteredData);

        // Binding to the table's comparator lets header clicks sort the view without reordering
        // lista; the table must show sortedData, not lista, for filter and sort to both apply.
        sortedData.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedData);
        
        table.setOnMousePressed(new EventHandler<MouseEvent>() {
         @Override
         public void handle(MouseEvent e) {
             if ((e.isPrimaryButtonDown() && (e.getClickCount())==2)) {
                 ColumnTableCodiceDescrizione f=table.getSelectionModel().getSelectedItem();
                 if(f==null){
                     return;
                 }

                 codice      =f.getColumn_codice();
                 descrizione =f.getColumn_descrizione();
                   
                  Stage stage = (Stage) table.getScene().getWindow();
                  stage.close();  
             } 
          } 
         }); 
    }

    public AnchorPane getParent() {
        return parent;
    }
   
    public String getDescrizione(){
      return this.descrizione;
    }
    
    
    private void search(){
        
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification((WorkIndicatorDialog.TaskEndNotification<Integer>) (result) -> {
            // A non-empty labelWord, such as the exception message stored by the task below, is
            // shown as an error toast.
            if(wd!=null && wd.labelWord!=null && !wd.labelWord.equals("")){
                FXMLDocumentController.toast.startToast(wd.labelWord,"ERRORE","ERRORE");
            }   
            table.refresh();
        });
        
        wd.exec("123", inputParam ->
        {
            // Rows are gathered in a local list so lista is touched only once, in the runLater
            // below.
            List<ColumnTableCodiceDescrizione> righe = new ArrayList<>();
            try{
                List<String> tipoSQL = new ArrayList<>();  
                List<String> strSQL = new ArrayList<>();  
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();  
                List<Boolean> lastID = new ArrayList<>();  
                String data_select="";

                // The four lists are parallel, one entry per statement at the same index; here
                // there is one select statement.
                lastID.add(false);
            
                // The rows are collected in the task and then replace lista through
                // Platform.runLater; its listeners update the FilteredList and the table.
                
                String sql= "SELECT codice,descrizione_italiana AS descrizione FROM belbezo_t_010  ";
                
                strSQL.add(sql);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null,
                            lastID,lenghtBidimensionalArray);  
                
                data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                // On an error reply no exception is raised, so righe stays empty and the setAll
                // below clears the table without a toast.
                if(!data_select.contains("#ERR:")){
                    
                    JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for(int i=0; i < arrayJson.length(); i++) {

                       // A record missing "codice" or "descrizione" throws, which ends the loop at
                       // the catch; rows read before it are kept and still shown.
                       JSONObject rec=arrayJson.getJSONObject(i);

                       String codice    =rec.getString("codice");
                       String descrizione=rec.getString("descrizione");
                      
                       righe.add(new ColumnTableCodiceDescrizione (0,codice,descrizione));
                   }  
                }
             }catch(Exception ex){
                  wd.labelWord=ex.getMessage();
               }
            // Runs whether or not the loop failed, so lista always matches what this load
            // produced.
            Platform.runLater(() -> lista.setAll(righe));

            return 1;
        });

    }

    @FXML
    private void btnSearch(ActionEvent event) {
        // Reloads the full list; the current filter predicate stays on the FilteredList and
        // applies to the new rows.
        search();
    }  
}
