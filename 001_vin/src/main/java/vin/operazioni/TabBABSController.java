package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_MAGAZZINO;
import static vin.controller.FXMLDocumentController.util;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.jsonUtil;

/**
 * FXML Controller class
 */
public class TabBABSController implements Initializable {
    @FXML
    public Label label_Sian;
    
    @FXML private AnchorPane anchormaster;
    @FXML
    public CheckBox check_idSian;
    /**
     * Composed once, when the controller is created, from the global values at that moment. A
     * later change to the globals does not update it.
     */
    String chiave = GLOBAL_AZIENDA+GLOBAL_SOTTOAZZ+GLOBAL_ICQRF+GLOBAL_CODCOMM+GLOBAL_MAGAZZINO;
    
    
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;
    
    
     //TABELLA DESTRA 1
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_prodotto1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_prodottodescr1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Integer> column_idvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_codicevasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_descrvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_giacenzavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_capacitavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_titoloalcoltot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_titoloalcolpot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_numprot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,CodiceDescrizione> column_entecert1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Date> column_dataido1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_titoloalcoleff1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_altrevarieta1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,CodiceDescrizione> column_tenorezucchero1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtaL1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtaKg1;
   
    
    
    //TABELLA DESTRA 2
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Boolean> column_invio2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_prodotto2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_prodottodescr2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Integer> column_idvasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_codicevasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_descrvasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_giacenzavasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_capacitavasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_capacita2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_titoloalcoltot2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_titoloalcoleff2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_altrevarieta2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtaL2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtaKg2;
    
    
    
    //TABELLA DESTRA 3  IN USCITA
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescrizione3;
    @FXML
    public TextField editText_titolo_alcol_tot3;
    @FXML
    public TextField editText_titolo_alcol_eff3;
    
    @FXML
    public TextField editText_percigp3;
    
    @FXML
    public TextField editText_altrevarieta3;
    @FXML
    private DatePicker dtp_datadocgiust;
    @FXML
    private TextField editText_numdocgiust;
    
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Integer> column_idvasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Boolean> column_invio3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_codicevasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_descrizionevasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_giacenzavasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_residuovasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtavascaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtavascaKg3;
    
    
    
    
    
    //INIZIO TABELLA MAIN PRINCIPALE!!
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,Boolean> checked;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,Integer> column_id;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,Integer> column_progressivo;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,String> column_data;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,String> column_operazione;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,String> column_codicetipovino;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,Double> column_qta;

    
    
        public boolean flag_modifica=false;
        boolean GESTIONE_VASCHE = false;
        boolean KG_ROUNDUP = false;
        public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
        ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
        ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
        ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
        ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
        ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
        ObservableList<CodiceDescrizione> lista_ente = FXCollections.observableArrayList();
        
     
        
        List<String> docsMX = null;
        
     
        int idRowSelected=0;
        Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
        
        boolean controlIfChangeDate=false;
        WorkIndicatorDialog wd = null;
        
