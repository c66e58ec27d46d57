/*
 * Drives a wine traceability screen. The user picks a product, and optionally a lot, through modal
 * search windows, and the matching operations load into the main table. A single click on an
 * operation loads its movements into a detail table, and a double-click on a movement adds it to a
 * selection list that is printed as a report. Every database read is an SQL string sent to a
 * server through FXMLDocumentController.sk1Comm, scoped by the four global company keys, and the
 * JSON rows come back as ColumnTableRintracciabilita items in one of three observable lists. Each
 * load or print runs through the WorkIndicatorDialog held in the shared field wd, and the query
 * methods write their errors into it for the end-of-task alert.
 */
package vin.controller;

import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableRintracciabilita;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.conf.ConfStampaPrevisioniController;

public class StampaRintracciabilitaController implements Initializable {

    @FXML
    JFXTextField editText_prodotto;
    @FXML
    JFXTextField editText_lotto;

    /**
     * Selection table for the report, backed by lista_left; its four columns are the ones whose
     * names end in l.
     */
    @FXML
    private TableView<ColumnTableRintracciabilita> table_lista;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_dataoperl;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_prodottol;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_codoperl;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_idl;

    /**
     * Operations table backed by lista, one row per operation as grouped by setTable; a single
     * click on a row fills the detail table.
     */
    @FXML
    private TableView<ColumnTableRintracciabilita> table;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_id;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_dataoper;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_codoper;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_progressivo;

    /**
     * Detail table backed by lista_dettaglio, one row per movement of the operation last clicked
     * in table; a double-click on a row adds it to the selection.
     */
    @FXML
    private TableView<ColumnTableRintracciabilita> table_dettaglio;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_prodstato;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_prodotto;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_numprotido;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_dataido;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_entecert;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_codlotto;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_pezzi;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_qta;

    @FXML
    private TableColumn<ColumnTableRintracciabilita, String> column_litri;

    
    /**
     * Rows of the operations table; setTable clears it before each refill, and btnResetta empties
     * it.
     */
    ObservableList<ColumnTableRintracciabilita> lista = FXCollections.observableArrayList();
    /**
     * Rows of the detail table; setTable2 refills it, and both row handlers also clear it before
     * reloading so stale movements never stay on screen.
     */
    ObservableList<ColumnTableRintracciabilita> lista_dettaglio = FXCollections.observableArrayList();
    /**
     * Movements chosen for printing. It grows by one row per double-click in the detail table and
     * shrinks only through btnResetta, so a row double-clicked twice appears twice here and its id
     * is repeated in the report filter.
     */
    ObservableList<ColumnTableRintracciabilita> lista_left = FXCollections.observableArrayList();
    JasperReport jasperReport = new JasperReport();
    
