/*
 * Lets users edit the rows of belbezo_t_accisanazione in an editable JavaFX table, where each row
 * holds a nation code, a cpa code and three text values: grado_min, grado_max and aliquota. On
 * initialize the table gets its cell factories and commit handlers, and loading is deferred to the
 * FX thread: first the two combo-box option lists, then the rows. Each committed edit updates the
 * row object in memory and then sends a one-statement UPDATE for that column inside a
 * WorkIndicatorDialog. The add and delete buttons send an insert or a delete and then reload the
 * rows. All database traffic is a "dbInteraction#@" request whose JSON is built by
 * FXMLDocumentController.util.makeStringJsonDB and sent over the shared FXMLDocumentController
 * connection.
 */
package belbezo.controller.anagrafiche;

import belbezo.classi.ColumnTableNazioneAccisa;

import java.net.URL;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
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
import javafx.fxml.Initializable;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ComboBoxCell;
import vin.Class.EditingCellStringDouble;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller bound through FXML. It owns the three observable lists behind the table and its two
 * combo-box columns, plus the dialog field shared by every background operation.
 */
public class TabellaBelbezoNazioniController implements Initializable {

    /**
     * FXMLLoader injects these fields by matching their names to fx:id values, so renaming one
     * here needs the same change in the FXML.
     */
    @FXML
    private TableView<ColumnTableNazioneAccisa> table;
    @FXML
    private TableColumn<ColumnTableNazioneAccisa, CodiceDescrizione> column_nazione;
    @FXML
    private TableColumn<ColumnTableNazioneAccisa, CodiceDescrizione> column_cpa;
    @FXML
    private TableColumn<ColumnTableNazioneAccisa, String> column_gradomin;
    @FXML
    private TableColumn<ColumnTableNazioneAccisa, String> column_gradomax;
    @FXML
    private TableColumn<ColumnTableNazioneAccisa, String> column_aliquota;

