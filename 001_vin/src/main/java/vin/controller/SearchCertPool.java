/*
 * Shows a pick list of certification records with local text filtering and column sorting, and
 * returns the double-clicked row. The caller fills the shared list once through
 * fillTableConfezionato or fillTableSenzaEtichetta, each of which sends one SELECT to the back-end
 * server through the main controller's shared helpers. Typing in the search field only narrows
 * what is already loaded and sends no request. A double-click stores the row's three values in
 * fields the caller reads after the window closes.
 */
package vin.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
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

import vin.Class.IdoneitaImbSfuso;

public class SearchCertPool implements Initializable{

    @FXML
    private TextField editText_searcharticolo;
    @FXML
    private TableView<IdoneitaImbSfuso> table_art;
    @FXML
    private TableColumn<IdoneitaImbSfuso, String> column_codice;
    @FXML
    private TableColumn<IdoneitaImbSfuso, String> column_descrizione;
    @FXML
    private TableColumn<IdoneitaImbSfuso, String> column_codicemx;
        
    /**
     * Created with the instance rather than in initialize, so it already exists when the filtered
     * view wraps it and when a fill method appends to it.
     */
    ObservableList<IdoneitaImbSfuso> lista=FXCollections.observableArrayList();
    FilteredList<IdoneitaImbSfuso> filteredData = null;
       
    /**
     * Values of the double-clicked row, empty until a pick is made.
     */
    String data_ido="";
    String ente_cert="";
    String num_prot="";
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        column_descrizione.setCellValueFactory((new PropertyValueFactory("descrizione")));
        column_codice.setCellValueFactory((new PropertyValueFactory("codice")));
        // The third column shows the certifying body from the entecert property.
        column_codicemx.setCellValueFactory((new PropertyValueFactory("entecert")));
        
        table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent e) {
                if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                    IdoneitaImbSfuso f=table_art.getSelectionModel().getSelectedItem();
                    if(f==null)
                        return;
                    // The description cell goes into data_ido and the code cell into num_prot, so
                    // these getters follow the table's columns, not the constructor argument
                    // names.
                    data_ido=f.getDescrizione();
                    ente_cert=f.getEntecert();
                    num_prot=f.getCodice();
                    final Node source = (Node) table_art;
                    final Stage stage = (Stage) source.getScene().getWindow();
                    stage.close();
                 }
            }
        });
        
        
        // The filtered view starts with a predicate that accepts every row, so the whole list
        // shows until the user types.
        filteredData = new FilteredList<>(lista, p -> true);

        editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
            // A new predicate is set on each text change, and the filtered view re-checks every
            // row against it.
            filteredData.setPredicate(person -> {
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }
                // Matching is a case-insensitive substring test on code, description or certifying
                // body, so typing "AB" keeps a row whose code is "xab1".
                String lowerCaseFilter = newValue.toLowerCase();
                if (person.getCodice().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (person.getDescrizione().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (person.getEntecert().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                }
                return false;
            });
        });
        // Sorting wraps the filtered view and follows the table's comparator, so clicking a column
        // header sorts only the rows left after filtering.
        SortedList<IdoneitaImbSfuso> sortedData = new SortedList<>(filteredData);
        sortedData.comparatorProperty().bind(table_art.comparatorProperty());
        table_art.setItems(sortedData);
    }

    public String getData_ido() {
        return data_ido;
    }

    public void setData_ido(String data_ido) {
        this.data_ido = data_ido;
    }

    public String getEnte_cert() {
        return ente_cert;
    }

    public void setEnte_cert(String ente_cert) {
        this.ente_cert = ente_cert;
    }

    public String getNum_prot() {
        return num_prot;
    }

    public void setNum_prot(String num_prot) {
        this.num_prot = num_prot;
    }
    
    
    /**
     * Loads distinct certification records from movements, optionally limited to one lot, and
     * appends them to the shown list.
     */
    public void fillTableConfezionato(String prodotto, String cod_lotto){
        try{        
            List<String>tipoSQL=new ArrayList<>();
            List<String>strSQL=new ArrayList<>();
            List<Boolean> lastID=new ArrayList<>();
            
            lastID.add(false);
            tipoSQL.add("select"); 
            // The LEFT JOIN keeps movements that have no lot row, and a missing lot code comes
            // back as an empty string.
            String sele="SELECT a.num_prot_ido AS num_protocollo,data_ido,ente_cert,IFNULL(cod_lotto,'') AS cod_lotto \n" +
            "FROM c_movimenti AS a \n" +
            "LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov\n" +
            "WHERE   a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'\n";
            
            // An empty lot code adds no lot condition, so every movement in the company scope is
            // listed.
            if(!cod_lotto.equals("")){
               String lottoSql=cod_lotto.replace("\\","\\\\").replace("'","''");
               sele+="AND b.cod_lotto='"+lottoSql+"' \n";
            }
            
            // Grouping gives one row per protocol, date and certifying body, and HAVING drops
            // groups whose protocol is empty.
            sele+="GROUP BY num_prot_ido,data_ido,ente_cert\n"
                + "HAVING a.num_prot_ido<>''";
            
            strSQL.add(sele);
            String str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
            String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            // A reply containing "#ERR:" is not handled here, so the list stays as it was and no
            // message is shown.
            if(data_select.contains("#ERR:")==false){
                JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length(); i++){
                    try{
                       JSONObject rec=arrayJson.getJSONObject(i);
                       // Values are read with get().toString(), so a numeric field becomes its
                       // text and a JSON null becomes the text "null".
                       String num_protocollo=rec.get("num_protocollo").toString();
                       String data_ido=rec.get("data_ido").toString();
                       String ente_cert=rec.get("ente_cert").toString();
                       // Rows are appended without clearing, so each call adds to the rows already
                       // listed.
                       lista.add(new IdoneitaImbSfuso(num_protocollo,data_ido,ente_cert));
                    }catch(JSONException ex){
                       FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString()); 
                       return;
                    }
                 }       
            }
        }catch(JSONException e){}
    }
    
    /**
     * Loads the distinct certification records for one product code and appends them to the list
     * without clearing it first.
     */
    public void fillTableSenzaEtichetta(String prodotto){
        try{
            List<String>tipoSQL=new ArrayList<>();
            List<String>strSQL=new ArrayList<>();
            List<Boolean> lastID=new ArrayList<>();

            lastID.add(false);
            tipoSQL.add("select"); 
            String prodottoSql=prodotto.replace("\\","\\\\").replace("'","''");
            // Unlike the lot-based query there is no HAVING clause here, so movements with an
            // empty protocol also appear as a row.
            strSQL.add("SELECT num_prot_ido,data_ido,ente_cert FROM c_movimenti WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND cod_tipo_vino='"+prodottoSql+"' GROUP BY num_prot_ido,data_ido,ente_cert");
        
            String str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
            String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            if(data_select.contains("#ERR:")==false){
                JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length(); i++){
                    try{
                       JSONObject rec=arrayJson.getJSONObject(i);
                       // The protocol is read from the column name itself, since this query gives
                       // it no alias.
                       String num_protocollo=rec.get("num_prot_ido").toString();
                       String data_ido=rec.get("data_ido").toString();
                       String ente_cert=rec.get("ente_cert").toString();
                       lista.add(new IdoneitaImbSfuso(num_protocollo,data_ido,ente_cert));
                    }catch(JSONException ex){
                       FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString()); 
                       return;
                    }
                 }       
            }
        }catch(JSONException e){
            
        }           
            
    }
}