        boolean flg_richiestamodificamexaldoc=false;
    
        
/**
 * Opens the product registry on the product typed in the outgoing section. If that registry tab is
 * already registered for the current company key, it is reloaded and selected. Otherwise a new tab
 * is created. An empty product code does nothing.
 */
@FXML
void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto3.getText();
        if (!prodotto.equals("")){
            Tab er = Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
            
        
        if (er!=null){
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
           
            // Reloading replaces the content of the existing tab, so any unsaved state in that tab
            // is lost.
            er.setContent(loader.load());
            AnagProdottiController controller = loader.getController();
           controller.setProdottoModificaOperazione(prodotto);
            TabPane node = (TabPane) er.getTabPane();
            node.getSelectionModel().select(er);
          
        }else{
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
            Parent pa = loader.load();
            AnagProdottiController controller = loader.getController();
            controller.setProdottoModificaOperazione(prodotto);
            Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
            tabe.setContent(pa);
            
            // Assumes that the grandparent of anchormaster is the TabPane that holds this tab. If
            // the layout changes, this cast fails.
            TabPane pane = (TabPane) anchormaster.getParent().getParent();
            pane.getTabs().add(tabe);
            pane.getSelectionModel().select(tabe);
            
          
            // The tab is registered under chiave so that later calls reuse it. The close handler
            // removes the entry, so the next call creates a new tab.
            Wbs.openTabs.put(chiave+"AnagProdotti.fxml", tabe);
            tabe.setOnClosed(new EventHandler<Event>(){
                @Override
                public void handle(Event t) {
                    Wbs.openTabs.remove(chiave+"AnagProdotti.fxml");
                }
            });
        }
        }
    }
    
    /**
     * Handles an edit of a quantity cell in the discharge tables. It converts between kg and L
     * using the product's SIAN mass, checks the result against the vessel stock, and stores both
     * quantities on the row. If the check fails, a toast is shown and the row is left unchanged.
     */
    public void scaricoControlloKg(CellEditEvent<ColumnTablePoolCompleta, Double> t)throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        
        String nomeColonna = t.getTableColumn().getText();
        
        int id_vaso = d.getColumn_id();
        // Vessels flagged as part of a group are exempt from the stock check below.
        boolean flg_gruppoVaso = util.getFlagGruppoVaso(id_vaso);
        
        
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
     
        String error = "";
        
        // Only the last element of the product's SIAN JSON array decides massa; an empty array, or
        // a result containing "#ERR", leaves it at 0, and then kilograms and litres are treated as
        // equal.
        double massa = 0;
        
        
        
        //QUI CONTROLLI CHE LA MASSA SUL SIAN SIA PIU GRANDE DI ZERO E UGUALE A KG 
        if (!prodotto.equals("")){
        sian = ricerca.getSianAnaProdotto(prodotto);
        categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
        um = ricerca.getUMfromCategoriaProdotto(categoria);

                //PRENDO MASSA SIAN DA PRODOTTO
                massa = 0;
                if (!sian.contains("#ERR")){
                    JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                    for (int i=0; i<ar.length(); i++){
                        JSONObject obj = ar.getJSONObject(i);

                        massa = obj.getDouble("sian_massa_volumica");

                    }
                }
        }
        
        double qtaKg = 0;
        double qtaL = 0;
        
        
        // The unit being edited is found only from the column header text. Renaming a header so
        // that it no longer contains "kg" makes the method read the new value as litres.
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg = (double) t.getNewValue();
            
            if (um.toLowerCase().equals("kg") && massa > 0){
                // A massa of 99 or more is not used as a factor and kilograms are copied as
                // litres. Below 99 the value is divided with 3 decimals, for example 100 kg with
                // massa 0.995 gives 100.503 L.
                if (massa < 99){
                qtaL = util.MyMathRound(qtaKg/massa, 3);
                }else{
                    qtaL = qtaKg;
                }
            }else{
                qtaL = qtaKg;
            }
        }else{
            qtaL = (double) t.getNewValue();
            
            if (um.toLowerCase().equals("kg") && massa > 0){
                // The same 99 threshold applies in the other direction: 100 L with massa 0.995
                // gives 99.5 kg, rounded to 3 decimals before any round-up.
                if (massa < 99){
                    qtaKg = util.MyMathRound(qtaL*massa, 3);
                }else{
                    qtaKg = qtaL;
                }
            }else{
                qtaKg = qtaL;
            }
        }
         
        
        // In edit mode (flag_modifica) every check is skipped and the typed value is always
        // stored. The same happens when GESTIONE_VASCHE is false or the vessel belongs to a group.
        if (!flag_modifica){//QUESTI CONTROLLI NON DEVONO ESSERE FATTI IN MODIFICA
            
            if (GESTIONE_VASCHE ) {

                if (!flg_gruppoVaso){
                    

                    // The stock check runs only when the unit allows a litre value to be derived:
                    // a category in kg with a known massa, or a category already in litres. For
                    // any other unit the new value is stored without a check.
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        
                        
                         // Written as a negated <= so that a NaN quantity also fails the check.
                         // The check runs on the litre value even when the edit was made in
                         // kilograms, because the stock (giacenza) is compared in litres.
                         if (!(qtaL <= fr )) {
                           error = "La Qta inserita non può essere superiore alla Giacenza.";
                           FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                             return;
                        }
                         ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());
                        
                        
                    }else{
                         ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());
                    }
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());
                }
            }else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());
            }
            
        } else {//SIAMO IN MODIFICA
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());
        }
       
       
        // After storing the typed value, the other unit is updated. A kg edit sets litres. Any
        // other column name sets kilograms from the converted value, rounded up when KG_ROUNDUP is
        // set.
        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }else{
        
            // Rounding up applies only when kilograms are derived from litres, never to kilograms
            // the user typed.
            if (KG_ROUNDUP) qtaKg = util.RoundUpCeiling(qtaKg);//FACCIO ROUND UP
            d.setColumn_qtaKg(qtaKg);
        }       
        
 
      
    }
    
    /**
     * Same flow as scaricoControlloKg, except that the typed value is written into the litre field
     * of the row, not the kilogram field.
     */
    public void scaricoControlloL(CellEditEvent<ColumnTablePoolCompleta, Double> t)throws JSONException {
          ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        
        String nomeColonna = t.getTableColumn().getText();
        
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = util.getFlagGruppoVaso(id_vaso);
        
        
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
     
        String error = "";
        
        double massa = 0;
        
        
        
        //QUI CONTROLLI CHE LA MASSA SUL SIAN SIA PIU GRANDE DI ZERO E UGUALE A KG 
        if (!prodotto.equals("")){
        sian = ricerca.getSianAnaProdotto(prodotto);
        categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
        um = ricerca.getUMfromCategoriaProdotto(categoria);

                //PRENDO MASSA SIAN DA PRODOTTO
                massa = 0;
                if (!sian.contains("#ERR")){
                    JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                    for (int i=0; i<ar.length(); i++){
                        JSONObject obj = ar.getJSONObject(i);

                        massa = obj.getDouble("sian_massa_volumica");

                    }
                }
        }
        
        double qtaKg = 0;
        double qtaL = 0;
        
        
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg = (double) t.getNewValue();
            
            if (um.toLowerCase().equals("kg") && massa > 0){
                if (massa < 99){
                qtaL = util.MyMathRound(qtaKg/massa, 3);
                }else{
                    qtaL = qtaKg;
                }
            }else{
                qtaL = qtaKg;
            }
        }else{
            qtaL = (double) t.getNewValue();
            
            if (um.toLowerCase().equals("kg") && massa > 0){
                if (massa < 99){
                    qtaKg = util.MyMathRound(qtaL*massa, 3);
                }else{
                    qtaKg = qtaL;
                }
            }else{
                qtaKg = qtaL;
            }
        }
         
        
        if (!flag_modifica){//QUESTI CONTROLLI NON DEVONO ESSERE FATTI IN MODIFICA
            
            if (GESTIONE_VASCHE ) {

                if (!flg_gruppoVaso){
                    

                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        
                        
                         // Negated so that NaN is rejected too. An edit in kilograms is compared
                         // using its derived litres.
                         if (!(qtaL <= fr )) {
                           error = "La Qta inserita non può essere superiore alla Giacenza.";
                           FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                             return;
                        }
                         ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
                        
                        
                    }else{
                         ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
                    }
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
                }
            }else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
            }
            
        } else {//SIAMO IN MODIFICA
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
        }
       
       
        // When the column is not a kg column, this overwrites the kilograms from the conversion,
        // after the typed litres were stored above.
        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }else{
        
            if (KG_ROUNDUP) qtaKg = util.RoundUpCeiling(qtaKg);//FACCIO ROUND UP
            d.setColumn_qtaKg(qtaKg);
        }       
      
    }
    
    /**
     * Handles a quantity edit in the load table. Unlike discharge, it limits the quantity by the
     * vessel's residual capacity scaled by 100, not by its stock. It has no exemption for vessel
     * groups.
     */
    public void caricoControlloL(CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
       ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        
        String nomeColonna = t.getTableColumn().getText();
       
       
        double residuo = d.getColumn_residuo();
        
        
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
     
        String error = "";
        
        double massa = 0;
        
       
        
        //QUI CONTROLLI CHE LA MASSA SUL SIAN SIA PIU GRANDE DI ZERO E UGUALE A KG 
        if (!prodotto.equals("")){
        sian = ricerca.getSianAnaProdotto(prodotto);
        categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
        um = ricerca.getUMfromCategoriaProdotto(categoria);

                //PRENDO MASSA SIAN DA PRODOTTO
                massa = 0;
                if (!sian.contains("#ERR")){
                    JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                    for (int i=0; i<ar.length(); i++){
                        JSONObject obj = ar.getJSONObject(i);

                        massa = obj.getDouble("sian_massa_volumica");

                    }
                }
        }
        
        double qtaKg = 0;
        double qtaL = 0;
        
        
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg = (double) t.getNewValue();
            
            if (um.toLowerCase().equals("kg") && massa > 0){
                if (massa < 99){
                qtaL = util.MyMathRound(qtaKg/massa, 3);
                }else{
                    qtaL = qtaKg;
                }
            }else{
                qtaL = qtaKg;
            }
        }else{
            qtaL = (double) t.getNewValue();
            
            if (um.toLowerCase().equals("kg") && massa > 0){
                if (massa < 99){
                    qtaKg = util.MyMathRound(qtaL*massa, 3);
                }else{
                    qtaKg = qtaL;
                }
            }else{
                qtaKg = qtaL;
            }
        }
         
        if (!flag_modifica){//QUESTI CONTROLLI NON DEVONO ESSERE FATTI IN MODIFICA
            
            if (GESTIONE_VASCHE ) {
                
                // The residual check is skipped for units other than kg with a known massa, or l.
                if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                    
                        
                        
                        // The residual is multiplied by 100 before the comparison, so a residuo of
                        // 0.35 allows up to 35.0 litres; a quantity above that shows a toast and
                        // returns before the row is changed.
                        double fr = util.MyMathRound(residuo*100, 3);
                        
                        
                         if (!(qtaL <= fr )) {
                           error = "La Qta inserita non può essere superiore al Residuo.";
                           FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            
                             return;
                        }
                         ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
                        
                        
                    }else{
                         ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
                    }
                
            }else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
            }
            
        } else {//SIAMO IN MODIFICA
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
        }
       
       
        // Keeps the paired unit in step with the edited one, rounding kilograms up when KG_ROUNDUP
        // is set.
        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }else{
        
            if (KG_ROUNDUP) qtaKg = util.RoundUpCeiling(qtaKg);//FACCIO ROUND UP
            d.setColumn_qtaKg(qtaKg);
        }       
        
 
    }
    
}
