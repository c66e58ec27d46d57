/*
 * A JavaFX window controller for picking stock operations to import. It queries a remote database
 * for AQ or CA operations whose product category is 01, 02 or 03, filtered by date range, colour
 * and product code. It shows the rows in a table with a per-row send flag, which can be set by
 * checkbox, by double-click or by the select-all and deselect-all buttons. The search runs inside
 * a WorkIndicatorDialog task, and its rows reach the table through Platform.runLater. Import
 * collects the ids of flagged rows into ids and closes the window, so ids holds the selection once
 * the window is gone.
 */
package evviren.controller;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableRicercaVinif;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoPool;

/**
 * Backs the FXML view and keeps the table rows and the chosen ids as shared state between the
 * button handlers.
 */
public class VinificazioneAutomaticaFinestraController implements Initializable{
    @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private TableView<ColumnTableRicercaVinif> table;
    @FXML
    private TableColumn<ColumnTableRicercaVinif,Boolean> column_invio;
    @FXML
    private TableColumn<ColumnTableRicercaVinif,String> column_codoper;
    @FXML
    private TableColumn<ColumnTableRicercaVinif,String> column_dataoper;
    @FXML
    private TableColumn<ColumnTableRicercaVinif,String> column_sigla;
    @FXML
    private TableColumn<ColumnTableRicercaVinif,String> column_serie;
    @FXML
    private TableColumn<ColumnTableRicercaVinif,String> column_numero;
    @FXML
    private TableColumn<ColumnTableRicercaVinif,String> column_prodotto;
    @FXML
    private TableColumn<ColumnTableRicercaVinif,String> column_qta;
    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    
    /**
     * Created afresh on each search and also read by that search's end notification, which uses
     * labelWord to report any error.
     */
    WorkIndicatorDialog wd=null;
    
    /**
     * Holds the table rows, bound in initialize, so adding or clearing here updates the view
     * directly.
     */
    ObservableList<ColumnTableRicercaVinif> lista = FXCollections.observableArrayList();
    /**
     * Colour choices for the combo box; each entry's code is what the query compares with
     * sian_colore.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_colore = FXCollections.observableArrayList();
    @FXML
    private JFXTextField editText_prodotto;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_colore;
     
  
    /**
     * Filled only by btnImportOperazioni and emptied at the start of each import, so it holds just
     * the last import's selection.
     */
    List<String> ids=new ArrayList<>();
    
    /**
     * Returns the root pane injected from FXML.
     */
    public AnchorPane getParent() {
        return parent;
    }

