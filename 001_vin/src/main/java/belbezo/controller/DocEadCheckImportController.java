/*
 * Window that shows the body lines of an imported document for checking, lets the user edit
 * capacity, piece count and storage type on each line, and saves the edits back through the
 * database server. initialize binds the columns and loads the storage-type choices with a
 * synchronous select. The caller then supplies the rows with setLista, which also fills the header
 * labels from the first row. The commit handlers write edits into the row objects, and btnSalvaDoc
 * turns every row into an update, sends them all in one request and closes the window.
 */
package belbezo.controller;

import belbezo.classi.ColumnTableDocEadCheckImport;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.EditingCellStringDouble;
import vin.controller.FXMLDocumentController;

public class DocEadCheckImportController implements Initializable {

    @FXML
    private AnchorPane anchormaster;
    @FXML
    private Label arc;
    @FXML
    private Label dest;
    @FXML
    private Label num_locale;
    @FXML
    private Label sped;
    @FXML
    private TableView<ColumnTableDocEadCheckImport> table;
    @FXML
    private TableColumn<ColumnTableDocEadCheckImport, String> column_cpa;
    @FXML
    private TableColumn<ColumnTableDocEadCheckImport, String> column_cncodice;
    @FXML
    private TableColumn<ColumnTableDocEadCheckImport, String> column_pezzi;
    @FXML
    private TableColumn<ColumnTableDocEadCheckImport, String> column_pesonetto;
    @FXML
    private TableColumn<ColumnTableDocEadCheckImport, String> column_pesolordo;
    @FXML
    private TableColumn<ColumnTableDocEadCheckImport, CodiceDescrizioneComboBox> column_tipostoccaggio;
    @FXML
    private TableColumn<ColumnTableDocEadCheckImport, String> column_id;

    public AnchorPane getParent() {
        return anchormaster;
    }

    public void setParent(AnchorPane anchormaster) {
        this.anchormaster = anchormaster;
    }
    @FXML
    private TableColumn<ColumnTableDocEadCheckImport, String> column_qta;
    @FXML
    private StackPane stackmaster;
    
    /**
     * Backing list of the table: setLista replaces its content, and btnSalvaDoc reads the edited
     * rows from it.
     */
    ObservableList<ColumnTableDocEadCheckImport> lista=FXCollections.observableArrayList();
    /**
     * Choices for the storage-type cells: a null entry at index 0 so a cell can be cleared,
     * followed by code and description pairs from belbezo_t_a16.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_ta16=FXCollections.observableArrayList();
    @FXML
    private TableColumn<ColumnTableDocEadCheckImport, String> column_capacita;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // PropertyValueFactory looks up the row property or getter by the given name, so these
            // strings must match ColumnTableDocEadCheckImport; the two weight columns and the
            // storage column map to column_pl, column_pn and column_tipostoc, not to their own
            // field names.
            column_cncodice.setCellValueFactory(new PropertyValueFactory("column_cncodice"));
            column_capacita.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            column_cpa.setCellValueFactory(new PropertyValueFactory("column_cpa"));
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_pesolordo.setCellValueFactory(new PropertyValueFactory("column_pl"));
            column_pesonetto.setCellValueFactory(new PropertyValueFactory("column_pn"));
            column_pezzi.setCellValueFactory(new PropertyValueFactory("column_pezzi"));
            column_tipostoccaggio.setCellValueFactory(new PropertyValueFactory("column_tipostoc"));
            column_qta.setCellValueFactory(new PropertyValueFactory("column_qta"));
            
            // One factory serves both editable text columns; each call builds a fresh
            // EditingCellStringDouble, so the two columns never share a cell.
            Callback<TableColumn<ColumnTableDocEadCheckImport, String>, 
            TableCell<ColumnTableDocEadCheckImport, String>> invioflag =
                   new Callback<TableColumn<ColumnTableDocEadCheckImport, String>,
                    TableCell<ColumnTableDocEadCheckImport, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                   return new EditingCellStringDouble();
                }
            };
            
            column_capacita.setCellFactory(invioflag);
            // Writes the committed text into the row at the edited index; without it the edit
            // would show only in the cell, and btnSalvaDoc would read the old value.
            column_capacita.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTableDocEadCheckImport, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableDocEadCheckImport, String> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_capacita(t.getNewValue());
                }
            }
            );
            
            column_pezzi.setCellFactory(invioflag);
            // Same write-back for the piece count.
            column_pezzi.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTableDocEadCheckImport, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableDocEadCheckImport, String> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_pezzi(t.getNewValue());
                }
            }
            );
            
            
            // Runs the select on the FX thread before the combo cells are installed, so the list
            // already holds its entries when the first cell opens.
            fillComboBoxTA16();
            column_tipostoccaggio.setCellFactory(ComboBoxTableCell.forTableColumn(lista_ta16));
            column_tipostoccaggio.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableDocEadCheckImport,CodiceDescrizioneComboBox>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableDocEadCheckImport,CodiceDescrizioneComboBox> event) {
                    // The row stores only the code string; picking the null first entry stores an
                    // empty string instead of calling getCodice on null.
                    event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_tipostoc(event.getNewValue() == null ? "" : event.getNewValue().getCodice());
                }
            });
            
            // A JSONException from the lookup jumps straight to the catch, so the steps after it,
            // this binding included, are skipped and the error is only logged.
            table.setItems(lista);
            
        } catch (JSONException ex) {
            Logger.getLogger(DocEadCheckImportController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * A non-null listas must hold at least one row, because the header labels are read from index
     * 0; with null, the table is left empty and only the arc label changes.
     */
    public void setLista(String arc,ObservableList<ColumnTableDocEadCheckImport> listas) {
        lista.clear();
        this.arc.setText(arc);
        if (listas!=null){
            num_locale.setText(listas.get(0).getColumn_numlocdraft());
            dest.setText(listas.get(0).getColumn_dest());
            sped.setText(listas.get(0).getColumn_sped());

            lista.addAll(listas);
        }
        // Forces the cells to redraw, so values changed inside row objects that are already shown
        // also appear.
        table.refresh();
    }

