/*
 * Controller for a JavaFX window that shows product rows in a table, saves them as one batch of
 * database inserts, and exports them to an .xls sheet. A caller fills the table through
 * setRefreshList with JSON objects, and can set numeroMVV and data_docMVV first through their
 * setters. btnSalva checks the rows, reads the form controls and hands the values to salva. When
 * check_mexal is selected, salva first creates a document through util.createDocMX and records it
 * in docsMX. It then builds the insert statements and sends them to the server in one request,
 * leaving the server's reply in wd.labelWord for the end notification to judge. Because
 * lista_table backs the table, the save and the export both read the rows the user sees.
 */
package vin.mvv;

import belbezo.classi.ColumnTableFCASDMVV;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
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
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.AnagGeneraSoggettiT;
import vin.controller.SearchClientiController;
import vin.controller.StampaMovimentiController;

import static vin.controller.FXMLDocumentController.*;

public class FinestraCASDMVVController implements Initializable {

    /**
     * Offers three fixed codes. The selected code becomes sigla, which goes into the operation
     * insert and, when check_mexal is selected, into util.createDocMX.
     */
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_sigla;
    @FXML
    private JFXTextField editText_serie;
    @FXML
    private JFXTextField editText_numero;
    /**
     * The chosen date is read with LocalDate.toString, which gives the ISO yyyy-MM-dd form. With
     * no date picked, data_doc stays "".
     */
    @FXML
    private JFXDatePicker dtp_data;
    /**
     * When selected, salva creates a document through util.createDocMX before it builds the
     * database statements, and links that document to the operation.
     */
    @FXML
    private JFXCheckBox check_mexal;
    
    /**
     * Its items are lista_cmbx_esoneroderoga_aq, whose first entry is null, so choosing that entry
     * sends an empty cod_esonero.
     */
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_esonero;
    /**
     * btnSearchCliente fills this from the search dialog. The user can also type a code, and
     * btnSalva sends the trimmed text as the client code.
     */
    @FXML
    private JFXTextField editText_cliente;
    @FXML
    private JFXTextField editText_note;
    
    /**
     * Its items are lista_table, set in initialize, so rows added to that list show up here.
     */
    @FXML
    private TableView<ColumnTableFCASDMVV> table;

    /**
     * Each column below is bound in initialize by a property name on ColumnTableFCASDMVV that
     * matches the field name.
     */
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_qta;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_codicewbs;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_categoria;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_classificazione;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_attocert;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_statofisico;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_volnom;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_annata;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_percannata;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_numido;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_dataido;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_colore;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_biologico;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_coddopigp;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_sottozona;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_codvigna;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_menzioni;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_ebacchus;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_varieta;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_percvarieta;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_origineuve;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_paeseprov;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_paese;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_zonaviticola;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_praticheeno;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_massavol;
    @FXML
    private TableColumn<ColumnTableFCASDMVV, String> column_altrevarieta;
    
    
    /**
     * Backs the table and is read by btnSalva, salva and writeFileExcell. In this class,
     * setRefreshList adds rows to it and never replaces them.
     */
    ObservableList<ColumnTableFCASDMVV> lista_table = FXCollections.observableArrayList();
    
    @FXML
    private StackPane stack;
    