    /**
     * Options for the cpa combo cells, filled by setListaCPA with a leading null entry so the user
     * can pick "no value".
     */
    public ObservableList<CodiceDescrizione> lista_cpa = FXCollections.observableArrayList();
    /**
     * Rows shown in the table. It is bound once at the end of initialize, and refreshList replaces
     * its contents in place so the binding stays valid.
     */
    public ObservableList<ColumnTableNazioneAccisa> lista = FXCollections.observableArrayList();
    /**
     * Options for the nation combo cells, filled by setListaNazione with the same leading null
     * entry.
     */
    public ObservableList<CodiceDescrizione> lista_nazione = FXCollections.observableArrayList();

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Loading is deferred because the save and refresh methods open their dialog on
        // table.getScene().getWindow(). During initialize the FXML root is normally not yet
        // attached to a scene.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // The option lists load first and synchronously on the FX thread, so the combo
                    // cells have their choices before refreshList starts its background query for
                    // the rows.
                    setListaNazione();
                    setListaCPA(); 
                    refreshList();
                    
                } catch (JSONException ex) {
                    // Only JSONException from parsing the option lists arrives here; refreshList
                    // reports its own failures through its dialog.
                    Logger.getLogger(TabellaBelbezoNazioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // Each factory looks up a property on ColumnTableNazioneAccisa by name, for example
        // "column_aliquota" resolves column_aliquotaProperty() or getColumn_aliquota(). A name
        // with no match leaves that column's cells empty.
        column_aliquota.setCellValueFactory(
                new PropertyValueFactory("column_aliquota"));
        column_cpa.setCellValueFactory(
                new PropertyValueFactory("column_cpa"));
        column_gradomax.setCellValueFactory(
                new PropertyValueFactory("column_gradomax"));
        column_gradomin.setCellValueFactory(
                new PropertyValueFactory("column_gradomin"));
        column_nazione.setCellValueFactory(
                new PropertyValueFactory("column_nazione"));

        // One factory serves the three text columns. Each call builds a new
        // EditingCellStringDouble, because the table needs a separate cell instance for every
        // visible row.
        Callback<TableColumn<ColumnTableNazioneAccisa, String>, TableCell<ColumnTableNazioneAccisa, String>> textCellFactory
                = new Callback<TableColumn<ColumnTableNazioneAccisa, String>, TableCell<ColumnTableNazioneAccisa, String>>() {

            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellStringDouble();
            }

        };

        // Every cpa cell the factory creates receives the same lista_cpa instance rather than its
        // own copy of the options.
        Callback<TableColumn<ColumnTableNazioneAccisa, CodiceDescrizione>, TableCell<ColumnTableNazioneAccisa, CodiceDescrizione>> cpacell
                = new Callback<TableColumn<ColumnTableNazioneAccisa, CodiceDescrizione>, TableCell<ColumnTableNazioneAccisa, CodiceDescrizione>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new ComboBoxCell(lista_cpa);
            }

        };

        //colonna nazione
         Callback<TableColumn<ColumnTableNazioneAccisa, CodiceDescrizione>, TableCell<ColumnTableNazioneAccisa, CodiceDescrizione>> nazionecell
                = new Callback<TableColumn<ColumnTableNazioneAccisa, CodiceDescrizione>, TableCell<ColumnTableNazioneAccisa, CodiceDescrizione>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new ComboBoxCell(lista_nazione);
            }
        };
        
        column_cpa.setCellFactory(cpacell);
        // On commit the handler takes the chosen option's code, writes the option into the row and
        // sends the code to the server.
        column_cpa.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableNazioneAccisa, CodiceDescrizione>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableNazioneAccisa, CodiceDescrizione> event) {
                try {
                    String codice = "";
                    // Picking the leading null option gives an empty code string, so the column is
                    // stored as '' rather than left unchanged.
                    if (event.getNewValue() != null) {
                        codice = event.getNewValue().getCodice();
                    }
                    // The database id comes from the row at the edited position and becomes the
                    // WHERE key of the UPDATE.
                    String id = event.getTableView().getItems()
                            .get(event.getTablePosition().getRow()).getColumn_id();

                    ColumnTableNazioneAccisa obj = event.getTableView().getItems()
                            .get(event.getTablePosition().getRow());
                    // The row object changes before the save starts, so the cell shows the new
                    // value whatever the server replies.
                    obj.setColumn_cpa(event.getNewValue());

                    saveCPA(codice, id);

                } catch (Exception e) {
                }
            }
        });
        
        column_nazione.setCellFactory(nazionecell);
        // Same flow as the cpa column, but it writes the nation option into the row and saves
        // through saveNazione.
        column_nazione.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableNazioneAccisa, CodiceDescrizione>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableNazioneAccisa, CodiceDescrizione> event) {
                try {
                    String codice = "";
                    if (event.getNewValue() != null) {
                        codice = event.getNewValue().getCodice();
                    }
                    String id = event.getTableView().getItems()
                            .get(event.getTablePosition().getRow()).getColumn_id();

                    ColumnTableNazioneAccisa obj = event.getTableView().getItems()
                            .get(event.getTablePosition().getRow());
                    obj.setColumn_nazione(event.getNewValue());

                    saveNazione(codice, id);

                } catch (Exception e) {
                }
            }
        });
        

        column_gradomax.setCellFactory(textCellFactory);
        // The row is updated first, then the id is read and the text is sent. A null new value is
        // sent as an empty string. Unlike the combo columns, this handler has no try block.
        column_gradomax.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableNazioneAccisa, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableNazioneAccisa, String> event) {

                event.getTableView().getItems()
                        .get(event.getTablePosition().getRow())
                        .setColumn_gradomax(event.getNewValue());
                String id = event.getTableView().getItems()
                        .get(event.getTablePosition().getRow()).getColumn_id();

                String codice = "";
                if (event.getNewValue() != null) {
                    codice = event.getNewValue();
                }
                saveGradoMax(codice, id);

            }
        });

        column_gradomin.setCellFactory(textCellFactory);
        // Same flow as grado_max, writing the minimum grade through saveGradoMin.
        column_gradomin.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableNazioneAccisa, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableNazioneAccisa, String> event) {

                event.getTableView().getItems()
                        .get(event.getTablePosition().getRow())
                        .setColumn_gradomin(event.getNewValue());
                String id = event.getTableView().getItems()
                        .get(event.getTablePosition().getRow()).getColumn_id();

                String codice = "";
                if (event.getNewValue() != null) {
                    codice = event.getNewValue();
                }
                saveGradoMin(codice, id);

            }
        });

        column_aliquota.setCellFactory(textCellFactory);
        // Same flow as the grade columns, writing the rate text through saveAliquota.
        column_aliquota.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableNazioneAccisa, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableNazioneAccisa, String> event) {

                event.getTableView().getItems()
                        .get(event.getTablePosition().getRow())
                        .setColumn_aliquota(event.getNewValue());
                String id = event.getTableView().getItems()
                        .get(event.getTablePosition().getRow()).getColumn_id();

                String codice = "";
                if (event.getNewValue() != null) {
                    codice = event.getNewValue();
                }
                saveAliquota(codice, id);

            }
        });

        // Binding the table to lista here means every later setAll in refreshList shows up without
        // rebinding.
        table.setItems(lista);
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // Worked case: O'Brien becomes O''Brien. The commit handlers never pass null because they
        // map a null value to "" first.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Opens a new dialog in wd, then sends the UPDATE as its background task. When the task ends,
     * the notification shows a toast for any reply text that does not contain "OK". For example, a
     * reply of "#ERR: ..." is shown as an error, while a reply containing "OK" shows nothing.
     */
    private void saveNazione(String codice,String id){
        wd = new WorkIndicatorDialog<String>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {

            if (wd != null
                    && wd.labelWord != null
                    && !wd.labelWord.contains("OK")) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }

        });

        // exec runs the lambda as the dialog's task. The constant 1 it returns carries no
        // information; the outcome travels only through wd.labelWord.
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<String>();
                List<String> strSQL = new ArrayList<String>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>(); //numero colonne
                List<Boolean> lastID = new ArrayList<Boolean>();
                String data_select = "";

                // The four lists are parallel, one entry per statement, so this single UPDATE
                // needs exactly one entry in each: no last-insert id, type "update", and zero
                // typed columns.
                lastID.add(false);

                // Only the code value is escaped and quoted. The id is placed unquoted, as read
                // from the row.
                String str = "UPDATE belbezo_t_accisanazione SET nazione='" + escapeSql(codice) + "' WHERE id=" + id;
                strSQL.add(str);
                tipoSQL.add("update");
                lenghtBidimensionalArray.add(0);

                // "OFF" with null type and value arrays sends the statement as plain text, unlike
                // insert, which uses "ON" and passes typed values separately.
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                // Blocks the background task until the server returns its reply string.
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT,
                        "dbInteraction#@" + strJson);

                // Storing the reply lets the end notification decide between silence and an error
                // toast.
                wd.labelWord = data_select;
                
            } catch (Exception ex) {
                // If the exception message is null, the notification's null check suppresses the
                // toast.
                wd.labelWord = ex.getMessage();
            }

            return 1;
        });
        
        
    }
    
    /**
     * Same request shape as saveNazione, but it sets grado_max. The text is sent quoted, as typed
     * in the cell.
     */
    private void saveGradoMax(String codice, String id) {

        wd = new WorkIndicatorDialog<String>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {

            if (wd != null
                    && wd.labelWord != null
                    && !wd.labelWord.contains("OK")) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }

        });

        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<String>();
                List<String> strSQL = new ArrayList<String>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>(); //numero colonne
                List<Boolean> lastID = new ArrayList<Boolean>();
                String data_select = "";

                lastID.add(false);

                // A null-safe replacement keeps the quoted literal balanced; for example 12'5 is
                // sent as 12''5.
                String str = "UPDATE belbezo_t_accisanazione SET grado_max='" + escapeSql(codice) + "' WHERE id=" + id;
                strSQL.add(str);
                tipoSQL.add("update");
                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT,
                        "dbInteraction#@" + strJson);

                wd.labelWord = data_select;

            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }

            return 1;
        });

    }

    /**
     * Same request shape as saveNazione, setting the aliquota column from the cell text.
     */
    private void saveAliquota(String codice, String id) {

        wd = new WorkIndicatorDialog<String>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {

            if (wd != null
                    && wd.labelWord != null
                    && !wd.labelWord.contains("OK")) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }

        });

        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<String>();
                List<String> strSQL = new ArrayList<String>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>(); //numero colonne
                List<Boolean> lastID = new ArrayList<Boolean>();
                String data_select = "";

                lastID.add(false);

                // The rate is stored as a quoted string, exactly as EditingCellStringDouble
                // committed it.
                String str = "UPDATE belbezo_t_accisanazione SET aliquota='" + escapeSql(codice) + "' WHERE id=" + id;
                strSQL.add(str);
                tipoSQL.add("update");
                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT,
                        "dbInteraction#@" + strJson);

                wd.labelWord = data_select;

            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }

            return 1;
        });

    }

    /**
     * Same request shape as saveNazione, setting grado_min from the cell text.
     */
    private void saveGradoMin(String codice, String id) {

        wd = new WorkIndicatorDialog<String>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {

            if (wd != null
                    && wd.labelWord != null
                    && !wd.labelWord.contains("OK")) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }

        });

        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<String>();
                List<String> strSQL = new ArrayList<String>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>(); //numero colonne
                List<Boolean> lastID = new ArrayList<Boolean>();
                String data_select = "";

                lastID.add(false);

                // Only the column name differs from saveGradoMax; the reply handling is identical.
                String str = "UPDATE belbezo_t_accisanazione SET grado_min='" + escapeSql(codice) + "' WHERE id=" + id;
                strSQL.add(str);
                tipoSQL.add("update");
                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT,
                        "dbInteraction#@" + strJson);

                wd.labelWord = data_select;
          
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }

            return 1;
        });

    }    
    
    
    /**
     * Same request shape as saveNazione, setting the cpa column. An empty code comes from choosing
     * the null option.
     */
    private void saveCPA(String codice, String id) {

        wd = new WorkIndicatorDialog<String>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {

            if (wd != null
                    && wd.labelWord != null
                    && !wd.labelWord.contains("OK")) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }

        });

        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<String>();
                List<String> strSQL = new ArrayList<String>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>(); //numero colonne
                List<Boolean> lastID = new ArrayList<Boolean>();
                String data_select = "";

                lastID.add(false);

                // The cpa code is escaped before it is quoted, just like the other text values.
                String str = "UPDATE belbezo_t_accisanazione SET cpa='" + escapeSql(codice) + "' WHERE id=" + id;
                strSQL.add(str);
                tipoSQL.add("update");
                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT,
                        "dbInteraction#@" + strJson);

                wd.labelWord = data_select;
            
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }

            return 1;
        });

    }

    /**
     * Adds a placeholder row with empty cpa and nazione and "0" for both grades and the rate, then
     * reloads so the new row appears with the id the database gave it.
     */
    @FXML
    private void btnAggiungi(ActionEvent event) {
        try {
            // The insert runs on the FX thread and blocks it until the server replies.
            insert("", "", "0", "0", "0");
            refreshList();
        } catch (JSONException ex) {
            Logger.getLogger(TabellaBelbezoNazioniController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the INSERT through sqlUtil.insert_t_accisenazione, which leaves its output in public
     * lists on sqlUtil. The lists are copied right after that call, so nothing may run between
     * them. Note that the call takes nazione before cpa, the reverse of this method's own
     * parameter order.
     */
    private void insert(String cpa, String nazione, String grado_min, String grado_max, String aliquota) throws JSONException {
        String[] res = new String[1];

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>(); //numero colonne
        List<Boolean> lastID = new ArrayList<Boolean>();

        String str = "";
        int iterator = 0;
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null; // vedi la struttura del JSON
        HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();
        HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();

        LocalDate date = LocalDate.now();
        LocalTime time = LocalTime.now();

        // The arguments are passed in the order insert_t_accisenazione expects, which differs from
        // this method's parameter order.
        FXMLDocumentController.sqlUtil.insert_t_accisenazione(nazione, cpa, grado_min, grado_max, aliquota);

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

        // The typed column kinds and values are stored under the statement index, here 0 for the
        // single insert, and then converted into the two-dimensional arrays the JSON builder
        // takes.
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        // "ON" tells the JSON builder to include tipo_ins and valore, so the values travel apart
        // from the SQL text.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);

    }

    @FXML
    private void btnElimina(ActionEvent event) {
        // With no row selected the button does nothing.
        ColumnTableNazioneAccisa codf = table.getSelectionModel().getSelectedItem();
        if (codf != null) {
            try {
                delete(codf.getColumn_id());
            } catch (JSONException ex) {
                Logger.getLogger(TabellaBelbezoNazioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Sends a DELETE keyed by the row id. It toasts and reloads only when the reply has no "#ERR:"
     * marker; on error nothing is shown and the table keeps the row.
     */
    private void delete(String id) throws JSONException {

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>(); //numero colonne
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";

        // One entry in each parallel list for the single delete statement.
        lastID.add(false);

        strSQL.add("DELETE FROM belbezo_t_accisanazione WHERE id=" + id);
        tipoSQL.add("delete");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            FXMLDocumentController.toast.startToast("Operazione completata con successo", "SUCCESSO", "SUCCESSO");
            // Reloading pulls the rows back from the database instead of removing the row from
            // lista locally.
            refreshList();
        }
    }

    /**
     * Loads the nation options on the calling thread, the FX thread at startup, and blocks until
     * the server replies.
     */
    private void setListaNazione() throws JSONException {
        lista_nazione.clear();
        // The null entry added first becomes the empty choice that the commit handlers turn into
        // "".
        lista_nazione.add(null);
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>(); //numero colonne
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";

        lastID.add(false);

        // Codes are sorted in descending order, so the options after the null entry run from the
        // highest code down.
        String str = "SELECT codice,descrizione  FROM  belbezo_t_a06 ORDER BY codice DESC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);

        // On an "#ERR:" reply the list keeps only the null entry and no error is shown.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // Codes are upper-cased before they become options, so "it" would be listed as
                // "IT".
                String codice = rec.get("codice").toString().toUpperCase();
                String descrizione = rec.get("descrizione").toString();
                lista_nazione.add(new CodiceDescrizione(codice, descrizione));
            }
        }

    }
    
    
    /**
     * Same flow as setListaNazione, reading cpa and descrizione with no ordering and no change of
     * case.
     */
    private void setListaCPA() throws JSONException {
        lista_cpa.clear();
        lista_cpa.add(null);
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>(); //numero colonne
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";

        lastID.add(false);

        String str = "SELECT cpa,descrizione  FROM  belbezo_t_012 ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);

        // If the reply has "#ERR:", the cpa combo offers only the empty choice.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.get("cpa").toString();
                String descrizione = rec.get("descrizione").toString();
                lista_cpa.add(new CodiceDescrizione(codice, descrizione));
            }
        }

    }

    /**
     * The dialog of the most recent save or refresh. Each of those methods replaces it, and
     * refreshList's end notification sets it to null.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Runs the row query in a background task, builds the rows off the FX thread and hands them to
     * lista on the FX thread. When the task ends it shows any error and refreshes the table.
     */
    private void refreshList() {
        wd = new WorkIndicatorDialog<String>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {

            // Any non-empty text means failure here, because the task clears labelWord at its
            // start and sets it again only from an exception. This differs from the save methods,
            // which look for "OK" in the reply.
            if (wd.labelWord != null && !wd.labelWord.equals("")) {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }

            // Clearing wd after the toast leaves no finished dialog behind; table.refresh() then
            // redraws the cells from the current rows.
            wd = null;
            table.refresh();

        });

        wd.exec("123", inputParam -> {
            try {
                // Reset at the start so leftover text cannot raise a false error toast at the end.
                wd.labelWord = "";
                // Rows are collected in a local list so lista changes in one step on the FX thread
                // and never from this task's thread.
                List<ColumnTableNazioneAccisa> nuovi = new ArrayList<ColumnTableNazioneAccisa>();
                List<String> tipoSQL = new ArrayList<String>();
                List<String> strSQL = new ArrayList<String>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>(); //numero colonne
                List<Boolean> lastID = new ArrayList<Boolean>();
                String data_select = "";

                lastID.add(false);

                // The LEFT JOINs keep rows whose nation or cpa code has no match in belbezo_t_a06
                // or belbezo_t_012. Rows are ordered by nation description, descending.
                String str = "SELECT id,nazione,b.descrizione AS descr_naz,bb.descrizione AS descr_cpa,a.cpa,grado_min,grado_max,aliquota "
                        + " FROM belbezo_t_accisanazione AS a "
                        + "LEFT JOIN  belbezo_t_a06 AS b ON a.nazione=b.codice "
                        + "LEFT JOIN  belbezo_t_012 AS bb ON a.cpa=bb.cpa "
                        + "ORDER BY b.descrizione DESC";
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT,
                        "dbInteraction#@" + strJson);

                // On an "#ERR:" reply nuovi stays empty, so the setAll below clears the table
                // without raising an error toast.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String nazione = rec.get("nazione").toString();
                        String descr_cpa = rec.get("descr_cpa").toString();
                        String descr_naz = rec.get("descr_naz").toString();
                        String id = rec.get("id").toString();
                        String cpa = rec.get("cpa").toString();
                        String grado_min = rec.get("grado_min").toString();
                        String grado_max = rec.get("grado_max").toString();
                        String aliquota = rec.get("aliquota").toString();
                        
                        // Each code is paired with its joined description so the combo cell can
                        // display the pair.
                        CodiceDescrizione naz = new CodiceDescrizione(nazione, descr_naz);
                        CodiceDescrizione cp = new CodiceDescrizione(cpa, descr_cpa);

                        nuovi.add(new ColumnTableNazioneAccisa(id, naz, cp, grado_min, grado_max, aliquota));
                    }
                }
                // setAll swaps every row in a single list change. It runs on the FX thread because
                // lista backs the table.
                Platform.runLater(() -> lista.setAll(nuovi));

            } catch (Exception ex) {
                // An exception skips the setAll above, so the old rows stay on screen and the
                // message becomes the error toast.
                wd.labelWord = ex.getMessage();
            }

            // The return value is not read; success or failure is reported only through labelWord.
            return 1;
        });
    }


}
