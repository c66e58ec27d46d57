/*
 * Shows a picker table of wine lots for one wine type code, each with its summed quantity, and
 * lets the user narrow it by typing and pick a row by double-click. initialize builds the four
 * columns and wires up the filter and the mouse handler. The type code is then set with
 * setCodiceTipoVino, and setSearch queries the server and fills lista. A double-click copies the
 * row's code, description, lot and quantity into fields and closes the window, and the getters
 * read them from there. If the window closes without a double-click, the getters return the
 * initial empty strings and 0.
 */
package vin.controller;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableLottoIdoneita;
import vin.Class.Validazioni;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

public class SearchLottoIdoneitaController implements Initializable {
    
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    static ToastFXMessages toast = new ToastFXMessages();
    Validazioni validaCampi = new Validazioni();
    Utility util;
    String data_select = "";
    List<String> strSQL;
    List<String> tipoSQL;
    List<Boolean> lastID;
    String strJson = "";
    boolean flag_modifica = false;
    int id_damodif = 0;
    
    /**
     * These hold the selection result. Only the double-click handler writes them, and the getters
     * read them. codTipovino is instead the input that setSearch puts into its WHERE clause.
     */
    String codice="";
    String descrizione="";
    String lotto="";
    String codTipovino="";
    double qta=0;
    
   @FXML CheckBox chk_mexal;
   
    /**
     * lista holds every row loaded by setSearch. The filter always scans lista, never the rows
     * currently shown, so deleting characters from the search widens the result again.
     */
    ObservableList<ColumnTableLottoIdoneita> lista=null;
    ObservableList<ColumnTableLottoIdoneita> filteredData =null;
    
    @FXML TextField editTextSearch;
    @FXML  TableView<ColumnTableLottoIdoneita> table_art;
    @FXML TableColumn <ColumnTableLottoIdoneita, String> column_codice;
    @FXML TableColumn <ColumnTableLottoIdoneita, String> column_descrizione;
    @FXML TableColumn <ColumnTableLottoIdoneita, String> column_lotto;
    @FXML TableColumn <ColumnTableLottoIdoneita, Double> column_qta;
    
     @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            util=new Utility();
            lista =  FXCollections .observableArrayList();
            filteredData=  FXCollections .observableArrayList();
          
