/*
 * Shows the two sets of detail records that belong to one header id and lets the user flag, edit
 * and export them. The records come from the tables a_alcoav_c and a_alcoav_f. setListaC and
 * setListaF each send a SELECT through the shared FXMLDocumentController request channel as a
 * "dbInteraction#@" JSON payload, then turn the JSON array they get back into row objects in
 * lista_c and lista_f; table_c and table_f are bound to those lists. Each change to a row's invio
 * flag, whether from a checkbox, a double-click or a bulk button, is written back at once with one
 * UPDATE per row. The edit buttons open modal dialogs and then reload from id_testa, so the caller
 * must set it with setIdTesta. The print buttons write the list in memory to an .xls workbook with
 * Apache POI.
 */
package belbezo.controller;

import belbezo.classi.ColumnTableFlussoInsideC;
import belbezo.classi.ColumnTableFlussoInsideF;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class GenerazioneFlussoInsideController implements Initializable {

    @FXML
    private StackPane stack;

    /**
     * Columns of the C table. In initialize, each one is bound through PropertyValueFactory to the
     * row property with the same name as the field.
     */
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_partefissa;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_tiporegistro;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_codiceufficio;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_annoprotocollo;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_protocollo;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_numerorecord;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_codiceprodotto;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_quantitakg;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_quantitaanidri;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_quantitaidrati;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_gradoalcolico;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_tipostoccaggio;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_volumenominale;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_nrbottiglie;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_tipodoc;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_numerodoc;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_datadoc;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_destsigla;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_destcodiceidentif;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_tipomov;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_causalemov;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_note;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_narcrif;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_nlocaledraft;
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_ndettdaa;

    /**
     * Columns of the F table. Like the C columns, each is bound by property name in initialize.
     */
    @FXML
    private TableColumn<ColumnTableFlussoInsideF, String> column_partefissab;
    @FXML
    private TableColumn<ColumnTableFlussoInsideF, String> column_importoimp;
    @FXML
    private TableColumn<ColumnTableFlussoInsideF, String> column_importorientro;
    @FXML
    private TableColumn<ColumnTableFlussoInsideF, String> column_importoversato;
    @FXML
    private TableColumn<ColumnTableFlussoInsideF, String> column_importoscaduto;
    @FXML
    private TableColumn<ColumnTableFlussoInsideF, String> column_importodisponibile;
    @FXML
    private TableColumn<ColumnTableFlussoInsideF, String> column_cogarante;
    @FXML
    private TableColumn<ColumnTableFlussoInsideF, String> column_noteb;
    @FXML
    private TableColumn<ColumnTableFlussoInsideF, String> column_datamov;

    /**
     * The C-record table. It is public, so code outside this controller can reach it after
     * loading.
     */
    @FXML
    public TableView<ColumnTableFlussoInsideC> table_c;
    @FXML
    public TableView<ColumnTableFlussoInsideF> table_f;

    /**
     * Backing lists for the two tables. initialize passes these same instances to setItems, so any
     * add or clear on them shows up in the table at once.
     */
    ObservableList<ColumnTableFlussoInsideC> lista_c = FXCollections.observableArrayList();
    ObservableList<ColumnTableFlussoInsideF> lista_f = FXCollections.observableArrayList();

    @FXML
    private AnchorPane parent;

    @FXML
    private FontAwesomeIconView btn_close;

    @FXML
    public Label nome_flusso;

    /**
     * Boolean checkbox columns for the invio flag. Their cells come from EditingCellBoolean, and a
     * committed edit is saved straight to the database.
     */
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, Boolean> column_invioc;
    @FXML
    private TableColumn<ColumnTableFlussoInsideF, Boolean> column_inviof;
    /**
     * The date column of the C table. It is a separate field from column_datamov, which belongs to
     * the F table, but both read a property named column_datamov.
     */
    @FXML
    private TableColumn<ColumnTableFlussoInsideC, String> column_datamovc;

    /**
     * Header id of the current flow. The edit handlers pass it to setListaC and setListaF to
     * reload, so setIdTesta must be called before the edit buttons are used.
     */
    String id_testa = "";
    /**
     * Progress dialog shared by all button handlers. Each handler replaces it with a new one, and
     * the bulk select and deselect handlers set it back to null when their task ends.
     */
    WorkIndicatorDialog wd = null;

    public AnchorPane getParent() {
        return parent;
    }

    public void setParent(AnchorPane parent) {
        this.parent = parent;
    }

    /**
     * Binds every column to its row property, installs the checkbox cells with their
     * save-on-commit handlers, attaches the backing lists and adds double-click toggling to the
     * rows. It runs once, after injection.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // PropertyValueFactory looks up a property or getter on the row class by the given name.
        // Both invio columns use "column_invio", which must exist on both row classes.
        column_inviof.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
        column_invioc.setCellValueFactory(new PropertyValueFactory<>("column_invio"));

        column_annoprotocollo.setCellValueFactory(new PropertyValueFactory<>("column_annoprotocollo"));
        column_causalemov.setCellValueFactory(new PropertyValueFactory<>("column_causalemov"));
        column_codiceprodotto.setCellValueFactory(new PropertyValueFactory<>("column_codiceprodotto"));
        column_codiceufficio.setCellValueFactory(new PropertyValueFactory<>("column_codiceufficio"));
        column_cogarante.setCellValueFactory(new PropertyValueFactory<>("column_cogarante"));
        column_datadoc.setCellValueFactory(new PropertyValueFactory<>("column_datadoc"));
        // The C table's date column reads the C row's column_datamov property, not the F table's
        // column of the same name.
        column_datamovc.setCellValueFactory(new PropertyValueFactory<>("column_datamov"));
        column_destcodiceidentif.setCellValueFactory(new PropertyValueFactory<>("column_destcodiceidentif"));
        column_destsigla.setCellValueFactory(new PropertyValueFactory<>("column_destsigla"));
        column_gradoalcolico.setCellValueFactory(new PropertyValueFactory<>("column_gradoalcolico"));
        column_importodisponibile.setCellValueFactory(new PropertyValueFactory<>("column_importodisponibile"));
        column_importoimp.setCellValueFactory(new PropertyValueFactory<>("column_importoimp"));
        column_importorientro.setCellValueFactory(new PropertyValueFactory<>("column_importorientro"));
        column_importoscaduto.setCellValueFactory(new PropertyValueFactory<>("column_importoscaduto"));
        column_importoversato.setCellValueFactory(new PropertyValueFactory<>("column_importoversato"));
        column_narcrif.setCellValueFactory(new PropertyValueFactory<>("column_narcrif"));
        column_ndettdaa.setCellValueFactory(new PropertyValueFactory<>("column_ndettdaa"));
        column_nlocaledraft.setCellValueFactory(new PropertyValueFactory<>("column_nlocaledraft"));
        column_note.setCellValueFactory(new PropertyValueFactory<>("column_note"));
        column_noteb.setCellValueFactory(new PropertyValueFactory<>("column_noteb"));
        column_nrbottiglie.setCellValueFactory(new PropertyValueFactory<>("column_nrbottiglie"));
        column_numerodoc.setCellValueFactory(new PropertyValueFactory<>("column_numerodoc"));
        column_numerorecord.setCellValueFactory(new PropertyValueFactory<>("column_numerorecord"));
        column_partefissa.setCellValueFactory(new PropertyValueFactory<>("column_partefissa"));
        column_partefissab.setCellValueFactory(new PropertyValueFactory<>("column_partefissab"));
        column_protocollo.setCellValueFactory(new PropertyValueFactory<>("column_protocollo"));
        column_quantitaanidri.setCellValueFactory(new PropertyValueFactory<>("column_quantitaanidri"));
        column_quantitaidrati.setCellValueFactory(new PropertyValueFactory<>("column_quantitaidrati"));
        column_quantitakg.setCellValueFactory(new PropertyValueFactory<>("column_quantitakg"));
        column_tipodoc.setCellValueFactory(new PropertyValueFactory<>("column_tipodoc"));
        column_tipomov.setCellValueFactory(new PropertyValueFactory<>("column_tipomov"));
        column_tiporegistro.setCellValueFactory(new PropertyValueFactory<>("column_tiporegistro"));
        column_tipostoccaggio.setCellValueFactory(new PropertyValueFactory<>("column_tipostoccaggio"));
        column_volumenominale.setCellValueFactory(new PropertyValueFactory<>("column_volumenominale"));
        column_datamov.setCellValueFactory(new PropertyValueFactory<>("column_datamov"));

        // Gives every cell of the C invio column its own EditingCellBoolean, so the flag shows as
        // an editable checkbox.
        Callback<TableColumn<ColumnTableFlussoInsideC, Boolean>,
                TableCell<ColumnTableFlussoInsideC, Boolean>> invioflag = new Callback<TableColumn<ColumnTableFlussoInsideC, Boolean>, TableCell<ColumnTableFlussoInsideC, Boolean>>() {
                    @Override
                    public TableCell call(TableColumn column) {
                        return new EditingCellBoolean();
                    }
                };

        column_invioc.setCellFactory(invioflag);

        // When a checkbox edit is committed, the handler first stores the new value in the row
        // object and then saves it by the row's id. If the UPDATE fails, the table still shows the
        // new value.
        column_invioc.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTableFlussoInsideC, Boolean>>() {
            @Override
            public void handle(CellEditEvent<ColumnTableFlussoInsideC, Boolean> t) {
                // The edited row is found by its position in the table's item list, which is
                // lista_c.
                t.getTableView().getItems().get(
                        t.getTablePosition().getRow())
                        .setColumn_invio(t.getNewValue());
                ColumnTableFlussoInsideC oper = t.getTableView().getItems().get(
                        t.getTablePosition().getRow());
                updateRecordCInvio(oper.getColumn_id(), t.getNewValue());

            }

        });

        // Same cell factory as the C table, for the F invio column.
        Callback<TableColumn<ColumnTableFlussoInsideF, Boolean>,
                TableCell<ColumnTableFlussoInsideF, Boolean>> invioflagf = new Callback<TableColumn<ColumnTableFlussoInsideF, Boolean>, TableCell<ColumnTableFlussoInsideF, Boolean>>() {
                    @Override
                    public TableCell call(TableColumn column) {
                        return new EditingCellBoolean();
                    }
                };

        column_inviof.setCellFactory(invioflagf);

        // Same commit logic as the C table, but the update goes to the F table.
        column_inviof.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTableFlussoInsideF, Boolean>>() {
            @Override
            public void handle(CellEditEvent<ColumnTableFlussoInsideF, Boolean> t) {
                t.getTableView().getItems().get(
                        t.getTablePosition().getRow())
                        .setColumn_invio(t.getNewValue());
                ColumnTableFlussoInsideF oper = t.getTableView().getItems().get(
                        t.getTablePosition().getRow());
                updateRecordFInvio(oper.getColumn_id(), t.getNewValue());

            }

        });

        table_c.setItems(lista_c);
        table_f.setItems(lista_f);
        // Every row the table creates gets a click handler, so a double-click anywhere on a row
        // flips its invio flag.
        table_c.setRowFactory(tv -> {
            TableRow<ColumnTableFlussoInsideC> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Empty filler rows have a null item, so they are skipped. A single click only
                // selects the row.
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    ColumnTableFlussoInsideC rowData = row.getItem();

                    if (rowData.getColumn_invio()) {
                        rowData.setColumn_invio(false);
                    } else {
                        rowData.setColumn_invio(true);
                    }
                    // The flipped value is saved by id. refresh() then makes the cells read their
                    // values again, so the checkbox shows the new state.
                    updateRecordCInvio(rowData.getColumn_id(), rowData.getColumn_invio());
                    table_c.refresh();

                }
            });
            return row;
        });

        // Same double-click toggle for the F table, with the F table's own update method.
        table_f.setRowFactory(tv -> {
            TableRow<ColumnTableFlussoInsideF> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    ColumnTableFlussoInsideF rowData = row.getItem();

                    if (rowData.getColumn_invio()) {
                        rowData.setColumn_invio(false);
                    } else {
                        rowData.setColumn_invio(true);
                    }
                    updateRecordFInvio(rowData.getColumn_id(), rowData.getColumn_invio());
                    table_f.refresh();

                }
            });
            return row;
        });


    }

    /**
     * Saves one C record's invio flag. It builds a batch with exactly one statement, so every
     * parallel list gets one entry at index 0. It then serialises the batch with makeStringJsonDB
     * and sends it through the shared server channel. Nothing is returned. A reply containing
     * "#ERR:" ends the method, and only a JSONException is caught and logged, so other exceptions
     * reach the caller.
     */
    private void updateRecordCInvio(String id, boolean invio) {

        try {
            // The boolean becomes the SQL literal 1 or 0. For example, true with id "42" gives
            // UPDATE a_alcoav_c SET invio=1 WHERE id=42.
            String inv = "";
            if (invio) {
                inv = "1";
            } else {
                inv = "0";
            }
            List<String> columnmx = new ArrayList<>();
            List<String> tablemx = new ArrayList<>();
            List<String> wheremx = new ArrayList<>();
            List<String> tipoSQLmx = new ArrayList<>();
            List<String> strSQLmx = new ArrayList<>();
            List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
            List<Boolean> lastIDmx = new ArrayList<>();
            // Both maps hold the same one-element array res, containing "", at key 0. This gives
            // makeStringJsonDB matching type and value arrays for the single statement.
            String[][] tipo_insmx = null;
            String[] res = new String[1];
            String[][] valoremx = null;
            int iterators = 0;
            HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();
            HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();
            String str = "";
            str = "UPDATE a_alcoav_c SET invio=" + inv + " WHERE id=" + id;
            // lastIDmx, tipoSQLmx, strSQLmx and lenghtBidimensionalArraymx are parallel: index i
            // in each describes statement i. Any further statement needs an entry in all four,
            // plus a new key in both maps.
            lastIDmx.add(false);
            tipoSQLmx.add("update");
            strSQLmx.add(str);
            lenghtBidimensionalArraymx.add(0);
            res[0] = "";
            ipos.put(iterators, res);
            alores.put(iterators, res);
            iterators += 1;

            // Turns the maps keyed by iteration index into two-dimensional arrays, in the form
            // makeStringJsonDB expects.
            tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            // Update batches pass "ON" together with the type and value arrays. The selects in
            // setListaC and setListaF pass "OFF" and null instead.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
            // The payload goes to the server with the "dbInteraction#@" prefix. The call runs on
            // whatever thread invoked this method, which is the WorkIndicatorDialog task for the
            // bulk buttons.
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            if (data_select.contains("#ERR:")) {
                return;
            }

        } catch (JSONException ex) {
            Logger.getLogger(GenerazioneFlussoInsideController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same single-statement update as updateRecordCInvio, but it targets a_alcoav_f. Both methods
     * build the same structures, so any change to the batch format has to be made in both.
     */
    private void updateRecordFInvio(String id, boolean invio) {

        try {
            String inv = "";
            if (invio) {
                inv = "1";
            } else {
                inv = "0";
            }
            List<String> columnmx = new ArrayList<>();
            List<String> tablemx = new ArrayList<>();
            List<String> wheremx = new ArrayList<>();
            List<String> tipoSQLmx = new ArrayList<>();
            List<String> strSQLmx = new ArrayList<>();
            List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
            List<Boolean> lastIDmx = new ArrayList<>();
            String[][] tipo_insmx = null;
            String[] res = new String[1];
            String[][] valoremx = null;
            int iterators = 0;
            HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();
            HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();
            String str = "";
            str = "UPDATE a_alcoav_f SET invio=" + inv + " WHERE id=" + id;
            lastIDmx.add(false);
            tipoSQLmx.add("update");
            strSQLmx.add(str);
            lenghtBidimensionalArraymx.add(0);
            res[0] = "";
            ipos.put(iterators, res);
            alores.put(iterators, res);
            iterators += 1;

            tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            if (data_select.contains("#ERR:")) {
                return;
            }

        } catch (JSONException ex) {
            Logger.getLogger(GenerazioneFlussoInsideController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads every C record whose id_testa equals the argument and appends them to lista_c. The
     * list is not cleared here, so callers clear it first, as btnModificaRecordC does; otherwise
     * rows appear twice. If the reply contains "#ERR:", the list stays unchanged. JSON access
     * errors are thrown to the caller.
     */
    public void setListaC(String id_flusso) throws Exception {

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();

        List<Boolean> lastID = new ArrayList<Boolean>();

        String strJson = "";
        String data_select = "";

        // A select carries no values, so the call below passes single entries (false, 0) for the
        // parallel lists and null for the type and value arrays.
        lastID.add(false);
        String str = "";
        // The database formats some columns before sending them. data_doc becomes yyyymmdd text,
        // causale_mov is left-padded with zeros to three characters (for example 5 becomes "005"),
        // and a NULL note becomes an empty string.
        str = "SELECT id,data_mov,tipo_record,tipo_richiesta,tipo_registro,codice_ufficio,anno_protocollo,numero_protocollo,numero_record,codice_prodotto,codice_wbs,\n"
                + "qta_kg,qta_anidri_lt,qta_idrati_lt,grado_alcolico,volume_nominale,numero_confezioni,tipo_documento,numero_documento,DATE_FORMAT(data_doc, '%Y%m%d') AS data_doc,dest_siglainiziale,dest_codiceidentificativo,\n"
                + "tipo_mov,LPAD(causale_mov,3,'0') AS causale_mov,IFNULL(note,'') AS note,numero_progarc,numero_identificatodraft,progressivo_dettdaa,parte_fissa,tipo_stoccaggio,valore_fisso30,invio\n"
                + "FROM a_alcoav_c\n"
                + "WHERE id_testa=" + id_flusso + " ";

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // "#ERR:" is the server's error marker. Any reply without it is parsed as a JSON array of
        // row objects.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject daa = arrayJson.getJSONObject(i);

                // JSONObject.get throws JSONException when a key is absent, so the reply must
                // contain every column listed here. A JSON null value becomes the text "null".
                String id = daa.get("id").toString();
                String data_mov = daa.get("data_mov").toString();
                String anno_protocollo = daa.get("anno_protocollo").toString();
                String invio = daa.get("invio").toString();
                String codice_ufficio = daa.get("codice_ufficio").toString();
                String tipo_registro = daa.get("tipo_registro").toString();
                String numero_protocollo = daa.get("numero_protocollo").toString();
                String parte_fissa = daa.get("parte_fissa").toString();
                String numero_record = daa.get("numero_record").toString();
                String codice_prodotto = daa.get("codice_prodotto").toString();
                String quantita_kg = daa.get("qta_kg").toString();
                String litri_anidri = daa.get("qta_anidri_lt").toString();
                String quantita_lidrati = daa.get("qta_idrati_lt").toString();
                String grado_alcolico = daa.get("grado_alcolico").toString();
                String tipo_stoccaggio = daa.get("tipo_stoccaggio").toString();
                String volume_nominale = daa.get("volume_nominale").toString();
                String nr_bottiglie = daa.get("numero_confezioni").toString();
                String tipo_doc = daa.get("tipo_documento").toString();
                String numero_doc = daa.get("numero_documento").toString();
                String data_doc = daa.get("data_doc").toString();
                String dest_siglainiziale = daa.get("dest_siglainiziale").toString();
                String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString();
                String tipo_movimento = daa.get("tipo_mov").toString();
                String valore_fisso30 = daa.get("valore_fisso30").toString();
                String note = daa.get("note").toString();
                String nprog_arcrif = daa.get("numero_progarc").toString();
                String numero_localedraftdaa = daa.get("numero_identificatodraft").toString();
                String progressivo_dettdaa = daa.get("progressivo_dettdaa").toString();
                String causale_mov = daa.get("causale_mov").toString();

                // The constructor takes its values by position, so the argument order must match
                // the constructor of ColumnTableFlussoInsideC. Boolean.parseBoolean gives true
                // only for the text "true", in any letter case; any other text gives false.
                ColumnTableFlussoInsideC oper = new ColumnTableFlussoInsideC(parte_fissa, tipo_registro, codice_ufficio, anno_protocollo, numero_protocollo,
                        numero_record, codice_prodotto, quantita_kg, litri_anidri, quantita_lidrati, grado_alcolico, tipo_stoccaggio, volume_nominale,
                        nr_bottiglie, tipo_doc, numero_doc, data_doc, dest_siglainiziale, dest_codiceidentificativo, tipo_movimento, causale_mov,
                        note, nprog_arcrif, numero_localedraftdaa, progressivo_dettdaa, Boolean.parseBoolean(invio), id, data_mov);
                lista_c.add(oper);

            }
        }

    }

    /**
     * Stores the header id that the edit dialogs use to reload the lists after they close.
     */
    public void setIdTesta(String id_testa) {
        this.id_testa = id_testa;
    }

    /**
     * Reloads the F records for one header id. Unlike setListaC, it clears lista_f first, so
     * calling it twice does not duplicate rows. The reply is handled the same way: "#ERR:" leaves
     * the list empty, and a missing key throws JSONException.
     */
    public void setListaF(String id_flusso) throws Exception {
        lista_f.clear();

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();


        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();

        List<Boolean> lastID = new ArrayList<Boolean>();

        String strJson = "";
        String data_select = "";

        lastID.add(false);
        String str = "";
        // The selected amount columns are mapped by name to the row fields below. For example,
        // importo_sped feeds importo_impegnato and importo_provacc feeds importo_versato.
        str = "SELECT id,data_mov,tipo_record,tipo_richiesta,importo_sped,importo_terzecopie,\n"
                + "importo_provacc,importo_provvscaduti,importo_disponibile,codfisc_cogarante,note,parte_fissa,invio \n"
                + "FROM a_alcoav_f\n"
                + "WHERE  id_testa=" + id_flusso;

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject daa = arrayJson.getJSONObject(i);
                String parte_fissa = daa.get("parte_fissa").toString();
                String data_mov = daa.get("data_mov").toString();
                String id = daa.get("id").toString();
                String valore_fisso = "C";
                String importo_impegnato = daa.get("importo_sped").toString();
                String importo_rientro = daa.get("importo_terzecopie").toString();
                String importo_versato = daa.get("importo_provacc").toString();
                String importo_scaduto = daa.get("importo_provvscaduti").toString();
                String importo_disponibile = daa.get("importo_disponibile").toString();
                String co_garante = daa.get("codfisc_cogarante").toString();
                String inv = daa.get("invio").toString();
                String note = daa.get("note").toString();
                // The constructor takes its values by position, in the order of
                // ColumnTableFlussoInsideF. invio follows the same parseBoolean rule as the C
                // rows.
                lista_f.add(new ColumnTableFlussoInsideF(parte_fissa, importo_impegnato, importo_rientro, importo_versato, importo_scaduto,
                        importo_disponibile, co_garante, note, data_mov, Boolean.parseBoolean(inv), id));
            }
        }

    }

    /**
     * Closes the window that contains the close icon.
     */
    @FXML
    private void btnClose(MouseEvent event) {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    /**
     * Where in the scene the last mouse press happened. The edit dialogs are undecorated, so their
     * drag handlers use these values to move the window.
     */
    double xOffset = 0;
    double yOffset = 0;

    /**
     * Opens the modal C edit dialog for the selected row and does nothing if no row is selected.
     * The dialog's data is loaded in a WorkIndicatorDialog task. When the task ends without an
     * error, the dialog is shown; after it closes, lista_c is rebuilt from the database.
     */
    @FXML
    private void btnModificaRecordC(ActionEvent event) {
        final ColumnTableFlussoInsideC oper = table_c.getSelectionModel().getSelectedItem();
        if (oper != null) {

            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/GenerazioneFlussoInsideModificaC.fxml"));
                final Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("");
                stage.setScene(new Scene(loader.load()));
                final GenerazioneFlussoInsideModificaCController controller = loader.getController();
                // The dragged window keeps the pressed point under the cursor. For example, a
                // press at scene (30,10) followed by a drag to screen (500,300) moves the window
                // to (470,290). The window is 0.8 opaque while dragged and returns to full opacity
                // on release or when the drag is done.
                controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        xOffset = event.getSceneX();
                        yOffset = event.getSceneY();
                    }
                });
                controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        stage.setX(event.getScreenX() - xOffset);
                        stage.setY(event.getScreenY() - yOffset);
                        stage.setOpacity(0.8f);
                    }
                });
                controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                    @Override
                    public void handle(DragEvent event) {
                        stage.setOpacity(1.0f);
                    }
                });
                controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        stage.setOpacity(1.0f);
                    }
                });

                // JavaFX requires modality, style and owner to be set before a stage is first
                // shown; setting them later throws IllegalStateException. The owner is the window
                // of table_f, which is the same window as table_c.
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.UNDECORATED);
                stage.setMaximized(false);
                stage.initOwner(table_f.getScene().getWindow());
                wd = new WorkIndicatorDialog(table_f.getScene().getWindow(), "Caricamento in corso...");
                // Runs when the loading task ends. The dialog opens only when labelWord is
                // non-null and has no "#ERROR:" marker. If the marker is present, the text goes to
                // an error toast.
                wd.addTaskEndNotification(result -> {
                    if (wd != null) {
                        if (wd.labelWord != null) {
                            if (wd.labelWord.contains("#ERROR:")) {
                                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                            } else {
                                try {
                                    // showAndWait blocks until the user closes the dialog, so the
                                    // reload below sees whatever the dialog saved.
                                    stage.showAndWait();
                                    // setListaC only appends, so the list must be emptied before
                                    // it is refilled.
                                    lista_c.clear();
                                    setListaC(id_testa);

                                } catch (Exception ex1) {
                                    Logger.getLogger(GenerazioneFlussoInsideController.class.getName()).log(Level.SEVERE, null, ex1);
                                }

                            }

                        }

                    }

                });
                // The lambda does the slow loading work. Any exception it throws is stored in
                // wd.labelWord with the "#ERROR:" prefix, which the end notification then reports.
                // The lambda always returns 1.
                wd.exec("123", inputParam -> {
                    try {
                        controller.setModifica(oper.getColumn_id());

                    } catch (Exception ex1) {
                        wd.labelWord = "#ERROR:" + ex1.toString();
                    }
                    return 1;
                }
                );

            } catch (IOException ex) {
                Logger.getLogger(GenerazioneFlussoInsideController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Opens the modal F edit dialog for the selected row. Before the dialog is shown, it computes
     * the opening available amount (importo disponibile) and passes it to the dialog. If the
     * dialog reports an update, it recalculates the later F records and then reloads lista_f.
     */
    @FXML
    private void btnModificaF(ActionEvent event) {

        final ColumnTableFlussoInsideF oper = table_f.getSelectionModel().getSelectedItem();
        if (oper != null) {

            try {

                // The focused index is captured now, and both lambdas use it as a position in
                // lista_f, so it must point to the same row as the selected item.
                final int index = table_f.getSelectionModel().getFocusedIndex();
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/GenerazioneFlussoInsideModificaF.fxml"));
                final Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("");
                stage.setScene(new Scene(loader.load()));
                final GenerazioneFlussoInsideModificaFController controller = loader.getController();
                controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        xOffset = event.getSceneX();
                        yOffset = event.getSceneY();
                    }
                });
                controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        stage.setX(event.getScreenX() - xOffset);
                        stage.setY(event.getScreenY() - yOffset);
                        stage.setOpacity(0.8f);
                    }
                });
                controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                    @Override
                    public void handle(DragEvent event) {
                        stage.setOpacity(1.0f);
                    }
                });
                controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        stage.setOpacity(1.0f);
                    }
                });

                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.UNDECORATED);
                stage.setMaximized(false);
                stage.initOwner(table_f.getScene().getWindow());
                wd = new WorkIndicatorDialog(table_f.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    if (wd != null) {
                        if (wd.labelWord != null) {
                            if (wd.labelWord.contains("#ERROR:")) {
                                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                            } else {
                                try {
                                    stage.showAndWait();

                                    // The recalculation below runs only when the dialog reports
                                    // that it saved a change. lista_f is reloaded either way.
                                    if (controller.isAggiornato()) {

                                        try {

                                            // Sorts by movement date. LocalDate.parse expects ISO
                                            // yyyy-MM-dd text, and any other format throws; that
                                            // exception is caught below and printed. After
                                            // sorting, the last element holds the latest date.
                                            Collections.sort(lista_f, new Comparator<ColumnTableFlussoInsideF>() {
                                                @Override
                                                 public int compare(ColumnTableFlussoInsideF o1, ColumnTableFlussoInsideF o2) {
                                                    LocalDate dt = LocalDate.parse(o1.getColumn_datamov());
                                                    LocalDate dt2 = LocalDate.parse(o2.getColumn_datamov());

                                                    return dt.compareTo(dt2);
                                                }
                                            });

                                            // The range starts the day after the edited row's date
                                            // and ends at the latest date in the list. For
                                            // example, an edit on day 10 of a month gives dadata
                                            // on day 11. The edited row's own date is passed as
                                            // the last argument.
                                            if (index >= 0) {
                                                String adata = lista_f.get(lista_f.size() - 1).getColumn_datamov();
                                                String id = oper.getColumn_id();
                                                String data_modifica = oper.getColumn_datamov();
                                                LocalDate dt4Agg = LocalDate.parse(data_modifica);
                                                LocalDate dtn = dt4Agg.plusDays(1);
                                                String dadata = dtn.toString();
                                                // The helper's returned string is stored in
                                                // wd.labelWord.
                                                wd.labelWord = FXMLDocumentController.util.ALCOAVAggiornaFOperSiRPV("REALE", "ALCOAV", dadata, adata, "", id_testa, data_modifica);

                                            }
                                        } catch (Exception e) {
                                            System.out.println(e.toString());
                                        }

                                    }
                                    // The rebuild runs whether or not a recalculation happened.
                                    // Exceptions from the dialog or from the reload are swallowed.
                                    lista_f.clear();
                                    setListaF(id_testa);
                                } catch (Exception e) {

                                }
                            }

                        }

                    }

                });
                // Runs in the WorkIndicatorDialog task. It sets the available amount on the dialog
                // before setModifica, and any failure becomes an "#ERROR:" label.
                wd.exec("123", inputParam -> {
                    try {
                        if (index >= 0) {
                            // For the first row, the amount comes from a lookup by record id if it
                            // is positive. Otherwise it is rebuilt from the row itself as
                            // disponibile + scaduto + impegnato − versato − rientro, rounded
                            // half-up to two decimals. For example, 100 + 5 + 20 − 30 − 10 =
                            // 85.00.
                            if (index == 0) {
                                String importo_pass = FXMLDocumentController.ricerca.getImportoDispAccisaID_RECORDF(lista_f.get(index).getColumn_id());

                                // Double.parseDouble throws on text that is not a number or on
                                // null. The catch below turns that into an error toast, and the
                                // dialog is not shown.
                                if (Double.parseDouble(importo_pass) > 0) {
                                    controller.setImporto_disp(new BigDecimal(importo_pass));
                                } else {
                                    importo_pass = lista_f.get(index).getColumn_importodisponibile();
                                    String importo_scad = lista_f.get(index).getColumn_importoscaduto();
                                    String importo_imp = lista_f.get(index).getColumn_importoimp();
                                    String importo_vers = lista_f.get(index).getColumn_importoversato();
                                    String importo_rientro = lista_f.get(index).getColumn_importorientro();
                                    BigDecimal importo_disp = new BigDecimal(importo_pass).add(new BigDecimal(importo_scad)).add(new BigDecimal(importo_imp)).subtract(new BigDecimal(importo_vers)).subtract(new BigDecimal(importo_rientro));
                                    controller.setImporto_disp(new BigDecimal(importo_disp.setScale(2, RoundingMode.HALF_UP).toString()));
                                }
                            } else {
                                // For any later row, the opening amount is the available amount of
                                // the row just before it in lista_f.
                                String importo_pass = lista_f.get(index - 1).getColumn_importodisponibile();
                                controller.setImporto_disp(new BigDecimal(importo_pass));
                            }
                        }

                        controller.setModifica(oper.getColumn_id());

                    } catch (Exception ex1) {
                        wd.labelWord = "#ERROR:" + ex1.toString();
                    }
                    return 1;
                }
                );

            } catch (IOException ex) {
                Logger.getLogger(GenerazioneFlussoInsideController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Clears the invio flag on every C row. The task sends one UPDATE per row and updates the row
     * object after each one. Once the task ends, table_c is refreshed, unless an error was
     * reported.
     */
    @FXML
    private void btnDeselezionaC(ActionEvent event) {
        wd = new WorkIndicatorDialog(table_f.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {
                    if (wd.labelWord.contains("#ERROR:")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    } else {
                        table_c.refresh();
                    }
                }
                // The shared dialog reference is dropped once its notification has run.
                wd = null;
            }

        });
        wd.exec("123", inputParam -> {
            try {
                // updateRecordCInvio catches only JSONException. Any other exception stops the
                // loop, and rows already processed keep their new flag.
                for (int i = 0; i < lista_c.size(); i++) {
                    updateRecordCInvio(lista_c.get(i).getColumn_id(), false);
                    lista_c.get(i).setColumn_invio(false);
                }
            } catch (Exception ex) {
                wd.labelWord = "#ERROR:" + ex.toString();
            }
            return 1;
        }
        );
    }

    /**
     * Sets the invio flag on every C row, one UPDATE per row, and then refreshes table_c.
     */
    @FXML
    private void btnSelezionaC(ActionEvent event) {
        wd = new WorkIndicatorDialog(table_f.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {
                    if (wd.labelWord.contains("#ERROR:")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    } else {
                        table_c.refresh();
                    }
                }
                wd = null;
            }

        });
        wd.exec("123", inputParam -> {
            try {
                // Each row's database update is sent before its in-memory value changes. If an
                // exception stops the loop midway, database and list still agree for the rows
                // already done.
                for (int i = 0; i < lista_c.size(); i++) {
                    updateRecordCInvio(lista_c.get(i).getColumn_id(), true);
                    lista_c.get(i).setColumn_invio(true);

                }
            } catch (Exception ex) {
                wd.labelWord = "#ERROR:" + ex.toString();
            }
            return 1;
        }
        );
    }

    /**
     * Clears the invio flag on every F row, one UPDATE per row, and then refreshes table_f.
     */
    @FXML
    private void btnDeselezionaF(ActionEvent event) {
        wd = new WorkIndicatorDialog(table_f.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {
                    if (wd.labelWord.contains("#ERROR:")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    } else {
                        table_f.refresh();
                    }
                }
                wd = null;
            }

        });
        wd.exec("123", inputParam -> {
            try {
                for (int i = 0; i < lista_f.size(); i++) {
                    updateRecordFInvio(lista_f.get(i).getColumn_id(), false);
                    lista_f.get(i).setColumn_invio(false);
                }
            } catch (Exception ex) {
                wd.labelWord = "#ERROR:" + ex.toString();
            }
            return 1;
        }
        );
    }

    /**
     * Sets the invio flag on every F row, one UPDATE per row, and then refreshes table_f.
     */
    @FXML
    private void btnSelezionaF(ActionEvent event) {
        wd = new WorkIndicatorDialog(table_f.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {

                    if (wd.labelWord.contains("#ERROR:")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    } else {
                        table_f.refresh();
                    }
                }
                wd = null;
            }

        });
        wd.exec("123", inputParam -> {
            try {
                for (int i = 0; i < lista_f.size(); i++) {
                    updateRecordFInvio(lista_f.get(i).getColumn_id(), true);
                    lista_f.get(i).setColumn_invio(true);
                }
            } catch (Exception ex) {
                wd.labelWord = "#ERROR:" + ex.toString();
            }
            return 1;
        }
        );
    }

    /**
     * Writes lista_c to an .xls workbook at the chosen path. The sheet has one styled header row
     * and then one row per record, in list order. After writing, the file is opened with the
     * desktop's default application. It returns true on success. If the file cannot be created or
     * written, it shows an error alert and returns false.
     */
    private boolean SaveFile(File file) {
        try {

            // FileNotFoundException is thrown here if the path cannot be opened for writing, for
            // example when the file is locked.
            FileOutputStream fileOut = new FileOutputStream(file);

            //Create Workbook instance for the .xls file
            HSSFWorkbook workbook = new HSSFWorkbook();

            //Create a Sheet object to store workbook's worksheet 
            HSSFSheet worksheet = workbook.createSheet("POI Worksheet");

            //Create a CellStyle object to hold font (and relevant) styling information
            CellStyle style = workbook.createCellStyle();

            //Set background colour to light blue
            style.setFillForegroundColor(HSSFColor.LIGHT_BLUE.index);

            //Make Bold and white Font and assign with cell style
            style.setFillPattern(CellStyle.SOLID_FOREGROUND);
            Font font = workbook.createFont();
            font.setColor(HSSFColor.WHITE.index);
            font.setBold(true);
            style.setFont(font);

            //Create Header Row and add the column titles to it
            Row row1 = worksheet.createRow(0);
            // The header titles occupy cells 0 to 15, and the data loop below fills the same 16
            // positions. A column added or moved in one place must be changed in the other.
            Cell cell = row1.createCell(0);
            cell.setCellValue("NUMERO DOC");
            cell.setCellStyle(style);
            cell = row1.createCell(1);

            cell.setCellValue("DATA MOV.");
            //Assign Cell with Style 'style' object 
            cell.setCellStyle(style);
            cell = row1.createCell(2);

            cell.setCellValue("DATA DOC.");
            cell.setCellStyle(style);
            cell = row1.createCell(3);

            cell.setCellValue("DEST.SIGLA");
            cell.setCellStyle(style);
            cell = row1.createCell(4);

            cell.setCellValue("ANNO PROTOCOLLO");
            cell.setCellStyle(style);
            cell = row1.createCell(5);

            cell.setCellValue("PROTOCOLLO");
            cell.setCellStyle(style);
            cell = row1.createCell(6);

            cell.setCellValue("ARC");
            cell.setCellStyle(style);
            cell = row1.createCell(7);

            cell.setCellValue("NR BOTTIGLIE");
            cell.setCellStyle(style);
            cell = row1.createCell(8);

            cell.setCellValue("QUANTITA IDRATI");
            cell.setCellStyle(style);
            cell = row1.createCell(9);

            cell.setCellValue("QUANTITA ANIDRI");
            cell.setCellStyle(style);
            cell = row1.createCell(10);

            cell.setCellValue("QUANTITA KG");
            cell.setCellStyle(style);
            cell = row1.createCell(11);

            cell.setCellValue("VOLUME NOM.");
            cell.setCellStyle(style);
            cell = row1.createCell(12);

            cell.setCellValue("CAUSALE MOV");
            cell.setCellStyle(style);
            cell = row1.createCell(13);

            cell.setCellValue("TIPO DOC.");
            cell.setCellStyle(style);
            cell = row1.createCell(14);

            cell.setCellValue("TIPO STOCCAGGIO");
            cell.setCellStyle(style);
            cell = row1.createCell(15);

            cell.setCellValue("N.LOCALE DRAFT");
            cell.setCellStyle(style);

            // Data starts at sheet row 1, because row 0 holds the header, so record i lands in row
            // i+1.
            int y = 1;
            for (int i = 0; i < lista_c.size(); i++) {

                Row row = worksheet.createRow(y);

                cell = row.createCell(0);
                cell.setCellValue(lista_c.get(i).getColumn_numerodoc());

                cell = row.createCell(1);
                cell.setCellValue(lista_c.get(i).getColumn_datamov());

                cell = row.createCell(2);
                cell.setCellValue(lista_c.get(i).getColumn_datadoc());

                cell = row.createCell(3);
                cell.setCellValue(lista_c.get(i).getColumn_destsigla());

                cell = row.createCell(4);
                cell.setCellValue(lista_c.get(i).getColumn_annoprotocollo());

                cell = row.createCell(5);
                cell.setCellValue(lista_c.get(i).getColumn_protocollo());

                cell = row.createCell(6);
                cell.setCellValue(lista_c.get(i).getColumn_narcrif());

                cell = row.createCell(7);
                cell.setCellValue(lista_c.get(i).getColumn_nrbottiglie());

                cell = row.createCell(8);
                cell.setCellValue(lista_c.get(i).getColumn_quantitaidrati());

                cell = row.createCell(9);
                cell.setCellValue(lista_c.get(i).getColumn_quantitaanidri());

                cell = row.createCell(10);
                cell.setCellValue(lista_c.get(i).getColumn_quantitakg());

                cell = row.createCell(11);
                cell.setCellValue(lista_c.get(i).getColumn_volumenominale());

                cell = row.createCell(12);
                cell.setCellValue(lista_c.get(i).getColumn_causalemov());

                cell = row.createCell(13);
                cell.setCellValue(lista_c.get(i).getColumn_tipodoc());

                cell = row.createCell(14);
                cell.setCellValue(lista_c.get(i).getColumn_tipostoccaggio());

                cell = row.createCell(15);
                cell.setCellValue(lista_c.get(i).getColumn_nlocaledraft());

                y++;
            }
            // The workbook is written, flushed and closed before the file is opened, so the viewer
            // sees the complete file.
            workbook.write(fileOut);
            fileOut.flush();
            fileOut.close();
            Desktop.getDesktop().open(file);
            return true;

        } catch (FileNotFoundException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        } catch (IOException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
        return false;
    }

    /**
     * Same export as SaveFile, but for lista_f. The header and data rows use six columns, 0 to 5,
     * and their order must match.
     */
    private boolean SaveFileF(File file) {
        try {

            FileOutputStream fileOut = new FileOutputStream(file);

            //Create Workbook instance for the .xls file
            HSSFWorkbook workbook = new HSSFWorkbook();

            //Create a Sheet object to store workbook's worksheet 
            HSSFSheet worksheet = workbook.createSheet("POI Worksheet");

            //Create a CellStyle object to hold font (and relevant) styling information
            CellStyle style = workbook.createCellStyle();

            //Set background colour to light blue
            style.setFillForegroundColor(HSSFColor.LIGHT_BLUE.index);

            //Make Bold and white Font and assign with cell style
            style.setFillPattern(CellStyle.SOLID_FOREGROUND);
            Font font = workbook.createFont();
            font.setColor(HSSFColor.WHITE.index);
            font.setBold(true);
            style.setFont(font);

            //Create Header Row and add the column titles to it
            Row row1 = worksheet.createRow(0);
            Cell cell = row1.createCell(0);

            cell.setCellValue("DATA MOV.");
            //Assign Cell with Style 'style' object 
            cell.setCellStyle(style);
            cell = row1.createCell(1);

            cell.setCellValue("IMPORTO DISPONIBILE");
            cell.setCellStyle(style);
            cell = row1.createCell(2);

            cell.setCellValue("IMPORTO IMPEGNATO");
            cell.setCellStyle(style);
            cell = row1.createCell(3);

            cell.setCellValue("IMPORTO RIENTRO");
            cell.setCellStyle(style);
            cell = row1.createCell(4);

            cell.setCellValue("IMPORTO SCADUTO");
            cell.setCellStyle(style);
            cell = row1.createCell(5);

            cell.setCellValue("IMPORTO VERSATO");
            cell.setCellStyle(style);

            int y = 1;
            for (int i = 0; i < lista_f.size(); i++) {

                Row row = worksheet.createRow(y);

                cell = row.createCell(0);
                cell.setCellValue(lista_f.get(i).getColumn_datamov());

                cell = row.createCell(1);
                cell.setCellValue(lista_f.get(i).getColumn_importodisponibile());

                cell = row.createCell(2);
                cell.setCellValue(lista_f.get(i).getColumn_importoimp());

                cell = row.createCell(3);
                cell.setCellValue(lista_f.get(i).getColumn_importorientro());

                cell = row.createCell(4);
                cell.setCellValue(lista_f.get(i).getColumn_importoscaduto());

                cell = row.createCell(5);
                cell.setCellValue(lista_f.get(i).getColumn_importoversato());

                y++;
            }
            workbook.write(fileOut);
            fileOut.flush();
            fileOut.close();
            Desktop.getDesktop().open(file);
            return true;

        } catch (FileNotFoundException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        } catch (IOException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
        return false;
    }

    /**
     * Asks for a target .xls path and exports the C records there. If the user cancels the dialog,
     * nothing is written.
     */
    @FXML
    private void btnStampaC(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();

        //Set extension filter
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("excel files (*.xls)", "*.xls");
        fileChooser.getExtensionFilters().add(extFilter);

        //Show save file dialog
        File file = fileChooser.showSaveDialog(column_volumenominale.getContextMenu());
        if (file != null) {
            SaveFile(file);
            // Desktop.getDesktop throws on platforms without desktop integration, so it is only
            // called when isDesktopSupported returns true.
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().open(file);
                } catch (IOException ex) {
                    System.out.println(ex.toString());
                }
            }

        }
    }

    /**
     * Asks for a target .xls path and exports the F records there through SaveFileF. A cancelled
     * dialog returns null, and nothing is written.
     */
    @FXML
    private void btnStampaF(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();

        //Set extension filter
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("excel files (*.xls)", "*.xls");
        fileChooser.getExtensionFilters().add(extFilter);

        //Show save file dialog
        File file = fileChooser.showSaveDialog(column_volumenominale.getContextMenu());
        if (file != null) {
            SaveFileF(file);
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().open(file);
                } catch (IOException ex) {
                    System.out.println(ex.toString());
                }
            }

        }
    }

}
