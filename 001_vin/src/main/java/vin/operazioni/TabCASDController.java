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

public class TabCASDController implements Initializable {

    @FXML
    public ComboBox cmbx_sigla_aq;

    @FXML
    public TextField editText_serie_aq;

    @FXML
    public TextField editText_numero_aq;

    @FXML
    public DatePicker dtp_data_aq;

    @FXML
    public Label label_Sian_aq;

    @FXML
    public CheckBox check_idSian_aq;

    @FXML
    public ComboBox cmbx_esoneroderoga_aq;

    @FXML
    public TextField editText_numerodocgiust_casd;

    @FXML
    public DatePicker dtp_docgiustificativo_casd;

    @FXML
    public TextArea note_casd;
    /**
     * Key built once at construction by concatenating the global company, sub-company, ICQRF,
     * commercial code and warehouse values in that fixed order; it does not update if those
     * globals change later.
     */
    String chiave=FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;
    
    List<String> docsMX=null;
    int iteratoreMX=0;
    String num_prot_vecchio="";
    int id_sian_deri =0;
    String  cod_oper_de="";


    SQLutil sqlUtil = new SQLutil();

 
    /**
     * Starts at the largest int, so any real id compared against it will be smaller.
     */
    int mx_id = Integer.MAX_VALUE;


    /**
     * -1 means no table row is selected.
     */
    public int idRowSelected = -1;
    
    public ObservableList<CodiceDescrizione> lista_cmbx_esoneroderoga_aq = FXCollections.observableArrayList();
    
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_aq = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_aq = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_cmbx_sigla_aq = FXCollections.observableArrayList();
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_aq = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_entecertificatore = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_cmbx_fornitori = FXCollections.observableArrayList();
    
    public ObservableList<ColumnTablePoolCompleta> lista_kg_aq = FXCollections.observableArrayList();
    public HashMap<String,List> mapMexalCliFor = new HashMap();
    public boolean flag_modifica = false;
    
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
   
    public ObservableList<ColumnTableOperazioniDocumenti> lista_operazioni = FXCollections.observableArrayList();
    
    boolean controlIfChangeDate =false;

    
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
    @FXML
    TableColumn<ColumnTableOperazioniDocumenti, Integer> column_progressivo;

    
    @FXML
    public  TableView<ColumnTablePoolCompleta> table_vasca_aq;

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
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca_aq;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg_aq;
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
    @FXML
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio_aq;

 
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

    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_fadanumero;

    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_faanumero;

    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_faserie;
    
     @FXML
    private TextField editText_codcli_casd;

    @FXML
    private Label txt_descrcli;
    
 
    String id_conferimento="";
    String mx_doc_clifor_key="";
    
    String data_doc="";
    String data_inizio_trasp="";
    WorkIndicatorDialog wd = null;
    Integer WBS_SHOW_LISTE_OPERAZIONI=0;
    boolean BLOCCO_15_ART_OPER =false;
    
    
    /**
     * Total number of product rows across the kg, tank and lot tables, e.g. 2 + 3 + 0 = 5; zero
     * means no product is listed in any of them.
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
     * Reloads the certification-body list for the current company; it is not bound to any control
     * here, so callers attach it to their own column or combo box.
     */
    private void riempiComboBoxEnteCertificatore() throws JSONException {


            lista_entecertificatore.clear();
            // The leading null lets the certification body be left blank.
            lista_entecertificatore.add(null);
       
        
        List <String> tipoSQL = new ArrayList();
        List <String> strSQL = new ArrayList();
        List <Boolean> lastID = new ArrayList();
        lastID.add(false);
        tipoSQL.add("select");
        // Filters by the current company and sub-company from global state; both values are
        // concatenated straight into the SQL text.
        strSQL.add("SELECT id,descrizione FROM ente_certificatore "
                  + "WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' "
                  + "AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ");
        String str=FXMLDocumentController.util.makeStringJsonDB("OFF",               tipoSQL,
                                                                strSQL,               null,
                                                                null,                 lastID,
                                                                null);
        String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest( FXMLDocumentController.GLOBAL_IP,
                                                   FXMLDocumentController.GLOBAL_PORT,
                                                   "dbInteraction#@" +str);

        // Server failures come back as a string containing "#ERR:" rather than as an exception, so
        // the response is checked before parsing.
        if(!data_select.contains("#ERR:")){
            JSONObject rec;
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++){
                    try {
                        rec=arrayJson.getJSONObject(i);
                        // The numeric id is converted to a string because CodiceDescrizione holds
                        // the code as text.
                        lista_entecertificatore.add(new CodiceDescrizione(rec.getInt("id")+"",
                                                                          rec.getString("descrizione")));
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow( Alert.AlertType.ERROR,
                                                                         "ERRORE","",
                                                                         ex.toString());
                        // Stops on the first malformed record, keeping the entries already added;
                        // later records are not loaded.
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
     * Reloads the supplier combo list and the code-to-details map from searchCliForDB with empty
     * filters; the parameter st is not used.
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
            
                lista_cmbx_fornitori.clear();
                // A leading null entry gives the combo box an empty choice, so no supplier is
                // selected by default.
                lista_cmbx_fornitori.add(null);
             
                // The map is rebuilt from scratch together with the combo list so both stay in
                // step for the same query result.
                mapMexalCliFor.clear();
               List list = new ArrayList();
                String ar= FXMLDocumentController.util.searchCliForDB("","");
               if(!ar.contains("#ERR:")){
                 JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(ar);
                 for(int k=0;k<arrayJson.length();k++){
                       // A fresh list per record is required, since reusing one instance would
                       // make every map entry point at the same, last-filled list.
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
                       // The source flags a natural person with "S"; this field stores the
                       // opposite, so "S" here means a legal entity and "N" a natural person. Any
                       // value other than "S", including "N", is treated as a legal entity.
                       if(rec.getString("pers_fisica").equals("S")){
                        pers_giuridica = "N";
                      }else{
                          pers_giuridica = "S";
                      }
                       paese_iso=rec.getString("paese_iso");
                       // The JSON key is spelled "cod_istat_prov_comume" and must match the server
                       // payload exactly; getString throws JSONException if the key is absent.
                       cod_istat_prov_comune = rec.getString("cod_istat_prov_comume");        
                       cod_pag = rec.getInt("cod_pag");
                       web = rec.getString("web");
                       email  = rec.getString("email");
                       fax = rec.getString("fax");
                       telefono = rec.getString("telefono");

                        // The order of entries in this list is positional: readers of
                        // mapMexalCliFor fetch fields by index, so inserting or reordering items
                        // shifts every later field. Index 10 holds an Integer, all others Strings.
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
                          
                        // Keyed by supplier code; a duplicate code in the result overwrites the
                        // earlier entry in the map while both still get added to the combo list.
                        mapMexalCliFor.put(codice,list);
                        
                      lista_cmbx_fornitori.add(new CodiceDescrizione(codice,
                                                                       descrizione));
                }
               }else{
                  FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ar);
               }
                
              } catch (JSONException ex) {
                // Any JSON error aborts the whole loop, leaving the list and map only partly
                // filled with the records read so far.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
            }
    }
 