    /**
     * Binds the table columns, fills the sigla combo with fixed codes, and loads the esonero combo
     * from the server.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
       try {  
           
        // PropertyValueFactory looks up a column_qtaProperty() or getColumn_qta() accessor on the
        // row object by reflection. A misspelt name gives empty cells rather than a compile error.
        column_qta.setCellValueFactory(new PropertyValueFactory("column_qta"));
        column_codicewbs.setCellValueFactory(new PropertyValueFactory("column_codicewbs"));
        column_categoria.setCellValueFactory(new PropertyValueFactory("column_categoria"));
        column_classificazione.setCellValueFactory(new PropertyValueFactory("column_classificazione"));
        column_attocert.setCellValueFactory(new PropertyValueFactory("column_attocert"));
        column_statofisico.setCellValueFactory(new PropertyValueFactory("column_statofisico"));
        column_volnom.setCellValueFactory(new PropertyValueFactory("column_volnom"));
        column_annata.setCellValueFactory(new PropertyValueFactory("column_annata"));
        column_percannata.setCellValueFactory(new PropertyValueFactory("column_percannata"));
        column_numido.setCellValueFactory(new PropertyValueFactory("column_numido"));
        column_dataido.setCellValueFactory(new PropertyValueFactory("column_dataido"));
        column_colore.setCellValueFactory(new PropertyValueFactory("column_colore"));
        column_biologico.setCellValueFactory(new PropertyValueFactory("column_biologico"));
        column_coddopigp.setCellValueFactory(new PropertyValueFactory("column_coddopigp"));
        column_sottozona.setCellValueFactory(new PropertyValueFactory("column_sottozona"));
        column_codvigna.setCellValueFactory(new PropertyValueFactory("column_codvigna"));
        column_menzioni.setCellValueFactory(new PropertyValueFactory("column_menzioni"));
        column_ebacchus.setCellValueFactory(new PropertyValueFactory("column_ebacchus"));
        column_varieta.setCellValueFactory(new PropertyValueFactory("column_varieta"));
        column_percvarieta.setCellValueFactory(new PropertyValueFactory("column_percvarieta"));
        column_origineuve.setCellValueFactory(new PropertyValueFactory("column_origineuve"));
        column_paeseprov.setCellValueFactory(new PropertyValueFactory("column_paeseprov"));
        column_paese.setCellValueFactory(new PropertyValueFactory("column_paese"));
        column_zonaviticola.setCellValueFactory(new PropertyValueFactory("column_zonaviticola"));
        column_praticheeno.setCellValueFactory(new PropertyValueFactory("column_praticheeno"));
        column_massavol.setCellValueFactory(new PropertyValueFactory("column_massavol"));
        column_altrevarieta.setCellValueFactory(new PropertyValueFactory("column_altrevarieta"));
                 
        // Binds the observable list itself, so rows added to lista_table later appear without
        // calling setItems again.
        table.setItems(lista_table);
        
        
        // Code and description are the same text for each of the three sigla entries.
        cmbx_sigla.getItems().add(new CodiceDescrizioneComboBox("MVV","MVV"));
        cmbx_sigla.getItems().add(new CodiceDescrizioneComboBox("BF","BF"));
        cmbx_sigla.getItems().add(new CodiceDescrizioneComboBox("CL","CL"));
         
        // Makes MVV the default, so sigla is non-empty unless the user clears the selection.
        cmbx_sigla.getSelectionModel().selectFirst();
        
        // Fills the list first and then hands that same list instance to the combo, so a later
        // call to setListaComboboxEsoneroDerogaAQ refreshes the combo's items as well.
        setListaComboboxEsoneroDerogaAQ();
        cmbx_esonero.setItems(lista_cmbx_esoneroderoga_aq);
       
       } catch (JSONException ex) {
           // Only setListaComboboxEsoneroDerogaAQ throws JSONException here. By this point the
           // column bindings and the sigla items are already set, so the window still opens with a
           // partial esonero list.
           Logger.getLogger(FinestraCASDMVVController.class.getName()).log(Level.SEVERE, null, ex);
       }
    }
    
    
    /**
     * Public and shared with the esonero combo. Its first element is null, to stand for no
     * selection.
     */
    public ObservableList<CodiceDescrizioneComboBox> lista_cmbx_esoneroderoga_aq= FXCollections.observableArrayList();

    /**
     * Sends a single select to the server as "dbInteraction#@" followed by the JSON built by
     * util.makeStringJsonDB. It expects back either text containing "#ERR:" or a JSON array of
     * objects with codice and descrizione keys.
     */
    public void setListaComboboxEsoneroDerogaAQ() throws JSONException
    {
        
        // Clearing first means a repeated call replaces the entries instead of duplicating them.
        lista_cmbx_esoneroderoga_aq.clear();
        
       List<String> tipoSQL = new ArrayList<String>();
       List<String> strSQL = new ArrayList<String>();
       
       // lastID holds one flag per statement, in step with tipoSQL and strSQL. It is false here,
       // just as salva uses false for the SET statements it adds itself.
       List<Boolean> lastID = new ArrayList<Boolean>();
       lastID.add(false);
       
       
       tipoSQL.add("select"); strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
       
       // Passes "OFF" where salva passes "ON", and null type, value and length arrays, because
       // this select has no bound values.
       String str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
       String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "dbInteraction#@" + str);

