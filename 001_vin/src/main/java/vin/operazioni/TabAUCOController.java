package vin.operazioni;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.IdoneitaImbSfuso;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.SQLutil;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import java.util.Optional;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.TextInputDialog;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.ProgressBAr;
import vin.Class.ProgressImportDBEsterno;
import vin.controller.SearchProdottoDocumentiController;
import vin.controller.SearchVasca_2;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.ActionEvent;
import javafx.scene.image.Image;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import javafx.application.Platform;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.event.EventHandler;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleKg;
import vin.Class.EditingCellDoubleLottoAU;
import vin.Class.EditingCellDoubleVascaAU;
import vin.Class.EditingCellIntDocumenti;
import vin.Class.EditingCellStringDocumenti;
import vin.Class.EditingCellStringDouble;

public class TabAUCOController implements Initializable {

    /**
     * Both combos hold CodiceDescrizione items; salva reads getCodice of the selection, and an
     * empty selection or the leading null entry both end up as an empty code.
     */
    @FXML public ComboBox cmbx_sigla_au, cmbx_esoneroderoga_au;
    /**
     * salva only checks that serie and numero are non-empty after trimming; modifica fills them
     * back from integer columns, so stored values come back without leading zeros.
     */
    @FXML public TextField editText_serie_au, editText_numero_au;
    @FXML
    public DatePicker dtp_data_au;
    @FXML
    public Label label_Sian_au;
    @FXML
    public CheckBox check_idSian_au;
    /**
     * Concatenated once, when the controller is constructed, from the global company fields; later
     * changes to those globals are not seen by this value.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;
    @FXML
    public TextArea note_auco;
    /**
     * Each entry is a pipe-separated document record that insert_update splits into sigla, serie,
     * numero, date, tipo_mov, causale and magazzino by position; salva replaces it with an empty
     * list before every save.
     */
    List<String> docsMX=null;
    int iteratoreMX=0;
    String num_prot_aucchio = "";
    /**
     * id_sian_deri and cod_oper_de are reset and then filled by elimina from the row being
     * deleted; id_sian_deri above zero makes elimina queue a second, replacement operation.
     */
    int id_sian_deri = 0;
    String cod_oper_de = "";
    /**
     * Shared statement builder: each insert_ call leaves its SQL and metadata in public lists
     * (strSQL, tipoinsSQL, lengthSQL, lastID, tipovaloreSQL, valoreSQL), and the callers copy them
     * straight away, before the next insert_ call.
     */
    SQLutil sqlUtil = new SQLutil();
    /**
     * Integer.MAX_VALUE here is the same default the SQL IFNULL uses for a missing mx_id, so a new
     * operation and a stored one without mx_id pass the same value to insert_c_operazioni.
     */
    int mx_id=Integer.MAX_VALUE;
    //OBSERVABLE LIST FOR  POOL TABLE(AU,CO,()
    public int idRowSelected = -1;
    /**
     * Backing list of cmbx_esoneroderoga_au; index 0 is a null entry, so selectFirst clears the
     * exemption choice.
     */
    public ObservableList<CodiceDescrizione> lista_cmbx_esoneroderoga_au = FXCollections.observableArrayList();
    /**
     * Rows drawn from vessels; initialize binds this list to table_vasca_au, so adding or removing
     * rows updates the grid directly.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_au = FXCollections.observableArrayList();
    /**
     * Bottled rows, one per product and lot, bound to table_lotto_au; their quantity is a count of
     * packages, turned into litres and kg only at save time.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_au = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_cmbx_sigla_au = FXCollections.observableArrayList();
    /**
     * Filled by btnAggiungiVascaAU from idoneitaAnagGiacenza and used only to build the choices of
     * the idoneità dialog.
     */
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_au = FXCollections.observableArrayList();
    /**
     * Starts with a null entry before the codes read from sian_t_tenore_zuccheri; the tenore
     * ComboBoxCells of all three grids share this same list object.
     */
    public ObservableList<CodiceDescrizione> lista_tenorezucchero=FXCollections.observableArrayList();
    /**
     * Same shape as lista_tenorezucchero: a null entry followed by the certifying bodies of the
     * current company and sub-company, shared by the ente columns of the vessel and lot grids.
     */
    public ObservableList<CodiceDescrizione> lista_entecertificatore=FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_cmbx_fornitori = FXCollections.observableArrayList();
    /**
     * Rows counted only in kilograms, bound to table_kg_au; only their qtaKg value is saved.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_kg_au = FXCollections.observableArrayList();
    /**
     * Rebuilt by each launcher (lancio, lancioElimina, starter, btnModificaOperazione) and set
     * back to null by the end handler; salva, elimina, modifica and insert_update write
     * wd.labelWord, so they may only run while a dialog is active.
     */
    WorkIndicatorDialog wd=null;
    public HashMap<String, List> mapMexalCliFor = new HashMap<>();
	/**
	 * True after modifica has loaded a stored operation; it makes insert_update read the stored
	 * header and delete the old row, and it turns off the stock checks in the quantity hooks.
	 */
	public boolean flag_modifica = false;
    /**
     * Read by the quantity hooks: GESTIONE_VASCHE turns on the stock and free-space limits and
     * KG_ROUNDUP rounds converted kilograms up with RoundUpCeiling.
     */
    boolean GESTIONE_VASCHE=false, KG_ROUNDUP=false;
    
    /**
     * Operations shown in table_operazioni; refreshLista and btnRicercaOperazione both clear and
     * refill this one list.
     */
    public ObservableList<ColumnTableOperazioniDocumenti> lista_operazioni = FXCollections.observableArrayList();
    
    /**
     * Set by btnSalvaOperazione before each save; insert_update reads it to choose between keeping
     * the stored invio_sian_id and resetting it to 0 with a zero date.
     */
    boolean controlIfChangeDate=false;
    

    /**
     * Operation list; its selected row is the one edited by btnModificaOperazione and deleted by
     * btnEliminaOperazione.
     */
    @FXML
    public TableView<ColumnTableOperazioniDocumenti> table_operazioni;
    @FXML TableColumn<ColumnTableOperazioniDocumenti,Boolean> checked;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Integer> column_id;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, String> column_data;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, String> column_operazione;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, String> column_sigla;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Integer> column_serie;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Integer> column_numero;
    /**
     * Filled from invio_sian_id by refreshLista but from the "progressivo" key by
     * btnRicercaOperazione.
     */
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Integer> column_progressivo;
    
    /**
     * Vessel grid; editing its Kg and L columns goes through EditingCellDoubleVascaAU, which
     * receives this controller.
     */
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_codicevasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodottovasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_gginv_vasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca_au;
    /**
     * Bound to column_residuo in initialize, so this column shows the vessel's remaining space,
     * not its capacity field.
     */
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_qtaL_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodottodescrvasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_nprotocollovasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecertvasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Date> column_datacertvasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_percigp_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff_au;
    @FXML TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezucchero_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_descrvasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Boolean> column_invio_au;
    
    /**
     * Kg grid; one saved movement per row, with qtaKg stored negated as both kg and litres.
     */
    @FXML public TableView<ColumnTablePoolCompleta> table_kg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Integer> column_id_kg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodotto_kg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr_kg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_gginv_kg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_qta_kg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_percigpkg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltotkg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpotkg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleffkg_au;
    @FXML TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezuccherokg_au;
    
    /**
     * Lot grid; its quantity column shows column_nconfez, the package count used to work out
     * litres at save time.
     */
    @FXML
    public TableView<ColumnTablePoolCompleta> table_lotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodottolotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodottodescrlotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodottomxlotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_gginv_lotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_percigplotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltotlotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpotlotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolefflotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezuccherolotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_nprotocollolotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Date> column_datacertlotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecertlotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_codicelotto_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_qtalotto_au;
    
    @FXML private AnchorPane anchormaster;
    /**
     * Used as the owner of the error alert in btnModificaOperazione, while other paths use the
     * owner-less alertWindow overload.
     */
    @FXML
    private StackPane stack;
    @FXML private StackPane stackmaster;
    @FXML private VBox box_vasca_au;
    @FXML private VBox box_lotto_au;
    
    /**
     * Number of days of history shown by refreshLista; initialize reads it from the parameter map
     * before the first refresh.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI=0;
    
    /**
     * Reloads lista_entecertificatore for the current company and sub-company; on any failure it
     * alerts and leaves whatever entries were already added.
     */
    private void riempiComboBoxEnteCertificatore() throws JSONException {
        lista_entecertificatore.clear();
        // The null entry lets an ente cell be cleared back to no certifying body.
        lista_entecertificatore.add(null);
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> campi = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        lastID.add(Boolean.FALSE);
        tipoSQL.add("select");
        // Only azienda and sotto_az restrict this query, unlike most others here, which also
        // filter on icqrf and the committente code.
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
       // The server signals failure inside the reply text, so every call in this class tests for
       // "#ERR:" before parsing JSON.
       if (!data_select.contains("#ERR:")) { 
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                     try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // The numeric id becomes the code, turned into text by concatenating
                            // it with an empty string, and the description is shown in the cell.
                            lista_entecertificatore.add(new CodiceDescrizione(rec.getInt("id")+"", rec.getString("descrizione")));
                        } catch (JSONException ex) {
                            // The first unreadable record stops the load, leaving the list with
                            // the entries read up to that point.
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                }
            }else{
                // The server's error text is shown as it is, including its "#ERR:" prefix.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }  
    }
    
    /**
     * Validates the form and, if all fields pass, hands the values to insert_update; it runs
     * inside lancio's task and reports every outcome through wd.labelWord, never by a dialog of
     * its own.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        List<String> indices = new ArrayList<>();
        List<String> indices1 = new ArrayList<>();
        List<String> indices2 = new ArrayList<>();
        List<String> indices3 = new ArrayList<>();
        // The parameter map must hold these four keys: calling toString on a missing value throws
        // NullPointerException, which lancio's catch turns into "#ERR:" text.
        HashMap lis = FXMLDocumentController.util.getParameters();
        String mx_api_url = lis.get("MEXAL_COLLEGAMENTO").toString();
        String refly_collegamento = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String mx_api_url_mag = lis.get("MEXAL_PRODUZIONE").toString();
        Boolean flag_pool_mx=Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        
        // The client fields stay empty on this path; for an edit insert_update reads the stored
        // client data back from c_operazioni instead.
        String mx_doc_rag_soc="";
        String mx_doc_indirizzo="";
        String mx_doc_localita="";
        String mx_doc_cap="";
        String mx_doc_provincia=""; 
        String mx_doc_piva=""; 
        String mx_doc_codfiscale=""; 
        String mx_doc_persgiu="";
        
        
        // Collects one message per failed check; at most nine checks below can fail, so twenty
        // slots always suffice.
        String[] campi_vuoti = new String[20];
        int count = 0;
        int[] mx_doc_num_dbp = null;
        String data_oper="";
        // A cleared date picker returns null, leaving data_oper empty and failing the first check.
        LocalDate enddtp=dtp_data_au.getValue();
        if (enddtp != null) {
            data_oper=enddtp.toString();
        }
        String codicli="", mx_doc_clifor="";
        String nota=note_auco.getText().trim();
        String data_docgiust="";
        // The raw ComboBox returns Object, so the selection is cast to CodiceDescrizione; nothing
        // selected gives an empty sigla.
        CodiceDescrizione cd=(CodiceDescrizione) cmbx_sigla_au.getSelectionModel().getSelectedItem();
        String sigla="";
        if(cd!=null){
            sigla=cd.getCodice();
        }
        CodiceDescrizione cde=(CodiceDescrizione) cmbx_esoneroderoga_au.getSelectionModel().getSelectedItem();
        String codice_esoneroderoga="";
        if(cde!=null){
            codice_esoneroderoga=cde.getCodice();
        }
        String serie=editText_serie_au.getText().trim();
        String numero=editText_numero_au.getText().trim();
        
        // The messages are in Italian and end up verbatim in the error alert.
        if(data_oper.equals("")){
            campi_vuoti[count]="(DataOperazione) Campo obbligatorio";
            count++;
        }
        if(sigla.equals("")){
            campi_vuoti[count]="(Sigla) Campo obbligatorio";
            count++;
        }
        if(serie.equals("")){
            campi_vuoti[count]="(Serie) Campo obbligatorio";
            count++;
        }
        if(numero.equals("")){
            campi_vuoti[count]="(Numero) Campo obbligatorio";
            count++;
        }
        // A document needs at least one row in any of the three grids.
        if (lista_lotto_au.size() == 0 && lista_vasca_au.size() == 0 && lista_kg_au.size()==0) {
            campi_vuoti[count] = "(Prodotti) Inserire almeno una riga nel documento";
            count++;
        }
        if (lista_kg_au.size() > 0) {
            double qta=0;
            for (int i = 0; i < lista_kg_au.size(); i++) {
               qta=lista_kg_au.get(i).getColumn_qtaKg(); 
            }
            if(qta==0){
                campi_vuoti[count] = "(Prodotti Kg) Inserire almeno una qta per prodotto";
                count++;
            }
        }
        // Both totals are summed over all vessel rows, but only the kilogram total is tested; for
        // example rows of 0 kg and 50 kg give 50 and pass.
        if (lista_vasca_au.size() > 0) {
            double litri=0;
            double qta=0;
            for (int i = 0; i < lista_vasca_au.size(); i++) {
               litri+=lista_vasca_au.get(i).getColumn_qtaL(); 
               qta+=lista_vasca_au.get(i).getColumn_qtaKg(); 
            }
           if(qta==0){
                campi_vuoti[count] = "(Prodotti Sfusi) Inserire almeno una qta per prodotto";
                count++;
            }
        }
        if (lista_lotto_au.size() > 0) {
            double qta=0;
            for (int i = 0; i < lista_lotto_au.size(); i++) {
               qta=lista_lotto_au.get(i).getColumn_nconfez();
            }
            if(qta==0){
                campi_vuoti[count] = "(Prodotti Imbottigliati) Inserire almeno una qta per prodotto";
                count++;
            }
        }
        
       
        // The global warehouse value can itself hold an error text; in that case the text is shown
        // among the validation messages and nothing is saved.
        String magazzino=FXMLDocumentController.GLOBAL_MAGAZZINO;
        if(magazzino.contains("#ERR")){
            campi_vuoti[count]=magazzino;
            count++;
        }
        
        
        // Messages fill the array from index 0, so a non-null first slot means at least one check
        // failed.
        if(campi_vuoti[0]!=null){
        StringBuilder builder = new StringBuilder();
        for (String s : campi_vuoti) {
            if (s != null) {
                builder.append(s + "\r\n");
            }
        }
        // Writing the "#ERR:" text here is how the failure reaches lancio's end handler, which
        // shows it in an alert; nothing is sent to the server.
        wd.labelWord = "#ERR:" + builder.toString();
        }else{

            String ret="";
            String resulT="";
            // docsMX is reset to an empty list, so the docsMX part of insert_update adds no rows
            // on this path and its size adds nothing to the array count.
            docsMX=new ArrayList<>();
            // idRowSelected is passed as id_oper; with flag_modifica false it stays -1 and
            // insert_update only inserts, while in edit mode it names the row to delete and
            // replace.
            insert_update(data_oper, sigla, serie, numero, idRowSelected,codice_esoneroderoga,data_docgiust,"",nota,mx_doc_rag_soc,mx_doc_indirizzo,mx_doc_localita,mx_doc_cap,mx_doc_provincia,mx_doc_codfiscale,mx_doc_piva,mx_doc_persgiu,codicli);
        }
        
    }
    
    
    /**
     * Opens the product search as a modal window and, when a product is chosen, appends an empty
     * Kg row for it; the quantity is typed afterwards in the grid.
     */
    @FXML private void btnAggiungiKgAU() throws IOException,JSONException{
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
        Stage stage=new Stage();
		stage.setMaximized(false);
		stage.setTitle("Prodotto");
		// load must run before getController, which returns null until the FXML has been loaded.
		stage.setScene(new Scene((Pane) loader.load()));
	
        SearchProdottoController_2 controller= loader.getController();
        // only products measured in Kg with no density set
        controller.setSearch("", " AND ( ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_um='Kg' ) AND (  ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_massa_volumica=0 )", "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        // showAndWait blocks until the search window closes, so the selection read next is final.
        stage.showAndWait();
        String codiceProdotto=controller.getCodice();
        String descrProdotto=controller.getDesString();
        String lotto="";
        // The search returns an empty code when closed without a choice, and then no row is added.
        if(!codiceProdotto.equals("")){
            // Row id 0 and zero quantities mark a new, unsaved row; salva refuses to save while
            // the quantity is still zero.
            lista_kg_au.add(new ColumnTablePoolCompleta(0, codiceProdotto, descrProdotto,"","",0.0,0.0, "","","", "",null,0.0,0.0,false,"","",null,null,"","","",0.0,"","","","","","","","","",0.0));
        }
        // The table is already bound to this list in initialize, so this only repeats the binding.
        table_kg_au.setItems(lista_kg_au);
    }
    
    @FXML private void btnEliminaKgAU(){
        // getSelectedIndex returns -1 when no row is selected, and then nothing is removed.
        int idriga=table_kg_au.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_kg_au.remove(idriga);
            table_kg_au.setItems(lista_kg_au);
        }
    }
   
    