    /**
     * Looks up a lot of the product typed in editText_prodotto and reloads the operations
     * restricted to that product and lot.
     */
    @FXML
    void btnRicercaLotto(ActionEvent event) {
        try {
            String prodotto = editText_prodotto.getText();
            // With an empty product field the lot search is not opened, because the search window
            // is seeded with the product code.
            if (!prodotto.equals("")) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchLottoController.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto/Lotto");

                stage.setScene(new Scene((Pane) loader.load()));
                SearchLottoController controller = loader.getController();
                controller.setCodiceTipoVino(prodotto);
                controller.setSearch();

                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                // showAndWait blocks until the modal window closes, so getCodice afterwards
                // returns the lot chosen there; an empty code means nothing was chosen and no
                // reload runs.
                stage.showAndWait();
                String codice = controller.getCodice();

                if (!codice.equals("")) {                        

                    wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                    // Runs when the task ends: an error text left in wd.labelWord by setTable is
                    // copied before wd is cleared and then shown in an alert; wd is set to null on
                    // both paths.
                    wd.addTaskEndNotification(result -> {
                        if (wd.labelWord.contains("#ERR")) {
                            String h = wd.labelWord;                                            
                            wd = null;
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                        }
                        wd = null;
                    });
                    // The callback fills the lot field with the chosen code and loads operations
                    // filtered on both b.cod_tipo_vino and c.cod_lotto.
                    wd.exec("123", inputParam -> {
                        try {                        
                            editText_lotto.setText(codice);
                            // quotes and backslashes in the product and lot codes are escaped for the SQL literals
                            setTable(" AND  b.cod_tipo_vino='" + sqlString(prodotto) + "' AND c.cod_lotto='" + sqlString(codice) + "' ");
                        } catch (Exception ex) {
                            Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        return 1;
                    }); //wd.exec

                }

            }

        } catch (Exception ex) {
            Logger.getLogger(StampaRintracciabilitaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the product search and, once a product is chosen, reloads the operations for that
     * product alone.
     */
    @FXML
    void btnRicercaProdotto(ActionEvent event) throws JSONException {
        
            FXMLLoader loader;
            Stage stage;
            try {

           loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));                 
            stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");

            stage.setScene(new Scene((Pane) loader.load()));

            SearchProdottoController_2 controller = loader.getController();
            // Restricts the search to products whose physical state code, read as an unsigned
            // number, is 2 or 3.
            controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=3 OR CAST(a.sian_cod_stato_fisico AS UNSIGNED)=2) ", "");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codice = controller.getCodice();
            controller.getID();

            // An empty code means the window was closed without a choice, so the current tables
            // are left as they are.
            if (!codice.equals("")) {

                wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        if (wd.labelWord.contains("#ERR")) {
                            String h = wd.labelWord;                                            
                            wd = null;
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                        }
                        wd = null;
                    });
                    wd.exec("123", inputParam -> {
                        try {
                            editText_prodotto.setText(codice);
                            // The lot field is cleared because this reload filters only by
                            // product, so a lot shown from an earlier search would no longer match
                            // the table.
                            editText_lotto.setText("");
                            
                            setTable(" AND  b.cod_tipo_vino='" + sqlString(codice) + "'  ");
                        } catch (Exception ex) {
                            Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        return 1;
                    }); //wd.exec
                

            }

        } catch (IOException ex) {
            Logger.getLogger(StampaRintracciabilitaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Binds every column to its property on ColumnTableRintracciabilita, attaches the three lists
     * to their tables and installs the row click handlers; any exception is logged and the screen
     * stays open without them.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb
    ) {

        try {

            column_id.setCellValueFactory(cellData -> cellData.getValue().getColumn_id());
            column_codlotto.setCellValueFactory(cellData -> cellData.getValue().getColumn_codlotto());
            column_codoper.setCellValueFactory(cellData -> cellData.getValue().getColumn_codoper());
            column_dataido.setCellValueFactory(cellData -> cellData.getValue().getColumn_dataido());
            column_dataoper.setCellValueFactory(cellData -> cellData.getValue().getColumn_dataoper());
            column_entecert.setCellValueFactory(cellData -> cellData.getValue().getColumn_entecert());
            column_litri.setCellValueFactory(cellData -> cellData.getValue().getColumn_litri());
            column_numprotido.setCellValueFactory(cellData -> cellData.getValue().getColumn_numprotido());
            column_pezzi.setCellValueFactory(cellData -> cellData.getValue().getColumn_pezzi());
            column_prodotto.setCellValueFactory(cellData -> cellData.getValue().getColumn_prodotto());
            column_prodstato.setCellValueFactory(cellData -> cellData.getValue().getColumn_prodstato());
            column_qta.setCellValueFactory(cellData -> cellData.getValue().getColumn_qta());
            column_progressivo.setCellValueFactory(cellData -> cellData.getValue().getColumn_progressivo());
            
            
             // The selection table reuses the id, operation code, date and product properties, so
             // a row moved from the detail table shows the same values there.
             column_idl.setCellValueFactory(cellData -> cellData.getValue().getColumn_id());
            column_codoperl.setCellValueFactory(cellData -> cellData.getValue().getColumn_codoper());
           
            column_dataoperl.setCellValueFactory(cellData -> cellData.getValue().getColumn_dataoper());
            
            column_prodottol.setCellValueFactory(cellData -> cellData.getValue().getColumn_prodotto());

            table.setItems(lista);
            table_dettaglio.setItems(lista_dettaglio); 
            table_lista.setItems(lista_left);

            // Each detail row gets a handler that reacts only to double-clicks on non-empty rows.
            table_dettaglio.setRowFactory(tv -> {
                TableRow<ColumnTableRintracciabilita> row = new TableRow<>();
                row.setOnMouseClicked(event -> {
                    if (event.getClickCount() == 2 && (!row.isEmpty())) {
                        try{
                        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        if (wd.labelWord.contains("#ERR")) {
                            String h = wd.labelWord;                                            
                            wd = null;
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                        }
                        wd = null;
                    });
                    wd.exec("123", inputParam -> {
                        try {
                            ColumnTableRintracciabilita rowData = row.getItem();
                            
                            // The row is added to the print selection first, then the detail table
                            // is cleared and the operations table reloads with every operation of
                            // that row's product.
                            lista_left.add(rowData);
                            lista_dettaglio.clear();
                            setTable(" AND b.cod_tipo_vino='" +  sqlString(rowData.getColumn_prodotto().getValue().trim()) + "' ");
                            
                        } catch (Exception ex) {
                            Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        return 1;
                    }); //wd.exec
                        } catch (Exception ex) {
                            Logger.getLogger(StampaRintracciabilitaController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        
                    }
                });
                return row;
            });
            
            // Each operations row gets a handler that reacts to single clicks on non-empty rows
            // and loads that operation's movements.
            table.setRowFactory(tv -> {
                TableRow<ColumnTableRintracciabilita> row = new TableRow<>();
                row.setOnMouseClicked(event -> {
                    if (event.getClickCount() == 1 && (!row.isEmpty())) {
                        try {
                            // The row item is read before the task starts, so the callback uses
                            // the operation that was clicked.
                            ColumnTableRintracciabilita rowData = row.getItem();
                            wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                            wd.addTaskEndNotification(result -> {
                                if (wd.labelWord.contains("#ERR")) {
                                    String h = wd.labelWord;
                                    wd = null;
                                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                                }
                                wd = null;
                            });
                            wd.exec("123", inputParam -> {
                                try {
                                    lista_dettaglio.clear();
                                    // The filter on a.id narrows the inner subquery of setTable2
                                    // to the one clicked operation.
                                    setTable2(" AND a.id='" + sqlString(rowData.getColumn_id().getValue().trim()) + "' ");

                                } catch (Exception ex) {
                                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                return 1;
                            }); //wd.exec;
                        } catch (Exception ex) {
                            Logger.getLogger(StampaRintracciabilitaController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                return row;
            }
            );
           

        } catch (Exception ex) {
            Logger.getLogger(StampaRintracciabilitaController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        
    }

    /**
     * Loads operations into lista. The caller's where fragment is added to an inner subquery that
     * finds the matching operation ids, and the outer query returns one row per operation. Errors
     * are reported through wd.labelWord, so it must run while wd is set, as it is inside each exec
     * callback.
     */
    private void setTable(String where) throws JSONException {
        List<String> strSQL = new ArrayList();
        List<String> tipoSQL = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        strSQL = new ArrayList();
        tipoSQL = new ArrayList();
        lastID = new ArrayList();

        // The lists tipoSQL, strSQL and lastID run in parallel with one entry per statement; here
        // the single select has lastID false.
        lastID.add(false);
        
        lista.clear();    
        
        // The inner subquery joins operations to movements and lots so that where can filter on b
        // or c columns, and GROUP BY a.id keeps each operation id once even when several movements
        // or lots match.
        String str="SELECT l.id,b.litri,DATE_FORMAT(l.data_oper,'%d-%m-%Y') as data_oper,b.prod_stato,l.invio_sian_id AS progressivo,d.sian_cod_oper AS cod_oper,b.cod_tipo_vino,b.qta,b.ente_cert,b.num_prot_ido,b.data_ido,c.cod_lotto,c.qta AS pezzi FROM ( SELECT a.id FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON a.id=b.id_oper  LEFT JOIN c_movimenti_lotti AS c ON b.id=c.id_mov WHERE  a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
        if(!where.equals("")){
            str+=where;
        }
        // The outer query rejoins the full operation data, drops operations with cod_oper
        // AZZERAMENTO or tipo_oper C, groups by l.id for one row per operation and sorts by date,
        // then by invio_sian_id.
        str+="GROUP BY a.id ) AS a LEFT JOIN c_operazioni AS l ON a.id=l.id LEFT JOIN c_movimenti AS b ON l.id=b.id_oper LEFT JOIN c_movimenti_lotti AS c ON b.id=c.id_mov LEFT JOIN gen_t_oper_sian AS d ON l.cod_oper=d.tipo_oper WHERE l.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND l.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND l.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND l.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' and l.cod_oper<>'AZZERAMENTO' and l.tipo_oper<>'C' GROUP BY l.id ORDER BY l.data_oper , l.invio_sian_id ";                           
        strSQL.add(str);
        tipoSQL.add("select");
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        // The request is the text dbInteraction#@ followed by the JSON payload; the reply is
        // either JSON rows or a text containing #ERR:.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // On failure no rows are added, and since lista was cleared above the table is left empty
        // while the alert shows the server text.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            List<ColumnTableRintracciabilita> dataList =new  ArrayList();
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);

                // Only id, date, progressivo and operation code are read, because the operations
                // table shows only those columns.
                String id=rec.get("id").toString();
                String data_oper = rec.get("data_oper").toString();
                String progressivo = rec.get("progressivo").toString();
                String cod_oper = rec.get("cod_oper").toString();
                
                // Constructor positions: id, date, operation code, then ten detail fields left
                // empty, then progressivo last.
                lista.add(new ColumnTableRintracciabilita(id, data_oper, cod_oper,"","", "", "","", "","", "","", progressivo));
            }
            
        } else {
            wd.labelWord = "#ERR:" + data_select;
        }

    }
  /**
   * Loads movements of the operations matched by where into lista_dettaglio. It uses the same
   * inner subquery as setTable, but the outer query groups by b.id for one row per movement and
   * keeps AZZERAMENTO and tipo C operations.
   */
  private void setTable2(String where) throws JSONException {
        List<String> strSQL = new ArrayList();
        List<String> tipoSQL = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        strSQL = new ArrayList();
        tipoSQL = new ArrayList();
        lastID = new ArrayList();

        lastID.add(false);
        
        
        // Cleared here as well as by the callers, so each load starts from an empty detail table.
        lista_dettaglio.clear();    
         String str="SELECT l.id,b.litri,DATE_FORMAT(l.data_oper,'%d-%m-%Y') as data_oper,b.prod_stato,l.invio_sian_id AS progressivo,d.sian_cod_oper AS cod_oper,b.cod_tipo_vino,b.qta,b.ente_cert,b.num_prot_ido,b.data_ido,c.cod_lotto,c.qta AS pezzi FROM ( SELECT a.id FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON a.id=b.id_oper  LEFT JOIN c_movimenti_lotti AS c ON b.id=c.id_mov WHERE  a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
        if(!where.equals("")){
            str+=where;
        }
        str+="GROUP BY a.id ) AS a LEFT JOIN c_operazioni AS l ON a.id=l.id LEFT JOIN c_movimenti AS b ON l.id=b.id_oper LEFT JOIN c_movimenti_lotti AS c ON b.id=c.id_mov LEFT JOIN gen_t_oper_sian AS d ON l.cod_oper=d.tipo_oper WHERE l.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND l.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND l.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND l.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY b.id ORDER BY l.data_oper , l.invio_sian_id ";  
        strSQL.add(str);
        tipoSQL.add("select");
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            List<ColumnTableRintracciabilita> dataList =new  ArrayList();
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
               
                // Any occurrence of the text null is removed from the text fields, and qta and
                // litri go through getDouble, so a quantity of 12 shows as 12.0. Progressivo is
                // passed empty because the detail table has no such column.
                lista_dettaglio.add(new ColumnTableRintracciabilita(rec.get("id").toString(), rec.getString("data_oper"),rec.getString("cod_oper"),rec.getString("prod_stato"), rec.getString("cod_tipo_vino"), rec.getString("num_prot_ido").replace("null", ""), rec.getString("data_ido").replace("null", ""), rec.getString("ente_cert").replace("null", ""),rec.getString("cod_lotto").replace("null", ""),rec.getDouble("qta") + "", rec.getDouble("litri") + "", rec.get("pezzi").toString().replace("null", ""),""));                       
            }
            
        } else {
            wd.labelWord = "#ERR:" + data_select;
        }

    }
  
   /**
    * Prints the selected movements. It collects the operation ids of lista_left, builds the report
    * query from them and sends it with the company keys as named parameters to the report service.
    * The server answers with a file name, which is then downloaded.
    */
   private void gostampa() throws JSONException, IOException {
        List<String> key = new ArrayList(); 
        List<Object> value = new ArrayList();    
        int tipoStampa = 2;
        String nomeFileJRXML = "";
        
        List<String>keys=new ArrayList();
        // Ids are taken in selection order, repeats included.
        for(int i=0;i< lista_left.size();i++){
            keys.add(String.valueOf(lista_left.get(i).getColumn_id().getValue()) );
        }
        String strWHERE=selectReportMovimenti(keys);
        
        // Keys and values are matched by position, so QUERY pairs with the built SQL and the four
        // company keys follow in the same order in both lists.
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        key.add("COD_COMMITTENTE");

        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
        value.add(FXMLDocumentController.GLOBAL_CODCOMM);

        
            nomeFileJRXML = "movimenti_rintracciabilita.jrxml"; //nome del file jasper per generare la stampa
       
        // JSONjr packs the template name, the parameters and print type 2 into the text sent with
        // the JasperReport#@ prefix.
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");            
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
            
    }
// builds the report query restricted to the given operation ids
private String selectReportMovimenti(List<String>ids){ 
        
        String ret="";
        // The inner query returns one row per movement: lot codes are joined with the separator |,
        // num_doc reads series/number only when the number is not zero, and a data_ido of
        // 0000-00-00 becomes NULL.
        ret="SELECT invio_sian_id,data_oper, cod_oper, sigla, num_doc, cod_tipo_vino, annata, num_prot_ido, ente_cert, data_ido, confez, lotti, qta,serie,fascette_da,fascette_a,fascette_tot,cod_mx,cod_clifor,descr_prodotto,descr_clifor FROM ( SELECT  a.invio_sian_id,a.mx_doc_clifor AS cod_clifor,IF(k.pers_fisica='N',IFNULL(k.rag_soc,''),CONCAT(IFNULL(k.nome,''),' ',IFNULL(k.cognome,''))) AS descr_clifor,IFNULL(m.serie,'') AS serie,IFNULL(m.n_etic_mov_da,'') AS fascette_da,IFNULL(m.n_etic_mov_a,'') AS fascette_a,IFNULL(m.qta_mov,'') AS fascette_tot,@idmov := b.id AS id_movimento, a.data_oper AS data_oper, d.sian_cod_oper AS cod_oper, a.azienda AS azienda, a.sotto_az AS sotto_az, a.icqrf AS icqrf, a.cod_committente AS cod_committente, a.data_oper AS data_doc_mx, a.tipo_oper, a.mx_doc_sigla AS sigla, "
                + "IF(a.mx_doc_num <> 0, CONCAT(CAST(a.mx_doc_ser AS CHAR(50)), '/', CAST(a.mx_doc_num AS CHAR(50))), '') AS num_doc, "
                + "b.cod_tipo_vino AS cod_tipo_vino, c.descrizione AS descr_prodotto, c.sian_annata AS annata, "
                + "if(b.data_ido = '0000-00-00', NULL, b.data_ido) AS data_ido, b.num_prot_ido AS num_prot_ido, b.ente_cert AS ente_cert,b.confez AS confez, "
                + "IFNULL(GROUP_CONCAT(CAST(j.cod_lotto AS CHAR) SEPARATOR '|')  ,'') AS lotti, b.volume AS volume_nominale, "
                + "b.qta AS qta,"
                + "b.cod_prod_mx AS cod_mx FROM c_operazioni AS a "
                + "LEFT JOIN c_movimenti AS b "
                + "ON a.id = b.id_oper "
                + "LEFT JOIN gen_tipo_vino_ana AS c "
                + "ON b.cod_tipo_vino = c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente "
                + "LEFT JOIN gen_t_oper_sian AS d "
                + "ON a.cod_oper = d.tipo_oper "
                + "LEFT JOIN c_movimenti_etic AS m "
                + "ON b.id=m.id_mov "
                + "LEFT JOIN gen_ana_clifor AS k "
                + "ON a.mx_doc_clifor=k.codice  AND a.azienda=k.azienda AND a.sotto_az=k.sotto_az "
                + "LEFT JOIN c_movimenti_lotti AS j "
                + "ON b.id=j.id_mov "
                + "WHERE !ISNULL(b.id) "
                + "AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + "AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'  "
                + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' "
                + "AND a.cod_oper<>'AZZERAMENTO' ";
        
        // The first id opens the parenthesis and the last one closes it together with the
        // subquery. For ids 5 and 9 this appends AND (a.id='5'  OR a.id='9' ) group by b.id ) AS
        // a; with a single id both branches run in the same pass.
        for(int i=0;i<ids.size();i++){
            
            if(i==0){
                ret+=" AND (a.id='"+sqlString(ids.get(i))+"' ";
            }else{
                ret+=" OR a.id='"+sqlString(ids.get(i))+"' ";
            }
            if (i==ids.size()-1){
                ret+=") group by b.id ) AS a ";
            }
            
        }
        // Rows are sorted by operation date, then by invio_sian_id, which the outer select exposes
        // under those names.
        ret+=" ORDER BY data_oper,invio_sian_id  ";
                

        return ret;
    }

    /**
     * Runs gostampa under a progress dialog; an error from gostampa is only logged, so the alert
     * appears only if wd.labelWord carries #ERR.
     */
    @FXML
    void btnStampa(ActionEvent event) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;                                            
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            }
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try {
            gostampa();
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        }); //wd.exec
        
        
    }

    @FXML
    void btnResetta(ActionEvent event){
        lista_left.clear();
        editText_lotto.setText("");
        editText_prodotto.setText("");
        lista.clear();     
        lista_dettaglio.clear();
        
    }

    /**
     * Dialog of the task in progress, shared by every action. Each action replaces it, the query
     * methods write errors into its labelWord, and the end notification sets it back to null.
     */
    WorkIndicatorDialog wd=null;

    /**
     * Null becomes an empty string, each backslash is doubled and each single quote is doubled, so
     * a'b\c becomes a''b\\c inside the quoted SQL literal.
     */
    private static String sqlString(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("'", "''");
    }

   

}
