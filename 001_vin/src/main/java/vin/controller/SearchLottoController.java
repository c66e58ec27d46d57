/*
 * A modal lot picker: a one-column table of lot codes with a live text filter, where a
 * double-click records the chosen row and closes the window. The caller sets the wine type with
 * setCodiceTipoVino, then calls setSearch, which queries the distinct lot codes for that type and
 * appends them to lista. The table shows lista through an observable binding. After the window
 * closes, getCodice, getDescr and getLotto return what the double-click stored, or empty strings
 * if nothing was picked.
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
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableLotto;
import vin.Class.Validazioni;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

public class SearchLottoController implements Initializable {
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    static ToastFXMessages toast = new ToastFXMessages();   
    Validazioni validaCampi = new Validazioni();
    Utility util;
    String data_select="";
    List<String> strSQL;
    List<String> tipoSQL;
    List<Boolean> lastID;
    String strJson="";
    boolean flag_modifica=false;
    int id_damodif=0;
    String codice="";
    String descrizione="";
    String lotto="";
    String codTipovino="";
    /**
     * Holds every row loaded by setSearch; the filter builds new lists from it and never changes
     * it.
     */
    ObservableList<ColumnTableLotto> lista=null;
    ObservableList<ColumnTableLotto> filteredData =null;
    @FXML TextField editTextSearch;
    @FXML TableView<ColumnTableLotto> table_art;
    @FXML TableColumn<ColumnTableLotto, String> column_codice;
    @FXML TableColumn<ColumnTableLotto, String>  column_descrizione;
    @FXML TableColumn<ColumnTableLotto, String>  column_lotto;
    
    
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            util=new Utility();
            lista=FXCollections.observableArrayList();
            filteredData =FXCollections.observableArrayList();

            // Only this LOTTO column is kept, because setAll below replaces whatever columns the
            // FXML declared for the table.
            TableColumn<ColumnTableLotto, String> colonnaLotto = new TableColumn("LOTTO");
            colonnaLotto.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ColumnTableLotto, String>, ObservableValue<String>>() {

                @Override
                public ObservableValue<String> call(TableColumn.CellDataFeatures<ColumnTableLotto, String> cellData) {

                    return cellData.getValue().getColumn_lotto();
                  
                }
            });
            table_art.getColumns().setAll(colonnaLotto);

            //Filtro Per la Ricerca
            editTextSearch.textProperty().addListener(new InvalidationListener() {

            // Runs on every text change. Empty text restores the full lista; otherwise a row is
            // kept when any visible column's text contains the search text, ignoring case. For
            // example, "a1" matches a lot shown as "XA12".
            public void invalidated(Observable observable) {

            if (editTextSearch.textProperty().get().isEmpty()) {
                table_art.setItems(lista);
                
                return;
              }
            ObservableList<ColumnTableLotto> tableItems = FXCollections.observableArrayList();
            ObservableList<TableColumn<ColumnTableLotto, ?>> cols = table_art.getColumns();
            for (int i = 0; i < lista.size(); i++) {
              for (int j = 0; j < cols.size(); j++) {
                TableColumn col = cols.get(j);
                String cellValue = col.getCellData(lista.get(i)).toString();
                cellValue = cellValue.toLowerCase();
                if (cellValue.contains(editTextSearch.textProperty().get().toLowerCase())) {
                  tableItems.add(lista.get(i));
                  // break stops checking further columns, so a row matching in several columns is
                  // still added only once.
                  break;
                }
              }
            }
            table_art.setItems(tableItems);
          }
        });

            //Gestione Doppio Click
           table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {

                    // Reacts only to a double-click with the primary button; single clicks just
                    // move the selection.
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {

                        int id_remove = table_art.getSelectionModel().getSelectedIndex();  //con questa sotto riga mi assicuro che ho selezionato realmente qualcosa.
                        if (id_remove != -1) {
                            try {
                                ColumnTableLotto f = table_art.getSelectionModel().getSelectedItem();
                                // These three fields are what the getters return after the window
                                // closes; the later stage.close() is what ends showAndWait in the
                                // opening dialog.
                                codice=f.getColumn_codice().getValue();
                                descrizione=f.getColumn_descrizione().getValue();
                                lotto=f.getColumn_lotto().getValue();
                                Stage stage = (Stage) table_art.getScene().getWindow();                   
                                stage.close();
                           
                                
                            } catch (Exception ex) {
                                util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                      }                    
                    }
                }
            }
        });
           
           
            
            
            

            // Binding the live observable lista means rows appended later by setSearch appear
            // without another setItems call, as long as no filter text is active.
            table_art.setItems(lista);
            
            
        } catch (IOException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
        }
       
    }    
    
    /**
     * Same escaping as the filter dialog: backslashes and single quotes are doubled before the
     * value goes inside a quoted literal.
     */
    private static String escapeSqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Getters return the empty initial values until a row has been double-clicked.
     */
    public String getCodice() { return codice; }
    /**
     * Has to be called before setSearch, because setSearch embeds codTipovino in its WHERE clause.
     */
    public void setCodiceTipoVino(String cod) { codTipovino=cod; }
    public String getDescr() { return descrizione; }
    public String getLotto() { return lotto; }
    
    
    
    /**
     * Loads the lots of movements with the chosen wine type, scoped to the global azienda,
     * sotto_az, icqrf and committente. It skips empty lot codes and uses GROUP BY so each code
     * appears once. Rows are appended to lista without clearing it first.
     */
    public void setSearch() throws JSONException{
                this.tipoSQL = new ArrayList<>();
                this.strSQL = new ArrayList<>();
                this.lastID = new ArrayList<>();
                this.lastID.add(false);
                
                String sql="SELECT b.cod_lotto,b.id FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov WHERE a.cod_tipo_vino='"+escapeSqlLiteral(codTipovino)+"' AND b.cod_lotto<>''  AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  GROUP BY b.cod_lotto ";
                this.strSQL.add(sql);
                this.tipoSQL.add("select");
                String strJson = this.util.makeStringJsonDB("OFF",this.tipoSQL, this.strSQL, null, null, this.lastID, null);  
                this.data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+ strJson);          
                // As elsewhere, a reply containing "#ERR:" is shown in an error alert and no rows
                // are added.
                if (!data_select.contains("#ERR:")) {
                                   JSONArray arrayJson = jsonUtil.strJsonToJSONArray(this.data_select);
                                   int id_=0; 
                                    for (int i = 0; i < arrayJson.length(); i++) { 
                                              JSONObject rec =arrayJson.getJSONObject(i);
                                              // Both the code and the lot column take cod_lotto,
                                              // so a picked row gives getCodice and getLotto the
                                              // same value.
                                              String cod=rec.get("cod_lotto").toString();
                                              String lot=rec.get("cod_lotto").toString();
                                              // The description column takes the controller's
                                              // current descrizione field, which is still empty
                                              // while this load runs.
                                              this.lista.add(new ColumnTableLotto(cod,this.descrizione,lot));
                                      
                                    }
                                  
                
                }else this.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select); 
           
    }
    
    
}
