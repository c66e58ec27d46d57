/*
 * Edits the detail rows of one import document. setLista loads the stored rows for a header id
 * from the server into lista_table, which backs the table. The user edits quantity, lot, protocol
 * number, certifying body and date in place, duplicates rows, or picks a tank from a search
 * window. Saving sends one request that first deletes the stored rows for that header id and then
 * inserts one row per table entry, closing the window only if the reply has no #ERR: marker.
 * initialize runs when the FXML loads, so callers must call setLista afterwards to fill the table.
 */
package vin.controller;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableProdottiDettaglioImport;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellStringQta;

/**
 * Controller bound by FXML; the columns below show data only once initialize sets their cell value
 * factories.
 */
public class FinestraProdottiImport implements Initializable {
    
    @FXML
    private TableView<ColumnTableProdottiDettaglioImport> table;
    
    @FXML
    private TableColumn<ColumnTableProdottiDettaglioImport, String> column_id;    
    
    @FXML
    private TableColumn<ColumnTableProdottiDettaglioImport,String> column_prodotto;
    
    @FXML
    private TableColumn<ColumnTableProdottiDettaglioImport,String> column_descr;
    
    @FXML
    private TableColumn<ColumnTableProdottiDettaglioImport,String> column_lotto;
    
    @FXML
    private TableColumn<ColumnTableProdottiDettaglioImport,String> column_vasca;
    
    @FXML
    private TableColumn<ColumnTableProdottiDettaglioImport,String> column_nrprotocollo;
    
    @FXML
    private TableColumn<ColumnTableProdottiDettaglioImport, CodiceDescrizione> column_entecertificatore;
    
    @FXML
    private TableColumn<ColumnTableProdottiDettaglioImport, Date> column_dataido;  
    
    /**
     * initialize binds this column to column_qtaeffettiva, so it shows and edits the effective
     * quantity rather than the column_qta value.
     */
    @FXML
    private TableColumn<ColumnTableProdottiDettaglioImport,String> column_qta;
    
    /**
     * Choices for the certifying-body combo cells, filled in initialize and passed to every
     * ComboBoxCell built for that column.
     */
    public ObservableList<CodiceDescrizione> lista_entecertificatore = FXCollections.observableArrayList();
    
    /**
     * Rebuilds the combo list from the server with a single select on ente_certificatore for the
     * current company and sub-company, sent with the dbInteraction#@ prefix; records are added in
     * reply order after a blank entry.
     */
    private void riempiComboBoxEnteCertificatore() throws JSONException{

        lista_entecertificatore.clear();
        // The blank first entry lets a cell show no certifying body, and it stays in the list even
        // when the request fails.
        lista_entecertificatore.add(new CodiceDescrizione("",""));
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);