    // shows a choice dialog and returns the selected item, or an empty string if it was dismissed
    public  String choiceInputDialog(String title,String headerText,String contentText,List choices) {
            // The dialog starts with no preselected item (null default), so dismissing it or
            // confirming without picking yields nothing selected.
            ChoiceDialog<String> choice = new ChoiceDialog<String>(null, choices);
            // The result converter is delegated to a helper; showAndWait below wraps whatever it
            // returns, so an empty Optional only occurs when it returns null.
            choice.setResultConverter((ButtonType buttonType) -> {
                   return _lambda$choiceInputDialog$0(choice, buttonType);

            });
            choice.setTitle(title);
            choice.setHeaderText(headerText);
            choice.setContentText(contentText);
            Optional<String> result = choice.showAndWait();

            if (result.isPresent()) {
                 // Returns the item selected in the dialog rather than the converted result, so
                 // the string handed back always matches the list entry even if the converter maps
                 // buttons differently.
                 return choice.getSelectedItem();
            }
            // An empty string, never null, signals a dismissed dialog; callers must test for ""
            // rather than null.
            return "";
        }
    
    /**
     * Loads the SIAN obligation/exemption causal codes into the exemption combo box, with a
     * leading blank choice.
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
        // The empty choice is added before the request, so even on a server error the list holds a
        // single null entry.
        lista_cmbx_esoneroderoga_aq.add(null);
        if(!data_select.contains("#ERR:")){
            JSONObject rec;
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++){
                    try {
                        rec=arrayJson.getJSONObject(i);

                    // Keys are read in lower case although the query selects upper-case column
                    // names; this relies on the server returning lower-case keys.
                    lista_cmbx_esoneroderoga_aq.add(new CodiceDescrizione(rec.getString("codice"),
                                              rec.getString("descrizione")));
                    } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow( Alert.AlertType.ERROR,
                                                                         "ERRORE","",
                                                                         ex.toString());
                                // Returns before binding, so a single bad record leaves the combo
                                // box without the refreshed list.
                                return;
                    }
                }
                // Items are bound to the combo only after all records parse; on a JSON error or
                // server error the combo keeps its previous item list.
                this.cmbx_esoneroderoga_aq.setItems(lista_cmbx_esoneroderoga_aq);
        }else{
             FXMLDocumentController.util.alertWindow(  Alert.AlertType.ERROR,
                                              "ERRORE","",
                                              data_select);
        }
}
    
    /**
     * Fixed list of document sigla codes; the order here is the display order in the combo, and
     * nothing is loaded from the server.
     */
    public void setListaComboboxSiglaAQ() throws JSONException {
            lista_cmbx_sigla_aq.clear();
            
            // IC and CL share the same description, so in the combo the code is the only way to
            // tell them apart.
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
}
