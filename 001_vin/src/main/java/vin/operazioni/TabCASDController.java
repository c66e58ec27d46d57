/*
 * Records, edits and deletes stock operations whose product rows are stored as movements of type
 * "C": a header in c_operazioni with child rows in c_movimenti, gen_vasi_vinari_mov,
 * c_movimenti_lotti, c_movimenti_etic and c_movimenti_mx. The header form and three editable
 * tables feed salva, which validates them, creates an MX document for sigla CL or IC, and hands
 * everything to insert_update. insert_update queues every statement into parallel lists and sends
 * them as one dbInteraction request. Editing runs resetta, setIdSIAN and modifica, which refills
 * the form and sets flag_modifica so the next save deletes the old header first; deletion runs
 * through btnEliminaOperazione, lancioElimina and elimina. Save, edit and delete run inside a
 * WorkIndicatorDialog and report back through its labelWord text, where "#ERR" marks a failure
 * that the end callback shows in an alert.
 */
package vin.operazioni;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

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
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.control.TextInputDialog;
import vin.Class.ProgressBAr;
import vin.Class.ProgressImportDBEsterno;
import vin.conf.ConfStampaPrevisioniController;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleKg;
import vin.Class.EditingCellDoubleLottoAQ;
import vin.Class.EditingCellDoubleVascaAQ;
import vin.Class.EditingCellIntDocumenti;
import vin.Class.EditingCellStringDocumenti;
import vin.Class.EditingCellStringDouble;
import javafx.scene.control.ButtonBar;
import vin.controller.SearchClientiController;

public class TabCASDController implements Initializable {

    /**
     * Raw ComboBox whose items are the CodiceDescrizione entries of lista_cmbx_sigla_aq. salva
     * casts the selection to CodiceDescrizione and uses getCodice() as the document sigla. The
     * listener added in initialize enables or disables the serie and numero fields for the chosen
     * code.
     */
    @FXML
    public javafx.scene.control.ComboBox cmbx_sigla_aq;

    /**
     * Document serie. salva requires it only when sigla is neither MVV nor one of IC, CL, BD, DL.
     * When an MX document is created, salva replaces it with the serie parsed from that document.
     */
    @FXML
    public javafx.scene.control.TextField editText_serie_aq;

    /**
     * Document number. For IC and CL the listener in initialize disables and blanks it. For IC,
     * CL, BD and DL salva turns a blank number into "0".
     */
    @FXML
    public javafx.scene.control.TextField editText_numero_aq;

    /**
     * Operation date. salva sends it as LocalDate.toString(), in ISO year-month-day form, and
     * lists a missing value as a required field. resetta sets it to today.
     */
    @FXML
    public javafx.scene.control.DatePicker dtp_data_aq;

    /**
     * Made visible together with check_idSian_aq only when setIdSIAN finds an invio_sian_id
     * greater than zero.
     */
    @FXML
    public javafx.scene.control.Label label_Sian_aq;

    /**
     * Its text holds the invio_sian_id of the edited operation as a plain number, "0" when there
     * is none. insert_update parses that text with Integer.parseInt, so it must always stay
     * numeric. The checked state says whether a real invio_sian_data is stored. Together with
     * controlIfChangeDate it decides the final update of those two columns.
     */
    @FXML
    public javafx.scene.control.CheckBox check_idSian_aq;

    /**
     * Items come from setListaComboboxEsoneroDerogaAQ with a null first entry. salva stores the
     * selected code, or an empty string when nothing is selected. modifica selects that first null
     * entry when the stored code is empty or "0".
     */
    @FXML
    public javafx.scene.control.ComboBox cmbx_esoneroderoga_aq;

    /**
     * Number of the supporting document. salva requires it only when sigla is MVV.
     */
    @FXML
    public javafx.scene.control.TextField editText_numerodocgiust_casd;

    /**
     * Date of the supporting document. It is required together with the number for sigla MVV, and
     * modifica sets it to null when the loaded operation has none.
     */
    @FXML
    public javafx.scene.control.DatePicker dtp_docgiustificativo_casd;

    /**
     * Free note. salva trims it and insert_update stores it on the header. modifica turns a stored
     * "null" text into an empty note.
     */
    @FXML
    public javafx.scene.control.TextArea note_casd;
    /**
     * Concatenation of five global keys, built once when the controller is constructed. Later
     * changes to those globals are not reflected in it.
     */
    String chiave=FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;
    
    /**
     * Descriptors of the MX documents created by the current salva. Each is a "|"-separated
     * string: index 0 sigla, 1 serie, 2 numero (both parsed as doubles and floored), 3 a date
     * starting with year-month-day, 4 a text field, 5 causale, 6 magazzino. insert_update turns
     * each one into a c_movimenti_mx row.
     */
    List<String> docsMX = null;
    int iteratoreMX=0;
    String num_prot_vecchio="";
    /**
     * Set by elimina from the row being deleted. A value above zero makes elimina queue a
     * reinsertion of the header after the delete.
     */
    int id_sian_deri =0;
    String  cod_oper_de="";


    /**
     * Shared statement builder. After each insert_* call its strSQL, tipoinsSQL, lengthSQL,
     * lastID, tipovaloreSQL and valoreSQL lists hold that call's output. Callers copy them at
     * once, before the next insert_* call, so the order of calls and copies must be kept.
     */
    SQLutil sqlUtil = new SQLutil();

 
    /**
     * Integer.MAX_VALUE stands for "no linked id". Both server queries map a NULL mx_id to
     * 2147483647, the same value. modifica loads the stored value, resetta restores the sentinel,
     * and insert_update writes it back as text.
     */
    int mx_id=Integer.MAX_VALUE;


    /**
     * Database id of the operation being edited, or -1 for a new one. btnModificaOperazione sets
     * it after resetta, which resets it to -1.
     */
    public int idRowSelected = -1;
    
    /**
     * Backing list of cmbx_esoneroderoga_aq. It is rebuilt with a leading null entry each time
     * setListaComboboxEsoneroDerogaAQ runs.
     */
    public ObservableList<CodiceDescrizione> lista_cmbx_esoneroderoga_aq = FXCollections.observableArrayList();
    
    /**
     * Rows of table_vasca_aq, one per vat. btnAggiungiVascaAQ and modifica add to it.
     * insert_update turns each row into a c_movimenti row and, for litre or density-based
     * products, a gen_vasi_vinari_mov row.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_aq = FXCollections.observableArrayList();
    /**
     * Rows of table_lotto_aq, one per packaged product with its lot code and package count in
     * column_nconfez.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_aq = FXCollections.observableArrayList();
    /**
     * Fixed list of eleven document codes set by setListaComboboxSiglaAQ.
     */
    public ObservableList<CodiceDescrizione> lista_cmbx_sigla_aq = FXCollections.observableArrayList();
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_aq = FXCollections.observableArrayList();
    /**
     * Shared by every tenore zucchero ComboBoxCell and by the temporary lookup combos in modifica,
     * so one list feeds the choices of all three tables.
     */
    public ObservableList<vin.Class.CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Certifier choices for the ente cert cells of the vat and lot tables.
     * riempiComboBoxEnteCertificatore fills it with a leading null entry.
     */
    public ObservableList<CodiceDescrizione> lista_entecertificatore = FXCollections.observableArrayList();
    /**
     * Rebuilt by setComboboxAutoCompleteFornitori with a leading null, then one CodiceDescrizione
     * per client or supplier record.
     */
    public ObservableList<CodiceDescrizione> lista_cmbx_fornitori = FXCollections.observableArrayList();
    
    /**
     * Rows of table_kg_aq: products counted by weight only, with no vat or lot. insert_update
     * stores them only when the product's unit is kg or g.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_kg_aq = FXCollections.observableArrayList();
    /**
     * Maps a client or supplier code to a list of fifteen values in fixed order: descrizione,
     * indirizzo, localita, cap, provincia, piva, cod_fiscale, pers_giuridica, paese_iso,
     * cod_istat, cod_pag (an Integer), web, email, fax, telefono.
     */
    public HashMap<String, List> mapMexalCliFor = new HashMap<String, List>();
    /**
     * True after modifica has loaded an operation. It makes insert_update queue a DELETE of the
     * old header before the new insert, and it makes caricoControlloL/Kg skip the residuo check.
     * resetta and both end callbacks set it back to false.
     */
    public boolean flag_modifica = false;
    
    /**
     * Read from the parameters in initialize. When false, the giacenza and capacita columns are
     * hidden and caricoControlloL/Kg skip the residuo check. btnAggiungiVascaAQ reads its own
     * local copy instead.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * Read only by the litres-to-kg branch of caricoControlloL and caricoControlloKg. No method
     * shown assigns it. modifica reads KG_ROUNDUP from the parameters into a local of the same
     * name.
     */
    boolean KG_ROUNDUP = false;
   
    /* TAB OPERAZIONI */
    public ObservableList<ColumnTableOperazioniDocumenti> lista_operazioni = FXCollections.observableArrayList();
    
    /**
     * Set by btnSalvaOperazione before each save. insert_update reads it to decide whether an
     * unchecked invio_sian box clears the stored id and date (true) or refreshes the date (false).
     */
    boolean controlIfChangeDate = false;

    
    /**
     * Lists the operations loaded by refreshLista or btnRicercaOperazione. Its selected item
     * drives btnModificaOperazione and btnEliminaOperazione, and its window owns every
     * WorkIndicatorDialog.
     */
    @FXML
    public TableView<ColumnTableOperazioniDocumenti> table_operazioni;

    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Boolean> checked;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_id;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, String> column_data;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, String> column_operazione;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, String> column_sigla;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_serie;
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_numero;
    /**
     * Shows column_progressivo. refreshLista fills it from invio_sian_id, while
     * btnRicercaOperazione fills it from the search result's progressivo field.
     */
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_progressivo;

    
     /* TAB AQ TABLE*/
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca_aq;

    @FXML
    TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_codicevasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottovasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_gginv_vasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca_aq;
    /**
     * initialize binds this column to the row's column_residuo property. It is hidden together
     * with the giacenza column when GESTIONE_VASCHE is false.
     */
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca_aq;
    /**
     * Its commits go through caricoControlloKg, which also recalculates the row's litres from the
     * product density.
     */
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg_aq;
    /**
     * Its commits go through caricoControlloL, which also recalculates the row's kg from the
     * product density.
     */
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaL_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_prodottodescrvasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_nprotocollovasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecertvasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Date> column_datacertvasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_percigp_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezucchero_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_descrvasca_aq;
    /**
     * Checkbox state of each vat row. insert_update stores it as flg_invio 1 or 0 on the vat
     * movement, and modifica restores it from flg_invio_sian.
     */
    @FXML
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio_aq;

 
    /**
     * Weight-only product rows, backed by lista_kg_aq.
     */
    @FXML
    public TableView<ColumnTablePoolCompleta> table_kg_aq;

    @FXML
    TableColumn<ColumnTablePoolCompleta,Integer> column_id_kg_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_prodotto_kg_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_prodottodescr_kg_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_gginv_kg_aq;
    /**
     * Edits in this column are written straight into the row, with no unit conversion or residuo
     * check.
     */
    @FXML
    TableColumn<ColumnTablePoolCompleta,Double> column_qta_kg_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_percigpkg_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_titoloalcoltotkg_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_titoloalcolpotkg_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_titoloalcoleffkg_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,CodiceDescrizione> column_tenorezuccherokg_aq ;


    /**
     * Packaged product rows, backed by lista_lotto_aq.
     */
    @FXML
    public TableView<ColumnTablePoolCompleta> table_lotto_aq;

    
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_prodottolotto_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_prodottodescrlotto_aq ;
     @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_prodottomxlotto_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_gginv_lotto_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_percigplotto_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_titoloalcoltotlotto_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_titoloalcolpotlotto_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_titoloalcolefflotto_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,CodiceDescrizione> column_tenorezuccherolotto_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_nprotocollolotto_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,Date> column_datacertlotto_aq ;
    @FXML
    TableColumn<ColumnTablePoolCompleta,CodiceDescrizione> column_entecertlotto_aq ; 
    @FXML
    TableColumn<ColumnTablePoolCompleta,String> column_codicelotto_aq ;
    /**
     * Shows column_nconfez, the package count. insert_update multiplies it by the product's
     * nominal volume to get litres.
     */
    @FXML
    TableColumn<ColumnTablePoolCompleta,Double> column_qtalotto_aq ;
    @FXML
    private AnchorPane anchormaster;

    @FXML
    private StackPane stackmaster;

    @FXML
    private VBox box_vasca_aq;

    @FXML
    private VBox box_lotto_aq;

    /**
     * First number of the label range of a lot row. insert_update turns a blank into "0" before
     * storing it.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_fadanumero;

    /**
     * Last number of the label range. A blank or "0" makes insert_update store a label count of 0.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_faanumero;

    /**
     * Label serie of a lot row, stored as-is in c_movimenti_etic.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_faserie;
    
    /**
     * Client or supplier code. salva looks it up with searchCliForDB and copies that record's name
     * and address fields into the header. btnCercaclienteForn and modifica fill it.
     */
    @FXML
    private javafx.scene.control.TextField editText_codcli_casd;

    /**
     * Description shown next to the code. It is written only by btnCercaclienteForn and modifica,
     * and never read back.
     */
    @FXML
    private javafx.scene.control.Label txt_descrcli;
    
 
    /**
     * Carried from the loaded header to every insert_c_operazioni call, so an edit keeps its link.
     * resetta empties it.
     */
    String id_conferimento="";
    /**
     * Like data_doc and data_inizio_trasp below, modifica reads it from the stored header and
     * insert_update passes it back unchanged, so an edit preserves it. resetta clears all three.
     */
    String mx_doc_clifor_key="";
    
    String data_doc="";
    String data_inizio_trasp="";
    /**
     * Dialog of the task in progress. It is created by lancio, lancioElimina or
     * btnModificaOperazione and set back to null in their end callbacks. Its labelWord carries
     * either the server reply or text containing "#ERR", which the callback shows in an alert.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Days of history shown by refreshLista. initialize reads it from the parameters with an
     * Integer cast.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI=0;
    /**
     * When true, the three add handlers refuse a new row once the three product lists together
     * hold exactly 15 rows.
     */
    boolean BLOCCO_15_ART_OPER =false;
    
    
    /**
     * Total rows across the kg, vat and lot lists. For example 4 + 10 + 1 gives 15, which the add
     * handlers compare with the limit.
     */
    private int getCountsizeListeProdotti(){
        int count = 0;
        int sizer_listaa=lista_kg_aq.size();
        int sizer_listab=lista_vasca_aq.size();
        int sizer_listac=lista_lotto_aq.size();
        count = sizer_listaa+sizer_listab+sizer_listac;
        return count;
    }