    @FXML
    private void btnAggiungiLottoAU() throws IOException, JSONException {
        // Picks a bottled product and one of its lots, then appends a lot row with package count 0
        // to be filled in the grid.
        String lotto="";
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoDocumenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchProdottoDocumentiController controller
                = (SearchProdottoDocumentiController) loader.getController();
        // Restricts the search to products with sian_cod_stato_fisico above 1, the counterpart of
        // the "=1" filter used for vessel rows; modifica applies the same split when it loads a
        // stored operation.
        String choice=" AND CAST(sian_cod_stato_fisico AS UNSIGNED)>1 AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=39) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 41 OR CAST(sian_cat_prodotto AS UNSIGNED)= 42 OR CAST(sian_cat_prodotto AS UNSIGNED)= 200 OR CAST(sian_cat_prodotto AS UNSIGNED)= 201)";
        controller.setSearch("",choice);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codiceProdotto = controller.getCodice();
        String descrProdotto = controller.getDesString();
        String codmx = controller.getCodiceMX();
        // Lot codes come from the lots already recorded for this product; a reply with "#ERR" is
        // shown and the lot stays empty.
        String lotti=FXMLDocumentController.ricerca.getLottiFromTableCMovimentiLotti(codiceProdotto);
        List<String> list = new ArrayList<String>();
        if(!lotti.contains("#ERR")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(lotti);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                list.add(rec.getString("cod_lotto"));
            }
            // choiceInputDialog returns an empty string when the user cancels, so the row can be
            // added with no lot.
            lotto = choiceInputDialog("Lotto","Scegli un Lotto","Lotto",list);
        }else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", lotti);
        }
        // Position 20 carries codmx, read back as column_prodottoMexal at save time, and position
        // 22 the chosen lot.
        lista_lotto_au.add(new ColumnTablePoolCompleta(0,codiceProdotto,descrProdotto,
                "","",0.00,0.00,
                "","","","",
                null,0.00,0.00,false,"","",null,
                null,codmx,"",lotto,0.00,"","","","","","","","","",0.00));
        table_lotto_au.setItems(lista_lotto_au);
    }

    @FXML
    private void btnAggiungiVascaAU() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller
                    = (SearchProdottoController_2) loader.getController();
            HashMap lis= FXMLDocumentController.util.getParameters();
            // A local copy read from the parameter map on every call; the field of the same name,
            // used by the quantity hooks, is a separate value.
            boolean GESTIONE_VASCHE=(Boolean)lis.get("GESTIONE_VASCHE");
            // With vessel management on, the search allows two more category codes and passes ">0"
            // as its third argument; otherwise it passes an empty string.
            if(GESTIONE_VASCHE) {
                String choice = " AND CAST(sian_cod_stato_fisico AS UNSIGNED)=1 AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=39) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 200 OR CAST(sian_cat_prodotto AS UNSIGNED)= 41 OR CAST(sian_cat_prodotto AS UNSIGNED)= 42 OR CAST(sian_cat_prodotto AS UNSIGNED)= 201)";
                controller.setSearch("", choice,">0");
            }else{
                String choice = " AND CAST(sian_cod_stato_fisico AS UNSIGNED)=1 AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=39) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 200 OR CAST(sian_cat_prodotto AS UNSIGNED)= 201)";
                controller.setSearch("", choice,"");
            }
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codiceProdotto = controller.getCodice();
            String descrizioneProdotto = controller.getDesString();
            controller.getCategoriaProd();
            // atto_cert decides whether an idoneità must be chosen; only "2" opens the idoneità
            // dialog.
            String atto_cert =controller.getAttoCert();
            if (!codiceProdotto.equals("")) {
                //inserisce attacco idoneita
                String ido="";
                if(atto_cert.equals("2")) {
                    String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto);
                    // Literal "null" texts in the reply are blanked before parsing, so missing
                    // fields come through as empty strings.
                    res = res.replace("null", "");
                    // A lookup error aborts the whole add, before the vessel window opens.
                    if (res.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                        return;
                    }
                    // "[]" means the product has no idoneità records, and then ido stays empty.
                    if (!res.equals("[]")) {
                        lista_cmbxidoneita_au.clear();
                        // The reply is parsed as plain text: brackets removed, records split on
                        // commas and fields on "#@" (limit -1 keeps empty trailing fields), so
                        // fields must not contain commas; for example "A#@B#@C" gives codice A,
                        // descrizione B and ente C.
                        String[] row = res.replace("[", "").replace("]", "").split(",");
                        for (int i = 0; i < row.length; i++) {
                            String[] rowinrow = row[i].split("\\#@", -1);
                            if (rowinrow.length > 0) {
                                lista_cmbxidoneita_au.add(new IdoneitaImbSfuso(rowinrow[0], rowinrow[1], rowinrow[2]));
                            }
                        }
                        // ui steps in line with i, so each pass reads the same entry that i
                        // indexes.
                        int ui = 0;
                        if (lista_cmbxidoneita_au.size() > 0) {
                            List l = new ArrayList();
                            for (int i = 0; i < lista_cmbxidoneita_au.size(); i++) {
                                // The three parts are joined with " | "; the split further down
                                // depends on that exact separator.
                                l.add(lista_cmbxidoneita_au.get(ui).getCodice().trim() + " | " + lista_cmbxidoneita_au.get(ui).getDescrizione().trim() + " | " + lista_cmbxidoneita_au.get(ui).getEntecert().trim());
                                ui++;
                            }
                            // Cancel returns an empty string, which makes the vessel search run
                            // without idoneità filters.
                            ido = choiceInputDialog("Idoneita", "Scegli l'idoneit\u00e0", "Idoneita ", l);
                        }
                    }
                }
                CodiceDescrizione ente_cert = null;
                String data_ido =  "";
                String num_prot = "";
                String ente="";
                if(!ido.equals("")){
                    // The regex matches a pipe with one space on each side; for "P7 | D | E" the
                    // parts are read by position as protocol number "P7", date "D" and certifying
                    // body "E".
                    String[] val=ido.split(" \\| ");
                    num_prot=val[0].trim();
                    data_ido=val[1].trim();
                    ente=val[2].trim();
                    // The certifying body is kept in the row only when its name maps to an id;
                    // otherwise the column stays null while ente still filters the vessel search.
                    String rest=FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());
                    if(!rest.equals(""))
                        ente_cert=new CodiceDescrizione(rest,val[2].trim());
                }
                FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage2 = new Stage();
                stage2.setMaximized(false);
                stage2.setTitle("Vasca");
                stage2.setScene(new Scene((Pane) loader2.load()));
                SearchVasca_2 controller2
                        = (SearchVasca_2) loader2.getController();
                if(GESTIONE_VASCHE) {
                    // Only vessels holding this product with positive stock and the same protocol,
                    // date and certifying body are offered; with no idoneità chosen those three
                    // values are empty strings.
                    String filter = "WHERE giacenza>0 AND  cod_tipo_vino='" + codiceProdotto + "'  AND num_prot_ido='"+num_prot+"' AND data_ido='"+data_ido+"' AND ente_cert='"+ente+"' GROUP BY a.id,a.cod_tipo_vino ";
                    controller2.setSearchCaricoScarico(filter);
                }else{
                    // Without vessel management every vessel is listed once, grouped by
                    // codice_vaso, without a stock filter.
                    String order = " GROUP BY codice_vaso ";
                    controller2.setSearch(order, "");
                }
                stage2.initModality(Modality.APPLICATION_MODAL);
                stage2.setResizable(false);
                stage2.showAndWait();
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                // getListas returns null when the vessel window closes without a selection, and
                // then no rows are added.
                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        String codicevasca = listas.get(o).getColumn_codice_vaso();
                        String descrvasca = listas.get(o).getColumn_descr_vaso();
                        Double capacita = listas.get(o).getColumn_capacita();
                        Double residuo = listas.get(o).getColumn_residuo();
                        Double giacenza = listas.get(o).getColumn_esi();
                        int id_vasca = listas.get(o).getColumn_id();
                        int s = 0;
                        // Entries with an empty vessel code are skipped.
                        if (!codicevasca.equals("")) {
                            Date dt=null;
                            // The dashes are replaced with slashes before parseStringToDate; the
                            // replaced text is written back to data_ido, so later vessels in the
                            // same loop parse the already converted value.
                            if(!data_ido.equals("")){
                                data_ido=data_ido.replace("-","/");
                                dt = FXMLDocumentController.util.parseStringToDate(data_ido);
                            }
                            double qta = capacita * 100.00 - giacenza;
                            // Stock and remaining space are rounded to three decimals, quantities
                            // start at 0.00, and the capacity goes as the last argument.
                            lista_vasca_au.add(new ColumnTablePoolCompleta(id_vasca,codiceProdotto,descrizioneProdotto,
                                    codicevasca,descrvasca,FXMLDocumentController.util.MyMathRound(giacenza,3),FXMLDocumentController.util.MyMathRound(residuo,3),
                                    "","","","",null,0.00,0.00,false,"",
                                    num_prot,ente_cert,dt,"","","",0.00,"","","","","","","","","",
                                    capacita));
                            // Re-binding after every added row repeats the binding made in
                            // initialize.
                            table_vasca_au.setItems(lista_vasca_au);
                        }
                    }
                }
            }
        }catch(IOException | JSONException | ParseException | URISyntaxException ex){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    private void btnEliminaVascaAU(){
        int idriga=table_vasca_au.getSelectionModel().getSelectedIndex();
        if (idriga!=-1){
            lista_vasca_au.remove(idriga);
            table_vasca_au.setItems(lista_vasca_au);
        }
    }

    /**
     * Shows a modal choice list and returns the chosen item, or an empty string when nothing
     * usable was picked.
     */
    public String choiceInputDialog(String title,String headerText,String contentText,List choices){
        // No default is preselected, so pressing OK without choosing yields no item.
        ChoiceDialog<String> choice = new ChoiceDialog(null,choices);
        // The converter maps OK with a selection and HELP to non-null text and every other outcome
        // to null; null makes showAndWait return an empty Optional.
        choice.setResultConverter(type -> {
            ButtonBar.ButtonData data = type == null ? null : type.getButtonData();
            if (data == ButtonBar.ButtonData.HELP) {
                return "DEBUG@" + choice.getSelectedItem();
            } else if (data == ButtonBar.ButtonData.OK_DONE) {
                return choice.getSelectedItem() == null ? null : "OK@" + choice.getSelectedItem();
            } else if (data == ButtonBar.ButtonData.CANCEL_CLOSE) {
                return null;
            }
            return null;
        });
        choice.setTitle(title);
        choice.setHeaderText(headerText);
        choice.setContentText(contentText);
        Optional<String> result = choice.showAndWait();
        if (result.isPresent()){
            // The raw selected item is returned, not the prefixed text the converter built.
            return choice.getSelectedItem();
        }
        // Reached on cancel, on closing the window and on OK without a selection.
        return "";
    }

    @FXML
    private void btnEliminaLottoAU(){
        int idriga=table_lotto_au.getSelectionModel().getSelectedIndex();
        if (idriga!=-1){
            lista_lotto_au.remove(idriga);
            table_lotto_au.setItems(lista_lotto_au);
        }
    }

    /**
     * Fixed list of two sigla codes, "FT" and "BC"; resetta rebuilds it on every reset.
     */
    public void setListaComboboxSiglaAU() throws JSONException {
        lista_cmbx_sigla_au.clear();
        lista_cmbx_sigla_au.add(new CodiceDescrizione("FT","- Fattura"));
        lista_cmbx_sigla_au.add(new CodiceDescrizione("BC","- Documento di trasporto(DDT)"));
        cmbx_sigla_au.setItems(lista_cmbx_sigla_au);
    }

    @FXML
    private void btnEliminaOperazione() {
        try {
            ColumnTableOperazioniDocumenti idriga = table_operazioni.getSelectionModel().getSelectedItem();
            if (idriga != null) {
                //richiede password per cancellazione movimento
                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
                dialogim.setContentText("Password (PROCEDI):");
                Optional<String> resultim = dialogim.showAndWait();
                // The confirmation must be exactly "PROCEDI" after trimming, in capitals; any
                // other text or cancel leaves the operation untouched.
                if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
                    lancioElimina(idriga);
                }
            }
        }catch(Exception ex){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    private void btnModificaOperazione() {
        try {
            ColumnTableOperazioniDocumenti idriga = table_operazioni.getSelectionModel().getSelectedItem();
            if (idriga != null) {
                // The grids are cleared first because modifica only appends rows; without this the
                // rows of the previously shown operation would stay mixed in.
                resetta();
                wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                // Runs after the task: shows any "#ERR" text left in wd.labelWord, then drops the
                // dialog reference.
                wd.addTaskEndNotification(result -> {
                    if(wd.labelWord.contains("#ERR")){
                        String h=wd.labelWord;
                        FXMLDocumentController.util.alertWindow(stack, h, "ERRORE", "ERRORE");
                    }
                    wd=null;
                });
                // The task records the selected id and calls modifica; an exception becomes
                // "#ERR:" text so the end handler shows it.
                wd.exec("123", inputParam -> {
                    try {
                        idRowSelected=idriga.getColumn_id();
                        modifica(idRowSelected);
                    } catch (Exception ex1) {
                        wd.labelWord = "#ERR:" + ex1.toString();
                    }
                    return 1;
                });
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    private void btnImport() throws IOException, JSONException {
        Stage st=new Stage();
        ProgressBAr pb = new ProgressBAr();
        pb.start(st);
    }

    @FXML
    private void btnImportDBEsterno() throws IOException, JSONException {
        Stage st=new Stage();
        ProgressImportDBEsterno pb = new ProgressImportDBEsterno();
        pb.start(st);
    }

    /**
     * Reloads the exemption codes from sian_t_causale_obbligo_deroga into
     * lista_cmbx_esoneroderoga_au and binds them to the combo.
     */
    public void setListaComboboxEsoneroDerogaAU() throws JSONException {
        lista_cmbx_esoneroderoga_au.clear();
        List<String> tipoSQL=new ArrayList<>(), strSQL=new ArrayList<>(),strKeySQL=new ArrayList<>();
        List<Boolean> lastID =new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        String data_select = "";
        String str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // The null entry is added before the results so that index 0 always means no exemption;
        // modifica relies on this when it calls selectFirst.
        lista_cmbx_esoneroderoga_au.add(null);
        if (!(data_select.contains("#ERR:"))) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // The keys are read in lower case even though the query names the columns in
                    // capitals.
                    lista_cmbx_esoneroderoga_au.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                }catch(JSONException ex0) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex0.toString());
                    return;
                }
            }
            // The combo is bound only when every record parsed; on an early return it keeps its
            // previous items.
            cmbx_esoneroderoga_au.setItems(lista_cmbx_esoneroderoga_au);
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return;
        }
    }

    /**
     * Puts the form back in new-operation mode: empty header, today's date, empty grids and the
     * send-flag box hidden with text "0".
     */
    public void resetta() throws JSONException {
        // Selections are cleared before the two item lists are rebuilt.
        cmbx_esoneroderoga_au.getSelectionModel().clearSelection();
        cmbx_sigla_au.getSelectionModel().clearSelection();
        setListaComboboxSiglaAU();
        setListaComboboxEsoneroDerogaAU();

        note_auco.setText("");
        editText_serie_au.setText("");
        editText_numero_au.setText("");
        check_idSian_au.setVisible(false);
        label_Sian_au.setVisible(false);
        // The text "0" tells insert_update not to queue the invio_sian update.
        check_idSian_au.setText("0");
        check_idSian_au.setSelected(false);
        dtp_data_au.setValue(LocalDate.now());
        lista_vasca_au.clear();
        lista_lotto_au.clear();
        lista_kg_au.clear();
        // Together with mx_id and flag_modifica this returns the save path to a plain insert.
        idRowSelected = -1;
        mx_id = Integer.MAX_VALUE;
        flag_modifica=false;
    }

    /**
     * Counts the gen_tipo_vino_ana_mx rows linked to the product with the given code in the
     * current company, sub-company and icqrf, returning the count as text or an "#ERR:"-prefixed
     * message.
     */
    private String checkArtMexal(String codiceTipoVino) throws JSONException {
        String ret="";
        List<String> tipoSQL=new ArrayList<>(), strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID =new ArrayList<>();
        String data_select = "";
        tipoSQL.add("select");
        // The inner select must return a single id; the outer count is taken over links to that
        // id.
        strSQL.add("SELECT COUNT(id) AS count FROM gen_tipo_vino_ana_mx WHERE id_tipo_vino_ana=(SELECT id FROM gen_tipo_vino_ana WHERE codice='"+codiceTipoVino+"' AND azienda='"+ FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+ FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+ FXMLDocumentController.GLOBAL_ICQRF+"')");
        lastID.add(false);             // 4- elenco ultimo id inserimento
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);
        data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if (!(data_select.contains("#ERR:"))) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // If several records came back the last one's count wins; a record that cannot
                    // be read turns the result into an error text.
                    ret=rec.getInt("count")+"";
                }catch(JSONException ex0){
                    ret="#ERR:"+ex0.toString();
                }
            }
        } else {
            ret="#ERR:"+data_select;
        }
        return ret;
    }

    /**
     * Reloads the operation list inside a WorkIndicatorDialog.
     */
    private void starter() {
        try {
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;
            });
            wd.exec("123", inputParam -> {
                // ON RUNNING
                try {
                    refreshLista();
                } catch (Exception ex) {
                    // Failures are logged only; the task does not write wd.labelWord, so no alert
                    // appears for them.
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Saves the form inside a WorkIndicatorDialog: the task runs salva, and the end handler shows
     * an error or confirms, refreshes and resets.
     */
    private void lancio() {
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // wd is nulled before the alert or the refresh, so a new launcher can be started from
            // either branch.
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                wd = null;
                try {
                    // Success order: confirmation toast, reload of the operation list, then reset,
                    // so the next save starts as a new operation.
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    refreshLista();
                    resetta();
                    flag_modifica=false;
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        wd.exec("123", inputParam -> {
            // ON RUNNING
            try {
                // salva and insert_update report their own failures in wd.labelWord; anything they
                // throw is caught below and reported the same way.
                salva();
            } catch (Exception ex) { 
                // Any exception, including a NullPointerException from a missing parameter, ends
                // up as "#ERR:" text in the alert.
                wd.labelWord = "#ERR:" + ex;
            }
            return 1;
        });
    }

    /**
     * Deletes the given operation in the background. Errors that elimina writes into
     * wd.labelWord, and exceptions it throws, reach the user instead of the success toast.
     */
    private void lancioElimina(ColumnTableOperazioniDocumenti oper) {
        // Same pattern as lancio but running elimina, and refreshing and resetting before the
        // toast.
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            }  else {
                wd = null;
                try {
                    refreshLista();
                    resetta();
                    flag_modifica=false;
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (Exception ex) {
                Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        wd.exec("123", inputParam -> {
            // ON RUNNING
            try {
                // Only the operation id is passed; elimina reads everything else it needs from the
                // database.
                elimina(oper.getColumn_id());
            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    @FXML
    private void btnSalvaOperazione() { 
        try {
            // Reset on each save, so only a "PROCEDI" answer given for this save can set it.
            controlIfChangeDate=false;
            if(flag_modifica){
                String data_oper = "";
                LocalDate enddtp = (dtp_data_au.getValue());
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian_au.isSelected();
                // checkIFSameDate compares the stored row with the picked date; the prompt appears
                // only when the send-flag box is unticked and this check returns false.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected,data_oper);
                if((trap==false) && (dater==false)){                        
                            
                            
                            //se si cambia data op.bisogna cambiare tutti i progressivi dopo/prima?
                            TextInputDialog dialogim = new TextInputDialog("");
                            dialogim.setTitle("SICUREZZA");
                            dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                            dialogim.setContentText("Password (PROCEDI):");

                            Optional<String> resultim = dialogim.showAndWait();
                            if (resultim.isPresent()) {
                                // The answer only decides controlIfChangeDate; every branch still
                                // calls lancio, so the save happens whatever is typed or if the
                                // dialog is cancelled.
                                if(resultim.get().trim().trim().equals("PROCEDI")){
                                    controlIfChangeDate=true;
                                    lancio();
                                }else{
                                    controlIfChangeDate=false;
                                    lancio();
                                }
                            }else{
                                controlIfChangeDate=false;
                                lancio();
                            }
                }else{
                    controlIfChangeDate=false;
                    lancio();
                }
            }else{
                controlIfChangeDate=false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
      
    }    

    @FXML
    private void btnRicercaOperazione(ActionEvent event) throws IOException, JSONException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Ricerca");
        // The Scene is built straight from loader.load, so the loader must be set up before this
        // line.
        stage.setScene(new Scene(loader.load()));

        stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
        RicercaStampaOperazioneController controller = loader.getController();
        String oper = "";
        oper="AUCO";
        controller.setOperazione(oper);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        //ottengo la stringa JSON con le operazioni trovate
        String resultJSON = controller.getResult();
 
 
        List<String> strSQL_tempMov = new ArrayList<>();
        List<String> tipoSQL_tempMov = new ArrayList<>();
        List<Boolean> lastID_tempMov = new ArrayList<>();

        // An empty result means the search was closed without a search; the form is reset and the
        // list left as it was.
        if (resultJSON.equals("")) {
            resetta();
        } else {
            String r="";
            // A result containing "#ERR:" is treated as an error; any other text is
            // parsed as a JSON array.
            if(resultJSON.contains("#ERR:")==false){
                // The list is cleared before parsing; on a bad record the method returns and the
                // bound table shows only the operations read up to that point.
                lista_operazioni.clear();
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);

                                String currentDate = rec.getString("data_oper");
 
                                // The stored year-month-day text is turned into day-month-year for
                                // display, and a ParseException stops the fill.
                                currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(currentDate);

                                // The last column takes the "progressivo" key here, while
                                // refreshLista fills it from invio_sian_id.
                                lista_operazioni.add(new ColumnTableOperazioniDocumenti(false,rec.getInt("id"),currentDate,rec.getString("cod_oper"),rec.getString("sigla"),rec.getInt("serie"),rec.getInt("numero"),rec.getInt("progressivo")));
    
                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    } 

                table_operazioni.setItems(lista_operazioni);
            }else{
                // The "#ERR:" prefix is removed before showing the message.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
            } 

        }
   
    }  

    @FXML
    private void btnResettaOperazione() {
        try {
            resetta();
            refreshLista();
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString()); 
        }
      
    } 

    /**
     * Deletes a c_operazioni row through a chain of reads that each must succeed before the next
     * one runs; when the operation has an invio_sian_id above zero, the same batch also inserts a
     * replacement 'AU' operation that copies its document and client fields with "1" as the 31st
     * argument.
     */
    public void elimina(int id_delete) throws JSONException, IOException, FileNotFoundException, URISyntaxException {

            // Reset first so values from a previous deletion cannot leak into this one.
            id_sian_deri = 0;
            cod_oper_de = "";
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";

            String[][] tipo_ins = null;
            String[][] valore = null;

            String strJson = "";

             String sigla = "";

            ArrayList<String[]> registri_fiscali = new ArrayList<>();
              
              strSQL = new ArrayList<>();
              tipoSQL = new ArrayList<>();
              lastID = new ArrayList<>();  
              
              
              lastID.add(false);

              sigla = "";
              // mx_doc_sigla is read into sigla here, and sigla is not used later in this method.
              strSQL.add("SELECT mx_doc_sigla FROM c_operazioni WHERE id=" + id_delete);
              tipoSQL.add("select");

              strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
              data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

              // Each nested check that fails writes "#ERR:" text and returns, so no later query
              // runs and nothing is deleted.
              if (data_select.contains("#ERR:") == false) {
                    JSONArray strJson2 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < strJson2.length(); i++) {
                        try {
                            JSONObject rec = strJson2.getJSONObject(i);
                            sigla = rec.getString("mx_doc_sigla");
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return;
                        }
                    }

            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();  
            lastID.add(false);
            // invio_sian_id decides whether the replacement row is queued; a missing row leaves
            // id_sian_deri at 0 and the delete runs alone.
            strSQL.add("SELECT invio_sian_id,cod_oper FROM c_operazioni WHERE id=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (data_select.contains("#ERR:") == false) {
                    JSONArray strJsonCod = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < strJsonCod.length(); i++) {
                        try {
                            JSONObject rec = strJsonCod.getJSONObject(i); 
                            id_sian_deri = rec.getInt("invio_sian_id"); 
                            cod_oper_de = rec.getString("cod_oper"); 
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return;
                        }
                    }

            int id_mov_ = 0;
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();  
            lastID.add(false);
            // When several movements exist, id_mov_ keeps the id of the last one.
            strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
            tipoSQL.add("select");

            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (data_select.contains("#ERR:") == false) {
                    JSONArray strJson3 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < strJson3.length(); i++) {
                        try {
                            JSONObject rec = strJson3.getJSONObject(i);
                            id_mov_ = rec.getInt("id");

                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return;
                        }
                    } 
                    
            String mx_doc_sigla="";
            String mx_doc_ser="";
            String mx_doc_num="";
            String mx_doc_causale="";
            String mx_doc_magazzino="";
            String mx_doc_clifor="";                                //mx_clifor
            String mx_doc_cli_cognome="";              //mx_cognome
            String mx_doc_cli_cod_iso="";   //mx_cod_iso
            String mx_doc_cli_nome="";                //mx_nome
            String mx_doc_cli_ragsoc="";               //mx_ragsoc
            String mx_doc_cli_indirizzo="";            //mx_indirizzo
            String mx_doc_cli_cap="";                       //mx_cap
            String mx_doc_cli_cod_istat="";           //mx_cod_istat
            String mx_doc_cli_cod_fiscale="";          //mx_cod_fiscale
            String mx_doc_cli_piva="";                //mx_piva
            String mx_doc_cli_pers_giuridica="";
            String mx_doc_cli_tipo="";                   //mx_tipo
            String mx_doc_cli_note="";                   //mx_note_cli
            String mx_doc_data="";                       //mx_data

            String invio_sian_data="";  //invio_sian_data
            String invio_sian_id="";                //invio_sian_id


            double mx_doc_cali=0;
            // A local variable hiding the field of the same name; the value read here only feeds
            // the replacement row.
            int mx_id = Integer.MAX_VALUE;

            String data_oper="";         //data_oper

            // The SQL IFNULL and the parse below both default a missing mx_id to
            // Integer.MAX_VALUE, written here as 2147483647.
            lastID.add(false);tipoSQL.add("select");strSQL.add("SELECT IFNULL(mx_id,"+mx_id+") AS mx_id,IF(mx_doc_data='0000-00-00',null,mx_doc_data) AS mx_doc_data,data_oper,IF(ISNULL(cali),0,cali) AS cali,"+
            "mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_magazzino,mx_doc_clifor,mx_doc_cli_nome,mx_doc_cli_ragsoc,mx_doc_cli_indirizzo,mx_doc_cli_cap,mx_doc_cli_cod_istat,mx_doc_cli_cognome,"+
            "mx_doc_cli_cod_iso,mx_doc_cli_cod_fiscale,mx_doc_cli_piva,mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo,"+
            "IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data,"+
            "invio_sian_id " +
            "FROM c_operazioni WHERE id="+id_delete);
            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            if (data_select.contains("#ERR:") == false) {
                JSONArray strJson4 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < strJson4.length(); i++) {
                            JSONObject rec = strJson4.getJSONObject(i);
                            // A JSON null rendered as "null" is replaced by 2147483647 before
                            // parsing, so parseInt never sees the word.
                            mx_id = Integer.parseInt((rec.get("mx_id").toString().replace("null", "2147483647")));
                            mx_doc_sigla = rec.getString("mx_doc_sigla");
                            mx_doc_ser = rec.getInt("mx_doc_ser") + "";
                            mx_doc_num = rec.getInt("mx_doc_num") + "";
                            mx_doc_causale = rec.get("mx_doc_causale").toString();
                            mx_doc_magazzino = rec.get("mx_doc_magazzino").toString();   

                            // replace removes the text "null" wherever it appears, which turns
                            // nulls rendered as "null" into empty strings.
                            mx_doc_clifor = rec.getString("mx_doc_clifor").replace("null","") + "";                                //mx_clifor
                            mx_doc_cli_cognome = rec.getString("mx_doc_cli_cognome").replace("null","") + "";              //mx_cognome
                            mx_doc_cli_nome = rec.getString("mx_doc_cli_nome").replace("null","") + "";                //mx_nome
                            mx_doc_cli_ragsoc = rec.getString("mx_doc_cli_ragsoc").replace("null","") + "";               //mx_ragsoc
                            mx_doc_cli_indirizzo = rec.getString("mx_doc_cli_indirizzo").replace("null","") + "";            //mx_indirizzo
                            mx_doc_cli_cap = rec.getString("mx_doc_cli_cap").replace("null","") + "";                       //mx_cap
                            mx_doc_cli_cod_istat = rec.getString("mx_doc_cli_cod_istat").replace("null","") + "";           //mx_cod_istat
                            mx_doc_cli_cod_iso = rec.getString("mx_doc_cli_cod_iso").replace("null","") + "";   //mx_cod_iso
                            mx_doc_cli_cod_fiscale = rec.getString("mx_doc_cli_cod_fiscale").replace("null","") + ""; //mx_cod_fiscale
                            mx_doc_cli_piva = rec.getString("mx_doc_cli_piva").replace("null","") + ""; //mx_piva
                            mx_doc_cli_pers_giuridica = rec.getString("mx_doc_cli_pers_giuridica").replace("null","") + ""; //mx_p_giuridica
                            mx_doc_cli_note = rec.getString("mx_doc_cli_note").replace("null","") + ""; //mx_note_cli
                            mx_doc_cli_tipo = rec.getString("mx_doc_cli_tipo").replace("null","") + ""; //mx_tipo
                            mx_doc_data = rec.getString("mx_doc_data").replace("null","") + ""; //mx_data

                            invio_sian_data = rec.getString("invio_sian_data").replace("null","") + ""; //invio_sian_data

                            mx_doc_cali = rec.getDouble("cali"); //cali
                            data_oper = rec.getString("data_oper"); //data_oper

                            // An empty send date is stored as "0000-00-00", the same value the
                            // query maps to null.
                            if(invio_sian_data.equals("")) invio_sian_data="0000-00-00";
                            invio_sian_id = rec.getInt("invio_sian_id") + ""; //invio_sian_id

                    }//elimino operazioni

                                                            
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lenghtBidimensionalArray = new ArrayList<>();

                    int iterator = 0;
                    // With a replacement row the metadata arrays get two rows of 28 slots, one for
                    // the delete and one for the insert; otherwise a single row of 14 slots for
                    // the delete alone.
                    if (id_sian_deri > 0) {
                        tipo_ins = new String[2][28];
                        valore = new String[2][28];
                    } else {
                        tipo_ins = new String[1][14];
                        valore = new String[1][14];
                    }
                        // Every queued statement adds one entry to each parallel list and one row
                        // to tipo_ins and valore; the delete row is left blank because it has no
                        // parameters.
                        lastID.add(false);
                                          strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                                          tipoSQL.add("delete");
                                          lenghtBidimensionalArray.add(0);

                                          tipo_ins[iterator][0] = "";
                                          valore[iterator][0] = "";
                                          iterator++;

                                          // operazione gia' inviata al SIAN: si registra un'operazione AU di soppressione
                                          if (id_sian_deri > 0) {

                                        String val2;
                                        val2 = "AU";
                                        
                                        // The replacement reuses the deleted operation's date,
                                        // document fields and mx_id; its arguments are positional,
                                        // so a new one must be inserted at the right place.
                                        sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                                                val2, data_oper, "0", mx_doc_sigla, mx_doc_ser, mx_doc_num,
                                                mx_doc_causale, mx_doc_magazzino, /*mx_clifor*/ mx_doc_clifor, "", /* mx_tipo_staoci*/"",      
                                                /*mx_ragsoc*/ mx_doc_cli_ragsoc, /*mx_indirizzo*/ mx_doc_cli_indirizzo, /*mx_cap*/ mx_doc_cli_cap, 
                                                /*mx_cod_istat*/mx_doc_cli_cod_istat,/*mx_cod_iso*/mx_doc_cli_cod_iso, /*mx_cod_fiscale*/ mx_doc_cli_cod_fiscale,
                                                /*mx_piva*/ mx_doc_cli_piva, /*mx_p_giuridica*/ mx_doc_cli_pers_giuridica, /*mx_n_fisso*/"", /*mx_tipo*/ mx_doc_cli_tipo, 
                                                /*mx_tipo_n*/"C", /*cod_doc_amm*/"", /*sro*/ "0", /*cod_comm*/ FXMLDocumentController.GLOBAL_CODCOMM,
                                                /*tipo_tracciabilita*/ "", /*tipo_tipologia_operazione_rintracciabilita*/ "",                                                    
                                                /*soppressione*/"1", /*causale_diversa*/"",/*targa*/"", /*autotrasportatore*/"",                                                 
                                                /*id*/String.valueOf(mx_id), /*note_cli*/"",/*dest_ragsoc*/"",/*dest_indirizzo*/"",/*dest_cap*/"");

                                          // Copied straight after the insert_c_operazioni call,
                                          // before anything else touches sqlUtil's lists.
                                          strSQL.addAll(sqlUtil.strSQL);
                                          tipoSQL.addAll(sqlUtil.tipoinsSQL);
                                          lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                                          lastID.addAll(sqlUtil.lastID);

                                          tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                                          valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                                          iterator++;

                            } 


                    // The delete and the optional insert travel in one request, so the server
                    // receives them together.
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);         
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    // On failure the reply is passed on with an extra "#ERR:" prefix, which
                    // lancioElimina shows in place of the success toast.
                    if (data_select.contains("#ERR:")) {
                        wd.labelWord = "#ERR:" + data_select;
                        return;
                    } 


                }else{
                        wd.labelWord = "#ERR:" + data_select;
                        return;  
                    }

                }else{
                        wd.labelWord = "#ERR:" + data_select;
                        return;  
                    }
                }else{
                        wd.labelWord = "#ERR:" + data_select;
                        return;  
                    }
                }else{
                        wd.labelWord = "#ERR:" + data_select;
                        return;  
                    }
        
    }  

      /**
       * Shows or hides the send-flag controls for the given operation and puts its invio_sian_id
       * into the check's text; modifica calls it on the JavaFX thread because it changes controls.
       */
      private void setIdSIAN(int idRowSelected) throws JSONException {
        /*
         SIAN COMUNICAZIONE OPERAZIONI
          */
        String str = "";
        String data_select = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        String[][] tipo_ins = null;
        String[][] valore = null;
        List<Boolean> lastID = new ArrayList<>();
        List<String[]> blob = new ArrayList<>();
        String ente_cert_vecchio = "";
        String ente_cert = "";
        // lastID gets two false entries for the single select queued below.
        lastID.add(false);
        String data_ido_vecchio = "";

        /**
         * ****SIAN***************************
         */
        int id_sian = 0;
        String data_sian = "";
        lastID.add(false);
        tipoSQL.add("select");
        // A zero send date is turned into null by the query, which the JSON reply can then give
        // back as the text "null".
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni "
                + "WHERE id=" + idRowSelected
                + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (data_select.contains("#ERR:") == false) {
            //***RECUPERO ID E DATA DI INVIO SIAN***
            JSONArray ja_data_sian = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // With more than one record, the last one's id and date are kept.
            for (int i = 0; i < ja_data_sian.length(); i++) {
                JSONObject jo_data_sian = ja_data_sian.getJSONObject(i);
                id_sian = jo_data_sian.getInt("invio_sian_id");
                data_sian = jo_data_sian.getString("invio_sian_data");
            }
            // An id above zero means the operation has a send record; the id becomes the check's
            // text so insert_update can write it back.
            if (id_sian > 0) {
                //checked
                label_Sian_au.setVisible(true);
                check_idSian_au.setVisible(true);
                check_idSian_au.setText(id_sian + "");
                //Spunto il check Sian solo se la data di invio sian di questa operazione è valorizzata
                if (data_sian.equals("") == false) {
                    if (data_sian.equals("0000-00-00") == false) {
                        if (data_sian.equals("null")) {
                            check_idSian_au.setSelected(false);
                        } else {
                            check_idSian_au.setSelected(true);
                        }
                    } else {
                        check_idSian_au.setSelected(false);
                    }
                } else {
                    check_idSian_au.setSelected(false);
                }
            } else {
                //non checked
                check_idSian_au.setSelected(false);
                check_idSian_au.setText("0");
                label_Sian_au.setVisible(false);
                check_idSian_au.setVisible(false);
            }
        } else {
            // Only recorded in wd.labelWord; the controls keep their previous state.
            wd.labelWord = "#ERR:" + data_select;
        }
    }

    /**
     * Loads a stored operation into the form: each returned row is one movement, placed in the
     * lot, vessel or Kg grid by its physical state and unit, while the header fields are set from
     * the operation columns.
     */
    public void modifica(int id_row) throws JSONException, ParseException {
        // Reset so a value from a previously loaded operation cannot carry over.
        num_prot_aucchio = "";

        /*
         DICHIARAZIONI GENERICHE
         */
        String str = "";
        String data_select = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        String[][] tipo_ins = null;
        String[][] valore = null;
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        // This list is replaced before the main query, so the entry added here is never sent.
        lastID.add(false);

        /**
         * ****SIAN***************************
         */
        int id_sian = 0;
        String data_sian = "";
        //SETTO L'ID RIGA SELEZIONATA NELLA VARIABILE GLOBALE
        idRowSelected = id_row;
        //CHECK SE DEVO VISUALIZZARE ICONA SIAN**************************************
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    setIdSIAN(idRowSelected);
                } catch (JSONException ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                }
            }
        });

        /*
        APERTURA AU
         */
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID.add(false);
        //info generali
        strSQL.add("SELECT IFNULL(a.mx_id,2147483647) AS mx_id,a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num,a.mx_doc_causale,a.mx_doc_clifor AS mx_doc_vech,"
                + "IF(IFNULL(t.codice,'')='',tt.codice,t.codice) AS mx_doc_clifor,"
                + "IF(IF(IFNULL(t.rag_soc,'')='',CONCAT(IFNULL(t.cognome,''),IFNULL(t.nome,'')),IFNULL(tt.descrizione,''))='',IFNULL(tt.descrizione,''),IF(IFNULL(t.rag_soc,'')='',CONCAT(IFNULL(t.cognome,''),IFNULL(t.nome,'')),IFNULL(t.rag_soc,''))) AS rag_soc,"
                + "a.mx_doc_magazzino,a.mx_doc_cli_cognome,a.mx_doc_cli_tipo,a.numero_doc_giustificativo,a.mx_doc_cli_nome,a.mx_doc_cli_ragsoc,"
                + "a.mx_doc_cli_indirizzo,a.mx_doc_cli_cap,a.mx_doc_cli_cod_istat,a.data_doc_giustificativo,"
                + "z.sian_volume_nominale,b.cod_prod_mx,b.gg_invecchiamento,a.cod_esonero_deroga,z.sian_massa_volumica,b.tenore_zucchero,"
                + "b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,"
                + "b.id AS id_movimento,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,"
                + "b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,a.id_conferimento "
                + "FROM c_operazioni AS a "
                + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf AND z.cod_committente=b.cod_committente "
                + "LEFT JOIN gen_ana_clifor  AS t ON a.azienda=t.azienda AND a.sotto_az=t.sotto_az AND a.mx_doc_clifor=t.codice "
                + "LEFT JOIN gen_ana_indirizzi  AS tt ON a.azienda=tt.azienda AND a.sotto_az=tt.sotto_az AND a.mx_doc_clifor=tt.codice "
                + "WHERE a.id=" + idRowSelected
                + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + "AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                + "AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
           tipoSQL.add("select");
         lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (data_select.contains("#ERR:") == false) {
            JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // Each row is one movement of the operation; the header fields repeat on every row.
            for (int j = 0; j < array.length(); j++) {
                JSONObject obj = array.getJSONObject(j);
                String sigla = obj.getString("mx_doc_sigla");
                int serie = obj.getInt("mx_doc_ser");
                int numero = obj.getInt("mx_doc_num");
                String data_oper = obj.getString("data_oper");
                String fornitore = obj.getString("mx_doc_clifor");
                int id_movimento = obj.getInt("id_movimento");
                String prodotto = obj.getString("codice");
                String prodottodescr = obj.getString("descrizione");
                String cod_prod_mx = obj.getString("cod_prod_mx");
                String stato_fisico = obj.getString("cod_stato_fisico");
                double capacita = obj.getDouble("sian_volume_nominale");
                double massaVolumica = obj.getDouble("sian_massa_volumica");
                String titoloalcoltot = obj.getString("titolo_alcol_tot");
                String titoloalcolpot = obj.getString("titolo_alcol_pot");
                String titoloalcoleff = obj.getString("titolo_alcol_eff");
                String percigp = obj.getString("perc_igp");
                String tenorezucchero = obj.getString("tenore_zucchero");
                String codiceVasca = "";
                // The field is updated so the next save passes the stored mx_id to
                // insert_c_operazioni again.
                mx_id = Integer.parseInt(obj.get("mx_id").toString());
                int id_vasca = 0;
                double giacenzaVasca = 0;
                double capacitaVasca = 0;
                // Quantities are stored negated by insert_update, so they are flipped back here; a
                // stored -150 litres shows as 150.
                double litri = -1 * obj.getDouble("litri");
                double qta = -1 * obj.getDouble("qta");
                double qta_mov = 0;
                String n_protocollo = obj.getString("num_prot_ido");
                String ente_cert = obj.getString("ente_cert");
                CodiceDescrizione ente= null;
                // The certifying body name is mapped to its id so the ComboBoxCell can show it; an
                // unknown name leaves the column null.
                if (ente_cert.equals("")==false){
                    String id_ente  = FXMLDocumentController.ricerca.getIdEnteCertificatore(ente_cert);
                    if (id_ente.equals("")==false)ente = new CodiceDescrizione(id_ente, ente_cert);
                }
                // A null date arrives as the word "null" and becomes an empty string, meaning no
                // idoneità date.
                String data_ido = obj.getString("data_ido").replace("null", "");
                String cod_esonero_deroga = obj.getString("cod_esonero_deroga");
                String data_doc_giust = obj.getString("data_doc_giustificativo").replace("null", "");
                String data_doc_giustificativo = data_doc_giust;
                String num_doc_giustificativo = obj.getString("numero_doc_giustificativo");
                String note = obj.getString("note");
                String gg_invecchiamento = obj.getString("gg_invecchiamento");

                // The unit comes from the product's category; together with cod_stato_fisico it
                // decides the grid: any state other than "1" or empty gives a lot row, kg with a
                // positive density or l gives vessel rows, anything else gives a Kg row.
                String um = "";
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

                /*
                 GESTIONE STATUS VASCHE O LOTTI
                 */
                if (stato_fisico.equals("1") == false && stato_fisico.equals("") == false) {
                    /*
                        LOTTI
                     */
                    tipoSQL = new ArrayList<>();
                    strSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lastID.add(false);
                    tipoSQL.add("select");
              // For this movement, reads its lot rows joined with the movement and any label
              // range, together with the product row.
              strSQL.add("SELECT * FROM (SELECT b.qta AS kg,b.cod_prod_mx AS cod_prod_mx,IFNULL(c.serie,'') AS serie,IFNULL(c.qta_mov,0) AS qta_mov ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da,a.cod_lotto,b.cod_tipo_vino,b.num_prot_ido,b.confez,b.volume,b.qta,b.litri,b.azienda,b.sotto_az,b.icqrf,b.cod_committente  FROM c_movimenti_lotti As a LEFT JOIN c_movimenti AS b ON b.id=a.id_mov LEFT JOIN c_movimenti_etic AS c ON b.id=c.id_mov WHERE b.id="+id_movimento+") AS x LEFT JOIN "
                    + "gen_tipo_vino_ana AS y ON x.cod_tipo_vino=y.codice AND x.azienda=y.azienda AND x.sotto_az=y.sotto_az AND x.icqrf=y.icqrf AND x.cod_committente=y.cod_committente ");
                    str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                    String codiceLotto = "";
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                            FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                    if (data_select.contains("#ERR:") == false) {
                        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        // Each lot record overwrites codiceLotto and qta_mov, so after the loop
                        // they hold the last record's lot and package count.
                        for (int k = 0; k < arrayJson.length(); k++) {
                            try {
                                JSONObject recd = arrayJson.getJSONObject(k);
                                codiceLotto = recd.getString("cod_lotto");
                                /*
                                 lotto
                                 */
                                  qta_mov = recd.getDouble("confez");
                            } catch (Exception ex) {
                                // A bad record is only noted in wd.labelWord; the loop goes on and
                                // the row is still built from the values read so far.
                                wd.labelWord = "#ERR:" + ex.toString();
                            }
                        }

                        //si inserisce una sola riga lotto con l'ultimo lotto letto
                        ComboBox g = new ComboBox();
                        // A throwaway ComboBox over lista_tenorezucchero maps the stored code to a
                        // list item; with an empty code selectFirst picks the leading null entry.
                        g.setItems(lista_tenorezucchero);
                        if (tenorezucchero.equals("")) {
                            g.getSelectionModel().selectFirst();
                        } else {
                            g.getSelectionModel().select(tenorezucchero);
                        }
                        CodiceDescrizione s = (CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                        Date date = null;
                        if (data_ido.equals("") == false) {
                            // The idoneità date is stored as yyyy-MM-dd text and parsed back into
                            // a Date for the DatePickerCell column.
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            date = format.parse(data_ido);
                        }
                        // The package count read above goes into column_nconfez and the product's
                        // cod_prod_mx into column_prodottoMexal, the two values insert_update
                        // reads for lot rows.
                        ColumnTablePoolCompleta rigaLotto = new ColumnTablePoolCompleta(0, prodotto, prodottodescr, "", "", 0, 0, percigp, titoloalcoltot, titoloalcolpot,
                                titoloalcoleff, s, 0, 0, false, gg_invecchiamento,
                                n_protocollo, ente, date, cod_prod_mx, "", codiceLotto, qta_mov, "", "", "", "", "", "", "", "", "", 0);
                        // Added on the JavaFX thread because the list is bound to table_lotto_au.
                        Platform.runLater(() -> lista_lotto_au.add(rigaLotto));

                    } else {
                        wd.labelWord = "#ERR:" + data_select;
                    }

                } else {
                    // Vessel rows need a volume: for example a kg product with density 1.02 or any
                    // litre product takes this branch, while a kg product with density 0 becomes a
                    // Kg row.
                    if ((um.toLowerCase().equals("kg") == true && massaVolumica > 0) || (um.toLowerCase().equals("l") == true)) {
                        /*
                            VASCONI
                         */
                        tipoSQL = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lastID.add(false);
                        tipoSQL.add("select");
                        // For each vessel of this movement, reads the vessel data and the
                        // movement's absolute quantity, and sums every movement on that vessel as
                        // its stock.
                        strSQL.add("SELECT x.flg_invio_sian,x.capacita,x.codice_vaso,x.descr_vaso,ABS(x.qta_mov) AS qta_mov,x.id,x.id_mov_gen,SUM(y.qta_mov) AS giacenza FROM "
                                + "("
                                + "SELECT a.flg_invio_sian,a.qta_mov,b.codice_vaso,b.descr_vaso,b.capacita,b.id,a.id AS id_mov_gen FROM "
                                + "(SELECT flg_invio_sian,qta_mov,id_vaso,id_mov,id,cod_tipo_vino FROM gen_vasi_vinari_mov WHERE id_mov=" + id_movimento + ") AS a "
                                + "LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id GROUP BY a.id_vaso"
                                + ") AS x "
                                + "LEFT JOIN gen_vasi_vinari_mov AS y ON x.id=y.id_vaso "
                                + "GROUP BY y.id_vaso");
                        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                        if (data_select.contains("#ERR:") == false) {
                            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            for (int k = 0; k < arrayJson.length(); k++) {
                                try {
                                    JSONObject recd = arrayJson.getJSONObject(k);
                                    id_vasca = recd.getInt("id");
                                    codiceVasca = recd.getString("codice_vaso");
                                    String descrVasca = recd.getString("descr_vaso");
                                       
                                     // Reset for each vessel so a value from the previous vessel
                                     // cannot carry over when giacenzaVasi returns nothing.
                                     capacitaVasca=0;
                                        double residuo=0;
                                    giacenzaVasca = recd.getDouble("giacenza");
                                    //recupero quantità del movimento
                                    qta_mov = recd.getDouble("qta_mov");
                                    //giacenza, residuo e capacità della vasca per il prodotto
                                    JSONArray arrayd = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id_vasca + " AND cod_tipo_vino='" + prodotto + "' GROUP BY id ", false);
                                    for (int p = 0; p < arrayd.length(); p++) {
                                        JSONObject recde = arrayd.getJSONObject(p);
                                        recde.getInt("id");
                                        giacenzaVasca = recde.getDouble("giacenza");
                                        residuo = recde.getDouble("residuo");
                                        capacitaVasca = recde.getDouble("capacita");
                                    }
                                    
                                /*
                                    VASCA
                                     */
                                Date date = null;
                                if (data_ido.equals("") == false) {
                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    date = format.parse(data_ido);
                                }
                                boolean relbool = false;
                                // flg_invio_sian equal to 1 ticks the send box of the vessel row.
                                if (recd.getInt("flg_invio_sian") == 1) {
                                    relbool = true;
                                }
                                ComboBox g = new ComboBox();
                                g.setItems(lista_tenorezucchero);
                                if (tenorezucchero.equals("")) {
                                    g.getSelectionModel().selectFirst();
                                } else {
                                    g.getSelectionModel().select(tenorezucchero);
                                }
                                CodiceDescrizione s = (CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                                
                                // The row carries the movement's own litres and kilograms, flipped
                                // positive above, rather than the per-vessel qta_mov.
                                ColumnTablePoolCompleta rigaVasca = new ColumnTablePoolCompleta(id_vasca, prodotto, prodottodescr, codiceVasca,
                                        descrVasca, FXMLDocumentController.util.MyMathRound(giacenzaVasca, 3), FXMLDocumentController.util.MyMathRound(residuo, 3), percigp, titoloalcoltot, titoloalcolpot,
                                        titoloalcoleff, s,
                                        FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta, 3), relbool, gg_invecchiamento,
                                        n_protocollo, ente, date, cod_prod_mx, "", "", 0, "", "", "",
                                        "", "", "", "", "", "", capacitaVasca);
                                // Added on the JavaFX thread because the list is bound to
                                // table_vasca_au.
                                Platform.runLater(() -> lista_vasca_au.add(rigaVasca));
                                    
                                } catch (Exception ex) {
                                    wd.labelWord = "#ERR:" + ex.toString();
                                }
                            }

                        } else {
                            wd.labelWord = "#ERR:" + data_select;
                        }
                    } else {
                        // Kg rows use the movement id as their row id and take qta as both the
                        // litre and the kilogram value.
                        qta_mov = obj.getDouble("qta");
                        ComboBox g = new ComboBox();
                        g.setItems(lista_tenorezucchero);
                        if (tenorezucchero.equals("")) {
                            g.getSelectionModel().selectFirst();
                        } else {
                            g.getSelectionModel().select(tenorezucchero);
                        }
                        CodiceDescrizione s = (CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                        ColumnTablePoolCompleta rigaKg = new ColumnTablePoolCompleta(id_movimento, prodotto, prodottodescr, "", "", 0, 0, "", "", "",
                                "", s, qta_mov, qta_mov, false, gg_invecchiamento,
                                "", null, null, cod_prod_mx, "", "", 0, "", "", "", "", "", "", "", "", "", 0);
                        Platform.runLater(() -> lista_kg_au.add(rigaKg));
                    }
                }
                
                //aggiorno i campi di testata
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // data_oper must be ISO yyyy-MM-dd text, or LocalDate.parse throws inside
                        // the runnable.
                        LocalDate lt = LocalDate.parse(data_oper);
                        dtp_data_au.setValue(lt);
                        // selectFirst picks the leading null entry added by
                        // setListaComboboxEsoneroDerogaAU, showing no exemption.
                        if (cod_esonero_deroga.equals("")) {
                            cmbx_esoneroderoga_au.getSelectionModel().selectFirst();
                        } else {
                            cmbx_esoneroderoga_au.getSelectionModel().select(cod_esonero_deroga);
                        }
                        
                        cmbx_sigla_au.getSelectionModel().select(sigla);
                        editText_numero_au.setText(numero + "");
                        editText_serie_au.setText(serie + "");
                        note_auco.setText(note);
                    }
                });
           }
            // Set even when the query returned no rows, so the next save treats the form as an
            // edit of idRowSelected.
            flag_modifica = true;
            
        } else {
            wd.labelWord = "#ERR:" + data_select;
        }
        
    }

    /**
     * Builds the whole save as one batch: an optional delete of the old operation, the
     * c_operazioni insert, a session variable holding the new id, the movement rows of each grid
     * with their vessel or lot rows, an optional invio_sian update and the docsMX rows, then sends
     * it in a single request and reports the reply through wd.labelWord.
     */
    private void insert_update(
            String data_oper,
            String sigla,
            String serie,
            String numero,
            int id_oper,
            String codice_esonero_deroga,
            String data_docgiust,
            String num_docgiust,
            String note,
            String mx_doc_rag_soc,
            String mx_doc_indirizzo,
            String mx_doc_localita,
            String mx_doc_cap,
            String mx_doc_provincia,
            String mx_doc_codfiscale,
            String mx_doc_piva,
            String mx_doc_pergiu,
            String mx_doc_clifor) throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException{
        
       HashMap map = FXMLDocumentController.util.getParameters();
       // The parameter map must hold SIAN_INVIO_VASI; a missing key throws before anything is
       // queued.
       boolean invioVasi = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
       int iteratorProdotto = 0;
       List<String> tipoSQL = new ArrayList<>();
       List<String> strSQL = new ArrayList<>();
       List<Integer> lenghtBidimensionalArray = new ArrayList<>();
       List<Boolean> lastID = new ArrayList<>();
       String str = "";
       String data_select = "";
       String[][] tipo_ins = null;
       String[][] valore = null;
       int iterator = 0;
       tipoSQL = new ArrayList<>(); strSQL = new ArrayList<>();
       lenghtBidimensionalArray = new ArrayList<>(); lastID = new ArrayList<>();
       FXMLDocumentController.util.getParameters();
       String h = "";
       String mx_art = "";
       
       // Defaults for a new operation: causale "0", the global warehouse and client type "F"; in
       // edit mode the block below replaces them with the stored values.
       String mx_doc_sigla = sigla; String mx_doc_ser = serie; String mx_doc_num = numero; String mx_doc_causale = "0"; String mx_doc_magazzino = FXMLDocumentController.GLOBAL_MAGAZZINO;
       String mx_doc_cli_cognome = ""; String mx_doc_cli_cod_iso = ""; String mx_doc_cli_nome = ""; String mx_doc_cli_ragsoc = mx_doc_rag_soc; 
       String mx_doc_cli_indirizzo = mx_doc_indirizzo; String mx_doc_cli_cap = mx_doc_cap; String mx_doc_cli_cod_istat = ""; String mx_doc_cli_cod_fiscale = mx_doc_codfiscale; 
       String mx_doc_cli_piva = mx_doc_piva; String mx_doc_cli_pers_giuridica = mx_doc_pergiu; String mx_doc_cli_tipo = "F"; String mx_doc_cli_note = ""; String invio_sian_data = ""; String invio_sian_id = "";
       String mx_doc_data= ""; double mx_doc_cali = 0.0;
       
       // The stored header is read back so the reinserted operation keeps its causale, warehouse,
       // client fields, cali and mx_id; only date, sigla, serie, numero, exemption and notes come
       // from the form.
       if(flag_modifica){
            lastID.add(false); tipoSQL.add("select");
            strSQL.add("SELECT IFNULL(mx_id,"+Integer.MAX_VALUE+") AS mx_id,"+"IF(mx_doc_data='0000-00-00',null,mx_doc_data) AS mx_doc_data,"+"IF(ISNULL(cali),0,cali) AS cali,"
                    + "mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,"
                    + "mx_doc_magazzino,"
                    + "mx_doc_clifor,"
                    + "mx_doc_cli_nome,"
                    + "mx_doc_cli_ragsoc,"
                    + "mx_doc_cli_indirizzo,"
                    + "mx_doc_cli_cap,"
                    + "mx_doc_cli_cod_istat,"
                    + "mx_doc_cli_cognome,"
                    + "mx_doc_cli_cod_iso,"
                    + "mx_doc_cli_cod_fiscale,"
                    + "mx_doc_cli_piva,"
                    + "mx_doc_cli_pers_giuridica,"
                    + "mx_doc_cli_note,"
                    + "mx_doc_cli_tipo,"
                    + "IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data,"
                    + "invio_sian_id "
                    + "FROM c_operazioni WHERE id="+id_oper);
            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            // On a read failure the method alerts and returns before queuing anything.
            if(data_select.contains("#ERR:") ){
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                  JSONObject rec = arrayJson.getJSONObject(i);
                  // A missing mx_id is mapped to Integer.MAX_VALUE, as in the query's IFNULL.
                  mx_id = Integer.parseInt(rec.get("mx_id").toString().replace("null", "" + Integer.MAX_VALUE));
                    mx_doc_causale = rec.getInt("mx_doc_causale")+"";
                    mx_doc_cali = rec.getDouble("cali");
                    mx_doc_magazzino = rec.getInt("mx_doc_magazzino")+"";
                    mx_doc_clifor = rec.getString("mx_doc_clifor").replace("null", "")+"";
                    mx_doc_cli_cognome = rec.getString("mx_doc_cli_cognome").replace("null", "")+"";
                    mx_doc_cli_nome = rec.getString("mx_doc_cli_nome").replace("null", "")+"";
                    mx_doc_cli_ragsoc = rec.getString("mx_doc_cli_ragsoc").replace("null", "")+"";
                    mx_doc_cli_indirizzo = rec.getString("mx_doc_cli_indirizzo").replace("null", "")+"";
                    mx_doc_cli_cap = rec.getString("mx_doc_cli_cap").replace("null", "")+"";
                    mx_doc_cli_cod_istat = rec.getString("mx_doc_cli_cod_istat").replace("null", "")+"";
                    mx_doc_cli_cod_iso = rec.getString("mx_doc_cli_cod_iso").replace("null", "")+"";
                    mx_doc_cli_cod_fiscale = rec.getString("mx_doc_cli_cod_fiscale").replace("null", "")+"";
                    mx_doc_cli_piva = rec.getString("mx_doc_cli_piva").replace("null", "")+"";
                    mx_doc_cli_pers_giuridica = rec.getString("mx_doc_cli_pers_giuridica").replace("null", "")+"";
                    mx_doc_cli_note = rec.getString("mx_doc_cli_note").replace("null", "")+"";
                    mx_doc_cli_tipo = rec.getString("mx_doc_cli_tipo").replace("null", "")+"";
                    invio_sian_data = rec.getString("invio_sian_data").replace("null", "")+"";
                    mx_doc_data = rec.getString("mx_doc_data").replace("null", "")+"";
                      
                    // An empty send date becomes the zero date "0000-00-00".
                    if(invio_sian_data.equals("")){
                        invio_sian_data = "0000-00-00";
                    }
                    invio_sian_id = rec.getInt("invio_sian_id")+"";
            }
        }
       
       tipoSQL = new ArrayList<>();
       strSQL = new ArrayList<>();
       lenghtBidimensionalArray = new ArrayList<>();
       lastID = new ArrayList<>();  
       
       
       // One extra metadata row is reserved when the invio_sian update will be queued.
       int controllocheckid = 0;
        if(Integer.parseInt(check_idSian_au.getText()) > 0){
            controllocheckid = 1;
        }
       
       // Two base rows (the operation insert and the id capture), plus one more for the delete in
       // edit mode.
       int ff = 2;
       if(flag_modifica) ff = 3;
        // one row per statement queued below
        int val = ff + (lista_lotto_au.size() * 3) + (lista_vasca_au.size() * 3) + (lista_kg_au.size()) + docsMX.size() + controllocheckid;
        // For a new operation with one vessel row, one lot row, no Kg rows, no docsMX entries and
        // text "0": 2 + 3 + 3 + 0 + 0 + 0 = 8 rows, matching insert, id capture, vessel movement,
        // its id capture, vessel row, lot movement, its id capture and lot row.
        tipo_ins = new String[val][35]; 
        valore = new String[val][35]; 
        // In edit mode the old row is deleted first, so the operation is replaced and gets a new
        // id.
        if(flag_modifica) {
            strSQL.add("DELETE FROM c_operazioni WHERE id="+id_oper);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            lenghtBidimensionalArray.add(0);
            iterator++;
        }
        
       String val2 = "";
        // 'AU' is both the cod_oper of the new row and the code passed to
        // insert_gen_vasi_vinari_mov.
        val2 = "AU";
       
       // Arguments are positional; mx_id goes 35th and data_docgiust and num_docgiust 33rd and
       // 34th, so a new parameter must be added at its exact place in both this call and the one
       // in elimina.
       sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                val2,
                data_oper,
                "0",
                sigla,
                serie,
                numero,
                mx_doc_causale, 
                mx_doc_magazzino,
                mx_doc_clifor,
                mx_doc_cli_cognome,
                mx_doc_cli_nome,
                mx_doc_cli_ragsoc,
                mx_doc_cli_indirizzo,
                mx_doc_cli_cap,
                mx_doc_cli_cod_istat,
                mx_doc_cli_cod_iso,
                mx_doc_cli_cod_fiscale,
                mx_doc_cli_piva,
                mx_doc_cli_pers_giuridica,
                mx_doc_cli_note,
                mx_doc_cli_tipo,
                "",
                "",
                "0",
                FXMLDocumentController.GLOBAL_CODCOMM, 
                codice_esonero_deroga,
                note, 
                "1",
                "",
                data_docgiust,
                num_docgiust,
                String.valueOf(mx_id),
                "",
                "",
                "",
                "");
        // Copied straight away because the next insert_ call reuses sqlUtil's lists.
        strSQL.addAll(sqlUtil.strSQL); 
        tipoSQL.addAll(sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
        lastID.addAll(sqlUtil.lastID); 
        tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        // Captures the id of the c_operazioni row just inserted; the movements below pass the
        // literal "@id_oper", which only resolves if the server runs these statements in order in
        // one session.
        lastID.add(false); tipoSQL.add("insert");
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;
        
       // One movement per Kg row, with no vessel or lot row attached.
       if(lista_kg_au.size() > 0 ){
                for(int i = 0; i < lista_kg_au.size(); i++){
                    String prodotto = lista_kg_au.get(i).getColumn_prodotto();
                    String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    String cod_prod_mx = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
                    // A lookup error stops the whole save before anything is sent, and the message
                    // reaches lancio's alert.
                    String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_kg_au.get(i).getColumn_prodotto());
                    if(res.contains("#ERR")){
                        wd.labelWord = "#ERR:"+res.toString();
                        return;
                    }
                    JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                    String stato_fisico = "", volumeNominale = "", massaVolumica = "";   
                    // With more than one record the last one's values win.
                    for(int j = 0; j < array.length(); j++){
                        JSONObject obj = array.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                        massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                        mx_art = obj.getString("mx_art");
                    }
                    
                    // The normalising keeps later parseDouble calls from failing on empty text or
                    // the word "null".
                    if(volumeNominale.equals("") || volumeNominale.equals("null")){
                        volumeNominale = "0.0";
                    }
                    if(massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")){
                        massaVolumica = "0.0";
                    }
                    String tenore = "";
                    if(lista_kg_au.get(i).getColumn_tenorezucchero() != null) tenore = lista_kg_au.get(i).getColumn_tenorezucchero().getCodice();
                    
                    // Only units kg or g produce a movement; rows of other units are skipped
                    // without a message.
                    if(um.toLowerCase().equals("kg") || um.toLowerCase().equals("g")){
                        // The same negated kilograms go in both quantity slots; for example 40 kg
                        // is stored as -40.0 and -40.0.
                        sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_oper",
                            "S", 
                            prodotto,
                            "",
                            "", 
                            "",
                            "0.0",
                            (-1.0*lista_kg_au.get(i).getColumn_qtaKg())+"",
                            (-1.0*lista_kg_au.get(i).getColumn_qtaKg())+"",
                            stato_fisico,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            "B",
                            "0",
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            cod_prod_mx,
                            lista_kg_au.get(i).getColumn_gginvecchiamento(),
                            lista_kg_au.get(i).getColumn_percigp(), 
                            lista_kg_au.get(i).getColumn_titoloalcoltot(), 
                            lista_kg_au.get(i).getColumn_titoloalcolpot(), 
                            lista_kg_au.get(i).getColumn_titoloalcoleff(), 
                            tenore, 
                            "",
                            "", 
                            "", 
                            "",
                            ""); 
                    strSQL.addAll(sqlUtil.strSQL); 
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]); 
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    }
                }
            }
       
        // Each vessel row gives a movement, an id capture and, for volume-measured products, a
        // vessel row.
        if(lista_vasca_au.size() > 0 ){
                for(int i = 0; i < lista_vasca_au.size(); i++){
                    String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(lista_vasca_au.get(i).getColumn_prodotto());
                    String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_vasca_au.get(i).getColumn_prodotto());
                    if(res.contains("#ERR")){
                        wd.labelWord = "#ERR:"+res.toString();
                        return;
                    }
                    JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                    String stato_fisico = "", volumeNominale = "", massaVolumica = "";   
                    for(int j = 0; j < array.length(); j++){
                        JSONObject obj = array.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                        massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                        mx_art = obj.getString("mx_art");
                    }
                    
                    if(volumeNominale.equals("") || volumeNominale.equals("null")){
                        volumeNominale = "0.0";
                    }
                    if(massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")){
                        massaVolumica = "0.0";
                    }
                    String tenore = "";
                    if(lista_vasca_au.get(i).getColumn_tenorezucchero() != null) tenore = lista_vasca_au.get(i).getColumn_tenorezucchero().getCodice();
                    
                    String data_ido = "";
                    Date ddo = lista_vasca_au.get(i).getColumn_dataido();
                   // A Date picked in the grid is turned back into yyyy-MM-dd text for the
                   // movement.
                   if(ddo != null) data_ido = new SimpleDateFormat("yyyy-MM-dd").format(ddo);
                   CodiceDescrizione rtw = lista_vasca_au.get(i).getColumn_entecert();
                   String ente = "";
                   if(rtw != null) ente = rtw.getDescrizione();
                    // Vessel movements take mx_art from the product record as their product code,
                    // while Kg rows use getMXProdottoFromProdotto.
                    sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_oper",
                            "S", 
                            lista_vasca_au.get(i).getColumn_prodotto(),
                            lista_vasca_au.get(i).getColumn_numprot(),
                            ente,
                            data_ido,
                            "0.0",
                            (-1.0*lista_vasca_au.get(i).getColumn_qtaKg())+"",
                            (-1.0*lista_vasca_au.get(i).getColumn_qtaL())+"",
                            stato_fisico,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            "B",
                            "0",
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            mx_art,
                            lista_vasca_au.get(i).getColumn_gginvecchiamento(),
                            lista_vasca_au.get(i).getColumn_percigp(), 
                            lista_vasca_au.get(i).getColumn_titoloalcoltot(), 
                            lista_vasca_au.get(i).getColumn_titoloalcolpot(), 
                            lista_vasca_au.get(i).getColumn_titoloalcoleff(), 
                            tenore, 
                            "",
                            "", 
                            "", 
                            "",
                            "");
                    strSQL.addAll(sqlUtil.strSQL); 
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]); 
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    // @id_mov holds the movement just inserted so the vessel row below can point
                    // at it.
                    lastID.add(false); tipoSQL.add("insert");
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;
                    // The vessel row is queued only for kg products with a positive density or
                    // litre products, matching the classification modifica uses when loading.
                    if( (Double.parseDouble(massaVolumica) > 0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l")) ){
                        int flg_invio = 0;
                        // The grid's send checkbox becomes flg_invio 1 or 0.
                        if(lista_vasca_au.get(i).getColumn_invio()) flg_invio = 1;
                        // The vessel row stores the negated litres, so taking product out lowers
                        // the vessel's summed stock.
                        sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, 
                                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                "@id_mov",
                                lista_vasca_au.get(i).getColumn_id()+"",
                                "0",
                                val2,
                                lista_vasca_au.get(i).getColumn_prodotto(),
                                (-1.0*lista_vasca_au.get(i).getColumn_qtaL())+"",
                                FXMLDocumentController.GLOBAL_ICQRF,
                                FXMLDocumentController.GLOBAL_CODCOMM,
                                flg_invio+"");
                        strSQL.addAll(sqlUtil.strSQL);
                        tipoSQL.addAll(sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                        lastID.addAll(sqlUtil.lastID);
                        tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]); 
                        valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;   
                    }
                }
            }
               
            // Lot rows whose product lookup fails are alerted and skipped, while the rest of the
            // batch still goes ahead.
            if(lista_lotto_au.size() > 0 ){
                for(int i = 0; i < lista_lotto_au.size(); i++){
                    String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_lotto_au.get(i).getColumn_prodotto());
                    if(!res.contains("#ERR")){
                    JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                    String stato_fisico = "", volumeNominale = "",massaVolumica = "";
                    for(int j = 0; j < array.length(); j++){
                        JSONObject obj = array.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                        massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                    }
                    
                    if(volumeNominale.equals("") || volumeNominale.equals("null")){
                        volumeNominale = "0.0";
                    }
                    if(massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")){
                        massaVolumica = "0.0";
                    }
                    
                    // Litres are packages times nominal volume and kilograms litres times density,
                    // or equal to litres when density is 0; for example 12 packages of 0.75 give 9
                    // L, and with density 0.99 that is 8.91 kg.
                    double qtaL = lista_lotto_au.get(i).getColumn_nconfez()*Double.parseDouble(volumeNominale);
                    double qtaKg = 0;
                    if( Double.parseDouble(massaVolumica) > 0){
                        qtaKg = qtaL * Double.parseDouble(massaVolumica);
                    }else{
                        qtaKg = qtaL;
                    }
                    
                    String tenore = "";
                    if(lista_lotto_au.get(i).getColumn_tenorezucchero() != null) tenore = lista_lotto_au.get(i).getColumn_tenorezucchero().getCodice();
                    
                   String data_ido = "";
                    Date ddo = lista_lotto_au.get(i).getColumn_dataido();
                   if(ddo != null) data_ido = new SimpleDateFormat("yyyy-MM-dd").format(ddo);
                   CodiceDescrizione rtw = lista_lotto_au.get(i).getColumn_entecert();
                   String ente = "";
                   if(rtw != null) ente = rtw.getDescrizione();
                    // The nominal volume and the package count travel with the movement alongside
                    // the negated quantities.
                    sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_oper",
                            "S", 
                            lista_lotto_au.get(i).getColumn_prodotto(),
                            lista_lotto_au.get(i).getColumn_numprot(), 
                            ente, 
                            data_ido,
                            volumeNominale,
                            -1*qtaKg+"",
                            (-1.0*qtaL)+"",
                            stato_fisico,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            "B",
                            lista_lotto_au.get(i).getColumn_nconfez()+"",
                            FXMLDocumentController.GLOBAL_CODCOMM, 
                            lista_lotto_au.get(i).getColumn_prodottoMexal(),
                            lista_lotto_au.get(i).getColumn_gginvecchiamento(),
                            lista_lotto_au.get(i).getColumn_percigp(), 
                            lista_lotto_au.get(i).getColumn_titoloalcoltot(), 
                            lista_lotto_au.get(i).getColumn_titoloalcolpot(), 
                            lista_lotto_au.get(i).getColumn_titoloalcoleff(), 
                            tenore, 
                            "",
                            "", 
                            "", 
                            "",
                            "");
                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    lastID.add(false); tipoSQL.add("insert");
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;
                    // Single quotes in the lot code are backslash-escaped; the lot row stores the
                    // negated package count and the product's cod_prod_mx.
                    sqlUtil.insert_c_movimenti_lotti("@id_mov", 
                            FXMLDocumentController.GLOBAL_AZIENDA, 
                            FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                            lista_lotto_au.get(i).getColumn_lotto().replace("'", "\\'")+"", 
                            (-1.0*lista_lotto_au.get(i).getColumn_nconfez())+"", 
                            FXMLDocumentController.GLOBAL_ICQRF, 
                            lista_lotto_au.get(i).getColumn_prodottoMexal(), 
                            FXMLDocumentController.GLOBAL_CODCOMM);
                    
                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]); 
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    }else{
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res.toString());
                    }
                }
            }
        
            // Queued only when the check's text holds an id above zero, that is for an edited
            // operation that already had a send record.
            if(Integer.parseInt(check_idSian_au.getText().trim()) >    0){
               lastID.add(false); tipoSQL.add("update");
               boolean er = check_idSian_au.isSelected();
               String hj = "UPDATE c_operazioni SET invio_sian_id=";
               // Ticked, or unticked without the "PROCEDI" answer, keeps the stored id and sets
               // today's date; unticked with "PROCEDI" clears the id to 0 and the date to the zero
               // date.
               if(er){
                   hj+=Integer.parseInt(check_idSian_au.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";                  
               }else if(!er && controlIfChangeDate == false){
                   hj+=Integer.parseInt(check_idSian_au.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";                  
               }else if(!er && controlIfChangeDate == true){
                   hj+="0,invio_sian_data='0000-00-00' ";
               }
               // @id_oper points the update at the newly inserted row, not the deleted one.
               hj+="WHERE id=@id_oper";
               strSQL.add(hj);
               lenghtBidimensionalArray.add(0);
               tipo_ins[iterator][0] = "";
               valore[iterator][0] = "";
               iterator++;
            }
               
               
                // Each entry splits on "|" into sigla, serie, numero, an 8-character date,
                // tipo_mov, causale and magazzino; the numeric parts may carry decimals and are
                // floored, so "3.0" becomes 3.
                for(int i = 0; i < docsMX.size(); i++){
                    String[] a = docsMX.get(i).trim().split("\\|");
                    String siglae = a[0];
                    int seriee = (int) Math.floor(Double.parseDouble(a[1]));
                    int numeroe = (int) Math.floor(Double.parseDouble(a[2]));
                    int causale = (int)Math.floor(Double.parseDouble(a[5]));
                    int magazzinoe = (int)Math.floor(Double.parseDouble(a[6]));
                    // The date part must be at least 8 characters, read as four digits of year,
                    // two of month and two of day, and is rebuilt with dashes.
                    String anno = a[3].substring(0,4);
                    String mese = a[3].substring(4,6);
                    String gg = a[3].substring(6,8);
                    String datae = anno+"-"+mese+"-"+gg;
                    String tipo_mov = a[4];
                    
                    sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, 
                                                FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                                FXMLDocumentController.GLOBAL_ICQRF,
                                                "@id_oper", 
                                                siglae,
                                                seriee+"",
                                                numeroe+"",
                                                datae,
                                                causale+"",
                                                magazzinoe+"",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                tipo_mov,
                                                FXMLDocumentController.GLOBAL_CODCOMM);

                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
               
                // The whole batch goes in one request; the parallel lists and the tipo_ins and
                // valore rows must be in step for makeStringJsonDB to pair each statement with its
                // metadata.
                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            
               
               // On success the server reply is passed to the work dialog. An error reply is
               // passed to it as an error.
               if(!data_select.contains("#ERR:")){
               wd.labelWord = data_select;
               }else{
               wd.labelWord = "#ERR:" + data_select;
               }
        }

    /**
     * Reloads the 'AU' operations with an empty or null tipo_oper for the current company,
     * sub-company, icqrf and committente, from date_from onward, newest first.
     */
    public void refreshLista() throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String data_select = "";
        this.lista_operazioni.clear();
        String strJson;
        String sqlQuery;

        lastID.add(false);
        // The start date comes from getDateBeforeDate with the negated WBS_SHOW_LISTE_OPERAZIONI
        // setting; only operations on or after it are listed.
        LocalDate data_back = FXMLDocumentController.util.getDateBeforeDate((-1) * WBS_SHOW_LISTE_OPERAZIONI);
        String date_from = data_back.toString();
        LocalDate.now();

        // Grouping by a.id gives one row per operation even when it has several movements.
        sqlQuery = "SELECT a.invio_sian_id,a.cod_oper,a.id,a.data_oper,a.icqrf,a.azienda,a.sotto_az,b.qta,a.mx_doc_sigla,mx_doc_ser,mx_doc_num,SUM(b.litri) AS litri FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON a.id=b.id_oper WHERE  a.cod_oper='AU'  AND (a.tipo_oper='' OR a.tipo_oper IS NULL) AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.data_oper>='" + date_from + "'  GROUP BY a.id ORDER BY a.data_oper DESC,a.id DESC ";
        strSQL.add(sqlQuery);
        tipoSQL.add("select");

        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // The progressivo column is filled from invio_sian_id here, so it shows 0 for
                    // operations without a send record.
                    lista_operazioni.add(new ColumnTableOperazioniDocumenti(false, rec.getInt("id"), FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper")),
                            rec.getString("cod_oper"), rec.getString("mx_doc_sigla"), rec.getInt("mx_doc_ser"), rec.getInt("mx_doc_num"), rec.getInt("invio_sian_id")));
                } catch (JSONException | ParseException ex) {
                    // The first unreadable record stops the fill, leaving the bound table with the
                    // rows read before it.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
            table_operazioni.setItems(lista_operazioni);
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Reloads lista_tenorezucchero from sian_t_tenore_zuccheri; any failure ends in an alert and a
     * partial list.
     */
    private void riempiListaTenore() {
        try {

            this.lista_tenorezucchero.clear();
            // The null entry lets a tenore cell be cleared and is what selectFirst picks in
            // modifica.
            this.lista_tenorezucchero.add(null);

            List<String> tipoSQL = new ArrayList<String>();
            List<String> strSQL = new ArrayList<String>();
            new ArrayList<Integer>();

            List<Boolean> lastID = new ArrayList<Boolean>();

            lastID.add(false);
            tipoSQL.add("select");
            strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");

            String jsonDb, data_select;
            jsonDb = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + jsonDb);

            if (data_select.contains("#ERR:")) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            JSONObject rec;
            for (int index = 0; index < arrayJson.length(); index++) {
                try {
                    rec = arrayJson.getJSONObject(index);
                    this.lista_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));

                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }

        } catch (Exception e) {
            // Failures outside the per-record loop, including the server call, end up here.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());

        }

    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        try {
            // Each PropertyValueFactory name must match a property or getter of the row class, or
            // the column shows blanks without an error.
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Boolean>("checked"));
            
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, String>("column_operazione"));
            
            column_sigla.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, String>("column_sigla"));
            column_serie.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_serie"));
            column_numero.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_numero"));
            
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniDocumenti, Integer>("column_progressivo"));
            
            // Uses the CheckBoxTableCell class imported from vin.Class, not the JavaFX class of
            // the same simple name.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniDocumenti,Boolean>, TableCell<ColumnTableOperazioniDocumenti,Boolean>>() {
            public TableCell<ColumnTableOperazioniDocumenti, Boolean> call(
                    TableColumn<ColumnTableOperazioniDocumenti, Boolean> p) {
                
                CheckBoxTableCell cell = new CheckBoxTableCell();

                return cell;

            }
            });
            
            column_idvasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_prodottovasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
            column_prodottodescrvasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
            column_nprotocollovasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_numprot"));
            column_entecertvasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_entecert"));
            column_datacertvasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Date>("column_dataido"));
            column_codicevasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            // The capacity column is bound to column_residuo, so it shows the vessel's remaining
            // space.
            column_capacitavasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtaL_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtaKg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_percigp_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_percigp"));
            column_titoloalcoltot_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoltot"));
            column_titoloalcolpot_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_titoloalcoleff_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));
            column_tenorezucchero_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));
            column_gginv_vasca_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gginvecchiamento"));
            // column_invio feeds the flg_invio_sian value that insert_update writes to the vessel
            // row.
            column_invio_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            
            // Each factory builds a new cell on every call; the table asks for one per visible
            // cell, so a single factory can serve several columns.
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorygginvvasca = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellIntDocumenti();

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellFactorydoublevasca = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn P) {

                    // The vessel quantity cells receive this controller, giving them access to its
                    // public members such as the quantity hooks.
                    return new EditingCellDoubleVascaAU(TabAUCOController.this);

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellFactorydoublelotto = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn P) {

                    // The lot quantity cells also receive this controller.
                    return new EditingCellDoubleLottoAU(TabAUCOController.this);

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellFactorycomboboxtenore = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public TableCell call(TableColumn P) {

                    // All cells of this factory share lista_tenorezucchero, so reloading that list
                    // reaches every open cell.
                    return new ComboBoxCell(lista_tenorezucchero);
                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorystringdocumenti = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellStringDocumenti();

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorystringdoublevasca = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellStringDouble();

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellFactorycomboboxente = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public TableCell call(TableColumn P) {

                    // Shares lista_entecertificatore in the same way, for both the vessel and the
                    // lot grids.
                    return new ComboBoxCell(lista_entecertificatore);
                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>> cellFactorydate = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>>() {

                @Override
                public TableCell call(TableColumn P) {

                    return new DatePickerCell();
                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorygginvlotto = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellIntDocumenti();

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorystringdoublelotto = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellStringDouble();

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellFactorycomboboxtenorelotto = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new ComboBoxCell(lista_tenorezucchero);
                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorystringdocumentilotto = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellStringDocumenti();

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> cellFactoryboolean = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellBoolean();

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellFactorygginvkg = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn P) {

                    return new EditingCellIntDocumenti();

                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellFactorydoublekg = 
                          new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn P) {

                    // The Kg quantity cell gets null rather than this controller.
                    return new EditingCellDoubleKg(null);

                }
            };
            
            // Each commit handler replaces the column's default one and writes the edited value
            // into the row object at the edited index, which is what salva and insert_update later
            // read.
            column_gginv_vasca_au.setCellFactory(cellFactorygginvvasca);
            column_gginv_vasca_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_gginvecchiamento(t.getNewValue());
                    }
                }
            );
            
            // The Kg and L columns of the vessel grid share one cell factory; their commit
            // handlers write different fields.
            column_qtaKg_au.setCellFactory(cellFactorydoublevasca);
            column_qtaKg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_qtaKg(t.getNewValue());
                    }
                }
            );
            
            column_qtaL_au.setCellFactory(cellFactorydoublevasca);
            column_qtaL_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_qtaL(t.getNewValue());
                    }
                }
            );
            
            // Ticking here sets the row's column_invio, which decides flg_invio_sian at save time.
            column_invio_au.setCellFactory(cellFactoryboolean);
            column_invio_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_invio(t.getNewValue());
                    }
                }
            );
            
            column_tenorezucchero_au.setCellFactory(cellFactorycomboboxtenore);
            column_tenorezucchero_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_tenorezucchero(t.getNewValue());
                    }
                }
            );
            
            column_percigp_au.setCellFactory(cellFactorystringdoublevasca);
            column_percigp_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_percigp(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcoltot_au.setCellFactory(cellFactorystringdoublevasca);
            column_titoloalcoltot_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_titoloalcoltot(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcolpot_au.setCellFactory(cellFactorystringdoublevasca);
            column_titoloalcolpot_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_titoloalcolpot(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcoleff_au.setCellFactory(cellFactorystringdoublevasca);
            column_titoloalcoleff_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_titoloalcoleff(t.getNewValue());
                    }
                }
            );
            
            column_nprotocollovasca_au.setCellFactory(cellFactorystringdocumenti);
            column_nprotocollovasca_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_numprot(t.getNewValue());
                    }
                }
            );
            
            // The chosen CodiceDescrizione is stored whole; insert_update saves only its
            // description.
            column_entecertvasca_au.setCellFactory(cellFactorycomboboxente);
            column_entecertvasca_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_entecert(t.getNewValue());
                    }
                }
            );
            
            // DatePickerCell commits a java.util.Date, later written as yyyy-MM-dd text.
            column_datacertvasca_au.setCellFactory(cellFactorydate);
            column_datacertvasca_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Date>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Date> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_dataido(t.getNewValue());
                    }
                }
            );
            
            // The lot grid reuses the row class of the vessel grid and shows only its lot-related
            // properties.
            column_prodottolotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
            column_prodottodescrlotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
            column_prodottomxlotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottoMexal"));
            column_nprotocollolotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_numprot"));
            column_entecertlotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_entecert"));
            column_datacertlotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Date>("column_dataido"));
            column_codicelotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_lotto"));
            column_percigplotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_percigp"));
            column_titoloalcoltotlotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoltot"));
            column_titoloalcolpotlotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_titoloalcolefflotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));
            column_tenorezuccherolotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));
            // The quantity column shows the package count, not litres or kilograms.
            column_qtalotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_nconfez"));
            column_gginv_lotto_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gginvecchiamento"));
            
            
            column_gginv_lotto_au.setCellFactory(cellFactorygginvlotto);
            column_gginv_lotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_gginvecchiamento(t.getNewValue());
                    }
                }
            );
            
            // Lot quantity edits go through EditingCellDoubleLottoAU and end up in column_nconfez.
            column_qtalotto_au.setCellFactory(cellFactorydoublelotto);
            column_qtalotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_nconfez(t.getNewValue());
                    }
                }
            );
            
            
            column_percigplotto_au.setCellFactory(cellFactorystringdoublelotto);
            column_percigplotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_percigp(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcoltotlotto_au.setCellFactory(cellFactorystringdoublelotto);
            column_titoloalcoltotlotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_titoloalcoltot(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcolpotlotto_au.setCellFactory(cellFactorystringdoublelotto);
            column_titoloalcolpotlotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_titoloalcolpot(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcolefflotto_au.setCellFactory(cellFactorystringdoublelotto);
            column_titoloalcolefflotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_titoloalcoleff(t.getNewValue());
                    }
                }
            );
            
            column_tenorezuccherolotto_au.setCellFactory(cellFactorycomboboxtenorelotto);
            column_tenorezuccherolotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_tenorezucchero(t.getNewValue());
                    }
                }
            );
            
            column_nprotocollolotto_au.setCellFactory(cellFactorystringdocumentilotto);
            column_nprotocollolotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_numprot(t.getNewValue());
                    }
                }
            );
            
            column_entecertlotto_au.setCellFactory(cellFactorycomboboxente);
            column_entecertlotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_entecert(t.getNewValue());
                    }
                }
            );
            
            column_datacertlotto_au.setCellFactory(cellFactorydate);
            column_datacertlotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Date>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Date> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_dataido(t.getNewValue());
                    }
                }
            );
            
            
            // The lot code column reuses the string factory of the vessel grid's protocol column.
            column_codicelotto_au.setCellFactory(cellFactorystringdocumenti);
            column_codicelotto_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_lotto(t.getNewValue());
                    }
                }
            );
            
            // The Kg grid shows the row id, which is 0 for new rows and the movement id for rows
            // loaded by modifica.
            column_id_kg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_prodotto_kg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
            column_prodottodescr_kg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
            column_qta_kg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_percigpkg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_percigp"));
            column_titoloalcoltotkg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoltot"));
            column_titoloalcolpotkg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_titoloalcoleffkg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcoleff"));
            column_tenorezuccherokg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, CodiceDescrizione>("column_tenorezucchero"));
            column_gginv_kg_au.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_gginvecchiamento"));
            
            column_gginv_kg_au.setCellFactory(cellFactorygginvkg);
            column_gginv_kg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_gginvecchiamento(t.getNewValue());
                    }
                }
            );
            
            // Edits are written into column_qtaKg, the only quantity insert_update reads for Kg
            // rows.
            column_qta_kg_au.setCellFactory(cellFactorydoublekg);
            column_qta_kg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_qtaKg(t.getNewValue());
                    }
                }
            );
            
            column_tenorezuccherokg_au.setCellFactory(cellFactorycomboboxtenore);
            column_tenorezuccherokg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_tenorezucchero(t.getNewValue());
                    }
                }
            );
            
            column_percigpkg_au.setCellFactory(cellFactorystringdoublevasca);
            column_percigpkg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_percigp(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcoltotkg_au.setCellFactory(cellFactorystringdoublevasca);
            column_titoloalcoltotkg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_titoloalcoltot(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcolpotkg_au.setCellFactory(cellFactorystringdoublevasca);
            column_titoloalcolpotkg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_titoloalcolpot(t.getNewValue());
                    }
                }
            );
            
            column_titoloalcoleffkg_au.setCellFactory(cellFactorystringdoublevasca);
            column_titoloalcoleffkg_au.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        
                        t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                        .setColumn_titoloalcoleff(t.getNewValue());
                    }
                }
            );
            
            // Binding once here lets every later add and remove on these lists show up without
            // re-binding.
            table_vasca_au.setItems(lista_vasca_au);
            table_lotto_au.setItems(lista_lotto_au);
            table_kg_au.setItems(lista_kg_au);
            HashMap lis=FXMLDocumentController.util.getParameters();
            // The parameter map must hold an Integer under this key; the cast throws otherwise.
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // resetta fills the sigla and exemption combos and sets today's date, so it must run
            // after the controls have been injected.
            resetta();
            // Runs after the history setting is read, since the start date depends on it.
            refreshLista();
            // The lookup lists are filled after the grids are bound; the combo cells share the
            // list objects, so the entries still appear.
            riempiComboBoxEnteCertificatore();
            riempiListaTenore();
            
        } catch (JSONException | IOException | URISyntaxException ex) {
            // Only these three checked exceptions are caught and logged; unchecked ones such as a
            // failed cast escape initialize.
            Logger.getLogger(TabAUCOController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }    

	/******** Scarico **********/
	/******** Scarico **********/
	
	//(Scarico & Litri) - CONTROLLO AL CAMBIO DEI Kg
	public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException{	
		
		// Edit hook for a Kg or L cell while taking product out: converts the typed value to the
		// other unit with the product's density, optionally refuses amounts above the vessel
		// stock, then writes both quantities into the row.
		ColumnTablePoolCompleta d = t.getRowValue();
		double giacenza = d.getColumn_giacenza();
		String nomeColonna = t.getTableColumn().getText();
		int id_vaso = d.getColumn_id();
		// Vessels that belong to a group skip the stock limit below.
		boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
		 
		//recupero UMisura
		String prodotto = d.getColumn_prodotto();
		
		String sian = "";
		String categoria ="";
		String um ="";
		String error = "";
		double massa=0d;
		// An empty product code leaves the unit empty and the density 0, so the two quantities end
		// up equal.
		if(!prodotto.equals(""))
		{
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			massa = 0d;
			if(!sian.contains("#ERR"))
			{
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				
				// With several records, the last one's density wins.
				for(int i=0;i<ar.length();i++)
				{
					JSONObject obj = ar.getJSONObject(i);
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		
		double qtaKg = 0d;
		double qtaL = 0d;
		
		// The direction depends on the column header text: any header containing "kg" in any case
		// counts as the kilogram column, so renaming a header in the FXML changes the branch
		// taken.
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			//vuol dire che ho modificato le Kg
			qtaKg = t.getNewValue().doubleValue();
			// A kg product with density 1.05 and 105 kg gives 105 / 1.05 = 100.000 L; density 99
			// or more treats the values as equal, as does a litre unit or a density of 0.
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3); 
				else
					qtaL = qtaKg; 
			}
			else//l
			{
				qtaL = qtaKg; 
			}
		}
		else
		{
			qtaL = t.getNewValue().doubleValue();
			// The reverse path: 100 L with density 1.05 gives 105.000 kg.
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3); 
				else
					qtaKg = qtaL; 
			}
			else//l
			{
				qtaKg = qtaL; 
			}
		}
		
		
		// Limits apply only to new operations; a loaded operation can be changed freely.
		if(!flag_modifica)//in modifica non controllo le quantita immesse
		{
			if(GESTIONE_VASCHE)	{
				if(!flg_gruppoVaso) {	//CONTROLLO GESTIONE GRUPPO DI VASCHE
					// Only volume-measured products are checked, since the limit is compared in
					// litres.
					if((um.toLowerCase().equals("kg") && massa > 0d)||um.toLowerCase().equals("l"))
					{
						// The limit is the row's stock as loaded; for example stock 80 with 90 L
						// typed is refused, while 80 L passes.
						double fr = giacenza;
						if(!(qtaL<=fr))
						{
							error = "La Qta inserita non può essere superiore alla Giacenza.";
							// The hook returns before writing anything, so the row keeps its
							// previous quantities.
							FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
							return;
						}
						// This hook stores the typed value in qtaKg whichever column was edited;
						// the block below then sets the other quantity.
						t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue().doubleValue());
					}
					else//kg e massa volumica = 0d
					{
						t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue().doubleValue());
					}	
				} else
					t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue().doubleValue());
			} else 
				t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue().doubleValue());
		}
		else	
			t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue().doubleValue());
		
		// A kg edit fills in the converted litres; an L edit replaces qtaKg with the converted
		// kilograms.
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			d.setColumn_qtaL(qtaL);
		}
		else
		{
			// KG_ROUNDUP rounds only kilograms derived from litres, never kilograms typed
			// directly.
			if(KG_ROUNDUP)
				qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
			
			d.setColumn_qtaKg(qtaKg);
		}
	}

	//(Scarico & Litri) - CONTROLLO AL CAMBIO DEI LITRI
	public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException{	
				
		// Same conversion and stock limit as scaricoControlloKg, except that the typed value is
		// first stored in qtaL.
		ColumnTablePoolCompleta d = t.getRowValue();
		double giacenza = d.getColumn_giacenza();
		String nomeColonna = t.getTableColumn().getText();
		int id_vaso = d.getColumn_id();
		// Vessels in a group skip the stock limit, as in the Kg variant.
		boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
		 
		//recupero UMisura
		String prodotto = d.getColumn_prodotto();
		
		String sian = "";
		String categoria = "";
		String um = "";
		String error = "";
		double massa=0d;
		// With no product code the unit stays empty and the two quantities end up equal.
		if(!prodotto.equals(""))
		{
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			massa = 0d;
			if(!sian.contains("#ERR"))
			{
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				
				for(int i=0;i<ar.length();i++)
				{
					JSONObject obj = ar.getJSONObject(i);
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		
		double qtaKg = 0d;
		double qtaL = 0d;
		
		// The header text again decides the direction, so this hook also converts correctly when
		// bound to a Kg column.
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			//vuol dire che ho modificato le Kg
			qtaKg = t.getNewValue().doubleValue();
			// For example 51 kg with density 1.02 gives 50.000 L.
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3); 
				else
					qtaL = qtaKg; 
			}
			else//l
			{
				qtaL = qtaKg; 
			}
		}
		else
		{
			qtaL = t.getNewValue().doubleValue();
			// 50 L with density 1.02 gives 51.000 kg after rounding to three decimals.
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3); 
				else
					qtaKg = qtaL; 
			}
			else//l
			{
				qtaKg = qtaL; 
			}
		}
		
		
		// Loaded operations are not checked against stock.
		if(!flag_modifica)//in modifica non controllo le quantita immesse
		{
			if(GESTIONE_VASCHE)	{
				if(!flg_gruppoVaso) {	//CONTROLLO GESTIONE GRUPPO DI VASCHE
					if((um.toLowerCase().equals("kg") && massa > 0d)||um.toLowerCase().equals("l"))
					{
						double fr = giacenza;
						// For example stock 120 with 125 L typed is refused, while 120 L passes.
						if(!(qtaL<=fr))
						{
							error = "La Qta inserita non può essere superiore alla Giacenza.";
							FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
							return;
						}
						// The typed value goes into qtaL whichever column triggered the hook.
						t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue().doubleValue());
					}
					else//kg e massa volumica = 0d
					{
						t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue().doubleValue());
					}	
				} else
					t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue().doubleValue());
			} else 
				t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue().doubleValue());
		}
		else	
			t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue().doubleValue());
		
		// The converted value fills the other unit; for an L edit with KG_ROUNDUP, 50.2 L at
		// density 1.02 gives 51.204 kg, then rounded up by RoundUpCeiling.
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			d.setColumn_qtaL(qtaL);
		}
		else
		{
			if(KG_ROUNDUP)
				qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
			
			d.setColumn_qtaKg(qtaKg);
		}
	}	

	/******** Carico **********/
	/******** Carico **********/
	
	//CONTROLLO AL CAMBIO DEI LITRI IN CASO DI CARICO - Solo la Qta Immessa in L
	public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException{	
				
		// Edit hook for an L cell when product goes into a vessel: converts to kilograms and, with
		// vessel management on, refuses amounts above the vessel's remaining space instead of its
		// stock.
		ColumnTablePoolCompleta d = t.getRowValue();
		d.getColumn_giacenza();
		String nomeColonna = t.getTableColumn().getText();
		// residuo is the space limit used below; the stock read on the line above is not used.
		double residuo = d.getColumn_residuo();
		
		//recupero UMisura
		String prodotto = d.getColumn_prodotto();
		
		String sian = "";
		String categoria = "";
		String um = "";
		String error = "";
		double massa=0d;
		// An empty product code leaves the unit empty and the density 0, so kilograms equal
		// litres.
		if(!prodotto.equals(""))
		{
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			massa = 0d;
			if(!sian.contains("#ERR"))
			{
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				
				for(int i=0;i<ar.length();i++)
				{
					JSONObject obj = ar.getJSONObject(i);
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		
		double qtaKg = 0d;
		double qtaL = 0d;
		
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			//vuol dire che ho modificato le Kg
			qtaKg = t.getNewValue().doubleValue();
			// 102 kg with density 1.02 gives 100.000 L; density 99 or more, or a litre unit, keeps
			// the values equal.
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)	//con la Qta in kg calcolo quella in L se la massa è diversa da 0
					qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3); 
				else
					qtaL = qtaKg; 
			}
			else//l
			{
				qtaL = qtaKg; 
			}
		}
		else
		{
			qtaL = t.getNewValue().doubleValue();
			// 100 L with density 1.02 gives 102.000 kg.
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3); 
				else
					qtaKg = qtaL; 
			}
			else//l
			{
				qtaKg = qtaL; 
			}
		}
		
		
		// Editing a loaded operation skips the limit.
		if(!flag_modifica)//in modifica non controllo le quantita immesse
		{
			if(GESTIONE_VASCHE) {
				if((um.toLowerCase().equals("kg") && massa > 0d)||um.toLowerCase().equals("l"))
				{
					// For example residuo 12.5 gives a limit of 1250.000 L, so 1300 L is refused.
					double fr = FXMLDocumentController.util.MyMathRound(residuo * 100,3); //il residuo è in % sulla giacenza
					if(!(qtaL<=fr))
					{
						error = "La Qta inserita non può essere superiore al Residuo.";
						FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
						return;
					}
				
					// The typed value is stored as qtaL; the block below then fills the other
					// quantity.
					t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue().doubleValue());
				}
				else//kg e massa volumica = 0d
				{
					t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue().doubleValue());
				}
			} else
				t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue().doubleValue());
		}
		else	
			t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue().doubleValue());
		
		// A kg header fills in litres; otherwise kilograms are derived, and rounded up when
		// KG_ROUNDUP is set.
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			d.setColumn_qtaL(qtaL);
		}
		else
		{
			if(KG_ROUNDUP)
				qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
			
			d.setColumn_qtaKg(qtaKg);
		}
	}	

	//CONTROLLO AL CAMBIO DEI Kg IN CASO DI CARICO - Solo la Qta Immessa in Kg
	public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException{	
				
		// Kg counterpart of caricoControlloL: same conversion and remaining-space limit, with the
		// typed value first stored in qtaKg.
		ColumnTablePoolCompleta d = t.getRowValue();
		d.getColumn_giacenza();
		String nomeColonna = t.getTableColumn().getText();
		// residuo sets the limit; the stock read on the line above is not used.
		double residuo = d.getColumn_residuo();
		 
		//recupero UMisura
		String prodotto =d.getColumn_prodotto();
		
		String sian = "";
		String categoria ="";
		String um ="";
		String error = "";
		double massa=0d;
		// Without a product code the unit stays empty and the density 0.
		if(!prodotto.equals(""))
		{
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			massa = 0d;
			if(!sian.contains("#ERR"))
			{
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				
				for(int i=0;i<ar.length();i++)
				{
					JSONObject obj = ar.getJSONObject(i);
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		
		double qtaKg = 0d;
		double qtaL = 0d;
		
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			//vuol dire che ho modificato le Kg
			qtaKg = t.getNewValue().doubleValue();
			// 204 kg with density 1.02 gives 200.000 L, the value checked against the limit.
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3); 
				else
					qtaL = qtaKg; 
			}
			else//l
			{
				qtaL = qtaKg; 
			}
		}
		else
		{
			qtaL = t.getNewValue().doubleValue();
			// 200 L with density 1.02 gives 204.000 kg.
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3); 
				else
					qtaKg = qtaL; 
			}
			else//l
			{	
				qtaKg = qtaL; 
			}
		}
		
		
		// The remaining-space limit is skipped for loaded operations.
		if(!flag_modifica)//in modifica non controllo le quantita immesse
		{
			if(GESTIONE_VASCHE) {
				if((um.toLowerCase().equals("kg") && massa > 0d)||um.toLowerCase().equals("l"))
				{
					// Residuo 3 gives a limit of 300.000 L; an entry converting to 301 L is
					// refused.
					double fr = FXMLDocumentController.util.MyMathRound(residuo * 100,3); //il residuo è in % sulla giacenza
					if(!(qtaL<=fr))
					{
						error = "La Qta inserita non può essere superiore al Residuo.";
						FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
						return;
					}
					// The typed value goes into qtaKg; the block below then adds the other
					// quantity.
					t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue().doubleValue());
				}
				else//kg e massa volumica = 0d
				{
					t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue().doubleValue());
				}
			} else
				t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue().doubleValue());
		}
		else	
			t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue().doubleValue());
		
		// The final step sets the other unit from the converted value, with KG_ROUNDUP applied
		// only to kilograms derived from litres.
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			d.setColumn_qtaL(qtaL);
		}
		else
		{
			if(KG_ROUNDUP)
				qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
			
			d.setColumn_qtaKg(qtaKg);
		}
	}	

