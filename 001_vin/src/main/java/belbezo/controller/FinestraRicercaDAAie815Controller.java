/*
 * Shows a searchable table of IE815 records that have a non-empty ARC for the current
 * GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ and GLOBAL_ICQRF. After the user picks a row, the chosen values
 * are exposed through getters. setTipo_doc must be called before the load deferred by initialize
 * runs, because refreshLista reads tipo_doc to pick its query. The rows are fetched by
 * refreshLista inside a WorkIndicatorDialog task and added to lista on the FX thread. lista
 * reaches the table through a FilteredList, driven by three text fields, and a SortedList bound to
 * the table's comparator. btnSalva copies the selected row into fields and closes the window.
 */
package belbezo.controller;

import belbezo.classi.ColumnTableRicercaDAAie815;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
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
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class FinestraRicercaDAAie815Controller implements Initializable{
    
    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private TableView<ColumnTableRicercaDAAie815> table;
    @FXML
    private TableColumn<ColumnTableRicercaDAAie815, String> column_id;
    @FXML
    private TableColumn<ColumnTableRicercaDAAie815, String> column_numero;
    @FXML
    private TextField editText_numero;
    @FXML
    private TableColumn<ColumnTableRicercaDAAie815, String> column_arc;
    @FXML
    private TextField editText_arc;
    @FXML
    private TableColumn<ColumnTableRicercaDAAie815, String> column_dataoper;
    @FXML
    private TextField editText_dataoper;
    @FXML
    private JFXButton btn_salva;
    
    WorkIndicatorDialog wd = null;
    /**
     * Source list behind filteredData and the SortedList; only refreshLista changes it.
     */
    ObservableList<ColumnTableRicercaDAAie815> lista = FXCollections.observableArrayList();
    FilteredList<ColumnTableRicercaDAAie815> filteredData=null;
    @FXML
    private TableColumn<ColumnTableRicercaDAAie815, String> column_progressivo;
    
    /**
     * "ROR" selects the joined IE813/IE818 query in refreshLista; any other value, including "",
     * selects the plain IE815 query.
     */
    String tipo_doc="";

    public void setTipo_doc(String tipo_doc) {
        this.tipo_doc = tipo_doc;
    }
    
    public AnchorPane getParent() {
        return parent;
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // PropertyValueFactory finds each value by property name on ColumnTableRicercaDAAie815,
        // through a matching xxxProperty() or getXxx() method, so these strings must match those
        // names.
        column_arc.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaDAAie815, String>("column_arc"));
        column_dataoper.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaDAAie815, String>("column_dataoper"));
        column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaDAAie815, String>("column_id"));
        column_numero.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaDAAie815, String>("column_numero"));
        column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaDAAie815, String>("column_progressivo"));
        column_dataoperult.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaDAAie815, String>("data_operazione_cod"));
        column_tipodoc.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaDAAie815, String>("tipo_doc_cod"));
        column_destinatario.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaDAAie815, String>("column_destinatario"));
        
        // Deferred because the dialog needs table.getScene().getWindow(), which is only available
        // once the root is in a scene.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    wd = new WorkIndicatorDialog(table.getScene().getWindow(),  "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> { 
                        if(wd!=null && wd.labelWord!=null && !wd.labelWord.equals("")){
                            FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                        }
                    });
                    wd.exec("123", inputParam -> {
                        
                        try{
                            // Any exception from refreshLista ends up in labelWord, which the end
                            // notification shows as a toast.
                            refreshLista();
                        }catch(Exception ex){
                               wd.labelWord = ex.getMessage();
                        }
                        return 1;
                    });
                } catch (Exception ex) {
                    Logger.getLogger(FinestraRicercaDAAie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        
        // Wrap the ObservableList in a FilteredList (initially display all data).
        filteredData = new FilteredList<>(lista, p -> true);

        // Set the filter Predicate whenever the filter changes.
        editText_arc.textProperty().addListener((observable, oldValue, newValue) -> {
            // Each listener replaces the whole predicate, which calls matchesAll, so all three
            // fields apply at once. Example: ARC filter "it" and number filter "12" keep a row
            // with ARC "IT00" and number "512", but drop one with number "99".
            filteredData.setPredicate(person -> {
                // If filter text is empty, display all rows.
                if (newValue == null || newValue.isEmpty()) {
                    return matchesAll(person);
                }
                
                // Compare the ARC of every row with filter text.
                String lowerCaseFilter = newValue.toLowerCase();
                if (person.getColumn_arc().toLowerCase().contains(lowerCaseFilter)) {
                    return matchesAll(person); // Filter matches ARC.
                } 
                return false; // Does not match.
            });
        });
        
        editText_dataoper.textProperty().addListener((observable, oldValue, newValue) -> {
            filteredData.setPredicate(person -> {
                if (newValue == null || newValue.isEmpty()) {
                    return matchesAll(person);
                }
                String lowerCaseFilter = newValue.toLowerCase();
                if (person.getColumn_dataoper().toLowerCase().contains(lowerCaseFilter)) {
                    return matchesAll(person);
                }
               return false; 
            });
        });
        editText_numero.textProperty().addListener((observable, oldValue, newValue) -> {
            filteredData.setPredicate(person -> {
                if (newValue == null || newValue.isEmpty()) {
                    return matchesAll(person);
                }
                
                String lowerCaseFilter = newValue.toLowerCase();
                if (person.getColumn_numero().toLowerCase().contains(lowerCaseFilter)) {
                    return matchesAll(person); 
                } 
                return false; 
            });
        });
       
        // Wrap the FilteredList in a SortedList. 
	SortedList<ColumnTableRicercaDAAie815> sortedData = new SortedList<>(filteredData);
	// Bind the SortedList comparator to the TableView comparator.
	// 	  Otherwise, sorting the TableView would have no effect.
	sortedData.comparatorProperty().bind(table.comparatorProperty());
	// Add sorted (and filtered) data to the table.
        table.setItems(sortedData);
    }
     @FXML
    private TableColumn<ColumnTableRicercaDAAie815, String> column_dataoperult;

    @FXML
    private TextField editText_dataoper1;
    @FXML
    private TableColumn<ColumnTableRicercaDAAie815, String> column_tipodoc;
    @FXML
    private TableColumn<ColumnTableRicercaDAAie815, String> column_destinatario;
    
    /**
     * Reads the current text of all three fields when the predicate is evaluated and combines them
     * with AND, so a row must pass every non-empty filter.
     */
    private boolean matchesAll(ColumnTableRicercaDAAie815 person) {
        return matchesField(editText_arc.getText(), person.getColumn_arc())
                && matchesField(editText_dataoper.getText(), person.getColumn_dataoper())
                && matchesField(editText_numero.getText(), person.getColumn_numero());
    }

    /**
     * A null or empty filter matches every value; otherwise the value must contain the filter,
     * ignoring case.
     */
    private boolean matchesField(String filter, String value) {
        return filter == null || filter.isEmpty() || value.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * Builds the query for tipo_doc and sends it to the server. It turns each returned row into a
     * table row in the local list nuovi, then posts nuovi to lista on the FX thread. Errors are
     * reported through wd.labelWord instead of being thrown.
     */
    private void refreshLista() throws JSONException {
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        
        // The list backs the table through the filtered and sorted wrappers, so it is changed
        // only on the FX thread.
        final List<ColumnTableRicercaDAAie815> nuovi = new ArrayList<ColumnTableRicercaDAAie815>();
        // Platform.runLater runs tasks in the order they were posted, so this clear always runs
        // before the addAll at the end of the method.
        Platform.runLater(() -> lista.clear());

       String sql = "";
        // Plain query: one row per IE815 record with a non-empty ARC; tipo_oper and tipo_doc are
        // constant literals, and a missing data_operazione becomes ''.
        if(!tipo_doc.equals("ROR")){
            sql = "SELECT id," +
                "numero_localedraftdaa," +
                "IFNULL(data_operazione,'') AS data_operazione," +
                "arc," +
                "progressivo_data AS progressivo," +
                "azienda," +
                "sotto_az," +
                "cod_accisa," +
                "'IE815' AS tipo_oper," +
                "'EAD' AS tipo_doc,"
                + "dest_denominazione \n" +
                "FROM a_testata_ie815 \n" +
                "WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"
                + " AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"
                + " AND cod_accisa='"+FXMLDocumentController.GLOBAL_ICQRF+"'"
                + " AND IFNULL(arc,'')<>'' ";
                
        }else{
            // ROR script: it rebuilds the temporary table tmp_ins from IE815 rows left-joined to
            // IE813 (b) and IE818 (c), keeping rows whose IE818 tipo_doc is not 'ROR', one row per
            // IE815 id. It then returns one row per ARC, taking the MAX of the IE813 date,
            // progressive number and id. When there is no IE813 row, the defaults are id_cod 0,
            // dates '0000-00-00', tipo_doc 'EAD' and progressivo_cod '0', and the recipient name
            // comes from IE815.
            sql = "DROP TEMPORARY TABLE IF EXISTS tmp_ins;\n" +
                "CREATE TEMPORARY TABLE  IF NOT EXISTS tmp_ins(\n" +
                "id BIGINT(20),\n"+
                "id_cod BIGINT(20),\n" +
                " numero_localedraftdaa VARCHAR(22),\n" +
                " data_operazione DATE,\n" +
                "  arc VARCHAR(22),\n" +
                "  progressivo VARCHAR(22),\n" +
                "  azienda VARCHAR(10),\n" +
                "  sotto_az VARCHAR(15),\n" +
                "  cod_accisa VARCHAR(20),\n" +
                "  tipo_oper VARCHAR(20),\n" +
                "data_operazione_cod DATE,\n" +
                "  tipo_doc VARCHAR(20),\n" +
                "  progressivo_cod INT(20),\n" +
                "  tipo_doc_cod VARCHAR(20), \n" +
                "  dest_denominazione VARCHAR(255) \n" +
                ");\n" +
                "INSERT INTO tmp_ins (SELECT a.id,IFNULL(b.id,0) AS id_cod,a.numero_localedraftdaa,IFNULL(a.data_operazione,'0000-00-00') AS data_operazione,\n" +
                "a.arc,a.progressivo_data AS progressivo,a.azienda,a.sotto_az,a.cod_accisa,'IE815' AS tipo_oper,\n" +
                "IFNULL(b.data_operazione,'0000-00-00') AS data_operazione_cod,IFNULL(b.tipo_doc,'EAD') AS tipo_doc,IFNULL(b.progressivo,'0') AS progressivo_cod,IFNULL(c.tipo_doc,'') AS tipo_doc_cod,IF(IFNULL(b.id,0)=0,a.dest_denominazione,b.dest_denominazione) AS dest_denominazione \n" +
                "FROM a_testata_ie815 AS a \n" +
                "LEFT JOIN a_testata_ie813 AS b ON a.id=b.id_ie815 \n" +
                "LEFT JOIN a_testata_ie818 AS c ON a.id=c.id_ie815 \n" +
                "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'" +
                " AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'" +
                " AND a.cod_accisa='"+FXMLDocumentController.GLOBAL_ICQRF+"' " +
                " AND IFNULL(a.arc,'')<>'' " +
                "  AND IFNULL(c.tipo_doc,'')<>'ROR'\n" +
                "GROUP BY a.id);\n" +
                "\n" +
                "SELECT id,numero_localedraftdaa,data_operazione,\n" +
                "arc,progressivo,azienda,sotto_az,cod_accisa,tipo_oper,\n" +
                 "MAX(IFNULL(data_operazione_cod,'0000-00-00'))  AS data_operazione_cod, tipo_doc,MAX(progressivo_cod)  AS progressivo_cod, tipo_doc_cod,MAX(id_cod) AS id_cod,dest_denominazione\n" +
                "FROM tmp_ins\n" +
                "GROUP BY arc\n" +
                "ORDER BY arc DESC";
        }
 
        strSQL.add(sql);
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        // On an error reply the whole reply becomes labelWord, so the end notification shows the
        // server's message and the table stays empty.
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            
            for (int i = 0; i < arrayJson.length(); i++) {
                // The per-row try skips a bad row but keeps reading the rest; labelWord holds only
                // the last failure.
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String id = rec.get("id").toString();
                    String numero =rec.get("numero_localedraftdaa").toString();
                    String progressivo =rec.get("progressivo").toString();
                    String arc =  rec.get("arc").toString();
                    String data_oper = rec.get("data_operazione").toString();
                    String tipo_oper = rec.get("tipo_oper").toString();
                    String dest_denominazione = rec.get("dest_denominazione").toString();
                    String data_operazione_cod = "";
                    String progressivo_cod = "";
                    // From the tipo_doc column: always 'EAD' for the plain query, and the IE813
                    // document type or 'EAD' for the ROR query.
                    String tipo_doc_cod = rec.get("tipo_doc").toString();
                    String id_cod = "";
                    if(!tipo_doc.equals("ROR")){
                        nuovi.add(new ColumnTableRicercaDAAie815(id, arc, numero, data_oper, progressivo, tipo_oper,tipo_doc_cod,dest_denominazione));
                    }else{
                        data_operazione_cod = rec.get("data_operazione_cod").toString();
                        // '0000-00-00' is the IFNULL placeholder; it is turned into "" so that
                        // only real dates go through the year-month-day to day-month-year
                        // conversion.
                        if(data_operazione_cod.equals("0000-00-00")){
                            data_operazione_cod="";
                        }
                        if(data_oper.equals("0000-00-00")){
                            data_oper="";
                        }
                        if(!data_oper.equals("")){
                            data_oper=FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(data_oper);
                        }
                        if(!data_operazione_cod.equals("")){
                            data_operazione_cod=FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(data_operazione_cod);
                        }
                        progressivo_cod = rec.get("progressivo_cod").toString();
                        id_cod = rec.get("id_cod").toString();
                        // Example: progressivo_cod "3" replaces the IE815 progressive number with
                        // "3", while "0" (no IE813) keeps the IE815 value; a non-numeric value
                        // throws, and that row is skipped by the catch.
                        if(Double.parseDouble(progressivo_cod)>0){
                            progressivo=progressivo_cod;
                        }
                        nuovi.add(new ColumnTableRicercaDAAie815(id, arc, numero, data_oper, progressivo, tipo_oper, id_cod, tipo_doc_cod, progressivo_cod, data_operazione_cod,dest_denominazione));
                    }
                }catch(Exception ex){
                    wd.labelWord = "#ERR:"+ex.toString();
                }
            }
        }else{
            wd.labelWord = data_select;
        }
        Platform.runLater(() -> lista.addAll(nuovi));
    }
    
    @FXML
    private void btnClose(MouseEvent event) {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }
    
    String arc = "";
    String numero_localedraft = "";
    String tipo_oper = "";
    /**
     * Defaults to "0" so that a caller reading it before any selection gets the same value the
     * query uses when there is no IE813 record.
     */
    String id_codoper = "0";
    String id = "";

    public String getTipo_oper() {
        return tipo_oper;
    }

    public void setTipo_oper(String tipo_oper) {
        this.tipo_oper = tipo_oper;
    }
    
    @FXML
    private void btnSalva(ActionEvent event) {
        // With no row selected nothing happens and the window stays open.
        ColumnTableRicercaDAAie815 oper = table.getSelectionModel().getSelectedItem();
        if(oper!=null){
            arc = oper.getColumn_arc();
            numero_localedraft = oper.getColumn_numero();
            id = oper.getColumn_id();
            tipo_oper = oper.getColumn_tipooper();
            id_codoper=oper.getId_cod();
            
        Stage stage = (Stage) btn_close.getScene().getWindow();
            stage.close();
        }
        
    }

    public String getId() {
        return id;
    }

    public String getArc() {
        return arc;
    }

    public String getId_codoper() {
        return id_codoper;
    }

    public String getNumero_localedraft() {
        return numero_localedraft;
    }
    
}