    /**
     * Loads the certifier entries of the current azienda and sotto_az into
     * lista_entecertificatore. That list feeds the ComboBoxCell of both ente cert columns.
     */
    private void riempiComboBoxEnteCertificatore() throws JSONException {


            // Clearing first lets repeated calls rebuild the list without duplicates. The null
            // entry comes first so a certifier cell can be left empty.
            lista_entecertificatore.clear();
            lista_entecertificatore.add(null);
       
        
        List <String> tipoSQL = new ArrayList();
        List <String> strSQL = new ArrayList();
        List <Boolean> lastID = new ArrayList();
        lastID.add(false);
        tipoSQL.add("select");
        // The azienda and sotto_az globals are placed directly into the SQL text.
        strSQL.add("SELECT id,descrizione FROM ente_certificatore "
                  + "WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' "
                  + "AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ");
        String str=FXMLDocumentController.util.makeStringJsonDB("OFF",               tipoSQL,
                                                                strSQL,               null,
                                                                null,                 lastID,
                                                                null);
        // Each server request in this class is the text "dbInteraction#@" followed by the JSON
        // from makeStringJsonDB, sent to GLOBAL_IP and GLOBAL_PORT. The reply is either JSON text
        // or a string containing "#ERR:".
        String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest( FXMLDocumentController.GLOBAL_IP,
                                                   FXMLDocumentController.GLOBAL_PORT,
                                                   "dbInteraction#@" +str);

        if(!data_select.contains("#ERR:")){
            JSONObject rec;
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++){
                    try {
                        rec=arrayJson.getJSONObject(i);
                        // The numeric id becomes the code text. For example id 7 with descrizione
                        // "X" gives the entry ("7", "X").
                        lista_entecertificatore.add(new CodiceDescrizione(rec.getInt("id")+"",
                                                                          rec.getString("descrizione")));
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow( Alert.AlertType.ERROR,
                                                                         "ERRORE","",
                                                                         ex.toString());
                        // Stops at the first unreadable record and keeps the entries already
                        // added.
                        return;
                    }
                }
        }else{
             FXMLDocumentController.util.alertWindow(  Alert.AlertType.ERROR,
                                              "ERRORE","",
                                              data_select);
        }
        
    }
    

    /**
     * Rebuilds lista_cmbx_fornitori and mapMexalCliFor from the client and supplier records
     * returned by searchCliForDB. Each record gives one combo entry and one fifteen-value map
     * entry under its code.
     */
    public void setComboboxAutoCompleteFornitori(String st) throws JSONException, IOException {
        
        try {
            String descrizione = "";
            String codice="";
            String localita = "";
            String cap = "";
            String provincia="";
            String indirizzo = "";
            String pers_giuridica = "";
            String cod_fiscale="";
            String piva ="";
            String paese_iso = "";
            String cod_istat_prov_comune = "";
            int cod_pag = 0;
            String web = "";
            String email = "";
            String fax = "";
            String telefono = "";
            
                // Both the combo list and the map are cleared first, so each call starts from
                // scratch.
                lista_cmbx_fornitori.clear();
                lista_cmbx_fornitori.add(null);
             
                mapMexalCliFor.clear();
               List list = new ArrayList();
                // Called with two empty strings. The reply is a JSON array of records or a "#ERR:"
                // string.
                String ar= FXMLDocumentController.util.searchCliForDB("","");
               if(!ar.contains("#ERR:")){
                 JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(ar);
                 for(int k=0;k<arrayJson.length();k++){
                       // A new list for every record keeps each map value separate. Reusing one
                       // list would make every code share the last record's values.
                       list = new ArrayList();
                       JSONObject rec=arrayJson.getJSONObject(k);                
                       descrizione=rec.getString("rag_soc");
                       codice=rec.getString("codice");
                       indirizzo=rec.getString("indirizzo");
                       localita=rec.getString("localita");
                       cap=rec.getString("cap") ;
                       provincia=rec.getString("provincia");
                       piva=rec.getString("p_iva");
                       cod_fiscale=rec.getString("cod_fisc");
                       // pers_fisica is inverted: "S" gives pers_giuridica "N", and any other
                       // value gives "S".
                       if(rec.getString("pers_fisica").equals("S")){
                        pers_giuridica = "N";
                      }else{
                          pers_giuridica = "S";
                      }
                       paese_iso=rec.getString("paese_iso");
                       cod_istat_prov_comune = rec.getString("cod_istat_prov_comume");        
                       cod_pag = rec.getInt("cod_pag");
                       web = rec.getString("web");
                       email  = rec.getString("email");
                       fax = rec.getString("fax");
                       telefono = rec.getString("telefono");

                        list.add(descrizione);
                        list.add(indirizzo);
                        list.add(localita);
                        list.add(cap);
                        list.add(provincia);
                        list.add(piva);
                        list.add(cod_fiscale);
                        list.add(pers_giuridica);
                        list.add(paese_iso);
                        list.add(cod_istat_prov_comune); 
                        list.add(cod_pag);
                        list.add(web);
                        list.add(email);
                        list.add(fax);
                        list.add(telefono);
                          
                        // A repeated code replaces the earlier map value, while the combo list
                        // still gets a second entry.
                        mapMexalCliFor.put(codice,list);
                        
                      lista_cmbx_fornitori.add(new CodiceDescrizione(codice,
                                                                       descrizione));
                }
               }else{
                  FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ar);
               }
                
              } catch (JSONException ex) {
                // A JSONException stops the loop mid-way, leaving the records already read in both
                // the list and the map.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
            }
    }
 
    // shows a choice dialog and returns the selected item, or an empty string if it was dismissed
    public  String choiceInputDialog(String title,String headerText,String contentText,List choices) {
            // A null default means no choice is preselected. The converter below decides whether
            // showAndWait yields a value.
            ChoiceDialog<String> choice = new ChoiceDialog<String>(null, choices);
            // choiceInputResult returns a non-null string only for HELP, or for OK with a
            // selection.
            choice.setResultConverter((ButtonType buttonType) -> {
                   return choiceInputResult(choice, buttonType);

            });
            choice.setTitle(title);
            choice.setHeaderText(headerText);
            choice.setContentText(contentText);
            Optional<String> result = choice.showAndWait();

            // The Optional is present only when the converter returned non-null. The method then
            // returns the raw selected item, not the "OK@" or "DEBUG@" text the converter built.
            if (result.isPresent()) {
                 return choice.getSelectedItem();
            }
            // Cancel, closing the dialog, or OK with nothing selected all give "", which callers
            // treat as "no choice".
            return "";
        }
    
    /**
     * Loads the esonero or deroga causale codes into lista_cmbx_esoneroderoga_aq and sets them on
     * cmbx_esoneroderoga_aq.
     */
    public void setListaComboboxEsoneroDerogaAQ() throws JSONException {
        lista_cmbx_esoneroderoga_aq.clear();
        
        List <String> tipoSQL = new ArrayList();
        List <String> strSQL = new ArrayList();
        List <Boolean> lastID = new ArrayList();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        
        String str=FXMLDocumentController.util.makeStringJsonDB("OFF",               tipoSQL,
                                                                strSQL,               null,
                                                                null,                 lastID,
                                                                null);
        String data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                                                  FXMLDocumentController.GLOBAL_PORT,
                                                                  "dbInteraction#@" +str);
        // The null entry is added before the reply is checked, so even after an error the list
        // holds that single null entry.
        lista_cmbx_esoneroderoga_aq.add(null);
        if(!data_select.contains("#ERR:")){
            JSONObject rec;
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++){
                    try {
                        rec=arrayJson.getJSONObject(i);

                    // The JSON is read with lowercase keys although the SELECT names the columns
                    // in uppercase.
                    lista_cmbx_esoneroderoga_aq.add(new CodiceDescrizione(rec.getString("codice"),
                                              rec.getString("descrizione")));
                    } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow( Alert.AlertType.ERROR,
                                                                         "ERRORE","",
                                                                         ex.toString());
                                return;
                    }
                }
                // Items are set only when the whole reply parsed; a bad record returns before this
                // line.
                this.cmbx_esoneroderoga_aq.setItems(lista_cmbx_esoneroderoga_aq);
        }else{
             FXMLDocumentController.util.alertWindow(  Alert.AlertType.ERROR,
                                              "ERRORE","",
                                              data_select);
        }
}
    
    /**
     * Replaces the sigla items with a fixed set of eleven codes. The codes, not the descriptions,
     * drive validation in salva and the AQ/CA choice in insert_update, and IC and CL share the
     * same description.
     */
    public void setListaComboboxSiglaAQ() throws JSONException {
            lista_cmbx_sigla_aq.clear();
            
            lista_cmbx_sigla_aq.add(new CodiceDescrizione("IC","- Carico lavorazione"));
            lista_cmbx_sigla_aq.add(new CodiceDescrizione("CL","- Carico lavorazione"));
            lista_cmbx_sigla_aq.add(new CodiceDescrizione("BF","- Bolla Fornitore"));
            lista_cmbx_sigla_aq.add(new CodiceDescrizione("FF","- Fattura Fornitore"));
            lista_cmbx_sigla_aq.add(new CodiceDescrizione("NC","- Nota credito"));
            lista_cmbx_sigla_aq.add(new CodiceDescrizione("BD","- Bolla deposito"));
            lista_cmbx_sigla_aq.add(new CodiceDescrizione("DL","- Deposito lavorazione"));
            lista_cmbx_sigla_aq.add(new CodiceDescrizione("RC","- Reso Cliente"));
            lista_cmbx_sigla_aq.add(new CodiceDescrizione("MVV","- Documento Acc.Vitivinicolo"));
            lista_cmbx_sigla_aq.add(new CodiceDescrizione("OF","- Ordine Fornitore"));
            lista_cmbx_sigla_aq.add(new CodiceDescrizione("CONF","- Conferimento"));
            
            cmbx_sigla_aq.setItems(lista_cmbx_sigla_aq);
}

    /**
     * Salvataggio documento
     * 
     * @throws JSONException
     * @throws IOException
     * @throws FileNotFoundException
     * @throws URISyntaxException
     * @throws ParseException
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        ArrayList<ColumnTablePoolCompleta> lista_lotto = new ArrayList<ColumnTablePoolCompleta>();
        ArrayList<ColumnTablePoolCompleta> lista_kg = new ArrayList<ColumnTablePoolCompleta>();
        ArrayList<ColumnTablePoolCompleta> lista_vasca = new ArrayList<ColumnTablePoolCompleta>();

        // Parameter map. The toString() calls need each key to be present.
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        // Passed to createDocMX when an IC or CL document is created.
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        String mx_doc_rag_soc = "";
        String mx_doc_indirizzo = "";
        String mx_doc_localita = "";
        String mx_doc_cap = "";
        String mx_doc_provincia = "";
        String mx_doc_piva = "";
        String mx_doc_codfiscale = "";
        String mx_doc_persgiu = "";

        // Holds the validation messages, written from index 0 upward with count as the next free
        // slot. At most eight messages can be added, so twenty slots are enough.
        String[] campi_vuoti = new String[20];

        int count = 0;

        int mx_doc_num_dbp[] = null;

        String data_oper = "";
        // ISO year-month-day text, or "" when no date is picked; the empty case is reported as a
        // required field below.
        java.time.LocalDate enddtp = dtp_data_aq.getValue();
        if (enddtp != null)
            data_oper = enddtp.toString();

        String codicli = "";
        String mx_doc_clifor = "";
        String mx_doc_iso = "";
        String mx_cod_istat_prov_comune = "";
        String mx_cod_pag = "";
        String mx_web = "";
        String mx_email = "";
        String mx_fax = "";
        String mx_telefono = "";
        String mx_doc_cliforTipo = "";

        // A non-empty code is looked up to fill the name and address arguments of insert_update.
        // If the lookup fails or finds nothing, those stay "" but the typed code is still saved.
        codicli = editText_codcli_casd.getText().trim();
        if (!codicli.equals("")) {
            mx_doc_clifor = codicli;
            if (!mx_doc_clifor.equals("")) {
                List list = new ArrayList();
                String ar = FXMLDocumentController.util.searchCliForDB(mx_doc_clifor, "");
                if (!ar.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(ar);
                    for (int k = 0; k < arrayJson.length(); k++) {
                        list.clear();
                        JSONObject rec = arrayJson.getJSONObject(k);
                        String persona_giuridica = "";
                        // Same inversion as in setComboboxAutoCompleteFornitori: "S" gives "N".
                        if (rec.getString("pers_fisica").equals("S")) {
                            persona_giuridica = "N";
                        } else {
                            persona_giuridica = "S";
                        }

                        mx_doc_cliforTipo = rec.getString("tipo").trim();
                        mx_doc_rag_soc = rec.getString("rag_soc").trim();
                        // If several records come back, the fields of the last one are kept,
                        // including its code.
                        mx_doc_clifor = rec.getString("codice").trim();
                        mx_doc_indirizzo = rec.getString("indirizzo").trim();
                        mx_doc_localita = rec.getString("localita").trim();
                        mx_doc_cap = rec.getString("cap").trim();
                        mx_doc_provincia = rec.getString("provincia").trim();
                        mx_doc_piva = rec.getString("p_iva").trim();
                        mx_doc_codfiscale = rec.getString("cod_fisc").trim();
                        mx_doc_persgiu = persona_giuridica.trim();
                        mx_doc_iso = rec.getString("paese_iso").trim();
                        mx_cod_istat_prov_comune = rec.getString("cod_istat_prov_comume").trim();
                        mx_cod_pag = rec.getInt("cod_pag") + "";
                        mx_web = rec.getString("web").trim();
                        mx_email = rec.getString("email").trim();
                        mx_fax = rec.getString("fax").trim();
                        mx_telefono = rec.getString("telefono").trim();
                    }
                }
            }
        }

        String nota = note_casd.getText().trim();
        String data_docgiust = "";
        // The picker is checked for null as well as its value.
        if (dtp_docgiustificativo_casd != null) {
            java.time.LocalDate enddtwp = dtp_docgiustificativo_casd.getValue();
            if (enddtwp != null)
                data_docgiust = enddtwp.toString();
        }
        String num_docgiust = editText_numerodocgiust_casd.getText().trim();
        // An unselected combo gives an empty sigla, which the next checks report.
        CodiceDescrizione cd = (CodiceDescrizione) cmbx_sigla_aq.getSelectionModel().getSelectedItem();
        String sigla = "";
        if (cd != null)
            sigla = cd.getCodice();
        CodiceDescrizione cde = (CodiceDescrizione) cmbx_esoneroderoga_aq.getSelectionModel().getSelectedItem();
        String codice_esoneroderoga = "";
        if (cde != null)
            codice_esoneroderoga = cde.getCodice();
        String serie = editText_serie_aq.getText().trim();
        String numero = editText_numero_aq.getText().trim();

        // Each failed rule adds one message and continues, so the user sees every missing field at
        // once.
        if (data_oper.equals("")) {
            campi_vuoti[count] = "(DataOperazione) Campo obbligatorio";
            count++;
        }
        if (sigla.equals("")) {
            campi_vuoti[count] = "(Sigla) Campo obbligatorio";
            count++;
        }
        // MVV needs the supporting document's date and number. Codes other than IC, CL, BD and DL
        // need numero and serie. IC, CL, BD and DL accept a blank number.
        if (sigla.equals("MVV")) {
            if (data_docgiust.equals("")) {
                campi_vuoti[count] = "(Data Doc.Giustificativo) Campo obbligatorio";
                count++;
            }
            if (num_docgiust.equals("")) {
                campi_vuoti[count] = "(Num. Doc.Giustificativo) Campo obbligatorio";
                count++;
            }
        } else if (!(sigla.equals("IC") || sigla.equals("CL") || sigla.equals("BD") || sigla.equals("DL"))) {
            if (numero.equals("")) {
                campi_vuoti[count] = "(Numero) Campo obbligatorio";
                count++;
            }
            if (serie.equals("")) {
                campi_vuoti[count] = "(Serie) Campo obbligatorio";
                count++;
            }
        } else {
            String h = "";
            // Only the local numero changes. The field on screen keeps its blank value.
            if (numero.equals("")) numero = "0";
        }
        
        // A save needs at least one row in any of the three tables.
        if (lista_lotto_aq.isEmpty() && lista_vasca_aq.isEmpty() && lista_kg_aq.isEmpty()) {
                campi_vuoti[count] = "(Prodotti) Inserire almeno una riga nel documento";
                count++;	
        }
        
        if (!lista_kg_aq.isEmpty()){
            double qta = 0;
            for (int i=0; i<lista_kg_aq.size();i++)
                qta = lista_kg_aq.get(i).getColumn_qtaKg();
            if (qta == 0) {
                campi_vuoti[count] = "(Prodotti Kg) Inserire almeno una qta per prodotto";
                count++;	
            }	
        }

         // Kg are summed over all vat rows, so only an all-zero total is rejected. For example
         // rows of 0 and 5 kg give 5 and pass.
         if (!lista_vasca_aq.isEmpty()){
            double litri = 0;
            double qta = 0;
            for (int i=0; i<lista_vasca_aq.size();i++)	{
                    litri += lista_vasca_aq.get(i).getColumn_qtaL();
                    qta += lista_vasca_aq.get(i).getColumn_qtaKg();
            }
            if (qta == 0) {
                    campi_vuoti[count] = "(Prodotti Sfusi) Inserire almeno una qta per prodotto";
                    count++;	
            }
         }
        
        if (!lista_lotto_aq.isEmpty()){
            double qta = 0;
            for (int i=0; i<lista_lotto_aq.size();i++)
                qta = lista_lotto_aq.get(i).getColumn_nconfez();
            if (qta == 0) {
                campi_vuoti[count] = "(Prodotti Imbottigliati) Inserire almeno una qta per prodotto";
                count++;	
            }	
        }

        // GLOBAL_MAGAZZINO may itself hold an error text, which then becomes one of the messages.
        String magazzino = FXMLDocumentController.GLOBAL_MAGAZZINO;
        if (magazzino.contains("#ERR")) {
            campi_vuoti[count] = magazzino;
            count++;
	}

        // Messages fill from index 0, so slot 0 is non-null exactly when at least one rule failed.
        if (campi_vuoti[0] != null) {
			StringBuilder str = new StringBuilder();
   			for (String s: campi_vuoti) {
   				if (s != null){
   					str.append(s + "\r\n");
   				}
   			}	
        // Messages are joined with CRLF under a "#ERR:" prefix so that lancio's end callback shows
        // them in an alert. Nothing is sent to the server.
        wd.labelWord = "#ERR:" + str.toString();
        
            return;	        
        }
        
        
        String ret = "";
        String resulT = "";

        // A fresh list per save means insert_update links only the documents created by this save.
        docsMX = new ArrayList<String>();	

        /** carico per IC/CL consumi lotto */
        if (sigla.equals("CL") || sigla.equals("IC")) {
            List<String> prodotto = new ArrayList<String>();
            List<Double> qta = new ArrayList<Double>();
            List<String> iva_prodotto = new ArrayList<String>();	
            List<String> lotto = new ArrayList<String>();
            List<Double> lotto_qta = new ArrayList<Double>();	

            prodotto.clear();
            qta.clear();		
            lotto.clear();		
            lotto_qta.clear();		
            iva_prodotto.clear();

            if (!lista_kg_aq.isEmpty()) {					
                for (int i=0; i<lista_kg_aq.size();i++)	{
                    // The reply is a count of linked articles or a "#ERR:" string. Any other reply
                    // makes parseInt throw, and lancio's task turns that into an error message.
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal((lista_kg_aq.get(i).getColumn_prodotto()));
                    if (resulT.contains("#ERR:")){
                        wd.labelWord = resulT.trim();
                        return;
                    }
                    // Products with no linked article are left out of the document, but their rows
                    // are still saved by insert_update.
                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0 ) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_kg_aq.get(i).getColumn_prodotto()));
                        qta.add(lista_kg_aq.get(i).getColumn_qtaKg());
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_kg_aq.get(i).getColumn_prodotto())));
                        // Kg and vat rows add an empty lot with quantity 0, so the five lists stay
                        // aligned index by index.
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }
                }
            }

            if (!lista_vasca_aq.isEmpty()) {
                for (int i=0; i<lista_vasca_aq.size();i++)	{
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal((lista_vasca_aq.get(i).getColumn_prodotto()));
                    if (resulT.contains("#ERR:")){
                        wd.labelWord = resulT.trim();
                        return;
                    }
                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_vasca_aq.get(i).getColumn_prodotto()));
                        qta.add(lista_vasca_aq.get(i).getColumn_qtaKg());
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_vasca_aq.get(i).getColumn_prodotto())));
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }
                }
            }

            if (!lista_lotto_aq.isEmpty()) {
                for (int i=0; i<lista_lotto_aq.size();i++)	{
                    // Lot rows without a prodottoMexal code are skipped. For the others the
                    // package count is both the quantity and the lot quantity.
                    if (!(lista_lotto_aq.get(i).getColumn_prodottoMexal().equals(""))) {
                        prodotto.add(lista_lotto_aq.get(i).getColumn_prodottoMexal());
                        qta.add(lista_lotto_aq.get(i).getColumn_nconfez());
                        lotto.add(lista_lotto_aq.get(i).getColumn_lotto());
                        lotto_qta.add(lista_lotto_aq.get(i).getColumn_nconfez());
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(lista_lotto_aq.get(i).getColumn_prodottoMexal()));
                    }
                }
             }

            // If no row qualified, no document is created and docsMX stays empty.
            if (prodotto.size() > 0) {
                // Inside this branch sigla is already CL or IC, so siglas always ends up equal to
                // sigla.
                String siglas = "CL";
                if (sigla.equals("CL")) siglas = "CL";
                if (sigla.equals("IC")) siglas = "IC";
                String tipo_mov = "CAR";
                // getNumeroDocumentoMX supplies the number of the new document from its sigla,
                // movement type and the edited operation id.
                String numeros =FXMLDocumentController.ricerca.getNumeroDocumentoMX(siglas, tipo_mov, idRowSelected);
                // createDocMX returns the "|"-separated descriptor described at docsMX, or a
                // string containing "#ERR".
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_oper, qta, prodotto, siglas, tipo_mov, "CASD", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numeros);
                // On success the descriptor is kept and labelWord cleared, so the check below sees
                // "" and the save goes on.
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";					
                }

                // A remaining error causes deleteDocMX on docsMX and a return. The original error
                // stays in labelWord unless the delete reports its own error, which replaces it.
                if (!wd.labelWord.equals("")) {
                    String tr = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (tr.contains("#ERR")) wd.labelWord = tr; 
                    return;
                }
            }	
        }

        // Takes the last descriptor's sigla, serie and numero, so the operation is stored with the
        // document's numbering. For example "CL|3.0|120.0|..." gives serie "3" and numero "120".
        for (int i=0; i<docsMX.size();i++) { //scompongo il resto della stringa per prendere serie-numero e sigla
            String  a[] = docsMX.get(i).trim().split("\\|");
            String siglae = a[0].trim();
            // Values arrive as decimal text. Math.floor followed by the int cast turns "3.0" into
            // 3.
            int seriee = (int)Math.floor(Double.parseDouble(a[1].toString().trim()));
            int numeroe = (int)Math.floor(Double.parseDouble(a[2].toString().trim()));
            int causale = (int)Math.floor(Double.parseDouble(a[5].toString().trim()));
            int magazzinoe = (int)Math.floor(Double.parseDouble(a[6].toString().trim()));

            // Assumes field 3 starts with year-month-day, taking characters 0 to 4, 5 to 7 and 8
            // to 10.
            String anno = a[3].toString().trim().substring(0, 4);
            String mese = a[3].toString().trim().substring(5, 7);
            String gg  = a[3].toString().trim().substring(8, 10);	
            String datae = anno + "-" + mese + "-" +  gg;
            String clie = a[4].toString().trim();

            serie = seriee + "";
            numero = numeroe + "";
            sigla = siglae;
        }						
        // Blank serie or numero, for example for IC with no linked article, are stored as "0".
        if (serie.equals("")) serie = "0";
        if (numero.equals("")) numero = "0";

        // The argument order must match insert_update's parameter list; codicli fills its
        // mx_doc_clifor parameter.
        insert_update(data_oper, sigla, serie, numero, idRowSelected, codice_esoneroderoga,  data_docgiust, num_docgiust, nota, mx_doc_rag_soc, mx_doc_indirizzo, mx_doc_localita, mx_doc_cap, mx_doc_provincia, mx_doc_codfiscale, mx_doc_piva, mx_doc_persgiu, codicli, mx_cod_istat_prov_comune, mx_doc_iso, mx_doc_cliforTipo);
        
    }

    /**
     * Returns the form to a new, empty operation. It clears the header fields and the three
     * product lists, sets the date to today, restores the mx_id and idRowSelected sentinels, and
     * clears flag_modifica. It also reloads the sigla and esonero lists, which needs a server
     * round trip.
     */
    public void resetta() throws JSONException {
        mx_doc_clifor_key = "";
        data_doc = "";
        data_inizio_trasp = "";
        // Selections are cleared before the item lists are rebuilt below.
        cmbx_esoneroderoga_aq.getSelectionModel().clearSelection();

        mapMexalCliFor.clear();
        id_conferimento = "";
        cmbx_sigla_aq.getSelectionModel().clearSelection();
        // Reloads the fixed sigla list. The esonero list on the next line comes from the server
        // again.
        setListaComboboxSiglaAQ();
        setListaComboboxEsoneroDerogaAQ();
        dtp_docgiustificativo_casd.setValue(null);
        editText_codcli_casd.setText("");
        txt_descrcli.setText("");
        editText_numerodocgiust_casd.setText("");
        note_casd.setText("");
        editText_serie_aq.setText("");
        editText_numero_aq.setText("");
        
        check_idSian_aq.setVisible(false);
        label_Sian_aq.setVisible(false);
        // "0" keeps the text numeric for insert_update's parseInt and means "no invio_sian id".
        check_idSian_aq.setText("0");
        check_idSian_aq.setSelected(false);

        
        // New operations default to today's date.
        dtp_data_aq.setValue(LocalDate.now());
        lista_vasca_aq.clear();
        lista_lotto_aq.clear();
        lista_kg_aq.clear();
        
        // Restores the "no linked id" sentinel so that a new operation does not carry the previous
        // one's mx_id.
        mx_id = Integer.MAX_VALUE;
        idRowSelected = -1;
        table_operazioni.getSelectionModel().clearSelection();
        
        flag_modifica = false;
    }

    /**
     * Conta gli articoli Mexal collegati al tipo vino indicato
     *
     * @param codiceTipoVino
     * @return (String) il numero di articoli, oppure "#ERR:..." in caso di errore
     * @throws JSONException
     *
     */
    private String checkArtMexal(String codiceTipoVino) throws JSONException {

        // Starts empty, so an empty reply array returns "" rather than a count.
        String ret = "";

        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String data_select = "";

        // codice con apici e backslash raddoppiati per non alterare la query
        String codiceSql = codiceTipoVino == null ? null : codiceTipoVino.replace("\\", "\\\\").replace("'", "''");

        tipoSQL.add("select");
        // Counts the gen_tipo_vino_ana_mx rows linked to the gen_tipo_vino_ana entry with this
        // code under the current azienda, sotto_az and icqrf. A null code is placed as the text
        // "null".
        strSQL.add("SELECT COUNT(id) AS count FROM gen_tipo_vino_ana_mx WHERE id_tipo_vino_ana=(SELECT id FROM gen_tipo_vino_ana WHERE codice='" + codiceSql + "' AND azienda='" + vin.controller.FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + vin.controller.FXMLDocumentController.GLOBAL_ICQRF + "')");
        lastID.add(false);
        String strJson = vin.controller.FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(vin.controller.FXMLDocumentController.GLOBAL_IP, vin.controller.FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = vin.controller.FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    // COUNT gives one row. If there were several, the last one would win.
                    ret = rec.getInt("count") + "";
                } catch (JSONException ex) {
                    // A read error becomes the return value, so callers must check for "#ERR:"
                    // before parsing.
                    ret = "#ERR:" + ex.toString();
                }

            }
        } else {
            // The server's error text is prefixed once more with "#ERR:".
            ret = "#ERR:" + data_select;
        }

        return ret;
    }

    /**
     * Deletes operation id_delete in three reads and one write. It reads invio_sian_id and
     * cod_oper, reads the movement id, then reads the full header. It then sends a DELETE of the
     * header and, when invio_sian_id is above zero, a reinsertion of a header copy built from the
     * stored values. Failures go to wd.labelWord, except a bad first record, which shows an alert.
     */
    public void elimina(int id_delete) throws JSONException, IOException, FileNotFoundException, URISyntaxException {
        // Reset first so that a failed read cannot leave the previous call's values.
        id_sian_deri = 0;
        cod_oper_de = "";

        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String str = "";
        String data_select = "";

        String[][] tipo_ins = null;
        String[][] valore = null;

        String strJson = "";

        List<String> tipoSQL_De = new ArrayList();
        List<String> strSQL_De = new ArrayList();

        strSQL = new ArrayList();
        tipoSQL = new ArrayList();
        lastID = new ArrayList();

        lastID.add(false);

        // The id is numeric and is inserted directly into the SQL text.
        strSQL.add("SELECT invio_sian_id,cod_oper FROM c_operazioni WHERE id=" + id_delete);
        tipoSQL.add("select");
        strJson = vin.controller.FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(vin.controller.FXMLDocumentController.GLOBAL_IP, vin.controller.FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = vin.controller.FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    // With one row per id, this leaves the row's invio_sian_id and cod_oper.
                    id_sian_deri = rec.getInt("invio_sian_id");
                    cod_oper_de = rec.getString("cod_oper");
                } catch (JSONException ex) {
                    vin.controller.FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }

            int id_mov_ = 0;
            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            lastID.add(false);
            // Reads the movement ids of the operation. The loop keeps the last one in id_mov_.
            strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
            tipoSQL.add("select");
            strJson = vin.controller.FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(vin.controller.FXMLDocumentController.GLOBAL_IP, vin.controller.FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                arrayJson = vin.controller.FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        id_mov_ = rec.getInt("id");
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();

                        return;
                    }
                }

                //valori select
                String mx_doc_sigla = "";
                String mx_doc_ser = "";
                String mx_doc_num = "";
                String mx_doc_causale = "";
                String mx_doc_magazzino = "";
                String mx_doc_clifor = "";

                String mx_doc_cli_cognome = "";
                String mx_doc_cli_cod_iso = "";
                String mx_doc_cli_nome = "";
                String mx_doc_cli_ragsoc = "";
                String mx_doc_cli_indirizzo = "";
                String mx_doc_cli_cap = "";
                String mx_doc_cli_cod_istat = "";
                String mx_doc_cli_cod_fiscale = "";
                String mx_doc_cli_piva = "";
                String mx_doc_cli_pers_giuridica = "";
                String mx_doc_cli_tipo = "";
                String mx_doc_cli_note = "";

                String mx_doc_data = "";

                String invio_sian_data = "";
                String invio_sian_id = "";

                // A local that shadows the field. It keeps the deleted row's mx_id for the
                // reinsertion.
                int mx_id = Integer.MAX_VALUE;

                double mx_doc_cali = 0d;
                String data_oper = "";

                lastID.add(false);
                tipoSQL.add("select");
                strSQL.add("SELECT IFNULL(mx_id,2147483647) AS mx_id,IF(mx_doc_data='0000-00-00',null,mx_doc_data) AS mx_doc_data,data_oper,IF(ISNULL(cali),0,cali) AS cali,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_magazzino,mx_doc_clifor,mx_doc_cli_nome,mx_doc_cli_ragsoc,mx_doc_cli_indirizzo,mx_doc_cli_cap,mx_doc_cli_cod_istat,mx_doc_cli_cognome,mx_doc_cli_cod_iso,mx_doc_cli_cod_fiscale,mx_doc_cli_piva,mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data,invio_sian_id FROM c_operazioni WHERE id=" + id_delete);

                str = vin.controller.FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(vin.controller.FXMLDocumentController.GLOBAL_IP, vin.controller.FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

                if (!data_select.contains("#ERR:")) {

                    arrayJson = vin.controller.FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        // A NULL mx_id, whether mapped by the query or seen as "null" text,
                        // becomes Integer.MAX_VALUE, the same sentinel used by the field.
                        mx_id = Integer.parseInt(rec.get("mx_id").toString().replace("null", "2147483647"));

                        mx_doc_sigla = rec.getString("mx_doc_sigla");
                        mx_doc_ser = rec.getInt("mx_doc_ser") + "";
                        mx_doc_num = rec.getInt("mx_doc_num") + "";
                        mx_doc_causale = rec.get("mx_doc_causale").toString().replace("null", "0");
                        mx_doc_magazzino = rec.get("mx_doc_magazzino").toString().replace("null", "0");
                        mx_doc_clifor = rec.getString("mx_doc_clifor").replace("null", "") + "";

                        mx_doc_cli_cognome = rec.getString("mx_doc_cli_cognome").replace("null", "") + "";
                        mx_doc_cli_nome = rec.getString("mx_doc_cli_nome").replace("null", "") + "";
                        mx_doc_cli_ragsoc = rec.getString("mx_doc_cli_ragsoc").replace("null", "") + "";
                        mx_doc_cli_indirizzo = rec.getString("mx_doc_cli_indirizzo").replace("null", "") + "";
                        mx_doc_cli_cap = rec.getString("mx_doc_cli_cap").replace("null", "") + "";
                        mx_doc_cli_cod_istat = rec.getString("mx_doc_cli_cod_istat").replace("null", "") + "";
                        mx_doc_cli_cod_iso = rec.getString("mx_doc_cli_cod_iso").replace("null", "") + "";
                        mx_doc_cli_cod_fiscale = rec.getString("mx_doc_cli_cod_fiscale").replace("null", "") + "";
                        mx_doc_cli_piva = rec.getString("mx_doc_cli_piva").replace("null", "") + "";
                        mx_doc_cli_pers_giuridica = rec.getString("mx_doc_cli_pers_giuridica").replace("null", "") + "";
                        mx_doc_cli_note = rec.getString("mx_doc_cli_note").replace("null", "") + "";
                        mx_doc_cli_tipo = rec.getString("mx_doc_cli_tipo").replace("null", "") + "";

                        mx_doc_data = rec.getString("mx_doc_data").replace("null", "") + "";

                        invio_sian_data = rec.getString("invio_sian_data").replace("null", "") + "";

                        mx_doc_cali = rec.getDouble("cali");

                        data_oper = rec.getString("data_oper");

                        // An empty send date is stored back as the zero date "0000-00-00".
                        if (invio_sian_data.equals("")) {
                            invio_sian_data = "0000-00-00";
                        }

                        invio_sian_id = rec.getInt("invio_sian_id") + "";
                    }

                    strSQL = new ArrayList();
                    tipoSQL = new ArrayList();
                    lastID = new ArrayList();
                    lenghtBidimensionalArray = new ArrayList();

                    //Esegue la cancellazione e, se c'è un invio SIAN, un nuovo inserimento
                    int iterator = 0;
                    // One row per queued statement that takes values: the DELETE and, when
                    // reinserting, the insert. The DELETE row stays empty.
                    if (id_sian_deri > 0) {
                        tipo_ins = new String[1 + 1][28];
                        valore = new String[1 + 1][28];
                    } else {
                        tipo_ins = new String[1][14];
                        valore = new String[1][14];
                    }

                    lastID.add(false);
                    // The DELETE is queued first, so the copy is inserted after the old row is
                    // gone, in the same request.
                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                    tipoSQL.add("delete");
                    lenghtBidimensionalArray.add(0);

                    // The DELETE carries no typed values. Its row gets empty entries to keep rows
                    // aligned with statements.
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";

                    iterator++;

                    //elimino in c_operazioni e reinserisco l'operazione in c_operazioni
                    String val2 = "";
                    if (id_sian_deri > 0) {

                        // Same rule as insert_update: IC, CL, BD, DL and RC give "CA", every other
                        // sigla gives "AQ". For example BF gives AQ.
                        if (mx_doc_sigla.equals("IC") || mx_doc_sigla.equals("CL") || mx_doc_sigla.equals("BD") || mx_doc_sigla.equals("DL") || mx_doc_sigla.equals("RC")) {
                            val2 = "CA";
                        } else {
                            val2 = "AQ";
                        }

                        // id_conferimento here is the controller's current field value, not a
                        // value read from the deleted row.
                        sqlUtil.insert_c_operazioni(vin.controller.FXMLDocumentController.GLOBAL_AZIENDA, vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ, vin.controller.FXMLDocumentController.GLOBAL_ICQRF, val2, data_oper, "0", mx_doc_sigla, mx_doc_ser, mx_doc_num, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, "", "", mx_doc_cli_ragsoc, mx_doc_cli_indirizzo, mx_doc_cli_cap, mx_doc_cli_cod_istat, mx_doc_cli_cod_iso, mx_doc_cli_cod_fiscale, mx_doc_cli_piva, mx_doc_cli_pers_giuridica, "", mx_doc_cli_tipo, "C", "", invio_sian_id, vin.controller.FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", mx_doc_data, "", "", mx_id + "", id_conferimento, "", "", "");

                        // Copies the builder's output immediately, while it still holds this
                        // call's statements.
                        strSQL.addAll(sqlUtil.strSQL);
                        tipoSQL.addAll(sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                        lastID.addAll(sqlUtil.lastID);

                        tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;

                    }

                    // The DELETE and the optional reinsertion go out as one request.
                    strJson = vin.controller.FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

                    data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(vin.controller.FXMLDocumentController.GLOBAL_IP, vin.controller.FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:")) {
                        // A success leaves labelWord as it was, so the end callback reports
                        // success.
                        wd.labelWord = "#ERR:" + data_select;
                    }
                } else {
                    wd.labelWord = "#ERR:" + data_select;

                    return;
                }
            } else {
                wd.labelWord = "#ERR:" + data_select;

                return;
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;

            return;
        }
    }

    /**
     * Reads invio_sian_id and invio_sian_data for the operation and sets the visibility, text and
     * checked state of label_Sian_aq and check_idSian_aq. insert_update later reads the box's text
     * and checked state.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {

        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String str = "";
        String data_select = "";

        String[][] tipo_ins = null;
        String[][] valore = null;

        String ente_cert_vecchio = "";
        String ente_cert = "";

        lastID.add(false);
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";

        lastID.add(false);
        tipoSQL.add("select");
        // The query itself turns the zero date into NULL, and the checks below also treat "",
        // "0000-00-00" and "null" text as "no date".
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");

        str = vin.controller.FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(vin.controller.FXMLDocumentController.GLOBAL_IP, vin.controller.FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson;
            arrayJson = vin.controller.FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);

                // With one row per id, the loop leaves that row's values.
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");

            }

            // The id goes into the checkbox text, where insert_update later parses it.
            if (id_sian > 0) {
                label_Sian_aq.setVisible(true);
                check_idSian_aq.setVisible(true);
                check_idSian_aq.setText(id_sian + "");
                // Checked only for a real date. "", "0000-00-00" and "null" all leave the box
                // unchecked.
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        if (data_sian.equals("null")) {
                            check_idSian_aq.setSelected(false);
                        } else {
                            check_idSian_aq.setSelected(true);
                        }
                    } else {
                        check_idSian_aq.setSelected(false);
                    }
                } else {
                    check_idSian_aq.setSelected(false);
                }
            } else {
                // No id: hidden, unchecked, and text "0", the same state resetta sets.
                check_idSian_aq.setSelected(false);
                check_idSian_aq.setText("0");
                label_Sian_aq.setVisible(false);
                check_idSian_aq.setVisible(false);
            }

        } else {
            // Only labelWord records the failure; the checkbox keeps the state resetta gave it.
            wd.labelWord = "#ERR:" + data_select;
        }

    }

    /**
     * Doubles backslashes and single quotes for a quoted SQL literal, and turns null into "". For
     * example O'Neil becomes O''Neil.
     */
    private static String sqlStringLiteral(String value) {
        if (value == null) return "";
        return value.replace("\\", "\\\\").replace("'", "''");
    }

 /**
  * Loads the operation whose id is idRowSelected into the form and its three tables; the id_row
  * argument is not read. The header query returns one row per movement (with one of its label ranges),
  * and each row adds table rows and schedules a refresh of the header fields.
  */
 public void modifica(int id_row) throws JSONException, ParseException, IOException, FileNotFoundException, URISyntaxException {
      // Cleared on every load; nothing else in this class writes it.
      num_prot_vecchio = "";
      idRowSelected = id_row; // the query below reads idRowSelected, which the MD launch (FXMLDocumentController) does not set
      HashMap lis = FXMLDocumentController.util.getParameters();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str = "", data_select = "";
        String[][] tipo_ins = null, 
                valore = null;
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lenghtBidimensionalArray = new ArrayList<Integer>();
        lastID.add(false);
            String mx_doc_clifor = "",mx_doc_cli_tipo="";
            // mx_doc_clifor takes the gen_ana_clifor code when there is one, otherwise the
            // gen_ana_indirizzi code. rag_soc prefers the address description. When that is
            // missing it uses the client rag_soc, or the client cognome and nome joined together
            // when rag_soc is empty.
            strSQL.add("SELECT IFNULL(a.mx_id,2147483647) AS mx_id,IFNULL(a.data_inizio_trasp,'') AS data_inizio_trasp,IFNULL(a.data_doc,'') AS data_doc,IFNULL(a.mx_doc_clifor_key,'') AS mx_doc_clifor_key,"
                    + "a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num,a.mx_doc_causale,a.mx_doc_clifor AS mx_doc_vech,"
                    + "IF(IFNULL(t.codice,'')='',tt.codice,t.codice) AS mx_doc_clifor,"
                    + "IF(IFNULL(tt.id,'')='',IF(IFNULL(t.rag_soc,'')='',CONCAT(IFNULL(t.cognome,''),IFNULL(t.nome,'')),t.rag_soc),\n" +
                    "IF(IFNULL(tt.descrizione,'')='',IF(IFNULL(t.rag_soc,'')='',CONCAT(IFNULL(t.cognome,''),IFNULL(t.nome,'')),t.rag_soc),tt.descrizione)) AS rag_soc,"
                     + "a.mx_doc_magazzino,a.mx_doc_cli_cognome,a.mx_doc_cli_tipo,a.numero_doc_giustificativo,a.mx_doc_cli_nome,a.mx_doc_cli_ragsoc,a.mx_doc_cli_indirizzo,a.mx_doc_cli_cap,a.mx_doc_cli_cod_istat,"
                     + "a.data_doc_giustificativo,z.sian_volume_nominale,b.cod_prod_mx,b.gg_invecchiamento,a.cod_esonero_deroga,"
                     + "z.sian_massa_volumica,b.tenore_zucchero,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,"
                    + "a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id AS id_movimento,b.tipo_mov" +
                                ",b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido" +
                                ",b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper"+
                                ",b.confez,b.volume,a.id_conferimento,IFNULL(dd.serie,'') AS fa_serie,IFNULL(dd.n_etic_mov_da,0) AS fa_da,IFNULL(dd.n_etic_mov_a,0) AS fa_a,IFNULL(dd.qta_mov,0) AS fa_qta " +
                            "FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                                    + "LEFT JOIN c_movimenti_etic AS dd ON b.id=dd.id_mov "
                                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino "
                                    + "AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf AND z.cod_committente=b.cod_committente "
                                    + "LEFT JOIN gen_ana_clifor  AS t ON a.azienda=t.azienda AND a.sotto_az=t.sotto_az AND a.mx_doc_clifor=t.codice "
                                    + "LEFT JOIN gen_ana_indirizzi  AS tt ON a.azienda=tt.azienda AND a.sotto_az=tt.sotto_az AND a.mx_doc_clifor=tt.codice "
                            + "WHERE a.id=" + idRowSelected + " GROUP BY b.id ");
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null,
                    lastID, null);
            
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
           
            // An error skips the whole loop, so the form stays as resetta left it and
            // flag_modifica stays false.
            if (data_select.contains("#ERR:"))
                wd.labelWord = "#ERR:" + data_select;
            else {
                JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject obj = array.getJSONObject(j);
                    String sigla = obj.getString("mx_doc_sigla");
                    int serie = obj.getInt("mx_doc_ser");
                    // mx_doc_num is read as text and then parsed.
                    int numero = Integer.parseInt(obj.get("mx_doc_num").toString());
                    String data_oper=obj.getString("data_oper");
                    // These header values repeat on every movement row, so the last row's values
                    // are the ones kept.
                    mx_doc_clifor = obj.getString("mx_doc_clifor");
                    data_inizio_trasp=obj.get("data_inizio_trasp").toString();
                    data_doc=obj.get("data_doc").toString();
                    mx_doc_clifor_key=obj.getString("mx_doc_clifor_key");
                    mx_doc_cli_tipo= obj.getString("mx_doc_cli_tipo").replace("null","")+"";
                    int id_movimento = obj.getInt("id_movimento");
                    // Stored in the field so that saving the edit keeps the link. A "null" text
                    // becomes "".
                    id_conferimento= obj.get("id_conferimento").toString().replace("null","");
                    String prodotto = obj.getString("codice");
                    String prodottodescr = obj.getString("descrizione");
                    String cod_prod_mx = obj.getString("cod_prod_mx");
                    String stato_fisico = obj.getString("cod_stato_fisico");
                    obj.getDouble("sian_volume_nominale");
                    double massaVolumica = obj.getDouble("sian_massa_volumica");
                    String titoloalcoltot=obj.getString("titolo_alcol_tot");
                    String titoloalcolpot=obj.getString("titolo_alcol_pot");
                    String titoloalcoleff=obj.getString("titolo_alcol_eff");
                    String descrdoclcli = obj.get("rag_soc").toString();
                     // Written to the field, so a later save passes the stored mx_id back to
                     // insert_update.
                     mx_id = Integer.parseInt(obj.get("mx_id").toString().replace("null","2147483647"));
                    String percigp = obj.getString("perc_igp");
                    String tenorezucchero = obj.getString("tenore_zucchero");
                    int id_vasca = 0;
                    String fa_serie=obj.getString("fa_serie"),fa_da=obj.get("fa_da").toString(),fa_a=obj.get("fa_a").toString();
                    obj.get("fa_qta").toString();
                     double massa = obj.getDouble("sian_massa_volumica"),giacenzaVasca=0,residuo=0,capacitaVasca=0;
                     obj.getDouble("litri");
                     obj.getDouble("qta");
                     double qta_mov = 0.00,kg=0;
                     String n_protocollo= obj.getString("num_prot_ido");
                     String ente_cert=obj.getString("ente_cert");
                     vin.Class.CodiceDescrizione ente=null;
                     // The certifier id is looked up by name. An unknown name leaves the cell
                     // empty.
                     if(!ente_cert.equals("")){
                        String id_ente=FXMLDocumentController.ricerca.getIdEnteCertificatore(ente_cert);
                        if(!id_ente.equals("")) ente=new vin.Class.CodiceDescrizione(id_ente, ente_cert);
                     }
                     // "null" text becomes "", which the branches below treat as no certification
                     // date.
                     String data_ido= obj.getString("data_ido").replace("null","");
                     String cod_esonero_deroga=obj.getString("cod_esonero_deroga");
                    String data_docgiust= obj.getString("data_doc_giustificativo").replace("null",""),num_docgiust=obj.getString("numero_doc_giustificativo").replace("null","");
                    String note=obj.getString("note");
                    String gg_invecchiamento=obj.getString("gg_invecchiamento");
                    // Only a note that is exactly "null" is emptied.
                    if(note.equals("null")) note=note.replace("null","");
                    // The unit comes from the product's category. It picks the vat branch or the
                    // weight branch below.
                    String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    
                    // Physical state "1" or empty is handled as bulk, going to the vat rows or the
                    // kg rows. Any other state goes to the lot rows.
                    if(stato_fisico.equals("1") || stato_fisico.equals("")){
                        // bulk product measured in litres (or kg with a known density): one row per vat
                        if((um.toLowerCase().equals("kg") && massaVolumica>0)||um.toLowerCase().equals("l")){
                            tipoSQL = new ArrayList<String>();
                            strSQL = new ArrayList<String>();
                            lastID = new ArrayList<Boolean>();
                            lastID.add(false);
                            tipoSQL.add("select");
                            // For each vat used by this movement it returns the moved quantity as
                            // a positive number and the sum of all movements ever recorded on that
                            // vat as giacenza.
                            strSQL.add("SELECT x.flg_invio_sian,x.capacita,x.codice_vaso,x.descr_vaso,ABS(x.qta_mov) AS qta_mov,x.id,x.id_mov_gen,SUM(y.qta_mov) AS giacenza FROM (SELECT a.flg_invio_sian,a.qta_mov,b.codice_vaso,b.descr_vaso,b.capacita,b.id,a.id AS id_mov_gen FROM "
                                    + "(SELECT flg_invio_sian,qta_mov,id_vaso,id_mov,id,cod_tipo_vino FROM gen_vasi_vinari_mov WHERE id_mov="+id_movimento+") AS a "
                                    + "LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id "
                                    + "GROUP BY a.id_vaso) AS x "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS y ON x.id=y.id_vaso "
                                            + "GROUP BY y.id_vaso");
                            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,
                                    lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                            
                            if (data_select.contains("#ERR:"))
                                wd.labelWord = "#ERR:" + data_select;
                            else {
                                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                for (int k = 0; k < arrayJson.length(); k++) {
                                    try {
                                        JSONObject recd = arrayJson.getJSONObject(k);
                                        // Each vat of the movement becomes one row in
                                        // lista_vasca_aq.
                                        id_vasca = recd.getInt("id");
                                        final String codiceVasca = recd.getString("codice_vaso");
                                        final String descrVasca = recd.getString("descr_vaso");
                                        capacitaVasca=0;
                                        giacenzaVasca = recd.getDouble("giacenza");
                                        qta_mov = recd.getDouble("qta_mov");
                                        residuo = 0.00;
                                        // Replaces giacenza and adds residuo and capacita from
                                        // giacenzaVasi for this vat and product. If nothing
                                        // matches, residuo and capacita stay 0 and giacenza keeps
                                        // the value from the first query.
                                        JSONArray arrayd = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id_vasca + " AND cod_tipo_vino='" + sqlStringLiteral(prodotto) + "' GROUP BY id ", false);
                                        for (int p = 0; p < arrayd.length(); p++) {
                                            JSONObject recde = arrayd.getJSONObject(p);
                                            recde.getInt("id");
                                            giacenzaVasca = recde.getDouble("giacenza");
                                            residuo = recde.getDouble("residuo");
                                            capacitaVasca = recde.getDouble("capacita");
                                        }
                                        Date date = null;
                                        // The date is parsed as year-month-day. A parse failure
                                        // lands in the catch below and skips this vat.
                                        if (!data_ido.equals("")) {
                                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                            date = format.parse(data_ido);
                                        }
                                        kg=0;
                                            // For kg products with a density, a density between 0
                                            // and 99 multiplies: for example 1000 × 1.2 gives
                                            // 1200. A density of 99 or more keeps the quantity
                                            // unchanged.
                                            if(um.toLowerCase().equals("kg") && massaVolumica>0){
                                                if(massa>0 && massa<99) kg=qta_mov*massa;
                                                else kg=qta_mov;
                                                // The cast needs the KG_ROUNDUP parameter to be a
                                                // Boolean. Otherwise the exception is caught per vat
                                                // and stored in labelWord.
                                                boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");
                                                if(KG_ROUNDUP) kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                                
                                            }else kg=qta_mov;
                                        boolean relbool=false;
                                        // Only flg_invio_sian equal to 1 checks the row's invio
                                        // box.
                                        if (recd.getInt("flg_invio_sian") == 1 )  relbool=true;
                                        vin.Class.CodiceDescrizione us = null;
                                        ComboBox g = new ComboBox();
                                        g.setItems(lista_tenorezucchero);

                                        // A temporary ComboBox over lista_tenorezucchero is used
                                        // only to look up the item. An empty code takes the list's
                                        // first entry.
                                        if (!tenorezucchero.equals("")) {
                                            g.getSelectionModel().select(tenorezucchero);
                                            us = (vin.Class.CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                                        } else {
                                            g.getSelectionModel().selectFirst();
                                            us = (vin.Class.CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                                        }
                                        
                                        // Giacenza, residuo, litres and kg are rounded to 3
                                        // decimals with MyMathRound, and capacita comes last in
                                        // the constructor.
                                        ColumnTablePoolCompleta rigaVasca = new ColumnTablePoolCompleta(id_vasca, prodotto, prodottodescr, codiceVasca, descrVasca, FXMLDocumentController.util.MyMathRound(giacenzaVasca,3),
                                                FXMLDocumentController.util.MyMathRound(residuo,3), percigp, titoloalcoltot,titoloalcolpot,titoloalcoleff,us,FXMLDocumentController.util.MyMathRound(qta_mov,3),
                                                FXMLDocumentController.util.MyMathRound(kg,3), relbool,gg_invecchiamento,n_protocollo,ente,date,cod_prod_mx,"","",0.00,fa_serie,fa_da,fa_a,"","","","","","",capacitaVasca);
                                        // lista_vasca_aq backs a table, so the add is queued on
                                        // the FX application thread with Platform.runLater.
                                        Platform.runLater(() -> lista_vasca_aq.add(rigaVasca));
                                    } catch (Exception ex) {
                                        wd.labelWord = "#ERR:" + ex.toString();
                                    }
                                }
                            }
                        } else {
                            // other units: a single row with the moved quantity
                            qta_mov = obj.getDouble("qta");
                            vin.Class.CodiceDescrizione us = null;
                            ComboBox g = new ComboBox();
                            g.setItems(lista_tenorezucchero);

                            if (!tenorezucchero.equals("")) {
                                g.getSelectionModel().select(tenorezucchero);
                                us = (vin.Class.CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                            } else {
                                g.getSelectionModel().selectFirst();
                                us = (vin.Class.CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                            }
                            // The movement id goes into the id column, unlike vat rows, which use
                            // the vat id.
                            ColumnTablePoolCompleta rigaKg = new ColumnTablePoolCompleta(id_movimento, prodotto, prodottodescr, "", "", 0.0, 0.0,
                                    "", "", "", "", us, qta_mov, qta_mov, false, gg_invecchiamento, "", null, null, cod_prod_mx,
                                    "", "", 0.0, fa_serie, fa_da, fa_a, "", "", "", "", "", "", 0.0);
                            Platform.runLater(() -> lista_kg_aq.add(rigaKg));
                        }
                    }else{
                        // packaged product: one row per lot
                        tipoSQL = new ArrayList<String>();
                        strSQL = new ArrayList<String>();
                        lastID = new ArrayList<Boolean>();
                        lastID.add(false);
                        tipoSQL.add("select");
                        // Reads the lots of this movement joined with their labels and product
                        // data.
                        strSQL.add("SELECT * FROM (SELECT b.qta AS kg,b.cod_prod_mx AS cod_prod_mx,IFNULL(c.serie,'') AS serie,IFNULL(c.qta_mov,0) AS qta_mov ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,"
                                    + "IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da,a.cod_lotto,b.cod_tipo_vino,b.num_prot_ido,b.confez,b.volume,b.qta,b.litri,b.azienda,b.sotto_az,b.icqrf,b.cod_committente "+
                                " FROM c_movimenti_lotti As a " +
"LEFT JOIN c_movimenti AS b ON b.id=a.id_mov " +
"LEFT JOIN c_movimenti_etic AS c ON b.id=c.id_mov WHERE b.id="+id_movimento+") AS x "
                                + "LEFT JOIN gen_tipo_vino_ana AS y ON x.cod_tipo_vino=y.codice "
                                + "AND x.azienda=y.azienda AND x.sotto_az=y.sotto_az AND x.icqrf=y.icqrf AND x.cod_committente=y.cod_committente ");
                        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,
                                lastID, null);
                        String codiceLotto ="";
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                            
                            if (data_select.contains("#ERR:"))
                                wd.labelWord = "#ERR:" + data_select;
                            else {
                                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                // The loop keeps only the last record's lot code and package
                                // count, and a single row is added after it.
                                for (int k = 0; k < arrayJson.length(); k++) {
                                    try {
                                    JSONObject recd = arrayJson.getJSONObject(k);
                                    codiceLotto=recd.getString("cod_lotto");
                                    qta_mov=recd.getDouble("confez");
                                    } catch (Exception ex) {
                                        wd.labelWord = "#ERR:" + ex.toString();
                                    }
                                }
                                        vin.Class.CodiceDescrizione us = null;
                                        ComboBox g = new ComboBox();
                                        g.setItems(lista_tenorezucchero);

                                        if (!tenorezucchero.equals("")) {
                                            g.getSelectionModel().select(tenorezucchero);
                                            us = (vin.Class.CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                                        } else {
                                            g.getSelectionModel().selectFirst();
                                            us = (vin.Class.CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                                        }
                                    Date date = null;
                                        if (!data_ido.equals("")) {
                                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                            date = format.parse(data_ido);
                                        }
                                       // The package count goes into the nconfez slot. The litres
                                       // and kg slots stay 0 because insert_update derives them
                                       // again on save.
                                       ColumnTablePoolCompleta rigaLotto = new ColumnTablePoolCompleta(0, prodotto, prodottodescr, "", "", 0.0, 0.0,
                                                percigp, titoloalcoltot,titoloalcolpot,titoloalcoleff,us,0.0,0.0,false,
                                                gg_invecchiamento, n_protocollo, ente, date, cod_prod_mx,"",codiceLotto,qta_mov,fa_serie,fa_da,fa_a,"","","","","","",0.0);
                                       // Queued on the FX thread like the other row additions.
                                       Platform.runLater(() -> lista_lotto_aq.add(rigaLotto));
                            
                            }
                        
                    }
                    // A final copy so the Runnable below can capture it.
                    String codclimx=mx_doc_clifor;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            // Scheduled once per movement row. Each run sets the same header
                            // values.
                            if (!codclimx.equals("")) {
                                editText_codcli_casd.setText(codclimx);
                                txt_descrcli.setText(descrdoclcli);
                            } else {
                                editText_codcli_casd.setText("");
                                txt_descrcli.setText("");
                            }
                             // LocalDate.parse needs ISO year-month-day text in data_oper and in
                             // the supporting document date.
                             LocalDate lt = LocalDate.parse(data_oper);
                             if (!data_docgiust.equals("")) {
                                LocalDate lwt = LocalDate.parse(data_docgiust);
                                if (lwt != null) dtp_docgiustificativo_casd.setValue(lwt);
                            }else dtp_docgiustificativo_casd.setValue(null);
                            dtp_data_aq.setValue(lt);
                            
                            // An empty code or "0" selects the first entry, which is the null
                            // added by setListaComboboxEsoneroDerogaAQ.
                            if(cod_esonero_deroga.equals("")) cmbx_esoneroderoga_aq.getSelectionModel().selectFirst();
                            else if(cod_esonero_deroga.equals("0")) cmbx_esoneroderoga_aq.getSelectionModel().selectFirst();
                            else cmbx_esoneroderoga_aq.getSelectionModel().select(cod_esonero_deroga);
                            
                            // Serie and numero are shown as the stored integers, so a stored 0
                            // appears as "0".
                            editText_numerodocgiust_casd.setText(num_docgiust);
                                editText_numero_aq.setText(numero + "");
                                editText_serie_aq.setText(serie + "");
                                cmbx_sigla_aq.getSelectionModel().select(sigla);
                        }
                    });
                    // The note and the table rows are set on the FX thread as well.
                    String noteFX = note;
                    Platform.runLater(() -> note_casd.setText(noteFX));
                }
                // Platform.runLater runs tasks in the order they were posted, so the tables are
                // set after all the queued row additions.
                Platform.runLater(() -> {
                table_vasca_aq.setItems(lista_vasca_aq);
                table_lotto_aq.setItems(lista_lotto_aq);
                table_kg_aq.setItems(lista_kg_aq);
                });
                // Set once the header query succeeded, even if some vats or lots failed. The next
                // save will therefore delete and reinsert.
                flag_modifica = true;
            }
  }

    /**
     * Opens the operation search as a modal window for "CASD" and loads its result into
     * table_operazioni. An empty result resets the form, and an error result is shown in an alert.
     */
    @FXML
    private void btnRicercaOperazione(ActionEvent event) throws IOException, JSONException {
        //apro la ricerca  file RicercaStampaOperazione.fxml
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Ricerca");
        stage.setScene(new Scene((Pane) loader.load()));

        stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
        final RicercaStampaOperazioneController controller = loader.getController();
        String oper = "CASD";
        controller.setOperazione(oper);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        // The result is JSON text, a "#ERR:" string, or "" when nothing was chosen.
        String resultJSON = controller.getResult();

        List<String> input = new ArrayList<>();
        List<String> aggiuntivi = new ArrayList<>();
        List<String> cripto = new ArrayList<>();

        if (resultJSON.equals("")) {
            resetta();
        } else {
            String r = "";
            if (!resultJSON.contains("#ERR:")) {
                // Replaces the listed operations with the search result. A bad record stops the
                // loop, leaving the rows read so far.
                lista_operazioni.clear();
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Turns the stored year-month-day into day-month-year for display.
                        String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));

                        // Unlike refreshLista, the last column is filled from the result's
                        // progressivo field.
                        lista_operazioni.add(new ColumnTableOperazioniDocumenti(Boolean.FALSE, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getString("sigla"), rec.getInt("serie"), rec.getInt("numero"), rec.getInt("progressivo")));
                    } catch (JSONException | ParseException e) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
                        return;
                    }
                }
                table_operazioni.setItems(lista_operazioni);
            } else {
                //mostra messaggio di errore
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
            }
        }
    }

    /**
     * Adds one weight-only product row after a modal product search. A cancelled search, returning
     * an empty code, adds nothing.
     */
    @FXML
    private void btnAggiungiKgAQ() throws IOException, JSONException {
        int sizeProdotti = getCountsizeListeProdotti();
        // The cap applies only when exactly 15 rows exist and BLOCCO_15_ART_OPER is true.
        if (sizeProdotti == 15 && BLOCCO_15_ART_OPER) {
            FXMLDocumentController.util.alertWindow(stackmaster, "Raggiunto limite massimo articoli per operazione", "INFORMATION", "INFORMATION");
            return;
        }
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchProdottoController_2 controller = loader.getController();
        // The filter limits the search to the listed sian_cat_prodotto ranges with sian_um 'Kg'
        // and a sian_massa_volumica of 0.
        controller.setSearch("", "   AND (((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_um='Kg' ) AND   (((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_massa_volumica=0 )", "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codiceProdotto = controller.getCodice();
        String descrProdotto = controller.getDesString();
        final String lotto = "";
        // New rows start with zero quantities, which salva rejects until a quantity is entered.
        if (!codiceProdotto.equals("")) {
            lista_kg_aq.add(new ColumnTablePoolCompleta(0,
                    codiceProdotto,
                    descrProdotto,
                    "", "",
                    0.0,
                    0.0,
                    "", "", "", "", null, 0.0, 0.0, false, "", "", null, null, "",
                    "", "", 0.0, "", "", "", "", "", "", "", "", "", 0.0));
        }
        // Re-setting the same list keeps the table bound to lista_kg_aq.
        table_kg_aq.setItems(lista_kg_aq);
    }

    /**
     * Removes the selected weight row from lista_kg_aq.
     */
    @FXML
    private void btnEliminaKgAQ() {
        // -1 means no selection. The index is used directly on lista_kg_aq, the table's item list.
        int idriga = table_kg_aq.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_kg_aq.remove(idriga);
            table_kg_aq.setItems(lista_kg_aq);
        }
    }

    /**
     * Adds vat rows for one product in four steps: a modal product search, an optional idoneita
     * choice, a modal vat search, and one row per chosen vat. The vat search is filtered by
     * product and idoneita when GESTIONE_VASCHE is on.
     */
    @FXML
    private void btnAggiungiVascaAQ() {
        try {
            int sizeProdotti = getCountsizeListeProdotti();
            // Same cap as the other add handlers.
            if (sizeProdotti == 15 && BLOCCO_15_ART_OPER) {
                FXMLDocumentController.util.alertWindow(stackmaster, "Raggiunto limite massimo articoli per operazione", "INFORMATION", "INFORMATION");
                return;
            }
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.getController();

            HashMap lis = FXMLDocumentController.util.getParameters();
            // A local copy that shadows the field. It is read again from the parameters before the
            // vat search.
            boolean GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");

            // Bulk products with sian_cod_stato_fisico 1 in the listed categories, measured in
            // litres or with a density above 0, plus category 116.
            String src = " AND ((CAST(sian_cod_stato_fisico AS UNSIGNED)=1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=131 AND CAST(sian_cat_prodotto AS UNSIGNED)<=133) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209))  AND sian_um='l' ) OR (CAST(sian_cod_stato_fisico AS UNSIGNED)=1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=131 AND CAST(sian_cat_prodotto AS UNSIGNED)<=133) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209)) AND sian_massa_volumica>0 ) OR CAST(sian_cat_prodotto AS UNSIGNED)= 116)";
            controller.setSearch("", src, "");

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            String codiceProdotto = controller.getCodice();
            String descrizioneProdotto = controller.getDesString();
            String atto_cert = controller.getAttoCert();

            if (!codiceProdotto.equals("")) {
                String ido = "";
                // The idoneita choice is offered only when the product's atto_cert is "2".
                if (atto_cert.equals("2")) {
                    // The reply looks like "[A#@B#@C,D#@E#@F]", entries separated by "," and
                    // fields by "#@". Here it gives two entries, (A,B,C) and (D,E,F). "null" text
                    // is removed first.
                    String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto).replace("null", "");
                    if (res.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                        return;
                    }
                    if (!res.equals("[]")) {
                        lista_cmbxidoneita_aq.clear();
                        // Stripping the brackets and splitting on "," gives one string per entry.
                        // A "," inside a value would split that entry.
                        String[] row = res.replace("[", "").replace("]", "").split(",");

                        for (int i = 0; i < row.length; i++) {
                            // The -1 limit keeps trailing empty fields, so an entry ending in "#@"
                            // still has three fields.
                            String[] rowinrow = row[i].split("\\#@", -1);
                            if (rowinrow.length > 0) {
                                // Entries for this product are added to the field list, which
                                // was cleared above.
                                lista_cmbxidoneita_aq.add(new IdoneitaImbSfuso(rowinrow[0], rowinrow[1], rowinrow[2]));
                            }
                        }

                        // ui advances together with i and indexes the same entry.
                        int ui = 0;
                        if (lista_cmbxidoneita_aq.size() > 0) {
                            List l = new ArrayList();
                            for (int i = 0; i < lista_cmbxidoneita_aq.size(); i++) {
                                l.add(lista_cmbxidoneita_aq.get(ui).getCodice() + " | " + lista_cmbxidoneita_aq.get(ui).getDescrizione() + " | " + lista_cmbxidoneita_aq.get(ui).getEntecert());
                                ui++;
                            }

                            // Each choice reads "codice | descrizione | entecert". A cancelled
                            // dialog gives "", so the vat rows carry no idoneita.
                            ido = choiceInputDialog("Idoneita", "Scegli l'idoneit\u00e0", "Idoneita ", l);
                        }
                    }
                }

                CodiceDescrizione ente_cert = null;
                String data_ido = "";
                String num_prot = "";
                String ente = "";
                // Only a chosen idoneita fills num_prot, data_ido and the certifier. Otherwise
                // those stay empty.
                if (!ido.equals("")) {
                    // Splits on "|" and trims each part. For example "P1 | D | E" gives num_prot
                    // "P1", data_ido "D", ente "E".
                    final String[] val = ido.split("\\|");
                    num_prot = val[0].trim();
                    data_ido = val[1].trim();
                    ente = val[2].trim();
                    // An empty certifier id leaves ente_cert null while the description in ente is
                    // still used by the vat filter.
                    String rest = FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());
                    if (!rest.equals("")) {
                        ente_cert = new CodiceDescrizione(rest, val[2].trim());
                    }
                }

                final FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                final Stage stage2 = new Stage();
                stage2.setMaximized(false);
                stage2.setTitle("Vasca");
                stage2.setScene(new Scene((Pane) loader2.load()));
                SearchVasca_2 controller2 = loader2.getController();

                lis = FXMLDocumentController.util.getParameters();
                GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");

                if (GESTIONE_VASCHE) {
                    // vasche con giacenza del prodotto e idoneita scelti, vasche vuote e vasche di gruppo
                    String src2 = "  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='" + sqlText(codiceProdotto)
                            + "' AND a.azienda='" + sqlText(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='"
                            + sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND a.icqrf='"
                            + sqlText(FXMLDocumentController.GLOBAL_ICQRF) + "' AND a.cod_committente='"
                            + sqlText(FXMLDocumentController.GLOBAL_CODCOMM) + "'  AND  num_prot_ido='" + sqlText(num_prot)
                            + "' AND ente_cert='" + sqlText(ente) + "' AND data_ido='" + sqlText(data_ido)
                            + "' AND codice_vaso<>'@VASOWBS@')  OR \n (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"
                            + sqlText(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='"
                            + sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND a.icqrf='"
                            + sqlText(FXMLDocumentController.GLOBAL_ICQRF)
                            + "' AND codice_vaso<>'@VASOWBS@' ) OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"
                            + sqlText(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='"
                            + sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND a.icqrf='"
                            + sqlText(FXMLDocumentController.GLOBAL_ICQRF)
                            + "' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                    // One result per vat code.
                    src2 += " GROUP BY codice_vaso";

                    // The three conditions are joined with OR, and every value placed in quotes
                    // passes through sqlText.
                    controller2.setSearchCaricoScarico(src2);

                } else {
                    // Without GESTIONE_VASCHE every vat is offered, one per code.
                    controller2.setSearch(" GROUP BY codice_vaso ", "");
                }

                stage2.initModality(Modality.APPLICATION_MODAL);
                stage2.setResizable(false);
                stage2.showAndWait();

                // A null result, with no selection, adds nothing.
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        final String codicevasca = listas.get(o).getColumn_codice_vaso();
                        final String descrvasca = listas.get(o).getColumn_descr_vaso();
                        final Double capacita = listas.get(o).getColumn_capacita();
                        final Double residuo = listas.get(o).getColumn_residuo();
                        final Double giacenza = listas.get(o).getColumn_esi();
                        final int id_vasca = listas.get(o).getColumn_id();
                        int s = 0;
                        // Rows with an empty vat code are skipped.
                        if (!codicevasca.equals("")) {
                            for (int i = 0; i < lista_vasca_aq.size(); i++) {
                                String cod = lista_vasca_aq.get(i).getColumn_codiceVasca();
                                // A vat code already in the table stops the whole handler. Vats
                                // chosen after it in the same selection are not added.
                                if (cod.equals(codicevasca)) {
                                    FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    return;
                                }
                            }
                            Date dt = null;
                            if (!data_ido.equals("")) {
                                // Dashes become slashes before parseStringToDate, so that method
                                // receives the slash form.
                                data_ido = data_ido.replace("-", "/");
                                dt = FXMLDocumentController.util.parseStringToDate(data_ido);
                            }
                            // Giacenza and residuo are rounded to 3 decimals. Quantities start at
                            // 0 and capacita goes in the last slot.
                            lista_vasca_aq.add(new ColumnTablePoolCompleta(id_vasca,
                                    codiceProdotto,
                                    descrizioneProdotto,
                                    codicevasca,
                                    descrvasca,
                                    FXMLDocumentController.util.MyMathRound(giacenza, 3),
                                    FXMLDocumentController.util.MyMathRound(residuo, 3),
                                    "", "", "", "", null, 0.0, 0.0, false, "",
                                    num_prot, ente_cert,
                                    dt,
                                    "", "", "",
                                    0.0, "", "", "", "", "", "", "", "", "", capacita));
                            table_vasca_aq.setItems(lista_vasca_aq);
                        }
                    }
                }
            }
        } catch (final IOException | JSONException |
                ParseException | URISyntaxException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
            return;
        }
    }

    /**
     * Same escaping as sqlStringLiteral, but a null becomes the text "null", not "".
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Removes the selected vat row from lista_vasca_aq. -1 means no selection.
     */
    @FXML
    private void btnEliminaVascaAQ() {
        int idriga = table_vasca_aq.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_vasca_aq.remove(idriga);
            table_vasca_aq.setItems(lista_vasca_aq);
        }
    }