   /**
    * Sends a one-statement select with no parameters and fills lista_ta16; when the reply contains
    * #ERR:, the list keeps only the null entry.
    */
   private void fillComboBoxTA16() throws JSONException{
        
       
        List<String> tipoSQL= new ArrayList<>();        
        List<String> strSQL = new ArrayList<>(); 
        List<Integer> lenghtBidimensionalArray = new ArrayList<>(); 
        List<Boolean> lastID = new ArrayList<>(); 

        
        String data_select="";
        
        //primo elemento è null
        lastID.add(false);
        lista_ta16.clear();
        lista_ta16.add(null);
        
        String str="SELECT codice,descrizione FROM belbezo_t_a16  ";
       
        strSQL.add(str);   
        tipoSQL.add("select");
        // Each statement has one entry at the same index in tipoSQL, strSQL,
        // lenghtBidimensionalArray and lastID; a select has no parameters, so its length is 0 and
        // null arrays are passed below.
        lenghtBidimensionalArray.add(0);

        
        String strJson= FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, (String[][]) null, (String[][]) null,lastID,lenghtBidimensionalArray);
        
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson );
     
        if (!data_select.contains("#ERR:")){
            //caso senza errori

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for(int i=0;i<arrayJson.length();i++){
                JSONObject rec = arrayJson.getJSONObject(i);
                // getString throws a JSONException when a field is missing, and that exception
                // propagates up to initialize.
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");

                lista_ta16.add(new CodiceDescrizioneComboBox(codice,descrizione));
                
            }
        }
       
       
      
   }
   
    @FXML
    private void btnSalvaDoc(ActionEvent event) throws JSONException {
        
        int iterator=0;
        
        String res[] = new String[1];


        List<String> tipoSQL= new ArrayList<>();        
        List<String> strSQL = new ArrayList<>(); 
        List<Integer> lenghtBidimensionalArray = new ArrayList<>(); 
        List<Boolean> lastID = new ArrayList<>(); 

        String str="";
        String data_select="";
        
          String tipo_ins[][] = null;
        String valore[][] = null;
        HashMap<Integer,String[]> ipos = new HashMap<>();
        HashMap<Integer,String[]> alores = new HashMap<>();
        
        
        
        // One update per row: with three rows, iterator runs 0, 1, 2, the statement lists grow by
        // whatever each call adds, and ipos and alores get keys 0 to 2 holding that row's
        // parameter types and values.
        for (int i=0;i<lista.size();i++){

            String capacita= lista.get(i).getColumn_capacita();
            String pezzi= lista.get(i).getColumn_pezzi();
            String stoccaggio= lista.get(i).getColumn_tipostoc();
            String id = lista.get(i).getColumn_id();
            
            // The results of this call are read from sqlUtil's shared fields right after it, so
            // the copies must follow before the next row's call replaces them.
            FXMLDocumentController.sqlUtil.update_a_corpo_ie815(
                    capacita, 
                    pezzi,
                    stoccaggio,
                    id
            );
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);


            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));


            iterator++;
            
        }
        
        // The per-row parameter arrays are turned into two-dimensional arrays for the JSON
        // builder.
        tipo_ins=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        // All row updates go to the server in this one request.
        String strJson= FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, tipo_ins, valore,lastID,lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson );                        


        
        
        // A reply containing #ERR: is shown in a blocking alert; the window closes whether or not
        // the save succeeded.
        if (data_select.contains("#ERR:")){
            Alert alert = new Alert(Alert.AlertType.ERROR, data_select);
            alert.showAndWait();
        }
        Stage stage = (Stage) table.getScene().getWindow();
        stage.close();
    }

   

    
    
}
