package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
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
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the tab with three product sections and their vessel tables. Each vessel row
 * holds a quantity in both litres and kilograms, and the two are kept in step.
 */
public class TabARMCController implements Initializable {

    /**
     * Built once, when the controller is created, from the global company, sub-company, ICQRF,
     * commission and warehouse values. Later changes to those globals do not reach it. It prefixes
     * the keys in Wbs.openTabs, so each such combination has at most one registered
     * product-registry tab.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_metodope = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    
     List<String> docsMX = null;
    
     int idRowSelected = 0;

    @FXML
    private Label label_Sian;
    @FXML
    private CheckBox check_idSian;
    @FXML
    private DatePicker dtp_dataoper;
    @FXML
    private AnchorPane anchormaster;
  
 
    @FXML
    private DatePicker dtp_datadocgiust;
    @FXML
    private TextField editText_numdocgiust;
    @FXML
    private TextArea note;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    private TextField editText_igp1;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_metodope1;   
    @FXML
    private TextField editText_titoloalcoltot1;
    @FXML
    private TextField editText_altrevarieta1;
    
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    private TextField editText_titoloalcolpot2;
    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1; //selezione x check/click
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codice1; //numero vasca
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizione1; //nome vasca
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1; //capienza
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1; //qta vasca
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo1; //spazio residuo vasca
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescr3;
    @FXML
    private TextField editText_igp3;
    @FXML
    private TextField editText_titoloalcoltot3;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_metodope3; 
    @FXML
    private TextField editText_altrevarieta3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codice2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizione2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;
    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codice3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizione3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3;
    
    
   
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    @FXML  TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
    @FXML TableColumn<ColumnTableOperazioniCantina, Integer> column_id;
    @FXML TableColumn<ColumnTableOperazioniCantina, Integer> column_progressivo;
    @FXML TableColumn<ColumnTableOperazioniCantina, String> column_data;
    @FXML TableColumn<ColumnTableOperazioniCantina, String> column_operazione;
    @FXML TableColumn<ColumnTableOperazioniCantina, String> column_codicetipovino;
    @FXML TableColumn<ColumnTableOperazioniCantina, Double> column_qta;
    
    //var
    public boolean flag_modifica = false;
    
    /**
     * Stays false unless set elsewhere. While false, scaricoControlloKg never checks a quantity
     * against the vessel stock.
     */
    boolean GESTIONE_VASCHE = false;
   
    /**
     * When true, a kilogram value derived from litres is rounded up by RoundUpCeiling before it is
     * stored.
     */
    boolean KG_ROUNDUP = false;
    
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    
    
  boolean controlIfChangeDate = false;
  
	WorkIndicatorDialog wd = null;
	boolean flg_richiestamodificamexaldoc = false;
     
    
    /**
     * Opens the product registry on the product in section 3. An empty field does nothing. The two
     * handlers below follow the same steps for sections 1 and 2.
     */
    @FXML
    void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
            
