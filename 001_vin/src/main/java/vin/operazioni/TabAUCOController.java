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

public class TabAUCOController implements Initializable {

    @FXML public ComboBox cmbx_sigla_au, cmbx_esoneroderoga_au;
    @FXML public TextField editText_serie_au, editText_numero_au;
    @FXML public DatePicker dtp_data_au;
    @FXML public Label label_Sian_au;
    @FXML public CheckBox check_idSian_au;
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;
    @FXML public TextArea note_auco;
    List<String> docsMX=null;
    int iteratoreMX=0;
    String num_prot_aucchio = "";
    int id_sian_deri = 0;
    String cod_oper_de = "";
    SQLutil sqlUtil=new SQLutil();
    int mx_id=Integer.MAX_VALUE;
    public int idRowSelected=-1;
    public ObservableList<CodiceDescrizione> lista_cmbx_esoneroderoga_au = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_au = FXCollections.observableArrayList();          
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_au = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_cmbx_sigla_au = FXCollections.observableArrayList();
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_au = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_entecertificatore = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_cmbx_fornitori = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_au = FXCollections.observableArrayList();
    WorkIndicatorDialog wd=null;
    public HashMap<String, List> mapMexalCliFor = new HashMap<>();
    public boolean flag_modifica=false;
    boolean GESTIONE_VASCHE=false, KG_ROUNDUP=false;
    
    public ObservableList<ColumnTableOperazioniDocumenti> lista_operazioni = FXCollections.observableArrayList();
    
    boolean controlIfChangeDate=false;
    

    @FXML public TableView<ColumnTableOperazioniDocumenti> table_operazioni;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Boolean> checked;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Integer> column_id;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, String> column_data;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, String> column_operazione;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, String> column_sigla;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Integer> column_serie;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Integer> column_numero;
    @FXML TableColumn<ColumnTableOperazioniDocumenti, Integer> column_progressivo;
    
    @FXML public TableView<ColumnTablePoolCompleta> table_vasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_codicevasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_prodottovasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, String> column_gginv_vasca_au;
    @FXML TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca_au;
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
    
    @FXML public TableView<ColumnTablePoolCompleta> table_lotto_au;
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
    @FXML private StackPane stack;
    @FXML private StackPane stackmaster;
    @FXML private VBox box_vasca_au;
    @FXML private VBox box_lotto_au;
    
    Integer WBS_SHOW_LISTE_OPERAZIONI=0;
    
    private void riempiComboBoxEnteCertificatore() throws JSONException {
        lista_entecertificatore.clear();
        lista_entecertificatore.add(null);
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> campi = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        lastID.add(Boolean.FALSE);
        tipoSQL.add("select");
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
       if (!data_select.contains("#ERR:")) { 
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                     try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            lista_entecertificatore.add(new CodiceDescrizione(rec.getInt("id")+"", rec.getString("descrizione")));
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                }
            }else{
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }  
    }
    
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        List<String> indices = new ArrayList<>();
        List<String> indices1 = new ArrayList<>();
        List<String> indices2 = new ArrayList<>();
        List<String> indices3 = new ArrayList<>();
        HashMap lis = FXMLDocumentController.util.getParameters();
        String mx_api_url = lis.get("MEXAL_COLLEGAMENTO").toString();
        String refly_collegamento = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String mx_api_url_mag = lis.get("MEXAL_PRODUZIONE").toString();
        Boolean flag_pool_mx=Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        
        String mx_doc_rag_soc="";
        String mx_doc_indirizzo="";
        String mx_doc_localita="";
        String mx_doc_cap="";
        String mx_doc_provincia=""; 
        String mx_doc_piva=""; 
        String mx_doc_codfiscale=""; 
        String mx_doc_persgiu="";
        
        
        String[] campi_vuoti = new String[20];
        int count = 0;
        int[] mx_doc_num_dbp = null;
        String data_oper="";
        LocalDate enddtp=(LocalDate) dtp_data_au.getValue();
        if (enddtp != null) {
            data_oper=enddtp.toString();
        }
        String codicli="", mx_doc_clifor="";
        String nota=note_auco.getText().trim();
        String data_docgiust="";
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
        
       
        String magazzino=FXMLDocumentController.GLOBAL_MAGAZZINO;
        if(magazzino.contains("#ERR")){
            campi_vuoti[count]=magazzino;
            count++;
        }
        
        
        if(campi_vuoti[0]!=null){
        StringBuilder builder = new StringBuilder();
        for (String s : campi_vuoti) {
            if (s != null) {
                builder.append(s + "\r\n");
            }
        }
        wd.labelWord = "#ERR:" + builder.toString();
        }else{

            String ret="";
            String resulT="";
            docsMX=new ArrayList<>();
            insert_update(data_oper, sigla, serie, numero, idRowSelected,codice_esoneroderoga,data_docgiust,"",nota,mx_doc_rag_soc,mx_doc_indirizzo,mx_doc_localita,mx_doc_cap,mx_doc_provincia,mx_doc_codfiscale,mx_doc_piva,mx_doc_persgiu,codicli);
        }
        
    }
    
    
    @FXML private void btnAggiungiKgAU() throws IOException,JSONException{
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
        Stage stage=new Stage();
		stage.setMaximized(false);
		stage.setTitle("Prodotto");
		stage.setScene(new Scene((Pane) loader.load()));
	
        SearchProdottoController_2 controller= loader.getController();
        // only products measured in Kg with no density set
        controller.setSearch("", " AND ( ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_um='Kg' ) AND (  ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_massa_volumica=0 )", "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codiceProdotto=controller.getCodice();
        String descrProdotto=controller.getDesString();
        String lotto="";
        if(!codiceProdotto.equals("")){
            lista_kg_au.add(new ColumnTablePoolCompleta(0, codiceProdotto, descrProdotto,"","",0.0,0.0, "","","", "",null,0.0,0.0,false,"","",null,null,"","","",0.0,"","","","","","","","","",0.0));
        }
        table_kg_au.setItems(lista_kg_au);
    }
    
    @FXML private void btnEliminaKgAU(){
        int idriga=table_kg_au.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_kg_au.remove(idriga);
            table_kg_au.setItems(lista_kg_au);
        }
    }
   
    
}