        tipoSQL.add("select");
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='"+ FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+ FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ");

        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // Any reply containing #ERR: is treated as failure and shown verbatim in an alert;
        // otherwise the reply is parsed as a JSON array of records.
        if (!data_select.contains("#ERR:") ){

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    
                    // The numeric id is turned into text so it fits CodiceDescrizione; for
                    // example, id 7 becomes the code "7".
                    lista_entecertificatore.add(new CodiceDescrizione(rec.getInt("id")+"",rec.getString("descrizione")));


                }catch (JSONException ex) {

                    // Stops at the first bad record, so entries already added stay in the list and
                    // later records are dropped.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }

            }


        }else{
            
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                
        }
    }
    
    
    @FXML
    void btnAnnulla(ActionEvent event) {
        // Closes the window without saving; edits exist only in lista_table.
        Stage stage = (Stage) table.getScene().getWindow();
        stage.close();
    }
    
    @FXML
    void btnDuplica(ActionEvent event) {
        
        // Appends a copy of the selected row at the end with the same header id and every field,
        // so a later save writes it as another stored row; nothing happens when no row is
        // selected.
        ColumnTableProdottiDettaglioImport obj = table.getSelectionModel().getSelectedItem();
        if(obj!=null){
            
            lista_table.add(new ColumnTableProdottiDettaglioImport(obj.getColumn_id(),
            obj.getColumn_prodotto(),
            obj.getColumn_descrizione(),
            obj.getColumn_lotto(),
            obj.getColumn_vasca(),
            obj.getColumn_nrprotocollo(),
            obj.getColumn_entecert(),
            obj.getColumn_dataido(),
            obj.getColumn_qta(),
            obj.getColumn_qtalotto(),
            obj.getColumn_qtaeffettiva(),
            obj.getColumn_prz()
            ));
        
        }
        
    }

    
    
    @FXML
    void btnVasca(ActionEvent event) throws JSONException, IOException {

        // Opens the tank search as an application-modal dialog and blocks in showAndWait until it
        // closes, then reads the chosen values from its controller.
        ColumnTableProdottiDettaglioImport obj = table.getSelectionModel().getSelectedItem();
        if(obj!=null){

            FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca.fxml"));
            Stage stage2 = new Stage();
            stage2.setMaximized(false);
            stage2.setTitle("Vasca");
            stage2.setScene(new Scene((Pane) loader2.load()));
            SearchVasca controller2 = loader2.getController();
            controller2.setSearch(" GROUP BY codice_vaso ", "");
            stage2.initModality(Modality.APPLICATION_MODAL);
            stage2.setResizable(false);
            stage2.showAndWait();

            String cod_art = controller2.getCodice();
            String descr_art = controller2.getDescrizione();
            double qta = controller2.getCapacita();
            double residuo = controller2.getResiduo();
            double giacenza = controller2.getGiacenza();
            int id_vasca =controller2.getID();
            // Writes the chosen tank id as text into the row at the focused index; the cell reads
            // it from the row, so refresh is needed to redraw it.
            lista_table.get(table.getSelectionModel().getFocusedIndex()).setColumn_vasca(String.valueOf(id_vasca));
            table.refresh();
        }

    }
    
    /**
     * Saves by replacement: one delete for the header id followed by one insert per table row, all
     * packed into a single server request.
     */
    @FXML
    void btnSalva(ActionEvent event) throws JSONException {
        
        // The header id comes from the rows; after the loop it holds the id of the last row, and
        // it stays empty when the table has no rows.
        String id ="";
        int iterator = 0;
        for(int i = 0;i<lista_table.size();i++){

            id = lista_table.get(i).getColumn_id();

        }

        // Index 0 of each list and of the two arrays belongs to the delete statement; the entries
        // appended for each table row follow it.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        //numero righe da inserire
        int val  = 1+lista_table.size();
        // One array row per statement: row 0 for the delete and one per table row. For example, 3
        // table rows give 4 rows of 35 slots, and each insert row is later replaced by an array
        // sized from the helper's lists.
        tipo_ins = new String[val][35];
        valore = new String[val][35];

        // The table name is doccorpoimport followed by the lower-cased user name, the same table
        // setLista reads. The delete removes every stored row for this header, company,
        // sub-company, ICQRF and client code before the inserts run.
        String str = "DELETE FROM doccorpoimport"+FXMLDocumentController.GLOBAL_UTENTE.toLowerCase()+" WHERE azienda='"+ FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+ FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='"+ FXMLDocumentController.GLOBAL_ICQRF +"' AND cod_committente='"+ FXMLDocumentController.GLOBAL_CODCOMM +"' AND id_testata='"+ id +"'";
        strSQL.add(str);
        tipoSQL.add("delete");
        lastID.add(false);

        // The delete has no bound values, so its array row holds one empty slot and its length
        // entry is 0.
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        lenghtBidimensionalArray.add(0);
        iterator++;

        for(int i = 0;i<lista_table.size();i++){

            // The certifying body is saved by its description, not its code, and as empty text
            // when none is chosen; setLista looks the code up again from that description.
            CodiceDescrizione er = lista_table.get(i).getColumn_entecert();
            String ente = "";
            if(er!=null){
                
                ente = er.getDescrizione();
            }
            Date dt = lista_table.get(i).getColumn_dataido();
            String data = "";
            if(dt!=null){
                
                // Dates are sent to the server as yyyy-MM-dd; a row without a date sends empty
                // text.
                String pattern = "yyyy-MM-dd";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                data = simpleDateFormat.format(dt);
                
            }
            String qtaeff = lista_table.get(i).getColumn_qtaeffettiva();
            String qtalotto = lista_table.get(i).getColumn_qtalotto();
            String qta = lista_table.get(i).getColumn_qta();

            // Builds the insert for one row through the shared SQL helper. Right after the call,
            // the statements, types, lengths, lastID flags and values found in its public lists
            // are appended to this request.
            FXMLDocumentController.sqlUtil.insert_doccorpoimport(FXMLDocumentController.GLOBAL_UTENTE.toLowerCase(), FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, lista_table.get(i).getColumn_prodotto(), lista_table.get(i).getColumn_lotto(), qta,  qtalotto,  qtaeff,  lista_table.get(i).getColumn_prz(), lista_table.get(i).getColumn_vasca(), lista_table.get(i).getColumn_nrprotocollo(), ente, data,id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            // The helper's type and value lists become this statement's rows in the two arrays,
            // replacing the 35-slot rows allocated above.
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

        }

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,tipo_ins,valore,lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // On success, shows a toast and closes the window; on an #ERR: reply, shows the message
        // and leaves the window open with the edits intact.
        if (!data_select.contains("#ERR:") ){
            
                FXMLDocumentController.toast.startToast("Salvataggio avvenuto ocn successo", "SUCCESSO", "SUCCESSO");
                Stage stage = (Stage) table.getScene().getWindow();
                stage.close();
            
        }else{
            
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                
        }
        
        
    }
    
    
    /**
     * Backing list of the table. setLista, the edit handlers, Duplica and Vasca change it, and
     * Salva reads it to build the inserts.
     */
    private ObservableList<ColumnTableProdottiDettaglioImport> lista_table = FXCollections.observableArrayList();

    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
         
        try{

            
            // PropertyValueFactory looks values up by property name on
            // ColumnTableProdottiDettaglioImport, so these strings must match its getters.
            column_id.setCellValueFactory(new PropertyValueFactory("column_id")); 
            column_dataido.setCellValueFactory(new PropertyValueFactory("column_dataido")); 
            column_descr.setCellValueFactory(new PropertyValueFactory("column_descrizione")); 
            column_lotto.setCellValueFactory(new PropertyValueFactory("column_lotto")); 
            column_vasca.setCellValueFactory(new PropertyValueFactory("column_vasca")); 
            column_entecertificatore.setCellValueFactory(new PropertyValueFactory("column_entecert")); 
            column_nrprotocollo.setCellValueFactory(new PropertyValueFactory("column_nrprotocollo")); 
            column_prodotto.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_qta.setCellValueFactory(new PropertyValueFactory("column_qtaeffettiva"));

            table.setItems(lista_table);
            // Loads the combo choices before the factories are set. If this throws JSONException,
            // the rest of the block, including the row and cell factories, is skipped and the
            // error is only logged.
            riempiComboBoxEnteCertificatore();



            // Rows whose product description is empty are shown grey; the description comes from
            // the lookup join in setLista.
            table.setRowFactory((TableView<ColumnTableProdottiDettaglioImport> param) -> {

                TableRow<ColumnTableProdottiDettaglioImport> row = new TableRow<ColumnTableProdottiDettaglioImport>() {
                    @Override
                    protected void updateItem(ColumnTableProdottiDettaglioImport item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null) {
                            String str = item.getColumn_descrizione();
                            // Table rows are reused while scrolling, so every branch sets the
                            // style to keep a recycled row from keeping an old colour.
                            if((str.equals(""))){
                                
                                setStyle("-fx-background-color: #E6E6E6;");
                            }else{
                                setStyle("");
                            }
                        }else{
                            setStyle("");
                        }
                    }
                };

                return row;
            }
            );

            ////////////qta

                Callback<TableColumn<ColumnTableProdottiDettaglioImport, String>, TableCell<ColumnTableProdottiDettaglioImport, String>> doubl = new Callback<TableColumn<ColumnTableProdottiDettaglioImport, String>, TableCell<ColumnTableProdottiDettaglioImport, String>>() {

                    @Override
                    public TableCell call(TableColumn p) {
                        // Each call builds a new EditingCellStringQta; the same factory is also
                        // set on the lot and protocol number columns below.
                        return new EditingCellStringQta();
                    }
                };
                column_qta.setCellFactory(doubl);

                column_qta.setOnEditCommit(
                        new EventHandler<TableColumn.CellEditEvent<ColumnTableProdottiDettaglioImport, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTableProdottiDettaglioImport, String> t) {

                        // Writes the committed text back to the item at the edited row index as
                        // its effective quantity; String.valueOf turns a null value into the text
                        // null.
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaeffettiva(String.valueOf(t.getNewValue()));

                    }
                }
                );

            ////////////lotto

                column_lotto.setCellFactory(doubl);

                // The lot and protocol number columns follow the same pattern: the committed text
                // is stored on the item at the edited row index.
                column_lotto.setOnEditCommit(
                        new EventHandler<TableColumn.CellEditEvent<ColumnTableProdottiDettaglioImport, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTableProdottiDettaglioImport, String> t) {

                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_lotto(String.valueOf(t.getNewValue()));

                    }
                }
                );

                ////////////nrprotocollo

                column_nrprotocollo.setCellFactory(doubl);

                column_nrprotocollo.setOnEditCommit(
                        new EventHandler<TableColumn.CellEditEvent<ColumnTableProdottiDettaglioImport, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTableProdottiDettaglioImport, String> t) {

                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_nrprotocollo(String.valueOf(t.getNewValue()));

                    }
                }
                );

            ////////////ente certificatore

                Callback<TableColumn<ColumnTableProdottiDettaglioImport, CodiceDescrizione>, TableCell<ColumnTableProdottiDettaglioImport, CodiceDescrizione>> cellCombobox2 = new Callback<TableColumn<ColumnTableProdottiDettaglioImport, CodiceDescrizione>, TableCell<ColumnTableProdottiDettaglioImport, CodiceDescrizione>>() {

                @Override
                    public TableCell call(TableColumn p) {
                        return new ComboBoxCell(lista_entecertificatore);
                    }
                };
                column_entecertificatore.setCellFactory(cellCombobox2);

                column_entecertificatore.setOnEditCommit(
                        new EventHandler<TableColumn.CellEditEvent<ColumnTableProdottiDettaglioImport, CodiceDescrizione>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTableProdottiDettaglioImport, CodiceDescrizione> t) {

                // Stores the chosen CodiceDescrizione on the row; Salva later saves only its
                // description.
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_entecert(t.getNewValue());

                    }
                }
                );
            ////////////data ido

            Callback<TableColumn<ColumnTableProdottiDettaglioImport, Date>, TableCell<ColumnTableProdottiDettaglioImport, Date>> strfing = new Callback<TableColumn<ColumnTableProdottiDettaglioImport, Date>, TableCell<ColumnTableProdottiDettaglioImport, Date>>() {

            @Override
                public TableCell call(TableColumn p) {
                    // Each date cell is a DatePickerCell. The handler below writes its committed
                    // Date back to the row, and the date is formatted only at save time.
                    return new DatePickerCell<>();
                }
            };
            column_dataido.setCellFactory(strfing);

            column_dataido.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTableProdottiDettaglioImport, Date>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableProdottiDettaglioImport, Date> t) {

            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_dataido(t.getNewValue());

                }
            }
            );

            }catch(JSONException ex){
            
                // A failure while loading the combo choices is only logged; the window still
                // opens, possibly with some columns left without their cell factories.
                Logger.getLogger(FinestraProdottiImport.class.getName()).log(Level.SEVERE, null, ex);
            } 

        
    }
    
    
    /**
     * Replaces the table contents with the stored rows for the given header id. A single select
     * joins this user's doccorpoimport table with the wine type tables to fetch each product's
     * description, filtered by company, sub-company, ICQRF and client code.
     */
    public void setLista(String id) throws JSONException, ParseException{
        
        lista_table.clear();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // Both joins are LEFT joins, so a product with no matching wine type record still loads,
        // with descr_art null and therefore an empty description.
        String str =  "SELECT a.cod_art,c.descrizione AS descr_art,a.lotto,a.qta,a.qta_lotto,a.qta_effettiva,a.prz,a.id_vaso,a.nr_protocollo,a.ente_cert,a.data_ido FROM doccorpoimport" +FXMLDocumentController.GLOBAL_UTENTE.toLowerCase()+" AS a LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.cod_art=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente LEFT JOIN gen_tipo_vino_ana AS c ON b.id_tipo_vino_ana=c.id AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente "
        + "WHERE a.id_testata='"+id+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'  AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
        strSQL.add(str);
        tipoSQL.add("select"); 
        lenghtBidimensionalArray.add(0);

        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // On an #ERR: reply the table stays empty and no message is shown, because the list was
        // already cleared above.
        if (!data_select.contains("#ERR:") ){
            
            JSONArray er = new JSONArray(data_select);

            for (int i = 0, size = er.length(); i < size; i++)
            {
                JSONObject obj = er.getJSONObject(i);

                // A JSON null prints as the text null, which replace turns into empty text, so an
                // absent date skips parsing.
                String data_ido = obj.get("data_ido").toString().trim().replace("null","");
                Date dt = null;
                if(!data_ido.equals("")){
                    
                    // Hyphens become slashes before parsing; for example, a stored yyyy-MM-dd
                    // value is passed to parseStringToDate as yyyy/MM/dd.
                    data_ido = data_ido.replace("-", "/");
                    dt = FXMLDocumentController.util.parseStringToDate(data_ido);
                }
                CodiceDescrizione cd = null;
                // The certifying body is stored as its description, and the shared lookup returns
                // its code. When that code is empty, the row gets no CodiceDescrizione and its
                // combo cell starts blank.
                String rest = FXMLDocumentController.ricerca.getIdEnteCertificatore(obj.get("ente_cert").toString().trim().replace("null",""));
                if(!rest.equals("")){
                    cd = new CodiceDescrizione(rest,obj.get("ente_cert").toString().trim().replace("null",""));
                }

                // Every loaded row gets the header id passed in, which Salva reads back to know
                // which stored rows to delete.
                lista_table.add(new ColumnTableProdottiDettaglioImport(id,
                        obj.get("cod_art").toString().trim().replace("null",""),
                        obj.get("descr_art").toString().trim().replace("null",""),
                        obj.get("lotto").toString().trim().replace("null",""),
                        obj.get("id_vaso").toString().trim().replace("null",""),
                        obj.get("nr_protocollo").toString().trim().replace("null",""),
                        cd,
                        dt,
                        obj.get("qta").toString().trim().replace("null",""),
                        obj.get("qta_lotto").toString().trim().replace("null",""),
                        obj.get("qta_effettiva").toString().trim().replace("null",""),
                        obj.get("prz").toString().trim().replace("null","")
                ));
                
            } 
                
        }
     
        // Redraws the cells so that rows refilled into the same list show their new values.
        table.refresh();
    }

    
}