	@Override
	public void initialize(URL url, ResourceBundle rb) {
         // Each string must match a property on ColumnTableRicercaVinif; a mismatch leaves that
         // column blank and raises no error.
         column_codoper.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaVinif,String>("column_codoper"));
         column_dataoper.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaVinif,String>("column_data"));
         column_invio.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaVinif,Boolean>("column_invio"));
         column_numero.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaVinif,String>("column_numero"));
         column_prodotto.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaVinif,String>("column_prodotto"));
         column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaVinif,String>("column_qta"));
         column_serie.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaVinif,String>("column_serie"));
         column_sigla.setCellValueFactory(new PropertyValueFactory<ColumnTableRicercaVinif,String>("column_sigla"));

         table.setItems(lista);
         
         // Every cell in the send column is an EditingCellBoolean, so the flag can be edited in
         // place.
         Callback<TableColumn<ColumnTableRicercaVinif, Boolean>,
                TableCell<ColumnTableRicercaVinif, Boolean>> invioflag = (TableColumn<ColumnTableRicercaVinif, Boolean> p) -> new EditingCellBoolean();
          column_invio.setCellFactory(invioflag);

        // Writes the committed checkbox value back into the row object at the edited row index, so
        // the select-all and import loops see it.
        column_invio.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableRicercaVinif, Boolean>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTableRicercaVinif, Boolean> t) {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        .setColumn_invio(t.getNewValue());
                    }
                }
        );
        //EVENTO RIGA TABELLA DOPPIOCLICK
        table.setRowFactory(tableView -> {
            TableRow<ColumnTableRicercaVinif> row = new TableRow();
            // Only a double-click on a non-empty row acts, which keeps clicks on filler rows below
            // the data from failing on a null item.
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    ColumnTableRicercaVinif rowData = row.getItem();
                    // Toggles the flag, for example false becomes true and true becomes false.
                    if(rowData.getColumn_invio()==false){
                        rowData.setColumn_invio(true);
                    }else{
                        rowData.setColumn_invio(false);
                    }
                    // Redraws the cells so the checkbox shows the flag that was just changed on
                    // the row object.
                    table.refresh();
                }
            });
            return row;
        });
        // The blank first entry has an empty code, and an empty code adds no colour filter to the
        // search.
        lista_colore.add(new CodiceDescrizioneComboBox("",""));
        lista_colore.add(new CodiceDescrizioneComboBox("1","Bianco"));
        lista_colore.add(new CodiceDescrizioneComboBox("2","Rosso"));        
        lista_colore.add(new CodiceDescrizioneComboBox("3","Rosato"));
        cmbx_colore.setItems(lista_colore);
        
     // Starts with the blank entry, so a search with no colour chosen is not filtered by colour.
     cmbx_colore.getSelectionModel().selectFirst();
        
    }
    
  
    @FXML
    private void btncercaOperazioni(ActionEvent event) throws JSONException {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        // After the task ends, a non-empty labelWord holds an exception message and is shown as an
        // error toast; the table is refreshed either way.
        wd.addTaskEndNotification(result -> {
            if(wd!=null){
                if(wd.labelWord!=null && !wd.labelWord.equals("")){
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
                table.refresh();
            }
        });
        // Everything in this lambda that touches lista goes through Platform.runLater, so list
        // changes happen on the JavaFX application thread.
        wd.exec("123", inputParam -> {
                try {
                    String dadata="";
                    String adata="";

                    LocalDate dtp_ddadata = dtp_dadata.getValue();
                    LocalDate dtp_aadata = dtp_adata.getValue();
                    String prodotto= editText_prodotto.getText().trim();
                    String colore="";

                    // A null selection leaves colore empty, so no colour condition is added.
                    CodiceDescrizioneComboBox codv = cmbx_colore.getSelectionModel().getSelectedItem();
                    if (codv!=null){
                        colore=codv.getCodice();
                    }


                    // LocalDate.toString gives ISO form, for example 2023-04-01, which the query
                    // compares with data_oper as text.
                    if(dtp_ddadata!=null){
                        dadata=dtp_ddadata.toString();

                    }
                    if(dtp_aadata!=null){
                        adata=dtp_aadata.toString();
                    }

                    // These lists run in parallel, and index 0 of each describes the single
                    // statement sent here.
                    List<String> tipoSQL=new ArrayList<>();
                    List<String> strSQL=new ArrayList<>();
                    List<Integer> lenghtBidimensionalArray=new ArrayList<>();
                    List<Boolean> lastID=new ArrayList<>();
                    String data_select="";

                      String sql;

                          lastID.add(false);
                        
                      // Clearing is queued before any row additions from this search, so old
                      // results are removed before new ones appear.
                      Platform.runLater(lista::clear);

                          // Fixed filters come from the global company, sub-company, ICQRF and
                          // committente values, with AQ or CA operations and product categories 01
                          // to 03. The optional filters are appended below.
                          sql="SELECT a.id,a.cod_oper,a.data_oper,a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num,a.mx_doc_data,b.cod_tipo_vino,b.num_prot_ido,b.data_ido,b.qta,sian_cat_prodotto \n"
                                + "FROM c_operazioni AS a \n"
                                + "LEFT JOIN c_movimenti AS b ON a.id=b.id_oper \n"
                                  +"LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino=c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente\n"
                                + "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA +"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND (a.cod_oper='AQ' OR a.cod_oper='CA')   AND (c.sian_cat_prodotto='01' OR c.sian_cat_prodotto='02' OR c.sian_cat_prodotto='03')\n"
                                + " AND a.data_oper>='"+dadata+"' \n";
                    // An empty end date leaves the range open at the top.
                    if(!adata.equals("")){
                        sql+=" AND a.data_oper<='"+adata+"'\n";
                    }
                    if(!colore.equals("")){
                        sql+=" AND c.sian_colore='"+colore+"'\n";
                    }
                    if(!prodotto.equals("")){
                        // escape del testo digitato prima di inserirlo nella query
                        sql+=" AND c.codice='"+prodotto.replace("\\", "\\\\").replace("'", "''")+"'\n";
                    }



                    // The SQL text and its type "select" must share an index in their lists.
                    strSQL.add(sql);
                    tipoSQL.add("select");


                    lenghtBidimensionalArray.add(0);

                    // Packs the statement lists into the JSON request string for the database
                    // call.
                    String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID, lenghtBidimensionalArray);
                    // Sends the request to the configured server, prefixed with the dbInteraction
                    // command, and returns the raw reply text.
                    data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                    // A reply containing #ERR: adds no rows and leaves labelWord untouched, so no
                    // toast is shown for it.
                    if(!data_select.contains("#ERR:")){
                        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        // Each record becomes one row with its send flag off; the id is kept so
                        // the import can collect it.
                        for (int i = 0; i < arrayJson.length(); i++) {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String id = rec.get("id").toString();
                            String codoper = rec.get("cod_oper").toString();
                            String data = rec.get("data_oper").toString();
                            String sigla = rec.get("mx_doc_sigla").toString();
                            String serie= rec.get("mx_doc_ser").toString();
                            String numero= rec.get("mx_doc_num").toString();
                            String docdata= rec.get("mx_doc_data").toString();
                            String  prodottoCodice= rec.get("cod_tipo_vino").toString();
                            String  data_ido= rec.get("data_ido").toString();
                            String  lotto= rec.get("num_prot_ido").toString();
                            String  qta= rec.get("qta").toString();
                            String  cod_doc= rec.get("sian_cat_prodotto").toString();
                            // The locals are effectively final copies, which the lambda needs in
                            // order to capture them for the later runLater call.
                            Platform.runLater(() -> lista.add(new ColumnTableRicercaVinif(sigla,serie,numero,data,prodottoCodice,qta,false,"CASD",id)));  
                                
                       }
                        
                    }
                }catch(Exception ex){
                   // Storing the message lets the end notification show it after the task
                   // finishes.
                   wd.labelWord=ex.getMessage();
                }
            return 1;
        });
    }
    
    
    @FXML
    private void btnDeselezionaTutto(ActionEvent event) {
       for(int i=0;i<lista.size();i++){
            lista.get(i).setColumn_invio(false);
        }
        table.refresh();        
    }
    
    @FXML
    private void btnSelezionaTutto(ActionEvent event) {
        for(int i=0;i<lista.size();i++){
            lista.get(i).setColumn_invio(true);
        }
        table.refresh();
    }

    /**
     * Returns the live list, not a copy, so later imports change what a holder of it sees.
     */
    public List<String> getIds() {
        return ids;
    }

    @FXML
    private void btnImportOperazioni(ActionEvent event) {
        ids.clear();
        for(int i=0;i<lista.size();i++){
            if(lista.get(i).getColumn_invio()){
                ids.add(lista.get(i).getColumn_id());
            }
        }    
        Stage stage = (Stage) table.getScene().getWindow();
        stage.close();
    }
    
    @FXML
    private void btnClose(MouseEvent event) {
        Stage stage = (Stage) table.getScene().getWindow();
        stage.close();
    }

    @FXML
    private void btnCercaProdotto(ActionEvent event) {
       
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoPool.fxml"));
            Stage stage=new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene(loader.load()));
            
            SearchProdottoPool controller = 
                loader.<SearchProdottoPool>getController();
            // Passes an extra condition that limits the search to category 1 products.
            controller.setSearch("", " AND  (CAST(sian_cat_prodotto AS UNSIGNED)=1) ", "");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            // Blocks until the search window closes, so the code is read only after the user has
            // chosen.
            stage.showAndWait();
            // Whatever getCodice returns replaces the field text, including when nothing was
            // picked.
            editText_prodotto.setText(controller.getCodice());

        } catch (IOException ex) {
            Logger.getLogger(VinificazioneAutomaticaFinestraController.class.getName()).log(Level.SEVERE, null, ex);
        }
   
        
    }
}