            // These four columns are built in code and installed below with setAll, which replaces
            // whatever columns the FXML view declared.
            TableColumn<ColumnTableLottoIdoneita, String> codiceColumn = new TableColumn<ColumnTableLottoIdoneita, String>("column_codice");
            codiceColumn.setText("CODICE");
            codiceColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ColumnTableLottoIdoneita, String>, ObservableValue<String>>() {

                @Override
                public ObservableValue<String> call(TableColumn.CellDataFeatures<ColumnTableLottoIdoneita, String> cellData) {
                    return cellData.getValue().getColumn_codice();
                }
            });

            TableColumn<ColumnTableLottoIdoneita, String> descrizioneColumn = new TableColumn<ColumnTableLottoIdoneita, String>("column_descrizione");
            descrizioneColumn.setText("DESCRIZIONE");
            descrizioneColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ColumnTableLottoIdoneita, String>, ObservableValue<String>>() {

                @Override
                public ObservableValue<String> call(TableColumn.CellDataFeatures<ColumnTableLottoIdoneita, String> cellData) {
                    return cellData.getValue().getColumn_descrizione();
                }
            });

            TableColumn<ColumnTableLottoIdoneita, String> lottoColumn = new TableColumn<ColumnTableLottoIdoneita, String>("column_lotto");
            lottoColumn.setText("LOTTO");
            lottoColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ColumnTableLottoIdoneita, String>, ObservableValue<String>>() {

                @Override
                public ObservableValue<String> call(TableColumn.CellDataFeatures<ColumnTableLottoIdoneita, String> cellData) {
                    return cellData.getValue().getColumn_lotto();
                }
            });
            
            
            // The column is typed as String although the value is a double. asString turns the
            // quantity property into text, so both the cell and the search filter see it as text
            // such as 12.5.
            TableColumn<ColumnTableLottoIdoneita, String> qtaColumn = new TableColumn<ColumnTableLottoIdoneita, String>("column_qta");
            qtaColumn.setText("QTA");
            qtaColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ColumnTableLottoIdoneita, String>, ObservableValue<String>>() {

                @Override
                public ObservableValue<String> call(TableColumn.CellDataFeatures<ColumnTableLottoIdoneita, String> cellData) {
                    return cellData.getValue().getColumn_qta().asString();
                }
            });

           
            // The display order is description, code, lot, quantity. The filter tests the columns
            // in this same order.
            table_art.getColumns().setAll(descrizioneColumn,codiceColumn,lottoColumn,qtaColumn);
            
            // Filters the rows whose cells contain the search text (case-insensitive)
            editTextSearch.textProperty().addListener(new InvalidationListener() {
 
        @Override
        public void invalidated(Observable o) {
            
            // An empty search restores the full list that setSearch filled.
            if (editTextSearch.textProperty().get().isEmpty())
            {
                table_art.setItems( lista);
                return;
            }
             // A new list is built on every change of the search text.
             ObservableList<ColumnTableLottoIdoneita> tableItems =  FXCollections .observableArrayList();
            ObservableList<TableColumn<ColumnTableLottoIdoneita, ?>> cols = table_art. getColumns();
            // Each row is added at most once. The inner loop tests the row's cells column by
            // column, lowercasing both sides, and breaks at the first cell that contains the
            // search text. For example, typing "ab" keeps a row whose lot is "LAB1", because
            // "lab1" contains "ab".
            for( int i = 0; i < lista.size(); i++)
            {
                for(int j = 0; j < cols.size(); j++)
                {
                    @SuppressWarnings("rawtypes")
                    TableColumn col = cols.get(j);
                    String cellValue = col.getCellData( lista.get(i)).toString();
                    cellValue = cellValue.toLowerCase();
                    if(cellValue.contains(editTextSearch.textProperty().get().toLowerCase()))
                    {
                        tableItems.add( lista.get(i));
                        break;
                    }                        
                }
            }
            table_art.setItems(tableItems);
        }
    });
           
          
          // Only a primary-button double-click acts. getSelectedIndex returns -1 when no row is
          // selected, and then nothing happens and the window stays open.
          table_art.setOnMousePressed(new EventHandler<MouseEvent>(){
           @Override
         public void handle(MouseEvent e){ 
             if (e.isPrimaryButtonDown()) {
          if(e.getClickCount()==2 ){ 
          int id_remove = table_art.getSelectionModel().getSelectedIndex();
          if (id_remove != -1)  {
           try {
              ColumnTableLottoIdoneita f = table_art.getSelectionModel().getSelectedItem();
              // The row's four values are copied into the result fields before the stage closes,
              // so they stay readable through the getters once the window is gone.
              codice=f.getColumn_codice().getValue();
              descrizione=f.getColumn_descrizione().getValue();
              lotto=f.getColumn_lotto().getValue();
              qta=f.getColumn_qta().getValue();
              Stage stage = (Stage)table_art.getScene().getWindow();
              stage.close();
            

       }
       catch (Exception ex) {
           util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
       }
    
             }
    }
                }
            }
        });
            
        } catch (IOException ex) {
            // An IOException raised while setting up the controller is shown in an error alert
            // rather than thrown to the FXML loader.
            util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } 
    }
    
    /**
     * Call this before setSearch, since its value is placed inside the query's WHERE clause. The
     * field starts empty.
     */
    public void setCodiceTipoVino(String cod)
    {
        codTipovino=cod;
    }
    public String getCodice()
    {
        return codice;
    }
    public double getQta()
    {
        double ret=0;
        ret=qta;
        return ret;
    }
    public String getDescr()
    {
        return descrizione;
    }
     public String getLotto()
    {
        return lotto;
    }
    
    /**
     * Loads the lots for codTipovino into lista and shows them. The single SELECT sums b.qta per
     * lot and joins through the wine type tables for the code and description. It is limited to
     * the company, sub-company, ICQRF and client codes held statically in FXMLDocumentController.
     * lastID, tipoSQL and strSQL are parallel lists with one entry per statement, here one each.
     */
    public void setSearch() throws JSONException {
        
            tipoSQL = new ArrayList<String>();
            strSQL = new ArrayList<String>();
            lastID = new ArrayList<Boolean>();
            lastID.add(false);
            String  sql="";
            sql="SELECT b.cod_lotto,SUM(b.qta) AS qta,c.codice,c.descrizione FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov "
                    + "LEFT JOIN gen_tipo_vino_ana AS d ON a.cod_tipo_vino=d.codice AND a.azienda=d.azienda AND d.sotto_az=b.sotto_az AND d.icqrf=b.icqrf AND d.cod_committente=b.cod_committente ";
            sql+="LEFT JOIN gen_tipo_vino_ana_mx AS c ON c.id_tipo_vino_ana=d.id ";
            sql+="WHERE a.cod_tipo_vino='"+codTipovino+"'  ";
            sql+="AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' "
                            + "AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' GROUP BY b.cod_lotto";
            
            strSQL.add(sql);
       
            tipoSQL.add("select");
            // The request sent is "dbInteraction#@" followed by the JSON built from the statement
            // lists. The reply is either a JSON array of rows or text containing "#ERR:", which is
            // shown unchanged in an error alert.
            String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            
            if (!data_select.contains("#ERR:")) 
             {
                 JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                 int id_=0;
                 for (int i = 0; i < arrayJson.length(); i++) {
                     // If a record lacks codice, descrizione, cod_lotto or qta, the get call
                     // throws JSONException, and setSearch exits without reaching setItems. The
                     // loop's lotto and qta are locals that hide the fields of the same name, so
                     // the selection result is not touched here.
                     JSONObject rec = arrayJson.getJSONObject(i);
                     String cod=rec.getString("codice");
                     String descrd=rec.getString("descrizione");
                     String lotto=rec.getString("cod_lotto");
                     Double qta=rec.getDouble("qta");
                     // Rows are appended, and lista is not cleared in this method.
                     lista.add(new ColumnTableLottoIdoneita(cod,descrd,lotto,qta));
                 }  
                 table_art.setItems(lista);
             }
            else
             {
                  util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "",data_select);
             }
    }
}