//recupero il documento mexal associato in JSON al movimento selezionato
 	void btnCheckMexalDoc(ActionEvent event) {
 		
		// Lists the c_movimenti_mx documents linked to the selected operation in an information
		// alert; nothing happens when no operation is selected.
		try {
			
			ColumnTableOperazioniDocumenti oper = table_operazioni.getSelectionModel().getSelectedItem();
			if(oper!=null)
			{
				//RECUPERO LE INFO DEL MOVIMENTO SELEZIONATO
				List<String> strSQL		= new ArrayList<String>();									
		    	List<String> tipoSQL 	= new ArrayList<String>();											
		    	List<Boolean> lastID 	= new ArrayList<Boolean>();											
		    	
		    	strSQL 		= new ArrayList<String>();
		    	tipoSQL 	= new ArrayList<String>();
		    	lastID 		= new ArrayList<Boolean>();
				// Each list is rebuilt just after its declaration, so the lists created on the
				// lines above are not used.
				lastID.add(false);		
		    	
				// The operation id from the selected table row is the only filter.
				strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
				tipoSQL.add("select");
							
				String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
				String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);

				if(!data_select.contains("#ERR:"))
				{
					JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
					
					List<String> stringa = new ArrayList<String>();
									
					for(int i=0;i<arrayJson.length();i++)
					{
						JSONObject rec = arrayJson.getJSONObject(i);
						// Each document becomes a line "SIGLA serie/numero date" with the date
						// turned to day-month-year.
						stringa.add(rec.getString("mx_doc_sigla")+" "+rec.getInt("mx_doc_ser")+"/"+rec.getInt("mx_doc_num")+" "+FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n"); 
					}
					
					// The list's brackets and separators are removed by text replacement, which
					// also drops any comma inside a value.
					FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
				} else
					FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
				
			}
			
		} catch (JSONException | ParseException e) {
			// A date that cannot be converted or a record that cannot be read ends the listing
			// with an error alert.
			FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",e.toString());
		}	//fine try - catch
	}
}