       // The null entry is added before the server's answer is checked, so even a failed load
       // leaves the list with that one empty choice.
       lista_cmbx_esoneroderoga_aq.add(null);
       // Any occurrence of "#ERR:" in the reply counts as an error, wherever it appears.
       if(!data_select.contains("#ERR:")) 
       {
          // The query selects CODICE and DESCRIZIONE, but org.json key lookups are case-sensitive,
          // so the reply must use lowercase codice and descrizione keys.
          JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

           for (int i = 0; i < arrayJson.length(); i++) {

            // A record without either key shows an alert and stops the loop. Records already
            // added, and the leading null, stay in the list.
            try {

                JSONObject rec = arrayJson.getJSONObject(i);

                lista_cmbx_esoneroderoga_aq.add(new CodiceDescrizioneComboBox(rec.getString("codice"),rec.getString("descrizione")));

            } catch (JSONException ex) {

                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                return;

            }

        }
       }else{
        // Shows the raw server reply, which carries the "#ERR:" text.
        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
       }
    }
    
    
    /**
     * Reads 27 keys from each object and appends one row per object, without clearing the rows
     * already there. JSONObject.get throws JSONException for a missing key, which leaves earlier
     * objects' rows added and skips the rest.
     */
    public void setRefreshList(JSONArray array) throws JSONException
    {
      for (int i = 0; i < array.length(); i++) {
        JSONObject obj = array.getJSONObject(i);
        // Empty objects are skipped without error.
        if (obj.length() > 0) {           
            
            // These String locals shadow the TableColumn fields of the same names inside this
            // block. A JSON null turns into the text "null" through toString, so such a row passes
            // btnSalva's empty-code check.
            String column_codicewbs = obj.get("codice_prod").toString();
            String column_categoria = obj.get("sian_cat_prodotto").toString();
            String column_classificazione = obj.get("sian_classificazione").toString();
            String column_attocert = obj.get("sian_atto_certificato").toString();
            String column_statofisico = obj.get("sian_cod_stato_fisico").toString();
            String column_volnom = obj.get("sian_volume_nominale").toString();
            String column_annata = obj.get("sian_annata").toString();
            String column_percannata = obj.get("sian_annata_percentuale").toString();
            String column_numido = obj.get("num_ido").toString();
            String column_dataido = obj.get("data_ido").toString();
            String column_colore = obj.get("sian_colore").toString();
            String column_biologico = obj.get("sian_biologico").toString();
            String column_coddopigp = obj.get("sian_codice_dop_igp").toString();
            String column_sottozona = obj.get("sian_cod_sottozona").toString();
            String column_codvigna = obj.get("sian_cod_vigna").toString();
            String column_menzioni = obj.get("sian_menzioni").toString();
            String column_ebacchus = obj.get("sian_cod_ebac").toString();
            String column_varieta = obj.get("sian_varieta").toString();
            String column_percvarieta = obj.get("sian_perc_varieta").toString();
            String column_origineuve = obj.get("sian_origine_uve").toString();
            String column_paeseprov = obj.get("sian_paese_provenienza").toString();
            String column_paese = obj.get("sian_paese").toString();
            String column_zonaviticola = obj.get("sian_cod_zona_viticola").toString();
            String column_praticheeno = obj.get("sian_pratiche_eno").toString();
            String column_massavol = obj.get("sian_massa_volumica").toString();
            String column_altrevarieta = obj.get("sian_altre_varieta").toString();            
            String column_qta = obj.get("qta_sian").toString();
            
            // qta is passed last, after altrevarieta, while the table and the export put it first.
            // The arguments must follow the order of the ColumnTableFCASDMVV constructor, not the
            // table's column order.
            lista_table.add(new ColumnTableFCASDMVV(column_codicewbs,column_categoria,column_classificazione,column_attocert,column_statofisico,column_volnom,column_annata,column_percannata,column_numido,column_dataido,column_colore,column_biologico,column_coddopigp,column_sottozona,column_codvigna,column_menzioni,column_ebacchus,column_varieta,column_percvarieta,column_origineuve,column_paeseprov,column_paese,column_zonaviticola,column_praticheeno,column_massavol,column_altrevarieta,column_qta));
        }
      }
      // Redraws the visible cells after the batch of additions.
      table.refresh();
    }
  
    /**
     * Opens the client search as a modal window and blocks until it closes. It then copies the
     * chosen code into editText_cliente, leaving the field unchanged when the code is "".
     */
    @FXML
    private void btnSearchCliente(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Cliente");
        // load() must run before getController(), which returns null until the FXML has been
        // loaded.
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller
                = (SearchClientiController) loader.getController();
        
        controller.setFillIndirizzo(true, GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ,"");
        
        // JavaFX accepts initModality and initOwner only before the stage is first shown, so both
        // must stay ahead of showAndWait.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.initOwner(((Node) event.getTarget()).getScene().getWindow());
        // showAndWait returns only when the dialog closes, so getController().getCodice() below
        // reads the final choice.
        stage.showAndWait();
        
        String codice = controller.getCodice();
       
        if (!codice.equals("")) {
 
            editText_cliente.setText(codice);

        }
    }
    
    
    /**
     * Holds the strings returned by util.createDocMX for the current save. btnSalva's catch uses
     * it to delete those documents when the save fails. It is null until salva assigns a new list.
     */
    List<String> docsMX = null;
    
    /**
     * Registers the end notification first and then runs the save inside wd.exec. The task always
     * returns 1; the outcome travels only through wd.labelWord, where any "#ERR" text means
     * failure.
     */
    @FXML
    private void btnSalva(ActionEvent event) {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        // After the task ends, an "#ERR" anywhere in wd.labelWord shows an error alert; any other
        // text, including the server reply from salva, counts as success. The text is copied
        // before wd is set to null, because the alert is shown after that.
        wd.addTaskEndNotification(result -> {

            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
            }

            wd = null;

        });
        // The first argument "123" is passed as it stands. The lambda's return value is the same
        // in every path.
        wd.exec("123", inputParam -> {

            try {
                // Resetting to null stops a failure that happens before salva runs from deleting
                // documents left over from an earlier save.
                docsMX = null;

                // Counts rows whose WBS code is "". For example, three rows with one blank code
                // give cort = 1, so nothing is created or inserted.
                int cort=0;
                for(int i=0;i<lista_table.size();i++)
                {
                    if(lista_table.get(i).getColumn_codicewbs().equals(""))
                    {
                        cort++;
                    }
                }
                
                if(cort>0)
                {
                    // The message contains "#ERR", so the end notification shows it as an error.
                    wd.labelWord = "#ERR: Creare prima le anagrafiche prodotti";
                    return 1;
                }                
                
                
                // Each value keeps its "" default when its control is empty or has no selection.
                String sigla = "";
                String serie = editText_serie.getText().trim();
                String numero = editText_numero.getText().trim();
                String data_doc = "";
                String cod_esonero = "";
                String cod_cliente = editText_cliente.getText().trim();
                // The note is sent as typed, without the trim applied to serie, numero and client
                // code.
                String note = editText_note.getText();
                
                boolean flg_mexal = check_mexal.selectedProperty().getValue();
                
                LocalDate dtp = dtp_data.getValue();
                if(dtp!=null)
                {
                 data_doc = dtp.toString();
                }
                
                // cgf is reused for the esonero combo below. A null selection leaves the matching
                // code as "".
                CodiceDescrizioneComboBox cgf = this.cmbx_sigla.getSelectionModel().getSelectedItem();
                if(cgf!=null)
                {
                    sigla = cgf.getCodice();
                }
                
                cgf = this.cmbx_esonero.getSelectionModel().getSelectedItem();
                if(cgf!=null)
                {
                    cod_esonero = cgf.getCodice();
                }
                
                
                // An exception from salva becomes an "#ERR" labelWord, and the Mexal documents
                // this save created are deleted.
                salva(sigla,serie,numero,data_doc,cod_cliente, flg_mexal,cod_esonero,note);

            } catch (Exception e) {
                // wd.labelWord is set first, so the error stays reported even if the cleanup below
                // succeeds. A failure in deleteDocMX replaces it with the deletion error.
                wd.labelWord = "#ERR: " + e;
                // Once salva has started, docsMX is a list. It may be empty, for example when
                // check_mexal is off, and deleteDocMX is then called with no documents.
                if (docsMX != null) {
                    try {
                        String tr = util.deleteDocMX(docsMX);
                        if (tr.contains("#ERR")) {
                            wd.labelWord = tr;
                        }
                    } catch (Exception ex) {
                        wd.labelWord = "#ERR: " + ex;
                    }
                }
            }

            // Reached on success and on caught failure alike; the end notification tells them
            // apart by wd.labelWord.
            return 1;

        });

    }
    
    
    /**
     * Set by callers through the setters below and passed into insert_c_operazioni as its last
     * date and number values. They stay "" if never set.
     */
    String numeroMVV = "";
    String data_docMVV = "";
    
    public void setNumeroMVV(String numeroMVV){
    
        this.numeroMVV = numeroMVV;
    }
    
    public void setData_docMVV(String data_docMVV){
    
        this.data_docMVV = data_docMVV;
    }
    
    /**
     * Steps: optionally create a document through util.createDocMX, build the statement batch, and
     * send it in one request. The text left in wd.labelWord is what btnSalva's notification
     * reports. An early return after a failed document creation sends no database statements.
     */
    private void salva(String sigla, String serie, String numero, String data_doc,String cod_cli,boolean flg_mexal,String cod_esonero,String note) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        HashMap lis = util.getParameters();
        // Boolean.parseBoolean gives true only for "true" in any letter case. If the
        // WBS_MEXAL_LOTTI key is missing, toString on the null value throws NullPointerException,
        // which btnSalva reports as "#ERR".
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        
        

      // Assigned before any document is created, so btnSalva's catch always finds a list once this
      // line has run.
      docsMX = new ArrayList<>();
        if (flg_mexal == true) {

            try {

                // These lists are filled in step, one entry per table row. Index i in every list
                // must refer to the same row, because iva_prodotto reads prodotto.get(i) right
                // after it is added.
                List<String> prodotto = new ArrayList<>();
                List<Double> qta = new ArrayList<>();

                List<String> iva_prodotto = new ArrayList<>();

                List<String> lotto = new ArrayList<>();
                List<Double> lotto_qta = new ArrayList<>();


                prodotto.clear();
                qta.clear();
                
                lotto.clear();
                lotto_qta.clear();
                iva_prodotto.clear();
                
                String tipo_mov = "CAR";
                
                for (int i = 0; i < lista_table.size(); i++) {

                    String codice_prod = lista_table.get(i).getColumn_codicewbs();
                    
                     // Maps each row's WBS code to a product code through
                     // ricerca.getProdottoMXFromWBS, and looks up that product's VAT code through
                     // util.getIvaArtMexal.
                     prodotto.add(ricerca.getProdottoMXFromWBS(codice_prod));
                     iva_prodotto.add(util.getIvaArtMexal(prodotto.get(i)));
                     // Double.parseDouble throws NumberFormatException for an empty or non-numeric
                     // quantity. The catch below does not take that type, so it goes straight to
                     // btnSalva's catch.
                     qta.add(Double.parseDouble(lista_table.get(i).getColumn_qta()));

                     // Each row gets an empty lot and a lot quantity of 0.
                     lotto.add("");
                     lotto_qta.add(0.);

                     
                }

                
                
                // One document is created for all rows together. Its reply lands in wd.labelWord,
                // and "#ERR" in that reply means creation failed.
                wd.labelWord = util.createDocMX(data_doc, qta, prodotto, sigla, tipo_mov, "CASD", lotto, iva_prodotto, lotto_qta, 0, collegamento_wbsmexallotti, false, "", GLOBAL_MAGAZZINO, numero);

                // On success the reply is kept in docsMX for the link inserts further down, and
                // wd.labelWord is cleared to "".
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }


                // A non-empty wd.labelWord here means creation failed and nothing was added to
                // docsMX. The deleteDocMX call and the return then leave the error for the
                // notification and send no database statements.
                if (!wd.labelWord.equals("")) {
                    String tr = util.deleteDocMX(docsMX);
                    if(tr.contains("#ERR"))
                    {
                        wd.labelWord = tr;
                    }
                    return;
                }

            } catch (JSONException | IOException ex) {
                Logger.getLogger(FinestraCASDMVVController.class.getName()).log(Level.SEVERE, null, ex);
                // btnSalva reports it as "#ERR" and deletes the documents in docsMX; nothing is saved.
                throw ex;
            }
        }
        
        
        // One shared one-element array serves as both the type and the value entry for every SET
        // statement below, since those statements have no bound values.
        String res[] = new String[1];

            
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();

        // tipoSQL, strSQL, lastID and lenghtBidimensionalArray grow in step, one entry per
        // statement. ipos and alores get one entry per step, keyed by iterator in the order the
        // steps are added.
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String str = "";
        String data_select = "";

        String[][] tipo_ins = null;
        String[][] valore = null;

        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();

        // Must be incremented after each put into ipos and alores, so their keys run 0, 1, 2 and
        // so on without gaps.
        int iterator = 0;
        
        
        sqlUtil.insert_c_operazioni(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "AQ", data_doc, "0",sigla,serie,numero,"",GLOBAL_MAGAZZINO, cod_cli, "", "", "", "", "", "","","","","","","","","","0",GLOBAL_CODCOMM,cod_esonero,note,"1",data_doc,data_docMVV,numeroMVV,"0","0","","",""); // one "" too many dropped (14 blank columns before invio_sian_id)
        // sqlUtil's lists are copied right after each sqlUtil call, so each copy matches the
        // statements of that call.
        strSQL.addAll(sqlUtil.strSQL);
        tipoSQL.addAll(sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
        lastID.addAll(sqlUtil.lastID);
        ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
               
        
        // In MySQL, LAST_INSERT_ID() returns the auto-increment id of the last insert on the same
        // connection. So this SET must come straight after the operation insert, and @id_oper then
        // links every movement and document row to it.
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        
        iterator++;
        
        // For each row, in order: the movement insert, a SET of @id_mov, and then either a vessel
        // movement or a lot movement that uses @id_mov. Each row's SET overwrites @id_mov, so that
        // order must be kept.
        for (int i = 0; i < lista_table.size(); i++) {
            
            String codice_wbs = lista_table.get(i).getColumn_codicewbs();
            String num_prot = lista_table.get(i).getColumn_numido();
            String data_ido = lista_table.get(i).getColumn_dataido();
            String qta = lista_table.get(i).getColumn_qta();
            String stato_fisico = lista_table.get(i).getColumn_statofisico();
            String vol_nom = lista_table.get(i).getColumn_volnom();
            String ente = "";
            
            
            // "@id_oper" is passed as text, so the row refers to the server-side variable set
            // above. qta fills two of the quantity values.
            sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ,"@id_oper","C",codice_wbs,num_prot, ente, data_ido, "0.0",qta,qta,stato_fisico,GLOBAL_ICQRF,"B","0",GLOBAL_CODCOMM,ricerca.getProdottoMXFromWBS(codice_wbs),"","","","","","","","","","","");
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            
            
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);

            res[0] = "";
            ipos.put(iterator, res);
            alores.put(iterator, res);
            iterator++;
            
            
            // stati fisici 2 e 3: movimento a lotti (confezioni), altrimenti movimento su vaso vinario
            if(!stato_fisico.equals("2") && !stato_fisico.equals("3"))
             {
              // ricerca.getIDVasoWBS takes no row data, so every row in this branch asks for a
              // vessel id with the same arguments.
              String id_vaso = ricerca.getIDVasoWBS(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF);

              sqlUtil.insert_gen_vasi_vinari_mov(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_mov", id_vaso, "0", "AQ", codice_wbs, qta, GLOBAL_ICQRF, GLOBAL_CODCOMM,"0");
              strSQL.addAll(sqlUtil.strSQL);
              tipoSQL.addAll(sqlUtil.tipoinsSQL);
              lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
              lastID.addAll(sqlUtil.lastID);
              ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
              alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
              iterator++;
             }else{
              // The lot code is left empty for every lot movement.
              String lotto =  "";
              // This is the number of packages: quantity divided by nominal volume, rounded to 3
              // decimals. For example, a qta of 7.5 with a vol_nom of 0.75 gives 10.000. Both
              // strings must parse as BigDecimal, and vol_nom must not be "0".
              String nr_confezioni = (new BigDecimal(qta).divide(new BigDecimal(vol_nom), 3, RoundingMode.HALF_UP)).toString();

              sqlUtil.insert_c_movimenti_lotti("@id_mov", GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, lotto,nr_confezioni,GLOBAL_ICQRF,ricerca.getProdottoMXFromWBS(codice_wbs),GLOBAL_CODCOMM);
              strSQL.addAll(sqlUtil.strSQL);
              tipoSQL.addAll(sqlUtil.tipoinsSQL);
              lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
              lastID.addAll(sqlUtil.lastID);
              ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
              alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
              iterator++;
             }
            
        }
        
        
        // Runs once per document recorded in docsMX. With check_mexal off the list is empty and no
        // link rows are added.
        for(int i=0;i<docsMX.size();i++)
        {
            // split takes a regular expression, so the pipe is escaped; a bare "|" would split
            // between every character. At least seven fields are needed, or part[6] throws
            // ArrayIndexOutOfBoundsException.
            String part[] = docsMX.get(i).trim().split("\\|");
            
            String siglae = part[0];
            // Numeric fields are parsed as double and floored, so "3.0" becomes 3. Math.floor
            // rounds down, so "-1.5" becomes -2.
            int seriee = (int) Math.floor(Double.parseDouble(part[1]));
            int numeroe = (int) Math.floor(Double.parseDouble(part[2]));
            int causale = (int) Math.floor(Double.parseDouble(part[5]));
            int magazzinoe = (int) Math.floor(Double.parseDouble(part[6]));
            
            
            // Rebuilds the date as yyyy-MM-dd from characters 0–3, 5–6 and 8–9 of part[3]. The
            // characters at positions 4 and 7 are replaced by "-", and part[3] needs at least 10
            // characters.
            String anno = part[3].substring(0, 4);
            String mese = part[3].substring(5, 7);
            String gg = part[3].substring(8, 10);
            String datae = anno + "-"+ mese + "-" + gg;    
            String tipo_mov = part[4];
            
            sqlUtil.insert_c_movimenti_mx(GLOBAL_AZIENDA,GLOBAL_SOTTOAZZ,GLOBAL_ICQRF,"@id_oper",siglae,seriee + "",numeroe + "",datae,causale + "",magazzinoe + "","","","","","","","","","","","","","",tipo_mov,GLOBAL_CODCOMM); // one "" too many dropped (13 blank columns)
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }
        

        // Turns the per-step maps into two-dimensional arrays, builds one JSON request with "ON",
        // and sends the whole batch in a single server call.
        tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
        str = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
        // The raw reply becomes the result. btnSalva's notification treats any "#ERR" in it as
        // failure and anything else as success.
        wd.labelWord = data_select;
                                                            
    }
    
    
    /**
     * Starts the export. Only an IOException thrown directly by writeFileExcell reaches this catch
     * and is logged.
     */
    @FXML
    private void btnDownload(ActionEvent event) {
        
        try {
            writeFileExcell();
        } catch (IOException ex) {
            Logger.getLogger(FinestraCASDMVVController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    /**
     * Controller per il Thread del caricamento
     */
    WorkIndicatorDialog wd = null;
    
    
    /**
     * Asks for the target file on the calling thread, then builds the workbook inside wd.exec. If
     * the chooser is cancelled, the sheet is still built but nothing is written and no message
     * appears.
     */
    private void writeFileExcell() throws FileNotFoundException, IOException {

    FileChooser fileChooser = new FileChooser();

    FileChooser.ExtensionFilter extFilter
            = new FileChooser.ExtensionFilter("excel files (*.xls)", "*.xls");
    fileChooser.getExtensionFilters().add(extFilter);
    // Pre-fills the file name box with only the extension, so the user types the name in front of
    // it.
    fileChooser.setInitialFileName(".xls");
    File file = fileChooser.showSaveDialog(table.getContextMenu());

    
    wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
    // Clears wd and shows the success message only when a file was chosen.
    wd.addTaskEndNotification(result -> {
     
        try {

                wd = null;

                if (file != null) {
                        toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                }

            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }

    });
    wd.exec("123", inputParam -> {

            try {

                // HSSFWorkbook writes the binary .xls format, which matches the extension filter
                // above. The single sheet is named anagprod.
                HSSFWorkbook workbook = new HSSFWorkbook();
                HSSFSheet sheet = workbook.createSheet("anagprod");

                int rowCount = 0;

                // Row 0 holds the 27 headers. columnCount goes up by one per header, in the same
                // order as the table's columns.
                Row row = sheet.createRow(rowCount);
                int columnCount = 0;
                Cell cell;



                //HEADER
                cell = row.createCell(columnCount);

                cell.setCellValue("QTA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("CODICE WBS");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("CATEGORIA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("CLASSIFICAZIONE");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("ATTO CERTIFICATO");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("STATO FISICO");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("VOLUME NOMINALE");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("ANNATA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("PERC ANNATA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("NUMERO IDONEITA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("DATA IDONEITA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("COLORE");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("BIOLOGICO");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("COD.DOP IGP");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("SOTTO ZONA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("COD.VIGNA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("MENZIONI");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("EBACCHUS");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("VARIETA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("PERC.VARIETA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("ORIGINE UVE");
                columnCount++;
                
                cell = row.createCell(columnCount);

                cell.setCellValue("PAESE PROVENIENZA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("PAESE");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("ZONA VITICOLA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("PRATICHE ENOLOGICHE");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("MASSA VOLUMICA");
                columnCount++;

                cell = row.createCell(columnCount);

                cell.setCellValue("ALTRE VARIETA");
                columnCount++;

                
                // Data starts on row 1, below the headers.
                rowCount++;



                // One sheet row per table row. The cells follow the header order, with qta first,
                // so adding a column means adding both a header and a value at the same position.
                for (int i = 0; i < lista_table.size(); i++) {
                    ColumnTableFCASDMVV op = lista_table.get(i);
                    row = sheet.createRow(rowCount);
                    columnCount = 0;
                   
                    
                    String qta = op.getColumn_qta();
                    cell = row.createCell(columnCount);
                    // Every value is written with the String overload, so quantities and
                    // percentages become text cells rather than numbers.
                    cell.setCellValue(qta);
                    columnCount++;

                    String codice_wbs = op.getColumn_codicewbs();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(codice_wbs);
                    columnCount++;

                    String categoria = op.getColumn_categoria();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(categoria);
                    columnCount++;

                    String classificazione = op.getColumn_classificazione();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(classificazione);
                    columnCount++;

                    String attocert = op.getColumn_attocert();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(attocert);
                    columnCount++;

                    String statofisico = op.getColumn_statofisico();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(statofisico);
                    columnCount++;

                    String volnom = op.getColumn_volnom();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(volnom);
                    columnCount++;

                    String annata = op.getColumn_annata();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(annata);
                    columnCount++;

                    String perc_annata = op.getColumn_percannata();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(perc_annata);
                    columnCount++;

                    String numido = op.getColumn_numido();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(numido);
                    columnCount++;

                    String dataido = op.getColumn_dataido();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(dataido);
                    columnCount++;

                    String colore = op.getColumn_colore();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(colore);
                    columnCount++;
                    
                    String biologico = op.getColumn_biologico();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(biologico);
                    columnCount++;
                    
                    String coddopigp = op.getColumn_coddopigp();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(coddopigp);
                    columnCount++;
                    
                    String sottozona = op.getColumn_sottozona();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(sottozona);
                    columnCount++;
                    
                    String codvigna = op.getColumn_codvigna();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(codvigna);
                    columnCount++;
                    
                    String menzioni = op.getColumn_menzioni();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(menzioni);
                    columnCount++;
                    
                    String ebacchus = op.getColumn_ebacchus();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(ebacchus);
                    columnCount++;
                    
                    String varieta = op.getColumn_varieta();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(varieta);
                    columnCount++;
                    
                    String perc_varieta = op.getColumn_percvarieta();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(perc_varieta);
                    columnCount++;
                    
                    String origine_uve = op.getColumn_origineuve();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(origine_uve);
                    columnCount++;
                    
                    String paese_prov = op.getColumn_paeseprov();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(paese_prov);
                    columnCount++;
                    
                    String paese = op.getColumn_paese();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(paese);
                    columnCount++;
                    
                    String zona_viticola = op.getColumn_zonaviticola();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(zona_viticola);
                    columnCount++;
                    
                    String pratiche_eno = op.getColumn_praticheeno();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(pratiche_eno);
                    columnCount++;
                    
                    String massa_vol = op.getColumn_massavol();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(massa_vol);
                    columnCount++;
                    
                    String altre_varieta = op.getColumn_altrevarieta();
                    cell = row.createCell(columnCount);
                    cell.setCellValue(altre_varieta);
                    columnCount++;

                   
                    rowCount++;
                }



                // Writing only when a file was chosen means a cancelled chooser produces no
                // output. Try-with-resources closes the stream even if write throws.
                if (file != null) {


                    try (FileOutputStream outputStream = new FileOutputStream(file)) {

                        workbook.write(outputStream);
                        outputStream.flush();
                        outputStream.close();
                       
                    }
                }


            } catch (IOException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }  
        
        // The task returns 1 whether or not the write succeeded; the notification looks only at
        // whether a file was chosen.
        return 1;
        
    });

}
    
}