            String prodotto = editText_prodotto3.getText();
        if(!prodotto.equals("")){
                // If a registry tab is already registered for this key, it is reused. Its content
                // is replaced by a freshly loaded view, so any unsaved state in the old view is
                // discarded.
                Tab er = Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
                if(er!=null){
                    
                        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                        er.setContent(loader.load());
                        AnagProdottiController controller = (AnagProdottiController) loader.getController();
                        controller.setProdottoModificaOperazione(prodotto);
                        TabPane node = (TabPane)er.getTabPane();
                        node.getSelectionModel().select(er);
                    
                }else    {  
                    FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                    Parent pa = (Parent)loader.load();
                    AnagProdottiController controller = (AnagProdottiController) loader.getController();
                    controller.setProdottoModificaOperazione(prodotto);
                    Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                    tabe.setContent(pa);
                    // Assumes this view sits two levels below a TabPane. If that nesting changes,
                    // this cast fails.
                    TabPane pane = (TabPane)anchormaster.getParent().getParent();
                    pane.getTabs().add(tabe);
                    pane.getSelectionModel().select(tabe);
                    Wbs.openTabs.put(chiave+"AnagProdotti.fxml", tabe);
                    // Removing the entry when the tab closes stops the next click from reusing a
                    // tab that is no longer shown.
                    tabe.setOnClosed(new EventHandler<Event>() {
                      @Override
                      public void handle(final Event t) {
                          Wbs.openTabs.remove(chiave+"AnagProdotti.fxml");
                      }

                    });
                    
                }
               
        }
    }        
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
            
            String prodotto = editText_prodotto1.getText();
        if(!prodotto.equals("")){
                Tab er = Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
                if(er!=null){
                    
                        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                        er.setContent(loader.load());
                        AnagProdottiController controller = (AnagProdottiController) loader.getController();
                        controller.setProdottoModificaOperazione(prodotto);
                        TabPane node = (TabPane)er.getTabPane();
                        node.getSelectionModel().select(er);
                    
                }else    {  
                    FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                    Parent pa = (Parent)loader.load();
                    AnagProdottiController controller = (AnagProdottiController) loader.getController();
                    controller.setProdottoModificaOperazione(prodotto);
                    Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                    tabe.setContent(pa);
                    TabPane pane = (TabPane)anchormaster.getParent().getParent();
                    pane.getTabs().add(tabe);
                    pane.getSelectionModel().select(tabe);
                    Wbs.openTabs.put(chiave+"AnagProdotti.fxml", tabe);
                    tabe.setOnClosed(new EventHandler<Event>() {
                      @Override
                      public void handle(final Event t) {
                          Wbs.openTabs.remove(chiave+"AnagProdotti.fxml");
                      }

                    });
                    
                }
               
        }
    }        
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
            
            String prodotto = editText_prodotto2.getText();
        if(!prodotto.equals("")){
                Tab er = Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
                if(er!=null){
                    
                        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                        er.setContent(loader.load());
                        AnagProdottiController controller = (AnagProdottiController) loader.getController();
                        controller.setProdottoModificaOperazione(prodotto);
                        TabPane node = (TabPane)er.getTabPane();
                        node.getSelectionModel().select(er);
                    
                }else    {  
                    FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                    Parent pa = (Parent)loader.load();
                    AnagProdottiController controller = (AnagProdottiController) loader.getController();
                    controller.setProdottoModificaOperazione(prodotto);
                    Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                    tabe.setContent(pa);
                    TabPane pane = (TabPane)anchormaster.getParent().getParent();
                    pane.getTabs().add(tabe);
                    pane.getSelectionModel().select(tabe);
                    Wbs.openTabs.put(chiave+"AnagProdotti.fxml", tabe);
                    tabe.setOnClosed(new EventHandler<Event>() {
                      @Override
                      public void handle(final Event t) {
                          Wbs.openTabs.remove(chiave+"AnagProdotti.fxml");
                      }

                    });
                    
                }
               
        }
    }       
       /**
        * Handles an edit to a vessel row's litre or kilogram cell. It converts the entered value
        * to the other unit using the product's volumic mass. It may reject the value when it
        * exceeds the vessel stock, and then fills in the other unit.
        */
       public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        String error = "";
		
		ColumnTablePoolCompleta d = t.getRowValue(); 
		double giacenza = d.getColumn_giacenza(); 
                // The unit being edited is taken from the column's header text. Any header
                // containing "kg", in any case, counts as kilograms. Renaming a header changes how
                // the edit is handled.
                String nomeColonna = t.getTableColumn().getText();
                
                int id_vaso = d.getColumn_id();
                boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
                
                String prodotto = d.getColumn_prodotto();
                String sian = "";
                String categoria = "";
                String um = "";
                double massa = 0;
                // With no product, sian, category and unit stay empty and the mass stays 0. The
                // quantities are then copied 1:1 and no stock check applies.
                if(!prodotto.equals("")){
                    sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto); 
                    categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto); 
                    um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    
                    massa = 0;
                    // A lookup result containing "#ERR" leaves the mass at 0. If the array has
                    // several entries, the last one's sian_massa_volumica wins.
                    if(!sian.contains("#ERR")){
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for(int i=0; i<ar.length(); i++){
                            JSONObject obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }                        
                    }
                    
                }
                
                double qtaKg = 0;
                double qtaL = 0;
                 // Conversion applies only when the unit is kg and 0 < mass < 99. Otherwise litres
                 // and kilograms are taken as equal. Example: 1000 kg at mass 1.25 gives 1000 /
                 // 1.25 = 800.000 L, rounded to 3 decimals.
                 if(nomeColonna.toLowerCase().contains("kg")){
                     qtaKg = (Double)t.getNewValue();
                     
                      if(um.toLowerCase().equals("kg") && massa>0){
                            if(massa<99){
                                qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                            }
                            else
                                qtaL = qtaKg;
                        }
                        else  qtaL = qtaKg;
                 }
                 else{
                     qtaL = (Double)t.getNewValue();
                     
                      // Reverse of the case above. Example: 800 L at mass 1.25 gives 800 * 1.25 =
                      // 1000.000 kg.
                      if(um.toLowerCase().equals("kg") && massa>0){
                            if(massa<99){
                                qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                            }
                            else 
                                qtaKg = qtaL;
                        }
                        else
                          qtaKg = qtaL;
                        
                 }
                 
                 // The stock check is skipped while editing an existing operation (flag_modifica),
                 // when vessel management is off, for vessel groups, and for units other than kg
                 // with a known mass or "l".
                 if(!flag_modifica){
                    
                            if(GESTIONE_VASCHE){
                                if(!flg_gruppoVaso){
                                     if((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l")){
                                                   // la quantita in litri non puo superare la giacenza
                                                   double fr = giacenza;
                                                   // The comparison always uses the litre amount,
                                                   // whichever column was edited. On failure a toast is
                                                   // shown and the method returns before the row's
                                                   // quantities are updated.
                                                   if(!(qtaL <= fr)){
                                                       error = "La Qta inserita non può essere superiore alla Giacenza.";
                                                       FXMLDocumentController.toast.startToast(error , "ERRORE", "ERRORE");
                                                       return;
                                                   }
                                                   else{
                                                      ( (ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double)t.getNewValue());
                                                   }
                                    }
                                    else{
                                       ( (ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double)t.getNewValue());
                                    } 
                                }
                                else{
                                    ( (ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double)t.getNewValue());
                                }
                            }
                            else{
                                    ( (ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double)t.getNewValue());
                            }
                 }
                 else
                     ( (ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double)t.getNewValue());
                 
                 
                 
                 // Fills in the unit that was not edited: litres after a kilogram edit, and
                 // kilograms after a litre edit, rounded up only when KG_ROUNDUP is set.
                 if(nomeColonna.toLowerCase().contains("kg")){
                     d.setColumn_qtaL(qtaL);
                 }
                 else{
                     if(KG_ROUNDUP)
                        qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                     
                     d.setColumn_qtaKg(qtaKg);
                 }
                        
         
    }      

}