//########################### INIZIO LOTTO ###########################

	@javafx.fxml.FXML
	private void btnAggiungiLottoAQ() throws IOException, JSONException {
		// Numero di prodotti della lista
		int sizeProdotti = getCountsizeListeProdotti();
		// Same cap as the other add handlers.
		if (sizeProdotti == 15 && BLOCCO_15_ART_OPER) {
			FXMLDocumentController.util.alertWindow(stackmaster, "Raggiunto limite massimo articoli per operazione",
					"INFORMATION", "INFORMATION");
			return;
		}

		// Scelta prodotto da Anagrafica via SearchWindow
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
		Stage stage = new Stage();
		stage.setMaximized(false);
		stage.setTitle("Prodotto");
		stage.setScene(new Scene(loader.load()));
		SearchProdottoController_2 controller = loader.getController();
		// Products with sian_cod_stato_fisico above 1 in the listed categories, with no unit or
		// density filter.
		controller.setSearch("",
				" AND CAST(sian_cod_stato_fisico AS UNSIGNED)>1 "
						+ " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) "
						+ "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) "
						+ "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) "
						+ "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) "
						+ "OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 " + "OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 "
						+ "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=131 AND CAST(sian_cat_prodotto AS UNSIGNED)<=133) "
						+ "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) " + ")",
				"");
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setResizable(false);

		stage.showAndWait();

		String codiceProdotto = controller.getCodice();
		String descrProdotto = controller.getDesString();
		// The product's MX code is stored on the row, and salva later needs it to include the row
		// in an IC or CL document.
		String codmx = controller.getCodiceMX();

		String atto_cert = controller.getAttoCert();
		String statfisico = controller.getStatoFisico();

		if (!codiceProdotto.equals("")) {

			String lotto = "";
			String ido = "";

			// The idoneita choice is offered only for atto_cert "2" and physical state "3".
			if (atto_cert.equals("2") && statfisico.equals("3")) {

				String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto)
						.replace("null", "");

				if (res.contains("#ERR:")) // il carateter iniziale indica che e' un Errore
				{
					FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
					return;
				}

				if (!res.equals("[]")) {

					lista_cmbxidoneita_aq.clear();
					String[] row = res.replace("[", "").replace("]", "").split(",");
					for (int i = 0; i < row.length; i++) {
						String rowinrow[] = row[i].split("\\#@", -1);
						if (rowinrow.length > 0)
							lista_cmbxidoneita_aq.add(new IdoneitaImbSfuso(rowinrow[0], rowinrow[1], rowinrow[2]));

					}

					int ui = 0;
					// lista_cmbxidoneita_aq is cleared before the rows are parsed, so only this
					// product's choices are offered.
					if (!lista_cmbxidoneita_aq.isEmpty() && lista_cmbxidoneita_aq.size() > 0) {

						List l = new ArrayList();
						for (int i = 0; i < lista_cmbxidoneita_aq.size(); i++) {
							l.add(lista_cmbxidoneita_aq.get(ui).getCodice() + " | "
									+ lista_cmbxidoneita_aq.get(ui).getDescrizione() + " | "
									+ lista_cmbxidoneita_aq.get(ui).getEntecert());
							ui++;
						}
						ido = choiceInputDialog("Idoneita", "Scegli l'idoneit\u00e0", "Idoneita ", l);

					}
				}

			}

			CodiceDescrizione ente_cert = null;
			String data_ido = "";
			String num_prot = "";
			String ente = "";

			if (!ido.equals("")) {
				// Splits on " | " with the spaces included, which matches the text built above.
				String val[] = ido.split(" \\| ");
				num_prot = val[0].trim();
				data_ido = val[1].trim();
				ente = val[2].trim();
				String rest = FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());

				if (!rest.equals("")) {
					ente_cert = new CodiceDescrizione(rest, val[2].trim());
				}

			}

			// Scelta lotto prodotto da c_movimenti_lotti tramite dialog_box
			String lotti = FXMLDocumentController.ricerca.getLottiFromTableCMovimentiLotti(codiceProdotto);

			JSONObject rec;
			List<String> list = new ArrayList<>();
			if (!lotti.contains("#ERR")) {
				JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(lotti);
				// The leading empty entry lets the user add the product without choosing a lot.
				// A cancelled dialog gives an empty lot as well.
				list.add("");
				for (int i = 0; i < arrayJson.length(); i++) {
					rec = arrayJson.getJSONObject(i);
					list.add(rec.getString("cod_lotto"));
				}

				// The list starts with "", so picking it or cancelling gives an empty lot code.
				lotto = choiceInputDialog("Lotto", "Scegli un Lotto", "Lotto", list).replace("null", "");
			} else {
				// After a lot lookup error the row is still added, with an empty lot.
				FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", lotti);

			}
			// Scrive i valori ottenuti nelle righe della tabella.
			lista_lotto_aq.add(new ColumnTablePoolCompleta(0, codiceProdotto, descrProdotto, "", "", 0d, 0d, "", "", "",
					"", null, 0d, 0d, false, "", "", null, null, codmx, "", lotto, 0d, "", "", "", "", "", "",
					"", "", "", 0d));
			// The new row carries the product's MX code in the prodottoMexal slot and zero
			// packages.
			table_lotto_aq.setItems(lista_lotto_aq);
		}
	}

	// Elimina Lotto selezionato
	@javafx.fxml.FXML
	private void btnEliminaLottoAQ() {
		// Removes the selected lot row from lista_lotto_aq. -1 means no selection.
		int idriga = table_lotto_aq.getSelectionModel().getSelectedIndex();
		if (idriga != -1) {
			lista_lotto_aq.remove(idriga);
			table_lotto_aq.setItems(lista_lotto_aq);
		}
	}

	// ########################### FINE LOTTO ###########################

	// ########################### SAVE OR OVERRIDE ###########################

	private void lancio() {
		// Needs table_operazioni to be in a shown window.
		wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
		// Runs when the task ends. Any "#ERR" in labelWord means failure, and anything else,
		// including the raw server reply left by insert_update, counts as success.
		wd.addTaskEndNotification(result -> {

			// A failure keeps the form as it is, so the user can correct it and save again.
			if (wd.labelWord.contains("#ERR")) {// task ended with errors...
				final String h = wd.labelWord;
				// wd is cleared before the alert, and again after the branch.
				wd = null;
				FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
			} else {// task ended without errors
				try {
					FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

					// After success the list is reloaded and the form reset. A JSONException from
					// either is only logged.
					refreshLista();
					resetta();
					flag_modifica = false;
				} catch (JSONException ex) {
					Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

			wd = null;
		});

		// salva, and through it insert_update, write their outcome into labelWord for the end
		// callback.
		wd.exec("123", inputParam -> {
			try {
				// Exceptions thrown by salva are logged and written to labelWord, so the end
				// callback reports them as errors.
				salva();
			} catch (Exception ex) {
				Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
				wd.labelWord = "#ERR:" + ex.toString();
			}
			// The task's return value is not used by the callback.
			return 1;
		});
	}

	private void lancioElimina(final ColumnTableOperazioniDocumenti oper) {
		// Same pattern as lancio, but the task runs elimina for the given operation's id.
		wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
		wd.addTaskEndNotification(result -> {

			if (wd.labelWord.contains("#ERR")) {// task ended with errors...
				final String h = wd.labelWord;
				wd = null;
				FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
			} else {// task ended without errors
				try {
					// After success the edit state is cleared before the list and form are
					// reloaded.
					flag_modifica = false;
					refreshLista();
					resetta();
					FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
				} catch (JSONException ex) {
					Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

			wd = null;
		});

		// The id comes from the row chosen in btnEliminaOperazione.
		wd.exec("123", inputParam -> {
			try {
				// As in lancio, failures in elimina are reported through labelWord.
				elimina(oper.getColumn_id());
			} catch (Exception ex) {
				wd.labelWord = "#ERR:" + ex.toString();
				Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
			}
			return 1;
		});
	}

	// Save or override data into db: DA GESTIRE IL PER OVERRIDE SE VADO PER SAVARE
	// I DOCUMENTI
	@javafx.fxml.FXML
	private void btnSalvaOperazione() {
		// Decides controlIfChangeDate, then starts lancio.
		try {
			this.controlIfChangeDate = false;
			// New operations are saved straight away with controlIfChangeDate false.
			if (flag_modifica) {
				String data_oper = "";
				LocalDate enddtp = dtp_data_aq.getValue();
				if (enddtp != null) {
					data_oper = enddtp.toString();
				}

				// True when the loaded operation has a real invio_sian_data (see setIdSIAN).
				boolean trap = check_idSian_aq.isSelected();

				// Compares the picked date with the stored one for idRowSelected.
				boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);

				// A checked box or an unchanged date saves without a prompt.
				if (trap || dater) {
					this.controlIfChangeDate = false;

					lancio();
				} else {
					// ############## Attivo il controllo sulle date se le date sono diverse

					TextInputDialog dialogim = new TextInputDialog("");
					dialogim.setTitle("SICUREZZA");
					dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");

					dialogim.setContentText("Password (PROCEDI):");

					Optional<String> resultim = dialogim.showAndWait();
					// Typing exactly "PROCEDI" (trimmed) sets controlIfChangeDate true. If the box
					// is unchecked and its text id is above zero, insert_update then stores id 0
					// and the zero date.
					if (resultim.isPresent()) {
						if (resultim.get().trim().trim().equals("PROCEDI")) {
							this.controlIfChangeDate = true;
							lancio();
						} else {
							// A wrong word still saves, with false, so insert_update keeps the id
							// and writes today's date.
							this.controlIfChangeDate = false;
							lancio();
						}
					} else {
						// Closing the dialog also saves, with false.
						this.controlIfChangeDate = false;
						lancio();
					}
				}

				// ###################fine controllo

			} else {
				// Repeated here so a new save never inherits the flag from an earlier edit.
				this.controlIfChangeDate = false;
				lancio();
			}
		} catch (Exception ex) {

			FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
		}
	}

	// ########################### FINE SAVE OR OVERRIDE ###########################

	// ########################### RESETTA ###########################
	// Resetta Tutti I CAMPI INSERITI nel tabcarico e di esso li pulisce
	@javafx.fxml.FXML
	private void btnResettaOperazione() {

		// Clears the form and reloads the list. A JSONException is shown in an alert.
		try {
			resetta();
			refreshLista();
		} catch (JSONException ex) {

			FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
		}

	}

	// ########################### FINE RESETTA ###########################

	// ########################### DELETE ###########################
	@javafx.fxml.FXML
	private void btnEliminaOperazione() {

		try {
			// Deletes the selected operation after the word "PROCEDI" is typed. For IC and CL,
			// when MEXAL_COLLEGAMENTO is true, a second "PROCEDI" also deletes the linked document
			// through deleteDocMexal. lancioElimina then deletes the operation whatever the
			// document outcome.
			final ColumnTableOperazioniDocumenti idriga = table_operazioni.getSelectionModel().getSelectedItem();

			if (idriga != null) {

				TextInputDialog dialogim = null;
				Optional<String> resultim = null;

				dialogim = new TextInputDialog("");
				dialogim.setTitle("SICUREZZA");
				dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");

				dialogim.setContentText("Password (PROCEDI):");

				// Anything other than "PROCEDI", or closing the dialog, cancels the delete.
				resultim = dialogim.showAndWait();

				if (resultim.isPresent()) {
					if (!resultim.get().trim().equals("PROCEDI")) {
						return;
					}
				} else {
					return;
				}

				// ############## ELIMINAZIONE DOCUMENTO MEXAL
				// COLLEGATO AL MOVIMENTO ###############################
				String sigla = FXMLDocumentController.ricerca.getSiglaFromOperazione(idriga.getColumn_id() + "");

				// Only IC and CL operations have a linked document to offer for deletion.
				if (sigla.equals("CL") || sigla.equals("IC")) {
					HashMap lis = FXMLDocumentController.util.getParameters();
					String collegamento_mexal = lis.get("MEXAL_COLLEGAMENTO").toString();
					String prodotto_conf = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
					// parseBoolean gives true only for "true", ignoring case.
					if (Boolean.parseBoolean(collegamento_mexal) == true) {// COLLEGAMENTO_MEXAL' ATTIVO

						dialogim = new TextInputDialog("");
						dialogim.setTitle("SICUREZZA");
						dialogim.setHeaderText("Cancellare anche il documento di Mexal collegato ?");

						dialogim.setContentText("Password (PROCEDI):");

						// Declining this second prompt skips only the document deletion; the
						// operation is still deleted.
						resultim = dialogim.showAndWait();

						if (resultim.isPresent()) {
							if (resultim.get().trim().equals("PROCEDI")) {
								List<String> tipoSQL = new ArrayList<String>(); // dato in input al metodo makeStringJsonDB
																				// il quale
								// ritorna la stringa con tutte le query da eseguire
								List<String> strSQL = new ArrayList<String>();
								List<String[][]> arrayWHERE = new ArrayList<String[][]>();
								List<Boolean> lastID = new ArrayList<Boolean>();
								String str = "";
								String data_select = "";
								String[][] tipo_ins = null;
								String[][] valore = null;
								String strJson = "";

								strSQL = new ArrayList<String>();
								tipoSQL = new ArrayList<String>();
								lastID = new ArrayList<Boolean>();
								lastID.add(false);
								// ############## Definisco la struttura query e la
								// inserisco in struttura Json
								strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,data_oper,mx_doc_clifor FROM c_operazioni WHERE id="
										+ idriga.getColumn_id());
								tipoSQL.add("select");
								strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL,
										strSQL, null, null, lastID, null);
								data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
										FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
										"dbInteraction#@" + strJson);

								// A read error shows an alert and stops before lancioElimina, so
								// nothing is deleted.
								if (data_select.contains("#ERR:")) {// il carateter iniziale indica che e' un Errore
									FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
									return;
								}

								// "[]" means no stored header, so there is no document to delete.
								if (!data_select.equals("[]")) {
									JSONArray arrayJson = FXMLDocumentController.jsonUtil
											.strJsonToJSONArray(data_select);

									int mx_num[];
									String mx_data[];
									String mx_cod_cli[];
									String mx_sigla[];
									int mx_ser[];
									int mx_mag[];

									// One slot per returned row; with a single id there is one
									// row.
									mx_num = new int[arrayJson.length()];
									mx_data = new String[arrayJson.length()];
									mx_cod_cli = new String[arrayJson.length()];
									mx_sigla = new String[arrayJson.length()];
									mx_ser = new int[arrayJson.length()];
									mx_mag = new int[arrayJson.length()];

									for (int i = 0; i < arrayJson.length(); i++) {
										try {
											JSONObject rec = arrayJson.getJSONObject(i);
											mx_sigla[i] = rec.getString("mx_doc_sigla");
											// Dashes are removed, so year-month-day becomes eight
											// digits.
											mx_data[i] = rec.getString("data_oper").replace("-", "");
											mx_mag[i] = rec.getInt("mx_doc_magazzino");
											mx_num[i] = rec.getInt("mx_doc_num");
											mx_ser[i] = rec.getInt("mx_doc_ser");
											mx_cod_cli[i] = rec.getString("mx_doc_clifor");

										} catch (JSONException ex) {

											FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",
													ex.toString());
											return;
										}
									}

									// The reply contains "#OK:" on success.
									String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num,
											mx_data, mx_cod_cli);

									// Any reply other than "#OK:" or "DOCUMENTO NON TROVATO" gives
									// a warning but does not stop the operation's deletion.
									if (!err.contains("#OK:")
											&& !err.toUpperCase().contains("DOCUMENTO NON TROVATO"))/* Se riporta errore */ {
										FXMLDocumentController.util.alertWindow(Alert.AlertType.WARNING, "ATTENZIONE", "",
												err);
									}

								}
							}
						}
					}
				}
				// #######################FINE ELIMINAZIONE DOCUMENTO MEXAL COLLEGATO AL
				// MOVIMENTO ###########################################

				lancioElimina(idriga);

			}

		} catch (JSONException | IOException | URISyntaxException ex) {
			FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

		}

	}

	// ########################### FINE DELETE ###########################

	// ########################### MODIFICA REGISTRAZIONE
	// ###########################
	/*
	 * Utilizzato per modificare i valori della registrazione precedentemente
	 * salvata
	 */
	@javafx.fxml.FXML
	private void btnModificaOperazione() {

		// Loads the selected operation for editing: the form is reset, the id stored, the
		// invio_sian state read, and modifica run as a task. The end callback only reports errors.
		try {

			final ColumnTableOperazioniDocumenti idriga = table_operazioni.getSelectionModel().getSelectedItem();

			if (idriga != null) {

				// resetta sets idRowSelected to -1, so the id is assigned after it.
				resetta();

				// modifica and insert_update both read this field.
				idRowSelected = idriga.getColumn_id();

				// Runs before the task and fills check_idSian_aq, which the next save reads.
				setIdSIAN(idRowSelected);

				// modifica adds rows and header values through Platform.runLater, so they appear
				// once the FX thread runs the queued tasks.
				wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
				wd.addTaskEndNotification(result -> {

					if (wd.labelWord.contains("#ERR")) {// task ended with errors...
						final String h = wd.labelWord;
						wd = null;
						FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
					}

					wd = null;
				});

				// Any exception from modifica becomes "#ERR:" text for the end callback.
				wd.exec("123", inputParam -> {
					try {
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

	// ########################### FINE MODIFICA REGISTRAZIONE
	// ###########################

	// ########################### IMPORT
	// ###########################
	@javafx.fxml.FXML
	private void btnImport() throws IOException, JSONException {

		// Starts ProgressBAr on a new Stage; nothing else in this controller follows its outcome.
		Stage st = new Stage();

		final ProgressBAr pb = new ProgressBAr();

		pb.start(st);

	}

	// ########################### FINE IMPORT
	// ###########################

	// ########################### IMPORT DA DATABASE ESTERNO
	// ###########################
	@javafx.fxml.FXML
	private void btnImportDBEsterno() throws IOException, JSONException {

		// Starts ProgressImportDBEsterno on a new Stage, in the same way as btnImport.
		Stage st = new Stage();

		final ProgressImportDBEsterno pb = new ProgressImportDBEsterno();

		pb.start(st);

	}

	// ########################### FINE IMPORT DA DATABASE ESTERNO
	// ###########################

    // Builds the SQL statements for the operation, its movements, lots, labels
    // and MX documents, then sends them to the server in one request.
    private void insert_update(String data_oper, String sigla, String serie, String numero, int id_oper, String codice_esonero_deroga,String data_docgiust,String num_docgiust,String note,String mx_doc_rag_soc, String mx_doc_indirizzo, String mx_doc_localita, String mx_doc_cap, String mx_doc_provincia,String mx_doc_codfiscale,String mx_doc_piva,String mx_doc_pergiu,String mx_doc_clifor,String cod_istat,String cod_iso,String mx_doc_tipo) throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
            // Parallel lists: entry i of each describes statement i. They must stay the same
            // length, or makeStringJsonDB pairs values with the wrong statement.
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str="";
            String data_select="";
            String[][] tipo_ins = null;
            String[][] valore = null;
            // Map statement groups, numbered by iterator, to their value types and values. Every
            // queued group, even one with no values, gets an entry so the arrays stay aligned.
            HashMap<Integer, String[]> ipos = new HashMap<>();
            HashMap<Integer, String[]> alores = new HashMap<>();
            // Counts queued groups and is the next key in ipos and alores.
            int iterator = 0;

                lenghtBidimensionalArray = new ArrayList<>();
                String mx_art="";
                String mx_doc_sigla = sigla;
                String mx_doc_causale = "0";
                String mx_doc_magazzino = FXMLDocumentController.GLOBAL_MAGAZZINO;
                
                lenghtBidimensionalArray = new ArrayList<>();
                // One empty string. The same array instance is put into every slot of a statement
                // that takes no values.
                String[] resw = new String[1];
                resw[0] = "";
                    int controllocheckid=0;
                    if(Integer.parseInt(check_idSian_aq.getText())>0)controllocheckid=1;
                // Editing queues a DELETE of the old header first, so the insert below replaces it
                // within the same request.
                if (flag_modifica == true) {
                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_oper);
                    tipoSQL.add("delete");
                    lenghtBidimensionalArray.add(0);
                    lastID.add(false);
                    
                    resw[0] = "";
                    ipos.put(iterator, resw);
                    alores.put(iterator, resw);
                    iterator++;
                }
                String val2="";
                // IC, CL, BD, DL and RC give "CA", every other sigla gives "AQ". For example BF
                // gives AQ and CL gives CA. refreshLista lists only these two values.
                if(!sigla.equals("IC")&&!sigla.equals("CL")&&!sigla.equals("BD")&&!sigla.equals("DL")&&!mx_doc_sigla.equals("RC"))val2="AQ";
                else val2="CA";
                // invio_sian_id is inserted as "0". The final UPDATE below sets it when the box
                // carries an id. mx_id, id_conferimento, mx_doc_clifor_key, data_doc and
                // data_inizio_trasp come from the fields modifica filled.
                sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, val2, data_oper, "0", sigla, serie, numero, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, "", "", mx_doc_rag_soc, mx_doc_indirizzo, mx_doc_cap, cod_istat,cod_iso, mx_doc_codfiscale, mx_doc_piva, mx_doc_pergiu, "", mx_doc_tipo, "", "", "0",  FXMLDocumentController.GLOBAL_CODCOMM, codice_esonero_deroga, note, "1",data_oper,data_docgiust,num_docgiust,String.valueOf(mx_id),id_conferimento,mx_doc_clifor_key,data_doc,data_inizio_trasp);
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
                    
                // Queued right after the header insert, so LAST_INSERT_ID() is the header's id.
                lastID.add(false);
                tipoSQL.add("insert");
                // Later statements refer to @id_oper, so this must stay directly after the header
                // insert.
                strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                lastID.add(false);
                resw[0] = "";
                ipos.put(iterator, resw);
                alores.put(iterator, resw);
                iterator++;
                // Weight-only rows become c_movimenti rows linked by @id_oper.
                if (lista_kg_aq.size() > 0) {
                    for (int i = 0; i < lista_kg_aq.size(); i++) {
                        String prodotto = lista_kg_aq.get(i).getColumn_prodotto();
                        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                        // The MX code is looked up for each product.
                        String cod_prod_mx = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
                        String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_kg_aq.get(i).getColumn_prodotto());
                        if (!res.contains("#ERR")) {
                            JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                            String stato_fisico = "";
                            String volumeNominale = "";
                            String massaVolumica = "";
                            // If several records come back, the last one's values are kept.
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.getJSONObject(j);
                                stato_fisico = obj.getString("sian_cod_stato_fisico");
                                volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                                massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                                mx_art=obj.getString("mx_art");
                            }
                            if (volumeNominale.equals("") || volumeNominale.equals("null")) {
                                volumeNominale = "0.0";
                            }
                            // Only an empty value, left when no record came back, actually
                            // changes; a zero density already reads "0.0".
                            if (massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")) {
                                massaVolumica = "0.0";
                            }
                                    String tenore="";
                            if(lista_kg_aq.get(i).getColumn_tenorezucchero()!=null)tenore=lista_kg_aq.get(i).getColumn_tenorezucchero().getCodice();
                            // Only kg and g products are stored. A row whose unit is anything else
                            // is dropped without a message.
                            if (um.toLowerCase().equals("kg") || um.toLowerCase().equals("g")) {
                                // The kg quantity is passed for both the kg and the litre values
                                // of the movement.
                                sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto, "", "", "", "0.0", lista_kg_aq.get(i).getColumn_qtaKg() + "", lista_kg_aq.get(i).getColumn_qtaKg() + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0",  FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, lista_kg_aq.get(i).getColumn_gginvecchiamento(),lista_kg_aq.get(i).getColumn_percigp(),lista_kg_aq.get(i).getColumn_titoloalcoltot(),lista_kg_aq.get(i).getColumn_titoloalcolpot(),lista_kg_aq.get(i).getColumn_titoloalcoleff(),tenore,"","","","","");
                                strSQL.addAll(sqlUtil.strSQL);
                                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                                lastID.addAll(sqlUtil.lastID);
                                
                                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                                iterator++;
                            }
                        } else {
                            // The alert does not stop the save; the other rows are still sent.
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res.trim());
                        }
                    }
                }
                // Vat rows become a c_movimenti row and, for volume products, a
                // gen_vasi_vinari_mov row.
                if (lista_vasca_aq.size() > 0) {
                    for (int i = 0; i < lista_vasca_aq.size(); i++) {
                        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(lista_vasca_aq.get(i).getColumn_prodotto());
                        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                        String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_vasca_aq.get(i).getColumn_prodotto());
                        // Unlike kg and lot rows, a lookup error here returns before anything is
                        // sent and leaves labelWord unchanged.
                        if (res.contains("#ERR")) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res.toString());
                            return;
                        }
                        JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                        String stato_fisico = "";
                        String volumeNominale = "";
                        String massaVolumica = "";
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject obj = array.getJSONObject(j);
                            stato_fisico = obj.getString("sian_cod_stato_fisico");
                            volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                            massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                            mx_art=obj.getString("mx_art");
                        }
                        if (volumeNominale.equals("") || volumeNominale.equals("null")) {
                            volumeNominale = "0.0";
                        }
                        if (massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")) {
                            massaVolumica = "0.0";
                        }
                                String tenore="";
                        if(lista_vasca_aq.get(i).getColumn_tenorezucchero()!=null)tenore=lista_vasca_aq.get(i).getColumn_tenorezucchero().getCodice();
                        String data_ido = "";
                        Date ddo = lista_vasca_aq.get(i).getColumn_dataido();
                        // The certification date is stored as year-month-day, or "" when unset.
                        if (ddo != null) data_ido = new SimpleDateFormat("yyyy-MM-dd").format(ddo);
                        CodiceDescrizione rw = lista_vasca_aq.get(i).getColumn_entecert();
                        String ente = "";
                        if (rw != null) ente = rw.getDescrizione();
                        // mx_art comes from the last anagrafica record, and the certifier is
                        // stored by description, not by id.
                        sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", lista_vasca_aq.get(i).getColumn_prodotto(), lista_vasca_aq.get(i).getColumn_numprot(), ente, data_ido, "0.0", lista_vasca_aq.get(i).getColumn_qtaKg() + "", lista_vasca_aq.get(i).getColumn_qtaL() + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0",  FXMLDocumentController.GLOBAL_CODCOMM, mx_art, lista_vasca_aq.get(i).getColumn_gginvecchiamento(),lista_vasca_aq.get(i).getColumn_percigp(),lista_vasca_aq.get(i).getColumn_titoloalcoltot(),lista_vasca_aq.get(i).getColumn_titoloalcolpot(),lista_vasca_aq.get(i).getColumn_titoloalcoleff(),tenore,"","","","","");
                        strSQL.addAll(sqlUtil.strSQL);
                        tipoSQL.addAll(sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                        lastID.addAll(sqlUtil.lastID);
                        
                        ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                        iterator++;
                        // @id_mov captures this movement's id so the vat movement below can refer
                        // to it.
                        tipoSQL.add("insert");
                        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                        lenghtBidimensionalArray.add(0);
                        lastID.add(false);
                        resw[0] = "";
                        ipos.put(iterator, resw);
                        alores.put(iterator, resw);
                        iterator++;

                        // Read as (density > 0 and unit kg) or unit l. A litre product gets a vat
                        // movement whatever its density.
                        if (Double.parseDouble(massaVolumica) > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                            int flg_invio = 0;
                            if (lista_vasca_aq.get(i).getColumn_invio()) {
                                flg_invio = 1;
                            }
                            // The vat movement stores the litres and the row's vat id, under the
                            // same CA or AQ value as the header.
                            sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", lista_vasca_aq.get(i).getColumn_id() + "", "0", val2, lista_vasca_aq.get(i).getColumn_prodotto(), lista_vasca_aq.get(i).getColumn_qtaL()+"", FXMLDocumentController.GLOBAL_ICQRF,  FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+"");
                            strSQL.addAll(sqlUtil.strSQL);
                            tipoSQL.addAll(sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                            lastID.addAll(sqlUtil.lastID);
                            
                            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                            iterator++;
                        }
                    }
                }
                // Lot rows become a c_movimenti row, a c_movimenti_lotti row and a
                // c_movimenti_etic row.
                if (lista_lotto_aq.size() > 0) {
                    for (int i = 0; i < lista_lotto_aq.size(); i++) {
                        String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_lotto_aq.get(i).getColumn_prodotto());
                        if (!res.contains("#ERR")) {
                            JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                            String stato_fisico = "";
                            String volumeNominale = "";
                            String massaVolumica = "";
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.getJSONObject(j);
                                stato_fisico = obj.getString("sian_cod_stato_fisico");
                                volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                                massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                            }
                            if (volumeNominale.equals("") || volumeNominale.equals("null")) {
                                volumeNominale = "0.0";
                            }
                            if (massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")) {
                                massaVolumica = "0.0";
                            }

                            // For example 12 packages with a nominal volume of 0.75 give 9 litres.
                            // A density of 1.1 then gives 9.9 kg, and a density of 0 keeps 9.
                            double qtaL = lista_lotto_aq.get(i).getColumn_nconfez() * Double.parseDouble(volumeNominale);
                            double qtaKg = 0;
                            if (Double.parseDouble(massaVolumica) > 0) {
                                qtaKg = qtaL * Double.parseDouble(massaVolumica);
                            } else {
                                qtaKg = qtaL;
                            }
                            String tenore="";
                        if(lista_lotto_aq.get(i).getColumn_tenorezucchero()!=null)tenore=lista_lotto_aq.get(i).getColumn_tenorezucchero().getCodice();
                            String data_ido = "";
                            Date ddo = lista_lotto_aq.get(i).getColumn_dataido();
                            if (ddo != null) {
                                data_ido = new SimpleDateFormat("yyyy-MM-dd").format(ddo);
                            }
                            CodiceDescrizione rw = lista_lotto_aq.get(i).getColumn_entecert();
                            String ente = "";
                            if (rw != null) {
                                ente = rw.getDescrizione();
                            }
                            // The package count is passed as its own argument next to the derived
                            // kg and litres.
                            sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", lista_lotto_aq.get(i).getColumn_prodotto(), lista_lotto_aq.get(i).getColumn_numprot(), ente, data_ido, volumeNominale, qtaKg + "", qtaL + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", lista_lotto_aq.get(i).getColumn_nconfez()+"", FXMLDocumentController.GLOBAL_CODCOMM, lista_lotto_aq.get(i).getColumn_prodottoMexal(), lista_lotto_aq.get(i).getColumn_gginvecchiamento(),lista_lotto_aq.get(i).getColumn_percigp(),lista_lotto_aq.get(i).getColumn_titoloalcoltot(),lista_lotto_aq.get(i).getColumn_titoloalcolpot(),lista_lotto_aq.get(i).getColumn_titoloalcoleff(),tenore,"","","","","");
                            strSQL.addAll(sqlUtil.strSQL);
                            tipoSQL.addAll(sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                            lastID.addAll(sqlUtil.lastID);
                            
                            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                            iterator++;
                            tipoSQL.add("insert");
                            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                            lenghtBidimensionalArray.add(0);
                            lastID.add(false);
                            resw[0] = "";
                            ipos.put(iterator, resw);
                            alores.put(iterator, resw);
                            iterator++;
                            // Single quotes in the lot code are escaped with a backslash.
                            sqlUtil.insert_c_movimenti_lotti("@id_mov", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, lista_lotto_aq.get(i).getColumn_lotto().replace("'", "\\'") + "", lista_lotto_aq.get(i).getColumn_nconfez() + "", FXMLDocumentController.GLOBAL_ICQRF, lista_lotto_aq.get(i).getColumn_prodottoMexal(),  FXMLDocumentController.GLOBAL_CODCOMM);
                            strSQL.addAll(sqlUtil.strSQL);
                            tipoSQL.addAll(sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                            lastID.addAll(sqlUtil.lastID);
                            
                            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                            iterator++;

                                // Label range values typed in the lot table.
                                String fa_serie = lista_lotto_aq.get(i).getColumn_serie();
                                String fa_da = lista_lotto_aq.get(i).getColumn_da();
                                String fa_a = lista_lotto_aq.get(i).getColumn_a();
                                // salva never passes an empty serie, since it defaults to "0", so
                                // a label row is queued for every lot row.
                                if (!serie.equals("")) {
                                    String tot = "";
                                    if (tot.equals("")) {
                                        tot = "0";
                                    }
                                    if (fa_da.equals("")) {
                                        fa_da = "0";
                                    }
                                    if (fa_a.equals("")) {
                                        fa_a = "0";
                                    }
                                    // The count is a minus da plus one, as the strip stamps count
                                    // theirs: da 1 and a 50 give 50. A row with no a gives 0.
                                    tot = String.valueOf(fa_a.equals("0") ? 0 : Integer.parseInt(fa_a) - Integer.parseInt(fa_da) + 1);
                                    sqlUtil.insert_c_movimenti_etic(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "0", "@id_mov", lista_lotto_aq.get(i).getColumn_prodotto(), lista_lotto_aq.get(i).getColumn_lotto(), data_oper, fa_serie, tot, fa_da, fa_a, FXMLDocumentController.GLOBAL_ICQRF, "0",  FXMLDocumentController.GLOBAL_CODCOMM);
                                    strSQL.addAll(sqlUtil.strSQL);
                                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                                    lastID.addAll(sqlUtil.lastID);
                                    
                                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                                    iterator++;
                                }

                        } else {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", res.toString());
                        }
                    }
                }
                // The UPDATE is queued only when the box's text id is above zero. It targets the
                // new header through @id_oper.
                if(Integer.parseInt(check_idSian_aq.getText().trim())>0){
                tipoSQL.add("update");
                boolean er=check_idSian_aq.isSelected();
                String hj="UPDATE c_operazioni SET invio_sian_id=";
                // Checked, or unchecked with controlIfChangeDate false: the id is kept and today's
                // date written.
                if(er){
                    hj+=Integer.parseInt(check_idSian_aq.getText())+",invio_sian_data='"+ LocalDate.now().toString()+"' ";
                }else if(!er&&controlIfChangeDate==false){
                    hj+=Integer.parseInt(check_idSian_aq.getText())+",invio_sian_data='"+ LocalDate.now().toString()+"' ";
                }else if(!er&&controlIfChangeDate){
                    // Unchecked with controlIfChangeDate true: the id becomes 0 and the date the
                    // zero date.
                    hj+="0,invio_sian_data='0000-00-00' ";
                }
                hj+="WHERE id=@id_oper";
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                lastID.add(false);
                resw[0] = "";
                ipos.put(iterator, resw);
                alores.put(iterator, resw);
                iterator++;
                }
                // Each descriptor created by salva becomes a c_movimenti_mx row of this header.
                for (int i = 0; i < docsMX.size(); i++) {
                    String a[] = docsMX.get(i).trim().split("\\|");
                    String siglae = a[0];
                    // Serie and numero arrive as decimal text. For example "3.0" gives 3.
                    int seriee = (int) Math.floor(Double.parseDouble(a[1]));
                    int numeroe = (int) Math.floor(Double.parseDouble(a[2]));
                    int causale = (int) Math.floor(Double.parseDouble(a[5]));
                    int magazzinoe = (int) Math.floor(Double.parseDouble(a[6]));
                    String anno = a[3].substring(0, 4);
                    String mese = a[3].substring(5, 7);
                    String gg = a[3].substring(8, 10);
                    String datae = anno + "-" + mese + "-" + gg;
                    // Index 4 of the descriptor goes through as the movement type.
                    String tipo_mov = a[4];
                    sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", siglae, seriee + "", numeroe + "", datae, causale + "", magazzinoe + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov,  FXMLDocumentController.GLOBAL_CODCOMM);
                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;
                }
                // The maps become arrays indexed 0 to iterator-1, in the same order as the
                // statements.
                tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

                // Everything goes out in one request.
                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest( FXMLDocumentController.GLOBAL_IP,  FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                // The raw reply becomes labelWord. lancio's end callback treats any "#ERR" in it
                // as failure.
                wd.labelWord=data_select;
    }

    // Reloads the operations shown in the table by querying the server and
    // filling the table's items from the returned JSON records.
    public void refreshLista() throws JSONException {
        
        // Reloads table_operazioni with the AQ and CA operations of the current azienda, sotto_az,
        // icqrf and cod_committente from the last WBS_SHOW_LISTE_OPERAZIONI days.
        List<String>  tipoSQL    = new ArrayList<>();
        List<String>  strSQL     = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID     = new ArrayList<>();  

        String data_select = "";

        // Cleared before the request so a failed request leaves an empty list.
        lista_operazioni.clear();

        lastID.add(false);


        // The negated setting goes to getDateBeforeDate. Rows dated before the returned day are
        // not listed.
        LocalDate data_back = FXMLDocumentController.util.getDateBeforeDate(-WBS_SHOW_LISTE_OPERAZIONI);
        LocalDate currentDate = LocalDate.now();
        
                // Operations with an empty tipo_oper only, one row per header, newest date first
                // and, within a date, highest id first. cod_oper is shown as the joined
                // sian_cod_oper.
                strSQL.add("SELECT a.invio_sian_id,j.sian_cod_oper AS cod_oper,a.id,a.data_oper,a.icqrf,a.azienda,a.sotto_az,b.qta,"
                                                           + "a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num,SUM(b.litri) AS litri FROM c_operazioni AS a "
                                                           + "LEFT JOIN c_movimenti AS b ON a.id=b.id_oper "
                                                           + "LEFT JOIN gen_t_oper_sian AS j ON a.cod_oper=j.tipo_oper"
                                                           + " WHERE (a.cod_oper='AQ' OR a.cod_oper='CA') AND (a.tipo_oper='' OR a.tipo_oper IS NULL) AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                                                           + "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND "
                                                           + "a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND IFNULL(a.cod_committente,'')='" + FXMLDocumentController.GLOBAL_CODCOMM + "' "
                                                           + "AND a.data_oper>='" + data_back.toString() + "' "
                                                           + " GROUP BY a.id ORDER BY a.data_oper DESC,a.id DESC ");

                tipoSQL.add("select");lenghtBidimensionalArray.add(0);

                
                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);



              
                if (!data_select.contains("#ERR:"))
                    {
                    // Cleared again right before filling.
                    lista_operazioni.clear();
                    
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                        
                    for(int i=0;i<arrayJson.length();i++)
                        {
                        try {

                                JSONObject rec = arrayJson.getJSONObject(i);
                                String date = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));

                                // The last column gets invio_sian_id.
                                lista_operazioni.add(new ColumnTableOperazioniDocumenti(
                                                                      
                                        false,
                                        rec.getInt("id"),
                                        date,                                    
                                        rec.getString("cod_oper"),
                                        rec.getString("mx_doc_sigla"),
                                        rec.getInt("mx_doc_ser"),
                                        rec.getInt("mx_doc_num"),
                                        rec.getInt("invio_sian_id")
                                        
                                        )
                                    );

                             }
                            catch (JSONException | ParseException ex)
                                {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                                // A bad record stops the loop, leaving the rows added so far.
                                return;
                                }
                        }


                        // Re-binds the table to the refreshed list.
                        table_operazioni.setItems(lista_operazioni);
                    }
                else 
                    {
                        // Server errors are shown with their original text.
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

                    }            
                  
         }

    /**
     * Reads the parameters and loads the combo lists before resetta, which reloads the sigla and
     * esonero lists, and before refreshLista. It then wires the sigla listener and the cell
     * factories and edit handlers of all four tables. Exceptions are only logged.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        try {
            // The casts below need WBS_SHOW_LISTE_OPERAZIONI to be an Integer and the two flags
            // Booleans.
            HashMap lis = FXMLDocumentController.util.getParameters();
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            BLOCCO_15_ART_OPER = (Boolean) lis.get("BLOCCO_15_ART_OPER");
            // The "F" argument is not read by setComboboxAutoCompleteFornitori.
            setComboboxAutoCompleteFornitori("F");
            riempiComboBoxEnteCertificatore();
            // resetta fills the sigla and esonero combos and sets today's date; refreshLista then
            // fills table_operazioni.
            resetta();
            refreshLista();
            // Keeps the serie and numero fields in step with the chosen sigla.
            cmbx_sigla_aq.valueProperty().addListener(new ChangeListener<CodiceDescrizione>() {
                @Override
                public void changed(ObservableValue<? extends CodiceDescrizione> observable, CodiceDescrizione oldValue, CodiceDescrizione newValue) {
                    if (newValue != null) {
                        String codice = newValue.getCodice();
                        // For IC and CL the number field is disabled and blanked, while serie
                        // stays editable.
                        if (!codice.equals("") && codice.equals("IC")) {
                            editText_numero_aq.setDisable(true);
                            editText_numero_aq.setText("");
                            editText_serie_aq.setDisable(false);
                        } else if (!codice.equals("") && codice.equals("CL")) {
                            editText_numero_aq.setDisable(true);
                            editText_numero_aq.setText("");
                            editText_serie_aq.setDisable(false);
                        } else if (!codice.equals("") && codice.equals("MVV")) {
                            // For MVV both fields get "0" and are disabled, and salva asks for the
                            // supporting document instead.
                            editText_numero_aq.setDisable(true);
                            editText_numero_aq.setText("0");
                            editText_serie_aq.setText("0");
                            editText_serie_aq.setDisable(true);
                        } else {
                            // Any other code makes both fields editable again. The previous text
                            // is kept.
                            editText_numero_aq.setDisable(false);
                            editText_serie_aq.setDisable(false);
                        }
                    }
                }
            });
           // PropertyValueFactory looks up each name as a property or getter on
           // ColumnTableOperazioniDocumenti, so the names must match that class.
           checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
           column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
           column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
           column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
           column_sigla.setCellValueFactory(new PropertyValueFactory<>("column_sigla"));
           column_serie.setCellValueFactory(new PropertyValueFactory<>("column_serie"));
           column_numero.setCellValueFactory(new PropertyValueFactory<>("column_numero"));
           column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
           // The first column shows a CheckBoxTableCell.
           checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniDocumenti, Boolean>, TableCell<ColumnTableOperazioniDocumenti, Boolean>>() {
            	@Override
                public TableCell<ColumnTableOperazioniDocumenti, Boolean> call(TableColumn<ColumnTableOperazioniDocumenti, Boolean> column) {
                return new CheckBoxTableCell<>();
            }
        	});
            // These names must match property or getter names on ColumnTablePoolCompleta.
            column_idvasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_prodottovasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
            column_prodottodescrvasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescr"));
            column_nprotocollovasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_numprot"));
            column_entecertvasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_entecert"));
            column_datacertvasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_dataido"));
            column_codicevasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrvasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenzavasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            // The capacita column displays the row's residuo value.
            column_capacitavasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL_aq.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg_aq.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_percigp_aq.setCellValueFactory(new PropertyValueFactory<>("column_percigp"));
            column_titoloalcoltot_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoltot"));
            column_titoloalcolpot_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcolpot"));
            column_titoloalcoleff_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoleff"));
            column_tenorezucchero_aq.setCellValueFactory(new PropertyValueFactory<>("column_tenorezucchero"));
            column_gginv_vasca_aq.setCellValueFactory(new PropertyValueFactory<>("column_gginvecchiamento"));
            column_invio_aq.setCellValueFactory(new PropertyValueFactory<>("column_invio"));

            // Each factory returns a new cell on every call, because JavaFX creates many cells per
            // column.
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> ggInvecchiamentoVascaFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellIntDocumenti();
                        }
                    };

            // Cells share lista_tenorezucchero, so changes to that list show in every cell.
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> tenoreZuccheroVascaFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new ComboBoxCell(lista_tenorezucchero);
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringDocumentiFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellStringDocumenti();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringDoubleVascaFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellStringDouble();
                        }
                    };

            // Cells share lista_entecertificatore, loaded by riempiComboBoxEnteCertificatore.
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> enteCertificatoreFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new ComboBoxCell(lista_entecertificatore);
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>> dataCertificazioneFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Date>, TableCell<ColumnTablePoolCompleta, Date>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new DatePickerCell<>();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> ggInvecchiamentoLottoFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellIntDocumenti();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringDoubleLottoFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellStringDouble();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> tenoreZuccheroLottoFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new ComboBoxCell(lista_tenorezucchero);
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringDocumentiLottoFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellStringDocumenti();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> booleanFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellBoolean();
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> ggInvecchiamentoKgFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellIntDocumenti();
                        }
                    };

            // Cell for the kg table's quantity, built with a null argument.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> qtaKgFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellDoubleKg(null);
                        }
                    };

            // Gets the controller itself.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> qtaVascaFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellDoubleVascaAQ(TabCASDController.this);
                        }
                    };

            // Gets the controller itself, like the vat cell.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> qtaLottoFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellDoubleLottoAQ(TabCASDController.this);
                        }
                    };

            // The handlers below write the committed value into the row object. Since the rows
            // live in the backing lists, insert_update sees the edit.
            column_gginv_vasca_aq.setCellFactory(ggInvecchiamentoVascaFactory);
            column_gginv_vasca_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_gginvecchiamento(
                            t.getNewValue());
                }
            }
            );

            // One factory serves both quantity columns of the vat table.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> caricoFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellDoubleCarico3("");
                        }
                    };

            column_qtaKg_aq.setCellFactory(caricoFactory);
            column_qtaKg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            // caricoControlloKg may reject the value or update both quantities.
                            // Its exceptions are dropped without a message.
                            try {
                                caricoControlloKg(t);
                            } catch (Exception ex) {
                            }
                        }
                    }
            );

            // Same cell type as the kg column, but commits go through caricoControlloL.
            column_qtaL_aq.setCellFactory(caricoFactory);
            column_qtaL_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                caricoControlloL(t);
                            } catch (Exception ex) {
                            }
                        }
                    }
            );

            // Commits the invio checkbox of a vat row into column_invio.
            column_invio_aq.setCellFactory(booleanFactory);
            column_invio_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_invio(
                            t.getNewValue());
                }
            }
            );

            column_tenorezucchero_aq.setCellFactory(tenoreZuccheroVascaFactory);
            column_tenorezucchero_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_tenorezucchero(
                            t.getNewValue());
                }
            }
            );

            // Vat rows share the string-double cell for igp and the three alcohol fields, stored
            // as text.
            column_percigp_aq.setCellFactory(stringDoubleVascaFactory);
            column_percigp_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_percigp(
                            t.getNewValue());
                }
            }
            );

            column_titoloalcoltot_aq.setCellFactory(stringDoubleVascaFactory);
            column_titoloalcoltot_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcoltot(
                            t.getNewValue());
                }
            }
            );

            column_titoloalcolpot_aq.setCellFactory(stringDoubleVascaFactory);
            column_titoloalcolpot_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcolpot(
                            t.getNewValue());
                }
            }
            );

            column_titoloalcoleff_aq.setCellFactory(stringDoubleVascaFactory);
            column_titoloalcoleff_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcoleff(
                            t.getNewValue());
                }
            }
            );

            column_nprotocollovasca_aq.setCellFactory(stringDocumentiFactory);
            column_nprotocollovasca_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_numprot(
                            t.getNewValue());
                }
            }
            );

            // Certifier cells for vat rows.
            column_entecertvasca_aq.setCellFactory(enteCertificatoreFactory);
            column_entecertvasca_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_entecert(
                            t.getNewValue());
                }
            }
            );

            column_datacertvasca_aq.setCellFactory(dataCertificazioneFactory);
            column_datacertvasca_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_dataido(
                            t.getNewValue());
                }
            }
            );

            // Lot table columns use the same ColumnTablePoolCompleta property names as the vat
            // table.
            column_prodottolotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
            column_prodottodescrlotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescr"));
            column_prodottomxlotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodottoMexal"));
            column_nprotocollolotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_numprot"));
            column_entecertlotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_entecert"));
            column_datacertlotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_dataido"));
            column_codicelotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_lotto"));
            column_percigplotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_percigp"));
            column_titoloalcoltotlotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoltot"));
            column_titoloalcolpotlotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcolpot"));
            column_titoloalcolefflotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoleff"));
            column_tenorezuccherolotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_tenorezucchero"));
            column_qtalotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_nconfez"));
            column_gginv_lotto_aq.setCellValueFactory(new PropertyValueFactory<>("column_gginvecchiamento"));
            // The label range columns read column_a, column_da and column_serie, which
            // insert_update turns into the c_movimenti_etic row.
            column_faanumero.setCellValueFactory(new PropertyValueFactory<>("column_a"));
            column_fadanumero.setCellValueFactory(new PropertyValueFactory<>("column_da"));
            column_faserie.setCellValueFactory(new PropertyValueFactory<>("column_serie"));
            // The label serie is edited as plain text.
            column_faserie.setCellFactory(stringDocumentiLottoFactory);
            column_faserie.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_serie(
                            t.getNewValue());
                }
            }
            );

            column_faanumero.setCellFactory(stringDoubleLottoFactory);
            column_faanumero.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_a(
                            t.getNewValue());
                }
            }
            );

            column_fadanumero.setCellFactory(stringDoubleLottoFactory);
            column_fadanumero.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_da(
                            t.getNewValue());
                }
            }
            );

            column_gginv_lotto_aq.setCellFactory(ggInvecchiamentoLottoFactory);
            column_gginv_lotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_gginvecchiamento(
                            t.getNewValue());
                }
            }
            );

            // The package count is committed as-is; the litres and kg are derived only in
            // insert_update.
            column_qtalotto_aq.setCellFactory(qtaLottoFactory);
            column_qtalotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_nconfez(
                            t.getNewValue());
                }
            }
            );

            column_percigplotto_aq.setCellFactory(stringDoubleLottoFactory);
            column_percigplotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_percigp(
                            t.getNewValue());
                }
            }
            );

            column_titoloalcoltotlotto_aq.setCellFactory(stringDoubleLottoFactory);
            column_titoloalcoltotlotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcoltot(
                            t.getNewValue());
                }
            }
            );

            column_titoloalcolpotlotto_aq.setCellFactory(stringDoubleLottoFactory);
            column_titoloalcolpotlotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcolpot(
                            t.getNewValue());
                }
            }
            );

            column_titoloalcolefflotto_aq.setCellFactory(stringDoubleLottoFactory);
            column_titoloalcolefflotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcoleff(
                            t.getNewValue());
                }
            }
            );

            column_tenorezuccherolotto_aq.setCellFactory(tenoreZuccheroLottoFactory);
            column_tenorezuccherolotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_tenorezucchero(
                            t.getNewValue());
                }
            }
            );

            column_nprotocollolotto_aq.setCellFactory(stringDocumentiLottoFactory);
            column_nprotocollolotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_numprot(
                            t.getNewValue());
                }
            }
            );

            // Lot rows share the certifier list with vat rows.
            column_entecertlotto_aq.setCellFactory(enteCertificatoreFactory);
            column_entecertlotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_entecert(
                            t.getNewValue());
                }
            }
            );

            column_datacertlotto_aq.setCellFactory(dataCertificazioneFactory);
            column_datacertlotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_dataido(
                            t.getNewValue());
                }
            }
            );

            column_codicelotto_aq.setCellFactory(stringDocumentiFactory);
            column_codicelotto_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_lotto(
                            t.getNewValue());
                }
            }
            );

            // Kg table columns bound to the same property names.
            column_id_kg_aq.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_prodotto_kg_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
            column_prodottodescr_kg_aq.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescr"));
            column_qta_kg_aq.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_percigpkg_aq.setCellValueFactory(new PropertyValueFactory<>("column_percigp"));
            column_titoloalcoltotkg_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoltot"));
            column_titoloalcolpotkg_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcolpot"));
            column_titoloalcoleffkg_aq.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoleff"));
            column_tenorezuccherokg_aq.setCellValueFactory(new PropertyValueFactory<>("column_tenorezucchero"));
            column_gginv_kg_aq.setCellValueFactory(new PropertyValueFactory<>("column_gginvecchiamento"));

            column_gginv_kg_aq.setCellFactory(ggInvecchiamentoKgFactory);
            column_gginv_kg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_gginvecchiamento(
                            t.getNewValue());
                }
            }
            );

            // The committed kg go straight into the row.
            column_qta_kg_aq.setCellFactory(qtaKgFactory);
            column_qta_kg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_qtaKg(
                            t.getNewValue());
                }
            }
            );

            // The kg table reuses the vat table's tenore factory, with the same list.
            column_tenorezuccherokg_aq.setCellFactory(tenoreZuccheroVascaFactory);
            column_tenorezuccherokg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_tenorezucchero(
                            t.getNewValue());
                }
            }
            );

            column_percigpkg_aq.setCellFactory(stringDoubleVascaFactory);
            column_percigpkg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_percigp(
                            t.getNewValue());
                }
            }
            );

            column_titoloalcoltotkg_aq.setCellFactory(stringDoubleVascaFactory);
            column_titoloalcoltotkg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcoltot(
                            t.getNewValue());
                }
            }
            );

            column_titoloalcolpotkg_aq.setCellFactory(stringDoubleVascaFactory);
            column_titoloalcolpotkg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcolpot(
                            t.getNewValue());
                }
            }
            );

            column_titoloalcoleffkg_aq.setCellFactory(stringDoubleVascaFactory);
            column_titoloalcoleffkg_aq.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_titoloalcoleff(
                            t.getNewValue());
                }
            }
            );



            // Without GESTIONE_VASCHE the giacenza and capacita columns are hidden.
            if (!GESTIONE_VASCHE) {
                column_giacenzavasca_aq.setVisible(false);
                column_capacitavasca_aq.setVisible(false);
            }

        } catch (JSONException | IOException | URISyntaxException ex) {
            // Errors during setup are only logged, so later setup steps may have been skipped.
            Logger.getLogger(TabCASDController.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Commit handler of the litres column of the vat table. It checks the residuo for new
     * operations under GESTIONE_VASCHE, then writes the edited value and recalculates the other
     * quantity from the product density.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
    	    		
		ColumnTablePoolCompleta d = t.getRowValue();
		d.getColumn_giacenza();
		// The header text decides the edited unit: any header containing "kg", in any case, is
		// treated as the kg column.
		String nomeColonna = t.getTableColumn().getText();
		double residuo =  d.getColumn_residuo();
		String prodotto = d.getColumn_prodotto();
		String sian="",categoria="",um="",error="";
		double massa = 0d;
		// An empty product code leaves the unit "" and the density 0, so kg and litres stay equal.
		if(!prodotto.equals("")) {
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			massa = 0;
			// If several records come back, the last density is kept.
			if(!sian.contains("#ERR")) {
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				for(int i=0;i<ar.length();i++) {
					JSONObject obj = ar.getJSONObject(i);
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		double qtaKg = 0d;
		double qtaL = 0d;
    	// For a kg product with density between 0 and 99, litres = kg / density. For example 120 /
    	// 1.2 gives 100.0.
    	if(nomeColonna.toLowerCase().contains("kg")) {
    		qtaKg = t.getNewValue();
    		//aggiorno la colonna litri
    		if(um.toLowerCase().equals("kg") && massa > 0) {
    			// A density of 99 or more leaves the two values equal.
    			if(massa < 99) {
    				qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
    			} else qtaL = qtaKg;
    			
    		} else qtaL = qtaKg;
    	} else {
    		qtaL = t.getNewValue();
    		//aggiorno la colonna kg
    		if(um.toLowerCase().equals("kg") && massa > 0) {
    			if(massa < 99) {
    				qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
    			} else qtaKg = qtaL;
    		} else qtaKg = qtaL;
    	}
    	
    	// The residuo check applies only to new operations with GESTIONE_VASCHE, and only to kg
    	// products with density or to litre products.
    	if(!flag_modifica) {
    		if(GESTIONE_VASCHE) {
    			if((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
    				// The limit is residuo × 100. For example residuo 2.5 gives 250, and 300
    				// litres are then rejected with a toast while the row keeps its old values.
    				double fr = FXMLDocumentController.util.MyMathRound(residuo *100, 3);
    				if(qtaL <= fr) {
	    		    	t.getTableView().getItems().get(
	    		    			t.getTablePosition().getRow())
	    		    			.setColumn_qtaL(t.getNewValue());
    				} else {
        				//errore: quantità troppo grande
    					error = "La Qta inserita non può essere superiore al Residuo.";
            			// Returns before any value is written, so a rejected edit changes nothing.
            			FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
            			return;
    				}
    			} else {
    				t.getTableView().getItems().get(
    		    			t.getTablePosition().getRow())
    		    			.setColumn_qtaL(t.getNewValue());
    			}
    		} else {
    	    	t.getTableView().getItems().get(
		    			t.getTablePosition().getRow())
		    			.setColumn_qtaL(t.getNewValue());
    		}
    	} else {
        	t.getTableView().getItems().get(
	    			t.getTablePosition().getRow())
	    			.setColumn_qtaL(t.getNewValue());
    	}
		//salvo nell'oggetto il valore
    	if(nomeColonna.toLowerCase().contains("kg")) {
    		//aggiorno i litri
    		d.setColumn_qtaL(qtaL);
    	} else {
    		//aggiorno i kg
    		if(KG_ROUNDUP) {
    			// Only the kg derived from litres is rounded up, and only when the field
    			// KG_ROUNDUP is true.
    			qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
    		}
    		// For example 100 litres with density 1.25 give 125.0 kg stored on the row.
    		d.setColumn_qtaKg(qtaKg);
    	}
    	
		
    }

    /**
     * Commit handler of the kg column of the vat table. It does the same check and conversion as
     * caricoControlloL, but writes the edited value into column_qtaKg.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
		ColumnTablePoolCompleta d = t.getRowValue();
		d.getColumn_giacenza();
		// With this column's header containing "kg", the kg branch below runs, setting kg and
		// deriving litres.
		String nomeColonna = t.getTableColumn().getText();
		double residuo =  d.getColumn_residuo();
		String prodotto = d.getColumn_prodotto();
		String sian="",categoria="",um="",error="";
		double massa = 0d;
		if(!prodotto.equals("")) {
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			massa = 0;
			if(!sian.contains("#ERR")) {
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				for(int i=0;i<ar.length();i++) {
					JSONObject obj = ar.getJSONObject(i);
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		double qtaKg = 0d;
		double qtaL = 0d;
    	// For example 120 kg with density 1.2 give 100.0 litres.
    	if(nomeColonna.toLowerCase().contains("kg")) {
    		qtaKg = t.getNewValue();
    		//aggiorno la colonna litri
    		if(um.toLowerCase().equals("kg") && massa > 0) {
    			// Only densities between 0 and 99 divide. Otherwise litres equal kg.
    			if(massa < 99) {
    				qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
    			} else qtaL = qtaKg;
    			
    		} else qtaL = qtaKg;
    	} else {
    		qtaL = t.getNewValue();
    		//aggiorno la colonna kg
    		if(um.toLowerCase().equals("kg") && massa > 0) {
    			// Reached only when the header lacks "kg": kg = litres × density.
    			if(massa < 99) {
    				qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
    			} else qtaKg = qtaL;
    		} else qtaKg = qtaL;
    	}
    	
    	// Same residuo rule as in caricoControlloL, checked against the derived litres.
    	if(!flag_modifica) {
    		if(GESTIONE_VASCHE) {
    			if((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
    				// For example residuo 1.0 gives a limit of 100. 120 kg at density 1.2 is 100
    				// litres and passes.
    				double fr = FXMLDocumentController.util.MyMathRound(residuo *100, 3);
    				if(qtaL <= fr) {
	    		    	t.getTableView().getItems().get(
	    		    			t.getTablePosition().getRow())
	    		    			.setColumn_qtaKg(t.getNewValue());
    				} else {
        				//errore: quantità troppo grande
    					error = "La Qta inserita non può essere superiore al Residuo.";
            			FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
            			return;
    				}
    			} else {
    				t.getTableView().getItems().get(
    		    			t.getTablePosition().getRow())
    		    			.setColumn_qtaKg(t.getNewValue());
    			}
    		} else {
    	    	t.getTableView().getItems().get(
		    			t.getTablePosition().getRow())
		    			.setColumn_qtaKg(t.getNewValue());
    		}
    	} else {
        	t.getTableView().getItems().get(
	    			t.getTablePosition().getRow())
	    			.setColumn_qtaKg(t.getNewValue());
    	}
		//salvo nell'oggetto il valore
    	if(nomeColonna.toLowerCase().contains("kg")) {
    		//aggiorno i litri
    		d.setColumn_qtaL(qtaL);
    	} else {
    		//aggiorno i kg
    		if(KG_ROUNDUP) {
    			// Only kg derived from litres is rounded up when KG_ROUNDUP is true.
    			qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
    		}
    		// Stores the derived or rounded kg on the row.
    		d.setColumn_qtaKg(qtaKg);
    	}
    	
		
    }

    @FXML
    private void btnCercaclienteForn(ActionEvent event) throws IOException {
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/vin/view/SearchCliente.fxml"));
		Stage stage = new Stage();
		stage.setMaximized(false);
		stage.setTitle("FORNITORI");
	    Scene scene = new Scene(loader.<javafx.scene.layout.Pane>load());
	    SearchClientiController controller = loader.<SearchClientiController>getController();
	    // Passes true together with the current azienda, sotto_az and type "F".
	    controller.setFillIndirizzo(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "F");
	    stage.setScene(scene);
	    stage.initModality(Modality.APPLICATION_MODAL);
	    stage.setResizable(false);
	    stage.showAndWait();
		
	    String codice ="",descrizione="";
	    codice = controller.getCodice(); //riprendo il codice scelto, se != "" allora lo salvo
	    descrizione = controller.getDescrizione(); 
	    // An empty code, when the search was closed, keeps the previous client.
	    if(!codice.equals("")) {
	    	editText_codcli_casd.setText(codice);
	    	txt_descrcli.setText(descrizione);
	    }
		
    }

    /**
     * Encodes the dialog outcome as "PREFIX@text". HELP gives DEBUG, OK gives OK with the selected
     * item. OK with nothing selected, CANCEL, a closed dialog or any other button returns null.
     */
    private static String choiceInputResult(ChoiceDialog choice, ButtonType buttonType) {
        // A null buttonType gives null data, which falls through to the final null.
        ButtonBar.ButtonData buttonData = buttonType == null ? null : buttonType.getButtonData();
        if (buttonData == ButtonBar.ButtonData.HELP) {
            // HELP with nothing selected gives "DEBUG@null", since a null String concatenates as
            // "null".
            return "DEBUG@" + (String)choice.getSelectedItem();
        } else if (buttonData == ButtonBar.ButtonData.OK_DONE) {
            // OK with no selection returns null, so showAndWait gives an empty Optional and
            // choiceInputDialog returns "".
            return choice.getSelectedItem() == null ? null : "OK@" + choice.getSelectedItem();
        } else if (buttonData == ButtonBar.ButtonData.CANCEL_CLOSE) {
            return null;
        }

        return null;
    }
}
